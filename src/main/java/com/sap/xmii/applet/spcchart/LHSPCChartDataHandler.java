/*
 * Turns the chart's settings into a map of extra query properties, runs the query through the
 * chart, and loads the returned tables into the chart's upper, lower and samples datasets and its
 * statistics list. updateData drives the sequence: setExtraProperties, fetch the result model,
 * QueryBegin, then DatasetStart, ProcessRecord per row and DatasetEnd for each table, then
 * QueryComplete, and finally clearing the query's extra properties. The table counter nRowsetID
 * decides how a row is read, so the server must return statistics, upper data, upper alarms,
 * sample details, lower data and lower alarms in that order. Column metadata and the attribute
 * name/value vectors are fields shared by every row handler. setQuery registers the handler as a
 * query listener, so date range changes reach queryDateRangeChanged.
 */
package com.sap.xmii.applet.spcchart;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.security.SecureRandomUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.applet.query.QueryChangeListener;
import com.sap.xmii.applet.query.QueryChangedEvent;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.Table;
import com.sap.xmii.protocol.UserMessage;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * Default SPC Data Handler
 * 
 */
public class LHSPCChartDataHandler implements QueryChangeListener
{
	// Data Column indexes
	private final static int POSITION_COLUMN_INDEX = 0;
	/**
	 * In the statistics table, index 0 holds the statistic name and index 1 holds its numeric
	 * value. In the upper and lower data tables, index 1 is the point ID and index 0 is not read.
	 */
	private final static int ID_COLUMN_INDEX = 1;
	private final static int VALUE_COLUMN_INDEX = 2;
	private final static int LCL_COLUMN_INDEX = 3;
	private final static int CL_COLUMN_INDEX = 4;
	private final static int UCL_COLUMN_INDEX = 5;
	private final static int LSL_COLUMN_INDEX = 6;
	private final static int TARGET_COLUMN_INDEX = 7;
	private final static int USL_COLUMN_INDEX = 8;
	private final static int TIMESTAMP_COLUMN_INDEX = 9;
	private final static int COMMENTS_COLUMN_INDEX = 10;
	private final static int SUPPRESSED_COLUMN_INDEX = 11;
	/**
	 * Every column from index 12 up to the table's column count is copied as a named attribute of
	 * the point.
	 */
	private final static int FIRSTATTRIBUTE_COLUMN_INDEX = 12;
	
	// Data Detail Column Indexes
	private final static int DETAIL_GROUP_COLUMN_INDEX = 0;
	/**
	 * Sample detail rows have their own layout: group, position, ID, value and timestamp, with
	 * attributes starting at column 5.
	 */
	private final static int DETAIL_POSITION_COLUMN_INDEX= 1;
	private final static int DETAIL_ID_COLUMN_INDEX= 2;
	private final static int DETAIL_VALUE_COLUMN_INDEX= 3;
	private final static int DETAIL_TIMESTAMP_COLUMN_INDEX = 4;
	private final static int DETAIL_FIRSTATTRIBUTE_COLUMN_INDEX = 5;
	
	// Alarm Column Indexes
	private final static int ALARMPOSITION_COLUMN_INDEX = 0;
	/**
	 * Alarm rows give the position of the data item they belong to, then the alarm text and the
	 * rule name.
	 */
	private final static int ALARMDESCRIPTION_COLUMN_INDEX = 1;
	private final static int ALARMRULENAME_COLUMN_INDEX = 2;
	
	// Transformation Stylesheet
	private final static String SPC_TRANSFORMATION_STYLESHEET = "IllumSPC.xsl";
	
	// General Placeholder for source properties
	public final static String START_DATE_PLACEHOLDER = "[SD]";
	/**
	 * Placeholders are matched case-insensitively against limit-source parameters in
	 * setExtraProperties, so "[sd]" is treated the same as "[SD]".
	 */
	public final static String END_DATE_PLACEHOLDER = "[ED]";
	public final static String CHARTNAME_PLACEHOLDER = "[CHARTNAME]";
	public final static String CHARTTYPE_PLACEHOLDER = "[CHARTTYPE]";
	/**
	 * A prefix, not a full token: only the rest of the parameter after "[Param." is parsed as an
	 * int. "[Param.2" becomes query.getParam(2). Any trailing text, such as a closing bracket,
	 * makes parseInt throw, and the parameter is then passed on unchanged.
	 */
	public final static String PARAM_PLACEHOLDER = "[Param.";
	
	// Named Constants
	public final static String XML_DATE_FORMAT = "YYYY-MM-DD HH:mm:ss";

	/**
	 * Allows up to twelve fractional digits and drops trailing zeros, so 2.50 formats as "2.5" and
	 * 3.0 as "3".
	 */
	private final static String MAX_DECIMAL_FORMAT = "0.############";
	/**
	 * English symbols fix the decimal separator to a period whatever the default locale is, so
	 * numeric properties keep one text form.
	 */
	private DecimalFormat df = new DecimalFormat(MAX_DECIMAL_FORMAT,new DecimalFormatSymbols(Locale.ENGLISH));
	
	/**
	 * Counts the tables seen in the current result. QueryBegin resets it, DatasetStart increments
	 * it, and ProcessRecord switches on it.
	 */
	private int nRowsetID;
	/**
	 * Counts the rows handled by the data, detail and alarm handlers since QueryBegin. Statistics
	 * rows do not increment it.
	 */
	private int nRowID;
	/**
	 * Column count of the table being read. It is the upper bound of the attribute-copy loops.
	 */
	private int nColumns;
	/**
	 * The same two vectors are cleared and refilled for every row, and these instances are what
	 * each appendDataValue call receives.
	 */
	private Vector<String> vNames = new Vector<String>();
	private Vector<VariantData> vValues = new Vector<VariantData>();
	/**
	 * Metadata of the table being read, set by updateData per table and cleared by QueryBegin. The
	 * attribute loops take their column names from it.
	 */
	private MetaData[] colMetaData;
	private SPCChartComponent chart;
	/**
	 * updateData refuses to run while this is null. setExtraProperties dereferences it without a
	 * check.
	 */
	private DataQuery query;
	
	/**
	 * Set the query to use for data retrieval
	 * @param query
	 */
	public void setQuery(DataQuery query)
	{
		// A null query is stored as is and no listener is added.
		this.query = query;
		
		if(query != null)
			query.addQueryChangeListener(this);
	}
	
	/**
	 * Set the chart to bind the data handler to
	 * @param chart
	 */
	public void setChart(SPCChartComponent chart)
	{
		// Must be set before any other method runs, because almost every method here dereferences
		// the chart without a null check.
		this.chart = chart;		
	}
	
