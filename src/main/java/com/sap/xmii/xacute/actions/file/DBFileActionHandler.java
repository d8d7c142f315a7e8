/*
 * Routes file operations on a URL-like path to one of three stores: content-managed web files,
 * database files or temporary files. Plain local paths are also handled for reads, existence
 * checks and streams. Each public method asks DBFileUtils for the target type and the resolved
 * target path, stops on UNKNOWN or a null path, then dispatches by type to ContentManager,
 * FileManager or TempFileManager. Web writes, database deletes and directory creation run as one
 * shared engine user, built lazily by createXacuteEngineUser and cached in XACUTE_ENGINE.
 */
package com.sap.xmii.xacute.actions.file;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.FileSystemAccessFactory;
import com.sap.lhcommon.util.IFileSystemAccess;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.config.ClientProperties;
import com.sap.xmii.Illuminator.content.ContentManager;
import com.sap.xmii.Illuminator.gui.workbench.core.UserContentInfo;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.contentmanagement.versionmanagement.ContentResourceInfo;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.PathBasic;
import com.sap.xmii.system.TempFileManager;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.core.ILog;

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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstracts file I/O between the database and tempfiles
 * 
 *
 */

public class DBFileActionHandler {
	
	/**
	 * Type codes compared with the result of DBFileUtils.getTargetType; UNKNOWN makes every method
	 * here return false or throw before any path is resolved.
	 */
	static final int WEB = 1;
	static final int TEMP = 2;
	static final int DB = 3;
	static final int UNKNOWN = -1;
	
	protected static final Logger LOG = new Logger(DBFileActionHandler.class);
	
	/**
	 * Passed as the final argument to each ContentManager.save call in saveBytes and saveString.
	 */
	private static final boolean NOTIFY_BEHAVIOR = true;
	
	
	/**
	 * Separator put between a folder's full path and a file name when browseDirectory fills the
	 * FullPath column.
	 */
	public static final String DELIM = "/";
	
	/**
	 * None of these prefixes is read inside this class; deciding the type from a URL is left to
	 * DBFileUtils.
	 */
	public static final String DB_URL_PREFIX = "db://"; //$NON-NLS-1$
	public static final String WEB_URL_PREFIX = "web://"; //$NON-NLS-1$
	public static final String TEMP_DB_URL_PREFIX = "temp://"; //$NON-NLS-1$
	
	/**
	 * Cached engine user, null until createXacuteEngineUser first runs; because it is public and
	 * not final, any assignment elsewhere changes the identity used for later content operations.
	 */
	public static User XACUTE_ENGINE = null;
	
	// Save behaviours
	public static final int OVERWRITE = 0;
	/**
	 * Only saveString reads these, and only for WEB targets that already exist; APPEND puts the
	 * existing content in front of the new text, while OVERWRITE and CONFIRM both save the text as
	 * given.
	 */
	public static final int APPEND = 1;
	public static final int CONFIRM = 2;
	
	/**
	 * @param _folder
	 * @return
	 */
	public static boolean createDirectory(String _folder)  throws Exception {
		
		// Returns false rather than throwing on an unknown type or a null path, unlike the load
		// methods.
		int type = DBFileUtils.getTargetType(_folder);
		
		if (type == UNKNOWN) {
			return false;
		}
		
		_folder = DBFileUtils.getTargetPath(_folder);
		
		if ( _folder == null ) { 
			return false;
		}
		
		// create the directory
		
		if (type == DB || type == WEB) {
			// Web and database folders are both created through ContentManager as the engine user;
			// any id of 0 or more counts as success.
			long pathId = ContentManager.createDirectory(_folder,createXacuteEngineUser(),true);
		
			if (pathId > -1)
				return true;
			else
				return false;
		}
		else {
			// TEMP throws because temp files have no folders; any other type falls through to
			// false.
			if (type == TEMP)
				throw new Exception("CreateDirectory Not Valid For TempFiles");
			return false;
		}
				
	}

