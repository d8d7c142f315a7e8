package com.sap.xmii.tagcatalog.objects.erpobjects;

import com.sap.lhcommon.xml.XMLDataType;

/**
 * The input of an ERP function call (RFC or BAPI) as XML.
 */
public class ERPRequestObject {

	private XMLDataType requestXML;

	public XMLDataType getRequestXML() {
		return requestXML;
	}

	public void setRequestXML(XMLDataType requestXML) {
		this.requestXML = requestXML;
	}
}
