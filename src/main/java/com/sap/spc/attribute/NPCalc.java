package com.sap.spc.attribute;

/**
 * The np chart of the number nonconforming: center n * p-bar, limits
 * n * p-bar +/- 3 * sqrt(n * p-bar * (1 - p-bar)), between 0 and n.
 */
public class NPCalc extends AttChartCalc {

    protected double center(long count, double size, int used) {
        return count / size;
    }

    protected double lineCenter(double center, double n) {
        return n * center;
    }

    protected double lineSigma(double center, double n) {
        return n > 0 ? Math.sqrt(n * center * (1 - center)) : Double.NaN;
    }

    protected boolean plotsRate() {
        return false;
    }

    protected double upperBound(double n) {
        return n;
    }
}
