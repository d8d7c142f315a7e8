/*
 * Answers a "PICAnalysis" query. initialProcessor reads the request parameters into instance
 * fields, and validationProcessor checks them. Then, for each selected tag category, one
 * PICAnalysisQueryWorker per selected node is submitted to a thread pool, and each returned result
 * is written as a dataset to the query's builder. A simple-formula category is queried through its
 * single underlying category. Complex formulas are computed afterwards from per-node results kept
 * in memory, with their metadata columns rebuilt. The fields hold per-request state that
 * wrapParaObject and the print methods read, so initialProcessor must run before them. Any failure
 * replaces the builder with an empty one and records a fatal message.
 */
package com.sap.xmii.Illuminator.connectors.ETCConnector;

import com.sap.lhcommon.expressioneval.NamedValues;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchLocalizer;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.localization.UserLocalizer;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.QueryTimes;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.Illuminator.time.TimeEngine;
import com.sap.xmii.Illuminator.time.TimeParams;
import com.sap.xmii.Illuminator.tools.builder.BuilderFactory;
import com.sap.xmii.Illuminator.tools.builder.BuilderMode;
import com.sap.xmii.Illuminator.tools.builder.CalculatedDataPrinter;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameterParser;
import com.sap.xmii.bls.sdk.KPIAggregation;
import com.sap.xmii.bls.sdk.KPIGranularity;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIRuntimeException;
import com.sap.xmii.mdo.dao.KPISearchDAO;
import com.sap.xmii.pe.manager.ProductionEventManager;
import com.sap.xmii.pe.objects.MappingField;
import com.sap.xmii.pe.objects.PEColDefinition;
import com.sap.xmii.pe.objects.PEInfoDetail;
import com.sap.xmii.pic.client.objects.CatelogQueryKeyHolder;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.tagcatalog.exceptions.ETCQueryException;
import com.sap.xmii.tagcatalog.manager.CategoryManager;
import com.sap.xmii.tagcatalog.manager.ETCManager;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.util.PICAnalysisUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Processor for the "PICAnalysis" mode. Nearly every field is request state that initialProcessor
 * overwrites, and later steps read it, so one instance carries one request at a time.
 */
public class PICAnalysisProcessor extends Processor {

	/**
	 * Used only to look up message text for log entries; the exceptions thrown carry message keys
	 * instead.
	 */
	private static final WorkbenchLocalizer LOCALIZER = Workbench
			.getLocalizer();
	/**
	 * Pattern for sdf; startDate and endDate are kept as strings in this pattern.
	 */
	String dateFormat;
	String numberFormat;
	SimpleDateFormat sdf;
	/**
	 * Fixed pattern of the start and end strings that TimeEngine returns; setDataRange converts
	 * them to the request's own DateFormat.
	 */
	SimpleDateFormat timeSdf;
	/**
	 * Separates the entries of list parameters. Categories, UoMs, intermediates, cost flags and
	 * aliases are matched by position after splitting on it.
	 */
	private String DELIMETER = ",";
	private String SLASH = "/";
	private String DOUBLEQUOT = "\"";
	/**
	 * Escaped because String.split takes a regular expression, and a bare "|" would split between
	 * every character.
	 */
	private String VERTICALBAR = "\\|";
	private String granularity;
	private String aggregationLogic;
	private String selectedTagCategory;
	private String displayTagCategory;
	private String additionalTimeDimensions;
	private String selectedNodeCategory;
	private String selectedTagCategoriesUoM;
	private String selectedTagCategoriesIntermediate;
	private String propertyExpression;
	private String selectedNode;
	private String scopePropertyExpression;
	private String secondDimension;
	private String startDate;
	private String endDate;
	/**
	 * One array of modes per tag category position. For example "SUM|AVG,MAX" becomes
	 * [["SUM","AVG"],["MAX"]].
	 */
	private List<String[]> aggregationModes;
	private String[] toSelectedUoMs;
	private String[] toSelectedIntermediates;
	/**
	 * Counts the non-PE group-by columns in sdIdList, plus the PE mapping columns that
	 * processRequest adds to it.
	 */
	int secondaryDimensionAmount = 0;
	private String[] sdArray;
	/**
	 * Database column names of the group-by dimensions, in request order; PE fields are kept in
	 * peFieldList instead.
	 */
	private List<String> sdIdList;
	private String rowCountString;
	private String selectedTagCategoryAlias;
	private String queryTemplate;
	private Localizer localizer;
	private UserLocalizer userLocalizer;
	private String drillDownType;
	private String drillDownTime;

	private List<String> peFieldList; // get pe field define list in group by.
	private List<String> peMappingCols;
	private boolean isPEAnalysis; // true if the analysis uses production events

	private String peTable;
	/**
	 * Maps a mapping-property field key to the PE table column it joins on. It is filled once, by
	 * the first getPeMapCols call that finds a PE table.
	 */
	private Map<String, String> peMapRel = null;
	/**
	 * Description of every column of the loaded PE table, keyed by column name.
	 */
	private Map<String, String> peColDescMap = null;
	private int additionalPeCols; // add for PE not in group by
	/**
	 * Group-by names in request order, with PE fields given by their bare column name and shift by
	 * SHIFTNAME.
	 */
	private List<String> groupByArray = null;
	private String scopePeColExpression;

	private String weightCol; // weighted column
	/**
	 * End of the range as a timestamp, parsed from endDate, or the current time when no end date
	 * is set.
	 */
	Timestamp timestampForNone;
	private String peTimeZoneId;

	private boolean isPIMSuperAdmin;
	private Set<String> userGroupNames = null;
	private boolean isNonPeObj;
	private List<String> validKpiDims = null; // valid kpi dimension per user

	private User user = null;

	private String scopeDimColExpression;

	// set true if group by one or more common properties
	private boolean hasCommonProps;

	/**
	 * True when shift data takes part, whether set by a shift scope, the AnalysisWithShift flag,
	 * an [AWS] group-by or Shift granularity.
	 */
	private boolean isAnalysisWithShift;

	/**
	 * True when shift information decides the time axis. When set, drill-down passes drillDownTime
	 * to the worker instead of narrowing the date range.
	 */
	private boolean isShiftTime;

	/**
	 * When true, printAdditionalTimeStamp adds a shift column after the hour, and the worker
	 * receives the flag.
	 */
	boolean includeSft = false;

	private String scopeShiftExpression;

	private String SelectedTagCategoryCostCalculates;

	/**
	 * One entry per category position. An entry equal to "true", ignoring case, asks for a cost
	 * calculation, which requires an assigned tariff pattern.
	 */
	private String[] toSelectedCatCost;

	public PICAnalysisProcessor(CatalogConnector parent) {
		super(parent);
	}

	@Override
	public String getMode() {
		return "PICAnalysis";
	}

