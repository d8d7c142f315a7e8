/*
 * Local EJB home; create returns a DeployLocal reference and declares no RemoteException.
 */
package com.sap.xmii.contentmanagement.deploy.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public abstract interface DeployLocalHome extends EJBLocalHome {
  public abstract DeployLocal create() throws CreateException;
}
