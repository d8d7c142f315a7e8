/*
 * Builds running statistics over a time-ordered series of (millisecond time, value) samples:
 * count, mean, min, max, sample standard deviation, a time-weighted average and a totalizer.
 * Double.MIN_VALUE marks a bad value. Such samples skip the value statistics but still move the
 * time forward. Every statistic getter returns that same marker while no good sample has been
 * seen.
 */
package com.sap.xmii.Illuminator.server;

public class StatsBuilder
{
    private boolean initialized = false;
    private long lstarttime, lendtime;
    private int count = 0;
    private double average = 0;
    private double sum = 0;
    /**
     * Starting at the extremes lets the first good value replace both min and max.
     */
    private double min = Double.MAX_VALUE;
    private double max = -Double.MAX_VALUE;
    private double twa = 0;
    private double tot = 0;
    private double sd = 0;

    private long lastTime = 0;
    private double lastValue = Double.MIN_VALUE;

    private long totalTimeSpan = 0;
    private double sumsquaredValues = 0;

    public StatsBuilder(long sd, long ed)
    {
        lstarttime = sd;
        lendtime = ed;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    /* ltime must be in milliseconds */
    public void addValue(long ltime, double val)
    {
        initialized = true;
        // Bad samples neither raise count nor touch mean, min, max or standard deviation.
        if (val != Double.MIN_VALUE)
        {
            count++;
            doAverage(val);
            doMin(val);
            doMax(val);
            doSD(val);
        }

        // Must run before lastTime and lastValue are overwritten, because it weights the previous
        // value over the time up to this sample.
        doTWA(val, ltime); // do this regardless of bad value

        // update last values AFTER we're used them
        lastTime = ltime;
        lastValue = val;
    }

    private void doAverage(double val)
    {
        sum += val;
        average = sum / count;
    }

    private void doMin(double val)
    {
        if (val < min)
            min = val;
    }

    private void doMax(double val)
    {
        if (val > max)
            max = val;
    }

    private void doTWA(double val, long ltime)
    {
        // Skips the first sample, and any interval whose starting value was bad, so that span adds
        // to neither the total time nor the totalizer.
        if (lastTime > 0 && lastValue != Double.MIN_VALUE) // not 1st pass and
                                                           // a good last
                                                           // value?
        {
            // Integer division gives whole seconds. Example: previous sample value 5 at 1000 ms,
            // this one at 4500 ms, so timespan is 3 s and 15 is added to tot; twa is tot divided
            // by all counted seconds.
            long timespan = (ltime - lastTime)/1000;
            double weightFactor = timespan * lastValue;

            totalTimeSpan += timespan;
            tot += weightFactor;
            // Guards against dividing by zero while every counted span is under one second.
            if (totalTimeSpan > 0)
                twa = tot / totalTimeSpan;
        }
    }

    private void doSD(double val)
    {
        sumsquaredValues += Math.pow(val,2);
        if (count <= 1)
            sd = 0;
        else
        {
            // Sample variance from running sums: (Σx² − n·mean²)/(n−1). Example: values 2 and 4
            // give Σx²=20, mean 3, (20−18)/1=2, so sd≈1.414.
            double cov = (sumsquaredValues - count*(Math.pow(average,2))) / (count-1);
            sd = Math.sqrt(cov);
        }
    }

    public double getAverage()
    {
        if (count > 0)
        {
            return average;
        }
        return Double.MIN_VALUE;
    }

    public double getMin()
    {
        if (count > 0)
        {
            return min;
        }
        return Double.MIN_VALUE;
    }

    public double getMax()
    {
        if (count > 0)
        {
            return max;
        }
        return Double.MIN_VALUE;
    }

    public double getTWA()
    {
        // Gated on good-sample count, not on counted time, so it can return 0 when all spans were
        // under a second.
        if (count > 0)
        {
            return twa;
        }
        return Double.MIN_VALUE;
    }

    public double getTotalizer()
    {
        if (count > 0)
        {
            return tot;
        }
        return Double.MIN_VALUE;
    }

    public double getSD()
    {
        if (count > 0)
        {
            return sd;
        }
        return Double.MIN_VALUE;
    }

    public long getLastTime()
    {
        return lastTime;
    }

    
}
