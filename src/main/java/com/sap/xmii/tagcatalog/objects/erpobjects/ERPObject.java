package com.sap.xmii.tagcatalog.objects.erpobjects;

/**
 * An object of the SAP ERP plant maintenance hierarchy that can be taken into the plant
 * information catalog: its ERP id, its name, and the name it gets as a catalog node.
 */
public class ERPObject {

	private String id;
	private String name;
	/** Name of the catalog node made from the object. */
	private String resolvedName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResolvedName() {
		return resolvedName;
	}

	public void setResolvedName(String resolvedName) {
		this.resolvedName = resolvedName;
	}
}
