package com.sap.lhcommon.expressioneval;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.EvaluationException;

import java.util.List;

/**
 * The variables that an expression reads: a reference such as Local.x or Transaction.Input
 * (without its {xpath} part) is looked up by its name.
 */
public interface ActionObjects {

    /**
     * Returns the value of a variable.
     *
     * @throws EvaluationException if there is no such variable
     */
    VariantData lookup(String name) throws EvaluationException;

    /**
     * Returns the names of the variables.
     */
    List<String> getKeys();

    /**
     * Returns the number of variables.
     */
    long size();

    /**
     * Returns a value that is not a variable but a fact of the run, such as "path", "lang" or
     * "user"; null if it is unknown.
     */
    VariantData lookupHiddenValue(String name);
}
