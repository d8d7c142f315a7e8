/*
 * Starts a debug session for a transaction sent in the request: the Content parameter is saved to
 * the catalog under a temporary name. TransactionManager.createDebugSession then runs that copy
 * with the original path, server URL, cookies, user, breakpoint timeout and transaction variables,
 * and the result is returned as "ID: " followed by the session value.
 */
package com.sap.xmii.Illuminator.services.bls;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.UniqueIdentifier;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.exceptions.TransactionDebugException;
import com.sap.xmii.bls.exceptions.TransactionNameMissingException;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements the debug session creation.
 */
public class CreateDebug extends BaseDebugService 
{

	@Override
    protected String runService(InputParams inputs, User user, HttpServletRequest request)
            throws TransactionDebugException
    {
		ServiceConnection conn = new LocalServiceConnection(request);
		String origPath = WebUtil.getParameter(request, "Transaction");
		if (StringUtil.isNullOrEmpty(origPath))
            throw new TransactionDebugException("Transaction name invalid or not specified.");

		String sContent = WebUtil.getParameter(request, "Content");
		// A new unique identifier per call keeps each temporary TMP<id>.trx name distinct from
		// other sessions' copies.
		String sTempName = "TMP" + UniqueIdentifier.makeUniqueIdentifier() + ".trx";
		// A missing or non-numeric BreakPointTimeoutKey throws NumberFormatException, which is not
		// a TransactionDebugException.
		long breakPointTimeout = Integer.parseInt(WebUtil.getParameter(request, "BreakPointTimeoutKey"));
		
		// Request properties prefixed TRANSACTION. in any case arrive with the prefix stripped,
		// for example Transaction.Count=5 becomes Count=5.
		Map<String, String> parameters = getVariablesParameters(inputs, true);
		try
        {
            ClientCatalogUtilities.GenericSave( conn, "Transaction", sTempName, sContent, true, false);
            return "ID: " + TransactionManager.createDebugSession(sTempName, origPath,
    				WebUtil.getServerURL(request),
    				request.getCookies(), user, breakPointTimeout, parameters);
        }
        catch (TransactionNameMissingException e)
        {
            // Only a missing transaction name from the save or session call is rewrapped as a
            // TransactionDebugException.
            throw new TransactionDebugException("Transaction could not be run.", e);
        }
    }	
}
