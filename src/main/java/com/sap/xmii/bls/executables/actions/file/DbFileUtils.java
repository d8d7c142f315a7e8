package com.sap.xmii.bls.executables.actions.file;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.content.ContentManager;
import com.sap.xmii.Illuminator.gui.workbench.core.UserContentInfo;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.contentmanagement.versionmanagement.ContentManagementCommonUtilities;
import com.sap.xmii.contentmanagement.versionmanagement.ContentResourceInfo;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileContent;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.PathBasic;
import com.sap.xmii.system.ProjectInfo;
import com.sap.xmii.system.ProjectManager;
import com.sap.xmii.system.TempFileManager;
import com.sap.xmii.xacute.actions.file.DBFileActionHandler;
import com.sap.xmii.xacute.actions.file.DBFileUtils;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Utilities for use with Database and Temp files through the DFileActionHandler.
 * 
 * All of the methods in here will take URL strings like:
 *   "web://<PROJECT>/WEB/<LOCATION>"
 *   "db://<PROJECT>/DB/<LOCATION>"
 * 
 * "web" points to the WEB directory of the project
 * "db" points to the DB directory of the project
 * "temp" points to the temp DB directory of the system.
 *
 */
public class DbFileUtils {
  static final int WEB = 1;
  static final int TEMP = 2;
  static final int DB = 3;
  static final int UNKNOWN = -1;
  
  protected static final Logger LOG = new Logger(DBFileActionHandler.class);
  
  private static final boolean NOTIFY_BEHAVIOR = true;
 
  // delimiter for Temp/Db Paths 
  public static final String DELIM = "/";
  // prefixes of db and web paths
  public static final String DB_URL_PREFIX = "db://";
  public static final String WEB_URL_PREFIX = "web://";
  // prefix of temp paths
  public static final String TEMP_DB_URL_PREFIX = "temp://";
  
  //flag values used in saving string methods
  public static final int OVERWRITE = 0;
  public static final int APPEND = 1;
  public static final int CONFIRM = 2;
  
  /**
   * Creates a new directory in the database specified by the web:// or db// prefix.
   * 
   * @param _path - path of new directory
   * @throws Exception 
   */
  public static boolean createDirectory(String _path,User user) throws Exception {
    int targetType = getTargetType(_path);
    if (targetType == UNKNOWN)
      return false;
    String targetPath = getTargetPath(_path);
    if (targetPath == null)
      return false;
    //Check if project is shared or deployed
    checkIfProjectSharedOrDeployed(targetPath);
    if (targetType == WEB || targetType == DB)
    {      
      long pathId=ContentManager.createDirectory(targetPath, user, NOTIFY_BEHAVIOR);
      if (pathId >-1)  
        return true;
      else
        return false;
    }
    else if (targetType == TEMP)
      throw new Exception("CreateDirectory Not Valid For TempFiles");
    else
      return false;
  }
  
  /**
   * Deletes a file specified by the web:// or db// prefix from the database.
   * 
   * @param _path - path of file to delete
   * @throws Exception 
   */
  public static boolean deleteFromDatabase(String _path,User user) throws Exception {
    int targetType = DBFileUtils.getTargetType(_path);
    if (targetType == UNKNOWN)
      return false;
    String targetPath = DBFileUtils.getTargetPath(_path);
    if (targetPath == null)
      return false;
    //Check if project is shared or deployed
    checkIfProjectSharedOrDeployed(targetPath);
    if (targetType == WEB || targetType == DB)
    {
      if(FileManager.exists(targetPath))
      {
        ContentManager.delete(targetPath, user, NOTIFY_BEHAVIOR);
        return true;
      }
      else if (FileManager.getPath(targetPath)!=null)
      {
        ContentManager.deleteDirectory(targetPath, user, NOTIFY_BEHAVIOR);
        return true;
      }
      else{
        throw new Exception("Could not delete file " + targetPath);
      }
    }
    else if (targetType == TEMP)
    {
      TempFileManager.delete(targetPath);
      return true;
    }
    else
      return false;
  }
 
