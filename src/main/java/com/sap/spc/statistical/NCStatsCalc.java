package com.sap.spc.statistical;

import com.sap.spc.common.Specification;
import com.sap.spc.variable.VarSamples;

/**
 * Nonconformance of the included samples against a specification: the observed share of values
 * above the upper and below the lower limit, and the share that a normal distribution with the
 * sample mean and standard deviation puts there (the "Est" figures). Shares are in percent, the
 * PPM figures in parts per million. A side of the specification that does not apply counts no
 * nonconformance.
 */
public class NCStatsCalc {

    private VarSamples samples;
    private Specification upperSpec;

    private int totalNonConformities;
    private double percentNCHigh = Double.NaN;
    private double percentNCLow = Double.NaN;
    private double estPercentNCHigh = Double.NaN;
    private double estPercentNCLow = Double.NaN;

    public void setSamples(VarSamples samples) {
        this.samples = samples;
    }

    public void setUpperSpec(Specification upperSpec) {
        this.upperSpec = upperSpec;
    }

    public void calculate() {
        double[] x = StatsCalc.includedValues(samples);
        int n = x.length;
        boolean upper = upperSpec != null && upperSpec.hasUpper();
        boolean lower = upperSpec != null && upperSpec.hasLower();
        int high = 0;
        int low = 0;
        for (int i = 0; i < n; i++) {
            if (upper && x[i] > upperSpec.getUSL()) {
                high++;
            } else if (lower && x[i] < upperSpec.getLSL()) {
                low++;
            }
        }
        totalNonConformities = high + low;
        if (n == 0) {
            return;
        }
        percentNCHigh = 100.0 * high / n;
        percentNCLow = 100.0 * low / n;

        double mean = StatsCalc.mean(x);
        double s = StatsCalc.stdDev(x, mean);
        estPercentNCHigh = upper ? 100.0 * (1.0 - StatsCalc.normalCdf((upperSpec.getUSL() - mean) / s)) : 0.0;
        estPercentNCLow = lower ? 100.0 * StatsCalc.normalCdf((upperSpec.getLSL() - mean) / s) : 0.0;
    }

    public int getTotalNonConformities() {
        return totalNonConformities;
    }

    public double getPercentNCHigh() {
        return percentNCHigh;
    }

    public double getPercentNCLow() {
        return percentNCLow;
    }

    public double getPercentNCTotal() {
        return percentNCHigh + percentNCLow;
    }

    /** The observed nonconforming share in parts per million. */
    public double getPercentNCPPM() {
        return getPercentNCTotal() * 10000.0;
    }

    /** The observed nonconforming parts per million, the same figure as getPercentNCPPM. */
    public double getPPM() {
        return getPercentNCPPM();
    }

    public double getEstPercentNCHigh() {
        return estPercentNCHigh;
    }

    public double getEstPercentNCLow() {
        return estPercentNCLow;
    }

    public double getEstPercentNCTotal() {
        return estPercentNCHigh + estPercentNCLow;
    }

    public double getEstPercentNCPPM() {
        return getEstPercentNCTotal() * 10000.0;
    }
}
