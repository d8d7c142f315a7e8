/*
 * Checks XbarCalc and RangeCalc on twelve values split into four subgroups of three. The build
 * helper sets the samples and the subgroup size, builds the subgroups, and then chooses whether
 * limits are calculated. buildSubgroups must run before any fixed limits are put on the subgroups,
 * and calculate runs last.
 */
package com.sap.spc.variable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * X-bar and R chart limits, checked against the textbook factors for subgroups of 3
 * (A2 = 1.023, D3 = 0, D4 = 2.574).
 */
class VarChartCalcTest {

    // subgroup means 11, 12, 11, 13 (grand mean 11.75); ranges 2, 2, 3, 2 (R-bar 2.25)
    private static final double[] DATA = {10, 12, 11, 11, 13, 12, 9, 12, 12, 12, 14, 13};

    /**
     * Package-visible so that other tests in this package can reuse it; it builds one sample per
     * value, in order.
     */
    static VarSamples samples(double... values) {
        VarSamples samples = new VarSamples();
        for (int i = 0; i < values.length; i++) {
            VarSample sample = new VarSample();
            sample.setValue(values[i]);
            samples.add(sample);
        }
        return samples;
    }

    private static <T extends VarChartCalc> T build(T calc, boolean calculateLimits) {
        calc.setSamples(samples(DATA));
        calc.setSubgroupSize(3);
        calc.buildSubgroups();
        calc.setCalculateLimits(calculateLimits);
        return calc;
    }

    @Test
    void xbarAndRangeLimitsFromData() {
        XbarCalc xbar = build(new XbarCalc(), true);
        xbar.calculate();
        assertEquals(11.75, xbar.getCenterCalc(), 1e-9);
        assertEquals(11.75 + 1.023 * 2.25, xbar.getUCLCalc(), 0.005);
        assertEquals(11.75 - 1.023 * 2.25, xbar.getLCLCalc(), 0.005);
        assertEquals(2.25, xbar.getRbarCalc(), 1e-9);
        // The estimated sigma is R-bar over d2, which is 1.693 for subgroups of 3: 2.25 / 1.693 =
        // 1.329.
        assertEquals(2.25 / 1.693, xbar.getEstStdDev(), 1e-9);
        Subgroup last = xbar.getSubgroups().getItem(3);
        assertEquals(13.0, last.getMean(), 1e-9);
        // When limits are calculated, each subgroup carries the calculated UCL.
        assertEquals(xbar.getUCLCalc(), last.getUCL(), 1e-9);

        RangeCalc range = build(new RangeCalc(), true);
        range.calculate();
        assertEquals(2.25, range.getCenterCalc(), 1e-9);
        assertEquals(2.574 * 2.25, range.getUCLCalc(), 0.005);
        // D3 = 0 makes the range chart's LCL exactly 0.
        assertEquals(0.0, range.getLCLCalc(), 0.0);
    }

    @Test
    void fixedLimitsStayOnSubgroupsWhileCalculatedOnesAreReported() {
        XbarCalc xbar = build(new XbarCalc(), false);
        Subgroups subgroups = xbar.getSubgroups();
        for (int i = 0; i < subgroups.size(); i++) {
            subgroups.getItem(i).setLCL(8);
            subgroups.getItem(i).setCTR(11);
            subgroups.getItem(i).setUCL(14);
        }
        // With set control limits on and calculation off, calculate keeps 8 / 11 / 14 on the
        // subgroups, yet UCLCalc still reports the limit from the data, 14.05.
        subgroups.setUseSetControlLimits(true);
        xbar.calculate();
        assertEquals(14.0, subgroups.getItem(0).getUCL(), 0.0);
        assertEquals(11.0, subgroups.getItem(0).getCTR(), 0.0);
        assertEquals(11.75 + 1.023 * 2.25, xbar.getUCLCalc(), 0.005);
    }
}
