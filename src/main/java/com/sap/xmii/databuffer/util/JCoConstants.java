/*
 * Holds the shared integer codes and string names for the data buffer classes: server, message and
 * queue codes, XML element names and path strings for server, cleanup-rule and processing-rule
 * documents, and the allowed JCo property keys. The info classes test their stored values against
 * these. JCoServerInfo.isEnabled checks against JCOSERVER_ISENABLED, and JCoProcessingRules
 * filters its properties by TRX_INPUT_PARAM and TRX_OUTPUT_PARAM. All fields are static final, so
 * Java inlines the int and String values into the classes that use them, and changing one means
 * rebuilding those classes too.
 */
package com.sap.xmii.databuffer.util;

public class JCoConstants
{
	// Server types.
	public static final int JCOSERVER_TYPE_RFC                  = 1;
	/**
	 * The server type codes RFC, IDOC and WEBSERVICE (1, 2, 3) have the same numbers as the
	 * message type codes of the same names further down.
	 */
	public static final int JCOSERVER_TYPE_IDOC                 = 2;
	public static final int JCOSERVER_TYPE_WEBSERVICE           = 3;
	
	// Message status values.
	public static final int JCOMESSAGE_STATUS_RECEIVED          = 1;
	public static final int JCOMESSAGE_STATUS_PROCESSESED       = 2;
	public static final int JCOMESSAGE_STATUS_FAILED            = 3;
	public static final int JCOMESSAGE_STATUS_NORULEDEFINED     = 4;
	public static final int JCOMESSAGE_STATUS_RUNNING			= 5;
	public static final int JCOMESSAGE_STATUS_CATEGORISED		= 6;
	public static final int JCOMESSAGE_STATUS_DUPLICATE			= 7;
	/**
	 * UNDEFINED is 100, well outside the 1 to 7 range of the real statuses.
	 */
	public static final int JCOMESSAGE_STATUS_UNDEFINED			= 100;
	/**
	 * The list holds only the first four statuses (1 to 4). RUNNING, CATEGORISED, DUPLICATE and
	 * UNDEFINED (5, 6, 7, 100) are not in it.
	 */
	public static final int[] JCOMESSAGE_STATUS_LIST	= {
		JCOMESSAGE_STATUS_RECEIVED,
		JCOMESSAGE_STATUS_PROCESSESED, 
		JCOMESSAGE_STATUS_FAILED,  
		JCOMESSAGE_STATUS_NORULEDEFINED
	};
		
	// Message types.
	public static final int JCOMESSAGE_TYPE_BOTH			= 0;
	/**
	 * BOTH is 0, which is also the messageType a JCoProcessingRules keeps when it is built with
	 * the constructor that takes only a rule name.
	 */
	public static final int JCOMESSAGE_TYPE_RFC				= 1;	
	public static final int JCOMESSAGE_TYPE_IDOC			= 2;
	public static final int JCOMESSAGE_TYPE_WEBSERVICE		= 3;
	public static final int JCOMESSAGE_TYPE_UNDEFINED		= 100;
	/**
	 * The list has RFC, IDOC and WEBSERVICE only. BOTH (0) and UNDEFINED (100) are not in it.
	 */
	public static final int[] JCOMESSAGE_TYPE_LIST	= 
				{
					JCOMESSAGE_TYPE_RFC,
					JCOMESSAGE_TYPE_IDOC,
					JCOMESSAGE_TYPE_WEBSERVICE
				};
	
	// Queue status values and their string forms.
	public static final int JCOMESSAGE_QUEUE_STATUS_OPEN = 1;
	public static final int JCOMESSAGE_QUEUE_STATUS_CLOSED = 2;
	public static final String JCOMESSAGE_QUEUE_STRING_STATUS_OPEN = "Open";
	public static final String JCOMESSAGE_QUEUE_STRING_STATUS_CLOSED = "Closed";
	public static final String JCOMESSAGE_QUEUE_STRING_STATUS_UNDEFINED = "Undefined";
	
	public static final int JCOMESSAGE_QUEUE_TYPE_CATEGORY = 1;
	public static final int JCOMESSAGE_QUEUE_TYPE_SEQUENCE = 2;
    
    
	public static final long SERVER_INTERVAL = 100;
	public static final long PROCESSOR_INTERVAL = 10000;
    