  /**
   * Retrives a file specified by the web:// or db:// prefix of path.
   * 
   * @param path
   * @return string contents of file
   * @throws Exception
   */
  public static String loadString(String _path) throws Exception {
    switch (DBFileUtils.getTargetType(_path)) {
    case WEB:
      String targetWebPath = DBFileUtils.getTargetPath(_path);
      if (FileManager.exists(targetWebPath)) {
        DBFile file = FileManager.select(targetWebPath);
        return file.getContent();
      } else {
        throw new Exception("Could not read file " + targetWebPath);
      }
    case DB:
      String dbPath = DBFileUtils.getTargetPath(_path,false); // don't allow web path, that way we don't repeat ourselves.
      if (FileManager.exists(dbPath)) {
        DBFile file = FileManager.select(dbPath);
        return file.getContent();
      }
      targetWebPath = DBFileUtils.getTargetPath(_path);
      if (FileManager.exists(targetWebPath)) {
        DBFile file = FileManager.select(targetWebPath);
        return file.getContent();
      } else {
        throw new Exception("Could not read file " + dbPath + " nor " + targetWebPath);
      }
    case TEMP:
      targetWebPath = DBFileUtils.getTargetPath(_path);
      if (TempFileManager.exists(targetWebPath)) {
        byte[] file = TempFileManager.get(targetWebPath);
        return new String(file, "UTF-8"); //$NON-NLS-1$
      } else {
        throw new Exception("Could not read temp file " + targetWebPath);
      }
    case UNKNOWN:
      throw new Exception("File Type Not Known");
    default:
      return null;

    }
  }
  
  /**
   * Retrieves a file as a byte array from the DB. 
   * @param _path - inputted path
   * @return the binary file
   * @throws Exception if the file does not exist, or if _path is null
   *         or if the file cannot be loaded
   */
  public static byte[] loadBytes(String _path) throws Exception{
    int targetType = DBFileUtils.getTargetType(_path);
    if (targetType == UNKNOWN)
      throw new Exception("File Type Not Known");
    String targetPath = DBFileUtils.getTargetPath(_path);
    if(targetPath == null)
      throw new FileNotFoundException("Cannot load, path is null.");
    else if (targetType == WEB || targetType == DB)
    {  
      if (FileManager.exists(targetPath)){
        DBFile file = FileManager.select(targetPath);
        return file.getBytes();
      }
      else{
        throw new FileNotFoundException("Could not read file " + targetPath);
      }
    }
    else if (targetType == TEMP)
    {
      if (TempFileManager.exists(targetPath)) {
        return TempFileManager.get(targetPath);
      } else {
        throw new FileNotFoundException("Could not read temp file " + targetPath);
      }
    }
    else
      return null;
  }
  
  
  /**
   * Loads an image file and returns its payload as an encoded string.
   * @param conn
   * @param _path
   * @return
   * @throws Exception
   */
   public static String loadImage(ServiceConnection conn, String _path) throws Exception {
      int targetType = DBFileUtils.getTargetType(_path);
      if (targetType == UNKNOWN)
        throw new Exception("File Type Not Known");
      String targetPath = DBFileUtils.getTargetPath(_path);
      if(targetPath == null)
        throw new Exception("Cannot load, path is null.");
      else if (targetType == WEB || targetType == DB)
      {  
        if (FileManager.exists(targetPath))
        {
          Document doc = ClientCatalogUtilities.GenericLoad( conn, null, targetPath, false );
          return UserContentInfo.getPayloadAsEncodedString(doc, 3);
        }
        throw new Exception("File Does Not Exist");
      }
      else if (targetType == TEMP)
      {
        if (TempFileManager.exists(targetPath)) {
          byte[] file = TempFileManager.get(targetPath);
          return new String(file, "UTF-8"); //$NON-NLS-1$
        } else {
          throw new Exception("Temp File Does Not Exist");
        }
      }
      else
        return null;
    }
   
