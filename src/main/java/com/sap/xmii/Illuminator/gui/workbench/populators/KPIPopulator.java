/*
 * Lists the KPIs available on the template's first server by calling the Illuminator service in
 * KPIList mode, limited to 250 rows. It adds the server to a copy of the static defaults and
 * ignores the caller's arguments.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.HashMap;
import java.util.Map;

public class KPIPopulator extends IlluminatorPopulator {
    private static Map args = null;

    static {
        args = WorkbenchUtils.stringArrayToMap(new String[]{
                "returnnull=true",
                "Mode=KPIList",
                "RowCount=250"
        });
    }

    public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception {
        if (holder == null) {
            return null;
        }

        TemplateInfo template = (TemplateInfo) holder;
        // Only the first entry of the server list is used, so the template must have at least one
        // server.
        String serverName = template.getServerList()[0];
        Map popMap = new HashMap();
        popMap.putAll(args);
        popMap.put("Server",serverName);
        // With hasDescription false and no hasdescription entry, the inherited get returns each
        // row's first child value as a plain string.
        return super.get(holder, popMap, false);
    }
}
