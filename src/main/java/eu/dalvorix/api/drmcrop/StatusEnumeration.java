package eu.dalvorix.api.drmcrop;

/**
 * The status of a crop field.
 */
public enum StatusEnumeration {
    /**
     * Marshalled by constant name, and PLANNED is the only status available.
     */
    PLANNED
}
