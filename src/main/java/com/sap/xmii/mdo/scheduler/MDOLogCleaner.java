/*
 * Scheduled work item whose only real step is execute, which asks MDOLogsDAO to clear old MDO
 * logs. The init, preExecute and postExecute methods do nothing.
 */
package com.sap.xmii.mdo.scheduler;

import com.sap.lhcommon.scheduler.Work;
import com.sap.xmii.mdo.dao.MDOLogsDAO;

import java.util.HashMap;

public class MDOLogCleaner extends Work {

	/* (non-Javadoc)
	 * @see com.sap.lhcommon.scheduler.Work#execute()
	 */
	public void execute() throws Exception {
		// No parameters from init are kept, and the DAO call takes no arguments, so this class
		// does not choose which logs count as old.
		MDOLogsDAO.clearOldLogs();
	}

	/* (non-Javadoc)
	 * @see com.sap.lhcommon.scheduler.Work#init(java.util.HashMap)
	 */
	public void init(HashMap parameters) throws Exception {
	}

	/* (non-Javadoc)
	 * @see com.sap.lhcommon.scheduler.Work#postExecute()
	 */
	public void postExecute() throws Exception {
	}

	/* (non-Javadoc)
	 * @see com.sap.lhcommon.scheduler.Work#preExecute()
	 */
	public void preExecute() throws Exception {
	}
}
