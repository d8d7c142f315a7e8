/*
 * Query for templates of type CatalogQuery that keeps its settings in the inherited property store
 * under fixed keys. isTimeBasedQuery treats only the History, HistoryEvent and Statistics modes as
 * time-based. The metadata/secondary and property selections are XML held URL-encoded. Their
 * setters encode with IllumWebUtil and their getters decode, returning an empty string when
 * nothing is stored.
 */
package com.sap.xmii.applet.query;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;

import java.util.Map;

public class ETCQuery extends DataQuery implements ETCQueryJS {

	/**
	 * This is the value the factory matches against TEMPLATE_TYPE. It is "CatalogQuery", not the
	 * class name.
	 */
	public static final String TEMPLATE_TYPE_NAME = "CatalogQuery";
	public static final String MODE_HISTORY = "History";
	public static final String MODE_HISTORYEVENT = "HistoryEvent";
	public static final String MODE_CURRENT = "Current";
	public static final String MODE_STATISTICS = "Statistics";
	public static final String MODE_GROUPLIST = "GroupList";
	public static final String MODE_TAGLIST = "TagList";
	public static final String MODE_MODELIST = "ModeList";
	public static final String MODE_RETRIEVE_PROPERTIES = "RetrieveProperties";
	public static final String MODE_RETRIEVE_PROPERTIES_NAME = "RetrievePropertiesName";
	public static final String MODE_MAPPEDSERVERNAMES = "MappedServerNames";
	public static final String MODE_METADATA_AND_SECONDARIES = "MetadataAndSecondaries";
	public static final String MODE_PIC_ANALYSIS = "PICAnalysis";
	public static final String MODE_RETRIEVE_OBJECT_TYPE = "RetrieveObjectType";
	public static final String PROPERTY_ROWCOUNT = "RowCount";

	public ETCQuery(String templateName, Map<String, String> templateProperties) {
		super(templateName, templateProperties);
	}

	@Override
	public String getQueryType()
	{
		return TEMPLATE_TYPE_NAME;
	}

	/**
	 * Comparison ignores case, so "history" counts as time-based and "Current" does not. A null
	 * mode gives false because equalsIgnoreCase(null) returns false.
	 */
	public boolean isTimeBasedQuery() {
		String mode = getMode();
		return MODE_HISTORY.equalsIgnoreCase(mode) || MODE_HISTORYEVENT.equalsIgnoreCase(mode) || MODE_STATISTICS.equalsIgnoreCase(mode);
	}

	public String getSelectedObjects() {
		return getProperty("SelectedObjects");
	}
	
	public void setSelectedObjects(final String selectedObjects) {
		setProperty("SelectedObjects", selectedObjects);
	}
	
	/**
	 * A null or empty property yields "" rather than null, unlike getSelectedObjects, which
	 * returns the raw property.
	 */
	public String getSelectedMetadataAndSecondary() {
		String xml = getProperty("ETCQueryInfo");
		if(!StringUtil.isNullOrEmpty(xml)) {
			return IllumWebUtil.urlDecode(xml);
		}	else {
			return "";
		}	
	}
	
	public String getSelectedProperties() {
		String xml  = getProperty("ETCQueryPropertiesInfo");
		if(!StringUtil.isNullOrEmpty(xml)) {
			return IllumWebUtil.urlDecode(xml);
		}	else {
			return "";
		}
	}
	
	/**
	 * The stored value is the encoded form. Reading "ETCQueryInfo" directly with getProperty
	 * returns encoded text, so read it through the getter.
	 */
	public void setSelectedMetadataAndSecondary(final String metadataXML) {
		setProperty("ETCQueryInfo", IllumWebUtil.urlEncode(metadataXML));
	}
	
	public void setSelectedProperties(final String proppertiesXML) {
		setProperty("ETCQueryPropertiesInfo", IllumWebUtil.urlEncode(proppertiesXML));
	}

}
