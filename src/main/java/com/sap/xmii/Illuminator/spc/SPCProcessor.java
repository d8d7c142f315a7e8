/*
 * Turns a source DOM document into an SPC result document. process builds the parsed data from the
 * connection, source and parameters, and builds the rule sets from the parameters. It stores both
 * in fields that every helper reads, so the helpers only work after process has run. It then picks
 * one of four paths by the upper chart type: attribute charts, histogram, box-and-whisker, or
 * variable charts. Each path converts dataset entries into calculation-library samples and runs
 * the matching calculators. It adds limits and statistics under string keys to each dataset's
 * summary statistics, then lets SPCOutput write the result document.
 */
package com.sap.xmii.Illuminator.spc;

import com.sap.spc.attribute.AttChartCalc;
import com.sap.spc.attribute.AttRules;
import com.sap.spc.attribute.AttSample;
import com.sap.spc.attribute.AttSamples;
import com.sap.spc.attribute.CCalc;
import com.sap.spc.attribute.NPCalc;
import com.sap.spc.attribute.PCalc;
import com.sap.spc.attribute.UCalc;
import com.sap.spc.common.DisplayChartTypes;
import com.sap.spc.common.SpecTypes;
import com.sap.spc.statistical.CapabilityCalc;
import com.sap.spc.statistical.NCStatsCalc;
import com.sap.spc.statistical.StatsCalc;
import com.sap.spc.variable.BoxWhisk;
import com.sap.spc.variable.BuildCellMethods;
import com.sap.spc.variable.ChartType;
import com.sap.spc.variable.EWMACalc;
import com.sap.spc.variable.HistogramCalc;
import com.sap.spc.variable.IndividualsCalc;
import com.sap.spc.variable.IndividualsSRCalc;
import com.sap.spc.variable.MedianCalc;
import com.sap.spc.variable.MovingRangeCalc;
import com.sap.spc.variable.MovingRangeSRCalc;
import com.sap.spc.variable.RangeCalc;
import com.sap.spc.variable.RangeSRCalc;
import com.sap.spc.variable.StdDevCalc;
import com.sap.spc.variable.Subgroup;
import com.sap.spc.variable.Subgroups;
import com.sap.spc.variable.VarChartCalc;
import com.sap.spc.variable.VarSample;
import com.sap.spc.variable.VarSamples;
import com.sap.spc.variable.WesternElectricRules;
import com.sap.spc.variable.XbarCalc;
import com.sap.spc.variable.XbarSRCalc;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import org.w3c.dom.Document;

/**
 *
 * Processes SPC logic.
 *
 *
 */
public class SPCProcessor
{
    //~ Static fields/initializers ------------------------------------------------------------

    private static final Logger LOG = new Logger (SPCOutput.class, LogCategory.SPC);

    //~ Instance fields -----------------------------------------------------------------------

    private SPCParameters params = null;
    /**
     * Held only so process can hand it to SPCData.createSPCData; no other method uses it.
     */
    private ServiceConnection conn = null;
    /**
     * Null until process runs. The helpers read it for the subgroup size, sigma coefficients,
     * missing or suppressed flags and chart types, and doIndividualCalc also writes the subgroup
     * size back to it.
     */
    private SPCData data = null;
    /**
     * Built in process from the same parameters. The variable-chart helpers take upper or lower
     * Western Electric rules from it, and the attribute helpers take attribute rules.
     */
    private SPCRules rules = null;

    //~ Constructors --------------------------------------------------------------------------

    public SPCProcessor (ServiceConnection conn, SPCParameters params)
    {
        // Only stores its arguments; all parsing and calculation waits until process is called.
        this.params = params;
        this.conn = conn;
    }

    //~ Methods -------------------------------------------------------------------------------

    public Document process (Document source)
    {
        Document result = null;
        // Each call to process replaces data and rules, so the helpers always see the state of the
        // call that is currently running.
        this.data = SPCData.createSPCData(conn, source, this.params);
        this.rules = new SPCRules(this.params);

        // Any upper type other than the four attribute types, HISTOGRAM and BOX_WHISKER falls
        // through to processVariableChart, including types that no case there handles.
        int upperChartType =  this.data.getChartType().getUpperChartType();
        // attribute charts: P (20), NP (21), C (22), U (23)
        if (upperChartType == SPCChartType.P ||
            upperChartType == SPCChartType.NP ||
            upperChartType == SPCChartType.U ||
            upperChartType == SPCChartType.C)
            result = processAttributeChart();
        else if (upperChartType == SPCChartType.HISTOGRAM)
            result = processHistogram();
        else if (upperChartType == SPCChartType.BOX_WHISKER)
            result = processBoxWhisk();
        else
            result = processVariableChart();

        // Can be null when the attribute path finds no datasets; the other paths return the output
        // document or throw.
        return result;
    }

    /**
     * Builds one AttSamples per dataset and one AttSample per entry, keeping entry order; a null
     * dataset array gives null, and the result array stays parallel to the input so index i
     * matches dataset i.
     */
    private static AttSamples[] createAttSamples (SPCDataSet[] dataset)
    {
        if (dataset == null)
            return null;

        AttSamples[] ret = new AttSamples[dataset.length];
        for (int i = 0; i < dataset.length; i++)
        {
            ret[i] = new AttSamples();
            boolean useSetControlLimits = false;
            for (int j = 0; j < dataset[i].size(); j++)
            {
                AttSample sample = new AttSample();
                SPCDataEntry entry = dataset[i].get(j);
                // The cast drops any fraction, so a value of 3.7 becomes a count of 3; a NaN value
                // becomes 0 under Java's narrowing rules.
                sample.setCount((long) entry.getValue());
                // Suppressed entries are kept in the sample list but excluded from calculation,
                // and no attribute sample is ever marked missing.
                sample.setExcludeFromCalculation(entry.isSuppressed());
                sample.setIsMissing(false);
                sample.setSampleSize(entry.getSampleSize());
                SPCControlLimit ucl = entry.getUpperControlLimit();
                if (ucl != null)
                {
                    sample.setUCL(ucl.getUpper());
                    sample.setCenter(ucl.getCenter());
                    sample.setLCL(ucl.getLower());
                    // Once any entry carries an upper control limit, the flag stays true for the
                    // rest of that dataset's entries.
                    if (!useSetControlLimits)
                        useSetControlLimits = true;
                }
                sample.setSpecificationLimit(entry.getUpperSpecificationLimit());

                // Set on every entry, so the final value is true if any entry had a limit. An
                // empty dataset never reaches this line and leaves the collection's default.
                ret[i].setUseSetControlLimits(useSetControlLimits);
                ret[i].add(sample);
            }
        }

        return ret;
    }

