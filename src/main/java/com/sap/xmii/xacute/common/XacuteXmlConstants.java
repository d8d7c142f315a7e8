/*
 * Names the XML elements, attributes and type strings used to encode transactions and the objects
 * around them: steps, actions, links, context items, layout, categories, components, MDO
 * locations, joins and server selections. All values are plain strings with no behaviour. Several
 * constants share the same text, such as Name and Description, and stay separate only as Java
 * symbols. Besides element names it holds relative XPath strings built from those names, and three
 * comma-separated default role lists that UserSecurityHelper splits on commas.
 */
package com.sap.xmii.xacute.common;

public class XacuteXmlConstants {
	
	/**
	 * Attribute names that declare the xsd and xsi namespace prefixes; each pairs with the URI
	 * constant of the same prefix below.
	 */
	public static final String XSD_TYPE_ATTRIBUTE ="xmlns:xsd";
	public static final String XSI_TYPE_ATTRIBUTE ="xmlns:xsi";
	
	/**
	 * Standard W3C namespace URIs for XML Schema and Schema instances, bound to the prefixes
	 * declared by the two attribute names above.
	 */
	public static final String XSD_TYPE_URI ="http://www.w3.org/2001/XMLSchema";
	public static final String XSI_TYPE_URI ="http://www.w3.org/2001/XMLSchema-instance";

	public static final String GENERIC_CONTEXT_ELEMENT = "ArrayOfContextItem";

	// General Transaction Encoding
	public static final String TRANSACTION_ELEMENT = "Transaction";	
	/**
	 * Name and Version share their text with other Name elements in this class, so changing one
	 * constant does not rename the others.
	 */
	public static final String TRANSACTION_NAME_ELEMENT = "Name";
	public static final String TRANSACTION_VERSION_ELEMENT = "Version";

	/**
	 * Element names for a transaction's reader and writer roles; the role checks in
	 * UserSecurityHelper take such roles as comma-separated strings.
	 */
	public static final String TRANSACTION_READERROLES_ELEMENT = "ReaderRoles";
	public static final String TRANSACTION_WRITERROLES_ELEMENT = "WriterRoles";
	
	public static final String TASK_LIST_ELEMENT = "Tasks";

	/**
	 * Default role lists are written with commas between names because UserSecurityHelper splits
	 * them on ",". The sets nest: the writers are the readers without SAP_XMII_User, and the
	 * admins are the writers without SAP_XMII_Developer.
	 */
	public static String DEFAULT_READER_ROLES = "SAP_XMII_Super_Administrator,SAP_XMII_Administrator,SAP_XMII_Developer,SAP_XMII_User";
	/**
	 * Used as the fallback when a writer list, or a combined reader and writer list, comes out
	 * null or empty.
	 */
	public static String DEFAULT_WRITER_ROLES = "SAP_XMII_Super_Administrator,SAP_XMII_Administrator,SAP_XMII_Developer";
	/**
	 * Read by checkAdminRole, which accepts a user holding either of these two names.
	 */
	public static String DEFAULT_ADMIN_ROLES = "SAP_XMII_Super_Administrator,SAP_XMII_Administrator";

	// General Collections
	public static final String ACTIONS_COLLECTION_ELEMENT = "Actions";
	public static final String CONTEXT_COLLECTION_ELEMENT = "Context";
	public static final String LOCAL_COLLECTION_ELEMENT = "Local";
	public static final String ATTRIBUTES_COLLECTION_ELEMENT = "TransactionAttributes";
	public static final String JOINS_COLLECTION_ELEMENT = "Joins";
	public static final String GUILAYOUT_COLLECTION_ELEMENT = "Layout";
	
	// General Step Encodings
	public static final String STEPS_COLLECTION_ELEMENT = "Steps";
	public static final String STEP_ELEMENT = "Step";
		
