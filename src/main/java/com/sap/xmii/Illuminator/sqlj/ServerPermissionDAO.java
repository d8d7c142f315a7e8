/*
 * Reads and writes the mapping between server names and role names held in XMII_SERVERPRMMAP. Most
 * methods fetch a prepared statement by index from ServerPermissionDAO_SJStatements and run it
 * through the SQLJ execution context of a new DBCTX. They copy the rows into a Java collection and
 * close the context in a finally block. update instead uses a JDBC connection from XMIIDataSource
 * between JTAHandler begin and commit, so its delete and inserts either all take effect or are
 * rolled back together.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.sql.sqlj.common.runtime.ConnectionContextFactory;
import com.sap.sql.sqlj.runtime.ref.ResultSetIterImpl;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.DBCTX;
import com.sap.xmii.system.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;

public class ServerPermissionDAO {

	private static final Logger LOG = new Logger(ServerPermissionDAO.class);
	
	 /**
     * Retrieve all server-permission mappings.
     * 
     * @return Map<String serverName, List<String> permissions>  List of all server permissions
     * @exception SQLException
     */
    public static Map<String, List<String>> selectAll() throws SQLException 
    {
    	DBCTX ctx = null;
    	ResultSetIterator iter = null;
    	// TreeMap keeps the keys in natural String order, so callers see servers sorted by name.
    	Map<String, List<String>> permissions = new TreeMap<String, List<String>>();
        try 
        {
			ctx = new DBCTX();
			{
			  ConnectionContext dummyCtx;
			  Object sqlStmt = ServerPermissionDAO_SJStatements.getSqlStatement(ctx, 0);
			  dummyCtx = ConnectionContextFactory.createFakeContext(ctx,sqlStmt); 

			  ExecutionContext sjExecCtx = ctx.getExecutionContext();

			  // Registering makes this the statement that executeQuery runs. The finally below
			  // releases it even if the query throws, while iter keeps the result set open for
			  // reading.
			  sjExecCtx.registerStatement(dummyCtx,null,0);

			  try 
			  {
			    RTResultSet rtResultSet52 = sjExecCtx.executeQuery();
			    iter = new ResultSetIterImpl(rtResultSet52);
			  } 
			  finally 
			  {
			    sjExecCtx.releaseStatement();
			  }
			}
            final ResultSet rs = iter.getResultSet();
            while (rs.next()) 
            {
                final String serverName = rs.getString(1);
                final String roleName = rs.getString(2);
                // Rows are grouped by server: the first row for a server creates its list and
                // later rows append to it. For example, the rows (A, admin), (B, user), (A, user)
                // produce {A=[admin, user], B=[user]}.
                List<String> roles = permissions.get(serverName);
                if(roles == null)
                {
                    roles = new ArrayList<String>();
                    permissions.put(serverName, roles);
                }
                roles.add(roleName);
            }
            iter.close();
		} 
        finally 
        {
			// ctx is still null if the DBCTX constructor threw, and this check keeps a
			// NullPointerException from replacing that error.
			if (ctx != null) 
			{
				ctx.close();
			}
		}
    	return permissions;
    }
    
	/**
	 * Select all permissions (roles) associated with a server name.
	 * 
     * @return Set<String> Set of all role names mapped to the server, never null
     * @exception SQLException
	 */
	public static Set<String> selectRoles(final String serverName) throws SQLException 
	{
		DBCTX ctx = null;
		ResultSetIterator iter = null;
		// The HashSet drops duplicate role names and keeps no order. An unknown server yields an
		// empty set, never null.
		Set<String> roles = new HashSet<String>();
		try 
		{
			ctx = new DBCTX();
			{
			  ConnectionContext dummyCtx;
			  Object sqlStmt = ServerPermissionDAO_SJStatements.getSqlStatement(ctx, 1);
			  dummyCtx = ConnectionContextFactory.createFakeContext(ctx,sqlStmt); 

			  ExecutionContext sjExecCtx = ctx.getExecutionContext();
			  RTStatement __sJT_stmt;

			  String __sJT_1=serverName;

			  __sJT_stmt=sjExecCtx.registerStatement(dummyCtx,null,0);

			  try 
			  {
			    __sJT_stmt.setString(1,__sJT_1);
			    RTResultSet rtResultSet105 = sjExecCtx.executeQuery();
			    iter = new ResultSetIterImpl(rtResultSet105);
			  } 
			  finally 
			  {
			    sjExecCtx.releaseStatement();
			  }
			}
			final ResultSet rs = iter.getResultSet();
			while (rs.next()) 
			{
				roles.add(rs.getString(1));
			}
			iter.close();
		} 
		finally 
		{
			if (ctx != null) 
			{
				ctx.close();
			}
		}
		return roles;
	}
	
	/**
	 * Select the names of all servers associated with a particular role name.
	 * 
	 * @param roleName
	 * @return List<String> List of all servers associated with the permission or an empty list, never null.
	 * @throws SQLException
	 */
	public static List<String> selectServers(final String roleName) throws SQLException 
	{
		DBCTX ctx = null;
		ResultSetIterator iter = null;
		List<String> servers = new ArrayList<String>();
		try 
		{
			ctx = new DBCTX();
			{
			  ConnectionContext dummyCtx;
			  // Index 2 filters rows by RoleName. The returned list keeps duplicates in the order
			  // the rows arrive.
			  Object sqlStmt = ServerPermissionDAO_SJStatements.getSqlStatement(ctx, 2);
			  dummyCtx = ConnectionContextFactory.createFakeContext(ctx,sqlStmt); 

			  ExecutionContext sjExecCtx = ctx.getExecutionContext();
			  RTStatement __sJT_stmt;

			  String __sJT_1=roleName;

			  __sJT_stmt=sjExecCtx.registerStatement(dummyCtx,null,0);

			  try 
			  {
			    __sJT_stmt.setString(1,__sJT_1);
			    RTResultSet rtResultSet144 = sjExecCtx.executeQuery();
			    iter = new ResultSetIterImpl(rtResultSet144);
			  } 
			  finally 
			  {
			    sjExecCtx.releaseStatement();
			  }
			}
			final ResultSet rs = iter.getResultSet();
			while (rs.next()) 
			{
				servers.add(rs.getString(1));
			}
			iter.close();
		} 
		finally 
		{
			if (ctx != null) {
				ctx.close();
			}
		}
		return servers;    	
	}
    /**
     * Update the listed permissions for a particular server
     * @param serverName
     * @param roleNames
     * @throws SQLException
     */
    public static void update(final String serverName, final List<String> roleNames) throws SQLException 
    {
    	Connection conn = null;
        PreparedStatement pst = null,pst1=null;
        // The delete and every insert run between begin and commit, and any Throwable leads to
        // rollback, so the server's role list is replaced as one unit.
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
        	conn = XMIIDataSource.getConnection();
        	// first remove all the permissions for this server
            pst = conn.prepareStatement("DELETE FROM XMII_SERVERPRMMAP WHERE ServerName = ?");
            
            // All existing rows for the server are removed first, which makes roleNames the
            // complete new list. An empty list leaves the server with no roles.
            pst.setString(1, serverName);
            pst.executeUpdate();
            // A null roleNames throws here, after the delete has run. The catch below then rolls
            // that delete back.
            for(Iterator<String> i = roleNames.iterator(); i.hasNext(); ) {
            	final String roleName = i.next();
            	//now add in the permission.
            	pst1 = conn.prepareStatement("INSERT INTO XMII_SERVERPRMMAP (ServerName, RoleName) VALUES (?, ?)");
                pst1.setString(1, serverName);
                pst1.setString(2, roleName);
                pst1.executeUpdate();
            }
            trans.commit();
        } catch (Throwable th) {
            // Any failure, including unchecked errors, is rolled back, logged with the server name
            // and rethrown as a SQLException that carries only the message.
            trans.rollback();
        	LOG.error("Failed to update server permission "+serverName);
        	throw new SQLException(th.getMessage());
        } finally {   
        	// Closes the connection along with the delete statement, then pst1 on its own. pst1 is
        	// still null if roleNames was empty.
        	XMIIDataSource.close(conn, pst);
        	XMIIDataSource.close(null,pst1);
        }
   }
    
	public static String[] selectAllMappedRoles() throws SQLException
	{
		DBCTX ctx = null;
		ResultSetIterator iter = null;
		List<String> roles = new ArrayList<String>();
		try {
			ctx = new DBCTX();
			{
			  ConnectionContext dummyCtx;
			  // Index 5 selects distinct RoleName values ordered by RoleName, so the array is
			  // sorted and has no duplicates. It is empty when the table has no rows.
			  Object sqlStmt = ServerPermissionDAO_SJStatements.getSqlStatement(ctx, 5);
			  dummyCtx = ConnectionContextFactory.createFakeContext(ctx,sqlStmt); 

			  ExecutionContext sjExecCtx = ctx.getExecutionContext();

			  sjExecCtx.registerStatement(dummyCtx,null,0);

			  try 
			  {
			    RTResultSet rtResultSet175 = sjExecCtx.executeQuery();
			    iter = new ResultSetIterImpl(rtResultSet175);
			  } 
			  finally 
			  {
			    sjExecCtx.releaseStatement();
			  }
			}
			final ResultSet rs = iter.getResultSet();
			while (rs.next()) {
				roles.add(rs.getString(1));
			}
			iter.close();
		} finally {
			if (ctx != null) {
				ctx.close();
			}
		}
		return roles.toArray(new String[0]);
	}
	
	/**
	 * Remove a role from the db/server mapping table, for all servers.
	 * 
	 * @param rolename String Required
	 * @throws SQLException
	 */
	public static final void deleteAllMappings(final String rolename) throws SQLException {
		DBCTX ctx = null;
		
		try {
			ctx = new DBCTX();
			{
			  ConnectionContext dummyCtx;
			  // Index 6 deletes the role's rows for every server. A role with no rows updates
			  // nothing and raises no error.
			  Object sqlStmt = ServerPermissionDAO_SJStatements.getSqlStatement(ctx, 6);
			  dummyCtx = ConnectionContextFactory.createFakeContext(ctx,sqlStmt); 

			  ExecutionContext sjExecCtx = ctx.getExecutionContext();
			  RTStatement __sJT_stmt;

			  String __sJT_1=rolename;

			  __sJT_stmt=sjExecCtx.registerStatement(dummyCtx,null,0);

			  try 
			  {
			    __sJT_stmt.setString(1,__sJT_1);
			    sjExecCtx.executeUpdate();
			  } 
			  finally 
			  {
			    sjExecCtx.releaseStatement();
			  }
			}
		} finally {
			if (ctx != null) {
				ctx.close();
			}
		}
	}
}
