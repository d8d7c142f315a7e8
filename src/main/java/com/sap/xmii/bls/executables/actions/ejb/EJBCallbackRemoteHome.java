package com.sap.xmii.bls.executables.actions.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * EJB remote home-layer interface for sessionbean interface 
 * 
 */
public interface EJBCallbackRemoteHome extends EJBHome
{
    /**
     * Remote counterpart of the local home; create may also fail with RemoteException.
     */
    public EJBCallbackRemote create() throws CreateException, RemoteException;
}
