/*
 * Wraps a template-query template, storing its Folder, Base, DocType and TemplateName settings as
 * string properties in the DataQuery base. Each getter reads the key its setter writes.
 * getQueryType reports the TemplateQuery type name. isTimeBasedQuery returns a constant false, so
 * neither the mode nor any property ever makes this query depend on a time range, and date range
 * handling elsewhere never sees it as time based.
 */
package com.sap.xmii.applet.query;

import java.util.Map;

public class TemplateQuery extends DataQuery implements TemplateQueryJS {

	//////////////////////////////////////////////////////////////////////////////////////
	// Member Variables
	//////////////////////////////////////////////////////////////////////////////////////
	public static final String TEMPLATE_TYPE_NAME = "TemplateQuery";	

	//////////////////////////////////////////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////////////////////////////////////////
	public TemplateQuery(final String templateName, final Map<String, String> templateProperties) {
		super(templateName, templateProperties);
	}
		
	//////////////////////////////////////////////////////////////////////////////////////
	//  Public Methods
	//////////////////////////////////////////////////////////////////////////////////////	
	public String getQueryType() {
		return TEMPLATE_TYPE_NAME;
	}
	
	public String getFolder() {
		return getProperty("Folder");
	}
	
	public void setFolder(final String value) {
		setProperty("Folder", value);		
	}
	
	public String getBase() {
		return getProperty("Base");
	}
	
	public void setBase(final String value) {
		setProperty("Base", value);		
	}
	
	public String getDocType() {
		return getProperty("DocType");
	}
	
	public void setDocType(final String value) {
		setProperty("DocType", value);		
	}	
	
	public String getTemplateName() {
		return getProperty("TemplateName");
	}
	
	public void setTemplateName(final String value) {
		setProperty("TemplateName", value);		
	}	
		
	public boolean isTimeBasedQuery() {		
	    return false;
	}
}
