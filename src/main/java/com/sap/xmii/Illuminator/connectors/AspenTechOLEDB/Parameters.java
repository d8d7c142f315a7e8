/*
 * Holds the settings for one connector request. The query start and end times are copied in when
 * the object is built, while the request parameters (resolution, group, mask, mode, method,
 * interval and row counts, server) are read again from the InputParams on each getter call. It
 * also keeps the table and column names used for the tag list, tag info, current, history, history
 * event and compressed history event lookups. Each name starts at a default and is replaced from
 * the server properties during construction, as is the date pattern used to render the start and
 * end times. The constructor also fixes the isDataQuery flag once, from the Mode parameter.
 */
package com.sap.xmii.Illuminator.connectors.AspenTechOLEDB;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.PropertiesUtil;

import java.util.Map;

/**
   This simple class merely parses and stores the parameters for the various
   internal classes.
 */
public final class Parameters
{
  /**
   * Default pattern that getStartDate and getEndDate use to render times; it is replaced when the
   * server property "InternalDateFormat" is non-empty.
   */
  public static final String DATE_CONVERSION_FORMAT = "dd-MMM-yy HH:mm:ss";
  public static final String METHOD_COMPRESSED = "Compressed";
  
  private static final String DEFAULT_TAGLISTTABLE = "alltags";
  private static final String DEFAULT_TAGLISTNAMECOLUMN = "record_name";
  private static final String DEFAULT_TAGLISTDESCRIPTIONCOLUMN = "description";
  
  /**
   * An empty table-name default (here and for history event, compressed history event and tag
   * info) stays empty unless a server property supplies a table name.
   */
  private static final String DEFAULT_CURRENTTABLE = "";
  private static final String DEFAULT_CURRENTNAMECOLUMN = "NAME";
  private static final String DEFAULT_CURRENTTIMECOLUMN = "IP_VALUE_TIME";
  private static final String DEFAULT_CURRENTVALUECOLUMN = "IP_VALUE";
  private static final String DEFAULT_CURRENTQUALITYCOLUMN = "IP_VALUE_QUALITY";
  
  private static final String DEFAULT_HISTORYTABLE = "HISTORY";
  private static final String DEFAULT_HISTORYNAMECOLUMN = "NAME";
  private static final String DEFAULT_HISTORYTIMECOLUMN = "TS";
  private static final String DEFAULT_HISTORYVALUECOLUMN = "VALUE";
  private static final String DEFAULT_HISTORYQUALITYCOLUMN = "STATUS";
  private static final String DEFAULT_HISTORYPERIODCOLUMN = "PERIOD";
  
  private static final String DEFAULT_HISTORYEVENTTABLE = "";
  private static final String DEFAULT_HISTORYEVENTNAMECOLUMN = "NAME";
  private static final String DEFAULT_HISTORYEVENTTIMECOLUMN = "IP_TREND_TIME";
  private static final String DEFAULT_HISTORYEVENTVALUECOLUMN = "IP_TREND_VALUE";
  private static final String DEFAULT_HISTORYEVENTQUALITYCOLUMN = "IP_TREND_QSTATUS";
  
  private static final String DEFAULT_COMPRESSEDHISTORYEVENTTABLE = "";
  private static final String DEFAULT_COMPRESSEDHISTORYEVENTNAMECOLUMN = "NAME";
  private static final String DEFAULT_COMPRESSEDHISTORYEVENTTIMECOLUMN = "IP_TREND_TIME";
  private static final String DEFAULT_COMPRESSEDHISTORYEVENTVALUECOLUMN = "IP_TREND_VALUE";
  private static final String DEFAULT_COMPRESSEDHISTORYEVENTQUALITYCOLUMN = "IP_TREND_QSTATUS";
  
