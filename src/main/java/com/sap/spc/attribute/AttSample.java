package com.sap.spc.attribute;

import com.sap.spc.common.Specification;
import com.sap.spc.rules.RuleResults;

/**
 * One sample of an attribute chart: the count of nonconforming units or nonconformities found in
 * a sample of a given size, its rate (count per unit), its control limits and specification, and
 * the results of the chart rules at its point.
 */
public class AttSample {

    private long count;
    private int sampleSize;
    private boolean excludeFromCalculation;
    private boolean isMissing;
    private double rate = Double.NaN;
    private double lcl = Double.NaN;
    private double center = Double.NaN;
    private double ucl = Double.NaN;
    private Specification spec;
    private RuleResults results;

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public void setExcludeFromCalculation(boolean excludeFromCalculation) {
        this.excludeFromCalculation = excludeFromCalculation;
    }

    public void setIsMissing(boolean isMissing) {
        this.isMissing = isMissing;
    }

    /** True when the sample takes part in calculations. */
    boolean isUsed() {
        return !isMissing && !excludeFromCalculation;
    }

    /** The count divided by the sample size, NaN before the calculation or without a size. */
    public double getRate() {
        return rate;
    }

    void setRate(double rate) {
        this.rate = rate;
    }

    public double getLCL() {
        return lcl;
    }

    public void setLCL(double lcl) {
        this.lcl = lcl;
    }

    public double getCenter() {
        return center;
    }

    public void setCenter(double center) {
        this.center = center;
    }

    public double getUCL() {
        return ucl;
    }

    public void setUCL(double ucl) {
        this.ucl = ucl;
    }

    public void setSpecificationLimit(Specification spec) {
        this.spec = spec;
    }

    public double getLSL() {
        return spec == null ? Double.NaN : spec.getLSL();
    }

    public double getTarget() {
        return spec == null ? Double.NaN : spec.getTarget();
    }

    public double getUSL() {
        return spec == null ? Double.NaN : spec.getUSL();
    }

    /** The results of the active rules at this sample's point, null when no rules ran. */
    public RuleResults getResults() {
        return results;
    }

    void setResults(RuleResults results) {
        this.results = results;
    }

    public String toString() {
        return "AttSample[count=" + count + ", size=" + sampleSize + ", rate=" + rate + ", LCL=" + lcl
               + ", CL=" + center + ", UCL=" + ucl + (isUsed() ? "" : ", excluded") + "]";
    }
}