	/**
	 * @param _path
	 * @return
	 * @throws Exception
	 */
	public static boolean deleteFromDatabase(String _path) throws Exception {

		// Removes a file, or failing that a whole folder, in any of the three stores.
		int type = DBFileUtils.getTargetType(_path);

		if (type == UNKNOWN) {
			return false;
		}

		String target = DBFileUtils.getTargetPath(_path);
		
		if ( target == null ) { 
			return false;
		}

		// Delete the File
		if (type == DB || type == WEB) {
			// A file match is tried first, so the folder branch runs only when no file exists at
			// the target.
			if (FileManager.exists(target)) {
				ContentManager.delete(target, createXacuteEngineUser(), true);
				return true;
			}
			else if (FileManager.getPath(target) != null) {
					// The folder is looked up a second time by getPath and deleted as the engine
					// user.
					FileManager.deletePath(FileManager.getPath(target),createXacuteEngineUser(),true);
					return true;
			}
			else {
				// When neither a file nor a folder exists this throws, so callers see false only
				// for an unknown type or a null path.
				throw new Exception("Could not delete file " + target); //$NON-NLS-1$
			}
		}
		else { 
			if (type == TEMP) {
				// Temp deletion reports true without first checking that the file exists.
				TempFileManager.delete(target);
				return true;
			}
			else
				return false;
		}
	}
	
	/**
	 * @param _path
	 * @return
	 * @throws Exception
	 */
	public static String loadString(String _path) throws Exception {

		int type = DBFileUtils.getTargetType(_path);

		if (type == UNKNOWN) {
			throw new Exception("File Type Not Known");
		}

		String target = DBFileUtils.getTargetPath(_path);
	
		if ( target == null ) { 
			throw new Exception("Cannot load, path is null.");
		}
		
		// Get the File
		if (type == DB || type == WEB) {
			// On a miss the path is resolved again with getTargetPath(_path, false) and looked up
			// once more, so a file stored under either form is found.
			if (FileManager.exists(target)) {
				DBFile file = FileManager.select(target);
				return file.getContent();
			}
				
			target = DBFileUtils.getTargetPath(_path,false);
			
			if (FileManager.exists(target)) {	
				DBFile file = FileManager.select(target);
				return file.getContent();	
			}	
			
			// The message names the second, fallback path, not the first one tried.
			throw new FileNotFoundException("Could not read file " + target); //$NON-NLS-1$
		}
		else {
			if (type == TEMP) {
				if (TempFileManager.exists(target)) {
					byte[] file = TempFileManager.get(target);
					// Temp bytes are decoded as UTF-8, the same encoding saveString uses to write
					// them.
					return new String(file, "UTF-8");
				} 
				else
					throw new Exception("Could not read temp file " + target); //$NON-NLS-1$
			}
			else {
				return null;
			}
		}
	}
	
	/**
	 * Byte counterpart of loadString; forceWebPath shapes only the first lookup, and for DB and
	 * WEB a miss is retried with false, so a call with false looks up the same target twice.
	 */
	public static byte[] loadBytes(String _path, boolean forceWebPath) throws Exception {

		int type = DBFileUtils.getTargetType(_path);

		if (type == UNKNOWN) {
			throw new Exception("File Type Not Known");
		}

		String target = DBFileUtils.getTargetPath(_path, forceWebPath);
	
		if ( target == null ) { 
			// A null path throws FileNotFoundException here, while loadString throws a plain
			// Exception.
			throw new FileNotFoundException("Cannot load, path is null.");
		}
		
		else {
			// Get the File
			if (type == DB || type == WEB) {
				if (FileManager.exists(target)) {
					DBFile file = FileManager.select(target);
					return file.getBytes();
				}
					
				target = DBFileUtils.getTargetPath(_path,false);
				
				if (FileManager.exists(target)) {	
					DBFile file = FileManager.select(target);
					return file.getBytes();	
				}	
				
				throw new FileNotFoundException("Could not read file " + target); //$NON-NLS-1$
			}
			else {
				if (type == TEMP) {
					if (TempFileManager.exists(target)) {
						// Temp content is returned exactly as stored.
						return TempFileManager.get(target);
					} 
					else
						throw new FileNotFoundException("Could not read temp file " + target); //$NON-NLS-1$
				}
				else {
					return null;
				}
			}
		}
	}


