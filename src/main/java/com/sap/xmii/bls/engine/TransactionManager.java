package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.BinaryData;
import com.sap.lhcommon.common.DescribedVariantData;
import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.expressioneval.Expression;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.expressioneval.NamedValues;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.SystemProperties;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.bls.engine.cache.TransactionCache;
import com.sap.xmii.bls.engine.cache.TransactionManagerUtils;
import com.sap.xmii.bls.engine.dao.TransactionManagerDAO;
import com.sap.xmii.bls.engine.debugging.DebugSessionManager;
import com.sap.xmii.bls.engine.debugging.commands.DebugCommand;
import com.sap.xmii.bls.engine.debugging.commands.DebugCommandType;
import com.sap.xmii.bls.exceptions.BlsException;
import com.sap.xmii.bls.exceptions.InvalidCollectionException;
import com.sap.xmii.bls.exceptions.InvalidTransactionException;
import com.sap.xmii.bls.exceptions.PersistenceException;
import com.sap.xmii.bls.exceptions.TransactionDebugException;
import com.sap.xmii.bls.exceptions.TransactionLoadException;
import com.sap.xmii.bls.exceptions.TransactionNameMissingException;
import com.sap.xmii.bls.exceptions.TransactionNodeCreationException;
import com.sap.xmii.bls.executables.controls.Catch;
import com.sap.xmii.bls.executables.controls.Conditional;
import com.sap.xmii.bls.executables.controls.ForNextRepeater;
import com.sap.xmii.bls.executables.controls.Iterator;
import com.sap.xmii.bls.executables.controls.Repeater;
import com.sap.xmii.bls.executables.controls.Switch;
import com.sap.xmii.bls.executables.controls.WhileLoop;
import com.sap.xmii.bls.executables.sequences.Sequence;
import com.sap.xmii.bls.gui.TransactionLogData;
import com.sap.xmii.bls.gui.TransactionLogInfo;
import com.sap.xmii.bls.legacy.LegacyActionWrapper;
import com.sap.xmii.bls.processors.DocumentProcessor;
import com.sap.xmii.bls.processors.LegacyDocumentProcessor;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ActionDefinition;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.bls.sdk.TransactionStates;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.bls.util.LayoutItem;
import com.sap.xmii.bls.util.RoleList;
import com.sap.xmii.bls.util.TransactionUtils;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.SystemInfo;
import com.sap.xmii.system.TempFileManager;
import com.sap.xmii.xacute.common.CatalogUtilities;
import com.sap.xmii.xacute.common.TextSearch;
import com.sap.xmii.xacute.components.GlobalsManager;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.properties.SharedPropertyInfo;
import com.sap.xmii.xacute.properties.SharedPropertyManager;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Transaction Manager updates all of the functions required to run a Business Logic
 * Sequence, and provides a list of convenience functions for the basic operations that
 * can consume the Business Logic Sequence document and produce a viable instance that
 * can be executed.
 * <p/>
 * The Transaction Manager handles the following tasks:
 * <pre>
 *  - Loading and parsing a transaction file and provide an internal version for execution
 *  - Creating an instance for execution
 *  - Initial implementation of the Transaction Cache
 *  - Persisting instance state
 *    -- Updating status information
 *  - Performing admin functions related to Business Logic Sequences
 *    -- Deleting a log file
 *    -- Listing instances
 *  - Initial service hooks
 * </pre>
 */
public class TransactionManager {

    public static final long NON_PERSIST_TRANSACTION_ID = -1;
    public static final long BAD_PERSIST_TRANSACTION_ID = -2;

    private static boolean ENABLE_CACHE = true;

    public static final int READ_PERMISSIONS    = 1;
    public static final int WRITE_PERMISSIONS   = 2;
    public static final int EXECUTE_PERMISSIONS = 3;

    public static final String SERVICE_FUNCTION_CLEAR_CACHE = "clear";
    public static final String SERVICE_FUNCTION_CLEAR_ALL_FROM_CACHE = "clear_all";
    public static final String SERVICE_FUNCTION_FOR_GOBALS_RELOAD = "globals_reload";
    public static final String SERVICE_FUNCTION_FOR_HTTP_THREADING = "http_threading";

    private static final Logger LOG = new Logger(TransactionManager.class, LogCategory.XACUTE);

    /** Map that tracks all running transactions on this node */
    private static Map<Long, TransactionInstance> runningTransactions = new ConcurrentHashMap <Long, TransactionInstance>();

    // Basic registry of what types of flow control objects exist
    private static Map<String, Class<? extends IControl>> controls = new ConcurrentHashMap <String, Class<? extends IControl>> ();
    static {
        controls.put("Conditional", Conditional.class);
        controls.put("Catch", Catch.class);
        controls.put("ForNextRepeater", ForNextRepeater.class);
        controls.put("Repeater", Repeater.class);
        controls.put("Switcher", Switch.class);
        controls.put("WhileRepeater", WhileLoop.class);
        controls.put("Iterator", Iterator.class);
    }

    private static ActionCache actionCache = new ActionCache();

    /**
     * Do Not Construct
     * Prevents creation of a Transaction Manager object
     */
    private TransactionManager() {
    }

