/*
 * Runs one scheduled KPI task. init consumes the scheduler's parameter map: it resolves the
 * definition path and task mode, parses three encoded input maps, and sets up a run-as user from a
 * credential store, from explicit credentials or from the local admin. From that user it builds a
 * local service connection and loads the KPI definition. execute hands this stored state to
 * KPIEngine.executeTask, and postExecute may then run a follow-up transaction with the same
 * connection and user. init must run first, because execute and postExecute dereference definition
 * and conn, which only init sets.
 */
package com.sap.xmii.kpi.scheduler;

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
import com.sap.xmii.kpi.core.KPIEngine;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;
import com.sap.xmii.mdo.core.MDOEngine;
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
 *  Implementation of KPI worker process that will execute the KPI task
 *
 */
public class KPIWorker implements Worker
{
    private static final Logger LOG              = new Logger(KPIWorker.class);
      
    
    /**
     * Stays null until init loads it; init throws rather than leave it null, so later calls can
     * rely on it.
     */
    private RuntimeKPIDefinition definition      = null;
    /**
     * -1 is the unset marker; init rejects a parsed value of -1 as well as a missing one.
     */
    private int                  taskMode        = -1;
    private Map<String, PrimitiveVariantData> taskInputParams = null;
    /**
     * Read with get and no default, so either may still be null after init; postExecute treats
     * null or empty postTrx as "no post transaction".
     */
    private String               deleteQuery     = "", postTrx = "";
    /**
     * After init this and the other two input maps are never null: absence or a parse failure
     * yields an empty map.
     */
    private Map<String, PrimitiveVariantData>deleteQueryInputs  = null;
    private Map<String, PrimitiveVariantData>  postTrxInputs    = null;
    
