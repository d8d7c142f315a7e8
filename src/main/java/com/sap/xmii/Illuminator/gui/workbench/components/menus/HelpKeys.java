/*
 * Help topic identifiers held as string constants, with no state or behaviour. Keys with the wb_
 * prefix cover the workbench editors, indicators, queries and general topics, and the adm_ keys
 * cover the administration editors. Some values are shared by more than one key, so different
 * screens can open the same topic, and a lookup by value cannot tell which key was meant.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.menus;

/**
 * Values are not unique. TRANSACTIONEDITOR_KEY and TRANSACTIONEXEC_KEY share a string, as do
 * SECURITY_KEY and USERCONTENT_KEY, and so do the two navigation editor keys. Changing one of
 * these changes the topic for both.
 */
public class HelpKeys {

	// Workbench main help file
	public static final String WORKBENCH_KEY = "wb_general";
	// Template Editor
	public static final String TEMPLATEEDITOR_KEY = "wb_xmii_appl_help_template_editor";
	// Animation Editor
	public static final String ANIMATIONEDITOR_KEY = "wb_xmii_appl_help_dynamic_graphics";
	// Action Reference
	public static final String ACTIONREFERENCE_KEY = "wb_xmii_appl_act_action";
	// Transaction Editor
	public static final String TRANSACTIONEDITOR_KEY = "wb_xmii_appl_workbench_transaction";
	// Object Dialogs
	public static final String XMLOBJECTDIALOG_KEY = "wb_xmlobjectdialog";
	// Transaction Execution
	public static final String TRANSACTIONEXEC_KEY = "wb_xmii_appl_workbench_transaction";
	// Link Editor
	public static final String LINKEDITOR_KEY = "wb_xmii_appl_workbench_link_editor";
	// Security
	public static final String SECURITY_KEY = "wb_xmii_appl_workbench";
	// Reference Document Mappings
	public static final String REFERENCEMAPPING_KEY = "wb_xmii_appl_act_reference_documents";
	// User Content
	public static final String USERCONTENT_KEY = "wb_xmii_appl_workbench";
	// Animation Link Editor
	public static final String ANIM_LINKEDITOR_KEY = "wb_xmii_appl_help_defining_animation_links";
	// Browser Indicator
	public static final String BROWSER_KEY = "wb_xmii_appl_help_ibrowser";
	// Chart Indicator
	public static final String CHART_KEY = "wb_xmii_appl_help_ichart";
	// SPC Chart Indicator
	public static final String SPCCHART_KEY = "wb_xmii_appl_help_ispcchart";
	// Grid Indicator
	public static final String GRID_KEY = "wb_xmii_appl_help_igrid";
	// Ticker Indicator
	public static final String TICKER_KEY = "wb_xmii_appl_help_iticker";
	// Command Indicator
	public static final String COMMAND_KEY = "wb_xmii_appl_help_icommand";
	// Aggregate Query
	public static final String AGGREGATEQUERY_KEY = "wb_xmii_appl_query_aggregate_query";
	// Alarm Query
	public static final String ALARMQUERY_KEY = "wb_xmii_appl_query_alarm";
	// SQL Query
	public static final String SQLQUERY_KEY = "wb_xmii_appl_query_sql";
	// Tag Query
	public static final String TAGQUERY_KEY = "wb_xmii_appl_query_tag";
	// Olap Query
	public static final String OLAPQUERY_KEY = "wb_xmii_appl_query_olap";
	// Xacute Query
	public static final String XACUTEQUERY_KEY = "wb_xmii_appl_query_xacute";
	// Xml Query
	public static final String XMLQUERY_KEY = "wb_xmii_appl_query_xml";
	// PCO Query
	public static final String PCOQUERY_KEY = "wb_xmii_pcoquery";
	// KPI Query
	public static final String KPIQUERY_KEY = "wb_xmii_appl_query_kpi";
	// MDO Query
	public static final String MDOQUERY_KEY = "wb_xmii_appl_query_mdo";
	// Catalog Query
	public static final String CATALOGQUERY_KEY = "wb_xmii_appl_query_catalog";
	// Template Query
	public static final String TEMPLATEQUERY_KEY = "wb_xmii_appl_query_template";

	/**
	 * The keys from here to PROJECT_LOCALIZATION_KEY are general topics rather than per-editor
	 * ones, and all use the wb_xmii_appl_help_ prefix.
	 */
	public static final String SHARED_PROPERTIES_KEY = "wb_xmii_appl_help_shared_properties";
	public static final String SSCE_EXTENSION_KEY = "wb_xmii_appl_help_ssce_extension";
	public static final String CREATING_TRX_KEY = "wb_xmii_appl_help_creating_trx";
	public static final String CONTENT_MGMT_KEY = "wb_xmii_appl_help_content_mgmt";	
	public static final String PROJECT_LOCALIZATION_KEY = "wb_xmii_appl_help_project_localization";
	
	// Admin Editors: Administration HTML
	public static final String NAVIGATION_EDITOR_KEY = "adm_navigation";
	/**
	 * Same value as NAVIGATION_EDITOR_KEY, so the project navigation editor and the navigation
	 * editor open one topic.
	 */
	public static final String PROJECT_NAVIGATION_EDITOR_KEY = "adm_navigation";
	public static final String DYNAMIC_PAGE_GENERATOR_KEY = "adm_dynamicpagegen";
	/**
	 * Despite the similar name, this differs from LINKEDITOR_KEY, which holds a wb_ topic, so
	 * using one in place of the other opens a different page.
	 */
	public static final String LINK_EDITOR_KEY = "adm_linkedit";
	public static final String SHARED_MEMORY_KEY = "adm_sharedmemory";
	public static final String SCHEDULER_KEY = "adm_scheduler";
}