	/**
	 * Fills the request fields in an order the code depends on. sdf must exist before
	 * setDataRange, the date range must be set before drill-down narrows it, and the group-by
	 * columns must be classified before the user and admin state are read. A missing parameter
	 * comes back as "", so the later splits still yield one element instead of failing on null.
	 */
	private void initialProcessor(QueryData data) throws ETCQueryException,
			ParseException, SQLException, ServiceLocatorException {

		localizer = SessionHandler.getLocalizer(data.getRequest());

		userLocalizer = new UserLocalizer(localizer.getLanguage());

		/* get parameter values */
		dateFormat = getNoneNullValueFromPara("DateFormat", data);

		numberFormat = getNoneNullValueFromPara("NumberFormat", data);

		sdf = new SimpleDateFormat(dateFormat);

		timeSdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

		granularity = getNoneNullValueFromPara("Granularity", data);

		aggregationLogic = getNoneNullValueFromPara("AnalysisAggregationModes",
				data);

		selectedTagCategory = getNoneNullValueFromPara(
				"SelectedTagCategories", data);

		if (!StringUtil.isEmpty(selectedTagCategory)) {
			// Restores plus signs that arrive percent-encoded, so "A%2BB" becomes "A+B" and
			// formula expressions keep their operator.
			selectedTagCategory = selectedTagCategory.replaceAll("%2B", "+");
		}

		displayTagCategory = getNoneNullValueFromPara("DisplayTagCategories",
				data);

		if (!StringUtil.isEmpty(displayTagCategory)) {
			displayTagCategory = displayTagCategory.replaceAll("%2B", "+");
		}

		selectedTagCategoriesUoM = getNoneNullValueFromPara(
				"SelectedTagCategoryUOMs", data);

		selectedTagCategoriesIntermediate = getNoneNullValueFromPara(
				"SelectedTagCategoryIntermediates", data);
		
		SelectedTagCategoryCostCalculates = getNoneNullValueFromPara("SelectedTagCategoryCostCalculates",
				data);

		additionalTimeDimensions = getNoneNullValueFromPara(
				"AdditionalTimeDimensions", data);

		selectedNodeCategory = getNoneNullValueFromPara(
				"SelectedGroupCategories", data);

		String initPropertyExpression = getNoneNullValueFromPara(
				"NodeSelectionExpression", data);
		// Expressions are resolved against the query parameters through QueryParameterParser
		// before they are stored.
		propertyExpression = QueryParameterParser.parse(
				initPropertyExpression, data.getQueryParams());

		selectedNode = getNoneNullValueFromPara("SelectedNodes", data);

		String initScopePropertyExpression = getNoneNullValueFromPara(
				"ScopePropertyExpression", data);
		scopePropertyExpression = QueryParameterParser.parse(
				initScopePropertyExpression, data.getQueryParams());

		String initScopeDimColExpression = getNoneNullValueFromPara("ScopeDimColExpression", data);
		scopeDimColExpression = QueryParameterParser.parse(initScopeDimColExpression, data.getQueryParams());

		String initScopePeColExpression = getNoneNullValueFromPara("ScopePeColExpression", data);
		scopePeColExpression = QueryParameterParser.parse(initScopePeColExpression, data.getQueryParams());
		// Any non-empty PE scope expression makes this a PE analysis, even with no [PE] group-by
		// column.
		if (!StringUtil.isNullOrEmpty(scopePeColExpression)) {
			isPEAnalysis = true;
		}
		
		String initScopeShiftExpression = getNoneNullValueFromPara("ScopeShiftExpression", data);
		scopeShiftExpression = QueryParameterParser.parse(initScopeShiftExpression, data.getQueryParams());
		// A shift scope turns on both shift analysis and the shift time axis.
		if (!StringUtil.isNullOrEmpty(scopeShiftExpression)) {
			isAnalysisWithShift = true;
			isShiftTime = true;
		}
		// Set AnalysisWithShift Parameters
		String analysisWithShift = getNoneNullValueFromPara("AnalysisWithShift", data);
		// With the AnalysisWithShift flag, the shift column is printed. It also drives the time
		// axis only at hour granularity.
		if ("true".equalsIgnoreCase(analysisWithShift)) {
			isAnalysisWithShift = true;
			includeSft = true;
			if (KPIGranularity.HOUR.getName().equalsIgnoreCase(granularity)) {
				isShiftTime = true;
			}
		}
		
		secondDimension = getNoneNullValueFromPara(
				"SelectedGroupByProperties", data);

		selectedTagCategoryAlias = getNoneNullValueFromPara(
				"SelectedTagCategoryAliases", data);

		if (!StringUtil.isEmpty(selectedTagCategoryAlias)) {
			selectedTagCategoryAlias = selectedTagCategoryAlias.replaceAll(
					"%2B", "+");
		}

		drillDownType = getNoneNullValueFromPara("DrillDownType", data);

		drillDownTime = getNoneNullValueFromPara("SelectedTimeDimension", data);
		
		// A drill-down to a time containing "Shift" uses the shift time axis, which skips the date
		// narrowing below.
		if(!StringUtil.isEmpty(drillDownType) && drillDownTime.contains("Shift")) {
			isShiftTime = true;
		}
			
		// Must follow the creation of sdf, because setDataRange formats through it.
		setDataRange(data);
		
		// drill down
		if (!StringUtil.isEmpty(drillDownType)
				&& !StringUtil.isEmpty(drillDownTime) && !isShiftTime) {
			setDrillDownDataRange(drillDownTime);
		}

		aggregationModes = new ArrayList<String[]>();

		// Each comma-separated group is one category's modes, and "|" separates the modes inside a
		// group.
		String[] splitedAggregationLogic = aggregationLogic.split(DELIMETER);

		for (int i = 0; i < splitedAggregationLogic.length; i++) {
			String[] subSplitedAggregationLogic = splitedAggregationLogic[i]
					.split(VERTICALBAR);
			aggregationModes.add(subSplitedAggregationLogic);
		}

		// Splitting "" gives a single empty entry, so these arrays are never empty.
		toSelectedUoMs = selectedTagCategoriesUoM.split(DELIMETER);
		toSelectedIntermediates = selectedTagCategoriesIntermediate
				.split(DELIMETER);
		toSelectedCatCost = SelectedTagCategoryCostCalculates.split(DELIMETER);

		// trim space for each element
		trimArrayElement(toSelectedUoMs);
		trimArrayElement(toSelectedIntermediates);
		trimArrayElement(toSelectedCatCost);

		// sdArray stays null when no group-by properties are given, and the classification below
		// is then skipped.
		if (null != secondDimension && secondDimension.length() > 0) {
			sdArray = secondDimension.split(DELIMETER);
		}

		// The user is taken from the cache by name; its groups later decide which nodes and tags
		// are visible.
		user = UserCache.getInstance().getUserFromCache(
				data.getUser().getName());

		userGroupNames = user.getGroups();

		isPIMSuperAdmin = ETCManager.isPIMSuperAdmin();

		sdIdList = new ArrayList<String>();

		// collect data columns from the 2nd dimension, separating PE columns
		if (null != sdArray) {
			peFieldList = new ArrayList<String>();
			groupByArray = new ArrayList<String>();

			// Each group-by entry is classified by its prefix. "[AWS]…" always maps to the fixed
			// "[AWS]SHIFTNAME" column and groups by "SHIFTNAME". "[DIM]…" is checked against the
			// user's valid KPI dimensions and kept as written. Any other entry is a common
			// property alias resolved to its database column. "[PE]Evt.Col" loads the PE table of
			// "Evt" and adds "Col" to peFieldList and groupByArray, but not to sdIdList.
			for (String sd : sdArray) {
				if (!sd.startsWith("[PE]")) {
					String dbCol = sd;
					String gbCol = "";
					if(sd.startsWith("[AWS]")) {
						isAnalysisWithShift = true;
						dbCol = "[AWS]SHIFTNAME";
						gbCol = dbCol.replaceFirst("\\[AWS\\]", "");
					} else if(!sd.startsWith("[DIM]")) {
						dbCol = getAnalysisColumnNameByAlias(sd);
						hasCommonProps = true;
					}
					else{
						validateKpiDimension(dbCol);
					}
					gbCol = StringUtil.isEmpty(gbCol) ? dbCol : gbCol;
					
					sdIdList.add(dbCol);
					secondaryDimensionAmount++;
					groupByArray.add(gbCol);
				} else {
					isPEAnalysis = true;
					// The PE entry is expected to hold a dot, so that peStr has both a name and a
					// column part.
					String[] peStr = sd.replaceFirst("\\[PE\\]", "").split(
							"\\.");
					// Only the first PE name loads a table, because getPeMapCols returns at once
					// when peTable is already set.
					getPeMapCols(peStr[0]);
					// order by group by
					peFieldList.add(peStr[1]);
					groupByArray.add(peStr[1]);
				}
			}
		}
		// Shift granularity also counts as shift analysis, even when no other shift setting is
		// present.
		if (isAnalysisWithShift || granularity.equalsIgnoreCase("Shift")) {
			isAnalysisWithShift = true;
		}

		rowCountString = getNoneNullValueFromPara("RowCount", data);

		// endDate is parsed with the request's DateFormat, so it must match that pattern.
		if (null != endDate && endDate.length() > 0) {
			timestampForNone = new Timestamp(sdf.parse(endDate).getTime());
		} else {
			timestampForNone = new Timestamp((new java.util.Date()).getTime());
		}

		queryTemplate = getNoneNullValueFromPara("QueryTemplate", data);
	}

	/**
	 * Narrows startDate and endDate to one drill-down period. The input is a list of "key:value"
	 * pairs such as "Year:y,Month:m", and every pair must contain a colon. All pairs are collected
	 * into timeMap. The range is computed only at the last pair, and the last key picks the level,
	 * so the example above resolves a month using the year given before it. The range can only
	 * shrink: the start moves later and the end moves earlier.
	 */
	private void setDrillDownDataRange(String drillTimeStr)
			throws ETCQueryException {
		String[] timeArray = drillTimeStr.trim().split(",");
		Map<String, String> timeMap = new HashMap<String, String>();
		for (int i = 0; i < timeArray.length; i++) {
			String[] keyVal = timeArray[i].split(":");
			timeMap.put(keyVal[0].trim(), keyVal[1].trim());
			if (i == timeArray.length - 1
					&& !StringUtil.isEmpty(timeArray[timeArray.length - 1])) {
				Calendar calendar = Calendar.getInstance(TimeZone
						.getDefault());
				calendar.set(Calendar.MILLISECOND, 0);
				// The base calendar is set to midnight on January 1 of the current year in the
				// default time zone, with milliseconds cleared above.
				calendar.set(calendar.get(Calendar.YEAR), 0, 1, 0, 0, 0);

				// Forces the calendar to recompute its time from the fields just set, before the
				// helpers read it.
				calendar.getTime();
				Date[] timeRange = null;
				try {
					// Minute levels are matched by the "Min_" prefix, and every other level by its
					// exact name. An unknown key leaves timeRange null, so the dates stay as they
					// were.
					if (keyVal[0].trim().startsWith("Min_")) {
						timeRange = PICAnalysisUtil.getCurrentMinStartAndEndTime(
								timeMap, sdf, calendar, keyVal[0].trim());

					} else if ("Hour".equals(keyVal[0].trim())) {
						timeRange = PICAnalysisUtil.getCurrentHourStartAndEndTime(
								timeMap, sdf, calendar);

					} else if ("Day".equals(keyVal[0].trim())) {
						timeRange = PICAnalysisUtil.getCurrentDayStartAndEndTime(
								timeMap, sdf, calendar);

					} else if ("Week".equals(keyVal[0].trim())) {
						timeRange = PICAnalysisUtil.getCurrentWeekStartAndEndTime(
								timeMap, sdf, calendar);

					} else if ("Month".equals(keyVal[0].trim())) {
						timeRange = PICAnalysisUtil.getCurrentMonthStartAndEndTime(
								timeMap, sdf, calendar);

					} else if ("Quarter".equals(keyVal[0].trim())) {
						timeRange = PICAnalysisUtil.getCurrentQuarterStartAndEndTime(
								timeMap, sdf, calendar);

					} else if ("Year".equals(keyVal[0].trim())) {
						timeRange = PICAnalysisUtil.getCurrentYearStartAndEndTime(
								timeMap, sdf, calendar);
					}
					if (timeRange != null) {
						// A period that lies partly outside the requested range is clipped, so
						// drill-down never widens the query.
						if (timeRange[0].after(sdf.parse(startDate))) {
							startDate = sdf.format(timeRange[0]);
						}
						if (timeRange[1].before(sdf.parse(endDate))) {
							endDate = sdf.format(timeRange[1]);
						}
					}
				} catch (ParseException e) {
					LOG.error(LOCALIZER.getMessage("INVALID_START_END_TIMES"),
							e);
					throw new ETCQueryException("INVALID_START_END_TIMES", e);
				}

			}

		}
	}

