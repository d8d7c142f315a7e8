package com.sap.spc.attribute;

/**
 * The p chart of the fraction nonconforming: p-bar = total count / total size, limits
 * p-bar +/- 3 * sqrt(p-bar * (1 - p-bar) / n), between 0 and 1.
 */
public class PCalc extends AttChartCalc {

    protected double center(long count, double size, int used) {
        return count / size;
    }

    protected double lineCenter(double center, double n) {
        return center;
    }

    protected double lineSigma(double center, double n) {
        return n > 0 ? Math.sqrt(center * (1 - center) / n) : Double.NaN;
    }

    protected boolean plotsRate() {
        return true;
    }

    protected double upperBound(double n) {
        return 1.0;
    }
}
