package com.sap.xmii.tagcatalog.objects;

/**
 * A catalog node that was made from an SAP ERP object: the kind of ERP object (the name of its
 * property set, e.g. SAP_Plant), the ERP id it carries and the node's namespace.
 */
public class PICMapNodeInfo {
	private String nodeType;
	private String uniqueIdentifier;
	private String nameSpace;

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}
}
