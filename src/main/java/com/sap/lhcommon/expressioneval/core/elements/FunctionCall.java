package com.sap.lhcommon.expressioneval.core.elements;

import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.EvaluationException;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.ActionObjects;

/**
 * A call of a registered function, or the use of a keyword. The arguments are evaluated from
 * left to right before the function runs; an ExpressionException of the function is reported
 * as an EvaluationException.
 */
public class FunctionCall extends ExpressionElement {

    private final FunctionBase function;
    private final ExpressionElement[] arguments;

    public FunctionCall(FunctionBase function, ExpressionElement[] arguments) {
        this.function = function;
        this.arguments = arguments;
    }

    public VariantData evaluate(ActionObjects variables, NamedSet<NamedVariantData> settings)
            throws EvaluationException, DataConversionException {
        VariantData[] params = new VariantData[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            params[i] = arguments[i].evaluate(variables, settings);
        }
        try {
            return function.evaluate(params, variables, settings);
        } catch (EvaluationException e) {
            throw e;
        } catch (ExpressionException e) {
            throw new EvaluationException(function.getName() + ": " + e.getMessage(), e);
        }
    }

    public void render(StringBuilder sb) {
        sb.append(function.getName());
        if (function.isKeyword()) {
            return;
        }
        sb.append('(');
        for (int i = 0; i < arguments.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            arguments[i].render(sb);
        }
        sb.append(')');
    }
}