	public static final String ACTIONSEQUENCE_TYPE = "ActionSequence";
	public static final String REPEATER_TYPE = "Repeater";
	public static final String CONDITIONAL_TYPE = "Conditional";
	public static final String FORNEXTREPEATER_TYPE = "ForNextRepeater";
	public static final String WHILEREPEATER_TYPE = "WhileRepeater";
	public static final String SWITCHER_TYPE = "Switcher";
	public static final String CATCH_TYPE = "Catch";
	public static final String ITERATOR_TYPE = "Iterator";
	
	
	// General Action Encodings
	public static final String ACTION_ELEMENT = "Action";
	
	public static final String ACTION_NAME_ELEMENT = "Name";
	public static final String ACTION_DESCRIPTION_ELEMENT = "Description";

	public static final String ASSIGN_ELEMENT = "Assign";
	/**
	 * ASSIGN_TYPE and ASSIGN_ELEMENT both hold Assign; one names an element, the other a type
	 * value, so a change to one leaves the other as it is.
	 */
	public static final String ASSIGN_TYPE = "Assign";
	public static final String ASSIGNXML_TYPE = "AssignXml";
	public static final String APPENDXML_TYPE = "AppendXml";
	public static final String APPENDAFTERXML_TYPE = "AppendAfterXml";
	public static final String REPLACEXML_TYPE = "ReplaceXml";
	public static final String REMOVEXML_TYPE = "RemoveXml";

	// General Step Encodings
	
	public static final String STEP_NAME_ELEMENT = "Name";
	public static final String STEP_DESCRIPTION_ELEMENT = "Description";
		
	/**
	 * Link collections; their items are Assign elements, as the link XPath strings below show.
	 */
	public static final String INCOMINGLINKS_COLLECTION_ELEMENT = "IncomingLinks";
	public static final String OUTGOINGLINKS_COLLECTION_ELEMENT = "OutgoingLinks";
	
	public static final String LINK_NAME_ELEMENT = "Name";
	public static final String LINK_DESCRIPTION_ELEMENT = "Description";
	public static final String LINK_TO_ELEMENT = "To";
	public static final String LINK_FROM_ELEMENT = "From";
	
	// Context Encoding			
	public static final String DATATYPE_ATTRIBUTE = "type";
	
	/**
	 * Child element names of a context item, covering schema reference, validation flag, value
	 * range, read-only flag and value.
	 */
	public static final String CONTEXTITEM_ELEMENT = "ContextItem";
	public static final String CONTEXTITEM_NAME_ELEMENT = "Name";
	public static final String CONTEXTITEM_DESCRIPTION_ELEMENT = "Description";
	public static final String CONTEXTITEM_XSDURL_ELEMENT = "SchemaURI";
	public static final String CONTEXTITEM_XSD_ELEMENT = "SchemaElement";
	public static final String CONTEXTITEM_VALIDATE_ON_EXEC = "ValidateXMLOnExecution";
	public static final String CONTEXTITEM_MINRANGE_ELEMENT = "MinRange";
	public static final String CONTEXTITEM_MAXRANGE_ELEMENT = "MaxRange";
	public static final String CONTEXTITEM_READONLY_ELEMENT = "ReadOnly";
	public static final String CONTEXTITEM_VALUE_ELEMENT = "Value";
	
	public static final String NAMEVALUEPAIR_ELEMENT = "NameValuePair";
	public static final String NAMEVALUEPAIR_NAME_ELEMENT = "Name";
	public static final String NAMEVALUEPAIR_VALUE_ELEMENT = "Value";
	
	
	public static final String GUILAYOUTITEM_ELEMENT = "GUILayoutItem";
	public static final String GUILAYOUTITEM_NAME_ELEMENT = "Name";
	public static final String GUILAYOUTITEM_X_ELEMENT = "X";
	public static final String GUILAYOUTITEM_Y_ELEMENT = "Y";
	public static final String GUILAYOUTITEM_WIDTH_ELEMENT = "Width";
	public static final String GUILAYOUTITEM_HEIGHT_ELEMENT = "Height";
	public static final String GUILAYOUTITEM_SPACINGWIDTH_ELEMENT = "SpacingWidth";
	public static final String GUILAYOUTITEM_DESCENDANTWIDTH_ELEMENT = "DescendantWidth";
	
	
	/**
	 * Each XPath string is a collection element, a slash, then the item element; for example
	 * STEPS_XPATH is Steps plus / plus Step. With no leading slash they are resolved from a
	 * context node, so renaming either element must be repeated here.
	 */
	public static final String STEPS_XPATH = "Steps/Step";
	public static final String ACTIONS_XPATH = "Actions/Action";
	public static final String GUILAYOUT_XPATH = "Layout/GUILayoutItem";
	/**
	 * The link paths pair the link collections with ASSIGN_ELEMENT rather than with a link element
	 * name.
	 */
	public static final String INCOMINGLINKS_XPATH = "IncomingLinks/Assign"; 
	public static final String OUTGOINGLINKS_XPATH = "OutgoingLinks/Assign";

