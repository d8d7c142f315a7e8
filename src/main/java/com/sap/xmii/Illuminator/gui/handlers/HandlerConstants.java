/*
 * Gathers the string and int constants that the GUI handlers share: request parameter and action
 * names, operation codes, form field, frame and div names, result keys, and fully qualified worker
 * class names. The class has no methods or state, and every member is public static final with a
 * literal value, so each value is a compile-time constant that gets inlined into the code that
 * uses it. The values are exact, case-sensitive literals, so text that differs only in case never
 * matches them.
 */
package com.sap.xmii.Illuminator.gui.handlers;

/**
 * <pre>
 * HandlerConstants is the constants class for the Handlers
 * </pre>
 */

public class HandlerConstants
{
   /**
    * Url of the JSP/Struts String constants<br>
    */
   public static final String RESPONSE_URL = "responseURL";
   /**
    * Holds the literal "handler", not a class name; the dispatcher in this package builds a full
    * class name by putting HANDLER_PACKAGE in front of whatever simple name it is given.
    */
   public static final String HANDLER_CLASS_NAME = "handler";
   public static final String STATELESS = "stateless";
   public static final String POPUP = "popup";
   public static final String ACTION = "action";
   public static final String LIST_ACTION = "listaction";
   public static final String CHANGE_ACTION = "changeaction";
   /**
    * The name says CREDENTIALS but the value is the singular "getcredentialaction", and matching
    * goes by the value.
    */
   public static final String GET_CREDENTIALS_ACTION = "getcredentialaction";
   /**
    * Unlike the other action values, "browseAction" is mixed case, so "browseaction" would not
    * equal it.
    */
   public static final String BROWSE_ACTION = "browseAction";
   
   public static final String DEVCONFIGNAMES = "devConfigNames";
   //Handler request
   public static final String CREDENTIALS = "CREDENTIALS";
   public static final String SAVE = "SAVE";
   public static final String STOP = "STOP";
   public static final String SUMMARY = "SUMMARY";
   public static final String HELP = "HELP";
   public static final String START = "START";
   public static final String SELECT = "SELECT";

   public static final String NWDI_PROPERTIES ="properties";
   
   public static final String OPERATION = "operation";
   
   public static final String ADD = "ADD";
   public static final String DELETE = "DELETE";
   public static final String UPDATE = "UPDATE";
   public static final String RUN = "RUN";
   public static final String CREATE = "CREATE";
   /**
    * Holds "DELETECATEGORY" with no underscore, while DELETE_CATEGORY_OPERATION further down holds
    * "deleteCategory"; the two strings are never equal.
    */
   public static final String DELETE_CATEGORY = "DELETECATEGORY";
   
   //Request Params
   public static final String SELECTED_TAB = "SELECTEDTAB";
   

   
   /**
    * ERROR, SAVE_SUCCESS, DELETE_ERRORS and DELETE_SUCCESS are lower-camel keys, so they never
    * clash with upper-case codes such as SAVE or DELETE.
    */
   public static final String ERROR = "error";
   public static final String SAVE_SUCCESS = "saveSuccess";

   public static final String DELETE_ERRORS = "deleteErrors";
   public static final String DELETE_SUCCESS = "deleteSuccess";
   
   public static final String ACTIVITIES = "Activities";

   /**
    * Names the same class as TRX_WORKER_CLASS_NAME at the end of this class, but the two are
    * separate literals, so changing one leaves the other on the old class.
    */
   public static final String WORKER_CLASS_NAME = "com.sap.xmii.scheduler.XacuteWorker";
   public static final String LOOKUP_PARAMETERS="lookup";
   public static final String TRANSACTION="transaction";
   public static final String PERSISTENCE="persistence";
   public static final String LOG_LEVEL="logLevel";
   public static final String RUNAS_USERNAME = "runAsUsername";
   public static final String RUNAS_PASSWORD = "runAsPassword";
   /**
    * Apart from the two navigation type codes, this limit of 50 is the only numeric constant here.
    */
   public static final int MAX_NUMBER_XACUTE_PARAMETERS = 50;
   
