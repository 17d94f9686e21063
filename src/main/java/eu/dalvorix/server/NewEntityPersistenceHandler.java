/*
 * Turns a client-side new-entity model into a real entity model once the client marks it finished.
 * accepts picks models of the newEntity type. handle either finalizes at once or waits on the
 * finished attribute, and it always returns true, so the caller looks for no other handler.
 * finalizeModel copies the model's attributes under a URI supplied by getUri. It then writes the
 * new model, typed by its item_id_type value, into this session's response cache.
 */
package eu.dalvorix.server;

import eu.dalvorix.api.session.Session;
import eu.dalvorix.server.storage.api.StorageService;
import eu.dalvorix.shared.model.AgroURI;
import eu.dalvorix.shared.model.ItemIdType;
import eu.dalvorix.shared.model.ModelConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.opendolphin.core.Attribute;
import org.opendolphin.core.PresentationModel;
import org.opendolphin.core.comm.CreatePresentationModelCommand;
import org.opendolphin.core.server.DTO;
import org.opendolphin.core.server.ServerDolphin;
import org.opendolphin.core.server.Slot;

public class NewEntityPersistenceHandler extends PersistenceHandlerAdapter {

    private static final Logger LOGGER = Logger.getLogger(NewEntityPersistenceHandler.class.getName());

    public NewEntityPersistenceHandler() {
        // intentionally left blank
    }


    @Override
    public boolean handle(final CreatePresentationModelCommand command, final ServerDolphin serverDolphin, final Session session) {

        // Upon receiving a pm of type newEntity, check for a state change.
        final PresentationModel model = serverDolphin.getAt(command.getPmId());

        // The finished attribute must exist and hold a Boolean; a missing attribute or a null
        // value fails here.
        if ((Boolean) model.getAt("eu.dalvorix.shared.model.newEntity.finshed").getValue()) {
            finalizeModel(command, session, serverDolphin);
        } else {
            // Until the model is finished, a listener on this value finalizes it when the value
            // changes to true. Changes to false are ignored.
            model.getAt("eu.dalvorix.shared.model.newEntity.finshed").addPropertyChangeListener("value", new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    if (((Boolean) evt.getNewValue())) {
                        finalizeModel(command, session, serverDolphin);
                    }
                }
            });
        }

        return true;
    }

    @Override
    public boolean accepts(CreatePresentationModelCommand command) {
        return "eu.dalvorix.shared.model.newEntity".equals(command.getPmType());
    }


    private void finalizeModel(final CreatePresentationModelCommand command, final Session session, final ServerDolphin serverDolphin) {
        LOGGER.info("propertyChange ModelConstants.PROP_NEW_ENTITY_FINISHED >>> true");

        // value has been set and is true
        final PresentationModel model = serverDolphin.getAt(command.getPmId());
        // item_id_type supplies both the new model's type and, in getUri, the id sequence, so
        // without it finalizing aborts with an IllegalStateException.
        if (model.getAt("item_id_type") == null) {
            final String msg = "To be created model does not contain an item id type!";
            LOGGER.severe(msg);
            throw new IllegalStateException(msg);
        }
        final AgroURI uri = getUri(model, session);


        // These four attributes are not copied: the finished flag is dropped, and the other three
        // are rewritten below from the URI.
        List<String> propertiesToSkip = Arrays.asList("eu.dalvorix.shared.model.newEntity.finshed",
                "URI", "item_id_number", "entityStatus");
        List<Slot> slots = new ArrayList<Slot>();
        for (Attribute attribute : model.getAttributes()) {
            if (!propertiesToSkip.contains(attribute.getPropertyName())) {
                // Each copied attribute keeps its value but gets a new qualifier built from the
                // new URI.
                slots.add(new Slot(attribute.getPropertyName(), attribute.getValue(), ModelConstants.qualify(uri, attribute.getPropertyName())));
            }
        }
        // also add the uri
        slots.add(new Slot("URI", uri.toString(), ModelConstants.qualify(uri, "URI")));
        slots.add(new Slot("item_id_number", uri.getItemIdNumber(), ModelConstants.qualify(uri, "item_id_number")));
        // entityStatus is always set to new, whatever value the client sent.
        slots.add(new Slot("entityStatus", "new", ModelConstants.qualify(uri, "entityStatus")));
        final DTO dto = new DTO(slots);
        LOGGER.log(Level.FINE, "sending presentation model command for uri {0} pm type {1} and {2} attributes",
                new Object[]{uri.toString(), model.getAt("item_id_type").getValue().toString(), dto.getSlots().size()});
        // The new model's id is the URI string, so URI, qualifiers and id all agree.
        ServerDolphin.presentationModel(getResponseCache(session), uri.toString(), model.getAt("item_id_type").getValue().toString(), dto);
    }


    private AgroURI getUri(final PresentationModel model, final Session session) {
        AgroURI uri = null;
        // A present, non-empty URI is kept as it is, so a model that already has one gets no new
        // id.
        if (model.getAt("URI") != null && model.getAt("URI").getValue() != null && !model.getAt("URI").getValue().toString().isEmpty()) {
            uri = new AgroURI(model.getAt("URI").getValue().toString());
        } else {
            // no uri yet: derive one from the farm uri and a freshly generated id
            AgroURI farmUri = new AgroURI(model.getAt("farm_URI").getValue().toString());
            final StorageService service = StorageService.Locator.locateForSession(session);
            final long nextId = service.nextId(farmUri.toString(), ItemIdType.valueOf(model.getAt("item_id_type").getValue().toString()));
            // For a farm URI with enterprise id 42, an item_id_type value T and a nextId of 7, the
            // result is the farm's issuing agency followed by /42/T/7.
            uri = new AgroURI(farmUri.getIssuingAgency().toString() + "/" + farmUri.getEnterpriseId() + "/" + model.getAt("item_id_type").getValue().toString() + "/" + nextId);
        }
        return uri;
    }
}
