/*
 * Signals a call to an unsupported legacy operation with a message built from the method name and
 * component; createMessage is static so it can run inside the super(...) call.
 */
package com.sap.xmii.bls.legacy;

import com.sap.xmii.Illuminator.logging.LHException;

/** Exception thrown when legacy functionality that isn't supported is invoked.
 */
public class LegacyException extends LHException
{
    private static final long serialVersionUID = 1L;
    public LegacyException(String method, LegacyComponentEnum component)
    {
        super(createMessage(method, component));
    }
    
    private static String createMessage(String method, LegacyComponentEnum component)
    {
        return "Invalid operation in method '" + method + "' of component '" + 
            component.toString() + "'";
    }
    
}
