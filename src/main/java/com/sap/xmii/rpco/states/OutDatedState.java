/*
 * Terminal state for a superseded version: every hook leaves the configuration unchanged, editing
 * returns false, and an empty allowed list makes isOperationAllowed false for any operation.
 */
package com.sap.xmii.rpco.states;

import com.sap.xmii.remotepcoejb.entities.XmiiNotificConf;

import java.util.Arrays;

public class OutDatedState extends NotificationState{

	public void updateOnActivate(XmiiNotificConf xmiiNotificConf) {
		
		
	}

	public boolean updateOnEdit(XmiiNotificConf xmiiNotificConf) {
		
		return false;
	}

	public void updateOnPause(XmiiNotificConf xmiiNotificConf) {
		
		
	}

	public void updateOnPublish(XmiiNotificConf xmiiNotificConf) {
		
	}

	public void updateOnResume(XmiiNotificConf xmiiNotificConf) {
		
		
	}
	
	@Override
	public boolean isOperationAllowed(String operation) {
		allowedOperations = Arrays.asList();
		return super.isOperationAllowed(operation);
	}

}
