/*
 * Computes descriptive statistics for the included sample values, and supplies static numeric
 * helpers (includedValues, mean, stdDev, percentile, normalCdf) that other calculations in the
 * document call directly. A caller sets the samples and flags, then calls calculate. calculate
 * gathers the included values and sorts them ascending. It always works out the mean and the
 * sample standard deviation, then fills only the figure groups whose flag is set, and getters read
 * the stored fields afterwards. The Shapiro-Wilk step relies on the ascending sort done in
 * calculate and writes its own two result fields.
 */
package com.sap.spc.statistical;

import com.sap.spc.variable.VarSample;
import com.sap.spc.variable.VarSamples;

import java.util.Arrays;

/**
 * Descriptive statistics of the included samples: mean, standard deviation, the rank statistics
 * (minimum, maximum, range), skewness and kurtosis, and the Shapiro-Wilk test of normality. Each
 * group is calculated only when its flag is set; figures not calculated are NaN. It also holds
 * the normal distribution and percentile functions that the other calculations share.
 */
public class StatsCalc {

    /** Royston's polynomial for the largest Shapiro-Wilk coefficient. */
    private static final double[] SW_C1 = {0.0, 0.221157, -0.147981, -2.071190, 4.434685, -2.706056};
    /** Royston's polynomial for the second largest Shapiro-Wilk coefficient. */
    private static final double[] SW_C2 = {0.0, 0.042981, -0.293762, -1.752461, 5.682633, -3.582633};

    private VarSamples samples;
    private boolean doCalcRankStats;
    private boolean doCalcSkewKurt;
    /**
     * Gates only whether stdDev is published; the standard deviation is still computed on every
     * call because skewness and kurtosis divide by it.
     */
    private boolean doCalcVariance;
    private boolean doWilk;

    /**
     * Results start as NaN and keep that value until a calculate call assigns them.
     */
    private double mean = Double.NaN;
    private double stdDev = Double.NaN;
    private double min = Double.NaN;
    private double max = Double.NaN;
    private double range = Double.NaN;
    private double skewness = Double.NaN;
    private double kurtosis = Double.NaN;
    private double shapiroWilk = Double.NaN;
    private double shapiroWilkSignificance = Double.NaN;

    public void setSamples(VarSamples samples) {
        this.samples = samples;
    }

    public void setDoCalcRankStats(boolean doCalcRankStats) {
        this.doCalcRankStats = doCalcRankStats;
    }

    public boolean getDoCalcRankStats() {
        return doCalcRankStats;
    }

    public void setDoCalcSkewKurt(boolean doCalcSkewKurt) {
        this.doCalcSkewKurt = doCalcSkewKurt;
    }

    public boolean getDoCalcSkewKurt() {
        return doCalcSkewKurt;
    }

    /** Switches on the standard deviation. */
    public void setDoCalcVariance(boolean doCalcVariance) {
        this.doCalcVariance = doCalcVariance;
    }

    public void setDoWilk(boolean doWilk) {
        this.doWilk = doWilk;
    }

    public boolean getDoWilk() {
        return doWilk;
    }

    public void calculate() {
        double[] x = includedValues(samples);
        // Sorting puts the minimum and maximum at the two ends and gives shapiroWilk the ascending
        // order it needs.
        Arrays.sort(x);
        int n = x.length;
        mean = mean(x);
        double s = stdDev(x, mean);
        stdDev = doCalcVariance ? s : Double.NaN;
        // With no included values the rank fields are not assigned.
        if (doCalcRankStats && n > 0) {
            min = x[0];
            max = x[n - 1];
            range = max - min;
        }
        if (doCalcSkewKurt) {
            double m3 = 0;
            double m4 = 0;
            for (int i = 0; i < n; i++) {
                // z standardises with the n - 1 standard deviation; when all values are equal s is
                // zero, z is NaN and so are both figures.
                double z = (x[i] - mean) / s;
                m3 += z * z * z;
                m4 += z * z * z * z;
            }
            // the bias-corrected sample skewness and excess kurtosis
            if (n > 2) {
                skewness = n * m3 / ((n - 1.0) * (n - 2.0));
            }
            if (n > 3) {
                // This is excess kurtosis, so values from a normal population give about 0 rather
                // than 3.
                kurtosis = n * (n + 1.0) * m4 / ((n - 1.0) * (n - 2.0) * (n - 3.0))
                           - 3.0 * (n - 1.0) * (n - 1.0) / ((n - 2.0) * (n - 3.0));
            }
        }
        if (doWilk) {
            shapiroWilk(x);
        }
    }

