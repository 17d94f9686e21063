package eu.dalvorix.server;

import java.util.List;

/**
 * Supplies session actions from another part of the server; found through Lookup.
 */
public interface ActionProvider {

    /**
     * Several providers may be found. Each action's session is set only through forSession.
     */
    List<BaseSessionAction> getActions();
}
