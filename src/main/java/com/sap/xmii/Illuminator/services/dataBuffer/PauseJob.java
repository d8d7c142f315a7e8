/*
 * Pauses the data buffer job named by the "job" parameter through the DataBufferManager singleton.
 * A missing or blank name is reported as NO_DATA_BUFFER_JOB without calling the manager. On
 * success an empty query carries the "Successful" message; a manager failure is logged and
 * reported with the pause error code.
 */
package com.sap.xmii.Illuminator.services.dataBuffer;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.dataqueue.DataBufferManager;
import com.sap.xmii.dataqueue.exceptions.DataBufferManagerException;
import com.sap.xmii.system.Logger;

/**
 * Pauses an existing buffer job
 * 
 */
public class PauseJob implements IRequestProcessor
{
    private static final Logger LOG = new Logger(PauseJob.class);
	public void processRequest(QueryData data)
	{
		// read the job name
		String job = data.getParameters().getParameter(DataBufferFactory.PARAM_JOB);
		if (job == null || job.trim().length() == 0) {
			//no job specified: report an error
			ErrorHandler.printErrorReturn(null, DataBufferFactory.ERROR_NO_DATA_BUFFER_JOB, data);
			return;
		}
		
		try {
			DataBufferManager.getInstance().pauseJob(job);
			DataBufferFactory.addSuccessfulMsg(data, true);
		} catch (DataBufferManagerException e) {
		    LOG.error("Failed to pause job " + job, e);
			ErrorHandler.handleError(data, DataBufferFactory.ERROR_FAILED_TO_PAUSE_JOB, e);
		}
	}
}
