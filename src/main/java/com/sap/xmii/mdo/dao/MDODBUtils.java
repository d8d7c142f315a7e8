/*
 * Builds SQL text and dictionary-library table and view models for MDO and KPI storage, and binds
 * row values to prepared statements. The insert and update builders emit placeholders in a fixed
 * order, and setValues, setValuesForKPI and setValue fill them in that order, advancing a marker
 * by one per bound value. On the schema side, buildDbTableXML, buildKPIDbTable and
 * buildDBTableForMetaDataXML turn attributes into DbColumns through createColumn, then createTable
 * adds keys and indexes. getDifferences compares such a model with the table in the database, and
 * uses comparePartTo column by column when the library comparison fails. KPI rows also evaluate
 * expressions against the row and may raise alerts.
 */
package com.sap.xmii.mdo.dao;

import com.sap.dictionary.database.dbs.Action;
import com.sap.dictionary.database.dbs.DbColumn;
import com.sap.dictionary.database.dbs.DbColumnDifference;
import com.sap.dictionary.database.dbs.DbColumnDifferencePlan;
import com.sap.dictionary.database.dbs.DbColumnIterator;
import com.sap.dictionary.database.dbs.DbColumns;
import com.sap.dictionary.database.dbs.DbColumnsDifference;
import com.sap.dictionary.database.dbs.DbFactory;
import com.sap.dictionary.database.dbs.DbIndex;
import com.sap.dictionary.database.dbs.DbIndexColumnInfo;
import com.sap.dictionary.database.dbs.DbIndexes;
import com.sap.dictionary.database.dbs.DbPrimaryKey;
import com.sap.dictionary.database.dbs.DbPrimaryKeyDifference;
import com.sap.dictionary.database.dbs.DbTable;
import com.sap.dictionary.database.dbs.DbTableDifference;
import com.sap.dictionary.database.dbs.DbView;
import com.sap.dictionary.database.dbs.JavaSqlTypeInfo;
import com.sap.dictionary.database.dbs.JddException;
import com.sap.dictionary.database.dbs.JddRuntimeException;
import com.sap.dictionary.database.dbs.XmlExtractor;
import com.sap.dictionary.database.dbs.XmlMap;
import com.sap.dictionary.database.friendtools.FriendTools;
import com.sap.dictionary.database.friendtools.RuntimeTableFriendTools;
import com.sap.dictionary.database.sap.DbSapEnvironment;
import com.sap.dictionary.database.sap.JavaSapSqlTypeInfo;
import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.Expression;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.expressioneval.NamedValues;
import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.alerts.core.AlertDefinition;
import com.sap.xmii.alerts.core.AlertManager;
import com.sap.xmii.alerts.core.AlertValidationException;
import com.sap.xmii.alerts.utils.AlertUtilities;
import com.sap.xmii.kpi.core.KPIAlertObject;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.kpi.core.KPIValidationException;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;
import com.sap.xmii.kpi.utils.KPIConstants;
import com.sap.xmii.kpi.utils.KPIQuarters;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.core.MDOIndex;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.MDORuntimeException;
import com.sap.xmii.mdo.core.MDOValidationException;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.mdo.dao.friendTool.IMIIColumnDifference;
import com.sap.xmii.mdo.dao.friendTool.MIIDBFactory;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.protocol.Table;
import com.sap.xmii.system.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MDODBUtils {
	private static Logger LOG = new Logger(MDODBUtils.class);
    /**
     * Table targeted by getInsertSQLForOpenSqlSystemTable; the name is wrapped in double quotes
     * there, so it is used with exactly this case.
     */
    private static String systemTableName = "BC_DDDBTABLERT";
	/**
	 * Column list for the system table insert; the array order fixes the order of the five
	 * placeholders in the generated statement, so values must be bound in this order.
	 */
	private static String[] colNames = 
	{
		"NAME",
		"ACCESS",
		"TIMESTMP",
		"TYPE",
		"XMLVALUE"
	};
	public static int[] colTypes = {};
	/**
	 * Format that getDefaultValue uses to rewrite calendar default values for column definitions.
	 * Hours are printed without a leading zero and milliseconds always with three digits, so an
	 * hour of 7 prints as 7 and zero milliseconds as 000.
	 */
	private final static SimpleDateFormat FTIMESTAMP =
		new SimpleDateFormat("yyyy-MM-dd H:mm:ss.SSS");

	/** Reads a column value as the Java type matching the SQL type */
	protected static Object getValue(ResultSet rs, int sqlType, String columnName) throws SQLException {
			// Character and CLOB columns are read as String. TINYINT, SMALLINT and BOOLEAN are
			// read as Short, so a boolean comes back as a number. DATE and TIME are read as a full
			// Timestamp. Because JDBC getShort, getInt, getLong, getFloat and getDouble return 0
			// for SQL NULL, a NULL numeric cell comes back as 0, not null. Binary types and any
			// other code throw LHException carrying the type number.
			switch (sqlType) {
			
			/** Character & Strings */
			case Types.CHAR:
			case Types.VARCHAR:
				return rs.getString(columnName);
			
			/** LONG VARCHAR & CLOB */
			case Types.LONGVARCHAR:
			case Types.CLOB:
				return rs.getString(columnName);

			/** Integer, Little/Big, Boolean */
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.BOOLEAN:
				return rs.getShort(columnName);
			case Types.INTEGER:
				return rs.getInt(columnName);
			case Types.BIGINT:
				return rs.getLong(columnName);
			
			/** Real Numbers */
			case Types.FLOAT:
			case Types.REAL:
				return rs.getFloat(columnName);
			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
				return rs.getDouble(columnName);
			
			/** Date */
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return rs.getTimestamp(columnName);
			
			case Types.LONGVARBINARY:
			case Types.BINARY:
			case Types.ARRAY:
			case Types.BLOB:
				throw new LHException("INVALID_SQL_TYPE", Integer.valueOf(sqlType));
			default:
				throw new LHException("INVALID_SQL_TYPE", Integer.valueOf(sqlType));
		}
	}
	
	/**
	 * 
	 * Set values for the Prepared Statement provided.
	 * 
	 * @param pStmt	An Statement Object
	 * @param marker Where to start inserting into (More)
	 * @param table Data Point
	 * @param attrs	Attributes For Which to Set the Values
	 * @param mappingType 0 maps by source column name, 1 by source column position
	 * @param forInsert if false, custom attributes without dataset values are skipped
	 * @param getCustomAttrValuesFromDataset if true, custom attribute values are read from the dataset
	 * @return row info with the next marker and any warnings
	 */
	protected static MDORowInfo setValues(PreparedStatement pStmt, int marker, Table table,
		List<MDOAttribute> attrs, int mappingType, boolean forInsert,
		boolean getCustomAttrValuesFromDataset)
		throws SQLException, MDORuntimeException, DataConversionException {
		// The row info starts at the caller's marker. The marker it finally holds is one past the
		// last parameter bound here, so a caller can go on binding, for example the WHERE key
		// values of an update, from that position.
		MDORowInfo info = new MDORowInfo(marker);
		
		// Each attribute binds exactly one placeholder, in list order, except custom attributes
		// skipped in update mode. The list order must therefore match the column order of the SQL
		// the statement was prepared from.
		for (MDOAttribute attr: attrs) {
		    PrimitiveVariantData value = null;
		    if (attr.isCustom()) {
		        if (getCustomAttrValuesFromDataset) {
		            // Custom attributes are looked up by their own name with throwOnError false,
		            // so a missing column or an empty cell yields null and is bound as SQL NULL.
		            value = getValueFromTable(table, attr.getName(), false);
		        } else {
		            if (forInsert) {
		                value = attr.getDefaultValue();
		            } else {//for update, skip this attr
		                // continue skips the marker++ below, so a skipped custom attribute
		                // consumes no placeholder.
		                continue;
		            }
		        }
		    } else {
				if (mappingType == MDOConstants.NAME_MAPPING_TYPE) {
					// With name mapping, a column that exists but holds null throws
					// MDORuntimeException. A column that does not exist is only logged, and the
					// attribute is bound as NULL.
					value = getValueFromTable(table, attr.getSourceName(), true);
				} else if (mappingType == MDOConstants.POSITION_MAPPING_TYPE) {
				    try {
					// Source positions are 1-based: position 1 reads data index 0. A position
					// outside the row is logged and leaves the value null, which setValue binds as
					// NULL.
					value = table.getData(attr.getSourcePosition() - 1);
				    } catch (IndexOutOfBoundsException ex) {
				    	LOG.error("IndexOutOfBoundsException  thrown while execution :Source position for this attribute is not valid "+attr.getName());
				    }
				}//other mapping types leave the value null
			}
			
			// Conversion problems come back as warning text rather than exceptions. They are
			// collected on the row info and logged, and the parameter has already been set to NULL
			// by setValue.
			String warningMessage = setValue(pStmt, attr, marker, value);
			if (warningMessage != null) {
				info.getWarningMessages().add(warningMessage);
				LOG.warn(warningMessage);
			}
			marker++;
		}
		
		info.setMarker(marker);
		
		return info;
	}
    
    /**
     * Column names are looked up in XML-encoded form, so the attribute name is encoded before the
     * search. A negative index only logs a warning and returns null whatever throwOnError is. Only
     * a found column whose data is null can throw, and only when throwOnError is true.
     */
    private static VariantData getValueFromTable(Table table, String name,
        boolean throwOnError)
        throws MDORuntimeException
    {
        VariantData value = null;
        int idx = table.getMetaData().getColumnIndex(
            LHUtilFunctions.xmlEncodeName(name));
        if (idx >= 0) {
            value = table.getData(idx);
            if (value == null && throwOnError) {
                throw new MDORuntimeException("INVALID_SOURCE_NAME_FOR_ATTR", name);
            }
        } else {
        	LOG.warn("INVALID_SOURCE_NAME_FOR_ATTR"+ name);
        }
        return value;
    }

	/**
	 * Insert mode: custom attributes without dataset values are bound to the attribute's default
	 * value.
	 */
	protected static MDORowInfo setValuesForInsert(PreparedStatement pStmt, int marker, Table table,
		List<MDOAttribute> attrs, int mappingType, boolean getCustomAttrValuesFromDataset)
		throws SQLException, MDORuntimeException, DataConversionException {
		return setValues(pStmt, marker, table, attrs, mappingType, true, getCustomAttrValuesFromDataset);
	}
	

	/**
	 * Update mode: custom attributes without dataset values are skipped and use no placeholder.
	 */
	protected static MDORowInfo setValuesForUpdate(PreparedStatement pStmt, int marker, Table table,
		List<MDOAttribute> attrs, int mappingType, boolean getCustomAttrValuesFromDataset)
		throws SQLException, MDORuntimeException, DataConversionException {
		return setValues(pStmt, marker, table, attrs, mappingType, false, getCustomAttrValuesFromDataset);
	}

	/** Set values for the Prepared Statement provided.
	 * 	This method performs some logging i.e. warnings
	 * about data loss, problems etc.
	 *	
	 * param pStmt	An Statement Object
	 * param attr	MDOAttribute
	 * param marker	Where to start inserting into (More)
	 * param value	Value
	 * return warning message, if any
	 * throws SQLException
	 */
	protected static String setValue(PreparedStatement pStmt, MDOAttribute attr, int marker,
									PrimitiveVariantData value) throws SQLException
	{
		// The switch is on the attribute's declared SQL type, not on the value's own type. The
		// value is converted to that type, and every NULL is bound with the same type code.
		String msg = null;
		int sqlType = attr.getSQLType();

		// A missing value is bound as NULL without a warning, so callers cannot tell it apart from
		// a real NULL.
		if (value == null){
			LOG.info("Assigning Null For Column " + marker +" and SQL Type " +sqlType);
			pStmt.setNull(marker, sqlType);
			return msg;
		}

		/** Convert Value to Specific Type */
		try {
			// Only DataConversionException is caught below. An LHException for unsupported types
			// and a NumberFormatException from the INTEGER fallback leave this method.
			switch (sqlType) {
			
			/** Character & Strings */
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:{
				String sValue = value.stringValue();
				
				if (sValue == null) {
					pStmt.setNull(marker, sqlType);
				}else{
			
					int actualLength = sValue.length();
					int columnLength = attr.getLength();
			
					/** Truncate if Needed */
					if (columnLength > -1 && actualLength > columnLength) {
						if (LOG.isDebugEnabled()) {
							LOG.debug("The actual length for attribute " + attr.getName()
									+ " is greater than the column, the value will be truncated.");
						}
						sValue = sValue.substring(0, columnLength);
					}
					
					// An empty string is stored as NULL rather than as an empty value.
					if(StringUtil.isNullOrEmpty(sValue)){
						pStmt.setNull(marker, sqlType);
					}else{
						pStmt.setString(marker, sValue);
					}
				}
			}break;

			/** CLOB */
			case Types.CLOB:{
				String sValue = value.stringValue();
				
				if (StringUtil.isNullOrEmpty(sValue)) {
					pStmt.setNull(marker, sqlType);
				}else{
					pStmt.setString(marker, sValue);
				}
			}
			break;

			/** Integer, Little/Big, Boolean */
			case Types.BIT:
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.BOOLEAN:{
				// BIT, TINYINT, SMALLINT and BOOLEAN all go in as a short; a null conversion
				// result is stored as NULL.
				Short shrt = value.shortValue();
				if (shrt == null) {
					pStmt.setNull(marker, sqlType);
				} else {
					pStmt.setShort(marker, shrt);
				}
				break;
			}
			case Types.INTEGER:{
                // When the value has no integer form, its text is cut at the first dot. For
                // example "12.7" binds 12, with no rounding. Text without a dot binds NULL. Text
                // whose part before the dot is not a number, such as ".5", makes Integer.parseInt
                // throw NumberFormatException.
                Integer val = value.intValue();
                if(val != null){
                    pStmt.setInt(marker, val);
                }else{
                    String str = value.stringValue();
					if(str != null){
                        int idx = str.indexOf(".");
						if(idx > -1){
							pStmt.setInt(marker, Integer.parseInt(str.substring(0,idx)));
                        } else {
						    pStmt.setNull(marker, sqlType);
						}
					}else{
						pStmt.setNull(marker, sqlType);
					}
				}
				break;
			}
            
			case Types.BIGINT:{
				Long lng = value.longValue();
				if (lng == null) {
					pStmt.setNull(marker, sqlType);
				} else {
					pStmt.setLong(marker, lng);
				}
				break;
			}
			/** Real Numbers */
			case Types.FLOAT:
			case Types.REAL:
				Float flt = value.floatValue();
				// NaN has no SQL representation here, so it is stored as NULL, like a failed
				// conversion.
				if (flt == null || flt.isNaN()) {
					pStmt.setNull(marker, sqlType);
				} else {
					pStmt.setFloat(marker, flt);
				}
				break;
			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
				Double dbl = value.doubleValue();				
				if (dbl == null || dbl.isNaN()) {
					pStmt.setNull(marker, sqlType);
				} else {
					pStmt.setDouble(marker, dbl);
				}
				break;
			
			/** Date */
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:{
				// The calendar's instant is bound as a Timestamp for DATE and TIME columns as well
				// as TIMESTAMP ones.
				Calendar calendar = value.calendarValue();
				if(calendar == null){
					pStmt.setNull(marker, sqlType);
				}else{
					Timestamp ts = new Timestamp(calendar.getTimeInMillis());
					pStmt.setTimestamp(marker, ts);
				}
			}break;
			
            
			// Binary, array and any unlisted types are rejected with LHException carrying the type
			// number; this is not turned into a warning.
			case Types.LONGVARBINARY:
			case Types.BINARY:
			case Types.ARRAY:
			case Types.BLOB:
				throw new LHException("INVALID_SQL_TYPE", Integer.valueOf(sqlType));
		    default:
				throw new LHException("INVALID_SQL_TYPE", Integer.valueOf(sqlType));
			}
		} catch (DataConversionException dce) {
			msg = "MDODBUtils: Could Not Convert Value To Specified Type: "
					+ value + ", " + sqlType;
			pStmt.setNull(marker, sqlType);
		}
		return msg;
	}

    /**
     * Sets a value on the prepared statement by the given SQL column type.
     * @return warning message, if any
     */
    protected static String setValueBySQLColumnType(PreparedStatement pStmt, int marker, 
		PrimitiveVariantData value, int sqlType) throws SQLException
    {
        // Handles only VARCHAR, INTEGER, DOUBLE and NUMERIC; every other type throws LHException.
        // setValuesForKPI uses it for the time columns and the quarter text. Unlike setValue, it
        // neither truncates nor maps empty strings to NULL.
        String msg = null;
        
        if (value == null){
            LOG.info("Assigning Null For Column " + marker +" and SQL Type " +sqlType);
            pStmt.setNull(marker, sqlType);
            return msg;
        }
        
        /** Convert Value to Specific Type */
        try {
            switch(sqlType){

            /** Strings */
            case Types.VARCHAR:{
            	// The string is bound as is, so an empty string stays empty and no length limit is
            	// applied.
            	pStmt.setString(marker, value.stringValue());
            }break;

            /** Integer */
            case Types.INTEGER:{
                Integer intVal = value.intValue();
                if(intVal == null){
                    pStmt.setNull(marker, sqlType);
                }else{
                    pStmt.setInt(marker, intVal);
                }
                break;
            }
            
            /** Real Numbers */
            case Types.DOUBLE:
			case Types.NUMERIC:
                Double dbl = value.doubleValue();                
                if (dbl == null || dbl.isNaN()) {
                    pStmt.setNull(marker, sqlType);
                } else {
                    pStmt.setDouble(marker, dbl);
                }
                break;
            
            case Types.BLOB:
                throw new LHException("INVALID_SQL_TYPE", Integer.valueOf(sqlType));
            default:
                throw new LHException("INVALID_SQL_TYPE", Integer.valueOf(sqlType));
            }
        } catch (DataConversionException dce) {
            msg = "MDODBUtils: Could Not Convert Value To Specified Type: "
                    + value + ", " + sqlType;
            pStmt.setNull(marker, sqlType);
        }
        return msg;
    }

	
	/**
	 * Column order is GUID, or the two LastTask columns, followed by the attributes in definition
	 * order. Example: hasGuid false, hasInsertTimestamp true, attributes mapped to COLA and COLB
	 * gives five placeholders. The caller binds 1 and 2, then setValuesForInsert starts at marker
	 * 3.
	 */
	public static String buildInsertSQL(String MDOTableName, boolean hasGuid,
		boolean hasInsertTimestamp, Timestamp now, MDODefinition definition) throws MDOValidationException {
		StringBuffer startInsert = new StringBuffer(" INSERT INTO " + MDOTableName + " ( ");
		StringBuffer endInsert = new StringBuffer(" VALUES ( ");
		// for the insert timestamp
		if (hasGuid) {
			startInsert.append(" GUID, ");
			endInsert.append(" ?, ");
		}else if (hasInsertTimestamp){//Either has guid or  last task...
			startInsert.append(" LastTaskExecution, ");
			endInsert.append(" ?, ");
			startInsert.append(" LastTaskExecutedBy, ");
			endInsert.append(" ?, ");
		}
		//Add all the attributes..
		List<MDOAttribute> attributes = definition.getAttributes();
		// i counts the attributes already appended, so separators go before every attribute except
		// the first.
		int i = 0;
		for (MDOAttribute attr : attributes) {
			if (i > 0) {
				startInsert.append(" , ");
				endInsert.append(" , ");
			}
			String mappedFieldName = attr.getMappedFieldName();
			// Every attribute, custom ones included, needs a mapped column; one without a mapped
			// column stops the build with MDOValidationException.
			if (StringUtil.isNullOrEmpty(mappedFieldName)) {
				throw new MDOValidationException("INVALID_MAPPED_NAME FOR ATTR",
					attr);
			}
			startInsert.append(mappedFieldName);
			endInsert.append(" ? ");
			i++;
		}
		startInsert.append(" ) ");
		endInsert.append(" ) ");
		
		return startInsert.toString() + endInsert.toString();
	}
	
	public static String buildUpdateTaskSQL(String mdoTableName,
											List<MDOAttribute> attrs,
											List<MDOAttribute> keyAttrs)
	throws MDOValidationException, MDORuntimeException
	{
		// keyAttrs is only checked for being empty. The WHERE clause is built from the attributes
		// in attrs that report isKey.
		if (keyAttrs.size() == 0) {
			throw new MDOValidationException("Definition had no keys, could not do update");
		}
		
		StringBuffer sUpdateSQL = new StringBuffer();
		StringBuffer eUpdateSQL = new StringBuffer();
		
		sUpdateSQL.append("UPDATE ").append(mdoTableName);
		
		// Placeholders 1 and 2 are always the task execution time and user, ahead of any
		// attribute.
		sUpdateSQL.append(" SET LastTaskExecution = ?, LastTaskExecutedBy = ?");
		
		eUpdateSQL.append(" WHERE ");
		
		int keys = 0;
		
		for (MDOAttribute attr: attrs) {
			String mappedFieldName = attr.getMappedFieldName();
			if (StringUtil.isNullOrEmpty(mappedFieldName)) {
				throw new MDOValidationException("Attribute Is Not Mapped", attr);
			}
			
			// Custom attributes never appear in SET, and a custom key is rejected because it could
			// not be matched in WHERE.
			if (attr.isCustom()) {
			    if(attr.isKey()){
			        throw new MDOValidationException("INVALID_CUSTOM_ATTR_AS_KEY");
			    }else{
			        continue;
			    }
			}
			
			// Key attributes appear in SET as well as in WHERE, so their values are bound twice.
			// Example: key K and attribute V give "SET LastTaskExecution = ?, LastTaskExecutedBy =
			// ?, K = ? , V = ?  WHERE K = ?". That is five placeholders, with 3 and 4 from
			// setValuesForUpdate and 5 for the key.
			sUpdateSQL.append(", ");
			sUpdateSQL.append(mappedFieldName).append(" = ? ");
			
			if (attr.isKey()) {
				if (keys > 0) {
					eUpdateSQL.append(" AND ");
				}
				eUpdateSQL.append(attr.getMappedFieldName()).append(" = ?");
				keys++;
			}
		}
		
		return sUpdateSQL.toString() + eUpdateSQL.toString();
	}
	
	/**
	 * Produces plain DDL text, with column types from MDOUtilities for the given product name. It
	 * covers the same columns as buildDbTableXML, but without indexes.
	 */
	public static String buildCreateTableSQL(
		MDODefinition definition,
		String MDOTableName,
		String productName) throws MDORuntimeException, MDOValidationException
	{
		StringBuffer sql = new StringBuffer();
		
		List<MDOAttribute> attrs = definition.getAttributes();
		
		if(attrs == null || attrs.size() == 0) {
			throw new MDOValidationException("NO_ATTRIBUTES_DEFINED");
		}
		
		List<String> primaryKeys = new ArrayList<String>();
		
		sql.append("CREATE TABLE ").append(MDOTableName).append(" (");
		int n = attrs.size();
		for (int i=0; i<n; i++) {
			MDOAttribute attr = attrs.get(i);
			String columnName = attr.getMappedFieldName();
			if(StringUtil.isNullOrEmpty(columnName)) {
				throw new MDOValidationException("Invalid Mapped Column Name For Attribute " +
					attr.getName());
			}
			int sqlType = attr.getSQLType();
			String columnType = MDOUtilities.getSQLDataType(sqlType,
							    attr.getLength(), productName);
			
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(columnName);
			sql.append(" ").append(columnType);

			// Key columns are collected for the PRIMARY KEY clause and declared NOT NULL; both
			// product branches emit the same text.
			if (attr.isKey()) {
				primaryKeys.add(columnName);
				
				if (productName.startsWith("DB2")) {
				    sql.append(" NOT NULL ");
				} else {
				    sql.append(" NOT NULL ");
				}
			}
		}
		
		// On-demand tables get a 50-character GUID column. GUID joins the primary key only when
		// attributes already define keys; otherwise the table has no primary key at all.
		if (definition.getMode() == MDOConstants.ON_DEMAND_MODE){
		    String guidColumnType = MDOUtilities.getSQLDataType(Types.VARCHAR, 50, productName);
			sql.append(", GUID ").append(guidColumnType).append(" ");
			
			if (primaryKeys.size() > 0) {
				primaryKeys.add("GUID");
			}
		} else {
		    // Other modes get the four task and query bookkeeping columns: two timestamps and two
		    // 200-character strings.
		    String dateTimeType = MDOUtilities.getSQLDataType(Types.TIMESTAMP, 50, productName);
		    String byType = MDOUtilities.getSQLDataType(Types.VARCHAR, 200, productName);

			sql.append(", ").append("LASTTASKEXECUTION").append(" ").append(dateTimeType).append(", ");
			sql.append("LASTTASKEXECUTEDBY").append(" ").append(byType).append(", ");
			sql.append("LASTQUERYEXECUTION").append(" ").append(dateTimeType).append(", ");
			sql.append("LASTQUERYEXECUTIONBY").append(" ").append(byType);
		}
		
		// Example: key column K1 in on-demand mode ends the statement with ",  PRIMARY KEY (K1,
		// GUID)  )".
		if (primaryKeys.size() > 0) {
			sql.append(", ");
			
			sql.append(" PRIMARY KEY (");
			n = primaryKeys.size();
			for(int i=0; i<n; i++) {
				if(i > 0) {
					sql.append(", ");
				}
				sql.append(primaryKeys.get(i));
			}
			sql.append(") ");
		}
		sql.append(" )");
		
		return sql.toString();
	}
	
	private static DbColumn createColumn(DbFactory factory,String columnName,int length, int index, 
		int sqlType, boolean isNotNull, String  defaultValue) throws Exception {
		JavaSqlTypeInfo javaSqlTypeInfo = factory.getJavaSqlTypes().getInfo(sqlType);                               
	       
	    // The attribute length is scaled by the type's byte factor when the type has one, before
	    // the type mapping. A factor of 3 turns 100 into 300, and a negative length stays
	    // negative, so it still selects CLOB below.
	    length = javaSqlTypeInfo.hasByteFactor() ? length * javaSqlTypeInfo.getByteFactor() : length ;
	    // getDBSqlType maps BOOLEAN to INTEGER, character types with a negative length to CLOB,
	    // and CHAR to VARCHAR.
	    sqlType = getDBSqlType(sqlType,length);
	    if(sqlType == Types.CLOB) {
	    	//CLOB columns are created without a length
	    	length = 0;
	    } 
	    //Special case for FLOAT
	    if(sqlType == Types.FLOAT){
	    	if(length > 64){//Cap the length at 64
	    		length = 64;
	    	}
	    	//FLOAT columns are created as REAL
	    	sqlType = Types.REAL;
	    }
		// Names are upper-cased with the English locale, so locale-specific case rules cannot
		// change them. buildInsertSQLForMetaData upper-cases the same way to match.
		return factory.makeDbColumn(columnName.toUpperCase(Locale.ENGLISH),index,sqlType,
	    		"",length,0,isNotNull,defaultValue); 
	}

	/**
	 * Create Column based on Attribute
	 * @param factory
	 * @param attribute
	 * @param index position of the column
	 * @param primaryKeys receives the key columns
	 * @param forUpdate if true, key columns get the attribute's default value
	 * @param ignoreKeys if true keys are not considered for this table.
	 */
	private static DbColumn createColumnForAttribute(DbFactory factory,MDOAttribute attribute,int index,
		List<DbIndexColumnInfo> primaryKeys, boolean forUpdate,boolean ignoreKeys) throws Exception {
		// An attribute without a mapped column name cannot become a column and fails validation.
		String columnName = attribute.getMappedFieldName();
		if (StringUtil.isNullOrEmpty(columnName)) {
			throw new MDOValidationException("Invalid Mapped Column Name For Attribute "+ attribute.getName());
		}
		int length = attribute.getLength();
		int sqlType = attribute.getSQLType();
		String  defaultValue = null; 
		boolean isNotNull = false;
		// With ignoreKeys, key attributes are neither added to the primary key nor made NOT NULL.
		if (!ignoreKeys && attribute.isKey()) {
			primaryKeys.add(new DbIndexColumnInfo(columnName, true));
			isNotNull = true;
			if(!forUpdate){
				isNotNull =true;
			}else{
				// For updates, a key column also gets the attribute's default value. comparePartTo
				// treats a change to NOT NULL without a default as needing conversion, so the
				// default lets such a change stay an ALTER.
				defaultValue =getDefaultValue(attribute);
			}
		}
		return createColumn(factory, columnName, length, index,
		sqlType, isNotNull, defaultValue);
	}

	/**
	 * Assumes that the attr.getMappedFieldName() is already set (using the name of the attribute)
	 * */
	public static DbTable buildDbTableXML(
		Connection connection,
		MDODefinition definition,
		String MDOTableName,
		boolean forUpdate) throws MDORuntimeException, MDOValidationException {
		// The product name read from the connection only feeds createTable's validation messages.
		DbTable table = null;
		try{
		    DatabaseMetaData md = connection.getMetaData();
		    String productName = md.getDatabaseProductName();
		    /**Create Columns */
			List<MDOAttribute> attrs = definition.getAttributes();
			if(attrs == null || attrs.size() == 0) {
				throw new MDOValidationException("NO_ATTRIBUTES_DEFINED");
			}
			
			List<DbIndexColumnInfo> primaryKeys = new ArrayList<DbIndexColumnInfo>();
			DbFactory factory = new DbFactory(connection);
			DbColumns dbColumns = factory.makeDbColumns();
		    /**Create Columns */
		    int n = 0;
		    int i = 0;
			n = attrs.size();
			// Column positions are 1-based: attribute i gets position i+1.
			for (; i < n; i++) {
				MDOAttribute attr = attrs.get(i);
				DbColumn column = createColumnForAttribute(factory, attr, i+1,primaryKeys,forUpdate,false); 
				dbColumns.add(column);
			}
			if (definition.getMode() == MDOConstants.ON_DEMAND_MODE) {
				// After the loop i equals the attribute count, so GUID takes the next position.
				// GUID is always NOT NULL, but it joins the primary key only if attributes define
				// keys.
				DbColumn column = createColumn(factory, "GUID", 50, i+1, Types.VARCHAR, true, null);
				dbColumns.add(column);
				if (primaryKeys.size() > 0) {
					primaryKeys.add(new DbIndexColumnInfo("GUID", true));
				}
			} else {//add 4 columns
				// Pre-increments give the four bookkeeping columns positions n+1 to n+4 for n
				// attributes.
				i++;
				DbColumn column = createColumn(factory, "LASTTASKEXECUTION", 50, i, Types.TIMESTAMP, false, null);
				dbColumns.add(column);
				i++;
				column = createColumn(factory, "LASTTASKEXECUTEDBY", 200, i, Types.VARCHAR, false, null);
				dbColumns.add(column);
				i++;
				column = createColumn(factory, "LASTQUERYEXECUTION", 50, i, Types.TIMESTAMP, false, null);
				dbColumns.add(column);
				i++;
				column = createColumn(factory, "LASTQUERYEXECUTIONBY", 200, i, Types.VARCHAR, false, null);
				dbColumns.add(column);
			}

			/** Create Index on Data Collection table **/
			List<MDOIndex> indices = definition.getIndices();
			Map<MDOIndex,List<DbIndexColumnInfo>> indexMap = null;
			if(indices != null && !indices.isEmpty()) {
				indexMap = new HashMap<MDOIndex,List<DbIndexColumnInfo>>();
				Iterator<MDOIndex> iterator = indices.iterator();
				while (iterator.hasNext()) {
					MDOIndex mdoIndex = iterator.next();
					// Indexed columns come as comma-separated entries of an attribute number and a
					// direction word after the last space. Example: "2 ASC, 0 DESC" yields entries
					// for attribute 2 with the flag false and attribute 0 with the flag true. Any
					// entry not ending in ASC gets true. An entry without a space makes substring
					// fail, and the failure is reported as COULD_NOT_CREATE_DATASET.
					String indexedCols = mdoIndex.getIndexedColumns();
					String [] indexArray = indexedCols.split(",");
					
					if(indexArray.length > 0){
						ArrayList<DbIndexColumnInfo> dbIndexList = new ArrayList<DbIndexColumnInfo> ();
						for (int j=0; j < indexArray.length; j++) {
							
							String eachIndex = indexArray[j];
							String attr = eachIndex.substring(0,eachIndex.lastIndexOf(" "));
							//Get column name for the attribute name which has got the index
							String col = definition.getAttribute((Integer.parseInt(attr.trim()))).getMappedFieldName();
							boolean isDescending = (eachIndex.endsWith("ASC")? false:true);
							DbIndexColumnInfo dbIndex = new DbIndexColumnInfo(col, isDescending); 
							dbIndexList.add(dbIndex);
						}
						indexMap.put(mdoIndex,dbIndexList);
					}
				}
			}
			
			// No time index is requested for MDO tables; only user indexes and the primary key.
			table = createTable(factory, MDOTableName, dbColumns, primaryKeys, indexMap, productName, false,false,false);
		}catch(MDORuntimeException e){
			throw e;
		}catch(MDOValidationException e){
			throw e;
		}catch(Exception e){
			throw new MDORuntimeException("COULD_NOT_CREATE_DATASET", e);
		}
		return table;
	}

	/**
	 * Creates the table with its columns, primary key, time index and indexes.
	 */
	private static DbTable createTable(DbFactory factory, String tableName, DbColumns dsColumns,
		List<DbIndexColumnInfo> primaryKeys, Map<MDOIndex,List<DbIndexColumnInfo>> indexMap, String dbProductName,
		boolean hasTimeFields, boolean hasQuarterColumn, boolean hasMinuteColumm) throws Exception {
		/** Create Table and check (Columns) */
		DbTable table = factory.makeTable();
		table.setName(tableName);
		table.setColumns(dsColumns);
		
		// The library's checkNumber and checkWidth enforce the database's column count and row
		// width limits; a failure names the product.
		if (!dsColumns.checkNumber()) {
			throw new MDOValidationException("INVALID_NO_OF_COLUMNS", dbProductName);
		}
		
		if (!table.checkWidth()) {
			throw new MDOValidationException("INVALID_COLUMN_WIDTH", dbProductName);
		}
		/**Primary keys if any */
		if (primaryKeys!= null && primaryKeys.size()> 0) {
			DbPrimaryKey primaryKey = factory.makePrimaryKey();
			// The raw cast requires an ArrayList; every caller here builds one.
			primaryKey.setColumnNames((ArrayList)primaryKeys);
			table.setPrimaryKey(primaryKey);
		}
		
		// The time index lists year, optional quarter, month, week, day, hour and optional minute,
		// in that order, under the name table name plus TIME_INDEX. In the shown callers, time
		// fields and an index map are never both passed.
		if(hasTimeFields) {
			ArrayList<DbIndexColumnInfo> columns = new ArrayList<DbIndexColumnInfo>();
			columns.add(new DbIndexColumnInfo("KPI_YEAR", false));
			if(hasQuarterColumn) {
				columns.add(new DbIndexColumnInfo("KPI_QUARTER", false));
			}
			columns.add(new DbIndexColumnInfo("KPI_MONTH", false));
			columns.add(new DbIndexColumnInfo("KPI_WEEK", false));
			columns.add(new DbIndexColumnInfo("KPI_DAY", false));
			columns.add(new DbIndexColumnInfo("KPI_HOUR", false));
			if(hasMinuteColumm) {
				columns.add(new DbIndexColumnInfo("KPI_MINUTE", false));
			}
			DbIndex index = factory.makeIndex(tableName , tableName + "TIME_INDEX");           
	        DbIndexes indexes = factory.makeIndexes();
	        index.setContent(false, columns);
			indexes.add(index);
			table.setIndexes(indexes);
		}
		
		/** Indexes */
		if(indexMap != null && !indexMap.isEmpty()) {
			DbIndexes indexes = factory.makeIndexes();
			// The index map is a HashMap, so indexes are added in hash order, not in definition
			// order.
			Iterator<MDOIndex> iterator = indexMap.keySet().iterator();
			while (iterator.hasNext()) {
				MDOIndex mdoIndex = iterator.next();
				ArrayList<DbIndexColumnInfo> dbIndexes = (ArrayList<DbIndexColumnInfo>)indexMap.get(mdoIndex);
				DbIndex dbIndex = factory.makeIndex(tableName , mdoIndex.getName());
				dbIndex.setContent(mdoIndex.isUnique(),dbIndexes);
				indexes.add(dbIndex);
			}
	       table.setIndexes(indexes);
		}
		/**
		 * If a primary key is present, the table is written to XML, the table name
		 * is set in the primary key part and the table is rebuilt from that XML
		 */
		if (primaryKeys != null && primaryKeys.size() > 0) {
			StringWriter swriter = new StringWriter();
			PrintWriter writer = new PrintWriter(swriter);
			table.writeCommonContentToXmlFile(writer, "");
			String XMLStr = swriter.toString();
			XMLStr = populateTableNameForPrimaryKey(XMLStr, tableName);
			XmlMap tableMap = (new XmlExtractor()).map(new InputSource(new StringReader(XMLStr)));
			table = factory.makeTable(tableName);
			table.setCommonContentViaXml(tableMap);
			if (!table.getPrimaryKey().checkWidth()) {
				throw new MDOValidationException("INVALID_PRIMARY_KEY_WIDTH",
					dbProductName);
			}
		}
		return table;
	}
	/**
	 * Assumes that the attr.getMappedFieldName() is already set (using the name of the attribute)
	 * */
	public static DbTable buildKPIDbTable(
		Connection connection,
		KPIDefinition definition,
		String MDOTableName,
		boolean forUpdate, boolean ignoreKeys) throws MDORuntimeException, MDOValidationException {
		// Builds a KPI table: attribute columns, then the time dimension columns, then a time
		// index. Unlike buildDbTableXML, it can ignore attribute keys.
		DbTable table = null;
		try{
		    DatabaseMetaData md = connection.getMetaData();
		    String productName = md.getDatabaseProductName();
		    List<MDOAttribute> attrs = definition.getAttributes();
			if(attrs == null || attrs.size() == 0) {
				throw new MDOValidationException("NO_ATTRIBUTES_DEFINED");
			}
			
			/**Create Columns */
			List<DbIndexColumnInfo> primaryKeys = new ArrayList<DbIndexColumnInfo>();
			DbFactory factory = new DbFactory(connection);
			DbColumns dbColumns = factory.makeDbColumns();
		    /**Create Columns */
		    int n = 0;
		    int i = 0;
			n = attrs.size();
			for (; i<n; i++) {
				MDOAttribute attr = attrs.get(i);
				DbColumn column = createColumnForAttribute(factory, attr, i+1,
								primaryKeys,forUpdate, ignoreKeys); 
				dbColumns.add(column);
			}
			
			/** Dimension Columns */
			addTimeColumns(factory, dbColumns,i ,
							definition.isQuarterAndMinutesGranularity() || definition.isQuarterGranularity(),
							definition.isQuarterAndMinutesGranularity());
			
			// The quarter flag matches the one given to addTimeColumns, so the time index only
			// names columns that exist. Minute granularity implies a quarter column.
			table = createTable(factory, MDOTableName, dbColumns, primaryKeys, null, productName,
							true, 
							definition.isQuarterAndMinutesGranularity() || definition.isQuarterGranularity(), 
							definition.isQuarterAndMinutesGranularity());
		}catch(MDORuntimeException e){
			// Errors are logged here before being rethrown or wrapped, unlike in buildDbTableXML.
			LOG.error(e);
			throw e;
		}catch(MDOValidationException e){
			LOG.error(e);
			throw e;
		}catch(Exception e){
			LOG.error(e);
			throw new MDORuntimeException("COULD_NOT_CREATE_DATASET", e);
		}
		return table;
	}
	
    /**
     * 
     * @param factory
     * @param dbColumns
     * @param index
     * @param addQuarterColumn :Boolean to indicate if quarter column is to be added
     * @param addMinutesColumn :Boolean to indicate if minutes column is to be added
     * @throws Exception
     */
	private static void addTimeColumns(DbFactory factory, DbColumns dbColumns,
		int index, boolean addQuarterColumn, boolean addMinutesColumn) throws Exception {
		
		// Column order is HOUR, DAY, WEEK, MONTH, optional QUARTER, optional MINUTE, then YEAR, at
		// positions index+1 onward. Example: index 3 with both flags gives positions 4 to 10.
		// Inserts name their columns explicitly, so this physical order need not match
		// buildInsertSQLForKPI.
		index = index+1;
		DbColumn column = createColumn(factory, "KPI_HOUR", 50, index, Types.INTEGER, false, null);
		dbColumns.add(column);
		
		index = index+1;
		column = createColumn(factory, "KPI_DAY", 200, index, Types.INTEGER, false, null);
		dbColumns.add(column);

		index = index+1;
		column = createColumn(factory, "KPI_WEEK", 200, index, Types.INTEGER, false, null);
		dbColumns.add(column);
		
		index = index+1;
		column = createColumn(factory, "KPI_MONTH", 50, index, Types.INTEGER, false, null);
		dbColumns.add(column);
		
		if(addQuarterColumn) {
			index = index+1;
			// The quarter is stored as text of length 2, filled from calculateQuarter's names.
			column = createColumn(factory, "KPI_QUARTER", 2, index, Types.VARCHAR, false, null);
			dbColumns.add(column);
		}
		
		if (addMinutesColumn) {
            index = index+1;
            column = createColumn(factory, "KPI_MINUTE", 200, index, Types.INTEGER, false, null);
            dbColumns.add(column);
        }
		
		index = index+1;
		column = createColumn(factory, "KPI_YEAR", 200, index, Types.INTEGER, false, null);
		dbColumns.add(column);
	}

	/**
	 * Besides creating the table, this fills both alias maps. buildInsertSQLForMetaData needs them
	 * afterwards to name the generated columns. The table XML is encoded in UTF-8 before
	 * RuntimeTableFriendTools creates the table, and a false result raises
	 * COULD_NOT_CREATE_DATASET_CHECK_LOG.
	 */
	public static void createTableForMetaData(MetaDataCollection collection, String tableName,Connection connection,boolean timeBasedData,
		Map<String,String> aliasNames,Map<String,String> oppositeAliasNames) throws Exception{
		DbTable table = buildDBTableForMetaDataXML(collection, tableName, connection,timeBasedData,aliasNames,oppositeAliasNames);
		StringWriter swriter = new StringWriter();
		table.writeCommonContentToXmlFile(new PrintWriter(swriter), "");
		String strVal = swriter.toString();
		InputStream is2 = new ByteArrayInputStream( strVal.getBytes("UTF-8"));
		FriendTools friendTool = new RuntimeTableFriendTools(connection);
		boolean isCreated = friendTool.createTable(tableName,is2);
		if(!isCreated){
			throw new MDORuntimeException("COULD_NOT_CREATE_DATASET_CHECK_LOG");
		}
	}
	
	/**
	 * The match ignores case and covers only the five base time columns; KPI_QUARTER and
	 * KPI_MINUTE are treated as ordinary fields.
	 */
	private static boolean isTimeField(String columnName){
		if(columnName.equalsIgnoreCase("KPI_HOUR") || columnName.equalsIgnoreCase("KPI_DAY") 
			|| columnName.equalsIgnoreCase("KPI_MONTH") 
			|| columnName.equalsIgnoreCase("KPI_WEEK") || columnName.equalsIgnoreCase("KPI_YEAR")){
		
			return true;
		}
		return false;	
	}
	
	private static DbTable buildDBTableForMetaDataXML(MetaDataCollection collection, String tableName,
		Connection connection,boolean addTimeFields, Map<String,String> aliasName,Map<String,String> oppositeAliasNames) throws MDOValidationException, MDORuntimeException {
		DbTable table = null;
		try{
		    DatabaseMetaData md = connection.getMetaData();
		    String  productName = md.getDatabaseProductName();
			DbFactory factory = new DbFactory(connection);
			DbColumns dbColumns = factory.makeDbColumns();
			/**Create Columns */
			int index = 0;
			Iterator<MetaData> iterator = collection.iterator();
			while (iterator.hasNext()) {
				MetaData metaData = iterator.next();
				String columnAlias = metaData.getColumnName();
				// Non-time columns are renamed FIELD plus a 0-based count of all columns seen so
				// far, time columns included. Example: Temp, KPI_HOUR, Speed become FIELD0,
				// KPI_HOUR, FIELD2 at positions 1, 2, 3.
				if(!isTimeField(columnAlias)){
					columnAlias = "FIELD"+index;
				}
				int length = resolveLengthForColumnBasedOnType(metaData); 
				index = index+1;
				DbColumn column = createColumn(factory, columnAlias, length,
					index, metaData.getSQLDataType(), false, null); 
				dbColumns.add(column);
				// The maps go from source name to alias and back; a duplicate source name
				// overwrites the earlier entry.
				aliasName.put(metaData.getColumnName(), columnAlias);
				oppositeAliasNames.put(columnAlias, metaData.getColumnName());
			}
			// Only the five base time columns are added here, without quarter or minute.
			if(addTimeFields){
				addTimeColumns(factory, dbColumns,index ,false,false);
			 }
			/** Create Table and check (Columns) */
			table = createTable(factory, tableName, dbColumns, null, null, productName, false,false,false);
		}catch(MDORuntimeException e){
			throw e;
		}catch(MDOValidationException e){
			throw e;
		}catch(Exception e){
			throw new MDORuntimeException("COULD_NOT_CREATE_DATASET", e);
		}
		return table;
	}

	/**
	 * All character types get a fixed length of 200; every other type gets 0 and relies on the
	 * library's type handling.
	 */
	private static int resolveLengthForColumnBasedOnType(MetaData metadata) {
		if(metadata.getSQLDataType() == Types.VARCHAR || metadata.getSQLDataType() == Types.NVARCHAR || 
			metadata.getSQLDataType() == Types.CHAR || metadata.getSQLDataType() == Types.NCHAR ||
			metadata.getSQLDataType() == Types.LONGNVARCHAR || metadata.getSQLDataType() == Types.LONGVARCHAR){
			return 200;
		}
		return 0;
	}

	/**
	 * Builds a view over the selected MDO tables: a column list from the definition's mapped
	 * names, a select list rewritten to table.column references, joins, an optional filter, and
	 * alias rewriting.
	 */
	@SuppressWarnings("unchecked")
	public static DbView buildDbViewXML(Connection connection, RuntimeMDODefinition definition,
		String viewName) throws MDORuntimeException, MDOValidationException {

		String productName = null;
		MDODefinition mdoDefinition = definition;
		DbView view = null;
		StringBuffer stmt1 = new StringBuffer();
		StringBuffer stmt2 = new StringBuffer();
		String mdoTableName = null;
		Map<String, String> mdoTableMap = new HashMap<String, String>(); // map of each selected MDO to its table name
		Map<String, String> attributesNameMap = new HashMap<String, String>();
		Map<String, MDOAttribute> attributesMap = new HashMap<String, MDOAttribute>();
		RuntimeMDODefinition subMDODefinition = null;
		try {
			DatabaseMetaData connectionMetaData = connection.getMetaData();
			productName = connectionMetaData.getDatabaseProductName();

			/**
			Populate the mdoTableMap for each selected MDO so that the MDO names can be replaced by their table names
			while generating the create statement for view. 
			 */
			ArrayList<String> selectedMDOList = WorkbenchUtils.stringToArrayList(definition.getSelectedMDOList(),",") ;
			for (String selectedMDO : selectedMDOList) {
				subMDODefinition = MDOManager.loadDefinition(selectedMDO, definition.getLoggedInUser());
				mdoTableName = MDOStoreDAO.getTableName(subMDODefinition);
				mdoTableMap.put(selectedMDO, mdoTableName);
				
				for (MDOAttribute attribute :  subMDODefinition.getAttributes()) {
					attributesNameMap.put(selectedMDO + "." + attribute.getName(), mdoTableName + "." + attribute.getMappedFieldName());
					attributesMap.put("[" + selectedMDO + "." + attribute.getName() +"]" ,attribute);
				}
			}
			
		
			DbFactory factory = new DbFactory(connection);
			
			DbColumns viewColumns = factory.makeViewColumns();

			stmt1.append("CREATE VIEW ").append(viewName).append(" (");
			stmt2.append(" AS SELECT ");
		
			List<MDOAttribute> attrs = mdoDefinition.getAttributes();
	
			if (attrs == null || attrs.size() == 0) {
				throw new MDOValidationException("NO_ATTRIBUTES_DEFINED");
			}
			for (MDOAttribute attr : attrs) {
				
				// indexOf returns the first equal element, and this position drives both the
				// column position and whether a comma follows.
				int currentIndex = attrs.indexOf(attr);
				
				if (StringUtil.isNullOrEmpty(attr.getMappedFieldName())) {
					throw new MDOValidationException("Invalid Mapped Column Name For Attribute " + attr.getName());
				}
				if(currentIndex == attrs.size()-1){
					stmt1.append(attr.getMappedFieldName());
					stmt2.append(attr.getName());
				} else {
					stmt1.append(attr.getMappedFieldName() + ",");
					stmt2.append(attr.getName() + ",");
				} 	
				DbColumn column = null; 
				
				// A view attribute takes the source attribute's type and length only when its name
				// has the bracketed "[MDO.attr]" form. Boolean sources become INTEGER columns, and
				// all other view columns are VARCHAR of length 100.
				if(attributesMap.containsKey(attr.getName())){
					/* Columns taken from a selected MDO keep that attribute's type and length */
					if(attributesMap.get(attr.getName()).getSQLType() == Types.BOOLEAN){ //boolean columns are created as integer
						column = factory.makeDbColumn(attr.getMappedFieldName(), currentIndex+1,
									Types.INTEGER, "", attributesMap.get(attr.getName()).getLength(),0, false, null);	
					} else {
						column = factory.makeDbColumn(attr.getMappedFieldName(), currentIndex+1,
									attributesMap.get(attr.getName()).getSQLType(), "", attributesMap.get(attr.getName()).getLength(),0, false, null);
					}
				} else {
					column = factory.makeDbColumn(attr.getMappedFieldName(), currentIndex+1,
						Types.VARCHAR, "", 100L, 0, false, null); 
				}
				
				viewColumns.add(column);
			}
			
			// The comma-separated attribute names are replaced by their table.column form through
			// bindAttributes.
			stmt2.replace(0, stmt2.length(), MDOUtilities.bindAttributes(null, stmt2.toString(), false, attributesNameMap));
			
			stmt1.append(")");
			
			// The join clauses are built from the joins list using the table and attribute maps,
			// and the returned alias map is used below to rewrite table prefixes.
			Map<String, String> mdoAliasMap = MDOUtilities.buildJoinQuery(stmt2, mdoDefinition.getJoinsList(), mdoTableMap, attributesNameMap);   
			
			/* add Filter Criteria */
			if(!StringUtil.isNullOrEmpty(mdoDefinition.getFilterExpression())){
				// Brackets are stripped from the filter, then every key of the attribute map is
				// replaced by its table.column form across the whole statement. replaceAll reads
				// each key as a regular expression, so its dot matches any character.
				String filterExpression = mdoDefinition.getFilterExpression().replace("[", "").replace("]".trim(), "");
				stmt2.append(" WHERE ").append(filterExpression);
				
				for(Map.Entry<String, String> entry : attributesNameMap.entrySet()){
					if(!StringUtil.isNullOrEmpty(entry.getValue())){
						stmt2.replace(0, stmt2.length(), stmt2.toString().replaceAll(entry.getKey(), entry.getValue()));
					}
				}
			}
			
			stmt1.append(stmt2);
			
			for(Map.Entry<String, String> mapEntry : mdoAliasMap.entrySet()){
				if(!StringUtil.isNullOrEmpty(mapEntry.getValue())){
					// Each table name followed by a literal dot, as "[.]" in the pattern, is
					// replaced by its alias and a dot throughout the full CREATE VIEW text.
					stmt1.replace(0, stmt1.length(), stmt1.toString().replaceAll(mapEntry.getKey()+"[.]", mapEntry.getValue()+"."));  
				}
			}
			
			if (!viewColumns.checkNumber()) {
				throw new MDOValidationException("INVALID_NO_OF_COLUMNS", productName);
			}
			
			view = factory.makeView(viewName);
			// Base tables are the tables of every selected MDO, in hash order.
			view.setBaseTableNames(new ArrayList<String>(mdoTableMap.values()));
			view.setColumns(viewColumns);
			view.setCreateStatement(stmt1.toString());
		
		} catch (Exception e) {
			throw new MDOValidationException(e);
		} 

		return view;
	}
	
	/**
	 * Examples: VARCHAR with length -1 becomes CLOB, CHAR with length 10 becomes VARCHAR, and
	 * BOOLEAN becomes INTEGER whatever the length. Order matters: a CHAR with a negative length
	 * reaches the CLOB test before the CHAR test.
	 */
	public static int getDBSqlType(int sqlType, int length){
	    if (sqlType == Types.BOOLEAN) {//booleans are stored as integers
	    	return Types.INTEGER;
	    }
	    if ((sqlType==Types.LONGVARCHAR || sqlType==Types.VARCHAR || sqlType==Types.CHAR)
	            && length < 0) {
	        return Types.CLOB;
	    }
	    if (sqlType == Types.CHAR) {
	        return Types.VARCHAR;
	    }
	    return sqlType;
	}
	/**
	 * Returns the default value as text. Calendar defaults are parsed in the
	 * "yyyy-MM-dd'T'HH:mm:ss" form and rewritten with FTIMESTAMP. A conversion or parse failure
	 * gives an empty string instead of an exception.
	 */
	private static String getDefaultValue(MDOAttribute attr){
		try {
			String value = attr.getDefaultValue().stringValue();
			VariantDataTypes type = attr.getType();
			if(type== VariantDataTypes.CALENDAR){
				if(value!= null){
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					Date d = df.parse(value);
					value = FTIMESTAMP.format(d);
				}
			}
			return value;
		}catch (DataConversionException dE){
			return "";
		} catch (ParseException dE) {
			return "";
		}
	}
	/**
	 * Serializes the whole document with an identity transformer. On any error the stack trace is
	 * printed and null is returned.
	 */
	public static String outputXMLDoc(Document doc){
        String sResult = null;
        try{
            StringWriter SW = new StringWriter(); 
            Transformer outerXmlTransformer = FactoryManager.createTransformerFactory().newTransformer();
            DOMSource nodeSource = new DOMSource(doc);
            StreamResult streamResult = new StreamResult(SW);
            outerXmlTransformer.transform(nodeSource,streamResult);
            SW.flush();
            sResult = SW.toString();
            SW.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return sResult;
	}	
	/**
	 * This is a forcible change of the tabname in the primaryKey part of the XML. 
	 * 			
	 * @param XMLStr
	 * @param MDOTableName
	 * @return the changed XML
	 */
	public static String populateTableNameForPrimaryKey(String XMLStr, String MDOTableName) throws Exception {

		// Only the first primary-key element is used, and only its direct children named tabname
		// are changed. With no primary-key element, item(0) is null and the call fails;
		// createTable calls this only when keys exist.
		Document doc = XMLHandler.createDocument(XMLStr);		
		
		System.out.println(MDODBUtils.outputXMLDoc(doc));
		
		NodeList primaryKeyTag = doc.getElementsByTagName("primary-key");
		
		NodeList primaryKeyTagChilds = primaryKeyTag.item(0).getChildNodes(); 
		
		int size = primaryKeyTagChilds.getLength();		
		
		for(int i=0; i<size; i++){
			Node primaryKeyTagChild = primaryKeyTagChilds.item(i);
			
			if(primaryKeyTagChild.getNodeName().equals("tabname")){
				primaryKeyTagChild.setTextContent(MDOTableName);
			}
		}		
		System.out.println(MDODBUtils.outputXMLDoc(doc));
		return MDODBUtils.outputXMLDoc(doc);
	}
	
	public static String buildCheckTableExistSQL(String MDOTableName, String productName) {

		StringBuffer sql = new StringBuffer();
		// Products whose name contains the checked word get a COUNT(*) query; all others get the
		// "top 1" form. The query reads the named table either way.
		if(productName.indexOf("Oracle") > -1)
			sql.append("SELECT COUNT(*) FROM ");
		else
			sql.append("select top 1 * from ");
		
		sql.append(MDOTableName);
		
		return sql.toString();
	}
	
	/**
	 * Builds and check table exist sql for open sql connection.  
	 * 
	 * @param MDOTableName
	 * @return
	 */
	public static String buildCheckTableExistOpenSQL(String MDOTableName) {

		// The same COUNT(*) form is used here whatever the database product.
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT COUNT(*) FROM ");
		sql.append(MDOTableName);
		return sql.toString();
	}
	/**
	 * Checks if the connection supports batch updates
	 * @param con	The database connection
	 * @return true, if batch updates are supported for this connection
	 */
	public static boolean checkIfConnectionSupportsBatchUpdates(Connection con) {
		// A null connection or any error, including Throwables from drivers that do not implement
		// the call, counts as no batch support and is logged.
		if (con == null) {
			return false;
		}
		try {
			DatabaseMetaData dmd = con.getMetaData();
			
			/** Don't worry, this might be an "UnimplementedFeatureException */
			return dmd.supportsBatchUpdates();
		} catch (SQLException e) {
			LOG.error(e);
		} catch (Throwable t) {
			LOG.error(t);
		}
		
		return false;
	}

	//INSERT INTO "BC_DDDBTABLERT" ("NAME", "ACCESS", "TIMESTMP", "TYPE", "XMLVALUE") values (?,?,?,?,?)
	public static  String getInsertSQLForOpenSqlSystemTable() throws SQLException {
			// Builds the quoted column list and the matching "?" list. Then each concat call fills
			// the first remaining '&', so the field list must be substituted before the value
			// list.
			int colCnt = colNames.length;
			String statementText = "INSERT INTO \"" + systemTableName + "\" (&) values (&)";
			String fields="";
			String values="";
			for (int i = 0; i < colCnt; i++) {
				fields+="\"" + colNames[i]+"\"";
				values+="?";
				if (i != colCnt - 1) {	
					fields+=",";
					values+=",";
				}
			}	
			statementText = concat(statementText, fields);
			statementText = concat(statementText, values);
			return statementText;
	}

	/**
	 * Concates/substitutes 'replaceString' right instead the first '&'
	 * in 'text'.
	 * @param text
	 * @param replaceString
	 * @return
	 */
	private static String concat(String text, String replaceString) {
		// The text must contain '&': with none, indexOf returns -1 and substring throws. Only the
		// first '&' is replaced.
		int position = text.indexOf('&');
		return text.substring ( 0, position) + replaceString +
				text.substring (position + 1, text.length());
	}
	
	public static  DbTableDifference getDifferences(   
			Connection connection,
			String MDOTableName,
			DbTable newTable,
			DbFactory factory) throws Exception{
		
		// The current definition is read from the database through the same factory that built the
		// target table.
		DbTable tabViaDb = factory.makeTable(MDOTableName);        
		tabViaDb.setCommonContentViaDb(factory);
        
        DbTableDifference difference = null;
        DbColumnDifferencePlan plan = null;
        
        DbColumnsDifference colsDiff= null;
		try{
			// The library comparison is tried first; only if it throws is the difference assembled
			// by hand below.
			difference = tabViaDb.compareTo(newTable);
		}catch (Exception e){
			difference = factory.makeDbTableDifference(tabViaDb,newTable);
				
			boolean positionIsRelevant = false;
			// Position changes are tracked only when the target's deployment info says positions
			// matter; without deployment info they are ignored.
			if (newTable.getDeploymentInfo() != null) {
					positionIsRelevant= newTable.getDeploymentInfo().positionIsRelevant();
			}
			colsDiff = MIIDBFactory.makeDbColumnsDifference(factory);
			DbColumnDifference colDiff =null;
			DbColumns newColumns = newTable.getColumns();
			 // Each database column found in the target is removed from this map, so the entries
			 // left afterwards are new columns.
			 HashMap<String,DbColumn> targetColsViaName = new HashMap<String,DbColumn>();
			 DbColumnIterator iter = newColumns.iterator();
			 while (iter.hasNext()) {
			   DbColumn column = iter.next();
			   targetColsViaName.put(column.getName(), column);
			}	
			 
		
			 
			int dropFieldsCounter= 0;
			DbColumns dbColumns = tabViaDb.getColumns();
			// Database columns are 1-based. Each dropped column shifts later positions down by
			// one. Example: database A, B, C and target A, C: B is dropped and the counter becomes
			// 1, so C's 3-1 equals its target position 2 and no move is recorded.
			for (int col = 1; col <= dbColumns.getColumnCnt(); col++) {  
		            DbColumn originCol = dbColumns.getColumn(col);
		            DbColumn targetCol = targetColsViaName.remove(originCol.getName());
		            
		            if (targetCol == null) {
		              dropFieldsCounter++;
		              // A column missing from the target is recorded as an ALTER with no target
		              // column.
		              colDiff =  new DbColumnDifference(originCol, null,null, Action.ALTER);
		              addColumnDiff(colsDiff, colDiff);
		            } else {
		              if (positionIsRelevant && originCol.getPosition() - dropFieldsCounter != targetCol.getPosition()) {
		                plan = new DbColumnDifferencePlan();
		                plan.setPositionIsChanged(true);
		                // A moved column gets a CONVERT entry for the position. compareColumn may
		                // then add a second entry for the same column.
		                colDiff = new DbColumnDifference(originCol, targetCol,plan, Action.CONVERT);
		                addColumnDiff(colsDiff, colDiff);		               
		              } 
		         
		              colDiff = compareColumn(originCol, targetCol);
			          if (colDiff != null) {
					           addColumnDiff(colsDiff, colDiff);			         
					      } 
		              
		            }
		         }	
			if (targetColsViaName.size() > 0) {  
			          Iterator<String> newColNames = targetColsViaName.keySet().iterator();
			          while (newColNames.hasNext()) {
			            String columnName = newColNames.next();
			            DbColumn newColumn = targetColsViaName.get(columnName);
			            // Remaining target columns are added as ALTER entries, marked as changed
			            // in position, unless the database table already has a column of that
			            // name.
			            if (newColumn != null && tabViaDb.getColumns().getColumn(columnName) == null) {
			          	DbColumnDifferencePlan  newPlan = new DbColumnDifferencePlan();
			          	newPlan.setPositionIsChanged(true);
			              colDiff = new DbColumnDifference(null, newColumn,newPlan, Action.ALTER);
			              addColumnDiff(colsDiff, colDiff);
			            } 
			         }
			   } 
				
				
			               
		}
		    
		// colsDiff is still null when compareTo succeeded, so the column differences of that
		// result are kept as they are.
		if (difference != null){
			  if (colsDiff != null) {
				  difference.setColumnsDifference(colsDiff);
			  }
			  
			  DbPrimaryKey primaryKey	= tabViaDb.getPrimaryKey();
			  DbPrimaryKey targetKey	= newTable.getPrimaryKey();
			  DbPrimaryKeyDifference primKeyDiff = null;
			  /** If there is no primary key in the database but one is requested */
			  if ((primaryKey == null) && (targetKey != null))
			  {
				  primKeyDiff = factory.makeDbPrimaryKeyDifference(null, targetKey, Action.CREATE);
			  }
			  /** If  there is a primary key in the database but none requested */
			  else if ((primaryKey != null) && (targetKey == null))
			  {
				  primKeyDiff = factory.makeDbPrimaryKeyDifference(primaryKey, null, Action.DROP);
			  }
			  /**  primary keys are specified in the database and in XML check the difference */
			  else if ((primaryKey != null) && (targetKey != null))
			  {
				  primKeyDiff = primaryKey.compareTo(targetKey);
			  }
				  
			  // Any primary key difference forces at least an ALTER, but keeps a stronger action
			  // already set.
			  if (primKeyDiff != null)
			  {
				difference.setPrimaryKeyDifference(primKeyDiff);
				/** Table has to be altered if no action is set yet */ 
				if (difference.getAction() == null || difference.getAction() == Action.NOTHING)
				{
					difference.setAction(Action.ALTER);
				}
			  }
		  }
		  return difference;
	}
	
	/**
	 * The differences object must come from MIIDBFactory.makeDbColumnsDifference; any other
	 * implementation fails the cast.
	 */
	private static void addColumnDiff(DbColumnsDifference colsDiff ,DbColumnDifference  colDiff){
		 ((IMIIColumnDifference) colsDiff).addColDiff(colDiff);		                   
	}
	private static DbColumnDifference compareColumn(DbColumn originCol, DbColumn targetCol) throws Exception {
		  return comparePartTo(originCol, targetCol);
	}
	
	
	/**
	   * Determines differences between this column and the given column. The returned DbColumnDifference object 
	   * indicates whether a change is needed or not. If a column is updated, the type and length may change 
	   * therefore an additional DbColumnDifferencePlan has to be generated that describes precisely what has to be 
	   * updated. 
	   * 
	   * @return the result of the comparison - may be null if no DbColumnDifference exist 
	   * @throws JddException
	   */

	
	private static DbColumnDifference comparePartTo(DbColumn orgCol , DbColumn targetCol) throws Exception {
		  // The checks run in stages: type, stored type, length, decimals, nullability, then
		  // default value. Each stage runs only while no conversion is required yet, and the plan
		  // collects every change found.
		  DbColumnDifferencePlan plan = new DbColumnDifferencePlan();
		  boolean hasToConvert = false;
		  
		  int orgType = orgCol.getJavaSqlType();
		  int targetType = targetCol.getJavaSqlType();
		  if (orgType != targetType) {
			  // The inner checks run unless both types are among FLOAT, REAL and DOUBLE.
			  if (((orgType != Types.FLOAT) && (orgType != Types.REAL) && (orgType != Types.DOUBLE)) || ((targetType != Types.FLOAT) && (targetType != Types.REAL) && (targetType != Types.DOUBLE))) {
				  /** Pairs of compatible types below are not treated as a type change */
				  if ((orgType == Types.VARCHAR) && (targetType == Types.LONGVARCHAR)) 
				  {
					  /** VARCHAR to LONGVARCHAR is compatible */
				  }
				  else if ((orgType == Types.LONGVARCHAR) && (targetType == Types.VARCHAR))  
				  {
					  /** LONGVARCHAR to VARCHAR is compatible */
				  }
				  else if ((orgType == Types.BINARY) && (targetType == Types.VARBINARY))	{
					  /** BINARY to VARBINARY is compatible */
				  }
                  else if ((orgType == Types.VARBINARY) && (targetType == Types.BINARY))	{
                	  /** VARBINARY to BINARY is compatible */
                  }
	              else if ((orgType == Types.VARBINARY) && 
	            		  (targetType == Types.LONGVARBINARY) &&
	            		  DbSapEnvironment.isSpecJ2EEColumn(
	            				  orgCol.getColumns().getTable().getName(), orgCol.getName(), null)) {
	                	/** VARBINARY to LONGVARBINARY is compatible for SPEC_J2EE columns */
	              }
	              else if ((orgType == Types.BLOB) && (targetType == Types.LONGVARBINARY))	{
                    /** BLOB to LONGVARBINARY is compatible */
	              }
                  else
                  {
                	// An incompatible type always marks the type as changed. SMALLINT to INTEGER
                	// stays an ALTER; every other pair needs a CONVERT.
                	plan.setTypeIsChanged(true);
                	/** SMALLINT to INTEGER needs no conversion */
                	if ((orgType != Types.SMALLINT) || (targetType != Types.INTEGER)) {
                		hasToConvert = true;
                	}
                  }
		      
			  }                   
		      else {
				/** 
				 * Changes between FLOAT, REAL and DOUBLE are ignored.
				 */
		      }                    
		  } 
		  
		  // This check needs the original table's factory to have a connection.
		  if (hasToConvert == false &&
			  orgCol.getColumns().getTable().getDbFactory().getConnection() != null) {
			  String dbTypeOfOrgCol = orgCol.getDbType();
			  if (dbTypeOfOrgCol != null &&
			      dbTypeOfOrgCol.equals("LONG BYTE") &&
				  DbSapEnvironment.isSpecJ2EEColumn(
					  orgCol.getColumns().getTable().getName(),
					  orgCol.getName(),
					  orgCol.getJavaSqlTypeName())) {
				  /**
				   * SPEC_J2EE columns stored as LONG BYTE have to be converted.
				   */
				plan.setTypeIsChanged(true);
				hasToConvert = true;
			  }
		  }
		  
		  // Length is compared for types with a length attribute, for LONGVARBINARY, and for BLOB
		  // to LONGVARBINARY. A length of 0 is first replaced by the type's DDL default. Example:
		  // VARCHAR 50 to 100 is an ALTER; 100 to 50 is a CONVERT.
		  if (!hasToConvert && 
		      (orgCol.getJavaSqlTypeInfo().hasLengthAttribute() ||
			   // binary columns are compared by length as well
			   orgType == Types.LONGVARBINARY ||
                           (orgType == Types.BLOB &&
                            targetType == Types.LONGVARBINARY))) {
			  long orgLength = orgCol.getLength(); 
			  long targetLength = targetCol.getLength();

			  // A length of 0 stands for the type's default DDL length
			  if (orgLength == 0) {
			    orgLength = orgCol.getJavaSqlTypeInfo().getDdlDefaultLength();
			  }
			  
			  if (targetLength == 0) {
			    targetLength = targetCol.getJavaSqlTypeInfo().getDdlDefaultLength();
			  }
	        	
			  if (orgLength != targetLength) {
			    plan.setLengthIsChanged(true);
			    if (orgLength > targetLength) {
			      hasToConvert = true;
			    }
			  }
		  }
		
		
		  // Fewer decimals need a CONVERT, and so do more decimals that leave fewer digits before
		  // the point. Example: DECIMAL length 10 with 2 decimals to 10 with 4 drops the integer
		  // digits from 8 to 6, so it converts. Length 12 with 4 keeps 8 and only alters.
		  if ((!hasToConvert) && (orgCol.getJavaSqlTypeInfo().hasDecimals()) && (orgCol.getDecimals() != targetCol.getDecimals()))
		  {
			plan.setDecimalsAreChanged(true) ;          
		    if (orgCol.getDecimals() > targetCol.getDecimals())
		    {
		      hasToConvert = true ;
		    }
			  else
		    {
		     /** If the number of digits before the decimal point decreases, values might be killed.   */           
		      long precOrigin = orgCol.getLength() - orgCol.getDecimals();
		      long precTarget = targetCol.getLength() - targetCol.getDecimals();            
		      if (precOrigin > precTarget) {
		    	  hasToConvert = true;
		      }
		    }                                         
		  }
		  // Relaxing to nullable, or tightening with a default, is an ALTER; tightening without a
		  // default needs a CONVERT.
		  if (!hasToConvert && orgCol.isNotNull() != targetCol.isNotNull()) {
			  plan.setNullabilityIsChanged(true);
			  /** Make field not null needs a valid default*/
			  if (targetCol.isNotNull() && targetCol.getDefaultValue() == null) {
				  hasToConvert = true;
			  }
		  }
		  
		  // A default present on only one side is a change. When both exist they are compared by
		  // the target type: integers numerically, so "001" equals "1"; floating types
		  // numerically, so "1.0" equals "1"; dates after reformatting; everything else as exact
		  // text. Non-numeric text in a numeric default makes valueOf throw NumberFormatException.
		  if (!hasToConvert) {
			if (orgCol.getDefaultValue() == null) {
			    if (targetCol.getDefaultValue() != null) {
			        plan.setDefaultValueIsChanged(true);
			    }
			} else {
			    if (targetCol.getDefaultValue() == null) {
			        plan.setDefaultValueIsChanged(true);
			    } else {
			        /** Format both default values before comparing  */
			        String orgDefVal = (String) orgCol.getDefaultValue();
			        String targetDefVal = (String) targetCol.getDefaultValue();
			        boolean differs = false;
			        switch (targetType) {
					case Types.SMALLINT:
					case Types.INTEGER:
					case Types.BIGINT:
					    /**
					     * This applies to 1, -1, 001, -004 for the default values
					     */
					    long targetIntVal = Long.valueOf(targetDefVal).longValue();
					    long originIntVal = Long.valueOf(orgDefVal).longValue();
					    differs = originIntVal != targetIntVal;
					    break;
					case Types.FLOAT:
					case Types.REAL:
					case Types.DOUBLE:                            
					case Types.DECIMAL:
					    double targetFloatVal = Double.valueOf(targetDefVal).doubleValue();
					    double originFloatVal = Double.valueOf(orgDefVal).doubleValue();
					    differs = originFloatVal != targetFloatVal;
					    break;
					case Types.DATE:
					case Types.TIME:
					case Types.TIMESTAMP:
					    if (!orgDefVal.equalsIgnoreCase(targetDefVal)) {
					        // Dates that differ as text are re-rendered: the target default is
					        // parsed with the default-string formatter and printed with the target
					        // formatter, then compared exactly. A parse failure becomes
					        // JddException, and the target type info must be the subclass named in
					        // the cast.
					        SimpleDateFormat orgFormatter = (SimpleDateFormat) targetCol.getJavaSqlTypeInfo().getFormatterForDefaultString();
					        SimpleDateFormat myFormatter = (SimpleDateFormat) ((JavaSapSqlTypeInfo) targetCol.getJavaSqlTypeInfo()).getTargetFormatterForDefaultString();
					        try  {
					            java.util.Date date = orgFormatter.parse(targetDefVal);
					            targetDefVal = myFormatter.format(date);
					        } catch (Exception ex) {
					            throw JddException.createInstance(ex);
					        }
					        if (!orgDefVal.equals(targetDefVal)) {
					            differs = true;
					        }
					    }
					    break;
					default:
					    if (!orgDefVal.equals(targetDefVal)) {
					        differs = true;
					    }
					    break;
					}
					if (differs) {
					    plan.setDefaultValueIsChanged(true);
					}
			    }
			}       
		  }
		  
          // CONVERT takes priority over ALTER; no recorded change gives null, which callers read
          // as no difference.
          if (hasToConvert){
              return new DbColumnDifference(orgCol, targetCol, plan, Action.CONVERT);
          } else if (plan.somethingIsChanged()) {
              return new DbColumnDifference(orgCol, targetCol, plan, Action.ALTER);
          }
        return null;
	}	
	
	/**
	 * Picks the actual error message out of a JddRuntimeException
	 * @param exception
	 * @param MDOTableName
	 * @param MDOName
	 * @return the error message with the table name replaced by the MDO name
	 */
	public static String getActualErrorMessage(JddRuntimeException exception, String MDOTableName, String MDOName) {

		// Returns the text of the first line containing "sap-Error", or "dbs-Error" together with
		// the table name, starting 8 characters after "-Error". So "dbs-Error: text" yields
		// "text", with the table name replaced by the MDO name, read as a regex. With no match, or
		// a failure such as a short line, the full message is returned.
		String message = exception.getMessage();
		StringBuffer errorMessages = new StringBuffer();

		try {

			BufferedReader rd = new BufferedReader(new InputStreamReader(
					new ByteArrayInputStream(message.getBytes("UTF-8")),
					"UTF-8"));
			String line;
			while ((line = rd.readLine()) != null) {

				if (line.contains("sap-Error")
						|| (line.contains("dbs-Error") && line
								.contains(MDOTableName))) {
					message = line.substring(line.indexOf("-Error") + 8);
					message = message.replaceAll(MDOTableName, MDOName);
					errorMessages.append(line).append("\n");
					return message;
				}
			}

		} catch (Exception e) {
			LOG.error("Error in reading the actual error message  while throwing JddRuntimeException ");
		}

		return message;
	}
	/**
	 * Build insert sql for KPI tables
	 * @param MDOTableName
	 * @param definition
	 * @throws MDOValidationException
	 */
	public static String buildInsertSQLForKPI(String MDOTableName, KPIDefinition definition) throws MDOValidationException {
		// The column order is the attributes, then HOUR, DAY, MONTH, WEEK and YEAR, then QUARTER
		// and MINUTE when the granularity needs them. This is the order setValuesForKPI binds.
		// Example: 3 attributes with quarter-and-minute granularity give 10 placeholders.
		StringBuffer startInsert = new StringBuffer(" INSERT INTO " + MDOTableName + " ( ");
		StringBuffer endInsert = new StringBuffer(" VALUES ( ");
		
		List<MDOAttribute> attributes = definition.getAttributes();
		int i = 0;
		for (MDOAttribute attr : attributes) {
			if (i > 0) {
				startInsert.append(" , ");
				endInsert.append(" , ");
			}
			String mappedFieldName = attr.getMappedFieldName();
			if (StringUtil.isNullOrEmpty(mappedFieldName)) {
				throw new MDOValidationException("INVALID_MAPPED_NAME FOR ATTR",
					attr);
			}
			startInsert.append(mappedFieldName);
			endInsert.append(" ? ");
			i++;
		}
		startInsert.append(" , ").append("KPI_HOUR").append(" , ")
					.append("KPI_DAY").append(" , ")
					.append("KPI_MONTH").append(" , ")
					.append("KPI_WEEK").append(" , ")
					.append("KPI_YEAR");
		
		if(definition.isQuarterAndMinutesGranularity() || definition.isQuarterGranularity()) {
			startInsert.append(" , ").append("KPI_QUARTER");
			if(definition.isQuarterAndMinutesGranularity()) {
				startInsert.append(" , ").append("KPI_MINUTE");
			}
		}
		startInsert.append(" ) ");
		
		endInsert.append(" , ").append(" ? ")
					.append(" , ").append(" ? ")
					.append(" , ").append(" ? ")
					.append(" , ").append(" ? ")
					.append(" , ").append(" ? ");
		
		if(definition.isQuarterAndMinutesGranularity() || definition.isQuarterGranularity()) {
			endInsert.append(" , ").append(" ? ");
			if(definition.isQuarterAndMinutesGranularity()) {
				endInsert.append(" , ").append(" ? ");
			}
		}
		endInsert.append(" ) ");
		
		return startInsert.toString() + endInsert.toString();
	}
	/**
	 * Build insert SQL for MetaData Objects
	 * @param tableName
	 * @param collection
	 * @param timeFields
	 * @param columnAliasNames
	 * @throws MDOValidationException
	 */
	public static String buildInsertSQLForMetaData(String tableName, MetaDataCollection collection,boolean timeFields, Map<String, String> columnAliasNames) throws MDOValidationException {
		// Column names are the aliases made by buildDBTableForMetaDataXML, upper-cased as
		// createColumn did. A column without an alias makes the lookup return null and the call
		// fail.
		StringBuffer startInsert = new StringBuffer(" INSERT INTO " + tableName + " ( ");
		StringBuffer endInsert = new StringBuffer(" VALUES ( ");
		
		int i = 0;
		Iterator<MetaData> iterator = collection.iterator();
		while (iterator.hasNext()) {
			MetaData metaData = iterator.next();
			if (i > 0) {
				startInsert.append(" , ");
				endInsert.append(" , ");
			}
			startInsert.append(columnAliasNames.get(metaData.getColumnName()).toUpperCase(Locale.ENGLISH));
			endInsert.append(" ? ");
			i++;
			
		}
		if(timeFields) {
			startInsert.append(" , ").append("KPI_HOUR").append(" , ")
						.append("KPI_DAY").append(" , ")
						.append("KPI_MONTH").append(" , ")
						.append("KPI_WEEK").append(" , ")
						.append("KPI_YEAR");
			
			endInsert.append(" , ").append(" ? ")
					.append(" , ").append(" ? ")
					.append(" , ").append(" ? ")
					.append(" , ").append(" ? ")
					.append(" , ").append(" ? ");
		}
		startInsert.append(" ) ");
		endInsert.append(" ) ");
		
		return startInsert.toString() + endInsert.toString();
	}
	
	/**
	 * Sets the KPI dimension values and time fields on the prepared statement.
	 * @param pStmt
	 * @param marker position of the first parameter to set
	 * @param table
	 * @param definition
	 * @param useCurrentDate if true and the definition uses the current date, the time stamp is taken from now
	 * @param attributes
	 * @param isSetKeyValues if true, the time fields are not set
	 * @param kpiTimezone 
	 * @param skipCustomAttr
	 * @return row info with the next marker and any warnings
	 */
	protected static MDORowInfo setValuesForKPI (PreparedStatement pStmt, 
		int marker , Table table, RuntimeKPIDefinition definition, boolean useCurrentDate, 
		List<MDOAttribute> attributes, boolean isSetKeyValues, TimeZone kpiTimezone, boolean skipCustomAttr)
		throws SQLException, DataConversionException, KPIValidationException {
		
		// Kept from the TimeStamp attribute so the quarter and minute can be bound after the loop;
		// it stays null when no TimeStamp attribute is processed.
		Calendar timeStampDimensionValue=null;
		MDORowInfo info = new MDORowInfo(marker);
		
		// Filled in the order hour, day, month, week, year; the add calls at indexes 0 to 4 on an
		// empty list simply append in that order.
		List<Integer> calenderValues = new ArrayList<Integer>();
		PrimitiveVariantData value;
		// Named values that the alert expressions in raiseKPIAlert can use as variables.
		HashMap<String,PrimitiveVariantData> dimensionValues = new HashMap<String,PrimitiveVariantData>();
		String warningMessage = "";
		for(int  i =0; i < attributes.size(); i++){
			MDOAttribute attr = attributes.get(i);
			value = null;
			
			// The timestamp comes from the row unless the definition asks for the current date and
			// the caller allows it. The row column is found by matching the attribute's source
			// name against each column's source column. The code below reads
			// value.calendarValue(), so a matching column is required.
			if(attr.getName().equals("TimeStamp")){
				if (!definition.isCurrentDate() || !useCurrentDate) {
					Iterator<MetaData> iterator = table.getMetaData().iterator();
					while (iterator.hasNext()) {
						MetaData metaData = iterator.next();
						String metaDataColumnName = metaData.getColumnName();
						String sourceColumnName = metaData.getSourceColumn();
						if(attr.getSourceName().equals(sourceColumnName)) {
							value = table.getData(metaDataColumnName);
							// The row's wall-clock fields are copied into a calendar of the KPI
							// time zone, so the clock reading stays the same while the instant
							// moves by the zone difference.
							if (kpiTimezone != null){
								value = new VariantData(createCalendarForTimezoneInKPI(kpiTimezone, value.calendarValue() ));
							}
							break;
						}
					}
				} else {
					if(kpiTimezone != null) {
						Calendar kpiTimezoneCalendar = createCalendarForTimezoneInKPI(kpiTimezone, null);
						value = new VariantData(kpiTimezoneCalendar);
					} else {
						Timestamp created = new Timestamp(System.currentTimeMillis());
						value = new VariantData(created);
					}
					// Only the current-date path records TimeStamp here; row timestamps are
					// recorded only after passing the equidistant check below.
					dimensionValues.put("TimeStamp", value);
				}
				if (definition.isEquidistant()) {
					// For equidistant KPIs, the minute must be a multiple of the interval. With
					// 15, a reading at 10:30 is valid and has its seconds and milliseconds zeroed,
					// while 10:31 marks the row invalid but is still bound. An interval of 0 makes
					// the modulo throw ArithmeticException.
					int minutes = value.calendarValue().get(Calendar.MINUTE);
					int storageInterval = Integer.valueOf(definition.getEquidistantDataCollectionInterval());
					if (minutes % storageInterval == 0) {
						value.calendarValue().set(value.calendarValue().get(Calendar.YEAR),
							value.calendarValue().get(Calendar.MONTH),
							value.calendarValue().get(Calendar.DAY_OF_MONTH),
							value.calendarValue().get(Calendar.HOUR_OF_DAY),
							value.calendarValue().get(Calendar.MINUTE), 0);
						value.calendarValue().set(Calendar.MILLISECOND, 0);
						dimensionValues.put("TimeStamp", value);
						info.setValidRow(true);
					} else {
						info.setValidRow(false);
					}
				}
				
				// In base mode the time fields come from the timestamp. Calendar months are
				// 0-based, so 1 is added, and WEEK_OF_YEAR follows the calendar's locale week
				// rules.
				if(definition.getMode() == KPIConstants.BASE_KPI_MODE && attr.getType().equals(VariantDataTypes.CALENDAR)){
					calenderValues.add(0,value.calendarValue().get(Calendar.HOUR_OF_DAY));
					calenderValues.add(1,value.calendarValue().get(Calendar.DAY_OF_MONTH));
					calenderValues.add(2,value.calendarValue().get(Calendar.MONTH) + 1);
					calenderValues.add(3,value.calendarValue().get(Calendar.WEEK_OF_YEAR));
					calenderValues.add(4,value.calendarValue().get(Calendar.YEAR));
				}
				timeStampDimensionValue = value.calendarValue();
			} else if(attr.getName().equals("Value")){
				try{
					// The Value attribute's source name is an expression evaluated on the row; any
					// failure stops the row with KPIValidationException.
					value = evalFunction(attr.getSourceName(), table);
					dimensionValues.put("Value", value);
				} catch (Exception e) {
					LOG.error("Error ocurred while evaluating expression for KPI for Value Dimension",e);
					throw new KPIValidationException(e.getMessage());
				}
			} else {
				if (!attr.isCustom()){
					Iterator<MetaData> iterator = table.getMetaData().iterator();
					while (iterator.hasNext()) {
						MetaData metaData = iterator.next();
						String metaDataColumnName = metaData.getColumnName();
						String sourceColumnName = metaData.getSourceColumn();
						// Ordinary attributes are matched by source column; an unmatched attribute
						// stays null and is bound as NULL.
						if(attr.getSourceName().equals(sourceColumnName)) {
							value = table.getData(metaDataColumnName);
							dimensionValues.put(attr.getName(), value);
							break;
						}
					}
				} else { // Other Dimensions
				    // A skipped custom attribute consumes no placeholder, since continue bypasses
				    // the marker++ below.
				    if (skipCustomAttr) {
				        continue;
				    } else {
				        value = attr.getDefaultValue();
				    }
				}
			}
	
			if(LOG.isDebugEnabled()){
				LOG.debug("Setting Value For Prepared Statement: " + attr +", "+marker +", " + value);
			}
            warningMessage = setValue(pStmt, attr, marker, value);
            if (warningMessage != null) {
				info.getWarningMessages().add(warningMessage);
			}
            marker++;
		}
	
		// In mode 1 the time fields come from expressions named KPI_HOUR through KPI_YEAR
		// evaluated on the row. If one fails, it is logged and thrown, as a failed value
		// expression is above.
		if(definition.getMode() == KPIConstants.COMPOSITE_KPI_MODE) {
			try {
				calenderValues.add(0,evalFunction("KPI_HOUR", table).intValue());
				calenderValues.add(1,evalFunction("KPI_DAY", table).intValue());
				calenderValues.add(2,evalFunction("KPI_MONTH", table).intValue());
				calenderValues.add(3,evalFunction("KPI_WEEK", table).intValue());
				calenderValues.add(4,evalFunction("KPI_YEAR", table).intValue());
			} catch (Exception e) {
				LOG.error("Exception thrown while execution : Calculation of Time fields failed",e);
				throw new KPIValidationException(e.getMessage());
			}
		}
		
		try{
			// Alert problems only produce a warning, so a failing alert never blocks storing the
			// row.
			raiseKPIAlert(dimensionValues,definition);
		} catch (Exception e) {
			LOG.warn("Could Not Raise Alert : " + e.getMessage() 
				+ " : dimension Values : " + dimensionValues +" : "
				+ definition.getMetaData().getName());
		}
		// With isSetKeyValues, the time fields are not bound and the returned marker points right
		// after the attributes. Otherwise the five integers are bound in list order, then quarter
		// and minute. Example: a May timestamp has Calendar.MONTH 4, so month+1 = 5 gives Q2.
		// Quarter and minute are skipped when no timestamp was seen.
		if(!isSetKeyValues){
			for (int i = 0 ; i < calenderValues.size() ; i++){
				String calendarValue = calenderValues.get(i).toString();
	
				if(LOG.isDebugEnabled()){
					LOG.debug("Setting Value For Calendar Values: " + i +", "+marker+", " + calendarValue);
				}
	            warningMessage =setValueBySQLColumnType(pStmt, marker,
					PrimitiveVariantData.createPrimitiveVariantDataByType(VariantDataTypes.INTEGER, calendarValue), Types.INTEGER);
	            if (warningMessage != null) {
					info.getWarningMessages().add(warningMessage);
				}
	            marker++;
			}
			
			if(definition.isQuarterAndMinutesGranularity() || definition.isQuarterGranularity()) {
				if(timeStampDimensionValue != null) {
					warningMessage = setValueBySQLColumnType(pStmt, marker,
						PrimitiveVariantData.createPrimitiveVariantDataByType(VariantDataTypes.STRING, calculateQuarter(timeStampDimensionValue.get(Calendar.MONTH)+1)),Types.VARCHAR);
					if (warningMessage != null) {
						info.getWarningMessages().add(warningMessage);
					}
					marker++;
					if(definition.isQuarterAndMinutesGranularity()) {
						warningMessage = setValueBySQLColumnType(pStmt, marker,
							PrimitiveVariantData.createPrimitiveVariantDataByType(VariantDataTypes.INTEGER, String.valueOf(timeStampDimensionValue.get(Calendar.MINUTE))),Types.INTEGER);
						if (warningMessage != null) {
							info.getWarningMessages().add(warningMessage);
						}
						marker++;
					}
				}
			}
		}
		info.setMarker(marker);
		return info; 
	}
	
	/**
	 * Copies the date and time fields of the given calendar into a calendar of the KPI time zone.
	 * @param kpiTimezone
	 * @param currentValue if null, the current time in the KPI time zone is returned
	 * @return
	 */
	private static Calendar createCalendarForTimezoneInKPI(TimeZone kpiTimezone, Calendar currentValue) {
		// Returns the same date and clock reading in the KPI zone. Example: 10:00 in the value's
		// own zone becomes 10:00 in the KPI zone. A null value returns the current time in that
		// zone.
		if(currentValue == null) {
			return Calendar.getInstance(kpiTimezone);
		}
		Calendar calendarForKPI = Calendar.getInstance(kpiTimezone);
		calendarForKPI.set(Calendar.DAY_OF_MONTH, currentValue.get(Calendar.DAY_OF_MONTH));
		calendarForKPI.set(Calendar.HOUR_OF_DAY, currentValue.get(Calendar.HOUR_OF_DAY));
		calendarForKPI.set(Calendar.MINUTE, currentValue.get(Calendar.MINUTE));
		calendarForKPI.set(Calendar.MONTH, currentValue.get(Calendar.MONTH));
		calendarForKPI.set(Calendar.YEAR, currentValue.get(Calendar.YEAR));
		calendarForKPI.set(Calendar.SECOND, currentValue.get(Calendar.SECOND));
		calendarForKPI.set(Calendar.MILLISECOND, currentValue.get(Calendar.MILLISECOND));
		return calendarForKPI;
	}
   
	protected static VariantData evalFunction( String expression, Table table) throws Exception {
		
		NamedValues values = new NamedValues();
		
		try{
			Iterator<MetaData> iterator = table.getMetaData().iterator();
			while (iterator.hasNext()) {
				MetaData metaData = iterator.next();
				String metaDataColumnName = metaData.getColumnName();
				String sourceColumnName = metaData.getSourceColumn();
				
				if(expression.contains(sourceColumnName)){
	            	String refactoredColumnName = sourceColumnName.replaceAll("AND|and|or|OR|[>|<|>=|<=|=|!=|&|\\||\\+|\\-|\\*|/|%|!|^|(|)|,|#|\\.| ]+", "");
	            	expression = expression.replace(sourceColumnName,refactoredColumnName);
		            values.addVariable(refactoredColumnName, new VariantData(table.getData(metaDataColumnName)));
				}
			}
		} catch (DataConversionException e) {
			LOG.error("Data Conversion Exception while evaluating Function : "+ expression);
			throw e;
		} catch (Exception e) {
			LOG.error(" Exception while evaluating Function",e);
			throw e;
		}
		Expression expr = ExpressionLoader.load(expression);
		return expr.evaluate(values); 
	}
	
	/**
	 * Each alert object is evaluated on its own, and evaluation or raising errors are only logged,
	 * so one failing alert does not stop the others. A met condition loads the alert definition by
	 * its trimmed file name, adds the object's follow-up actions and container properties, and
	 * raises it as the KPI's logged-in user.
	 */
	public static void raiseKPIAlert(HashMap<String,PrimitiveVariantData> dimensionValues,RuntimeKPIDefinition definition) throws SQLException{
		if(definition.isAlertsEnabled()) {
			List<KPIAlertObject> alertObjList = definition.getKpiAlertObjList();
			String alertExpression = "";
			boolean isAlertConditionMet = false;
			for (KPIAlertObject currObj : alertObjList) {
				alertExpression = currObj.getExpression();
				isAlertConditionMet = false;
				if(!StringUtil.isNullOrEmpty(alertExpression)){				
					try{
						isAlertConditionMet = evalKPIAlertExpression(alertExpression, dimensionValues);
					} catch (ExpressionException e) {
						LOG.error("Invalid Expression "+ e.getLocalizedMessage());
					} catch (DataConversionException e) {
						LOG.error("Data Conversion Exception while evaluating KPI Alert condition");
					}
				}
				// isAlertConditionMet is reset for each alert object, so an empty or failing
				// expression never raises the alert.
				if(isAlertConditionMet){
					try {
						AlertDefinition alertDefFromDB = AlertUtilities.getDesignTimeAlert(currObj.getAlertFileName().trim());
			             if (alertDefFromDB != null) {
			            	 alertDefFromDB.setFollowUpActions(currObj.getFollowUpActions());
			            	 alertDefFromDB.setContainerProperties(currObj.getContainerProperties());
			            	 AlertManager.raiseAlert(alertDefFromDB, currObj.getShortTextPlaceholderList(),
			            			 				currObj.getLongTextPlaceholderList(),
			                                        currObj.isRaiseAlertAlways(), definition.getFullPath(), 
			                                        currObj.getAlertFileName().trim(),
			                                        definition.getLoggedInUser());
			             } else {
			            	 LOG.debug("Alert Definition Not Found in database : "+ currObj.getAlertFileName().trim());
			             }
					} catch (SQLException e) {
						LOG.error("Unable to get the file : " + e.getMessage() + " : "+currObj.getAlertFileName().trim() + " from the DB");
					} catch (AlertValidationException ave) {
						LOG.error("Got Exception in Raising the Alert : " + ave.getMessage() + " : "+currObj.getAlertFileName().trim());
					} catch (DataConversionException dce) {
						LOG.error("Got Exception in Raising the Alert : " + dce.getMessage() + " : "+currObj.getAlertFileName().trim());
					}
				}
	         }
		}
	}
	
	/**
	 * Every recorded dimension value becomes a variable under its name, such as TimeStamp, Value
	 * or a dimension name. Each value must actually be a VariantData for the cast, and the result
	 * is read as a boolean.
	 */
	protected static boolean evalKPIAlertExpression(String expression, HashMap<String,PrimitiveVariantData> dimensionValues) throws ExpressionException, DataConversionException{
		Expression expr= ExpressionLoader.load(expression);
        NamedValues values = new NamedValues();
        for(String variable: dimensionValues.keySet()){
        	values.addVariable(variable,(VariantData)dimensionValues.get(variable));
        }
        return expr.evaluate(values).booleanValue();
	}
	
	/**
	 * @param mdoTableName
	 * @param attrs
	 * @param keyAttrs
	 * @param definition
	 * @return
	 * @throws KPIValidationException
	 * @throws MDORuntimeException
	 */
	public static String buildUpdateTaskSQLForKPI(String mdoTableName,
		List<MDOAttribute> attrs, List<MDOAttribute> keyAttrs, RuntimeKPIDefinition definition)
		throws KPIValidationException, MDORuntimeException {
		// The SET part lists every non-custom attribute, followed by the time columns, which also
		// absorb the last separator. Key values come after all of these. Example: key K, attribute
		// V and no quarter give "SET K = ?  , V = ?  , KPI_HOUR = ? ... KPI_YEAR = ? WHERE K = ?",
		// which is 8 placeholders, matching the order setValuesForKPI binds followed by the key.
		if (keyAttrs.size() == 0) {
			throw new KPIValidationException("Definition had no keys, could not do update");
		}
		StringBuffer sUpdateSQL = new StringBuffer();
		StringBuffer eUpdateSQL = new StringBuffer();
		sUpdateSQL.append("UPDATE ").append(mdoTableName);
		sUpdateSQL.append(" SET ");
		eUpdateSQL.append(" WHERE ");
		int keys = 0;
		for (MDOAttribute attr : attrs) {
			String mappedFieldName = attr.getMappedFieldName();
			if (StringUtil.isNullOrEmpty(mappedFieldName)) {
				throw new KPIValidationException("Attribute Is Not Mapped", attr);
			}
			if (attr.isCustom()) {
				if (attr.isKey()) {
					throw new KPIValidationException("INVALID_CUSTOM_ATTR_AS_KEY");
				}
				continue;
			}
			sUpdateSQL.append(mappedFieldName).append(" = ? ");
			sUpdateSQL.append(" , ");
			if (attr.isKey()) {
				if (keys > 0) {
					eUpdateSQL.append(" AND ");
				}
				eUpdateSQL.append(attr.getMappedFieldName()).append(" = ?");
				keys++;
			}
		}
		sUpdateSQL.append("KPI_HOUR").append(" = ?").append(" , ")
		.append("KPI_DAY").append(" = ?").append(" , ")
		.append("KPI_MONTH").append(" = ?").append(" , ")
		.append("KPI_WEEK").append(" = ?").append(" , ")
		.append("KPI_YEAR").append(" = ?");
		if(definition.isQuarterAndMinutesGranularity() || definition.isQuarterGranularity()) {
			sUpdateSQL.append(" , ").append("KPI_QUARTER").append(" = ?");
			if(definition.isQuarterAndMinutesGranularity()) {
				sUpdateSQL.append(" , ").append("KPI_MINUTE").append(" = ?");
			}
		}
		return sUpdateSQL.toString() + eUpdateSQL.toString();
	}
	
	/**
	 * Expects a 1-based month. Example: 5 gives Q2. Any value outside 1 to 9, including 0, 13 or a
	 * negative, falls through to Q4.
	 */
	public static String calculateQuarter(int month) {
		if(month >=1 && month <= 3) { 
			return KPIQuarters.Q1.getName(); 
		} else if(month >=4 && month <= 6) {
			return KPIQuarters.Q2.getName();
		} else if(month >=7  && month <= 9) {
			return KPIQuarters.Q3.getName();
		}
		return KPIQuarters.Q4.getName();
	}
}
