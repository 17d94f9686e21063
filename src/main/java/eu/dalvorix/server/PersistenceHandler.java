package eu.dalvorix.server;

import eu.dalvorix.api.session.Session;
import eu.dalvorix.api.session.cmd.DeleteEntityCommand;

import java.util.List;

import org.opendolphin.core.comm.Command;
import org.opendolphin.core.comm.CreatePresentationModelCommand;
import org.opendolphin.core.comm.ValueChangedCommand;
import org.opendolphin.core.server.ServerDolphin;

/**
 * This class can accept persistence actions (storage of a presentation model or removal
 * of a presentation model) and collects the response commands per {@link Session}.
 */
public interface PersistenceHandler {

    /**
     * Handles the persistence of the created PM.
     * @param command the creation command from which the PM can be retrieved
     */
    boolean handle(CreatePresentationModelCommand command, ServerDolphin dolphin, Session session);

    /**
     * Handles the persistence of the changed PM.
     * @param command the value changed command
     */
    boolean handle(ValueChangedCommand command, ServerDolphin dolphin, Session session);

    /**
     * Handles the deletion of the given PM.
     * @param command the delete command
     */
    boolean handle(DeleteEntityCommand command, ServerDolphin dolphin, Session session);

    /**
     * Retrieves the process results, i.e., commands.
     * @return the response commands collected for the session
     */
    List<Command> flushResponse(Session session);

    /**
     * The accepts methods report, per command type, whether this handler takes that command. The
     * adapter answers false for all three.
     */
    boolean accepts(CreatePresentationModelCommand command);
    boolean accepts(ValueChangedCommand command);
    boolean accepts(DeleteEntityCommand command);
}
