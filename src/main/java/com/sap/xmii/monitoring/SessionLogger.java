/*
 * Scheduled work whose execute step writes one system-log line with the number of active session
 * usernames and the number of distinct ones. The init, preExecute and postExecute hooks do
 * nothing. Any exception in execute is logged rather than thrown, so a failure never fails the run
 * itself.
 */
package com.sap.xmii.monitoring;

import com.sap.lhcommon.scheduler.Work;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Scheduled work that logs the number of active session users and
 * the number of unique users among them.
 * 
 */
public class SessionLogger extends Work {

	private static Logger LOG = new Logger(SessionLogger.class, LogCategory.SCHEDULER);

	public void init(HashMap hashMap) throws Exception {

	}

	public void preExecute() throws Exception {
	}

	public void execute() throws Exception {
		
		try {
			String[] usernames = SessionHandler.getActiveSessionUsernames();
			// Duplicate names collapse in the set. For example, the names a, b and a give 3 active
			// users and 2 unique ones.
			HashSet set = new HashSet(Arrays.asList(usernames));
			int uniqueUsers = set.size();
			
			LOG.system("Session Information [" + usernames.length + " active users, " + uniqueUsers + " unique users]");
			
		} catch (Exception e) {
			LOG.error("Unable to log session information", e);
		}
	}

	public void postExecute() throws Exception {

	}

}
