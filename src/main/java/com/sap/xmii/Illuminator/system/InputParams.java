/*
 * InputParams collects the settings for one query from three maps: properties copied from a stored
 * template, parameters from the HTTP request, and system-added entries with upper-cased keys.
 * Lookups search the system map first, then the request map, then the template map, and match keys
 * ignoring case; six keys such as RowCount get defaults and clamping. Both filling constructors
 * must load the template map, then the request map, then derive XParam entries, and only then hand
 * the maps to ColumnNames. The equals and getID methods compare and hash the template and request
 * maps plus the tags, skipping the names in the static exclusion list.
 */
package com.sap.xmii.Illuminator.system;

import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.localization.StringResources;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.ColumnNames;
import com.sap.xmii.Illuminator.server.ETCXMLUtil;
import com.sap.xmii.Illuminator.templates.ETCQueryInfo;
import com.sap.xmii.Illuminator.templates.ETCQueryPropertiesInfo;
import com.sap.xmii.Illuminator.templates.Join;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameterParser;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameters;
import com.sap.xmii.Illuminator.util.PropertiesUtil;
import com.sap.xmii.mdo.core.MDORuntimeException;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class InputParams implements Serializable {	
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = new Logger(InputParams.class,LogCategory.ILLUMINATOR);
	//these properties map directly to template manager's templateMap.
	private Map<String,String> templateProperties = new HashMap<String,String>();
	/**
	 * Keys are kept in the case the request sent them; extractRequestProperties replaces the whole
	 * map with a new one.
	 */
	private Map<String,String> requestProperties = new HashMap<String,String>();
	/**
	 * addSystemParameter upper-cases the keys, and findParameter searches this map first, so an
	 * entry here overrides request and template values of the same name in any case.
	 */
	private Map<String,String> systemAddedProperties = new HashMap<String,String>();
	/**
	 * Only the request constructor or setTemplate sets this; after the map constructor it stays
	 * null, so getTemplateName returns null.
	 */
	private Template template = null;
    /**
     * Filled by stripTagnames and part of both equals and getID, so two parameter sets that differ
     * only in tags are unequal.
     */
    public ColumnNames tags = new ColumnNames();
	/**
	 * extractTransformProperties reads XParamName.1 to XParamName.16, while the exclusion list
	 * covers indexes 1 to 32.
	 */
	public static final int MAX_XPARAMS = 16;
	
	public InputParams() {
		
	}
	
	/**
	 * This constructor is used to create an InputParams object based on a template's
	 * map of properties and defined tagnames.
	 * @param map the template properties
	 */
	public InputParams(Map<String,String> map) {
		// The template map must be filled first, because extractTransformProperties reads the
		// XParamName keys through getParameter, which searches these maps.
		setTemplateProperties(map);
		extractTransformProperties();
		stripTagnames();
		if (LOG.isDebugEnabled()) {
			LOG.debug(templateProperties);
			LOG.debug(tags);
		}
	}
	
	/**
	 * This constructor is used to create an InputParams object based on the current http Request
	 * being processed.
	 * @param request The current http request
	 */
	public InputParams(HttpServletRequest request) {
		String templateName = WebUtil.getParameter(request, "QueryTemplate");
		LOG.debug("InputParams [template="+templateName+"]");
		if (!StringUtil.isNullOrEmpty(templateName)) {
			User user = SessionHandler.getUser(request);
			// A missing or unparsable IsTesting value falls back to false, so the normal template
			// is loaded.
			boolean isTesting = ConversionUtil.safeStringToBoolean(WebUtil.getParameter(request, "IsTesting"),false);
			if(!isTesting){
				 template = TemplateManager.get(templateName, user);
				 }
				else{
					template = TemplateManager.getTestingTemplate(templateName, user);
				}
			// When no template is found, construction stops with TEMPLATE_NOT_FOUND instead of
			// going on with request parameters alone.
			if (template == null) {
                LOG.error("Unable to load template "+templateName);
                throw new LHException("TEMPLATE_NOT_FOUND", templateName);
			}
			LOG.debug("Setting template properties for "+template);
			setTemplateProperties(template.getMap());
		}
		// Runs after the template map is loaded because it may remove DurationUnits and
		// IntervalCount from that map, and before extractTransformProperties so that XParam names
		// sent in the URL are found.
		extractRequestProperties(request);
		extractTransformProperties();
		stripTagnames();
		// Ensure the template specific datasource information (ETC)
		// is part of the request properties
		if(template != null) {
			ETCQueryInfo etcQueryInfo = template.getEtcQueryInfo();
			if (etcQueryInfo != null) {
				Document document = XMLHandler.createDocument();
	            Element etcServers = ETCXMLUtil.createXMLForETCQueryInfo(etcQueryInfo, document);
	            if(etcServers.getChildNodes().getLength() > 0) {
	                document.appendChild(etcServers);
	                String etcQueryInfoString = XMLHandler.outputXMLDoc(document);
	                requestProperties.put("ETCQueryInfo", etcQueryInfoString);
	            }
			}
			ETCQueryPropertiesInfo etcQueryPropertiesInfo =	template.getEtcQueryPropertiesInfo();
			if (etcQueryPropertiesInfo != null) {
				Document document = XMLHandler.createDocument();
	            Element etcObjects = ETCXMLUtil.createXMLForETCQueryPropertiesInfo(etcQueryPropertiesInfo, document);
	            if(etcObjects.getChildNodes().getLength() > 0) {
	            	document.appendChild(etcObjects);
	            	 String etcQueryPropertiesInfoString = XMLHandler.outputXMLDoc(document);
	            	 requestProperties.put("ETCQueryPropertiesInfo", etcQueryPropertiesInfoString);
	            }
			}
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug(templateProperties);
			LOG.debug(tags);
		}
	}
	
	
	
	
	/**
	 * Gets the tagnames of all the columns defined in the
	 * source of the current InputParams object.
	 */
	public ColumnNames getColumnNames() {
		// Returns the live object rather than a copy, so changes by the caller alter equality and
		// the ID.
		return tags;
	}
	
	/**
	 * Gets the name of the template for this given InputParams object.
	 * @return the name of the template for this given InputParams object.
	 */
	public String getTemplateName() {
		if (template == null) { 
			return null;
		}
		return template.getName();
	}
	
	public Template getTemplate() {
		return template;
	}
	
	public void setTemplate(Template t) {
		template = t;
	}
	
	/**
	 * This returns all properties managed by template manager for the 
	 * current InputParams object.
	 */
	public Map<String,String> getTemplateProperties() {
		// Returns the internal map itself; entries a caller adds or removes change later lookups
		// and getID.
		return templateProperties;
	}
	
	/**
	 * Return all the parameters that came in as part of the URL request.
	 */
	public Map<String,String> getRequestProperties() {
		return requestProperties;
	}
	
	/**
	 * Return all properties in the desired order:
	 * 1. Added System Properties (Modified apply here)
	 * 2. Request parameters
	 * 3. Data pulled from templates.
	 */
	public Map[] getAllProperties() {
		// The array order is the precedence findParameter searches in and the order in which
		// keys() lists names.
		return new Map[] {systemAddedProperties,requestProperties,templateProperties};    
	}
	
	/**
	 * Clear out all internal maps.
	 */
	public void clear() {
		// The template and tags are left as they are.
		systemAddedProperties.clear();
		templateProperties.clear();
		requestProperties.clear();
	}
	
	/**
	 * This allows methods that are external to this class, and generally part of the
	 * system, to add parameters that are programmatically added by threads or internal methods
	 * It should NEVER be called with untested values that are part of the request from an end user.
	 */
	public void addSystemParameter(String key, String value) {
		// A null key or value is ignored; because the key is upper-cased, "rowcount" and
		// "RowCount" both land on ROWCOUNT and the later call wins.
		if (key != null && value != null) {
			systemAddedProperties.put(key.toUpperCase(Locale.ENGLISH),value);
		}
	}
	
	/**
	 * Allows client to add keys/values that come from the resource bundles.
	 */
	public void addResources(StringResources resource) {
		if (resource == null) {
			return;
		}
		// Names with a null value in the bundle are skipped.
		String[] names = resource.getKeys();
		for (int i = 0; i < names.length; i++) {
			if (names[i] != null) {
				String value = resource.getProperty(names[i]);
				if (value != null) {
					addSystemParameter(names[i],value);
				}
			}
		}
	}

	 /**
	 * Helps the InputParams pass Enumerations like the real properties file would.
	 */
	public Enumeration keys() {
		// The enumerator copies the key names when it is created; names repeated across maps are
		// listed once only if their case matches exactly, so ROWCOUNT and RowCount both appear.
		return new PropertyEnumerator(getAllProperties());
	}

	public Enumeration keysRequestOnly() {
		Map[] orderedProps = { getRequestProperties() };
		return new PropertyEnumerator(orderedProps);
	}
	/**
	 * Removes every key that matches ignoring case from all three maps, using the iterator so the
	 * maps can change during the loop.
	 */
	public synchronized void removeParameter(String sKey) {
		Map<String,String>[] allprops = getAllProperties();
		for (int i=0;i<allprops.length;i++) {
			for (Iterator it = allprops[i].keySet().iterator();it.hasNext();) {
				String sCurKey = (String)it.next();
				if (sCurKey.equalsIgnoreCase(sKey))
					it.remove();
			}
		}

	}
	public String getParameter(String sKey) {
		// For the six defaulted keys the result comes only from getDefaultedParameter and is never
		// null; other keys fall back to a lookup that returns empty values, so an empty system
		// entry hides request and template values.
		String sValue = getDefaultedParameter(sKey);
		if (sValue == null)
			sValue = findParameter(sKey,true);
		return sValue;
	}
	/**
	 * Returns the value for the parameter of the specified type (Class type)
	 * @param type
	 * @param sKey
	 * @return the parsed value, or null if the parameter is missing or the type is not supported
	 */
	public <T> T getParameter(Class<T> type, String sKey) {
		T result = null;
		String sValue = getParameter(sKey);
		if(sValue != null) {
			if(type == Byte.class) {
				Byte flag = Byte.parseByte(sValue);
				result = type.cast(flag);
			} else if(type == Boolean.class) {
				Boolean b = Boolean.parseBoolean(sValue);
				result = type.cast(b);
			} else if(type == Short.class) {
				Short s = Short.parseShort(sValue);
				result = type.cast(s);
			} else if(type == Integer.class) {
				Integer i = Integer.parseInt(sValue);
				result = type.cast(i);
			} else if(type == Long.class) {
				Long l = Long.parseLong(sValue);
				result = type.cast(l);
			} else if(type == Double.class) {
				Double d = Double.parseDouble(sValue);
				result = type.cast(d);
			} else if(type == Float.class) {
				Float f = Float.parseFloat(sValue);
				result = type.cast(f);
			} else if (type == String.class) {
				result = type.cast(sValue);
			}
		}
		return result;
	}

	public String getTemplateParameter(String key) {
		// Searches only the template map, with no defaults, and returns empty values as they are.
		return findParameter(key,templateProperties);
	}

	public String getRequestParameter(String key) {
		// Searches only the request map, with no defaults, and returns empty values as they are.
		return findParameter(key,requestProperties);
	}

	public String getRawParameter(String sKey) {
		// Uses the same steps as getParameter(String), defaults and clamping included.
		String sValue = getDefaultedParameter(sKey);
		if (sValue == null)
			sValue = findParameter(sKey,true);
		return sValue;
	}

	public boolean equals(Object o) {
		// Each template and request entry of this object must be found in p's request or template
		// maps by PropertiesUtil, apart from excluded names; system-added entries are not
		// compared, and only this object's entries are looked up in p.
		if ((o == null) || (!(o instanceof InputParams)) )
			return false;
		InputParams p = (InputParams)o;
		for (Iterator it = templateProperties.entrySet().iterator();it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();
			if (!PropertiesUtil.findProperty(entry,p.getRequestProperties(),p.getTemplateProperties(),exclusionList)) {
				return false;
			}
		}
		for (Iterator it = requestProperties.entrySet().iterator();it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();
			if (!PropertiesUtil.findProperty(entry,p.getRequestProperties(),p.getTemplateProperties(),exclusionList)) {
				return false;
			}
		}
		if (tags.isMatch(p.getColumnNames())) {
			if (LOG.isDebugEnabled())
				LOG.debug("parameters are equal");
			return true;
		}
		return false;
	}

	public int hashCode() {
		// Equal objects hash alike only if getID succeeds for both; any failure gives -1.
		return getID();
	}

	/************************************************************************************
	 * Build the id for this object.  The hashcode is built from the upper case translated
	 * keys and their values, kept in a TreeMap so that the order is always the same.
	 * Table tag names are added as well, and the excluded attributes are removed.
	 *************************************************************************************/
	public int getID() {
		try {
			// A TreeMap keyed by upper-cased names makes the hash independent of map order;
			// request entries are added after template entries, so a request value replaces a
			// template value whose key differs only in case.
			Map<String,String> temp = new TreeMap<String,String>();
			for (Map.Entry<String,String> entry: templateProperties.entrySet())
				temp.put(entry.getKey().toUpperCase(Locale.ENGLISH),entry.getValue());
			for (Map.Entry<String,String> entry: requestProperties.entrySet())
				temp.put(entry.getKey().toUpperCase(Locale.ENGLISH),entry.getValue());
		    String[] tagNames = tags.getNames();
		    int n = tagNames.length;
		    for (int x = 0;x < n;x++)
		    	temp.put("TAG"+x, tagNames[x]);
			//Remove excluded attributes from hashcode calculation
			for (Iterator it = exclusionList.iterator();it.hasNext();) {
				String key = (String)it.next();
				// Exclusion names are upper-cased to match the keys above; removing a name that is
				// absent does nothing.
				key = key.toUpperCase(Locale.ENGLISH);
				temp.remove(key);
			}
			int id = 1;
			if (LOG.isDebugEnabled())
				LOG.debug("Build ID from Input parameters map");
			for (Iterator<Map.Entry<String,String>> it = temp.entrySet().iterator();it.hasNext();) {
				Map.Entry<String,String> entry = it.next();
				String field = entry.getKey()+"="+entry.getValue();
				// Works like List.hashCode over "KEY=value" strings in sorted order, and overflow
				// simply wraps; for example, a single entry ROWCOUNT=10 gives 31 plus the hash of
				// "ROWCOUNT=10".
				id = id*31 + field.hashCode();
				if (LOG.isDebugEnabled())
					LOG.debug("Entry ["+field+"]");
			}
			if (LOG.isDebugEnabled())
				LOG.debug("Input Param ID is "+id);
			return id;
		} catch (Exception e) {
			// Every instance whose ID fails shares the value -1.
			LOG.error("Unable to generate hashcode for input parameters",e);
		}
		return -1;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		String className = getClass().getName();
		// Keeps only the simple class name, for example "InputParams".
		int indx = className.lastIndexOf('.');
		if (indx > 0) 
			className = className.substring(indx+1);
		buf.append(className);
		buf.append("[templateProperties=").append(templateProperties);
		buf.append(",requestProperties=").append(requestProperties);
		buf.append(",systemAddedProperties=").append(systemAddedProperties);
		buf.append(",tags=").append(tags);
		buf.append(']');
		return buf.toString();
	}

	private String getDefaultedParameter(String sKey) {
		String sValue = null;
		// Matching ignores case; any other key returns null so getParameter falls back to the
		// general lookup.
		if (sKey.equalsIgnoreCase("RowCount")) {
			sValue = getRowcount();
		} else if (sKey.equalsIgnoreCase("IntervalCount")) {
			sValue = getIntervalCount();
		} else if (sKey.equalsIgnoreCase("NumberFormat")) {
			sValue = getNumberFormat();
		} else if (sKey.equalsIgnoreCase("Service")) {
			sValue = getService();
		} else if (sKey.equalsIgnoreCase("DateFormat")) {
			sValue = getDateFormat();
		} else if (sKey.equalsIgnoreCase("DurationUnits")) {
			sValue = getDurationUnits();
		}
		return sValue;
	}

	private String getService() {
		// The lookup skips empty values, so an empty request value lets the template value or the
		// default show through.
		String sService = findParameter("Service",false);
		if (sService == null) {
			sService = "IlluminatorService";
		}
		return sService;
	}

	private String getRowcount() {
		// The default value is the value returned by this method if the
		// RowCount attribute is not defined and thus not input.  If it
		// is defined, then some checks make sure that the value is OK.
		String sRC = findParameter("RowCount",false);
		int iRowCount = -1;

		if (sRC != null) {
			try {
				iRowCount = Integer.parseInt(sRC);
			} catch (NumberFormatException e) {
				try {
					// A decimal such as "-1.0" truncates to -1, which is then treated as all rows
					// and returned as "0"; values above Integer.MAX_VALUE clamp to it.
					Double dVal = Double.parseDouble(sRC);
					Double dMaxInt = new Double((double)Integer.MAX_VALUE);
					if (dVal.doubleValue() <= dMaxInt.doubleValue()) {
						iRowCount = dVal.intValue();
					} else {
						iRowCount = Integer.MAX_VALUE;
					}
				}
				catch(NumberFormatException ee)
				{
					// Text that is not a number becomes 60, which is still checked against the
					// system maximum below.
					iRowCount = 60;
					sRC = String.valueOf(iRowCount);
				}
			}
			SystemProperties sysProperties = SystemPropertyManager.getSystemProperties();
			int MaxRows = sysProperties.getMaxRowCount();
			// Examples: "-1" gives "0", "-5" gives "1", and a value above getMaxRowCount gives
			// that maximum; a value in range keeps its original text.
			if (iRowCount == -1) { // -1 requests all rows.
				iRowCount = 0;  // Unlimited, just return all
				sRC = String.valueOf(iRowCount);
			} else if (iRowCount < 1) {
				iRowCount = 1;			// return at least 1 row.
				sRC = String.valueOf(iRowCount);
			} else if (iRowCount > MaxRows)  		// limit to the system property value.
			{
				iRowCount = MaxRows;			// limit max rows
				sRC = String.valueOf(iRowCount);
			}
		} else {
			// A missing RowCount returns 60 without checking the system maximum.
			iRowCount = 60;
			sRC = String.valueOf(iRowCount);
		}
		return sRC;
	}

	private String getIntervalCount() {
		int iIntervalCount = 0;
		String sIC = findParameter("IntervalCount",false);
		if (sIC != null) {
			SystemProperties sysProperties = SystemPropertyManager.getSystemProperties();
			// The system maximum row count also bounds the interval count.
			int MaxRows = sysProperties.getMaxRowCount();
			try {
				iIntervalCount = Integer.parseInt(sIC);
			} catch (NumberFormatException e) {
				// An unparsable value becomes 1; for example, "abc" gives "1", "0" gives "1", and
				// a value above the maximum gives the maximum.
				iIntervalCount = 1;
				sIC = String.valueOf(iIntervalCount);
			}
			if (iIntervalCount < 1) {
				iIntervalCount = 1;			// at least 1 interval.
				sIC = String.valueOf(iIntervalCount);
			} else if (iIntervalCount > MaxRows)  		// limit to the system property value.
			{
				iIntervalCount = MaxRows;			// limit max intervals
				sIC = String.valueOf(iIntervalCount);
			}
		} else {
			// With no IntervalCount, or only empty values, one interval is used.
			iIntervalCount = 1;
			sIC = String.valueOf(iIntervalCount);
		}
		return sIC;
	}

	private String getNumberFormat() {
		// An empty or missing NumberFormat falls back to "0.00".
		String sNumFormat = findParameter("NumberFormat",false);
		if (sNumFormat == null) {
			sNumFormat = "0.00";
		}
		return sNumFormat;
	}

	private String getDateFormat() {
		// An empty or missing DateFormat falls back to the pattern below.
		String sFormat = findParameter("DateFormat",false);
		if (sFormat == null) {
			sFormat = "MM/dd/yyyy HH:mm:ss";
		}
		return sFormat;
	}

	private String getDurationUnits()
	{
		// An empty or missing DurationUnits falls back to "M".
		String sUnit = findParameter("DurationUnits",false);
		if (sUnit==null)
			sUnit = "M";
		return sUnit;
	}

	/**
	 * Walks the maps in getAllProperties order and skips null or empty maps. When bAllowEmpty is
	 * false, an empty value is dropped and the search goes on; for example, with an empty request
	 * DateFormat and a template value of "yyyy", false gives "yyyy" and true gives "".
	 */
	private String findParameter(String key,boolean bAllowEmpty) {
		String value = null;
		Map<String,String>[] allprops = getAllProperties();
		for (int i=0;i<allprops.length;i++) {
			if (allprops[i] == null || allprops[i].size() < 1)
				continue;
			value = findParameter(key,allprops[i]);
			if (value != null)  {
				if (bAllowEmpty || value.length() != 0) {
					return value;
				} else {
					value = null;
				}
			}
		}
		return value;
	}

	@Deprecated
	private String findParameter_old(String key, Map<String,String> props) {
		String value = null;
		for (String curkey:props.keySet()) {
			if (curkey.equalsIgnoreCase(key)) {
				value = props.get(curkey);
				break;
			}
		}
		return value;
	}
	
	private static String findParameter(String key,Map<String,String> props) {
		// Tries the exact key, then its upper-case form, then its lower-case form as cheap hash
		// lookups, and only then scans all keys; when keys differ only in case, that order decides
		// which value is returned.
		boolean containsAsIs = props.containsKey(key);
		if( containsAsIs ){
			return props.get(key);
		}
		boolean containsUpper = props.containsKey(key.toUpperCase(Locale.ENGLISH));
		if( containsUpper ){
			return props.get(key.toUpperCase(Locale.ENGLISH));
		}
		boolean containsLower = props.containsKey(key.toLowerCase(Locale.ENGLISH));
		if( containsLower ){
			return props.get(key.toLowerCase(Locale.ENGLISH));
		}
		for( String curkey : props.keySet()){
			if( curkey.equalsIgnoreCase(key)){
				return props.get(curkey);
			}
		}
		return null;
	}
	
	/**
	 * Checking to ensure empty parameters aren't copied.
	 * @param map to copy.
	 */
	private void setTemplateProperties(Map<String,String> map) {
		templateProperties = new HashMap<String,String>();
		for (Map.Entry<String,String> entry: map.entrySet()) {
			if (!StringUtil.isNullOrEmpty(entry.getValue())) {
				templateProperties.put(entry.getKey(),entry.getValue());
			}
		}
	}

	private void extractRequestProperties(HttpServletRequest request) {
		requestProperties = new HashMap<String,String>();
		Enumeration e = request.getParameterNames();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			String[] values = request.getParameterValues(key);
			// Each value of a repeated parameter is put under the same key, so the last value
			// wins.
			for (int i=0; i < values.length; i++) {
				if (key.equalsIgnoreCase("StartDate") || key.equalsIgnoreCase("EndDate") || key.equalsIgnoreCase("DateFormat")
						|| key.equalsIgnoreCase("SourceDate")) {
					// For the date keys, the literal text "%2B" in a value is turned into "+".
					if(values[i].indexOf("%2B")>-1)
					{
						values[i]=values[i].replaceAll("%2B", "+");
					}
				}
				else if(key.equalsIgnoreCase("URL")){
					try {
						// A URL value is decoded once more as UTF-8; if decoding fails the value
						// stays as it arrived.
						values[i] = URLDecoder.decode(values[i],"UTF-8");
					} catch (UnsupportedEncodingException uee) {
						LOG.error("Unable to extract request property : key",uee);
					}
				}
				requestProperties.put(key, values[i]);
			}		
		}	
		checkAndClearTimeParameters(request);
	}
	
	    // A parameter in the URL request that guarantees that the
	    // time stored with the template doesn't get used.
	    private void checkAndClearTimeParameters(HttpServletRequest req) {
	    	boolean bClearTimeParams = false;
	    	String clear = req.getParameter("ClearTimeParameters");
	    	if (!StringUtil.isNullOrEmpty(clear)) {
	    		try {
	    			bClearTimeParams = ConversionUtil.stringToBoolean(clear);
	    		} catch (DataConversionException e) {
	    			bClearTimeParams = false;
	    		}
	    	}
	    	if (bClearTimeParams) {
	    		// Empty request values shadow template values because getParameter accepts
	    		// empties; these also overwrite any time values sent in the same request.
	    		requestProperties.put("StartDate","");
	    		requestProperties.put("EndDate","");
	    		requestProperties.put("Time","");
	    		requestProperties.put("TimePeriod","");
	    		requestProperties.put("Schedule","");
	    		requestProperties.put("AllowFuture","");
	    		requestProperties.put("Duration","");
	    		requestProperties.put("DurationUnits","");
	    		requestProperties.put("IntervalCount","");
	    		// Removing these two from the template matters because their defaulted lookups
	    		// skip empty values, so they now return "M" and "1" instead of template values.
	    		removeTemplateKey("DurationUnits");
	    		removeTemplateKey("IntervalCount");
	    	}
	    }

	    private void removeTemplateKey(String sKey) {
	    	// Removes every key that matches ignoring case, through the iterator so the map can
	    	// change during the loop.
	    	for (Iterator<String> it = templateProperties.keySet().iterator(); it.hasNext();) {
	    		if (it.next().equalsIgnoreCase(sKey))
	    			it.remove();
	    	}
	    }

	private void extractTransformProperties() {
		// The QueryParameters wraps this object, so parsing can read the maps filled so far,
		// including entries added earlier in this loop.
		QueryParameters qParams = new QueryParameters(this);
		for (int i = 1; i <= MAX_XPARAMS; i++) {
			String sKey = "XParamName."+Integer.toString(i);
			String sParamName = getParameter(sKey);
			// Each index is checked on its own, so XParamName.3 works even when XParamName.1 is
			// absent.
			if (sParamName != null) {
				sKey = "XParamValue."+Integer.toString(i);
				String sParamValue = getParameter(sKey);
				if (sParamValue == null) {
					// A name with no value still adds an empty system entry, which hides request
					// and template values of that name.
					sParamValue = "";
				} else {
					sParamValue = QueryParameterParser.parseWithEncoding(sParamValue,qParams,"","");
				}
				addSystemParameter(sParamName, sParamValue);
			}
		}
	}

	private void stripTagnames() {
		// The template map is passed before the request map.
		tags.processInput(templateProperties);
		tags.processInput(requestProperties);
	}


	/**
	 * Holds a copy of the key names made at construction, with count as the read position.
	 */
	final class PropertyEnumerator implements Enumeration {
		private ArrayList keyList = new ArrayList();
		private int count = 0;
		public PropertyEnumerator(Map[] propertyMaps) {
			for (int i = 0; i < propertyMaps.length; i++) {
				for (Iterator keyIt = propertyMaps[i].keySet().iterator();keyIt.hasNext();) {
					String key = (String)keyIt.next();
					// The linear contains check keeps the first occurrence and costs time
					// quadratic in the number of keys.
					if (!keyList.contains(key)) {
						keyList.add(key);	
					}
				}
			}
		}
		public boolean hasMoreElements() {
			return count < keyList.size();
		}
		public Object nextElement() {
			synchronized (keyList) {
				if (count < keyList.size()) {
					return keyList.get(count++);
				}
			}
			// Thrown once every collected key has been returned.
			throw new NoSuchElementException("ArrayEnumerator");
		}
	}

	/**
	 * Static and shared by every instance, filled once when the class loads; getID upper-cases
	 * these names and equals passes them to PropertiesUtil.
	 */
	static private List<String> exclusionList = new ArrayList<String>();
	static {
		exclusionList.add("IsCachable");
		exclusionList.add("Content-Type");
		exclusionList.add("SaveDate");
		exclusionList.add("Version");
		exclusionList.add("ApplyTZOffset");
		exclusionList.add("IsTesting");
		for(int i=1;i<=MAX_XPARAMS*2;i++){
			String sXParamName = "XParamName."+i;
			String sXParamValue = "XParamValue."+i;
			exclusionList.add(sXParamName);
			exclusionList.add(sXParamValue);
		}
	}

	public List<Join> getJoins(User user) throws MDORuntimeException {
		List<Join> joinsList = new ArrayList<Join>();
		String templateName = null;
		try {
			// These are exact-key map reads, not the lookup that ignores case, so a key spelled
			// queryTemplate is not found.
			templateName = templateProperties.get("QueryTemplate");
			if (templateName == null) {
				templateName = requestProperties.get("QueryTemplate");
			}
			if (templateName != null) {
				if (user == null) { 
					// A null user is replaced by the local admin user before the template is
					// loaded.
					user = SessionHandler.LOCAL_ADMIN_USER;
				}
				// With no template name the result is an empty list; any exception here, including
				// one from getJoins, is logged and rethrown wrapped.
				joinsList = TemplateManager.get(templateName,user).getJoins();
			}
		} catch (Exception e) {
			LOG.error("Unable to get joins for template : "+templateName,e);
			throw new MDORuntimeException("Unable to get joins for template : "+templateName,e);
		}
		return joinsList;
	}

	public int getTop() {
		String sTop = getParameter("$top");
		// A missing or empty $top, or the text "null", gives -1; any other text that is not an
		// integer throws NumberFormatException.
		if( StringUtil.isNullOrEmpty(sTop) || sTop.equals("null")) {
			return -1;
		}
		return Integer.parseInt(sTop);
	}

	public int getOffset() {
		String sOffset = getParameter("$skip");
		// The $skip value is handled the same way: missing, empty or "null" gives -1.
		if( StringUtil.isNullOrEmpty(sOffset) || sOffset.equals("null")) {
			return -1;
		}
		return Integer.parseInt(sOffset);
	}

}
