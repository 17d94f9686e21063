package eu.dalvorix.api.drmcrop;

/**
 * The place of a crop in the sequence of crops of a season.
 */
public enum CroppingSequenceEnumeration {
    /**
     * Without an explicit enum value, the constant name is written to XML, so renaming MAIN
     * changes the data.
     */
    MAIN
}
