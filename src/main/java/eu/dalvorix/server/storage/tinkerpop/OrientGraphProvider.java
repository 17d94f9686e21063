package eu.dalvorix.server.storage.tinkerpop;

import com.tinkerpop.blueprints.TransactionalGraph;
import com.tinkerpop.blueprints.impls.orient.OrientGraph;
import com.tinkerpop.blueprints.impls.orient.OrientGraphFactory;
import com.tinkerpop.blueprints.util.io.graphson.GraphSONReader;

import eu.dalvorix.server.storage.api.StorageException;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

//-------------------------------------------------------------------------------------------------------------------//

/**
 * Opens the OrientDB database named by the system property {@value #DATABASE_PROPERTY} (an in-memory database by
 * default), configures it once, and loads the first user into a database that holds no vertex yet. Each thread gets
 * a graph of its own, since an OrientDB graph belongs to the thread that uses it.
 */
public class OrientGraphProvider
        implements GraphProvider
{
    private static final Logger LOGGER = Logger.getLogger(OrientGraphProvider.class.getName());

    public static final String DATABASE_PROPERTY = "dalvorix.database";
    private static final String DEFAULT_DATABASE = "memory:dalvorix";

    private OrientGraphFactory factory;
    /**
     * The first getGraph on any thread runs factory(), so the database is opened, configured and
     * seeded before any thread gets its graph.
     */
    private final ThreadLocal<OrientGraph> graphs = ThreadLocal.withInitial(() -> factory().getTx());


    //---------------------------------------------------------------------------------------------------------------//

    @Override
    public TransactionalGraph getGraph()
    {
        final OrientGraph graph = graphs.get();
        // the graph stays with its thread: forget the records it read before, which other threads may have changed
        graph.getRawGraph().getLocalCache().clear();
        return graph;
    }

    /**
     * Synchronized so that only one thread opens and seeds the database. The field is set only
     * after seeding succeeds, so a failed attempt leaves it null and the next call tries again.
     */
    private synchronized OrientGraphFactory factory()
    {
        if (factory == null)
        {
            final String url = System.getProperty(DATABASE_PROPERTY, DEFAULT_DATABASE);
            LOGGER.log(Level.INFO, "opening graph database {0}", url);
            final OrientGraphFactory opened = new OrientGraphFactory(url);
            final OrientGraph graph = opened.getTx();
            try (InputStream firstUser = OrientGraphProvider.class.getResourceAsStream("first-user.json"))
            {
                new GraphConfigurator().configure(graph);
                // Seeds only a database without a single vertex; one that already holds anything,
                // even only id counters, is left as it is.
                if (!graph.getVertices().iterator().hasNext())
                {
                    GraphSONReader.inputGraph(graph, firstUser);
                    LOGGER.info("loaded the first user into the empty database");
                }
            }
            catch (final IOException e)
            {
                // Only the message of the IOException is kept; the finally block still shuts the
                // setup graph down.
                throw new StorageException("cannot load the first user: " + e.getMessage());
            }
            finally
            {
                // Runs whether setup succeeded or not; threads never use this graph, they take
                // their own from the factory.
                graph.shutdown();
            }
            factory = opened;
        }
        return factory;
    }
}
