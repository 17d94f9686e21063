/*
 * Answers the named id-list request for the farm type with one DataCommand per stored farm. Each
 * command carries only the farm's URI and name, which gives the client a light list instead of
 * full presentation models.
 */
package eu.dalvorix.server;

import eu.dalvorix.api.session.cmd.RequestIdListCommand;
import eu.dalvorix.server.storage.api.StorageService;
import eu.dalvorix.shared.model.Farm;
import eu.dalvorix.shared.model.ItemIdType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opendolphin.core.comm.Command;
import org.opendolphin.core.comm.DataCommand;
import org.opendolphin.core.comm.NamedCommand;
import org.opendolphin.core.server.comm.ActionRegistry;
import org.opendolphin.core.server.comm.NamedCommandHandler;

public class RequestFarmIdListAction extends BaseSessionAction {
    
    @Override
    public void registerIn(ActionRegistry registry) {
        super.registerIn(registry);
        registry.register(RequestIdListCommand.forType(ItemIdType.FRM), new NamedCommandHandler() {
            @Override
            public void handleCommand(NamedCommand command, List<Command> response) {
                StorageService service = StorageService.Locator.locateForSession(session);
                for (Farm farm : service.findAllFarms()) {
                    Map<String,Object> data = new HashMap<>();
                    // The farm id is sent as its string form so the data map holds plain values.
                    data.put("URI", farm.getId().toString());
                    data.put("name", farm.getName());
                    response.add(new DataCommand(data));
                }
            }
        });
    }

}
