package com.sap.xmii.dataqueue.submitter;

import com.sap.xmii.dataqueue.DataBufferJob;
import com.sap.xmii.dataqueue.exceptions.DataBufferEntrySubmitterException;

/**
 * Implementations decide how a job is run: ConsoleSubmitter only logs it, while JMSSubmitter sends
 * it to a queue.
 */
public interface DataBufferEntrySubmitter {

	/**
	 * Submits the given job for execution.
	 * 
	 * @param job the job to submit
	 * @throws DataBufferEntrySubmitterException
	 */
	void submitForExecution(DataBufferJob job) 
	  throws DataBufferEntrySubmitterException;
	
}
