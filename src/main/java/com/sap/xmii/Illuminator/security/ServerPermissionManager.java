/*
 * Maps servers to the roles allowed to use them, reading and writing the mappings through
 * ServerPermissionDAO and checking access against a per-server role set. Role lookups go through
 * getServerRoles, which asks ServerRoleCache first, falls back to the DAO and stores what it
 * loads. set writes new mappings and then clears the instance caches so later checks reload them.
 * fromXML and toXML convert between the permission map and a document with one M element per
 * server-role pair, where dn holds the server and r holds the role.
 */
package com.sap.xmii.Illuminator.security;

import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.Illuminator.sqlj.ServerPermissionDAO;
import com.sap.xmii.migration.MigrationUtils;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServerPermissionManager {
	
	private static final Logger LOG = new Logger( ServerPermissionManager.class );
	
	public static final String SERVER_PERMISSION_MANAGER = "ServerPermissionMaps";
	
	/**
	 * Permission names are the server names from ServerManager, and any failure there is rethrown
	 * wrapped in LHException.
	 */
	public static String[] getPermissionNames() {
		try {
			return ServerManager.getServerNames();
		} catch (Exception e) {
			throw new LHException(e);
		}
	}
	
	 public static Map<String, List<String>> getPermissionMap() throws SQLException {
	        return ServerPermissionDAO.selectAll();
	  }
	
    // cache the roles allowed per server
    private static boolean useCaching = true;

	/**
	 * Access is granted as soon as any one of the user's role names is in the server's role set.
	 * For example, user roles [A, B] against server roles {B} return true on B. Any exception,
	 * including one from a null role set, is logged and treated as no permission.
	 */
	public static boolean hasPermission( String server, User user ) {
	    try {
    	    Set<String> roles = getServerRoles(server);
    		String[] userroles = user.getRoleNames();
    		for( int i=0; i<userroles.length; i++ ) {
    			if (roles.contains(userroles[i])) {
    				return true;
    			}
    		}
    		return false;
	    } catch( Exception e ) {
	    	//Log error, not print stack trace
	    	LOG.error("Unable to load permissions for "+ server + ", " + e);
	    	return false;
	    }
	}
	/**
	 * Unlike the User overload, this one returns false for a null role set and lets SQLException
	 * reach the caller.
	 */
	public static boolean hasPermission( String serverName, String roleName ) throws SQLException {
		 Set<String> roles = getServerRoles(serverName);
		 return (roles != null && roles.contains(roleName));
	}
	
	public static String[] getPermissionNames( String rolename ) throws SQLException {        
        List<String> servers = ServerPermissionDAO.selectServers( rolename );
        return servers.toArray( new String[0] );
		
	}
		
	public static String[] getAllowedRoles( String serverName ) throws SQLException  {
		Set<String> roles = getServerRoles(serverName); 
		return roles.toArray(new String[0]);
	}



	/**
	 * A null from the cache counts as a miss, so the DAO result is loaded, stored under the server
	 * name and returned.
	 */
	public static Set<String> getServerRoles(String serverName) throws SQLException {
		Set<String> roles = null;
		if (useCaching) {
			roles = ServerRoleCache.INSTANCE.getRoles(serverName);
		}
		if (roles == null) {
			roles = ServerPermissionDAO.selectRoles( serverName );	
			if (useCaching) {
				ServerRoleCache.INSTANCE.putRoles(serverName, roles);
			}
		}
		return roles;
	}

	public static void set( String serverName, List<String> roleNames ) throws SQLException  {
	    if( LOG.isDebugEnabled() ) {
	        LOG.debug( "Setting server permission " + serverName );
	    }
		ServerPermissionDAO.update( serverName, roleNames );
		// Clearing after the update makes the next getServerRoles reload from the DAO instead of
		// returning the roles cached before the change.
		ServerRoleCache.INSTANCE.clearInstanceCaches();
	}
    
    public static String[] selectAllMappedRoles() throws SQLException {
        return ServerPermissionDAO.selectAllMappedRoles();
    }
    
    public static final void deleteAllMappings( String rolename ) throws SQLException {
        if( LOG.isDebugEnabled() ) {
            LOG.debug( "Deleteing all mappings for " + rolename );
        }
        ServerPermissionDAO.deleteAllMappings( rolename );
    }
    
    public static Map<String, List<String>> fromXML(Document doc) throws Exception {
        Map<String, List<String>> permissions = new HashMap<String, List<String>>();
        XPathEvaluator eval = new XPathEvaluator( doc );
        NodeList list = eval.selectList( "/ServerPermissionMaps/M" );
        for( int i=0; i<list.getLength(); i++ ) {
            Element element = (Element) list.item( i );
            String permission = element.getAttribute( "dn" );
            String role = element.getAttribute( "r" );
            if (role != null) {
	            // Roles build up per dn in document order, so several M elements for one server
	            // produce a single list, and duplicate roles are kept.
	            List<String> roles = permissions.get( permission );
	            if( roles == null ) {
	                roles = new ArrayList<String>();
	                permissions.put( permission, roles );
	            }
	            // Convert legacy role names; legacy administrators also get the super administrator role.
	            String newrole =MigrationUtils.convertRoleName(role);
	            // Only a role that conversion changed and that was exactly "XMII Administrators"
	            // gets the extra entry, which is added ahead of its converted name.
	            if (!(role.equals(newrole))){
	            	if (role.equals("XMII Administrators")){
	            		roles.add("SAP_XMII_Super_Administrator");
	            	}
	            }
	            
	            roles.add( newrole );
            }
        }
        return permissions;
    }
    
    public static Document toXML(Map<String, List<String>> permissions) throws Exception {
        Document doc = XMLUtil.createDocument();
        Element rootElement = doc.createElement( "ServerPermissionMaps" );
        rootElement.setAttribute( "Version", VersionInfo.getXMLVersion() );
        doc.appendChild( rootElement );
        
        // Each role in a server's list becomes its own M element, so {S1: [A, B]} yields two
        // elements with dn S1, and a server with an empty list writes nothing.
        Iterator<String> i = permissions.keySet().iterator();
        while( i.hasNext() ) {
            String permission = i.next();
            List<String> roles = permissions.get( permission );
            Iterator<String> r = roles.iterator();
            while( r.hasNext() ) {
                String role = r.next();
                Element element = doc.createElement( "M" );
                element.setAttribute( "dn", permission );
                element.setAttribute( "r", role );
                rootElement.appendChild( element );
            }
        }
        return doc;
    }
}
