package com.sap.xmii.servlet;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.ZIP;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.SystemPermissionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.TempFileManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLConnection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * MII Image Storage Service. The applets' print preview posts the image of the applet, as the
 * body of the request, to ImageStorageServlet/Store/name; the service keeps it in a temporary
 * file of that name and answers with a status code (0, or -1 on failure), as
 * OutputStorageServlet does. ImageStorageServlet/View/name then serves the image, with the
 * content type that its bytes show (PNG or JPEG).
 */
public class ImageStorageServlet extends HttpServlet {

	private static final Logger LOG = new Logger(ImageStorageServlet.class);

	private static final String MODE_STORE = "Store";
	private static final String MODE_VIEW  = "View";

	public void service( HttpServletRequest request,
	                     HttpServletResponse response )
	throws ServletException {
		// Check User Permission to access this service.
		User user = SessionHandler.getUser(request);
		if (!SystemPermissionManager
				.hasPermission("ImageStorageServlet", user)) {
			LOG.error("Invalid permission to access service ImageStorageServlet");
			SessionHandler.deleteSession(request);
			throw new LHException("UNAUTHORIZED_SERVICE_ACCESS",
					"ImageStorageServlet");
		}
		try {
			// Take out leading forward slash (/)
			String strPathInfo = request.getPathInfo().substring(1);
			String mode = LHUtilFunctions.getLeftPart(strPathInfo, "/");
			String tempFileName = LHUtilFunctions.getRightPart(strPathInfo, "/");

			if (LOG.isDebugEnabled()) {
				LOG.debug("ImageStorageServlet [mode="+mode+", tempfile="+tempFileName+"]");
			}

			if (mode.equalsIgnoreCase(MODE_STORE)) {
				try {
					TempFileManager.create(tempFileName, ZIP.getBytes(request.getInputStream()), "ImageStorageServlet");
					sendResponse(response, 0, "Successful");
				} catch (Throwable e) {
					LOG.error("Error Saving Image", e);
					sendResponse(response, -1, e.getLocalizedMessage());
				}
			} else if (mode.equalsIgnoreCase(MODE_VIEW)) {
				view(response, tempFileName);
			} else {
				LOG.error("Invalid mode '" + mode + "' specified in request!");
				sendResponse(response, -1, "Invalid mode '" + mode + "' specified!");
			}
		} catch (Throwable e) {
			LOG.error("Error processing request", e);
			sendResponse(response, -1, e.getLocalizedMessage());
		} finally {
			SessionHandler.deleteSession(request);
		}
	}

	private void view(HttpServletResponse response, String filename) throws Exception {
		byte[] content = TempFileManager.get(filename);
		if (content == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, filename);
			return;
		}
		// Do Not Allow Caching Of This Response
		response.setHeader( "Expires", "0" );
		String sContentType = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(content));
		response.setContentType(sContentType != null && sContentType.startsWith("image/") ? sContentType : "application/octet-stream");
		BufferedOutputStream out = new BufferedOutputStream(response.getOutputStream(), 8192);
		out.write(content);
		out.flush();
		out.close();
	}

	private void sendResponse(HttpServletResponse response, int code, String message ) {
		try {
			response.setContentType("raw/binary");
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(response.getOutputStream()));
			out.writeInt(code);
			out.writeInt(1);
			out.writeUTF(message == null ? "" : message);
			out.flush();
			out.close();
		} catch (IOException e) {
			LOG.error("ImageStorage - Error Writing Status Code : "+e);
		}
	}
}
