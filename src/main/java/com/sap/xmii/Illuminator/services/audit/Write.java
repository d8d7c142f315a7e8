/*
 * Writes an audit entry: the request properties are formatted through a fixed placeholder template
 * and logged as a warning prefixed "Signature-Log: ". A success message and an empty query are
 * then returned.
 */
package com.sap.xmii.Illuminator.services.audit;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.ParameterizedStringParser;
import com.sap.xmii.system.Logger;

import java.util.Map;

/**
 * Write service implementation
 */
public class Write implements IRequestProcessor
{
	private static final Logger LOG = new Logger(Write.class);

    // Implement IRequestProcessor
    @Override
    public void processRequest (QueryData wrapper)
    {
        // Any exception from reading the parameters, formatting or logging becomes a fatal message
        // carrying its text, followed by the same empty query.
        try {
            InputParams params = wrapper.getParameters();
            writeLogMessage(params.getRequestProperties());
            wrapper.getMessageStore().addMessage("Successful");
            wrapper.getBuilder().QueryBegin();
            wrapper.getBuilder().QueryComplete();
        }
        catch (Exception e) {
            wrapper.getMessageStore().addFatalMessage(e.getMessage());
            wrapper.getBuilder().QueryBegin();
            wrapper.getBuilder().QueryComplete();
        }
    }

    //Writes all attributes to the signature log as a warning.
    @SuppressWarnings("rawtypes")
	private void writeLogMessage(Map parameters)
    {
    	String format =
    		"[{CommandGUID}:46] " +
    		"{CommandMode:32} " +
    		"{CommandCategory:32} " +
    		"{CommandMachine:32} " +
    		"{UserID:32} " +
    		"{FullName:80} " +
    		"{Role:32} " +
    		"{QueryTemplate:80} " +
    		"{Action:64} " +
    		"{CommandText}";
    	// ParameterizedStringParser fills the braced placeholders of the template from the request
    	// property map, and the numbers after the colons are passed to it as written.
    	String message = ParameterizedStringParser.parse (parameters, format);
        LOG.warn ("Signature-Log: " + message);
    }
}
