/*
 * Computes a p chart with PCalc over six samples of 50 items, the last of which is marked as
 * excluded. The limits come only from the five included samples, but the excluded sample still
 * gets its own rate and limits.
 */
package com.sap.spc.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * p chart limits for a fixed sample size of 50: p-bar = 15 / 250 = 0.06,
 * UCL = 0.06 + 3 * sqrt(0.06 * 0.94 / 50) = 0.160757, LCL = 0.
 */
class AttChartCalcTest {

    @Test
    void pChartLimitsLeaveOutExcludedSamples() {
        AttSamples samples = new AttSamples();
        long[] counts = {2, 3, 1, 4, 5, 20};
        for (int i = 0; i < counts.length; i++) {
            AttSample sample = new AttSample();
            sample.setCount(counts[i]);
            // the last sample is suppressed and must not move the center line
            sample.setExcludeFromCalculation(i == counts.length - 1);
            samples.add(sample);
        }
        samples.setFixedSampleSize(50);
        samples.setUsesFixedSampleSize(true);

        PCalc calc = new PCalc();
        calc.setSamples(samples);
        calc.calculate();

        // 2 + 3 + 1 + 4 + 5 = 15; the excluded 20 is not counted.
        assertEquals(15, calc.getTotalNonConforming());
        assertEquals(0.06, calc.getCenterCalc(), 1e-12);
        assertEquals(0.160757, calc.getUCLCalc(), 1e-6);
        // The raw lower limit, 0.06 - 0.100757, is negative and is reported as 0.
        assertEquals(0.0, calc.getLCLCalc(), 0.0);
        assertEquals(0.08, samples.getItem(3).getRate(), 1e-12);
        // Sample 5's rate is 20 / 50 = 0.4, which lies above the UCL it is assigned.
        assertEquals(0.4, samples.getItem(5).getRate(), 1e-12);
        assertEquals(0.160757, samples.getItem(5).getUCL(), 1e-6);
    }
}
