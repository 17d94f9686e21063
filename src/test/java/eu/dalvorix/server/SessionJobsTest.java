/*
 * Drives the server's session actions end to end. Each test writes commands as JSON, decodes them
 * with the OpenDolphin codec and feeds them to a ServerDolphin that carries the servlet's actions
 * for one demo session. It then checks both the commands that come back and the storage itself.
 * send echoes back every create the server asks for, so later commands can address those PMs by
 * their attribute ids. Saving runs apart from the request, so newEntity and pollUntil poll the
 * persister until a saved notification arrives. JUnit makes a new instance for each test, so each
 * test gets its own farm, dolphin and id counter.
 */
package eu.dalvorix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eu.dalvorix.api.activityfield.ActivityFieldConstants;
import eu.dalvorix.api.session.Session;
import eu.dalvorix.api.session.cmd.Commands;
import eu.dalvorix.api.session.cmd.RequestIdListCommand;
import eu.dalvorix.server.storage.api.StorageService;
import eu.dalvorix.shared.model.IssuingAgency;
import eu.dalvorix.shared.model.ItemIdType;
import eu.dalvorix.shared.model.ModelConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.Test;
import org.opendolphin.core.comm.Command;
import org.opendolphin.core.comm.CreatePresentationModelCommand;
import org.opendolphin.core.comm.DataCommand;
import org.opendolphin.core.comm.DeletePresentationModelCommand;
import org.opendolphin.core.comm.JsonCodec;
import org.opendolphin.core.comm.SavedPresentationModelNotification;
import org.opendolphin.core.comm.ValueChangedCommand;
import org.opendolphin.core.server.ServerDolphin;

/**
 * The session jobs, sent as a client sends them (JSON through the codec) to dolphins that are
 * set up as the servlet sets them up. The test plays the client: it sends back each presentation
 * model that the server asks it to create.
 */
public class SessionJobsTest {

    /**
     * Only its registerApplicationActions is used; no HTTP is involved.
     */
    private static final SessionDolphinServlet SERVLET = new SessionDolphinServlet();
    private static final Session DEMO = new Session("method.local", "demo",
            "2a97516c354b68848cdbd8f54a226a0a55b21ed138e207ad6c5cbb9c00aa5aea");
    /**
     * Located for the same session that the actions are registered with; the assertions read saved
     * entities through it.
     */
    private final StorageService storage = StorageService.Locator.locateForSession(DEMO);
    /**
     * A random registration number gives each test a farm of its own. Its URI text is the base
     * that other URIs are built from, such as replacing "/FRM/" with "/AFD/".
     */
    private final String farm = storage.createNewFarm(IssuingAgency.KVK, UUID.randomUUID().toString(), "Hoeve").getId().toString();
    /**
     * Must come after storage and farm, because field initializers run in order.
     */
    private final ServerDolphin dolphin = newSession();
    /**
     * One counter for every id the test makes: "a"+n for attributes it sends, "c"+n for echoed
     * creates, and "new"+n for new-entity PMs. Ids therefore never repeat within a dolphin.
     */
    private int attributeIds;
    /**
     * The commands from newEntity's last wait for the save, kept so a test can inspect what came
     * with the save.
     */
    private List<Command> saved;

    private static ServerDolphin newSession() {
        ServerDolphin dolphin = new ServerDolphin();
        // Default actions handle the client-style creates and value changes the test sends; the
        // application actions add the servlet's named commands.
        dolphin.registerDefaultActions();
        SERVLET.registerApplicationActions(dolphin, DEMO);
        return dolphin;
    }

    /** Sends the commands (JSON with ' for ") and answers the creates, as the client does. */
    private List<Command> send(ServerDolphin session, String json) {
        List<Command> response = new ArrayList<Command>();
        // Single quotes become double quotes, so a value that contains an apostrophe cannot be
        // sent.
        for (Command command : new JsonCodec().decode(json.replace('\'', '"'))) {
            // Each command is received on its own and the answers are concatenated in order.
            response.addAll(session.getServerConnector().receive(command));
        }
        for (Command command : response) {
            // A create for a PM the dolphin already holds is skipped, so each PM is registered
            // once.
            if (command instanceof CreatePresentationModelCommand && session.getAt(((CreatePresentationModelCommand) command).getPmId()) == null) {
                CreatePresentationModelCommand create = (CreatePresentationModelCommand) command;
                for (Map<String, Object> attribute : create.getAttributes()) {
                    // Echoed attributes get fresh ids, as a client assigns its own; tests read
                    // these ids back from the dolphin to send value changes.
                    attribute.put("id", "c" + ++attributeIds);
                }
                // The answer to the echo is dropped. The caller sees only the answers to the
                // commands it sent.
                session.getServerConnector().receive(create);
            }
        }
        return response;
    }

