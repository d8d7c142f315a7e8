package com.sap.lhcommon.expressioneval.keywords;

import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.expressioneval.ActionObjects;
import com.sap.lhcommon.expressioneval.core.elements.FunctionBase;

/**
 * The keyword datenow: the current date and time.
 */
public class DateNowKeyword extends FunctionBase {

    public DateNowKeyword() {
        super("datenow", new String[0], true);
    }

    public VariantData evaluate(VariantData[] params, ActionObjects variables, NamedSet<NamedVariantData> settings) {
        return VariantData.now();
    }
}
