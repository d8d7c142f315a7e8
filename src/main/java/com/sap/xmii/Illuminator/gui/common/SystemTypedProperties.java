/*
 * Classifies configuration property names into type tags and builds, for each connector kind and
 * for the system administration settings, a map from property name to a PropertyType holding that
 * tag plus either one numeric argument, a lower and upper bound, or an array of allowed values.
 * propertyType tests a name against the static name arrays in a fixed order, ignoring case, and
 * falls back to "String". Every definition builder calls it for each entry it adds, so moving a
 * name between arrays changes its tag in every map that contains that name. All methods are static
 * and build a fresh HashMap on each call; the only state shared between calls is the static
 * arrays, including value lists filled once at class initialisation. Only the HANA SDA builder
 * calls CredentialStoreManager, and it does so on every call.
 */
package com.sap.xmii.Illuminator.gui.common;

import com.sap.lhcommon.properties.PropertyType;
import com.sap.lhcommon.util.TransformerLibrary;
import com.sap.xmii.Illuminator.system.SystemProperties;
import com.sap.xmii.bls.engine.TransactionShutdownMode;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members and is final, so its behaviour comes entirely from the name arrays and
 * the builder methods below; nothing here is kept per instance.
 */
public final class SystemTypedProperties {

	/**
	 * Names tagged "integer". propertyType tests this array first, so a name found here is
	 * "integer" even when it also appears in a later array. Matching ignores case, so
	 * "QueryTimeOut" and "QueryTimeout" both match any casing of either, and a repeated entry such
	 * as "READ_TIMEOUT" gives the same answer as a single one because the scan stops at the first
	 * hit.
	 */
	public static final String[] intProperties = { "UseCount", "WaitTime",
			"Port", "Timeout", "PoolSize", "PoolMax",
			"Priority", "ProxyPort", "SessionTimeOut", "QueryTimeOut", "TZOffset",
			"RunInterval", "BinarySizeLimit", "MaxRowCount",
			"TransactionCacheDuration", "DaysRetention",
			"MaxRetryCount", "QueryTimeout", "ExpressionCacheDuration",			
			"TransactionPersistenceLifetime", "JobHistoryCleanup",
			"MonitoringRetentionDuration", "RetryInterval",
			"ExpireUsageStatistics", "CONNECTION_TIMEOUT","READ_TIMEOUT","CONNECTION_TIMEOUT","READ_TIMEOUT",
			"POOL_SIZE","CONNECTION_TIMEOUT","READ_TIMEOUT","FTPFileTransferTimeOut", "ETCLogsCleanUp",
			"TemporaryFileCacheDuration",
			"MaxWaitTimeForTrx","TrxCoreThreads","TrxMaxThreads","TrxKeepAliveInMin","TrxBlockingQueueSize"
			};
	
	/**
	 * Keywords checked only by isTimePeriodKeyword; propertyType does not consult this array, so
	 * adding a word here has no effect on any tag or definition map.
	 */
	public static final String[] timeperiodKeyWords = { "CurrentYear", "CurrentMonth",
		"PreviousYear", "PreviousMonth", "CurrentShift", "PreviousShift"  };	

	/**
	 * Names tagged "boolean", tested second, so a name is "boolean" only when it is absent from
	 * intProperties. In the definition maps these entries are built with the single
	 * STRING_MAX_SIZE argument, for example "UseNTLM" in the admin map and "SSL" in the BC map.
	 */
	public static final String[] boolProperties = { "Enabled", "Writable",
			"ResolveMachineName", "UseOLEDB", "ResultInNamespace", 
			"UseHTTPS", "UseNTLM", "AutoBind", "JavaVersion", "LegacyURL","ByPassSecurity", "SSL",
			"ActivationAware", "NWDIAvailable", "WSDLGenSecurityEnabled",
			"UseSSL", "RegisterInSystemLandscapeDirectory", "SSO" , "USELOGON_GROUP", "PASSIVE_MODE", "MDOBatchProcessingFlag",
			"NetweaverDataSourceCaching", "TransactionCaching", "RunTransactionExpirationCheck",
			"UsageStatisticsMonitoring", 
			"EncodeSoapResponse", "AllowDynamicQuery","TemplateCaching", "ForceSchedulerOnDuringStartup", 
			"UserCaching", "RoleCaching", "AttributeCaching",
			"SecureADSConnectionEnabled","ProtocolEncoding","WaitForDataServerStartup",
			"TrimVarNameParams","AllowCrossOriginResourceSharing","AccessControlAllowCredentials",
			"UseDecimalFormatter",
			"ParseFloatsAsDouble",
			"RetainGlobalVariable",
			"ForceContentBlowout",
			"GenerateChangeList",
			"LegacyNamespaceCounter",
			"TrxDirectHandoff","TrxBasicThreading","TrxActionThreading","TrxUseThreading",
			"ValidateXMLOnListeners"
	};       
			
	/**
	 * Names tagged "customInt", tested third, so "customInt" is returned only for a name absent
	 * from both intProperties and boolProperties. Because matching ignores case, "PORT" and "Port"
	 * accept the same inputs, and the repeated entries give the same answer as one.
	 */
	public static final String[] customIntProperties = { "ProxyPort", "PORT", "PORT", "PORT", "PORT", "PORT", "Port"};       

	/**
	 * Names tagged "list", tested last before the "String" fallback. Each of the five is paired in
	 * the builders with a String array of allowed values: DefaultTransactionPersistence with
	 * defaultTransPerValues, MODE with ftpModes, CREDENTIALSTORE with the alias names,
	 * TransactionShutdownMode with its names array and DefaultTransformerLibrary with the library
	 * names. Matching is on the whole name, so "PASSIVE_MODE" does not match "MODE".
	 */
	public static final String[] listProperties = { "DefaultTransactionPersistence",
			"MODE",  "CREDENTIALSTORE",    "TransactionShutdownMode", 
			"DefaultTransformerLibrary"};
	
	/**
	 * Evaluated once, when the class is initialised, from PersistenceType.getNames(). The same
	 * array reference is then passed to the DefaultTransactionPersistence definition on every call
	 * of getSystemAdminPropertyDefinitions, so a change in what getNames returns later is not seen
	 * here.
	 */
	public static final String[] defaultTransPerValues = PersistenceType.getNames();
	
	/**
	 * Filled once at class initialisation from TransactionShutdownMode.getNames(), and the same
	 * array is handed to the TransactionShutdownMode admin definition on every build.
	 */
	public static final String[] defaultTransactionShutdownModeNames = TransactionShutdownMode
			.getNames();
	
	/**
	 * Filled once at class initialisation from TransformerLibrary; the admin map's
	 * DefaultTransformerLibrary entry receives this same array on each build.
	 */
	public static final String[] defaultTransformerLibrary = TransformerLibrary.getTransformerLibraryNames();
	
	/**
	 * Allowed values for the FTP connector's "MODE" entry, the one list property whose values are
	 * fixed in this class rather than fetched from another type.
	 */
	public static final String[] ftpModes = {"Binary", "ASCII"};
	
	/**
	 * Single numeric argument given to text and boolean entries in every builder, and to a few
	 * integer-tagged admin entries; its value is 32768.
	 */
	public static final int STRING_MAX_SIZE = 32768;
	
	/**
	 * Upper bound for the admin "ProxyPort" entry only; 65535 is the largest TCP and UDP port
	 * number. The "Port" and "PORT" entries of the connector maps use Integer.MAX_VALUE instead,
	 * and the PCo ports use 32768.0.
	 */
	public static final int PROXY_PORT_MAX_VALUE = 65535;
	
	/**
	 * Linear, case-insensitive scan of intProperties that returns true on the first match. For
	 * example "timeout" matches "Timeout" and yields true. The name is the receiver of
	 * equalsIgnoreCase, so a null name throws NullPointerException instead of returning false.
	 */
	public static boolean isIntegerProperty(String strPropertyName) {
		for (int i = 0; i < intProperties.length; i++)
			if (strPropertyName.equalsIgnoreCase(intProperties[i]))
				return true;
		return false;
	}
	
	/**
	 * Same scan pattern over timeperiodKeyWords. "currentshift" returns true, while "Shift"
	 * returns false because the whole string must match. A null argument throws
	 * NullPointerException.
	 */
	public static boolean isTimePeriodKeyword(String strPropertyName) {
		for (int i = 0; i < timeperiodKeyWords.length; i++)
			if (strPropertyName.equalsIgnoreCase(timeperiodKeyWords[i]))
				return true;
		return false;
	}

	/**
	 * Case-insensitive scan of boolProperties. "usessl" returns true because it matches "UseSSL";
	 * "SSLPort" returns false because partial matches do not count.
	 */
	public static boolean isBooleanProperty(String strPropertyName) {
		for (int i = 0; i < boolProperties.length; i++)
			if (strPropertyName.equalsIgnoreCase(boolProperties[i]))
				return true;
		return false;
	}

	/**
	 * Case-insensitive scan of customIntProperties; "port" returns true against the first "PORT"
	 * entry, and the remaining entries are never compared once a match is found.
	 */
	public static boolean isCustomIntProperty(String strPropertyName) {
		for (int i = 0; i < customIntProperties.length; i++)
			if (strPropertyName.equalsIgnoreCase(customIntProperties[i]))
				return true;
		return false;
	}
	
	/**
	 * Case-insensitive scan of listProperties. "mode" returns true, but "PASSIVE_MODE" returns
	 * false since equalsIgnoreCase compares the full name.
	 */
	public static boolean isListProperty(String strPropertyName) {
		for (int i = 0; i < listProperties.length; i++)
			if (strPropertyName.equalsIgnoreCase(listProperties[i])) {
				return true;
			}
		return false;
	}
	
	
	/**
	 * Returns the first tag whose array contains the name, in the order integer, boolean,
	 * customInt, list, falling back to "String". Traced: "PORT" matches "Port" in intProperties
	 * and yields "integer"; "SSL" misses intProperties and yields "boolean"; "MODE" misses the
	 * first three arrays and yields "list"; "Language" is in no array and yields "String". The
	 * fallback tag starts with a capital letter while the others are lower case, so callers
	 * comparing tags must use these exact strings. A null name throws NullPointerException at the
	 * first scan.
	 */
	public static String propertyType(String strPropertyName) {
		if (isIntegerProperty(strPropertyName))
			return "integer";
		else if (isBooleanProperty(strPropertyName))
			return "boolean";
		else if (isCustomIntProperty(strPropertyName))
			return "customInt";
		else if (isListProperty(strPropertyName))
			return "list";
		else
			return "String";
	}

