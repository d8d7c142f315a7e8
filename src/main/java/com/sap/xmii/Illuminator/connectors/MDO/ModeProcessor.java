/*
 * Answers a mode-list request by writing the mode names for the MDO parameter as a ModeName list
 * between QueryBegin and QueryComplete on the request's builder. A single path takes its modes
 * from the loaded definition through ProcessFactory. A comma-separated path gets ModeList plus
 * Join, unless a listed definition has mode 1, in which case it gets only ModeList.
 */
package com.sap.xmii.Illuminator.connectors.MDO;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.system.SessionHandler;

public final class ModeProcessor extends Processor {
    private static final String MDO_PARAM = "MDO";

    public ModeProcessor(MDOConnector parent) {
        super(parent);
    }

    public void processRequest(QueryData data) throws Exception {
        String[] modes = {"ModeList"};
        boolean OnDemandMDOSelected = false;
        String mdoPath = data.getParameters().getParameter("MDO");
        User user = SessionHandler.getUser(data.getRequest());
        ListProcessor LP = new ListProcessor(data.getBuilder());
        data.getBuilder().QueryBegin();
        // Without an MDO parameter, the query block is still opened and completed, but no list is
        // written.
        if (!StringUtil.isNullOrEmpty(mdoPath)) {
            if (!mdoPath.contains(",")) {
                RuntimeMDODefinition mdoDef = MDOManager.loadDefinition(mdoPath, user);
                modes = ProcessFactory.getModes(mdoDef);
            } else {
                String splitChar = ",";
                String[] multipleMDOs = mdoPath.split(splitChar);
                // String.split drops trailing empty parts, so "A," gives one element; the scan is
                // then skipped and the modes become ModeList and Join.
                if (multipleMDOs.length > 1) {
                    for (String MDO : multipleMDOs) {
                        RuntimeMDODefinition mdoDef = MDOManager.loadDefinition(MDO, user);
                        if (mdoDef != null && 1 == mdoDef.getMode()) {
                            OnDemandMDOSelected = true;
                            break;
                        }
                    }
                }
                if (!OnDemandMDOSelected) {
                    modes = new String[]{"ModeList", "Join"};
                }
            }
            LP.processData(modes, "ModeName");
        }
        data.getBuilder().QueryComplete();
    }
}
