/*
 * Answers read and write permission questions for a session and farm ID; both methods return true
 * for any session and any farm ID, including null.
 */
package eu.dalvorix.server.storage.tinkerpop;

import eu.dalvorix.api.session.Session;
import eu.dalvorix.server.storage.api.AuthorizationService;

//-------------------------------------------------------------------------------------------------------------------//

public class OrientAuthorizationService
implements AuthorizationService
{
    @Override
    public boolean canRead(final Session session, final String farmID)
    {
        return true;
    }

    @Override
    public boolean canWrite(final Session session, final String farmID)
    {
        return true;
    }
}
