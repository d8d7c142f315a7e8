/*
 * Builds SQL text to read, delete and insert KPI data rows, and splits a query time range into
 * lists of start and end time strings. The constructor reads the request settings: the test flag,
 * granularity, date format and time-period filtering. It also records a shift window resolved from
 * the request's time period. setKPIDef must run next, because it builds the attribute-to-column
 * maps that getFilter, buildSelect, buildInsert and the current-value queries all read.
 * getInterval appends to the public startTimes and endTimes lists, either as one interval or as
 * one interval per day clipped to the shift window.
 */
package com.sap.xmii.Illuminator.connectors.KPI;

import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.bls.sdk.KPIAggregation;
import com.sap.xmii.bls.sdk.KPIGranularity;
import com.sap.xmii.kpi.core.KPIValidationException;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDORuntimeException;
import com.sap.xmii.mdo.core.MDOValidationException;
import com.sap.xmii.mdo.dao.KPIStoreDAO;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.system.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Overrides getFilter, getTable and getDateFormat of the IDBC Parameters base, so the base class's
 * filter text is rewritten from KPI attribute names to the KPI table's column names.
 */
public class KPIParameters extends com.sap.xmii.Illuminator.connectors.IDBC.Parameters {

	/** Logger */
    private static Logger LOG = new Logger(KPIParameters.class); 

	/**
	 * Request parameters, taken from the QueryData in the constructor after the Attributes entry
	 * may have been overwritten.
	 */
	private InputParams input;
	/**
	 * Null until setKPIDef is called; almost every builder dereferences it, so builders must not
	 * run before setKPIDef.
	 */
	private RuntimeKPIDefinition kpiDef;
	/**
	 * Maps attribute name to database column, defaulting to the attribute name; insertion order
	 * follows the definition's attribute order, which buildInsert uses for attributes the request
	 * does not name.
	 */
	private Map<String, String> attrToFieldName = new LinkedHashMap<String, String>();
	/**
	 * Reverse lookup for getOriginalName: holds both bare and table-qualified column names, plus
	 * fixed labels for the calculated time-bucket columns.
	 */
	private Map<String, String> fieldNameToAttr = new LinkedHashMap<String, String>();
	/**
	 * Maps "kpiPath.attribute" to "table.column"; getFilter and getFilterForDelete use it in their
	 * second binding pass.
	 */
	private Map<String, String> nameValuePair = new HashMap<String, String>();
	/**
	 * Filled only by buildInsert: one-based column position of each attribute in the INSERT column
	 * list, exposed through getSpecifiedDimensionsPositions.
	 */
	private Map<String,Integer> attributesPositions=new HashMap<String,Integer>();
	/**
	 * Attribute names in definition order, used to reject selected dimensions the definition does
	 * not contain; each setKPIDef call appends again.
	 */
	private List<String> attributeNames = new ArrayList<String>();
	
	/**
	 * Flag isTest indicates whether request for preview KPIDef or run time.
	 */
	private String isTest="false";
	/**
	 * Start and end times of the query intervals.
	 */
	public List<String> startTimes=new ArrayList<String>();
	/**
	 * Kept index-aligned with startTimes, so entry i of the two lists forms one interval;
	 * getInterval only appends and neither list is cleared here, so repeated calls accumulate.
	 */
	public List<String> endTimes=new ArrayList<String>();
	/**
	 * statsMode indicate aggregation data querying.
	 */
	private boolean statsMode=false;
	/**
	 * bfilterUsingTimeperiodAndDate flag is use  to query data between date range  defined by timeperiod.
	 */
	private String bfilterUsingTimeperiodAndDate="false";
	
	/**
	 * True only when the UseTimePeriodAndDate parameter parses as "true" (any case); otherwise
	 * getInterval returns a single interval for the listed aggregations.
	 */
	private boolean isUseTimeperiodAndDate=false;
	/**
	 * granularity indicate the interval of kPI definition
	 * dateFormat indicate date format of KPI definition
	 */
	
	private String granularity="";
	/**
	 * Pattern used for every time string added to startTimes and endTimes, and for the datenow
	 * timestamp; it falls back to MM/dd/yyyy HH:mm:ss when the request gives none.
	 */
	private String dateFormat="";
	/**
	 * Shift window bounds; only their clock fields and getTimePart values are read. Without a time
	 * period they keep the instant the object was created.
	 */
	private java.util.Calendar startTimeForShift=new java.util.GregorianCalendar(); ;
	private  java.util.Calendar endTimeForShift=new java.util.GregorianCalendar();;
	/**
	 * list containing all timezone specific date formats
	 */
	private static List<String> timezoneSpecificFormats=new ArrayList<String>();
	static {
		// Every entry ends with the zone letter z; isTimezoneSpecificDateFormat matches these
		// strings exactly, so a pattern differing only in spacing or case does not match.
		timezoneSpecificFormats.add("MM/dd/yyyy HH:mm:ss z");
		timezoneSpecificFormats.add("MM/dd/yy HH:mm:ss z");
		timezoneSpecificFormats.add("dd/MM/yyyy HH:mm:ss z");
		timezoneSpecificFormats.add("dd/MM/yy HH:mm:ss z");
		timezoneSpecificFormats.add("dd-MMM-yyyy HH:mm:ss z");
		timezoneSpecificFormats.add("dd-MMM-yy HH:mm:ss z");
		timezoneSpecificFormats.add("yyyy-MM-dd HH:mm:ss z");
		timezoneSpecificFormats.add("MM-dd-yyyy HH:mm:ss z");
		timezoneSpecificFormats.add("MM-dd-yy HH:mm:ss z");
		timezoneSpecificFormats.add("dd-MM-yyyy HH:mm:ss z");
		timezoneSpecificFormats.add("dd-MM-yy HH:mm:ss z");
		timezoneSpecificFormats.add("MM/dd/yyyy hh:mm:ss a z");
		timezoneSpecificFormats.add("MM/dd/yy hh:mm:ss a z");
		timezoneSpecificFormats.add("dd/MM/yyyy hh:mm:ss a z");
		timezoneSpecificFormats.add("dd/MM/yy hh:mm:ss a z");
		timezoneSpecificFormats.add("dd-MMM-yyyy hh:mm:ss a z");
		timezoneSpecificFormats.add("dd-MMM-yy hh:mm:ss a z");
		timezoneSpecificFormats.add("yyyy-MM-dd hh:mm:ss a z");
		timezoneSpecificFormats.add("MM-dd-yyyy hh:mm:ss a z");
		timezoneSpecificFormats.add("MM-dd-yy hh:mm:ss a z");
		timezoneSpecificFormats.add("dd-MM-yyyy hh:mm:ss a z");
		timezoneSpecificFormats.add("dd-MM-yy hh:mm:ss a z");
		timezoneSpecificFormats.add("yyyy-MM-dd HH:mm:ss.S z");
		timezoneSpecificFormats.add("HH:mm:ss z");
		timezoneSpecificFormats.add("hh:mm:ss a z");
		timezoneSpecificFormats.add("mm:ss z");
		timezoneSpecificFormats.add("mm:ss a z");
		timezoneSpecificFormats.add("HH:mm z");
		timezoneSpecificFormats.add("hh:mm a z");
		timezoneSpecificFormats.add("HH:mm:ss.S z");
		timezoneSpecificFormats.add("hh:mm:ss.S a z");
		timezoneSpecificFormats.add("mm:ss.S z");
		timezoneSpecificFormats.add("mm:ss.S a z");
		
	}
	

