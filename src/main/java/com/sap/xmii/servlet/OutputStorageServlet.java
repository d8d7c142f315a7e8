/*
 * Captures the output of another servlet-based service into a named temporary file, and later
 * streams that file back. The request's path info selects the mode and the file name. Store runs
 * the target URL through ServletRunner and saves the bytes with TempFileManager, while View reads
 * them back with a content type the caller chooses. Store results, an unknown mode and outer
 * failures are reported through sendResponse's binary status frame. A permission check runs before
 * anything else, and the session is deleted once the request finishes.
 */
package com.sap.xmii.servlet;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.SystemPermissionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.security.ResponseHeaderManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.TempFileManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * MII Output Storage Service. This service is used to store a copy of the
 * output from another servlet based service into a temporary file with
 * a unique identifier.
 *
 */

public class OutputStorageServlet extends HttpServlet {
    
	private static final Logger LOG = new Logger(OutputStorageServlet.class);
	
	/**
	 * Mode names are compared case-insensitively, so "store" or "VIEW" also match.
	 */
	private static final String MODE_STORE = "Store";
	private static final String MODE_VIEW  = "View";
	
	/**
	 * Request parameter names read by view and store.
	 */
	private static final String TARGET_CONTENT_TYPE = "TargetContentType";
	private static final String TARGET_URL = "TargetURL";
	private static final String TARGET_QUERY = "TargetQuery";	

    @Override
    public void init( ServletConfig cfg ) throws ServletException {
        super.init( cfg );       
    }
    

    public void service( HttpServletRequest request,
                         HttpServletResponse response )
    throws ServletException {
    	// Check User Permission to access this service.
		User user = SessionHandler.getUser(request);
		// A user without the OutputStorageServlet permission loses the session and gets an
		// LHException before the path is parsed.
		if (!SystemPermissionManager
				.hasPermission("OutputStorageServlet", user)) {
			String strErrMsg = "Invalid permission to access service OutputStorageServlet";
			LOG.error(strErrMsg);
			SessionHandler.deleteSession(request);
			throw new LHException("UNAUTHORIZED_SERVICE_ACCESS",
					"OutputStorageServlet");
		}		
		try {
			String strPathInfo = request.getPathInfo();
			if (LOG.isDebugEnabled()) {
				LOG.debug("Servlet Path is " + request.getServletPath());
				LOG.debug("Request Path Info is " + strPathInfo);
			}
			// Take out leading forward slash (/)
			strPathInfo = strPathInfo
					.substring(1, strPathInfo.length());
			
			// With path info "/Store/report1", stripping the slash gives "Store/report1"; the mode
			// comes from the part before '/' ("Store") and the file name from the part after it
			// ("report1").
			String mode = LHUtilFunctions.getLeftPart(strPathInfo, "/");
			String tempFileName = LHUtilFunctions.getRightPart(strPathInfo, "/");
			
			if (LOG.isDebugEnabled()) {
				LOG.debug("OutputStorageServlet [mode="+mode+", tempfile="+tempFileName+"]");
			}
			
			// Store answers code 0 with "Successful"; any Throwable from running the target or
			// saving the file becomes code -1 with its message.
			if (mode.equalsIgnoreCase(MODE_STORE)) {
				try {
					store(request, tempFileName);
					sendResponse(response, 0, "Successful");
				} catch (Throwable e) {
					LOG.error("Error Saving File", e);
					sendResponse(response, -1, e.getLocalizedMessage());
				}
			
			} else if (mode.equalsIgnoreCase(MODE_VIEW)) {
				try {
				// View writes the stored bytes straight to the response, so no status frame
				// follows on success.
				view(request,response,tempFileName);
				} catch (Throwable e) {
					LOG.error("Error Generating Output", e);
				}
			} else {
				LOG.error("Invalid mode '" + mode + "' specified in request!");
				sendResponse(response, -1, "Invalid mode '" + mode + "' specified!");
			}
			
        } catch (Throwable e) {
        	LOG.error("Error processing reuqest", e);
			sendResponse(response, -1, e.getLocalizedMessage());
        } finally {
            // Runs on every path past the permission check, including the error paths.
            SessionHandler.deleteSession(request);
        }
    }
    
    private void view(HttpServletRequest request,HttpServletResponse response, String filename) 
    throws Exception {
    	// Do Not Allow Caching Of This Response
    	response.setHeader( "Expires", "0" );        
    	// The caller picks the content type the stored bytes are served with.
    	String sContentType = request.getParameter(TARGET_CONTENT_TYPE);
    	ResponseHeaderManager.setContentType(response, sContentType);
    	
    	BufferedOutputStream out = new BufferedOutputStream(
                response.getOutputStream(), 8192 );
    	// The whole stored file is loaded into memory before it is written out.
    	byte[] content = TempFileManager.get(filename);
    	out.write(content);
    	out.flush();
    	out.close();
    }
    
    private void store(HttpServletRequest req, String filename) throws Exception{
    	String url = req.getParameter(TARGET_URL);
    	String query = req.getParameter(TARGET_QUERY);
    	
    	if (LOG.isDebugEnabled()) {
    		LOG.debug("Target URL is "+url);
    		LOG.debug("Target query data is "+query);
    	}
    	                    
        // The target is invoked with this request, with the query string appended after '?', and
        // its whole output comes back as bytes.
        byte[] data = ServletRunner.run(req,url+"?"+query);
        // Stored under the name taken from the path, tagged with this service's name.
        TempFileManager.create(filename,data,"OutputStorageServlet");
    }
    
    /**
     * Writes a binary status frame: the code as a 4-byte int (0 for success, -1 for failure), then
     * the int 1, then the message via writeUTF as a 2-byte length followed by modified UTF-8.
     */
    private void sendResponse(HttpServletResponse response, int code, String message ) {    	
	 	try {
	 		response.setContentType("raw/binary");
	 		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(response.getOutputStream()));
	 		out.writeInt(code);
	 		out.writeInt(1);
	 		// A null message, for example from an exception that has none, is written as an empty
	 		// string, because writeUTF throws on null.
	 		out.writeUTF(message == null ? "" : message);
	 		out.flush();
	 		out.close();
	 	} catch (IOException e) {
	 		// A failed write is only logged, since the response cannot carry another status.
	 		LOG.error("OutputStorage - Error Writing Status Code : "+e);
	 	}
   }    
}
