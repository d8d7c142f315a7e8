/*
 * Sends a PAUSE command to the debug session of the transaction named by TransactionId, for the
 * current user, after the base class permission check.
 */
package com.sap.xmii.Illuminator.services.bls;

import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.bls.engine.debugging.DebugSessionManager;
import com.sap.xmii.bls.engine.debugging.commands.DebugCommandType;
import com.sap.xmii.bls.exceptions.TransactionDebugException;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements the pause command for a debug session.
 */
public class DebugPause extends BaseDebugService 
{

	@Override
    protected String runService(InputParams inputs, User user, HttpServletRequest request)
			throws TransactionDebugException
	{

		// A missing or non-numeric TransactionId throws before any command is sent.
		long id = getTransactionId(inputs);		
		DebugSessionManager.sendCommand(DebugCommandType.PAUSE, id, user.getName());
		return "Pausing Transaction: " + id;
	}
}
