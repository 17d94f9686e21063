/*
 * Answers GET requests for one crop field as a sub-resource, replying with a new CropField that
 * carries the requested id as its field designator.
 */
package eu.dalvorix.server.rest;

import eu.dalvorix.api.drmcrop.CropField;

import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CropFieldResource {
    private static final Logger log = LoggerFactory.getLogger(CropFieldResource.class);

    @Context
    UriInfo uriInfo;
    @Context
    Request request;
    String id;

    /**
     * Called by the CropFieldsResource locator, which passes along its own injected URI info and
     * request together with the id taken from the path.
     */
    public CropFieldResource(UriInfo uriInfo, Request request, String id) {
        this.uriInfo = uriInfo;
        this.request = request;
        this.id = id;
    }

    @GET
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public Response getCropField() {
        // TODO return your cropField for this id
        log.error("err recieved getCropField with cropfield id:{} ", id);
        // Any id gives a 200 response whose body is a fresh CropField marked with that id, sent as
        // JSON.
        return Response.ok(new CropField().withFieldDesignator(id), MediaType.APPLICATION_JSON).build();
    }
}
