/*
 * Serves Web IDE catalog requests over HTTP. service reads the Mode parameter, sets no-cache XML
 * headers, opens a UTF-8 writer on the response and dispatches, ignoring case, to one handler per
 * mode. Each handler builds a local service connection and a QueryData from the request, takes the
 * session user, reads its own parameters and hands the work to WebIDECatalogUtil. Most handlers
 * catch their own failures and answer with a fatal message in the QueryData. Anything that escapes
 * reaches service, which logs it and writes the error text to the writer, and after dispatch the
 * writer is flushed and closed and the session deleted.
 */
package com.sap.xmii.webide.servlet;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.services.ServiceManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.servlet.cecatalog.CECatalogUtil;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebIDECatalog extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static Logger LOG = new Logger(WebIDECatalog.class, LogCategory.WEBIDECATALOG);

	/**
	 * Only calls the superclass init, because the servlet keeps no instance fields.
	 */
	@Override
	public void init(final ServletConfig cfg) throws ServletException {
		super.init(cfg);
	}

	@Override
	public void service(final HttpServletRequest req, final HttpServletResponse resp) {
		PrintWriter os = null;
		String mode = WebUtil.getParameter(req, "Mode");

		// A missing or empty Mode is answered through displayError with the response alone, before
		// any header is set or writer opened. This return sits outside the try, so the finally
		// block, including the session deletion, does not run in this case.
		if (StringUtil.isNullOrEmpty(mode)) {
			WebIDECatalogUtil.displayError(resp, new LHException("MISSING_REQ_PARAMS"));
			return;
		}

		if (LOG.isDebugEnabled())
			LOG.debug("Processing Mode [ " + mode + " ]");

		resp.setHeader("Expires", "0");
		resp.setHeader("Pragma", "no-cache");
		resp.setContentType("text/xml; charset=UTF-8");

		try {
			// The writer encodes as UTF-8 explicitly, matching the declared charset instead of the
			// platform default.
			os = new PrintWriter(new OutputStreamWriter(resp
					.getOutputStream(), "UTF-8"));

			// Modes are compared ignoring case, so "save" and "SAVE" both reach handleSave. Every
			// handler gets the same request, response and writer.
			if (mode.equalsIgnoreCase("AcquireLockForFile")) {
				handleAcquireLockForFile(req, resp, os);
			} else if (mode.equalsIgnoreCase("ReleaseLockForFile")) {
				handleReleaseLockFromFiles(req, resp, os);
			} else if (mode.equalsIgnoreCase("GetLockedFiles")) {
				handleGetLockedFiles(req, resp, os);
			} else if (mode.equalsIgnoreCase("ExportProject")) {
				handleExportProject(req, resp, os);
			} else if (mode.equalsIgnoreCase("Save")) {
				handleSave(req, resp, os);
			} else if (mode.equalsIgnoreCase("GetProject")) {
				handleGetProjects(req, resp, os);
			} else if (mode.equalsIgnoreCase("CreateFolder")) {
				handleCreateFolder(req, resp, os);
			} else if (mode.equalsIgnoreCase("CreateFile")) {
				handleCreateFile(req, resp, os);
			} else if (mode.equalsIgnoreCase("RefreshFile")) {
				handleRefreshFile(req, resp, os);
			} else if (mode.equalsIgnoreCase("RefreshFolder")) {
				handleRefreshFolder(req, resp, os);

			} else {
				// An unknown Mode is thrown so that it takes the same path as a handler failure:
				// it is logged, then reported through displayError with its localized message.
				throw new LHException("INVALID_SERVICE_ERROR");
			}
		} catch (Throwable exp) {
			// Catches Throwable, so both errors and exceptions that escape a handler end up as an
			// error written to os. One example is handleExportProject, which has no catch of its
			// own.
			LOG.error("Exception Occured for accessging WebIDECatalog for mode" + mode, exp);
			WebIDECatalogUtil.displayError(resp, os, exp.getLocalizedMessage());
		} finally {
			// Runs for every dispatched mode, whether it succeeded or not. Flushing before closing
			// sends any buffered output to the client, and SessionHandler.deleteSession is then
			// called for the request.
			if (os != null) {
				os.flush();
				os.close();
			}
			SessionHandler.deleteSession(req);
		}
	}

	/**
	 * Requires FilePath. If it is missing or empty, a fatal message built from a
	 * MISSING_REQ_PARAMS exception is written and refreshFile is not called. A failure inside
	 * refreshFile is logged and reported the same way, with the exception text appended.
	 */
	private void handleRefreshFile(final HttpServletRequest req, final HttpServletResponse resp, final PrintWriter os) {

		LocalServiceConnection conn = new LocalServiceConnection(req);
		QueryData data = ServiceManager.createData(req, resp, conn);
		User user = SessionHandler.getUser(req);

		String filePath = WebUtil.getParameter(req, "FilePath");

		if (StringUtil.isNullOrEmpty(filePath)) {
			data.getMessageStore().addFatalMessage(new LHException("MISSING_REQ_PARAMS").getMessage());
			WebIDECatalogUtil.writeMessageResponse(data);
			return;
		}

		try {
			WebIDECatalogUtil.refreshFile(data, user, filePath);
		} catch (Exception e) {
			LOG.error("Unable to refresh file", e);
			data.getMessageStore().addFatalMessage("Unable to refresh file" + e);
			WebIDECatalogUtil.writeMessageResponse(data);
		}

	}

	/**
	 * Folder and Mask are required. Type, isProject and includeFile are passed on as read, so they
	 * may be null. The user goes to refreshFolder both as an object and by name.
	 */
	private void handleRefreshFolder(final HttpServletRequest req, final HttpServletResponse resp, final PrintWriter os) {

		LocalServiceConnection conn = new LocalServiceConnection(req);
		QueryData data = ServiceManager.createData(req, resp, conn);
		User user = SessionHandler.getUser(req);

		String folder = WebUtil.getParameter(req, "Folder");
		String type = WebUtil.getParameter(req, "Type");
		String mask = WebUtil.getParameter(req, "Mask");

		String isProject = WebUtil.getParameter(req, "isProject");
		String includeFile = WebUtil.getParameter(req, "includeFile");

		if (StringUtil.isNullOrEmpty(folder) || StringUtil.isNullOrEmpty(mask)) {
			data.getMessageStore().addFatalMessage(new LHException("MISSING_REQ_PARAMS").getMessage());
			WebIDECatalogUtil.writeMessageResponse(data);
			return;
		}

		try {
			WebIDECatalogUtil.refreshFolder(data, user, folder, user.getName(), type, mask, isProject, includeFile);
		} catch (Exception e) {
			LOG.error("Unable to refresh folder", e);
			data.getMessageStore().addFatalMessage("Unable to refresh folder" + e);
			WebIDECatalogUtil.writeMessageResponse(data);
		}

	}

	/**
	 * Both ParentPath and FileName must be non-empty before createFile is called with them.
	 */
	private void handleCreateFile(final HttpServletRequest req, final HttpServletResponse resp, final PrintWriter os) {

		LocalServiceConnection conn = new LocalServiceConnection(req);
		QueryData data = ServiceManager.createData(req, resp, conn);
		User user = SessionHandler.getUser(req);

		String filePath = WebUtil.getParameter(req, "ParentPath");
		String fileName = WebUtil.getParameter(req, "FileName");

		if (StringUtil.isNullOrEmpty(filePath) || StringUtil.isNullOrEmpty(fileName)) {
			data.getMessageStore().addFatalMessage(new LHException("MISSING_REQ_PARAMS").getMessage());
			CECatalogUtil.writeMessageResponse(data);
			return;
		}

		try {
			WebIDECatalogUtil.createFile(data, user, filePath, fileName);
		} catch (Exception e) {
			LOG.error("Unable to create folder", e);
			data.getMessageStore().addFatalMessage("Unable to create folder" + e);
			WebIDECatalogUtil.writeMessageResponse(data);
		}
	}

	/**
	 * Follows the same checks as handleCreateFile, but for FolderName, and it also passes the
	 * local connection to createFolder.
	 */
	private void handleCreateFolder(final HttpServletRequest req, final HttpServletResponse resp, final PrintWriter os) {

		LocalServiceConnection conn = new LocalServiceConnection(req);
		QueryData data = ServiceManager.createData(req, resp, conn);
		User user = SessionHandler.getUser(req);

		String filePath = WebUtil.getParameter(req, "ParentPath");
		String folderName = WebUtil.getParameter(req, "FolderName");

		if (StringUtil.isNullOrEmpty(filePath) || StringUtil.isNullOrEmpty(folderName)) {
			data.getMessageStore().addFatalMessage(new LHException("MISSING_REQ_PARAMS").getMessage());
			CECatalogUtil.writeMessageResponse(data);
			return;
		}

		try {
			WebIDECatalogUtil.createFolder(data, user, filePath, folderName, conn);
		} catch (Exception e) {
			LOG.error("Unable to create folder", e);
			data.getMessageStore().addFatalMessage("Unable to create folder" + e);
			WebIDECatalogUtil.writeMessageResponse(data);
		}

	}

	/**
	 * Reads no request parameters and passes only the QueryData and the session user to
	 * getCEProject.
	 */
	private void handleGetProjects(final HttpServletRequest req, final HttpServletResponse resp, final PrintWriter os) {

		LocalServiceConnection conn = new LocalServiceConnection(req);
		QueryData data = ServiceManager.createData(req, resp, conn);
		User user = SessionHandler.getUser(req);

		try {
			WebIDECatalogUtil.getCEProject(data, user);
		} catch (Exception e) {
			LOG.error("Unable to get projects", e);
			data.getMessageStore().addFatalMessage("Unable to get projects" + e);
			WebIDECatalogUtil.writeMessageResponse(data);
		}
	}

	/**
	 * Content is not checked for null or empty before it goes, together with the raw request, to
	 * saveFiles. Only saveFiles is inside the try, so a failure while building the connection or
	 * the data propagates to service.
	 */
	private void handleSave(final HttpServletRequest req, final HttpServletResponse resp, final PrintWriter os)
			throws Exception {
		LocalServiceConnection conn = new LocalServiceConnection(req);
		QueryData data = ServiceManager.createData(req, resp, conn);
		User user = SessionHandler.getUser(req);

		String content = WebUtil.getParameter(req, "Content");

		try {
			WebIDECatalogUtil.saveFiles(data, user, content,req);
		} catch (Exception e) {
			LOG.error("Unable to export the project", e);
			data.getMessageStore().addFatalMessage("Unable to export the project," + e);
			WebIDECatalogUtil.writeMessageResponse(data);
		}

	}

	/**
	 * Has no try block, so any exception from exportProject goes up to service, which reports it
	 * through displayError rather than as a QueryData fatal message. Name, Type and Mask are
	 * passed on without checks.
	 */
	private void handleExportProject(final HttpServletRequest req, final HttpServletResponse resp, final PrintWriter os)
			throws Exception {
		LocalServiceConnection conn = new LocalServiceConnection(req);
		QueryData data = ServiceManager.createData(req, resp, conn);
		User user = SessionHandler.getUser(req);

		String name = WebUtil.getParameter(req, "Name");
		String type = WebUtil.getParameter(req, "Type");
		String mask = WebUtil.getParameter(req, "Mask");

		WebIDECatalogUtil.exportProject(data, user, name, type, mask);
	}

	/**
	 * FilePath, Type and Mask are forwarded without validation, and a failure adds a fatal message
	 * to data and writes it.
	 */
	private void handleReleaseLockFromFiles(final HttpServletRequest req, final HttpServletResponse resp,
			final PrintWriter os) {

		LocalServiceConnection conn = new LocalServiceConnection(req);
		QueryData data = ServiceManager.createData(req, resp, conn);
		User user = SessionHandler.getUser(req);

		String path = WebUtil.getParameter(req, "FilePath");
		String type = WebUtil.getParameter(req, "Type");
		String mask = WebUtil.getParameter(req, "Mask");

		try {
			WebIDECatalogUtil.releaseLockFromFiles(data, user, path, type, mask);
		} catch (Exception e) {
			LOG.error("Unable to release lock from the file ", e);
			data.getMessageStore().addFatalMessage("Unable to release lock from the file, " + e);
			WebIDECatalogUtil.writeMessageResponse(data);
		}
	}

	/**
	 * Folder and FileName are read before the try and passed on as filters without checks; the
	 * QueryData and the user are created inside the try.
	 */
	private void handleGetLockedFiles(final HttpServletRequest req, final HttpServletResponse resp, final PrintWriter os) {

		LocalServiceConnection conn = new LocalServiceConnection(req);
		QueryData data = null;
		String folder = WebUtil.getParameter(req, "Folder");
		String filename = WebUtil.getParameter(req, "FileName");

		try {
			data = ServiceManager.createData(req, resp, conn);
			User user = SessionHandler.getUser(req);
			WebIDECatalogUtil.getLockedFilesForUser(data, user, folder, filename);
		} catch (Exception e) {
			LOG.error("Unable to get locked files for User ", e);
			data.getMessageStore().addFatalMessage("Unable to get locked files  for User, " + e);
			WebIDECatalogUtil.writeMessageResponse(data);
		}
	}

	/**
	 * FilePath is forwarded with no emptiness check in this method.
	 */
	private void handleAcquireLockForFile(final HttpServletRequest req, final HttpServletResponse resp,
			final PrintWriter os) {
		LocalServiceConnection conn = new LocalServiceConnection(req);
		QueryData data = ServiceManager.createData(req, resp, conn);
		User user = SessionHandler.getUser(req);
		String path = WebUtil.getParameter(req, "FilePath");
		try {
			WebIDECatalogUtil.handleAcquireLockForFile(data, user, path);
		} catch (Exception e) {
			LOG.error("Unable to find file locked by user ", e);
			data.getMessageStore().addFatalMessage("Unable to find file locked by user, " + e);
			WebIDECatalogUtil.writeMessageResponse(data);
		}
	}

}
