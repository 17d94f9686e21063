/*
 * JAXB border type whose exterior ring is set by a with-method that returns the same object.
 */
package eu.dalvorix.api.drmcrop;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The border of a field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FieldBorderType {

    private AbstractRingPropertyType exterior;

    public FieldBorderType withExterior(AbstractRingPropertyType exterior) {
        this.exterior = exterior;
        return this;
    }
}
