package com.sap.xmii.Illuminator.templates;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.common.IPropertyProvider;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.gui.common.SessionPropertyAccess;
import com.sap.xmii.applet.util.AppletXMLUtils;
import com.sap.xmii.applet.util.TemplateObjectUtils;
import com.sap.xmii.common.RemoteServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.PropertyDAO;

import java.applet.Applet;
import java.awt.Color;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * Provides a mechanism to create parameter bindings between objects, the template prototype file and the
 * template properties dialog.
 * </p>
 * 
 */
public class PropertyManager
{
	/** cache used for working templates */
	private static PropertyCache pCache = new PropertyCache();
	
	/** trace resolved template properties */
	private boolean bTrace = false;
	
	/** the 'display' name used by the user interface */
	private Vector vNames = new Vector();

	/** the actual values bound to the 'display' name */	
	private Vector vValues = new Vector();

	/** the 'raw' name of any property from the template prototype file */		
	private Vector vRawNames = new Vector();

	/** the 'raw' value of any property from the template prototype file */		
	private Vector vRawValues = new Vector();
	/**
	 * Maps a property name to its value after session tokens are bound. It lives as long as this
	 * manager.
	 */
	private Hashtable bindCache = new Hashtable();

	/** the target object used to set property parameter values */		
	private Object targetObject = null;

	/** the target objects public input/output methods used to set property parameters */	
	private Method[] targetMethods;

	/** the document type of the selected template */	
	private String docType = null;
	
	/** set to true to use cached settings */		
	private boolean bUseCache = true;
	
	private ServiceConnection serviceConnection;
	
	public PropertyManager(Object targetObject, ServiceConnection serviceConnection)
	{
		setTargetObject(targetObject);
		// Caching is on only for remote service connections.
		setUseCache(serviceConnection instanceof RemoteServiceConnection);
		this.serviceConnection = serviceConnection;
	}
	
	/**
	 * @return serviceConnection
	 */
	public ServiceConnection getServiceConnection() {
		return serviceConnection;
	}

	/**
	 * Returns the document type of the selected template.
	 * 
	 */
	public String getDocType()
	{
		return this.docType;
	}

	/**
	 * Set the document type of the selected template.
	 * 
	 */
	public void setDocType(String docType)
	{
		this.docType = docType;
	}

	/**
	 * Set to true to use cached property settings for this template.
	 * 
	 */
	public void setUseCache(boolean newVal)
	{
		bUseCache = newVal;
	}

	/**
	 * Returns true if cached property settings are used for this template.
	 * 
	 */
	public boolean isUseCache()
	{
		return bUseCache;
	}
	
	/**
	 * Set the target object used for input/output of parameter property values.
	 * 
	 */
	public void setTargetObject(Object targetObject)
	{
		this.targetObject = targetObject;
		if (targetObject != null)
		{
			Class targetClass = targetObject.getClass();
			targetMethods = targetClass.getMethods();
		}
		else
			targetMethods = null;
	}

	/**
	 * Set the target objects parameter property <I>name</I> to the supplied <I>value</I>.
	 * 
	 * @param name the parameter property name to set
	 * @param value the parameter property value to set
	 */
	protected void setTargetObjectValue(String name, Object value)
	{
		try
		{
			TemplateObjectUtils.setObjectValue(targetObject, name, value);
		}
		catch (Exception e)
		{
			ConsoleLogger.error("Unable to set value for "+name+" in target object, "+e.getMessage());
		}
	}

	/**
	 * Returns the target objects parameter property <I>name</I>.
	 * 
	 * @return the parameter property value
	 */
	protected Object getTargetObjectValue(String name, Object value)
	{
		try
		{
			return TemplateObjectUtils.getObjectValue(targetObject, name, value);
		}
		catch (Exception e)
		{
			ConsoleLogger.error("Unable to retrieve value for "+name+" from target object, "+e.getMessage());
			return null;
		}
	}
	

