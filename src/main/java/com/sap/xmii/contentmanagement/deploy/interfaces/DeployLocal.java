/*
 * Local EJB interface with deploy, update and undeploy operations, each taking a ContentDeployItem
 * and returning DeployContentInfo.
 */
package com.sap.xmii.contentmanagement.deploy.interfaces;

import com.sap.engine.services.content.handler.api.ContentDeployItem;
import com.sap.xmii.contentmanagement.deploy.DeployContentInfo;

import javax.ejb.EJBLocalObject;

public abstract interface DeployLocal extends EJBLocalObject {
  /**
   * Declared to throw Exception, so callers must handle any checked exception.
   */
  public abstract DeployContentInfo deploy(ContentDeployItem item)
    throws Exception;

  public abstract DeployContentInfo update(ContentDeployItem item)
    throws Exception;

  public abstract DeployContentInfo undeploy(ContentDeployItem item)
    throws Exception;
}
