/*
 * JAXB list of coordinates, written as one space-separated text value.
 */
package eu.dalvorix.api.drmcrop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlValue;

/**
 * A list of coordinates, two for each position.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DirectPositionListType {

    @XmlValue
    @XmlList
    private List<Double> value = new ArrayList<Double>();

    /**
     * Appends rather than replaces: withValue(1.0, 2.0) followed by withValue(3.0, 4.0) holds four
     * values.
     */
    public DirectPositionListType withValue(Double... values) {
        value.addAll(Arrays.asList(values));
        return this;
    }
}
