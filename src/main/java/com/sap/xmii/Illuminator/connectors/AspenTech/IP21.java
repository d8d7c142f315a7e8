package com.sap.xmii.Illuminator.connectors.AspenTech;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.connectors.AbstractConnector;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.ConnectionHolder;
import com.sap.xmii.Illuminator.tools.database.DBQuery;
import com.sap.xmii.Illuminator.util.PropertiesUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

/**
 * The Class IP21.
 * 
 * This class represents an IP21 connector. It is called to process <code>QueryData</code> objects.
 */
public final class IP21 extends AbstractConnector
{

	/** The parameters of this IP21 subconnector. */
	private Parameters myParams;
	
	/** The connection to the underlying IP21 database, located on this IP21 connector. */
	private Connection connection;

	/**
	 * Instantiates a new iP21.
	 */
	public IP21() {
	}
	
	/**
	 * Gets the avaliable query modes.
	 * 
	 * @return the available query modes
	 */
	@Override
	public String[] getQueryModes()
	{
		return QueryFactory.getModes();
	}
	
	/**
	 * Gets the status of this IP21 connector.
	 * 
	 * @return the status
	 */
	@Override
	public ConnectorStatus getStatus() 
	{
		String name = PropertiesUtil.getPropertyValue(getInitParams(), "Name");
		String type = PropertiesUtil.getPropertyValue(getInitParams(), "ConnectorType");
		return new ConnectorStatus(name, type, this.getConnectionHolder());
	}
	
	/**
	 * Sets a new set of parameters to this connector.
	 * 
	 * @param data the <code>QueryData</code> class
	 */
	public void setNewParameters(QueryData data)
	{
		myParams = new Parameters(data, getInitParams());
	}
	
	/**
	 * Gets the current parameters of this connector.
	 * 
	 * @return the current parameters
	 */
	protected Parameters getParameters()
	{
		return myParams;
	}
	
	/**
	 * Gets the current database connection of this connector.
	 * 
	 * @return the current database connection
	 */
	protected Connection getConnection()
	{
		return connection;
	}
	
	/**
	 * Processes an QueryData object.
	 * 
	 * @param data the querydata to be processed
	 */
	@Override
	public void doProcessRequest(QueryData data) {
		this.setNewParameters(data);
		ConnectionHolder holder = this.getConnectionHolder();
		if(holder == null){
			throw new CommunicationException("NO_CONNECTION_ERROR");
		}
		this.connection = holder.getConnection();
		try {
			if (myParams.isDataQuery()) // data query
				processDataQuery(data);
			else
				// name query
				processNameQuery(data);
		} finally {
			holder.releaseConnection(this.connection);
			this.connection = null;	
		}
	}

	/**
	 * Processes a data query.
	 * 
	 * @param data the query
	 */
	private void processDataQuery(QueryData data) {
		// query data
		if (myParams.getMask() != null) {
			lookupTagsinGroup(data);
		} 
		
		MetaDataCollection allData = lookupTagInformation(data);
		MetaData[] myData = allData.getMetaDataArray();
		
		// create type query 
		Query query = setUpQueryType();
		
		query.setMetaData(myData);
		
		int validatedTagCount = allData.getCount();
		
		// if no query tag is specified
		if (validatedTagCount == 0){
			throw new LHException("NO_TAG_ERROR");
		}
		data.getBuilder().QueryBegin();
		query.processRequest(data);
		data.getBuilder().QueryComplete();
	}

	/**
	 * Processes a name query.
	 * 
	 * @param data the query
	 */
	private void processNameQuery(QueryData data) {
		// create query type
		Query query = setUpQueryType();

		data.getBuilder().QueryBegin();
		query.processRequest(data);
		data.getBuilder().QueryComplete();
	}

	/**
	 * Sets up the query type for the given query.
	 * 
	 * @return the query type
	 */
	private Query setUpQueryType() {
		String Emode = myParams.getExecMode();
		Query qtype = QueryFactory.createQueryType(Emode, this);

		if (qtype == null)
			ErrorHandler.handleError(this,
					"INVALID_EXECMODE_ERROR", Emode);
		return qtype;
	}

