package com.sap.xmii.Illuminator.templates;

import java.util.ArrayList;
import java.util.List;

/**
 * A property group of a template type (a row of XMII_PROP_GROUPS mapped through XMII_TMPLT_GRP_MAP)
 * with its localized name and the editable properties it holds. The UI5 catalog sends it as JSON,
 * so the field names are the names the client reads.
 */
public class TemplateGroup {
	private long templateId = -1;
	private long id = -1;
	private String name = null;
	private List<TemplateProperty> children = new ArrayList<TemplateProperty>();

	public void setTemplateId(long templateId) {
		this.templateId = templateId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<TemplateProperty> getChildren() {
		return children;
	}

	public void setChildren(List<TemplateProperty> children) {
		this.children = children;
	}
}
