/*
 * Acts as the root at path cropfields and hands each cropfields/{id} request to a
 * CropFieldResource built for that id, which then handles the GET.
 */
package eu.dalvorix.server.rest;

import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.UriInfo;

@Path("cropfields")
public class CropFieldsResource {
    @Context
    UriInfo uriInfo;
    @Context
    Request request;

    // Is the @PathParam necessary?
    @Path("{cropfield}")
    public CropFieldResource getCropfield(@PathParam("cropfield") String id) {
        return new CropFieldResource(uriInfo, request, id);
    }
}
