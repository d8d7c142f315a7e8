/*
 * Serves one backup or restore request: process reads the operation, builds an encryptor from the
 * Algorithm and Passphrase parameters (or a Base64Encryptor when either is blank), checks the
 * user's transport permission for each area listed in the "config" parameter, then calls doImport
 * or doExport. Import saves the request body to a temporary zip, restores the chosen areas from it
 * and deletes it. Export writes a backup into a temporary file, streams it back as a zip
 * attachment and deletes it. The user field is set at the start of process and read later by
 * doImport. Failures become request attributes, except a permission denial, which redirects to the
 * error page.
 */
package com.sap.xmii.Illuminator.gui.handlers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.logging.AuditLog;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.services.transport.TransportUtil;
import com.sap.xmii.security.Base64Encryptor;
import com.sap.xmii.security.EncryptUtils;
import com.sap.xmii.security.Encryptor;
import com.sap.xmii.system.BackupManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.AccessControlException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides the functionality for backup and restore.
 *
 */
public class BackupRestoreHandler extends AbstractHandler {

	private static final Logger LOG = new Logger(BackupRestoreHandler.class);
    
	// Parameter names and operation values of the HTTP Request
    public static final String FILENAME = "filename";
    public static final String SELECTIONS = "selections";
    /**
     * These two values are compared with the "operation" request parameter in process; any other
     * value is reported as an invalid action.
     */
    public static final String BACKUP = "backup";
    public static final String RESTORE = "restore";
    
    /**
     * Set from the session at the start of each process call and read by doImport when restoring,
     * so process must run before doImport.
     */
    private User user = null;

    /**
     * Nothing needs setting up; the array argument is ignored.
     */
    @Override
    public void init(Object[] arr) {

    }

    @Override
    public void process(HttpServletRequest req,HttpServletResponse resp)throws ServletException,IOException {
    	String action = null;
    	// Fetched before the try block so the permission check and the restore both use the same
    	// session user.
    	user = SessionHandler.getUser(req);
    	
        try {
        	action = req.getParameter("operation");
            if (LOG.isDebugEnabled()) {
                LOG.debug("Parameters [action: " + action + "]");
            }
            // Both values must be non-empty to get a passphrase encryptor. For example, an
            // Algorithm with a blank Passphrase falls back to Base64Encryptor, which doExport then
            // rejects.
            String algorithm = WebUtil.getParameter(req, "Algorithm");
            String passphrase = WebUtil.getParameter(req, "Passphrase");
            Encryptor encryptor = null;
            if(!StringUtil.isNullOrEmpty(algorithm) && !StringUtil.isNullOrEmpty(passphrase)) {
                encryptor = EncryptUtils.getPassphraseEncryptor(algorithm, passphrase);
            }
            else {
            	encryptor = new Base64Encryptor();
            }
            // Each value names one configuration area; the same list drives both the permission
            // check and what is restored or backed up.
            String[] arr = req.getParameterValues("config");
            if (LOG.isDebugEnabled() && null != arr) {
            	LOG.debug("checkbox array size is " +  arr.length);
            }
            
            // Runs before either operation, so a denied area stops the request before any
            // temporary file is created or restored.
            checkPermission(user,arr);
            
            if (action.equals(RESTORE)) {
            	doImport(req, resp, arr, encryptor);
            	// Reached only when doImport returns normally, because any restore error is thrown
            	// and skips this line.
            	req.setAttribute("saveSuccess", localizer.getMessage("CONFIG_IMPORT_SUCCESS"));            	
            } else if (action.equals(BACKUP)) {
            	doExport(req, resp, arr, encryptor);
            } else {
                req.setAttribute("error", "Invalid action " + action + ", only " + BACKUP + " and " + RESTORE + " are supported");
            }
        } catch (Throwable t) {
            LOG.error("Unable to export data", t);
            // A permission denial is audited and redirected, and the return skips the generic
            // error attribute below.
            if (t instanceof AccessControlException) {
            	AuditLog.logMessage(req, "Attempted to access BackupRestore.jsp without proper security access" + t.getLocalizedMessage());
            	resp.sendRedirect("../error.jsp?msg=" + localizer.getError("UNAUTHORIZED_PAGE_ACCESS"));
				return;
            }
            // Any other failure, including restore errors joined by doImport, is shown to the page
            // as an internal error carrying the exception text.
            req.setAttribute("error", localizer.getError("INTERNAL_ERROR", t.toString()));
            LOG.error("Unable to perform action " + action, t);
        }
    }
    
    /**
     * The request body is the backup zip; the chosen areas are restored from it. Restore errors
     * are thrown together, so that the request reports them instead of success.
     */
    protected void doImport(HttpServletRequest req, HttpServletResponse resp, String[] selections, Encryptor encryptor)
            throws Exception {
    	// The uploaded body is written to a temporary file, which the finally block below must
    	// delete.
    	File zip = TransportUtil.processBinaryInput(req, "RESTORE");
    	try {
    		// Restore reports problems as a list instead of throwing; an empty or null list counts
    		// as success.
    		List<String> errors = BackupManager.restore(zip, user, selections, encryptor);
    		if (errors != null && errors.size() > 0) {
    			throw new Exception(errors.toString());
    		}
    	}
    	finally {
    		// Runs whether restore succeeded or threw, so the temporary upload never outlives the
    		// request.
    		cleanupTempFile(zip);
    	}
    }
    
