/*
 * Holds one OLAP request's settings, with defaults where a value is missing. Per-request values
 * come from the query's input parameters, and connection values come from the server property map.
 * The constructor stores both sources and then, through setMembers, loads the date delimiters and
 * internal date format before formatting the query's start and end times. As a result,
 * getStartDate and getEndDate are ready as soon as the object exists. Most getters read their
 * source on each call rather than caching.
 */
package com.sap.xmii.Illuminator.connectors.OLAP;

import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.PropertiesUtil;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.Map;

public class Parameters {
    private static final Logger LOG = new Logger(Parameters.class, LogCategory.CONNECTOR);
    private String sStartDate;
    private String sEndDate;
    private Map serverProps;
    private InputParams input;

    /**
     * Quote strings for dates; setMembers replaces both with the DatePrefix and DateSuffix server
     * properties during construction.
     */
    protected String DatePrefix = "'";
    protected String DatePostfix = "'";
    private String ErrorMessage;
    /**
     * Starts as a period; getDecimalDelimiter overwrites it with the first character of a
     * non-empty DecimalDelimiter property, and later calls keep that value.
     */
    private char cDecimalDelimiter = '.';
    protected String InternalDateFormat = "MM/dd/yyyy HH:mm:ss";

    protected Parameters(QueryData data, Map serverProps) {
        this.serverProps = serverProps;
        this.input = data.getParameters();
        setMembers(data);
    }

    protected int getRowCount() {
        String sRows = input.getParameter("RowCount");
        // Defaults to 1 when RowCount is absent or not an integer: 25 gives 25 and abc gives 1,
        // while -3 is returned as -3 without a range check.
        int iRowCount = 1;
        try {
            if (sRows != null) {
                iRowCount = Integer.parseInt(sRows);
            }
        } catch (NumberFormatException e) {
            //nothing to do - use the default
        }
        return iRowCount;
    }

    protected String[] getColumnAliases() {
        // Always returns 128 slots, index 0 holding ColumnAlias.1 through index 127 holding
        // ColumnAlias.128; slots with no parameter stay null.
        String[] sAliases = new String[128];
        for (int i = 0; i < 128; i++) {
            String sParam = "ColumnAlias." + (i + 1);
            sAliases[i] = input.getParameter(sParam);
        }
        return sAliases;
    }

    protected String getServer() {
        String sServer = input.getParameter("Server");
        if (sServer == null)
            sServer = "OLAP";
        return sServer;
    }

    protected String getWebService() {
        String sWebService = PropertiesUtil.getPropertyValue(serverProps, "WebService");
        if (sWebService == null)
            sWebService = "/xmla/msxisapi.dll";
        return sWebService;
    }

    public int getHostPort() {
        String sPort = PropertiesUtil.getPropertyValue(serverProps, "Port");
        // Port 80 is used when the Port property is missing or unparsable: 8080 gives 8080, while
        // x logs an error naming the server and keeps 80.
        int port = 80;
        if (sPort != null) {
            try {
                port = Integer.parseInt(sPort);
            } catch (Exception e) {
                LOG.error("OLAP: Invalid Port Specification for " + getServer() + " - Using Port 80");
            }
        }
        return port;
    }

    public String getHostIP() {
        return PropertiesUtil.getPropertyValue(serverProps, "IP");
    }

    public String getDataSourceInfo() {
        return PropertiesUtil.getPropertyValue(serverProps, "DataSourceInfo");
    }

    public String getColumnNameAttribute() {
        return PropertiesUtil.getPropertyValue(serverProps, "ColumnNameAttribute");
    }

    public String getDataTypeAttribute() {
        return PropertiesUtil.getPropertyValue(serverProps, "DataTypeAttribute");
    }

    public boolean isResultInNamespace() {
        // This and the other boolean settings use safeStringToBoolean with false as the fallback.
        return ConversionUtil.safeStringToBoolean(PropertiesUtil.getPropertyValue(serverProps, "ResultInNamespace"), false);
    }

    public char getDecimalDelimiter() {
        String sResult = PropertiesUtil.getPropertyValue(serverProps, "DecimalDelimiter");
        if (sResult != null && sResult.length() > 0)
            cDecimalDelimiter = sResult.charAt(0);
        return cDecimalDelimiter;
    }

    public String getUserName() {
        return PropertiesUtil.getPropertyValue(serverProps, "UserName");
    }

    public String getPassword() {
        return PropertiesUtil.getPropertyValue(serverProps, "Password");
    }

    protected String getCatalog() {
        return PropertiesUtil.getPropertyValue(serverProps, "Catalog");
    }

    protected String getExecMode() {
        // A missing Mode returns an empty string, which OLAP rejects as an invalid mode; getQuery
        // and getCube apply the same empty-string default.
        String Emode = input.getParameter("Mode");
        if (Emode == null)
            Emode = "";
        return Emode;
    }

    protected String getStartDate() {
        return sStartDate;
    }

    protected String getEndDate() {
        return sEndDate;
    }

    public boolean isNullsAsZero() {
        return ConversionUtil.safeStringToBoolean(input.getParameter("NullsAsZero"), false);
    }

    public boolean showUOMValues() {
        return ConversionUtil.safeStringToBoolean(input.getParameter("UOMValues"), false);
    }

    public boolean useHttps() {
        return ConversionUtil.safeStringToBoolean(PropertiesUtil.getPropertyValue(serverProps, "UseHTTPS"), false);
    }

    protected String getQuery() {
        String sQuery = input.getParameter("Query");
        if (sQuery == null)
            sQuery = "";
        return sQuery;
    }

    protected String getCube() {
        String sCube = input.getParameter("Cube");
        if (sCube == null)
            sCube = "";
        return sCube;
    }

    protected int getIntervals() {
        String sIntervals = input.getParameter("IntervalCount");
        // Uses the same parsing rule as getRowCount: a missing or non-numeric IntervalCount yields
        // 1.
        int IntervalCount = 1;
        try {
            if (sIntervals != null) {
                IntervalCount = Integer.parseInt(sIntervals);
            }
        } catch (NumberFormatException e) {
            // Nothing - Use Default
        }
        return IntervalCount;
    }

    protected String getErrorMessage() {
        return ErrorMessage;
    }

    protected void setErrorMessage(String msg) {
        ErrorMessage = msg;
    }

    protected void setDateStrings(long lbegin, long lend) {
        // Both bounds are formatted with InternalDateFormat as it stands at call time, so the
        // format must be set first.
        sStartDate = TimeUtil.timeToFormattedString(lbegin, InternalDateFormat);
        sEndDate = TimeUtil.timeToFormattedString(lend, InternalDateFormat);

    }

    private void setMembers(QueryData data) {


        DatePrefix = PropertiesUtil.getPropertyValue(serverProps, "DatePrefix");


        DatePostfix = PropertiesUtil.getPropertyValue(serverProps, "DateSuffix");

        // The internal format falls back to MM/dd/yyyy HH:mm:ss when the property is absent, and
        // it is set before setDateStrings runs below.
        InternalDateFormat = PropertiesUtil.getPropertyValue(serverProps, "InternalDateFormat");
        if (InternalDateFormat == null)
            InternalDateFormat = "MM/dd/yyyy HH:mm:ss";


        long lbegin = data.getQueryTimes().getStartTime();
        long lend = data.getQueryTimes().getEndTime();
        setDateStrings(lbegin, lend);
    }


}
