/*
 * Exports selected server configuration areas into a zip of XML entries, imports them back from
 * such a zip, and packs an export into an SDA archive sent through CTS+ transport requests. Each
 * area has a string key; callers pass an array of keys, and backup and restore each test it area
 * by area, writing or reading a fixed entry name per area. Most areas go through a static
 * manager's toXML/fromXML pair, while the OEE areas use a service found by JNDI and called through
 * reflection. The static clientAndPlantList must be set before backup for the plant-scoped OEE
 * areas; transport sets it before calling backup. Restore keeps going past a failing area,
 * collects readable messages in a list and returns it.
 */
package com.sap.xmii.system;

import com.sap.engine.services.dc.api.Client;
import com.sap.engine.services.dc.api.ClientFactory;
import com.sap.engine.services.dc.api.ComponentManager;
import com.sap.engine.services.dc.api.model.Sca;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.sdm.ant.api.ComponentIF;
import com.sap.sdm.ant.api.JarSAPException;
import com.sap.sdm.ant.api.JarSAPFactory;
import com.sap.sdm.ant.api.JarSAPIF;
import com.sap.tc.ts.TransportNode;
import com.sap.tc.ts.TsConfigurationException;
import com.sap.tc.ts.TsResourceException;
import com.sap.tc.ts.TsServiceException;
import com.sap.tc.ts.es.ExportManager;
import com.sap.tc.ts.es.TransmissionPackage;
import com.sap.tc.ts.es.TransportRequest;
import com.sap.tc.ts.es.impl.ExportManagerFactoryImpl;
import com.sap.tc.ts.es.ui.TransportUiService;
import com.sap.tc.ts.es.ui.TransportUiType;
import com.sap.xmii.Illuminator.config.ClientProperties;
import com.sap.xmii.Illuminator.config.MimeToken;
import com.sap.xmii.Illuminator.config.UnitManager;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.localization.StringResources;
import com.sap.xmii.Illuminator.qualityPortal.QualityPortalManager;
import com.sap.xmii.Illuminator.security.CustomAttribute;
import com.sap.xmii.Illuminator.security.CustomAttributeManager;
import com.sap.xmii.Illuminator.security.CustomAttributeMapInfo;
import com.sap.xmii.Illuminator.security.ServerPermissionManager;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.ServerSecureDataHandler;
import com.sap.xmii.Illuminator.services.qualityportal.Comment;
import com.sap.xmii.Illuminator.services.qualityportal.SuppressPoint;
import com.sap.xmii.Illuminator.simulator.Simulator;
import com.sap.xmii.Illuminator.simulator.SimulatorManager;
import com.sap.xmii.Illuminator.system.ContentMap;
import com.sap.xmii.Illuminator.system.ContentMapManager;
import com.sap.xmii.Illuminator.system.NWDIPropertyManager;
import com.sap.xmii.Illuminator.system.ProfileInfo;
import com.sap.xmii.Illuminator.system.ProfileManager;
import com.sap.xmii.Illuminator.system.SystemProperties;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.Illuminator.time.Schedule;
import com.sap.xmii.Illuminator.time.ScheduleManager;
import com.sap.xmii.Illuminator.time.TimePeriod;
import com.sap.xmii.Illuminator.time.TimePeriodManager;
import com.sap.xmii.alerts.core.AlertManager;
import com.sap.xmii.common.SourceAndTargetClientPlant;
import com.sap.xmii.contentmanagement.cts.EntityProviderImpl;
import com.sap.xmii.cost.manager.CostDefinitionManager;
import com.sap.xmii.databuffer.info.JCoServerInfo;
import com.sap.xmii.databuffer.util.JCoMessageCleanup;
import com.sap.xmii.databuffer.util.JCoServerManager;
import com.sap.xmii.kpi.core.KPIMonitorManager;
import com.sap.xmii.migration.MessageListenerMigrator;
import com.sap.xmii.migration.ProfileMigrator;
import com.sap.xmii.migration.SAPServer;
import com.sap.xmii.migration.SAPServerMigrator;
import com.sap.xmii.migration.SystemPermissionMigrator;
import com.sap.xmii.pe.manager.ProductionEventManager;
import com.sap.xmii.rpco.manager.PCoNotificationManager;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.scheduler.JobSecureDataHandler;
import com.sap.xmii.security.Base64Encryptor;
import com.sap.xmii.security.Encryptor;
import com.sap.xmii.shift.manager.ShiftPatternManager;
import com.sap.xmii.storage.connections.ConnectionInfo;
import com.sap.xmii.storage.connections.ConnectionStoreManager;
import com.sap.xmii.storage.credentials.CredentialSecureDataHandler;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.tagcatalog.util.ETCExportUtil;
import com.sap.xmii.tagcatalog.util.ETCImportUtil;
import com.sap.xmii.util.VirusChecker;
import com.sap.xmii.xacute.components.GlobalsManager;
import com.sap.xmii.xacute.core.Globals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.w3c.dom.Document;

/**
 * Every member is static, so no instance is needed. clientAndPlantList is the only mutable state,
 * and every caller in the JVM shares it.
 */
public class BackupManager {
	/**
	 * Diagnostic logger. auditLog below writes in the import/export category and records who
	 * exported or imported which area.
	 */
	private static final Logger LOG = new Logger(BackupManager.class);
	private static final Logger auditLog = new Logger(BackupManager.class,
			LogCategory.IMPORT_EXPORT);

	private static final String TEMP_FOLDER_PREFIX = "com.sap.xmii.temp.download.";
	/**
	 * Selects the SDA file name and component name in createSDAFileForCTSExport: 0 builds
	 * xmii_config.sda named mii-configurations, and TRANSPORT_TYPE_PROJ builds xmii_project.sda
	 * named mii-projects.
	 */
	private static final int TRANSPORT_TYPE_CONF = 0;
	private static final int TRANSPORT_TYPE_PROJ = 1;
	/**
	 * The configuration keys that follow are the values callers put in the configs arrays for
	 * backup, restore and transport. Each key is matched by exact string against that array, so
	 * the literal values are the contract.
	 */
	public static final String SYS_PROP = "systemProperties";
	public static final String SCHED_JOBS = "scheduledJobs";
	public static final String SYS_PERMISSIONS = "systemPermissions";
	/**
	 * The value is compared literally as written, so callers must pass this exact spelling for the
	 * server-permission area to be selected.
	 */
	public static final String DSERV_PERMISSIONS = "dataServerPermisions";
	public static final String DATA_SERVERS = "dataServers";
	public static final String TIME_PERIODS = "timePeriods";
	public static final String TIME_PERIOD_SCHEDULES = "timePeriodSchedules";
	public static final String SIMULATOR_INSTANCES = "simulatorInstances";
	public static final String MESSAGE_LISTENERS = "messageListeners";
	public static final String LISTENER_RULES = "listenerRules";
	public static final String CLEANUP_RULES = "cleanupRules";
	public static final String LOCALIZATION = "localization";
	public static final String LINKS = "links";
	public static final String NAVIGATION = "navigation";
	public static final String GLOBALS = "globals";
	public static final String UNIT_CONVERSIONS = "unitConversions";
	public static final String CUSTOM_ATTRIBUTES = "customAttributes";
	public static final String CREDENTIAL_STORE = "credentialStore";
	public static final String CONNECTION_STORE = "connectionStore";
	public static final String SAP_SERVERS = "SAPServers";
	public static final String NWDI_PROPS = "NWDIProperties";
	public static final String CLIENT_PROPS = "ClientProperties";
	public static final String QP_COMMENTS = "QPComments";
	public static final String QP_SUPP_POINTS = "QPSuppressedPoints";
	public static final String ETC = "EnterpriseTagCatalog";
	public static final String ALERT_CLEANUP_RULES = "AlertCleanupRules";
	public static final String KPI_MONITOR = "KPIMonitor";
	public static final String PCO_NOTIFICATIONS = "PCoNotifications";
	public static final String PRODUCTION_EVENT = "ProductionEvent";
	public static final String EMA_SHIFT_PATTERN = "ShiftPattern";
	public static final String EMA_TARIFF = "Tariff";
	public static final String DASHBOARD_CONFIG = "DashboardConfig";
	public static final String ACTIVITY_CONFIG = "ActivityConfig";
	public static final String ORDER_STATUS_CONFIG = "OrderStatusConfig";
	public static final String WORKFLOW_CONFIG = "WorkflowConfig";
	public static final String USER_GRP_POD_ASSIGN_CONFIG = "UserGrpPodAssignConfig";
	public static final String CUSTOMIZATION_CONFIG = "CustomizationConfig";
	public static final String REASONCODE_CONFIG = "ReasonCodeConfig";
	public static final String EXTENSION_CONFIG = "ExtensionConfig";
	/**
	 * Lists 38 of the keys in one array, one per exportable area, for callers that want to select
	 * everything at once.
	 */
	public static final String[] ALL_CONFIGS = { SYS_PROP, // systemProperties
			SCHED_JOBS, // scheduledJobs
			SYS_PERMISSIONS, // systemPermissions
			DSERV_PERMISSIONS, // dataServerPermisions
			DATA_SERVERS, // dataServers
			TIME_PERIODS, // timePeriods
			TIME_PERIOD_SCHEDULES, // timePeriodSchedules
			SIMULATOR_INSTANCES, // simulatorInstances
			MESSAGE_LISTENERS, //messageListeners
			LISTENER_RULES, //listenerRules
			CLEANUP_RULES, //cleanupRules
			LOCALIZATION, // localization
			LINKS, // links
			NAVIGATION, // navigation
			GLOBALS, // globals
			UNIT_CONVERSIONS, // unitConversions
			CUSTOM_ATTRIBUTES, // customAttributes
			CREDENTIAL_STORE, // credentialStore
			CONNECTION_STORE, // connectionStore
			SAP_SERVERS, // SAPServers
			NWDI_PROPS, // NWDIProperties
			CLIENT_PROPS, //ClientProperties
			QP_COMMENTS, //QPComments
			QP_SUPP_POINTS, //QPSuppressedPoints
			ETC, //EnterpriseTagCatalog
			ALERT_CLEANUP_RULES, //AlertCleanupRules
			KPI_MONITOR, //KPIMonitor
			DASHBOARD_CONFIG, //DashboardConfig
			ACTIVITY_CONFIG, //ActivityConfig
			ORDER_STATUS_CONFIG, //OrderStatusConfig
			WORKFLOW_CONFIG, //WorkflowConfig
			USER_GRP_POD_ASSIGN_CONFIG, //UserGrpPodAssignConfig
			CUSTOMIZATION_CONFIG, //CustomizationConfig
			REASONCODE_CONFIG, //ReasonCodeConfig
			EXTENSION_CONFIG, //ExtensionConfig
			PRODUCTION_EVENT, //ProductionEvent
			EMA_SHIFT_PATTERN, //ShiftPattern
			EMA_TARIFF }; //Tariff

	/**
	 * Plant scoping for the OEE order status, activity, dashboard, user-group POD, customization,
	 * reason code and extension exports. While it is null, backup skips those areas and writes an
	 * audit line. transport assigns it only when given a non-null list, so otherwise the value
	 * from an earlier call stays in place.
	 */
	public static List<SourceAndTargetClientPlant> clientAndPlantList = null;

