package eu.dalvorix.api.session.cmd;

import org.opendolphin.core.comm.Command;

/**
 * Asks the server to remove an entity, given by the id (the URI) of its presentation model.
 */
public class DeleteEntityCommand extends Command {

    /**
     * Queued for deletion by this id as given. The server does not need to still hold the PM.
     */
    private String pmId;

    public String getPmId() {
        return pmId;
    }

    public void setPmId(String pmId) {
        this.pmId = pmId;
    }
}