	/**
	 * Pre-Load the settings for the supplied <I>template</I>. 
	 * <p>
	 * Only retrieves the template property settings and <B>DOES NOT</B> set values
	 * in the currently defined target object.
	 * </p>
	 * 
	 * @param strName the name of the template to load
	 */
	public void preload(String strName)
	{
		vRawNames.removeAllElements();
		vRawValues.removeAllElements();
		// Clearing first makes the raw lists hold only this template's properties. The result is
		// null for an empty or null name.
		docType = loadFromService(strName, vRawNames, vRawValues);
	}

	/**
	 * Load the settings for the supplied <I>template</I>. 
	 * <p>
	 * Retrieves the template property settings and <B>sets values</B> in the 
	 * current target object.
	 * </p>
	 * 
	 * @param strName the name of the template to load
	 */
	public void load(String strName)
	{
		preload(strName);
		syncPropertiesToRawValues(true);
	}


	/* Requests the load of a working template. */	
	public String loadFromService(String templateName, Vector vNames, Vector vValues)
	{
		// Empty or null names return null and leave the lists as they are.
		if (templateName == null || templateName.equals(""))
			return null;
			
		// A non-null result means the cache answered, and the catalog request is skipped.
		String docType = pCache.checkSettingsCache(serviceConnection.getWebServer(), templateName, vNames, vValues);
		if (docType == null)
		{
			StringBuffer postData = new StringBuffer();
			postData.append("Mode=Load&Class=Template&Content-Type=text/xml");
			postData.append("&ObjectName=");
			postData.append(IllumWebUtil.urlEncode(templateName));
			
			try {
				String result = AppletXMLUtils.postServiceConnection(serviceConnection, "Catalog", postData.toString());
				
				Document templateXml = AppletXMLUtils.createDocument(result);
				Element docElement = templateXml.getDocumentElement();
				// The root element's name is the document type. Its attributes are the properties.
				docType = docElement.getNodeName();
				Map<String, String> props = AppletXMLUtils.attributesToProperties(docElement.getAttributes());
				
				// The caller's lists are replaced, not appended to.
				vNames.clear();
				vValues.clear();
				for (Map.Entry<String, String> entry : props.entrySet()) {
					vNames.add(entry.getKey());
					vValues.add(entry.getValue());
				}
					
				if (bUseCache) {
					pCache.updateSettingsCache(serviceConnection.getWebServer(), templateName, docType, vNames, vValues);
				}
			} catch(Exception e) {
				// Failures are only logged. Whatever was read before the error stays in the lists
				// and in docType.
				ConsoleLogger.error("Error loading properties, "+e);
			}
		}
			
		if (bTrace)
			trace(templateName, vNames, vValues);
			
		return docType;
	}


	/**
	 * Saves the settings for the supplied <I>template</I>.
	 * <p>
	 * Builds the template document from the current property settings and
	 * posts it to the catalog service.
	 * </p>
	 * 
	 * @param templateName the name of the template to save
	 * @return 0 = on success; -1 = on error
	 */
	public int save(String templateName)
	{
		StringBuffer postData = new StringBuffer();
		postData.append("Mode=Save");
		postData.append("&Class="+this.docType);
		postData.append("&ObjectName=");
		postData.append(IllumWebUtil.urlEncode(templateName));
    	postData.append("&TemporaryFile=false");
		postData.append("&Content=");
		postData.append(IllumWebUtil.urlEncode(AppletXMLUtils.outputXMLDoc(getTemplateDoc())));
		
		// The cache is updated before the post, so it holds these values even when the save then
		// fails.
		if (bUseCache)
			pCache.updateSettingsCache(serviceConnection.getWebServer(), templateName, this.docType, vRawNames, vRawValues);
		
		try
		{
			DataInputStream istrm = serviceConnection.post("Catalog", postData.toString(), null);
			return readSaveResponse(istrm);
		}
		catch (Exception e)
		{
	    	ConsoleLogger.error("Error Saving Template File: "+e);
			return -1;
		}
	}


