/*
 * Reads and writes the rows of the properties table that belong to property sets, and seeds fixed
 * lists of named string properties into specific numbered sets. Values are stored as serialized
 * bytes: insert and updatePropertyValue write them through Utils.serializeObject, and the read
 * methods turn them back with Utils.getSerializedObject. Each method except populatePropertyInfo
 * opens its own connection from XMIIDataSource and closes it in a finally block, and insert, the
 * seeding methods and updateAnalysisFlag also run inside a JTAHandler transaction. insert,
 * isDeleteAll, updatePropertyValue and deleteProperty first ask PropertySetDAO.isStandardPropset
 * and leave standard sets untouched, while the seeding methods take new IDs by reading and
 * rewriting the PROPERTYID row of the sequence table directly.
 */
package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.PropertyType;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PropertyDAO {

    /**
     * Shared by all static methods for error logging; no other state is kept between calls.
     */
    private static Logger LOG = new Logger(PropertyDAO.class);

    /**
     * @param propertySetId
     * @param property
     * @param username
     * @return id of newly created property
     * @throws SQLException
     */
    public static final long insert(final long propertySetId, final Property property, String username) throws SQLException {
        Connection conn = null;
        long propid = -1;
        PreparedStatement pstmt = null;
        JTAHandler trans = new JTAHandler();
        // Captured once before the transaction starts, so CREATEDON records the moment the call
        // began rather than the moment of the insert.
        Timestamp now = new Timestamp(new Date().getTime());
        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            // A standard set is rejected before any ID is drawn, so the sequence is not advanced;
            // the early return still runs the finally block that closes the connection.
            if (PropertySetDAO.isStandardPropset(conn, propertySetId)) {
                LOG.error("Inserting property for SAP Standard Property Set not allowed");
                // This is the only path that returns -1; every other failure is thrown as an
                // SQLException.
                return -1;
            }
            // The new ID comes from SequenceDAO.next on the same connection, unlike the seeding
            // methods further down, which read and rewrite the sequence row themselves.
            propid = SequenceDAO.next(conn, SequenceDAO.PROPERTYID_SEQUENCE);
            StringBuffer statement = new StringBuffer();
            statement.append("INSERT INTO XMII_ETCPROPERTIES ");
            statement.append("(ID, PROPERTYSETID, PROPERTYNAME, PROPERTYNAMEUP, PROPERTYDATATYPE, ");
            // The PROPERTYVALUE column and its placeholder are added only when a value exists, so
            // a property without a value leaves that column to its database default. With a value
            // the statement has 13 columns and 13 placeholders, and without one it has 12; the two
            // checks here and below must stay in step with the binding at the value parameter.
            if (property.getValue() != null) {
                statement.append("PROPERTYVALUE, ");
            }
            statement.append("DESCRIPTION, CREATEDBY, CREATEDON, ANALYSISRELEVANT, PROPERTYNAMEALIAS, ALIASNAME, ALIASNAMEUP) VALUES ");
            // These seven placeholders cover ID through DESCRIPTION when a value is present;
            // without a value the seventh one stands for CREATEDBY.
            statement.append("(?, ?, ?, ?, ?, ?, ?, ");
            if (property.getValue() != null) {
                statement.append("?, ");
            }
            statement.append("?, ?, ?, ?, ?)");
            pstmt = conn.prepareStatement(statement.toString());

            // Parameters are bound through a running index because the optional value column
            // shifts every later position by one.
            int index = 1;
            pstmt.setLong(index++, propid);
            pstmt.setLong(index++, propertySetId);
            pstmt.setString(index++, property.getName());
            // Upper-casing with Locale.ENGLISH keeps PROPERTYNAMEUP independent of the server's
            // default locale, so upper-case lookups give the same result on every machine.
            pstmt.setString(index++, property.getName().toUpperCase(Locale.ENGLISH));
            pstmt.setShort(index++, property.getType().getNumericalValue());
            if (property.getValue() != null) {
                // Serialization failures surface as IOException, which the handler below turns
                // into an SQLException after rolling back.
                pstmt.setBytes(index++, Utils.serializeObject(property.getValue()));
            }
            pstmt.setString(index++, property.getDescription());
            pstmt.setString(index++, username);
            pstmt.setTimestamp(index++, now);	
			pstmt.setString(index++, property.getAnalysisRelevant());
			pstmt.setString(index++, property.getPropertyAlias());
			pstmt.setString(index++, property.getAliasName());
			// ALIASNAMEUP stays null for a null or empty alias name; aliasNameExists compares
			// against this column, so an alias is found there only if it was stored upper-cased in
			// the same way.
			String aliasNameUp = null;
			if (!StringUtil.isNullOrEmpty(property.getAliasName())) {
				aliasNameUp = (property.getAliasName()).toUpperCase(Locale.ENGLISH);
			}			
			pstmt.setString(index++, aliasNameUp);
            pstmt.executeUpdate();
            trans.commit();
        } catch (ServiceLocatorException e) {
            // Each failure path rolls back before rethrowing, so the drawn ID and the partial
            // insert are never committed together with a failure.
            trans.rollback();
            LOG.error("Unable to connect to dataSource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            throw e;
        } catch (IOException e) {
            trans.rollback();
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } finally {
            // The statement and the connection are closed separately; the first argument is null
            // because no result set is opened here.
            XMIIDataSource.close(null, pstmt);
            XMIIDataSource.close(conn);
        }
        return propid;
    }

    /**
     * Deletes all properties of a given PropertySet (if it is not the SAP Standard Property Set)
     *
     * @param propertySetId Property Set the properties are to be deleted from
     * @throws SQLException
     */
    public static boolean isDeleteAll(final long propertySetId) throws SQLException {
        // Runs without a JTAHandler transaction, so the delete is not tied to any other work of
        // the caller made through this class.
        Connection conn = null;
        boolean flag = false;
        PreparedStatement stmt = null;
        try {
            conn = XMIIDataSource.getConnection();
            // Returns false for a standard set; true means only that the delete ran, even when the
            // set had no properties and zero rows were removed.
            if (PropertySetDAO.isStandardPropset(conn, propertySetId)) {
                LOG.error("Deleting properties from SAP Standard Property Set not allowed");
                return false;
            }
            stmt = conn.prepareStatement("DELETE FROM XMII_ETCPROPERTIES WHERE PROPERTYSETID = ?");
            stmt.setLong(1, propertySetId);
            stmt.executeUpdate();
            stmt.close();
            flag = true;
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn);
        }
        return flag;
    }

    /**
     * This method is used to get the properties from XMII_ETCPROPERTIES
     * database table based on the propertySetId.
     *
     * @return List<Property>
     */
    public static final List<Property> getProperties(long propertySetId) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<Property> list = new ArrayList<Property>();
        try {
            conn = XMIIDataSource.getConnection();
            // The nine selected columns must stay in this exact order, because
            // populatePropertyInfo reads them by position 1 to 9.
            stmt = conn.prepareStatement("SELECT ID, PROPERTYSETID, PROPERTYNAME, PROPERTYDATATYPE, PROPERTYVALUE,DESCRIPTION, ANALYSISRELEVANT, PROPERTYNAMEALIAS, ALIASNAME FROM XMII_ETCPROPERTIES WHERE PROPERTYSETID = ?");
            stmt.setLong(1, propertySetId);
            rs = stmt.executeQuery();
            // The returned list replaces the empty one created above, so an unmatched set id
            // yields an empty list, never null.
            list = populatePropertyInfo(rs);
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (IOException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to fetch Value of Property, " + e.getMessage());
        } catch (ClassNotFoundException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to fetch Value of Property, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return list;
    }
	
	/**
	 * Same as getProperties but filters to rows whose ANALYSISRELEVANT is the literal 'T'; any
	 * other value, including null, is left out.
	 */
	public static final List<Property> getPropertiesForAnalysis(long propertySetId) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<Property> list = new ArrayList<Property>();
        try {
            conn = XMIIDataSource.getConnection();
            // Uses the same nine-column order as getProperties, since the rows go through the same
            // positional mapping.
            stmt = conn.prepareStatement("SELECT ID, PROPERTYSETID, PROPERTYNAME, PROPERTYDATATYPE, PROPERTYVALUE,DESCRIPTION, ANALYSISRELEVANT, PROPERTYNAMEALIAS, ALIASNAME FROM XMII_ETCPROPERTIES WHERE PROPERTYSETID = ? AND ANALYSISRELEVANT = 'T'");
            stmt.setLong(1, propertySetId);
            rs = stmt.executeQuery();
            list = populatePropertyInfo(rs);
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (IOException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to fetch Value of Property, " + e.getMessage());
        } catch (ClassNotFoundException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to fetch Value of Property, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return list;
    }

    /**
     * Maps every remaining row of the result set to a Property by column position, so the query
     * behind rs must select ID, PROPERTYSETID, PROPERTYNAME, PROPERTYDATATYPE, PROPERTYVALUE,
     * DESCRIPTION, ANALYSISRELEVANT, PROPERTYNAMEALIAS and ALIASNAME in that order. The result set
     * is consumed but not closed; the caller keeps ownership of it.
     */
    public static List<Property> populatePropertyInfo(ResultSet rs) throws SQLException, IOException, ClassNotFoundException {
        List<Property> list = new ArrayList<Property>();
        while (rs.next()) {
            Property prop = new Property();
            prop.setPropertyid(rs.getLong(1));
            prop.setSetid(rs.getLong(2));
            prop.setName(rs.getString(3));
            // The stored short is turned back into the enum with PropertyType.getEnumValue, the
            // counterpart of getNumericalValue used when writing.
            prop.setType(PropertyType.getEnumValue(rs.getShort(4)));
            byte[] bytes = rs.getBytes(5);
            // Both a null column and a zero-length byte array mean no value, so setValue is not
            // called and the Property keeps whatever its constructor set.
            if (bytes != null && bytes.length != 0) {
                prop.setValue(Utils.getSerializedObject(bytes));
            }
            prop.setDescription(rs.getString(6));
			prop.setAnalysisRelevant(rs.getString(7));
			prop.setPropertyAlias(rs.getString(8));
			prop.setAliasName(rs.getString(9));
            list.add(prop);
        }
        return list;
    }

    /**
     * Updates a given property of a specified PropertySet Id (if it is not the SAP Standard Property Set)
     *
     * @param property      The Property to be updated
     * @param username      The username of the current user updating the property
     * @param propertySetId The Id of the PropertySet under which the property belongs
     * @throws SQLException
     * @throws ServiceLocatorException
     */
    public static void updatePropertyValue(final Property property, final String username, final long propertySetId) throws SQLException, ServiceLocatorException {
        // Runs without a JTAHandler transaction, and ServiceLocatorException is thrown to the
        // caller unwrapped because the method declares it.
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = XMIIDataSource.getConnection();
            // Standard sets are skipped silently apart from the log entry; the caller gets no
            // exception and no return value to tell it nothing was written.
            if (PropertySetDAO.isStandardPropset(connection, propertySetId)) {
                LOG.error("Updating property values of SAP Standard Property Set not allowed");
                return;
            }
            // Rows are matched on the exact PROPERTYNAME, not on PROPERTYNAMEUP, so a name that
            // differs only in case updates zero rows without any error.
            statement = connection.prepareStatement("UPDATE XMII_ETCPROPERTIES SET DESCRIPTION=?, PROPERTYVALUE=?, PROPERTYDATATYPE=?, MODIFIEDBY=?, MODIFIEDON=? WHERE PROPERTYNAME=? AND PROPERTYSETID=?");
            statement.setString(1, property.getDescription());
            // Unlike insert, the value column is always written, whatever Utils.serializeObject
            // returns for the property's value.
            statement.setBytes(2, Utils.serializeObject(property.getValue()));
            statement.setShort(3, property.getType().getNumericalValue());
            statement.setString(4, username);
            statement.setTimestamp(5, new Timestamp(new Date().getTime()));
            statement.setString(6, property.getName());
            statement.setLong(7, propertySetId);
            statement.executeUpdate();
        } catch (IOException e) {
            throw new SQLException("Unable to update the Property Value " + e.getMessage());
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * Updates only the analysis flag and alias columns of each listed property, leaving name,
     * type, value and description as they are. It makes no standard-set check, so it also applies
     * to standard sets, and it runs without a transaction, so each row is written as soon as its
     * update executes.
     */
    public static void updatePropsOfPreshippedPropSets(final PropertySet propertySet, final String username) throws SQLException, ServiceLocatorException {
        Connection connection = null;
        PreparedStatement statement = null;
        // A null set, a set id of zero or less, or a null property list ends the call before any
        // connection is opened.
        if (propertySet == null || propertySet.getSetid() <= 0 || propertySet.getPropertiesList() == null) {
            return;
        }
        try {
            connection = XMIIDataSource.getConnection();
            for (Property property : propertySet.getPropertiesList()) {
                statement = connection.prepareStatement("UPDATE XMII_ETCPROPERTIES SET ANALYSISRELEVANT=?, PROPERTYNAMEALIAS=?, ALIASNAME=?, ALIASNAMEUP=?,  MODIFIEDBY=?, MODIFIEDON=? WHERE PROPERTYNAME=? AND PROPERTYSETID=?");
                statement.setString(1, property.getAnalysisRelevant());
                statement.setString(2, property.getPropertyAlias());
                statement.setString(3, property.getAliasName());

                // Upper-cased the same way as in insert, so aliasNameExists can compare against
                // ALIASNAMEUP case-insensitively.
                String aliasNameUp = null;
                if (!StringUtil.isNullOrEmpty(property.getAliasName())) {
                    aliasNameUp = (property.getAliasName()).toUpperCase(Locale.ENGLISH);
                }
                statement.setString(4, aliasNameUp);
                statement.setString(5, username);
                // Each property gets its own timestamp, so rows updated in one call can carry
                // slightly different MODIFIEDON values.
                statement.setTimestamp(6, new Timestamp(new Date().getTime()));
                statement.setString(7, property.getName());
                // The set id comes from the PropertySet argument for every row, not from the
                // individual Property objects.
                statement.setLong(8, propertySet.getSetid());

                statement.executeUpdate();
            }
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * Deletes a given property of a specified PropertySet Id (if it is not the SAP Standard Property Set)
     *
     * @param propertyName  The name of the Property to be deleted
     * @param propertySetId The Id of the PropertySet under which the property belongs
     * @throws SQLException
     * @throws ServiceLocatorException
     */
    public static void deleteProperty(final String propertyName, final long propertySetId) throws SQLException, ServiceLocatorException {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = XMIIDataSource.getConnection();
            // Like updatePropertyValue, a standard set ends the call with only a log entry.
            if (PropertySetDAO.isStandardPropset(connection, propertySetId)) {
                LOG.error("Deleting property from SAP Standard Property Set not allowed");
                return;
            }
            // Matches on the exact property name within the set; a name with no matching row
            // deletes nothing and raises no error.
            statement = connection.prepareStatement("DELETE FROM XMII_ETCPROPERTIES WHERE PROPERTYNAME=? AND PROPERTYSETID=?");
            statement.setString(1, propertyName);
            statement.setLong(2, propertySetId);
            statement.executeUpdate();
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * Get Property Value from Database
     *
     * @throws SQLException
     * @throws ServiceLocatorException
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static Object getPropertyValue(final String propertyName, final long propertySetId) throws SQLException, ServiceLocatorException, IOException, ClassNotFoundException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultset = null;
        Object returnObject = null;
        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement("SELECT PROPERTYVALUE FROM XMII_ETCPROPERTIES WHERE PROPERTYNAME=? AND PROPERTYSETID=?");
            statement.setString(1, propertyName);
            statement.setLong(2, propertySetId);
            resultset = statement.executeQuery();
            // Only the first matching row is read; name and set id together are expected to pick
            // at most one row.
            if (resultset.next()) {
                byte[] returnByte = resultset.getBytes(1);
                if (returnByte != null) {
                    returnObject = Utils.getSerializedObject(returnByte);
                }
            }
        } finally {
            XMIIDataSource.close(connection, statement, resultset);
        }
        return returnObject;
    }

    /**
     * This method is used to get the details of a single property from XMII_ETCPROPERTIES
     * database table based on the propertySetId and propertyName.
     *
     * @return Property
     */
    public static final Property getPropertyDetails(long propertySetId, String propertyName) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<Property> list = new ArrayList<Property>();
        Property property = new Property();
        try {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT ID, PROPERTYSETID, PROPERTYNAME, PROPERTYDATATYPE, PROPERTYVALUE,DESCRIPTION FROM XMII_ETCPROPERTIES WHERE PROPERTYSETID = ? AND PROPERTYNAME = ?");
            stmt.setLong(1, propertySetId);
            stmt.setString(2, propertyName);
            rs = stmt.executeQuery();
            if (rs.next()) {
                property.setPropertyid(rs.getLong(1));
                property.setSetid(rs.getLong(2));
                property.setName(rs.getString(3));
                property.setType(PropertyType.getEnumValue(rs.getShort(4)));
                byte[] bytes = rs.getBytes(5);
                // The same rule as in populatePropertyInfo: a null or empty byte array leaves the
                // value unset.
                if (bytes != null && bytes.length != 0) {
                    property.setValue(Utils.getSerializedObject(bytes));
                }
                property.setDescription(rs.getString(6));
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (IOException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to fetch Value of Property, " + e.getMessage());
        } catch (ClassNotFoundException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to fetch Value of Property, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return property;
    }	

	/* This method is used to check the Property Alias
     * Returns null if no alias exists in DB.
	 * Returns the property name whose alias already exists in DB.
     *
     * @param propertyAliasMap contains the propName-propAlias 
     * @return String
     */
    public static String propertyAliasExists(Map<String, String> propertyAliasMap) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String propName = null;
        try {
            conn = XMIIDataSource.getConnection();
			for(Map.Entry <String, String> propAliasEntry : propertyAliasMap.entrySet()) {
				String propAlias = propAliasEntry.getValue();
				// A new statement and result set are prepared for every entry, and only the last
				// ones are closed in the finally block.
				stmt = conn.prepareStatement("SELECT COUNT(*) FROM XMII_ETCPROPERTIES WHERE PROPERTYNAMEALIAS = ?");
				stmt.setString(1, propAlias);
				rs = stmt.executeQuery();
				// COUNT(*) always yields exactly one row, so the result of next() is not checked.
				rs.next();
				if (rs.getInt(1) > 0) {
                    propName = propAliasEntry.getKey();
				}
			}
		} catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return propName;
    }

	   /* This method is used to check the Alias Name uniqueness (case-insensitive)
     * Returns the property name whose alias name already exists in DB.
	 * Returns null if all alias names are unique
     *
     * @param propertyAliasNameMap contains the propName-aliasName
     * @return String
     */
    public static String aliasNameExists(Map<String, String> propertyAliasNameMap) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String propName = null;
        try {
            conn = XMIIDataSource.getConnection();
			for(Map.Entry <String, String> propAliasNameEntry : propertyAliasNameMap.entrySet()) {
				String aliasName = propAliasNameEntry.getValue();
				if (StringUtil.isNullOrEmpty(aliasName)) {
					continue;
				}
				aliasName = aliasName.toUpperCase(Locale.ENGLISH);
				stmt = conn.prepareStatement("SELECT ALIASNAME FROM XMII_ETCPROPERTIES WHERE ALIASNAMEUP = ?");
				stmt.setString(1, aliasName);
				rs = stmt.executeQuery();
                // Any matching row is enough; the selected ALIASNAME value itself is never read.
                if (rs.next())
                {
                    propName = propAliasNameEntry.getKey();
                }
			}
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
		return propName;
    }
	
	/**
	 * Returns only the names of the set's properties whose ANALYSISRELEVANT is 'T', in database
	 * order; an unmatched set id yields an empty list.
	 */
	public static List<String> getPropsMarkedForAnalysis(long propSetId) throws SQLException {
        Connection conn = null;
        PreparedStatement pstmt = null;
		ResultSet rs = null;
        List<String> propsForAnalysis = new ArrayList<String>();

        try {
            conn = XMIIDataSource.getConnection();
			pstmt = conn.prepareStatement("SELECT PROPERTYNAME FROM XMII_ETCPROPERTIES WHERE PROPERTYSETID = ? AND ANALYSISRELEVANT = ?");
			pstmt.setLong(1, propSetId);
			// The flag is bound as a parameter here, while getPropertiesForAnalysis writes the
			// same 'T' into its SQL text; both filter the same rows.
			pstmt.setString(2, "T");
			rs = pstmt.executeQuery();
			while (rs.next()) {
				propsForAnalysis.add(rs.getString(1));
			}
		} catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, pstmt, rs);		
		}
        return propsForAnalysis;
	}

    /**
     * Adds the additional master properties to property sets 10 and 9
     * when they hold exactly the expected number of properties.
     *
     * @throws SQLException
     */

    public static void updateMasterPropertiesWithAdditionalProperties() throws SQLException {
        // PropertyCount is 7 and the set-10 loop runs PropertyCount * 2 = 14 times, while the
        // set-9 loop runs a fixed 10 times; the two switch statements must keep exactly that many
        // cases.
        long PropId = 0, PropertyCount, PropIdEquip = 0, PropIdFunc = 0, PropertyLength = 0;
        int PropertyNameEquip = 0, PropertyNameFunc = 0;
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        JTAHandler trans = new JTAHandler();
        PropertyCount = 7L;
        try {
            trans.begin();
            // The whole migration runs inside one transaction, so a failure in any insert or in
            // the sequence update rolls back all of them.
            conn = XMIIDataSource.getConnection();
            String sqlQuery = "SELECT COUNT(*) FROM XMII_ETCPROPERTIES WHERE PROPERTYSETID=10 or PROPERTYSETID=9";
            pst = conn.prepareStatement(sqlQuery);
            rs = pst.executeQuery();
            while (rs.next()) {
                PropertyLength = rs.getLong(1);
            }

            pst.close();
            rs.close();
            // The insertion runs only when sets 9 and 10 together hold exactly 41 rows; any other
            // count, including a second run after a successful one (41 + 24 = 65), rolls back and
            // changes nothing.
            if (PropertyLength == 41) {
                sqlQuery = "SELECT SEQVAL FROM XMII_SEQUENCE WHERE NAME ='PROPERTYID'";
                pst = conn.prepareStatement(sqlQuery);
                rs = pst.executeQuery();
                while (rs.next()) {
                    PropId = rs.getLong(1);
                }
                pst.close();
                rs.close();

            /*
            Adding additional properties into property set 10
             */
                PropId += 1;
                PropIdEquip = PropId;
                // PropertyNameEquip counts 1 to 14 alongside the ID and selects the name; the
                // upper-case column is written by hand so it matches the display name.
                for (long PropertyIdEquip = PropIdEquip; PropertyIdEquip < (PropIdEquip + (1 * PropertyCount * 2)); PropertyIdEquip = PropertyIdEquip + 1) {
                    PropertyNameEquip++;
                    sqlQuery = "INSERT INTO XMII_ETCPROPERTIES (ID,PROPERTYSETID,PROPERTYNAME,PROPERTYDATATYPE,PROPERTYNAMEUP) VALUES (?,?,?,?,?)";
                    pst = conn.prepareStatement(sqlQuery);
                    pst.setLong(1, PropertyIdEquip);
                    pst.setLong(2, 10);
                    pst.setShort(4, PropertyType.STRING.getNumericalValue());
                    switch (PropertyNameEquip) {
                        case 1:
                            pst.setString(3, "Object Type");
                            pst.setString(5, "OBJECT TYPE");
                            break;
                        case 2:
                            pst.setString(3, "Manufacturer");
                            pst.setString(5, "MANUFACTURER");
                            break;
                        case 3:
                            pst.setString(3, "Manufacturer Model");
                            pst.setString(5, "MANUFACTURER MODEL");
                            break;
                        case 4:
                            pst.setString(3, "Manufacturer Country");
                            pst.setString(5, "MANUFACTURER COUNTRY");
                            break;
                        case 5:
                            pst.setString(3, "Manufacturer Drawing Number");
                            pst.setString(5, "MANUFACTURER DRAWING NUMBER");
                            break;
                        case 6:
                            pst.setString(3, "Manufacturer Serial Number");
                            pst.setString(5, "MANUFACTURER SERIAL NUMBER");
                            break;
                        case 7:
                            pst.setString(3, "Manufacturer Part Number");
                            pst.setString(5, "MANUFACTURER PART NUMBER");
                            break;
                        case 8:
                            pst.setString(3, "Construction Year");
                            pst.setString(5, "CONSTRUCTION YEAR");
                            break;
                        case 9:
                            pst.setString(3, "Construction Month");
                            pst.setString(5, "CONSTRUCTION MONTH");
                            break;
                        case 10:
                            pst.setString(3, "Vendor");
                            pst.setString(5, "VENDOR");
                            break;
                        case 11:
                            pst.setString(3, "Configurable Material");
                            pst.setString(5, "CONFIGURABLE MATERIAL");
                            break;
                        case 12:
                            pst.setString(3, "Storage Location");
                            pst.setString(5, "STORAGE LOCATION");
                            break;
                        case 13:
                            pst.setString(3, "Batch");
                            pst.setString(5, "BATCH");
                            break;
                        case 14:
                            pst.setString(3, "Construction Type Description");
                            pst.setString(5, "CONSTRUCTION TYPE DESCRIPTION");
                            break;

                        default:
                            LOG.error("Not a valid Property Name");
                            break;
                    }

                    pst.executeUpdate();
                }
                // Only the last statement of the loop is closed here; the earlier ones are left to
                // the connection close in the finally block.
                pst.close();
            /*
            Adding additional properties into property set 9
             */
                PropIdFunc = PropId + (2 * PropertyCount);
                for (long PropertyIdFunc = PropIdFunc; PropertyIdFunc < (PropIdFunc + 10); PropertyIdFunc = PropertyIdFunc + 1) {
                    PropertyNameFunc++;
                    sqlQuery = "INSERT INTO XMII_ETCPROPERTIES (ID,PROPERTYSETID,PROPERTYNAME,PROPERTYDATATYPE,PROPERTYNAMEUP) VALUES (?,?,?,?,?)";
                    pst = conn.prepareStatement(sqlQuery);
                    pst.setLong(1, PropertyIdFunc);
                    pst.setLong(2, 9);
                    pst.setShort(4, PropertyType.STRING.getNumericalValue());
                    switch (PropertyNameFunc) {
                        case 1:
                            pst.setString(3, "Object Type");
                            pst.setString(5, "OBJECT TYPE");
                            break;
                        case 2:
                            pst.setString(3, "Manufacturer");
                            pst.setString(5, "MANUFACTURER");
                            break;
                        case 3:
                            pst.setString(3, "Manufacturer Model");
                            pst.setString(5, "MANUFACTURER MODEL");
                            break;
                        case 4:
                            pst.setString(3, "Manufacturer Country");
                            pst.setString(5, "MANUFACTURER COUNTRY");
                            break;
                        case 5:
                            pst.setString(3, "Manufacturer Serial Number");
                            pst.setString(5, "MANUFACTURER SERIAL NUMBER");
                            break;
                        case 6:
                            pst.setString(3, "Manufacturer Part Number");
                            pst.setString(5, "MANUFACTURER PART NUMBER");
                            break;
                        case 7:
                            pst.setString(3, "Construction Year");
                            pst.setString(5, "CONSTRUCTION YEAR");
                            break;
                        case 8:
                            pst.setString(3, "Construction Month");
                            pst.setString(5, "CONSTRUCTION MONTH");
                            break;
                        case 9:
                            pst.setString(3, "Construction Type Material");
                            pst.setString(5, "CONSTRUCTION TYPE MATERIAL");
                            break;
                        case 10:
                            pst.setString(3, "Construction Type Description");
                            pst.setString(5, "CONSTRUCTION TYPE DESCRIPTION");
                            break;
                        default:
                            LOG.error("Not a valid Property Name");
                            break;
                    }

                    pst.executeUpdate();
                }
                pst.close();
                // The value written back is one past the last inserted ID: with SEQVAL 100,
                // PropIdFunc becomes 115 + 10 = 125.
                PropIdFunc += 10;
                sqlQuery = "UPDATE XMII_SEQUENCE SET SEQVAL = ? WHERE NAME = 'PROPERTYID'";
                pst = conn.prepareStatement(sqlQuery);
                pst.setLong(1, PropIdFunc);
                pst.executeUpdate();
                pst.close();
                trans.commit();
            } else {
                trans.rollback();

            }
        } catch (ServiceLocatorException e) {
            trans.rollback();
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            // The same log text is used by all the seeding methods in this class, whatever method
            // actually failed.
            LOG.error("SQLException occurred in migrateTranslations", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
    }

    /**
     * Adding ME properties as master Properties
     *
     * @throws SQLException
     */
    public static void updateMasterPropertiesWithMEProperties() throws SQLException {
        long PropId = 0, PropertyInsert, PropertyLength = 0;
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        JTAHandler trans = new JTAHandler();
        // Set 16 gets PropertyInsert = 4 properties and set 17 gets 3, so the expected total
        // checked below is PropertyInsert + 3 = 7.
        PropertyInsert = 4L;

        try {

            // The count is read before any transaction begins; the transaction is opened only when
            // the sets need rebuilding.
            conn = XMIIDataSource.getConnection();
            String sqlQuery = "SELECT COUNT(*) FROM XMII_ETCPROPERTIES WHERE PROPERTYSETID in (16, 17)";
            pst = conn.prepareStatement(sqlQuery);
            rs = pst.executeQuery();
            while (rs.next()) {
                PropertyLength = rs.getLong(1);
            }

            pst.close();
            rs.close();
            // Any count other than 7, whether fewer or more, deletes everything in sets 16 and 17
            // and reinserts the full list, so a correct state is left untouched and an incomplete
            // one is rebuilt from scratch.
            if (PropertyLength != (PropertyInsert + 3)) {
                trans.begin();
                sqlQuery = "DELETE FROM XMII_ETCPROPERTIES WHERE PROPERTYSETID in (16, 17)";
                pst = conn.prepareStatement(sqlQuery);
                pst.executeUpdate();
                pst.close();

                sqlQuery = "SELECT SEQVAL FROM XMII_SEQUENCE WHERE NAME ='PROPERTYID'";
                pst = conn.prepareStatement(sqlQuery);
                rs = pst.executeQuery();
                while (rs.next()) {
                    PropId = rs.getLong(1);
                }
                pst.close();
                rs.close();
            /*
            Adding additional properties for propertyset 16
             */
                for (long i = PropId + 1; i < (PropId + PropertyInsert + 1); i++) {
                    sqlQuery = "INSERT INTO XMII_ETCPROPERTIES (ID,PROPERTYSETID,PROPERTYNAME,PROPERTYDATATYPE,PROPERTYNAMEUP) VALUES (?,?,?,?,?)";
                    pst = conn.prepareStatement(sqlQuery);
                    pst.setLong(1, i);
                    pst.setLong(2, 16);
                    pst.setShort(4, PropertyType.STRING.getNumericalValue());
                    switch (Long.valueOf(i - PropId).intValue()) {
                        case 1:
                            pst.setString(3, "Site");
                            pst.setString(5, "SITE");
                            break;
                        case 2:
                            pst.setString(3, "Work Center ID");
                            pst.setString(5, "WORK CENTER ID");
                            break;
                        case 3:
                            pst.setString(3, "Type");
                            pst.setString(5, "TYPE");
                            break;
                        case 4:
                            pst.setString(3, "Category");
                            pst.setString(5, "CATEGORY");
                            break;
                        default:
                            LOG.error("Not a valid Property Name");
                            break;
                    }
                    pst.executeUpdate();
                }
                pst.close();

            /*
            Adding additional properties for propertyset 17
             */
                for (long i = PropId + PropertyInsert + 1; i < (PropId + (PropertyInsert * 2)); i++) {
                    sqlQuery = "INSERT INTO XMII_ETCPROPERTIES (ID,PROPERTYSETID,PROPERTYNAME,PROPERTYDATATYPE,PROPERTYNAMEUP) VALUES (?,?,?,?,?)";
                    pst = conn.prepareStatement(sqlQuery);
                    pst.setLong(1, i);
                    pst.setLong(2, 17);
                    pst.setShort(4, PropertyType.STRING.getNumericalValue());

                    switch (Long.valueOf(i - PropId).intValue()) {
                        case 5:
                            pst.setString(3, "Site");
                            pst.setString(5, "SITE");
                            break;
                        case 6:
                            pst.setString(3, "Resource ID");
                            pst.setString(5, "RESOURCE ID");
                            break;
                        case 7:
                            pst.setString(3, "Type");
                            pst.setString(5, "TYPE");
                            break;
                        default:
                            LOG.error("Not a valid Property Name");
                            break;
                    }
                    pst.executeUpdate();
                }
                pst.close();

                sqlQuery = "UPDATE XMII_SEQUENCE SET SEQVAL = ? WHERE NAME = 'PROPERTYID'";
                pst = conn.prepareStatement(sqlQuery);
                // Written as the last ID actually used, PropId + 7 (207 in the example), unlike
                // updateMasterPropertiesWithAdditionalProperties, which stores one past the last
                // ID.
                pst.setLong(1, PropId + (PropertyInsert + 3));
                pst.executeUpdate();
                pst.close();
                trans.commit();
            }
        } catch (ServiceLocatorException e) {
            // The rollback also runs when the failure happens before trans.begin, that is, while
            // reading the count.
            trans.rollback();
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            LOG.error("SQLException occurred in migrateTranslations", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
    }

    /**
     * Adding Shift properties as master property
     *
     * @throws SQLException
     */
    public static void updateMasterPropertiesWithShiftProperties() throws SQLException {
        long PropId = 0, PropertyLength = 0;
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        JTAHandler trans = new JTAHandler();
        try {

            conn = XMIIDataSource.getConnection();
            // Seeds set 19 with a single property only when the set is empty, so repeated calls
            // after the first successful one change nothing.
            String sqlQuery = "SELECT COUNT(*) FROM XMII_ETCPROPERTIES WHERE PROPERTYSETID in (19)";
            pst = conn.prepareStatement(sqlQuery);
            rs = pst.executeQuery();
            while (rs.next()) {
                PropertyLength = rs.getLong(1);
            }

            pst.close();
            rs.close();
            if (PropertyLength <= 0) {
                trans.begin();
                sqlQuery = "SELECT SEQVAL FROM XMII_SEQUENCE WHERE NAME ='PROPERTYID'";
                pst = conn.prepareStatement(sqlQuery);
                rs = pst.executeQuery();
                while (rs.next()) {
                    PropId = rs.getLong(1);
                }
                pst.close();
                rs.close();
            /*
            Adding additional properties for propertyset 19
             */
                sqlQuery = "INSERT INTO XMII_ETCPROPERTIES (ID,PROPERTYSETID,PROPERTYNAME,PROPERTYDATATYPE,PROPERTYNAMEUP) VALUES (?,?,?,?,?)";
                pst = conn.prepareStatement(sqlQuery);
                // The new row takes the ID one above the current sequence value, and the same
                // number is written back as the new sequence value. Example: SEQVAL 300 gives the
                // row ID 301 and leaves SEQVAL at 301.
                pst.setLong(1, PropId + 1);
                pst.setLong(2, 19);
                pst.setString(3, "Shift_pattern");
                pst.setShort(4, PropertyType.STRING.getNumericalValue());
                pst.setString(5, "SHIFT_PATTERN");
                pst.executeUpdate();
                pst.close();

                sqlQuery = "UPDATE XMII_SEQUENCE SET SEQVAL = ? WHERE NAME = 'PROPERTYID'";
                pst = conn.prepareStatement(sqlQuery);
                pst.setLong(1, PropId + 1);
                pst.executeUpdate();
                pst.close();
                trans.commit();
            }
        } catch (ServiceLocatorException e) {
            trans.rollback();
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            LOG.error("SQLException occurred in migrateTranslations", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
    }

    /**
     * Adding Tariff properties as master property
     *
     * @throws SQLException
     */
    public static void updateMasterPropertiesWithTariffProperties() throws SQLException {
        long PropId = 0, PropertyLength = 0;
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        JTAHandler trans = new JTAHandler();


        try {

            conn = XMIIDataSource.getConnection();
            // Mirrors the shift method for set 20: only an empty set gets its single property.
            String sqlQuery = "SELECT COUNT(*) FROM XMII_ETCPROPERTIES WHERE PROPERTYSETID in (20)";
            pst = conn.prepareStatement(sqlQuery);
            rs = pst.executeQuery();
            while (rs.next()) {
                PropertyLength = rs.getLong(1);
            }

            pst.close();
            rs.close();
            if (PropertyLength <= 0) {
                trans.begin();
                sqlQuery = "SELECT SEQVAL FROM XMII_SEQUENCE WHERE NAME ='PROPERTYID'";
                pst = conn.prepareStatement(sqlQuery);
                rs = pst.executeQuery();
                while (rs.next()) {
                    PropId = rs.getLong(1);
                }
                pst.close();
                rs.close();
            /*
            Adding additional properties for propertyset 20
             */
                sqlQuery = "INSERT INTO XMII_ETCPROPERTIES (ID,PROPERTYSETID,PROPERTYNAME,PROPERTYDATATYPE,PROPERTYNAMEUP) VALUES (?,?,?,?,?)";
                pst = conn.prepareStatement(sqlQuery);
                // Same numbering as the shift method: the row takes SEQVAL + 1, and that number
                // becomes the new SEQVAL.
                pst.setLong(1, PropId + 1);
                pst.setLong(2, 20);
                pst.setString(3, "TariffPlan");
                pst.setShort(4, PropertyType.STRING.getNumericalValue());
                pst.setString(5, "TARIFFPLAN");
                pst.executeUpdate();
                pst.close();

                sqlQuery = "UPDATE XMII_SEQUENCE SET SEQVAL = ? WHERE NAME = 'PROPERTYID'";
                pst = conn.prepareStatement(sqlQuery);
                pst.setLong(1, PropId + 1);
                pst.executeUpdate();
                pst.close();
                trans.commit();
            }
        } catch (ServiceLocatorException e) {
            trans.rollback();
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            LOG.error("SQLException occurred in migrateTranslations", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
    }

    /**
     * Adding OEE properties as master Properties.Deletes existing OEE properties
     *
     * @throws SQLException
     */
    public static void updateMasterPropertiesWithOEEProperties() throws SQLException {
        long PropId = 0, PropertyInsert, PropertyLength = 0;
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        JTAHandler trans = new JTAHandler();

        // Set 18 always ends up with exactly PropertyInsert = 19 rows, one per switch case below.
        PropertyInsert = 19L;
        try {
            // The transaction begins before the count, so the delete and the reinsert are
            // committed or rolled back together.
            trans.begin();
            conn = XMIIDataSource.getConnection();
            String sqlQuery = "SELECT COUNT(*) FROM XMII_ETCPROPERTIES WHERE PROPERTYSETID=18";
            pst = conn.prepareStatement(sqlQuery);
            rs = pst.executeQuery();
            while (rs.next()) {
                PropertyLength = rs.getLong(1);
            }

            pst.close();
            rs.close();

            // Existing rows of set 18 are always removed and the list is reinserted under new IDs;
            // deleted IDs are not reused, because numbering continues from the current sequence
            // value.
            if (PropertyLength > 0) {
                sqlQuery = "DELETE FROM XMII_ETCPROPERTIES WHERE PROPERTYSETID=18";
                pst = conn.prepareStatement(sqlQuery);
                pst.executeUpdate();
                pst.close();
            }

            sqlQuery = "SELECT SEQVAL FROM XMII_SEQUENCE WHERE NAME ='PROPERTYID'";
            pst = conn.prepareStatement(sqlQuery);
            rs = pst.executeQuery();
            while (rs.next()) {
                PropId = rs.getLong(1);
            }
            pst.close();
            rs.close();
            /*
            Adding additional properties for propertyset 18
             */
            for (long i = PropId + 1; i < (PropId + PropertyInsert + 1); i++) {
                sqlQuery = "INSERT INTO XMII_ETCPROPERTIES (ID,PROPERTYSETID,PROPERTYNAME,PROPERTYDATATYPE,PROPERTYNAMEUP) VALUES (?,?,?,?,?)";
                pst = conn.prepareStatement(sqlQuery);
                pst.setLong(1, i);
                pst.setLong(2, 18);
                pst.setShort(4, PropertyType.STRING.getNumericalValue());
                switch (Long.valueOf(i - PropId).intValue()) {
                    case 1:
                        pst.setString(3, "Client");
                        pst.setString(5, "CLIENT");
                        break;
                    case 2:
                        pst.setString(3, "Plant");
                        pst.setString(5, "PLANT");
                        break;
                    case 3:
                        pst.setString(3, "Node ID");
                        pst.setString(5, "NODE ID");
                        break;
                    case 4:
                        pst.setString(3, "Node Type");
                        pst.setString(5, "NODE TYPE");
                        break;
                    case 5:
                        pst.setString(3, "Name");
                        pst.setString(5, "NAME");
                        break;
                    case 6:
                        pst.setString(3, "Valid From");
                        pst.setString(5, "VALID FROM");
                        break;
                    case 7:
                        pst.setString(3, "Parent Node ID");
                        pst.setString(5, "PARENT NODE ID");
                        break;
                    case 8:
                        pst.setString(3, "Valid To");
                        pst.setString(5, "VALID TO");
                        break;
                    case 9:
                        pst.setString(3, "WorkCenter Type");
                        pst.setString(5, "WORKCENTER TYPE");
                        break;
                    case 10:
                        pst.setString(3, "WorkCenter ID");
                        pst.setString(5, "WORKCENTER ID");
                        break;
                    case 11:
                        pst.setString(3, "Capacity ID");
                        pst.setString(5, "CAPACITY ID");
                        break;
                    case 12:
                        pst.setString(3, "Machine Name");
                        pst.setString(5, "MACHINE NAME");
                        break;
                    case 13:
                        pst.setString(3, "Reports Production");
                        pst.setString(5, "REPORTS PRODUCTION");
                        break;
                    case 14:
                        pst.setString(3, "Use Shift Breaks");
                        pst.setString(5, "USE SHIFT BREAKS");
                        break;
                    case 15:
                        pst.setString(3, "Status");
                        pst.setString(5, "STATUS");
                        break;
                    case 16:
                        pst.setString(3, "Standard Rate Field");
                        pst.setString(5, "STANDARD RATE FIELD");
                        break;
                    case 17:
                        pst.setString(3, "Aggregate Globally");
                        pst.setString(5, "AGGREGATE GLOBALLY");
                        break;
                    case 18:
                        pst.setString(3, "Sequence Number");
                        pst.setString(5, "SEQUENCE NUMBER");
                        break;
                    case 19:
                        pst.setString(3, "Line Node ID");
                        pst.setString(5, "LINE NODE ID");
                        break;
                    default:
                        LOG.error("Not a valid Property Name");
                        break;
                }
                pst.executeUpdate();
            }
            pst.close();
            sqlQuery = "UPDATE XMII_SEQUENCE SET SEQVAL = ? WHERE NAME = 'PROPERTYID'";
            pst = conn.prepareStatement(sqlQuery);
            // Stores the last ID used, PropId + 19 (519 in the example), so the next seed starts
            // right above it.
            pst.setLong(1, (PropId + PropertyInsert));
            pst.executeUpdate();
            pst.close();
            trans.commit();
        } catch (ServiceLocatorException e) {
            trans.rollback();
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            LOG.error("SQLException occurred in migrateTranslations", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
    }
	
	    /**
	     * Probes whether the ALIASNAME and ANALYSISRELEVANT columns can be selected, and turns any
	     * exception into false. It returns true only when the query also yields at least one row,
	     * so a table that has both columns but no rows also gives false.
	     */
	    public static boolean checkAliasRelevantColumnExist() {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean aliasColumnExist = false;
        try {
            conn = XMIIDataSource.getConnection();
            pstmt = conn.prepareStatement("SELECT ALIASNAME, ANALYSISRELEVANT FROM XMII_ETCPROPERTIES ");
            rs = pstmt.executeQuery();
            if (rs.next()) {
                aliasColumnExist = true;
            }
        } catch (Exception e) {
            LOG.error("Unable to connect to datasource or ALIASNAME/ANALYSISRELEVANT doesn't exist, ", e);
            aliasColumnExist = false;
        } finally {
            XMIIDataSource.close(conn, pstmt, rs);
        }
        return aliasColumnExist;
    }
	    /**
     * This method is used to update ANALYSISRELEVANT field by default as 'False'
     * if ALIASNAME is null.
     *
     * @throws SQLException
     */
    public static void updateAnalysisFlag() throws SQLException, ServiceLocatorException {
        Connection connection = null;
        PreparedStatement statement = null;
        JTAHandler trans = new JTAHandler();
		try {
            trans.begin();
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement("UPDATE XMII_ETCPROPERTIES SET ANALYSISRELEVANT = 'F' WHERE ALIASNAME IS NULL");
            statement.executeUpdate();
            trans.commit();
		} catch (ServiceLocatorException e) {
            trans.rollback();
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            LOG.error("SQLException occurred in updateAnalysisFlag", e);
            throw e;		
		} finally {
            XMIIDataSource.close(connection, statement);
        }
    }	
}
