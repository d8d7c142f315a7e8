/*
 * Runs a scheduled PE task. The scheduler calls init with the job parameters, which parses the
 * start time and task mode, reads the PE name and resolves the user to run as. execute then hands
 * those four values to ProductEventEngine, so init must succeed before execute because the fields
 * start unset.
 */
package com.sap.xmii.pe.scheduler;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.pe.core.ProductEventEngine;
import com.sap.xmii.scheduler.Worker;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.UMEManager;

import java.sql.Timestamp;
import java.util.Map;

/**
 * Scheduler worker that runs a PE task as the configured user.
 * 
 */
public class ProductEventWorker implements Worker {

	private static final Logger LOG = new Logger(ProductEventWorker.class);

	/**
	 * -1 marks an unset mode, and init rejects it.
	 */
	private int taskMode = -1;
	private User user = null;
	private String peName;
	private Timestamp taksStartDate;
	
	@Override
	public void execute() throws Exception {
		ProductEventEngine.executeTask(peName,taskMode, taksStartDate, user);
	}

	@Override
	public void init(Map parameters) throws Exception {
		String sTaskMode = (String)parameters.get("TaskMode");
		String timeStr = String.valueOf(parameters.get("StartDate"));
		// StartDate must be epoch milliseconds. A missing entry becomes the text null and fails
		// parsing, before the task mode is checked.
		taksStartDate = new Timestamp(Long.parseLong(timeStr));
		if (StringUtil.isNullOrEmpty(sTaskMode))
			throw new Exception("Unknown Task Mode " + taskMode);
		taskMode = Integer.parseInt(sTaskMode);
		if (taskMode == -1)
			throw new Exception("Unknown Task Mode " + taskMode);
		peName = (String)parameters.get("filepath");
		String username = null, password = null;
		// Entries are removed rather than read, so the credentials are gone from the caller's
		// parameter map afterwards. A named store takes precedence over the run-as username and
		// password.
		String credStoreName = (String) parameters.remove(("Credential Store"));
		if (StringUtil.isNullOrEmpty(credStoreName)) {
			username = (String) parameters.remove("runAsUsername");
			password = (String) parameters.remove("runAsPassword");
		} else {
			Credential credential = CredentialStoreManager.lookup(
					credStoreName, CredentialType.BLS,
					SessionHandler.LOCAL_ADMIN_USER);
			username = credential.getUsername();
			password = credential.getPassword();
		}
		if (!StringUtil.isNullOrEmpty(username)) {
			UMEManager userMgr = UMEManager.getInstance();
			if (userMgr.authenticate(username, password)) {
				try {
					user = userMgr.getUser(username);
				} catch (Exception e) {
					LOG.error("Unable to retreive user informatrion for "
							+ username, e);
				}
			}
			// Covers both a failed authentication and a failed user lookup.
			if (user == null) {
				throw new LHException("INVALID_CREDENTIALS");
			}
		} else {
			// With no username the task runs as the local administrator.
			user = SessionHandler.LOCAL_ADMIN_USER;
		}
	}

	@Override
	public void preExecute() throws Exception {
	}

	@Override
	public void postExecute() throws Exception {
	}

}
