/*
 * Fetches a transaction's input list through the inherited populator, using one fixed argument map
 * for every call. Both get overloads send the same request and always ask for descriptions.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.Map;

public class TransactionInputsListPopulator extends IlluminatorPopulator {
    public static final String WILDCARD_OUTPUT_PARAMETER = "*";
    public static final String NO_OUTPUT_PARAMETER = "-NONE-";
    public static final String[] defaultList = {WILDCARD_OUTPUT_PARAMETER,
                                                NO_OUTPUT_PARAMETER};
    private static Map args = null;

    public TransactionInputsListPopulator() {
    }

    static {
        // Built once at class load and shared by every instance; requests the input list mode with
        // up to 250 rows and sets returnnull.
        args =
                WorkbenchUtils.stringArrayToMap(new String[]{"returnnull=true", "Server=", "Connector=", "Transaction=",
                                                             "Mode=TransactionInputList", "RowCount=250"});
    }

    /**
     * populatorArgs and hasDescription are both ignored here.
     */
    public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception {
        return super.get(holder, args, true);
    }

    public Object[] get(ValueHolder holder) throws Exception {
        return super.get(holder, args, true);
    }
}
