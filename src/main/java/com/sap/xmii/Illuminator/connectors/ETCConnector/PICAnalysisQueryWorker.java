/*
 * Runs one analysis query for a single category node and returns a print object holding keyed
 * aggregate rows plus the column metadata that describes them. call() resolves the category's tags
 * first. When the tags map to KPI table paths, it builds one SQL statement per path from the
 * SELECT, FROM, WHERE, GROUP BY and ORDER BY appenders, runs it through DBQuery, and folds every
 * row into one shared TreeMap keyed by CatelogQueryKeyHolder via calculateAndWrapTreeMap and
 * setResult. When the tags map only to transactions, a PICTransactionWorker per transaction fills
 * that map instead. In PE analysis a weighting query over the PE table first yields per-PE-value
 * ratios that split each aggregate, and rows without PE records come from a separate NOT EXISTS
 * query. The column-name fields, table prefix, cost multiplier and kpiDimNameMap are rewritten
 * during call() and read by the appenders, so changeForShiftTime must run before any SQL is built
 * and kpiDimNameMap must be reset for each path.
 */
package com.sap.xmii.Illuminator.connectors.ETCConnector;

import com.sap.lhcommon.expressioneval.NamedValues;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchLocalizer;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.DBQuery;
import com.sap.xmii.Illuminator.templates.DBQueryParameterTypes;
import com.sap.xmii.Illuminator.templates.DBQueryResult;
import com.sap.xmii.Illuminator.tools.builder.BuilderFactory;
import com.sap.xmii.Illuminator.tools.builder.BuilderMode;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.bls.sdk.KPIAggregation;
import com.sap.xmii.bls.sdk.KPIGranularity;
import com.sap.xmii.cost.manager.CostDetManager;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIMonitorRuntimeException;
import com.sap.xmii.kpi.core.KPIRuntimeException;
import com.sap.xmii.mdo.dao.KPISearchDAO;
import com.sap.xmii.mdo.dao.MDODataSource;
import com.sap.xmii.pic.client.objects.CatelogQueryKeyHolder;
import com.sap.xmii.pic.transaction.PICTxn;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.tagcatalog.exceptions.ETCQueryException;
import com.sap.xmii.tagcatalog.util.PICAnalysisUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Implements Callable so call() can be submitted to an executor. The non-constant fields are
 * changed during call(), so two concurrent calls on one instance would share and overwrite that
 * query-building state.
 */
public class PICAnalysisQueryWorker implements Callable<PICAnalysisPrintObject>
{

  /**
   * Static logger shared by every instance; the timing and SQL messages in call() go through it.
   */
  protected static final Logger            LOG = new Logger(                   PICAnalysisQueryWorker.class, LogCategory.ILLUMINATOR);
  private static final WorkbenchLocalizer LOCALIZER = Workbench.getLocalizer();
  /**
   * Compared with para.getAdditionalTimeDimensions(), so the extra time columns appear only when
   * that flag is exactly the text true.
   */
  public static final String TRUE = "true";
  /**
   * NAMESPACE, TIMESTAMP and NODENAME are the fixed metadata column names; TimeStamp also replaces
   * the result label of the time column in the metadata builders.
   */
  private static final String NAMESPACE = "Namespace";
  private static final String TIMESTAMP = "TimeStamp" ;
  private static final String NODENAME = "NodeName" ;
  private static final String UNDERSCORE="_";
  /**
   * Appended to the cleaned alias to name the unit-of-measure column that every metadata layout
   * ends its value columns with.
   */
  private static final String UOM_SUFFIX="_UoM";
  public static final String SLASH = "/";
  /**
   * Table aliases used in the generated SQL: m. is the measure table, p. is XMII_PIC_ANALYSIS, s.
   * is XMII_SHIFT_DET, PE is the PE table, xkm. is XMII_KPI_MINUTES and o. is the inner mapping
   * subquery of the PE queries.
   */
  private static final String PREFIX_M  ="m." ;
  private static final String PREFIX_P = "p.";
  private static final String PREFIX_S = "s.";
  private static final String PREFIX_PE = "PE";
  private static final String PREFIX_PE_DOT = "PE.";
  private static final String PREFIX_MINUTE = "xkm.";
  private static final String DOUBLEQUOT = "\"";
  /**
   * FIELD1 holds the measured value that every aggregate wraps; FIELD2 holds the date used for the
   * time-range filter and for MAX(...) as TIME_STAMP.
   */
  private static final String VALUECOLUMN = "FIELD1";
  private static final String DATECOLUMN  = "FIELD2";
  /**
   * AMOUNT, MIN_C and MAX_C are SQL aliases for the extra columns selected for AVG and RANGE.
   * setResult also uses them as keys in the value maps, so both uses must keep the same text.
   */
  private static final String AMOUNT = "AMOUNT";
  private static final String MIN_C = "MIN_C";
  private static final String MAX_C = "MAX_C";
  /**
   * Quarter texts as returned in the quarter column; prepareTimeStringForGranularity maps each one
   * to the first day of its quarter.
   */
  private static final String QUATER1 = "Q1";
  private static final String QUATER2 = "Q2";
  private static final String QUATER3 = "Q3";
  private static final String QUATER4 = "Q4";
  /**
   * Marker that flags a label as a localization key, for example the token inside {##KEY} or
   * [##KEY].
   */
  private static final String LOCALIZED_STRING_MARKER = "##";
  private static final String PREFIX_O = "o.";
  /**
   * Parameter object that carries every input of the query, and also the QueryData whose message
   * store and builder receive errors.
   */
  PICAnalysisParaObject para;
  /**
   * Maps a KPI dimension's DB column name to its dimension label without the [DIM] prefix. call()
   * creates a new map for each KPI path, and getKpiDimensionDBColName fills it. Before the first
   * path it is null, which changes the branch getGroupByName takes.
   */
  private  Map<String,String> kpiDimNameMap=null;
  /**
   * Time-column names used by the SELECT, GROUP BY and ORDER BY appenders. changeForShiftTime
   * swaps them for the SHIFT* columns of the shift table when a shift mapping property is set.
   */
  private String colHour = "KPI_HOUR";
  private String colDay = "KPI_DAY";
  private String colWeek = "KPI_WEEK";
  private String colMonth = "KPI_MONTH";
  private String colQuarter = "KPI_QUARTER";
  private String colYear = "KPI_YEAR";
  /**
   * Prefix placed before the time columns; it becomes s. for shift mapping, so time values are
   * read from the shift rows instead of the measure table.
   */
  private String tablePrefix = PREFIX_M;
  /**
   * Stay empty unless shifts are included. Otherwise changeForShiftTime sets them to shift-name
   * fragments that the appenders splice in right after the hour column.
   */
  private String colShiftSelect = "";
  private String colShiftGroupBy = "";
  private String colShiftOrderBy = "";
  /**
   * Empty for non-cost categories. For a cost category call() sets it to *C.PRICE*<multiple>
   * before building SQL, and it is pasted inside every aggregate over the value column.
   */
  private String multiplyCost = "";


/**
 * Returns the parameter object that the next call() reads.
 */
public PICAnalysisParaObject getPara() {
	return para;
}

/**
 * Swaps the parameter object; this affects only calls made after it.
 */
public void setPara(PICAnalysisParaObject para) {
	this.para = para;
}


	/**
	 * Stores the parameter object; no query runs until call() is invoked.
	 */
	public PICAnalysisQueryWorker(PICAnalysisParaObject para)
	{
    	this.para = para;
	}