    private List<Command> send(String json) {
        return send(dolphin, json);
    }

    private static String named(String name) {
        // A NamedCommand whose id is the action name.
        return "[{'className':'org.opendolphin.core.comm.NamedCommand','id':'" + name + "'}]";
    }

    private static String create(String pmId, String type, String attributes) {
        // attributes is a comma-separated run of attribute(...) JSON objects.
        return "[{'className':'org.opendolphin.core.comm.CreatePresentationModelCommand','pmId':'" + pmId
                + "','pmType':'" + type + "','attributes':[" + attributes + "]}]";
    }

    private String attribute(String name, Object value) {
        // Strings are quoted and other values are written as is. For example, attribute("f",
        // false) with the counter at 6 gives
        // {'propertyName':'f','id':'a7','value':false,'tag':'VALUE'}.
        Object json = value instanceof String ? "'" + value + "'" : value;
        return "{'propertyName':'" + name + "','id':'a" + ++attributeIds + "','value':" + json + ",'tag':'VALUE'}";
    }

    /** Polls the persister until a command of the type comes, for at most five seconds. */
    private List<Command> pollUntil(Class<? extends Command> type) throws InterruptedException {
        List<Command> all = new ArrayList<Command>();
        // Stops as soon as any collected command is of the type, or after 50 polls of 100 ms. It
        // does not fail on timeout; callers assert on the result, which holds every command
        // collected, not just the match.
        for (int i = 0; i < 50 && all.stream().noneMatch(type::isInstance); i++) {
            Thread.sleep(100);
            all.addAll(send(named(Commands.POLL_PERSISTER_STATUS)));
        }
        return all;
    }

    private static <T extends Command> T first(List<Command> commands, Class<T> type) {
        // Null when nothing matches, so assertNull can check that a command is absent.
        return type.cast(commands.stream().filter(type::isInstance).findFirst().orElse(null));
    }

    private static Set<Object> uris(List<Command> commands) {
        Set<Object> uris = new HashSet<Object>();
        for (Command command : commands) {
            // Every command must be a DataCommand, or the cast throws. Duplicates collapse in the
            // set, which is how a size comparison checks uniqueness.
            uris.add(((DataCommand) command).getData().get("URI"));
        }
        return uris;
    }

    private static Object value(CreatePresentationModelCommand create, String property) {
        // Null when no attribute has the property, as well as when its value is null.
        return create.getAttributes().stream().filter(a -> property.equals(a.get("propertyName")))
                .findFirst().map(a -> a.get("value")).orElse(null);
    }

    /** The client's new-entity job, up to the entity being saved (the poll that tells is kept); returns its URI. */
    private String newEntity(String farmURI, ItemIdType type, String parent, String name) throws InterruptedException {
        String pmId = "new" + ++attributeIds;
        // Changing this attribute from false to true is what asks the server to create the entity.
        String flag = "eu.dalvorix.shared.model.newEntity.finshed";
        // parent_URI is sent only for a child entity, and the flag goes last with the value false.
        send(create(pmId, "eu.dalvorix.shared.model.newEntity", attribute("item_id_type", type.name()) + ","
                + attribute("farm_URI", farmURI) + "," + (parent == null ? "" : attribute("parent_URI", parent) + ",")
                + attribute("name", name) + "," + attribute(flag, false)));
        // The id is the "a"+n the test sent, looked up because the dolphin registered the create
        // under it.
        String flagId = dolphin.getAt(pmId).getAt(flag).getId();
        List<Command> created = send("[{'className':'org.opendolphin.core.comm.ValueChangedCommand','attributeId':'"
                + flagId + "','oldValue':false,'newValue':true}]");
        // One poll is added, so the entity's create is found whether it answers the change or the
        // poll.
        created.addAll(send(named(Commands.POLL_PERSISTER_STATUS)));
        CreatePresentationModelCommand entity = first(created, CreatePresentationModelCommand.class);
        // Before the save the entity reports "new", and its PM id is its URI.
        assertEquals("new", value(entity, "entityStatus"));
        assertEquals(entity.getPmId(), value(entity, "URI"));
        // Kept in saved so callers can check what came along with the save.
        saved = pollUntil(SavedPresentationModelNotification.class);
        assertNotNull(first(saved, SavedPresentationModelNotification.class));
        return entity.getPmId();
    }

    private void select(String pmId, String uri) {
        send(create(pmId, "selection", attribute("URI", uri)));
    }

