package com.sap.lhcommon.expressioneval.core.elements;

import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.EvaluationException;
import com.sap.lhcommon.expressioneval.ActionObjects;

/**
 * A node of a parsed expression. Nodes do not change once parsed, so one parsed expression can
 * be evaluated by several threads.
 */
public abstract class ExpressionElement {

    /**
     * Computes the node's value.
     *
     * @param variables the variables that references read
     * @param settings the evaluation settings (such as ForceXPathErrorsToEmpty), or null
     */
    public abstract VariantData evaluate(ActionObjects variables, NamedSet<NamedVariantData> settings)
            throws EvaluationException, DataConversionException;

    /**
     * Writes the node back as expression text.
     */
    public abstract void render(StringBuilder sb);

    /**
     * Reads a boolean setting; false when it is not set or not a boolean.
     */
    public static boolean isSet(NamedSet<NamedVariantData> settings, String name) {
        if (settings == null) {
            return false;
        }
        NamedVariantData value = settings.get(name);
        try {
            return value != null && !value.isNull() && value.booleanValue();
        } catch (DataConversionException e) {
            return false;
        }
    }
}
