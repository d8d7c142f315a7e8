/*
 * Resets one data buffer entry whose numeric id comes from the "id" parameter. A blank id and a
 * non-numeric id are each reported with their own error code before the manager is called. A
 * successful reset returns an empty query with "Successful", and a manager failure is logged and
 * reported as FAILED_TO_RESET_ENTRY.
 */
package com.sap.xmii.Illuminator.services.dataBuffer;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.dataqueue.DataBufferManager;
import com.sap.xmii.dataqueue.exceptions.DataBufferManagerException;
import com.sap.xmii.system.Logger;

/**
 * reset a buffer entry from the buffer.
 * 
 */
public class ResetEntry implements IRequestProcessor
{
    private static final Logger LOG = new Logger(ResetEntry.class);

	public void processRequest(QueryData data)
	{
		// read the entry id
		String id = data.getParameters().getParameter(DataBufferFactory.PARAM_ID);
		if (id == null || id.trim().length() == 0) {
			//no entry id specified: report an error
			ErrorHandler.printErrorReturn(null, DataBufferFactory.ERROR_NO_ENTRY_ID, data);
			return;
		}

		// The manager takes an array of ids, so the single parsed id is wrapped in a one-element
		// array.
		long[] ids = new long[1];
		try {
			// Text such as "12a" throws here and is reported as INVALID_ENTRY_ID.
			ids[0] = Long.parseLong(id);
		} catch (NumberFormatException ex) {
		    LOG.error("Failed to get entry id", ex);
			ErrorHandler.handleError(data, DataBufferFactory.ERROR_INVALID_ENTRY_ID, ex);
			return;
		}
		
		try {
			DataBufferManager.getInstance().resetEntries(ids);
			DataBufferFactory.addSuccessfulMsg(data, true);
		} catch (DataBufferManagerException e) {
		    LOG.error("failed to reset entries", e);
			ErrorHandler.handleError(data, DataBufferFactory.ERROR_FAILED_TO_RESET_ENTRY, e);
		}
	}
}
