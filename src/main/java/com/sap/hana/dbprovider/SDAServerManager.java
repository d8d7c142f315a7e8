package com.sap.hana.dbprovider;

import com.sap.hana.dbprovider.log.CategoryLogger;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

/**
 * The Class SDAServerManager.
 */
public class SDAServerManager {

	private static final Logger LOG = new CategoryLogger(SDAServerManager.class,
			LogCategory.HANA_SDA);

	/**
	 * Never assigned here, so stop() and getStatus() stay no-ops until something sets it.
	 */
	private ServerAdaptor adaptor = null;
	private String adaptorThreadName;

	/**
	 * Creates a new SDAServerManager.
	 * 
	 * @param threadName
	 *            the name of the adaptor thread
	 */
	public SDAServerManager(String threadName) {
		LOG.system("Creating instance of SDAServerManager [name=" + threadName);
		adaptorThreadName = threadName;
	}

	/**
	 * Stops the server
	 */
	public synchronized void stop() {

		if (LOG.isDebug()) {
			LOG.debug("Stopping Adapter...");
		}
		if (adaptor != null) {
			adaptor.stopServer();
		}

	}

	/**
	 * Method to return the status of the adapter.
	 * 
	 * @return the status
	 */
	public synchronized boolean getStatus() {

		if (LOG.isDebug()) {
			LOG.debug("Getting Adapter status...");
		}

		if (adaptor != null) {
			return adaptor.isServerRunning();
		}
		// Reports false when no adaptor is attached.
		return false;
	}

}
