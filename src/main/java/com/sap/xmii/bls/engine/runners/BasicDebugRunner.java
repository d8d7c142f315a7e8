package com.sap.xmii.bls.engine.runners;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.bls.engine.EventTimer;
import com.sap.xmii.bls.engine.IAction;
import com.sap.xmii.bls.engine.IControl;
import com.sap.xmii.bls.engine.INode;
import com.sap.xmii.bls.engine.ISequence;
import com.sap.xmii.bls.exceptions.TransactionTerminationException;
import com.sap.xmii.bls.sdk.ITransactionInstance;

/**
 * Wraps each production run step with debug-level start and finish messages plus elapsed time.
 */
public class BasicDebugRunner extends ProductionRunner {

    /**
     * Trims the message and drops it if null or blank, then logs at INFO prefixed with the node
     * name in brackets.
     */
    protected static void logInfoMessage(ITransactionInstance instance, INode node, String message) {
        if (message != null) {
            message = message.trim();
        }
        if (!StringUtil.isNullOrEmpty(message)) {
            instance.log(LogLevel.INFO, "[" + node.getName() + "]: " + message);
        }
    }

    /**
     * Same filtering as logInfoMessage but logs at DEBUG, so these messages appear only when the
     * debug level is enabled.
     */
    protected static void logMessage(ITransactionInstance instance, INode node, String message) {
        if (message != null) {
            message = message.trim();
        }
        if (!StringUtil.isNullOrEmpty(message)) {
            instance.log(LogLevel.DEBUG, "[" + node.getName() + "]: " + message);
        }
    }

    public BasicDebugRunner(){
        super();
    }

    /**
     * Start {@link IControl} execution in debug mode
     * @param control {@link IControl} instance to run
     * @param instance {@link ITransactionInstance} instance related to execution
     * @return if execution succeeded
     * @throws TransactionTerminationException if Transaction was terminated
     */
    @Override
    public boolean runControl(IControl control, ITransactionInstance instance) throws TransactionTerminationException {
        logMessage(instance, control, "Started control execution");
        // The timer starts here, so the reported duration excludes the start message but covers
        // the whole production run.
        EventTimer time = new EventTimer(control.getName(), true);
        boolean succeeded = false;
        try {
            succeeded = super.runControl(control, instance);
        } catch (TransactionTerminationException e) {
            logInfoMessage(instance, control, "Detected termination request");
            throw e;
        }
        // Reached only on normal return; other exceptions from the production run skip this line.
        logMessage(instance, control, "Finished[" + time.toString() + "] Succeeded: " + succeeded);
        return succeeded;
    }

    /**
     * Start {@link ISequence} execution in debug mode
     * @param sequence {@link ISequence} instance to run
     * @param instance {@link ITransactionInstance} instance related to execution
     * @throws TransactionTerminationException if Transaction was terminated
     */
    @Override
    public void runSequence(ISequence sequence, ITransactionInstance instance) throws TransactionTerminationException {
        logMessage(instance, sequence, "Started sequence execution");
        EventTimer time = new EventTimer(sequence.getName(), true);
        // Sequences report no success flag, only elapsed time; termination is logged at INFO and
        // rethrown.
        try {
            super.runSequence(sequence, instance);
        } catch (TransactionTerminationException e) {
            logInfoMessage(instance, sequence, "Detected termination request");
            throw e;
        }
        logMessage(instance, sequence, "Finished[" + time.toString() + "]");
    }

    /**
     * Start {@link IAction} execution in debug mode
     * @param action {@link IAction} instance to run
     * @param instance {@link ITransactionInstance} instance related to execution
     * @return if execution succeeded
     * @throws TransactionTerminationException if Transaction was terminated
     */
    @Override
    public boolean runAction(IAction action, ITransactionInstance instance) throws TransactionTerminationException {
        logMessage(instance, action, "Started action execution");
        EventTimer time = new EventTimer(action.getName(), true);
        boolean succeeded = false;
        // Same pattern as runControl: the action's result is passed through unchanged, and the
        // finish line is skipped when the action is terminated.
        try {
            succeeded = super.runAction(action, instance);
        } catch (TransactionTerminationException e) {
            logInfoMessage(instance, action, "Detected termination request");
            throw e;
        }
        logMessage(instance, action, "Finished[" + time.toString() + "] Succeeded: " + succeeded);
        return succeeded;
    }
}
