package eu.dalvorix.server;

import eu.dalvorix.api.session.Session;
import eu.dalvorix.api.session.cmd.DeleteEntityCommand;
import eu.dalvorix.server.storage.api.StorageException;
import eu.dalvorix.server.storage.api.StorageService;
import eu.dalvorix.shared.model.Tag;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.opendolphin.core.Attribute;
import org.opendolphin.core.comm.Command;
import org.opendolphin.core.comm.CreatePresentationModelCommand;
import org.opendolphin.core.comm.DeletePresentationModelCommand;
import org.opendolphin.core.comm.SavedPresentationModelNotification;
import org.opendolphin.core.comm.ValueChangedCommand;
import org.opendolphin.core.server.ServerAttribute;
import org.opendolphin.core.server.ServerDolphin;
import org.opendolphin.core.server.ServerPresentationModel;

/**
 * This class can accept persistence actions (storage of a presentation model or removal
 * of a presentation model). It starts a timer which sends the requests to the connected
 * storage mechanism and responds accordingly if something went wrong.
 */
public class PeriodicPersister {

    private static final Logger LOGGER = Logger.getLogger(PeriodicPersister.class.getName());

    // persistence interval in ms
    private static final long DELAY = 0, PERIOD = 1000;
    // the set of models to be persisted
    private final Set<String> pmIDsToStore = new LinkedHashSet<String>();
    // the set of models to be deleted
    private final Set<String> pmIDsToDelete = new LinkedHashSet<String>();
    // the outgoing commands
    private final List<Command> commandsOut = new ArrayList<Command>();
    // timer handle for the persistence process
    private Timer timer;
    // the server dolphin (to access the model store)
    private final ServerDolphin dolphin;
    // the session (to access the storage service)
    private final Session session;
    
    /**
     * Constructor; creates and starts the timer. 
     * @param dolphin the server dolphin
     * @param session the session
     */
    public PeriodicPersister(ServerDolphin dolphin, Session session) {
        this.dolphin = dolphin;
        this.session = session;
        // The Timer runs every task on one background thread, so runs never overlap. The first run
        // starts at once (DELAY 0). Each later run is scheduled 1000 ms after the previous one
        // actually started, so a slow run pushes the next one back instead of bunching them.
        timer = new Timer("persister-" + session);
        timer.schedule(new TimerTask() {
            public void run() { runPersistTask(); }
        }, DELAY, PERIOD);
    }

    /**
     * Enqueues the given PM for persistence.
     * @param command the creation command
     */
    public void enqueue(CreatePresentationModelCommand command) {
        String pmId = command.getPmId();
        LOGGER.log(Level.FINE, "enqueue new PM {0}", pmId);
        // A LinkedHashSet keeps enqueue order. Repeated enqueues of the same PM before a run
        // collapse into one store.
        synchronized (pmIDsToStore) { pmIDsToStore.add(pmId); }
    }

    /**
     * Enqueues the given PM for persistence.
     * @param command the value changed command
     */
    public void enqueue(ValueChangedCommand command) {
        Attribute attribute = dolphin.getModelStore().findAttributeById(command.getAttributeId());        
        // Assumes the attribute exists and its qualifier contains a slash. The PM id is everything
        // before the last slash, e.g. "farm/7/name" gives "farm/7".
        String pmId = attribute.getQualifier().substring(0, attribute.getQualifier().lastIndexOf("/"));
        LOGGER.log(Level.INFO, "enqueue value change for PM {0}", pmId);
        synchronized (pmIDsToStore) { pmIDsToStore.add(pmId); }
    }

    /**
     * Enqueues the given PM for deletion.
     * @param command the delete command
     */
    public void enqueue(DeleteEntityCommand command) {
        String pmId = command.getPmId();
        LOGGER.log(Level.FINE, "enqueue deletion of PM {0}", pmId);
        synchronized (pmIDsToDelete) { pmIDsToDelete.add(pmId); }
    }