	/**
	 * Order matters: the Attributes override happens before input is captured, and the shift
	 * window is computed last from the same QueryData.
	 */
	public KPIParameters(Map serverProps, QueryData data)
	{
		super(serverProps, data);
		
		// When SelectedDimensions is non-empty, it is stored under the key Attributes in the third
		// map of getAllProperties; getSelectColumns and buildSelectForCurrentValue read that key.
		if(!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(data.getParameters().getParameter("SelectedDimensions"))){
		data.getParameters().getAllProperties()[2].put("Attributes", data.getParameters().getParameter("SelectedDimensions"));
		}
		input = data.getParameters();
		// A missing or empty isKPITest means runtime mode ("false"); preview mode is detected
		// later by a trimmed, case-insensitive compare with "true".
		this.isTest=com.sap.lhcommon.util.StringUtil.isNullOrEmpty(input.getParameter("isKPITest"))?"false":input.getParameter("isKPITest");
		// An empty Granularity becomes the NONE constant's name, which matches no branch in
		// getSelectCalculatedColumns, so no time-bucket columns are produced.
		this.granularity=com.sap.lhcommon.util.StringUtil.isNullOrEmpty(input.getParameter("Granularity"))?KPIGranularity.NONE.name():input.getParameter("Granularity");
		this.dateFormat=input.getParameter("DateFormat");
		// This may be null; the flag then stays false, because only a non-empty value is parsed.
		bfilterUsingTimeperiodAndDate=input.getParameter("UseTimePeriodAndDate");
		if(com.sap.lhcommon.util.StringUtil.isNullOrEmpty(dateFormat)){
			dateFormat="MM/dd/yyyy HH:mm:ss";
		}
		if(!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(bfilterUsingTimeperiodAndDate)){
			isUseTimeperiodAndDate=Boolean.parseBoolean(bfilterUsingTimeperiodAndDate);
		}
		// Resolves the request's time period once, so getInterval can later clip each day to the
		// shift's start and end clock times.
		calculateTimeIntervalForTimeShiftMode(data);
	}
	
	/**
	 * Must be called before any builder; it rejects null and then derives all name mappings from
	 * the new definition.
	 */
	public void setKPIDef(RuntimeKPIDefinition kpiDef)
	{
		if (kpiDef == null)
			throw new IllegalArgumentException("KPI Definition must not be null");
		this.kpiDef = kpiDef;
		
		// Runs after the assignment because buildMappings reads kpiDef directly and through
		// getTable.
		buildMappings();
	}

