/*
 * Indexes every stored file and then every notification configuration on a background daemon
 * thread, and reports progress and outcome through static methods. All state lives in one shared
 * instance. Start clears the counters and messages, then launches run, which sets the running
 * flag, walks the files and notifications, and clears the flag when it finishes or fails. Stop
 * interrupts the thread, which ends the run at its next pause.
 */
package com.sap.xmii.indexing;

import com.sap.xmii.remotepcoejb.entities.XmiiNotificConf;
import com.sap.xmii.rpco.manager.PCoNotificationManager;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Task to index all files
 */
public class Indexer implements Runnable {

    private static final Logger LOG = new Logger(Indexer.class);

    /**
     * The one instance whose fields every static method reads or resets; the private constructor
     * means no other instance exists.
     */
    private static Indexer instance = new Indexer();
    private static Thread thread = null;

    /**
     * Start the indexer
     */
    public static synchronized void start() {
        if(instance.running) {
            return;
        }
        //First, clear all previous results
        clear();

        thread = new Thread(instance);
        // Runs two priority steps below the caller, never below the minimum, and as a daemon, so it
        // does not keep the JVM alive.
        thread.setPriority(Math.max(Thread.MIN_PRIORITY, Thread.currentThread().getPriority() - 2));
        thread.setDaemon(true);

        thread.start();
    }

    /**
     * Stop
     */
    public static synchronized void stop() {
        if(instance.running == false) {
            return;
        }

        // The interrupt surfaces as an InterruptedException from the sleep in run, and the catch
        // there records it as a failure message.
        thread.interrupt();
    }

    /**
     * Clear
     */
    public static synchronized void clear() {
        // Results are kept while a run is active, so they cannot be wiped mid-run.
        if(instance.running) {
            return;
        }

        instance.numItems = 0;
        instance.processed = 0;
        instance.result.clear();
    }

    /**
     * Check if running or not
     * @return boolean
     */
    public static boolean isRunning() {
        return instance.running;
    }

    /**
     * Get the number of items to be procesed
     * @return long
     */
    public static long getNumberItems() {
        return instance.numItems;
    }

    /**
     * Get the number of items that have been processed thus far
     * @return long
     */
    public static long getProcessed() {
        return instance.processed;
    }

    /**
     * Get the messages about indexed items and failures
     * @return List
     */
    public static List<String> getResult() {
    	// Returns a read-only view of the live list, so callers also see messages added later.
    	return Collections.unmodifiableList(instance.result);
    }


    private List<String> result = new ArrayList<String>();
    private boolean running = false;
    private long numItems = 0;
    private long processed = 0;

    private Indexer() {
    	
    }

    public void run() {
        running = true;
        try {
            List<Long> ids = FileManager.getFileIDS();
            // Only file IDs are counted here, while processed also grows for each notification;
            // for example, 3 files and 2 notifications give numItems 3 and processed 5.
            numItems = ids.size();

            //process files
            for(Long fileID: ids) {
                DBFile f = FileManager.select(fileID.longValue());
                if(f != null) {
                    // A file that is not indexed still counts as processed but adds no message.
                    boolean indexed = IndexingUtils.index(fileID, f.getFileName(), f.getBytes());
                    if(indexed) {
                        result.add("Indexed file " + f.getPath().getFullPath() + "/" + f.getFileName());
                    }
                    
                    ++processed;
                    // The 100 ms pause per item throttles the work and is where an interrupt from
                    // stop takes effect.
                    Thread.sleep(100);
                }
                else {
                    // Missing files are logged but not counted in processed.
                    LOG.error("File ID " + fileID + " was meant to be indexed, but it could not be found in the database. Skipped.");
                }
            }
            
            // process notifications
            PCoNotificationManager pcoNotifManager = new PCoNotificationManager(SessionHandler.LOCAL_ADMIN_USER);
            List<XmiiNotificConf> notifList = pcoNotifManager.getAllNotificationConfigurations();
            Iterator<XmiiNotificConf> iterator = notifList.iterator();
            while (iterator.hasNext()) {
            	XmiiNotificConf notification = iterator.next();
                if(notification != null) {
                    boolean indexed = IndexingUtils.indexNotification(notification);
                    if(indexed) {
                        result.add("Indexed notification " + notification.getName() + ", version "+ notification.getVersion());
                    }
                    
                    ++processed;
                    Thread.sleep(100);
                }
                else {
                    LOG.error("Notification was meant to be indexed, but it could not be found in the database. Skipped.");
                }
            }
            
        }
        catch (Exception e)  {
            // Any failure ends the whole run; messages for items already done are kept, and
            // running is reset below.
            result.add("Indexer failed, " + e.getMessage());
            LOG.error("Unable to run indexer", e);
        }
        running = false;
    }

}
