package eu.dalvorix.shared.model;

import org.opendolphin.core.Attribute;
import org.opendolphin.core.PresentationModel;

/**
 * Helpers to read presentation models.
 */
public final class PM {

    private PM() {
    }

    /** The value of the PM's "URI" attribute, or null for a null PM or a PM without one. */
    public static String getURIString(PresentationModel model) {
        // A non-String value becomes its toString text. An attribute holding null gives null, not
        // the text "null".
        Attribute uri = model == null ? null : model.getAt("URI");
        return uri == null || uri.getValue() == null ? null : uri.getValue().toString();
    }
}
