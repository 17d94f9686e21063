/*
 * Implements the storage operations on a Blueprints TransactionalGraph, in which every entity,
 * user and id counter is a vertex found by property queries. Id reservation and farm creation
 * commit at once through reserveIds and the inherited commit. store and delete leave the commit to
 * the caller, so a later reserveIds also commits their pending changes. Reads filter vertices by
 * exact property values and copy chosen properties into maps or DTO slots.
 */
package eu.dalvorix.server.storage.tinkerpop;

import com.tinkerpop.blueprints.Query;
import com.tinkerpop.blueprints.TransactionalGraph;
import com.tinkerpop.blueprints.Vertex;

import eu.dalvorix.shared.model.AgroURI;
import eu.dalvorix.shared.model.Farm;
import eu.dalvorix.shared.model.IssuingAgency;
import eu.dalvorix.shared.model.ItemIdType;
import eu.dalvorix.shared.model.ModelConstants;
import eu.dalvorix.shared.model.auth.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.opendolphin.core.Attribute;
import org.opendolphin.core.Tag;
import org.opendolphin.core.server.DTO;
import org.opendolphin.core.server.ServerPresentationModel;
import org.opendolphin.core.server.Slot;

//-------------------------------------------------------------------------------------------------------------------//

/**
 * Storage in an OrientDB graph. Each entity is a vertex with the properties "URI", "item_id_type", "parent_URI",
 * "farm_URI" and its attributes; a user is a vertex with "userName" and "passHash". The ids of an enterprise are
 * counted per type on a vertex whose URI is {@code AGENCY/enterpriseId}.
 */
