package com.sap.xmii.contentmanagement.versionmanagement;

import com.sap.di.sdic.DiLocation;
import com.sap.di.sdic.DiManager;
import com.sap.di.sdic.exception.DiException;
import com.sap.di.sdic.repository.DiActivity;
import com.sap.di.sdic.repository.DiFolder;
import com.sap.di.sdic.repository.DiObjectStateEnum;
import com.sap.di.sdic.repository.DiVersionedFile;
import com.sap.di.sdic.repository.DiVersionedFolder;
import com.sap.di.sdic.repository.DiVersionedResource;
import com.sap.di.sdic.repository.DiVersionedResourceStateEnum;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.NWDIPropertyManager;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.contentmanagement.exception.ContentManagementException;
import com.sap.xmii.contentmanagement.versionmanagement.sdicimpl.TransientResourceImpl;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.sqlj.FileDAO;
import com.sap.xmii.sqlj.PathsDAO;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.ProjectInfo;
import com.sap.xmii.system.ProjectManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Takes care of operations on folders in DI repository.
 *
 */
public class ContentFolderManager {
    private static final Logger LOG = new Logger(ContentFolderManager.class, LogCategory.CONTENT_MANAGEMENT);
    // Performance logger
    private static Logger PERFORMANCE_LOG = new Logger(ContentFolderManager.class,LogCategory.CONTENT_MANAGEMENT_PERFORMANCE);
    private static ResourceStateUpdater STATE_UPDATER = ResourceStateUpdater.getInstance(LOG);
    private static PerformanceLogger PLOG = new PerformanceLogger(ContentFolderManager.class);

    /**
     * Synchronizes the local resource hierarchy with the shared resource.
     *
     * @param diManager
     *                 dimanager for the user
     * @param scName
     *                 source control name
     * @param scVendor
     *                 source control vendor
     * @param dcName
     *                 dc name
     * @param dcVendor
     *                 dc vendor
     * @param path
     *                 local path
     * @param user
     *                 user
     * @return names of the resources that could not be synchronized, separated by ';', or an empty string.
     * @throws Exception
     */
    public static String sync(DiManager diManager, String scName, String scVendor, String dcName, String dcVendor, Path path,
            User user) throws Exception {

        if (PERFORMANCE_LOG.isDebugEnabled())
            PERFORMANCE_LOG.debug("START -- ContentFolderManager [sync()] -- Time -- " + System.currentTimeMillis());

        DiLocation loc = diManager.location();
        DiVersionedFolder resource =
                (DiVersionedFolder) loc.getVersionedResource(scName, scVendor, dcName, dcVendor, path.getRemotePath());

        // A remote folder present in the repository is reconciled child by child; an absent one
        // means the folder was removed remotely.
        if (resource != null) {
            List<Path> folderItemsInDB = FileManager.getChildren(path.getPathId());
            List<DBFileInfo> fileItemsInDB = FileManager.getFileList(path, null);

            if (PERFORMANCE_LOG.isDebugEnabled())
                PERFORMANCE_LOG.debug("END -- ContentFolderManager [sync()] -- Time -- " + System.currentTimeMillis());

            return syncSubFolders(resource, folderItemsInDB, fileItemsInDB, path, user);
        } else {
            // A locally checked-out folder is kept even though the repository has no such folder,
            // so a user's pending work is not lost.
            if (!StringUtil.isNullOrEmpty(path.getCheckedOutBy())) {

                if (PERFORMANCE_LOG.isDebugEnabled())
                    PERFORMANCE_LOG.debug("END -- ContentFolderManager [sync()] -- Time -- " + System.currentTimeMillis());
                return "";
            }
            // Otherwise the local folder is deleted with its contents.
            FileManager.deletePath(path, user, true);
        }

        if (PERFORMANCE_LOG.isDebugEnabled())
            PERFORMANCE_LOG.debug("END -- ContentFolderManager [sync()] -- Time -- " + System.currentTimeMillis());

        return "";
    }

    /**
     * Synchronize files and folders for a resource(which is a folder) in shared resource with local resource hierarchy
     *
     * @param fileItemsInDB
     *                 local files under the parent path
     * @param folder
     *                 shared resource
     * @param folderItemsInDB
     *                 local sub folders of the parent path
     * @param pathObj
     *                 parent path object
     * @param user
     *                 user
     * @return names of the resources that could not be synchronized, separated by ';'.
     * @throws Exception
     */

