/*
 * Forwards a monitoring request to a processor that MonitoringFactory picks from the Mode
 * parameter. processRequest stores the QueryData in datawrapper before calling process, which
 * reads the mode from it and passes it on to the processor. A missing mode and an unknown mode
 * both report INVALID_EXECMODE_ERROR with the mode value. An LHException raised while processing
 * is reported through ErrorHandler, with this handler as the acceptor.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.services.monitoring.MonitoringFactory;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

public class Monitoring implements IService, ErrorAcceptor {

	private static final Logger LOG = new Logger(Monitoring.class,
			LogCategory.SERVICE);
	private QueryData datawrapper;

	@Override
	public String getServiceName() {
		return "Monitoring";
	}

	@Override
	public boolean isListable() {
		return true;
	}

	@Override
	public QueryData getDataWrapper() {
		return datawrapper;
	}

	@Override
	public void processRequest(QueryData data) {
		this.datawrapper = data;
		process();
	}

	private void process() {
		try {

			String mode = datawrapper.getParameters().getParameter("Mode");
			if (mode != null) {
				IRequestProcessor request = MonitoringFactory
						.createRequest(mode);
				// The processor is logged before the null check, so debug output shows null when
				// the factory knows no processor for the mode.
				if (LOG.isDebugEnabled())
					LOG.debug("Using request processor: " + request);
				if (request != null) {
					if (LOG.isDebugEnabled())
						LOG.debug("Processing request now");
					request.processRequest(datawrapper);
					if (LOG.isDebugEnabled())
						LOG.debug("Done processing request for processor: "
								+ request);
				} else {
					ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR",
							mode);
				}
			} else {
				ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", mode);
			}
		} catch (LHException ex) {
			ErrorHandler.handleError(this, ex);
		}
	}
}
