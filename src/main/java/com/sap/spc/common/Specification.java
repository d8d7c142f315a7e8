package com.sap.spc.common;

/**
 * A specification: the upper and lower specification limits, the target between them, and which
 * of the two limits apply. Values that are not known are NaN.
 */
public class Specification {

    private double usl = Double.NaN;
    private double target = Double.NaN;
    private double lsl = Double.NaN;
    private SpecTypes specType = SpecTypes.Both;

    public double getUSL() {
        return usl;
    }

    public void setUSL(double usl) {
        this.usl = usl;
    }

    public double getTarget() {
        return target;
    }

    public void setTarget(double target) {
        this.target = target;
    }

    public double getLSL() {
        return lsl;
    }

    public void setLSL(double lsl) {
        this.lsl = lsl;
    }

    public void setSpecType(SpecTypes specType) {
        this.specType = specType;
    }

    /**
     * Returns true when the upper limit takes part in calculations.
     */
    public boolean hasUpper() {
        return specType != SpecTypes.LowerOnly && !Double.isNaN(usl);
    }

    /**
     * Returns true when the lower limit takes part in calculations.
     */
    public boolean hasLower() {
        return specType != SpecTypes.UpperOnly && !Double.isNaN(lsl);
    }

    /**
     * The width of the tolerance: USL - LSL for a two-sided specification, and the distance
     * between the one applying limit and the target for a one-sided one.
     */
    public double getTolerance() {
        if (specType == SpecTypes.UpperOnly) {
            return usl - target;
        }
        if (specType == SpecTypes.LowerOnly) {
            return target - lsl;
        }
        return usl - lsl;
    }
}