	/**
	 * Synchronizes the string parameter property value to object type.
	 * 
	 */
	public void syncPropertiesToRawValues(boolean bClearCurrentList)
	{
		if (bClearCurrentList) {
	    	vNames.removeAllElements();
	    	vValues.removeAllElements();
		}
		
		// With no raw properties the local lists stay cleared or untouched.
		if (vRawNames.isEmpty())
			return;
		
		if (targetObject != null)
		{
			int n = vRawNames.size();
			for (int i=0 ; i<n ; i++)
			{
				String propName = (String)vRawNames.elementAt(i);
				String propValue = (String)vRawValues.elementAt(i);
				// Properties the target's methods cannot convert yield null and are left out of
				// the local list.
				Object propObject = TemplateObjectUtils.convertToObject(targetMethods, propName, propValue);
				if (propObject != null)
				{
					
					addValue(propName, propObject);
				}
			}
		}
	}

	/**
	 * Synchronizes the target object property parameter settings with an
	 * applet configuration settings.
	 */
	public void syncPropertiesToProvider(IPropertyProvider provider)
	{
		if (provider != null)
		{
			Enumeration eParams = provider.getParameterNames();
			if (eParams != null)
			{
				while (eParams.hasMoreElements())
				{
					// Matching is case-insensitive, and only the first matching local name is
					// used.
					String propName = (String)eParams.nextElement();
					int n = vNames.size();
					for (int i=0 ; i<n ; i++)
					{
						if (propName.equalsIgnoreCase((String)vNames.elementAt(i)))
						{
							try
							{
								String[] strParamValues = provider.getParameterValues(propName);
								// Only the first value of a multi-valued parameter is applied. A
								// conversion failure leaves the old value.
								setValue(i, strParamValues[0]);
							}
							catch (Exception e) {}
							break;
						}
					}
				}
			}
			else
			{
				// Without a parameter enumeration, each known local name is asked for one by one.
				for (int i=0 ; i<vNames.size() ; i++)
				{
					try
					{
						String propName = (String)vNames.elementAt(i);
						String propValue = provider.getParameter(propName);
						if (propValue != null)
						{
							propValue = bindSessionVariables(provider, propName, propValue);
							setValue(i, propValue);
						}
					}
					catch (Exception e) {}
				}
			}
		}
		
		// The target object is always refreshed, even when provider is null.
		syncTargetToProperties();
	}

	/**
	 * Synchronizes the target object property parameter settings with the local properties.
	 * 
	 */
	public void syncTargetToProperties()
	{
		if (targetObject == null)
			return;
			
		int n = vNames.size();	
		for (int i=0 ; i<n ; i++)
		{
			String propName = (String)vNames.elementAt(i);
			setTargetObjectValue(propName, vValues.elementAt(i));
		}
	}


	/**
	 * Synchronizes the local properties from the target object property parameter settings.
	 * 
	 */
	public void syncPropertiesToTarget()
	{
		if (targetObject == null)
			return;
		
		int n = vNames.size();
		for (int i=0 ; i<n ; i++)
		{
			String propName = (String)vNames.elementAt(i);
			// The current value is passed along with the name to
			// TemplateObjectUtils.getObjectValue. A read failure stores null in the list.
			Object propValue = getTargetObjectValue(propName, vValues.elementAt(i));
			vValues.setElementAt(propValue, i);
		}
	}
	
	/**
	 * Returns the raw string parameter <I>propName</I> setting of the internal property list.
	 * 
	 */
	public String getRawValue(String propName)
	{
		for (int i=0 ; i<vRawNames.size() ; i++)
		{
			if (propName.equalsIgnoreCase((String)vRawNames.elementAt(i)))
				return (String)vRawValues.elementAt(i);
		}
		
		return null;
	}


	/**
	 * Returns the object value for the parameter <I>propName</I> from the internal property list.
	 * 
	 */
	public Object getValue(String propName)
	{
		for (int i=0 ; i<vNames.size() ; i++)
		{
			if (propName.equalsIgnoreCase((String)vNames.elementAt(i)))
				return vValues.elementAt(i);
		}
		
		return null;
	}


