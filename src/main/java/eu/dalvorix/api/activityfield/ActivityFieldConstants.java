package eu.dalvorix.api.activityfield;

/**
 * Names of the activity field commands, and the ids of the PMs through which the client names its
 * current activity field and treatment zone, each in its attribute "URI".
 */
public final class ActivityFieldConstants {

    /**
     * The command names travel as plain strings, so client and server must spell them identically.
     * A typo gives no compile error.
     */
    public static final String CMD_PULL_ACTIVITY_FIELD_LIST = "pullActivityFieldList";
    public static final String CMD_PULL_ACTIVITY_FIELD_LIST_COMPLETE = "pullActivityFieldListComplete";
    public static final String CMD_PULL_PM_FOR_CURRENT_ACTIVITY_FIELD = "pullPMForCurrentActivityField";
    public static final String CMD_PULL_TREATMENT_ZONE_LIST = "pullTreatmentZoneList";
    public static final String CMD_PULL_TREATMENT_ZONE_LIST_COMPLETE = "pullTreatmentZoneListComplete";
    public static final String CMD_PULL_PM_FOR_CURRENT_TREATMENT_ZONE = "pullPMForCurrentTreatmentZone";

    /**
     * Both ids carry this package name as a prefix. The current field or zone is read from the
     * "URI" attribute of the PM with this id.
     */
    public static final String ID_CURRENT_ACTIVITY_FIELD = "eu.dalvorix.api.activityfield.currentActivityField";
    public static final String ID_CURRENT_TREATMENT_ZONE = "eu.dalvorix.api.activityfield.currentTreatmentZone";

    private ActivityFieldConstants() {
    }
}