    @Test
    public void nextIdsFollowOneAnother() {
        String nextId = "[{'className':'eu.dalvorix.api.session.cmd.NextIdCommand','farmID':'" + farm
                + "','itemIdType':'AFD','numberOfIDs':%d}]";
        // On a fresh farm, a block of five comes back as 5 and a following block of one as 6. The
        // returned number is the last id handed out.
        assertEquals(5L, ((DataCommand) send(String.format(nextId, 5)).get(0)).getData().get("item_id_number"));
        assertEquals(6L, ((DataCommand) send(String.format(nextId, 1)).get(0)).getData().get("item_id_number"));
    }

    @Test
    public void farmIdListNamesEachFarmOnce() {
        List<Command> list = send(named(RequestIdListCommand.forType(ItemIdType.FRM)));
        long listed = list.stream().filter(c -> farm.equals(((DataCommand) c).getData().get("URI"))).count();
        // The test's farm appears exactly once, and no URI appears twice in the list.
        assertEquals(1, listed);
        assertEquals(list.size(), uris(list).size());
    }

    @Test
    public void newEntityIsCreatedSavedChangedAndDeleted() throws InterruptedException {
        String uri = newEntity(farm, ItemIdType.AFD, null, "Noordveld");
        String[] parts = farm.split("/");
        // The URI keeps the farm's agency and enterprise id, with AFD and a number.
        assertTrue(uri, uri.matches(parts[0] + "/" + parts[1] + "/AFD/\\d+"));
        assertEquals("", first(saved, ValueChangedCommand.class).getNewValue());
        assertEquals("Noordveld", storage.findDTOById(uri).getSlots().stream()
                .filter(s -> s.getPropertyName().equals("name")).findFirst().get().getValue());

        String nameId = dolphin.getAt(uri).getAt("name").getId();
        // A rename is sent as a value change on the id the echo gave the "name" attribute; the
        // server saves it again.
        send("[{'className':'org.opendolphin.core.comm.ValueChangedCommand','attributeId':'" + nameId
                + "','oldValue':'Noordveld','newValue':'Zuidveld'}]");
        pollUntil(SavedPresentationModelNotification.class);
        assertTrue(uris(send(named(RequestIdListCommand.forType(ItemIdType.AFD)))).contains(uri));
        assertEquals("Zuidveld", storage.findDataByType(ItemIdType.AFD, new String[] {"URI", "name"}).stream()
                .filter(d -> uri.equals(d.get("URI"))).findFirst().get().get("name"));

        // The delete answer may come only with a later poll, hence pollUntil.
        send("[{'className':'eu.dalvorix.api.session.cmd.DeleteEntityCommand','pmId':'" + uri + "'}]");
        assertEquals(uri, first(pollUntil(DeletePresentationModelCommand.class), DeletePresentationModelCommand.class).getPmId());
        assertNull(storage.findDTOById(uri));

        // a client that drops its PM at once: the entity is deleted all the same, and later saves go on
        String dropped = newEntity(farm, ItemIdType.AFD, null, "Oostveld");
        // Both in one batch: the delete, then the client's notice that it dropped the PM.
        send("[{'className':'eu.dalvorix.api.session.cmd.DeleteEntityCommand','pmId':'" + dropped + "'},"
                + "{'className':'org.opendolphin.core.comm.DeletedPresentationModelNotification','pmId':'" + dropped + "'}]");
        // Reaching the next saved notification shows that the persister kept working after the
        // dropped PM.
        newEntity(farm, ItemIdType.AFD, null, "Westveld");
        assertNull(storage.findDTOById(dropped));
    }

    @Test
    public void idListsAreByTypeAndByParent() throws InterruptedException {
        String field = newEntity(farm, ItemIdType.AFD, null, "Veld");
        String zone = newEntity(farm, ItemIdType.TZN, field, "Zone");
        // The inner call runs first, so otherZone's parent is a second field.
        String otherZone = newEntity(farm, ItemIdType.TZN, newEntity(farm, ItemIdType.AFD, null, "Ander veld"), "Andere zone");

        DataCommand listed = (DataCommand) send(named(RequestIdListCommand.forType(ItemIdType.AFD))).stream()
                .filter(c -> field.equals(((DataCommand) c).getData().get("URI"))).findFirst().get();
        // Type-list entries carry exactly these three keys.
        assertEquals(Set.of("entityStatus", "URI", "name"), listed.getData().keySet());
        // parentId narrows the list to the children of that field, so the zone under the other
        // field is left out.
        Set<Object> zones = uris(send("[{'className':'eu.dalvorix.api.session.cmd.RequestIdListCommand',"
                + "'itemIdType':'TZN','parentId':'" + field + "'}]"));
        assertEquals(Set.of(zone), zones);
        // containsAll, because the type list also holds zones from other tests.
        assertTrue(uris(send(named(RequestIdListCommand.forType(ItemIdType.TZN)))).containsAll(Set.of(zone, otherZone)));
    }

