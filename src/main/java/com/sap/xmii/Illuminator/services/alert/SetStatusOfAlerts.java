package com.sap.xmii.Illuminator.services.alert;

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

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SetStatus service updates the status of alert objects
 */
public class SetStatusOfAlerts implements IRequestProcessor {

    /**
     * Sets one status on a comma-separated list of alert ids and returns one row per processed id:
     * id, outcome, reason.
     */
    public void processRequest(QueryData data) {

        if (!AlertUtils.checkUserAuthorization(data, "SetStatus")) {
            // If the user is not authorized to access this service, we throw an error message back to the client
            String msg = LocalizationManager.getErrorMessage("INSUFFICIENT_PERMISSION");
            data.getMessageStore().addFatalMessage(msg);
            data.getBuilder().QueryBegin();
            data.getBuilder().QueryComplete();
            return;
        }


        boolean continueProcessing = true;
        List<Long> listOfIds = new ArrayList<Long>();
        // Check if the Ids is provided as service parameter. If not, we throw an error message back to the client.
        String alertIdsString = data.getParameters().getParameter("Id");
        if (alertIdsString != null) {

            // The ids param is passed as comma separated ids. So create an array of ids and then a list of ids
            String[] arrayOfIds = alertIdsString.split(",");
            // If any id in the list of ids is not numeric we return invalid alert id message to the client
            for (String id : arrayOfIds) {
                try {
                    // A single bad id, including an empty piece from "1,,2", rejects the whole
                    // request; ids parsed before it are discarded.
                    listOfIds.add(Long.parseLong(id));
                } catch (NumberFormatException e) {
                    String msg = LocalizationManager.getErrorMessage("INVALID_ALERTID");
                    data.getMessageStore().addFatalMessage(msg);
                    continueProcessing = false;
                    break;
                }
            }
        } else {
            String msg = LocalizationManager.getErrorMessage("INVALID_PARAMETERS_ERROR");
            data.getMessageStore().addFatalMessage(msg);
            continueProcessing = false;
        }

        if (!continueProcessing) {
            // If the query parameter validation fails, we return an empty dataset in the XML body
            data.getBuilder().QueryBegin();
            data.getBuilder().QueryComplete();
            return;
        }

        // Check whether the status param is provided. If not, throw error message back to the client
        String alertStatusString = data.getParameters().getParameter("Status");
        AlertStatus status = AlertStatus.INVALID;
        // Get the status enum value for the given status. If the status param is null we get an invalid
        // status enum value
        if (alertStatusString != null) {
            // First we check if the user has specified a status string (ACKNOWLEDGED). If so then the NumberFormatException
            // is generated and we do a status string-to-enum lookup. If no enum is found for the given status string,
            // an invalid enum is returned and we return an error message to the client
            try {
                short statusAsShort = Short.parseShort(alertStatusString);
                status = AlertStatus.getEnumValue(statusAsShort);
            } catch (NumberFormatException e) {
                status = AlertUtils.getAlertStatusEnum(alertStatusString);
            }
        }
        // EXPIRED is refused as a target status just like an unknown or missing one, giving the
        // same INVALID_ALERT_STATUS message.
        if (status != AlertStatus.INVALID && status != AlertStatus.EXPIRED) {
            try {
                // Start building the XML dataset by defining the meta data
                Localizer localizer = SessionHandler.getLocalizer(data.getRequest());
                MetaData[] myMetaData = MetaDataGenerator.generate(new String[]{
                                localizer.getLabel("XCOL_ID"),
                                localizer.getLabel("XCOL_STATUS_CHANGE"),
                                localizer.getLabel("XCOL_CAUSE_FOR_FAILURE")},
                        new int[]{Types.CHAR,
                                Types.CHAR,
                                Types.CHAR});

                IDataConsumer builder = data.getBuilder();
                builder.QueryBegin();
                builder.DatasetStart();
                builder.ProcessMetaData(myMetaData);

                // Get the user instance for this session/transaction
                User user = SessionHandler.getUser(data.getRequest());

                // From the list of alert ids provided keep those which map to an alert object
                listOfIds = AlertUtils.checkForInvalidAlertIds(listOfIds, data);
                // From the list of valid alert ids, check if the user is authorized to change the alert status or not
                listOfIds = AlertUtils.checkForAuthorization(listOfIds, data);

                // Now set the status of the alerts and get a map of set status with either succeeded or failed message along with a reason
                // If the action is successful then only id and success is returned. If it's not successful, additional reason is returned based on if it's expired,
                // already acknowledged or already in the same status
                Map<Long, String> mapOfStatus = AlertManager.checkAndSetStatusOfAlert(listOfIds, status, user.getName());

                // Iterate through the above map and populate the dataset and return the XML document in the body of the HTTP response
                Set<Long> alertIds = mapOfStatus.keySet();
                Iterator<Long> itr1 = alertIds.iterator();
                while (itr1.hasNext()) {
                    long id = itr1.next();
                    String stat = mapOfStatus.get(id);

                    builder.DataBegin();
                    builder.PrintString(Long.toString(id));
                    // Success rows carry an empty reason so every row has all three columns.
                    if (stat.equals("Success")) {
                        builder.PrintString(localizer.getLabel("XMSG_SUCCEEDED"));
                        builder.PrintString("");
                    } else {
                        builder.PrintString(localizer.getLabel("XMSG_FAILED"));
                        // Any other failure string gets no reason column at all, leaving that row
                        // one value short.
                        if (stat.equals("Already Expired")) {
                            builder.PrintString(localizer.getMessage("XMSG_ALERT_EXPIRED"));
                        } else if (stat.equals("Already Acknowledged")) {
                            builder.PrintString(localizer.getMessage("XMSG_ALERT_ACKNOWLEDGED"));
                        } else if (stat.equals("SameStatus")){
                            builder.PrintString(localizer.getMessage("XMSG_ALERT_SAME_STATUS"));
                        }
                    }
                    builder.DataEnd();
                }
                builder.DatasetEnd();
                builder.QueryComplete();

            } catch (Exception e) {
                data.getMessageStore().addFatalMessage(e.getLocalizedMessage());
                // The query and dataset may already be open when the failure comes.
                if (data.isDatasetBegun()) data.getBuilder().DatasetEnd();
                if (!data.isQueryBegun()) data.getBuilder().QueryBegin();
                data.getBuilder().QueryComplete();
            }
        } else {
            // If an invalid Status param is specified in the URL, an error message is thrown back to the client
            String msg = LocalizationManager.getErrorMessage("INVALID_ALERT_STATUS");
            data.getMessageStore().addFatalMessage(msg);
            data.getBuilder().QueryBegin();
            data.getBuilder().QueryComplete();
            return;
        }
    }
}
