package com.sap.spc.rules;

import java.util.ArrayList;
import java.util.List;

/**
 * A numbered table of rules for one chart. Each slot holds a rule of a fixed kind and side; the
 * caller switches slots on and sets their lengths, and evaluate runs the active ones over the
 * plotted points. Subclasses fill the table in their constructor.
 */
public class Rules {

    /** The usual number of points looked at, by rule kind. */
    private static final int[] RUN_LENGTHS = {1, 8, 6, 14, 3, 5, 15, 8, 1, 14};
    /** The usual number of points that must show the pattern, by rule kind. */
    private static final int[] FAIL_LENGTHS = {1, 8, 6, 14, 2, 4, 15, 8, 1, 14};

    private final List<Rule> items = new ArrayList<Rule>();

    /**
     * Appends an inactive rule with the usual lengths for its kind.
     */
    protected void add(String name, int type, int side) {
        items.add(new Rule(name, type, side, RUN_LENGTHS[type], FAIL_LENGTHS[type]));
    }

    public Rule getItem(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public boolean hasActiveRule() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getDoRule()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the active rules over a chart. The arrays are parallel, one entry per plotted point:
     * the plotted value, its control limits and center line, and its specification limits (NaN
     * where a limit does not apply). Points whose use flag is false or whose value is NaN are
     * left out and do not break a run. Returns one result list per point, null for points left
     * out.
     */
    public RuleResults[] evaluate(double[] value, double[] lcl, double[] ctr, double[] ucl,
                                  double[] lsl, double[] usl, boolean[] use) {
        int[] idx = new int[value.length];
        int count = 0;
        for (int i = 0; i < value.length; i++) {
            if (use[i] && !Double.isNaN(value[i])) {
                idx[count++] = i;
            }
        }
        Points points = new Points(value, lcl, ctr, ucl, lsl, usl, idx);
        RuleResults[] ret = new RuleResults[value.length];
        for (int p = 0; p < count; p++) {
            RuleResults results = new RuleResults();
            for (int r = 0; r < items.size(); r++) {
                Rule rule = items.get(r);
                if (rule.getDoRule()) {
                    results.add(check(rule, points, p));
                }
            }
            ret[idx[p]] = results;
        }
        return ret;
    }

    /**
     * Checks one rule at the p-th used point. The point itself must show the pattern, and so must
     * enough of the points in the window of runLength points that ends with it. Trends count
     * steps between points and alternation counts changes of direction, so a trend of 6 points
     * is 5 rising steps.
     */
    private static RuleResult check(Rule rule, Points points, int p) {
        int type = rule.getType();
        int k = rule.getFailLength();
        int n = Math.max(rule.getRunLength(), k);
        int offset = 0;
        if (type == Rule.ALTERNATING) {
            offset = 2;
        } else if (type == Rule.TREND || type == Rule.ALTERNATING_CENTER_LINE) {
            offset = 1;
        }
        if (k < 1 || p < offset) {
            return new RuleResult(rule, false, "");
        }
        int need = Math.max(1, k - offset);

        int[] dirs;
        if (rule.getSide() != Rule.BOTH) {
            dirs = new int[] {rule.getSide()};
        } else if (type == Rule.INSIDE_ZONE_C || type == Rule.OUTSIDE_ZONE_C
                   || type == Rule.ALTERNATING || type == Rule.ALTERNATING_CENTER_LINE) {
            dirs = new int[] {0};
        } else {
            dirs = new int[] {Rule.ABOVE, Rule.BELOW};
        }

        for (int d = 0; d < dirs.length; d++) {
            if (!points.hit(type, dirs[d], p)) {
                continue;
            }
            int hits = 0;
            for (int q = Math.max(offset, p - n + 1 + offset); q <= p; q++) {
                if (points.hit(type, dirs[d], q)) {
                    hits++;
                }
            }
            if (hits >= need) {
                return new RuleResult(rule, true, k + " of " + n + " points " + describe(type, dirs[d]));
            }
        }
        return new RuleResult(rule, false, "");
    }

    private static String describe(int type, int dir) {
        String side = dir > 0 ? "above the center line" : "below the center line";
        switch (type) {
            case Rule.CONTROL_LIMIT:
                return dir > 0 ? "above the upper control limit" : "below the lower control limit";
            case Rule.SPEC_LIMIT:
                return dir > 0 ? "above the upper specification limit" : "below the lower specification limit";
            case Rule.RUN:
                return side;
            case Rule.ZONE_A:
                return "in zone A or beyond " + side;
            case Rule.ZONE_B:
                return "in zone B or beyond " + side;
            case Rule.INSIDE_ZONE_C:
                return "inside zone C";
            case Rule.OUTSIDE_ZONE_C:
                return "outside zone C";
            case Rule.TREND:
                return dir > 0 ? "steadily increasing" : "steadily decreasing";
            case Rule.ALTERNATING:
                return "alternating up and down";
            default:
                return "alternating about the center line";
        }
    }

    /**
     * The plotted points of one chart and the test of each rule kind at one of them. The zones
     * split the distance from the center line to each control limit into thirds.
     */
    private static class Points {
        private final double[] value;
        private final double[] lcl;
        private final double[] ctr;
        private final double[] ucl;
        private final double[] lsl;
        private final double[] usl;
        private final int[] idx;

        Points(double[] value, double[] lcl, double[] ctr, double[] ucl, double[] lsl, double[] usl, int[] idx) {
            this.value = value;
            this.lcl = lcl;
            this.ctr = ctr;
            this.ucl = ucl;
            this.lsl = lsl;
            this.usl = usl;
            this.idx = idx;
        }

        /**
         * Whether the q-th used point shows the pattern of the given kind in the given direction
         * (1 above or up, -1 below or down, 0 either).
         */
        boolean hit(int type, int dir, int q) {
            int i = idx[q];
            double v = value[i];
            switch (type) {
                case Rule.CONTROL_LIMIT:
                    return dir > 0 ? v > ucl[i] : v < lcl[i];
                case Rule.SPEC_LIMIT:
                    return dir > 0 ? v > usl[i] : v < lsl[i];
                case Rule.RUN:
                    return dir > 0 ? v > ctr[i] : v < ctr[i];
                case Rule.ZONE_A:
                    return beyond(i, dir, 2.0 / 3.0);
                case Rule.ZONE_B:
                    return beyond(i, dir, 1.0 / 3.0);
                case Rule.INSIDE_ZONE_C:
                    return v < boundary(i, 1, 1.0 / 3.0) && v > boundary(i, -1, 1.0 / 3.0);
                case Rule.OUTSIDE_ZONE_C:
                    return beyond(i, 1, 1.0 / 3.0) || beyond(i, -1, 1.0 / 3.0);
                case Rule.TREND:
                    double prev = value[idx[q - 1]];
                    return dir > 0 ? v > prev : v < prev;
                case Rule.ALTERNATING:
                    double a = value[idx[q - 1]];
                    double b = value[idx[q - 2]];
                    return (v - a) * (a - b) < 0;
                case Rule.ALTERNATING_CENTER_LINE:
                    int j = idx[q - 1];
                    return (v - ctr[i]) * (value[j] - ctr[j]) < 0;
                default:
                    return false;
            }
        }

        private double boundary(int i, int dir, double part) {
            return dir > 0 ? ctr[i] + part * (ucl[i] - ctr[i]) : ctr[i] - part * (ctr[i] - lcl[i]);
        }

        private boolean beyond(int i, int dir, double part) {
            double limit = boundary(i, dir, part);
            return dir > 0 ? value[i] > limit : value[i] < limit;
        }
    }
}
