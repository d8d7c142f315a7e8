/*
 * Forwards a BLSManager service request to the processor BLSServiceFactory chooses from the Mode
 * parameter, reporting an invalid mode when none is returned and passing any LHException to the
 * error handler.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.services.bls.BLSServiceFactory;
import com.sap.xmii.Illuminator.system.QueryData;

public class BLSManager implements IService, ErrorAcceptor {
	private QueryData data;

	public String getServiceName() {
		return "BLSManager";
	}

	public boolean isListable() {
		return true;
	}

	public void processRequest(QueryData data) {
		try {
			// Stored first, so getDataWrapper already returns this request when either error path
			// runs.
			this.data = data;
			String mode = data.getParameters().getParameter("Mode");
			
			IRequestProcessor processor = BLSServiceFactory.createRequest(mode);
			if(processor!=null){
				processor.processRequest(data);
			}
			else ErrorHandler.handleError( this, "INVALID_EXECMODE_ERROR", mode);
		} catch (LHException ex) {
			ErrorHandler.handleError(this, ex);
		}
	}

	public QueryData getDataWrapper() {
		return data;
	}
}
