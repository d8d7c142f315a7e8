package com.sap.xmii.contentmanagement.versionmanagement.sdicimpl;

import com.sap.di.sdic.DiObject;
import com.sap.di.sdic.callback.DiCallbackResultSet;
import com.sap.di.sdic.callback.DiExtendedRepositoryCallback;
import com.sap.di.sdic.callback.DiRepositoryCallbackFilter;
import com.sap.di.sdic.callback.DiRepositoryOperationTypeEnum;
import com.sap.di.sdic.exception.DiException;
import com.sap.di.sdic.repository.DiVersionedFile;
import com.sap.di.sdic.repository.DiVersionedResource;
import com.sap.xmii.contentmanagement.versionmanagement.ContentFileManager;
import com.sap.xmii.contentmanagement.versionmanagement.ContentProjectManager;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * This class is implementation of the DiExtendedRepositoryCallback interface.
 * This should be implemented in order to get the notification whenever an object is:
 * Checked out, Activated, deactivated and all the operations that can be part of the
 * repository interface.
 * You also get notified before and after an operation is performed on the repository.
 * Based on the operation type corresponding implementation of the method 
 * exposed in the repository can be triggered.
 */
public class RepositoryCallbackImpl implements DiExtendedRepositoryCallback{

  /**
   * The logger is registered under ContentProjectManager, so these entries appear under that class
   * name.
   */
  private static Logger LOG = new Logger(ContentProjectManager.class,
  LogCategory.ILLUMINATOR);
  
  /* (non-Javadoc)
   * @see com.sap.di.sdic.callback.DiRepositoryCallback#beginRepositoryOperation(com.sap.di.sdic.callback.DiRepositoryOperationTypeEnum, java.util.Hashtable, com.sap.di.sdic.DiObject, com.sap.di.sdic.repository.DiVersionedResource[])
   * This method is called by the repository each time before a repository operation is performed. 
   */

  public void beginRepositoryOperation(DiRepositoryOperationTypeEnum operationType, Hashtable environment, DiObject object, DiVersionedResource[] resources) throws DiException {
  }

  /* (non-Javadoc)
   * @see com.sap.di.sdic.callback.DiRepositoryCallback#cancelledRepositoryOperation(com.sap.di.sdic.callback.DiRepositoryOperationTypeEnum, java.util.Hashtable, com.sap.di.sdic.DiObject, com.sap.di.sdic.repository.DiVersionedResource[], java.lang.String)
   */
  public void cancelledRepositoryOperation(DiRepositoryOperationTypeEnum operationType, Hashtable environment, DiObject object, DiVersionedResource[] resources, String message) throws DiException {

  }

  /* (non-Javadoc)
   * @see com.sap.di.sdic.callback.DiRepositoryCallback#downloadVersionedFile(com.sap.di.sdic.callback.DiRepositoryOperationTypeEnum, java.util.Hashtable, com.sap.di.sdic.repository.DiVersionedFile, boolean)
   */
  public boolean downloadVersionedFile(DiRepositoryOperationTypeEnum operationType, Hashtable environment, DiVersionedFile versionedFile, boolean forceSync) throws DiException {
    // Downloads are always accepted without touching local content.
    return true;
  }

  /* (non-Javadoc)
   * @see com.sap.di.sdic.callback.DiRepositoryCallback#endRepositoryOperation(com.sap.di.sdic.callback.DiRepositoryOperationTypeEnum, java.util.Hashtable, com.sap.di.sdic.DiObject, com.sap.di.sdic.repository.DiVersionedResource[], boolean)
   */
  public void endRepositoryOperation(DiRepositoryOperationTypeEnum operationType, Hashtable environment, DiObject object, DiVersionedResource[] resources, boolean forceSync) throws DiException {

  }

  /* (non-Javadoc)
   * @see com.sap.di.sdic.callback.DiRepositoryCallback#getRepositoryCallbackFilter()
   */
  public DiRepositoryCallbackFilter getRepositoryCallbackFilter() {
    // No filter is supplied, so the repository applies none of its own.
    return null;
  }

  /* (non-Javadoc)
   * @see com.sap.di.sdic.callback.DiRepositoryCallback#uploadVersionedFile(com.sap.di.sdic.callback.DiRepositoryOperationTypeEnum, java.util.Hashtable, com.sap.di.sdic.repository.DiVersionedFile, boolean)
   * This method will give a VersionedFile object and the actual content of the file 
   * should be copied into the stream of the versionedfile for every file that will be copied 
   * to DI
   */
  public boolean uploadVersionedFile(DiRepositoryOperationTypeEnum operationType, Hashtable environment, DiVersionedFile versionedFile, boolean forceSync) throws DiException {
    // Becomes true only once the content has been set; errors are logged and reported to the
    // repository as a failed upload.
    boolean result = false;
    DBFile dbFile = null;
    
    try {
      // The file is looked up by the path relative to its development component, which must match
      // the remote path stored for it.
      dbFile = ContentFileManager.selectFileByRemotePath(versionedFile.getDCRelativePath());
    
      byte[] content = null;
      int length = 0;
      
      // If no file matches, dbFile is null and the resulting NullPointerException is caught and
      // logged by the last catch.
      content = dbFile.getBytes();
      
      // A byte array never equals a String, so this check reduces to a null test; length stays 0
      // for null content.
      if(content != null && !content.equals("")){
        length = content.length;
      }
      
      // Null content makes the ByteArrayInputStream constructor throw NullPointerException, which
      // the general catch logs.
      versionedFile
          .setContent(new ByteArrayInputStream(content),
          "raw/binary", length);
      result = true;
    } catch(SQLException e){
      LOG.error("Error while getting the file object for the given remote path", e);
    } catch(ServiceLocatorException sle){
      LOG.error("Error while getting connection in Repositorycallback impl ", sle);
    } catch(Exception e){
      LOG.error("Error while getting connection in Repositorycallback impl ", e);
    }    
    return result;
  }

  /* (non-Javadoc)
   * @see com.sap.di.sdic.DiSideComponentHandler#getSIDEID()
   */
  public String getSIDEID() {
  // Must match the SIDE ID of the activity elements.
  return "MII";
  }

  /* (non-Javadoc)
   * @see com.sap.di.sdic.callback.DiExtendedRepositoryCallback#endRepositoryOperation(com.sap.di.sdic.callback.DiRepositoryOperationTypeEnum, java.util.Hashtable, com.sap.di.sdic.DiObject, com.sap.di.sdic.callback.DiCallbackResultSet, boolean)
   */
  public void endRepositoryOperation(DiRepositoryOperationTypeEnum operationType, Hashtable environment, DiObject object, DiCallbackResultSet resultSet, boolean forceSync) throws DiException {
  }

  /* (non-Javadoc)
   * @see com.sap.di.sdic.callback.DiExtendedRepositoryCallback#onRepositoryOperation(com.sap.di.sdic.callback.DiRepositoryOperationTypeEnum, java.util.Hashtable, com.sap.di.sdic.DiObject, com.sap.di.sdic.repository.DiVersionedResource)
   */
  public void onRepositoryOperation(DiRepositoryOperationTypeEnum operationType, Hashtable environment, DiObject object, DiVersionedResource resource) throws DiException {
  }
}
