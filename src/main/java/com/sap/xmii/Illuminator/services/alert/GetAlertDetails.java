package com.sap.xmii.Illuminator.services.alert;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.alerts.core.AlertManager;
import com.sap.xmii.alerts.core.AlertWatchListObject;
import com.sap.xmii.alerts.utils.AlertSeverity;
import com.sap.xmii.alerts.utils.AlertStatus;
import com.sap.xmii.system.SessionHandler;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The GetDetails service retrieves the alert details for the given alert id.
 */
public class GetAlertDetails implements IRequestProcessor {

	/**
	 * Answers one alert as an XML document written straight to the output stream. Every failure
	 * path instead adds a fatal message and emits an empty QueryBegin/QueryComplete pair, so the
	 * client always gets a well-formed reply.
	 */
	public void processRequest(QueryData data) {

		if (!AlertUtils.checkUserAuthorization(data, "GetDetails")) {
			// If the user is not authorized to access this service, we throw an error message back to the client
			String msg = LocalizationManager.getErrorMessage("INSUFFICIENT_PERMISSION");
			data.getMessageStore().addFatalMessage(msg);
			data.getBuilder().QueryBegin();
			data.getBuilder().QueryComplete();
			return;
		}

		// -1 is only a placeholder; continueProcessing guards every use, so it is never looked up.
		long alertId = -1;
		boolean continueProcessing = true;
		// Check if the alert id is provided as a service parameter. If not we throw an error message back to the client
		String alertIdString = data.getParameters().getParameter("Id");
		if (alertIdString == null) {
			String msg = LocalizationManager.getErrorMessage("INVALID_PARAMETERS_ERROR");
			data.getMessageStore().addFatalMessage(msg);
			continueProcessing = false;
		} else {
			/* If the alert id is not numerical we throw an error message back to the client */
			try {
				// Long.parseLong accepts a leading sign but no surrounding spaces, so " 12" fails
				// here while "-5" passes and is later rejected by the ownership check.
				alertId = Long.parseLong(alertIdString);
			} catch (NumberFormatException e) {
				String msg = LocalizationManager.getErrorMessage("INVALID_ALERTID");
				data.getMessageStore().addFatalMessage(msg);
				continueProcessing = false;
			}
		}

		if (!continueProcessing) {
			// If the query parameter validation fails, we return an empty dataset in the XML body
			data.getBuilder().QueryBegin();
			data.getBuilder().QueryComplete();
			return;
		}
		try {

			// Get the user instance for this transaction
			User user = SessionHandler.getUser(data.getRequest());
			// Get all the alert ids for a user
			List<Long> alertIdsForUser = AlertManager.getAlertIdsForUser(user);
			// Check if the user is authorized to access the alert object or not.
			// If not, then we throw an Invalid alert id message back to the client
			if (alertIdsForUser.contains(alertId)) {
				// Retrieve the alert details for the given alert id
				AlertWatchListObject alert = AlertManager.getAlertDetails(alertId);
				// Even after the ownership check the lookup may return null, for example if the
				// alert vanished between the two calls; both cases give the same INVALID_ALERTID
				// message.
				if (alert != null) {
					// The alert object is successfully retrieved, so we create the dataset in the XML body
					Document resultDoc = XMLHandler.createDocument();
					Element eAlert = resultDoc.createElement("Alert");
					resultDoc.appendChild(eAlert);

					Element eId = resultDoc.createElement("Id");
					XMLHandler.setNodeValue(eId, "" + alert.getAlertId());
					eAlert.appendChild(eId);

					Element eFileName = resultDoc.createElement("FileName");
					if (alert.getFullPath() != null) {
						// Keeps only the text after the last '/', e.g. "Folder/Sub/Line1Alert"
						// gives "Line1Alert"; a path without '/' is kept whole because lastIndexOf
						// returns -1 and the substring starts at 0.
						XMLHandler.setNodeValue(eFileName, alert.getFullPath().substring((alert.getFullPath().lastIndexOf("/") + 1)));
					} else {
						XMLHandler.setNodeValue(eFileName, "");
					}
					eAlert.appendChild(eFileName);

					Element eShortText = resultDoc.createElement("ShortText");
					if (alert.getShortText() != null) {
						XMLHandler.setNodeValue(eShortText, alert.getShortText());
					} else {
						XMLHandler.setNodeValue(eShortText, "");
					}
					eAlert.appendChild(eShortText);

					Element eLongText = resultDoc.createElement("LongText");
					if (alert.getLongText() != null) {
						XMLHandler.setNodeValue(eLongText, alert.getLongText());
					} else {
						XMLHandler.setNodeValue(eLongText, "");
					}
					eAlert.appendChild(eLongText);

					Element eSourceObject = resultDoc.createElement("SourceObject");
					if (alert.getSourceObject() != null) {
						XMLHandler.setNodeValue(eSourceObject, alert.getSourceObject());
					} else {
						XMLHandler.setNodeValue(eSourceObject, "");
					}
					eAlert.appendChild(eSourceObject);

					Element eStatus = resultDoc.createElement("Status");
					// getEnumValue's result is dereferenced without a null check, so a status code
					// it does not map surfaces through the catch block as a fatal message.
					XMLHandler.setNodeValue(eStatus, AlertStatus.getEnumValue(alert.getStatus()).getName());
					eAlert.appendChild(eStatus);

					Element eSeverity = resultDoc.createElement("Severity");
					XMLHandler.setNodeValue(eSeverity, AlertSeverity.getEnumValue(alert.getSeverity()).getName());
					eAlert.appendChild(eSeverity);

					Element eRaisedOn = resultDoc.createElement("RaisedOn");
					if (alert.getRaisedOn() != null) {
						// SimpleDateFormat is not thread-safe, so a fresh instance per call avoids
						// sharing one across concurrent requests. The pattern gives e.g.
						// "2020/03/07 14:05:09" with a 24-hour clock in the JVM default time zone.
						String raised = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(alert.getRaisedOn());
						XMLHandler.setNodeValue(eRaisedOn, raised);
					} else {
						XMLHandler.setNodeValue(eRaisedOn, "");
					}
					eAlert.appendChild(eRaisedOn);

					Element eLastActionOn = resultDoc.createElement("LastChangedOn");
					if (alert.getLastActionOn() != null) {
						String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(alert.getLastActionOn());
						XMLHandler.setNodeValue(eLastActionOn, date);
					} else {
						XMLHandler.setNodeValue(eLastActionOn, "");
					}
					eAlert.appendChild(eLastActionOn);

					// The FollowupActions element is always appended, even when the map is null,
					// so clients can rely on it existing, possibly empty.
					Element eFollowUps = resultDoc.createElement("FollowupActions");
					eAlert.appendChild(eFollowUps);
					Map<String, String> map = alert.getFollowUpActions();
					if (map != null) {
						Set<String> keys = map.keySet();

						// Child order follows the map's key iteration order, which need not match
						// the order the actions were defined in.
						for (String key : keys) {
							Element eFollowUp = resultDoc.createElement("FollowupAction");
							eFollowUps.appendChild(eFollowUp);

							Element eName = resultDoc.createElement("Name");
							XMLHandler.setNodeValue(eName, key);
							eFollowUp.appendChild(eName);

							Element eValue = resultDoc.createElement("Value");
							XMLHandler.setNodeValue(eValue, map.get(key));
							eFollowUp.appendChild(eValue);
						}
					}

					Element eContainerProps = resultDoc.createElement("ContainerProperties");
					eAlert.appendChild(eContainerProps);
					Map<String, String> containerProps = alert.getContainerProperties();
					if (containerProps != null) {
						Set<String> containerPropNames = containerProps.keySet();

						for (String containerPropName : containerPropNames) {
							Element eContainerProp = resultDoc.createElement("ContainerProperty");
							eContainerProps.appendChild(eContainerProp);

							Element ePropName = resultDoc.createElement("Name");
							XMLHandler.setNodeValue(ePropName, containerPropName);
							eContainerProp.appendChild(ePropName);

							Element ePropValue = resultDoc.createElement("Value");
							XMLHandler.setNodeValue(ePropValue, containerProps.get(containerPropName));
							eContainerProp.appendChild(ePropValue);
						}
					}

					// Output happens only after the whole document is built, so an exception above
					// leaves the stream untouched for the catch block's empty query.
					XMLHandler.outputXMLDoc(resultDoc, data.getOutputStream());

				} else {
					// If the alert id is not found, then we throw an invalid alert id message back to the client
					Localizer localizer = SessionHandler.getLocalizer(data.getRequest());
					String msg = localizer.getMessage("INVALID_ALERTID");
					data.getMessageStore().addFatalMessage(msg);
					data.getBuilder().QueryBegin();
					data.getBuilder().QueryComplete();
					return;
				}

			} else {
				// The alert id is not among the user's alert ids: either the user is not authorized for it
				// or it doesn't exist. In both cases an "invalid" alert id message is returned to the client
				Localizer localizer = SessionHandler.getLocalizer(data.getRequest());
				String msg = localizer.getMessage("INVALID_ALERTID");
				data.getMessageStore().addFatalMessage(msg);
				data.getBuilder().QueryBegin();
				data.getBuilder().QueryComplete();
				return;
			}
		} catch (Exception e) {
			// Any unexpected failure, including a missing user, is reported as its localized
			// message text rather than a localized key.
			data.getMessageStore().addFatalMessage(e.getLocalizedMessage());
			data.getBuilder().QueryBegin();
			data.getBuilder().QueryComplete();
		}
	}
}