    /**
     * Creates attribute samples, then runs the P, NP, C or U calculator for each dataset, writing
     * totals and limits into each dataset's statistics before all samples go to the output writer.
     */
    private Document processAttributeChart()
    {
        // create samples from values in SPCData
        SPCDataSet[]dataset = this.data.getDataSet();
        AttSamples[] samples = createAttSamples(dataset);
        if (samples == null)
            return null;

        // A fixed sample size is used exactly when no sample-size column was configured; otherwise
        // each sample keeps the size read from its entry.
        boolean fixedSampleSize = (this.data.getSampleSizeColumn() == null);
        if (LOG.isDebugEnabled())
            LOG.debug("Using fixed sample size is "+fixedSampleSize);
        // process each sample
        for (int i = 0; i < samples.length; i++)
        {
        	// The shared sample size is only pushed when it is fixed; the uses-fixed flag itself
        	// is set in both cases.
        	if(fixedSampleSize)
            	samples[i].setFixedSampleSize(this.data.getSampleSize());
        	samples[i].setUsesFixedSampleSize(fixedSampleSize);
            Object o = null;
            // Only the four attribute types reach this method via process, so one branch always
            // assigns o before it is cast below.
            if (this.data.getChartType().getUpperChartType() == SPCChartType.C)
                o = doCCalc (dataset[i], samples[i]);
            else if (this.data.getChartType().getUpperChartType() == SPCChartType.P)
                o = doPCalc (dataset[i], samples[i]);
            else if (this.data.getChartType().getUpperChartType() == SPCChartType.U)
                o = doUCalc (dataset[i], samples[i]);
            else if(this.data.getChartType().getUpperChartType() == SPCChartType.NP)
            	o = doNPCalc(dataset[i], samples[i]);

            // Statistics are per dataset, so every key below is written once for each series.
            SPCSummaryStatistics stat = dataset[i].getStatistics();
            stat.add("TOTALDEFECTS",((AttChartCalc)o).getTotalNonConforming ());
            // Attribute charts have no lower chart, so the lower-chart limit keys are filled with
            // NaN to keep the output keys uniform with variable charts.
            stat.add("LOWERCHARTLCL",Double.NaN);
            stat.add("LOWERCHARTCL",Double.NaN);
            stat.add("LOWERCHARTUCL",Double.NaN);
            // When the calculator was told not to compute limits, the first configured upper
            // control limit of the dataset is reported; with none configured, the three upper keys
            // become NaN.
            if (!((AttChartCalc)o).getCalculateLimits())
            {
                if (LOG.isDebugEnabled())
                    LOG.debug("Using fixed control limits ");
                if (dataset[i].getUpperControlLimits().length > 0)
                {
                    stat.add("UPPERCHARTLCL", dataset[i].getUpperControlLimits()[0].getLower());
                    stat.add("UPPERCHARTCL", dataset[i].getUpperControlLimits()[0].getCenter());
                    stat.add("UPPERCHARTUCL", dataset[i].getUpperControlLimits()[0].getUpper());
                }
                else
                {
                    stat.add("UPPERCHARTLCL", Double.NaN);
                    stat.add("UPPERCHARTCL", Double.NaN);
                    stat.add("UPPERCHARTUCL", Double.NaN);
                }
            }
            else
            {
                stat.add("UPPERCHARTLCL",((AttChartCalc)o).getLCLCalc ());
                stat.add("UPPERCHARTCL",((AttChartCalc)o).getCenterCalc ());
                stat.add("UPPERCHARTUCL",((AttChartCalc)o).getUCLCalc ());
            }
            // Counts every entry, including suppressed ones, because createAttSamples adds one
            // sample per entry.
            stat.add("TOTALSAMPLES",samples[i].size());
        }

        // write spc result
        SPCOutput out = new SPCOutput(this.data.getStartDate(),this.data.getEndDate());
        // Writes the samples for all datasets, not only the statistics, so per-point values reach
        // the output.
        out.writeResult(this.data, samples);
        return out.getDocument();
    }

    /**
     * Uses only the first dataset. It builds histogram cells, then runs an individuals or X-bar
     * calculation so control limits, estimated standard deviation and capability indices exist for
     * the same data.
     */
    private Document processHistogram()
    {
        SPCDataSet dataset = this.data.getDataSet()[0];
        VarSamples samples = buildVariableSamples(dataset);
        // Cell count comes straight from the HistogramCellCount parameter and is combined with
        // automatic cell building.
        int numCells = this.params.getIntParameter("HistogramCellCount");

        // process samples
        if (LOG.isDebugEnabled())
            LOG.debug("doHistogramCalc() start");
        HistogramCalc calc = new HistogramCalc();
        // Set to false whatever the data holds, while the box-whisker and variable paths derive it
        // from suppressed or missing points.
        calc.setHasMissingValues(false);
        calc.setSamples(samples);
        calc.setBuildCellMethod(BuildCellMethods.AutoBuild);
        calc.setNumberCells(numCells);
        calc.calculate();
        if (LOG.isDebugEnabled())
            LOG.debug("doHistogramCalc() complete");

        VarChartCalc chartCalc = null;
        Object o;
        // A subgroup size of 1 selects the individuals calculation; doIndividualCalc also writes 1
        // back into the shared data. Any other size uses the non-short-run X-bar calculation.
        if (this.data.getSubgroupSize() == 1)
            o = doIndividualCalc(dataset, samples, false);
        else
            o = doXBarCalc(dataset, samples, false);

        doStatsCalc(dataset, samples);
        // No lower-chart calculator exists on this path, so no Slocal value reaches the capability
        // calculation.
        doCapabilityCalc(dataset, (VarChartCalc)o, null, samples,
                         this.data.isIgnoreUpperSpecInCalc(), this.data.isIgnoreLowerSpecInCalc());
        doNCStatsCalc(dataset, samples);

        SPCSummaryStatistics stat = dataset.getStatistics();
        stat.add("ESTSTANDARDDEVIATION",((VarChartCalc)o).getEstStdDev ());
        // Same fixed-limit rule as the variable path: configured limits go under the UPPERCHART
        // keys and the computed ones under the CALCULATED keys, so both are reported.
        if (!((VarChartCalc)o).getCalculateLimits())
        {
            if (LOG.isDebugEnabled())
                LOG.debug("Using fixed control limits ");
            if (dataset.getUpperControlLimits().length > 0)
            {
                stat.add("UPPERCHARTLCL", dataset.getUpperControlLimits() [0].getLower());
                stat.add("UPPERCHARTCL", dataset.getUpperControlLimits() [0].getCenter());
                stat.add("UPPERCHARTUCL", dataset.getUpperControlLimits() [0].getUpper());
                stat.add("UPPERCHARTCALCULATEDLCL",((VarChartCalc)o).getLCLCalc ());
                stat.add("UPPERCHARTCALCULATEDCL",((VarChartCalc)o).getCenterCalc ());
                stat.add("UPPERCHARTCALCULATEDUCL",((VarChartCalc)o).getUCLCalc ());
            }
            else
            {
                stat.add("UPPERCHARTLCL", Double.NaN);
                stat.add("UPPERCHARTCL", Double.NaN);
                stat.add("UPPERCHARTUCL", Double.NaN);
            }
        }
        else
        {
            stat.add("UPPERCHARTLCL",((VarChartCalc)o).getLCLCalc ());
            stat.add("UPPERCHARTCL",((VarChartCalc)o).getCenterCalc ());
            stat.add("UPPERCHARTUCL",((VarChartCalc)o).getUCLCalc ());
        }
        stat.add("TOTALSUBGROUPS",((VarChartCalc)o).getSubgroups().size());
        stat.add("TOTALSUBGROUPS",samples.size());
        // write spc result
        SPCOutput out = new SPCOutput(this.data.getStartDate(),this.data.getEndDate());
        // The output gets the dataset and the histogram cells, plus the flag for specification
        // limit transitions.
        out.writeResult(dataset,
                        calc.getCells(),
                        this.data.isEnableSpecificationLimitTrasitions());
        return out.getDocument();
    }

