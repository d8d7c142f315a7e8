/*
 * Declares, as public static final String fields, the permission names and permission mode strings
 * that the user interface compares against what the server grants. The class has no methods or
 * state, so callers only read these constants. Permission names come first, then the token
 * permission modes under their banner, then a further block of configuration permission names.
 * Every field is a compile-time constant, so javac copies its value into each class that reads it,
 * and a changed value only reaches those callers once they are recompiled.
 */
package com.sap.xmii.Illuminator.gui.common;

/**
 * <b>Permissions</b> defines the names of permissions and permission modes
 * granted by the server.  This information is used to determine the
 * features offered in the user interface.
 */
public class Permissions {

   /**
    * Holds the same string as ADMINSERVICE further down. Equal compile-time constants are
    * interned, so the two fields are even the same String object, and no check can tell which one
    * a caller used.
    */
   public static final String ADMIN_SERVICE               = "Admin";
   /**
    * Most values from here on spell the constant name in mixed case. A comparison with equals
    * needs this exact spelling, so serverEditor or SERVEREDITOR would not match.
    */
   public static final String SERVER_EDITOR               = "ServerEditor";
   public static final String SYSTEM_EDITOR               = "SystemEditor";
   public static final String SCHEDULE_EDITOR             = "ScheduleEditor";
   public static final String SCHEDULER                   = "Scheduler";
   public static final String TRUSTED_SERVER_EDITOR       = "TrustedServerEditor";
   public static final String TIME_INTERVAL_EDITOR        = "TimeIntervalEditor";
   public static final String DATA_ACCESS_SECURITY_EDITOR = "DataAccessSecurityEditor";
   public static final String SYSTEM_SECURITY_EDITOR      = "SystemSecurityEditor";
   /**
    * Lower-case value, identical to the DYNGRAPHIC mode string declared among the modes, so an
    * equality test on the raw string matches both the permission name and the mode.
    */
   public static final String DYNAMIC_GRAPHICS_EDITOR     = "dyngraphic";
   /**
    * Same string as the TEMPLATES mode, so as values the permission name and the mode are
    * interchangeable.
    */
   public static final String TEMPLATE_EDITOR             = "templates";
   public static final String LOCALIZATION_EDITOR         = "LocalizationEditor";
   public static final String NAVIGATION_EDITOR           = "NavigationEditor";
   public static final String CONTENT_EDITOR              = "ContentEditor";
   public static final String LOG_CONFIGURATION           = "LogConfiguration";
   public static final String CUSTOM_ACTION_UPLOAD        = "CustomActionUpload";
   public static final String JDBC_DRIVER_UPLOAD          = "JDBCDriverUpload";
   public static final String PDF_FONT_UPLOAD             = "PDFFontUpload";
   public static final String PROJECT_MANAGEMENT          = "ProjectManagement";
   public static final String CONFIGURATION_MANAGEMENT    = "ConfigurationManagement";
   /**
    * The value transaction equals the TRANSACTION mode string, and the constant name does not
    * appear in the value, so search by value when tracing where it is used.
    */
   public static final String XACUTE_DEVELOPMENT          = "transaction";
   /**
    * The value test equals the TEST mode string; as with the line above, the name and the value
    * share no word.
    */
   public static final String XACUTE_RUNTIME              = "test";
   /**
    * Lower-case like the two lines above, but no mode in this class carries the same string.
    */
   public static final String CONTENT_DEVELOPMENT         = "content";
   public static final String CUSTOM_ATTRIBUTE_EDIT       = "CustomAttributeEdit";
   public static final String FILE_SYSTEM                 = "FileSystem";
   /**
    * FileSystemReader and FileSystemWriter are separate permission names, distinct from the
    * FileSystem name above and from the READ and WRITE modes.
    */
   public static final String FILE_SYSTEM_READER          = "FileSystemReader";
   public static final String FILE_SYSTEM_WRITER          = "FileSystemWriter";
   public static final String FILE_BROWSER_SERVICE        = "FileBrowserService";
   public static final String AUDIT                       = "Audit";
   /**
    * Equal to HELP_LINK declared later; both fields resolve to the same interned string.
    */
   public static final String HELP_LINK_SERVICE           = "HelpLink";
   /**
    * Each of the five fields from here through QUERY_CACHING has a twin among the service names
    * below that holds the identical string. For example, LOCALIZATION and LOCALIZATION_SERVICE
    * both hold Localization, so either can be used in a check with the same effect.
    */
   public static final String LOCALIZATION                = "Localization";
   public static final String PERSONALIZATION             = "Personalization";
   public static final String CONTENT_LIST                = "ContentList";
   public static final String LOGOUT                      = "Logout";
   public static final String QUERY_CACHING               = "QueryCaching";
   /**
    * Import and export use lower-case values, unlike their mixed-case neighbours.
    */
   public static final String IMPORT_TO_WORKBENCH         = "import";
   public static final String EXPORT_FROM_WORKBENCH       = "export";
   public static final String OBJECT_PAGE_GENERATOR       = "ObjectPageGenerator";
   public static final String DYNAMIC_PAGE_GENERATOR      = "DynamicPageGenerator";
   public static final String SYSTEM_PROPERTIES           = "SystemProperties";
   public static final String NWDI_PROPERTIES             = "NWDIProperties";
   public static final String CLIENT_PROPERTIES           = "ClientProperties";
   public static final String SYSTEM_JOBS                 = "SystemJobs";
   public static final String PROJECTS                    = "Projects";
   public static final String CUSTOM_ATTRIBUTE            = "CustomAttribute";
   public static final String CUSTOM_ACTION               = "CustomAction";
   public static final String CUSTOM_TAGS                 = "CustomTags";
   public static final String PDF_ACTION                  = "PDFAction";
   public static final String JDBC_DRIVER                 = "JDBCDriver";
   public static final String DATA_SERVER_ACCESS          = "DataServerAccess";
   public static final String SYSTEM_PERMISSIONS          = "SystemPermissions";
   public static final String DATA_SERVER                 = "DataServer";
   public static final String SAP_SERVER                  = "SAPServer";
   public static final String SIMULATOR                   = "Simulator";
   public static final String TIME_PERIOD                 = "TimePeriod";
   public static final String TIME_PERIOD_SCHEDULE        = "TimePeriodSchedule";
   public static final String CONNECTION_STATUS           = "ConnectionStatus";
   public static final String DATA_BUFFER                 = "DataBuffer";
   public static final String MESSAGE_LISTENER_CONFIG     = "MessageListenerConfig";
   public static final String MESSAGE_LISTENER_RULES      = "MessageListenerRules";
   public static final String MESSAGE_LISTENER_CLEANUP_RULES   = "MessageListenerCleanupRules";
   public static final String MESSAGE_LISTENER_CLEANUP_RULE_LIST   = "MessageListenerCleanupRuleList";
   public static final String MESSAGE_LISTENER_MONITOR    = "MessageListenerMonitor";
   public static final String LINK_EDITOR                 = "LinkEditor";
   public static final String WORKBENCH                   = "Workbench";
   public static final String SYSTEM_INFO_SERVICE         = "SysInfoService";
   /**
    * Repeats the Admin value of ADMIN_SERVICE. Several service names from here through
    * SCHEDULER_SERVICE also reuse values declared above, such as Scheduler, which SCHEDULER holds
    * as well.
    */
   public static final String ADMINSERVICE                = "Admin";
   public static final String WS_MESSAGE_LISTENER_SERVICE = "WSMessageListener";
   public static final String CONFIGURATION_SERVICE       = "Configuration";
   public static final String CONTENT_LIST_SERVICE        = "ContentList";
   public static final String HELP_LINK                   = "HelpLink";
   public static final String LOCALIZATION_SERVICE        = "Localization";
   public static final String LOGOUT_SERVICE              = "Logout";
   public static final String PERSONALIZATION_SERVICE     = "Personalization";
   public static final String PING_TOKEN_SERVICE          = "PingToken";
   public static final String PROFILE_EDITOR_SERVICE      = "ProfileEditor";
   /**
    * Its value PropertyAccess differs from the PropertyAccessService string that
    * SessionPropertyAccess sends as its Service parameter, so the two cannot be swapped for each
    * other.
    */
   public static final String PROPERTY_ACCESS_SERVICE     = "PropertyAccess";
   public static final String QUERY_CACHING_SERVICE       = "QueryCaching";
   public static final String SCHEDULER_SERVICE           = "Scheduler";
   public static final String SYSTEM_SECURITY_ACCESS      = "SystemSecurityAccess";
   /**
    * Servlet names mostly keep the Servlet suffix in the value; PDFSERVICE_SERVLET and
    * WSDLGEN_SERVLET below do not, holding PDFService and WSDLGen.
    */
   public static final String CHART_SERVLET               = "ChartServlet";
   public static final String SPCCHART_SERVLET            = "SPCChartServlet";
   public static final String SPCXML_SERVLET              = "SPCXMLServlet";
   public static final String DYNAMICPAGE_SERVLET         = "DynamicPageServlet";
   public static final String ILLUMXSLT_SERVLET           = "IllumXSLTServlet";
   public static final String IMAGEDECRYPTION_SERVLET     = "ImageDecryptionServlet";
   public static final String IMAGESTORAGE_SERVLET        = "ImageStorageServlet";
   public static final String JCODATABUFFER_SERVLET       = "JCoDataBufferServlet";
   public static final String OUTPUTSTORAGE_SERVLET       = "OutputStorageServlet";
   public static final String PDFSERVICE_SERVLET          = "PDFService";
   public static final String WSDLGEN_SERVLET             = "WSDLGen";
   public static final String REPORT_SERVLET              = "ReportServlet";
   public static final String TRANSACTION_MANAGER         = "TransactionManager";
   public static final String CREDENTIAL_STORE            = "CredentialStore";
   public static final String CONNECTION_STORE            = "ConnectionStore";
   public static final String ENCRYPT_CONFIG              = "EncryptConfig";
   public static final String GLOBAL_PROPERTIES           = "GlobalProperties";
   public static final String UNIT_CONVERSION             = "UnitConversion";
   public static final String SHARED_MEMORY               = "SharedMemory";
   public static final String INDEXING_SERVICE            = "Indexing";
   public static final String PROJECT_INFO                = "ProjectInfo";
   /**
    * The value Statistics shares no word with the constant name CONTENT_USAGE.
    */
   public static final String CONTENT_USAGE               = "Statistics";
   
