/*
 * Wraps DI repository and build-space calls for content management and keeps the local file and
 * folder tables in step with them. The listing methods walk the compartments of the development
 * configuration and open each one's workspace. They turn DiActivity objects into ActivityInfo,
 * ActivitiesOfSC and ActivitiesOfDevConfig objects. createActivity, checkIn, activate, revert and
 * revertResources change activities on the DI side. checkIn and both revert methods then update
 * DBFile and Path rows through FileDAO, PathsDAO and FileManager, and both revert paths share
 * handleLocalUpdateOnRevert. activate stores each activation request through ContentManagementDAO,
 * and getBuildRequest later refreshes those stored statuses from the build space.
 */
package com.sap.xmii.contentmanagement.versionmanagement;

import com.sap.di.sdic.DiLocation;
import com.sap.di.sdic.DiManager;
import com.sap.di.sdic.build.DiActivationOptions;
import com.sap.di.sdic.build.DiActivationRequest;
import com.sap.di.sdic.build.DiBuildReqStatusEnum;
import com.sap.di.sdic.build.DiBuildServerReq;
import com.sap.di.sdic.build.DiBuildSpace;
import com.sap.di.sdic.component.DiSWComponent;
import com.sap.di.sdic.configuration.DiCompartment;
import com.sap.di.sdic.exception.DiException;
import com.sap.di.sdic.repository.DiActivity;
import com.sap.di.sdic.repository.DiActivityElement;
import com.sap.di.sdic.repository.DiActivityStateEnum;
import com.sap.di.sdic.repository.DiCheckInCollision;
import com.sap.di.sdic.repository.DiVersionedFile;
import com.sap.di.sdic.repository.DiVersionedResource;
import com.sap.di.sdic.repository.DiVersionedResourceStateEnum;
import com.sap.di.sdic.repository.DiWorkspace;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivationRequestInfo;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivitiesOfDevConfig;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivitiesOfSC;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivityInfo;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ResourceInfo;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.NWDIProperties;
import com.sap.xmii.Illuminator.system.NWDIPropertyManager;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.contentmanagement.exception.ContentManagementException;
import com.sap.xmii.contentmanagement.versionmanagement.dao.ContentManagementDAO;
import com.sap.xmii.contentmanagement.versionmanagement.sdicimpl.ActivityElementFactoryImpl;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.sqlj.FileDAO;
import com.sap.xmii.sqlj.PathsDAO;
import com.sap.xmii.sqlj.ProjectDAO;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.ProjectInfo;
import com.sap.xmii.system.ProjectManager;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.xacute.common.CatalogUtilities;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityManager {

	/**
	 * General log for errors such as a refused delete or a failed MDO cache refresh;
	 * handleLocalUpdateOnRevert also hands it to ResourceStateUpdater.
	 */
	private static Logger LOG = new Logger(ActivityManager.class, LogCategory.CONTENT_MANAGEMENT);
	
	/**
	 * Receives only START/END timestamp lines; each call is wrapped in isDebugEnabled, so the
	 * message strings are built only when debug output is on.
	 */
	private static Logger PERFORMANCE_LOG = new Logger(ActivityManager.class, LogCategory.CONTENT_MANAGEMENT_PERFORMANCE);
	
	/**
	 * Build-request status names; getBuildRequest treats a stored status equal to any of these
	 * five as final and stops querying the build space for that request.
	 */
	public static final String ABORTED= DiBuildReqStatusEnum.ABORTED.getName();
	public static final String CANCELLED= DiBuildReqStatusEnum.CANCELLED.getName();
	public static final String FAILED= DiBuildReqStatusEnum.FAILED.getName();
	public static final String INVALID= DiBuildReqStatusEnum.INVALID.getName();
	public static final String SUCCEEDED =DiBuildReqStatusEnum.SUCCEEDED.getName();

	/**
	 * Version string written into a DBFile when its resource is checked in for creation.
	 */
	private static final String FIRST_VERSION = "1";
	
	/**
	 * Returns the DiActivity object for the ActivityGUID in the given compartment
	 * @param activityGUID
	 * @param diManager
	 * @param scName
	 * @param scVendorName
	 * @return
	 * @throws DiException
	 */
	public static DiActivity getActivityByID(DiManager diManager, String activityGUID, String scName, String scVendorName) throws DiException {
		if (PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("START -- ActivityManager [getActivityByID()] -- Time -- " + System.currentTimeMillis());
    	}
    	// The workspace is resolved from SC name and vendor, and the GUID is looked up only within
    	// that SC's workspace.
    	DiLocation loc = diManager.location();
    	DiWorkspace wspc = loc.getWorkspace(scName,  scVendorName, true);
    	if (PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("END -- ActivityManager [getActivityByID()] -- Time -- " + System.currentTimeMillis());
    	}
    	return wspc.getActivityByID(activityGUID);
	}
	
	/**
	 * Produces one ActivitiesOfDevConfig per open activity of any creator across the source-state
	 * compartments, carrying only SC name, creator and display name; the list is empty when no
	 * activity is open.
	 */
	public static List<ActivitiesOfDevConfig> getAllOpenActivitiesInDevConfig(DiManager diManager) throws DiException, SQLException, ServiceLocatorException{
    	
    	DiLocation loc = diManager.location();
    	DiCompartment compartments[] = diManager.getDevConfig().getCompartments();
    	List <ActivitiesOfDevConfig> devConfigActivities = new ArrayList<ActivitiesOfDevConfig>();

    	for (int i = 0; i < compartments.length; i++) {
    	// Compartments without source state are skipped, and no workspace is opened for them.
    	if (compartments[i].getHasSourceState()) {
    		DiSWComponent swComp = compartments[i].getActiveSoftwareComponent();
    		DiWorkspace wspc = loc.getWorkspace(swComp.getName(),  swComp.getVendorName(), true);
    		DiActivity activities[] = wspc.getAllOpenActivities(); 
    		
    		for (int j = 0; j < activities.length; j++) {
    			ActivitiesOfDevConfig devConfigObj = new ActivitiesOfDevConfig();
    			devConfigObj.setScName(swComp.getName());
    			devConfigObj.setUser(activities[j].getCreatorName());
    			devConfigObj.setActivityDisplayName(activities[j].getDisplayName());
    			
    			devConfigActivities.add(devConfigObj);
    		}
    	}
    	}

    	return devConfigActivities;
    	
    }
	
    // Returns a List of the current user's Open Activities for the given SC/Vendor combo
    public static List<ActivitiesOfSC> getOpenActivitiesForUser(DiManager diManager, String scName, String scVendorName) throws DiException, SQLException, ServiceLocatorException{

    	// Always returns a list holding exactly one ActivitiesOfSC, so
    	// getUserOpenActivitiesinDevConfig can addAll the result for each compartment.
    	List<ActivityInfo> openActivities = null;
    	List<ActivitiesOfSC> openActivitiesList = new ArrayList<ActivitiesOfSC>();
    	
    	DiLocation loc = diManager.location();
    	DiWorkspace wspc = loc.getWorkspace(scName,  scVendorName, true);
    	
    	NWDIProperties props = NWDIPropertyManager.getNWDIProperties();
    	String devConfigName = props.getDevConfigName();
    	
		DiActivity emptyActivities[] = wspc.getActivities(DiActivityStateEnum.OPEN, null, null, diManager.getUserName(), true, null); //Contains all the empty activities of a particular user
		DiActivity activities[] = wspc.getActivities(DiActivityStateEnum.OPEN, null, null, diManager.getUserName(), false, null);  //Contains all the not empty activities of a particular user  	        	    	        	
	
		// Empty activities come first, then the non-empty ones; the flag passed along marks each
		// ActivityInfo, so callers can tell them apart without loading resources.
		openActivities = createActivityInfoObjects(emptyActivities, true);
		openActivities.addAll(createActivityInfoObjects(activities, false));

		
		ActivitiesOfSC activitiesInSC = new ActivitiesOfSC();
	    activitiesInSC.setDevConfigName(devConfigName);
	    activitiesInSC.setScName(scName);
	    activitiesInSC.setScVendor(scVendorName);
	    activitiesInSC.setActivityInfoList(openActivities);
	    
	    openActivitiesList.add(activitiesInSC);
	
    	return openActivitiesList;
    	
    	
    }
    
	/**
	 * Returns a List of the current user's Open Activities Info in the devConfig
	 * 
	 * @param diManager
	 * @return List<ActivitiesOfSC>
	 * @throws DiException
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
    public static List<ActivitiesOfSC> getUserOpenActivitiesinDevConfig(DiManager diManager) throws DiException, SQLException, ServiceLocatorException{
    	
    	if (PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("START -- ActivityManager [getUserOpenActivitiesinDevConfig()] -- Time -- " + System.currentTimeMillis());
    	}
    	List<ActivitiesOfSC> openActivitiesList = new ArrayList<ActivitiesOfSC>();
    	DiCompartment compartments[] = diManager.getDevConfig().getCompartments();

    	// Each source-state compartment is delegated to getOpenActivitiesForUser, so the result
    	// has one ActivitiesOfSC per such compartment, in compartment order, even when the user
    	// has no open activity in that SC.
    	for (int i = 0; i < compartments.length; i++) {
    		if (compartments[i].getHasSourceState()) {
    			DiSWComponent swComp = compartments[i].getActiveSoftwareComponent();
    			openActivitiesList.addAll(getOpenActivitiesForUser(diManager, swComp.getName(), swComp.getVendorName()));
    		}
    	}
    	
    	if (PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("END -- ActivityManager [getUserOpenActivitiesinDevConfig()] -- Time -- " + System.currentTimeMillis());
    	}
    	return openActivitiesList;
    	
    }

    /**
     * Creates a new unique DI Activity Name, creates a DI Activity and sets the Display name 
     * and Description.  Returns the object ID of the created activity.
     * @param manager
     * @param scName
     * @param scVendor
     * @param activityName
     * @param activityDescription
     * @return
     * @throws DiException
     * @throws ContentManagementException
     */
    public static String createActivity(DiManager manager, final String scName, final String scVendor, final String activityName, final String activityDescription) 
	throws DiException, ContentManagementException{
		if (PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("START -- ActivityManager [createActivity()] -- Time -- " + System.currentTimeMillis());
    	}
		DiLocation loc = manager.location();
		DiWorkspace wspc = loc.getWorkspace(scName, scVendor, true);
		
		//Generate a Name for the activity	
		String uniqueActivityName = getUniqueActivityName(wspc, manager);
		
		// The repository name is generated, while the caller's activityName only becomes the
		// display name set below.
		DiActivity activity = wspc.createActivity(uniqueActivityName);
		// A null activity becomes a ContentManagementException with key ERROR_CREATING_ACTIVITY,
		// carrying the requested display name as argument.
		if (activity == null) {
			throw new ContentManagementException("ERROR_CREATING_ACTIVITY", new Object[]{activityName});
		}
		
	
		activity.setDisplayName(activityName);
		activity.setDescription(activityDescription);
		
		if (PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("END -- ActivityManager [createActivity()] -- Time -- " + System.currentTimeMillis());
    	}
		// The object ID returned here is the GUID that getActivityByID, getActivityDetails and
		// getActivityByName take.
		return activity.getObjectID();
	}

    // Method to create the Object to be returned for JSON parsing
    private static List<ActivityInfo> createActivityInfoObjects(DiActivity[] activities, boolean isEmpty) throws DiException, SQLException, ServiceLocatorException{
    	

    	
    	List<ActivityInfo> openActivities = new ArrayList<ActivityInfo>(); //Contains the ArrayList of all the Activities Info to be returned
    	
    	// Maps each activity to an ActivityInfo with GUID, display name and creator and sets no
    	// resource list; an empty input array yields an empty list.
    	for (int i = 0; i < activities.length; i++) {
    		ActivityInfo info = new ActivityInfo();  //Contains the Activity Info that has to be returned  		
    		String activityID = activities[i].getObjectID();
    		String activityDisplayName = activities[i].getDisplayName();
    		String username = activities[i].getCreatorName();

    		//Fill in the activity info
    		info.setEmpty(isEmpty);
    		info.setActivityGuid(activityID);
    		info.setActivityDisplayName(activityDisplayName);
    		info.setUserName(username);
    		openActivities.add(info);
    	}

    	return openActivities;
    	
    }
    
    /*
     * Method to obtain Activity information, including its resources, for a given ID in the
     * given compartment.
     */
    public static ActivityInfo getActivityDetails(DiManager diManager, String activityGUID, String scName, String scVendorName) throws DiException{
    	
    	// Builds an ActivityInfo whose resource list holds only entries under "src/". Each entry
    	// has a path relative to the source folder and, when checked out, a state label.
    	DiActivity  activity = getActivityByID(diManager, activityGUID, scName, scVendorName);

    	ActivityInfo info = new ActivityInfo();
    	info.setActivityGuid(activity.getObjectID());
    	info.setActivityDisplayName(activity.getDisplayName());
    	info.setUserName(activity.getCreatorName());
    	
    	DiVersionedResource resources [] = activity.getActivityResources();
    	
    	List<ResourceInfo> resourceInfoList = new ArrayList<ResourceInfo>();  //Contains the ArrayList of all the Resources Info to be returned
    	
    	for (int j = 0; j < resources.length; j++) {

    		ResourceInfo resourceInfo = new ResourceInfo();
    		String dcSpecificPath = null;
    		
    		DiVersionedResourceStateEnum versionState = resources[j].getVersionState();
    		// Closed versions are located through their full path, cut from the first "/src/"
    		// onward, e.g. "x/y/src/Proj/web/a.html" gives "/src/Proj/web/a.html". A closed path
    		// without "/src/" leaves dcSpecificPath null, and the resource is dropped below.
    		if(DiVersionedResourceStateEnum.CLOSED_VERSION.equals(versionState)) {
    			String dcPath = resources[j].getPath();
    			int srcFolderIndex = dcPath.indexOf("/src/");
    			if(srcFolderIndex != -1 ) {	
    				dcSpecificPath = dcPath.substring(srcFolderIndex);
    			}
    			
    		} else {
        		// Every other state uses the DC-relative path directly.
        		dcSpecificPath = resources[j].getDCRelativePath();
    		}
    		
    		//Take only resource paths containing "src/" i.e. files in MI projects
    		if(null != dcSpecificPath && !dcSpecificPath.contains("src/packages") && dcSpecificPath.contains("src/")) {
    			// The path is expected to begin with "/src/", e.g. "/src/Proj/web/a.html" becomes
    			// "Proj/web/a.html".
    			resourceInfo.setFilePath(dcSpecificPath.substring(5)); //Strip the leading "/src/"
    			
	    		// Only the three checked-out states get a state label; any other state, such as a
	    		// closed version, leaves the ResourceInfo state unset.
	    		if (versionState.equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_CREATE)) {
	    			resourceInfo.setState("CheckedOutForCreate");
	    		} else if (versionState.equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_DELETE)) {
	    			resourceInfo.setState("CheckedOutForDelete");
	    			
	    		} else if (versionState.equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_EDIT)) {
	    			resourceInfo.setState("CheckedOutForEdit");
	    		}
	    		
		    	resourceInfo.setIsFile(resources[j].isFile());
	    		resourceInfoList.add(resourceInfo);
    		}
			
    	}
    	
    	// The empty flag is set to false when the activity has any resource, including ones
    	// filtered out above; with no resources it keeps ActivityInfo's default.
    	if (resources != null && resources.length > 0) {
    		info.setEmpty(false);
    	}
    	info.setResourceInfoList(resourceInfoList);
    	
    	return info;
    	
    }
    
    /**
     * Checks in an activity in three phases: local bookkeeping for created, deleted and edited
     * folders; the backend check-in with optional activation; then the version numbers of edited
     * files. Returns the activation request ID, or -1 when no activation ran.
     */
    public static long checkIn(final DiManager diManager, DiActivity activity, boolean activationFlag, final String scName, final String scVendor, final String username) throws DataConversionException, Throwable{

		if (PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("START -- ActivityManager [checkIn()] -- Time -- " + System.currentTimeMillis());
    	}
    	long activationRequestId = -1;
    	// Resources are read before activity.checkIn(), so their checked-out states decide the
    	// local updates below.
    	DiVersionedResource [] resources = activity.getActivityResources();
    	diManager.location().getWorkspace(scName, scVendor, true);
    	DiLocation location = diManager.location();
    	
    	//Resource version is unknown at this stage for checked-out resources for edit.  Local actions to be
    	//performed only after all activity resources have been checked-in to the backend.
    	ArrayList<DBFile> updatedFiles = new ArrayList<DBFile>(); //keep track of modified files pending check-in 
    	
		for (int i=0 ; i<resources.length ; i++)
		{
			DiVersionedResource resource = resources[i];
			
			DiVersionedResourceStateEnum versionState = resource.getVersionState();
			
			String dcRelativePath = resource.getDCRelativePath();
			
			if (dcRelativePath != null && !dcRelativePath.contains("src/packages") && dcRelativePath.contains("src/")) { //ignore resources not in source folder
				// Dropping the five characters of "/src/" gives the local path, e.g.
				// "/src/Proj/web/page.html" becomes "Proj/web/page.html".
				String localPath = dcRelativePath.substring("/src/".length());
				// When PathsDAO has no Path row for the local path, the entry is handled as a file
				// and looked up through FileDAO by parent folder and file name.
				Path path = PathsDAO.getPath(localPath);
				if (versionState.equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_CREATE)) {
					// Safe to update version immediately since it will be "1"
					if (path == null) {
						String name = FileConstants.getFileNameFromPath(localPath);
						// The local path must contain a "/"; "Proj/web/page.html" gives folder
						// "Proj/web". The selected file is used directly, so it must exist
						// locally.
						String pathFromFolder = localPath.substring(0, localPath.lastIndexOf("/"));
						DBFile file = FileDAO.selectFile(pathFromFolder, name);
						
						file.setVersion(FIRST_VERSION);
						file.setCreated(new Timestamp(new java.util.Date().getTime()));
						file.setCreatedBy(activity.getCreatorName());
						file.setResourceID(resource.getResourceID()); //Now we have the "new" ResourceID to update before checkin()
						FileDAO.updateOnCheckIn(file);
					} else {
						// A folder created in the activity only gets its created date and user
						// recorded.
						PathsDAO.updateCreatedDateOnCheckIn(path.getPathId(), username);
					}
					
				} else if (versionState.equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_EDIT)) {
					// Cannot update the version attribute since it will be incremented in the backend upon successful check-in.  
					// It will be updated in the database after check-in completes (see end of this method)
					if (path == null) {
						String name = FileConstants.getFileNameFromPath(localPath);
						String pathFromFolder = localPath.substring(0, localPath.lastIndexOf("/"));
						DBFile file = FileDAO.selectFile(pathFromFolder, name);
						file.setResourceID(resource.getResourceID()); //Now we have the "new" ResourceID to update before checkin()
											
						//Update deferred until after check-in succeeds.
						updatedFiles.add(file);
					} else {
						// A checked-out folder has no version to wait for, so its checkout is
						// cleared before the backend check-in rather than deferred.
						path.setCheckedOutBy(null);
						path.setState("NotCheckedOut");
						PathsDAO.updatePath(path);
					}
				} else if (versionState.equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_DELETE)) {
					// Deletes are applied locally before the backend check-in: a file is removed
					// through FileManager if it still exists locally, and a folder row through
					// PathsDAO.
					if (path == null) {
						String name = FileConstants.getFileNameFromPath(localPath);
						String pathFromFolder = localPath.substring(0, localPath.lastIndexOf("/"));
						DBFile file = FileDAO.selectFile(pathFromFolder, name);					
						if (file != null) {
							FileManager.deleteFile(file.getFileId());
						}
					} else {
						PathsDAO.delete(path);
					}
				}
			} 
		}

    	// Each collision reported by the check-in is resolved with acceptActiveVersion(); an empty
    	// array means there is nothing to resolve.
    	DiCheckInCollision collisions[] = activity.checkIn();
    	for (int i = 0; i < collisions.length; i++) {
			collisions[i].acceptActiveVersion();
		}
    	
		NWDIProperties props = NWDIPropertyManager.getNWDIProperties();

		// Activation runs only when the NWDI properties mark the system as activation aware and
		// the caller passed activationFlag; otherwise activationRequestId stays -1.
		if (props.getActivationAware()) {   // Is the system activation aware
			if (activationFlag) {  // Activate
				activationRequestId = activate(diManager, activity, username);
			}
		}
		
		
		// Check-in done: store the new version numbers of the edited files
		for(Iterator<DBFile> updatedFilesIter = updatedFiles.iterator(); updatedFilesIter.hasNext();)
		{
			// Edited files get their version only now. The project name from the file's path gives
			// the ProjectInfo, whose DC name and vendor, with the SC and the file's remote path,
			// locate the resource. Its sequence number, e.g. 3, is stored as "3".
			DBFile file = updatedFilesIter.next();
			String projectName = ContentManagementCommonUtilities.getProjectNameFromPath(file.getPath().getFullPath());
			ProjectInfo project = ProjectManager.get(projectName);
			DiVersionedResource activeVersion = location.getVersionedResource(scName,
																			  scVendor, 
																			  project.getDcName(),
																			  project.getDcVendorName(),
																			  file.getRemotePath());
			file.setVersion(String.valueOf(activeVersion.getSequenceNumber()));
			FileDAO.updateOnCheckIn(file);
		}
		if (PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("END -- ActivityManager [checkIn()] -- Time -- " + System.currentTimeMillis());
    	}
		return activationRequestId;
    }
    
	/**
	 * Creates an activation request for this one activity, starts it and returns its request ID.
	 */
	public static long activate(DiManager diManager, DiActivity activity, String username) throws Exception {
		if (PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("START -- ActivityManager [activate()] -- Time -- " + System.currentTimeMillis());
    	}
	    // The build space comes from the development configuration, not from the activity's
	    // workspace.
	    DiBuildSpace buildSpace = diManager.getDevConfig().getBuildSpace();
	    DiActivationRequest request = buildSpace.createActivationRequest();
	    request.addPropagatableVSet(activity);
		DiActivationOptions options = new DiActivationOptions((short) 8);
		request.activate(options);
		
		// Records request ID, status name and user as reported right after activate();
		// getBuildRequest refreshes this row as long as its status is not one of the final ones.
		ContentManagementDAO.insertRequests(request.getRequestID(), request.getStatus().getName(), username);
		
		if (PERFORMANCE_LOG.isDebugEnabled()) {
			PERFORMANCE_LOG.debug("END -- ActivityManager [activate()] -- Time -- " + System.currentTimeMillis());
    	}
		return request.getRequestID();
	}

	public static ArrayList<String> revert(
			final DiManager diManager, 
			DiActivity activity,
			final String scName,
			final String scVendor,
			final User user) throws Exception{
		
		// The resource array is taken before uncheckout() and passed to handleLocalUpdateOnRevert,
		// which mirrors the revert in the local tables; its returned list is returned unchanged.
		DiVersionedResource [] resources = activity.getActivityResources();
		DiWorkspace wspc = diManager.location().getWorkspace(scName, scVendor, true);
		activity.uncheckout();
		return handleLocalUpdateOnRevert(diManager, resources, wspc, user);
	}
	 
	public static ArrayList<String> revertResources(
			DiManager diManager, 
			DiActivity activity,
			final List<ResourceInfo> revertedResourcesList,
			final User user) throws Exception{
		
		// Reverts only the listed resources. Each ResourceInfo path is resolved through its
		// project to SC, DC and a "/src/"-prefixed remote path. The resources found are grouped by
		// DC for ActivityElementFactoryImpl, which builds the elements passed to uncheckout. The
		// local tables are then updated for those resources and, for reverted folders, for their
		// created or deleted descendants in the activity.
		ActivityElementFactoryImpl impl = new ActivityElementFactoryImpl();   
		List<DiVersionedResource> versionedResourcesList = new ArrayList<DiVersionedResource> ();		
		// Keys are "dcName,dcVendorName", so resources of one DC share a list; e.g. two files of
		// DC "proj" from vendor "v" both land under "proj,v".
		Map<String, List<DiVersionedResource>> versionedResourcesMap = new HashMap<String, List<DiVersionedResource>>();
		List<DiVersionedResource> resourcesList = null;
		DiLocation loc = diManager.location();
		// These keep the values of the last processed entry, and the workspace for the local
		// update is taken from the last SC, so all listed resources are expected to share one SC.
		String scName = null;
		String scVendorName = null;
		String dcName = null;
		String dcVendorName = null;
		String remotePath = null;	
		ArrayList<String> createList = new ArrayList<String>();
		ArrayList<DiVersionedResource> revertedResources = new ArrayList<DiVersionedResource>();
		DiVersionedResource activityResources [] = activity.getActivityResources();
		for (int i = 0; i < revertedResourcesList.size(); i++) {
			ResourceInfo info = revertedResourcesList.get(i);
			String localPath = info.getFilePath();
			// When PathsDAO has no row, CatalogUtilities supplies the Path for the file.
			Path path = PathsDAO.getPath(localPath);
			if (path == null)
			{
				path = CatalogUtilities.getPathForFile(localPath, user.getName(), false);
			}
			String projectName = ContentManagementCommonUtilities.getProjectNameFromPath(localPath);
			ProjectInfo projectInfo = ProjectManager.get(projectName);
			scName = projectInfo.getScName();
			scVendorName = projectInfo.getScVendorName();
			dcName = projectInfo.getDcName();
			dcVendorName = projectInfo.getDcVendorName();
			// E.g. "Proj/web/a.html" becomes "/src/Proj/web/a.html".
			remotePath = "/src/" + localPath;
			
			// resource and revertedResource are two lookups of the same remote path: the first
			// feeds the uncheckout grouping, the second the local update list. A path not found in
			// the repository is skipped entirely.
			DiVersionedResource resource = loc.getVersionedResource(scName, scVendorName,
					dcName, dcVendorName, remotePath);
			DiVersionedResource revertedResource = loc.getVersionedResource(scName, scVendorName,
					dcName, dcVendorName, remotePath);

			if ( resource != null) {
				versionedResourcesList.add(resource);
				String key = dcName + ","+ dcVendorName;
				if(versionedResourcesMap.containsKey(key)) {
					resourcesList = versionedResourcesMap.get(key);
					resourcesList.add(resource);
				} else {
					resourcesList = new ArrayList<DiVersionedResource>();
					resourcesList.add(resource);
					versionedResourcesMap.put(dcName+","+dcVendorName, resourcesList);
				}
				revertedResources.add(revertedResource);
				//If parent folder is checked out handle children separately
				if((resource.isCollection())) {
					// For a reverted folder, its descendants in the activity are scanned for the
					// local update.
					for (int j = 0; j < activityResources.length; j++) {
						String activityPath = activityResources[j].getDCRelativePath();
						// Matching on the folder path plus "/" keeps a sibling such as
						// "/src/Proj/web2" out when the folder is "/src/Proj/web".
						if(activityPath != null && activityPath.startsWith(resource.getDCRelativePath()+"/")) {
							// Example: for folder "/src/Proj/web" and child
							// "/src/Proj/web/sub/a.txt" the parent is "/src/Proj/web/sub". It
							// differs from the folder, so it is looked up, and if it is checked
							// out for edit the child is skipped. A direct child such as
							// "/src/Proj/web/b.txt" needs no lookup.
							String parentRemotePath = activityPath.substring(0, activityPath.lastIndexOf("/"));
							if (!parentRemotePath.equals(resource.getDCRelativePath())) {
								DiVersionedResource tempParentResource = loc.getVersionedResource(scName, scVendorName,
										dcName, dcVendorName, parentRemotePath);
								if (tempParentResource.getVersionState().equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_EDIT)) {
									continue;
								}
							}
							// Only created or deleted descendants are added; edited children are
							// left out of the local update here.
							if ((activityResources[j].getVersionState()).equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_CREATE) 
									|| (activityResources[j].getVersionState()).equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_DELETE)) {
								revertedResources.add(activityResources[j]);
							}
						}
					}
				}
			}
		}
	
		// The factory receives the per-DC map and the activity description before building
		// elements for all found resources.
		impl.setVersionedResourceMap(versionedResourcesMap);
		impl.setDescription(activity.getDescription());
		DiVersionedResource[] resources = versionedResourcesList.toArray(new DiVersionedResource[versionedResourcesList.size()]);
		DiActivityElement [] activityElements = impl.getActivityElements(diManager.getEnvironment(), resources);
		
		// Only the selected elements are unchecked out; the rest of the activity stays as it is.
		activity.uncheckout(activityElements);
		// With an empty input list, or when the last project has no SC, no local update runs and
		// an empty list is returned.
		if (scName != null && scVendorName != null){
			DiWorkspace wspc = diManager.location().getWorkspace(scName, scVendorName, true);
			createList = handleLocalUpdateOnRevert(diManager, revertedResources.toArray(new DiVersionedResource[revertedResources.size()]),wspc, user);
		}
		return createList;
	}
	
	/**
	 * Only an empty activity is deleted; otherwise the error is logged and a
	 * ContentManagementException with key ACTIVITY_NOT_EMPTY is thrown.
	 */
	public static void deleteActivity(DiActivity activity) throws Exception{
		if (activity.isEmpty()) {
			activity.delete();
		}
		else {
			LOG.error("Activity is non empty and cannot be deleted");
			throw new ContentManagementException("ACTIVITY_NOT_EMPTY");
		}		
	}
	/**
	 * Builds one ActivitiesOfSC per source-state compartment from its ACTIVATION_PENDING
	 * activities, filtered to the current user's closed ones; a compartment without a match still
	 * yields an entry with an empty list.
	 */
	public static List<ActivitiesOfSC> getActivationPendingActivities(DiManager diManager) throws DiException, SQLException, ServiceLocatorException{
    	
    	List<ActivitiesOfSC> activitiesList = new ArrayList<ActivitiesOfSC>();   	
    	DiLocation loc = diManager.location();
    	DiCompartment compartments[] = diManager.getDevConfig().getCompartments();
    	
    	NWDIProperties props = NWDIPropertyManager.getNWDIProperties();
    	String devConfigName = props.getDevConfigName();

    	for (int i = 0; i < compartments.length; i++) {
    		List<ActivityInfo> openActivities = new ArrayList<ActivityInfo>();
    		ActivitiesOfSC activitiesInSC = new ActivitiesOfSC();
    		
    		if (compartments[i].getHasSourceState()) {
    			DiSWComponent swComp = compartments[i].getActiveSoftwareComponent();
    			DiWorkspace wspc = loc.getWorkspace(swComp.getName(),  swComp.getVendorName(), true);

    			DiActivity[] activities = wspc.getActivities(DiActivityStateEnum.ACTIVATION_PENDING);

    			openActivities = createActivityInfoObjects(activities, wspc, diManager);
    			activitiesInSC.setDevConfigName(devConfigName);
    			activitiesInSC.setScName(swComp.getName());
    			activitiesInSC.setScVendor(swComp.getVendorName());
    			activitiesInSC.setActivityInfoList(openActivities);

    			activitiesList.add(activitiesInSC);
    		}
    	}

    	return activitiesList;

    }

	/**
	 * Keeps only activities created by the manager's user, with the name compared ignoring case,
	 * whose state is CLOSED. Each gets an empty resource list and the activity's own empty flag.
	 */
	private static List<ActivityInfo> createActivityInfoObjects(DiActivity[] activities, DiWorkspace wspc, DiManager diManager) throws DiException, SQLException, ServiceLocatorException{

		List<ActivityInfo> openActivities = new ArrayList<ActivityInfo>(); //Contains the ArrayList of all the Activities Info to be returned

		for (int i = 0; i < activities.length; i++) {

			DiActivity activity = activities[i];
			if (activity.getCreatorName().equalsIgnoreCase(diManager.getUserName()) && activity.getState().equals(DiActivityStateEnum.CLOSED))  {
				ActivityInfo info = new ActivityInfo();  //Contains the Activity Info that has to be returned  		
				String activityID = activity.getObjectID();
				String activityDisplayName = activity.getDisplayName();
				String username = activity.getCreatorName();

				List<ResourceInfo> resourceInfoList = new ArrayList<ResourceInfo>();

				//Fill in the activity info
				info.setActivityGuid(activityID);
				info.setActivityDisplayName(activityDisplayName);
				info.setUserName(username);
				info.setResourceInfoList(resourceInfoList);
				info.setEmpty(activity.isEmpty());
				openActivities.add(info);
			}
		}

		return openActivities;

	}
	
		
    /**
     * Mirrors a revert in the local tables for each resource under "src/", excluding
     * "src/packages", based on its checked-out state. Edited files get content and metadata back
     * from the active version. Created entries become "SharedLocal" and lose their remote link.
     * Deleted entries return to "NotCheckedOut".
     */
    private static ArrayList<String> handleLocalUpdateOnRevert(
			DiManager diManager, 
			DiVersionedResource resources [], 
			DiWorkspace wspc, 
			final User user) throws Exception{
		
		Timestamp modified = null;
		String modifiedBy = null;
		ArrayList<String> folderCreateList = new ArrayList<String>();
		String localPath = null;
		// Collects root folders, those with parent ID -1, whose creation was reverted, for the
		// ResourceStateUpdater call after the loop.
		ArrayList<Path> projectRevertList = new ArrayList<Path>();
		DiLocation location =  diManager.location();
		
		for (int i=0 ; i<resources.length ; i++)
		{
			DiVersionedResource resource = resources[i];

			DiVersionedResourceStateEnum versionState = resource.getVersionState();
			// The active version is looked up by the workspace's absolute remote path and the
			// resource path and may be null.
			DiVersionedResource activeVersion = location.getVersionedResource(wspc.getAbsoluteRemotePath(), resource.getPath());

			//Active version can be null; fall back to the resource's own path
			String dcRelativePath = (activeVersion != null ? activeVersion.getDCRelativePath() : null);
			dcRelativePath = (dcRelativePath == null ? resource.getDCRelativePath() : dcRelativePath);
			
			if (dcRelativePath != null && !dcRelativePath.contains("src/packages") && dcRelativePath.contains("src/")) { //ignore resources not in source folder
				// Non-delete states take the local path from the active version if there is one,
				// otherwise from the resource, stripping "/src/".
				if (!versionState.equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_DELETE)) {
					
					if (activeVersion != null) {
						localPath = activeVersion.getDCRelativePath().substring("/src/".length());
					} else {
						localPath = resource.getDCRelativePath().substring("/src/".length());
					}
					
					Path path = PathsDAO.getPath(localPath);
					// For an edited entry with no Path row, activeVersion must be non-null and a
					// DiVersionedFile, since its content, sequence number, creation date and
					// creator are copied into the DBFile.
					if (versionState.equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_EDIT)) {
						if (path == null) {
							byte [] content = ContentFileManager.getContent((DiVersionedFile)activeVersion);
							String version = String.valueOf(activeVersion.getSequenceNumber());
							modified = new Timestamp(activeVersion.getCreationDate().getTime());
							modifiedBy = activeVersion.getCreatorName();

							String fileName = FileConstants.getFileNameFromPath(localPath);
							String pathFromFolder = localPath.substring(0, localPath.lastIndexOf("/"));
							DBFile fileInfo = FileDAO.selectFile(pathFromFolder, fileName);
							
							fileInfo.setBytes(content);
							fileInfo.setVersion(version);
							fileInfo.setModified(modified);
							fileInfo.setModifiedBy(modifiedBy);
							fileInfo.setCheckedoutBy(null);
							
							fileInfo.setRemotePath(activeVersion.getDCRelativePath()); // now we have the active remote path
							fileInfo.setState("NotCheckedOut");
							FileDAO.updateFile(fileInfo);
							
							// A failure to refresh the MDO dataset is logged and does not stop the
							// revert of later resources.
							try {
								MDOManager.updateDataset(fileInfo.getFileId(), user, true , true);
							} catch (Exception ex) {
								LOG.error("Could not drop the MDO cache",ex);
							}
							
						} else {
							path.setModified(modified);
							path.setModifiedBy(modifiedBy);
							path.setCheckedOutBy(null);
							path.setState("NotCheckedOut");
							FileManager.updatePath(path);
						}
					} else if (versionState.equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_CREATE)) {
						if (path == null) {
							String fileName = FileConstants.getFileNameFromPath(localPath);
							String pathFromFolder = localPath.substring(0, localPath.lastIndexOf("/"));
							DBFile fileInfo = FileDAO.selectFile(pathFromFolder, fileName);
							
							// A reverted creation keeps the local entry but clears its version and
							// remote path and marks it "SharedLocal", unlinking it from the
							// repository.
							fileInfo.setVersion(null);
							fileInfo.setRemotePath(null);
							fileInfo.setCheckedoutBy(null);
							fileInfo.setState("SharedLocal");
							FileDAO.updateFile(fileInfo);
						} else {
							path.setRemotePath(null);
							path.setCheckedOutBy(null);
							path.setState("SharedLocal");
							FileManager.updatePath(path);
							
							// A project root folder: detach the project from its SC/DC
							if (path.getParentId() == -1) {
								// For a project root, the project loses its SC and DC assignment,
								// and the folder is recorded for ResourceStateUpdater.
								ProjectInfo info = ProjectManager.get(path.getFullPath());
								info.setScName(null);
								info.setScVendorName(null);
								info.setDcName(null);
								info.setDcVendorName(null);
								ProjectDAO.projectUpdate(info);
								projectRevertList.add(path);
							} else {
								path.getFullPath().substring(0, path.getFullPath().lastIndexOf("/"));
							}
						}
					} 
				} else if (versionState.equals(DiVersionedResourceStateEnum.CHECKED_OUT_FOR_DELETE)){
					// Deletes use the resource's own DC-relative path; dropping the five
					// characters of "/src/" gives the local path.
					localPath = resource.getDCRelativePath().substring(5);
					Path path = PathsDAO.getPath(localPath);
					if (path == null) {
						String fileName = FileConstants.getFileNameFromPath(localPath);
						String pathFromFolder = localPath.substring(0, localPath.lastIndexOf("/"));
						// A file that is found is set back to "NotCheckedOut"; with an empty file
						// name, or no matching file, nothing is updated.
						if(!StringUtil.isNullOrEmpty(fileName)) {
							DBFile fileInfo = FileDAO.selectFile(pathFromFolder, fileName);
							
							if(null != fileInfo){
								fileInfo.setCheckedoutBy(null);
								fileInfo.setState("NotCheckedOut");
								FileDAO.updateFile(fileInfo);
							} else {
								PathsDAO.getPath(pathFromFolder);
							}
						} else {
							PathsDAO.getPath(pathFromFolder);
						}
					} else {
						if (ResourceStateUpdater.isStateUpdaterVersionSP5()) { //SP5 sets the state of both files and dirs to CHECKED_OUT_FOR_DELETE so revert both
							path.setCheckedOutBy(null);
							path.setState("NotCheckedOut");
							FileManager.updatePath(path);
						}
						localPath = path.getFullPath();	
					}
					
				}
			}
		}
		
		// The collected project roots are handed over only when isStateUpdaterVersionSP5() is
		// true.
		if (ResourceStateUpdater.isStateUpdaterVersionSP5()) {
			ResourceStateUpdater.getInstance(LOG).updatePathsState(projectRevertList, diManager, user);	
		}
		
		return folderCreateList;
	}
	
    /**
     * Looks up the activity by the given identifier through the workspace's getActivityByID, as
     * getActivityByID does but without performance logging.
     */
    public static DiActivity getActivityByName(DiManager diManager, String activityGUID, String scName, String scVendorName) throws DiException{
    	    	
    	DiLocation loc = diManager.location();
    	DiWorkspace wspc = loc.getWorkspace(scName,  scVendorName, true);    	
    	DiActivity  activity = wspc.getActivityByID(activityGUID);
    	
    	return activity;

    	
    }
    
    /** Generates a unique DI activity name from the workspace name, the user name and the current time.
     * 
     * @param workSpace
     * @param diManager
     * @return
     * @throws DiException
     */
    private static String getUniqueActivityName(DiWorkspace workSpace, DiManager diManager) throws DiException{
		//Generate a unique Activity Name
		String uniqueActivityName= "act_w_"+workSpace.getName()+"_u_"+diManager.getUserName()+"_t_"+System.currentTimeMillis();

		// The name has the form act_w_<workspace>_u_<user>_t_<milliseconds>, so two calls give
		// different names when they fall in different milliseconds.
		return uniqueActivityName;
    }
    
	/**
	 * Refreshes the stored activation requests of a user. Requests whose stored status is final
	 * are skipped. Every other request is queried in the build space, and the statuses are written
	 * back in one updateRequests call. Returns the full list from the DAO, whose objects carry the
	 * refreshed statuses because they are updated in place.
	 */
	public static List<ActivationRequestInfo> getBuildRequest(DiManager manager, String username) throws Exception{
		List<ActivationRequestInfo> requestList = ContentManagementDAO.getActivationRequests(username);
        DiBuildSpace buildSpace = manager.getDevConfig().getBuildSpace();
        List<ActivationRequestInfo> toBeUpdatedRequestList = new ArrayList<ActivationRequestInfo>();
        for(int i=0; i < requestList.size(); i++){
    		ActivationRequestInfo info = requestList.get(i);
    		String status = info.getStatus();
    		if(ABORTED.equals(status) || FAILED.equals(status) || SUCCEEDED.equals(status) || INVALID.equals(status)|| CANCELLED.equals(status) ){
    			continue;
    		}
    		String statusName = null;
	        // The build-request lookup sits outside the try, so a DiException there propagates.
	        // Only a failure reading the status maps to INVALID, which makes the request final on
	        // the next call.
	        DiBuildServerReq req = buildSpace.getBuildRequest(info.getRequestId());
	        try {
	        	statusName = req.getStatus().getName();
	        }
	        catch (DiException e) {
	        	LOG.debug("Failed to get the status of request", e);
	        	statusName = INVALID;
	        }
    		info.setStatus(statusName);
    		toBeUpdatedRequestList.add(info);
    	}
        // Called even when no request needed refreshing, in which case the list is empty.
        ContentManagementDAO.updateRequests(toBeUpdatedRequestList);
		return requestList;
	}
	
	/**
	 * Removes stored activation request rows for the given timestamp; which rows qualify is
	 * decided by ContentManagementDAO.deleteActivationIDsByTime.
	 */
	public static void cleanActRequestTable(Timestamp time) throws SQLException {
		ContentManagementDAO.deleteActivationIDsByTime(time);
	}


}