	/**
	 * Looks up all tags in a specified aspentech tag group.
	 * 
	 * @param data the query containing the tag group
	 */
	private void lookupTagsinGroup(QueryData data) {
		DBQuery dbQuery = new DBQuery();
		try {
			if (this.connection != null) {
				int irows = 0;
				StringBuffer sQuery = new StringBuffer();
	
				boolean hasWhere = false;
	
				String strTable = myParams.strTagListTable;
	
				String strNameColumn = myParams.strTagListNameColumn;
				
				String strDescriptionColumn = myParams.strTagListDescriptionColumn;
	
				if (myParams.getGroup() == null) {
					sQuery.append("SELECT distinct " + strNameColumn + " FROM \"" + strTable + "\"");
				} else {
					if (strTable.indexOf(" ") >= 0) // has space then use quote
						sQuery.append("SELECT distinct " + strNameColumn + " FROM \"" + strTable + "\"");
					else
						sQuery.append("SELECT distinct " + strNameColumn + " FROM " + strTable);
				}
	
				if (myParams.getMask() != null) {
					if (hasWhere) {
						sQuery.append(" AND " + strNameColumn + " LIKE '" + escapeLiteral(myParams.getMask()) + "'");
					} else {
						sQuery.append(" WHERE " + strNameColumn + " LIKE '" + escapeLiteral(myParams.getMask()) + "'");
					}
					hasWhere = true;
				}
				
				sQuery.append(" ORDER BY " + strNameColumn);
				
				ResultSet rs = dbQuery.query(sQuery.toString(), this.connection);
				
				if (rs != null) {
					while (rs.next()) {
						if (irows < 128) { // until 128 column
							String slabel = rs.getString(strNameColumn); // column name
							data.getParameters().getColumnNames()
									.addName(slabel);
							irows++;
						}
					}
				} else {
					ErrorHandler.handleError(this, "SQL_ERROR", sQuery.toString());
				}
			}
		} catch (SQLException ex) {
			ErrorHandler.handleError(this, ex);
		} finally {
			dbQuery.close();
		}
	}

	
	/**
	 * Looks up metadata information of selected tags in an AspenTech table.
	 * 
	 * @param data the query that will be processed
	 * @return a <code>MetaDataCollection</code> containing the MetaData of the selected tags
	 */
	private MetaDataCollection lookupTagInformation(QueryData data) {
		DBQuery dbQuery = new DBQuery();
		MetaDataCollection collection = new MetaDataCollection();
		
		int size = data.getParameters().getColumnNames().size();

		if (size > 0) {
			String[] sNames = new String[size];
			String[] sDescs = new String[size];
			String[] sTypes = new String[size];
			double[] dMins = new double[size];
			double[] dMaxs = new double[size];
			String tag;

			String[] tags = data.getParameters().getColumnNames().getNames();
			int counter = 0;
			for (int i = 0; i < tags.length; i++) {
				tag = tags[i];
				String sQuery = null;

				String strTable = myParams.strTagInfoTable;
				String strNameColumn = myParams.strTagInfoNameColumn;
				String strDescriptionColumn = myParams.strTagInfoDescriptionColumn;
				String strMinRangeColumn = myParams.strTagInfoMinRangeColumn;
				String strMaxRangeColumn = myParams.strTagInfoMaxRangeColumn;
				String strTypeColumn = myParams.strTagInfoTypeColumn;
				
				if (strTable.equals("")) {
					sQuery = "SELECT " + strNameColumn + "," + strDescriptionColumn + "," + strTypeColumn + ","
							+ strMinRangeColumn + "," + strMaxRangeColumn + " FROM \"" + escapeIdentifier(tag) + "\"";
				} else {
					if (strTable.indexOf(" ") >= 0) { // has space then use quote
						sQuery = "SELECT " + strNameColumn + "," + strDescriptionColumn + "," + strTypeColumn + ","
								+ strMinRangeColumn + "," + strMaxRangeColumn + " FROM \"" + strTable
								+ "\" WHERE " + strNameColumn + "='" + escapeLiteral(tag) + "'";
					} else {
						sQuery = "SELECT " + strNameColumn + "," + strDescriptionColumn + "," + strTypeColumn + ","
								+ strMinRangeColumn + "," + strMaxRangeColumn + " FROM " + strTable
									+ " WHERE " + strNameColumn + "='" + escapeLiteral(tag) + "'";
					}
				}
				
				if(this.connection != null){
					try {
						ResultSet rs = dbQuery.query(sQuery, this.connection);
	
						if (rs != null) {
							if (rs.next()) {
									String sname =
										StringUtil.removeSpaces(rs.getString(1));
									String sTDesc = rs.getString(2);
									String sType = rs.getString(3);
									if (sType == null)
										sType = "";
									double dMin = 0.0;
									double dMax = 1.0;
									dMin = rs.getDouble(4);
									dMax = rs.getDouble(5);
									sNames[counter] = sname;
									sDescs[counter] = sTDesc;
									sTypes[counter] = ColumnType.getTypeDesc(sType.toUpperCase(Locale.ENGLISH));
									dMins[counter] = dMin;
									dMaxs[counter] = dMax;
							}
						} else {
							String msg = LocalizationManager.getErrorMessage(
									"INVALID_TAG_ERROR", null)
									+ " (" + tags[i] + ") ";
							data.getMessageStore().addMessage(msg);
						}
						counter++;
						
					} catch (SQLException ex) {
						ErrorHandler.handleError(this, ex);
					} finally {
						dbQuery.close();
					}			
				}
			}
			for (int i = 0; i < sNames.length; i++) {
				String slabel = sNames[i];
				if (slabel != null) {
					MetaData MD = new MetaData(slabel);
					MD.setColumnDescription(sDescs[i]);
					MD.setInternalDataType(ColumnType.getTypeValue(sTypes[i]));
					MD.setMinRange(dMins[i]);
					MD.setMaxRange(dMaxs[i]);
					collection.addMetaData(MD);
				} else {
					String msg = LocalizationManager.getErrorMessage(
							"INVALID_TAG_ERROR", null)
							+ " (" + tags[i] + ") ";
					data.getMessageStore().addMessage(msg);
				}
			}
		}
		return collection;
	}

	/**
	 * Escapes single quotes for use inside a quoted SQL string literal.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Escapes double quotes for use inside a quoted SQL identifier.
	 */
	private static String escapeIdentifier(String value) {
		return value == null ? null : value.replace("\"", "\"\"");
	}

	/** {@inheritDoc} **/
	@Override
	public final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
}