	/**
	 * Trims in place. Null and empty entries are left as they are.
	 */
	private void trimArrayElement(String[] passedArray) {
		for (int i = 0; i < passedArray.length; i++) {
			if (null != passedArray[i] && passedArray[i].length() > 0) {
				passedArray[i] = passedArray[i].trim();
			}
		}
	}

	/**
	 * A result from the time engine takes precedence, and its strings are converted from timeSdf
	 * into the request's DateFormat. Without one, the StartDate and EndDate parameters are used as
	 * given. SQL errors become ETCQueryException, while ParseException propagates to the caller.
	 */
	private void setDataRange(QueryData data) throws ETCQueryException,
			ParseException {

		QueryTimes queryTimes = null;
		try {
			TimeParams timeParams = new TimeParams(data);

			queryTimes = TimeEngine.run(timeParams);

			if (queryTimes != null) { // Time engine is used
				startDate = sdf.format(timeSdf.parse(queryTimes
						.getStartTimeString()));
				endDate = sdf.format(timeSdf.parse(queryTimes
						.getEndTimeString()));

			} else {
				startDate = getNoneNullValueFromPara("StartDate", data);
				endDate = getNoneNullValueFromPara("EndDate", data);
			}
		} catch (SQLException e) {
			LOG.error(LOCALIZER.getMessage("INVALID_START_END_TIMES"), e);
			throw new ETCQueryException("INVALID_START_END_TIMES", e);
		}
	}

