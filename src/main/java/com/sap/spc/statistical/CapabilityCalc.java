package com.sap.spc.statistical;

import com.sap.spc.common.Specification;
import com.sap.spc.variable.VarSamples;

import java.util.Arrays;

/**
 * Process capability of the included samples against a specification. Three standard deviations
 * are used:
 * <ul>
 * <li>the sample standard deviation s of all values, for the performance indices Pp, Ppk and
 * Pr;</li>
 * <li>for Cp, Cpk, Cpu, Cpl, Cpm, Cr, the Z values and Cpfix/Cpkfix: the pooled within-subgroup
 * deviation (Slocal) when a standard deviation chart supplies one, otherwise s;</li>
 * <li>for the EST_ figures: the estimate of the control chart when told to use it, otherwise
 * s.</li>
 * </ul>
 * A side of the specification that does not apply (see SpecTypes) is left out: its one-sided
 * index and Z value are NaN, two-sided indices such as Cp are NaN, and Cpk takes the side that
 * applies. Cpm uses the distance from the target to the nearer limit over three times
 * sqrt(sigma^2 + (mean - target)^2). Cpfix and Cpkfix are Cp and Cpk with the process centred on
 * the target. Ppfit and Ppkfit use the 0.135%, 50% and 99.865% points of the data instead of
 * mean +/- 3s, which suits data that are not normal.
 */
public class CapabilityCalc {

    private Specification spec;
    private VarSamples samples;
    private boolean useCalculatedMean = true;
    private boolean useStdDevFromControlChart;
    private double estStdDevFromControlChart = Double.NaN;
    private double slocal = Double.NaN;

    private double mean = Double.NaN;
    private double stdDev = Double.NaN;
    private double[] cap = nan(10);
    private double[] est = nan(10);
    private double pp = Double.NaN;
    private double ppk = Double.NaN;
    private double pfit = Double.NaN;
    private double ppkfit = Double.NaN;

    public void setSpec(Specification spec) {
        this.spec = spec;
    }

    public Specification getSpec() {
        return spec;
    }

    public void setSamples(VarSamples samples) {
        this.samples = samples;
    }

    /** True to centre the figures on the mean of the data, false to use the target. */
    public void setUseCalculatedMean(boolean useCalculatedMean) {
        this.useCalculatedMean = useCalculatedMean;
    }

    public void setUseStdDevFromControlChart(boolean useStdDevFromControlChart) {
        this.useStdDevFromControlChart = useStdDevFromControlChart;
    }

    public void setEstStdDevFromControlChart(double estStdDevFromControlChart) {
        this.estStdDevFromControlChart = estStdDevFromControlChart;
    }

    /** The pooled within-subgroup standard deviation of a standard deviation chart. */
    public void setSlocal(double slocal) {
        this.slocal = slocal;
    }

    public void calculate() {
        double[] x = StatsCalc.includedValues(samples);
        Arrays.sort(x);
        double calculatedMean = StatsCalc.mean(x);
        double target = spec == null ? Double.NaN : spec.getTarget();
        mean = useCalculatedMean || Double.isNaN(target) ? calculatedMean : target;
        stdDev = StatsCalc.stdDev(x, calculatedMean);

        double usl = spec != null && spec.hasUpper() ? spec.getUSL() : Double.NaN;
        double lsl = spec != null && spec.hasLower() ? spec.getLSL() : Double.NaN;

        cap = indices(usl, lsl, target, valid(slocal) ? slocal : stdDev);
        boolean fromChart = useStdDevFromControlChart && valid(estStdDevFromControlChart);
        est = indices(usl, lsl, target, fromChart ? estStdDevFromControlChart : stdDev);

        pp = (usl - lsl) / (6 * stdDev);
        ppk = minOf((usl - mean) / (3 * stdDev), (mean - lsl) / (3 * stdDev));
        int n = x.length;
        double lo = StatsCalc.percentile(x, n, 0.00135);
        double mid = StatsCalc.percentile(x, n, 0.5);
        double hi = StatsCalc.percentile(x, n, 0.99865);
        pfit = (usl - lsl) / (hi - lo);
        ppkfit = minOf((usl - mid) / (hi - mid), (mid - lsl) / (mid - lo));
    }

    /**
     * The capability figures for one standard deviation: Cp, Cpk, Cpu, Cpl, Cpm, Cr, ZUSL, ZLSL,
     * Cpfix, Cpkfix.
     */
    private double[] indices(double usl, double lsl, double target, double sigma) {
        double[] r = new double[10];
        r[0] = (usl - lsl) / (6 * sigma);
        r[2] = (usl - mean) / (3 * sigma);
        r[3] = (mean - lsl) / (3 * sigma);
        r[1] = minOf(r[2], r[3]);
        double tau = Math.sqrt(sigma * sigma + (mean - target) * (mean - target));
        double nearer = minOf(usl - target, target - lsl);
        r[4] = nearer / (3 * tau);
        r[5] = 1.0 / r[0];
        r[6] = (usl - mean) / sigma;
        r[7] = (mean - lsl) / sigma;
        r[8] = Double.isNaN(r[0]) ? nearer / (3 * sigma) : r[0];
        r[9] = nearer / (3 * sigma);
        return r;
    }

    /** The smaller of two values, ignoring a NaN. */
    private static double minOf(double a, double b) {
        if (Double.isNaN(a)) {
            return b;
        }
        if (Double.isNaN(b)) {
            return a;
        }
        return Math.min(a, b);
    }

    private static boolean valid(double sigma) {
        return !Double.isNaN(sigma) && sigma > 0;
    }

    private static double[] nan(int n) {
        double[] r = new double[n];
        Arrays.fill(r, Double.NaN);
        return r;
    }

    public double getMean() {
        return mean;
    }

    public double getStdDev() {
        return stdDev;
    }

    public double getCp() {
        return cap[0];
    }

    public double getCpk() {
        return cap[1];
    }

    public double getCpu() {
        return cap[2];
    }

    public double getCpl() {
        return cap[3];
    }

    public double getCpm() {
        return cap[4];
    }

    public double getCr() {
        return cap[5];
    }

    public double getZUSL() {
        return cap[6];
    }

    public double getZLSL() {
        return cap[7];
    }

    public double getZMIN() {
        return minOf(cap[6], cap[7]);
    }

    public double getCpfix() {
        return cap[8];
    }

    public double getCpkfix() {
        return cap[9];
    }

    public double getEstCp() {
        return est[0];
    }

    public double getEstCpk() {
        return est[1];
    }

    public double getEstCpu() {
        return est[2];
    }

    public double getEstCpl() {
        return est[3];
    }

    public double getEstCpm() {
        return est[4];
    }

    public double getEstCr() {
        return est[5];
    }

    public double getEstZUSL() {
        return est[6];
    }

    public double getEstZLSL() {
        return est[7];
    }

    public double getPp() {
        return pp;
    }

    public double getPpk() {
        return ppk;
    }

    public double getPr() {
        return 1.0 / pp;
    }

    public double getPfit() {
        return pfit;
    }

    public double getPpkfit() {
        return ppkfit;
    }
}
