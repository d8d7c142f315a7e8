/*
 * Lists the Illuminator query kinds, each with a default template type; getDefaultTemplateName
 * prefixes it with "Defaults/", so SQL gives "Defaults/SQLQuery" and getDefaultTemplateType gives
 * "SQLQuery".
 */
package com.sap.xmii.bls.executables.actions.illuminator;

/**
 * Illuminator query types and the names of their default templates.
 */
public enum QueryType {

	QUERY("Query"),
	TAG("TagQuery"),
	ETC("CatalogQuery"),
	SQL("SQLQuery"),
	XML("XMLQuery"),
	ALARM("AlarmQuery"),
	OLAP("OLAPQuery"),
	AGGREGATE("AggregateQuery"),
	MDO("MDOQuery"),
	PCO("PCoQuery"),
	KPI("KPIQuery");

	private final String defaultTempate;

	QueryType(String type) {
		this.defaultTempate = type;
	}

	public String getDefaultTemplateName() {
		return "Defaults/" + this.defaultTempate;
	}

	public String getDefaultTemplateType() {
		return this.defaultTempate;
	}
}
