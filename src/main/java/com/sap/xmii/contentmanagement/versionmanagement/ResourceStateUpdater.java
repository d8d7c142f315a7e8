/*
 * Works out a version-control state string such as "Local", "Deployed" or "CheckedOutForEdit" for
 * local paths and files by checking them against resources in a DI repository. Entries with no
 * remote path take their state from their project: "Deployed" if it has a component name,
 * otherwise "Local" or "SharedLocal" depending on whether it has an SC name. Remote entries are
 * looked up in the repository, and when no DiManager is given they become "UnknownState". The
 * static getInstance picks one of two subclasses a single time, depending on whether
 * DiPropertyFinder can be loaded. The property-based one queries a whole subtree at once and
 * writes states through FileManager, while the optimized one lists parent folders and only changes
 * the objects it is given.
 */
package com.sap.xmii.contentmanagement.versionmanagement;

import com.sap.di.sdic.DiLocation;
import com.sap.di.sdic.DiManager;
import com.sap.di.sdic.DiProperty;
import com.sap.di.sdic.DiPropertyNameList;
import com.sap.di.sdic.DiPropertyNameList.DiSDICPropertyName;
import com.sap.di.sdic.exception.DiException;
import com.sap.di.sdic.repository.DiObjectStateEnum;
import com.sap.di.sdic.repository.DiPropertyFinder;
import com.sap.di.sdic.repository.DiPropfindDepthEnum;
import com.sap.di.sdic.repository.DiVersionedFolder;
import com.sap.di.sdic.repository.DiVersionedResource;
import com.sap.di.sdic.repository.DiVersionedResourceStateEnum;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.PathBasic;
import com.sap.xmii.system.ProjectInfo;
import com.sap.xmii.system.ProjectManager;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the logger, the shared performance logger and two setState helpers that map DI object and
 * version states to state strings; subclasses supply the path and file passes.
 */
public abstract class ResourceStateUpdater {

	/**
	 * Changes only the in-memory state, read-only and checked-out-by fields of the passed objects
	 * and never writes them back through FileManager; callers must persist the results themselves.
	 */
	public static class OptimizedStateUpdater extends ResourceStateUpdater {

		/**
		 * Private, so instances come only from getInstance or getOptmimizedStateUpdater.
		 */
		private OptimizedStateUpdater(Logger log) {
			super(log);
		}

		/**
		 * Runs in two passes. The first sets states for files without a remote path and collects
		 * each distinct parent folder of the remote ones. The second lists each parent's
		 * repository children once, matches them to files by path suffix and applies setState.
		 * Remote files that still have no match are treated as newly created.
		 */
		@Override
		void updateFilesState(List<DBFileInfo> fileList, DiManager diManager, User user) throws SQLException,
				DiException {

			long started = PLOG.started("updateFilesState");

			ArrayList<PathBasic> parents = new ArrayList<PathBasic>();

			PathBasic parent = null;

			for (DBFileInfo file : fileList) {

				// A file with no remote path has never been in the repository, so only its
				// project's settings decide its state.
				if (StringUtil.isNullOrEmpty(file.getRemotePath())) {

					// Is it a Deployed? if so set the properly ...
					String projectName = ContentManagementCommonUtilities.getProjectNameFromPath(file.getPath()
							.getFullPath());
					// Files whose project cannot be found are logged and keep whatever state they
					// already had.
					if (StringUtil.isNullOrEmpty(projectName)) {
						log.error("Could Not Determine Project Name From " + file.getPath().getFullPath());
						continue;
					}
					ProjectInfo project = ProjectManager.get(projectName);
					String deployComponent = project.getComponentName();
					// Content of a project with a deploy component name is shown as deployed and
					// locked.
					if (!StringUtil.isNullOrEmpty(deployComponent)) {
						file.setState("Deployed"); //$NON-NLS-1$
						file.setReadOnly("true"); //$NON-NLS-1$
						continue;
					}

					// Check if it is shared or not
					if (StringUtil.isNullOrEmpty(project.getScName()))
						file.setState("Local"); //$NON-NLS-1$
					else
						file.setState("SharedLocal"); //$NON-NLS-1$
					file.setReadOnly("false"); //$NON-NLS-1$
					continue;
				}

				// Grouping by parent folder means one folder listing serves every file in it;
				// contains keeps each parent once, based on PathBasic equality.
				if (diManager != null) {
					parent = file.getPath();
					if (parent != null)
						if (!parents.contains(parent))
							parents.add(parent);
				}
				else {
					// With no DiManager the repository state cannot be known, so the file is
					// locked read-only.
					file.setState("UnknownState"); //$NON-NLS-1$
					file.setReadOnly("true"); //$NON-NLS-1$
				}
			}

			if (diManager != null) {

				DiVersionedFolder parentFolder;

				// Begins as a copy of every input file, and matched files are removed from it.
				// Afterwards it holds the unmatched remote files, plus the local ones from the
				// first pass, which are skipped below.
				List<DBFileInfo> newFilesList = new ArrayList<DBFileInfo>();
				newFilesList.addAll(fileList);

				long substarted = PLOG.started("updateFilesState(), diManager::location");
				// The location is fetched once and reused for every folder lookup in the loop.
				DiLocation location = diManager.location();
				PLOG.done("updateFilesState(), diManager::location", substarted);

				for (PathBasic path : parents) {
					// Get the basic Info ..
					String projectName = ContentManagementCommonUtilities.getProjectNameFromPath(path.getFullPath());
					ProjectInfo project = ProjectManager.get(projectName);

					substarted = PLOG.started("updateFilesState(), location::getVersionedResource");
					// The folder's remote path is read from the Path loaded by the parent's id.
					Path auditPath = FileManager.getPath(path.getPathId());
					parentFolder = (DiVersionedFolder) location.getVersionedResource(project.getScName(),
							project.getScVendorName(), project.getDcName(), project.getDcVendorName(),
							auditPath.getRemotePath());
					PLOG.done("updateFilesState(), location::getVersionedResource", substarted);

					substarted = PLOG.started("updateFilesState(), parentFolder::getVersionedFolderItems");
					// A folder still checked out for create is not listed, so its files stay in
					// newFilesList and get the created or others state below.
					if (parentFolder != null
							&& !parentFolder.getVersionState().equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_CREATE)) {
						DiVersionedResource[] children = parentFolder.getVersionedFolderItems();
						PLOG.done("updateFilesState(), parentFolder::getVersionedFolderItems", substarted);
						if (children != null) {
							for (DiVersionedResource resource : children) {
								if (!resource.isFile())
									continue;

								// DC-relative paths begin with "/src/", and dropping those five
								// characters gives a path that can be compared with local names.
								// For example, "/src/P/x.txt" becomes "P/x.txt", which matches any
								// file whose full path, plus "/" plus its name, ends with that
								// text.
								String localPath = resource.getDCRelativePath().substring("/src/".length());
								// Every file in the list is tested against each child, not only
								// files under this parent, and because matching is by suffix, one
								// child can set the state of several files.
								for (DBFileInfo file : fileList) {
									String fullPath = file.getPath().getFullPath() + "/" + file.getFileName();
									if (fullPath.endsWith(localPath)) {
										substarted = PLOG.started("updateFilesState(), resource::get...");
										this.setState(file, resource, location, project);
										newFilesList.remove(file);
										PLOG.done("updateFilesState(), resource::get...", substarted);
									}
								}
							}
						}
					}
				}

				// Files without a remote path were already handled in the first pass.
				for (DBFileInfo file : newFilesList) {
					if (StringUtil.isNullOrEmpty(file.getRemotePath()))
						continue;

					// A null checked-out-by value never equals the user name, so such files end up
					// as CheckedOutByOthers.
					if (user.getName().equals(file.getCheckedoutBy())) {
						file.setState("CheckedOutForCreate"); //$NON-NLS-1$
						file.setReadOnly("false"); //$NON-NLS-1$
					}
					else {
						file.setState("CheckedOutByOthers"); //$NON-NLS-1$
						file.setReadOnly("true"); //$NON-NLS-1$
					}

					// Removing and re-adding moves the entry to the end of the caller's list; the
					// loop runs over newFilesList, so changing fileList here does not disturb it.
					fileList.remove(file);
					fileList.add(file); // To move the element to the end
										// of
										// the list

					PLOG.done("updateFilesState(), resource::get...", substarted);
				}
			}

