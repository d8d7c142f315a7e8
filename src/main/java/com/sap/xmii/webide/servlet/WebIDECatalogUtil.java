/*
 * Carries out the WebIDE catalog's file operations: taking and releasing edit locks, listing
 * locks, downloading projects or folders as zip archives, refreshing single files, listing
 * projects, and creating folders, files and saved content. Most public entry points first check
 * the caller's UME permissions, then call FileManager, WebIDEFileManager, ProjectManager or
 * CatalogUtil. Results are written as a dataset through the IDataConsumer from QueryData, in the
 * order QueryBegin, DatasetStart, ProcessMetaData, one DataBegin/DataEnd pair per row, DatasetEnd,
 * QueryComplete. Zip downloads are built in a temporary file by recursing over the folder tree,
 * then copied to the HTTP response. The static logger is the only shared state.
 */
package com.sap.xmii.webide.servlet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.URIUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.content.ContentManager;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.common.CatalogUtil;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.sqlj.PathsDAO;
import com.sap.xmii.sqlj.ProjectDAO;
import com.sap.xmii.system.ContentListInfo;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileLockDetails;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.ProjectInfo;
import com.sap.xmii.system.ProjectManager;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.webide.core.WEBIDEUserDetails;
import com.sap.xmii.webide.system.WebIDEFileManager;
import com.sap.xmii.xacute.common.CatalogUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Util Class for Internal functions for WebIDE Catalog
 *
 */
public class WebIDECatalogUtil {
	/**
	 * The logger is created for WebIDECatalog, not for this class, so its entries are filed under
	 * the catalog servlet's class in the WEBIDECATALOG category.
	 */
	private static Logger LOG = new Logger(WebIDECatalog.class, LogCategory.WEBIDECATALOG);

	/**
	 * Send OUT the[UTF-8] encoded XML response for the Error occured
	 * 
	 * @param resp
	 *            Get reference for the response of httprequest
	 * @param error
	 *            Get reference for the error to be thrown to the user
	 */
	public static void displayError(HttpServletResponse resp, Throwable error) {
		// The response stream is wrapped in a UTF-8 writer, so the XML error text is encoded the
		// same way whatever the container's default charset is. The writer is closed here, so
		// nothing more can be written to the response afterwards.
		try {
			PrintWriter os = new PrintWriter(new OutputStreamWriter(resp.getOutputStream(), "UTF-8"));
			resp.setContentType("text/xml");
			os.print(CatalogUtil.buildErrorResponse(error.getMessage()));
			os.flush();
			os.close();
			// The original error is logged only after the response has been written; an encoding
			// or IO failure before this point logs that exception instead.
			LOG.error("WebIDECatalog Service Error", error);
		} catch (UnsupportedEncodingException e) {
			LOG.error(e);
		} catch (IOException e) {
			LOG.error(e);
		}
	}

	/**
	 * Send OUT the [UTF-8] encoded XML response for the Error occured
	 * 
	 * @param res
	 *            Get reference for the response of httprequest
	 * @param os
	 *            Writer for the response
	 * @param sMessage
	 *            get reference for the error message, intended for user
	 * 
	 */
	public static void displayError(HttpServletResponse res, PrintWriter os, String sMessage) {
		// Reuses the caller's writer when one is given and opens a UTF-8 writer only otherwise. A
		// null message is replaced by the text "Null" so the error builder always gets a string.
		// The finally block flushes and closes the writer in every case, including a writer
		// supplied by the caller.
		try {
			if (os == null)
				os = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
			if (sMessage == null)
				sMessage = "Null";
			res.setContentType("text/xml");
			os.print(CatalogUtil.buildErrorResponse(sMessage));
		} catch (UnsupportedEncodingException e) {
			LOG.error(e);
		} catch (IOException e) {
			LOG.error(e);
		} finally {
			if (os != null) {
				os.flush();
				os.close();
			}
		}
	}

	/**
	 * Generic Method to acquire lock for any kind of file.
	 * 
	 * 
	 * @param data
	 * 
	 * @param user
	 * 
	 * @param path
	 *            : type of String, for filepath
	 * 
	 * @throws Exception
	 */