    private static String syncSubFolders(DiVersionedFolder folder, List folderItemsInDB, List<DBFileInfo> fileItemsInDB,
            Path pathObj, User user) throws Exception {

        if (PERFORMANCE_LOG.isDebugEnabled())
            PERFORMANCE_LOG.debug("START -- ContentFolderManager [syncSubFolders()] -- Time -- " + System.currentTimeMillis());

        DiVersionedResource[] resources = folder.getVersionedFolderItems();
        ArrayList<DBFileInfo> deleteFileList = new ArrayList<DBFileInfo>();
        ArrayList<Path> deleteFolderList = new ArrayList<Path>();

        // Both delete lists start as copies of every local item; each remote match removes its
        // entry, so whatever is left after the loop has no remote counterpart.
        deleteFileList.addAll(fileItemsInDB);
        deleteFolderList.addAll(folderItemsInDB);
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < resources.length; i++) {
            try {
                String remotePath = resources[i].getDCRelativePath();
                DiObjectStateEnum objectState = resources[i].getObjectState();
                if (resources[i].isFile()) {
                    DBFileInfo fileInfo = getFileByRemotePath(fileItemsInDB, remotePath);
                    DiVersionedFile file = (DiVersionedFile) resources[i];
                    String fileName = resources[i].getName();
                    if (fileInfo == null) {
                        // (shared - local)==> Create the file.
                        byte[] content = ContentFileManager.getContent(file);
                        // A new file id is taken from the file sequence before the row is built,
                        // since the state updater and insert need the id set.
                        long tmpPathID = SequenceDAO.next(SequenceDAO.FILEID_SEQUENCE);

                        DBFile fileInfoObj = new DBFile();
                        fileInfoObj.setFileId(tmpPathID);
                        fileInfoObj.setPath(pathObj);
                        fileInfoObj.setFileName(fileName);
                        fileInfoObj.setBytes(content);
                        fileInfoObj.setRemotePath(file.getDCRelativePath());
                        fileInfoObj.setCreated(new java.sql.Timestamp(file.getCreationDate().getTime()));
                        fileInfoObj.setCreatedBy(file.getCreatorName());
                        fileInfoObj.setVersion(String.valueOf(file.getSequenceNumber()));
                        fileInfoObj.setResourceID(file.getResourceID());
                        String souceProjectName =
                                ContentManagementCommonUtilities.getProjectNameFromPath(pathObj.getFullPath());
                        ProjectInfo project = ProjectManager.get(souceProjectName);
                        ResourceStateUpdater.getOptmimizedStateUpdater(LOG).setState(fileInfoObj, file,
                                file.getManager().location(), project);

                        FileManager.insertFile(fileInfoObj, user);
                        String type = FileConstants.getClass(fileName);

                        // Shared memory definitions are cached per project and must be refreshed
                        // whenever such a file's content arrives.
                        if ("GlobalMemory".equals(type)) {
                            // update cached shared memory definitions.
                            ContentManagementCommonUtilities.updateSharedMemoryCache(project.getName(), content);
                        }
                    } else if (objectState.equals(DiObjectStateEnum.NOT_CHECKED_OUT)) {
                        // Verify resource id.
                        if (resources[i].getResourceID().equals(fileInfo.getResourceID())) {
                            fileItemsInDB.remove(fileInfo);
                            deleteFileList.remove(fileInfo);
                        } else {
                            byte[] content = ContentFileManager.getContent(file);
                            DBFile fileInfoObj = new DBFile();
                            fileInfoObj.setFileId(fileInfo.getFileId());
                            fileInfoObj.setPath(fileInfo.getPath());
                            fileInfoObj.setFileName(fileInfo.getFileName());
                            fileInfoObj.setBytes(content);
                            fileInfoObj.setRemotePath(fileInfo.getRemotePath());
                            fileInfoObj.setModified(new java.sql.Timestamp(file.getLastModified().getTime()));
                            fileInfoObj.setModifiedBy(fileInfo.getModifiedBy());
                            fileInfoObj.setVersion(String.valueOf(file.getSequenceNumber()));
                            fileInfoObj.setCheckedoutBy(null);
                            fileInfoObj.setState("NotCheckedOut");
                            fileInfoObj.setResourceID(file.getResourceID());
                            FileDAO.updateFile(fileInfoObj);
                            deleteFileList.remove(fileInfo);
                            fileItemsInDB.remove(fileInfo);

                            // Drop the MDO cache for this dataset.
                            try {
                                MDOManager.updateDataset(fileInfoObj.getFileId(), user, true, true);
                            } catch (Exception ex) {
                                LOG.error("Could not drop the MDO cache", ex);
                            }

                            // update cached shared memory definitions.
                            if ("GlobalMemory".equals(fileInfo.getFileType()))
                                ContentManagementCommonUtilities.updateSharedMemoryCache(
                                        ContentManagementCommonUtilities
                                                .getProjectNameFromPath(fileInfo.getPath().getFullPath()), content);
                        }
                    } else if (fileInfo != null) {
                        fileItemsInDB.remove(fileInfo);
                        deleteFileList.remove(fileInfo);
                    }
                } else {
                    Path path = PathsDAO.getLocalPathForRemotePath(remotePath);
                    DiVersionedFolder versionedFolder = (DiVersionedFolder) resources[i];
                    if (path == null) {
                        long tmpPathID = SequenceDAO.next(SequenceDAO.PATHID_SEQUENCE);
                        Path pathInfoObject = new Path();
                        pathInfoObject.setPathId(tmpPathID);
                        pathInfoObject.setParentId(pathObj.getPathId());
                        // The local full path is whatever follows the first "src/" in the
                        // repository path; with no "src/" indexOf gives -1 and the substring
                        // starts at index 3, e.g. "a/b/src/x/y" yields "x/y".
                        String miiPath =
                                versionedFolder.getPath()
                                        .substring(versionedFolder.getPath().indexOf("src/") + 4);
                        pathInfoObject.setFullPath(miiPath);
                        pathInfoObject.setRemotePath(versionedFolder.getDCRelativePath());
                        pathInfoObject.setCreated(new java.sql.Timestamp(versionedFolder.getCreationDate().getTime()));
                        pathInfoObject.setCreatedBy(versionedFolder.getCreatorName());

                        String souceProjectName =
                                ContentManagementCommonUtilities.getProjectNameFromPath(pathObj.getFullPath());
                        ProjectInfo project = ProjectManager.get(souceProjectName);
                        ResourceStateUpdater.getOptmimizedStateUpdater(LOG).setState(pathInfoObject, versionedFolder,
                                versionedFolder.getManager().location(), project, user);
                        PathsDAO.insertPath(pathInfoObject);

                        // A newly created folder has no local children yet, so empty lists are
                        // passed and every remote child gets created.
                        buf.append(syncSubFolders(versionedFolder, new ArrayList(), new ArrayList(), pathInfoObject, user));
                    } else {
                        List folderItemsFromDB = FileManager.getChildren(path.getPathId());
                        List<DBFileInfo> fileItemsFromDB = FileManager.getFileList(path, null);

                        Path pathInfoObject = new Path();
                        pathInfoObject.setPathId(path.getPathId());
                        pathInfoObject.setParentId(path.getParentId());
                        pathInfoObject.setFullPath(path.getFullPath());
                        pathInfoObject.setRemotePath(path.getRemotePath());
                        pathInfoObject.setModified(new java.sql.Timestamp(versionedFolder.getCreationDate().getTime()));
                        pathInfoObject.setModifiedBy(versionedFolder.getCreatorName());
                        pathInfoObject.setCreated(path.getCreated());
                        pathInfoObject.setCreatedBy(path.getCreatedBy());

                        if (objectState.equals(DiObjectStateEnum.NOT_CHECKED_OUT)) {
                            pathInfoObject.setCheckedOutBy(null);
                            pathInfoObject.setState("NotCheckedOut");
                        } else {
                            String souceProjectName =
                                    ContentManagementCommonUtilities.getProjectNameFromPath(pathObj.getFullPath());
                            ProjectInfo project = ProjectManager.get(souceProjectName);
                            ResourceStateUpdater.getOptmimizedStateUpdater(LOG).setState(pathInfoObject,
                                    versionedFolder, versionedFolder.getManager().location(), project, user);
                        }
                        FileManager.updatePath(pathInfoObject);
                        // Removing the matched folder from both lists keeps it out of the delete
                        // pass below.
                        folderItemsInDB.remove(path);
                        deleteFolderList.remove(path);
                        // Recursion descends with the child's own local lists; deep hierarchies
                        // add one stack frame per level.
                        buf.append(syncSubFolders(versionedFolder, folderItemsFromDB, fileItemsFromDB, path, user));
                    }
                }
            } catch (Exception e) {
                // A failure on one resource does not stop the loop; its display name is collected
                // and the caller gets a ';'-separated list such as "a.xml;b;" with a trailing
                // separator.
                buf.append(resources[i].getDisplayName()).append(';');
            }
        }

