/*
 * Exposes one action's view of a running transaction. Nearly every call is forwarded to the
 * transaction instance, and the action supplies the group name under which action variables are
 * read and written. The node runner receives exception raising and the exception-enable switches.
 * Variable names are built as a VariableName of the action name plus the short name, so two
 * actions can use the same short name without clashing. Log messages are prefixed with the action
 * name before they reach the transaction log. The three references are set once in the constructor
 * and shared by clones.
 */
package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.BinaryData;
import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.ITimestampGenerator;
import com.sap.lhcommon.common.LogEntry;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.Named;
import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bls.engine.exceptionhandling.ExceptionType;
import com.sap.xmii.bls.engine.exceptionhandling.IExceptionManipulator;
import com.sap.xmii.bls.sdk.IAccompanimentData;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.RemoteServiceConnection;
import com.sap.xmii.system.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents an instance of an action.
 * It contains all the data that an instance of a transaction
 * might need.
 * 
 *
 */
public class ActionInstance implements IActionInstance, IExceptionManipulator {

	/**
	 * Transaction instance that holds variables, accompaniment data, the log and connections;
	 * almost every method forwards to it.
	 */
	private ITransactionInstance instance;
	/**
	 * Action whose name serves as both the variable group and the log prefix, and whose type name
	 * getType reports.
	 */
	private ReflectiveAction action;
	/**
	 * Runner that receives throwException and the action and link exception switches.
	 */
	private INodeRunner runner;
	
	/**
	 * Static logger for debug output when a typed result cannot be converted; it is separate from
	 * the transaction log used by the log methods.
	 */
	private static final Logger LOG = new Logger(ActionInstance.class);

	/**
	 * Creates a new ActionInstance object.
	 * 
	 * @param instance
	 *            the parent transaction instance.
	 * @param node
	 *            the action this instance belongs to.
	 * @param runner
	 *            the runner executing the action.
	 */
	public ActionInstance(ITransactionInstance instance,
			ReflectiveAction node, INodeRunner runner) {
		this.instance = instance;
		this.action = node;
		this.runner = runner;
	}
	
	@Override
	public String getTransactionName() {
	    return instance.getTransactionName();
	}

	@Override
	public boolean containsAccompanimentData(String name) {
		return instance.containsAccumpanimentData(name);
	}

	@Override
	public RemoteServiceConnection createRemoteServiceConnection(String server,
			boolean local) {
		return instance.createRemoteServiceConnection(server, local);
	}
	
	@Override
	public RemoteServiceConnection createRemoteServiceConnection(String server) {
		return instance.createRemoteServiceConnection(server);
	}

    @Override
	public IAccompanimentData getAccompanimentData(String name) {
		return instance.getAccumpanimentData(name);
	}

	@Override
	public LocalServiceConnection getLocalServiceConnection() {
		return instance.getLocalServiceConnection();
	}

	@Override
	public User getUser() {
		return instance.getUser();
	}

	@Override
	public ITransactionInstance getTransactionInstance() {
		return instance;
	}

    /**
     * Looks the variable up in the group named after the action, so action "Calc" and name "Out"
     * resolve to VariableName("Calc", "Out").
     */
    @Override
	public VariantData getActionVariable(String name, boolean asReference)
			throws InvalidVariableException {
		return instance.getVariable(
				new VariableName(getAction().getName(), name), asReference);
	}
    
    /**
     * Defaults asReference to false, whereas the one-argument getFullyQualifiedVariable passes
     * true.
     */
    @Override
	public VariantData getActionVariable(String name)
			throws InvalidVariableException {
		return getActionVariable(name, false);
	}

	@Override
	public boolean setAccompanimentData(IAccompanimentData element,
			boolean overwrite) {
		return instance.setAccumpanimentData(element, overwrite);
	}

	@Override
	public boolean removeAccompanimentData(String name) {
		return instance.removeAccumpanimentData(name);
	}

	@Override
	public List<LogEntry> getEntries() {
		return instance.getEntries();
	}

    @Override
    public LogLevel getLevel() {
        return instance.getLevel();
    }


