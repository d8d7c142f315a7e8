/*
 * Base for workbench file handles. It keeps a file's location as a folder plus a file name, its
 * content-management data (version, checked-out user, state, shared flag), audit fields, and a
 * flag for unsaved changes. Subclasses supply creation, loading, saving, testing, the class type
 * and the icon. The shared saveAs, delete, rename and loadCMInfo address the server object through
 * getClassType and getFullName. Changes to the unsaved flag go to a static listener list that
 * every instance of every subclass shares. equals and hashCode are built from the full name, while
 * ordering uses the file name alone.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionTree;
import com.sap.xmii.Illuminator.gui.workbench.components.FastScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.HandlePropertiesPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.WorkbenchActionHandler;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.ContentManagementAction;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.MainBrowserPane;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.servlet.ContentCatalogUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class AbstractFileInfo implements IFileInfo, WorkbenchHandle, Serializable, Comparable {

	private Date created = null;
	private Date modified = null;
	private String createdBy = "";
	private String modifiedBy = "";
	private boolean isShared = false;
	private String checkedOutBy = "";
	private String version = "";
	private boolean isReadOnly = false;
	// Contains the user name of the user who has obtained a lock on this file.
	// Null = not used.
	private String lockedUsername = null;

	/**
	 * Starts as "Local". rename refuses a "Deployed" file and gives a shared rename target
	 * "CheckedOutForCreate".
	 */
	private String state = "Local";

	// this means the file isn't really saved on the database, but only in
	// memory.
	private boolean untitled = false;

	private List propertyList = null;
	/**
	 * Static, so listeners registered through any file are notified for changes on every file. The
	 * list is created on the first registration.
	 */
	private static List hasChangesListeners = null;
	private boolean hasChanges = false;
	private boolean isTemporary = false;

	/**
	 * Holds -1 until setType is called.
	 */
	protected int type = -1;

	private WorkbenchFolder folder = null;
	private WorkbenchFolder originalFolder; // The original location for the file.
	private String fileName = "";
	private String language = null;


	public void setFolder(WorkbenchFolder folder) {
		this.folder = folder;
	}


	public WorkbenchFolder getFolder() {
		return folder;
	}

	// Returns the first segment of the folder path.
	public String getProject() {
		// Untitled files and files with no folder have no project. Otherwise the result is the
		// text before the first '/', so folder "Plant/Reports/Daily" gives "Plant", and a path
		// with no '/' is returned whole.
		if(isUntitled() || folder == null)
			return null;
		String fullPath = folder.FolderPath;
		int projectIdx = fullPath.indexOf("/");
		if(projectIdx > -1)
			return fullPath.substring(0, projectIdx);
		return fullPath;
	}

	public void setFileName(String filename) {
		this.fileName = filename;
	}


	public String getSubType() {
		return getClassType();
	}

	public String getParentFullPath() {
		// Unlike getFullName, this dereferences the folder with no null check.
		return getFolder().FolderPath;
	}


	public String getFileName() {
		return fileName;
	}


	public String getFullName() {
		// With no folder the result is "". A root folder with path "" yields just the name. Folder
		// "Plant/Reports" with file "x" yields "Plant/Reports/x".
		if(folder == null) return "";
		if(folder.FolderPath.equals(""))
			return fileName;
		return folder.FolderPath + "/" + fileName;
	}


	public String toString() {
		return fileName;
	}


	public boolean hasChanges() {
		return hasChanges;
	}


	public void setHasChanges(boolean value) {
		if(isReadOnly && value == true) {
			// A read-only file is never marked as having changes.
			this.hasChanges = false;
		} else {
			// Listeners fire only on a real transition, so calling setHasChanges(true) twice
			// notifies once. The read-only branch above clears the flag without notifying, even
			// when it was true.
			boolean fireChange = hasChanges != value;
			hasChanges = value;
			if(fireChange) fireHasChangesListener();
		}
	}


	public boolean isLoaded() {
		// Loaded means the FileHolder singleton currently holds this handle.
		return FileHolder.getInstance().exists(this);
	}


	// abstract methods implementation
	abstract public void createNewFile() throws Exception;


	abstract public void load() throws Exception;


	abstract public void save() throws Exception;

	public void loadCMInfo() throws Exception {
		// Only shared files query content management. Entry 0 is the version. Entry 1 is the
		// checked-out user, read only when the array has exactly two entries. Empty entries leave
		// the current values in place.
		if(isShared) {
			// load the CM information from content management
			String[] cmInfo = ContentCatalogUtilities.loadCMInfo(getClassType(), getFullName());
			if(cmInfo != null) {
				if(cmInfo.length >= 1 && !StringUtil.isNullOrEmpty(cmInfo[0])) {
					setVersion(cmInfo[0]);
				}
				if(cmInfo.length == 2 && !StringUtil.isNullOrEmpty(cmInfo[1])) {
					setCheckedOutBy(cmInfo[1]);

				}
			}
		}
	}

	/**
	 * Determines the target path for saving the file with a new name.
	 *
	 * @param targetFilePath
	 *            - The requested file path.
	 * @return - The checked target path; for xMII content only the file name.
	 * @throws Exception
	 */
	public String saveAs(String targetFilePath) throws Exception {
		// Nothing is written here. The base only checks read-only host access and resolves a free
		// target name, and subclasses perform the save under the returned path.
		if(HostConnection.isReadOnly()) {
			throw new LHException("READONLY_ACCESS_ERROR");
		}
		targetFilePath = WorkbenchUtils.checkExistsAndRename(getClassType(), getIcon(), targetFilePath);
		// A dot at index 0 does not count. xMII content paths are reduced to the bare file name.
		if(targetFilePath.indexOf(".") > 0 && FileConstants.isXmiiContent(targetFilePath)) {
			targetFilePath = FileConstants.getFileName(targetFilePath);
		}
		return targetFilePath;
	}


	public void delete() throws Exception {
		if(HostConnection.isReadOnly()) {
			throw new LHException("READONLY_ACCESS_ERROR");
		}
		String error = ClientCatalogUtilities.GenericDelete(getClassType(), getFullName());

		// A null or empty error string means the delete succeeded. Any other text is raised as the
		// exception message.
		if(error != null && error.length() > 0) throw new Exception(error);

	}


	public abstract void test() throws Exception;


	public AbstractFileInfo rename(String newFileName) throws Exception {
		// Null, empty or unchanged names return this handle and contact no server.
		if(newFileName == null || newFileName.equals("") || newFileName.equals(getFileName())) return this;

		// The new handle is built in the same folder before any server check, and it is discarded
		// if one of the checks below throws.
		AbstractFileInfo renamedFile = FileInfoFactory.getFileObject(folder, newFileName, getType(), getSubType());

		String targetFilePath = getFolder().getFullPath() + "/" + newFileName;
		int exists = ClientCatalogUtilities.Exists(HostConnection.getServiceConnection(), getClassType(),
				targetFilePath);
		// A result of 1 from Exists means the target is taken. This check runs before the
		// deployed-state check, so a name clash is reported first.
		if(exists == 1) {
			throw new LHException("FILE_ALREADY_EXISTS", targetFilePath);
		}

		if("Deployed".equals(getState())) {
			throw new LHException("SOURCE_RESOURCE_IS_A_DEPLOYED_RESOURCE");
		}

		// A shared file is renamed through content management and needs an activity id. Without
		// one the method returns null rather than a handle, so callers must expect null.
		if(isShared()) {
			ContentManagementAction cmAction = new ContentManagementAction(WorkbenchActionHandler.SHARE);
			String activityId = cmAction.getActivityID(getFullPath(), null, null);
			if(!StringUtil.isNullOrEmpty(activityId)) {
				ContentCatalogUtilities.rename("FileRename", getFullPath(),
						targetFilePath, activityId);
				// Refreshes the parent of this file's folder in the browser tree.
				FileBrowser.refreshNode(getFolder().getParentFullPath());

				renamedFile.setCheckedOutBy(HostConnection.getUserName());
				renamedFile.setState("CheckedOutForCreate");
				renamedFile.setShared(true);
			} else {
				// If activity ID was not found.
				renamedFile = null;
			}
		} else {
			// For unshared files the catalog renames the object directly, and the returned handle
			// keeps default metadata.
			ClientCatalogUtilities.RenameObject(HostConnection.getServiceConnection(), true, getClassType(),
					getFullName(), targetFilePath, true);
		}
		return renamedFile;
	}

	protected List loadProperties() {
		return new ArrayList();
	}


	public List getProperties() {
		// An empty list counts as not loaded, so a subclass whose loadProperties returns an empty
		// list is asked again on each call.
		if(propertyList == null || propertyList.size() == 0) propertyList = loadProperties();
		return propertyList;
	}


	public abstract String getClassType();


	public abstract Icon getIcon();

	/**
	 * Sets the filename, and possibly the folder, from a full filename. Will parse the supplied string
	 * for folder and filename
	 *
	 * @param fullName -
	 *            The full name, in the form $PROJECT_NAME$/$Folder Path$/filename
	 */

	public void setFullName(String fullName) {
		if(fullName == null) return;
		// Either way a new WorkbenchFolder replaces the current folder. A name with no '/' lands
		// in the root folder "".
		if(fullName.indexOf("/") == -1) {
			fileName = fullName;
			folder = new WorkbenchFolder("");
		} else {
			String[] paths = FileConstants.getPathAndName(fullName);
			this.folder = new WorkbenchFolder(paths[0]);
			fileName = paths[1];
		}
	}


	public void addHasChangesListener(FileInfoChangeListener listener) {
		if(hasChangesListeners == null) {
			hasChangesListeners = new ArrayList();
		}
		// Once a HandlePropertiesPanel is registered, no further listeners are added.
		if(!hasChangesListeners.contains(listener)) {
			boolean panelCheck = false;

			for(Iterator i = hasChangesListeners.iterator(); i.hasNext();) {
				if(i.next() instanceof HandlePropertiesPanel) {
					panelCheck = true;
					break;
				}
			}

			if(!panelCheck) hasChangesListeners.add(listener);
		}
	}


	private void fireHasChangesListener() {
		if(hasChangesListeners == null) return;
		// The try wraps the whole loop, so one failing listener stops notification of the rest.
		// The error is logged and not rethrown.
		try {
			for(Iterator i = hasChangesListeners.iterator(); i.hasNext();) {
				FileInfoChangeListener listener = (FileInfoChangeListener) i.next();
				listener.hasChangeFired(this);
			}
		} catch(Exception ex) {
			ConsoleLogger.debug("hasChange: " + hasChangesListeners.toString());
			ConsoleLogger.error(ex);
		}
	}


	public JComponent getFilePanel() {
		return WorkbenchUtils.emptyPanel;
	}


	public JComponent getActionPanel(ActionTree actionTree) {
		return new FastScrollPane(actionTree);
	}


	public boolean isFile() {
		return true;
	}


	public String getFullPath() {
		return getFullName();
	}


	public String getDisplayName() {
		return getFileName();
	}


	public String getName() {
		return getFileName();
	}


	public JComponent getFocusableComponent() {
		return WorkbenchUtils.emptyPanel;
	}


	public List getMenus() {
		// Returns null, not an empty list.
		return null;
	}


	public abstract String getHelpFileName();

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */

	public int compareTo(Object o) {
		// Compares against the other object's toString, which for these handles is the file name.
		// Folders are ignored, so same-named files in different folders compare as 0 even though
		// equals treats them as different.
		return fileName.compareTo(o.toString());
	}


	public Date getCreated() {
		return created;
	}


	public String getCreatedBy() {
		return createdBy;
	}


	public Date getModified() {
		return modified;
	}


	public String getModifiedBy() {
		return modifiedBy;
	}


	public void setCreated(Date date) {
		created = date;
	}


	public void setCreatedBy(String string) {
		createdBy = string;
	}


	public void setModified(Date date) {
		modified = date;
	}


	public void setModifiedBy(String string) {
		modifiedBy = string;
	}


	public boolean isUntitled() {
		return untitled;
	}


	public void setUntitled(boolean val) {
		untitled = val;
	}


	public void setType(int i) {
		type = i;
	}


	public List getPropertyList() {
		return propertyList;
	}


	public void setPropertyList(List list) {
		propertyList = list;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public boolean isShared() {
		return isShared;
	}

	public void setShared(boolean isShared) {
		this.isShared = isShared;
	}

	public String getCheckedOutBy() {
		return checkedOutBy;
	}

	public void setCheckedOutBy(String checkedOutBy) {
		this.checkedOutBy = checkedOutBy;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isReadOnly() {
		return isReadOnly;
	}

	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isTemporary() {
		return isTemporary;
	}

	public void setTemporary(boolean isTemporary) {
		this.isTemporary = isTemporary;
	}

	public boolean equals(Object obj) {
		if(obj instanceof IFileInfo) {
			IFileInfo file = (IFileInfo) obj;
			// Two handles are equal only when both the full path and the class type match.
			return getFullName().equals(file.getFullName()) && getClassType().equals(file.getClassType());
		}
		// A non-file object falls back to identity equality; hashCode follows the full name.
		return super.equals(obj);
	}

	public int hashCode() {
		String fullName = getFullName();
		return fullName == null ? 0 : fullName.hashCode();
	}

	public WorkbenchFolder getOriginalFolder() {
		return originalFolder;
	}

	public void setOriginalFolder(WorkbenchFolder folder) {
		this.originalFolder = folder;
	}

	public void setFilePanelEnabled(boolean val) {
		// Enables or disables the main browser canvas as a whole, not a panel owned by this
		// handle.
		GUIUtils.setComponentEnabled(MainBrowserPane.getInstance().getMainCanvas(), val);
	}

	public boolean hasSchedulerPanel() {
		return false;
	}

	public void displaySchedulerPanel() {}

	public String getLockedUsername() {
		return lockedUsername;
	}

	public void setLockedUsername(String lockedUsername) {
		this.lockedUsername = lockedUsername;
	}
}