    private ServiceConnection    conn            = null;
    private User user = null;
    /* (non-Javadoc)
     * @see com.sap.xmii.scheduler.Worker#init(java.util.Map)
     */
    public void init( Map parameters ) throws Exception
    {
       
        // Logged before the removals below, so the key set still includes filepath and the
        // credential keys; the values, run-as passwords among them, are not logged.
        if ( LOG.isDebugEnabled() ) LOG.debug("PRE MDO Execution: " + parameters.keySet());
        
        // remove, not get, so these keys are consumed from the caller's map. "filepath" wins, and
        // "MDODefinition" is read and removed only when filepath is missing or empty.
        String sFilePath = (String)parameters.remove("filepath");
        if(StringUtil.isNullOrEmpty(sFilePath))
            sFilePath = (String)parameters.remove("MDODefinition");
        
        if(StringUtil.isNullOrEmpty(sFilePath))
            throw new Exception("No associated MDO definition file defined");
        
        String sTaskMode = (String)parameters.get("TaskMode");
        if(StringUtil.isNullOrEmpty(sTaskMode))
            throw new Exception("Unknown Task Mode " + taskMode + ", " + sFilePath);
        // Integer.parseInt throws NumberFormatException for non-numeric text such as "abc"; "2"
        // gives mode 2.
        this.taskMode = Integer.parseInt(sTaskMode);
        
        if (this.taskMode == -1) throw new Exception("Unknown Task Mode " + taskMode + ", " + sFilePath);
        
        this.postTrx = (String)parameters.get("PostTrx");
        String sPostTrxInputs = (String)parameters.get("PostTrxInputs"); 
        // The string is parsed by VariantData into a name-to-value map. A malformed string is
        // logged and replaced by an empty map, so init carries on instead of failing.
        if( sPostTrxInputs != null )
        {
            try
            {
                VariantData var = new VariantData( sPostTrxInputs);
                this.postTrxInputs = var.mapValue(); 
            }
            catch( Exception ex)
            {
                LOG.error("Could Not Define The Post Transaction Inputs", ex);
                this.postTrxInputs = new HashMap<String, PrimitiveVariantData>();
            }
        }
        else
            this.postTrxInputs = new HashMap<String, PrimitiveVariantData>();
        

        // The same parse-or-empty pattern applies to the delete query inputs and, below, to the
        // task inputs.
        this.deleteQuery = (String)parameters.get("DeleteQuery");
        String sDeleteQueryInputs = (String)parameters.get("DeleteQueryInputs"); 
        if( sDeleteQueryInputs != null )
        {
            try
            {
                VariantData var = new VariantData( sDeleteQueryInputs);
                this.deleteQueryInputs = var.mapValue(); 
            }
            catch( Exception ex)
            {
                LOG.error("Could Not Define The Delete Query Inputs", ex);
                this.deleteQueryInputs = new HashMap<String, PrimitiveVariantData>();
            }
        }
        else
            this.deleteQueryInputs = new HashMap<String, PrimitiveVariantData>();
        
        String sTaskInputParams = (String)parameters.get("TaskInputParams");
        if( sTaskInputParams != null )
        {
            try
            {
                VariantData var = new VariantData( sTaskInputParams);
                this.taskInputParams = var.mapValue(); 
            }
            catch( Exception ex)
            {
                LOG.error("Could Not Define The Task Inputs", ex);
                this.taskInputParams = new HashMap<String, PrimitiveVariantData>();
            }
        }
        else
            this.taskInputParams = new HashMap<String, PrimitiveVariantData>();
        
        
        // Request built in memory with no incoming HTTP call; its session carries the identity
        // that LocalServiceConnection works under.
        MockHttpServletRequest request = new MockHttpServletRequest("http://localhost", "UTF-8");
        
        String username = null;
        String password = null;
        // A non-empty credential store name takes priority: the BLS credential is looked up as the
        // local admin. Only otherwise are runAsUsername and runAsPassword used, and those keys are
        // removed too.
        String credStoreName = (String)parameters.remove("Credential Store");
        if(StringUtil.isNullOrEmpty(credStoreName) == true)
        {
            username = (String)parameters.remove("runAsUsername");
            password = (String)parameters.remove("runAsPassword");
        }
        else
        {
            Credential credential = CredentialStoreManager.lookup(credStoreName, CredentialType.BLS, SessionHandler.LOCAL_ADMIN_USER);
            username = credential.getUsername();
            password = credential.getPassword();
        }
        
        if ( !StringUtil.isNullOrEmpty(username) )
        {
            UMEManager userMgr = UMEManager.getInstance();
            // A failed authentication and a failed getUser both leave user null, so both end in
            // INVALID_CREDENTIALS; the getUser exception is only logged.
            if(userMgr.authenticate(username, password)) {
              try {
                user = userMgr.getUser(username); 
              } catch (Exception e) {
                LOG.error("Unable to retreive user informatrion for " + username,e);
              }
            }
            if(user == null)
                throw new LHException("INVALID_CREDENTIALS");
           
            // The session must exist before the attributes are set, so it is created for the user
            // first, and the null check guards the attribute writes.
            SessionHandler.create(request, user, true);
            
            if(request.getSession() != null)
            {
                request.getSession().setAttribute("IllumLoginName", username);
                request.getSession().setAttribute("IllumLoginPassword", password);
            }
            conn = new LocalServiceConnection(request);
        }
        else 
        {
            // No username resolved: the task runs in the shared local admin session as the local
            // admin user.
            request.setHttpSession(SessionHandler.LOCAL_ADMIN_SESSION);
            user = SessionHandler.LOCAL_ADMIN_USER;
            conn = new LocalServiceConnection(request);
        }
        
        if ( LOG.isDebugEnabled() ) LOG.debug("Loading Definition For File " + sFilePath);
        // Loaded with the resolved user, then stamped with it, so the definition and the
        // connection share one identity.
        this.definition = KPIManager.loadDefinition(sFilePath, user);
        if ( this.definition == null ) throw new LHException("NO_MDO_DEFINITION_FOUND"); 
        this.definition.setLoggedInUser(user);

    }

	/**
	 * Nothing to prepare; all setup happens in init.
	 */
	public void preExecute() throws Exception
    {
	}
    
    public void execute() throws Exception
    {
        if ( LOG.isDebugEnabled() ) LOG.debug("KPI Execution: " + this.definition.getFullPath());
        // Passes every input map except the post transaction's, which postExecute handles.
        KPIEngine.executeTask(definition, conn, taskMode, taskInputParams, deleteQuery, deleteQueryInputs, user);
        
    }
    
    public void postExecute() throws Exception
    {
        if ( LOG.isDebugEnabled() ) LOG.debug("POST KPI Execution: " + this.definition.getFullPath());
        if (StringUtil.isNullOrEmpty(this.postTrx) == false)
        {
            if ( LOG.isDebugEnabled() ) LOG.debug("Pre Transaction Execution: " + this.postTrx);
            // Reuses init's connection and user. The returned document is used only for the debug
            // log below.
            Document results = MDOEngine.executeTransaction(this.postTrx, postTrxInputs, "*", conn , user, true, PersistenceType.ON_ERROR_PERSIST, LogLevel.ERROR);
            if ( LOG.isDebugEnabled() ) LOG.debug("Post Transaction Results: " + XMLHandler.outputXMLDoc(results));
        }
    }

}
