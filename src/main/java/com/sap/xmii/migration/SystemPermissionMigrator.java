/*
 * Turns role-to-permission assignments into actions on roles through UMEManager. Assignments come
 * either from XMII_SYSPRMMAP via migrateFromDB and select, or from /SystemPermissionMaps/M
 * elements via fromXML; both produce a map from role name to lower-cased permission names. migrate
 * looks up each permission in Permission_to_Action_Map and drops names with no entry. For each
 * role left with at least one action, it creates the role and adds the actions. The map is filled
 * once in the static initializer and is only read after that.
 */
package com.sap.xmii.migration;

import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.security.api.IRole;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.system.UMEManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SystemPermissionMigrator {

	private static final Logger LOG = new Logger(SystemPermissionMigrator.class);
	/**
	 * Keys are lower-case because both readers lower-case permission names with Locale.ENGLISH
	 * before lookup, so a key with capitals would never match. Several keys share a value; dbinit
	 * and admin both yield XMII_AdminService, so a role holding both receives that action twice.
	 */
	private static Map<String,String> Permission_to_Action_Map = new HashMap<String,String>();
	static {
		Permission_to_Action_Map.put("admin","XMII_AdminService");
		Permission_to_Action_Map.put("configuration","XMII_ConfigurationService");
		Permission_to_Action_Map.put("contenteditor","XMII_LinkEditor_RWD");
		Permission_to_Action_Map.put("contentlist","XMII_ContentListService");
		Permission_to_Action_Map.put("customactionupload","XMII_CustomAction_all");
		Permission_to_Action_Map.put("jdbcdriverupload","XMII_JDBCDriver_all");
		Permission_to_Action_Map.put("dataaccesssecurityeditor","XMII_DataServerAccess_RW");
		Permission_to_Action_Map.put("dbinit","XMII_AdminService");
		Permission_to_Action_Map.put("messageservereditor","XMII_MessageListenerConfig_RWD");
		Permission_to_Action_Map.put("processingruleeditor","XMII_MessageListenerRules_RWD");
		Permission_to_Action_Map.put("messagemonitor","XMII_MessageListenerMonitor_RWD");
		// This value is one string holding two action names separated by a comma; migrate adds it
		// to the action list as a single element, unchanged.
		Permission_to_Action_Map.put("messageruleeditor","XMII_MessageListenerCleanupRules_all,XMII_MessageListenerCleanupRuleList_RWD");
		Permission_to_Action_Map.put("dynamicgraphicseditor","XMII_Workbench_Dyngraph_Editor");
		Permission_to_Action_Map.put("localizationeditor","XMII_Localization_RWD");
		Permission_to_Action_Map.put("navigationeditor","XMII_NavigationEditor_all");
		Permission_to_Action_Map.put("profileeditor","XMII_ProfileEditorService");
		Permission_to_Action_Map.put("querycaching","XMII_QueryCaching");
		Permission_to_Action_Map.put("scheduler","XMII_SchedulerService");
		Permission_to_Action_Map.put("scheduleeditor","XMII_ScheduleEditor_RWD");
		Permission_to_Action_Map.put("servereditor","XMII_DataServer_RWD");
		Permission_to_Action_Map.put("systemeditor","XMII_SystemProperties_RW");
		Permission_to_Action_Map.put("systeminfo","XMII_SystemInfoService");
		Permission_to_Action_Map.put("templateeditor","XMII_Workbench_Query_Editor");
		Permission_to_Action_Map.put("timeintervaleditor","XMII_TimePeriod_RWD");
		Permission_to_Action_Map.put("xacutedevelopment","XMII_Workbench_Transaction_Editor");
		Permission_to_Action_Map.put("xacuteruntime","XMII_Workbench_Transaction_Test");
		Permission_to_Action_Map.put("databufferjobs","XMII_DataBuffer_RWD");
		Permission_to_Action_Map.put("databufferentry","XMII_DataBuffer_RWD");
		Permission_to_Action_Map.put("projectmanagement","XMII_ManageProjects_RD");
		Permission_to_Action_Map.put("configurationmanagement","XMII_ConfigurationService");
		Permission_to_Action_Map.put("wsmessagelistener","XMII_MessageListenerService");
		Permission_to_Action_Map.put("pdffontupload","XMII_PDFAction_all");
		Permission_to_Action_Map.put("customattributeedit","XMII_CustomAttributes_RWD");
		Permission_to_Action_Map.put("contentdevelopment","XMII_Workbench_Content");
		Permission_to_Action_Map.put("filesystemreader","XMII_FileSystem_R");
		Permission_to_Action_Map.put("filesystemwriter","XMII_FileSystem_RW");
		Permission_to_Action_Map.put("filesystembrowser","XMII_FileSystemBrowser");
		Permission_to_Action_Map.put("audit","XMII_AuditService");
		Permission_to_Action_Map.put("helplinkservice","XMII_HelpLinkService");
		Permission_to_Action_Map.put("localization","XMII_LocalizationService");
		Permission_to_Action_Map.put("personalization","XMII_PersonalizationService");
		Permission_to_Action_Map.put("logout","XMII_LogoutService");
		Permission_to_Action_Map.put("pingtoken","XMII_PingTokenService");
		Permission_to_Action_Map.put("propertyaccessservice", "XMII_PropertyAccessService_R");
		Permission_to_Action_Map.put("propertyaccessservicewriter", "XMII_PropertyAccessService_RW");
		Permission_to_Action_Map.put("importtoworkbench","XMII_Workbench_Import");
		Permission_to_Action_Map.put("exportfromworkbench","XMII_Workbench_Export");
		Permission_to_Action_Map.put("objectpagegenerator","XMII_ObjectPageGenerator");
		Permission_to_Action_Map.put("dynamicpagegenerator","XMII_DynamicPageGenerator");
	}
	
	/**
	 * Any failure, whether from the query or from updating roles, is logged and ends the run
	 * without reaching the caller.
	 */
	public static final void migrateFromDB(User user) {
		try {
			/* Retrieve the map of roles to lists of permissions */
			Map<String,List<String>> permissions = SystemPermissionMigrator.select();			
			// The whole source map is logged at warn level, so the data the migration started from
			// appears in the log.
			LOG.warn("Loaded old permissions maps from the database " + permissions);
			migrate(permissions);
		} catch(Throwable e) {
			LOG.error("Unable to migrate System Permissions from the database",e);
		}
	}
	
	public static final void migrate(Map<String,List<String>> roles) throws Exception {
		UMEManager mgr = UMEManager.getInstance();
		
		// Roles are handled one at a time; an exception from createRole or addActions leaves
		// migrate, so later roles are not processed.
		for (Map.Entry<String,List<String>> entry : roles.entrySet()) {
			String roleName = entry.getKey();
			List<String> permissions = entry.getValue(); 
			LOG.warn("Orginal mapping " + permissions + " to role " + roleName);
			List<String> actions = new ArrayList<String>();
			for (String permission : permissions) {
				// Worked case: permissions [admin, dbinit, other] become actions
				// [XMII_AdminService, XMII_AdminService]; other has no entry and is dropped,
				// though its null lookup is still logged.
				String actionName = Permission_to_Action_Map.get(permission);
				LOG.warn("Remap permission " + permission + " to action " + actionName)	;
				if (actionName != null)
					actions.add(actionName);
			}
			// A role whose permissions all lack mappings is skipped without calling createRole.
			if (actions.size() > 0) {
				LOG.warn("Assigning actions " + actions + " to role " + roleName);
				IRole role = mgr.createRole(roleName);
				// A null role is only logged, and the loop goes on to the remaining roles.
				if (role != null)
					mgr.addActions(role,actions);
				else
					LOG.error("Unable to map actions for role " + roleName + 
						", unable create or retrieve role information");
			} else {
				LOG.warn("Skipping role " + roleName + ", no actions mapped to it");
			}
		}
	}
	
	/**
	 * Attribute dn holds the permission and r the role. Unlike select this uses a HashMap, so
	 * roles come back in no fixed order, while select's TreeMap returns them sorted by name.
	 */
	public static Map<String,List<String>> fromXML(Document doc) throws Exception {
		Map<String,List<String>> map = new HashMap<String,List<String>>();
		XPathEvaluator eval = new XPathEvaluator(doc);
		NodeList list = eval.selectList("/SystemPermissionMaps/M");
		for (int i=0; i < list.getLength(); i++) {
			Element element = (Element) list.item(i);
			String permission = element.getAttribute("dn").toLowerCase(Locale.ENGLISH);
			String role = element.getAttribute("r");
			// Duplicate entries are kept: the same dn listed twice for one role appears twice in
			// that role's list.
			List<String> permissions = map.get(role);
			if (permissions == null) {
				permissions = new ArrayList<String>();
				map.put(role,permissions);
			}
			permissions.add(permission);			
		}
		return map;
	}
		
	/**
	 * Returns the map of role names to lists of permission names from the DB.
	 */
	private static Map<String,List<String>> select() throws SQLException {
		// A TreeMap sorts roles by name, so migrate processes database roles alphabetically.
		Map<String,List<String>> map = new TreeMap<String,List<String>>();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT SysPrmName, RoleName FROM XMII_SYSPRMMAP");
			while (rs.next()) {
				// Lower-casing here matches the lower-case keys of Permission_to_Action_Map.
				String permission = rs.getString(1).toLowerCase(Locale.ENGLISH);
				String role = rs.getString(2);
				List<String> permissions = map.get(role);
				if (permissions == null) {
					permissions = new ArrayList<String>();
					map.put(role,permissions);
				}
				permissions.add(permission);				
			}
			rs.close();
		} catch(ServiceLocatorException e) {
			// ServiceLocatorException is rethrown as SQLException, so migrateFromDB logs it like
			// any other database failure.
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return map;
	}
	
}
