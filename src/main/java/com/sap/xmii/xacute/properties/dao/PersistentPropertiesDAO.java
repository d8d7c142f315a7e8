/*
 * Stores shared property values as serialized objects in the XMII_DB_MEMORY table, one row per
 * project and namespace, each row carrying a numeric ID. Reads and writes find a row either by a
 * cached ID from an in-memory map keyed on project and namespace, or by querying on project and
 * namespace. When a cached ID no longer matches a row, they fall back to the project-and-namespace
 * query. Every public operation opens its own connection and closes it before returning, while
 * private helpers that take a connection leave closing it to the caller. Rows whose value cannot
 * be deserialized are deleted as they are read, deletions clear the whole ID cache, and a static
 * migrate pass gives sequence IDs to rows still holding ID 0.
 */
package com.sap.xmii.xacute.properties.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.xacute.properties.SharedPropertyInfo;
import com.sap.xmii.xacute.properties.SharedPropertyInfoExt;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.NamingException;

/**
 * This class implements the APIs for Shared Properties persisted in the
 * database
 */
public class PersistentPropertiesDAO extends AbstractPropertiesDAO 
{

	/**
	 * Most messages below are guarded by isDebugEnabled, so their strings are only built when
	 * debug logging is on.
	 */
	private static final Logger LOG = new Logger(PersistentPropertiesDAO.class);
	
	/**
	 * Each call hands out a separate connection from the data source; the caller must close it,
	 * which every method here does in a finally block.
	 */
	private final static Connection createConnection() throws 
		NamingException, ServiceLocatorException, SQLException
	{
		return XMIIDataSource.getConnection();
	}
	
	/**
	 * Map from "project.namespace" keys to the primary IDs of the related records.
	 */
	private Map<String, Long> lookupMap = new ConcurrentHashMap<String, Long>();

