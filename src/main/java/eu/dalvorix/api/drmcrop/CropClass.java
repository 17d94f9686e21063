/*
 * JAXB type carrying one crop class designator, set by a with-method that returns this so a
 * CropField builds in one chain.
 */
package eu.dalvorix.api.drmcrop;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The class of a crop, such as potato.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CropClass {

    private String cropClassDesignator;

    public CropClass withCropClassDesignator(String cropClassDesignator) {
        this.cropClassDesignator = cropClassDesignator;
        return this;
    }
}