    @Test
    public void createsReachOtherSessionsOnce() {
        ServerDolphin other = newSession();
        // For example, KVK/x/FRM/1 becomes KVK/x/AFD/1. This PM is created directly, not through
        // the persister.
        String uri = farm.replace("/FRM/", "/AFD/");
        send(create(uri, "AFD", attribute("URI", uri)));

        List<Command> changes = send(other, named(Commands.POLL_CHANGES));
        assertEquals(uri, first(changes, CreatePresentationModelCommand.class).getPmId());
        // A second poll by the other session no longer carries it, and the creating session never
        // gets its own create back.
        assertNull(first(send(other, named(Commands.POLL_CHANGES)), CreatePresentationModelCommand.class));
        assertNull(first(send(named(Commands.POLL_CHANGES)), CreatePresentationModelCommand.class));
    }

    @Test
    public void activityFieldsAreListedForTheCurrentFarmAndField() throws InterruptedException {
        String field = newEntity(farm, ItemIdType.AFD, null, "Veld");
        String otherField = newEntity(farm, ItemIdType.AFD, null, "Ander veld");
        String otherFarm = storage.createNewFarm(IssuingAgency.RVO, UUID.randomUUID().toString(), "Buren").getId().toString();
        newEntity(otherFarm, ItemIdType.AFD, null, "Veld van de buren");
        // The current-farm PM is what the list actions read.
        select(ModelConstants.ID_CURRENT_FARM, farm);
        List<Command> list = send(named(ActivityFieldConstants.CMD_PULL_ACTIVITY_FIELD_LIST));
        // The neighbours' field, on another farm, is left out.
        assertEquals(Set.of(field, otherField), uris(list));
        assertEquals(Set.of("URI", "name"), ((DataCommand) list.get(0)).getData().keySet());
        assertEquals(farm, ((DataCommand) send(named(ActivityFieldConstants.CMD_PULL_ACTIVITY_FIELD_LIST_COMPLETE)).get(0))
                .getData().get("farm_URI"));

        // Once a current field is selected, the same list action returns only that field.
        select(ActivityFieldConstants.ID_CURRENT_ACTIVITY_FIELD, field);
        assertEquals(Set.of(field), uris(send(named(ActivityFieldConstants.CMD_PULL_ACTIVITY_FIELD_LIST))));
        CreatePresentationModelCommand pm = first(send(named(ActivityFieldConstants.CMD_PULL_PM_FOR_CURRENT_ACTIVITY_FIELD)),
                CreatePresentationModelCommand.class);
        assertEquals(field, pm.getPmId());
        assertEquals("AFD", pm.getPmType());
        assertEquals("Veld", value(pm, "name"));
    }

    @Test
    public void treatmentZonesAreListedForTheCurrentFieldAndZone() throws InterruptedException {
        String field = newEntity(farm, ItemIdType.AFD, null, "Veld");
        String zone = newEntity(farm, ItemIdType.TZN, field, "Zone");
        String otherZone = newEntity(farm, ItemIdType.TZN, field, "Andere zone");
        newEntity(farm, ItemIdType.TZN, newEntity(farm, ItemIdType.AFD, null, "Ander veld"), "Zone elders");
        select(ModelConstants.ID_CURRENT_FARM, farm);

        select(ActivityFieldConstants.ID_CURRENT_ACTIVITY_FIELD, field);
        // Only the current field's zones are listed; the zone under the other field is left out.
        assertEquals(Set.of(zone, otherZone), uris(send(named(ActivityFieldConstants.CMD_PULL_TREATMENT_ZONE_LIST))));
        select(ActivityFieldConstants.ID_CURRENT_TREATMENT_ZONE, zone);
        // With a current zone selected, the complete list narrows to that zone.
        assertEquals(Set.of(zone), uris(send(named(ActivityFieldConstants.CMD_PULL_TREATMENT_ZONE_LIST_COMPLETE))));
        CreatePresentationModelCommand pm = first(send(named(ActivityFieldConstants.CMD_PULL_PM_FOR_CURRENT_TREATMENT_ZONE)),
                CreatePresentationModelCommand.class);
        assertEquals(zone, pm.getPmId());
        assertEquals("TZN", pm.getPmType());
    }
}
