/*
 * Gives storage services a framed view of a Blueprints graph, plus commit, rollback and URI
 * lookups. The constructor frames the graph as passed, with any wrappers kept. It also unwraps the
 * graph to its base, and keeps that base only if it is a TransactionalGraph. commit, rollback and
 * isTransactional all depend on that kept base, so on a non-transactional store they do nothing or
 * report false. The static URI finders work on any Graph handed to them and return the first match
 * or null.
 */
package eu.dalvorix.server.storage.tinkerpop;

import com.tinkerpop.blueprints.Edge;
import com.tinkerpop.blueprints.Graph;
import com.tinkerpop.blueprints.Query;
import com.tinkerpop.blueprints.TransactionalGraph;
import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.util.wrappers.WrapperGraph;
import com.tinkerpop.frames.FramedGraph;
import com.tinkerpop.frames.FramedGraphConfiguration;
import com.tinkerpop.frames.FramedGraphFactory;
import com.tinkerpop.frames.modules.AbstractModule;
import com.tinkerpop.frames.modules.Module;
import com.tinkerpop.frames.modules.javahandler.JavaHandlerModule;

import eu.dalvorix.server.model.tinkerpop.ConvertPropertyMethodHandler;
import eu.dalvorix.server.storage.api.StorageService;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

//-------------------------------------------------------------------------------------------------------------------//

public abstract class BaseStorageService
        implements StorageService
{
    private static final Logger LOGGER = Logger.getLogger(BaseStorageService.class.getName());


    //---------------------------------------------------------------------------------------------------------------//

    private static final FramedGraphFactory FACTORY = new FramedGraphFactory(
            new Module[] {
                new JavaHandlerModule(),
                new AbstractModule()
                {
                    @Override
                    public void doConfigure(final FramedGraphConfiguration config)
                    {
                        // Because FACTORY is static, every framed graph made by frame carries this
                        // handler and the Java handler module.
                        config.addMethodHandler(new ConvertPropertyMethodHandler());
                    }
                }
            }
    );


    //-------------------------------------------------------------------------------------------------------------------//

    protected final FramedGraph manager;
    private final  TransactionalGraph txBaseGraph;


    //---------------------------------------------------------------------------------------------------------------//

    public BaseStorageService(final Graph graph)
    {
        // Framing the graph as given keeps any wrapper behaviour for framed access, while
        // transaction control below goes straight to the unwrapped base.
        this.manager     = frame(graph);
        final Graph base = base(graph);
        LOGGER.log(Level.FINEST, "got base graph of type {0}", base.getClass().getName());
        // This stays null when the base graph cannot do transactions, which turns commit and
        // rollback into no-ops.
        this.txBaseGraph = base instanceof TransactionalGraph ? ((TransactionalGraph) base) : null;
    }


    //---------------------------------------------------------------------------------------------------------------//

    protected static FramedGraph frame(final Graph g)
    {
        return FACTORY.create(g);
    }

    /** Unwrap any wrapper graphs down to the underlying base graph. */
    protected static Graph base(final Graph g)
    {
        Graph base = g;
        // A graph that is not a wrapper is returned as is; a wrapper whose base is itself a
        // wrapper is peeled twice, and so on until a non-wrapper is reached.
        while (base instanceof WrapperGraph)
        {
            base = ((WrapperGraph) base).getBaseGraph();
        }
        return base;
    }


    //---------------------------------------------------------------------------------------------------------------//

    /** Check whether the selected storage supports transactions. */
    @Override
    public final boolean isTransactional()
    {
        return txBaseGraph != null;
    }

    @Override
    public final void commit()
    {
        // A non-transactional store gets no error here; the call only logs and returns.
        if (txBaseGraph != null)
        {
            LOGGER.finest("committing transactional graph");
            txBaseGraph.commit();
        }
        else
        {
            LOGGER.finest("not a transactional graph; skip commit");
        }
    }

    @Override
    public final void rollback()
    {
        // Unlike commit, a missing transactional graph is skipped without any log entry.
        if (txBaseGraph != null)
        {
            txBaseGraph.rollback();
        }
    }


    //---------------------------------------------------------------------------------------------------------------//

    protected static Query uriQuery(final Graph g, final String uri)
    {
        // This matches elements whose "URI" property equals the given string; GraphConfigurator
        // creates a key index on this key when the graph supports key indices.
        return g.query().has("URI", uri);
    }

    protected static Vertex findVertexByURI(final Graph g, final String uri)
    {
        final Query q = uriQuery(g, uri);
        final Iterator<Vertex> iterator = q.vertices().iterator();
        // Only the first hit is returned; if several vertices share a URI, which one comes back
        // depends on the graph's iteration order, and no match yields null.
        if (iterator.hasNext())
        {
            return iterator.next();
        }
        return null;
    }

    protected static Edge findEdgeByURI(final Graph g, final String uri)
    {
        final Query q = uriQuery(g, uri);
        final Iterator<Edge> iterator = q.edges().iterator();
        // The edge lookup follows the same rules: first matching edge or null, with duplicates
        // resolved by iteration order.
        if (iterator.hasNext())
        {
            return iterator.next();
        }
        return null;
    }
}