	/**
	 * Builds and runs the queries, then assembles the print object. Failures are not thrown: each
	 * catch records a fatal message and resets the builder, and the print object is returned
	 * filled only as far as the work got.
	 */
	@Override
	public PICAnalysisPrintObject call()
	{
        LOG.debug("OMG: PICAnalysisPrintObject ST " + Thread.currentThread().toString() + new Timestamp(new Date().getTime()) );
	  	Connection connection = null;
    	// A single DBQuery serves every statement of this call. Its bracket tokens are registered
    	// per path by setupQueryToken, and the finally block closes it.
    	DBQuery dbQuery = new DBQuery(this.para.getData().getParameters(), false, false);
    	PICAnalysisPrintObject picPrint = new PICAnalysisPrintObject();
        int rowCount = 0 ;                           	
        int iCols = 0 ;
        // peColNum counts all PE columns a PE query returns. addFltColNum counts the filter-only
        // columns among them, which are stripped again before values reach the result keys.
        int peColNum =0;
        int addFltColNum=0;
        String path = null;
      String fromKpiUoM = "";						  					
      String toKpiUoM = "";
      String fromCostUoM = "";
      String firstFromKpiUoM = "";
      // Multiplier into the target unit. It is recomputed per path only when the UoM condition
      // below holds, so otherwise the previous path's value, or 1 on the first path, stays in
      // force.
      double uomConversionMultiple = 1;
      // hasQuarterMinute describes the current path or transaction result. oneHasQuarterMinute
      // records whether any of them had quarter or minute data, and it chooses the extra time
      // dimensions and the flag on the print object.
      boolean hasQuarterMinute = false;
      boolean oneHasQuarterMinute = false;
      List<String> additionalTimeDimensionList = new ArrayList<String>();
      ResultSet rs = null;
      ResultSet peRS =  null;
      String sQuery="";
         try {
				// Must precede every SQL appender, because it rewrites the column names and shift
				// fragments they read.
				changeForShiftTime();//change final strings for query building in case of shift case
				// Width of the core result layout. Example: 2 aggregation modes and 3 sd ids of
				// which 1 is an additional PE column give 2+2+3-1 = 6, which is namespace, 2
				// dimensions, 2 aggregates and the first time column. The additional PE columns
				// are added back wherever result columns are read.
				iCols = 2 + this.para.getCurrentAggregationModes().length + this.para.getSdIdList().size() - para.getAdditionalPeCols(); //- PE extra adding

				try
				{
					LOG.debug("OMG: getConnection ST " + Thread.currentThread().toString() + new Timestamp(new Date().getTime()));
					// Any failure to get a connection becomes a CommunicationException, which the
					// generic catch below records as a fatal message.
					connection = MDODataSource.getConnection();
					LOG.debug("OMG: getConnection ET " + Thread.currentThread().toString() + new Timestamp(new Date().getTime()));
				}
				catch (Exception e) {
						throw new CommunicationException("NO_CONNECTION_ERROR");
				}
				// Shared result of the whole call. Rows from different paths or transactions whose
				// keys compare equal are merged by setResult rather than stored twice.
				Map<CatelogQueryKeyHolder, HashMap<String,BigDecimal>> tempResult = new TreeMap<CatelogQueryKeyHolder, HashMap<String,BigDecimal>>();
				List <String> tags = PICAnalysisUtil.getTags(this.para.getSn(), this.para.getReturnIntermediate(),
				this.para.getCategoryName(), this.para.getScopeTags(), this.para.getScopePropertyExpression(), this.para.isPIMSuperAdmin(), this.para.getUserGroupNames());
				LOG.error("getTags: tags details "+ Arrays.toString(tags.toArray()));
				// Groups the tags by KPI path; each path gets its own query, because table names,
				// UoM and time columns differ per path.
				Map<String, List<String>> tagsByPath = PICAnalysisUtil.getTagsByPath(tags);
				List<PICTxn> txnList =  PICAnalysisUtil.getTxnForTags(tags); 	
				// KPI-only branch; tags that map purely to transactions take the next branch, and
				// mixing both throws.
				if(tagsByPath.size()>0 && txnList.size()==0) {
					rowCount = 0;
					// Only the first path sets firstFromKpiUoM, the reference unit when no
					// explicit target UoM is chosen.
					boolean isFirstTag = true;
					Set<String> pathSet = tagsByPath.keySet();
					for(Iterator<String> pathIt = pathSet.iterator();pathIt.hasNext();) {
						/*Input kpiDimNameMap from KpiManager, used to compile the dimension name*/
						kpiDimNameMap = new HashMap<String,String>();
						StringBuffer sb = new StringBuffer();
						/* separate PE and non-PE results */
						StringBuffer sbExistPE =  new StringBuffer();
						StringBuffer sbNotExistPE =  new StringBuffer();
						String scopeDimExpr=null;
						// Reset per path, because the PE filter columns are counted again while
						// the PE query columns are rebuilt.
						addFltColNum=0;
						path = pathIt.next();
						List<String> pathTags =tagsByPath.get(path);
						// Entries used below are [0] the measure table, [1] the tag table, [2] the
						// UoM, [3] a timezone id and [4] a timezone offset.
						String tableNames[] = getTableNameFromPath(path);
						List<String> fieldNameList =getFieldNamesFromKpiPath(path);
						if(null == fieldNameList || fieldNameList.size() ==0) {
							LOG.debug(" fieldNameList is empty for "+path);
						}
						if(sb.length()>0) {
							sb = sb.delete(0, sb.length());
						}	
						// A missing UoM becomes an empty string; the check below then turns it
						// into a KPIRuntimeException.
						fromKpiUoM = getTrimedUomFromTbs(tableNames[2]);
						// For cost categories the tariff supplies [from cost UoM, to KPI UoM]. The
						// KPI unit is first converted to the tariff's unit, and then each value is
						// multiplied by the cost price. Example: a multiple of 1000.0 gives
						// *C.PRICE*1000.0 inside each aggregate.
						if(para.isCatCost()) {
							String costUOMs[] = getUOMFromTariff(pathTags);
							fromCostUoM = costUOMs[0];
							toKpiUoM = costUOMs[1];
							double kpiUomMul=1.0;
							if (!StringUtil.isEmpty(fromCostUoM) && !StringUtil.isEmpty(toKpiUoM)) {
								kpiUomMul  = PICAnalysisUtil.getUomConversionMultiple(fromKpiUoM, toKpiUoM, path);
							}
							//the value column is multiplied by the cost price and the uom conversion multiple
							multiplyCost = "*C.PRICE*".concat(String.valueOf(kpiUomMul));
						}	
						// An empty UoM aborts the whole call through the KPIRuntimeException
						// catch, not just this path.
						if ("".equals(fromKpiUoM) || null == fromKpiUoM) {
							throw new KPIRuntimeException(LocalizationManager.getErrorMessage("XMSG_UOM_EMPTY", path));
						}
						
						if (isFirstTag) {
							firstFromKpiUoM = para.isCatCost()?fromCostUoM:fromKpiUoM;
						}
						// Cost categories are compared in the tariff's currency unit, while other
						// categories use the KPI's own unit.
						String fromUOM = para.isCatCost()?fromCostUoM:fromKpiUoM;
						if ( (para.isCatCost()  && !(StringUtil.isEmpty(fromCostUoM)) && !(StringUtil.isEmpty(toKpiUoM)) ) || (!para.isCatCost()) )
						{
							// Converts to the user-chosen unit unless it is empty or Default. In
							// that case every path converts to the first path's unit so the values
							// stay comparable; the first path itself then gets a multiple from its
							// own unit to the same unit.
							if (!StringUtil.isEmpty(para.getCurrentUoM()) && !"Default".equals(para.getCurrentUoM())) {
								uomConversionMultiple = PICAnalysisUtil.getUomConversionMultiple(fromUOM, para.getCurrentUoM(), path);
							} else {
								uomConversionMultiple = PICAnalysisUtil.getUomConversionMultiple(fromUOM, firstFromKpiUoM, path);
							}
						}
						// Tables with quarter and minute columns get the layouts that include
						// KPI_QUARTER and the minute joins in every appender.
						hasQuarterMinute=KPISearchDAO.checkKPIQuarterAndMinuteColumn(tableNames[0]);
						if(hasQuarterMinute) oneHasQuarterMinute=true;
						/*scope Dimension Column Expression*/
						if(!StringUtil.isEmpty(para.getScopeDimColExpr())) {
							// The scope expression may quote [DIM] names; they are rewritten into
							// this path's DB columns, so the result differs per path.
							scopeDimExpr = replaceExprByDimCol(para.getScopeDimColExpr(), path);
						}	
						// The shared SELECT, FROM and WHERE body; GROUP BY and ORDER BY are
						// appended separately to the PE and non-PE copies below.
						sb = appendSelectColumns(sb,this.para.getCurrentAggregationModes(), this.para.getGranularity(), this.para.getCategoryName(),this.para.getSn(), fieldNameList,this.para.getHasAvg(), this.para.getHasRange(), hasQuarterMinute, this.para.getSdIdList(), path) ;
						sb = appendFrom(sb,tableNames[0],tableNames[1], fieldNameList, hasQuarterMinute);
						sb = appendWhere(sb,this.para.getStartDate(), this.para.getEndDate(),pathTags,scopeDimExpr,"","",fieldNameList, hasQuarterMinute);
						
						// Registers the SD, ED, CATNAME and shift drill-down values that the
						// bracket tokens in the built SQL refer to.
						setupQueryToken(dbQuery);//set up sql tokens. (For given date and other dynamic parameters)
						Map<CatelogQueryKeyHolder, HashMap<List<String>,BigDecimal>> ratioResult = null; 
						Map<CatelogQueryKeyHolder,List<List<String>>> peColFilter=null;
						if(this.para.isPEAnalysis()) {
							StringBuffer peSql =  new StringBuffer(); 
							StringBuffer peFromSql = new StringBuffer();
							StringBuffer peWhereSql =new StringBuffer();
							StringBuffer peGroupBySql =new StringBuffer();
							List<String> peQueryCols = new ArrayList<String>();
							// PE query columns are the PE fields plus any filter columns not
							// already listed. Example: fields [A,B] and filters [B,C] give [A,B,C]
							// with addFltColNum 1.
							if(this.para.getPeFieldList() != null && this.para.getPeFieldList().size()>0) {
								peQueryCols.addAll(this.para.getPeFieldList());
							}
							if(this.para.getPeFilterCols() != null && this.para.getPeFilterCols().size()>0) {
								for(String fltCol: this.para.getPeFilterCols()) {
									if(!peQueryCols.contains(fltCol)) {
										peQueryCols.add(fltCol);
										addFltColNum ++;
									}	
								}	
							}	
							peColNum = peQueryCols.size();
							if(!this.para.isNonPeObj()) {
								// Ratio query: SUM of the PE weight column, then the PE columns,
								// the o. mapping columns and the time columns, grouped so each PE
								// value combination gets its weight per time bucket and mapping
								// key.
								peSql = appendPESelectColumns(this.para.getGranularity(),this.para.getCategoryName(), fieldNameList,this.para.getPeMappingCols(), peQueryCols, true, PREFIX_PE_DOT,PREFIX_O);
								// Inner subquery: the distinct mapping property values with their
								// hourly time columns, taken from the same tag and measure join
								// and date range as the main query.
								StringBuffer peMappingSql = appendPESelectColumns(this.para.getGranularity(),this.para.getCategoryName(), fieldNameList,this.para.getPeMappingCols(), null, false, PREFIX_M,PREFIX_P);
								peMappingSql.append(appendFrom(new StringBuffer(),tableNames[0],tableNames[1], fieldNameList, hasQuarterMinute));
								// peWhereSql is still empty at this point, so this appends only
								// the main WHERE clause to the subquery; the buffer is replaced
								// right after.
								peMappingSql.append(appendWhere(peWhereSql, this.para.getStartDate(), this.para.getEndDate(),pathTags,scopeDimExpr,"","",fieldNameList, hasQuarterMinute));
								// The PE table is joined to the mapping subquery, aliased o, plus
								// a join condition supplied by the parameter object; the filter
								// query below reuses this same FROM text.
								peFromSql =peFromSql.append(" from ").append(this.para.getPeTableName()).append(" PE inner join (").append(peMappingSql).append(") o ");
								peFromSql.append(this.para.getPeTableJoinSql());
								// PE-type WHERE: no dates are passed and the tag filter and
								// node-type filter are skipped for this type, so the clause keeps
								// only 1=1 plus the shift-pattern condition when shift mapping is
								// on.
								peWhereSql=appendWhere(new StringBuffer(), null, null, pathTags, "", "", PREFIX_PE, fieldNameList, hasQuarterMinute);
								// Groups by the o. mapping columns and the PE. time columns; the
								// PE fields are added next so every selected non-aggregate is
								// grouped.
								peGroupBySql=appendGroupByWithPrefix(peGroupBySql, this.para.getGranularity(), this.para.getPeMappingCols(), hasQuarterMinute, PREFIX_PE_DOT);
								if(null!= peQueryCols && peQueryCols.size()>0) {
									for(String peField:peQueryCols) {
										peGroupBySql.append(", PE."+peField.trim().toUpperCase(Locale.getDefault()));
									}
								}
								peSql.append(peFromSql).append(peWhereSql).append(peGroupBySql);
						        // Timezone from the path's table data, used by DBQuery when it
						        // handles the date tokens of this statement.
						        dbQuery.setTimezoneSpecifier(getTimeZoneFromTbs(tableNames[3],tableNames[4]));
								LOG.error("PE execute qeury(Line 266 ST): " +new Timestamp(new Date().getTime()));
								peRS = dbQuery.executeQuery(connection, peSql.toString(), 0, false,false).getResultset();
								LOG.error("PE execute qeury(Line 268): "+peSql.toString());
								LOG.error("PE execute qeury(Line 269 ET): " +new Timestamp(new Date().getTime()));
								// Number of mapping columns, which is where each PE row's key
								// dimensions start after the PE columns.
								int mappingColSize = (this.para.getPeMappingCols()!=null)?this.para.getPeMappingCols().size():0;
								if(null != peRS) {
									// The ratios key each PE value combination by time bucket and
									// mapping values; calculateAndWrapTreeMap looks them up with
									// the same holder shape.
									ratioResult = calculateAnalysisRatio(peRS,this.para.getGranularity(),mappingColSize,this.para.getCurrentAggregationModes(),peColNum);
								}
								if(!StringUtil.isEmpty(this.para.getScopePeExpr())) {
									// The PE scope expression is pasted into SQL text, so it is
									// validated before use.
									PICAnalysisUtil.validateForSqlInjection(this.para.getScopePeExpr());
									ResultSet peFilterRS = null;
									StringBuffer peFilterWhereSql = new StringBuffer();
									// DISTINCT variant of the PE query restricted by the scope
									// expression; it produces the PE value combinations that are
									// allowed per key.
									StringBuffer peFilterSql =appendPESelectColumns(this.para.getGranularity(), this.para.getCategoryName(), fieldNameList,this.para.getPeMappingCols(), peQueryCols, false, PREFIX_PE_DOT,PREFIX_O);
									peFilterWhereSql=appendWhere(peFilterWhereSql, null, null, pathTags, "", this.para.getScopePeExpr(), PREFIX_PE, fieldNameList, hasQuarterMinute);
									peFilterSql.append(peFromSql).append(peFilterWhereSql).append(peGroupBySql);
									LOG.error("PE execute qeury(Line 281 ST): " +new Timestamp(new Date().getTime()));
									peFilterRS = dbQuery.executeQuery(connection, peFilterSql.toString(), 0, false, false).getResultset();
									LOG.error("PE execute qeury(Line 283): "+peFilterSql.toString());
									LOG.error("PE execute qeury(Line 284 ET): " +new Timestamp(new Date().getTime()));
									if(null != peFilterRS) {//Used to filter pe columns
										peColFilter = checkPeColScopeFilter(peFilterRS,this.para.getGranularity(),mappingColSize,this.para.getCurrentAggregationModes(),peColNum);
									}
								}	
								// EXISTS copy: only measure rows that have matching PE records,
								// whose values are then split by the ratios.
								sbExistPE.append(sb);
								sbExistPE.append(" AND EXISTS (").append(this.para.getPeExistQuery()).append(") ");
								sbExistPE = appendGroupBy(sbExistPE, this.para.getGranularity(), this.para.getSdIdList(), hasQuarterMinute, path);	
								sbExistPE = appendOrderBy(sbExistPE,this.para.getGranularity(),hasQuarterMinute);
								sQuery = sbExistPE.toString();
								if(null == sQuery) {
									ErrorHandler.handleError(this,"INVALID_QUERY",null);
								}
								// A non-numeric row count string throws NumberFormatException,
								// which ends in the generic catch.
								if(null != this.para.getRowCountString()){
									rowCount = Integer.parseInt(this.para.getRowCountString());
								}	
								LOG.error("PE execute qeury(Line 303 ST): " +new Timestamp(new Date().getTime()));
								dbQuery.setTimezoneSpecifier(getTimeZoneFromTbs(tableNames[3],tableNames[4]));	
								DBQueryResult result = dbQuery.executeQuery(connection, sQuery, rowCount, false, true);
								LOG.error("PE execute qeury(Line 306 ): "+sQuery);
								LOG.error("PE execute qeury(Line 307 ET): " +new Timestamp(new Date().getTime()));
								rs = result.getResultset();
								if(null != rs) {
									
									LOG.debug("calculateAndWrapTreeMap 1 start): " +new Timestamp(new Date().getTime()));
									// The full peColNum is passed, because the ratio keys include
									// the filter columns that calculateAndWrapTreeMap strips off
									// again.
									calculateAndWrapTreeMap(rs,tempResult, this.para.getGranularity(), this.para.getCurrentAggregationModes(), uomConversionMultiple,iCols, this.para.getHasAvg(), this.para.getHasRange(),this.para.getSecondaryDimensionAmount(),hasQuarterMinute,this.para.getCategoryExp(),this.para.getCategoryName(),ratioResult,peColNum,peColFilter,addFltColNum);	
									LOG.debug("calculateAndWrapTreeMap 1 end): "+new Timestamp(new Date().getTime()));
								}	
							}	
						}
					    // Without PE analysis this is the only query per path. With PE analysis it
					    // covers the rows with no PE record, and those rows get Non-PE
					    // placeholders.
					    sbNotExistPE.append(sb);
					    if(this.para.isPEAnalysis()) {
							sbNotExistPE.append(" AND NOT EXISTS (").append(this.para.getPeExistQuery()).append(") ");
						}else {
							// In PE mode the row count parsed in the EXISTS branch is reused; that
							// branch is skipped when the parameter object reports a non-PE object.
							if(null != this.para.getRowCountString()){
								rowCount = Integer.parseInt(this.para.getRowCountString());
							}		
						}	
						sbNotExistPE =appendGroupBy(sbNotExistPE, this.para.getGranularity(), this.para.getSdIdList(),hasQuarterMinute, path);		
						sbNotExistPE = appendOrderBy(sbNotExistPE,this.para.getGranularity(),hasQuarterMinute);
						sQuery = sbNotExistPE.toString();
						if(null == sQuery) {
							ErrorHandler.handleError(this,"INVALID_QUERY",null);
						}	
						dbQuery.setTimezoneSpecifier(getTimeZoneFromTbs(tableNames[3],tableNames[4]));	
						LOG.error("PE execute qeury(Line 336 ST): " +new Timestamp(new Date().getTime()));
						DBQueryResult result = dbQuery.executeQuery(connection, sQuery, rowCount, false, true);
						LOG.error("PE execute qeury(Line 338 ): "+sQuery);
						LOG.error("PE execute qeury(Line 339 ET): " +new Timestamp(new Date().getTime()));
						rs = result.getResultset();
						if(null != rs) {
							LOG.debug("calculateAndWrapTreeMap 2 start): " +new Timestamp(new Date().getTime()));
							// No ratio map is passed, and the count excludes filter-only columns,
							// so each row gets one Non-PE placeholder per displayed PE field.
							calculateAndWrapTreeMap(rs,tempResult, this.para.getGranularity(), this.para.getCurrentAggregationModes(), uomConversionMultiple,iCols, this.para.getHasAvg(), this.para.getHasRange(),this.para.getSecondaryDimensionAmount(),hasQuarterMinute,this.para.getCategoryExp(),this.para.getCategoryName(),null,peColNum-addFltColNum,peColFilter,addFltColNum);	
							LOG.debug("calculateAndWrapTreeMap 2 end): "+new Timestamp(new Date().getTime()));
						}
						isFirstTag = false;
					}	
				}	
				else if(tagsByPath.size()==0 && txnList.size()>0) {
					// Transactions have no table to inspect, so quarter and minute support is
					// taken from the granularity name instead.
					if (KPIGranularity.QUARTER.name().equalsIgnoreCase(this.para.getGranularity())) {
						hasQuarterMinute=true;oneHasQuarterMinute=true;
					}
					if (!StringUtil.isNullOrEmpty(this.para.getGranularity()) && this.para.getGranularity().contains("Minutes") ) {
						hasQuarterMinute=true;oneHasQuarterMinute=true;
					}
					List<Future<Map<CatelogQueryKeyHolder, HashMap<String, BigDecimal>>>> listOfTxnResults = new ArrayList<Future<Map<CatelogQueryKeyHolder, HashMap<String, BigDecimal>>>>();
					// One task per transaction. Futures are read in submission order, and get()
					// blocks until that task ends; a task failure arrives as ExecutionException in
					// the generic catch.
					ExecutorService es = Executors.newCachedThreadPool();
					for (PICTxn txn : txnList) {
						Future<Map<CatelogQueryKeyHolder, HashMap<String, BigDecimal>>> txnResponse = es.submit(new PICTransactionWorker(txn,para));
						listOfTxnResults.add(txnResponse);
					}
					for (Future<Map<CatelogQueryKeyHolder, HashMap<String, BigDecimal>>> future : listOfTxnResults) {
						Map<CatelogQueryKeyHolder, HashMap<String, BigDecimal>> threadResult = future.get();
						PICTransactionWorker.updateTxnResult(tempResult, threadResult);
						// oneHasQuarterMinute is only ever raised here, so one transaction result
						// with quarter values is enough to switch on the quarter layout.
						hasQuarterMinute=checkQuarter(threadResult );
						if(hasQuarterMinute) oneHasQuarterMinute=hasQuarterMinute;
					}
				}else if(tagsByPath.size()>0 && txnList.size()>0) {
					throw new ETCQueryException("NOT_SUPPORT_MDOTRX_CATEGORY");
				}
				List<Integer>indexOfKeys =  new ArrayList<Integer>();
				// Computed from the flag across all paths, so the extra time columns match the
				// widest layout that was queried.
				additionalTimeDimensionList = getAdditionalTimeDimension(additionalTimeDimensionList,oneHasQuarterMinute);
				MetaData[] myMetaData = new MetaData[iCols];
				MetaData[] retMetaData = null;
				// NONE layouts have no TimeStamp column, hence +1 instead of +2. Example: iCols 6,
				// DAY, no PE, and the list [Day, Week, Month, Year] give 6+2+0+4 = 12 entries.
				if(this.para.getGranularity().equalsIgnoreCase(KPIGranularity.NONE.name()))
					retMetaData = new MetaData[iCols + 1 + peColNum-addFltColNum + additionalTimeDimensionList.size()];
				else
					retMetaData = new MetaData[iCols + 2  + peColNum-addFltColNum + additionalTimeDimensionList.size()];
				int[] iColType = new int[iCols + para.getAdditionalPeCols()];
				// rs holds the last executed result set. It stays null in the transaction branch
				// or when no query ran, so the layout is then synthesized from the parameters.
				if(null == rs ) {
					if(this.para.getGranularity().equalsIgnoreCase(KPIGranularity.NONE.name()))
						myMetaData =getEmptyEntryMetaDataForNone(this.para.getCategoryName(), this.para.getAliasName(), indexOfKeys,path);
					else
						myMetaData =getEmptyEntryMetaData(this.para.getCategoryName(), this.para.getAliasName(), indexOfKeys,path,additionalTimeDimensionList);
					picPrint.setMetaData(myMetaData);
				}else {
					// The metadata of the last path's result stands for all paths, since every
					// path is built with the same column order.
					ResultSetMetaData md = rs.getMetaData();
					if(this.para.getGranularity().equalsIgnoreCase(KPIGranularity.NONE.name()))
						indexOfKeys = processMetaDataForNone(rs, iCols, iColType, myMetaData, md, this.para.getGranularity(),retMetaData,this.para.getAliasName(),this.para.getCategoryName(),additionalTimeDimensionList,this.para.getPeFieldList(),path);
					else
						indexOfKeys = processMetaData(rs, iCols, iColType, myMetaData, md, this.para.getGranularity(),retMetaData,this.para.getAliasName(),this.para.getCategoryName(),additionalTimeDimensionList,this.para.getPeFieldList(),path);
					picPrint.setMetaData(retMetaData);				
				}	
				picPrint.setIndexOfKeys(indexOfKeys);
				picPrint.setCategoryName(this.para.getCategoryName());
				picPrint.setRowResult(tempResult);
				picPrint.setSn(this.para.getSn());
				// With a category expression, both units reported are the expression's own UoM
				// rather than the KPI units.
				picPrint.setFirstFromKpiUoM(StringUtil.isEmpty(this.para.getCategoryExp())?firstFromKpiUoM:this.para.getCatExprUOM());
				picPrint.setCurrentUoM(StringUtil.isEmpty(this.para.getCategoryExp())?this.para.getCurrentUoM():this.para.getCatExprUOM());
				picPrint.setCurrentAggregationModes(this.para.getCurrentAggregationModes());	
				picPrint.setNodeName(this.para.getNodeName());
				picPrint.setHasQuarterMinute(oneHasQuarterMinute);
				picPrint.setAdditionalTimeDimensionList(additionalTimeDimensionList);
				picPrint.setHasAvg(this.para.getHasAvg());
				picPrint.setHasRange(this.para.getHasRange());
			} catch (SQLException ex) {	
		        LOG.error(LOCALIZER.getMessage("SQL_ERROR")+sQuery, ex);	
				this.para.getData().getMessageStore().addFatalMessage("SQLException "+ex.getLocalizedMessage());
				clearBuilderPrintError(this.para.getData());
			} catch (KPIRuntimeException e) {	
				LOG.error(LOCALIZER.getMessage("SQL_ERROR")+sQuery, e);	
				this.para.getData().getMessageStore().addFatalMessage("KPIRuntimeException "+e.getLocalizedMessage());
				clearBuilderPrintError(this.para.getData());
			} catch (ETCQueryException e) {	
				LOG.error(LOCALIZER.getMessage("SQL_ERROR")+sQuery, e);	
				this.para.getData().getMessageStore().addFatalMessage("ETCQueryException "+e.getLocalizedMessage());
				clearBuilderPrintError(this.para.getData());
			} 
		  catch (Exception e) {
		        LOG.error(LOCALIZER.getMessage("ERROR_ON_ACTION")+sQuery, e);	
			     this.para.getData().getMessageStore().addFatalMessage("Exception "+e.toString());
				 clearBuilderPrintError(this.para.getData());
			}finally {
				// Runs on success and on every caught failure, releasing the statement resources
				// and returning the connection.
				dbQuery.close();
				MDODataSource.close(connection);
			}
	        LOG.debug("OMG: PICAnalysisPrintObject ET " + Thread.currentThread().toString() + new Timestamp(new Date().getTime()) );
		  	return picPrint;
	}
	/**Check whether any key of the transaction result has a quarter value
	 * @param threadResult
	 * @return
	 */
    private boolean checkQuarter(Map<CatelogQueryKeyHolder, HashMap<String, BigDecimal>> threadResult) {
        // Returns true at the first key with a non-empty quarter and false for an empty map.
        boolean hasQuarterAndMinute = false;
        Iterator<CatelogQueryKeyHolder> it = threadResult.keySet().iterator();
        CatelogQueryKeyHolder holder = null;
        while (it.hasNext()) {
          holder = it.next();
          if (!StringUtil.isNullOrEmpty(holder.getQuarter())) {
            hasQuarterAndMinute = true;
            break;
          }
        }
		return hasQuarterAndMinute;
      }
      
	/**Get the TimeZone from the Timezone DB value and Offset.
	 * @param timeZoneId
	 * @param timeZoneOffset
	 * @return
	 */
	private TimeZone getTimeZoneFromTbs(String timeZoneId, String timeZoneOffset) {
		// A timezone id wins when present. Otherwise the offset is read as a raw offset in
		// milliseconds, and the first zone id with that offset is used; -1 or a blank offset means
		// none. Example: 3600000 selects the first zone listed at plus one hour.
		TimeZone tz = null;
		if(null != timeZoneId) {
			tz = TimeZone.getTimeZone(timeZoneId);
		}else if(null == timeZoneId && null != timeZoneOffset && timeZoneOffset.length()>0 && !"-1".equals(timeZoneOffset.trim()) ){
			// A non-numeric offset throws NumberFormatException from here, to the caller.
			String[] availableIds = TimeZone.getAvailableIDs(Integer.parseInt(timeZoneOffset));
			if (null != availableIds && availableIds.length > 0) {
				tz = TimeZone.getTimeZone(availableIds[0]);
			}
		}
		// Falls back to the JVM default zone when neither value gives a zone.
		if(null == tz) {
			tz = TimeZone.getDefault();
		}
		return tz;
	}