   public static final String QUALITY_PORTAL            = "QualityPortal";
   
   
   public static final String MDO_SERVICE               = "MDO";
   public static final String MAINTAIN_ETC              = "MaintainETC";
   public static final String LIVE_ETC                  = "LiveETC";
   public static final String PROPERTYSETS              = "PropertySets";
   public static final String MAINTAIN_UOM              = "MaintainUOM";
   public static final String CHANGELIST                = "ChangeList";
   public static final String APPROVE_ETC               = "ApproveETC";
   public static final String MAINTAINPIMADMIN          = "MaintainPIMADMIN";
   public static final String MAINTAIN_AUTHORIZATION    = "MaintainAuthorization";
   public static final String MAINTAIN_TCL              = "MaintainTCL";
   public static final String APPLY_CHANGES             = "ApplyChanges";

   /**
    * The value keeps the Servlet suffix although the field name ends in SERVICE.
    */
   public static final String PERMISSION_CHECK_SERVICE  = "PermissionCheckServlet";

 /* CE/SS Servlet Permissions */
   public static final String CE_CEATALOG_SERVLET   = "CECatalog";
   /**
    * SSCE is the common prefix of the SSCE_ names below, which join it to the rest with an
    * underscore and mixed case, as in SSCE_MIIContent_Query.
    */
   public static final String SSCE                  = "SSCE";