   /**
    * Persists the inputted byte array as a binary file in the database
    * @param _path - inputted path
    * @param bytes - inputted data
    * @throws Exception if file type is not known, file path is not
    *         specified or if the file type is unknown
    */
  public static void saveBytes(String _path, byte[] bytes, ContentResourceInfo info, User user) throws Exception{
    int targetType = DBFileUtils.getTargetType(_path);
    if (targetType == UNKNOWN)
      throw new Exception("File Type Not Known");
    String targetPath = DBFileUtils.getTargetPath(_path);
    
    //Check if project is shared or deployed
    checkIfProjectSharedOrDeployed(targetPath);
    
    if(targetPath == null)
      throw new Exception("File Path Not Specified");
    else if (targetType == WEB)
    {
      ContentManager.save(targetPath, bytes, user, NOTIFY_BEHAVIOR, info, true);
    }
    else if (targetType == DB)
    {
      String filePath = FileConstants.getPath(targetPath);
      String fileName = FileConstants.getFileNameFromPath(targetPath);    
      
      // get the destination path (if does not exist, make new path)
      long targetPathId = FileManager.createPath(filePath, "XacuteEngine");  //$NON-NLS-N$
      if(targetPathId == -1)
        throw new Exception("File Path Not Found");
      
      PathBasic targetPathObj = FileManager.getBasicPath(targetPathId);
  
      //write file to database
      FileManager.saveWithLocking(targetPathObj, fileName, bytes, "XacuteEngine", info );  //$NON-NLS-N$
    }
    else if (targetType == TEMP)
    {
      TempFileManager.create(targetPath, bytes, FileConstants.getExtension(_path));
    }
    else{
      throw new Exception("Unknown Type");
    }
  }
  
  public static void saveString(String _path, String text, int behavior, ContentResourceInfo info, User user)
      throws Exception {
    int targetType = DBFileUtils.getTargetType(_path);
    if (targetType == UNKNOWN)
      throw new Exception("File Type Not Known");
    String targetPath = DBFileUtils.getTargetPath(_path);
    
    //Check if project is shared or deployed
    checkIfProjectSharedOrDeployed(targetPath);
    
    if (targetPath == null)
      throw new Exception("Cannot save");
    else if (targetType == WEB)
    {
      if(behavior == APPEND){
        if(FileManager.exists(targetPath)){
          DBFileContent file = FileManager.selectContent(targetPath);
          text = file.getContent().concat(text);
        }
      }
      ContentManager.save(targetPath, text.getBytes("UTF-8"), user, NOTIFY_BEHAVIOR, info, true);
    }
    else if (targetType == DB)
    {
      String[] vals = FileConstants.getPathAndName(targetPath);
      String filePath = vals[0];
      String fileName = vals[1];    
      // get the destination path (if does not exist, make new path)
      long targetPathId = FileManager.createPath(filePath, "XacuteEngine");  //$NON-NLS-N$
      
      if(targetPathId == -1)
        throw new Exception("File Path Not Found");
      
      PathBasic targetPathObj = FileManager.getBasicPath(targetPathId);
  
      //write file to database
      if(behavior == APPEND){
        if(FileManager.exists(targetPath)){
         
          DBFileContent file = FileManager.selectContent(targetPath);
          text = file.getContent().concat(text);
        }
      }
      FileManager.saveWithLocking(targetPathObj, fileName, 
          text.getBytes("UTF-8"), "XacuteEngine", info);  //$NON-NLS-N$
    }
    else if (targetType == TEMP)
    {
      TempFileManager.create(targetPath, text.getBytes("UTF-8"), FileConstants.getExtension(_path));
    }
    else{
      throw new Exception("Unknown Type");
    }
  }
  
  /**
   * Method to browse directory. Returns the list of files with metadata associated with the file.
   * @param _folder path of the folder which needs to be browsed
   * @param _mask  extension criteria
   * @param action action instance
   * @param dateTimeFormat 
   * @return an XML document containing the file list, in the form of
   * <Rowsets>
   *   <Rowset>
   *     <metaData>
   *       <columnDef name="Name" .../>
   *       ...
   *     </metaData>
   *     <row>
   *       <Name>File.xml</Name>
   *       ...
   *     </row>
   * @throws Exception
   */
  
  public static Document browseDirectory(String _folder, String _mask, IActionInstance action, SimpleDateFormat dateTimeFormat) throws Exception {
    int targetType = DBFileUtils.getTargetType(_folder);
    if (targetType == UNKNOWN)
      throw new Exception("File Type Not Known");
    String dbPath = DBFileUtils.getTargetPath(_folder, false);
    Element eRow;
    action.log(LogLevel.DEBUG, "GetFileList: Loading " + dbPath+ "..");
    
    Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(),LHUtilFunctions.now());
    Element eRowset = IllumXmlUtilities.addRowset(doc);
         //Add metadata to the document with column definitions
     IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Name", "Name",Types.CHAR, 0.0, 0.0);
     IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Date", "Date",Types.TIMESTAMP, 0.0, 0.0);
     IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Size", "Size",Types.INTEGER, 0.0, 100.0);
     IllumXmlUtilities.addMetaDataItem(doc, eRowset, "LastWriteDate", "LastWriteDate", Types.TIMESTAMP, 0.0, 0.0);
     IllumXmlUtilities.addMetaDataItem(doc, eRowset, "ReadOnly", "ReadOnly", Types.INTEGER, 0.0, 1.0);
     IllumXmlUtilities.addMetaDataItem(doc, eRowset, "FullPath", "FullPath", Types.CHAR, 0.0, 0.0);

