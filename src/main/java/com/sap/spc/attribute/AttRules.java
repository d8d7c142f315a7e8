package com.sap.spc.attribute;

import com.sap.spc.rules.Rule;
import com.sap.spc.rules.Rules;

/**
 * The rule table of an attribute chart, 11 slots: the general control limit, run, trend and
 * specification limit rules (0 to 3), then the one-sided control limit rules (4, 5), the runs
 * above and below the center line (6, 7), the chart's trend rule (8) and the one-sided
 * specification limit rules (9, 10). All start switched off.
 */
public class AttRules extends Rules {

    public AttRules() {
        add("Control Limit", Rule.CONTROL_LIMIT, Rule.BOTH);
        add("Run", Rule.RUN, Rule.BOTH);
        add("Trend", Rule.TREND, Rule.BOTH);
        add("Specification Limit", Rule.SPEC_LIMIT, Rule.BOTH);
        add("UCL", Rule.CONTROL_LIMIT, Rule.ABOVE);
        add("LCL", Rule.CONTROL_LIMIT, Rule.BELOW);
        add("Run Above Center Line", Rule.RUN, Rule.ABOVE);
        add("Run Below Center Line", Rule.RUN, Rule.BELOW);
        add("Chart Trend", Rule.TREND, Rule.BOTH);
        add("USL", Rule.SPEC_LIMIT, Rule.ABOVE);
        add("LSL", Rule.SPEC_LIMIT, Rule.BELOW);
    }
}