    private static NamedValues createReferenceProperties(Transaction transaction, NamedSet<TransactionProperty> properties, String transactionName) throws InvalidCollectionException {
        SharedPropertyManager manager = SharedPropertyManager.getInstance();
        NamedValues referenceVariables = new NamedValues();
        for (TransactionProperty property : properties) {
            try {
                referenceVariables.addVariable("Transaction." + property.getName(), new VariantData(property.getValue()));
            } catch (DataConversionException e) {
                LOG.error("Tried to build reference document variable map from the transaction properties for transaction [" + transactionName + "] but failed.", e);
            }
        }

        for (TransactionProperty local : transaction.getLocalProperties(null)) {
            try {
                referenceVariables.addVariable("Local." + local.getName(), new VariantData(local.getValue()));
            } catch (DataConversionException e) {
                LOG.error("Tried to build reference document variable map from the local properties for transaction [" + transactionName + "] but failed.", e);
            }
        }
        try {
            Globals oldGlobals = GlobalsManager.getLocalInstance();
            if (oldGlobals != null) {
                for (Object item: oldGlobals) {
                    if (item instanceof ContextItem) {
                        try {
                            ContextItem context = (ContextItem)item;
                            referenceVariables.addVariable("Globals." + context.getName(), new VariantData(context.getValue()));
                        } catch (Exception e) {
                            LOG.error("Tried to build reference document variable map from the globals for transaction [" + transactionName + "] but failed.", e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Tried to retrieve globals for transaction [" + transactionName + "] but failed.", e);
        }

        Collection<SharedPropertyInfo> inlines = manager.getRuntimeProperties(SharedPropertyManager.INLINE_STORAGE_TYPE, transactionName);
        for (SharedPropertyInfo prop : inlines) {
            String propName = "Inline." + prop.getFullNamespace();
            VariantData propVal = prop.getRuntimeValue();
            referenceVariables.addVariable(propName, propVal);
        }

        Collection<SharedPropertyInfo> persistents = manager.getRuntimeProperties(SharedPropertyManager.PERSISTENT_STORAGE_TYPE, transactionName);
        for (SharedPropertyInfo prop : persistents) {
            String propName = "Persistent." + prop.getFullNamespace();
            VariantData propVal = prop.getRuntimeValue();
            referenceVariables.addVariable(propName, propVal);
        }

        for (ActionDefinition def : transaction.getActionDefinitions()) {
            Map<VariableName, VariantData> actionProps = def.getParameters();
            for (Map.Entry<VariableName, VariantData> entry : actionProps.entrySet() ) {
                if (entry.getKey() != null && entry.getValue() != null && entry.getValue().getType() == VariantDataTypes.XML) {
                    referenceVariables.addVariable(entry.getKey().fullyQualifiedName, entry.getValue());
                }
            }
        }

        return referenceVariables;
    }

    /**
     * The method loads the properties collections (inputs and outputs) with the names and
     * values of the transaction parameters (or 'Transaction Properties' as they have come to be called).
     * <p/>
     * An exception is thrown if there is an error loading the transaction or the property collections
     * aren't in a valid state for adding the properties in.
     *
     * @param transactionName  The name (fully qualified) of the transaction.
     * @param user The user requesting the transaction parameters.
     * @param inputs The collection to load with the parameter names and values for parameters that
     *               can be set input by the caller.
     * @param outputs The collection to load with the parameter names and values for parameters that
     *                are set by the transaction and can be queried as output by the caller.
     * @throws TransactionLoadException If there is an error loading or parsing the transaction file.
     * @throws InvalidCollectionException If there is an error adding the properties to the collections
     * passed in.
     */
    public static void getTransactionParameters(String transactionName,
                                                User user,
                                                Map<String, DescribedVariantData> inputs,
                                                Map<String, DescribedVariantData> outputs)
            throws TransactionLoadException, InvalidCollectionException {
        transactionName = TransactionManagerUtils.scrubTransactionName(transactionName);
        Transaction transaction = null;

        if ( ENABLE_CACHE ) {
            transaction = TransactionCache.INSTANCE.getCachedTransaction(transactionName, true, null);
        }
        if ( transaction == null ) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Loading the transaction from the file [" + transactionName + "]");
            }

            DBFile file = TransactionManagerUtils.loadTransactionFile(transactionName, user, false);
            if ( file == null ) {
                throw new TransactionLoadException("BLS_UNABLE_TO_FIND_DOCUMENT");
            }

            Document doc = null;
            try {
                doc = XMLHandler.createDocument(file.getContent());
            }
            catch ( Exception e ) {
                TransactionLoadException tle = new TransactionLoadException("BLS_DOCUMENT_NOT_VALID");
                tle.setStackTrace(e.getStackTrace());
                throw tle;
            }

            transaction = TransactionManagerUtils.buildTransactionObject(doc, file.getFileId(), true, transactionName, null);

            if ( ENABLE_CACHE ) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Loading transaction into cache [" + transactionName + "]");
                }
                TransactionCache.INSTANCE.putCachedTransaction(transactionName, doc, transaction, file.getFileId());
            }
        }
        else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Loading transaction from cache [" + transactionName + "]");
            }
        }

