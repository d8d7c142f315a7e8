package com.sap.xmii.scheduler;

import com.sap.engine.lib.security.Principal;
import com.sap.lhcommon.common.DescribedVariantData;
import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.mock.servlet.MockHttpServletRequest;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.connectors.Xacute.XacuteRequestHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bls.engine.RunnerType;
import com.sap.xmii.bls.engine.TransactionExecuterLoggerTypeDecoder;
import com.sap.xmii.bls.engine.TransactionInstance;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.engine.TransactionRuntimeImage;
import com.sap.xmii.bls.engine.loggers.RunnerLogger;
import com.sap.xmii.bls.exceptions.InvalidCollectionException;
import com.sap.xmii.bls.exceptions.TransactionLoadException;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.bls.sdk.TransactionStates;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.UMEManager;

import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.servlet.http.Cookie;

public class XacuteWorker implements Worker {

    private static final Logger LOG = new Logger(XacuteWorker.class);

    private TransactionInstance _txInstance = null;

    private User user = null;

    private Map params = new HashMap();


    public XacuteWorker() { }

    /**
     * Job Initialization
     *
     * @param map   map of parameters for the job
     * @throws Exception if something went wrong
     */
    public void init(Map map) throws Exception {

        HashMap inputparams = new HashMap(map);

        String transaction = (String) inputparams.remove("filepath");
        // filepath wins over transaction; when neither is set, init returns without loading, and
        // execute then does nothing.
        if (StringUtil.isNullOrEmpty(transaction)) transaction = (String) inputparams.remove("transaction");
        if (transaction == null) {
            LOG.error("Unable to execute job, no transaction specified");
            return;
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Processing transaction " + transaction);
        }

        PersistenceType persistenceType = null;

        String logTypeName = null;
        LogLevel level = null;

        // Check to see if statistics are to be logged to DB
        boolean logStatisticsToDB = false;
        // Always false here, so the settings always come from the persistence, logLevel and
        // logType parameters.
        if (logStatisticsToDB) {
            persistenceType = PersistenceType.ALWAYS_PERSIST;
            level = LogLevel.DEBUG;
            logTypeName = RunnerType.BASIC_DEBUG.name();
        } else {
            // get metadata
            String persistence = (String) inputparams.remove("persistence");
            persistenceType = TransactionManager.getPersistenceTypeFromString(persistence);
            // logLevel
            String loglevel = (String) inputparams.remove("logLevel");
            level = LogLevel.getLevel(loglevel);
            // type of logging
            logTypeName = (String) inputparams.remove("logType");
        }

        // check if we have any data
        if (level == null) {
            level = LogLevel.ERROR; // use error as default
        }
        if (persistenceType == null) {
            persistenceType = PersistenceType.ON_ERROR_PERSIST;
        }
        if (logTypeName == null) {
            logTypeName = RunnerType.DEFAULT.name();
        }

        // job statistics logger
        TransactionExecuterLoggerTypeDecoder logDecoder = new TransactionExecuterLoggerTypeDecoder(transaction, logTypeName, persistenceType);

        // fake request
        MockHttpServletRequest request = new MockHttpServletRequest("http://localhost", "UTF-8");

        String username = null;
        String password = null;

        // A named credential store overrides runAsUsername and runAsPassword, and those two keys
        // are then left in the input map.
        String credStoreName = (String) inputparams.remove( "Credential Store" );
        if( StringUtil.isNullOrEmpty( credStoreName ) ) {
           username = (String)inputparams.remove("runAsUsername");
           password = (String)inputparams.remove("runAsPassword");
        } else {
           Credential credential = CredentialStoreManager.lookup( credStoreName, CredentialType.BLS, SessionHandler.LOCAL_ADMIN_USER );
           username = credential.getUsername();
           password = credential.getPassword();
        }

        Cookie[] cookies = null;
        // check to see if we have a username
        if (!StringUtil.isNullOrEmpty(username)) {
            // authenticate
            UMEManager userMgr = UMEManager.getInstance();
            // A failed login leaves user null, which is then reported as INVALID_CREDENTIALS.
            if (userMgr.authenticate(username, password)) {
                // get the user
                try {
                    user = userMgr.getUser(username);
                } catch (Exception e) {
                    LOG.error("Unable to retreive user informatrion for "+username,e);
                }
            }
            // check we found the user
            if (user == null) {
                throw new LHException("INVALID_CREDENTIALS");
            }
            // create a new session for the fake request
            SessionHandler.create(request,user, true);
            // add the username & password
            params.put("IllumLoginName", username);
            params.put("IllumLoginPassword", password);
            // get cookies (if we have a username)
            cookies = SessionHandler.requestSSO2CookiesForLocalhost(username, password);
        } else {
            // get session for fake request
            request.setHttpSession(SessionHandler.LOCAL_ADMIN_SESSION);
            // the admin is the user
            user = SessionHandler.LOCAL_ADMIN_USER;
            // add the user
            params.put("IllumLoginName", "SYSTEM");
            params.put("IllumLoginPassword", "");
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Running transaction as " + user);
        }

        Map<String, VariantData> trxInputParams = new HashMap<String, VariantData>();

        // loop over transaction parameters
        try {
            // iterate through the input parameters - obtain the necessary data from the variable elements
            Map<String, DescribedVariantData> inputs = new HashMap<String, DescribedVariantData>();
            // get the transaction parameters
            TransactionManager.getTransactionParameters(transaction, user, inputs, null);
            // process each parameter (if a value is supplied via the worker parameters)
            for ( Map.Entry<String,DescribedVariantData> value : inputs.entrySet() ) {
                String key = value.getKey();
                // check if we have a value for a corresponding input param
                String str = (String)inputparams.get(key);
                // if we have a value then add to kvp map and trx runtime parameters
                if (!StringUtil.isNullOrEmpty(str)) {
                    // keep the value
                    this.params.put(key, str);
                    // add to the parameters for the build
                    trxInputParams.put(key, new VariantData(str));
                }
            }
        } catch (TransactionLoadException e) {
            // An unknown transaction raises TRANS_NOT_FOUND, while an InvalidCollectionException
            // is only logged and loading goes on.
            throw new LHException("TRANS_NOT_FOUND", transaction);
        } catch (InvalidCollectionException e) {
            LOG.error(e);
        }

        // Create TransactionRuntimeImage
        TransactionRuntimeImage image = new TransactionRuntimeImage(
                transaction,
                persistenceType,
                false, trxInputParams, TransactionManager.getDefaultExpiration(),
                TransactionManager.getDefaultBreakpointTimeout(), false,
                cookies, user, level, false, logDecoder.getRunnerType(), null,
                transaction, "*", "text/xml; charset=UTF-8", false, "UTF-8", true, logDecoder.isToBePosted(), -1L, -1L);

        // create the runner
        ILogWriter logger = new RunnerLogger(transaction, level, logDecoder.getRunnerType() != RunnerType.DEFAULT);
        _txInstance = TransactionManager.load(image, logger, false, false);
        if (_txInstance == null) {
            throw new LHException("TRANS_NOT_FOUND", transaction);
        }

    }