	/**
	 * Set Query Extra Properties
	 */
	public void setExtraProperties()
	{
		// A new map is built on each call and passed to the query at the end. updateData clears it
		// from the query once the result has been processed.
		Map<String,String> pExtras = new HashMap<String,String>();
		
		// The transform is named by class and sent as a plain property value for the query to
		// apply.
		pExtras.put("CalculationTransform","java://com.sap.xmii.Illuminator.spc.SPCTransformer");
		pExtras.put("ValueColumns",chart.getValueColumns());
		pExtras.put("IDColumns",chart.getIDColumns());
		pExtras.put("AttributeColumns",chart.getAttributeColumns());
		pExtras.put("TimestampColumn",chart.getTimestampColumn());
		pExtras.put("LSLColumn",chart.getLSLColumn());
		pExtras.put("TargetColumn",chart.getTargetColumn());
		pExtras.put("USLColumn",chart.getUSLColumn());
		pExtras.put("UpperLCLColumn",chart.getUpperLCLColumn());
		pExtras.put("UpperCLColumn",chart.getUpperCLColumn());
		pExtras.put("UpperUCLColumn",chart.getUpperUCLColumn());
		pExtras.put("LowerLCLColumn",chart.getLowerLCLColumn());
		pExtras.put("LowerCLColumn",chart.getLowerCLColumn());
		pExtras.put("LowerUCLColumn",chart.getLowerUCLColumn());
		// Most booleans are encoded as "1"/"0" through boolToString.
		// EnableSpecificationLimitTransitions below uses Boolean.toString and is sent as
		// "true"/"false".
		pExtras.put("UseSubGroupAvg",boolToString(chart.isUseSubGroupAvg()));
        //RequestID is a random number seeded from the current time
		Random r  = new Random( (long) (System.currentTimeMillis() * SecureRandomUtil.nextDouble()) );
		// Math.abs(Integer.MIN_VALUE) is still negative, so in that single case the ID reads
		// "REQ-2147483648".
		String sRequestID = "REQ" + Integer.toString(Math.abs(r.nextInt()));
		pExtras.put("RequestID",sRequestID);
		pExtras.put("ChartName",chart.getChartName());
		pExtras.put("ReversePointOrder",boolToString(chart.isReversePointOrder()));
		pExtras.put("ShowSuppressedPoints",boolToString(chart.isShowSuppressedPoints()));
		pExtras.put("ShowCommentFlag",boolToString(chart.isShowCommentFlag()));
		pExtras.put("SubgroupSize",Integer.toString(chart.getSubgroupSize()));
		// Limits go through the shared English formatter, so 10.25 is sent as "10.25" and 12.0 as
		// "12".
		pExtras.put("LSL",df.format(chart.getLSL()));
		pExtras.put("Target",df.format(chart.getTarget()));
		pExtras.put("USL",df.format(chart.getUSL()));
		pExtras.put("Lambda",df.format(chart.getLambda()));
		pExtras.put("Type",chart.getAnalysisType());
		pExtras.put("ToleranceType",Integer.toString(chart.getToleranceType()));
		pExtras.put("EnableSpecificationLimitTransitions",Boolean.toString(chart.isEnableSpecificationLimitTransitions()));
		pExtras.put("UpperChartType",chart.getUpperChartType());
		
		// Sample Size items
		String attrType = chart.getAnalysisType();
		
		// Only the "ATTR" analysis type sends a sample size column and size. Every other type,
		// including null, sends an empty column name and no SampleSize key.
		if(attrType != null && attrType.equals("ATTR"))
		{
			pExtras.put("SampleSizeColumn",chart.getSampleSizeColumn());
			pExtras.put("SampleSize",Integer.toString(chart.getSampleSize()));
		}
		else
			pExtras.put("SampleSizeColumn","");
		
		// Box-Whisker items
		if(chart.getEnumeratedUpperChartType() == SPCChartComponent.BOXWHISKER_SUBCHART_TYPE)
		{
			// Box-whisker settings are added only when the upper chart is a box-whisker chart, so
			// the key is absent otherwise rather than empty.
			pExtras.put("BoxWhiskerType",chart.getBoxWhiskerType());
			pExtras.put("BoxWhiskerCenterType",chart.getBoxWhiskerCenterType());
			pExtras.put("BoxLowerLimit",df.format(chart.getBoxLowerLimit()));
			pExtras.put("BoxUpperLimit",df.format(chart.getBoxUpperLimit()));
			pExtras.put("WhiskerLowerLimit",df.format(chart.getWhiskerLowerLimit()));
			pExtras.put("WhiskerUpperLimit",df.format(chart.getWhiskerUpperLimit()));
		}
		
		// Histogram items
		if(chart.getEnumeratedUpperChartType() == SPCChartComponent.HISTOGRAM_SUBCHART_TYPE)
		{
			// The cell count is sent only for a histogram upper chart.
			pExtras.put("HistogramCellCount",Integer.toString(chart.getHistogramCellCount()));
		}
		
		// Compute actual recipe lower chart or default lower chart type
		if(chart.getEnumeratedLowerChartType() == SPCChartComponent.NO_SUBCHART_TYPE)
		{
			// When no lower chart is configured, an XBAR, EWMA or MEDIAN upper chart gets a
			// default lower type: SUBCHART_TYPES[2] for subgroup size 1, otherwise
			// SUBCHART_TYPES[3]. Any other upper type sends an empty lower type.
			if(chart.getEnumeratedUpperChartType() == SPCChartComponent.XBAR_SUBCHART_TYPE || 
			   chart.getEnumeratedUpperChartType() == SPCChartComponent.EWMA_SUBCHART_TYPE ||
			   chart.getEnumeratedUpperChartType() == SPCChartComponent.MEDIAN_SUBCHART_TYPE)
			{
				// Default lower chart type depends on the subgroup size
				if(chart.getSubgroupSize() == 1)
					pExtras.put("LowerChartType",SPCChartComponent.SUBCHART_TYPES[2]);
				else
					pExtras.put("LowerChartType",SPCChartComponent.SUBCHART_TYPES[3]);				
			}
			else
				pExtras.put("LowerChartType","");
		}
		else
			pExtras.put("LowerChartType",chart.getLowerChartType());
		
		// Encoded inline with the same "1"/"0" convention that boolToString uses.
		pExtras.put("UpperCalculateControlLimits",chart.isUpperCalculateControlLimits() ? "1" : "0");
		pExtras.put("UpperLCL",df.format(chart.getUpperLCL()));
		pExtras.put("UpperCL",df.format(chart.getUpperCL()));
		pExtras.put("UpperUCL",df.format(chart.getUpperUCL()));
		pExtras.put("LowerCalculateControlLimits",chart.isLowerCalculateControlLimits() ? "1" : "0");
		pExtras.put("LowerLCL",df.format(chart.getLowerLCL()));
		pExtras.put("LowerCL",df.format(chart.getLowerCL()));
		pExtras.put("LowerUCL",df.format(chart.getLowerUCL()));
		// Each Western Electric rule is sent as a pair of limit and length integers. The pairs
		// below repeat this for individual upper and lower chart rules.
		pExtras.put("WEControlLimitAlarmLimit",Integer.toString(chart.getWEControlLimitAlarmLimit()));
		pExtras.put("WEControlLimitAlarmLength",Integer.toString(chart.getWEControlLimitAlarmLength()));
		pExtras.put("WESpecificationLimitAlarmLimit",Integer.toString(chart.getWESpecificationLimitAlarmLimit()));
		pExtras.put("WESpecificationLimitAlarmLength",Integer.toString(chart.getWESpecificationLimitAlarmLength()));
		pExtras.put("WEAlternatingAlarmLimit",Integer.toString(chart.getWEAlternatingAlarmLimit()));
		pExtras.put("WEAlternatingAlarmLength",Integer.toString(chart.getWEAlternatingAlarmLength()));
		pExtras.put("WERunAlarmLimit",Integer.toString(chart.getWERunAlarmLimit()));
		pExtras.put("WERunAlarmLength",Integer.toString(chart.getWERunAlarmLength()));
		pExtras.put("WETrendAlarmLimit",Integer.toString(chart.getWETrendAlarmLimit()));
		pExtras.put("WETrendAlarmLength",Integer.toString(chart.getWETrendAlarmLength()));
		pExtras.put("WEZoneAAlarmLimit",Integer.toString(chart.getWEZoneAAlarmLimit()));
		pExtras.put("WEZoneAAlarmLength",Integer.toString(chart.getWEZoneAAlarmLength()));
		pExtras.put("WEZoneBAlarmLimit",Integer.toString(chart.getWEZoneBAlarmLimit()));
		pExtras.put("WEZoneBAlarmLength",Integer.toString(chart.getWEZoneBAlarmLength()));
		pExtras.put("WEInsideZoneCAlarmLimit",Integer.toString(chart.getWEInsideZoneCAlarmLimit()));
		pExtras.put("WEInsideZoneCAlarmLength",Integer.toString(chart.getWEInsideZoneCAlarmLength()));
		pExtras.put("WEOutsideZoneCAlarmLimit",Integer.toString(chart.getWEOutsideZoneCAlarmLimit()));
		pExtras.put("WEOutsideZoneCAlarmLength",Integer.toString(chart.getWEOutsideZoneCAlarmLength()));
		pExtras.put("WESigmaDifferentAlarmLimit",Integer.toString(chart.getWESigmaDifferentAlarmLimit()));
		pExtras.put("WESigmaDifferentAlarmLength",Integer.toString(chart.getWESigmaDifferentAlarmLength()));
		pExtras.put("UpperWEControlLimitAlarmEnabled",boolToString(chart.isUpperWEControlLimitAlarmEnabled()));
		pExtras.put("UpperWESpecificationLimitAlarmEnabled",boolToString(chart.isUpperWESpecificationLimitAlarmEnabled()));
		pExtras.put("UpperWEAlternatingAlarmEnabled",boolToString(chart.isUpperWEAlternatingAlarmEnabled()));
		pExtras.put("UpperWERunAlarmEnabled",boolToString(chart.isUpperWERunAlarmEnabled()));
		pExtras.put("WEUpperChartAboveCLRunAlarmLimit",Integer.toString(chart.getWEUpperChartAboveCLRunAlarmLimit()));
		pExtras.put("WEUpperChartAboveCLRunAlarmLength",Integer.toString(chart.getWEUpperChartAboveCLRunAlarmLength()));
		pExtras.put("WEUpperChartUpperZoneBAlarmLimit",Integer.toString(chart.getWEUpperChartUpperZoneBAlarmLimit()));
		pExtras.put("WEUpperChartUpperZoneBAlarmLength",Integer.toString(chart.getWEUpperChartUpperZoneBAlarmLength()));
		pExtras.put("WEUpperChartLowerZoneBAlarmLimit",Integer.toString(chart.getWEUpperChartLowerZoneBAlarmLimit()));
		pExtras.put("WEUpperChartLowerZoneBAlarmLength",Integer.toString(chart.getWEUpperChartLowerZoneBAlarmLength()));
		pExtras.put("UpperWEAltCenterLineAlarmEnabled",boolToString(chart.isUpperWEAltCenterLineAlarmEnabled()));
		pExtras.put("LowerWEAltCenterLineAlarmEnabled",boolToString(chart.isLowerWEAltCenterLineAlarmEnabled()));
		pExtras.put("WEAltCenterLineAlarmLimit",Integer.toString(chart.getWEAltCenterLineAlarmLimit()));
		pExtras.put("WEAltCenterLineAlarmLength",Integer.toString(chart.getWEAltCenterLineAlarmLength()));
		pExtras.put("UpperWETrendAlarmEnabled",boolToString(chart.isUpperWETrendAlarmEnabled()));
		pExtras.put("UpperWEZoneAAlarmEnabled",boolToString(chart.isUpperWEZoneAAlarmEnabled()));
		pExtras.put("UpperWEZoneBAlarmEnabled",boolToString(chart.isUpperWEZoneBAlarmEnabled()));
		pExtras.put("UpperWEInsideZoneCAlarmEnabled",boolToString(chart.isUpperWEInsideZoneCAlarmEnabled()));
		pExtras.put("UpperWEOutsideZoneCAlarmEnabled",boolToString(chart.isUpperWEOutsideZoneCAlarmEnabled()));
		pExtras.put("UpperWESigmaDifferentAlarmEnabled",boolToString(chart.isUpperWESigmaDifferentAlarmEnabled()));
		pExtras.put("LowerWEControlLimitAlarmEnabled",boolToString(chart.isLowerWEControlLimitAlarmEnabled()));
		pExtras.put("LowerWESpecificationLimitAlarmEnabled",boolToString(chart.isLowerWESpecificationLimitAlarmEnabled()));
		pExtras.put("LowerWEAlternatingAlarmEnabled",boolToString(chart.isLowerWEAlternatingAlarmEnabled()));
		pExtras.put("LowerWERunAlarmEnabled",boolToString(chart.isLowerWERunAlarmEnabled()));
		pExtras.put("LowerWETrendAlarmEnabled",boolToString(chart.isLowerWETrendAlarmEnabled()));
		pExtras.put("LowerWEZoneAAlarmEnabled",boolToString(chart.isLowerWEZoneAAlarmEnabled()));
		pExtras.put("LowerWEZoneBAlarmEnabled",boolToString(chart.isLowerWEZoneBAlarmEnabled()));
		pExtras.put("LowerWEInsideZoneCAlarmEnabled",boolToString(chart.isLowerWEInsideZoneCAlarmEnabled()));
		pExtras.put("LowerWEOutsideZoneCAlarmEnabled",boolToString(chart.isLowerWEOutsideZoneCAlarmEnabled()));
		pExtras.put("LowerWESigmaDifferentAlarmEnabled",boolToString(chart.isLowerWESigmaDifferentAlarmEnabled()));
		pExtras.put("WEUpperChartUCLAlarmLength",Integer.toString(chart.getWEUpperChartUCLAlarmLength()));
		pExtras.put("WEUpperChartUCLAlarmLimit",Integer.toString(chart.getWEUpperChartUCLAlarmLimit()));
		pExtras.put("WEUpperChartLCLAlarmLength",Integer.toString(chart.getWEUpperChartLCLAlarmLength()));
		pExtras.put("WEUpperChartLCLAlarmLimit",Integer.toString(chart.getWEUpperChartLCLAlarmLimit()));
		pExtras.put("WELowerChartAltCenterLineAlarmLength",Integer.toString(chart.getWELowerChartAltCenterLineAlarmLength()));
		pExtras.put("WELowerChartAltCenterLineAlarmLimit",Integer.toString(chart.getWELowerChartAltCenterLineAlarmLimit()));
		pExtras.put("WEUpperChartAltCenterLineAlarmLength",Integer.toString(chart.getWEUpperChartAltCenterLineAlarmLength()));
		pExtras.put("WEUpperChartAltCenterLineAlarmLimit",Integer.toString(chart.getWEUpperChartAltCenterLineAlarmLimit()));
		pExtras.put("WELowerChartLSLAlarmLength",Integer.toString(chart.getWELowerChartLSLAlarmLength()));
		pExtras.put("WELowerChartLSLAlarmLimit",Integer.toString(chart.getWELowerChartLSLAlarmLimit()));
		pExtras.put("WELowerChartUSLAlarmLength",Integer.toString(chart.getWELowerChartUSLAlarmLength()));
		pExtras.put("WELowerChartUSLAlarmLimit",Integer.toString(chart.getWELowerChartUSLAlarmLimit()));
		pExtras.put("WEUpperChartLSLAlarmLength",Integer.toString(chart.getWEUpperChartLSLAlarmLength()));
		pExtras.put("WEUpperChartLSLAlarmLimit",Integer.toString(chart.getWEUpperChartLSLAlarmLimit()));
		pExtras.put("WEUpperChartUSLAlarmLength",Integer.toString(chart.getWEUpperChartUSLAlarmLength()));
		pExtras.put("WEUpperChartUSLAlarmLimit",Integer.toString(chart.getWEUpperChartUSLAlarmLimit()));
		pExtras.put("WELowerChartOutsideZoneCAlarmLength",Integer.toString(chart.getWELowerChartOutsideZoneCAlarmLength()));
		pExtras.put("WELowerChartOutsideZoneCAlarmLimit",Integer.toString(chart.getWELowerChartOutsideZoneCAlarmLimit()));
		pExtras.put("WEUpperChartOutsideZoneCAlarmLength",Integer.toString(chart.getWEUpperChartOutsideZoneCAlarmLength()));
		pExtras.put("WEUpperChartOutsideZoneCAlarmLimit",Integer.toString(chart.getWEUpperChartOutsideZoneCAlarmLimit()));
		pExtras.put("WELowerChartInsideZoneCAlarmLength",Integer.toString(chart.getWELowerChartInsideZoneCAlarmLength()));
		pExtras.put("WELowerChartInsideZoneCAlarmLimit",Integer.toString(chart.getWELowerChartInsideZoneCAlarmLimit()));
		pExtras.put("WEUpperChartInsideZoneCAlarmLength",Integer.toString(chart.getWEUpperChartInsideZoneCAlarmLength()));
		pExtras.put("WEUpperChartInsideZoneCAlarmLimit",Integer.toString(chart.getWEUpperChartInsideZoneCAlarmLimit()));
		pExtras.put("WELowerChartLowerZoneBAlarmLength",Integer.toString(chart.getWELowerChartLowerZoneBAlarmLength()));
		pExtras.put("WELowerChartLowerZoneBAlarmLimit",Integer.toString(chart.getWELowerChartLowerZoneBAlarmLimit()));
		pExtras.put("WELowerChartUpperZoneBAlarmLimit",Integer.toString(chart.getWELowerChartUpperZoneBAlarmLimit()));
		pExtras.put("WELowerChartUpperZoneBAlarmLength",Integer.toString(chart.getWELowerChartUpperZoneBAlarmLength()));
		pExtras.put("WEUpperChartUpperZoneAAlarmLimit",Integer.toString(chart.getWEUpperChartUpperZoneAAlarmLimit()));
		pExtras.put("WEUpperChartUpperZoneAAlarmLength",Integer.toString(chart.getWEUpperChartUpperZoneAAlarmLength()));
		pExtras.put("WEUpperChartLowerZoneAAlarmLimit",Integer.toString(chart.getWEUpperChartLowerZoneAAlarmLimit()));
		pExtras.put("WEUpperChartLowerZoneAAlarmLength",Integer.toString(chart.getWEUpperChartLowerZoneAAlarmLength()));
		pExtras.put("WELowerChartUpperZoneAAlarmLimit",Integer.toString(chart.getWELowerChartUpperZoneAAlarmLimit()));
		pExtras.put("WELowerChartUpperZoneAAlarmLength",Integer.toString(chart.getWELowerChartUpperZoneAAlarmLength()));
		pExtras.put("WELowerChartLowerZoneAAlarmLimit",Integer.toString(chart.getWELowerChartLowerZoneAAlarmLimit()));
		pExtras.put("WELowerChartLowerZoneAAlarmLength",Integer.toString(chart.getWELowerChartLowerZoneAAlarmLength()));
		pExtras.put("WELowerChartAlternatingAlarmLength",Integer.toString(chart.getWELowerChartAlternatingAlarmLength()));
		pExtras.put("WELowerChartAlternatingAlarmLimit",Integer.toString(chart.getWELowerChartAlternatingAlarmLimit()));
		pExtras.put("WEUpperChartAlternatingAlarmLimit",Integer.toString(chart.getWEUpperChartAlternatingAlarmLimit()));
		pExtras.put("WEUpperChartAlternatingAlarmLength",Integer.toString(chart.getWEUpperChartAlternatingAlarmLength()));
		pExtras.put("WEUpperChartTrendAlarmLimit",Integer.toString(chart.getWEUpperChartTrendAlarmLimit()));
		pExtras.put("WEUpperChartTrendAlarmLength",Integer.toString(chart.getWEUpperChartTrendAlarmLength()));
		pExtras.put("WELowerChartTrendAlarmLimit",Integer.toString(chart.getWELowerChartTrendAlarmLimit()));
		pExtras.put("WELowerChartTrendAlarmLength",Integer.toString(chart.getWELowerChartTrendAlarmLength()));
		pExtras.put("WELowerChartBelowCLRunAlarmLimit",Integer.toString(chart.getWELowerChartBelowCLRunAlarmLimit()));
		pExtras.put("WELowerChartBelowCLRunAlarmLength",Integer.toString(chart.getWELowerChartBelowCLRunAlarmLength()));
		pExtras.put("WELowerChartAboveCLRunAlarmLimit",Integer.toString(chart.getWELowerChartAboveCLRunAlarmLimit()));
		pExtras.put("WELowerChartAboveCLRunAlarmLength",Integer.toString(chart.getWELowerChartAboveCLRunAlarmLength()));
		pExtras.put("WEUpperChartBelowCLRunAlarmLimit",Integer.toString(chart.getWEUpperChartBelowCLRunAlarmLimit()));
		pExtras.put("WEUpperChartBelowCLRunAlarmLength",Integer.toString(chart.getWEUpperChartBelowCLRunAlarmLength()));
		pExtras.put("WELowerChartUCLAlarmLimit",Integer.toString(chart.getWELowerChartUCLAlarmLimit()));
		pExtras.put("WELowerChartUCLAlarmLength",Integer.toString(chart.getWELowerChartUCLAlarmLength()));
		pExtras.put("WELowerChartLCLAlarmLimit",Integer.toString(chart.getWELowerChartLCLAlarmLimit()));
		pExtras.put("WELowerChartLCLAlarmLength",Integer.toString(chart.getWELowerChartLCLAlarmLength()));
		// The upper limit source is followed by up to eight parameters. Each parameter may be a
		// placeholder that is resolved against the query or the chart before it is sent.
		pExtras.put("UpperControlLimitSource",chart.getUpperControlLimitSource());

		// Parameters are numbered 1 through 8, and the number becomes the key suffix, e.g.
		// "UpperControlLimitParam.3".
		for(int i = 1; i <= 8; i++)
		{
			String sParam = chart.getUpperControlLimitParam(i);
			// A null upper parameter is skipped, so its key is left out of the map.
			if(sParam != null)
			{
				// The checks run one after another on the current value, so a replaced value is
				// tested again by the later checks. A null replacement would make the next
				// equalsIgnoreCase call throw.
				if (sParam.equalsIgnoreCase(START_DATE_PLACEHOLDER))
					sParam = query.getStartDate();
	
				if (sParam.equalsIgnoreCase(END_DATE_PLACEHOLDER))
					sParam = query.getEndDate();
	
				if (sParam.equalsIgnoreCase(CHARTNAME_PLACEHOLDER))
					sParam = chart.getChartName();
				
				// In upper limit parameters, the chart-type placeholder resolves to the upper
				// chart type.
				if (sParam.equalsIgnoreCase(CHARTTYPE_PLACEHOLDER))
					sParam = chart.getUpperChartType();
	
				if (sParam.startsWith(PARAM_PLACEHOLDER))
				{
					try
					{
						// Example: "[Param.2" gives substring "2" and then query.getParam(2). A
						// parse failure, or any exception from getParam, leaves sParam as it was.
						int nIndex = Integer.parseInt(sParam.substring(PARAM_PLACEHOLDER.length()));
						sParam = query.getParam(nIndex);
					} 
					catch (Exception e) { }
				}
				
				pExtras.put("UpperControlLimitParam." + Integer.toString(i), sParam);
			}
		}
			
		pExtras.put("LowerControlLimitSource",chart.getLowerControlLimitSource());
		// This loop has no null check, so every lower parameter must be non-null. Otherwise
		// equalsIgnoreCase throws NullPointerException out of setExtraProperties, and so out of
		// updateData.
		for(int i = 1; i <= 8; i++)
		{
			String sParam = chart.getLowerControlLimitParam(i);
			
			if (sParam.equalsIgnoreCase(START_DATE_PLACEHOLDER))
				sParam = query.getStartDate();

			if (sParam.equalsIgnoreCase(END_DATE_PLACEHOLDER))
				sParam = query.getEndDate();

			if (sParam.equalsIgnoreCase(CHARTNAME_PLACEHOLDER))
				sParam = chart.getChartName();
			
			// In lower limit parameters, the chart-type placeholder resolves to the lower chart
			// type.
			if (sParam.equalsIgnoreCase(CHARTTYPE_PLACEHOLDER))
				sParam = chart.getLowerChartType();

			if (sParam.startsWith(PARAM_PLACEHOLDER))
			{
				try
				{
					int nIndex = Integer.parseInt(sParam.substring(PARAM_PLACEHOLDER.length()));
					sParam = query.getParam(nIndex);
				} 
				catch (Exception e) { }
			}
			
			pExtras.put("LowerControlLimitParam." + Integer.toString(i), sParam);
		}

		pExtras.put("SpecificationLimitSource",chart.getSpecificationLimitSource());
		// Same precondition as the lower loop: a null specification parameter throws
		// NullPointerException before the query is updated.
		for(int i = 1; i <= 8; i++)
		{
			String sParam = chart.getSpecificationLimitParam(i);
			
			if (sParam.equalsIgnoreCase(START_DATE_PLACEHOLDER))
				sParam = query.getStartDate();

			if (sParam.equalsIgnoreCase(END_DATE_PLACEHOLDER))
				sParam = query.getEndDate();

			if (sParam.equalsIgnoreCase(CHARTNAME_PLACEHOLDER))
				sParam = chart.getChartName();
			
			// Specification limit parameters resolve the chart-type placeholder to the upper chart
			// type.
			if (sParam.equalsIgnoreCase(CHARTTYPE_PLACEHOLDER))
				sParam = chart.getUpperChartType();

			if (sParam.startsWith(PARAM_PLACEHOLDER))
			{
				try
				{
					int nIndex = Integer.parseInt(sParam.substring(PARAM_PLACEHOLDER.length()));
					sParam = query.getParam(nIndex);
				} 
				catch (Exception e) { }
			}
			
			pExtras.put("SpecificationLimitParam." + Integer.toString(i), sParam);
		}

		// Hand the collected properties to the query
		query.setExtraProperties(pExtras);
	}
	
