/*
 * Turns either a servlet request or a plain string map into a TransactionRuntimeImage, loads it
 * through TransactionManager.load and runs it with runTransactionInstance. In both paths,
 * parameter names that ExecutionParameter.isValidParam accepts steer execution, such as
 * persistence, log type, input and output, and every other name becomes a transaction input value.
 * Problems found before the instance exists are collected as LogEntry objects in a list.
 * runTransactionInstance copies that list into the instance, and any error-level entry stops the
 * run. executeFromHttpRequest rethrows failures to its caller, while executeFromMap reports
 * success or failure through three reserved keys in the map it returns.
 */
package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.BinaryData;
import com.sap.lhcommon.common.DescribedVariantData;
import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogEntry;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.security.core.server.vsi.api.exception.VSIServiceException;
import com.sap.security.core.server.vsi.api.exception.VirusScanException;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.SystemProperties;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.Illuminator.util.VirusScanner;
import com.sap.xmii.bls.exceptions.PersistenceException;
import com.sap.xmii.bls.exceptions.TransactionLoadException;
import com.sap.xmii.bls.exceptions.TransactionNameMissingException;
import com.sap.xmii.bls.exceptions.TransactionRunException;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.bls.sdk.TransactionStates;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * Transaction executer provides interface to execute the transaction from the servlet, by providing various transaction parameters like (Executiontype, logtype, persistence, transactionName etc).
 */
public class TransactionExecuter {

    /**
     * Chunk size of 4096 used for both the byte buffer and the char buffer when
     * runTransactionInstance reads the input stream.
     */
    private static final int PARAMETER_BUFFER_SIZE = 0x1000;
    /**
     * Reserved key in the map returned by executeFromMap. It holds the transaction id, or -1 when
     * loading failed.
     */
    public static final String TRANSACTION_ID_OUTPUTPARAM = "&TransactionId";
    /**
     * Reserved output key holding the instance's status details, or an "Unable to execute
     * transaction" text when loading failed.
     */
    public static final String TRANSACTION_STATUS_DETAILS = "&TransactionStatusDetails";
    /**
     * Reserved output key holding the status name, which is TransactionStates.FAILED when no
     * instance could be loaded.
     */
    public static final String TRANSACTION_STATUS = "&TransactionStatus";

    /**
     * Non-broadcast overload, used for every entry except the start message.
     */
    private static LogEntry createEntry(String entry, LogLevel level) {
        return createEntry(entry, level, false);
    }

    /**
     * The third LogEntry constructor argument is always 0 on this path. The broadcast flag is set
     * only for the start-of-execution entry.
     */
    private static LogEntry createEntry(String entry, LogLevel level, boolean broadcast) {
        return new LogEntry(entry, level, 0, broadcast);
    }

    /**
     * An absent parameter yields false. A value that fails conversion also yields false, but adds
     * an ERROR entry, and that entry later stops runTransactionInstance from running the instance.
     */
    private static boolean getBooleanParameterFromHttpRequest(HttpServletRequest request, ExecutionParameter param, List<LogEntry> errors) {
        boolean result = false;
        try {
            String value = WebUtil.getParameter(request, param.getName());
            if (value != null) {
                result = ConversionUtil.stringToBoolean(value);
            }
        } catch (DataConversionException e) {
            errors.add(createEntry("Invalid parameter [" + param + "] value.", LogLevel.ERROR));
        }
        return result;
    }

    /**
     * The default is 0 for a temporary file and the TransactionManager default otherwise. For
     * example, TempFile=true with no Expiration parameter gives 0. An unparsable value keeps that
     * default and adds an ERROR entry.
     */
    private static long getExpiration(HttpServletRequest request, ExecutionParameter param, boolean isTemporary,
                                      List<LogEntry> errors) {
        long value = isTemporary ? 0 : TransactionManager.getDefaultExpiration();
        try {
            String strVal = WebUtil.getParameter(request, param.getName());
            if (!StringUtil.isNullOrEmpty(strVal)) {
                value = ConversionUtil.stringToLong(strVal);
            }
        } catch (DataConversionException e) {
            errors.add(createEntry("Invalid parameter [" + param.getName() + "] value.", LogLevel.ERROR));
        }
        return value;
    }

