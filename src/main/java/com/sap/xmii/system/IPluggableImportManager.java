/*
 * Pluggable manager that reads data from an XML DOM Document for a given user and returns a list
 * of strings.
 */
package com.sap.xmii.system;

import com.sap.xmii.Illuminator.security.User;

import java.util.List;

import org.w3c.dom.Document;

public interface IPluggableImportManager extends IPluggableManager
{
	public List<String> fromXML(Document doc, User currentUser) throws Exception;
	public List<String> fromXML(long sourceId, long targetId, String typeName, Document doc, User currentUser) throws Exception;
}
