/*
 * Parses an entity URI of the form AGENCY/enterpriseId/TYPE/number into its four typed parts, and
 * writes it back in the same form. For example, "KVK/1234/AFD/42" round-trips through the
 * constructor and toString unchanged.
 */
package eu.dalvorix.shared.model;

/**
 * The URI of an entity, in the text form {@code AGENCY/enterpriseId/TYPE/number}.
 */
public class AgroURI {

    private final IssuingAgency issuingAgency;
    private final String enterpriseId;
    private final ItemIdType entityType;
    private final long itemIdNumber;

    public AgroURI(String uri) {
        // A trailing slash yields three parts, because split drops trailing empty strings. An
        // enterprise id that contains a slash yields five parts. Both throw.
        String[] parts = uri.split("/");
        if (parts.length != 4) {
            throw new IllegalArgumentException("not an AGENCY/enterpriseId/TYPE/number URI: " + uri);
        }
        // valueOf is case-sensitive, so "kvk" throws IllegalArgumentException.
        issuingAgency = IssuingAgency.valueOf(parts[0]);
        enterpriseId = parts[1];
        entityType = ItemIdType.valueOf(parts[2]);
        // Throws NumberFormatException for a number that is not a long.
        itemIdNumber = Long.parseLong(parts[3]);
    }

    public IssuingAgency getIssuingAgency() {
        return issuingAgency;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public ItemIdType getEntityType() {
        return entityType;
    }

    public long getItemIdNumber() {
        return itemIdNumber;
    }

    @Override
    public String toString() {
        return issuingAgency + "/" + enterpriseId + "/" + entityType + "/" + itemIdNumber;
    }
}
