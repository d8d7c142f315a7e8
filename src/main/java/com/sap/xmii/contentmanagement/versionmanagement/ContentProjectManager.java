package com.sap.xmii.contentmanagement.versionmanagement;

import com.sap.di.sdic.DiManager;
import com.sap.di.sdic.component.DiDCTypeEnum;
import com.sap.di.sdic.component.DiDevelopmentComponent;
import com.sap.di.sdic.component.DiSWComponent;
import com.sap.di.sdic.configuration.DiSourceCompartment;
import com.sap.di.sdic.exception.DiException;
import com.sap.di.sdic.repository.DiActivity;
import com.sap.di.sdic.repository.DiVersionedFile;
import com.sap.di.sdic.repository.DiVersionedFolder;
import com.sap.di.sdic.repository.DiVersionedResource;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.NWDIPropertyManager;
import com.sap.xmii.common.CatalogUtil;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.contentmanagement.exception.ContentManagementException;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.sqlj.PathsDAO;
import com.sap.xmii.sqlj.ProjectDAO;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.ProjectInfo;
import com.sap.xmii.system.ProjectManager;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This class contains the methods to perform CRUD operations on projects in MII
 * repository.It can also perform CRUD operation on SC/DC of versioned content
 * management system
 * 
 */
public class ContentProjectManager {

    private static Logger LOG = new Logger(ContentProjectManager.class, LogCategory.CONTENT_MANAGEMENT);
    private static Logger PERFORMANCE_LOG = new Logger(ContentProjectManager.class, LogCategory.CONTENT_MANAGEMENT_PERFORMANCE);

    public ContentProjectManager() {
        super();
    }

