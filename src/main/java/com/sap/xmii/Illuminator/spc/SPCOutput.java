/*
 * Builds an XML document of rowsets that holds the output of an SPC calculation for one kind of
 * chart: variable subgroup charts, attribute charts, histograms and box-and-whisker plots. Each
 * public write method calls the private writers in a fixed order, and each writer appends its own
 * rowset to the shared document. The resulting order is summary statistics, plotted values,
 * alarms, then raw data detail; for variable charts a second value and alarm pair follows for the
 * lower chart. Value rows and alarm rows are linked by the same POSITION number. Numbers pass
 * through one locale-fixed decimal format, and getDocument returns the finished tree.
 */
package com.sap.xmii.Illuminator.spc;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.spc.attribute.AttSample;
import com.sap.spc.attribute.AttSamples;
import com.sap.spc.rules.Rule;
import com.sap.spc.rules.RuleResult;
import com.sap.spc.rules.RuleResults;
import com.sap.spc.variable.HistogramCell;
import com.sap.spc.variable.HistogramCells;
import com.sap.spc.variable.Subgroup;
import com.sap.spc.variable.Subgroups;
import com.sap.spc.variable.VarSample;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is responsible for putting together a basic XML document for SPC output.  All relevent
 * XML elements need to be populated via method calls
 */

@SuppressWarnings("unchecked")
public class SPCOutput {

    /**
     * Used only for debug output of each attribute sample.
     */
    final private static Logger LOG = new Logger(SPCOutput.class, LogCategory.SPC);

    /**
     * Created once by a constructor. Every write method appends rowsets to it, so calling a
     * writeResult method again adds more rowsets to the same document rather than replacing the
     * earlier ones.
     */
    private Document doc;

    /**
     * English symbols keep the decimal separator a period whatever the default locale is, so
     * numeric items come out in the same form everywhere.
     */
    private DecimalFormat dfEnglish;

    /**
     * At least one integer digit and up to twelve fraction digits, with no trailing zeros: 2.0
     * formats as "2", 3.5 as "3.5", and one third as "0.333333333333".
     */
    private static final String MAX_DECIMAL_FORMAT = "0.############";

    /**
     * Default constructor creates a basic template document using the current date and time
     * as start/end times.
     */
    public SPCOutput() {
        // Both constructors build the same formatter before the document, so every writer can rely
        // on dfEnglish being set.
        this.dfEnglish = new DecimalFormat(MAX_DECIMAL_FORMAT, new DecimalFormatSymbols(Locale.ENGLISH));
        GregorianCalendar now = new GregorianCalendar();
        // The same calendar object is passed as both start and end, so the template's range is a
        // single instant.
        doc = IllumXmlUtilities.createBasicDocument(now, now);
    }

    /**
     * Constructor creates a basic template document with the passed start/end date strings
     *
     * @param sDate start date of the dataset
     * @param eDate end date of the dataset
     */
    public SPCOutput(String sDate, String eDate) {
        this.dfEnglish = new DecimalFormat(MAX_DECIMAL_FORMAT, new DecimalFormatSymbols(Locale.ENGLISH));
        doc = IllumXmlUtilities.createBasicDocument(sDate, eDate);
    }

    /**
     * Returns the SPCOutput class document object for writing
     */
    public Document getDocument() {
        // Returns the field itself, so later write calls still change the tree that a caller
        // already holds.
        return doc;
    }

    /**
     * This method populates the XML document with all relevant data analysis output
     * specifically for a histogram.
     *
     * @param dataset the initial {@link SPCDataSet} for this dataset
     * @param cells the resulting {@link com.sap.spc.variable.HistogramCells} for this plot
     * @param enabledSpecLimitTransition indicator whether to write start and end times of valid
     *                                   spec limits or not
     */

    public void writeResult(SPCDataSet dataset, HistogramCells cells, boolean enabledSpecLimitTransition) {

        // Passing null for the rowset makes the single-dataset writer create its own statistics
        // rowset.
        writeStatisticValues(dataset, null, enabledSpecLimitTransition);
        // Writes one value row per histogram cell, with no alarm rows.
        writeValuesForHistogramCells(dataset, cells);
        // No alarm rows are written for a histogram, so this rowset holds only its column
        // metadata.
        writeAlarmMetaData();
        // The detail rowset likewise gets only metadata, which keeps the same sequence of rowsets
        // as the attribute chart output.
        writeDataDetailMetaData();

    }