	@Override
	public PropertiesDAOResult getProperty(String project, String fullNamespace) throws Exception
	{		
		// The cache key joins the two parts with a dot, e.g. project "P" and namespace "a.b" give
		// "P.a.b"; setProperty builds the same key the same way.
		String key = project + "." + fullNamespace;
		
		Long id = getLookupMap().get(key);
		
		PropertiesDAOResult result = null;
		// Only a positive cached ID is used; a missing entry or an ID of zero or less goes
		// straight to the project-and-namespace query.
		if (id != null && id > 0L)
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("id defined, doing lookup via id");
			}
			result = getPropertyValue(id, project, fullNamespace);
			// An empty list means the ID no longer finds a usable row, for example after the row
			// was deleted or its value failed to deserialize, so the project-and-namespace query
			// is tried instead.
			if (result.getReturnList().size() == 0)
			{
				if (LOG.isDebugEnabled())
				{
					LOG.debug("no property found via id lookup!  doing full namespace lookup and clearing lookup map");
				}
				result = getPropertyValue(project, fullNamespace);
				
				// The whole map is dropped rather than one entry, so every other cached ID is also
				// looked up again on its next use.
				lookupMap.clear();
				lookupMap.put(key, result.getId());
			}
		}
		else
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("no id defined, doing full namespace lookup");
			}
			result = getPropertyValue(project, fullNamespace);
			if (LOG.isDebugEnabled())
			{
				LOG.debug("storing id " + result.getId() + " for key " + key);
			}
			// The stored ID is the one the namespace query set on the result, i.e. the last row
			// that deserialized into a property; later calls for this key then take the ID path.
			lookupMap.put(key, result.getId());
		}
		
		return result;
	}

	
	/**
	 * Looks up one row by primary ID. Unlike the namespace variant it never sets an ID on the
	 * result, so getProperty keeps its existing cache entry when this lookup succeeds.
	 */
	private PropertiesDAOResult getPropertyValue(long id, String project, String fullNamespace) throws Exception
	{

		if (LOG.isDebugEnabled())
		{
			LOG.debug("getPropertyValue: id=" + id + ", project=" + project + ", fullNamespace=" + fullNamespace);
		}

		Connection con = createConnection();
		PreparedStatement stmt = null;
		ResultSet srs = null;
		PropertiesDAOResult result = new PropertiesDAOResult();
		SharedPropertyInfo property = null;
				
		try 
		{
			stmt = con.prepareStatement("SELECT PROPVALUE FROM XMII_DB_MEMORY " 
					+ " WHERE ID = ?");
			stmt.setLong(1, id);
			srs = stmt.executeQuery();
			

			while (srs.next())
			{
				byte[] byteVal = srs.getBytes(1);
				
				// On a deserialization failure this call also deletes the rows for this project
				// and namespace and clears the ID cache, then returns null.
				Object obj = deserializePropertyValue(byteVal, fullNamespace, project);
				if (obj == null)
				{
					// A failed row is reported by its namespace instead of as a property, so
					// callers can tell which entries were dropped.
					result.addNamespace(project, fullNamespace);
				}
				else if (!(obj instanceof SharedPropertyInfo))
				{
					// Objects of any other type are skipped and appear in neither the property
					// list nor the namespace list.
					LOG.debug("getValue() retrieved null or invalid data");
					property = null;
				}
				else
				{
					property = (SharedPropertyInfo) obj;
					result.getReturnList().add(property);
				}
			}
		} finally {
			XMIIDataSource.close(con, stmt, srs);
		}
		
		return result;
	}
	
	/**
	 * Looks up by project and namespace. If several rows match, each deserialized property is
	 * added and the result keeps the ID of the last one read, which getProperty then caches.
	 */
	private PropertiesDAOResult getPropertyValue(String project, String fullNamespace) throws Exception
	{

		if (LOG.isDebugEnabled())
		{
			LOG.debug("getPropertyValue: project=" + project + ", fullNamespace=" + fullNamespace);
		}

		Connection con = createConnection();
		PreparedStatement stmt = null;
		ResultSet srs = null;
		PropertiesDAOResult result = new PropertiesDAOResult();
		SharedPropertyInfo property = null;
				
		try 
		{
			stmt = con.prepareStatement("SELECT ID, PROPVALUE FROM XMII_DB_MEMORY " 
					+ " WHERE NAMESPACE = ? AND PROJECT = ?");
			stmt.setString(1, fullNamespace);
			stmt.setString(2, project);
			srs = stmt.executeQuery();
			

			while (srs.next())
			{
				long id = srs.getLong(1);
				byte[] byteVal = srs.getBytes(2);
								
				Object obj = deserializePropertyValue(byteVal, fullNamespace, project);	
				if (obj == null)
				{
					result.addNamespace(project, fullNamespace);
				}
				else if (!(obj instanceof SharedPropertyInfo))
				{
					LOG.debug("getValue() retrieved null or invalid data");
					property = null;
				}
				else
				{
					property = (SharedPropertyInfo) obj;
					result.getReturnList().add(property);
					result.setId(id);
				}
			}
		} finally {
			XMIIDataSource.close(con, stmt, srs);
		}
		
		return result;
	}

	/**
	 * Chooses update or insert on one shared connection: a valid cached ID whose row still exists
	 * means an update by ID; a stale cached ID is dropped from the cache before the namespace
	 * check; no cached ID means the namespace check alone. An insert does not put its new ID into
	 * the cache; the next getProperty stores it.
	 */
	@Override
	public void setProperty(String project, String fullNamespace, SharedPropertyInfo property) 
	throws Exception 
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug("setProperty: project=" + project + ", fullNamespace=" + fullNamespace + ", property=" + property);
		}

		Connection connection = null;
		
		try{
			connection = createConnection();
			String key = project + "." + fullNamespace;
			
			Long id = getLookupMap().get(key);
			if (id != null && id > 0L)
			{
				if (LOG.isDebugEnabled())
				{
					LOG.debug("id defined");
				}
				// A cached ID can outlive its row when the row is deleted without going through
				// this instance's removal methods, so existence is checked before updating by ID.
				if (exists(connection, id.longValue()))
				{
					if (LOG.isDebugEnabled())
					{
						LOG.debug("property exists, doing update");
					}
					update(connection, id.longValue(), property);
				}
				else
				{
					if (LOG.isDebugEnabled())
					{
						LOG.debug("property key lookup failed");
					}
					// Removing the stale entry here means later calls go straight to the namespace
					// check until getProperty caches a fresh ID.
					getLookupMap().remove(key);
					
					if (exists(connection, project, fullNamespace))
					{
						if (LOG.isDebugEnabled())
						{
							LOG.debug("property does exist, doing update");
						}
						// This update matches on project and namespace, so every row with that
						// pair receives the value.
						update(connection, project, fullNamespace, property);
					}
					else
					{
						if (LOG.isDebugEnabled())
						{
							LOG.debug("property does not exist, doing insert");
						}
						insert(connection, project, fullNamespace, property);
					}
				}
			}
			else if (exists(connection, project, fullNamespace))
			{
				if (LOG.isDebugEnabled())
				{
					LOG.debug("property exists, doing update");
				}
				update(connection, project, fullNamespace, property);
			}
			else
			{
				if (LOG.isDebugEnabled())
				{
					LOG.debug("property exists, doing insert");
				}
				insert(connection, project, fullNamespace, property);
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (connection != null) {
				connection.close();
			}
		}
	}

	/**
	 * Opens its own connection for the check and closes it before returning, whatever the outcome.
	 */
	@Override
	public boolean exists(String project, String fullNamespace)
			throws Exception 
	{
		Connection con = createConnection();
		try 
		{
			return exists(con, project, fullNamespace);
		} 
		finally 
		{
			if (con != null)
			{
				con.close();
			}
		}
	}
	
	/**
	 * True when at least one row matches. The statement and result set are closed here, but the
	 * connection belongs to the caller.
	 */
	private boolean exists(Connection con, String project, String fullNamespace)
	throws Exception 
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug("exists: project=" + project + ", fullNamespace=" + fullNamespace);
		}
		
		PreparedStatement stmt = null;
		ResultSet srs = null;
		try{
			stmt = con.prepareStatement("SELECT NAMESPACE FROM XMII_DB_MEMORY " 
					+ " WHERE NAMESPACE = ? AND PROJECT = ?");
	
			stmt.setString(1, fullNamespace);
			stmt.setString(2, project);
			srs = stmt.executeQuery();
	
			return srs.next();
		} finally{
			if (srs != null) srs.close();
			if (stmt != null) stmt.close();
		}
	}
		
	/**
	 * This method checks if a property is persisted in database with a given id 
	 * 
	 * @param con
	 * @param id
	 * @return
	 * @throws Exception
	 */
	private boolean exists(Connection con, long id) throws Exception 
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug("exists: id=" + id);
		}
		
		PreparedStatement stmt = null;
		ResultSet srs = null;
		try{
			stmt = con.prepareStatement("SELECT NAMESPACE FROM XMII_DB_MEMORY " 
					+ " WHERE ID = ? ");
	
			stmt.setLong(1, id);
			srs = stmt.executeQuery();
	
			return srs.next();
		} finally{
			if (srs != null) srs.close();
			if (stmt != null) stmt.close();
		}
	}
		
	/**
	 * This method insert a property into database
	 * 
	 * @throws Exception
	 */
	private void insert(Connection con, String project, String fullNamespace, SharedPropertyInfo val) 
		throws Exception
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug("insert: project=" + project + ", fullNamespace=" + fullNamespace + ", property=" + val);
		}
		
		PreparedStatement stmt = null;
		
		try{
			// The new row's ID is drawn from a sequence before the insert, so it does not depend
			// on any value already in the table.
			long id = SequenceDAO.next(SequenceDAO.PERSISTENTPROPERTIES_ID);
	
			stmt = con.prepareStatement(
				"INSERT INTO XMII_DB_MEMORY  (ID, PROJECT, NAMESPACE, PROPVALUE) "
				+ " values  ( ?, ?, ?, ? ) ");
			stmt.setLong(1, id);
			stmt.setString(2, project);
			stmt.setString(3, fullNamespace);
			// A null property is written as a SQL NULL value; otherwise the object returned by
			// getObjToSerialize is serialized to bytes and stored.
			if (val == null)
				stmt.setBytes(4, null);
			else
				stmt.setBytes(4, Utils.serializeObject(SharedPropertyInfoExt.getObjToSerialize(val)));
	
			int rc = stmt.executeUpdate();
	
			if (LOG.isDebugEnabled())
			{
				LOG.debug (rc + "rows inserted for persistent properties.");
			}
		}
		finally 
		{
			if (stmt != null) stmt.close();
		}		
	}

	/**
	 * This method updates a property value in database
	 * 
	 * @throws Exception
	 */
	private void update(Connection con, String project, String fullNamespace, SharedPropertyInfo val) 
			throws Exception 
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug("update: project=" + project + ", fullNamespace=" + fullNamespace + ", property=" + val);
		}

		PreparedStatement stmt = null;
		
		try{
		
			// Matches on project and namespace, so every row with that pair gets the same new
			// value.
			stmt = con.prepareStatement(
					"UPDATE XMII_DB_MEMORY "
					+ " SET PROPVALUE = ?"
					+ " WHERE NAMESPACE = ? AND PROJECT = ?");
			
			if (val == null)
				stmt.setBytes(1, null);
			else
				stmt.setBytes(1, Utils.serializeObject(SharedPropertyInfoExt.getObjToSerialize(val)));
				
			stmt.setString(2, fullNamespace);
			stmt.setString(3, project);
			stmt.executeUpdate();
		}
		finally{
			if (stmt != null) stmt.close();
		}
	}
	
	
	/**
	 * This method updates a property value in database
	 * 
	 * @throws Exception
	 */
	private void update(Connection con, long id, SharedPropertyInfo val) 
			throws Exception 
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug("update: id=" + id + ", property=" + val);
		}

		PreparedStatement stmt = null;
		
		try{
		
			// Touches only the row with this ID, which setProperty has just confirmed exists.
			stmt = con.prepareStatement(
					"UPDATE XMII_DB_MEMORY "
					+ " SET PROPVALUE = ?"
					+ " WHERE ID = ?");
			
			if (val == null)
				stmt.setBytes(1, null);
			else
				stmt.setBytes(1, Utils.serializeObject(SharedPropertyInfoExt.getObjToSerialize(val)));
				
			stmt.setLong(2, id);
			stmt.executeUpdate();
		}
		finally{
			if (stmt != null) stmt.close();
		}
	}



	@Override
	public PropertiesDAOResult listActiveProperties(String project, String namespace) throws Exception 
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug("listActiveProperties: project=" + project + ", namespace=" + namespace);
		}
		
		Connection con = createConnection();
		PreparedStatement stmt = null;
		ResultSet srs = null;
		
		PropertiesDAOResult ret = new PropertiesDAOResult();
		
		try 
		{
			// An empty namespace lists every row of the project; otherwise only rows with exactly
			// that namespace are listed. Both forms are ordered by namespace.
			if (StringUtil.isEmpty(namespace))
			{
				stmt = con.prepareStatement("SELECT PROPVALUE, NAMESPACE, PROJECT FROM XMII_DB_MEMORY" 
										 + " WHERE PROJECT = ? " 
									 	 + " ORDER BY NAMESPACE");
				stmt.setString(1, project);
			}
			else
			{
				stmt = con.prepareStatement("SELECT PROPVALUE, NAMESPACE, PROJECT FROM XMII_DB_MEMORY "
									 + " WHERE NAMESPACE = ? AND PROJECT = ?"
									 + " ORDER BY NAMESPACE");
				stmt.setString(1, namespace);
				stmt.setString(2, project);
			}
			srs = stmt.executeQuery();
			
			while (srs.next())
			{
				byte[] byteVal = srs.getBytes(1);
				String iterNamespace = srs.getString(2);
				String iterProject = srs.getString(3);
				
				Object obj = deserializePropertyValue(byteVal, iterNamespace, iterProject);
	
				// A row that failed to deserialize has already been deleted by this point and is
				// returned as a namespace instead of a property.
				if (obj == null)
				{
					ret.addNamespace(iterProject, iterNamespace);
				}
				else if (!(obj instanceof SharedPropertyInfo))
				{
					LOG.warn("Skipping: SearchRuntimeProperties received bad data for " + iterNamespace + ", " + project);
				}
				else
				{
					ret.getReturnList().add((SharedPropertyInfo) obj);
				}
			}
		}
		finally 
		{
			XMIIDataSource.close(con, stmt, srs);
		}
		return ret;
	}

	
	@Override
	public void removeProperty(String project, String fullNamespace) throws Exception {

		if (LOG.isDebugEnabled())
		{
			LOG.debug("removeProperty: project=" + project + ", namespace=" + fullNamespace);
		}
	
		Connection con = createConnection();
		PreparedStatement stmt = null;
		
		try 
		{

			// Deletes every row for the pair, not only the one behind a cached ID.
			stmt = con.prepareStatement("DELETE FROM XMII_DB_MEMORY WHERE NAMESPACE = ? AND PROJECT = ?");
			stmt.setString(1, fullNamespace);
			stmt.setString(2, project);
			
			int rowcount = stmt.executeUpdate();			
			if (LOG.isDebugEnabled()) LOG.info(rowcount + " properties removed");
			
			// Cleared entirely because cached IDs can point at deleted rows; later getProperty
			// calls fill the cache again.
			getLookupMap().clear();

		}
		finally 
		{
			XMIIDataSource.close(con, stmt);
		}
	}
	
	@Override
	public void removeAllProperties(String project) throws Exception {
		if (LOG.isDebugEnabled())
		{
			LOG.debug("removeAllProperties: project=" + project);
		}
	
		Connection con = createConnection();
		PreparedStatement stmt = null;
		
		try 
		{

			stmt = con.prepareStatement("DELETE FROM XMII_DB_MEMORY WHERE PROJECT = ?");
			stmt.setString(1, project);
			
			int rowcount = stmt.executeUpdate();			
			if (LOG.isDebugEnabled()) LOG.info(rowcount + " properties removed");
			
			// Cleared for the same reason as in removeProperty: any cached ID of this project may
			// now point at a deleted row.
			getLookupMap().clear();

		}
		finally 
		{
			XMIIDataSource.close(con, stmt);
		}
	}
	

	@Override
	public PropertiesDAOResult searchRuntimeProperties(String project, String propertyName) throws Exception {

		if (LOG.isDebugEnabled())
		{
			LOG.debug("searchRuntimeProperties: project=" + project + ", propertyName=" + propertyName);
		}
	
		Connection con = createConnection();
		PreparedStatement stmt = null;
		ResultSet srs = null;
		// Collects every deserialized property before the name filter below decides which ones go
		// into the result.
		List<SharedPropertyInfo> ret = new ArrayList<SharedPropertyInfo>();
		PropertiesDAOResult result = new PropertiesDAOResult();
		
		// Keeps the caller's pattern for matchName, since propertyName is rewritten below into a
		// SQL LIKE pattern.
		String actualPropertyName = propertyName;
		
		try 
		{
			// Convert *'s to %'s, ensured a leading and trailing %
			if (!StringUtil.isNullOrEmpty(propertyName))
			{
				// Example: "temp*" becomes "temp%" and then "%temp%", while "abc" becomes "%abc%".
				// This LIKE test runs against the namespace column, so it only narrows the rows
				// before the name check further down.
				if (propertyName.contains("*"))
				{
					propertyName = propertyName.replace('*', '%');
				}
				
				if (!propertyName.startsWith("%"))
				{
					propertyName = "%" + propertyName;
				}
				
				if (!propertyName.endsWith("%"))
				{
					propertyName = propertyName + "%";
				}
			}
			// Four query forms cover each combination of empty and non-empty project and pattern,
			// and all of them sort by project, then namespace.
			if (StringUtil.isNullOrEmpty(project) && StringUtil.isNullOrEmpty(propertyName))
			{
				stmt = con.prepareStatement("SELECT PROPVALUE, NAMESPACE, PROJECT FROM XMII_DB_MEMORY " 
										 + " ORDER BY PROJECT, NAMESPACE");

			}
			else if (StringUtil.isNullOrEmpty(propertyName))
			{
				stmt = con.prepareStatement("SELECT PROPVALUE, NAMESPACE, PROJECT FROM XMII_DB_MEMORY" 
										 + " WHERE PROJECT = ? " 
									 	 + " ORDER BY PROJECT, NAMESPACE");
				stmt.setString(1, project);
			}
			else if (StringUtil.isNullOrEmpty(project))
			{
				stmt = con.prepareStatement("SELECT PROPVALUE, NAMESPACE, PROJECT FROM XMII_DB_MEMORY "
									 + " WHERE NAMESPACE LIKE ? " 
									 + " ORDER BY PROJECT, NAMESPACE");
				stmt.setString(1, propertyName);
			}
			else
			{
				stmt = con.prepareStatement("SELECT PROPVALUE, NAMESPACE, PROJECT FROM XMII_DB_MEMORY "
					 + " WHERE NAMESPACE LIKE ? AND PROJECT = ?"
					 + " ORDER BY PROJECT, NAMESPACE");
				stmt.setString(1, propertyName);
				stmt.setString(2, project);
			}
			srs = stmt.executeQuery();
			
			while (srs.next())
			{
				byte[] byteVal = srs.getBytes(1);
				String iterNamespace = srs.getString(2);
				String iterProject = srs.getString(3);
				
				Object obj = deserializePropertyValue(byteVal, iterNamespace, iterProject);
	
				if (obj == null)
				{
					result.addNamespace(iterProject, iterNamespace);
				}
				else if (!(obj instanceof SharedPropertyInfo))
				{
					LOG.warn("Skipping: SearchRuntimeProperties received bad data for " + propertyName + ", " + project);
				}
				else
				{
					ret.add((SharedPropertyInfo) obj);
				}
			}
			
			// With a pattern, a deserialized property is kept only if matchName accepts its name
			// against the original pattern; without one, every deserialized property is returned
			// as is.
			if (!StringUtil.isNullOrEmpty(propertyName))
			{
				Iterator<SharedPropertyInfo> iter =  ret.iterator();
				while (iter.hasNext())
				{
					SharedPropertyInfo property = iter.next();
					String thisPropName = property.getName();
					if (matchName(thisPropName, actualPropertyName))
					{
						result.getReturnList().add(property);
					}
				}
			}
			else
			{
				result.setReturnList(ret);
			}
		}
		finally 
		{
			XMIIDataSource.close(con, stmt, srs);
		}

		return result;
	}


	/**
	 * Deserializes a stored property value; a value that cannot be deserialized
	 * is removed from the database and null is returned.
	 */
	private Object deserializePropertyValue(byte[] byteVal, String iterNamespace, String iterProject)
	{
		Object obj;
		try
		{
			obj = Utils.getSerializedObject(byteVal);
		}catch (Exception ex)
		{
			LOG.error ("Could Not Deserialize Object, Attempting Removal", ex);
			try
			{
				// Removal runs on a new connection while the caller's result set is still open,
				// and it also clears the ID cache.
				removeProperty(iterProject, iterNamespace);
			}
			catch (Exception ex1)
			{
				LOG.error("Could Not Remove Errant Serialized Object: " + iterNamespace + ", " + iterProject, ex1);
			}
			obj = null;
		}
		return obj;
	}
	
	/**
	 * Gives a fresh sequence ID to every row still carrying ID 0, so that ID-based lookups and
	 * updates can reach it. It is static and does not touch the ID cache.
	 */
	public static void migrate() throws SQLException, NamingException, ServiceLocatorException
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug("migrate()");
		}
	
		Connection con = createConnection();
		PreparedStatement stmt = null;
		ResultSet srs = null;
		
		
		List<String[]> vals = new ArrayList<String[]>();
		try 
		{
			stmt = con.prepareStatement("SELECT PROJECT, NAMESPACE FROM XMII_DB_MEMORY WHERE ID = 0");
			srs = stmt.executeQuery();
			
			// All project and namespace pairs are read first, so the update loop below works from
			// a fixed list and not from the live result set.
			while (srs.next())
			{
				vals.add(new String[]{srs.getString(1), srs.getString(2)});
			}
			
			int rc = 0;
			for (String[] val : vals)
			{
				long id = SequenceDAO.next(SequenceDAO.PERSISTENTPROPERTIES_ID);

				// The previous statement is closed before a new one is prepared on each pass; the
				// last one is closed in finally.
				stmt.close();
				// Matches by project and namespace, so every row with that pair receives the same
				// new ID.
				stmt = con.prepareStatement(
					"UPDATE XMII_DB_MEMORY"
					+ " SET ID = ?"
					+ " WHERE PROJECT = ? AND NAMESPACE = ? ");
				stmt.setLong(1, id);
				stmt.setString(2, val[0]);
				stmt.setString(3, val[1]);
		
				// rc counts updated rows, which can exceed the number of pairs when one pair
				// matches more than one row.
				rc += stmt.executeUpdate();
			}
			if (LOG.isDebugEnabled()) LOG.debug(rc + " rows migrated.");
		}
		finally 
		{
			XMIIDataSource.close(con, stmt, srs);
		}		
	}


	/**
	 * @return the lookupMap
	 */
	private Map<String, Long> getLookupMap() 
	{
		// Creates the map on first use if the field is null, so callers always get a usable map.
		if (lookupMap == null)
		{
			lookupMap = new HashMap<String, Long>();
			if (LOG.isInfoEnabled()) LOG.info("building new lookup map..");
		}
		return lookupMap;
	}

	
}
