package eu.dalvorix.api.drmcrop;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A closed ring of positions: the first position is repeated as the last.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LinearRing {

    /**
     * Nothing here repeats the first position as the last. The posList passed in must already
     * close the ring.
     */
    private DirectPositionListType posList;

    public LinearRing withPosList(DirectPositionListType posList) {
        this.posList = posList;
        return this;
    }
}
