package com.sap.spc.variable;

/**
 * The short-run range chart: the ranges of the deviations of the values from their targets.
 */
public class RangeSRCalc extends RangeCalc {

    protected double valueOf(VarSample sample) {
        return deviationFromTarget(sample);
    }
}
