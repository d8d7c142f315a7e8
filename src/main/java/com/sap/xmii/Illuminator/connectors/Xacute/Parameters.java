/*
 * Wraps one request's input parameters and the connector's server properties so the connector can
 * read typed values with defaults: mode, transaction, folder, mapped parameters, row and interval
 * counts and number format. The constructor keeps the property map and the request's InputParams,
 * then formats the query's start and end times once into sStartDate and sEndDate. Most getters
 * read the request input again on every call and turn a missing value into "" or a numeric
 * default. isAutoBind and the date settings come from the server properties instead. The error
 * message has a getter and setter but is otherwise untouched here.
 */
package com.sap.xmii.Illuminator.connectors.Xacute;

import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.PropertiesUtil;

import java.util.Map;

public class Parameters {

  /**
   * Fixed for the instance; nothing here assigns it after construction.
   */
  private String   connectorName = "Xacute";
  private String   sStartDate;
  private String   sEndDate;
  private Map      serverProps ;
  private InputParams input;
  /**
   * Both quote defaults are replaced in setMembers by whatever the DatePrefix and DateSuffix
   * properties give, and unlike InternalDateFormat they get no fallback afterwards.
   */
  protected String    DatePrefix = "'"   ;
  protected String    DatePostfix = "'"   ;
  private String ErrorMessage;
  /**
   * Used by setDateStrings; setMembers restores this pattern when the InternalDateFormat property
   * is null.
   */
  protected String InternalDateFormat = "MM/dd/yyyy HH:mm:ss";

  public Parameters(QueryData data, Map serverProps) {
    this.serverProps = serverProps;
      input = data.getParameters()  ;
      // setMembers reads serverProps, so the assignment above must come first.
      setMembers(data);
  }


    /*   MODE PARAMETERS     */
      // Maximum number of rows to output, defaulting to 1
    protected int getRowCount() {
      // A missing or non-numeric value gives 1; "abc" gives 1, while "0" or "-5" parse and are
      // returned unchanged.
      String sRows = input.getParameter("RowCount");
      int iRowCount = 1;
      try  {
          if (sRows != null) {
            iRowCount = Integer.parseInt(sRows);
          }
      } catch (NumberFormatException nfe) {
          iRowCount = 1;
      }

      return iRowCount;
    }

    protected String[] getParamValues() {
        // Index i holds Param.(i+1), so Param.1 lands at index 0; an absent parameter leaves null
        // in its slot.
        String[] sParams = new String[32];

        for(int i=0; i<32; i++) {
            String sParam = "Param." + (i+1);
            sParams[i] = input.getParameter(sParam);
        }
        return sParams;
    }

    protected String[] getMappedParamTargets() {
        // Indexed the same way as getParamValues, so slot i of both arrays refers to the same
        // number N.
        String[] sMappedParams = new String[32];

        for(int i=0; i<32; i++) {
            String sParam = "MappedParamTarget." + (i+1);
            sMappedParams[i] = input.getParameter(sParam);
        }
        return sMappedParams;
    }

    protected String getStartDateMappedParam()  {
      String sValue = input.getParameter("StartDateMappedParam");
      if (sValue == null) sValue = "";
      return sValue;
    }

    protected String getEndDateMappedParam()  {
      String sValue = input.getParameter("EndDateMappedParam");
      if (sValue == null) sValue = "";
      return sValue;
    }

    public boolean isAutoBind()  {
      String sValue = PropertiesUtil.getPropertyValue(serverProps,
              "AutoBind");
      // Read from the server properties, not the request; parseBoolean gives true only for "true"
      // in any case, and false for null or anything else.
      return Boolean.parseBoolean(sValue);
    }

    protected String getExecMode()  {
      String Emode = input.getParameter("Mode");
      if (Emode == null) Emode = "";
      return Emode;
    }

    protected String getTransaction()  {
      String sValue = input.getParameter("Transaction");
      if (sValue == null) sValue = "";
      return sValue;
    }

    protected String getFolder()  {
      String sValue = input.getParameter("Folder");
      if (sValue == null) sValue = "";
      return sValue;
    }

    protected String getOutputParameter()  {
      String sValue = input.getParameter("OutputParameter");
      if (sValue == null) sValue = "";
      return sValue;
    }


    /*   CONNECTOR PARAMETERS     */
    protected String getNumberFormat()  {
      String sNumericFormat = input.getParameter("NumberFormat");
      // "0.00" is used when the request gives no NumberFormat.
      if (sNumericFormat == null) sNumericFormat = "0.00";
      return sNumericFormat;
    }

    protected String getConnectorName() {
      return connectorName;
    }



    /**    GENERIC GET METHODS */

    protected String getStartDate()  {
      return sStartDate;
    }

    protected String getEndDate()  {
      return sEndDate;
    }

    protected String getQuery() {
      String sQuery = input.getParameter("Query");
      if (sQuery == null) sQuery = "";
      return sQuery;
    }

    protected int getIntervals()  {
      // Same parsing rule as getRowCount: missing or non-numeric gives 1.
      String sIntervals = input.getParameter("IntervalCount");
      int IntervalCount = 1;
      try  {
          if (sIntervals != null) {
            IntervalCount = Integer.parseInt(sIntervals);
          }
      } catch (NumberFormatException nfe) {
          IntervalCount = 1;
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
        // Takes epoch milliseconds and formats them with InternalDateFormat, so that field must be
        // set before this runs.
        sStartDate = TimeUtil.timeToFormattedString(lbegin, InternalDateFormat);
        sEndDate = TimeUtil.timeToFormattedString(lend, InternalDateFormat);
    }

    private void setMembers(QueryData data) {
    	DatePrefix = PropertiesUtil.getPropertyValue(serverProps,
              "DatePrefix");
    	DatePostfix = PropertiesUtil.getPropertyValue(serverProps,
              "DateSuffix");
        InternalDateFormat = PropertiesUtil.getPropertyValue(serverProps,
                "InternalDateFormat");
        // Only a null property falls back; an empty string is kept as the pattern.
        if (InternalDateFormat == null) InternalDateFormat = "MM/dd/yyyy HH:mm:ss";
        // Reads the query times here, so sStartDate and sEndDate are fixed when the object is
        // built.
        long lbegin = data.getQueryTimes().getStartTime();
        long lend   = data.getQueryTimes().getEndTime();
        setDateStrings(lbegin, lend);
    }
}
