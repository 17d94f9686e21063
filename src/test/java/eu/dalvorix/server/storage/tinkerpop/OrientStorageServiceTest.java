/*
 * Exercises the graph StorageService on the in-memory OrientDB database: farm creation, id
 * reservation, storing presentation models, the query methods, cascading delete and rollback. Each
 * test instance creates its own farm under a random registration number. The store helper builds a
 * presentation model whose attributes carry the keys the queries filter on. Stored entities are
 * read back only after commit, so each test commits between storing and reading.
 */
package eu.dalvorix.server.storage.tinkerpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eu.dalvorix.server.storage.api.StorageService;
import eu.dalvorix.shared.model.AgroURI;
import eu.dalvorix.shared.model.Farm;
import eu.dalvorix.shared.model.IssuingAgency;
import eu.dalvorix.shared.model.ItemIdType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Test;
import org.opendolphin.core.Tag;
import org.opendolphin.core.server.ServerAttribute;
import org.opendolphin.core.server.ServerModelStore;
import org.opendolphin.core.server.ServerPresentationModel;

/**
 * The graph storage, as the program finds it, on the in-memory OrientDB database.
 */
public class OrientStorageServiceTest {

    private static final String[] ATTRS = {"URI", "name"};

    private final StorageService storage = StorageService.Locator.locateForSession(null);
    private final String registration = UUID.randomUUID().toString();
    /**
     * A new farm per test instance. Its id has the form RVO/<registration>/FRM/<n>, as
     * createdFarmIsFound checks, and it scopes the by-example queries.
     */
    private final String farm = storage.createNewFarm(IssuingAgency.RVO, registration, "Hoeve").getId().toString();

    private String store(ItemIdType type, long number, String parent) {
        // For AFD number 1 this gives RVO/<registration>/AFD/1, which is both the model id and the
        // prefix of every attribute qualifier.
        String uri = "RVO/" + registration + "/" + type + "/" + number;
        List<ServerAttribute> attributes = new ArrayList<ServerAttribute>();
        attributes.add(new ServerAttribute("URI", uri, uri + "/URI", Tag.VALUE));
        attributes.add(new ServerAttribute("item_id_type", type.name(), uri + "/item_id_type", Tag.VALUE));
        attributes.add(new ServerAttribute("farm_URI", farm, uri + "/farm_URI", Tag.VALUE));
        // A null parent marks a top-level entity. The delete test relies on this link to find the
        // zone beneath its field.
        attributes.add(new ServerAttribute("parent_URI", parent, uri + "/parent_URI", Tag.VALUE));
        attributes.add(new ServerAttribute("name", "entity " + number, uri + "/name", Tag.VALUE));
        storage.store(new ServerPresentationModel(uri, attributes, new ServerModelStore()));
        return uri;
    }

    private static Set<Object> uris(Set<Map<String, Object>> data) {
        // Reduces results to their URI values, so order and other attributes don't affect
        // comparisons.
        return data.stream().map(d -> d.get("URI")).collect(Collectors.toSet());
    }

    @Test
    public void createdFarmIsFound() {
        assertTrue(farm, farm.matches("RVO/" + registration + "/FRM/\\d+"));
        List<Farm> farms = storage.findAllFarms();
        assertEquals(1, farms.stream().filter(f -> f.getId().toString().equals(farm) && f.getName().equals("Hoeve")).count());
    }

    @Test
    public void nextIdCountsOnFromTheLastReserved() {
        // Reserving with a start of 3 returns 3 and the next plain call returns 4. TZN keeps its
        // own counter and starts at 1 for this new farm.
        assertEquals(3, storage.nextId(farm, ItemIdType.AFD, 3));
        assertEquals(4, storage.nextId(farm, ItemIdType.AFD));
        assertEquals(1, storage.nextId(farm, ItemIdType.TZN));
    }

    @Test
    public void storedEntitiesAreFoundByTypeParentExampleAndId() {
        String field = store(ItemIdType.AFD, 1, null);
        String zone = store(ItemIdType.TZN, 2, field);
        storage.commit();

        // findDataByType takes no farm, so fields of other tests' farms may appear too; hence
        // contains rather than equals.
        assertTrue(uris(storage.findDataByType(ItemIdType.AFD, ATTRS)).contains(field));
        assertEquals(Set.of(zone), uris(storage.findDataByType(ItemIdType.TZN, new AgroURI(field), ATTRS)));
        Map<String, Object> example = new HashMap<String, Object>();
        example.put("farm_URI", farm);
        assertEquals(Set.of(field, zone), uris(storage.findDataByExample(example, ATTRS)));
        example.put("URI", zone);
        Set<Map<String, Object>> found = storage.findDataByExample(example, ATTRS);
        // Results carry only the requested ATTRS, so farm_URI, parent_URI and item_id_type are
        // absent from the map.
        assertEquals(Set.of(Map.of("URI", zone, "name", "entity 2")), found);
        assertTrue(storage.findDTOById(field).getSlots().stream()
                .anyMatch(s -> s.getPropertyName().equals("name") && s.getQualifier().equals(field + "/name")));
        assertNull(storage.findDTOById("RVO/" + registration + "/AFD/99"));
        assertNull(storage.findDTOById(null));
    }

    @Test
    public void deleteRemovesTheEntityAndItsChildren() {
        String field = store(ItemIdType.AFD, 1, null);
        String zone = store(ItemIdType.TZN, 2, field);
        String otherField = store(ItemIdType.AFD, 3, null);
        storage.commit();

        // The returned set names the field and the zone beneath it. otherField, which has no
        // parent, stays.
        assertEquals(Set.of(field, zone), storage.delete(farm, field));
        storage.commit();
        assertNull(storage.findDTOById(field));
        assertNull(storage.findDTOById(zone));
        assertEquals(Set.of(otherField), uris(storage.findDataByExample(Map.of("farm_URI", farm), ATTRS)));
    }

    @Test
    public void rollbackLeavesNothingBehind() {
        assertTrue(storage.isTransactional());
        String field = store(ItemIdType.AFD, 1, null);
        storage.rollback();
        // With no commit, rollback discards the stored entity.
        assertNull(storage.findDTOById(field));
    }
}
