package com.sap.spc.variable;

/**
 * One measured value of a variable chart, with its position in the data set, its flags and, for
 * short-run charts, the material and target it was measured against.
 */
public class VarSample {

    private double value = Double.NaN;
    private int index = -1;
    private boolean excludeSubgroup;
    private boolean excludeFromCalculation;
    private boolean isMissing;
    private boolean include = true;
    private String material;
    private double target = Double.NaN;

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /** The position of the sample in the data set it was built from. */
    public int getIndex() {
        return index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    /** True when the sample takes its whole subgroup out of the limit calculation. */
    public boolean getExcludeSubgroup() {
        return excludeSubgroup;
    }

    public void setExcludeSubgroup(boolean excludeSubgroup) {
        this.excludeSubgroup = excludeSubgroup;
    }

    public void setExcludeFromCalculation(boolean excludeFromCalculation) {
        this.excludeFromCalculation = excludeFromCalculation;
    }

    public void setIsMissing(boolean isMissing) {
        this.isMissing = isMissing;
    }

    public void setInclude(boolean include) {
        this.include = include;
    }

    /**
     * True when the value takes part in calculations: it is included, not missing, not excluded
     * and a number.
     */
    public boolean getInclude() {
        return include && !isMissing && !excludeFromCalculation && !Double.isNaN(value);
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    /** The target of this sample's material, NaN when the data carry none. */
    public double getTarget() {
        return target;
    }

    public void setTarget(double target) {
        this.target = target;
    }

    public String toString() {
        return "VarSample[" + index + "=" + value + (getInclude() ? "" : ", excluded") + "]";
    }
}