public class OrientStorageService
        extends BaseStorageService
{
    private static final Logger LOGGER = Logger.getLogger(OrientStorageService.class.getName());

    /**
     * The same graph passed to the base class; every query and change in this class goes through
     * it.
     */
    private final TransactionalGraph graph;


    //---------------------------------------------------------------------------------------------------------------//

    public OrientStorageService(final TransactionalGraph graph)
    {
        super(graph);
        this.graph = graph;
    }


    //---------------------------------------------------------------------------------------------------------------//

    @Override
    public long nextId(final String farmID, final ItemIdType type)
    {
        return nextId(farmID, type, 1);
    }

    @Override
    public long nextId(final String farmID, final ItemIdType type, final int count)
    {
        final AgroURI farm = new AgroURI(farmID);
        // The counter is keyed only by agency and enterprise id, so all farms of one enterprise
        // draw from the same counters.
        return reserveIds(farm.getIssuingAgency() + "/" + farm.getEnterpriseId(), type, count);
    }

    private long reserveIds(final String enterprise, final ItemIdType type, final int count)
    {
        Vertex counter = findVertexByURI(graph, enterprise);
        if (counter == null)
        {
            // First reservation for this key: a counter vertex is created holding only the URI.
            counter = graph.addVertex(null);
            counter.setProperty("URI", enterprise);
        }
        final String key = "last_id_" + type.name();
        final Number last = counter.getProperty(key);
        // A missing key counts as 0. With a last value of 5 and a count of 3, the counter becomes
        // 8 and 8 is returned, leaving 6 to 8 to the caller; the first single id is 1.
        final long id = (last == null ? 0 : last.longValue()) + count;
        counter.setProperty(key, id);
        // Commits the whole transaction, including any uncommitted changes a caller made before.
        commit();
        LOGGER.log(Level.FINE, "reserved {0} id(s) of type {1} for {2} up to {3}", new Object[] {count, type, enterprise, id});
        return id;
    }

    @Override
    public Farm createNewFarm(final IssuingAgency agency, final String registrationNumber, final String name)
    {
        // The number comes from the FRM counter of agency/registrationNumber, so the first farm of
        // agency A with number 123 becomes A/123/FRM/1. The counter is committed before the farm
        // vertex exists, so a failure after that point leaves the number unused.
        final long number = reserveIds(agency + "/" + registrationNumber, ItemIdType.FRM, 1);
        final AgroURI uri = new AgroURI(agency + "/" + registrationNumber + "/" + ItemIdType.FRM + "/" + number);
        final Vertex farm = graph.addVertex(null);
        farm.setProperty("URI", uri.toString());
        farm.setProperty("item_id_type", ItemIdType.FRM.name());
        farm.setProperty("name", name);
        commit();
        return new Farm(uri, name);
    }

    @Override
    public List<Farm> findAllFarms()
    {
        final List<Farm> farms = new ArrayList<Farm>();
        // Lists the farms of all sessions alike; a farm vertex without a name gives a Farm with a
        // null name.
        for (final Vertex vertex : graph.query().has("item_id_type", ItemIdType.FRM.name()).vertices())
        {
            farms.add(new Farm(new AgroURI(vertex.<String>getProperty("URI")), vertex.<String>getProperty("name")));
        }
        return farms;
    }


    //---------------------------------------------------------------------------------------------------------------//

    @Override
    public Set<Map<String, Object>> findDataByType(final ItemIdType type, final String[] attributes)
    {
        return findDataByExample(Map.of("item_id_type", type.name()), attributes);
    }

    @Override
    public Set<Map<String, Object>> findDataByType(final ItemIdType type, final AgroURI parentURI, final String[] attributes)
    {
        return findDataByExample(Map.of("item_id_type", type.name(), "parent_URI", parentURI.toString()), attributes);
    }

    @Override
    public Set<Map<String, Object>> findDataByExample(final Map<String, Object> example, final String[] attributes)
    {
        Query query = graph.query();
        for (final Map.Entry<String, Object> entry : example.entrySet())
        {
            // Conditions combine, so a vertex must hold every example value; an empty example
            // matches every vertex, counters and users included.
            query = query.has(entry.getKey(), entry.getValue());
        }
        final Set<Map<String, Object>> result = new LinkedHashSet<Map<String, Object>>();
        for (final Vertex vertex : query.vertices())
        {
            final Map<String, Object> data = new HashMap<String, Object>();
            for (final String attribute : attributes)
            {
                // Absent properties are left out rather than mapped to null, so a vertex with none
                // of the attributes adds an empty map.
                if (vertex.getProperty(attribute) != null)
                {
                    data.put(attribute, vertex.getProperty(attribute));
                }
            }
            // Maps with equal content merge in the set: asking only "name" of two entities both
            // called "North" yields one entry.
            result.add(data);
        }
        return result;
    }

    @Override
    public DTO findDTOById(final String uri)
    {
        final Vertex vertex = uri == null ? null : findVertexByURI(graph, uri);
        if (vertex == null)
        {
            return null;
        }
        final List<Slot> slots = new ArrayList<Slot>();
        for (final String key : vertex.getPropertyKeys())
        {
            // Every stored property becomes a slot, including URI and item_id_type, qualified by
            // the entity's URI and the key; the URI must parse as an AgroURI.
            slots.add(new Slot(key, vertex.getProperty(key), ModelConstants.qualify(new AgroURI(uri), key)));
        }
        return new DTO(slots);
    }


    //---------------------------------------------------------------------------------------------------------------//

    @Override
    public void store(final ServerPresentationModel model)
    {
        // The model id serves as the vertex URI, and an unknown id creates a new vertex; nothing
        // is committed here.
        Vertex vertex = findVertexByURI(graph, model.getId());
        if (vertex == null)
        {
            vertex = graph.addVertex(null);
            vertex.setProperty("URI", model.getId());
        }
        for (final Attribute attribute : model.getAttributes())
        {
            // Only VALUE attributes are stored; other tags are ignored, and a null value removes
            // the property.
            if (attribute.getTag() == Tag.VALUE)
            {
                if (attribute.getValue() == null)
                {
                    vertex.removeProperty(attribute.getPropertyName());
                }
                else
                {
                    vertex.setProperty(attribute.getPropertyName(), attribute.getValue());
                }
            }
        }
    }

    @Override
    public Set<String> delete(final String farmID, final String uri)
    {
        final Set<String> removed = new LinkedHashSet<String>();
        final Vertex vertex = findVertexByURI(graph, uri);
        if (vertex != null)
        {
            // An unknown URI removes nothing and gives an empty set; no commit happens here.
            remove(vertex, removed);
        }
        return removed;
    }

    /** Removes the vertex and, first, the vertices whose parent it is. */
    private void remove(final Vertex vertex, final Set<String> removed)
    {
        final String uri = vertex.getProperty("URI");
        // Children are gathered before any removal, so no vertex is removed while the query result
        // is still being walked.
        final List<Vertex> children = new ArrayList<Vertex>();
        for (final Vertex child : graph.query().has("parent_URI", uri).vertices())
        {
            children.add(child);
        }
        for (final Vertex child : children)
        {
            remove(child, removed);
        }
        // Children go first, so the set lists descendants before their parent: a field F with a
        // zone Z gives Z, then F.
        graph.removeVertex(vertex);
        removed.add(uri);
    }


    //---------------------------------------------------------------------------------------------------------------//

    @Override
    public User findUser(final String userName, final String passHash)
    {
        // Name and pass hash must both match on one vertex; the returned User carries only the
        // name.
        if (graph.query().has("userName", userName).has("passHash", passHash).vertices().iterator().hasNext())
        {
            return new User(userName);
        }
        return null;
    }
}
