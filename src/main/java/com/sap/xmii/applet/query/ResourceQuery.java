/*
 * Fetches a localization resource file from the server and turns its rows into a StringResources
 * map from key to text. getResourceFile builds a request URL with Service, FileName and Language
 * parameters, runs it through UrlBuilder, and hands the result to buildResources.
 */
package com.sap.xmii.applet.query;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.localization.StringResources;
import com.sap.xmii.applet.util.UrlBuilder;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.protocol.DataModel;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.Table;

public class ResourceQuery {

    public StringResources getResourceFile(String fileName, String lang, ServiceConnection conn) {
        StringResources resources = new StringResources();
        try {
            UrlBuilder urlbuilder = new UrlBuilder(conn);
            urlbuilder.addParameter("Service", "Localization");
            urlbuilder.addParameter("FileName", fileName);
            urlbuilder.addParameter("Language", lang);
            DataModel results = urlbuilder.getResults();
            // The cast to ResultModel and any failure while fetching or building are caught below.
            // Callers then get the StringResources created above instead of an exception.
            resources = buildResources((ResultModel) results);
        } catch (Exception ex) {
            ConsoleLogger.error("Error Loading Resource File for " + fileName + "_" + lang + ": " + ex.getMessage());
        }
        return resources;
    }

    private StringResources buildResources(ResultModel results) throws Exception {
        StringResources resources = new StringResources();
        Table table;

        while (results.nextTable()) { // each row holds a key in column 0 and its text in column 1

            table = results.getTable();
            while (table.nextRow()) {
                resources.put(table.getData(0).stringValue(), table.getData(1).stringValue());
            }
        }
        // The status is checked only after every table has been read. A non-SUCCESS result throws
        // with the user messages, which discards the map built so far.
        FinalStatus status = results.getStatus();

        if (status != FinalStatus.SUCCESS)
            throw new IllegalStateException(results.getUserMessages().toString());

        return resources;
    }

}