    /**
     * Reads the Transaction request parameter and applies the same normalisation as the string
     * overload.
     */
    private static String getTransactionName(HttpServletRequest request, List<LogEntry> errors)
            throws TransactionNameMissingException {
        return getTransactionName(WebUtil.getParameter(request, ExecutionParameter.Transaction.getName()), errors);
    }

    /**
     * Appends ".trx" when it is missing, so "Folder/Run" becomes "Folder/Run.trx" and "Run.trx"
     * stays as it is. A null or empty name adds a FATAL entry and throws before any loading is
     * attempted.
     */
    private static String getTransactionName(String name, List<LogEntry> errors)
            throws TransactionNameMissingException {
        boolean validName = false;
        if (!StringUtil.isNullOrEmpty(name)) {
            if (!name.endsWith(".trx")) {
                name = name + ".trx";
            }
            validName = true;
        }

        if (!validName) {
            errors.add(createEntry("No transaction specified.", LogLevel.FATAL));
            throw new TransactionNameMissingException();
        }
        return name;
    }

    /**
     * The temporary-file flag matters only when no Persistance parameter is given.
     */
    private static PersistenceType getPersistance(HttpServletRequest request, boolean isTemporary) {
        String value = WebUtil.getParameter(request, ExecutionParameter.Persistance.getName());
        if (StringUtil.isNullOrEmpty(value) && isTemporary) {
            // A temporary transaction without an explicit persistence is always persisted.
            return PersistenceType.ALWAYS_PERSIST;
        }
        // Any other case, including an empty value for a non-temporary transaction, is mapped by
        // TransactionManager from the string.
        return TransactionManager.getPersistenceTypeFromString(value);
    }

    /**
     * Create Log entries with start time.
     *
     * @return list of {@link LogEntry}.
     */
    private static List<LogEntry> createLogEntrys() {
        // Each execution gets a fresh list. The broadcast start entry is always its first element,
        // so the list reaching runTransactionInstance is never empty.
        List<LogEntry> logEntries = new ArrayList<LogEntry>();
        // Kept as the timestamp text when the current time cannot be formatted.
        String now = "[Unknown time]";
        try {
            now = TimeUtil.calendarToStringFormatted(VariantData.now().calendarValue(), "MM/dd/yyyy HH:mm:ss");
        } catch (DataConversionException e) {
            // Do nothing.
        }
        logEntries.add(createEntry("Started Execution: '" + now + "'", LogLevel.INFO, true));
        return logEntries;
    }

    /**
     * Decode given http request parameters
     *
     * @param request HttpServletRequest.
     * @return map containing parameters.
     */
    public static Map<String, String> decodeParameters(HttpServletRequest request) {
        // Returns only the non-control parameters, each mapped to the single value that
        // getParameter returns for that name.
        Map<String, String> parameterValueMap = new HashMap<String, String>();

        // Parse parameters from request.
        Enumeration<String> requestParameters = request.getParameterNames();
        while (requestParameters.hasMoreElements()) {
            String param = requestParameters.nextElement();
            String value = request.getParameter(param);

            // Control parameters are left out, so the map holds only values meant for the
            // transaction itself.
            if (param != null && !ExecutionParameter.isValidParam(param)) {
                parameterValueMap.put(param, value);
            }
        }
        return parameterValueMap;
    }

