package com.sap.xmii.rpco.states;

import com.sap.xmii.remotepcoejb.entities.XmiiNotificConf;
import com.sap.xmii.rpco.NotificationOperationsEnum;
import com.sap.xmii.rpco.NotificationStatusEnum;
import com.sap.xmii.rpco.manager.PCoNotificationManager;

import java.util.Arrays;
import java.util.List;

public class PublishedState extends NotificationState{

	/**
	 * Same takeover as DraftState: the first other current or paused version becomes outdated and
	 * is saved.
	 */
	public void updateOnActivate(XmiiNotificConf xmiiNotificConf) throws Exception{
		int version = xmiiNotificConf.getVersion();
		
		PCoNotificationManager manager = getpCoNotificationManager();
		
		List<XmiiNotificConf> xmiinoticonfs = manager.getNotificationConfigurationsByName(xmiiNotificConf.getName(), xmiiNotificConf.getPcodataserver());
		
		// Used if no other version is current or paused; otherwise replaced by that version's
		// status.
		String status = NotificationStatusEnum.CURRENT.getStatusName();
		
		// the first other version that is current or paused is outdated and its status is taken over
		for(XmiiNotificConf conf : xmiinoticonfs){	
			if(conf.getVersion() == version)
				continue;
			
			// Only a current or paused version's status is taken over.
			String confStatus = conf.getStatus();
			if(confStatus.equalsIgnoreCase(NotificationStatusEnum.CURRENT.getStatusName()) || confStatus.equalsIgnoreCase(NotificationStatusEnum.CURRENT_PAUSED.getStatusName())){
				status = confStatus;
				conf.setStatus(NotificationStatusEnum.OUTDATED.getStatusName());
				// Persisted now, before the activated version is saved by the caller.
				manager.updateNotificationInDB(conf.getId(), conf);
				break;
			}
		}
		
		xmiiNotificConf.setStatus(status);
		
	}

	public boolean updateOnEdit(XmiiNotificConf xmiiNotificConf) {

		// Editing a published notification marks it modified on the same record; false means no
		// new version.
		xmiiNotificConf.setStatus(NotificationStatusEnum.MODIFIED.getStatusName());
			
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
		
		// Publishing again is not offered; edit, delete and activate only.
		allowedOperations = Arrays.asList(NotificationOperationsEnum.EDIT.getOperationName(),
				NotificationOperationsEnum.DELETE.getOperationName(),NotificationOperationsEnum.ACTIVATE.getOperationName());
		return super.isOperationAllowed(operation);
	}
	
	
	

}
