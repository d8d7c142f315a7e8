package com.sap.spc.variable;

/**
 * The individuals chart: each value is its own subgroup, plotted around the mean of all values
 * with limits at sigmaCoefficient times MR-bar / d2(2), the standard deviation estimated from the
 * average moving range (for 3 that is the mean +/- 2.66 MR-bar).
 */
public class IndividualsCalc extends VarChartCalc {

    private boolean hasExcludedSubgroups;

    /** True when some values are suppressed and must leave the limit calculation. */
    public void setHasExcludedSubgroups(boolean hasExcludedSubgroups) {
        this.hasExcludedSubgroups = hasExcludedSubgroups;
    }

    protected boolean checkExcluded() {
        return hasExcludedSubgroups;
    }

    protected void computeLimits() {
        double center = grandMean();
        estStdDev = movingRangeBar() / d2(2);
        double w = k() * estStdDev;
        centerCalc = center;
        lclCalc = center - w;
        uclCalc = center + w;
        for (int i = 0; i < subgroups.size(); i++) {
            setLimits(subgroups.getItem(i), lclCalc, centerCalc, uclCalc);
        }
    }

    protected double plotValue(Subgroup subgroup) {
        return subgroup.getMean();
    }
}
