package com.sap.xmii.common;

/**
 * The class Constants provides public static constant objects used by various classes that are part
 * of the IllumCommon package.
 * 
 */
public final class Constants {
    /** Character encoding for creating XML documents. */
    public static final String XML_ENCODING = "UTF-8"; //$NON-NLS-1$
    /** Character sequence used to indicate any invalid string. */
    public static final String INVALID_STRING = "---"; //$NON-NLS-1$
    /** Character sequence used to indicate an invalid value string. */
    public static final String INVALID_VALUE_STRING = "NA"; //$NON-NLS-1$
    /** Empty string. */
    public static final String EMPTY_STRING = ""; //$NON-NLS-1$
    /** Single space. */
    public static final String SPACE_STRING = " "; //$NON-NLS-1$
    /** Delimiter that separates the tag name from the description in a tag tree node */
    public static final String DESCRIPTION_DELIMITER = " ("; //$NON-NLS-1$
    /** Delimiter that terminates the tag description in a tag tree node */
    public static final String DESCRIPTION_DELIMITER_END = ")";
    /** Start string for included (non-hierarchical) nodes. */
    public static final String START_DELIMITER = "[";
    /** End string for included (non-hierarchical) nodes. */
    public static final String END_DELIMITER = "]";
    /** Delimiter that separates the individual folder names in a tag path stored in the database */
    public static final String PATH_DELIMITER = "/"; //$NON-NLS-1$
    /** Delimiter that separates the individual folder names in a logical path */
    public static final String FOLDER_DELIMITER = "/"; //$NON-NLS-1$
    /** Delimiter that indicates a file extension preceding the file type. */
    public static final String PART_DELIMITER = ".";
    /** Delimiter used within file names. */
    public static final String FILENAME_DELIMITER = "_";
    /**
     * Constant to describe just the escape character to construct a regular expression pattern.
     */
    public static final String BACKSLASH = "\\";
    /**
     * Constant to describe a dot character being escaped to be used in a regular expression
     * pattern.
     */
    public static final String REGEX_DOT = BACKSLASH + ".";
    /**
     * Constant to describe the delimiter of a device name at the beginning of a path in a file
     * system.
     */
    public static final String DEVICE_DELIMITER = ":";
    /**
     * Character to be appended to SQL statements to indicate that the statement has terminated.
     */
    public static final String QUERY_TERMINATOR = ";"; //$NON-NLS-1$
    /**
     * Character constant which defines that a directory is not listed in directory listings
     */
    public static final char HIDDEN_DIRECTORY_INDICATOR = '_';

    /** Return value used to indicate success. */
    public static final int RETURN_SUCCESS = 0;
    /** Used as general error return value. */
    public static final int RETURN_ERROR = -1;

    /** String used to indicate that an item has not been selected. */
    public static final String NO_SELECTION_INDICATOR = "None";

    /** J2SE Resource Bundle Name for the tool. */
    public static final String LOCALIZER = "com.sap.xmii.Illuminator.localizer"; //$NON-NLS-1$

    /** Objects that handle incoming events expect the handle to be stored in this parameter */
    public static final String HANDLER_CLASS_NAME = "handler"; //$NON-NLS-1$
    /** Url where the response information will be sent to */
    public static final String RESPONSE_URL = "responseURL"; //$NON-NLS-1$

    /**
     * Url fragment for popup request. When a request event has this fragment as the post-fix of the
     * url then the result will be displayed in a popup window.
     */
    public static final String POPUP = "popup"; //$NON-NLS-1$
    /** Key name for action attribute */
    public static final String ACTION = "action"; //$NON-NLS-1$

    /** Default internal date format */
    public static final String DEFAULT_INTERNALDATE_FORMAT = "MM/dd/yyyy HH:mm:ss"; //$NON-NLS-1$
    /**
     * Matches the ISO-style local timestamp used in XML, e.g. "2000-01-31T13:05:09", without
     * fraction or time zone.
     */
    public static final String XML_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"; //$NON-NLS-1$
    /** Place holder for start date */
    public static final String STARTDATE_PLACEHOLDER = "[SD]"; //$NON-NLS-1$
    /** Place holder for end date */
    public static final String ENDDATE_PLACEHOLDER = "[ED]"; //$NON-NLS-1$

    /** Identifiers for MessageBox Dialogs */
    public static final String MESSAGEBOX_OK = "OK";
    /**
     * Like MESSAGEBOX_OK, these are the button identifiers returned by message box dialogs and
     * compared as plain strings.
     */
    public static final String MESSAGEBOX_CANCEL = "Cancel";
    public static final String MESSAGEBOX_YES = "Yes";
    public static final String MESSAGEBOX_NO = "No";