    /**
     * Royston's approximation (1992, 1995) of the Shapiro-Wilk W statistic and its p-value, for
     * 3 to 5000 values given in ascending order.
     */
    private void shapiroWilk(double[] x) {
        int n = x.length;
        // Too few or too many values, or all values equal (the sorted ends match), leave both
        // Shapiro-Wilk fields unassigned.
        if (n < 3 || n > 5000 || x[n - 1] == x[0]) {
            return;
        }
        double[] a = new double[n];
        // For three values the coefficients are exact: -sqrt(0.5), 0 and +sqrt(0.5), so W compares
        // the squared range with the sum of squares.
        if (n == 3) {
            a[0] = -Math.sqrt(0.5);
            a[2] = Math.sqrt(0.5);
        } else {
            double[] m = new double[n];
            double mm = 0;
            for (int i = 0; i < n; i++) {
                // m approximates the expected normal order statistics from the plotting position
                // (i + 0.625) / (n + 0.25); for n = 4 the first is normalQuantile(0.625 / 4.25),
                // about -1.05.
                m[i] = normalQuantile((i + 1 - 0.375) / (n + 0.25));
                mm += m[i] * m[i];
            }
            double u = 1.0 / Math.sqrt(n);
            // The largest coefficient is the normalised last m plus a polynomial correction in u =
            // 1/sqrt(n), and the smallest coefficient is its mirror image.
            double an = m[n - 1] / Math.sqrt(mm) + poly(SW_C1, u);
            a[n - 1] = an;
            a[0] = -an;
            double phi;
            int first = 1;
            if (n > 5) {
                double an1 = m[n - 2] / Math.sqrt(mm) + poly(SW_C2, u);
                a[n - 2] = an1;
                a[1] = -an1;
                // phi rescales the remaining m so that the squared coefficients add up to 1, after
                // the corrected end pair is taken out. From six values on, two pairs are taken out
                // and first moves to 2.
                phi = (mm - 2 * m[n - 1] * m[n - 1] - 2 * m[n - 2] * m[n - 2]) / (1 - 2 * an * an - 2 * an1 * an1);
                first = 2;
            } else {
                phi = (mm - 2 * m[n - 1] * m[n - 1]) / (1 - 2 * an * an);
            }
            // Fills the interior indices first to n - first - 1; for n = 4 those are indices 1 and
            // 2.
            for (int i = first; i < n - first; i++) {
                a[i] = m[i] / Math.sqrt(phi);
            }
        }
        double xm = mean(x);
        double num = 0;
        double ss = 0;
        for (int i = 0; i < n; i++) {
            num += a[i] * x[i];
            ss += (x[i] - xm) * (x[i] - xm);
        }
        // W is the squared weighted sum over the sum of squared deviations, capped at 1 so that
        // rounding cannot push it above.
        double w = Math.min(1.0, num * num / ss);
        shapiroWilk = w;

        if (n == 3) {
            // For three values the p-value has a closed form, clamped at 0.
            shapiroWilkSignificance = Math.max(0.0, 6.0 / Math.PI * (Math.asin(Math.sqrt(w)) - Math.PI / 3.0));
            return;
        }
        // For larger samples log(1 - W) is transformed to an approximately normal score, and the
        // p-value is the upper tail of that score.
        double y = Math.log(1.0 - w);
        double mu;
        double sigma;
        if (n <= 11) {
            double gamma = -2.273 + 0.459 * n;
            // For 4 to 11 values gamma bounds the transform. For n = 10 it is -2.273 + 4.59 =
            // 2.317, and y at or above that gives a p-value of 0.
            if (y >= gamma) {
                shapiroWilkSignificance = 0.0;
                return;
            }
            y = -Math.log(gamma - y);
            mu = 0.5440 - 0.39978 * n + 0.025054 * n * n - 0.0006714 * n * n * n;
            sigma = Math.exp(1.3822 - 0.77857 * n + 0.062767 * n * n - 0.0020322 * n * n * n);
        } else {
            double ln = Math.log(n);
            mu = -1.5861 - 0.31082 * ln - 0.083751 * ln * ln + 0.0038915 * ln * ln * ln;
            sigma = Math.exp(-0.4803 - 0.082676 * ln + 0.0030302 * ln * ln);
        }
        shapiroWilkSignificance = 1.0 - normalCdf((y - mu) / sigma);
    }

    /**
     * Evaluates c[0] + c[1] x + c[2] x^2 + ... by Horner's rule; poly({0, 1, 2}, 0.5) runs 2, then
     * 2 * 0.5 + 1 = 2, then 2 * 0.5 + 0 = 1.
     */
    private static double poly(double[] c, double x) {
        double ret = 0;
        for (int i = c.length - 1; i >= 0; i--) {
            ret = ret * x + c[i];
        }
        return ret;
    }

    public double getMean() {
        return mean;
    }