    if (targetType == WEB || targetType == DB)
    {   
      List<DBFileInfo> files = FileManager.getFileList(dbPath, _mask);
      //Iterate over all files in the files array
      for(DBFileInfo fileInfo:files)
      {
        //Add a row for each file in the row set
        eRow = IllumXmlUtilities.addRow(doc, eRowset);
       
        //Add an item for each column in the row
        IllumXmlUtilities.addItem(doc, eRow, "Name", fileInfo.getFileName() );
        
        Timestamp created = fileInfo.getCreated();
        if(created == null)
          IllumXmlUtilities.addItem(doc, eRow, "Date", "" );
        else
          if (dateTimeFormat != null) {
            // different than the system default format?
            Calendar date = TimeUtil.secondsToCalendar((int) (created.getTime() / 1000));
            IllumXmlUtilities.addItem(doc, eRow, "Date", date, null, dateTimeFormat);
          } else { // use the default format.
            IllumXmlUtilities.addItem(doc, eRow, "Date", created );
          }
        IllumXmlUtilities.addItem(doc, eRow, "Size",-1);
        action.log(LogLevel.DEBUG, "File Size unavailable");
        
        Timestamp modified = fileInfo.getModified();
        if(modified == null)
          IllumXmlUtilities.addItem(doc, eRow, "LastWriteDate", "" );
        else
          if (dateTimeFormat != null) {
            // convert to display format and then add to document (inaccurate cell conversion)
            Calendar lastWriteDate = TimeUtil.secondsToCalendar((int) (modified.getTime() / 1000));
            IllumXmlUtilities.addItem(doc, eRow, "LastWriteDate", lastWriteDate, null, dateTimeFormat);
          } else {// use default format
            IllumXmlUtilities.addItem(doc, eRow, "LastWriteDate", modified );
          }
        
        //TODO: Remove hard coding for Read Only.
        IllumXmlUtilities.addItem(doc, eRow, "ReadOnly", "0");
        
        PathBasic path = fileInfo.getPath();
        if (path == null) {
          IllumXmlUtilities.addItem(doc, eRow, "FullPath", "");
        } else {
          String fullpath = path.getFullPath() + "/" + fileInfo.getFileName();
          IllumXmlUtilities.addItem(doc, eRow, "FullPath", fullpath);
        }

      }
    }
    else if (targetType == TEMP)
    {
      throw new Exception("TempFiles Cannot Be Browsed");
    }


