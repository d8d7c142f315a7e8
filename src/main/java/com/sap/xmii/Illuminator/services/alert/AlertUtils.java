/*
 * Shared checks for the alert request processors: a per-mode permission test run before any work,
 * filters that drop alert ids a request may not act on, and a case-insensitive text-to-status
 * lookup. The two filters write one failure row per rejected id into the QueryData builder.
 * Callers must therefore have opened a three-column dataset (id, outcome, cause) before calling
 * them. Both filters shrink and return the same list instance they were given.
 */
package com.sap.xmii.Illuminator.services.alert;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.alerts.core.AlertManager;
import com.sap.xmii.alerts.utils.AlertStatus;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.system.SessionHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlertUtils {

	/**
	 * @param alertIds
	 * @param data
	 * @return the alert ids that passed validation
	 */
	public static List<Long> checkForInvalidAlertIds(List<Long> alertIds,
			QueryData data) {
		// Rejected ids are collected here and removed after the loop, because removing them inside
		// the for-each loop would break its iteration.
		List<Long> removeIds = new ArrayList<Long>();
		Localizer localizer = SessionHandler
				.getLocalizer(data.getRequest());

		for (long alertId : alertIds) {
			try {
				if (!AlertManager.validateAlertId(alertId)) {
					removeIds.add(alertId);
					// Each rejected id yields a row of the id, the failed label and the invalid-id
					// message.
					data.getBuilder().DataBegin();
					data.getBuilder().PrintLong(alertId);
					data.getBuilder().PrintString(localizer.getLabel("XMSG_FAILED"));
					data.getBuilder().PrintString(localizer.getMessage("INVALID_ALERTID"));
					data.getBuilder().DataEnd();
				}
			} catch (Exception e) {
				data.getBuilder().DataBegin();
				data.getBuilder().PrintLong(alertId);
				data.getBuilder().PrintString(
						localizer.getLabel("XMSG_FAILED"));
				data.getBuilder().PrintString(e.getLocalizedMessage());
				data.getBuilder().DataEnd();
			}
		}

		// removeAll drops every occurrence, so an id given twice and rejected disappears both
		// times; the caller's list is changed in place.
		alertIds.removeAll(removeIds);
		return alertIds;
	}

	/**
	 * @param alertIds
	 * @param data
	 * @throws ServiceLocatorException 
	 * @throws SQLException 
	 */
	public static List<Long> checkForAuthorization(List<Long> alertIds,
			QueryData data) throws SQLException, ServiceLocatorException {
		User user = SessionHandler.getUser(data.getRequest());
		// A holder of readall may act on any alert, so the list comes back unchanged and no rows
		// are written.
		if (user.hasPermission(new UMEPermissionActionManager(
				"AlertManager", "readall")))
			return alertIds;

		// Otherwise only ids in the user's own alert set survive; contains matches because each
		// long is boxed to a Long, which is compared by value.
		List<Long> alertIdsForUser = AlertManager.getAlertIdsForUser(user);
		IDataConsumer builder = data.getBuilder();

		Localizer localizer = SessionHandler
				.getLocalizer(data.getRequest());
		
		List<Long> removeIds = new ArrayList<Long>();
		Iterator<Long> itr = alertIds.iterator();
		while (itr.hasNext()) {
			long id = itr.next();
			if (!alertIdsForUser.contains(id)) {
				builder.DataBegin();
				builder.PrintLong(id);
				builder.PrintString(localizer.getLabel("XMSG_FAILED"));
				builder.PrintString(localizer.getMessage("INVALID_ALERTID"));
				builder.DataEnd();
				removeIds.add(id);
			}
		}
		alertIds.removeAll(removeIds);
		return alertIds;
	}

	/**
	 * @param statusAsString
	 * @return the matching status, or INVALID
	 */
	public static AlertStatus getAlertStatusEnum(String statusAsString) {
		// Matching ignores letter case against each status's name, so any casing of NEW's name
		// gives NEW; null and anything unmatched give INVALID.
		if (statusAsString == null) {
			return AlertStatus.INVALID;
		}
		if (statusAsString.equalsIgnoreCase(AlertStatus.NEW.getName())) {
			return AlertStatus.NEW;

		} else if (statusAsString.equalsIgnoreCase(AlertStatus.IN_PROCESS
				.getName())) {
			return AlertStatus.IN_PROCESS;

		} else if (statusAsString.equalsIgnoreCase(AlertStatus.ACKNOWLEDGED
				.getName())) {
			return AlertStatus.ACKNOWLEDGED;

		} else if (statusAsString.equalsIgnoreCase(AlertStatus.EXPIRED
				.getName())) {
			return AlertStatus.EXPIRED;
		}
		return AlertStatus.INVALID;
	}

	public static boolean checkUserAuthorization(QueryData data,String mode) {
		User user = SessionHandler.getUser(data.getRequest());
		
		// Read modes accept either readall or read, Delete needs delete, and Forward and SetStatus
		// both need write. Any other mode, ModeList included, falls through to false, and mode
		// must not be null.
		if((mode.equalsIgnoreCase(AlertFactory.MODE_GET_ALERTS))||(mode.equalsIgnoreCase(AlertFactory.MODE_GET_DETAILS))){
			
				if (user.hasPermission(new UMEPermissionActionManager(
						"AlertManager", "readall")))
					return true;
				
				else if(user.hasPermission(new UMEPermissionActionManager(
						"AlertManager", "read"))){
					return true;}
			}
				
			
		    else if(mode.equalsIgnoreCase(AlertFactory.MODE_DELETE)) {
				
				if (user.hasPermission(new UMEPermissionActionManager(
						"AlertManager", "delete"))){
					return true;}
			}
			
			else if(mode.equalsIgnoreCase(AlertFactory.MODE_FORWARD)) {
				
				if (user.hasPermission(new UMEPermissionActionManager(
						"AlertManager", "write"))){
					return true;}
			}

			else if(mode.equalsIgnoreCase(AlertFactory.MODE_SET_STATUS)) {
				
				if (user.hasPermission(new UMEPermissionActionManager(
						"AlertManager", "write"))){
					return true;}
			}
		
		return false;
}

}
