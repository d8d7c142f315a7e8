/*
 * Copies server definitions into the connection and credential stores. migrateFromDB gets its
 * servers from select, which loads per-type defaults with getDefaults and then builds each row's
 * property map with populate, and hands each SAPServer to migrate. migrate stores the server's
 * credential, when it has one, under the server alias with type BLS, then stores its connection
 * properties under the same alias and type. fromXML builds SAPServer objects from the attributes
 * of /SAPServers/SAPServer elements instead of the database. Both paths pass the Password value
 * through decryptPasswordFields before a SAPServer is built.
 */
package com.sap.xmii.migration;

import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.storage.connections.ConnProperties;
import com.sap.xmii.storage.connections.ConnectionStoreManager;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SAPServerMigrator {

	private static final Logger LOG = new Logger(SAPServerMigrator.class);
	
	/**
	 * Failures are contained at two levels: an exception for one server is logged and the loop
	 * moves to the next server, while any Throwable from select is logged and ends the run without
	 * reaching the caller.
	 */
	public static final void migrateFromDB(User user) {
		try {
			List<SAPServer> servers = SAPServerMigrator.select();			
			for (SAPServer server : servers) {
				try {
					
					SAPServerMigrator.migrate(server, user);
				} catch (Exception e) {
					LOG.error("Unable to migrate " + server + ", " + e);
				}
			}
		} catch(Throwable e) {
			LOG.error("Unable to migrate SAPServers from the database",e);
		}
	}
	
	/**
	 * Requires getConnProperties to return a non-null value, since properties is dereferenced
	 * without a check; the credential, when present, is stored first under the same alias as the
	 * connection.
	 */
	public static final void migrate(SAPServer server, User user) throws Exception {
		Credential credential = server.getCredential();
		ConnProperties properties = server.getConnProperties();
		
		if (credential != null) {
			CredentialStoreManager.store(server.getAlias(),CredentialType.BLS,credential,user,null,false);
		}
		
		ConnectionStoreManager.store(server.getAlias(),server.getType(),properties.toMap(),user);
	}
	
	/**
	 * Never throws: a failure to evaluate the XPath is logged and yields an empty list, and a
	 * failure on one element, including a Password that cannot be decoded, drops only that
	 * element.
	 */
	public static final List<SAPServer> fromXML(Document doc) {
		XPathEvaluator eval = new XPathEvaluator(doc);
		ArrayList<SAPServer> servers = new ArrayList<SAPServer>();
		try {
			NodeList nodes = eval.selectList("/SAPServers/SAPServer");			
			for (int i=0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				try {
					Map map = XMLUtil.AttributesToProperties(node.getAttributes());
					decryptPasswordFields(map);				
					SAPServer server = new SAPServer(map);
					if (LOG.isDebugEnabled())
						LOG.debug("SAPServerManager:: fromXML:: Adding new SAPserver: " + server.getAlias());
					servers.add(server);
				} catch(Throwable e) {
					LOG.error("Unable to add server", e);
				}
			}
		} catch(Exception e) {
			LOG.error("Unable to load server file",e);
		}
		return servers;		
	}
	
	/**
	 * Returns the list of SAPServer objects from the DB.
	 */
	private static final List<SAPServer> select() throws Exception {
		List<SAPServer> servers = new ArrayList<SAPServer>();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			// The connection opened here is closed in finally together with stmt and rs;
			// getDefaults and populate reuse it and close only their own statements.
			conn = XMIIDataSource.getConnection();
			// Defaults are loaded once, before the server query, so each row is filled from this
			// map rather than by another lookup.
			Map<String, Map<String, String>> defaults = getDefaults(conn);
			stmt = conn.createStatement();
			// Ordering by alias fixes the order in which servers are returned and therefore
			// migrated.
			rs = stmt.executeQuery("SELECT Server_Alias, Server_Type, Server FROM XMII_SAPServers ORDER BY Server_Alias");
			while (rs.next()) {
				SAPServer server = new SAPServer(populate(conn, rs, defaults));
				servers.add(server);
			}			
		} catch(ServiceLocatorException e) {
			// ServiceLocatorException is rethrown as SQLException so callers see one failure type
			// for datasource problems.
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return servers;
	}
	
	/**
	 * Returns the Map of Maps of default values for each type of SAP server.
	 */
	private static final Map<String, Map<String,String>> getDefaults(Connection conn) throws SQLException {
		// Keyed by Server_Type; if two default rows share a type, the row read later replaces the
		// earlier one.
		Map<String, Map<String,String>> defaults = new TreeMap<String, Map<String,String>>();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT ID, Server_Type, Server FROM XMII_SAPDFLTSERVER");
			while (rs.next()) {
				long id = rs.getLong(1);
				String type = rs.getString(2);
				Map<String, String> properties = getDefaultProperties(conn, id);
				// Alias and Type both take the type name, but populate copies only keys the server
				// lacks, so these never replace a real server's Alias, Type or Server.
				properties.put("Alias", type);
				properties.put("Type", type);
				properties.put("Server",rs.getString(3));
				defaults.put(type, properties);
			}
		} finally {
			XMIIDataSource.close(null, stmt, rs);
		}
		return defaults;		
	}
	
	/**
	 * Returns default map of server properties, default properties.
	 */
	private static final Map<String,String> getDefaultProperties(Connection conn, long id) throws SQLException {
		Map<String,String> properties = new HashMap<String,String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement("SELECT PropName, PropDefaultValue FROM XMII_SAPDFLTSRVPRP  WHERE Server_ID = ?");
			pstmt.setLong(1, id);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String propValue = rs.getString(2);
				// A null value or the marker "---" is stored as an empty string; rows (A, "---")
				// and (B, null) give A="" and B="".
				properties.put(rs.getString(1), (propValue != null && !propValue.equals("---") ? propValue : ""));
			}			
		} finally {
			XMIIDataSource.close(null, pstmt, rs);
		}
		return properties;
	}
	
	/**
	 * Returns the Map of properties pertaining to the server with the given
	 * alias.
	 */
	private static final Map<String, String> getServerProperties(Connection conn, String alias) throws SQLException {
		Map<String, String> properties = new HashMap<String, String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement("SELECT PropName, PropValue FROM XMII_SAPServerProp  WHERE Server_Alias = ?");
			pstmt.setString(1, alias);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String propValue = rs.getString(2);
				// A server value of "---" becomes "" yet still counts as set, so it blocks the
				// type default for that key.
				properties.put(rs.getString(1), (propValue != null && !propValue.equals("---") ? propValue : ""));
			}			
		} finally {
			XMIIDataSource.close(null, pstmt, rs);
		}
		return properties;
	}	

	/**
	 * Builds the property map of a server from the current row of the SQL
	 * ResultSet, filling in the defaults of its server type.
	 */
	private static Map<String, String> populate(Connection conn, ResultSet rs,
			Map<String, Map<String, String>> defaults) throws SQLException {
		/* Read the values from the Result Set */
		String name = rs.getString(1);
		// Stored server properties come first; the Alias, Server and Type columns are then put
		// over any same-named entries from XMII_SAPServerProp.
		Map<String, String> properties = getServerProperties(conn, name);
		/*
		 * Override any properties with real stored information. The alias and
		 * server should be pulled directly from XMII_SAPSERVER
		 */
		properties.put("Alias", name);
		properties.put("Server", rs.getString(3));
		properties.put("Type",rs.getString(2));		
		// Decoding runs before defaults are merged, so only a Password stored for the server
		// itself is decoded; a Password taken from the type defaults is copied as read.
		decryptPasswordFields(properties);		
		/* Add the type defaults for properties the server does not set */
		Map<String,String> dmap = defaults.get(rs.getString(2));
		if (dmap != null) {
			for (Map.Entry<String,String> entry : dmap.entrySet()) {
				// Only missing keys are filled: server {Port=""} with defaults {Port=1, Host=h}
				// ends as {Port="", Host=h}.
				if (!properties.containsKey(entry.getKey()))
					properties.put(entry.getKey(),entry.getValue());
			}
		}
		return properties;
	}
	
	/**
	 * Replaces Password in place with Base64Util.decodeString of its value and leaves an absent
	 * Password alone; a decoding failure becomes SQLException, which fromXML catches per element
	 * but which aborts the whole select.
	 */
	private static void decryptPasswordFields(Map<String,String> map) throws SQLException {
		
		String password = map.get("Password");
		
		if (password != null) {
			try {
				map.put("Password", Base64Util.decodeString(password));
			} catch(Exception e) {
				throw new SQLException("Unable to decode password, " + e);
			}
		}
	}

}