	/**
	 * @param categoryName
	 * @param aliasName
	 * @param keyMetaIndex
	 * @return
	 * @throws KPIRuntimeException 
	 */
	private MetaData[] getEmptyEntryMetaData(String categoryName, String aliasName, List<Integer> keyMetaIndex, String kpiPath, List<String> additionalTimeDimensionList) throws KPIRuntimeException {
		// Builds the layout when no result set exists: namespace, node name, matched group-by
		// dimensions, PE columns, TimeStamp, one column per aggregation mode, UoM, then the extra
		// time dimensions. keyMetaIndex receives the aggregate and UoM positions.
		String aliasStr = removeSpeSym(aliasName);
		MetaData MD = new MetaData(NAMESPACE);
		MD.setSQLDataType(Types.CHAR);
		MD.setMaxRange(0);
		MD.setMinRange(0);
		
		MetaData MDNN = new MetaData(NODENAME);
		MDNN.setSQLDataType(Types.VARCHAR);
		MDNN.setMaxRange(0);
		MDNN.setMinRange(0);
		
		MetaData MD2 = new MetaData(TIMESTAMP);
		MD2.setSQLDataType(Types.TIMESTAMP);
		MD2.setMaxRange(0);
		MD2.setMinRange(0);
		// Sd ids minus the PE-only extra columns, which never appear as output dimensions.
		int actualSdSize = para.getSdIdList().size()-para.getAdditionalPeCols();
		int peCols=0;
		if(this.para.isPEAnalysis() && this.para.getPeFieldList() != null && this.para.getPeFieldList().size()>0) {
			peCols=this.para.getPeFieldList().size();
		}
		//+4 : namespace, node name, timestamp and uom columns
		MetaData[] myMetaData = new MetaData[actualSdSize+this.para.getCurrentAggregationModes().length+4+peCols];
		List<MetaData> mdList = new ArrayList<MetaData>();
		mdList.add(MD);
		mdList.add(MDNN);
		if(peCols>0) {
			peCols=para.getPeFieldList().size();
			for(int x=0;x<para.getPeFieldList().size();x++) {
				String description = this.para.getPeColDescMap().get(para.getPeFieldList().get(x));
				MetaData peMD = new MetaData(description);
				peMD.setSQLDataType(Types.CHAR);
				peMD.setMaxRange(0);
				peMD.setMinRange(0);
				mdList.add(peMD);
			}
		}	
		if(this.para.getGroupByArray() != null) {
			for(int s=0;s<this.para.getGroupByArray().size();s++) {
				for(int i=0;i<actualSdSize;i++){
					String slabel = this.para.getSdIdList().get(i);
					// An sd id matches a group-by entry either as written or with its [AWS] prefix
					// removed.
					if(slabel.equals(this.para.getGroupByArray().get(s)) || slabel.replaceFirst("\\[AWS\\]", "").equals(this.para.getGroupByArray().get(s))) {
						MD = new MetaData(this.getGroupByName(slabel, s,kpiPath));
						MD.setSQLDataType(Types.VARCHAR);
						MD.setMaxRange(0);
						MD.setMinRange(0);
						// Inserting at s+2 places the dimensions in group-by order right after
						// namespace and node name, pushing the PE columns behind them.
						mdList.add(s+2, MD);
					}
				}
			}
		}
		mdList.add(MD2);		
		for(int j=0; j<this.para.getCurrentAggregationModes().length;j++){
			MD = new MetaData(this.para.getCurrentAggregationModes()[j] + "_" + aliasStr);
			MD.setSQLDataType(Types.VARCHAR);
			MD.setMaxRange(0);
			MD.setMinRange(0);
			mdList.add(MD);
			// Aggregate j sits after namespace, node name, the dimensions, the PE columns and
			// TimeStamp. Example: 1 dimension and no PE put aggregates at 4 and 5 and UoM at 6.
			keyMetaIndex.add(3+actualSdSize+j+peCols);
		}
		MD = new MetaData(aliasStr+UOM_SUFFIX);
		MD.setSQLDataType(Types.VARCHAR);
		mdList.add(MD);
		keyMetaIndex.add(actualSdSize+this.para.getCurrentAggregationModes().length+3+peCols);
		for(int a=0;a<additionalTimeDimensionList.size();a++){
			String dimensionName = additionalTimeDimensionList.get(a);
			MD = new MetaData(additionalTimeDimensionList.get(a));
			if ("Quarter".equals(dimensionName) || "Shift".equals(dimensionName))
				MD.setSQLDataType(Types.VARCHAR);
			else
				MD.setSQLDataType(Types.INTEGER);
			MD.setMaxRange(0);
			MD.setMinRange(0);
			mdList.add(MD);
		}
		myMetaData = mdList.toArray(myMetaData);
		return myMetaData;
	}
	/**
	 * Same layout as the non-empty-time variant but without a TimeStamp column, so every index
	 * after the dimensions is one lower.
	 */
	private MetaData[] getEmptyEntryMetaDataForNone(String categoryName, String aliasName, List<Integer> keyMetaIndex, String kpiPath) throws KPIRuntimeException {
		String aliasStr = removeSpeSym(aliasName);
		MetaData MD = new MetaData(NAMESPACE);
		MD.setSQLDataType(Types.CHAR);
		MD.setMaxRange(0);
		MD.setMinRange(0);
		
		MetaData MDNN = new MetaData(NODENAME);
		MDNN.setSQLDataType(Types.VARCHAR);
		MDNN.setMaxRange(0);
		MDNN.setMinRange(0);
		
		int actualSdSize = para.getSdIdList().size()-para.getAdditionalPeCols();
		int peCols=0;
		if(this.para.isPEAnalysis() && this.para.getPeFieldList() != null && this.para.getPeFieldList().size()>0) {
			peCols=this.para.getPeFieldList().size();
		}
		MetaData[] myMetaData = new MetaData[actualSdSize+this.para.getCurrentAggregationModes().length+3+peCols];
		List<MetaData> mdList = new ArrayList<MetaData>();
		mdList.add(MD);
		mdList.add(MDNN);
		if(peCols>0) {
			peCols=para.getPeFieldList().size();
			for(int x=0;x<para.getPeFieldList().size();x++) {
				String description = this.para.getPeColDescMap().get(para.getPeFieldList().get(x));
				MetaData peMD = new MetaData(description);
				peMD.setSQLDataType(Types.CHAR);
				peMD.setMaxRange(0);
				peMD.setMinRange(0);
				mdList.add(peMD);
			}
		}	
		if(this.para.getGroupByArray() != null) {
			for(int s=0;s<this.para.getGroupByArray().size();s++) {
				for(int i=0;i<actualSdSize;i++){
					String slabel = this.para.getSdIdList().get(i);
					if(slabel.equals(this.para.getGroupByArray().get(s)) || slabel.replaceFirst("\\[AWS\\]", "").equals(this.para.getGroupByArray().get(s))) {
						MD = new MetaData(this.getGroupByName(slabel, s,kpiPath));
						MD.setSQLDataType(Types.VARCHAR);
						MD.setMaxRange(0);
						MD.setMinRange(0);
						mdList.add(s+2, MD);
					}
				}
			}
		}
		for(int j=0; j<this.para.getCurrentAggregationModes().length;j++){
			MD = new MetaData(this.para.getCurrentAggregationModes()[j] + "_" + aliasStr);
			MD.setSQLDataType(Types.VARCHAR);
			MD.setMaxRange(0);
			MD.setMinRange(0);
			mdList.add(MD);
			// Example: 1 dimension, 2 modes and no PE put aggregates at 3 and 4 and UoM at 5.
			keyMetaIndex.add(2+actualSdSize+j+peCols);
		}
		MD = new MetaData(aliasStr+UOM_SUFFIX);
		MD.setSQLDataType(Types.VARCHAR);
		mdList.add(MD);
		keyMetaIndex.add(actualSdSize+this.para.getCurrentAggregationModes().length+2+peCols);
		myMetaData = mdList.toArray(myMetaData);
		return myMetaData;
	}

	/**Remove the special symbols from the aliasName String
	 * @param aliasName
	 * @return
	 */
	private String removeSpeSym(String aliasName) {
		// Makes an alias usable inside column names by spelling out operators and brackets.
		// Example: A+B/C becomes A_ADD_B_DIV_C.
		String aliasStr = aliasName.replaceAll("\\+","_ADD_")
				.replaceAll("\\*","_MUL_")
				.replaceAll("\\/","_DIV_")
				.replaceAll("\\%","_REM_")
				.replaceAll("\\(","_LB_")
				.replaceAll("\\)","_RB_");
		return aliasStr;
	}
	/**
	 * Resolves a display name for a dimension label. [AWS] labels are stripped. With kpiDimNameMap
	 * present, a mapped DB column gives its dimension label, index -1 asks KPIManager, and a [DIM]
	 * sd entry strips [DIM]. Without the map, [DIM] labels are stripped. Otherwise the alias of a
	 * dotted property name is used.
	 */
	private String  getGroupByName(String slabel, int i, String kpiPath) throws KPIRuntimeException{
		String returnLabel = slabel;
		if(slabel.startsWith("[AWS]")) {
			returnLabel = slabel.replaceFirst("\\[AWS\\]", "");
			return returnLabel;
		}	
		if(kpiDimNameMap != null) {
			if(kpiDimNameMap.containsKey(slabel)) {
				returnLabel = kpiDimNameMap.get(slabel);
				return returnLabel;
			}else if(i == -1) {
				try {
					// A lookup failure is only printed, and the raw label is returned.
					returnLabel = KPIManager.getKpiDimBusinessName(slabel, kpiPath);
				} catch (KPIMonitorRuntimeException e) {
					e.printStackTrace();
				}	
				return returnLabel;
			}else if(this.para.getSdArray()[i].startsWith("[DIM]")){
				returnLabel = slabel.replaceFirst("\\[DIM\\]", "");
				return returnLabel;
			}	
		}else if(slabel.startsWith("[DIM]")){
			returnLabel = slabel.replaceFirst("\\[DIM\\]", "");
			return returnLabel;
		}
		// When reached, i must index sdArray. Entries with at least three dot-separated parts use
		// an alias lookup; without an alias the second and third parts are joined. Example:
		// x.Plant.Area gives Plant.Area.
		String nameArray[] = this.para.getSdArray()[i].split("\\.");
		if(nameArray.length>=3) {
			returnLabel = KPISearchDAO.getAliasNameByPropertyName(nameArray);
			if(null == returnLabel) {
				returnLabel = new StringBuffer(nameArray[1]).append(".").append(nameArray[2]).toString();
			}else if(isFormatted(returnLabel,"{","}") || isFormatted(returnLabel,"[","]")) {
				returnLabel=getLocalizedString(returnLabel);
			}	
		}	
		return returnLabel;	
	}
	
	/**
	 * True when the text between the first prefix and the first suffix starts with ##. Example:
	 * {##LABEL} is true and {LABEL} is false.
	 */
	private  static boolean isFormatted(String input, String prefix, String suffix) {
		boolean isFormatted = false;
		int startPos = -1;
		int endPos = -1;
		startPos = input.indexOf(prefix);
		if (startPos >= 0) {
			endPos = input.indexOf(suffix);
			if (endPos >= 0) {
				String keyToken = input.substring(startPos + 1, endPos);
				if (keyToken.startsWith(LOCALIZED_STRING_MARKER)) {
					isFormatted = true;
				}
			}
		}
		return isFormatted;
	}
	
	/**Get the table name from the parameter
	 * @param path
	 * @return
	 */	
	private String[] getTableNameFromPath(String path) throws ETCQueryException {
		String tableName = null;
		String[] tagIdAndKPIId = null;
		try {
			tagIdAndKPIId = KPISearchDAO.getTableNameFromPath(path);
			tableName =tagIdAndKPIId[0];
			if(StringUtil.isNullOrEmpty(tableName)){
				throw new ETCQueryException("NO_OBJECT_ERROR");
			}
		} catch (KPIRuntimeException e) {
			LOG.error(e.getMessage(), e);
			throw new ETCQueryException("SQL_ERROR",e);
		}
		return tagIdAndKPIId;
	}
	
	/**Get the field names from Kpi path
	 * @param path
	 * @return
	 */
	private List<String> getFieldNamesFromKpiPath(String path) throws ETCQueryException {
		List<String>fnList = new ArrayList<String>();
		try {
			fnList = KPISearchDAO.getFieldNamesFromKpiPath(path);
		} catch (KPIRuntimeException e) {
			LOG.error(e.getMessage(), e);
			throw new ETCQueryException("SQL_ERROR",e);
		}
		return fnList;
	}

	/**Return the trimmed uom String
	 * @param uomFromTbs
	 * @return
	 */
	private String getTrimedUomFromTbs(String uomFromTbs) {
		if(null != uomFromTbs && uomFromTbs.length()>0 ) {
			return uomFromTbs.trim();
		}else {
			return "";
		}
	}

	/**
	 * @param additionalTimeDimensionList
	 * @return
	 */
	private List<String> getAdditionalTimeDimension(List<String> additionalTimeDimensionList,boolean hasQuarterMinute) {
		additionalTimeDimensionList.clear();
		if(TRUE.equals(this.para.getAdditionalTimeDimensions())){
			// Quarter and minute granularities appear only in this branch; without quarter support
			// they, and NONE or RAW, leave the list empty.
			if (hasQuarterMinute) {
				if (KPIGranularity.YEAR.name().equalsIgnoreCase(this.para.getGranularity())) {
					additionalTimeDimensionList.add("Year");
				}else if (KPIGranularity.QUARTER.name().equalsIgnoreCase(this.para.getGranularity())) {
					additionalTimeDimensionList.add("Quarter"); additionalTimeDimensionList.add("Year");
				}else 	if (KPIGranularity.MONTH.name().equalsIgnoreCase(this.para.getGranularity())) {
					additionalTimeDimensionList.add("Month"); additionalTimeDimensionList.add("Quarter"); additionalTimeDimensionList.add("Year");
				} else if (KPIGranularity.WEEK.name().equalsIgnoreCase(this.para.getGranularity())) {
					additionalTimeDimensionList.add("Week"); additionalTimeDimensionList.add("Month"); additionalTimeDimensionList.add("Quarter"); additionalTimeDimensionList.add("Year");
				}else 	if (KPIGranularity.DAY.name().equalsIgnoreCase(this.para.getGranularity())){
					additionalTimeDimensionList.add("Day"); additionalTimeDimensionList.add("Week"); additionalTimeDimensionList.add("Month"); additionalTimeDimensionList.add("Quarter"); additionalTimeDimensionList.add("Year");
				}else 	if ("Shift".equalsIgnoreCase(this.para.getGranularity())){
					additionalTimeDimensionList.add("Shift"); additionalTimeDimensionList.add("Day"); additionalTimeDimensionList.add("Week"); additionalTimeDimensionList.add("Month"); additionalTimeDimensionList.add("Quarter"); additionalTimeDimensionList.add("Year");
				}else 	if (KPIGranularity.HOUR.name().equalsIgnoreCase(this.para.getGranularity())){
					additionalTimeDimensionList.add("Hour"); if(this.para.isIncludeSft())additionalTimeDimensionList.add("Shift"); additionalTimeDimensionList.add("Day"); additionalTimeDimensionList.add("Week"); additionalTimeDimensionList.add("Month"); additionalTimeDimensionList.add("Quarter"); additionalTimeDimensionList.add("Year");
				}else 	if (KPIGranularity.FIVE_MINUTES.getName().equalsIgnoreCase(this.para.getGranularity())){
					additionalTimeDimensionList.add("Min_5");additionalTimeDimensionList.add("Hour"); if(this.para.isIncludeSft())additionalTimeDimensionList.add("Shift"); additionalTimeDimensionList.add("Day"); additionalTimeDimensionList.add("Week"); additionalTimeDimensionList.add("Month"); additionalTimeDimensionList.add("Quarter"); additionalTimeDimensionList.add("Year");
				}else if (KPIGranularity.TEN_MINUTES.getName().equalsIgnoreCase(this.para.getGranularity())){
					additionalTimeDimensionList.add("Min_10");additionalTimeDimensionList.add("Hour"); if(this.para.isIncludeSft())additionalTimeDimensionList.add("Shift"); additionalTimeDimensionList.add("Day"); additionalTimeDimensionList.add("Week"); additionalTimeDimensionList.add("Month"); additionalTimeDimensionList.add("Quarter"); additionalTimeDimensionList.add("Year");
				}else if (KPIGranularity.FIFTEEN_MINUTES.getName().equalsIgnoreCase(this.para.getGranularity())){
					additionalTimeDimensionList.add("Min_15");additionalTimeDimensionList.add("Hour"); if(this.para.isIncludeSft())additionalTimeDimensionList.add("Shift"); additionalTimeDimensionList.add("Day"); additionalTimeDimensionList.add("Week"); additionalTimeDimensionList.add("Month"); additionalTimeDimensionList.add("Quarter"); additionalTimeDimensionList.add("Year");
				}else if (KPIGranularity.TWENTY_MINUTES.getName().equalsIgnoreCase(this.para.getGranularity())){
					additionalTimeDimensionList.add("Min_20");additionalTimeDimensionList.add("Hour"); if(this.para.isIncludeSft())additionalTimeDimensionList.add("Shift"); additionalTimeDimensionList.add("Day"); additionalTimeDimensionList.add("Week"); additionalTimeDimensionList.add("Month"); additionalTimeDimensionList.add("Quarter"); additionalTimeDimensionList.add("Year");
				}else if (KPIGranularity.THIRTY_MINUTES.getName().equalsIgnoreCase(this.para.getGranularity())){
					additionalTimeDimensionList.add("Min_30");additionalTimeDimensionList.add("Hour"); if(this.para.isIncludeSft())additionalTimeDimensionList.add("Shift"); additionalTimeDimensionList.add("Day"); additionalTimeDimensionList.add("Week"); additionalTimeDimensionList.add("Month"); additionalTimeDimensionList.add("Quarter"); additionalTimeDimensionList.add("Year");
				}
			}else {
				if (KPIGranularity.YEAR.name().equalsIgnoreCase(this.para.getGranularity())) {
					additionalTimeDimensionList.add("Year");
				} else if (KPIGranularity.MONTH.name().equalsIgnoreCase(this.para.getGranularity())) {
					additionalTimeDimensionList.add("Month"); additionalTimeDimensionList.add("Year");
				} else if (KPIGranularity.WEEK.name().equalsIgnoreCase(this.para.getGranularity())) {
					additionalTimeDimensionList.add("Week"); additionalTimeDimensionList.add("Month"); additionalTimeDimensionList.add("Year");
				}	else 	if (KPIGranularity.DAY.name().equalsIgnoreCase(this.para.getGranularity())){
					additionalTimeDimensionList.add("Day"); additionalTimeDimensionList.add("Week"); additionalTimeDimensionList.add("Month"); additionalTimeDimensionList.add("Year");
				}	else 	if ("Shift".equalsIgnoreCase(this.para.getGranularity())){
					additionalTimeDimensionList.add("Shift"); additionalTimeDimensionList.add("Day"); additionalTimeDimensionList.add("Week"); additionalTimeDimensionList.add("Month"); additionalTimeDimensionList.add("Year");
				}else 	if (KPIGranularity.HOUR.name().equalsIgnoreCase(this.para.getGranularity())){
					additionalTimeDimensionList.add("Hour"); if(this.para.isIncludeSft())additionalTimeDimensionList.add("Shift"); additionalTimeDimensionList.add("Day"); additionalTimeDimensionList.add("Week"); additionalTimeDimensionList.add("Month"); additionalTimeDimensionList.add("Year");
				}
			}
		}
		return additionalTimeDimensionList;
	}
	
