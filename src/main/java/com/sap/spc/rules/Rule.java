package com.sap.spc.rules;

/**
 * One chart rule: a kind of pattern (a point beyond a limit, a run on one side of the center
 * line, a trend, points in a zone ...), the side of the center line it watches, and its
 * lengths. The rule fails at a point when that point and enough of the points before it show the
 * pattern: failLength of the last runLength points, for example 2 of 3 in zone A.
 */
public class Rule {

    /** A point beyond a control limit. */
    public static final int CONTROL_LIMIT = 0;
    /** Points on one side of the center line. */
    public static final int RUN = 1;
    /** Points steadily increasing or decreasing. */
    public static final int TREND = 2;
    /** Points alternating up and down. */
    public static final int ALTERNATING = 3;
    /** Points beyond two thirds of the way to a control limit. */
    public static final int ZONE_A = 4;
    /** Points beyond one third of the way to a control limit. */
    public static final int ZONE_B = 5;
    /** Points within one third of the way to either control limit. */
    public static final int INSIDE_ZONE_C = 6;
    /** Points beyond one third of the way to either control limit. */
    public static final int OUTSIDE_ZONE_C = 7;
    /** A point beyond a specification limit. */
    public static final int SPEC_LIMIT = 8;
    /** Points alternating from one side of the center line to the other. */
    public static final int ALTERNATING_CENTER_LINE = 9;

    /** The rule watches both sides, each on its own. */
    public static final int BOTH = 0;
    /** The rule watches the upper side (or upward movement) only. */
    public static final int ABOVE = 1;
    /** The rule watches the lower side (or downward movement) only. */
    public static final int BELOW = -1;

    private final String ruleName;
    private final int type;
    private final int side;
    private boolean doRule;
    private int runLength;
    private int failLength;

    public Rule(String ruleName, int type, int side, int runLength, int failLength) {
        this.ruleName = ruleName;
        this.type = type;
        this.side = side;
        this.runLength = runLength;
        this.failLength = failLength;
    }

    public String getRuleName() {
        return ruleName;
    }

    public int getType() {
        return type;
    }

    public int getSide() {
        return side;
    }

    public boolean getDoRule() {
        return doRule;
    }

    public void setDoRule(boolean doRule) {
        this.doRule = doRule;
    }

    /** The number of points looked at. */
    public int getRunLength() {
        return runLength;
    }

    public void setRunLength(int runLength) {
        this.runLength = runLength;
    }

    /** The number of points among them that must show the pattern. */
    public int getFailLength() {
        return failLength;
    }

    public void setFailLength(int failLength) {
        this.failLength = failLength;
    }

    public String toString() {
        return "Rule[" + ruleName + ", active=" + doRule + ", " + failLength + " of " + runLength + "]";
    }
}
