/*
 * Holds the fixed strings that the alert code shares: XML element names for alert definitions,
 * container properties, role mappings and cleanup rules, request parameter names, Y/N flags, and
 * result or message texts. All members are public static final String values, so they are
 * compile-time constants with no state or call order.
 */
package com.sap.xmii.alerts.utils;

public class AlertConstants {
	public static final String ALERT_DEFINITION_ELEMENT = "AlertDefinition";
	public static final String ALERT_GENERAL_ELEMENT = "General";
	public static final String ALERT_SHORTTEXT_ELEMENT = "ShortText";
	public static final String ALERT_LONGTEXT_ELEMENT = "LongText";
	/**
	 * Differs from ALERT_FOLLOWUPACTIONS_ELEMENT only by the trailing "s", so a typo between the
	 * two picks the other element.
	 */
	public static final String ALERT_FOLLOWUPACTION_ELEMENT = "FollowUpAction";
	/**
	 * Has the same value, "Name", as ALERT_CONTAINERNAME_ELEMENT. A match on the text alone cannot
	 * tell an action name from a container name.
	 */
	public static final String ALERT_ACTIONNAME_ELEMENT = "Name";
	public static final String ALERT_ACTIONURL_ELEMENT = "Url";
	public static final String ALERT_EXPIRATION_ELEMENT = "Expiration";
	public static final String ALERT_SEVERITY_ELEMENT = "Severity";
	public static final String UPDATED_REMARKS = "Updated Remarks";
	public static final String FORWARDED_ALERT = "Alert Forwarded";
	public static final String ALERT_FOLLOWUPACTIONS_ELEMENT = "FollowUpActions";
	public static final String ALERT_CONTAINERPROP_ELEMENT = "ContainerProperty";
	/**
	 * Has the same value as PARAM_ALERTID, so changing one without the other makes the element
	 * name and the parameter name differ.
	 */
	public static final String ALERT_ID = "AlertId";
	public static final String NOTES = "Notes";
	public static final String NOTE = "Note";

	public static final String ALERT_CONTAINER_ELEMENT = "ContainerProperties";
	public static final String ALERT_CONTAINERNAME_ELEMENT = "Name";
	public static final String ALERT_CONTAINERVALUE_ELEMENT = "Value";
	public static final String ALERT_ROLEMAPPING_ELEMENT = "RoleMapping";
	public static final String READER_ROLES_ELEMENT = "ReaderRoles";
	public static final String WRITER_ROLES_ELEMENT = "WriterRoles";

	/**
	 * ENABLED and DISABLED are single-letter flag values. Code comparing against them needs the
	 * exact uppercase "Y" or "N".
	 */
	public static final String ENABLED = "Y";
	public static final String DISABLED = "N";

	public static final String PARAM_MODE = "Mode";
	public static final String PARAM_ALERTID = "AlertId";
	public static final String PARAM_STATUS = "Status";
	public static final String PARAM_ROLES = "Roles";

	/**
	 * These result texts are plain strings, so callers match them by exact value, including case
	 * and spaces.
	 */
	public static final String ALERT_EXPIRED = "Already Expired";
	public static final String ALERT_ACKNOWLEDGED = "Already Acknowledged";
	public static final String ALERT_SAME_STATUS = "SameStatus";
	public static final String ALERT_SUCCESS = "Success";
	public static final String ALERT_MANUAL_EXPIRATION = "Manual Expiration of Alerts is not allowed";

	public static final String ALERT_STATUS_INVALID = "Invalid Alert Status provided";

	public static final String ALERTCLEANUPRULES = "AlertCleanupRules";
	public static final String ALERTCLEANUPRULE = "AlertCleanupRule";
	/**
	 * Built from the two constants above at compile time, giving
	 * "//AlertCleanupRules/AlertCleanupRule". As an XPath expression this selects each rule
	 * element directly under a rules element at any depth.
	 */
	public static final String CLEANUP_XML_PATH = "//" + ALERTCLEANUPRULES + "/" + ALERTCLEANUPRULE;
	public static final String RULE_NAME = "RuleName";
	public static final String RULE_DESCRIPTION = "RuleDescription";
	public static final String RULE_ALERT_PATH = "AlertPath";
	public static final String RULE_OLDERBY = "OlderBy";
	public static final String RULE_ALERT_STATUS = "AlertStatus";
	public static final String RULE_ALERT_SEVERITY = "AlertSeverity";
	public static final String RULE_ENABLED = "Enabled";

	public static final String ALERT_DELIVERY_TRANSACTION = "DeliveryTransaction";
	public static final String ALERT_XML_ASSIGNED = "AlertXMLAssigned";
	public static final String ALERT = "Alert";
	public static final String ALERT_RECIPIENT_ROLES = "RecipientRoles";


}