    /**
     * Retrieves the data to be plotted onto the chart
     * @return retrieval status
     */
    public boolean updateData(boolean forceUpdate)
    {
        // Without a query, the method logs only when running as an applet and returns false.
        // setExtraProperties is never called and the chart is never asked for data.
        if(query == null)
        {
        	if (chart.isApplet())
        		chart.getLogger().error("No Query Defined");
        	return false;
        }
        
    	// Set query extra properties
    	setExtraProperties();
    	
        // Retrieve the result model from the database server
    	ResultModel resultModel;
    	try {
			// An exception during the fetch is turned into a null model. Its message is kept on
			// the chart as the last error, and the update counts as a failure.
			resultModel = chart.getResultModel(forceUpdate);
    	} catch ( Exception e1) {
    		resultModel = null;
    		chart.setLastErrorMessage( e1.getLocalizedMessage());
    	}
        // Success needs both a model and a SUCCESS status. Any other status goes to QueryError,
        // while user messages are still read below.
        boolean bSuccess = ( resultModel != null && resultModel.getStatus() == FinalStatus.SUCCESS);
            
        if(bSuccess)
        {
	        // Parse the result model and process the result set
	        QueryBegin();
	        if (resultModel == null)
	        {
	        	if (chart.isApplet())
	        		chart.getLogger().error("Null Result Model");
	        	return false;
	        }            
	        
	        // DatasetStart runs before the rows of each table, so rows of the first table already
	        // see nRowsetID 1.
	        while(resultModel.nextTable())
	        {
	            DatasetStart();
	
	            Table table = resultModel.getTable();
	            MetaDataCollection mcol = table.getMetaData();
	            MetaData[] colMetaData = mcol.getMetaDataArray();
	            // Stored in the field so the row handlers can name attribute columns. nColumns
	            // bounds their loops.
	            this.colMetaData = colMetaData;
	            nColumns = colMetaData.length; 
	            
	            while(table.nextRow())
	            {
	                try
	                {
	                    // A failing row is logged (applet only) and skipped, and the remaining
	                    // rows of the table are still processed.
	                    ProcessRecord(table.getRowData());
	                }
	                catch(Exception e)
	                {
	                	if (chart.isApplet())
	                		chart.getLogger().error(e);
	                }
	            }
	            
	            DatasetEnd();
	        }
	        // Set the start and end times on the chart based on the query
	        chart.setLastStartTime(query.getLongStartDate());
	        chart.setLastEndTime(query.getLongEndDate());	        
	        // Runs after every table has been loaded, because the calculated limits it applies
	        // depend on the full datasets.
	        QueryComplete();
        }
        else
            QueryError("ERROR");
                
	    /* Get any user messages returned from the query */
	    if(resultModel != null)
	    {
	        // User messages are read on success and on failure. Each one overwrites the chart's
	        // last error message, so the last message in the list is the one kept.
	        List<UserMessage> msgs = resultModel.getUserMessages();
	        if(msgs != null && msgs.size() > 0)
	        {	             
	            for(Iterator<UserMessage> i = msgs.iterator();i.hasNext();)
	            {
	                UserMessage msg = i.next();
	        	    chart.getLogger().error("INFO: " + msg.getText());
	        	    chart.setLastErrorMessage(msg.getText());
	            }
	        }
	    }
	    // Clear any extra properties set on the query object
	    query.clearExtraProperties();
	    // Extra properties are cleared on both outcomes. The early return for a missing query
	    // never sets them.
	    return bSuccess;
    }
    