	/**
	 * @param sb
	 * @param aggregationModes
	 * @param granularity
	 * @param categoryName
	 * @param selectedNode
	 * @param fieldNameList
	 * @param hasAvg
	 * @param hasRange
	 * @param hasQuarterMinute
	 * @param sdIdList
	 * @param path
	 * @return
	 * @throws ETCQueryException 
	 */
	private StringBuffer appendSelectColumns(StringBuffer sb, String[] aggregationModes, String granularity, String categoryName, String selectedNode, List<String> fieldNameList,boolean hasAvg, boolean hasRange,boolean hasQuarterMinute, List<String>sdIdList , String path) throws ETCQueryException {
		// The node text is embedded as an escaped string literal, so it comes back as column 1 of
		// every row.
		sb.append("SELECT "+
						toSqlLiteral(selectedNode)+ " as "+NAMESPACE+","
						);
		if(!KPIGranularity.RAW.name().equalsIgnoreCase(granularity)){
			if(null != sdIdList && sdIdList.size()>0) {
				for(int i=0;i<sdIdList.size();i++) {
				// A null sd id means a mapping property is not marked relevant for analysis, and
				// the query is refused.
				if (null == sdIdList.get(i)) throw new ETCQueryException("Please check Relevant for Analysis for mapping properties");
				// [DIM] entries resolve to the KPI's DB column and register it in kpiDimNameMap;
				// [AWS] entries read the shift table; anything else is an upper-cased, quoted
				// column of the analysis table.
				if(sdIdList.get(i).startsWith("[DIM]")) {
					String dbName = getKpiDimensionDBColName(sdIdList.get(i), path);
					sb.append(PREFIX_M+dbName).append(",");
				}
				else if(sdIdList.get(i).startsWith("[AWS]")) {
					String dbName = sdIdList.get(i).replaceFirst("\\[AWS\\]", "");
					sb.append(PREFIX_S+dbName).append(",");
				}else {
					sb.append(PREFIX_P+DOUBLEQUOT+sdIdList.get(i).toUpperCase(Locale.ENGLISH)+DOUBLEQUOT).append(",");
				}	
				}
			}
			for(	int i=0;i<aggregationModes.length;i++){
				String aggregation = aggregationModes[i];
				if (aggregation.equalsIgnoreCase(KPIAggregation.MIN.name())){
					sb.append("MIN("+PREFIX_M+VALUECOLUMN+multiplyCost+")");
				}
				else if (aggregation.equalsIgnoreCase(KPIAggregation.MAX.name())){
					sb.append("MAX("+PREFIX_M+VALUECOLUMN+multiplyCost+")");
				}
				else if (aggregation.equalsIgnoreCase(KPIAggregation.AVG.name())){
					// Setting the flag here makes COUNT(*) as AMOUNT appear whenever AVG is
					// requested, which setResult needs to merge averages.
					sb.append("AVG("+PREFIX_M+VALUECOLUMN+multiplyCost+")");
					hasAvg=true;
				}
				else if (aggregation.equalsIgnoreCase(KPIAggregation.SUM.name())){
					sb.append("SUM("+PREFIX_M+VALUECOLUMN+multiplyCost+")");
				}
				else if (aggregation.equalsIgnoreCase(KPIAggregation.RANGE.name())){
					// RANGE is computed in SQL as MAX minus MIN. MIN_C and MAX_C are selected too,
					// so merged ranges can be recomputed from true extremes.
					sb.append("("+"MAX("+PREFIX_M+VALUECOLUMN+multiplyCost+")"+"-"+"MIN("+PREFIX_M+VALUECOLUMN+multiplyCost+")"+")");
					hasRange=true;
				}
				// Every aggregate ends with a comma, so the time columns, or MAX(...) as
				// TIME_STAMP for NONE, follow without a separator of their own.
				sb.append(",");
			}
			if (hasQuarterMinute) {
				if (KPIGranularity.YEAR.name().equalsIgnoreCase(granularity)) {
					sb.append(tablePrefix+colYear);
				}
				if (KPIGranularity.QUARTER.name().equalsIgnoreCase(granularity)) {
					sb.append(tablePrefix+colQuarter+","+tablePrefix+colYear);
				}
				if (KPIGranularity.MONTH.name().equalsIgnoreCase(granularity)) {
					sb.append(tablePrefix+colMonth+","+tablePrefix+colQuarter+","+tablePrefix+colYear);
				}
				if (KPIGranularity.WEEK.name().equalsIgnoreCase(granularity)) {
					sb.append(tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colQuarter+","+tablePrefix+colYear);
				}
				if (KPIGranularity.DAY.name().equalsIgnoreCase(granularity)) {
					sb.append(tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colQuarter+","+tablePrefix+colYear);
				}
				if ("Shift".equalsIgnoreCase(granularity))	{
					sb.append(tablePrefix+"SHIFTNAME AS SHIFT,"+tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colQuarter+","+tablePrefix+colYear);
				}	
				if (KPIGranularity.HOUR.name().equalsIgnoreCase(granularity))	{
					// colShiftSelect sits between hour and day. prepareTimeStringForGranularity
					// shifts its column offsets by one for exactly this.
					sb.append(tablePrefix+colHour+colShiftSelect+","+tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colQuarter+","+tablePrefix+colYear);
				}	
				if (KPIGranularity.FIVE_MINUTES.getName().equalsIgnoreCase(granularity)) {
					sb.append("xkm.KPI_5MINUTE,"+tablePrefix+colHour+colShiftSelect+","+tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colQuarter+","+tablePrefix+colYear);
				}
				if (KPIGranularity.TEN_MINUTES.getName().equalsIgnoreCase(granularity)) {
					sb.append("xkm.KPI_10MINUTE,"+tablePrefix+colHour+colShiftSelect+","+tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colQuarter+","+tablePrefix+colYear);
				}
				if (KPIGranularity.FIFTEEN_MINUTES.getName().equalsIgnoreCase(granularity)) {
					sb.append("xkm.KPI_15MINUTE,"+tablePrefix+colHour+colShiftSelect+","+tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colQuarter+","+tablePrefix+colYear);
				}
				if (KPIGranularity.TWENTY_MINUTES.getName().equalsIgnoreCase(granularity)) {
					sb.append("xkm.KPI_20MINUTE,"+tablePrefix+colHour+colShiftSelect+","+tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colQuarter+","+tablePrefix+colYear);
				}
				if (KPIGranularity.THIRTY_MINUTES.getName().equalsIgnoreCase(granularity)) {
					sb.append("xkm.KPI_30MINUTE,"+tablePrefix+colHour+colShiftSelect+","+tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colQuarter+","+tablePrefix+colYear);
				}
			}else {
				if (KPIGranularity.YEAR.name().equalsIgnoreCase(granularity)) {
					sb.append(tablePrefix+colYear);
				}
				if (KPIGranularity.MONTH.name().equalsIgnoreCase(granularity)) {
					sb.append(tablePrefix+colMonth+","+tablePrefix+colYear);
				}
				if (KPIGranularity.WEEK.name().equalsIgnoreCase(granularity)) {
					sb.append(tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colYear);
				}
				if (KPIGranularity.DAY.name().equalsIgnoreCase(granularity)) {
					sb.append(tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colYear);
				}
				if ("Shift".equalsIgnoreCase(granularity)) {
					sb.append(tablePrefix+"SHIFTNAME AS SHIFT,"+tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colYear);
				}	
				if (KPIGranularity.HOUR.name().equalsIgnoreCase(granularity)) {
					sb.append(tablePrefix+colHour+colShiftSelect+","+tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colYear);
				}	
				if (KPIGranularity.FIVE_MINUTES.getName().equalsIgnoreCase(granularity) || KPIGranularity.TEN_MINUTES.getName().equalsIgnoreCase(granularity) || KPIGranularity.FIFTEEN_MINUTES.getName().equalsIgnoreCase(granularity)
						|| KPIGranularity.TWENTY_MINUTES.getName().equalsIgnoreCase(granularity) || KPIGranularity.THIRTY_MINUTES.getName().equalsIgnoreCase(granularity) || KPIGranularity.QUARTER.getName().equalsIgnoreCase(granularity)) {
					// Quarter and minute granularities need quarter and minute columns, so tables
					// without them are rejected for those granularities.
					throw new ETCQueryException("QUATER_MINUTES_COLUMN_NOT_SUPPORTED", path);
				}
			}
			if(KPIGranularity.NONE.name().equalsIgnoreCase(granularity)){
				sb.append("MAX("+PREFIX_M+DATECOLUMN+") as TIME_STAMP");
			}
			if (hasAvg) {
				sb.append(", COUNT(*) as "+AMOUNT );
			}
			if (hasRange) {
				sb.append(", MIN("+PREFIX_M+VALUECOLUMN+multiplyCost+") as "+MIN_C 
						+ ",MAX("+PREFIX_M+VALUECOLUMN+multiplyCost+") as "+MAX_C +" ");
			}
		}else{
			// RAW reads values row by row with no aggregation, naming each column after the
			// category.
			sb.append(PREFIX_M+VALUECOLUMN+" as Value_"+categoryName+","
						+ PREFIX_M + DATECOLUMN +" as Date_"+categoryName);
			for(int i=0;i<fieldNameList.size();i++){
				String fn = fieldNameList.get(i);
				sb.append(", m."+fn+" as "+fn+"_"+categoryName);
			}
		}
		return sb;
	}
	/**
	 * @param sb
	 * @param granularity
	 * @param sdIdList
	 * @param hasQuarterMinute
	 * @param path
	 * @return
	 */
	private StringBuffer appendGroupBy(StringBuffer sb, String granularity,List<String> sdIdList, boolean hasQuarterMinute, String path) {
		if (!KPIGranularity.RAW.name().equalsIgnoreCase(granularity) && !KPIGranularity.NONE.name().equalsIgnoreCase(granularity)){
			sb.append(" group by ");
			// Every dimension entry ends with a separator, because at least one time column always
			// follows for the granularities handled here.
			if( sdIdList.size()>0){
				for(int i=0; i<sdIdList.size();i++){
					if(sdIdList.get(i).startsWith("[DIM]")) {
						String dbName = getKpiDimensionDBColName(sdIdList.get(i), path);
						sb.append(PREFIX_M+dbName).append(",");
					}
					else if(sdIdList.get(i).startsWith("[AWS]")) {
						String dbName = sdIdList.get(i).replaceFirst("\\[AWS\\]", "");
						sb.append(PREFIX_S+dbName).append(",");
					}else {
						sb.append(PREFIX_P+DOUBLEQUOT+sdIdList.get(i).toUpperCase(Locale.ENGLISH)+DOUBLEQUOT+", ");
					}	
				}
			}
			if (hasQuarterMinute) {
				if (KPIGranularity.YEAR.name().equalsIgnoreCase(granularity)){
					sb.append(tablePrefix+colYear);
				} else if (KPIGranularity.QUARTER.name().equalsIgnoreCase(granularity)){
					sb.append(tablePrefix+colQuarter+","+tablePrefix+colYear);
				} else if (KPIGranularity.MONTH.name().equalsIgnoreCase(granularity)){
					sb.append(tablePrefix+colMonth+","+tablePrefix+colQuarter+","+tablePrefix+colYear);
				} else if (KPIGranularity.WEEK.name().equalsIgnoreCase(granularity)){
					sb.append(tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colQuarter+","+tablePrefix+colYear);
				} else if (KPIGranularity.DAY.name().equalsIgnoreCase(granularity)){
					sb.append(tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colQuarter+","+tablePrefix+colYear);
				} else if ("Shift".equalsIgnoreCase(granularity)){
					sb.append(tablePrefix+"SHIFTNAME,"+tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colQuarter+","+tablePrefix+colYear);
				} else 	if (KPIGranularity.HOUR.name().equalsIgnoreCase(granularity)){
					sb.append(tablePrefix+colHour+colShiftGroupBy+","+tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colQuarter+","+tablePrefix+colYear);
				} else 	if (KPIGranularity.FIVE_MINUTES.getName().equalsIgnoreCase(granularity)){
					sb.append("xkm.KPI_5MINUTE,"+tablePrefix+colHour+colShiftGroupBy+","+tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colQuarter+","+tablePrefix+colYear);
				}else if (KPIGranularity.TEN_MINUTES.getName().equalsIgnoreCase(granularity)){
					sb.append("xkm.KPI_10MINUTE,"+tablePrefix+colHour+colShiftGroupBy+","+tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colQuarter+","+tablePrefix+colYear);
				}else if (KPIGranularity.FIFTEEN_MINUTES.getName().equalsIgnoreCase(granularity)){
					sb.append("xkm.KPI_15MINUTE,"+tablePrefix+colHour+colShiftGroupBy+","+tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colQuarter+","+tablePrefix+colYear);
				}else if (KPIGranularity.TWENTY_MINUTES.getName().equalsIgnoreCase(granularity)){
					sb.append("xkm.KPI_20MINUTE,"+tablePrefix+colHour+colShiftGroupBy+","+tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colQuarter+","+tablePrefix+colYear);
				}else if (KPIGranularity.THIRTY_MINUTES.getName().equalsIgnoreCase(granularity)){
					sb.append("xkm.KPI_30MINUTE,"+tablePrefix+colHour+colShiftGroupBy+","+tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colQuarter+","+tablePrefix+colYear);
				}
			}else {
				if (KPIGranularity.YEAR.name().equalsIgnoreCase(granularity)){
					sb.append(tablePrefix+colYear);
				} else if (KPIGranularity.MONTH.name().equalsIgnoreCase(granularity)){
					sb.append(tablePrefix+colMonth+","+tablePrefix+colYear);
				} else if (KPIGranularity.WEEK.name().equalsIgnoreCase(granularity)){
					sb.append(tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colYear);
				} else if (KPIGranularity.DAY.name().equalsIgnoreCase(granularity)){
					sb.append(tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colYear);
				} else if ("Shift".equalsIgnoreCase(granularity)){
					sb.append(tablePrefix+"SHIFTNAME,"+tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colYear);
				}  else 	if (KPIGranularity.HOUR.name().equalsIgnoreCase(granularity)){
					sb.append(tablePrefix+colHour+colShiftGroupBy+","+tablePrefix+colDay+","+tablePrefix+colWeek+","+tablePrefix+colMonth+","+tablePrefix+colYear);
				}
			}
		}	
		if (KPIGranularity.NONE.name().equalsIgnoreCase(granularity)){
			if(null != sdIdList && sdIdList.size()>0){
				sb.append(" group by ");
				for(int i=0; i<sdIdList.size();i++){
					if(sdIdList.get(i).startsWith("[DIM]")) {
						String dbName = getKpiDimensionDBColName(sdIdList.get(i), path);
						sb.append(PREFIX_M+dbName);
					}
					else if(sdIdList.get(i).startsWith("[AWS]")) {
						String dbName = sdIdList.get(i).replaceFirst("\\[AWS\\]", "");
						sb.append(PREFIX_S+dbName);
					}else {
						sb.append(PREFIX_P+DOUBLEQUOT+sdIdList.get(i).toUpperCase(Locale.ENGLISH)+DOUBLEQUOT);
					}	
					// NONE has no time columns after the dimensions, so only inner separators are
					// written.
					if(i<sdIdList.size()-1){
						sb.append(",");
					}
				}
			}	
		}
		return sb;
	}
	/**
	 * @param sdIdList
	 * @param prefix
	 */
	private StringBuffer appendGroupByWithPrefix(StringBuffer sb, String granularity,List<String> sdIdList, boolean hasQuarterMinute, String prefix) {
		if (!KPIGranularity.RAW.name().equalsIgnoreCase(granularity) && !KPIGranularity.NONE.name().equalsIgnoreCase(granularity)){
			sb.append(" group by ");
			if( sdIdList.size()>0){
				for(int i=0; i<sdIdList.size();i++){
					sb.append(PREFIX_O+DOUBLEQUOT+sdIdList.get(i).toUpperCase(Locale.ENGLISH)+DOUBLEQUOT+", ");
				}
				}
			if (hasQuarterMinute) {
				if (KPIGranularity.YEAR.name().equalsIgnoreCase(granularity)){
					sb.append(prefix+"KPI_YEAR");
				} else if (KPIGranularity.QUARTER.name().equalsIgnoreCase(granularity)){
					sb.append(prefix+"KPI_QUARTER"+","+prefix+"KPI_YEAR");
				} else if (KPIGranularity.MONTH.name().equalsIgnoreCase(granularity)){
					sb.append(prefix+"KPI_MONTH"+","+prefix+"KPI_QUARTER"+","+prefix+"KPI_YEAR");
				} else if (KPIGranularity.WEEK.name().equalsIgnoreCase(granularity)){
					sb.append(prefix+"KPI_WEEK"+","+prefix+"KPI_MONTH"+","+prefix+"KPI_QUARTER"+","+prefix+"KPI_YEAR");
				} else if (KPIGranularity.DAY.name().equalsIgnoreCase(granularity)){
					sb.append(prefix+"KPI_DAY"+","+prefix+"KPI_WEEK"+","+prefix+"KPI_MONTH"+","+prefix+"KPI_QUARTER"+","+prefix+"KPI_YEAR");
				} else 	if (KPIGranularity.HOUR.name().equalsIgnoreCase(granularity)){
					sb.append(prefix+"KPI_HOUR"+","+prefix+"KPI_DAY"+","+prefix+"KPI_WEEK"+","+prefix+"KPI_MONTH"+","+prefix+"KPI_QUARTER"+","+prefix+"KPI_YEAR");
				} else 	if (KPIGranularity.FIVE_MINUTES.getName().equalsIgnoreCase(granularity)){
					sb.append("xkm.KPI_5MINUTE,"+prefix+"KPI_HOUR"+","+prefix+"KPI_DAY"+","+prefix+"KPI_WEEK"+","+prefix+"KPI_MONTH"+","+prefix+"KPI_QUARTER"+","+prefix+"KPI_YEAR");
				} else 	if (KPIGranularity.TEN_MINUTES.getName().equalsIgnoreCase(granularity)){
					sb.append("xkm.KPI_10MINUTE,"+prefix+"KPI_HOUR"+","+prefix+"KPI_DAY"+","+prefix+"KPI_WEEK"+","+prefix+"KPI_MONTH"+","+prefix+"KPI_QUARTER"+","+prefix+"KPI_YEAR");
				} else 	if (KPIGranularity.FIFTEEN_MINUTES.getName().equalsIgnoreCase(granularity)){
					sb.append("xkm.KPI_15MINUTE,"+prefix+"KPI_HOUR"+","+prefix+"KPI_DAY"+","+prefix+"KPI_WEEK"+","+prefix+"KPI_MONTH"+","+prefix+"KPI_QUARTER"+","+prefix+"KPI_YEAR");
				} else 	if (KPIGranularity.TWENTY_MINUTES.getName().equalsIgnoreCase(granularity)){
					sb.append("xkm.KPI_20MINUTE,"+prefix+"KPI_HOUR"+","+prefix+"KPI_DAY"+","+prefix+"KPI_WEEK"+","+prefix+"KPI_MONTH"+","+prefix+"KPI_QUARTER"+","+prefix+"KPI_YEAR");
				} else 	if (KPIGranularity.THIRTY_MINUTES.getName().equalsIgnoreCase(granularity)){
					sb.append("xkm.KPI_30MINUTE,"+prefix+"KPI_HOUR"+","+prefix+"KPI_DAY"+","+prefix+"KPI_WEEK"+","+prefix+"KPI_MONTH"+","+prefix+"KPI_QUARTER"+","+prefix+"KPI_YEAR");
				}
			}else {
				if (KPIGranularity.YEAR.name().equalsIgnoreCase(granularity)){
					sb.append(prefix+"KPI_YEAR");
				} else if (KPIGranularity.MONTH.name().equalsIgnoreCase(granularity)){
					sb.append(prefix+"KPI_MONTH"+","+prefix+"KPI_YEAR");
				} else if (KPIGranularity.WEEK.name().equalsIgnoreCase(granularity)){
					sb.append(prefix+"KPI_WEEK"+","+prefix+"KPI_MONTH"+","+prefix+"KPI_YEAR");
				} else if (KPIGranularity.DAY.name().equalsIgnoreCase(granularity)){
					sb.append(prefix+"KPI_DAY"+","+prefix+"KPI_WEEK"+","+prefix+"KPI_MONTH"+","+prefix+"KPI_YEAR");
				} else 	if (KPIGranularity.HOUR.name().equalsIgnoreCase(granularity)){
					sb.append(prefix+"KPI_HOUR"+","+prefix+"KPI_DAY"+","+prefix+"KPI_WEEK"+","+prefix+"KPI_MONTH"+","+prefix+"KPI_YEAR");
				}
			}
		}	
		if (KPIGranularity.NONE.name().equalsIgnoreCase(granularity)){
			if(null != sdIdList && sdIdList.size()>0){
				sb.append(" group by ");
				for(int i=0; i<sdIdList.size();i++){
					sb.append(PREFIX_O+DOUBLEQUOT+sdIdList.get(i)+DOUBLEQUOT);

					if(i<sdIdList.size()-1){
						sb.append(",");
					}
				}
			}	
		}
		return sb;
	}
	/**
	 * @param sb
	 * @param startDate
	 * @param endDate
	 * @param pathTags
	 * @param scopeDimExpr
	 * @param scopePeExpr
	 * @param type
	 * @param fieldNameList
	 * @param hasQuarterMinute
	 * @return
	 * @throws KPIRuntimeException 
	 */
	private StringBuffer appendWhere(StringBuffer sb, String startDate, String endDate, List<String>pathTags, String scopeDimExpr, String scopePeExpr, String type,List<String> fieldNameList, boolean hasQuarterMinute) throws KPIRuntimeException {
		String startTime = PREFIX_M+DATECOLUMN;
		if(PREFIX_PE.equalsIgnoreCase(type)) {startTime = "PE.STARTTIME";}
		sb.append(" WHERE 1=1");
		// Same condition under which appendFrom joins XMII_PIC_ANALYSIS as p. Both must change
		// together, or p. would be referenced without being joined.
		if(this.para.isPEAnalysis() || this.para.getScopePropertyExpression().length()>0 || this.para.isHasCommonProps() || !StringUtil.isEmpty(this.para.getShiftMapProp()) || this.para.isCatCost()) {
			if(!KPIGranularity.RAW.name().equalsIgnoreCase(this.para.getGranularity()) &&  !PREFIX_PE.equalsIgnoreCase(type)) {
				sb.append(" and p.XMII_PIC_NODETYPE='TAG' ");
			}	
		}
		if (null != startDate && startDate.length() > 0) {
			sb.append(" and "+startTime+" >= [" + "SD" + "]");
		}
		if (null != endDate && endDate.length() > 0) {
			sb.append(" and "+startTime+" < [" + "ED" + "]");
		}
		if(!StringUtil.isEmpty(scopeDimExpr)) {
			sb.append(" and "+scopeDimExpr);
		}	
		// Tag paths become numeric tag ids looked up per call, restricting the tag table k to this
		// path's tags.
		if(!PREFIX_PE.equalsIgnoreCase(type) && !KPIGranularity.RAW.name().equalsIgnoreCase(this.para.getGranularity()) && null != pathTags && pathTags.size() > 0){
			sb.append(" and k.TAGID in (");
			List<String> tagIds = KPISearchDAO.getTagIdByTagPaths(pathTags);
			for(int i=0; i<tagIds.size();i++){
				sb.append(tagIds.get(i));
				if(i<tagIds.size()-1){
					sb.append(",") ;	
				}
			}
			sb.append(")");
		}
		if(!StringUtil.isEmpty(scopePeExpr)) {
			sb.append(" and "+scopePeExpr);
		}
		if(!StringUtil.isEmpty(this.para.getShiftMapProp())) {
			// The shift pattern is matched against the analysis-table column named by the shift
			// mapping property, quoted as an identifier.
			sb.append(" and s.PATTERNNAME = ").append(PREFIX_P).append(toQuotedIdentifier(this.para.getShiftMapProp().toUpperCase(Locale.ENGLISH)));
		}	
		// Each cost row must use the rule named by the cost mapping property's column; PE-type
		// clauses skip this, because the PE query has no C join.
		if(this.para.isCatCost() && !PREFIX_PE.equalsIgnoreCase(type)) {
			sb.append(" and C.RULENAME = ").append(PREFIX_P).append(toQuotedIdentifier(this.para.getCostMapProp().toUpperCase(Locale.ENGLISH)));
		}
		
		return sb;
	}
	/**
	 * @param sb
	 * @param mTable
	 * @param tagTableName
	 * @return
	 * @throws ETCQueryException 
	 * @throws KPIRuntimeException 
	 */
	private StringBuffer appendFrom(StringBuffer sb, String mTable, String tagTableName, List<String> fieldNameList,boolean hasQuarterMinute) throws  ETCQueryException, KPIRuntimeException {	
        sb.append(" from " + tagTableName + " k inner join " + mTable + " m  on ");
		if(null != fieldNameList && 0 != fieldNameList.size() ) {
				for(int i=0; i<fieldNameList.size();i++){
				    String fn = fieldNameList.get(i);
				    sb.append("m."+fn+"= k."+fn);
				    if(i < (fieldNameList.size()-1) ){
				        sb.append(" and ");
				    }
				}
		}else {
			sb.append(" 1=1 ");
		}
		if(this.para.isPEAnalysis() || this.para.getScopePropertyExpression().length()>0  || this.para.isHasCommonProps() || !StringUtil.isNullOrEmpty(this.para.getShiftMapProp()) || this.para.isCatCost()) {
			sb.append(" inner join XMII_PIC_ANALYSIS p on k.TAGID = p.XMII_PIC_NODEID");
		}	
		if (hasQuarterMinute && (KPIGranularity.FIVE_MINUTES.getName().equalsIgnoreCase(this.para.getGranularity()) || KPIGranularity.FIFTEEN_MINUTES.getName().equalsIgnoreCase(this.para.getGranularity()) || 
			KPIGranularity.TEN_MINUTES.getName().equalsIgnoreCase(this.para.getGranularity()) || KPIGranularity.TWENTY_MINUTES.getName().equalsIgnoreCase(this.para.getGranularity()) ||
			KPIGranularity.THIRTY_MINUTES.getName().equalsIgnoreCase(this.para.getGranularity()) ))		{
				// The minute table supplies the KPI_nMINUTE bucket columns that the minute SELECT
				// and GROUP BY read through xkm.
				sb.append(" inner join XMII_KPI_MINUTES xkm on m.KPI_MINUTE = xkm.KPI_MINUTE");
		}
		if(!StringUtil.isEmpty( this.para.getShiftMapProp()) || this.para.isCatCost()) {
			sb.append(" inner join XMII_KPI_HOURS kh ");
			sb.append(" on kh.KPI_YEAR = m.KPI_YEAR and kh.KPI_MONTH = m.KPI_MONTH  and kh.KPI_DAY = m.KPI_DAY and kh.KPI_HOUR = m.KPI_HOUR")	;
			if(!StringUtil.isEmpty(this.para.getShiftMapProp())) {
				sb.append(" inner join XMII_SHIFT_DET s ");
				sb.append(" on kh.ID = s.HOURID")	;
				if(!StringUtil.isEmpty(this.para.getScopeShiftExpr())) {
					// The shift scope expression is raw SQL text appended to the join, so it is
					// validated first.
					PICAnalysisUtil.validateForSqlInjection(this.para.getScopeShiftExpr());
					sb.append(" and ").append(this.para.getScopeShiftExpr());
				}
				if(!StringUtil.isEmpty(this.para.getDrillDownShiftTime())){
					appendJoinConditionForShiftTime(sb,this.para.getDrillDownShiftTime());
				}
			}
			if(this.para.isCatCost()) {
				sb.append(" inner join XMII_COST_DET C ");
				// The category name is bound through the CATNAME token instead of being written
				// into the SQL.
				sb.append(" on kh.ID = C.HOURID and C.CATEGORYNAME = [").append("CATNAME").append("]");
			}
		}	
		return sb;
	}

