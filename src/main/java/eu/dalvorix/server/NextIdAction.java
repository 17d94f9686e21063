/*
 * Reserves ids from the session's StorageService for a farm and an item type, and returns the
 * result to the client as a DataCommand holding a single item_id_number entry.
 */
package eu.dalvorix.server;

import eu.dalvorix.api.session.cmd.NextIdCommand;
import eu.dalvorix.server.storage.api.StorageService;
import eu.dalvorix.shared.model.ItemIdType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.opendolphin.core.comm.Command;
import org.opendolphin.core.comm.DataCommand;
import org.opendolphin.core.server.comm.ActionRegistry;
import org.opendolphin.core.server.comm.CommandHandler;

public class NextIdAction extends BaseSessionAction {

    private static final Logger LOGGER = Logger.getLogger(NextIdAction.class.getName());


    @Override
    public void registerIn(ActionRegistry registry) {
        super.registerIn(registry);


        registry.register(NextIdCommand.class, new CommandHandler<NextIdCommand>() {
            @Override
            public void handleCommand(NextIdCommand command,  List<Command> list) {
                StorageService service = StorageService.Locator.locateForSession(session);
                // All getNumberOfIDs ids are requested in one call. The log below treats the
                // returned value as the highest reserved id, so if 3 ids end at 12, the client
                // receives 12. An unknown type name makes valueOf throw before any id is reserved.
                long nextId = service.nextId(command.getFarmID(), ItemIdType.valueOf(command.getItemIdType()), command.getNumberOfIDs());
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("item_id_number", nextId);
                LOGGER.log(Level.FINEST,"generated {0} new id(s) for type {1} upto and including {2}", new Object[]{command.getNumberOfIDs(), command.getItemIdType(), nextId});
                list.add(new DataCommand(result));
            }
        });
    }
}
