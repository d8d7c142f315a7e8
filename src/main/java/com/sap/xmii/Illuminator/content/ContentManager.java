/*
 * Keeps project content stored through FileManager in the database in step with a copy written
 * under the web root on disk. The public add, update, save, delete, rename and directory methods
 * check the user's content-development right unless told not to. They accept only web or meta-inf
 * paths, store the change through FileManager, and can tell other nodes with "CONTENT" messages
 * sent by ServiceUpdateMessageSender. blowout wipes a folder's copy on disk and rewrites it from
 * the database, while updateFileSystem rewrites or removes single files; both use writeFile or
 * deleteFile, which resolve paths through WebInfo. Folder creation on disk is serialized by one
 * shared lock, and virus scanning stops for the rest of the run once the scanning service is found
 * missing.
 */
package com.sap.xmii.Illuminator.content;

import com.sap.lhcommon.io.FileUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.security.core.server.vsi.api.exception.VSIServiceException;
import com.sap.security.core.server.vsi.api.exception.VirusScanException;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.common.WebInfo;
import com.sap.xmii.Illuminator.localization.ResourceKey;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.util.VirusScanner;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.contentmanagement.versionmanagement.ContentResourceInfo;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileContent;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.PathBasic;
import com.sap.xmii.system.ProjectInfo;
import com.sap.xmii.system.ProjectManager;
import com.sap.xmii.xacute.common.CatalogUtilities;
import com.sap.xmii.xacute.common.UserSecurityHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class ContentManager {

    /** Logger definition */
    private final static Logger LOG = new Logger(ContentManager.class);

    /*
    * Root Content path
    */
    public static final String ROOT_PATH = "Content";

    /**
     * Indices into the two-element array returned by parseFullPath: the folder part sits at PATH
     * and the file name at FILENAME.
     */
    private static final int PATH = 0;
    private static final int FILENAME = 1;

    /**
     * Keys of the map sent by sendNotificationMessage: LOCAL holds the blowoutLocal flag and PATHS
     * holds the array of changed full paths.
     */
    public static final String LOCAL = "local";
    public static final String PATHS = "paths";

    /** Set to indicate that the VSI file scanner does exist and to check for it */
    private static boolean hasVirusScanner = true;

    /**
     * A found virus surfaces as VirusScanException and stops the caller before anything is stored,
     * while a missing service only logs and lets the content through.
     */
    private static void scanForVirus(final byte[] content) throws VirusScanException {
        if ( hasVirusScanner ) {
            try {
                VirusScanner.scan( content);
            } catch ( VirusScanException ex) {
                throw ex;
            } catch ( VSIServiceException ex) {
                hasVirusScanner = false;
                LOG.info( "Could Not Find VSI Service", ex);
            }
        }else {
            LOG.info( "Could Not Find VSI Service");
        }
    }

    /**
     * Creates the folder record and returns its id; anything other than a web or meta-inf path
     * throws. With notify, other nodes get a blowout message for the path, but this node's disk is
     * not rewritten by this call.
     */
    public final static long createDirectory( String fullpath, User user, boolean notify) throws Exception{
        UserSecurityHelper.checkContentDevelopment( user);
        String username = user.getName();
        Path path = new Path( fullpath);

        if( path.isWebPath() || path.isMetaPath()){
            long pathId = FileManager.createPath( fullpath, username);
            if ( notify) {
                ContentManager.sendBlowoutMessage( fullpath);
            }
            return pathId;
        } else {
            throw new Exception("Invalid path " + fullpath + ", not a valid web or meta-inf content path");
        }
    }

    public final static void deleteDirectory( String fullpath, User user, boolean notify) throws Exception{
        UserSecurityHelper.checkContentDevelopment( user);
        // The folder is looked up first, so a missing path fails with "does not exist" before the
        // web or meta-inf check runs.
        Path path = FileManager.getPath( fullpath);

        if ( path == null){
            throw new Exception("Invalid path " + fullpath + ", does not exist");
        }

        if( path.isWebPath() || path.isMetaPath()){
            FileManager.deletePath(path, user, true);
            if ( notify) {
                ContentManager.sendBlowoutMessage( fullpath);
            }
        } else {
            throw new Exception("Invalid path " + fullpath + ", not a valid web or meta-inf content path");
        }
    }

    /**
     * Normalises the path with checkPath, creates or reuses the containing folder through
     * createPath, scans the bytes, then inserts them; the root path is rejected. A caller can skip
     * the permission check by passing checkPermission as false.
     */
    public final static void add( String fullpath, byte[] content, User user, boolean notify, boolean checkPermission) throws Exception{
        String username = user.getName();
        if ( checkPermission) {
            UserSecurityHelper.checkContentDevelopment( user);
        }
        fullpath = ContentManager.checkPath(fullpath);
        Path path = new Path( fullpath);

        if ((path.isWebPath() || path.isMetaPath()) && !path.isRoot()){
           
            String[] paths = ContentManager.parseFullPath( fullpath);
            long pathId = FileManager.createPath( paths[PATH], username);
            // Scanning before the insert means content flagged as a virus is never stored.
            ContentManager.scanForVirus( content );
            FileManager.insert( pathId, paths[FILENAME], content, username, null);
            // Files under the meta bundles folder are resource bundles, and here the reload
            // message for the project's bundle is sent whether or not notify is set.
            if (Path.isMetaBundlesPath(fullpath.split("/"))) {
                String language = null;
//check if the resource bundle contains locale in its name.
                String tempFileName = FileConstants.getFileNameFromPath(fullpath);
                String tempFileNameWithoutExtension = FileConstants.getFileName(tempFileName);
                // A bundle named after the project, such as "P.properties", is the default and
                // keeps language null, while "P_de.properties" yields "de", taken from between the
                // last underscore and the last dot.
                if (!(tempFileNameWithoutExtension.equalsIgnoreCase(path.getProjectName()))) {
                    language = tempFileName.substring(tempFileName.lastIndexOf("_") + 1, tempFileName.lastIndexOf("."));
                }
                ServiceUpdateMessageSender.getInstance().sendMessage("RESOURCE_BUNDLE", "Load", new ResourceKey(path.getProjectName(), language));
            }
            if ( notify) {
                // Passing true also rewrites the file on this node's own disk after the broadcast.
                ContentManager.sendNotificationMessage( new String[] { fullpath}, true);
            }
        } else {
            throw new Exception("Invalid path " + fullpath + ", not a valid web or meta-inf content path");
        }
    }

    /**
     * Overwrites an existing record and takes the folder from the stored file info, so a missing
     * file throws instead of being created. The bytes are scanned before they are set, and the
     * caller's ContentResourceInfo goes to FileManager.update.
     */
    public final static void update( String fullpath, byte[] content, User user, boolean notify, ContentResourceInfo info, boolean checkPermission) throws Exception{
        if ( checkPermission) {
            UserSecurityHelper.checkContentDevelopment(user);
        }
        String username = user.getName();
        fullpath = ContentManager.checkPath(fullpath);
        DBFileInfo fileInfo = FileManager.selectFileInfo( fullpath);

        if ( fileInfo == null){
            throw new Exception("File " + fullpath + " does not exist");
        } else {
            PathBasic path = fileInfo.getPath();
            if ( (path.isWebPath() || path.isMetaPath()) && !path.isRoot()){
                DBFile dbFile = new DBFile( fileInfo);
                ContentManager.scanForVirus( content );
                dbFile.setBytes(content);
                FileManager.update( dbFile, username, info);
                if (Path.isMetaBundlesPath(fullpath.split("/"))) {
                    String language = null;
                    String tempFileNameWithoutExtension = FileConstants.getFileName(dbFile.getFileName());
                    // Same language rule as in add, applied to the stored file name.
                    if (!(tempFileNameWithoutExtension.equalsIgnoreCase(path.getProjectName()))) {
                        language = dbFile.getFileName().substring(dbFile.getFileName().lastIndexOf("_") + 1, dbFile.getFileName().lastIndexOf("."));
                    }
                    // Unlike add, the bundle reload is sent only when notify is set.
                    if ( notify) {
                        ServiceUpdateMessageSender.getInstance().sendMessage("RESOURCE_BUNDLE", "Load", new ResourceKey(path.getProjectName(), language));
                    }                  
                }
                if ( notify) {
                    ContentManager.sendNotificationMessage( new String[] { fullpath}, true);
                }
            } else {
                throw new Exception("Invalid path " + fullpath + ", not a valid web or meta-inf content path");
            }
        }
    }
    
    /**
     * Normalising first means the existence check uses the WEB form of the path. The call goes to
     * update when that path exists and to add otherwise.
     */
    public final static void save( String fullpath, byte[] content, User user, boolean notify, ContentResourceInfo info, boolean checkPermission) throws Exception{
        fullpath = ContentManager.checkPath(fullpath);
        if ( FileManager.exists( fullpath)){
            ContentManager.update( fullpath, content, user, notify, info, checkPermission);
        } else {
            ContentManager.add( fullpath, content, user, notify, checkPermission);
        }
    }

    /**
     * A missing file is only logged as a warning, while a file outside web or meta-inf content, or
     * at the root, throws. The notification leaves this node's disk untouched.
     */
    public final static void delete( String fullpath, User user, boolean notify) throws Exception{
        UserSecurityHelper.checkContentDevelopment( user);
        DBFile dbFile = FileManager.select( fullpath);
        if ( dbFile != null){
            PathBasic path = dbFile.getPath();
            if ( (path.isWebPath() || path.isMetaPath()) && !path.isRoot()){
                FileManager.delete( path, dbFile.getFileName());
                if ( notify) {
                    ContentManager.sendNotificationMessage( new String[] { fullpath});
                }
            } else {
                throw new Exception("Unable to delete file invalid web or meta-inf content path, " + fullpath);
            }
            
        } else {
            LOG.warn("Unable to delete " + fullpath + ", file does not exist");
        }
        
    }
    
    /**
     * Renames through FileManager; for files in a web folder it then also renames the matching
     * ".cemd" meta model when generateMetamodelPathForCE returns a path.
     */
    public static void rename( DBFile file, String newFileName, User user, boolean overwrite, boolean notify) throws Exception {
        UserSecurityHelper.checkContentDevelopment( user);
        FileManager.rename( file, newFileName, user, overwrite);
            if ( file.getPath().isWebPath()) {
            //For .html, .irpt and .jsp files in the WEB folder, rename the matching .cemd meta model file as well
            String name=file.getFileName();
            // The extension is the text after the last dot, so a name with no dot yields the whole
            // name, which matches none of the three page types.
            String ext=name.substring(name.lastIndexOf(".")+1,name.length());
            if(ext.equalsIgnoreCase("html") || ext.equalsIgnoreCase("irpt") || ext.equalsIgnoreCase("jsp")){
                Path metamodelPath=FileManager.generateMetamodelPathForCE(file.getPath().getFullPath()+"/"+file.getFileName(),user);
                if(metamodelPath!=null){
                    String metaModelPathwithFileName=FileManager.generateMetamodelFileNameForCE(file.getPath().getFullPath()+"/"+file.getFileName() );
                    CatalogUtilities.getFinalName(metaModelPathwithFileName);
                    // The new name keeps its base and gets the ".cemd" extension, so "b.html"
                    // becomes "b.cemd".
                    newFileName=newFileName.substring(0,newFileName.lastIndexOf("."))+".cemd";
                    DBFile metamodelFile= FileManager.select(metaModelPathwithFileName);
                    FileManager.rename( metamodelFile, newFileName, user, overwrite);
                }
            }
           
        }
        // Only renames in a web folder trigger a blowout of the containing folder, and that
        // blowout rewrites this node's disk directly rather than messaging other nodes.
        if ( notify && file.getPath().isWebPath())  {
            ContentManager.blowout( file.getPath().getFullPath());  // blowout for folder
        }
    }

    /**
     * Delete existing data on the file system for the specified directory,
     * then write out the current contents of the data in the existing directory
     */
    public static void blowout( String root) throws Exception{
        if (LOG.isDebugEnabled()){
            LOG.debug("Blowout(" + root +")");
        }

        // A null or empty root means every project, and each is blown out in turn by its name.
        if ( StringUtil.isNullOrEmpty( root)){
            List<ProjectInfo> projects = ProjectManager.getProjects();
            for (ProjectInfo info : projects) {
                ContentManager.blowout( info.getName());
            }
        } else {
            Path path = FileManager.getPath( root);
            // A path the database no longer knows only has its copy on disk removed, so a deleted
            // folder disappears from the web root.
            if ( path == null){
                Path temp = new Path( root);
                ContentManager.removeDirectory( temp.getWebPath());
            } else {
                ContentManager.removeDirectory( path.getWebPath());
                ContentManager.writeFiles( path);
            }
        }
    }

    /**
     * Updates the filesystem with the DB
     */
    public final static void updateFileSystem( String[] fullpaths){
        DBFileContent dbFile;
        String filepath;
        Path path;
        // Each path with stored content is written to disk, a path without content is deleted
        // there, and a failure on one path is logged before the loop moves on to the next.
        for( int i=0; i<fullpaths.length; i++){
            path = new Path( fullpaths[i]);
            filepath = path.getWebPath();
            try{
                dbFile = FileManager.selectContent( fullpaths[i]);
                if ( dbFile == null){
                    ContentManager.deleteFile( filepath);
                } else {
                    ContentManager.writeFile( dbFile, filepath);
                }
                dbFile = null;
            }catch( Exception e){
                LOG.error("Unable to process file " + fullpaths[i], e);
            }
        }
    }

    /**
     * Splits at the last slash, so "P/WEB/a/b.html" gives "P/WEB/a" at PATH and "b.html" at
     * FILENAME; a path with no slash makes substring throw.
     */
    public final static String[] parseFullPath( String fullpath){
        String[] fname = new String[2];
        int i = fullpath.lastIndexOf("/");
        fname[PATH] = fullpath.substring( 0, i);
        fname[FILENAME] = fullpath.substring( i+1);

        return fname;
    }

    /**
     * Write the current contents of the given directory out to the file system
     */
    private static void writeFiles( Path path) throws Exception{
        // Folders that are not web paths, including meta-inf ones, are never written, and their
        // subfolders are not visited.
        if ( !path.isWebPath()){
            return;
        }
        
        // The root and a folder named "CM" get no files written but are still recursed into below,
        // so their subfolders are written.
        if ( !path.isRoot() && !path.getPathName().equals( "CM")){
            File dir = new File( WebInfo.getWebRoot() + path.getWebPath() );
            try {
                // A folder that cannot be created only produces a warning, and the writes that
                // follow then fail and log one by one.
                createDirectory( dir);
            } catch (FileNotFoundException ex) {
                LOG.warn( "Could not create directory " + dir.getAbsolutePath(), ex);
            }
            List<DBFileContent> files = FileManager.selectNameAndContent( path, null);
            Iterator<DBFileContent> j = files.iterator();
            while( j.hasNext()){
                DBFileContent dbFile = j.next();
                ContentManager.writeFile( dbFile, path.getWebPath() + "/" + dbFile.getFileName());
            }
        }
        // Recurses depth-first into each child folder that FileManager.getPathList returns.
        List dirs = FileManager.getPathList( path.getFullPath());
        Iterator i = dirs.iterator();
        while( i.hasNext()) {
            ContentManager.writeFiles( (Path) i.next() );
        }
    }

    /**
     * Writes the stored bytes to the real disk path, creating parent folders first. It returns
     * true only when the write completed, and errors are logged rather than thrown.
     */
    private final static boolean writeFile( DBFileContent dbFile, String filepath){
        boolean result = false;
        String filename = WebInfo.getRealPath( filepath);
        if ( LOG.isDebugEnabled()){
            LOG.debug("Writing file " + filename);
        }

        String path = FileConstants.getPath( filename);
        File fPath = new File( path);
        try {
            createDirectory( fPath);
        } catch (FileNotFoundException e1) {
            LOG.error("Unable to write file " + filename, e1);
        }
        boolean forceUtf8 = true;
        OutputStreamWriter out = null;
        FileOutputStream fos = null;
        try{
            fos = new FileOutputStream(filename);
            if (forceUtf8)   {
                out = new OutputStreamWriter(fos, Charset.forName("UTF-8"));
            }
            fos.write(dbFile.getBytes());
            result = true;
        }catch( IOException e){
            LOG.error("Unable to write file " + filename, e);
        } finally{
            // Close errors are ignored so they cannot replace the result already set.
            if ( fos != null){
                try {
                    fos.close();
                } catch (Exception ex) {
                    
                }
            }
            
            if ( out != null){
                try {
                    out.close();
                } catch (Exception ex) {
                    
                }
            }
        }
        return result;
    }

    /**
     * Deletes the whole tree at web root plus filepath; a null path or a folder that does not
     * exist does nothing.
     */
    private final static void removeDirectory( String filepath){
        if ( filepath == null){
            return;
        }

        File rootdir = new File( WebInfo.getWebRoot() + filepath );
        if ( rootdir.exists()){
            if (LOG.isDebugEnabled()){
                LOG.debug("Delete old contents of "+ rootdir.getAbsolutePath());
            }
            FileUtil.deleteDirectory( rootdir);
        }
    }

    /**
     * Returns the result of File.delete, so a file that is already gone gives false; an exception
     * is logged and also gives false.
     */
    private final static boolean deleteFile( String filepath){
        boolean result = false;
        String filename = WebInfo.getRealPath( filepath);
        if ( LOG.isDebugEnabled()){
            LOG.debug("Deleting file " + filename);
        }
        try{
            File f = new File( filename);
            result = f.delete();
        }catch( Exception e){
            LOG.error("Unable to delete the file " + filename, e);
        }
        return result;
    }

    /**
     * Broadcasts the paths as "CONTENT"/"updateFileSystem" and, when blowoutLocal is true, then
     * rewrites them on this node; an exception while sending skips the local rewrite.
     */
    private final static void sendNotificationMessage( String[] fullpaths, boolean blowoutLocal) throws Exception{
        Map map = new HashMap();
        map.put( ContentManager.LOCAL, new Boolean( blowoutLocal));
        map.put( ContentManager.PATHS, fullpaths);

        ServiceUpdateMessageSender.getInstance().sendMessage( "CONTENT", "updateFileSystem", map);
        if ( blowoutLocal){
            ContentManager.updateFileSystem( fullpaths);
        }
    }

    /**
     * Form that leaves this node's own disk untouched.
     */
    public final static void sendNotificationMessage( String[] fullpaths) throws Exception{
        ContentManager.sendNotificationMessage( fullpaths, false);
    }

    /**
     * Only broadcasts; this node's own disk is not rewritten by this call.
     */
    public final static void sendBlowoutMessage( String root) throws Exception{
        ServiceUpdateMessageSender.getInstance().sendMessage( "CONTENT", "blowout", root);
    }

    /**
     * A path that is neither web nor meta-inf gets "WEB" inserted after its first segment, so
     * "P/a/b.html" becomes "P/WEB/a/b.html"; a path with no slash makes substring throw.
     */
    public static String checkPath( String fullpath) {
        String[] parts = fullpath.split("/");
        if ( !Path.isWebPath( parts) && !Path.isMetaPath( parts)) {
            int idx = fullpath.indexOf( "/");
            String newpath = fullpath.substring(0, idx) + "/" + "WEB" + fullpath.substring(idx);
            if ( LOG.isDebugEnabled())
               LOG.debug( "Change [" + fullpath + "] to WEB path " + newpath);
            return newpath;
        }
        return fullpath;
        
    }
    /**
     * Shared by every createDirectory call, so concurrent writers do not race on mkdirs.
     */
    private final static ReentrantLock lock = new ReentrantLock();
    
    private static void createDirectory( File dir) throws FileNotFoundException {
        if( dir == null || dir.exists()){
            return;     // Nothing to do if it is null or already exists.
        }
        
        lock.lock();
        try{
            // Checked again under the lock because another thread may have created the folder
            // after the first check, and mkdirs would then return false and raise a needless
            // error.
            if ( !dir.exists()){
                LOG.info("Creating directory " + dir.getAbsolutePath());
                if( !dir.mkdirs()){
                    throw new FileNotFoundException( "Can't create directory " + dir.getAbsolutePath());
                }
            }
        } finally{
            lock.unlock();
        }
    }
}