    /**
     * Called when a query starts
     */
    public void QueryBegin()
    {
    	// Resets the table counter and clears every dataset. This must happen before the first
    	// DatasetStart, or rows would be sent to the wrong handler and appended after stale
    	// points.
    	nRowID = 0;
        nRowsetID = 0;
        colMetaData = null;
        
        chart.getUpperDataset().resetNumberOfDataPoints();
        chart.getLowerDataset().resetNumberOfDataPoints();
        chart.getSamplesDataset().resetNumberOfDataPoints();
        chart.getStatistics().resetList();
		
		// For a moving-range chart, a placeholder point is placed before the server's rows. It
		// uses Double.MIN_VALUE, the marker this class uses for an absent value, and empty
		// attribute vectors.
		if(chart.getEnumeratedUpperChartType() == SPCChartComponent.MR_SUBCHART_TYPE)
		{
			// Create dummy record for chart spacing	
			chart.getUpperDataset().appendDataValue("",Double.MIN_VALUE,0,0,0,0,0,0,"",new Vector(),new Vector<VariantData>(),false,false);
		}

		if(chart.getEnumeratedLowerChartType() == SPCChartComponent.MR_SUBCHART_TYPE)
		{
			// Create dummy record for chart spacing	
			chart.getLowerDataset().appendDataValue("",Double.MIN_VALUE,0,0,0,0,0,0,"",new Vector(),new Vector<VariantData>(),false,false);
		}
    }
    
