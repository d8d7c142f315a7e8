/*
 * Holds an action's type, name and description together with its map of variable names to values.
 */
package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.common.VariantData;

import java.util.Map;

public class ActionDefinition {

    private final String type;
    private final String name;
    private final String desc;
    private Map<VariableName, VariantData> parameters;

    /**
     * Keeps the given map itself rather than a copy, so changes the caller makes afterwards show
     * through getParameters.
     */
    public ActionDefinition(String type, String name, String description, Map<VariableName, VariantData> params) {
        this.type = type;
        this.name = name;
        desc = description;
        parameters = params;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Map<VariableName, VariantData> getParameters() {
        return parameters;
    }

    public String getDescription() {
        return desc;
    }
}