    /**
     * Treats the whole first dataset as a single subgroup, computes the box-and-whisker figures
     * and the mean for it, and reports limits, capability and nonconformance statistics for that
     * one group.
     */
    private Document processBoxWhisk()
    {
        SPCDataSet dataset = this.data.getDataSet()[0];
        VarSamples samples = buildVariableSamples(dataset);

        // process samples
        if (LOG.isDebugEnabled())
            LOG.debug("doBoxWhiskCalc() start");
        Subgroup subgroup = new Subgroup();
        BoxWhisk calc = new BoxWhisk();
        calc.setSpec(dataset.getUpperSpecificationLimit());
        calc.setDoCalcMean(true);
        calc.setSamples(samples);
        // Unlike the histogram path, any suppressed or missing point marks the calculation as
        // having missing values.
        calc.setHasMissingValues(this.data.hasSupressedPoints() ||
                                 this.data.hasMissingPoints());
        // Passing the total sample count as subgroup size makes the calculator form one subgroup
        // covering every point, which is why item 0 is read below.
        calc.setSubgroupSize(samples.size());
        calc.calculate();
        // Configured upper control limits are applied here unconditionally, not only when limit
        // calculation is switched off as in the chart helpers.
        applyControlLimitsToSubgroups(calc.getSubgroups(), dataset, true);
        applySpecificatonLimitsToSubgroup(calc.getSubgroups(), dataset.getUpperSpecificationLimit());
        subgroup = calc.getSubgroups().getItem(0);
        if (LOG.isDebugEnabled())
            LOG.debug("Box Whisker " + subgroup);
        if (LOG.isDebugEnabled())
            LOG.debug("doBoxWhiskCalc() completed");

        // Statistics, capability and nonconformance run on the same samples; the BoxWhisk
        // calculator supplies the estimated standard deviation for capability.
        doStatsCalc(dataset, samples);
        doCapabilityCalc(dataset, calc, null, samples,
                         this.data.isIgnoreUpperSpecInCalc(), this.data.isIgnoreLowerSpecInCalc());
        doNCStatsCalc(dataset, samples);

        SPCSummaryStatistics stat = dataset.getStatistics ();
        stat.add("ESTSTANDARDDEVIATION",calc.getEstStdDev ());
        stat.add("UPPERCHARTLCL",calc.getLCLCalc ());
        stat.add("UPPERCHARTCL",calc.getCenterCalc ());
        stat.add("UPPERCHARTUCL",calc.getUCLCalc ());
        // There is no lower chart for a box plot, so the lower keys are NaN.
        stat.add("LOWERCHARTLCL",Double.NaN);
        stat.add("LOWERCHARTCL",Double.NaN);
        stat.add("LOWERCHARTUCL",Double.NaN);
        stat.add("TOTALSUBGROUPS",calc.getSubgroups ().size ());
        // write spc result
        SPCOutput out = new SPCOutput(this.data.getStartDate(),this.data.getEndDate());
        out.writeBoxWhiskerResult(this.data, subgroup);
        return out.getDocument();
    }