    /**
     * Delimiter that separates the virtual server and the tag in a query for the tag database in
     * HDLS
     */
    public static final char VIRTUALSERVER_DELIMITER = ':'; //$NON-NLS-1$
    /**
     * Wildcard character that can be used in a query for the tag database in HDLS
     */
    public static final char WILDCARD_CHARACTER = '%'; //$NON-NLS-1$
    /**
     * Wildcard character that matches any single character in a query for the tag database in HDLS
     */
    public static final char ANY_CHARACTER = '_'; //$NON-NLS-1$
    /** Global character that indicates a global KPI */
    public static final char GLOBAL_CHARACTER = '*';
    /** Delimiter that separates parameter name-value-pairs in a CGI request */
    public static final String CGI_PARAMETER_DELIMITER = "&"; //$NON-NLS-1$
    /** List delimiter */
    public static final String LIST_DELIMITER = ","; //$NON-NLS-1$
    /** Binding pair delimiter */
    public static final String CGI_PAIR_DELIMITER = "="; //$NON-NLS-1$
    /** Binding token prefix */
    public static final String BINDING_TOKEN_PREFIX = "{"; //$NON-NLS-1$
    /** Binding token suffix */
    public static final String BINDING_TOKEN_SUFFIX = "}"; //$NON-NLS-1$
    /** Binding token UI5 prefix */
    public static final String BINDING_TOKEN_UI5_PREFIX = "["; //$NON-NLS-1$
    /** Binding token UI5 suffix */
    public static final String BINDING_TOKEN_UI5_SUFFIX = "]"; //$NON-NLS-1$
    /** Fixed length seperator */
    public static final String BINDING_TOKEN_FIXLEN_SEPERATOR = ":"; //$NON-NLS-1$
    /** Indicator that a file or folder does not exist */
    public static final int DOES_NOT_EXIST = 0;
    /** Indicator that a file exists */
    public static final int FILE_EXISTS = 1;
    /** Indicator that a folder exists */
    public static final int FOLDER_EXISTS = 2;

    /** Key name for web root directory */
    public static final String WEB_ROOT = "WebRoot"; //$NON-NLS-1$
    /** Key name for web application context path */
    public static final String WEB_APP_PATH = "WebAppPath";
    /** The maximum number of tags that will be returned */
    public static final int MAXIMUM_TAG_COUNT = 128;

    // MIME Type strings
    /** MIME type for binary content such as XLS or PPT documents */
    public static final String MIMETYPE_BINARY = "raw/binary";
    /** MIME type for XML documents */
    public static final String MIMETYPE_XML = "text/xml";
    /** MIME type for HTML content */
    public static final String MIMETYPE_HTML = "text/html";
    /** MIME type for CSV content */
    public static final String MIMETYPE_CSV = "text/csv";

    // Project content directories
    /**
     * Constant containing the web content directory name
     */
    public static final String WEB_CONTENT_DIR = "CM"; // $NON-NLS-1$
    /**
     * Constant containing the meta content directory name
     */
    public static final String META_CONTENT_DIR = "CM"; // $NON-NLS-1$
    /**
     * Constant containing the MDO content directory name
     */
    public static final String MDO_CONTENT_DIR = "CM"; // $NON-NLS-1$

    /** Constant containing the web root directory name of a project */
	public static final String PROJECT_WEB_ROOT = "WEB";
	/** Constant containing the meta root directory name of a project */
	public static final String PROJECT_META_ROOT = "META-INF";
	/** Constant containing the MDO root directory name of a project */
	public static final String PROJECT_MDO_ROOT = "MIIOBJ";
	/** Constant containing the bundles directory name inside the meta root of a project */
	public static final String PROJECT_META_BUNDLES_ROOT = "Bundles";
	/** Constant containing the file types that are stored in the bundles directory of a project */
	public static final String PROJECT_META_BUNDLES_FILE_TYPES = "properties";
	
	/** Constant containing the default project name*/
	public static final String DEFAULT_PROJECT = "Default";
	/** Constant containing the predefined project name*/
	public static final String PREDEFINED_PROJECT = "Predefined";
	/** Constant containing the predefined web files path*/
	public static final String PREDEFINED_WEB_FILES_PATH = PROJECT_WEB_ROOT + PATH_DELIMITER + DEFAULT_PROJECT;
	
	// Help location that contains help content
	/** Default help location */
	public static final String DEFAULT_HELP_LOCATION = "http://help.sap.com/saphelp_mii151sp03/helpdata";
	/** 15.1 SP03 help location */
	public static final String _151SP03_HELP_LOCATION = "http://help.sap.com/saphelp_mii151sp03/helpdata"; 
	
	// Start pages for MII
	public static final String SSCE_HOME_PAGE = "ssce_home_page"; 
	/**
	 * These are page keys rather than paths, like SSCE_HOME_PAGE above; their values must stay
	 * unchanged for lookups made with them to succeed.
	 */
	public static final String REMOTE_PCO_HOME_PAGE = "rpco-HomePage"; 
	public static final String PRODUCTION_EVENT_HOME_PAGE = "ema-PEMain"; 
	public static final String KPI_MANAGEMENT_HOME_PAGE = "ema-KPIMain"; 

	/**
     * Constant containing the project extension root directory name, which is used to store
     * profiles for third party extensions
     */
    public static final String PROJECT_META_PROFILES_ROOT = "Profiles";
    
    /**
     * Constant containing the full path of the profile root of a project, which is used to store extension or configuration profiles
     */
    public static final String PROJECT_META_PROFILES_ROOT_PATH = PATH_DELIMITER + PROJECT_META_ROOT + PATH_DELIMITER + PROJECT_META_PROFILES_ROOT;
	
    /** OpenSQL supported function string */
    public static final String OPEN_SQL_SUPPROTED_FUNCTIONS  = "COUNT(," +
                    "MIN(,"+
                    "MAX(,"+
                    "AVG(,"+
                    "SUM(,"+
                    "RANGE(";
    /** OpenSQL first brackets */
    public static final Object SQL_BRACKETS_OPEN = "( ";
    /** OpenSQL last brackets */
    public static final Object SQL_BRACKETS_CLOSE = " )";
	
    /** Navigation arrow sign */    
    public static final String ARROW_CHARACTER = "->";
    
    /** OData modeller home page*/
    public static final String ODATA_MODELLER_PAGE = "odata_modeller_page"; 
    
    /**
     * Private constructor protects against instantiation of class.
     **/
    private Constants() {
    }

}