	/**
	 * Sets the local property <I>propName</I> value to the supplied object <I>propValue</I>. 
	 * 
	 * @param propName the name of a local property
	 * @param propValue the new value of the local property
	 */
	public void setValue(String propName, Object propValue)
	{
		for (int i=0 ; i<vNames.size() ; i++)
		{
			if (propName.equalsIgnoreCase((String)vNames.elementAt(i)))
			{
				vValues.setElementAt(propValue, i);
				return;
			}
		}
		ConsoleLogger.error("Invalid Parameter Name : "+propName);
	}


	/**
	 * Adds the local property <I>strName</I> and supplied object <I>oValue</I>
	 * to the internal property list.
	 * 
	 */
	public void addValue(String strName, Object oValue)
	{
		int nElements = vNames.size();
		for (int i=0 ; i<nElements ; i++)
		{
			// Names are unique ignoring case. A second add with a different case overwrites the
			// first entry's value and keeps its original spelling.
			if (strName.equalsIgnoreCase((String)vNames.elementAt(i)))
			{
				vValues.setElementAt(oValue, i);
				return;
			}
		}
		
		vNames.addElement(strName);
		vValues.addElement(oValue);
		return;
	}
	


	/**
	 * Parses the text to the type of the value already stored at i. Types not listed here keep
	 * their old value.
	 */
	private void setValue(int i, String propValue)
	{
		Object objectValue = vValues.elementAt(i);
		
		if (objectValue instanceof String) {
			vValues.setElementAt(LHUtilFunctions.parseStringParameter(propValue), i);
		} else if (objectValue instanceof Integer) {
			vValues.setElementAt(LHUtilFunctions.parseIntegerParameter(propValue), i);
		} else if (objectValue instanceof Long) {
			vValues.setElementAt(LHUtilFunctions.parseLongParameter(propValue), i);
		} else if (objectValue instanceof Double) {
			vValues.setElementAt(LHUtilFunctions.parseDoubleParameter(propValue), i);
		} else if (objectValue instanceof Float) {
			vValues.setElementAt(LHUtilFunctions.parseFloatParameter(propValue), i);
		} else if (objectValue instanceof Boolean) {
			vValues.setElementAt(LHUtilFunctions.parseBooleanParameter(propValue), i);
		} else if (objectValue instanceof Color) {
			vValues.setElementAt(LHUtilFunctions.parseColorParameter(propValue), i);
		}

	}
	
	private String read(DataInputStream istrm, Vector vNames, Vector vValues)
	{
		String strTempDocType = "";
		
		try
		{
	    	// The header is an int return code, two longs and a byte, read and skipped in that
	    	// order.
	    	int nReturn = istrm.readInt();
  	    	istrm.readLong();
  		    istrm.readLong();
  		    istrm.readByte();
  			
		  	// Only a non-negative code carries mapping records and property pairs. A negative one
		  	// carries a single error text.
		  	if (nReturn >= 0)
		  	{
				// Read Mapping records count and throw "POSS" record layout away
		  		int count = istrm.readInt();
		  		for (int i = 0; i < count; i++)
		  		{
		  			istrm.readUTF(); // strFrom;
		  			istrm.readUTF(); // strTo;
		  			istrm.readUTF(); // strType;
		  			istrm.readInt(); // nReturnSet;
		  			istrm.readDouble(); // dblCost;
		  			istrm.readDouble(); //dblGrowthNumber
		  		}
		
		  		if (istrm.readByte() == 1) // Read 'String' source object markers
		  		{
		  			istrm.readUTF(); // Discard 'String' marker
		  			strTempDocType = istrm.readUTF();
					// Each property pair is preceded by a marker byte of 1. Any other byte ends
					// the list.
					while (istrm.readByte() == 1)
					{
		  				String propName = istrm.readUTF();
		  				String propValue = istrm.readUTF();
		  				vNames.addElement(propName);
		  				vValues.addElement(propValue);
		  			}
			}
	
		  		istrm.readByte(); // Discard 'NULL' marker 
		}
		  	else
		  	{
		  		ConsoleLogger.error(istrm.readUTF());
		  	}
		  	
		  	// A positive code means a count of debug messages follows. The messages must be read
		  	// even when debug is off, so the stream is consumed fully.
		  	if (nReturn > 0)
		  	{
		  		int nMsgs = istrm.readInt();
		  		for (int i=0 ; i<nMsgs ; i++)
		  		{
		  			if (ConsoleLogger.isDebugEnabled())
				    	ConsoleLogger.debug(istrm.readUTF());
		  		}
		  	}
	    	
	    	istrm.close();
		}
		catch (Exception e)
		{
	    	ConsoleLogger.error("Error loading template properties, "+e);
		}
		
		return strTempDocType;
	}



