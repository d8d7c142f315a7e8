package com.sap.xmii.Illuminator.services.alert;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.alerts.core.AlertManager;
import com.sap.xmii.alerts.core.AlertWatchListObject;
import com.sap.xmii.alerts.utils.AlertFilter;
import com.sap.xmii.alerts.utils.AlertSeverity;
import com.sap.xmii.alerts.utils.AlertStatus;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The GetAlerts service retrieves the alerts of the current user, filtered by status and container properties.
 */
public class GetAlerts implements IRequestProcessor {

    /**
     * Lists the current user's alerts as a seven-column dataset, optionally filtered by status and
     * container properties.
     */
    public void processRequest(QueryData data) {

        if (!AlertUtils.checkUserAuthorization(data, "GetAlerts")) {
            // If the user is not authorized to access this service, we throw an error message back to the client
            String msg = LocalizationManager.getErrorMessage("INSUFFICIENT_PERMISSION");
            data.getMessageStore().addFatalMessage(msg);
            data.getBuilder().QueryBegin();
            data.getBuilder().QueryComplete();
            return;
        }

        String status = data.getParameters().getParameter("Status");
        AlertStatus statusEnum;
        // Get the status enum value for the given status. If the status param is null we get an invalid
        // status enum value
        if (status == null) {
            // INVALID here means "no status filter": unlike an unparsable value, a missing Status
            // is not an error and all statuses are returned.
            statusEnum = AlertStatus.INVALID;
        } else {
            // First we check if the user has specified a status string (OPEN). If so then the NumberFormatException
            // is generated and we do a status string-to-enum lookup. If no enum is found for the given status string,
            // an invalid enum is returned and we return an error message to the client
            try {
                // A numeric Status is taken as the enum's code, e.g. "1"; anything non-numeric
                // falls back to a name lookup. Numbers outside the short range also throw and so
                // go through the name lookup.
                short statusAsShort = Short.parseShort(status);
                statusEnum = AlertStatus.getEnumValue(statusAsShort);
            } catch (NumberFormatException e) {
                statusEnum = AlertUtils.getAlertStatusEnum(status);
            }

            if (statusEnum == AlertStatus.INVALID) {
                // If an invalid Status param is specified in the URL, an error message is thrown back to the client
                String msg = LocalizationManager.getErrorMessage("INVALID_ALERT_STATUS");
                data.getMessageStore().addFatalMessage(msg);
                data.getBuilder().QueryBegin();
                data.getBuilder().QueryComplete();
                return;
            }
        }

        boolean queryBegun = false;
        boolean datasetOpen = false;
        try {
            List<AlertWatchListObject> listOfAlerts = null;
            // Start building the XML dataset by defining the meta data
            Localizer localizer = SessionHandler.getLocalizer(data.getRequest());
            // The two arrays are paired by position, so a column added to one must be added to the
            // other. The 91 entries belong to the two timestamp columns, which are written with
            // PrintTimestamp; the rest are strings.
            MetaData[] myMetaData = MetaDataGenerator.generate(new String[]{
                            localizer.getLabel("XCOL_ID"),
                            localizer.getLabel("XCOL_SEVERITY"),
                            localizer.getLabel("XCOL_STATUS"),
                            localizer.getLabel("XCOL_FILE_NAME"),
                            localizer.getLabel("XCOL_SHORT_TEXT"),
                            localizer.getLabel("XCOL_RAISED_TIME"),
                            localizer.getLabel("XCOL_LAST_ACTION_TIME")},
                    new int[]{Types.CHAR,
                            Types.CHAR,
                            Types.CHAR,
                            Types.CHAR,
                            Types.CHAR,
                            Types.DATE,
                            Types.DATE});

            IDataConsumer builder = data.getBuilder();
            // From here the query is open; the catch block only begins the query if it was not
            // begun here, and ends the dataset if it is still open.
            builder.QueryBegin();
            queryBegun = true;
            builder.DatasetStart();
            datasetOpen = true;
            builder.ProcessMetaData(myMetaData);

            // Get the user instance for this session/transaction
            User user = SessionHandler.getUser(data.getRequest());
            // If the status is valid, then we will apply a filter and call getAlertsForUser function
            // so that we get a filtered list of alert objects
            AlertFilter filter = new AlertFilter();
            if (statusEnum != AlertStatus.INVALID) {
                filter.setStatus(statusEnum.getName());
            }
            String cntPropNameList = data.getParameters().getParameter("containerPropertyName");
            String cntPropValueList = data.getParameters().getParameter("containerPropertyValue");
            String logicalOperator = data.getParameters().getParameter("Operator");

            // Applying "OR" filter to the AlertFilter
            if (logicalOperator != null && logicalOperator.equalsIgnoreCase("OR")) {
                filter.setLogicalOperator(logicalOperator);
            }

            // Container property names and values are given as comma separated lists
            if ((!StringUtil.isNullOrEmpty(cntPropNameList)) && (!StringUtil.isNullOrEmpty(cntPropValueList))){
                // Names and values are paired by index, e.g. names "Line,Shift" with values "L1,A"
                // gives Line=L1, Shift=A. More values than names throws ArrayIndexOutOfBounds,
                // which ends in the catch block; extra names are ignored.
                String[] propNames = cntPropNameList.split(","); /*Array of containerPropertyName values*/
                String[] propValues = cntPropValueList.split(","); /*Array of containerPropertyValue values*/

                // Checking if value string contains [] to determine the values to be strings
                boolean isValueString = false;
                // Any '[' anywhere switches the whole list to bracket mode, e.g. "[L1],[A]" gives
                // Line=L1, Shift=A with the brackets stripped and the text trimmed.
                if(!cntPropValueList.contains("[")){
                    isValueString = true;
                    propValues = cntPropValueList.split(",");
                }

                HashMap<String, String> cntPropValueMap = new HashMap<String, String>();

                // Getting values within [] if specified.
                if(!isValueString){
                    for(int i=0;i<propValues.length;i++){
                        String value = propValues[i];
                        String regex = null;
                        if(value.contains("[") && value.contains("]")){
                            // The lazy match takes the shortest bracketed run; if one
                            // comma-separated piece holds several, each put replaces the previous
                            // one, so the last wins.
                            regex = "\\[(.*?)\\]";
                            Pattern namespacePattern = Pattern.compile(regex);
                            Matcher matcher = namespacePattern.matcher(value);

                            while(matcher.find()){
                                String token = matcher.group();
                                String propertyVal = token.substring(1, token.length()-1).trim();
                                // Splitting on ',' happens before bracket parsing, so a value
                                // containing a comma is split even inside brackets.
                                cntPropValueMap.put(propNames[i], propertyVal);
                            }

                        }else{
                            // Duplicate names collapse in the map, so the last value given for a
                            // name wins.
                            cntPropValueMap.put(propNames[i], value);
                        }
                    }

                    filter.setContainerNameValue(cntPropValueMap);

                }else{
                    for(int i=0;i<propValues.length;i++){
                        cntPropValueMap.put(propNames[i], propValues[i]);
                    }

                    filter.setContainerNameValue(cntPropValueMap);
                }

                // Both branches make the same call; the only difference is whether container
                // name/value pairs were set on the filter.
                listOfAlerts = AlertManager.getAlertsForUser(user, filter, null, false);
            }else{
                listOfAlerts = AlertManager.getAlertsForUser(user, filter, null, false);
            }

            if (listOfAlerts != null) {
                for (AlertWatchListObject alert : listOfAlerts) {
                    // Iterate through the list of filtered alert objects and populate the dataset
                    builder.DataBegin();
                    builder.PrintString(Long.toString(alert.getAlertId()));
                    builder.PrintString(AlertSeverity.getEnumValue(alert.getSeverity()).getName());
                    builder.PrintString(AlertStatus.getEnumValue(alert.getStatus()).getName());
                    if (alert.getFullPath() != null) {
                        // Same file-name rule as in the details service: the text after the last
                        // '/', or the whole path.
                        builder.PrintString(alert.getFullPath().substring((alert.getFullPath().lastIndexOf("/") + 1)));
                    } else {
                        builder.PrintString("");
                    }
                    if (alert.getShortText() != null) {
                        builder.PrintString(alert.getShortText());
                    } else {
                        builder.PrintString("");
                    }
                    if (alert.getRaisedOn() != null) {
                        builder.PrintTimestamp(alert.getRaisedOn().getTime());
                    } else {
                        // A missing timestamp is written as an empty string in the timestamp
                        // column.
                        builder.PrintString("");
                    }
                    if (alert.getLastActionOn() != null) {
                        builder.PrintTimestamp(alert.getLastActionOn().getTime());
                    } else {
                        builder.PrintString("");
                    }
                    builder.DataEnd();
                }
            }
            builder.DatasetEnd();
            datasetOpen = false;
            builder.QueryComplete();

        } catch (Exception e) {
            data.getMessageStore().addFatalMessage(e.getLocalizedMessage());
            if (!queryBegun) {
                data.getBuilder().QueryBegin();
            }
            if (datasetOpen) {
                data.getBuilder().DatasetEnd();
            }
            data.getBuilder().QueryComplete();
        }
    }
}
