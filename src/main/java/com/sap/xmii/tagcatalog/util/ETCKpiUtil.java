/*
 * Builds SQL text and dictionary table definitions for KPI storage tables, binds and reads JDBC
 * values by SQL type, and evaluates expressions over the columns of a result table.
 * buildCreateTableSQL and buildInsertSQL produce plain SQL strings in which a BIGINT TAGID column
 * sits alongside the mapped attribute or dimension columns. buildDbTableXML instead assembles a
 * DbTable through DbFactory: each column passes through createColumn and getDBSqlType, then
 * createTable validates the table and, when it has a primary key, rebuilds it from XML after
 * populateTableNameForPrimaryKey writes the table name into the key. The remaining helpers build
 * existence-check queries and a system-table insert, and pull a readable message out of a
 * dictionary runtime exception.
 */
package com.sap.xmii.tagcatalog.util;

import com.sap.dictionary.database.dbs.DbColumn;
import com.sap.dictionary.database.dbs.DbColumns;
import com.sap.dictionary.database.dbs.DbFactory;
import com.sap.dictionary.database.dbs.DbIndex;
import com.sap.dictionary.database.dbs.DbIndexColumnInfo;
import com.sap.dictionary.database.dbs.DbIndexes;
import com.sap.dictionary.database.dbs.DbPrimaryKey;
import com.sap.dictionary.database.dbs.DbTable;
import com.sap.dictionary.database.dbs.JavaSqlTypeInfo;
import com.sap.dictionary.database.dbs.JddRuntimeException;
import com.sap.dictionary.database.dbs.XmlExtractor;
import com.sap.dictionary.database.dbs.XmlMap;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.Expression;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.expressioneval.NamedValues;
import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.protocol.Table;
import com.sap.xmii.system.Logger;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.ETCKpiDimension;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ETCKpiUtil 
{
	private static Logger LOG = new Logger(ETCKpiUtil.class);

	/**
	 * Table name and column list used only by getInsertSQLForOpenSqlSystemTable; the order of
	 * colNames is the order in which callers must bind the five parameter markers.
	 */
	private static String systemTableName = "BC_DDDBTABLERT";
	private static String[] colNames =
	{ "NAME", "ACCESS", "TIMESTMP", "TYPE", "XMLVALUE" };
	public static int[] colTypes = new int[0];

	/**
	 * Length given for TAGID both in the CREATE TABLE text and in the dictionary column built by
	 * buildDbTableXML.
	 */
	private static int KEY_COLUMN_LENGTH = 19;
	
	/**
	 * Picks the JDBC getter from the column's SQL type: TINYINT, SMALLINT and BOOLEAN come back as
	 * Short, DECIMAL and NUMERIC as Double, and all date and time types as Timestamp. Binary and
	 * unlisted types throw LHException. The primitive getters return 0 for SQL NULL, so a null
	 * numeric column reads as zero.
	 */
	protected static Object getValue(ResultSet rs, int sqlType, String columnName) throws SQLException 
	{
		switch (sqlType) 
		{
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.BOOLEAN:
			return rs.getShort(columnName);
		case Types.INTEGER:
			return rs.getInt(columnName);
		case Types.BIGINT:
			return rs.getLong(columnName);
		case Types.REAL:
		case Types.FLOAT:
			return rs.getFloat(columnName);
		case Types.DOUBLE:
		case Types.DECIMAL:
		case Types.NUMERIC:
			return rs.getDouble(columnName);
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.CLOB:
			return rs.getString(columnName);
		case Types.TIMESTAMP:
		case Types.TIME:
		case Types.DATE:
			return rs.getTimestamp(columnName);
            case Types.LONGVARBINARY:
            case Types.BINARY:
            case Types.ARRAY:
            case Types.BLOB:
            default:
            	throw new LHException("INVALID_SQL_TYPE", sqlType);
		}
	}
	
	/**
	 * Binds one parameter marker and returns null on success, or a message when the value could
	 * not be converted, in which case NULL is bound instead. Only INTEGER, NUMERIC and DOUBLE are
	 * accepted; any other type throws LHException, which is not caught here.
	 */
	protected static String setValueBySQLColumnType(PreparedStatement pStmt, int marker, PrimitiveVariantData value, int sqlType)
			throws SQLException 
	{
		String msg = null;
		if (value == null)
		{
			LOG.info("Assigning Null For Column " + marker + " and SQL Type " + sqlType);
			pStmt.setNull(marker, sqlType);
			return msg;
		}
		try
		{
			switch (sqlType) 
			{
			case Types.INTEGER:
			{
				Integer intVal = value.intValue();
				if (intVal == null)
				{
					pStmt.setNull(marker, sqlType);
				} 
				else 
				{
					pStmt.setInt(marker, intVal);
				}
			}
			break;
			case Types.NUMERIC:
			case Types.DOUBLE:
			{	
				Double dbl = value.doubleValue();
				// A NaN double is stored as SQL NULL rather than passed to the driver.
				if (dbl == null || dbl.isNaN())
				{
					pStmt.setNull(marker, sqlType);
				} 
				else 
				{
					pStmt.setDouble(marker, dbl);
				}
			}
			break;
	
			case Types.BLOB:
			default:
				throw new LHException("INVALID_SQL_TYPE", sqlType);

			}
		}
		catch (DataConversionException ex)
		{
			// A conversion failure does not propagate; the caller must check the returned message
			// to notice it.
			msg = "ETCKpiUtils: Could Not Convert Value To Specified Type: " + value + ", " + sqlType;
			pStmt.setNull(marker, sqlType);
		}	
		return msg;
	}

	/**
	 * Lists TAGID first and then each dimension's mapped field name in list order, with one marker
	 * per column, so TAGID binds at marker 1 and dimensions from marker 2. Example: dimensions A
	 * and B give " INSERT INTO T (  TAGID, A , B )  VALUES (  ?,  ?  ,  ?  ) ". A dimension with
	 * an empty mapped name raises ETCValidationException.
	 */
	public static String buildInsertSQL(String tableName, List<ETCKpiDimension> dimensionList, boolean forMaintenance)
			throws ETCValidationException 
	{
		StringBuffer startInsert = new StringBuffer(" INSERT INTO " + tableName + " ( ");
		StringBuffer endInsert = new StringBuffer(" VALUES ( ");

		// TAGID takes a trailing comma only when dimension columns follow it, so an empty list
		// yields a single-column insert.
		if (dimensionList.size() > 0) 
		{
			startInsert.append(" TAGID, ");
			endInsert.append(" ?, ");
		} 
		else 
		{
			startInsert.append(" TAGID ");
			endInsert.append(" ? ");
		}
		int i = 0;
		for ( int j = 0; j < dimensionList.size(); j++ ) 
		{
			// The separator goes before every dimension except the first, because TAGID's comma
			// already precedes the first one.
			if (i > 0) 
			{
				startInsert.append(" , ");
				endInsert.append(" , ");
			}
			
			String mappedFieldName = dimensionList.get(i).getMappedFieldName();
			if (StringUtil.isNullOrEmpty(mappedFieldName)) 
			{
				throw new ETCValidationException("INVALID_MAPPED_NAME FOR KPI", dimensionList.get(i));
			}
			startInsert.append(mappedFieldName);
			endInsert.append(" ? ");
			i++;
		}
		startInsert.append(" ) ");
		endInsert.append(" ) ");
		
		return (startInsert.toString() + endInsert.toString());
	}

	/**
	 * Emits one column per attribute, typed through MDOUtilities for the given product, then a
	 * TAGID column. Key attributes keep their order in the PRIMARY KEY clause, with TAGID appended
	 * last. Example: key attribute X and plain attribute Y give "CREATE TABLE T (X <type> NOT NULL
	 * , Y <type>, TAGID <type> NOT NULL ,  PRIMARY KEY (X, TAGID)  )". With no key attributes
	 * there is no key clause and TAGID stays nullable.
	 */
	public static String buildCreateTableSQL(MDODefinition definition, String tableName, String productName) 
			throws ETCValidationException 
	{
		StringBuffer sql = new StringBuffer();
		List<MDOAttribute> attrs = definition.getAttributes();
		// A null or empty attribute list is rejected before any SQL is built.
		if (attrs == null || attrs.size() == 0) 
		{
			throw new ETCValidationException("NO_ATTRIBUTES_DEFINED");
		}
		List<String> primaryKeys = new ArrayList<String>();
		sql.append("CREATE TABLE ").append(tableName).append(" (");
		int n = attrs.size();
		for (int i = 0; i < n; i++) 
		{
			MDOAttribute attr = attrs.get(i);
			String columnName = attr.getMappedFieldName();
			if (StringUtil.isNullOrEmpty(columnName)) 
			{
				throw new ETCValidationException("Invalid Mapped Column Name For Attribute " + attr.getName());
			}
			int sqlType = attr.getSQLType();
			String columnType = MDOUtilities.getSQLDataType(sqlType, attr.getLength(), productName);
			if (i > 0) 
			{
				sql.append(", ");
			}
			sql.append(columnName);
			sql.append(" ").append(columnType);

			if (attr.isKey()) 
			{
				primaryKeys.add(columnName);
				if (productName.startsWith("DB2")) 
				{
					sql.append(" NOT NULL ");
				} 
				else 
				{
					sql.append(" NOT NULL ");
				}
			}
		}
		String guidColumnType = MDOUtilities.getSQLDataType(Types.BIGINT, KEY_COLUMN_LENGTH, productName);
		// TAGID is marked NOT NULL only when it becomes part of the primary key.
		sql.append(", TAGID ").append(guidColumnType).append(primaryKeys.size() > 0 ? " NOT NULL " : " ");

		// TAGID joins the key only when some attribute is already a key column.
		if (primaryKeys.size() > 0) 
		{
			primaryKeys.add("TAGID");
		}

		if (primaryKeys.size() > 0) 
		{
			sql.append(", ");
			sql.append(" PRIMARY KEY (");
			int n1 = primaryKeys.size();
			for (int i = 0; i < n1; i++) 
			{
				if (i > 0) 
				{
					sql.append(", ");
				}
				sql.append(primaryKeys.get(i));
			}
			sql.append(") ");
		}
		
		sql.append(" )");
		return sql.toString();
	}
	
	/**
	 * Multiplies the length by the type's byte factor when it has one, then maps the type through
	 * getDBSqlType. A CLOB gets length 0 and a FLOAT is capped at 64. The name is upper-cased with
	 * the English locale, so the result does not depend on the default locale.
	 */
	private static DbColumn createColumn(DbFactory factory, String columnName, int length, int index, int sqlType,
			boolean isNotNull, String defaultValue) throws Exception 
	{
		JavaSqlTypeInfo javaSqlTypeInfo = factory.getJavaSqlTypes().getInfo(sqlType);
		length = javaSqlTypeInfo.hasByteFactor() ? (length * javaSqlTypeInfo.getByteFactor()) : length;
		sqlType = getDBSqlType(sqlType, length);
		
		if (sqlType == Types.CLOB) 
		{
			length = 0;
		} 
		else if (sqlType == Types.FLOAT && length > 64) 
		{
			length = 64;
		}
		
		return factory.makeDbColumn(columnName.toUpperCase(Locale.ENGLISH), index, sqlType, "", length, 0, isNotNull,
				defaultValue);
	}

	
	/**
	 * Each dimension becomes a nullable VARCHAR of its value length at positions 1..n, followed by
	 * TAGID as a NOT NULL BIGINT at position n+1 and as the only primary key column. For example,
	 * three dimensions put TAGID at index 4. No time index is requested. Validation errors pass
	 * through unchanged; any other failure is wrapped as COULD_NOT_CREATE_DATASET.
	 */
	public static DbTable buildDbTableXML(Connection connection, List<ETCKpiDimension> dimensionList, String tableName,
			boolean forUpdate, boolean forMaintenance) throws ETCValidationException 
	{
		DbTable table = null;
		try
		{
			DatabaseMetaData md = connection.getMetaData();
			String productName = md.getDatabaseProductName();


			int n = 0;
			List<DbIndexColumnInfo> primaryKeys = new ArrayList<DbIndexColumnInfo>();
			DbFactory factory = new DbFactory(connection);
			DbColumns dbColumns = factory.makeDbColumns();

			int i = 0;
			
			n = dimensionList.size();
			
 			// The counter is declared outside the loop, so after it ends i equals n and sets
 			// TAGID's position.
 			for (; i < n; i++) 
			{
				String columnName = dimensionList.get(i).getMappedFieldName();
				int colLength = dimensionList.get(i).getValueLength();
				DbColumn column = createColumn(factory, columnName, colLength, i + 1, Types.VARCHAR, false, null);
				dbColumns.add(column);
			}
 		
 			
			DbColumn column = createColumn(factory, "TAGID", KEY_COLUMN_LENGTH, i + 1, Types.BIGINT, true, null);
			dbColumns.add(column);
			
			primaryKeys.add(new DbIndexColumnInfo("TAGID", true));
			table = createTable(factory, tableName, dbColumns, primaryKeys, productName, false, false);
		}
		catch (ETCValidationException e) 
		{
			throw e;
		} 
		catch (Exception e) 
		{
			throw new ETCValidationException("COULD_NOT_CREATE_DATASET", e);
		}
		return table;
	}

	/**
	 * The column count and width checks run on the table before any key or index is attached. The
	 * key list is cast to a raw ArrayList, so the caller must pass an ArrayList.
	 */
	private static DbTable createTable(DbFactory factory, String tableName, DbColumns dbColumns,
			List<DbIndexColumnInfo> primaryKeys, String dbProductName, boolean hasTimeFields, boolean hasQuarterColumn)
			throws Exception 
	{
		DbTable table = factory.makeTable();
		table.setName(tableName);
		table.setColumns(dbColumns);

		if (!dbColumns.checkNumber()) 
		{
			throw new ETCValidationException("INVALID_NO_OF_COLUMNS", dbProductName);
		}
		if (!table.checkWidth()) 
		{
			throw new ETCValidationException("INVALID_COLUMN_WIDTH", dbProductName); 
		}

		if (primaryKeys != null && primaryKeys.size() > 0) 
		{
			DbPrimaryKey primaryKey = factory.makePrimaryKey();
			primaryKey.setColumnNames((ArrayList) primaryKeys);
			table.setPrimaryKey(primaryKey);
		}

		// When requested, adds one index named tableName + "TIME_INDEX" over the hour, day, week,
		// month and year columns, plus the quarter column when hasQuarterColumn is set.
		if (hasTimeFields) 
		{
			ArrayList<DbIndexColumnInfo> columns = new ArrayList<DbIndexColumnInfo>();

			columns.add(new DbIndexColumnInfo("KPI_HOUR", false));
			columns.add(new DbIndexColumnInfo("KPI_DAY", false));
			columns.add(new DbIndexColumnInfo("KPI_WEEK", false));
			columns.add(new DbIndexColumnInfo("KPI_MONTH", false));
			columns.add(new DbIndexColumnInfo("KPI_YEAR", false));
			if (hasQuarterColumn) 
			{
				columns.add(new DbIndexColumnInfo("KPI_QUARTER", false));
			}

			DbIndex index = factory.makeIndex(tableName, tableName + "TIME_INDEX");
			DbIndexes indexes = factory.makeIndexes();
			index.setContent(false, columns);
			indexes.add(index);
			table.setIndexes(indexes);
		}
		
		if (primaryKeys != null && primaryKeys.size() > 0) 
		{
			// Round-trip through XML so the primary key carries the table name
			StringWriter swriter = new StringWriter();
			PrintWriter writer = new PrintWriter(swriter);
			table.writeCommonContentToXmlFile(writer, "");
			String XMLStr = swriter.toString();
			XMLStr = populateTableNameForPrimaryKey(XMLStr, tableName);
			XmlMap tableMap = new XmlExtractor().map(new InputSource(new StringReader(XMLStr)));
			// The table returned to the caller is this one, rebuilt from the patched XML, and the
			// primary key width is checked only on it.
			table = factory.makeTable(tableName);
			table.setCommonContentViaXml(tableMap);
			if (!table.getPrimaryKey().checkWidth()) 
			{
				throw new ETCValidationException("INVALID_PRIMARY_KEY_WIDTH", dbProductName); 
			}
		}
		return table;
	}
	
	/**
	 * Maps BOOLEAN to INTEGER, turns a character type with negative length into CLOB, and turns
	 * CHAR with a length into VARCHAR; every other type passes through. Examples: (VARCHAR, -1)
	 * becomes CLOB, (CHAR, 10) becomes VARCHAR, and (BIGINT, 19) stays BIGINT.
	 */
	private static int getDBSqlType(int sqlType, int length) 
	{
		if (sqlType == Types.BOOLEAN) 
		{
			return Types.INTEGER;
		} 
		else if ((sqlType == Types.CHAR || sqlType == Types.LONGVARCHAR || sqlType == Types.VARCHAR) && length < 0) 
		{
			// character columns without a length become CLOBs
			return Types.CLOB;
		} 
		else if (sqlType == Types.CHAR) 
		{
			return Types.VARCHAR;
		} 
		else 
		{
			return sqlType;
		}
	}
	
	/**
	 * Serializes the document with a default transformer. On any failure it prints the stack trace
	 * and returns null.
	 */
	public static String outputXMLDoc(Document doc) 
	{
		String sResult = null;
		try 
		{
			StringWriter SW = new StringWriter();
			Transformer outerXmlTransformer = FactoryManager.createTransformerFactory().newTransformer();
			DOMSource nodeSource = new DOMSource(doc);
			StreamResult streamResult = new StreamResult(SW);
			outerXmlTransformer.transform(nodeSource, streamResult);
			SW.flush();
			sResult = SW.toString();
			SW.close();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		return sResult;
	}

	/**
	 * Sets the text of every direct child named "tabname" under the first primary-key element to
	 * the given table name, then returns the re-serialized document. It requires at least one
	 * primary-key element; otherwise item(0) is null and a NullPointerException follows.
	 */
	private static String populateTableNameForPrimaryKey(String XMLStr, String MDOTableName) throws Exception
	{
		Document doc = XMLHandler.createDocument(XMLStr);
		System.out.println(outputXMLDoc(doc));
		NodeList primaryKeyTag = doc.getElementsByTagName("primary-key");
		NodeList primaryKeyTagChilds = primaryKeyTag.item(0).getChildNodes();
		int size = primaryKeyTagChilds.getLength();
		Node primaryKeyTagChild = null;
		for (int i=0;i<size;i++) 
		{
			primaryKeyTagChild = primaryKeyTagChilds.item(i);
			if (primaryKeyTagChild.getNodeName().equals("tabname")) 
			{
				primaryKeyTagChild.setTextContent(MDOTableName);
			}
		}	
		System.out.println(outputXMLDoc(doc));
		return outputXMLDoc(doc);
	}
	
	public static String buildCheckTableExistSQL(String MDOTableName, String productName)
    {
    	StringBuffer sql = new StringBuffer();
    	// A product name containing "Oracle" gets a COUNT(*) query, and any other product gets
    	// "select top 1 *". The table name is appended unquoted.
    	if(productName.indexOf("Oracle") > -1){
    		sql.append("SELECT COUNT(*) FROM ");
    	}else{
    		sql.append("select top 1 * from ");
    	}        
        sql.append(MDOTableName);
        return sql.toString();
    }
	
	public static String buildCheckTableExistOpenSQL(String MDOTableName)
    {
    	StringBuffer sql = new StringBuffer();
        sql.append("SELECT COUNT(*) FROM ");
        sql.append(MDOTableName);
        return sql.toString();
    }
	
	public static boolean checkIfConnectionSupportsBatchUpdates(Connection con) 
	{
		// Returns false for a null connection or any metadata failure, after logging it, so
		// callers never see an exception.
		if (con == null) 
		{
			return false;
		}
		boolean supportsBatchUpdates = false;
		try 
		{
			DatabaseMetaData dmd = con.getMetaData();
			supportsBatchUpdates = dmd.supportsBatchUpdates();
			return supportsBatchUpdates;
		} 
		catch (SQLException e) 
		{
			LOG.error(e);
			return false;
		} 
		catch (Throwable t) 
		{
			LOG.error(t);
			return false;
		}
	}

	/**
	 * Produces INSERT INTO "BC_DDDBTABLERT" ("NAME","ACCESS","TIMESTMP","TYPE","XMLVALUE") values
	 * (?,?,?,?,?) with quoted identifiers. The loop breaks at the last column so no trailing comma
	 * is added.
	 */
	public static String getInsertSQLForOpenSqlSystemTable() throws SQLException 
	{

		int colCnt = colNames.length;

		String statementText = "INSERT INTO \"" + systemTableName + "\" (&) values (&)";
		String fields = "";
		String values = "";

		for (int i = 0; i < colCnt; i++) 
		{
			fields = fields + "\"" + colNames[i] + "\"";
			values = values + "?";
			if (i == colCnt - 1)
				break;
			fields = fields + ",";
			values = values + ",";
		}

		// The first call fills the first '&'; the second call finds the next one, which works
		// because the field list itself contains no '&'.
		statementText = concat(statementText, fields);
		statementText = concat(statementText, values);

		return statementText;
	}
	
	// Replaces the first '&' placeholder in text
	private static String concat(String text, String replaceString) 
	{
		// When the text has no '&', indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		int position = text.indexOf('&');
		return text.substring(0, position) + replaceString + text.substring(position + 1, text.length());
	}
	
	/**
	 * Scans the exception message line by line and stops at the first line containing "sap-Error",
	 * or containing "dbs-Error" together with the table name. It returns the text from 8
	 * characters after "-Error", so the six letters plus two more are skipped, with the table name
	 * replaced by the MDO name. Example: "dbs-Error: table T1 exists" yields "table MyMDO exists"
	 * for table T1 and MDO MyMDO. Without a match the whole message is returned.
	 */
	public static String getActualErrorMessage(JddRuntimeException exception, String MDOTableName, String MDOName) 
	{
		String message = exception.getMessage();
		StringBuffer errorMessages = new StringBuffer();
		try 
		{
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					new ByteArrayInputStream(message.getBytes("UTF-8")), "UTF-8"));
			String line;
			while ((line = rd.readLine()) != null) 
			{
				if (line.contains("sap-Error")
						|| (line.contains("dbs-Error") && line.contains(MDOTableName))) 
				{
					message = line.substring(line.indexOf("-Error") + 8);
					// replaceAll treats the table name as a regular expression, so regex
					// characters in it change what is matched.
					message = message.replaceAll(MDOTableName, MDOName);
					errorMessages.append(line).append("\n");
					return message;
				}
			}
		} 
		catch (Exception e) 
		{
			LOG.error("Error in reading the actual error message " + " while throwing JddRuntimeException ");
		}
		return message;
	}
	
	/**
	 * For each result column whose source name appears in the expression, removes AND, and, or, OR
	 * and operator or punctuation characters from the name, rewrites the expression to use the
	 * cleaned name, and binds that variable to the column's data. Example: source "Temp-1" in
	 * "Temp-1 * 2" becomes variable Temp1 in "Temp1 * 2".
	 */
	protected static VariantData evalFunction(String Expr, Table table) throws ExpressionException, DataConversionException 
	{
		String expression = Expr;
		NamedValues values = new NamedValues();

		try 
		{
			Iterator<MetaData> iterator = table.getMetaData().iterator();
			while(iterator.hasNext()) 
			{
				MetaData meta = iterator.next();
				String columnName = meta.getColumnName();
				String sourceColumnName = meta.getSourceColumn();

				if (expression.contains(sourceColumnName)) 
				{
					// strip operator characters so the column name is a valid variable name
					String refactoredColumnName = sourceColumnName.replaceAll("AND|and|or|OR|[>|<|>=|<=|=|!=|&|\\||\\+|\\-|\\*|/|%|!|^|(|)|,|#|\\.| ]+", "");
					expression = expression.replace(sourceColumnName, refactoredColumnName);
					values.addVariable(refactoredColumnName, new VariantData(table.getData(columnName)));
				}
			}
		} 
		catch (DataConversionException e) 
		{
			// Binding errors are only logged, so evaluation still runs with whatever variables
			// were bound before the failure.
			LOG.error("Data Conversion Exception while evaluating Function : " + expression);
    	}
		catch (Exception e) 
		{
			LOG.error(" Exception while evaluating Function" , e);
		}

		// Loading and evaluation sit outside the try, so expression errors propagate to the
		// caller.
		Expression expr = ExpressionLoader.load(expression);
		return expr.evaluate(values);
	}
}
