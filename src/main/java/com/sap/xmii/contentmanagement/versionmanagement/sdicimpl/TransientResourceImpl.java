package com.sap.xmii.contentmanagement.versionmanagement.sdicimpl;

import com.sap.di.sdic.repository.DiTransientResource;
import com.sap.xmii.sqlj.FileDAO;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * To define a transient resources so that resources that are not associated
 * with DI can be fetched and displayed in the file navigator of the version management
 * view
 */
public class TransientResourceImpl implements DiTransientResource {
    private Path pathInfo = null;
    private DBFile fileInfo = null;
    private String userName = null;
    private static Logger LOG = new Logger(TransientResourceImpl.class );
      
      /** Constructor to initialize the path information
       * 
       * @param pathInfo Path object
       * @param userName Name of the user
       * 
       */
    public TransientResourceImpl(Path pathInfo, String userName) {
        this.pathInfo = pathInfo;
        this.userName = userName;
    }
    
    /** Constructor to initialize the fileInfo information
     * 
     * @param fileInfo DBFile object
     * @param userName Name of the user
     */
    public TransientResourceImpl(DBFile fileInfo, String userName) {
        this.fileInfo = fileInfo;
        this.userName = userName;
    }

    /** This call returns the absolute of the transient resource. If a transient resource
     *  is a file then it has to return the path of that file
     */
    @Override
    public String getAbsolutePath() {
        String path = null;
        
        // Path takes precedence; with neither set, the result is null.
        if(pathInfo != null){
            path = pathInfo.getFullPath();
        } else if(fileInfo != null){
            path = fileInfo.getPath().getFullPath();
        }
        
        return path;
    }

    /** If a transient resource is created as a file. This call should return the 
     *  contents of this file.
     */
    @Override
    public InputStream getContent() {
        ByteArrayInputStream stream = null;
        
        // Content is checked for null but getBytes is what is read; with no file an empty stream
        // is returned instead of null.
        if(fileInfo != null && fileInfo.getContent() != null){
            stream = new ByteArrayInputStream(fileInfo.getBytes());
        } else{
            stream = new ByteArrayInputStream(new byte[0]);
        }
        
        return stream;
    }

    /** If a transient resource is created as a file. This call should return the 
     *  contents length  of this file.
     */
    @Override
    public long getContentLength() {
      // Valid only for file resources; a folder resource has no fileInfo and throws
      // NullPointerException.
      return fileInfo.getBytes().length;
    }

    /**
     * getContentType call should return the format in which the file is present 
     * on the server. Every transient resource that is coming from the server 
     * is of type byte content.
     */
    @Override
    public String getContentType() {
       return "raw/binary";
    }
    
    /** This call returns the name of the transient resource
     * 
     */
    @Override
    public String getName() {
        String name = null;
        
        if(pathInfo != null){
            name = pathInfo.getPathName();
        } else if(fileInfo != null){
            name = fileInfo.getFileName();
        }
        
        return name;
    }
    
    /** Toplevel transient reosurce must return false as it is a folder. If a transient
     *  resource is fetched as a part of exapansion of parent folder then it must 
     *  return true back, else the complete treeview will continue to show a folder
     */
    @Override
    public boolean isFile() {
        // Only a resource built from a DBFile counts as a file, so the tree can expand folders.
        if(pathInfo == null && fileInfo != null){
                return true;
        } else{
            return false;
        }
    }
    
    /** Return the collection of transient resources that you want to display in the tree
     *  view after you get the expand event on the folder
     * 
     * @return DiTransientResource[] This method must return the collection of TransientResourceImpl
     */
    @Override
    public DiTransientResource [] listResources() {
      // Listing also marks every child as checked out for create by this user, so expanding a
      // folder writes to the database.
      List<TransientResourceImpl> resourceList = new ArrayList<TransientResourceImpl>();
      
      List<DBFile> fileList = null;
      List<Path> folderList = null;
      
      try{
        // Only valid on a folder resource; on a file resource pathInfo is null and the
        // NullPointerException is logged, yielding an empty array.
        folderList = FileManager.getChildren(pathInfo.getPathId());

        fileList = FileManager.selectAll(pathInfo, null);
        
        for(Path info : folderList){
          resourceList.add(new TransientResourceImpl(info, userName));
          // Remote paths get a "/src/" prefix; files also get "/" and their name appended to the
          // folder path.
          info.setRemotePath("/src/" + info.getFullPath());
          info.setCheckedOutBy(userName);
          info.setState("CheckedOutForCreate");
          FileManager.updatePath(info);
          
        }
        
        // Folders already added stay in the result even if a later step throws; the remaining
        // children are skipped.
        for(DBFile info : fileList){
          /*
           * Do not display transaction related files in the Versions view
           */
          if (!info.getFileName().contains("trxd")) {
            resourceList.add(new TransientResourceImpl(info, userName));
            
            info.setRemotePath("/src/" + info.getPath().getFullPath() + "/" + info.getFileName());
            info.setCheckedoutBy(userName);
            // New files start at version "1".
            info.setVersion("1");
            info.setState("CheckedOutForCreate");
            FileDAO.updateFile(info);
          }
        }
      } catch(SQLException e){
        LOG.error("SQL Exception while getting list of resources ", e);
      } catch(Exception e){
        LOG.error("SQL Exception while getting list of resources ", e);
      }
      
      return resourceList.toArray(new DiTransientResource[resourceList.size()]);
    }
}