	@Override
	public void processRequest(QueryData data) {
		data.getBuilder().QueryBegin();
		// Captured once. After an error, data holds a new builder, so anything already written
		// here is not part of the final output.
		IDataConsumer myBuilder = data.getBuilder();
		int rowCount = 0;

		String sQuery = "";
		String catExprUOM = "";

		String[] currentAggregationModes = null;
		List<String> selectedCats = new ArrayList<String>();// selected tag
															// category list
		List<String> simpleFormulaCats = new ArrayList<String>();
		List<String> complexFormulaCats = new ArrayList<String>();
		Map<String, List<String>> selectedCatsMap = null;
		Map<String, Map<String, PICAnalysisPrintObject>> resultMap = null;
		Map<String, PICAnalysisPrintObject> nodeResultMap = null;
		// Aggregation modes keyed by each category token, including formula tokens, for validating
		// and evaluating complex formulas later.
		Map<String, String[]> aggregationModesMap = new HashMap<String, String[]>();
		List<String> selectedNodes = null;
		
		List<String> peFilterCols = new ArrayList<String>();
		String scopePeExpr = "";
		String shiftMapProp = null;
		try {
			// initialProcessor fills the fields that validationProcessor checks, so the two must
			// run in this order.
			initialProcessor(data);

			validationProcessor();

			String selectNodeExpr = PICAnalysisUtil
					.replaceExprByNodeAliasAddCategory(propertyExpression);
			
			String scopeNodeExpr = PICAnalysisUtil
					.replaceExprByNodeAlias(scopePropertyExpression);

			// Besides rewriting the expression, this fills peFilterCols and may set isPEAnalysis
			// or isNonPeObj.
			scopePeExpr = replaceExprByPeCol(scopePeColExpression, peFilterCols);
			
			String scopeSftExpr = replaceExprByShift(scopeShiftExpression);
			
			// Every PE mapping column joins the grouping dimensions, so the workers can relate KPI
			// rows to PE rows. Mapping columns already chosen by the user are not added twice, and
			// additionalPeCols counts the ones added here.
			if (isPEAnalysis && peMapRel != null) {
				peMappingCols = new ArrayList<String>();
				peMappingCols.addAll(peMapRel.keySet());
				for (String col : peMapRel.keySet()) {
					if (!sdIdList.contains(col)) {
						additionalPeCols++;
						secondaryDimensionAmount++;
						sdIdList.add(col);
					}
				}

			}

			// Minute granularities are refused for PE analysis, shift analysis, and when any
			// category asks for cost. The first match decides which message is raised.
			if (KPIGranularity.FIVE_MINUTES.getName().equalsIgnoreCase(
					granularity)
					|| KPIGranularity.TEN_MINUTES.getName()
							.equalsIgnoreCase(granularity)
					|| KPIGranularity.FIFTEEN_MINUTES.getName()
							.equalsIgnoreCase(granularity)
					|| KPIGranularity.TWENTY_MINUTES.getName()
							.equalsIgnoreCase(granularity)
					|| KPIGranularity.THIRTY_MINUTES.getName()
							.equalsIgnoreCase(granularity)) {
				if (isPEAnalysis) {
					throw new ETCQueryException(
							"XMSG_PE_MINUTE_NOT_SUPPORT");
				} else if (isAnalysisWithShift) {
					throw new ETCQueryException(
							"XMSG_SFT_MINUTE_NOT_SUPPORT");
				} else if(getIndexOfArray(toSelectedCatCost, "true") > -1){
					throw new ETCQueryException(
							"XMSG_TARIFF_MINUTE_NOT_SUPPORT");						
				}
			} else if (KPIGranularity.QUARTER.getName().equalsIgnoreCase(
					granularity) && isPEAnalysis) {

				// Quarter granularity with PE is refused unless drilling down. During a drill-down
				// it runs at month granularity instead.
				if (StringUtil.isEmpty(drillDownType)) {
					throw new ETCQueryException(
							"XMSG_PE_QUARTER_NOT_SUPPORT");
				} else {
					granularity = KPIGranularity.MONTH.getName();
				}
			}

			List<String> scopeTags = PICAnalysisUtil.getTagsByExpr(scopePropertyExpression,
					scopeNodeExpr);

			// Tokens are matched by position with aggregationModes, toSelectedUoMs,
			// toSelectedCatCost and tagCategoryAlias.
			String[] tagCategories = this.selectedTagCategory.split(this.DELIMETER);
			List<String> displayList = null;

			// When given, only categories or formulas in this list are printed. Hidden categories
			// are still queried, so complex formulas can use their results.
			if (!StringUtil.isEmpty(this.displayTagCategory)) {
				displayList = new ArrayList<String>();

				for (String displayTagCats : this.displayTagCategory
						.split(this.DELIMETER)) {
					if (!StringUtil.isEmpty(displayTagCats)) {
						displayList.add(displayTagCats.trim());
					}
				}
			}
			String categoryExp = null;

			String[] tagCategoryAlias = selectedTagCategoryAlias
					.split(DELIMETER);

			if (null != tagCategories && tagCategories.length > 0) {
				
				String costMapProp = null;

				// get tag category expressions and simple formula
				selectedCatsMap = PICAnalysisUtil.getCatNameFromExp(tagCategories,
						selectedCats, simpleFormulaCats, complexFormulaCats);
				
				// getCatNameFromExp sorts the tokens into plain, simple-formula and
				// complex-formula lists. selectedCatsMap maps a formula token to its variable
				// names, and the first name is used as the underlying category of a simple
				// formula.
				PICAnalysisUtil.checkFormulaValid(selectedCatsMap);

				Set<String> complexFormulaVals = PICAnalysisUtil.getComplexFormulaVals(selectedCatsMap, complexFormulaCats);

				// validate selected tag categories and aggregation modes
				validateTagCategories(selectedCats, aggregationModes);
				
				if(isAnalysisWithShift) {
					// Shift analysis needs a shift pattern property assigned to the tags in the
					// selection. The check uses the intermediates of every category.
					shiftMapProp = PICAnalysisUtil.getMapPropertiesDBCol("SAP_ShiftPattern");
					boolean isShiftPtnAssigned = PICAnalysisUtil.checkTagsShiftPattern(shiftMapProp, user, selectedTagCategory, selectedNodeCategory, propertyExpression,
							selectedNode, scopePropertyExpression, this.toSelectedIntermediates);
					
					if(!isShiftPtnAssigned) {
						throw new ETCQueryException("SHIFT_SHOULD_BE_ASSIGNED");
					}
					if(granularity.equalsIgnoreCase("Shift")) {
						this.includeSft = true;
					}
				}
				if (complexFormulaVals != null) {
					// resultMap exists only when complex formulas have variables to collect.
					resultMap = new HashMap<String, Map<String, PICAnalysisPrintObject>>();
				}

				for (int i = 0; i < tagCategories.length; i++) {
					// reset one tag category at a time
					String categoryName = tagCategories[i];
					categoryExp = null;
					//put aggregation map for complex formula
					aggregationModesMap.put(categoryName, aggregationModes.get(i));
					
					if (simpleFormulaCats.contains(categoryName)) {
						// For a simple formula, categoryExp keeps the formula token and
						// categoryName becomes its first variable, which is the category actually
						// queried.
						categoryExp = tagCategories[i];
						categoryName = selectedCatsMap.get(categoryExp).get(0);
					} else if (complexFormulaCats.contains(categoryName)){
						continue;
					}

					nodeResultMap = new HashMap<String, PICAnalysisPrintObject>();

					// tag category alias names
					String aliasName = PICAnalysisUtil.getAlias(tagCategoryAlias,
							i, categoryExp == null ? categoryName
									: categoryExp);
					
					String currentUoM;
					// For a simple formula, the UoM comes from the underlying category's own
					// position in the list, or index -1 when it is not listed. catExprUOM keeps
					// the UoM chosen at the formula's own position.
					if (!StringUtil.isEmpty(categoryExp)) {
						int catIndex = getIndexOfArray(tagCategories,
								categoryName);

						currentUoM = PICAnalysisUtil.getCurParameter(toSelectedUoMs,
								catIndex);

						catExprUOM = PICAnalysisUtil.getCurParameter(toSelectedUoMs,
								i);
					} else {
						currentUoM = PICAnalysisUtil.getCurParameter(toSelectedUoMs,
								i);
					}
					String currentCost = PICAnalysisUtil.getCurParameter(toSelectedCatCost, i);
					// Cost calculation requires a tariff pattern on this category's tags, checked
					// before any worker runs.
					if("true".equalsIgnoreCase(currentCost)) {
						costMapProp = PICAnalysisUtil.getMapPropertiesDBCol("SAP_Tariff");
						
						boolean isTariffPtnAssigned = PICAnalysisUtil.checkTagsTariffPattern(costMapProp, user, categoryName, selectedNodeCategory, propertyExpression,
									selectedNode, scopePropertyExpression, this.toSelectedIntermediates);
						if(!isTariffPtnAssigned) {
							throw new ETCQueryException("TARIFF_SHOULD_BE_ASSIGNED");
						}							
					}

					currentAggregationModes = PICAnalysisUtil.getCurAggr(
							aggregationModes, i, tagCategories.length);

					String currentIntermediate = PICAnalysisUtil
							.getCurrentIntermediate(secondDimension,
									toSelectedIntermediates, i);

					// Define tag category children path visibility, and node
					// selection type
					selectedNodes = PICAnalysisUtil.getSelectedNodes(isPIMSuperAdmin,
							drillDownType, selectedNodeCategory,
							propertyExpression, selectedNode,
							selectNodeExpr, userGroupNames);

					// Selection and visibility can leave no node the user may query, which is
					// reported instead of printing an empty result.
					if (null == selectedNodes || selectedNodes.size() == 0) {
						throw new ETCQueryException(
								"XMSG_NOSELECTEDNODE_EXECUTE_PERMIT");
					}

					// Multi-thread to process
					List<Future<PICAnalysisPrintObject>> listOfResults = new ArrayList<Future<PICAnalysisPrintObject>>();
					// A new pool per category, so this category's workers run in parallel with
					// each other but not with other categories.
					ExecutorService es = Executors.newCachedThreadPool();

					// With no UoM or "Default", and no cost calculation, the UoM is taken from the
					// selection. The paths of the first node's tags are sorted, and the KPI table
					// of the first path supplies its UoM in table[2], when that value is not
					// empty.
					if ((StringUtil.isEmpty(currentUoM) || "Default"
							.equals(currentUoM)) && !"true".equalsIgnoreCase(currentCost)) {
						// If select Default to get UoM, needs to get uom
						// from selection set to fix.
						List<String> firstSelectedNodeTags = PICAnalysisUtil.getTags(
								selectedNodes.get(0), currentIntermediate,
								categoryName, scopeTags, scopePropertyExpression,
								isPIMSuperAdmin, userGroupNames);
						Set<String> pathSet = PICAnalysisUtil.getTagsByPath(
								firstSelectedNodeTags).keySet();
						// Tags from first selected node, retrieve UoM by
						// order of path use to filter conditions
						TreeSet<String> pathTreeSet = new TreeSet<String>();
						pathTreeSet.addAll(pathSet);
						Iterator pathIt = pathTreeSet.iterator();

						if (pathIt.hasNext()) {
							String[] table = KPISearchDAO
									.getTableNameFromPath((String) pathIt
											.next());
							String firstKpiUoM = table[2];
							if(!StringUtil.isNullOrEmpty(firstKpiUoM)){
								currentUoM = firstKpiUoM;
							}
						}
					}

					// One worker per selected node, each with its own parameter snapshot. rowCount
					// is still 0 here.
					for (int snIndex = 0; snIndex < selectedNodes.size(); snIndex++) {
						String sn = selectedNodes.get(snIndex);
						String nodeName = getNodeNameFromNameSpace(sn);

						/* setup parameter into query runbale object */
						PICAnalysisParaObject paraObject = wrapParaObject(data,
								rowCount, scopeNodeExpr, scopeTags, categoryExp,
								currentUoM, aliasName, sn, nodeName,
								categoryName, currentIntermediate,
								currentAggregationModes, scopePeExpr,
								peFilterCols, isPIMSuperAdmin,
								userGroupNames, shiftMapProp, scopeSftExpr, user, includeSft,
								currentCost, catExprUOM, costMapProp);

						// thread post running
						Future<PICAnalysisPrintObject> printObject = es
								.submit(new PICAnalysisQueryWorker(paraObject));

						listOfResults.add(printObject);
					}

					// get data of result from threads and set result
					for (Future<PICAnalysisPrintObject> future : listOfResults) {
						PICAnalysisPrintObject printObject = future.get();
						if (null != printObject) {

							// keep results of complex formula variables
							if (complexFormulaVals != null && complexFormulaVals.contains(categoryName) 
									&&StringUtil.isEmpty(categoryExp)) {
								nodeResultMap.put(printObject.getSn(), printObject); 
							}

							// A category outside the display list is stored for formulas but not
							// printed.
							if (null != displayList
									&& displayList.size() != 0 && !displayList
											.contains(StringUtil
													.isEmpty(categoryExp) ? categoryName
													: categoryExp)) {
								continue;
							}
							// print data row by row
							buildResultData(myBuilder, printObject);
						}
					}
				
					if (complexFormulaVals != null && complexFormulaVals.contains(categoryName) 
							&&StringUtil.isEmpty(categoryExp)) {
						resultMap.put(categoryName, nodeResultMap);
					}
				}
				// Complex formulas are evaluated only when nothing recorded an error, because they
				// depend on every stored variable result.
				if(!data.hadErrors()) {
					for(String formula : complexFormulaCats) {
						if(null != displayList && displayList.size() > 0 && !displayList.contains(formula)) {
							continue;
						}
						currentAggregationModes = aggregationModesMap.get(formula);
						List<String> formulaVals = selectedCatsMap.get(formula);
						Set<String> selectedNodeList = new HashSet<String>();
						Set<CatelogQueryKeyHolder> keys = new HashSet<CatelogQueryKeyHolder>();
						
						//check aggregation valid
						validateComplexFormulaAggregation(formula, aggregationModesMap, formulaVals);
						
						// The node set is the union of the nodes of every variable that has stored
						// results.
						for(String val:formulaVals) {
							if(resultMap.get(val) != null) {
								selectedNodeList.addAll(resultMap.get(val).keySet());
							}
						}
						
						for(String selectedNodeName : selectedNodeList) {
							int keyFg = 0;
							Map<CatelogQueryKeyHolder, HashMap<String, BigDecimal>> tempResult = new TreeMap<CatelogQueryKeyHolder, HashMap<String, BigDecimal>>();
							
							//additionalTimeDimensions
							String metadataBaseCat = formulaVals.get(0);
							
							// Only keys present for every formula variable on this node survive:
							// the first variable seeds the set and each later one intersects it.
							// The seed is a copy of that result map's key set, so the stored
							// results stay whole for the other formulas.
							for(String val:formulaVals) {
								if(resultMap.get(val) != null) {
									if(keyFg == 0) {
										if(resultMap.get(val).get(selectedNodeName).getRowResult().keySet() != null) {
											keys = new HashSet<CatelogQueryKeyHolder>(resultMap.get(val).get(selectedNodeName).getRowResult().keySet());
										} else {
											keys = new HashSet<CatelogQueryKeyHolder>();
										}
										keyFg++;
									} else {
										keys.retainAll(resultMap.get(val).get(selectedNodeName).getRowResult().keySet());
									}
								} else {
									continue;
								}
							}
							
							// keys whose values can't be read are skipped
							keyLoop: for(CatelogQueryKeyHolder hold:keys) {
								HashMap<String, BigDecimal> valueMap = new HashMap<String, BigDecimal>();
								NamedValues values = new NamedValues();
								
								// For each mode, every variable is bound to its value for this key
								// and the formula is evaluated. With formula "A/B", A at 10 and B
								// at 4, the named values become A=10 and B=4 for that mode. A
								// variable with no stored results is bound to 0.
								for(String agg:currentAggregationModes) {
									for(String val:formulaVals) {
										if(resultMap.keySet().size() > 0 && resultMap.get(val) != null && resultMap.get(val).keySet().size() > 0) {
											//use the metadata settings from the tag categories which has the most additionalTimeDimensions
											if(resultMap.get(val).get(selectedNodeName) != null) {
											   if(!StringUtil.isEmpty(metadataBaseCat) && resultMap.get(metadataBaseCat).get(selectedNodeName) != null)
												 {
											   // Only a strictly larger dimension count switches
											   // the base, so on a tie the earlier variable is
											   // kept.
											   if(resultMap.get(val).get(selectedNodeName).getAdditionalTimeDimensionList().size() > resultMap.get(metadataBaseCat).get(selectedNodeName).getAdditionalTimeDimensionList().size())
											   {
												metadataBaseCat = val;
											   }
											   }
											    else
											{
												metadataBaseCat = val;  
											}
										   }
											try {
												PICAnalysisUtil.bulidExpVariables(values, val, resultMap.get(val).get(selectedNodeName).getRowResult().get(hold).get(agg));
											} catch (Exception e) {
												LOG.error(e);
												// Abandons the whole key, so this key gets no row
												// for any mode.
												continue keyLoop;
											}
										}else {
											PICAnalysisUtil.bulidExpVariables(values, val, 0);
										}
									}
									
									BigDecimal result = PICAnalysisUtil.evalFunction(formula, values, PICAnalysisUtil.getNamedSetSettings());
									
									valueMap.put(agg, result);
								}
								
								// tempResult is a TreeMap, so formula rows are printed in key
								// order.
								tempResult.put(hold, valueMap);
							}
							
							PICAnalysisPrintObject obj = new PICAnalysisPrintObject();
							obj.setRowResult(tempResult);
							obj.setAdditionalTimeDimensionList(resultMap.get(metadataBaseCat).get(selectedNodeName).getAdditionalTimeDimensionList());
							obj.setSn(selectedNodeName);
							obj.setHasQuarterMinute(resultMap.get(metadataBaseCat).get(selectedNodeName).getHasQuarterMinute());
							obj.setNodeName(resultMap.get(metadataBaseCat).get(selectedNodeName).getNodeName());								
							obj.setCurrentAggregationModes(currentAggregationModes);
							// The formula's alias and UoM come from its position among the
							// category tokens. The UoM column is named after the alias, for
							// example "Alias_UoM".
							String[] aliasAndUom = PICAnalysisUtil.getCatAliasAndUoM(tagCategories, formula, toSelectedUoMs, tagCategoryAlias);
							String cnUom = aliasAndUom[0] + "_UoM";
							obj.setCurrentUoM(aliasAndUom[1]);
							obj.setFirstFromKpiUoM(aliasAndUom[1]);
							
							//metadata
							List<MetaData> metadtList = new ArrayList<MetaData>();
							MetaData[] origins = resultMap.get(metadataBaseCat).get(selectedNodeName).getMetaData();
							// The base category's metadata is spliced. Its first n columns, which
							// come before the value columns, are kept. The mode columns are
							// replaced by one "MODE_alias" column per formula mode, followed by
							// the UoM column, and the base's own mode and UoM columns are skipped.
							// With n = 4 and two base modes, origins[0..3] are kept and copying
							// resumes at origins[7].
							int n = (int)resultMap.get(metadataBaseCat).get(selectedNodeName).getIndexOfKeys().get(0);
							
							for(int j = 0; j < n; j++) {
								metadtList.add(origins[j]);
							}
							for(int i = 0; i < currentAggregationModes.length; i++) {
								// Operator signs in the alias are replaced by words, so the column
								// name holds only name characters. Repeating the replacement is
								// harmless.
								aliasAndUom[0] = removeSpeSym(aliasAndUom[0]);
								String cnAlias = currentAggregationModes[i] + "_" + aliasAndUom[0];
								MetaData metaData = new MetaData();
								metaData.setColumnName(cnAlias);
								metaData.setColumnDescription(cnAlias);
								metaData.setSourceColumn(cnAlias);
								metadtList.add(metaData);
							}
							MetaData metaDataUoM = new MetaData();
							metaDataUoM.setColumnName(cnUom);
							metaDataUoM.setColumnDescription(cnUom);
							metaDataUoM.setSourceColumn(cnUom);
							metadtList.add(metaDataUoM);
							
							for(int j = n + 1 + aggregationModesMap.get(metadataBaseCat).length; j < origins.length; j++) {
								metadtList.add(origins[j]);
							}
							obj.setMetaData(metadtList.toArray(new MetaData[0]));
							
							//build result
							buildResultData(myBuilder, obj);
						}
					}
				}
			}
		} catch (ETCQueryException e) {
			// Each failure type logs a localized message, records the exception text as a fatal
			// message, and swaps in an empty builder.
			LOG.error(LOCALIZER.getMessage("SQL_ERROR") + sQuery, e);
			data.getMessageStore().addFatalMessage(
					"ETCQueryException " + e.getLocalizedMessage());
			clearBuilderPrintError(data);
		} catch (ParseException e) {
			LOG.error(LOCALIZER.getMessage("PARSE_ERROR") + sQuery, e);
			data.getMessageStore().addFatalMessage(
					"ParseException " + e.getLocalizedMessage());
			clearBuilderPrintError(data);
		} catch (Exception e) {
			LOG.error(LOCALIZER.getMessage("ERROR_ON_ACTION") + sQuery, e);
			data.getMessageStore().addFatalMessage(
					"Exception " + e.toString());
			clearBuilderPrintError(data);
		}

		data.getBuilder().QueryComplete();
	}

