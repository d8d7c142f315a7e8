package com.sap.spc.variable;

/**
 * The short-run individuals chart: an individuals chart of the deviations of the values from
 * their targets.
 */
public class IndividualsSRCalc extends IndividualsCalc {

    protected double valueOf(VarSample sample) {
        return deviationFromTarget(sample);
    }
}
