/*
 * Answers client commands about treatment zones, which are stored items of type TZN. Two list
 * commands query storage by example and differ only in the attributes returned per row. A third
 * turns the stored DTO of the current treatment zone into a presentation model. The list query
 * reads two pieces of session state when each command arrives: the current activity field, used as
 * the parent filter, and the current treatment zone, used as an exact-URI filter. Setting either
 * before a pull narrows what comes back.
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

public class PullTreatmentZoneListAction extends BaseSessionAction {

	@Override
	public void registerIn(ActionRegistry registry) {
		
		super.registerIn(registry);
		
		// One handler class serves both list commands, fed with the short or the full attribute
		// projection.
		registry.register(ActivityFieldConstants.CMD_PULL_TREATMENT_ZONE_LIST, new DataListHandler(MINIMAL_ATTRS));
		registry.register(ActivityFieldConstants.CMD_PULL_TREATMENT_ZONE_LIST_COMPLETE, new DataListHandler(ALL_ATTRS));
		
		registry.register(ActivityFieldConstants.CMD_PULL_PM_FOR_CURRENT_TREATMENT_ZONE, new NamedCommandHandler() {
			@Override
			public void handleCommand(NamedCommand command, List<Command> response) {
				// If no DTO exists for the current zone's URI, the response stays empty and no
				// model is created.
				ServerPresentationModel currentTreatmentZoneModel = getServerDolphin().getAt(ActivityFieldConstants.ID_CURRENT_TREATMENT_ZONE);
				String uri = PM.getURIString(currentTreatmentZoneModel);
				DTO dto = getStorageService().findDTOById(uri);
				if (dto != null) presentationModel(uri, ItemIdType.TZN.name(), dto);
			}
		});
	}

	/**
	 * Column names passed as the projection. The full set includes the three minimal names.
	 */
	private final static String[] MINIMAL_ATTRS = new String[] {"URI", "name", "geometry"};
	private final static String[] ALL_ATTRS = new String[] {"URI", "name", "value", "farm_URI", "borderURI", "geometry", "boundingBox", "areaInHectares"};
	
	/**
	 * Inner class so that it can reach the enclosing action's dolphin, storage service and farm
	 * filter.
	 */
	class DataListHandler implements NamedCommandHandler {
		private final String[] attrs;
		
		public DataListHandler(String[] attrs) {
			this.attrs = attrs;
		}

		@Override
		public void handleCommand(NamedCommand command, List<Command> response) {
			// Each filter adds a key only when its value is known. With field f current and no
			// zone current, the query is {item_id_type: TZN, parent_URI: f} plus the farm entry,
			// which lists all zones of f.
			Map<String, Object> queryParams = new HashMap<String, Object>();
			queryParams.put("item_id_type", ItemIdType.TZN.name());
			addFarmFilter(queryParams);
			addActivityFieldFilter(queryParams);
			addCurrentIdFilter(queryParams);
			
			Set<Map<String, Object>> result = getStorageService().findDataByExample(queryParams, attrs);
			// One DataCommand is added per matching row, and nothing is added when there is no
			// match.
			for (Map<String, Object> data : result) {
				response.add(new DataCommand(data));
			}
		}

		private void addActivityFieldFilter(Map<String, Object> queryParams) {
			ServerPresentationModel currentActivityField = getServerDolphin().getAt(ActivityFieldConstants.ID_CURRENT_ACTIVITY_FIELD);
			String currentActivityFieldId = PM.getURIString(currentActivityField);			
			// Zones are linked to their activity field through parent_URI. Without a current
			// field, zones from every field that passes the farm filter are listed.
			if (currentActivityFieldId != null) queryParams.put("parent_URI", currentActivityFieldId);
		}

		private void addCurrentIdFilter(Map<String, Object> queryParams) {
			ServerPresentationModel currentTreatmentZone = getServerDolphin().getAt(ActivityFieldConstants.ID_CURRENT_TREATMENT_ZONE);
			String currentTreatmentZoneId = PM.getURIString(currentTreatmentZone);
			// A current zone narrows the list to that zone's URI.
			if (currentTreatmentZoneId != null) queryParams.put("URI", currentTreatmentZoneId);
		}
	}
}
