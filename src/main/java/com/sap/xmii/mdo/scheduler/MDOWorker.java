/*
 * Runs one scheduled MDO load as a scheduler worker. init must run first: it pulls the definition
 * path, task mode, optional delete query, post-transaction and their inputs from the parameter
 * map, resolves a run-as user, builds a local service connection for that user and loads the
 * definition. execute and postExecute then only read the fields init filled. execute hands the
 * definition, mode, inputs and connection to MDOEngine.executeTask. postExecute runs the
 * configured transaction afterwards, if there is one.
 */
package com.sap.xmii.mdo.scheduler;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.mock.servlet.MockHttpServletRequest;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.mdo.core.MDOEngine;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.scheduler.CronException;
import com.sap.xmii.scheduler.Worker;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.UMEManager;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Implementation for MDO delta load
 */
public class MDOWorker implements Worker {
    private static final Logger        LOG                  = new Logger(MDOWorker.class);
	/**
	 * Set in init; remains null if init was not called or threw, so the later phases depend on a
	 * successful init.
	 */
	private RuntimeMDODefinition       definition           = null;
	/**
	 * Stays -1 until init parses the TaskMode parameter; -1 is rejected there.
	 */
	private int                        taskMode             = -1;
	private Map<String, PrimitiveVariantData> taskInputParams       = null;
	private String                     deleteQuery          = "";
	private Map<String, PrimitiveVariantData> deleteQueryInputs    = null;
	private String                     postTrx              = "";
	private Map<String, PrimitiveVariantData> postTrxInputs        = null;
	/**
	 * Built on the request whose session belongs to the resolved user, so both task and
	 * post-transaction run under that identity.
	 */
	private ServiceConnection          conn                 = null;
	private User                       user                 = null;

	/**
	 * Initialization of the delta load, definition is retrieved
	 */
    @Override
    public void init(Map parameters) throws Exception {
   		if (LOG.isDebugEnabled())
   			LOG.debug("PRE MDO Execution: " + parameters.keySet());

   		//Which MDO to execute
        String sFilePath = (String)parameters.remove("filepath");
        // "filepath" takes precedence; "MDODefinition" is only consulted when it is null or empty.
        // Both keys, and the credential keys further down, are removed from the caller's map,
        // while the other keys are only read.
        if (StringUtil.isNullOrEmpty(sFilePath))
            sFilePath = (String)parameters.remove("MDODefinition");
        if (StringUtil.isNullOrEmpty(sFilePath))
            throw new Exception("No associated MDO definition file defined");

        //Task Mode
        String sTaskMode = (String)parameters.get("TaskMode");
        // A TaskMode such as "2" parses to 2. A missing value throws, and a non-numeric one fails
        // in Integer.parseInt.
        if (StringUtil.isNullOrEmpty(sTaskMode))
            throw new Exception("Unknown Task Mode " + taskMode + ", " + sFilePath);
        else
            taskMode = Integer.parseInt(sTaskMode);

        if (taskMode == -1)
            throw new Exception("Unknown Task Mode " + taskMode + ", " + sFilePath);

        //Optional Post Transaction Execution
        postTrx = (String)parameters.get("PostTrx");
        String sPostTrxInputs = (String)parameters.get("PostTrxInputs");
        // A null value gives an empty map. A value that VariantData cannot turn into a map is
        // logged, and an empty map is used, so a bad input string does not stop the task.
        if (sPostTrxInputs != null)
        {
            try
            {
                VariantData var = new VariantData(sPostTrxInputs);
                postTrxInputs = var.mapValue();
            }
            catch (Exception ex)
            {
                LOG.error("Could Not Define The Post Transaction Inputs", ex);
                postTrxInputs = new HashMap<String, PrimitiveVariantData>();
            }
        }
        else
            postTrxInputs = new HashMap<String, PrimitiveVariantData>();

        //Task specific settings
        deleteQuery = (String)parameters.get("DeleteQuery");
        String sDeleteQueryInputs = (String)parameters.get("DeleteQueryInputs");
        if (sDeleteQueryInputs != null)
        {
            try
            {
                VariantData var = new VariantData(sDeleteQueryInputs);
                deleteQueryInputs = var.mapValue();
            }
            catch (Exception ex)
            {
                LOG.error("Could Not Define The Delete Query Inputs", ex);
                deleteQueryInputs = new HashMap<String, PrimitiveVariantData>();
            }
        }
        else
        	deleteQueryInputs = new HashMap<String, PrimitiveVariantData>();

        //Task Global Parameters
        String sTaskInputParams = (String)parameters.get("TaskInputParams");
        if (sTaskInputParams != null)
        {
            try
            {
                VariantData var = new VariantData(sTaskInputParams);
                taskInputParams = var.mapValue();
            }
            catch (Exception ex)
            {
                LOG.error("Could Not Define The Task Inputs", ex);
                taskInputParams = new HashMap<String, PrimitiveVariantData>();
            }
        }
        else
        	taskInputParams = new HashMap<String, PrimitiveVariantData>();

        // This request carries the session that the service connection uses.
        MockHttpServletRequest request = new MockHttpServletRequest("http://localhost", "UTF-8");

        //See if this worker has access persisted for it
        String username = null;
        String password = null;
        String credStoreName = (String)parameters.remove("Credential Store");
        // A named credential store overrides the plain runAsUsername and runAsPassword parameters.
        // In that case those two entries are not read, and they stay in the map.
        if (StringUtil.isNullOrEmpty(credStoreName))
        {
        	username = (String)parameters.remove("runAsUsername");
        	password = (String)parameters.remove("runAsPassword");
        }
        else
        {
        	// The lookup is made as the local admin user.
        	Credential credential = CredentialStoreManager.lookup(credStoreName, CredentialType.BLS,  SessionHandler.LOCAL_ADMIN_USER);
        	username = credential.getUsername();
        	password = credential.getPassword();
        }
        if (!StringUtil.isNullOrEmpty(username))
        {
        	UMEManager userMgr = UMEManager.getInstance();
        	// When authentication fails, user stays null and the check below throws
        	// INVALID_CREDENTIALS. The same happens when getUser throws, whose error is only
        	// logged here.
        	if (userMgr.authenticate(username, password))
        	{
        		try
        		{
        			user = userMgr.getUser(username);
        		}
        		catch (Exception e)
        		{
        			LOG.error("Unable to retreive user informatrion for " + username, e);
        		}
        	}

        	if (this.user == null)
        	{
            	throw new LHException("INVALID_CREDENTIALS");
        	}
        	else
        	{
                //Create a session for the authenticated user
                SessionHandler.create(request, user, true);
                // The session is created before the connection so that the connection is bound to
                // the authenticated user.
                conn = new LocalServiceConnection(request);
        	}
        }
        else
        {
            // With no username at all, the task runs under the local admin session and user.
            request.setHttpSession(SessionHandler.LOCAL_ADMIN_SESSION);
            user = SessionHandler.LOCAL_ADMIN_USER;

            conn = new LocalServiceConnection(request);
        }

        if (LOG.isDebugEnabled())
   			LOG.debug("Loading Definition For File " + sFilePath);

        //Load Definition
        definition = MDOManager.loadDefinition(sFilePath, user);
        if (definition == null)
            throw new LHException("NO_MDO_DEFINITION_FOUND");

        // An on-demand definition cannot be driven by the scheduler, so init fails here.
        if (definition.getMode() == MDOConstants.ON_DEMAND_MODE)
            throw new LHException("ON_DEMAND_MODE_SPECIFIED FOR SCHEDULED TASK");
    }

