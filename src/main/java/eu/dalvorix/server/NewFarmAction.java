/*
 * Creates a farm on request. The issuing agency name in the command is upper-cased and matched to
 * IssuingAgency, the session's StorageService creates the farm, and the farm's presentation model
 * is sent back to the client as a create command.
 */
package eu.dalvorix.server;

import eu.dalvorix.api.session.cmd.NewFarmCommand;
import eu.dalvorix.server.storage.api.StorageService;
import eu.dalvorix.shared.model.Farm;
import eu.dalvorix.shared.model.IssuingAgency;

import java.util.List;

import org.opendolphin.core.PresentationModel;
import org.opendolphin.core.comm.Command;
import org.opendolphin.core.comm.CreatePresentationModelCommand;
import org.opendolphin.core.server.comm.ActionRegistry;
import org.opendolphin.core.server.comm.CommandHandler;

public class NewFarmAction extends BaseSessionAction {

    @Override
    public void registerIn(ActionRegistry registry) {
        super.registerIn(registry);


        registry.register(NewFarmCommand.class, new CommandHandler<NewFarmCommand>() {
            @Override
            public void handleCommand(NewFarmCommand command, List<Command> response) {
                // valueOf throws IllegalArgumentException for a name that matches no constant
                // after upper-casing, so no farm is created in that case.
                IssuingAgency agency = IssuingAgency.valueOf(command.getIssuingAgency().toUpperCase());
                StorageService service = StorageService.Locator.locateForSession(session);
                Farm farm = service.createNewFarm(agency, command.getRegistrationNumber(), command.getName());
                PresentationModel farmPm = farm.asPresentationModel();
                // The client receives the farm only through this create command; nothing is
                // registered on the server dolphin here.
                response.add(CreatePresentationModelCommand.makeFrom(farmPm));

            }
        });
    }
}