    public double getStdDev() {
        return stdDev;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getRange() {
        return range;
    }

    public double getSkewness() {
        return skewness;
    }

    public double getKurtosis() {
        return kurtosis;
    }

    public double getShapiroWilk() {
        return shapiroWilk;
    }

    public double getShapiroWilkSignificance() {
        return shapiroWilkSignificance;
    }

    /**
     * The values of the samples that take part in calculations, in sample order.
     */
    public static double[] includedValues(VarSamples samples) {
        // A null collection gives an empty array, so callers take their NaN paths for no values.
        if (samples == null) {
            return new double[0];
        }
        double[] x = new double[samples.size()];
        int n = 0;
        for (int i = 0; i < samples.size(); i++) {
            VarSample s = samples.getItem(i);
            if (s.getInclude()) {
                x[n++] = s.getValue();
            }
        }
        return Arrays.copyOf(x, n);
    }

    /** The mean, NaN for no values. */
    public static double mean(double[] x) {
        double sum = 0;
        for (int i = 0; i < x.length; i++) {
            sum += x[i];
        }
        return x.length > 0 ? sum / x.length : Double.NaN;
    }

    /** The sample standard deviation (divisor n - 1), NaN for fewer than two values. */
    public static double stdDev(double[] x, double mean) {
        if (x.length < 2) {
            return Double.NaN;
        }
        double ss = 0;
        for (int i = 0; i < x.length; i++) {
            // Example: {1, 3} has mean 2 and ss 2, which gives sqrt(2 / 1), about 1.414.
            ss += (x[i] - mean) * (x[i] - mean);
        }
        return Math.sqrt(ss / (x.length - 1));
    }

    /**
     * The p-quantile (0 to 1) of the first n values of an ascending array, interpolating
     * linearly between neighbouring values.
     */
    public static double percentile(double[] sorted, int n, double p) {
        if (n == 0) {
            return Double.NaN;
        }
        // pos runs from 0 to n - 1. For n = 4 and p = 0.5, pos is 1.5, so the result is halfway
        // between sorted[1] and sorted[2].
        double pos = p * (n - 1);
        int lo = (int) Math.floor(pos);
        // p = 1 lands exactly on the last index, which is returned without reading past it.
        if (lo >= n - 1) {
            return sorted[n - 1];
        }
        return sorted[lo] + (pos - lo) * (sorted[lo + 1] - sorted[lo]);
    }

    /**
     * The standard normal distribution function, through the complementary error function
     * (Chebyshev fit, relative error below 1.2e-7).
     */
    public static double normalCdf(double z) {
        // Only |z| enters the fit and the sign picks the tail at the end; z = 0 gives t = 1 and a
        // result of about 0.5.
        double x = Math.abs(z) / Math.sqrt(2.0);
        double t = 1.0 / (1.0 + 0.5 * x);
        double erfc = t * Math.exp(-x * x - 1.26551223 + t * (1.00002368 + t * (0.37409196 + t * (0.09678418
                      + t * (-0.18628806 + t * (0.27886807 + t * (-1.13520398 + t * (1.48851587
                      + t * (-0.82215223 + t * 0.17087277)))))))));
        return z >= 0 ? 1.0 - 0.5 * erfc : 0.5 * erfc;
    }

    /**
     * The inverse of the standard normal distribution function, by rational approximations in
     * the centre and the tails (relative error below 1.2e-9).
     */
    public static double normalQuantile(double p) {
        if (p <= 0) {
            return Double.NEGATIVE_INFINITY;
        }
        if (p >= 1) {
            return Double.POSITIVE_INFINITY;
        }
        double[] a = {-3.969683028665376e+01, 2.209460984245205e+02, -2.759285104469687e+02,
                      1.383577518672690e+02, -3.066479806614716e+01, 2.506628277459239e+00};
        double[] b = {-5.447609879822406e+01, 1.615858368580409e+02, -1.556989798598866e+02,
                      6.680131188771972e+01, -1.328068155288572e+01};
        double[] c = {-7.784894002430293e-03, -3.223964580411365e-01, -2.400758277161838e+00,
                      -2.549732539343734e+00, 4.374664141464968e+00, 2.938163982698783e+00};
        double[] d = {7.784695709041462e-03, 3.224671290700398e-01, 2.445134137142996e+00,
                      3.754408661907416e+00};
        double low = 0.02425;
        // Below the lower cutoff, or above its mirror, the tail formula in q = sqrt(-2 ln p)
        // applies, and the upper tail is the negated lower one by symmetry.
        if (p < low || p > 1 - low) {
            double q = Math.sqrt(-2 * Math.log(p < low ? p : 1 - p));
            double x = (((((c[0] * q + c[1]) * q + c[2]) * q + c[3]) * q + c[4]) * q + c[5])
                       / ((((d[0] * q + d[1]) * q + d[2]) * q + d[3]) * q + 1);
            return p < low ? x : -x;
        }
        // In the centre the result is q times a rational function of q squared, so it is odd about
        // p = 0.5 and gives 0 there.
        double q = p - 0.5;
        double r = q * q;
        return (((((a[0] * r + a[1]) * r + a[2]) * r + a[3]) * r + a[4]) * r + a[5]) * q
               / (((((b[0] * r + b[1]) * r + b[2]) * r + b[3]) * r + b[4]) * r + 1);
    }
}