    /**
     * Runs on the timer thread. It snapshots both queues, stores and then deletes, commits if
     * transactional, requeues on failure, and hands the resulting commands to getResults.
     */
    private void runPersistTask() { // run by the timer
        boolean shouldRollback = false; // did something go wrong during this run?
        LOGGER.log(Level.FINE, "run persist task for session {0}", session);
        // to not block pmIDsToStore during persistence, we copy it, clear it and operate on the copy:
        List<String> allPMsToStore, allPMsToDelete;
        // The queues are copied and cleared while locked, so enqueue callers only wait for the
        // copy. Anything enqueued during this run is handled in the next run.
        synchronized (pmIDsToStore) {
            allPMsToStore = new LinkedList<String>(pmIDsToStore);
            pmIDsToStore.clear();
        }
        synchronized (pmIDsToDelete) {
            allPMsToDelete = new LinkedList<String>(pmIDsToDelete);
            pmIDsToDelete.clear();
        }
        // do nothing if nothing is to be done:
        if (allPMsToStore.isEmpty() && allPMsToDelete.isEmpty()) {
            return;
        }
        // if something goes wrong, we might have to go back to the old set:
        List<String> remainingPMsToStore = new LinkedList<String>(allPMsToStore);
        List<String> remainingPMsToDelete = new LinkedList<String>(allPMsToDelete);
        // outgoing commands accumulate in the following lists:
        List<Command> bufMessages = new ArrayList<Command>();
        List<Command> bufValueChange = new ArrayList<Command>();
        List<Command> bufNotifySaved = new ArrayList<Command>();
        List<Command> bufDeleted = new ArrayList<Command>();
        // this is the storage service we are getting the instances from:
        StorageService service = StorageService.Locator.locateForSession(session);
        // this flag distinguishes whether there is a notification on immediate success possible 
        // or whether success can only be seen after transaction completion:
        boolean isTransactional = service.isTransactional();
        for (String pmId : allPMsToStore) { // PMs to store:
            LOGGER.log(Level.FINE, "handle storage of PM {0}", pmId);
            ServerPresentationModel model = dolphin.getAt(pmId);
            if (model == null || !needToPersist(model)) {
                continue; // model is gone or has nothing to persist
            }
            try {
                // Old messages are cleared before storing. A success then leaves no stale message,
                // and on failure the new error is recorded after the clearing commands, so it
                // wins.
                clearMessages(bufMessages, model);
                LOGGER.log(Level.FINE, "store PM {0}", pmId);
                service.store(model);
                bufNotifySaved.add(new SavedPresentationModelNotification(pmId));
                // The "new" status is cleared only after a successful store. needToPersist then
                // skips this PM unless a value becomes dirty again.
                clearNewStatus(bufValueChange, model);
                remainingPMsToStore.remove(pmId);
            } catch (StorageException e) {
                shouldRollback = true;
                LOGGER.log(Level.WARNING, "exception while storing PM {0}: {1}",
                        new Object[] { pmId, e.getMessage() });
                // bufMessages is never cleared on rollback, so error messages always reach the
                // client.
                addMessage(bufMessages, model, "entityStatus", e.getMessage());
            }
        }
        for (String pmId : allPMsToDelete) { // PMs to delete:
            LOGGER.log(Level.FINE, "handle removal of PM {0}", pmId);
            ServerPresentationModel model = dolphin.getAt(pmId);
            // The client may have removed the PM already; its entity is deleted all the same.
            String farmID = model == null ? null : (String) model.getAt("farm_URI").getValue();
            try {
                // The returned ids (e.g. dependent entities) are each removed from the client. A
                // null or empty result means only pmId is removed.
                Set<String> deletedIds = service.delete(farmID, pmId);
                if (deletedIds != null && !deletedIds.isEmpty()) {
                    for (String deletedId : deletedIds) {
                        deletePM(bufDeleted, deletedId);
                    }
                } else {
                    deletePM(bufDeleted, pmId);                    
                }
                remainingPMsToDelete.remove(pmId);
            } catch (StorageException e) {
                shouldRollback = true;
                LOGGER.log(Level.WARNING, "exception while storing PM {0}: {1}",
                        new Object[] { pmId, e.getMessage() });
                if (model != null) {
                    addMessage(bufMessages, model, "entityStatus", e.getMessage());
                }
            }
        }
        // One commit covers all stores and deletes of this run.
        if (isTransactional) { // commit all PMs in this run in one go:
            try {
                service.commit();
            } catch (StorageException e) {
                shouldRollback = true;
                LOGGER.log(Level.WARNING, "exception while committing: {0}", e.getMessage());
                String propertyName = ""; // TODO: put a default property name here
                String message = ""; // TODO: put a default message here
                String pmId = null; // TODO: something in the exception should give us the pmID
                if (pmId != null) {
                    ServerPresentationModel model = dolphin.getAt(pmId);
                    addMessage(bufMessages, model, propertyName, message);
                }
            }
        }
        // Transactional storage undoes the whole run, so everything is retried. Otherwise only the
        // ids still in the remaining lists are retried.
        if (shouldRollback) { // something went wrong somewhere:
            if (isTransactional) {
                // roll back the whole transaction:
                service.rollback();
                // and retry everything on the next run:
                bufValueChange.clear();
                bufNotifySaved.clear();
                bufDeleted.clear();
                synchronized (pmIDsToStore) { pmIDsToStore.addAll(allPMsToStore); }
                synchronized (pmIDsToDelete) { pmIDsToDelete.addAll(allPMsToDelete); }
            } else {
                // retry only problematic entities on the next run:
                synchronized (pmIDsToStore) { pmIDsToStore.addAll(remainingPMsToStore); }
                synchronized (pmIDsToDelete) { pmIDsToDelete.addAll(remainingPMsToDelete); }
            }
        }
        // The client receives messages first, then value changes, save notifications and
        // deletions.
        synchronized (commandsOut) { // collect the to-be-sent commands:
            commandsOut.addAll(bufMessages);
            commandsOut.addAll(bufValueChange);
            commandsOut.addAll(bufNotifySaved);
            commandsOut.addAll(bufDeleted);
        }
    }
    
