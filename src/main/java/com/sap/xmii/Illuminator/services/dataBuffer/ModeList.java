package com.sap.xmii.Illuminator.services.dataBuffer;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

public class ModeList implements IRequestProcessor {

		/**
		 * writes the list of supported modes
		 */
		public void processRequest(QueryData data) {
			IDataConsumer builder = data.getBuilder();
			ListProcessor LP = new ListProcessor(builder);
			// The mode rows are written between QueryBegin and QueryComplete, so the success
			// message is added while the query is still open, and false is passed to avoid a
			// second, empty query.
			builder.QueryBegin();
			// write the modes
			LP.processData(DataBufferFactory.getModes(), "ModeName");
			DataBufferFactory.addSuccessfulMsg(data, false);
			builder.QueryComplete();
		} // end of processRequest
} // end of class
