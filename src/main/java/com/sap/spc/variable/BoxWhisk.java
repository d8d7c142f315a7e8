package com.sap.spc.variable;

import com.sap.spc.statistical.StatsCalc;

import java.util.Arrays;

/**
 * The box-and-whisker plot: each subgroup (usually one holding all samples) gets its quartiles,
 * whiskers, minimum, maximum and mean. Its limits are the natural process limits of all values:
 * the center (the mean, or the median when the mean is not wanted) +/- sigmaCoefficient times the
 * sample standard deviation.
 */
public class BoxWhisk extends VarChartCalc {

    private boolean doCalcMean;

    /** True to center the limits on the mean, false on the median. */
    public void setDoCalcMean(boolean doCalcMean) {
        this.doCalcMean = doCalcMean;
    }

    /** Builds the subgroups from the samples, then calculates. */
    public void calculate() {
        buildSubgroups();
        super.calculate();
    }

    protected void computeLimits() {
        double[] x = new double[samples == null ? 0 : samples.size()];
        int n = 0;
        for (int i = 0; i < x.length; i++) {
            VarSample sample = samples.getItem(i);
            if (takesPart(sample)) {
                x[n++] = valueOf(sample);
            }
        }
        x = Arrays.copyOf(x, n);
        Arrays.sort(x);
        double mean = StatsCalc.mean(x);
        estStdDev = StatsCalc.stdDev(x, mean);
        centerCalc = doCalcMean ? mean : StatsCalc.percentile(x, n, 0.5);
        lclCalc = centerCalc - k() * estStdDev;
        uclCalc = centerCalc + k() * estStdDev;
        for (int i = 0; i < subgroups.size(); i++) {
            setLimits(subgroups.getItem(i), lclCalc, centerCalc, uclCalc);
        }
    }

    protected double plotValue(Subgroup subgroup) {
        return subgroup.getMean();
    }
}
