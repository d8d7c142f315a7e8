package com.sap.spc.variable;

/**
 * One histogram cell: its bounds and the number of values that fall in it.
 */
public class HistogramCell {

    private final double lower;
    private final double upper;
    private int count;

    HistogramCell(double lower, double upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public double getLower() {
        return lower;
    }

    public double getUpper() {
        return upper;
    }

    public int getCount() {
        return count;
    }

    void increment() {
        count++;
    }
}