	/**
	 * Utility to get system admin property definitions
	 * @return
	 */
	public static Map<String, PropertyType> getSystemAdminPropertyDefinitions() {
		// Builds the system administration definitions as a new map on every call, so callers may
		// change the result without affecting later calls. Each value takes one of three shapes: a
		// single STRING_MAX_SIZE argument for text and boolean settings, a lower and upper bound
		// for numeric settings, or a String array for list settings. Keys are case-sensitive
		// HashMap keys, so lookups must use these exact spellings.
		Map<String, PropertyType> adminPropertyDefs = new HashMap<String, PropertyType>();
		
		// BinarySizeLimit is tagged "integer" and bounded from 0 to 4194304, the largest upper
		// bound in this map apart from those set to Integer.MAX_VALUE.
		adminPropertyDefs.put("BinarySizeLimit", new PropertyType(propertyType("BinarySizeLimit"), 0.0, 4194304.0));
		// "Language" is in no name array, so its tag is "String"; unlike the other text entries
		// its single extra argument is 2.0 rather than STRING_MAX_SIZE.
		adminPropertyDefs.put("Language", new PropertyType(propertyType("Language"), 2.0));
		adminPropertyDefs.put("ProxyBypassList", new PropertyType(propertyType("ProxyBypassList"), STRING_MAX_SIZE));
		adminPropertyDefs.put("ProxyHost", new PropertyType(propertyType("ProxyHost"), STRING_MAX_SIZE));
		// ProxyPort is tagged "integer" and bounded by 0 and PROXY_PORT_MAX_VALUE, so values run
		// from 0 to 65535.
		adminPropertyDefs.put("ProxyPort", new PropertyType(propertyType("ProxyPort"), 0, PROXY_PORT_MAX_VALUE));
		adminPropertyDefs.put("ProxyUserName", new PropertyType(propertyType("ProxyUserName"), STRING_MAX_SIZE));
		adminPropertyDefs.put("ProxyUserPassword", new PropertyType(propertyType("ProxyUserPassword"), STRING_MAX_SIZE));
		// ResolveMachineName is the first of many boolean-tagged admin entries; like the rest of
		// them it is built with STRING_MAX_SIZE rather than a range.
		adminPropertyDefs.put("ResolveMachineName", new PropertyType(propertyType("ResolveMachineName"), STRING_MAX_SIZE));
		// RunInterval, and TransactionCacheDuration two lines below, share the same bounds: a
		// minimum of 1.0, so zero falls outside the range, and a maximum of
		// SystemProperties.HOURS_IN_YEAR.
		adminPropertyDefs.put("RunInterval", new PropertyType(propertyType("RunInterval"), 1.0, SystemProperties.HOURS_IN_YEAR));
		// SessionTimeOut is the only admin entry bounded from 10 to 10000, so its lower bound of
		// 10 is higher than most of the other numeric entries.
		adminPropertyDefs.put("SessionTimeOut", new PropertyType(propertyType("SessionTimeOut"), 10, 10000));
		adminPropertyDefs.put("TransactionCacheDuration", new PropertyType(propertyType("TransactionCacheDuration"), 1.0, SystemProperties.HOURS_IN_YEAR));
		adminPropertyDefs.put("UseNTLM", new PropertyType(propertyType("UseNTLM"), STRING_MAX_SIZE));
		adminPropertyDefs.put("Name", new PropertyType(propertyType("Name"), STRING_MAX_SIZE));
		adminPropertyDefs.put("WSDLGenSecurityEnabled", new PropertyType(propertyType("WSDLGenSecurityEnabled"), STRING_MAX_SIZE));
		adminPropertyDefs.put("Description", new PropertyType(propertyType("Description"), STRING_MAX_SIZE));
		// MonitoringRetentionDuration runs from 0 to 10000; the casts make both bounds double
		// literals, matching the form used by most other ranges in this class.
		adminPropertyDefs.put("MonitoringRetentionDuration", new PropertyType(propertyType("MonitoringRetentionDuration"), (double) 0, (double) 10000));
		adminPropertyDefs.put("RegisterInSystemLandscapeDirectory", new PropertyType(propertyType("RegisterInSystemLandscapeDirectory"), STRING_MAX_SIZE));
		
		// These four entries accept 0 up to Integer.MAX_VALUE. Casting that int to double gives
		// 2147483647.0 exactly, since a double holds every int value without rounding.
		adminPropertyDefs.put("ExpireUsageStatistics", new PropertyType(propertyType("ExpireUsageStatistics"), (double) 0, (double) Integer.MAX_VALUE));
		adminPropertyDefs.put("ExpressionCacheDuration", new PropertyType(propertyType("ExpressionCacheDuration"), (double) 0, (double) Integer.MAX_VALUE));
		adminPropertyDefs.put("JobHistoryCleanup", new PropertyType(propertyType("JobHistoryCleanup"), (double) 0, (double) Integer.MAX_VALUE));
		adminPropertyDefs.put("TransactionPersistenceLifetime", new PropertyType(propertyType("TransactionPersistenceLifetime"), (double) 0, (double) Integer.MAX_VALUE));
		
		adminPropertyDefs.put("MDOBatchProcessingFlag", new PropertyType(propertyType("MDOBatchProcessingFlag"), STRING_MAX_SIZE));		
		// DefaultTransactionPersistence is a "list" entry whose allowed values are the
		// defaultTransPerValues array captured at class initialisation.
		adminPropertyDefs.put("DefaultTransactionPersistence", new PropertyType(propertyType("DefaultTransactionPersistence"), 
				defaultTransPerValues));
		
		adminPropertyDefs.put("NetweaverDataSourceCaching", new PropertyType(propertyType("NetweaverDataSourceCaching"), STRING_MAX_SIZE));
		adminPropertyDefs.put("TransactionCaching", new PropertyType(propertyType("TransactionCaching"), STRING_MAX_SIZE));
		adminPropertyDefs.put("RunTransactionExpirationCheck", new PropertyType(propertyType("RunTransactionExpirationCheck"), STRING_MAX_SIZE));
		adminPropertyDefs.put("UsageStatisticsMonitoring", new PropertyType(propertyType("UsageStatisticsMonitoring"), STRING_MAX_SIZE));
		
		// FTPFileTransferTimeOut is bounded from 0 to 1000.0, the same range
		// TemporaryFileCacheDuration gets further down.
		adminPropertyDefs.put("FTPFileTransferTimeOut", new PropertyType(propertyType("FTPFileTransferTimeOut"), (double) 0, 1000.0));
		// MaxRowCount and ETCLogsCleanUp use a lower bound of 1 instead of 0, so zero lies outside
		// their range.
		adminPropertyDefs.put("MaxRowCount", new PropertyType(propertyType("MaxRowCount"), (double) 1, (double) Integer.MAX_VALUE));
		adminPropertyDefs.put("ETCLogsCleanUp", new PropertyType(propertyType("ETCLogsCleanUp"), (double) 1, (double) Integer.MAX_VALUE));
		adminPropertyDefs.put("TemplateCaching", new PropertyType(propertyType("TemplateCaching"), STRING_MAX_SIZE));
		
		adminPropertyDefs.put("EncodeSoapResponse", new PropertyType(propertyType("EncodeSoapResponse"), STRING_MAX_SIZE));
		adminPropertyDefs.put("DefaultFilePath", new PropertyType(propertyType("DefaultFilePath"), STRING_MAX_SIZE));
		// TemporaryFileCacheDuration is tagged "integer" and limited to 0 through 1000.0.
		adminPropertyDefs.put("TemporaryFileCacheDuration", new PropertyType(propertyType("TemporaryFileCacheDuration"), (double) 0, 1000.0));
		
		adminPropertyDefs.put("ForceSchedulerOnDuringStartup", new PropertyType(propertyType("ForceSchedulerOnDuringStartup"), STRING_MAX_SIZE));
		// WorkBenchMemory is in no name array, so it is tagged "String" and given STRING_MAX_SIZE
		// like the other free-text entries.
		adminPropertyDefs.put("WorkBenchMemory", new PropertyType(propertyType("WorkBenchMemory"), STRING_MAX_SIZE));
		adminPropertyDefs.put("UserCaching", new PropertyType(propertyType("UserCaching"), STRING_MAX_SIZE));
		adminPropertyDefs.put("RoleCaching", new PropertyType(propertyType("RoleCaching"), STRING_MAX_SIZE));
		adminPropertyDefs.put("AttributeCaching", new PropertyType(propertyType("AttributeCaching"), STRING_MAX_SIZE));
		adminPropertyDefs.put("SecureADSConnectionEnabled", new PropertyType(propertyType("SecureADSConnectionEnabled"), STRING_MAX_SIZE));
		adminPropertyDefs.put("ProtocolEncoding", new PropertyType(propertyType("ProtocolEncoding"), STRING_MAX_SIZE));
		adminPropertyDefs.put("TrimVarNameParams", new PropertyType(propertyType("TrimVarNameParams"), STRING_MAX_SIZE));
		adminPropertyDefs.put("WaitForDataServerStartup", new PropertyType(propertyType("WaitForDataServerStartup"), STRING_MAX_SIZE));
		
		// TransactionShutdownMode is a "list" entry; its choices come from the names array read
		// once from TransactionShutdownMode when this class is initialised.
		adminPropertyDefs.put("TransactionShutdownMode", new PropertyType(propertyType("TransactionShutdownMode"), defaultTransactionShutdownModeNames));
		// MaxWaitTimeForTrx has the highest lower bound in this map, 60, with Integer.MAX_VALUE as
		// its upper bound.
		adminPropertyDefs.put("MaxWaitTimeForTrx", new PropertyType(propertyType("MaxWaitTimeForTrx"), (double) 60, (double) Integer.MAX_VALUE));
		
		// In this group only AllowCrossOriginResourceSharing and AccessControlAllowCredentials are
		// in boolProperties and tagged "boolean". AllowedHosts and the AccessControl header,
		// method and MaxAge entries are in no array, so they are tagged "String"; all seven
		// receive STRING_MAX_SIZE.
		adminPropertyDefs.put("AllowCrossOriginResourceSharing", new PropertyType(propertyType("AllowCrossOriginResourceSharing"), STRING_MAX_SIZE));
		adminPropertyDefs.put("AllowedHosts", new PropertyType(propertyType("AllowedHosts"), STRING_MAX_SIZE));
		adminPropertyDefs.put("AccessControlAllowCredentials", new PropertyType(propertyType("AccessControlAllowCredentials"), STRING_MAX_SIZE));				
		adminPropertyDefs.put("AccessControlAllowHeaders", new PropertyType(propertyType("AccessControlAllowHeaders"), STRING_MAX_SIZE));				
		adminPropertyDefs.put("AccessControlAllowMethods", new PropertyType(propertyType("AccessControlAllowMethods"), STRING_MAX_SIZE));				
		adminPropertyDefs.put("AccessControlExposeHeaders", new PropertyType(propertyType("AccessControlExposeHeaders"), STRING_MAX_SIZE));				
		adminPropertyDefs.put("AccessControlMaxAge", new PropertyType(propertyType("AccessControlMaxAge"), STRING_MAX_SIZE));
		
		// These six names are all in boolProperties, so each is tagged "boolean" and built with
		// the single STRING_MAX_SIZE argument.
		adminPropertyDefs.put("UseDecimalFormatter", new PropertyType(propertyType("UseDecimalFormatter"), STRING_MAX_SIZE));				
		adminPropertyDefs.put("ParseFloatsAsDouble", new PropertyType(propertyType("ParseFloatsAsDouble"), STRING_MAX_SIZE));
		adminPropertyDefs.put("ForceContentBlowout", new PropertyType(propertyType("ForceContentBlowout"), STRING_MAX_SIZE));
		adminPropertyDefs.put("GenerateChangeList", new PropertyType(propertyType("GenerateChangeList"), STRING_MAX_SIZE));
		adminPropertyDefs.put("LegacyNamespaceCounter", new PropertyType(propertyType("LegacyNamespaceCounter"), STRING_MAX_SIZE));
		adminPropertyDefs.put("RetainGlobalVariable", new PropertyType(propertyType("RetainGlobalVariable"), STRING_MAX_SIZE));
		
		// ValidateXMLOnListeners and the four Trx threading flags in this block are boolean-tagged
		// and take STRING_MAX_SIZE.
		adminPropertyDefs.put("ValidateXMLOnListeners", new PropertyType(propertyType("ValidateXMLOnListeners"), STRING_MAX_SIZE));
		adminPropertyDefs.put("TrxBasicThreading", new PropertyType(propertyType("TrxBasicThreading"), STRING_MAX_SIZE));
		adminPropertyDefs.put("TrxUseThreading", new PropertyType(propertyType("TrxUseThreading"), STRING_MAX_SIZE));
		adminPropertyDefs.put("TrxActionThreading", new PropertyType(propertyType("TrxActionThreading"), STRING_MAX_SIZE));
		// TrxCoreThreads, TrxMaxThreads, TrxKeepAliveInMin and TrxBlockingQueueSize are in
		// intProperties, so their tag is "integer". They receive the single STRING_MAX_SIZE
		// argument rather than the lower and upper bound pair used by the other integer-tagged
		// admin entries.
		adminPropertyDefs.put("TrxCoreThreads", new PropertyType(propertyType("TrxCoreThreads"), STRING_MAX_SIZE));
		adminPropertyDefs.put("TrxMaxThreads", new PropertyType(propertyType("TrxMaxThreads"), STRING_MAX_SIZE));
		adminPropertyDefs.put("TrxKeepAliveInMin", new PropertyType(propertyType("TrxKeepAliveInMin"), STRING_MAX_SIZE));
		adminPropertyDefs.put("TrxDirectHandoff", new PropertyType(propertyType("TrxDirectHandoff"), STRING_MAX_SIZE));
		adminPropertyDefs.put("TrxBlockingQueueSize", new PropertyType(propertyType("TrxBlockingQueueSize"), STRING_MAX_SIZE));
		
		// DefaultTransformerLibrary is the last "list" entry, and its allowed values are the
		// transformer library names captured when the class was initialised.
		adminPropertyDefs.put("DefaultTransformerLibrary", new PropertyType(propertyType("DefaultTransformerLibrary"), defaultTransformerLibrary));
		
		
		// Returns the newly built map. Nothing is cached, so every call constructs fresh
		// PropertyType objects, while the three list entries share the static arrays.
		return adminPropertyDefs;
	}
	
