/*
 * Implements the logic actions as annotated static methods: termination, assignment, static and
 * dynamic transaction calls, pause, throw, and exception switching. Both call actions collect the
 * action's variables, drop the names in TRX_CALL_PARAMETERS_TO_IGNORE, and build a
 * TransactionRuntimeImage. They then load and run it through TransactionManager and copy its
 * outputs back as action results. The static call keeps its loaded instance as accompaniment data
 * under the action name, and initTransaction seeds parameter definitions only while no such data
 * exists. The dynamic call loads a new instance on every run. The init methods are referenced by
 * name in @ActionInitialization, so renaming one means updating the annotation string too.
 */
package com.sap.xmii.bls.executables.actions.logic;

import com.sap.lhcommon.common.DescribedVariantData;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.ParseException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.bls.engine.RunnerType;
import com.sap.xmii.bls.engine.TransactionInstance;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.engine.TransactionRuntimeImage;
import com.sap.xmii.bls.engine.exceptionhandling.IExceptionManipulator;
import com.sap.xmii.bls.exceptions.InvalidCollectionException;
import com.sap.xmii.bls.exceptions.InvalidTransactionException;
import com.sap.xmii.bls.exceptions.PersistenceException;
import com.sap.xmii.bls.exceptions.TransactionLoadException;
import com.sap.xmii.bls.exceptions.TransactionRunException;
import com.sap.xmii.bls.exceptions.TransactionTerminationException;
import com.sap.xmii.bls.executables.actions.logic.dialogs.TransactionCallDialog;
import com.sap.xmii.bls.executables.actions.logic.dialogs.TransactionContextDialog;
import com.sap.xmii.bls.gui.validators.NonNegativeValidator;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ActionInitialization;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.HasDynamicProperties;
import com.sap.xmii.bls.sdk.IAccompanimentData;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.MimicLegacyConfiguration;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.xacute.actions.logic.TerminateTransaction;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LogicActions {
	/**
	 * Rounds to whole microseconds before scaling to milliseconds. For example, 1,234,567,890 ns
	 * becomes 1,234,567.89 µs, rounds to 1,234,568, and gives 1234.568 ms.
	 */
	private static double convertFromNSToMS(long durationNS) {
		return (Math.round(durationNS/1000.0)) / 1000.00;		
	}
	/**
	 * Names of the call actions' own configuration inputs and outputs. These are never forwarded
	 * to the called transaction as parameters, and initDynTransaction refuses to set them from its
	 * XML inputs.
	 */
	public static Set<String> TRX_CALL_PARAMETERS_TO_IGNORE = new HashSet<>();
	static {
		TRX_CALL_PARAMETERS_TO_IGNORE.add("ResetState");
		TRX_CALL_PARAMETERS_TO_IGNORE.add("LastErrorMessage");
		TRX_CALL_PARAMETERS_TO_IGNORE.add("Success");
		TRX_CALL_PARAMETERS_TO_IGNORE.add("TransactionName");
		TRX_CALL_PARAMETERS_TO_IGNORE.add("Async");
		TRX_CALL_PARAMETERS_TO_IGNORE.add("Persist");
		TRX_CALL_PARAMETERS_TO_IGNORE.add("LogLevel");
		TRX_CALL_PARAMETERS_TO_IGNORE.add("LogType");
		TRX_CALL_PARAMETERS_TO_IGNORE.add("Expiration");
		TRX_CALL_PARAMETERS_TO_IGNORE.add("StoreTransactionOutput");
		TRX_CALL_PARAMETERS_TO_IGNORE.add("TransactionID");
		TRX_CALL_PARAMETERS_TO_IGNORE.add("OutputLinksSuccess");
		TRX_CALL_PARAMETERS_TO_IGNORE.add("InputLinksSuccess");
		TRX_CALL_PARAMETERS_TO_IGNORE.add("&TransactionId");
	}
	private static final int NS_PER_MS = 1000000;
	/**
	 * 500 ms expressed in nanoseconds (500,000,000), which still fits in an int. pause divides it
	 * back by NS_PER_MS to get its 500 ms sleep slice.
	 */
	private static final int PAUSE_INTERVAL_TIME = 500 * NS_PER_MS;
	/**
	 * Compared case-insensitively, so "inherit" or "Inherit" also take the setting from the
	 * calling transaction.
	 */
	private static final String INHERIT_VALUE = "INHERIT";

	/**
	 * The method body does nothing; everything about this action is declared in its annotation.
	 */
	@Action(name = "Assignment", icon = "/com/sap/xmii/bls/executables/actions/logic/icons/Assignment.png", forceOutputLinks = true)
	public static void assignment() {
	}

	@Action(name = "TerminateTransaction", icon = "/com/sap/xmii/bls/executables/actions/logic/icons/TerminateTransaction.png")
	@MimicLegacyConfiguration(actionClass = TerminateTransaction.class)
	public static void terminate(IActionInstance action,
			@Input(name = "TerminateWithError", defaultValue = "true") boolean isError,

			@Input(name = "TerminationMessage", defaultValue = "Transaction Execution Terminated Upon Request") String message) throws Exception {
		// The error-level log entry is written only for error terminations. A non-error
		// termination skips it but still throws below.
		if (isError) {
			String msg = "Terminating Transaction: " + message;
			action.getTransactionInstance().logToNetWeaver(LogLevel.ERROR, msg);
		}
		// Reached on every call, so this action never returns normally. The exception carries the
		// message, the current user's name and the error flag.
		throw new TransactionTerminationException(message, action.getTransactionInstance().getUser().getName(), isError);
	}

	public static void initTransaction(IActionInstance action,
			boolean reset,
			String transactionName,
			boolean useAsync,
			String persist,
			String logLevel,
			String logType,
			boolean storeOutput,
			long expiration) throws TransactionLoadException, InvalidCollectionException, InvalidVariableException, DataConversionException {
		String actionName = action.getName();
		// Seeding happens only while no accompaniment data is stored under the action's name. Once
		// transaction has cached a loaded instance there, later initializations leave the
		// variables alone.
		boolean notDefinedYet = !action.containsAccompanimentData(actionName);
		if (notDefinedYet) {
			Map<String, DescribedVariantData> inputs = new HashMap<>();
			Map<String, DescribedVariantData> outputs = new HashMap<>();

			try {
				// Any failure while looking up the transaction or its parameters is swallowed. The
				// two maps stay empty, and the loops below then add nothing.
				if(TransactionManager.checkForTransaction(transactionName, action.getUser())) {
					TransactionManager.getTransactionParameters(transactionName, action.getUser(), inputs,
							outputs);
				}
			} catch (Exception e) {
				// ignored: the parameters simply stay undefined
			}
			// Each input definition becomes an action variable if the action lacks one of that
			// name. An existing variable is overwritten with the definition only when reset is
			// requested on a non-legacy action.
			for (Entry<String, DescribedVariantData> entry : inputs.entrySet()) {
				if (!action.containsActionVariable(entry.getKey())) {
					action.setActionResult(entry.getKey(),  entry.getValue());
				} else if (reset && !action.isLegacy()) {
					action.setActionResult(entry.getKey(),  entry.getValue());
				}
			}
			// Output definitions follow the same add-or-reset rule and run after the inputs.
			for (Entry<String, DescribedVariantData> entry : outputs.entrySet()) {
				if (!action.containsActionVariable(entry.getKey())) {
					action.setActionResult(entry.getKey(),  entry.getValue());
				} else if (reset && !action.isLegacy()) {
					action.setActionResult(entry.getKey(),  entry.getValue());
				}
			}
		}
	}

	@Action(name = "TransactionCall", icon = "/com/sap/xmii/bls/executables/actions/logic/icons/TransactionCall.png", referenceDocumentGenerator = TransactionPropertyLoader.class)
	@ActionInitialization(initializeMethod = "initTransaction")
	@Outputs(names = { "LastErrorMessage", "TransactionID" }, types = { VariantDataTypes.STRING, VariantDataTypes.LONG })
	@HasDynamicProperties(loader = TransactionPropertyLoader.class)
	@ConfigurationDialog(dialogClass = TransactionCallDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean transaction(IActionInstance action, @Input(name = "ResetState") boolean reset,
			@Input(name = "TransactionName") String transactionName,
			@Input(name = "Async") boolean useAsync,
			@Input(name = "Persist", defaultValue = "INHERIT") String persist,
			@Input(name = "LogLevel", defaultValue = "INHERIT")  String logLevel,
			@Input(name = "LogType", defaultValue = "INHERIT") String logType,
			@Input(name = "StoreTransactionOutput") boolean storeOutput,
			@Input(name = "Expiration", defaultValue = "-1") long expiration)
			throws ParseException, InvalidTransactionException, PersistenceException, TransactionLoadException, DataConversionException, InvalidVariableException {
		boolean succeeded = false;
		TransactionInstance instance = null;
		String actionName = action.getName();
		boolean legacy = action.isLegacy();
		// Reuse path. With ResetState the cached entry is dropped, so a new instance is loaded
		// below. Otherwise a stored TransactionStore supplies the instance that was loaded on an
		// earlier execution.
		if (action.containsAccompanimentData(actionName)) {
			if (reset) {
				action.removeAccompanimentData(actionName);
			} else {
				IAccompanimentData data = action.getAccompanimentData(actionName);
				if (data instanceof TransactionStore) {
					instance = ((TransactionStore) data).getInstance();
				}
			}
		}
		// No reusable instance, so build a runtime image from the current settings and load a new
		// one.
		if (instance == null) {
			RunnerType runnerType = action.getTransactionInstance().getRunner();
			if (runnerType == null) {
				runnerType = RunnerType.DEFAULT;
			}
			// A negative Expiration, including the -1 default, means the manager's default
			// expiration.
			if (expiration < 0) {
				expiration = TransactionManager.getDefaultExpiration();
			}

			PersistenceType persistance = null;
			LogLevel level = null;
			// When the calling transaction logs statistics, the child always persists, logs at
			// DEBUG and uses the BASIC_DEBUG runner, whatever Persist, LogLevel and LogType say.
			boolean logToStats = action.getTransactionInstance().logStats();
			if (logToStats) {
				persistance = PersistenceType.ALWAYS_PERSIST;
				level = LogLevel.DEBUG;
				runnerType = RunnerType.BASIC_DEBUG;
			} else {
				if (persist.equalsIgnoreCase(INHERIT_VALUE)) {
					persistance = action.getTransactionInstance().getPersistence();
				} else {
					persistance = TransactionManager.getPersistenceTypeFromString(persist);
				}

				if (logLevel.equalsIgnoreCase(INHERIT_VALUE)) {
					level = action.getTransactionInstance().getLevel();
				} else {
					level = LogLevel.getLevel(logLevel);
				}

				if (logType.equalsIgnoreCase(INHERIT_VALUE)) {
					runnerType = action.getTransactionInstance().getRunner();
				} else {
					runnerType = RunnerType.getRunnerType(logType);
				}
			}

			//now get all of the values
			Map<VariableName, VariantData> values = action.getActionVariableMap();
			// Parameters are keyed by the variable's plain name. Reserved names such as Success or
			// TransactionName are left out so the action's own settings never reach the called
			// transaction as inputs.
			Map<String, VariantData> parameters = new HashMap<>();
			for (Entry<VariableName, VariantData> value : values.entrySet()) {
				String paramName = value.getKey().name;
				if (!TRX_CALL_PARAMETERS_TO_IGNORE.contains(paramName)) {
					parameters.put(paramName, value.getValue());
				}
			}


			// The calling transaction's cookies, user, server URL, content type and charset are
			// passed through. Its root and own transaction ids are passed last. The second-to-last
			// boolean is !useAsync, so Async=false makes the image synchronous.
			TransactionRuntimeImage image = new TransactionRuntimeImage(
					transactionName,
					persistance,
					storeOutput,
					parameters, expiration,
					TransactionManager.getDefaultBreakpointTimeout(),
					false,
					action.getLocalServiceConnection().getCookies(),
					action.getUser(),
					level,
					false,
					runnerType,
					action.getTransactionInstance().getServerUrl(),
					null,
					"*",
					action.getTransactionInstance().getOutputContentType(),
					false,
					action.getTransactionInstance().getCharSet(),
					!useAsync,
					action.getTransactionInstance().logsToBePosted(),
					action.getTransactionInstance().getRootTransactionId(),
					action.getTransactionInstance().getTransactionId()
					);

			// The third argument is true when either the action traces or the calling transaction
			// is temporary.
			instance = TransactionManager.load(image, new TransactionLogger(transactionName, action), action.isTrace() || action.getTransactionInstance().isTemp(), logToStats);
			if (instance != null) {
				// The new instance's id is published through the TransactionID output.
				action.setActionResult("TransactionID", instance.getTransactionId());

				// The instance is cached only when no accompaniment data is present and the action
				// is not a non-legacy reset. For example, reset=false caches it and later runs
				// reuse it, while reset=true on a non-legacy action loads a new instance every
				// time. A legacy action with reset=true still caches.
				if (action.containsAccompanimentData(actionName) || (reset && !action.isLegacy())) {
					// do nothing - the instance is not cached
				} else {
					action.setAccompanimentData(new TransactionStore(actionName, instance, legacy), true);
				}
			}
		} else {
			// A reused instance keeps its old variable values, so the action's current values are
			// pushed into the "Transaction" namespace first. Every declared input is set, even if
			// the action has no variable of that name.
			NamedSet<DescribedVariantData> inputDefs = instance.getInputDefinitions();
			NamedSet<DescribedVariantData> outputDefs = instance.getOutputDefinitions();
			if (inputDefs != null) {
				for (DescribedVariantData inputParam : inputDefs) {
					String name = inputParam.getName();
					VariantData value = action.getActionVariable(name, false);
					instance.setVariable(new VariableName("Transaction", name), value, true);
				}
			}
			if (outputDefs != null) {
				// Outputs are pushed only where the action holds a same-named variable, so other
				// outputs keep the instance's values.
				for (DescribedVariantData outputParam : outputDefs) {
					String name = outputParam.getName();
					// The action is asked directly whether it has a variable of this name.
					if (action.containsActionVariable(name)) {
						VariantData value = action.getActionVariable(name, false);
						instance.setVariable(new VariableName("Transaction", name), value, true);
					}
				}
			}
		}

		
		// Stays empty unless the run reports status details or throws.
		String lastError = ""; 
		try {
			instance.run();
			lastError = instance.getStatusDetails();
			// Only FAILED, or a TransactionRunException, makes the action unsuccessful.
			// TERMINATED, SUCCEEDED and any other status count as success.
			switch (instance.getStatus()) {
				case TERMINATED:
				case SUCCEEDED:
					succeeded = true;
					break;
				case FAILED:
					break;
				default:
					succeeded = true;
					break;
			}
		} catch (TransactionRunException e) {
			// A run exception leaves succeeded false and makes its message the LastErrorMessage.
			lastError = e.getMessage();
		}
		
		// Outputs are copied back whatever the status, including after a failed run.
		NamedSet<DescribedVariantData> outputs = instance.getOutputs();
		
		if(outputs != null){
			for(DescribedVariantData output : outputs){
				action.setActionResult(output.getName(), output);
			}
		}
		
		// Input values are read back from the instance, so any change the called transaction made
		// to its inputs shows up on the action's variables.
		NamedSet<DescribedVariantData> inputDefs = instance.getInputDefinitions();
		if (inputDefs != null) {
			for (DescribedVariantData inputParam : inputDefs) {
				String name = inputParam.getName();
				VariantData value = instance.getVariable(new VariableName("Transaction", name), true);
				action.setActionResult(name,  value);
			}
		}
		action.setActionResult("LastErrorMessage", lastError);
		return succeeded;
	}

	public static void initDynTransaction(IActionInstance action,
			String transactionName,
			boolean useAsync,
			String persist, 
			boolean storeOutput,
			long expiration,
			XMLDataType inputs) throws TransactionLoadException, InvalidCollectionException, InvalidVariableException, DataConversionException  {
		try{
			// Each ContextItem's Name and typed Value become an action variable. The type comes
			// from the schema data type of the Value element, so the designer shows these inputs
			// as dynamic properties.
			NodeList nodes = inputs.selectNodes("//ContextItem");
			int inputSetSize = nodes.getLength();
			if(inputSetSize > 0){
				for (int i = 0; i < inputSetSize; i++) {
					Node node = nodes.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element elem = (Element) node;
						if (node.getNodeName().equals("ContextItem")) {
							String name = XMLHandler.getElementValueByTagName(elem, "Name");
							Element valElem = XMLHandler.getElementByTagName(elem, "Value");
							String typeStr = XMLHandler.getSchemaDataType(valElem);
							VariantDataTypes type = VariantDataTypes.getTypeFromSchema(typeStr);
							VariantData value = VariantData.createVariantDataByType(type, XMLHandler.getElementValueByTagName(elem, "Value"));
							// Reserved names are logged at WARN and skipped. This keeps the XML
							// from overriding settings such as TransactionName or Async.
							if(TRX_CALL_PARAMETERS_TO_IGNORE.contains(name)){
								String message = "Attempt to override restricted parameter:" + name; 
								action.log(LogLevel.WARN, message);
							} else {
								action.setActionResult(name, value);
							}
						}
					}
				}
			}
		}
		catch(Exception e){
			//Nothing will happen if this can't be done.
		}

	}
	/**
	 * Runs the transaction named by transactionName, passing all non-reserved action variables
	 * (plus any values from the "Inputs" context that were not set directly) as its inputs.
	 * Persist, LogLevel and LogType are inherited from the calling transaction when set to "INHERIT".
	 * @param action - the action instance this invocation belongs to.
	 * @param transactionName - the transaction to run.
	 */
	@Action(name = "DynamicTransactionCall", icon = "/com/sap/xmii/bls/executables/actions/logic/icons/dynamic_trx.png")
	@ActionInitialization(initializeMethod = "initDynTransaction")
	@HasDynamicProperties(loader = TransactionPropertyLoader.class)
	@Outputs(names = { "Existed", "LastErrorMessage", "TransactionID" }, types = { VariantDataTypes.BOOLEAN, VariantDataTypes.STRING, VariantDataTypes.LONG })
	@ConfigurationDialog(dialogClass = TransactionContextDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean dynamicTransaction(IActionInstance action,
			@Input(name = "TransactionName") String transactionName,
			@Input(name = "Async") boolean useAsync,
			@Input(name = "Persist", defaultValue = "INHERIT") String persist,
			@Input(name = "LogLevel", defaultValue = "INHERIT") String logLevel,
			@Input(name = "LogType", defaultValue = "INHERIT") String logType,
			@Input(name = "StoreTransactionOutput") boolean storeOutput,
			@Input(name = "Expiration", defaultValue = "-1") long expiration) throws InvalidVariableException, TransactionLoadException, InvalidTransactionException,
				PersistenceException, DataConversionException{
		// Succeeded starts false and Existed starts true; the checks below change them.
		boolean succeeded = false;
		boolean existed = true;
		TransactionInstance instance = null;
		String lastError = "";

		// A missing name or an unknown transaction is not an error. The action succeeds with
		// Existed=false, so callers must read Existed to tell a skipped call from a real run.
		if (StringUtil.isNullOrEmpty(transactionName)) {
			action.log(LogLevel.WARN, "No transaction name specified");
			succeeded = true;
			existed = false;
		} else {
			if (!TransactionManager.checkForTransaction(transactionName, action.getUser())) {
				action.log(LogLevel.WARN, "Transaction [" + transactionName + "] could not be found");
				succeeded = true;
				existed = false;
			} else {
				action.log(LogLevel.INFO, "Loading transaction [" + transactionName + "]");
				RunnerType runnerType = action.getTransactionInstance().getRunner();
				if (runnerType == null) {
					runnerType = RunnerType.DEFAULT;
				}
				// Expiration and the settings below resolve exactly as in transaction: negative
				// means the default, statistics logging forces persist/DEBUG/BASIC_DEBUG, and
				// INHERIT takes the caller's setting.
				if (expiration < 0) {
					expiration = TransactionManager.getDefaultExpiration();
				}

				PersistenceType persistance = null;
				LogLevel level = null;
				boolean logToStats = action.getTransactionInstance().logStats();
				if (logToStats) {
					persistance = PersistenceType.ALWAYS_PERSIST;
					level = LogLevel.DEBUG;
					runnerType = RunnerType.BASIC_DEBUG;
				} else {
					if (persist.equalsIgnoreCase(INHERIT_VALUE)) {
						persistance = action.getTransactionInstance().getPersistence();
					} else {
						persistance = TransactionManager.getPersistenceTypeFromString(persist);
					}

					if (logLevel.equalsIgnoreCase(INHERIT_VALUE)) {
						level = action.getTransactionInstance().getLevel();
					} else {
						level = LogLevel.getLevel(logLevel);
					}

					if (logType.equalsIgnoreCase(INHERIT_VALUE)) {
						runnerType = action.getTransactionInstance().getRunner();
					} else {
						runnerType = RunnerType.getRunnerType(logType);
					}
				}
				//now get all of the values
				Map<String, VariantData> parameters = populateParameters(action.getActionVariableMap());

				// The "Inputs" XML is parsed as a context and fills only parameters that are
				// absent or null. For example, a variable Qty=5 with Inputs holding Qty=3 and
				// Lot=A keeps Qty=5 and adds Lot=A. "Inputs" is not reserved, so it is also
				// forwarded itself.
				VariantData configuredInputs = parameters.get("Inputs");
				if(configuredInputs!=null){
					XMLDataType inputDoc = configuredInputs.xmlValue(); 
					if (inputDoc!=null && !inputDoc.isEmpty()) {
						Context ctx = new Context();
						ctx.LoadFromNode(ComponentCatalogManager.getLocalInstance(), inputDoc.getDocument().getDocumentElement());
						if (ctx != null && ctx.size() > 0) {
							int n = ctx.size();
							for (int i = 0; i < n; i++) {
								ContextItem ctxitem = (ContextItem) ctx.get(i);
								Object inputParam = ctxitem.getValue();
								VariantData directParam = parameters.get(ctxitem.getName());
								// Context items whose value is null or not a VariantData are
								// skipped.
								if (inputParam != null && inputParam instanceof VariantData) {
									if (directParam == null || directParam.isNull()) {
										parameters.put(ctxitem.getName(), (VariantData) inputParam);
									}
								}
							}
						}
					}
				}

				TransactionRuntimeImage image = new TransactionRuntimeImage(
					transactionName,
					persistance,
					storeOutput,
					parameters,
					expiration,
					TransactionManager.getDefaultBreakpointTimeout(),
					false,
					action.getLocalServiceConnection().getCookies(),
					action.getUser(),
					level,
					false,
					runnerType,
					action.getTransactionInstance().getServerUrl(),
					null,
					"*",
					action.getTransactionInstance().getOutputContentType(),
					false,
					action.getTransactionInstance().getCharSet(),
					!useAsync,
					action.getTransactionInstance().logsToBePosted(),
					action.getTransactionInstance().getRootTransactionId(),
					action.getTransactionInstance().getTransactionId()
				);

				// Nothing is cached here, so each execution loads and runs a new instance.
				instance = TransactionManager.load(image,
					new TransactionLogger(transactionName, action),
					action.isTrace() || action.getTransactionInstance().isTemp(),
					logToStats
				);
				action.setActionResult("TransactionID", instance.getTransactionId());
				boolean getTrxOutputs = false;
				try {
					if (action.isLevelActive(LogLevel.INFO)) {
						String runMethod = "Synchronously";
						if (useAsync) {
							runMethod = "Asynchronously";
						}
						action.log(LogLevel.INFO, "Running transaction [" + transactionName + "] " + runMethod);
					}
					instance.run();
					lastError = instance.getStatusDetails();
					// Success follows the same rule as in transaction. Outputs are collected only
					// for TERMINATED or SUCCEEDED, so any other status succeeds without copying
					// outputs.
					switch (instance.getStatus()) {
						case TERMINATED:
						case SUCCEEDED:
							succeeded = true;
							getTrxOutputs = true;
							break;
						case FAILED:
							break;
						default:
							succeeded = true;
							break;
					}
				} catch (TransactionRunException e) {
					lastError = e.getMessage();
				}
				
				action.log(LogLevel.INFO, "Call to transaction [" + transactionName + "] completed.");
				if(getTrxOutputs){
					for(DescribedVariantData output : instance.getOutputs()){
						action.setActionResult(output.getName(), output);
					}
				} 
			}
		}
		// A non-empty status detail is logged at WARN even when the run succeeded.
		if (!StringUtil.isNullOrEmpty(lastError)) {
			action.log(LogLevel.WARN, lastError);
		}
		action.setActionResult("LastErrorMessage", lastError);
		action.setActionResult("Existed", existed);
		return succeeded;
	}

	@Action(name = "Pause", icon = "/com/sap/xmii/bls/executables/actions/logic/icons/Pause.png")
	@ConfigurationDialog(localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static void pause(IActionInstance action,
			@Input(name = "Delay", defaultValue = "1000", validator = NonNegativeValidator.class)
			int delay) {
		try {
			// A negative delay never reaches the loop: the sleep throws and the catch below logs
			// its message at ERROR.
			if (delay < 0) {
				// a negative delay makes Thread.sleep throw; the exception is logged below
				Thread.sleep(delay);
			}
			ITransactionInstance instance = action.getTransactionInstance();
			long startTimeNano = System.nanoTime();
			long startTimeMilli = System.currentTimeMillis();
			// The deadline uses wall-clock milliseconds, while the elapsed time reported at the
			// end uses nanoTime. The first remaining time always equals the delay.
			long expectedEnd = startTimeMilli + delay;
			long left = expectedEnd - startTimeMilli;
			action.log(LogLevel.DEBUG, "Time Left(1): " + left + " ms. [st: " + startTimeMilli + ", eet: " + expectedEnd + ", delay: " + delay + "]");
			// sleep in slices so a terminating transaction is noticed early
			while (!instance.isTerminating() && left > 0) {
				// Each slice is capped at 500 ms. For example, a delay of 1200 sleeps about 500,
				// 500, then 200 ms, with the remaining time recomputed from the clock after each
				// slice.
				if (left > PAUSE_INTERVAL_TIME / NS_PER_MS) {
					left = PAUSE_INTERVAL_TIME / NS_PER_MS;
				}
				Thread.sleep(left);
				long thisTime = System.currentTimeMillis();
				left = expectedEnd - thisTime;
				action.log(LogLevel.DEBUG, "Time Left(2): " + left + " ms. [st: " + startTimeMilli + ", eet: " + expectedEnd + ", delay: " + delay + ", this: " + thisTime + "]");
			}
			// A zero delay skips the loop and logs completion after almost no time.
			double msTime = convertFromNSToMS(System.nanoTime() - startTimeNano);
			// Termination is checked again so the log says whether the pause ended early.
			if (instance.isTerminating()) {
				action.log(LogLevel.DEBUG, "Transaction is terminating after " + msTime + " ms");
			} else {
				action.log(LogLevel.DEBUG, "Pause completed after " + msTime + " ms");
			}

		} catch(Exception ex) {
			action.log(LogLevel.ERROR, ex.getMessage());
		}
	}

	/**
	 * Applies the same reserved-name filter as transaction. Null values are kept.
	 */
	private static Map<String,VariantData> populateParameters(Map<VariableName,VariantData> values) throws DataConversionException{
		Map<String, VariantData> parameters = new HashMap<>();
		for (Entry<VariableName, VariantData> entry : values.entrySet()) 
		{
			String paramName = entry.getKey().name;
			if (!TRX_CALL_PARAMETERS_TO_IGNORE.contains(paramName))
			{
				VariantData value = entry.getValue();
				// XML values are replaced by a new VariantData built from them, which may throw
				// DataConversionException. Values of other types are put in unchanged.
				if(value!=null && value.getType()==VariantDataTypes.XML){
					value = new VariantData(value);
				}
				parameters.put(paramName,value);
			}
		}

		return parameters;
	}
	
	@Action(name = "Throw", icon = "/com/sap/xmii/bls/executables/actions/logic/icons/throw.png")
	@ConfigurationDialog(localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static void throwAction(IActionInstance action, @Input(name = "Message") String message, @Input(name = "Enable", defaultValue = "true") boolean enable) {
		// Throwing happens only when Enable is true and the action implements
		// IExceptionManipulator; the exception is raised by throwException.
		if (enable && action != null && action instanceof IExceptionManipulator) {
			if (action.isTrace()) {
				action.log(LogLevel.DEBUG, "Throw exception with message \"" + message + "\"");
			}
			IExceptionManipulator manipulator = (IExceptionManipulator) action;
			manipulator.throwException(message);
		} else if (action.isTrace()) {
			action.log(LogLevel.DEBUG, "Throw action ignored, enable is false");
		}
	}

	@Action(name = "ExceptionEnabler", icon = "/com/sap/xmii/bls/executables/actions/logic/icons/enableThrow.png")
	@ConfigurationDialog(localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static void enabler(IActionInstance action,
			@Input(name = "EnableActionExceptions", defaultValue = "true") boolean enableAction,
			@Input(name = "EnableLinkExceptions", defaultValue = "true") boolean enableLink) {
		// Both flags are set together from this action's inputs. An action that does not implement
		// IExceptionManipulator is left unchanged and nothing is logged.
		if (action != null && action instanceof IExceptionManipulator) {
			if (action.isTrace()) {
				action.log(LogLevel.DEBUG, "Set throw exception on error [Actions=" + enableAction + ", Links="
						+ enableLink + "]");
			}
			IExceptionManipulator manipulator = (IExceptionManipulator) action;
			manipulator.enableActionExceptions(enableAction);
			manipulator.enableLinkExceptions(enableLink);
		}
	}

}
