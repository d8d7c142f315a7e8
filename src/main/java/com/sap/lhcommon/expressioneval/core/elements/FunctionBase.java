package com.sap.lhcommon.expressioneval.core.elements;

import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.ActionObjects;

/**
 * The base of the functions that expressions call as name(arguments), registered through
 * ExpressionLoader.addFunction. A keyword is a function without parameters that expressions
 * name without parentheses. Names are matched without regard to case.
 */
public abstract class FunctionBase {

    private final String name;
    private final String[] parameterNames;
    private final boolean keyword;

    /**
     * @param name the name that expressions call the function by
     * @param parameterNames the names of its parameters; a call must pass as many arguments
     * @param keyword true for a keyword, named without parentheses
     */
    public FunctionBase(String name, String[] parameterNames, boolean keyword) {
        this.name = name;
        this.parameterNames = parameterNames == null ? new String[0] : parameterNames;
        this.keyword = keyword;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the number of arguments a call must pass.
     */
    public int getParameterCount() {
        return parameterNames.length;
    }

    public boolean isKeyword() {
        return keyword;
    }

    /**
     * Returns the call as the expression editor offers it, such as "random(min, max)", or the
     * keyword's name.
     */
    public String getPrototype() {
        if (keyword) {
            return name;
        }
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < parameterNames.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(parameterNames[i]);
        }
        return sb.append(')').toString();
    }

    /**
     * Computes the function's value.
     *
     * @param params the values of the arguments, one for each parameter
     * @param variables the variables of the evaluation, or null
     * @param settings the evaluation settings, or null
     */
    public abstract VariantData evaluate(VariantData[] params, ActionObjects variables,
            NamedSet<NamedVariantData> settings) throws ExpressionException, DataConversionException;
}
