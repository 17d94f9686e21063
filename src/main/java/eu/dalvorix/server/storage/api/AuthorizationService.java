package eu.dalvorix.server.storage.api;

import eu.dalvorix.api.session.Session;

/**
 * Tells whether a session may read or write the data of a farm.
 */
public interface AuthorizationService {

    /**
     * Read and write are checked separately, each for one farm.
     */
    boolean canRead(Session session, String farmID);

    boolean canWrite(Session session, String farmID);
}
