package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.expressioneval.ActionObjects;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bls.engine.EventTimer;
import com.sap.xmii.bls.engine.INode;
import com.sap.xmii.bls.engine.INodeRunner;
import com.sap.xmii.bls.engine.RunnerType;
import com.sap.xmii.bls.engine.Transaction;
import com.sap.xmii.bls.engine.debugging.BreakpointImage;
import com.sap.xmii.bls.engine.exceptionhandling.ExceptionPayload;
import com.sap.xmii.bls.exceptions.TransactionTerminationException;
import com.sap.xmii.bls.gui.workbench.core.ActionState;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.RemoteServiceConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

/**
 * The accompaniment methods here are spelled "Accumpaniment", not like those on IActionInstance.
 * Keep these exact names when implementing or calling them.
 */
public interface ITransactionInstance extends ILogWriter, ActionObjects {

	public abstract void checkState(INode nodeBeingExecuted, INodeRunner trxRunner)
													throws TransactionTerminationException;

	public abstract void logException(ExceptionPayload payload);

	/**
	 * Gets the unique ID of this transaction instance
	 * 
	 * @return The unique ID
	 */
	public abstract long getTransactionId();

	/**
	 * Gets the unique ID of the root transaction instance (may be several levels up)
	 * 
	 * @return The unique ID of the root transaction instance
	 */
	public abstract long getRootTransactionId();

	/**
	 * Gets the name of this transaction instance
	 * 
	 * @return The name of this transaction instance
	 */
	public abstract String getTransactionName();

	/**
	 * Gets the user instance this transaction instance runs under
	 * 
	 * @return The user instance
	 */
	public abstract User getUser();

	/**
	 * Gets the persistence type this transaction instance was created with
	 * 
	 * @return The persistence type
	 */
	public abstract PersistenceType getPersistence();

	/**
	 * Gets the Java epoch after which this transaction instance should expire
	 * 
	 * @return The Java epoch
	 */
	public abstract long getExpiration();

	/**
	 * Gets the timeout in milliseconds after which a breakpoint will exit and the transaction
	 * instance will continue execution
	 * 
	 * @return The milliseconds
	 */
	public abstract long getBreakpointTimeout();

	/**
	 * Together with getBreakpointTimeout, this controls whether a breakpoint pauses and for how
	 * long.
	 */
	public abstract boolean allowBreaks();

	/**
	 * Gets the runner associated with this transaction instance
	 * 
	 * @return The runner
	 */
	public abstract RunnerType getRunner();

	/**
	 * Gets the object representation of this transaction instance
	 * 
	 * @return The object representation
	 */
	public abstract Transaction getTransaction();

	/**
	 * Gets the server URL this transaction instance is running on
	 * 
	 * @return The server URL
	 */
	public abstract String getServerUrl();

	/**
	 * Gets the cookies passed in for this transaction instance.
	 * 
	 * @return The set of cookies
	 */
	public abstract Cookie[] getCookies();

	public abstract boolean isTemp();

	public abstract String getOriginalPath();

	/**
	 * Gets the URN of the output target of this transaction instance
	 * 
	 * @return The URN of the output target
	 */
	public abstract String getOutputParameter();

	public abstract String getOutputContentType();

	public abstract boolean isOutputBinary();

	public abstract String getCharSet();

	/**
	 * Gets the service connection object which can be used to execute internal BLS services on
	 * the same back-end as the script engine.
	 * 
	 * @return The local connection engine.
	 */
	public abstract LocalServiceConnection getLocalServiceConnection();

	/**
	 * Creates a service connection which can be used to retrieve data from a remote destination
	 * specified in 'destination'. This may be a complete URL or a destination ID which has to
	 * represent an existing XMII destination. Also indicates whether smart data access should be
	 * used for this connection (only applies when destination is an actual destination).
	 * 
	 * @param destination The destination
	 * @param useSmartDataAccess A flag indicating whether smart data access should be used
	 * @return The service connection (may be null when there is an error)
	 */
	public abstract RemoteServiceConnection createRemoteServiceConnection(String destination, boolean useSmartDataAccess);

	/**
	 * Creates a service connection which can be used to retrieve data from a remote destination
	 * specified in 'destination'. This may be a complete URL or a destination ID which has to
	 * represent an existing XMII destination.
	 * 
	 * @param destination The destination
	 * @return The service connection (may be null when there is an error)
	 */
	public abstract RemoteServiceConnection createRemoteServiceConnection(String destination);

	public abstract NamedSet<IAccompanimentData> getAllAccompanimentData();

	public abstract IAccompanimentData getAccumpanimentData(String name);

	public abstract boolean setAccumpanimentData(IAccompanimentData accompanimentData, boolean trackDisposal);

	public abstract boolean containsAccumpanimentData(String name);

	public abstract boolean removeAccumpanimentData(String name);

	public abstract boolean isSync();

	/**
	 * When 'forceRefresh' is set to true, this method is guaranteed to obtain the latest data.
	 * This is approximately twice as expensive as just getting the data, though, so consider this
	 * carefully.
	 * 
	 * @param forceRefresh A flag indicating if a refresh should be forced.
	 * @return The variable instance.
	 * @throws InvalidVariableException There is no variable by this name
	 */
	public abstract VariantData getVariable(VariableName name, boolean forceRefresh)
																throws InvalidVariableException;

	/**
	 * @return The variable instance.
	 * @throws InvalidVariableException There is no variable by this name.
	 */
	public abstract VariantData getVariable(VariableName name) throws InvalidVariableException;

	/**
	 * forceRefresh follows the same rule as getVariable: about twice as expensive.
	 */
	public abstract boolean setVariable(VariableName name, VariantData variable, boolean forceRefresh)
															throws InvalidVariableException, DataConversionException;

	public abstract boolean containsVariable(VariableName name);

	public abstract boolean containsVariable(String name);

	/**
	 * Both overloads may throw InvalidVariableException, even when no action name is given.
	 */
	public abstract List<VariableName> getVariableNames(String actionName) throws InvalidVariableException ;

	public abstract List<VariableName> getVariableNames() throws InvalidVariableException;

	public abstract void logToNetWeaver(LogLevel logLevel, String logEntry);

	public abstract boolean logsToBePosted();

	public abstract ILogWriter getBaseLogger();

	public abstract Map<String, VariantData> getParameters();

	public abstract void recordActionState(INode iNode, ActionState state);

	public abstract ArrayList<BreakpointImage> getBreakpointHistory();

	public abstract boolean isTerminating();

	public abstract boolean getStoreOutput();

	public abstract boolean isLegacy();

	/**
	 * Paired with actionInitialized: check by GUID first, then mark it, so each action is
	 * initialized once per transaction.
	 */
	public abstract boolean actionNeedInitialized(String guid);

	public abstract void actionInitialized(String guid);

	public abstract void logActionTime(EventTimer timer);

	public abstract void logLinkTime(EventTimer timer);

	public abstract boolean logStats();

	public abstract void setTrxThreadName(String threadName);

	public abstract void setActionThreadName(String threadName);
}
