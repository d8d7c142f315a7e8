/*
 * State of a current configuration that has been paused: editing branches it into a new draft
 * version, resuming returns it to CURRENT, and activate, pause and publish leave it unchanged.
 */
package com.sap.xmii.rpco.states;

import com.sap.xmii.remotepcoejb.entities.XmiiNotificConf;
import com.sap.xmii.rpco.NotificationOperationsEnum;
import com.sap.xmii.rpco.NotificationStatusEnum;

import java.util.Arrays;

public class CurrentPausedState extends NotificationState{

	public void updateOnActivate(XmiiNotificConf xmiiNotificConf) {
		
	}

	/**
	 * Turns the configuration itself into the next draft, so version 3 becomes a DRAFT with
	 * version 4 and id 0. It returns true, unlike the draft, modified and published states.
	 */
	public boolean updateOnEdit(XmiiNotificConf xmiiNotificConf) throws Exception {
		
		xmiiNotificConf.setStatus(NotificationStatusEnum.DRAFT.getStatusName());
		int version = xmiiNotificConf.getVersion();
		xmiiNotificConf.setVersion(version + 1);
		xmiiNotificConf.setId(0l);
		return true;
		
	}

	public void updateOnPause(XmiiNotificConf xmiiNotificConf) {
		
		
	}

	public void updateOnPublish(XmiiNotificConf xmiiNotificConf) {
		
		
	}

	public void updateOnResume(XmiiNotificConf xmiiNotificConf) {
		xmiiNotificConf.setStatus(NotificationStatusEnum.CURRENT.getStatusName());
	}
	
	@Override
	public boolean isOperationAllowed(String operation) {
		allowedOperations = Arrays.asList(NotificationOperationsEnum.EDIT.getOperationName(),
				NotificationOperationsEnum.DELETE.getOperationName(),NotificationOperationsEnum.RESUME.getOperationName());
		return super.isOperationAllowed(operation);
	}

}
