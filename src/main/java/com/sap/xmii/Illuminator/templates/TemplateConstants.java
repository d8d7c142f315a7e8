package com.sap.xmii.Illuminator.templates;

/** Contains all the public constant used as keys in the template related servlet requests & responses. */
public class TemplateConstants {
	/**
	 * These strings are matched exactly as request and response keys, so changing a value breaks
	 * every client that sends or reads the old key.
	 */
	public static final String PARAMNAME_NAME = "ParameterName";
	public static final String PARAMVALUE_NAME = "ParameterValue";
	public static final String MODE_PARAMETER = "Mode";
	public static final String TEMPMODE_PARAMETER = "TempMode";
	public static final String TEMPSERVICE_PARAMETER = "TempService";
	public static final String TEMPINLINETRANSFORM_PARAMETER = "TempInlineTransform";
	public static final String CONTENTTYPE_PARAMETER = "Content-Type";
	public static final String TEMPCONTENTTYPE_PARAMETER = "TempContent-Type";
	public static final String TEMPLATENAME_PARAMETER = "TemplateName";
	/**
	 * DOCTYPE_PARAMETER and DOCTYPE_NAME hold the same string, so either constant reads the same
	 * entry.
	 */
	public static final String DOCTYPE_PARAMETER = "DocType";
	public static final String FOLDER_PARAMETER = "Folder";
	public static final String SETMAXROWS_PARAMETER = "SetMaxRows";
	public static final String ID = "ID";
	public static final String DESCRIPTION = "Description";
	public static final String DOCTYPE_NAME = "DocType";
	public static final String FOLDER_NAME = "FolderName";
	public static final String PARENTFOLDER_NAME = "ParentFolderName";
	public static final String PATH = "Path";
	public static final String PARENTPATH = "ParentPath";
	public static final String PATHID = "PathID";
	public static final String READER_ROLES = "ReaderRoles";
	public static final String WRITER_ROLES = "WriterRoles";
	public static final String POINT_SUPPRESSION_ROLES = "PointSuppressionRoles";
	public static final String COMMENT_EDITING_ROLES = "CommentEditingRoles";
	public static final String RESTRICTED_PROPERTY_OVERRIDE = "RestrictedPropertyOverride";
	/**
	 * The role lists, the override flag and the typed-parameter flag travel under these keys
	 * together with the other template properties above.
	 */
	public static final String USE_TYPED_PARAMS = "UseTypedParams";
	
	// XML element name used for a template.
	public static final String TEMPLATE_ELEMENT = "Template";

	// Maximum number of parameters that a template can have.
	public static final int MAX_PARAMS = 32;

	// Prefix for the template parameter binding nodes
	public static final String PARAM_PREFIX = "Param"; 
	
	// These are place-holder tokens for the start and end date values in the saved query collection.
	public static final String START_DATE_TOKEN = "SD";
	/**
	 * SD and ED stand in for the real start and end dates inside a saved query collection. Any
	 * stored value matching these exact strings is taken as a token, so they must not be reused
	 * for other data.
	 */
	public static final String END_DATE_TOKEN = "ED";
	
	/*
	 * This is the PCODataType value for template parameters 
	 * with pre-defined value options i.e. a value-help dropdown.
	 */
	public static final String VALUE_HELP = "i5ValueHelp";
	
	/* 
	 * This attribute indicates a simplified aggregate query generated 
	 * from a basic data source. 
	 */
	public static final String IS_SIMPLE_GROUP = "isSimplifiedGroup";
	
}
