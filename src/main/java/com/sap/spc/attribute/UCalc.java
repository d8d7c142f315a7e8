package com.sap.spc.attribute;

/**
 * The u chart of nonconformities per unit: u-bar = total count / total size, limits
 * u-bar +/- 3 * sqrt(u-bar / n), never below 0.
 */
public class UCalc extends AttChartCalc {

    protected double center(long count, double size, int used) {
        return count / size;
    }

    protected double lineCenter(double center, double n) {
        return center;
    }

    protected double lineSigma(double center, double n) {
        return n > 0 ? Math.sqrt(center / n) : Double.NaN;
    }

    protected boolean plotsRate() {
        return true;
    }
}