    /**
     * Handles all other chart types. For each dataset it runs one upper and at most one lower
     * calculator, records both sets of limits, and runs the statistics, capability and
     * nonconformance calculations. It then passes the upper and lower subgroup arrays to the
     * output writer.
     */
    private Document processVariableChart() {

        SPCDataSet dataset[] = this.data.getDataSet();
        //validate input
        if (dataset == null) {
            // A null dataset array stops processing here with an unchecked exception instead of
            // returning null like the attribute path.
            throw new RuntimeException ("No datasets found to process");
        }

        // create samples from values in SPCData
        VarSamples[] samples = buildVariableSamples(dataset);
        // Both arrays stay parallel to the datasets; a lower slot stays null when that dataset has
        // no lower calculator.
        Subgroups upperSubgroups[] = new Subgroups[dataset.length];
        Subgroups lowerSubgroups[] = new Subgroups[dataset.length];

        // process each sample
        for (int i = 0; i < dataset.length; i++) {
            Object o = null;
            Object o1 = null;

            // Selects the upper calculator. Short-run variants use the SR calculators, and XBAR
            // falls back to the individuals calculation when the subgroup size is 1.
            switch (this.data.getChartType().getUpperChartType()) {

                case SPCChartType.EWMA:

                    o = doEWMACalc(dataset[i], samples[i]);

                    break;

                case SPCChartType.INDIVIDUALS:

                    o = doIndividualCalc(dataset[i], samples[i], false);

                    break;

                case SPCChartType.MOVING_RANGE:

                    o = doMovingRangeCalc(dataset[i], samples[i], ChartType.Upper, false);

                    break;

                case SPCChartType.RANGE:
                case SPCChartType.SDEV:

                    break;

                case SPCChartType.XBAR:

                    if (this.data.getSubgroupSize() == 1) {
                        o = doIndividualCalc(dataset[i], samples[i], false);
                    } else {
                        o = doXBarCalc(dataset[i], samples[i], false);
                    }

                    break;

                case SPCChartType.MEDIAN:

                    o = doMedianCalc(dataset[i], samples[i]);

                    break;

                case SPCChartType.MOVING_RANGE_SR :

                    o = doMovingRangeCalc(dataset[i], samples[i], ChartType.Upper, true);

                    break;

                case SPCChartType.XBAR_SR :

                    o = doXBarCalc(dataset[i], samples[i], true);

                    break;

                case SPCChartType.INDIVIDUALS_SR :

                    o = doIndividualCalc(dataset[i], samples[i], true);

                    break;

                default:
                    break;
            }

            // Selects the lower calculator independently of the upper one; every lower calculator
            // reads the lower sigma coefficient, lower specification limit and lower rules, except
            // doStdDevCalc, which sets no sigma coefficient.
            switch (this.data.getChartType().getLowerChartType()) {

                case SPCChartType.MOVING_RANGE:

                    o1 = doMovingRangeCalc(dataset[i], samples[i], ChartType.Lower, false);

                    break;

                case SPCChartType.RANGE:

                    o1 = doRangeCalc(dataset[i], samples[i], false);

                    break;

                case SPCChartType.SDEV:

                    o1 = doStdDevCalc(dataset[i], samples[i]);

                    break;

                case SPCChartType.MOVING_RANGE_SR:
                    o1 = doMovingRangeCalc(dataset[i], samples[i],
                                           ChartType.Lower, true);
                    break;

                case SPCChartType.RANGE_SR:
                    o1 = doRangeCalc(dataset[i], samples[i], true);
                    break;

                default:
                        LOG.info("No lower chart type has been processed, lower chart type is " +
                                 this.data.getChartType().getLowerChartType());
                    break;
            }

            //update control limits based on the type of lower chart
            if (o1 == null) {
                // No lower chart: the three lower limit keys still exist, as NaN.
                dataset[i].statistics.add("LOWERCHARTLCL", Double.NaN);
                dataset[i].statistics.add("LOWERCHARTCL", Double.NaN);
                dataset[i].statistics.add("LOWERCHARTUCL", Double.NaN);

            } else if (!((VarChartCalc) o1).getCalculateLimits()) {
                // With fixed lower limits, only the first configured lower control limit is
                // reported; the calculator's own limits are reported beside them under the
                // CALCULATED keys.
                if (dataset[i].getLowerControlLimits().length > 0) {
                    dataset[i].statistics.add("LOWERCHARTLCL", dataset[i].getLowerControlLimits()[0].getLower());
                    dataset[i].statistics.add("LOWERCHARTCL", dataset[i].getLowerControlLimits()[0].getCenter());
                    dataset[i].statistics.add("LOWERCHARTUCL", dataset[i].getLowerControlLimits()[0].getUpper());

                    dataset[i].statistics.add("LOWERCHARTCALCULATEDLCL",
                                              ((VarChartCalc) o1).getLCLCalc());
                    dataset[i].statistics.add("LOWERCHARTCALCULATEDCL",
                                              ((VarChartCalc) o1).getCenterCalc());
                    dataset[i].statistics.add("LOWERCHARTCALCULATEDUCL",
                                              ((VarChartCalc) o1).getUCLCalc());

                } else {
                    dataset[i].statistics.add("LOWERCHARTLCL", Double.NaN);
                    dataset[i].statistics.add("LOWERCHARTCL", Double.NaN);
                    dataset[i].statistics.add("LOWERCHARTUCL", Double.NaN);
                }

            } else {
                // The lower calculator computed its own limits, so those are reported directly.
                dataset[i].statistics.add("LOWERCHARTLCL", ((VarChartCalc) o1).getLCLCalc());
                dataset[i].statistics.add("LOWERCHARTCL", ((VarChartCalc) o1).getCenterCalc());
                dataset[i].statistics.add("LOWERCHARTUCL", ((VarChartCalc) o1).getUCLCalc());
            }

            // Both doStatsCalc and doCapabilityCalc add MEAN and STANDARDDEVIATION; the capability
            // values are added after the statistics values.
            doStatsCalc(dataset[i], samples[i]);
            // The lower calculator is passed so an S chart can hand its Slocal value to the
            // capability calculation.
            doCapabilityCalc(dataset[i], (VarChartCalc) o, (VarChartCalc) o1,
                             samples[i],
                             this.data.isIgnoreUpperSpecInCalc(), this.data.isIgnoreLowerSpecInCalc());
            doNCStatsCalc(dataset[i], samples[i]);

            dataset[i].statistics.add("ESTSTANDARDDEVIATION", ((VarChartCalc) o).getEstStdDev());

            // Same fixed-versus-calculated choice as for the lower chart, now using the upper
            // calculator and the dataset's upper control limits.
            if (!((VarChartCalc) o).getCalculateLimits()) {
                if (LOG.isDebugEnabled())
                    LOG.debug("Using fixed control limits ");
                if (dataset[i].getUpperControlLimits().length > 0) {
                    dataset[i].statistics.add("UPPERCHARTLCL", dataset[i].getUpperControlLimits()[0].getLower());
                    dataset[i].statistics.add("UPPERCHARTCL", dataset[i].getUpperControlLimits()[0].getCenter());
                    dataset[i].statistics.add("UPPERCHARTUCL", dataset[i].getUpperControlLimits()[0].getUpper());
                    dataset[i].statistics.add("UPPERCHARTCALCULATEDLCL",
                                              ((VarChartCalc) o).getLCLCalc());
                    dataset[i].statistics.add("UPPERCHARTCALCULATEDCL",
                                              ((VarChartCalc) o).getCenterCalc());
                    dataset[i].statistics.add("UPPERCHARTCALCULATEDUCL",
                                              ((VarChartCalc) o).getUCLCalc());
                } else {
                    dataset[i].statistics.add("UPPERCHARTLCL", Double.NaN);
                    dataset[i].statistics.add("UPPERCHARTCL", Double.NaN);
                    dataset[i].statistics.add("UPPERCHARTUCL", Double.NaN);
                }

            } else {
                dataset[i].statistics.add("UPPERCHARTLCL", ((VarChartCalc) o).getLCLCalc());
                dataset[i].statistics.add("UPPERCHARTCL", ((VarChartCalc) o).getCenterCalc());
                dataset[i].statistics.add("UPPERCHARTUCL", ((VarChartCalc) o).getUCLCalc());
            }

            dataset[i].statistics.add("TOTALSUBGROUPS", ((VarChartCalc) o).getSubgroups().size());

            // The subgroups, not the raw samples, go to the output, since they carry the limits,
            // specification limits and rule results applied by the helpers.
            upperSubgroups[i] = ((VarChartCalc) o).getSubgroups();

            if (o1 != null) {
                lowerSubgroups[i] = ((VarChartCalc) o1).getSubgroups();
            }
        }

        // write spc result
        SPCOutput out = new SPCOutput(this.data.getStartDate(), this.data.getEndDate());
        // Writes every dataset's upper subgroups and any lower subgroups into one document.
        out.writeResult(this.data, upperSubgroups, lowerSubgroups);

        return out.getDocument();
    }

    /**
     * Computes observed and estimated percent nonconforming and PPM against the dataset's upper
     * specification limit and stores them as statistics.
     */
    private void doNCStatsCalc(SPCDataSet dataset, VarSamples samples)
    {
        LOG.info("doNCStatsCalc() start");

        NCStatsCalc nc = new NCStatsCalc();
        nc.setSamples(samples);
        nc.setUpperSpec(dataset.getUpperSpecificationLimit ());
        nc.calculate();

        SPCSummaryStatistics statistics = dataset.getStatistics ();
        statistics.add("ESTPCTNCOHIGH", nc.getEstPercentNCHigh());
        statistics.add("ESTPCTNCOLOW",nc.getEstPercentNCLow());
        statistics.add("ESTPCTNCOPPM",nc.getEstPercentNCPPM());
        statistics.add("ESTPCTNCOTOTAL",nc.getEstPercentNCTotal());
        statistics.add("PCTNCOHIGH",nc.getPercentNCHigh());
        statistics.add("PCTNCOLOW",nc.getPercentNCLow());
        statistics.add("PCTNCOPPM",nc.getPercentNCPPM());
        statistics.add("PCTNCOTOTAL",nc.getPercentNCTotal());
        statistics.add("PPM",nc.getPPM());
        // On the histogram, box-whisker and variable paths, this is where TOTALDEFECTS comes from;
        // the attribute path takes it from the chart calculator instead.
        statistics.add("TOTALDEFECTS",nc.getTotalNonConformities());

        LOG.info("doNCStatsCalc() completed");
    }

