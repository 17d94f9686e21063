package eu.dalvorix.shared.model;

/**
 * The agencies that register farms, by their upper-case codes.
 */
public enum IssuingAgency {
    /**
     * These names form the first part of every AgroURI, so renaming one breaks stored URIs.
     */
    KVK, RVO
}
