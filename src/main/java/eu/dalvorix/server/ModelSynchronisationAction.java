/*
 * Shares the creation and deletion of models between sessions through an EventBus and a
 * DataflowQueue held by each action. Create and delete commands for types in TYPES are published
 * on the bus, with this action's own queue as the sender. The POLL_CHANGES handler drains the
 * queue into the response, keeping only creates for models this session lacks and deletes for
 * models it already has. subscribedTo must be called before any create or delete arrives, because
 * it is the only place that sets eventBus.
 */
package eu.dalvorix.server;

import eu.dalvorix.api.session.cmd.Commands;
import eu.dalvorix.shared.model.AgroURI;
import eu.dalvorix.shared.model.ItemIdType;

import groovyx.gpars.dataflow.DataflowQueue;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.opendolphin.core.PresentationModel;
import org.opendolphin.core.Tag;
import org.opendolphin.core.comm.Command;
import org.opendolphin.core.comm.CreatePresentationModelCommand;
import org.opendolphin.core.comm.DeletePresentationModelCommand;
import org.opendolphin.core.comm.NamedCommand;
import org.opendolphin.core.server.EventBus;
import org.opendolphin.core.server.ServerAttribute;
import org.opendolphin.core.server.ServerPresentationModel;
import org.opendolphin.core.server.comm.ActionRegistry;
import org.opendolphin.core.server.comm.CommandHandler;

public class ModelSynchronisationAction extends BaseSessionAction {

    private EventBus eventBus;
    /**
     * Receives the commands published on the bus once subscribedTo subscribes it. Only the
     * POLL_CHANGES handler reads from it.
     */
    private final DataflowQueue<Command> queue = new DataflowQueue<Command>();


    /**
     * Returns this action so that the subscription can be chained onto construction.
     */
    ModelSynchronisationAction subscribedTo(EventBus eventBus) {
        this.eventBus = eventBus;
        eventBus.subscribe(queue);
        return this;
    }


    private static final Logger LOGGER = Logger.getLogger(ModelSynchronisationAction.class.getName());

    @Override
    public void registerIn(final ActionRegistry registry) {
        super.registerIn(registry);

        registry.register(CreatePresentationModelCommand.class, new CommandHandler<CreatePresentationModelCommand>() {
            @Override
            public void handleCommand(CreatePresentationModelCommand command, List<Command> response) {
                // The check uses the command's pm type, so models of other types are never shared
                // with other sessions.
                if (TYPES.contains(command.getPmType())) {
                    LOGGER.info("ModelSynchronisationHandler, register new object");
                    eventBus.publish(queue, command);
                }
            }
        });

        registry.register(DeletePresentationModelCommand.class, new CommandHandler<DeletePresentationModelCommand>() {
            @Override
            public void handleCommand(DeletePresentationModelCommand command, List<Command> response) {
                String pmId = command.getPmId();
                // The model id is parsed as an AgroURI, and it is the URI's entity type name, not
                // a pm type, that is checked against TYPES.
                AgroURI uri = new AgroURI(pmId);
                ItemIdType type = uri.getEntityType();
                if (TYPES.contains(type.name())) {
                    LOGGER.fine("ModelSynchronisationHandler, register removed object");
                    eventBus.publish(queue, command);
                } else {
                    LOGGER.warning("ModelSynchronisationHandler, presentation model to remove not of a ItemIdType");
                }

            }
        });

        registry.register( Commands.POLL_CHANGES, new CommandHandler<NamedCommand>() {
            @Override
            public void handleCommand(NamedCommand command, List<Command> response) {
                try {
                    // Waits up to 500 ms for a first change. getVal returns null on timeout, in
                    // which case the response stays empty.
                    Command change = queue.getVal(500, TimeUnit.MILLISECONDS);
                    while (null != change) {
                        if (change instanceof CreatePresentationModelCommand) {
                            final CreatePresentationModelCommand create = (CreatePresentationModelCommand)change;
                            if (null == getServerDolphin().findPresentationModelById(create.getPmId())) {
                                // only send creates for models this session does not know yet
                                response.add(change);
                            }

                        } else if (change instanceof DeletePresentationModelCommand) {
                            if (null != getServerDolphin().findPresentationModelById(((DeletePresentationModelCommand)change).getPmId())) {
                                // only send deletes for models this session knows
                                response.add(change);
                            }
                        } else {
                            LOGGER.log(Level.WARNING, "ModelSynchronisationHandler, unsupported command {0}", change);
                        }
                        // Further queued changes are drained with a 20 ms wait each, so the loop
                        // ends once the queue stays empty for that long.
                        change =queue.getVal(20, TimeUnit.MILLISECONDS);
                    }
                } catch (InterruptedException e) {
                }
            }
        });
    }

    /**
     * Updates the named attribute if the model has one. Otherwise it adds a VALUE attribute whose
     * qualifier is the model's URI value followed by the property name. The value must be
     * non-null, since toString is called on it.
     */
    private void setValue(ServerPresentationModel pm, String propertyName, Object value) {
        if (null != pm.getAt(propertyName)) {
            pm.getAt(propertyName).setValue(value.toString());
        } else {
            pm.addAttribute(new ServerAttribute(propertyName, value.toString(), pm.getAt("URI").getValue().toString() + propertyName, Tag.VALUE));
        }
    }

}