  private static final String DEFAULT_TAGINFOTABLE = "";
  private static final String DEFAULT_TAGINFONAMECOLUMN = "NAME";
  private static final String DEFAULT_TAGINFOTYPECOLUMN = "IP_TYPE_NUMBER";
  private static final String DEFAULT_TAGINFODESCRIPTIONCOLUMN = "IP_DESCRIPTION";
  private static final String DEFAULT_TAGINFOMINRANGECOLUMN = "IP_GRAPH_MINIMUM";
  private static final String DEFAULT_TAGINFOMAXRANGECOLUMN = "IP_GRAPH_MAXIMUM";

  /**
   * Each INDICATOR_ constant is a key looked up in the server properties, and it overrides the
   * DEFAULT_ constant (and field) with the matching suffix.
   */
  private static final String INDICATOR_TAGLISTTABLE = "TagListTable";
  private static final String INDICATOR_TAGLISTNAMECOLUMN = "TagListNameColumn";
  private static final String INDICATOR_TAGLISTDESCRIPTIONCOLUMN = "TagListDescriptionColumn";
  
  private static final String INDICATOR_CURRENTTABLE = "CurrentTable";
  private static final String INDICATOR_CURRENTNAMECOLUMN = "CurrentNameColumn";
  private static final String INDICATOR_CURRENTTIMECOLUMN = "CurrentTimeColumn";
  private static final String INDICATOR_CURRENTVALUECOLUMN = "CurrentValueColumn";
  private static final String INDICATOR_CURRENTQUALITYCOLUMN = "CurrentQualityColumn";
  
  private static final String INDICATOR_HISTORYTABLE = "HistoryTable";
  private static final String INDICATOR_HISTORYNAMECOLUMN = "HistoryNameColumn";
  private static final String INDICATOR_HISTORYTIMECOLUMN = "HistoryTimeColumn";
  private static final String INDICATOR_HISTORYVALUECOLUMN = "HistoryValueColumn";
  private static final String INDICATOR_HISTORYQUALITYCOLUMN = "HistoryQualityColumn";
  private static final String INDICATOR_HISTORYPERIODCOLUMN = "HistoryPeriodColumn";
  
  private static final String INDICATOR_HISTORYEVENTTABLE = "HistoryEventTable";
  private static final String INDICATOR_HISTORYEVENTNAMECOLUMN = "HistoryEventNameColumn";
  private static final String INDICATOR_HISTORYEVENTTIMECOLUMN = "HistoryEventTimeColumn";
  private static final String INDICATOR_HISTORYEVENTVALUECOLUMN = "HistoryEventValueColumn";
  private static final String INDICATOR_HISTORYEVENTQUALITYCOLUMN = "HistoryEventQualityColumn";
  
  private static final String INDICATOR_COMPRESSEDHISTORYEVENTTABLE = "CompressedHistoryEventTable";
  private static final String INDICATOR_COMPRESSEDHISTORYEVENTNAMECOLUMN = "CompressedHistoryEventNameColumn";
  private static final String INDICATOR_COMPRESSEDHISTORYEVENTTIMECOLUMN = "CompressedHistoryEventTimeColumn";
  private static final String INDICATOR_COMPRESSEDHISTORYEVENTVALUECOLUMN = "CompressedHistoryEventValueColumn";
  private static final String INDICATOR_COMPRESSEDHISTORYEVENTQUALITYCOLUMN = "CompressedHistoryEventQualityColumn";
  
  private static final String INDICATOR_TAGINFOTABLE = "TagInfoTable";
  private static final String INDICATOR_TAGINFONAMECOLUMN = "TagInfoNameColumn";
  private static final String INDICATOR_TAGINFOTYPECOLUMN = "TagInfoTypeColumn";
  private static final String INDICATOR_TAGINFODESCRIPTIONCOLUMN = "TagInfoDescriptionColumn";
  private static final String INDICATOR_TAGINFOMINRANGECOLUMN = "TagInfoMinRangeColumn";
  private static final String INDICATOR_TAGINFOMAXRANGECOLUMN = "TagInfoMaxRangeColumn";
  