    /**
     * This method populated the XML document with all relevant data analysis output
     * for attribute charts
     *
     * @param data the initial {@link com.sap.xmii.Illuminator.spc.SPCData} for this dataset
     * @param samples the array of {@link com.sap.spc.attribute.AttSamples} for calculation
     */
    public void writeResult(SPCData data, AttSamples[] samples)
    {
        // Statistics for every dataset go into one shared rowset.
        writeStatisticValues(data.getDataSet(), data.isEnableSpecificationLimitTrasitions());
        // Writes both the plotted-value rowset and its alarm rowset.
        writeValuesForSamples(data, samples);
        // Detail rows number GROUP and POSITION by the configured subgroup size, not by the
        // calculated subgroups.
        writeDataDetail(data.getDataSet(), data.getSubgroupSize());

    }

    /**
     * This method populates the XML document with all relevant data analysis output for
     * a variable chart.
     *
     * @param data the initial {@link com.sap.xmii.Illuminator.spc.SPCData} for this dataset
     * @param upper the resulting upper {@link com.sap.spc.variable.Subgroups} for this plot
     * @param lower the resulting lower {@link com.sap.spc.variable.Subgroups} for this plot
     */
    public void writeResult(SPCData data, Subgroups[] upper, Subgroups[] lower) {

        SPCDataSet[] dataset = data.getDataSet();
        writeStatisticValues(dataset, data.isEnableSpecificationLimitTrasitions());
        // The upper value and alarm rowsets are written before the detail rowset because this pass
        // records each entry's subgroup and place, and the detail writer then reads them.
        writeValueBySubgroup(data, dataset, upper, true);
        writeDataDetail(dataset);
        // Without a lower chart, only the upper value and alarm rowsets exist. When there is one,
        // its pair follows the detail rowset.
        if(lower != null) {
            // The lower pass records the same subgroup indices again, after the detail rows have
            // already been written.
            writeValueBySubgroup(data, dataset, lower, false);
        }
    }

    /**
     * Writes box-and-whisker output for one subgroup, using only the first dataset for statistics
     * and detail rows. The alarm rowset is created with no rows.
     */
    public void writeBoxWhiskerResult(SPCData data, Subgroup subgroup) {
        SPCDataSet dataset = data.getDataSet()[0];

        // A null rowset makes the writer create one for this dataset.
        writeStatisticValues(dataset, null, data.isEnableSpecificationLimitTrasitions());
        writeValueForBoxWhisker(data.getAttributeColumns(), subgroup);
        writeAlarmMetaData();
        // Detail rows are numbered by the configured subgroup size, with GROUP = index / size + 1.
        writeDataDetail(dataset, data.getSubgroupSize());
    }

    /**
     * Write the summary statistical values for the data.
     *
     * @param data
     * @param enabledSpecLimitTransition
     */
    private void writeStatisticValues(SPCDataSet[] data, boolean enabledSpecLimitTransition) {
        // A null array writes nothing, not even the statistics rowset.
        if (data == null) {
            return;
        }

        // One rowset is shared, so the statistics of every dataset land in the same table, one
        // block of rows after another.
        Element eStatsRowset = createStatsRowset(enabledSpecLimitTransition);

        for (int i = 0; i < data.length; i++) {
            writeStatisticValues(data[i], eStatsRowset, enabledSpecLimitTransition);
        }
    }

    /**
     * Create Statistic Stats RowSet for statistical information.
     *
     * @param enabledSpecLimitTransition
     * @return
     */
    private Element createStatsRowset(boolean enabledSpecLimitTransition) {
        // The optional time columns are declared first, matching the item order the row writer
        // uses when transitions are enabled.
        Element eStatsRowset = IllumXmlUtilities.addRowset(doc);
        if (enabledSpecLimitTransition) {
            IllumXmlUtilities.addMetaDataItem(doc, eStatsRowset, "START_TIME", "Statistic Start Time", Types.CHAR, 0.0, 0.0);
            IllumXmlUtilities.addMetaDataItem(doc, eStatsRowset, "END_TIME", "Statistic End Time", Types.CHAR, 0.0, 0.0);
        }

        // NAME and VALUE are always present, so a rowset has either two or four columns.
        IllumXmlUtilities.addMetaDataItem(doc, eStatsRowset, "NAME", "Statistic Name", Types.CHAR, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eStatsRowset, "VALUE", "Statistic Value", Types.DOUBLE, 0.0, 0.0);
        return eStatsRowset;
    }

