package com.sap.spc.variable;

/**
 * The moving range chart: the absolute difference between each subgroup mean (the value itself
 * for subgroups of one) and the one before, around the average moving range MR-bar, with limits
 * MR-bar +/- sigmaCoefficient * d3(2) * MR-bar / d2(2) (for 3: 0 and D4 * MR-bar = 3.267 MR-bar).
 * The first subgroup has no moving range; it gets 0 and takes no part in limits or rules.
 */
public class MovingRangeCalc extends VarChartCalc {

    /** The half of the chart this moving range is drawn on. */
    private final ChartType chartType;
    private int first = -1;

    public MovingRangeCalc(ChartType chartType) {
        this.chartType = chartType;
    }

    protected void computeLimits() {
        double prev = Double.NaN;
        first = -1;
        for (int i = 0; i < subgroups.size(); i++) {
            Subgroup subgroup = subgroups.getItem(i);
            double mean = subgroup.getMean();
            subgroup.setRange(Double.isNaN(prev) ? (Double.isNaN(mean) ? Double.NaN : 0.0) : Math.abs(mean - prev));
            if (isUsed(subgroup)) {
                if (Double.isNaN(prev)) {
                    first = i;
                }
                prev = mean;
            }
        }
        double mrBar = movingRangeBar();
        double sigma = mrBar / d2(2);
        double w = k() * d3(2) * sigma;
        estStdDev = sigma * Math.sqrt(nominalSize());
        centerCalc = mrBar;
        lclCalc = Math.max(0.0, mrBar - w);
        uclCalc = mrBar + w;
        for (int i = 0; i < subgroups.size(); i++) {
            setLimits(subgroups.getItem(i), lclCalc, centerCalc, uclCalc);
        }
    }

    protected boolean plotted(int index, Subgroup subgroup) {
        return index != first && super.plotted(index, subgroup);
    }

    protected double plotValue(Subgroup subgroup) {
        return subgroup.getRange();
    }

    public String toString() {
        return "MovingRangeCalc[" + chartType + "]";
    }
}
