/*
 * Submits nothing: each overload only writes a debug line to the console logger naming the entry,
 * group or job it was given, and nothing is queued or run.
 */
package com.sap.xmii.dataqueue.submitter;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.dataqueue.DataBufferEntry;
import com.sap.xmii.dataqueue.DataBufferJob;
import com.sap.xmii.dataqueue.exceptions.DataBufferEntrySubmitterException;

/**
 * A default implementation of an entry submitter. Simply outputs to console.
 *
 */
public class ConsoleSubmitter implements DataBufferEntrySubmitter {

	/**
	 * This overload and the group one go beyond the interface, which declares only the job
	 * version.
	 */
	public void submitForExecution(DataBufferEntry entry) throws DataBufferEntrySubmitterException {
		ConsoleLogger.debug("Sending entry: " + entry + " for resubmission");
	}

	public void submitForExecution(String group) throws DataBufferEntrySubmitterException {
		ConsoleLogger.debug("Sending entry: " + group + " for resubmission");
	}

	@Override
	public void submitForExecution(DataBufferJob job)
			throws DataBufferEntrySubmitterException {
		ConsoleLogger.debug("Sending entry: " + job + " for resubmission");		
	}

}