	/**
	 * Returns array of select columns strings, index 0: select value column string,
	 * index 1: select dimension column string which contains selected dimesions only.
	 * 
	 * @return String array of select columns
	 * @throws KPIValidationException
	 *             if no aggregation is defined or a selected dimension is not valid
	 */
	private String[] getSelectColumns() throws KPIValidationException {
		// Index 0 holds value columns and always exists for a known mode; index 1 holds
		// comma-separated dimension columns for GROUP BY and stays empty outside the aggregated
		// branch.
		String results[] = new String[2];
		StringBuffer selectValue = new StringBuffer();
		StringBuffer selectDimensions = new StringBuffer();
		// In preview mode, every definition attribute is selected raw in definition order; for
		// example, columns C1 and C2 give "A.C1 , A.C2". No aggregation or dimension list is
		// built.
		if(!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(isTest)
				&& isTest.trim().equalsIgnoreCase("true")) {
			List<MDOAttribute> attributeList = kpiDef.getAttributes();
			for (int i = 0; i < attributeList.size(); i++) {
				MDOAttribute attr = attributeList.get(i);
				selectValue.append("A.").append(attrToFieldName.get(attr.getName()));
				if (i != attributeList.size() - 1) {
					selectValue.append(" , ");
				}
			}
		}else if(granularity.equals("Raw")){
			String attributes = input.getParameter("Attributes");
			if(!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(attributes)){
				// The timestamp is aliased to its own column name, so the result column keeps the
				// bare name even though it is selected through alias A.
				selectValue.append("A.").append(attrToFieldName.get("TimeStamp"));
				selectValue.append(" AS ").append(attrToFieldName.get("TimeStamp"));
				selectValue.append(", ");
				selectValue.append("A.").append(attrToFieldName.get("Value"));
				// Entries look like "[Shift]": the "]" sits at index above 0 even when "[" is at
				// 0, so they pass the check. Entries containing Value or TimeStamp anywhere are
				// skipped, because both are already selected. For "[Line],[Shift]" this appends ",
				// A.cLine, A.cShift".
				String[] attributeArray = attributes.split(",");
				for(String attribute : attributeArray){
					if(attribute.indexOf("[") > 0 || attribute.indexOf("]") > 0){
						if(!attribute.contains("Value") && !attribute.contains("TimeStamp")){
							// Keeps the text between the first "[" and the first "]", so "[Shift]"
							// becomes Shift before it is validated against the definition's
							// attribute names.
							attribute = attribute.substring(attribute.indexOf("[")+1, attribute.indexOf("]"));
							if (!attributeNames.contains(attribute)) {   
								throw new KPIValidationException("INVALID_SELECTED_DIMENSIONS", attribute);	
							}
							selectValue.append(", ");
							selectValue.append("A.").append(attrToFieldName.get(attribute));
						}
					}
				}
			}else{
				selectValue.append("A.").append(attrToFieldName.get("TimeStamp"));
				selectValue.append(" AS ").append(attrToFieldName.get("TimeStamp"));
				selectValue.append(", ");
				selectValue.append("A.").append(attrToFieldName.get("Value"));
			}
		}
		else {
			// The aggregated branch wraps the value column in one aggregate function and collects
			// the chosen dimensions separately, so buildSelect can repeat them in GROUP BY.
			String aggregation = kpiDef.getAggregation().name();

			if (com.sap.lhcommon.util.StringUtil.isNullOrEmpty(aggregation)) {
				throw new KPIValidationException("NO_AGGREGATION_DEFINED");
			}
			String valueColumn = attrToFieldName.get("Value");

			// The aggregate is chosen by case-insensitive name; RANGE is computed as MAX minus
			// MIN. For SUM over column C2 this produces "SUM(A.C2) AS C2 ".
			if (aggregation.equalsIgnoreCase(KPIAggregation.MIN.name())) {
				selectValue.append("MIN(").append("A.").append(valueColumn).append(")");
			} else if (aggregation.equalsIgnoreCase(KPIAggregation.MAX.name())) {
				selectValue.append("MAX(").append("A.").append(valueColumn).append(")");
			} else if (aggregation.equalsIgnoreCase(KPIAggregation.AVG.name())) {
				selectValue.append("AVG(").append("A.").append(valueColumn).append(")");
			} else if (aggregation.equalsIgnoreCase(KPIAggregation.SUM.name())) {
				selectValue.append("SUM(").append("A.").append(valueColumn).append(")");
			} else if (aggregation.equalsIgnoreCase(KPIAggregation.RANGE.name())) {
				selectValue.append("(MAX(").append("A.").append(valueColumn).append(")").append(" - MIN(").append("A.")
						.append(valueColumn).append("))");
			}
			// The aggregate is aliased back to the value column's name, so result readers find the
			// same column name as in raw mode.
			selectValue.append(" AS ").append(valueColumn).append(" ");
			String attributes = input.getParameter("Attributes");
			if (!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(attributes)) {
				String[] attributeArray = attributes.split(",");
				// The flag puts commas only between dimensions; results[1] has no leading comma,
				// because buildSelect adds ", " when joining it.
				boolean firstTime = true;
				for (String attribute : attributeArray) {
					if(attribute.indexOf("[") > 0 || attribute.indexOf("]") > 0)
					{
						if(!attribute.contains("TimeStamp") && !attribute.contains("Value")){
							attribute = attribute.substring(attribute.indexOf("[")+1, attribute.indexOf("]"));
							if (!attributeNames.contains(attribute)) {   
								throw new KPIValidationException("INVALID_SELECTED_DIMENSIONS", attribute);	
							}
							if (firstTime) {
								firstTime = false;
							} else {
								selectDimensions.append(", ");
							}
							selectDimensions.append("A.").append(attrToFieldName.get(attribute));
						}
					}
				}
			}
		}
		results[0] = selectValue.toString();
		results[1] = selectDimensions.toString();
		return results;
	}
	/**
	 * Returns array of calculated columns strings, index 0: columns used in the select
	 * and GROUP BY clauses, index 1: columns used in the ORDER BY clause
	 * 
	 * @param includeQuarterColumn
	 * @return String array of select columns
	 * @throws KPIValidationException
	 */
	private String[] getSelectCalculatedColumns(boolean includeQuarterColumn) throws KPIValidationException {
		// In preview mode both entries stay null, so buildSelect adds no bucket columns and no
		// ORDER BY.
		String results[] = new String[2];
		if(!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(isTest)
				&& isTest.trim().equalsIgnoreCase("true")) {
			return results;
		}
		// select lists the finest bucket first and then coarser ones, with aliases (B for minute
		// buckets, A for the rest); sort lists year down to the finest bucket without aliases, so
		// ORDER BY is chronological.
		StringBuffer select = new StringBuffer();
		StringBuffer sort = new StringBuffer();
		// Minute granularities are compared with getName(), while the others use the enum name().
		// For FIFTEEN_MINUTES with quarter, select becomes " B.KPI_15MINUTE, A.KPI_HOUR,
		// A.KPI_DAY, A.KPI_WEEK, A.KPI_MONTH, A.KPI_QUARTER,  A.KPI_YEAR" and sort becomes
		// "KPI_YEAR,KPI_QUARTER,KPI_MONTH,KPI_DAY,KPI_HOUR,KPI_15MINUTE".
		if(granularity.equalsIgnoreCase(KPIGranularity.FIVE_MINUTES.getName())) {
			append5Minutes(select, false, true);
			appendHourField(select, true, true);
			appendDayField(select, true, true);
			appendWeekField(select, true, true);
			appendMonthField(select, true, true);
			appendQuarterField(select, includeQuarterColumn, true, true);
			appendYearField(select, true, true);
			
			appendYearField(sort, false, false);
			appendQuarterField(sort, includeQuarterColumn, true, false);
			appendMonthField(sort, true, false);
			appendDayField(sort, true, false);
			appendHourField(sort, true, false);
			append5Minutes(sort, true, false);
		} else if(granularity.equalsIgnoreCase(KPIGranularity.TEN_MINUTES.getName())){
			append10Minutes(select, false, true);
			appendHourField(select, true, true);
			appendDayField(select, true, true);
			appendWeekField(select, true, true);
			appendMonthField(select, true, true);
			appendQuarterField(select, includeQuarterColumn, true, true);
			appendYearField(select, true, true);
			
			appendYearField(sort, false, false);
			appendQuarterField(sort, includeQuarterColumn, true, false);
			appendMonthField(sort, true, false);
			appendDayField(sort, true, false);
			appendHourField(sort, true, false);
			append10Minutes(sort, true, false);
		} else if(granularity.equalsIgnoreCase(KPIGranularity.FIFTEEN_MINUTES.getName())){
			append15Minutes(select, false, true);
			appendHourField(select, true, true);
			appendDayField(select, true, true);
			appendWeekField(select, true, true);
			appendMonthField(select, true, true);
			appendQuarterField(select, includeQuarterColumn, true, true);
			appendYearField(select, true, true);
			
			appendYearField(sort, false, false);
			appendQuarterField(sort, includeQuarterColumn, true, false);
			appendMonthField(sort, true, false);
			appendDayField(sort, true, false);
			appendHourField(sort, true, false);
			append15Minutes(sort, true, false);	
		} else if(granularity.equalsIgnoreCase(KPIGranularity.TWENTY_MINUTES.getName())){
			append20Minutes(select, false, true);
			appendHourField(select, true, true);
			appendDayField(select, true, true);
			appendWeekField(select, true, true);
			appendMonthField(select, true, true);
			appendQuarterField(select, includeQuarterColumn, true, true);
			appendYearField(select, true, true);
		
			appendYearField(sort, false, false);
			appendQuarterField(sort, includeQuarterColumn, true, false);
			appendMonthField(sort, true, false);
			appendDayField(sort, true, false);
			appendHourField(sort, true, false);
			append20Minutes(sort, true, false);
			
		} else if(granularity.equalsIgnoreCase(KPIGranularity.THIRTY_MINUTES.getName())){
			append30Minutes(select, false, true);
			appendHourField(select, true, true);
			appendDayField(select, true, true);
			appendWeekField(select, true, true);
			appendMonthField(select, true, true);
			appendQuarterField(select, includeQuarterColumn, true, true);
			appendYearField(select, true, true);
			
			
			appendYearField(sort, false, false);
			appendQuarterField(sort, includeQuarterColumn, true, false);
			appendMonthField(sort, true, false);
			appendDayField(sort, true, false);
			appendHourField(sort, true, false);
			append30Minutes(sort, true, false);			
		
		} else if(granularity.equalsIgnoreCase(KPIGranularity.HOUR.name())){
			
			// Hour and coarser granularities use only columns of table A, so buildSelect adds no
			// join to the minutes table for them.
			appendHourField(select,false, true);
			appendDayField(select, true, true);
			appendWeekField(select, true, true);
			appendMonthField(select, true, true);
			appendQuarterField(select, includeQuarterColumn, true, true);
			appendYearField(select, true, true);
			
			
			appendYearField(sort, false, false);
			appendQuarterField(sort, includeQuarterColumn, true, false);
			appendMonthField(sort, true, false);
			appendDayField(sort, true, false);
			appendHourField(sort, true, false);
		} else if(granularity.equalsIgnoreCase(KPIGranularity.DAY.name())){
			
			appendDayField(select, false, true);
			appendWeekField(select, true, true);
			appendMonthField(select, true, true);
			appendQuarterField(select, includeQuarterColumn, true, true);
			appendYearField(select, true, true);
			
			appendYearField(sort, false, false);
			appendQuarterField(sort, includeQuarterColumn, true, false);
			appendMonthField(sort, true, false);
			appendDayField(sort, true, false);
		} else if(granularity.equalsIgnoreCase(KPIGranularity.WEEK.name())){
			
			// Week granularity selects the week column but sorts by year, quarter and month only;
			// week is not in any sort list.
			appendWeekField(select, false, true);
			appendMonthField(select, true, true);
			appendQuarterField(select, includeQuarterColumn, true, true);
			appendYearField(select, true, true);
			
			appendYearField(sort, false, false);
			appendQuarterField(sort, includeQuarterColumn, true, false);
			appendMonthField(sort, true, false);
		} else if(granularity.equalsIgnoreCase(KPIGranularity.MONTH.name())){
			
			appendMonthField(select, false, true);
			appendQuarterField(select, includeQuarterColumn, true, true);
			appendYearField(select, true, true);
			
			appendYearField(sort, false, false);
			appendQuarterField(sort, includeQuarterColumn, true, false);
			appendMonthField(sort, true, false);
		} else if(granularity.equalsIgnoreCase(KPIGranularity.QUARTER.name())){
			
			// Quarter granularity always includes the quarter column, whatever the
			// includeQuarterColumn flag says; here it comes first, so it gets no leading comma.
			appendQuarterField(select, true, false, true);
			appendYearField(select, true, true);
			
			appendYearField(sort, false, false);
			appendQuarterField(sort, true, true, false);
		} else if (granularity.equalsIgnoreCase(KPIGranularity.YEAR.name())) {
			
			appendYearField(select, false, true);
			
			appendYearField(sort, false,  false);
		} else if (granularity.equalsIgnoreCase(KPIGranularity.RAW.name())) {
			appendRawField(sort, false,  false);
		}
		
		// For NONE or an unrecognised granularity both strings are empty, and the query gets
		// neither bucket columns nor ORDER BY.
		results[0] = select.toString();
		results[1] = sort.toString();
		return results;
	}

	/**
	 * Each append helper adds an optional comma, then an optional alias prefix with a leading
	 * space, then the fixed column name. Minute buckets use alias B, the minutes table that
	 * buildSelect joins.
	 */
	private void append5Minutes(StringBuffer queryString, boolean appendComma, boolean appendAlias)
	{
		if (appendComma)
			queryString.append(",");
		if (appendAlias)
			queryString.append(" B.");
		queryString.append("KPI_5MINUTE");
	}
	
	private void append10Minutes(StringBuffer queryString, boolean appendComma, boolean appendAlias)
	{
		if (appendComma)
			queryString.append(",");
		if (appendAlias)
			queryString.append(" B.");
		queryString.append("KPI_10MINUTE");
	}
	
	private void append15Minutes(StringBuffer queryString, boolean appendComma, boolean appendAlias)
	{
		if (appendComma)
			queryString.append(",");
		if (appendAlias)
			queryString.append(" B.");
		queryString.append("KPI_15MINUTE");
	}
	
	private void append20Minutes(StringBuffer queryString, boolean appendComma, boolean appendAlias)
	{
		if (appendComma)
			queryString.append(",");
		if (appendAlias)
			queryString.append(" B.");
		queryString.append("KPI_20MINUTE");
	}
	
	private void append30Minutes(StringBuffer queryString, boolean appendComma, boolean appendAlias)
	{
		if (appendComma)
			queryString.append(",");
		if (appendAlias)
			queryString.append(" B.");
		queryString.append("KPI_30MINUTE");
	}
	