	/**
	 * @see com.sap.xmii.scheduler.Worker#preExecute()
	 */
    @Override
    public void preExecute() throws Exception {
    }

	/**
	 * Run the delta load
	 */
    @Override
    public void execute() throws Exception {
   		if (LOG.isDebugEnabled())
   			LOG.debug("MDO Execution: " + definition.getFullPath());

        try
        {
            MDOEngine.executeTask(definition, conn, taskMode,
                    taskInputParams, deleteQuery, deleteQueryInputs, user);
        }
        catch(Throwable t)
        {
            // Every Throwable, Errors included, is wrapped so that the scheduler receives a single
            // CronException type.
            throw new CronException(t);
        }
    }

	/**
	 * Execute any post transaction if configured
	 */
    @Override
    public void postExecute() throws Exception {
   		if (LOG.isDebugEnabled())
   			LOG.debug("POST MDO Execution: " + definition.getFullPath());

    	// The post-transaction is skipped when PostTrx is null or empty. postTrxInputs is never
    	// null here, because init always assigns it a map.
    	if (!StringUtil.isNullOrEmpty(postTrx))
        {
            if (LOG.isDebugEnabled())
                LOG.debug("Pre Transaction Execution: " + postTrx);

            // It runs on the same connection and user as the task, with the persistence and log
            // level given by the ON_ERROR_PERSIST and ERROR arguments.
            Document results = MDOEngine.executeTransaction(postTrx, postTrxInputs, "*", conn, this.user, true,
            		PersistenceType.ON_ERROR_PERSIST, LogLevel.ERROR);

            // The result document is only serialized when debug logging is enabled, so it is
            // otherwise not used.
            if (LOG.isDebugEnabled())
                LOG.debug("Post Transaction Results: " + XMLHandler.outputXMLDoc(results));
        }
    }
}