   /**
    * One declaration covers every name up to CONTENT_TAB_ACTION, so each of them is public static
    * final String, and a name added before the semicolon gets the same modifiers.
    */
   public static final String 
   CHANGE_NAVIGATION_TYPE = "changeNavigationType", 
   SELECT_NAVIGATION_RECORD = "selectNavigationRecord",
   POST_NAVIGATION_ELEMENT = "postNavigationElement", 
   CANCEL_CHANGES = "cancelChanges", 
   ADD_CHILD_NODE = "addChildNode",
   ADD_SIBLING_NODE = "addSiblingNode", 
   DELETE_NODE = "deleteNode", 
   CUT_NODE = "cutNode",
   COPY_NODE = "copyNode", 
   PASTE_CHILD_NODE = "pasteChildNode", 
   PASTE_SIBLING_NODE = "pasteSiblingNode", 
   PRINT_DOC = "printDoc", 
   CONTENT_TAB_ACTION = "contentTabAction";
   
   // actions object keys
   public static final String 
   SELECTED_NAVIGATION_TYPE = "selectedNavigationType",
   SELECTED_NAVIGATION_RECORD = "selectedNavigationRecord",
   POSTED_XPATH_VALUE = "postedXpathValue",
   POSTED_XPATH_NODE = "postedXpathNode",
   POSTED_NAVIGATION_TYPE = "postedNavigationType",
   POSTED_NAVIGATION_RECORD = "postedNavigationRecord",
   POSTED_SELECTED_TAB = "postedSelectedTab",
   POSTED_NAVTREE_NODE = "postedNavTreeNode",
   POSTED_MOBILETREE_NODE = "postedMobileTreeNode",
   POSTED_CONTENTTAB_NODE = "postedContentTabNode",
   POSTED_DIRTY_FLAG = "postedDirtyFlag",
   POSTED_CUT_NODE_ID = "postedCutNodeID",
   POSTED_CONTENT_SAVE_TRIES = "postedContentSaveTries";
   
   // Navigation GUI Handler
   public static final String 
   NAVIGATION_TYPE_LIST = "navigationTypeList",
   NAVIGATION_RECORD_LIST = "navigationRecordList",
   THEME_FIELD = "theme",
   MOBILE_THEME_FIELD = "mobileTheme",
   XPATH_NODE_STRING = "xPathValueField",
   NAVIGATION_SELECTED_TAB = "selectedTab",
   CONTENT_SAVE_TRIES = "contentSaveTries",
   SELECTED_NAVTREE_NODE = "selectedNavTreeNode",
   SELECTED_MOBILETREE_NODE = "selectedMobileTreeNode",
   SELECTED_CONTENTTAB_ROW = "selectedContentTabRow",
   CUT_NODE_ID = "cutNodeID",
   NAV_TREE_DIV = "NavTree", 
   MOBILE_TREE_DIV = "MobileTree", 
   TAB_AREA_DIV = "TabArea",
   HIDDEN_RECORD = "hiddenRecord", 
   HIDDEN_TYPE = "hiddenType",
   NAV_IFRAME_NAME = "naviFrame", 
   MOBILE_IFRAME_NAME = "mobiFrame",
   CONTENT_IFRAME_NAME = "contentiFrame",
   ORIG_XPATH_VALUE = "origXpathValue",
   ORIG_XPATH_NODE = "origXPathNode",
   NEW_XPATH_VALUE = "newXpathValue",
   NEW_XPATH_NODE = "newXpathNode",
   DIRTY_ELEMENT_FIELD = "dirtyElementField",
   NEW_LABEL_VALUE = "newLabelValue",
   NEW_LINK_VALUE = "newLinkValue",
   NEW_FRAME_VALUE = "newFrameValue",
   NODE_LABEL_FIELD = "nodeLabelField",
   NODE_TARGET_FIELD = "nodeTargetField",
   NODE_FRAME_LIST = "nodeFrameList",
   SAVE_RACE_FLAG = "saveRaceFlag";