        // Deletes run only after every remote resource has been visited, so local items are
        // removed only when no remote item matched them.
        Iterator<DBFileInfo> fileIterator = deleteFileList.iterator();
        while (fileIterator.hasNext()) {
            DBFileInfo file = fileIterator.next();
            // Files checked out locally or never shared (empty remote path) are kept even when the
            // repository no longer has them.
            if (StringUtil.isNullOrEmpty(file.getCheckedoutBy())) {
                // Delete the file only if it is not checked out and is a
                // resource in DTR
                if (!StringUtil.isNullOrEmpty(file.getRemotePath()))
                    FileManager.deleteFile(file.getFileId());
            }
        }

        Iterator<Path> pathIterator = deleteFolderList.iterator();
        while (pathIterator.hasNext()) {
            Path path = pathIterator.next();
            // The same rule as for files: only shared, not checked-out folders are dropped.
            if (StringUtil.isNullOrEmpty(path.getCheckedOutBy())) {
                // Delete the folder only if it is not checked out and is a
                // resource in DTR
                if (!StringUtil.isNullOrEmpty(path.getRemotePath()))
                    PathsDAO.delete(path);
            }
        }

        if (PERFORMANCE_LOG.isDebugEnabled())
            PERFORMANCE_LOG.debug("END -- ContentFolderManager [syncSubFolders()] -- Time -- " + System.currentTimeMillis());
        return buf.toString();
    }

    /**
     * Finds the local file with the given remote path.
     *
     * @param fileItemsInDB
     *                 local files to search
     * @param remotePath
     *                 remote path to look for
     * @return the matching file, or null if none matches
     */
    private static DBFileInfo getFileByRemotePath(List<DBFileInfo> fileItemsInDB, String remotePath) {
        // Returns the first match only; entries with a null remote path are skipped, so unshared
        // local files never match.
        for (int i = 0; i < fileItemsInDB.size(); i++) {
            DBFileInfo file = fileItemsInDB.get(i);
            if (file != null && file.getRemotePath() != null) {
                if (file.getRemotePath().equals(remotePath)) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Adds a folder to source control.
     *
     * @param diManager
     *                 dimanager for the user
     * @param scName
     *                 source control name
     * @param scVendor
     *                 source control vendor
     * @param dcName
     *                 dc name
     * @param dcVendor
     *                 dc vendor
     * @param path
     *                 local path to be added to source control
     * @param activity
     *                 activity to which resource will be associated
     * @return the shared resource which is created
     * @throws DiException
     * @throws ContentManagementException
     */
    public static DiVersionedResource shareFolder(DiManager diManager, String scName, String scVendor, String dcName,
            String dcVendor, String path, DiActivity activity) throws DiException, ContentManagementException {
        DiLocation loc = diManager.location();
        DiFolder folder = loc.createFolder(scName, scVendor, dcName, dcVendor, path);
        // A null folder from the location means the path cannot be created in source control.
        if (folder == null) {
            throw new ContentManagementException("RESOURCE_NOT_AVAILABLE_IN_SOURCE_CONTROL");
        }
        DiVersionedResource dr = folder.addToVersionControl(activity);
        return dr;
    }

    /**
     * Adds a folder hiearchy to the shared resource.
     *
     * @param path
     *                 local path to be added to source control
     * @param activity
     *                 activity to which resource will be associated
     * @param scName
     *                 source control name
     * @param scvendor
     *                 source control vendor
     * @param dcName
     *                 dc name
     * @param dcVendor
     *                 dc vendor
     * @param diManager
     *                 dimanager for the user
     * @param userName
     *                 user name - user who checked out the folder
     * @throws Exception
     */
    public static void shareFolderHierarchy(String path, DiActivity activity, String scName, String scvendor,
            String dcName, String dcVendor, DiManager diManager, String userName) throws Exception {

        if (PERFORMANCE_LOG.isDebugEnabled())
            PERFORMANCE_LOG.debug("START -- ContentFolderManager [shareFolderHierarchy()] -- Time -- "
                    + System.currentTimeMillis());

        DiLocation loc = diManager.location();
        // The parent must already be versioned, since the new hierarchy is added beneath it.
        String parent = getParent(path);
        DiVersionedFolder folder = (DiVersionedFolder) loc.getVersionedResource(scName, scvendor, dcName, dcVendor, parent);

        if (folder == null) {
            throw new ContentManagementException("RESOURCE_NOT_AVAILABLE_IN_SOURCE_CONTROL");
        }
        boolean isParentInSameActivity = false;
        // A parent still checked out for create or edit may only be extended within the same
        // activity; otherwise the activity would depend on another open activity.
        if (folder.getVersionState().equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_CREATE)
                || folder.getVersionState().equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_EDIT)) {
            DiVersionedResource[] elements = activity.getActivityResources();
            // With no resources in the activity the check is skipped and the share goes ahead.
            if (elements != null) {
                for (DiVersionedResource element : elements) {
                    if (element.getDCRelativePath() != null && element.getDCRelativePath().equals(parent)) {
                        isParentInSameActivity = true;
                    }
                }
                if (!isParentInSameActivity) {
                    if (folder.getVersionState().equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_CREATE)) {
                        throw new ContentManagementException("PARENT_RESOURCE_CCR_DIFF_ACTIVITY", new Object[] { path });
                    } else {
                        throw new ContentManagementException("PARENT_RESOURCE_CED_DIFF_ACTIVITY", new Object[] { path });
                    }
                }
            }
        }

        Path pathInfo = PathsDAO.getPath(path);
        // The remote path is "/src/" plus the local full path, the inverse of the mapping used
        // when syncing folders in.
        pathInfo.setRemotePath("/src/" + pathInfo.getFullPath());
        pathInfo.setCheckedOutBy(userName);
        pathInfo.setState("CheckedOutForCreate");

        // The repository add and the local path update run in one transaction so that a failure in
        // either rolls back the local state.
        JTAHandler trans = new JTAHandler();

        try {
            trans.begin();
            folder.massAddToVersionControl(new TransientResourceImpl(pathInfo, userName), activity);
            FileManager.updatePath(pathInfo);
            trans.commit();
        } catch (Exception e) {
            trans.rollback();
            LOG.error("Error while adding folder hierarchy to DTR", e);
            // The exception is rethrown after the rollback so the caller sees the original
            // failure.
            throw e;
        }

        if (PERFORMANCE_LOG.isDebugEnabled())
            PERFORMANCE_LOG.debug("END -- ContentFolderManager [shareFolderHierarchy()] -- Time -- "
                    + System.currentTimeMillis());
    }

    /**
     * Checkout a folder for delete. Throws out appropriate exception if files/folders under the current
     * location are checked out.
     *
     * @param diManager
     *                 dimanager of the user who is trying this operation
     * @param scName
     *                 source control name
     * @param scVendor
     *                 source control vendor
     * @param dcName
     *                 dc name
     * @param dcVendor
     *                 dc vendor
     * @param path
     *                 path that needs to be deleted from version control.
     * @param activity
     *                 activity to which folder is associated
     * @param user
     *                 user
     * @throws Exception
     */
    public static void deleteFromVersionControl(DiManager diManager, String scName, String scVendor, String dcName, String dcVendor,
            String path, DiActivity activity, User user) throws Exception {
        DiLocation loc = diManager.location();
        DiVersionedFolder folder = (DiVersionedFolder) loc.getVersionedResource(scName, scVendor, dcName, dcVendor, path);
        if (folder == null) {
            throw new ContentManagementException("RESOURCE_NOT_AVAILABLE_IN_SOURCE_CONTROL");
        }
        DiObjectStateEnum objectState = folder.getObjectState();

        // Only a folder nobody has checked out can be checked out for delete; otherwise the
        // current checkouters are reported.
        if (objectState.equals(DiObjectStateEnum.NOT_CHECKED_OUT)) {
            Path pathObj = PathsDAO.getLocalPathForRemotePath(path);
            // Deleting is refused while any file or folder beneath is checked out by users.
            if (ContentManagementCommonUtilities.isFolderSharedAndChildrenCheckedOut(pathObj, user)) {
                LOG.error("Cannot delete folder as there are files/folders checked out by users");
                throw new ContentManagementException("CANNOT_DELETE_CHILDREN_RESOURCE_CHECKED_OUT");
            }
            // Local states of every file and subfolder are marked before the repository checkout,
            // so the whole subtree shows as checked out for delete.
            if (ResourceStateUpdater.isStateUpdaterVersionSP5() && pathObj != null) {
                List<DBFile> subFileList = FileManager.getEntireFileList(pathObj);
                for (DBFile file : subFileList) {
                    FileManager.updateFileInfo(user.getName(), file.getRemotePath(), null, file.getPath().getFullPath() + "/"
                            + file.getFileName(), "CheckedOutForDelete");
                }

                List<Path> subPathList = FileManager.getPathHiearchyWithWeb(pathObj.getFullPath());
                for (Path subPath : subPathList) {
                    subPath.setState("CheckedOutForDelete");
                    subPath.setCheckedOutBy(user.getName());
                    FileManager.updatePath(subPath);
                }

                // Update the folder itself
                pathObj.setState("CheckedOutForDelete");
                pathObj.setCheckedOutBy(user.getName());
                FileManager.updatePath(pathObj);
            }
            folder.checkOutForDelete(activity);
        } else {
            String checkedOutBy = ContentManagementCommonUtilities.foreignCheckouters(folder);
            throw new ContentManagementException("RESOURCE_IS_CHECKED_OUT", new Object[] { checkedOutBy });
        }

    }

    /**
     * Returns the parent remote path for the given path.
     *
     * @param path
     *                 local path
     * @return the parent remote path
     */
    private static String getParent(String path) {
        // A path without '/' is a top-level folder whose parent is the "/src" root; otherwise the
        // parent's local row supplies its remote path.
        int index = path.lastIndexOf('/');
        if (index == -1) {
            return "/src";
        }
        String parentPath = path.substring(0, index);
        return FileManager.getPath(parentPath).getRemotePath();
    }

    /**
     * Updates the folder state of DTR resources.
     *
     * @param pathList
     *                 local path
     * @param user
     *                 user
     * @throws Exception
     */
    public static final void getFolderState(List<Path> pathList, User user) throws Exception {

        if (PERFORMANCE_LOG.isDebugEnabled())
            PERFORMANCE_LOG.debug("START -- ContentFolderManager [getFolderState()] -- Time -- " + System.currentTimeMillis());

        // Null input makes this a no-op instead of an error.
        if (user == null || pathList == null)
            return;

        long started = PLOG.started("getFolderState");

        // check folders only if NWDI is enabled
        boolean isNWDIAvailable = NWDIPropertyManager.getNWDIProperties().getNWDIAvailable();
        DiManager diManager = null;
        // Without NWDI, or if getting the DiManager fails, the state updater is called with a null
        // manager.
        if (isNWDIAvailable) {
            ContentManager contentMgr = ContentManager.getInstance();
            try {
                diManager = contentMgr.getDiManagerForUser(null, user, null);
            } catch (Exception exe) {
                LOG.error("Could not get DiManager for user " + user.getName(), exe);
            }
        }

        STATE_UPDATER.updatePathsState(pathList, diManager, user);
        PLOG.done("getFolderState", started);

        if (PERFORMANCE_LOG.isDebugEnabled())
            PERFORMANCE_LOG.debug("END -- ContentFolderManager [getFolderState()] -- Time -- " + System.currentTimeMillis());
    }

    /**
     * Updates the folder state of the DTR resource at the given path.
     *
     * @param targetPath
     *                 path
     * @param user
     *                 user
     * @throws Exception
     */
    public static final void getFolderState(String targetPath, User user) throws Exception {
        // An unknown path is ignored silently.
        Path path = FileManager.getPath(targetPath);
        if (path != null) {
            List<Path> pathList = new ArrayList<Path>();
            pathList.add(path);
            getFolderState(pathList, user);
        }
    }

    /**
     * Set state of all the resources whose remote path is not empty to unknown.
     *
     * @param pathList
     *                 local path
     */
    public static void setSharedResourceToUnnkownState(List<Path> pathList) {
        if (pathList == null) {
            return;
        }
        for (Path path : pathList) {
            // Unshared items (empty remote path) keep their state, since they have no repository
            // state to be unknown.
            if (!StringUtil.isNullOrEmpty(path.getRemotePath())) {
                path.setState("UnknownState");
            }
        }
    }

    /**
     * Update state of files for DTR resources not checked out by the user and whose state is CCR, CED or CFD .
     *
     * @param pathList
     *                 local path
     * @param user
     *                 user
     */
    public static void checkCheckedOutByOthersStateForResources(List<Path> pathList, User user) {
        if (pathList == null) {
            return;
        }
        for (Path path : pathList) {
            // Set state to Checked out by others only if the resource is checked out and is checked out by other
            // users.
            if ("CheckedOutForCreate".equals(path.getState())
                    || "CheckedOutForDelete".equals(
                            path.getState())
                    || "CheckedOutForEdit".equals(
                            path.getState())) {
                // Resources checked out by the current user keep their own checked-out state; the
                // user must not be null here.
                if (!user.getName().equals(path.getCheckedOutBy())) {
                    path.setState("CheckedOutByOthers");
                }
            }
        }
    }
}
