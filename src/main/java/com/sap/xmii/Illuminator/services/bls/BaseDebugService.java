package com.sap.xmii.Illuminator.services.bls;

import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.bls.exceptions.TransactionDebugException;
import com.sap.xmii.system.SessionHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Base class for debug service implementations.
 */
public abstract class BaseDebugService implements IRequestProcessor
{
    /** The transaction variable name prefix */
    public static final String TRANSACTION_VARIABLE_HEADER = "TRANSACTION.";

    @Override
    public void processRequest(QueryData data)
    {
        IDataConsumer builder = data.getBuilder();
        try
        {
            User user = SessionHandler.getUser(data.getRequest());
            if (!user.hasPermission(new UMEPermissionActionManager("TransactionManager", "terminate")) &&
                    !user.hasPermission(new UMEPermissionActionManager("TransactionManager", "debug")))
            {
                throw new TransactionDebugException("Insufficient permission for operation");
            }

            InputParams inputs = data.getParameters();
            String message = runService(inputs, user, data.getRequest());

            data.getMessageStore().addMessage(message);
        }
        catch(TransactionDebugException x)
        {
            data.getMessageStore().addFatalMessage("Unable to execute the debug service, " + x);
        }
        finally
        {
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * Executes debug service operation
     * @param inputs
     * @param currentUser
     * @param request
     * @return String Service result message
     * @throws TransactionDebugException
     */
    protected abstract String runService(InputParams inputs, User currentUser, HttpServletRequest request)
            throws TransactionDebugException;

    /**
     * Retrieves the transaction id from the input parameters.
     * @param inputs
     * @return long Transaction id. Throws an exception if invalid
     */
    protected long getTransactionId(InputParams inputs) throws TransactionDebugException
    {
        String id = inputs.getParameter("TransactionId");
        if (StringUtil.isNullOrEmpty(id))
        {
            throw new TransactionDebugException("Transaction id invalid or not specified.");
        }
        try
        {
            return ConversionUtil.stringToLong(id);
        }
        catch(DataConversionException e)
        {
            throw new TransactionDebugException("Convertion Error", e);
        }
    }

    /**
     * Gathers transaction variable parameters, with the transaction variable prefix removed from the names.
     * @param inputs
     * @param extractVariables Not evaluated; the prefix is always removed
     * @return Map Parameter/value mappings
     */
    protected Map<String, String> getVariablesParameters(InputParams inputs, boolean extractVariables)
    {
        Map<String, String> params = inputs.getRequestProperties();
        Map<String, String> parameters = new HashMap<String, String>();
        for (Map.Entry<String, String> param : params.entrySet())
        {
            String name = param.getKey().toUpperCase(Locale.ENGLISH);
            if (name.startsWith(TRANSACTION_VARIABLE_HEADER))
            {
                // Do not pass the variable header on to transaction debug engine
                name = param.getKey().substring(TRANSACTION_VARIABLE_HEADER.length());
                parameters.put(name, param.getValue());
            }
        }
        return parameters;
    }
}
