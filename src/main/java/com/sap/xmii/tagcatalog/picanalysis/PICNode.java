package com.sap.xmii.tagcatalog.picanalysis;

import java.util.ArrayList;
import java.util.List;

/**
 * A group or tag of the catalog in the flattened form the PIC analysis works on, with the values
 * of its analysis-relevant properties.
 */
public class PICNode {

	private long id;
	/** Id of the parent group. */
	private long pId;
	private String name;
	private String namespace;
	/** Id of the category. */
	private long category;
	/** "GROUP" or "TAG". */
	private String type;
	/** KPI path of a tag; null for groups. */
	private String kpipath;
	private List<AnalysisProperty> properties = new ArrayList<AnalysisProperty>();

	public PICNode(long id, long pId, String name, String namespace, long category, String type) {
		this(id, pId, name, namespace, category, type, null);
	}

	public PICNode(long id, long pId, String name, String namespace, long category, String type, String kpipath) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.namespace = namespace;
		this.category = category;
		this.type = type;
		this.kpipath = kpipath;
	}

	public long getId() {
		return id;
	}

	public long getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public long getCategory() {
		return category;
	}

	public String getType() {
		return type;
	}

	public String getKpipath() {
		return kpipath;
	}

	public List<AnalysisProperty> getProperties() {
		return properties;
	}

	public void setProperties(List<AnalysisProperty> properties) {
		this.properties = properties;
	}
}
