/*
 * Prepares a graph for storage use. configure first unwraps it to its base graph, then adds key
 * indices, then defines edge types. Each step reads what already exists and creates only what is
 * missing, so calling configure again on the same graph adds nothing. Index creation only happens
 * for a KeyIndexableGraph, and edge types are only created for an OrientDB graph; any other graph
 * passes through that step unchanged.
 */
package eu.dalvorix.server.storage.tinkerpop;

import com.tinkerpop.blueprints.Edge;
import com.tinkerpop.blueprints.Element;
import com.tinkerpop.blueprints.Graph;
import com.tinkerpop.blueprints.KeyIndexableGraph;
import com.tinkerpop.blueprints.Parameter;
import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.impls.orient.OrientBaseGraph;

import eu.dalvorix.shared.model.ItemIdType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

//-------------------------------------------------------------------------------------------------------------------//

public class GraphConfigurator
{
    private static final Logger LOGGER = Logger.getLogger(GraphConfigurator.class.getName());
    private static final Parameter[] NO_PARAMS = new Parameter[0];


    //---------------------------------------------------------------------------------------------------------------//
    //---------------------------------------------------------------------------------------------------------------//

    public void configure(final Graph graph)
    {
        // Unwrapping first means the instanceof checks below test the storage graph itself rather
        // than a wrapper around it.
        final Graph baseGraph = BaseStorageService.base(graph);
        LOGGER.log(Level.INFO, "configuring graph of type {0}", baseGraph.getClass().getName());

        doIndices(baseGraph);
        doEdgeTypes(baseGraph);
    }

    protected void doIndices(final Graph baseGraph)
    {
        // create indices for "URI" properties (required to check for existence of vertices / edges) and
        // "item_id_type" (used to filter nodes by identifier type)
        if (baseGraph instanceof KeyIndexableGraph)
        {
            final KeyIndexableGraph kig = (KeyIndexableGraph) baseGraph;

            // The same three keys are handled for both element classes, so a fresh graph ends up
            // with six key indices: URI, item_id_type and parent_URI on vertices and on edges.
            for (final Class<? extends Element> clazz : Arrays.<Class<? extends Element>>asList(Vertex.class, Edge.class))
            {
                // The indexed-key set is read once per element class, and any key already in it is
                // skipped, which avoids creating a duplicate index.
                final Set<String> indexedKeys = kig.getIndexedKeys(clazz);

                if (!indexedKeys.contains("URI"))
                {
                    createKeyIndex(kig, "URI", clazz); // index required to support lookup by URI
                }

                if (!indexedKeys.contains("item_id_type"))
                {
                    createKeyIndex(kig, "item_id_type", clazz); // index to support filtering by item id type
                }

                if (!indexedKeys.contains("parent_URI"))
                {
                    createKeyIndex(kig, "parent_URI", clazz);
                }
            }
        }
    }


    //---------------------------------------------------------------------------------------------------------------//

    private <T extends Element> void createKeyIndex(final KeyIndexableGraph kig, final String key, final Class<T> elementClass,
            final Parameter... indexParameters)
    {
        LOGGER.log(Level.INFO, "creating {0} index on property key {1}", new Object[] {elementClass.getSimpleName(), key});
        // doIndices passes no parameters, so the varargs array is empty and the graph's default
        // index settings apply.
        kig.createKeyIndex(key, elementClass, indexParameters);
        LOGGER.log(Level.FINEST, "created {0} index on property key {1}", new Object[] {elementClass.getSimpleName(), key});
    }

    private <T extends Element> void createUniqueKeyIndex(final KeyIndexableGraph kig, final String key,
            final Class<T> elementClass)
    {
        Parameter[] params = NO_PARAMS;
        if (kig instanceof OrientBaseGraph)
        {
            params = new Parameter[] { new Parameter("type", "unique") };
        }
        createKeyIndex(kig, key, elementClass, params);
    }


    //---------------------------------------------------------------------------------------------------------------//

    protected void doEdgeTypes(final Graph baseGraph)
    {
        if (baseGraph instanceof OrientBaseGraph)
        {
            OrientBaseGraph obg = (OrientBaseGraph) baseGraph;

            // The list is copied into an ArrayList because Arrays.asList is fixed-size and the add
            // below would throw UnsupportedOperationException.
            final List<String> labels = new ArrayList<String>(Arrays.asList(
                    "registeredBy",
                    "partOfFarm",
                    "in_field",
                    "for_customer",
                    "has_classification",
                    "has_crop",
                    "has_variety"
            ));

            for (final ItemIdType itemIdType : ItemIdType.values())
            {
                // Each ItemIdType constant adds one label, "hasOfType" followed by the constant's
                // name; a constant named X would give "hasOfTypeX".
                labels.add("hasOfType" + itemIdType.name());
            }

            for (final String label : labels)
            {
                // A null result means the label has no edge type yet; labels that already have one
                // are left as they are.
                if (obg.getEdgeType(label) == null)
                {
                    obg.createEdgeType(label);
                    LOGGER.log(Level.INFO, "created edge type: {0}", label);
                }
            }
        }
    }
}
