package com.sap.xmii.xacute.serviceregistry.info;

import java.util.ArrayList;
import java.util.List;

/**
 * A classification value of the services registry: the value and its description, the
 * classification system it belongs to (name, UDDI key and qualified name) and its type (FLAT,
 * HIERARCHY or GROUP). Hierarchy and group values hold their child values.
 */
public class ClassificationInfo {
	private String classificationValue;
	private String classificationDescription;
	private String systemName;
	private String uddiKey;
	private String localPart;
	private String namespace;
	private String type;
	private String groupUddiKey;
	private String groupLocalPart;
	private String groupNamespace;
	private List<ClassificationInfo> children = new ArrayList<ClassificationInfo>();

	public String getClassificationValue() {
		return classificationValue;
	}

	public void setClassificationValue(String classificationValue) {
		this.classificationValue = classificationValue;
	}

	public String getClassificationDescription() {
		return classificationDescription;
	}

	public void setClassificationDescription(String classificationDescription) {
		this.classificationDescription = classificationDescription;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getUddiKey() {
		return uddiKey;
	}

	public void setUddiKey(String uddiKey) {
		this.uddiKey = uddiKey;
	}

	public String getLocalPart() {
		return localPart;
	}

	public void setLocalPart(String localPart) {
		this.localPart = localPart;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The key of the classification group a group value was found in.
	 */
	public void setGroupUddiKey(String groupUddiKey) {
		this.groupUddiKey = groupUddiKey;
	}

	public void setGroupLocalPart(String groupLocalPart) {
		this.groupLocalPart = groupLocalPart;
	}

	public void setGroupNamespace(String groupNamespace) {
		this.groupNamespace = groupNamespace;
	}

	/**
	 * The live list of child values; callers add to it.
	 */
	public List<ClassificationInfo> getChildren() {
		return children;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}
}
