package com.sap.xmii.tagcatalog.picanalysis;

/**
 * A property marked analysis relevant, with the value a node has for it. The alias names the
 * column of the property in the analysis table.
 */
public class AnalysisProperty {

	private long id;
	/** Id of the property set. */
	private long psid;
	private String name;
	private String alias;
	/** The value as text; null when the node has none. */
	private String value;
	/** PropertyType code of the property. */
	private int datatype;

	public AnalysisProperty(long id, long psid, String name, String alias, String value, int datatype) {
		this.id = id;
		this.psid = psid;
		this.name = name;
		this.alias = alias;
		this.value = value;
		this.datatype = datatype;
	}

	public long getId() {
		return id;
	}

	public long getPsid() {
		return psid;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getDatatype() {
		return datatype;
	}
}