			PLOG.done("updateFilesState", started);
		}

		/**
		 * Works like updateFilesState, with two differences. Project roots (parent id -1) have no
		 * parent folder to list, so each one is looked up directly by its own remote path.
		 * Subfolders are matched by exact equality between their full path and the stripped DC
		 * path.
		 */
		@Override
		void updatePathsState(List<Path> pathList, DiManager diManager, User user) throws SQLException, DiException {

			long started = PLOG.started("updatePathsState");

			ArrayList<Path> parents = new ArrayList<Path>();
			ArrayList<Path> projects = new ArrayList<Path>();

			Path parent = null;

			for (Path path : pathList) {

				if (StringUtil.isNullOrEmpty(path.getRemotePath())) {

					String projectName = ContentManagementCommonUtilities.getProjectNameFromPath(path.getFullPath());
					if (StringUtil.isNullOrEmpty(projectName)) {
						log.error("Could Not Determine Project Name From " + path.getFullPath());
						continue;
					}
					ProjectInfo project = ProjectManager.get(projectName);
					String deployComponent = project.getComponentName();
					if (!StringUtil.isNullOrEmpty(deployComponent)) {
						path.setState("Deployed"); //$NON-NLS-1$
						continue;
					}

					if (StringUtil.isNullOrEmpty(project.getScName()))
						path.setState("Local"); //$NON-NLS-1$
					else
						path.setState("SharedLocal"); //$NON-NLS-1$
					continue;
				}

				if (diManager != null) {
					// A parent id of -1 marks a project root folder.
					if (path.getParentId() == -1)
						projects.add(path);
					else {
						// The parent is loaded by id; if it comes back null, the path is not
						// grouped and is handled by the fallback loop at the end.
						parent = FileManager.getPath(path.getParentId());
						if (parent != null)
							if (!parents.contains(parent))
								parents.add(parent);
					}
				}
				else {
					path.setState("UnknownState"); //$NON-NLS-1$
				}
			}

			if (diManager != null) {

				DiVersionedFolder parentFolder;

				List<Path> newPathsList = new ArrayList<Path>();
				newPathsList.addAll(pathList);

				long substarted = PLOG.started("updatePathsState(), diManager::location");
				DiLocation location = diManager.location();
				PLOG.done("updatePathsState(), diManager::location", substarted);

				for (Path path : parents) {
					// Get the basic Info ..
					String projectName = ContentManagementCommonUtilities.getProjectNameFromPath(path.getFullPath());
					ProjectInfo project = ProjectManager.get(projectName);

					substarted = PLOG.started("updatePathsState(), location::getVersionedResource");
					parentFolder = (DiVersionedFolder) location.getVersionedResource(project.getScName(),
							project.getScVendorName(), project.getDcName(), project.getDcVendorName(),
							path.getRemotePath());
					PLOG.done("updatePathsState(), location::getVersionedResource", substarted);

					if (parentFolder != null
							&& !parentFolder.getVersionState().equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_CREATE)) {
						DiVersionedResource[] children = parentFolder.getVersionedFolderItems();
						if (children != null) {
							for (DiVersionedResource resource : children) {
								// Unlike the file pass there is no isFile filter, so every child
								// is compared, using exact equality rather than a suffix test.
								String localPath = resource.getDCRelativePath().substring("/src/".length());
								for (Path pathInfo : pathList) {
									if (pathInfo.getFullPath().equals(localPath)) {
										substarted = PLOG.started("updatePathsState(), resource::get...");
										this.setState(pathInfo, resource, location, project, user);
										newPathsList.remove(pathInfo);
										PLOG.done("updatePathsState(), resource::get...", substarted);
									}
								}
							}
						}
					}
				}

				// Each project root is resolved on its own, because it has no listed parent
				// folder.
				for (Path projectPath : projects) {
					ProjectInfo thisProject = ProjectManager.get(projectPath.getPathName());
					substarted = PLOG.started("updatePathsState(), resource::getVersionedResource");
					DiVersionedResource resource = location.getVersionedResource(
							thisProject.getScName(), thisProject.getScVendorName(), thisProject.getDcName(),
							thisProject.getDcVendorName(), projectPath.getRemotePath());
					// If the root has no repository resource, it stays in newPathsList and gets
					// the created or others state below.
					if (resource == null)
						continue;
					PLOG.done("updatePathsState(), resource::getVersionedResource", substarted);
					substarted = PLOG.started("updatePathsState(), resource::setState");
					this.setState(projectPath, resource, location, thisProject, user);
					PLOG.done("updatePathsState(), resource::setState", substarted);

					newPathsList.remove(projectPath);
				}

				// What remains are remote paths that no repository resource matched; these are
				// treated as newly created, as in the file pass.
				for (Path pathInfo : newPathsList) {
					if (StringUtil.isNullOrEmpty(pathInfo.getRemotePath()))
						continue;

					if (user.getName().equals(pathInfo.getCheckedOutBy())) {
						pathInfo.setState("CheckedOutForCreate"); //$NON-NLS-1$
					}
					else {
						pathInfo.setState("CheckedOutByOthers"); //$NON-NLS-1$
					}

					pathList.remove(pathInfo);
					pathList.add(pathInfo); // To move the element to the
											// end
											// of
											// the list

				}
			}

