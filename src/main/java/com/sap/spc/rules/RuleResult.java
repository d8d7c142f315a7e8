package com.sap.spc.rules;

/**
 * The outcome of one rule at one plotted point, with a message that describes a failure.
 */
public class RuleResult {

    private final Rule resultRule;
    private final boolean failed;
    private final String message;

    public RuleResult(Rule resultRule, boolean failed, String message) {
        this.resultRule = resultRule;
        this.failed = failed;
        this.message = message;
    }

    public Rule getResultRule() {
        return resultRule;
    }

    public boolean getFailed() {
        return failed;
    }

    public String getMessage() {
        return message;
    }
}
