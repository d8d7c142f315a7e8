/*
 * Holds a snapshot of one action's transaction state so it can act as both the action instance and
 * its transaction instance. The constructor copies the live transaction's settings into a
 * TransactionRuntimeImage and reads that action's variables into two maps. While the transient
 * transactionInstance reference is set, most calls are forwarded to it. Once it is null, for
 * example after deserialization, calls fall back to the local accompaniment set, the variable
 * maps, instanceData and a RunnerLogger. The logging fallbacks read the logger field directly, so
 * getLogger, getBaseLogger or createLogger must run before them.
 */
package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.BinaryData;
import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.ITimestampGenerator;
import com.sap.lhcommon.common.LogEntry;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.Named;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.EvaluationException;
import com.sap.lhcommon.mock.servlet.MockHttpServletRequest;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bls.engine.debugging.BreakpointImage;
import com.sap.xmii.bls.engine.exceptionhandling.ExceptionPayload;
import com.sap.xmii.bls.engine.loggers.RunnerLogger;
import com.sap.xmii.bls.exceptions.TransactionTerminationException;
import com.sap.xmii.bls.gui.workbench.core.ActionState;
import com.sap.xmii.bls.sdk.IAccompanimentData;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.RemoteServiceConnection;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

public class DataBufferActionInstance implements IActionInstance, 
		ITransactionInstance, Serializable {
	/*
	 * A mock object for transaction state and up-link.
	 */
	private static final Logger LOG = new Logger(DataBufferActionInstance.class);
	private static final long serialVersionUID = 1L;
	private String name;
	private final String type;
	private String serverUrl;
	private TransactionRuntimeImage instanceData;
	private String bufferedActionName;
	private LogLevel level;
	private NamedSet<IAccompanimentData> accompData;
	private HashMap<VariableName, VariantData> actionVariableMap;
	private HashMap<VariableName, VariantData> fullyQualifiedValues;
	private String transactionName;
	private boolean legacyFlag;
	private boolean trace;
	/**
	 * Transient fields are not serialized, so a deserialized instance has no live transaction,
	 * action, logger or local connection and uses only the local fallbacks.
	 */
	private transient LocalServiceConnection localConnection = null;
	private transient ILogWriter logger;
	private transient ITransactionInstance transactionInstance;
	private transient IAction action;
	private final boolean logStats;
	
	/**
	 * Whether this instance runs in buffered mode.
	 */
	private boolean buffered = false;

	/**
	 * Copy constructor.
	 */
	private DataBufferActionInstance(DataBufferActionInstance copy) {
		// The copy shares instanceData, the live transaction and the action with the source. The
		// accompaniment set and both variable maps get their own containers, so adding or removing
		// entries in one copy does not change the other.
		this.name = copy.name;
		this.serverUrl = copy.serverUrl;
		this.instanceData = copy.instanceData;
		this.accompData = copy.accompData.clone();
		// The buffered action name is reset to an empty string rather than copied, so a logger
		// created on the copy has that empty name.
		this.bufferedActionName = "";
		this.level = copy.level;
		this.transactionName = copy.transactionName;
		this.transactionInstance = copy.transactionInstance;
		this.action = copy.action;
		this.legacyFlag = copy.legacyFlag;
		this.trace = copy.trace;
		this.type = copy.type;
		// The logger and local connection are not copied and are built lazily on first use. The
		// buffered flag starts false through its field initializer.
		this.logStats = copy.logStats;
		//Copy HashMaps without copying their referents.
		this.actionVariableMap = (HashMap<VariableName, VariantData>)copy.actionVariableMap.clone();
		this.fullyQualifiedValues = (HashMap<VariableName, VariantData>)copy.fullyQualifiedValues.clone();
	}
	
	public DataBufferActionInstance(ITransactionInstance instance, ReflectiveAction action){
		this.name = action.getName();
		this.serverUrl = instance.getServerUrl();
		this.legacyFlag = instance.isLegacy();
		this.trace = instance.isTrace();
		// Every runtime setting is read once from the live instance here, so later getters return
		// these captured values even if the live instance changes.
		this.instanceData = new TransactionRuntimeImage(instance.getTransactionName(),
					instance.getPersistence(), 
					instance.getStoreOutput(), 
					instance.getParameters(), 
					instance.getExpiration(), 
					instance.getBreakpointTimeout(), 
					instance.allowBreaks(), 
					instance.getCookies(), 
					instance.getUser(), 
					instance.getLevel(), 
					instance.isTemp(), 
					instance.getRunner(), 
					instance.getServerUrl(), 
					instance.getOriginalPath(), 
					instance.getOutputParameter(), 
					instance.getOutputContentType(), 
					instance.isOutputBinary(), 
					instance.getCharSet(), 
					instance.isSync(), 
					instance.logsToBePosted(),
					instance.getRootTransactionId(),
					instance.getTransactionId());
		// The transaction id is set again after construction, on top of the id passed to the
		// constructor.
		this.instanceData.setTransactionId(instance.getTransactionId());
		this.accompData = instance.getAllAccompanimentData();
		this.bufferedActionName = "";
		this.level = instance.getLevel();
		this.transactionName = instance.getTransactionName();
		this.transactionInstance = instance;
		this.action = action;
		this.type = action.getTypeName();
		this.actionVariableMap = new HashMap<VariableName, VariantData>();
		this.fullyQualifiedValues = new HashMap<VariableName, VariantData>();
		this.logStats = instance.logStats();
		try {
			// Only the variables the live instance lists for this action's name are loaded. Each
			// readable value is placed under the same key in both maps, so both maps share one
			// VariantData object per variable.
			for (VariableName name: instance.getVariableNames(action.getName())) {
				try{
					VariantData data = instance.getVariable(name, false);
					this.actionVariableMap.put(name, data);
					this.fullyQualifiedValues.put(name, data);
				}catch(InvalidVariableException iv) {
					//Skip variables that cannot be read.
				}
			}
		}catch(InvalidVariableException iv2) {
			//Leave the variable maps empty.
		}
	}

	/**
	 * Returning this when there is no live transaction sends setActionResult and the thread-name
	 * notifications to this object's own setVariable and thread-name methods.
	 */
	public ITransactionInstance getTransactionInstance(){
		if (transactionInstance == null){
			return this;
		} else {
			return transactionInstance;
		}
	}
	public String getTransactionName(){
		return transactionName;
	}
	public TransactionRuntimeImage getInstanceData() {
		return instanceData;
	}

	/**
	 * Builds the logger from the buffered action name, the captured level and the trace flag. Each
	 * call replaces any earlier logger along with its entries.
	 */
	public void createLogger(){
		logger = new RunnerLogger(bufferedActionName, level, trace);
	}
	
	/**
	 * Flag to set buffered mode.
	 */
	public void setBuffered(boolean buffered){
		this.buffered = buffered;
	}
	public boolean isBuffered(){
		return buffered;
	}

	/**
	 * Creates the logger lazily. This is one of the calls that must come before the logging
	 * fallbacks below, because those read the field without creating it.
	 */
	public ILogWriter getLogger() {
		if (logger == null){
			createLogger();
		}
		return logger;
	}
	
	public User getUser() {
		return instanceData.getUser();
	}

	/**
	 * The delegated branch calls the live instance's misspelled containsAccumpanimentData method.
	 * The fallback checks the local set by name.
	 */
	public boolean containsAccompanimentData(String name){
		if (transactionInstance != null) {
			return transactionInstance.containsAccumpanimentData(name);
		} else {
			return this.accompData.contains(name);
		}
	}
	
	public RemoteServiceConnection createRemoteServiceConnection(String server,
			boolean legacy){
		if (transactionInstance !=  null){
			return transactionInstance.createRemoteServiceConnection(server, legacy);
		} else {	
			// Without a live transaction, a new connection carries the cookies captured in
			// instanceData. No connection is cached.
			RemoteServiceConnection connection = new RemoteServiceConnection(server, legacy);
			connection.setCookies(instanceData.getCookies());
			return connection;
		}
	}

	public RemoteServiceConnection createRemoteServiceConnection(String server){
		return createRemoteServiceConnection(server, false);
	}

	
	public IAccompanimentData getAccompanimentData(String name){
		if (transactionInstance !=  null){
			return transactionInstance.getAccumpanimentData(name);
		} else {	
			// Falls back to this class's misspelled lookup, which reads the local accompaniment
			// set and returns whatever the set holds for the name.
			return getAccumpanimentData(name);
		}
	}

	public NamedSet<IAccompanimentData> getAllAccompanimentData(){
		if (transactionInstance !=  null){
			return transactionInstance.getAllAccompanimentData();
		} else {	
			return accompData;
		}
	}


	public boolean removeAccompanimentData(String name){
		if (transactionInstance !=  null){
			return transactionInstance.removeAccumpanimentData(name);
		} else {	
			return removeAccumpanimentData(name);
		}
	}
	
	public LocalServiceConnection getLocalServiceConnection(){
		if (transactionInstance !=  null){
			return transactionInstance.getLocalServiceConnection();
		} else {	
			// The mock request is built from the serverUrl field and UTF-8, a session is opened
			// for the captured user, and the captured cookies are attached. A connection is cached
			// only after it is built successfully.
			if (this.localConnection == null) {
				 try{
					 MockHttpServletRequest request = new MockHttpServletRequest(serverUrl, "UTF-8");
					 SessionHandler.create(request, instanceData.getUser(), true);
					 request.addCookies(instanceData.getCookies());
					 localConnection = new LocalServiceConnection(request);
				}catch(Exception e) {
					//The connection stays null if it cannot be created.
				}
			}
			return localConnection;
		}
	}
	
	public List<LogEntry> getEntries() {
		if (transactionInstance !=  null){
			return transactionInstance.getEntries();
		} else {	
			// This fallback reads the logger field directly and uses whatever logger was last
			// created.
			return logger.getEntries();		
		}
	}
	
	public LogLevel getLevel(){
		if (transactionInstance != null){
			return transactionInstance.getLevel();
		}else {
			return logger.getLevel();
		}
	}

	public boolean isLevelActive(LogLevel level){
		if (transactionInstance != null){
			return transactionInstance.isLevelActive(level);
		}else {
			return logger.isLevelActive(level);
		}
	}
	
	public void log(LogLevel level, String message, Throwable e){
		if (transactionInstance != null){
			transactionInstance.log(level, message, e);
		}else {
			logger.log(level, message, e);
		}		
	}
	
	public void log(LogLevel level, String message){
		if (transactionInstance != null){
			transactionInstance.log(level, message);
		}else {
			logger.log(level, message);
		}		
	}
	

	/**
	 * Without a live transaction, the force flag is dropped and the message goes through the
	 * ordinary two-argument log call.
	 */
	public void log(LogLevel level, String message, boolean force){
		if (transactionInstance != null){
			transactionInstance.log(level, message, force);
		}else {
			logger.log(level, message);
		}		
	}
	
	public boolean isTrace(){
		if (transactionInstance != null){
			return transactionInstance.isTrace();
		}else {
			return logger.isTrace();
		}		
	}
	
	public LogEntry getLastEntry(){
		if (transactionInstance != null){
			return transactionInstance.getLastEntry();
		}else {
			return logger.getLastEntry();
		}		

	}
	
	/**
	 * Unlike the other logging fallbacks, this one checks for a logger first. With neither a live
	 * transaction nor a logger, the generator is ignored.
	 */
	public void attachTimestampGenerator(ITimestampGenerator generator){
		if (transactionInstance != null){
			transactionInstance.attachTimestampGenerator( generator);
		}else if(logger != null){
			logger.attachTimestampGenerator( generator);
		}		
	}

	public VariantData getActionVariable(String name, boolean asReference)
			throws InvalidVariableException {
		// The key is built from this action's name plus the short name. The delegated branch
		// always asks for a reference whatever asReference says. The fallback reads
		// actionVariableMap and returns null for an unknown name.
		VariableName newName = new VariableName(this.name, name);	
		if (transactionInstance != null){
			return transactionInstance.getVariable(newName, true);
		}else {
			return actionVariableMap.get(newName);
		}	
	}

	public VariantData getActionVariable(String name)
			throws InvalidVariableException {
		return getActionVariable(name, false);
	}

	public boolean containsActionVariable(String name){
		// Builds the full name as action name, dot, short name. For action "Read1" and name
		// "Output" this is "Read1.Output".
		String newName = this.name + "." + name;
		boolean found = false;
		try{
			if (transactionInstance != null){
				found = transactionInstance.containsVariable(newName);
			}else {
				found = actionVariableMap.containsKey(new VariableName(newName));
			}
		}catch (Exception e) {
			LOG.error("Couldn't find action variable in actionMap: " + newName);
		}
		return found;
	}

	/**
	 * Returns the live map, not a copy. setVariable writes only to fullyQualifiedValues, so
	 * results set in fallback mode do not appear here.
	 */
	public java.util.Map<VariableName, VariantData> getActionVariableMap() {
		return actionVariableMap;
	}

	public VariantData getFullyQualifiedVariable(String name, boolean asReference)
			throws InvalidVariableException {
		// Always reads the local map, even when a live transaction exists, and ignores
		// asReference. Returns null when the name is absent.
		return fullyQualifiedValues.get(new VariableName(name));
	}
	
	public VariantData getFullyQualifiedVariable(String  name) throws InvalidVariableException {
		return getFullyQualifiedVariable(name, false);
	}
	
	public boolean setAccompanimentData(IAccompanimentData element,
			boolean overwrite) {
		if (transactionInstance != null){
			return transactionInstance.setAccumpanimentData(element, overwrite);
		} else {	
			return setAccumpanimentData(element, overwrite);
		}
	}
	
	public IAction getAction(){
		return this.action;
	}
	
	public boolean setActionResult(String name, boolean value)
			throws InvalidVariableException, DataConversionException {
		// In fallback mode these results reach setVariable on this object, which stores them in
		// fullyQualifiedValues.
		return this.getTransactionInstance().setVariable(new VariableName(this.name, name), new VariantData(value), true);
	}

	public boolean setActionResult(String name, String value)
			throws InvalidVariableException, DataConversionException {
		return this.getTransactionInstance().setVariable(new VariableName(this.name, name), new VariantData(value), true);
	}

	public boolean setActionResult(String name, int value)
			throws InvalidVariableException, DataConversionException {
		return this.getTransactionInstance().setVariable(new VariableName(this.name, name), new VariantData(value), true);
	}

	public boolean setActionResult(String name, long value)
			throws InvalidVariableException, DataConversionException {
		return this.getTransactionInstance().setVariable(new VariableName(this.name, name), new VariantData(value), true);
	}

	public boolean setActionResult(String name, short value)
			throws InvalidVariableException, DataConversionException {
		return this.getTransactionInstance().setVariable(new VariableName(this.name, name), new VariantData(value), true);
	}

	public boolean setActionResult(String name, byte value)
			throws InvalidVariableException, DataConversionException {
		return this.getTransactionInstance().setVariable(new VariableName(this.name, name), new VariantData(value), true);
	}

	public boolean setActionResult(String name, float value)
			throws InvalidVariableException, DataConversionException {
		return this.getTransactionInstance().setVariable(new VariableName(this.name, name), new VariantData(value), true);
	}

	public boolean setActionResult(String name, double value)
			throws InvalidVariableException, DataConversionException {
		return this.getTransactionInstance().setVariable(new VariableName(this.name, name), new VariantData(value), true);
	}

	public boolean setActionResult(String name, XMLDataType value)
			throws InvalidVariableException {
		// For the XML, binary and password overloads, a DataConversionException becomes a false
		// return. The other overloads let it propagate.
		try{
		return this.getTransactionInstance().setVariable(new VariableName(this.name, name), new VariantData(value), true);
		}catch(DataConversionException e) {
			return false;
		}
	}

	public boolean setActionResult(String name, BinaryData value)
			throws InvalidVariableException {
		try {
		return this.getTransactionInstance().setVariable(new VariableName(this.name, name), new VariantData(value), true);
		}catch(DataConversionException e) {
			return false;
		}
	}

	public boolean setActionResult(String name, PasswordData value)
			throws InvalidVariableException {
		try{
			return this.getTransactionInstance().setVariable(new VariableName(this.name, name), new VariantData(value), true);
		}catch(DataConversionException e) {
			return false;
		}
	}

	public boolean setActionResult(String name, VariantData value)
			throws InvalidVariableException, DataConversionException {
			// The value is wrapped in a new VariantData before it is stored, not stored as the
			// object passed in.
			return this.getTransactionInstance().setVariable(new VariableName(this.name, name), new VariantData(value), true);
	}

	public String getName() {
		return this.name;
	}

	public Named cloneNamed() {
		// Uses the copy constructor, so the clone gets its own accompaniment set and map
		// containers and an empty buffered action name.
		return new DataBufferActionInstance(this);
	}

	public boolean isLegacy() {
		return this.legacyFlag;
	}

	public String getType() {
		return this.type;
	}

	public boolean allowBreaks() {
		return this.instanceData.allowBreaks();
	}

	/**
	 * No state checks are made, so this never throws TransactionTerminationException.
	 */
	public void checkState(INode executable) throws TransactionTerminationException {
		//Do nothing.
	}

	public boolean containsAccumpanimentData(String name) {
		return this.accompData.contains(name);
	}

	public boolean containsVariable(String fullname) {
		try{
			// A name that VariableName rejects is reported as absent instead of throwing.
			return containsVariable(new VariableName(fullname));
		}catch (InvalidVariableException e) {
			return false;
		}
	}

	public boolean containsVariable(VariableName name) {
		// Checks only the local fully qualified map, even when a live transaction exists.
		return fullyQualifiedValues.containsKey(name);
	}

	public ILogWriter getBaseLogger() {
		if (logger == null){
			createLogger();
		}
		return logger;
	}

	public String getCharSet() {
		return this.instanceData.getCharSet();
	}

	public Cookie[] getCookies() {
		return this.instanceData.getCookies();
	}

	public long getExpiration() {
		return this.instanceData.getExpiration();
	}

	public long getBreakpointTimeout() {
		return this.instanceData.getBreakpointTimeout();
	}

	public String getOriginalPath() {
		return this.instanceData.getOriginalPath();
	}

	public String getOutputContentType() {
		return this.instanceData.getOutputContentType();
	}

	public String getOutputParameter() {
		return this.instanceData.getOutputParameter();
	}

	public Map<String, VariantData> getParameters() {
		return this.instanceData.getParameters();
	}

	public PersistenceType getPersistence() {
		return this.instanceData.getPersistence();
	}

	public RunnerType getRunner() {
		return this.instanceData.getRunner();
	}

	public String getServerUrl() {
		return this.instanceData.getServerUrl();
	}

	public boolean getStoreOutput() {
		return this.instanceData.getStoreOutput();
	}

	public Transaction getTransaction() {
		return null;
	}

	public long getTransactionId() {
		return this.instanceData.getTransactionId();
	}

	public VariantData getVariable(VariableName fullname, boolean byReference)
			throws InvalidVariableException {
		return fullyQualifiedValues.get(fullname);
	}

	public VariantData getVariable(VariableName fullname)
			throws InvalidVariableException {
		return getVariable(fullname, false);
	}

	/**
	 * The location argument is ignored. Every fully qualified name is returned in the map's
	 * unordered key order.
	 */
	public List<VariableName> getVariableNames(String location) {
		ArrayList<VariableName> list = 
			new ArrayList<VariableName>();
		for (VariableName name : fullyQualifiedValues.keySet()) {	
			list.add(name);
		}	
		return list;
	}

	public List<VariableName> getVariableNames() {
		return new ArrayList<VariableName>(fullyQualifiedValues.keySet());		
	}

	public boolean isOutputBinary() {
		return this.instanceData.isOutputBinary();
	}

	public boolean isSync() {
		return this.instanceData.isSync();
	}

	public boolean isTemp() {
		return this.instanceData.isTemp();
	}

	public void logToNetWeaver(LogLevel level, String message) {
		// Sends the five listed levels to the matching method of the class logger. Any other level
		// matches no case and is not logged.
		switch(level) {
			case FATAL :
				LOG.fatal(message);
				break;
			case ERROR:
				LOG.error(message);	
				break;
			case WARN:
				LOG.warn(message);	
				break;
			case INFO:	
				LOG.info(message);
				break;
			case DEBUG:
				LOG.debug(message);
				break;
		}
	}

	public boolean logsToBePosted() {
		return false;
	}

	public IAccompanimentData getAccumpanimentData(String name) {
		return this.accompData.get(name);
	}

	public boolean removeAccumpanimentData(String name) {
		// The stored element is disposed before it is removed, and the return value reports
		// whether the set removed it. An unknown name returns false and disposes nothing.
		IAccompanimentData data = this.accompData.get(name);
		if(data !=  null) {
			data.dispose();
			return accompData.remove(name);
		}else {
			return false;
		}
	}

	public boolean setAccumpanimentData(IAccompanimentData element,
			boolean overwrite) {
		IAccompanimentData data = this.accompData.get(element.getName());
		// An element with the same name is kept and false is returned unless overwrite is set.
		// With overwrite, the old element is disposed and removed as an object, and then the new
		// one is added.
		if (data != null) {
			if(!overwrite) {
				return false;
			}
			data.dispose();
			this.accompData.remove(data);
		}
		this.accompData.add(element);
		return true;
	}

	public boolean setVariable(VariableName fullname, VariantData value,
			boolean createNonexistent) throws InvalidVariableException,
			DataConversionException {
		// Always stores the value and returns true. createNonexistent is ignored, so writing an
		// existing name replaces its value and writing a new name adds it.
		fullyQualifiedValues.put(fullname, value);
		return true;
	}
	public List<String> getKeys() {
		List<String> variables = new ArrayList<String>();
		for(VariableName variable : getVariableNames()) {
			// Returns the fullyQualifiedName string of every key, in the same unordered order as
			// getVariableNames.
			variables.add(variable.fullyQualifiedName);
		}
		return variables;
	}
	public VariantData lookup(String name) throws EvaluationException {
		try {
			// Reads by reference from the local map. A name that cannot be parsed is wrapped in an
			// EvaluationException that names it. A well-formed but unknown name returns null.
			return getVariable(new VariableName(name), true);
		}catch (InvalidVariableException e) {
			throw new EvaluationException("Invalid variable: " + name, e);
		}
	}

	public VariantData lookupHiddenValue(String name) {
		// Only the exact, case-sensitive name "transactionid" has a value, the captured
		// transaction id. Any other name, including null, gets an empty VariantData.
		if(name != null &&  name.equals("transactionid")) {
			return new VariantData(instanceData.getTransactionId());
		}else {	
			return new VariantData();
		}
	}

	public long size() {
		return 0;
	}

	public void actionInitialized(String name) {
		// Do nothing.
	}

	public boolean actionNeedInitialized(String name) {
		return false;
	}

	public void logActionTime(EventTimer time) {
		// Do nothing for now.
	}

	public void logLinkTime(EventTimer time) {
		// Do nothing for now.
	}

	public void checkState(INode executable, INodeRunner nodeRunner) throws TransactionTerminationException {
		// Do nothing.
	}

	public ArrayList<BreakpointImage> getBreakpointHistory() {
		return null;
	}

	public boolean isTerminating() {
		return false;
	}

	public void logException(ExceptionPayload exception) {
		
	}

	public void recordActionState(INode executable, ActionState state) {
		
	}

	/**
	 * This overload stores nothing and always returns false, unlike setVariable with a name and
	 * value.
	 */
	public boolean setVariable(NamedVariantData namedVar) {
		return false;
	}

	public long getRootTransactionId() {
		return this.instanceData.getRootTransactionId();
	}

	public boolean logStats() {
		return this.logStats;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.xmii.bls.sdk.IActionInstance#setActionResult(java.lang.String, java.lang.String, boolean)
	 */
	public boolean setActionResult(String name, String value, boolean convertToXML) throws InvalidVariableException, DataConversionException{
		VariantData xmlData = new VariantData(value);
		// When conversion is requested, the string's primary type is changed to XML before
		// storing. The store is called with createNonexistent false, which the local setVariable
		// ignores.
		if(convertToXML){
			xmlData.changePrimaryType(VariantDataTypes.XML, true);
		}
		return this.getTransactionInstance().setVariable(new VariableName(this.name, name), xmlData, false);
	}
	
	/**
	 * Passes the transaction thread name on to the transaction instance.
	 */
	public void fireThreadNameChanged(String threadName){
		// Goes through getTransactionInstance, so in fallback mode this ends in this object's
		// setTrxThreadName, which only logs.
		this.getTransactionInstance().setTrxThreadName(threadName);
		
	}
	/**
	 * Passes the action thread name on to the transaction instance.
	 */
	public void fireSubThreadNameChanged(String threadName){
		this.getTransactionInstance().setActionThreadName(threadName);
		
	}

	public void setActionThreadName(String threadName) {
		// Without a live transaction, the name is only written to the class log at info level.
		// With one, it is forwarded.
		if(transactionInstance == null){
		if (LOG.isInfoEnabled()){
		LOG.info("action thread for "+this.name+" "+threadName);
		}
		}else{
			this.transactionInstance.setActionThreadName(threadName);
		}
		
	}

	public void setTrxThreadName(String threadName) {
		// The fallback log message says "action thread" even though this method handles the
		// transaction thread name.
		if(transactionInstance == null){
			if (LOG.isInfoEnabled()){
			LOG.info("action thread for "+this.name+" "+threadName);
			}
			}else{
				this.transactionInstance.setTrxThreadName(threadName);
			}
			
	}
	
	
	

}
