/*
 * Declares the Base, DocType, Folder and TemplateName accessors that TemplateQuery implements over
 * DataQueryJS.
 */
package com.sap.xmii.applet.query;

public interface TemplateQueryJS extends DataQueryJS {
	
	String getBase();		
	void setBase(final String value);
	
	String getDocType();		
	void setDocType(final String value);	
	
	void setFolder(final String value);
	String getFolder();	
	
	void setTemplateName(final String value);
	String getTemplateName();	

}
