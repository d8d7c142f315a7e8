/*
 * Turns SPCParameters into three rule sets when the object is built: Western Electric rules for
 * the upper chart, Western Electric rules for the lower chart, and attribute rules. For each alarm
 * family the constructor reads an upper and a lower enabled flag. For each side that is enabled,
 * it passes the family's parameter names and rule indexes to setRules. setRules chooses between
 * the chart-specific settings and the general ones, and writes them through setRule. When two
 * writes touch the same index the later one wins, so the order of the alarm blocks decides the
 * final state of attRules indexes 1 and 2.
 */
package com.sap.xmii.Illuminator.spc;

import com.sap.spc.attribute.AttRules;
import com.sap.spc.rules.Rule;
import com.sap.spc.rules.Rules;
import com.sap.spc.variable.WesternElectricRules;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.ArrayList;
import java.util.List;

public class SPCRules {
    private static final Logger LOG = new Logger(SPCRules.class, LogCategory.SPC);
    /**
     * Live rule sets filled in by the constructor; the getters return these same instances, not
     * copies.
     */
    private WesternElectricRules upperRules = new WesternElectricRules();
    private WesternElectricRules lowerRules = new WesternElectricRules();
    /**
     * Attribute rules use their own index space: control limits map to 4 and 5 with general rule
     * 0, runs to 6 and 7 with general 1, trends to 8 with general 2, and specification limits to 9
     * and 10 with general 3.
     */
    private AttRules attRules = new AttRules();