	/**
	 * Quotes a value as an SQL string literal by doubling each single quote; null becomes the text
	 * null in quotes. Example: it's becomes 'it''s'.
	 */
	private static String toSqlLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Quotes an identifier by doubling each double quote. Example: a"b becomes "a""b".
	 */
	private static String toQuotedIdentifier(String name) {
		return DOUBLEQUOT + name.replace(DOUBLEQUOT, DOUBLEQUOT + DOUBLEQUOT) + DOUBLEQUOT;
	}

	/**
	 * @param sb
	 * @param granularity
	 * @param hasQuarterMinute
	 * @return
	 */
	private StringBuffer appendOrderBy(StringBuffer sb, String granularity, boolean hasQuarterMinute) {
		if (hasQuarterMinute) {
			if (KPIGranularity.YEAR.name().equalsIgnoreCase(granularity)) {
				sb.append(" order by "+colYear);
			}else if (KPIGranularity.QUARTER.name().equalsIgnoreCase(granularity)) {
			sb.append(" order by "+colYear+","+colQuarter);
			}else if (KPIGranularity.MONTH.name().equalsIgnoreCase(granularity)) {
				sb.append(" order by "+colYear+","+colQuarter+","+colMonth);
			}else if (KPIGranularity.WEEK.name().equalsIgnoreCase(granularity)) {
				sb.append(" order by "+colYear+","+colQuarter+","+colMonth+","+colWeek);
			}else if (KPIGranularity.DAY.name().equalsIgnoreCase(granularity)) {
				sb.append(" order by "+colYear+","+colQuarter+","+colMonth+","+colWeek+","+colDay);
			} else 	if ("Shift".equalsIgnoreCase(granularity)) {
				sb.append(" order by "+colYear+","+colQuarter+","+colMonth+","+colWeek+","+colDay+",SHIFT");
			} else 	if (KPIGranularity.HOUR.name().equalsIgnoreCase(granularity)) {
				sb.append(" order by "+colYear+","+colQuarter+","+colMonth+","+colWeek+","+colDay+colShiftOrderBy+","+colHour);
			} else 	if (KPIGranularity.FIVE_MINUTES.getName().equalsIgnoreCase(granularity)) {
				sb.append(" order by "+colYear+","+colQuarter+","+colMonth+","+colWeek+","+colDay+colShiftOrderBy+","+colHour+","+"KPI_5MINUTE");
			}else if (KPIGranularity.TEN_MINUTES.getName().equalsIgnoreCase(granularity)) {
				sb.append(" order by "+colYear+","+colQuarter+","+colMonth+","+colWeek+","+colDay+colShiftOrderBy+","+colHour+","+"KPI_10MINUTE");
			}else if (KPIGranularity.FIFTEEN_MINUTES.getName().equalsIgnoreCase(granularity)) {
			sb.append(" order by "+colYear+","+colQuarter+","+colMonth+","+colWeek+","+colDay+colShiftOrderBy+","+colHour+","+"KPI_15MINUTE");
			}else if (KPIGranularity.TWENTY_MINUTES.getName().equalsIgnoreCase(granularity)) {
				sb.append(" order by "+colYear+","+colQuarter+","+colMonth+","+colWeek+","+colDay+colShiftOrderBy+","+colHour+","+"KPI_20MINUTE");
			}else if (KPIGranularity.THIRTY_MINUTES.getName().equalsIgnoreCase(granularity)) {
				sb.append(" order by "+colYear+","+colQuarter+","+colMonth+","+colWeek+","+colDay+colShiftOrderBy+","+colHour+","+"KPI_30MINUTE");
			}
		}else {
		if (KPIGranularity.YEAR.name().equalsIgnoreCase(granularity)) {
			sb.append(" order by "+colYear);
		}else if (KPIGranularity.MONTH.name().equalsIgnoreCase(granularity)) {
			sb.append(" order by "+colYear+","+colMonth);
		}else if (KPIGranularity.WEEK.name().equalsIgnoreCase(granularity)) {
			sb.append(" order by "+colYear+","+colMonth+","+colWeek);
		}else if (KPIGranularity.DAY.name().equalsIgnoreCase(granularity)) {
			sb.append(" order by "+colYear+","+colMonth+","+colWeek+","+colDay);
		} else 	if ("Shift".equalsIgnoreCase(granularity)) {
			sb.append(" order by "+colYear+","+colMonth+","+colWeek+","+colDay+", SHIFT");
		} else 	if (KPIGranularity.HOUR.name().equalsIgnoreCase(granularity)) {
			sb.append(" order by "+colYear+","+colMonth+","+colWeek+","+colDay+colShiftOrderBy+","+colHour);
		}
		}
		return sb;
	}

