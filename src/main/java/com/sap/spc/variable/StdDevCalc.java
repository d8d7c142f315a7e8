package com.sap.spc.variable;

import com.sap.spc.common.DisplayChartTypes;

/**
 * The standard deviation (s) chart: subgroup standard deviations around c4 * sigma (s-bar for
 * equal subgroups), with limits sigma * (c4 +/- sigmaCoefficient * sqrt(1 - c4^2)), never below
 * 0, where sigma is the average of s / c4. For a coefficient of 3 these are B3 * s-bar and
 * B4 * s-bar. It also gives the pooled within-subgroup standard deviation (Slocal).
 */
public class StdDevCalc extends VarChartCalc {

    private double slocal = Double.NaN;

    public StdDevCalc() {
        lowerChartType = DisplayChartTypes.StdDev;
    }

    /** The pooled standard deviation: sqrt of the sum of (n - 1) s^2 over the sum of (n - 1). */
    public double getSlocal() {
        return slocal;
    }

    protected void computeLimits() {
        double ss = 0;
        int df = 0;
        for (int i = 0; i < subgroups.size(); i++) {
            Subgroup subgroup = subgroups.getItem(i);
            if (isUsed(subgroup) && subgroup.getCount() >= 2) {
                ss += (subgroup.getCount() - 1) * subgroup.getStdDev() * subgroup.getStdDev();
                df += subgroup.getCount() - 1;
            }
        }
        slocal = df > 0 ? Math.sqrt(ss / df) : Double.NaN;

        estStdDev = withinSigma();
        double k = k();
        int nominal = nominalSize();
        centerCalc = c4(nominal) * estStdDev;
        double w = k * Math.sqrt(1 - c4(nominal) * c4(nominal)) * estStdDev;
        lclCalc = Math.max(0.0, centerCalc - w);
        uclCalc = centerCalc + w;
        for (int i = 0; i < subgroups.size(); i++) {
            Subgroup subgroup = subgroups.getItem(i);
            int n = subgroup.getCount() >= 2 ? subgroup.getCount() : nominal;
            double ctr = c4(n) * estStdDev;
            double wi = k * Math.sqrt(1 - c4(n) * c4(n)) * estStdDev;
            setLimits(subgroup, Math.max(0.0, ctr - wi), ctr, ctr + wi);
        }
    }

    protected double plotValue(Subgroup subgroup) {
        return subgroup.getStdDev();
    }
}