	public int readSaveResponse(DataInputStream istrm) throws IOException
	{
		boolean success = false;
		String sMsg = null;
	
		// Read return record, disposition record, and return code
		int nReturn = istrm.readInt();
		istrm.readLong();
		istrm.readLong();
		istrm.readByte();
		if (nReturn >= 0)
		{
			success = true;
			
			// Each message is read only when debug logging is on. With debug off the loop reads
			// nothing from the stream.
			if (nReturn > 0)
			{
				int nMsgs = istrm.readInt();
				for (int i=0 ; i<nMsgs ; i++)
				{
					if (ConsoleLogger.isDebugEnabled())
						ConsoleLogger.debug(istrm.readUTF());
				}
			}
		}
		else
		{
			sMsg = istrm.readUTF();
			
			ConsoleLogger.error("Server error saving template file: "+sMsg);
		}
	
		istrm.close();
		
		if (success)
			return 0;
		else
			return -1;
		}

	protected String bindSessionVariables(Object sourceObject, String propName, String propValue)
	{
		int nTokenPos = -1;
		int nTokenEndPos = -1;
		
		// Only applet sources have session variables bound. Other values pass through unchanged.
		if (!(sourceObject instanceof Applet))
			return propValue;
		
		// The cache is keyed by property name alone.
		String bindValue = (String)bindCache.get(propName);
		if (bindValue == null)
		{
			nTokenPos = propValue.indexOf("{");
			while (nTokenPos >= 0)
			{
				// The closing brace is searched from the start of the string, not from the opening
				// brace.
				nTokenEndPos = propValue.indexOf("}");
				if (nTokenEndPos >= 0)
				{
					String strToken = propValue.substring(nTokenPos+1, nTokenEndPos);
					// "{*}" stands for the property's own name. For propName "Width" the session
					// property "Width" is looked up.
					if (strToken.equals("*"))
						strToken = propName;
					bindValue = SessionPropertyAccess.getPropertyValue(serviceConnection, strToken);
					// Unknown session properties become empty text, so the token is removed rather
					// than left in.
					if (bindValue == null)
						bindValue = "";
						
					propValue = LHUtilFunctions.stringReplace(propValue, "{"+strToken+"}", bindValue);
					nTokenPos = propValue.indexOf("{");
				}
				else
				{
					// unterminated token, nothing more to bind
					break;
				}
			}
			
			if (ConsoleLogger.isDebugEnabled())
				ConsoleLogger.debug("Write value to binding cache [name="+propName+",value="+propValue+"]");
			bindCache.put(propName, propValue);
		}
		else
		{
			propValue = bindValue;
			if (ConsoleLogger.isDebugEnabled())
				ConsoleLogger.debug("Using cached bind value for ["+propName+",value="+propValue+"]");
		}
		
		return propValue;
	}

	public String getPostData()
	{
		StringBuffer sb = new StringBuffer();
		for (int i=0 ; i<vNames.size() ; i++)
		{
			String propName = (String)vNames.elementAt(i);
			Object propValue = vValues.elementAt(i);

			if (sb.length() > 0)
				sb.append("&");
			sb.append(propName);
			sb.append("=");
			propValue = getTargetObjectValue(propName, propValue);
			if (propValue instanceof Color)
			{
				Color color = (Color)propValue;
				sb.append("#");
				// Masking drops alpha, so pure red gives "FF0000". There is no zero padding: pure
				// blue gives "FF".
				sb.append(Integer.toHexString(0xFFFFFF & color.getRGB()).toUpperCase(Locale.ENGLISH));
			}
			else
			{
				sb.append(IllumWebUtil.urlEncode(propValue.toString()));
			}
		}

		return sb.toString();
	}

