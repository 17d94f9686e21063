/*
 * Runs GraphConfigurator twice on an in-memory OrientDB graph, then checks the keys indexed on
 * vertices and edges and the edge types it sets up.
 */
package eu.dalvorix.server.storage.tinkerpop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tinkerpop.blueprints.Edge;
import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.impls.orient.OrientGraph;

import java.util.List;

import org.junit.Test;

public class GraphConfiguratorTest {

    @Test
    public void configureCreatesIndicesAndEdgeTypesAndCanRunAgain() {
        OrientGraph graph = new OrientGraph("memory:configurator-test");
        try {
            new GraphConfigurator().configure(graph);
            // The second run must not fail on indices and edge types that already exist.
            new GraphConfigurator().configure(graph);

            List<String> keys = List.of("URI", "item_id_type", "parent_URI");
            assertTrue(graph.getIndexedKeys(Vertex.class).containsAll(keys));
            assertTrue(graph.getIndexedKeys(Edge.class).containsAll(keys));
            for (String label : List.of("registeredBy", "partOfFarm", "has_variety", "hasOfTypeFRM", "hasOfTypeTZN")) {
                assertNotNull(label, graph.getEdgeType(label));
            }
        } finally {
            // Dropping the in-memory database keeps its schema from lingering in the JVM for later
            // tests.
            graph.drop();
        }
    }
}
