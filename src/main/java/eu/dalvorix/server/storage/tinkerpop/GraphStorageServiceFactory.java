/*
 * Builds one storage service per session over a graph supplied by whichever GraphProvider the
 * default NetBeans Lookup returns. Failure to obtain a graph is reported as a StorageException
 * rather than a null service.
 */
package eu.dalvorix.server.storage.tinkerpop;

import com.tinkerpop.blueprints.TransactionalGraph;

import eu.dalvorix.server.storage.api.StorageException;
import eu.dalvorix.server.storage.api.StorageService;

import org.openide.util.Lookup;

//-------------------------------------------------------------------------------------------------------------------//

public class GraphStorageServiceFactory
implements StorageService.Factory
{
    private TransactionalGraph getBaseGraph()
    {
        final GraphProvider graphProvider = Lookup.getDefault().lookup(GraphProvider.class);
        // No registered GraphProvider means no graph can be obtained, so creation fails
        // immediately.
        if (graphProvider == null)
        {
            throw new StorageException("no graph provider available");
        }

        final TransactionalGraph tg = graphProvider.getGraph();
        // A provider that returns no graph is treated as a failure as well, so
        // OrientStorageService never receives null from this factory.
        if (tg == null)
        {
            throw new StorageException("no graph provided");
        }

        return tg;
    }
    
    //---------------------------------------------------------------------------------------------------------------//

    @Override
    public StorageService createForSession()
    {
        // The provider is looked up again on every call, so each session's service uses whatever
        // graph the provider returns at that moment.
        return new OrientStorageService(getBaseGraph());
    }
}