	protected String buildSavePostData()
	{
		// Pulls the current target values first, so the post data reflects the live object.
		syncPropertiesToTarget();

		StringBuffer postData = new StringBuffer();
		for (int i=0 ; i<vNames.size() ; i++)
		{
			String propName = (String)vNames.elementAt(i);
			Object propValue = vValues.elementAt(i);
			
			String textValue = null;
			if (propValue instanceof Color)
			{
				Color color = (Color)propValue;
				textValue = LHUtilFunctions.colorToString(color);
			}
			else
			{
				textValue = propValue.toString();
			}
			
			// Copy the value into any matching 'raw' property
			for (int j=0 ; j<vRawNames.size() ; j++)
			{
				// Raw names are matched ignoring case. Every matching raw entry receives the text.
				if (propName.equalsIgnoreCase((String)vRawNames.elementAt(j)))
					vRawValues.setElementAt(textValue, j);
			}
			
			// These names are renamed so they are not taken for request parameters of the same
			// name. Only IsCachable is matched ignoring case.
			if (propName.equals("Content-Type"))
			{
				propName = "TempContent-Type";
			}
			else if (propName.equals("Mode"))
			{
				propName = "TempMode";
			}
			else if (propName.equals("Service"))
			{
				propName = "TempService";
			}
			else if (propName.equals("InlineTransform"))
			{
				propName = "TempInlineTransform";
			}
			else if (propName.equalsIgnoreCase("IsCachable"))
			{
				propName = "TempIsCachable";
			}
			
			if (postData.length() > 0)
				postData.append("&");
			postData.append(propName);
			postData.append("=");
			postData.append(IllumWebUtil.urlEncode(textValue));
		}

		return postData.toString();
	}


	/**
	 * Creates a template DOM document from the current 'raw' and local
	 * property settings.
	 * 
	 * @return the template document, or null on error
	 */
	public Document getTemplateDoc()
	{
		syncPropertiesToTarget();

		// Local values are put after raw ones, so a local value replaces a raw value under the
		// exact same key.
		Map paramMap = new HashMap();
		
		int n = vRawNames.size();
		for (int i = 0; i < n; ++i) {
			Object key = vRawNames.get(i);
			Object value = vRawValues.get(i);
			paramMap.put(key, value);
		}
		n = vNames.size();
		for (int i = 0; i < n; ++i) {
			Object key = vNames.get(i);
			Object value = vValues.get(i);
			paramMap.put(key, value);
		}

		try {
			Document doc = AppletXMLUtils.createDocument();
			Element eTemplate = doc.createElement(getDocType());
			
			for (Iterator i = paramMap.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry)i.next();
				// Colors are written in their saved text form. Other values are written as their text.
				Object value = entry.getValue();
				eTemplate.setAttribute((String)entry.getKey(), value instanceof Color ? LHUtilFunctions.colorToString((Color)value) : (value == null ? null : value.toString()));
			}

			doc.appendChild(eTemplate);
			
			return doc;
		} catch (Exception e) {
			ConsoleLogger.error(e);
			return null;
		}
		
	}

	private void trace(String templateName, Vector vNames, Vector vValues)
	{
		StringBuffer buf = new StringBuffer();
		for (int i=0 ; i<vNames.size() ; i++)
		{
			if (buf.length() > 0)
				buf.append(", ");
			buf.append(vNames.elementAt(i));
			buf.append('=');
			buf.append(vValues.elementAt(i));
		}
		ConsoleLogger.log("TEMPLATE PROPERTIES "+templateName+" {"+buf.toString()+"}");
	}


	/**
	 * Returns the raw names vector itself, not the display names.
	 */
	public Vector getNames()
	{
		return vRawNames;
	}

	public static void updateAnalysisFlag() throws SQLException, ServiceLocatorException {
		boolean hasAliasColumn = PropertyDAO.checkAliasRelevantColumnExist();
		if (hasAliasColumn) {
			PropertyDAO.updateAnalysisFlag();
		}
	}

}