	// Transaction Category Encoding
	public static final String CATEGORY_ELEMENT = "Category";
	public static final String CATEGORY_NAME_ELEMENT = "Name";
	public static final String CATEGORY_DESCRIPTION_ELEMENT = "Description";		
	public static final String CATEGORY_LABEL_ELEMENT = "Label";
	
	// Component Encoding
	public static final String COMPONENT_ELEMENT = "Component";
	public static final String COMPONENT_NAME_ELEMENT = "Name";
	public static final String COMPONENT_DESCRIPTION_ELEMENT = "Description";		
	public static final String COMPONENT_TYPE_ELEMENT = "Type";
	public static final String COMPONENT_CLASSNAME_ELEMENT = "ClassName";
	public static final String COMPONENT_LABEL_ELEMENT = "Label";
	public static final String COMPONENT_ASSEMBLYNAME_ELEMENT = "AssemblyName";
	public static final String COMPONENT_DEPENDENCIES_ELEMENT = "Dependencies";
	public static final String COMPONENT_HELPFILENAME_ELEMENT = "HelpFileName";
	public static final String COMPONENT_REQSECURITY_ELEMENT = "RequiresSecurity";
	
	// MDO Encoding
	public static final String MDO_LOCATIONS = "MDOLocations";
	public static final String MDO_LOCATION = "MDOLocation";
	public static final String MDO_NAME = "MDOName";
	public static final String MDO_X_COORDINATE = "XCoordinate";
	public static final String MDO_Y_COORDINATE = "YCoordinate";
	
	// Transaction Joins Encoding
	public static final String ROOT = "Root";
	/**
	 * Parts of a join: left and right tables with a join type, and a condition split into left
	 * operand, operator and right operand.
	 */
	public static final String JOIN = "Join";
	public static final String CONDITION = "Condition";
	public static final String LEFTTABLE = "LeftTable";
	public static final String JOINTYPE = "JoinType";
	public static final String RIGHTTABLE = "RightTable";
	public static final String IS_JOIN_MINIMIZED = "IsMinimized";
	public static final String LEFTCONDITION = "LeftCondition";
	public static final String OPERATOR = "Operator";
	public static final String RIGHTCONDITION = "RightCondition";
	
	public static final String ALERT_XML_ASSIGNED = "AlertXMLAssigned";
	
	// Server new and edit XSs
	public static final String ETC_SERVERS = "ETCServers";
	public static final String ETC_SERVER = "ETCServer";
	public static final String PCO_SERVER = "PCoServer";
	public static final String NAME = "Name";
	public static final String SELECTED_ALIASES = "SelectedAliases";
	public static final String SERVER_NAME = "ServerName";
	public static final String SELECTED_METADATA = "SelectedMetadata";
	public static final String SELECTED_SECONDARY = "SelectedSecondary";
	public static final String ETC_OBJECTS = "ETCObjects";
	public static final String ETC_OBJECT = "ETCObject";
	public static final String PROPERTIES_SELECTED_FOR_ALL = "PropertiesSelectedForAll";
	public static final String PROPERTY = "Property";
	public static final String PROPERTYSET_NAME = "PropertySetName";
	
}
