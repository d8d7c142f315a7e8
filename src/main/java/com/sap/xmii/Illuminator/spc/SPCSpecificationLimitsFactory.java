/*
 * Chooses the specification limit implementation: the multiple-limit type when transitions are
 * enabled, otherwise the legacy type.
 */
package com.sap.xmii.Illuminator.spc;

public class SPCSpecificationLimitsFactory {

    public static SPCSpecificationLimits createSpecificationLimits(boolean enableSpecLimitsTransitions) {
        if (enableSpecLimitsTransitions)
            return new SPCMultipleSpecificationLimits();
        else
            return new SPCLegacySpecificationLimits();

    }

    public static SPCSpecificationLimits createSingleSpecificationLimits(double usl, double target, double lsl, boolean upperChart) {
        return new SPCLegacySpecificationLimits(usl, target, lsl, upperChart);
    }

    /**
     * Returns the same type as createSpecificationLimits(false), built with the no-argument
     * constructor.
     */
    public static SPCSpecificationLimits createSingleSpecificationLimits() {

        return new SPCLegacySpecificationLimits();

    }
}
