/*
 * Serves the OData modeller's browser requests through one servlet entry point. It picks an action
 * from the Mode request parameter, checks the session user's read, write or delete permission for
 * that action, and runs a handler. Every handler writes into one shared JsonObject instead of the
 * response. After the handler returns, service adds a default success status and writes the object
 * as UTF-8 JSON. Any failure is caught there and turned into a failed status, with a localized
 * message when the exception type carries one. Entity details travel as JSON text, converted to
 * and from EntityDetail objects by a Gson instance built with the modeller's own type adapters.
 */
package com.sap.xmii.servlet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sap.lhcommon.localization.LocalizedException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.common.CatalogUtil;
import com.sap.xmii.help.HelpLinkManager;
import com.sap.xmii.odatamodeller.core.EntityColumnInfo;
import com.sap.xmii.odatamodeller.core.EntityDetail;
import com.sap.xmii.odatamodeller.core.OdataModellerManager;
import com.sap.xmii.odatamodeller.processor.core.OdataProcessorException;
import com.sap.xmii.odatamodeller.util.JSONColumnInfoSerializer;
import com.sap.xmii.odatamodeller.util.JSONEntityDetailDeSerializer;
import com.sap.xmii.odatamodeller.util.JSONEntityDetailSerializer;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.xacute.common.UserSecurityException;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MIIOdataModeller extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** static logger object. */
	private static Logger LOGGER = new Logger(MIIOdataModeller.class,
			LogCategory.OLINGOODATA);
	/**
	 * Compares Mode against each action name in turn. A Mode that matches no branch leaves allowed
	 * false, so it ends in the same USER_DOES_NOT_HAVE_ROLE failure as a refused permission. Only
	 * the permission check branch asks for no permission, since it reports the permissions
	 * themselves.
	 */
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		
		String mode = WebUtil.getParameter(req, "Mode");
		User user = SessionHandler.getUser(req);
		JsonObject serviceOutput = new JsonObject();
		// Set only once the user passes the check for the chosen action. After the chain it
		// decides between writing the output and raising a role failure.
		boolean allowed = false;

		// A missing or empty Mode is answered through displayError before the try, so it gets the
		// catalog error format rather than the status/output JSON used below.
		if (StringUtil.isNullOrEmpty(mode)) {
			displayError(resp,
					new LHException("MISSING_REQ_PARAMS"));
			return;
		}

		try {

			if (StringUtil.equals("ODataModellerCheckPermission", mode)) {
				allowed = true;
				handlePermissionCheckForODataModeller(req, resp, serviceOutput);
			} else if (StringUtil.equals("getEntityList", mode)) {
				if (checkReadPermission(user)) {
					allowed = true;
					handleGetEntityList(req, resp, serviceOutput);
				}
			} else if (StringUtil.equals("getEntityDetails", mode)) {
				if (checkReadPermission(user)) {
					allowed = true;
					handleGetEntityDetails(req, resp, serviceOutput);
				}
			} else if (StringUtil.equals("CheckEntityName", mode)) {
				if (checkReadPermission(user)) {
					allowed = true;
					checkEntityNameExists(req, resp, serviceOutput);
				}
			} else if (StringUtil.equals("saveEntityDetails", mode)) {
				if (checkWritePermission(user)) {
					allowed = true;
					handleSaveEntityDetails(req, resp, serviceOutput);
				}
			} else if (StringUtil.equals("getNavigationDetails", mode)) {
				if (checkReadPermission(user)) {
					allowed = true;
					handleGetNavigationDetails(req, resp, serviceOutput);
				}
			}

			else if (StringUtil.equals("getTargetColumns", mode)) {
				if (checkReadPermission(user)) {
					allowed = true;
					handleGetTargetColumns(req, resp, serviceOutput);
				}
			}

			else if (StringUtil.equals("updateEntityDetails", mode)) {
				if (checkWritePermission(user)) {
					allowed = true;
					handleUpdateEntityDetails(req, resp, serviceOutput);
				}
			} else if (StringUtil.equals("deleteEntityDetails", mode)) {
				if (checkDeletePermission(user)) {
					allowed = true;
					handleDeleteEntityDetails(req, resp, serviceOutput);
				}

			} else if (StringUtil.equals("ODataHelp", mode)) {
				if (checkReadPermission(user)) {
					allowed = true;
					handleHelpLink(req, resp);
				} else {
					// The help action is the one branch that raises the role failure itself when
					// read permission is missing; the reply is the same failed JSON as the shared
					// check below produces.
					throw new UserSecurityException(
							"USER_DOES_NOT_HAVE_ROLE",
							user.getName());
				}
			}

			// A handler may set status itself; checkEntityNameExists sets failed for a taken name.
			// So success is added only when status is still absent.
			if (allowed) {
				if(!serviceOutput.has("status")){
					serviceOutput.addProperty("status", "success");
				}
				populateResponse(serviceOutput, resp);
			} else {
				throw new UserSecurityException(
						"USER_DOES_NOT_HAVE_ROLE",
						user.getName());
			}

		} catch (Throwable e) {
			// Catching Throwable means any handler error, including a number parse error on a
			// request parameter, still yields a JSON reply with status failed. Output is added
			// only for the two exception types that give a message localized to the user's locale;
			// otherwise the reply holds only the status.
			LOGGER.error("Exception accessing odata modeller", e);
			serviceOutput.addProperty("status", "failed");
			if (e instanceof LocalizedException) {
				LocalizedException le = (LocalizedException) e;
				serviceOutput.addProperty("output",
						le.getLocalizedMessage(user.getLocale()));
			} else if (e instanceof UserSecurityException) {
				UserSecurityException uSecEx = (UserSecurityException) e;
				serviceOutput.addProperty("output",
						uSecEx.getLocalizedMessage(user.getLocale()));
			}
			populateResponse(serviceOutput, resp);
		}
	}

	/**
	 * This method handle permission check for OData modeller
	 * 
	 * @param req
	 * @param resp
	 * @param serviceOutput
	 */
	private void handlePermissionCheckForODataModeller(HttpServletRequest req,
			HttpServletResponse resp, JsonObject serviceOutput) {

		// Reports all three permissions as booleans under output, so the client can decide which
		// actions to offer.
		User user = SessionHandler.getUser(req);
		JsonObject permissionObject = new JsonObject();
		permissionObject.addProperty("HasReadPermission",
				checkReadPermission(user));
		permissionObject.addProperty("HasWritePermission",
				checkWritePermission(user));
		permissionObject.addProperty("HasDeletePermission",
				checkDeletePermission(user));

		serviceOutput.add("output", permissionObject);
	}

	/**
	 * Each permission check builds a UME permission for the ODataModeller resource with one action
	 * name. Write guards save and update, delete guards delete, and read guards every other
	 * action.
	 */
	private boolean checkWritePermission(User user) {
		return user.hasPermission(new UMEPermissionActionManager(
				"ODataModeller", "write"));
	}

	private boolean checkDeletePermission(User user) {
		return user.hasPermission(new UMEPermissionActionManager(
				"ODataModeller", "delete"));

	}

	/**
	 * This method handle the help link request
	 * 
	 * @param req
	 * @param resp
	 * @throws Exception
	 */
	private void handleHelpLink(HttpServletRequest req, HttpServletResponse resp)
			throws Exception {
		User user = SessionHandler.getUser(req);
		String userLanguage = user.getLocale().getLanguage();
		String helpLink = "";
		try {
			// Looks up the help page for the user's language code, for example en for an English
			// locale, and redirects the browser there. Exceptions are rethrown unchanged so
			// service reports them.
			helpLink = HelpLinkManager.getLink(
					"odata_modeller_page", userLanguage);
			resp.sendRedirect(helpLink);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * This method checks Read permission for a User
	 * 
	 * @param user
	 * @return
	 */
	private boolean checkReadPermission(User user) {
		return user.hasPermission(new UMEPermissionActionManager(
				"ODataModeller", "read"));
	}

	/**
	 * handle delete of odata entityDetails.
	 * 
	 * @param req
	 * @param resp
	 * @param serviceOutput
	 * @throws Exception
	 */
	private void handleDeleteEntityDetails(HttpServletRequest req,
			HttpServletResponse resp, JsonObject serviceOutput)
			throws Exception {
		// Without an entityId parameter, -1 is passed on to the manager. A non-numeric value
		// throws NumberFormatException, which service reports as failed.
		long entityId = -1;
		if (!StringUtil.isNullOrEmpty(req.getParameter("entityId"))) {
			entityId = Long.parseLong(req.getParameter("entityId"));
		}
		OdataModellerManager.deleteEntityDetails(entityId);
	}

	/**
	 * handle update of odata entityDetails.
	 * 
	 * @param req
	 * @param resp
	 * @param serviceOutput
	 * @throws Exception
	 */
	private void handleUpdateEntityDetails(HttpServletRequest req,
			HttpServletResponse resp, JsonObject serviceOutput)
			throws Exception {
		String content = req.getParameter("Content");
		// Boolean.valueOf yields true only for the text true, in any letter case, so an absent
		// flag counts as false.
		boolean isColumnModified = Boolean.valueOf(req
				.getParameter("isColumnModified"));
		boolean nullableChanged = Boolean.valueOf(req
				.getParameter("nullableChanged"));
		Gson gson = createGsonObject();
		// Content holds the full entity as JSON, read through the EntityDetail adapter registered
		// in createGsonObject.
		EntityDetail entityDetail = gson.fromJson(content, EntityDetail.class);
		OdataModellerManager.updateEntityDetails(entityDetail,
				isColumnModified, nullableChanged);
	}

	/**
	 * Handle target columns read.
	 * 
	 * @param req
	 * @param resp
	 * @param serviceOutput
	 * @throws Exception
	 */
	private void handleGetTargetColumns(HttpServletRequest req,
			HttpServletResponse resp, JsonObject serviceOutput)
			throws Exception {
		// Without entityName nothing is added, so the reply is a bare success status.
		if (req.getParameter("entityName") != null) {
			String entityName = req.getParameter("entityName");
			List<EntityColumnInfo> columnInfo = OdataModellerManager
					.getTargetColumDetails(entityName);
			Gson gson = createGsonObject();
			JsonParser parser = new JsonParser();
			// Serializing to a string and parsing it back gives a JsonElement tree that can be
			// nested under output. Adding the string itself would send it as one quoted JSON
			// string. The same pattern recurs in the other read handlers.
			serviceOutput.add("output", parser.parse(gson.toJson(columnInfo)));
		}
	}

	/**
	 * Handle Navigation Details read.
	 * 
	 * @param req
	 * @param resp
	 * @param serviceOutput
	 * @throws Exception
	 */
	private void handleGetNavigationDetails(HttpServletRequest req,
			HttpServletResponse resp, JsonObject serviceOutput)
			throws Exception {
		if (req.getParameter("entityId") != null) {
			// Unlike delete and the name check, a missing entityId here skips the lookup instead
			// of defaulting to -1.
			int entityId = Integer.parseInt(req.getParameter("entityId"));
			EntityDetail entityDetail = OdataModellerManager
					.populateNavigationDetails(entityId);
			Gson gson = createGsonObject();
			JsonParser parser = new JsonParser();
			serviceOutput.add("output",
					parser.parse(gson.toJson(entityDetail)));
		}
	}

	/**
	 * Handle save of EntityDetails.
	 * 
	 * @param req
	 * @param resp
	 * @param serviceOutput
	 */
	private void handleSaveEntityDetails(HttpServletRequest req,
			HttpServletResponse resp, JsonObject serviceOutput)
			throws Exception {
		String content = req.getParameter("Content");
		Gson gson = createGsonObject();
		EntityDetail entityDetail = gson.fromJson(content, EntityDetail.class);
		// The long returned by saveEntityDetails is sent as decimal text under output; it is the
		// only output of a save.
		serviceOutput.addProperty("output",
				Long.toString(OdataModellerManager
						.saveEntityDetails(entityDetail)));
	}

	/**
	 * Handle checking if an entity name exists
	 * 
	 * @param req
	 * @param resp
	 * @param serviceOutput
	 * @throws Exception
	 */
	private void checkEntityNameExists(HttpServletRequest req,
			HttpServletResponse resp, JsonObject serviceOutput)
			throws Exception {
		String entityName = req.getParameter("entityName");
		// Stays -1 when entityId is absent. It is passed together with the upper-cased name to the
		// manager's count.
		long entityId = -1;
		if (!StringUtil.isNullOrEmpty(req.getParameter("entityId"))) {
			entityId = Long.parseLong(req.getParameter("entityId"));
		}

		if (entityName != null && !entityName.isEmpty()) {
			// Rejects names whose first character is a digit, for example 1Order.
			Pattern pattern = Pattern.compile("^[\\d]");
			Matcher match = pattern.matcher(entityName);
			if (match.find()) {
				throw new OdataProcessorException("ENTITY_NAME_START_WITH_NUMBER_ERROR");
			}
			// Rejects ASCII punctuation in the ranges $ to /, : to ? and { to ~, the listed
			// characters ! @ # " ^ ` [ ], and whitespace. Underscore is not in the set, so
			// Order_Item passes while Order Item or Order-Item fails.
			pattern = Pattern.compile("[$-/:-?{-~!@#\"^`\\[\\]\\s]");
			match = pattern.matcher(entityName);
			if (match.find()) {
				throw new OdataProcessorException("INVALID_ENTITY_NAME");
			}
			// Upper-casing with Locale.ENGLISH keeps the result independent of the server locale,
			// such as Turkish dotted and dotless i rules. A positive count sets status failed,
			// which service leaves in place, so that reply carries no output message.
			int count = OdataModellerManager.checkEntityNameExists(
					entityName.toUpperCase(Locale.ENGLISH), entityId);
			if (count > 0) {
				serviceOutput.addProperty("status", "failed");
			} else {
				serviceOutput.addProperty("status", "success");
			}
		}
	}

	/**
	 * Handle Entity Details read.
	 * 
	 * @param req
	 * @param resp
	 * @param serviceOutput
	 * @throws Exception
	 */
	private void handleGetEntityDetails(HttpServletRequest req,
			HttpServletResponse resp, JsonObject serviceOutput)
			throws Exception {
		String entityName = req.getParameter("entityName");
		// referenceObject is parsed before entityName is checked, so a missing or non-numeric
		// value fails the request even when entityName is empty.
		long refObject = Long.parseLong(req.getParameter("referenceObject"));
		if (entityName != null && !entityName.isEmpty()) {
			EntityDetail entityDetail = getEntityDetails(entityName, refObject);
			// When the manager finds no entity, no output is added and the reply is a bare
			// success.
			if (entityDetail != null) {
				Gson gson = createGsonObject();
				JsonParser parser = new JsonParser();
				serviceOutput.add("output",
						parser.parse(gson.toJson(entityDetail)));
			}
		}
	}

	/**
	 * Handle Entity List Read
	 * 
	 * @param req
	 * @param resp
	 * @param serviceOutput
	 * @throws Exception
	 */
	private void handleGetEntityList(HttpServletRequest req,
			HttpServletResponse resp, JsonObject serviceOutput)
			throws Exception {
		List<EntityDetail> entityList = getEntityList(req, resp);
		// A null or empty list adds no output property at all rather than an empty array, so the
		// client sees a missing output when there are no entities.
		if (entityList != null && entityList.size() > 0) {
			Gson gson = createGsonObject();
			JsonParser parser = new JsonParser();
			serviceOutput.add("output", parser.parse(gson.toJson(entityList)));
		}
	}

	/**
	 * Populate Response
	 * 
	 * @param serviceOutput
	 * @param resp
	 * @throws IOException
	 */
	private void populateResponse(JsonObject serviceOutput,
			HttpServletResponse resp) throws IOException {

		// Closing the writer also closes the servlet output stream, so this must be the last write
		// for the request. Flushing first pushes the buffered bytes through before the close.
		OutputStream stream = resp.getOutputStream();
		resp.setContentType("application/json");
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(
				new BufferedOutputStream(stream), "UTF-8"));
		pw.println(serviceOutput.toString());
		pw.flush();
		pw.close();
	}

	/**
	 * Get Entity Details
	 * 
	 * @param entityName
	 * @param referenceObject
	 * @throws Exception
	 */
	private EntityDetail getEntityDetails(String entityName, long referenceObject)
			throws Exception {
		return OdataModellerManager.getEntityDetails(entityName, referenceObject);
	}

	/***
	 * Get List of Entities
	 * 
	 * @param req
	 * @param resp
	 * @throws Exception
	 */
	private List<EntityDetail> getEntityList(HttpServletRequest req,
			HttpServletResponse resp) throws Exception {
		return OdataModellerManager.getEntityList();
	}

	/**
	 * Display Error
	 * 
	 * @param res
	 * @param error
	 */
	public static void displayError(HttpServletResponse res, Throwable error) {
		try {
			// Public and static, so callers need no instance. It writes the error message as a
			// catalog error response in JSON, and failures while writing are only logged.
			PrintWriter os = new PrintWriter(new OutputStreamWriter(
					res.getOutputStream(), "UTF-8"));
			res.setContentType("application/json");
			os.print(CatalogUtil.buildErrorResponse(error.getMessage()));
			os.flush();
			os.close();
		} catch (UnsupportedEncodingException e) {
			LOGGER.error(e);
		} catch (IOException e) {
			LOGGER.error(e);
		}
	}
	
	/**
	 * This method creates Gson object with custom
	 * serializers/deserializers.
	 * 
	 * @return Gson
	 */
	private Gson createGsonObject() {
		
		// Every JSON read and write in this servlet goes through an instance built here. Changing
		// the entity or column JSON format therefore means changing these adapters.
		GsonBuilder gsonb = new GsonBuilder();
		gsonb.registerTypeAdapter(EntityDetail.class,
				new JSONEntityDetailSerializer());
		gsonb.registerTypeAdapter(EntityDetail.class,
				new JSONEntityDetailDeSerializer());
		gsonb.registerTypeAdapter(EntityColumnInfo.class,
				new JSONColumnInfoSerializer());
		
		// serializeNulls keeps null fields as explicit JSON nulls, so clients see every field even
		// when it is unset.
		return gsonb.serializeNulls().create();
	}

}