	@Override
	public boolean isLevelActive(LogLevel level) {
		return instance.isLevelActive(level);
	}

	@Override
	public void log(LogLevel level, String message, Throwable e) {
		// The prefix has no separating space, so action "Calc" logging "done" produces
		// "[Calc]done"; the other two log overloads apply the same prefix.
		instance.log(level, "[" + getName() + "]" + message, e);
	}

	@Override
	public void log(LogLevel level, String message) {
		instance.log(level, "[" + getName() + "]" + message);
	}
	
	@Override
	public void log(LogLevel level, String message, boolean force) {
		instance.log(level, "[" + getName() + "]" + message, force);
	}
	
	@Override
	public boolean isTrace() {
		return instance.isTrace();
	}
	
	@Override
	public void attachTimestampGenerator(
			ITimestampGenerator generator) {
		// Unlike the other delegating methods, this one is guarded against a null transaction
		// instance, so it does nothing when none was given.
		if (instance != null)
			instance.attachTimestampGenerator(generator);
	}
	
	@Override
	public LogEntry getLastEntry() {
		return instance.getLastEntry();
	}

	/**
	 * Returns the same ReflectiveAction passed to the constructor, typed as IAction.
	 */
	public IAction getAction() {
		return action;
	}

	@Override
	public boolean setActionResult(String name, boolean value)
			throws InvalidVariableException, DataConversionException {
		// Each primitive and String overload wraps the value in a VariantData and funnels into the
		// VariantData overload, so all of them write to the action's group in the same way.
		return setActionResult(name, new VariantData(value));
	}

	@Override
	public boolean setActionResult(String name, String value)
			throws InvalidVariableException, DataConversionException {
		return setActionResult(name, new VariantData(value));
	}

    @Override
	public boolean setActionResult(String name, int value)
			throws InvalidVariableException, DataConversionException {
		return setActionResult(name, new VariantData(value));
	}

    @Override
	public boolean setActionResult(String name, long value)
			throws InvalidVariableException, DataConversionException {
		return setActionResult(name, new VariantData(value));
	}

    @Override
	public boolean setActionResult(String name, short value)
			throws InvalidVariableException, DataConversionException {
		return setActionResult(name, new VariantData(value));
	}

    @Override
	public boolean setActionResult(String name, byte value)
			throws InvalidVariableException, DataConversionException {
		return setActionResult(name, new VariantData(value));
	}

    @Override
	public boolean setActionResult(String name, float value)
			throws InvalidVariableException, DataConversionException {
		return setActionResult(name, new VariantData(value));
	}

    @Override
	public boolean setActionResult(String name, double value)
			throws InvalidVariableException, DataConversionException {
		return setActionResult(name, new VariantData(value));
	}

