/*
 * Undeploys content in begin by looking up the deploy bean and calling undeploy. It then
 * broadcasts messages with removeCache true, so each project's transaction cache and resource
 * bundles are unloaded as well. Unlike deploy and update, the returned error message is never
 * checked here. commit and rollback do nothing.
 */
package com.sap.xmii.contentmanagement.deploy;

import com.sap.engine.services.content.handler.api.ContentDeployItem;
import com.sap.engine.services.content.handler.api.ContentOperationInfo;
import com.sap.engine.services.content.handler.api.ContentTransaction;
import com.sap.engine.services.content.handler.api.exception.ContentHandlerException;
import com.sap.engine.services.content.handler.api.exception.ContentHandlerWarning;
import com.sap.xmii.contentmanagement.deploy.interfaces.DeployLocal;
import com.sap.xmii.contentmanagement.deploy.interfaces.DeployLocalHome;
import com.sap.xmii.system.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;

public class RemoveTransactionImpl implements ContentTransaction {

	private static Logger log = new Logger(RemoveTransactionImpl.class);
	
	public ContentOperationInfo begin (ContentDeployItem deployItem) throws ContentHandlerException, ContentHandlerWarning {
		
		DeployContentInfo info = null;
		try {
			Context ctx = new InitialContext();
			DeployLocalHome ejbHome = (DeployLocalHome) ctx.lookup("ejb:/appName=sap.com/xapps~xmii~ear, jarName=sap.com~xapps~xmii~ejb.jar, beanName=DeployBean, interfaceName=com.sap.xmii.contentmanagement.deploy.interfaces.DeployLocalHome, interfaceType=local-home");
			DeployLocal deployBean = ejbHome.create();
			// The lookup, the bean creation and undeploy share one try block, so a failure in any
			// of them ends begin before messages go out.
			info = deployBean.undeploy(deployItem);
		} catch (Exception exe) {
			log.error(exe);
			throw new ContentHandlerException (
					"Exception occured during deployment", exe);
		}
		
		try {
			// Broadcast failures are logged and swallowed, so the operation info is still returned
			// to the engine.
			ContentDeployUtil.sendMessages(info, true);
		} catch (Exception e) {
			log.error(e);
		}
		
		return info.getInfo();
	}
	
	public void commit() throws ContentHandlerWarning {
		return;
	}

	public void rollback() throws ContentHandlerWarning  {
		return;
	}

}
