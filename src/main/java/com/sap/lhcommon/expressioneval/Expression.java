package com.sap.lhcommon.expressioneval;

import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.EvaluationException;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.core.elements.ExpressionElement;

/**
 * A parsed expression, made by ExpressionLoader.load. It keeps the settings it was loaded
 * with; an evaluation's own settings take precedence over them.
 */
public class Expression {

    private final String text;
    private final ExpressionElement root;
    private final NamedSet<NamedVariantData> settings;

    Expression(String text, ExpressionElement root, NamedSet<NamedVariantData> settings) {
        this.text = text;
        this.root = root;
        this.settings = settings;
    }

    /**
     * Computes the value with the settings the expression was loaded with. An empty expression
     * gives a null value.
     *
     * @throws EvaluationException if a variable is unknown or an XPath or function fails
     * @throws DataConversionException if an operand cannot be converted as the operator needs
     */
    public VariantData evaluate(ActionObjects variables) throws EvaluationException, DataConversionException {
        return evaluate(variables, null);
    }

    /**
     * Computes the value with the given settings, completed by those the expression was loaded
     * with.
     */
    public VariantData evaluate(ActionObjects variables, NamedSet<NamedVariantData> evaluationSettings)
            throws EvaluationException, DataConversionException {
        if (root == null) {
            return new VariantData();
        }
        return root.evaluate(variables, merge(evaluationSettings));
    }

    private NamedSet<NamedVariantData> merge(NamedSet<NamedVariantData> evaluationSettings) {
        if (evaluationSettings == null) {
            return settings;
        }
        if (settings == null) {
            return evaluationSettings;
        }
        NamedSet<NamedVariantData> merged = new NamedSet<NamedVariantData>();
        for (NamedVariantData s : settings) {
            merged.add(s);
        }
        for (NamedVariantData s : evaluationSettings) {
            merged.add(s);
        }
        return merged;
    }

    /**
     * Tells whether the expression is empty.
     */
    public boolean isNull() throws ExpressionException {
        return root == null;
    }

    /**
     * Returns the expression written in the current syntax: strings in double quotes with \"
     * and \\ escapes, one blank around binary operators, parentheses only where the binding
     * needs them.
     *
     * @param format the syntax version to write; only one exists
     */
    public String getExpressionString(int format) {
        StringBuilder sb = new StringBuilder();
        if (root != null) {
            root.render(sb);
        }
        return sb.toString();
    }

    /**
     * Returns the text the expression was loaded from.
     */
    public String toString() {
        return text;
    }
}