    @Override
	public boolean setActionResult(String name, XMLDataType value)
			throws InvalidVariableException {
   	    // The XML, binary and password overloads turn a DataConversionException into an
   	    // InvalidVariableException, so callers see only one checked exception. The conversion
   	    // failure is kept as the cause and logged at debug level under "transaction:action".
   	    try {
			return setActionResult(name, new VariantData(value));
		}
		catch (DataConversionException e1) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(getTransactionName() + ":" + getName(), e1);
			}
			// The message embeds the value's string form, for example "Unable to set variable Out
			// to <value>."
			throw new InvalidVariableException("Unable to set variable "
					+ name + " to " + value + ".", e1);
		}
	}

    @Override
	public boolean setActionResult(String name, BinaryData value)
			throws InvalidVariableException {
		try {
			return setActionResult(name, new VariantData(value));
		}
		catch (DataConversionException e1) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(getTransactionName() + ":" + getName(), e1);
			}
			throw new InvalidVariableException("Unable to set variable "
					+ name + " to " + value + ".", e1);
		}
	}

    @Override
	public boolean setActionResult(String name, PasswordData value)
			throws InvalidVariableException {
		try {
			return setActionResult(name, new VariantData(value));
		}
		catch (DataConversionException e1) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(getTransactionName() + ":" + getName(), e1);
			}
			throw new InvalidVariableException("Unable to set variable "
					+ name + " to " + value + ".", e1);
		}
	}

	@Override
	public boolean setActionResult(String name, VariantData value)
			throws InvalidVariableException, DataConversionException {
		// Writes with false as the third setVariable argument, while BaseControl.setValue passes
		// true.
		return instance.setVariable(new VariableName(action.getName(), name),
				value, false);
	}

    @Override
	public boolean containsActionVariable(String name) {
		return instance
				.containsVariable(new VariableName(action.getName(), name));
	}
    
    @Override
    public String getName() {
        return action.getName();
    }

	/**
	 * Creates a new wrapper that shares the same instance, action and runner references;
	 * cloneNamed does the same.
	 */
	public Named cloneValue() {
		return new ActionInstance(instance, action, runner);
	}

	@Override
	public Map<VariableName, VariantData> getActionVariableMap() {
		// The result map is created up front, so callers receive a non-null map even when the
		// group's names cannot be listed.
		Map<VariableName, VariantData> items = new HashMap<VariableName, VariantData>();
		String group = action.getName();
		try {
			List<VariableName> names = instance.getVariableNames(group);
			if (names != null) {
				for (VariableName name : names) {
					try {
						// Values are fetched as references; a variable that fails to resolve is
						// left out and the rest are still collected.
						items.put(name, instance.getVariable(name, true));
					}
					catch (InvalidVariableException e) {
						// Continue processing
					}
				}
			}
		}
		catch (InvalidVariableException e) {
			// If the group's names cannot be listed, the failure is logged at ERROR level on the
			// transaction and the still-empty map is returned.
			instance.log(LogLevel.ERROR, " For Transaction : " + instance.getOriginalPath() + "Unable to retrieve variabel names for group: " + group, e);
		}
		return items;
	}

	@Override
	public VariantData getFullyQualifiedVariable(String name, boolean asReference) throws InvalidVariableException {
		// Takes the whole name as one string and does not prepend the action name, so variables of
		// other groups can be read.
		return instance.getVariable(new VariableName(name), asReference);
	}

	@Override
	public VariantData getFullyQualifiedVariable(String name) throws InvalidVariableException {
		return getFullyQualifiedVariable(name, true);
	}

	@Override
	public Named cloneNamed() {
		return new ActionInstance(instance, action, runner);
	}
	
	public ILogWriter getBaseLogger() {
		return instance.getBaseLogger();
    }

	@Override
	public String getType() {
		return action.getTypeName();
	}

	@Override
	public void throwException(String message) {
		// The user message is passed both as text and as the message of a new Exception tagged
		// USER_EXCEPTION; false is passed as the runner's first argument.
		runner.throwException(false, action, instance, message, ExceptionType.USER_EXCEPTION, new Exception(message));
	}
	
	@Override
	public void enableActionExceptions(boolean enableAction) {
		// Both exception switches are forwarded to the runner; this object keeps no flag of its
		// own.
		runner.enableActionExceptions(enableAction);
	}
	
	@Override
	public void enableLinkExceptions(boolean enableLink) {
		runner.enableLinkExceptions(enableLink);
	}
	
	@Override
	public boolean isLegacy() {
		return instance.isLegacy();
	}
	
	@Override
	public boolean setActionResult(String name, String value, boolean convertToXML) throws InvalidVariableException, DataConversionException {
		// The string is first stored as a string VariantData, and its primary type is changed to
		// XML only when convertToXML is true; a failed conversion throws DataConversionException
		// before anything is written.
		VariantData xmlData = new VariantData(value);
		if(convertToXML){
			xmlData.changePrimaryType(VariantDataTypes.XML, true);
		}
		return instance.setVariable(new VariableName(action.getName(), name), xmlData, false);
	}
	
	/**
	 * Both thread-name notifications are null-guarded. This one sets the transaction's thread
	 * name, while fireSubThreadNameChanged sets the action thread name.
	 */
	public void fireThreadNameChanged(String threadName){
		if(instance != null){
			instance.setTrxThreadName(threadName);
		}
	}
	
	@Override
	public void fireSubThreadNameChanged(String threadName){
		if(instance != null){
			instance.setActionThreadName(threadName);
		}
	}
	
}
