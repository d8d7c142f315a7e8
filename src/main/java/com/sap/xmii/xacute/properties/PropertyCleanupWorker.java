package com.sap.xmii.xacute.properties;

import com.sap.lhcommon.scheduler.Work;

import java.util.HashMap;

/**
 *
 * Scheduler work item for property cleanup; all of its steps are currently no-ops.
 */
public class PropertyCleanupWorker extends Work {

    /**
     * Does nothing; the other Work steps are empty as well.
     */
    public void execute() throws Exception {

    }

    public void init(HashMap parameters) throws Exception {

    }

    public void postExecute() throws Exception {

    }

    public void preExecute() throws Exception {

    }
}
