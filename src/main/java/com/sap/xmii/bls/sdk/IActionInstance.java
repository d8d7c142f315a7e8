package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.common.BinaryData;
import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.Named;
import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.ThreadNameListener;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.RemoteServiceConnection;

import java.util.Map;

/**
 * Every setActionResult overload may throw InvalidVariableException for an unresolved output name
 * and DataConversionException when the value cannot become the output's type. The overload without
 * an overwrite flag is not documented as allowing an output to be set twice; use the
 * three-argument String overload for that.
 */
public interface IActionInstance extends ILogWriter, Named, ThreadNameListener {

	/**
	 * Gets the currently running transaction instance
	 * 
	 * @return The currently running transaction instance
	 */
	public abstract ITransactionInstance getTransactionInstance();

	/**
	 * Gets the name of the transaction instance this action runs under
	 * 
	 * @return The name of the transaction instance
	 */
	public abstract String getTransactionName();

	/**
	 * Gets the user instance this action runs under
	 * 
	 * @return The user instance
	 */
	public abstract User getUser();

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

	/**
	 * Gets the accompaniment data with the given name
	 * 
	 * @param name The name of the accompaniment data
	 * @return The accompaniment data (may be null)
	 */
	public abstract IAccompanimentData getAccompanimentData(String name);

	/**
	 * Sets the accompaniment data of the given name and value
	 * 
	 * @param accompanimentData The accompaniment data to set
	 * @param trackDisposal A flag indicating whether the action should dispose the
	 * 		accompaniment data
	 * @return A flag indicating success or failure
	 */
	public abstract boolean setAccompanimentData(IAccompanimentData accompanimentData, boolean trackDisposal);

	/**
	 * Gets a flag indicating whether the accompaniment data with the given name exists.
	 * 
	 * @param name The name
	 * @return The flag
	 */
	public abstract boolean containsAccompanimentData(String name);

	/**
	 * Removes the accompaniment data of the given name
	 * 
	 * @param name The name
	 * @return The flag indicating whether the removal was successfull
	 */
	public abstract boolean removeAccompanimentData(String name);

	/**
	 * Sets the output value identified by 'outputName'.
	 * 
	 * @param outputName The name of the output
	 * @param value The value of the output
	 * @return A flag indicating success or failure.
	 * @throws InvalidVariableException If the variable cannot be resolved to the specified 'outputName'
	 * @throws DataConversionException If data cannot be properly converted to the specified
	 * 		value according to the output's type.
	 */
	public abstract boolean setActionResult(String outputName, String value)
														throws InvalidVariableException, DataConversionException;

	/**
	 * Sets the output value identified by 'outputName'.
	 * 
	 * @param outputName The name of the output
	 * @param value The value of the output
	 * @return A flag indicating success or failure.
	 * @throws InvalidVariableException If the variable cannot be resolved to the specified 'outputName'
	 * @throws DataConversionException If data cannot be properly converted to the specified
	 * 		value according to the output's type.
	 */
	public abstract boolean setActionResult(String outputName, boolean value)
														throws InvalidVariableException, DataConversionException;

	/**
	 * Sets the output value identified by 'outputName'.
	 * 
	 * @param outputName The name of the output
	 * @param value The value of the output
	 * @return A flag indicating success or failure.
	 * @throws InvalidVariableException If the variable cannot be resolved to the specified 'outputName'
	 * @throws DataConversionException If data cannot be properly converted to the specified
	 * 		value according to the output's type.
	 */
	public abstract boolean setActionResult(String outputName, int value)
														throws InvalidVariableException, DataConversionException;

	/**
	 * Sets the output value identified by 'outputName'.
	 * 
	 * @param outputName The name of the output
	 * @param value The value of the output
	 * @return A flag indicating success or failure.
	 * @throws InvalidVariableException If the variable cannot be resolved to the specified 'outputName'
	 * @throws DataConversionException If data cannot be properly converted to the specified
	 * 		value according to the output's type.
	 */
	public abstract boolean setActionResult(String outputName, long value)
														throws InvalidVariableException, DataConversionException;

	/**
	 * Sets the output value identified by 'outputName'.
	 * 
	 * @param outputName The name of the output
	 * @param value The value of the output
	 * @return A flag indicating success or failure.
	 * @throws InvalidVariableException If the variable cannot be resolved to the specified 'outputName'
	 * @throws DataConversionException If data cannot be properly converted to the specified
	 * 		value according to the output's type.
	 */
	public abstract boolean setActionResult(String outputName, short value)
														throws InvalidVariableException, DataConversionException;

	/**
	 * Sets the output value identified by 'outputName'.
	 * 
	 * @param outputName The name of the output
	 * @param value The value of the output
	 * @return A flag indicating success or failure.
	 * @throws InvalidVariableException If the variable cannot be resolved to the specified 'outputName'
	 * @throws DataConversionException If data cannot be properly converted to the specified
	 * 		value according to the output's type.
	 */
	public abstract boolean setActionResult(String outputName, byte value)
														throws InvalidVariableException, DataConversionException;

