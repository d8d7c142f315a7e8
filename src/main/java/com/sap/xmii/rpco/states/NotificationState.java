/*
 * Base for all states, holding the allowed operation names and the manager used for database
 * access. Subclasses assign allowedOperations in their isOperationAllowed override before
 * delegating here.
 */
package com.sap.xmii.rpco.states;

import com.sap.xmii.rpco.manager.PCoNotificationManager;

import java.util.List;

public abstract class NotificationState implements INotificationState {

	protected List<String> allowedOperations;
	
	protected PCoNotificationManager pCoNotificationManager;

	public PCoNotificationManager getpCoNotificationManager() {
		return pCoNotificationManager;
	}

	public void setpCoNotificationManager(PCoNotificationManager pCoNotificationManager) {
		this.pCoNotificationManager = pCoNotificationManager;
	}

	@Override
	public boolean isOperationAllowed(String operation) {
		// Exact, case-sensitive match, unlike the case-insensitive status comparisons elsewhere.
		if(allowedOperations.contains(operation))
			return true;
		
		return false;
	}
	
	
	
	
	
}
