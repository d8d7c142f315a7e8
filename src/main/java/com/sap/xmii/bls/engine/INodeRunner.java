package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.bls.engine.exceptionhandling.ExceptionPayload;
import com.sap.xmii.bls.engine.exceptionhandling.ExceptionType;
import com.sap.xmii.bls.exceptions.TransactionTerminationException;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.VariableName;

import java.util.Map;

/**
 * Represents where an INode plugin is contained within. Provides methods for executing and issuing commands and
 * exceptions.
 */
public interface INodeRunner
{
	/**
	 * Executes a control-action that belongs to the running transaction.
	 * 
	 * @param control
	 *            the control being executed
	 * @param transaction
	 *            the executing transaction
	 * @return whether or not the control that was run succeeded
	 * @throws TransactionTerminationException
	 *             throw to kill a executing transaction
	 */
	public boolean runControl(IControl control, ITransactionInstance transaction) throws TransactionTerminationException;

	/**
	 * Executes a sequence-action that belongs to the running transaction.
	 * 
	 * @param sequence
	 *            the sequence being executed
	 * @param transaction
	 *            the executing transaction
	 * @throws TransactionTerminationException
	 *             throw to kill a executing transaction
	 */
	public void runSequence(ISequence sequence, ITransactionInstance transaction) throws TransactionTerminationException;

	/**
	 * Executes an action-action that belongs to the running transaction.
	 * 
	 * @param action
	 *            the action being executed
	 * @param transaction
	 *            the executing transaction
	 * @return whether or not the action that was run succeeded
	 * @throws TransactionTerminationException
	 *             throw to kill a executing transaction
	 */
	public boolean runAction(IAction action, ITransactionInstance transaction) throws TransactionTerminationException;

	/**
	 * Executes the logic for dynamically sequences instances and assigns initialization information.
	 * 
	 * @param entity
	 * @param transaction
	 * @param initParams
	 * @throws Exception
	 */
	public void runExecutableInitialization(IExecutable entity, ITransactionInstance transaction, Map<VariableName,VariantData> initParams) throws Exception;

	/**
	 * Runs the links of the given type for an executable
	 * 
	 * @param entity
	 *            the action being executed
	 * @param transaction
	 *            the executing transaction
	 * @param type
	 *            the type of link
	 * @throws Exception
	 */
	public boolean runLinks(IExecutable entity, ITransactionInstance transaction, LinkType type) throws Exception;

	/**
	 * Returns whether an exception had been thrown and an exception payload not cleared yet.
	 * 
	 * @return indicates if a exception has been thrown and that needs to be handled.
	 */
	public boolean hasException();

	/**
	 * Gets the exception that had been thrown in the thread
	 * 
	 * @return current exception payload or null if no exception thrown.
	 */
	public ExceptionPayload getExceptionPayload();

	/**
	 * Clears the currently held exception and is necessary to reset it to null.
	 */
	public void clearException();

	/**
	 * Throws an exception from the specified sequence or action and logs it.
	 * 
	 * @param isCustomExceptionEvent
	 *            true if online event triggers this exception, false otherwise
	 * @param entity
	 *            the sequence or action which threw the exception
	 * @param transaction
	 *            the transaction that the exception belongs too in the executing runner
	 * @param message
	 *            the message for state
	 * @param exceptionType
	 *            custom( error 1000) or an action exception
	 * @param cause
	 *            the cause that triggered this exception
	 */
	public void throwException(boolean isCustomExceptionEvent, INode entity, ITransactionInstance transaction, String message,
			ExceptionType exceptionType, Exception cause);

	/**
	 * Enables/Disables action exceptions
	 * 
	 * @param enable
	 *            the value to set for this flag
	 */
	public void enableActionExceptions(boolean enable);

	/**
	 * Enables/Disables link exceptions
	 * 
	 * @param enable
	 *            the value to set for this flag
	 */
	public void enableLinkExceptions(boolean enable);
}