	/**
	 * @param _path
	 * @return
	 * @throws Exception
	 */
	public static String loadImage(ServiceConnection conn, String _path) throws Exception {

		int type = DBFileUtils.getTargetType(_path);

		if (type == UNKNOWN) {
			throw new Exception("File Type Not Known");
		}

		String target = DBFileUtils.getTargetPath(_path);
	
		if ( target == null ) { 
			throw new Exception("Cannot load, path is null.");
		}
		
		else {
			// Get the File
			if (type == DB || type == WEB) {
				// Database and web files are loaded over the given connection by
				// ClientCatalogUtilities, with no fallback lookup, and returned as the encoded
				// payload string from UserContentInfo.
				if (FileManager.exists(target)) {
					Document doc = ClientCatalogUtilities.GenericLoad(conn,null,target,false);
					return UserContentInfo.getPayloadAsEncodedString(doc,3);
				}
				else {
					throw new Exception("File Does Not Exist");
				}
			}
			else {
				if (type == TEMP) {
					if (TempFileManager.exists(target)) {
						byte[] file = TempFileManager.get(target);
						// Temp files come back as UTF-8 text, not as an encoded payload, so the
						// form of the result depends on the store.
						return new String(file, "UTF-8");
					} 
					else
						throw new Exception("Temp File Does Not Exist"); //$NON-NLS-1$
				}
				else {
					return null;
				}
			}
		}
	}