	/**
	 * Hour through month buckets are columns of the KPI table itself, hence alias A.
	 */
	private void appendHourField(StringBuffer queryString, boolean appendComma, boolean appendAlias)
	{
		if (appendComma)
			queryString.append(",");
		if (appendAlias)
			queryString.append(" A.");
		queryString.append("KPI_HOUR");
	}
	
	private void appendDayField(StringBuffer queryString, boolean appendComma, boolean appendAlias)
	{
		if (appendComma)
			queryString.append(",");
		if (appendAlias)
			queryString.append(" A.");
		queryString.append("KPI_DAY");
	}
	
	private void appendWeekField(StringBuffer queryString, boolean appendComma, boolean appendAlias)
	{
		if (appendComma)
			queryString.append(",");
		if (appendAlias)
			queryString.append(" A.");
		queryString.append("KPI_WEEK");
	}
	
	private void appendMonthField(StringBuffer queryString, boolean appendComma, boolean appendAlias)
	{
		if (appendComma)
			queryString.append(",");
		if (appendAlias)
			queryString.append(" A.");
		queryString.append("KPI_MONTH");
	}
	
	/**
	 * The flag lets callers pass includeQuarterColumn straight through; when it is false, nothing
	 * is appended, not even the comma.
	 */
	private void appendQuarterField(StringBuffer queryString, boolean appendQuarterColumn, boolean appendComma, boolean appendAlias)
	{
		if (!appendQuarterColumn)
			return;
		
		if (appendComma)
			queryString.append(",");
		if (appendAlias)
			queryString.append(" A.");
		queryString.append("KPI_QUARTER");
	}
	
	/**
	 * The year helper writes ", " with a trailing space, unlike the other helpers, which gives the
	 * double space before "A.KPI_YEAR" in select lists.
	 */
	private void appendYearField(StringBuffer queryString, boolean appendComma, boolean appendAlias)
	{
		if (appendComma)
			queryString.append(", ");
		if (appendAlias)
			queryString.append(" A.");
		queryString.append("KPI_YEAR" );
	}
	
	/**
	 * The raw sort column is the literal FIELD2 and does not go through attrToFieldName.
	 */
	private void appendRawField(StringBuffer queryString, boolean appendComma, boolean appendAlias)
	{
		if (appendComma)
			queryString.append(", ");
		if (appendAlias)
			queryString.append(" A.");
		queryString.append("FIELD2" );
	}
	
	/**
	 * NOTE: All references to attributes defined in the filter is replaced
	 * by the database column name.
	 * 
	 * @return Filter string
	 */
	@Override
	public String getFilter()
	{
		// Two passes over the base filter: the first replaces attribute references using
		// attrToFieldName, the second replaces "kpiPath.attribute" forms using nameValuePair.
		String where = super.getFilter();
		where = MDOUtilities.bindAttributes(null, where, false, attrToFieldName);
		return MDOUtilities.bindMappings(where, nameValuePair);
	}

	
	/**
	 * Also registers each attribute for dimension validation. It ends by adding readable labels
	 * for the calculated bucket columns, so getOriginalName can translate result column headers.
	 */
	private void buildMappings()
	{
		List<MDOAttribute> attrs = kpiDef.getAttributes();
	
		// kpiPath is the full path up to its first dot: "Area.Kpi1" gives "Area". A path without a
		// dot makes substring throw StringIndexOutOfBoundsException.
		String kpiPath = kpiDef.getFullPath().substring(0, kpiDef.getFullPath().indexOf("."));
		
		for (MDOAttribute attr : attrs)
		{
			String name = attr.getName();
			String mappedName = attr.getMappedFieldName();

			// An attribute without a mapped field name uses its own name as the column.
			if(com.sap.lhcommon.util.StringUtil.isNullOrEmpty(mappedName))mappedName = name;
			String kpiTable = getTable();
			
			attributeNames.add(name);
			attrToFieldName.put(name, mappedName);
			fieldNameToAttr.put(mappedName, name);
			// For kpiPath Area, attribute Shift, table T1 and column C3, this adds "Area.Shift" to
			// "T1.C3" here and "T1.C3" to "Area.Shift" in the reverse map.
			nameValuePair.put(kpiPath + "." + name, kpiTable + "." + mappedName);
			fieldNameToAttr.put(kpiTable + "." + mappedName, kpiPath + "." + name);
		}
		fieldNameToAttr.put("KPI_5MINUTE", "Min_5");
		fieldNameToAttr.put("KPI_10MINUTE", "Min_10");
		fieldNameToAttr.put("KPI_15MINUTE", "Min_15");
		fieldNameToAttr.put("KPI_20MINUTE", "Min_20");
		fieldNameToAttr.put("KPI_30MINUTE", "Min_30");
		fieldNameToAttr.put("KPI_HOUR", "Hour");
		fieldNameToAttr.put("KPI_DAY", "Day");
		fieldNameToAttr.put("KPI_WEEK", "Week");
		fieldNameToAttr.put("KPI_MONTH", "Month");
		fieldNameToAttr.put("KPI_QUARTER", "Quarter");
		fieldNameToAttr.put("KPI_YEAR", "Year");
	}
	
	@Override
	public String getTable() {
		// Used by buildMappings and other callers; it looks up the name without checking that the
		// table exists.
		return getTable(false);
	}
	
	/**
	 * An empty name from the DAO is turned into an MDORuntimeException, which the catch just below
	 * logs at debug level. Callers therefore receive null or an empty string instead of an
	 * exception, and must check the result.
	 */
	public String getTable(boolean checkExists) {
		String tableName = null;
		try {
			tableName = KPIStoreDAO.getTableName(kpiDef, checkExists);
			if (com.sap.lhcommon.util.StringUtil.isNullOrEmpty(tableName)) {
				throw new MDORuntimeException("COULD_NOT_CHECK_DATASET");
			}
		} catch (MDOValidationException ex) {
			LOG.debug(ex.getMessage());
		} catch (MDORuntimeException ex) {
			LOG.debug(ex.getMessage());
		}
		return tableName;
	}

