/*
 * Base of the server actions registered for each logged-in session. forSession stores the Session
 * and returns the action, and it must come before registerIn, which reads the session's user name
 * for its log line. Subclasses reach storage through getStorageService and narrow queries to the
 * current farm through addFarmFilter.
 */
package eu.dalvorix.server;

import eu.dalvorix.api.session.Session;
import eu.dalvorix.server.storage.api.StorageService;
import eu.dalvorix.shared.model.ItemIdType;
import eu.dalvorix.shared.model.ModelConstants;
import eu.dalvorix.shared.model.PM;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.opendolphin.core.server.action.DolphinServerAction;
import org.opendolphin.core.server.comm.ActionRegistry;

/**
 * An action of one logged-in session.
 */
public abstract class BaseSessionAction extends DolphinServerAction {

    private static final Logger LOGGER = Logger.getLogger(BaseSessionAction.class.getName());

    /** The entity types that are stored, listed and synchronised between sessions. */
    public static final List<String> TYPES = Arrays.asList(ItemIdType.AFD.name(), ItemIdType.TZN.name());

    protected Session session;

    public BaseSessionAction forSession(Session session) {
        this.session = session;
        return this;
    }

    @Override
    public void registerIn(ActionRegistry registry) {
        LOGGER.log(Level.FINE, "registering {0} for user {1}", new Object[]{getClass().getSimpleName(), session.getUserName()});
    }

    /**
     * Each call goes through StorageService.Locator, which throws StorageException when Lookup
     * finds no Factory.
     */
    protected StorageService getStorageService() {
        return StorageService.Locator.locateForSession(session);
    }

    /** Adds "farm_URI" to the query when the client has named a current farm. */
    protected void addFarmFilter(Map<String, Object> queryParams) {
        String farmURI = PM.getURIString(getServerDolphin().getAt(ModelConstants.ID_CURRENT_FARM));
        // When no URI is found the map stays unchanged, and the query then matches entities of
        // every farm.
        if (farmURI != null) queryParams.put("farm_URI", farmURI);
    }
}