   public static final String SSCE_MIICONTENT_DISPLAY  = "SSCE_MIIContent_Display";
   public static final String SSCE_MIICONTENT_QUERY    = "SSCE_MIIContent_Query";
   public static final String SSCE_MIICONTENT_OBJECT   = "SSCE_MIIContent_Object";
   public static final String SSCE_MIICONTENT_RESOURCE = "SSCE_MIIContent_Resource";
   public static final String SSCE_UIELEMENTS          = "SSCE_UIElements";
   public static final String SSCE_PIC                 = "SSCE_PIC";
   
   //Permissions for notifications
   public static final String NOTIFICATIONS = "Notifications";
   /**
    * The value RemotePCo ends in a lower-case o, and equals is case-sensitive, so RemotePCO would
    * not match.
    */
   public static final String REMOTEPCO  = "RemotePCo";
   
   // Permissions for energy management
   public static final String EMA_PE                 = "EnergyProductionEvent";
   public static final String EMA_SHIFT_PATTERN      = "EnergyShiftPattern";
   public static final String EMA_TARIFF             = "EnergyTariff";
   /**
    * The value is EnergyConfiguration even though the field is named EMA_DIMENSIONS. The energy
    * fields above likewise put Energy, not the EMA prefix of the field, in their values.
    */
   public static final String EMA_DIMENSIONS         = "EnergyConfiguration";   
   /**
    * KPIValueMaintenance has no Energy prefix, unlike the values before it in this group.
    */
   public static final String KPI_VALUE_MAINT        = "KPIValueMaintenance"; 
   
