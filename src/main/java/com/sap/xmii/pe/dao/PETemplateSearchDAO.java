/*
 * Reads template rows from XMII_PE_TMPLTS, their column definitions from XMII_PE_COL_DEFINE, and
 * property sets and properties from the tag catalog tables, and turns each row into a value
 * object. Every method is static. Each query method borrows a connection from XMIIDataSource, runs
 * one prepared statement, copies columns by position, and closes the connection, statement and
 * result set in finally. Template lookups call getPEColDefByTempID for each template row, so
 * column definitions come from a separate query on its own connection while the outer result set
 * is still open. A ServiceLocatorException from getting a connection is rethrown as an
 * SQLException, while SQL errors are logged and rethrown unchanged.
 */
package com.sap.xmii.pe.dao;

import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.pe.objects.MappingField;
import com.sap.xmii.pe.objects.PEColDefinition;
import com.sap.xmii.pe.objects.PETemplateInfo;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.PropertyDAO;
import com.sap.xmii.tagcatalog.dao.PropertySetDAO;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Search DAO
 */
public class PETemplateSearchDAO {

	/**
	 * Used by every query method to log SQL errors before rethrowing them; entries carry
	 * PETemplateStoreDAO as their source class.
	 */
	private static Logger LOG = new Logger(
			com.sap.xmii.pe.dao.PETemplateStoreDAO.class);

	/**
	 * 
	 * @return List<PETemplateInfo>
	 * @throws SQLException
	 */
	public static List<PETemplateInfo> getAllPETemplate() throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		// The getters below read columns 1 to 9 by index in this select order, so reordering the
		// list needs matching changes to every rs.get call.
		String query = "SELECT ID, NAME, DESCRIPTION, CREATED,CREATEDBY,MODIFIED, MODIFIEDBY, TMPLTTYPE, LOCKEDBY FROM "
				+ "XMII_PE_TMPLTS";
		// Stays null until the first row arrives, so an empty table gives null rather than an
		// empty list, and callers must check for null.
		List<PETemplateInfo> peTemplates = null;

		try {
			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);
			rs = pStmt.executeQuery();

			while (rs.next()) {
				PETemplateInfo template = new PETemplateInfo();
				if (peTemplates == null) peTemplates = new ArrayList<PETemplateInfo>();

				template.setId(rs.getLong(1));
				template.setName(rs.getString(2));
				template.setDescription(rs.getString(3));
				// Runs one extra query per template on its own connection; an SQLException there
				// leaves this loop, and the finally block still closes the outer resources.
				template.setPeColDef(PETemplateSearchDAO.getPEColDefByTempID(rs.getLong(1)));
				template.setCreated(rs.getTimestamp(4));
				template.setCreatedBy(rs.getString(5));
				template.setModified(rs.getTimestamp(6));
				template.setModifiedBy(rs.getString(7));
				template.setTemplateType(rs.getString(8));
				template.setLockedBy(rs.getString(9));
				peTemplates.add(template);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			// Runs on success and failure alike, so any of the three may still be null if an
			// earlier step failed.
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return peTemplates;
	}

	/**
	 * Returns null if a PE Template is not found
	 * 
	 * @param id
	 * @throws SQLException
	 */
	public static PETemplateInfo getPETemplateById(long id) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		// Selects fewer columns than getAllPETemplate, so the created and modified timestamps and
		// their users are left unset on the result.
		String query = "SELECT ID, NAME, DESCRIPTION, TMPLTTYPE, LOCKEDBY "
				+ "FROM XMII_PE_TMPLTS WHERE ID = ?";
		PETemplateInfo template = null;

		try {
			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);
			pStmt.setLong(1, id);
			rs = pStmt.executeQuery();

			// If more than one row matches, each pass replaces template and the last row wins;
			// with no row the method returns null.
			while (rs.next()) {
				template = new PETemplateInfo();
				template.setId(rs.getLong(1));
				template.setName(rs.getString(2));
				template.setDescription(rs.getString(3));
				template.setTemplateType(rs.getString(4));
				template.setLockedBy(rs.getString(5));
				template.setPeColDef(PETemplateSearchDAO.getPEColDefByTempID(rs.getLong(1)));
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return template;
	}

