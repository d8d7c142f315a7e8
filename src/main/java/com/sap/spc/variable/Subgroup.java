package com.sap.spc.variable;

import com.sap.spc.common.Specification;
import com.sap.spc.rules.RuleResults;
import com.sap.spc.statistical.StatsCalc;

import java.util.Arrays;

/**
 * One subgroup of a variable chart: its samples, the statistics of the values that take part in
 * calculations, the control limits and specification that apply to it, and the results of the
 * chart rules at its point. Statistics of a subgroup without such values are NaN.
 */
public class Subgroup {

    private final VarSamples samples = new VarSamples();
    private int count;
    private boolean excludeFromCalc;

    private double mean = Double.NaN;
    private double median = Double.NaN;
    private double range = Double.NaN;
    private double stdDev = Double.NaN;
    private double min = Double.NaN;
    private double max = Double.NaN;
    private double firstQuartile = Double.NaN;
    private double thirdQuartile = Double.NaN;
    private double whiskerLo = Double.NaN;
    private double whiskerHi = Double.NaN;
    private double ewma = Double.NaN;

    private double lcl = Double.NaN;
    private double ctr = Double.NaN;
    private double ucl = Double.NaN;
    private Specification spec;
    private RuleResults results;

    /**
     * Works out the statistics from the first n of the given values. The whiskers reach the most
     * extreme values within 1.5 interquartile ranges of the quartiles.
     */
    void compute(double[] values, int n, boolean exclude) {
        this.count = n;
        this.excludeFromCalc = exclude;
        if (n == 0) {
            return;
        }
        double[] x = Arrays.copyOf(values, n);
        Arrays.sort(x);
        mean = StatsCalc.mean(x);
        stdDev = StatsCalc.stdDev(x, mean);
        min = x[0];
        max = x[n - 1];
        range = max - min;
        median = StatsCalc.percentile(x, n, 0.5);
        firstQuartile = StatsCalc.percentile(x, n, 0.25);
        thirdQuartile = StatsCalc.percentile(x, n, 0.75);
        double fence = 1.5 * (thirdQuartile - firstQuartile);
        whiskerLo = max;
        whiskerHi = min;
        for (int i = 0; i < n; i++) {
            if (x[i] >= firstQuartile - fence) {
                whiskerLo = Math.min(whiskerLo, x[i]);
            }
            if (x[i] <= thirdQuartile + fence) {
                whiskerHi = Math.max(whiskerHi, x[i]);
            }
        }
    }

    public VarSamples getSamples() {
        return samples;
    }

    /** The number of values that take part in calculations. */
    public int getCount() {
        return count;
    }

    /** True when a sample of the subgroup takes it out of the limit calculation. */
    public boolean getExcludeFromCalc() {
        return excludeFromCalc;
    }

    public double getMean() {
        return mean;
    }

    public double getMedian() {
        return median;
    }

    /** The range of the values, or on a moving range chart the moving range at this subgroup. */
    public double getRange() {
        return range;
    }

    void setRange(double range) {
        this.range = range;
    }

    public double getStdDev() {
        return stdDev;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getFirstQuartile() {
        return firstQuartile;
    }

    public double getThirdQuartile() {
        return thirdQuartile;
    }

    public double getWhiskerLo() {
        return whiskerLo;
    }

    public double getWhiskerHi() {
        return whiskerHi;
    }

    /** The exponentially weighted moving average at this subgroup, on an EWMA chart. */
    public double getEWMA() {
        return ewma;
    }

    void setEWMA(double ewma) {
        this.ewma = ewma;
    }

    public double getLCL() {
        return lcl;
    }

    public void setLCL(double lcl) {
        this.lcl = lcl;
    }

    public double getCTR() {
        return ctr;
    }

    public void setCTR(double ctr) {
        this.ctr = ctr;
    }

    public double getUCL() {
        return ucl;
    }

    public void setUCL(double ucl) {
        this.ucl = ucl;
    }

    public void setSpecificationLimit(Specification spec) {
        this.spec = spec;
    }

    public double getLSL() {
        return spec == null ? Double.NaN : spec.getLSL();
    }

    public double getTarget() {
        return spec == null ? Double.NaN : spec.getTarget();
    }

    public double getUSL() {
        return spec == null ? Double.NaN : spec.getUSL();
    }

    /** The specification limits the rules check: NaN for a side that does not apply. */
    double ruleLSL() {
        return spec != null && spec.hasLower() ? spec.getLSL() : Double.NaN;
    }

    double ruleUSL() {
        return spec != null && spec.hasUpper() ? spec.getUSL() : Double.NaN;
    }

    /** The results of the active rules at this subgroup's point, null when no rules ran. */
    public RuleResults getResults() {
        return results;
    }

    void setResults(RuleResults results) {
        this.results = results;
    }

    public String toString() {
        return "Subgroup[n=" + count + ", mean=" + mean + ", median=" + median + ", range=" + range
               + ", min=" + min + ", max=" + max + ", Q1=" + firstQuartile + ", Q3=" + thirdQuartile
               + ", LCL=" + lcl + ", CL=" + ctr + ", UCL=" + ucl + "]";
    }
}