	/**
	 * Sets the output value identified by 'outputName'.
	 * 
	 * @param outputName The name of the output
	 * @param value The value of the output
	 * @return A flag indicating success or failure.
	 * @throws InvalidVariableException If the variable cannot be resolved to the specified 'outputName'
	 * @throws DataConversionException If data cannot be properly converted to the specified
	 * 		value according to the output's type.
	 */
	public abstract boolean setActionResult(String outputName, float value)
														throws InvalidVariableException, DataConversionException;

	/**
	 * Sets the output value identified by 'outputName'.
	 * 
	 * @param outputName The name of the output
	 * @param value The value of the output
	 * @return A flag indicating success or failure.
	 * @throws InvalidVariableException If the variable cannot be resolved to the specified 'outputName'
	 * @throws DataConversionException If data cannot be properly converted to the specified
	 * 		value according to the output's type.
	 */
	public abstract boolean setActionResult(String outputName, double value)
														throws InvalidVariableException, DataConversionException;

	/**
	 * Sets the output value identified by 'outputName'.
	 * 
	 * @param outputName The name of the output
	 * @param value The value of the output
	 * @return A flag indicating success or failure.
	 * @throws InvalidVariableException If the variable cannot be resolved to the specified 'outputName'
	 * @throws DataConversionException If data cannot be properly converted to the specified
	 * 		value according to the output's type.
	 */
	public abstract boolean setActionResult(String outputName, XMLDataType value)
														throws InvalidVariableException, DataConversionException;

	/**
	 * Sets the output value identified by 'outputName'.
	 * 
	 * @param outputName The name of the output
	 * @param value The value of the output
	 * @return A flag indicating success or failure.
	 * @throws InvalidVariableException If the variable cannot be resolved to the specified 'outputName'
	 * @throws DataConversionException If data cannot be properly converted to the specified
	 * 		value according to the output's type.
	 */
	public abstract boolean setActionResult(String outputName, BinaryData value)
														throws InvalidVariableException, DataConversionException;

	/**
	 * Sets the output value identified by 'outputName'.
	 * 
	 * @param outputName The name of the output
	 * @param value The value of the output
	 * @return A flag indicating success or failure.
	 * @throws InvalidVariableException If the variable cannot be resolved to the specified 'outputName'
	 * @throws DataConversionException If data cannot be properly converted to the specified
	 * 		value according to the output's type.
	 */
	public abstract boolean setActionResult(String outputName, PasswordData value)
														throws InvalidVariableException, DataConversionException;

	/**
	 * Sets the output value identified by 'outputName'.
	 * 
	 * @param outputName The name of the output
	 * @param value The value of the output
	 * @return A flag indicating success or failure.
	 * @throws InvalidVariableException If the variable cannot be resolved to the specified 'outputName'
	 * @throws DataConversionException If data cannot be properly converted to the specified
	 * 		value according to the output's type.
	 */
	public abstract boolean setActionResult(String outputName, VariantData value)
														throws InvalidVariableException, DataConversionException;

	/**
	 * When 'forceRefresh' is set to true, this method is guaranteed to obtain the latest data.
	 * This is approximately twice as expensive as just getting the data, though, so consider this
	 * carefully.
	 * 
	 * @param forceRefresh A flag indicating if a refresh should be forced.
	 * @return The variable instance.
	 * @throws InvalidVariableException There is no variable by this name
	 */
	public abstract VariantData getActionVariable(String name, boolean forceRefresh)
															throws InvalidVariableException;

	/**
	 * @return The variable instance.
	 * @throws InvalidVariableException There is no variable by this name.
	 */
	public abstract VariantData getActionVariable(String name) throws InvalidVariableException;

	/**
	 * Unlike getActionVariable, this reports a missing variable as false and does not throw.
	 */
	public abstract boolean containsActionVariable(String name);

	/**
	 * Keys are VariableName, not plain strings, so look up entries with a VariableName.
	 */
	public abstract Map<VariableName, VariantData> getActionVariableMap();

	/**
	 * Follows the same forceRefresh cost rule as getActionVariable: a refresh is about twice as
	 * expensive.
	 */
	public abstract VariantData getFullyQualifiedVariable(String name, boolean forceRefresh)
											throws InvalidVariableException;

	public abstract VariantData getFullyQualifiedVariable(String name) throws InvalidVariableException;

	/**
	 * Gets a flag indicating whether or not the action is legacy BLS. If the return value is false,
	 * then this action is pure RUBI.
	 * 
	 * @return The flag
	 */
	public abstract boolean isLegacy();

	/**
	 * Returns the type for the action.
	 * 
	 * @return The type for the action.
	 */
	public abstract String getType();

	/**
	 * Sets the action result for the given outputName.
	 * If overwrite is true, action output can be set multiple times.
	 * 
	 * @param outputName The name of the output
	 * @param value The value of the output
	 * @param overwrite A flag indicating whether an already set output may be overwritten
	 * @return A flag indicating success or failure.
	 * @throws InvalidVariableException If the variable cannot be resolved to the specified 'outputName'
	 * @throws DataConversionException If data cannot be properly converted to the specified
	 * 		value according to the output's type.
	 */
	public abstract boolean setActionResult(String outputName, String value, boolean overwrite)
																throws InvalidVariableException, DataConversionException;

}
