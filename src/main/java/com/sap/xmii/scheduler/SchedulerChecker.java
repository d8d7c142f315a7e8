/*
 * A scheduled Work unit whose only action is asking CronManager to fire a scheduler check, naming
 * "ScheduleCheckerThread" as the caller. Its init, preExecute and postExecute hooks do nothing.
 */
package com.sap.xmii.scheduler;

import com.sap.lhcommon.scheduler.Work;
import com.sap.xmii.system.Logger;

import java.util.HashMap;

public class SchedulerChecker extends Work {

    private static final Logger LOG = new Logger(SchedulerChecker.class);

    public void init(HashMap parameters) throws Exception {

    }

    public void preExecute() throws Exception {
        // nothing
    }

    public void execute() throws Exception {
      CronManager.fireSchedulerCheck("ScheduleCheckerThread");
    }

    public void postExecute() throws Exception {
       // nothing
    }

}
