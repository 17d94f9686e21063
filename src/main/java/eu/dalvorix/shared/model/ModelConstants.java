package eu.dalvorix.shared.model;

/**
 * Ids and qualifiers that client and server share.
 */
public final class ModelConstants {

    /** Id of the PM through which the client names its current farm, in its attribute "URI". */
    public static final String ID_CURRENT_FARM = "eu.dalvorix.shared.model.currentFarm";

    private ModelConstants() {
    }

    /** The qualifier of an entity's property: the URI, a slash, and the property name. */
    public static String qualify(AgroURI uri, String property) {
        // For KVK/123/AFD/7 and "name" this gives "KVK/123/AFD/7/name", unique for each property
        // of each entity.
        return uri + "/" + property;
    }
}
