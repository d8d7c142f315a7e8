package com.sap.spc.variable;

/**
 * The short-run X-bar chart: an X-bar chart of the deviations of the values from their targets.
 */
public class XbarSRCalc extends XbarCalc {

    protected double valueOf(VarSample sample) {
        return deviationFromTarget(sample);
    }
}
