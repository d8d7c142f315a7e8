/*
 * Serves shift pattern and shift schedule operations over HTTP, picking one handler per request
 * from the case-insensitive "Mode" parameter. Each handler reads its request parameters and calls
 * the static pattern, schedule or schedule-detail managers. It then writes a hand-built envelope
 * of the form {"status" : "success", "output" : ...} to a shared UTF-8 PrintWriter. Any failure
 * thrown by a handler is caught once in service, logged, and sent as plain text with status 500 by
 * displayError. The finally block always flushes and closes the writer and deletes the request's
 * session.
 */
package com.sap.xmii.servlet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sap.lhcommon.localization.LocalizedException;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.time.Schedule;
import com.sap.xmii.Illuminator.time.TimePeriod;
import com.sap.xmii.shift.ShiftPattern;
import com.sap.xmii.shift.ShiftSchedule;
import com.sap.xmii.shift.exceptions.ShiftScheduleNotFoundException;
import com.sap.xmii.shift.manager.ShiftDetManager;
import com.sap.xmii.shift.manager.ShiftPatternManager;
import com.sap.xmii.shift.manager.ShiftScheduleManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ShiftServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by all requests; every error path logs through it, and debug output is written only
	 * when debug is enabled.
	 */
	private static Logger LOG = new Logger(ShiftServlet.class, LogCategory.SHIFT);
	
	public void init(ServletConfig cfg) throws ServletException {
		super.init(cfg);
	}
	
	/**
	 * Handles every HTTP method the same way, since it overrides service rather than doGet or
	 * doPost. A Mode that matches no branch writes nothing, leaving an empty body with status 200
	 * and the JSON headers.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) {
		String sMode = WebUtil.getParameter(req, "Mode");

		// This check returns before the try block, so the finally cleanup, including session
		// deletion, does not run for a missing Mode.
		if (null == sMode || sMode.length() == 0) {
			this.displayError(res, new LHException("MISSING_REQ_PARAMS"));
			return;
		}

		if (LOG.isDebugEnabled()) 
			LOG.debug("Processing Mode [" + sMode + "]");

		res.setHeader("Expires", "0");
		res.setHeader("Pragma", "no-cache");
		res.setContentType("application/json; charset=UTF-8");
		
		PrintWriter os = null;

		try {

		// The writer encodes as UTF-8 to match the charset in the content type; handler output
		// stays buffered here until the flush in finally.
		os = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
		
		if(	sMode.equalsIgnoreCase("createPattern")) {
			handleCreatePattern(req, res, os);
		 } else if( sMode.equalsIgnoreCase("getAllPattern")) {
			handleGetAllPattern(req, res, os);
		 } else if ( sMode.equalsIgnoreCase("getShiftScheduleByPatternId")) {
			handleGetShiftScheduleByPatternId(req, res, os);
		 } else if( sMode.equalsIgnoreCase("deleteShiftPattern")) {
			handleDeleteShiftPattern(req, res, os);
		 } else if( sMode.equalsIgnoreCase("deleteShiftScheduleById")) {
			handleDeleteShiftScheduleById(req, res, os);
		 } else if( sMode.equalsIgnoreCase("deleteShiftScheduleByScheduleName")) {
			handleDeleteShiftScheduleByScheduleName(req, res, os);
		 } else if( sMode.equalsIgnoreCase("updatePattern")) {
			handleUpdatePattern(req, res, os);
		 } else if( sMode.equalsIgnoreCase("getAllSchedules")) {
			handleGetAllSchedules(req, res, os);
		 }  else if( sMode.equalsIgnoreCase("getScheduleDetailByName")) {
			handleGetScheduleDetailByName(req, res, os);
		 }  else if( sMode.equalsIgnoreCase("checkPatternUsed")) {
			handleCheckPatternUsedByPIC(req, res, os);
		 }  else if( sMode.equalsIgnoreCase("checkPatternNameExisted")) {
			handleCheckPatternNameExisted(req, res, os);
		 }
		
		} catch (Throwable exBig) {
			LOG.error("Shift Service Error", exBig);
			// A LocalizedException is reported by its localized text alone; any other throwable
			// gets the "Shift Service Error " prefix from the Throwable overload.
			if (exBig instanceof LocalizedException)
			{
				LocalizedException le = (LocalizedException) exBig;
                displayError(res, le.getLocalizedMessage());
            } else {
				displayError(res, exBig);
            }
			return;
		} finally {
			if (os != null) {
				os.flush();
				os.close();
			}
			// Runs after both success and the catch's return, so each processed request ends its
			// session.
			SessionHandler.deleteSession(req);
		}
	}
	
	/**
	 * Expects "patternId" as a decimal long, for example "7"; a missing value makes Long.parseLong
	 * throw.
	 */
	private void handleGetShiftScheduleByPatternId(HttpServletRequest req, HttpServletResponse res, PrintWriter os) 
			throws NumberFormatException, SQLException {
		String serviceOutput = null;
		String operationOutput = null;
		//get patternId;
		String patternId = req.getParameter("patternId");
		Gson gson = new Gson();
		List<ShiftSchedule> ssList = new ArrayList<ShiftSchedule>();
		ssList = ShiftScheduleManager.getShiftScheduleByPatternId(Long.parseLong(patternId));
		JsonArray shiftScheduleJson = new JsonArray();
		JsonObject jsonObject = new JsonObject();
		
		// Each pass re-puts the same array under "shiftSchedule", so the key ends up holding all
		// schedules; with no schedules the key is never added and the output is {}.
		for(ShiftSchedule ss : ssList) {
			shiftScheduleJson.add(buildShiftSchedule(ss));
			jsonObject.add("shiftSchedule", shiftScheduleJson);
		}
		// Plain Gson drops properties whose value is JSON null, so a schedule with a null name,
		// for example, omits that key here.
		operationOutput = gson.toJson(jsonObject);
		
		if (serviceOutput == null) {
			serviceOutput = "{\"status\" : \"success\", \"output\" : " + operationOutput + "}";
		}
		os.write(serviceOutput);		
	}

	/**
	 * Builds a new pattern from "patternName", "description" and the JSON array text in
	 * "shiftScheduleList", then returns the new id as the output.
	 */
	private void handleCreatePattern(HttpServletRequest req,
			HttpServletResponse res, PrintWriter os) 
					throws SQLException, LocalizedException {
		
		String serviceOutput = null;
		
		ShiftPattern sp = new ShiftPattern();
		sp.setPatternName(req.getParameter("patternName"));
		sp.setDescription(req.getParameter("description"));
		String shiftScheduleStr = req.getParameter("shiftScheduleList");
		
		List<ShiftSchedule> shiftScheduleList = new ArrayList<ShiftSchedule>();
		JsonArray json = new JsonArray();
		JsonParser jp = new JsonParser();
		
		// A missing parameter or JSON that is not an array fails here, at the parse or the cast,
		// and is reported by service as an error.
		json = (JsonArray) jp.parse(shiftScheduleStr); 
		int i = 0;
		while(i < json.size()) {
			JsonObject jsonObject = new JsonObject();
			jsonObject = (JsonObject) json.get(i);
			Gson gson = new Gson();
			// Gson maps each array element onto ShiftSchedule fields by name; for example
			// [{"scheduleName":"A"},{"scheduleName":"B"}] yields two schedules in that order.
			ShiftSchedule ss =  gson.fromJson(jsonObject, ShiftSchedule.class);
			shiftScheduleList.add(ss);
			i++;
		}
		sp.setShiftScheduleList(shiftScheduleList);
		long id;
		try {
			id = ShiftPatternManager.createPatternSchedule(sp);
		} catch (ShiftScheduleNotFoundException e) {
			// Converting to LocalizedException lets service report the missing schedule through
			// its localized message rather than the generic prefix.
			throw new LocalizedException("XMSG_SHIFT_SCHEDULE_NOT_FOUND", e.getShiftSchedule());
		}
		
		if (serviceOutput == null)
			serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(id) + "}";
		os.write(serviceOutput);
	}
	
	/**
	 * Lists every pattern together with its schedules; a null list from the manager leaves
	 * operationOutput null, so the envelope's output becomes the literal null.
	 */
	private void handleGetAllPattern(HttpServletRequest req, 
							 		 HttpServletResponse res,
							 		 PrintWriter os) throws SQLException {
		String serviceOutput = null;
		String operationOutput = null;
		
		List<ShiftPattern> spList =  new ArrayList<ShiftPattern>();
		spList = ShiftPatternManager.getAllShiftPattern();
		if(spList != null ) {
			Gson gson = null;
			GsonBuilder gsonb = new GsonBuilder();
			// serializeNulls keeps null properties in the output, so a pattern without a
			// description is sent as "description": null rather than omitted.
			gson = gsonb.serializeNulls().create();
			JsonArray shiftPatternJson = new JsonArray();
			
			for(ShiftPattern sp : spList) {
				JsonObject jsonObject = new JsonObject();
				
				jsonObject.addProperty("patternId", sp.getId());
				jsonObject.addProperty("patternName", sp.getPatternName());
				jsonObject.addProperty("description", sp.getDescription());
				// A pattern whose schedule list is null gets no "shiftSchedule" key at all, which
				// differs from an empty list producing [].
				if(sp.getShiftScheduleList() != null) {
					JsonArray shiftScheduleJson = new JsonArray();
					for(ShiftSchedule ss : sp.getShiftScheduleList()) {
						shiftScheduleJson.add(buildShiftSchedule(ss));
					}
					
					jsonObject.add("shiftSchedule", shiftScheduleJson);
				}
				shiftPatternJson.add(jsonObject);
			}
			operationOutput = gson.toJson(shiftPatternJson);
		}
		if (serviceOutput == null)
			serviceOutput = "{\"status\" : \"success\", \"output\" : " + operationOutput + "}";
		os.write(serviceOutput);
		
	}
	
	/**
	 * Shared by both pattern listing handlers; whether null values from the getters survive
	 * depends on the Gson instance that later serializes the object.
	 */
	private JsonObject buildShiftSchedule(ShiftSchedule ss) {
		JsonObject jsonObject = new JsonObject();
		
		jsonObject.addProperty("id", ss.getId());
		jsonObject.addProperty("patternId", ss.getPatternId());
		jsonObject.addProperty("fromDate", ss.getFromDate());
		jsonObject.addProperty("toDate", ss.getToDate());
		jsonObject.addProperty("scheduleName", ss.getScheduleName());
		
		return jsonObject;
	}
	
	/**
	 * Passes the parsed "patternId" to the manager and reports the long the manager returns.
	 */
	private void handleDeleteShiftPattern(HttpServletRequest req, HttpServletResponse res, PrintWriter os) 
			throws NumberFormatException, SQLException {
		//get patternId;
		String serviceOutput = null;
		String patternId = req.getParameter("patternId");		
		long resultId = ShiftPatternManager.deleteShiftPatternById(Long.parseLong(patternId));
		
		if (serviceOutput == null)
			serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(resultId) + "}";
		os.write(serviceOutput);	
	}
	
	/**
	 * Same pattern as the pattern delete, keyed by "shiftScheduleId" instead.
	 */
	private void handleDeleteShiftScheduleById(HttpServletRequest req, HttpServletResponse res, PrintWriter os) 
			throws NumberFormatException, SQLException {
		String serviceOutput = null;
		String shiftScheduleId = req.getParameter("shiftScheduleId");
		long resultId = ShiftScheduleManager.deleteShiftScheduleById(Long.parseLong(shiftScheduleId));
		
		if (serviceOutput == null)
			serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(resultId) + "}";
		os.write(serviceOutput);		
	}
	
	/**
	 * No parsing is done here, so a missing "scheduleName" is passed to the manager as null.
	 */
	private void handleDeleteShiftScheduleByScheduleName(HttpServletRequest req, HttpServletResponse res, PrintWriter os) 
			throws SQLException {
		String serviceOutput = null;
		String scheduleName = req.getParameter("scheduleName");
		long resultId = ShiftScheduleManager.deleteShiftScheduleByScheduleName(scheduleName);
		
		if (serviceOutput == null)
			serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(resultId) + "}";
		os.write(serviceOutput);				
	}

	/**
	 * Reads the same parameters as create plus "patternId", which must parse as a long before
	 * anything else is read.
	 */
	private void handleUpdatePattern(HttpServletRequest req,
			HttpServletResponse res, PrintWriter os) 
					throws SQLException, ShiftScheduleNotFoundException, LocalizedException {
		String serviceOutput = null;
		
		ShiftPattern sp = new ShiftPattern();
		sp.setId(Long.parseLong(req.getParameter("patternId")));
		sp.setPatternName(req.getParameter("patternName"));
		sp.setDescription(req.getParameter("description"));
		String shiftScheduleStr = req.getParameter("shiftScheduleList");
		
		List<ShiftSchedule> shiftScheduleList = new ArrayList<ShiftSchedule>();
		JsonArray json = new JsonArray();
		JsonParser jp = new JsonParser();
		
		json = (JsonArray) jp.parse(shiftScheduleStr); 
		int i = 0;
		while(i < json.size()) {
			JsonObject jsonObject = new JsonObject();
			jsonObject = (JsonObject) json.get(i);
			Gson gson = new Gson();
			ShiftSchedule ss =  gson.fromJson(jsonObject, ShiftSchedule.class);
			shiftScheduleList.add(ss);
			i++;
		}
		sp.setShiftScheduleList(shiftScheduleList);
		
		long id = ShiftPatternManager.updateShiftPattern(sp); 
		
		if (serviceOutput == null)
			serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(id) + "}";
		os.write(serviceOutput);

	}
	
	/**
	 * Assumes the manager returns a non-null list whose schedules all have non-null names, since
	 * the iterator and toUpperCase are called without checks.
	 */
	private void handleGetAllSchedules (HttpServletRequest req,
			 							HttpServletResponse res, 
			 							PrintWriter os) throws SQLException {
		String serviceOutput = null;
		String operationOutput = null;
		
		List<Schedule> scheduleList =  new ArrayList<Schedule>();
		scheduleList = ShiftDetManager.getAllSchedules();
		
		Gson gson = new Gson();
		JsonArray scheduleJson = new JsonArray();
		
		Iterator<Schedule> iter = scheduleList.iterator();
		while(iter.hasNext()) {
			Schedule sche = iter.next();
			
			JsonObject jsonObject = new JsonObject();
			// Upper-casing with Locale.ENGLISH gives the same key on any server locale; for
			// example "dayShift" becomes name "DAYSHIFT" while displayName stays "dayShift".
			jsonObject.addProperty("name", sche.getName().toUpperCase(Locale.ENGLISH));
			jsonObject.addProperty("displayName", sche.getName());
			scheduleJson.add(jsonObject);
		}
		operationOutput = gson.toJson(scheduleJson);
		
		if (serviceOutput == null)
			serviceOutput = "{\"status\" : \"success\", \"output\" : " + operationOutput + "}";
		os.write(serviceOutput);
	}
	
	/**
	 * Returns the time periods of one named schedule, one JSON object per period, in the order the
	 * manager lists them.
	 */
	private void handleGetScheduleDetailByName(HttpServletRequest req,
							 				   HttpServletResponse res, 
							 				   PrintWriter os) 
									throws LocalizedException, SQLException {
		String serviceOutput = null;
		String operationOutput = null;
		
		String scheduleName = req.getParameter("scheduleName");
		List<TimePeriod> timePeriodList = ShiftDetManager.getScheduleDetails(scheduleName); 
		Gson gson = new Gson();
		JsonArray timePeriodJson = new JsonArray();
		
		Iterator<TimePeriod> iter = timePeriodList.iterator();
		while(iter.hasNext()) {
			TimePeriod tp = iter.next();
			
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("displayName", tp.getName());
			jsonObject.addProperty("description", tp.getDescription());
			// startTime uses the period's string form while endTime uses the getter's value as is.
			jsonObject.addProperty("startTime", tp.getStartTimeString());
			jsonObject.addProperty("duration", tp.getDuration());
			jsonObject.addProperty("endTime", tp.getEndTime());
			jsonObject.addProperty("durationUnit", tp.getDurationUnit());
			
			timePeriodJson.add(jsonObject);
		}
		operationOutput = gson.toJson(timePeriodJson);
		
		if (serviceOutput == null)
			serviceOutput = "{\"status\" : \"success\", \"output\" : " + operationOutput + "}";
		os.write(serviceOutput);
	}

	/**
	 * Answers true or false for the given "patternName" by returning the manager's boolean as the
	 * bare output value.
	 */
	private static void handleCheckPatternUsedByPIC(HttpServletRequest req,
			HttpServletResponse res, PrintWriter os)
			throws SQLException {
		String serviceOutput = null;
		String patternName = req.getParameter("patternName");
		boolean isPatternUsed = ShiftPatternManager.checkPatternUsedByPIC(patternName);
		
		if (serviceOutput == null)
			serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(isPatternUsed) + "}";
		os.write(serviceOutput);		
	}
	
	private static void handleCheckPatternNameExisted(HttpServletRequest req,
			HttpServletResponse res, PrintWriter os)
			throws SQLException {
		String serviceOutput = null;
		String patternName = req.getParameter("patternName");
		// The id is sent with the name so the manager can tell apart the pattern being edited; a
		// missing "patternId" throws before the check runs.
		Long patternId = Long.parseLong(req.getParameter("patternId"));
		boolean isPatternExisted = ShiftPatternManager.checkPatternNameExisted(patternName, patternId);
		
		if (serviceOutput == null)
			serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(isPatternExisted) + "}";
		os.write(serviceOutput);		
	}
	
	/**
	 * Uses getOutputStream rather than getWriter because service has already opened the output
	 * stream, and the servlet API does not allow a writer once the stream has been taken.
	 */
	private void displayError(HttpServletResponse resp, Throwable ex)
	{
		try 
		{
			ServletOutputStream out = resp.getOutputStream();
	    	resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	    	String msg = "Shift Service Error " + ex.getMessage();
	    	out.write(msg.getBytes("UTF-8"));
			LOG.error("Shift Service Error" + ex.getMessage());
			out.flush();
		} catch (IOException e) {
			LOG.error(e);
		}
	}
	/**
	 * Writes the message without any prefix; service passes the localized text of a
	 * LocalizedException here.
	 */
	private void displayError(HttpServletResponse resp, String message)
	{
		try 
		{
			ServletOutputStream out = resp.getOutputStream();
	    	resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	    	out.write(message.getBytes("UTF-8"));
			LOG.error("Shift Service Error" + message);
			out.flush();
		} catch (IOException e) {
			LOG.error(e);
		}
	}
}