    /**
     * Computes descriptive statistics over all samples with rank statistics, skewness and
     * kurtosis, variance and the Shapiro-Wilk test switched on.
     */
    private void doStatsCalc(SPCDataSet dataset, VarSamples samples)
    {
        LOG.info("doStatsCalc() start");
        StatsCalc sc = new StatsCalc();
        sc.setSamples(samples);
        sc.setDoCalcRankStats(true);
        sc.setDoCalcSkewKurt(true);
        sc.setDoCalcVariance(true);
        sc.setDoWilk(true);
        sc.calculate();

        SPCSummaryStatistics statistics = dataset.getStatistics ();
        statistics.add("MEAN",sc.getMean());
        statistics.add("STANDARDDEVIATION",sc.getStdDev());
        statistics.add("RANGE",sc.getRange());

        // These guards read back the flags set just above, so each block runs when its option was
        // enabled here.
        if(sc.getDoCalcRankStats())
        {
          statistics.add("MAXIMUMVALUE",sc.getMax());
          statistics.add("MINIMUMVALUE",sc.getMin());
        }

        if(sc.getDoWilk())
        {
          statistics.add("SHAPIROWILK",
                               sc.getShapiroWilk());
          statistics.add("SHAPIROWILKSIGNIFICANCE",
                           sc.getShapiroWilkSignificance());
        }


        if(sc.getDoCalcSkewKurt())
        {
          statistics.add("KURTOSIS",sc.getKurtosis());
          statistics.add("SKEWNESS",sc.getSkewness());
        }

        LOG.info("doStatsCalc() completed");
    }

    /**
     * Computes capability and performance indices for one dataset. The specification comes from
     * the upper specification limit, the spec type is narrowed by the ignore flags, and a
     * control-chart standard deviation and Slocal value are used when given.
     */
    private void doCapabilityCalc(SPCDataSet dataset, VarChartCalc calc, VarChartCalc lowerCalc,
                                  VarSamples samples,
                                  boolean ignoreUpperSpec, boolean ignoreLowerSpec)
    {
        LOG.info("doCapabilityCalc() start");
        CapabilityCalc cc = new CapabilityCalc();
        // Spec type is narrowed only when exactly one side is ignored: ignoring upper alone gives
        // LowerOnly, ignoring lower alone gives UpperOnly. Ignoring both or neither leaves the
        // spec as the dataset supplies it.
        if(ignoreUpperSpec && !ignoreLowerSpec)
        {
          LOG.info("Only lower spec. specified");
          cc.setSpec(dataset.getUpperSpecificationLimit());
          cc.getSpec().setSpecType(SpecTypes.LowerOnly);
        }
        else if(ignoreLowerSpec && !ignoreUpperSpec)
        {
            LOG.info("Only upper spec. specified");
            cc.setSpec(dataset.getUpperSpecificationLimit());
            cc.getSpec().setSpecType(SpecTypes.UpperOnly);
        }
        else
          cc.setSpec(dataset.getUpperSpecificationLimit());
        cc.setSamples(samples);
        cc.setUseCalculatedMean(true);
        // With no chart calculator, the capability calculation is told not to use a chart standard
        // deviation; otherwise the chart's estimated standard deviation is handed over.
        if(calc == null)
            cc.setUseStdDevFromControlChart(false);
        else
        {
            cc.setUseStdDevFromControlChart(true);
            cc.setEstStdDevFromControlChart(calc.getEstStdDev());
        }
        // The instanceof test already excludes null; Slocal is passed only when the lower
        // calculator is an S-chart calculator.
        if(lowerCalc != null && lowerCalc instanceof StdDevCalc)
            cc.setSlocal(((StdDevCalc)lowerCalc).getSlocal());
        cc.calculate();

        SPCSummaryStatistics statistics = dataset.getStatistics ();
        statistics.add("CP",cc.getCp());
        statistics.add("CPK",cc.getCpk());
        statistics.add("CPL",cc.getCpl());
        statistics.add("CPM",cc.getCpm());
        statistics.add("CPU",cc.getCpu());
        statistics.add("CR",cc.getCr());
        statistics.add("EST_CP",cc.getEstCp());
        statistics.add("EST_CPK",cc.getEstCpk());
        statistics.add("CPFIX",cc.getCpfix());
        statistics.add("CPKFIX",cc.getCpkfix());
        statistics.add("EST_CPL",cc.getEstCpl());
        statistics.add("EST_CPM",cc.getEstCpm());
        statistics.add("EST_CPU",cc.getEstCpu());
        statistics.add("EST_CR",cc.getEstCr());
        statistics.add("EST_ZLSL",cc.getEstZLSL());
        statistics.add("EST_ZUSL",cc.getEstZUSL());
        statistics.add("MEAN",cc.getMean());
        statistics.add("PP",cc.getPp());
        statistics.add("PPK",cc.getPpk());
        statistics.add("PPFIT",cc.getPfit());
        statistics.add("PPKFIT",cc.getPpkfit());
        statistics.add("PR",cc.getPr());
        statistics.add("STANDARDDEVIATION",cc.getStdDev());
        statistics.add("ZLSL",cc.getZLSL());
        statistics.add("ZMIN",cc.getZMIN());
        statistics.add("ZUSL",cc.getZUSL());
        LOG.info("doCapabilityCalc() completed");
    }

    /**
     * Configures an individuals calculation (short-run when requested) on the upper side. It
     * builds single-point subgroups, applies fixed limits or specification limits, attaches active
     * upper rules, calculates, and records the average range.
     */
    private IndividualsCalc doIndividualCalc(SPCDataSet dataset, VarSamples samples, boolean isShortRun)
    {
        LOG.info("doIndividualCalc() start");
        IndividualsCalc o;
        if(isShortRun)
          o = new IndividualsSRCalc();
        else
          o = new IndividualsCalc();
        o.setSpec(dataset.getUpperSpecificationLimit());
        o.setSigmaCoefficient(this.data.getUpperSigmaCoefficient());
        o.setSamples(samples);
        // Writes to the shared data, so every later step in the same process call, including
        // lower-chart calculators and control-limit lookup, sees a subgroup size of 1.
        this.data.setSubgroupSize(1);
        o.setHasMissingValues(this.data.hasSupressedPoints()
                              || this.data.hasMissingPoints());
        // Excluded subgroups depend only on suppressed points, while missing values also count NaN
        // points.
        o.setHasExcludedSubgroups(this.data.hasSupressedPoints());
        // Subgroups must exist before limits and specification limits are attached below, and
        // calculate must come last.
        o.buildSubgroups();
        boolean bCalculateControlLimits = this.params.getBooleanParameter("UpperCalculateControlLimits");
        o.setCalculateLimits(bCalculateControlLimits);
        // Configured limits are copied onto the subgroups only when limit calculation is off; with
        // calculation on, the subgroups keep whatever the calculator produces.
        if(!bCalculateControlLimits)
            applyControlLimitsToSubgroups(o.getSubgroups(), dataset, true);
        applySpecificatonLimitsToSubgroup(o.getSubgroups(), dataset.getUpperSpecificationLimit());
        // Rules are attached only when an upper rule set exists and at least one rule is active;
        // otherwise rule checking is switched off.
        WesternElectricRules wecoRules = this.rules.getUpperRules();
        if(wecoRules != null && wecoRules.hasActiveRule())
        {
            o.setRules(wecoRules);
            o.setHasRules(true);
        }
        else
            o.setHasRules(false);
        o.calculate();
        dataset.statistics.add("RANGEBAR", o.getRbarCalc());

        LOG.info("doIndividualCalc() completed");

        return o;
    }