	/**
	 * Utility to get Aggregate connector property definitions
	 * @return
	 */
	public static Map<String, PropertyType> getAggregateConnectorPropertyDefinitions() {
		// The aggregate connector exposes only a free-text Description entry, tagged "String"
		// because the name is in no array.
		Map<String, PropertyType> aggConnectorPropertyDefs = new HashMap<String, PropertyType>();
		
		aggConnectorPropertyDefs.put("Description", new PropertyType(propertyType("Description"), STRING_MAX_SIZE));
		
		return aggConnectorPropertyDefs;
	}
	
	/**
	 * Utility to get Simulator connector property definitions
	 * @return
	 */
	public static Map<String, PropertyType> getSimulatorPropertyDefinitions() {
		// Builds two entries in a new map. SimulatorInstanceName takes its tag from
		// propertyType("Description"), which gives "String", the same result its own name would
		// give since neither name is in any array. It is the only entry here passed the extra true
		// argument.
		Map<String, PropertyType> simulatorPropertyDefs = new HashMap<String, PropertyType>();
		
		simulatorPropertyDefs.put("Description", new PropertyType(propertyType("Description"), STRING_MAX_SIZE));
		simulatorPropertyDefs.put("SimulatorInstanceName", new PropertyType(propertyType("Description"), STRING_MAX_SIZE, true));
		
		return simulatorPropertyDefs;
	}
	
	/**
	 * Utility to get PCo Simulator connector property definitions
	 * @return
	 */
	public static Map<String, PropertyType> getPCoSimulatorPropertyDefinitions() {
		// Builds the same two entries, with the same arguments, as
		// getSimulatorPropertyDefinitions, including the true argument on SimulatorInstanceName
		// and its tag taken from "Description".
		Map<String, PropertyType> simulatorPropertyDefs = new HashMap<String, PropertyType>();
		
		simulatorPropertyDefs.put("Description", new PropertyType(propertyType("Description"), STRING_MAX_SIZE));
		simulatorPropertyDefs.put("SimulatorInstanceName", new PropertyType(propertyType("Description"), STRING_MAX_SIZE, true));
		
		return simulatorPropertyDefs;
	}

	/**
	 * Utility to get Xacute connector property definitions
	 * @return
	 */
	public static Map<String, PropertyType> getXacuteConnectorPropertyDefinitions() {
		// Builds a two-entry map: Description tagged "String", and AutoBind tagged "boolean"
		// because it is in boolProperties; both receive STRING_MAX_SIZE.
		Map<String, PropertyType> xacuteConnectorPropertyDefs = new HashMap<String, PropertyType>();
		
		xacuteConnectorPropertyDefs.put("Description", new PropertyType(propertyType("Description"), STRING_MAX_SIZE));
		xacuteConnectorPropertyDefs.put("AutoBind", new PropertyType(propertyType("AutoBind"), STRING_MAX_SIZE));
		
		return xacuteConnectorPropertyDefs;
	}

	/**
	 * Builds fifteen alarm suite entries. The eight numeric ones (DaysRetention, MaxRetryCount,
	 * PoolMax, PoolSize, RetryInterval, Timeout, UseCount, WaitTime) are tagged "integer" and
	 * accept 0 to Integer.MAX_VALUE. The connection and format fields are tagged "String" and
	 * receive STRING_MAX_SIZE.
	 */
	public static Map<String, PropertyType> getAlarmSuitePropertyDefinitions() {
		Map<String, PropertyType> alarmSuitePropertyDefs = new HashMap<String, PropertyType>();

		alarmSuitePropertyDefs.put("DatePrefix", new PropertyType(propertyType("DatePrefix"), STRING_MAX_SIZE));
		alarmSuitePropertyDefs.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		alarmSuitePropertyDefs.put("InternalDateFormat", new PropertyType(propertyType("InternalDateFormat"), STRING_MAX_SIZE));
		alarmSuitePropertyDefs.put("JDBCDriver", new PropertyType(propertyType("JDBCDriver"), STRING_MAX_SIZE));
		alarmSuitePropertyDefs.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		alarmSuitePropertyDefs.put("Password", new PropertyType(propertyType("Password"), STRING_MAX_SIZE));
		alarmSuitePropertyDefs.put("PoolMax", new PropertyType(propertyType("PoolMax"), (double) 0, (double) Integer.MAX_VALUE));
		alarmSuitePropertyDefs.put("PoolSize", new PropertyType(propertyType("PoolSize"), (double) 0, (double) Integer.MAX_VALUE));
		alarmSuitePropertyDefs.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		alarmSuitePropertyDefs.put("ServerURL", new PropertyType(propertyType("ServerURL"), STRING_MAX_SIZE));
		alarmSuitePropertyDefs.put("Timeout", new PropertyType(propertyType("Timeout"), (double) 0, (double) Integer.MAX_VALUE));
		alarmSuitePropertyDefs.put("UseCount", new PropertyType(propertyType("UseCount"), (double) 0, (double) Integer.MAX_VALUE));
		alarmSuitePropertyDefs.put("UserName", new PropertyType(propertyType("UserName"), STRING_MAX_SIZE));
		alarmSuitePropertyDefs.put("ValidationQuery", new PropertyType(propertyType("ValidationQuery"), STRING_MAX_SIZE));
		alarmSuitePropertyDefs.put("WaitTime", new PropertyType(propertyType("WaitTime"), (double) 0, (double) Integer.MAX_VALUE));


		return alarmSuitePropertyDefs;
	}
	
	/**
	 * Builds seventeen entries: the fifteen of getAlarmSuitePropertyDefinitions with the same
	 * arguments, plus DateSuffix and InitCommand, both tagged "String".
	 */
	public static Map<String, PropertyType> getIDBCPropertyDefinitions() {
		Map<String, PropertyType> idbcPropertyDefs = new HashMap<String, PropertyType>();

		idbcPropertyDefs.put("DatePrefix", new PropertyType(propertyType("DatePrefix"), STRING_MAX_SIZE));
		idbcPropertyDefs.put("DateSuffix", new PropertyType(propertyType("DateSuffix"), STRING_MAX_SIZE));
		idbcPropertyDefs.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		idbcPropertyDefs.put("InitCommand", new PropertyType(propertyType("InitCommand"), STRING_MAX_SIZE));
		idbcPropertyDefs.put("InternalDateFormat", new PropertyType(propertyType("InternalDateFormat"), STRING_MAX_SIZE));
		idbcPropertyDefs.put("JDBCDriver", new PropertyType(propertyType("JDBCDriver"), STRING_MAX_SIZE));
		idbcPropertyDefs.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		idbcPropertyDefs.put("Password", new PropertyType(propertyType("Password"), STRING_MAX_SIZE));
		idbcPropertyDefs.put("PoolMax", new PropertyType(propertyType("PoolMax"), (double) 0, (double) Integer.MAX_VALUE));
		idbcPropertyDefs.put("PoolSize", new PropertyType(propertyType("PoolSize"), (double) 0, (double) Integer.MAX_VALUE));
		idbcPropertyDefs.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		idbcPropertyDefs.put("ServerURL", new PropertyType(propertyType("ServerURL"), STRING_MAX_SIZE));
		idbcPropertyDefs.put("Timeout", new PropertyType(propertyType("Timeout"), (double) 0, (double) Integer.MAX_VALUE));
		idbcPropertyDefs.put("UseCount", new PropertyType(propertyType("UseCount"), (double) 0, (double) Integer.MAX_VALUE));
		idbcPropertyDefs.put("UserName", new PropertyType(propertyType("UserName"), STRING_MAX_SIZE));
		idbcPropertyDefs.put("ValidationQuery", new PropertyType(propertyType("ValidationQuery"), STRING_MAX_SIZE));
		idbcPropertyDefs.put("WaitTime", new PropertyType(propertyType("WaitTime"), (double) 0, (double) Integer.MAX_VALUE));


		return idbcPropertyDefs;
	}
	
