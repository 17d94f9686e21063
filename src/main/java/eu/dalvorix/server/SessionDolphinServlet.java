package eu.dalvorix.server;

import eu.dalvorix.api.session.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.opendolphin.core.server.EventBus;
import org.opendolphin.core.server.ServerDolphin;
import org.opendolphin.server.adapter.DolphinServlet;
import org.openide.util.Lookup;

/**
 * Gives each HTTP session the actions of the server and those of every {@link ActionProvider},
 * each for the session that the {@link LoginFilter} logged in. All sessions share one event bus,
 * through which they synchronise their models.
 */
public class SessionDolphinServlet extends DolphinServlet {

    /** The logged-in session of the request in progress, for registerApplicationActions. */
    private static final ThreadLocal<Session> LOGIN = new ThreadLocal<Session>();

    /**
     * One bus per servlet instance, shared by the synchronisation action of every session. A bus
     * per session would stop models syncing across sessions.
     */
    private final EventBus eventBus = new EventBus();

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // getSession() creates a session when there is none. That session has no login attribute,
        // so its actions are bound to a null session.
        LOGIN.set((Session) request.getSession().getAttribute(LoginFilter.SESSION_ATTRIBUTE));
        try {
            super.doPost(request, response);
        } finally {
            // Cleared in finally because container threads are reused. Otherwise a later request
            // on the same thread could see this login.
            LOGIN.remove();
        }
    }

    @Override
    protected void registerApplicationActions(ServerDolphin dolphin) {
        // Valid only while doPost runs on this thread. Anywhere else LOGIN holds null.
        registerApplicationActions(dolphin, LOGIN.get());
    }

    /**
     * Takes the session as given and never reads LOGIN.
     */
    void registerApplicationActions(ServerDolphin dolphin, Session session) {
        List<BaseSessionAction> actions = new ArrayList<BaseSessionAction>(Arrays.asList(
                new ModelPersistenceAction(),
                new ModelSynchronisationAction().subscribedTo(eventBus),
                new NewFarmAction(),
                new NextIdAction(),
                new PullFarmsAction(),
                new RequestFarmIdListAction(),
                new RequestIdListAction()));
        // Provider actions are added after the built-in ones, so they are registered later.
        for (ActionProvider provider : Lookup.getDefault().lookupAll(ActionProvider.class)) {
            actions.addAll(provider.getActions());
        }
        for (BaseSessionAction action : actions) {
            dolphin.register(action.forSession(session));
        }
    }
}