    /**
     * Produces the "1"/"0" encoding used for most boolean query properties.
     */
    private String boolToString(boolean bValue)
    {
    	if(bValue)
    		return "1";
    	
    	return "0";
    }
        
    /**
     * Called when data begins
     */
    public void DataBegin()
    {
        
    }
    
    /**
     * Called whenever a dataset begins
     */
    public void DatasetStart()
    {
    	// Tables after the sixth get numbers with no matching case in ProcessRecord, so their rows
    	// are silently ignored.
    	nRowsetID++;
    }

    /**
     * The row list is copied to an array, and the current table number picks one of six handlers.
     */
    private void ProcessRecord(List<VariantData> record) throws Exception
    {
        VariantData[] objRowValues = record.toArray(new VariantData[0]);
        
        // Process each kind of recordset
        switch(nRowsetID)
        {
        	// Table order: 1 statistics, 2 upper data, 3 upper alarms, 4 sample details, 5 lower
        	// data, 6 lower alarms.
        	case(1):
        		ProcessStatisticsRowset(objRowValues);
        		break;
        	case(2):
        		ProcessUpperDataRowset(objRowValues);
        		break;
        	case(3):
        		ProcessUpperAlarmRowset(objRowValues);
        		break;
        	case(4):
        		ProcessDataDetailRowset(objRowValues);
        		break;
        	case(5):
        		ProcessLowerDataRowset(objRowValues);
        		break;
        	case(6):
        		ProcessLowerAlarmRowset(objRowValues);
        		break;
        }
    }
    
