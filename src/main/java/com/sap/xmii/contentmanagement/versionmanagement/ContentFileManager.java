package com.sap.xmii.contentmanagement.versionmanagement;

import com.sap.di.sdic.DiLocation;
import com.sap.di.sdic.DiManager;
import com.sap.di.sdic.exception.DiException;
import com.sap.di.sdic.repository.DiActivity;
import com.sap.di.sdic.repository.DiFile;
import com.sap.di.sdic.repository.DiObjectStateEnum;
import com.sap.di.sdic.repository.DiRevision;
import com.sap.di.sdic.repository.DiVersionHistory;
import com.sap.di.sdic.repository.DiVersionedFile;
import com.sap.di.sdic.repository.DiVersionedResource;
import com.sap.di.sdic.repository.DiVersionedResourceStateEnum;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.VersionHistoryObject;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.NWDIPropertyManager;
import com.sap.xmii.common.CatalogUtil;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.contentmanagement.exception.ContentManagementException;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.kpi.utils.KPIUtilities;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.sqlj.FileDAO;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ContentFileManager {
	
	private static final Logger LOG = new Logger(ContentFileManager.class, LogCategory.CONTENT_MANAGEMENT);
	private static Logger PERFORMANCE_LOG = new Logger(ContentFileManager.class, LogCategory.CONTENT_MANAGEMENT_PERFORMANCE);
	private static ResourceStateUpdater STATE_UPDATER = ResourceStateUpdater.getInstance(LOG);

	private static PerformanceLogger PLOG = new PerformanceLogger(ContentFolderManager.class);
	
	
	/**
	 * Syncs the file in the local database with the file in the DC. First retrieves a 
	 * DiVersionedFile from the DC using the manager and location details and the data in fileInfo.
	 * Sync is called with the retrieved file.
	 * @param diManager The DiManager object.
	 * @param scName The name of the SC in which the file is in.
	 * @param scVendor The vendor name of the SC in which the file is in.
	 * @param dcName The name of the DC.
	 * @param dcVendor The vendor name of the DC.
	 * @param fileInfo The DBFile of the file.
	 * @param user The current user's user object (the user defined by username/password)
	 * @param dropAndRecreate Passed on to the sync of the retrieved file.
	 * @throws com.sap.xmii.system.ServiceLocatorException 
	 * @throws com.sap.di.sdic.exception.DiException 
	 * @throws IOException
	 * @throws ContentManagementException
	 * @throws SQLException 
	 */
	public static void sync(DiManager diManager, String scName, String scVendor, String dcName, String dcVendor, DBFile fileInfo, User user, boolean dropAndRecreate)
		throws DiException, ContentManagementException, IOException, ServiceLocatorException, SQLException {

		if(PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("START -- ContentFileManager [sync(DiManager, String, String, String, String, DBFile)] -- Time -- "+System.currentTimeMillis());
		}	

		// A null fileInfo fails here before the DC is contacted, since its remote path is needed
		// for the lookup.
		if (fileInfo == null) {
			throw new ContentManagementException("No file defined for sync, action cannot be performed");
		}

		DiLocation loc = diManager.location();
		// The cast assumes the remote path names a file; a folder resource at this path would fail
		// with a ClassCastException rather than a ContentManagementException.
		DiVersionedFile file = (DiVersionedFile) loc.getVersionedResource(scName, scVendor, dcName, dcVendor, fileInfo.getRemotePath());
		if (file != null) {
			sync(file, fileInfo, diManager, user, dropAndRecreate);
		} else {
			// A file missing from the DC is removed locally only when nobody has it checked out; a
			// checked-out local copy is kept so pending work is not lost.
			if(StringUtil.isNullOrEmpty(fileInfo.getCheckedoutBy())) {
				FileManager.delete(fileInfo.getPath(), fileInfo.getFileName());
			}
		}
		if(PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("END -- ContentFileManager [sync(DiManager, String, String, String, String, DBFile)] -- Time -- "+System.currentTimeMillis());
		}
	}

	/**
	 * Checks if the state of {@code file} is NotCheckedOut. If so, then this file is synced with the DC by retrieving 
	 * all the needed data out of {@code file} and putting it in {@code fileInfo}. Then, saves {@code fileInfo} to the 
	 * database. If not, updates the state of {@code fileInfo} and throws a ContentManagementException.
	 * If the files path is an MDO path, the definition is saved through the MDOManager.
	 * @param file The DiVersionedFile that needs to be synced.
	 * @param fileInfo The DBFile that needs to be synced.
	 * @param diManager The DiManager object.
	 * @param user The user who is syncing the file.
	 * @param dropAndRecreate True if fileInfo is Kpi definition or MDOPersistentDefinition and the cache of related datasets 
	 * should be dropped and reacreated when synchronized
	 * @throws IOException
	 * @throws ServiceLocatorException 
	 * @throws DiException 
	 * @throws ContentManagementException 
	 * @throws SQLException 
	 */
	public static void sync(DiVersionedFile file, DBFile fileInfo, DiManager diManager, User user, boolean dropAndRecreate) throws DiException, IOException, ServiceLocatorException, SQLException, ContentManagementException {
		
		if(PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("START -- ContentFileManager [sync(DiVersionedFile, DBFile)] -- Time -- "+System.currentTimeMillis());
		}	

		DiObjectStateEnum objectState = file.getObjectState();
		// Only a resource nobody has checked out is copied into the local database; any other
		// state refreshes the local state and then fails the sync.
		if(objectState.equals(DiObjectStateEnum.NOT_CHECKED_OUT)) {
			byte[] fileContent = getContent(file);
			Timestamp modifiedDate = new Timestamp(file.getLastModified().getTime());
			// The DC sequence number becomes the local version string, e.g. sequence 7 is stored
			// as "7".
			String version = String.valueOf(file.getSequenceNumber());
			String modifiedBy = file.getCreatorName();

			fileInfo.setBytes(fileContent);
			// A synced file is by definition not checked out, so any leftover checkout marker is
			// cleared before saving.
			fileInfo.setCheckedoutBy(null);// Just in case it was set. Shouldn't be set but we make sure anyway.
			fileInfo.setVersion(version);
			fileInfo.setModifiedBy(modifiedBy);
			fileInfo.setModified(modifiedDate);
			fileInfo.setState("NotCheckedOut");
			fileInfo.setResourceID(file.getResourceID());

			// MDO definitions are saved through MDOManager so their dataset handling runs; plain
			// files go straight to the file table.
			if(fileInfo.getPath().isMDOPath()) {
				try {
					ContentResourceInfo info = new ContentResourceInfo();
					info.setModified(modifiedDate);
					info.setModifiedBy(modifiedBy);
					info.setRemotePath(file.getDCRelativePath());
					info.setResourceID(file.getResourceID());
					info.setState("NotCheckedOut");
					info.setVersion(version);
					// The content is decoded as UTF-8, so a definition stored in the DC in another
					// encoding would be misread here.
					MDOManager.saveDefinition(fileInfo.getPathAndName(), new String(fileContent, "UTF-8"), info, user, false, false);

				} catch(Exception e) {
					// If the MDO save fails for any reason, the raw file is still written so the
					// sync itself does not fail.
					LOG.error("Failed to drop and remap cache for " + fileInfo.getPathAndName(), e);
					//If for some reason the saving with the dataset cache fails, the saving must succeed so save the file anyway.
					FileDAO.updateFile(fileInfo);
				}
			} else {
				FileDAO.updateFile(fileInfo);
			}
			
			try{
				// Runs for every synced file after it has been saved, because the dataset update
				// reads the stored file by its id; any failure is rethrown as a
				// ContentManagementException carrying only the message.
				MDOManager.updateDataset(fileInfo.getFileId(), user, true, dropAndRecreate);
			}
			catch(Exception e){
				throw new ContentManagementException(e.getMessage());
			}
			
			if(PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("END -- ContentFileManager [sync(DiVersionedFile, DBFile)] -- Time -- "+System.currentTimeMillis());
			}
			
			return;
		} else {	
			//If the state of the resource changed to checked out, we need to update the DBFileInfo state maintained in the IlluminatorDB
			List<DBFileInfo> fileList = new ArrayList<DBFileInfo>();
		   	fileList.add(fileInfo);
	   		// The local state is refreshed before the exception, so the caller sees the current
	   		// checkout state even though the sync fails.
	   		STATE_UPDATER.updateFilesState(fileList, diManager, user);
			throw new ContentManagementException("FILE_SYNC_ERROR", new Object[] {file.getObjectState()});
	   }
	}

	/**
	 * Attempts to create a file resource in the DC and add it to version control in the given activity. Fails if 
	 * its parent does not exist, or if its parent is checked out for create or edit in a different activity.
	 * @param manager The DiManager object.
	 * @param scName The SC name of files' SC
	 * @param scVendor The vendor name of files' SC
	 * @param dcName The name of files' DC
	 * @param dcVendor The vendor name of files' DC
	 * @param path The relative path (relative to src) of the file to be created.
	 * @param activity The activity in which the file should be created and checked out for create into.
	 * @return The created file
	 * @throws Exception
	 */
	public static DiVersionedResource createFile(DiManager manager, String scName, String scVendor, String dcName, String dcVendor, String path, DiActivity activity)
			throws Exception {
				
		DiLocation loc = manager.location();
		
		// Check if the parent of the resource exists
		String parent = getParentRemotePath(path);
		// The parent must already exist in the DC; a missing parent is reported with the same
		// message key as a parent created in another activity.
		DiVersionedResource parentResource = loc.getVersionedResource(scName, scVendor, dcName, dcVendor, parent);
		
		if(parentResource == null) {
			throw new ContentManagementException("PARENT_RESOURCE_CCR_DIFF_ACTIVITY", new Object[] {path});
		}
		
		// If the parent resource is checked out, it must be part of the same activity
		boolean isParentInSameActivity = false;
		// A parent that is checked out for create or edit must belong to this activity, otherwise
		// checking the child into a different activity would split the change.
		if(parentResource.getVersionState().equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_CREATE) || parentResource.getVersionState().equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_EDIT)) {
			DiVersionedResource[] elements = activity.getActivityResources();
			// When the activity reports no resources, the same-activity check is skipped and
			// creation goes ahead.
			if(elements != null) {
				for(DiVersionedResource element : elements) {
					// The parent counts as in the activity when any activity resource has exactly
					// the parent's DC-relative path.
					if(element.getDCRelativePath() != null && element.getDCRelativePath().equals(parent)) {
						isParentInSameActivity = true;
					}
				}
				if(! isParentInSameActivity) {
					if(parentResource.getVersionState().equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_CREATE)) {
						throw new ContentManagementException("PARENT_RESOURCE_CCR_DIFF_ACTIVITY", new Object[] {path});
					} else {
						throw new ContentManagementException("PARENT_RESOURCE_CED_DIFF_ACTIVITY", new Object[] {path});
					}
				}
			}
		}
		//perform file create and check out for create
		DiFile file = loc.createFile(scName, scVendor, dcName, dcVendor, path);
		// Creating the file and adding it to version control happen in two steps; the returned
		// resource is the one checked out for create in the given activity.
		return file.addToVersionControl(activity);		
	}
	
	/*
	 * Retrieve the assumed parent in the remote path
	 * if path is Virtual:/23507/MDOTransactionsublog, parent is Virtual:/23507
	 */
	private static String getParentRemotePath(String path) {
		// A path without a slash is treated as lying directly under "src", e.g. "a.xml" gives
		// parent "src"; "x/y/z.xml" gives "x/y".
		int index = path.lastIndexOf('/');
		if(index == -1) {
			return "src";
		} else {
			String parentPath = path.substring(0, index);
			return parentPath;
		}
	}
		
	/**
	 * Attempts to perform check out for delete on the specified file.  Fails if the file does not exist in the 
	 * DC, or if it is already checked out.
	 * @param diManager The DiManager object of the currently logged in user.
	 * @param scName The SC name of files' SC
	 * @param scVendor The vendor name of files' SC
	 * @param dcName The name of files' DC
	 * @param dcVendor The vendor name of files' DC
	 * @param path The path of the file's resource to be checked out for delete.
	 * @param activity The activity in which the file is to be checked out for delete.
	 * @exception Exception
	 */
	public static void deleteFile(DiManager diManager, String scName, String scVendor, String dcName, String dcVendor, 
		String path, DiActivity activity) throws Exception  {

		DiLocation loc = diManager.location();	
		// Only the DC is changed here; the local database row is not updated by this method.
		DiVersionedResource file = (DiVersionedFile) loc.getVersionedResource(scName, scVendor, dcName, dcVendor, path);
		// Before we proceed with the delete, we need to be sure the file still exists in the DC.
		if  (file == null) {
			throw new ContentManagementException("RESOURCE_NOT_AVAILABLE_IN_SOURCE_CONTROL");
		}
		DiObjectStateEnum objectState = file.getObjectState();

		// Checkout for delete is allowed only when nobody holds the file; otherwise the error
		// names the other checkouters.
		if(objectState.equals(DiObjectStateEnum.NOT_CHECKED_OUT)) {
			file.checkOutForDelete(activity);
			return;
		} else {
			String checkedOutBy = ContentManagementCommonUtilities.foreignCheckouters(file);
			throw new ContentManagementException("RESOURCE_IS_CHECKED_OUT", new Object[] {checkedOutBy});
		}
	}
	
	/**
	 * Reverts the specified file if file exists in the DC.
	 * @param diManager The DiManager object of the currently logged in user.
	 * @param scName The SC name of files' SC
	 * @param scVendor The vendor name of files' SC
	 * @param dcName The name of files' DC
	 * @param dcVendor The vendor name of files' DC
	 * @param path The path of the file's resource to be reverted.
	 * @param sClass The class of this file in the Illuminator DB.
	 * @param sObjectName The name of this file in the Illuminator DB.
	 * @exception Exception
	 */
	public static void revertFile(DiManager diManager, String scName, String scVendor, String dcName, String dcVendor, String path, String sClass, String sObjectName) throws Exception {

		DiLocation loc = diManager.location();
		DiVersionedFile file = (DiVersionedFile) loc.getVersionedResource(scName, scVendor, dcName, dcVendor, path);
		// Before we proceed with the revert, we need to be sure the file still exists in the DC.
		if  (file == null) {
			throw new ContentManagementException("RESOURCE_NOT_AVAILABLE_IN_SOURCE_CONTROL");
		}

		DiObjectStateEnum objectState = file.getObjectState();
		DiVersionedResourceStateEnum versionState = file.getVersionState();

		//Check in/uncheckout a created file
		if (objectState.equals(com.sap.di.sdic.repository.DiObjectStateEnum.CHECKED_OUT_BY_USER) && versionState.equals(com.sap.di.sdic.repository.DiVersionedResourceStateEnum.CHECKED_OUT_FOR_CREATE)) {
			FileManager.updateFileInfo(null, null, sClass, sObjectName, "SharedLocal");
		} else {
			// Any other file keeps its remote path and returns to "NotCheckedOut".
			FileManager.updateFileInfo(null, path, sClass, sObjectName, "NotCheckedOut");
		}

		// The local record is updated before the DC checkout is undone; if the undo fails, the
		// local state has already changed.
		file.uncheckOut();
	}
	
	/**
	 * This method will list all the version history of a file. Note that the check out/in and the version control of the DB file is in no way connected to the 
	 * versions returned. We simply return the versions associated with the DiVersionedResource in the DC. 
	 * Note that revisions with versions greater than the version number of the DiVersionedResource will not be added 
	 * to the version history list.
	 * @param diManager The DiManager object, must be previously gotten from the manager.
	 * @param scName The name of the SC that the resource we are getting the version histroy for is located in.
	 * @param dcName The name of the DC that the resource we are getting the version histroy for is located in.
	 * @param filePath The location of the resource that we are getting the version history for.
	 * @return An array list of VersionHistory object that contains all the versions of the resource in the DC.
	 */
	public static ArrayList<VersionHistoryObject> getVersionHistory(DiManager diManager, String scName, String scVendorName, String dcName, String dcVendorName, String filePath) throws Exception {	
		ArrayList<VersionHistoryObject> versionHistoryList = new ArrayList<VersionHistoryObject>();
		VersionHistoryObject vho;
		DiLocation location = diManager.location();

	    DiVersionedResource resource = location.getVersionedResource(scName, scVendorName, dcName, dcVendorName, filePath);

		if(resource == null){
			throw new ContentManagementException("RESOURCE_NOT_AVAILABLE_IN_SOURCE_CONTROL");
		}
		
		DiVersionHistory history = resource.getVersionHistory();
		
		// A resource with no history yields an empty list rather than an error.
		if(history == null) {
			return versionHistoryList;
		}
		
		DiRevision[] revisions = history.getRevisions();
		int version = resource.getSequenceNumber();
		int currentVersion;
		
		for(int i = 0; i < revisions.length; i++){
			try {
				// A revision number that is not an integer throws NumberFormatException, which the
				// DiException handler does not catch, so the whole call fails.
				currentVersion = Integer.parseInt(revisions[i].getRevisionSequenceNumber());
				// Only get the versions before the active version (If the current DC version is 4 we will not add 5, 6, etc to the version list)
				if (currentVersion <= version) {
					vho = new VersionHistoryObject();
					vho.setUsername(revisions[i].getCreatorName());
					if (revisions[i].getCreatingActivity() != null) {
						vho.setActivityName(revisions[i].getCreatingActivity().getDisplayName());
					    vho.setActivityDescription(revisions[i].getCreatingActivity().getDescription());
					}
					else {
						// A revision without a creating activity is still listed, with "Empty" as
						// its activity name and description.
						LOG.warn("Could not find creating activity for " + revisions[i] + "in the repository." + "Setting to blank");
						vho.setActivityName("Empty"); //put blank for activity name and description
						vho.setActivityDescription("Empty");
					}
					vho.setCheckinDate(revisions[i].getCreationDate().toString());
					vho.setVersionNumber(revisions[i].getRevisionSequenceNumber());
					versionHistoryList.add(vho);
				}
			} catch (DiException exe) {
				LOG.warn("Did not add version " + revisions[i].getRevisionSequenceNumber() + " to version history list. " + exe.getLocalizedMessage());
			}
		}
		
		// Sorting relies on the natural ordering of VersionHistoryObject.
		Collections.sort((List<VersionHistoryObject>) versionHistoryList);
		return versionHistoryList;
	}
	
	/**
	 * This method will sync the illuminator DB with revision taken from the DC (not necessarily the active version). 
	 * @param req - The servlet request that will be used to perform the save.
	 * @param diManager The DiManager object, must be previously gotten from the manager.
	 * @param scName The name of the SC that the resource we are getting the version histroy for is located in.
	 * @param scVendorName The vendor of the SC that the resource we are getting the version histroy for is located in.
	 * @param dcName The name of the DC that the resource we are getting the version histroy for is located in.
	 * @param dcVendorName The vendor of the DC that the resource we are getting the version histroy for is located in.
	 * @param filePath The location of the resource that we are getting the version history for.
	 * @param versionNumber The number/revision that we want to sync to.
	 * @param sObjectName The highest level of the object name (the level just above the .xml). For example, if a file is located and called com.sap.SampleFile.xml,
	 *                     this will simply return 'SampleFile'.
	 * @param sClass The class that this file is associated with in the illuminator DB.
	 * @throws Exception
	 */
	public static void syncToRevision(HttpServletRequest req, DiManager diManager, String scName, String scVendorName, String dcName, String dcVendorName, String filePath, 
			int versionNumber, String sObjectName, String sClass, User user, boolean dropAndRecreate) throws Exception {
			//Step 1: Get the file from the DC
			DBFile fileInfo = FileDAO.selectFileByRemotePath(filePath);
			DiLocation location = diManager.location();
			DiVersionedResource resource = location.getVersionedResource(scName, scVendorName, dcName, dcVendorName, filePath);

			if(resource == null) {
				throw new ContentManagementException("RESOURCE_NOT_AVAILABLE_IN_SOURCE_CONTROL");
			}
			
			DiRevision[] revisions = resource.getVersionHistory().getRevisions();
			

			for(int i = 0; i < revisions.length; i++) {
				DiRevision revision = revisions[i];
				// Every revision whose number matches is saved, not only the first one.
				if (Integer.parseInt(revision.getRevisionSequenceNumber()) == versionNumber) {
					DiVersionedFile file = (DiVersionedFile) revision.getVersionedResource();
					byte[] fileContent = getContent(file);
					fileInfo.setBytes(fileContent);
					String version = String.valueOf(file.getSequenceNumber());
					// The revision's creation date, not its last-modified date, becomes the local
					// modified time.
					Timestamp modifiedDate = new Timestamp(file.getCreationDate().getTime());
					ContentResourceInfo info = new ContentResourceInfo();
					info.setVersion(version);
					info.setResourceID(file.getResourceID());
					info.setModified(modifiedDate);
					info.setModifiedBy(file.getCreatorName());
					
					// For KPI and MDO persistent definitions the drop-and-recreate flag is written
					// into the definition XML before saving, so the save applies it to the cached
					// datasets.
					if (FileConstants.isKPI(sClass)) {
						KPIDefinition definition = KPIUtilities.xmlToDefinition(XMLHandler.createDocument(fileInfo.getContent()));
						definition.setDropAndRemapCache(dropAndRecreate);
						fileInfo.setContent(XMLHandler.outputXMLDoc(KPIUtilities.definitionToXML(definition)));
					} else if(sClass.equalsIgnoreCase("MDOPersistentDefinition")) {
						MDODefinition definition = MDOUtilities.xmlToDefinition(XMLHandler.createDocument(fileInfo.getContent()));
						definition.setDropAndRemapCache(dropAndRecreate);
						fileInfo.setContent(XMLHandler.outputXMLDoc(MDOUtilities.definitionToXML(definition)));
					}
					//Step 2: Put the file into illuminatorDB 
					CatalogUtil.doSave(req, sClass, sObjectName, Base64Util.encodeString(fileInfo.getContent()), false, false, info, false);					   		   		
					
					// Global memory files also refresh the shared memory cache of their project
					// with the raw revision bytes, not the rewritten XML.
					if("GlobalMemory".equals(fileInfo.getFileType())) {
						    ContentManagementCommonUtilities.updateSharedMemoryCache(ContentManagementCommonUtilities.getProjectNameFromPath(fileInfo.getPath().getFullPath()), fileContent);
					}
				}	
			}			
	}
	
	/**
	 * Returns the file which is at a specified revision. This is a preview of the file and does not affect the 
	 * Illuminator DB file.
	 * @param diManager The DiManager from which the DiLocation will be retrieved. The DiManager must be gotten in
	 * the respective ContentManager.getDiManager method.
	 * @param scName The name of the SC containing the file.
	 * @param scVendorName The vendor name of the SC containing the file.
	 * @param dcName The name of the DC containing the file.
	 * @param dcVendorName The vendor name of the DC containing the file.
	 * @param filePath The path of the file to be previewed
	 * @param versionNumber The DC sequence number of the file.
	 * 
	 * @return The file at the given revision.
	 * @throws Exception
	 */
	public static DiVersionedFile preview(DiManager diManager, String scName, String scVendorName, String dcName, String dcVendorName, String filePath, int versionNumber) throws Exception {
		DiLocation location = diManager.location();
		DiVersionedResource resource = location.getVersionedResource(scName, scVendorName, dcName, dcVendorName, filePath);

		if(resource == null) {
			throw new ContentManagementException("RESOURCE_NOT_AVAILABLE_IN_SOURCE_CONTROL");
		}
		
		DiRevision[] revisions = resource.getVersionHistory().getRevisions();
		DiVersionedFile file = null;
		
		for(int i = 0; i < revisions.length; i++) {
			DiRevision revision = revisions[i];
			// When several revisions match the number, the last match wins; no match throws the
			// same error as a missing resource.
			if (Integer.parseInt(revision.getRevisionSequenceNumber()) == versionNumber) {
				file = (DiVersionedFile) revision.getVersionedResource();
			}	
		}	
		
		if (file != null) {
			return file;
		} else {
			throw new ContentManagementException("RESOURCE_NOT_AVAILABLE_IN_SOURCE_CONTROL");
		}
				
	}
	
	/**
	 * Attempts to check out the file specified by the given remote path for edit. If the resource does not exist in 
	 * the source control or it is checked out, a ContentManagementException is thrown.
	 * @param diManager The DiManager object of the currently logged in user.
	 * @param scName The SC name of files' SC
	 * @param scVendor The vendor name of files' SC
	 * @param dcName The name of files' DC
	 * @param dcVendor The vendor name of files' DC
	 * @param path The path of the file's resource to be checked out for edit.
	 * @param activity The activity in which the file is to be checked out for edit.
	 * @exception Exception
	 */
	public static DiVersionedFile checkoutFile(DiManager diManager, String scName, String scVendor, String dcName, String dcVendor, String path, DiActivity activity) throws Exception {
		if(PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("START -- ContentFileManager [checkoutFile()] -- Time -- "+System.currentTimeMillis());
		}	

		DiLocation loc = diManager.location();
		DiVersionedFile file = (DiVersionedFile) loc.getVersionedResource(scName, scVendor, dcName, dcVendor, path);
		
		if(file == null) {
			throw new ContentManagementException("RESOURCE_NOT_AVAILABLE_IN_SOURCE_CONTROL");
		}
		
		DiObjectStateEnum objectState = file.getObjectState();

		// Checkout for edit is allowed only when nobody holds the file; otherwise the error names
		// the other checkouters.
		if(objectState.equals(DiObjectStateEnum.NOT_CHECKED_OUT)) {
			file.checkoutForEdit(activity, true);
			
			if(PERFORMANCE_LOG.isDebugEnabled()) {
				PERFORMANCE_LOG.debug("END -- ContentFileManager [checkoutFile()] -- Time -- "+System.currentTimeMillis());
			}	
			return file;
		} else {
			String checkedOutBy = ContentManagementCommonUtilities.foreignCheckouters(file);
			throw new ContentManagementException("RESOURCE_IS_CHECKED_OUT", new Object[] {checkedOutBy});
		}
	}
	
	/**
	 * Returns the content of the DiVersionedFile as a byte array.
	 * @param file DiVersionedFile to retreive content from.
	 */
	public static byte[] getContent(DiVersionedFile file) throws DiException, IOException {
		if(PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("START -- ContentFileManager [getContent()] -- Time -- "+System.currentTimeMillis());
		}	

		// We get the content from the resource and update the value
		InputStream is = file.getContent();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int iRead = 0;
		// The stream is copied in 4096-byte chunks until read returns -1; an empty file gives an
		// empty array.
		byte[] bytes = new byte[4096];
		
		while ((iRead = is.read(bytes)) > -1) {
			baos.write(bytes, 0, iRead);
		}
		
		byte[] baResult = baos.toByteArray();
		// The stream is closed only after a successful read; if read throws, it is left open.
		is.close();
		baos.flush();
		
		if(PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("END -- ContentFileManager [getContent()] -- Time -- "+System.currentTimeMillis());
		}
		return baResult;
	}	


	/**
	 * Updates the state properties for a list of files through the resource state updater.
	 * The DiManager of the user is only retrieved if NWDI is available.
	 * 
	 * @param statefulFileList List of DBFile objects which should be updated.
	 * @param user The current user's user object (the user defined by username/password)
	 *
	 * @throws Exception
	 */
	public static void getFileState(List statefulFileList, User user) throws Exception {
		if(PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("START -- ContentFileManager [getFileState()] -- Time -- "+System.currentTimeMillis());
		}	

		// The timer is started before the null check, so an early return never reports it as done.
		long started = PLOG.started("getFileState");
		
		// A null user or list leaves the files unchanged.
		if (user==null || statefulFileList == null) {
			return;
		}
		
		boolean isNWDIAvailable = NWDIPropertyManager.getNWDIProperties().getNWDIAvailable();
		
		DiManager diManager = null;
		if(isNWDIAvailable) {
			ContentManager contentMgr = ContentManager.getInstance();

			try {
				// A failure to get the DiManager is only logged; the update then runs with a null
				// DiManager, the same as when NWDI is unavailable.
				diManager = contentMgr.getDiManagerForUser(null,user,null);
			} catch(Exception exe) {
				LOG.error("Could not get DiManager for user "+user.getName());
				//TODO How should we handle exception?
			}
		}
		
		STATE_UPDATER.updateFilesState(statefulFileList, diManager, user);

		PLOG.done("getFileState", started);
		
		if(PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("END -- ContentFileManager [getFileState()] -- Time -- "+System.currentTimeMillis());
		}	
	}
	
	public static DBFile selectFileByRemotePath(String remotePath) throws Exception {
		return FileDAO.selectFileByRemotePath(remotePath);
	}

	public final static List<Long> selectCheckedOutFiles(String path) throws Exception {
		return FileDAO.selectCheckedOutFiles(path);
	}

	/**
	 * Marks every file that has a remote path as being in an unknown state and read only.
	 */
	public static void setSharedResourceToUnnkownState(List<DBFileInfo> fileList) {
		if(fileList == null)
			return;

		for(DBFileInfo file : fileList) {
			
			// Files without a remote path are local only and keep their state; only shared files
			// become unknown and read-only.
			if(!StringUtil.isNullOrEmpty(file.getRemotePath())) {
				file.setState("UnknownState");
				file.setReadOnly("true");
			}
		}
	}

	/**
	 * Marks files checked out for create, edit or delete by a different user as
	 * "CheckedOutByOthers" and read-only; files checked out by this user are untouched.
	 */
	public static void checkCheckedOutByOthersStateForResources(List<DBFileInfo> fileList, User user) {
		if(fileList == null)
			return;

		for(DBFileInfo file : fileList) {       
			if(("CheckedOutForCreate".equals(file.getState())||"CheckedOutForDelete".equals(file.getState())||
					"CheckedOutForEdit".equals(file.getState())) && !user.getName().equals(file.getCheckedoutBy())) {
				// So resource is indeed checked out by another user
				file.setState("CheckedOutByOthers");
				file.setReadOnly("true");
			}
		}
	}

}
