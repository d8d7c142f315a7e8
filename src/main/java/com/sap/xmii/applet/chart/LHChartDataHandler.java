/*
 * Turns a query result into per-tag X and Y datasets on a ChartComponent and keeps the chart's
 * axes, legend and tag names in step with them. setChart records which optional columns the chart
 * configures and registers the handler as a query listener. updateData picks a tag mode, fetches
 * the ResultModel and passes it to processResultModel. That method runs beginQuery, then for each
 * table runs processMetaData to map column positions and processRow for each row, and finishes
 * with endQuery. The column-index fields are shared state: processMetaData fills them and
 * processRow reads them, so a table's metadata must be processed before its rows.
 */
package com.sap.xmii.applet.chart;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.applet.query.QueryChangeListener;
import com.sap.xmii.applet.query.QueryChangedEvent;
import com.sap.xmii.applet.query.TagQuery;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.common.ILogger;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.Table;
import com.sap.xmii.protocol.UserMessage;

import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p>Title: LHChartDataHandler</p>
 * <p>Description: Handles the data for the chart when the user executes a db query</p>
 */
public class LHChartDataHandler implements QueryChangeListener
{
  /**
   * Metadata of the table being read. beginQuery clears it and processMetaData sets it; processRow
   * reads the SQL type of each column from it.
   */
  private MetaData[] colMetaData;
  /**
   * For each result column, the 1-based tag slot it feeds, or -1 when it feeds none. Used in learn
   * mode and in fixed-tag mode.
   */
  private int[] nTagIndex;
  /**
   * One flag per tag slot (32 slots, index = tag number minus 1). A flag is set once
   * allocateDatasetMemory has sized that tag in the current query. beginQuery clears the flags.
   */
  private boolean bTagAllocated[] = new boolean[32];
  /**
   * Position of the first DATE, TIME or TIMESTAMP column in the current table, or -1. When no axis
   * value column is set, it drives the X values, and hasTimeColumn reports on it.
   */
  private int nTimestampIndex;
  /**
   * Fixed-tag mode only: entry n-1 is true when tag n matched a result column. Only those tags get
   * an X value for each row.
   */
  private boolean[] bTagInDataset;
  /**
   * Parallel to strLabelCols: the result column position of each configured label column, or -1 if
   * no column matched. The next four arrays follow the same rule for their own name arrays.
   */
  private int[] nLabelIndex;
  private int[] nValueIndex;
  private int[] nDescriptionIndex;
  private int[] nDatalinkIndex;
  private int[] nAxisLabelIndex;
  /**
   * Single column positions found by processMetaData, each -1 when the configured name matched no
   * column.
   */
  private int nMinRangeIndex;
  private int nMaxRangeIndex;
  private int nAxisValueIndex;

  /**
   * Configured column names copied from the chart during processMetaData and matched
   * case-insensitively against result column names.
   */
  private String[] strLabelCols;
  private String[] strValueCols;
  private String[] strDescriptionCols;
  private String[] strDatalinkCols;
  private String[] strAxisLabelCols;
  private String strMinRangeColumn;
  private String strMaxRangeColumn;
  private String strAxisValueColumn;

  /**
   * Formatter taken from the chart in beginQuery. Its pattern comes from the X axis number format,
   * or "0" when that is empty. It renders numeric label, description and datalink values, so with
   * "0" a value of 2.6 becomes "3".
   */
  private NumberFormat nf;

  /**
   * Lengths of the matching name arrays, copied from the chart in processMetaData and used as loop
   * bounds in processRow.
   */
  private int nLabelCount;
  private int nValueCount;
  private int nDescriptionCount;
  private int nDatalinkCount;
  private int nAxisLabelCount;

  /**
   * True when tags come from the data rather than from configured value columns. bLearnMode
   * narrows this to one tag per numeric column; otherwise tags are built from label column values.
   */
  private boolean bDynamicTagList;
  private boolean bLearnMode;
  private boolean bDynamicDescriptions;
  /**
   * Set only in setChart from whether the chart configures each optional column, so later changes
   * to the chart take effect only after setChart runs again.
   */
  private boolean bDatalinks;
  private boolean bAxisLabels;
  private boolean bMinRange;
  private boolean bMaxRange;
  private boolean bAxisValue;

  private ChartComponent chart;

  /**
   * Up to twelve fraction digits and no grouping, so 2.5 formats as "2.5" and 3.0 as "3".
   */
  private static final String MAX_DECIMAL_FORMAT = "0.############";
  /**
   * English symbols keep '.' as the decimal separator in the limit values sent with the query,
   * whatever the default locale is.
   */
  private DecimalFormat df = new DecimalFormat(MAX_DECIMAL_FORMAT, new DecimalFormatSymbols(Locale.ENGLISH));
  /**
   * This method is used to initialize various properties for the given chart.
   * This method <b>must</b> be called before data is retrieved to graph.
   * @param chart The chart component with which the handler is associated.
   */
  public void setChart(ChartComponent chart){
    this.chart = chart;
    // An empty column name means the feature is off. Each getter must return a non-null string,
    // since length() is called on it.
    if (chart.getMinRangeColumn().length() > 0) {
      bMinRange = true;
    }
    else {
      bMinRange = false;
    }
    if (chart.getMaxRangeColumn().length() > 0) {
      bMaxRange = true;
    }
    else {
      bMaxRange = false;
    }
    if (chart.getDescriptionColumnCount() > 0) {
      bDynamicDescriptions = true;
    }
    else {
      bDynamicDescriptions = false;
    }
    if (chart.getDatalinkColumnCount() > 0) {
      bDatalinks = true;
    }
    else {
      bDatalinks = false;
    }
    if (chart.getAxisLabelColumnCount() > 0) {
      bAxisLabels = true;
    }
    else {
      bAxisLabels = false;
    }
    if (chart.getAxisValueColumn().length() > 0) {
      bAxisValue = true;
    }
    else {
      bAxisValue = false;
    }
    //add this handler to the query object.
    chart.getQueryObject().addQueryChangeListener(this);
  }

