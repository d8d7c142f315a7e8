package com.sap.spc.variable;

/**
 * The median chart: subgroup medians around their average, with limits widened from those of the
 * X-bar chart by the ratio of the standard error of the median to that of the mean (the published
 * factors for subgroups of 2 to 10, sqrt(pi / 2) beyond). With a coefficient of 3 this is the
 * usual center +/- A2~ * R-bar.
 */
public class MedianCalc extends VarChartCalc {

    private static final double[] MEDIAN_FACTOR = {1.000, 1.160, 1.092, 1.198, 1.135, 1.214, 1.160,
        1.223, 1.176};

    protected void computeLimits() {
        double sum = 0;
        int m = 0;
        for (int i = 0; i < subgroups.size(); i++) {
            Subgroup subgroup = subgroups.getItem(i);
            if (isUsed(subgroup)) {
                sum += subgroup.getMedian();
                m++;
            }
        }
        double center = m > 0 ? sum / m : Double.NaN;
        estStdDev = withinSigma();
        double k = k();
        double w = k * factor(nominalSize()) * estStdDev / Math.sqrt(nominalSize());
        centerCalc = center;
        lclCalc = center - w;
        uclCalc = center + w;
        for (int i = 0; i < subgroups.size(); i++) {
            Subgroup subgroup = subgroups.getItem(i);
            int n = sizeOf(subgroup);
            double wi = k * factor(n) * estStdDev / Math.sqrt(n);
            setLimits(subgroup, center - wi, center, center + wi);
        }
    }

    private static double factor(int n) {
        if (n < 2) {
            return 1.0;
        }
        return n <= 10 ? MEDIAN_FACTOR[n - 2] : Math.sqrt(Math.PI / 2);
    }

    protected double plotValue(Subgroup subgroup) {
        return subgroup.getMedian();
    }
}
