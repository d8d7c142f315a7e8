/*
 * Sends a STEP debug command for the transaction id obtained from the inherited getTransactionId,
 * recording the user's name with the command, and returns a message naming that id.
 */
package com.sap.xmii.Illuminator.services.bls;

import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.bls.engine.debugging.DebugSessionManager;
import com.sap.xmii.bls.engine.debugging.commands.DebugCommandType;
import com.sap.xmii.bls.exceptions.TransactionDebugException;

import javax.servlet.http.HttpServletRequest;

/**
 * Service executes a step command in the transaction debugging mode.
 *
 */
public class DebugStep extends BaseDebugService {

	@Override
	protected String runService(InputParams inputs, User user, HttpServletRequest request) throws TransactionDebugException {
		long id = getTransactionId(inputs);
		// Any TransactionDebugException from parsing or sending propagates to the caller of
		// runService, and no message is returned.
		DebugSessionManager.sendCommand(DebugCommandType.STEP, id, user.getName());
		return "Stepping Transaction: " + id;
	}

}
