/*
 * Serves crop-field details over HTTP as XML or JSON under the path cropfield. Two GET endpoints
 * take the field id either as a query parameter or as a path segment, and both pass it to
 * getCropField. That method builds a CropField from fixed values, with only the id varying and
 * both dates set to the moment of the call. Neither endpoint keeps state between requests, and the
 * logger is the only shared member.
 */
package eu.dalvorix.server.rest;

import eu.dalvorix.api.drmcrop.AbstractRingPropertyType;
import eu.dalvorix.api.drmcrop.CodeType;
import eu.dalvorix.api.drmcrop.CropClass;
import eu.dalvorix.api.drmcrop.CropField;
import eu.dalvorix.api.drmcrop.CroppingSequenceEnumeration;
import eu.dalvorix.api.drmcrop.DirectPositionListType;
import eu.dalvorix.api.drmcrop.DirectPositionType;
import eu.dalvorix.api.drmcrop.FieldBorderType;
import eu.dalvorix.api.drmcrop.LinearRing;
import eu.dalvorix.api.drmcrop.QuantityType;
import eu.dalvorix.api.drmcrop.StatusEnumeration;
import eu.dalvorix.api.drmcrop.Variety;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.GregorianCalendar;

import javax.annotation.security.PermitAll;
import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.openide.util.Exceptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class-level PermitAll is overridden by the method-level RolesAllowed on both endpoints, so
 * each endpoint requires the user role.
 */
@Path("cropfield")
@PermitAll
public class CropFieldDetailsResource {

    private static final Logger log = LoggerFactory.getLogger(CropFieldDetailsResource.class);

    /**
     * Answers GET cropfield?id=...; when the query parameter is absent, the id arrives as null and
     * is used unchanged as both field ID and designator.
     */
    @RolesAllowed({"user"})
    @GET
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public Response cropfieldDetails(@QueryParam("id") String id) {
        return Response.ok().entity(getCropField(id)).build();
    }

    /**
     * Answers GET cropfield/{id} with the same entity as the query form, adding two debug log
     * lines.
     */
    @RolesAllowed({"user"})
    @GET
    @Path("{id}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public Response cropfield(@PathParam("id") String id, @Context SecurityContext securityContext) {
        log.debug("get cropfield with id {}", id);
        // The role check on the injected request security context is only logged and does not
        // change the response.
        log.debug("has role user in securityContext: {}", securityContext.isUserInRole("user"));
        return Response.ok().entity(getCropField(id)).build();
    }

    /**
     * Builds a new CropField on each call, so two calls differ only in the id and in the timestamp
     * read at call time.
     */
    private CropField getCropField(String id) {
        try {
            // obtain the XMLGregorianCalendar instance
            GregorianCalendar gcal = new GregorianCalendar();
            // The factory lookup throws DatatypeConfigurationException when no implementation can
            // be created, which is why the whole build sits inside the try.
            XMLGregorianCalendar xgcal = DatatypeFactory.newInstance()
                    .newXMLGregorianCalendar(gcal);

            // One calendar instance serves as both begin and end date. The border lists six
            // coordinate pairs whose first and last pairs are equal, which closes the ring.
            return new CropField().withAbstractFieldID(id)
                    .withArea(new QuantityType().withUom(new CodeType().withCode("ha")).withValue(new BigDecimal("22.8")))
                    .withBeginDate(xgcal)
                    .withBorder(new FieldBorderType()
                            .withExterior(new AbstractRingPropertyType()
                                    .withAbstractRing(new LinearRing()
                                            .withPosList(new DirectPositionListType()
                                                    .withValue(53.192147, 6.803992,
                                                                    53.188175, 6.812940,
                                                                    53.185796, 6.811546,
                                                                    53.185024, 6.810344,
                                                                    53.189447, 6.800666,
                                                                    53.192147, 6.803992))
                                    ))
                    )
                    .withCentreOfGravity(new DirectPositionType().withSrsName("EPSG:4326"))
                    .withCountry(new CodeType().withCode("NL"))
                    .withCropClass(new CropClass().withCropClassDesignator("potato"))
                    .withCropProductionPeriodCode(new CodeType().withCode("CropProductionPeriodCode"))
                    .withCropProductionSequence(CroppingSequenceEnumeration.MAIN)
                    .withCropYear(new BigInteger("2014"))
                    .withEndDate(xgcal)
                    .withFieldDesignator(id)
                    .withOrganic(Boolean.FALSE)
                    .withStatus(StatusEnumeration.PLANNED)
                    .withThirdPartyFieldGUID(null)
                    .withVariety(new Variety().withVarietyDesignator("Starga"))
                    .withXYCoordinate(new DirectPositionType().withSrsName("EPSG:4326").withSrsDimension(new BigInteger("1234")));
        } catch (DatatypeConfigurationException ex) {
            Exceptions.printStackTrace(ex);
            // Wrapping the failure in an unchecked exception lets both endpoints avoid a throws
            // clause; the request then fails instead of returning a partial entity.
            throw new RuntimeException(ex);
        }
    }
}