			PLOG.done("updatePathsState", started);
		}

	}

	/**
	 * Sends one infinite-depth property query for each remote path, which covers the path and
	 * everything under it. It then persists the states of the whole subtree through FileManager,
	 * so file states are written as a side effect of updatePathsState.
	 */
	public static class PropertyStateUpdater extends ResourceStateUpdater {

		/**
		 * These five properties are the only ones read back in updateResourceState; adding one
		 * here has no effect unless that method handles it too.
		 */
		private static DiPropertyNameList.DiSDICPropertyName[] wantedProperties = new DiPropertyNameList.DiSDICPropertyName[] { DiPropertyNameList.DiSDICPropertyName.XCM_VCR_IS_SELFCHECKOUT,
				DiPropertyNameList.DiSDICPropertyName.HAS_FOREIGN_CHECKOUT,
				DiPropertyNameList.DiSDICPropertyName.XCM_VCR_ALL_CHECKOUTS, DiPropertyNameList.DiSDICPropertyName.DELETED,
				DiPropertyNameList.DiSDICPropertyName.RESOURCEID };

		private PropertyStateUpdater(Logger log) {
			super(log);
		}

		@Override
		void updateFilesState(List<DBFileInfo> fileList, DiManager diManager, User user) throws SQLException,
				DiException {
			// File states are not updated by this updater.
		}

		/**
		 * Looks up a public propFind(DiVersionedResource) on the finder's runtime class and
		 * invokes it. Any exception is logged and an empty map is returned, so the caller then
		 * sees no properties. Keys are resource ids, which updateResourceState matches on their
		 * "/src/" part.
		 */
		private Map<String, List<DiProperty>> findProperties(DiPropertyFinder pFinder, DiVersionedResource resource) {
			long started = PLOG.started("findProperties");
			Map<String, List<DiProperty>> properties = new HashMap<String, List<DiProperty>>();
			try {
				Method propFindMethod = pFinder.getClass().getMethod("propFind",
						new Class[] { DiVersionedResource.class });
				properties = (Map<String, List<DiProperty>>) propFindMethod.invoke(pFinder, new Object[] { resource });
			}
			catch (Exception e) {
				log.error("Error while getting resource states ", e);
			}
			PLOG.done("findProperties", started);
			return properties;
		}

		/**
		 * The first pass gives local paths their project-based state and pushes that state down to
		 * everything under them. It collects remote paths unless they are CheckedOutForCreate, in
		 * which case it sets their subtree directly. The second pass queries each collected path's
		 * subtree, applies the property-based states, and then fills in and persists every subtree
		 * entry the query did not report.
		 */
		@Override
		void updatePathsState(List<Path> pathList, DiManager diManager, User user) throws Exception {

			long started = PLOG.started("updatePathsState");

			// First go through each path and update whichever have no remote
			// path and add the
			// other to a list ....

			ArrayList<Path> allPaths = new ArrayList<Path>();

			for (Path path : pathList) {

				if (StringUtil.isNullOrEmpty(path.getRemotePath())) {

					String projectName = ContentManagementCommonUtilities.getProjectNameFromPath(path.getFullPath());
					if (StringUtil.isNullOrEmpty(projectName)) {
						log.error("Could Not Determine Project Name From " + path.getFullPath());
						continue;
					}
					ProjectInfo project = ProjectManager.get(projectName);
					String deployComponent = project.getComponentName();
					if (!StringUtil.isNullOrEmpty(deployComponent)) {
						// Deployed Paths...
						if (StringUtil.isNullOrEmpty(path.getState()) || !"Deployed".equals(path.getState())) { //$NON-NLS-1$
							path.setState("Deployed"); //$NON-NLS-1$
							FileManager.updatePath(path);
						}
						// Now go through all the entries under this path and
						// set them to deployed...
						updateNonSharedPaths(FileManager.getPathHiearchyWithWeb(path.getFullPath()), "Deployed"); //$NON-NLS-1$
						updateNonSharedFiles(FileManager.getEntireFileList(path), "Deployed"); //$NON-NLS-1$

						continue;
					}

					// Check if it is shared or not
					if (StringUtil.isNullOrEmpty(project.getScName())) {
						// Local ..
						if (StringUtil.isNullOrEmpty(path.getState()) || !"Local".equals(path.getState())) { //$NON-NLS-1$
							path.setState("Local"); //$NON-NLS-1$
							FileManager.updatePath(path);
						}
						// Now go through all the entries under this path and
						// set them to local...
						updateNonSharedPaths(FileManager.getPathHiearchyWithWeb(path.getFullPath()), "Local"); //$NON-NLS-1$
						updateNonSharedFiles(FileManager.getEntireFileList(path), "Local"); //$NON-NLS-1$
						continue;
					}
					else {
						if (StringUtil.isNullOrEmpty(path.getState()) || !"SharedLocal".equals(path.getState())) { //$NON-NLS-1$
							path.setState("SharedLocal"); //$NON-NLS-1$
							FileManager.updatePath(path);
						}
						// Now go through all the entries under this path and
						// set them to shared local...
						updateNonSharedPaths(FileManager.getPathHiearchyWithWeb(path.getFullPath()), "SharedLocal"); //$NON-NLS-1$
						updateNonSharedFiles(FileManager.getEntireFileList(path), "SharedLocal"); //$NON-NLS-1$
						continue;
					}
				}
				else if (!"CheckedOutForCreate".equals(path.getState())) { //$NON-NLS-1$
					if (diManager != null) {
						if (!allPaths.contains(path))
							allPaths.add(path);
					}
					else {
						path.setState("UnknownState"); //$NON-NLS-1$
						FileManager.updatePath(path);
					}
				}
				else {
					// A folder checked out for create is settled without a repository query.
					// Entries under it with no remote path become SharedLocal, those held by the
					// current user become CheckedOutForCreate, and all others keep their state.
					// Every entry is written back.
					List<DBFile> subFileList = FileManager.getEntireFileList(path);
					List<Path> subPathList = FileManager.getPathHiearchyWithWeb(path.getFullPath());

					for (DBFile file : subFileList) {
						if (StringUtil.isNullOrEmpty(file.getRemotePath())) {
							file.setState("SharedLocal");
						}
						else if (user.getName().equals(file.getCheckedoutBy())) {
							file.setState("CheckedOutForCreate");
						}

						// The file's record is addressed by its full local name, built as
						// directory path + "/" + file name.
						FileManager.updateFileInfo(file.getCheckedoutBy(), file.getRemotePath(), null, file.getPath()
								.getFullPath()
								+ "/" + file.getFileName(), file.getState()); //$NON-NLS-1$
					}

					for (Path pathInfo : subPathList) {
						if (StringUtil.isNullOrEmpty(pathInfo.getRemotePath())) {
							pathInfo.setState("SharedLocal");
						}
						else if (user.getName().equals(pathInfo.getCheckedOutBy())) {
							pathInfo.setState("CheckedOutForCreate");
						}

						FileManager.updatePath(pathInfo);
					}
				}
			}

			if (diManager != null) {

				List<Path> newPathsList = new ArrayList<Path>();
				newPathsList.addAll(pathList);

				long substarted = PLOG.started("updatePathsState(), diManager::location");
				DiLocation location = diManager.location();
				PLOG.done("updatePathsState(), diManager::location", substarted);

				// One finder is configured here and reused for every path in allPaths.
				DiPropertyFinder pFinder = DiPropertyFinder.Factory.get();

				for (DiSDICPropertyName pName : wantedProperties) {
					pFinder.addProperty(pName);
				}

				// Infinite depth makes one query return the properties of the resource and of all
				// its descendants.
				pFinder.setDepth(DiPropfindDepthEnum.DEPTH_INFINITY);

				List<DBFile> subFileList = new ArrayList<DBFile>();
				List<Path> subPathList = new ArrayList<Path>();

				for (Path path : allPaths) {

					// Get the basic Info ..
					String projectName = ContentManagementCommonUtilities.getProjectNameFromPath(path.getFullPath());
					ProjectInfo project = ProjectManager.get(projectName);
					substarted = PLOG.started("updatePathsState(), location::getVersionedResource");
					DiVersionedResource resource = location.getVersionedResource(
							project.getScName(), project.getScVendorName(), project.getDcName(),
							project.getDcVendorName(), path.getRemotePath());
					Map<String, List<DiProperty>> map = findProperties(pFinder, resource);

					// Removing each queried path means newPathsList ends up holding only paths
					// that were never sent to the finder.
					newPathsList.remove(path);

					// The subtree lists are reloaded only when the finder returned some
					// properties.
					if (map.size() > 0) {
						subFileList = FileManager.getEntireFileList(path);
						subPathList = FileManager.getPathHiearchyWithWeb(path.getFullPath());
					}

					// Each call removes its matched entry from the subtree lists, so the loops
					// below see only entries the repository reported nothing for.
					for (String id : map.keySet()) {
						List<DiProperty> propList = map.get(id);
						this.updateResourceState(id, propList, subFileList, subPathList, user);
					}

					// Now update the rest with true values ...
					for (DBFile file : subFileList) {
						// For the unreported files: no remote path gives SharedLocal, a remote
						// file held by the current user gives CheckedOutForCreate, and any other
						// file keeps its state. Every file is then written back.
						if (StringUtil.isNullOrEmpty(file.getRemotePath())) {
							file.setState("SharedLocal");
						}
						else if (user.getName().equals(file.getCheckedoutBy())) {
							file.setState("CheckedOutForCreate");
						}

						FileManager.updateFileInfo(file.getCheckedoutBy(), file.getRemotePath(), null, file.getPath()
								.getFullPath()
								+ "/" + file.getFileName(), file.getState()); //$NON-NLS-1$
					}

					// Now update the rest with true values ...
					for (Path pathInfo : subPathList) {
						if (StringUtil.isNullOrEmpty(pathInfo.getRemotePath())) {
							pathInfo.setState("SharedLocal");
						}
						else if (user.getName().equals(pathInfo.getCheckedOutBy())) {
							pathInfo.setState("CheckedOutForCreate");
						}

						FileManager.updatePath(pathInfo);
					}

				}

				// What remains in this list are the local file/folders ...
				for (Path pathInfo : newPathsList) {
					// These are paths that were never queried, such as remote paths already in
					// CheckedOutForCreate; each remote one is persisted, and those held by the
					// current user are set to CheckedOutForCreate first.
					if (StringUtil.isNullOrEmpty(pathInfo.getRemotePath()))
						continue;

					if (user.getName().equals(pathInfo.getCheckedOutBy())) {
						pathInfo.setState("CheckedOutForCreate"); //$NON-NLS-1$
					}
					FileManager.updatePath(pathInfo);

				}
			}
			PLOG.done("updatePathsState", started);

		}

		/**
		 * Paths whose state is null are left alone, and paths already in the target state are
		 * skipped to avoid writing them again.
		 */
		private void updateNonSharedPaths(List<Path> pathList, String state) throws SQLException {

			for (Path path : pathList) {
				if (state != null && path.getState() != null && !state.equals(path.getState())) {
					path.setState(state);
					FileManager.updatePath(path);
				}
			}

		}

		/**
		 * Same rule as updateNonSharedPaths; the checked-out-by value is written as null for each
		 * updated file.
		 */
		private void updateNonSharedFiles(List<DBFile> fileList, String state) throws Exception {
			for (DBFileInfo file : fileList) {
				if (state != null && file.getState() != null && !state.equals(file.getState())) {
					file.setState(state);
					FileManager.updateFileInfo(null, file.getRemotePath(), null, file.getPath().getFullPath() + "/"
							+ file.getFileName(), state);
				}
			}

		}

		/**
		 * Turns the property list into flags, where only "T" and "F" change a boolean, so any
		 * other value leaves it false. It then cuts the id down to the text from "/src/" onward
		 * and looks for an entry with exactly that remote path, checking subtree paths first and
		 * then files. For example, an id ending in "/src/P/a.xml" gives "/src/P/a.xml". Only the
		 * first match is used, and it is removed from its list.
		 */
		private void updateResourceState(String id, List<DiProperty> propList, List<DBFile> subFileList,
				List<Path> subPathList, User user) throws Exception {

			String allCheckout = ""; //$NON-NLS-1$
			String resourceID = ""; //$NON-NLS-1$
			boolean isDeleted = false;
			boolean isSelfCheckout = false;
			boolean hasForeignCheckout = false;

			for (DiProperty prop : propList) {
				if (DiSDICPropertyName.XCM_VCR_IS_SELFCHECKOUT.getQualifiedName().equals(
						prop.getPropertyName().getQualifiedName())) {
					if ("F".equals(prop.getValue())) { //$NON-NLS-1$
						isSelfCheckout = false;
						continue;
					}

					if ("T".equals(prop.getValue())) { //$NON-NLS-1$
						isSelfCheckout = true;
					}
					continue;
				}
				else if (DiSDICPropertyName.HAS_FOREIGN_CHECKOUT.getQualifiedName().equals(
						prop.getPropertyName().getQualifiedName())) {
					if ("F".equals(prop.getValue())) { //$NON-NLS-1$
						hasForeignCheckout = false;
						continue;
					}

					if ("T".equals(prop.getValue())) { //$NON-NLS-1$
						hasForeignCheckout = true;
					}
					continue;
				}
				else if (DiSDICPropertyName.XCM_VCR_ALL_CHECKOUTS.getQualifiedName().equals(
						prop.getPropertyName().getQualifiedName())) {
					allCheckout = prop.getValue();
					continue;
				}
				else if (DiSDICPropertyName.DELETED.getQualifiedName().equals(prop.getPropertyName().getQualifiedName())) {
					if ("F".equals(prop.getValue())) { //$NON-NLS-1$
						isDeleted = false;
						continue;
					}

					if ("T".equals(prop.getValue())) { //$NON-NLS-1$
						isDeleted = true;
					}
					continue;
				}
				else if (DiSDICPropertyName.RESOURCEID.getQualifiedName().equals(prop.getPropertyName().getQualifiedName())) {
					resourceID = prop.getValue();
					continue;
				}
			}

			// Now based on this id ... get the file ...
			String localPath = ""; //$NON-NLS-1$
			// Ids that do not contain "/src/" cannot be matched to a local entry and are ignored.
			int index = id.indexOf("/src/"); //$NON-NLS-1$
			if (index == -1)
				return;

			localPath = id.substring(index);

			// check local files and paths to find a mathcing entry...
			boolean matchFound = false;

			Path localMIIPath = null;
			DBFile localMIIFile = null;

			for (Path path : subPathList) {
				if (path.getRemotePath() != null && path.getRemotePath().equals(localPath)) {
					localMIIPath = path;
					// The removal inside the for-each is followed at once by break, so iteration
					// ends before the list is used again.
					subPathList.remove(path);
					matchFound = true;
					break;
				}
			}

			if (!matchFound) {
				for (DBFile file : subFileList) {
					if (file.getRemotePath() != null && file.getRemotePath().equals(localPath)) {
						localMIIFile = file;
						subFileList.remove(file);
						matchFound = true;
						break;
					}
				}

				if (matchFound)
					this.setState(localMIIFile, allCheckout, resourceID, isDeleted, isSelfCheckout, hasForeignCheckout,
							user);

				return;
			}

			this.setState(localMIIPath, allCheckout, resourceID, isDeleted, isSelfCheckout, hasForeignCheckout, user);

		}

		/**
		 * Checks the conditions in priority order: deleted, then own checkout (unless the file is
		 * already marked CheckedOutForDelete), then a foreign checkout with no recorded holder,
		 * then a foreign checkout with a recorded holder (no change), then a resource-id mismatch,
		 * and finally NotCheckedOut. For example, own and foreign checkout both true gives
		 * CheckedOutForEdit for the current user. The result is written through FileManager, and
		 * the DBFile object's own fields are not changed.
		 */
		private void setState(DBFile file, String allCheckout, String resourceID, boolean isDeleted,
				boolean isSelfCheckout, boolean hasForeignCheckout, User user) throws Exception {

			if (file == null)
				return;

			if (isDeleted) {
				// Checkedout for Delete ...
				FileManager.updateFileInfo(user.getName(), file.getRemotePath(), null, file.getPath().getFullPath()
						+ "/" + file.getFileName(), "CheckedOutForDelete"); //$NON-NLS-1$
			}
			else if (isSelfCheckout && !"CheckedOutForDelete".equals(file.getState())) { //$NON-NLS-1$
				FileManager.updateFileInfo(user.getName(), file.getRemotePath(), null, file.getPath().getFullPath()
						+ "/" + file.getFileName(), "CheckedOutForEdit"); //$NON-NLS-1$
			}
			else if (isSelfCheckout && "CheckedOutForDelete".equals(file.getState())) { //$NON-NLS-1$
				// Drop it, since you already marked it for deletion
			}
			else if (hasForeignCheckout && StringUtil.isNullOrEmpty(file.getCheckedoutBy())) {
				FileManager.updateFileInfo(allCheckout, file.getRemotePath(), null, file.getPath().getFullPath()
						+ "/" + file.getFileName(), "CheckedOutByOthers"); //$NON-NLS-1$
			}
			else if (hasForeignCheckout && !StringUtil.isNullOrEmpty(file.getCheckedoutBy())) {
				// Do nothing ..
			}
			else if (!StringUtil.isNullOrEmpty(file.getResourceID()) && !resourceID.equals(file.getResourceID())) {
				// The ALL_CHECKOUTS value is stored as the checked-out-by user here, just as in
				// the foreign-checkout branch.
				FileManager.updateFileInfo(allCheckout, file.getRemotePath(), null, file.getPath().getFullPath()
						+ "/" + file.getFileName(), "OutOfSync"); //$NON-NLS-1$
			}
			else {
				FileManager.updateFileInfo(null, file.getRemotePath(), null, file.getPath().getFullPath() + "/"
						+ file.getFileName(), "NotCheckedOut"); //$NON-NLS-1$
			}
		}

		/**
		 * Uses the same priority order as the file version, but with no resource-id check. It sets
		 * the object's fields and then always persists the path, even when a branch leaves it
		 * unchanged.
		 */
		private void setState(Path path, String allCheckout, String resourceID, boolean isDeleted,
				boolean isSelfCheckout, boolean hasForeignCheckout, User user) throws SQLException {

			if (path == null)
				return;

			if (isDeleted) {
				// Checkedout for Delete ...
				path.setState("CheckedOutForDelete"); //$NON-NLS-1$
				path.setCheckedOutBy(user.getName());
			}
			else if (isSelfCheckout && !"CheckedOutForDelete".equals(path.getState())) { //$NON-NLS-1$
				path.setState("CheckedOutForEdit"); //$NON-NLS-1$
				path.setCheckedOutBy(user.getName());
			}
			else if (isSelfCheckout && "CheckedOutForDelete".equals(path.getState())) { //$NON-NLS-1$
				// Drop it, since you already marked it for deletion
			}
			else if (hasForeignCheckout && StringUtil.isNullOrEmpty(path.getCheckedOutBy())) {
				path.setState("CheckedOutByOthers"); //$NON-NLS-1$
				path.setCheckedOutBy(allCheckout);
			}
			else if (hasForeignCheckout && !StringUtil.isNullOrEmpty(path.getCheckedOutBy())) {
				// Do nothing ..
			}
			else {
				path.setState("NotCheckedOut"); //$NON-NLS-1$
				path.setCheckedOutBy(null);
			}

			FileManager.updatePath(path);

		}

	}

	/**
	 * Shared by every instance; each started call returns a start value that is passed to the
	 * matching done call along with the same label.
	 */
	protected final static PerformanceLogger PLOG = new PerformanceLogger(ResourceStateUpdater.class);

	/**
	 * Used by the subclasses to report paths with no project and failed property lookups.
	 */
	protected Logger log;

	public ResourceStateUpdater(Logger log) {
		this.log = log;
	}

	/**
	 * Update Paths states ... a list of Paths
	 * 
	 * @param pathList
	 * @throws SQLException
	 * @throws DiException
	 * @throws Exception
	 */
	abstract void updatePathsState(List<Path> pathList, DiManager diManager, User user) throws SQLException,
			DiException, Exception;

	/**
	 * Update Files state ... A list of Files ...
	 * 
	 * @param fileList
	 * @throws SQLException
	 * @throws DiException
	 */
	abstract void updateFilesState(List<DBFileInfo> fileList, DiManager diManager, User user) throws SQLException,
			DiException;

	/**
	 * Maps the resource's object state to a path state. If the current user holds the checkout,
	 * the resource is fetched again by its DC-relative path to read its version state. Object
	 * states other than the four handled leave the path unchanged, and a null resource is taken to
	 * mean another user created it.
	 */
	protected void setState(Path pathInfo, DiVersionedResource resource, DiLocation location, ProjectInfo project,
			User user) throws DiException {
		if (resource != null) {
			DiObjectStateEnum objectState = resource.getObjectState();
			if (objectState.equals(DiObjectStateEnum.CHECKED_OUT_BY_USER)) {
				// This fresh lookup supplies the version state used to tell a create, delete or
				// edit checkout apart.
				resource = location.getVersionedResource(project.getScName(),
						project.getScVendorName(), project.getDcName(), project.getDcVendorName(),
						resource.getDCRelativePath());
				DiVersionedResourceStateEnum versionState = resource.getVersionState();
				if (versionState.equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_CREATE)) {
					pathInfo.setState("CheckedOutForCreate"); //$NON-NLS-1$
					pathInfo.setCheckedOutBy(user.getName());
				}
				else if (versionState.equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_DELETE)) {
					pathInfo.setState("CheckedOutForDelete"); //$NON-NLS-1$
					pathInfo.setCheckedOutBy(user.getName());
				}
				else if (versionState.equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_EDIT)) {
					pathInfo.setState("CheckedOutForEdit"); //$NON-NLS-1$
					pathInfo.setCheckedOutBy(user.getName());
				}
				else if (versionState.equals(DiVersionedResourceStateEnum.CLOSED_VERSION)) {
					// A closed version is treated as checked out by another user
					pathInfo.setState("CheckedOutByOthers"); //$NON-NLS-1$
					pathInfo.setCheckedOutBy(ContentManagementCommonUtilities.foreignCheckouters(resource));
				}
				else {
					pathInfo.setState("UnknownState"); //$NON-NLS-1$
				}
			}
			else if (objectState.equals(DiObjectStateEnum.CHECKED_OUT_BY_OTHERS)) {
				pathInfo.setState("CheckedOutByOthers"); //$NON-NLS-1$
				pathInfo.setCheckedOutBy(ContentManagementCommonUtilities.foreignCheckouters(resource));
			}
			else if (objectState.equals(DiObjectStateEnum.CHECKED_OUT_BY_USER_AND_OTHERS)) {
				pathInfo.setState("CheckedOutForEdit"); //$NON-NLS-1$
				pathInfo.setCheckedOutBy(user.getName());
			}
			else if (objectState.equals(DiObjectStateEnum.NOT_CHECKED_OUT)) {
				pathInfo.setState("NotCheckedOut"); //$NON-NLS-1$
				pathInfo.setCheckedOutBy(null);
			}
		}
		else {
			pathInfo.setState("CheckedOutByOthersForCreate"); //$NON-NLS-1$
			pathInfo.setCheckedOutBy(ContentManagementCommonUtilities.foreignCheckouters(resource));
		}
	}

	/**
	 * Works like the Path version but also sets the read-only flag. For a resource that is not
	 * checked out, the local version (null counts as 0) is compared with the repository sequence
	 * number. For example, version "3" against sequence 5 gives OutOfSync, and 5 against 5 gives
	 * NotCheckedOut. A null resource gives CheckedOutByOthers if a holder is recorded, and
	 * OutOfSync otherwise.
	 */
	protected void setState(DBFileInfo fileInfo, DiVersionedResource resource, DiLocation location, ProjectInfo project)
			throws DiException {
		if (resource != null) {
			long substarted = PLOG.started("setState(), resource::getObjectState");
			DiObjectStateEnum objectState = resource.getObjectState();
			PLOG.done("setState(), resource::getObjectState", substarted);

			if (objectState.equals(DiObjectStateEnum.CHECKED_OUT_BY_USER)) {
				substarted = PLOG.started("setState(), resource::getVersionedResource");
				resource = location.getVersionedResource(project.getScName(),
						project.getScVendorName(), project.getDcName(), project.getDcVendorName(),
						resource.getDCRelativePath());
				PLOG.done("setState(), resource::getVersionedResource", substarted);

				DiVersionedResourceStateEnum versionState = resource.getVersionState();

				if (versionState.equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_CREATE)) {
					fileInfo.setState("CheckedOutForCreate"); //$NON-NLS-1$
					fileInfo.setReadOnly("false"); //$NON-NLS-1$
				}
				else if (versionState.equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_DELETE)) {
					fileInfo.setState("CheckedOutForDelete"); //$NON-NLS-1$
					fileInfo.setReadOnly("true"); //$NON-NLS-1$
				}
				else if (versionState.equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_EDIT)) {
					fileInfo.setState("CheckedOutForEdit"); //$NON-NLS-1$
					fileInfo.setReadOnly("false"); //$NON-NLS-1$
				}
				else if (versionState.equals(DiVersionedResourceStateEnum.CLOSED_VERSION)) {
					// A closed version is treated as checked out by another user
					fileInfo.setState("CheckedOutByOthers"); //$NON-NLS-1$
					fileInfo.setReadOnly("true"); //$NON-NLS-1$
				}
				else {
					fileInfo.setState("UnknownState"); //$NON-NLS-1$
					fileInfo.setReadOnly("false"); //$NON-NLS-1$
				}
			}
			else if (objectState.equals(DiObjectStateEnum.CHECKED_OUT_BY_OTHERS)) {
				fileInfo.setState("CheckedOutByOthers"); //$NON-NLS-1$
				fileInfo.setReadOnly("true"); //$NON-NLS-1$
			}
			else if (objectState.equals(DiObjectStateEnum.CHECKED_OUT_BY_USER_AND_OTHERS)) {
				fileInfo.setState("CheckedOutForEdit"); //$NON-NLS-1$
				fileInfo.setReadOnly("false"); //$NON-NLS-1$
			}
			else if (objectState.equals(DiObjectStateEnum.NOT_CHECKED_OUT)) {
				// Integer.parseInt throws NumberFormatException if the stored version is not
				// numeric.
				int fileVersion = Integer.parseInt(fileInfo.getVersion() == null ? "0" : fileInfo.getVersion());
				substarted = PLOG.started("setState(), resource::getSequenceNumber");
				int sequenceNo = resource.getSequenceNumber();
				PLOG.done("setState(), resource::getSequenceNumber", substarted);

				if (fileVersion < sequenceNo) {
					fileInfo.setState("OutOfSync"); //$NON-NLS-1$
				}
				else {
					fileInfo.setState("NotCheckedOut"); //$NON-NLS-1$
				}

				// Files that are not checked out are read only
				fileInfo.setReadOnly("true"); //$NON-NLS-1$
			}
		}
		else {
			if (!StringUtil.isNullOrEmpty(fileInfo.getCheckedoutBy())) {
				fileInfo.setState("CheckedOutByOthers"); //$NON-NLS-1$
				fileInfo.setReadOnly("true"); //$NON-NLS-1$
			}
			else {
				fileInfo.setState("OutOfSync"); //$NON-NLS-1$
				fileInfo.setReadOnly("true"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Filled by the first call to getInstance and returned by every later call.
	 */
	private static ResourceStateUpdater stateUpdater = null;

	/**
	 * Stays false until getInstance picks the property-based updater.
	 */
	private static boolean isStateUpdaterVersionSP5 = false;

	/**
	 * Checks whether DiPropertyFinder can be loaded to choose the subclass, and only on the first
	 * call. The Logger passed on that call is kept by the cached instance, and later arguments are
	 * ignored.
	 */
	public final static ResourceStateUpdater getInstance(Logger LOG) {
		if (stateUpdater == null) {
			try {
				Class.forName("com.sap.di.sdic.repository.DiPropertyFinder");
				stateUpdater = new PropertyStateUpdater(LOG);
				isStateUpdaterVersionSP5 = true;
			}
			catch (ClassNotFoundException e) {
				stateUpdater = new OptimizedStateUpdater(LOG);
				isStateUpdaterVersionSP5 = false;
			}
		}
		return stateUpdater;
	}

	/**
	 * Returns a new optimized updater on each call, separate from the cached instance.
	 */
	protected final static ResourceStateUpdater getOptmimizedStateUpdater(Logger LOG) {
		return new OptimizedStateUpdater(LOG);
	}

	/**
	 * Tells whether getInstance chose the property-based updater.
	 */
	public static boolean isStateUpdaterVersionSP5() {
		return isStateUpdaterVersionSP5;
	}
}