    /**
     * Write the summary statistical values for the data.
     *
     * @param data
     * @param eStatsRowset
     */
    private void writeStatisticValues(SPCDataSet data, Element eStatsRowset, boolean enabledSpecLimitTransition) {
        if (data == null) {
            return;
        }
        // Callers writing a single dataset pass null and get a fresh rowset; the array overload
        // passes in its shared one.
        if (null == eStatsRowset) {
            eStatsRowset = createStatsRowset(enabledSpecLimitTransition);
        }
   
        // Initialize time and specification limit statistics
        data.initTimeAndSpecificationStatistics();
        
        // Get all the entries (START_TIME, END_TIME, LSL, etc).
        SPCSummaryStatistics stat = data.getStatistics();
        // The time bounds are read before iterating so they can be copied onto every statistic row
        // instead of becoming rows of their own.
        String startTime = stat.get("START_TIME");
        String endTime = stat.get("END_TIME");
        
        // Write out the name/value pairs.
        Iterator<Map.Entry<String, String>> it = stat.iterator();
        // The statistics are written in the order their iterator returns them.
        while (it.hasNext()) {
            Map.Entry<String, String> sv = it.next();
            String key = sv.getKey();
            
            // Don't create rows for START_TIME and END_TIME, those are included in the individual statistic rows.
            if ("START_TIME".equals(key) || "END_TIME".equals(key)) {
                continue;
            }
            
            Element eRow = IllumXmlUtilities.addRow(doc, eStatsRowset);
            // Time items are added only when the rowset was created with the matching START_TIME
            // and END_TIME columns, so this flag must equal the one given to createStatsRowset.
            if (enabledSpecLimitTransition) {
                IllumXmlUtilities.addItem(doc, eRow, "START_TIME", startTime);
                IllumXmlUtilities.addItem(doc, eRow, "END_TIME", endTime);
            }
            IllumXmlUtilities.addItem(doc, eRow, "NAME", key);
            // Values are written as the stored strings, not through dfEnglish.
            IllumXmlUtilities.addItem(doc, eRow, "VALUE", sv.getValue());
        }
    }

    /**
     * Write all metadata for the value portion of the dataset
     *
     * @param attributes the list of attribute columns used in the dataset
     */
    private Element writeValueMetaData(String[] attributes) {

        // Declares twelve fixed columns, then one CHAR column per attribute.
        Element eDataRowset = IllumXmlUtilities.addRowset(doc);

        //Metadata for XMII
        IllumXmlUtilities.addMetaDataItem(doc, eDataRowset, "POSITION",      "POSITION", Types.INTEGER, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eDataRowset, "ID",            "ID", Types.CHAR, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eDataRowset, "VALUE",         "VALUE", Types.DOUBLE, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eDataRowset, "LCL",           "LCL", Types.DOUBLE, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eDataRowset, "CL",            "CL", Types.DOUBLE, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eDataRowset, "UCL",           "UCL", Types.DOUBLE, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eDataRowset, "LSL",           "LSL", Types.DOUBLE, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eDataRowset, "TARGET",        "TARGET", Types.DOUBLE, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eDataRowset, "USL",           "USL", Types.DOUBLE, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eDataRowset, "TIMESTAMPVALUE","TIMESTAMPVALUE", Types.TIMESTAMP, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eDataRowset, "COMMENTS",      "COMMENTS", Types.CHAR, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eDataRowset, "SUPPRESSED",    "SUPPRESSED", Types.CHAR, 0.0, 0.0);

        //Metadata for attribute columns
        if (attributes != null) {
            for (int i = 0; i < attributes.length; i++) {
                // The fixed TARGET column already exists, so an attribute column named TARGET is
                // left out. The row writers skip the same name so that items and columns stay
                // aligned.
                if(!attributes[i].equals("TARGET")) {  //prevent duplicate columns
                    IllumXmlUtilities.addMetaDataItem(doc, eDataRowset, attributes[i], attributes[i],
                            Types.CHAR, 0.0, 0.0);
                }
            }
        }
        // The caller adds its rows to the returned rowset.
        return eDataRowset;
    }

