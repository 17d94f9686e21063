/*
 * JAXB root element for one crop field: its ids, area, dates, border, positions, crop class,
 * variety and status. Fields are bound directly, and each with-method sets one field and returns
 * the same object, so a whole field is built in one chain. A later call for the same field
 * overwrites the earlier value, and nothing checks the values against each other.
 */
package eu.dalvorix.api.drmcrop;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A crop field: where and when a crop of one variety is grown.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class CropField {

    private String abstractFieldID;
    /**
     * The area is a decimal value together with its unit code.
     */
    private QuantityType area;
    private XMLGregorianCalendar beginDate;
    /**
     * The border nests FieldBorderType, then a ring property, then a LinearRing, then its position
     * list.
     */
    private FieldBorderType border;
    /**
     * Centre of gravity and xyCoordinate both use DirectPositionType, which carries only a
     * reference system name and dimension.
     */
    private DirectPositionType centreOfGravity;
    private CodeType country;
    private CropClass cropClass;
    private CodeType cropProductionPeriodCode;
    /**
     * Of the shown enums, CroppingSequenceEnumeration has only MAIN and StatusEnumeration only
     * PLANNED, so besides null these are the only values these two fields can hold.
     */
    private CroppingSequenceEnumeration cropProductionSequence;
    /**
     * BigInteger, so the year has no fixed range and may stay null.
     */
    private BigInteger cropYear;
    private XMLGregorianCalendar endDate;
    private String fieldDesignator;
    /**
     * Boolean rather than boolean, so organic may be left unset; a null field is left out of the
     * XML when marshalled.
     */
    private Boolean organic;
    private StatusEnumeration status;
    private String thirdPartyFieldGUID;
    private Variety variety;
    private DirectPositionType xyCoordinate;

    public CropField withAbstractFieldID(String abstractFieldID) {
        this.abstractFieldID = abstractFieldID;
        return this;
    }

    public CropField withArea(QuantityType area) {
        this.area = area;
        return this;
    }

    public CropField withBeginDate(XMLGregorianCalendar beginDate) {
        this.beginDate = beginDate;
        return this;
    }

    public CropField withBorder(FieldBorderType border) {
        this.border = border;
        return this;
    }

    public CropField withCentreOfGravity(DirectPositionType centreOfGravity) {
        this.centreOfGravity = centreOfGravity;
        return this;
    }

    public CropField withCountry(CodeType country) {
        this.country = country;
        return this;
    }

    public CropField withCropClass(CropClass cropClass) {
        this.cropClass = cropClass;
        return this;
    }

    public CropField withCropProductionPeriodCode(CodeType cropProductionPeriodCode) {
        this.cropProductionPeriodCode = cropProductionPeriodCode;
        return this;
    }

    public CropField withCropProductionSequence(CroppingSequenceEnumeration cropProductionSequence) {
        this.cropProductionSequence = cropProductionSequence;
        return this;
    }

    public CropField withCropYear(BigInteger cropYear) {
        this.cropYear = cropYear;
        return this;
    }

    public CropField withEndDate(XMLGregorianCalendar endDate) {
        this.endDate = endDate;
        return this;
    }

    public CropField withFieldDesignator(String fieldDesignator) {
        this.fieldDesignator = fieldDesignator;
        return this;
    }

    public CropField withOrganic(Boolean organic) {
        this.organic = organic;
        return this;
    }

    public CropField withStatus(StatusEnumeration status) {
        this.status = status;
        return this;
    }

    public CropField withThirdPartyFieldGUID(String thirdPartyFieldGUID) {
        this.thirdPartyFieldGUID = thirdPartyFieldGUID;
        return this;
    }

    public CropField withVariety(Variety variety) {
        this.variety = variety;
        return this;
    }

    public CropField withXYCoordinate(DirectPositionType xyCoordinate) {
        this.xyCoordinate = xyCoordinate;
        return this;
    }
}
