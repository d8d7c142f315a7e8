package com.sap.xmii.contentmanagement.deploy;

import com.sap.engine.services.content.handler.api.ContentDeployItem;
import com.sap.engine.services.content.handler.api.ContentOperationInfo;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.contentmanagement.deploy.interfaces.DeployLocal;
import com.sap.xmii.contentmanagement.deploy.interfaces.DeployLocalHome;
import com.sap.xmii.security.Base64Encryptor;
import com.sap.xmii.system.BackupManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ProjectInfo;
import com.sap.xmii.system.ProjectManager;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.components.CustomTagManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 * The deploy bean that the content handler's transactions look up. It routes each content item by
 * its file extension, as the local administrator: a project archive (.mii-project) goes to
 * ProjectManager, an actions jar (.mii-actions) to the component catalog together with the
 * library jars (.mii-library) that lie beside it, as the deployed archive holds them, a custom tag
 * archive (.mii-tags) to CustomTagManager, and a configuration backup (.mii-configs) is restored
 * through BackupManager. Everything is recorded under the item's name as its deploy component, so
 * an update and a removal find what its deploy created. A library jar is deployed with the actions
 * that use it, and a removal takes it out with them; a restored configuration stays. The bean
 * keeps no state, so the container binds one instance that is its own home.
 */
public class DeployBean implements DeployLocalHome, DeployLocal {

	private static Logger log = new Logger(DeployBean.class);

	public DeployLocal create() {
		return this;
	}

	/**
	 * Deploys the item; fails if a project or an assembly of that name already exists.
	 */
	public DeployContentInfo deploy(ContentDeployItem item) throws Exception {
		return install(item, false);
	}

	/**
	 * Replaces what the item's deploy created with the archive's content, or deploys it if there
	 * is none (a custom tag archive must have been deployed under the item's name).
	 */
	public DeployContentInfo update(ContentDeployItem item) throws Exception {
		return install(item, true);
	}

	/**
	 * Deploys or updates the item through the target of its type.
	 */
	private DeployContentInfo install(ContentDeployItem item, boolean update) throws Exception {
		String type = getType(item);
		DeployContentInfo info = result(item, type, update ? "update" : "deploy");
		String username = getUser().getName();
		if (ContentHandlerInfoImpl.MII_ACTIONS.equals(type)) {
			if (update) {
				ComponentCatalogManager.updateAssembly(item.getFile(), getLibraries(item), username, item.getName());
			} else {
				ComponentCatalogManager.deployAssembly(item.getFile(), getLibraries(item), username, item.getName());
			}
		} else if (ContentHandlerInfoImpl.MII_TAGS.equals(type)) {
			reloadTags(info, update ? CustomTagManager.updateAssembly(item.getFile(), username, item.getName())
					: CustomTagManager.deployAssembly(item.getFile(), username, item.getName()));
		} else if (ContentHandlerInfoImpl.MII_CONFIGS.equals(type)) {
			restore(info, item);
		} else if (ContentHandlerInfoImpl.MII_PROJECT.equals(type)) {
			List<String> messages = new ArrayList<String>();
			info.getProjectList().add(update ? ProjectManager.doUpdate(item.getFile(), getUser(), item.getName(), messages)
					: ProjectManager.doDeploy(item.getFile(), getUser(), item.getName(), null, messages));
			setMessages(info, messages);
		}
		return logged(item, info);
	}

	/**
	 * Removes every project, assembly (with the libraries no other assembly uses) or custom tag
	 * group that was deployed under the item's name.
	 */
	public DeployContentInfo undeploy(ContentDeployItem item) throws Exception {
		String type = getType(item);
		DeployContentInfo info = result(item, type, "undeploy");
		if (ContentHandlerInfoImpl.MII_ACTIONS.equals(type)) {
			for (String assembly : ComponentCatalogManager.getDeployedAssembly(item.getName())) {
				ComponentCatalogManager.undeployAssembly(assembly);
			}
		} else if (ContentHandlerInfoImpl.MII_TAGS.equals(type)) {
			info = new DeployContentInfo(info.getInfo(), info.getProjectList(),
					CustomTagManager.undeployAssembly(item.getName()), getUser());
			info.setTagFunctionName("clear");
		} else if (ContentHandlerInfoImpl.MII_PROJECT.equals(type)) {
			for (ProjectInfo project : ProjectManager.getDeployedProjects(item.getName())) {
				ProjectManager.doUndeploy(project.getPathId(), getUser());
				info.getProjectList().add(project.getName());
			}
		}
		return logged(item, info);
	}

	/**
	 * The item's type: the extension of its name among those the handler supports, a project
	 * archive if it has none of them.
	 */
	private static String getType(ContentDeployItem item) {
		for (String type : new ContentHandlerInfoImpl().getSupportedFileExtensions()) {
			if (item.getName().endsWith(type)) {
				return type;
			}
		}
		return ContentHandlerInfoImpl.MII_PROJECT;
	}

	/**
	 * The library jars of the deployed archive, which the deploy controller lays out beside the
	 * item's file.
	 */
	private static File[] getLibraries(ContentDeployItem item) {
		File[] libraries = item.getFile().getAbsoluteFile().getParentFile().listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(ContentHandlerInfoImpl.MII_DEPENDENCIES);
			}
		});
		return libraries == null ? new File[0] : libraries;
	}

	/**
	 * Restores every configuration of the backup that the administrator may transport; a backup
	 * for transport is encoded in Base64, as BackupManager.transport writes it.
	 */
	private static void restore(DeployContentInfo info, ContentDeployItem item) throws Exception {
		User user = getUser();
		setMessages(info, BackupManager.restore(item.getFile(), user, BackupManager.checkPermissions(user), new Base64Encryptor()));
	}

	/**
	 * The custom tag message then reloads the tag group of the id on every server.
	 */
	private static void reloadTags(DeployContentInfo info, long groupId) {
		info.setTagIdentifier(Long.toString(groupId));
		info.setTagFunctionName("reload");
	}

	/**
	 * The messages of a project's MDOs, KPIs and jobs or of a restore, if any, become the error
	 * message, which the transaction raises as a fatal warning.
	 */
	private static void setMessages(DeployContentInfo info, List<String> messages) {
		if (messages != null && !messages.isEmpty()) {
			info.setErrorMessage(messages.toString());
		}
	}

	/**
	 * The result of the item's operation, with the type as the affected content, no project yet
	 * and the item's name as the assembly. The operation goes in as the function name that the
	 * custom tag message carries.
	 */
	private static DeployContentInfo result(ContentDeployItem item, String type, String operation) {
		DeployContentInfo info = new DeployContentInfo(new ContentOperationInfo(new String[] {type}),
				new ArrayList<String>(), item.getName(), getUser());
		info.setTagFunctionName(operation);
		return info;
	}

	private static DeployContentInfo logged(ContentDeployItem item, DeployContentInfo info) {
		log.info(info.getTagFunctionName() + " of " + item.getName() + ": projects " + info.getProjectList()
				+ ", messages " + info.getErrorMessage());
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