    /**
     * Needs a passphrase encryptor; the backup is built in a temporary file, then copied to the
     * response with the zip headers set before any bytes are written.
     */
    protected void doExport(HttpServletRequest req, HttpServletResponse resp, String[] selections, Encryptor encryptor)
            throws Exception{
    	// Export therefore requires both Algorithm and Passphrase, while restore still accepts the
    	// Base64 fallback.
    	if (encryptor instanceof Base64Encryptor) {
    		throw new Exception("Base64 encryption has been disabled for configuration export.");
    	}
    	File f = File.createTempFile("xmii", "backup");
    	FileInputStream fis = new FileInputStream(f);
    	try {
	    	OutputStream out = resp.getOutputStream();
	        // Uses the session user directly rather than the user field.
	        BackupManager.backup(f.getAbsolutePath(), SessionHandler.getUser(req), selections, encryptor);
	        
	        resp.addHeader("Content-Disposition", "attachment; filename=xmiibackup.zip");
	        resp.setContentType("application/x-zip");
	        // The content length is taken from the bytes the input stream reports as available,
	        // once the backup has been written.
	        resp.setContentLength(fis.available());
	        
	    	// Copies one byte at a time until read returns -1 at end of file.
	    	for (int b = fis.read(); b != -1; b = fis.read()) {
				out.write(b);
			}
        
	        out.flush();

	        // Set only after the whole body has been flushed; a failure above leaves the inherited
	        // flag unchanged.
	        download = true;
        } 
    	catch(Exception e) {
    		// Logged here and rethrown, so process still records the error on the request.
    		LOG.error("Export failed" + e);
    		throw e;
    	}
    	finally{
	        // The stream is closed before the delete so the file is no longer held open.
	        StringUtil.closeStream(fis);
	        cleanupTempFile(f);
    	}
    }
    
    /**
     * Each area name in the list maps to one permission name checked with the "transport" action;
     * the first check that fails throws AccessControlException, which process turns into a
     * redirect. Names not listed here need no permission.
     */
    private void checkPermission(User user,String[] arr)throws AccessControlException{
    	for (int i=0; i < arr.length; i++){
    		if(StringUtil.contains(arr, "systemProperties")){
    			user.checkPermission(new UMEPermissionActionManager("SystemProperties",
						"transport"));
    		}
    		if(StringUtil.contains(arr, "links")){
    			user.checkPermission(new UMEPermissionActionManager("LinkEditor",
						"transport"));
    		}
    		if(StringUtil.contains(arr, "timePeriods")){
    			user.checkPermission(new UMEPermissionActionManager("TimePeriod",
						"transport"));
    		}
    		if(StringUtil.contains(arr, "timePeriodSchedules")){
    			user.checkPermission(new UMEPermissionActionManager("TimePeriodSchedule",
						"transport"));
    		}
    		if(StringUtil.contains(arr, "dataServers")){
    			user.checkPermission(new UMEPermissionActionManager("DataServer",
						"transport"));
    		}
    		if(StringUtil.contains(arr, "credentialStore")){
    			user.checkPermission(new UMEPermissionActionManager("CredentialStore",
						"transport"));
    		}
    		if(StringUtil.contains(arr, "connectionStore")){
    			user.checkPermission(new UMEPermissionActionManager("ConnectionStore",
						"transport"));
    		}
    		if(StringUtil.contains(arr, "dataServerPermisions")){
    			user.checkPermission(new UMEPermissionActionManager("DataServerAccess",
						"transport"));
    		}
    		if(StringUtil.contains(arr, "systemPermissions")){
    			user.checkPermission(new UMEPermissionActionManager("SystemSecurityAccess",
						"transport"));
    		}
    		if(StringUtil.contains(arr, "messageListeners")){
    			user.checkPermission(new UMEPermissionActionManager("MessageListenerConfig",
						"transport"));
    		}
    		if(StringUtil.contains(arr, "listenerRules")){
    			user.checkPermission(new UMEPermissionActionManager("MessageListenerRules",
						"transport"));
    		}
    		if(StringUtil.contains(arr, "cleanupRules")){
    			user.checkPermission(new UMEPermissionActionManager("MessageListenerCleanupRules",
						"transport"));
    		}
    		if(StringUtil.contains(arr, "localization")){
    			user.checkPermission(new UMEPermissionActionManager("Localization",
						"transport"));
    		}
    		if(StringUtil.contains(arr, "simulatorInstances")){
    			user.checkPermission(new UMEPermissionActionManager("Simulator",
						"transport"));
    		}
    		if(StringUtil.contains(arr, "scheduledJobs")){
    			user.checkPermission(new UMEPermissionActionManager("ScheduleEditor",
						"transport"));
    		}
    		if(StringUtil.contains(arr, "navigation")){
    			user.checkPermission(new UMEPermissionActionManager("NavigationEditor",
						"transport"));
    		}
    		if(StringUtil.contains(arr, "customAttributes")){
    			user.checkPermission(new UMEPermissionActionManager("CustomAttribute",
						"transport"));
    		}

			if(StringUtil.contains(arr, "DashboardConfig")){
				user.checkPermission(new UMEPermissionActionManager("DashboardConfig",
						"transport"));
			}
			if(StringUtil.contains(arr, "ActivityConfig")){
				user.checkPermission(new UMEPermissionActionManager("ActivityConfig",
						"transport"));
			}
			if(StringUtil.contains(arr, "OrderStatusConfig")){
				user.checkPermission(new UMEPermissionActionManager("OrderStatusConfig",
						"transport"));
			}
			if(StringUtil.contains(arr, "WorkflowConfig")){
				user.checkPermission(new UMEPermissionActionManager("WorkflowConfig",
						"transport"));
			}
    	}
    }

    /**
     * Deletion problems are logged as warnings instead of thrown, so cleanup in a finally block
     * cannot hide the original exception; a delete that merely returns false is not logged.
     */
    private void cleanupTempFile(File f) {
    	try {
			f.delete();
		}
		catch (Exception e) {
			 LOG.warn("Unable to delete temporary file " + f.getAbsolutePath());
		}
    }
}
