package com.sap.lhcommon.expressioneval;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.EvaluationException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Variables held by name. It can be linked to other variables (such as those of a running
 * transaction), which are looked up when a name is not held here.
 */
public class NamedValues implements ActionObjects {

    private final Map<String, VariantData> values = new LinkedHashMap<String, VariantData>();
    private ActionObjects linked;

    /**
     * Sets a variable, replacing one of the same name.
     */
    public void addVariable(String name, VariantData value) {
        values.put(name, value);
    }

    /**
     * Makes the given variables answer the names that are not held here.
     */
    public void link(ActionObjects other) {
        linked = other;
    }

    public VariantData lookup(String name) throws EvaluationException {
        if (values.containsKey(name)) {
            VariantData value = values.get(name);
            return value == null ? new VariantData() : value;
        }
        if (linked != null) {
            return linked.lookup(name);
        }
        throw new EvaluationException("Unknown variable: " + name);
    }

    /**
     * Returns the names held here, then those of the linked variables.
     */
    public List<String> getKeys() {
        List<String> keys = new ArrayList<String>(values.keySet());
        if (linked != null) {
            for (String key : linked.getKeys()) {
                if (!values.containsKey(key)) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    /**
     * Returns the number of variables held here.
     */
    public long size() {
        return values.size();
    }

    /**
     * Answers from the linked variables; null if there are none.
     */
    public VariantData lookupHiddenValue(String name) {
        return linked == null ? null : linked.lookupHiddenValue(name);
    }
}
