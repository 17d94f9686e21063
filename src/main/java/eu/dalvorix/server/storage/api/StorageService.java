package eu.dalvorix.server.storage.api;

import eu.dalvorix.api.session.Session;
import eu.dalvorix.shared.model.AgroURI;
import eu.dalvorix.shared.model.Farm;
import eu.dalvorix.shared.model.IssuingAgency;
import eu.dalvorix.shared.model.ItemIdType;
import eu.dalvorix.shared.model.auth.User;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.opendolphin.core.server.DTO;
import org.opendolphin.core.server.ServerPresentationModel;
import org.openide.util.Lookup;

/**
 * Stores and finds farms, their entities and users. Entities are known by their URI and carry
 * their attributes as properties, with "item_id_type", "parent_URI" and "farm_URI".
 */
public interface StorageService {

    boolean isTransactional();

    void commit();

    void rollback();

    /** Reserves the next id of the type within the farm, and commits. */
    long nextId(String farmID, ItemIdType type);

    /** Reserves the next count ids of the type within the farm, commits, and returns the last. */
    long nextId(String farmID, ItemIdType type, int count);

    /** Creates and commits a farm with the URI {@code AGENCY/registrationNumber/FRM/number}. */
    Farm createNewFarm(IssuingAgency agency, String registrationNumber, String name);

    List<Farm> findAllFarms();

    /** The asked attributes of each entity of the type. */
    Set<Map<String, Object>> findDataByType(ItemIdType type, String[] attributes);

    /** The asked attributes of each entity of the type whose parent is the given one. */
    Set<Map<String, Object>> findDataByType(ItemIdType type, AgroURI parentURI, String[] attributes);

    /** The asked attributes of each entity whose properties hold every value of the example. */
    Set<Map<String, Object>> findDataByExample(Map<String, Object> example, String[] attributes);

    /** All properties of the entity, qualified by its URI, or null when there is none. */
    DTO findDTOById(String uri);

    /** Stores the VALUE attributes of the model under its id; the caller commits. */
    void store(ServerPresentationModel model);

    /** Removes the entity and the entities whose parent it is; the caller commits. */
    Set<String> delete(String farmID, String uri);

    /** @return the user with that name and pass hash, or null */
    User findUser(String userName, String passHash);

    /**
     * Implementations are found through the default Lookup, and Locator takes the first one it
     * finds.
     */
    interface Factory {

        StorageService createForSession();
    }

    final class Locator {

        private Locator() {
        }

        /**
         * Asks the factory on every call, so each request handler gets the service the factory
         * returns then.
         */
        public static StorageService locateForSession(Session session) {
            Factory factory = Lookup.getDefault().lookup(Factory.class);
            // A missing factory fails here with a named error instead of returning null to the
            // caller.
            if (factory == null) {
                throw new StorageException("no storage service factory available");
            }
            return factory.createForSession();
        }
    }
}
