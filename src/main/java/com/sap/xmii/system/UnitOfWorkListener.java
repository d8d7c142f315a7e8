package com.sap.xmii.system;

import com.sap.xmii.dao.XMIIDataSource;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

/**
 * Request listener.
 * Rolls back the unit of work that a request left open on its thread when the request ends, as a
 * container ends a transaction that is still open, so that the next request served by that thread
 * does not write into it.
 */
public final class UnitOfWorkListener implements ServletRequestListener {

	public void requestInitialized(ServletRequestEvent event) {
	}

	public void requestDestroyed(ServletRequestEvent event) {
		XMIIDataSource.endOpenUnit();
	}
}