    /**
     * Same sequence as doIndividualCalc, but with the configured subgroup size and the display
     * type of the lower chart, so the X-bar calculator knows which dispersion chart accompanies
     * it.
     */
    private XbarCalc doXBarCalc(SPCDataSet dataset, VarSamples samples, boolean isShortRun)
    {
        LOG.info("doXBarCalc() start");
        XbarCalc o;

        if(isShortRun)
         o = new XbarSRCalc();
        else
         o = new XbarCalc();

        // SR lower types map to None here, so short-run X-bar calculations get None as their lower
        // display type.
        DisplayChartTypes displayChartType = getDisplayChartType(this.data);
        o.setLowerChartType(displayChartType);
        o.setSpec(dataset.getUpperSpecificationLimit());
        o.setSigmaCoefficient(this.data.getUpperSigmaCoefficient());
        o.setHasMissingValues(this.data.hasSupressedPoints()
          || this.data.hasMissingPoints());
        o.setSamples(samples);
        o.setSubgroupSize(this.data.getSubgroupSize());
        o.buildSubgroups();
        boolean bCalculateControlLimits = this.params.getBooleanParameter("UpperCalculateControlLimits");
        o.setCalculateLimits(bCalculateControlLimits);
        if(!bCalculateControlLimits)
            applyControlLimitsToSubgroups(o.getSubgroups(), dataset, true);
        applySpecificatonLimitsToSubgroup(o.getSubgroups(), dataset.getUpperSpecificationLimit());
        WesternElectricRules wecoRules = this.rules.getUpperRules();
        if(wecoRules != null && wecoRules.hasActiveRule())
        {
            o.setRules(wecoRules);
            o.setHasRules(true);
        }
        else
            o.setHasRules(false);
        o.calculate();
        dataset.statistics.add("RANGEBAR", o.getRbarCalc());

        LOG.info("doXBarCalc() completed");
        return o;
    }

    /**
     * Same configure, build, apply-limits, attach-rules, calculate sequence as the X-bar helper
     * for a median chart, without a lower display type.
     */
    private MedianCalc doMedianCalc(SPCDataSet dataset, VarSamples samples)
    {
        LOG.info("doMedianCalc() start");
        MedianCalc o;
        o = new MedianCalc();
        o.setSpec(dataset.getUpperSpecificationLimit());
        o.setSigmaCoefficient(this.data.getUpperSigmaCoefficient());
        o.setHasMissingValues(this.data.hasSupressedPoints()
          || this.data.hasMissingPoints());
        o.setSamples(samples);
        o.setSubgroupSize(this.data.getSubgroupSize());
        o.buildSubgroups();
        boolean bCalculateControlLimits = this.params.getBooleanParameter("UpperCalculateControlLimits");
        o.setCalculateLimits(bCalculateControlLimits);
        if(!bCalculateControlLimits)
            applyControlLimitsToSubgroups(o.getSubgroups(), dataset, true);
        applySpecificatonLimitsToSubgroup(o.getSubgroups(), dataset.getUpperSpecificationLimit());
        WesternElectricRules wecoRules = this.rules.getUpperRules();
        if(wecoRules != null && wecoRules.hasActiveRule())
        {
            o.setRules(wecoRules);
            o.setHasRules(true);
        }
        else
            o.setHasRules(false);
        o.calculate();
        dataset.statistics.add("RANGEBAR", o.getRbarCalc());

        LOG.info("doMedianCalc() completed");
        return o;
    }

    /**
     * Configures an EWMA calculation on the upper side with smoothing factor Lambda, then follows
     * the same sequence as the other upper helpers.
     */
    private EWMACalc doEWMACalc(SPCDataSet dataset, VarSamples samples)
    {
        LOG.info("doEWMACalc() start");
        EWMACalc o;
        o = new EWMACalc();
        DisplayChartTypes displayChartType = getDisplayChartType(this.data);
        o.setLowerChartType(displayChartType);
        o.setSpec(dataset.getUpperSpecificationLimit());
        o.setSigmaCoefficient(this.data.getUpperSigmaCoefficient());
        // Read straight from the parameters with no range check in this method.
        double lambda = this.params.getDoubleParameter("Lambda");
        o.setLambda(lambda);
        o.setHasMissingValues(this.data.hasSupressedPoints()
          || this.data.hasMissingPoints());
        o.setSamples(samples);
        o.setSubgroupSize(this.data.getSubgroupSize());
        o.buildSubgroups();
        boolean bCalculateControlLimits = this.params.getBooleanParameter("UpperCalculateControlLimits");
        o.setCalculateLimits(bCalculateControlLimits);
        if(!bCalculateControlLimits)
            applyControlLimitsToSubgroups(o.getSubgroups(), dataset, true);
        applySpecificatonLimitsToSubgroup(o.getSubgroups(), dataset.getUpperSpecificationLimit());
        WesternElectricRules wecoRules = this.rules.getUpperRules();
        if(wecoRules != null && wecoRules.hasActiveRule())
        {
            o.setRules(wecoRules);
            o.setHasRules(true);
        }
        else
            o.setHasRules(false);

        /*
         * If the parameter "UseSubGroupAvg" is set, use this value, otherwise follow the
         * calculate-control-limits setting
         */
        if(this.params.getParameter("UseSubGroupAvg") != null)
            o.setmUseSubgroupAvg(this.params.getBooleanParameter("UseSubGroupAvg"));
        else
            o.setmUseSubgroupAvg(bCalculateControlLimits);
        o.calculate();
        dataset.statistics.add("RANGEBAR", o.getRbarCalc());

        LOG.info("doEWMACalc() completed");
        return o;
    }

