/*
 * JAXB type carrying one variety designator, set by a with-method that returns this for chaining.
 */
package eu.dalvorix.api.drmcrop;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The variety of a crop.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Variety {

    private String varietyDesignator;

    public Variety withVarietyDesignator(String varietyDesignator) {
        this.varietyDesignator = varietyDesignator;
        return this;
    }
}