  /**
   * Retrieve data based on the properties defined in this.chart that is currently the basis
   * for this handler.
   * @return true if data was successfully retrieved, false if not.
   * @throws Exception when data cannot be retrieved due to client or server side error.
   */
  public boolean updateData(boolean forceUpdate) throws Exception
  {
    // The chart type is read once here and decides both the screen-resolution sizing and the
    // limit-chart properties below.
    int nChartType = chart.getEnumeratedChartType();
    ILogger logger = chart.getLogger();
    boolean debug = logger != null && logger.isDebug();

    // For these line-like types with screen resolution on, the row count is set to the plot width
    // in pixels. The width is tried in order: chart area bounds, then main panel width, then main
    // panel width after a repaint, then image width less the axes, then chart bounds. If every
    // source gives zero or less, the row count is left unchanged.
    if (chart.isUseScreenResolution() && (nChartType == ChartConstants.LINE_CHART_TYPE ||
                                          nChartType == ChartConstants.AREA_CHART_TYPE ||
                                          nChartType == ChartConstants.XY_CHART_TYPE ||
                                          nChartType == ChartConstants.XYREGRESSION_CHART_TYPE ||
                                          nChartType == ChartConstants.REGRESSION_CHART_TYPE ||
                                          nChartType == ChartConstants.POLAR_CHART_TYPE ||
                                          nChartType == ChartConstants.EVENTHORIZON_CHART_TYPE)) {
      if (debug) logger.debug("LOOKING FOR CHART AREA WIDTH NOW..");
      int width = 0;
      if ((chart != null) && (chart.getChartArea() != null) && (chart.getChartArea().getBounds() != null)) {
        width = chart.getChartArea().getBounds().width;
      }
      if (width <= 0) {
        width = chart.getMainChartPanel().getChartAreaWidth();
        if (width > 0) {
          if (debug) logger.debug("width defined from mainPanel: " + width);
        }
        else {
          // The image component is asked to repaint and the panel width is read once more. If it
          // is still not positive, the image-based estimate below is used.
          chart.getImageComponent().repaint();
          width = chart.getMainChartPanel().getChartAreaWidth();
          if (width > 0 && debug) {
            logger.debug("width defined from mainPanel repaint: " + width);
          }
        }
      }
      else if (debug) {
        logger.debug("width defined from chart area: " + width);
      }
      if (width <= 0) {
        // Estimate from the whole image minus twice each Y axis display width. Example: an
        // 800-pixel image with two left axes 40 wide and no right axes gives 800 - 80 - 80 = 640.
        width = chart.getImageComponent().getWidth();
        LHAxis[] leftYAxes = chart.getMainChartPanel().getLeftYAxes();
        LHAxis[] rightYAxes = chart.getMainChartPanel().getRightYAxes();
        if (leftYAxes != null){
            int n = leftYAxes.length;
            for (int i = 0; i < n; i ++){
                width -= leftYAxes[i].getDisplayWidth() * 2;
            }
        }
        if (rightYAxes != null){
            int n = rightYAxes.length;
            for (int i = 0; i < n; i ++){
                width -= rightYAxes[i].getDisplayWidth() * 2;
            }
        }
        if (width > 0 && debug) logger.debug("width defined from image: " + width);
      }
      if (width <= 0) {
        width = chart.getBounds().width;
        if (width > 0 && debug) logger.debug("width defined from chart: " + width);
      }
      if (width > 0) {
        chart.setRowCount(width);
      }
    }
    if (debug) logger.debug("updating data handler..");
    // Tag names are cleared before the mode is chosen, so tags from a previous query never carry
    // over.
    chart.clearTagNames();
    // Label columns take precedence over value columns. With value columns only, tags 1..n are
    // named after them in order (value columns "A","B" give tag 1 = "A" and tag 2 = "B") and the
    // list is fixed. With neither, learn mode makes one tag per numeric column.
    if (chart.getLabelColumnCount() > 0) {
      this.bDynamicTagList = true;
      this.bLearnMode = false;
    }
    else if (chart.getValueColumnCount() > 0) {
      int nValueCount = chart.getValueColumnCount();
      String[] strValueColumnNames = chart.getValueCols();
      for (int i = 0; i < nValueCount; i ++) {
        chart.setTagName(i + 1, strValueColumnNames[i]);
      }
      this.bDynamicTagList = false;
      this.bLearnMode = false;
    }
    else {
      this.bDynamicTagList = true;
      this.bLearnMode = true;
    }
    //Set calculation transformer property on the query object for
    //limit chart- to compute the Position in limit chart values from
    //all the value columns
    if (nChartType == ChartConstants.LINE_CHART_TYPE && chart.isAllowSpecificationLimitAlarm()) {
      // For a limit chart, the transform properties must be on the query object before
      // getResultModel runs, so that the result is computed with them.
      setExtraProperties();
    }
    try {
      ResultModel model = chart.getResultModel(forceUpdate);
      if (nChartType == ChartConstants.LINE_CHART_TYPE && chart.isAllowSpecificationLimitAlarm()) {
        // The properties are removed once the result is in hand, so other fetches through the same
        // query object do not carry the transform.
        chart.getQueryObject().clearExtraProperties();
      }
      // Returns false only when no ResultModel was produced. Errors inside rows are thrown rather
      // than reported through the return value.
      return processResultModel(model);

    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Set extra properties in the query.
   */
  public void setExtraProperties(){
    Map<String,String> pExtras = new HashMap<String,String>();
    pExtras.put("CalculationTransform", "java://com.sap.xmii.Illuminator.chart.LimitChartTransformer");
    pExtras.put("ValueColumns", chart.getValueColumns());
    pExtras.put("UpperLimitColumn", chart.getUpperLimitColumn());
    pExtras.put("CenterLimitColumn", chart.getCenterLimitColumn());
    pExtras.put("LowerLimitColumn", chart.getLowerLimitColumn());
    // Fixed limit values go through df, so an upper limit of 10.0 is sent as "10".
    pExtras.put("UpperLimitValue", df.format(chart.getUpperLimit()));
    pExtras.put("CenterLimitValue", df.format(chart.getCenterLimit()));
    pExtras.put("LowerLimitValue", df.format(chart.getLowerLimit()));
    chart.getQueryObject().setExtraProperties(pExtras);
  }
  /**
   * Resets per-query state. It must run before processMetaData and processRow for a result, and
   * processResultModel calls it first.
   */
  public void beginQuery() {
    chart.getLogger().debug("BEGINNING QUERY EXECUTION");
    colMetaData = null;
    // The cast requires the chart's formatter to be a DecimalFormat. Otherwise applyPattern below
    // throws ClassCastException.
    nf = chart.getDecimalFormatInstance();
    String sFormat = chart.getXAxis().getNumberFormat();
    if (StringUtil.isEmpty(sFormat))
    {
      sFormat = "0";
    }
    ((DecimalFormat)nf).applyPattern(sFormat);
    // All 32 slots are marked unallocated, so each tag's arrays are sized at most once per query,
    // on first use.
    for (int i = 0; i < 32; i ++) {
      bTagAllocated[i] = false;
    }
    // Dynamic modes relearn tag names from this result. Fixed mode sizes tags 1..getTagCount up
    // front because their names are already known.
    if (bDynamicTagList) {
      chart.clearTagNames();
    }
    else {
      int nTagCount = chart.getTagCount();
      for (int i = 1; i <= nTagCount; i ++) {
        allocateDatasetMemory(i);
        bTagAllocated[i-1] = true;
      }
    }
  }

  /**
   * Maps the columns of one table to tag slots and to the optional label, description, datalink,
   * axis and range columns. Each lookup uses the same rule: case-insensitive name equality, with
   * both sides compared through the source column when both carry a fixed prefix.
   */
  public void processMetaData(MetaData[] colMetaData)
  {
    this.colMetaData = colMetaData;
    int nColumns = colMetaData.length;
    chart.getLogger().debug(" processing meta data.  length " + nColumns);
    // Only the first temporal column is used. Any later date columns are treated as ordinary data.
    nTimestampIndex = -1;
    for (int col = 0; col < nColumns; col ++) {
      int nType = colMetaData[col].getSQLDataType();
      if (nType == Types.TIMESTAMP || nType == Types.TIME || nType == Types.DATE) {
        nTimestampIndex = col;
        break;
      }
    }
    if (bDynamicTagList) {
      if (bLearnMode) {
        String strTag = "";
        // Sized to the column count. Every entry starts at -1, so non-numeric columns and columns
        // that find no free slot are ignored by processRow.
        nTagIndex = new int[nColumns];
        for (int nIndex = 0; nIndex < nColumns; nIndex ++) {
          nTagIndex[nIndex] = -1;
          // Only numeric SQL types can become tags. Any other type falls outside the switch and
          // keeps -1.
          switch (colMetaData[nIndex].getSQLDataType()) {
            case Types.BIGINT:
            case Types.BIT:
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.INTEGER:
            case Types.REAL:
            case Types.SMALLINT:
            case Types.TINYINT:
            case Types.NUMERIC:
              strTag = colMetaData[nIndex].getColumnName();
              // Slots 1..32 are scanned in order. A null or empty name claims the slot for this
              // column, and a case-insensitive name match reuses the slot. If all 32 are taken by
              // other names, the column is not plotted.
              for (int nTagNo = 1; nTagNo <= 32; nTagNo ++) {
                LHDataset dsy = chart.getYDataset(nTagNo);
                String strTagName = dsy.getTagName();
                if (strTagName == null) {
                  // A prefixed column name whose source column has no prefix is replaced by the
                  // source name, so the learned tag shows the underlying column.
                  if (checkColPrefix(strTag) && !checkColPrefix(colMetaData[nIndex].getSourceColumn())) {
                    strTag = colMetaData[nIndex].getSourceColumn();
                  }
                  dsy.setTagName(strTag);
                  if (!bDynamicDescriptions) dsy.setTagDescription(colMetaData[nIndex].getColumnDescription());
                  dsy.setMetadataMinRange(colMetaData[nIndex].getMinRange());
                  dsy.setMetadataMaxRange(colMetaData[nIndex].getMaxRange());
                  nTagIndex[nIndex] = nTagNo;
                  break;
                }
                else {
                  int strTagNameLength = strTagName.length();
                  if (strTagNameLength <= 0) {
                    dsy.setTagName(strTag);
                    if (!bDynamicDescriptions) dsy.setTagDescription(colMetaData[nIndex].getColumnDescription());
                    dsy.setMetadataMinRange(colMetaData[nIndex].getMinRange());
                    dsy.setMetadataMaxRange(colMetaData[nIndex].getMaxRange());
                    nTagIndex[nIndex] = nTagNo;
                    break;
                  }
                  else {
                    // When the slot's name has no prefix but the column's does, the source column
                    // is compared instead. strTag keeps that replacement for the remaining slots
                    // of this column.
                    if (!checkColPrefix(strTagName) && checkColPrefix(strTag)) {
                      strTag = colMetaData[nIndex].getSourceColumn();
                    }
                    if (strTagName.equalsIgnoreCase(strTag)) {
                      nTagIndex[nIndex] = nTagNo;
                      break;
                    }
                  }
                }
              }
              break;
          }
        }
      }
      else {
        ConsoleLogger.debug("dynamic tag list was true, but learn mode was false");
        // Label mode: label and value column names are resolved to result positions. processRow
        // later joins the label values into a tag name and makes one series per value column.
        nLabelCount = chart.getLabelColumnCount();
        nValueCount = chart.getValueColumnCount();
        strLabelCols = chart.getLabelCols();
        strValueCols = chart.getValueCols();
        nLabelIndex = new int[nLabelCount];
        nValueIndex = new int[nValueCount];
        for (int nIndex = 0; nIndex < nLabelCount; nIndex ++) {
          nLabelIndex[nIndex] = -1;
          String label = strLabelCols[nIndex];
          for (int col = 0; col < nColumns; col ++) {
            String columnName = colMetaData[col].getColumnName();
            // When both the configured name and the result column carry a fixed prefix, the
            // result's source column is compared instead of its display name. Each loop below
            // repeats this rule.
            if (checkColPrefix(label) && checkColPrefix(columnName)) {
              columnName = colMetaData[col].getSourceColumn();
            }
            if (label.equalsIgnoreCase(columnName)) {
              nLabelIndex[nIndex] = col;
              break;
            }
          }
        }
        for (int nIndex = 0; nIndex < nValueCount; nIndex ++) {
          nValueIndex[nIndex] = -1;
          String value = strValueCols[nIndex];
          for (int col = 0; col < nColumns; col ++) {
            String columnName = colMetaData[col].getColumnName();
            if (checkColPrefix(value) && checkColPrefix(columnName)) {
              columnName = colMetaData[col].getSourceColumn();
            }
            if (value.equalsIgnoreCase(columnName)) {
              nValueIndex[nIndex] = col;
              break;
            }
          }
        }
      }
    }
    else {
      // Fixed mode: each column is matched against tag names 1..getTagCount, and the first match
      // wins. The tag then takes the column's description and metadata ranges.
      int nTagCount = chart.getTagCount();
      nTagIndex = new int[nColumns];
      bTagInDataset = new boolean[nTagCount];
      for (int col = 0; col < nColumns; col ++) {
        nTagIndex[col] = -1;
        String columnName = colMetaData[col].getColumnName();
        for (int nTagNo = 1; nTagNo <= nTagCount; nTagNo ++) {
          LHDataset yDataset = chart.getYDataset(nTagNo);
          String tagName = yDataset.getTagName();
          // columnName is reassigned inside the tag loop, so after a prefixed tag causes a switch
          // to the source column, later tags in the loop compare against the source name.
          if (checkColPrefix(tagName) && checkColPrefix(columnName)) {
            columnName = colMetaData[col].getSourceColumn();
          }
          if (tagName.equalsIgnoreCase(columnName)) {
            bTagInDataset[nTagNo-1] = true;
            yDataset.setTagDescription(colMetaData[col].getColumnDescription());
            yDataset.setMetadataMinRange(colMetaData[col].getMinRange());
            yDataset.setMetadataMaxRange(colMetaData[col].getMaxRange());
            nTagIndex[col] = nTagNo;
            break;
          }
        }
      }
    }
    if (bDynamicDescriptions) {
      nDescriptionCount = chart.getDescriptionColumnCount();
      strDescriptionCols = chart.getDescriptionCols();
      nDescriptionIndex = new int[nDescriptionCount];
      for (int nIndex = 0; nIndex < nDescriptionCount; nIndex ++) {
        nDescriptionIndex[nIndex] = -1;
        String description = strDescriptionCols[nIndex];
        for (int col = 0; col < nColumns; col ++) {
          String columnName = colMetaData[col].getColumnName();
          if (checkColPrefix(description) && checkColPrefix(columnName)) {
            columnName = colMetaData[col].getSourceColumn();
          }
          if (description.equalsIgnoreCase(columnName)) {
            nDescriptionIndex[nIndex] = col;
            break;
          }
        }
      }
    }
    if (bDatalinks) {
      chart.getLogger().debug("Datalinks is true");
      nDatalinkCount = chart.getDatalinkColumnCount();
      strDatalinkCols = chart.getDatalinkCols();
      nDatalinkIndex = new int[nDatalinkCount];
      for (int nIndex = 0; nIndex < nDatalinkCount; nIndex ++) {
        nDatalinkIndex[nIndex] = -1;
        String dataLink = strDatalinkCols[nIndex];
        for (int col = 0; col < nColumns; col ++) {
          String columnName = colMetaData[col].getColumnName();
          if (checkColPrefix(dataLink) && checkColPrefix(columnName)) {
            columnName = colMetaData[col].getSourceColumn();
          }
          if (dataLink.equalsIgnoreCase(columnName)) {
            nDatalinkIndex[nIndex] = col;
            break;
          }
        }
      }
    }
    // The axis value column supplies numeric X values instead of timestamps or point counts.
    if (bAxisValue) {
      chart.getLogger().debug("Axis value is true");
      strAxisValueColumn = chart.getAxisValueColumn();
      nAxisValueIndex = -1;
      for (int col = 0; col < nColumns; col ++) {
        String columnName = colMetaData[col].getColumnName();
        chart.getLogger().debug("axis value is " + strAxisValueColumn);
        chart.getLogger().debug("column name is " + columnName);
        chart.getLogger().debug("source column is " + colMetaData[col].getSourceColumn());
        if (checkColPrefix(strAxisValueColumn) && checkColPrefix(columnName)) {
          columnName = colMetaData[col].getSourceColumn();
        }
        if (strAxisValueColumn.equalsIgnoreCase(columnName)) {
          nAxisValueIndex = col;
          // The column's SQL type is passed to the X axis. endQuery checks this type for TIMESTAMP
          // to decide whether the X range is taken from the data.
          chart.getXAxis().setAxisValueType(colMetaData[col].getSQLDataType());
          break;
        }
      }
    }
    if (bMinRange) {
      chart.getLogger().debug("min range is true");
      strMinRangeColumn = chart.getMinRangeColumn();
      nMinRangeIndex = -1;
      for (int col = 0; col < nColumns; col ++) {
        String columnName = colMetaData[col].getColumnName();
        if (checkColPrefix(strMinRangeColumn) && checkColPrefix(columnName)) {
          columnName = colMetaData[col].getSourceColumn();
        }
        if (strMinRangeColumn.equalsIgnoreCase(columnName)) {
          nMinRangeIndex = col;
          break;
        }
      }
    }
    if (bMaxRange) {
      chart.getLogger().debug("Maxrange is true");
      strMaxRangeColumn = chart.getMaxRangeColumn();
      nMaxRangeIndex = -1;
      for (int col = 0; col < nColumns; col ++) {
        String columnName = colMetaData[col].getColumnName();
        if (checkColPrefix(strMaxRangeColumn) && checkColPrefix(columnName)) {
          columnName = colMetaData[col].getSourceColumn();
        }
        if (strMaxRangeColumn.equalsIgnoreCase(columnName)) {
          nMaxRangeIndex = col;
          break;
        }
      }
    }
    // Axis label columns are resolved here. processRow joins their values per row and stores the
    // result at each touched tag's current point.
    if (bAxisLabels) {
      chart.getLogger().debug("Axis labels are true");
      nAxisLabelCount = chart.getAxisLabelColumnCount();
      strAxisLabelCols = chart.getAxisLabelCols();
      nAxisLabelIndex = new int[nAxisLabelCount];
      for (int nIndex = 0; nIndex < nAxisLabelCount; nIndex ++) {
        nAxisLabelIndex[nIndex] = -1;
        String axisLabelCol = strAxisLabelCols[nIndex];
        for (int col = 0; col < nColumns; col ++) {
          String columnName = colMetaData[col].getColumnName();
          chart.getLogger().debug("axis label is " + axisLabelCol);
          chart.getLogger().debug("column name is " + columnName);
          chart.getLogger().debug("source column is " + colMetaData[col].getSourceColumn());
          if (checkColPrefix(axisLabelCol) && checkColPrefix(columnName)) {
            columnName = colMetaData[col].getSourceColumn();
          }
          if (axisLabelCol.equalsIgnoreCase(columnName)) {
            chart.getLogger().debug("axis label column match: " + columnName);
            chart.getLogger().debug(" assigning label index " + col + " to " + nIndex);
            nAxisLabelIndex[nIndex] = col;
            break;
          }
        }
      }
    }
  }
  /**
   * Check whether a query column is a fixed column.
   * @param columnName The name of the column to query.
   * @return true if it from the list of fixed column names.  else false.
   */
  private boolean checkColPrefix(String columnName){
    // Names are upper-cased with the English locale so that matching does not depend on the
    // default locale. A name counts as fixed when it starts with any statistics label followed by
    // "_", or with "TOT_". The name must not be null.
    for (int x = 0; x < TagQuery.STATISTICS_LABELS.length; x++){
      if (columnName.toUpperCase(Locale.ENGLISH).startsWith(TagQuery.STATISTICS_LABELS[x] + "_"))
        return true;
    }
    // columns prefixed with TOT_ count as fixed columns as well
    if (columnName.toUpperCase(Locale.ENGLISH).startsWith("TOT_"))
      return true;
    return false;
  }
  /**
   * Reads positions 0, 1 and 2 of a limit row as the final upper, center and lower limits, so the
   * row needs at least three values.
   */
  private void processLimitRow(List<VariantData> record)
          throws Exception
  {
    VariantData[] objRowValues = record.toArray(new VariantData[0]);
    chart.setFinalUpperLimit(objRowValues[0].doubleValue());
    chart.setFinalCenterLimit(objRowValues[1].doubleValue());
    chart.setFinalLowerLimit(objRowValues[2].doubleValue());
  }
  /**
   * Appends one result row to the datasets according to the mode chosen in updateData, then
   * applies range, description and datalink values to the tags the row touched.
   */
  private void processRow(List<VariantData> record)
          throws Exception
  {
    boolean bFirstField;
    VariantData[] objRowValues = record.toArray(new VariantData[0]);
    int nColumns = objRowValues.length;
    // Collects the tags that received a Y value from this row, up to the 32 slots. The range,
    // description and datalink steps at the end apply only to these tags.
    int nTagsInRecordIndex[] = new int[32];
    int nTagsInRecord = 0;
    int nTag = -1;
    // Read once per row. Strip charts use this wall-clock time as X instead of the row's timestamp
    // column.
    long lTimeStamp = System.currentTimeMillis();
    if (bDynamicTagList) {
      if (bLearnMode) {
        for (int col = 0; col < nColumns; col ++) {
          nTag = nTagIndex[col];
          if (nTag != -1) {
            // Arrays are sized lazily the first time a tag receives a value in this query.
            if (!bTagAllocated[nTag-1]) {
              allocateDatasetMemory(nTag);
              bTagAllocated[nTag-1] = true;
            }
            nTagsInRecordIndex[nTagsInRecord] = nTag;
            nTagsInRecord++;
            chart.getYDataset(nTag).appendDataValue(AppletUIUtilities.convertToDouble(objRowValues[col], chart.getLogger()));
            // X value: the axis value column when configured (0 when that column was not found),
            // otherwise the timestamp column, otherwise the Y dataset's point count read after the
            // Y value is appended.
            double dAxisValue = 0.0;
            if (bAxisValue) {
              if ((nTagsInRecord > 0) && (nAxisValueIndex != -1)) {
                dAxisValue = AppletUIUtilities.convertToDouble(objRowValues[nAxisValueIndex], chart.getLogger());
              }
              chart.getXDataset(nTag).appendDataValue(dAxisValue);
            }
            else if (nTimestampIndex != -1) {
              if (chart.getEnumeratedChartType() == ChartConstants.STRIP_CHART_TYPE) {
                chart.getXDataset(nTag).appendDataValue(lTimeStamp);
              }
              else {
                chart.getXDataset(nTag).appendDataValue(objRowValues[nTimestampIndex].longValue());
              }
            }
            else {
              chart.getXDataset(nTag).appendDataValue(chart.getYDataset(nTag).getNumberOfDataPoints());
            }
          }
        }
      }
      else {
        // Label mode: the tag name is the label column values joined by the field separator. For
        // example, "L1" and 2 with a "|" separator give "L1|2". Labels whose column was not found
        // are skipped without adding a separator.
        StringBuffer strTag = new StringBuffer();
        bFirstField = true;
        for (int nIndex = 0; nIndex < nLabelCount; nIndex ++) {
          int col = nLabelIndex[nIndex];
          if (col != -1) {
            if (bFirstField) {
              bFirstField = false;
            }
            else {
              strTag.append(chart.getFieldSeparator());
            }
            switch(colMetaData[col].getSQLDataType()) {
              case Types.INTEGER:
              case Types.SMALLINT:
              case Types.TINYINT:
              case Types.BIT:
                strTag.append(objRowValues[col].intValue());
                break;
              case Types.BIGINT:
                strTag.append(objRowValues[col].longValue());
                break;
              case Types.DECIMAL:
              case Types.DOUBLE:
              case Types.NUMERIC:
                strTag.append(nf.format(objRowValues[col].doubleValue()));
                break;
              case Types.REAL:
              case Types.FLOAT:
                strTag.append(nf.format(objRowValues[col].floatValue()));
                break;
              case Types.DATE:
              case Types.TIME:
              case Types.TIMESTAMP:
                // Dates in a tag name use the query date format. The axis labels below use the
                // chart date format instead.
                strTag.append(TimeUtil.calendarToStringFormatted(objRowValues[col].calendarValue(), chart.getQueryDateFormat()));
                break;
              default:
                strTag.append(objRowValues[col].stringValue());
                break;
            }
          }
        }
        // Axis label text for this row, built the same way from the axis label columns. It is
        // shared by every tag the row feeds.
        StringBuffer strLabel = new StringBuffer();
        bFirstField = true;
        for (int nIndex = 0; nIndex < nAxisLabelCount; nIndex ++) {
          int col = nAxisLabelIndex[nIndex];
          if (col != -1) {
            if (bFirstField) {
              bFirstField = false;
            }
            else {
              strLabel.append(chart.getFieldSeparator());
            }
            switch(colMetaData[col].getSQLDataType()) {
              case Types.INTEGER:
              case Types.SMALLINT:
              case Types.TINYINT:
              case Types.BIT:
                strLabel.append(objRowValues[col].intValue());
                break;
              case Types.BIGINT:
                strLabel.append(objRowValues[col].longValue());
                break;
              case Types.DECIMAL:
              case Types.DOUBLE:
              case Types.NUMERIC:
                strLabel.append(nf.format(objRowValues[col].doubleValue()));
                break;
              case Types.REAL:
              case Types.FLOAT:
                strLabel.append(nf.format(objRowValues[col].floatValue()));
                break;
              case Types.DATE:
              case Types.TIME:
              case Types.TIMESTAMP:
                strLabel.append(TimeUtil.calendarToStringFormatted(objRowValues[col].calendarValue(), chart.getDateFormat()));
                break;
              default:
                strLabel.append(objRowValues[col].stringValue());
                break;
            }
          }
        }
        // Each found value column becomes its own series. With include-value-in-label on, the
        // value column name is added, so tag "L1|2" and column "Temp" give "L1|2|Temp".
        for (int nIndex = 0; nIndex < nValueCount; nIndex ++) {
          int col = nValueIndex[nIndex];
          if (col != -1) {
            nTag = -1;
            String strSearchTag = strTag.toString();
            if (chart.isIncludeValueInLabel()) {
              strSearchTag += (chart.getFieldSeparator() + colMetaData[col].getColumnName());
            }
            // An existing slot with the same name (case-insensitive) is reused. Otherwise the
            // first null or empty slot is claimed. If all 32 hold other names, nTag stays -1 and
            // the value is dropped.
            for (int nTagNo = 1; nTagNo <= 32; nTagNo ++) {
              LHDataset dsy = chart.getYDataset(nTagNo);
              String strTagName = dsy.getTagName();
              if (strTagName == null) {
                dsy.setTagName(strSearchTag);
                if (!bDynamicDescriptions) dsy.setTagDescription(strSearchTag);
                nTag = nTagNo;
                break;
              }
              else if (strTagName.equalsIgnoreCase("")){
                dsy.setTagName(strSearchTag);
                if (!bDynamicDescriptions) dsy.setTagDescription(strSearchTag);
                nTag = nTagNo;
                break;
              }
              else if (strTagName.equalsIgnoreCase(strSearchTag)) {
                nTag = nTagNo;
                break;
              }
            }
            if (nTag != -1) {
              if (!bTagAllocated[nTag-1]) {
                allocateDatasetMemory(nTag);
                bTagAllocated[nTag-1] = true;
              }
              nTagsInRecordIndex[nTagsInRecord] = nTag;
              nTagsInRecord++;
              chart.getYDataset(nTag).appendDataValue(AppletUIUtilities.convertToDouble(objRowValues[col], chart.getLogger()));
              if (bAxisLabels) {
                // The label is stored at the position given by the Y point count after the append,
                // which keeps it aligned with the value just added.
                chart.getYDataset(nTag).setAxisLabelValue(chart.getYDataset(nTag).getNumberOfDataPoints(), strLabel.toString());
              }
              double dAxisValue = 0.0;
              if (bAxisValue) {
                if ((nTagsInRecord > 0) && (nAxisValueIndex != -1)) {
                  double val = 0;
                  try {
                    val = AppletUIUtilities.convertToDouble(objRowValues[nAxisValueIndex], chart.getLogger());
                  }
                  catch (Exception ex) {
                    if (chart.isApplet())
                    {
                      chart.getLogger().error("Invalid XAxis Value");
                      chart.getLogger().error(ex);
                    }
                  }
                  dAxisValue = val;
                }
                chart.getXDataset(nTag).appendDataValue(dAxisValue);
              }
              else {
                if (nTimestampIndex != -1) {
                  if (chart.getEnumeratedChartType() == ChartConstants.STRIP_CHART_TYPE) {
                    chart.getXDataset(nTag).appendDataValue(lTimeStamp);
                  }
                  else {
                    chart.getXDataset(nTag).appendDataValue(objRowValues[nTimestampIndex].longValue());
                  }
                }
                else {
                  chart.getXDataset(nTag).appendDataValue(chart.getYDataset(nTag).getNumberOfDataPoints());
                }
              }
            }
          }
        }
      }
    }
    else {
      // Fixed mode: the axis label is built once per row. Integer types use the raw string value,
      // and dates combine the X axis date and time formats.
      StringBuffer strLabel = new StringBuffer();
      bFirstField = true;
      for (int nIndex = 0; nIndex < nAxisLabelCount; nIndex ++) {
        int col = nAxisLabelIndex[nIndex];
        if (col != -1) {
          if (bFirstField) {
            bFirstField = false;
          }
          else {
            strLabel.append(chart.getFieldSeparator());
          }
          switch(colMetaData[col].getSQLDataType()) {
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
            case Types.BIT:
            case Types.BIGINT:
              strLabel.append(objRowValues[col].stringValue());
              break;
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.NUMERIC:
              strLabel.append(nf.format(objRowValues[col].doubleValue()));
              break;
            case Types.REAL:
            case Types.FLOAT:
              strLabel.append(nf.format(objRowValues[col].floatValue()));
              break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
              long lValue = objRowValues[col].longValue();
              try {
                strLabel.append(TimeUtil.timeToFormattedString(lValue, chart.getXAxisDateFormat()));
                String time = TimeUtil.timeToFormattedString(lValue, chart.getXAxisTimeFormat());
								// The time part and its separating space are added only when the
								// time format yields text.
								if (!StringUtil.isNullOrEmpty(time)) {
									strLabel.append(" ");
									strLabel.append(time);
								}

              } catch (Exception ex) {
                // If the X axis formats fail, the chart date format is used instead.
                chart.getLogger().error(ex);
                strLabel.append(TimeUtil.timeToFormattedString(lValue, chart.getDateFormat()));
              }
              break;
            default:
              strLabel.append(objRowValues[col].stringValue());
              break;
          }
        }
      }
      // Each column mapped in processMetaData appends its value to its tag. X values are added
      // separately below, once per matched tag.
      for (int col = 0; col < nColumns; col ++) {
        nTag = nTagIndex[col];
        if (nTag != -1) {
          if (!bTagAllocated[nTag-1]) {
            allocateDatasetMemory(nTag);
            bTagAllocated[nTag-1] = true;
          }
          nTagsInRecordIndex[nTagsInRecord] = nTag;
          nTagsInRecord++;
          chart.getYDataset(nTag).appendDataValue(AppletUIUtilities.convertToDouble(objRowValues[col], chart.getLogger()));
          if (bAxisLabels) {
            chart.getYDataset(nTag).setAxisLabelValue(chart.getYDataset(nTag).getNumberOfDataPoints(), strLabel.toString());
          }
        }
      }
      // The axis value is computed once per row and defaults to 0 when no tag got a value or when
      // the axis column was not found.
      double dAxisValue = 0.0;
      if (bAxisValue) {
        if ((nTagsInRecord > 0) && (nAxisValueIndex != -1)) {
          dAxisValue = AppletUIUtilities.convertToDouble(objRowValues[nAxisValueIndex], chart.getLogger());
        }
      }
      int nTagCount = chart.getTagCount();
      // Only tags matched in the metadata get an X value, which keeps each matched tag's X and Y
      // counts moving together.
      for (int nTagNo = 1; nTagNo <= nTagCount; nTagNo ++) {
        if (bTagInDataset[nTagNo-1]) {
          if (bAxisValue) {
            chart.getXDataset(nTagNo).appendDataValue(dAxisValue);
          }
          else {
            if (nTimestampIndex != -1) {
              if (chart.getEnumeratedChartType() == ChartConstants.STRIP_CHART_TYPE) {
                chart.getXDataset(nTagNo).appendDataValue(lTimeStamp);
              }
              else {
                chart.getXDataset(nTagNo).appendDataValue(objRowValues[nTimestampIndex].longValue());
              }
            }
            else {
              chart.getXDataset(nTagNo).appendDataValue(chart.getYDataset(nTagNo).getNumberOfDataPoints());
            }
          }
        }
      }
    }
    // Min and max range values apply to every tag touched by this row. A later row overwrites the
    // values set by an earlier one.
    if (bMinRange && (nTagsInRecord > 0)) {
      int col = nMinRangeIndex;
      if (col != -1) {
        double dMinValue = AppletUIUtilities.convertToDouble(objRowValues[col], chart.getLogger());
        for (int i = 0; i < nTagsInRecord; i ++) {
          chart.setMinRange(nTagsInRecordIndex[i], dMinValue);
        }
      }
    }
    if (bMaxRange && (nTagsInRecord > 0)) {
      int col = nMaxRangeIndex;
      if (col != -1) {
        double dMaxValue = AppletUIUtilities.convertToDouble(objRowValues[col], chart.getLogger());
        for (int i = 0; i < nTagsInRecord; i ++) {
          chart.setMaxRange(nTagsInRecordIndex[i], dMaxValue);
        }
      }
    }
    // Description columns are joined with the field separator, and the joined text is set as the
    // description of each tag touched by this row.
    if (bDynamicDescriptions && (nTagsInRecord > 0)) {
      bFirstField = true;
      StringBuffer strDescription = new StringBuffer();
      for (int nIndex = 0; nIndex < nDescriptionCount; nIndex ++) {
        int col = nDescriptionIndex[nIndex];
        if (col != -1) {
          if (bFirstField) {
            bFirstField = false;
          }
          else {
            strDescription.append(chart.getFieldSeparator());
          }
          switch(colMetaData[col].getSQLDataType()) {
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
            case Types.BIT:
              strDescription.append(objRowValues[col].intValue());
              break;
            case Types.BIGINT:
              strDescription.append(objRowValues[col].longValue());
              break;
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.NUMERIC:
              strDescription.append(nf.format(objRowValues[col].doubleValue()));
              break;
            case Types.REAL:
            case Types.FLOAT:
              strDescription.append(nf.format(objRowValues[col].floatValue()));
              break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
              strDescription.append(TimeUtil.calendarToStringFormatted(objRowValues[col].calendarValue(), chart.getDateFormat()));
              strDescription.append(" ");
              strDescription.append(TimeUtil.calendarToStringFormatted(objRowValues[col].calendarValue(), chart.getDateFormat()));
              break;
            default:
              strDescription.append(objRowValues[col].stringValue());
              break;
          }
        }
        for (int i = 0; i < nTagsInRecord; i ++) {
          chart.setTagDescription(nTagsInRecordIndex[i], strDescription.toString());
        }
      }
    }
    // Each datalink column is formatted and stored for each touched tag, keyed by the tag's
    // current point count and by the 1-based datalink column number.
    if (bDatalinks && (nTagsInRecord > 0)) {
      String strDatalink = "";
      for (int nIndex = 0; nIndex < nDatalinkCount; nIndex ++) {
        int col = nDatalinkIndex[nIndex];
        if (col != -1) {
          switch(colMetaData[col].getSQLDataType()) {
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
            case Types.BIT:
              strDatalink = objRowValues[col].stringValue();
              break;
            case Types.BIGINT:
              strDatalink = objRowValues[col].stringValue();
              break;
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.NUMERIC:
              strDatalink = nf.format(objRowValues[col].doubleValue());
              break;
            case Types.REAL:
            case Types.FLOAT:
              strDatalink = nf.format(objRowValues[col].floatValue());
              break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
              strDatalink = TimeUtil.calendarToStringFormatted(objRowValues[col].calendarValue(), chart.getDateFormat());
              break;
            default:
              strDatalink = objRowValues[col].stringValue();
              break;
          }
        }
        for (int i = 0; i < nTagsInRecord; i ++) {
          chart.setDatalinkValue(nTagsInRecordIndex[i], chart.getYDataset(nTagsInRecordIndex[i]).getNumberOfDataPoints(), nIndex + 1, strDatalink);
        }
      }
    }
  }

  /**
   * Completes a result after all rows. It publishes learned tag names and the legend, rescales,
   * and fixes the X range when a timestamp X axis cannot take it from the query.
   */
  public void endQuery(ResultModel resultModel) {
    if (bDynamicTagList) {
      // In dynamic modes the names learned on the datasets are copied back to the chart for all 32
      // slots.
      for (int nTagNo = 1; nTagNo <= 32; nTagNo ++) {
        chart.setTagName(nTagNo, chart.getYDataset(nTagNo).getTagName());
      }
    }

    chart.getLegendComponent().setLegend(chart.getYDatasets());
    chart.checkAndSelectDefaultPen();

    // Axes are reset only once after a chart type change. The flag is then cleared so later
    // queries keep the user's axes.
    if (chart.hasChartTypeChanged) {
        chart.getMainChartPanel().resetAxes();
        chart.hasChartTypeChanged = false;
    }

    chart.rescale();
    long lStart = chart.getQueryObject().getLongStartDate();
    long lEnd = chart.getQueryObject().getLongEndDate();
    // Applies when the X axis holds timestamps but the query gives no usable start and end or is
    // not time-based. In that case the X range is taken from the data.
    if ((lStart == 0 || lEnd == 0 || !chart.getQueryObject().isTimeBasedQuery()) && chart.getXAxis() != null && chart.getXAxis().getAxisValueType() ==  Types.TIMESTAMP) {
      chart.getLogger().debug("query is not time based, but x axis is.  setting min max to dataset minmax");
      if (chart.getQueryObject().isTimeBasedQuery()) {
        chart.getXAxis().setZoomMin(0, false);
        chart.getXAxis().setZoomMax(100, true);
      }
      chart.getAxisValueColumn();
        // Full-dataset mode uses the combined range of the assigned tags: tag X ranges 100..200
        // and 50..150 give 50..200. Otherwise the first assigned tag's range, 100..200, is used.
        if (chart.isXAxisFullDataset()) {
            double chartMin = Double.MAX_VALUE;
            double chartMax = Double.MIN_VALUE;
            for (int i = 1; i < 32; i ++) {
                if (chart.isTagAssigned(i)) {
                    LHDataset set = chart.getXDataset(i);
                    double min = set.getMinDataValue();
                    double max = set.getMaxDataValue();
                    if (min < chartMin) {
                        chartMin = min;
                    }
                    if (max > chartMax) {
                        chartMax = max;
                    }
                    chart.getXAxis().setMin(chartMin, false);
                    chart.getXAxis().setMax(chartMax, true);
                }
            }
        } else {
            boolean bset = false;
            for (int i = 1; i < 32; i ++) {
                if (chart.isTagAssigned(i) && !bset) {
                    LHDataset set = chart.getXDataset(i);
                    chart.getXAxis().setMin(set.getMinDataValue(), false);
                    chart.getXAxis().setMax(set.getMaxDataValue(), true);
                    bset = true;
                }
            }
        }
    }
    // Pens are distributed last, after the legend, axes and scale are set.
    chart.distributePens();
    chart.getLogger().debug("ENDING QUERY EXECUTION");
  }

  /**
   * Sizes one tag's X, Y, axis label and datalink arrays to the chart row count. It then resets
   * the point counts, keeping recent points only for strip charts.
   */
  private void allocateDatasetMemory(int nTag) {
    int nArraySize = chart.getRowCount();
    int nCurrentArraySize = chart.getXDataset(nTag).getArraySize();
    boolean bSuccessfullyAllocated = false;
    long lEndDate = -1;
    long lStartDate = -1;
    long[] lXValues = new long[0];
    double[] dYValues = new double[0];
    int nChartType = chart.getEnumeratedChartType();
    if (nChartType == ChartConstants.STRIP_CHART_TYPE) {
      // Strip charts keep points inside a time window ending at the X axis max. With 60 rows and a
      // 5-second refresh, the window starts 60 * 5 * 1000 = 300000 ms before the end.
      lEndDate = (long)chart.getXAxis().getMax();
      lStartDate = lEndDate - chart.getRowCount() * chart.getRefreshRate() * 1000;
      lXValues = new long[chart.getXDataset(nTag).getNumberOfDataPoints()];
      dYValues = new double[chart.getYDataset(nTag).getNumberOfDataPoints()];
      int nPoints = lXValues.length;
      for (int j = 0; j < nPoints; j ++) {
        lXValues[j] = (long)chart.getXDataset(nTag).getDataValueAt(j);
        dYValues[j] = chart.getYDataset(nTag).getDataValueAt(j);
      }
    }
    // Retries allocation until it succeeds or the requested size falls below one; a failed attempt
    // halves the requested size before looping again.
    while (!bSuccessfullyAllocated && nArraySize >= 1) {
      try {
        // Existing arrays are resized only when their size differs. When the size is unchanged,
        // only the label and datalink arrays are checked.
        if (nCurrentArraySize > 0) {
          if (nCurrentArraySize != nArraySize) {
            chart.getXDataset(nTag).setArraySize(nArraySize);
            chart.getYDataset(nTag).setArraySize(nArraySize);
            if (bAxisLabels) {
              chart.getYDataset(nTag).setAxisLabelArraySize(nArraySize);
            }
            if (bDatalinks) {
              chart.setDatalinkArraySize(nTag, chart.getDatalinkColumnCount());
            }
          }
          else {
            if (bAxisLabels) {
              int nLabelArraySize = chart.getYDataset(nTag).getAxisLabelArraySize();
              if (nLabelArraySize != nArraySize) {
                chart.getYDataset(nTag).setAxisLabelArraySize(nArraySize);
              }
            }
            if (bDatalinks) {
              int nDatalinkArraySize = chart.getDatalinkArraySize(nTag);
              if (nDatalinkArraySize != nArraySize) {
                chart.setDatalinkArraySize(nTag, chart.getDatalinkColumnCount());
              }
            }
          }
        }
        else {
          chart.getXDataset(nTag).setArraySize(nArraySize);
          chart.getYDataset(nTag).setArraySize(nArraySize);
          if (bAxisLabels) {
            chart.getYDataset(nTag).setAxisLabelArraySize(nArraySize);
          }
          if (bDatalinks) {
            chart.setDatalinkArraySize(nTag, chart.getDatalinkColumnCount());
          }
        }
        bSuccessfullyAllocated = true;
      }
      catch (Exception eMemory) {
        // Integer division, so 1000 tries 500, then 250. A size of 1 halves to 0 and ends the loop
        // without allocation.
        nArraySize /= 2;
      }
    }
    // Point counts are reset in every case, so a non-strip tag starts each query empty.
    chart.getXDataset(nTag).resetNumberOfDataPoints();
    chart.getYDataset(nTag).resetNumberOfDataPoints();
    if (nChartType == ChartConstants.STRIP_CHART_TYPE) {
      int nPoints = lXValues.length;
      for (int j = 0; j < nPoints; j ++) {
        // Only strip points at or after the window start are restored, in their original order.
        if (lXValues[j] >= lStartDate) {
          chart.getXDataset(nTag).appendDataValue(lXValues[j]);
          chart.getYDataset(nTag).appendDataValue(dYValues[j]);
        }
      }
    }
  }

  boolean firstRun = true;
  private boolean processResultModel(ResultModel resultModel) throws Exception
  {
    // Runs before the null check, so per-query state is reset even when no result is available.
    beginQuery();
    if (resultModel==null) {
      ILogger logger = chart.getLogger();
      if (logger != null) {
        logger.debug("Could Not Generate ResultModel");
      }
      return false;
    }

    boolean hasData = false;
    // Each table gets its own metadata mapping. hasData records whether any table reported rows.
    while (resultModel.nextTable()) {
      Table table = resultModel.getTable();
      MetaDataCollection mcol = table.getMetaData();
      MetaData[] colMetaData = mcol.getMetaDataArray();
        boolean isLimitChartDataSet = false;
        // Tables produced by the limit transform are recognised by the description of their first
        // column. They skip processMetaData, so the column mapping of the last data table stays in
        // place.
        if ("Position in Limit Chart".equals(colMetaData[0].getColumnDescription())
                || "UpperLimit in Limit Chart".equals(colMetaData[0].getColumnDescription())) {
            isLimitChartDataSet = true;
        }
        if (!isLimitChartDataSet) {
            processMetaData(colMetaData);
        }
        // A row error does not stop the table. The remaining rows are still processed, and the
        // last error is rethrown after the table, so endQuery is not reached.
        Exception lastError = null;
      while (table.nextRow()) {
        try {
          // in case of limit chart, check for extra property calculationTransform
            if (chart.getEnumeratedChartType() == ChartConstants.LINE_CHART_TYPE
                    && chart.isAllowSpecificationLimitAlarm()) {
                // With the limit alarm on, "UpperLimit" tables set the final limits, "Position"
                // tables are skipped, and ordinary tables are plotted.
                if (isLimitChartDataSet) {
                    if ("UpperLimit in Limit Chart".equals(colMetaData[0].getColumnDescription())) {
                        processLimitRow(table.getRowData());
                    } else {    // "Position in Limit Chart".equals(colMetaData[0].getColumnDescription()) -- no processing
                        continue;
                    }
                }
                else {
                    processRow(table.getRowData());
                }
            }
            else {
                processRow(table.getRowData());
            }
        } catch (Exception e) {
          lastError = e;
        }
      }
      if (lastError != null)
        throw lastError;
      int rc = table.getRowCount();
      chart.getLogger().debug("rowcount: "+rc);
      if (rc>0 && !hasData)
        hasData=true;
    }
    // Server user messages are written to the error log with an "INFO: " prefix.
    List<UserMessage> msgs = resultModel.getUserMessages();
    if (msgs!= null && msgs.size() > 0) {
      Iterator<UserMessage> i = msgs.iterator();
      while(i.hasNext())
      {
        //alert user of info
        chart.getLogger().error("INFO: " + i.next().getText());
      }
    }
    if (!hasData) {
      //alert user of no data
      chart.getLogger().error("No Data Available");
    }

    // endQuery runs even when no rows arrived, so the legend and axes still refresh, and the
    // method returns true.
    endQuery(resultModel);
    return true;
  }

  /**
   * Find-out if Time Column is present.
   * @return true if Time Column is present else false
   */
  public boolean hasTimeColumn(){
     // Reflects the temporal column found in the most recently processed table metadata.
     return nTimestampIndex>-1;
  }

  /* Implementation of QueryChangeListener
   */
    @Override
    public void queryContentsChanged(QueryChangedEvent e) {}

  @Override
  public void queryDateRangeChanged(QueryChangedEvent e) {
    // Reacts to a new date range by resetting zoom for time-based queries and moving the X axis
    // bounds to the range.
    DataQuery query = chart.getQueryObject();
    if (query.isTimeBasedQuery()) {
      chart.getXAxis().setZoomMin(0, false);
      chart.getXAxis().setZoomMax(100, true);
    }
    if (chart.getEnumeratedChartType() == ChartConstants.STRIP_CHART_TYPE) {
      // Strip charts show a window of query rows times refresh rate before the end date. For
      // example, 120 rows at 2 seconds gives a minimum 240000 ms before the end.
      chart.getXAxis().setMin(query.getLongEndDate() - (query.getRowCount() * chart.getRefreshRate() * 1000), false);
    }
    else {
      chart.getXAxis().setMin(query.getLongStartDate(), false);
    }
    chart.getXAxis().setMax(query.getLongEndDate(), true);
    // The time bar exists only in applet mode, so it is updated only there.
    if (chart.isApplet()) {
      chart.getApplet().getTimeBar().setTimes(query);
    }
  }
}
