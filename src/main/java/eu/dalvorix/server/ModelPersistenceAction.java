/*
 * Routes the client's model creations, value changes and deletions to persistence, and answers
 * polls for persistence results. For creates, value changes and deletes, each PersistenceHandler
 * found through the default Lookup is offered the command in turn. The first handler that accepts
 * it and reports it handled has its flushed response added, and that ends the search. Creates and
 * value changes that no handler takes are queued to a PeriodicPersister when their model type is
 * in TYPES; otherwise they are only logged.
 */
package eu.dalvorix.server;

import eu.dalvorix.api.session.cmd.Commands;
import eu.dalvorix.api.session.cmd.DeleteEntityCommand;

import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.opendolphin.core.Attribute;
import org.opendolphin.core.comm.Command;
import org.opendolphin.core.comm.CreatePresentationModelCommand;
import org.opendolphin.core.comm.NamedCommand;
import org.opendolphin.core.comm.ValueChangedCommand;
import org.opendolphin.core.server.comm.ActionRegistry;
import org.opendolphin.core.server.comm.CommandHandler;
import org.openide.util.Lookup;

public class ModelPersistenceAction extends BaseSessionAction {

    private static final Logger LOGGER = Logger.getLogger(ModelPersistenceAction.class.getName());
    /**
     * Created in registerIn from this action's server dolphin and session. The three command
     * handlers below feed it, and the poll handler reads its results.
     */
    private PeriodicPersister persister;


    private void handle(CreatePresentationModelCommand cmd, List<Command> response) {
    }

    @Override
    public void registerIn(final ActionRegistry registry) {
        super.registerIn(registry);

        persister = new PeriodicPersister(getServerDolphin(), session);

        registry.register(CreatePresentationModelCommand.class, new CommandHandler<CreatePresentationModelCommand>() {
            @Override
            public void handleCommand(final CreatePresentationModelCommand command, final List<Command> response) {
                Collection<? extends PersistenceHandler> handlers = Lookup.getDefault().lookupAll(PersistenceHandler.class);
                // A handler that accepts the command but returns false from handle does not end
                // the loop, so the next registered handler is tried.
                for (PersistenceHandler handler : handlers) {
                    if (handler.accepts(command)) {
                        if (handler.handle(command, getServerDolphin(), session)) {
                            response.addAll(handler.flushResponse(session));
                            return;
                        }
                    }
                }
                // This is the fallback for creates. Only model types listed in TYPES are queued
                // for periodic persistence.
                if (TYPES.contains(command.getPmType())) {
                    persister.enqueue(command);
                    return;
                }
                LOGGER.warning("CreatePResentationModelCommand not handled!");
            }
        });


        registry.register(ValueChangedCommand.class, new CommandHandler<ValueChangedCommand>() {
            @Override
            public void handleCommand(final ValueChangedCommand command, final List<Command> response) {
                Collection<? extends PersistenceHandler> handlers = Lookup.getDefault().lookupAll(PersistenceHandler.class);
                for (PersistenceHandler handler : handlers) {
                    if (handler.accepts(command)) {
                        if (handler.handle(command, getServerDolphin(), session)) {
                            response.addAll(handler.flushResponse(session));
                            return;
                        }
                    }
                }
                // A value change carries only the attribute id, so the attribute is looked up to
                // find its model's type. An attribute unknown to this dolphin gives null and falls
                // through to the warning.
                Attribute attribute = getServerDolphin().findAttributeById(command.getAttributeId());
                if (attribute != null && TYPES.contains(attribute.getPresentationModel().getPresentationModelType())) {
                    persister.enqueue(command);
                    return;
                }
                LOGGER.log(Level.WARNING, "value change for id {0} not handled! old value:{1} new value:{2}", new Object[]{command.getAttributeId(), command.getOldValue(), command.getNewValue()});
            }
        });


        registry.register(DeleteEntityCommand.class, new CommandHandler<DeleteEntityCommand>() {
            @Override
            public void handleCommand(final DeleteEntityCommand command, final List<Command> response) {
                // A delete is always queued to the persister first, whether or not a handler later
                // takes it or the warning is logged.
                persister.enqueue(command);

                for (PersistenceHandler handler : Lookup.getDefault().lookupAll(PersistenceHandler.class)) {
                    if (handler.accepts(command)) {
                        if (handler.handle(command, getServerDolphin(), session)) {
                            response.addAll(handler.flushResponse(session));
                            return;
                        }
                    }
                }

                LOGGER.warning("DeleteEntityCommand not handled!");
            }
        });

        registry.register(Commands.POLL_PERSISTER_STATUS, new CommandHandler<NamedCommand>() {
            @Override
            public void handleCommand(final NamedCommand command, final List<Command> response) {
                // the data is sent by the handler instances and the persister
                for (PersistenceHandler handler : Lookup.getDefault().lookupAll(PersistenceHandler.class)) {
                    // Every handler is flushed, not just those that took a command, so any output
                    // they buffered since the last poll is delivered.
                    response.addAll(handler.flushResponse(session));
                }
                // Persister results are appended after all handlers' flushed responses.
                response.addAll(persister.getResults());
            }
        });

    }
}
