package com.sap.xmii.mdo.core;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.PathBasic;
import com.sap.xmii.xacute.scheduler.TaskInfo;

import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Document;

/**
 * An MDO definition as the server holds it at runtime: with its file id, full path and GUID, the
 * user working with it, and whether its project is deployed. A deployed definition may be
 * customized (data provider and its class, lifecycle, reader and writer roles, in the
 * customization parameters); the getCurrent... methods answer with the customized value where
 * there is one and with the defined one otherwise.
 */
public class RuntimeMDODefinition extends MDODefinition implements IMDOInfo {

	private static Logger LOG = new Logger(RuntimeMDODefinition.class);

	private long fileId;
	private String fullPath;
	private String guid;
	private boolean deployed = false;
	private User loggedInUser = null;

	/**
	 * Reads a definition from its XML and checks whether its project is deployed.
	 */
	public static RuntimeMDODefinition createInstance(PathBasic path, String fullFilePath, Document xmlDefinition) throws Exception {
		RuntimeMDODefinition definition = new RuntimeMDODefinition();
		definition.setFullPath(fullFilePath);
		MDOUtilities.xmlToDefinition(xmlDefinition, definition);
		MDOManager.checkDeployedStatus(path, definition);
		return definition;
	}

	/**
	 * A runtime copy of a plain definition (copied through its XML) for the given file.
	 */
	public static RuntimeMDODefinition createInstance(long fileId, String fullFilePath, MDODefinition mdoDefinition) throws Exception {
		RuntimeMDODefinition definition = new RuntimeMDODefinition();
		MDOUtilities.xmlToDefinition(MDOUtilities.definitionToXML(mdoDefinition), definition);
		definition.setFileId(fileId);
		definition.setFullPath(fullFilePath);
		return definition;
	}

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public boolean isDeployed() {
		return deployed;
	}

	public void setDeployed(boolean deployed) {
		this.deployed = deployed;
	}

	public User getLoggedInUser() {
		return loggedInUser;
	}

	public void setLoggedInUser(User loggedInUser) {
		this.loggedInUser = loggedInUser;
	}

	/**
	 * The table that holds the MDO's data: "MIIG_" and the user's table name when one is set,
	 * else "MDO" and the file id; null when neither is known.
	 */
	public String getDatabaseTableName() {
		if (isHasUserDefinedTableName() && !StringUtil.isNullOrEmpty(getUserDefinedTableName())) {
			return "MIIG_" + getUserDefinedTableName();
		}
		if (getFileId() > 0) {
			return "MDO" + getFileId();
		}
		return null;
	}

	/**
	 * A customization parameter as text, or null when it is not set or cannot be read.
	 */
	private String getCustomized(String name) {
		try {
			VariantData value = getCustomizationParameters().get(name);
			if (value != null && !value.isNull()) {
				return value.stringValue();
			}
		} catch (Exception ex) {
			LOG.error("Could Not Read The Customized " + name + " For Deployed MDO: " + this, ex);
		}
		return null;
	}

	/**
	 * The tasks to schedule: the customized lifecycle of a deployed definition, else (or when it
	 * is empty) the defined one.
	 */
	public List<TaskInfo> getCurrentLifeCycle() {
		List<TaskInfo> taskList = null;
		if (isDeployed()) {
			try {
				VariantData vLifeCycle = getCustomizationParameters().get("LifeCycle");
				if (vLifeCycle != null && !vLifeCycle.isNull()) {
					Document doc = vLifeCycle.xmlValue().getDocument();
					taskList = MDOUtilities.getTaskList(doc.getDocumentElement(), false);
				}
			} catch (Exception ex) {
				LOG.error("Error Handling Customized LifeCycle For Deployed MDO: " + this, ex);
			}
		}
		if (taskList == null || taskList.isEmpty()) {
			taskList = getLifeCycle();
		}
		return taskList;
	}

	/**
	 * The data provider and its class: {provider, class}. An on-demand MDO (mode 1) may have no
	 * provider and then gives an empty array.
	 *
	 * @throws MDOValidationException when there is no provider, or the provider file does not exist
	 */
	public String[] getCurrentDataProviderInfo() throws MDOValidationException, SQLException {
		String dataProvider = null;
		String dsClass = null;
		if (isDeployed()) {
			dataProvider = getCustomized("DataProvider");
			dsClass = getCustomized("DataProviderClass");
		}
		if (StringUtil.isNullOrEmpty(dataProvider)) {
			dataProvider = getDataProvider();
			dsClass = getDataProviderClass();
			if (StringUtil.isNullOrEmpty(dataProvider) && getMode() == MDOConstants.ON_DEMAND_MODE) {
				return new String[0];
			}
		}
		if (StringUtil.isNullOrEmpty(dataProvider)) {
			throw new MDOValidationException("NO_DATA_PROVIDER_DEFINED", dataProvider);
		}
		if (!FileManager.exists(dataProvider)) {
			throw new MDOValidationException("DATA_PROVIDER_NOT_FOUND", dataProvider);
		}
		if (StringUtil.isNullOrEmpty(dsClass)) {
			dsClass = getDataProviderClass();
		}
		return new String[] { dataProvider, dsClass };
	}

	/**
	 * {readerRoles, writerRoles}, never null: the customized roles of a deployed definition when
	 * either is set, else the defined ones.
	 */
	public String[] getCurrentSecurityRoles() {
		String readerRoles = null;
		String writerRoles = null;
		if (isDeployed()) {
			readerRoles = getCustomized("ReaderRoles");
			writerRoles = getCustomized("WriterRoles");
		}
		if (readerRoles == null && writerRoles == null) {
			readerRoles = getReaderRoles();
			writerRoles = getWriterRoles();
		}
		return new String[] { readerRoles == null ? "" : readerRoles, writerRoles == null ? "" : writerRoles };
	}

	@Override
	public String toString() {
		return "[ fileId=" + getFileId() + ", fullPath=" + getFullPath() + ", isDeployed=" + isDeployed() + ", loggedInUser="
				+ getLoggedInUser() + "] " + super.toString();
	}
}
