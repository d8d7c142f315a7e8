package com.sap.spc.variable;

/**
 * The exponentially weighted moving average chart. Each point is
 * z = lambda * (subgroup mean) + (1 - lambda) * (previous z), starting from the center line, and
 * the limits widen over the first points towards
 * center +/- sigmaCoefficient * sigma / sqrt(n) * sqrt(lambda / (2 - lambda)).
 * The center line is the average of the subgroups, or else the center of the fixed control
 * limits (falling back to the specification target, then to the average).
 */
public class EWMACalc extends VarChartCalc {

    private double lambda = 0.2;
    private boolean useSubgroupAvg = true;

    /** The weight of the newest subgroup, between 0 and 1; other values fall back to 0.2. */
    public void setLambda(double lambda) {
        this.lambda = lambda;
    }

    /** True to center the chart on the average of the subgroups. */
    public void setmUseSubgroupAvg(boolean useSubgroupAvg) {
        this.useSubgroupAvg = useSubgroupAvg;
    }

    protected void computeLimits() {
        double l = lambda > 0 && lambda <= 1 ? lambda : 0.2;
        double center = grandMean();
        if (!useSubgroupAvg) {
            double given = subgroups.size() > 0 ? subgroups.getItem(0).getCTR() : Double.NaN;
            if (Double.isNaN(given) && spec != null) {
                given = spec.getTarget();
            }
            if (!Double.isNaN(given)) {
                center = given;
            }
        }
        estStdDev = processSigma();
        double k = k();
        double w = k * estStdDev / Math.sqrt(nominalSize()) * Math.sqrt(l / (2 - l));
        centerCalc = center;
        lclCalc = center - w;
        uclCalc = center + w;

        double z = center;
        int t = 0;
        for (int i = 0; i < subgroups.size(); i++) {
            Subgroup subgroup = subgroups.getItem(i);
            boolean used = isUsed(subgroup);
            // a left-out subgroup shows where it would be, without moving the average on
            double next = l * subgroup.getMean() + (1 - l) * z;
            subgroup.setEWMA(next);
            double wi = k * estStdDev / Math.sqrt(sizeOf(subgroup))
                        * Math.sqrt(l / (2 - l) * (1 - Math.pow(1 - l, 2 * (t + 1))));
            setLimits(subgroup, center - wi, center, center + wi);
            if (used) {
                z = next;
                t++;
            }
        }
    }

    protected double plotValue(Subgroup subgroup) {
        return subgroup.getEWMA();
    }
}