    public SPCRules(SPCParameters params) {
        // Each block below runs only when its own flag is set, so a disabled side leaves its rules
        // as they were instead of explicitly switching them off.
        boolean bUpperControlLimitAlarm = params.getBooleanParameter("UpperWEControlLimitAlarmEnabled");
        boolean bLowerControlLimitAlarm = params.getBooleanParameter("LowerWEControlLimitAlarmEnabled");
        if (bUpperControlLimitAlarm) {
            // setRules fixes the name order: general length, general limit, then length and limit
            // of the first chart-specific rule and, in six-name arrays, of the second.
            String[] paramNames = new String[]{"WEControlLimitAlarmLength", "WEControlLimitAlarmLimit", "WEUpperChartUCLAlarmLength", "WEUpperChartUCLAlarmLimit", "WEUpperChartLCLAlarmLength", "WEUpperChartLCLAlarmLimit"};
            this.setRules(params, paramNames, this.upperRules, 10, 11, 0, bUpperControlLimitAlarm);
            // The upper control limit settings also feed the attribute rules, reusing the same
            // parameter names with attribute indexes 4, 5 and general 0.
            this.setRules(params, paramNames, this.attRules, 4, 5, 0, bUpperControlLimitAlarm);
        }

        if (bLowerControlLimitAlarm) {
            String[] paramNames = new String[]{"WEControlLimitAlarmLength", "WEControlLimitAlarmLimit", "WELowerChartUCLAlarmLength", "WELowerChartUCLAlarmLimit", "WELowerChartLCLAlarmLength", "WELowerChartLCLAlarmLimit"};
            this.setRules(params, paramNames, this.lowerRules, 12, 13, 0, bLowerControlLimitAlarm);
        }

        boolean bUpperRunAlarm = params.getBooleanParameter("UpperWERunAlarmEnabled");
        boolean bLowerRunAlarm = params.getBooleanParameter("LowerWERunAlarmEnabled");
        if (bUpperRunAlarm) {
            String[] paramNames = new String[]{"WERunAlarmLength", "WERunAlarmLimit", "WEUpperChartAboveCLRunAlarmLength", "WEUpperChartAboveCLRunAlarmLimit", "WEUpperChartBelowCLRunAlarmLength", "WEUpperChartBelowCLRunAlarmLimit"};
            this.setRules(params, paramNames, this.upperRules, 14, 15, 1, bUpperRunAlarm);
            this.setRules(params, paramNames, this.attRules, 6, 7, 1, bUpperRunAlarm);
        }

        // Shared by the lower run and lower trend blocks for the general values they write
        // straight into attRules.
        int length;
        int limit;
        if (bLowerRunAlarm) {
            String[] paramNames = new String[]{"WERunAlarmLength", "WERunAlarmLimit", "WELowerChartAboveCLRunAlarmLength", "WELowerChartAboveCLRunAlarmLimit", "WELowerChartBelowCLRunAlarmLength", "WELowerChartBelowCLRunAlarmLimit"};
            this.setRules(params, paramNames, this.lowerRules, 16, 17, 1, bLowerRunAlarm);
            // This runs after the upper run block, so it overwrites attribute rule 1 with the
            // general run length and limit; the enable state it passes is bUpperRunAlarm.
            length = params.getIntParameter("WERunAlarmLength");
            limit = params.getIntParameter("WERunAlarmLimit");
            this.setRule(this.attRules, 1, length, limit, bUpperRunAlarm);
        }

        boolean bUpperTrendAlarm = params.getBooleanParameter("UpperWETrendAlarmEnabled");
        boolean bLowerTrendAlarm = params.getBooleanParameter("LowerWETrendAlarmEnabled");
        if (bUpperTrendAlarm) {
            String[] paramNames = new String[]{"WETrendAlarmLength", "WETrendAlarmLimit", "WEUpperChartTrendAlarmLength", "WEUpperChartTrendAlarmLimit"};
            // Trend alarms have a single chart-specific rule, so the array holds four names and
            // weRule2 is null; setRules then never reads a second pair.
            this.setRules(params, paramNames, this.upperRules, 18, null, 2, bUpperTrendAlarm);
            this.setRules(params, paramNames, this.attRules, 8, null, 2, bUpperTrendAlarm);
        }

        if (bLowerTrendAlarm) {
            String[] paramNames = new String[]{"WETrendAlarmLength", "WETrendAlarmLimit", "WELowerChartTrendAlarmLength", "WELowerChartTrendAlarmLimit"};
            this.setRules(params, paramNames, this.lowerRules, 19, null, 2, bLowerTrendAlarm);
            // Like the run block above, this overwrites attribute rule 2 with the general trend
            // values, after any write from the upper trend block, and passes bUpperTrendAlarm as
            // the enable state.
            length = params.getIntParameter("WETrendAlarmLength");
            limit = params.getIntParameter("WETrendAlarmLimit");
            this.setRule(this.attRules, 2, length, limit, bUpperTrendAlarm);
        }

        boolean bUpperAlternatingAlarm = params.getBooleanParameter("UpperWEAlternatingAlarmEnabled");
        boolean bLowerAlternatingAlarm = params.getBooleanParameter("LowerWEAlternatingAlarmEnabled");
        if (bUpperAlternatingAlarm) {
            String[] paramNames = new String[]{"WEAlternatingAlarmLength", "WEAlternatingAlarmLimit", "WEUpperChartAlternatingAlarmLength", "WEUpperChartAlternatingAlarmLimit"};
            this.setRules(params, paramNames, this.upperRules, 20, null, 3, bUpperAlternatingAlarm);
        }

        if (bLowerAlternatingAlarm) {
            String[] paramNames = new String[]{"WEAlternatingAlarmLength", "WEAlternatingAlarmLimit", "WELowerChartAlternatingAlarmLength", "WELowerChartAlternatingAlarmLimit"};
            this.setRules(params, paramNames, this.lowerRules, 21, null, 3, bLowerAlternatingAlarm);
        }

        boolean bUpperAltCLAlarm = params.getBooleanParameter("UpperWEAltCenterLineAlarmEnabled");
        boolean bLowerAltCLAlarm = params.getBooleanParameter("LowerWEAltCenterLineAlarmEnabled");
        if (bUpperAltCLAlarm) {
            String[] paramNames = new String[]{"WEAltCenterLineAlarmLength", "WEAltCenterLineAlarmLimit", "WEUpperChartAltCenterLineAlarmLength", "WEUpperChartAltCenterLineAlarmLimit"};
            // The alternating centre line rules use chart indexes 38 and 39, after the
            // specification limit indexes, with general rule 9.
            this.setRules(params, paramNames, this.upperRules, 38, null, 9, bUpperAltCLAlarm);
        }

        if (bLowerAltCLAlarm) {
            String[] paramNames = new String[]{"WEAltCenterLineAlarmLength", "WEAltCenterLineAlarmLimit", "WELowerChartAltCenterLineAlarmLength", "WELowerChartAltCenterLineAlarmLimit"};
            this.setRules(params, paramNames, this.lowerRules, 39, null, 9, bLowerAltCLAlarm);
        }

        boolean bUpperZoneAAlarm = params.getBooleanParameter("UpperWEZoneAAlarmEnabled");
        boolean bLowerZoneAAlarm = params.getBooleanParameter("LowerWEZoneAAlarmEnabled");
        if (bUpperZoneAAlarm) {
            String[] paramNames = new String[]{"WEZoneAAlarmLength", "WEZoneAAlarmLimit", "WEUpperChartUpperZoneAAlarmLength", "WEUpperChartUpperZoneAAlarmLimit", "WEUpperChartLowerZoneAAlarmLength", "WEUpperChartLowerZoneAAlarmLimit"};
            this.setRules(params, paramNames, this.upperRules, 22, 23, 4, bUpperZoneAAlarm);
        }

        if (bLowerZoneAAlarm) {
            String[] paramNames = new String[]{"WEZoneAAlarmLength", "WEZoneAAlarmLimit", "WELowerChartUpperZoneAAlarmLength", "WELowerChartUpperZoneAAlarmLimit", "WELowerChartLowerZoneAAlarmLength", "WELowerChartLowerZoneAAlarmLimit"};
            this.setRules(params, paramNames, this.lowerRules, 24, 25, 4, bLowerZoneAAlarm);
        }

        boolean bUpperZoneBAlarm = params.getBooleanParameter("UpperWEZoneBAlarmEnabled");
        boolean bLowerZoneBAlarm = params.getBooleanParameter("LowerWEZoneBAlarmEnabled");
        if (bUpperZoneBAlarm) {
            String[] paramNames = new String[]{"WEZoneBAlarmLength", "WEZoneBAlarmLimit", "WEUpperChartUpperZoneBAlarmLength", "WEUpperChartUpperZoneBAlarmLimit", "WEUpperChartLowerZoneBAlarmLength", "WEUpperChartLowerZoneBAlarmLimit"};
            this.setRules(params, paramNames, this.upperRules, 26, 27, 5, bUpperZoneBAlarm);
        }

        if (bLowerZoneBAlarm) {
            String[] paramNames = new String[]{"WEZoneBAlarmLength", "WEZoneBAlarmLimit", "WELowerChartUpperZoneBAlarmLength", "WELowerChartUpperZoneBAlarmLimit", "WELowerChartLowerZoneBAlarmLength", "WELowerChartLowerZoneBAlarmLimit"};
            this.setRules(params, paramNames, this.lowerRules, 28, 29, 5, bLowerZoneBAlarm);
        }

        boolean bUpperInsideZoneCAlarm = params.getBooleanParameter("UpperWEInsideZoneCAlarmEnabled");
        boolean bLowerInsideZoneCAlarm = params.getBooleanParameter("LowerWEInsideZoneCAlarmEnabled");
        if (bUpperInsideZoneCAlarm) {
            String[] paramNames = new String[]{"WEInsideZoneCAlarmLength", "WEInsideZoneCAlarmLimit", "WEUpperChartInsideZoneCAlarmLength", "WEUpperChartInsideZoneCAlarmLimit"};
            this.setRules(params, paramNames, this.upperRules, 30, null, 6, bUpperInsideZoneCAlarm);
        }

        if (bLowerInsideZoneCAlarm) {
            String[] paramNames = new String[]{"WEInsideZoneCAlarmLength", "WEInsideZoneCAlarmLimit", "WELowerChartInsideZoneCAlarmLength", "WELowerChartInsideZoneCAlarmLimit"};
            this.setRules(params, paramNames, this.lowerRules, 31, null, 6, bLowerInsideZoneCAlarm);
        }

        boolean bUpperOutsideZoneCAlarm = params.getBooleanParameter("UpperWEOutsideZoneCAlarmEnabled");
        boolean bLowerOutsideZoneCAlarm = params.getBooleanParameter("LowerWEOutsideZoneCAlarmEnabled");
        if (bUpperOutsideZoneCAlarm) {
            String[] paramNames = new String[]{"WEOutsideZoneCAlarmLength", "WEOutsideZoneCAlarmLimit", "WEUpperChartOutsideZoneCAlarmLength", "WEUpperChartOutsideZoneCAlarmLimit"};
            this.setRules(params, paramNames, this.upperRules, 32, null, 7, bUpperOutsideZoneCAlarm);
        }

        if (bLowerOutsideZoneCAlarm) {
            String[] paramNames = new String[]{"WEOutsideZoneCAlarmLength", "WEOutsideZoneCAlarmLimit", "WELowerChartOutsideZoneCAlarmLength", "WELowerChartOutsideZoneCAlarmLimit"};
            this.setRules(params, paramNames, this.lowerRules, 33, null, 7, bLowerOutsideZoneCAlarm);
        }

        boolean bUpperSpecLimitAlarm = params.getBooleanParameter("UpperWESpecificationLimitAlarmEnabled");
        boolean bLowerSpecLimitAlarm = params.getBooleanParameter("LowerWESpecificationLimitAlarmEnabled");
        if (bUpperSpecLimitAlarm) {
            String[] paramNames = new String[]{"WESpecificationLimitAlarmLength", "WESpecificationLimitAlarmLimit", "WEUpperChartUSLAlarmLength", "WEUpperChartUSLAlarmLimit", "WEUpperChartLSLAlarmLength", "WEUpperChartLSLAlarmLimit"};
            // Specification limits also drive attribute indexes 9 and 10, with general rule 3.
            this.setRules(params, paramNames, this.upperRules, 34, 35, 8, bUpperSpecLimitAlarm);
            this.setRules(params, paramNames, this.attRules, 9, 10, 3, bUpperSpecLimitAlarm);
        }

        if (bLowerSpecLimitAlarm) {
            String[] paramNames = new String[]{"WESpecificationLimitAlarmLength", "WESpecificationLimitAlarmLimit", "WELowerChartUSLAlarmLength", "WELowerChartUSLAlarmLimit", "WELowerChartLSLAlarmLength", "WELowerChartLSLAlarmLimit"};
            this.setRules(params, paramNames, this.lowerRules, 36, 37, 8, bLowerSpecLimitAlarm);
        }

    }

