/*
 * Remote counterpart of DeployLocal, obtained through DeployHome.create, with the same deploy,
 * update and undeploy operations on a ContentDeployItem.
 */
package com.sap.xmii.contentmanagement.deploy.interfaces;

import com.sap.engine.services.content.handler.api.ContentDeployItem;
import com.sap.xmii.contentmanagement.deploy.DeployContentInfo;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public abstract interface DeployRemote extends EJBObject {
  /**
   * Because Exception is declared beside RemoteException, callers must catch Exception anyway.
   */
  public abstract DeployContentInfo deploy(ContentDeployItem item)
    throws RemoteException, Exception;

  public abstract DeployContentInfo update(ContentDeployItem item)
    throws RemoteException, Exception;

  public abstract DeployContentInfo undeploy(ContentDeployItem item)
    throws RemoteException, Exception;
}
