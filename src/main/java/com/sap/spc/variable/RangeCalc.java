package com.sap.spc.variable;

/**
 * The range chart: subgroup ranges around d2 * sigma (R-bar for equal subgroups), with limits
 * d2 * sigma +/- sigmaCoefficient * d3 * sigma, never below 0, where sigma is the average of
 * R / d2. For a coefficient of 3 these are D3 * R-bar and D4 * R-bar.
 */
public class RangeCalc extends VarChartCalc {

    protected void computeLimits() {
        estStdDev = withinSigma();
        double k = k();
        int nominal = nominalSize();
        centerCalc = d2(nominal) * estStdDev;
        lclCalc = Math.max(0.0, centerCalc - k * d3(nominal) * estStdDev);
        uclCalc = centerCalc + k * d3(nominal) * estStdDev;
        for (int i = 0; i < subgroups.size(); i++) {
            Subgroup subgroup = subgroups.getItem(i);
            int n = subgroup.getCount() >= 2 ? subgroup.getCount() : nominal;
            double ctr = d2(n) * estStdDev;
            double w = k * d3(n) * estStdDev;
            setLimits(subgroup, Math.max(0.0, ctr - w), ctr, ctr + w);
        }
    }

    protected double plotValue(Subgroup subgroup) {
        return subgroup.getRange();
    }
}
