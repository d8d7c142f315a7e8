package com.sap.spc.variable;

/**
 * The X-bar chart: subgroup means around the mean of all values, with limits at
 * sigmaCoefficient standard errors of a subgroup mean (sigma / sqrt(n)). With the usual
 * coefficient of 3 and a range chart this is the grand mean +/- A2 * R-bar.
 */
public class XbarCalc extends VarChartCalc {

    protected void computeLimits() {
        double center = grandMean();
        estStdDev = processSigma();
        double k = k();
        double w = k * estStdDev / Math.sqrt(nominalSize());
        centerCalc = center;
        lclCalc = center - w;
        uclCalc = center + w;
        for (int i = 0; i < subgroups.size(); i++) {
            Subgroup subgroup = subgroups.getItem(i);
            double wi = k * estStdDev / Math.sqrt(sizeOf(subgroup));
            setLimits(subgroup, center - wi, center, center + wi);
        }
    }

    protected double plotValue(Subgroup subgroup) {
        return subgroup.getMean();
    }
}
