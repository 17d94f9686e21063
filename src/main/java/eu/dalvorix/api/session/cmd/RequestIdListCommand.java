package eu.dalvorix.api.session.cmd;

import eu.dalvorix.shared.model.ItemIdType;

import org.opendolphin.core.comm.Command;

/**
 * Asks for the URIs and names of the items of one type under a parent. The list of all items of
 * one type is asked for with the named command {@link #forType(ItemIdType)}.
 */
public class RequestIdListCommand extends Command {

    /**
     * Held as text in the form of an ItemIdType name(), the same form forType appends.
     */
    private String itemIdType;
    private String parentId;

    /**
     * The command id for this class plus "." plus the constant name, so each type gets its own
     * named command.
     */
    public static String forType(ItemIdType type) {
        return idFor(RequestIdListCommand.class) + "." + type.name();
    }

    public String getItemIdType() {
        return itemIdType;
    }

    public void setItemIdType(String itemIdType) {
        this.itemIdType = itemIdType;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