  /**
   * Effective values: each field starts at its default and may be overwritten once by
   * setDatabaseParameters during construction; being protected, same-package code can read them
   * directly.
   */
  protected String strDateConversionFormat = DATE_CONVERSION_FORMAT;
  
  protected String strTagListTable = DEFAULT_TAGLISTTABLE;
  protected String strTagListNameColumn = DEFAULT_TAGLISTNAMECOLUMN;
  protected String strTagListDescriptionColumn = DEFAULT_TAGLISTDESCRIPTIONCOLUMN;

  protected String strTagInfoTable = DEFAULT_TAGINFOTABLE;
  protected String strTagInfoNameColumn = DEFAULT_TAGINFONAMECOLUMN;
  protected String strTagInfoDescriptionColumn = DEFAULT_TAGINFODESCRIPTIONCOLUMN;
  protected String strTagInfoTypeColumn = DEFAULT_TAGINFOTYPECOLUMN;
  protected String strTagInfoMinRangeColumn = DEFAULT_TAGINFOMINRANGECOLUMN;
  protected String strTagInfoMaxRangeColumn = DEFAULT_TAGINFOMAXRANGECOLUMN;
  
  protected String strCurrentTable = DEFAULT_CURRENTTABLE;
  protected String strCurrentTimeColumn = DEFAULT_CURRENTTIMECOLUMN;
  protected String strCurrentNameColumn = DEFAULT_CURRENTNAMECOLUMN;
  protected String strCurrentQualityColumn = DEFAULT_CURRENTQUALITYCOLUMN;
  protected String strCurrentValueColumn = DEFAULT_CURRENTVALUECOLUMN;
  
  protected String strHistoryEventTable = DEFAULT_HISTORYEVENTTABLE;
  protected String strHistoryEventTimeColumn = DEFAULT_HISTORYEVENTTIMECOLUMN;
  protected String strHistoryEventNameColumn = DEFAULT_HISTORYEVENTNAMECOLUMN;
  protected String strHistoryEventQualityColumn = DEFAULT_HISTORYEVENTQUALITYCOLUMN;
  protected String strHistoryEventValueColumn = DEFAULT_HISTORYEVENTVALUECOLUMN;

  protected String strCompressedHistoryEventTable = DEFAULT_COMPRESSEDHISTORYEVENTTABLE;
  protected String strCompressedHistoryEventTimeColumn = DEFAULT_COMPRESSEDHISTORYEVENTTIMECOLUMN;
  protected String strCompressedHistoryEventNameColumn  = DEFAULT_COMPRESSEDHISTORYEVENTNAMECOLUMN;
  protected String strCompressedHistoryEventQualityColumn = DEFAULT_COMPRESSEDHISTORYEVENTQUALITYCOLUMN;
  protected String strCompressedHistoryEventValueColumn = DEFAULT_COMPRESSEDHISTORYEVENTVALUECOLUMN;
  
  protected String strHistoryTable = DEFAULT_HISTORYTABLE;
  protected String strHistoryTimeColumn = DEFAULT_HISTORYTIMECOLUMN;
  protected String strHistoryNameColumn = DEFAULT_HISTORYNAMECOLUMN;
  protected String strHistoryQualityColumn = DEFAULT_HISTORYQUALITYCOLUMN;
  protected String strHistoryValueColumn = DEFAULT_HISTORYVALUECOLUMN;
  protected String strHistoryPeriodColumn = DEFAULT_HISTORYPERIODCOLUMN;
  
  /**
   * Start and end times copied from the QueryData's QueryTimes in the constructor; as primitive
   * copies they do not follow later changes to that object.
   */
  long lbegin;
  long lend;
  
  /**
   * Stays false unless setDataQuery sees a non-null Mode naming one of the four data modes.
   */
  private boolean isDataQuery;  
  /**
   * Kept so that the parameter getters read the request's current values on each call instead of
   * caching them.
   */
  private InputParams input;