	/**
	 * Builds the keys this user may transport by testing one UME action per area, each with the
	 * action "transport". The checks run in a fixed order, so the returned array keeps that order
	 * and never holds a duplicate. A user with no transport permission gets an empty array.
	 */
	public static String[] checkPermissions(User user) {
		List<String> list = new ArrayList<String>();
		if (user.hasPermission(new UMEPermissionActionManager(
				"SystemProperties", "transport"))) {
			list.add(SYS_PROP);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"ScheduleEditor", "transport"))) {
			list.add(SCHED_JOBS);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"CredentialStore", "transport"))) {
			list.add(CREDENTIAL_STORE);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"ConnectionStore", "transport"))) {
			list.add(CONNECTION_STORE);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"SAPServer", "transport"))) {
			list.add(SAP_SERVERS);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"SystemPermissions", "transport"))) {
			list.add(SYS_PERMISSIONS);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"DataServerAccess", "transport"))) {
			list.add(DSERV_PERMISSIONS);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"MessageListenerConfig", "transport"))) {
			list.add(MESSAGE_LISTENERS);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"MessageListenerRules", "transport"))) {
			list.add(LISTENER_RULES);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"MessageListenerCleanupRules", "transport"))) {
			list.add(CLEANUP_RULES);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"DataServer", "transport"))) {
			list.add(DATA_SERVERS);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"Simulator", "transport"))) {
			list.add(SIMULATOR_INSTANCES);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"Localization", "transport"))) {
			list.add(LOCALIZATION);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"LinkEditor", "transport"))) {
			list.add(LINKS);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"TimePeriod", "transport"))) {
			list.add(TIME_PERIODS);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"NavigationEditor", "transport"))) {
			list.add(NAVIGATION);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"TimePeriodSchedule", "transport"))) {
			list.add(TIME_PERIOD_SCHEDULES);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"GlobalProperties", "transport"))) {
			list.add(GLOBALS);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"UnitConversion", "transport"))) {
			list.add(UNIT_CONVERSIONS);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"CustomAttribute", "transport"))) {
			list.add(CUSTOM_ATTRIBUTES);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"NWDIProperties", "transport"))) {
			list.add(NWDI_PROPS);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"ClientProperties", "transport"))) {
			list.add(CLIENT_PROPS);
		}
		// One QualityPortal permission unlocks two keys, comments and suppressed points, which
		// backup and restore then handle as separate entries.
		if (user.hasPermission(new UMEPermissionActionManager(
				"QualityPortal", "transport"))) {
			list.add(QP_COMMENTS);
			list.add(QP_SUPP_POINTS);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"MaintainETC", "transport"))) {
			list.add(ETC);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"AlertCleanupRules", "transport"))) {
			list.add(ALERT_CLEANUP_RULES);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"KPIMonitor", "transport"))) {
			list.add(KPI_MONITOR);
		}
		if (user.hasPermission(new UMEPermissionActionManager(
				"EnergyProductionEvent", "transport"))) {
			list.add(PRODUCTION_EVENT);
		}

		if (user.hasPermission(new UMEPermissionActionManager(
				"EnergyShiftPattern", "transport"))) {
			list.add(EMA_SHIFT_PATTERN);
		}

		if (user.hasPermission(new UMEPermissionActionManager(
				"EnergyTariff", "transport"))) {
			list.add(EMA_TARIFF);
		}

		if (user.hasPermission(new UMEPermissionActionManager(
				"OrderStatusConfig", "transport"))) {
			list.add(ORDER_STATUS_CONFIG);
		}

		if (user.hasPermission(new UMEPermissionActionManager(
				"DashboardConfig", "transport"))) {
			list.add(DASHBOARD_CONFIG);
		}

		if (user.hasPermission(new UMEPermissionActionManager(
				"ActivityConfig", "transport"))) {
			list.add(ACTIVITY_CONFIG);
		}

		if (user.hasPermission(new UMEPermissionActionManager(
				"WorkflowConfig", "transport"))) {
			list.add(WORKFLOW_CONFIG);
		}

		if (user.hasPermission(new UMEPermissionActionManager(
				"UserGrpPodAssignConfig", "transport"))) {
			list.add(USER_GRP_POD_ASSIGN_CONFIG);
		}

		if (user.hasPermission(new UMEPermissionActionManager(
				"CustomizationConfig", "transport"))) {
			list.add(CUSTOMIZATION_CONFIG);
		}

		if (user.hasPermission(new UMEPermissionActionManager(
				"ReasonCodeConfig", "transport"))) {
			list.add(REASONCODE_CONFIG);
		}
		
		if (user.hasPermission(new UMEPermissionActionManager(
				"ExtensionConfig", "transport"))) {
			list.add(EXTENSION_CONFIG);
		}
		
		// Passing a zero-length array lets toArray allocate a String array of exactly the list's
		// size.
		return list.toArray(new String[0]);

	}

	/**
	 * Writes one zip entry, or one folder of entries, for each key in configs, and skips keys it
	 * does not know. The encryptor is handed to the data server, credential and scheduler job
	 * handlers, which work with secure data. A key missing from configs writes nothing, so an
	 * empty array yields a valid zip with no entries.
	 */
	public static void backup(String zipName, User user, String[] configs,
			Encryptor encryptor) throws Exception {
		String username = user.getName();
		// The file is created or truncated before the try, so if the constructor fails no partial
		// stream is left to close. Once the try is entered, the finally block closes both streams.
		FileOutputStream fout = new FileOutputStream(zipName);
		ZipOutputStream out = new ZipOutputStream(fout);
		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("BackupManager:: backup:: backing up configurations files.");
			}

			// Audit lines are written per area as each is exported, so the log shows what was
			// selected even if a later area fails.
			auditLog.system(username
					+ " is exporting the following configurations:");

			// Each area checks membership with StringUtil.contains, so the order of keys in
			// configs does not affect the order of entries in the zip.
			if (StringUtil.contains(configs, SYS_PROP)) {
				auditLog.system(username + " is exporting system properties.");
				Document doc = SystemPropertyManager.toXML(SystemPropertyManager.getSystemProperties());
				addEntry(out, "SystemProperties.xml", doc);
			}
			if (StringUtil.contains(configs, LINKS)) {
				auditLog.system(username + " is exporting content maps.");
				Document doc = ContentMapManager.toXML(ContentMapManager.list());
				addEntry(out, "ContentMap.xml", doc);
			}
			if (StringUtil.contains(configs, TIME_PERIODS)) {
				auditLog.system(username + " is exporting time periods.");
				Document doc = TimePeriodManager.toXML(TimePeriodManager.list());
				addEntry(out, "TimePeriods.xml", doc);
			}
			if (StringUtil.contains(configs, TIME_PERIOD_SCHEDULES)) {
				auditLog.system(username + " is exporting time period schedules.");
				Document doc = ScheduleManager.toXML(ScheduleManager.list());
				addEntry(out, "Schedules.xml", doc);
			}

			// Data servers are loaded through the secure-data handler built with the caller's
			// encryptor rather than through a plain toXML call. The resulting document is what
			// restore later passes to the handler's save.
			if (StringUtil.contains(configs, DATA_SERVERS)) {
				auditLog.system(username + " is exporting data servers.");
				ServerSecureDataHandler handler = new ServerSecureDataHandler(encryptor);
				Document doc = handler.load();

				addEntry(out, "Servers.xml", doc);
			}

			if (StringUtil.contains(configs, CONNECTION_STORE)) {
				auditLog.system(username + " is exporting connection store.");
				Document doc = ConnectionStoreManager.toXML(ConnectionStoreManager.list());
				addEntry(out, "ConnectionStore.xml", doc);
			}

			// Only credentials of type BLS are loaded here, so other credential types are not part
			// of the exported CredentialStore.xml.
			if (StringUtil.contains(configs, CREDENTIAL_STORE)) {
				auditLog.system(username + " is exporting credential store.");
				CredentialSecureDataHandler handler = new CredentialSecureDataHandler(encryptor);
				Document doc = handler.load(CredentialType.BLS);
				addEntry(out, "CredentialStore.xml", doc);
			}

			if (StringUtil.contains(configs, DSERV_PERMISSIONS)) {
				auditLog.system(username + " is exporting server permissions.");
				Document doc = ServerPermissionManager.toXML(ServerPermissionManager.getPermissionMap());
				addEntry(out, "ServerPermissions.xml", doc);
			}

			if (StringUtil.contains(configs, GLOBALS)) {
				auditLog.system(username + " is exporting globals.");
				Document doc = Globals.toXML(GlobalsManager.getLocalInstance(true));
				addEntry(out, "Globals.xml", doc);
			}

			if (StringUtil.contains(configs, UNIT_CONVERSIONS)) {
				auditLog.system(username + " is exporting unit conversions.");
				Document doc = UnitManager.toXML(UnitManager.get());
				addEntry(out, "UnitConversions.xml", doc);
			}

			if (StringUtil.contains(configs, MESSAGE_LISTENERS)) {
				auditLog.system(username + " is exporting message listener servers.");
				Document doc = JCoServerManager.toXML(JCoServerManager.getServers());
				addEntry(out, "MessageServers.xml", doc);
			}
			if (StringUtil.contains(configs, LISTENER_RULES)) {
				auditLog.system(username + " is exporting message listener processing rules.");
				Document doc = JCoServerManager.toXML(JCoServerManager.getAllProcessingRules());
				addEntry(out, "MessageProcessRules.xml", doc);
			}
			if (StringUtil.contains(configs, CLEANUP_RULES)) {
				auditLog.system(username + " is exporting message listener cleanup rules.");
				Document doc = JCoMessageCleanup.toXML(JCoMessageCleanup.getCleanupRuleList());
				addEntry(out, "MessageCleanupRules.xml", doc);
			}
			// Localization, simulators, scheduler jobs, profiles and the plant catalog write
			// several entries under a folder prefix. The matching read helpers find them again by
			// that prefix, so the folder names here and there must stay identical.
			if (StringUtil.contains(configs, LOCALIZATION)) {
				auditLog.system(username + " is exporting user localization.");
				if (LOG.isDebugEnabled()) {
					LOG.debug("BackupManager:: backup:: backing up user localization files.");
				}
				writeUserLocalization(out, "Localization");
			}
			if (StringUtil.contains(configs, SIMULATOR_INSTANCES)) {
				auditLog.system(username + " is exporting simulator instances.");
				if (LOG.isDebugEnabled()) {
					LOG.debug("backing up simulator files.");
				}
				writeSimulatorFiles(out, "Simulator_Files");
			}
			// The jobs document is built with the encryptor as well, so secure job data goes
			// through the same encryptor that restore later hands to JobSecureDataHandler.
			if (StringUtil.contains(configs, SCHED_JOBS)) {
				auditLog.system(username + " is exporting scheduled jobs.");
				if (LOG.isDebugEnabled()) {
					LOG.debug("BackupManager:: backup:: backing up scheduler jobs.");
				}
				writeSchedulerJobs(out, "Scheduler_Jobs", encryptor);
			}
			if (StringUtil.contains(configs, NAVIGATION)) {
				auditLog.system(username + " is exporting navigation profiles.");
				if (LOG.isDebugEnabled()) {
					LOG.debug("BackupManager:: backup:: backing up profiles.");
				}
				writeProfiles(out, "Profiles");
			}

			if (StringUtil.contains(configs, CUSTOM_ATTRIBUTES)) {
				auditLog.system(username + " is exporting custom attributes.");
				List<CustomAttribute> attributes = CustomAttributeManager.getAttributes();
				List<CustomAttributeMapInfo> attributeMappings = CustomAttributeManager.getAttributeMaps();
				Document doc = CustomAttributeManager.toXML(attributes, attributeMappings);
				addEntry(out, "CustomAttributes.xml", doc);
			}

			if (StringUtil.contains(configs, NWDI_PROPS)) {
				auditLog.system(username + " is exporting NWDI properties.");
				Document doc = NWDIPropertyManager.toXML(NWDIPropertyManager.getNWDIProperties());
				addEntry(out, "NWDIProperties.xml", doc);
			}

			if (StringUtil.contains(configs, CLIENT_PROPS)) {
				auditLog.system(username + " is exporting client properties.");
				Document doc = ClientProperties.toXML(ClientProperties.getTokens());
				addEntry(out, "ClientProperties.xml", doc);
			}

			if (StringUtil.contains(configs, QP_COMMENTS)) {
				auditLog.system(username + " is exporting quality portal comments.");
				Document doc = QualityPortalManager.commentsToXML(QualityPortalManager.getChartComments());
				addEntry(out, "QPComments.xml", doc);
			}

			if (StringUtil.contains(configs, QP_SUPP_POINTS)) {
				auditLog.system(username + " is exporting quality portal suppressed points.");
				Document doc = QualityPortalManager.suppressPointsToXML(QualityPortalManager.getSuppressedPoints());
				addEntry(out, "QPSuppressedPoints.xml", doc);
			}

			// The plant catalog is written as three entries under PlantCatalog; restore does not
			// read them by name but passes the whole zip to ETCImportUtil.
			if (StringUtil.contains(configs, ETC)) {
				auditLog.system(username + " is exporting Plant Catalog.");
				if (LOG.isDebugEnabled()) {
					LOG.debug("BackupManager:: backup:: backing up plant catalog.");
				}
				writeTagCatalog(out, "PlantCatalog");
			}

			if (StringUtil.contains(configs, PRODUCTION_EVENT)) {
				auditLog.system(username + " is exporting Production Event.");
				if (LOG.isDebugEnabled()) {
					LOG.debug("BackupManager:: backup:: backing up production event.");
				}
				Document doc = ProductionEventManager.toXML(ProductionEventManager.getAllPETemplates());
				addEntry(out, "ProductionEvent.xml", doc);
			}

			if (StringUtil.contains(configs, EMA_SHIFT_PATTERN)) {
				auditLog.system(username + " is exporting Shift Pattern of EMA.");
				if (LOG.isDebugEnabled()) {
					LOG.debug("BackupManager:: backup:: backing up shift pattern configurations.");
				}
				Document doc = ShiftPatternManager.toXML();
				addEntry(out, "ShiftPattern.xml", doc);
			}

			if (StringUtil.contains(configs, EMA_TARIFF)) {
				auditLog.system(username + " is exporting tariff configurations of EMA.");
				if (LOG.isDebugEnabled()) {
					LOG.debug("BackupManager:: backup:: backing up tariff configurations.");
				}
				Document doc = CostDefinitionManager.toXML();
				addEntry(out, "Tariff.xml", doc);
			}

			if (StringUtil.contains(configs, ALERT_CLEANUP_RULES)) {
				auditLog.system(username + " is exporting Alert Cleanup Rules.");
				Document doc = AlertManager.alertCleanUpRulesToXML();
				addEntry(out, "AlertCleanupRules.xml", doc);
			}
			
			if (StringUtil.contains(configs, KPI_MONITOR)) {
				auditLog.system(username + " is exporting KPI Monitor Search Templates.");
				Document doc = KPIMonitorManager.exportKpiMonitorSearchTemplates(true, null);
				addEntry(out, "KPIMonitor.xml", doc);
			}

			// This manager is built per call with the exporting user, unlike the static managers
			// used for the other areas.
			if (StringUtil.contains(configs, PCO_NOTIFICATIONS)) {
				auditLog.system(username + " is exporting PCO Notifications.");
				Document doc = new PCoNotificationManager(user).exportAllNotifications();
				addEntry(out, "PCoNotifications.xml", doc);
			}
			
			// Every OEE area follows the same pattern: look up the CTS+ service, call a named
			// method on it by reflection with clientAndPlantList, and add the entry only when the
			// call returns a non-null document. When the lookup fails, the area is skipped with no
			// entry and no audit line.
			if (StringUtil.contains(configs, ORDER_STATUS_CONFIG)) {
				Object ctsPlusService = getOEECTSPlusService();
				// Both conditions must hold. A service with a null plant list is logged as skipped
				// below, but a missing service is not logged.
				if (ctsPlusService != null && clientAndPlantList != null) {
					auditLog.system(username + " is exporting CTS+ Order Status Config.");

					// The getMethod lookup names the List parameter type, so the service must
					// expose getStatus(List); any reflection failure escapes to the outer catch
					// and aborts the whole backup.
					Document doc = (Document) ctsPlusService.getClass().getMethod("getStatus", new Class[] { List.class })
							.invoke(ctsPlusService, clientAndPlantList);

					if (doc != null)
						addEntry(out, "OEEStatus.xml", doc);
				}
				if (ctsPlusService != null && clientAndPlantList == null)
					auditLog.system("Skipped export of CTS+ Order Status Config. clientAndPlantList is null.");
			}

			if (StringUtil.contains(configs, ACTIVITY_CONFIG)) {
				Object ctsPlusService = getOEECTSPlusService();
				if (ctsPlusService != null && clientAndPlantList != null) {
					auditLog.system(username + " is exporting CTS+ Activity Config.");

					Document doc = (Document) ctsPlusService.getClass().getMethod("getActivity", new Class[] { List.class })
							.invoke(ctsPlusService, clientAndPlantList);

					if (doc != null)
						addEntry(out, "OEEActivity.xml", doc);
				}
				if (ctsPlusService != null && clientAndPlantList == null)
					auditLog.system("Skipped export of CTS+ Activity Config. clientAndPlantList is null.");
			}

			if (StringUtil.contains(configs, DASHBOARD_CONFIG)) {
				Object ctsPlusService = getOEECTSPlusService();
				if (ctsPlusService != null && clientAndPlantList != null) {
					auditLog.system(username + " is exporting CTS+ Dashboard Config.");

					Document doc = (Document) ctsPlusService.getClass().getMethod("getPOD", new Class[] { List.class })
							.invoke(ctsPlusService, clientAndPlantList);

					if (doc != null)
						addEntry(out, "OEEPod.xml", doc);
				}
				if (ctsPlusService != null && clientAndPlantList == null)
					auditLog.system("Skipped export of CTS+ Dashboard Config. clientAndPlantList is null.");
			}

			// Workflow configuration is the one OEE area that takes no plant list, so it is
			// exported whenever the service can be found, even while clientAndPlantList is null.
			if (StringUtil.contains(configs, WORKFLOW_CONFIG)) {
				Object ctsPlusService = getOEECTSPlusService();
				if (ctsPlusService != null) {
					auditLog.system(username + " is exporting CTS+ Workflow Config.");

					Document doc = (Document) ctsPlusService.getClass().getMethod("getWorkflowConfig").invoke(ctsPlusService);

					if (doc != null)
						addEntry(out, "OEEWorkflow.xml", doc);
				}
			}

			if (StringUtil.contains(configs, USER_GRP_POD_ASSIGN_CONFIG)) {
				Object ctsPlusService = getOEECTSPlusService();
				if (ctsPlusService != null && clientAndPlantList != null) {
					auditLog.system(username + " is exporting CTS+ User GRP POD Assign Config.");

					Document doc = (Document) ctsPlusService.getClass()
							.getMethod("getUserGrpPodAssignConfig", new Class[] { List.class }).invoke(ctsPlusService, clientAndPlantList);

					if (doc != null)
						addEntry(out, "OEEUserGrpPodAssign.xml", doc);
				}
				if (ctsPlusService != null && clientAndPlantList == null)
					auditLog.system("Skipped export of CTS+ User GRP POD Assign Config. clientAndPlantList is null.");
			}

			if (StringUtil.contains(configs, CUSTOMIZATION_CONFIG)) {
				Object ctsPlusService = getOEECTSPlusService();
				if (ctsPlusService != null && clientAndPlantList != null) {
					auditLog.system(username + " is exporting CTS+ Customization Config.");

					Document doc = (Document) ctsPlusService.getClass()
							.getMethod("getCustomizationConfig", new Class[] { List.class }).invoke(ctsPlusService, clientAndPlantList);

					if (doc != null)
						addEntry(out, "OEECustomization.xml", doc);
				}
				if (ctsPlusService != null && clientAndPlantList == null)
					auditLog.system("Skipped export of CTS+ Customization Config. clientAndPlantList is null.");
			}

			if (StringUtil.contains(configs, REASONCODE_CONFIG)) {
				Object ctsPlusService = getOEECTSPlusService();
				if (ctsPlusService != null && clientAndPlantList != null) {
					auditLog.system(username + " is exporting CTS+ Reason Code Config.");

					Document doc = (Document) ctsPlusService.getClass()
							.getMethod("getReasonCodeConfig", new Class[] { List.class }).invoke(ctsPlusService, clientAndPlantList);

					if (doc != null)
						addEntry(out, "OEEReasonCodeConfig.xml", doc);
				}
				if (ctsPlusService != null && clientAndPlantList == null)
					auditLog.system("Skipped export of CTS+ Reason Code Config. clientAndPlantList is null.");
			}
			
			if (StringUtil.contains(configs, EXTENSION_CONFIG)) {
				Object ctsPlusService = getOEECTSPlusService();
				if (ctsPlusService != null && clientAndPlantList != null) {
					auditLog.system(username + " is exporting CTS+ Extension Config.");

					Document doc = (Document) ctsPlusService.getClass()
							.getMethod("getExtensionConfig", new Class[] { List.class }).invoke(ctsPlusService, clientAndPlantList);

					if (doc != null)
						addEntry(out, "OEEExtension.xml", doc);
				}
				if (ctsPlusService != null && clientAndPlantList == null)
					auditLog.system("Skipped export of CTS+ Extension Config. clientAndPlantList is null.");
			}
			
		} catch (Throwable t) {
			// Any failure, including Errors, is logged and rethrown as a checked Exception with
			// the original as cause, so callers see one exception type. The zip on disk may then
			// hold only the areas written before the failure.
			LOG.error("Exception during configuration backup.", t);
			throw new Exception("Exception during configuration backup.", t);
		} finally {
			// The zip stream is closed first so its central directory is written, then the
			// underlying file stream is closed.
			StringUtil.closeStream(out);
			StringUtil.closeStream(fout);
		}
	}

	/**
	 * Looks up the OEE CTS+ service fresh on each call through a new InitialContext. A
	 * NamingException is swallowed and gives null, and every caller treats null as meaning the OEE
	 * areas are not available.
	 */
	private static Object getOEECTSPlusService() {
		Object ctsPlusService = null;
		InitialContext m_ctx;
		try {
			m_ctx = new InitialContext();
			// The returned object is used only through reflection, so this class needs none of the
			// service's types at compile time.
			ctsPlusService = m_ctx
					.lookup("ejb:/sap.com/xapps~mpm~ear/CTSPlusService/com.sap.xapps.oee.ejb.ctsplusservices.ICTSPlusServiceLocal");
		} catch (NamingException e) {
		}
		return ctsPlusService;
	}

	/**
	 * Imports each selected area from the zip at f, writing over existing configuration or merging
	 * entries by name where the area supports it. A selected area whose entry is not in the zip is
	 * skipped silently. Most areas catch their own failures, log them and add a message to the
	 * returned list, so one bad area does not stop the rest. An empty result means no area
	 * reported a failure.
	 */
	public static List<String> restore(File f, User user, String[] configs,
			Encryptor encryptor) throws Exception {
		List<String> errors = new ArrayList<String>();
		String username = user.getName();

		// The uploaded file goes through the virus checker before it is opened as a zip, so a
		// failing check stops the import before any entry is read.
		VirusChecker.checkFile(f);
		// Opened outside the try; the finally at the end closes it on every path once the try is
		// entered.
		ZipFile file = new ZipFile(f);

		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("restoring configurations files.");
			}

			auditLog.system(username
					+ " is importing the following configurations:");
			// A single variable is reused for each area's lookup; it is reassigned before every
			// test, so no earlier value carries over.
			ZipEntry entry;
			if (StringUtil.contains(configs, SYS_PROP)) {
				entry = file.getEntry("SystemProperties.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting system properties.");
					if (LOG.isDebugEnabled()) {
						LOG.debug("restoring system properties.");
					}
					// Entries are decoded as UTF-8, the same encoding the writers in this class
					// use for bytes they put into the zip themselves.
					InputStreamReader sysPropInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(sysPropInStrRdr);
						SystemPropertyManager mgr = SystemPropertyManager.getInstance();
						SystemProperties props = SystemPropertyManager.fromXML(doc);
						mgr.save(props);
					} catch (Throwable t) {
						LOG.error("Unable to import system properties", t);
						errors.add("Unable to import system properties," + t.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(sysPropInStrRdr);
					}
				}
			}
			if (StringUtil.contains(configs, LINKS)) {
				entry = file.getEntry("ContentMap.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting content objects.");
					if (LOG.isDebugEnabled()) {
						LOG.debug("restoring content objects.");
					}
					InputStreamReader linksInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(linksInStrRdr);
						// Content maps are merged by name: an existing map is updated and a new
						// one is added, and maps that exist on the server but not in the file are
						// left alone.
						ContentMap[] contentMap = ContentMapManager.fromXML(doc);
						for (int i = 0; i < contentMap.length; i++) {
							if (ContentMapManager.get(contentMap[i].getName()) != null) {
								ContentMapManager.update(contentMap[i]);
							} else {
								ContentMapManager.add(contentMap[i]);
							}
						}
					} catch (Throwable t) {
						LOG.error("Unable to import content maps", t);
						errors.add("Unable to import content maps," + t.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(linksInStrRdr);
					}
				}
			}
			if (StringUtil.contains(configs, TIME_PERIODS)) {
				entry = file.getEntry("TimePeriods.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting time periods.");
					if (LOG.isDebugEnabled()) {
						LOG.debug("restoring time periods.");
					}
					InputStreamReader timePeriodsInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(timePeriodsInStrRdr);
						TimePeriod[] timePeriods = TimePeriodManager.fromXML(doc);
						for (int i = 0; i < timePeriods.length; i++) {
							// Time periods the manager reports as system periods are skipped, so
							// the server's own copies are never overwritten; the rest are updated
							// or added by name, with the importing user recorded.
							if (!TimePeriodManager.isSystemTimePeriod(timePeriods[i].getName())) {
								if (TimePeriodManager.get(timePeriods[i].getName()) != null) {
									TimePeriodManager.update(timePeriods[i], username);
								} else {
									TimePeriodManager.add(timePeriods[i], username);
								}
							}
						}
					} catch (Throwable t) {
						LOG.error("Unable to import time periods", t);
						errors.add("Unable to import time periods," + t.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(timePeriodsInStrRdr);
					}
				}
			}
			if (StringUtil.contains(configs, TIME_PERIOD_SCHEDULES)) {
				entry = file.getEntry("Schedules.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting shift schedules.");
					if (LOG.isDebugEnabled()) {
						LOG.debug("restoring shift schedules.");
					}
					InputStreamReader timePrdSchedulesInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(timePrdSchedulesInStrRdr);
						Schedule[] schedules = ScheduleManager.fromXML(doc);
						for (int i = 0; i < schedules.length; i++) {
							// Schedules are merged by name like content maps, with the username
							// passed so the change is attributed to the importer.
							if (ScheduleManager.get(schedules[i].getName()) != null) {
								ScheduleManager.update(schedules[i], username);
							} else {
								ScheduleManager.add(schedules[i], username);
							}
						}
					} catch (Throwable t) {
						LOG.error("Unable to import time period schedules", t);
						errors.add("Unable to import time period schedules," + t.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(timePrdSchedulesInStrRdr);
					}
				}
			}
			if (StringUtil.contains(configs, DATA_SERVERS)) {
				entry = file.getEntry("Servers.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting data servers.");
					if (LOG.isDebugEnabled()) {
						LOG.debug("restoring data servers.");
					}
					InputStreamReader dataServersInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(dataServersInStrRdr);
						ServerSecureDataHandler handler = new ServerSecureDataHandler(encryptor);
						// The whole document goes to the secure-data handler together with the
						// user and the flag false; this area performs no merge of its own here.
						handler.save(doc, user, false);
					} catch (Throwable t) {
						LOG.error("Unable to import data servers", t);
						errors.add("Unable to import data servers," + t.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(dataServersInStrRdr);
					}
				}
			}
			// backup never writes SAPServers.xml, so this area acts only on archives that contain
			// that entry. Each server found is migrated one by one, and per the audit text each is
			// split into connection and credential entries.
			if (StringUtil.contains(configs, SAP_SERVERS)) {
				entry = file.getEntry("SAPServers.xml");
				if (entry != null) {
					auditLog.system(username + " importing sap servers, breaking into connections and credential entries.");

					if (LOG.isDebugEnabled()) {
						LOG.debug("Migrating sap servers.");
					}

					InputStreamReader sapServersInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");

					try {
						Document doc = XMLHandler.getDocument(sapServersInStrRdr);
						List<SAPServer> sapServers = SAPServerMigrator.fromXML(doc);
						for (SAPServer server : sapServers) {
							SAPServerMigrator.migrate(server, user);
						}
					} catch (Throwable t) {
						LOG.error("Unable to import sap servers", t);
						errors.add("Unable to import sap servers," + t.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(sapServersInStrRdr);
					}
				}
			}
			// The same holds for SystemPermissionMaps.xml, which backup does not produce; the
			// parsed map of role lists goes to the migrator in a single call.
			if (StringUtil.contains(configs, SYS_PERMISSIONS)) {
				entry = file.getEntry("SystemPermissionMaps.xml");
				if (entry != null) {
					auditLog.system(
							username + " importing system permissions, this will map roles to the corresponding UME actions");

					if (LOG.isDebugEnabled()) {
						LOG.debug("Migrating system permissions.");
					}

					InputStreamReader sysPermissionsInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");

					try {
						Document doc = XMLHandler.getDocument(sysPermissionsInStrRdr);
						Map<String, List<String>> roles = SystemPermissionMigrator.fromXML(doc);
						SystemPermissionMigrator.migrate(roles);
					} catch (Throwable t) {
						LOG.error("Unable to import system permissions", t);
						errors.add("Unable to import system permissions," + t.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(sysPermissionsInStrRdr);
					}
				}
			}
			if (StringUtil.contains(configs, CONNECTION_STORE)) {
				entry = file.getEntry("ConnectionStore.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting connection store.");
					if (LOG.isDebugEnabled()) {
						LOG.debug("Restoring connection store.");
					}
					InputStreamReader connStoreInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(connStoreInStrRdr);
						List<ConnectionInfo> connections = ConnectionStoreManager.fromXML(doc);

						for (ConnectionInfo info : connections) {
							// Each connection is stored by name and type with its properties and
							// the importing user; a failure part way leaves the connections stored
							// before it in place.
							ConnectionStoreManager.store(info.getName(), info.getType(), info.getProperties(), user);
						}
					} catch (Throwable t) {
						LOG.error("Unable to import connections", t);
						errors.add("Unable to import connections," + t.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(connStoreInStrRdr);
					}
				}
			}
			if (StringUtil.contains(configs, CREDENTIAL_STORE)) {
				entry = file.getEntry("CredentialStore.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting credential store.");
					if (LOG.isDebugEnabled()) {
						LOG.debug("Restoring credential store.");
					}
					InputStreamReader credStoreInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(credStoreInStrRdr);
						CredentialSecureDataHandler handler = new CredentialSecureDataHandler(encryptor);
						// Besides exceptions, the credential handler can report a problem as a
						// returned string; a null or empty string counts as success, and any other
						// text is added to the errors as it is.
						String error = handler.save(doc, user);
						if (!StringUtil.isNullOrEmpty(error)) {
							errors.add(error);
						}
					} catch (Throwable t) {
						LOG.error("Unable to import credentials", t);
						errors.add("Unable to import credentials," + t.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(credStoreInStrRdr);
					}
				}
			}
			if (StringUtil.contains(configs, DSERV_PERMISSIONS)) {
				entry = file.getEntry("ServerPermissions.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting server permissions.");
					if (LOG.isDebugEnabled()) {
						LOG.debug("Restoring server permissions.");
					}
					InputStreamReader dServPermInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(dServPermInStrRdr);
						Map<String, List<String>> serverPermissions = ServerPermissionManager.fromXML(doc);
						// Permissions are set one server key at a time, and each key with its
						// comma-joined roles is written to the audit log before it is applied.
						Iterator<Map.Entry<String, List<String>>> i = serverPermissions.entrySet().iterator();
						while (i.hasNext()) {
							Map.Entry<String, List<String>> serverPermissionEntry = i.next();
							auditLog.system(username + " importing server permission " + serverPermissionEntry.getKey() + " with roles "
									+ StringUtil.expandList(serverPermissionEntry.getValue(), ","));
							ServerPermissionManager.set(serverPermissionEntry.getKey(), serverPermissionEntry.getValue());
						}
					} catch (Throwable t) {
						LOG.error("Unable to import data server permissions", t);
						errors.add("Unable to import data server permissions," + t.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(dServPermInStrRdr);
					}
				}
			}
			if (StringUtil.contains(configs, GLOBALS)) {
				entry = file.getEntry("Globals.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting workbench globals.");
					if (LOG.isDebugEnabled()) {
						LOG.debug("Restoring globals.");
					}
					InputStreamReader globalsInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(globalsInStrRdr);
						GlobalsManager.save(Globals.fromXML(doc), user);
					} catch (Throwable t) {
						LOG.error("Unable to import globals", t);
						errors.add("Unable to import globals," + t.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(globalsInStrRdr);
					}
				}
			}
			if (StringUtil.contains(configs, UNIT_CONVERSIONS)) {
				entry = file.getEntry("UnitConversions.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting workbench unit conversions.");
					if (LOG.isDebugEnabled()) {
						LOG.debug("Restoring unit conversions.");
					}
					InputStreamReader unitConvInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(unitConvInStrRdr);
						UnitManager.save(UnitManager.fromXML(doc), false);
					} catch (Throwable t) {
						LOG.error("Unable to import unit conversions", t);
						errors.add("Unable to import unit conversions," + t.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(unitConvInStrRdr);
					}
				}
			}
			if (StringUtil.contains(configs, MESSAGE_LISTENERS)) {
				entry = file.getEntry("MessageServers.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting message servers.");
					if (LOG.isDebugEnabled()) {
						LOG.debug("Restoring message servers");
					}
					InputStreamReader msgListInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {

						Document doc = XMLHandler.getDocument(msgListInStrRdr);
						ArrayList<JCoServerInfo> list = JCoServerManager.fromXML(doc);
						// The message server document is a list, but only its first element's
						// properties are saved. An empty or missing list is only logged, not added
						// to the returned errors.
						if (list != null && !list.isEmpty())
							JCoServerManager.saveWSServerProps(list.get(0)); // only the first server's properties are imported
						else
							LOG.error("Could not find XMIIMESSAGELISTENER which is present in all MII systems by default");
					} catch (Throwable t) {
						LOG.error("Unable to import message servers", t);
						errors.add("Unable to import message servers," + t.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(msgListInStrRdr);
					}
				}
			}
			HashMap<String, String> groupIDMap = new HashMap<String, String>();

			if (StringUtil.contains(configs, LISTENER_RULES)) {
				entry = file.getEntry("MessageProcessRules.xml");

				if (entry != null) {
					auditLog.system(username + " importing and overwriting message listener process rules.");
					if (LOG.isDebugEnabled()) {
						LOG.debug("Restoring message process rules.");
					}
					InputStreamReader listRulesInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {

						Document doc = XMLHandler.getDocument(listRulesInStrRdr);
						// The migrator's return code reports a limit breach: 1 for RFC servers, 2
						// for IDOC servers, 3 for both. Any other value, such as 0, adds no error.
						// The messages state the limit as 10.
						int limitExceedServerType = MessageListenerMigrator.fromProcessingRulesXML(doc);
						if (limitExceedServerType == 1) {
							LOG.error("RFC servers exceed allowed limit of 10");
							errors.add("RFC servers exceed allowed limit of 10");
						} else if (limitExceedServerType == 2) {
							LOG.error("IDOC servers exceed allowed limit of 10");
							errors.add("IDOC servers exceed allowed limit of 10");
						} else if (limitExceedServerType == 3) {
							LOG.error("RFC and IDOC servers exceed allowed limit of 10");
							errors.add("RFC and IDOC servers exceed allowed limit of 10");
						}
					} catch (Throwable t) {
						LOG.error("Unable to import message listener rules", t);
						errors.add("Unable to import message listener rules," + t.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(listRulesInStrRdr);
					}
				}
			}
			if (StringUtil.contains(configs, CLEANUP_RULES)) {
				entry = file.getEntry("MessageCleanupRules.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting message listener cleanup rules.");
					if (LOG.isDebugEnabled()) {
						LOG.debug("Restoring message cleanup rules.");
					}
					InputStreamReader cleanUpRulesInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(cleanUpRulesInStrRdr);
						int limitExceedServerType = MessageListenerMigrator.fromCleanupRulesXML(doc);
						if (limitExceedServerType == 1) {
							LOG.error("RFC servers exceed allowed limit of 10");
							errors.add("RFC servers exceed allowed limit of 10");
						} else if (limitExceedServerType == 2) {
							LOG.error("IDOC servers exceed allowed limit of 10");
							errors.add("IDOC servers exceed allowed limit of 10");
						} else if (limitExceedServerType == 3) {
							LOG.error("RFC and IDOC servers exceed allowed limit of 10");
							errors.add("RFC and IDOC servers exceed allowed limit of 10");
						}
					} catch (Throwable t) {
						LOG.error("Unable to import message cleanup rules", t);
						errors.add("Unable to import message cleanup rules," + t.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(cleanUpRulesInStrRdr);
					}
				}
			}

			// Localization, simulators, scheduler jobs and navigation profiles each scan the zip
			// in a helper; a helper failure is recorded here with the area's prefix.
			if (StringUtil.contains(configs, LOCALIZATION)) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Restoring user localization files.");
				}
				try {
					readUserLocalization(file, username);
				} catch (Throwable t) {
					LOG.error("Unable to import localizations", t);
					errors.add("Unable to import localization," + t.getLocalizedMessage());
				}

			}
			if (StringUtil.contains(configs, SIMULATOR_INSTANCES)) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Restoring simulator files.");
				}
				try {
					readSimulatorFiles(file, username);
				} catch (Throwable t) {
					LOG.error("Unable to import simulators", t);
					errors.add("Unable to import simulators," + t.getLocalizedMessage());
				}

			}
			if (StringUtil.contains(configs, SCHED_JOBS)) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Restoring scheduler jobs.");
				}
				try {
					readSchedulerJobs(file, encryptor, user);
				} catch (Throwable t) {
					LOG.error("Unable to import scheduled jobs", t);
					errors.add("Unable to import scheduled jobs," + t.getLocalizedMessage());
				}
			}
			if (StringUtil.contains(configs, NAVIGATION)) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("restoring profiles.");
				}
				try {
					readProfiles(file, username);
				} catch (Throwable t) {
					LOG.error("Unable to import navigation profiles", t);
					errors.add("Unable to import navigation profiles," + t.getLocalizedMessage());
				}
			}

			if (StringUtil.contains(configs, CUSTOM_ATTRIBUTES)) {
				entry = file.getEntry("CustomAttributes.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting custom attributes.");
					if (LOG.isDebugEnabled()) {
						LOG.debug("restoring custome attributes.");
					}
					InputStreamReader custAttrInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(custAttrInStrRdr);
						// Attributes are saved before the mappings from the same document, so each
						// mapping is saved after every attribute in the file has been saved.
						CustomAttribute[] attributes = CustomAttributeManager.fromXMLAttributes(doc);
						for (int i = 0; i < attributes.length; i++) {
							LOG.debug("Saving custom attribute " + attributes[i]);
							CustomAttributeManager.save(attributes[i], username);
						}

						CustomAttributeMapInfo[] infos = CustomAttributeManager.fromXMLMapping(doc);
						for (int i = 0; i < infos.length; i++) {
							LOG.debug("Saving custom attribute mapping " + infos[i]);
							CustomAttributeManager.save(infos[i]);
						}
					} catch (Throwable t) {
						LOG.error("Unable to import custom attributes", t);
						errors.add("Unable to import custom attributes," + t.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(custAttrInStrRdr);
					}
				}
			}

			if (StringUtil.contains(configs, NWDI_PROPS)) {
				entry = file.getEntry("NWDIProperties.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting NWDI properties.");
					if (LOG.isDebugEnabled()) {
						LOG.debug("restoring NWDI properties.");
					}
					InputStreamReader nwdiPropsInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(nwdiPropsInStrRdr);
						// The imported properties are applied to the singleton first and then
						// persisted by save; without save the values would stay only in memory.
						NWDIPropertyManager mgr = NWDIPropertyManager.getInstance();
						mgr.update(NWDIPropertyManager.fromXML(doc));
						mgr.save();
					} catch (Throwable t) {
						LOG.error("Unable to import NWDI properties", t);
						errors.add("Unable to import NWDI properties," + t.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(nwdiPropsInStrRdr);
					}
				}
			}

			if (StringUtil.contains(configs, CLIENT_PROPS)) {
				entry = file.getEntry("ClientProperties.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting client properties.");
					if (LOG.isDebugEnabled()) {
						LOG.debug("restoring client properties.");
					}
					InputStreamReader clientPropsInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(clientPropsInStrRdr);
						MimeToken[] tokens = ClientProperties.fromXML(doc);
						for (int i = 0; i < tokens.length; i++) {
							// Client properties are keyed by device: a token whose device already
							// exists is updated, otherwise it is added.
							MimeToken token = ClientProperties.getToken(tokens[i].getDevice());
							if (token == null) {
								ClientProperties.add(tokens[i]);
							} else {
								ClientProperties.update(tokens[i]);
							}
						}
					} catch (Throwable t) {
						LOG.error("Unable to import client properties", t);
						errors.add("Unable to import clinet properties," + t.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(clientPropsInStrRdr);
					}
				}
			}

			if (StringUtil.contains(configs, QP_COMMENTS)) {
				entry = file.getEntry("QPComments.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting quality portal comments.");
					if (LOG.isDebugEnabled()) {
						LOG.debug("restoring quality portal comments.");
					}
					InputStreamReader qpCommentsInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(qpCommentsInStrRdr);
						Comment.importComments(doc, user);
					} catch (Throwable t) {
						LOG.error("Unable to import quality portal comments", t);
						errors.add("Unable to import quality portal comments," + t.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(qpCommentsInStrRdr);
					}
				}
			}

			if (StringUtil.contains(configs, QP_SUPP_POINTS)) {
				entry = file.getEntry("QPSuppressedPoints.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting quality portal suppressed points.");
					if (LOG.isDebugEnabled()) {
						LOG.debug("restoring quality portal suppressed points.");
					}
					InputStreamReader qpSuppPointsInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(qpSuppPointsInStrRdr);
						SuppressPoint.importSuppressedPoints(doc, user);
					} catch (Throwable t) {
						LOG.error("Unable to import quality portal suppressed points", t);
						errors.add("Unable to import quality portal suppressed points," + t.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(qpSuppPointsInStrRdr);
					}
				}
			}
			// The catalog import adds its own detailed messages to the shared errors list; the
			// catch here handles only exceptions that escape the helper.
			if (StringUtil.contains(configs, ETC)) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Restoring user plant catalog files.");
				}
				try {
					readTagCatalog(file, user, errors);
				} catch (Throwable t) {
					LOG.error("Unable to import plant catalog", t);
					errors.add("Unable to import plant catalog," + t.getLocalizedMessage());
				}

			}
			if (StringUtil.contains(configs, ALERT_CLEANUP_RULES)) {
				entry = file.getEntry("AlertCleanupRules.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting the Alert Cleanup Rules");
					InputStreamReader alrtCleanUpInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(alrtCleanUpInStrRdr);
						// This area and the ones after it catch Exception only, so an Error raised
						// here is not added to the list; it leaves restore, and the zip is still
						// closed.
						AlertManager.importAlertCleanupRules(doc);
					} catch (Exception e) {
						LOG.error("Unable to import Alert Cleanup Rules", e);
						errors.add("Unable to import Alert Cleanup Rules," + e.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(alrtCleanUpInStrRdr);
					}
				}
			}
			if (StringUtil.contains(configs, KPI_MONITOR)) {
				entry = file.getEntry("KPIMonitor.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting the KPI Monitor Search Templates");
					InputStreamReader kpiInStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(kpiInStrRdr);
						KPIMonitorManager.importKpiMonitorSearchTemplates(doc);
					} catch (Exception e) {
						LOG.error("Unable to import KPI Monitor Search Templates", e);
						errors.add("Unable to import KPI Monitor Search Templates" + e.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(kpiInStrRdr);
					}
				}
			}
			if (StringUtil.contains(configs, PCO_NOTIFICATIONS)) {
				entry = file.getEntry("PCoNotifications.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting the Plant Connectivity Notifications");
					InputStreamReader notificationInputStream = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(notificationInputStream);
						new PCoNotificationManager(user).importNotifications(doc);
					} catch (Exception e) {
						LOG.error("Unable to import Plant Connectivity Notifications", e);
						errors.add("Unable to import Plant Connectivity Notifications," + e.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(notificationInputStream);
					}
				}
			}
			
			
			// Each OEE import looks up the CTS+ service again and calls its save…FromXML(Document)
			// method by reflection; a Boolean false result is both audited and added to the
			// errors.
			if (StringUtil.contains(configs, ORDER_STATUS_CONFIG)) {
				entry = file.getEntry("OEEStatus.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting the OEE Status");
					InputStreamReader isr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(isr);
						Object ctsPlusService = getOEECTSPlusService();
						// When the service cannot be found, the parsed document is dropped and no
						// error is reported for this area.
						if (ctsPlusService != null) {
							boolean isStatusSaved = (Boolean) ctsPlusService.getClass().getMethod("saveStatusFromXML", new Class[] { Document.class })
									.invoke(ctsPlusService, doc);
							if (!isStatusSaved) {
								auditLog.system("OEE Status save unsuccessful");
								errors.add("OEE Status save unsuccessful");
							}
						}

					} catch (Exception e) {
						LOG.error("Unable to import Order Status", e);
						errors.add("Unable to import Order Status" + e.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(isr);
					}
				}
			}

			if (StringUtil.contains(configs, ACTIVITY_CONFIG)) {
				entry = file.getEntry("OEEActivity.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting the OEE Activity ");
					InputStreamReader isr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(isr);
						Object ctsPlusService = getOEECTSPlusService();
						if (ctsPlusService != null) {
							boolean isStatusSaved = (Boolean) ctsPlusService.getClass()
									.getMethod("saveActivityFromXML", new Class[] { Document.class }).invoke(ctsPlusService, doc);
							if (!isStatusSaved) {
								auditLog.system("OEE Activity save unsuccessful");
								errors.add("OEE Activity save unsuccessful");
							}
						}

					} catch (Exception e) {
						LOG.error("Unable to import Activity ", e);
						errors.add("Unable to import Activity" + e.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(isr);
					}
				}
			}

			if (StringUtil.contains(configs, DASHBOARD_CONFIG)) {
				entry = file.getEntry("OEEPod.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting the OEE POD ");
					InputStreamReader isr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(isr);
						Object ctsPlusService = getOEECTSPlusService();
						if (ctsPlusService != null) {
							boolean isStatusSaved = (Boolean) ctsPlusService.getClass().getMethod("savePODFromXML", new Class[] { Document.class })
									.invoke(ctsPlusService, doc);
							if (!isStatusSaved) {
								auditLog.system("OEE Pod save unsuccessful");
								errors.add("OEE Pod save unsuccessful");
							}
						}

					} catch (Exception e) {
						LOG.error("Unable to import POD ", e);
						errors.add("Unable to import POD" + e.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(isr);
					}
				}
			}

			if (StringUtil.contains(configs, WORKFLOW_CONFIG)) {
				entry = file.getEntry("OEEWorkflow.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting the OEE Workflows");
					InputStreamReader isr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(isr);
						Object ctsPlusService = getOEECTSPlusService();
						if (ctsPlusService != null) {
							boolean isStatusSaved = (Boolean) ctsPlusService.getClass()
									.getMethod("saveWorkflowConfigFromXML", new Class[] { Document.class }).invoke(ctsPlusService, doc);
							if (!isStatusSaved) {
								auditLog.system("OEE Workflow save unsuccessful");
								errors.add("OEE Workflow save unsuccessful");
							}
						}

					} catch (Exception e) {
						LOG.error("Unable to import Workflow Config", e);
						errors.add("Unable to import Workflow Config" + e.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(isr);
					}
				}
			}

			if (StringUtil.contains(configs, USER_GRP_POD_ASSIGN_CONFIG)) {
				entry = file.getEntry("OEEUserGrpPodAssign.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting the OEE User Group Pod Assignment");
					InputStreamReader isr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(isr);
						Object ctsPlusService = getOEECTSPlusService();
						if (ctsPlusService != null) {
							boolean isStatusSaved = (Boolean) ctsPlusService.getClass()
									.getMethod("saveUserGrpPodAssignConfigFromXML", new Class[] { Document.class })
									.invoke(ctsPlusService, doc);
							if (!isStatusSaved) {
								auditLog.system("OEE UserGrpPodAssignConfig save unsuccessful");
								errors.add("OEE UserGrpPodAssignConfig save unsuccessful");
							}
						}

					} catch (Exception e) {
						LOG.error("Unable to import UserGrpPodAssignConfig", e);
						errors.add("Unable to import UserGrpPodAssignConfig" + e.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(isr);
					}
				}
			}

			if (StringUtil.contains(configs, CUSTOMIZATION_CONFIG)) {
				entry = file.getEntry("OEECustomization.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting the OEE Customization Configurations");
					InputStreamReader isr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(isr);
						Object ctsPlusService = getOEECTSPlusService();
						if (ctsPlusService != null) {
							boolean isStatusSaved = (Boolean) ctsPlusService.getClass()
									.getMethod("saveCustomizationConfigFromXML", new Class[] { Document.class }).invoke(ctsPlusService, doc);
							if (!isStatusSaved) {
								auditLog.system("OEE CustomizationConfig save unsuccessful");
								errors.add("OEE CustomizationConfig save unsuccessful");
							}
						}

					} catch (Exception e) {
						LOG.error("Unable to import CustomizationConfig", e);
						errors.add("Unable to import CustomizationConfig" + e.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(isr);
					}
				}
			}

			if (StringUtil.contains(configs, REASONCODE_CONFIG)) {
				entry = file.getEntry("OEEReasonCodeConfig.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting the OEE ReasonCode Config");
					InputStreamReader isr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(isr);
						Object ctsPlusService = getOEECTSPlusService();
						if (ctsPlusService != null) {
							boolean isStatusSaved = (Boolean) ctsPlusService.getClass()
									.getMethod("saveReasonCodeConfigFromXML", new Class[] { Document.class }).invoke(ctsPlusService, doc);
							if (!isStatusSaved) {
								auditLog.system("OEE ReasonCodeConfig save unsuccessful");
								errors.add("OEE ReasonCodeConfig save unsuccessful");
							}
						}

					} catch (Exception e) {
						LOG.error("Unable to import ReasonCode Config", e);
						errors.add("Unable to import ReasonCodeConfig" + e.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(isr);
					}
				}
			}
			
			if (StringUtil.contains(configs, EXTENSION_CONFIG)) {
				entry = file.getEntry("OEEExtension.xml");
				if (entry != null) {
					auditLog.system(username + " importing and overwriting the OEE Extensions");
					InputStreamReader isr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						Document doc = XMLHandler.getDocument(isr);
						Object ctsPlusService = getOEECTSPlusService();
						if (ctsPlusService != null) {
							boolean isStatusSaved = (Boolean) ctsPlusService.getClass()
									.getMethod("saveExtensionConfigFromXML", new Class[] { Document.class }).invoke(ctsPlusService, doc);
							if (!isStatusSaved) {
								auditLog.system("OEE Extension save unsuccessful");
								errors.add("OEE Extension save unsuccessful");
							}
						}

					} catch (Exception e) {
						LOG.error("Unable to import OEEExtensionConfig", e);
						errors.add("Unable to import OEEExtensionConfig" + e.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(isr);
					}
				}
			}

			if (StringUtil.contains(configs, PRODUCTION_EVENT)) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Restoring user production event files.");
				}
				try {
					readProductionEvent(file, user, errors);
				} catch (Throwable t) {
					LOG.error("Unable to import production event", t);
					errors.add("Unable to import production event," + t.getLocalizedMessage());
				}

			}

			// The entry's presence is checked here, but the shift pattern and tariff helpers
			// receive the zip and entry name and read the entry through their manager.
			if (StringUtil.contains(configs, EMA_SHIFT_PATTERN)) {
				String fileName = "ShiftPattern.xml";
				entry = file.getEntry(fileName);
				if (entry != null) {
					auditLog.system(username + " importing and overwriting the Shift Pattern Config");
					InputStreamReader isr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						readShiftPattern(file, user, errors, fileName);
					} catch (Exception e) {
						LOG.error("Unable to import Shift Pattern Config", e);
						errors.add("Unable to import ShiftPatternConfig" + e.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(isr);
					}
				}
			}

			if (StringUtil.contains(configs, EMA_TARIFF)) {
				String fileName = "Tariff.xml";
				entry = file.getEntry(fileName);
				if (entry != null) {
					auditLog.system(username + " importing and overwriting the Tariff Config");
					InputStreamReader isr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					try {
						readTariff(file, user, errors, fileName);
					} catch (Exception e) {
						LOG.error("Unable to import Tariff Config", e);
						errors.add("Unable to import TariffConfig" + e.getLocalizedMessage());
					} finally {
						StringUtil.closeStream(isr);
					}
				}
			}
			// The list holds one or more messages per failed area, in the order the areas were
			// processed above.
			return errors;
		} catch (Exception e) {
			throw new Exception();
		} finally {
			// file cannot be null here because the constructor either returned an object or threw
			// before the try, so the close always runs.
			if (file != null) {
				file.close();
			}
		}
	}

	/**
	 * Writes each navigation profile as path/type/name.xml, a layout readProfiles splits back into
	 * type and name by its slashes.
	 */
	private static void writeProfiles(ZipOutputStream out, String path) throws Exception {
		ProfileInfo[] profiles = ProfileManager.getProfiles();
		for (int x = 0; x < profiles.length; x++) {
			ProfileInfo info = profiles[x];
			ZipEntry entry = new ZipEntry(path + "/" + info.getType() + "/" + info.getName() + ".xml");
			out.putNextEntry(entry);
			out.write(XMLHandler.outputXMLDoc(info.getDocument()).getBytes("UTF-8"));
			out.closeEntry();
		}
	}

	/**
	 * All scheduled jobs go into one jobs.xml document built with the encryptor; readSchedulerJobs
	 * reads every file under this folder, not only this name.
	 */
	private static void writeSchedulerJobs(ZipOutputStream out, String path, Encryptor encryptor) throws Exception {
		Document doc = CronManager.toXML(CronManager.list(), encryptor);
		ZipEntry entry = new ZipEntry(path + "/jobs.xml");
		out.putNextEntry(entry);
		out.write(XMLHandler.outputXMLDoc(doc).getBytes("UTF-8"));
		out.closeEntry();
	}

	/**
	 * Writes one entry per locale known to the server, named by the language code only, so locales
	 * sharing a language map to the same entry name.
	 */
	private static void writeUserLocalization(ZipOutputStream out, String path) throws Exception {
		Locale[] locales = LocalizationManager.getLocales();
		for (int x = 0; x < locales.length; x++) {
			// Only the UserStringResources bundle is exported for each language, not the other
			// resource bundles.
			StringResources file = LocalizationManager.getResource("UserStringResources", locales[x].getLanguage());
			ZipEntry entry = new ZipEntry(path + "/" + locales[x].getLanguage() + ".xml");
			out.putNextEntry(entry);
			out.write(XMLHandler.outputXMLDoc(LocalizationManager.toXML(file)).getBytes("UTF-8"));
			out.closeEntry();
		}
	}

	/**
	 * Simulator instances are written as path/name.xml using the instance name; readSimulatorFiles
	 * recovers the name from the entry name instead of from the XML.
	 */
	private static void writeSimulatorFiles(ZipOutputStream out, String path) throws Exception {
		ArrayList list = SimulatorManager.selectAllInstanceNames(false);
		Iterator i = list.iterator();
		while (i.hasNext()) {
			String name = (String) i.next();
			Simulator sim = SimulatorManager.get(name, false);
			ZipEntry entry = new ZipEntry(path + "/" + name + ".xml");
			out.putNextEntry(entry);
			out.write(XMLHandler.outputXMLDoc(SimulatorManager.toXML(sim)).getBytes("UTF-8"));
			out.closeEntry();
		}
	}

	/**
	 * Property sets, categories and the live catalog are written as three separate documents under
	 * one folder.
	 */
	private static void writeTagCatalog(ZipOutputStream out, String path) throws Exception {
		Document doc = ETCExportUtil.toXMLPropertySets();
		addEntry(out, path + "/PropertySets.xml", doc);
		doc = ETCExportUtil.toXMLCategories();
		addEntry(out, path + "/Categories.xml", doc);
		doc = ETCExportUtil.toXMLLiveETC();
		addEntry(out, path + "/Catalog.xml", doc);
	}

	/**
	 * Looks for an entry for each locale the server knows, so an archive file for a language
	 * missing from getLocales is ignored. The audit line is written only when at least one locale
	 * was imported.
	 */
	private static void readUserLocalization(ZipFile file, String username) throws Exception {
		boolean localizationImported = false;
		Locale[] locales = LocalizationManager.getLocales();
		InputStreamReader inStrRdr = null;
		try {
			for (int x = 0; x < locales.length; x++) {
				// The entry name must match the Localization/<language>.xml layout written by
				// writeUserLocalization.
				ZipEntry entry = file.getEntry("Localization/" + locales[x].getLanguage() + ".xml");
				if (entry != null) {
					inStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
					localizationImported = true;
					Document doc = XMLHandler.getDocument(inStrRdr);
					StringResources resource = LocalizationManager.fromXML(doc);
					LocalizationManager.save(resource);
				}
			}
			if (localizationImported) {
				auditLog.system(username + " importing and overwriting user defined localization.");
			}
		} catch (Exception e) {
			throw new Exception();
		} finally {
			StringUtil.closeStream(inStrRdr);
		}
	}

	/**
	 * Scans every zip entry and saves each non-directory entry under Scheduler_Jobs through
	 * JobSecureDataHandler with both flags true. The audit line is written even when no job file
	 * was found.
	 */
	private static void readSchedulerJobs(ZipFile file, Encryptor encryptor, User user) throws Exception {
		InputStreamReader inStrRdr = null;
		try {
			Enumeration<? extends ZipEntry> e = file.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				inStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
				// startsWith also accepts names such as Scheduler_JobsX/..., so the prefix check
				// alone decides which entries are treated as job documents.
				if (!entry.isDirectory() && entry.getName().startsWith("Scheduler_Jobs")) {
					Document doc = XMLHandler.getDocument(inStrRdr);
					JobSecureDataHandler handler = new JobSecureDataHandler(encryptor);
					handler.save(doc, user, true, true);
				}
			}
			auditLog.system(user.getName() + " importing and/or overwriting scheduler jobs.");
		} catch (Exception e) {
			throw new Exception();
		} finally {
			StringUtil.closeStream(inStrRdr);
		}
	}

	/**
	 * Imports every non-directory entry under Simulator_Files as an instance and saves it, writing
	 * over any instance of the same name.
	 */
	private static void readSimulatorFiles(ZipFile file, String username) throws Exception {
		boolean simulatorsImported = false;
		InputStreamReader inStrRdr = null;
		try {
			Enumeration<? extends ZipEntry> e = file.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				inStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
				if (!entry.isDirectory() && entry.getName().startsWith("Simulator_Files")) {
					// The name runs from just after the last slash up to the first .xml; for
					// Simulator_Files/Pump1.xml that is substring(16, 21), giving Pump1.
					String name = entry.getName().substring(entry.getName().lastIndexOf("/") + 1,
							entry.getName().indexOf(".xml"));
					Document doc = XMLHandler.getDocument(inStrRdr);
					Simulator instance = SimulatorManager.fromXML(doc, name);
					SimulatorManager.save(instance);
					simulatorsImported = true;
				}
			}
			if (simulatorsImported) {
				auditLog.system(username + " importing and/or overwriting simulator instances.");
			}
		} catch (Exception e) {
			throw new Exception();
		} finally {
			StringUtil.closeStream(inStrRdr);
		}
	}

	/**
	 * Rebuilds navigation profiles from entries laid out as Profiles/type/name.xml, checks each
	 * name through ProfileMigrator, and saves it under the importing user.
	 */
	private static void readProfiles(ZipFile file, String username) throws Exception {
		boolean profilesImported = false;
		InputStreamReader inStrRdr = null;
		try {
			Enumeration<? extends ZipEntry> e = file.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				inStrRdr = new InputStreamReader(file.getInputStream(entry), "UTF-8");
				if (!entry.isDirectory() && entry.getName().startsWith("Profiles")) {
					// indexOf("Profiles") + 9 skips the folder name and its slash; for
					// Profiles/Role/Admin.xml the type is substring(9, 13) = Role and the name is
					// substring(14, 19) = Admin.
					String type = entry.getName().substring(entry.getName().indexOf("Profiles") + 9,
							entry.getName().lastIndexOf("/"));
					String name = entry.getName().substring(entry.getName().lastIndexOf("/") + 1,
							entry.getName().indexOf(".xml"));
					Document doc = XMLHandler.getDocument(inStrRdr);

					// Ensure name constraint.
					name = ProfileMigrator.checkName(name, type);
					// The name saved is the one returned by checkName, which may differ from the
					// file name in the archive.
					ProfileManager.saveProfile(name, type, doc, username);
					profilesImported = true;
				}
			}
			if (profilesImported) {
				auditLog.system(username + " importing and/or overwriting navigation profiles.");
			}

		} catch (Exception e) {
			throw new Exception();
		} finally {
			StringUtil.closeStream(inStrRdr);
		}
	}

	/**
	 * ETCImportUtil reads the catalog entries straight from the zip. Any returned messages are
	 * turned into one localized heading followed by each message prefixed with a comma and a
	 * space, so ["A","B"] adds the heading, ", A" and ", B".
	 */
	private static void readTagCatalog(ZipFile file, User user, List<String> errors) throws Exception {
		boolean tagcatalogImported = false;
		List<String> errorlist = ETCImportUtil.fromXML(file, user);
		if (errorlist != null && errorlist.size() > 0) {
			Locale locale = user.getLocale();
			if (locale == null)
				locale = Locale.getDefault();
			// The heading uses the user's locale, or the JVM default locale when the user has
			// none.
			errors.add(new Localizer(locale).getError("XMSG_TAGCATALOG_IMP_ERR"));
			for (String errMsg : errorlist) {
				auditLog.system(errMsg);
				errors.add(", " + errMsg);
			}
		} else
			tagcatalogImported = true;

		if (tagcatalogImported) {
			auditLog.system(user.getName() + " importing and/or overwriting plant catalog.");
		}
	}

	/**
	 * Same reporting scheme as readTagCatalog, with the production event heading; the success
	 * audit line appears only when no messages came back.
	 */
	private static void readProductionEvent(ZipFile file, User user, List<String> errors) throws Exception {
		boolean productionEventImported = false;
		List<String> errorlist = ProductionEventManager.fromXML(file, user);
		if (errorlist != null && errorlist.size() > 0) {
			Locale locale = user.getLocale();
			if (locale == null)
				locale = Locale.getDefault();
			errors.add(new Localizer(locale).getError("XMSG_PE_IMP_ERR"));
			for (String errMsg : errorlist) {
				auditLog.system(errMsg);
				errors.add(", " + errMsg);
			}
		} else
			productionEventImported = true;

		if (productionEventImported) {
			auditLog.system(user.getName() + " importing and/or overwriting production evnet.");
		}
	}

	/**
	 * ShiftPatternManager reads the named entry from the zip itself; messages it returns are
	 * reported under the shift pattern heading in the same comma-prefixed form.
	 */
	private static void readShiftPattern(ZipFile file, User user, List<String> errors, String fileName)
			throws Exception {
		boolean shiftPatternImported = false;
		List<String> errorlist = ShiftPatternManager.fromXML(file, user, fileName);
		if (errorlist != null && errorlist.size() > 0) {
			Locale locale = user.getLocale();
			if (locale == null)
				locale = Locale.getDefault();
			errors.add(new Localizer(locale).getError("XMSG_SHIFT_PATTERN_IMP_ERR"));
			for (String errMsg : errorlist) {
				auditLog.system(errMsg);
				errors.add(", " + errMsg);
			}
		} else
			shiftPatternImported = true;

		if (shiftPatternImported) {
			auditLog.system(user.getName() + " importing and/or overwriting shift pattern.");
		}
	}

	/**
	 * Tariff import follows the same pattern through CostDefinitionManager, under the tariff
	 * heading.
	 */
	private static void readTariff(ZipFile file, User user, List<String> errors, String fileName) throws Exception {
		boolean tariffImported = false;
		List<String> errorlist = CostDefinitionManager.fromXML(file, user, fileName);
		if (errorlist != null && errorlist.size() > 0) {
			Locale locale = user.getLocale();
			if (locale == null)
				locale = Locale.getDefault();
			errors.add(new Localizer(locale).getError("XMSG_TARIFF_IMP_ERR"));
			for (String errMsg : errorlist) {
				auditLog.system(errMsg);
				errors.add(", " + errMsg);
			}
		} else
			tariffImported = true;

		if (tariffImported) {
			auditLog.system(user.getName() + " importing and/or overwriting tariff configurations.");
		}
	}
	
	
	/**
	 * Check whether CTS is configured for myself
	 */
	public static boolean checkCTSConfiguration() throws Exception {
		// Builds a new export manager and asks whether this node is configured for CTS; a failure
		// is logged at debug level only and then rethrown.
		LOG.debug("Checking CTS Configuration...");
		try {
			ExportManager manager = ExportManagerFactoryImpl.getInstance().createExportManager();
			LOG.debug("Export Manager..." + manager);
			return manager.isMyNodeConfigured();
		} catch (Exception e) {
			LOG.debug("Exception whileChecking CTS Configuration : " + e.getLocalizedMessage() + e.getMessage());
			throw e;
		}

	}

	/**
	 * Get transport request for myself
	 */
	public static TransportRequest getTransportRequest(String userName)
			throws TsConfigurationException, TsServiceException, TsResourceException {
		// Asks CTS+ for this user's default request for the XMII application with a fixed
		// description; each of the three transport exceptions is logged with its type and rethrown
		// unchanged.
		TransportRequest request = null;
		ExportManager manager = null;
		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("BackupManager:: getTransportRequest:: userName is " + userName);
			}
			manager = ExportManagerFactoryImpl.getInstance().createExportManager();
			request = manager.getMyDefaultRequest("XMII", userName, null, "MII Configuration Files Export", false);
		} catch (TsConfigurationException e) {
			LOG.error("TsConfigurationException : Exception while fetching Transport Request from CTS+", e);
			throw e;
		} catch (TsServiceException e) {
			LOG.error("TsServiceException : Exception while fetching Transport Request from CTS+", e);
			throw e;
		} catch (TsResourceException e) {
			LOG.error("TsResourceException : Exception while fetching Transport Request from CTS+", e);
			throw e;
		}
		return request;
	}
	
	
	/**
	 * Get URL for the transport request
	 */
	public static String getURLForTransportRequest(String userName, TransportUiType mode, TransportRequest request)
			throws TsConfigurationException, TsServiceException, TsResourceException, MalformedURLException {
		// Gets the transport UI element for the mode, node, user and request, and uses its
		// internal id as a URL.
		ExportManager manager = null;
		TransportUiService uiService = null;
		TransportNode node = null;
		URL url = null;
		try {
			manager = ExportManagerFactoryImpl.getInstance().createExportManager();
			uiService = manager.getMyUiService();
			node = manager.getMyNode();
			if (LOG.isDebugEnabled()) {
				LOG.debug("BackupManager:: getURLForTransportRequest:: userName is " + userName + ", mode is " + mode);
			}
			// Building a URL object checks the id's syntax, so an id that is not a valid URL
			// raises MalformedURLException, which is logged and rethrown.
			url = new URL(uiService.getUiElement(mode, node, userName, request).getInternalId());
		} catch (TsConfigurationException e) {
			LOG.error("TsConfigurationException : Exception while Creating URL of Transport Request from CTS+", e);
			throw e;
		} catch (TsServiceException e) {
			LOG.error("TsServiceException : Exception while Creating URL of Transport Request from CTS+", e);
			throw e;
		} catch (TsResourceException e) {
			LOG.error("TsResourceException : Exception while Creating URL of Transport Request from CTS+", e);
			throw e;
		} catch (MalformedURLException e) {
			LOG.error("MalformedURLException : Exception while Creating URL of Transport Request from CTS+", e);
			throw e;
		}
		return url.toString();
	}
	
	
	/**
	 * Transport the selected configurations
	 */
	public static void transport(TransportRequest request, User user, String description, String[] configs,
			List<SourceAndTargetClientPlant> clientPlantList) throws Exception {
		// Exports the selected configurations into a zip, wraps it in an SDA, and sends it through
		// the given request. The order matters: the zip must exist before the SDA is built, and
		// the package must be transmitted before the request is sent.
		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("BackupManager:: transport:: userName is " + user.getName() + ", description is " + description);
			}
			// The zip goes to a fixed name in the JVM temp directory, so each call overwrites the
			// archive from the previous transport.
			String foldername = System.getProperty("java.io.tmpdir");
			File f = new File(foldername, "xmiibackup.mii-configs");
			f.getParentFile().mkdirs();

			// Sets the shared plant list that backup reads for the plant-scoped OEE areas; passing
			// null keeps whatever an earlier call stored.
			if (clientPlantList != null)
				clientAndPlantList = clientPlantList;

			// Create the file from the backup
			backup(f.getAbsolutePath(), user, configs, new Base64Encryptor());

			// Create the SDA file
			File sdaFile = createSDAFileForCTSExport(f, TRANSPORT_TYPE_CONF, "xmiibackup.mii-configs");

			// Create the transport package
			TransmissionPackage transmissionPackage = request.createPackage();

			// Create the entity provider
			EntityProviderImpl impl = new EntityProviderImpl(user.getName(), description, "xmiibackup.mii-configs",
					"xmii_config.sda");

			// Transport
			transmissionPackage.addEntity(sdaFile, impl, impl);
			// transmit uploads the package's entities, and send then releases the request itself.
			transmissionPackage.transmit();
			request.send();
		} catch (TsServiceException e) {
			LOG.error("TsServiceException : Exception while transport", e);
			throw e;
		} catch (TsResourceException e) {
			LOG.error("TsResourceException : Exception while transport", e);
			throw e;
		} catch (Exception e) {
			LOG.error("Exception : Exception while transport", e);
			throw e;
		}
	}

	/**
	 * Transport the selected project
	 */
	public static void transportProjects(TransportRequest request, User user, String description, String projectName)
			throws Exception {
		// Transports one project by name. A project that already has a component name returns at
		// once without exporting or sending anything.
		try {
			ProjectInfo project = ProjectManager.get(projectName);
			if (!StringUtil.isNullOrEmpty(project.getComponentName())) {
				return;
			}
			// The project export is written to <projectName>.mii-project in the temp directory,
			// and that name is also the file the SDA packs.
			String foldername = System.getProperty("java.io.tmpdir");
			File f = new File(foldername, projectName + ".mii-project");
			f.getParentFile().mkdirs();
			// Create the file from the project
			ProjectManager.doExport(projectName, f.getAbsolutePath(), user.getName());
			// Create the SDA file
			File sdaFile = createSDAFileForCTSExport(f, TRANSPORT_TYPE_PROJ, projectName + ".mii-project");
			// Create the transport package
			TransmissionPackage transmissionPackage = request.createPackage();
			// Create the entity provider
			EntityProviderImpl impl = new EntityProviderImpl(user.getName(), description, projectName + ".mii-project",
					"xmii_project.sda");
			// Transport
			transmissionPackage.addEntity(sdaFile, impl, impl);
			transmissionPackage.transmit();
			request.send();
		} catch (TsServiceException e) {
			LOG.error("TsServiceException : Exception while transport", e);
			throw e;
		} catch (TsResourceException e) {
			LOG.error("TsResourceException : Exception while transport", e);
			throw e;
		} catch (Exception e) {
			LOG.error("Exception : Exception while transport", e);
			throw e;
		}
	}

	/**
	 * Create SDA File For CTS Export
	 */
	private static File createSDAFileForCTSExport(File innerFile, int transportType, String zipName) throws Exception {
		// Builds the SDA in the temp directory: it copies the bundled sda-dd.xml deployment
		// descriptor beside it, names the component after the transport type with vendor sap.com,
		// stamps a time-based counter, and adds the inner file by name. It returns the SDA file,
		// which a later call of the same type overwrites.
		InputStream fileStream = null;
		FileOutputStream fileWriter = null;
		File sdaFile = null;
		try {
			String foldername = System.getProperty("java.io.tmpdir");
			if (transportType == TRANSPORT_TYPE_CONF)
				sdaFile = new File(foldername, "xmii_config.sda");
			else
				sdaFile = new File(foldername, "xmii_project.sda");
			Class<BackupManager> thisClass = BackupManager.class;
			// The descriptor is read from the classpath and written to a temp file because jarSap
			// takes the descriptor as a file path.
			fileStream = thisClass.getResourceAsStream("/com/sap/xmii/xacute/resources/sda-dd.xml");
			Document doc = XMLHandler.getDocument(fileStream);
			File sdaDDFile = new File(foldername, "sda-dd.xml");
			fileWriter = new FileOutputStream(sdaDDFile);
			XMLHandler.outputXMLDoc(doc, fileWriter);
			JarSAPIF jarSap = JarSAPFactory.getInstance().createJarSAP(null);
			jarSap.setJarfile(sdaFile.getAbsolutePath());
			ComponentIF component = jarSap.createComponent();
			if (transportType == TRANSPORT_TYPE_CONF)
				component.setName("mii-configurations");
			else
				component.setName("mii-projects");
			component.setVendor("sap.com");
			component.setLocation("SAP AG");
			Calendar calendar = Calendar.getInstance();
			// Fields are joined with dots and no zero padding, and Calendar.MONTH counts from 0,
			// so 09:05:03 on day 7 of month index 1 gives the year followed by .1.7.9.5.3.
			String counter = calendar.get(Calendar.YEAR) + "." + calendar.get(Calendar.MONTH) + "."
					+ calendar.get(Calendar.DATE) + "." + calendar.get(Calendar.HOUR_OF_DAY) + "."
					+ calendar.get(Calendar.MINUTE) + "." + calendar.get(Calendar.SECOND);
			component.setCounter(counter);
			jarSap.setDeployfile(sdaDDFile.getAbsolutePath());
			String backupFile = innerFile.getCanonicalPath();
			// Strips the last separator and file name from the canonical path to get the folder;
			// addFileToArchive then adds zipName from that folder, which must match the inner
			// file's own name.
			String backupPath = backupFile.substring(0,
					backupFile.lastIndexOf(System.getProperty("file.separator")));
			jarSap.addFileToArchive(backupPath, zipName);
			jarSap.execute();
		} catch (IOException e) {
			LOG.error("IOException : Exception while creating the JAR for Export", e);
			throw e;
		} catch (JarSAPException e) {
			LOG.error("JarSAPException : Exception while creating the JAR for Export", e);
			throw e;
		} catch (Exception e) {
			LOG.error("Exception : Exception while creating the JAR for Export", e);
			throw e;
		} finally {
			if (fileStream != null)
				fileStream.close();
			if (fileWriter != null)
				fileWriter.close();
		}
		return sdaFile;
	}

	// ---------------------------------------------------------------
	// Helper methods.
	// ---------------------------------------------------------------

	private static void addEntry(ZipOutputStream out, String name,
			Document doc) throws Exception {
		// Streams the document straight into the zip entry and closes the entry, so the next
		// putNextEntry starts a new one.
		ZipEntry entry = new ZipEntry(name);
		out.putNextEntry(entry);
		XMLHandler.outputXMLDoc(doc, out);
		out.closeEntry();
	}

	private static void addContent(OutputStream out, InputStream is)
			throws Exception {

		// Copies the input to the output in chunks of up to 1024 bytes until read returns -1, then
		// closes both streams, so callers must not reuse either stream afterwards.
		int size = 1024;
		byte[] buf = new byte[size];
		int len;
		while ((len = is.read(buf, 0, size)) != -1) {
			out.write(buf, 0, len);
		}
		is.close();
		out.close();
	}

	/**
	 * Asks the deploy controller repository for the SCA OEE_MII from vendor sap.com; a found SCA
	 * gives true, and a missing SCA or any exception gives false.
	 */
	public static boolean isOEEDeployed() throws Exception {
		try {
			if (LOG.isDebugEnabled())
				LOG.debug("Checking if OEE is installed");
			ClientFactory cFactory = ClientFactory.getInstance();
			Client client = cFactory.createClient();
			ComponentManager compMgr = client.getComponentManager();
			Sca sca = compMgr.getRepositoryExplorerFactory().createRepositoryExplorer().findSca("OEE_MII", "sap.com");
			if (sca != null) {
				LOG.info("OEE is installed. " + sca.getName());
				auditLog.system("OEE is installed. " + sca.getName());
				return true;
			}
			LOG.info("OEE is not installed.");
			auditLog.system("OEE is not installed.");
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Calls getAllClientsAndPlants on the OEE service by reflection. It returns null when the
	 * service is missing, the call fails (logged) or the service itself returns null (audited), so
	 * callers must handle null.
	 */
	public static List<SourceAndTargetClientPlant> getAllOEEClientPlants(){
		List<SourceAndTargetClientPlant> sourceAndTargetClientPlantList = null;
		try {
			Object ctsPlusService = getOEECTSPlusService();
			if (ctsPlusService != null) {
				sourceAndTargetClientPlantList = (List<SourceAndTargetClientPlant>) ctsPlusService.getClass().getMethod("getAllClientsAndPlants").invoke(ctsPlusService);
				if(sourceAndTargetClientPlantList==null)
					auditLog.system("Unable to get Client and Plants");
			}
		}catch (Exception e) {
			LOG.error("Unable to get Client and Plants",e);
		}
		
		return sourceAndTargetClientPlantList;
	}

}
