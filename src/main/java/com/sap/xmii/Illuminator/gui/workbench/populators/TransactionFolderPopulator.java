/*
 * Fetches the transaction folder list through the inherited populator, always with a fixed
 * argument map instead of the caller's.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.Map;

public class TransactionFolderPopulator
    extends IlluminatorPopulator {
    private static Map args = null;

    public TransactionFolderPopulator() {
    }

    static {
        // Built once at class load and shared by every instance; asks for the folder list mode
        // with up to 10000 rows.
        args = WorkbenchUtils.stringArrayToMap(new String[] {
            "true", "Server=", "Mode=TransactionFolderList", "RowCount=10000"});
    }

    /**
     * populatorArgs is ignored; only hasDescription is passed through.
     */
    public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception {
        return super.get(holder, args, hasDescription);
    }

    /**
     * Same request with descriptions always requested.
     */
    public Object[] get(ValueHolder holder) throws Exception {
        return super.get(holder, args, true);
    }


}
