package com.sap.xmii.monitoring;

import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Monitoring data writer is a thread to write out monitoring data
 * to the database.
 * 
 */
public class MonitoringDataWriter implements Runnable {

	private static Logger LOG = new Logger(MonitoringDataWriter.class, LogCategory.MONITORING);

	private Thread runner;
	private LinkedBlockingQueue<IStats> queue = new LinkedBlockingQueue<IStats>();
	private boolean shouldRun = true;
	
	/**
	 * The thread starts from inside the constructor and is a daemon, so it never keeps the JVM
	 * alive on shutdown.
	 */
	public MonitoringDataWriter(final String name) {
		runner = new Thread(this, name);
		runner.setDaemon(true);
		runner.start();
	}
	
	public void stop() {
		// Clearing the flag alone would not wake a thread blocked in take(), so the interrupt is
		// also needed.
		shouldRun = false;
		runner.interrupt();
	}

	public void add(final IStats stats) {
		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Monitoring Data Writer : Current size : " + queue.size() + " Adding Status to Queue : " + stats + "");
			}
			// Waits at most 10 ms, so callers are never blocked for long; a record that cannot be
			// queued is logged and dropped.
			boolean success = queue.offer(stats, 10, TimeUnit.MILLISECONDS);
			if (!success) {
				LOG.error("Unable to add stats to queue " + stats);
			}
		} catch (InterruptedException e) {
			LOG.warn("Write monitor data thread interrupted");
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public synchronized void run() {
		while (shouldRun) {
			try {
				// Blocks until a record is available; an interrupt lands in the catch below, and
				// the loop ends on its next check of shouldRun.
				IStats stats = queue.take();
				try {
					MonitoringDataManager.writeToDatabase(stats);
				} catch (Throwable t) {
					// We have to catch here to preserve thread, otherwise exception
					// can kill thread and would be disabling monitoring process
					LOG.error("Unabel to write stats to database " + stats, t);
				}
			} catch (InterruptedException e) {
				// After the interrupt the loop re-checks shouldRun and exits if stop() was called;
				// any records still queued are not written.
				LOG.warn("Write monitor data thread interrupted");
			}
		}
	}

}
