package com.sap.spc.variable;

import com.sap.spc.rules.Rule;
import com.sap.spc.rules.Rules;

/**
 * The Western Electric rule table of a variable chart, 40 slots. Slots 0 to 9 are the general
 * rules (control limit, run, trend, alternating, zone A, zone B, inside zone C, outside zone C,
 * specification limit, alternating about the center line); slots 10 to 39 are the same rules for
 * one side and for the upper or the lower chart. All start switched off.
 */
public class WesternElectricRules extends Rules {

    public WesternElectricRules() {
        add("Control Limit", Rule.CONTROL_LIMIT, Rule.BOTH);
        add("Run", Rule.RUN, Rule.BOTH);
        add("Trend", Rule.TREND, Rule.BOTH);
        add("Alternating", Rule.ALTERNATING, Rule.BOTH);
        add("Zone A", Rule.ZONE_A, Rule.BOTH);
        add("Zone B", Rule.ZONE_B, Rule.BOTH);
        add("Inside Zone C", Rule.INSIDE_ZONE_C, Rule.BOTH);
        add("Outside Zone C", Rule.OUTSIDE_ZONE_C, Rule.BOTH);
        add("Specification Limit", Rule.SPEC_LIMIT, Rule.BOTH);
        add("Alternating Center Line", Rule.ALTERNATING_CENTER_LINE, Rule.BOTH);
        // 10 - 17
        add("Upper Chart UCL", Rule.CONTROL_LIMIT, Rule.ABOVE);
        add("Upper Chart LCL", Rule.CONTROL_LIMIT, Rule.BELOW);
        add("Lower Chart UCL", Rule.CONTROL_LIMIT, Rule.ABOVE);
        add("Lower Chart LCL", Rule.CONTROL_LIMIT, Rule.BELOW);
        add("Upper Chart Run Above Center Line", Rule.RUN, Rule.ABOVE);
        add("Upper Chart Run Below Center Line", Rule.RUN, Rule.BELOW);
        add("Lower Chart Run Above Center Line", Rule.RUN, Rule.ABOVE);
        add("Lower Chart Run Below Center Line", Rule.RUN, Rule.BELOW);
        // 18 - 21
        add("Upper Chart Trend", Rule.TREND, Rule.BOTH);
        add("Lower Chart Trend", Rule.TREND, Rule.BOTH);
        add("Upper Chart Alternating", Rule.ALTERNATING, Rule.BOTH);
        add("Lower Chart Alternating", Rule.ALTERNATING, Rule.BOTH);
        // 22 - 29
        add("Upper Chart Upper Zone A", Rule.ZONE_A, Rule.ABOVE);
        add("Upper Chart Lower Zone A", Rule.ZONE_A, Rule.BELOW);
        add("Lower Chart Upper Zone A", Rule.ZONE_A, Rule.ABOVE);
        add("Lower Chart Lower Zone A", Rule.ZONE_A, Rule.BELOW);
        add("Upper Chart Upper Zone B", Rule.ZONE_B, Rule.ABOVE);
        add("Upper Chart Lower Zone B", Rule.ZONE_B, Rule.BELOW);
        add("Lower Chart Upper Zone B", Rule.ZONE_B, Rule.ABOVE);
        add("Lower Chart Lower Zone B", Rule.ZONE_B, Rule.BELOW);
        // 30 - 33
        add("Upper Chart Inside Zone C", Rule.INSIDE_ZONE_C, Rule.BOTH);
        add("Lower Chart Inside Zone C", Rule.INSIDE_ZONE_C, Rule.BOTH);
        add("Upper Chart Outside Zone C", Rule.OUTSIDE_ZONE_C, Rule.BOTH);
        add("Lower Chart Outside Zone C", Rule.OUTSIDE_ZONE_C, Rule.BOTH);
        // 34 - 39
        add("Upper Chart USL", Rule.SPEC_LIMIT, Rule.ABOVE);
        add("Upper Chart LSL", Rule.SPEC_LIMIT, Rule.BELOW);
        add("Lower Chart USL", Rule.SPEC_LIMIT, Rule.ABOVE);
        add("Lower Chart LSL", Rule.SPEC_LIMIT, Rule.BELOW);
        add("Upper Chart Alternating Center Line", Rule.ALTERNATING_CENTER_LINE, Rule.BOTH);
        add("Lower Chart Alternating Center Line", Rule.ALTERNATING_CENTER_LINE, Rule.BOTH);
    }
}
