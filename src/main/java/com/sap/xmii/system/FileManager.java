package com.sap.xmii.system;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.content.ContentManager;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.Role;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.NWDIProperties;
import com.sap.xmii.Illuminator.system.NWDIPropertyManager;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.Illuminator.util.FolderInfo;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.contentmanagement.versionmanagement.ContentResourceInfo;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.indexing.IndexingUtils;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIRoleInfo;
import com.sap.xmii.kpi.dao.KPIDAO;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.scheduler.JobDAO;
import com.sap.xmii.scheduler.JobUtils;
import com.sap.xmii.security.EncryptManager;
import com.sap.xmii.sqlj.FileDAO;
import com.sap.xmii.sqlj.FileLockDAO;
import com.sap.xmii.sqlj.PathsDAO;
import com.sap.xmii.sqlj.ProjectDAO;
import com.sap.xmii.sqlj.UserFavoriteDashboardDAO;
import com.sap.xmii.webide.system.WebIDEFileManager;
import com.sap.xmii.xacute.common.CatalogUtilities;
import com.sap.xmii.xacute.common.UserSecurityHelper;
import com.sap.xmii.xacute.properties.SSCEExtensionManager;
import com.sap.xmii.xacute.properties.SharedPropertyManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FileManager {

    public static final int READ = 0;
    public static final int WRITE = 1;

    private static Logger LOG = new Logger(FileManager.class);

    public static final String DELIMITER = "/";
    public static final String specialCharacters[] = {",", "&", "\\", ":", "*", "?", "\"", "<", ">", "|", "\n", "\r" , "\t", "\u0000"};
    public static final String specialFileNames[] = {".", "..", "aux", "com1", "com2", "com3", "com4", "com5", "com6", "com7", "com8", "com9", "con",
            "lpt1", "lpt2", "lpt3", "lpt4", "lpt5", "lpt6", "lpt7", "lpt8", "lpt9", "nul", "prn"};

    public static Path getPath(long pathId) {
        Path path = null;
        try {
            path = PathsDAO.getPath(pathId);
        } catch (Exception e) {
            LOG.error("Unable to retrieve path for id " + pathId, e);
        }
        return path;
    }

    public static PathBasic getBasicPath(long pathId) {
        PathBasic path = null;
        try {
            path = PathsDAO.getBasicPath(pathId);
        } catch (Exception e) {
            LOG.error("Unable to retrieve path for id " + pathId, e);
        }
        return path;
    }

    public static Path getPath(String fullpath) {
        Path path = null;
        try {
            if (fullpath == null) {
                throw new Exception("no full path defined");
            }
            path = PathsDAO.getPath(fullpath);
            if(path == null)
            {
                //Default
                path = PathsDAO.getPath("Default/"+fullpath);
            }
        } catch (Exception e) {
            LOG.error("Unable to retrieve path for " + fullpath, e);
        }
        return path;
    }

    /* Method checks for path given project*/
    public static Path getPath(String fullpath, long parentId) {
        Path path = null;
        try {
            path = PathsDAO.getPath(fullpath, parentId);
        } catch (Exception e) {
            LOG.error("Unable to retrieve path for " + fullpath, e);
        }
        return path;
    }

    public static PathBasic getBasicPath(String fullpath) {
        PathBasic path = null;
        try {
            path = PathsDAO.getBasicPath(fullpath);
            if(path == null)
            {
                //Default
                path = PathsDAO.getPath("Default/"+fullpath);

            }
        } catch (Exception e) {
            LOG.error("Unable to retrieve path for " + fullpath, e);
        }
        return path;
    }

    public static List<Path> getChildren(long pathId) throws SQLException {
        if (pathId == -1) {
            return PathsDAO.getProjectPaths();
        } else {
            return PathsDAO.getChildren(pathId);
        }
    }

    public static List<Path> getPathList(String rootPath) throws SQLException {
        long pathId = -1;
        if (!StringUtil.isNullOrEmpty(rootPath)) {
            Path path = getPath(rootPath);
            if (path == null) {
                return null;
            }
            pathId = path.getPathId();
        }
        return getChildren(pathId);
    }

    public static List<Path> getPathHiearchy(String rootPath) throws SQLException {
        if (StringUtil.isNullOrEmpty(rootPath)) {
            List<Path> result = new ArrayList<Path>();
            List<Path> projects = PathsDAO.getProjectPaths();
            for (Path projectPath : projects) {
                result.add(projectPath);
                result.addAll(PathsDAO.getPathHiearchy(projectPath.getPathName()));
            }
            return result;
        } else {
            return PathsDAO.getPathHiearchy(rootPath);
        }
    }

    public static long createPath(String fullpath, String username) throws SQLException {
        String[] list = parsePath(fullpath);
        long parentId = -1;
        String ipath = "";
        for (int i = 0; i < list.length; i++) {
            if (ipath.length() > 0) {
                ipath += "/";
            }
            ipath += list[i];
            Path path = FileManager.getPath(ipath);
            if (path != null) {
                parentId = path.getPathId();
            } else if (parentId == -1) {
                //has to create project
                ProjectInfo info = new ProjectInfo(ipath);
                LOG.system("Creating the project" + info.getName() + "for creating root path");
                parentId = ProjectManager.create(info, username);
            } else {
                LOG.system("Creating the path" + ipath);
                parentId = PathsDAO.create(parentId, ipath, username);
            }
        }
        return parentId;
    }

    public static void movePath(String source, String destination, User user, boolean bOverwrite) throws Exception {
        String username = user.getName();
        PathBasic destinationPath = null;
        String overwrittenDestination = destination;
        //Validating the destination path
        if (!StringUtil.isNullOrEmpty(destination)) {
            String lastSrcDir = FileConstants.getFileNameFromPath(source);
            String pathArray[] = FileConstants.getPathAndName(destination);
            String lastDestDir = pathArray[1];
            if (lastSrcDir.equals(lastDestDir)) {
                destination = pathArray[0];
            }
            LOG.system("Creating the destination path");
            long destinationPathId = FileManager.createPath(destination, username);
            destinationPath = FileManager.getBasicPath(destinationPathId);
            if (destinationPath == null) {
                throw new LHException("DEST_PATH_NOT_DEFINED");
            }
            //disable move into meta folder
            if(Path.isMetaPath(destinationPath.getFullPath().split("/"))) {
                throw new LHException("PASTE_NOT_ALLOWED_ON_META_FOLDER_AND_RESOURCES");
            }
        } else {
            destinationPath = new Path();
            destinationPath.setPathId(-1);
        }
        LOG.system("Gettng the source path");
        PathBasic sourcePath = getBasicPath(source);
        LOG.system("Verifying if the source path is a root or a project");
        if (sourcePath == null) {
            throw new LHException("SRC_PATH_NOT_DEFINED");
        } else if (sourcePath.isRoot()) {
            throw new LHException("SRC_PATH_IS_PROJECT");
        } else {
            LOG.system("Verifying if the source path Web, Meta or Meta Bundles");
            //disable move meta folder and web components inside it
            if (sourcePath.isWebPath() && sourcePath.getPathName().equals("WEB")) {
                throw new LHException("SRC_PATH_IS_WEB");
            }
            if (sourcePath.isMetaPath() && sourcePath.getPathName().equals("META-INF")) {
                throw new LHException("SRC_PATH_IS_META");
            }
            if (sourcePath.isMDOPath() && sourcePath.getPathName().equals("MIIOBJ")) {
                throw new LHException("SRC_PATH_IS_MDO");
            }
            if (sourcePath.isMetaPath() && sourcePath.getPathName().equals("Bundles")) {
                throw new LHException("SRC_PATH_IS_META_BUNDLES");
            }
            //disable move web components inside meta folder and meta compoent inside web folder
            if (sourcePath.isWebPath() != (destinationPath.isWebPath() && !destinationPath.isRoot())) {
                throw new LHException("INVALID_CONTENT_TYPE_FOR_MOVE");
            }
            if (sourcePath.isMetaPath() != (destinationPath.isMetaPath() && !destinationPath.isRoot())) {
                throw new LHException("INVALID_CONTENT_TYPE_FOR_MOVE");
            }
        }

        LOG.system("Folder permissions check");
        checkFolderPermissions(sourcePath, user, WRITE);
        boolean isDeleted = false;
        Path overWrittenPath = destinationPath.getPathId() == -1 ? PathsDAO.getPath(overwrittenDestination)
                : PathsDAO.getPath(destinationPath.getFullPath() + "/" + sourcePath.getPathName());
        // A folder moved into the folder that already holds it finds itself, which is not overwritten.
        if (overWrittenPath != null && overWrittenPath.getPathId() != sourcePath.getPathId()) {
            if (bOverwrite)	{
                LOG.system("Delete the old path");
                isDeleted = PathsDAO.delete(overWrittenPath);
            }
            if (!isDeleted) {
                throw new LHException("CANNOT_OVERWRITE");
            } else {
                LOG.system("Move folder from source path" + sourcePath + "to destimation path " + destinationPath);
                PathsDAO.move(sourcePath, destinationPath, username);
                LOG.system("folder moved from" + sourcePath + "to destimation path " + destinationPath + "by user" + username);
            }
        } else {
            LOG.system("Move folder from source path" + sourcePath + "to destimation path " + destinationPath);
            PathsDAO.move(sourcePath, destinationPath, username);
            LOG.system("folder moved from" + sourcePath + "to destimation path " + destinationPath + "by user" + username);
        }
        //update the role information and relation of path, in case it's a kpi folder
        try {
            KPIManager.updateKPIRolesAndRelationsForFolderRename(source, overwrittenDestination);
        } catch (SQLException sql) {
            LOG.debug("Error occured in the method KPIManager.updateKPIRolesAndRelationsForFolderRename()", sql);
        }
    }

    public static void renamePath(String source, String destination, User user) throws Exception {
        PathBasic destinationPath = null;
        if (!StringUtil.isNullOrEmpty(destination)) {
            destinationPath = getBasicPath(destination);
        }
        //No permissions check for dest path
        if (destinationPath != null) {
            throw new LHException("DEST_PATH_EXISTS");
        }
        PathBasic sourcePath = getBasicPath(source);
        //Permissions check for src and destination paths done by Folder level check
        if (sourcePath == null) {
            throw new LHException("SRC_PATH_NOT_DEFINED");
        } else if (sourcePath.isRoot()) {
            throw new LHException("SRC_PATH_IS_PROJECT");
        }
        if (sourcePath.isWebPath() && sourcePath.getPathName().equals("WEB")) {
            throw new LHException("SRC_PATH_IS_WEB");
        }

        if (Path.isMetaPath(sourcePath.getFullPath().split("/"))) {
            throw new LHException("CANNOT_RENAME_META_FOLDER_AND_RESOURCES");
        }

        if (sourcePath.isMDOPath() && sourcePath.getPathName().equals("MIIOBJ")) {
            throw new LHException("SRC_PATH_IS_MDO");
        }

        if (sourcePath.isWebPath() != Path.isWebPath(destination.split("/", -1))) {
            throw new LHException("INVALID_CONTENT_TYPE_FOR_MOVE");
        }
        if (sourcePath.isMetaPath() != Path.isMetaPath(destination.split("/", -1))) {
            throw new LHException("INVALID_CONTENT_TYPE_FOR_MOVE");
        }

        LOG.system("Folder permissions check");
        checkFolderPermissions(sourcePath, user, WRITE);
        LOG.system("User " + user.getName() + "renaming the source path" + sourcePath
                + "to destimation path " + destinationPath);

        PathsDAO.rename(sourcePath, destination, user.getName());
    }

    public static boolean deletePath(long pathId, User user, boolean checkPermission) throws SQLException {
        return deletePath(getBasicPath(pathId), user, checkPermission);
    }

    public static boolean undeployProject(PathBasic path, User user) throws Exception {
        checkFolderPermissions(path, user, WRITE);
        if (path.isRoot()) {
            try{
                SharedPropertyManager.getInstance().clearRuntimeValues(path.getProjectName());
            } catch (Exception e) {
                LOG.error("Could Not Clear Runtime Values For " + path.getProjectName(),e);
            }
        }
        undeployJobs(path, user);
        LOG.system("UnDeploying the path" + path.getFullPath());
        return PathsDAO.undeploy(path);
    }

    public static void undeployJobs(PathBasic path, User user) throws Exception{
        List<DBFile> files = FileDAO.getChildMIIJobFiles(path);
        List<Job> jobs = new ArrayList<Job>() ;
        for (DBFile file : files) {
            if(file.getFileType().equals("MDOPersistentDefinition")){
                jobs.addAll(MDOManager.getMDOJobs(file,user)) ;
            } else if(file.getFileType().equals("BaseKPIDefinition") || file.getFileType().equals("CompositeKPIDefinition")){
                jobs.addAll(KPIManager.getKPIJobs(file,user)) ;
            } else if(file.getPathAndName().endsWith("/META-INF/jobsconfig.xml")){//meta
                String content = file.getContent() ;
                Document doc = XMLHandler.createDocument(content);
                jobs.addAll(JobUtils.fromXML(doc,EncryptManager.getInstance().getEncryptor())) ;
            }
        }
        for (Job job : jobs) {
            CronManager.delete(job.getId());
        }
    }

    public static boolean deletePath(PathBasic path, User user, boolean checkPermission) throws SQLException {
        if (path.getParentId() == -1) {
            ProjectInfo info = ProjectDAO.select(path.getPathName());
            if (info != null && info.isSystem()) {
                throw new SQLException("Unable to delete path " + path.getFullPath() + ", this is a required system path");
            }
            NWDIProperties props = NWDIPropertyManager.getNWDIProperties();
            if (props.getNWDIAvailable()) {
                try {
                    LOG.system("Check for checked out files");
                    List<Long> fileList = FileDAO.selectCheckedOutFiles(path.getFullPath());
                    if (fileList != null && fileList.size() > 0) {
                        LOG.error("Cannot unshare project as there are files checked out by users ");
                        throw new SQLException("CANNOT_DELETE_PROJECT");
                    }
                } catch (ServiceLocatorException se) {
                    throw new SQLException("Unable to get the list of checked out files for path " + path.getFullPath());
                }
            }
        }
        return deletePathWithoutCheck(path, user, checkPermission);
    }

    public static boolean deletePathWithoutCheck(PathBasic path, User user, boolean checkPermission) throws SQLException {
        if (path.getParentId() == -1) {
            ProjectInfo info = ProjectDAO.select(path.getPathName());
            if (info != null && info.isSystem()) {
                throw new SQLException("Unable to delete path " + path.getFullPath() + ", this is a required system path");
            }
        }

        LOG.system("Check if path" + path.getFullPath() + "is a web path");
        if (path.getPathName().equalsIgnoreCase("WEB")) {
            PathBasic parent = getBasicPath(path.getParentId());
            if (parent != null && parent.getParentId() == -1) {
                throw new SQLException("Unable to delete path " + path.getFullPath() + ", this is a required system path");
            }
        }
        LOG.system("Check if path" + path.getFullPath() + "is a meta project META-INF directory");
        // disable delete meta folder
        if(Path.isMetaPath(path.getFullPath().split("/")) && path.getPathName().equalsIgnoreCase("META-INF")){
            throw new SQLException("Unable to delete path " + path.getFullPath() + ", this is a required system path");
        }
        LOG.system("Check if path" + path.getFullPath() + "is a MDO project directory");
        if (Path.isMDOPath(path.getFullPath().split("/")) && path.getPathName().equalsIgnoreCase("MIIOBJ")) {
            throw new SQLException("Unable to delete path " + path.getFullPath() + ", this is a required system path");
        }
        LOG.system("Check if path" + path.getFullPath() + "is a meta project META-INF/Bundles directory");
        // disable delete meta bundles folder
        if(Path.isMetaBundlesPath(path.getFullPath().split("/") )&& path.getPathName().equalsIgnoreCase("Bundles")){
            throw new SQLException("Unable to delete path " + path.getFullPath() + ", this is a required system path");
        }
        if (checkPermission) {
            LOG.system("Check folder permissions");
            checkFolderPermissions(path, user, WRITE);
        }
        if (path.isRoot()) {
            try{
                SharedPropertyManager.getInstance().clearRuntimeValues(path.getProjectName());
                SSCEExtensionManager.getInstance().clearExtensionValues(path.getProjectName());
            } catch (Exception e) {
                LOG.error("Could Not Clear Runtime Values For " + path.getProjectName(),e);
            }
        }

        LOG.system("Deleting the path" + path.getFullPath());
        return PathsDAO.delete(path);
    }

    private static void checkFilePermissions(DBFile file, int level, User user) throws LHException {
        checkFilePermissions(file.getPath(), file.getFileName(), file.getContent(), level, user);
    }

    private static void checkFilePermissions(PathBasic path, String filename, String sContent, int level, User user) throws LHException {
        //check permission only for web folder
        if (path.isWebPath() && !path.isRoot()) {
            UserSecurityHelper.checkContentDevelopment(user);
        }
        String sClass = FileConstants.getClass(filename);
        if (sClass.equals("Transaction")) {
            switch (level) {
                case READ:
                    TransactionManager.checkReadPermissions(sContent, user);
                    break;
                case WRITE:
                    TransactionManager.checkWritePermissions(sContent, user);
                    break;
            }
        } else if (FileConstants.isTemplate(sClass)) {
            switch (level) {
                case READ:
                    TemplateManager.checkReadPermissions(sContent, user);
                    break;
                case WRITE:
                    TemplateManager.checkWritePermissions(sContent, user);
                    break;
            }
        }
    }

    private static void checkFolderPermissions(String sFullpath, User user, int level) throws LHException {

        PathBasic path = getBasicPath(sFullpath);
        checkFolderPermissions(path, user, level);
    }

    public static void checkFolderPermissions(PathBasic path, User user, int level) throws LHException {
        if (path == null) {
            throw new LHException("INVALID_PATH");
        }

        //check permission only for web folder
        if (path.isWebPath() && !path.isRoot()) {
            UserSecurityHelper.checkContentDevelopment(user);
        }

        try {
            List<DBFile> files = FileDAO.getChildXmiiContent(path);
            for (DBFile file : files) {
                String sContent = file.getContent();
                String filename = file.getFileName();
                checkFilePermissions(path, filename, sContent, level, user);
            }
        } catch (SQLException ex) {
            LOG.error("SQL Error on checkFolderPermissions", ex);
            throw new LHException(ex);
        } catch (LHException ex) {
            LOG.error("Error on checkFolderPermissions", ex);
            throw ex;
        } catch (Exception ex) {
            LOG.error("Error on checkFolderPermissions", ex);
            throw new LHException(ex);
        }
    }

    public static final long getFileID(String fullPath, String username, boolean create) throws SQLException {
        long id = -1;
        Path path = CatalogUtilities.getPathForFile(fullPath, username, create);
        String fileName = CatalogUtilities.getFinalName(fullPath);
        if (path != null) {
            id = getFileID(path, fileName);
        }
        return id;
    }

    public static final long getFileID(String fullPath, String username) throws SQLException {
        return getFileID(fullPath, username, true);
    }

    public static final long getFileID(Path path, String name) throws SQLException {
        long id = FileDAO.getFileID(path, name);
        if (id == -1) {
            throw new SQLException("No entry found for the specified path and name");
        }
        return id;
    }

    public static final long getID(long pathId, String name) throws SQLException {
        long id = FileDAO.getID(pathId, name);
        if (id == -1) {
            throw new SQLException("No entry found for the specified path and name");
        }
        return id;
    }

    public static final boolean exists(PathBasic path, String name) throws SQLException {
        return FileDAO.exists(path.getFullPath(), name, false);
    }

    public static final boolean exactMatch(Path path, String name) throws SQLException {
        return FileDAO.exists(path.getFullPath(), name, true);
    }

    public static final boolean exists(String fullpath) throws SQLException {
        if (StringUtil.isNullOrEmpty(fullpath)) {
            return false;
        }
        int i = fullpath.lastIndexOf("/");
        if (i == -1) {
            return false;
        }
        String path = fullpath.substring(0, i);
        String name = fullpath.substring(i + 1);
        return FileDAO.exists(path, name, false);
    }

    public static final String[] getMatches(String fullpath) throws Exception {
        int i = fullpath.lastIndexOf("/");
        if (i > -1) {
            String path = fullpath.substring(0, i);
            String name = fullpath.substring(i + 1);
            return FileDAO.getMatches(path, name);
        } else {
            return new String[]{fullpath};
        }
    }

    private static final DBFileBasic checkPath(String fullpath) {
        String path = "";
        String name = "";
        int i = -1;
        Path p = null;
        if ((i = fullpath.lastIndexOf("/")) > -1) {
            path = fullpath.substring(0, i);
            name = fullpath.substring(i + 1);
            p = getPath(path);
        }
        if (p == null) {
            return null;
        }
        DBFileBasic file = new DBFileBasic();
        file.setPath(p);
        file.setFileName(name);
        return file;
    }

    public static final DBFile select(String fullpath) throws SQLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Loading file " + fullpath);
        }
        DBFileBasic file = checkPath(fullpath);
        if (file == null) {
            return null;
        }
        return FileDAO.select(file.getPath().getFullPath(), file.getFileName());
    }

    public static final DBFileContent selectContent(String fullpath) throws SQLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Loading file " + fullpath);
        }
        DBFileBasic file = checkPath(fullpath);
        if (file == null) {
            return null;
        }
        return FileDAO.selectContent(file.getPath().getFullPath(), file.getFileName());
    }

    public static final DBFile selectFile(String fullpath) throws SQLException, ServiceLocatorException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Loading file " + fullpath);
        }
        DBFileBasic file = checkPath(fullpath);
        if (file == null) {
            return null;
        }
        return FileDAO.selectFile(file.getPath().getFullPath(), file.getFileName());
    }

    public static final DBFile select(long fileId) throws SQLException {
        return FileDAO.select(fileId);
    }

    public static final DBFileInfo selectFileInfo(long fileId) throws SQLException {
        return FileDAO.selectFileInfo(fileId);
    }

    public static final DBFileInfo selectFileInfo(String fullpath) throws SQLException {
        DBFileBasic file = checkPath(fullpath);
        if (file == null) {
            return null;
        }

        return FileDAO.selectFileInfo(file.getPath().getPathId(), file.getFileName());
    }


    public static final DBFile select(PathBasic path, String name) throws SQLException {
        return FileDAO.select(path, name);
    }

    public static final DBFile selectFile(PathBasic path, String name) throws SQLException, ServiceLocatorException {
        return FileDAO.selectFile(path.getFullPath(), name);
    }

    public static ArrayList<DBFile> selectAll(Path path, String fileType) throws Exception {
        return FileDAO.selectAll(path, fileType);
    }

    public static ArrayList<DBFileContent> selectNameAndContent(Path path, String fileType) throws Exception {
        return FileDAO.selectNameAndContent(path, fileType);
    }

    public static final List<Long> getFileIDS() throws SQLException {
        return FileDAO.getFileIDS();
    }

    public static final void update(long pathId, String name, byte content[], String username, ContentResourceInfo cmInfo)
            throws SQLException, ServiceLocatorException {
        FileDAO.update(pathId, name, content, username, cmInfo);
        long id = getID(pathId,name);
        updateIndexingById(id, name, content);
    }

    public static final void update(IDBFileContent dbFile, String username, ContentResourceInfo info) throws SQLException, ServiceLocatorException {
        FileDAO.update(dbFile.getFileId(), dbFile.getBytes(), username, info);
        updateIndexingById(dbFile.getFileId(), dbFile.getFileName(), dbFile.getBytes());
    }

    public static final long insert(long pathId, String name, byte content[], String username, ContentResourceInfo info) throws SQLException {
        long id = FileDAO.insert(pathId, name, content, username);
        updateIndexingById(id, name, content);
        return id;
    }

    public static final void save(PathBasic path, String name, byte[] content, String username, ContentResourceInfo info)
            throws SQLException, ServiceLocatorException {
        if (!path.isWebPath() || path.isRoot()) {
            name = FileConstants.forceExtToLowerCase(name);
        }
        if (exists(path, name)) {
            update(path.getPathId(), name, content, username, info);
        } else {
            insert(path.getPathId(), name, content, username, info);
        }
        String fileName = path.getFullPath() + "/" + name;
        //Collect role from roles.xml
        try {
            if (fileName.contains("META-INF/Roles.xml")) {
                org.w3c.dom.Document doc = XMLHandler.createDocument(new String(content, "UTF-8"));
                org.w3c.dom.Element rootElement = doc.getDocumentElement();
                NodeList elements = rootElement.getElementsByTagName("Role");
                for (int nl = 0; nl < elements.getLength(); nl++) {
                    Element roleElement = (Element) elements.item(nl);
                    String roleName = XMLHandler.getNodeValue(roleElement);
                    UMEManager.getInstance().createRole(roleName);
                }
            }
        } catch (Exception exe) {
            LOG.error("Error while creating roles for " + path.getFullPath() + "/" + name, exe);
        }
    }

    public static final void save(DBFile file, String username) throws SQLException, ServiceLocatorException {
        ContentResourceInfo info = new ContentResourceInfo();
        info.setLockedBy(file.getCheckedoutBy());
        info.setRemotePath(file.getRemotePath());
        info.setVersion(file.getVersion());
        info.setModified(file.getModified());
        info.setModifiedBy(file.getModifiedBy());
        save(file.getPath(), file.getFileName(), file.getBytes(), username, info);
    }

    public static final void rename(DBFile file, String targetFilename, User user, boolean overwrite) throws Exception {
        if (!validateFileName(targetFilename)) {
            throw new LHException("INVALID_HANDLE_NAME");
        }
        if (!exists(file.getPath(), file.getFileName())) {
            throw new LHException("OBJECT_NOT_FOUND");
        }

        if (Path.isMetaPath(file.getPath().getFullPath().split("/"))) {
            throw new LHException("CANNOT_RENAME_META_FOLDER_AND_RESOURCES");
        }
        if (!file.getPath().isWebPath())
            targetFilename = FileConstants.forceExtToLowerCase(targetFilename);

        if (exists(file.getPath(), targetFilename)) {
            if (!overwrite) {
                throw new LHException("OBJECT_EXISTS");
            }
            DBFile overwrittenFile = select(file.getPath(), targetFilename);

            try {
                FileDAO.rename(file.getPath().getPathId(), file.getFileId(), targetFilename, user.getName());
                deleteFile(overwrittenFile.getFileId());
            } catch (Exception t) {
                save(overwrittenFile, user.getName());
                throw t;
            }
        } else {
            JTAHandler trans = new JTAHandler();
            trans.begin();
            FileDAO.rename(file.getPath().getPathId(), file.getFileId(), targetFilename, user.getName());
            try {
                String oldKPIName = file.getPath().getFullPath() + "/" + file.getFileName().substring(0, file.getFileName().lastIndexOf("."));
                String newKPIName = file.getPath().getFullPath() + "/" + targetFilename.substring(0, targetFilename.lastIndexOf("."));
                //call the kpi manager method
                KPIManager.updateKPIRolesAndRelations(oldKPIName, newKPIName);
                //call ServiceUpdateMessagesender send message
                ServiceUpdateMessageSender.getInstance().sendMessage("CLEAR_KPI_CACHE", "delete", file.getPath().getFullPath());
            } catch (SQLException sql) {
                LOG.debug("Error occured in the method KPIManager.cleanupKPIRolesAndRelations()", sql);
            } catch (Exception e) {
                LOG.debug("Exception occured while sending the message for cleaning file entry from KPI Monitor cache for the file " + file.getPath().getFullPath(), e);
            }
            trans.commit();
        }

    }

    public static final void delete(PathBasic path, String name) throws SQLException, ServiceLocatorException {
        String fullpath = path.getFullPath();

        if (Path.isMetaBundlesPath(fullpath.split("/"))) {
            if ((path.getProjectName() + "." + "properties").equalsIgnoreCase(name)) {
                throw new LHException("CANNOT_DELETE_META_BUNDLES_DEFAULT_RESOURCE_BUNDLE_FILE");
            }
        } else if (Path.isMetaPath(fullpath.split("/"))) {
            if (name.equalsIgnoreCase("ProjectInfo.xml")) {
                throw new LHException("CANNOT_DELETE_META_DEFAULT_PROJECTINFO_FILE");
            } else if (name.equalsIgnoreCase("ValueMap.vmap")) {
                throw new LHException("CANNOT_DELETE_META_DEFAULT_VALUEMAP_FILE");
            } else if (name.equalsIgnoreCase("jobsconfig.xml")) {
                throw new LHException("CANNOT_DELETE_META_JOB_CONFIG_FILE");
            } else if (name.equalsIgnoreCase("SharedProperties.mem")) {
                throw new LHException("CANNOT_DELETE_SHARED_PROPERTIES_FILE");
            }
        }
        long fileId = getID(path.getPathId(), name);
        JobDAO.deleteForFile(fileId);
        try {
            MDOManager.dropDataset(fileId);
        } catch (Exception ex) {
            LOG.debug("Attempted to drop MDO table for this file ID", ex);
        }
        FileDAO.delete(path.getPathId(), name);
        PathsDAO.setModified(path.getPathId(), System.currentTimeMillis());

        //update the role information and relation, in this case all the kpis which would have refered this file would be cleaned
        try {
            KPIManager.cleanupKPIRolesAndRelations(fullpath + "/" + name.substring(0, name.lastIndexOf(".")));
            ServiceUpdateMessageSender.getInstance().sendMessage("CLEAR_KPI_CACHE", "delete", fullpath);
        } catch (SQLException sql) {
            LOG.debug("Error occured in the method KPIManager.cleanupKPIRolesAndRelations()", sql);
        } catch (Exception e) {
            LOG.debug("Exception occured while sending the message for cleaning file entry from KPI Monitor cache for the file " + fullpath, e);
        }

        try {
            List<Long> Ids = new ArrayList<Long>();
            Ids.add(fileId);
            WebIDEFileManager.releaseFileLockedBy(Ids, null);
        } catch (Exception e) {
            LOG.debug("Exception occured while release lock of web ide " + fullpath, e);
        }
    }

    public static ArrayList<DBFileInfo> getFileList(String fullpath) throws Exception {
        Path path = getPath(fullpath);
        if (path == null) {
            throw new Exception("Path not found, " + fullpath);
        }
        return FileDAO.getFileList(path, null);
    }

    public static ArrayList<DBFileInfo> getFileList(String fullpath, String mask) throws Exception {
        Path path = getPath(fullpath);
        if (path == null) {
            throw new Exception("Path not found, " + fullpath);
        }
        ArrayList<DBFileInfo> files = FileDAO.getFileList(path, null);
        if (mask == null) {
            return files;
        }
        ArrayList<DBFileInfo> filteredList = new ArrayList<DBFileInfo>();
        for (DBFileInfo file : files) {
            String upperName = file.getFileName().toUpperCase(Locale.ENGLISH);
            if (upperName.indexOf(mask.toUpperCase(Locale.ENGLISH)) > -1) {
                filteredList.add(file);
            }
        }
        return filteredList;
    }

    public static ArrayList<DBFileInfo> getFileListWithMask(String fullpath, String mask) throws Exception {
        Path path = getPath(fullpath);
        if (path == null) {
            throw new Exception("Path not found, " + fullpath);
        }
        ArrayList<DBFileInfo> files = FileDAO.getFileList(path, mask);
        return files;
    }

    public static ArrayList<DBFileInfo> getFileList(Path path, String mask) throws Exception {
        return FileDAO.getFileList(path, mask);
    }

    /**
     * Gets the entire file list under the specified folder
     *
     * @param path Starting folder from where all the files are to be retrieved
     * @return List of all the DBFile objects hierarchically under the specified folder
     * @throws SQLException
     */
    public static List<DBFile> getEntireFileList(Path path) throws SQLException {
        return FileDAO.getEntireFileList(path);
    }

    public static List<DBFileInfo> searchFile(String sRootFolder, String fileName, String mask) throws Exception {
        if ((fileName == null || fileName.length() == 0) && (mask == null || mask.length() == 0)) {
            return new ArrayList<DBFileInfo>();
        }
        return FileDAO.search(sRootFolder, fileName, mask);
    }

    public static List<DBFileInfo> globalSearchFile(String fileName, String mask) throws Exception {
        if ((fileName == null || fileName.length() == 0) && (mask == null || mask.length() == 0)) {
            return new ArrayList<DBFileInfo>();
        }
        List<DBFileInfo> fileList = FileDAO.search(fileName, mask);
        Collections.sort(fileList, DBFileInfo.FILE_NAME_COMPARATOR);
        return fileList;
    }

    /**
     * List all the file names searched using the input file extension.
     */
    public static List<String> searchFileByExtension(String extension) throws Exception {
        List<String> fileNames = new ArrayList<String>();
        if ((extension == null) || (extension.length() == 0)) {
            return fileNames;
        }
        return FileDAO.search(extension);
    }

    public static String searchSSCEDashboardByAnyGeneratedFile(Path path, String fileSearchString) throws Exception {
        return FileDAO.searchSSCEDashboard(path, fileSearchString);
    }

    private static String[] parsePath(String fullPath) {
        String list[];
        if (fullPath.indexOf("/") > 0) {
            list = fullPath.split("/");
        } else {
            list = new String[]{fullPath};
        }
        return list;
    }

    public static String[] parseFullPath(String fullpath) {
        String path[] = new String[2];
        int idx = fullpath.lastIndexOf("/");
        if (idx > -1) {
            path[0] = fullpath.substring(0, idx);
            path[1] = fullpath.substring(idx + 1);
        } else {
            path[0] = "";
            path[1] = fullpath;
        }
        return path;
    }

    public static FolderInfo getFolderInfoList(String rootFolder, boolean includeWeb) throws Exception {
        Map<Long, Path> idmap = new HashMap<Long, Path>();
        Map<String, FolderInfo> folders = new HashMap<String, FolderInfo>();
        FolderInfo root = null;
        if (rootFolder != null && rootFolder.length() != 0) {
            Path rootPath = FileManager.getPath(rootFolder);
            if (rootPath == null) {
                throw new LHException("Could Not Find Folder " + rootFolder);
            }
            root = new FolderInfo(rootPath.getPathName(), rootPath.getFullPath());
            Long rootId = new Long(rootPath.getPathId());
            folders.put(rootFolder, root);
            idmap.put(rootId, rootPath);
        } else {
            root = new FolderInfo("", "");
            folders.put("", root);
        }

        List<Path> paths = null;
        if (includeWeb) {
            paths = getPathHiearchyWithWeb(rootFolder);
        } else {
            paths = getPathHiearchy(rootFolder);
        }
        if (paths == null) {
            LOG.warn("No paths for " + rootFolder + " found.");
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Number of paths is " + paths.size());
        }
        try {
            for (Path path : paths) {
                idmap.put(new Long(path.getPathId()), path);
            }

            for (Path path : paths) {
                Path parent = idmap.get(new Long(path.getParentId()));
                String folderName = path.getPathName();
                String pathString = path.getFullPath();
                String parentFolder = parent != null ? parent.getFullPath() : "";
                if (LOG.isDebugEnabled()) {
                    LOG.debug("[foldername=" + folderName + ",path=" + pathString + "parentFolder=" + parentFolder);
                }

                FolderInfo folder = new FolderInfo(folderName, pathString);
                folders.put(pathString, folder);
                FolderInfo parentFInfo = folders.get(parentFolder);
                if (parentFInfo == null) {
                    LOG.error("ORPHAN FOLDER: Parent folder " + parentFolder
                            + " not found for path " + pathString);
                } else {
                    parentFInfo.addChild(folder);
                }
            }
        } catch (Exception err) {
            LOG.warn("Unable to get path list, " + err, err);
        }
        return root;
    }

    public static int getChildCount(Path sourcePath) throws Exception {
        if (sourcePath == null)
            throw new LHException("OBJECT_PATH_NOT_FOUND");
        return PathsDAO.getChildCount(sourcePath.getPathId()) + FileDAO.getChildCount(sourcePath.getPathId());
    }

    public static void copy(String sClassName,
                            String sSource,
                            String sDestination,
                            boolean overwrite,
                            User user,
                            ContentResourceInfo info) throws Exception {
        Path sourcePath = FileManager.getPath(sSource);
        DBFile sourceFile = null;
        sourceFile = validateSourcePathForCopy(sSource, sDestination, sClassName, sourcePath);
        if (sourceFile != null) {
            //It is a file, so check is to be done for a file.
            boolean copied = false;
            Path destinationPath = getPath(sDestination);
            destinationPath = validateDestinationPath(destinationPath, sDestination, sourceFile, sClassName, user);
            copied = copyFile(sClassName, sourceFile, sDestination, user, overwrite, destinationPath);

            //If content explorer copies the html file then metamodel file also ccreated.
            if (copied && destinationPath.isWebPath()) {
                String ext = sSource.substring(sSource.lastIndexOf(".") + 1, sSource.length());
                if (ext.equalsIgnoreCase("html") || ext.equalsIgnoreCase("irpt") || ext.equalsIgnoreCase("jsp")) {
                    Path metamodelPath = FileManager.generateMetamodelPathForCE(sSource, user);
                    if (metamodelPath != null) {
                        String metaModelPathwithFileName = FileManager.generateMetamodelFileNameForCE(sSource);
                        sDestination = sDestination + "." + "cemd";
                        sourceFile = validateSourcePathForCopy(metaModelPathwithFileName, sDestination, sClassName, sourcePath);
                        destinationPath = getPath(sDestination);
                        destinationPath = validateDestinationPath(destinationPath, sDestination, sourceFile, sClassName, user);
                        copyFile(sClassName, sourceFile, sDestination, user, overwrite, destinationPath);
                    }
                }
            }
        } else {
            if (sourcePath == null)
                throw new LHException("OBJECT_NOT_FOUND");
            // It is a folder, so to be handled differently.
            copyFolderTree(user, sSource, sourcePath, sDestination, info);
        }
    }

    public static void copyFolderTree(User user,
                                      String sSource,
                                      Path sourcePath,
                                      String sDestination,
                                      ContentResourceInfo info) throws Exception {

        checkFolderPermissions(sourcePath, user, WRITE);
        String sourcePathName = FileConstants.getFileNameFromPath(sSource);
        String sourceFullPath = sourcePath.getFullPath();
        // copy sub folders first.
        List<Path> fullPathList = getPathHiearchyWithWeb(sSource);

        if (fullPathList != null) {
            Iterator<Path> i = fullPathList.iterator();
            while (i.hasNext()) {
                Path subSourcePath = i.next();
                copySubPath(
                        subSourcePath.getFullPath(),
                        sourcePathName,
                        sourceFullPath,
                        sDestination,
                        user.getName(),
                        info);
            }
        }
        // copy the top folder and files
        copySubPath(sourceFullPath, sourcePathName, sourceFullPath, sDestination, user.getName(), info);
    }

    public static DBFile validateSourcePathForCopy(String sSource,
                                            String sDestination,
                                            String sClassName,
                                            Path sourcePath) throws Exception {

        // Meta component should throw exception on paste
        if (Path.isMetaPath(sDestination.split("/"))) {
            throw new LHException("PASTE_NOT_ALLOWED_ON_META_FOLDER_AND_RESOURCES");
        }

        DBFile sourceFile = null;
        if (sClassName == null || !sClassName.equals("Folder")) {
            sourceFile = FileManager.select(sSource);
            if (sourcePath != null && sourceFile != null) {
                sClassName = FileConstants.getClass(sourceFile.getFileName());
                if (sClassName == null) {
                    sourceFile = null;
                } else {
                    sourcePath = null;
                }
            }
        }
        return sourceFile;
    }

    public static boolean copyFile(String sClassName,
                                DBFile file,
                                String sDestination,
                                User user,
                                boolean overwrite,
                                Path destinationPath) throws Exception {
        boolean copySuccess = false;

        destinationPath = validateDestinationPath(destinationPath, sDestination, file, sClassName, user);

        boolean exists = exists(destinationPath, file.getFileName());
        if (exists) {
            if (!overwrite) {
                throw new LHException("CANNOT_OVERWRITE");
            } else {
                update(destinationPath.getPathId(), file.getFileName(),
                        file.getBytes(), user.getName(), null);
                copySuccess = true;
            }
        } else {
            file.setFileId(insert(destinationPath.getPathId(), file.getFileName(),
                    file.getBytes(), user.getName(), null));
            copySuccess = true;
            try {
                if (file.getFileType().equals("Transaction")) {
                    file = TransactionManager.prepareCopy(file, user);
                }
            } catch (Exception ex) {
                LOG.error("Could Not Integrate Tasks With Scheduler", ex);
                copySuccess = false;
            }
        }

        if (destinationPath.isWebPath() && !destinationPath.isRoot()) {
            ContentManager.sendNotificationMessage(new String[]{sDestination});
        }
        return copySuccess;
    }

    public static Path validateDestinationPath(Path destinationPath,
                                        String sDestination,
                                        DBFile file,
                                        String sClassName,
                                        User user) {


        if (destinationPath == null) {
            String[] pathArray = FileConstants.getPathAndName(sDestination);
            destinationPath = getPath(pathArray[0]);
            if (destinationPath == null) {
                throw new LHException("INVALID_PATH");
            }
            file.setFileName(pathArray[1]);
        }

        // Meta component should throw exception on paste

        if (Path.isMetaPath(destinationPath.getFullPath().split("/"))) {
            throw new LHException("PASTE_NOT_ALLOWED_ON_META_FOLDER_AND_RESOURCES");
        }
        if (FileConstants.isMDO(sClassName) && !destinationPath.isMDOPath()) {
            throw new LHException("TARGET_PATH_NOT_MDO");
        }
        FileManager.checkPathForFileType(file.getFileType(), destinationPath);
        file.setPath(destinationPath);
        checkFilePermissions(file, WRITE, user);
        try {
            if (file.getFileType().equals("MDOPersistentDefinition")) {
                file = MDOManager.prepareCopy(file, user);
            } else if (file.getFileType().equals("Transaction")) {
                file = TransactionManager.prepareCopy(file, user);
            }
        } catch (Exception ex) {
            LOG.error("Could Not Integrate Tasks With Scheduler", ex);
        }
        return destinationPath;
    }

    public static List<DBFile> copySubPath(String subSourcePath,
                                           String sSourcePathName,
                                           String sFullSourcePath,
                                           String sDestination,
                                           String sUserName,
                                           ContentResourceInfo info) throws Exception {
        List<DBFile> fileList = new ArrayList<DBFile>();
        PathBasic subDestinationPath = findDestinationPath(subSourcePath,
                sSourcePathName, sFullSourcePath, sDestination, sUserName);
        ArrayList<DBFileInfo> fComponents = FileManager
                .getFileList(subSourcePath);
        if (fComponents != null && fComponents.size() > 0) {
            for (DBFileInfo fileInfo : fComponents) {
                DBFile file = select(fileInfo.getFileId());
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Saving " + file.getFileName() + " to "
                            + subDestinationPath.getFullPath());
                }
                if (info == null) {
                    info = new ContentResourceInfo();
                }
                info.setLockedBy(file.getCheckedoutBy());
                info.setRemotePath(file.getRemotePath());
                info.setVersion(file.getVersion());
                info.setModified(file.getModified());
                info.setModifiedBy(file.getModifiedBy());

                checkPathForFileType(file.getFileType(), subDestinationPath);
                save(subDestinationPath, file.getFileName(), file.getBytes(),
                        sUserName, info);
                file.setFileId(getID(subDestinationPath.getPathId(), file
                        .getFileName()));
                fileList.add(file);
            }
        }
        return fileList;
    }

    public static PathBasic findDestinationPath(String subSourcePath,
                                                String sSourcePathName,
                                                String sFullSourcePath,
                                                String sDestination,
                                                String sUserName) throws Exception {

        String subDestinationFullPath = "";
        if (sFullSourcePath.equals(subSourcePath)) {
            String lastDir = FileConstants.getFileNameFromPath(sDestination);
            if (!lastDir.equals(sSourcePathName)) {
                subDestinationFullPath = sDestination + DELIMITER
                        + sSourcePathName;
            } else {
                subDestinationFullPath = sDestination;
            }
        } else {
            int sourcePathLength = sFullSourcePath.length();
            String lastDir = FileConstants.getFileNameFromPath(sDestination);
            if (!lastDir.equals(sSourcePathName)) {
                subDestinationFullPath = sDestination + DELIMITER
                        + sSourcePathName
                        + DELIMITER
                        + subSourcePath.substring(sourcePathLength + 1,
                        subSourcePath.length());
            } else {
                subDestinationFullPath = sDestination
                        + DELIMITER
                        + subSourcePath.substring(sourcePathLength + 1,
                        subSourcePath.length());
            }
        }
        long destinationPathId = FileManager.createPath(subDestinationFullPath,
                sUserName);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Source Path " + subSourcePath);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Destination Path " + subDestinationFullPath
                    + " Created With ID " + destinationPathId);
        }
        return FileManager.getBasicPath(destinationPathId);
    }

    public static void moveFile(String sSource, String sDestination,
                                boolean overwrite, User user, String sClass)
            throws Exception {
        DBFile file = FileManager.select(sSource);
        if (file == null) {
            throw new LHException("OBJECT_NOT_FOUND");
        }
        Path path = CatalogUtilities.getPathForFile(sDestination, user
                .getName(), false);
        moveFile(file, sDestination, overwrite, user, sClass);
        if(path.isWebPath()) {
            String ext = sSource.substring(sSource.lastIndexOf(".") + 1, sSource.length());
            if (ext.equalsIgnoreCase("html") || ext.equalsIgnoreCase("irpt") || ext.equalsIgnoreCase("jsp")) {
                Path metamodelPath = FileManager.generateMetamodelPathForCE(sSource, user);
                if (metamodelPath != null) {
                    String metaModelPathwithFileName = FileManager.generateMetamodelFileNameForCE(sSource);
                    file = FileManager.select(metaModelPathwithFileName);
                    sDestination = sDestination + "." + "cemd";
                    moveFile(file, sDestination, overwrite, user, sClass);
                }
            }
        }
    }

    public static void moveFile(DBFile file, String sDestination,
                                boolean overwrite, User user, String sClass)
            throws Exception {

        Path destinationPath = FileManager.getPath(sDestination);
        if (destinationPath == null) {
            String pathArray[] = FileConstants.getPathAndName(sDestination);
            destinationPath = getPath(pathArray[0]);
            if (destinationPath == null) {
                throw new LHException("INVALID_PATH");
            }
            file.setFileName(pathArray[1]);
        }
        // Meta component should throw exception on paste
        if (Path.isMetaPath(destinationPath.getFullPath().split("/"))) {
            throw new LHException("PASTE_NOT_ALLOWED_ON_META_FOLDER_AND_RESOURCES");
        }
        if (FileConstants.isMDO(file.getFileType()) && !destinationPath.isMDOPath()) {
            throw new LHException("TARGET_PATH_NOT_MDO");
        }
        FileManager.checkPathForFileType(file.getFileType(), destinationPath);

        String fileSourcePath = file.getPath().getFullPath();
        String fileDestinationPath = destinationPath.getFullPath();
        String oldKPIName = fileSourcePath + "/" + file.getFileName().substring(0, file.getFileName().lastIndexOf("."));
        String newKPIName = fileDestinationPath + "/" + file.getFileName().substring(0, file.getFileName().lastIndexOf("."));

        file.setPath(destinationPath);
        checkFilePermissions(file, WRITE, user);
        boolean exists = exists(destinationPath, file.getFileName());
        if (exists) {
            if (!overwrite) {
                throw new LHException("CANNOT_OVERWRITE");
            } else {
                FileDAO.delete(destinationPath, file.getFileName());
                FileDAO.move(file, destinationPath.getPathId(), user.getName());
                //Update the role information and relation for the cemd file holding the definition for the KPI
                try {
                    //cleaing up the rrelations in case of file move
                    KPIManager.cleanupKPIRolesAndRelations(newKPIName);
                    //Updating the name of the kpi which was moved in the relations and roles
                    KPIManager.updateKPIRolesAndRelations(oldKPIName, newKPIName);
                    //call ServiceUpdateMessagesender send message
                    ServiceUpdateMessageSender.getInstance().sendMessage("CLEAR_KPI_CACHE", "delete", file.getPath().getFullPath());
                } catch (SQLException sql) {
                    LOG.debug("Error occured in the method KPIManager.cleanupKPIRolesAndRelations()", sql);
                } catch (Exception e) {
                    LOG.debug("Exception occured while sending the message for cleaning file entry from KPI Monitor cache for the file " + file.getPath().getFullPath(), e);
                }
            }
        } else {
            FileDAO.move(file, destinationPath.getPathId(), user.getName());
            //Update the role information and relation for the cemd file holding the definition for the KPI
            try {
                //Updating the name of the kpi which was moved in the relations and roles
                KPIManager.updateKPIRolesAndRelations(oldKPIName, newKPIName);
                //call ServiceUpdateMessagesender send message
                ServiceUpdateMessageSender.getInstance().sendMessage("CLEAR_KPI_CACHE", "delete", file.getPath().getFullPath());
            } catch (SQLException sql) {
                LOG.debug("Error occured in the method KPIManager.cleanupKPIRolesAndRelations()", sql);
            } catch (Exception e) {
                LOG.debug("Exception occured while sending the message for cleaning file entry from KPI Monitor cache for the file " + file.getPath().getFullPath(), e);
            }
        }
        CronManager.moveAssociatedFiles(file.getFileId(), destinationPath, file.getFileName(), user.getName());

        if (destinationPath.isWebPath()) {
            ContentManager.sendNotificationMessage(new String[]{sDestination});
        }
    }

    // get just hierarchy overrided with web changes
    public static List<Path> getPathHiearchyWithWeb(String rootPath) throws SQLException {
        if (StringUtil.isNullOrEmpty(rootPath)) {
            List<Path> result = new ArrayList<Path>();
            List<Path> projects = PathsDAO.getProjectPaths();
            for (Iterator<Path> i = projects.iterator(); i.hasNext(); ) {
                Path projectPath = i.next();
                result.add(projectPath);
                result.addAll(PathsDAO.getPathHiearchyWithWeb(projectPath.getPathName()));
            }
            return result;
        } else {
            return PathsDAO.getPathHiearchyWithWeb(rootPath);
        }
    }

    public static FolderInfo getFolderInfoListWithWeb(String rootFolder) throws Exception {
        Map<Long, Path> idmap = new HashMap<Long, Path>();
        Map<String, FolderInfo> folders = new HashMap<String, FolderInfo>();
        FolderInfo root = null;
        if (rootFolder != null && rootFolder.length() != 0) {
            Path rootPath = FileManager.getPath(rootFolder);
            if (rootPath == null) {
                throw new LHException("Could Not Find Folder " + rootFolder);
            }
            root = new FolderInfo(rootPath.getPathName(), rootPath.getFullPath());
            Long rootId = new Long(rootPath.getPathId());
            folders.put(rootFolder, root);
            idmap.put(rootId, rootPath);
        } else {
            root = new FolderInfo("", "");
            folders.put("", root);
        }

        List<Path> paths = getPathHiearchyWithWeb(rootFolder);
        if (paths == null) {
            LOG.warn("No paths for " + rootFolder + " found.");
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Number of paths is " + paths.size());
        }
        try {
            for (Path path : paths) {
                idmap.put(new Long(path.getPathId()), path);
            }

            for (Path path : paths) {
                Path parent = idmap.get(new Long(path.getParentId()));
                String folderName = path.getPathName();
                String pathString = path.getFullPath();
                String parentFolder = parent != null ? parent.getFullPath() : "";
                if (LOG.isDebugEnabled()) {
                    LOG.debug("[foldername=" + folderName + ",path=" + pathString + "parentFolder=" + parentFolder);
                }

                FolderInfo folder = new FolderInfo(folderName, pathString);
                folders.put(pathString, folder);
                FolderInfo parentFInfo = folders.get(parentFolder);
                if (parentFInfo == null) {
                    LOG.error("ORPHAN FOLDER: Parent folder " + parentFolder
                            + " not found for path " + pathString);
                } else {
                    parentFInfo.addChild(folder);
                }
            }
        } catch (Exception err) {
            LOG.warn("Unable to get path list, " + err, err);
        }
        return root;
    }

    public static final void updateFileInfo(String lockedBy, String remotePath, String sClass, String sObjectName, String state) throws Exception {
        sClass = FileConstants.checkClass(sClass, sObjectName);
        if (sClass == null) {
            throw new LHException("INVALID_CLASS_IN_REQUEST");
        }
        if ((sObjectName == null) || (sObjectName.length() == 0)) {
            sObjectName = sClass;
        }
        sObjectName = FileConstants.checkName(sClass, sObjectName);
        Path path = CatalogUtilities.getPathForFile(sObjectName, null, false);
        long pathId = path.getPathId();
        String fileName = CatalogUtilities.getFinalName(sObjectName);
        FileDAO.updateFile(lockedBy, remotePath, state, fileName, pathId);
    }

    public static final void updateFile(DBFile file) throws ServiceLocatorException, SQLException {
        FileDAO.updateFile(file);
    }

    public static final void updatePath(Path path) throws SQLException {
        PathsDAO.updatePath(path);
    }

    public static final List<DBFileInfo> getFileListInFolder(String rootPath, String mask) throws Exception {
        return FileDAO.getFileListByFolderName(rootPath, mask);
    }

    public static final List<DBFileInfo> getFileListForProject(String projectName) throws Exception {
        return FileDAO.getFileListByProjectName(projectName);
    }

    //Service Desktop Component Related Method
    public static final List<DBFileInfo> getFileListForDataObjectsInFolder(String rootPath) throws SQLException {
        return FileDAO.getFileListForDataObjectsByFolderName(rootPath);
    }

    /*Diable Transaction, template and aco other than root/mdo*/
    public static final void checkPathForFileType(String fileType, PathBasic path) throws LHException {
        if (path == null) {
            throw new LHException("OBJECT_NOT_FOUND");
        }
        if (fileType != null) {
            if ("Transaction".equals(fileType) || FileConstants.isTemplate(fileType) || "AnimatedObject".equals(fileType)) {
                if (!path.isRoot() && (path.isMDOPath() || path.isMetaPath() || path.isWebPath())) {
                    throw new LHException("INVALID_PATH_FOR_FILE_TYPE");
                }
            } else if (FileConstants.isMDO(fileType) && !path.isMDOPath()) {
                throw new LHException("INVALID_PATH_FOR_FILE_TYPE");
            }
        }
    }


    public static final void deleteFile(long fileId) throws Exception {
        DBFile file = FileManager.select(fileId);
        FileDAO.delete(fileId);
        if (file != null)
            MDOManager.dropDataset(file);
    }

    public static final void insertFile(DBFile file, User user) throws Exception {
        FileDAO.insertFile(file);
        MDOManager.updateDataset(file.getFileId(), user, false, false);
    }

    public static final List<ContentListInfo> getFilesAndFoldersForParent(String folderName, String mask, User user, boolean getCEProject) throws Exception {
        List<Path> paths = null;
        List<ContentListInfo> infoList = new ArrayList<ContentListInfo>();
        Path path = null;
        if (StringUtil.isNullOrEmpty(mask)) mask = "";
        if (mask.equalsIgnoreCase("Project")) {
            if (getCEProject) {
                String projectPath =  "MyContent" + "_" + user.getName();
                path = getPath(projectPath, -1);
                if (path == null) {
                    ProjectInfo info = new ProjectInfo(projectPath);
                    info.setHidden(true);
                    info.setReference("CEProject");
                    long pathId = ProjectManager.create(info, user.getName());
                    path = getPath(pathId);
                }
            }
            paths = getChildren(-1);
            paths = CatalogUtilities.removeUnauthorizedProjects(user, paths);
            if (path != null) {
                paths.add(path);
            }
            if (paths != null) {
                populateContentList(infoList, paths);
            }
        } else {
            paths = getPathList(folderName);
            List<DBFileInfo> fileList = new ArrayList<DBFileInfo>();

            if (mask.equalsIgnoreCase("Query") ||
                    mask.equalsIgnoreCase("Display") ||
                    mask.equalsIgnoreCase("ValueHelp")
                    ) {
                //get sub paths
                if (paths != null) {
                    populateContentList(infoList, paths);
                }
                List<ContentListInfo> infoFileList = new ArrayList<ContentListInfo>();
                fileList = TemplateManager.getTemplates(folderName, mask);

                for (DBFileInfo file : fileList) {
                    ContentListInfo info = new ContentListInfo();
                    info.setName(file.getFileName());
                    info.setPath(file.getPath().getFullPath());
                    info.setFileType(file.getFileType());
                    info.setParentName("");
                    info.setParentPath("");
                    infoFileList.add(info);
                }
                if (infoFileList != null && infoFileList.size() > 0) {
                    Collections.sort(infoFileList, ContentListInfo.FILE_NAME_COMPARATOR);
                }


                infoList.addAll(infoFileList);

            } else if (mask.equalsIgnoreCase("DataObjects") || StringUtil.equals("MDOObjects",mask,true)) {
                //get sub paths
                if (paths != null) {
                    /*
                     * Data Objects will start with mdo root folder so we are passing
                     * the entr pathname instead of the project name
                     */
                    populateContentListDataObjects(infoList, paths, folderName);
                }
                if (infoList != null && infoList.size() > 0) {
                    Collections.sort(infoList, ContentListInfo.FILE_NAME_COMPARATOR);
                }

                List<KPIRoleInfo> kpiRoleInfos = KPIDAO.selectKPIRoles(folderName);

                List<ContentListInfo> infoFileList = new ArrayList<ContentListInfo>();
                if (mask.equalsIgnoreCase("DataObjects")) {
                    fileList = getFileListForDataObjectsInFolder(folderName);
                } else {
                    fileList = getFileListForMDOObjectsInFolder(folderName);
                }

                for (DBFileInfo file : fileList) {
                    String fileName = file.getPathAndName().replaceFirst("[.][^.]+$", "");
                    String fileType = file.getFileType();
                    populateContentList(infoFileList, file);
                }
                if (infoFileList != null && infoFileList.size() > 0) {
                    Collections.sort(infoFileList, ContentListInfo.FILE_NAME_COMPARATOR);
                }

                infoList.addAll(infoFileList);
            } else {
                String[] maskArr = new String[0];
                if (!StringUtil.isEmpty(mask)) {
                    maskArr = mask.split("[|]");
                }
                if (paths != null) {
                    populateContentList(infoList, paths);
                }

                for(String extn : maskArr) {
                    ArrayList<DBFileInfo> tmpFileList = FileManager.getFileList(folderName, extn);
                    fileList.addAll(tmpFileList!=null?tmpFileList:new ArrayList());
                }

                if(StringUtil.isEmpty(mask)) {
                    fileList = FileManager.getFileList(folderName, mask);
                }

                for (DBFileInfo file : fileList) {
                    populateContentList(infoList, file);
                }
            }
        }

        return infoList;
    }

    private static boolean hasPermissionOrDefault(String fileFullPath, List<Role> userRoles, List<KPIRoleInfo> kpiRoleInfos) {
        //check if the role is been assigned to the user
        boolean found = false;
        for (KPIRoleInfo kpiRoleInfo : kpiRoleInfos) {
            if ((kpiRoleInfo.getKpiName()).equals(fileFullPath)) {
                found = true;
                for (Role userRoleInfo : userRoles) {
                    if ((kpiRoleInfo.getAssignedRole()).equals(userRoleInfo.getName()))
                        return true;
                }
            }
        }
        if (!found) {
            return true;
        }
        return false;
    }

    public static final void saveWithLocking(PathBasic path, String name, byte[] content, String username, ContentResourceInfo info) throws Exception {

        if (!path.isWebPath() || path.isRoot()) {
            name = FileConstants.forceExtToLowerCase(name);
        }

        long fileId = FileDAO.saveWithLocking(path, name, content, username, info);
        updateIndexingById(fileId, name, content);
        String fileName = path.getFullPath() + "/" + name;
        //Collect role from roles.xml
        try {
            if (fileName.contains("META-INF/Roles.xml")) {
                org.w3c.dom.Document doc = XMLHandler.createDocument(new String(content, "UTF-8"));
                org.w3c.dom.Element rootElement = doc.getDocumentElement();
                NodeList elements = rootElement.getElementsByTagName("Role");
                for (int nl = 0; nl < elements.getLength(); nl++) {
                    Element roleElement = (Element) elements.item(nl);
                    String roleName = XMLHandler.getNodeValue(roleElement);
                    UMEManager.getInstance().createRole(roleName);
                }
            }
        } catch (Exception exe) {
            LOG.error("Error while creating roles for " + path.getFullPath() + "/" + name, exe);
        }
    }

    /**
     * event based indexing, calling indexing service for every insert and update
     */
    public static final void updateIndexingByPath(long pathId, String name, byte content[]) {
        long time = System.currentTimeMillis();
        try {
            long fileId = getID(pathId, name);
            updateIndexingById(fileId, name, content);
            if (LOG.isInfoEnabled()) {
                LOG.info("updateIndexing call took " + (System.currentTimeMillis() - time));
            }
        } catch (Exception ex) {
            LOG.error("Could not update indexing", ex);
        }
    }

    public static final void updateIndexingById(long fileId, String name, byte[] content) {
        long time = System.currentTimeMillis();
        try {
            IndexingUtils.index(fileId, name, content);
            if (LOG.isInfoEnabled()) {
                LOG.info("updateIndexingById call took " + (System.currentTimeMillis() - time));
            }
        } catch (Exception ex) {
            LOG.error("Could not update indexing", ex);
        }
    }

    private static void populateContentList(List<ContentListInfo> infoList, DBFileInfo file) {
        ContentListInfo info = new ContentListInfo();
        info.setName(file.getFileName());
        info.setPath(file.getPath().getFullPath());
        info.setFileType(file.getFileType());
        info.setParentName("");
        info.setParentPath("");
        infoList.add(info);
    }

    private static void populateContentList(List<ContentListInfo> infoList, List<Path> paths) throws Exception {
        for (Path path : paths) {
            ContentListInfo info = new ContentListInfo();
            String name = path.getPathName();
            if (name.equals("WEB") || name.equals("META-INF") || name.equals("MIIOBJ")) {
                continue;
            }

            Path parent = getPath(path.getParentId());
            info.setName(path.getPathName());
            info.setParentName(parent != null ? parent.getPathName() : "");
            info.setPath(path.getFullPath());
            info.setParentPath(parent != null ? parent.getFullPath() : "");
            info.setFileType("");
            info.setDeployedProject(StringUtil.equals("Deployed", path.getState()));
            infoList.add(info);
        }
    }

    /*
     * Data Objects will start with mdo root folder so we are passing
     * the entr pathname instead of the project name
     */
    private static void populateContentListDataObjects(List<ContentListInfo> infoList, List<Path> paths, String folderName) throws Exception {
        for (Path path : paths) {
            ContentListInfo info = new ContentListInfo();
            String name = path.getPathName();
            // Only the path to the project is shown, not its sub folders
            if ((folderName.equals(path.getProjectName()) && !(name.equals("MIIOBJ"))) || (name.equals("WEB") || name.equals("META-INF"))) {
                continue;
            }

            Path parent = getPath(path.getParentId());
            info.setName(path.getPathName());
            info.setParentName(parent != null ? parent.getPathName() : "");
            info.setPath(path.getFullPath());
            info.setParentPath(parent != null ? parent.getFullPath() : "");
            info.setFileType("");
            infoList.add(info);
        }
    }

    public static Path generateMetamodelPathForCE(String sourceName, User user) throws SQLException {
        Path targetPath = null;
        String fullPath = sourceName;
        if(fullPath.lastIndexOf("_mobile.html") != -1){
            fullPath = fullPath.replaceAll("_mobile.html",".html");
        }
        fullPath = fullPath + "." + "cemd";
        Path path = CatalogUtilities.getPathForFile(fullPath, user.getName() , false);
        if (path != null) {
            if (!FileManager.exists(fullPath)) {
                return null;
            }
            targetPath = path;
        }
        return targetPath;
    }

    public static String generateMetamodelFileNameForCE(String sourceName) {
        String targetPath = null;
        String fullPath = sourceName;
        if(fullPath.lastIndexOf("_mobile.html") != -1){
             fullPath = fullPath.replaceAll("_mobile.html",".html");
        }
        targetPath = fullPath + "." + "cemd";
        return targetPath;
    }

    //ContentExplorer Search Functionality
    public static List<ContentListInfo> contentListSearch(String mask, String objectName, User user) throws Exception {
        List<ContentListInfo> infoList = new ArrayList<ContentListInfo>();
        List<DBFileInfo> fileList = new ArrayList<DBFileInfo>();

        if ("Query".equalsIgnoreCase(mask)) {
            mask = "tq%";
        } else if ("Display".equalsIgnoreCase(mask)) {
            mask = "td%";
        } else if (StringUtil.isNull(mask) || mask.equalsIgnoreCase("MDOObjects")) {
            mask = "";
        }
        objectName = objectName.replace('*', '%');
        if (mask.equalsIgnoreCase("Web")) {
            fileList = getFileListForWebContent(objectName, "cemd");
        }
        else if (mask.equalsIgnoreCase("Object")) {
            fileList = getFileListForDataObjectsByName(objectName);
        } else if (objectName.indexOf('%') == -1) {
            if (objectName.indexOf('.') == -1) {
                if (mask != null && mask.length() > 0) {
                    objectName = objectName + "." + mask;
                } else {
                    objectName = objectName + ".%";
                }
            }
            fileList = FileManager.globalSearchFile(objectName, mask);
        } else {
            if (mask != null && mask.length() > 0) {
                if (mask.indexOf('|') != -1) {
                    String[] extns = mask.split("\\|");
                    if (extns != null) {
                        for (String extn : extns) {
                            fileList.addAll(FileManager.globalSearchFile(objectName, extn));
                        }
                    }
                } else {
                    fileList = FileManager.globalSearchFile(objectName, mask);
                }
            } else {
                fileList = FileManager.globalSearchFile(objectName, mask);
            }

        }

        //1000 - limit the number of results to be sent to the UI
        if (fileList.size() > 1000) {
            fileList.subList(1000, fileList.size()).clear();
        }
        for (DBFileInfo file : fileList) {
            if (file.getFileType().equalsIgnoreCase("SSCEDashboard")) {
                continue;
            }
            if (checkForAuthorizedProject(file.getPath().getProjectName(), user)) {
                ContentListInfo info = new ContentListInfo();
                info.setName(file.getFileName());
                info.setPath(file.getPath().getFullPath());
                info.setFileType(file.getFileType());
                info.setParentName("");
                info.setParentPath("");
                infoList.add(info);
            }
        }
        return infoList;
    }

    public static boolean checkForAuthorizedProject(String projectName, User user) {
        List<String> unAuthorizedProjects = null;
        try {
            unAuthorizedProjects = ProjectManager.getProjectNotAllowedForRoles(user);
            if (unAuthorizedProjects == null || unAuthorizedProjects.isEmpty()) {
                return true;
            }
        } catch (SQLException SQLe) {
            LOG.error("Unable to retrieve the projects not allowed for user " + user.getName(), SQLe);
            return false;
        }

        if (unAuthorizedProjects.contains(projectName)) {
            return false;
        }
        return true;
    }

    public static final List<DBFileInfo> getFileListForWebContent(String objectName,String excludeExtn) throws SQLException {
        List<Path> projects = PathsDAO.getProjectPaths();
        List<DBFileInfo> infoList = new ArrayList<DBFileInfo>();
        for (Path projectPath : projects) {
            infoList.addAll(FileDAO.getFileListForWebContent(objectName, excludeExtn, projectPath.getFullPath()));
        }
        Collections.sort(infoList, DBFileInfo.FILE_NAME_COMPARATOR);
        return infoList;
    }

    public static final List<DBFileInfo> getFileListForDataObjectsByName(String objectName) throws SQLException {
        List<DBFileInfo> infoList = FileDAO.getFileListForDataObjectsByName(objectName);
        Collections.sort(infoList, DBFileInfo.FILE_NAME_COMPARATOR);
        return infoList;
    }

    public static final List<DBFileInfo> getDashboardsForUser(User user) throws SQLException {
        return FileDAO.getDashboardsForUser(user);
    }

    public static boolean addToFavorite(long fileID, String userName) throws SQLException, ServiceLocatorException {
        return  UserFavoriteDashboardDAO.insertFavorite(fileID,userName);
    }

    public static String findInFavorite(long fileID, String userName) throws SQLException, ServiceLocatorException {
         return UserFavoriteDashboardDAO.findFavorite(fileID, userName);
    }

    public static boolean deleteFromFavorite(long fileID, String userName) throws SQLException, ServiceLocatorException {
        return  UserFavoriteDashboardDAO.deleteFavorite(fileID, userName);
    }

    public static final List<DBFileInfo> getFavoriteDashboardsForUser(String userName) throws SQLException {
        return UserFavoriteDashboardDAO.getAllFavorites(userName);
    }

    public static String getUserForLockedFile(long fileID) throws SQLException, ServiceLocatorException {
        return  FileLockDAO.getUserForLockedCEMDFile(fileID);
    }

    public static Map<Long, String> getUserForLockedFile(long fileID, long mobileFileID, long htmlFileID) throws SQLException, ServiceLocatorException {
        return FileLockDAO.getUserForLockedFile(fileID, mobileFileID, htmlFileID);
    }

    public static int insertOrUpdateFileLock(long fileID, String userName) throws SQLException, ServiceLocatorException {
        return  FileLockDAO.insertOrUpdateFileLock(fileID, userName);
    }

    public static int releaseFileLockedBy(List<Long> fileIdList) throws SQLException, ServiceLocatorException {
        return  FileLockDAO.releaseFileLockedBy(fileIdList);
    }

    public static List<FileLockDetails> getUserLockedFiles(String userName, boolean showAll) throws SQLException, ServiceLocatorException {
        return  FileLockDAO.getUserLockedFiles(userName, showAll);
    }

    public static boolean validateFileName(String name) {
        //handling non-exiting or empty new folder
        if (name == null || name.length() == 0) {
            return false;
        }
        for (String specialCharacter : specialCharacters) {
            if (name.indexOf(specialCharacter) > -1) {
                return false;
            }
        }
        String[] path = name.split("/");
        for (String part : path) {
            int end = part.lastIndexOf(".");
            if (end == -1) {
                end = part.length();
            }
            part = part.substring(0, end);
            for (String specialFileName : specialFileNames) {
                if (part.equalsIgnoreCase(specialFileName)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static Path getProjectPathByName(String name) throws SQLException {
        return PathsDAO.getProjectPathByName(name);
    }

    //Service Desktop Component Related Method
    public static final List<DBFileInfo> getFileListForMDOObjectsInFolder(String rootPath) throws SQLException {
        return FileDAO.getFileListForMDOObjectsByFolderName(rootPath);
    }

    public static Path generateMetamodelPathForWebIDE(String sourceName, User user) throws SQLException {
        Path targetPath = null;
        String fullPath = sourceName;
        Path path = CatalogUtilities.getPathForFile(fullPath, user.getName(), false);
        if (path != null) {
            if (!FileManager.exists(fullPath)) {
                return null;
            }
            targetPath = path;
        }
        return targetPath;
    }
}
