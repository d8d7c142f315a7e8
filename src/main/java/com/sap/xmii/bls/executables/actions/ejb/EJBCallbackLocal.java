/*
 * Local EJB component interface whose callback takes the parameter map in-process and returns an
 * EJBCallbackResponse or throws EJBCallbackException.
 */
package com.sap.xmii.bls.executables.actions.ejb;

import com.sap.lhcommon.common.VariantData;

import java.util.Map;

import javax.ejb.EJBLocalObject;

/**
 * SessionBean interface for local callback 
 *
 */
public interface EJBCallbackLocal extends EJBLocalObject
{
    public EJBCallbackResponse callback(Map<String, VariantData> parameterMap) throws EJBCallbackException;
}