	/**
	 * @param rs
	 * @param iCols
	 * @param iColType
	 * @param myMetaData
	 * @param md
	 * @param granularity
	 * @param retMetaData
	 * @param aliasName 
	 * @param categoryName 
	 * @param additionalTimeDimensionList
	 * @param peFieldList
	 * @param kpiPath
	 * @return 
	 * @throws SQLException 
	 * @throws KPIRuntimeException 
	 */
	private List<Integer> processMetaData(ResultSet rs, int iCols, int[] iColType, MetaData[] myMetaData, ResultSetMetaData md, String granularity, MetaData[] retMetaData, String aliasName, String categoryName, List<String> additionalTimeDimensionList,List<String>peFieldList, String kpiPath) throws SQLException, KPIRuntimeException {
		String aliasStr = removeSpeSym(aliasName);
		int counter = 0;
		List<Integer> keyMetaIndex = new ArrayList<Integer>();
		List<MetaData> mdList = new ArrayList<MetaData>();
		// The loop spans the additional PE columns too, but skips them, so exactly iCols entries
		// reach myMetaData.
		for(int i=1;i<=iCols + para.getAdditionalPeCols();i++) {
			String slabel = md.getColumnName(i);
			// The last column read is the finest time column. It is typed and labelled as the
			// TimeStamp the result carries instead of its raw time part.
			if(!StringUtil.isNullOrEmpty(granularity) && !granularity.equalsIgnoreCase(KPIGranularity.NONE.name()) && !granularity.equalsIgnoreCase(KPIGranularity.RAW.name()) && i==(iCols+para.getAdditionalPeCols()))
			{
				iColType[i-1] = Types.TIMESTAMP;
				slabel = TIMESTAMP;
			}
			else
			{	
				iColType[i-1] = rs.getMetaData().getColumnType(i);
			}
			if (granularity.equalsIgnoreCase(KPIGranularity.NONE.name()) && "TIME_STAMP".equals(slabel))
				slabel = TIMESTAMP;
			MetaData MD=null;
			if(i==1) {
				MD = new MetaData(NAMESPACE);
				slabel = NAMESPACE;
			}else if(i>1 && i<=(this.para.getSecondaryDimensionAmount()+1)){
				if(i > this.para.getSecondaryDimensionAmount()+1-para.getAdditionalPeCols() ){
					// The trailing dimensions are PE mapping extras with no output column; counter
					// is not advanced for them.
					continue;
				}
				// indexOf returns -1 for labels that are not group-by entries, which sends
				// getGroupByName to its KPIManager lookup.
				MD = new MetaData(this.getGroupByName(slabel,this.para.getGroupByArray().indexOf(slabel),kpiPath));
			}else if(i>(this.para.getSecondaryDimensionAmount()+1) && i<(this.para.getSecondaryDimensionAmount()+2 + this.para.getCurrentAggregationModes().length) ){
				slabel = this.para.getCurrentAggregationModes()[(i-(this.para.getSecondaryDimensionAmount()+2))] + UNDERSCORE + aliasStr;
				MD = new MetaData(slabel);	
			}else {
				MD = new MetaData(TIMESTAMP);
			}
			String sourceLabel = getSourceLabel(slabel, i, kpiPath);
			MD.setSQLDataType(iColType[i-1]);
			MD.setColumnDescription(slabel);
			MD.setMaxRange(0);
			MD.setMinRange(0);
			MD.setSourceColumn(sourceLabel);
			myMetaData[counter++] = MD;
		}	
		
		int actualSDA = this.para.getSecondaryDimensionAmount()-para.getAdditionalPeCols();//secondaryDimensionAmount actual size
		int i=myMetaData.length; //myMetaData length
		mdList.add(myMetaData[0]);//namespace col
		MetaData MD = new MetaData(NODENAME);
		MD.setSQLDataType(Types.VARCHAR);
		MD.setMaxRange(0);
		MD.setMinRange(0);
		mdList.add(MD);
		int peCols=0;
		if(this.para.isPEAnalysis() && peFieldList != null && peFieldList.size()>0) {
			peCols = peFieldList.size();//pe extra columns size
			for(int x=0;x<peFieldList.size();x++) {
				String description = this.para.getPeColDescMap().get(peFieldList.get(x));
				MetaData peMD = new MetaData(description);
				peMD.setSQLDataType(Types.CHAR);
				peMD.setMaxRange(0);
				peMD.setMinRange(0);
				mdList.add(peMD);
			}
		}
		if(this.para.getGroupByArray() != null) {
			for(int s=0;s<this.para.getGroupByArray().size();s++) {
				for(int k=0;k<actualSDA;k++){
					MetaData tpMD = myMetaData[k+1];
					boolean isNeed = false;
					// A dimension matches a group-by entry directly or through its business name
					// in kpiDimNameMap. The map is non-null here because a result set exists only
					// in the KPI branch, which creates it.
					if(tpMD.getColumnDescription().equals(this.para.getGroupByArray().get(s))) {
						isNeed=true;
					}else if(this.kpiDimNameMap.get(tpMD.getColumnDescription()) !=null 
							 && this.kpiDimNameMap.get(tpMD.getColumnDescription()).equals(this.para.getGroupByArray().get(s).replaceFirst("\\[DIM\\]", ""))) {
						isNeed=true;
					}	
					if(isNeed) {
						mdList.add(s+2,tpMD);
					}	
				}
			}
		}
		// myMetaData ends with TimeStamp, and the entries between the dimensions and it are the
		// aggregates.
		mdList.add(myMetaData[i-1]);//TimeStamp col
		for(int j=actualSDA+1;j<i-1;j++){
			mdList.add(myMetaData[j]);
		}
		MD = new MetaData(aliasStr+UOM_SUFFIX);
		MD.setSQLDataType(Types.VARCHAR);
		MD.setMaxRange(0);
		MD.setMinRange(0);
		mdList.add(MD);
		// Example: iCols 5 with one mode and no PE gives 5 and 6, the positions of the aggregate
		// and the UoM column in the layout above.
		int newCols = iCols-this.para.getCurrentAggregationModes().length+1;
		keyMetaIndex.add(newCols+peCols);
		keyMetaIndex.add(newCols+peCols+1);
		for(int a=0;a<additionalTimeDimensionList.size();a++){
			String dimensionName = additionalTimeDimensionList.get(a);
			MD = new MetaData(additionalTimeDimensionList.get(a));
			if ("Quarter".equals(dimensionName) || "Shift".equals(dimensionName))
				MD.setSQLDataType(Types.VARCHAR);
			else
				MD.setSQLDataType(Types.INTEGER);
			MD.setMaxRange(0);
			MD.setMinRange(0);
			mdList.add(MD);
		}
		// toArray fills the caller's array because call() sized it to the list length; a larger
		// list would return a new array and leave the caller's empty.
		retMetaData = mdList.toArray(retMetaData);
		return keyMetaIndex;
	}
	/**
	 * NONE counterpart of processMetaData: the same two passes, but the TIME_STAMP column is
	 * dropped from the output, so aggregates follow the PE columns directly.
	 */
	private List<Integer> processMetaDataForNone(ResultSet rs, int iCols, int[] iColType, MetaData[] myMetaData, ResultSetMetaData md, String granularity, MetaData[] retMetaData, String aliasName, String categoryName, List<String> additionalTimeDimensionList,List<String>peFieldList, String kpiPath) throws SQLException, KPIRuntimeException {
		String aliasStr = removeSpeSym(aliasName);
		int counter = 0;
		List<Integer> keyMetaIndex = new ArrayList<Integer>();
		List<MetaData> mdList = new ArrayList<MetaData>();
		for (int i = 1; i <= iCols+ para.getAdditionalPeCols(); i++) {
			String slabel = md.getColumnName(i);
			if (!StringUtil.isNullOrEmpty(granularity) && !granularity.equalsIgnoreCase(KPIGranularity.NONE.name()) && !granularity.equalsIgnoreCase(KPIGranularity.RAW.name()) && i==(iCols+para.getAdditionalPeCols())) {
				iColType[iCols-1] = Types.TIMESTAMP;
				slabel = TIMESTAMP;
			}
			else
			{	
				iColType[i-1] = rs.getMetaData().getColumnType(i);
			}
			if (granularity.equalsIgnoreCase(KPIGranularity.NONE.name()) && "TIME_STAMP".equals(slabel))
				slabel = TIMESTAMP;
			MetaData MD = null;
			if(i==1) {
				MD = new MetaData(NAMESPACE);
				slabel = NAMESPACE;
			} else if ((i > 1) && (i <= (this.para.getSecondaryDimensionAmount() + 1))) {
				if(i > this.para.getSecondaryDimensionAmount()+1-para.getAdditionalPeCols() ){
					continue;
				}
				MD = new MetaData(getGroupByName(slabel, this.para.getGroupByArray().indexOf(slabel), kpiPath));
			} else if ((i > this.para.getSecondaryDimensionAmount() + 1) && (i < this.para.getSecondaryDimensionAmount() + 2 + this.para.getCurrentAggregationModes().length)) {
				slabel = this.para.getCurrentAggregationModes()[(i - (this.para.getSecondaryDimensionAmount() + 2))] + UNDERSCORE + aliasStr;
				MD = new MetaData(slabel);
			}  else {
				MD = new MetaData(TIMESTAMP);
			}
			String sourceLabel = getSourceLabel(slabel, i, kpiPath);
			MD.setSQLDataType(iColType[i-1]);
			MD.setColumnDescription(slabel);
			MD.setMaxRange(0);
			MD.setMinRange(0);
			MD.setSourceColumn(sourceLabel);
			myMetaData[counter++] = MD;
		}	
		int actualSDA = this.para.getSecondaryDimensionAmount()-para.getAdditionalPeCols();//secondaryDimensionAmount actual size
		int i=myMetaData.length; //myMetaData length
		mdList.add(myMetaData[0]);
		MetaData MD = new MetaData(NODENAME);
		MD.setSQLDataType(Types.VARCHAR);
		MD.setMaxRange(0);
		MD.setMinRange(0);
		mdList.add(MD);
		int peCols=0;
		if(this.para.isPEAnalysis() && peFieldList != null && peFieldList.size()>0) {
			peCols = peFieldList.size();//pe extra columns size
			for(int x=0;x<peFieldList.size();x++) {
				String description = this.para.getPeColDescMap().get(peFieldList.get(x));
				MetaData peMD = new MetaData(description);
				peMD.setSQLDataType(Types.CHAR);
				peMD.setMaxRange(0);
				peMD.setMinRange(0);
				mdList.add(peMD);
			}
		}
		if(this.para.getGroupByArray() != null) {
			for(int s=0;s<this.para.getGroupByArray().size();s++) {
				for(int k=0;k<actualSDA;k++){
					MetaData tpMD = myMetaData[k+1];
					boolean isNeed = false;
					if(tpMD.getColumnDescription().equals(this.para.getGroupByArray().get(s))) {
						isNeed=true;
					}else if(this.kpiDimNameMap.get(tpMD.getColumnDescription()) !=null 
							 && this.kpiDimNameMap.get(tpMD.getColumnDescription()).equals(this.para.getGroupByArray().get(s).replaceFirst("\\[DIM\\]", ""))) {
						isNeed=true;
					}	
					if(isNeed) {
 						mdList.add(s+2,tpMD);
					}	
				}
			}
		}
		// Stops before the last entry, which is TIME_STAMP relabelled TimeStamp and not shown for
		// NONE.
		for(int j=actualSDA+1;j<i-1;j++){
			mdList.add(myMetaData[j]);
		}
		MD = new MetaData(aliasStr+UOM_SUFFIX);
		MD.setSQLDataType(Types.VARCHAR);
		MD.setMaxRange(0);
		MD.setMinRange(0);
		mdList.add(MD);
		// Example: iCols 5 (namespace, 2 dimensions, 1 aggregate, TIME_STAMP) and no PE give 4 and
		// 5, the aggregate and UoM positions.
		keyMetaIndex.add(iCols+peCols -1);
		keyMetaIndex.add(iCols+peCols);
		for(int a=0;a<additionalTimeDimensionList.size();a++){
			String dimensionName = additionalTimeDimensionList.get(a);
			MD = new MetaData(additionalTimeDimensionList.get(a));
			if ("Quarter".equals(dimensionName) || "Shift".equals(dimensionName))
				MD.setSQLDataType(Types.VARCHAR);
			else
				MD.setSQLDataType(Types.INTEGER);
			MD.setMaxRange(0);
			MD.setMinRange(0);
			mdList.add(MD);
		}
		retMetaData = mdList.toArray(retMetaData);
		return keyMetaIndex;
	}

	/*Returns the source column name of a label; the timestamp label is kept as it is,
	 * other labels are resolved through the group by names
	 * */
	private String getSourceLabel(String slabel, int i, String kpiPath) throws KPIRuntimeException {
		// The identity check matches only when the label was assigned the TIMESTAMP constant
		// itself, as the metadata loops do.
		if(slabel == TIMESTAMP) return slabel;
		String returnLabel = slabel;
		if(this.para.getGroupByArray() != null) {
			returnLabel = this.getGroupByName(slabel, this.para.getGroupByArray().indexOf(slabel),kpiPath);
		}	
		return returnLabel;
	}

	/**
	 * @param rs
	 * @param tempResult
	 * @param granularity
	 */
	private void calculateAndWrapTreeMap(ResultSet rs, Map<CatelogQueryKeyHolder, HashMap<String,BigDecimal>> tempResult, String granularity, String[] aggregationModes, double uomConversionMultiple,
		int iCols, boolean hasAvg, boolean hasRange, int secondaryDimensionAmount,boolean hasQuarterMinute,String categoryExp,String cateortyName,
		Map<CatelogQueryKeyHolder, HashMap<List<String>,BigDecimal>> ratioResult,int peColNum,Map<CatelogQueryKeyHolder,List<List<String>>> peColFilter,int addFltColNum){
		try {
			while (rs.next())
			{
				CatelogQueryKeyHolder holder = new CatelogQueryKeyHolder();
				ArrayList<String> dimensionList = new ArrayList<String>();
				Timestamp time = null;
				if(!StringUtil.isNullOrEmpty(granularity) && !granularity.equalsIgnoreCase(KPIGranularity.NONE.name()) && !granularity.equalsIgnoreCase(KPIGranularity.RAW.name()))
				{
					// Time columns start right after the core layout, counted with the additional
					// PE columns that are part of the result.
					time = prepareTimeStringForGranularity(granularity, rs, iCols + para.getAdditionalPeCols(), hasQuarterMinute, holder);
				} else if (!StringUtil.isNullOrEmpty(granularity) && granularity.equalsIgnoreCase(KPIGranularity.NONE.name())) {
					time = this.para.getTimestampForNone();
				}
				holder.setTime(time);
				if(iCols + para.getAdditionalPeCols() - aggregationModes.length - 2 > 0){
					for(int i=0 ;i < iCols + para.getAdditionalPeCols()- aggregationModes.length - 2 ;i++){
						// Null dimension values become a single space, so keys stay comparable and
						// lists keep their length.
						String dimension = null == rs.getString(i+2)?" ":rs.getString(i+2);
						dimensionList.add(dimension);
					}
					holder.setSecondaryDimensionList(dimensionList);
				}
				ResultSetMetaData MD = rs.getMetaData();
				if(this.para.isPEAnalysis()) {
					/* Data used to calculate the KPIs will keep in tempHolder */
					CatelogQueryKeyHolder tempHolder =  new CatelogQueryKeyHolder(holder);
					// The holder is reduced to the mapping-column values only, giving the same key
					// shape as the holders built in calculateAnalysisRatio.
					holder.getSecondaryDimensionList().clear();
					for(String col: this.para.getPeMappingCols()) {
						int peMapIndex = this.para.getSdIdList().indexOf(col);
						if(peMapIndex > -1) {
							String dimension = null == rs.getString(peMapIndex + 2)?" ":rs.getString(peMapIndex + 2);
							holder.getSecondaryDimensionList().add(dimension);
						}	
					}
					if (this.para.getAdditionalPeCols() > 0) {
						for (int a=1;a<=this.para.getAdditionalPeCols();a++) {
							// The working copy drops the trailing PE extras, so its dimensions
							// line up with the result columns before them.
							tempHolder.getSecondaryDimensionList().remove(tempHolder.getSecondaryDimensionList().size()-1);
						}
					}
					if(ratioResult != null && ratioResult.get(holder) != null) {	
						for(List<String> key: ratioResult.get(holder).keySet()) {
							// Without a filter every PE combination is kept; with one, only
							// combinations listed for this key are.
							if(peColFilter == null || (peColFilter != null && peColFilter.get(holder) != null && peColFilter.get(holder).contains(key))) {
								//peHolder only used to put the pe related columns.
								CatelogQueryKeyHolder peHolder = new CatelogQueryKeyHolder(tempHolder);
								peHolder.setSecondaryDimensionList(new ArrayList<String>());
								if(this.para.getPeFieldList() != null && this.para.getPeFieldList().size()>0) {//add pe filed column values
									if (addFltColNum == 0) {//no extra fileds added.
										peHolder.getSecondaryDimensionList().addAll(key);
									}else {//need to remove the extra fileds added.
										// Filter-only columns sit at the end of the key and are
										// left out of the displayed PE values. Example: key
										// [A,B,C] with one filter column keeps [A,B].
										for (int x=0;x<key.size()-addFltColNum;x++) {
											peHolder.getSecondaryDimensionList().add(key.get(x));
										}
									}	
								}
								if(this.para.getGroupByArray() != null) {//add other filed column values
									for(String dbCol : this.para.getGroupByArray()) {
										for(int j=1;j<=MD.getColumnCount();j++) {
											if(dbCol.equalsIgnoreCase(MD.getColumnName(j))) {
												// Result column j holds dimension j-2 of the working
												// copy, because column 1 is the namespace. The value
												// is inserted at the group-by position, ahead of the
												// PE values.
												peHolder.getSecondaryDimensionList().add(this.para.getGroupByArray().indexOf(dbCol), tempHolder.getSecondaryDimensionList().get(j-2));
												break;
											}else if(this.kpiDimNameMap.get(MD.getColumnName(j)) !=null 
											 	&& this.kpiDimNameMap.get(MD.getColumnName(j)).equals(dbCol.replaceFirst("\\[DIM\\]", ""))) {
												peHolder.getSecondaryDimensionList().add(this.para.getGroupByArray().indexOf(dbCol), tempHolder.getSecondaryDimensionList().get(j-2));
												break;
											}
										}
									}
								}
								BigDecimal ratio = ratioResult.get(holder).get(key);
								setResult(rs,tempResult,aggregationModes,uomConversionMultiple,secondaryDimensionAmount,categoryExp,cateortyName,peHolder,ratio);
							}
						}	
					}else if(StringUtil.isEmpty(this.para.getScopePeExpr()) || this.para.isNonPeObj()) {	// When PE condition exist, non PE is not needed
						CatelogQueryKeyHolder peHolder = new CatelogQueryKeyHolder(tempHolder);
						peHolder.setSecondaryDimensionList(new ArrayList<String>());
						for(int i=0;i<peColNum;i++) {//set pe fields default value
							peHolder.getSecondaryDimensionList().add("Non-PE");
						}	
						if(this.para.getGroupByArray() != null) {//add other key to the holder
							for(String dbCol : this.para.getGroupByArray()) {
								for(int j=1;j<=MD.getColumnCount();j++) {
									if(dbCol.equalsIgnoreCase(MD.getColumnName(j))) {
										peHolder.getSecondaryDimensionList().add(this.para.getGroupByArray().indexOf(dbCol), tempHolder.getSecondaryDimensionList().get(j-2));
										break;
									}else if(this.kpiDimNameMap.get(MD.getColumnName(j)) !=null 
											 && this.kpiDimNameMap.get(MD.getColumnName(j)).equals(dbCol.replaceFirst("\\[DIM\\]", ""))) {
										peHolder.getSecondaryDimensionList().add(this.para.getGroupByArray().indexOf(dbCol), tempHolder.getSecondaryDimensionList().get(j-2));
										break;
									}
								}
							}
						}	
						setResult(rs,tempResult,aggregationModes,uomConversionMultiple,secondaryDimensionAmount,categoryExp,cateortyName,peHolder,new BigDecimal(1));
					}	
				}else {
					setResult(rs,tempResult,aggregationModes,uomConversionMultiple,secondaryDimensionAmount,categoryExp,cateortyName,holder,new BigDecimal(1));
				}	
			}
		} catch (SQLException ex) {
			// A failure stops the loop; rows already merged stay in tempResult and the error goes
			// to ErrorHandler.
			ErrorHandler.handleError(this,  LOCALIZER.getMessage("SQL_ERROR"), ex);
		} catch (Exception e) {
			ErrorHandler.handleError(this,  LOCALIZER.getMessage("SQL_ERROR"), e);
		}
	}

