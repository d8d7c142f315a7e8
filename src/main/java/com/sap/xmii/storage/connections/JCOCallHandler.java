package com.sap.xmii.storage.connections;

import com.sap.mw.jco.JCO;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.system.Logger;

import org.w3c.dom.Document;

/**
 * One session with an SAP system through the SAP Java Connector: the client (pooled or single),
 * the repository the function modules are described by, and the function module being called.
 * <p>
 * This server has no SAP Java Connector that can open a client to an SAP system, so opening a
 * session fails with a CommunicationException that says so, and every call that needs an open
 * session fails the same way; the callers report these failures like any other connection error.
 */
public class JCOCallHandler
{
    private static final Logger LOG = new Logger(JCOCallHandler.class);

    private boolean usePooling = false;
    private JCO.Client client = null;
    private JCO.Repository repository = null;
    private JCO.Function function = null;

    public void setUsePooling(boolean usePooling)
    {
        this.usePooling = usePooling;
    }

    /** The client of the open session; null when none is open. */
    public JCO.Client getClient()
    {
        return client;
    }

    /** The repository of the open session; null when none is open. */
    public JCO.Repository getRepository()
    {
        return repository;
    }

    /** The function module created last; null when none was created. */
    public JCO.Function getFunction()
    {
        return function;
    }

    /**
     * Opens a session with the SAP system given by its properties, as the user of the credential.
     */
    public void doConnection(JCOConnProperties props, Credential credential)
    {
        doConnection(props.getServer(), props.getClient(), props.getSystem(), credential.getUsername(),
                credential.getPassword(), props.getLanguage(), props.getPoolSize(), props.getLogonGroup(),
                props.getR3Name());
    }

    /**
     * Opens a session with the SAP system: on the application server and system number, or through
     * the logon group of the system (R/3 name) when one is given; pooled clients are shared per
     * server, client, system number, language and user.
     */
    public void doConnection(String server, String sapClient, String systemNumber, String username,
            String password, String language, int poolSize, String logonGroup, String r3Name)
    {
        String target = (logonGroup != null && logonGroup.length() > 0 && r3Name != null && r3Name.length() > 0)
                ? r3Name + " (logon group " + logonGroup + ")" : server + " (system number " + systemNumber + ")";
        String message = "Unable to connect to SAP system " + target + ", client " + sapClient
                + (usePooling ? " with a pool of " + poolSize + " connections" : "")
                + ": the SAP Java Connector is not available on this server";
        LOG.warn(message);
        throw new CommunicationException(message);
    }

    /**
     * Creates the function module of the name from the repository of the open session.
     */
    public void createFunction(String name)
    {
        checkSession();
        throw new CommunicationException("Function module " + name + " is not known to the repository");
    }

    /**
     * Calls the function module created last, as a standard call that is committed or not.
     */
    public Document executeFunction(Document docInput, boolean autoCommit)
    {
        return executeFunction(docInput, autoCommit, RFCTypes.STANDARD, null, null, true);
    }

    /**
     * Calls the function module created last with the input document, as a standard,
     * transactional or queued call (queueName) to the system (alias); returns the output
     * document.
     */
    public Document executeFunction(Document docInput, boolean autoCommit, RFCTypes rfcType, String queueName,
            String alias, boolean allowMultipleRows)
    {
        checkSession();
        throw new CommunicationException("No function module was created");
    }

    /** Commits the work of the session in the SAP system. */
    public void doBAPICommit()
    {
        checkSession();
    }

    /** Rolls back the work of the session in the SAP system. */
    public void doBAPIRollback()
    {
        checkSession();
    }

    /**
     * Runs the entries of the system's inbound queue, for at most maxTime.
     */
    public void executeQueue(String queueName, long maxTime, String alias, boolean wait)
    {
        checkSession();
    }

    /** Closes the session, or gives its client back to the pool. */
    public void doDisconnect()
    {
        function = null;
        repository = null;
        client = null;
    }

    private void checkSession()
    {
        if (client == null || repository == null) {
            throw new CommunicationException("No connection was established or the connection has timed out");
        }
    }
}
