package eu.dalvorix.shared.model;

/**
 * The types of entity that carry ids: farms, activity fields and treatment zones.
 */
public enum ItemIdType {
    /**
     * The names are stored in item_id_type and in counter keys such as last_id_FRM.
     */
    FRM, AFD, TZN
}
