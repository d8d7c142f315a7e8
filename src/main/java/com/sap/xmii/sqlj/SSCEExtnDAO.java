/*
 * Persists extension property objects in XMII_CE_EXTN, one row per project and extension name,
 * with the object serialized into EXTN_VALUE, a description, and an ENABLED flag of "T" or "F".
 * The public insert acts as an upsert: it checks for the key and then calls the private update or
 * insert on a single connection that it opens and closes. The private helpers close only their own
 * statements. getAllEnabledExtensions reads enabled rows back and deserializes them, deleting rows
 * whose bytes no longer deserialize. Each remove method opens its own connection.
 */
package com.sap.xmii.sqlj;

import com.sap.lhcommon.util.Utils;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.xacute.properties.SSCEExtnPropertyInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

public class SSCEExtnDAO {	
	private static Logger LOG = new Logger(SSCEExtnDAO.class);
	
    private static final Connection createConnection() throws NamingException, ServiceLocatorException, SQLException 
    {               
        return XMIIDataSource.getConnection();
    }
	
	/**
	 * Performs an upsert keyed by (project, fullNamespace). The existence check and the write
	 * share one connection, which is closed here, so the helpers below must leave it open.
	 */
	public static void insert(String project, String fullNamespace, SSCEExtnPropertyInfo property) throws Exception
	{
		if (LOG.isDebugEnabled())
			LOG.debug ("setProperty: project="+project+", fullNamespace="+fullNamespace+", property="+property);

		Connection connection = null;
		try
		{
			connection = createConnection();
			boolean extensionExists = exists (connection, project, fullNamespace);
			if (extensionExists)
			{
				update (connection, project, fullNamespace, property);
			}
			else
			{
				insert (connection, project, fullNamespace, property);
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			XMIIDataSource.close (connection, null);
		}
	}

	/**
	 * Writes a new row. A null or empty description falls back to the namespace, so namespace
	 * "a.b.Ext" with no description is stored with description "a.b.Ext".
	 */
	private static void insert (Connection con, String project, String fullNamespace,
										SSCEExtnPropertyInfo val) throws Exception
	{
		if (LOG.isDebugEnabled())
			LOG.debug ("insert: project="+project+", fullNamespace="+fullNamespace+", property="+val);
		
		PreparedStatement stmt = null;
		try
		{
			stmt = con.prepareStatement("INSERT INTO XMII_CE_EXTN  ( PROJECT, EXTN_NAME, EXTN_VALUE, DESCRIPTION, ENABLED)  values  (  ?, ?, ?, ?, ? ) ");
			stmt.setString (1, project);
			stmt.setString (2, fullNamespace);
			if (val == null)
				stmt.setBytes (3, null);
			else
				stmt.setBytes (3, Utils.serializeObject(val));
			String description = val.getDescription ();
			if ((description == null) || description.isEmpty())
				description = fullNamespace;
			stmt.setString (4, description);
			if (val.isEnable())
				stmt.setString (5, "T");
			else
				stmt.setString (5, "F");
			
			int rc = stmt.executeUpdate();
			if (LOG.isDebugEnabled())
				LOG.debug(rc+"rows inserted for persistent properties.");
		}
		finally
		{
			XMIIDataSource.close(null, stmt);
		}
	}
	
	
	/**
	 * Overwrites the value, description and enabled flag of an existing (EXTN_NAME, PROJECT) row,
	 * using the same description fallback as the private insert; the key columns are not changed.
	 */
	private static void update (Connection con, String project, String fullNamespace,
									SSCEExtnPropertyInfo val) throws Exception
	{
		if (LOG.isDebugEnabled())
			LOG.debug ("update: project="+project+", fullNamespace="+fullNamespace+", property="+val);
		
		PreparedStatement stmt = null;
		String description = val.getDescription ();
		if ((description == null) || description.isEmpty())
			description = fullNamespace;
		try
		{
			// Update the current value
			stmt = con.prepareStatement("UPDATE XMII_CE_EXTN  SET EXTN_VALUE = ? , DESCRIPTION = ? , ENABLED = ? WHERE EXTN_NAME = ? AND PROJECT = ?");
			if (val == null)
				stmt.setBytes (1, null);
			else
				stmt.setBytes (1, Utils.serializeObject(val));
			stmt.setString (2, description);
			if (val.isEnable())
				stmt.setString (3, "T");
			else
				stmt.setString (3, "F");
			stmt.setString (4, fullNamespace);
			stmt.setString (5, project);
			stmt.executeUpdate();
		}
		finally
		{
			XMIIDataSource.close(null, stmt);
		}
	}
	
	
	/**
	 * True when at least one row has this key; only the first row of the result is read.
	 */
	private static boolean exists (Connection con, String project, String fullNamespace) throws Exception
	{
		if (LOG.isDebugEnabled())
			LOG.debug ("exists: project="+project+", fullNamespace="+fullNamespace); 
		PreparedStatement stmt = null;
		ResultSet srs = null;
		try
		{
			stmt = con.prepareStatement("SELECT EXTN_NAME FROM XMII_CE_EXTN  WHERE EXTN_NAME = ? AND PROJECT = ?");
			stmt.setString (1, fullNamespace);
			stmt.setString (2, project);
			srs = stmt.executeQuery();
			return srs.next();
		}
		finally
		{
			XMIIDataSource.close(null, stmt, srs);
		}		
	}

    /**
     * Returns the deserialized objects of rows with ENABLED = 'T', in result order. A row whose
     * bytes fail to deserialize comes back as null and is skipped with a warning, as is a row
     * holding another type, so one bad row does not fail the whole read.
     */
    public static List<SSCEExtnPropertyInfo> getAllEnabledExtensions() throws Exception 
    {
        Connection connection = null;
        List<SSCEExtnPropertyInfo> extensionList = new ArrayList<SSCEExtnPropertyInfo>();
        if (LOG.isDebugEnabled())
        	LOG.debug ("Get All Extensions");
        PreparedStatement stmt = null;
        ResultSet srs = null;
        try {
        	connection = createConnection();
            stmt = connection.prepareStatement("SELECT  EXTN_NAME, PROJECT, EXTN_VALUE FROM XMII_CE_EXTN WHERE ENABLED = ?");
            stmt.setString (1, "T");
            srs = stmt.executeQuery();
            while (srs.next()) {
                String extensionName = srs.getString(1);
                String project = srs.getString(2);
                byte byteVal[] = srs.getBytes(3);
                Object obj = deserializePropertyValue (byteVal, extensionName, project);
                if (obj instanceof SSCEExtnPropertyInfo) 
                {
                    extensionList.add ((SSCEExtnPropertyInfo)obj);
                } 
                else 
                {
                    LOG.warn ("Skipping: getAllExtensions received bad data for "+extensionName+", "+project);
                }
            }
        } finally {
        	XMIIDataSource.close(connection, stmt, srs);
        }

        return extensionList;
    }
    
	/**
	 * On a deserialization error, the row for this project and namespace is deleted through
	 * removeExtension on a separate connection and null is returned. A failed delete is only
	 * logged, so the caller gets null instead of either exception.
	 */
	private static Object deserializePropertyValue (byte[] byteVal, String iterNamespace, String iterProject)
	{
		Object obj = null;
		try 
		{
			obj =  Utils.getSerializedObject(byteVal);    
		} 
		catch (Exception ex) 
		{
			LOG.error ("Could Not Deserialize Object, Attempting Removal", ex);
			try 
			{
				removeExtension(iterProject,iterNamespace);
			} 
			catch (Exception ex1) 
			{
				LOG.error ("Could Not Remove Errant Serialized Object: "+iterNamespace+", "+iterProject, ex1);
			}
			obj = null;
		}
		return obj;
	}   
    
    
	/**
	 * Deletes the row matching both project and name; matching zero rows is not an error.
	 */
	public static void removeExtension (String project, String extensionName) throws Exception
	{
		if (LOG.isDebugEnabled()) 
			LOG.debug("removeExtension: project="+project+", namespace="+extensionName);
		
		Connection con = null;
		con = createConnection();
		PreparedStatement stmt = null;
		try 
		{
			stmt = con.prepareStatement("DELETE FROM XMII_CE_EXTN WHERE EXTN_NAME = ? AND PROJECT = ?");
			stmt.setString (1, extensionName);
			stmt.setString (2, project);
			int rowcount = stmt.executeUpdate();
			if (LOG.isDebugEnabled()) 
				LOG.info(rowcount+" extension removed");
		} 
		finally 
		{
			XMIIDataSource.close(con, stmt);
		}
	} 
	
	/**
	 * Deletes every extension row of the project, whatever its enabled flag.
	 */
	public static void removeAllExtension (String project) throws Exception
	{
		if (LOG.isDebugEnabled()) 
			LOG.debug("removeAllExtension: project="+project);
		
		Connection con = null;
		con = createConnection();
		PreparedStatement stmt = null;
		try 
		{
			stmt = con.prepareStatement("DELETE FROM XMII_CE_EXTN WHERE PROJECT = ?");
			stmt.setString (1, project);
			int rowcount = stmt.executeUpdate();
			if (LOG.isDebugEnabled()) 
				LOG.info(rowcount+" extension removed");
		} 
		finally 
		{
			XMIIDataSource.close(con, stmt);
		}
	} 
	
}
