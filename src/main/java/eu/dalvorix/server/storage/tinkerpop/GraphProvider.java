/*
 * Supplies the transactional graph that GraphStorageServiceFactory wraps for each session.
 */
package eu.dalvorix.server.storage.tinkerpop;

import com.tinkerpop.blueprints.TransactionalGraph;

/** Provide environment-specific graph instances. */
public interface GraphProvider
{
    TransactionalGraph getGraph();
}