    public WesternElectricRules getUpperRules() {
        return this.upperRules;
    }

    /**
     * This checks the live set, so changes made later through getUpperRules are reflected here.
     */
    public boolean hasActiveUpperRules() {
        return this.upperRules.hasActiveRule();
    }

    public WesternElectricRules getLowerRules() {
        return this.lowerRules;
    }

    public boolean hasActiveLowerRules() {
        return this.lowerRules.hasActiveRule();
    }

    public AttRules getAttRules() { return this.attRules; }

    public boolean hasActiveAttRules() { return this.attRules.hasActiveRule(); }

    /**
     * A chart-specific rule counts as configured only when both its length and its limit are
     * nonzero; it is then enabled with chartRuleEnabled, and otherwise it is stored disabled with
     * its values. The general rule is enabled only when no chart rule is configured. Example: UCL
     * 8/7, LCL 0/0 and enabled true give rule 10 enabled at 8 and 7, rule 11 disabled, and general
     * rule 0 disabled.
     */
    private void setRules(SPCParameters params, String[] paramNames, Rules allRules, int weRule1, Integer weRule2, int weGeneralRule, boolean chartRuleEnabled) {
        int generalLength = params.getIntParameter(paramNames[0]);
        int generalLimit = params.getIntParameter(paramNames[1]);
        List<Integer> configuredRules = new ArrayList<>();
        int chartLength1 = params.getIntParameter(paramNames[2]);
        int chartLimit1 = params.getIntParameter(paramNames[3]);
        // A zero in either field leaves the chart rule unconfigured, so length 5 with limit 0
        // still stores it disabled.
        if (chartLength1 != 0 && chartLimit1 != 0) {
            configuredRules.add(weRule1);
            this.setRule(allRules, weRule1, chartLength1, chartLimit1, chartRuleEnabled);
        } else {
            this.setRule(allRules, weRule1, chartLength1, chartLimit1, false);
        }

        // Only six-name arrays reach this point; four-name arrays pass a null weRule2, which would
        // fail if unboxed here.
        if (paramNames.length >= 5) {
            int chartLength2 = params.getIntParameter(paramNames[4]);
            int chartLimit2 = params.getIntParameter(paramNames[5]);
            if (chartLength2 != 0 && chartLimit2 != 0) {
                configuredRules.add(weRule2);
                this.setRule(allRules, weRule2, chartLength2, chartLimit2, chartRuleEnabled);
            } else {
                this.setRule(allRules, weRule2, chartLength2, chartLimit2, false);
            }
        }

        if (!configuredRules.isEmpty()) {
            // When the general index equals a configured chart index, skipping this write stops
            // the false flag from switching that chart rule back off.
            if (!configuredRules.contains(weGeneralRule)) {
                this.setRule(allRules, weGeneralRule, generalLength, generalLimit, false);
            }
        } else {
            // With no chart rule configured the general values apply: both chart pairs at 0/0 and
            // general 7/6 enable the general rule with run length 7 and fail length 6.
            this.setRule(allRules, weGeneralRule, generalLength, generalLimit, chartRuleEnabled);
        }

    }

    /**
     * Writes the enable flag, run length (from length) and fail length (from limit), so each call
     * fully replaces the settings of the rule at index.
     */
    private void setRule(Rules rules, int index, int length, int limit, boolean enable) {
        Rule rule = rules.getItem(index);
        rule.setDoRule(enable);
        rule.setRunLength(length);
        rule.setFailLength(limit);
        // Logs each rule as it is written, only when debug logging is on.
        if (LOG.isDebugEnabled()) {
            LOG.debug(rule);
        }
    }
}
