/*
 * Supplies the session actions for activity fields and treatment zones; each call builds a fresh
 * list with new action instances.
 */
package eu.dalvorix.server.activityfield;

import eu.dalvorix.server.ActionProvider;
import eu.dalvorix.server.BaseSessionAction;

import java.util.Arrays;
import java.util.List;

public class ActivityFieldActionProvider implements ActionProvider {

	@Override
	public List<BaseSessionAction> getActions() {
		return Arrays.asList(
				new PullActivityFieldListAction(),
				new PullTreatmentZoneListAction()
		);
	}
	
}
