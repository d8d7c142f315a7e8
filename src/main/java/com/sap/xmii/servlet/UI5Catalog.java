/*
 * Serves JSON lookups for a UI5 template catalog over HTTP. service reads the Mode parameter, runs
 * one of four handlers, turns the returned list into a JSON array with Gson and wraps it in a
 * status/output envelope. Three handlers check their request parameters and delegate to
 * UI5CatalogUtil. The bundle handler gathers a project's properties files and the global
 * translations into TextResource entries, sorts them and can merge them by key. Any Throwable
 * raised along the way is logged and reported as a failed status carrying the exception's
 * localized message.
 */
package com.sap.xmii.servlet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sap.lhcommon.util.JSONDateDeserializer;
import com.sap.lhcommon.util.JSONDateSerializer;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.localization.StringResources;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.TemplateGroup;
import com.sap.xmii.Illuminator.templates.TemplateProperty;
import com.sap.xmii.Illuminator.templates.TemplateValueHelp;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.servlet.ui5catalog.UI5CatalogUtil;
import com.sap.xmii.sqlj.PathsDAO;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.SessionHandler;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class UI5Catalog
 */
public class UI5Catalog extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = new Logger(Illuminator.class, LogCategory.PERMISSION_CHECK);
	/**
	 * Mode values, matched case-insensitively in service; each selects one handler.
	 */
	private static final String CATEGORYLIST  	= "TemplateCategoryList";
	private static final String DEFAULT_PARAMETER_LIST = "DefaultParamList";
	private static final String VALUE_HELP_LIST = "ValueHelpList";
	private static final String LOAD_BUNDLES_BY_PROJECT = "LoadBundlesByProject";
	/**
	 * Name of the request parameter that picks how bundle entries are merged; the next two
	 * constants are its recognised values.
	 */
	private static final String PARAM_MERGE_TYPE = "MergeType";
	private static final String PARAM_MERGE_TYPE_String = "String";
	private static final String PARAM_MERGE_TYPE_Array = "Array";
	/**
	 * Passed unchanged as the list id argument to UI5CatalogUtil.loadDefaultTemplateProperties.
	 */
	private static final long ALL_PARAM_LIST_ID = -2;

	@Override
	public void init(ServletConfig cfg) throws ServletException {
		super.init(cfg);
	}

	/**
	 * This method handles the HTTP requests and dispatches them to the handler selected by the Mode parameter.
	 *
	 * @param req The HttpServletRequest object
	 * @param resp The HttpServletResponse object
	 */
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// First lookup the mode
		String mode = WebUtil.getParameter(req, "Mode");

		// A missing or empty Mode writes an error through UI5CatalogUtil and returns before any
		// header or JSON envelope is written.
		if (mode == null || mode.length() == 0) {
			// We didn't get a mode we can't do anything else.
			UI5CatalogUtil.displayError(resp, new LHException("MISSING_REQ_PARAMS"));
			return;
		}

		if (LOG.isDebugEnabled())
			LOG.debug("Processing Mode [" + mode +"]");

		// Headers are set before the body is written so clients do not cache catalog responses.
		resp.setHeader("Expires", "0");
		resp.setHeader("Pragma", "no-cache");

		OutputStream stream = null;
		PrintWriter pw = null;

		String operationOutput = null;
		String serviceOutput = null;
		List<TemplateProperty> properties = null;
		List<TemplateGroup> templateGroups = null;
		List<TemplateValueHelp> valueHelpList = null;
		List<TextResource> textResourceList = null;

		// Every handler returns a list; a null or empty list leaves operationOutput null, so the
		// envelope carries "output" : null rather than an empty array.
		try {
			/*--------------------------------------------*/
			 /*       Select appropriate handler           */
			/*--------------------------------------------*/

			if (mode.equalsIgnoreCase(CATEGORYLIST)) { 					//Get the list of template categories
				templateGroups = handleLoadTemplateCategories(req, resp);
				if(templateGroups != null && templateGroups.size() >0)
					operationOutput = convertListToJSONObject(templateGroups);
			}
			else if(mode.equalsIgnoreCase(DEFAULT_PARAMETER_LIST)) {	//Get the list of parameter of specified Object and templateType
				properties = handleDefaultParamList(req, resp);
				if(properties != null && properties.size() >0)
					operationOutput = convertListToJSONObject(properties);
			}
			else if(mode.equalsIgnoreCase(VALUE_HELP_LIST)) { 			// Value help list
				valueHelpList = handleGetValueHelpList(req, resp);
				if(valueHelpList != null && valueHelpList.size() >0)
					operationOutput = convertListToJSONObject(valueHelpList);

			} else if(mode.equalsIgnoreCase(LOAD_BUNDLES_BY_PROJECT))   {  // Retrieve the translation bundles by project
				textResourceList = handleLoadBundlesByProject(req, resp);
				if(textResourceList != null && textResourceList.size() >0)
					operationOutput = convertListToJSONObject(textResourceList);
			}
			else {
				// Unknown mode
				throw new LHException("INVALID_SERVICE_ERROR");
			}

			// The envelope concatenates operationOutput unquoted, so it must already be valid JSON
			// (an array string or null).
			if(serviceOutput == null){
				// Send the output with success message
				serviceOutput = "{\"status\" : \"success\", \"output\" : "+operationOutput+"}";
			}

			stream = resp.getOutputStream();
			resp.setContentType("application/json");
			pw = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(stream), "UTF-8"));
			pw.println(serviceOutput);
			pw.flush();
			pw.close();
		} catch(Throwable exp){
			// Log the exception and we are done
			LOG.error("Caught Exception: ",exp);
			// Some Exception occurred send the back failure message
			serviceOutput = "{\"status\" : \"failed\", \"output\" : \""+exp.getLocalizedMessage()+"\"}";
		}
		finally {
			//send the response for success and failure
			stream = resp.getOutputStream();
			resp.setContentType("application/json");
			pw = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(stream), "UTF-8"));
			pw.println(serviceOutput);
			pw.flush();
			pw.close();
		}
	}

	/**
	 * Convert Objects to JSON format using GSON
	 *
	 * @param object The object to convert
	 * @return The JSON representation of the object
	 */
	private String convertToJSONObject(Object object){
		// A fresh builder is made per call, with JSONDateSerializer and JSONDateDeserializer
		// registered for java.util.Date.
		GsonBuilder gsonb = new GsonBuilder();
		gsonb.registerTypeAdapter(Date.class, new JSONDateSerializer());
		gsonb.registerTypeAdapter(Date.class, new JSONDateDeserializer());

		// serializeNulls keeps null fields in the output instead of dropping them.
		Gson gson = gsonb.serializeNulls().create();
		return gson.toJson(object);
	}

	/**
	 * Helper method to convert a List of values to JSONObject by invoking {@link #convertToJSONObject(Object)} method.
	 *
	 * @param objects The List of values to convert
	 * @return The String representation of the list of values
	 */
	private String convertListToJSONObject(List objects){
		// Each element is serialized on its own and joined with commas; for two elements A and B
		// the result is "[" + json(A) + "," + json(B) + "]".
		String output = null;

		for(Object object : objects) {
			if(output == null)
				output = convertToJSONObject(object);
			else
				output +=","+convertToJSONObject(object);
		}
		// An empty list leaves output null and yields "[null]", which is why service calls this
		// only for non-empty lists.
		return "["+output+"]";
	}

	/**
	 * This method handles the HTTP request for getting the Value help list for the specified parameter.
	 *
	 * @param req The HttpServletRequest object
	 * @param resp The HttpServletResponse object
	 * @return The List of Value help for the specified parameter.
	 */
	private List<TemplateValueHelp> handleGetValueHelpList(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		String objectName = WebUtil.getParameter(req, "ObjectName");
		String paramName = WebUtil.getParameter(req, "Name");
		String templateTypeName = WebUtil.getParameter(req, "TemplateTypeName");
		User user = SessionHandler.getUser(req);

		// Only Name is required here; ObjectName and TemplateTypeName may be null and are passed
		// on as they are.
		if (StringUtil.isNullOrEmpty(paramName)) {
			throw new Exception("MISSING_REQ_PARAMS");
		}
		try{
			return UI5CatalogUtil.getValueHelpListForParam(objectName, user, paramName, templateTypeName);
		} catch(Exception e) {
			throw e;
		}
	}

	/**
	 * This method handles the HTTP request for getting the list of default parameters for
	 * the specified object name and templateTypeId.
	 *
	 * @param req The HttpServletRequest object
	 * @param resp The HttpServletResponse object
	 * @return The List of default parameters for the specified object.
	 */
	private List<TemplateProperty> handleDefaultParamList(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		String objectName = WebUtil.getParameter(req, "ObjectName");
		// -1 marks that no TemplateTypeId was sent; a non-numeric value makes Long.parseLong
		// throw, which service reports as a failed status.
		long templateTypeId = -1;
		if(!StringUtil.isNullOrEmpty(WebUtil.getParameter(req,"TemplateTypeId")))
			templateTypeId = Long.parseLong(WebUtil.getParameter(req,"TemplateTypeId"));
		User user = SessionHandler.getUser(req);
		// QueryData bundles the request, response, input parameters and a local service connection
		// for the loader.
		QueryData data = new QueryData(req,resp,new InputParams(req), new LocalServiceConnection(req));

		// At least one of ObjectName or TemplateTypeId is required; an explicit TemplateTypeId of
		// -1 counts as absent.
		if (StringUtil.isNullOrEmpty(objectName) && (templateTypeId == -1)) {
			throw new Exception("MISSING_REQ_PARAMS");
		}
		try {
			return UI5CatalogUtil.loadDefaultTemplateProperties(objectName, data, user, ALL_PARAM_LIST_ID, templateTypeId);
		} catch(Exception e) {
			throw e;
		}
	}

	/**
	 * This method handles the HTTP request for getting the list of template categories for the specified object.
	 *
	 * @param req The HttpServletRequest object
	 * @param resp The HttpServletResponse object
	 * @return The List of template categories for the specified object.
	 */
	private List<TemplateGroup> handleLoadTemplateCategories(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		String objectName = WebUtil.getParameter(req, "ObjectName");
		// Same parameter parsing and -1 sentinel as in handleDefaultParamList.
		long templateTypeId = -1;
		if(!StringUtil.isNullOrEmpty(WebUtil.getParameter(req,"TemplateTypeId")))
			templateTypeId = Long.parseLong(WebUtil.getParameter(req,"TemplateTypeId"));
		User user = SessionHandler.getUser(req);
		QueryData data = new QueryData(req,resp,new InputParams(req), new LocalServiceConnection(req));

		// Fails with MISSING_REQ_PARAMS only when both ObjectName and TemplateTypeId are absent.
		if (StringUtil.isNullOrEmpty(objectName) && (templateTypeId == -1)) {
			throw new Exception("MISSING_REQ_PARAMS");
		}
		try {
			return UI5CatalogUtil.loadCategoriesForTemplates(objectName, data, user, templateTypeId);
		} catch(Exception e) {
			throw e;
		}
	}

	/**
	 * One translation entry: key, language, text and the source it came from. Entries are ordered
	 * by key, then language, then text, so entries sharing a key sit next to each other after
	 * sorting.
	 */
	class TextResource implements Comparable<TextResource> {
		private String key;
		private String lang;
		private String text;
		private String src;

		/**
		 * The three-argument form sets the source to an empty string.
		 */
		public TextResource(String key,String lang,String text){
			this(key,lang,text,"");
		}

		public TextResource(String key,String lang,String text,String src){
			setKey(key);
			setLang(lang);
			setText(text);
			setSrc(src);
		}

		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			// Each setter turns null into an empty string, so fields hold no null after
			// construction; compareTo and getFormattedText rely on this.
			this.key = key == null ? "" : key;
		}
		public String getLang() {
			return lang;
		}
		public void setLang(String lang) {
			this.lang = lang == null ? "" : lang;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text == null ? "" : text;
		}
		public String getSrc() {
			return src;
		}
		public void setSrc(String src) {
			this.src = src == null ? "" : src;
		}

		@Override
		public boolean equals(Object obj){
			// Equality covers key, lang and text and ignores src; any object that is not a
			// TextResource falls back to Object.equals.
			if(obj instanceof TextResource){
				TextResource tr = (TextResource)obj;
				boolean result = true;
				if(tr.getKey() == null){
					if(key != null)
						return false;
				} else {
					result = tr.getKey().equals(key);
				}
				if(result == false){
					return result;
				}
				if(tr.getLang() == null){
					if(lang != null)
						return false;
				} else {
					result = tr.getLang().equals(lang);
				}
				if(result == false){
					return result;
				}
				if(tr.getText() == null){
					if(text != null)
						return false;
				} else {
					result = tr.getText().equals(text);
				}

				return result;
			}

			return super.equals(obj);
		}

		@Override
		public int hashCode(){
			// The hash comes from toString, which holds the same three fields equals compares, so
			// equal entries hash alike.
			return this.toString().hashCode();
		}

		@Override
		public String toString(){
	      return "{key:'"+key+"', lang:'"+lang+"', text:'"+text+"'}";
		}
		@Override
		public int compareTo(TextResource o) {
			// A null argument ranks below this entry.
			if(o == null){
				return 1;
			}

			// Lexicographic comparison by key, then lang, then text; two entries differing only in
			// src compare as 0.
			int result = key.compareTo(o.getKey());
			if(result == 0){
				result = lang.compareTo(o.getLang());
				if(result == 0){
					return text.compareTo(o.getText());
				}
			}
			return result;
		}

		public String getFormattedText(){
			// The language is trimmed, and an empty language adds no prefix: lang "de" with text
			// "Hallo" gives "de=Hallo;", and lang "" with text "X" gives "X;".
			String lang = this.lang == null ? "" : this.lang.trim();
			return (!lang.equals("")?lang+'=':"")+getText()+';';
		}

		public TextResource toFormattedTextResource(){
			// Builds a merge seed: same key, lang "Str", the formatted text and source "String".
			return new TextResource(getKey(),"Str",getFormattedText(),UI5Catalog.PARAM_MERGE_TYPE_String);
		}
	}

	/**
	 * Collects translation entries for the Project parameter, first from the project's bundle
	 * folder and then from the global translations, sorts them, and returns them either as they
	 * are or merged per key depending on MergeType.
	 */
	private List<TextResource> handleLoadBundlesByProject(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		String resourceFolder = "META-INF/Bundles";
		// The header is added before any body is written; it asks clients to show the JSON inline
		// under the name Bundles.json.
		resp.addHeader("Content-disposition", "inline;filename=Bundles.json");
		String projectStr = WebUtil.getParameter(req,"Project");
		if (projectStr == null || projectStr.trim().equals("")) {
			throw new Exception("MISSING_REQ_PARAMS");
		} else {
			String mergeType = WebUtil.getParameter(req, PARAM_MERGE_TYPE);

			// A missing or blank MergeType becomes "", which matches neither merge constant, so
			// the sorted list is returned unmerged.
			mergeType = mergeType == null||mergeType.trim().equals("")?"":mergeType.trim();

			// For project "MyProj" the looked-up path is "MyProj/META-INF/Bundles".
			Path resPath = PathsDAO.getPath(new StringBuilder(projectStr).append("/").append(resourceFolder).toString());
			ArrayList<DBFile> resBundleFileList = FileManager.selectAll(resPath, "properties");
			List<TextResource> propertiesList = new ArrayList<>();
			for(DBFile propFile : resBundleFileList) {
				String lang = "";
				Properties properties;
				String fileName = propFile.getFileName();
				String fileContent = propFile.getContent();
				properties = UI5CatalogUtil.parseLocaleFiles(fileContent);
				// The language is read from the file name: for "MyProj_de.properties", endIndex is
				// 9, tempStr is "MyProj_de", the project name starts at 0, the rest is "_de", and
				// the leading underscore is dropped to give "de".
				int endIndex = fileName.lastIndexOf('.');

				// A name with no dot, or with a dot only at position 0, keeps an empty language.
				if(endIndex > 0){
					String tempStr = fileName.substring(0,endIndex);
					// lastIndexOf takes the last occurrence of the project name; if it is not
					// found, the language stays empty.
					int startIndex = tempStr.lastIndexOf(projectStr);
					if(startIndex >= 0){
						lang = tempStr.substring(startIndex+projectStr.length(),endIndex);
						if(lang.startsWith("_"))
							lang = lang.substring(1);
					}
				}

				// Every property of the file becomes an entry whose source is the file name; keys
				// and values are cast to String.
				for(Map.Entry<Object, Object> propertyEntry : properties.entrySet())
				{
					String key = (String)propertyEntry.getKey();
					String value = (String)propertyEntry.getValue();
					propertiesList.add(new TextResource(key,lang,value,fileName));
				}
			}

			// The global translations map each language to a Properties object, and every pair is
			// added with source "GlobalLocalization".
			StringResources strRes = LocalizationManager.getAllTranslations();
			Set<Map.Entry<Object, Object>> strResSet = strRes.entrySet();
			Iterator<Map.Entry<Object, Object>> strResSetIte = strResSet.iterator();
			while(strResSetIte.hasNext()){
				Map.Entry<Object, Object> strResSetEnt = strResSetIte.next();
				String lang = (String) strResSetEnt.getKey();
				Properties props = (Properties) strResSetEnt.getValue();
				Set<Map.Entry<Object, Object>> propSet = props.entrySet();
				Iterator<Map.Entry<Object, Object>> propSetIte = propSet.iterator();
				while(propSetIte.hasNext()){
					Map.Entry<Object, Object> propEnt = propSetIte.next();
					String key = (String) propEnt.getKey();
					String value = (String) propEnt.getValue();
					propertiesList.add(new TextResource(key,lang,value,"GlobalLocalization"));
				}
			}

			// Sorting puts entries with equal keys next to each other, which both merge loops need
			// to group them in a single pass.
			Collections.sort(propertiesList);

			if(PARAM_MERGE_TYPE_String.equalsIgnoreCase(mergeType)){
				List<TextResource> resultList = new ArrayList<>();
				int size = propertiesList.size();
				if (size > 0) {
					// String merge: the first entry seeds the result and each following entry with
					// the same key appends a space and its formatted text. Sorted (a,de,Hallo),
					// (a,en,Hello), (b,,X) yield key a with text "de=Hallo; en=Hello;" and key b
					// with text "X;".
					TextResource resultTR = propertiesList.get(0).toFormattedTextResource();
					for (int i = 1; i < propertiesList.size(); i++) {
						TextResource tr = propertiesList.get(i);
						if (resultTR.getKey().equals(tr.getKey())) {
							resultTR.setText(resultTR.getText() + ' ' + tr.getFormattedText());
						} else {
							// A new key closes the current group, and the new entry seeds the next
							// one.
							resultList.add(resultTR);
							resultTR = tr.toFormattedTextResource();
						}
					}
					// The last group is never closed inside the loop, so it is added here.
					resultList.add(resultTR);
				}
				return resultList;

			} else if(PARAM_MERGE_TYPE_Array.equalsIgnoreCase(mergeType)){
				// Array merge: entries are grouped by key, and each group is serialized with
				// convertToJSONObject into one entry with lang "Arr", that JSON as its text and
				// source "Array".
				List<TextResource> resultList = new ArrayList<>();
				int size = propertiesList.size();
				if (size > 0) {
					List<TextResource> tempList = new ArrayList<>();
					TextResource prevTR = propertiesList.get(0);
					tempList.add(new TextResource(prevTR.getLang(),prevTR.getKey(),prevTR.getText(),prevTR.getSrc()));
					for (int i = 1; i < propertiesList.size(); i++) {
						TextResource currTR = propertiesList.get(i);
						// prevTR holds the last entry seen; a change of key flushes the collected
						// group under prevTR's key and starts a new list.
						if (!currTR.getKey().equals(prevTR.getKey())) {
							resultList.add(new TextResource(prevTR.getKey(),"Arr",convertToJSONObject(tempList),PARAM_MERGE_TYPE_Array));
							tempList = new ArrayList<>();
						}
						tempList.add(new TextResource(currTR.getLang(),currTR.getKey(),currTR.getText(),currTR.getSrc()));
						prevTR = currTR;
					}
					// Flushes the final group, which the loop never reaches.
					resultList.add(new TextResource(prevTR.getKey(),"Arr",convertToJSONObject(tempList),PARAM_MERGE_TYPE_Array));
				}
				return resultList;
			} else {
				// With no recognised merge type the full sorted list is returned, holding one
				// entry per key, language and source.
				return propertiesList;
			}
		}
	}
}
