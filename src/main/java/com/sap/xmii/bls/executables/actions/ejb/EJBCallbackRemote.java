/*
 * Remote EJB component interface with the same callback contract as the local one, adding
 * RemoteException for failures of the remote invocation itself.
 */
package com.sap.xmii.bls.executables.actions.ejb;

import com.sap.lhcommon.common.VariantData;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * SessionBean interface for remote callback 
 *
 */
public interface EJBCallbackRemote extends EJBObject
{
    public EJBCallbackResponse callback(Map<String, VariantData> parameterMap) throws EJBCallbackException, RemoteException;
}