    public void preExecute() throws Exception {
        // nothing to do
    }

    /**
     * Run the transaction
     */
    public void execute() throws Exception {

        if (_txInstance == null) {
            return;
        }

        // The login name and password set during init are assigned here too, next to the
        // transaction inputs.
        Iterator i = params.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            String sParam = entry.getKey().toString();
            String sValue = (String)entry.getValue();
            XacuteRequestHandler.AssignParamValue(_txInstance, sParam, sValue);
        }

        try {

            if (LOG.isDebugEnabled()) {
                LOG.debug("Executing transaction " + _txInstance);
            }

            // check that we have a user that matches a configured JAAS user
            User umeUser = null;
            // Runs inside a subject only when the user resolves through UME; otherwise it runs on
            // the current thread's identity.
            try {
                umeUser = UMEManager.getInstance().getUser(user.getName());
            } catch (Exception ex) {
                if (LOG.isDebug()) {
                   LOG.debug(ex);
                }
            }
            // check we have a user for this task
            if (umeUser == null) {
                _txInstance.run();
            } else {
                // get the principal
                Principal principal = new Principal(user.getName());
                // subject required to execute actions as the user
                Subject subject = new Subject();
                ((Set) subject.getPrincipals()).add(principal);
                // run as the user
                Subject.doAs(subject, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        _txInstance.run();
                        return null;
                    }
                });
            }

            // any problems?
            if (_txInstance.getStatus() == TransactionStates.FAILED) {
                LOG.error("Transaction failed, " + _txInstance.getStatusDetails());
                throw new CronException(_txInstance.getStatusDetails());
            }
        } catch (Throwable t) {
            LOG.error("Error processing transaction " + _txInstance, t);
            throw new CronException(t);
        } finally {
            // need to close any SSO2 based sessions
            SessionHandler.closeLocalhostSessionForCookies(_txInstance.getCookies());
        }
    }

    /**
     * Drops the loaded instance, so execute does nothing until init runs again.
     */
    public void postExecute() throws Exception {
        _txInstance = null;
    }

}
