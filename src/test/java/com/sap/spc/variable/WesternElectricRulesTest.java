package com.sap.spc.variable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sap.spc.rules.RuleResult;
import com.sap.spc.rules.RuleResults;

import org.junit.jupiter.api.Test;

/**
 * Western Electric rules on an individuals chart with fixed limits 7 / 10 / 13: a point beyond
 * the upper control limit and a run of 8 points above the center line.
 */
class WesternElectricRulesTest {

    /** The names of the rules that failed at a point. */
    private static String failed(Subgroup subgroup) {
        RuleResults results = subgroup.getResults();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < results.size(); i++) {
            RuleResult result = results.getItem(i);
            if (result.getFailed()) {
                names.append(result.getResultRule().getRuleName()).append(": ").append(result.getMessage());
            }
        }
        return names.toString();
    }

    @Test
    void pointBeyondLimitAndRunAboveCenterLineAreFlagged() {
        WesternElectricRules rules = new WesternElectricRules();
        rules.getItem(10).setDoRule(true);   // upper chart UCL, 1 of 1
        rules.getItem(14).setDoRule(true);   // upper chart run above the center line, 8 of 8

        IndividualsCalc calc = new IndividualsCalc();
        // index 1 is beyond the UCL; indexes 3 to 10 are 8 points above the center line
        calc.setSamples(VarChartCalcTest.samples(9, 14, 9, 11, 11, 12, 10.5, 11, 12, 11.5, 11));
        calc.buildSubgroups();
        calc.setCalculateLimits(false);
        Subgroups subgroups = calc.getSubgroups();
        for (int i = 0; i < subgroups.size(); i++) {
            subgroups.getItem(i).setLCL(7);
            subgroups.getItem(i).setCTR(10);
            subgroups.getItem(i).setUCL(13);
        }
        subgroups.setUseSetControlLimits(true);
        calc.setRules(rules);
        calc.setHasRules(true);
        calc.calculate();

        assertEquals("Upper Chart UCL: 1 of 1 points above the upper control limit", failed(subgroups.getItem(1)));
        assertEquals("", failed(subgroups.getItem(2)));
        assertEquals("", failed(subgroups.getItem(9)));
        assertEquals("Upper Chart Run Above Center Line: 8 of 8 points above the center line",
                     failed(subgroups.getItem(10)));

        calc.setHasRules(false);
        calc.buildSubgroups();
        calc.calculate();
        assertNull(calc.getSubgroups().getItem(1).getResults());
    }
}
