/*
 * Handles a delete-alerts request. It first checks the caller's permission for delete mode, then
 * parses the comma-separated Id parameter into longs, narrows them by an authorization check, and
 * deletes each one through AlertManager. Results go to the request's builder as one dataset with
 * three character columns per alert: id, outcome and cause. The builder is opened with QueryBegin
 * and DatasetStart and closed in reverse order. Permission or input failures instead add a fatal
 * message and emit an empty query.
 */
package com.sap.xmii.Illuminator.services.alert;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.alerts.core.AlertManager;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class Description:
 * 
 * DeleteAlerts event handler deletes the alert with specified ids
 */
public class DeleteAlerts implements IRequestProcessor {

	@Override
	public void processRequest(QueryData data) {

		// Check for user Authorization ..
		if (!AlertUtils.checkUserAuthorization(data,
				AlertFactory.MODE_DELETE)) {
			// A denied caller still gets a query that is begun and completed, so the builder
			// output stays well formed, only without a dataset.
			String msg = LocalizationManager
					.getErrorMessage("INSUFFICIENT_PERMISSION");
			data.getMessageStore().addFatalMessage(msg);
			data.getBuilder().QueryBegin();
			data.getBuilder().QueryComplete();
			return;
		}

		boolean continueProcessing = true;
		List<Long> listOfIds = new ArrayList<Long>();

		String alertIdsString = data.getParameters().getParameter("Id");
		if (alertIdsString != null) {
			// Each piece is parsed as it is, with no trimming. For example, "5,7" yields [5, 7],
			// but "5, 7" fails on " 7" and an empty Id fails on "". Parsing stops at the first bad
			// piece with INVALID_ALERTID.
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

		try {

			Localizer localizer = SessionHandler.getLocalizer(data
					.getRequest());

			// Column labels come from the session's localizer, so headers follow the user's
			// language. The three CHAR types must match the three PrintString calls that each row
			// makes.
			MetaData myMetaData[] = MetaDataGenerator
					.generate(
							new String[] {
									localizer.getLabel("XCOL_ID"),
									localizer
											.getLabel("XCOL_DELETE_OPERATION"),
									localizer
											.getLabel("XCOL_CAUSE_FOR_FAILURE") }, new int[] {
									Types.CHAR, Types.CHAR, Types.CHAR });

			IDataConsumer builder = data.getBuilder();
			builder.QueryBegin();
			builder.DatasetStart();
			builder.ProcessMetaData(myMetaData);

			// Check for authorization
			listOfIds = AlertUtils.checkForAuthorization(listOfIds, data);
			// The loop runs over the list returned by the authorization check, so ids absent from
			// that list get no row at all.
			Iterator<Long> itr = listOfIds.iterator();
			while (itr.hasNext()) {
				// Delete the alert
				long alertId = itr.next().longValue();
				try {
					// Exactly one affected row counts as success. Zero or any other count is
					// reported as failed, with INVALID_ALERTID as the cause. An exception here
					// fails only this id, and the loop goes on to the next.
					int noOfRowsDelected = AlertManager.deleteAlert(alertId);
					if (noOfRowsDelected == 1) {
						builder.DataBegin();
						builder.PrintString(Long.toString(alertId));
						builder.PrintString(localizer.getLabel("XMSG_SUCCEEDED"));
						builder.PrintString("");
						builder.DataEnd();
					} else {
						builder.DataBegin();
						builder.PrintString(Long.toString(alertId));
						builder.PrintString(localizer.getLabel("XMSG_FAILED"));
						builder.PrintString(localizer
								.getMessage("INVALID_ALERTID"));
						builder.DataEnd();
					}
				} catch (Exception e) {
					builder.DataBegin();
					builder.PrintString(Long.toString(alertId));
					builder.PrintString(localizer.getLabel("XMSG_FAILED"));
					builder.PrintString(e.getLocalizedMessage());
					builder.DataEnd();
				}
			}

			builder.DatasetEnd();
			builder.QueryComplete();

		} catch (Exception e) {
			// Failures outside the per-id catch, such as in localizer or metadata setup, become a
			// fatal message, and the query is still completed.
			data.getMessageStore().addFatalMessage(e.getLocalizedMessage());
			// The query and dataset may already be open when the failure comes.
			if (data.isDatasetBegun()) data.getBuilder().DatasetEnd();
			if (!data.isQueryBegun()) data.getBuilder().QueryBegin();
			data.getBuilder().QueryComplete();
		}

	}

}
