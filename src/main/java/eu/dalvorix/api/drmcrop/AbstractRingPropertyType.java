/*
 * JAXB holder for the ring of a field border, set through a with-method that returns the same
 * object so calls chain.
 */
package eu.dalvorix.api.drmcrop;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Holds the ring of a border.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AbstractRingPropertyType {

    private LinearRing abstractRing;

    public AbstractRingPropertyType withAbstractRing(LinearRing abstractRing) {
        this.abstractRing = abstractRing;
        return this;
    }
}