    /**
     * This method creates projects in repository, given software component,
     * software component vendor name, development component, development
     * component vendor name and root folder from source control
     * 
     * @param diManager
     * @param dc
     * @param scName
     * @param scVendor
     * @param dcVendor
     * @param user
     * @throws Exception
     */
    public static boolean create(DiManager diManager, DiDevelopmentComponent dc, String scName, String scVendor, String dcVendor, User user) throws Exception {
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            DiVersionedFolder folder = (DiVersionedFolder) diManager.location().getActiveVersionedResource(scName, scVendor, dc.getName(),
                dcVendor, "/src");

            if (folder == null) {
                // Resource not available in source control
                throw new ContentManagementException("RESOURCE_NOT_AVAILABLE_IN_SOURCE_CONTROL");
            }
            DiVersionedResource[] resources = folder.getVersionedFolderItems();
            // The DC's /src folder must hold exactly one item, the project folder, because its
            // name becomes the MII project name. More than one item is rejected here.
            if (resources.length > 1) {
                // Only a single project folder is expected under src
                throw new ContentManagementException("INVALID_DC_STRUCTURE");
            }
            // The project name comes from the repository folder, not from the DC name, so the two
            // can differ.
            String projectName = resources[0].getName();
            // Check if the project already exist
            Path tempProjectPath = PathsDAO.getPath(projectName);
            // Project names must be unique in the MII path table. The check runs inside the
            // transaction, before any insert or sequence use for the project rows.
            if (tempProjectPath != null)
                throw new ContentManagementException("PROJECT_ALREADY_EXISTS", new Object[] { projectName });

            // The project row and its root path row share this one id, taken from the path
            // sequence, so that the project and its root path refer to each other.
            long projectId = SequenceDAO.next(SequenceDAO.PATHID_SEQUENCE);

            // Update in project table
            ProjectInfo projectInfoObj = new ProjectInfo(projectName);
            projectInfoObj.setDcName(dc.getName());
            projectInfoObj.setDcVendorName(dcVendor);
            projectInfoObj.setScName(scName);
            projectInfoObj.setScVendorName(scVendor);
            projectInfoObj.setPathId(projectId);
            projectInfoObj.setDescription(dc.getDescription());
            projectInfoObj.setHidden(false);
            projectInfoObj.setSystem(false);
            ProjectDAO.projectInsert(projectInfoObj);

            // Update in file table
            Path projectPath = new Path();
            projectPath.setPathId(projectId);
            // A parent id of -1 marks the project folder as a root in the path table.
            projectPath.setParentId(-1);
            projectPath.setFullPath(projectName);
            projectPath.setRemotePath(resources[0].getDCRelativePath());
            projectPath.setCreated(new Timestamp(resources[0].getCreationDate().getTime()));
            projectPath.setCreatedBy(resources[0].getCreatorName());
            // The state is computed against the repository location of the project folder itself,
            // and it is set before the insert so that the stored row already carries it.
            ResourceStateUpdater.getOptmimizedStateUpdater(LOG).setState(projectPath, (DiVersionedFolder) resources[0],
                ((DiVersionedFolder) resources[0]).getManager().location(), projectInfoObj, user);
            PathsDAO.insertPath(projectPath);

            // Creating the sub folders and files under project
            createChildren((DiVersionedFolder) resources[0], projectPath, user);
            // Commit the transaction
            trans.commit();
            return true;

        } catch (Exception e) {
            // Any failure in the project, path, file or child inserts rolls back the whole import,
            // so a partial project never stays in the repository. The original exception is
            // rethrown to the caller.
            trans.rollback();
            LOG.error("Error while creating projects from DTR to MII", e);
            throw e;
        }

    }

    /**
     * This method creates all the folders/files inside a project during create
     * 
     * @param folder
     * @param pathObj
     * @param user
     * @throws Exception
     */
    private static void createChildren(DiVersionedFolder folder, Path pathObj, User user) throws Exception {
        // Files and folders draw their ids from different sequences: the file sequence for files
        // and the path sequence for folders.
        long tmpPathID = -1;
        String fileName;
        DBFile fileInfoObj;
        DiVersionedResource[] resources = folder.getVersionedFolderItems();
        // Walks the source-control tree depth first. Each folder row is inserted before its own
        // children are created.
        for (int j = 0; j < resources.length; j++) {
            if (resources[j].isFile()) { // If it a file update in file and
                // content table
                DiVersionedFile file = (DiVersionedFile) resources[j];
                tmpPathID = SequenceDAO.next(SequenceDAO.FILEID_SEQUENCE);
                fileName = resources[j].getName();
                // Fetch the content
                byte[] sContent = ContentFileManager.getContent(file);

                // Update the content
                fileInfoObj = new DBFile();
                fileInfoObj.setFileId(tmpPathID);
                fileInfoObj.setPath(pathObj);
                fileInfoObj.setFileName(fileName);
                fileInfoObj.setBytes(sContent);
                fileInfoObj.setRemotePath(file.getDCRelativePath());
                fileInfoObj.setCreated(new Timestamp(file.getCreationDate().getTime()));
                fileInfoObj.setCreatedBy(file.getCreatorName());
                // The repository sequence number of the file is stored as the MII version string.
                fileInfoObj.setVersion(String.valueOf(file.getSequenceNumber()));
                // The project is looked up for every item through the project name at the start of
                // the parent's full path. This works because every stored full path begins with
                // the project name.
                String souceProjectName = ContentManagementCommonUtilities.getProjectNameFromPath(pathObj.getFullPath());
                ProjectInfo project = ProjectManager.get(souceProjectName);
                ResourceStateUpdater.getOptmimizedStateUpdater(LOG).setState(fileInfoObj, file, file.getManager().location(), project);
                fileInfoObj.setResourceID(file.getResourceID());
                FileManager.insertFile(fileInfoObj, user);

                String type = FileConstants.getClass(fileName);
                // Global-memory files also refresh the shared memory cache of the project, so
                // imported values take effect without a separate reload.
                if ("GlobalMemory".equals(type))
                    ContentManagementCommonUtilities.updateSharedMemoryCache(project.getName(), sContent);
            } else {
                DiVersionedFolder versionedFolder = (DiVersionedFolder) resources[j];
                tmpPathID = SequenceDAO.next(SequenceDAO.PATHID_SEQUENCE);
                Path pathInfoObject = new Path();
                pathInfoObject.setPathId(tmpPathID);
                pathInfoObject.setParentId(pathObj.getPathId());
                // The MII full path is whatever follows the first "src/" in the repository path,
                // so a folder at ".../src/Proj/Sub" is stored as "Proj/Sub". The +4 skips the four
                // characters of "src/" itself.
                String miiPath = versionedFolder.getPath().substring(resources[j].getPath().indexOf("src/") + 4);

                /* update in path table */
                pathInfoObject.setFullPath(miiPath);
                pathInfoObject.setRemotePath(versionedFolder.getDCRelativePath());
                pathInfoObject.setCreated(new Timestamp(resources[j].getCreationDate().getTime()));
                pathInfoObject.setCreatedBy(resources[j].getCreatorName());
                String souceProjectName = ContentManagementCommonUtilities.getProjectNameFromPath(pathObj.getFullPath());
                ProjectInfo project = ProjectManager.get(souceProjectName);
                ResourceStateUpdater.getOptmimizedStateUpdater(LOG).setState(pathInfoObject, versionedFolder,
                    versionedFolder.getManager().location(), project, user);
                PathsDAO.insertPath(pathInfoObject);
                // Recursively create children
                createChildren(versionedFolder, pathInfoObject, user);
            }
        }

    }

    /**
     * Creates the DC in the inactive software component of the SC's default compartment and adds
     * it to version control under the given activity. It fails if the SC has no default
     * compartment.
     */
    private static DiDevelopmentComponent createDevelopmentComponent(DiManager diManager, DiDCTypeEnum dcType, DiActivity activity,
        String scName, String scVendorName, String dcName, String dcVendorName, String description)
        throws DiException, ContentManagementException {

        if (PERFORMANCE_LOG.isDebugEnabled()) {
            PERFORMANCE_LOG.debug("START -- ContentProjectManager [createDevelopmentComponent()] -- Time -- " + System.currentTimeMillis());
        }
        DiSourceCompartment compartment = (DiSourceCompartment) diManager.getDevConfig().getDefaultCompartmentForSC(scName, scVendorName);
        if (compartment == null)
            throw new ContentManagementException("COULD_NOT_GET_COMPARTMENT", new Object[] { scName,
                scVendorName });
        DiSWComponent swComp = compartment.getInactiveSoftwareComponent();
        DiDevelopmentComponent devComponent = null;
        String supportComponent = null;
        String supportComponentVendor = null;
        // Only DCs of vendor "sap.com" get a support component. With extended NWDI support, the
        // configured component name and the DC vendor are used, and a missing name is an error.
        // Otherwise "CUSTOM"/"custom" is used. For any other vendor both stay null.
        if (dcVendorName.equals("sap.com")) {
            boolean extendedNWDISupport = NWDIPropertyManager.getNWDIProperties().isExtendedNWDISupported();
            if (extendedNWDISupport) {
                supportComponent = NWDIPropertyManager.getNWDIProperties().getComponetName();
                supportComponentVendor = dcVendorName;
                if (StringUtil.isNullOrEmpty(supportComponent)) {
                    throw new ContentManagementException("SUPPORT_COMPONENT_NOT_CONFIGURED");
                }
            } else {
                supportComponent = "CUSTOM";
                supportComponentVendor = "custom";
            }
        }
        devComponent = swComp.createDevelopmentComponent(dcName, dcVendorName, supportComponent, supportComponentVendor, dcType, "", description);
        devComponent.addToVersionControl(activity);
        LOG.info("Create development component with name " + devComponent.getName() + " for user ");
        if (PERFORMANCE_LOG.isDebugEnabled()) {
            PERFORMANCE_LOG.debug("END -- ContentProjectManager [createDevelopmentComponent()] -- Time -- " + System.currentTimeMillis());
        }
        return devComponent;
    }

    /**
     * Creates project, development component and also projects folder hierarchy
     * in Source control
     * 
     * @param path
     * @param activityId
     * @param scName
     * @param scVendor
     * @param dcName
     * @param dcVendor
     * @param description
     * @param diManager
     * @param isExistingProject
     * @param userName
     * @throws Exception
     */
    public static void shareProjectHierarchy(String path, String activityId, String scName, String scVendor, String dcName, String dcVendor,
        String description, DiManager diManager, boolean isExistingProject, String userName) throws Exception {

        // Ordering matters here: the MII project row must exist before updateProject reads it, and
        // the DC must exist before the folder hierarchy is shared into it.
        if (PERFORMANCE_LOG.isDebugEnabled()) {
            PERFORMANCE_LOG.debug("START -- ContentProjectManager [shareProjectHierarchy()] -- Time -- " + System.currentTimeMillis());
        }
        // Retrieve the DC type used for MII content
        DiDCTypeEnum dcTypeEnum = ContentManager.getMIIDCType();
        // Retrieve given activity
        DiActivity activity = ActivityManager.getActivityByID(diManager, activityId, scName, scVendor);
        // The activity is resolved before the transaction starts, so an unknown activity id fails
        // without touching the database.
        if (activity == null) {
            throw new ContentManagementException("ACTIVITY_NOT_AVAILABLE", new Object[] { activityId });
        }
        // dcName should be in lower case
        dcName = dcName.toLowerCase(Locale.ENGLISH);
        // dc names does not entertain space
        dcName = dcName.replaceAll(" ", ".");
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();

            // Create a project
            if (!isExistingProject) {
                // For an existing project the project row is only updated, not inserted again.
                createProject(path, userName);
            }
            // Create a dc
            createDevelopmentComponent(diManager, dcTypeEnum, activity, scName, scVendor, dcName, dcVendor, description);
            // Update the project table
            updateProject(path, dcName, dcVendor, scName, scVendor, userName);
            // Create a folder hierarchy
            ContentFolderManager.shareFolderHierarchy(path, activity, scName, scVendor, dcName, dcVendor, diManager, userName);
            // The commit happens only after the DC, the project update and the folder sharing have
            // all succeeded.
            trans.commit();
        } catch (Exception e) {
            trans.rollback();
            LOG.error("Exception while Creating DC " + dcName, e);
            throw e;
        }

        if (PERFORMANCE_LOG.isDebugEnabled()) {
            PERFORMANCE_LOG.debug("END -- ContentProjectManager [shareProjectHierarchy()] -- Time -- " + System.currentTimeMillis());
        }

    }

    /**
     * This method adds a new project to the MII DB
     * 
     * @param projectName
     * @param userName
     * @return
     * @throws SQLException
     */
    private static long createProject(String projectName, String userName) throws SQLException {
        ProjectInfo info = new ProjectInfo(projectName);
        return ProjectManager.create(info, userName);
    }

    /**
     * Updates the project with newly shared source control, DC
     * 
     * @param projectName
     * @param dcName
     * @param dcVendorName
     * @param scName
     * @param scVendorName
     * @param userName
     * @throws Exception
     */
    private static void updateProject(String projectName, String dcName, String dcVendorName, String scName, String scVendorName,
        String userName) throws Exception {

        Timestamp now = new Timestamp(new Date().getTime());
        ProjectInfo project = ProjectManager.get(projectName);
        project.setDcName(dcName);
        project.setDcVendorName(dcVendorName);
        project.setScName(scName);
        project.setScVendorName(scVendorName);
        project.setModified(now, userName);

        ProjectDAO.projectUpdate(project);

        // Now Path info should be modifed.., changing remotePath,
        // ModifiedBy, ModifiedDate, checkedout by and state
        Path projectPath = FileManager.getPath(projectName);
        // The remote path is derived from the project name under /src, matching the
        // one-folder-under-src layout that create expects when importing.
        projectPath.setRemotePath("/src/" + projectName);
        projectPath.setModified(now);
        projectPath.setModifiedBy(userName);
        projectPath.setCheckedOutBy(userName);
        // The project is marked as checked out for create by the sharing user until the shared
        // content is checked in.
        projectPath.setState("CheckedOutForCreate");
        FileManager.updatePath(projectPath);

    }

    /**
     * This method unshare the project hierarchy from DC
     * 
     * @param path
     * @param user
     * @throws ContentManagementException
     * @throws Exception
     * @throws Throwable
     */
    public static void unshare(String path, User user) throws ContentManagementException, Exception, Throwable {

        Path pathObj = PathsDAO.getPath(path);
        // Unsharing is refused while the project or any of its children is checked out, because
        // deleting the folder would discard those checkouts.
        if (ContentManagementCommonUtilities.isFolderSharedAndChildrenCheckedOut(pathObj, user)) {
            LOG.error("Cannot unshare project as there are project/files checked out by users");
            throw new ContentManagementException("CANNOT_DELETE_RESOURCE_OR_CHILDREN_CHECKED_OUT");
        } else {
            // The project folder and its content are removed from MII through the catalog delete.
            CatalogUtil.doFolderDelete(pathObj, user);
        }
    }

    /**
     * Removes all the projects that are shared with a software component
     * 
     * @param user
     * @param check
     * @throws SQLException
     */
    public static void removeSharedProjects(User user, boolean check) throws SQLException {
        List<ProjectInfo> projects = ProjectManager.getProjects();
        for (ProjectInfo info : projects) {
            // A project counts as shared only when both the SC name and the SC vendor are set.
            // Projects missing either value are left alone.
            if (!StringUtil.isNullOrEmpty(info.getScName()) && !StringUtil.isNullOrEmpty(info.getScVendorName())) {
                // With check set, deletion goes through the checked path. Otherwise the project
                // path is deleted without checks.
                if (check) {
                    FileManager.deletePath(info.getPathId(), user, true);
                } else {
                    FileManager.deletePathWithoutCheck(FileManager.getBasicPath(info.getPathId()), user, true);
                }
            }
        }

    }

}