    private void ProcessStatisticsRowset(VariantData[] objRowValues)
    throws DataConversionException
    {
    	String strName = objRowValues[POSITION_COLUMN_INDEX].stringValue();
    	// Converts the value column with the chart's logger and adds it to the statistics list
    	// under the name from column 0.
    	double dValue = AppletUIUtilities.convertToDouble(objRowValues[ID_COLUMN_INDEX],chart.getLogger());
    	chart.getStatistics().addItem(strName,dValue);
    }
    
    private void ProcessUpperDataRowset(VariantData[] objRowValues)
    throws DataConversionException
    {
        nRowID++;
        String strID = objRowValues[ID_COLUMN_INDEX].stringValue();
        double dValue = AppletUIUtilities.convertToDouble(objRowValues[VALUE_COLUMN_INDEX],chart.getLogger());
        double dLCLValue = AppletUIUtilities.convertToDouble(objRowValues[LCL_COLUMN_INDEX],chart.getLogger());
        double dCLValue = AppletUIUtilities.convertToDouble(objRowValues[CL_COLUMN_INDEX],chart.getLogger());
        double dUCLValue = AppletUIUtilities.convertToDouble(objRowValues[UCL_COLUMN_INDEX],chart.getLogger());
        double dLSLValue = AppletUIUtilities.convertToDouble(objRowValues[LSL_COLUMN_INDEX],chart.getLogger());
        double dTargetValue = AppletUIUtilities.convertToDouble(objRowValues[TARGET_COLUMN_INDEX],chart.getLogger());
        double dUSLValue = AppletUIUtilities.convertToDouble(objRowValues[USL_COLUMN_INDEX],chart.getLogger());
        // The timestamp column holds a long value that is formatted to text with XML_DATE_FORMAT.
        String sTimeStamp = TimeUtil.timeToFormattedString(objRowValues[TIMESTAMP_COLUMN_INDEX].longValue().longValue(),XML_DATE_FORMAT);
    	
    	// Flag limits base on recipe values
    	if(!chart.isUpperShowControlLimits() && !chart.isUpperShowInnerLimits() && !chart.isUpperShowWarningLimits() && chart.getEnumeratedUpperChartType() != SPCChartComponent.HISTOGRAM_SUBCHART_TYPE)
    	{
    		// If the upper chart shows no control, inner or warning limits, the three control
    		// values are replaced by the absent marker. A histogram keeps them in every case.
    		dLCLValue = Double.MIN_VALUE;
    		dCLValue = Double.MIN_VALUE;
    		dUCLValue = Double.MIN_VALUE;
    	}
    	
    	if(!chart.isUpperShowSpecificationLimits())
    	{
    		// Hidden specification limits are replaced by the absent marker for all three values.
    		dLSLValue = Double.MIN_VALUE;
    		dTargetValue = Double.MIN_VALUE;
    		dUSLValue = Double.MIN_VALUE;
    	}
    	
    	// Nullify lower specification limit and target for these chart types
    	if(chart.getEnumeratedUpperChartType() == SPCChartComponent.P_SUBCHART_TYPE ||
       	   chart.getEnumeratedUpperChartType() == SPCChartComponent.C_SUBCHART_TYPE || 
       	   chart.getEnumeratedUpperChartType() == SPCChartComponent.U_SUBCHART_TYPE ||
       	   chart.getEnumeratedUpperChartType() == SPCChartComponent.NP_SUBCHART_TYPE)
        {
    		// For P, C, U and NP charts, the lower specification limit and the target are always
    		// blanked, while the upper specification limit is kept unless hidden above.
    		dLSLValue = Double.MIN_VALUE;
    		dTargetValue = Double.MIN_VALUE;
        }
    	
    	boolean bHasComments = false;
    	String sComments = objRowValues[COMMENTS_COLUMN_INDEX].stringValue();
    	
    	// The match is exact and case-sensitive: only "Y" sets the flag, so "y" or "Yes" leave it
    	// false.
    	if(sComments.equals("Y"))
    		bHasComments = true;
    		
    	boolean bSuppressed = false;
    	String sSuppressed = objRowValues[SUPPRESSED_COLUMN_INDEX].stringValue();
    	
    	if(sSuppressed.equals("Y"))
    		bSuppressed = true;

    	// Store all attributes extracted
        vNames.removeAllElements();
        vValues.removeAllElements();

        // Example: a 15-column table yields attributes from columns 12, 13 and 14, named from
        // colMetaData.
        for(int col = FIRSTATTRIBUTE_COLUMN_INDEX; col < nColumns; col++)
        {
        	String colName = colMetaData[col].getColumnName();
            vNames.addElement(colName);
            vValues.addElement(objRowValues[col]);
        }

    	chart.getUpperDataset().appendDataValue(strID,dValue,dLCLValue,dCLValue,dUCLValue,dLSLValue,dTargetValue,dUSLValue,sTimeStamp,vNames,vValues,bHasComments,bSuppressed);
    }
    
