package com.sap.spc.variable;

import com.sap.spc.common.DisplayChartTypes;
import com.sap.spc.common.Specification;
import com.sap.spc.rules.RuleResults;

/**
 * The common part of the variable control charts. The caller gives the samples, the subgroup
 * size and the specification, builds the subgroups, may set fixed control limits on them, and
 * then calculates. The calculation estimates the process standard deviation, works out the
 * center line and control limits at sigmaCoefficient (3 when not given) standard errors, gives
 * them to each subgroup (unless the chart keeps the limits set on it), and runs the active rules
 * over the plotted points.
 * <p>
 * The control-chart constants d2 and d3 (mean and standard deviation of the relative range) are
 * the published table values for subgroup sizes 2 to 25; larger subgroups use the values for 25.
 * c4 is computed exactly. With the default coefficient of 3 the limits equal those of the usual
 * A2, A3, D3, D4, B3 and B4 factors.
 */
public abstract class VarChartCalc {

    private static final double[] D2 = {1.128, 1.693, 2.059, 2.326, 2.534, 2.704, 2.847, 2.970,
        3.078, 3.173, 3.258, 3.336, 3.407, 3.472, 3.532, 3.588, 3.640, 3.689, 3.735, 3.778, 3.819,
        3.858, 3.895, 3.931};
    private static final double[] D3 = {0.853, 0.888, 0.880, 0.864, 0.848, 0.833, 0.820, 0.808,
        0.797, 0.787, 0.778, 0.770, 0.763, 0.756, 0.750, 0.744, 0.739, 0.734, 0.729, 0.724, 0.720,
        0.716, 0.712, 0.708};

    protected Specification spec;
    protected Double sigmaCoefficient;
    protected VarSamples samples;
    protected boolean hasMissingValues;
    protected int subgroupSize = 1;
    protected Subgroups subgroups;
    protected boolean calculateLimits = true;
    protected WesternElectricRules rules;
    protected boolean hasRules;
    protected DisplayChartTypes lowerChartType = DisplayChartTypes.None;

    protected double estStdDev = Double.NaN;
    protected double lclCalc = Double.NaN;
    protected double centerCalc = Double.NaN;
    protected double uclCalc = Double.NaN;
    protected double rbarCalc = Double.NaN;

    public void setSpec(Specification spec) {
        this.spec = spec;
    }

    /** The number of standard errors between the center line and a control limit; null for 3. */
    public void setSigmaCoefficient(Double sigmaCoefficient) {
        this.sigmaCoefficient = sigmaCoefficient;
    }

    public void setSamples(VarSamples samples) {
        this.samples = samples;
    }

    /**
     * True when some samples are missing or excluded; only then are the sample flags looked at.
     */
    public void setHasMissingValues(boolean hasMissingValues) {
        this.hasMissingValues = hasMissingValues;
    }

    public void setSubgroupSize(int subgroupSize) {
        this.subgroupSize = subgroupSize;
    }

    public void setCalculateLimits(boolean calculateLimits) {
        this.calculateLimits = calculateLimits;
    }

    public boolean getCalculateLimits() {
        return calculateLimits;
    }

    public void setRules(WesternElectricRules rules) {
        this.rules = rules;
    }

    public void setHasRules(boolean hasRules) {
        this.hasRules = hasRules;
    }

    /** The lower chart shown with this one, which decides how the standard deviation is estimated. */
    public void setLowerChartType(DisplayChartTypes lowerChartType) {
        this.lowerChartType = lowerChartType;
    }

    public Subgroups getSubgroups() {
        return subgroups;
    }

