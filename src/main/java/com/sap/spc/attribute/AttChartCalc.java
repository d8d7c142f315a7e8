package com.sap.spc.attribute;

import com.sap.spc.rules.RuleResults;

/**
 * The common part of the attribute control charts (p, np, c and u). The calculation totals the
 * counts and sizes of the used samples, works out the center line, gives each sample its rate and
 * its 3-sigma limits for its own size (never below 0), and runs the active rules over the plotted
 * points. The calculated figures are those for the fixed sample size, or for the average size when
 * sizes vary. When the chart does not calculate its limits and set limits are in use, each sample
 * keeps the limits set on it.
 */
public abstract class AttChartCalc {

    private static final double SIGMAS = 3.0;

    protected AttSamples samples;
    private boolean useSetControlLimits;
    private boolean calculateLimits = true;
    private double lsl = Double.NaN;
    private double usl = Double.NaN;
    private AttRules rules;
    private boolean hasRules;

    private long totalNonConforming;
    private double lclCalc = Double.NaN;
    private double centerCalc = Double.NaN;
    private double uclCalc = Double.NaN;

    public void setSamples(AttSamples samples) {
        this.samples = samples;
    }

    public void setUseSetControlLimits(boolean useSetControlLimits) {
        this.useSetControlLimits = useSetControlLimits;
    }

    public void setCalculateLimits(boolean calculateLimits) {
        this.calculateLimits = calculateLimits;
    }

    public boolean getCalculateLimits() {
        return calculateLimits;
    }

    /** The lower specification limit of the plotted value, checked by the rules. */
    public void setLSL(double lsl) {
        this.lsl = lsl;
    }

    public void setUSL(double usl) {
        this.usl = usl;
    }

    public void setRules(AttRules rules) {
        this.rules = rules;
    }

    public void setHasRules(boolean hasRules) {
        this.hasRules = hasRules;
    }

    /** The total count of the used samples. */
    public long getTotalNonConforming() {
        return totalNonConforming;
    }

    public double getLCLCalc() {
        return lclCalc;
    }

    public double getCenterCalc() {
        return centerCalc;
    }

    public double getUCLCalc() {
        return uclCalc;
    }

    /** The center statistic (p-bar, c-bar or u-bar) from the totals of the used samples. */
    protected abstract double center(long count, double size, int used);

    /** The center line for a sample of size n. */
    protected abstract double lineCenter(double center, double n);

    /** The standard deviation of the plotted value for a sample of size n. */
    protected abstract double lineSigma(double center, double n);

    /** True when the chart plots the rate, false when it plots the count. */
    protected abstract boolean plotsRate();

    /** The largest value the plotted statistic can take for a sample of size n. */
    protected double upperBound(double n) {
        return Double.POSITIVE_INFINITY;
    }

    public void calculate() {
        long count = 0;
        double size = 0;
        int used = 0;
        for (int i = 0; i < samples.size(); i++) {
            AttSample sample = samples.getItem(i);
            int n = samples.sizeOf(sample);
            sample.setRate(n > 0 ? (double) sample.getCount() / n : Double.NaN);
            if (sample.isUsed()) {
                count += sample.getCount();
                size += n;
                used++;
            }
        }
        totalNonConforming = count;
        double center = center(count, size, used);
        double nominal = samples.getUsesFixedSampleSize() ? samples.getFixedSampleSize()
                                                          : (used > 0 ? size / used : Double.NaN);
        centerCalc = lineCenter(center, nominal);
        lclCalc = Math.max(0.0, centerCalc - SIGMAS * lineSigma(center, nominal));
        uclCalc = Math.min(upperBound(nominal), centerCalc + SIGMAS * lineSigma(center, nominal));

        boolean keepSet = !calculateLimits && (useSetControlLimits || samples.getUseSetControlLimits());
        int total = samples.size();
        double[] value = new double[total];
        double[] lcl = new double[total];
        double[] ctr = new double[total];
        double[] ucl = new double[total];
        double[] lsls = new double[total];
        double[] usls = new double[total];
        boolean[] use = new boolean[total];
        for (int i = 0; i < total; i++) {
            AttSample sample = samples.getItem(i);
            if (!keepSet) {
                double n = samples.sizeOf(sample);
                double c = lineCenter(center, n);
                double w = SIGMAS * lineSigma(center, n);
                sample.setCenter(c);
                sample.setLCL(Math.max(0.0, c - w));
                sample.setUCL(Math.min(upperBound(n), c + w));
            }
            value[i] = plotsRate() ? sample.getRate() : sample.getCount();
            lcl[i] = sample.getLCL();
            ctr[i] = sample.getCenter();
            ucl[i] = sample.getUCL();
            lsls[i] = lsl;
            usls[i] = usl;
            use[i] = sample.isUsed();
        }
        if (hasRules && rules != null) {
            RuleResults[] results = rules.evaluate(value, lcl, ctr, ucl, lsls, usls, use);
            for (int i = 0; i < total; i++) {
                samples.getItem(i).setResults(results[i]);
            }
        }
    }
}
