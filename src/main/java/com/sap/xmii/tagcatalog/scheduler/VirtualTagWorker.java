/*
 * Prepares and runs one scheduled job for a virtual tag. init reads the job parameters, settles
 * the user the job runs as, and loads the virtual tag and its KPI definition. It also parses the
 * task mode and, for mode 0, a time window. execute then passes all of this state to
 * VirtualTagEngine, so init must run first. Most parameters are taken out of the caller's map with
 * remove.
 */
package com.sap.xmii.tagcatalog.scheduler;

import com.sap.lhcommon.mock.servlet.MockHttpServletRequest;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;
import com.sap.xmii.scheduler.Worker;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.UMEManager;
import com.sap.xmii.tagcatalog.exceptions.VirtualTagException;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.picanalysis.VirtualTagEngine;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

/**
 * VirtualTagWorker is a Worker implementation to execute jobs for specific
 * virtual tags.
 */
public class VirtualTagWorker implements Worker {
	private static final Logger LOG = new Logger(VirtualTagWorker.class.getName(), LogCategory.TAG_CATALOG);

	private RuntimeKPIDefinition definition = null;
	/**
	 * Stays -1 until init parses TaskMode, and init rejects -1 as unknown.
	 */
	private int taskMode = -1;
	/**
	 * Set only when explicit credentials are supplied. With the local admin user it stays null
	 * when passed to the engine.
	 */
	private ServiceConnection conn = null;
	private User user = null;
	private Tag virtualTag = null;
	/**
	 * Both times are set only in task mode 0 and stay null otherwise.
	 */
	private Timestamp startTime = null;
	private Timestamp endTime = null;

	@Override
	@SuppressWarnings("unchecked")
	public void init(Map parameters) throws Exception {
		if (LOG.isDebugEnabled()) {
			LOG.debug("PRE Virtual Tag Execution: " + parameters.keySet());
		}

		String virtualTagNameSpace = (String) parameters.remove("virtualTagNameSpace");
		if (StringUtil.isNullOrEmpty(virtualTagNameSpace)) {
			throw new Exception("No associated Virtual Tag defined");
		}

		MockHttpServletRequest request = new MockHttpServletRequest("http://localhost", "UTF-8");

		String username = null;
		String password = null;
		// A credential store name takes precedence: credentials then come from the store, looked
		// up as the local admin user. In that case runAsUsername and runAsPassword stay in the map
		// unused.
		String credStoreName = (String) parameters.remove("Credential Store");

		if (StringUtil.isNullOrEmpty(credStoreName)) {
			username = (String) parameters.remove("runAsUsername");
			password = (String) parameters.remove("runAsPassword");
		} else {
			// retrieve username and password from credential store
			Credential credential = CredentialStoreManager.lookup(credStoreName, CredentialType.BLS,
					SessionHandler.LOCAL_ADMIN_USER);
			username = credential.getUsername();
			password = credential.getPassword();
		}

		if (!StringUtil.isNullOrEmpty(username)) {
			UMEManager userMgr = UMEManager.getInstance();
			// Failed authentication and a failure fetching the user both leave user null, which
			// ends in INVALID_CREDENTIALS.
			if (userMgr.authenticate(username, password)) {
				// get the corresponding User
				try {
					user = userMgr.getUser(username);
				} catch (Exception e) {
					LOG.error("Unable to retreive user informatrion for " + username, e);
				}
			}
			if (user == null) {
				throw new LHException("INVALID_CREDENTIALS");
			}

			conn = new LocalServiceConnection(request);
		} else {
			// if no credentials were specified use the local admin user
			user = SessionHandler.LOCAL_ADMIN_USER;
		}

		// The live catalog checks the job's user, who is not a logged-in one.
		try {
			// A SQLException from the lookup is replaced by an error naming the namespace. The
			// lookup passes null as its first argument.
			virtualTag = ETCLiveManager.getTagDetails(null, virtualTagNameSpace, user);
		} catch (SQLException e1) {
			throw new Exception("Invalid Virtual Tag namespace: " + virtualTagNameSpace);
		}

		String sFilePath = virtualTag.getKpiPath();

		// TaskMode is read with get rather than remove, so it stays in the map. A non-numeric
		// value fails in Integer.parseInt with a NumberFormatException.
		String sTaskMode = (String) parameters.get("TaskMode");
		if (StringUtil.isNullOrEmpty(sTaskMode)) {
			throw new Exception("Unknown Task Mode " + taskMode + ", " + sFilePath);
		}
		taskMode = Integer.parseInt(sTaskMode);
		if (taskMode == -1) {
			throw new Exception("Unknown Task Mode " + taskMode + ", " + sFilePath);
		}

		if (taskMode == 0) {
			/*
			 * Get tag start time parameter
			 */
			String startTimeString = (String) parameters.remove("VirtualMeterStartTime");
			if (StringUtil.isNullOrEmpty(startTimeString)) {
				throw new Exception("Missing start time");
			}

			// Times are epoch milliseconds, so 3600000 is one hour after the epoch. Non-numeric
			// text fails in Long.parseLong.
			Long startTimeInMilliseconds = Long.parseLong(startTimeString);
			startTime = new Timestamp(startTimeInMilliseconds.longValue());

			/*
			 * Get tag end time parameter
			 */
			String endTimeString = (String) parameters.remove("VirtualMeterEndTime");
			if (StringUtil.isNullOrEmpty(endTimeString)) {
				throw new Exception("Missing end time");
			}

			Long endTimeInMilliseconds = Long.parseLong(endTimeString);
			endTime = new Timestamp(endTimeInMilliseconds.longValue());
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("Loading Definition For File " + sFilePath);
		}
		// instantiate RuntimeKPIDefinition Object
		definition = KPIManager.loadDefinition(sFilePath, user);

		if (definition == null) {
			throw new LHException("NO_MDO_DEFINITION_FOUND");
		}

		// Attaches the resolved job user, which may be the local admin, to the definition that
		// execute runs.
		definition.setLoggedInUser(user);
	}

	@Override
	public void execute() throws Exception {
		if (LOG.isDebugEnabled()) {
			LOG.debug("KPI Execution: " + definition.getFullPath());
		}
		try {
			VirtualTagEngine.executeTask(definition, conn, taskMode, startTime, endTime, virtualTag, user);
		} catch (VirtualTagException e) {
			// A history run ends by throwing VT_HISTORY_COMPLETED once every page is stored.
			if (!"VT_HISTORY_COMPLETED".equals(e.getErrorKey())) {
				// Any other virtual tag error propagates to the caller of execute.
				throw e;
			}
		}
	}

	@Override
	public void postExecute() throws Exception {
	}

	@Override
	public void preExecute() throws Exception {
	}
}
