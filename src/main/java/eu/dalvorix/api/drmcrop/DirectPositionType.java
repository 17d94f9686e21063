/*
 * JAXB type naming a spatial reference system and its dimension through two chainable
 * with-methods; it holds no coordinates of its own.
 */
package eu.dalvorix.api.drmcrop;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A position in a spatial reference system.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DirectPositionType {

    private String srsName;
    private BigInteger srsDimension;

    public DirectPositionType withSrsName(String srsName) {
        this.srsName = srsName;
        return this;
    }

    public DirectPositionType withSrsDimension(BigInteger srsDimension) {
        this.srsDimension = srsDimension;
        return this;
    }
}
