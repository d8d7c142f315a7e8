package com.sap.xmii.contentmanagement.deploy;

import com.sap.engine.services.content.handler.api.ContentDeployItem;
import com.sap.engine.services.content.handler.api.ContentOperationInfo;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.contentmanagement.deploy.interfaces.DeployLocal;
import com.sap.xmii.contentmanagement.deploy.interfaces.DeployLocalHome;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ProjectInfo;
import com.sap.xmii.system.ProjectManager;
import com.sap.xmii.system.SessionHandler;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 * The deploy bean that the content handler's transactions look up: it deploys, updates and
 * removes the project archive (.mii-project) of a content item through ProjectManager, as the
 * local administrator. The projects are recorded under the item's name as their component, so
 * an update and a removal find the ones that its deploy created. The bean keeps no state, so the
 * container binds one instance that is its own home.
 */
public class DeployBean implements DeployLocalHome, DeployLocal {

	private static Logger log = new Logger(DeployBean.class);

	public DeployLocal create() {
		return this;
	}

	/**
	 * Deploys the item's project; fails if a project of that name already exists.
	 */
	public DeployContentInfo deploy(ContentDeployItem item) throws Exception {
		List<String> messages = new ArrayList<String>();
		ArrayList<String> projects = new ArrayList<String>();
		projects.add(ProjectManager.doDeploy(item.getFile(), getUser(), item.getName(), null, messages));
		return result(item, "deploy", projects, messages);
	}

	/**
	 * Replaces the item's project with the archive's files, deleting those the archive no longer
	 * holds, or deploys it if there is none.
	 */
	public DeployContentInfo update(ContentDeployItem item) throws Exception {
		List<String> messages = new ArrayList<String>();
		ArrayList<String> projects = new ArrayList<String>();
		projects.add(ProjectManager.doUpdate(item.getFile(), getUser(), item.getName(), messages));
		return result(item, "update", projects, messages);
	}

	/**
	 * Removes every project that was deployed under the item's name.
	 */
	public DeployContentInfo undeploy(ContentDeployItem item) throws Exception {
		ArrayList<String> projects = new ArrayList<String>();
		for (ProjectInfo info : ProjectManager.getDeployedProjects(item.getName())) {
			ProjectManager.doUndeploy(info.getPathId(), getUser());
			projects.add(info.getName());
		}
		return result(item, "undeploy", projects, new ArrayList<String>());
	}

	/**
	 * The messages of the project's MDOs, KPIs and jobs, if any, become the error message, which
	 * the transaction raises as a fatal warning. The operation goes in as the function name that
	 * the custom tag message carries.
	 */
	private DeployContentInfo result(ContentDeployItem item, String operation, ArrayList<String> projects,
			List<String> messages) {
		log.info(operation + " of " + item.getName() + ": projects " + projects + ", messages " + messages);
		DeployContentInfo info = new DeployContentInfo(new ContentOperationInfo(new String[] {ContentHandlerInfoImpl.MII_PROJECT}),
				projects, item.getName(), getUser());
		info.setTagFunctionName(operation);
		if (!messages.isEmpty()) {
			info.setErrorMessage(messages.toString());
		}
		return info;
	}

	private static User getUser() {
		return SessionHandler.LOCAL_ADMIN_USER;
	}

	public void remove(Object primaryKey) throws RemoveException {
		throw new RemoveException("A session bean has no primary key");
	}

	public EJBLocalHome getEJBLocalHome() {
		return this;
	}

	public Object getPrimaryKey() {
		throw new EJBException("A session bean has no primary key");
	}

	public void remove() {
	}

	public boolean isIdentical(EJBLocalObject obj) {
		return obj == this;
	}
}
