/*
 * Checks CapabilityCalc on eight values against a specification whose type decides which limits
 * count. The calc helper builds the samples and the specification, switches on the use of a
 * control-chart standard deviation and sets it, and then calculates. Every index getter is read
 * only after calculate.
 */
package com.sap.spc.statistical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.spc.common.SpecTypes;
import com.sap.spc.common.Specification;
import com.sap.spc.variable.VarSample;
import com.sap.spc.variable.VarSamples;

import org.junit.jupiter.api.Test;

/**
 * Capability of 11, 12, 13, 12, 11, 13, 12, 12 against LSL 8, target 11, USL 14: mean 12,
 * s = sqrt(4 / 7) = 0.755929, so Cp = 6 / 6s = 1.322876, Cpu = 2 / 3s = 0.881917,
 * Cpl = 4 / 3s = 1.763834.
 */
class CapabilityCalcTest {

    /**
     * chartSigma feeds the EST figures, while the other indices come from the sample standard
     * deviation.
     */
    private static CapabilityCalc calc(SpecTypes type, double chartSigma) {
        VarSamples samples = new VarSamples();
        double[] values = {11, 12, 13, 12, 11, 13, 12, 12};
        for (int i = 0; i < values.length; i++) {
            VarSample sample = new VarSample();
            sample.setValue(values[i]);
            samples.add(sample);
        }
        Specification spec = new Specification();
        spec.setLSL(8);
        spec.setTarget(11);
        spec.setUSL(14);
        spec.setSpecType(type);
        CapabilityCalc cc = new CapabilityCalc();
        cc.setSpec(spec);
        cc.setSamples(samples);
        cc.setUseStdDevFromControlChart(true);
        cc.setEstStdDevFromControlChart(chartSigma);
        cc.calculate();
        return cc;
    }

    @Test
    void twoSidedIndices() {
        CapabilityCalc cc = calc(SpecTypes.Both, 1.0);
        assertEquals(12.0, cc.getMean(), 1e-12);
        assertEquals(0.755929, cc.getStdDev(), 1e-6);
        assertEquals(1.322876, cc.getCp(), 1e-6);
        // Cpk is the smaller of Cpu and Cpl, here Cpu, because the mean of 12 lies closer to the
        // USL of 14.
        assertEquals(0.881917, cc.getCpk(), 1e-6);
        assertEquals(1.763834, cc.getCpl(), 1e-6);
        // For this data, Pp and Ppk equal Cp and Cpk.
        assertEquals(1.322876, cc.getPp(), 1e-6);
        assertEquals(0.881917, cc.getPpk(), 1e-6);
        // Cpm = 3 / (3 * sqrt(s^2 + (12 - 11)^2))
        assertEquals(0.797724, cc.getCpm(), 1e-6);
        // the EST figures use the control chart's sigma of 1
        assertEquals(1.0, cc.getEstCp(), 1e-12);
        // EstCpk = min(14 - 12, 12 - 8) / (3 * 1) = 2 / 3.
        assertEquals(2.0 / 3.0, cc.getEstCpk(), 1e-12);
    }

    @Test
    void oneSidedSpecificationIgnoresTheOtherLimit() {
        CapabilityCalc upper = calc(SpecTypes.UpperOnly, 1.0);
        // With only an upper limit, the indices that need the lower limit are NaN, and Cpk equals
        // Cpu.
        assertTrue(Double.isNaN(upper.getCp()));
        assertTrue(Double.isNaN(upper.getCpl()));
        assertEquals(0.881917, upper.getCpk(), 1e-6);

        CapabilityCalc lower = calc(SpecTypes.LowerOnly, 1.0);
        assertEquals(1.763834, lower.getCpk(), 1e-6);
        // For the lower-only case, ZMIN is (12 - 8) / s = 5.2915.
        assertEquals(4.0 / 0.755929, lower.getZMIN(), 1e-4);
    }
}