    /**
     * Builds a moving range calculator for either chart side. The side picks the sigma
     * coefficient, the specification limit, the CalculateControlLimits parameter, the dataset's
     * control limits and the rule set. Unlike the other chart helpers, it adds no RANGEBAR
     * statistic.
     */
    private MovingRangeCalc doMovingRangeCalc(SPCDataSet dataset, VarSamples samples, ChartType chartType, boolean isShortRun)
    {
        LOG.info("doMovingRangeCalc() start");
        boolean upperChart = ChartType.Upper.equals(chartType);
        MovingRangeCalc o;
        if(isShortRun)
          o = new MovingRangeSRCalc(chartType);
        else
          o = new MovingRangeCalc(chartType);

        SPCSpecificationLimit specLimit = null;

        if (upperChart)
        {
            o.setSigmaCoefficient(this.data.getUpperSigmaCoefficient());
            specLimit = dataset.getUpperSpecificationLimit();
        }
        else
        {
            o.setSigmaCoefficient(this.data.getLowerSigmaCoefficient());
            specLimit = dataset.getLowerSpecificationLimit();
        }

        o.setSpec(specLimit);
        o.setHasMissingValues(this.data.hasSupressedPoints()
          || this.data.hasMissingPoints());
        o.setSubgroupSize(this.data.getSubgroupSize());
        o.setSamples(samples);
        o.buildSubgroups();
        // The prefix forms the parameter key, e.g. a lower chart reads LowerCalculateControlLimits
        // and an upper chart reads UpperCalculateControlLimits.
        String prefix = upperChart?"Upper":"Lower";

        boolean bCalculateControlLimits = this.params.getBooleanParameter(prefix + "CalculateControlLimits");
        o.setCalculateLimits(bCalculateControlLimits);
        if(!bCalculateControlLimits)
            applyControlLimitsToSubgroups(o.getSubgroups(), dataset, upperChart);
        applySpecificatonLimitsToSubgroup(o.getSubgroups(), specLimit);

        // Upper charts use the upper rules and lower charts the lower rules, matching the
        // control-limit side chosen above.
        WesternElectricRules wecoRules = ChartType.Upper.equals(chartType)? this.rules.getUpperRules() : this.rules.getLowerRules();
        if(wecoRules != null && wecoRules.hasActiveRule())
        {
            o.setRules(wecoRules);
            o.setHasRules(true);
        }
        else
            o.setHasRules(false);
        o.calculate();
        LOG.info("doMovingRangeCalc() completed");
        return o;
    }

    /**
     * Always a lower-chart calculation: lower specification limit, lower sigma coefficient,
     * LowerCalculateControlLimits, lower control limits and lower rules, with the short-run
     * variant when requested.
     */
    private RangeCalc doRangeCalc(SPCDataSet dataset, VarSamples samples, boolean isShortRun)
    {
        LOG.info("doRangeCalc() start");
        RangeCalc o;
        if(isShortRun)
          o = new RangeSRCalc();
        else
          o = new RangeCalc();
        o.setSpec(dataset.getLowerSpecificationLimit());
        o.setSigmaCoefficient(this.data.getLowerSigmaCoefficient());
        o.setHasMissingValues(this.data.hasSupressedPoints()
          || this.data.hasMissingPoints());
        o.setSubgroupSize(this.data.getSubgroupSize());
        o.setSamples(samples);
        o.buildSubgroups();

        boolean bCalculateControlLimits = this.params.getBooleanParameter("LowerCalculateControlLimits");
        o.setCalculateLimits(bCalculateControlLimits);
        if(!bCalculateControlLimits)
            applyControlLimitsToSubgroups(o.getSubgroups(), dataset, false);
        applySpecificatonLimitsToSubgroup(o.getSubgroups(), dataset.getLowerSpecificationLimit());

        WesternElectricRules wecoRules = this.rules.getLowerRules();
        if(wecoRules != null && wecoRules.hasActiveRule())
        {
            o.setRules(wecoRules);
            o.setHasRules(true);
        }
        else
            o.setHasRules(false);
        o.calculate();

        LOG.info("doRangeCalc() completed");
        return o;
    }

    /**
     * Lower-chart S calculation following the same sequence as doRangeCalc, except that no sigma
     * coefficient is set here.
     */
    private StdDevCalc doStdDevCalc(SPCDataSet dataset, VarSamples samples)
    {
        LOG.info("doStdDevCalc() start");
        StdDevCalc o;
        o = new StdDevCalc();
        o.setSpec(dataset.getLowerSpecificationLimit());
        o.setHasMissingValues(this.data.hasSupressedPoints()
          || this.data.hasMissingPoints());
        o.setSubgroupSize(this.data.getSubgroupSize());
        o.setSamples(samples);
        o.buildSubgroups();
        boolean bCalculateControlLimits = this.params.getBooleanParameter("LowerCalculateControlLimits");
        o.setCalculateLimits(bCalculateControlLimits);
        if(!bCalculateControlLimits)
            applyControlLimitsToSubgroups(o.getSubgroups(), dataset, false);
        applySpecificatonLimitsToSubgroup(o.getSubgroups(), dataset.getLowerSpecificationLimit());
        WesternElectricRules wecoRules = this.rules.getLowerRules();
        if(wecoRules != null && wecoRules.hasActiveRule())
        {
            o.setRules(wecoRules);
            o.setHasRules(true);
        }
        else
            o.setHasRules(false);
        o.calculate();
        LOG.info("doStdDevCalc() completed");
        return o;
    }

    /**
     * Configures and runs a P calculation for one dataset using its upper control limits, upper
     * specification limits and the attribute rule set.
     */
    private PCalc doPCalc(SPCDataSet dataset, AttSamples samples)
    {
        LOG.info("doPCalc() start");
        PCalc o = new PCalc();
        SPCControlLimit[] controlLimits = dataset.getUpperControlLimits ();
        o.setSamples (samples);
        // Only a null array is tested, so an empty limits array still switches configured limits
        // on.
        if (controlLimits != null)
            o.setUseSetControlLimits (true);
        boolean bCalculateControlLimits = this.params.getBooleanParameter("UpperCalculateControlLimits");
        if (LOG.isDebugEnabled())
            LOG.debug("Calculate Control limits is set to "+bCalculateControlLimits);
        o.setCalculateLimits (bCalculateControlLimits);
        // LSL and USL both come from the upper specification limit, as attribute charts have only
        // one chart side.
        o.setLSL(dataset.getUpperSpecificationLimit ().getLSL ());
        o.setUSL (dataset.getUpperSpecificationLimit ().getUSL ());

        // Unlike the variable helpers, the attribute rules are assigned even when inactive;
        // hasActiveRule alone decides whether rule checking is on.
        AttRules attrRules = this.rules.getAttRules ();
        o.setRules(attrRules);
        o.setHasRules(attrRules.hasActiveRule ());
        o.calculate ();
        LOG.info("doPCalc() completed");
        return o;
    }

    /**
     * Same configuration steps as doPCalc, for an NP calculator.
     */
    private NPCalc doNPCalc(SPCDataSet dataset, AttSamples samples)
    {
        LOG.info("doNPCalc() start");
        NPCalc o = new NPCalc();
        SPCControlLimit[] controlLimits = dataset.getUpperControlLimits ();
        o.setSamples (samples);
        if (controlLimits != null)
            o.setUseSetControlLimits (true);
        boolean bCalculateControlLimits = this.params.getBooleanParameter("UpperCalculateControlLimits");
        if (LOG.isDebugEnabled())
            LOG.debug("Calculate Control limits is set to "+bCalculateControlLimits);
        o.setCalculateLimits (bCalculateControlLimits);
        o.setLSL(dataset.getUpperSpecificationLimit ().getLSL ());
        o.setUSL (dataset.getUpperSpecificationLimit ().getUSL ());
        AttRules attrRules = this.rules.getAttRules ();
        o.setRules(attrRules);
        o.setHasRules(attrRules.hasActiveRule ());
        o.calculate ();
        LOG.info("doNPCalc() completed");
        return o;
    }