    return doc;
  }
  
  
  /**
   * Check to see if the specified file exists or not. 
   * Supports local, web, temp and db files urls,
   * 
   * @param url
   * @return
   * @throws Exception 
   */
  public static boolean exists(String url) throws Exception{
    File sLocalFile;
    if (DBFileUtils.isDBFileURL(url)) {
      int targetType = DBFileUtils.getTargetType(url);
      if (targetType == UNKNOWN)
        throw new Exception("File Type Not Known");
      String targetPath = DBFileUtils.getTargetPath(url);
      if(targetPath == null) {
        throw new Exception("Cannot load, path is null.");
      }
      else if (targetType == WEB || targetType == DB)
      { 
        return FileManager.exists(targetPath);
      }
      else if (targetType == TEMP)
        return TempFileManager.exists(targetPath);
      else
        return false;
    } else
      sLocalFile = new File(url);
    return sLocalFile.exists();
  }
  
  /**
   * Returns a the contents of a file as a document.
   * Supports Local, Web, Db, Temp files.
   */
  public static Document getFileAsDocument(String url) throws Exception{
    return getFileAsDocument(url, true);
  }
  
  /**
   * Returns a the contents of a file as a document
   * Supports Local, Web, Db, Temp files.
   */
  public static Document getFileAsDocument(String url, boolean forceWebPath) throws Exception{
    return XMLHandler.createDocument(getFileAsString(url, forceWebPath));
  }
  
  public static String getFileAsString(String url, boolean forceWebPath) throws Exception{
    byte[] content = DBFileActionHandler.getFile(url, forceWebPath);   
    
    String fileContents;
    try {
      fileContents = new String(content, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      LOG.error("UnsupportedEncoding", e);
      fileContents = new String(content, "UTF-8");
    }
    return fileContents;
  }
  
  /**
   * Returns a the contents of a file in a byte array.
   * Supports Local, Web, Db, and Temp files.
   */
  public static byte[] getFile(String url) throws Exception
  {
    return getFile(url, true);
  }
  
  /**
   * Reads a file specified by either a local location or a db/temp URL.
   * 
   * Supports Local, Web, Db, and Temp files.
   */
  public static byte[] getFile(String url, boolean forceWebPath) throws Exception
  {
    if(DBFileUtils.isDBFileURL(url)){
      return DBFileActionHandler.loadBytes(url, forceWebPath);
    } else {
      File sLocalFile = new File(url);
      if (!sLocalFile.exists())
        throw new Exception("File Does Not Exist, " + url);
      else{
        return ClientCatalogUtilities.LocalFileSystemLoadBinary(url);
      }
    }
  }
  
  /**
   * Obtains the input stream corresponding to the file. The URL should be either local or a file stored
   * in the Db/Temp location. For db/temp URLs the file is loaded into memory and wrapped in a stream.
   */
  public static InputStream getFileInputStream(String url) throws Exception
  {
    if(DBFileUtils.isDBFileURL(url)){
      byte[] targetBytes = DBFileActionHandler.loadBytes(url, true);
      return new ByteArrayInputStream(targetBytes);
    } else {
      File sLocalFile = new File(url);
      if (!sLocalFile.exists())
        throw new FileNotFoundException("File Does Not Exist");
      else{
        return new BufferedInputStream(new FileInputStream(sLocalFile));
      }
    }
  }
  
  /**
   * Obtains the OutputStream for a file which is either local or stored in the database.
   */
  public static OutputStream getFileOutputStream(String url, User user) throws Exception 
  {
    OutputStream output;
    if(DBFileUtils.isDBFileURL(url)){
      output = new DbFileOutputStream(url, user);
    } else {
      output= new BufferedOutputStream(new FileOutputStream(url));
    }
    
    return output;
  }
  
  /**
   * Determines if the string is a Web URL.
   * If URL is null or a URL that is not Web URL, returns false
   * @param URL
   * @return true if URL matches
   */
  static boolean isWebURL(String URL) {
    if (URL == null)
      return false;
    if (URL.toLowerCase(Locale.ENGLISH).startsWith(WEB_URL_PREFIX))
      return true;
    else
      return false;
  }
  
  /**
   * Determines if the string path matches is a Temp Db URL.
   * If path is null or a URL that is not Temp URL, returns false
   * @param URL
   * @return true if URL matches
   */
  static boolean isTempURL(String URL) {
    if (URL == null)
      return false;
    if (URL.toLowerCase(Locale.ENGLISH).startsWith(TEMP_DB_URL_PREFIX))
      return true;
    else
      return false;
  }
  
  /**
   * Determines if the string path matches is a normal Db URL.
   * If path is null or a URL that is not a normal DB URL, returns false
   * @param URL
   * @return true if URL matches
   */
  static boolean isDBURL(String URL) {
    if (URL == null)
      return false;
    if (URL.toLowerCase(Locale.ENGLISH).startsWith(DB_URL_PREFIX))
      return true;
    else
      return false;
  }
  
  /**
   * checks to see if the input path is
   * within the WEB DIR of the current project
   * @param path
   * @return boolean
   */
  public static boolean isWebPath(String path) {
    if (path == null)
      return false;
    
    if (isWebURL(path))
      return true;
    
    // to determine if path is web path. Ignore the first 
    // part of the name, which is the project name.
    path = DBFileUtils.getTargetPath(path);
    if (path == null)
      return false;
    
    String[] paths = path.split(DELIM);
    if (paths.length >= 2 && paths[1].equals("WEB"))
      return true;
    else
      return false;
  }
  
  /**
   * Determines what is the type of URL for the string path.
   * If the path does not match a web, db or temp path prefix,
   * returns UNKNOWN.
   * @see #UNKNOWN
   * @param URL
   * @return int of type
   *   WEB, DB, TEMP.
   */
  public static int getTargetType(String URL) {
    if (isWebURL(URL))
      return WEB;
    else if (isDBURL(URL))
      return DB;
    else if (isTempURL(URL))
      return TEMP;
    else
      return UNKNOWN;
  }
  
  /**
   * Strips out the URL part of the string leaving the BLS file path.
   * @param path - any db/temp path
   * @return string path from Web Dir on.
   */
  public static String getTargetPath(String path) {
    if (path == null)
      return null;
    
    if (isWebURL(path)){
      path = path.substring(WEB_URL_PREFIX.length(), path.length());
      path = FileConstants.checkWebPath(path);
    }
    else if (isDBURL(path))
      path = path.substring(DB_URL_PREFIX.length(), path.length());
    else if (isTempURL(path))
      path = path.substring(TEMP_DB_URL_PREFIX.length(), path.length());
    else
      return null;
    return path.replaceAll("[/][/]+", "/");
    
  }
  
  public static String getContentURL(String webURL) throws Exception {
    if (webURL == null || isWebURL(webURL) == false)
      throw new Exception("Not a Web URL");
    String targetPath = getTargetPath(webURL);
    // need to remove the WEB parameter
    targetPath = DBFileUtils.removeWebDir(targetPath);
    
    // base URL.
    return HostConnection.getBaseURL() + "/XMII/" + "CM" + "/" + targetPath;
  }
  
  public static String removeWebDir(String targetPath) throws Exception {
    if (targetPath == null)
      return null;
    String[] splitPath = targetPath.split(DELIM);
    if (splitPath.length > 2 && splitPath[1].equals("WEB")) {
      StringBuffer buf = new StringBuffer();
      int n = splitPath.length;
      for (int i = 0; i < n; i ++){
        if (i != 1) {
          if (i > 0)
            buf.append(DELIM);
          buf.append(splitPath[i]);
        }
      }
      targetPath = buf.toString();
    }
      
    return targetPath;
  }
  
  /**
   * Determines if the string path matches is a db or temp db filepath.
   * includes checking for web url if all is set.
   * If path is null or a URL that is not WEB/DB/TEMP URL, returns false
   * @param URL
   * @param all 
   * @return
   */
  public static boolean isDBFileURL(String URL, boolean all) {
    if (URL == null)
      return false;
    if (URL.toLowerCase(Locale.ENGLISH).startsWith(DB_URL_PREFIX) ||
        URL.toLowerCase(Locale.ENGLISH).startsWith(TEMP_DB_URL_PREFIX))
    {
      return true;
    }
    else if (all && URL.toLowerCase(Locale.ENGLISH).startsWith(WEB_URL_PREFIX))
    {
      return true;
    }
    else
      return false;
  }
  
  /**
   * @see isDBFileURL(String URL, boolean all)
   * @param URL
   * @return
   */
  public static boolean isDBFileURL(String URL) {
    return isDBFileURL(URL, true);
  }
  
  /**
   * handles paths in the form db// temp// and web// and returns the path with db, tmp and web
   * as the first segments of the path respectively.
   * @param url
   * @return
   * @throws Exception
   */
  public static String getZipPath(String url) throws Exception {

    if (url == null) {
      return "";
    }
    if (!isDBFileURL(url))
      return url;

    int targetType = getTargetType(url);
    if (targetType == DbFileUtils.UNKNOWN)
      return url;

    String targetPath = getTargetPath(url);
    if (targetPath == null)
      return url;

    if (targetType == DbFileUtils.WEB) {
      // zipfs requires files prefixed with web
      return "web" + DbFileUtils.DELIM + targetPath;

    } else if (targetType == DbFileUtils.DB) {
      // zipfs requires files prefixed with db
      return "db" + DbFileUtils.DELIM + targetPath;

    } else if (targetType == DbFileUtils.TEMP) {
      return "tmp" + DbFileUtils.DELIM + targetPath;
    }
    return targetPath;
  }
  
  public static void checkIfProjectSharedOrDeployed(String targetPath) throws Exception{
    
    ProjectInfo project = ProjectManager.get(ContentManagementCommonUtilities.getProjectNameFromPath(targetPath));
    if(project != null)
    {
      if(project.isSharedOrDeployed())
        throw new Exception("Cannot save. Project is Shared or Deployed");
    }
  }

}
