/*
 * JAXB quantity: a BigDecimal value with a unit code, each set by its own with-method that returns
 * this for chaining.
 */
package eu.dalvorix.api.drmcrop;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A value in a unit of measure.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class QuantityType {

    private CodeType uom;
    private BigDecimal value;

    public QuantityType withUom(CodeType uom) {
        this.uom = uom;
        return this;
    }

    public QuantityType withValue(BigDecimal value) {
        this.value = value;
        return this;
    }
}