    private void ProcessDataDetailRowset(VariantData[] objRowValues)
    throws DataConversionException
    {
        nRowID++;
        // Group and position come from the row itself and are passed to the samples dataset
        // unchanged.
        int nGroup = objRowValues[DETAIL_GROUP_COLUMN_INDEX].intValue();
        int nPosition = objRowValues[DETAIL_POSITION_COLUMN_INDEX].intValue();
        String strID = objRowValues[DETAIL_ID_COLUMN_INDEX].stringValue();
        double dValue = AppletUIUtilities.convertToDouble(objRowValues[DETAIL_VALUE_COLUMN_INDEX],chart.getLogger());
        String sTimeStamp = TimeUtil.timeToFormattedString(objRowValues[DETAIL_TIMESTAMP_COLUMN_INDEX].longValue().longValue(),XML_DATE_FORMAT);
        
    	// Store all attributes extracted
        vNames.removeAllElements();
        vValues.removeAllElements();

        // Detail attributes start at column 5, so a 7-column detail table yields two attributes.
        for(int col = DETAIL_FIRSTATTRIBUTE_COLUMN_INDEX; col < nColumns; col++)
        {
        	String colName = colMetaData[col].getColumnName();
            vNames.addElement(colName);
            vValues.addElement(objRowValues[col]);
        }
        
    	chart.getSamplesDataset().appendDataValue(nPosition,nGroup,strID,dValue,sTimeStamp,vNames,vValues);
    }
    
    private void ProcessLowerDataRowset(VariantData[] objRowValues)
    throws DataConversionException
    {
        // Reads the same layout as the upper data table, but every limit decision below uses the
        // lower chart's flags and type.
        nRowID++;
        String strID = objRowValues[ID_COLUMN_INDEX].stringValue();
        double dValue = AppletUIUtilities.convertToDouble(objRowValues[VALUE_COLUMN_INDEX],chart.getLogger());
        double dLCLValue = AppletUIUtilities.convertToDouble(objRowValues[LCL_COLUMN_INDEX],chart.getLogger());
        double dCLValue = AppletUIUtilities.convertToDouble(objRowValues[CL_COLUMN_INDEX],chart.getLogger());
        double dUCLValue = AppletUIUtilities.convertToDouble(objRowValues[UCL_COLUMN_INDEX],chart.getLogger());
        double dLSLValue = AppletUIUtilities.convertToDouble(objRowValues[LSL_COLUMN_INDEX],chart.getLogger());
        double dTargetValue = AppletUIUtilities.convertToDouble(objRowValues[TARGET_COLUMN_INDEX],chart.getLogger());
        double dUSLValue = AppletUIUtilities.convertToDouble(objRowValues[USL_COLUMN_INDEX],chart.getLogger());
        String sTimeStamp = TimeUtil.timeToFormattedString(objRowValues[TIMESTAMP_COLUMN_INDEX].longValue().longValue(),XML_DATE_FORMAT);
    	
    	// Flag limits base on recipe values
    	if(!chart.isLowerShowControlLimits() && !chart.isLowerShowInnerLimits() && !chart.isLowerShowWarningLimits() && chart.getEnumeratedLowerChartType() != SPCChartComponent.HISTOGRAM_SUBCHART_TYPE)
    	{
    		// If the lower chart shows no control, inner or warning limits, the control values
    		// become the absent marker. A lower histogram keeps them.
    		dLCLValue = Double.MIN_VALUE;
    		dCLValue = Double.MIN_VALUE;
    		dUCLValue = Double.MIN_VALUE;
    	}
    	
    	if(!chart.isLowerShowSpecificationLimits())
    	{
    		dLSLValue = Double.MIN_VALUE;
    		dTargetValue = Double.MIN_VALUE;
    		dUSLValue = Double.MIN_VALUE;
    	}
    	
    	// Nullify lower specification limit and target for these chart types
    	if(chart.getEnumeratedLowerChartType() == SPCChartComponent.P_SUBCHART_TYPE ||
       	   chart.getEnumeratedLowerChartType() == SPCChartComponent.C_SUBCHART_TYPE || 
       	   chart.getEnumeratedLowerChartType() == SPCChartComponent.U_SUBCHART_TYPE ||
       	   chart.getEnumeratedLowerChartType() == SPCChartComponent.NP_SUBCHART_TYPE)
        {
    		// The same P, C, U and NP rule applies to the lower chart: lower specification limit
    		// and target are blanked, the upper limit is kept.
    		dLSLValue = Double.MIN_VALUE;
    		dTargetValue = Double.MIN_VALUE;
        }
    	
    	boolean bHasComments = false;
    	String sComments = objRowValues[COMMENTS_COLUMN_INDEX].stringValue();
    	
    	if(sComments.equals("Y"))
    		bHasComments = true;

    	boolean bSuppressed = false;
    	String sSuppressed = objRowValues[SUPPRESSED_COLUMN_INDEX].stringValue();
    	
    	// As with comments, only the exact string "Y" marks a point as suppressed.
    	if(sSuppressed.equals("Y"))
    		bSuppressed = true;
    	
        vNames.removeAllElements();
        vValues.removeAllElements();

        for(int col = FIRSTATTRIBUTE_COLUMN_INDEX; col < nColumns; col++)
        {
        	String colName = colMetaData[col].getColumnName();
            vNames.addElement(colName);
            vValues.addElement(objRowValues[col]);
        }
        
    	chart.getLowerDataset().appendDataValue(strID,dValue,dLCLValue,dCLValue,dUCLValue,dLSLValue,dTargetValue,dUSLValue,sTimeStamp,vNames,vValues,bHasComments,bSuppressed);
    }
        
