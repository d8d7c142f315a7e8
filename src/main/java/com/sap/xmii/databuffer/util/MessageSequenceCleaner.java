/*
 * A scheduler job whose execute asks JCoServerManager to delete empty message sequences; the init,
 * pre- and post-execute hooks do nothing.
 */
package com.sap.xmii.databuffer.util;

import com.sap.lhcommon.logging.LHCLogCategory;
import com.sap.lhcommon.logging.LHCLogger;
import com.sap.lhcommon.scheduler.Work;

import java.util.HashMap;

public class MessageSequenceCleaner extends Work {
	
	private static final LHCLogger LOG = new LHCLogger(MessageSequenceCleaner.class, LHCLogCategory.SCHEDULER);

	@Override
	public void init(HashMap parameters) throws Exception {}

	@Override
	public void preExecute() throws Exception {}

	@Override
	public void execute() throws Exception {
		/*
		 * 	Delete empty sequences from the buffer
		 */
		LOG.debug("Starting job - MessageSequenceCleaner");
		
		try {
			// Any exception is logged and swallowed, so the job still ends normally.
			JCoServerManager.deleteEmptySequences();
		} catch (Exception e) {
			LOG.error("Caught exception while running job MessageSequenceCleaner", e);
		}
		
		LOG.debug("Ending job - MessageSequenceCleaner");
	}

	@Override
	public void postExecute() throws Exception {}

}