    /**
     * Loads and Executes transaction by parsing parameters from the http request parameters.
     *
     * @param request     HttpServletRequest
     * @param response    HttpServletResponse
     * @param contentType content type
     * @param startTime   Start time of transaction.
     * @param log         Illuminator logger.
     * @return instance of {@link TransactionInstance}
     * @throws TransactionNameMissingException Exception while transaction name is missing.
     * @throws TransactionLoadException        Exception while loading transaction.
     * @throws IOException                     Bad IO exception.
     */
    public static TransactionInstance executeFromHttpRequest(HttpServletRequest request,
                                                             HttpServletResponse response, String contentType, EventTimer startTime, Logger log)
            throws Exception {
        // Shared by every parsing step below. Conversion errors are recorded here instead of being
        // thrown, and they take effect only when runTransactionInstance inspects the list.
        List<LogEntry> logEntries = createLogEntrys();
        TransactionInstance instance = null;
        try {
            String inputParam = WebUtil.getParameter(request, ExecutionParameter.Input.getName());
            String outputParam = WebUtil.getParameter(request, ExecutionParameter.Output.getName());
            String origPath = WebUtil.getParameter(request, ExecutionParameter.OriginalPath.getName());


            // Falls back to UTF-8 when the request declares no encoding. The charset travels in
            // the image to the instance.
            String charSet = request.getCharacterEncoding() != null ? request
                    .getCharacterEncoding() : "UTF-8";

            String serverUrl = WebUtil.getServerURL(request);

            // Determine the transaction to run.
            String transactionName = getTransactionName(request, logEntries);
            // The specified log provider to be used.
            String logTypeName = WebUtil.getParameter(request, ExecutionParameter.LogType.getName());

            // boolean options...
            boolean executionType = getBooleanParameterFromHttpRequest(request,
                    ExecutionParameter.ExecutionType, logEntries);
            boolean isBinaryInput = getBooleanParameterFromHttpRequest(request,
                    ExecutionParameter.IsInputBinary, logEntries);
            boolean isBinaryValue = getBooleanParameterFromHttpRequest(request,
                    ExecutionParameter.IsOutputBinary, logEntries);
            boolean storeOutput = getBooleanParameterFromHttpRequest(request,
                    ExecutionParameter.StoreOutput, logEntries);
            boolean isTemporaryFile = getBooleanParameterFromHttpRequest(
                    request, ExecutionParameter.TempFile, logEntries);

            boolean logStatistics = getBooleanParameterFromHttpRequest(request,
                    ExecutionParameter.LogStatisticsToDB, logEntries);

            boolean autobind = getBooleanParameterFromHttpRequest(request,
                    ExecutionParameter.AutoBind, logEntries);

            boolean breakable = false; // Currently don't support breakpoints

            if (log.isDebugEnabled()) {
                log.debug("Transaction Execution : executeFromHttpRequest() - Transaction Name : "
                        + transactionName + ", Called from : " + request.getHeader("Host"));
            }

            // override persistence type if debugging.
            PersistenceType persistence = null;
            // Requesting statistics overrides both the LogType and the Persistance parameters: the
            // runner log type becomes BASIC_DEBUG and the instance is always persisted.
            if (logStatistics) {
                logTypeName = RunnerType.BASIC_DEBUG.name();
                persistence = PersistenceType.ALWAYS_PERSIST;
            } else {
                persistence = getPersistance(request, isTemporaryFile);
            }

            // general numeric values.
            long expiration = getExpiration(request, ExecutionParameter.Expiration, isTemporaryFile,
                    logEntries);

            // Created with the caller's start time. cleanup is reached only when loading and
            // running both return normally.
            TransactionExecuterDebugInfo debugInfo = new TransactionExecuterDebugInfo(
                    transactionName, startTime, log);

            // Maps the name, the log type text and the persistence to the ILogWriter and runner
            // type that are placed into the image.
            TransactionExecuterLoggerTypeDecoder logDecoder = new TransactionExecuterLoggerTypeDecoder(
                    transactionName, logTypeName, persistence);
            ILogWriter logger = logDecoder.getLogger();

            // Default used when the caller passes no content type. It is also used as the content
            // type of binary inputs.
            if (contentType == null)
                contentType = "text/xml; charset=UTF-8";

            try {
                // Pre-populate Transaction parameters from request.
                Map<String, VariantData> parameterValueMap = null;

                parameterValueMap = new HashMap<String, VariantData>();

                Properties pSessionParams = null; // if autobind, will contain session params
                // Seeds the inputs with every String-valued session attribute and skips other
                // types. Request parameters are put afterwards, so they win on equal names; for
                // example, session Plant=A and request Plant=B yields B.
                if (autobind) {
                    pSessionParams = new Properties();
                    // get ALL session parameters (these have to be strings by convention)
                    Map m = SessionHandler.getAttributes(request);
                    Iterator iterator = m.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Entry me = (Entry) iterator.next();
                        String sName = (String) me.getKey();
                        Object oValue = me.getValue();
                        if (oValue instanceof String) { // String check required by convention
                            String sValue = (String) oValue;
                            if (sValue == null) {
                                pSessionParams.put(sName, "");
                            } else {
                                pSessionParams.put(sName, sValue);
                                parameterValueMap.put(sName, new VariantData(sValue));
                            }
                        }
                    }
                }

                // Same filter as decodeParameters, but values are wrapped in VariantData, and
                // under autobind a null value is looked up in the session copy.
                Enumeration<String> requestParameters = request.getParameterNames();
                while (requestParameters.hasMoreElements()) {
                    String param = requestParameters.nextElement();
                    String value = request.getParameter(param);
                    if (param != null && !ExecutionParameter.isValidParam(param)) {
                        if (autobind) {
                            // a missing request value falls back to the session value of the same name
                            if (value == null) {
                                if (pSessionParams != null) {
                                    value = pSessionParams.getProperty(param);
                                }
                            }
                        }
                        parameterValueMap.put(param, new VariantData(value));
                    }
                }

                // The ExecutionType flag is passed negated, so an absent ExecutionType (false)
                // passes true. The breakpoint timeout comes from the manager default, with
                // breakpoints disabled, and the final two arguments are fixed at -1.
                TransactionRuntimeImage image = new TransactionRuntimeImage(transactionName,
                        persistence, storeOutput, parameterValueMap, expiration, TransactionManager
                        .getDefaultBreakpointTimeout(), breakable, request.getCookies(), SessionHandler.getUser(request),
                        logger.getLevel(), isTemporaryFile, logDecoder.getRunnerType(),
                        serverUrl, origPath, outputParam, contentType, isBinaryValue, charSet,
                        !executionType, logDecoder.isToBePosted(), -1, -1);
                // The statistics flag is passed on so that loading can honour the debug logging
                // chosen above.
                instance = TransactionManager.load(image, logger, false, logStatistics);
            } catch (Exception e) {
                // Any load failure becomes a TransactionLoadException built from the failure's
                // cause, not from the failure itself.
                StringBuffer buffer = new StringBuffer();

                // Validation errors are reported with their own message.
                if (e.getMessage() != null && e.getMessage().startsWith("XML Validation Error"))
                    buffer.append(e.getMessage());
                else {
                    buffer.append("Unable to load transaction [");
                    buffer.append(transactionName);
                    buffer.append("]");
                }

                logEntries.add(createEntry(buffer.toString(), LogLevel.ERROR));

                throw new TransactionLoadException(buffer.toString(), e.getCause());
            }

            // readBinaryAnyway is true here, so a request body that is not flagged binary is still
            // read as UTF-8 text into the named input parameter.
            runTransactionInstance(instance, contentType, inputParam, isBinaryInput, request.getInputStream(),
                    true, logEntries, log);

            if (debugInfo != null) {
                debugInfo.cleanup();
            }
            return instance;
        } catch (Exception ex) {
            if (log != null) {
                log.error("Error occured while tring to execute the transaction [{0}], Exception: {1}", new Object[] {
                        WebUtil.getParameter(request, ExecutionParameter.Transaction.getName()), ex.getMessage()}, ex);
            }
            throw ex;
        }
    }

    /**
     * Executes transaction using the http parameters passed through a map.
     *
     * @param parameters        Map contains parameters.
     * @param log               Illuminator logger.
     * @param contentType       content type.
     * @param charSet           content type charset
     * @param user              logged in user.
     * @param cookies           input cookies.
     * @param inputBinaryStream input binary stream.
     * @return output parameters and messages.
     * @throws TransactionNameMissingException Exception when transaction name is missing.
     */
    public static Map<String, String> executeFromMap(String transactionName,
                                                     Map<String, String> parameters, Logger log, String contentType, String charSet,
                                                     User user, Cookie[] cookies, InputStream inputBinaryStream)
            throws TransactionNameMissingException {
        // Always returns the three reserved keys, plus one entry per transaction output when
        // loading succeeds.
        Map<String, String> outputs = new HashMap<String, String>();
        List<LogEntry> logEntries = createLogEntrys();
        // Normalises the name before anything else. A missing name is the only case this method
        // throws for by design.
        transactionName = getTransactionName(transactionName, logEntries);
        TransactionExecuterDebugInfo debugInfo = new TransactionExecuterDebugInfo(
                transactionName, log);
        if (log.isDebugEnabled()) {
            log.debug("Transaction Execution : executeFromMap() - Transaction Name : "
                    + transactionName + " ");
        }

        if (charSet == null) {
            charSet = "UTF-8";
        }
        if (contentType == null) {
            contentType = "text/xml; charset=UTF-8";
        }

        // No request is available here, so the server URL is the local host URL.
        String serverUrl = IllumWebUtil.getLocalHostURL();

        // Pre-populate Transaction parameters from request.
        Map<String, VariantData> parameterValueMap = new HashMap<String, VariantData>();

        // Defaults for a map without control keys. Unlike the HTTP path, TempFile here does not
        // change the default expiration or persistence.
        String logTypeName = "";
        String inputParam = "";
        String outputParam = "";
        String origPath = "";

        // general numeric values.
        long expiration = TransactionManager.getDefaultExpiration();

        PersistenceType persistence = TransactionManager
                .getDefaultPersistenceType();

        // boolean options...
        boolean executionType = false;
        boolean isBinaryInput = false;
        boolean isBinaryValue = false;
        boolean isTemporaryFile = false;
        boolean storeOutput = false;
        boolean breakable = false;
        boolean logStatistics = false;

        // Parse parameters from the map.
        Iterator<Entry<String, String>> iterator = parameters.entrySet()
                .iterator();
        // Splits the map in one pass: non-control keys become inputs and control keys are decoded
        // by the switch. Entries with a null key are ignored.
        while (iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            String param = entry.getKey();
            String value = entry.getValue();
            if (param != null) {
                if (!ExecutionParameter.isValidParam(param)) {
                    parameterValueMap.put(param, new VariantData(value));
                } else {
                    switch (ExecutionParameter.getEnumFromString(param)) {
                        case LogType:
                            logTypeName = value;
                            break;
                        case Input:
                            inputParam = value;
                            break;
                        case Output:
                            outputParam = value;
                            break;
                        // Parsed with Long.parseLong. A null or non-numeric value throws
                        // NumberFormatException out of this method, instead of adding a log entry
                        // as the boolean cases do.
                        case Expiration:
                            expiration = Long.parseLong(value);
                            break;
                        // Each boolean case below follows the same rule: a null value keeps the
                        // default false, and an unparsable value adds an ERROR entry that later
                        // blocks the run.
                        case ExecutionType:
                            try {
                                if (value != null)
                                    executionType = ConversionUtil.stringToBoolean(value);
                            } catch (DataConversionException e) {
                                logEntries.add(createEntry("Invalid parameter [" + param
                                        + "] value.", LogLevel.ERROR));
                            }
                            break;
                        case Persistance:
                            persistence = TransactionManager
                                    .getPersistenceTypeFromString(value);
                            break;
                        case IsInputBinary:
                            try {
                                if (value != null)
                                    isBinaryInput = ConversionUtil.stringToBoolean(value);
                            } catch (DataConversionException e) {
                                logEntries.add(createEntry("Invalid parameter [" + param
                                        + "] value.", LogLevel.ERROR));
                            }
                            break;
                        case IsOutputBinary:
                            try {
                                if (value != null)
                                    isBinaryValue = ConversionUtil.stringToBoolean(value);
                            } catch (DataConversionException e) {
                                logEntries.add(createEntry("Invalid parameter [" + param
                                        + "] value.", LogLevel.ERROR));
                            }
                            break;
                        case StoreOutput:
                            try {
                                if (value != null)
                                    storeOutput = ConversionUtil.stringToBoolean(value);
                            } catch (DataConversionException e) {
                                logEntries.add(createEntry("Invalid parameter [" + param
                                        + "] value.", LogLevel.ERROR));
                            }
                            break;
                        case TempFile:
                            try {
                                if (value != null)
                                    isTemporaryFile = ConversionUtil.stringToBoolean(value);
                            } catch (DataConversionException e) {
                                logEntries.add(createEntry("Invalid parameter [" + param
                                        + "] value.", LogLevel.ERROR));
                            }
                            break;
                        case OriginalPath:
                            origPath = value;
                            break;
                        case LogStatisticsToDB:
                            try {
                                if (value != null)
                                    logStatistics = ConversionUtil.stringToBoolean(value);
                            } catch (DataConversionException e) {
                                // Unlike the other cases, this entry is built with
                                // System.nanoTime() as its third argument instead of 0.
                                logEntries.add(new LogEntry("Invalid parameter [" + param
                                        + "] value.", LogLevel.ERROR, System.nanoTime()));
                            }
                            break;
                        // AutoBind is not applied on this path because there is no session, and
                        // the name already arrived as an argument.
                        case AutoBind:
                        case Transaction:
                        default:
                            break;
                    }
                }
            }
        }


        // Built only after the loop, so the last LogType and Persistance values seen in the map
        // decide the logger.
        TransactionExecuterLoggerTypeDecoder logDecoder = new TransactionExecuterLoggerTypeDecoder(
                transactionName, logTypeName, persistence);
        ILogWriter logger = logDecoder.getLogger();


        // Grab an instance of the transaction.
        TransactionInstance instance = null;
        String loadFailure = null;
        try {
            // Mirrors the HTTP image, except that the user and cookies come from the caller and
            // the posting flag comes from logger.isTrace().
            TransactionRuntimeImage image = new TransactionRuntimeImage(transactionName, persistence,
                    storeOutput, parameterValueMap, expiration, TransactionManager
                    .getDefaultBreakpointTimeout(), breakable, cookies, user, logger.getLevel(), isTemporaryFile,
                    logDecoder.getRunnerType(), serverUrl, origPath, outputParam, contentType,
                    isBinaryValue, charSet, !executionType, logger.isTrace(), -1, -1);
            instance = TransactionManager.load(image, logger, false, logStatistics);
        } catch (Exception e) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("Unable to load transaction [");
            buffer.append(transactionName);
            buffer.append("]");

            logEntries.add(createEntry(buffer.toString(), LogLevel.ERROR));
            log.error(buffer.toString(), e);
            loadFailure = e.getLocalizedMessage();
        }

        // Inputs are read from the caller's stream only when IsInputBinary is set, because
        // readBinaryAnyway is false here.
        if (instance != null) {
            runTransactionInstance(instance, contentType, inputParam, isBinaryInput,
                    inputBinaryStream, false, logEntries, log);
            outputs.put(TRANSACTION_ID_OUTPUTPARAM, Long.toString(instance
                    .getTransactionId()));
            outputs.put(TRANSACTION_STATUS_DETAILS, instance.getStatusDetails());
            outputs.put(TRANSACTION_STATUS, instance.getStatus().getName());
            // Populate output parameters.
            for (DescribedVariantData prop : instance.getOutputs()) {
                try {
                    outputs.put(prop.getName(), prop.stringValue());
                } catch (Exception e) {
                    if (log != null) {
                        log.error("Transaction [" + transactionName
                                + "] Unable to set the output parameter [" + prop.getName()
                                + "]");
                    }
                }
            }
        } else {
            // Failure result. For example, a missing Report.trx gives id -1, status FAILED and
            // details "Unable to execute transaction: Report.trx: <load message>".
            outputs.put(TRANSACTION_ID_OUTPUTPARAM, Long.toString(-1));
            outputs.put(TRANSACTION_STATUS_DETAILS, "Unable to execute transaction: "
                    + transactionName + (loadFailure == null ? "" : ": " + loadFailure));
            outputs.put(TRANSACTION_STATUS, TransactionStates.FAILED.getName());
        }

        if (debugInfo != null) {
            debugInfo.cleanup();
        }
        return outputs;
    }

    /**
     * Run transaction instance.
     *
     * @param instance          transaction instance.
     * @param contentType       content type.
     * @param inputParam        input parameters
     * @param isBinaryInput     isBinaryinput (for handling binary)
     * @param inputBinaryStream input binary stream.
     * @param readBinaryAnyway  may read binary irrespective of content type.
     * @param logEntries        Log entries.
     * @param log               Illuminator logger.
     */
    private static void runTransactionInstance(TransactionInstance instance,
                                               String contentType, String inputParam, boolean isBinaryInput, InputStream inputBinaryStream, boolean readBinaryAnyway,
                                               List<LogEntry> logEntries, Logger log) {
        // Set inputs if necessary.
        if (instance != null) {
            // An input is filled only when inputParam names one of the instance's input
            // definitions. Otherwise the stream is not read at all.
            if (!StringUtil.isNullOrEmpty(inputParam)) {
                VariantData value = null;
                try {
                    NamedSet<DescribedVariantData> transactionParameters = instance
                            .getInputDefinitions();

                    // Any exception from this lookup or from reading, such as an unknown parameter
                    // name, is caught below as an ERROR entry that stops the run.
                    DescribedVariantData parameter = transactionParameters.get(inputParam);

                    // The declared type decides how the bytes or text are wrapped further down.
                    VariantDataTypes parameterType = parameter.getType();
                    // Process content-based data...
                    if (inputBinaryStream != null) {
                        if (isBinaryInput) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            SystemProperties sysprop = SystemPropertyManager
                                    .getSystemProperties();
                            // BinarySizeLimit is read as kilobytes and converted to bytes.
                            int intMaxLengthInBytes = 1024 * sysprop
                                    .getIntProperty("BinarySizeLimit");
                            byte[] b = new byte[PARAMETER_BUFFER_SIZE];
                            // The first read is written without being counted. After that, each
                            // read count is subtracted from length until end of stream or length
                            // drops to 0 or below. For example, with an 8 KB limit and a 3000-byte
                            // stream, the 3000 bytes are written and the next read returns -1,
                            // which ends the loop with length still positive.
                            int len = inputBinaryStream.read(b);
                            int length = intMaxLengthInBytes;
                            while (len >= 0 && length > 0) {
                                baos.write(b, 0, len);
                                len = inputBinaryStream.read(b);
                                length -= len;
                            }
                            inputBinaryStream.close();

                            // A negative remainder marks the instance as too large and adds an
                            // ERROR entry, which blocks the run. value stays null.
                            if (length < 0) {
                                instance.setBinaryTooLarge();
                                logEntries.add(createEntry(" For Transaction : " + instance.getOriginalPath() +
                                                "Binary object is too large to process.",
                                        LogLevel.ERROR));
                            } else {
                                byte[] bytes = baos.toByteArray();
                                try {
                                    // A VirusScanException adds an ERROR entry, which blocks the
                                    // run. A missing scan service only adds a WARN entry. In both
                                    // cases the value is still built below.
                                    VirusScanner.scan(bytes);
                                } catch (VirusScanException virusScanException) {
                                    logEntries.add(createEntry(
                                            "Virus scan failed For Transaction : " + instance.getOriginalPath(),
                                            LogLevel.ERROR));
                                } catch (VSIServiceException vsiServiceException) {
                                    logEntries.add(createEntry(
                                            "Could Not Find VSI Service For Transaction : " + instance.getOriginalPath(),
                                            LogLevel.WARN));
                                }

                                // Non-binary parameters receive the data Base64 encoded.
                                if (parameterType == VariantDataTypes.BINARY) {
                                    // Wraps the bytes with the request's content type and the
                                    // instance's charset.
                                    BinaryData binary = new BinaryData(bytes, contentType,
                                            instance.getCharSet());
                                    value = new VariantData(binary);

                                } else {
                                    value = new VariantData(Base64Util.encode(bytes));
                                }
                            }
                        } else {
                            // Text path. The stream is always decoded as UTF-8 regardless of the
                            // instance charset, and the loop ends on the first read that returns 0
                            // or -1.
                            if (readBinaryAnyway) {
                                InputStreamReader reader = new InputStreamReader(
                                        inputBinaryStream, "UTF-8");
                                char[] cBuf = new char[PARAMETER_BUFFER_SIZE];
                                int c = 0;
                                StringBuffer content = new StringBuffer();
                                do {
                                    c = reader.read(cBuf);
                                    if (c > 0) {
                                        content.append(cBuf, 0, c);
                                    }
                                } while (c > 0);

                                reader.close();
                                // PASSWORD inputs are wrapped in PasswordData. Every other type
                                // receives the plain string.
                                if (parameterType == VariantDataTypes.PASSWORD) {
                                    value = new VariantData(new PasswordData(content.toString()));
                                } else {
                                    value = new VariantData(content.toString());
                                }
                            } else {
                                // Reached from executeFromMap when a stream is given but
                                // IsInputBinary is false. The ERROR entry blocks the run.
                                logEntries.add(createEntry(" For Transaction : " + instance.getOriginalPath() +
                                                "Specified an input as binary, but no stream was specified.",
                                        LogLevel.ERROR));
                            }
                        }
                    }

                    if (value != null) {
                        try {
                            // Sets the value under the "Transaction" scope. A false result or an
                            // invalid value only adds a WARN entry, so the run still happens.
                            if (!instance.setVariable(new VariableName("Transaction",
                                    parameter.getName()), value, true)) {
                                logEntries.add(createEntry("Could not set parameter value ["
                                        + parameter.getName() + "] For Transaction : " + instance.getOriginalPath(), LogLevel.WARN));
                            }
                        } catch (InvalidVariableException e) {
                            logEntries.add(createEntry(" For Transaction : " + instance.getOriginalPath() + "Invalid input parameter value ["
                                    + parameter.getName() + "]", LogLevel.WARN));
                        }
                    } else {
                        logEntries.add(createEntry("Did not set parameter [" + parameter.getName()
                                + "]", LogLevel.DEBUG));
                    }
                } catch (Exception e) {
                    // Catch-all for pre-processing. The ERROR entry stops the run.
                    logEntries.add(createEntry(" For Transaction : " + instance.getOriginalPath() + "Unexpected pre-processing exception [" + e.getMessage() + "].",
                            LogLevel.ERROR));
                }
            }

            // Flag for whether the instance may run; it is cleared below by any collected
            // error-level entry.
            boolean run = true;

            // Add the collected entries to the instance; any error prevents the run.
            Iterator<LogEntry> it = logEntries.iterator();
            while (it.hasNext()) {
                LogEntry entry = it.next();
                instance.log(entry);
                if (LogLevel.ERROR.logs(entry.getLevel())) {
                    run = false;
                }
            }
            if (run) {
                try {
                    // Run the transaction.
                    instance.run();
                } catch (TransactionRunException e) {
                    log.error("Unable to run transaction '" + instance.getOriginalPath() + "':"
                            + instance.getTransactionId(), e);
                    instance.log(LogLevel.FATAL, "Runtime Error ["
                            + e.getMessage() + "]");

                    try {

                        if (instance.getPersistence() == PersistenceType.ALWAYS_PERSIST) {
                            TransactionManager.finalizeInstance(instance);
                        } else if (instance.getPersistence() == PersistenceType.ON_ERROR_PERSIST) {
                            TransactionManager.forcePersistenceInstance(instance);
                        }
                    } catch (PersistenceException pe) {
                        StringBuilder logStr = new StringBuilder();

                        Iterator<LogEntry> entryIt = instance.getEntries().iterator();
                        while (entryIt.hasNext()) {
                            LogEntry entry = entryIt.next();
                            logStr.append("\n\t[");
                            logStr.append(entry.getLevel().name());
                            logStr.append("] ");
                            logStr.append(entry.getMessage());
                        }
                        if (log != null) {
                            log.error("Transaction [" + instance.getTransactionName()
                                    + "] Persistence error while trying to save the transaction instance to the transaction table: "

                                    + pe + "\nLog: " + logStr.toString());
                        }
                    }

                }
            } else {
                // Could not run.
                logEntries.add(createEntry("Errors occured preventing transaction execution.", LogLevel.FATAL));
                // Same persistence rule as after a runtime failure: a blocked run is finalized for
                // ALWAYS_PERSIST and force-persisted for ON_ERROR_PERSIST.
                try {
                    if (instance.getPersistence() == PersistenceType.ALWAYS_PERSIST) {
                        TransactionManager.finalizeInstance(instance);
                    } else if (instance.getPersistence() == PersistenceType.ON_ERROR_PERSIST) {
                        TransactionManager.forcePersistenceInstance(instance);
                    }
                } catch (PersistenceException e) {
                    // Builds the same tab-indented "[LEVEL] message" dump of the instance entries
                    // as the runtime-failure branch, so the server log shows why saving a blocked
                    // run failed.
                    StringBuilder logStr = new StringBuilder();

                    Iterator<LogEntry> entryIt = instance.getEntries().iterator();
                    while (entryIt.hasNext()) {
                        LogEntry entry = entryIt.next();
                        logStr.append("\n\t[");
                        logStr.append(entry.getLevel().name());
                        logStr.append("] ");
                        logStr.append(entry.getMessage());
                    }
                    if (log != null) {
                        log.error("Transaction [" + instance.getTransactionName()
                                + "] Persistence error while trying to save the transaction instance to the transaction table: "

                                + e + "\nLog: " + logStr.toString());
                    }

                }
            }
        }
    }

}
