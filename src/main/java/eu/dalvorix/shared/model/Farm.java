package eu.dalvorix.shared.model;

import java.util.Arrays;

import org.opendolphin.core.BasePresentationModel;
import org.opendolphin.core.PresentationModel;
import org.opendolphin.core.Tag;
import org.opendolphin.core.server.ServerAttribute;

/**
 * A stored farm: its URI and its name.
 */
public class Farm {

    private final AgroURI id;
    private final String name;

    public Farm(AgroURI id, String name) {
        this.id = id;
        this.name = name;
    }

    public AgroURI getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** A PM with the URI as its id, of type FRM, with the attributes "URI" and "name". */
    public PresentationModel asPresentationModel() {
        // The PM id is the URI text, the same key the vertex is stored under. Qualifiers such as
        // "KVK/123/FRM/1/name" keep each farm's attributes apart.
        BasePresentationModel model = new BasePresentationModel(id.toString(), Arrays.asList(
                new ServerAttribute("URI", id.toString(), ModelConstants.qualify(id, "URI"), Tag.VALUE),
                new ServerAttribute("name", name, ModelConstants.qualify(id, "name"), Tag.VALUE)));
        model.setPresentationModelType(ItemIdType.FRM.name());
        return model;
    }
}
