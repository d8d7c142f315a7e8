package com.sap.xmii.alerts.core;

import com.sap.lhcommon.logging.LHCLogCategory;
import com.sap.lhcommon.logging.LHCLogger;
import com.sap.lhcommon.scheduler.Work;

import java.util.HashMap;

/**
 * <p/>
 * This is a work class which checks for expired alerts and marks them accordingly. <br/>
 *
 */
public class AlertExpirationService extends Work
{
    private static final LHCLogger LOG = new LHCLogger(AlertExpirationService.class, LHCLogCategory.SCHEDULER);

    /**
     * Exceptions from the expiry check are logged, not rethrown, so one failed run does not reach
     * the scheduler.
     */
    public void execute() throws Exception {
        try
        {
            AlertManager.checkForExpiredAlerts();
        }
        catch (Exception e)
        {
            LOG.error("Caught exception while running job " + AlertExpirationService.class.getSimpleName() +" ",e );
        }
    }

    /**
     * No setup, parameters or cleanup are needed; all work happens in execute.
     */
    public void init(HashMap parameters) throws Exception {
        //DO NOTHING
    }

    public void postExecute() throws Exception {
        //DO NOTHING
    }

    public void preExecute() throws Exception {
        //DO NOTHING        
    }
}
