package com.sap.xmii.rpco;

/**
 * A group or tag of a PCo data server, as the notification editor browses it. It goes to and
 * comes from the browser as JSON field by field.
 */
public class PCoNode {

	private String name;
	private String namespace;
	private String description;
	/** "Group" or "Tag". */
	private String type;

	public PCoNode(String name, String namespace, String description, String type) {
		this.name = name;
		this.namespace = namespace;
		this.description = description;
		this.type = type;
	}

	public String getNamespace() {
		return namespace;
	}
}