	/**
	 * Returns the first position whose entry equals sValue exactly. It returns -1 for a null or
	 * empty array or no match. Empty entries never match.
	 */
	private int getIndexOfArray(String[] arrayObj, String sValue) {
		if (null != arrayObj && arrayObj.length > 0) {
			for (int i = 0; i < arrayObj.length; i++) {
				if (!StringUtil.isEmpty(arrayObj[i])
						&& arrayObj[i].equals(sValue)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Checks every mode against the category's discrete flag. A category flagged "T" may use any
	 * mode except SUM, and any other category may use only SUM. Empty modes and unknown categories
	 * are skipped. All invalid names are collected in upper case and raised in one exception, and
	 * break lists each name once.
	 */
	private void validateTagCategories(List<String> selectedCats,
			List<String[]> aggregationModes) throws SQLException,
			ETCQueryException {
		ArrayList<String> invalidCats = new ArrayList<String>();

		for (int i = 0; i < selectedCats.size(); i++) {
			Category cat = CategoryManager.getTagGroupTypeDetails(selectedCats
					.get(i).toUpperCase(Locale.ENGLISH), 0L);

			if (cat != null) {
				String[] currAggs = PICAnalysisUtil.getCurAggr(aggregationModes, i, selectedCats.size());

				for (String agg : currAggs) {
					if ((!StringUtil.isEmpty(agg))
							&& ((agg.trim()
									.equals(KPIAggregation.SUM.name()) && "T"
									.equalsIgnoreCase(cat.getIsDiscrete())) || (!agg
									.trim().equals(KPIAggregation.SUM.name()) && !"T"
									.equalsIgnoreCase(cat.getIsDiscrete())))) {
						// add invalid category to list
						invalidCats.add(selectedCats.get(i).toUpperCase(
								Locale.ENGLISH));
						break;
					}
				}
			}
		}

		if (invalidCats.size() > 0) {
			throw new ETCQueryException("INVALID_AGGREGATION_DEFINED",
					invalidCats);
		}
	}

	/**
	 * For example "(A+B)/C" becomes "_LB_A_ADD_B_RB__DIV_C".
	 */
	private String removeSpeSym(String aliasName) {
		return aliasName.replaceAll("\\+", "_ADD_").replaceAll("\\*", "_MUL_")
				.replaceAll("\\/", "_DIV_").replaceAll("\\%", "_REM_")
				.replaceAll("\\(", "_LB_").replaceAll("\\)", "_RB_");
	}

	// set parameter into query objects
	private PICAnalysisParaObject wrapParaObject(QueryData data, int rowCount,
			String scopeNodeExpr, List<String> scopeTags,
			String categoryExp, String currentUoM, String aliasName,
			String sn, String nodeName, String categoryName,
			String currentIntermediate, String[] currentAggregationModes,
			String scopePeExpr, List<String> peFilterCols,
			boolean isPIMSuperAdmin, Set<String> userGroupNames,
			String shiftMapProp, String scopeSftExpr, User user, boolean includeSft,
			String currentCost, String catExprUOM, String costMapProp) throws ParseException {
		// Copies the current request state and this node's arguments into a new parameter object.
		// The PE SQL fragments are rebuilt on every call.
		PICAnalysisParaObject paraObject = new PICAnalysisParaObject();

		paraObject.setAdditionalTimeDimensions(additionalTimeDimensions);
		paraObject.setCurrentAggregationModes(currentAggregationModes);
		paraObject.setData(data);
		paraObject.setEndDate(endDate);
		paraObject.setStartDate(startDate);
		paraObject.setGranularity(granularity);

		// flag AVG and RANGE aggregation modes, except for raw granularity
		boolean hasAvg = false;
		boolean hasRange = false;

		// AVG and RANGE are looked for in every category's modes, not only the current one. Raw
		// granularity leaves both flags false.
		if (!granularity.equalsIgnoreCase(KPIGranularity.RAW.name())) {
			for (String[] subagg : aggregationModes) {
				for (String agg : subagg) {
					if ("AVG".equalsIgnoreCase(agg)) {
						hasAvg = true;
					}

					if ("RANGE".equalsIgnoreCase(agg)) {
						hasRange = true;
					}
				}
			}
		}

		paraObject.setHasAvg(hasAvg);
		paraObject.setHasRange(hasRange);

		paraObject.setReturnIntermediate(currentIntermediate);

		paraObject.setRowCount(rowCount);
		paraObject.setRowCountString(rowCountString);
		paraObject.setScopeNodeExpr(scopeNodeExpr);
		paraObject.setScopePropertyExpression(scopePropertyExpression);
		paraObject.setScopeTags(scopeTags);

		paraObject.setSdArray(sdArray);
		paraObject.setSdIdList(sdIdList);
		paraObject.setSecondaryDimensionAmount(secondaryDimensionAmount);
		paraObject.setTimestampForNone(timestampForNone);

		paraObject.setCategoryExp(categoryExp);
		paraObject.setCurrentUoM(currentUoM);
		paraObject.setAliasName(aliasName);
		paraObject.setSn(sn);
		paraObject.setNodeName(nodeName);
		paraObject.setNamedSetSettings(PICAnalysisUtil.getNamedSetSettings());
		paraObject.setCategoryName(categoryName);
		paraObject.setProjectName(getProjectName());
		paraObject.setLocalizer(localizer);
		paraObject.setUserLocalizer(userLocalizer);

		paraObject.setPeFieldList(peFieldList);
		paraObject.setPEAnalysis(isPEAnalysis);
		paraObject.setPeTableJoinSql(appendJoinPeTable(peTable, granularity,
				peMapRel));
		paraObject.setAdditionalPeCols(additionalPeCols);
		paraObject.setGroupByArray(groupByArray);
		paraObject.setScopePeExpr(scopePeExpr);
		paraObject.setPeFilterCols(peFilterCols);
		paraObject.setPeColDescMap(peColDescMap);

		paraObject.setWeightCol(weightCol);
		paraObject.setPeExistQuery(appendCheckExistPeDataQuery(peTable,
				granularity, peMapRel));
		paraObject.setPeTableName(peTable);
		paraObject.setPeTimeZone(peTimeZoneId);

		paraObject.setPIMSuperAdmin(isPIMSuperAdmin);
		paraObject.setUserGroupNames(userGroupNames);
		paraObject.setNonPeObj(isNonPeObj);
		paraObject.setPeMappingCols(peMappingCols);
		paraObject.setScopeDimColExpr(scopeDimColExpression);
		paraObject.setHasCommonProps(hasCommonProps);
		// Shift mapping and the shift column flag reach the worker only for shift analysis, so
		// otherwise they keep the object's defaults.
		if(isAnalysisWithShift){
			paraObject.setShiftMapProp(shiftMapProp);
			paraObject.setIncludeSft(includeSft);
		}
		paraObject.setScopeShiftExpr(scopeSftExpr);
		paraObject.setUser(user);
		paraObject.setDateFormat(dateFormat);
		paraObject.setCatCost("true".equalsIgnoreCase(currentCost));

		// On the shift time axis, the drill-down time is passed as it is instead of narrowing the
		// dates.
		if (isShiftTime) {
			paraObject.setDrillDownShiftTime(drillDownTime);
		}
		paraObject.setCatExprUOM(catExprUOM);
		paraObject.setCostMapProp(costMapProp);

		return paraObject;
	}

	/**
	 * Returns the text before the first slash of QueryTemplate. For example "Proj/Folder/Query"
	 * gives "Proj". It returns "" when the template is missing or has no slash.
	 */
	private String getProjectName() {
		String projectName = "";
		if (null != queryTemplate && queryTemplate.length() > 0) {
			if (queryTemplate.contains(SLASH)) {
				int slashIndex = queryTemplate.indexOf(SLASH);
				projectName = queryTemplate.substring(0, slashIndex);
			}
		}
		return projectName;
	}

	// print the first column while non data on query
	private void printName(IDataConsumer myBuilder, String sn, String nodeName) {
		myBuilder.DataBegin();

		CalculatedDataPrinter.PrintData(12, sn, myBuilder);
		CalculatedDataPrinter.PrintData(12, nodeName, myBuilder);

		myBuilder.DataEnd();
	}

	/**
	 * Writes one data row and advances the shared iterator, so callers must check hasNext first.
	 * Columns come in this order: node path, node name, secondary dimensions, timestamp (not for
	 * NONE granularity), one value per mode, extra FIELD values for NONE, UoM, then additional
	 * time columns. Each value is parsed from its string form and rounded to two places, half up,
	 * so 2.345 prints as 2.35, and each mode must have a value in the map.
	 */
	private void printRow(
			IDataConsumer myBuilder,
			Iterator it,
			Map<CatelogQueryKeyHolder, HashMap<String, BigDecimal>> tempResult,
			String sn, String nodeName, String currentUoM,
			String[] currentAggregationModes, String firstFromKpiUoM,
			List<String> additionalTimeDimensionList, boolean hasAvg,
			boolean hasRange, boolean hasQuarterMinute) throws SQLException {
		myBuilder.DataBegin();

		Object obj = it.next();

		CatelogQueryKeyHolder cqkh = (CatelogQueryKeyHolder) obj;
		Timestamp ts = cqkh.getTime();

		List<String> sdList = cqkh.getSecondaryDimensionList();

		HashMap map = tempResult.get(cqkh);

		CalculatedDataPrinter.PrintData(12, sn, myBuilder);
		CalculatedDataPrinter.PrintData(12, nodeName, myBuilder);

		if (null != sdList) {
			for (int k = 0; k < sdList.size(); k++) {
				CalculatedDataPrinter.PrintData(12, sdList.get(k), myBuilder);
			}
		}

		if (!granularity.equalsIgnoreCase(KPIGranularity.NONE.name())) {
			CalculatedDataPrinter.PrintData(
					93,
					ts,
					myBuilder);
		} 

		for (int j = 0; j < currentAggregationModes.length; j++) {
			Object tempobj = map.get(currentAggregationModes[j]);
			BigDecimal bd = new BigDecimal(String.valueOf(tempobj));
			// set scale
			bd = bd.setScale(2, RoundingMode.HALF_UP);

			CalculatedDataPrinter.PrintData(8, bd, myBuilder);
		}

		// add support for the data loaded in none selected FIELD column.
		// print none columns if there are.
		if (granularity.equalsIgnoreCase(KPIGranularity.NONE.name())) {
			// Extra FIELD values are whatever map entries remain after the mode values. One AVG
			// helper entry and two RANGE helper entries are subtracted when those flags are set.
			// For example, 6 entries, 2 modes and an AVG leave r = 3, which prints FIELD3, FIELD4
			// and FIELD5.
			int r = map.size() - currentAggregationModes.length;
			if (hasAvg) {
				r--;
			}
			if (hasRange) {
				r -= 2;
			}
			if (r > 0) {
				for (int k = 0; k < r; k++) {
					int in = k + 3;
					Object tempobj = map.get("FIELD" + in);
					BigDecimal bd = new BigDecimal(String.valueOf(tempobj));
					// set scale
					bd = bd.setScale(2, RoundingMode.HALF_UP);
					CalculatedDataPrinter.PrintData(8, bd, myBuilder);
				}
			}
		}

		// An explicit UoM wins. "" or "Default" falls back to the UoM taken from the first KPI.
		if (!"".equals(currentUoM) && !"Default".equals(currentUoM)) {
			CalculatedDataPrinter.PrintData(12, currentUoM, myBuilder);
		} else {
			CalculatedDataPrinter.PrintData(12, firstFromKpiUoM, myBuilder);
		}

		printAdditionalTimeStamp(cqkh, additionalTimeDimensionList,
				hasQuarterMinute, myBuilder);

		myBuilder.DataEnd();
	}

	/**
	 * Prints time parts from the granularity's own unit up to the year, and only when additional
	 * time dimensions were requested. Quarter is printed only when hasQuarterMinute is set.
	 * Without it, QUARTER and minute granularities print no time parts. With includeSft, shift
	 * follows hour at hour and minute granularity.
	 */
	private void printAdditionalTimeStamp(CatelogQueryKeyHolder cqkh,
			List<String> additionalTimeDimensionList, boolean hasQuarterMinute,
			IDataConsumer myBuilder) throws SQLException {
		if (null != additionalTimeDimensionList
				&& additionalTimeDimensionList.size() > 0) {
			if (hasQuarterMinute) {
				if (KPIGranularity.YEAR.name().equalsIgnoreCase(granularity)) {
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getYear(),
							myBuilder);
				} else if (KPIGranularity.QUARTER.name().equalsIgnoreCase(
						granularity)) {
					CalculatedDataPrinter.PrintData(12,
							cqkh.getQuarter(), myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getYear(),
							myBuilder);
				} else if (KPIGranularity.MONTH.name().equalsIgnoreCase(
						granularity)) {
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getMonth(),
							myBuilder);
					CalculatedDataPrinter.PrintData(12,
							cqkh.getQuarter(), myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getYear(),
							myBuilder);
				} else if (KPIGranularity.WEEK.name().equalsIgnoreCase(
						granularity)) {
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getWeek(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getMonth(),
							myBuilder);
					CalculatedDataPrinter.PrintData(12,
							cqkh.getQuarter(), myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getYear(),
							myBuilder);
				} else if (KPIGranularity.DAY.name()
						.equalsIgnoreCase(granularity)) {
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getDay(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getWeek(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getMonth(),
							myBuilder);
					CalculatedDataPrinter.PrintData(12,
							cqkh.getQuarter(), myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getYear(),
							myBuilder);
				} else if ("Shift".equalsIgnoreCase(granularity)) {
					CalculatedDataPrinter.PrintData(12,
							cqkh.getShift(), myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getDay(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getWeek(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getMonth(),
							myBuilder);
					CalculatedDataPrinter.PrintData(12,
							cqkh.getQuarter(), myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getYear(),
							myBuilder);
				} else if (KPIGranularity.HOUR.name().equalsIgnoreCase(
						granularity)) {

					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getHour(),
							myBuilder);
					if (includeSft) {
						CalculatedDataPrinter.PrintData(12,
								cqkh.getShift(), myBuilder);
					}
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getDay(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getWeek(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getMonth(),
							myBuilder);
					CalculatedDataPrinter.PrintData(12,
							cqkh.getQuarter(), myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getYear(),
							myBuilder);
				} else {
					// For minutes
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getMinute(),
							myBuilder);
					if (includeSft) {
						CalculatedDataPrinter.PrintData(12,
								cqkh.getShift(), myBuilder);
					}
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getHour(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getDay(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getWeek(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getMonth(),
							myBuilder);
					CalculatedDataPrinter.PrintData(12,
							cqkh.getQuarter(), myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getYear(),
							myBuilder);
				}
			} else {
				if (KPIGranularity.YEAR.name().equalsIgnoreCase(granularity)) {
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getYear(),
							myBuilder);
				} else if (KPIGranularity.MONTH.name().equalsIgnoreCase(
						granularity)) {
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getMonth(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getYear(),
							myBuilder);
				} else if (KPIGranularity.WEEK.name().equalsIgnoreCase(
						granularity)) {
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getWeek(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getMonth(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getYear(),
							myBuilder);
				} else if (KPIGranularity.DAY.name()
						.equalsIgnoreCase(granularity)) {
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getDay(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getWeek(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getMonth(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getYear(),
							myBuilder);
				} else if ("Shift".equalsIgnoreCase(granularity)) {
					CalculatedDataPrinter.PrintData(12,
							cqkh.getShift(), myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getDay(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getWeek(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getMonth(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getYear(),
							myBuilder);
				} else if (KPIGranularity.HOUR.name().equalsIgnoreCase(
						granularity)) {
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getHour(),
							myBuilder);
					if (includeSft) {
						CalculatedDataPrinter.PrintData(12,
								cqkh.getShift(), myBuilder);
					}
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getDay(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getWeek(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getMonth(),
							myBuilder);
					CalculatedDataPrinter.PrintData(
							4,
							cqkh.getYear(),
							myBuilder);
				}
			}
		}
	}

	/**
	 * Returns the last path segment, so "Plant/Line/Unit" gives "Unit" and a string without a
	 * slash comes back whole. String.split drops trailing empty strings, so "A/B/" gives "B".
	 */
	private String getNodeNameFromNameSpace(String sn) {
		String[] nameArray = sn.split(SLASH);
		int i = nameArray.length;

		return nameArray[i - 1];
	}

	/**
	 * Replaces the builder with a new ETC XML builder on the same output stream, and begins and
	 * completes an empty query on it.
	 */
	private void clearBuilderPrintError(QueryData data) {
		IBuilder builder = BuilderFactory.createBuilder(data,
				BuilderMode.ETC_XML_FORMAT, data.getOutputStream());
		data.setBuilder(builder);
		data.getBuilder().QueryBegin();
		data.getBuilder().QueryComplete();
	}

	/**
	 * Rejects requests with no granularity, no node selection of any kind, or no tag category. It
	 * also rejects duplicate aliases, discrete modes with PE, invalid KPI dimensions in the
	 * dimension scope, and shift combined with PE. isPEAnalysis and isAnalysisWithShift are
	 * already set by initialProcessor here.
	 */
	private void validationProcessor() throws ETCQueryException {
		if (StringUtil.isNullOrEmpty(granularity)) {
			throw new ETCQueryException("NO_GRANULARITY_DEFINED");
		}

		if ("".equals(selectedNodeCategory) && "".equals(propertyExpression)
				&& "".equals(selectedNode)) {
			throw new ETCQueryException("NO_SELECTED_NODE");
		}

		if (StringUtil.isNullOrEmpty(selectedTagCategory)) {
			throw new ETCQueryException("NO_SELECTED_TAGCATEGORY");
		}

		// Aliases are compared exactly as split, so "A,A" fails while "A, A" does not.
		String[] tagCategoryAlias = selectedTagCategoryAlias.split(DELIMETER);
		if (tagCategoryAlias.length > 1) {
			for (int i = 0; i < tagCategoryAlias.length; i++) {
				for (int j = i + 1; j < tagCategoryAlias.length; j++) {
					if (tagCategoryAlias[i].equals(tagCategoryAlias[j])) {
						throw new ETCQueryException("UOM_DUPLICATE_ALIAS",
								tagCategoryAlias[i]);
					}
				}
			}
		}
		
		if(isPEAnalysis && hasDiscreteModes(aggregationModes)) {
			throw new ETCQueryException("PE_NOT_SUPPORT_DISCRETE_AGGR");
		}
		
		// Called only for its validation; it throws on the first quoted [DIM] name the user may
		// not use.
		replaceExprByDimCol(scopeDimColExpression);
		
		if(isPEAnalysis && isAnalysisWithShift) {
			throw new ETCQueryException("SHIFT_NOT_SUPPORT_PE");
		}
	}

	/**
	 * Matches substrings of the printed array, so any mode whose name contains MIN, MAX, RANGE or
	 * AVG counts.
	 */
	private boolean hasDiscreteModes(List<String[]> aggregationModes) {
		String str = null;
		for (String[] s : aggregationModes) {
			str = Arrays.toString(s);
			if (null != str
					&& (str.contains("MIN") || str.contains("MAX")
							|| str.contains("RANGE") || str.contains("AVG"))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Rewrites the PE scope into SQL. Quoted parts are at odd indexes after splitting on double
	 * quotes, and the quote characters are dropped when the parts are joined again. A quoted
	 * "[PE]Evt.Col" loads Evt's table and becomes PE.COL, so "\"[PE]Evt.Col\" = 'x'" gives "PE.COL
	 * = 'x'" and adds Col to peFilterCols. Quoted parts without a dot stay as text. A non-empty
	 * result must pass validateForSqlInjection.
	 */
	private String replaceExprByPeCol(
			String scopePeColExpression, List<String> peFilterCols) throws ETCQueryException, SQLException {

		StringBuffer newExpression = new StringBuffer();
		String newExpr = "";
		
		if(!StringUtil.isNullOrEmpty(scopePeColExpression)) {
			// The marker "Non-PE" anywhere in the expression flags non-PE objects, while PE
			// analysis stays on.
			if(scopePeColExpression.indexOf("Non-PE")>=0) {
				isNonPeObj = true;
			}
							
			isPEAnalysis = true;
			
			String[] splitByQuto = scopePeColExpression.trim().split(DOUBLEQUOT);
			for (int i = 1; i < splitByQuto.length; i+=2) {
				String str = splitByQuto[i];
				
				if(null != str && str.contains(".")) {
					// calculate scope may not pass enough para, should throw exception to user
					String[] colName = str.split("\\.");
					// A part such as "Evt." splits into one piece only, which means no property
					// was given.
					if(null == colName || colName.length < 2){
						throw new ETCQueryException("NO_PROPERTY_DEFINED", scopePeColExpression);
					}
					getPeMapCols(colName[0].replaceFirst("\\[PE\\]", ""));
					peFilterCols.add(colName[1]);

					String peColumnName = "PE." + colName[1].toUpperCase(Locale.ENGLISH);
					splitByQuto[i] = peColumnName;
				}
			}
			
			for(int i=0; i<splitByQuto.length; i++) {
				newExpression.append(splitByQuto[i]);
			}
		}

		newExpr = newExpression.toString();
		if(!StringUtil.isEmpty(newExpr)){
			PICAnalysisUtil.validateForSqlInjection(newExpr);
		}
		
		return newExpr;
	}

	/**
	 * Maps a property alias to its analysis column. An empty result becomes SQL_ERROR, a null
	 * result is returned as it is, and KPIRuntimeException is wrapped.
	 */
	private String getAnalysisColumnNameByAlias(String str)
			throws ETCQueryException {
		String propertyAlias = "";

		try {
			propertyAlias = KPISearchDAO.getAnalysisColumnNameByAlias(str);
			if (null != propertyAlias && propertyAlias.length() == 0) {
				throw new ETCQueryException("SQL_ERROR");
			} else {
				return propertyAlias;
			}
		} catch (KPIRuntimeException e) {
			LOG.error(e.getMessage(), e);
			throw new ETCQueryException("SQL_ERROR", e);
		}
	}

	/**
	 * Returns the trimmed parameter value, or "" when it is absent or empty, so callers never get
	 * null.
	 */
	private String getNoneNullValueFromPara(String propertyName, QueryData data) {
		String value = data.getParameters().getParameter(propertyName);

		return null != value && String.valueOf(value).length() > 0 ? String
				.valueOf(value).trim() : "";
	}

	/**
	 * Wraps one print object in a dataset. Metadata is sent only when present. A node without rows
	 * still prints one name row. Otherwise rows follow the map's iteration order, capped by
	 * RowCount, which must parse as an integer once rows exist.
	 */
	private void buildResultData(IDataConsumer myBuilder,
			PICAnalysisPrintObject printObject) throws SQLException {
		myBuilder.DatasetStart();
		if (null != printObject.getMetaData()
				&& printObject.getMetaData().length > 0) {
			myBuilder.ProcessMetaData(printObject.getMetaData());
		}

		Map<CatelogQueryKeyHolder, HashMap<String, BigDecimal>> tempResult = printObject
				.getRowResult();
		if (null != tempResult) {
			Set keySet = tempResult.keySet();
			Iterator it = keySet.iterator();

			int rowCountIndex = 0;
			if (!it.hasNext()) {
				printName(myBuilder, printObject.getSn(),
						printObject.getNodeName());
			} else {
				// Print data row by row
				while (it.hasNext() && rowCountIndex < Integer.parseInt(rowCountString)) {
					printRow(myBuilder, it, tempResult, printObject.getSn(),
							printObject.getNodeName(), printObject.getCurrentUoM(),
							printObject.getCurrentAggregationModes(),
							printObject.getFirstFromKpiUoM(),
							printObject.getAdditionalTimeDimensionList(),
							printObject.getHasAvg(), printObject.getHasRange(),
							printObject.getHasQuarterMinute());
					
					rowCountIndex++;
				}
			}
		}

		myBuilder.DatasetEnd();
	}

	/**
	 * With mapping {K: C} this gives "  ON o.K = PE.C and o.KPI_YEAR = PE.KPI_YEAR and …" ending
	 * at KPI_HOUR.
	 */
	private String appendJoinPeTable(String peTable, String granularity,
			Map<String, String> peMapRel) {
		StringBuffer peSql = new StringBuffer();
		peSql.append("  ON ");
		peSql.append(appendPECondition(granularity, peMapRel, "PE", "o.", "o."));

		return peSql.toString();
	}

	/**
	 * Builds " select * from T spe WHERE p.K = spe.C and m.KPI_YEAR = spe.KPI_YEAR and …" for the
	 * PE table T.
	 */
	private String appendCheckExistPeDataQuery(String peTable,
			String granularity, Map<String, String> peMapRel) {
		StringBuffer peSql = new StringBuffer();
		peSql.append(" select * from ");
		peSql.append(peTable);
		peSql.append(" spe WHERE ");
		peSql.append(appendPECondition("", peMapRel, "spe", "p.", "m."));

		return peSql.toString();
	}

	/**
	 * One equality per mapping entry, in HashMap order, followed by year, month, day and hour
	 * equalities. Matching is always at hour level, whatever granularity is passed. tb1Alias
	 * prefixes the mapping columns and tb2Alias the time columns.
	 */
	private String appendPECondition(String granularity,
			Map<String, String> peMapRel, String tbAlias, String tb1Alias,
			String tb2Alias) {
		StringBuffer peSql = new StringBuffer();
		if (peMapRel != null) {
			for (String key : peMapRel.keySet()) {
				peSql.append(tb1Alias).append(key).append(" = ")
						.append(tbAlias).append(".")
						.append(peMapRel.get(key)).append(" and ");
			}
		}
		peSql.append(tb2Alias).append("KPI_YEAR = ").append(tbAlias)
				.append(".KPI_YEAR").append(" and ");
		peSql.append(tb2Alias).append("KPI_MONTH = ").append(tbAlias)
				.append(".KPI_MONTH").append(" and ");
		peSql.append(tb2Alias).append("KPI_DAY = ").append(tbAlias)
				.append(".KPI_DAY").append(" and ");
		peSql.append(tb2Alias).append("KPI_HOUR = ").append(tbAlias)
				.append(".KPI_HOUR");

		return peSql.toString();
	}

	/**
	 * Loads the PE definition only while peTable is empty, so the first PE name of the request
	 * decides the table, time zone, mappings and weight column. An unknown name throws a key with
	 * the name appended. Each column with a mapping property is keyed by that property's field
	 * key. If several columns are flagged as weights, the last one wins.
	 */
	private void getPeMapCols(String column) throws SQLException,
			ETCQueryException {
		if (StringUtil.isEmpty(peTable)) {
			PEInfoDetail peInfoDetail = ProductionEventManager
					.getPEInfoDetailByName(column);
			if (null == peInfoDetail) {
				throw new ETCQueryException("NO_DATA_FOR_ENTITY" + column);
			} else {
				peTable = peInfoDetail.getTableName();
				peTimeZoneId = ProductionEventManager.getPETimezoneByName(peTable);
				if (peInfoDetail.getPeCols() != null
						&& peInfoDetail.getPeCols().size() > 0) {
					peMapRel = new HashMap<String, String>();
					peColDescMap = new HashMap<String, String>();
					for (PEColDefinition col : peInfoDetail.getPeCols()) {
						if (!StringUtil.isNullOrEmpty(col
								.getMappingPropertyValue())) {
							MappingField mf = new MappingField();
							mf.setFieldValue(col.getMappingPropertyValue());
							MappingField mField = ProductionEventManager
									.getPropertyNameAliasByPropertyName(mf);

							peMapRel.put(mField.getFieldKey(), col.getColumnName());
						}
						if ("T".equalsIgnoreCase(col.getIsWeight())) {
							weightCol = col.getColumnName();
						}
						peColDescMap.put(col.getColumnName(),
								col.getDescription());
					}
				}

			}
		}
	}

	/**
	 * Accepts names with or without the [DIM] prefix. The user's valid dimensions are fetched once
	 * and cached. Any failure to fetch them, or a missing list, makes every dimension invalid.
	 */
	private void validateKpiDimension(String kpiDim)
			throws ETCQueryException {
		if (kpiDim.startsWith("[DIM]")) {
			kpiDim = kpiDim.replaceFirst("\\[DIM\\]", "");
		}

		if (validKpiDims == null) {
			try {
				Map<String, List<String>> resultMap = KPIManager
						.getAllGroupByKPIDims(user, selectedTagCategory, selectedNodeCategory,
								propertyExpression, selectedNode,
								scopePropertyExpression, null);
				validKpiDims = resultMap.get("Dimension");
			} catch (Exception e) {
				throw new ETCQueryException("INVALID_SELECTED_KPI_DIMENSIONS");
			}
		}

		if (validKpiDims != null && validKpiDims.contains(kpiDim)) {
			return;
		}

		throw new ETCQueryException("INVALID_SELECTED_KPI_DIMENSIONS");
	}
	
	/**
	 * A formula's modes must all appear in every variable's modes. If A has SUM and AVG and B has
	 * SUM, the common set is SUM, so a formula asking for AVG fails. Each variable's modes are
	 * looked up by its name in aggregationModesMap, so variables are expected among the request's
	 * category tokens.
	 */
	private void validateComplexFormulaAggregation(String formula, Map<String, String[]> aggregationModesMap, List<String> categoryList) throws ETCQueryException {
		List<String> formulaAggrModes = Arrays.asList(aggregationModesMap.get(formula));
		if(formulaAggrModes.isEmpty()){
			throw new ETCQueryException("XMSG_NO_FORMULA_AGGREGATION_DEFINED", formula);
		}
		List<String> currentAggrModes = new ArrayList<String>();
		
		for(int i = 0; i < categoryList.size(); i++){
			if(i == 0){
				currentAggrModes.addAll(Arrays.asList(aggregationModesMap.get(categoryList.get(i))));
			} else {
				currentAggrModes.retainAll(Arrays.asList(aggregationModesMap.get(categoryList.get(i))));
			}
		}
		
		if(!currentAggrModes.containsAll(formulaAggrModes)){
			throw new ETCQueryException("XMSG_AGGREATION_MODES_ERROR", formula);
		}
	}	
	
	/**
	 * Only validates. Each quoted name with the [DIM] prefix must be a valid KPI dimension, and
	 * the expression itself is not changed.
	 */
	private void replaceExprByDimCol(String scopeDimColExpr)
			throws ETCQueryException {
		if (!StringUtil.isNullOrEmpty(scopeDimColExpr)) {
			String[] splitByQuto = scopeDimColExpr.trim().split(DOUBLEQUOT);
			for (int i = 1; i < splitByQuto.length; i += 2) {
				String str = splitByQuto[i];

				if (null != str && str.startsWith("[DIM]")) {
					String dimensionColumnName = str.replaceFirst("\\[DIM\\]",
							"");
					validateKpiDimension(dimensionColumnName);
				}
			}
		}
	}
	
	/**
	 * Quoted "[AWS]Name" parts become "s.NAME", so "\"[AWS]ShiftName\" = 'A'" gives "s.SHIFTNAME =
	 * 'A'". Other quoted parts keep their text but lose their quotes. A non-empty result must pass
	 * validateForSqlInjection, and empty input returns "".
	 */
	private String replaceExprByShift(String scopeShiftExpr) throws ETCQueryException {
		StringBuffer newExpression = new StringBuffer();
		String newExpr = "";
		if(!StringUtil.isNullOrEmpty(scopeShiftExpr)) {
			String[] splitByQuto = scopeShiftExpr.trim().split(DOUBLEQUOT);
			for (int i = 1; i < splitByQuto.length; i+=2) {
				String str = splitByQuto[i];
				if(null != str && str.startsWith("[AWS]")) {
					String colName = str.replaceFirst("\\[AWS\\]", "");
					String sftColumnName = "s." + colName.toUpperCase(Locale.ENGLISH);
					splitByQuto[i] = sftColumnName;
				}
			}
			for(int i=0; i<splitByQuto.length; i++) {
				newExpression.append(splitByQuto[i]);
			}
		}
		newExpr = newExpression.toString();
		if(!StringUtil.isEmpty(newExpr)){
			PICAnalysisUtil.validateForSqlInjection(newExpr);
		}
		return newExpr;
	}	
}
