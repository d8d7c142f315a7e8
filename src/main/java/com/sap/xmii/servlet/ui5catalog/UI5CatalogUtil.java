/*
 * Serves template and content metadata for a catalog servlet. It writes name/value maps as JSON
 * text or as builder datasets, writes XML error bodies, and resolves a template by name to pick
 * its default property names, value-help lists and parameter descriptions. Several methods share
 * one pattern: when an object name is given, TemplateManager.get loads the template, and its type
 * id or type name replaces the one passed in; that type then selects a property-name list or a
 * value list. Output goes either straight to the HttpServletResponse stream or through the
 * IDataConsumer taken from QueryData. Builder datasets must be written in the order QueryBegin,
 * DatasetStart, ProcessMetaData, DataBegin/DataEnd for each row, DatasetEnd, QueryComplete.
 */
package com.sap.xmii.servlet.ui5catalog;

import com.sap.lhcommon.localization.MessageCatalog;
import com.sap.lhcommon.mock.servlet.MockHttpServletRequest;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.security.api.IUser;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.StringConstants;
import com.sap.xmii.Illuminator.gui.workbench.populators.FontStylePopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.StatusCodeException;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.CustomAttributeManager;
import com.sap.xmii.Illuminator.security.Role;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.CETemplateProperties;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.templates.TemplateDAO;
import com.sap.xmii.Illuminator.templates.TemplateGroup;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.Illuminator.templates.TemplateProperty;
import com.sap.xmii.Illuminator.templates.TemplateType;
import com.sap.xmii.Illuminator.templates.TemplateValueHelp;
import com.sap.xmii.Illuminator.time.Schedule;
import com.sap.xmii.Illuminator.time.ScheduleManager;
import com.sap.xmii.Illuminator.time.TimePeriod;
import com.sap.xmii.Illuminator.time.TimePeriodManager;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.common.CatalogUtil;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.kpi.core.KPIRoleInfo;
import com.sap.xmii.servlet.cecatalog.ContentType;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.UMEManager;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UI5CatalogUtil {
	/**
	 * Static logger shared by every method here; only the error-reporting paths and the attribute
	 * lookups write to it.
	 */
	private static Logger LOG = new Logger(CatalogUtil.class, LogCategory.XACUTE);
	
	/**
	 * Content type and the inline disposition header are set before the output stream is taken, so
	 * they are in place before any body bytes can be committed. Closing the writer also closes the
	 * response stream, so nothing more can be written to the response after this call. Any
	 * exception goes back to the caller.
	 */
	public static void writeJSONResponse(HttpServletResponse res, Map<String, Object> paramValueMap) throws Exception {
		res.setContentType("application/json");
		res.addHeader("Content-disposition", "inline;filename=Template.json");
		OutputStream stream = null;
		PrintWriter pw = null;
		String jsonText = "";

		stream = res.getOutputStream();
		// The encoding is named explicitly so the JSON bytes are UTF-8 whatever the platform
		// default charset is.
		pw = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(stream), "UTF-8"));
		jsonText = convertMapToJSON(paramValueMap);
		pw.println(jsonText);
		pw.flush();
		pw.close();

	}
	
	/**
	 * Entries are written in the map's own iteration order, so a HashMap gives no fixed order.
	 * Keys and values are appended as they are. Example: a map holding A=1 and B=null yields
	 * {[{"Name":"A","Value":"1"}{"Name":"B","Value":""}]}.
	 */
	public static String convertMapToJSON(Map<String, Object> paramValueMap) {
		StringBuffer jsonText = new StringBuffer();
		jsonText.append("{[");
		for(String paramName : paramValueMap.keySet()) {
			jsonText.append("{");
			jsonText.append("\"");
			jsonText.append("Name");
			jsonText.append("\"");
			jsonText.append(":");
			jsonText.append("\"");
			jsonText.append(paramName);
			jsonText.append("\"");
			jsonText.append(",");
			jsonText.append("\"");
			jsonText.append("Value");
			jsonText.append("\"");
			jsonText.append(":");
			jsonText.append("\"");
			Object value = paramValueMap.get(paramName);
			// A null value becomes an empty string, so the quotes already opened around the value
			// are still closed.
			if(value == null){
				jsonText.append("");
			}else{
				jsonText.append(value.toString());
			}
			jsonText.append("\"");
			jsonText.append("}");
		}
		jsonText.append("]}");
		return jsonText.toString();
	}
	
	
	/**
	 * Produces a query result that holds only the begin and complete markers, with no dataset and
	 * no rows.
	 */
	public static void writeMessageResponse(QueryData data){
		IDataConsumer myBuilder = data.getBuilder();

		myBuilder.QueryBegin();
		myBuilder.QueryComplete();
		
	}
	
	
	/**
	 * Builds one dataset with Name and Value columns and one row per map entry, in the map's
	 * iteration order. Unlike convertMapToJSON, a null value is passed on to the builder as null
	 * rather than as an empty string.
	 */
	public static void writeContentResponse(QueryData data, Map<String, Object> nameValueMap){
		IDataConsumer myBuilder = data.getBuilder();
		MetaData[] metaData = MetaDataGenerator.generate(new String[] {"Name","Value"}, new int[]{ 1, 1 });
		
		// These calls must stay in this order: metadata has to be processed inside an open dataset
		// before the first DataBegin.
		myBuilder.QueryBegin();
		myBuilder.DatasetStart();
		myBuilder.ProcessMetaData(metaData);
		for(String paramName : nameValueMap.keySet()){
			myBuilder.DataBegin();
			myBuilder.PrintString(paramName);
			Object value = nameValueMap.get(paramName);
			if(value == null){
				myBuilder.PrintString(null);
			}else{
				myBuilder.PrintString(value.toString());
			}
			myBuilder.DataEnd();
		}
		myBuilder.DatasetEnd();
		myBuilder.QueryComplete();
	}
	
	/**
	 * The body is the XML error built from the throwable's message, and the full throwable is
	 * logged only after that write succeeds. The error must not be null, because getMessage is
	 * called on it outside any catch. Encoding and I/O failures are logged and swallowed, so the
	 * caller cannot tell whether the body reached the client.
	 */
	public static void displayError(HttpServletResponse res, Throwable error){
		try{
			PrintWriter os = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
			
			/*
			 * WRITE INTO THE BODY 
			 * */
			res.setContentType("text/xml");
			os.print(CatalogUtil.buildErrorResponse(error.getMessage()));
			os.flush();
			os.close();
			LOG.error("Catalog Service Error",error);
		}catch(UnsupportedEncodingException e){
			LOG.error(e);
		}catch(IOException e){
			LOG.error(e);
		}
	}
	
	/**
	 * Reuses the caller's writer when one is passed and otherwise opens a UTF-8 writer on the
	 * response stream. A null message is sent as the literal text Null. The finally block flushes
	 * and closes the writer in every case, including a writer the caller supplied, so that writer
	 * cannot be used again after this call.
	 */
	public static void displayError(HttpServletResponse res, PrintWriter os, String sMessage){
		try{
			if(os==null)
				os = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
			if(sMessage==null)
				sMessage = "Null";
			res.setContentType("text/xml");
			os.print(CatalogUtil.buildErrorResponse(sMessage));
		}catch(UnsupportedEncodingException e){
			LOG.error(e);
		}catch(IOException e){
			LOG.error(e);
		}finally{
			if(os!=null){
				os.flush();
				os.close();
			}
		}
	}

	/**
	 * Checks if the user has permission. Returns true if yes, else return false.
	 * 
	 * @param fileFullPath The full path of the template file along with one additional folder (like /Templates Location /File.i5Chart)
	 * @param userRoles List of roles assigned to the user.
	 * @param kpiRoleInfos List of all KPIRoleInfo objects extracted from the DB.
	 */
	public static boolean hasPermissionOrDefault(String fileFullPath,
			List<Role> userRoles, List<KPIRoleInfo> kpiRoleInfos) {

		boolean found = false;
		// Checking if user has corresponding role
		for (KPIRoleInfo kpiRoleInfo : kpiRoleInfos) {
			// Path and KPI name are compared with exact, case-sensitive equals. Example: an entry
			// named /T/F.i5Chart with role R1 and user roles [R2, R1] returns true when the inner
			// loop reaches R1. The method returns at the first such match.
			if (kpiRoleInfo.getKpiName().equals(fileFullPath)) {
				found = true;
				for (Role userRoleInfo : userRoles) {
					if (kpiRoleInfo.getAssignedRole().equals(
							userRoleInfo.getName())) {
						return true;
					}
				}
			}
		}

		if (!found) {
			return false;
		} else {
			return false;
		}

	}

	/**
	 * An empty or null name skips the lookup altogether. A name that TemplateManager.get cannot
	 * resolve raises LHException with the key TEMPLATE_NOT_FOUND.
	 */
	public static void loadTemplateParametersForCE(String objectName, QueryData data, User user, long groupId,
			long templateTypeId) throws SQLException {
		Template template = null;
		Map<String, String> templateProperties = new HashMap<String, String>();
		if (!StringUtil.isNullOrEmpty(objectName)) {
			template = TemplateManager.get(objectName, user);
			if (template == null)
				throw new LHException("TEMPLATE_NOT_FOUND");
			else{
				templateProperties = template.getProperties();
				templateTypeId = template.getType().getId();
			}
		}
	}
	
	/**
	 * Turns stored numeric codes into display labels for the three font-style keys and for
	 * TitlePosition; any other key gets its value back unchanged. The key must not be null,
	 * because equals is called on it.
	 */
	public static String getDefaultValueForDisplay(String key, String value) {
		if (key.equals("TitleFontStyle") || key.equals("XAxisFontStyle") || key.equals("YAxisFontStyle")) {
			return getFontStyle(value);
		} else if (key.equals("TitlePosition")) {
			return getFontAlignment(value);
		} else
			return value;
	}
	
	/**
	 * An integer value is used directly as an index into FontStylePopulator.fontStyleList, and a
	 * non-integer falls back to entry 0. An integer outside the array's range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String getFontStyle(String value) {
		String[] fontStyleList = FontStylePopulator.fontStyleList;
		if (StringUtil.isInteger(value))
			return fontStyleList[Integer.parseInt(value)];
		else
			return fontStyleList[0];

	}
	
	/**
	 * A null or empty value is mapped to the -1 sentinel, which returns null. Traces: "1" gives
	 * Left, "2" gives Right, "abc" gives index 0 and so Center. Only -1 through 2 are handled
	 * without an index error.
	 */
	private static String getFontAlignment(String value) {
         String[] fontStyleList = {"Center","Left", "Right"};
                 if(value == null || "".equals(value))
                         value = "-1";
                 int alignment = StringUtil.isInteger(value) ? Integer.parseInt(value) : 0;
		 if(alignment != -1){
	         if (StringUtil.isInteger(value))
							 return fontStyleList[alignment];
					 else
	                         return fontStyleList[0];
                 }else
                         return null;
	}
	
	/**
	 * When a name is given, the template's own type id overrides the argument, and its saved
	 * properties and path go to the DAO. Otherwise the DAO gets empty properties, a null path and
	 * the caller's type id. The property-name list can be null for type ids that
	 * getDefaultPropNamesList does not map.
	 */
	public static List<TemplateGroup> loadCategoriesForTemplates(String objectName, QueryData data, User user, long templateTypeId) throws SQLException, IOException {
		TemplateType templateType = null;
		Template template = null;				
		Map<String, String> templateProperties = new HashMap<String, String>();
		
		if (!StringUtil.isNullOrEmpty(objectName)) {
			template = TemplateManager.get(objectName, user);
			templateProperties = template.getProperties();
			templateType = template.getType();
			templateTypeId = templateType.getId();
		}
			List<String> defaultPropNames = getDefaultPropNamesList(templateTypeId);
			
			return TemplateDAO.getTemplateGroups(templateTypeId, user, defaultPropNames, templateProperties, template == null ? null : template.getPath(), data);
		}
	

	/**
	 * paramData is split on commas, so "Param.1,Title" asks the DAO about two names. Each
	 * description returned by the DAO is formatted through the user's Labels message catalog. Only
	 * when isQuery is set and a name is given is the template loaded, to supply per-parameter
	 * descriptions.
	 */
	public static void getDesciptionForParams(String paramData, String objectName, QueryData data, User user, boolean isQuery)
			throws StatusCodeException, SQLException, IOException {
		String [] parameters = paramData.split(",");
		String description = "";
		Map<String, String> descriptionForPropValues = new HashMap<String, String>();
		Template template = null;
		Map<String, String> templateProperties = new HashMap<String, String>();
		if (!StringUtil.isNullOrEmpty(objectName) && isQuery) {
			template = TemplateManager.get(objectName, user);
			templateProperties = template.getProperties();
		}
		// String.split always returns at least one element (an empty string gives [""]), so the
		// DAO lookup runs for every input.
		if(parameters != null && parameters.length > 0){
		descriptionForPropValues = TemplateDAO.getDescriptionForParams(parameters, user);
		}
		MessageCatalog catalog = new MessageCatalog(user.getLocale(), "bundles/Labels");
		
		IDataConsumer myBuilder = data.getBuilder();
		// Two output columns, Name and Description, one row per entry returned by the DAO.
		MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Name", "Description"}, new int[]{12, 12 });
		
		
		myBuilder.QueryBegin();
		myBuilder.DatasetStart();
		myBuilder.ProcessMetaData(metaData);
		for (Map.Entry<String, String> entry : descriptionForPropValues.entrySet()) {
			myBuilder.DataBegin();
			description = catalog.format(entry.getValue());
			// For a query parameter such as Param.1, the description is read from the template
			// property ParamDescription.1 and localized against the template's path. When no
			// template was loaded, templateProperties is empty, so the description stays null and
			// template.getPath() is never reached.
			if (entry.getKey().startsWith("Param.") && isQuery) {
				description = "";
				String descParameterName = entry.getKey();
				String descriptionKey = descParameterName.replace("Param", "ParamDescription");
				description = templateProperties.get(descriptionKey);
				if (null != description && !"".equalsIgnoreCase(description))
					description = CatalogUtil.getLocalizedValue(descriptionKey, description, user, template.getPath());
			}
			myBuilder.PrintString(entry.getKey());
			myBuilder.PrintString(description);
			myBuilder.DataEnd();
		}
		myBuilder.DatasetEnd();
		myBuilder.QueryComplete();
	}

	/**
	 * Uses the same template resolution as loadCategoriesForTemplates. It returns null without
	 * calling the DAO when the resolved type id has no default property list.
	 */
	public static List<TemplateProperty> loadDefaultTemplateProperties(String objectName, QueryData data, User user, long groupId, long templateTypeId)
			throws SQLException, IOException {
		List<TemplateProperty> defaultTemplateProperties = null;

		Template template = null;
		Map<String, String> templateProperties = new HashMap<String, String>();
		
		if (!StringUtil.isNullOrEmpty(objectName)) {
			template = TemplateManager.get(objectName, user);
			templateProperties = template.getProperties();
			templateTypeId = template.getType().getId();
		} 
			List<String> defaultPropNames = getDefaultPropNamesList(templateTypeId);
			if (defaultPropNames != null) {
				defaultTemplateProperties = TemplateDAO.getTemplateProperties(templateTypeId, groupId,
						defaultPropNames, templateProperties, user, template == null ? null : template.getPath(), data);
			}
		return defaultTemplateProperties;
	}

	/**
	 * Maps a template type id to its default property-name list. Every id of 20 or more shares one
	 * list; 1 and 9 map to grids, 3 and 8 to charts, 4 and 10 to SPC charts, 5, 7 and 2 to their
	 * own lists. Any other id, for example 6 or 15, returns null.
	 */
	private static List<String> getDefaultPropNamesList(long templateTypeId) {
		List<String> defaultPropNames = null;
		if (templateTypeId >= 20) {
			defaultPropNames = StringConstants.DEFAULT_PROPERITES_OTHERS;
		} else if (templateTypeId == 9L || templateTypeId == 1L) { // Grid
			defaultPropNames = StringConstants.DEFAULT_PROPERITES_GRIDS;
		} else if (templateTypeId == 3L || templateTypeId == 8L) {// Chart
			defaultPropNames = StringConstants.DEFAULT_PROPERITES_CHARTS;
		} else if (templateTypeId == 4L || templateTypeId == 10L) {
			// SPCChart
			defaultPropNames = StringConstants.DEFAULT_PROPERITES_SPCCHARTS;
		} else if (templateTypeId == 5L) {// Browser
			defaultPropNames = StringConstants.DEFAULT_PROPERITES_BROWSER;
		} else if (templateTypeId == 7L) {// Calender
			defaultPropNames = StringConstants.DEFAULT_PROPERITES_CALENDER;
		} else if (templateTypeId == 2L) { // Ticker
			defaultPropNames = StringConstants.DEFAULT_PROPERITES_TICKER;
		}
		
		return defaultPropNames;
	} 
	
	/**
	 * Reads a comma-separated custom user attribute whose name depends on the same type-id groups,
	 * but only for ids of 20 or more and for grid, chart and SPC chart types. A lookup failure is
	 * logged and treated as an empty value. An empty value, or any other type id, yields an empty
	 * list. Parts are not trimmed, so "A, B" gives "A" and " B", and the list from Arrays.asList
	 * is fixed-size.
	 */
	private static List getUserAttributeForTemplate(long templateTypeId, String userName){
		String commaSepAttribValue = "";
		List userAttributeList = new ArrayList();
		if (templateTypeId >= 20) {
			try {
				commaSepAttribValue = CustomAttributeManager.getAttributeValueByAttribName("SAP_SSCE_QT_PROP",userName);
			} catch (Exception e) {
				LOG.error(e);
			}
		} else if (templateTypeId == 9L || templateTypeId == 1L) { // Grid
			try {
				commaSepAttribValue = CustomAttributeManager.getAttributeValueByAttribName("SAP_SSCE_DT_GRID_PROP",userName);
			} catch (Exception e) {
				LOG.error(e);
			}
		} else if (templateTypeId == 3L || templateTypeId == 8L) {// Chart
			try {
				commaSepAttribValue = CustomAttributeManager.getAttributeValueByAttribName("SAP_SSCE_DT_CHART_PROP",userName);
			} catch (Exception e) {
				LOG.error(e);
			}
		} else if (templateTypeId == 4L || templateTypeId == 10L) {
			try {
				commaSepAttribValue = CustomAttributeManager.getAttributeValueByAttribName("SAP_SSCE_DT_SPCCHART_PROP",userName);
			} catch (Exception e) {
				LOG.error(e);
			}
		}
		if(null!=commaSepAttribValue && !"".equalsIgnoreCase(commaSepAttribValue))
			userAttributeList = Arrays.asList(commaSepAttribValue.split(","));
		
		return userAttributeList;
	} 
	
	/**
	 * When a name is given, the loaded template's type name replaces the templateTypeName argument
	 * before the value list is built.
	 */
	public static List<TemplateValueHelp> getValueHelpListForParam(String objectName, User user, String paramName, String templateTypeName) throws StatusCodeException, SQLException {
		Template template = null;
		if (!StringUtil.isNullOrEmpty(objectName)) {
			template = TemplateManager.get(objectName, user);
			
			templateTypeName = template.getType().getName();
		}
		return getparamValueList(paramName, templateTypeName);
	}
	
	/**
	 * paramName is matched case-insensitively. An unknown name returns null rather than an empty
	 * list, so callers can tell "no value help" apart from "no values". The font-face, GridType
	 * and MarkerStyle branches call equalsIgnoreCase on templateTypeName, so it must be non-null
	 * for those names.
	 */
	private static List<TemplateValueHelp> getparamValueList(final String paramName, final String templateTypeName)
			throws StatusCodeException, SQLException {
		List<TemplateValueHelp> valueHelpList = new ArrayList<TemplateValueHelp>();
		TemplateValueHelp valueHelpObj = null;
		List<String> paramValueList = new ArrayList<String>();
			if (paramName.equalsIgnoreCase("ChartType")) {
				paramValueList = Arrays.asList(com.sap.xmii.Illuminator.gui.workbench.populators.ChartTypePopulator.getChartTypes(templateTypeName));
			} else if (paramName.equalsIgnoreCase("ChartShape")) {
				paramValueList =  Arrays.asList(com.sap.xmii.Illuminator.gui.workbench.populators.ChartShapePopulator.getChartShapes(templateTypeName));
			} else if (paramName.equalsIgnoreCase("DateFormat")) {
				paramValueList.addAll(Arrays.asList(com.sap.xmii.Illuminator.gui.common.DateFormatConstants.getDateFormats()));
				paramValueList.addAll(Arrays.asList(com.sap.xmii.Illuminator.gui.common.DateFormatConstants.getTimeFormats()));
			} else if (paramName.equalsIgnoreCase("FontFace") || paramName.equalsIgnoreCase("HeaderFontFace")
					|| paramName.equalsIgnoreCase("LegendFontFace") || paramName.equalsIgnoreCase("YAxisFontFace")
					|| paramName.equalsIgnoreCase("TitleFontFace") || paramName.equalsIgnoreCase("XAxisFontFace")) {
				if (templateTypeName.equalsIgnoreCase("i5Chart")
						|| templateTypeName.equalsIgnoreCase("i5Grid")) {
					paramValueList =  Arrays.asList(com.sap.xmii.Illuminator.gui.workbench.populators.UI5FontPopulator.windowsFontNames);
				} else {
					paramValueList =  Arrays.asList(com.sap.xmii.Illuminator.gui.workbench.populators.FontFacePopulator.fontFaceNames);
				}
			} else if (paramName.equalsIgnoreCase("FontStyle") || paramName.equalsIgnoreCase("HeaderFontStyle")
					|| paramName.equalsIgnoreCase("LegendFontStyle") || paramName.equalsIgnoreCase("YAxisFontStyle")
					|| paramName.equalsIgnoreCase("TitleFontStyle") || paramName.equalsIgnoreCase("RowSelectFontStyle")
					|| paramName.equalsIgnoreCase("XAxisFontStyle")) {
				 paramValueList =  Arrays.asList(com.sap.xmii.Illuminator.gui.workbench.populators.FontStylePopulator.fontStyleList);
			} else if (paramName.equalsIgnoreCase("GridType")) {
				if (templateTypeName.equalsIgnoreCase("i5Grid")) {
					String[] types = { "Grid", "Lights", "ColumnLights", "MultiLights", "Scoreboard", "EmbeddedLights"};
					paramValueList.addAll(Arrays.asList(types));
				} else {
					String[] types = { "Grid", "Lights", "ColumnLights", "MultiLights", "Scoreboard", "EmbeddedLights",
							"VerticalGrid", "VerticalScoreboard", "EmbeddedLights" };
					paramValueList.addAll(Arrays.asList(types));
				}
			} else if (paramName.equalsIgnoreCase("LegendOrientation")) {
				paramValueList.add("Auto");
				paramValueList.add("Horizontal");
				paramValueList.add("Vertical");
			} else if (paramName.equalsIgnoreCase("LimitLinesStyle") || paramName.equalsIgnoreCase("LineStyle")
					|| paramName.equalsIgnoreCase("LowerLineStyle") || paramName.equalsIgnoreCase("UpperLineStyle")) {
				paramValueList.add("Solid");
				paramValueList.add("Dashed");
				paramValueList.add("Dotted");
			} else if (paramName.equalsIgnoreCase("MarkerStyle") || paramName.equalsIgnoreCase("PenMarkerStyle")) {
				if (templateTypeName.equalsIgnoreCase("i5Chart")) {
					String[] types = { "1 (Diamond)", "2 (Circle)", "3 (TriangleLeft)", "4 (TriangleDown)",
							"5 (TriangleRight)", "6 (Cross)", "7 (TriangleUp)" };
					paramValueList.addAll(Arrays.asList(types));
				} else {
					String[] types = { "1 (Circle)", "2 (Square)", "3 (Triangle)", "4 (Diamond)", "5 (X)", "6 (Cross)" };
					paramValueList.addAll(Arrays.asList(types));
				}
			} else if (paramName.equalsIgnoreCase("Method")) {
				paramValueList = Arrays.asList(com.sap.xmii.Illuminator.gui.workbench.populators.MethodPopulator.methods);
			} else if (paramName.equalsIgnoreCase("NumberFormat")
					|| paramName.equalsIgnoreCase("XAxisNumberFormat") || paramName.equalsIgnoreCase("YAxisNumberFormat")) {
				for (Object o : com.sap.xmii.Illuminator.gui.workbench.populators.NumberFormatPopulator.list) {
					paramValueList.add(o.toString());
				}
			} else if (paramName.equalsIgnoreCase("Schedule")) {
				// Schedules and time periods that have a description are listed as
				// name(description), so the key step below recovers the bare name. Example: Shift
				// with description Day becomes Shift(Day), whose key is Shift.
				Schedule[] list = ScheduleManager.list();
				for (Schedule period : list) {
					if (!StringUtil.isNullOrEmpty(period.getDescription()))
						paramValueList.add(period.getName() + "(" + period.getDescription() + ")");
					else
						paramValueList.add(period.getName());
				}
			} else if (paramName.equalsIgnoreCase("TimePeriod")) {
				List<TimePeriod> list = TimePeriodManager.list();
				for (TimePeriod period : list) {
					if (!StringUtil.isNullOrEmpty(period.getDescription()))
						paramValueList.add(period.getName() + "(" + period.getDescription() + ")");
					else
						paramValueList.add(period.getName());
				}
			} else if (paramName.equalsIgnoreCase("TimePosition")) {
				paramValueList.add("Top");
				paramValueList.add("Bottom");
			} else if (paramName.equalsIgnoreCase("VerticalMarkerLineType")) {
				paramValueList.add("Solid");
				paramValueList.add("Dashed");
			} else if (paramName.equalsIgnoreCase("XAxisDateFormat") || paramName.equalsIgnoreCase("YAxisDateFormat")) {
				paramValueList.addAll(Arrays.asList(com.sap.xmii.Illuminator.gui.common.DateFormatConstants.getDateFormats()));
			} else if (paramName.equalsIgnoreCase("XAxisTimeFormat") || paramName.equalsIgnoreCase("YAxisTimeFormat")) {
				paramValueList.addAll(Arrays.asList(com.sap.xmii.Illuminator.gui.common.DateFormatConstants.getTimeFormats()));
			} else if (paramName.equalsIgnoreCase("XAxisRotationAngle") || paramName.equalsIgnoreCase("YAxisRotationAngle")) {
				paramValueList.add("0");
				paramValueList.add("-45");
				paramValueList.add("45");
				paramValueList.add("-90");
				paramValueList.add("90");
			} else if (paramName.equalsIgnoreCase("YAxisOrientation")) {
				paramValueList.add("Left");
				paramValueList.add("Right");
			} else if (paramName.equalsIgnoreCase("TitlePosition")) {
				paramValueList.add("Left");
				paramValueList.add("Right");
				paramValueList.add("Center");
			} else if(paramName.equalsIgnoreCase("CacheDurationUnits") || paramName.equalsIgnoreCase("DurationUnits")) {
				paramValueList.add("None");
				paramValueList.add("S (Seconds)");
				paramValueList.add("M (Minutes)");
				paramValueList.add("H (Hours)");
				paramValueList.add("D (Days)");
			} else if(paramName.equalsIgnoreCase("EnableItemSelection")) {
				paramValueList.add("0 (None)");
				paramValueList.add("1 (Single)");
				paramValueList.add("2 (Multiple)");
			} else {
				return null;
			}
		
			// The key is the text before the first "(", trimmed, and the value is the full label.
			// Examples: "2 (Circle)" gives key 2, "S (Seconds)" gives key S, and "None" keeps None
			// as both key and value. A name that itself contains "(" is cut at its first one.
			for (String value : paramValueList) {
				valueHelpObj = new TemplateValueHelp();
				String key = value;
				if (value.indexOf("(") != -1) {
					key = value.substring(0, value.indexOf("("));
					key = key.trim();
				}
				valueHelpObj.setKey(key);
				valueHelpObj.setValue(value);
				valueHelpList.add(valueHelpObj);
			}
		return valueHelpList;
	}
	
	/**
	 * Writes an array of {"name":key,"items":[...]} objects, with each item rendered by
	 * ContentType.toJSON. Example: KPI mapped to [a, b] gives [{"name":"KPI","items": [a,b]}], and
	 * an empty map gives [].
	 */
	public static String convertContentTypesMapToJSON(Map<String, List<ContentType>> contentMap) {
	    StringBuffer jsonText = new StringBuffer();
	    jsonText.append("["); 
        for(String key: contentMap.keySet()){
        	List<ContentType> list = contentMap.get(key);
        	jsonText.append("{\"name\":\"" + key + "\",");
        	jsonText.append("\"items\": [");
        	for(ContentType item : list) {
        		jsonText.append(item.toJSON());
        		jsonText.append(",");
        	}
        	// drop the trailing item separator, if any item was written
        	if (!list.isEmpty())
        		jsonText.deleteCharAt(jsonText.lastIndexOf(","));
        	jsonText.append("]");
        	jsonText.append("},");
        }
        // With an empty map the buffer holds no comma, so lastIndexOf returns -1 and deleteCharAt
        // would throw StringIndexOutOfBoundsException.
        if (!contentMap.isEmpty())
        	jsonText.deleteCharAt(jsonText.lastIndexOf(","));
        jsonText.append("]");
		return jsonText.toString();
	}
	
    /**
     * Uses a TreeMap, so groups come out sorted by key. The Display and Query keys are localized
     * labels, so group order can change with the user's locale, and a label equal to MDO or KPI
     * would replace that group. Template types whose kind is neither Display nor Query are left
     * out.
     */
    public static Map<String, List<ContentType>> getMIIContentTypes(User user){
    	Map<String, List<ContentType>> contentMap = new TreeMap<String, List<ContentType>>();
    	List<ContentType> displayTypeList = new ArrayList<ContentType>();
    	List<ContentType> queryTypeList = new ArrayList<ContentType>();
    	List<ContentType> mdoTypeList = new ArrayList<ContentType>();
    	List<ContentType> kpiTypeList = new ArrayList<ContentType>();
		Localizer localizer = new Localizer(user.getLocale());
    	
		for (TemplateType template : TemplateType.list()) {
			ContentType object = new ContentType();
			object.setId(template.getId());
			object.setName(template.getName());

			object.setType(template.getKind());
			object.setExtn(template.getExtension());

			if (template.getKind().equals("Display")) {
				displayTypeList.add(object);
			} else if (template.getKind().equals("Query")) {
				queryTypeList.add(object);
			}
		}

		// The MDO and KPI entries are fixed here, with set ids and extensions, rather than read
		// from TemplateType.list().
		ContentType mdoObjOnDemand = new ContentType();
		mdoObjOnDemand.setId(11L);
		mdoObjOnDemand.setName(localizer.getLabel("XMIT_MDO_ONDEMAND_DEF"));
		mdoObjOnDemand.setType("MDO");
		mdoObjOnDemand.setExtn("mdod");
		mdoTypeList.add(mdoObjOnDemand);

		ContentType mdoObjPers = new ContentType();
		mdoObjPers.setId(14L);
		mdoObjPers.setName(localizer.getLabel("XMIT_MDO_PERSISTENT_DEF"));
		mdoObjPers.setType("MDO");
		mdoObjPers.setExtn("mdop");
		mdoTypeList.add(mdoObjPers);
		
		ContentType mdoObjJoined = new ContentType();
		mdoObjJoined.setId(17L);
		mdoObjJoined.setName(localizer.getLabel("XMIT_MDO_JOINED_DEF"));
		mdoObjJoined.setType("MDO");
		mdoObjJoined.setExtn("mdoj");
		mdoTypeList.add(mdoObjJoined);

		
		ContentType kpiBase = new ContentType();
		kpiBase.setId(15L);
		kpiBase.setName(localizer.getLabel("XMIT_KPI_BASE_DEF"));
		kpiBase.setType("KPI");
		kpiBase.setExtn("kpib");
		kpiTypeList.add(kpiBase);

		ContentType kpiComposite = new ContentType();
		kpiComposite.setId(16L);
		kpiComposite.setName(localizer.getLabel("XMIT_KPI_COMPOSITE_DEF"));
		kpiComposite.setType("KPI");
		kpiComposite.setExtn("kpic");
		kpiTypeList.add(kpiComposite);    	

		contentMap.put(localizer.getLabel("XFLD_DISPLAY_TEMPLATES"), displayTypeList);
		contentMap.put(localizer.getLabel("XFLD_QUERY_TEMPLATES"), queryTypeList);
		contentMap.put("MDO", mdoTypeList);
		contentMap.put("KPI", kpiTypeList);
		
    	return contentMap;
    }

	/**
	 * Asks the local Illuminator service for the object's result with zero rows, so only the
	 * column metadata is read. A fatal error in the reply becomes an LHException carrying that
	 * error node's text. Each column becomes a Key/Value row with the name in both columns.
	 */
	public static void getQueryColumns(String objectName, QueryData data, User user) throws Exception {
		String sDoc = null;
		ServiceConnection conn = new LocalServiceConnection(data.getRequest());
		StringBuffer sbQuery = new StringBuffer();
		List<String> columns = new ArrayList<String>();
		 
		// The text after the last dot is compared case-insensitively with kpib. Example: a.b.KPIB
		// takes the KPI connector path with Select mode and hourly granularity, while any other
		// name is run as a query template.
		if(null!=objectName && (objectName.indexOf(".")!=-1) 
					&& (objectName.substring(objectName.lastIndexOf(".") + 1, objectName.length()).equalsIgnoreCase("kpib"))) {
			sbQuery.append("Server=KPIConnector");
			
			sbQuery.append("&KPI=" + WebUtil.encode(objectName));
			sbQuery.append("&RowCount=0");
			sbQuery.append("&mode=Select");
			sbQuery.append("&Granularity=HOUR");
			sbQuery.append("&Content-Type=");
			sbQuery.append(WebUtil.encode("text/xml"));
			} else {
				sbQuery.append("QueryTemplate=" + WebUtil.encode(objectName));
				sbQuery.append("&RowCount=0");
				sbQuery.append("&Content-Type="+WebUtil.encode("text/xml"));
			} 
		sDoc = ClientCatalogUtilities.postServiceConnection(conn,"Illuminator", sbQuery.toString());
			
		 
		Document doc = XMLHandler.createDocument(sDoc);
		Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
		if (eError == null) {
			NodeList nlObjects = IllumXmlUtilities.getColumnListFromDocument(doc);
			int nObjects = nlObjects.getLength();

			for (int i = 0; i < nObjects; i++) {
				Element tran = (Element) nlObjects.item(i);
				String name = tran.getAttribute("SourceColumn");
				if (StringUtil.isNullOrEmpty(name)) {
					name = tran.getAttribute("Name");
				}
				// A column with neither attribute is added as an empty string, since DOM
				// getAttribute returns "" for a missing attribute. DateTime columns are skipped in
				// any letter case.
				if (!name.equalsIgnoreCase("DateTime")) {
					columns.add(name);
				}
			}
			
			IDataConsumer myBuilder = data.getBuilder();
			
			MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Key", "Value" }, new int[] { 1, 1 });
			myBuilder.QueryBegin();
			myBuilder.DatasetStart();
			myBuilder.ProcessMetaData(metaData);
			
			if(columns != null) {
				for(String name: columns) {
					myBuilder.DataBegin();
					myBuilder.PrintString(name);
					myBuilder.PrintString(name);
					myBuilder.DataEnd();
				}
			}
			myBuilder.DatasetEnd();
			myBuilder.QueryComplete();
		} else
			throw new LHException(XMLHandler.getNodeValue(eError));
	}
	
	/**
	 * A named template must exist, or LHException TEMPLATE_NOT_FOUND is thrown. operation must be
	 * non-null, because equalsIgnoreCase is called on it.
	 */
	public static void loadStructuralParameters(String objectName, String operation, QueryData data, User user,
			String queryTemplate, HttpServletResponse resp) throws Exception {
		Template template = null;
		Map<String, String> templateProperties = new HashMap<String, String>();
		long templateTypeId = -1;
		int valueColumnSize = 0;

		if (!StringUtil.isNullOrEmpty(objectName)) {
			template = TemplateManager.get(objectName, user);
			if (template == null)
				throw new LHException("TEMPLATE_NOT_FOUND");
			else{
				templateProperties = template.getProperties();
				templateTypeId = template.getType().getId();
			}

		} 
			if (operation.equalsIgnoreCase("getPenTypeParameters")
					|| operation.equalsIgnoreCase("getColorContextParameters")) {
			}
		
	}
	
	/**
	 * Writes one six-column row: key, an empty string, the display default, data type, context
	 * type and description. The caller must already have started a dataset with matching metadata.
	 * A non-empty language key is localized for the user's locale, and a missing one gives an
	 * empty description. The same builder is returned for chaining.
	 */
	private static IDataConsumer createDataForStructuralParameters(
			IDataConsumer myBuilder,
			Map.Entry<String, CETemplateProperties> entry, QueryData data,
			Map<String, String> templateProperties, User user) {
		myBuilder.DataBegin();
		String defaultValue = null; 
		defaultValue = getDefaultValueForDisplay(entry.getKey(), templateProperties.get(entry.getKey()));
		myBuilder.PrintString(entry.getKey());
		myBuilder.PrintString("");
		myBuilder.PrintString(defaultValue);
		myBuilder.PrintLong(entry.getValue().getDataType());
		myBuilder.PrintLong(entry.getValue().getContextType());
		String desc = entry.getValue().getLanguage_key();
		if(desc != null && !desc.isEmpty()) {
			if (!StringUtil.isNullOrEmpty(desc)) {
				Localizer localizer = new Localizer(user.getLocale());
				desc = localizer.getLabel(desc);
			}else{
				desc = entry.getKey();
			}
		} else {
			desc = "";
		}
		myBuilder.PrintString(desc);
		myBuilder.DataEnd();
		return myBuilder;
	}
	
	/**
	 * Builds a UTF-8 mock request against the local host URL and attaches a new session for the
	 * currently logged-in user. It throws IllegalStateException when no user is logged in on the
	 * current thread.
	 */
	private static MockHttpServletRequest prepareMockRequest() throws Exception {
		MockHttpServletRequest request = null;

		// Prepare mock http request for performing query

		request = new MockHttpServletRequest(IllumWebUtil.getLocalHostURL(), "UTF-8");
		
		
		User user = null;
		
		IUser iUsr = UMFactory.getLogonAuthenticator().getLoggedInUser();
		
		if (iUsr == null) {
			throw new IllegalStateException("No logged in user");
		} else {
			user = new UMEManager().convert(iUsr);
		}
		
		request.setHttpSession(SessionHandler.create(request, user, false));
		
		return request;
	}
	
	/**
	 * Starts from the map of the template named by QueryTemplate, when that template is found, and
	 * then lets customParams override it. Example: a template with RowCount=100 and custom
	 * RowCount=0 gives 0. The user comes from the request's session, so the request must carry
	 * one, such as the session set up in prepareMockRequest.
	 */
	private static Map<String, String> prepareQueryParams(Map<String, String> info, HttpServletRequest request,
			Map<String, String> customParams) {
		User user = SessionHandler.getUser(request);
		
		//Construct query params to run query template
		
		Map<String, String> overriddenQueryParams = new HashMap<String, String>();
		String templateName = customParams.get("QueryTemplate");
		
		if (!StringUtil.isNullOrEmpty(templateName)) {
			Template template = TemplateManager.get(templateName, user);
			if (template != null) {
				overriddenQueryParams = template.getMap();
			}
		}
		overriddenQueryParams.putAll(customParams);
		
		return overriddenQueryParams;
	}
	
	/**
	 * The request is attached because downstream code reads it from QueryData, for example when
	 * getQueryColumns builds a LocalServiceConnection.
	 */
	private static QueryData prepareQueryData(Map<String, String> queryParams, OutputStream oStream,MockHttpServletRequest request) {
		InputParams params = new InputParams(queryParams);
		QueryData data = new QueryData(params, oStream);
		data.setRequest(request);
		return data;
	}
	
	/**
	 * Parses the content of a localized bundle line by line into key/value pairs,
	 * skipping lines that start with '#'.
	 * 
	 * @param fileContent
	 * @return
	 * @throws IOException
	 */
	public static Properties parseLocaleFiles(String fileContent) throws IOException{		
		// A null or empty input gives an empty Properties object. Each line is split at its first
		// "=" and both sides are trimmed, so "a = b=c" gives key a with value b=c, and "key="
		// gives an empty value. Lines without "=" are ignored, only a "#" in the first column
		// marks a comment, and a later duplicate key overwrites an earlier one. Unlike
		// Properties.load, there are no escapes, no continuation lines and no ":" separator.
		Properties props = new Properties();
		if (!StringUtil.isNullOrEmpty(fileContent)) {
			BufferedReader reader = new BufferedReader(new StringReader(fileContent));
			String line = reader.readLine();		
			while(line != null) {
				if (line.startsWith("#")){
					//Ignore
				}else {					
					int separator = line.indexOf('=');				
					if (separator != -1) {					
						String key = line.substring(0, separator).trim();
						String value = "";						
						if (separator != line.length() - 1) {							
							value = line.substring(separator + 1, line.length()).trim();		
						}
							props.put(key, value);
					}
					}
				line = reader.readLine();
			}
			}
		return props;
	}
	
}
