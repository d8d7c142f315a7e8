package com.sap.xmii.scheduler;

import com.sap.xmii.monitoring.MonitoringManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

public class SchedulerUtils {

    private static final Logger LOG = new Logger(SchedulerUtils.class, LogCategory.SCHEDULER);


    public static int checkNodes() throws Exception {
        int jmxCount = MonitoringManager.getInstance().getSchedulerNodes();
        // log the value
        if (LOG.isInfoEnabled()) {
            LOG.info("JMX Scheduler Node Count is " + jmxCount);
        }
        // done
        return jmxCount;
    }

    /**
     * Waits until the scheduler node count reaches the expected value.
     *
     * @param expectedState  the expected number of scheduler nodes
     * @param retries        the number of retries
     * @return true when the correct state has been reached, false otherwise.
     * @throws Exception if something went wrong
     */
    public static boolean checkNodes(int expectedState, int retries) throws Exception {
        // Polls at least once even when retries is 0 or less, with 500 ms between tries; for
        // example, 10 retries waits about 5 seconds.
        int count = 0;
        do {
            count++;
            int currentCount = checkNodes();
            if (LOG.isDebug()) {
              LOG.debug("nodesCheck: " + currentCount);
            }
            if (currentCount == expectedState) {
                return true;
            }
            // Also sleeps after the final failed try, before returning false.
            Thread.sleep(500); // pause 1/2 a second before we try again
        } while (count < retries);
        return false;
    }

}