  /**
   * Requires data, its parameters and its query times to be non-null, since each is dereferenced
   * here; the server properties are applied before the mode is evaluated.
   */
  protected Parameters(QueryData data, Map serverProps)
  {
    input = data.getParameters();
    
    // obtain the query beginning and ending dates
    lbegin = data.getQueryTimes().getStartTime();
    lend = data.getQueryTimes().getEndTime();
    
    // Replaces defaults with configured table and column names and the date pattern before any
    // getter can format a date.
    setDatabaseParameters(serverProps);
    // Mode is read only here, so isDataQuery keeps this result even though getExecMode reads the
    // parameter again on each call.
    setDataQuery(getExecMode());
  }

  /**
   * Returns -1 when Resolution is absent or not a whole number, e.g. "10" gives 10, while "abc" or
   * "2.5" gives -1 because the NumberFormatException is swallowed.
   */
  protected int getResolution()
  {
    String Resolution = input.getParameter("Resolution");
    int iResolution = -1;
    try
    {
      if (Resolution != null)
      {
        iResolution = Integer.parseInt(Resolution);
      }
    }
    catch (NumberFormatException e)
    {
    }

    return iResolution;
  }

  /**
   * An empty Group is turned into null, so callers need test only for null; e.g. "" gives null,
   * while "Area1" is returned unchanged.
   */
  protected String getGroup()
  {
     String m_sGroup = input.getParameter("Group");

     if (m_sGroup != null && m_sGroup.length() == 0)
     {
       m_sGroup = null;
     }
     return m_sGroup;
  }

  /**
   * Same rule as getGroup: an empty Mask becomes null and any other value, null included, is
   * returned as given.
   */
  protected String getMask()
  {
    String m_sMask = input.getParameter("Mask");
    if (m_sMask != null && m_sMask.length() == 0)
    {
      m_sMask = null;
    }
    return m_sMask;
  }
  
  /**
   * Raw Mode value, which may be null; case is not normalized here, unlike the case-insensitive
   * test in setDataQuery.
   */
  protected String getExecMode()
  {
    return input.getParameter("Mode");
  }

  protected String getMethod()
  {
    return input.getParameter("Method");
  }

  /**
   * Renders lbegin with the pattern currently in force, either the default or the
   * InternalDateFormat override.
   */
  protected String getStartDate()
  {
    return TimeUtil.timeToFormattedString(lbegin, strDateConversionFormat);
  }

  protected String getEndDate()
  {    
    return TimeUtil.timeToFormattedString(lend, strDateConversionFormat);
  }

  /**
   * Defaults to 1: a missing IntervalCount makes Integer.parseInt(null) throw
   * NumberFormatException, which is caught, as is a non-numeric value; e.g. "24" gives 24, "x"
   * gives 1. Zero or negative numbers are returned as parsed.
   */
  protected int getIntervals()
  {
    int iIntervals = 1;

    try
    {
      iIntervals = Integer.parseInt(input.getParameter("IntervalCount"));
    }
    catch (NumberFormatException e)
    {
    }

    return iIntervals;
  }

  /**
   * Same parsing as getIntervals but defaults to 0, e.g. a missing or "abc" RowCount gives 0,
   * while "500" gives 500.
   */
  protected int getRowCount()
  {
    int iRowcount = 0;

    try
    {
      iRowcount = Integer.parseInt(input.getParameter("RowCount"));
    }
    catch (NumberFormatException e)
    {
    }

    return iRowcount;
  }
  
  protected String getDateFormat()
  {
    return strDateConversionFormat;
  }
  
  protected String getServer()
  {
    return input.getParameter("Server");
  }
  
  protected boolean isDataQuery()
  {
    return isDataQuery;
  }
  
