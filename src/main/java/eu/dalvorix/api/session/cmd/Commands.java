package eu.dalvorix.api.session.cmd;

/**
 * Names of the named commands a client sends to poll the server.
 */
public final class Commands {

    /**
     * These are the named command ids, and client and server must match them exactly.
     */
    public static final String POLL_PERSISTER_STATUS = "pollPersisterStatus";
    public static final String POLL_CHANGES = "pollChanges";

    private Commands() {
    }
}