    /**
     * Retrieves the process results, i.e., commands.
     * @return the commands that were created during the timer runs since the last call
     */
    public List<Command> getResults() {
        // Draining under the lock means each command is returned by exactly one call.
        List<Command> copy;
        synchronized (commandsOut) {
            copy = new ArrayList<Command>(commandsOut);
            commandsOut.clear();
        }
        return copy;
    }

    /**
     * Checks whether the model needs persisting, i.e., whether it is either new 
     * or has a modified value in an attribute.
     * @param model the model to check
     * @return true if we should actually do something with the instance
     */
    private boolean needToPersist(ServerPresentationModel model) {
        // A PM needs persisting if its entityStatus is "new" or any VALUE-tagged attribute is
        // dirty.
        if (model.getAt("entityStatus")!=null) {
            if ("new".equals(model.getAt("entityStatus").getValue().toString())) {
                return true;
            }
        }
        for (Attribute a : model.getAttributes()) {
            if (a.getTag() == Tag.VALUE && a.isDirty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancel the timer and free all resources.
     */
    public final void dispose() {
        // cancel stops future runs but lets a run in progress finish. Calling dispose again does
        // nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Erases all messages delivered within a instance of a model (presentation model).
     * @param commands all outgoing commands will be accumulated here
     * @param model the model to be worked upon
     */
    private void clearMessages(List<Command> commands, ServerPresentationModel model) {
        for (Attribute attribute : model.getAttributes()) {
            if (attribute.getTag() == Tag.MESSAGE) {
                // changeValue records the resulting command in the given list, so the client sees
                // the message cleared.
                ServerDolphin.changeValue(commands, (ServerAttribute) attribute, "");
            }
        }
    }

    /**
     * Sends a message back into a instance.
     * @param commands all outgoing commands will be accumulated here
     * @param model the key to identify the instance
     * @param propertyName the property name of the message to be sent
     * @param message the message to be sent
     */
    private void addMessage(List<Command> commands, ServerPresentationModel model, String propertyName, String message) {
        // Only a MESSAGE-tagged attribute with this property name is reused. Otherwise a new one
        // is created with the message as its value.
        ServerAttribute attribute = model.getAt(propertyName, Tag.MESSAGE);
        if (attribute == null) { // create the message attribute if it does not exist yet
            ServerDolphin.initAt(commands, model.getId(), propertyName, null, message, Tag.MESSAGE);
        } else {
            ServerDolphin.changeValue(commands, attribute, message);
        }
    }

    /**
     * Removes a instance by adding an appropriate command.
     * @param commands all outgoing commands will be accumulated here
     * @param pmId the ID of the PM to be removed
     */
    private void deletePM(List<Command> commands, String pmId) {
        // No delete command is sent for a PM the dolphin no longer holds.
        if (dolphin.getAt(pmId) != null) { // do nothing if it does not exist
            commands.add(new DeletePresentationModelCommand(pmId));
        }
    }

    /**
     * Clears the entity status of the given model if it is marked as new.
     * @param commands all outgoing commands will be accumulated here
     * @param model the model to be marked as saved
     */
    private void clearNewStatus(List<Command> commands, ServerPresentationModel model) {
        ServerAttribute attribute = model.getAt("entityStatus");
        // Only the "new" status is cleared. Any other status is left unchanged.
        if (attribute != null && "new".equals(attribute.getValue())) {
            ServerDolphin.changeValue(commands, attribute, "");
        }
    }
}