	/**
	 * @param granularity
	 * @param rs
	 * @param iCols
	 * @param hasQuarterMinute
	 * @param holder
	 * @return
	 */
	private Timestamp prepareTimeStringForGranularity(String granularity, ResultSet rs,int iCols, boolean hasQuarterMinute, CatelogQueryKeyHolder holder) throws SQLException{
		Calendar cal = Calendar.getInstance();
		// One extra column offset when the shift name is selected right after the hour.
		int sftCol= para.isIncludeSft()?1:0;
		if (hasQuarterMinute) {
			if (!StringUtil.isNullOrEmpty(granularity) && !KPIGranularity.HOUR.name().equalsIgnoreCase(granularity)) {
				if (KPIGranularity.FIVE_MINUTES.getName().equalsIgnoreCase(granularity) || KPIGranularity.TEN_MINUTES.getName().equalsIgnoreCase(granularity) || KPIGranularity.FIFTEEN_MINUTES.getName().equalsIgnoreCase(granularity)
					|| KPIGranularity.TWENTY_MINUTES.getName().equalsIgnoreCase(granularity) || KPIGranularity.THIRTY_MINUTES.getName().equalsIgnoreCase(granularity)) {
					// Layout: minute, hour, shift if present, day, week, month, quarter, year. The
					// minute bucket is then moved back by the bucket length. Example: hour 10 and
					// 15-minute value 30 give 10:15.
					cal.set(rs.getInt(iCols + 6 + sftCol), rs.getInt(iCols + 4 + sftCol) - 1, rs.getInt(iCols + 2 + sftCol), rs.getInt(iCols + 1), rs.getInt(iCols), 0);
					holder.setYear(rs.getInt(iCols + 6 + sftCol));
					holder.setQuarter(rs.getString(iCols + 5 + sftCol));
					holder.setMonth(rs.getInt(iCols + 4 + sftCol));
					holder.setWeek(rs.getInt(iCols + 3 + sftCol));
					holder.setDay(rs.getInt(iCols + 2 + sftCol));
					if (para.isIncludeSft()) holder.setShift(rs.getString(iCols + 1 + sftCol));
					holder.setHour(rs.getInt(iCols + 1));
					holder.setMinute(rs.getInt(iCols));
					int minOffset = 0;
					if (KPIGranularity.FIVE_MINUTES.getName().equalsIgnoreCase(granularity)) minOffset = 5;
					else if (KPIGranularity.TEN_MINUTES.getName().equalsIgnoreCase(granularity)) minOffset = 10;
					else if (KPIGranularity.FIFTEEN_MINUTES.getName().equalsIgnoreCase(granularity)) minOffset = 15;
					else if (KPIGranularity.TWENTY_MINUTES.getName().equalsIgnoreCase(granularity)) minOffset = 20;
					else if (KPIGranularity.THIRTY_MINUTES.getName().equalsIgnoreCase(granularity)) minOffset = 30;
					cal.add(Calendar.MINUTE, -minOffset);
				}else if ("Shift".equalsIgnoreCase(granularity)) {
					cal.set(rs.getInt(iCols + 5), rs.getInt(iCols + 3) - 1, rs.getInt(iCols + 1), 0, 0, 0);
					holder.setYear(rs.getInt(iCols + 5));
					holder.setQuarter(rs.getString(iCols + 4));
					holder.setMonth(rs.getInt(iCols + 3));
					holder.setWeek(rs.getInt(iCols + 2));
					holder.setDay(rs.getInt(iCols + 1));
					holder.setShift(rs.getString(iCols));
				}else if (KPIGranularity.DAY.name().equalsIgnoreCase(granularity)) {
					cal.set(rs.getInt(iCols + 4), rs.getInt(iCols + 2) - 1, rs.getInt(iCols), 0, 0, 0);
					holder.setYear(rs.getInt(iCols + 4));
					holder.setQuarter(rs.getString(iCols + 3));
					holder.setMonth(rs.getInt(iCols + 2));
					holder.setWeek(rs.getInt(iCols + 1));
					holder.setDay(rs.getInt(iCols));
				} else if (KPIGranularity.WEEK.name().equalsIgnoreCase(granularity)) {
					// Week 1 reported in December belongs to the next calendar year. Example: week
					// 1, month 12, year 2023 gives week 1 of 2024, set to its Sunday.
					if ((1 == rs.getInt(iCols)) && (12 == rs.getInt(iCols + 1))) {
						cal.set(Calendar.YEAR, rs.getInt(iCols + 3) + 1);
					} else {
						cal.set(Calendar.YEAR, rs.getInt(iCols + 3));
					}
					cal.set(Calendar.WEEK_OF_YEAR, rs.getInt(iCols));
					cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					holder.setYear(rs.getInt(iCols + 3));
					holder.setQuarter(rs.getString(iCols + 2));
					holder.setMonth(rs.getInt(iCols + 1));
					holder.setWeek(rs.getInt(iCols));
				} else if (KPIGranularity.MONTH.name().equalsIgnoreCase(granularity)) {
					cal.set(rs.getInt(iCols + 2), rs.getInt(iCols) - 1, 1, 0, 0, 0);
					holder.setYear(rs.getInt(iCols + 2));
					holder.setQuarter(rs.getString(iCols + 1));
					holder.setMonth(rs.getInt(iCols));
				} else if (KPIGranularity.QUARTER.name().equalsIgnoreCase(granularity)) {
					holder.setYear(rs.getInt(iCols+1));
					holder.setQuarter(rs.getString(iCols));
					// Each quarter text maps to the first day of its quarter; any other text
					// leaves the calendar at the current instant.
					if (QUATER1.equals(rs.getString(iCols))) {
						cal.set(rs.getInt(iCols + 1), Calendar.JANUARY, 1, 0, 0, 0);
					} else if (QUATER2.equals(rs.getString(iCols))) {
						cal.set(rs.getInt(iCols + 1), Calendar.APRIL, 1, 0, 0, 0);
					} else if (QUATER3.equals(rs.getString(iCols))) {
						cal.set(rs.getInt(iCols + 1), Calendar.JULY, 1, 0, 0, 0);
					} else if (QUATER4.equals(rs.getString(iCols))) {
						cal.set(rs.getInt(iCols + 1), Calendar.OCTOBER, 1, 0, 0, 0);
					}
				} else {
					cal.set(rs.getInt(iCols), Calendar.JANUARY, 1, 0, 0, 0);
					holder.setYear(rs.getInt(iCols));
				}
			} else {
				// HOUR layout: hour, optional shift, day, week, month, quarter, year.
				cal.set(rs.getInt(iCols + 5+sftCol), rs.getInt(iCols + 3+sftCol) - 1, rs.getInt(iCols + 1+sftCol), rs.getInt(iCols), 0, 0);
				holder.setYear(rs.getInt(iCols + 5+sftCol));
				holder.setQuarter(rs.getString(iCols + 4+sftCol));
				holder.setMonth(rs.getInt(iCols + 3 + sftCol));
				holder.setWeek(rs.getInt(iCols + 2 + sftCol));
				holder.setDay(rs.getInt(iCols + 1 + sftCol));
				if(para.isIncludeSft()) holder.setShift(rs.getString(iCols + 1));
				holder.setHour(rs.getInt(iCols));
			}
		} else {
			if (!StringUtil.isNullOrEmpty(granularity) && !KPIGranularity.HOUR.name().equalsIgnoreCase(granularity)) {
				if ("Shift".equalsIgnoreCase(granularity)) {
					cal.set(rs.getInt(iCols + 4), rs.getInt(iCols + 3) - 1, rs.getInt(iCols + 1), 0, 0, 0);
					holder.setYear(rs.getInt(iCols + 4));
					holder.setMonth(rs.getInt(iCols + 3));
					holder.setWeek(rs.getInt(iCols + 2));
					holder.setDay(rs.getInt(iCols + 1));
					holder.setShift(rs.getString(iCols));
				} else if (KPIGranularity.DAY.name().equalsIgnoreCase(granularity)) {
					cal.set(rs.getInt(iCols + 3), rs.getInt(iCols + 2) - 1, rs.getInt(iCols), 0, 0, 0);
					holder.setYear(rs.getInt(iCols + 3));
					holder.setMonth(rs.getInt(iCols + 2));
					holder.setWeek(rs.getInt(iCols + 1));
					holder.setDay(rs.getInt(iCols));
				} else if (KPIGranularity.WEEK.name().equalsIgnoreCase(granularity)) {
					if ((1 == rs.getInt(iCols)) && (12 == rs.getInt(iCols + 1))) {
						cal.set(Calendar.YEAR, rs.getInt(iCols + 2) + 1);
					} else {
						cal.set(Calendar.YEAR, rs.getInt(iCols + 2));
					}
					cal.set(Calendar.WEEK_OF_YEAR, rs.getInt(iCols));
					cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					holder.setYear(rs.getInt(iCols + 2));
					holder.setMonth(rs.getInt(iCols + 1));
					holder.setWeek(rs.getInt(iCols));
				} else if (KPIGranularity.MONTH.name().equalsIgnoreCase(granularity)) {
					cal.set(rs.getInt(iCols + 1), rs.getInt(iCols) - 1, 1, 0, 0, 0);
					holder.setYear(rs.getInt(iCols + 1));
					holder.setMonth(rs.getInt(iCols));
				} else  {
					cal.set(rs.getInt(iCols), Calendar.JANUARY, 1, 0, 0, 0);
					holder.setYear(rs.getInt(iCols));
				}
			} else {
				// Same hour layout without the quarter column, so the year sits one column
				// earlier.
				cal.set(rs.getInt(iCols + 4+sftCol), rs.getInt(iCols + 3+sftCol) - 1, rs.getInt(iCols + 1+sftCol), rs.getInt(iCols), 0, 0);
				holder.setYear(rs.getInt(iCols + 4+sftCol));
				holder.setMonth(rs.getInt(iCols + 3 + sftCol));
				holder.setWeek(rs.getInt(iCols + 2 + sftCol));
				holder.setDay(rs.getInt(iCols + 1 + sftCol));
				if (para.isIncludeSft()) holder.setShift(rs.getString(iCols + sftCol));
				holder.setHour(rs.getInt(iCols));
			}
		}
		Timestamp t = new Timestamp(cal.getTimeInMillis());
		// set(...) does not reset the milliseconds that Calendar.getInstance carried over from the
		// current time, and zeroing the nanos clears them, so equal periods give equal timestamps.
		t.setNanos(0);
		return t;
	}

	/**
	 * @param data
	 */
	private void clearBuilderPrintError(QueryData data) {
		IBuilder builder = BuilderFactory.createBuilder(data,BuilderMode.ETC_XML_FORMAT, data.getOutputStream());
		data.setBuilder(builder);
		data.getBuilder().QueryBegin();
		data.getBuilder().QueryComplete();
	}

	/**
	 * @param sdAmount
	 * @param categoryExp
	 * @param cateortyName
	 * @return
	 * @throws Exception
	 */
	private BigDecimal calcuateSdAmount(BigDecimal sdAmount, String categoryExp, String cateortyName) throws Exception{
		if (null != sdAmount && !StringUtil.isEmpty(categoryExp)){
				NamedValues values = new NamedValues();
				PICAnalysisUtil.bulidExpVariables(values,cateortyName,sdAmount);
				sdAmount =  PICAnalysisUtil.evalFunction(categoryExp, values,this.para.getNamedSetSettings());
		}
		return sdAmount;
	}
	/**
	 * @param key
	 * @return
	 */
	private String getLocalizedString(String key){
		String cleanKey = "";
		if (null != key && (key.startsWith("{"+LOCALIZED_STRING_MARKER)||key.startsWith("["+LOCALIZED_STRING_MARKER))){
			cleanKey = key.substring(3);
		}
		if (cleanKey.endsWith("}") || cleanKey.endsWith("]")){
			cleanKey = cleanKey.substring(0, cleanKey.length()-1);
		}
		String value = para.getUserLocalizer().getLocalizedString(para.getProjectName(), cleanKey);
		if( value == null ) {
			value = para.getLocalizer().getMessage(key);
		}
		return value;
	}
	
	/**
	 * Builds the SELECT of the PE queries. With isCalRatio it opens with SUM of the weight column,
	 * ELAPSEDTIME when none is set, as column 1; otherwise with SELECT DISTINCT. PE columns,
	 * mapping columns and the time columns for the granularity follow. The column order must match
	 * what calculateAnalysisRatio and checkPeColScopeFilter read.
	 */
	private StringBuffer appendPESelectColumns(String granularity, String categoryName, List<String> fieldNameList,List<String>sdIdList,List<String>peFieldList, boolean isCalRatio, String prefixName,String propPrefixName) {
		StringBuffer peSql = new StringBuffer();
		if(isCalRatio) {
			peSql.append("SELECT SUM(PE.").append(StringUtil.isEmpty(this.para.getWeightCol())? "ELAPSEDTIME": this.para.getWeightCol()).append(") , ");
		}else {
			peSql.append("SELECT DISTINCT ");
		}
		if(null != peFieldList && peFieldList.size()>0) {
			for(String peField:peFieldList) {
				peSql.append(prefixName+peField.trim().toUpperCase(Locale.getDefault())+", " );
			}
		}
		if(!KPIGranularity.RAW.name().equalsIgnoreCase(granularity)){
				if(null != sdIdList && sdIdList.size()>0) {
					for(int i=0;i<sdIdList.size();i++) {
						peSql.append(propPrefixName+DOUBLEQUOT+sdIdList.get(i).toUpperCase(Locale.ENGLISH)+DOUBLEQUOT).append(",");
					}
				}
				//The mapping query (m. and p. prefixes) always selects the hourly time columns
				if((prefixName.equals(PREFIX_M) && propPrefixName.equals(PREFIX_P)) || KPIGranularity.HOUR.name().equalsIgnoreCase(granularity)) {
					peSql.append(prefixName+"KPI_HOUR"+","+prefixName+"KPI_DAY"+","+prefixName+"KPI_WEEK"+","+prefixName+"KPI_MONTH"+","+prefixName+"KPI_YEAR");
				}else if (KPIGranularity.YEAR.name().equalsIgnoreCase(granularity)){
					peSql.append(prefixName+"KPI_YEAR");
				} else if (KPIGranularity.QUARTER.name().equalsIgnoreCase(granularity)){
					peSql.append(prefixName+"KPI_QUARTER"+","+prefixName+"KPI_YEAR");
				} else if (KPIGranularity.MONTH.name().equalsIgnoreCase(granularity)){
					peSql.append(prefixName+"KPI_MONTH"+","+prefixName+"KPI_YEAR");
				} else if (KPIGranularity.WEEK.name().equalsIgnoreCase(granularity)){
					peSql.append(prefixName+"KPI_WEEK"+","+prefixName+"KPI_MONTH"+","+prefixName+"KPI_YEAR");
				} else if (KPIGranularity.DAY.name().equalsIgnoreCase(granularity)){
					peSql.append(prefixName+"KPI_DAY"+","+prefixName+"KPI_WEEK"+","+prefixName+"KPI_MONTH"+","+prefixName+"KPI_YEAR");
				}else if (KPIGranularity.NONE.name().equalsIgnoreCase(granularity)){
					// NONE has no time buckets; the latest PE end time is selected instead.
					peSql.append("MAX(PE.ENDTIME) as TIME_STAMP");
				}	
				
		}	
		else{
				peSql.append(PREFIX_M+VALUECOLUMN+" as Value_"+categoryName+","
							+ PREFIX_M + DATECOLUMN +" as Date_"+categoryName);
				for(int i=0;i<fieldNameList.size();i++){
				    String fn = fieldNameList.get(i);
				    peSql.append(", m."+fn+" as "+fn+"_"+categoryName);
				}
		 }	
		return peSql;
	}

