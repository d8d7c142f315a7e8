package com.sap.xmii.pic.scheduler;

import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.scheduler.Worker;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.UMEManager;
import com.sap.xmii.tagcatalog.objects.PICSynchronizationForPM;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Map;

import javax.security.auth.Subject;

/**
 * PICWorker implements the method calls
 * from core-scheduler's Worker Interface <code>Worker</code><p>
 * This is used to invoke the PIC Sync job.
 *  
 */

public class PICWorker implements Worker {




	private static final String MODIFY = "modify";
	private static final String UPDATE = "update";
    private static final Logger LOG = new Logger(PICWorker.class);
    /**
	 * taskMode variable is used to hold the mode in which the PIC Synchronization 
	 * is to be performed.
	 */
	private int taskMode = -1;

	private String namespace = null;
	private String username = null;
	private String password = null;
	private User user = null;
	private String operationResult = null;
	private boolean isError = false;
	
	/**
	 * This method serves the purpose of gathering various information through the parameters list provided.
	 * @param params This is a map object containing parameters required for various purposes.
	 * 
	 * @throws Exception If a required parameter is not provided.
	 */
	public void init(Map params) throws Exception {
		// Only the parameter names are logged here, before the credential entries are removed from
		// it.
		if (LOG.isDebugEnabled()) LOG.debug("PRE PIC Sync Execution: " + params.keySet());

		namespace = (String) params.get("Namespace");
		if (StringUtil.isNullOrEmpty(namespace)) {
			throw new Exception("Unknown namespace " + namespace);
		}

		String sTaskMode = (String) params.get("TaskMode");
		if (StringUtil.isNullOrEmpty(sTaskMode)) {
			throw new Exception("Unknown Task Mode " + taskMode + ", " + namespace);
		}
		// A non-numeric value throws NumberFormatException; -1 is rejected as the unset marker,
		// but any other number is accepted.
		taskMode = Integer.parseInt(sTaskMode);
		if (taskMode == -1) {
			throw new Exception("Unknown Task Mode " + taskMode + ", " + namespace);
		}
		
		// Removing the credential entries keeps them out of the map after init; a named store
		// takes precedence over the runAs parameters.
		String credStoreName = (String)params.remove("Credential Store");
		if(StringUtil.isNullOrEmpty(credStoreName))
		{
			username = (String)params.remove("runAsUsername");
			password = (String)params.remove("runAsPassword");
		}
		else
		{
			// The lookup runs as the local admin user, not the scheduled user.
			Credential credential = CredentialStoreManager.lookup(credStoreName, CredentialType.BLS, SessionHandler.LOCAL_ADMIN_USER);
			username = credential.getUsername();
			password = credential.getPassword();
		}
		
		if(!StringUtil.isNullOrEmpty(username))
		{
			UMEManager userMgr = UMEManager.getInstance();
			if(userMgr.authenticate(username, password))
			{
				try
				{
					user = userMgr.getUser(username);
					// The name is replaced with the one UME reports, so later lookups use its
					// canonical form.
					username = user.getName();
				}
				catch(Exception e)
				{
					LOG.error("Unable to retreive user informatrion for " + username, e);
				}
			}
		}
		
		// Reached when no username was given, authentication failed or the user lookup threw; all
		// three end as INVALID_CREDENTIALS.
		if(user==null)
			throw new LHException("INVALID_CREDENTIALS");
	}

	public void preExecute() throws Exception 
	{
		
	}
	/** 
	 * @see com.sap.xmii.scheduler.Worker#execute()
	 */
	public void execute() throws Exception 
	{
		// The sync runs inside Subject.doAs so it carries the scheduled user's identity rather
		// than the scheduler's.
		PrivilegedExceptionAction<Object> codeToBeExecutedWithGivenUser = new PrivilegedExceptionAction<Object>() {

			public Object run() throws Exception {
				String mode = UPDATE;

				// Only mode 1 selects "modify"; every other accepted value falls back to "update".
				if (taskMode == 1) {
					mode = MODIFY;
				}

				
				Map<String, String> operationStatus = null;
				
				PICSynchronizationForPM picSync = new PICSynchronizationForPM(namespace, mode,username);
				operationStatus = picSync.pmHierarchySynchronize();
				
				StringBuilder resultString=setResultDetails(operationStatus);
				
				return resultString;
			}
		};

		Subject runAsSubject = new Subject();
		try {
			// If the logon ID is not found, the error is only logged and the subject runs with no
			// principal.
			runAsSubject.getPrincipals().add(UMFactory.getUserFactory().getUserByLogonID(username));
		
		} catch (UMException e) {
			LOG.error("Error when retrieving user",e);
		}

		try{
			// A failure inside the action is logged, not rethrown, and is recorded as an error
			// result.
			Object result =  Subject.doAs(runAsSubject, codeToBeExecutedWithGivenUser);
			this.operationResult = result.toString();
		
		}
		catch(PrivilegedActionException pae){
			LOG.error("Error when running code as priviledged user",pae);
			this.isError = true;
			this.operationResult = "Error Message: " + pae.getException().getMessage();
	        }
		
	}
	
	/**
	 * This method sets the result details of the PIC Sync operation performed by the user.
	 * @param operationStatus The status of the operation is stored in this.
	 * @return A string of the details of the operation status.
	 */
	private StringBuilder setResultDetails(Map<String, String> operationStatus) {
		StringBuilder resultString=new StringBuilder();
		
		// Missing keys are appended as "null" by StringBuilder.
		resultString.append("Edited Node: ").append(operationStatus.get("Edit")).append(" , Mark for Deleted Nodes: ").append(operationStatus.get("Delete")).append(" , New Nodes: ").append(operationStatus.get("New"));
		
		// The map must hold "NonOperated", otherwise this throws NullPointerException; locked
		// nodes are reported only when nonzero.
		if(!operationStatus.get("NonOperated").equals("0")){
			
			resultString.append(" , Locked Nodes: ").append(operationStatus.get("NonOperated"));
		}
		
		if(operationStatus.get("errorMessage")!=null){
			// Any error message, even an empty one, marks the run as failed.
			isError=true;
			resultString.append(" , Error Message: ").append(operationStatus.get("errorMessage"));
		}
		return resultString;
	}
	
	public  boolean isError()
	{
		return this.isError;
	}
	
	public void postExecute() throws Exception 
	{
		
	}
	
	public String getOperationResult(){
		return this.operationResult;
	}

}
