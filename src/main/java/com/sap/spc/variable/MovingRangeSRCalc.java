package com.sap.spc.variable;

/**
 * The short-run moving range chart: the moving range of the deviations of the values from their
 * targets.
 */
public class MovingRangeSRCalc extends MovingRangeCalc {

    public MovingRangeSRCalc(ChartType chartType) {
        super(chartType);
    }

    protected double valueOf(VarSample sample) {
        return deviationFromTarget(sample);
    }
}