    /** The estimated process standard deviation. */
    public double getEstStdDev() {
        return estStdDev;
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

    /** The average subgroup range, or the average moving range for subgroups of one. */
    public double getRbarCalc() {
        return rbarCalc;
    }

    /**
     * Splits the samples, in order, into subgroups of the subgroup size; the last one may be
     * smaller. A subgroup that holds a sample marked to exclude its subgroup is left out of the
     * limit calculation.
     */
    public void buildSubgroups() {
        subgroups = new Subgroups();
        if (samples == null) {
            return;
        }
        int size = nominalSize();
        for (int i = 0; i < samples.size(); i += size) {
            Subgroup subgroup = new Subgroup();
            int end = Math.min(samples.size(), i + size);
            double[] values = new double[end - i];
            int n = 0;
            boolean exclude = false;
            for (int j = i; j < end; j++) {
                VarSample sample = samples.getItem(j);
                subgroup.getSamples().append(sample);
                if (checkExcluded() && sample.getExcludeSubgroup()) {
                    exclude = true;
                }
                if (takesPart(sample)) {
                    values[n++] = valueOf(sample);
                }
            }
            subgroup.compute(values, n, exclude);
            subgroups.add(subgroup);
        }
    }

    public void calculate() {
        if (subgroups == null) {
            buildSubgroups();
        }
        rbarCalc = nominalSize() > 1 ? averageRange() : movingRangeBar();
        computeLimits();
        if (hasRules && rules != null) {
            applyRules();
        }
    }

    /** Sets estStdDev, the calculated limits, and the limits of each subgroup through setLimits. */
    protected abstract void computeLimits();

    /** The value this chart plots for a subgroup. */
    protected abstract double plotValue(Subgroup subgroup);

    /** Whether the point of a subgroup takes part in the rules. */
    protected boolean plotted(int index, Subgroup subgroup) {
        return isUsed(subgroup);
    }

    /** The value a sample contributes; short-run charts use its deviation from target. */
    protected double valueOf(VarSample sample) {
        return sample.getValue();
    }

    /** Whether the exclude-subgroup flags of the samples are honoured. */
    protected boolean checkExcluded() {
        return hasMissingValues;
    }

    protected boolean takesPart(VarSample sample) {
        return !Double.isNaN(valueOf(sample)) && (!hasMissingValues || sample.getInclude());
    }

    /**
     * The deviation of a sample from its target, or from the specification target when the
     * sample has none. Short-run charts plot these deviations so that parts with different
     * targets share one chart.
     */
    protected double deviationFromTarget(VarSample sample) {
        double target = sample.getTarget();
        if (Double.isNaN(target) && spec != null) {
            target = spec.getTarget();
        }
        return Double.isNaN(target) ? sample.getValue() : sample.getValue() - target;
    }

    /**
     * Gives a subgroup its calculated limits, unless the chart does not calculate limits and
     * keeps those set on the subgroups.
     */
    protected void setLimits(Subgroup subgroup, double lcl, double ctr, double ucl) {
        if (calculateLimits || !subgroups.getUseSetControlLimits()) {
            subgroup.setLCL(lcl);
            subgroup.setCTR(ctr);
            subgroup.setUCL(ucl);
        }
    }

    protected boolean isUsed(Subgroup subgroup) {
        return !subgroup.getExcludeFromCalc() && subgroup.getCount() > 0;
    }

    protected double k() {
        if (sigmaCoefficient == null || Double.isNaN(sigmaCoefficient.doubleValue())
            || sigmaCoefficient.doubleValue() <= 0) {
            return 3.0;
        }
        return sigmaCoefficient.doubleValue();
    }

    protected int nominalSize() {
        return Math.max(1, subgroupSize);
    }

    /** The mean of all values of the used subgroups. */
    protected double grandMean() {
        double sum = 0;
        int n = 0;
        for (int i = 0; i < subgroups.size(); i++) {
            Subgroup subgroup = subgroups.getItem(i);
            if (isUsed(subgroup)) {
                sum += subgroup.getMean() * subgroup.getCount();
                n += subgroup.getCount();
            }
        }
        return n > 0 ? sum / n : Double.NaN;
    }

    /** The average range of the used subgroups of two or more values. */
    protected double averageRange() {
        double sum = 0;
        int m = 0;
        for (int i = 0; i < subgroups.size(); i++) {
            Subgroup subgroup = subgroups.getItem(i);
            if (isUsed(subgroup) && subgroup.getCount() >= 2) {
                sum += subgroup.getRange();
                m++;
            }
        }
        return m > 0 ? sum / m : Double.NaN;
    }

    /** The average moving range between the means of consecutive used subgroups. */
    protected double movingRangeBar() {
        double prev = Double.NaN;
        double sum = 0;
        int m = 0;
        for (int i = 0; i < subgroups.size(); i++) {
            Subgroup subgroup = subgroups.getItem(i);
            if (isUsed(subgroup)) {
                if (!Double.isNaN(prev)) {
                    sum += Math.abs(subgroup.getMean() - prev);
                    m++;
                }
                prev = subgroup.getMean();
            }
        }
        return m > 0 ? sum / m : Double.NaN;
    }

    /**
     * The within-subgroup standard deviation: the average of s/c4 over the used subgroups when
     * the lower chart is a standard deviation chart, else the average of R/d2; for subgroups of
     * one, the average moving range over d2(2).
     */
    protected double withinSigma() {
        double sum = 0;
        int m = 0;
        for (int i = 0; i < subgroups.size(); i++) {
            Subgroup subgroup = subgroups.getItem(i);
            int n = subgroup.getCount();
            if (isUsed(subgroup) && n >= 2) {
                sum += lowerChartType == DisplayChartTypes.StdDev ? subgroup.getStdDev() / c4(n)
                                                                  : subgroup.getRange() / d2(n);
                m++;
            }
        }
        return m > 0 ? sum / m : movingRangeBar() / d2(2);
    }

    /**
     * The process standard deviation behind a chart of subgroup means. With a moving range lower
     * chart over subgroups of more than one it comes from the moving range of the means.
     */
    protected double processSigma() {
        if (lowerChartType == DisplayChartTypes.MovingRange && nominalSize() > 1) {
            return movingRangeBar() / d2(2) * Math.sqrt(nominalSize());
        }
        return withinSigma();
    }

    /** The subgroup size whose standard error applies to a subgroup's mean. */
    protected int sizeOf(Subgroup subgroup) {
        if (lowerChartType == DisplayChartTypes.MovingRange || subgroup.getCount() == 0) {
            return nominalSize();
        }
        return subgroup.getCount();
    }

    private void applyRules() {
        int n = subgroups.size();
        double[] value = new double[n];
        double[] lcl = new double[n];
        double[] ctr = new double[n];
        double[] ucl = new double[n];
        double[] lsl = new double[n];
        double[] usl = new double[n];
        boolean[] use = new boolean[n];
        for (int i = 0; i < n; i++) {
            Subgroup subgroup = subgroups.getItem(i);
            value[i] = plotValue(subgroup);
            lcl[i] = subgroup.getLCL();
            ctr[i] = subgroup.getCTR();
            ucl[i] = subgroup.getUCL();
            lsl[i] = subgroup.ruleLSL();
            usl[i] = subgroup.ruleUSL();
            use[i] = plotted(i, subgroup);
        }
        RuleResults[] results = rules.evaluate(value, lcl, ctr, ucl, lsl, usl, use);
        for (int i = 0; i < n; i++) {
            subgroups.getItem(i).setResults(results[i]);
        }
    }

    static double d2(int n) {
        return n < 2 ? Double.NaN : D2[Math.min(n, 25) - 2];
    }

    static double d3(int n) {
        return n < 2 ? Double.NaN : D3[Math.min(n, 25) - 2];
    }

    /** c4 = sqrt(2 / (n - 1)) * Gamma(n / 2) / Gamma((n - 1) / 2). */
    static double c4(int n) {
        if (n < 2) {
            return Double.NaN;
        }
        // ratio Gamma(m / 2) / Gamma((m - 1) / 2), starting at m = 2 with 1 / sqrt(pi)
        double ratio = 1.0 / Math.sqrt(Math.PI);
        for (int m = 2; m < n; m++) {
            ratio = ((m - 1) / 2.0) / ratio;
        }
        return Math.sqrt(2.0 / (n - 1)) * ratio;
    }
}
