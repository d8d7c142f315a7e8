/*
 * Static helpers for a content-management layer that sits between a local file and path store and
 * a versioned repository reached through DiManager. One group turns activity, software component,
 * development configuration, build request and credential data into DOM documents, and parses an
 * activities document back into ActivitiesOfSC objects. A second group copies, moves and renames
 * files and folders. Each of these takes the project from the first segment of a path, reads its
 * software and development component names from ProjectManager and looks up the activity. It then
 * does the local copy or delete and the matching repository create, checkout or delete inside a
 * JTAHandler transaction, undoing repository steps when a later step fails. State checks on the
 * target decide whether to copy straight away, check out first, or refuse.
 */
package com.sap.xmii.contentmanagement.versionmanagement;

import com.sap.di.sdic.DiManager;
import com.sap.di.sdic.exception.DiException;
import com.sap.di.sdic.repository.DiActivity;
import com.sap.di.sdic.repository.DiVersionedResource;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivationRequestInfo;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivitiesOfSC;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivityInfo;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ResourceInfo;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.contentmanagement.exception.ContentManagementException;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.sqlj.FileDAO;
import com.sap.xmii.sqlj.PathsDAO;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.PathBasic;
import com.sap.xmii.system.ProjectInfo;
import com.sap.xmii.system.ProjectManager;
import com.sap.xmii.xacute.properties.SharedPropertyManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContentManagementCommonUtilities {

	/**
	 * General logger for this class; only used here to note the folder permission check and to
	 * report failures.
	 */
	private static final Logger LOG = new Logger(ContentManagementCommonUtilities.class, LogCategory.CONTENT_MANAGEMENT);

	/**
	 * Separate performance category; several builders write START and END lines with
	 * System.currentTimeMillis() at debug level, so the time spent can be read from the gap
	 * between the two stamps.
	 */
	private static Logger PERFORMANCE_LOG = new Logger(ContentManagementCommonUtilities.class, LogCategory.CONTENT_MANAGEMENT_PERFORMANCE);

	/**
	 * Returns everything before the first '/', which the move, copy and rename methods treat as
	 * the project name passed to ProjectManager.get. For example, "Proj/Web/page.html" gives
	 * "Proj". A path without '/' such as "Proj" comes back unchanged, and null comes back as null.
	 */
	public static String getProjectNameFromPath(String path) {
		if (path != null && path.contains("/"))
			return path.substring(0, path.indexOf("/"));

		return path;
	}

	/**
	 * Builds an Activities root with one SoftwareComponent element per entry, holding its name,
	 * vendor and DevConfigName, followed by one Activity child per ActivityInfo with GUID, display
	 * name and an IsEmpty flag written as "true" or "false". An empty list yields just the empty
	 * Activities root. Element order follows list order.
	 */
	public static Document openActivitiesInDevConfig(List<ActivitiesOfSC> openActivities) {

		// The isDebugEnabled guard keeps the string concatenation and the clock read from running
		// when debug logging is off.
		if (PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("START -- ContentManagementCommonUtilities [openActivitiesInDevConfig()] -- Time -- " + System.currentTimeMillis());
		}

		Document doc = XMLHandler.createDocument();

		Element rootElement = doc.createElement("Activities");
		doc.appendChild(rootElement);

		for (int i = 0; i < openActivities.size(); i++) {

			ActivitiesOfSC info = openActivities.get(i);

			// < SoftwareComponent>
			Element scelem = doc.createElement("SoftwareComponent");

			// < SoftwareComponentName>

			Element scNameChild = doc.createElement("SoftwareComponentName");
			scNameChild.appendChild(doc.createTextNode(info.getScName()));
			scelem.appendChild(scNameChild);

			// < SoftwareComponentVendorName>

			Element scVendorChild = doc.createElement("SoftwareComponentVendorName");
			scVendorChild.appendChild(doc.createTextNode(info.getScVendor()));
			scelem.appendChild(scVendorChild);

			// < DevConfigName>

			Element devConfigChild = doc.createElement("DevConfigName");
			devConfigChild.appendChild(doc.createTextNode(info.getDevConfigName()));
			scelem.appendChild(devConfigChild);

			// Activity elements are added straight under SoftwareComponent, after its three name
			// elements, with no wrapping list element; getRevertedResources reads them back with
			// the relative XPath "Activity".
			List<ActivityInfo> activityInfoList = info.getActivityInfoList();

			for (int p = 0; p < activityInfoList.size(); p++) {

				// <Activity>

				Element em = doc.createElement("Activity");

				ActivityInfo activityInfo = activityInfoList.get(p);

				// <ActivityGUID>

				Element emIDChild = doc.createElement("ActivityGUID");
				emIDChild.appendChild(doc.createTextNode(activityInfo.getActivityGuid()));
				em.appendChild(emIDChild);

				// <ActivityDisplayName>

				Element nameChild = doc.createElement("ActivityDisplayName");
				nameChild.appendChild(doc.createTextNode(activityInfo.getActivityDisplayName()));
				em.appendChild(nameChild);

				// <IsEmpty>
				Element flag = doc.createElement("IsEmpty");
				flag.appendChild(doc.createTextNode(Boolean.toString(activityInfo.isEmpty())));
				em.appendChild(flag);

				scelem.appendChild(em);
			}

			rootElement.appendChild(scelem);

		}

		if (PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("END -- ContentManagementCommonUtilities [openActivitiesInDevConfig()] -- Time -- " + System.currentTimeMillis());
		}

		return doc;

	}

	/**
	 * Builds a single Activity document with the same GUID, display name and IsEmpty children as
	 * openActivitiesInDevConfig, plus one Files element per ResourceInfo. Each Files element holds
	 * Path, State and IsFile. An activity with no resources gives an Activity element with only
	 * the three leading children.
	 */
	public static Document getActivityDetails(ActivityInfo activityInfo) {

		if (PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("START -- ContentManagementCommonUtilities [openActivitiesInDevConfig()] -- Time -- " + System.currentTimeMillis());
		}

		Document doc = XMLHandler.createDocument();

		Element em = doc.createElement("Activity");
		doc.appendChild(em);

		// <ActivityGUID>

		Element emIDChild = doc.createElement("ActivityGUID");
		emIDChild.appendChild(doc.createTextNode(activityInfo.getActivityGuid()));
		em.appendChild(emIDChild);

		// <ActivityDisplayName>

		Element nameChild = doc.createElement("ActivityDisplayName");
		nameChild.appendChild(doc.createTextNode(activityInfo.getActivityDisplayName()));
		em.appendChild(nameChild);

		// <IsEmpty>
		Element flag = doc.createElement("IsEmpty");
		flag.appendChild(doc.createTextNode(Boolean.toString(activityInfo.isEmpty())));
		em.appendChild(flag);

		// <Files>
		List<ResourceInfo> resourceInfoList = activityInfo.getResourceInfoList();

		// Each resource gets its own Files element rather than one shared container, so a reader
		// must select every Files child to get all paths, as getRevertedResources does.
		for (int j = 0; j < resourceInfoList.size(); j++) {
			ResourceInfo resourceInfo = resourceInfoList.get(j);
			Element emChild = doc.createElement("Files");

			// <Path>

			Element pathChild = doc.createElement("Path");
			pathChild.appendChild(doc.createTextNode(resourceInfo.getFilePath()));
			emChild.appendChild(pathChild);

			// <State>

			Element stateChild = doc.createElement("State");
			stateChild.appendChild(doc.createTextNode(resourceInfo.getState()));
			emChild.appendChild(stateChild);

			// <IsFile>

			Element typeChild = doc.createElement("IsFile");
			typeChild.appendChild(doc.createTextNode(Boolean.toString(resourceInfo.isFile())));
			emChild.appendChild(typeChild);

			em.appendChild(emChild);

		}

		if (PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("END -- ContentManagementCommonUtilities [openActivitiesInDevConfig()] -- Time -- " + System.currentTimeMillis());
		}
		return doc;

	}

	/**
	 * Each string is expected as "name,vendor" and is split on commas. For example "SC_A,VENDOR_A"
	 * gives SoftwareComponentName "SC_A" and SoftwareComponentVendorName "VENDOR_A". Anything
	 * after a second comma is ignored, and a string without a comma makes scDetails[1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Document softwareComponets(List<String> softComponent) {

		Document doc = XMLHandler.createDocument();

		Element rootElement = doc.createElement("SoftwareComponents");
		doc.appendChild(rootElement);

		for (int i = 0; i < softComponent.size(); i++) {

			String info = softComponent.get(i);
			String[] scDetails = info.split(",");
			// <SoftwareComponentDetails>

			Element scElement = doc.createElement("SoftwareComponentDetails");

			// Name

			Element scNameChild = doc.createElement("SoftwareComponentName");
			scNameChild.appendChild(doc.createTextNode(scDetails[0]));
			scElement.appendChild(scNameChild);

			// Vendor name
			Element scVendorNameChild = doc.createElement("SoftwareComponentVendorName");
			scVendorNameChild.appendChild(doc.createTextNode(scDetails[1]));
			scElement.appendChild(scVendorNameChild);

			rootElement.appendChild(scElement);

		}

		return doc;

	}

	/**
	 * Writes each string as the text of its own DevelopmentConfigurationDetail element under a
	 * DevelopmentConfigurations root, with no splitting or checks; an empty list gives only the
	 * root.
	 */
	public static Document developmentConfigurations(List<String> devConfig) {

		Document doc = XMLHandler.createDocument();

		Element rootElement = doc.createElement("DevelopmentConfigurations");
		doc.appendChild(rootElement);

		for (int i = 0; i < devConfig.size(); i++) {
			String info = devConfig.get(i);
			// <DevelopmentConfigurationDetail>

			Element scNameChild = doc.createElement("DevelopmentConfigurationDetail");
			scNameChild.appendChild(doc.createTextNode(info));
			rootElement.appendChild(scNameChild);
		}

		return doc;

	}

	/**
	 * Returns the name to look up for a resource. Under a web or meta path that is not the project
	 * root the name is kept as given. Elsewhere, names ending in xsd or xml (any case) are kept,
	 * and any other name is cut to FileConstants.getFileName and given a ".%" suffix. For example,
	 * a name whose base is "chart" becomes "chart.%". A name with no extension also takes the
	 * suffix, since a null ext skips the xsd/xml test.
	 */
	public static String checkExtension(Path path, String name) {
		boolean isWebPath = (path.isWebPath() && !path.isRoot());
		boolean isMetaPath = (path.isMetaPath() && !path.isRoot());
		String ext = FileConstants.getExtension(name);
		if (!isWebPath && !isMetaPath) {
			if (ext != null && (ext.equalsIgnoreCase("xsd") || ext.equalsIgnoreCase("xml"))) {
				return name;
			}
			name = FileConstants.getFileName(name);
			name = name + ".%";
		}
		return name;
	}

	/**
	 * Reverses openActivitiesInDevConfig/getActivityDetails for a reverted-resources document:
	 * SoftwareComponent elements under /Activities become ActivitiesOfSC objects and their
	 * Activity children become ActivityInfo objects. Only SC name and vendor, activity GUID and
	 * display name, and each Files/Path are read; DevConfigName, IsEmpty, State and IsFile are not
	 * copied into the objects. If the document cannot be built and is null, an empty list is
	 * returned.
	 */
	public static List<ActivitiesOfSC> getRevertedResources(String revertedResources) throws Exception {
		Document doc = XMLHandler.createDocument(revertedResources);
		NodeList nlObjects = null;
		NodeList nlActivityObjects = null;
		List<ActivitiesOfSC> activitiesInSCList = new ArrayList<ActivitiesOfSC>();

		if (doc != null) {
			nlObjects = XPathAPI.selectNodeList(doc, "/Activities/SoftwareComponent");
			for (int p = 0; p < nlObjects.getLength(); p++) {
				Element row = (Element) nlObjects.item(p);
				ActivitiesOfSC activityOfSC = new ActivitiesOfSC();

				String scName = XMLHandler.getElementValueByTagName(row, "SoftwareComponentName");
				String scVendor = XMLHandler.getElementValueByTagName(row, "SoftwareComponentVendorName");

				// Relative XPath, so only Activity elements that are direct children of this
				// SoftwareComponent are picked up.
				nlActivityObjects = XPathAPI.selectNodeList(row, "Activity");

				List<ActivityInfo> openActivities = new ArrayList<ActivityInfo>();

				int nObjects = nlActivityObjects.getLength();

				for (int i = 0; i < nObjects; i++) {
					ActivityInfo info = new ActivityInfo();
					Element rowElem = (Element) nlActivityObjects.item(i);
					String activityID = XMLHandler.getElementValueByTagName(rowElem, "ActivityGUID");
					String activityDisplayName = XMLHandler.getElementValueByTagName(rowElem, "ActivityDisplayName");
					NodeList childObjects = XPathAPI.selectNodeList(rowElem, "Files");
					List<ResourceInfo> resourceInfoList = new ArrayList<ResourceInfo>();

					for (int j = 0; j < childObjects.getLength(); j++) {
						ResourceInfo resourceInfo = new ResourceInfo();
						Element childRow = (Element) childObjects.item(j);
						String filePath = XMLHandler.getElementValueByTagName(childRow, "Path");
						resourceInfo.setFilePath(filePath);
						resourceInfoList.add(resourceInfo);
					}
					info.setActivityGuid(activityID);
					info.setActivityDisplayName(activityDisplayName);
					info.setResourceInfoList(resourceInfoList);
					openActivities.add(info);
				}
				activityOfSC.setScName(scName);
				activityOfSC.setScVendor(scVendor);
				activityOfSC.setActivityInfoList(openActivities);
				activitiesInSCList.add(activityOfSC);
			}
		}
		return activitiesInSCList;
	}

	/**
	 * Builds a Credentials document whose Authentication element always carries the given model.
	 * When a credential is supplied it adds Username, AutoLogin and SAVEPASSWORD from the
	 * credential. The Password element gets a Base64 encoding of a fixed mask string, never the
	 * credential's stored password. With a null credential only Authentication is present.
	 */
	public static Document getCredentialDocument(Credential credential, String authenticationModel) throws DOMException, IOException {
		Document doc = XMLHandler.createDocument();
		Element rootElement = doc.createElement("Credentials");
		doc.appendChild(rootElement);
		Element authenticationChild = doc.createElement("Authentication");
		authenticationChild.appendChild(doc.createTextNode(authenticationModel));
		rootElement.appendChild(authenticationChild);
		if (credential != null) {
			Element userNameChild = doc.createElement("Username");
			userNameChild.appendChild(doc.createTextNode(credential.getUsername()));
			rootElement.appendChild(userNameChild);
			Element passwordChild = doc.createElement("Password");
			passwordChild.appendChild(doc.createTextNode(Base64Util.encodeString("******")));
			rootElement.appendChild(passwordChild);

			Element autoLoginChild = doc.createElement("AutoLogin");
			autoLoginChild.appendChild(doc.createTextNode(credential.getProperty("AutoLogin")));
			rootElement.appendChild(autoLoginChild);
			Element savePasswordChild = doc.createElement("SAVEPASSWORD");
			String savePassword = credential.getProperty("SAVEPASSWORD");
			// SAVEPASSWORD and AutoLogin come from credential properties, so their text is
			// whatever getProperty returns for those keys.
			savePasswordChild.appendChild(doc.createTextNode(savePassword));
			rootElement.appendChild(savePasswordChild);
		}
		return doc;
	}

	/**
	 * Returns true only when the file record exists, has a non-empty remote path (it is shared to
	 * the repository) and a non-empty checked-out-by user. Any of the three missing gives false.
	 * Exceptions from the lookup reach the caller unchanged through the catch and rethrow.
	 */
	public static boolean isFileSharedAndCheckedOut(String path, String filename) throws Exception {
		DBFile file = null;
		try {
			file = FileDAO.selectFile(path, filename);
		} catch (Exception ex) {
			throw ex;
		}

		if (file == null || StringUtil.isNullOrEmpty(file.getRemotePath()) || StringUtil.isNullOrEmpty(file.getCheckedoutBy())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * An unshared folder (empty remote path) is never reported as checked out. For a shared folder
	 * the user must hold a DiManager, or ContentManagementException is thrown. It first asks the
	 * local store for checked-out files under the folder and returns true on any hit, which avoids
	 * the per-resource state call. Otherwise it collects the folder's descendant paths plus the
	 * folder itself, refreshes their state unless the SP5 state updater is active, and returns
	 * true as soon as one is in a state other than NotCheckedOut or SharedLocal.
	 */
	public static boolean isFolderSharedAndChildrenCheckedOut(Path path, User user) throws Exception {
		if (StringUtil.isNullOrEmpty(path.getRemotePath())) {
			return false;
		} else {
			DiManager diManager = ContentManager.getInstance().getDiManagerForUser(null, user, null);
			if (diManager == null) {
				throw new ContentManagementException("USER_NOT_LOGGED_IN_SOURCE_CONTROL");
			}
			List<Long> fileList = ContentFileManager.selectCheckedOutFiles(path.getFullPath());
			// Avoid calling for getState() API
			if (fileList != null && fileList.size() > 0) {
				return true;
			}

			List<Path> pathList = FileManager.getPathHiearchyWithWeb(path.getFullPath());

			// The folder itself is appended so that its own state is tested along with its
			// subfolders.
			pathList.add(path);
			if (!ResourceStateUpdater.isStateUpdaterVersionSP5()) {
				ContentFolderManager.getFolderState(pathList, user);
			}
			int nSize = pathList.size();

			for (int i = 0; i < nSize; i++) {
				Path tempPath = pathList.get(i);
				// A null state matches neither literal and so counts as checked out, making the
				// method return true.
				if ("NotCheckedOut".equals(tempPath.getState()) || "SharedLocal".equals(tempPath.getState())) {
					// do nothing
				} else {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Joins the repository's foreign checkouters with commas and no spaces. For example
	 * {"u1","u2"} gives "u1,u2", a single user gives just that name, and an empty array gives "".
	 */
	public static String foreignCheckouters(DiVersionedResource file) throws DiException {
		if (PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("START -- ContentManagementCommonUtilities [foreignCheckouters()] -- Time -- " + System.currentTimeMillis());
		}
		String[] checkedOutUsers = file.getForeignCheckouters();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < checkedOutUsers.length; i++) {
			if (i > 0) {
				buffer.append(",");
			}
			buffer.append(checkedOutUsers[i]);
		}
		String checkedOutBy = buffer.toString();
		if (PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("END -- ContentManagementCommonUtilities [foreignCheckouters()] -- Time -- " + System.currentTimeMillis());
		}
		return checkedOutBy;
	}

	/**
	 * Copies one resource to a destination and records it in the repository under the given
	 * activity, returning the final destination path. If the destination has no extension, the
	 * source file's extension is added. The project of the destination, not the source, supplies
	 * component names and activity. The steps depend on the target. A missing target is copied,
	 * then created in the repository as CheckedOutForCreate. A target with no remote path is
	 * treated the same way. A shared target is checked for state: checked out by others or for
	 * delete is refused, checked out by this user for edit or create is overwritten, and
	 * NotCheckedOut is checked out for edit first.
	 */
	public static String doFileCopy(String sSource, String sClass, String sDestination, String activityGUID, User user, DiManager diManager, boolean dropAndRecreate) throws Exception {

		// Null source and class become "" so the later equalsIgnoreCase and exists calls run on a
		// string; an empty source is then reported as OBJECT_PATH_NOT_FOUND if FileManager.exists
		// rejects it.
		if (sSource == null)
			sSource = "";

		if (sClass == null)
			sClass = "";

		if (FileManager.exists(sSource)) {
			DBFile file = FileManager.select(sSource);

			// in case destination does not have extension assign extension of source file to destination
			String destFileName = FileConstants.getFileNameFromPath(sDestination);
			String destPath = FileConstants.getPath(sDestination);

			// For example a destination "Proj/Web/page" with source file "page.html" becomes
			// "Proj/Web/page.html"; a destination that already has an extension keeps it even if
			// it differs from the source.
			if (FileConstants.getExtension(destFileName) == null)
				destFileName = destFileName + "." + FileConstants.getExtension(file.getFileName());

			// keeping in mind the above check
			sDestination = destPath + "/" + destFileName;

			String projectName = ContentManagementCommonUtilities.getProjectNameFromPath(sDestination);
			ProjectInfo projectInfo = ProjectManager.get(projectName);
			String scName = projectInfo.getScName();
			String scVendorName = projectInfo.getScVendorName();
			String dcName = projectInfo.getDcName();
			String dcVendorName = projectInfo.getDcVendorName();
			DiActivity activity = ActivityManager.getActivityByID(diManager, activityGUID, scName, scVendorName);
			DBFile destFile = FileManager.selectFile(sDestination);
			byte[] oldContent = null;
			// Records which branch ran: 1 for a new target, 2 for an unshared existing target, 3
			// for a shared target that this call checked out. Only 3 leads to a repository revert
			// on failure, because only then was an existing repository object checked out here.
			int operation = 0;
			JTAHandler trans = new JTAHandler();
			try {
				trans.begin();
				if (destFile == null) {
					// KPI, MDO persistent or joined definitions and folders go through
					// MDOManager.copy, which also takes the dropAndRecreate flag; every other
					// class goes through FileManager.copy.
					if (FileConstants.isKPI(sClass) || sClass.equalsIgnoreCase("MDOPersistentDefinition") || sClass.equalsIgnoreCase("MDOJoinedDefinition")
							|| sClass.equalsIgnoreCase("Folder")) {
						MDOManager.copy(sClass, sSource, sDestination, true, user, null, dropAndRecreate, "");
					} else {
						FileManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo());
					}
					operation = 1;

					// The repository path is "/src/" followed by the local destination path; the
					// DC-relative path returned by createFile is what gets stored as the file's
					// remote path.
					DiVersionedResource resource = ContentFileManager.createFile(diManager, scName, scVendorName, dcName, dcVendorName, "/src/" + sDestination, activity);

					String remotePath = resource.getDCRelativePath();
					FileManager.updateFileInfo(user.getName(), remotePath, sClass, sDestination, "CheckedOutForCreate");
				} else {

					// oldContent is filled here but not read anywhere later in this method.
					oldContent = destFile.getBytes();

					String remotePath = destFile.getRemotePath();

					if (StringUtil.isNullOrEmpty(remotePath)) {
						if (FileConstants.isKPI(sClass) || sClass.equalsIgnoreCase("MDOPersistentDefinition") || sClass.equalsIgnoreCase("MDOJoinedDefinition")
								|| sClass.equalsIgnoreCase("Folder")) {
							MDOManager.copy(sClass, sSource, sDestination, true, user, null, dropAndRecreate, "");
						} else {
							FileManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo());
						}
						operation = 2;
						DiVersionedResource resource = ContentFileManager.createFile(diManager, scName, scVendorName, dcName, dcVendorName, "/src/" + sDestination, activity);
						remotePath = resource.getDCRelativePath();
						FileManager.updateFileInfo(user.getName(), remotePath, sClass, sDestination, "CheckedOutForCreate");
					} else {
						// The state helpers take a list, so the single target is wrapped. On the
						// older updater getFileState fills the state and the list element is read
						// back into destFile; on SP5 only the checked-out-by-others state is
						// checked for the list.
						List<DBFileInfo> fileList = new ArrayList<DBFileInfo>();
						fileList.add(destFile);
						if (!ResourceStateUpdater.isStateUpdaterVersionSP5()) {
							ContentFileManager.getFileState(fileList, user);
							destFile = (DBFile) fileList.get(0);
						} else {
							ContentFileManager.checkCheckedOutByOthersStateForResources(fileList, user);
						}
						String destFileState = destFile.getState();
						// Both forms of "checked out by others" are refused with the same message,
						// so the user's copy never overwrites another user's pending change.
						if ("CheckedOutByOthersForCreate".equals(destFileState)) {
							throw new LHException("TARGET_RESOURCE_IS_CHECKED_OUT_BY_OTHERS");
						} else if ("CheckedOutByOthers".equals(destFileState)) {
							throw new LHException("TARGET_RESOURCE_IS_CHECKED_OUT_BY_OTHERS");
						} else if ("CheckedOutForDelete".equals(destFileState)) {
							throw new LHException("TARGET_RESOURCE_IS_CHECKED_OUT_FOR_DELETE");
						} else if ("CheckedOutForEdit".equals(destFileState)) {
							if (FileConstants.isKPI(sClass) || sClass.equalsIgnoreCase("MDOPersistentDefinition") || sClass.equalsIgnoreCase("MDOJoinedDefinition")
									|| sClass.equalsIgnoreCase("Folder")) {
								MDOManager.copy(sClass, sSource, sDestination, true, user, null, dropAndRecreate, "");
							} else {
								FileManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo());
							}

						} else if ("CheckedOutForCreate".equals(destFileState)) {
							if (FileConstants.isKPI(sClass) || sClass.equalsIgnoreCase("MDOPersistentDefinition") || sClass.equalsIgnoreCase("MDOJoinedDefinition")
									|| sClass.equalsIgnoreCase("Folder")) {
								MDOManager.copy(sClass, sSource, sDestination, true, user, null, dropAndRecreate, "");
							} else {
								FileManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo());
							}
						} else if ("NotCheckedOut".equals(destFileState)) {
							// The checkout and the CheckedOutForEdit record come before the copy,
							// so operation is set to 3 only after the checkout has succeeded, and
							// a copy failure then triggers revertFile on that checkout.
							ContentFileManager.checkoutFile(diManager, scName, scVendorName, dcName, dcVendorName, remotePath, activity);
							FileManager.updateFileInfo(user.getName(), remotePath, sClass, sDestination, "CheckedOutForEdit");
							operation = 3;
							if (FileConstants.isKPI(sClass) || sClass.equalsIgnoreCase("MDOPersistentDefinition") || sClass.equalsIgnoreCase("MDOJoinedDefinition")
									|| sClass.equalsIgnoreCase("Folder")) {
								MDOManager.copy(sClass, sSource, sDestination, true, user, null, dropAndRecreate, "");
							} else {
								FileManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo());
							}
						}
					}
				}
				trans.commit();
				return sDestination;
			} catch (Exception exe) {
				// The local transaction is rolled back first; repository work is not covered by it
				// and has to be undone with revertFile.
				trans.rollback();
				if (operation == 3) {
					ContentFileManager.revertFile(diManager, scName, scVendorName, dcName, dcVendorName, destFile.getRemotePath(), sClass, sDestination);
				}
				throw exe;
			}
		} else {
			throw new LHException("OBJECT_PATH_NOT_FOUND");
		}
	}

	/**
	 * Moves one resource and returns the final destination path. The isSourceShared and
	 * isTargetShared flags come from the caller and decide which repository steps run; component
	 * names and activities are looked up separately for source and target projects and stay null
	 * for an unshared side. A shared source is marked CheckedOutForDelete and deleted in the
	 * repository; an unshared source is deleted from the local store after the copy. A shared
	 * target is created or checked out in the repository as in doFileCopy, while an unshared
	 * existing target is marked Local.
	 */
	public static String doFileMove(String sSource, String sClass, String sDestination, String sourceActivityGUID, String destActivityGUID, boolean isSourceShared, boolean isTargetShared,
			DiManager diManager, User user, boolean dropAndRecreate) throws Exception {

		String souceProjectName = null;
		ProjectInfo sourceProjectInfo = null;
		String sourceScName = null;
		String sourceScVendorName = null;
		String sourceDcName = null;
		String sourceDcVendorName = null;

		String destProjectName = null;
		ProjectInfo destProjectInfo = null;
		String destScName = null;
		String destScVendorName = null;
		String destDcName = null;
		String destDcVendorName = null;

		DiActivity sourceActivity = null;
		DiActivity destActivity = null;

		if (sSource == null)
			sSource = "";

		if (sClass == null)
			sClass = "";

		if (FileManager.exists(sSource)) {
			DBFile file = FileManager.select(sSource);

			// in case destination does not have extension assign extension of source file to destination
			String destFileName = FileConstants.getFileNameFromPath(sDestination);
			String destPath = FileConstants.getPath(sDestination);

			// Same extension rule as doFileCopy: a destination without an extension borrows the
			// source file's extension before any project lookup.
			if (FileConstants.getExtension(destFileName) == null)
				destFileName = destFileName + "." + FileConstants.getExtension(file.getFileName());

			// keeping in mind the above check
			sDestination = destPath + "/" + destFileName;

			if (isSourceShared) {
				souceProjectName = ContentManagementCommonUtilities.getProjectNameFromPath(sSource);
				sourceProjectInfo = ProjectManager.get(souceProjectName);
				sourceScName = sourceProjectInfo.getScName();
				sourceScVendorName = sourceProjectInfo.getScVendorName();
				sourceDcName = sourceProjectInfo.getDcName();
				sourceDcVendorName = sourceProjectInfo.getDcVendorName();
				sourceActivity = ActivityManager.getActivityByID(diManager, sourceActivityGUID, sourceScName, sourceScVendorName);
			}

			if (isTargetShared) {
				destProjectName = ContentManagementCommonUtilities.getProjectNameFromPath(sDestination);
				destProjectInfo = ProjectManager.get(destProjectName);
				destScName = destProjectInfo.getScName();
				destScVendorName = destProjectInfo.getScVendorName();
				destDcName = destProjectInfo.getDcName();
				destDcVendorName = destProjectInfo.getDcVendorName();
				destActivity = ActivityManager.getActivityByID(diManager, destActivityGUID, destScName, destScVendorName);
			}

			DBFile destFile = FileManager.selectFile(sDestination);

			// flags for checking if DTR operations have been performed..these will be required for revert
			boolean isDTRSourceDeleted = false;
			boolean isDTRCreateDone = false;
			boolean isDTRCheckoutDone = false;

			JTAHandler trans = new JTAHandler();
			try {
				trans.begin();

				if (destFile == null) {

					if (isSourceShared) {
						FileManager.updateFileInfo(user.getName(), file.getRemotePath(), sClass, sSource, "CheckedOutForDelete");
						ContentFileManager.deleteFile(diManager, sourceScName, sourceScVendorName, sourceDcName, sourceDcVendorName, file.getRemotePath(), sourceActivity);
						isDTRSourceDeleted = true;
					}

					// This call passes true for the recreate argument of MDOManager.copy
					// regardless of dropAndRecreate, unlike the other branches of this method,
					// which pass the caller's flag.
					if (FileConstants.isKPI(sClass) || sClass.equalsIgnoreCase("MDOPersistentDefinition") || sClass.equalsIgnoreCase("MDOJoinedDefinition")
							|| sClass.equalsIgnoreCase("Folder")) {
						MDOManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo(), true, "");
					} else {
						FileManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo());
					}

					if (isTargetShared) {
						DiVersionedResource resource = ContentFileManager.createFile(diManager, destScName, destScVendorName, destDcName, destDcVendorName, "/src/" + sDestination, destActivity);
						String remotePath = resource.getDCRelativePath();
						FileManager.updateFileInfo(user.getName(), remotePath, sClass, sDestination, "CheckedOutForCreate");
						isDTRCreateDone = true;
					}

					// A shared source is left for the repository delete above; only an unshared
					// source is removed from the local store directly.
					if (!isSourceShared) {
						FileManager.delete(file.getPath(), file.getFileName());
					}

				} else {

					// lets create resource in version control only if one does not exist
					String remotePath = destFile.getRemotePath();
					if (StringUtil.isNullOrEmpty(remotePath)) {
						if (isSourceShared) {
							FileManager.updateFileInfo(user.getName(), file.getRemotePath(), sClass, sSource, "CheckedOutForDelete");
							ContentFileManager.deleteFile(diManager, sourceScName, sourceScVendorName, sourceDcName, sourceDcVendorName, file.getRemotePath(), sourceActivity);
							isDTRSourceDeleted = true;
						}

						if (FileConstants.isKPI(sClass) || sClass.equalsIgnoreCase("MDOPersistentDefinition") || sClass.equalsIgnoreCase("MDOJoinedDefinition")
								|| sClass.equalsIgnoreCase("Folder")) {
							MDOManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo(), dropAndRecreate, "");
						} else {
							FileManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo());
						}

						if (isTargetShared) {
							DiVersionedResource resource = ContentFileManager.createFile(diManager, destScName, destScVendorName, destDcName, destDcVendorName, "/src/" + sDestination, destActivity);
							remotePath = resource.getDCRelativePath();
							FileManager.updateFileInfo(user.getName(), remotePath, sClass, sDestination, "CheckedOutForCreate");
							isDTRCreateDone = true;
						}

						if (!isSourceShared) {
							FileManager.delete(file.getPath(), file.getFileName());
						}

					} else {

						List<DBFileInfo> fileList = new ArrayList<DBFileInfo>();

						fileList.add(destFile);
						if (!ResourceStateUpdater.isStateUpdaterVersionSP5()) {
							ContentFileManager.getFileState(fileList, user);
							destFile = (DBFile) fileList.get(0);
						} else {
							ContentFileManager.checkCheckedOutByOthersStateForResources(fileList, user);
						}

						String destFileState = destFile.getState();

						// The source is deleted in the repository before the target state is
						// checked, so a refusal below still finds isDTRSourceDeleted set and the
						// catch block reverts that delete.
						if (isSourceShared) {
							FileManager.updateFileInfo(user.getName(), file.getRemotePath(), sClass, sSource, "CheckedOutForDelete");
							ContentFileManager.deleteFile(diManager, sourceScName, sourceScVendorName, sourceDcName, sourceDcVendorName, file.getRemotePath(), sourceActivity);
							isDTRSourceDeleted = true;
						}

						if (isTargetShared) {
							// A target checked out for create by another user is refused with
							// TARGET_RESOURCE_IS_NOT_SHARED here, while doFileCopy uses
							// TARGET_RESOURCE_IS_CHECKED_OUT_BY_OTHERS for the same state.
							if ("CheckedOutByOthersForCreate".equals(destFileState)) {
								throw new LHException("TARGET_RESOURCE_IS_NOT_SHARED");
							} else if ("CheckedOutByOthers".equals(destFileState)) {
								throw new LHException("TARGET_RESOURCE_IS_CHECKED_OUT_BY_OTHERS");
							} else if ("CheckedOutForDelete".equals(destFileState)) {
								throw new LHException("TARGET_RESOURCE_IS_CHECKED_OUT_FOR_DELETE");
							} else if ("CheckedOutForEdit".equals(destFileState)) {
								FileManager.updateFileInfo(user.getName(), destFile.getRemotePath(), sClass, sDestination, "CheckedOutForEdit");
								if (FileConstants.isKPI(sClass) || sClass.equalsIgnoreCase("MDOPersistentDefinition") || sClass.equalsIgnoreCase("MDOJoinedDefinition")
										|| sClass.equalsIgnoreCase("Folder")) {
									MDOManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo(), dropAndRecreate, "");
								} else {
									FileManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo());
								}

							} else if ("CheckedOutForCreate".equals(destFileState)) {
								FileManager.updateFileInfo(user.getName(), destFile.getRemotePath(), sClass, sDestination, "CheckedOutForCreate");
								if (FileConstants.isKPI(sClass) || sClass.equalsIgnoreCase("MDOPersistentDefinition") || sClass.equalsIgnoreCase("MDOJoinedDefinition")
										|| sClass.equalsIgnoreCase("Folder")) {
									MDOManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo(), dropAndRecreate, "");
								} else {
									FileManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo());
								}
							} else if ("NotCheckedOut".equals(destFileState)) {
								// The checkout uses the local target's stored remote path;
								// isDTRCheckoutDone is set right after it succeeds, so a failing
								// copy causes the target to be reverted.
								ContentFileManager.checkoutFile(diManager, destScName, destScVendorName, destDcName, destDcVendorName, remotePath, destActivity);
								isDTRCheckoutDone = true;
								FileManager.updateFileInfo(user.getName(), destFile.getRemotePath(), sClass, sDestination, "CheckedOutForEdit");
								if (FileConstants.isKPI(sClass) || sClass.equalsIgnoreCase("MDOPersistentDefinition") || sClass.equalsIgnoreCase("MDOJoinedDefinition")
										|| sClass.equalsIgnoreCase("Folder")) {
									MDOManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo(), dropAndRecreate, "");
								} else {
									FileManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo());
								}
							}
						} else {
							// target is not shared
							FileManager.updateFileInfo(null, null, sClass, sDestination, "Local");
							if (FileConstants.isKPI(sClass) || sClass.equalsIgnoreCase("MDOPersistentDefinition") || sClass.equalsIgnoreCase("MDOJoinedDefinition")
									|| sClass.equalsIgnoreCase("Folder")) {
								MDOManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo(), dropAndRecreate, "");
							} else {
								FileManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo());
							}
						}
						if (!isSourceShared) {
							FileManager.delete(file.getPath(), file.getFileName());
						}
					}
				}
				trans.commit();
				return sDestination;
			} catch (Exception exe) {
				trans.rollback();
				if ((isDTRCreateDone) || (isDTRCheckoutDone)) {
					// The destination revert uses "/src/" plus the local destination path, the
					// same form used when creating it, rather than a remote path read back from
					// the store.
					ContentFileManager.revertFile(diManager, destScName, destScVendorName, destDcName, destDcVendorName, "/src/" + sDestination, sClass, sDestination);
				}

				if (isDTRSourceDeleted) {
					ContentFileManager.revertFile(diManager, sourceScName, sourceScVendorName, sourceDcName, sourceDcVendorName, file.getRemotePath(), sClass, sSource);
				}
				throw exe;
			}

		} else {
			throw new LHException("OBJECT_PATH_NOT_FOUND");
		}
	}

	// assuming source is shared
	public static String doFolderCopy(String sSource, String sDestination, String activityGUID, User user, DiManager diManager, boolean checkIsTargetSharedAndCheckedOut, boolean dropAndRecreate)
			throws Exception {

		String projectName = ContentManagementCommonUtilities.getProjectNameFromPath(sDestination);
		ProjectInfo projectInfo = ProjectManager.get(projectName);
		String scName = projectInfo.getScName();
		String scVendor = projectInfo.getScVendorName();
		String dcName = projectInfo.getDcName();
		String dcVendor = projectInfo.getDcVendorName();
		// sClass is fixed to "Folder", so each class test in this method picks the MDOManager.copy
		// branch.
		String sClass = "Folder";
		DiActivity activity = ActivityManager.getActivityByID(diManager, activityGUID, scName, scVendor);

		Path targetPath = FileManager.getPath(sDestination);

		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();

			if (targetPath != null) {
				// don't allow copy folder if folder or any resource under it is checked out
				if (checkIsTargetSharedAndCheckedOut && ContentManagementCommonUtilities.isFolderSharedAndChildrenCheckedOut(targetPath, user)) {
					throw new ContentManagementException("CANNOT_OVERWRITE_RESOURCE_OR_CHILDREN_CHECKED_OUT");
				}

				if (StringUtil.isNullOrEmpty(targetPath.getRemotePath())) {
					// If target path is not shared, then the path table overwriting should be done first and then the path should be shared and contents be copied
					FileManager.deletePath(targetPath.getPathId(), user, true);
					if (FileConstants.isKPI(sClass) || sClass.equalsIgnoreCase("MDOPersistentDefinition") || sClass.equalsIgnoreCase("MDOJoinedDefinition")
							|| sClass.equalsIgnoreCase("Folder")) {
						MDOManager.copy(sClass, sSource, sDestination, true, user, null, dropAndRecreate, "");
					} else {
						FileManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo());
					}
					ContentFolderManager.shareFolderHierarchy(sDestination, activity, scName, scVendor, dcName, dcVendor, diManager, user.getName());
				} else {
					// first copy child files
					Path sourcePath = FileManager.getPath(sSource);
					List<DBFileInfo> fileList = FileManager.getFileList(sourcePath, null);
					for (DBFileInfo file : fileList) {
						// copy the file to its position
						String fileSource = file.getPath().getFullPath() + "/" + file.getFileName();
						String fileDestination = sDestination + "/" + file.getFileName();
						ContentManagementCommonUtilities.doFileCopy(fileSource, FileConstants.getClass(file.getFileName()), fileDestination, activityGUID, user, diManager, dropAndRecreate);
					}

					// now copy child folders recursively
					List<Path> pathList = FileManager.getPathHiearchyWithWeb(sSource);
					for (int i = 0; i < pathList.size(); i++) {
						Path sourceChildPath = pathList.get(i);
						String destinationPath = sDestination + "/" + sourceChildPath.getPathName(); // destination children
						String remotePath = "/src/" + destinationPath;

						Path destPath = FileManager.getPath(destinationPath);
						if (destPath == null) {
							// A missing child folder is created with the target folder's id as the
							// first argument and a remote path of "/src/" plus its local path,
							// then shared before its contents are copied into it.
							PathsDAO.create(targetPath.getPathId(), destinationPath, remotePath, user.getName());
							ContentFolderManager.shareFolderHierarchy(destinationPath, activity, scName, scVendor, dcName, dcVendor, diManager, user.getName());
						}
						// Recursion passes false for the check flag because the top-level call
						// already tested the whole target hierarchy for checked-out resources.
						ContentManagementCommonUtilities.doFolderCopy(sourceChildPath.getFullPath(), destinationPath, activityGUID, user, diManager, false, dropAndRecreate);
					}

					// change remote path of destination folder
					PathsDAO.update(targetPath.getPathId(), "/src/" + targetPath.getFullPath(), user.getName());

					// Now delete any children that are in the target folder but are not in the source
					removeChildren(sDestination, user, diManager, activityGUID);
				}
			} else {

				// first copy contents of the folder
				if (FileConstants.isKPI(sClass) || sClass.equalsIgnoreCase("MDOPersistentDefinition") || sClass.equalsIgnoreCase("MDOJoinedDefinition")
						|| sClass.equalsIgnoreCase("Folder")) {
					MDOManager.copy(sClass, sSource, sDestination, true, user, null, dropAndRecreate, "");
				} else {
					FileManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo());
				}
				// Then Share the path. This way target path will get created before any children path is created thereby avoiding recreate of target in version control
				ContentFolderManager.shareFolderHierarchy(sDestination, activity, scName, scVendor, dcName, dcVendor, diManager, user.getName());
			}
			trans.commit();
			return sDestination;
		} catch (Exception exe) {
			trans.rollback();
			throw exe;
		}
	}

	// Assuming that the this path is completely shared and not checked out
	private static void removeChildren(String fullpath, User user, DiManager diManager, String activityGUID) throws Exception {
		Path sourcePath = FileManager.getPath(fullpath);
		List<DBFileInfo> fileList = FileManager.getFileList(sourcePath, null);
		// File states must be filled before the loop reads getState; on the SP5 updater the states
		// already present on the loaded records are used.
		if (!ResourceStateUpdater.isStateUpdaterVersionSP5()) {
			ContentFileManager.getFileState(fileList, user);
		}

		String projectName = ContentManagementCommonUtilities.getProjectNameFromPath(fullpath);

		ProjectInfo projectInfo = ProjectManager.get(projectName);
		String scName = projectInfo.getScName();
		String scVendor = projectInfo.getScVendorName();
		String dcName = projectInfo.getDcName();
		String dcVendor = projectInfo.getDcVendorName();
		DiActivity activity = ActivityManager.getActivityByID(diManager, activityGUID, scName, scVendor);

		for (DBFileInfo file : fileList) {
			if ("NotCheckedOut".equals(file.getState())) {
				ContentFileManager.deleteFile(diManager, scName, scVendor, dcName, dcVendor, file.getRemotePath(), activity);
				FileManager.delete(file.getPath(), file.getFileName());

			} else if ("SharedLocal".equals(file.getState())) {
				FileManager.delete(file.getPath(), file.getFileName());
			}
		}

		// now delete child folders recursively
		List<Path> pathList = FileManager.getPathHiearchyWithWeb(fullpath);
		if (!ResourceStateUpdater.isStateUpdaterVersionSP5()) {
			ContentFolderManager.getFolderState(pathList, user);
		}
		for (int i = 0; i < pathList.size(); i++) {
			Path sourceChildPath = pathList.get(i);

			if ("NotCheckedOut".equals(sourceChildPath.getState())) {
				// A NotCheckedOut subfolder can still hold checked-out descendants; removing it
				// whole would drop them, so the method descends and removes only unchecked
				// resources inside it.
				if (ContentManagementCommonUtilities.isFolderSharedAndChildrenCheckedOut(sourceChildPath, user)) {
					removeChildren(sourceChildPath.getFullPath(), user, diManager, activityGUID);
				} else {
					ContentFolderManager.deleteFromVersionControl(diManager, scName, scVendor, dcName, dcVendor, sourceChildPath.getRemotePath(), activity, user);
					FileManager.deletePath(sourceChildPath, user, true);
				}

			} else if ("CheckedOutByOthersForCreate".equals(sourceChildPath.getState()) || "SharedLocal".equals(sourceChildPath.getState())) {
				FileManager.deletePath(sourceChildPath.getPathId(), user, true);
			}
		}
	}

	/**
	 * Moves a folder and returns the destination path. The source must exist, and the move is
	 * refused if the source is shared and it or any resource below it is checked out. Shared to
	 * shared: doFolderCopy with the target check enabled, then the source is deleted from version
	 * control. Shared to unshared: the source is deleted from version control and then copied.
	 * Unshared to shared: doFolderCopy, then the local source path is deleted.
	 */
	public static String doFolderMove(String sSource, String sDestination, String sourceActivityGUID, String destActivityGUID, boolean isSourceShared, boolean isTargetShared, DiManager diManager,
			User user, boolean dropAndRecreate) throws Exception {

		Path sourcePath = FileManager.getPath(sSource);
		if (sourcePath != null) {
			String souceProjectName = null;
			ProjectInfo sourceProjectInfo = null;
			String sourceScName = null;
			String sourceScVendorName = null;
			String sourceDcName = null;
			String sourceDcVendorName = null;

			DiActivity sourceActivity = null;

			// Source component names and activity are loaded only for a shared source; for an
			// unshared source they stay null and are never passed to a repository call.
			if (isSourceShared) {
				souceProjectName = ContentManagementCommonUtilities.getProjectNameFromPath(sSource);
				sourceProjectInfo = ProjectManager.get(souceProjectName);
				sourceScName = sourceProjectInfo.getScName();
				sourceScVendorName = sourceProjectInfo.getScVendorName();
				sourceDcName = sourceProjectInfo.getDcName();
				sourceDcVendorName = sourceProjectInfo.getDcVendorName();
				sourceActivity = ActivityManager.getActivityByID(diManager, sourceActivityGUID, sourceScName, sourceScVendorName);
			}
			// don't allow copy folder if folder or any resource under it is checked out
			if (ContentManagementCommonUtilities.isFolderSharedAndChildrenCheckedOut(sourcePath, user)) {
				throw new ContentManagementException("CANNOT_CUT_RESOURCE_OR_CHILDREN_CHECKED_OUT");
			}
			JTAHandler trans = new JTAHandler();
			try {
				trans.begin();
				String sClass = "Folder";
				if (isSourceShared && isTargetShared) {
					ContentManagementCommonUtilities.doFolderCopy(sSource, sDestination, destActivityGUID, user, diManager, true, dropAndRecreate);
					// The repository delete comes after the copy, so a copy failure stops before
					// the source is removed from version control.
					ContentFolderManager.deleteFromVersionControl(diManager, sourceScName, sourceScVendorName, sourceDcName, sourceDcVendorName, sourcePath.getRemotePath(), sourceActivity, user);
				} else if (isSourceShared) {
					ContentFolderManager.deleteFromVersionControl(diManager, sourceScName, sourceScVendorName, sourceDcName, sourceDcVendorName, sourcePath.getRemotePath(), sourceActivity, user);
					// Because sClass is fixed to "Folder", this condition is never true and the
					// copy runs through MDOManager.
					if (!FileConstants.isKPI(sClass) && !sClass.equalsIgnoreCase("MDOPersistentDefinition") && !sClass.equalsIgnoreCase("MDOJoinedDefinition")
							&& !sClass.equalsIgnoreCase("Folder")) {
						FileManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo());
					} else {
						MDOManager.copy(sClass, sSource, sDestination, true, user, new ContentResourceInfo(), dropAndRecreate, "");
					}
				} else if (isTargetShared) {
					ContentManagementCommonUtilities.doFolderCopy(sSource, sDestination, destActivityGUID, user, diManager, true, dropAndRecreate);
					FileManager.deletePath(sourcePath, user, true);
				}
				trans.commit();
				// returns destination path
				return sDestination;
			} catch (Exception e) {
				trans.rollback();
				throw e;
			}
		} else {
			throw new LHException("OBJECT_PATH_NOT_FOUND");
		}
	}

	/**
	 * Builds a BuildRequests root with one BuildRequest per entry, each holding its numeric
	 * request id as decimal text and its status text. An empty list gives only the root element.
	 */
	public static Document buildRequestDocument(List<ActivationRequestInfo> buildRequests) throws Exception {

		Document doc = XMLHandler.createDocument();
		/*
		 * Root node
		 */

		Element rootElement = doc.createElement("BuildRequests");
		doc.appendChild(rootElement);

		for (int i = 0; i < buildRequests.size(); i++) {
			ActivationRequestInfo request = buildRequests.get(i);

			Element reqElement = doc.createElement("BuildRequest");
			Element buildRequestId = doc.createElement("BuildRequestID");
			buildRequestId.appendChild(doc.createTextNode(Long.toString(request.getRequestId())));
			reqElement.appendChild(buildRequestId);

			Element buildStatus = doc.createElement("BuildStatus");
			buildStatus.appendChild(doc.createTextNode(request.getStatus()));
			reqElement.appendChild(buildStatus);

			rootElement.appendChild(reqElement);

		}
		return doc;
	}

	/**
	 * Renames a folder by creating the destination, copying the contents, deleting the source from
	 * version control, and sharing the new hierarchy. The transaction is committed on success and
	 * rolled back on failure.
	 */
	public static void folderRename(String sSource, String sDestination, String activityGUID, DiManager diManager, User user) throws Exception {

		// Project, component names and activity are all taken from the destination, and the same
		// activity is used both to delete the source and to share the destination, so both paths
		// are expected to belong to one project.
		String projectName = ContentManagementCommonUtilities.getProjectNameFromPath(sDestination);
		ProjectInfo projectInfo = ProjectManager.get(projectName);
		String scName = projectInfo.getScName();
		String scVendor = projectInfo.getScVendorName();
		String dcName = projectInfo.getDcName();
		String dcVendor = projectInfo.getDcVendorName();
		DiActivity activity = ActivityManager.getActivityByID(diManager, activityGUID, scName, scVendor);
		boolean isCheckedoutForDelete = false;

		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();

			// The checks below all run inside the transaction but before any change. They refuse a
			// missing source, a project root, the WEB folder itself and any meta folder, and
			// require source and destination to agree on being web paths and on being meta paths.
			Path sourcePath = FileManager.getPath(sSource);
			if (sourcePath == null) {
				throw new LHException("SRC_PATH_NOT_DEFINED");
			}
			if (sourcePath.isRoot()) {
				throw new LHException("SRC_PATH_IS_PROJECT");
			}
			if (sourcePath.isWebPath() && sourcePath.getPathName().equals("WEB")) {
				throw new LHException("SRC_PATH_IS_WEB");
			}

			if (Path.isMetaPath(sourcePath.getFullPath().split("/"))) {
				throw new LHException("CANNOT_RENAME_META_FOLDER_AND_RESOURCES");
			}

			// split with limit -1 keeps trailing empty segments, so a destination ending in '/' is
			// still split into every segment before the web and meta tests.
			if (sourcePath.isWebPath() != Path.isWebPath(sDestination.split("/", -1))) {
				throw new LHException("INVALID_CONTENT_TYPE_FOR_MOVE");
			}

			if (sourcePath.isMetaPath() != Path.isMetaPath(sDestination.split("/", -1))) {
				throw new LHException("INVALID_CONTENT_TYPE_FOR_MOVE");
			}

			LOG.system("Folder permissions check");
			FileManager.checkFolderPermissions(sourcePath, user, FileManager.WRITE);

			FileManager.createPath(sDestination, user.getName());
			copyFolder(sourcePath, sDestination, user);
			ContentFolderManager.deleteFromVersionControl(diManager, scName, scVendor, dcName, dcVendor, sourcePath.getRemotePath(), activity, user);
			// Set only after the repository delete succeeds; if sharing the new hierarchy then
			// fails, the catch block reverts the source resource under the activity so the old
			// folder is not left deleted.
			isCheckedoutForDelete = true;
			ContentFolderManager.shareFolderHierarchy(sDestination, activity, scName, scVendor, dcName, dcVendor, diManager, user.getName());
			trans.commit();

		} catch (Exception exe) {
			trans.rollback();
			if (isCheckedoutForDelete) {
				ResourceInfo info = new ResourceInfo();
				info.setFilePath(sSource);
				ArrayList<ResourceInfo> resourceList = new ArrayList<>();
				resourceList.add(info);
				try {
					ActivityManager.revertResources(diManager, activity, resourceList, user);
				} catch (Exception ex) {
					// A failing revert is logged and swallowed so that the original exception is
					// the one rethrown.
					LOG.error("Error while syncing folder ", ex);
				}
			}
			throw exe;
		}

	}

	/**
	 * Recursively copies a folder's files and subfolders into sDestination using the local store
	 * only, with no repository calls. Each file is copied with its own type into the destination
	 * folder path. Each subfolder is created under the destination if missing, then reloaded by
	 * its new id so the recursion uses the stored full path.
	 */
	private static void copyFolder(Path path, String sDestination, User user) throws Exception {
		List<DBFileInfo> fileList = FileManager.getFileList(path, null);
		for (DBFileInfo file : fileList) {
			FileManager.copy(file.getFileType(), file.getPath().getFullPath() + "/" + file.getFileName(), sDestination, true, user, new ContentResourceInfo());
		}

		// now copy child folders recursively
		List<Path> pathList = FileManager.getPathList(path.getFullPath());
		for (int i = 0; i < pathList.size(); i++) {
			Path sourceChildPath = pathList.get(i);
			String destinationPath = sDestination + "/" + sourceChildPath.getPathName(); // destination children
			PathBasic destPath = FileManager.getBasicPath(destinationPath);
			if (destPath == null) {
				long pathid = FileManager.createPath(destinationPath, user.getName());
				destPath = FileManager.getBasicPath(pathid);
			}
			copyFolder(sourceChildPath, destPath.getFullPath(), user);
		}

	}

	/**
	 * Returns false for a null user, and also when obtaining the DiManager throws; the exception
	 * is logged with the user name and not passed on. Otherwise the result is true exactly when a
	 * DiManager is returned.
	 */
	public static boolean isUserLoggedInSourceControl(User user) {

		if (user == null) {
			return false;
		}

		DiManager diManager = null;
		ContentManager contentMgr = ContentManager.getInstance();
		try {
			diManager = contentMgr.getDiManagerForUser(null, user, null);
		} catch (Exception exe) {
			LOG.error("Could not get DiManager for user " + user.getName());
		}

		if (diManager != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Refreshes the shared property cache for a project. Runtime values are initialized and
	 * obsolete values cleared first, then the bytes are decoded as UTF-8 and written as the
	 * design-time content. The decoding cannot fail on charset name in practice, since UTF-8 is
	 * always supported, but the signature still declares UnsupportedEncodingException. A null
	 * array throws NullPointerException only after the first two steps have run.
	 */
	public static void updateSharedMemoryCache(String project, byte[] sContent) throws UnsupportedEncodingException {
		SharedPropertyManager spm = SharedPropertyManager.getInstance();

		spm.initializeRuntimeValues(project);

		spm.clearObsoleteValues(project);

		String content = new String(sContent, "UTF-8");
		SharedPropertyManager.updateDesignCache(project, content);
	}

}