	public static final String WSMESSAGE_SERVER_NAME = "XMIIMESSAGELISTENER";	
    
	/**
	 * JCoServerInfo.isEnabled compares its flag to "Y" with equals, so "y", "N", null or any other
	 * text all count as disabled. The no-argument JCoServerInfo constructor starts the flag at
	 * "N".
	 */
	public static final String JCOSERVER_ISENABLED 		= "Y";
	public static final String JCOSERVER_ISNOTENABLED 	= "N";
	public static final String SERVER_PROPERTY_PREFIX = "jco.server." ;
	public static final String CLIENT_PROPERTY_PREFIX = "jco.client." ;

	public static final String START = "Start";
	public static final String STOP = "Stop";
	/**
	 * JCoServerInfo's no-argument constructor sets the server name to BLANK, so a new server has
	 * an empty name, not null.
	 */
	public static final String BLANK = "";
	public static final String JCOMESSAGE = "ReceivedMessageXML";
	public static final String JCOMESSAGE_ID = "MessageID";
	public static final String JCOMESSAGE_UID = "MessageUID";
	/**
	 * JCoProcessingRules.getOutputParam returns the name of an output parameter whose value equals
	 * this text, or null if none does. If several match, HashMap iteration order decides which
	 * name comes back.
	 */
	public static final String JCOMESSAGE_RESPONSEXML = "ResponseMessageXML";
	public static final String DO_NOT_STOP = "DONTSTOPSERVER";

	/* allowed properties for Server XML */
	public static final String[] SERVER_PROPERTIES =  	
		{
			"gwhost" ,
			"gwserv" ,
			"progid" ,
			"trace" ,
			"params",
			"snc_myname",
			"snc_qop",
			"snc_lib",
            "unicode",
			"max_startup_delay"
		};
        

	/* allowed properties for Client XML */
	public static final String[] CLIENT_PROPERTIES =  	
		{
			"client" ,
			"user" ,
		    "alias_user" ,
		    "passwd" ,
		    "lang" ,
		    "sysnr" ,
		    "ashost" ,
		    "mshost" ,
		    "gwhost" ,
		    "gwserv" ,
		    "r3name" ,
		    "group" ,
		    "tpname" ,
		    "tphost" ,
		    "type" ,
		    "trace" ,
		    "codepage" ,
		    "abap_debug" ,
		    "use_sapgui" ,
		    "getsso2" ,
		    "mysapsso2" ,
			"x509cert" ,
			"lcheck" ,
			"grt_data" ,
			"use_guihost" ,
			"use_guiserv" ,
			"use_guiprogid" ,
			"snc_mode" ,
			"snc_partnername" ,
			"snc_qop" ,
			"snc_myname" ,
			"snc_lib" ,
			"dest",
			"saplogon_id",
			"extiddata",
			"extidtype",
			"idle_timeout",
			"dsr"
		};

	public static final String JCOSERVERNAME		   = "ServerName";
	public static final String JCOSERVERDESCRIPTION	   = "Description";
	public static final String JCOSERVERENABLED		   = "Enabled";
	public static final String JCOSERVERMESSAGENAME    = "MessageName";
	public static final String JCOSERVERID			   = "ID";
	public static final String IDOC_TYPE			   = "IDOC Type";
    /**
     * Every JCoServerInfo starts with IDOC_NAME as its messageName, since no constructor sets that
     * field.
     */
    public static final String IDOC_NAME			   = "IDOC Name";
	public static final String CONFIGURATIONS	   	   = "Configurations";
	public static final String SCHEMA	   	   	  	   = "Schema";
	public static final String XPATH_MSG_NAME	   	   = "XPathForMessageName";
	public static final String XPATH_MSG_ID		   	   = "XPathForMessageID";
	public static final String JCOSERVERS 	   		   = "JCOServers";
	public static final String JCOSERVER 	   		   = "JCOServer";
	public static final String SERVERPROP  	   		   = "ServerProperties";
	public static final String CLIENTPROP  	   		   = "ClientProperties";
	/**
	 * The path strings are joined from the element names above. For example, JCoXMLPath is
	 * "//JCOServers/JCOServer" and ServerXMLPath is "//JCOServers/JCOServer/ServerProperties".
	 * Renaming an element constant changes every path built from it.
	 */
	public static final String JCoXMLPath 	   		   = "//" + JCOSERVERS + "/" + JCOSERVER;	
	public static final String ServerXMLPath   		   = "//" + JCOSERVERS + "/" + JCOSERVER + "/" + SERVERPROP;
	public static final String ClientXMLPath   		   = "//" + JCOSERVERS + "/" + JCOSERVER + "/" + CLIENTPROP;
	public static final String ConfigurationsXMLPath   = "//" + JCOSERVERS + "/" + JCOSERVER + "/" + CONFIGURATIONS;
			