	/**
	 * Puts the query together in this order: SELECT, FROM with an optional minutes join, filter,
	 * time bounds, then GROUP BY and ORDER BY. Granularity is checked against the definition
	 * before any text is built.
	 */
	public String buildSelect() throws KPIValidationException
	{
		// Minute granularities need a definition flagged for quarter-and-minutes, and quarter
		// granularity needs either quarter flag; otherwise the needed bucket columns are not
		// present.
		boolean hasMinuteGranularity = KPIGranularity.getMinutesGranularityNames().contains(granularity);
		boolean hasQuarterGranularity = KPIGranularity.QUARTER.getName().equalsIgnoreCase(granularity);
		if (hasMinuteGranularity && !kpiDef.isQuarterAndMinutesGranularity())
		{
			throw new KPIValidationException("INVALID_GRANULARITY_WITH_KPI");
		}
		if (hasQuarterGranularity && !kpiDef.isQuarterGranularity() && !kpiDef.isQuarterAndMinutesGranularity())
		{
			throw new KPIValidationException("INVALID_GRANULARITY_WITH_KPI");
		}
		
		StringBuffer query = new StringBuffer();
		boolean hasWhere = false;

		String[] selectColumns = getSelectColumns();
		// The quarter column is included whenever the definition has either quarter flag, matching
		// the columns buildInsert writes.
		String[] selectCalculatedColumns = getSelectCalculatedColumns(kpiDef.isQuarterAndMinutesGranularity() || kpiDef.isQuarterGranularity());
		
		// An empty value-column string means no select columns could be built, so the query is
		// rejected.
		if (com.sap.lhcommon.util.StringUtil.isNullOrEmpty(selectColumns[0]))
			throw new KPIValidationException("NO_QUERYATTRIBS_DEFINED");
		query.append("SELECT ");
		if (com.sap.lhcommon.util.StringUtil.isNullOrEmpty(selectColumns[1])) {
			query.append(selectColumns[0]);	
		} else {
			query.append(selectColumns[0] + ", " + selectColumns[1]);
		}
		
		if (!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(selectCalculatedColumns[0])) {
			query.append(", ");
			query.append(selectCalculatedColumns[0]);
		}
		query.append(" ");
		
		String tableName = getTable(false);
		if (com.sap.lhcommon.util.StringUtil.isNullOrEmpty(tableName)) {
			throw new KPIValidationException("NO_QUERYTABLE_DEFINED");
		}
		// The KPI table is aliased A, which is the alias the select helpers and getSelectColumns
		// prefix.
		query.append("FROM ").append(tableName).append(" A").append(" ");
		// Minute buckets come from the XMII_KPI_MINUTES table, aliased B and joined on KPI_MINUTE.
		// The join condition opens the WHERE clause, so later conditions start with AND.
		if (hasMinuteGranularity) {
			query.append(", ").append("XMII_KPI_MINUTES").append(" B").append(" WHERE ");
			query.append("A.").append("KPI_MINUTE").append(" = ").append("B.").append("KPI_MINUTE").append(" ");
			hasWhere = true;
		}
		
		// hasWhere decides whether each added condition starts a WHERE clause or continues with
		// AND.
		String filter = getFilter();
		if (!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(filter))
		{
			if(hasWhere) {
				query.append(" AND ").append(filter).append(" ");
			} else {
				query.append("WHERE " ).append(filter).append(" ");
				hasWhere  = true;
			}
		}
		// The timestamp column is written without the A alias in the time bounds.
		String dateColumn = attrToFieldName.get("TimeStamp");
		String isTimeBoundParameter = input.getParameter("TimeBound");
		// A missing TimeBound parameter counts as "true". Preview mode never adds time bounds.
		String isTimeBound = isTimeBoundParameter == null ? "true" : isTimeBoundParameter;
		if (!(isTest.equalsIgnoreCase("true")) && isTimeBound.equalsIgnoreCase("true")) {
			if(hasWhere) {
				query.append(" AND ");
				query.append(dateColumn);
				query.append(">=");
			}else {
				query.append(" WHERE ");
				query.append(dateColumn);
				query.append(">=");
				hasWhere = true;
			}
			// [SD] and [ED] stay as literal placeholders in the returned text. For DAY, SUM on C2,
			// timestamp C1, table T1 and no filter, the query reads "SELECT SUM(A.C2) AS C2 ,
			// A.KPI_DAY, A.KPI_WEEK, A.KPI_MONTH,  A.KPI_YEAR FROM T1 A  WHERE C1>= [SD]  AND C1<=
			// [ED]  GROUP BY  A.KPI_DAY, … ORDER BY KPI_YEAR,KPI_MONTH,KPI_DAY".
			query.append(" [SD] ");

			query.append(" AND ");


			query.append(dateColumn);
			query.append("<=");
			query.append(" [ED] ");
		}

		// Grouping is needed only when dimensions or calculated columns are selected
		// or in stats mode.
		boolean isSelectColumns = false;
		if(com.sap.lhcommon.util.StringUtil.isNullOrEmpty(selectCalculatedColumns[0])
				&& com.sap.lhcommon.util.StringUtil.isNullOrEmpty(selectColumns[1]) && !statsMode) {
			if (!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(selectCalculatedColumns[1])) {
				query.append(" ORDER BY ");
				query.append(selectCalculatedColumns[1]);
			} 
		} else {  // Need for grouping
			query.append(" GROUP BY ");
			// GROUP BY lists the dimensions, then the bucket columns, joined with ", " only when
			// both exist. These match the non-aggregated select items, so the aggregate query
			// stays valid.
			if(!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(selectColumns[1])) {
				query.append(selectColumns[1]);
				isSelectColumns = true;
			}
			if(!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(selectCalculatedColumns[0])
					&& isSelectColumns) {
				query.append(", " + selectCalculatedColumns[0]);
			}
			if(!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(selectCalculatedColumns[0])
					&& !isSelectColumns) {
				query.append(selectCalculatedColumns[0]);
			}
			if(!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(selectCalculatedColumns[1])) {
				query.append(" ORDER BY ");
				query.append(selectCalculatedColumns[1]);
			} 
		}
		return query.toString();
	}
	
	/**
	 * Get the original name of the attribute for a given field name.
	 * 
	 * @param mappedName
	 * @return Original name of the field
	 */
	public String getOriginalName(String mappedName)
	{
		// Accepts bare or table-qualified column names and bucket column names; returns null for
		// any name not registered by buildMappings.
		return fieldNameToAttr.get(mappedName);
	}
	
	/**
	 * With an empty filter, the statement has no WHERE clause and targets every row of the table.
	 */
	public String buildDelete()
	{
		StringBuffer query = new StringBuffer();
		query.append("DELETE FROM ").append(getTable(false));
		String filter = getFilterForDelete();
		if (!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(filter))
			query.append(" WHERE ").append(filter);
		return query.toString();
	}
	
	public String getFilterForDelete()
	{
		// Same two-pass binding as getFilter, applied to the base filter.
		String where = super.getFilter();
		where = MDOUtilities.bindAttributes(null, where, false, attrToFieldName);
		return MDOUtilities.bindMappings(where, nameValuePair);
	}
	
	public Map<String, String> getAttributeNameValues() throws KPIValidationException
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
        // Reads indexed pairs 1 through 128. Every index without a name is stored under the single
        // null key, so that entry ends up holding the value of the highest unset index.
        for(int x=1; x <= 128; x++){
                String attrName = "AttributeName."+x;
                String attrNamevalue = input.getParameter(attrName);

                String attrValue = "AttributeValue."+x;
                String value = input.getParameter(attrValue);

                params.put(attrNamevalue, value);
        }
        
        // The comma-separated form runs after the indexed pairs and overwrites names they share.
        // Names without a matching value get "", so "Value,Shift" with "5" gives Value=5 and
        // Shift="".
        String commSepratedAttributeName = input.getParameter("AttributeName");
        String commSepratedAttributeValue = input.getParameter("AttributeValue");
        