	/**
	 * Returns null if a PE Template is not found
	 * 
	 * @param templateName
	 * @param needDetails
	 * @throws SQLException
	 */
	public static PETemplateInfo getPETemplateByName(String templateName,
			boolean needDetails) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		String query = "SELECT ID, NAME, DESCRIPTION, TMPLTTYPE, LOCKEDBY "
				+ "FROM XMII_PE_TMPLTS WHERE NAME = ?";
		PETemplateInfo template = null;

		try {
			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);
			pStmt.setString(1, templateName);
			rs = pStmt.executeQuery();

			while (rs.next()) {
				template = new PETemplateInfo();
				template.setId(rs.getLong(1));
				template.setName(rs.getString(2));
				template.setDescription(rs.getString(3));
				template.setTemplateType(rs.getString(4));
				template.setLockedBy(rs.getString(5));
				// With needDetails false, the column definitions are not queried and peColDef
				// keeps whatever PETemplateInfo defaults to, which saves one query.
				if (needDetails) {
					template.setPeColDef(PETemplateSearchDAO.getPEColDefByTempID(rs.getLong(1)));
				}
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return template;
	}

	/**
	 * Returns List<PEColDefinition> of column mapping information
	 * 
	 * @param templateId
	 * @throws SQLException
	 */
	public static List<PEColDefinition> getPEColDefByTempID(long templateId) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		String query = "SELECT ID, TEMPLATEID, COLUMNNAME, TARGETTABLE, TARGETCOLUMN, JOINCONDITION,"
				+ "MAPPINGPROPERTY, DESCRIPTION,DATATYPE, ANALYSISRELEVANT, ISWEIGHT "
				+ "FROM XMII_PE_COL_DEFINE WHERE TEMPLATEID = ? ";
		// Created before the query, so a template with no column definitions yields an empty list
		// rather than null, unlike the template list methods.
		List<PEColDefinition> result = new ArrayList<PEColDefinition>();

		try {
			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);
			pStmt.setLong(1, templateId);
			rs = pStmt.executeQuery();

			while (rs.next()) {
				PEColDefinition peColDef = new PEColDefinition();
				peColDef.setId(rs.getLong(1));
				peColDef.setTemplateId(rs.getLong(2));
				peColDef.setColumnName(rs.getString(3));
				peColDef.setTargetTable(rs.getString(4));
				peColDef.setTargetCol(rs.getString(5));
				peColDef.setJoinCondition(rs.getString(6));
				peColDef.setMappingPropertyValue(rs.getString(7));
				peColDef.setDescription(rs.getString(8));
				// DATATYPE is read as an int, and a SQL NULL there becomes 0 through getInt.
				peColDef.setDataType(rs.getInt(9));
				peColDef.setAnalysisRelevant(rs.getString(10));
				peColDef.setIsWeight(rs.getString(11));
				result.add(peColDef);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return result;
	}

	/**
	 * This method returns List<PropertySet> 
	 * 
	 * @return List<PropertySet>
	 * @throws SQLException
	 */
	public static final List<PropertySet> getAllAvaiableMappingFiled() throws SQLException {
		List<PropertySet> list;
		// Each returned set then has its property list replaced with only its analysis-relevant
		// properties, at one PropertyDAO query per set.
		list = PropertySetDAO.getAllPropertySets();
		
		/*
		 * Get the analysis-relevant properties of each property set and set them on it
		 */
		for (PropertySet ps : list) {
			List<Property> propertyList = getPropRelevantForAnalysisById(ps.getSetid());
			ps.setPropertiesList(propertyList);
		}
		
		return list;
	}
	
	private static final List<Property> getPropRelevantForAnalysisById(long id) throws SQLException {
		// This empty list is discarded, and the method returns exactly what
		// PropertyDAO.getPropertiesForAnalysis returns for the set id.
		List<Property> list = new ArrayList<Property>();
		list = PropertyDAO.getPropertiesForAnalysis(id);	
		return list;
	}
	

