package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The search settings of a value help template: the search criteria rows in display order, and,
 * per column name, the cascading value help and the dropdown list that fill the criterion.
 * ValueHelpModelJsonUtil reads and writes the model as the JSON the template stores.
 */
public class ValueHelpModel {
	private List<SearchCriteriaRow> searchCriteriaTableData = new ArrayList<SearchCriteriaRow>();
	private Map<String, CascadeValueHelp> cascadeValueHelpData = new HashMap<String, CascadeValueHelp>();
	private Map<String, DropdownList> dropdownListData = new HashMap<String, DropdownList>();

	public List<SearchCriteriaRow> getSearchCriteriaTableData() {
		return searchCriteriaTableData;
	}

	public void setSearchCriteriaTableData(List<SearchCriteriaRow> searchCriteriaTableData) {
		this.searchCriteriaTableData = searchCriteriaTableData;
	}

	public Map<String, CascadeValueHelp> getCascadeValueHelpData() {
		return cascadeValueHelpData;
	}

	public CascadeValueHelp getCascadeValueHelp(String columnName) {
		return cascadeValueHelpData.get(columnName);
	}

	public void setCascadeValueHelp(String columnName, CascadeValueHelp cascadeValueHelp) {
		cascadeValueHelpData.put(columnName, cascadeValueHelp);
	}

	public Map<String, DropdownList> getDropdownListData() {
		return dropdownListData;
	}

	public DropdownList getDropdownList(String columnName) {
		return dropdownListData.get(columnName);
	}

	public void setDropdownList(String columnName, DropdownList dropdownList) {
		dropdownListData.put(columnName, dropdownList);
	}

	/**
	 * A search criterion: the column it filters, its label, its type, and whether it is hidden
	 * or must be filled.
	 */
	public static class SearchCriteriaRow {
		private String columnName;
		private String label;
		private String type;
		private boolean hidden;
		private boolean required;

		public String getColumnName() {
			return columnName;
		}

		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public boolean isHidden() {
			return hidden;
		}

		public void setHidden(boolean hidden) {
			this.hidden = hidden;
		}

		public boolean isRequired() {
			return required;
		}

		public void setRequired(boolean required) {
			this.required = required;
		}
	}

	/**
	 * The value help a criterion opens: the path of the value help template and the parameters
	 * passed to it.
	 */
	public static class CascadeValueHelp {
		private String path;
		private List<CascadeValueHelpRow> cascadeValueHelpRows = new ArrayList<CascadeValueHelpRow>();

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public List<CascadeValueHelpRow> getCascadeValueHelpRows() {
			return cascadeValueHelpRows;
		}

		public void setCascadeValueHelpRows(List<CascadeValueHelpRow> cascadeValueHelpRows) {
			this.cascadeValueHelpRows = cascadeValueHelpRows;
		}
	}

	/**
	 * A parameter passed to a cascading value help: its name, label, value and value type.
	 */
	public static class CascadeValueHelpRow {
		private String parameter;
		private String label;
		private String value;
		private String valueType;

		public CascadeValueHelpRow() {
		}

		public CascadeValueHelpRow(String parameter, String label, String value, String valueType) {
			this.parameter = parameter;
			this.label = label;
			this.value = value;
			this.valueType = valueType;
		}

		public String getParameter() {
			return parameter;
		}

		public void setParameter(String parameter) {
			this.parameter = parameter;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getValueType() {
			return valueType;
		}

		public void setValueType(String valueType) {
			this.valueType = valueType;
		}
	}

	/**
	 * The dropdown list of a criterion: its source type (static or dynamic) and the settings of
	 * both sources.
	 */
	public static class DropdownList {
		private String sourceType;
		private StaticSourceConfig staticConfig;
		private DynamicSourceConfig dynamicConfig;

		public DropdownList() {
		}

		public DropdownList(String sourceType, StaticSourceConfig staticConfig, DynamicSourceConfig dynamicConfig) {
			this.sourceType = sourceType;
			this.staticConfig = staticConfig;
			this.dynamicConfig = dynamicConfig;
		}

		public String getSourceType() {
			return sourceType;
		}

		public void setSourceType(String sourceType) {
			this.sourceType = sourceType;
		}

		public StaticSourceConfig getStaticConfig() {
			return staticConfig;
		}

		public void setStaticConfig(StaticSourceConfig staticConfig) {
			this.staticConfig = staticConfig;
		}

		public DynamicSourceConfig getDynamicConfig() {
			return dynamicConfig;
		}

		public void setDynamicConfig(DynamicSourceConfig dynamicConfig) {
			this.dynamicConfig = dynamicConfig;
		}
	}

	/**
	 * A key and the value shown for it in a static dropdown list.
	 */
	public static class DropdownListRow {
		private String key;
		private String value;

		public DropdownListRow() {
		}

		public DropdownListRow(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * The fixed entries of a static dropdown list.
	 */
	public static class StaticSourceConfig {
		private List<DropdownListRow> dropdownListRow = new ArrayList<DropdownListRow>();

		public List<DropdownListRow> getDropdownListRow() {
			return dropdownListRow;
		}

		public void setDropdownListRow(List<DropdownListRow> dropdownListRow) {
			this.dropdownListRow = dropdownListRow;
		}
	}

	/**
	 * A dynamic dropdown list: the query that fills it and the columns giving key and value.
	 */
	public static class DynamicSourceConfig {
		private String queryPath;
		private String key;
		private String value;

		public DynamicSourceConfig() {
		}

		public DynamicSourceConfig(String queryPath, String key, String value) {
			this.queryPath = queryPath;
			this.key = key;
			this.value = value;
		}

		public String getQueryPath() {
			return queryPath;
		}

		public void setQueryPath(String queryPath) {
			this.queryPath = queryPath;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