	public static final String JCOCLEANUPRULES	   			= "JCOCleanUpRules"; 
	public static final String JCOCLEANUPRULE	   			= "JCOCleanUpRule"; 
	/**
	 * This is built the same way and comes out as "//JCOCleanUpRules/JCOCleanUpRule".
	 */
	public static final String CLEANUP_XML_PATH	   			= "//"+JCOCLEANUPRULES+"/"+JCOCLEANUPRULE;
	public static final String RULE_NAME		   			= "RuleName"; 
	public static final String RULE_DESCRIPTION	   			= "RuleDescription"; 
	public static final String MESSAGE_TYPE		   			= "MessageType"; 
	public static final String MESSAGE_NAME		   			= "MessageName"; 
	public static final String OLDER_BY			   			= "OlderBy";
	public static final String PROCESSING_STATUS   			= "ProcessingStatus";
	public static final String ENABLED			   			= "Enabled";
	public static final String RUN_INTERVAL		   			= "RunInterval";
	
	public static final String JCOPROCRULES           		= "JCOProcessingRules"; 
	public static final String JCOPROCRULE           		= "JCOProcessingRule"; 
	public static final String JCPPROCRULEPARAM				= "InputParameters";
	public static final String JCPPROCRULEOUTPUTPARAM		= "OutputParameters";
	public static final String JCPPROCRULE_SINGLEPARAM		= "Parameter";
	/**
	 * This comes out as "//JCOProcessingRules/JCOProcessingRule".
	 */
	public static final String PROCRULE_XML_PATH 	   		= "//"+JCOPROCRULES+"/"+JCOPROCRULE;
	public static final String PROC_RULE_NAME		   		= "ProcessingRuleName"; 
	public static final String PROC_RULE_DESCRIPTION	   	= "ProcessingRuleDescription"; 
	public static final String MESSAGE_CATEGORY		   		= "MessageCategory"; 
    public static final String MESSAGE_CATEGORY_DESCRIPTION = "MessageCategoryDescription"; 
    public static final String TRANSACTION			   		= "Transaction";
	/**
	 * "passwd" is the same key that appears in CLIENT_PROPERTIES.
	 */
	public static final String PASSWORD						= "passwd"; 
    public static final String MESSAGE_LOG_LEVEL	    	= "LogLevel";
	
    public static final String PARAM_NAME                 	= "ParameterName";
	public static final String PARAM_VALUE                  = "ParameterValue";
	public static final String PARAM_TYPE                  	= "ParameterType";
	
	public static final String DUPLICATE_MSG_NUM_KEY		= "XMSG_DUPLICATE_MESSAGE_NUMBER"; 
	public static final String DUPLICATE_MSG_UID_KEY	= "XMSG_DUPLICATE_MESSAGE_UID"; 
	
    // Constant defines the type of the parameter of the transaction.
	public static final int TRX_INPUT_PARAM = 1;	
	/**
	 * JCoProcessingRules compares each property's getPropType to 1 for the input map and 2 for the
	 * output map. A property with any other type goes into neither map.
	 */
	public static final int TRX_OUTPUT_PARAM = 2;
	
	public static final String TRX_STRING_INPUT_PARAM = "Input";
	public static final String TRX_STRING_OUTPUT_PARAM = "Output";
	
	public static final String PIC = "PIC";
}
