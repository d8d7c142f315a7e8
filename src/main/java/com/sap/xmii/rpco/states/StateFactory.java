/*
 * Builds a new state object for a status name, matched case-insensitively, and injects the manager
 * that activation needs. Each call returns a fresh instance.
 */
package com.sap.xmii.rpco.states;

import com.sap.xmii.rpco.NotificationStatusEnum;
import com.sap.xmii.rpco.manager.PCoNotificationManager;

public class StateFactory {

	
	
	public static INotificationState createStateObject(String state,PCoNotificationManager manager){
		
		NotificationState stateObj = null;
		
		if(state.equalsIgnoreCase(NotificationStatusEnum.DRAFT.getStatusName())){
			stateObj = new DraftState();
		}
		else if(state.equalsIgnoreCase(NotificationStatusEnum.PUBLISHED_TO_PCO.getStatusName())){
			stateObj = new PublishedState();
		}
		else if(state.equalsIgnoreCase(NotificationStatusEnum.MODIFIED.getStatusName())){
			stateObj = new ModifiedState();
		}
		else if(state.equalsIgnoreCase(NotificationStatusEnum.CURRENT.getStatusName())){
			stateObj = new CurrentState();
		}
		else if(state.equalsIgnoreCase(NotificationStatusEnum.CURRENT_PAUSED.getStatusName())){
			stateObj = new CurrentPausedState();
		}
		else if(state.equalsIgnoreCase(NotificationStatusEnum.OUTDATED.getStatusName())){
			stateObj = new OutDatedState();
		}
		
		// A status that matches none of the six names leaves stateObj null, so this line throws
		// NullPointerException; a null state throws at the first comparison.
		stateObj.setpCoNotificationManager(manager);
		
		return stateObj;
		
	}
	
	
}
