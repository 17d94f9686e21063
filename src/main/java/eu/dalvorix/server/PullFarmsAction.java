/*
 * Answers a FindFarmsCommand with one CreatePresentationModelCommand per farm from the session's
 * storage service, so the client receives a full presentation model for every stored farm. No
 * filter is applied, and the session it uses is the one available to the base action.
 */
package eu.dalvorix.server;

import eu.dalvorix.api.session.cmd.FindFarmsCommand;
import eu.dalvorix.server.storage.api.StorageService;
import eu.dalvorix.shared.model.Farm;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.opendolphin.core.PresentationModel;
import org.opendolphin.core.comm.Command;
import org.opendolphin.core.comm.CreatePresentationModelCommand;
import org.opendolphin.core.server.comm.ActionRegistry;
import org.opendolphin.core.server.comm.CommandHandler;

public class PullFarmsAction extends BaseSessionAction {
    
    private static final Logger LOGGER = Logger.getLogger("eu.dalvorix.server.PullAction");
    
    @Override
    public void registerIn(ActionRegistry registry) {
        // The base registration runs first, so whatever BaseSessionAction registers stays in place
        // next to this handler.
        super.registerIn(registry);
        registry.register(FindFarmsCommand.class, new CommandHandler<Command>() {
            @Override
            public void handleCommand(Command command, List<Command> response) {
                // The service is looked up on each command rather than cached, so it always
                // matches the current session.
                StorageService service = StorageService.Locator.locateForSession(session);
                // TODO: here, we could apply some filter like a farm name or a bounding box
                for (Farm farm : service.findAllFarms()) {
                    PresentationModel model = farm.asPresentationModel();
                    response.add(CreatePresentationModelCommand.makeFrom(model));
                }
                // response.size() counts every command in the response list, including any added
                // before this handler ran, not only the farms.
                LOGGER.log(Level.INFO, "added {0} farms to the pull response", response.size());
            }
        });
    }

}