   /**
    * Navigation types are int codes, 0 for role and 1 for user, so they are compared with ==
    * rather than equals.
    */
   public static final int 
   ROLE_NAVIGATION_TYPE = 0,
   USER_NAVIGATION_TYPE = 1;
   
   // Rules for lists and fields
   public static final String DIRTY = "TRUE";   
   /**
    * The one declaration makes all six names public static final String; the item group values are
    * capitalised, while TARGET, LABEL and FRAME are lower case.
    */
   public static final String NAVIGATION_ITEMS = "NavigationItems",
   MOBILE_ITEMS = "MobileItems",
   TAB_ITEMS = "TabItems",
   TARGET = "target",
   LABEL = "label",
   FRAME = "frame";
   
   /**
    * Operation values in this part are lower-camel words such as "addCategory" and
    * "selectTransaction", unlike the upper-case codes ADD and CREATE.
    */
   public static final String 
   ADD_CATEGORY_OPERATION = "addCategory";
   
   public static final String  SELECT_TRANSACTION_OPERATION = "selectTransaction";
   
   //Property
   public static final String
   SELECT_CATEGORY_OPERATION = "selectCategory";
   
   
   //Routing Rule
   public static final String  SELECT_ROUTING_RULE_OPERATION = "select";
   
   //scheduler
   public static final String NEW_MSG_TYPE =  "newMsgType";
   /**
    * SELECTED_MSG_NAME and SELECTED_MSG_TYPE share one declaration; NEW_MSG_NAME, declared further
    * down, holds "newMessage".
    */
   public static final String 
   SELECTED_MSG_NAME = "selectedMsgName",
   SELECTED_MSG_TYPE = "selectedMsgType";
   public static final String NEW_RECORD =  "newRecord"; 
   
   //ServerConfig and DeviceConfig
   public static final String  	
   CATEGORY_FIELD = "categoryField",
   CATEGORY = "category",
   CATEGORY_DESC_FIELD = "categoryDescField",
   NEW_MSG_NAME = "newMessage",DELETE_CATEGORY_OPERATION = "deleteCategory",
   PROCESSING_RULE = "processingRule",
   DELETED_ID = "deletedID",
   PROCRULEID = "procRuleID",
   PROCRULENAME = "procRuleName",
   RULE_NAME = "ruleName",
   SERVERNAME = "serverName",
   DELETED_RULE = "deletedRule",
   RULE_NAME_FIELD = "PROP_ruleName",
   RULE_DESCRIPTION_FIELD = "PROP_ruleDescription",
   MSG_TYPE_FIELD = "PROP_msgType",
   MSG_NAME_FIELD = "PROP_msgName",
   TRANSACTION_FIELD = "PROP_transaction",
   PERSISTENCE_FIELD = "PROP_persistence",
   LOG_LEVEL_FIELD = "PROP_logLevel",
   INPUT_PARAMS_FIELD = "PROP_inputParams",
   PROCESSING_TYPE_FIELD = "PROP_processingType",
   SERVERNAME_FIELD = "PROP_servername",
   RFC = "RFC",
   IDOC= "IDOC",
   ALL= "ALL",
   WEBSERVICE= "WEBSERVICE",
   SERVER_CHANGED_FIELD = "changedServer",
   HIDDEN_NEWSERVER = "newServerAdded",
   
   //worker classes
   MDO_WORKER_CLASS_NAME = "com.sap.xmii.mdo.scheduler.MDOWorker",
   KPI_WORKER_CLASS_NAME = "com.sap.xmii.kpi.scheduler.KPIWorker",
   VIRTUAL_TAG_WORKER_CLASS_NAME = "com.sap.xmii.tagcatalog.scheduler.VirtualTagWorker",
   QUERY_WORKER_CLASS_NAME = "com.sap.xmii.Illuminator.services.queryCaching.AutoQueryCachingWorker",
   TRX_WORKER_CLASS_NAME = "com.sap.xmii.scheduler.XacuteWorker";

}
