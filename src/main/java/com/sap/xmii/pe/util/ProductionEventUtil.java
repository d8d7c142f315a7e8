/*
 * Builds table definitions for production-event datasets and converts event metadata and query
 * results between XML, SQL and Java collections. buildDbTableXML turns the caller's column
 * dimensions into DbColumns, appends fixed KPI, time-zone and ID columns, and passes them to
 * createTable. createTable validates the columns, attaches an ID primary key by writing the table
 * to XML, rewriting the key's tabname and reading it back, and adds a STARTTIME index when such a
 * column exists. The remaining static helpers have no shared state beyond constants. They build
 * and read a rowset document of event names and columns, map JDBC type codes to names and back,
 * assemble a time-bounded SELECT, read a ResultSet into string maps, and turn epoch-millisecond
 * text into a Timestamp.
 */
package com.sap.xmii.pe.util;

import com.sap.dictionary.database.dbs.DbColumn;
import com.sap.dictionary.database.dbs.DbColumns;
import com.sap.dictionary.database.dbs.DbFactory;
import com.sap.dictionary.database.dbs.DbIndex;
import com.sap.dictionary.database.dbs.DbIndexColumnInfo;
import com.sap.dictionary.database.dbs.DbIndexes;
import com.sap.dictionary.database.dbs.DbPrimaryKey;
import com.sap.dictionary.database.dbs.DbTable;
import com.sap.dictionary.database.dbs.JavaSqlTypeInfo;
import com.sap.dictionary.database.dbs.XmlExtractor;
import com.sap.dictionary.database.dbs.XmlMap;
import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.pe.objects.PEColDefinition;
import com.sap.xmii.pe.objects.PEColumnDimension;
import com.sap.xmii.pe.objects.PEInfoDetail;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ProductionEventUtil {
	
	/**
	 * Length requested for the ID column; createColumn multiplies it by the type's byte factor
	 * when one exists.
	 */
	private static int KEY_COLUMN_LENGTH = 19;
	
	/**
	 * Matched case-insensitively against dimension names to decide whether the STARTTIME index is
	 * created.
	 */
	private static String PE_COLUMN_STARTTIME = "STARTTIME";
	private static String PE_COLUMN_ENDTIME = "ENDTIME";
	
	/**
	 * Names returned by getDataTypeName and accepted by getDataTypeByName; the VARCHAR code is
	 * named "STRING" rather than "VARCHAR".
	 */
	private static final String PE_DATA_TYPE_TINYINT = "TINYINT";
	private static final String PE_DATA_TYPE_INTEGER = "INTEGER";
	private static final String PE_DATA_TYPE_BIGINT = "BIGINT";
	private static final String PE_DATA_TYPE_DOUBLE = "DOUBLE";
	private static final String PE_DATA_TYPE_FLOAT = "FLOAT";
	private static final String PE_DATA_TYPE_DECIMAL = "DECIMAL";
	private static final String PE_DATA_TYPE_NUMERIC = "NUMERIC";
	private static final String PE_DATA_TYPE_BOOLEAN = "BOOLEAN";
	private static final String PE_DATA_TYPE_VARCHAR = "STRING";
	private static final String PE_DATA_TYPE_LONGVARCHAR = "LONGVARCHAR";
	private static final String PE_DATA_TYPE_TIMESTAMP = "TIMESTAMP";
	private static final String PE_DATA_TYPE_TIME = "TIME";
	private static final String PE_DATA_TYPE_DATE = "DATE";
	private static final String PE_DATA_TYPE_NVARCHAR = "NVARCHAR";
	
	/**
	 * ETCValidationException from validation is rethrown unchanged, while any other failure is
	 * wrapped as COULD_NOT_CREATE_DATASET.
	 */
	public static DbTable buildDbTableXML(Connection connection, List<PEColumnDimension> dimensionList, String tableName, boolean forUpdate, boolean forMaintenance) throws ETCValidationException{
		DbTable table = null;
		boolean needStartTimeIndex = false;
		try {
			DatabaseMetaData md = connection.getMetaData();
			String productName = md.getDatabaseProductName();
			List<DbIndexColumnInfo> primaryKeys = new ArrayList<DbIndexColumnInfo>();
			DbFactory factory = new DbFactory(connection);
			DbColumns dbColumns = factory.makeDbColumns();

			String columnName;
			int colPos = 0;

			int n = 0;
			n = dimensionList.size();
			
			// Each dimension becomes a nullable column with no default, numbered from 1 in list
			// order.
			for (int i = 0; i < n; i++) {
				columnName =  dimensionList.get(i).getName();
				DbColumn column = null;
				int colLength = dimensionList.get(i).getValueLength();
				colPos += 1;
				column = createColumn(factory, columnName, colLength, colPos,
						dimensionList.get(i).getValueType(), false,
						null);
				dbColumns.add(column);
				// A dimension named STARTTIME in any letter case switches on the index built later
				// in createTable.
				if( PE_COLUMN_STARTTIME.equalsIgnoreCase(columnName) ){
					needStartTimeIndex = true;
				}
			}
			
			// Positions stay contiguous: with 3 dimensions the loop ends at 3, this makes 4,
			// KPI_HOUR takes 4, TIME_ZONE takes 10 and ID takes 11.
			colPos += 1;
			// -5 and 12 are the JDBC codes for BIGINT and VARCHAR; HOUR, DAY, MONTH and YEAR are
			// NOT NULL while WEEK, QUARTER and TIME_ZONE are nullable.
			dbColumns.add(createColumn(factory, "KPI_HOUR", 500, colPos++, -5, true, null));
			dbColumns.add(createColumn(factory, "KPI_DAY", 500, colPos++, -5, true, null));
			dbColumns.add(createColumn(factory, "KPI_WEEK", 500, colPos++, -5, false, null));
			dbColumns.add(createColumn(factory, "KPI_MONTH", 500, colPos++, -5, true, null));
			dbColumns.add(createColumn(factory, "KPI_YEAR", 500, colPos++, -5, true, null));
			dbColumns.add(createColumn(factory, "KPI_QUARTER", 500, colPos++, 12, false, null));
			dbColumns.add(createColumn(factory, "TIME_ZONE", 500, colPos++, 12, false, null));
			
			// ID is a NOT NULL BIGINT and the only primary-key column.
			DbColumn column = createColumn(factory, "ID", KEY_COLUMN_LENGTH, colPos++, -5, true, null);
			dbColumns.add(column);
			primaryKeys.add(new DbIndexColumnInfo("ID", false) );

			// The last argument is received as needEndTimeIndex, but the index it enables is built
			// on STARTTIME.
			table = createTable(factory, tableName, dbColumns, primaryKeys,
					productName, false,false, needStartTimeIndex);

		} catch (ETCValidationException e) {
			throw e;
		} catch (Exception e) {
			throw new ETCValidationException("COULD_NOT_CREATE_DATASET",e);
		}

		return table;

	}
	
	private static DbColumn createColumn(DbFactory factory, String columnName,
			int length, int index, int sqlType, boolean isNotNull, String defaultValue)
			throws Exception {

		// The byte factor is applied before the type is mapped, so getDBSqlType judges the scaled
		// length; with a factor of 2, a length of 500 becomes 1000.
		JavaSqlTypeInfo javaSqlTypeInfo = factory.getJavaSqlTypes()
				.getInfo(sqlType);
		length = (javaSqlTypeInfo.hasByteFactor()) ? (length * javaSqlTypeInfo
				.getByteFactor()) : length;
		sqlType = getDBSqlType(sqlType, length);
		// CLOB columns get length 0, and FLOAT lengths are capped at 64, so a FLOAT of 100 is
		// stored as 64.
		if (sqlType == Types.CLOB) {
			length = 0; // ignore length
		} else {
			if (sqlType == Types.FLOAT
					&& length > 64) {
				length = 64;
			}

		}
		// BIGINT columns pass 2 rather than 0 as the argument after the length; the name is
		// upper-cased with an English locale so that letters such as 'i' map the same way under
		// every default locale.
		if (Types.BIGINT == sqlType) {
			return factory.makeDbColumn(columnName.toUpperCase(Locale.ENGLISH), index,
					sqlType, "", length, 2, isNotNull, defaultValue);
		} else {
			return factory.makeDbColumn(columnName.toUpperCase(Locale.ENGLISH), index,
					sqlType, "", length, 0, isNotNull, defaultValue);
		}

	}
	
	private static int getDBSqlType(int sqlType, int length) {
		// BOOLEAN always maps to INTEGER; CHAR, VARCHAR or LONGVARCHAR with a negative length
		// becomes CLOB (VARCHAR with -1 gives CLOB); CHAR with a non-negative length becomes
		// VARCHAR; every other code passes through unchanged.
		if (sqlType == Types.BOOLEAN) { // BOOLEAN is stored as INTEGER
			sqlType = Types.INTEGER;
		} else if ((sqlType == Types.CHAR || sqlType == Types.LONGVARCHAR || sqlType == Types.VARCHAR)
				&& length < 0) {
			sqlType = Types.CLOB;
		} else if (sqlType == Types.CHAR) {
			sqlType = Types.VARCHAR;
		}
		return sqlType;
	}
	
	private static DbTable createTable(DbFactory factory, String tableName,
			DbColumns dbColumns, List<DbIndexColumnInfo> primaryKeys, String dbProductName,
			boolean hasTimeFields,
			boolean hasQuarterColumn,boolean needEndTimeIndex) throws Exception {
		DbTable table = factory.makeTable();
		table.setName(tableName);
		table.setColumns(dbColumns);
		// Column count and table width are checked before the primary key is attached, and each
		// failure reports the database product name.
		if (!dbColumns.checkNumber()) {
			throw new ETCValidationException("INVALID_NO_OF_COLUMNS",
					dbProductName);
		}
		if (!table.checkWidth()) {
			throw new ETCValidationException("INVALID_COLUMN_WIDTH",
					dbProductName);
		}
		if (primaryKeys != null && primaryKeys.size() > 0) {
			DbPrimaryKey primaryKey = factory.makePrimaryKey();

			// The cast means callers must pass an ArrayList; any other List implementation fails
			// here with a ClassCastException.
			primaryKey.setColumnNames((ArrayList<DbIndexColumnInfo>)primaryKeys);
			table.setPrimaryKey(primaryKey);
		}
		/**
		 * Rebuild the table from its XML content so that the primary key
		 * refers to the current table name.
		 */
		if (primaryKeys != null && primaryKeys.size() > 0) {
			// The table is written to XML, the key's tabname is patched, and a fresh DbTable named
			// tableName is built from the result; the key width is checked on this rebuilt table.
			StringWriter swriter = new StringWriter();
			PrintWriter writer = new PrintWriter(swriter);
			table.writeCommonContentToXmlFile(writer, "");
			String XMLStr = swriter.toString();
			XMLStr = populateTableNameForPrimaryKey(XMLStr, tableName);
			XmlMap tableMap = new XmlExtractor().map(new InputSource(new StringReader(XMLStr)));
			table = factory.makeTable(tableName);
			table.setCommonContentViaXml(tableMap);
			if (!table.getPrimaryKey().checkWidth()) {
				throw new ETCValidationException(
						"INVALID_PRIMARY_KEY_WIDTH", dbProductName);
			}
		}
		
		if(needEndTimeIndex){
			// The index holds the single STARTTIME column, and setIndexes replaces the table's
			// index set with it.
			ArrayList<DbIndexColumnInfo> endTimeColumn = new ArrayList<DbIndexColumnInfo>();
			endTimeColumn.add(new DbIndexColumnInfo(PE_COLUMN_STARTTIME,false));
			// The index name is the table name joined directly to the suffix, so table EVENTS gets
			// EVENTSSTARTTIME_INDEX.
			DbIndex index = factory.makeIndex(tableName, tableName+"STARTTIME_INDEX");
			
			DbIndexes  indexes = factory.makeIndexes();
			index.setContent(false, endTimeColumn);
			indexes.add(index);
			table.setIndexes(indexes);
		}
		return table;

	}

	/**
	 * Sets the "tabname" child of the &lt;primary-key&gt; tag in the table XML
	 * to the given table name.
	 * 
	 * @param XMLStr
	 *            XML string of the table
	 * @param MDOTableName
	 *            table name to be set for the primary key
	 * @return the updated XML string
	 * @throws Exception
	 */
	private static String populateTableNameForPrimaryKey(String XMLStr, String MDOTableName) throws Exception {

		// The document is printed to standard output before and after the edit, and the edited
		// document is serialized again for the return value.
		Document doc = XMLHandler.createDocument(XMLStr);
		System.out.println(outputXMLDoc(doc));

		NodeList primaryKeyTag = doc.getElementsByTagName("primary-key");

		// Only the first primary-key element is used, so the XML must contain one; createTable
		// calls this only after a key has been set.
		NodeList primaryKeyTagChilds = (primaryKeyTag.item(0)).getChildNodes();
		int size = primaryKeyTagChilds.getLength();
		// Only direct children named exactly "tabname" are rewritten; other children and deeper
		// nodes keep their text.
		for (int i = 0; i < size; i++) {
			Node primaryKeyTagChild = primaryKeyTagChilds.item(i);
			// replace the old table name with the current one
			if (primaryKeyTagChild.getNodeName().equals("tabname")) {
				primaryKeyTagChild.setTextContent(MDOTableName);
			}
		}
		System.out.println(outputXMLDoc(doc));
		return outputXMLDoc(doc);
	}
	
	/**
	 * 
	 * @param doc
	 * @return String represntation of given document
	 */
	public static String outputXMLDoc(Document doc) {
		// Stays null when the transform throws; the exception is printed and not propagated, so
		// callers receive null instead of an error.
		String sResult = null;
		try {

			StringWriter SW = new StringWriter();

			// Create outer Xml Transformer
			Transformer outerXmlTransformer = FactoryManager.createTransformerFactory().newTransformer();

			// Create source and result xml for transformer
			DOMSource nodeSource = new DOMSource(doc);
			StreamResult streamResult = new StreamResult(SW);
			outerXmlTransformer.transform(nodeSource, streamResult);
			SW.flush();
			sResult = SW.toString();
			SW.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sResult;
	}

	/**
	 * Build XML format for PE Info
	 * 
	 * @param doc
	 * @param peInfoList
	 */
	public static void buildPEInfoDoc(Document doc, List<PEInfoDetail> peInfoList){
		// Produces one PEInfo rowset with three metadata columns and one row per detail;
		// parseToPeInfo reads this shape back.
		Element eRowset = IllumXmlUtilities.addRowset(doc);
		eRowset.setAttribute("Name", "PEInfo");
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "peName", "peName", 1, 0.0, 1.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "tableName", "tableName", 1, 0.0, 1.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "peCols", "peCols", 1, 0.0, 1.0);
		for(PEInfoDetail peInfo : peInfoList){
			Element eRow = IllumXmlUtilities.addRow(doc, eRowset);

			IllumXmlUtilities.addItem(doc, eRow, "peName", peInfo.getPeName());
			IllumXmlUtilities.addItem(doc, eRow, "tableName", peInfo.getTableName());
			
			// The peCols element is appended even when it has no children, so a detail with no
			// relevant columns still yields an empty element.
			Element peCols = doc.createElement("peCols");
			if(peInfo.getPeCols()!=null && peInfo.getPeCols().size()>0){
				for(PEColDefinition peCol : peInfo.getPeCols()){
					// Only columns whose analysis-relevant flag equals "T", in any case, are
					// listed as EventColumn items.
					if("T".equalsIgnoreCase(peCol.getAnalysisRelevant())){
						IllumXmlUtilities.addItem(doc, peCols, "EventColumn", peCol.getColumnName());
					}
				}
			}
			eRow.appendChild(peCols);
		}
	}
	
	/**
	 * Parse the Document to create Map of PeName and Event Columns
	 * @param doc
	 * @return Map of PEName and Corresponding Event Columns
	 */
	public static Map<String, List<String>> parseToPeInfo(Document doc){
		// Keys are event names; a repeated name keeps the columns of its last row, and a row with
		// no peName item is stored under a null key.
		Map<String, List<String>> peColMap = new HashMap<String, List<String>>();
		
		NodeList nRowsets = IllumXmlUtilities.getRowsetsFromDocument(doc);
		if (nRowsets != null) {
			for (int i = 0; i < nRowsets.getLength(); i++) {
				Element eRowset = (Element) nRowsets.item(i);
				NodeList nRows = IllumXmlUtilities.getRowsFromRowset(eRowset);
				// cols is declared per rowset, so a row with no peCols item maps to the list from
				// the previous row in that rowset, or to null for the first row.
				List<String> cols = null;
				
				for(int j=0;j<nRows.getLength();j++){
					String peName = null;
					Element eRows = (Element)nRows.item(j);
					NodeList nItems = eRows.getChildNodes();
					for(int k=0;k<nItems.getLength();k++){
						// Each child of a row and of peCols is cast to Element, so this method
						// expects element-only content as buildPEInfoDoc creates it.
						Element item = (Element) nItems.item(k);
						String nodeName = item.getNodeName();
						String nodeValue = item.getTextContent();
						if ("peName".equalsIgnoreCase(nodeName)) {
							peName = nodeValue;
						} else if ("tableName".equalsIgnoreCase(nodeName)) {
							// table name is not used here
						} else if ("peCols".equalsIgnoreCase(nodeName)) {
							NodeList nPropsets = item.getChildNodes();
							cols = new ArrayList<String>();
							for(int x=0;x<nPropsets.getLength();x++){
								Element peCol = (Element) nPropsets.item(x);
								cols.add(peCol.getTextContent());
							}
						}
						
					}
					peColMap.put(peName, cols);
				}
			}
		}
		
		return peColMap;
	}
	
	/**
	 * Get Production Event Data type according to HANA datatypes
	 * 
	 * @param type
	 * @return data type string name
	 */
	public static String getDataTypeName(int type) {
		String dataTypeName;
		
		// The cases are java.sql.Types codes; any other code, such as CHAR (1), falls back to
		// STRING.
		switch(type){
		case -6 :
			dataTypeName = PE_DATA_TYPE_TINYINT;
			break;
		case 4 :
			dataTypeName = PE_DATA_TYPE_INTEGER;
			break;
		case -5 : 
			dataTypeName = PE_DATA_TYPE_BIGINT; //(HANA Long is Big Long) 
			break;
		case 8 : 
			dataTypeName = PE_DATA_TYPE_DOUBLE;
			break;
		case 6 : 
			dataTypeName = PE_DATA_TYPE_FLOAT;
			break;
		case 3 : 
			dataTypeName = PE_DATA_TYPE_DECIMAL;
			break;
		case 2 : 
			dataTypeName = PE_DATA_TYPE_NUMERIC;
			break;
		case 16 : 
			dataTypeName = PE_DATA_TYPE_BOOLEAN;
			break;
		case 12 : 
			dataTypeName = PE_DATA_TYPE_VARCHAR;
			break;
		case -9 : 
			dataTypeName = PE_DATA_TYPE_NVARCHAR;
			break;
		case -1 :
			dataTypeName = PE_DATA_TYPE_LONGVARCHAR;
			break;
		case 91 : 
			dataTypeName = PE_DATA_TYPE_DATE;
			break;
		case 92 : 
			dataTypeName = PE_DATA_TYPE_TIME;
			break;
		case 93 : 
			dataTypeName = PE_DATA_TYPE_TIMESTAMP;
			break;
		default:
			dataTypeName = PE_DATA_TYPE_VARCHAR;
		}
		return dataTypeName;
	}
	
	/**
	 * Get data type by name
	 * 
	 * @param typeName
	 * @return datatype(int)
	 */
	public static int getDataTypeByName(String typeName) {
		int dataType;
		// Matching ignores case, so "Timestamp" gives 93; null or unknown names give 12, making
		// getDataTypeByName(getDataTypeName(t)) return t only for the listed codes.
		if(PE_DATA_TYPE_TINYINT.equalsIgnoreCase(typeName)){
			dataType = -6;
		}else if(PE_DATA_TYPE_INTEGER.equalsIgnoreCase(typeName)){
			dataType = 4;
		}else if(PE_DATA_TYPE_BIGINT.equalsIgnoreCase(typeName)){
			dataType = -5; //(HANA Long is Big Long) 
		}else if(PE_DATA_TYPE_DOUBLE.equalsIgnoreCase(typeName)){
			dataType = 8;
		}else if(PE_DATA_TYPE_FLOAT.equalsIgnoreCase(typeName)){
			dataType = 6;
		}else if(PE_DATA_TYPE_DECIMAL.equalsIgnoreCase(typeName)){
			dataType = 3;
		}else if(PE_DATA_TYPE_NUMERIC.equalsIgnoreCase(typeName)){
			dataType = 2;
		}else if(PE_DATA_TYPE_BOOLEAN.equalsIgnoreCase(typeName)){
			dataType = 16;
		}else if(PE_DATA_TYPE_VARCHAR.equalsIgnoreCase(typeName)){
			dataType = 12;
		}else if(PE_DATA_TYPE_NVARCHAR.equalsIgnoreCase(typeName)){
			dataType = -9;
		}else if(PE_DATA_TYPE_LONGVARCHAR.equalsIgnoreCase(typeName)){
			dataType = -1;
		}else if(PE_DATA_TYPE_TIMESTAMP.equalsIgnoreCase(typeName)){
			dataType = 93;
		}else if(PE_DATA_TYPE_TIME.equalsIgnoreCase(typeName)){
			dataType = 92;
		}else if(PE_DATA_TYPE_DATE.equalsIgnoreCase(typeName)){
			dataType = 91;
		}else{
			dataType = 12; //StringType
		}
		return dataType;
	}
	
	
	/**
	 * SQL Query for Searching Records from PE Table
	 * 
	 * @param peInfoDetail
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static String buildPETableDataSearchQuery(PEInfoDetail peInfoDetail, Timestamp startTime, Timestamp endTime){

		// Column names and the table name are concatenated as given, without quoting.
		List<PEColDefinition> cols = peInfoDetail.getPeCols();
		StringBuffer query = new StringBuffer("SELECT");
		for(int i=0;i<cols.size();i++){
			if(i>0)
				query.append(",");
			query.append(" ").append(cols.get(i).getColumnName());
		}
		query.append(" FROM ").append(peInfoDetail.getTableName());
		// Bound parameters follow the order STARTTIME then ENDTIME; ENDTIME is parameter 2 only
		// when a start time is also given.
		if( startTime!=null || endTime!=null ){
			query.append(" WHERE ");
			if(startTime!=null){
				query.append("STARTTIME >= ? ");
				if(endTime!=null)
					query.append(" AND ");
			}
			if(endTime!=null){
				query.append("ENDTIME <= ? ");
			}
		}
		// With columns A and B, table T and both bounds, this yields "SELECT A, B FROM T WHERE
		// STARTTIME >= ?  AND ENDTIME <= ?  ORDER BY ENDTIME ".
		query.append(" ORDER BY ENDTIME ");
		return query.toString();
	}

	/**
	 * Parse the Result and return the list of result in Map format
	 * 
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	public static List<Map<String, String>> buildPETableDataResult(ResultSet rs) throws SQLException{
		
		// Returns null rather than an empty list when rs is null or has no rows, because the list
		// is created only on the first row.
		List<Map<String, String>> resultList = null;
		if( rs !=null ){
			ResultSetMetaData cols = rs.getMetaData();
			while(rs.next()){
				
				if(resultList==null)
					resultList = new ArrayList<Map<String,String>>();

				String val;
				Map<String, String> rsMap = new HashMap<String, String>();
				for(int i=1;i<=cols.getColumnCount();i++){
					// numeric and timestamp columns are read with typed getters
					switch(cols.getColumnType(i)){
					
						case Types.BIGINT:
						case Types.NUMERIC:	
						case Types.DECIMAL:
							// String.valueOf turns a SQL NULL here into the text "null", while the
							// INTEGER and DOUBLE getters turn it into "0" and "0.0".
							val = String.valueOf(rs.getBigDecimal(i));
							break;
						case Types.INTEGER:
							val = String.valueOf(rs.getInt(i));
							break;
						case Types.FLOAT:
							val = String.valueOf(rs.getDouble(i));
							break;
						case Types.DOUBLE:
							val = String.valueOf(rs.getDouble(i));
							break;
						case Types.TIMESTAMP :
							// Timestamps become epoch milliseconds as text; a NULL timestamp
							// is stored as a null value.
							Timestamp ts = rs.getTimestamp(i);
							val = (ts == null) ? null : String.valueOf(ts.getTime());
							break;
							
						default:
							val = rs.getString(i);
					}
					// Keys come from the metadata column names, so two columns with the same name
					// leave only the later value in the row's map.
					rsMap.put(cols.getColumnName(i), val);
				}
				resultList.add(rsMap);
			}
		}
		return resultList;
	}
	/**
	 * convert string timestamp(in UTC) to Timestamp(TimeZone ignored)
	 * 
	 * @param time
	 * @return
	 */
	public static Timestamp convertToUTCTimestamp(String time){
		
		Calendar cal=Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The text must be a whole number of epoch milliseconds, matching what
		// buildPETableDataResult produces; null or non-numeric text throws NumberFormatException.
		cal.setTimeInMillis(Long.valueOf(time));
		// The UTC zone on the calendar does not change the instant, so "0" yields the epoch
		// instant regardless of the server's zone.
		Timestamp timestamp = new Timestamp(cal.getTimeInMillis());
		
		return timestamp;
		
	}
}
