package eu.dalvorix.api.session.cmd;

import org.opendolphin.core.comm.Command;

/**
 * Asks the server to reserve a number of ids of one item id type within a farm.
 */
public class NextIdCommand extends Command {

    private String farmID;
    /**
     * NextIdAction passes this to ItemIdType.valueOf, so it must be the exact constant name. Other
     * text throws.
     */
    private String itemIdType;
    /**
     * Defaults to 0 when unset, and it is passed on to nextId unchecked.
     */
    private int numberOfIDs;

    public String getFarmID() {
        return farmID;
    }

    public void setFarmID(String farmID) {
        this.farmID = farmID;
    }

    public String getItemIdType() {
        return itemIdType;
    }

    public void setItemIdType(String itemIdType) {
        this.itemIdType = itemIdType;
    }

    public int getNumberOfIDs() {
        return numberOfIDs;
    }

    public void setNumberOfIDs(int numberOfIDs) {
        this.numberOfIDs = numberOfIDs;
    }
}
