package eu.dalvorix.server.storage.api;

/**
 * A failure of the storage.
 */
public class StorageException extends RuntimeException {

    /**
     * Unchecked, so storage failures pass through handlers without throws clauses.
     */
    public StorageException(String message) {
        super(message);
    }
}
