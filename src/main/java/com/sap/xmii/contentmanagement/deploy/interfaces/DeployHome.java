/*
 * Remote EJB home whose create method returns a DeployRemote reference, throwing CreateException
 * or RemoteException on failure.
 */
package com.sap.xmii.contentmanagement.deploy.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public abstract interface DeployHome extends EJBHome {
  public abstract DeployRemote create()
    throws CreateException, RemoteException;
}
