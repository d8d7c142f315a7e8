package com.sap.xmii.Illuminator.services.alert;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * The ModeList service returns the list of modes available for creating an alert object
 */
public class ModeList implements IRequestProcessor {
	/**
	 * Process request
	 *
	 * @param wrapper the QueryData used to return the results
	 */
	public void processRequest(QueryData wrapper) {
		// Lists the alert modes as single-column "ModeName" rows; no authorization check is made
		// here, unlike the other alert services.
		IDataConsumer builder = wrapper.getBuilder();
		ListProcessor LP = new ListProcessor(builder);

		builder.QueryBegin();

		LP.processData(AlertFactory.getModes(), "ModeName");

		builder.QueryComplete();
	}
}