	/**
	 * Builds seven entries: the date prefix, suffix and format strings, the three retention and
	 * retry integers bounded 0 to Integer.MAX_VALUE, and a data source name.
	 */
	public static Map<String, PropertyType> getDataSourcePropertyDefinitions() {
		Map<String, PropertyType> dataSourcePropertyDefs = new HashMap<String, PropertyType>();

		// The map key is "Datasource" while the tag is computed from "DataSource". Both give
		// "String" because matching ignores case and neither is in any array, but HashMap keys are
		// case-sensitive, so a lookup must use "Datasource".
		dataSourcePropertyDefs.put("Datasource", new PropertyType(propertyType("DataSource"), STRING_MAX_SIZE));
		dataSourcePropertyDefs.put("DatePrefix", new PropertyType(propertyType("DatePrefix"), STRING_MAX_SIZE));
		dataSourcePropertyDefs.put("DateSuffix", new PropertyType(propertyType("DateSuffix"), STRING_MAX_SIZE));
		dataSourcePropertyDefs.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		dataSourcePropertyDefs.put("InternalDateFormat", new PropertyType(propertyType("InternalDateFormat"), STRING_MAX_SIZE));
		dataSourcePropertyDefs.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		dataSourcePropertyDefs.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));

		return dataSourcePropertyDefs;
	}
	
	/**
	 * Builds the IDBC set of entries without InitCommand and with UseOLEDB added, UseOLEDB being
	 * tagged "boolean" because it is in boolProperties.
	 */
	public static Map<String, PropertyType> getInSQLPropertyDefinitions() {
		Map<String, PropertyType> inSQLPropertyDefs = new HashMap<String, PropertyType>();

		inSQLPropertyDefs.put("DatePrefix", new PropertyType(propertyType("DatePrefix"), STRING_MAX_SIZE));
		inSQLPropertyDefs.put("DateSuffix", new PropertyType(propertyType("DateSuffix"), STRING_MAX_SIZE));
		inSQLPropertyDefs.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		inSQLPropertyDefs.put("InternalDateFormat", new PropertyType(propertyType("InternalDateFormat"), STRING_MAX_SIZE));
		inSQLPropertyDefs.put("JDBCDriver", new PropertyType(propertyType("JDBCDriver"), STRING_MAX_SIZE));
		inSQLPropertyDefs.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		inSQLPropertyDefs.put("Password", new PropertyType(propertyType("Password"), STRING_MAX_SIZE));
		inSQLPropertyDefs.put("PoolMax", new PropertyType(propertyType("PoolMax"), (double) 0, (double) Integer.MAX_VALUE));
		inSQLPropertyDefs.put("PoolSize", new PropertyType(propertyType("PoolSize"), (double) 0, (double) Integer.MAX_VALUE));
		inSQLPropertyDefs.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		inSQLPropertyDefs.put("ServerURL", new PropertyType(propertyType("ServerURL"), STRING_MAX_SIZE));
		inSQLPropertyDefs.put("Timeout", new PropertyType(propertyType("Timeout"), (double) 0, (double) Integer.MAX_VALUE));
		inSQLPropertyDefs.put("UseCount", new PropertyType(propertyType("UseCount"), (double) 0, (double) Integer.MAX_VALUE));
		inSQLPropertyDefs.put("UseOLEDB", new PropertyType(propertyType("UseOLEDB"), STRING_MAX_SIZE));
		inSQLPropertyDefs.put("UserName", new PropertyType(propertyType("UserName"), STRING_MAX_SIZE));
		inSQLPropertyDefs.put("ValidationQuery", new PropertyType(propertyType("ValidationQuery"), STRING_MAX_SIZE));
		inSQLPropertyDefs.put("WaitTime", new PropertyType(propertyType("WaitTime"), (double) 0, (double) Integer.MAX_VALUE));

		return inSQLPropertyDefs;
	}
	/**
	 * Builds the historian table definitions. Every table and column-name entry (Current, History,
	 * HistoryEvent, CompressedHistoryEvent, TagInfo, TagList) is in no array, so it is tagged
	 * "String". The connection-pool and retry numbers use 0 to Integer.MAX_VALUE.
	 */
	public static Map<String, PropertyType> getIP21PropertyDefinitions() {
		Map<String, PropertyType> ip21PropertyDefs = new HashMap<String, PropertyType>();

		ip21PropertyDefs.put("CompressedHistoryEventNameColumn", new PropertyType(propertyType("CompressedHistoryEventNameColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("CompressedHistoryEventQualityColumn", new PropertyType(propertyType("CompressedHistoryEventQualityColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("CompressedHistoryEventTable", new PropertyType(propertyType("CompressedHistoryEventTable"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("CompressedHistoryEventTimeColumn", new PropertyType(propertyType("CompressedHistoryEventTimeColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("CompressedHistoryEventValueColumn", new PropertyType(propertyType("CompressedHistoryEventValueColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("CurrentNameColumn", new PropertyType(propertyType("CurrentNameColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("CurrentQualityColumn", new PropertyType(propertyType("CurrentQualityColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("CurrentTable", new PropertyType(propertyType("CurrentTable"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("CurrentTimeColumn", new PropertyType(propertyType("CurrentTimeColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("CurrentValueColumn", new PropertyType(propertyType("CurrentValueColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("DatePrefix", new PropertyType(propertyType("DatePrefix"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("DateSuffix", new PropertyType(propertyType("DateSuffix"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		ip21PropertyDefs.put("HistoryEventNameColumn", new PropertyType(propertyType("HistoryEventNameColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("HistoryEventQualityColumn", new PropertyType(propertyType("HistoryEventQualityColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("HistoryEventTable", new PropertyType(propertyType("HistoryEventTable"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("HistoryEventTimeColumn", new PropertyType(propertyType("HistoryEventTimeColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("HistoryEventValueColumn", new PropertyType(propertyType("HistoryEventValueColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("HistoryNameColumn", new PropertyType(propertyType("HistoryNameColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("HistoryPeriodColumn", new PropertyType(propertyType("HistoryPeriodColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("HistoryQualityColumn", new PropertyType(propertyType("HistoryQualityColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("HistoryTable", new PropertyType(propertyType("HistoryTable"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("HistoryTimeColumn", new PropertyType(propertyType("HistoryTimeColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("HistoryValueColumn", new PropertyType(propertyType("HistoryValueColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("InternalDateFormat", new PropertyType(propertyType("InternalDateFormat"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("JDBCDriver", new PropertyType(propertyType("JDBCDriver"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		ip21PropertyDefs.put("Password", new PropertyType(propertyType("Password"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("PoolMax", new PropertyType(propertyType("PoolMax"), (double) 0, (double) Integer.MAX_VALUE));
		ip21PropertyDefs.put("PoolSize", new PropertyType(propertyType("PoolSize"), (double) 0, (double) Integer.MAX_VALUE));
		ip21PropertyDefs.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		ip21PropertyDefs.put("ServerURL", new PropertyType(propertyType("ServerURL"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("TagInfoDescriptionColumn", new PropertyType(propertyType("TagInfoDescriptionColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("TagInfoMaxRangeColumn", new PropertyType(propertyType("TagInfoMaxRangeColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("TagInfoMinRangeColumn", new PropertyType(propertyType("TagInfoMinRangeColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("TagInfoNameColumn", new PropertyType(propertyType("TagInfoNameColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("TagInfoTable", new PropertyType(propertyType("TagInfoTable"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("TagInfoTypeColumn", new PropertyType(propertyType("TagInfoTypeColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("TagListDescriptionColumn", new PropertyType(propertyType("TagListDescriptionColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("TagListNameColumn", new PropertyType(propertyType("TagListNameColumn"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("TagListTable", new PropertyType(propertyType("TagListTable"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("Timeout", new PropertyType(propertyType("Timeout"), (double) 0, (double) Integer.MAX_VALUE));
		ip21PropertyDefs.put("UseCount", new PropertyType(propertyType("UseCount"), (double) 0, (double) Integer.MAX_VALUE));
		ip21PropertyDefs.put("UserName", new PropertyType(propertyType("UserName"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("ValidationQuery", new PropertyType(propertyType("ValidationQuery"), STRING_MAX_SIZE));
		ip21PropertyDefs.put("WaitTime", new PropertyType(propertyType("WaitTime"), (double) 0, (double) Integer.MAX_VALUE));

		return ip21PropertyDefs;
	}
	
	/**
	 * Builds the OLAP entries. Port here is tagged "integer" and bounded 0 to Integer.MAX_VALUE,
	 * not by PROXY_PORT_MAX_VALUE. UseHTTPS and ResultInNamespace are tagged "boolean", and the
	 * remaining names, including DecimalDelimiter, are tagged "String".
	 */
	public static Map<String, PropertyType> getOLAPPropertyDefinitions() {
		Map<String, PropertyType> olapPropertyDefs = new HashMap<String, PropertyType>();

		olapPropertyDefs.put("Catalog", new PropertyType(propertyType("Catalog"), STRING_MAX_SIZE));
		olapPropertyDefs.put("ColumnNameAttribute", new PropertyType(propertyType("ColumnNameAttribute"), STRING_MAX_SIZE));
		olapPropertyDefs.put("DataSourceInfo", new PropertyType(propertyType("DataSourceInfo"), STRING_MAX_SIZE));
		olapPropertyDefs.put("DataTypeAttribute", new PropertyType(propertyType("DataTypeAttribute"), STRING_MAX_SIZE));
		olapPropertyDefs.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		olapPropertyDefs.put("DecimalDelimiter", new PropertyType(propertyType("DecimalDelimiter"), STRING_MAX_SIZE));
		olapPropertyDefs.put("IP", new PropertyType(propertyType("IP"), STRING_MAX_SIZE));
		olapPropertyDefs.put("InternalDateFormat", new PropertyType(propertyType("InternalDateFormat"), STRING_MAX_SIZE));
		olapPropertyDefs.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		olapPropertyDefs.put("Password", new PropertyType(propertyType("Password"), STRING_MAX_SIZE));
		olapPropertyDefs.put("Port", new PropertyType(propertyType("Port"), (double) 0, (double) Integer.MAX_VALUE));
		olapPropertyDefs.put("ResultInNamespace", new PropertyType(propertyType("ResultInNamespace"), STRING_MAX_SIZE));
		olapPropertyDefs.put("UseHTTPS", new PropertyType(propertyType("UseHTTPS"), STRING_MAX_SIZE));
		olapPropertyDefs.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		olapPropertyDefs.put("UserName", new PropertyType(propertyType("UserName"), STRING_MAX_SIZE));
		olapPropertyDefs.put("WebService", new PropertyType(propertyType("WebService"), STRING_MAX_SIZE));

		return olapPropertyDefs;
	}
	
	/**
	 * Builds ten OLEDB entries; Port and QueryTimeout are "integer" with 0 to Integer.MAX_VALUE,
	 * and Writable is "boolean".
	 */
	public static Map<String, PropertyType> getOLEDBPropertyDefinitions() {
		Map<String, PropertyType> oledbPropertyDefs = new HashMap<String, PropertyType>();

		oledbPropertyDefs.put("DatePrefix", new PropertyType(propertyType("DatePrefix"), STRING_MAX_SIZE));
		oledbPropertyDefs.put("DateSuffix", new PropertyType(propertyType("DateSuffix"), STRING_MAX_SIZE));
		oledbPropertyDefs.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		oledbPropertyDefs.put("IP", new PropertyType(propertyType("IP"), STRING_MAX_SIZE));
		oledbPropertyDefs.put("InternalDateFormat", new PropertyType(propertyType("InternalDateFormat"), STRING_MAX_SIZE));
		oledbPropertyDefs.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		oledbPropertyDefs.put("Port", new PropertyType(propertyType("Port"), (double) 0, (double) Integer.MAX_VALUE));
		oledbPropertyDefs.put("QueryTimeout", new PropertyType(propertyType("QueryTimeout"), (double) 0, (double) Integer.MAX_VALUE));
		oledbPropertyDefs.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		oledbPropertyDefs.put("Writable", new PropertyType(propertyType("Writable"), STRING_MAX_SIZE));

		return oledbPropertyDefs;
	}
	
	/**
	 * Builds the open connector entries. Query texts, column names and the Float, Integer and
	 * String type indicators are in no array, so they are tagged "String" with STRING_MAX_SIZE.
	 * The pool, timeout and retry numbers are "integer" from 0 to Integer.MAX_VALUE.
	 */
	public static Map<String, PropertyType> getOpenConnectorPropertyDefinitions() {
		Map<String, PropertyType> openConnPropertyDefs = new HashMap<String, PropertyType>();

		openConnPropertyDefs.put("CurrentNameColumn", new PropertyType(propertyType("CurrentNameColumn"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("CurrentQuery", new PropertyType(propertyType("CurrentQuery"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("CurrentTimeColumn", new PropertyType(propertyType("CurrentTimeColumn"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("CurrentValueColumn", new PropertyType(propertyType("CurrentValueColumn"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("DatePrefix", new PropertyType(propertyType("DatePrefix"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("DateSuffix", new PropertyType(propertyType("DateSuffix"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		openConnPropertyDefs.put("FloatTypeIndicator", new PropertyType(propertyType("FloatTypeIndicator"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("GroupListNameColumn", new PropertyType(propertyType("GroupListNameColumn"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("GroupListParentColumn", new PropertyType(propertyType("GroupListParentColumn"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("GroupListQuery", new PropertyType(propertyType("GroupListQuery"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("HistoryEventNameColumn", new PropertyType(propertyType("HistoryEventNameColumn"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("HistoryEventQuery", new PropertyType(propertyType("HistoryEventQuery"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("HistoryEventTimeColumn", new PropertyType(propertyType("HistoryEventTimeColumn"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("HistoryEventValueColumn", new PropertyType(propertyType("HistoryEventValueColumn"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("HistoryNameColumn", new PropertyType(propertyType("HistoryNameColumn"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("HistoryQuery", new PropertyType(propertyType("HistoryQuery"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("HistoryTimeColumn", new PropertyType(propertyType("HistoryTimeColumn"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("HistoryValueColumn", new PropertyType(propertyType("HistoryValueColumn"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("IntegerTypeIndicator", new PropertyType(propertyType("IntegerTypeIndicator"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("InternalDateFormat", new PropertyType(propertyType("InternalDateFormat"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("JDBCDriver", new PropertyType(propertyType("JDBCDriver"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		openConnPropertyDefs.put("Password", new PropertyType(propertyType("Password"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("PoolMax", new PropertyType(propertyType("PoolMax"), (double) 0, (double) Integer.MAX_VALUE));
		openConnPropertyDefs.put("PoolSize", new PropertyType(propertyType("PoolSize"), (double) 0, (double) Integer.MAX_VALUE));
		openConnPropertyDefs.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		openConnPropertyDefs.put("ServerURL", new PropertyType(propertyType("ServerURL"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("StringTypeIndicator", new PropertyType(propertyType("StringTypeIndicator"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("TagInfoDescriptionColumn", new PropertyType(propertyType("TagInfoDescriptionColumn"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("TagInfoMaxRangeColumn", new PropertyType(propertyType("TagInfoMaxRangeColumn"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("TagInfoMinRangeColumn", new PropertyType(propertyType("TagInfoMinRangeColumn"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("TagInfoNameColumn", new PropertyType(propertyType("TagInfoNameColumn"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("TagInfoQuery", new PropertyType(propertyType("TagInfoQuery"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("TagInfoTypeColumn", new PropertyType(propertyType("TagInfoTypeColumn"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("TagListDescriptionColumn", new PropertyType(propertyType("TagListDescriptionColumn"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("TagListNameColumn", new PropertyType(propertyType("TagListNameColumn"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("TagListQuery", new PropertyType(propertyType("TagListQuery"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("Timeout", new PropertyType(propertyType("Timeout"), (double) 0, (double) Integer.MAX_VALUE));
		openConnPropertyDefs.put("UseCount", new PropertyType(propertyType("UseCount"), (double) 0, (double) Integer.MAX_VALUE));
		openConnPropertyDefs.put("UserName", new PropertyType(propertyType("UserName"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("ValidationQuery", new PropertyType(propertyType("ValidationQuery"), STRING_MAX_SIZE));
		openConnPropertyDefs.put("WaitTime", new PropertyType(propertyType("WaitTime"), (double) 0, (double) Integer.MAX_VALUE));

		return openConnPropertyDefs;
	}
	
	/**
	 * Builds the same historian table and column entries as getIP21PropertyDefinitions, minus the
	 * JDBC driver, pool, credential, server and validation entries, and adds IP, Port,
	 * QueryTimeout and the boolean Writable.
	 */
	public static Map<String, PropertyType> getIP21OLEDBPropertyDefinition() {
		Map<String, PropertyType> ip21OLEDBPropertyDefs = new HashMap<String, PropertyType>();

		ip21OLEDBPropertyDefs.put("CompressedHistoryEventNameColumn", new PropertyType(propertyType("CompressedHistoryEventNameColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("CompressedHistoryEventQualityColumn", new PropertyType(propertyType("CompressedHistoryEventQualityColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("CompressedHistoryEventTable", new PropertyType(propertyType("CompressedHistoryEventTable"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("CompressedHistoryEventTimeColumn", new PropertyType(propertyType("CompressedHistoryEventTimeColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("CompressedHistoryEventValueColumn", new PropertyType(propertyType("CompressedHistoryEventValueColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("CurrentNameColumn", new PropertyType(propertyType("CurrentNameColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("CurrentQualityColumn", new PropertyType(propertyType("CurrentQualityColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("CurrentTable", new PropertyType(propertyType("CurrentTable"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("CurrentTimeColumn", new PropertyType(propertyType("CurrentTimeColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("CurrentValueColumn", new PropertyType(propertyType("CurrentValueColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("DatePrefix", new PropertyType(propertyType("DatePrefix"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("DateSuffix", new PropertyType(propertyType("DateSuffix"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		ip21OLEDBPropertyDefs.put("HistoryEventNameColumn", new PropertyType(propertyType("HistoryEventNameColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("HistoryEventQualityColumn", new PropertyType(propertyType("HistoryEventQualityColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("HistoryEventTable", new PropertyType(propertyType("HistoryEventTable"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("HistoryEventTimeColumn", new PropertyType(propertyType("HistoryEventTimeColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("HistoryEventValueColumn", new PropertyType(propertyType("HistoryEventValueColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("HistoryNameColumn", new PropertyType(propertyType("HistoryNameColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("HistoryPeriodColumn", new PropertyType(propertyType("HistoryPeriodColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("HistoryQualityColumn", new PropertyType(propertyType("HistoryQualityColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("HistoryTable", new PropertyType(propertyType("HistoryTable"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("HistoryTimeColumn", new PropertyType(propertyType("HistoryTimeColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("HistoryValueColumn", new PropertyType(propertyType("HistoryValueColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("IP", new PropertyType(propertyType("IP"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("InternalDateFormat", new PropertyType(propertyType("InternalDateFormat"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		ip21OLEDBPropertyDefs.put("Port", new PropertyType(propertyType("Port"), (double) 0, (double) Integer.MAX_VALUE));
		ip21OLEDBPropertyDefs.put("QueryTimeout", new PropertyType(propertyType("QueryTimeout"), (double) 0, (double) Integer.MAX_VALUE));
		ip21OLEDBPropertyDefs.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		ip21OLEDBPropertyDefs.put("TagInfoDescriptionColumn", new PropertyType(propertyType("TagInfoDescriptionColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("TagInfoMaxRangeColumn", new PropertyType(propertyType("TagInfoMaxRangeColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("TagInfoMinRangeColumn", new PropertyType(propertyType("TagInfoMinRangeColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("TagInfoNameColumn", new PropertyType(propertyType("TagInfoNameColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("TagInfoTable", new PropertyType(propertyType("TagInfoTable"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("TagInfoTypeColumn", new PropertyType(propertyType("TagInfoTypeColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("TagListDescriptionColumn", new PropertyType(propertyType("TagListDescriptionColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("TagListNameColumn", new PropertyType(propertyType("TagListNameColumn"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("TagListTable", new PropertyType(propertyType("TagListTable"), STRING_MAX_SIZE));
		ip21OLEDBPropertyDefs.put("Writable", new PropertyType(propertyType("Writable"), STRING_MAX_SIZE));

		
		return ip21OLEDBPropertyDefs;
	}
	
	/**
	 * Builds seven entries, the OLEDB set minus DatePrefix, DateSuffix and InternalDateFormat. All
	 * numeric entries accept 0 to Integer.MAX_VALUE.
	 */
	public static Map<String, PropertyType> getUDCPropertyDefinition() {
		
		Map<String, PropertyType> udcPropertyDefs = new HashMap<String, PropertyType>();

		udcPropertyDefs.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		udcPropertyDefs.put("IP", new PropertyType(propertyType("IP"), STRING_MAX_SIZE));
		udcPropertyDefs.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		udcPropertyDefs.put("Port", new PropertyType(propertyType("Port"), (double) 0, (double) Integer.MAX_VALUE));
		udcPropertyDefs.put("QueryTimeout", new PropertyType(propertyType("QueryTimeout"), (double) 0, (double) Integer.MAX_VALUE));
		udcPropertyDefs.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		udcPropertyDefs.put("Writable", new PropertyType(propertyType("Writable"), STRING_MAX_SIZE));
		
		return udcPropertyDefs;
		
	}
	
	/**
	 * Builds eleven entries: retention and retry integers, the remote server, login name and
	 * password strings, Protocol, IP, Port, the boolean LegacyURL and TZOffset. The virtual IDBC,
	 * OLAP, TAG, Xacute, PCo, MDO, ETC and KPI builders repeat these same eleven lines separately,
	 * so a change here does not reach them.
	 */
	public static Map<String, PropertyType> getVirtualAlarmPropertyDefinition() {

		Map<String, PropertyType> virtualAlarmPropertyDefs = new HashMap<String, PropertyType>();

		virtualAlarmPropertyDefs.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		virtualAlarmPropertyDefs.put("IP", new PropertyType(propertyType("IP"), STRING_MAX_SIZE));
		virtualAlarmPropertyDefs.put("LegacyURL", new PropertyType(propertyType("LegacyURL"), STRING_MAX_SIZE));
		virtualAlarmPropertyDefs.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		virtualAlarmPropertyDefs.put("Port", new PropertyType(propertyType("Port"), (double) 0, (double) Integer.MAX_VALUE));
		virtualAlarmPropertyDefs.put("Protocol", new PropertyType(propertyType("Protocol"), STRING_MAX_SIZE));
		virtualAlarmPropertyDefs.put("RemoteLoginName", new PropertyType(propertyType("RemoteLoginName"), STRING_MAX_SIZE));
		virtualAlarmPropertyDefs.put("RemoteLoginPassword", new PropertyType(propertyType("RemoteLoginPassword"), STRING_MAX_SIZE));
		virtualAlarmPropertyDefs.put("RemoteServerName", new PropertyType(propertyType("RemoteServerName"), STRING_MAX_SIZE));
		virtualAlarmPropertyDefs.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		// TZOffset is tagged "integer" with a lower bound of 0, so a negative offset lies outside
		// its range.
		virtualAlarmPropertyDefs.put("TZOffset", new PropertyType(propertyType("TZOffset"), (double) 0, (double) Integer.MAX_VALUE));

		return virtualAlarmPropertyDefs;
	}
	
	
	/**
	 * Builds the same eleven entries as getVirtualAlarmPropertyDefinition, with identical tags and
	 * bounds.
	 */
	public static Map<String, PropertyType> getVirtualIDBCPropertyDefinition() {

		Map<String, PropertyType> virtualIDBCPropertyDefs = new HashMap<String, PropertyType>();

		virtualIDBCPropertyDefs.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		virtualIDBCPropertyDefs.put("IP", new PropertyType(propertyType("IP"), STRING_MAX_SIZE));
		virtualIDBCPropertyDefs.put("LegacyURL", new PropertyType(propertyType("LegacyURL"), STRING_MAX_SIZE));
		virtualIDBCPropertyDefs.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		virtualIDBCPropertyDefs.put("Port", new PropertyType(propertyType("Port"), (double) 0, (double) Integer.MAX_VALUE));
		virtualIDBCPropertyDefs.put("Protocol", new PropertyType(propertyType("Protocol"), STRING_MAX_SIZE));
		virtualIDBCPropertyDefs.put("RemoteLoginName", new PropertyType(propertyType("RemoteLoginName"), STRING_MAX_SIZE));
		virtualIDBCPropertyDefs.put("RemoteLoginPassword", new PropertyType(propertyType("RemoteLoginPassword"), STRING_MAX_SIZE));
		virtualIDBCPropertyDefs.put("RemoteServerName", new PropertyType(propertyType("RemoteServerName"), STRING_MAX_SIZE));
		virtualIDBCPropertyDefs.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		virtualIDBCPropertyDefs.put("TZOffset", new PropertyType(propertyType("TZOffset"), (double) 0, (double) Integer.MAX_VALUE));

		return virtualIDBCPropertyDefs;
	}
	
	/**
	 * Builds the same eleven entries as getVirtualAlarmPropertyDefinition, with identical tags and
	 * bounds.
	 */
	public static Map<String, PropertyType> getVirtualOLAPPropertyDefinition() {

		Map<String, PropertyType> virtualOLAPPropertyDefs = new HashMap<String, PropertyType>();

		virtualOLAPPropertyDefs.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		virtualOLAPPropertyDefs.put("IP", new PropertyType(propertyType("IP"), STRING_MAX_SIZE));
		virtualOLAPPropertyDefs.put("LegacyURL", new PropertyType(propertyType("LegacyURL"), STRING_MAX_SIZE));
		virtualOLAPPropertyDefs.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		virtualOLAPPropertyDefs.put("Port", new PropertyType(propertyType("Port"), (double) 0, (double) Integer.MAX_VALUE));
		virtualOLAPPropertyDefs.put("Protocol", new PropertyType(propertyType("Protocol"), STRING_MAX_SIZE));
		virtualOLAPPropertyDefs.put("RemoteLoginName", new PropertyType(propertyType("RemoteLoginName"), STRING_MAX_SIZE));
		virtualOLAPPropertyDefs.put("RemoteLoginPassword", new PropertyType(propertyType("RemoteLoginPassword"), STRING_MAX_SIZE));
		virtualOLAPPropertyDefs.put("RemoteServerName", new PropertyType(propertyType("RemoteServerName"), STRING_MAX_SIZE));
		virtualOLAPPropertyDefs.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		virtualOLAPPropertyDefs.put("TZOffset", new PropertyType(propertyType("TZOffset"), (double) 0, (double) Integer.MAX_VALUE));

		return virtualOLAPPropertyDefs;
	}
	
	/**
	 * Builds the same eleven entries as getVirtualAlarmPropertyDefinition, with identical tags and
	 * bounds.
	 */
	public static Map<String, PropertyType> getVirtualTAGPropertyDefinition() {

		Map<String, PropertyType> virtualTAGPropertyDefs = new HashMap<String, PropertyType>();

		virtualTAGPropertyDefs.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		virtualTAGPropertyDefs.put("IP", new PropertyType(propertyType("IP"), STRING_MAX_SIZE));
		virtualTAGPropertyDefs.put("LegacyURL", new PropertyType(propertyType("LegacyURL"), STRING_MAX_SIZE));
		virtualTAGPropertyDefs.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		virtualTAGPropertyDefs.put("Port", new PropertyType(propertyType("Port"), (double) 0, (double) Integer.MAX_VALUE));
		virtualTAGPropertyDefs.put("Protocol", new PropertyType(propertyType("Protocol"), STRING_MAX_SIZE));
		virtualTAGPropertyDefs.put("RemoteLoginName", new PropertyType(propertyType("RemoteLoginName"), STRING_MAX_SIZE));
		virtualTAGPropertyDefs.put("RemoteLoginPassword", new PropertyType(propertyType("RemoteLoginPassword"), STRING_MAX_SIZE));
		virtualTAGPropertyDefs.put("RemoteServerName", new PropertyType(propertyType("RemoteServerName"), STRING_MAX_SIZE));
		virtualTAGPropertyDefs.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		virtualTAGPropertyDefs.put("TZOffset", new PropertyType(propertyType("TZOffset"), (double) 0, (double) Integer.MAX_VALUE));

		return virtualTAGPropertyDefs;
	}
	
	/**
	 * Builds eight entries: the virtual set without DaysRetention, MaxRetryCount and
	 * RetryInterval.
	 */
	public static Map<String, PropertyType> getVirtualXMLPropertyDefinition() {

		Map<String, PropertyType> virtualXMLPropertyDefs = new HashMap<String, PropertyType>();

		virtualXMLPropertyDefs.put("IP", new PropertyType(propertyType("IP"), STRING_MAX_SIZE));
		virtualXMLPropertyDefs.put("LegacyURL", new PropertyType(propertyType("LegacyURL"), STRING_MAX_SIZE));
		virtualXMLPropertyDefs.put("Port", new PropertyType(propertyType("Port"), (double) 0, (double) Integer.MAX_VALUE));
		virtualXMLPropertyDefs.put("Protocol", new PropertyType(propertyType("Protocol"), STRING_MAX_SIZE));
		virtualXMLPropertyDefs.put("RemoteLoginName", new PropertyType(propertyType("RemoteLoginName"), STRING_MAX_SIZE));
		virtualXMLPropertyDefs.put("RemoteLoginPassword", new PropertyType(propertyType("RemoteLoginPassword"), STRING_MAX_SIZE));
		virtualXMLPropertyDefs.put("RemoteServerName", new PropertyType(propertyType("RemoteServerName"), STRING_MAX_SIZE));
		virtualXMLPropertyDefs.put("TZOffset", new PropertyType(propertyType("TZOffset"), (double) 0, (double) Integer.MAX_VALUE));

		return virtualXMLPropertyDefs;
	}
	
	/**
	 * Builds the same eleven entries as getVirtualAlarmPropertyDefinition, stored in a local map
	 * variable of its own.
	 */
	public static Map<String, PropertyType> getVirtualXacutePropertyDefinition() {

		Map<String, PropertyType> virtualTAGPropertyDefs = new HashMap<String, PropertyType>();

		virtualTAGPropertyDefs.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		virtualTAGPropertyDefs.put("IP", new PropertyType(propertyType("IP"), STRING_MAX_SIZE));
		virtualTAGPropertyDefs.put("LegacyURL", new PropertyType(propertyType("LegacyURL"), STRING_MAX_SIZE));
		virtualTAGPropertyDefs.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		virtualTAGPropertyDefs.put("Port", new PropertyType(propertyType("Port"), (double) 0, (double) Integer.MAX_VALUE));
		virtualTAGPropertyDefs.put("Protocol", new PropertyType(propertyType("Protocol"), STRING_MAX_SIZE));
		virtualTAGPropertyDefs.put("RemoteLoginName", new PropertyType(propertyType("RemoteLoginName"), STRING_MAX_SIZE));
		virtualTAGPropertyDefs.put("RemoteLoginPassword", new PropertyType(propertyType("RemoteLoginPassword"), STRING_MAX_SIZE));
		virtualTAGPropertyDefs.put("RemoteServerName", new PropertyType(propertyType("RemoteServerName"), STRING_MAX_SIZE));
		virtualTAGPropertyDefs.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		virtualTAGPropertyDefs.put("TZOffset", new PropertyType(propertyType("TZOffset"), (double) 0, (double) Integer.MAX_VALUE));

		return virtualTAGPropertyDefs;
	}
	
	/**
	 * Builds the same eleven entries as getVirtualAlarmPropertyDefinition, with identical tags and
	 * bounds.
	 */
	public static Map<String, PropertyType> getVirtualPCoPropertyDefinition() {

		Map<String, PropertyType> virtualPCoPropertyDefs = new HashMap<String, PropertyType>();

		virtualPCoPropertyDefs.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		virtualPCoPropertyDefs.put("IP", new PropertyType(propertyType("IP"), STRING_MAX_SIZE));
		virtualPCoPropertyDefs.put("LegacyURL", new PropertyType(propertyType("LegacyURL"), STRING_MAX_SIZE));
		virtualPCoPropertyDefs.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		virtualPCoPropertyDefs.put("Port", new PropertyType(propertyType("Port"), (double) 0, (double) Integer.MAX_VALUE));
		virtualPCoPropertyDefs.put("Protocol", new PropertyType(propertyType("Protocol"), STRING_MAX_SIZE));
		virtualPCoPropertyDefs.put("RemoteLoginName", new PropertyType(propertyType("RemoteLoginName"), STRING_MAX_SIZE));
		virtualPCoPropertyDefs.put("RemoteLoginPassword", new PropertyType(propertyType("RemoteLoginPassword"), STRING_MAX_SIZE));
		virtualPCoPropertyDefs.put("RemoteServerName", new PropertyType(propertyType("RemoteServerName"), STRING_MAX_SIZE));
		virtualPCoPropertyDefs.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		virtualPCoPropertyDefs.put("TZOffset", new PropertyType(propertyType("TZOffset"), (double) 0, (double) Integer.MAX_VALUE));

		return virtualPCoPropertyDefs;
	}
	
	
	/**
	 * Builds the same eleven entries as getVirtualAlarmPropertyDefinition, with identical tags and
	 * bounds.
	 */
	public static Map<String, PropertyType> getVirtualMDOPropertyDefinition() {

		Map<String, PropertyType> virtualMDOPropertyDefs = new HashMap<String, PropertyType>();

		virtualMDOPropertyDefs.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		virtualMDOPropertyDefs.put("IP", new PropertyType(propertyType("IP"), STRING_MAX_SIZE));
		virtualMDOPropertyDefs.put("LegacyURL", new PropertyType(propertyType("LegacyURL"), STRING_MAX_SIZE));
		virtualMDOPropertyDefs.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		virtualMDOPropertyDefs.put("Port", new PropertyType(propertyType("Port"), (double) 0, (double) Integer.MAX_VALUE));
		virtualMDOPropertyDefs.put("Protocol", new PropertyType(propertyType("Protocol"), STRING_MAX_SIZE));
		virtualMDOPropertyDefs.put("RemoteLoginName", new PropertyType(propertyType("RemoteLoginName"), STRING_MAX_SIZE));
		virtualMDOPropertyDefs.put("RemoteLoginPassword", new PropertyType(propertyType("RemoteLoginPassword"), STRING_MAX_SIZE));
		virtualMDOPropertyDefs.put("RemoteServerName", new PropertyType(propertyType("RemoteServerName"), STRING_MAX_SIZE));
		virtualMDOPropertyDefs.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		virtualMDOPropertyDefs.put("TZOffset", new PropertyType(propertyType("TZOffset"), (double) 0, (double) Integer.MAX_VALUE));

		return virtualMDOPropertyDefs;
	}
	
	/**
	 * Returns a new empty map, so a caller iterating the definitions for this connector finds
	 * none.
	 */
	public static Map<String, PropertyType> getXMLConnPropertyDefinition() {
		Map<String, PropertyType> xmlConnPropertyDefs = new HashMap<String, PropertyType>();

		return xmlConnPropertyDefs;
	}
	
	/**
	 * Builds the BC connection entries using upper-case keys. Because matching ignores case, PORT
	 * is tagged "integer" via "Port", SSL is "boolean", and CONNECTION_TIMEOUT and READ_TIMEOUT
	 * are "integer" with a minimum of 1. DESCRIPTION and LANGUAGE are "String" because no array
	 * lists them in any casing.
	 */
	public static Map<String, PropertyType> getBCConnPropertyDefinition() {
		Map<String, PropertyType> propertyDef = new HashMap<String, PropertyType>();
		
		propertyDef.put("DESCRIPTION", new PropertyType(propertyType("DESCRIPTION"), STRING_MAX_SIZE));
		propertyDef.put("BC_LOGICAL_SYSTEM_NAME", new PropertyType(propertyType("BC_LOGICAL_SYSTEM_NAME"), STRING_MAX_SIZE));
		propertyDef.put("SAP_LOGICAL_SYSTEM_NAME", new PropertyType(propertyType("SAP_LOGICAL_SYSTEM_NAME"), STRING_MAX_SIZE));
		propertyDef.put("SERVER", new PropertyType(propertyType("SERVER"), STRING_MAX_SIZE));
		propertyDef.put("SERVER_ALIAS", new PropertyType(propertyType("SERVER_ALIAS"), STRING_MAX_SIZE));
		propertyDef.put("PORT", new PropertyType(propertyType("PORT"), (double) 0, (double) Integer.MAX_VALUE));
		propertyDef.put("CONNECTION_TIMEOUT", new PropertyType(propertyType("CONNECTION_TIMEOUT"), (double) 1, (double) Integer.MAX_VALUE));
		propertyDef.put("READ_TIMEOUT", new PropertyType(propertyType("READ_TIMEOUT"), (double) 1, (double) Integer.MAX_VALUE));
		propertyDef.put("SSL", new PropertyType(propertyType("SSL"), STRING_MAX_SIZE));
		propertyDef.put("LANGUAGE", new PropertyType(propertyType("LANGUAGE"), STRING_MAX_SIZE));
		
		return propertyDef;
	
	}
	
	/**
	 * Builds the WAS connection entries, which follow the BC pattern without the logical system
	 * names and add CLIENT ("String") and SSO ("boolean").
	 */
	public static Map<String, PropertyType> getWASConnPropertyDefinition() {
		Map<String, PropertyType> propertyDef = new HashMap<String, PropertyType>();
		
		propertyDef.put("DESCRIPTION", new PropertyType(propertyType("DESCRIPTION"), STRING_MAX_SIZE));
		propertyDef.put("SERVER", new PropertyType(propertyType("SERVER"), STRING_MAX_SIZE));
		propertyDef.put("CLIENT", new PropertyType(propertyType("CLIENT"), STRING_MAX_SIZE));
		propertyDef.put("PORT", new PropertyType(propertyType("PORT"), (double) 0, (double) Integer.MAX_VALUE));
		propertyDef.put("CONNECTION_TIMEOUT", new PropertyType(propertyType("CONNECTION_TIMEOUT"), (double) 1, (double) Integer.MAX_VALUE));
		propertyDef.put("READ_TIMEOUT", new PropertyType(propertyType("READ_TIMEOUT"), (double) 1, (double) Integer.MAX_VALUE));
		propertyDef.put("SSL", new PropertyType(propertyType("SSL"), STRING_MAX_SIZE));
		propertyDef.put("SSO", new PropertyType(propertyType("SSO"), STRING_MAX_SIZE));
		propertyDef.put("LANGUAGE", new PropertyType(propertyType("LANGUAGE"), STRING_MAX_SIZE));
		
		return propertyDef;
	
	}
	
	/**
	 * Builds the JCO entries. POOL_SIZE is "integer" with a minimum of 1 and USELOGON_GROUP is
	 * "boolean"; LOGON_GROUP is "String" because matching needs the whole name.
	 */
	public static Map<String, PropertyType> getJCOConnPropertyDefinition() {
		Map<String, PropertyType> propertyDef = new HashMap<String, PropertyType>();

		propertyDef.put("DESCRIPTION", new PropertyType(propertyType("DESCRIPTION"), STRING_MAX_SIZE));
		propertyDef.put("SERVER", new PropertyType(propertyType("SERVER"), STRING_MAX_SIZE));
		propertyDef.put("CLIENT", new PropertyType(propertyType("CLIENT"), STRING_MAX_SIZE));
		propertyDef.put("SYSTEM", new PropertyType(propertyType("SYSTEM"), STRING_MAX_SIZE));
		propertyDef.put("POOL_SIZE", new PropertyType(propertyType("POOL_SIZE"), (double) 1, (double) Integer.MAX_VALUE));
		propertyDef.put("SSO", new PropertyType(propertyType("SSO"), STRING_MAX_SIZE));
		propertyDef.put("LANGUAGE", new PropertyType(propertyType("LANGUAGE"), STRING_MAX_SIZE));
		propertyDef.put("USELOGON_GROUP", new PropertyType(propertyType("USELOGON_GROUP"), STRING_MAX_SIZE));
		propertyDef.put("R3NAME", new PropertyType(propertyType("R3NAME"), STRING_MAX_SIZE));
		propertyDef.put("LOGON_GROUP", new PropertyType(propertyType("LOGON_GROUP"), STRING_MAX_SIZE));

		return propertyDef;
	}
	
	/**
	 * Builds the FTP entries. MODE is the "list" entry with ftpModes as its allowed values,
	 * PASSIVE_MODE is "boolean", and CONNECTION_TIMEOUT is "integer" with a minimum of 1.
	 */
	public static Map<String, PropertyType> getFTPConnPropertyDefinition() {
		Map<String, PropertyType> propertyDef = new HashMap<String, PropertyType>();
		
		propertyDef.put("DESCRIPTION", new PropertyType(propertyType("DESCRIPTION"), STRING_MAX_SIZE));
		propertyDef.put("SERVER", new PropertyType(propertyType("SERVER"), STRING_MAX_SIZE));
		propertyDef.put("PORT", new PropertyType(propertyType("PORT"), (double) 0, (double) Integer.MAX_VALUE));
		propertyDef.put("PASSIVE_MODE", new PropertyType(propertyType("PASSIVE_MODE"), STRING_MAX_SIZE));
		propertyDef.put("MODE", new PropertyType(propertyType("MODE"), ftpModes));
		propertyDef.put("CONNECTION_TIMEOUT", new PropertyType(propertyType("CONNECTION_TIMEOUT"), (double) 1, (double) Integer.MAX_VALUE));
		
		return propertyDef;
	}
	
	/**
	 * Builds six mail entries. PORT is "integer" from 0, the two timeouts are "integer" from 1,
	 * and PROTOCOL is in no array, so it is "String".
	 */
	public static Map<String, PropertyType> getMailConnPropertyDefinition() {
		Map<String, PropertyType> propertyDef = new HashMap<String, PropertyType>();
		
		propertyDef.put("DESCRIPTION", new PropertyType(propertyType("DESCRIPTION"), STRING_MAX_SIZE));
		propertyDef.put("SERVER", new PropertyType(propertyType("SERVER"), STRING_MAX_SIZE));
		propertyDef.put("PORT", new PropertyType(propertyType("PORT"), (double) 0, (double) Integer.MAX_VALUE));
		propertyDef.put("CONNECTION_TIMEOUT", new PropertyType(propertyType("CONNECTION_TIMEOUT"), (double) 1, (double) Integer.MAX_VALUE));
		propertyDef.put("READ_TIMEOUT", new PropertyType(propertyType("READ_TIMEOUT"), (double) 1, (double) Integer.MAX_VALUE));
		propertyDef.put("PROTOCOL", new PropertyType(propertyType("PROTOCOL"), STRING_MAX_SIZE));
		
		return propertyDef;
	}
	
	/**
	 * Builds four JMS entries, all in no array, so each is tagged "String" with STRING_MAX_SIZE.
	 */
	public static Map<String, PropertyType> getJMSConnPropertyDefinition() {
		Map<String, PropertyType> propertyDef = new HashMap<String, PropertyType>();
		
		propertyDef.put("DESCRIPTION", new PropertyType(propertyType("DESCRIPTION"), STRING_MAX_SIZE));
		propertyDef.put("URL", new PropertyType(propertyType("URL"), STRING_MAX_SIZE));
		propertyDef.put("JNDI_CONTEXT_PROVIDER", new PropertyType(propertyType("JNDI_CONTEXT_PROVIDER"), STRING_MAX_SIZE));
		propertyDef.put("JNDI_FACTORY_CONTEXT", new PropertyType(propertyType("JNDI_FACTORY_CONTEXT"), STRING_MAX_SIZE));
		
		return propertyDef;
	}
	
	/**
	 * Builds three EJB entries: DESCRIPTION and SERVER as "String", and PORT as "integer" from 0
	 * to Integer.MAX_VALUE.
	 */
	public static Map<String, PropertyType> getEJBConnPropertyDefinition() {
		Map<String, PropertyType> propertyDef = new HashMap<String, PropertyType>();
		
		propertyDef.put("DESCRIPTION", new PropertyType(propertyType("DESCRIPTION"), STRING_MAX_SIZE));
		propertyDef.put("SERVER", new PropertyType(propertyType("SERVER"), STRING_MAX_SIZE));
		propertyDef.put("PORT", new PropertyType(propertyType("PORT"), (double) 0, (double) Integer.MAX_VALUE));
		
		return propertyDef;
	}
	
	/**
	 * Builds seven entries: date prefix, suffix and format strings, Description, and the three
	 * retention and retry integers bounded 0 to Integer.MAX_VALUE. getKPIConnPropertyDefinition
	 * builds the identical set.
	 */
	public static Map<String, PropertyType> getMDOConnPropertyDefinition() {
		Map<String, PropertyType> propertyDef = new HashMap<String, PropertyType>();
		
		propertyDef.put("DatePrefix", new PropertyType(propertyType("DatePrefix"), STRING_MAX_SIZE));
		propertyDef.put("DateSuffix", new PropertyType(propertyType("DateSuffix"), STRING_MAX_SIZE));
		propertyDef.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		propertyDef.put("Description", new PropertyType(propertyType("Description"), STRING_MAX_SIZE));
		propertyDef.put("InternalDateFormat", new PropertyType(propertyType("InternalDateFormat"), STRING_MAX_SIZE));
		propertyDef.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		propertyDef.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		
		return propertyDef;
	}
	
	/**
	 * Builds the PCo connection entries. UseSSL and Writable are "boolean", and QueryTimeout,
	 * DaysRetention, MaxRetryCount and RetryInterval are "integer" from 0 to Integer.MAX_VALUE.
	 */
	public static Map<String, PropertyType> getPCOConnPropertyDefinition() {
		Map<String, PropertyType> propertyDef = new HashMap<String, PropertyType>();
		
		propertyDef.put("AgentIP", new PropertyType(propertyType("AgentIP"), STRING_MAX_SIZE));
		// AgentPort and WebSocketPort are limited to 0 through 32768.0. Their names are not in
		// intProperties, whose matching compares the whole name, so their tag is "String" even
		// though they are given a range.
		propertyDef.put("AgentPort", new PropertyType(propertyType("AgentPort"), (double) 0, 32768.0));
		propertyDef.put("WebSocketPort", new PropertyType(propertyType("WebSocketPort"), (double) 0, 32768.0));
		propertyDef.put("CertificateKeyStore", new PropertyType(propertyType("CertificateKeyStore"), STRING_MAX_SIZE));
		propertyDef.put("CertificateName", new PropertyType(propertyType("CertificateName"), STRING_MAX_SIZE));
		propertyDef.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		propertyDef.put("Description", new PropertyType(propertyType("Description"), STRING_MAX_SIZE));
		propertyDef.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		// AgentName is in no array, so its tag is "String", yet it is passed a 0 to
		// Integer.MAX_VALUE range rather than STRING_MAX_SIZE.
		propertyDef.put("AgentName", new PropertyType(propertyType("AgentName"), (double) 0, (double) Integer.MAX_VALUE));
		propertyDef.put("PCoMgmtServiceURL", new PropertyType(propertyType("PCoMgmtServiceURL"), STRING_MAX_SIZE));
		propertyDef.put("PCoMgmtServiceUser", new PropertyType(propertyType("PCoMgmtServiceUser"), STRING_MAX_SIZE));
		propertyDef.put("PCoMgmtServicePassword", new PropertyType(propertyType("PCoMgmtServicePassword"), STRING_MAX_SIZE));
		propertyDef.put("QueryTimeout", new PropertyType(propertyType("QueryTimeout"), (double) 0, (double) Integer.MAX_VALUE));
		propertyDef.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		propertyDef.put("UseSSL", new PropertyType(propertyType("UseSSL"), STRING_MAX_SIZE));
		propertyDef.put("Writable", new PropertyType(propertyType("Writable"), STRING_MAX_SIZE));
		propertyDef.put("DatePrefix", new PropertyType(propertyType("DatePrefix"), STRING_MAX_SIZE));
		propertyDef.put("DateSuffix", new PropertyType(propertyType("DateSuffix"), STRING_MAX_SIZE));
		propertyDef.put("InternalDateFormat", new PropertyType(propertyType("InternalDateFormat"), STRING_MAX_SIZE));
		
		return propertyDef;
	}
	
	/**
	 * Builds a single entry, CatalogInstanceName, tagged "String" and passed STRING_MAX_SIZE with
	 * the extra true argument, the same form as SimulatorInstanceName.
	 */
	public static Map<String, PropertyType> getETCConnPropertyDefinition() {
		Map<String, PropertyType> PropertyDefs = new HashMap<String, PropertyType>();

		PropertyDefs.put("CatalogInstanceName", new PropertyType(propertyType("CatalogInstanceName"),
				STRING_MAX_SIZE, true));
		return PropertyDefs;
	}
	
	/**
	 * Builds the same seven entries, with the same bounds, as getMDOConnPropertyDefinition.
	 */
	public static Map<String, PropertyType> getKPIConnPropertyDefinition() {
		Map<String, PropertyType> propertyDef = new HashMap<String, PropertyType>();
		
		propertyDef.put("DatePrefix", new PropertyType(propertyType("DatePrefix"), STRING_MAX_SIZE));
		propertyDef.put("DateSuffix", new PropertyType(propertyType("DateSuffix"), STRING_MAX_SIZE));
		propertyDef.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		propertyDef.put("Description", new PropertyType(propertyType("Description"), STRING_MAX_SIZE));
		propertyDef.put("InternalDateFormat", new PropertyType(propertyType("InternalDateFormat"), STRING_MAX_SIZE));
		propertyDef.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		propertyDef.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		
		return propertyDef;
	}
	
	/**
	 * Builds the same eleven entries as getVirtualAlarmPropertyDefinition, with identical tags and
	 * bounds.
	 */
	public static Map<String, PropertyType> getVirtualETCPropertyDefinition() {

		Map<String, PropertyType> virtualETCPropertyDefs = new HashMap<String, PropertyType>();

		virtualETCPropertyDefs.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		virtualETCPropertyDefs.put("IP", new PropertyType(propertyType("IP"), STRING_MAX_SIZE));
		virtualETCPropertyDefs.put("LegacyURL", new PropertyType(propertyType("LegacyURL"), STRING_MAX_SIZE));
		virtualETCPropertyDefs.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		virtualETCPropertyDefs.put("Port", new PropertyType(propertyType("Port"), (double) 0, (double) Integer.MAX_VALUE));
		virtualETCPropertyDefs.put("Protocol", new PropertyType(propertyType("Protocol"), STRING_MAX_SIZE));
		virtualETCPropertyDefs.put("RemoteLoginName", new PropertyType(propertyType("RemoteLoginName"), STRING_MAX_SIZE));
		virtualETCPropertyDefs.put("RemoteLoginPassword", new PropertyType(propertyType("RemoteLoginPassword"), STRING_MAX_SIZE));
		virtualETCPropertyDefs.put("RemoteServerName", new PropertyType(propertyType("RemoteServerName"), STRING_MAX_SIZE));
		virtualETCPropertyDefs.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		virtualETCPropertyDefs.put("TZOffset", new PropertyType(propertyType("TZOffset"), (double) 0, (double) Integer.MAX_VALUE));

		return virtualETCPropertyDefs;
	}
	
	/**
	 * Builds the same eleven entries as getVirtualAlarmPropertyDefinition, in a local variable
	 * named like the one used by the virtual MDO builder.
	 */
	public static Map<String, PropertyType> getVirtualKPIPropertyDefinition() {

		Map<String, PropertyType> virtualMDOPropertyDefs = new HashMap<String, PropertyType>();

		virtualMDOPropertyDefs.put("DaysRetention", new PropertyType(propertyType("DaysRetention"), (double) 0, (double) Integer.MAX_VALUE));
		virtualMDOPropertyDefs.put("IP", new PropertyType(propertyType("IP"), STRING_MAX_SIZE));
		virtualMDOPropertyDefs.put("LegacyURL", new PropertyType(propertyType("LegacyURL"), STRING_MAX_SIZE));
		virtualMDOPropertyDefs.put("MaxRetryCount", new PropertyType(propertyType("MaxRetryCount"), (double) 0, (double) Integer.MAX_VALUE));
		virtualMDOPropertyDefs.put("Port", new PropertyType(propertyType("Port"), (double) 0, (double) Integer.MAX_VALUE));
		virtualMDOPropertyDefs.put("Protocol", new PropertyType(propertyType("Protocol"), STRING_MAX_SIZE));
		virtualMDOPropertyDefs.put("RemoteLoginName", new PropertyType(propertyType("RemoteLoginName"), STRING_MAX_SIZE));
		virtualMDOPropertyDefs.put("RemoteLoginPassword", new PropertyType(propertyType("RemoteLoginPassword"), STRING_MAX_SIZE));
		virtualMDOPropertyDefs.put("RemoteServerName", new PropertyType(propertyType("RemoteServerName"), STRING_MAX_SIZE));
		virtualMDOPropertyDefs.put("RetryInterval", new PropertyType(propertyType("RetryInterval"), (double) 0, (double) Integer.MAX_VALUE));
		virtualMDOPropertyDefs.put("TZOffset", new PropertyType(propertyType("TZOffset"), (double) 0, (double) Integer.MAX_VALUE));

		return virtualMDOPropertyDefs;
	}
	
	/**
	 * Builds the HANA SDA entries, the only builder whose allowed values are fetched on each call
	 * rather than held in a static array. A CREDENTIALSTORE list is added when the alias lookup
	 * succeeds; USER, PASSWORD, PORT and STATUS are added in every case.
	 */
	public static Map<String, PropertyType> getHanaSdaConnPropertyDefinition() {
		Map<String, PropertyType> propertyDef = new HashMap<String, PropertyType>();
		
		// If CredentialStoreManager throws DAOException, the stack trace is printed and
		// CREDENTIALSTORE is left out of the map. The method still returns the other four entries,
		// so callers must handle a HANA map without that key.
		try {
			// Fetches the alias names stored under CredentialType.BLS. If this returned null,
			// reading its length on the next line would throw NullPointerException, which the
			// DAOException handler does not catch.
			String[] credentialsArr = CredentialStoreManager.getAliasNames(CredentialType.BLS);
			// Makes room for one extra slot in front of the aliases. For example, aliases {"A",
			// "B"} produce {"", "A", "B"}, and no aliases produce the one-element array {""}.
			String[] credentials = new String[credentialsArr.length + 1];
			// Puts an empty string at index 0 so the list always offers an empty choice before the
			// first alias.
			credentials[0] = "";
		    // Starts at 1 so each alias is copied one position later than in the fetched array,
		    // keeping the source order.
		    int i = 1;
			for (String s : credentialsArr) {
				credentials[i] = s;
		    	i++;
			}
			credentialsArr = null;
		
			// CREDENTIALSTORE is in listProperties, so it is tagged "list", with the prefixed
			// alias array as its allowed values.
			propertyDef.put("CREDENTIALSTORE", new PropertyType(propertyType("CREDENTIALSTORE"), credentials));
		} catch (DAOException e1) {
			e1.printStackTrace();
		}
		
		// These four entries are added after the try block, whether or not the alias lookup
		// failed. USER, PASSWORD and STATUS are tagged "String", and PORT is "integer" via its
		// case-insensitive match with "Port", bounded 0 to Integer.MAX_VALUE.
		propertyDef.put("USER", new PropertyType(propertyType("USER"), STRING_MAX_SIZE));
		propertyDef.put("PASSWORD", new PropertyType(propertyType("PASSWORD"), STRING_MAX_SIZE));
		propertyDef.put("PORT", new PropertyType(propertyType("PORT"), (double) 0, (double) Integer.MAX_VALUE));
		propertyDef.put("STATUS", new PropertyType(propertyType("STATUS"), STRING_MAX_SIZE));
		
		return propertyDef;
}
}
