package com.sap.spc.attribute;

/**
 * The c chart of the count of nonconformities per sample: c-bar = average count, limits
 * c-bar +/- 3 * sqrt(c-bar), never below 0.
 */
public class CCalc extends AttChartCalc {

    protected double center(long count, double size, int used) {
        return used > 0 ? (double) count / used : Double.NaN;
    }

    protected double lineCenter(double center, double n) {
        return center;
    }

    protected double lineSigma(double center, double n) {
        return Math.sqrt(center);
    }

    protected boolean plotsRate() {
        return false;
    }
}
