/*
 * Handles a forward-alerts request. After a permission check for forward mode, it parses
 * comma-separated Id and Roles parameters and drops any role the user management service cannot
 * find. It then forwards each remaining alert to all surviving roles under the current user's name
 * and the current time. Ids are narrowed first by an invalid-id check and then by an authorization
 * check. A single status lookup for the whole list decides, per id, whether to forward. Output is
 * one dataset with id, outcome and skipped-roles columns; bad input yields a fatal message and an
 * empty query.
 */
package com.sap.xmii.Illuminator.services.alert;

import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.IRole;
import com.sap.security.api.UMException;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.alerts.core.AlertManager;
import com.sap.xmii.alerts.utils.AlertStatus;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.UMEManager;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Class Description:
 * 
 * This event handler forwards the alerts with given ids to the roles specified
 * by roles parameter.
 */
public class ForwardAlerts implements IRequestProcessor {

	@Override
	public void processRequest(QueryData data) {

		// Check for user Authorization ..
		if (!AlertUtils.checkUserAuthorization(data,
				AlertFactory.MODE_FORWARD)) {
			String msg = LocalizationManager
					.getErrorMessage("INSUFFICIENT_PERMISSION");
			data.getMessageStore().addFatalMessage(msg);
			data.getBuilder().QueryBegin();
			data.getBuilder().QueryComplete();
			return;
		}

		// Read id parameters from querydata
		boolean continueProcessing = true;
		List<Long> listOfIds = new ArrayList<Long>();
		List<String> listOfRoles = new ArrayList<String>();

		String alertIdsString = data.getParameters().getParameter("Id");
		// An empty Id is rejected here as INVALID_PARAMETERS_ERROR, not only a null one. Pieces
		// are not trimmed, so "5, 7" fails on " 7" with INVALID_ALERTID and parsing stops there.
		if (!StringUtil.isNullOrEmpty(alertIdsString)) {
			String[] arrayOfIds = alertIdsString.split(",");

			for (String id : arrayOfIds) {

				try {
					listOfIds.add(Long.parseLong(id));
				} catch (NumberFormatException e) {
					String msg = LocalizationManager
							.getErrorMessage("INVALID_ALERTID");
					data.getMessageStore().addFatalMessage(msg);
					continueProcessing = false;
					break;
				}
			}

		} else {
			String msg = LocalizationManager
					.getErrorMessage("INVALID_PARAMETERS_ERROR");
			data.getMessageStore().addFatalMessage(msg);
			continueProcessing = false;

		}

		if (!continueProcessing) {
			data.getBuilder().QueryBegin();
			data.getBuilder().QueryComplete();
			return;
		}

		// Roles are read only after the ids parse, so a request where both are bad reports only
		// the id error.
		String rolesAsString = data.getParameters().getParameter("Roles");

		if (StringUtil.isNullOrEmpty(rolesAsString)) {
			String msg = LocalizationManager
					.getErrorMessage("INVALID_PARAMETERS_ERROR");
			data.getMessageStore().addFatalMessage(msg);
			continueProcessing = false;
		} else {
			// Role names are kept exactly as split, including empty pieces from "A,,B" and
			// duplicates. The validation below decides which of them survive.
			String[] arrayOfRoles = rolesAsString.split(",");
			for (String id : arrayOfRoles) {
				listOfRoles.add(id);
			}
		}

		if (!continueProcessing) {
			data.getBuilder().QueryBegin();
			data.getBuilder().QueryComplete();
			return;
		}

		try {

			List<String> rolesToBeDeleted = new ArrayList<String>();

			// Check for valid roles
			if (listOfRoles.size() > 0) {
				for (String roleName : listOfRoles) {
					boolean roleExists = true;
					try {
						// A role counts as invalid if the lookup returns null or throws
						// UMException. Any other exception escapes to the outer catch and ends the
						// whole request.
						IRole role = UMEManager.getInstance().getRole(roleName);
						if (role == null) {
							roleExists = false;
						}
					} catch (UMException ex) {
						roleExists = false;
					}
					if (!roleExists) {
						rolesToBeDeleted.add(roleName);
						String msg = LocalizationManager.getErrorMessage(
								"INVALID_ROLE", roleName);
						// Each invalid role produces a non-fatal message naming it, so the request
						// goes on with the rest. For example, Roles "A,B" with B unknown forwards
						// to A alone.
						data.getMessageStore().addMessage(msg);

					}
				}
			}
			// removeAll drops every occurrence of each invalid name. If no role is left, the query
			// is begun and completed with no dataset, and the non-fatal messages are the only
			// report.
			listOfRoles.removeAll(rolesToBeDeleted);
			if (listOfRoles.size() == 0) {
				// no valid role left
				data.getBuilder().QueryBegin();
				data.getBuilder().QueryComplete();
				return;
			}

			Localizer localizer = SessionHandler.getLocalizer(data
					.getRequest());
			// Three CHAR columns are declared, and every branch below prints exactly three strings
			// per row to match them.
			MetaData myMetaData[] = MetaDataGenerator
					.generate(
							new String[] {
									localizer.getLabel("XCOL_ID"),
									localizer
											.getLabel("XCOL_FORWARD_OPERATION"),
									localizer.getLabel("XCOL_SKIPPEDROLES") },
							new int[] { Types.CHAR, Types.CHAR, Types.CHAR });

			IDataConsumer builder = data.getBuilder();
			builder.QueryBegin();
			builder.DatasetStart();
			builder.ProcessMetaData(myMetaData);

			// The user is resolved once, and its name is passed to every forward call.
			User user = SessionHandler.getUser(data.getRequest());

			// check for invalid ids
			listOfIds = AlertUtils.checkForInvalidAlertIds(listOfIds, data);
			// check for authorization
			listOfIds = AlertUtils.checkForAuthorization(listOfIds, data);

			// Statuses come from one call covering all ids that passed both filters. Ids removed
			// by either check get neither a lookup nor a row.
			Map<Long, AlertStatus> mapOfStatus = AlertManager
					.getStatusOfAlert(listOfIds);

			for (long id : listOfIds) {

				try {

					// An id missing from the map gives a null status. Null is neither EXPIRED nor
					// ACKNOWLEDGED, so such an id takes the forward branch.
					AlertStatus status = mapOfStatus.get(id);
					if ((status == AlertStatus.EXPIRED)
							|| (status == AlertStatus.ACKNOWLEDGED)) {
						// can't forward expired or acknowledged alert
						builder.DataBegin();
						builder.PrintString(Long.toString(id));
						builder.PrintString(localizer
								.getLabel("XMSG_FAILED"));
						if (status == AlertStatus.EXPIRED) {
							builder.PrintString(localizer
									.getMessage("XMSG_ALERT_EXPIRED"));
						} else {
							builder.PrintString(localizer
									.getMessage("XMSG_ALERT_ACKNOWLEDGED"));
						}
						builder.DataEnd();
					} else {
						// Forward operation
						String msg = AlertManager.forwardAlertToRoles(listOfRoles, id,
								user.getName(), new Timestamp(
										(new Date()).getTime()));
						
						// A non-empty string returned by the forward call goes in the third
						// column, under the skipped-roles heading; otherwise that column is empty.
						// A new timestamp is taken for each id.
						builder.DataBegin();
						builder.PrintString(Long.toString(id));
						builder.PrintString(localizer
								.getLabel("XMSG_SUCCEEDED"));
						if (msg != null && msg.length() > 0) {
							builder.PrintString(msg);
						} else
							builder.PrintString(""); 
						builder.DataEnd();
					}
				} catch (Exception e) {
					// An exception fails only this id, with its localized message as the cause,
					// and the loop continues with the next id.
					builder.DataBegin();
					builder.PrintString(Long.toString(id));
					builder.PrintString(localizer
							.getLabel("XMSG_FAILED"));
					builder.PrintString(e.getLocalizedMessage());
					builder.DataEnd();
				}
			}
			builder.DatasetEnd();
			builder.QueryComplete();

		} catch (Exception e) {
			// Errors outside the per-id catch, such as from the status lookup, the localizer or
			// the user lookup, still leave a completed query after the fatal message.
			data.getMessageStore().addFatalMessage(e.getLocalizedMessage());
			// The query and dataset may already be open when the failure comes.
			if (data.isDatasetBegun()) data.getBuilder().DatasetEnd();
			if (!data.isQueryBegun()) data.getBuilder().QueryBegin();
			data.getBuilder().QueryComplete();
		}

	}
}
