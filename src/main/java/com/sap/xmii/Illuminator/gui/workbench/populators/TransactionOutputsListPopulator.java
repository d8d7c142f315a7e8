/*
 * Fetches a transaction's output list through the inherited populator and makes sure the result
 * starts with the "-NONE-" and "*" choices. Both get overloads ignore their extra arguments and
 * route through build.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TransactionOutputsListPopulator
    extends IlluminatorPopulator {
    public static final String WILDCARD_OUTPUT_PARAMETER = "*";
    public static final String NO_OUTPUT_PARAMETER = "-NONE-";

    public static final String[] defaultList =  { WILDCARD_OUTPUT_PARAMETER, NO_OUTPUT_PARAMETER };

    private static Map args = null;

    public TransactionOutputsListPopulator() {
    }

    static {
        // Built once at class load and shared by every instance; requests the output list mode
        // with up to 250 rows.
        args = WorkbenchUtils.stringArrayToMap(new String[] {
            "returnnull=true", "Server=", "Connector=", "Transaction=",
            "Mode=TransactionOutputList", "RowCount=250"});
    }

    public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception {
        return build(holder);
    }

    public Object[] get(ValueHolder holder) throws Exception {
        return build(holder);
    }

    /**
     * A null fetch yields an empty array, without the two marker entries.
     */
    private Object[] build(ValueHolder holder) throws Exception {
        Object[] values = super.get(holder, args, true);
        if (values == null) return new Object[0];
        List<Object> results = new ArrayList<Object>();
        for (int i = 0, n = values.length; i < n; i++) {
            results.add(values[i]);
        }

        // Each marker is added only if it is missing, so a fetched "*" keeps its position and is
        // not duplicated.
        if(!results.contains(WILDCARD_OUTPUT_PARAMETER))
           results.add(0, WILDCARD_OUTPUT_PARAMETER);

        // Inserted at 0 after the wildcard, so fetched {"A","B"} becomes {"-NONE-", "*", "A",
        // "B"}.
        if(!results.contains(NO_OUTPUT_PARAMETER))
           results.add(0, NO_OUTPUT_PARAMETER);


        return results.toArray(new Object[results.size()]);

    }
}
