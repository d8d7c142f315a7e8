/*
 * Pluggable manager that produces its export as XML DOM Documents.
 */
package com.sap.xmii.system;

import org.w3c.dom.Document;

public interface IPluggableExportManager extends IPluggableManager
{
	public Document toXML() throws Exception;
	public Document toXMLLiveETC() throws Exception;
}