    /**
     * Same configuration steps as doPCalc, for a U calculator.
     */
    private UCalc doUCalc(SPCDataSet dataset, AttSamples samples)
    {
        LOG.info("doUCalc() start");
        UCalc o = new UCalc();
        SPCControlLimit[] controlLimits = dataset.getUpperControlLimits ();
        o.setSamples (samples);
        if (controlLimits != null)
            o.setUseSetControlLimits (true);
        boolean bCalculateControlLimits = this.params.getBooleanParameter("UpperCalculateControlLimits");
        if (LOG.isDebugEnabled())
            LOG.debug("Calculate Control limits is set to "+bCalculateControlLimits);
        o.setCalculateLimits (bCalculateControlLimits);
        o.setLSL(dataset.getUpperSpecificationLimit ().getLSL ());
        o.setUSL (dataset.getUpperSpecificationLimit ().getUSL ());
        AttRules attrRules = this.rules.getAttRules ();
        o.setRules(attrRules);
        o.setHasRules(attrRules.hasActiveRule ());
        o.calculate ();
        LOG.info("doUCalc() completed");
        return o;
    }

    /**
     * Same configuration steps as doPCalc, for a C calculator.
     */
    private CCalc doCCalc(SPCDataSet dataset, AttSamples samples)
    {
        LOG.info("doCCalc() start");
        CCalc o = new CCalc();
        SPCControlLimit[] controlLimits = dataset.getUpperControlLimits ();
        o.setSamples (samples);
        if (controlLimits != null)
            o.setUseSetControlLimits (true);
        boolean bCalculateControlLimits = this.params.getBooleanParameter("UpperCalculateControlLimits");
        if (LOG.isDebugEnabled())
            LOG.debug("Calculate Control limits is set to "+bCalculateControlLimits);
        o.setCalculateLimits (bCalculateControlLimits);
        o.setLSL(dataset.getUpperSpecificationLimit ().getLSL ());
        o.setUSL (dataset.getUpperSpecificationLimit ().getUSL ());
        AttRules attrRules = this.rules.getAttRules ();
        o.setRules(attrRules);
        o.setHasRules(attrRules.hasActiveRule ());
        o.calculate ();
        LOG.info("doCCalc() completed");
        return o;
    }

    /**
     * Attaches the same specification limit object to every subgroup; a null subgroup collection
     * is ignored.
     */
    private static void applySpecificatonLimitsToSubgroup(Subgroups subgroups, SPCSpecificationLimit specLimit)
    {
        if(subgroups == null)
            return;

        for (int i = 0; i < subgroups.size(); i++)
            subgroups.getItem(i).setSpecificationLimit(specLimit);
    }

    /**
     * Copies configured control limits from the dataset entries onto the built subgroups, taking
     * each subgroup's limits from one boundary entry, then marks the collection as using
     * configured limits.
     */
    private void applyControlLimitsToSubgroups(Subgroups subgroups, SPCDataSet dataset, boolean upperChart)
    {
        if(subgroups == null)
            return;

        for (int i = 0; i < subgroups.size(); i++)
        {
            Subgroup subgroup = subgroups.getItem(i);
            int lastEntryIndex = 0;
            // With subgroup size 5, subgroup 2 reads entry 14 in normal order and entry 10 in
            // reversed order; with size 1 both give entry i.
            if (this.data.isReversePointOrder())
                lastEntryIndex = i * this.data.getSubgroupSize();
            else
                lastEntryIndex = (this.data.getSubgroupSize() * (i + 1)) - 1;

            SPCControlLimit contrLimit = null;
            // An entry reported as null leaves the subgroup without configured limits instead of
            // failing.
            if (dataset.get(lastEntryIndex) != null)
            {
                if (upperChart)
                   contrLimit = dataset.get(lastEntryIndex).getUpperControlLimit ();
                else
                    contrLimit = dataset.get(lastEntryIndex).getLowerControlLimit();
            }
            // Subgroups whose entry carries no limit for the chosen side keep the limits they
            // already had.
            if (contrLimit != null)
            {
                subgroup.setUCL(contrLimit.getUpper());
                subgroup.setCTR(contrLimit.getCenter());
                subgroup.setLCL(contrLimit.getLower());
            }

        }
        // Set even if no subgroup received a limit.
        subgroups.setUseSetControlLimits(true);
    }

    /**
     * Maps the lower chart type to the library's display type; only MOVING_RANGE, RANGE and SDEV
     * have a match, and everything else, including the short-run types, gives None.
     */
    private DisplayChartTypes getDisplayChartType(SPCData data)
    {
        DisplayChartTypes type = DisplayChartTypes.None;
        switch (data.getChartType().getLowerChartType())
        {
            case SPCChartType.MOVING_RANGE:
                type = DisplayChartTypes.MovingRange;
                break;

            case SPCChartType.RANGE:
                type = DisplayChartTypes.Range;
                break;

            case SPCChartType.SDEV:
                type = DisplayChartTypes.StdDev;
                break;

            default:
                break;
        }
        return type;
    }
    /**
     * Builds one VarSamples per dataset in the same order; a null array gives null.
     */
    private VarSamples[] buildVariableSamples(SPCDataSet[] data)
    {
        if(data == null)
            return null;

        VarSamples[] ret = new VarSamples[data.length];
        for(int i = 0; i < data.length; i++)
            ret[i] = buildVariableSamples(data[i]);
        return ret;
    }
    /**
     * Converts one dataset into variable samples. It flags missing and suppressed points and
     * copies material and target values from the attribute columns named MATERIAL and TARGET.
     */
    private VarSamples buildVariableSamples(SPCDataSet data)
    {
        if(data == null)
            return null;

        int materialColIndex = -1;
        int targetColIndex = -1;

        // Column names match case-insensitively; if a name repeats, the last matching index wins
        // because the loop keeps overwriting it.
        String[] attrCols = this.data.getAttributeColumns();
        for(int i = 0;attrCols!= null && i < attrCols.length; i++)
        {
            if(attrCols[i].equalsIgnoreCase("MATERIAL"))
                materialColIndex = i;
            else if(attrCols[i].equalsIgnoreCase("TARGET"))
                targetColIndex = i;
        }

        VarSamples ret = new VarSamples();
        for(int i = 0; i < data.size(); i++)
        {
            SPCDataEntry entry = data.get(i);
            final double value = entry.getValue();
            // A NaN value is the only sign of a missing point.
            final boolean missing = Double.isNaN(value);
            final boolean exclude = entry.isSuppressed();
            VarSample s = new VarSample();
            s.setValue(value);
            // A suppressed point is excluded both from its subgroup and from calculations.
            s.setExcludeSubgroup(exclude);
            s.setExcludeFromCalculation(exclude);
            s.setIsMissing(missing);
            // A point is included only when it is neither suppressed nor missing; e.g. a NaN value
            // that is not suppressed gives missing true, exclude false and include false.
            s.setInclude(!exclude && !missing);

            String[] attrs = entry.getAttributes();
            if(attrs != null)
            {
                if(materialColIndex >= 0 && attrs.length > materialColIndex)
                    s.setMaterial(attrs[materialColIndex]);
                // Entries whose attribute array is too short for a found column simply get no
                // material or target.
                if(targetColIndex >= 0 && attrs.length > targetColIndex )
                    s.setTarget(SPCUtil.parseDouble(attrs[targetColIndex]));
            }
            ret.add(s);
        }
        return ret;
    }
}
