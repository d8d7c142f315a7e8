/*
 * Runs a content deploy entirely inside begin: it looks up the deploy bean's local home, creates a
 * bean and lets it deploy the item. It then broadcasts reload and cache-clear messages through
 * ContentDeployUtil without the per-project transaction and bundle clearing. An error message
 * recorded on the result is raised as a fatal warning carrying the operation info. commit and
 * rollback do nothing.
 */
package com.sap.xmii.contentmanagement.deploy;

import com.sap.engine.services.content.handler.api.ContentDeployItem;
import com.sap.engine.services.content.handler.api.ContentOperationInfo;
import com.sap.engine.services.content.handler.api.ContentTransaction;
import com.sap.engine.services.content.handler.api.exception.ContentHandlerException;
import com.sap.engine.services.content.handler.api.exception.ContentHandlerWarning;
import com.sap.engine.services.content.handler.api.exception.FatalContentHandlerWarning;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.contentmanagement.deploy.interfaces.DeployLocal;
import com.sap.xmii.contentmanagement.deploy.interfaces.DeployLocalHome;
import com.sap.xmii.system.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;

public class DeployTransactionImpl implements ContentTransaction {

	private static Logger log = new Logger(DeployTransactionImpl.class);

	public ContentOperationInfo begin (ContentDeployItem deployItem) throws ContentHandlerException, ContentHandlerWarning {

		DeployContentInfo info = null;
		try {
			Context ctx = new InitialContext();
			DeployLocalHome ejbHome = (DeployLocalHome) ctx.lookup("ejb:/appName=sap.com/xapps~xmii~ear, jarName=sap.com~xapps~xmii~ejb.jar, beanName=DeployBean, interfaceName=com.sap.xmii.contentmanagement.deploy.interfaces.DeployLocalHome, interfaceType=local-home");
			DeployLocal deployBean = ejbHome.create();
			// A failure in the lookup, the bean creation or the deploy call is logged and
			// rethrown, so no messages are sent for it.
			info = deployBean.deploy(deployItem);
		} catch (Exception exe) {
			log.error(exe);
			throw new ContentHandlerException (
					"Exception occured during deployment", exe);
		}

		try {
			// Send failures are only logged, so the content already written still reaches the
			// error check and the return below.
			ContentDeployUtil.sendMessages(info, false);
		} catch (Exception e) {
			log.error(e);
		}
		
		// The check runs after the broadcast, so caches are refreshed even when the bean reports a
		// problem.
		if (StringUtil.isNullOrEmpty(info.getErrorMessage()) == false)
		{
		    FatalContentHandlerWarning fcw = new FatalContentHandlerWarning(info.getErrorMessage());
		    fcw.setContentOperationInfo(info.getInfo());
		    throw fcw;
		}

		return info.getInfo();
	}

	public void commit() throws ContentHandlerWarning {
		return;
	}

	public void rollback() throws ContentHandlerWarning {
		return;
	}

}