    private void ProcessUpperAlarmRowset(VariantData[] objRowValues)
    throws DataConversionException
    {
    	nRowID++;
        
        // The position is used directly as the upper dataset index. This relies on table 2 having
        // been loaded before this table.
        int nPosition = objRowValues[ALARMPOSITION_COLUMN_INDEX].intValue();
        String sDescription = objRowValues[ALARMDESCRIPTION_COLUMN_INDEX].stringValue();
        String sRuleName = objRowValues[ALARMRULENAME_COLUMN_INDEX].stringValue();
        	
        LHSPCDataItem item =  chart.getUpperDataset().getDataItemAt(nPosition);
        
        // An alarm whose position has no matching item is dropped without logging.
        if(item != null)
        {
        	item.appendAlarm(sDescription);
        	item.appendRuleName(sRuleName);
        }
    }
    
    private void ProcessLowerAlarmRowset(VariantData[] objRowValues)
    throws DataConversionException
    {
    	nRowID++;
        
        int nPosition = objRowValues[ALARMPOSITION_COLUMN_INDEX].intValue();
        String sDescription = objRowValues[ALARMDESCRIPTION_COLUMN_INDEX].stringValue();
        String sRuleName = objRowValues[ALARMRULENAME_COLUMN_INDEX].stringValue();
        
        // Lower alarms are looked up in the lower dataset. Because the lower data table comes
        // later in the order, items may not exist yet at this point, and getDataItemAt decides the
        // result.
        LHSPCDataItem item =  chart.getLowerDataset().getDataItemAt(nPosition);
        
        if(item != null)
        {
        	item.appendAlarm(sDescription);
        	item.appendRuleName(sRuleName);
        }
    }
    
    /**
     * Called whenever a dataset ends
     */
    public void DatasetEnd()
    {
    }

    /**
     * Called when a query--and all of its datasets--ends
     */
    public void DataEnd()
    {
    }
    
	/**
	 * Called when a fetch operation has successfully completed
	 */
	public void QueryComplete()
	{
       // Runs only when the chart calculates its own upper limits. The calculated values are
       // written to the chart and copied into every point, replacing the per-row values that the
       // server sent.
       if(chart.isUpperCalculateControlLimits())
       {       	
       	// Calculated new values
       	double dLCL = chart.getCalculatedUpperLCL();
   		double dCL = chart.getCalculatedUpperCL();
    	double dUCL = chart.getCalculatedUpperUCL();
    	
    	// Assign new values to chart
    	chart.setUpperLCL(dLCL);
    	chart.setUpperCL(dCL);
    	chart.setUpperUCL(dUCL);
    	
    	// Assign new values to all individual data items
    	int nPoints = chart.getUpperDataset().getNumberOfDataPoints();
    	// Items are addressed from 1 through the point count, matching the indexing used for alarm
    	// lookup.
    	for(int i = 1; i <= nPoints; i++)
    	{
    		chart.getUpperDataset().getDataItemAt(i).setControlLimits(dLCL,dCL,dUCL);
    	}
       }
       
       // The lower chart is handled independently: its calculated limits apply only when the lower
       // chart calculates its own limits.
       if(chart.isLowerCalculateControlLimits())
       {       	
       	// Calculated new values
       	double dLCL = chart.getCalculatedLowerLCL();
   		double dCL = chart.getCalculatedLowerCL();
    	double dUCL = chart.getCalculatedLowerUCL();
    	
    	// Assign new values to chart
    	chart.setLowerLCL(dLCL);
    	chart.setLowerCL(dCL);
    	chart.setLowerUCL(dUCL);
    	
    	// Assign new values to all individual data items
    	int nPoints = chart.getLowerDataset().getNumberOfDataPoints();
    	for(int i = 1; i <= nPoints; i++)
    	{
    		chart.getLowerDataset().getDataItemAt(i).setControlLimits(dLCL,dCL,dUCL);
    	}
       }
       
       // Rescales after the limits have been updated, so the axis range accounts for the new
       // values.
       chart.rescale();
	}

	/**
	 * Called when a fetch operation returns an error
	 * @param strError
	 */
	public void QueryError(String strError)
	{
		// Goes to the static console logger whether or not the chart runs as an applet, unlike the
		// other errors, which use the chart's logger.
		ConsoleLogger.error(strError);
	}

	/**
	 * Content changes are ignored. Only date range changes are acted on.
	 */
	@Override
	public void queryContentsChanged(QueryChangedEvent e)
	{
	}

	@Override
	public void queryDateRangeChanged(QueryChangedEvent e)
	{
		// Reads the chart's query object rather than the field set through setQuery.
		DataQuery query = chart.getQueryObject();
		chart.getXAxis().setMin( query.getLongStartDate());
		chart.getXAxis().setMax( query.getLongEndDate());
		// The axis range is always updated. The time bar is updated only in an applet, for a
		// time-based query, and when both start and end are non-zero.
		if (chart.isApplet())
		if (query.isTimeBasedQuery())
			if (query.getLongStartDate()!=0 && query.getLongEndDate()!=0)
				chart.getApplet().getTimeBar().setTimes(query);
	}

}
