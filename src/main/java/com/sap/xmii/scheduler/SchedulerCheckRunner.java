package com.sap.xmii.scheduler;

import com.sap.lhcommon.logging.LHCLogCategory;
import com.sap.lhcommon.logging.LHCLogger;
import com.sap.xmii.dao.XMIIDataSource;

import java.sql.Connection;
import java.util.List;

/**
 * Recovers the scheduler after an internal database failure
 */
public class SchedulerCheckRunner implements Runnable {

    private static final LHCLogger LOG = new LHCLogger(SchedulerCheckRunner.class, LHCLogCategory.CRON);

    /**
     * Poll interval in milliseconds while waiting for the database.
     */
    private static final int TIMEOUTS = 5000; // 5 sec

    private static boolean isRunning = false;

    /**
     * Stops the scheduler, waits for the database and restarts the scheduler if it was running.
     */
    public void run() {

        Connection conn = null;
        boolean currentSchedulerStatus = false;
        try {
            conn = XMIIDataSource.getConnection();
            currentSchedulerStatus = CronManagerDAO.getSchedulerStatus( conn );

            // flag ourselves as running
            setRunning(true);

            // add a scheduler history entry recording the recovery state
            CronManagerDAO.addSchedulerHistoryEntry("SchedulerChecker-DBReset","Recovering from database error..");

            // turn off scheduler
            LOG.warn("stopping scheduler thread.");
            CronManager.stopScheduler("SchedulerChecker-DBReset");

            // hang out until the database is available
            while( ! JobDAO.hasDatabaseConnection() ) {  Thread.sleep( TIMEOUTS ); }

            StringBuffer buf = new StringBuffer();

            // detect jobs that were running
            List<Job> runningJobs = JobDAO.getPastRunningJobs();
            if( runningJobs!=null && !runningJobs.isEmpty() ) {
                int n = runningJobs.size();
                for(int i=0;i<n;i++) {
                    if( i>0 ) buf.append(", ");
                    buf.append( runningJobs.get(i).getName() );
                }
            }

            // log recovery message
            String errorMessage = "Internal database has recovered from a failure.";
            // Jobs are listed before resetJobsAndJobHistory wipes them, so their names survive in
            // the log.
            if( buf.length() > 0 ) errorMessage += " The following jobs were marked as running but may need to be reset: " + buf.toString();
            LOG.error(errorMessage);

            // cleanup stale jobs that were running and wipe history
            CronManager.resetJobsAndJobHistory();

        } catch (Exception e) {
            // raise the error
            LOG.error("SchedulerCheckRunner failure",e);
        } finally {
            // restart the scheduler if it was originally running
            LOG.warn("starting scheduler thread.");
            XMIIDataSource.close( conn );
            if( currentSchedulerStatus ) {
               LOG.warn("starting scheduler thread.");
               try {
                   CronManager.startScheduler("SchedulerChecker-DBReset");
               } catch( Exception e ) {
                   LOG.error(e);
               }
            }
            // flag ourselves as being stopped
            setRunning(false);
        }
    }

    /**
     * Determine if we are alive
     *
     * @return true while the recovery is running
     */
    public static boolean isRunning() {
        // Read without synchronization and the field is not volatile, so other threads may see a
        // stale value.
        return isRunning;
    }

    /**
     * Set running status of SchedulerCheckRunner
     *
     * @param val - status value
     */
    public static synchronized void setRunning( boolean val ) {
        isRunning = val;
    }

}
