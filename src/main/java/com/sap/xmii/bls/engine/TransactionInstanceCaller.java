/*
 * Runs one transaction instance as a Callable. It records the worker thread, parses the
 * transaction's root node, registers always-persisted instances with TransactionManager, runs the
 * node with the instance's runner, and turns the outcome into a final status. Two outcomes are
 * reported with success true: an interrupt and a termination request. Any other exception marks
 * the instance FAILED and returns the result without setting success to true.
 */
package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.xmii.bls.engine.exceptionhandling.ExceptionPayload;
import com.sap.xmii.bls.exceptions.InvalidTransactionException;
import com.sap.xmii.bls.exceptions.TransactionTerminationException;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.bls.sdk.TransactionStates;
import com.sap.xmii.system.Logger;

import java.util.concurrent.Callable;

public class TransactionInstanceCaller implements Callable<Object> {
    public TransactionInstance trxInstance;
    private ILogWriter parserLogger;
    private Logger LOG;

    public TransactionInstanceCaller(TransactionInstance trxInstance, ILogWriter parserLogger, Logger LOG) {
        this.trxInstance = trxInstance;
        this.parserLogger = parserLogger;
        this.LOG = LOG;
    }

    public Object call() throws Exception {
        // Stored before parsing, so the thread name is set even if parsing fails.
        this.trxInstance.setTrxThreadName(Thread.currentThread().getName());
        TransactionInstanceResult result = new TransactionInstanceResult();

        String tmessage = this.trxInstance.getPrefix() + ": Starting execution on thread " + Thread.currentThread().getName();
        this.trxInstance.logToNetWeaver(LogLevel.INFO, tmessage);
        if (LOG.isInfoEnabled())
            LOG.info(tmessage);

        try {
            INodeRunner runner = this.trxInstance.getRunner().getRunner();
            // Only the getRootNode call is timed by parseDuration.
            this.trxInstance.parseDuration.start();
            ISequence transactionNode = this.trxInstance.getTransaction().getRootNode(this.parserLogger, this.trxInstance.logsToBePosted());
            this.trxInstance.parseDuration.pause();
            // A missing root node or runner fails before any execution; the exception is handled
            // by the catch blocks below.
            if (transactionNode == null || runner == null) {
                throw new InvalidTransactionException("BLS_UNABLE_TO_RUN_TRANSACTION");
            }

            // Only ALWAYS_PERSIST instances are registered with TransactionManager, and only once
            // parsing has succeeded.
            if (this.trxInstance.persistence == PersistenceType.ALWAYS_PERSIST) {
                TransactionManager.startInstance(this.trxInstance);
            }

            // The duration timer starts right before execute, so parse time is not included.
            result.setDuration(new EventTimer(true));
            result.setSuccess(transactionNode.execute(runner, this.trxInstance));

            // When execute returns false, no status is set here and the instance keeps whatever
            // status execution left.
            if (result.isSuccess()) {
                // A run that returned true can still hold an uncaught runner exception. It is
                // logged to the instance log, NetWeaver and LOG, and ends the run as TERMINATED,
                // or DEBUG_TERMINATED when breaks are allowed.
                if (runner.hasException()) {
                    ExceptionPayload payload = runner.getExceptionPayload();
                    String uncaughException = "Uncaught exception from " + payload.getSource() + ", " + payload.getMessage();
                    this.trxInstance.log(LogLevel.ERROR, uncaughException);
                    this.trxInstance.logToNetWeaver(LogLevel.ERROR, uncaughException);
                    LOG.error(uncaughException, payload.getException());
                    if (this.trxInstance.allowBreaks()) {
                        this.trxInstance.changeStatus(TransactionStates.DEBUG_TERMINATED, payload.getMessage());
                    } else {
                        this.trxInstance.changeStatus(TransactionStates.TERMINATED, payload.getMessage());
                    }
                } else {
                    // Debug runs get DEBUG_ states; an abandoned debug run becomes DEBUG_ABANDONED
                    // instead of DEBUG_SUCCEEDED.
                    if (this.trxInstance.allowBreaks()) {
                        if (this.trxInstance.abandoned) {
                            this.trxInstance.changeStatus(TransactionStates.DEBUG_ABANDONED, "DEBUG TRANSACTION ABANDONED");
                        } else {
                            this.trxInstance.changeStatus(TransactionStates.DEBUG_SUCCEEDED, "TRANSACTION EXECUTED OK");
                        }
                    } else {
                        this.trxInstance.changeStatus(TransactionStates.SUCCEEDED, "TRANSACTION EXECUTED OK");
                    }
                }
            }
        }catch (InterruptedException ie) {
            // Cancellation by interrupt counts as a clean stop: the status is TERMINATED, a
            // warning is logged and success is true.
            if (LOG.isDebugEnabled())
                LOG.debug(this.trxInstance.getPrefix() + ": Caller task was cancelled via interrupt");

            this.trxInstance.changeStatus(TransactionStates.TERMINATED, "Transaction was terminated");
            this.trxInstance.log(LogLevel.WARN, "Transaction was terminated", true);
            result.setSuccess(true);
            return result;
        } catch (Exception ex) {
            // Termination requests: an error request becomes FAILED and is logged with its user,
            // reason and message, while a non-error one becomes TERMINATED or DEBUG_TERMINATED.
            // Both return success true.
            if (ex instanceof TransactionTerminationException) {
                TransactionTerminationException termException = (TransactionTerminationException) ex;
                if (termException.isError()) {
                    this.trxInstance.changeStatus(TransactionStates.FAILED, termException.getMessage());
                } else {
                    if (this.trxInstance.allowBreaks()) {
                        this.trxInstance.changeStatus(TransactionStates.DEBUG_TERMINATED, termException.getMessage());
                    } else {
                        this.trxInstance.changeStatus(TransactionStates.TERMINATED, termException.getMessage());
                    }
                }
                if (termException.isError()) {
                    String message = "Transaction Termination Request: [User: " + termException.getUser() + "] [Reason: " + termException.getReason()
                            + "] [Message: " + termException.getMessage() + "]";
                    this.trxInstance.log(LogLevel.INFO, message, true);
                    this.trxInstance.logToNetWeaver(LogLevel.INFO, message);
                }
                result.setSuccess(true);
                return result;
            }
            // Any other exception marks the instance FAILED and returns without setting success to
            // true.
            this.trxInstance.changeStatus(TransactionStates.FAILED, ex.getMessage());
            this.trxInstance.log(LogLevel.FATAL, "Transaction encountered an error.", ex);
            this.trxInstance.logToNetWeaver(LogLevel.ERROR, " for transaction : " + this.trxInstance.getOriginalPath() + " Transaction encountered an error: " + ex);
            return result;
        } finally {
            // Runs on every exit, including the early returns, so the final status is logged
            // whenever INFO is enabled.
            if (LOG.isInfoEnabled())
                LOG.info("caller block completed " + this.trxInstance.getStatus().getName() + " " + this.trxInstance.getPrefix());
        }
        return result;
    }
}