	/**
	 * @param _path
	 * @param bytes
	 * @param info
	 */
	public static void saveBytes(String _path, byte[] bytes, ContentResourceInfo info) throws Exception {

		// Content is written as given, with no append behaviour.
		int type = DBFileUtils.getTargetType(_path);

		if (type == UNKNOWN)
			throw new Exception("File Type Not Known");

		String target = DBFileUtils.getTargetPath(_path);

		if (target == null ) {
			throw new Exception("File Path Not Specified");
		}
		
		// Create potentially neccessary directories
		if (type == WEB)	{
			// WEB goes through ContentManager as the engine user, with the notify flag, while DB
			// goes straight to FileManager under a plain user name.
			ContentManager.save(target, bytes, createXacuteEngineUser(),true,info,NOTIFY_BEHAVIOR);
		}
		else if (type == DBFileActionHandler.DB) {
				// The target is split into folder and file name; createPath returns -1 when the
				// folder can be neither found nor created, and that is reported as not found.
				String filePath = FileConstants.getPath(target);
				String fileName = FileConstants.getFileNameFromPath(target);
			
				// Create Target Path
				long targetPathId = FileManager.createPath(filePath,"XacuteEngine");
				
				if (targetPathId == -1) {	
					throw new Exception("File Path Not Found"); 		
				}
			
				// FileManager.save needs the folder object, so the id from createPath is turned
				// back into a PathBasic.
				PathBasic targetPathObj = FileManager.getBasicPath(targetPathId);
				FileManager.save(targetPathObj,fileName,bytes,"XacuteEngine",info);
		}
		else if (type == DBFileActionHandler.TEMP) {
			// The extension is taken from the original _path, not from the resolved target.
			TempFileManager.create(target, bytes,FileConstants.getExtension(_path));
		}
		else {
			throw new Exception("Unknown Type");
		}
	}
	
	
	/**
	 * @param _path
	 * @param text
	 * @param behavior
	 * @param info
	 */
	public static void saveString(String _path, String text, int behavior, ContentResourceInfo info) throws Exception {

		// Writes text as UTF-8 bytes; behavior is read only for existing WEB files, so DB and TEMP
		// targets are always replaced.
		int type = DBFileUtils.getTargetType(_path);

		if (type == UNKNOWN)
			throw new Exception("File Type Not Known");

		String target = DBFileUtils.getTargetPath(_path);

		if (target == null ) {
			throw new Exception("Cannot save");
		}
		
		// Create potentially neccessary directories
		if (type == WEB)	{
			if (FileManager.exists(target)) {
				// APPEND falls through into the empty OVERWRITE and CONFIRM cases; for example,
				// existing content "ab" and text "cd" are saved as "abcd".
				switch (behavior) {
					case APPEND: // append
						DBFile file = FileManager.select(target);
						text = file.getContent().concat(text);
					case OVERWRITE:
					case CONFIRM:
				}
			}
			// The text, appended or not, is encoded as UTF-8 and saved as the engine user.
			ContentManager.save(target, text.getBytes("UTF-8"), createXacuteEngineUser(),true,info,NOTIFY_BEHAVIOR);
		}
		else if (type == DBFileActionHandler.DB) {
				// Same folder and name split as in saveBytes, done here in one call that returns a
				// two-element array.
				String[] vals = FileConstants.getPathAndName(target);
				String filePath = vals[0];
				String fileName = vals[1];
			
				// Create Target Path
				long targetPathId = FileManager.createPath(filePath,"XacuteEngine");
				
				if (targetPathId == -1) {	
					throw new Exception("File Path Not Found"); 		
				}
			
				PathBasic targetPathObj = FileManager.getBasicPath(targetPathId);
				FileManager.save(targetPathObj,fileName,text.getBytes("UTF-8"),"XacuteEngine",info);
		}
		else if (type == DBFileActionHandler.TEMP) {
			// As in saveBytes, the extension comes from the original _path.
			TempFileManager.create(target, text.getBytes("UTF-8"),FileConstants.getExtension(_path));
		}
		else {
			throw new Exception("Unknown Type");
		}
	}
	
	
	/**
	 * @param _folder
	 * @param _mask
	 * @param log
	 * @return
	 */
	public static Document browseDirectory(String _folder, String _mask, ILog log) throws Exception {

		// Lists a database or web folder as a rowset document with one row per file.
		int type = DBFileUtils.getTargetType(_folder);

		if (type == UNKNOWN)
			throw new Exception("File Type Not Known");

		// The resolved path is not null-checked; it is only logged and passed to getFileList.
		String dbPath = DBFileUtils.getTargetPath(_folder);
		
		LOG.debug("GetFileList: Loading " + dbPath + "..");  //$NON-NLS-1$ //$NON-NLS-2$
		
		//Create result Document
		//Initialize Illuminator XML Document
		Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
		// All six column definitions are added before any row, so a folder with no files still
		// yields a document with metadata.
		Element eRowset = IllumXmlUtilities.addRowset(doc, log);
		
		
		
		//Define metadata attributes
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Name", "Name", Types.CHAR, 0, 0, log);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Date", "Date", Types.TIMESTAMP, 0, 0, log);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Size", "Size", Types.INTEGER, 0, 100, log);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "LastWriteDate", "LastWriteDate", Types.TIMESTAMP, 0, 0, log);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "ReadOnly", "ReadOnly", Types.INTEGER, 0, 1, log);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "FullPath", "FullPath", Types.CHAR, 0, 0, log);

		// Get the File List
		if (type == DB || type == WEB) {
	
			// The mask is passed unchanged to FileManager for filtering.
			List<DBFileInfo> files = FileManager.getFileList(dbPath, _mask);
		
			for( DBFileInfo fileInfo : files ) {
				
				Element eRow = IllumXmlUtilities.addRow(doc, eRowset, log);
				IllumXmlUtilities.addItem(doc, eRow, "Name", fileInfo.getFileName(), log);
				
				Timestamp created = fileInfo.getCreated();
				// Missing timestamps are written as empty strings, so every row has all six items.
				if (created == null)
					IllumXmlUtilities.addItem(doc, eRow, "Date", "", log);
				else
					IllumXmlUtilities.addItem(doc, eRow, "Date", created, log);
					
				// Size is always -1 because DBFileInfo is never asked for a size, and a debug line
				// is logged for every row.
				IllumXmlUtilities.addItem(doc, eRow, "Size", -1, log);
				log.debug("File Size unavailable");
				
				Timestamp modified = fileInfo.getModified();
				if (modified == null)
					IllumXmlUtilities.addItem(doc, eRow, "LastWriteDate", "", log);
				else
					IllumXmlUtilities.addItem(doc, eRow, "LastWriteDate", modified, log);
					
				// ReadOnly is always written as "0".
				IllumXmlUtilities.addItem(doc, eRow, "ReadOnly", "0", log);
				
				PathBasic path = fileInfo.getPath();
				
				if (path == null) {
					IllumXmlUtilities.addItem(doc, eRow, "FullPath", "", log);
				}
				else {
					// For example, folder path "/A/B" and file "x.xml" give FullPath "/A/B/x.xml".
					String fullpath = path.getFullPath() + DBFileActionHandler.DELIM + fileInfo.getFileName();
					IllumXmlUtilities.addItem(doc, eRow, "FullPath", fullpath, log);
				}
			}
		} else {
			// TEMP throws; any other type returns the document with metadata and no rows.
			if( type == TEMP)
				throw new Exception("TempFiles Cannot Be Browsed");
		}
	
