package eu.dalvorix.shared.model;

/**
 * The attribute tags of the model: those of OpenDolphin, plus MESSAGE for the messages that the
 * server sends about an entity, such as a failed save.
 */
public class Tag extends org.opendolphin.core.Tag {

    /**
     * Looked up through the inherited tagFor.
     */
    public static final org.opendolphin.core.Tag MESSAGE = tagFor.get("MESSAGE");

    /**
     * Never instantiated: the class only holds constants.
     */
    private Tag() {
        super(null);
    }
}