  /**
   * Case-insensitive match on History, HistoryEvent, Current and Statistics; e.g. "history" sets
   * true and "TagList" sets false. A null mode leaves the flag unchanged.
   */
  private void setDataQuery(String Emode)
  {
    if(Emode!= null) {
      if (Emode.equalsIgnoreCase("History") ||
          Emode.equalsIgnoreCase("HistoryEvent") ||
          Emode.equalsIgnoreCase("Current") ||
          Emode.equalsIgnoreCase("Statistics"))
          isDataQuery = true;
      else
          isDataQuery = false;
    }
  }
  
  /**
   * Table names and column names follow different rules: a table name accepts any non-null
   * property value, even an empty one, while a column name is replaced only by a non-empty value.
   * E.g. TagListTable set to "" replaces "alltags" with "", but TagListNameColumn set to "" keeps
   * "record_name".
   */
  private void setDatabaseParameters(Map serverProps)
  {
    String sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_TAGLISTTABLE);
    // A null check only, so an empty value replaces the default table name.
    if(sValue != null) strTagListTable = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_TAGLISTNAMECOLUMN);
    // isNullOrEmpty guard keeps the default column name when the property is missing or blank.
    if(!StringUtil.isNullOrEmpty(sValue)) strTagListNameColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_TAGLISTDESCRIPTIONCOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strTagListDescriptionColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_TAGINFOTABLE);
    if(sValue != null) strTagInfoTable = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_TAGINFONAMECOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strTagInfoNameColumn = sValue;

    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_TAGINFODESCRIPTIONCOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strTagInfoDescriptionColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_TAGINFOTYPECOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strTagInfoTypeColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_TAGINFOMINRANGECOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strTagInfoMinRangeColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_TAGINFOMAXRANGECOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strTagInfoMaxRangeColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_CURRENTTABLE);
    // Same table rule as above: an empty CurrentTable value is accepted.
    if(sValue != null) strCurrentTable = sValue;    
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_CURRENTNAMECOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strCurrentNameColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_CURRENTTIMECOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strCurrentTimeColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_CURRENTVALUECOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strCurrentValueColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_CURRENTQUALITYCOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strCurrentQualityColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_HISTORYEVENTTABLE);
    if(sValue != null) strHistoryEventTable = sValue;  
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_HISTORYEVENTNAMECOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strHistoryEventNameColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_HISTORYEVENTTIMECOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strHistoryEventTimeColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_HISTORYEVENTVALUECOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strHistoryEventValueColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_HISTORYEVENTQUALITYCOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strHistoryEventQualityColumn = sValue;    
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_COMPRESSEDHISTORYEVENTTABLE);
    if(sValue != null) strCompressedHistoryEventTable = sValue;  
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_COMPRESSEDHISTORYEVENTNAMECOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strCompressedHistoryEventNameColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_COMPRESSEDHISTORYEVENTTIMECOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strCompressedHistoryEventTimeColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_COMPRESSEDHISTORYEVENTVALUECOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strCompressedHistoryEventValueColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_COMPRESSEDHISTORYEVENTQUALITYCOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strCompressedHistoryEventQualityColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_HISTORYTABLE);
    // Unlike most other tables, the history table defaults to "HISTORY", so only an explicit empty
    // property value makes it empty.
    if(sValue != null) strHistoryTable = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_HISTORYNAMECOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strHistoryNameColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_HISTORYTIMECOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strHistoryTimeColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_HISTORYVALUECOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strHistoryValueColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_HISTORYQUALITYCOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strHistoryQualityColumn = sValue;
    
    sValue = PropertiesUtil.getPropertyValue(serverProps, INDICATOR_HISTORYPERIODCOLUMN);
    if(!StringUtil.isNullOrEmpty(sValue)) strHistoryPeriodColumn = sValue;
    
    // The date pattern is applied only when non-empty, so the default pattern remains if the
    // property is missing or blank.
    sValue = PropertiesUtil.getPropertyValue(serverProps, "InternalDateFormat");
    if (!StringUtil.isNullOrEmpty(sValue))
    {
      strDateConversionFormat = sValue;
    }
  }
}
