/*
 * Runs the dead-tag scan as a scheduled job by delegating to ETCManager in execute, while the
 * init, preExecute and postExecute hooks do nothing.
 */
package com.sap.xmii.tagcatalog.scheduler;

import com.sap.lhcommon.logging.LHCLogCategory;
import com.sap.lhcommon.logging.LHCLogger;
import com.sap.lhcommon.scheduler.Work;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.tagcatalog.manager.ETCManager;

import java.util.HashMap;

/**
 * Scheduled job that scans for dead tags.
 */
public class ETCDeadTagScanner extends Work {
    private static final LHCLogger LOG = new LHCLogger(ETCDeadTagScanner.class,
            LHCLogCategory.SCHEDULER);

    @SuppressWarnings("unchecked")
    public void init(HashMap parameters) throws Exception {
    }

    public void preExecute() throws Exception {
    }

    public void execute() throws Exception {
        LOG.debug("Starting job - ETCDeadTagScanner");

        try {
            User user = null;
            ETCManager.runJobForScanningDeadTags();

        } catch (Exception e) {
            // Any exception from the scan is logged and swallowed, so execute returns normally and
            // still writes the closing debug message.
            LOG.error("Caught exception while running job ETCDeadTagScanner", e);
        }

        LOG.debug("Ending job - ETCDeadTagScanner");
    }

    public void postExecute() throws Exception {
    }
}