        NamedSet<TransactionProperty> properties = transaction.getTransactionProperties(null);
        NamedValues referenceVariables = null;
        for (TransactionProperty property : properties ) {
            String name = property.getName();
            DescribedVariantData value = property.getDescribedValue();
            if ( value.getType() == VariantDataTypes.XML ) {
                String schemaUri = property.getSchemaUri();
                String schemaElem = property.getSchemaElement();
                if (!StringUtil.isNullOrEmpty(schemaUri) && !StringUtil.isNullOrEmpty(schemaElem)) {
                    try {
                        value = new XmlSchemaVaraintData(value, schemaUri, schemaElem);
                    } catch (DataConversionException e) {
                        LOG.error("Tried to convert '" + name + "' from transaction [" + transactionName + "] but failed.", e);
                    }
                }

                String source = null;
                try {
                    XMLDataType xml = value.xmlValue();
                    if ( xml != null ) {
                        source = xml.getReferenceDocumentSource();
                    }
                } catch (DataConversionException e) {
                    LOG.error("Tried to get reference document for parameter '" + name + "' from transaction [" + transactionName + "] but failed.", e);
                }

                if (!StringUtil.isNullOrEmpty(source)) {
                    try {
                        Expression expr = ExpressionLoader.load(source);

                        if (expr != null) {
                            double max = value.getMaximum();
                            double min = value.getMinimum();
                            String desc = value.getDescription();

                            if ( referenceVariables == null) {
                                referenceVariables = createReferenceProperties(transaction, properties, transactionName);
                            }

                            VariantData val = expr.evaluate(referenceVariables);

                            value = new DescribedVariantData(name, val);
                            value.setDescription(desc);
                            value.setMaximim(max);
                            value.setMinimum(min);
                            value.setSource(source.toString());
                        }

                    } catch (Exception e) {
                        LOG.error("Tried to build reference document value for parameter '" + name + "' from transaction [" + transactionName + "] but failed.", e);
                    }
                }
            }

            if ( property.isReadOnly() ) {
                if (outputs != null) {
                    outputs.put(name, value);
                }
            }
            else {
                if (inputs != null) {
                    inputs.put(name, value);
                }
            }
        }
    }

    /**
     * Loads a BLS file and builds element objects to be processed later. The objects are
     * virtual objects and have no attached execution component.
     *
     * @param instanceImage the image of the executed BLS
     * @param logger the log writer into which runtime information can be written (for debugging)
     * @param forceLoad boolean whether this document should be reloaded?
     * @param logStatistics boolean is statistics should be saved
     * @return a transaction instance to handle the execution
     * @throws TransactionLoadException thrown if there is an issue loading the document
     * @throws InvalidTransactionException thrown if the document cannot be parsed
     * @throws PersistenceException thrown if there is an issue saving a Sync transaction
     */
    public static TransactionInstance load(TransactionRuntimeImage instanceImage,
            ILogWriter logger, boolean forceLoad, boolean logStatistics)
            throws TransactionLoadException, InvalidTransactionException, PersistenceException {
        EventTimer startTime = new EventTimer (true);
        EventTimer parseTime = new EventTimer (false);
        EventTimer loadTime = new EventTimer (false);

        ILogWriter debugLogger = null;
        if ( instanceImage.getRunner() == RunnerType.ADVANCED_DEBUG ) {
            debugLogger = logger;
        }

        String transactionName = instanceImage.getTransactionName();
        if ( StringUtil.isNullOrEmpty(transactionName) ) {
            String message = "no transaction name found for execution request";
            LOG.error(message);
            throw new TransactionLoadException("No transaction file specified");
        }
        transactionName = TransactionManagerUtils.scrubTransactionName(transactionName);

        Transaction transaction = null;

        if ( ( ENABLE_CACHE ) && ( ! instanceImage.isTemp() ) && ( ! forceLoad ) ) {
            transaction = TransactionCache.INSTANCE.getCachedTransaction(transactionName, true, debugLogger);
        }

        if ( transaction == null ) {
            loadTime.start();
            if ( debugLogger != null ) {
                debugLogger.log(LogLevel.DEBUG, "Loading transaction from file.");
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("Loading the transaction from the file [" + transactionName + "]");
            }

            // Premise: data passed in is a qualified object name.
            DBFile file = null;
            try {
                file = getFile(transactionName, instanceImage.isTemp(), instanceImage.getUser());
            } catch ( Exception e ) {
                LOG.error("Unable to load transaction " + transactionName, e);
                throw  new TransactionLoadException("BLS_UNABLE_TO_FIND_DOCUMENT", e);
            }

            if ( file == null ) {
                if (logger != null) {
                    logger.log(LogLevel.FATAL, "Unable to find transaction in file system: " + transactionName);
                }
                throw new TransactionLoadException("BLS_UNABLE_TO_FIND_DOCUMENT");
            }

            Document doc = null;
            try {
                doc = XMLHandler.createDocument(file.getContent());
            }
            catch ( Exception e ) {
                TransactionLoadException tle = new TransactionLoadException("BLS_DOCUMENT_NOT_VALID");
                tle.setStackTrace(e.getStackTrace());
                throw tle;
            }

            parseTime.start();
            DocumentProcessor parser = new LegacyDocumentProcessor(doc, file.getFileId(), true, transactionName, debugLogger);
            if ( parser == null ){
                if (logger != null) {
                    logger.log(LogLevel.FATAL, "Unable to parse transaction: " + transactionName);
                }
                throw new TransactionLoadException("BLS_INVALID_TRANSACTION_VERSION");            
            }

            transaction = new Transaction( parser );
            parseTime.pause();

            if ( (!instanceImage.isTemp()) && ( ENABLE_CACHE ) ) {
                if ( debugLogger != null ) {
                    debugLogger.log(LogLevel.DEBUG, "Placing transaction into cache.");
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug("Loading transaction into cache [" + transactionName + "]");
                }
                TransactionCache.INSTANCE.putCachedTransaction(transactionName, doc, transaction, file.getFileId());
            }
            loadTime.pause();
        }
        else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("transaction found in cache, clearing xpaths");
            }

            try {
                transaction.clearXPathCaches(debugLogger);
            } catch (Exception ex) {
                LOG.error("error during transaction instance cleanup from cache", ex);
            }

            if ( debugLogger != null ) {
                debugLogger.log(LogLevel.DEBUG, "Loading transaction from cache.");
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("Got transaction from cache [" + transactionName + "]");
            }
        }

        if ( !checkPermissions(EXECUTE_PERMISSIONS, transaction, instanceImage.getUser()) ) {
            if (logger != null) {
                logger.log(LogLevel.FATAL, "Failed permission check.");
            }
            throw new TransactionLoadException("USER_DOES_NOT_HAVE_ROLE", instanceImage.getUser().getName());
        }

        transaction.setLastRunTime();

        boolean registerInstance = false;
        long id = instanceImage.getTransactionId();
        if ( id < 0 ) {
            if ( instanceImage.getPersistence() == PersistenceType.ALWAYS_PERSIST) {
                try {
                    id = SequenceDAO.next(SequenceDAO.TRANSACTION_SEQUENCE);

                    instanceImage.setTransactionId(id);

                    registerInstance = true;
                } catch (SQLException x) {
                    if (logger != null) {
                        logger.log(LogLevel.FATAL, "Unable to create transaction ID for transaction: " + transactionName);
                    }
                    throw new TransactionLoadException("BLS_UNABLE_TO_CREATE_INSTANCE", x);
                }
            } else {
                id = NON_PERSIST_TRANSACTION_ID;
                instanceImage.setTransactionId(id);
            }
            if (id < 0) {
                logStatistics = false;
            }
        }

        if ( debugLogger != null ) {
            if ( id > 0 ) {
                debugLogger.log(LogLevel.DEBUG, "Transaction ID:" + id);
            }
            else {
                debugLogger.log(LogLevel.DEBUG, "Transaction does not have an ID.");
            }
        }

        TransactionInstance transactionInstance = new TransactionInstance(instanceImage,
                                                                    transaction, logger,
                                                                    true,
                                                                    startTime,
                                                                    loadTime,
                                                                    parseTime,
                                                                    logStatistics);

        if ( registerInstance ) {
            registerInstance(transactionInstance);

            if ( debugLogger != null ) {
                debugLogger.log(LogLevel.DEBUG, "Transaction registered.");
            }
        }
        else {
            addTransactionToRunningTransactions(transactionInstance);

            if ( debugLogger != null ) {
                debugLogger.log(LogLevel.DEBUG, "Transaction in ASync collection.");
            }
        }

        return transactionInstance;
    }

    /**
     * Dynamic loading function for all BLS Actions.
     *
     * @param type          The type of action to be loaded
     * @param name          The name given to the action file
     * @param description   The description of the action
     * @param parameters    The parameters assigned to the action
     * @param inputLinks    The list of input links for the action
     * @param outputLinks   The list of output links for the action
     * @param layout        The visual layout information of the action
     * @param logger        The logger for debugging
     * @return  The BLS action requested
     * @throws TransactionNodeCreationException  Thrown if there is an issue creating the action requested
     */
    public static IAction createAction(String type,
                                       String name,
                                       String description,
                                       Map <VariableName, VariantData> parameters,
                                       List<ILink> inputLinks,
                                       List<ILink> outputLinks,
                                       LayoutItem layout,
                                       ILogWriter logger)
            throws TransactionNodeCreationException {

        Object item = actionCache.loadAction(type);

        IAction node = null;
        if ( item instanceof IAction ) {
            node = (IAction)item;
            node.initialize(name, description, parameters, inputLinks, outputLinks, layout);
        }
        else if ( item instanceof com.sap.xmii.xacute.core.IAction ) {
            try {
                node = new LegacyActionWrapper(type, name, description, layout, inputLinks, outputLinks, parameters);
            } catch (Exception e) {
                if ( logger != null ) {
                    logger.log(LogLevel.FATAL, "Unable to create the legacy action wrapper for [" + type + "]");
                }
                LOG.error("Failed to load action type [" + type + "]", e);
            }
        }
        else {
            Class<?> itemType = item.getClass();
            Method[] itemMethods = itemType.getMethods();
            for ( Method method : itemMethods ) {
                if ( method.isAnnotationPresent(Action.class)) {
                    Action action = method.getAnnotation(Action.class);
                    String actionName = action.name();
                    if ( actionName.equals(type) ) {
                        boolean retain = true;
                        switch (action.retention()) {
                            case DEBUG_ONLY:
                                retain = false;
                                break;
                        }

                        node = new ReflectiveAction(logger,
                                                    method,
                                                    actionName,
                                                    name,
                                                    description,
                                                    layout,
                                                    inputLinks,
                                                    outputLinks,
                                                    parameters,
                                                    retain);
                        break;
                    }
                }
            }
        }

        if ( node == null ) {
            if ( logger != null ) {
                logger.log(LogLevel.FATAL, "Unable to create the action of type [" + type + "]");
            }
            throw new TransactionNodeCreationException("Unable to create the action of type [" + type + "]");
        }

        return node;
    }

    public static ISequence createSequence(String type,
                                           String name,
                                           String description,
                                           List <ISequence> children,
                                           List <IAction> symbionts,
                                           LayoutItem layout)
            throws TransactionNodeCreationException {
        if ( ! type.equals("ActionSequence") ) {
            throw new TransactionNodeCreationException("Unable to create the sequence of type [" + type + "]");
        }

        return new Sequence(name, description, children, symbionts, layout);
    }

    public static IControl createControl(String type,
                                         String name,
                                         String description,
                                         Map <VariableName, VariantData> parameters,
                                         List <ILink> inputLinks,
                                         List <ILink> outputLinks,
                                         List <ISequence> children,
                                         LayoutItem layout,
                                         LayoutItem symbiontLayout) 
    throws TransactionNodeCreationException {
        IControl control = null;
        if ( controls.containsKey(type) ) {
            try {
                control = controls.get(type).newInstance();
            } catch (Exception e) {
                throw new TransactionNodeCreationException("Unable to create the control of type [" + type + "]");
            }
        }

        if ( control == null ) {
            throw new TransactionNodeCreationException("Unable to create the control of type [" + type + "]");
        }

        control.initialize(name, description, parameters, inputLinks, outputLinks, children, layout, symbiontLayout);

        return control;
    }

    public static boolean isControl(String type) {
        controls.put("Iterator", Iterator.class);
        return controls.containsKey(type);
    }

    /**
     * This method call is responsible for inserting an incomplete TransactionLog entry.
     *
     * @param instance  The transaction instance data to be recorded
     * @throws PersistenceException Thrown if an exception occurs while saving information to the DB
     */
    public synchronized static void registerInstance(TransactionInstance instance)
            throws PersistenceException {
        String transactionName = TransactionManagerUtils.scrubTransactionName(instance.getTransactionName());

        try {
            Calendar startDate = VariantData.now().calendarValue();

            if ( instance.isSync() ) {
                TransactionManagerDAO.insertNewSyncEntry(instance.getTransactionId(), transactionName, SystemInfo.MYNAME, instance.getUser().getName(), startDate);
                addTransactionToRunningTransactions(instance);
            }
            else {
                TransactionManagerDAO.insertNewASyncEntry(instance.getTransactionId(), transactionName, instance.getUser().getName(), startDate);
            }
        } catch ( Exception e ) {
            throw new PersistenceException("Unable to register the transaction[" + transactionName + "]", e);
        }
    }

    /**
     * This method updates the TransactionLog entry with the current status of the instance.
     *
     * @param instance  The transaction instance data to be recorded
     * @throws PersistenceException Thrown if an exception occurs while saving information to the DB
     */
    public static void startInstance(TransactionInstance instance)
            throws PersistenceException {
        try {
            if ( ! instance.isSync() ) {
                TransactionManagerDAO.updateASyncEntry(instance.getTransactionId(), SystemInfo.MYNAME);
            }
            TransactionManagerDAO.updateStatusEntry(instance.getTransactionId(), instance.getStatus(), instance.getStatusDetails());
        } catch ( Exception e ) {
            throw new PersistenceException("Unable to start the transaction[" + TransactionManagerUtils.scrubTransactionName(instance.getTransactionName()) + "]", e);
        }
    }

    /**
     * This method update the TransactionLog entry with final status information when instance execution
     * completes.
     *
     * @param instance  The transaction instance data to be recorded
     * @throws PersistenceException Thrown if an exception occurs while saving information to the DB
     */
    public static void finalizeInstance(TransactionInstance instance)
            throws PersistenceException {
        try {
            Calendar endDate = VariantData.now().calendarValue();
            long expiration = instance.getExpiration() * 3600000L;
            long expTime = endDate.getTimeInMillis() + expiration;

            String message = TransactionUtils.createOutputMessagesAsString(instance.getTransactionId(), instance.getEntries(), instance.getCharSet());
            BinaryData output = null;
            if ( instance.getStoreOutput() ) {
                output = new BinaryData(instance.getDisplayedOutput(), null, instance.getCharSet());
            }

            TransactionManagerDAO.closeEntry(instance.getTransactionId(),
                    instance.getStatusDetails(),
                    instance.getStatus(),
                    expTime,
                    instance.getDuration(),
                    endDate,
                    message,
                    output);
        } catch (Exception e) {
            throw new PersistenceException("Unable to finalize the transaction[" + TransactionManagerUtils.scrubTransactionName(instance.getTransactionName()) + "]", e);
        }
    }

    /**
     * This method deletes the instance log record from the DB
     *
     * @param instance  The transaction instance data to be deleted
     * @throws PersistenceException Thrown if an exception occurs while saving information to the DB
     */
    public static void deleteInstance(TransactionInstance instance)
            throws PersistenceException {
        deleteInstance(instance.getTransactionId());
    }

    /**
     * This method deletes an instance log record from the DB using the provided transaction ID
     *
     * @param transactionId The transaction ID for which we need to delete the associated log record
     * @throws PersistenceException Thrown if an exception occurs while saving information to the DB
     */
    public static void deleteInstance(long transactionId) throws PersistenceException {
        try {
            TransactionManagerDAO.deleteLogEntryById(transactionId);
        }
        catch ( SQLException x ) {
            throw new PersistenceException("Could not delete instance.", x);
        }
        catch ( ServiceLocatorException x ) {
            throw new PersistenceException("Could not delete instance.", x);
        }
    }

    /**
     * Retrieves the default length for persisting a transaction
     * @return the default length persistence length for a transaction
     */
    public static long getDefaultExpiration() {
        SystemProperties properties = SystemPropertyManager.getSystemProperties();

        return properties.getLongProperty("TransactionPersistenceLifetime");
    }

    /**
     * Retrieves the default timeout in milliseconds
     * @return  the default timeout in milliseconds for a breakpoint
     */
    public static long getDefaultBreakpointTimeout () {
        return 120*1000;
    }
    
    /**
     * Retrieves the default persistence type of a transaction from
     * the System properties
     *
     * @return the default type of persistence for new instances
     */
    public static PersistenceType getDefaultPersistenceType() {
        SystemProperties properties = SystemPropertyManager.getSystemProperties();
        String value = properties.getProperty("DefaultTransactionPersistence");

        PersistenceType type = PersistenceType.getPersistenceTypeFromString(value);
        if ( type == null ) {
            type = PersistenceType.ON_ERROR_PERSIST;
        }

        return type;
    }

    /**
     * Retrieves the PersistenceType associated with the string representation provided
     * @param value the strig representatin to convert to a PersistenceType
     * @return  the appropriate PersistenceType enum
     */
    public static PersistenceType getPersistenceTypeFromString(String value) {
        PersistenceType type = PersistenceType.getPersistenceTypeFromString(value);
        if ( type == null ) {
            type = getDefaultPersistenceType();
        }

        return type;
    }

    /**
     * This method triggers a cleaning of the BLS Persistence Log Table
     */
    public static void cleanPersistenceCache() {
        TransactionManagerDAO.clean();
    }
    
    /**
     * This method is used to trigger a full initial clean
     * during start up time.
     */
    public static void cleanCache() {
        TransactionCache.INSTANCE.cleanCache();
    }

    /**
     * This method is used to free the entire cache implementation
     */
    public static void forceCleanCache() {
        TransactionCache.INSTANCE.forceCleanCache();
    }

    /**
     * This method is used to force persistence for a transaction that has already begun
     * @param instance  The transaction instance that should be persisted despite that
     *                  fact that it was intially set to not be persisted.
     * @throws PersistenceException Thrown if there is a problem writing the SQL entries
     */
    public static void forcePersistenceInstance(TransactionInstance instance) throws PersistenceException {
        long id = instance.getTransactionId();
        try {
            if ( id < 0 ) {
                //get id from Sequence table for insert into DB
                id = SequenceDAO.next(SequenceDAO.TRANSACTION_SEQUENCE);
                if ( LOG.isDebugEnabled() ) {
                    LOG.debug("Generate new transaction id " + id);
                }
            }
            if ( LOG.isDebugEnabled() ) {
                LOG.debug("Force persistence of transaction [id=" + id + ",name=" + instance.getTransactionName());
            }
            //insert new entry into DB to log info under this ID
            Calendar startDate = VariantData.now().calendarValue();
            TransactionManagerDAO.insertNewSyncEntry(id, instance.getTransactionName(), SystemInfo.MYNAME, instance.getUser().getName(), startDate);



            long expiration = instance.getExpiration() * 3600000L;
            //close the entry with current finishTime
            Calendar endDate = VariantData.now().calendarValue();
            long expTime = endDate.getTimeInMillis() + expiration;

            String message = TransactionUtils.createOutputMessagesAsString(id, instance.getEntries(), instance.getCharSet());
            BinaryData output = null;
            if ( instance.getStoreOutput() ) {
                output = new BinaryData(instance.getDisplayedOutput(), null, instance.getCharSet());
            }

            TransactionManagerDAO.closeEntry(id, instance.getStatusDetails(), instance.getStatus(),
                    expTime, instance.getDuration(), endDate, message, output);
        }
        catch (Exception e) {
            LOG.error("Unable to force persistence for transaction [id=" + id + ",name=" + instance.getTransactionName() + "]", e);
            throw new PersistenceException("Unable to force the persistence of the transaction[" + instance.getTransaction().getName() + "]", e);
        }
    }

    /**
     * This method terminates an instance of a BLS. The final state of the instance will be {@link TransactionStates#TERMINATED}.
     *
     * @param id  The ID of the transaction instance to be terminated
     * @param userName  The name of the user who instigated the termination request
     * @param reason The user specified reason for terminating the transaction.
     * @param charSet The character set of the string reason.
     * @return the response of the terminate debug command
     */
    public static byte[] terminateTransaction(long id, String userName, String reason, String charSet) {
        if ( reason == null ) {
            reason = "Unknown Reason";
        }
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put(DebugCommand.TERMINATE_REASON, reason);

        try {
            long expiration = getDefaultExpiration() * 3600000;
            Calendar endDate = VariantData.now().calendarValue();
            long expTime = endDate.getTimeInMillis() + expiration;
            
            TransactionManagerDAO.closeEntry(id, reason, TransactionStates.TERMINATED, expTime, 0, endDate, null, null);
        }
        catch (Exception e) {
            LOG.error("Error closing the transaction");
        }
        
        return DebugSessionManager.sendCommand(DebugCommandType.TERMINATE, id, userName, parameter, charSet);
    }
    
    /**
     * This method terminates all running transactions.
     *
     * @param reason The user specified reason for terminating the transaction.
     * @param charSet The character set of the string reason.
     */
    public static void terminateAllTransactions(String userName, String reason, String charSet) {

      //  Filter  to fetch all running transactions
      TransactionListFilter filter = new TransactionListFilter();
      filter.setStatus(TransactionStates.RUNNING);

      List<TransactionLogInfo> logs = TransactionManagerDAO.queryAll(filter);
      if(logs != null){
            try{
              for(TransactionLogInfo log : logs){
                long id = log.getID();
                terminateTransaction(id, userName, reason, charSet);
              }
            } catch(Exception ex){
              LOG.error(ex);
            }
      }
    }

    /**
     * This method retrieves GLOBAL VARIABLES from the context item context store.
     *
     * @param debugLogger debug information
     * @param errorLogger error log information
     * @param variableCache variable cache
     */
    public static void addGlobalsToVariables(ILogWriter debugLogger, ILogWriter errorLogger, VariableCache variableCache) {
        Globals oldGlobals = null;
        try {
            oldGlobals = GlobalsManager.getLocalInstance();
        } catch (Exception e) {
            if (errorLogger != null) {
                errorLogger.log(LogLevel.ERROR, "Unable to get global store.", e);
            }
        }
        if (oldGlobals != null) {
            for (Object item: oldGlobals) {
                if ( item instanceof ContextItem ) {
                    ContextItem context = (ContextItem) item;
                    VariableName name = new VariableName("Globals", context.getName());
                    if (debugLogger != null) {
                        debugLogger.log(LogLevel.DEBUG, "Retrieving value for: " + name);
                    }
                    DescribedVariantData value = null;
                    try {
                        value = new DescribedVariantData(name.fullyQualifiedName, context.getValue());
                    } catch (DataConversionException e) {
                        if (errorLogger != null) {
                            errorLogger.log(LogLevel.WARN, "Unable to construct value for '" + name + "', setting to blank.");
                        }
                        value = new DescribedVariantData(name.fullyQualifiedName, "");
                    }

                    value.setDescription(context.getDescription());
                    value.setMaximim(context.getMaxRange());
                    value.setMinimum(context.getMinRange());

                    variableCache.setGlobalValue(name, value);
                    if (debugLogger != null) {
                        debugLogger.log(LogLevel.DEBUG, "Value for '" + name + "': " + value);
                    }
                }
                else if (errorLogger != null) {
                    errorLogger.log(LogLevel.ERROR, "Bad context items.");
                }
            }
        }
    }
    
    /**
     * This method is responsible for returning all the persisted transactions from DB.
     *
     * @param filter which specifies name/path/logLevel/status for which the transactions have to be returned
     * @return The List of all the transaction matching the given selection criteria.
     */
    public static List<TransactionLogInfo> getPersistedTransactions(TransactionListFilter filter) {
        return TransactionManagerDAO.queryAll(filter);
    }

    /**
     * This method is responsible for returning all the persisted transactions from DB in a page.
     *
     * @param fromIndex which specifies start point for the list of transactions from DB
     * @param toIndex which specifies the end point for the list of transactions from DB
     * @param filter which specifies name/path/logLevel/status for which the transactions have
     *               to be returned
     * @return The List of all the transactions from start to end index.
     */
    public static List<TransactionLogInfo> getPersistedTransactions(int fromIndex, int toIndex, TransactionListFilter filter, String colName, boolean isAscending) throws Exception {
        return TransactionManagerDAO.queryAll(fromIndex, toIndex, filter, colName, isAscending);
    }
    
    /**
     * This method is responsible collating all the information about a transcation log.
     * @param id which specifies the row id for the transaction log DB
     * @return All the details fro given transaction ID/name.
     */
    public static TransactionLogData getTransactionLogDetails(long id) {
        return TransactionManagerDAO.queryDetailsFromId(id);
    }
       
    /**
     * This method is responsible for fetching the attachement for the
     * transactions by filters supplied like date and transaction names.
     * @param outstream The outputstream into which the transaction data is written.
     * @param names list of transactions for which the data to be fetched
     * @param from the date for the filter, transaction in dates bewteen start and end has to be fetched
     * @param to the date for the filter, transaction in dates bewteen start and end has to be fetched
     * @param user the user who initates the export
     * @return total number of rows fetched for all the transactions, given the filter conditions.
     *
     */
    public static int exportTransactionLogs(OutputStream outstream, Collection<String> names,
            Calendar from, Calendar to, User user) throws DAOException, IOException {
        return TransactionManagerDAO.exportTransactionLogs(outstream, names, from, to, user);
    }
    
    /**
     * This method checks whether the user holds one of the reader roles of the transaction.
     *
     * @param permissionType The permission type requested; only the reader roles are checked.
     * @param trx  The transaction for which permissions are being evaluated
     * @param user  The user to whom the permissions currently apply
     * @return <code>true</code> if the user has permission on this transaction;<br>
     *         <code>false</code> if the user does not have permissions.
     */
    private static boolean checkPermissions(int permissionType, Transaction trx, User user) {
        RoleList readers = trx.getReaderRoles();
        
        return readers.hasAccess(user.getRoleNames(), true);
    }
    
    /**
     * This method clears the cache for particular transaction only.
     * @param transaction the absolute name of the file as used by the repository
     */
    public static void clearTransactionFromCache(String transaction) {
        TransactionCache.INSTANCE.clearTransactionFromCache(transaction);
    }

    /**
     * This method clears and reloads the GLOBALS set singleton in the Globals Manager
     * @throws Exception thrown in case any errors occur reloading the Globals
     */
    public static void reloadGlobals() throws Exception {
            try{
                GlobalsManager.getLocalInstance(true);
            }catch(Exception ex){
                LOG.error("Error On Global reloading", ex);
            }
    }

    /**
     * This method records the starting of a debug session
     * @param file the one or two part filename to execute
     * @param path a possible fault path
     * @param url  the URL of the request
     * @param cookies the cookies associated with the request
     * @param user the user ID attempting the debug session
     * @param breakPointTimeout the timeout period for a breakpoint
     * @param parameters any input parameters for this transaction
     * @return the debug session ID
     * @throws TransactionDebugException Thrown if there is an error associated with the Transaction Debugger.
     * @throws TransactionNameMissingException Thrown if the name of the transaction is missing.
     */
    public static long createDebugSession(String file, String path, String url,
            Cookie[] cookies, User user, long breakPointTimeout, Map<String, String> parameters)
            throws TransactionDebugException, TransactionNameMissingException {

        long session = BAD_PERSIST_TRANSACTION_ID;
        try {
            session = SequenceDAO.next(SequenceDAO.TRANSACTION_SEQUENCE);
            DBFile dbFile = TransactionManagerUtils.loadTransactionFile(file, user, true);
            DBFile dbPathFile = TransactionManagerUtils.loadTransactionFile(path, user, false);
            DebugSessionManager.createDebugSession(file, path, session, url, user, dbPathFile.getFileId(),
                    dbFile.getContent(), cookies, breakPointTimeout, parameters);
            return session;
        }
        catch (Exception e) {
            throw new TransactionDebugException("Could not create debug session, ", e);
        }
    }

    /**
     * This method loads the repository or temporary DBfile together with its contents
     *
     * @param sObjectName The name of the DB file to be loaded.
     * @param temporaryFile the flag for whether this is a temporary file or a permanaent file
     * @param user The user requesting the file
     * @return The DBFile representation of the file, or null if it or its contents could not be found
     * @throws Exception thrown during the loading process
     */
    public static DBFile getFile(String sObjectName, boolean temporaryFile, User user) throws Exception {
        DBFile file = null;

        String username = "";
        if (user != null) {
            username = user.getName();
        }
        if (temporaryFile) {
            file = new DBFile(sObjectName);
            //TEMP RESULT FILES
            file.setBytes(TempFileManager.get(sObjectName));
        }
        else {
            Path filePath = null;
            if(!StringUtil.isNullOrEmpty(sObjectName)) {
                filePath = CatalogUtilities.getPathForFile(sObjectName, username, false);
            }

            if(filePath == null)
            {
                throw new BlsException("OBJECT_PATH_NOT_FOUND");
            }

            int filenameMarker = sObjectName.lastIndexOf("/");
            String filename = sObjectName.substring(
                    filenameMarker + 1, sObjectName.length());

            file = FileManager.select(filePath, filename);
            if (file == null) {
                LOG.warn("Could not find the document: " + filePath + " " + filename);
                return null;
            }
        }
        if ( ! file.hasBytes() ) {
            LOG.warn("Could not load the contents for: " + sObjectName);
            return null;
        }

        return file;
    }

    /**
     * This method updates the state of all transactions that are left in the state RUNNING, although
     * they are not actually running.
     *
     */
    public static void fixDeadTransactions() {
        TransactionManagerDAO.terminateAll();
    }

    /**
     * Used to change the state of a transaction that has been started, but not persisted.
     *
     * @param id The DB primary key for the transaction to be changed.
     * @param status The status to which the transaction should be updated.
     * @param details The status details the transaction should be updated with.
     */
    public static void changeState(long id, TransactionStates status, String details) {
        try {
            TransactionManagerDAO.setState(id, status, details);
        } catch (SQLException e) {
            LOG.error("Could not change transaction state, SQL error.", e);
        } catch (ServiceLocatorException e) {
            LOG.error("Could not change transaction state, service locator error.", e);
        }
    }
    
    /**
     * This method is responsible for fetching the number of records per transaction.
     *
     * @param filter object with tx start date/end date and tx names
     * @return count of lines/records for particular transactions
     */
    public static int getTotalRecordCountForEntries(TransactionListFilter filter) throws Exception {
        return TransactionManagerDAO.getTotalRecordCountForEntries(filter);
    }

    /**
     * Adds the transaction instance to the static map of currently running transactions,
     * the key to the map being the transaction id
     * @param transactionInstance   the transaction instance to add to the map
     */
    private static void addTransactionToRunningTransactions(TransactionInstance transactionInstance) {
        runningTransactions.put(transactionInstance.getTransactionId(), transactionInstance);
    }

    /**
     * Will remove a transaction from the static running collection/map if it exists
     * @param transactionId the trx id to remove
     */
    public static void removeTransactionFromRunningTransactions(long transactionId) {
        if (runningTransactions.containsKey(transactionId)) {
            runningTransactions.remove(transactionId);
        }
    }

    /**
     * Retriefves running transaction instance from the static collection
     * @param transactionId the id of the trx running to retrieve
     * @return running instance with the id passed in, else null
     */
    public static TransactionInstance getRunningTransaction(long transactionId) {
        TransactionInstance transactionInstance = null;
        if (runningTransactions.containsKey(transactionId)) {
            transactionInstance = runningTransactions.get(transactionId);
        }
        return transactionInstance;
    }

    /**
     * Queries the database for the statistics of the given transaction
     * @param root the id of the "parent" transaction
     * @return the statistics for the transaction
     * @throws SQLException thrown if an error occurs retrieving the data
     */
    public static List<TransactionStatInfo> getStats(long root) throws SQLException {
        return TransactionManagerDAO.getStats(root);
    }

    /**
     * Queries the database for the list of transaction ids and names that
     * are connected to the given transaction
     * @param id the id of the "parent" transaction
     * @return the "sub" transaction ids and names for the parent
     * @throws SQLException thrown if an error occurs retrieving the data
     */
    public static Map<Long, String> getAssociatedTransactions(long id) throws SQLException {
        return TransactionManagerDAO.getAssociatedTransactions(id);
    }

    /**
     * Sets the enable/disable tag on the cache for BLS transactions
     * @param val boolean whether the cache is on or off
     */
    public static void setCacheEnabled(boolean val) {
        ENABLE_CACHE = val;
        forceCleanCache();
    }

    /**
     * Check the XML action parameters of all of the transactions in the system for
     * the expiration field.  If the expiration file equals the old default value of
     * 21600000 milliseconds (6 hours), then replace it with -1 milliseconds so that
     * the new system wide configuration takes place
     *
     * @throws Exception    Thrown if a failure occurs in retrieving or saving the transactions
     */
    public static void fixHighExpiringTransactions() throws Exception {
        List<String> transactions = TransactionManagerDAO.getHighExpirationTransactions();

        if (transactions == null) {
            return;
        }

        for ( String trx : transactions ) {
            migrateExpirationField(trx);
        }
    }

    private static Map<String, Node> childrenToMap (Node node) {
        Map<String, Node> params = new HashMap<String, Node>();

        if ( node != null ) {
            NodeList nodes = node.getChildNodes();
            for ( int x = 0; x < nodes.getLength(); x++ ) {
                Node n = nodes.item(x);
                params.put(n.getNodeName(), n);
            }
        }

        return params;
    }

    /** Thread that handles transaction expiration fixing for a list of transactions*/
    private static class TransactionExpirationFixer implements Runnable {
        /** the list of transactions to handle */
        private List<? extends Object> transactions = null;

        /**
         * Constructor setting the list of transactions to handle
         * @param transactions the list of transactions to be completed.
         */
        public TransactionExpirationFixer(List<? extends Object> transactions) {
            this.transactions = transactions;
        }

        @Override
        public void run() {
            for ( Object trx : transactions ) {
                String trxName = null;
                if ( trx instanceof String ) {
                    trxName = (String)trx;
                }
                else if ( trx instanceof DBFileInfo ) {
                    trxName = ((DBFileInfo)trx).getFileName();
                }
                else {
                    trxName = trx.toString();
                }

                TransactionManager.migrateExpirationField(trxName);
                TransactionManager.checkForCallingTransactions(trxName);
            }
        }
    }

    /**
     * Check the XML action parameters of all of the transactions in the system for
     * the expiration field.  If the expiration file equals the old default value of
     * 21600000 milliseconds (6 hours), then replace it with -1 milliseconds so that
     * the new system wide configuration takes place
     *
     * @param async boolean indicating whether or not this should be done in a separate thread
     * @throws Exception    Thrown if a failure occurs in retrieving or saving the transactions
     */
    public static void fixHighExpiringTransactions(boolean async) throws Exception {
        List<String> transactions = TransactionManagerDAO.getHighExpirationTransactions();

        if (transactions == null) {
            return;
        }

        TransactionExpirationFixer fixer = new TransactionExpirationFixer(transactions);

        if ( async ) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Spawning thread to fix transaction list " + transactions);
            }
            Thread t = new Thread(fixer, "High Expiring Transactions List");
            t.setPriority(Thread.currentThread().getPriority());
            t.setDaemon(true);
            t.start();
        } else {
            fixer.run();
        }
    }


    /**
     * Check the XML action parameters of all of the transactions in the system for
     * the expiration field.  If the expiration file equals the old default value of
     * 21600000 milliseconds (6 hours), then replace it with -1 milliseconds so that
     * the new system wide configuration takes place.  This routine retrieves all of
     * the transactions form the repository before making the decision on whether or not
     * to do the expiration check in a separate thread.
     *
     * @param async boolean indicating whether or not this should be done in a separate thread
     * @throws Exception thrown if a failure occurs in retrieving or saving the transactions
     */
    public static void checkAndFixAllTransactionExpiration(boolean async) throws Exception {
        List<DBFileInfo> transactions = FileManager.searchFile("", "%", "trx");
        if (transactions == null) {
            return;
        }

        TransactionExpirationFixer fixer = new TransactionExpirationFixer(transactions);

        if ( async ) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Spawning thread to fix transaction list " + transactions);
            }
            Thread t = new Thread(fixer, "Fix All Transactions List");
            t.setPriority(Thread.currentThread().getPriority());
            t.setDaemon(true);
            t.start();
        } else {
            fixer.run();
        }
    }

    /**
     * For the given transaction, search for transactions that call it and check for the
     * correct expiration field setting.
     *
     * @param trx   The fully qualified name of the transaction to be checked.
     */
    private static void checkForCallingTransactions(String trx) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("checking expiration field for calling transactions for " + trx);
        }

        try {
            String filename = trx;
            if ( !StringUtil.isNullOrEmpty(FileConstants.getExtension(filename)) ) {
                filename = FileConstants.getFileName(filename);
            }
            List<DBFileInfo> results = TextSearch.textSearch("", filename);
            for ( DBFileInfo file : results ) {
                migrateExpirationField(FileConstants.getFullPath(file.getPath().getFullPath(), file.getFileName()));
            }
        }
        catch ( Exception e ) {
            LOG.error("could not find calling transactions", e);
        }
    }

    /**
     * For the given transaction, check all of the transaction call actions for their
     * expiration elements.  A missing expiration element is added with the infinite value
     * (-1 milliseconds), and an expiration field matching the old value of 21600000
     * milliseconds (6 hours) is replaced with it.
     *
     * If anything was changed, the transaction is saved into the repository.
     *
     * @param trx   The fully qualified name of the transaction to be checked.
     */
    public static void migrateExpirationField(String trx) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("migrating expiration field for "+trx);
        }

        try {
            boolean save = false;
            Document doc = com.sap.xmii.system.TransactionManager.get(trx, false, SessionHandler.LOCAL_ADMIN_USER);

            XPathEvaluator eval = new XPathEvaluator(doc);
            NodeList nodes = eval.selectList("/Transaction/Actions/ContextItem/Value");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element)nodes.item(i);
                String actionName = XMLHandler.getChildElementValueByTagName((Element)element.getParentNode(), "Name");

                String type = element.getAttribute("xsi:type");
                if ( type.equals("TransactionCall") || type.equals("DynamicTransactionCall") ) {
                    Element expirElement = XMLHandler.getChildElementByTagName(element, "Expiration");
                    if ( expirElement == null ) {
                        expirElement = doc.createElement("Expiration");
                        XMLHandler.setNodeValue(expirElement, "-1");
                        element.insertBefore(expirElement, element.getFirstChild());
                        save = true;
                    }
                    else {
                        String originalValue = XMLHandler.getNodeValue(expirElement);
                        if ( (! StringUtil.isNullOrEmpty(originalValue)) && originalValue.equals("21600000") ) {
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("Replacing " + originalValue + " with -1 for expiration element in the " + actionName + " action");
                            }
                            XMLHandler.setNodeValue(expirElement, "-1");
                            element.replaceChild(expirElement, expirElement);
                            save = true;
                        }
                    }
                }
            }

            if ( save ) {
                com.sap.xmii.system.TransactionManager.save(trx, doc, SessionHandler.LOCAL_ADMIN_USER, false, false, null, false, false);
            }
        }
        catch ( Exception e ) {
            LOG.error("Could not migrate expiration field for " + trx, e);
        }
    }

    /**
     * Retrieves the transaction object from the given transaction file
     * @param transactionName the name of the transaction file sought
     * @param user the user requesting the transaction
     * @return the loaded transaction object
     * @throws Exception thrown if there is a problem loading the transaction
     */
    public static Transaction getTransactionObject(String transactionName, User user) throws Exception {
        transactionName = TransactionManagerUtils.scrubTransactionName(transactionName);
        Transaction transaction = null;
        DBFile file = TransactionManagerUtils.loadTransactionFile(transactionName, user, false);

        Document doc = null;
        try {
            doc = XMLHandler.createDocument(file.getContent());
        }
        catch ( Exception e ) {
            TransactionLoadException tle = new TransactionLoadException("BLS_DOCUMENT_NOT_VALID");
            tle.setStackTrace(e.getStackTrace());
            throw tle;
        }

        DocumentProcessor parser = new LegacyDocumentProcessor(doc, file.getFileId(), true, transactionName, null);
        if ( parser != null ) {
            transaction = new Transaction(parser);
        }

        return transaction;
    }

    /**
     * Does a quick check to see if a transaction exists in the cache.
     *
     * @param transaction the transaction name to check
     * @param user the user associated with the execution
     * @return true if the transaction exists
     */
    public static boolean checkForTransaction(String transaction, User user) {
        return TransactionCache.getInstance().checkForTransaction(transaction, user);
    }

    /**
     * This method is used to apply the policy concerning what should happen to running BLS transactions
     * when this term node is shutting down.  Based on the {@link TransactionShutdownMode} value passed in,
     * the following scenarios can happen:
     *
     * <ul>
     *  <li>CONTINUE: immediate return without action
     *  <li>WAIT_FOREVER: block until all running transactions are completed
     *  <li>WAIT_THEN_TERMINATE: block until all running transactions are completed or until
     *      the passed in waitTime value, then send the terminate request to the remaining ones.
     *  <li>TERMINATE_THEN_WAIT: attempt to terminate the transactions via the debug session
     *      framework, then block for possible database updates before returning.
     *  <li>TERMINATE: send all running transactions the reqyest to terminate, update the termination
     *      status in the database, and return within about one second.
     * </ul>
     * @param runningState the mode in which BLS should be handling running transactions
     * @param waitTime how long to wait for transactions to complete or be terminated.
     */
    public static void checkRunningTransactions(TransactionShutdownMode runningState, long waitTime) {
        switch (runningState) {
            case CONTINUE:
                if (LOG.isDebugEnabled()) {
                    LOG.debug("running transactions should continue, no action taken");
                }
                //intentionally left empty, just allowing return
                break;
            case WAIT_FOREVER:
                if (LOG.isDebugEnabled()) {
                    LOG.debug("method will block until all running transactions on this node are completed");
                }

                //will wait until all running transactions are completed
                waitUntilRunningTransactionsEnd();
                break;
            case WAIT_THEN_TERMINATE:
                if (LOG.isDebugEnabled()) {
                    LOG.debug("method will block until all running transactions on this node are completed " +
                            "or termianted after " + waitTime + " milliseconds");
                }

                //will wait until all running transactions are completed, or until waitTime value is
                //reached, then will continue with a terminate call
                waitThenTerminateTransactions(waitTime);
                break;
            case TERMINATE_THEN_WAIT:
                if (LOG.isDebugEnabled()) {
                    LOG.debug("method will terminate and then wait until all transactions are completed");
                }

                //will send the terminate flag to all running node transactions, then will wait for the
                //database to be updated before continuing
                terminateThenWaitTransactions(waitTime);
                break;
            case TERMINATE:
                if (LOG.isDebugEnabled()) {
                    LOG.debug("method will terminate all running transactions and then return within 1 second");
                }

                //will send the terminate flag to all running node transactions, then will wait
                //at most one second before continuing
                terminateAll(1000);
                break;
            default:
                //intentionally left empty for all other states
                break;
        }

        if ( LOG.isDebugEnabled() ) {
            LOG.debug("checkRunningTransactions method leaving with running transactions " + runningTransactions.size());
        }
    }

    /**
     * Method used to send the terminate signal to all running transactions before waiting until they
     * are finished or the designated wait time has ended.
     *
     * @param waitTime wait time to block before returning
     */
    private static void terminateThenWaitTransactions(long waitTime) {
        terminateAll(waitTime);
    }

    /**
     * Method used to send a terminate request to all running transactions
     * @param waitTime the wait time before returning a value
     */
    private static void terminateAll(long waitTime) {
        long startTime = System.currentTimeMillis();
        boolean dbFinalizeCallMade = false;
        
        long elapsedTime = 0;
        while (runningTransactions.size() > 0 && waitTime > -1 && waitTime > elapsedTime) {
            Long[] ids = 
                runningTransactions.keySet().toArray(new Long[0]);
            for ( Long id : ids ) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("sending terminate request for id " + id);
                }
                TransactionInstance instance = runningTransactions.get(id);
                if ( (instance != null) && ! instance.isTerminating() ) {
                    if ( LOG.isDebugEnabled() ) {
                        LOG.debug("setting terminate flag for id " + id);
                    }
                    
                    instance.terminateInstance("SYSTEM", "System Shutdown");

                    //need to call finalize on the tx as well, but once is enough
                    //set the tx end state to TERMINATED
                    if ( id > -1 && !dbFinalizeCallMade ) {
                        try {
                            if ( LOG.isDebugEnabled() ) {
                                LOG.debug("finalizing database entries for transaction id " + id);
                            }
                            terminateTransaction(id, "SYSTEM", "System Shutdown", "UTF-8");
                            dbFinalizeCallMade = true;
                        }
                        catch ( Exception ex ) {
                            LOG.warn("could not terminate " + id, ex);
                        }
                    }
                    else {
                        if ( LOG.isDebugEnabled() ) {
                            LOG.debug("finalizing database entries skipped for id " + id);
                        }
                    }
                }
            }

            logShutdownStatus();

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                LOG.error(e);
            }
            
            elapsedTime = System.currentTimeMillis() - startTime;
        }
    }

    /**
     * Method used to wait for the given amount of time for all running transactions to finish.
     * If the time is reached before all transactions are completed or terminated, the terminate
     * flag will be sent to the running transactions.
     * @param waitTime the time to wait
     */
    private static void waitThenTerminateTransactions(long waitTime) {
        long startTime = System.currentTimeMillis();

        long elapsedTime = 0;
        while (!runningTransactions.isEmpty() && waitTime > elapsedTime ) {
            logShutdownStatus();

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                LOG.error("thread sleep interuppted", e);
            }

            elapsedTime = System.currentTimeMillis() - startTime;
        }

        if ( LOG.isInfoEnabled() ) {
            LOG.info("waiting period has elapsed, sending terminate request");
        }
        terminateAll(waitTime);
    }

    /**
     * Method used to wait for all running transactions to finish before returning
     */
    private static void waitUntilRunningTransactionsEnd() {
        while (!runningTransactions.isEmpty()) {
            logShutdownStatus();

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                LOG.error("thread sleep interuppted", e);
            }
        }
    }

    /**
     * Adds the currently running transactions to the InfoLog file
     */
    private static void logShutdownStatus() {
        if ( LOG.isInfoEnabled() ) {
            StringBuilder builder = new StringBuilder();
            builder.append("current running transaction ids: ");
            Long[] ids = 
                runningTransactions.keySet().toArray(new Long[0]);
            for ( Long id : ids ) {
                builder.append(id + ", ");
            }
            LOG.info(builder);
        }
    }
    
    /**
     * This method saves the managed thread name of the transaction entry.
     * @param id The id of the transaction for which the entry has to be updated.
     * @param managedThreadName The name of the thread.
     */
    public static void updateManagedThreadName(long id, String managedThreadName) {
        try {
            TransactionManagerDAO.updateManagedThreadName(id, managedThreadName);
        } catch (SQLException e) {
            LOG.error( "could not save managed thread name", e);
        } catch (ServiceLocatorException e) {
            LOG.error( "could not save managed thread name", e);
        }
    }
    
    /**
     * This method saves the transaction thread name of the transaction entry.
     * @param id The id of the transaction for which the entry has to be updated.
     * @param trxThreadName The name of the thread.
     */
    public static void updateTrxThreadName(long id, String trxThreadName) {
        try {
            TransactionManagerDAO.updateTrxThreadName(id, trxThreadName);
        } catch (SQLException e) {
            LOG.error( "could not save trx thread name", e);
        } catch (ServiceLocatorException e) {
            LOG.error( "could not save trx thread name", e);
        }
        
    }
    
    /**
     * This method saves the action thread name of the transaction entry.
     * @param id The id of the transaction for which the entry has to be updated.
     * @param actionThreadName The name of the thread.
     */
    public static void updateActionThreadName(long id, String actionThreadName) {
        try {
            TransactionManagerDAO.updateActionThreadName(id, actionThreadName);
        } catch (SQLException e) {
            LOG.error( "could not save action thread name", e);
        } catch (ServiceLocatorException e) {
            LOG.error( "could not save action thread name", e);
        }
    }
    
    /**
     * This method clears the managed inuse thread ids of a transaction entry.
     * @param id for which the managed threads details are to be cleared.
     */
    public static void clearThreads(long id) {
        try {
            TransactionManagerDAO.clearThreads(id);
        } catch (SQLException e) {
            LOG.error( "could not save action thread name", e);
        } catch (ServiceLocatorException e) {
            LOG.error( "could not save action thread name", e);
        }
    }
}