		return doc;
	}


	/**
	 * @param url
	 * @return
	 */
	public static boolean exists(String url) throws Exception {
		
		// Only database file URLs are sent through type detection; anything else is treated as a
		// local path.
		if (DBFileUtils.isDBFileURL(url)) {
			
			int type = DBFileUtils.getTargetType(url);

			if (type == UNKNOWN) {
				throw new Exception("File Type Not Known");
			}

			String target = DBFileUtils.getTargetPath(url);
		
			if ( target == null ) { 
				throw new Exception("Cannot load, path is null.");
			}
			
			else {
				// Get the File
				if (type == DB || type == WEB) {
					return FileManager.exists(target);
				}
				else {
					if (type == TEMP) { 
						return TempFileManager.exists(target);
		
					}
					else
						return false;
				}
			}
		} else {
			
			//TODO: check for path slashes?
			File sLocalFile = new File(url);
			// Local paths are checked with File.exists directly, without checkAndCorrectFilePath.
			return sLocalFile.exists();	
		}
	}
		

	
	/** 
	 * @param url
	 * @return
	 */
	public static Document getFileAsDocument(String url) throws Exception {
		// Defaults forceWebPath to true, as the other one-argument overloads do.
		return getFileAsDocument(url, true);
	}	
	
	/** 
	 * @param url
	 * @return
	 */
	public static Document getFileAsDocument(String url, boolean forceWebPath) throws Exception {
		
			byte[] content = getFile(url,forceWebPath);				
			// Raw bytes go to XMLHandler, so detecting the character encoding is left to the
			// parser.
			return XMLHandler.createDocument(content);
	}	
	
	/** 
	 * @param url
	 * @return
	 */
	public static String getFileAsString(String url) throws Exception {
		// Defaults forceWebPath to true.
		return getFileAsString(url,true);
	}	
	
	/** 
	 * @param url
	 * @return
	 */
	public static String getFileAsString(String url, boolean forceWebPath) throws Exception {
		
			byte[] content = getFile(url,forceWebPath);
			try {
				// The bytes are decoded as UTF-8.
				return new String(content, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LOG.error("UnsupportedEncoding",e); //$NON-NLS-1$
				return new String(content, "UTF-8");
			} 
	}
	
	/**
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static byte[] getFile(String url) throws Exception {
		// Defaults forceWebPath to true.
		return getFile(url,true);
	}
	
	/**
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static byte[] getFile(String url, boolean forceWebPath) throws Exception {

		if (DBFileUtils.isDBFileURL(url)) {
			// Database URLs load through loadBytes, which throws when the file is missing in every
			// store it checks.
			return loadBytes(url,forceWebPath);
		} else{	
			IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
			// The local path is corrected first and then checked against the access rule, so a
			// disallowed path is logged and rejected before its existence is tested.
			url = fileSystemAccess.checkAndCorrectFilePath(url);
			if (fileSystemAccess.isFilePathAccessAllowed(url)) {
				File sLocalFile = new File(url);		
				if (!sLocalFile.exists()) {
					LOG.error("File " + sLocalFile.getAbsolutePath() + " Does Not Exist"); //$NON-NLS-1$ //$NON-NLS-2$
					throw new Exception("File Does Not Exist");
				}
				// The read is done by ClientCatalogUtilities from the corrected path.
				return ClientCatalogUtilities.LocalFileSystemLoadBinary(url);
			} else {
				LOG.error("Access to path " + url + " is not allowed"); //$NON-NLS-1$ //$NON-NLS-2$
				throw new Exception("Access to path " + url + " is not allowed"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
	
	/** 
	 * @param url
	 * @return
	 */
	public static InputStream getFileInputStream(String url)  throws Exception {
		
		if (DBFileUtils.isDBFileURL(url)) {
			// The whole database file is read into memory and then wrapped in a stream.
			byte[] targetBytes = loadBytes(url,true);
			return new ByteArrayInputStream(targetBytes);
		}
		else {	
			
			IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
			url = fileSystemAccess.checkAndCorrectFilePath(url);
			if (!fileSystemAccess.isFilePathAccessAllowed(url)) {
				LOG.error("Access to path " + url + " is not allowed"); //$NON-NLS-1$ //$NON-NLS-2$
				throw new Exception("Access to path " + url + " is not allowed"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			// Local paths get the same correction and access check as getFile, but a missing file
			// throws FileNotFoundException.
			File sLocalFile = new File(url);
			
			if (!sLocalFile.exists()) {
				throw new FileNotFoundException("File Does Not Exist");
			}
		
			// The caller owns the returned stream and must close it.
			return new BufferedInputStream(
		    		new FileInputStream(sLocalFile));
		}
	
	}
	
	
/**
 * @param url
 * @return
 */
	public static OutputStream getFileOutputStream(String url) throws Exception {
	
		if (DBFileUtils.isDBFileURL(url)) {
			// Database URLs get a DBFileOutputStream built on the URL; local paths go through the
			// access check below.
			return new DBFileOutputStream(url);
		}
		else {	
			IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
			url = fileSystemAccess.checkAndCorrectFilePath(url);
			if (!fileSystemAccess.isFilePathAccessAllowed(url)) {
				LOG.error("Access to path " + url + " is not allowed"); //$NON-NLS-1$ //$NON-NLS-2$
				throw new Exception("Access to path " + url + " is not allowed"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// FileOutputStream creates the file or truncates an existing one; the caller must
			// close the stream.
			return new BufferedOutputStream(
					new FileOutputStream(url));
		}
	}
	
	
	/**
	 * @return the shared engine user, created on first use
	 */
	private synchronized static User createXacuteEngineUser()
	{
		// Being synchronized and static, concurrent first calls build only one user; every later
		// call returns the cached one.
		if ( XACUTE_ENGINE == null )
		{
			// The same four role names appear again in the IllumLoginRoles attribute and must be
			// kept in step.
			String[] roles = { "SAP_XMII_Super_Administrator", "SAP_XMII_Developer", "SAP_XMII_Administrator", "SAP_XMII_User" };  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			
			Map<String, Object> attributes = new HashMap<String, Object>();
			// Language and locale are read from the JVM default when the user is first built, and
			// later changes to the default do not reach the cached user.
			attributes.put("Language", Locale.getDefault().getLanguage() );  //$NON-NLS-1$
			attributes.put("Locale", Locale.getDefault().toString() );     //$NON-NLS-1$
			attributes.put("FullName", "Xacute Engine" );   //$NON-NLS-1$ //$NON-NLS-2$
			attributes.put("Description", "Handles Xacute Execution" );    //$NON-NLS-1$ //$NON-NLS-2$
			
			attributes.put("IllumLoginRoles", "SAP_XMII_Super_Administrator, SAP_XMII_Developer, SAP_XMII_Administrator, SAP_XMII_User"); //$NON-NLS-1$ 
			
			User user = new User("hack");
			user.setAttributes(attributes);
			user.setRoleNames(roles);
			// The mime type is copied from the client's default token.
			user.setMimeType( ClientProperties.DEFAULT_TOKEN.getMimeType() );
			XACUTE_ENGINE = user;
		}
		return XACUTE_ENGINE;
	}

}
