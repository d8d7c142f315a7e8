/*
 * Holds one parameter as three strings (name, link, value) and converts it to and from XML and a
 * JSON-style text. The fields start as empty strings, and the setters replace them as given. toXML
 * writes Name, Link and Value child elements. fromXml reads those same children back, so the two
 * methods round-trip each other.
 */
package com.sap.xmii.mdo.core;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.mdo.utils.MDOUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DynamicInputParameter {
	/**
	 * Default to the empty string rather than null, so a fresh object compares, hashes and
	 * serialises without null checks.
	 */
	private String name = "";
	private String link = "";
	private String value = "";
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Folds the three field hashes in order, with any null counted as 0; for example, all-empty
	 * fields give 31*(31*0+0)+0 = 0.
	 */
	public int hashCode() {
		return 31 * (31 * (name == null ? 0 : name.hashCode()) + (link == null ? 0 : link.hashCode()))
				+ (value == null ? 0 : value.hashCode());
	}
	
	/**
	 * Two parameters are equal only when all three fields match as strings; any other type falls
	 * back to Object identity.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof DynamicInputParameter) {
			DynamicInputParameter param = (DynamicInputParameter)obj;
			return (this.name.equals(param.getName()) && 
					this.link.equals(param.getLink()) && 
					this.value.equals(param.getValue()));
		}
		return super.equals(obj);
	}
	
	/**
	 * Each child element is appended even when its field is null or empty, so the three tags are
	 * always present, just without text.
	 */
	public Node toXML(Document parentDocument) throws Exception {
		Element rootElement = parentDocument.createElement("DynamicInputParameter");
		
		Element eName = parentDocument.createElement("Name");
		if (!StringUtil.isNullOrEmpty(this.name)) {
			XMLHandler.setNodeValue(eName, this.name);
		}
		rootElement.appendChild(eName);
		
		Element eLink = parentDocument.createElement("Link");
		if (!StringUtil.isNullOrEmpty(this.link)) {
			XMLHandler.setNodeValue(eLink, this.link);
		}
		rootElement.appendChild(eLink);
		
		Element eValue = parentDocument.createElement("Value");
		if (!StringUtil.isNullOrEmpty(this.value)) {
			XMLHandler.setNodeValue(eValue, this.value);
		}
		rootElement.appendChild(eValue);
		
		return rootElement;
	}
	
	/**
	 * Null or empty fields are written as "" so the output always has all three pairs in Name,
	 * Link, Value order.
	 */
	public String toJSON() {
		StringBuffer jsonOutput = new StringBuffer();
		jsonOutput.append("{ ");
		jsonOutput.append(MDOUtilities.createNameValuePair("Name", StringUtil.isNullOrEmpty(this.name) ? "" : this.name));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("Link", StringUtil.isNullOrEmpty(this.link) ? "" : this.link));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("Value", StringUtil.isNullOrEmpty(this.value) ? "" : this.value));
		jsonOutput.append(" }");
		return jsonOutput.toString();
	}
	
	/**
	 * A missing or textless child leaves that field at its empty-string default, so an empty
	 * element written by toXML reads back as "".
	 */
	public static DynamicInputParameter fromXml(Document doc, Element eParam) throws Exception {
		DynamicInputParameter param = new DynamicInputParameter();
		String tmp = null;
		
		Element eName = XMLHandler.getChildElementByTagName(eParam, "Name");
		if (eName != null) {
			tmp = XMLHandler.getNodeValue(eName);
			if (!StringUtil.isNullOrEmpty(tmp)) {
				param.setName(tmp);
			}
		}
		
		Element eLink = XMLHandler.getChildElementByTagName(eParam, "Link");
		if (eLink != null) {
			tmp = XMLHandler.getNodeValue(eLink);
			if (!StringUtil.isNullOrEmpty(tmp)) {
				param.setLink(tmp);
			}
		}
		
		Element eValue = XMLHandler.getChildElementByTagName(eParam, "Value");
		if (eValue != null) {
			tmp = XMLHandler.getNodeValue(eValue);
			if (!StringUtil.isNullOrEmpty(tmp)) {
				param.setValue(tmp);
			}
		}
		
		return param;
	}
	
}
