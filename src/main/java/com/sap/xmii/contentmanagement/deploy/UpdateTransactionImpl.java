/*
 * Updates deployed content: begin obtains the deploy bean through its local home, calls update,
 * then broadcasts reload messages with removeCache true, the same clearing that removal performs.
 * If the returned info carries an error message, a fatal warning holding the operation info is
 * thrown after the messages have gone out; otherwise the info is returned. commit and rollback are
 * empty.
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

public class UpdateTransactionImpl implements ContentTransaction {

	private static Logger log = new Logger(UpdateTransactionImpl.class);

	public ContentOperationInfo begin (ContentDeployItem deployItem) throws ContentHandlerException, ContentHandlerWarning {
		
		DeployContentInfo info = null;
		try {
			Context ctx = new InitialContext();
			DeployLocalHome ejbHome = (DeployLocalHome) ctx.lookup("ejb:/appName=sap.com/xapps~xmii~ear, jarName=sap.com~xapps~xmii~ejb.jar, beanName=DeployBean, interfaceName=com.sap.xmii.contentmanagement.deploy.interfaces.DeployLocalHome, interfaceType=local-home");
			DeployLocal deployBean = ejbHome.create();
			// Any exception from the lookup, the create call or update is logged and rethrown as
			// ContentHandlerException, and no messages are sent in that case.
			info = deployBean.update(deployItem);
		} catch (Exception exe) {
			log.error(exe);
			throw new ContentHandlerException (
					"Exception occured during deployment", exe);
		}
		
		try {
			// A failure while sending is only logged, so it cannot stop the error message check or
			// the return below.
			ContentDeployUtil.sendMessages(info, true);
		} catch (Exception e) {
			log.error(e);
		}
		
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

	public void rollback() throws ContentHandlerWarning  {
		return;
	}

}
