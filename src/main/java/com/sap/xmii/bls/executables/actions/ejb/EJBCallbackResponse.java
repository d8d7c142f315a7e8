/*
 * Serializable result of a callback, holding a success flag and a map of named VariantData values.
 * The constructor and setter store the given map reference without copying it. An instance made
 * with the no-argument constructor starts with success false and a null map until its setters are
 * called.
 */
package com.sap.xmii.bls.executables.actions.ejb;

import com.sap.lhcommon.common.VariantData;

import java.io.Serializable;
import java.util.Map;

/**
 * Response object which contains the response map
 */
public final class EJBCallbackResponse implements Serializable
{    
    private boolean success;
    private Map<String, VariantData> responseMap;
    
    private static final long serialVersionUID = 1L;
    
    public EJBCallbackResponse()
    {
        // serializable constructor
    }
    
    public EJBCallbackResponse(
        boolean success,
        Map<String, VariantData> responseMap
    )
    {
        this.success = success;
        this.responseMap = responseMap;
    }
    
    public void setSuccess(boolean success)
    {
        this.success = success;
    }
    
    public boolean isSuccess()
    {
        return success;
    }
    
    public void setResponseMap(Map<String, VariantData> responseMap)
    {
        this.responseMap = responseMap;
    }
    
    public Map<String, VariantData> getResponseMap()
    {
        return this.responseMap;
    }
}
