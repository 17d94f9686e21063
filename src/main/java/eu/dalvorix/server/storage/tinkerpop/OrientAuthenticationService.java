/*
 * Authenticates a session's user for the "method.local" login method by looking up its user name
 * and password hash through a graph storage service built on each call.
 */
package eu.dalvorix.server.storage.tinkerpop;

import eu.dalvorix.api.session.Session;
import eu.dalvorix.server.storage.api.AuthenticationService;
import eu.dalvorix.server.storage.api.StorageService;
import eu.dalvorix.shared.model.auth.User;

public class OrientAuthenticationService implements AuthenticationService {

    @Override
    public boolean supports(String method) {
        // Calling equals on the literal makes a null method return false instead of throwing.
        return "method.local".equals(method);
    }

    @Override
    public User authenticate(Session session) {
        // Callers must check supports first, since this check runs only when assertions are
        // enabled.
        assert supports(session.getMethod()) : "unsupported method, check for support first";
        StorageService service = new GraphStorageServiceFactory().createForSession();
        return service.findUser(session.getUserName(), session.getPassHash());
    }

}