	public static void handleAcquireLockForFile(QueryData data, User user, String path) throws Exception {
		// Both FileSystem write and WebIDE access are required; if either is missing, the method
		// throws before touching any file.
		if (user.hasPermission(new UMEPermissionActionManager("FileSystem", "write"))
				&& user.hasPermission(new UMEPermissionActionManager("WebIDE", "access"))) {
			String userName = user.getName();
			long fileID = -1;
			// A missing file is not treated as an exception: a fatal message goes into the message
			// store and an empty query is written.
			boolean fileExists = FileManager.exists(path);
			if (fileExists) {
				fileID = FileManager.getFileID(path, userName);
				// Lock sources are checked in order: a direct lock on the file, then a lock on its
				// companion .cemd file, then the file's NWDI check-out state. The NWDI check runs
				// only when no user name was found, and its result replaces the details
				// completely, carrying at most a message.
				WEBIDEUserDetails lockedUser = WebIDEFileManager.getUserForLockedFile(fileID);
				lockedUser = checkFileLockInSSCE(lockedUser, path, user);
				if (StringUtil.isEmpty(lockedUser.getUserName())) {
					DBFile selectedFile = FileManager.select(fileID);
					lockedUser = checkFileCheckedOutInNWDI(selectedFile, user.getName());
				}
				// Stays -1 whenever no lock is taken, is set to -2 when the caller already holds
				// the lock, and otherwise takes the value returned by insertOrUpdateFileLock.
				int isLockAquired = -1;
				MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "UserName", "Message", "Value" },
						new int[] { 1, 1, 4 });
				// One row is written with the columns UserName, Message and Value.
				IDataConsumer consumer = data.getBuilder();
				consumer.QueryBegin();
				consumer.DatasetStart();
				consumer.ProcessMetaData(myMetaData);
				consumer.DataBegin();
				// Four outcomes. A free file is locked for the caller and reported with the
				// caller's name. An NWDI message gives an empty name plus the message. A lock held
				// by the caller gives two empty strings and -2. A lock held by someone else gives
				// that user's name. For example, bob asking for a file locked by alice gets the
				// row ("alice", "", -1).
				if (StringUtil.isEmpty(lockedUser.getUserName()) && StringUtil.isEmpty(lockedUser.getMessage())) {
					isLockAquired = WebIDECatalogUtil.acquireLockForFile(data, fileID, userName);
					consumer.PrintString(userName);
					consumer.PrintString(""); // String in which cannot be edited
												// message for edit busy
				} else if (!StringUtil.isEmpty(lockedUser.getMessage())) {
					consumer.PrintString(""); // String in which cannot be edited
												// username for disabled edit
												// button
					consumer.PrintString(lockedUser.getMessage());
				} else if (StringUtil.equals(user.getName(), lockedUser.getUserName())) {
					isLockAquired = -2;
					consumer.PrintString("");
					consumer.PrintString("");
				} else {
					consumer.PrintString(lockedUser.getUserName());
					consumer.PrintString(""); // String for is locked indicator
				}
				consumer.PrintInteger(isLockAquired);
				consumer.DataEnd();
				consumer.DatasetEnd();
				consumer.QueryComplete();
			} else {
				data.getMessageStore().addFatalMessage("File does not Exists");
				WebIDECatalogUtil.writeMessageResponse(data);
			}
		} else {
			// Reached when either permission is missing; no dataset has been started at this
			// point.
			throw new Exception("Insufficient permission to edit the file");
		}
	}

	/**
	 * checking file lock in SSCE
	 * 
	 * @param lockedUser
	 * 
	 * @param path
	 * 
	 * @param user
	 * 
	 * @throws SQLException
	 * 
	 * @throws ServiceLocatorException
	 */

	private static WEBIDEUserDetails checkFileLockInSSCE(WEBIDEUserDetails lockedUser, String path, User user)
			throws SQLException, ServiceLocatorException {
		// The companion file is examined only when no direct lock holder was found; otherwise the
		// incoming details are returned unchanged.
		boolean fileExists = false;
		if (StringUtil.isEmpty(lockedUser.getUserName())) {
			// The companion name is the file path plus ".cemd". A mobile page maps to the desktop
			// page's companion, so "P/web/page_mobile.html" becomes "P/web/page_mobile.html.cemd"
			// and then "P/web/page.html.cemd".
			String cemdFileName = path + ".cemd";
			if (path.indexOf("_mobile.html") != -1) {
				cemdFileName = cemdFileName.replaceAll("_mobile.html", ".html");
			}
			// The resolved path is used only as a null test; when it is null the lock check is
			// skipped.
			Path cemdFilepath = CatalogUtilities.getPathForFile(cemdFileName, user.getName(), false);
			if (cemdFilepath != null) {
				fileExists = FileManager.exists(cemdFileName);
				if (fileExists) {
					long cemdFileID = FileManager.getFileID(cemdFileName, user.getName());
					// The holder of the companion file's lock replaces the details, so a lock on
					// the .cemd file is reported as a lock on the page itself.
					lockedUser = WebIDEFileManager.getUserForLockedFile(cemdFileID);
				}
			}
		}
		return lockedUser;
	}

	/**
	 * checking file lock checked out by other user in NWDI
	 * 
	 * @param selectedFile
	 * 
	 * @param userName
	 */
	private static WEBIDEUserDetails checkFileCheckedOutInNWDI(DBFile selectedFile, String userName) {
		// Only shared files, those with a non-empty remote path, can be blocked here. Such a file
		// is blocked when its state is not CheckedOutForEdit, or when it is checked out by a user
		// other than userName. A blocked result carries a message and IsWebId 2 but no user name;
		// an unblocked result is an empty details object.
		WEBIDEUserDetails lockedByUser = new WEBIDEUserDetails();
		boolean locked = false;
		String fileState = selectedFile.getState();
		String message = "";
		if(!StringUtil.isEmpty(selectedFile.getRemotePath())) {
			if (!"CheckedOutForEdit".equals(fileState)) {
				locked = true;
				message = "Shared file is not checked out in NWDI";
			} else if (!StringUtil.equals(userName, selectedFile.getCheckedoutBy())) {
				locked = true;
				message = "Shared file is  checked out by others in NWDI";
			}
		}
		if(locked) {
			lockedByUser.setMessage(message);
			lockedByUser.setIsWebId(2);
		}
		return lockedByUser;
	}

	/**
	 * WriteMessageResponse Util method
	 * 
	 * @param data
	 * 
	 */

	public static void writeMessageResponse(QueryData data) {
		// Begins and completes the query with no dataset. The lock and refresh paths call it after
		// adding a fatal message to the message store.
		IDataConsumer myBuilder = data.getBuilder();
		myBuilder.QueryBegin();
		myBuilder.QueryComplete();
	}

	/**
	 * acquire lock for file
	 * 
	 * @param data
	 * 
	 * @param fileID
	 * 
	 * @param webIdeUserName
	 * 
	 * @return
	 * 
	 * @throws SQLException
	 * 
	 * @throws ServiceLocatorException
	 */

	public static int acquireLockForFile(QueryData data, long fileID, String webIdeUserName)
			throws SQLException, ServiceLocatorException {
		// Returns the result of insertOrUpdateFileLock unchanged; handleAcquireLockForFile reports
		// that value in its Value column.
		return WebIDEFileManager.insertOrUpdateFileLock(fileID, webIdeUserName);
	}

	/**
	 * Get Locked files for user/folder
	 * 
	 * 
	 * @param data
	 * 
	 * @param user
	 * 
	 * @param folder
	 * 
	 * @param filename
	 * 
	 * @throws Exception
	 *             for any Exceptions encountered in this method
	 */
	public static void getLockedFilesForUser(QueryData data, User user, String folder, String filename)
			throws Exception {
		// Only WebIDE access is checked, and the lookups are always scoped to the caller's own
		// user name.
		if (!user.hasPermission(new UMEPermissionActionManager("WebIDE", "access"))) {
			throw new Exception("Insufficient permission to check locked files");
		}
		/** Metadata generation and definitions **/
		MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "UserID", "Name", "Path" },
				new int[] { 1, 1, 1 });
		IDataConsumer consumer = data.getBuilder();
		// The empty list is only a starting value; each lookup below replaces it.
		List<FileLockDetails> fileLockedList = new ArrayList<FileLockDetails>();
		consumer.QueryBegin();
		consumer.DatasetStart();
		consumer.ProcessMetaData(myMetaData);
		// The folder argument is a comma-separated list. Each folder is queried separately and its
		// rows go into the same dataset, so the result combines all folders and duplicates are
		// kept.
		if (!StringUtil.isNullOrEmpty(folder)) {
			String[] folderArr = folder.split(",");
			for (String name : folderArr) {
				fileLockedList = WebIDEFileManager.getUserLockedFiles(user.getName(), name);
				printLockDetails(fileLockedList, consumer);
			}
		}
		if (!StringUtil.isNullOrEmpty(filename)) {
			String[] nameArr = filename.split(",");
			for (String name : nameArr) {
				// Each entry is split at its last "/", so "Proj/web/app.js" is queried as folder
				// "Proj/web" and file "app.js". An entry must contain "/", because with none
				// substring(0, -1) throws.
				String path = name.substring(0, name.lastIndexOf("/"));
				String file = name.substring(name.lastIndexOf("/") + 1);
				fileLockedList = WebIDEFileManager.getUserLockedFiles(user.getName(), path, file);
				printLockDetails(fileLockedList, consumer);
			}
		}
		consumer.DatasetEnd();
		consumer.QueryComplete();
	}

	/**
	 * Util method for printing lock details
	 * 
	 * @param fileLockedList
	 *            list of LockDetails
	 * @param consumer
	 *            IDataConsumer
	 */
	private static void printLockDetails(List<FileLockDetails> fileLockedList, IDataConsumer consumer) {
		// An empty list adds no rows. The loop's update clause calls DataEnd, so every row is
		// closed after its three columns (user, file name, full path) are printed.
		if (!fileLockedList.isEmpty()) {
			FileLockDetails details;
			for (Iterator<FileLockDetails> iterator = fileLockedList.iterator(); iterator.hasNext(); consumer.DataEnd()) {
				details = iterator.next();
				consumer.DataBegin();
				String lockedUserName = details.getUser();
				consumer.PrintString(lockedUserName);
				consumer.PrintString(details.getFileName());
				consumer.PrintString(details.getFullPath());
			}
		}
	}

	/**
	 * Removes the lock held by the user for a folder (and its sub folders) or for a
	 * ';' separated list of files
	 * 
	 * @param data
	 *            QueryData
	 * @param user
	 *            User details
	 * @param rootPath
	 *            Root path of the folder, or the file paths
	 * @param type
	 *            "Folder" for a folder, anything else for files
	 * @param mask
	 *            Sub folder appended to the root path
	 */
	public static void releaseLockFromFiles(QueryData data, User user, String rootPath, String type, String mask)

			throws Exception {
		// Only WebIDE access is checked; locks are released only where they are held under the
		// caller's name.
		if (!user.hasPermission(new UMEPermissionActionManager("WebIDE", "access"))) {
			throw new Exception("Insufficient permission to release lock from file");
		}
		int result = 0;
		MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "Value" }, new int[] { 4 });
		IDataConsumer consumer = data.getBuilder();

		String userName = user.getName();
		// With type "Folder" and an empty root, releaseLockForFilesForDestination drops every lock
		// the user holds. Otherwise the mask is appended as a subfolder, for example "Proj" and
		// "web" giving "Proj/web". Locked IDs from that folder and all its subfolders are then
		// released in one call.
		if (StringUtil.equals("Folder", type)) {
			if (StringUtil.isEmpty(rootPath)) {
				result = WebIDEFileManager.releaseLockForFilesForDestination(userName);
			} else {
				if (!StringUtil.isEmpty(mask)) {
					rootPath = rootPath + "/" + mask;
				}
				List<Long> fileIds = WebIDEFileManager.getLockedFilesInFolder(rootPath, userName);
				handleReleaseLockForFolderAndSubFolders(rootPath, userName, fileIds);
				result = WebIDEFileManager.releaseFileLockedBy(fileIds, userName);
			}
		} else {
			// For any other type, rootPath is a ';' separated list of full file paths. For
			// example, "P/a.js;P/b.html" resolves to two file IDs that are released together.
			StringTokenizer tokenizer = new StringTokenizer(rootPath, ";");
			List<Long> fileIdList = new ArrayList<Long>();
			while (tokenizer.hasMoreElements()) {
				String fullFilePath = (String) tokenizer.nextElement();
				long fileID = FileManager.getFileID(fullFilePath, userName);
				fileIdList.add(fileID);
			}
			result = WebIDEFileManager.releaseFileLockedBy(fileIdList, userName);
		}
		// A single row carries the value returned by the release call.
		consumer.QueryBegin();
		consumer.DatasetStart();
		consumer.ProcessMetaData(myMetaData);
		consumer.DataBegin();
		consumer.PrintInteger(result);
		consumer.DataEnd();
		consumer.DatasetEnd();
		consumer.QueryComplete();
	}

	/**
	 * Walks the folder tree depth first, starting from the children returned by getPathList. It
	 * appends each folder's locked file IDs to the caller's list, which therefore collects the
	 * whole subtree before the single release call.
	 */
	private static void handleReleaseLockForFolderAndSubFolders(String rootPath, String userName, List<Long> fileIds)
			throws SQLException, ServiceLocatorException {
		List<Long> fileIDList = null;
		List<Path> paths = FileManager.getPathList(rootPath);
		for (Path path : paths) {
			String fullPath = path.getFullPath();
			fileIDList = WebIDEFileManager.getLockedFilesInFolder(fullPath, userName);
			fileIds.addAll(fileIDList);
			handleReleaseLockForFolderAndSubFolders(fullPath, userName, fileIds);
		}
	}

	/**
	 * Method for exporting project
	 * 
	 * @param data
	 *            QueryData
	 * @param user
	 *            User details
	 * @param name
	 *            Project Name
	 * 
	 */
	public static void exportProject(QueryData data, User user, String name, String type, String mask) throws Exception {
		// The permission check sits inside the try, so a refusal also reaches the caller wrapped
		// as "Export failed; ...".
		FileInputStream fis = null;
		OutputStream out = null;
		File f = null;
		try {
			if (!user.hasPermission(new UMEPermissionActionManager("Workbench", "content"))
					|| !user.hasPermission(new UMEPermissionActionManager("WebIDE", "access"))
					|| !user.hasPermission(new UMEPermissionActionManager("FileSystem", "read"))) {
				throw new Exception("Insufficient permission to import project");
			}
			// Every comma-separated name is validated before any zip is written. An empty entry
			// (as in "A,,B"), an unknown project, or a project with a component name stops the
			// whole export.
			String[] pName = name.split(",");
			for (int i = 0; i < pName.length; i++) {
				if (StringUtil.isNullOrEmpty(pName[i])) {
					throw new Exception("Invalid Parameters, no project name specified");
				}
				ProjectInfo project = ProjectManager.get(pName[i]);
				if (project == null) {
					throw new Exception("Invalid project name");
				}
				if (!StringUtil.isNullOrEmpty(project.getComponentName())) {
					throw new Exception("Unable to export a deployed project");
				}
			}
			// The archive is built in a temporary file first. The export uses checkForLock false,
			// so locked files are included, and treats the names as projects.
			f = File.createTempFile("ProjectTemp", "export");
			doExportForTypeAndMask(name, f.getAbsolutePath(), type, mask, false, user.getName(), true, "");
			HttpServletResponse response = data.getResponse();
			out = response.getOutputStream();
			fis = new FileInputStream(f);
			response.addHeader("Content-Disposition",
					"attachment; filename=Projects.zip");
			response.setContentType("application/x-zip");
			// The length comes from available() on the freshly opened file stream, before any byte
			// is read.
			response.setContentLength(fis.available());
			// Copies the archive to the response one byte at a time until read returns -1.
			for (int b = fis.read(); b != -1; b = fis.read()) {
				out.write(b);
			}
			out.flush();
		} catch (Exception e) {
			throw new Exception("Export failed; " + e.getLocalizedMessage());
		} finally {
			StringUtil.closeStream(out);
			StringUtil.closeStream(fis);
		}
		// Reached only after a successful export, because the catch block rethrows; the streams
		// have already been closed by the finally block.
		try {
			if (f != null)
				f.delete();
		} catch (Exception e) {
			LOG.warn("Unable to delete temporary file " + f.getAbsolutePath());
		}
	}

	/**
	 * Whatever the recursive writer throws, even an Error, is logged and rethrown as an Exception.
	 * The finally close writes the zip's central directory, so a partial archive is still closed.
	 */
	private static void doExportForTypeAndMask(String folderName, String zipName, String type, String mask,
			boolean checkForLock, String webideUsername, Boolean isProject, String includeFile) throws Exception {
		// Create a ZIP file for the folder
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipName));
		try {
			writeFilesForTypeAndMask(out, folderName, isProject, type, mask, checkForLock, webideUsername, includeFile);
		} catch (Throwable t) {
			LOG.warn("Export error: ", t);
			throw new Exception(t.getLocalizedMessage(), t);
		} finally {
			// Complete the ZIP file
			out.close();
		}
	}

	/**
	 * Writes one folder and recurses into its children. With isProjectName set, path is a project
	 * name, otherwise a folder path.
	 */
	private static void writeFilesForTypeAndMask(ZipOutputStream out, String path, boolean isProjectName, String type,
			String mask, boolean checkForLock, String webideUsername, String includeFile) throws Exception {
		// A comma list of projects is split, each project is exported by its own recursive call,
		// and this call returns without writing anything itself.
		if (isProjectName && path != null && path.indexOf(',') != -1) {
			for (String projectName : path.split(",")) {
				writeFilesForTypeAndMask(out, projectName, true, type, mask, checkForLock, webideUsername,
						includeFile);
			}
			return;
		}
		// Include names are reduced to the part after the last "/", so "P/web/a.js,P/b.js" becomes
		// ["a.js", "b.js"]. The match is on the bare file name, and recursive calls pass "", so
		// the filter applies only at the top level.
		List<String> includeFilesList = new ArrayList<String>();
		if (includeFile != null && !includeFile.isEmpty()) {
			String[] names = includeFile.split(",");
			for (int i = 0; i < names.length; i++) {
				includeFilesList.add(names[i].substring(names[i].lastIndexOf("/") + 1, names[i].length()));
			}
		}
		// Files of this folder are written only when no type is given; with a type, this level
		// only searches its children for the matching subfolder.
		if (!StringUtil.isNullOrEmpty(path) && StringUtil.isNullOrEmpty(type)) {
			// The folder's entry time is its modified time, or its created time if it was never
			// modified; project names are looked up in ProjectDAO, folders in PathsDAO.
			Timestamp mod = null;
			if (isProjectName) {
				ProjectInfo info = ProjectDAO.select(path);
				mod = (info.getModified() == null ? info.getCreated() : info.getModified());
			} else {
				Path info = PathsDAO.getPath(path);
				mod = (info.getModified() == null ? info.getCreated() : info.getModified());
			}
			// A name ending in "/" makes this a directory entry in the zip.
			ZipEntry entry = new ZipEntry(path + "/");
			entry.setTime(mod.getTime());
			out.putNextEntry(entry);
			out.closeEntry();

			List<DBFileInfo> files = FileManager.getFileListWithMask(path, mask);
			for (DBFileInfo fileInfo : files) {
				// When checkForLock is set, files locked by webideUsername (compared
				// case-insensitively) are left out; refreshFolder sets it, exportProject does not.
				if (checkForLock && webideUsername != null) {
					WEBIDEUserDetails lockedUser = WebIDEFileManager.getUserForLockedFile(fileInfo.getFileId());
					if (!StringUtil.isNullOrEmpty(lockedUser.getUserName())
							&& lockedUser.getUserName().equalsIgnoreCase(webideUsername)) {
						continue;
					}
				}
				if (includeFilesList != null && includeFilesList.size() > 0
						&& !includeFilesList.contains(fileInfo.getFileName())) {
					continue;
				} else {
					DBFile file = FileManager.select(fileInfo.getFileId());
					// Each file is stored as "folder/fileName", with the modified time, or the
					// created time as fallback, and its full byte content.
					entry = new ZipEntry(path + "/" + file.getFileName());
					Timestamp modified = file.getModified();
					if (modified == null) {
						modified = file.getCreated();
					}
					entry.setTime(modified.getTime());
					out.putNextEntry(entry);
					out.write(file.getBytes());
					out.closeEntry();
				}
			}
		}

		// Descends into each child folder. With a type, only the child whose full path equals name
		// + "/" + type, compared case-insensitively, is followed, and the type is cleared so that
		// child's whole subtree is written. For example, "Proj" with type "web" exports only
		// "Proj/web".
		String[] pName = path.split(",");
		for (String name : pName) {
			List<Path> paths = FileManager.getPathList(name);
			for (Path p : paths) {
				if (!StringUtil.isNullOrEmpty(type)) {
					if (p.getFullPath().equalsIgnoreCase(name + "/" + type)) {
						writeFilesForTypeAndMask(out, p.getFullPath(), false, null, mask, checkForLock,
								webideUsername, "");
					}
					continue;
				}
				writeFilesForTypeAndMask(out, p.getFullPath(), false, null, mask, checkForLock, webideUsername,
						"");
			}
		}
	}

	/**
	 * Exports the folder as a zip file into the response, leaving out files
	 * locked by the given user
	 */
	public static void refreshFolder(QueryData data, User user, String folderpath, String userName, String type,
			String mask, String isProject, String includeFile) {
		// The download name is the part after the last "\" or "/". "Proj/web" gives "web", and a
		// path with neither separator gives max(-1, -1) + 1 = 0, so the whole string is used.
		String folderName = folderpath
				.substring(Math.max(folderpath.lastIndexOf("\\"), folderpath.lastIndexOf("/")) + 1);
		FileInputStream fis = null;
		OutputStream out = null;
		File f = null;
		try {
			if (!user.hasPermission(new UMEPermissionActionManager("WebIDE", "access"))
					|| !user.hasPermission(new UMEPermissionActionManager("FileSystem", "read"))) {
				throw new Exception("Insufficient permission to refresh folder");
			}
			f = File.createTempFile(folderName + "temp", "export");
			// Locks are checked against the userName argument, not the logged-in user.
			// Boolean.valueOf treats null and anything other than "true", in any case, as false.
			doExportForTypeAndMask(folderpath, f.getAbsolutePath(), type, mask, true, userName,
					Boolean.valueOf(isProject), includeFile);
			HttpServletResponse response = data.getResponse();
			out = response.getOutputStream();
			fis = new FileInputStream(f);
			response.addHeader("Content-Disposition", "attachment; filename=" + folderName + ".zip");
			response.setContentType("application/x-zip");
			response.setContentLength(fis.available());
			for (int b = fis.read(); b != -1; b = fis.read()) {
				out.write(b);
			}
			out.flush();
		} catch (Exception e) {
			// Unlike exportProject, failures are not thrown here: a fatal message is stored and an
			// empty query is written.
			data.getMessageStore().addFatalMessage("Export failed, " + e.getLocalizedMessage());
			data.getBuilder().QueryBegin();
			data.getBuilder().QueryComplete();
		} finally {
			StringUtil.closeStream(out);
			StringUtil.closeStream(fis);
		}
		// The catch above does not rethrow, so this cleanup runs after both success and failure.
		try {
			if (f != null)
				f.delete();
		} catch (Exception e) {
			LOG.warn("Unable to delete temporary file " + f.getAbsolutePath());
		}
	}

	/**
	 * Refresh the Selected file in WebIDE
	 * 
	 * @param data
	 * @param user
	 * @param filepath
	 * @throws Exception
	 */
	public static void refreshFile(QueryData data, User user, String filepath) throws Exception {
		if (user.hasPermission(new UMEPermissionActionManager("WebIDE", "access"))
				&& user.hasPermission(new UMEPermissionActionManager("FileSystem", "read"))) {
			/** Metadata generation and definitions **/
			MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "Filepath", "Content" },
					new int[] { 1, 1 });
			IDataConsumer consumer = data.getBuilder();
			consumer.QueryBegin();
			consumer.DatasetStart();
			consumer.ProcessMetaData(myMetaData);
			// The dataset has already been started when a missing path throws
			// OBJECT_PATH_NOT_FOUND.
			boolean fileExists = FileManager.exists(filepath);
			if (!fileExists) {
				throw new LHException("OBJECT_PATH_NOT_FOUND");

			}
			long fileID = FileManager.getFileID(filepath, user.getName());
			WEBIDEUserDetails lockedUser = WebIDEFileManager.getUserForLockedFile(fileID);
			consumer.DataBegin();
			consumer.PrintString(filepath);
			String payload = "";
			// Content is returned only when the file is unlocked or locked by the caller (compared
			// case-insensitively). Otherwise the payload stays "", and the row holds the path with
			// empty content.
			if (StringUtil.isNullOrEmpty(lockedUser.getUserName())
					|| (!StringUtil.isNullOrEmpty(lockedUser.getUserName())
							&& lockedUser.getUserName().equalsIgnoreCase(user.getName()))) {
				CatalogUtilities.getPathForFile(filepath, user.getName(), false);
				DBFile file = FileManager.select(fileID);
				// The stored bytes are decoded as UTF-8 and then URI-encoded before being printed.
				payload = URIUtil.encode(new String(file.getBytes(), "UTF-8"));
			}
			consumer.PrintString(payload);
			consumer.DataEnd();
			consumer.DatasetEnd();
			consumer.QueryComplete();
		} else {
			throw new Exception("Insufficient permission to refresh file");
		}
	}

	/**
	 * Lists the projects visible in WebIDE, including the user's own MyContent
	 * project, which is created if missing
	 * 
	 * @param data
	 *            QueryData of type QueryData
	 * @param user
	 *            User
	 * @throws Exception
	 *             in case of Insufficient Permission
	 */

	public static void getCEProject(QueryData data, User user) throws Exception {
		if (user.hasPermission(new UMEPermissionActionManager("WebIDE", "access"))
				&& user.hasPermission(new UMEPermissionActionManager("FileSystem", "read"))) {
			/** Metadata generation and definitions **/
			MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "Name", "ParentFolderName", "Path",
					"ParentPath", "FileType", "MappedQueryTemplate" }, new int[] { 1, 1, 1, 1, 1, 1 });
			IDataConsumer consumer = data.getBuilder();
			List<Path> paths = null;
			List<ContentListInfo> infoList = new ArrayList<ContentListInfo>();
			Path path = null;

			/** to get MyContent folder path or to create MyContent folder **/
			String projectPath = "MyContent" + "_" + user.getName();
			path = FileManager.getPath(projectPath, -1L);
			if (path == null) {
				ProjectInfo info = new ProjectInfo(projectPath);
				info.setHidden(true);
				info.setReference("CEProject");
				long pathId = ProjectManager.create(info, user.getName());
				path = FileManager.getPath(pathId);
			}
			// The personal project is appended to the general project paths before role filtering,
			// so it goes through the same restrictions.
			paths = WebIDEFileManager.getProjectPaths();
			if (path != null) {
				paths.add(path);
			}
			paths = removeUnauthorizedProjects(user, paths);
			if (paths != null) {
				populateContentList(infoList, paths);
			}
			consumer.QueryBegin();
			consumer.DatasetStart();
			consumer.ProcessMetaData(myMetaData);
			// One row is written per remaining project: name, parent name, path, parent path, file
			// type and mapped query template.
			for (ContentListInfo info : infoList) {
				consumer.DataBegin();
				consumer.PrintString(info.getName());
				consumer.PrintString(info.getParentName());
				consumer.PrintString(info.getPath());
				consumer.PrintString(info.getParentPath());
				consumer.PrintString(info.getFileType());
				consumer.PrintString(info.getMappedQueryTemplate());
				consumer.DataEnd();
			}
			consumer.DatasetEnd();
			consumer.QueryComplete();

		} else {
			throw new Exception("Insufficient permission to see projects");
		}
	}

	/**
	 * private Util method to remove un authorised projects
	 * 
	 * @param user
	 * @param pathList
	 * @return
	 */
	private static List<Path> removeUnauthorizedProjects(User user, List<Path> pathList) {
		// A null or empty restriction list returns the input list as it is. A database failure
		// returns an empty list, so the user sees no projects. Otherwise projects whose path name
		// appears in the restriction list are dropped.
		List<String> unAuthorizedProjects = null;
		try {
			unAuthorizedProjects = ProjectManager.getProjectNotAllowedForRoles(user);
			if (unAuthorizedProjects == null || unAuthorizedProjects.isEmpty()) {
				return pathList;
			}
		} catch (SQLException SQLe) {
			LOG.error("Unable to read project restrictions for roles", SQLe);
			return new ArrayList<Path>();
		}
		List<Path> finalList = new ArrayList<Path>();
		Iterator<Path> iterator = pathList.iterator();
		while (iterator.hasNext()) {
			Path path = iterator.next();
			if (!unAuthorizedProjects.contains(path.getPathName())) {
				finalList.add(path);
			}
		}
		return finalList;
	}

	/**
	 * Adds the non deployed paths, except the reserved folders, to the content list
	 * 
	 * @param infoList
	 * @param paths
	 * @throws Exception
	 */
	private static void populateContentList(List<ContentListInfo> infoList, List<Path> paths) throws Exception {
		// Paths in the Deployed state (case-insensitive) are skipped, as are the reserved names
		// WEB, META-INF and MIIOBJ (exact case). A path whose parent cannot be found gets an empty
		// parent name and parent path. FileType is always set to "".
		for (Path path : paths) {
			if (!StringUtil.isNullOrEmpty(path.getState())
					&& ("Deployed").equalsIgnoreCase(path.getState())) {
				continue;
			}
			ContentListInfo info = new ContentListInfo();
			String name = path.getPathName();
			if (name.equals("WEB")
					|| (name.equals("META-INF"))
					|| (name.equals("MIIOBJ"))) {
				continue;
			}
			Path parent = FileManager.getPath(path.getParentId());
			info.setName(path.getPathName());
			info.setParentName((parent == null) ? "" : parent.getPathName());
			info.setPath(path.getFullPath());
			info.setParentPath(parent == null ? "" : parent.getFullPath());
			info.setFileType("");
			infoList.add(info);
		}
	}

	/**
	 * Util method to create folders made on WEBIDE
	 * 
	 * @param data
	 * @param user
	 * @param filePath
	 * @param folderName
	 * @param conn
	 * @throws Exception
	 * 
	 */
	public static void createFolder(QueryData data, User user, String filePath, String folderName,
			LocalServiceConnection conn) throws Exception

	{
		// Requires WebIDE access and FileSystem write. The name is rejected if it is empty, fails
		// validateFileName, or matches Content, WEB, META-INF or MIIOBJ in any case, and the check
		// runs before any dataset is started.
		if (user.hasPermission(new UMEPermissionActionManager("WebIDE", "access"))
				&& user.hasPermission(new UMEPermissionActionManager("FileSystem", "write"))) {
			MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "Value" }, new int[] { 4 });
			IDataConsumer consumer = data.getBuilder();
			if (folderName == null || folderName.length() == 0) {
				throw new LHException("No Folder Name Entered");
			} else if (!FileManager.validateFileName(folderName))
				throw new LHException(Workbench.getLocalizer().getMessage("XERR_INVALID_FOLDER_NAME"));
			else if ((folderName.equalsIgnoreCase("Content")
					|| (folderName.equalsIgnoreCase("WEB"))
					|| (folderName.equalsIgnoreCase("META-INF"))
					|| (folderName.equalsIgnoreCase("MIIOBJ"))))
				throw new LHException("RESERVED_FOLDER_NAME", folderName);
			String fullFolderPath = filePath + "/" + folderName;
			// The folder is created at filePath + "/" + folderName. The row's Value is 1 when
			// LocalCreateFolder reports success and 0 otherwise.
			boolean success = CatalogUtilities.LocalCreateFolder(fullFolderPath, user.getName());
			consumer.QueryBegin();
			consumer.DatasetStart();
			consumer.ProcessMetaData(myMetaData);
			consumer.DataBegin();
			if (success) {
				consumer.PrintInteger(1);
			} else {
				consumer.PrintInteger(0);
			}
			consumer.DataEnd();
			consumer.DatasetEnd();
			consumer.QueryComplete();
			return;
		}
		throw new Exception("Insufficient permission to create folder");

	}

	/**
	 * Util method to create file made on WEBIDE
	 * 
	 * @param data
	 * @param user
	 * @param filePath
	 * @param fileName
	 * @throws Exception
	 * 
	 */
	public static void createFile(QueryData data, User user, String filePath, String fileName) throws Exception

	{
		if (user.hasPermission(new UMEPermissionActionManager("WebIDE", "access"))
				&& user.hasPermission(new UMEPermissionActionManager("FileSystem", "write"))) {
			// The extension is the text after the last "."; a name without a dot, such as
			// "readme", yields the whole name and is rejected below.
			String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
			int isfileCreated = 1;
			String fullPath = filePath + "/" + fileName;
			// Only html, js and irpt files are accepted, and each is saved with empty content. A
			// save failure sets the result to 0 instead of throwing. After a successful save, the
			// new file is locked for its creator.
			if (extension.equalsIgnoreCase("html") || extension.equalsIgnoreCase("js")
					|| extension.equalsIgnoreCase("irpt")) {
				try {
					ContentManager.save(fullPath, new byte[] {}, user, false, null, true);
				} catch (Exception e) {
					isfileCreated = 0;
				}
				if (isfileCreated == 1) {
					long fileID = FileManager.getFileID(fullPath, user.getName());
					WebIDECatalogUtil.acquireLockForFile(data, fileID, user.getName());
				}
			} else {
				// Thrown before any dataset is started, so nothing is written for an unsupported
				// extension.
				throw new LHException("File extension not supported");
			}
			MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "Value" }, new int[] { 4 });
			IDataConsumer consumer = data.getBuilder();
			consumer.QueryBegin();
			consumer.DatasetStart();
			consumer.ProcessMetaData(myMetaData);
			consumer.DataBegin();
			consumer.PrintInteger(isfileCreated);
			consumer.DataEnd();
			consumer.DatasetEnd();
			consumer.QueryComplete();
			return;
		}
		throw new Exception("Insufficient permission to create file");
	}

	/**
	 * Save all files from WebIDE
	 * 
	 * @param data
	 * @param user
	 * @param content
	 * @param req
	 * @throws Exception
	 * 
	 */
	public static void saveFiles(QueryData data, User user, String content, HttpServletRequest req) throws Exception {
		if (user.hasPermission(new UMEPermissionActionManager("FileSystem", "write"))
				&& user.hasPermission(new UMEPermissionActionManager("WebIDE", "access"))) {
			MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "FileName", "Status" },
					new int[] { 1, 1 });
			IDataConsumer consumer = data.getBuilder();
			consumer.QueryBegin();
			consumer.DatasetStart();
			consumer.ProcessMetaData(myMetaData);
			// Content must be a JSON array; Gson throws when the text is not valid JSON or not an
			// array, by which time the dataset has already begun.
			JsonArray jsonContent = new JsonParser().parse(content).getAsJsonArray();
			Document returnDoc = null;
			if (jsonContent != null && jsonContent.isJsonArray()) {
				// Each object is saved under its ObjectName, with the whole object serialized as
				// the payload; array elements that are not objects produce no row.
				for (JsonElement element : jsonContent) {
					if (element != null && element.isJsonObject()) {
						JsonObject contentObject = (JsonObject) element;
						returnDoc = CatalogUtil.doSave(req, null, contentObject.get("ObjectName").getAsString(),
								contentObject.toString(), false, false, null, false);
						Element rowsets = returnDoc.getDocumentElement();
						if (rowsets != null) {
							Element messages = XMLHandler.getElementByTagName(rowsets, "Messages");
							consumer.DataBegin();
							// Success is decided by comparing the first child text of the returned
							// Messages element, case-insensitively, with the localized
							// OBJECT_SAVE_SUCCESS message. Any other text records the file as
							// "Failed".
							if (messages.getFirstChild().getTextContent().equalsIgnoreCase(
									SessionHandler.getLocalizer(req).getMessage("OBJECT_SAVE_SUCCESS"))) {
								consumer.PrintString(contentObject.get("ObjectName").getAsString());
								consumer.PrintString("Success");
							} else {
								consumer.PrintString(contentObject.get("ObjectName").getAsString());
								consumer.PrintString("Failed");
							}
							consumer.DataEnd();
						}
					}
				}
			}
			consumer.DatasetEnd();
			consumer.QueryComplete();
			return;
		}
		throw new Exception("Insufficient permission to save the file");
	}
}