	public static final MappingField getPropertyByAliasName(MappingField mf) throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		// A new object is returned instead of mf; only its field value is filled, and it stays
		// unset if no property has the alias.
		MappingField mfield = new MappingField();
		String query = "SELECT NAME,PROPERTYNAME FROM XMII_ETCPROPSETS PS, XMII_ETCPROPERTIES P WHERE " 
			+ "PS.ID = P.PROPERTYSETID AND P.PROPERTYNAMEALIAS =?";

		try {
			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);
			// The alias to look up is read from mf's field key.
			pStmt.setString(1, mf.getFieldKey());
			rs = pStmt.executeQuery();

			while (rs.next()) {
				// Builds "setName.propertyName": a set named Plant and a property named Speed give
				// Plant.Speed. If several rows match, the last one overwrites the earlier ones.
				mfield.setFieldValue(rs.getString(1)+"."+rs.getString(2));
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return mfield;
	}

	public static final MappingField getPropertyNameAliasByPropertyName(MappingField mf) throws SQLException {
		// Expects the set.property form built by getPropertyByAliasName, and split takes a regex,
		// hence the escaped dot. Without a dot propInfo has one element and propInfo[1] throws
		// ArrayIndexOutOfBoundsException; with more dots, as in A.B.C, only A and B are used.
		String[] propInfo = mf.getFieldValue().split("\\.");
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		MappingField mfield = new MappingField();
		String query = "SELECT PROPERTYNAMEALIAS FROM XMII_ETCPROPERTIES P,XMII_ETCPROPSETS PS " +
					   "WHERE PS.NAME =? AND PS.ID = P.PROPERTYSETID AND P.PROPERTYNAME =?";


		try {
			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);
			pStmt.setString(1, propInfo[0]);
			pStmt.setString(2, propInfo[1]);
			rs = pStmt.executeQuery();

			while (rs.next()) {
				// Only the field key is set on the new object; with no match it stays unset, and
				// with several matches the last alias wins.
				mfield.setFieldKey(rs.getString(1));
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return mfield;
	}

	/**
	 * 
	 * @return List<PETemplateInfo>
	 * @throws SQLException
	 */
	public static List<PETemplateInfo> getPETemplatesByType(String templateType)
			throws SQLException {
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		// Same columns and column mapping as getAllPETemplate, filtered by type and ordered by ID,
		// so the list comes back in ascending ID order.
		String query = "SELECT ID, NAME, DESCRIPTION, CREATED,CREATEDBY,MODIFIED, MODIFIEDBY, TMPLTTYPE, LOCKEDBY FROM "
				+ "XMII_PE_TMPLTS WHERE TMPLTTYPE = ? ORDER BY ID";
		// Null rather than an empty list when no template has the given type.
		List<PETemplateInfo> peTemplates = null;

		try {
			connection = XMIIDataSource.getConnection();
			pStmt = connection.prepareStatement(query);
			pStmt.setString(1, templateType);
			rs = pStmt.executeQuery();

			while (rs.next()) {
				PETemplateInfo template = new PETemplateInfo();
				if (peTemplates == null)
					peTemplates = new ArrayList<PETemplateInfo>();

				template.setId(rs.getLong(1));
				template.setName(rs.getString(2));
				template.setDescription(rs.getString(3));
				
				template.setPeColDef(PETemplateSearchDAO.getPEColDefByTempID(rs.getLong(1)));
				
				template.setCreated(rs.getTimestamp(4));
				template.setCreatedBy(rs.getString(5));
				template.setModified(rs.getTimestamp(6));
				template.setModifiedBy(rs.getString(7));
				template.setTemplateType(rs.getString(8));
				template.setLockedBy(rs.getString(9));
				peTemplates.add(template);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			XMIIDataSource.close(connection, pStmt, rs);
		}
		return peTemplates;
	}

}
