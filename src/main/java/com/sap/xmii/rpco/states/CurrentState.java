/*
 * State of the active configuration version: pausing moves it to CURRENT_PAUSED, editing branches
 * it into a new draft version, and activate, publish and resume change nothing.
 */
package com.sap.xmii.rpco.states;

import com.sap.xmii.remotepcoejb.entities.XmiiNotificConf;
import com.sap.xmii.rpco.NotificationOperationsEnum;
import com.sap.xmii.rpco.NotificationStatusEnum;

import java.util.Arrays;

public class CurrentState extends NotificationState{

	public void updateOnActivate(XmiiNotificConf xmiiNotificConf) {
		
		
	}

	/**
	 * Same branching as in the paused state: status becomes DRAFT, version n becomes n + 1, the id
	 * is reset to 0, and true is returned.
	 */
	public boolean updateOnEdit(XmiiNotificConf xmiiNotificConf) throws Exception {
		xmiiNotificConf.setStatus(NotificationStatusEnum.DRAFT.getStatusName());
		int version = xmiiNotificConf.getVersion();
		xmiiNotificConf.setVersion(version + 1);
		xmiiNotificConf.setId(0l);
		return true;
	}

	public void updateOnPause(XmiiNotificConf xmiiNotificConf) {
		xmiiNotificConf.setStatus(NotificationStatusEnum.CURRENT_PAUSED.getStatusName());
		
	}

	public void updateOnPublish(XmiiNotificConf xmiiNotificConf) {
		
		
	}

	public void updateOnResume(XmiiNotificConf xmiiNotificConf) {
		
		
	}
	
	@Override
	public boolean isOperationAllowed(String operation) {
		allowedOperations = Arrays.asList(NotificationOperationsEnum.EDIT.getOperationName(),
				NotificationOperationsEnum.DELETE.getOperationName(),NotificationOperationsEnum.PAUSE.getOperationName());
		return super.isOperationAllowed(operation);
	}

}