        if( commSepratedAttributeName!= null && !"".equalsIgnoreCase(commSepratedAttributeName) &&
        		commSepratedAttributeValue!= null && !"".equalsIgnoreCase(commSepratedAttributeValue)){
        	String[] AttributeNameArray = commSepratedAttributeName.split(",");
        	String[] AttributeValueArray = commSepratedAttributeValue.split(",");
        	for( int i= 0; i< AttributeNameArray.length; i++){
        		params.put(AttributeNameArray[i], i < AttributeValueArray.length ? AttributeValueArray[i] : "");
        	}
        }
        //validate Value and Timestamp attribute
        if(!params.containsKey("Value") || (!params.containsKey("TimeStamp") 
                && !(kpiDef.getAttribute("TimeStamp").getSourceName()).equals("datenow")))
        	throw new KPIValidationException("MANDATORY_DIMENSIONS");
        else if(!params.containsKey("TimeStamp") && (kpiDef.getAttribute("TimeStamp").getSourceName()).equals("datenow")){
			// Value is always required. TimeStamp may be missing only when the definition's
			// TimeStamp source is "datenow"; it is then set to the current time formatted with
			// dateFormat. Otherwise MANDATORY_DIMENSIONS is thrown.
			SimpleDateFormat df = new SimpleDateFormat(dateFormat);
			String value = df.format(Calendar.getInstance().getTime());
			params.put("TimeStamp", value);
        }
		return params;
	}
	
	/**
	 * The column list starts with the request's named attributes in index order, then the
	 * definition attributes left unnamed, then the calculated bucket columns; positions are
	 * recorded in attributesPositions as they are placed.
	 */
	public StringBuffer buildInsert() throws Exception
	{
		List<MDOAttribute> attributes = kpiDef.getAttributes();

		StringBuffer buffer = new StringBuffer();
		// Unlike the other builders, this asks the DAO to check that the table exists.
		buffer.append("INSERT INTO ").append(getTable(true)).append(" (");
		
		List<String> specifiedDimensions = new ArrayList<String>();
		List<String> availableDimensions = new ArrayList<String>();
		availableDimensions.addAll(attrToFieldName.keySet());
		int lastIndex = 0;
		// With AttributeName.1=Value and AttributeName.3=TimeStamp over attributes TimeStamp,
		// Value and Shift, this gives "[Value],[TimeStamp],[Shift]," with positions Value=1,
		// TimeStamp=3 and Shift=4.
		for(int i=1; i <= 128; i++){
			String attribute = input.getParameter("AttributeName."+i);
			if(!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(attribute)){
				buffer.append("[").append(attribute).append("]").append(",");
				specifiedDimensions.add(attribute);
				attributesPositions.put(attribute, i);
				lastIndex = i;
			}
		}
		
		//insert rest of attributes which are not specified.
		availableDimensions.removeAll(specifiedDimensions);
		// Unnamed attributes are numbered from one past the highest named index, so gaps left by
		// unused indices stay in the numbering.
		++lastIndex;
		for(String attr : availableDimensions){
			buffer.append("[").append(attr).append("]").append(",");
			attributesPositions.put(attr, lastIndex++);
		}
		
		buffer.append("KPI_HOUR").append(", ").append("KPI_DAY").append(", ").append("KPI_WEEK").append(", ").append("KPI_MONTH").append(", ").append("KPI_YEAR").append(" ");

		// Quarter and minute columns are written only when the definition carries them, the same
		// flags buildSelect checks.
		if (kpiDef.isQuarterAndMinutesGranularity() || kpiDef.isQuarterGranularity()) {
			buffer.append(" , ").append("KPI_QUARTER");
		}
		if (kpiDef.isQuarterAndMinutesGranularity()) 
		{
			buffer.append(" , ").append("KPI_MINUTE");
		}
		buffer.append(")");
		buffer.append(" VALUES(");
		
		// One value slot per definition attribute, each followed by a comma. A value such as
		// "[Param.2]" that matches placeholderPattern is copied as is; anything else becomes
		// "[AttributeValue.N]" for the same index.
		for(int x = 0; x < attributes.size(); x++){
			
			String value = input.getParameter("AttributeValue."+(x+1));
			if(value == null)value = "";
			if(value.startsWith("[") && placeholderPattern.matcher(value).matches()){
				buffer.append(value);
			}else {
				buffer.append("[AttributeValue.").append(x+1).append("]");
			}
			buffer.append(",");
		}
		return buffer;
	} 
	/**
	 * Arguments are epoch milliseconds. Granularity and aggregation are checked only outside
	 * preview mode, and the result is the total size of startTimes after appending.
	 */
	public int getInterval(long qStartTimes, long qEndTimes) throws KPIValidationException{
		KPIAggregation aggregation = kpiDef.getAggregation();
		if(com.sap.lhcommon.util.StringUtil.isNullOrEmpty(granularity) && isTest.trim().equalsIgnoreCase("false")){
         	throw new KPIValidationException("NO_GRANULARITY_DEFINED");
        }
        if(com.sap.lhcommon.util.StringUtil.isNullOrEmpty(aggregation==null?null:aggregation.name()) && isTest.trim().equalsIgnoreCase("false")){
        	throw new KPIValidationException("NO_AGGREGATION_DEFINED");
        }
        
     //Return a single interval unless filtering by time period and date.
        if(!isUseTimeperiodAndDate && 
        	(isTest.trim().equalsIgnoreCase("true") || aggregation.name().equalsIgnoreCase(KPIAggregation.MIN.name()) || aggregation.name().equalsIgnoreCase(KPIAggregation.MAX.name())||
       			aggregation.name().equalsIgnoreCase(KPIAggregation.AVG.name()) || aggregation.name().equalsIgnoreCase(KPIAggregation.SUM.name()) || aggregation.name().equalsIgnoreCase(KPIAggregation.RANGE.name()))){
        		  // The five listed aggregations, or preview mode, give one interval spanning the
        		  // whole range. Any other aggregation, or time-period filtering, falls through to
        		  // the per-day paths below.
        		  statsMode=false;
        		  startTimes.add(TimeUtil.timeToFormattedString(qStartTimes, dateFormat));
                  endTimes.add(TimeUtil.timeToFormattedString(qEndTimes, dateFormat));
       			  return 1; 
        	}
        	
			
	    
	    // These formatted strings are passed on as the first-day start and last-day end values.
	    String startDate=TimeUtil.timeToFormattedString(qStartTimes, dateFormat);
	    String endDate=TimeUtil.timeToFormattedString(qEndTimes, dateFormat);
	    java.util.Calendar cStartDate=new java.util.GregorianCalendar();
	    cStartDate.setTimeInMillis(qStartTimes);
	    java.util.Calendar cEndDate=new java.util.GregorianCalendar();
	    cEndDate.setTimeInMillis(qEndTimes);
	    // Raw granularity always yields one interval, even when time-period filtering is on.
	    if(granularity.equalsIgnoreCase(KPIGranularity.RAW.name()))
	    {
					startTimes.add(TimeUtil.timeToFormattedString(qStartTimes, dateFormat));
					endTimes.add(TimeUtil.timeToFormattedString(qEndTimes, dateFormat));
					return 1;
	    }
	    return calculateTimeIntervalsForTimeShiftMode(cStartDate,cEndDate,qStartTimes,qEndTimes,startDate,endDate);
	}
	
	/**
	 * Builds one interval per calendar day from the start day until the query end, clipped to the
	 * shift window by comparing getTimePart values. The query start's time part is fixed, so the
	 * same start branch runs every day. For a 06:00–14:00 shift and a query from day 1 08:00 to
	 * day 3 10:00, this gives three 08:00 to 10:00:00.999 intervals.
	 */
	private int calculateTimeIntervalsForTimeShiftMode(java.util.Calendar cStartDate,java.util.Calendar cEndDate,long startTime,long endTime, String startDate,String endDate)
    {
		long startQueryTimePart = TimeUtil.getTimePart(startTime);
		long endQueryTimePart = TimeUtil.getTimePart(endTime);
		long startLongTimeForShift = TimeUtil.getTimePart(startTimeForShift.getTimeInMillis());
		long endLongTimeForShift = TimeUtil.getTimePart(endTimeForShift.getTimeInMillis());
		
		// Iterate day by day until the query end time is reached.
		while (cStartDate.getTimeInMillis() < endTime)
		{
            // Calculate the start time for the day's query.
			if( (startQueryTimePart >= startLongTimeForShift) && (startQueryTimePart <= endLongTimeForShift) ) {
				// If query start time is in between start and end time for Shift, then use query start time of day as is.
				java.util.Calendar cQueryStart = new java.util.GregorianCalendar();
				// The query start lies inside the shift, so each day starts at the query's own
				// clock time, milliseconds included.
				cQueryStart.setTimeInMillis(startTime);
				cStartDate.set(Calendar.HOUR_OF_DAY, cQueryStart.get(Calendar.HOUR_OF_DAY));
				cStartDate.set(Calendar.MINUTE, cQueryStart.get(Calendar.MINUTE));
				cStartDate.set(Calendar.SECOND, cQueryStart.get(Calendar.SECOND));
				cStartDate.set(Calendar.MILLISECOND, cQueryStart.get(Calendar.MILLISECOND));
				startDate = TimeUtil.timeToFormattedString(cStartDate.getTimeInMillis(), dateFormat);
				startTimes.add(startDate);		
			}
			else if ( startQueryTimePart < startLongTimeForShift) {
				// If query start time is less, then new start date should be the start time for shift.
				cStartDate.set(Calendar.HOUR_OF_DAY, startTimeForShift.get(Calendar.HOUR_OF_DAY));
				cStartDate.set(Calendar.MINUTE, startTimeForShift.get(Calendar.MINUTE));
				cStartDate.set(Calendar.SECOND, startTimeForShift.get(Calendar.SECOND));
				cStartDate.set(Calendar.MILLISECOND, 0);
				startDate = TimeUtil.timeToFormattedString(cStartDate.getTimeInMillis(), dateFormat);
				startTimes.add(startDate);
			
			}else{
				// Second 60 rolls the lenient Calendar over to midnight of the next day. The
				// shift-start time is applied there only if that midnight is still before the
				// query end.
				cStartDate.set(Calendar.HOUR_OF_DAY, 23);
				cStartDate.set(Calendar.MINUTE, 59);
				cStartDate.set(Calendar.SECOND, 60);
				// If query start time is more, then new start date should be the start time for shift of next day.
				if(cStartDate.getTimeInMillis() < endTime ) {
					cStartDate.set(Calendar.HOUR_OF_DAY, startTimeForShift.get(Calendar.HOUR_OF_DAY));
					cStartDate.set(Calendar.MINUTE, startTimeForShift.get(Calendar.MINUTE));
					cStartDate.set(Calendar.SECOND, startTimeForShift.get(Calendar.SECOND));
					cStartDate.set(Calendar.MILLISECOND, 0);
					startTimes.add(TimeUtil.timeToFormattedString(cStartDate.getTimeInMillis(), dateFormat));					
				}
			}
			// Calculate the end time for the day's query.
		
			if(endQueryTimePart <= endLongTimeForShift) {
				cStartDate.set(Calendar.HOUR_OF_DAY, cEndDate.get(Calendar.HOUR_OF_DAY));
				cStartDate.set(Calendar.MINUTE,cEndDate.get(Calendar.MINUTE));
				cStartDate.set(Calendar.SECOND, cEndDate.get(Calendar.SECOND));
				cStartDate.set(Calendar.MILLISECOND, 999);
				endTimes.add(TimeUtil.timeToFormattedString(cStartDate.getTimeInMillis(), dateFormat));
			}
			else {
				cStartDate.set(Calendar.HOUR_OF_DAY, endTimeForShift.get(Calendar.HOUR_OF_DAY));
				cStartDate.set(Calendar.MINUTE, endTimeForShift.get(Calendar.MINUTE));
				cStartDate.set(Calendar.SECOND, endTimeForShift.get(Calendar.SECOND));
				cStartDate.set(Calendar.MILLISECOND, 999);
				endTimes.add(TimeUtil.timeToFormattedString(cStartDate.getTimeInMillis(), dateFormat));
	        }			
			// Move cStartDate to the start of the next day.
			cStartDate.set(Calendar.HOUR_OF_DAY, 23);
			cStartDate.set(Calendar.MINUTE,59);
			cStartDate.set(Calendar.SECOND, 60);									
			}	  
		 return startTimes.size();  

		
	}
	
	public boolean isStatsMode() {
		return statsMode;
	}
	
	
	/**
	 * Without a time period the shift calendars keep their creation-time values. Failures go to
	 * ErrorHandler, not to the caller, so construction still completes.
	 */
	public void calculateTimeIntervalForTimeShiftMode( QueryData data){
		try {
			com.sap.xmii.Illuminator.time.TimeParams timeParams = new com.sap.xmii.Illuminator.time.TimeParams(data);
			String sTimePeriod = timeParams.getTimePeriod();	
			if (sTimePeriod != null){
				com.sap.xmii.Illuminator.system.QueryTimes qt;
				// TimeEngine turns the period into absolute start and end instants; only their
				// clock portions later matter for the shift comparisons.
				qt = com.sap.xmii.Illuminator.time.TimeEngine.setTimePeriod(new com.sap.xmii.Illuminator.time.TimeParams(data));
				long StartTime = qt.getStartTime();
				long EndTime = qt.getEndTime();					
				startTimeForShift.setTimeInMillis(StartTime);
				endTimeForShift.setTimeInMillis(EndTime);
			}
		} catch (java.sql.SQLException ex) {
			ErrorHandler.handleError(this, ex);
		} catch (Exception e) {
			ErrorHandler.handleError(this,"SQL_ERROR",e);
		}
	}
	
	/**
	 * Builds daily intervals, each day ending at 23:59:59 and the next starting at the following
	 * midnight. With time-period filtering on, the first start, each day end and each next start
	 * are clamped to the shift window.
	 */
	private int calculateTimeIntervalsForDay(java.util.Calendar cStartDate,java.util.Calendar cEndDate,long startTime,long endTime, String startDate,String endDate)
    {
		long endRange=0;
		if(isUseTimeperiodAndDate){
			long startDatelong=TimeUtil.stringToTime(startDate, dateFormat);
			long startDateTimePart = TimeUtil.getTimePart(startDatelong);
			long startTimeForShiftTimePart = TimeUtil.getTimePart(startTimeForShift.getTimeInMillis());
			long endTimeForShiftTimePart = TimeUtil.getTimePart(endTimeForShift.getTimeInMillis());
			// A start inside the shift is used as is; a start before the shift is moved to the
			// shift start. Only the inside case adds to startTimes here.
			if( (startDateTimePart >= startTimeForShiftTimePart) && (startDateTimePart <= endTimeForShiftTimePart) ) {
				// If query start time is in between start and end time for Shift, then use query start date as is.
				startTimes.add(startDate);		
			}
			else 
			if ( startDateTimePart < startTimeForShiftTimePart) {
				// If query start time is less, then new start date should be the start time for shift. 
				java.util.Calendar temp=new java.util.GregorianCalendar();
				temp.setTimeInMillis(TimeUtil.stringToTime(startDate, dateFormat));
				temp.set(Calendar.HOUR_OF_DAY, startTimeForShift.get(Calendar.HOUR_OF_DAY));
				temp.set(Calendar.MINUTE, startTimeForShift.get(Calendar.MINUTE));
				temp.set(Calendar.SECOND, startTimeForShift.get(Calendar.SECOND));
				startDate=TimeUtil.timeToFormattedString(temp.getTimeInMillis(), dateFormat);
			}
			
		}else{
			startTimes.add(startDate);
		}
    	
    	
		
		// endRange starts at 0, so the loop runs at least once and stops when a day's 23:59:59
		// reaches endTime.
		while(endRange<=endTime)
		{
			
			cStartDate.set(Calendar.HOUR_OF_DAY, 23);
			cStartDate.set(Calendar.MINUTE, 59);
			cStartDate.set(Calendar.SECOND, 59);
			endRange=cStartDate.getTimeInMillis();
			
			if(endRange>=endTime){
				break;
			}
			
			if(isUseTimeperiodAndDate){
				long endRangeTimePart=TimeUtil.getTimePart(endRange);
				long endTimeForShiftTimePart=TimeUtil.getTimePart(endTimeForShift.getTimeInMillis());
				// A day end later than the shift end is pulled back to the shift end. The calendar
				// is then reset to 23:59:59, so the next-midnight rollover still works.
				if(endRangeTimePart>endTimeForShiftTimePart){
					cStartDate.set(Calendar.HOUR_OF_DAY, endTimeForShift.get(Calendar.HOUR_OF_DAY));
					cStartDate.set(Calendar.MINUTE, endTimeForShift.get(Calendar.MINUTE));
					cStartDate.set(Calendar.SECOND, endTimeForShift.get(Calendar.SECOND));
					endRange=cStartDate.getTimeInMillis();
					cStartDate.set(Calendar.HOUR_OF_DAY, 23);
					cStartDate.set(Calendar.MINUTE, 59);
					cStartDate.set(Calendar.SECOND, 59);
					
				}
			}	
			
			endTimes.add(TimeUtil.timeToFormattedString(endRange, dateFormat));
			
			// Second 60 moves from 23:59:59 to the next day's 00:00:00, which becomes the next
			// interval's start.
			cStartDate.set(Calendar.SECOND, 60);
			startTime=cStartDate.getTimeInMillis();
			if(isUseTimeperiodAndDate){
					long startRangeTimePart=TimeUtil.getTimePart(startTime);
					long startTimeForShiftTimePart=TimeUtil.getTimePart(startTimeForShift.getTimeInMillis());
				if(startRangeTimePart<startTimeForShiftTimePart ){
					cStartDate.set(Calendar.HOUR_OF_DAY, startTimeForShift.get(Calendar.HOUR_OF_DAY));
					cStartDate.set(Calendar.MINUTE, startTimeForShift.get(Calendar.MINUTE));
					cStartDate.set(Calendar.SECOND, startTimeForShift.get(Calendar.SECOND));
					startTime=cStartDate.getTimeInMillis();
					
				}	
			}
				startTimes.add(TimeUtil.timeToFormattedString(startTime, dateFormat));
			}	
			
			
			// The last day has a start but no end yet; it is closed with endDate, clamped to the
			// shift end when filtering is on.
			if(startTimes.size()>endTimes.size()){
				
				if(isUseTimeperiodAndDate){
					long endDatelong=TimeUtil.stringToTime(endDate, dateFormat);
					long endDateTimePart = TimeUtil.getTimePart(endDatelong);
					long endTimeForShiftTimePart = TimeUtil.getTimePart(endTimeForShift.getTimeInMillis());
					if(endDateTimePart > endTimeForShiftTimePart){
						java.util.Calendar temp=new java.util.GregorianCalendar();
						temp.setTimeInMillis(TimeUtil.stringToTime(endDate, dateFormat));
						temp.set(Calendar.HOUR_OF_DAY, endTimeForShift.get(Calendar.HOUR_OF_DAY));
						temp.set(Calendar.MINUTE, endTimeForShift.get(Calendar.MINUTE));
						temp.set(Calendar.SECOND, endTimeForShift.get(Calendar.SECOND));
						endDate=TimeUtil.timeToFormattedString(temp.getTimeInMillis(), dateFormat);
					}
				}
				
				endTimes.add(endDate);
			}	
	  return startTimes.size();
	}
	
	/**
	 * Steps forward one week at a time. Each end is 23:59:59 on the same weekday a week later, and
	 * each next start is the following midnight. The first start keeps the exact query start.
	 */
	private int calculateTimeIntervalsForWeek(java.util.Calendar cStartDate,java.util.Calendar cEndDate,long startTime,long endTime, String startDate,String endDate)
    {
		long endRange=0;
		
        startTimes.add(startDate);//Retains same date for start.
		
		while(endRange<=endTime)
		{
			
			// WEEK_OF_YEAR past the year's last week rolls into the next year through the lenient
			// Calendar.
			cStartDate.set(Calendar.WEEK_OF_YEAR, cStartDate.get(Calendar.WEEK_OF_YEAR)+1);
			cStartDate.set(Calendar.HOUR_OF_DAY, 23);
			cStartDate.set(Calendar.MINUTE, 59);
			cStartDate.set(Calendar.SECOND, 59);
			endRange=cStartDate.getTimeInMillis();
			
			if(endRange>=endTime){
				break;
			}
			endTimes.add(TimeUtil.timeToFormattedString(endRange, dateFormat));
			cStartDate.set(Calendar.SECOND, 60);
			startTime=cStartDate.getTimeInMillis();
			startTimes.add(TimeUtil.timeToFormattedString(startTime, dateFormat));
		}
		
		
		// The final partial interval is closed with the query end string.
		if(startTimes.size()>endTimes.size()){
			endTimes.add(endDate);//Add end Date for last day.
		}
	  
	  return startTimes.size();//generated date intervals
	}
	
	/**
	 * Same scheme as the weekly version, but stepping one month at a time through the lenient
	 * Calendar's MONTH field.
	 */
	private int calculateTimeIntervalsForMonth(java.util.Calendar cStartDate,java.util.Calendar cEndDate,long startTime,long endTime, String startDate,String endDate)
    {
		
		long endRange=0;
		
        startTimes.add(startDate);//Retains same date for start.
		
		while(endRange<=endTime)
		{
			
			cStartDate.set(Calendar.MONTH, cStartDate.get(Calendar.MONTH)+1);
			cStartDate.set(Calendar.HOUR_OF_DAY, 23);
			cStartDate.set(Calendar.MINUTE, 59);
			cStartDate.set(Calendar.SECOND, 59);
			endRange=cStartDate.getTimeInMillis();
			
			if(endRange>=endTime){
				break;
			}
			endTimes.add(TimeUtil.timeToFormattedString(endRange, dateFormat));
			cStartDate.set(Calendar.SECOND, 60);
			startTime=cStartDate.getTimeInMillis();
			startTimes.add(TimeUtil.timeToFormattedString(startTime, dateFormat));
		}
		
		
		if(startTimes.size()>endTimes.size()){
			endTimes.add(endDate);//Add end Date for last day.
		}
	  
	  return startTimes.size();//generated date intervals
	}
	
	
	@Override
	public String getDateFormat() {
		return dateFormat;
	}
	/**
	 * Returns the live map, so changes by callers affect this object. It is empty until
	 * buildInsert runs.
	 */
	public Map<String,Integer> getSpecifiedDimensionsPositions(){
		return attributesPositions;
	}
	
	/**
	 * Matches "Param.N" with an optional opening and an optional closing bracket, each independent
	 * of the other, so "[Param.4" and "Param.4]" also match.
	 */
	static Pattern paramPattern = Pattern.compile("(\\[{0,1}?)Param\\.(\\d+?)(\\]{0,1}?)");
	/**
	 * A bracketed name of word characters and dots, such as "[Param.2]" or "[AttributeValue.1]";
	 * buildInsert copies such values without changes.
	 */
	private static final Pattern placeholderPattern = Pattern.compile("\\[[\\w.]+\\]");
	// Returns the number of a "Param.N" or "[Param.N]" reference, or an empty string.
	public String getParamNumber(String param){
		// Scans back from the end, collecting characters up to the last dot and dropping "]":
		// "[Param.12]" gives "12", "Param.3" gives "3", and "Value" gives "".
		if(com.sap.lhcommon.util.StringUtil.isNullOrEmpty(param))return "";
		
		String pnumber = "";
		Matcher match = paramPattern.matcher(param);
		if(match.matches())
		{
			StringBuilder sb = new StringBuilder();
			
			for(int i = param.length()-1; i >= 0; i--)
			{
				char ch = param.charAt(i) ;
				if(ch == '.')
					break;
				if(ch != ']')
				sb.insert(0, ch);
			}
			
			pnumber = sb.toString();
		}
		
		return pnumber;
	}
	
	/**
	 * Exposes the parsed UseTimePeriodAndDate flag.
	 */
	public boolean isCheckedfilterOnDateAndTimePeriod() {
		return isUseTimeperiodAndDate;
	}
	
	
	/**
	 * Finds the newest timestamp that passes the filter. It reads the definition's database table
	 * name, not getTable, and uses no alias, and it wraps the column in the shared SQL bracket
	 * constants.
	 */
	public String prepareQueryForFindingTimestampsForCurrentValue() {
		StringBuilder selectClause = new StringBuilder("SELECT ");
		selectClause.append("MAX").append(com.sap.xmii.common.Constants.SQL_BRACKETS_OPEN).append(attrToFieldName.get("TimeStamp")).append(com.sap.xmii.common.Constants.SQL_BRACKETS_CLOSE);
		selectClause.append(" FROM ").append(kpiDef.getDatabaseTableName());
		String filter = getFilter();
		if (!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(filter))
		{
			selectClause.append(" WHERE ").append(filter);
		}
		return selectClause.toString();
	}
	
	/**
	 * constructs and returns the select query for fetching current value in the Time Bound mode
	 * @return select query string
	 */
	public String buildSelectForCurrentValue() throws KPIValidationException {
		// Returns raw rows, newest first, with the same dimension parsing and validation as the
		// Raw branch of getSelectColumns. The [SD] and [ED] bounds are added whatever TimeBound
		// says.
		StringBuilder query=new StringBuilder("SELECT ");
		String timestampColumn = attrToFieldName.get("TimeStamp");
		query.append(timestampColumn).append(", ").append(attrToFieldName.get("Value"));
		String selectedAttributes=input.getParameter("Attributes");
		if (!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(selectedAttributes)){
			String[] attributeArray = selectedAttributes.split(",");
			for(String attribute : attributeArray) {
				if(attribute.indexOf("[") > 0 || attribute.indexOf("]") > 0){
					if(!attribute.contains("Value") && !attribute.contains("TimeStamp")){
						attribute = attribute.substring(attribute.indexOf("[")+1, attribute.indexOf("]"));
						if (!attributeNames.contains(attribute)) {   
							throw new KPIValidationException("INVALID_SELECTED_DIMENSIONS", attribute);	
						}
						query.append(", ").append(attrToFieldName.get(attribute));
					}
				}
			}
		}
		// The table has no alias here, so the columns and the bound filter appear unqualified.
		query.append(" FROM ").append(kpiDef.getDatabaseTableName()).append(" WHERE ").append(timestampColumn);
		query.append(" >= [SD] AND ").append(timestampColumn).append(" <= [ED] ");
		String filter = getFilter();
		if (!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(filter))
		{
			query.append(" AND ").append(filter);
		}
		query.append(" ORDER BY ").append(timestampColumn).append(" DESC");
		return query.toString();
	}
	
	/**
	 * checks whether input string is a timezone specific date format or not.
	 * will return true if string matches one of the timezone specific formats
	 * else it will return false
	 */
	public boolean isTimezoneSpecificDateFormat(String dateformat){
		// Exact, case-sensitive membership: "MM/dd/yyyy HH:mm:ss z" returns true, while the
		// default "MM/dd/yyyy HH:mm:ss" returns false.
		if(!com.sap.lhcommon.util.StringUtil.isNullOrEmpty(dateformat) && timezoneSpecificFormats.contains(dateformat)){
			return true;
		}
		return false;
	}
	
}