	/**
	 * Reads the ratio query. Column 1 is the weight, then peColNum PE values, iCols mapping values
	 * and the time columns. Weights are summed per holder and each PE combination gets its share,
	 * to 10 decimals with HALF_UP. Example: weights 30 and 90 give 0.25 and 0.75.
	 */
	private Map<CatelogQueryKeyHolder, HashMap<List<String>,BigDecimal>> calculateAnalysisRatio(ResultSet rs,String granularity, int iCols, String[] aggregationModes,int peColNum) {
			CatelogQueryKeyHolder holder = null;
			ArrayList<String> dimensionList = null;
			Map<CatelogQueryKeyHolder, HashMap<List<String>,BigDecimal>> queryResult = new TreeMap<CatelogQueryKeyHolder, HashMap<List<String>,BigDecimal>>();
			Map<CatelogQueryKeyHolder, HashMap<List<String>,BigDecimal>> ratioResult = new TreeMap<CatelogQueryKeyHolder, HashMap<List<String>,BigDecimal>>();
			try {
					while (rs.next())
					{	
						holder = new CatelogQueryKeyHolder();
						dimensionList = new ArrayList<String>();
						Timestamp time = null;
						if(!StringUtil.isNullOrEmpty(granularity) && !granularity.equalsIgnoreCase(KPIGranularity.NONE.name())
								&& !granularity.equalsIgnoreCase(KPIGranularity.RAW.name()))
						{
							// Time columns come after the weight, the PE columns and the mapping
							// columns, and are read with the non-quarter layout.
							time = prepareTimeStringForGranularity(granularity, rs, iCols+peColNum+2, false, holder);
						}else if (!StringUtil.isNullOrEmpty(granularity) && granularity.equalsIgnoreCase(KPIGranularity.NONE.name())) {
							time= this.para.getTimestampForNone();
						}
						holder.setTime(time);
						if(iCols>0){
							for(int i=0 ;i < iCols;i++){
								String dimension = null == rs.getString(i+2+peColNum)?" ":rs.getString(i+2+peColNum);
								dimensionList.add(dimension);
							}
							holder.setSecondaryDimensionList(dimensionList);
						}
						List<String> valueKey = new ArrayList<String>();
						for(int i=0;i<peColNum;i++){
							valueKey.add(rs.getString(i+2));
						}
						if(null == queryResult.get(holder)){
							HashMap<List<String>,BigDecimal> valueMap = new HashMap<List<String>,BigDecimal>();
							valueMap.put(valueKey, rs.getBigDecimal(1));
							queryResult.put(holder, valueMap);
						}else{
							queryResult.get(holder).put(valueKey, rs.getBigDecimal(1));
						}
					}
					for(CatelogQueryKeyHolder hold : queryResult.keySet()){
						HashMap<List<String>,BigDecimal> valueMap = queryResult.get(hold);
						BigDecimal sum = new BigDecimal(0);
						for(BigDecimal val:valueMap.values()){
							sum = val.add(sum);
						}
						for(List<String> key:valueMap.keySet()){
							// A holder whose weights sum to zero makes divide throw
							// ArithmeticException, which the SQLException catch here does not
							// handle.
							BigDecimal rto = valueMap.get(key).divide(sum,10,RoundingMode.HALF_UP);
							if(null == ratioResult.get(hold)){
								HashMap<List<String>,BigDecimal> ratioMap = new HashMap<List<String>,BigDecimal>();
								ratioMap.put(key, rto);
								ratioResult.put(hold, ratioMap);
							}else{
								ratioResult.get(hold).put(key, rto);
							}
						}
					}
			} catch (SQLException ex) {	
		        LOG.error(LOCALIZER.getMessage("SQL_ERROR"), ex);	
				this.para.getData().getMessageStore().addFatalMessage("SQLException "+ex.getLocalizedMessage());
				clearBuilderPrintError(this.para.getData());
			}
			return ratioResult;
	}

	/**
	 * Reads the DISTINCT filter query, which has no weight column, so every index is one lower
	 * than in calculateAnalysisRatio. It collects the allowed PE value lists per holder for the
	 * contains check in calculateAndWrapTreeMap.
	 */
	private Map<CatelogQueryKeyHolder,List<List<String>>> checkPeColScopeFilter(ResultSet rs,String granularity, int iCols, String[] aggregationModes, int peColNum) {
			CatelogQueryKeyHolder holder = null;
			ArrayList<String> dimensionList = null;
			Map<CatelogQueryKeyHolder,List<List<String>>> queryResult = new TreeMap<CatelogQueryKeyHolder,List<List<String>>>();
			try {
					while (rs.next())
					{	
						holder = new CatelogQueryKeyHolder();
						dimensionList = new ArrayList<String>();
						Timestamp time = null;
						if(!StringUtil.isNullOrEmpty(granularity) && !granularity.equalsIgnoreCase(KPIGranularity.NONE.name())
								&& !granularity.equalsIgnoreCase(KPIGranularity.RAW.name()))
						{
							time = prepareTimeStringForGranularity(granularity, rs, iCols+peColNum+1, false, holder);
						}else if (!StringUtil.isNullOrEmpty(granularity) && granularity.equalsIgnoreCase(KPIGranularity.NONE.name())) {
							time= this.para.getTimestampForNone();
						}
						holder.setTime(time);
						if(iCols>0){
							for(int i=0 ;i < iCols;i++){
								String dimension = null == rs.getString(i+1+peColNum)?" ":rs.getString(i+1+peColNum);
								dimensionList.add(dimension);
							}
							holder.setSecondaryDimensionList(dimensionList);
						}
						List<String> peColList = new ArrayList<String>();
						for(int i=0;i<peColNum;i++){
							peColList.add(rs.getString(i+1));
						}
						if(null == queryResult.get(holder)){
							List<List<String>> filterValues = new ArrayList<List<String>>();
							filterValues.add(peColList);
							queryResult.put(holder, filterValues);
						}else{
							queryResult.get(holder).add(peColList);
						}
					}
			}catch (SQLException ex) {	
		        LOG.error(LOCALIZER.getMessage("SQL_ERROR"), ex);	
				this.para.getData().getMessageStore().addFatalMessage("SQLException "+ex.getLocalizedMessage());
				clearBuilderPrintError(this.para.getData());
			}
			return queryResult;
	}	
	

	/**
	 * Computes one row's values and merges them into the entry for the key. Each aggregate is read
	 * after the namespace and dimension columns, null counts as 0, and it is passed through the
	 * category expression and multiplied by the UoM multiple and the PE ratio. MIN_C and MAX_C are
	 * scaled by the UoM multiple only.
	 */
	private void setResult(ResultSet rs, Map<CatelogQueryKeyHolder, HashMap<String, BigDecimal>> tempResult, String[] aggregationModes,
			double uomConversionMultiple, int secondaryDimensionAmount, String categoryExp, String cateortyName,CatelogQueryKeyHolder peHolder, BigDecimal ratio)
					throws Exception {
		HashMap<String,BigDecimal> oldMap = new HashMap<String, BigDecimal>();
		BigDecimal multiplicandUoM = new BigDecimal(String.valueOf(uomConversionMultiple));
		HashMap<String, BigDecimal> valueMap = new HashMap<String,BigDecimal>();
		for(int i=0;i<aggregationModes.length;i++){
			BigDecimal sdAmount= null==rs.getBigDecimal(i+2+secondaryDimensionAmount)?new BigDecimal(0):rs.getBigDecimal(i+2+secondaryDimensionAmount);
			sdAmount = calcuateSdAmount(sdAmount,categoryExp,cateortyName);
			valueMap.put(aggregationModes[i], sdAmount.multiply(multiplicandUoM).multiply(ratio));
			if(KPIAggregation.AVG.name().equalsIgnoreCase(aggregationModes[i])) {
				valueMap.put(AMOUNT, rs.getBigDecimal(AMOUNT));
			}
			if(KPIAggregation.RANGE.name().equalsIgnoreCase(aggregationModes[i])) {
				BigDecimal minc = null == rs.getBigDecimal(MIN_C)?new BigDecimal(0):rs.getBigDecimal(MIN_C);
				BigDecimal maxc = null == rs.getBigDecimal(MAX_C)?new BigDecimal(0):rs.getBigDecimal(MAX_C);
				valueMap.put(MIN_C, minc.multiply(multiplicandUoM));	
				valueMap.put(MAX_C, maxc.multiply(multiplicandUoM));
			}	
		}
		
		// A new key stores the row's map itself; a later row with an equal key merges into that
		// map.
		if(null == tempResult.get(peHolder)){
			tempResult.put(peHolder, valueMap);
		}else{
			oldMap = tempResult.get(peHolder);
			for(int i=0;i<aggregationModes.length;i++){
				String mode = String.valueOf(aggregationModes[i]);
				if (KPIAggregation.MIN.name().equalsIgnoreCase(mode)){
					BigDecimal oldValue= oldMap.get(mode);
					BigDecimal newValue= valueMap.get(mode);
					if (oldValue.compareTo(newValue)==1) {
						oldMap.remove(mode);
						oldMap.put(mode,  newValue);
					}
				}else if (KPIAggregation.MAX.name().equalsIgnoreCase(mode)){
					BigDecimal oldValue= oldMap.get(mode);
					BigDecimal newValue= valueMap.get(mode);
					if (oldValue.compareTo(newValue)==-1) {
						oldMap.remove(mode);
						oldMap.put(mode,  newValue);
					}					
				}else if (KPIAggregation.SUM.name().equalsIgnoreCase(mode)){
					BigDecimal oldValue= oldMap.get(mode);
					BigDecimal newValue= valueMap.get(mode);
					oldMap.remove(mode);
					oldMap.put(mode,  oldValue.add(newValue));	
				}
				else if (KPIAggregation.AVG.name().equalsIgnoreCase(mode)){
					BigDecimal oldValue= oldMap.get(mode);
					BigDecimal oldAmount= oldMap.get(AMOUNT);
					BigDecimal newValue= valueMap.get(mode);
					BigDecimal newAmount= valueMap.get(AMOUNT);
					oldValue = null == oldValue?new BigDecimal(0):oldValue;
					newValue = null == newValue?new BigDecimal(0):newValue;
					// Averages merge weighted by their row counts, rounded to 2 decimals. Example:
					// 10 over 4 rows and 20 over 1 row give (40+20)/5 = 12.00 with count 5.
					BigDecimal oldTotal = oldValue.multiply(oldAmount);
					BigDecimal newTotal = newValue.multiply(newAmount);
					BigDecimal total = oldTotal.add(newTotal);
					BigDecimal totalAmount = oldAmount.add(newAmount);
					oldMap.remove(mode);
					oldMap.put(mode,  total.divide(totalAmount,2, RoundingMode.HALF_UP));
					oldMap.remove(AMOUNT);
					oldMap.put(AMOUNT, totalAmount);
				}
				else if (KPIAggregation.RANGE.name().equalsIgnoreCase(mode)){
					BigDecimal oldMinC= oldMap.get(MIN_C);
					BigDecimal oldMaxC= oldMap.get(MAX_C);
					BigDecimal newMinC= valueMap.get(MIN_C);
					BigDecimal newMaxC= valueMap.get(MAX_C);
					if (oldMinC.compareTo(newMinC)==1) {
						oldMap.remove(MIN_C);
						oldMap.put(MIN_C,  newMinC);
					}
					if (oldMaxC.compareTo(newMaxC)==-1) {
						oldMap.remove(MAX_C);
						oldMap.put(MAX_C,  newMaxC);
					}
					BigDecimal minC=oldMap.get(MIN_C);
					BigDecimal maxC=oldMap.get(MAX_C);
					oldMap.remove(mode);
					oldMap.put(mode,  maxC.subtract(minC));	
				}
			}
		}
	}

	/**
	 * Strips [DIM], asks KPIManager for the DB column, and records column to label the first time
	 * it is seen. Later metadata and key matching translate result columns back through that
	 * record. On a lookup failure it prints the error and returns the stripped label.
	 */
	private String getKpiDimensionDBColName(String dimensionlabel, String kpiPath) {
			String colName = dimensionlabel.replaceFirst("\\[DIM\\]", "");
			try {
				colName=KPIManager.getKpiDimensionDBColName(colName, kpiPath);
				if(!kpiDimNameMap.containsKey(colName)) kpiDimNameMap.put(colName, dimensionlabel.replaceFirst("\\[DIM\\]", ""));
			} catch (KPIMonitorRuntimeException e) {
				e.printStackTrace();
			}
			return colName; 
	}

	/**
	 * Splits on double quotes, so odd-index segments were quoted. Quoted [DIM] names become m.
	 * plus the upper-cased DB column, and the pieces are rejoined without any quotes. Example:
	 * "[DIM]Line" = 'A' becomes m.<COLUMN> = 'A'. The rebuilt text is validated before use.
	 */
	private String replaceExprByDimCol(String scopeDimColExpr, String kpiPath) throws ETCQueryException {
		StringBuffer newExpression = new StringBuffer();
		String newExpr = "";
		if(!StringUtil.isNullOrEmpty(scopeDimColExpr)) {
			String splitByQuto[] = scopeDimColExpr.trim().split("\"");
			for(int i = 1;i<splitByQuto.length;i+=2) {
				String str = splitByQuto[i];
				if(null != str && str.startsWith("[DIM]")) {
					String dimensionDBColName = getKpiDimensionDBColName(str.replaceFirst("\\[DIM\\]", ""), kpiPath);
					String dimensionColumnName = PREFIX_M + dimensionDBColName.toUpperCase(Locale.ENGLISH);
					splitByQuto[i] = dimensionColumnName;
				}
			}
			for(int i=0;i<splitByQuto.length;i++) {
				newExpression.append(splitByQuto[i]);
			}	
		}
		newExpr=newExpression.toString();
		if(!StringUtil.isEmpty(newExpr)) {
			PICAnalysisUtil.validateForSqlInjection(newExpr);//SQL injection check before running the query
		}
		return newExpr;
	}
	
	/**
	 * Redirects the time columns to the shift table when a shift mapping property is set. It must
	 * run before the shift fragments are built, because they embed tablePrefix as it stands at
	 * that moment.
	 */
	private void changeForShiftTime() {
		if(!StringUtil.isEmpty(this.para.getShiftMapProp())) {
			colHour = "SHIFTHOUR";
			colDay = "SHIFTDAY";
			colWeek = "SHIFTWEEK";
			colMonth = "SHIFTMONTH";
			colQuarter = "SHIFTQUARTER";
			colYear = "SHIFTYEAR";
			tablePrefix = "s.";
		}
		if(para.isIncludeSft()) {
			colShiftSelect = " ,"+tablePrefix+"SHIFTNAME AS SHIFT";
			colShiftGroupBy = " ,"+tablePrefix+"SHIFTNAME";
			colShiftOrderBy = " ,SHIFT";
		}
	}
	/**
	 * Parses Key:Value pairs separated by commas, trimming both sides; a later duplicate key
	 * overwrites an earlier one. Example: Hour:5, Day:12 gives {Hour=5, Day=12}. A pair without a
	 * colon throws ArrayIndexOutOfBoundsException.
	 */
	private Map<String,String> checkShiftDrillTime(String drillDownShiftTime){
			String timeArray[] = drillDownShiftTime.trim().split(",");
			Map<String,String> timeMap = new HashMap<String,String>();
			for(int i = 0; i<timeArray.length;i++) {
				String keyVal[] = timeArray[i].split(":");
				timeMap.put(keyVal[0].trim(), keyVal[1].trim());
			}	
			return timeMap;
	}
	/**
	 * Binds the values behind the bracket tokens of the built SQL. SD and ED are always bound,
	 * although the WHERE clause writes them only for non-empty dates. CATNAME is bound for cost
	 * categories, and the SFT* tokens for each drill-down key present.
	 */
	private void setupQueryToken(DBQuery dbQuery) {
		dbQuery.add("SD", this.para.getStartDate() ,DBQueryParameterTypes.TIMESTAMP);
		dbQuery.add("ED", this.para.getEndDate(), DBQueryParameterTypes.TIMESTAMP);
		if(this.para.isCatCost()) {
			dbQuery.add("CATNAME", this.para.getCategoryName(), DBQueryParameterTypes.STRING);
		}
		if(!StringUtil.isEmpty(this.para.getDrillDownShiftTime())) {	
			Map<String,String> timeMap = checkShiftDrillTime(this.para.getDrillDownShiftTime());
		    // The keys tested here must match those in appendJoinConditionForShiftTime, so each
		    // emitted placeholder has a bound value.
		    if(timeMap.containsKey("Hour")) dbQuery.add("SFTHOUR", timeMap.get("Hour"),DBQueryParameterTypes.INTEGER);
		    if(timeMap.containsKey("Shift")) dbQuery.add("SFTNAME", timeMap.get("Shift"),DBQueryParameterTypes.STRING);
		    if(timeMap.containsKey("Day")) dbQuery.add("SFTDAY", timeMap.get("Day"),DBQueryParameterTypes.INTEGER);
		    if(timeMap.containsKey("Week")) dbQuery.add("SFTWEEK", timeMap.get("Week"),DBQueryParameterTypes.INTEGER);
		    if(timeMap.containsKey("Month")) dbQuery.add("SFTMONTH", timeMap.get("Month"),DBQueryParameterTypes.INTEGER);
		    if(timeMap.containsKey("Quarter")) dbQuery.add("SFTQTY", timeMap.get("Quarter"),DBQueryParameterTypes.STRING);    
		    if(timeMap.containsKey("Year")) dbQuery.add("SFTYEAR", timeMap.get("Year"),DBQueryParameterTypes.INTEGER);
		}	  
	}
	/**
	 * Adds a shift-table condition for each drill-down key present, using the same parsing as
	 * setupQueryToken, so each condition's token is bound.
	 */
	private void appendJoinConditionForShiftTime(StringBuffer sb, String drillDownShiftTime){
		Map<String,String> timeMap = checkShiftDrillTime(drillDownShiftTime);
	    if(timeMap.containsKey("Hour")) sb.append(" AND s.SHIFTHOUR = [").append("SFTHOUR").append("]");
	    if(timeMap.containsKey("Shift")) sb.append(" AND s.SHIFTNAME = [").append("SFTNAME").append("]");
	    if(timeMap.containsKey("Day")) sb.append(" AND s.SHIFTDAY = [").append("SFTDAY").append("]");
	    if(timeMap.containsKey("Week")) sb.append(" AND s.SHIFTWEEK = [").append("SFTWEEK").append("]");
	    if(timeMap.containsKey("Month")) sb.append(" AND s.SHIFTMONTH = [").append("SFTMONTH").append("]");
	    if(timeMap.containsKey("Quarter")) sb.append(" AND s.SHIFTQUARTER = [").append("SFTQTY").append("]");    
	    if(timeMap.containsKey("Year")) sb.append(" AND s.SHIFTYEAR = [").append("SFTYEAR").append("]");
	}
	
	/**
	 * Gets the cost UOMs of the category, using the cost pattern value mapped to the given tag name spaces.
	 * @param tagNameSpaces
	 * @return
	 * @throws ETCQueryException 
	 */
	private String[] getUOMFromTariff(List<String> tagNameSpaces) throws SQLException, ETCQueryException {
		String uoms[] = {"",""};
		try {
			List<String> patterns = KPISearchDAO.getPatternValueFromPicAnalysis(this.para.getCostMapProp(),tagNameSpaces);
			uoms = CostDetManager.getCostUOMByCategoryName(this.para.getCategoryName(), patterns.get(0));
		} catch (KPIRuntimeException e) {
			LOG.error(e.getMessage(), e);
			throw new ETCQueryException("SQL_ERROR",e);
		}
		return uoms;
	}
	
}