    /**
     * Write the output results including all plot points for a variable chart for each subgroup
     *
     * @param data {@link com.sap.xmii.Illuminator.spc.SPCData} for this dataset
     * @param subgroups the resulting {@link com.sap.spc.variable.Subgroups} for this plot
     */
    private void writeValueBySubgroup(SPCData data ,SPCDataSet[] dataset, Subgroups[] subgroups, boolean bUpper) {

        String[] sAttributeColumns = data.getAttributeColumns();

        // The alarm rowset is created right after the value rowset, so each chart pass produces a
        // value and alarm pair.
        Element eDataRowset = writeValueMetaData(sAttributeColumns);
        Element eAlarmRowset = writeAlarmMetaData();

        // Moving range charts (types 10 and 13) have no plot point at the first position.
        boolean isMovingRange;

        // The moving-range check follows whichever chart this pass writes, upper or lower.
        if(bUpper) {
            isMovingRange = (data.getChartType().getUpperChartType() == SPCChartType.MOVING_RANGE ||
                            data.getChartType().getUpperChartType() == SPCChartType.MOVING_RANGE_SR);
        } else {
            isMovingRange = (data.getChartType().getLowerChartType() == SPCChartType.MOVING_RANGE ||
                            data.getChartType().getLowerChartType() == SPCChartType.MOVING_RANGE_SR);
        }
        // Position is shared across all datasets, so numbering continues from one dataset into the
        // next instead of restarting at 1.
        int position = 1;
        for (int z = 0; z < dataset.length; z++) {

            // A dataset without computed subgroups adds no rows and uses up no positions.
            if (subgroups[z] == null) {
                continue;
            }

            for (int i = 0; i < subgroups[z].size(); i++) {
                Subgroup subgroup = subgroups[z].getItem(i);
                SPCDataEntry dataEntry = null;
                // Maps each sample back to its data entry by sample index and records the
                // zero-based subgroup number i and place s, which the detail writer later shifts
                // to one-based. After the loop, dataEntry holds the subgroup's last sample, and
                // that entry supplies the row's ID, timestamp, flags and attributes.
                for (int s = 0; s < subgroup.getSamples().size(); s++) {
                    VarSample sample = subgroup.getSamples().getItem(s);
                    dataEntry = dataset[z].get(sample.getIndex());
                    dataEntry.setSubgroup(i);
                    dataEntry.setSubgroupPos(s);
                }

                boolean bComment = false;
                // NaN stays in place for any chart type outside the switch, and the filter below
                // then skips that subgroup.
                double value = Double.NaN;
                if(bUpper) {
                    // Mean-based upper types all plot getMean, EWMA and median use their own
                    // values, and the moving-range types plot the subgroup range.
                    switch(data.getChartType().getUpperChartType()) {
                        case SPCChartType.XBAR:
                            value = subgroup.getMean();
                            break;
                        case SPCChartType.EWMA:
                            value = subgroup.getEWMA();
                            break;
                        case SPCChartType.MEDIAN:
                            value = subgroup.getMedian();
                            break;
                        case SPCChartType.INDIVIDUALS:
                            value = subgroup.getMean();
                            break;
                        case SPCChartType.INDIVIDUALS_SR:
                            value = subgroup.getMean();
                            break;
                        case SPCChartType.XBAR_SR:
                            value = subgroup.getMean();
                            break;
                        case SPCChartType.MOVING_RANGE:
                            value = subgroup.getRange();
                            break;
                        case SPCChartType.MOVING_RANGE_SR:
                            value = subgroup.getRange();
                            break;
                        default:
                            break;
                    }
                    // The comment flag comes from the upper or lower flag of the last sample's
                    // entry, matching the chart being written.
                    bComment = dataEntry.upperComment;
                } else {
                    // Range and moving-range lower types plot the subgroup range; SDEV plots the
                    // standard deviation.
                    switch(data.getChartType().getLowerChartType()) {
                        case SPCChartType.MOVING_RANGE:
                            value = subgroup.getRange();
                            break;
                        case SPCChartType.RANGE:
                            value = subgroup.getRange();
                            break;
                        case SPCChartType.SDEV:
                            value = subgroup.getStdDev();
                            break;
                        case SPCChartType.MOVING_RANGE_SR:
                            value = subgroup.getRange();
                            break;
                        case SPCChartType.RANGE_SR:
                            value = subgroup.getRange();
                            break;
                        default:
                            break;
                    }
                    bComment = dataEntry.lowerComment;
                }
                // Because && binds tighter than ||, a row is skipped when the value is NaN, or
                // when the entry is suppressed or the subgroup excluded and suppressed points are
                // hidden. Example: value 4.2, suppressed true and showSuppressedPoints false gives
                // a skip. With showSuppressedPoints true, the row is kept and marked SUPPRESSED Y.
                if((Double.isNaN(value)) ||
                    (dataEntry.suppressed || subgroup.getExcludeFromCalc()) &&
                    (!data.isShowSuppressedPoints())) {
                    // Skipped subgroups do not advance position, so positions stay consecutive
                    // over the written rows.
                    continue;
                }

                // The first position of a moving range chart is skipped; plotting starts at position 2.
                if ((isMovingRange) && (position == 1)) {
                    position++;
                    continue;
                }

                
                Element eRow = IllumXmlUtilities.addRow(doc, eDataRowset);
                IllumXmlUtilities.addItem(doc, eRow, "POSITION", Integer.toString(position));
                IllumXmlUtilities.addItem(doc, eRow, "ID", dataEntry.id);
                // Numeric items go through dfEnglish; position and text items are written as
                // strings.
                IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "VALUE", value);
                IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "LCL", subgroup.getLCL());
                IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "CL", subgroup.getCTR());
                IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "UCL", subgroup.getUCL());
                IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "LSL", subgroup.getLSL());
                IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "TARGET", subgroup.getTarget());
                IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "USL", subgroup.getUSL());
                IllumXmlUtilities.addItem(doc, eRow, "TIMESTAMPVALUE", dataEntry.getTimestampString());
                IllumXmlUtilities.addItem(doc, eRow, "COMMENTS", ((bComment) ? "Y" : "N"));
                IllumXmlUtilities.addItem(doc, eRow, "SUPPRESSED", dataEntry.suppressed ? "Y" : "N");

                // Attribute values are read by column index, so each entry's attributes array runs
                // parallel to the attribute column list.
                for(int j=0; j< sAttributeColumns.length; j++) {
                    String attValue = dataEntry.attributes[j];
                    if (attValue != null) {
                        LHUtilFunctions.xmlEncode(attValue);
                    }
                    //TARGET attributes may use the column name TARGET and will create duplicates in the dataset
                    if (!sAttributeColumns[j].equals("TARGET")) {
                        IllumXmlUtilities.addItem(doc, eRow, sAttributeColumns[j], attValue);
                    }
                }

                // Rule results come from the calculated subgroup, not from the data entry.
                RuleResults rr = subgroups[z].getItem(i).getResults();
                if (rr != null) {
                    // Add Alarms
                    for (int j = 0; j < rr.size(); j++) {
                        RuleResult result = rr.getItem(j);
                        if (result.getFailed()) {
                            //Alarms should only output failed status

                            Element aRow = IllumXmlUtilities.addRow(doc, eAlarmRowset);
                            // Alarm POSITION equals the data row's position, which is how an alarm
                            // is tied to its plotted point.
                            IllumXmlUtilities.addItem(doc, aRow, "POSITION", Integer.toString(position));
                            IllumXmlUtilities.addItem(doc, aRow, "DESCRIPTION", result.getMessage());
                            // The rule name stays empty when the result carries no rule.
                            String ruleName = "";
                            Rule rule = result.getResultRule();
                            if (rule != null) {
                                ruleName = rule.getRuleName();
                            }
                            IllumXmlUtilities.addItem(doc, aRow, "RULENAME", ruleName);
                        }
                    }
                }
                // Incremented only after a row has been written.
                position++;
            }
        }
    }

    private void writeValueForBoxWhisker(String[] sAttributeColumns, Subgroup subgroup) {

        // The box plot has no per-sample timestamp, so all three rows carry the time of writing,
        // to the second.
        Date timestamp = new Date();
        String timeStr = TimeUtil.timeToFormattedString(timestamp.getTime(), "yyyy-MM-dd'T'HH:mm:ss");

        Element eDataRowset = writeValueMetaData(sAttributeColumns);

        // The PLOT row, at position 1, uses the mean as value and center, with the whisker ends as
        // LCL and UCL.
        Element eRow = IllumXmlUtilities.addRow(doc, eDataRowset);
        IllumXmlUtilities.addItem(doc, eRow, "POSITION", 1);
        IllumXmlUtilities.addItem(doc, eRow, "ID", "PLOT");
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "VALUE", subgroup.getMean());
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "LCL", subgroup.getWhiskerLo());
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "CL",  subgroup.getMean());
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "UCL", subgroup.getWhiskerHi());
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "LSL", subgroup.getLSL());
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "TARGET",subgroup.getTarget());
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "USL", subgroup.getUSL());
        IllumXmlUtilities.addItem(doc, eRow, "TIMESTAMPVALUE", timeStr);
        IllumXmlUtilities.addItem(doc, eRow, "COMMENTS", "N");
        IllumXmlUtilities.addItem(doc, eRow, "SUPPRESSED", "N");


        // The BOX row, at position 2, puts the first and third quartiles in the limit columns.
        eRow = IllumXmlUtilities.addRow(doc, eDataRowset);
        IllumXmlUtilities.addItem(doc, eRow, "POSITION", 2);
        IllumXmlUtilities.addItem(doc, eRow, "ID", "BOX");
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "VALUE", subgroup.getMean());
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "LCL", subgroup.getFirstQuartile());
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "CL",  subgroup.getMean());
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "UCL", subgroup.getThirdQuartile());
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "LSL", subgroup.getLSL());
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "TARGET",subgroup.getTarget());
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "USL", subgroup.getUSL());
        IllumXmlUtilities.addItem(doc, eRow, "TIMESTAMPVALUE", timeStr);
        IllumXmlUtilities.addItem(doc, eRow, "COMMENTS", "N");
        IllumXmlUtilities.addItem(doc, eRow, "SUPPRESSED", "N");


        // The WHISKER row, at position 3, puts the minimum and maximum in the limit columns and
        // uses the target as the center line.
        eRow = IllumXmlUtilities.addRow(doc, eDataRowset);
        IllumXmlUtilities.addItem(doc, eRow, "POSITION", 3);
        IllumXmlUtilities.addItem(doc, eRow, "ID", "WHISKER");
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "VALUE", subgroup.getMean());
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "LCL", subgroup.getMin());
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "CL",  subgroup.getTarget());
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "UCL", subgroup.getMax());
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "LSL", subgroup.getLSL());
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "TARGET",subgroup.getTarget());
        IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "USL", subgroup.getUSL());
        IllumXmlUtilities.addItem(doc, eRow, "TIMESTAMPVALUE", timeStr);
        IllumXmlUtilities.addItem(doc, eRow, "COMMENTS", "N");
        IllumXmlUtilities.addItem(doc, eRow, "SUPPRESSED", "N");
    }

    private void writeValuesForHistogramCells(SPCDataSet data, HistogramCells cells) {

        // Null attributes means only the twelve fixed columns are declared.
        Element eDataRowset = writeValueMetaData(null);

        Date timestamp = new Date();
        String timeStr = TimeUtil.timeToFormattedString(timestamp.getTime(), "yyyy-MM-dd'T'HH:mm:ss");
        // The upper specification limit object supplies LSL, target and USL for every cell row, so
        // all rows carry the same limits.
        SPCSpecificationLimit s = data.getUpperSpecificationLimit();

        for (int i = 0; i < cells.size(); i++) {

            HistogramCell sample = cells.getItem(i);

            Element eRow = IllumXmlUtilities.addRow(doc, eDataRowset);
            // Positions follow cell order plus one, so the first cell is position 1.
            IllumXmlUtilities.addItem(doc, eRow, "POSITION", Integer.toString(i+1));
            IllumXmlUtilities.addItem(doc, eRow, "ID", "DATAPOINT");
            // VALUE is the cell count, LCL and UCL hold the cell's lower and upper bounds, and CL
            // is fixed at 0.0.
            IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "VALUE", sample.getCount());
            IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "LCL", sample.getLower());
            IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "CL", 0.0);
            IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "UCL", sample.getUpper());
            IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "LSL", s.getLSL());
            IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "TARGET",s.getTarget());
            IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "USL", s.getUSL());
            IllumXmlUtilities.addItem(doc, eRow, "TIMESTAMPVALUE", timeStr);
            IllumXmlUtilities.addItem(doc, eRow, "COMMENTS", "N");
            IllumXmlUtilities.addItem(doc, eRow, "SUPPRESSED", "N");
        }
    }

    private void writeValuesForSamples(SPCData data, AttSamples[] samples)
    {
        SPCDataSet[] dataset = data.getDataSet();
        String[] sAttributeColumns = data.getAttributeColumns();
        Element eDataRowset = writeValueMetaData(sAttributeColumns);
        Element eAlarmRowset = writeAlarmMetaData();

        // One position counter runs over every sample of every array and advances only for written
        // rows.
        int position = 1;
        for (int i = 0; i < samples.length; i++)
        {
            double value = 0;
            // samples[i] pairs with dataset[i], and the sample at index z is matched to the entry
            // at index z, so each samples array must be no longer than its dataset.
            for (int z = 0; z < samples[i].size(); z++)
            {
                //Each samples array will have X number of samples (that make up a sub group)
                AttSample sample = samples[i].getItem(z);
                SPCDataEntry dataEntry = dataset[i].get(z);

                if (LOG.isDebugEnabled())
                    LOG.debug("SAMPLE " + z + " - " + sample);

                // Chart types 23 and 20 plot the rate, all others the count
                if ((data.getChartType().getUpperChartType() == SPCChartType.U) ||
                    (data.getChartType().getUpperChartType() == SPCChartType.P))
                    value = sample.getRate();
                else
                    value = sample.getCount();
                // Suppressed entries are dropped unless suppressed points are shown. A NaN value
                // is always dropped and uses up no position.
                if ((Double.isNaN(value)) ||
                    (dataEntry.isSuppressed() && !data.isShowSuppressedPoints()))
                {
                    continue;
                }

                Element eRow = IllumXmlUtilities.addRow(doc, eDataRowset);
                IllumXmlUtilities.addItem(doc, eRow, "POSITION", Integer.toString(position));
                IllumXmlUtilities.addItem(doc, eRow, "ID", dataEntry.getId());
                IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "VALUE", value);
                IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "LCL", sample.getLCL());
                IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "CL",  sample.getCenter());
                IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "UCL", sample.getUCL());
                IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "LSL", sample.getLSL());
                IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "TARGET",sample.getTarget());
                IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "USL", sample.getUSL());
                IllumXmlUtilities.addItem(doc, eRow, "TIMESTAMPVALUE", dataEntry.getTimestampString());
                IllumXmlUtilities.addItem(doc, eRow, "COMMENTS", ((dataEntry.isUpperComment()) ? "Y" : "N"));
                IllumXmlUtilities.addItem(doc, eRow, "SUPPRESSED", dataEntry.isSuppressed() ? "Y" : "N");

                for(int j = 0; j< sAttributeColumns.length; j++)
                {
                    // Attribute values are indexed by column, as in the variable writer, and a
                    // TARGET column is skipped to match the metadata.
                    String attValue = dataEntry.attributes[j];
                    if (attValue != null) {
                        LHUtilFunctions.xmlEncode(attValue);
                    }
                    if (!sAttributeColumns[j].equals("TARGET")) {
                        IllumXmlUtilities.addItem(doc, eRow, sAttributeColumns[j], attValue);
                    }
                }

                // Rule results come from the sample itself, and their alarm rows share the
                // sample's position.
                RuleResults rr = samples[i].getItem(z).getResults();
                if (rr != null)
                {
                    for (int j = 0; j < rr.size(); j++)
                    {
                        RuleResult result = rr.getItem(j);
                        if (result.getFailed())
                        {
                            //Alarms should only output failed status
                            Element aRow = IllumXmlUtilities.addRow(doc, eAlarmRowset);
                            IllumXmlUtilities.addItem(doc, aRow, "POSITION", Integer.toString(position));
                            IllumXmlUtilities.addItem(doc, aRow, "DESCRIPTION", result.getMessage());
                            String ruleName = "";
                            Rule rule = result.getResultRule();
                            if (rule != null)
                            {
                                ruleName = rule.getRuleName();
                            }
                            IllumXmlUtilities.addItem(doc, aRow, "RULENAME", ruleName);
                        }
                    }
                }
                // Reached only for written rows, so positions run 1, 2, 3 over what is actually
                // plotted.
                position++;
            }
        }
    }

    /**
     * Declares three columns; the value writers add one row per failed rule result.
     */
    private Element writeAlarmMetaData() {
        Element eAlarmRowset = IllumXmlUtilities.addRowset(doc);
        IllumXmlUtilities.addMetaDataItem(doc, eAlarmRowset, "POSITION", "POSITION", Types.INTEGER, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eAlarmRowset, "DESCRIPTION", "DESCRIPTION", Types.CHAR, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eAlarmRowset, "RULENAME", "RULENAME", Types.CHAR, 0.0, 0.0);

        return eAlarmRowset;
    }

    private Element writeDataDetailMetaData() {
         // GROUP and POSITION are the one-based subgroup number and the place within it.
         Element eDetailDataRowset = IllumXmlUtilities.addRowset(doc);
         IllumXmlUtilities.addMetaDataItem(doc, eDetailDataRowset, "GROUP", "GROUP", Types.INTEGER, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eDetailDataRowset, "POSITION", "POSITION", Types.INTEGER, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eDetailDataRowset, "ID", "ID", Types.CHAR, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eDetailDataRowset, "VALUE", "VALUE", Types.DOUBLE, 0.0, 0.0);
        IllumXmlUtilities.addMetaDataItem(doc, eDetailDataRowset, "TIMESTAMPVALUE", "TIMESTAMPVALUE", Types.TIMESTAMP, 0.0, 0.0);

         return eDetailDataRowset;
     }

    /**
     * groupSize is used as a divisor, so it must be at least 1. Example: with groupSize 5, index 7
     * gives GROUP 7/5+1 = 2 and POSITION 7%5+1 = 3.
     */
    private void writeDataDetail(SPCDataSet data, int groupSize) {
        Element eDetailDataRowset = writeDataDetailMetaData();

        for(int i = 0; i < data.size(); i++) {
            SPCDataEntry dataEntry = data.get(i);
            Element eRow = IllumXmlUtilities.addRow(doc, eDetailDataRowset);
            IllumXmlUtilities.addItem(doc, eRow, "GROUP", Integer.toString(i / groupSize + 1));
            IllumXmlUtilities.addItem(doc, eRow, "POSITION", Integer.toString(i % groupSize + 1));
            IllumXmlUtilities.addItem(doc, eRow, "ID", dataEntry.getId());
            IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "VALUE", dataEntry.getValue());
            IllumXmlUtilities.addItem(doc, eRow, "TIMESTAMPVALUE", dataEntry.getTimestampString());
        }
    }

    private void writeDataDetail(SPCDataSet[] data, int groupSize) {
        // The rowset is created before the null check, so even a null array leaves an empty detail
        // rowset in the document.
        Element eDetailDataRowset = writeDataDetailMetaData();

        if (data == null) {
            return;
        }

        // GROUP is a running count that starts a new group at each POSITION 1 and keeps counting
        // across datasets, while POSITION restarts with each dataset. Example: dataset sizes 7 and
        // 3 with groupSize 5 give groups 1 and 2 for the first dataset (positions 1–5, then 1–2)
        // and group 3 for the second (positions 1–3).
        int group = 0;
        for(int z = 0; z < data.length; z++) {
            for (int i = 0; i < data[z].size(); i++) {
                SPCDataEntry dataEntry = data[z].get(i);
                Element eRow = IllumXmlUtilities.addRow(doc, eDetailDataRowset);
                int position = i % groupSize + 1;
                if (position == 1) {
                    group++;
                }

                IllumXmlUtilities.addItem(doc, eRow, "GROUP", Integer.toString(group));
                IllumXmlUtilities.addItem(doc, eRow, "POSITION", Integer.toString(position));
                IllumXmlUtilities.addItem(doc, eRow, "ID", dataEntry.getId());
                IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "VALUE", dataEntry.getValue());
                IllumXmlUtilities.addItem(doc, eRow, "TIMESTAMPVALUE", dataEntry.getTimestampString());
            }
        }
    }

    /**
     * Numbers rows by the subgroup and place that writeValueBySubgroup recorded on each entry, so
     * it must run after that pass.
     */
    private void writeDataDetail(SPCDataSet[] data) {
        // As in the other array overload, the metadata is written before the null check.
        Element eDetailDataRowset = writeDataDetailMetaData();


        if (data == null) {
            return;
        }

        for(int z = 0; z < data.length; z++) {
            for (int i = 0; i < data[z].size(); i++) {
                SPCDataEntry dataEntry = data[z].get(i);
                Element eRow = IllumXmlUtilities.addRow(doc, eDetailDataRowset);
                // When an entry has no recorded subgroup or place, the matching item is written
                // empty.
                String groupStr = "";
                String positionStr = "";
                Integer group = dataEntry.getSubgroup();
                Integer position = dataEntry.getSubgroupPos();
                // Group and position are 0 based, we want to return 1 based values
                if (group != null) { 
                    // Example: subgroup 0 and place 2 become GROUP 1 and POSITION 3.
                    group = group + 1;
                    groupStr = group.toString();
                }
                if (position != null) {
                    position = position + 1;
                    positionStr = position.toString();
                }
                IllumXmlUtilities.addItem(doc, eRow, "GROUP", groupStr);
                IllumXmlUtilities.addItem(doc, eRow, "POSITION", positionStr);
                IllumXmlUtilities.addItem(doc, eRow, "ID", dataEntry.getId());
                IllumXmlUtilities.addItem(doc, eRow, dfEnglish, "VALUE", dataEntry.getValue());
                IllumXmlUtilities.addItem(doc, eRow, "TIMESTAMPVALUE", dataEntry.getTimestampString());
            }
        }
    }
}
