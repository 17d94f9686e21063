/*
 * Gives PersistenceHandler a default in which every accepts and handle method returns false, so a
 * handler built on it claims no commands until a subclass overrides them. It keeps one list of
 * response commands per session. Subclasses add to that list through getResponseCache, and
 * flushResponse hands the commands out and empties the list.
 */
package eu.dalvorix.server;

import eu.dalvorix.api.session.Session;
import eu.dalvorix.api.session.cmd.DeleteEntityCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.opendolphin.core.comm.Command;
import org.opendolphin.core.comm.CreatePresentationModelCommand;
import org.opendolphin.core.comm.ValueChangedCommand;
import org.opendolphin.core.server.ServerDolphin;

/**
 * A default implementation of the {@link PersistenceHandler} that accepts and handles nothing.
 */
public class PersistenceHandlerAdapter implements PersistenceHandler {

    /**
     * The keys are held weakly, so a session's entry can be dropped once nothing else refers to
     * that session.
     */
    private final Map<Session, List<Command>> responseMap = new WeakHashMap<>();
    
    /**
     * On first use for a session this puts in an empty list, and later calls return that same
     * list, so callers may append to it directly.
     */
    protected List<Command> getResponseCache(Session session) {
        if (responseMap.get(session)==null) {
            responseMap.put(session, new ArrayList<Command>());
        }
        return responseMap.get(session);
    }
    
    @Override
    public List<Command> flushResponse(Session session) {
        // The commands are copied before the clear so that the returned list keeps them. A session
        // with nothing queued gets an empty list.
        List<Command> flushed = new ArrayList<Command>(getResponseCache(session));
        getResponseCache(session).clear();
        return flushed;
    }

    @Override
    public boolean handle(CreatePresentationModelCommand command, ServerDolphin dolphin, Session session) {
        return false;
    }

    @Override
    public boolean handle(DeleteEntityCommand command, ServerDolphin dolphin, Session session) {
        return false;
    }

    @Override
    public boolean handle(ValueChangedCommand command, ServerDolphin dolphin, Session session) {
        return false;
    }
    
    @Override
    public boolean accepts(CreatePresentationModelCommand command) {
        return false;
    }

    @Override
    public boolean accepts(DeleteEntityCommand command) {
        return false;
    }
    
    @Override
    public boolean accepts(ValueChangedCommand command) {
        return false;
    }

}
