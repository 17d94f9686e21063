/*
 * Registers id-list handlers in two forms. For each type name in TYPES, a named handler returns
 * entityStatus, URI and name for all items of that type. A further handler for
 * RequestIdListCommand returns URI and name only for items under the parent the command gives.
 * Each result map becomes one DataCommand.
 */
package eu.dalvorix.server;

import eu.dalvorix.api.session.cmd.RequestIdListCommand;
import eu.dalvorix.server.storage.api.StorageService;
import eu.dalvorix.shared.model.AgroURI;
import eu.dalvorix.shared.model.ItemIdType;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.opendolphin.core.comm.Command;
import org.opendolphin.core.comm.DataCommand;
import org.opendolphin.core.comm.NamedCommand;
import org.opendolphin.core.server.comm.ActionRegistry;
import org.opendolphin.core.server.comm.CommandHandler;
import org.opendolphin.core.server.comm.NamedCommandHandler;

public class RequestIdListAction extends BaseSessionAction {
    
    private static final Logger LOGGER = Logger.getLogger(RequestIdListAction.class.getName());
    
    @Override
    public void registerIn(ActionRegistry registry) {
        super.registerIn(registry);
        // Each name in TYPES must match an ItemIdType constant, or valueOf throws
        // IllegalArgumentException and registration stops there.
        for (String type : TYPES) {
            ItemIdType idType = ItemIdType.valueOf(type);
            registerForType(registry, idType);
        }
        registry.register(RequestIdListCommand.class, new CommandHandler<RequestIdListCommand>() {
            @Override
            public void handleCommand(RequestIdListCommand command, List<Command> response) {
                StorageService service = StorageService.Locator.locateForSession(session);
                // The same lookup applies to the type the command carries. An unknown name throws
                // instead of returning an empty list.
                ItemIdType itemIdType = ItemIdType.valueOf(command.getItemIdType());
                AgroURI parentId = new AgroURI(command.getParentId());
                // The parent id narrows the search, and only the URI and name columns are asked
                // for.
                Set<Map<String,Object>> dataSet = service.findDataByType(itemIdType, parentId, new String[] { "URI", "name" });
                for (Map<String,Object> data : dataSet) {
                    response.add(new DataCommand(data));
                }
            }
        });
    }
    
    private void registerForType(ActionRegistry registry, ItemIdType type) {
        // Each call captures its own type in the anonymous handler, so every type gets a separate
        // named handler.
        registry.register(RequestIdListCommand.forType(type), new NamedCommandHandler() {
            @Override
            public void handleCommand(NamedCommand command, List<Command> response) {
                StorageService service = StorageService.Locator.locateForSession(session);
                // This unfiltered form also asks for entityStatus, which the parent-filtered
                // handler leaves out.
                for (Map<String,Object> data : service.findDataByType(type, new String[] { "entityStatus", "URI", "name" })) {
                    response.add(new DataCommand(data));
                }
            }
        });
    }

}