   public static final String WEBIDE                 = "WebIDE";
   
   public static final String ALERT_MANAGER          = "AlertManager";
   public static final String ALERT_CLEANUPRULES     = "AlertCleanupRules";
   public static final String KPIMONITOR             = "KPIMonitor";
   
   
/*===========================================================================*/ 
 /* Token Permission Modes                                                      */
/*===========================================================================*/   
   public static final String READ      = "read";
   /**
    * Compound modes such as readall and resetall are single lower-case tokens without a separator,
    * so they are distinct strings from read and reset.
    */
   public static final String READ_ALL      = "readall";
   public static final String WRITE     = "write";
   public static final String DELETE    = "delete";
   public static final String TRANSPORT = "transport";
   public static final String ACCESS    = "access";
   public static final String RESET     = "reset";
   public static final String RESET_ALL = "resetall";
   public static final String CONFIG    = "config";
   public static final String CONTROL   = "control";
   public static final String TEST      = "test";
   public static final String TRANSACTION = "transaction";
   public static final String TERMINATE = "terminate";
   public static final String DEBUG     = "debug";
   public static final String TEMPLATES = "templates";
   public static final String DYNGRAPHIC= "dyngraphic";
   public static final String DEPLOY    = "deploy";
  /**
   * The value nwdi is shorter than the field name NWDIADMIN.
   */
  public static final String NWDIADMIN = "nwdi";
   /**
    * ALL holds the word all and WILD_CARD holds the asterisk. They are different strings, so code
    * comparing against one does not accept the other.
    */
   public static final String ALL = "all";
   public static final String WILD_CARD = "*";
   public static final String CHANGE = "change";
   public static final String PUBLISH = "publish";  
   public static final String ACTIVATE = "activate";  
    /**
     * One value, pause, serves the field named for both pausing and resuming.
     */
    public static final String PAUSE_RESUME = "pause";
    public static final String DEVELOPER = "developer";
   public static final String EXECUTE = "execute";
   public static final String PROPAGATE = "propagate";
   
   
   /**
    * These configuration permission names follow the modes but, like the names at the top, are
    * mixed-case names rather than mode strings.
    */
   public static final String DASHBOARD_CONFIG             = "DashboardConfig";
   public static final String ACTIVITY_CONFIG             = "ActivityConfig";
   public static final String ORDER_STATUS_CONFIG         = "OrderStatusConfig";
   public static final String WORKFLOW_CONFIG             = "WorkflowConfig";
   public static final String USER_GRP_POD_ASSIGN_CONFIG  = "UserGrpPodAssignConfig";
   public static final String CUSTOMIZATION_CONFIG        = "CustomizationConfig";
   public static final String REASONCODE_CONFIG           = "ReasonCodeConfig";
   public static final String EXTENSION_CONFIG            = "ExtensionConfig";

   //OData Modeller Permission
   public static final String ODATA_MODELLER = "ODataModeller";   
}
