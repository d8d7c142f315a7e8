/*
 * Wraps a debug session id; state and outstanding commands are fetched anew from
 * DebugSessionManager on each call, so nothing is cached here.
 */
package com.sap.xmii.bls.engine.debugging;

import com.sap.xmii.bls.engine.debugging.commands.IDebugCommand;
import com.sap.xmii.bls.sdk.TransactionStates;

import java.util.List;

public class DebugSession {
    private final long session;

    public DebugSession(long session) {
        this.session = session;
    }

    /**
     * The session id is the transaction id.
     */
    public long getTransactionId() {
        return this.session;
    }

    public TransactionStates getState() {
        return DebugSessionManager.getSessionState(this.session);
    }

    public List<IDebugCommand> getOutstandingCommands() {
        return DebugSessionManager.getOutstandingCommands(this.session);
    }
}
