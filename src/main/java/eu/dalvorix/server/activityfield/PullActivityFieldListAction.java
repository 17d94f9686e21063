/*
 * Answers client commands about activity fields, which are stored items of type AFD. Two commands
 * return the matching rows as DataCommands, either with a short or a full attribute set. A third
 * loads the stored DTO for the current activity field and turns it into a presentation model.
 * Every handler reads the current activity field model from the server dolphin at the time the
 * command arrives, so the selection made just before the pull decides what is returned.
 */
package eu.dalvorix.server.activityfield;

import eu.dalvorix.api.activityfield.ActivityFieldConstants;
import eu.dalvorix.server.BaseSessionAction;
import eu.dalvorix.shared.model.ItemIdType;
import eu.dalvorix.shared.model.PM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.opendolphin.core.comm.Command;
import org.opendolphin.core.comm.DataCommand;
import org.opendolphin.core.comm.NamedCommand;
import org.opendolphin.core.server.DTO;
import org.opendolphin.core.server.ServerPresentationModel;
import org.opendolphin.core.server.comm.ActionRegistry;
import org.opendolphin.core.server.comm.NamedCommandHandler;

public class PullActivityFieldListAction extends BaseSessionAction {
	
	@Override
	public void registerIn(ActionRegistry registry) {
		
		super.registerIn(registry);
		
		// Both list commands share one handler class and differ only in which attributes each row
		// carries.
		registry.register(ActivityFieldConstants.CMD_PULL_ACTIVITY_FIELD_LIST, new DataListHandler(MINIMAL_ATTRS));
		registry.register(ActivityFieldConstants.CMD_PULL_ACTIVITY_FIELD_LIST_COMPLETE, new DataListHandler(ALL_ATTRS));
		
		registry.register(ActivityFieldConstants.CMD_PULL_PM_FOR_CURRENT_ACTIVITY_FIELD, new NamedCommandHandler() {
			
			@Override
			public void handleCommand(NamedCommand command, List<Command> response) {
				// If no current field is selected, the URI may be null. When the lookup returns no
				// DTO, nothing is added and the client gets no model.
				ServerPresentationModel currentActivityFieldModel = getServerDolphin().getAt(ActivityFieldConstants.ID_CURRENT_ACTIVITY_FIELD);
				String uri = PM.getURIString(currentActivityFieldModel);
				DTO dto = getStorageService().findDTOById(uri);
				if (dto != null) presentationModel(uri, ItemIdType.AFD.name(), dto);
			}
		}
		);
	}

	/**
	 * Column names used as the projection for the storage query. The full set includes all three
	 * minimal names.
	 */
	private final static String[] MINIMAL_ATTRS = new String[] {"URI", "name", "geometry"};
	private final static String[] ALL_ATTRS = new String[] {"URI", "name", "description", "farm_URI", "fieldURI", "activityURI", "geometry", "boundingBox", "areaInHectares", "averageValue", "defaultValue"};
	
	/**
	 * An inner class rather than a static one, so it can use the enclosing action's server
	 * dolphin, storage service and farm filter.
	 */
	class DataListHandler implements NamedCommandHandler {
		private final String[] attrs;
		
		public DataListHandler(String[] attrs) {
			this.attrs = attrs;
		}

		@Override
		public void handleCommand(NamedCommand command, List<Command> response) {
			// A query by example, where each entry further narrows the match. For instance
			// {item_id_type: AFD, URI: u} plus the farm entry matches only field u of that farm.
			Map<String, Object> queryParams = new HashMap<String, Object>();
			queryParams.put("item_id_type", ItemIdType.AFD.name());
			addFarmFilter(queryParams);
			addCurrentIdFilter(queryParams);
			
			Set<Map<String, Object>> result = getStorageService().findDataByExample(queryParams, attrs);
			// Each row becomes one DataCommand. An empty result adds nothing to the response.
			for (Map<String, Object> data : result) {
				response.add(new DataCommand(data));
			}
		}

		private void addCurrentIdFilter(Map<String, Object> queryParams) {
			ServerPresentationModel currentActivityField = getServerDolphin().getAt(ActivityFieldConstants.ID_CURRENT_ACTIVITY_FIELD);
			String currentActivityFieldId = PM.getURIString(currentActivityField);
			// When no activity field is current, no URI key is added, so every AFD item that
			// passes the farm filter is listed.
			if (currentActivityFieldId != null) queryParams.put("URI", currentActivityFieldId);
		}
	}
}
