package com.sap.spc.rules;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of the active rules at one plotted point.
 */
public class RuleResults {

    private final List<RuleResult> items = new ArrayList<RuleResult>();

    public void add(RuleResult result) {
        items.add(result);
    }

    public int size() {
        return items.size();
    }

    public RuleResult getItem(int index) {
        return items.get(index);
    }
}
