package eu.dalvorix.server.storage.api;

import eu.dalvorix.api.session.Session;
import eu.dalvorix.shared.model.auth.User;

/**
 * Finds the user of a session, for the login methods it supports.
 */
public interface AuthenticationService {

    /**
     * Whether this service handles the named login method.
     */
    boolean supports(String method);

    /** @return the user, or null when none has the session's name and pass hash */
    User authenticate(Session session);
}
