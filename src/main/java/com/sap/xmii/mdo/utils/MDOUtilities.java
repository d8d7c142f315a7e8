/*
 * Converts MDO definitions between MDODefinition objects and their JSON and XML forms. It also
 * validates definitions, lifecycle tasks and joins, and compares an edited definition with its
 * saved version to decide what must happen to the cache. The static initializer builds
 * per-database tables that map JDBC type codes to column type strings, and getSQLDataType reads
 * them. xmlToDefinition reads back the elements that definitionToXML writes, and getNewAttributeId
 * fills in attribute ids left at zero. validateMDODefinition reports problems by throwing,
 * checkColumnMappings by returning a result object and validateJoins by returning a message list,
 * while buildJoinQuery turns validated joins into a FROM clause with generated aliases.
 */
package com.sap.xmii.mdo.utils;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.connectors.KPI.KPIUtils;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.templates.Join;
import com.sap.xmii.Illuminator.templates.JoinCondition;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.Illuminator.templates.TemplateType;
import com.sap.xmii.applet.dialogs.ColumnDescribedItem;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.mdo.core.DynamicInputParameter;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDOCustomComparator;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.core.MDOIndex;
import com.sap.xmii.mdo.core.MDORuntimeException;
import com.sap.xmii.mdo.core.MDOTaskInfo;
import com.sap.xmii.mdo.core.MDOValidationException;
import com.sap.xmii.mdo.core.ObjectMeta;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.mdo.dao.MDOStoreDAO;
import com.sap.xmii.odatamodeller.core.OdataModellerManager;
import com.sap.xmii.odatamodeller.processor.core.OdataValidationException;
import com.sap.xmii.scheduler.CronException;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.xacute.actions.illuminator.shared.IlluminatorTemplateHandler;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.NameValuePair;
import com.sap.xmii.xacute.core.NameValuePairList;
import com.sap.xmii.xacute.scheduler.TaskInfo;

import java.awt.Point;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.xalan.xsltc.runtime.Operators;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static members; the one shared state is the type table filled once in the static
 * initializer and the logger.
 */
public class MDOUtilities {

	/**
	 * Most methods log through this logger; getTaskList, checkKeyCombination and getJoinsList
	 * report parse or execution failures through ConsoleLogger instead.
	 */
	public static Logger LOG = new Logger(MDOUtilities.class);

	/**
	 * Default column length
	 * 
	 */
	public static final int DEFAULT_COLUMN_LENGTH = 100;

	/**
	 * This map contains the SQL data type mappings
	 * 
	 */
	private static Map<String, Map<Integer, String>> columnTypes;

	/**
	 * getSQLDataType reduces a database product name to one of these four keys before it looks up
	 * a type table. MAXDB_DB_KEY is matched only when the product name is exactly "SAP DB",
	 * because no normalization branch maps any other name to it.
	 */
	private static final String MSSQL_DB_KEY = "MS SQL";
	private static final String ORACLE_DB_KEY = "Oracle";
	private static final String DB2_DB_KEY = "DB2";
	private static final String MAXDB_DB_KEY = "SAP DB";

	static {
		// Entries that map to null behave exactly like absent codes under Map.get, so
		// getSQLDataType falls through to its string fallback for them. On Oracle, wide and exact
		// numerics become NUMBER and all three character codes become VARCHAR.
		Map<Integer, String> oracleColumnTypes = new HashMap<Integer, String>();
		oracleColumnTypes.put(2003, null); // ARRAY
		oracleColumnTypes.put(-2, null); // BINARY
		oracleColumnTypes.put(-4, null); // LONGVARBINARY
		oracleColumnTypes.put(2004, null); // BLOB
		oracleColumnTypes.put(Types.CHAR, "VARCHAR");
		oracleColumnTypes.put(Types.LONGVARCHAR, "VARCHAR");
		oracleColumnTypes.put(Types.VARCHAR, "VARCHAR");
		oracleColumnTypes.put(Types.CLOB, "CLOB");
		oracleColumnTypes.put(Types.TINYINT, "SMALLINT");
		oracleColumnTypes.put(Types.SMALLINT, "SMALLINT");
		oracleColumnTypes.put(Types.INTEGER, "INTEGER");
		oracleColumnTypes.put(Types.BIGINT, "NUMBER");
		oracleColumnTypes.put(Types.REAL, "REAL");
		oracleColumnTypes.put(Types.FLOAT, "REAL");
		oracleColumnTypes.put(Types.DOUBLE, "NUMBER");
		oracleColumnTypes.put(Types.DECIMAL, "NUMBER");
		oracleColumnTypes.put(Types.NUMERIC, "NUMBER");
		oracleColumnTypes.put(Types.BIT, "NUMBER");
		oracleColumnTypes.put(Types.BOOLEAN, "NUMBER");
		oracleColumnTypes.put(Types.DATE, "DATE");
		oracleColumnTypes.put(Types.TIME, "TIME");
		oracleColumnTypes.put(Types.TIMESTAMP, "TIMESTAMP");

		// MS SQL table, which is also the default when the product is empty, unrecognized or
		// contains "Microsoft". Character codes become NVARCHAR, CLOB becomes NTEXT, every
		// fractional or decimal code becomes FLOAT(53), BIT and BOOLEAN become BIT, and TIMESTAMP
		// becomes DATETIME.
		Map<Integer, String> msSQLDataTypes = new HashMap<Integer, String>();
		msSQLDataTypes.put(2003, null); // ARRAY
		msSQLDataTypes.put(-2, null); // BINARY
		msSQLDataTypes.put(-4, null); // LONGVARBINARY
		msSQLDataTypes.put(2004, null); // BLOB
		msSQLDataTypes.put(Types.CHAR, "NVARCHAR");
		msSQLDataTypes.put(Types.LONGVARCHAR, "NVARCHAR");
		msSQLDataTypes.put(Types.VARCHAR, "NVARCHAR");
		msSQLDataTypes.put(Types.CLOB, "NTEXT");
		msSQLDataTypes.put(Types.TINYINT, "SMALLINT");
		msSQLDataTypes.put(Types.SMALLINT, "SMALLINT");
		msSQLDataTypes.put(Types.INTEGER, "INT");
		msSQLDataTypes.put(Types.BIGINT, "BIGINT");

		msSQLDataTypes.put(Types.REAL, "FLOAT(53)");
		msSQLDataTypes.put(Types.FLOAT, "FLOAT(53)");
		msSQLDataTypes.put(Types.DOUBLE, "FLOAT(53)");
		msSQLDataTypes.put(Types.DECIMAL, "FLOAT(53)");
		msSQLDataTypes.put(Types.NUMERIC, "FLOAT(53)");

		msSQLDataTypes.put(Types.BIT, "BIT");
		msSQLDataTypes.put(Types.BOOLEAN, "BIT");
		msSQLDataTypes.put(Types.DATE, "DATE");
		msSQLDataTypes.put(Types.TIME, "TIME");
		msSQLDataTypes.put(Types.TIMESTAMP, "DATETIME");

		// DB2 table: numerics follow the MS SQL table, but strings map to VARCHAR and CLOB, and
		// BIT and BOOLEAN are stored as SMALLINT.
		Map<Integer, String> db2DataTypes = new HashMap<Integer, String>();
		db2DataTypes.put(2003, null); // ARRAY
		db2DataTypes.put(-2, null); // BINARY
		db2DataTypes.put(-4, null); // LONGVARBINARY
		db2DataTypes.put(2004, null); // BLOB
		db2DataTypes.put(Types.CHAR, "VARCHAR");
		db2DataTypes.put(Types.LONGVARCHAR, "VARCHAR");
		db2DataTypes.put(Types.VARCHAR, "VARCHAR");
		db2DataTypes.put(Types.CLOB, "CLOB");
		db2DataTypes.put(Types.TINYINT, "SMALLINT");
		db2DataTypes.put(Types.SMALLINT, "SMALLINT");
		db2DataTypes.put(Types.INTEGER, "INT");
		db2DataTypes.put(Types.BIGINT, "BIGINT");
		db2DataTypes.put(Types.REAL, "FLOAT(53)");
		db2DataTypes.put(Types.FLOAT, "FLOAT(53)");
		db2DataTypes.put(Types.DOUBLE, "FLOAT(53)");
		db2DataTypes.put(Types.DECIMAL, "FLOAT(53)");
		db2DataTypes.put(Types.NUMERIC, "FLOAT(53)");
		db2DataTypes.put(Types.BIT, "SMALLINT");
		db2DataTypes.put(Types.BOOLEAN, "SMALLINT");
		db2DataTypes.put(Types.DATE, "DATE");
		db2DataTypes.put(Types.TIME, "TIME");
		db2DataTypes.put(Types.TIMESTAMP, "TIMESTAMP");

		// The MaxDB table differs from the others by mapping BIGINT to INT and giving BIT and
		// BOOLEAN a BOOLEAN column.
		Map<Integer, String> maxDBDataTypes = new HashMap<Integer, String>();
		maxDBDataTypes.put(2003, null); // ARRAY
		maxDBDataTypes.put(-2, null); // BINARY
		maxDBDataTypes.put(-4, null); // LONGVARBINARY
		maxDBDataTypes.put(2004, null); // BLOB
		maxDBDataTypes.put(Types.CHAR, "NVARCHAR");
		maxDBDataTypes.put(Types.LONGVARCHAR, "NVARCHAR");
		maxDBDataTypes.put(Types.VARCHAR, "NVARCHAR");
		maxDBDataTypes.put(Types.CLOB, "CLOB");
		maxDBDataTypes.put(Types.TINYINT, "SMALLINT");
		maxDBDataTypes.put(Types.SMALLINT, "SMALLINT");
		maxDBDataTypes.put(Types.INTEGER, "INT");
		maxDBDataTypes.put(Types.BIGINT, "INT");
		maxDBDataTypes.put(Types.REAL, "FLOAT(53)");
		maxDBDataTypes.put(Types.FLOAT, "FLOAT(53)");
		maxDBDataTypes.put(Types.DOUBLE, "FLOAT(53)");
		maxDBDataTypes.put(Types.DECIMAL, "FLOAT(53)");
		maxDBDataTypes.put(Types.NUMERIC, "FLOAT(53)");
		maxDBDataTypes.put(Types.BIT, "BOOLEAN");
		maxDBDataTypes.put(Types.BOOLEAN, "BOOLEAN");
		maxDBDataTypes.put(Types.DATE, "DATE");
		maxDBDataTypes.put(Types.TIME, "TIME");
		maxDBDataTypes.put(Types.TIMESTAMP, "TIMESTAMP");

		// Filled only here and only read afterwards; keys are the four product keys above.
		columnTypes = new HashMap<String, Map<Integer, String>>();
		columnTypes.put(ORACLE_DB_KEY, oracleColumnTypes);
		columnTypes.put(MSSQL_DB_KEY, msSQLDataTypes);
		columnTypes.put(DB2_DB_KEY, db2DataTypes);
		columnTypes.put(MAXDB_DB_KEY, maxDBDataTypes);
	}

	/**
	 * Convert a MDO definition into a JSON String
	 */
	public static final String definitionToJSON(MDODefinition definition) throws Exception {

		// Writes JSON by hand with createNameValuePair, so every scalar, numbers and booleans
		// included, comes out as a quoted string. The shape is { "MDODefinition" : { ... } }.
		StringBuffer jsonOutput = new StringBuffer();

		// Ensure there is a MDO Definition
		if (definition == null) {
			throw new Exception("No definition found");
		}
		// DataProvider is always written first, even when empty. That is why every later member
		// can simply prefix itself with ", ".
		jsonOutput.append("{ ");

		jsonOutput.append("\"");
		jsonOutput.append("MDODefinition");
		jsonOutput.append("\"");

		jsonOutput.append(" : ");
		jsonOutput.append("{ ");

		// Create the data provider
		jsonOutput.append(createNameValuePair("DataProvider", definition.getDataProvider()));

		// Create the data provider class
		String dsClass = definition.getDataProviderClass();
		// The provider class, output parameter, persistence mode and log level are each written
		// only when present, and each carries its own leading separator.
		if (!StringUtil.isNullOrEmpty(dsClass)) {
			jsonOutput.append(", ");
			jsonOutput.append(createNameValuePair("DataProviderClass", definition.getDataProviderClass()));
		}

		// Create the transaction output parameter
		String trxOutputParam = definition.getTransactionOutputParameter();
		if (!StringUtil.isNullOrEmpty(trxOutputParam)) {
			jsonOutput.append(", ");
			jsonOutput.append(createNameValuePair("TransactionOutputParameter", definition.getTransactionOutputParameter()));
		}

		// Create the persistence mode
		PersistenceType trxPersistenceMode = definition.getPersistenceMode();
		if (trxPersistenceMode != null) {
			jsonOutput.append(", ");
			jsonOutput.append(createNameValuePair("PersistenceMode", definition.getPersistenceMode().getName()));
		}

		// Create the logging level
		LogLevel trxLogLevel = definition.getLogLevel();
		if (trxLogLevel != null) {
			jsonOutput.append(", ");
			jsonOutput.append(createNameValuePair("LogLevel", definition.getLogLevel().getText()));
		}

		// Create the transaction attribute mode
		jsonOutput.append(", ");
		// Always written; String.valueOf gives "true" or "false".
		jsonOutput.append(createNameValuePair("TransactionAttributeMode", String.valueOf(definition.getTransactionAttributeMode())));

		jsonOutput.append(", ");
		int mode = definition.getMode();
		// Uses the same mode names, Persist, OnDemand and Joined, that definitionToXML writes and
		// xmlToDefinition parses.
		switch (mode) {
		case MDOConstants.PERSISTED_DATA_MODE:
			jsonOutput.append(createNameValuePair("Mode", "Persist"));
			break;

		case MDOConstants.ON_DEMAND_MODE:
			jsonOutput.append(createNameValuePair("Mode", "OnDemand"));
			break;

		case MDOConstants.JOINED_MODE:
			jsonOutput.append(createNameValuePair("Mode", "Joined"));
			break;
		}
		// Joined mode only. The MDO list, connector and filter expression are always written in
		// this mode; locations and joins are written only when non-empty.
		if (mode == MDOConstants.JOINED_MODE) {
			// List
			jsonOutput.append(", ");
			jsonOutput.append(createNameValuePair("MDOList", definition.getSelectedMDOList()));
			// Connector
			jsonOutput.append(", ");
			jsonOutput.append(createNameValuePair("MDOConnector", definition.getSelectedMDOConnector().toString()));
			jsonOutput.append(", ");
			jsonOutput.append(createNameValuePair("FilterExpr", definition.getFilterExpression()));
			// Locations
			if (definition.getMdoLocationMap().size() > 0) {
				jsonOutput.append(", ");
				jsonOutput.append("\"MDOLocations\"");

				jsonOutput.append(" : ");
				jsonOutput.append("{ ");

				jsonOutput.append("\"MDOLocation\"");

				jsonOutput.append(" : ");
				jsonOutput.append("[ ");
				// The counter places commas between entries but not after the last one. With three
				// locations, commas follow the first and second only.
				int indexForLocation = 0;
				for (String key : definition.getMdoLocationMap().keySet()) {
					indexForLocation++;
					Point mdoCoordinate = definition.getMdoLocationMap().get(key);
					jsonOutput.append("{ ");
					jsonOutput.append(createNameValuePair("MDOName", key));
					// A null Point writes just the name. This matches the XML form, where missing
					// coordinates are read back as a null Point.
					if (mdoCoordinate != null) {
						jsonOutput.append(", ");
						jsonOutput.append(createNameValuePair("XCoordinate", "" + mdoCoordinate.x));
						jsonOutput.append(", ");
						jsonOutput.append(createNameValuePair("YCoordinate", "" + mdoCoordinate.y));
					}
					jsonOutput.append(" }");
					if (indexForLocation != definition.getMdoLocationMap().size()) {
						jsonOutput.append(", ");
					}
				}
				jsonOutput.append(" ]");
				jsonOutput.append(" }");
			}

			// Each join is serialized by Join.toJSON and separated by ", ", except after the final
			// index.
			if (definition.getJoinsList().size() > 0) {

				jsonOutput.append(", ");
				jsonOutput.append("\"Joins\"");

				jsonOutput.append(" : ");
				jsonOutput.append("{ ");

				jsonOutput.append("\"Join\"");

				jsonOutput.append(" : ");
				jsonOutput.append("[ ");
				for (int joinIndex = 0; joinIndex < definition.getJoinsList().size(); joinIndex++) {
					Join join = definition.getJoinsList().get(joinIndex);
					jsonOutput.append(join.toJSON());
					if (joinIndex != definition.getJoinsList().size() - 1) {
						jsonOutput.append(", ");
					}
				}
				jsonOutput.append(" ]");
				jsonOutput.append(" }");
			}
		}
		// Display attributes
		jsonOutput.append(", ");
		jsonOutput.append("\"MDOAttributes\"");

		jsonOutput.append(" : ");
		jsonOutput.append("{ ");
		// The mapping type is written as its integer value inside the MDOAttributes object, ahead
		// of the attribute array.
		jsonOutput.append(createNameValuePair("SourceMapping", String.valueOf(definition.getMappingType())));

		// The MDOAttribute array is omitted entirely when the definition has no attributes,
		// leaving only SourceMapping.
		if (definition.getAttributes().size() > 0) {
			jsonOutput.append(", ");
			jsonOutput.append("\"MDOAttribute\"");

			jsonOutput.append(" : ");
			jsonOutput.append("[ ");

			int indexAttribute = 0;
			Iterator<MDOAttribute> iter = definition.getAttributes().iterator();
			while (iter.hasNext()) {
				indexAttribute++;
				MDOAttribute attr = iter.next();
				jsonOutput.append(attr.toJSON());
				if (indexAttribute != definition.getAttributes().size()) {
					jsonOutput.append(", ");
				}
			}
			jsonOutput.append(" ]");
		}

		jsonOutput.append(" }");

		// Metadata
		jsonOutput.append(", ");
		// The metadata JSON is appended as-is after a bare separator, so ObjectMeta.toJSON has to
		// supply a complete member, key included.
		jsonOutput.append(definition.getMetaData().toJSON());

		// Display template
		jsonOutput.append(", ");
		jsonOutput.append("\"DisplayTemplate\"");

		jsonOutput.append(" : ");
		jsonOutput.append("{ ");

		// The DisplayTemplate object is always present, as {} when no template name is set. Its
		// inputs are written only alongside a name, unlike the XML form, which writes inputs
		// regardless.
		if (!StringUtil.isNullOrEmpty(definition.getDisplayTemplate())) {
			jsonOutput.append(createNameValuePair("Name", definition.getDisplayTemplate()));

			// Display template parameters
			if (definition.getDisplayTemplateInputs() != null && definition.getDisplayTemplateInputs().size() > 0) {
				jsonOutput.append(", ");
				jsonOutput.append("\"DisplayTemplateInput\"");

				jsonOutput.append(" : ");
				jsonOutput.append("[ ");

				int displayTemplateInputIndex = 0;
				Iterator<Entry<String, PrimitiveVariantData>> displayTemplateInputIter = definition.getDisplayTemplateInputs().entrySet().iterator();
				while (displayTemplateInputIter.hasNext()) {
					displayTemplateInputIndex++;
					Entry<String, PrimitiveVariantData> entry = displayTemplateInputIter.next();
					jsonOutput.append("{ ");
					jsonOutput.append(createNameValuePair("Name", entry.getKey()));
					jsonOutput.append(", ");
					// Each input value is dereferenced directly, so the input map must hold no
					// null values.
					jsonOutput.append(createNameValuePair("Value", entry.getValue().stringValue()));
					jsonOutput.append(" }");
					if (displayTemplateInputIndex != definition.getDisplayTemplateInputs().size()) {
						jsonOutput.append(", ");
					}
				}
				jsonOutput.append(" ]");
			}
		}

		jsonOutput.append(" }");

		// Query template
		jsonOutput.append(", ");
		jsonOutput.append("\"QueryTemplate\"");

		jsonOutput.append(" : ");
		jsonOutput.append("{ ");

		if (!StringUtil.isNullOrEmpty(definition.getQueryTemplate())) {
			jsonOutput.append(createNameValuePair("Name", definition.getQueryTemplate()));

			// Query template parameters
			if (definition.getQueryTemplateInputs() != null && definition.getQueryTemplateInputs().size() > 0) {
				jsonOutput.append(", ");
				jsonOutput.append("\"QueryTemplateInput\"");

				jsonOutput.append(" : ");
				jsonOutput.append("[ ");

				int queryTemplateInputIndex = 0;
				Iterator<Entry<String, PrimitiveVariantData>> queryTemplateInputIter = definition.getQueryTemplateInputs().entrySet().iterator();
				while (queryTemplateInputIter.hasNext()) {
					queryTemplateInputIndex++;
					Entry<String, PrimitiveVariantData> entry = queryTemplateInputIter.next();
					jsonOutput.append("{ ");
					jsonOutput.append(createNameValuePair("Name", entry.getKey()));
					jsonOutput.append(", ");
					jsonOutput.append(createNameValuePair("Value", entry.getValue().stringValue()));
					jsonOutput.append(" }");
					if (queryTemplateInputIndex != definition.getQueryTemplateInputs().size()) {
						jsonOutput.append(", ");
					}
				}
				jsonOutput.append(" ]");
			}
		}
		jsonOutput.append(" }");

		// Security roles
		jsonOutput.append(", ");
		jsonOutput.append(createNameValuePair("ReaderRoles", definition.getReaderRoles()));
		jsonOutput.append(", ");
		jsonOutput.append(createNameValuePair("WriterRoles", definition.getWriterRoles()));

		// Customization
		jsonOutput.append(", ");
		jsonOutput.append("\"Customization\"");

		jsonOutput.append(" : ");
		jsonOutput.append("{ ");

		// Entries with empty keys are skipped, and null values are written as an empty string.
		if (definition.getCustomizationParameters() != null) {
			jsonOutput.append("\"CustomizationParameter\"");

			jsonOutput.append(" : ");
			jsonOutput.append("[ ");

			int custParamIndex = 0;
			Iterator<Entry<String, VariantData>> custParamIter = definition.getCustomizationParameters().entrySet().iterator();
			while (custParamIter.hasNext()) {
				custParamIndex++;
				Entry<String, VariantData> entry = custParamIter.next();
				if (!StringUtil.isNullOrEmpty(entry.getKey())) {
					jsonOutput.append("{ ");
					jsonOutput.append(createNameValuePair("Name", entry.getKey()));
					jsonOutput.append(", ");
					jsonOutput.append(createNameValuePair("Value", ((entry.getValue() != null) ? entry.getValue().stringValue() : "")));
					jsonOutput.append(" }");
					if (custParamIndex != definition.getCustomizationParameters().size()) {
						jsonOutput.append(", ");
					}
				}
			}

			jsonOutput.append(" ]");
		}
		jsonOutput.append(" }");

		// Dynamic input parameters
		jsonOutput.append(", ");
		jsonOutput.append("\"DynamicInputParameters\"");

		jsonOutput.append(" : ");
		jsonOutput.append("{ ");

		jsonOutput.append("\"DynamicInputParameter\"");

		jsonOutput.append(" : ");
		jsonOutput.append("[ ");
		// Always written, even as an empty array; each parameter serializes itself through toJSON.
		for (int dynamicParamIndex = 0; dynamicParamIndex < definition.getDynamicInputParameters().size(); dynamicParamIndex++) {
			jsonOutput.append(definition.getDynamicInputParameters().get(dynamicParamIndex).toJSON());
			if (dynamicParamIndex != definition.getDynamicInputParameters().size() - 1) {
				jsonOutput.append(", ");
			}
		}
		jsonOutput.append(" ]");

		jsonOutput.append(" }");

		// Debug Mode
		jsonOutput.append(", ");
		// Both flags are written through ConversionUtil.booleanToString, the same conversion
		// definitionToXML uses.
		jsonOutput.append(createNameValuePair("DebugMode", ConversionUtil.booleanToString(definition.isDebugMode())));

		// Drop And Remap Cache
		jsonOutput.append(", ");
		jsonOutput.append(createNameValuePair("DropAndRemapCache", ConversionUtil.booleanToString(definition.isDropAndRemapCache())));

		// The first brace closes the definition's members and the second closes the outer wrapper
		// object.
		jsonOutput.append(" }");

		jsonOutput.append(" }");

		return jsonOutput.toString();
	}

	/**
	 * A null or empty value is written as "", and quotes, backslashes and control characters in
	 * the value are escaped.
	 */
	public static final String createNameValuePair(String name, String value) {
		// Builds "name" : "value". Only the value is escaped, never the name, so names must be
		// plain literals such as "Mode". For example, ("Mode", "Persist") gives "Mode" :
		// "Persist".
		if (StringUtil.isNullOrEmpty(value)) {
			return new StringBuilder().append("\"").append(name).append("\"").append(" : ").append("\"").append("").append("\"").toString();
		} else {
			return new StringBuilder().append("\"").append(name).append("\"").append(" : ").append("\"").append(StringUtil.escapeSymbols(value)).append("\"").toString();
		}

	}

	/**
	 * The double is formatted by Java's default conversion and still quoted. For example, ("X", 2)
	 * gives "X" : "2.0".
	 */
	public static final String createNameValuePair(String name, double value) {
		return new StringBuilder().append("\"").append(name).append("\"").append(" : ").append("\"").append(value).append("\"").toString();
	}

	/**
	 * Convert a MDO definition into an XML document
	 * 
	 * @param definition
	 * @return
	 * @throws Exception
	 */
	public static final Document definitionToXML(MDODefinition definition) throws Exception {
		// The document is created before the null check, so a null definition still throws after
		// an empty document has been built. Child elements are found by tag name when read back,
		// so the order below matters to readers of the XML rather than to xmlToDefinition.
		Document doc = XMLHandler.createDocument();

		// Ensure there is a MDO Definition
		if (definition == null) {
			throw new Exception("No definition found");
		}

		Element eDefinition = doc.createElement("MDODefinition");
		doc.appendChild(eDefinition);

		// Both table-name elements are always written; the name element stays empty when no name
		// is set.
		Element eHasTableName = doc.createElement("HasUserDefinedTableName");
		XMLHandler.setNodeValue(eHasTableName, ConversionUtil.booleanToString(definition.isHasUserDefinedTableName()));

		Element eTableName = doc.createElement("UserDefinedTableName");
		if (!StringUtil.isNullOrEmpty(definition.getUserDefinedTableName())) {
			XMLHandler.setNodeValue(eTableName, definition.getUserDefinedTableName());
		}

		eDefinition.appendChild(eHasTableName);
		eDefinition.appendChild(eTableName);

		// Save the data provider and its attributes
		Element eDataSource = doc.createElement("DataProvider");
		// The provider name becomes the element text. Class, output parameter, persistence mode
		// and log level become attributes on the same element, written only when present.
		String ds = definition.getDataProvider();
		if (!StringUtil.isNullOrEmpty(ds)) {
			XMLHandler.setNodeValue(eDataSource, ds);
		}

		String dsClass = definition.getDataProviderClass();
		if (!StringUtil.isNullOrEmpty(dsClass)) {
			eDataSource.setAttribute("DataProviderClass", dsClass);
		}

		String trxOutputParam = definition.getTransactionOutputParameter();
		if (!StringUtil.isNullOrEmpty(trxOutputParam)) {
			eDataSource.setAttribute("TransactionOutputParameter", trxOutputParam);
		}

		PersistenceType trxPersistenceMode = definition.getPersistenceMode();
		if (trxPersistenceMode != null) {
			eDataSource.setAttribute("PersistenceMode", trxPersistenceMode.getName());
		}

		LogLevel trxLogLevel = definition.getLogLevel();
		if (trxLogLevel != null) {
			eDataSource.setAttribute("LogLevel", trxLogLevel.getText());
		}

		// Always written, so xmlToDefinition finds "true" or "false" whenever the provider text is
		// present.
		boolean trxAttrMode = definition.getTransactionAttributeMode();
		eDataSource.setAttribute("TransactionAttributeMode", String.valueOf(trxAttrMode));

		eDefinition.appendChild(eDataSource);

		// Mode (e.g. Persist, etc.)
		Element eMode = doc.createElement("Mode");
		// A mode matching none of the three constants leaves the Mode element empty.
		int mode = definition.getMode();
		switch (mode) {
		case MDOConstants.PERSISTED_DATA_MODE:
			XMLHandler.setNodeValue(eMode, "Persist");
			break;

		case MDOConstants.ON_DEMAND_MODE:
			XMLHandler.setNodeValue(eMode, "OnDemand");
			break;

		case MDOConstants.JOINED_MODE:
			XMLHandler.setNodeValue(eMode, "Joined");
			break;
		}

		eDefinition.appendChild(eMode);
		// Joined-mode elements mirror the JSON members, and xmlToDefinition reads them back only
		// when the Mode text is exactly "Joined".
		if (mode == MDOConstants.JOINED_MODE) {
			// List
			Element eMDOList = doc.createElement("MDOList");
			XMLHandler.setNodeValue(eMDOList, definition.getSelectedMDOList());
			eDefinition.appendChild(eMDOList);
			// Connector
			Element eMDOConnector = doc.createElement("MDOConnector");
			XMLHandler.setNodeValue(eMDOConnector, definition.getSelectedMDOConnector().toString());
			eDefinition.appendChild(eMDOConnector);

			// Filter expr
			Element eFilterExpr = doc.createElement("FilterExpr");
			XMLHandler.setNodeValue(eFilterExpr, definition.getFilterExpression());
			eDefinition.appendChild(eFilterExpr);

			// Coordinates are attributes of each MDOLocation and are left out for a null Point.
			if (definition.getMdoLocationMap().size() > 0) {
				Element eLocations = doc.createElement("MDOLocations");
				for (String key : definition.getMdoLocationMap().keySet()) {
					Point mdoCoordinate = definition.getMdoLocationMap().get(key);

					Element eLocation = doc.createElement("MDOLocation");
					eLocation.setAttribute("MDOName", key);
					if (mdoCoordinate != null) {
						eLocation.setAttribute("XCoordinate", "" + mdoCoordinate.x);
						eLocation.setAttribute("YCoordinate", "" + mdoCoordinate.y);
					}
					eLocations.appendChild(eLocation);
				}
				eDefinition.appendChild(eLocations);
			}

			if (definition.getJoinsList().size() > 0) {
				Element eJoins = doc.createElement("Joins");
				for (int x = 0; x < definition.getJoinsList().size(); x++) {
					Join join = definition.getJoinsList().get(x);
					// Each join builds its element from this same document. DOM refuses to append
					// nodes that another document created.
					eJoins.appendChild(join.toXml(doc));
				}
				eDefinition.appendChild(eJoins);
			}
		}

		// Store the attributes
		Element eAttributes = doc.createElement("MDOAttributes");
		// Read back with Integer.parseInt, so it must stay the plain integer form.
		eAttributes.setAttribute("SourceMapping", String.valueOf(definition.getMappingType()));

		List<MDOAttribute> attrs = definition.getAttributes();
		Iterator<MDOAttribute> iter = attrs.iterator();
		while (iter.hasNext()) {
			MDOAttribute attr = iter.next();
			eAttributes.appendChild(attr.toXML(doc));
		}
		eDefinition.appendChild(eAttributes);

		// Store the indices
		Element eIndices = doc.createElement("MDOIndices");
		// An empty MDOIndices element is written even when there are no indices.
		List<MDOIndex> indices = definition.getIndices();
		if (indices != null && !indices.isEmpty()) {
			Iterator<MDOIndex> iter1 = indices.iterator();
			while (iter1.hasNext()) {
				MDOIndex index = iter1.next();
				eIndices.appendChild(index.toXML(doc));
			}
		}

		eDefinition.appendChild(eIndices);

		// Store the metadata
		Element eMetaData = (Element) definition.getMetaData().toXML(doc);
		eDefinition.appendChild(eMetaData);

		// Store the tasks
		Element eTaskList = doc.createElement("Tasks");
		// The lifecycle list must not be null, since its size is read directly; each task writes
		// its own element.
		List<TaskInfo> tasks = definition.getLifeCycle();
		int n = tasks.size();
		for (int i = 0; i < n; i++) {
			TaskInfo task = tasks.get(i);
			eTaskList.appendChild(task.toXml(doc));
		}
		eDefinition.appendChild(eTaskList);

		// Store display template information
		Element eDisplayTemplate = doc.createElement("DisplayTemplate");

		// The name is an attribute here, and input children are appended even when no name is set.
		String displayTemplate = definition.getDisplayTemplate();
		if (!StringUtil.isNullOrEmpty(displayTemplate)) {
			eDisplayTemplate.setAttribute("Name", displayTemplate);
		}

		// Store display template parameters
		Map<String, PrimitiveVariantData> displayTemplateInputs = definition.getDisplayTemplateInputs();
		if (displayTemplateInputs != null) {
			Iterator<Entry<String, PrimitiveVariantData>> iter1 = displayTemplateInputs.entrySet().iterator();
			while (iter1.hasNext()) {
				Entry<String, PrimitiveVariantData> entry = iter1.next();

				Element eInput = doc.createElement("DisplayTemplateInput");

				Element eName = doc.createElement("Name");
				Element eValue = doc.createElement("Value");

				XMLHandler.setNodeValue(eName, entry.getKey());
				XMLHandler.setNodeValue(eValue, entry.getValue().stringValue());

				eInput.appendChild(eName);
				eInput.appendChild(eValue);

				eDisplayTemplate.appendChild(eInput);
			}
		}

		eDefinition.appendChild(eDisplayTemplate);

		// Store query template information
		Element eQueryTemplate = doc.createElement("QueryTemplate");

		String queryTemplate = definition.getQueryTemplate();
		if (!StringUtil.isNullOrEmpty(queryTemplate)) {
			eQueryTemplate.setAttribute("Name", queryTemplate);
		}

		// Store query template parameters
		Map<String, PrimitiveVariantData> queryTemplateInputs = definition.getQueryTemplateInputs();
		// Follows the same layout as the display template: a Name attribute plus
		// QueryTemplateInput children, each holding Name and Value elements.
		if (queryTemplateInputs != null) {
			Iterator<Entry<String, PrimitiveVariantData>> iter1 = queryTemplateInputs.entrySet().iterator();
			while (iter1.hasNext()) {
				Entry<String, PrimitiveVariantData> entry = iter1.next();

				Element eInput = doc.createElement("QueryTemplateInput");

				Element eName = doc.createElement("Name");
				Element eValue = doc.createElement("Value");

				XMLHandler.setNodeValue(eName, entry.getKey());
				XMLHandler.setNodeValue(eValue, entry.getValue().stringValue());

				eInput.appendChild(eName);
				eInput.appendChild(eValue);

				eQueryTemplate.appendChild(eInput);
			}
		}

		eDefinition.appendChild(eQueryTemplate);

		// Store roles
		String readerRoles = definition.getReaderRoles();
		String writerRoles = definition.getWriterRoles();

		// The role elements are always written and left empty when no roles are set.
		Element eReaderRoles = doc.createElement("ReaderRoles");
		if (!StringUtil.isNullOrEmpty(readerRoles)) {
			XMLHandler.setNodeValue(eReaderRoles, readerRoles);
		}

		Element eWriterRoles = doc.createElement("WriterRoles");
		if (!StringUtil.isNullOrEmpty(writerRoles)) {
			XMLHandler.setNodeValue(eWriterRoles, writerRoles);
		}

		eDefinition.appendChild(eReaderRoles);
		eDefinition.appendChild(eWriterRoles);

		// Store customisation information
		Map<String, VariantData> customParams = definition.getCustomizationParameters();

		Element eCustomization = doc.createElement("Customization");
		// Entries with an empty key are dropped. A null or isNull value is written as an empty
		// Value with a warning, and xmlToDefinition later discards such blank values.
		if (customParams != null) {
			Iterator<Entry<String, VariantData>> iter1 = customParams.entrySet().iterator();
			while (iter1.hasNext()) {
				Entry<String, VariantData> entry = iter1.next();

				// Ensure we get a key
				String sKey = entry.getKey();
				if (!StringUtil.isNullOrEmpty(sKey)) {
					Element eInput = doc.createElement("CustomizationParameter");

					Element eName = doc.createElement("Name");
					XMLHandler.setNodeValue(eName, sKey);

					Element eValue = doc.createElement("Value");

					VariantData vValue = entry.getValue();
					if (vValue == null || vValue.isNull()) {
						LOG.warn("No Value Found For Key " + sKey + ", writing blank string");
						XMLHandler.setNodeValue(eValue, "");
					} else {
						XMLHandler.setNodeValue(eValue, vValue.stringValue());
					}
					eInput.appendChild(eName);
					eInput.appendChild(eValue);
					eCustomization.appendChild(eInput);
				}
			}
		}
		eDefinition.appendChild(eCustomization);

		// Write the dynamic input parameters
		Element eDynInputList = doc.createElement("DynamicInputParameters");
		// The parameter list must not be null; each parameter appends its own element built from
		// this document.
		List<DynamicInputParameter> params = definition.getDynamicInputParameters();
		int n1 = params.size();
		for (int i = 0; i < n1; i++) {
			DynamicInputParameter param = params.get(i);
			eDynInputList.appendChild(param.toXML(doc));
		}
		eDefinition.appendChild(eDynInputList);

		// Store MDO debug mode here
		Element eDebugMode = doc.createElement("DebugMode");
		// The empty check only guards against whatever booleanToString returns; a flag that is set
		// is always written.
		String sDebugMode = ConversionUtil.booleanToString(definition.isDebugMode());
		if (!StringUtil.isNullOrEmpty(sDebugMode)) {
			XMLHandler.setNodeValue(eDebugMode, sDebugMode);
		}

		eDefinition.appendChild(eDebugMode);

		// Store MDO drop and remap modes here
		Element eDropMode = doc.createElement("DropAndRemapCache");
		String sDropMode = ConversionUtil.booleanToString(definition.isDropAndRemapCache());
		if (!StringUtil.isNullOrEmpty(sDropMode)) {
			XMLHandler.setNodeValue(eDropMode, sDropMode);
		}
		eDefinition.appendChild(eDropMode);

		// The returned document's root is MDODefinition, the element xmlToDefinition takes as its
		// root.
		return doc;
	}

	/**
	 * Create a MDO Definition from an XML document
	 * 
	 * @param doc
	 * @return
	 * @throws Exception
	 */
	public static final MDODefinition xmlToDefinition(Document doc) throws Exception {
		// Passing null makes the two-argument form build a fresh definition.
		return xmlToDefinition(doc, null);
	}

	/**
	 * Create a MDO Definition from an XML document
	 * 
	 * @param doc
	 * @return
	 * @throws Exception
	 */
	public static final MDODefinition xmlToDefinition(Document doc, MDODefinition definition) throws Exception {
		// Ensure the document is valid
		if (doc == null) {
			// Attributes and indices are added to the definition's existing lists, while most
			// other members are overwritten. A passed-in definition keeps what it already held
			// wherever the XML lacks a matching element.
			throw new Exception("No document found");
		}

		// Create a new MDO definition
		if (definition == null) {
			// This new definition starts with MDODefinition's own defaults, which any element
			// missing from the XML leaves unchanged.
			definition = new MDODefinition();
		}

		// Ensure there is a MDO Definition element
		Element eDefinition = doc.getDocumentElement();
		// The document element is used as the definition root without checking its tag name.
		if (eDefinition == null) {
			throw new Exception("No MDO Definition Elements Found");
		}

		Element eHasTableName = XMLHandler.getChildElementByTagName(eDefinition, "HasUserDefinedTableName");
		if (eHasTableName != null) {
			// A flag that cannot be parsed falls back to false instead of failing the read.
			try {
				definition.setHasUserDefinedTableName(ConversionUtil.stringToBoolean(XMLHandler.getNodeValue(eHasTableName)));
			} catch (DataConversionException e) {
				definition.setHasUserDefinedTableName(false);
			}
		}

		Element eTableName = XMLHandler.getChildElementByTagName(eDefinition, "UserDefinedTableName");
		if (eTableName != null) {
			definition.setUserDefinedTableName(XMLHandler.getNodeValue(eTableName));
		}

		// Get the data provider
		Element eDataProvider = XMLHandler.getChildElementByTagName(eDefinition, "DataProvider");
		// The attributes are read only when the DataProvider element has text, so a provider class
		// without a provider name is ignored.
		String val = XMLHandler.getNodeValue(eDataProvider);
		if (!StringUtil.isNullOrEmpty(val)) {
			definition.setDataProvider(val);

			String dsClass = eDataProvider.getAttribute("DataProviderClass");
			if (!StringUtil.isNullOrEmpty(dsClass)) {
				definition.setDataProviderClass(dsClass);
			}

			String output = eDataProvider.getAttribute("TransactionOutputParameter");
			if (!StringUtil.isNullOrEmpty(output)) {
				definition.setTransactionOutputParameter(output);
			}

			String attrMode = eDataProvider.getAttribute("TransactionAttributeMode");
			if (!StringUtil.isNullOrEmpty(attrMode)) {
				// Boolean.valueOf yields true only for "true", ignoring case; any other text
				// becomes false.
				definition.setTransactionAttributeMode(Boolean.valueOf(attrMode));
			}

			String persistMode = eDataProvider.getAttribute("PersistenceMode");
			if (!StringUtil.isNullOrEmpty(persistMode)) {
				// The persistence mode string is turned back into a PersistenceType, and the log
				// level string into a LogLevel.
				definition.setPersistenceMode(PersistenceType.getPersistenceTypeFromString(persistMode));
			}

			String logLevel = eDataProvider.getAttribute("LogLevel");
			if (!StringUtil.isNullOrEmpty(logLevel)) {
				definition.setLogLevel(LogLevel.getLevel(logLevel));
			}
		}

		// Get the mode
		Element eMode = XMLHandler.getChildElementByTagName(eDefinition, "Mode");

		// Unknown mode text throws LHException("INVALID_MODE"). Empty text leaves the definition's
		// current mode unchanged.
		val = XMLHandler.getNodeValue(eMode);
		if (!StringUtil.isNullOrEmpty(val)) {
			if (val.equals("Persist")) {
				definition.setMode(MDOConstants.PERSISTED_DATA_MODE);
			} else if (val.equals("OnDemand")) {
				definition.setMode(MDOConstants.ON_DEMAND_MODE);
			} else if (val.equals("Joined")) {
				definition.setMode(MDOConstants.JOINED_MODE);
			} else {
				throw new LHException("INVALID_MODE");
			}
		}

		// The joined-mode elements are read only when the Mode text is exactly "Joined", the name
		// definitionToXML writes for JOINED_MODE.
		if (val.equals("Joined")) {
			// List
			Element eMDOList = XMLHandler.getChildElementByTagName(eDefinition, "MDOList");
			definition.setSelectedMDOList(XMLHandler.getNodeValue(eMDOList));
			// Connector
			Element eMDOConnector = XMLHandler.getChildElementByTagName(eDefinition, "MDOConnector");
			definition.setSelectedMDOConnector(XMLHandler.getNodeValue(eMDOConnector));
			Element eFilterExpr = XMLHandler.getChildElementByTagName(eDefinition, "FilterExpr");
			definition.setFilterExpression(XMLHandler.getNodeValue(eFilterExpr));
			Element eLocations = XMLHandler.getChildElementByTagName(eDefinition, "MDOLocations");
			// Rebuilds the location map from scratch and replaces the definition's map.
			// Non-element children, such as whitespace text, are skipped.
			if (eLocations != null) {
				NodeList list = eLocations.getChildNodes();
				Map<String, Point> mdoLocationMap = new HashMap<String, Point>();
				int n = list.getLength();
				for (int i = 0; i < n; i++) {
					if (!(list.item(i) instanceof Element)) {
						continue;
					}
					Element eLocation = (Element) list.item(i);
					String mdoName = eLocation.getAttribute("MDOName");
					String xCoordinate = eLocation.getAttribute("XCoordinate");
					String yCoordinate = eLocation.getAttribute("YCoordinate");
					// A missing coordinate yields a null Point, matching the writer's omission of
					// coordinates for null.
					if (StringUtil.isNullOrEmpty(xCoordinate) || StringUtil.isNullOrEmpty(yCoordinate)) {
						mdoLocationMap.put(mdoName, null);
					} else {
						// XCoordinate="120" and YCoordinate="45" become Point(120, 45).
						// Non-numeric text makes parseInt throw, and that exception leaves the
						// method.
						mdoLocationMap.put(mdoName, new Point(Integer.parseInt(xCoordinate), Integer.parseInt(yCoordinate)));
					}
				}
				definition.setMdoLocationMap(mdoLocationMap);
			}
			// Joins that fail to parse are still added; getJoinsList only logs their errors.
			definition.setJoinsList(getJoinsList(eDefinition));
		}

		// Get the metadata
		Element eMetaData = XMLHandler.getChildElementByTagName(eDefinition, "MetaData");
		// Without a MetaData element the definition keeps its existing metadata.
		if (eMetaData != null) {
			definition.setMetaData(ObjectMeta.fromXml(doc, eMetaData));
		}

		// Get the task list
		definition.setLifeCycle(getTaskList(eDefinition, false));

		// Get the display template
		Element eDisplayTemplate = XMLHandler.getChildElementByTagName(eDefinition, "DisplayTemplate");

		// Template name
		if (eDisplayTemplate != null) {
			val = eDisplayTemplate.getAttribute("Name");
			if (!StringUtil.isNullOrEmpty(val)) {
				definition.setDisplayTemplate(val);
			}

			// Every element child is read as a Name/Value pair whatever its tag, and a repeated
			// name keeps its last value. The new map replaces the definition's inputs even when it
			// is empty.
			Map<String, PrimitiveVariantData> props = new HashMap<String, PrimitiveVariantData>();
			NodeList inputList = eDisplayTemplate.getChildNodes();
			int n = inputList.getLength();
			for (int i = 0; i < n; i++) {
				Node node = inputList.item(i);
				if (node instanceof Element) {
					Element eProperty = (Element) node;
					String inputName = XMLHandler.getChildElementValueByTagName(eProperty, "Name");
					String inputValue = XMLHandler.getChildElementValueByTagName(eProperty, "Value");
					props.put(inputName, new PrimitiveVariantData(inputValue));
				}
			}
			definition.setDisplayTemplateInputs(props);
		}

		// Get the query template
		Element eQueryTemplate = XMLHandler.getChildElementByTagName(eDefinition, "QueryTemplate");

		// Template name
		if (eQueryTemplate != null) {
			val = eQueryTemplate.getAttribute("Name");
			if (!StringUtil.isNullOrEmpty(val)) {
				definition.setQueryTemplate(val);
			}

			// The same reading as for display template inputs: every element child is a Name/Value
			// pair, and the map replaces the old one.
			Map<String, PrimitiveVariantData> props = new HashMap<String, PrimitiveVariantData>();
			NodeList inputList = eQueryTemplate.getChildNodes();
			int n = inputList.getLength();
			for (int i = 0; i < n; i++) {
				Node node = inputList.item(i);
				if (node instanceof Element) {
					Element eProperty = (Element) node;
					String inputName = XMLHandler.getChildElementValueByTagName(eProperty, "Name");
					String inputValue = XMLHandler.getChildElementValueByTagName(eProperty, "Value");
					props.put(inputName, new PrimitiveVariantData(inputValue));
				}
			}
			definition.setQueryTemplateInputs(props);
		}

		// Get the security roles
		String sReaderRoles = XMLHandler.getChildElementValueByTagName(eDefinition, "ReaderRoles");
		String sWriterRoles = XMLHandler.getChildElementValueByTagName(eDefinition, "WriterRoles");

		// Both roles are set unconditionally, so roles absent from the XML replace any roles
		// already on a passed-in definition.
		definition.setReaderRoles(sReaderRoles);
		definition.setWriterRoles(sWriterRoles);

		// Get the customizations
		Element eCustomization = XMLHandler.getChildElementByTagName(eDefinition, "Customization");
		// Rebuilds the customization map from scratch whenever the element exists.
		if (eCustomization != null) {
			Map<String, VariantData> props = new HashMap<String, VariantData>();
			NodeList inputList = eCustomization.getChildNodes();
			int n = inputList.getLength();
			for (int i = 0; i < n; i++) {
				Node node = inputList.item(i);
				if (node instanceof Element) {
					Element eProperty = (Element) node;
					String inputName = XMLHandler.getChildElementValueByTagName(eProperty, "Name");
					String inputValue = XMLHandler.getChildElementValueByTagName(eProperty, "Value");

					// Parameters with an empty value are not restored. A parameter that
					// definitionToXML wrote as blank therefore disappears after a round trip.
					if (!StringUtil.isNullOrEmpty(inputValue)) {
						props.put(inputName, new VariantData(inputValue));
					}
				}
			}
			definition.setCustomizationParameters(props);
		}

		// Get the dynamic inputs parameters
		Element eParamList = XMLHandler.getChildElementByTagName(eDefinition, "DynamicInputParameters");
		// DynamicInputParameter.fromXml parses each element child, and the list replaces the
		// definition's parameters.
		if (eParamList != null) {
			List<DynamicInputParameter> params = new ArrayList<DynamicInputParameter>();

			NodeList eParams = eParamList.getChildNodes();
			int n = eParams.getLength();
			for (int i = 0; i < n; i++) {
				if (!(eParams.item(i) instanceof Element)) {
					continue;
				}
				Element eParam = (Element) eParams.item(i);
				DynamicInputParameter param = DynamicInputParameter.fromXml(doc, eParam);
				params.add(param);
			}
			definition.setDynamicInputParameters(params);
		}

		// Get the debug mode
		Element eDebugMode = XMLHandler.getChildElementByTagName(eDefinition, "DebugMode");
		// Any conversion failure sets the flag to false and logs a warning; the drop-and-remap
		// flag below is handled the same way.
		if (eDebugMode != null) {
			try {
				val = XMLHandler.getNodeValue(eDebugMode);
				definition.setDebugMode(ConversionUtil.stringToBoolean(val));
			} catch (Exception ex) {
				definition.setDebugMode(false);
				LOG.warn("Could not determine MDO debug mode", ex);
			}
		}

		// Get the drop and remap cache mode
		Element eDropAndRemap = XMLHandler.getChildElementByTagName(eDefinition, "DropAndRemapCache");
		if (eDropAndRemap != null) {
			try {
				val = XMLHandler.getNodeValue(eDropAndRemap);
				definition.setDropAndRemapCache(ConversionUtil.stringToBoolean(val));
			} catch (Exception ex) {
				definition.setDropAndRemapCache(false);
				LOG.warn("Could not determine MDO drop cache mode", ex);
			}
		}

		// Get the attributes
		Element eAttributes = XMLHandler.getChildElementByTagName(eDefinition, "MDOAttributes");
		if (eAttributes != null) {
			// Get the mapping type
			String sMappingType = eAttributes.getAttribute("SourceMapping");
			// A missing SourceMapping marks the mapping as undefined, which validateMDODefinition
			// later rejects for client-side validation.
			if (StringUtil.isNullOrEmpty(sMappingType)) {
				definition.setMappingType(MDOConstants.UNDEFINED_MAPPING_TYPE);
			} else {
				// Non-numeric text makes parseInt throw NumberFormatException out of this method.
				Integer type = Integer.parseInt(sMappingType);
				definition.setMappingType(type);
			}

			NodeList list = eAttributes.getChildNodes();

			ArrayList<MDOAttribute> lstAttrs = new ArrayList<MDOAttribute>();

			int n = list.getLength();
			for (int i = 0; i < n; i++) {
				// Child nodes other than elements, such as whitespace text, are skipped, here as
				// in MDOLocations, DynamicInputParameters, MDOIndices and Joins.
				if (!(list.item(i) instanceof Element)) {
					continue;
				}
				Element eAttr = (Element) list.item(i);
				// MDOAttribute.fromXml may return null, and such entries are skipped.
				MDOAttribute attr = MDOAttribute.fromXml(doc, eAttr);

				if (attr == null) {
					continue;
				} else {
					// Attributes with id 0 are held back so that the attributes carrying ids are
					// added first. For example, ids 3, 0, 5, 0 add 3 and 5 at once, and the two
					// zero-id attributes then receive 6 and 7.
					if (attr.getId() == 0) {
						lstAttrs.add(attr);
					} else {
						definition.getAttributes().add(attr);
					}
				}
			}

			// Fix up any attributes with zero's id
			int n1 = lstAttrs.size();
			// Each deferred attribute is added before the next id is requested, so
			// getNewAttributeId rescans a list that already holds it and the ids keep rising.
			for (int i = 0; i < n1; i++) {
				MDOAttribute mdoAttrib = lstAttrs.get(i);
				mdoAttrib.setId(getNewAttributeId(definition));
				definition.getAttributes().add(mdoAttrib);
			}
		}

		Element eIndices = XMLHandler.getChildElementByTagName(eDefinition, "MDOIndices");
		if (eIndices != null) {
			NodeList list = eIndices.getChildNodes();
			int n = list.getLength();
			for (int i = 0; i < n; i++) {
				if (!(list.item(i) instanceof Element)) {
					continue;
				}
				Element eIndex = (Element) list.item(i);
				MDOIndex index = MDOIndex.fromXml(doc, eIndex);
				// Indices without a name are skipped, as are null results from MDOIndex.fromXml.
				if (index == null || StringUtil.isNullOrEmpty(index.getName())) {
					continue;
				} else {
					definition.getIndices().add(index);
				}
			}
		}

		// Returns the passed-in definition when one was given, otherwise the newly built one.
		return definition;
	}

	/**
	 * Find an new attribute ID by searching the attribute list and finding the highest id
	 * 
	 * @param definition
	 * @return
	 */
	public static int getNewAttributeId(MDODefinition definition) {
		// Starting at 0 means a definition with no attributes hands out id 1 first, since id 0
		// marks an unassigned id.
		int highestID = 0;

		// A linear scan that returns the highest existing id plus one. Gaps are never reused: ids
		// 1 and 4 give 5.
		List<MDOAttribute> attributes = definition.getAttributes();
		Iterator<MDOAttribute> iter = attributes.iterator();
		while (iter.hasNext()) {
			MDOAttribute info = iter.next();
			int id = info.getId();
			if (id > highestID) {
				highestID = id;
			}
		}

		// The new id is not stored anywhere here; the caller must assign it, as xmlToDefinition
		// does, before asking for another.
		return (highestID + 1);
	}

	/**
	 * Get the MDO Task List
	 * 
	 * @param mdoTaskListElement
	 * @return
	 */
	public static List<TaskInfo> getTaskList(Element mdoTaskListElement, boolean local) {
		// Accepts either the Tasks element itself or its parent; a null element yields an empty
		// list.
		List<TaskInfo> taskList = new ArrayList<TaskInfo>();

		// Check element exists
		Element eTaskList = null;
		if (mdoTaskListElement == null) {
			return new ArrayList<TaskInfo>();
		}

		// Check to see if this is a task list
		if (mdoTaskListElement.getNodeName().equals("Tasks")) {
			// The element is taken directly when its node name is "Tasks"; otherwise its Tasks
			// child is looked up.
			eTaskList = mdoTaskListElement;
		}
		// Check to see if this is the parent containing a task list
		else {
			eTaskList = XMLHandler.getChildElementByTagName(mdoTaskListElement, "Tasks");
		}

		// If no task list return blank list
		if (eTaskList == null) {
			return taskList;
		}

		// Get the tasks
		NodeList eTasks = eTaskList.getChildNodes();
		int n = eTasks.getLength();
		for (int i = 0; i < n; i++) {
			Node taskNode = eTasks.item(i);
			if (taskNode instanceof Element) {
				Element eTask = (Element) eTasks.item(i);

				// Every element child becomes an MDOTaskInfo, parsed with the caller's local flag.
				TaskInfo task = new MDOTaskInfo();
				try {
					// A CronException is logged, and the partly read task is still added to the
					// list.
					task.fromXml(eTask, local);
				} catch (CronException e) {
					ConsoleLogger.error(e);
				}

				taskList.add(task);
			}
		}

		return taskList;
	}

	/**
	 * This method disables the task list in a MDO definition
	 * 
	 * @param mdoTaskListElement
	 */
	public static void disableTaskList(Element mdoTaskListElement) {
		// Changes the DOM in place by setting enabled="false" on each task element. The element
		// must not be null, because its node name is read at once. The Tasks-or-parent lookup
		// matches getTaskList.
		if (LOG.isDebugEnabled()) {
			LOG.debug("Disabling Task List");
		}

		Element eTaskList = null;

		// Check to see if this is a task list
		if (mdoTaskListElement.getNodeName().equals("Tasks")) {
			eTaskList = mdoTaskListElement;
		}
		// Check to see if this is the parent containing a task list
		else {
			eTaskList = XMLHandler.getChildElementByTagName(mdoTaskListElement, "Tasks");
		}

		// If no task list return
		if (eTaskList == null) {
			return;
		}

		// Get the tasks
		NodeList eTasks = eTaskList.getChildNodes();
		int n = eTasks.getLength();
		for (int i = 0; i < n; i++) {
			// As in getTaskList, only Element children are tasks.
			if (!(eTasks.item(i) instanceof Element)) {
				continue;
			}
			Element eTask = (Element) eTasks.item(i);
			// Only the attribute on each task element is set here; already parsed TaskInfo objects
			// are not updated.
			eTask.setAttribute("enabled", "false");
		}
	}

	/**
	 * This method returns the string representation of a given SQL data type in a given
	 * database format
	 * 
	 * @param sqlType
	 * @param length
	 * @param productName
	 * @return
	 */
	public static String getSQLDataType(int sqlType, int length, String productName) throws LHException {
		// Maps a JDBC type code and length to a column type for one database product. For example,
		// VARCHAR of length 50 gives "VARCHAR(50)" on Oracle and "NVARCHAR(50)" on MS SQL.
		if (productName == null) {
			productName = "";
		}

		// If no product name or Microsoft, assume MS SQL
		if (productName.equals("") || productName.indexOf("Microsoft") > -1) {
			// An empty name, including a null turned empty above, or any name containing
			// "Microsoft" selects the MS SQL table.
			productName = MSSQL_DB_KEY;
		}

		// If db2, only one permutation allowed
		else if (productName.startsWith("DB")) {
			// Any name beginning with "DB" selects the DB2 table.
			productName = DB2_DB_KEY;
		}

		// Check to see it is Oracle
		else if (productName.indexOf("Oracle") > -1) {
			productName = ORACLE_DB_KEY;
		}

		// Names not normalized above are looked up as given. "SAP DB" matches the MaxDB table
		// exactly; any other name gets the MS SQL table.
		Map<Integer, String> typeMap = columnTypes.get(productName);
		if (typeMap == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Unknown Database Product Name For MDO, Using MS SQL As Default");
			}

			typeMap = columnTypes.get(MSSQL_DB_KEY);
		}

		String columnType = null;

		// Check type of the input (char, varchar, longvarchar, clob).
		// CHAR, VARCHAR and LONGVARCHAR are treated the same; a negative length
		// or CLOB maps to the CLOB column type.
		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.CLOB:
			// A negative length, or CLOB itself, yields the CLOB column type without a length. So
			// VARCHAR with length -1 is "CLOB" on Oracle and "NTEXT" on MS SQL. A length of 0
			// still gives "VARCHAR(0)".
			if (length < 0 || sqlType == Types.CLOB) {
				columnType = typeMap.get(Types.CLOB);
			} else {
				columnType = typeMap.get(sqlType);
				if (columnType == null) {
					// Raised when a character code has no mapping. Each of the four tables shown
					// maps all three character codes.
					throw new LHException("INVALID_SQL_TYPE");
				}
				columnType = columnType + "(" + length + ")";
			}
			break;

		default:
			// Other codes are looked up directly. Unmapped codes, and those mapped to null,
			// continue to the fallback below.
			columnType = typeMap.get(sqlType);
		}

		// Check that a column type has been found
		if (columnType == null) {
			// Failsafe
			columnType = typeMap.get(Types.VARCHAR) + "( 200 )";
			// The fallback is the table's VARCHAR type with a fixed length of 200, for example
			// "VARCHAR( 200 )" for a BLOB on Oracle. Its spacing differs from the "(length)" form
			// above.
			LOG.error("Invalid SQL Type For " + productName + ", " + sqlType + ", Defaulting To String");
		}

		return columnType;
	}

	/**
	 * Bind attributes to the datavalues
	 * 
	 * @param propName
	 * @param s
	 * @param bindUnMatched
	 * @param params
	 * @return
	 */
	public static String bindAttributes(String propName, String s, boolean bindUnMatched, Map<String, String> params) {
		// Replaces bracketed tokens such as "[x]" with values from params. When the token is "*",
		// the value is looked up under propName. With bindUnMatched, unknown tokens are removed;
		// otherwise they stay. For example, "a[x]b" with x mapped to "1" gives "a1b". A null input
		// is returned unchanged.
		if (s == null) {
			return s;
		}

		// Assume no match
		boolean completeTag = false;
		boolean replaced = false;

		// The working copy shrinks or grows as tokens are replaced, so all positions below refer
		// to the current text, not the original.
		String input = s;
		int startPos = -1;
		int endPos = -1;

		// Get position of the tag
		startPos = input.indexOf("[");

		// Search for tokens and substitute items back into the string
		while (startPos >= 0) {
			if (startPos >= 0) {
				completeTag = false;

				// Get the trailing bracket position for the token
				endPos = input.indexOf("]", startPos);
				// Finds the innermost bracket pair first. In "[a[b]]" the first "]" is at 4, and
				// an inner "[" lies before it at 2, so the token examined is "b" at positions 2 to
				// 4.
				while ((completeTag == false) && (endPos != -1)) {
					// For nested properties we have to check to make sure the ending of
					// the tag doesn't have an opening tag in between. If it does, the
					// nested tag has to be replaced first
					int lookAhead = input.indexOf("[", startPos + 1);
					// The pair is complete when no further "[" appears before the closing bracket.
					if ((lookAhead == -1) || (lookAhead > endPos)) {
						// No nested tags
						completeTag = true;
					} else {
						// Nested tag found, set start to open tag for next iteration, nest
						// items first
						startPos = lookAhead;
						endPos = input.indexOf("]", startPos + 1);
						completeTag = false;
					}
				}

				// Hit the end, can't find any more
				if (endPos > -1) {
					// Extract the token
					String token = input.substring(startPos + 1, endPos);
					// "*" is looked up under propName, and the bracketed text rebuilt below also
					// uses propName.
					if (token.equals("*")) {
						token = propName;
					}

					// Search for a replacement
					String rep = params.get(token);

					// Build the bracketed token
					String theToken = "[" + token + "]";

					// For an unmatched property
					if (rep == null && bindUnMatched == true) {
						// With bindUnMatched set, an unknown token is replaced by the empty
						// string.
						rep = "";
					} else if (rep == null) {
						rep = theToken;
					}

					// Check to see if we found a replacement
					if (!theToken.equals(rep)) {
						// Nothing is replaced when the value equals the bracketed token itself,
						// which is how unmatched tokens are kept.
						input = StringUtil.replace(input, theToken, rep, true, startPos);

						replaced = true;
					} else {
						replaced = false;
					}

					// Set the ending position back for the next iteration
					int adjEndPos = endPos;

					// If we performed a replacement, we adjust the endPos to allow for
					// the size
					if (replaced) {
						if (rep != null) {

							int length = rep.length();
							// An empty replacement leaves nothing to step over, so the scan
							// resumes at startPos, where the text that followed the token now
							// begins.
							if (length == 0) {
								adjEndPos = startPos;
							} else {
								adjEndPos = startPos + length;
							}
						}
					}

					// Now search again for properties
					startPos = input.indexOf("[", adjEndPos);
				} else {
					// An opening bracket with no closing one ends the scan and leaves the rest of
					// the text as it is.
					startPos = -1;
				}
			}
		}

		// Any unmatched tokens are left in the input
		return input;
	}

	/**
	 * Replaces every occurrence of each parameter key in the string with its value
	 * 
	 * @param s
	 * @param params
	 * @return
	 */
	public static String bindMappings(String s, Map<String, String> params) {
		// Unlike bindAttributes, a null input returns an empty string.
		if (s == null) {
			return "";
		}

		String input = s;

		// With no params the input is returned untouched.
		if (params == null || params.isEmpty()) {
			return input;
		}

		for (Entry<String, String> entrySet : params.entrySet()) {
			// Plain substring replacement with no brackets: "A+B" with A mapped to "x" becomes
			// "x+B".
			if (input.contains(entrySet.getKey())) {
				// Keys and values are taken as literal text. Entries
				// are applied in map iteration order, so a later key can match text that an
				// earlier value inserted.
				input = input.replace(entrySet.getKey(), entrySet.getValue());
				continue;
			}
		}

		return input;
	}

	/**
	 * Build a list of attributes, comma separated
	 * 
	 * @param definition
	 * @return
	 */
	public static final String buildAttributeList(MDODefinition definition) throws Exception {
		// Joins attribute names with commas and no spaces, in list order. For example, attributes
		// Id and Name give "Id,Name", and no attributes give "".
		if (definition == null) {
			throw new Exception("Invalid Definition");
		}

		StringBuffer buf = new StringBuffer();

		int i = 0;

		for (MDOAttribute attr : definition.getAttributes()) {
			// The counter places commas only between names; the same pattern is used by the
			// display-name list and the full list below.
			if (i > 0) {
				buf.append(",");
			}

			buf.append(attr.getName());

			i++;
		}

		return buf.toString();
	}

	/**
	 * Build a map of attribute names to attribute aliases
	 * 
	 * @param definition
	 * @return
	 * @throws Exception
	 */
	public static final Map<String, String> buildAttributeDisplayMap(MDODefinition definition) throws Exception {
		if (definition == null) {
			throw new Exception("Invalid Definition");
		}

		// A repeated attribute name keeps the alias of its last occurrence.
		Map<String, String> attrDisplayMap = new HashMap<String, String>();
		for (MDOAttribute attr : definition.getAttributes()) {
			attrDisplayMap.put(attr.getName(), attr.getAlias());
		}

		return attrDisplayMap;
	}

	/**
	 * Build a list of attribute display aliases, comma separated
	 * 
	 * @param definition
	 * @return
	 */
	public static final String buildAttributeDisplayNamesList(MDODefinition definition) throws Exception {
		if (definition == null) {
			throw new Exception("Invalid Definition");
		}

		// Aliases come in the same order as buildAttributeList's names, so the two comma lists
		// line up position by position.
		StringBuffer buf = new StringBuffer();

		int i = 0;

		for (MDOAttribute attr : definition.getAttributes()) {
			if (i > 0) {
				buf.append(",");
			}

			buf.append(attr.getAlias());

			i++;
		}

		return buf.toString();
	}

	/**
	 * Build the list of display names for the selected attributes
	 * 
	 * @param selectedAttributesList
	 * @param definition
	 * @return
	 * @throws Exception
	 */
	public static final String buildSelectedAttributeDisplayNamesList(ArrayList<String> selectedAttributesList, RuntimeMDODefinition definition) throws Exception {
		if (definition == null) {
			throw new Exception("Invalid Definition");
		}
		// For each selected entry, collects the alias of every attribute whose name matches, or
		// "--" when none does. The result keeps the order of the selection.
		ArrayList<String> selectedDisplayList = new ArrayList<String>();
		boolean available = false;
		String attributeName = null;
		for (String selectedAttr : selectedAttributesList) {
			available = false;
			/**
			 * strip the folder path of the definition from a qualified selected attr
			 */
			if (selectedAttr.contains(".") && selectedAttr.split("[.]").length > 2) {
				// Strips this definition's folder prefix from a qualified entry. With full path
				// "F.S.Mdo", "[F.S.Attr]" splits into three parts, so "[F.S." becomes "[" and the
				// entry becomes "[Attr]".
				selectedAttr = selectedAttr.replace("[" + definition.getFullPath().substring(0, ((definition.getFullPath().lastIndexOf(".")) + 1)), "[");
			}
			// Brackets are removed from both the selected entry and each attribute name before
			// comparing.
			if (selectedAttr.startsWith("[") && selectedAttr.endsWith("]")) {
				selectedAttr = selectedAttr.substring(selectedAttr.indexOf("[") + 1, selectedAttr.lastIndexOf("]"));
			}
			for (MDOAttribute attr : definition.getAttributes()) {
				attributeName = attr.getName();
				if (attributeName.startsWith("[") && attributeName.endsWith("]")) {
					attributeName = attributeName.substring(attributeName.indexOf("[") + 1, attributeName.lastIndexOf("]"));
				}
				// The comparison ignores case, so one selected entry can add several aliases if
				// several names match it.
				if (selectedAttr.equalsIgnoreCase(attributeName)) {
					selectedDisplayList.add(attr.getAlias());
					available = true;
				}
			}
			if (!available) {
				selectedDisplayList.add("--");
			}
		}
		// WorkbenchUtils.listToString joins the aliases, "--" placeholders included, into the
		// returned text.
		return WorkbenchUtils.listToString(selectedDisplayList);
	}

	/**
	 * Build a list of attributes and audit fields, comma separated
	 * 
	 * @param definition
	 * @return
	 */
	public static final String buildFullAttributeList(MDODefinition definition) throws Exception {
		// Lists attribute names followed by every MDOConstants.AUDIT_FIELDS entry.
		if (definition == null) {
			throw new Exception("Invalid Definition");
		}

		StringBuffer buf = new StringBuffer();

		int i = 0;

		for (MDOAttribute attr : definition.getAttributes()) {
			if (i > 0) {
				buf.append(",");
			}

			buf.append(attr.getName());

			i++;
		}

		// Add the audit fields
		int n = MDOConstants.AUDIT_FIELDS.length;
		for (int j = 0; j < n; j++) {
			// After at least one attribute, each audit field is preceded by a comma; without
			// attributes, only the second field onward is. Attribute Id with fields F1 and F2
			// gives "Id,F1,F2", and no attributes give "F1,F2".
			if (i > 0) {
				buf.append(",");
			} else if (j > 0) {
				buf.append(",");
			}

			buf.append(MDOConstants.AUDIT_FIELDS[j]);
		}

		return buf.toString();
	}

	/**
	 * Get the input list as a parameter list
	 * 
	 * @param definition
	 * @return
	 */
	public static final NameValuePairList getInputParameters(ServiceConnection conn, MDODefinition definition) {
		// Uses the definition's provider name and class; the definition must not be null.
		return getInputParameters(conn, definition.getDataProvider(), definition.getDataProviderClass());
	}

	/**
	 * Get the default input values
	 * 
	 * @param dataProvider
	 * @param dataProviderClass
	 * @return
	 */
	public static final NameValuePairList getInputParameters(ServiceConnection conn, String dataProvider, String dataProviderClass) {
		// Display and query template providers are filled by IlluminatorTemplateHandler.
		// "Transaction" providers get their inputs with default values. Any other class yields an
		// empty list.
		NameValuePairList parameters = new NameValuePairList();

		// Handle template data providers
		if (TemplateType.isDisplayTemplate(dataProviderClass) || TemplateType.isQueryTemplate(dataProviderClass)) {
			IlluminatorTemplateHandler.LoadTemplate(conn, dataProvider, dataProviderClass, parameters);
		} else if ("Transaction".equals(dataProviderClass)) {
			try {
				// Load the transaction inputs
				List<ColumnDescribedItem> inputList = ClientCatalogUtilities.GetTransactionInputList(conn, dataProvider);

				// Add the inputs
				for (ColumnDescribedItem input : inputList) {
					parameters.add(new NameValuePair(input.getName(), input.getDefaultValue()));
				}
			} catch (Exception e) {
				// A failure while loading transaction inputs is logged, and the list built so far
				// is returned.
				LOG.error("Unable to get input parameters", e);
			}
		}

		return parameters;
	}

	/**
	 * Validates an MDO definition and throws if it is invalid
	 * 
	 * @param user
	 */
	public static final void validateMDODefinition(MDODefinition definition, boolean onServer, User user) throws MDOValidationException {

		try {
			// The table-name check runs on both client and server paths, before any other check.
			checkForTableName(definition);

			// The structural checks below run only when not on the server. The id, lifecycle and
			// post-transaction checks after this block run in both cases.
			if (!onServer) {
				if (definition == null) {
					throw new MDOValidationException("No definition defined");
				}

				List<MDOAttribute> attrs = definition.getAttributes();
				// More than 128 attributes, or none at all, is rejected.
				if (attrs.size() > 128) {
					throw new MDOValidationException("Too many attributes defined");
				}

				// There must be at least one attribute per definition
				if (attrs.size() == 0) {
					throw new MDOValidationException("NO_ATTRIBUTES_DEFINED");
				}

				// There must be a mapping type
				int mappingType = definition.getMappingType();
				// Definitions that xmlToDefinition read without a SourceMapping fail here.
				if (mappingType == MDOConstants.UNDEFINED_MAPPING_TYPE) {
					throw new MDOValidationException("NO_MAPPING_TYPE_DEFINED");
				}

				// A reader or writer security role must be defined
				if ((StringUtil.isNullOrEmpty(definition.getReaderRoles())) && (StringUtil.isNullOrEmpty(definition.getWriterRoles()))) {
					// At least one of the reader or writer roles must be non-empty.
					throw new MDOValidationException("NO_SECURITY_ROLES_FOUND");
				}

				boolean hasDataProvider = !(StringUtil.isNullOrEmpty(definition.getDataProvider()));
				int mode = definition.getMode();
				// Becomes true at the first non-custom attribute and is checked after the loop
				// against the data provider.
				boolean hasMappedAttributes = false;

				int n = attrs.size();
				for (int j = 0; j < n; j++) {
					MDOAttribute attr = attrs.get(j);
					String name = attr.getName();

					if (!attr.isCustom()) {
						// Sets hasMappedAttributes to true on first mapped attribute found
						// ("false" value won't change)
						hasMappedAttributes = true;
					}

					// Rejects an attribute with an empty name.
					if (StringUtil.isNullOrEmpty(name)) {
						throw new MDOValidationException("ATTRIBUTE_HAS_NO_NAME");
					}

					// All attributes must have a name
					if (StringUtil.isNullOrEmpty(name)) {
						throw new MDOValidationException("ATTR_DEFINED_WITH_NO_NAME");
					}

					// Custom attributes can't be used for demand mode
					if (attr.isCustom() && mode == MDOConstants.ON_DEMAND_MODE) {
						// Custom attributes are rejected for on-demand mode.
						throw new MDOValidationException("CUSTOM_ATTR_NOT_ACCEPTED_FOR_ONDEMAND", attr.getName());
					}

					// Check the attribute types
					if (!MDOConstants.VALID_ATTRIBUTE_TYPES.contains(attr.getType())) {
						throw new MDOValidationException("ATTRIBUTE_HAS_INVALID_TYPE", attr.getName());
					}

					// Check the mapping type positions
					if (definition.getMappingType() == MDOConstants.POSITION_MAPPING_TYPE) {
						// Position mapping needs a 1-based source position on every non-custom
						// attribute. Name mapping needs a source name instead.
						if (!attr.isCustom() && attr.getSourcePosition() < 1) {
							throw new MDOValidationException("ATTRIBUTE_HAS_INVALID_POSITION", attr.getName());
						}

						// Check the mapping type names
					} else if ((definition.getMappingType() == MDOConstants.NAME_MAPPING_TYPE) && (!attr.isCustom()) && (StringUtil.isNullOrEmpty(attr.getSourceName()))) {
						throw new MDOValidationException("ATTRIBUTE_HAS_INVALID_SRC_NAME", attr.getName());
					}

					// Check the attribute lengths
					if (attr.getLength() <= -2) {
						// -1 is the lowest accepted length; -2 and below are rejected.
						throw new MDOValidationException("ATTRIBUTE_HAS_INVALID_LENGTH", attr.getName());
					}

					// String attributes need a positive length or -1
					if (attr.getType() == VariantDataTypes.STRING && attr.getLength() < 1 && attr.getLength() != MDOConstants.UNDEFINED_ATTR_LENGTH) {
						// A string attribute of length 0 is rejected, while length 50 or
						// UNDEFINED_ATTR_LENGTH passes.
						throw new MDOValidationException("ATTRIBUTE_HAS_INVALID_LENGTH", attr.getName());
					}

					// Check the attribute source types
					if ((!attr.isCustom()) && (!MDOConstants.VALID_ATTRIBUTE_TYPES.contains(getAttributeSourceType(definition, attr)))) {
						// For Transaction providers this may query the catalog over the host
						// connection, once for each non-custom attribute.
						throw new MDOValidationException("ATTRIBUTE_SOURCE_HAS_INVALID_TYPE", attr.getName());
					}

					// A key attribute needs a default value unless nulls are allowed for keys;
					// checkColumnMappings applies the same rule when key status changes.
					if (attr.isKey() && attr.getDefaultValue().isNull() && !attr.isAllowNullsForKeys()) {
						throw new MDOValidationException("DEFAULT_MISSING_FOR_NULL_FIELD");
					}

					// Check the attributes names are unique
					for (int i = 0; i < n; i++) {
						// The pairwise name comparison is case-sensitive, so "A" and "a" count as
						// different names here.
						if (i != j) {
							MDOAttribute iter = attrs.get(i);
							if (iter.getName().equals(attr.getName())) {
								throw new MDOValidationException("ATTRIBUTE_LIST_HAS_DUPLICATE_NAMES", iter.getName());
							}
						}
					}
				}

				// A data provider with only custom attributes is rejected.
				if (hasDataProvider && hasMappedAttributes == false) {
					throw new MDOValidationException("MDODEF_HAS_PROVIDER_BUT_NO_MAPPED_ATTRS");
				}

				List<MDOIndex> indices = definition.getIndices();
				if (indices != null && !indices.isEmpty()) {
					int n1 = indices.size();
					for (int j = 0; j < n1; j++) {
						MDOIndex index = indices.get(j);

						// Each index needs a name and columns. Names and column strings must be
						// unique, compared as exact text, so "A,B" and "B,A" count as different.
						if (StringUtil.isNullOrEmpty(index.getName())) {
							throw new MDOValidationException("INDEX_NAME_IS_EMPTY");
						}

						if (StringUtil.isNullOrEmpty(index.getIndexedColumns())) {
							throw new MDOValidationException("INDEX_HAS_NO_COLUMNS", index.getName());
						}

						// Check the indices names are unique
						for (int i = 0; i < n1; i++) {
							if (i != j) {
								MDOIndex iter = indices.get(i);
								if (iter.getName().equals(index.getName())) {
									throw new MDOValidationException("INDEX_LIST_HAS_DUPLICATE_NAMES", iter.getName());
								}

								if (iter.getIndexedColumns().equals(index.getIndexedColumns())) {
									throw new MDOValidationException("DUPLICATE_INDEX_COLS", iter.getName());
								}
							}
						}
					}
				}
			}

			// Check the IDs are unique
			List<MDOAttribute> lstAttributes = definition.getAttributes();
			// Ids must be unique on both paths. The exception carries the repeated id.
			int n = lstAttributes.size();
			for (int j = 0; j < n; j++) {
				MDOAttribute attr = lstAttributes.get(j);
				int id = attr.getId();

				for (int i = 0; i < n; i++) {
					if (i != j) {
						MDOAttribute iter = lstAttributes.get(i);
						if (iter.getId() == id) {
							throw new MDOValidationException("ATTRIBUTE_LIST_HAS_DUPLICATE_ID", iter.getId());
						}
					}
				}
			}

			List<TaskInfo> lifecycle = null;

			// Runtime definitions are checked against their current lifecycle rather than the
			// stored one.
			if (definition instanceof RuntimeMDODefinition) {
				lifecycle = ((RuntimeMDODefinition) definition).getCurrentLifeCycle();
			} else {
				lifecycle = definition.getLifeCycle();
			}

			// Check information for all life cycles
			if (lifecycle != null) {
				for (TaskInfo task : lifecycle) {
					Map<String, Object> extraMap = task.getExtraMap();

					// Check the current task
					String taskMode = (String) extraMap.get("TaskMode");

					// TaskMode must be present and numeric; otherwise parseInt throws
					// NumberFormatException, which is wrapped at the end.
					Integer iTaskMode = Integer.parseInt(taskMode);
					switch (iTaskMode) {
					case MDOConstants.DELETE_LIFECYCLE_MODE_IDX:
						String deleteQueryTemplate = (String) extraMap.get("DeleteQuery");
						// A delete task must name a delete query.
						if (StringUtil.isNullOrEmpty(deleteQueryTemplate)) {
							throw new MDOValidationException("NO_DELETE_QUERY_FOR_DELETE_TASK_DEFINED");
						} else {
							// On the server with a user, the template must exist, have type
							// "MDOQuery" and have a Mode property equal to "Delete", ignoring
							// case. Without a user, or off the server, only the catalog's
							// existence check is made.
							if (onServer && user != null) {
								Template template = TemplateManager.get(deleteQueryTemplate, user);

								if (template == null) {
									throw new MDOValidationException("INVALID_DELETE_QUERY_FOR_DELETE_TASK", deleteQueryTemplate);
								}

								if (!template.getType().getName().equals("MDOQuery")) {
									throw new MDOValidationException("SPECIFIED_DELETE_QUERY_IS_OF_WRONG_TYPE", deleteQueryTemplate);
								} else {
									String queryMode = template.getProperties().get("Mode");

									if (!StringUtil.isNullOrEmpty(queryMode)) {
										if (!queryMode.equalsIgnoreCase("Delete")) {
											throw new MDOValidationException("SPECIFIED_DELETE_QUERY_IS_OF_WRONG_TYPE", deleteQueryTemplate);
										}
									} else {
										throw new MDOValidationException("SPECIFIED_DELETE_QUERY_IS_OF_WRONG_TYPE", deleteQueryTemplate);
									}
								}
							} else {
								// A result of 0 from the existence check is treated as a missing
								// MDOQuery.
								int exists = ClientCatalogUtilities.Exists(HostConnection.getServiceConnection(), "MDOQuery", deleteQueryTemplate);

								if (exists == 0) {
									throw new MDOValidationException("INVALID_DELETE_QUERY_FOR_DELETE_TASK", deleteQueryTemplate);
								}
							}
						}
						break;
					default:
						break;
					}

					// Check the post run mode
					String postRunTrx = (String) extraMap.get("PostTrx");
					// A post-run transaction is checked on the server through FileManager, which
					// also requires file type "Transaction", and otherwise through the catalog.
					if (!StringUtil.isNullOrEmpty(postRunTrx)) {
						if (onServer) {
							DBFile file = FileManager.select(postRunTrx);
							if (file == null) {
								throw new MDOValidationException("INVALID_POST_EXEC_TRX", postRunTrx);
							} else {
								if (!file.getFileType().equals("Transaction")) {
									throw new MDOValidationException("SPECIFIED_POST_TRX_IS_OF_WRONG_TYPE", postRunTrx);
								}
							}
						} else {
							int exists = ClientCatalogUtilities.Exists(HostConnection.getServiceConnection(), "Transaction", postRunTrx);

							if (exists == 0) {
								throw new MDOValidationException("INVALID_POST_EXEC_TRX", postRunTrx);
							}
						}
					}
				}
			}
		} catch (MDOValidationException ex) {
			// Validation exceptions are rethrown unchanged so their message keys survive.
			throw ex;
		} catch (Exception ex) {
			// Every other exception, including NumberFormatException and null dereferences, is
			// wrapped in one MDOValidationException.
			throw new MDOValidationException(ex);
		}
	}

	/**
	 * This method checks whether the entered table name is valid
	 * 
	 * @param def
	 * @throws MDOValidationException
	 */
	private static void checkForTableName(MDODefinition def) throws MDOValidationException {
		// Applies only to runtime definitions with no saved file, that is a file id of 0 or less,
		// that use a user-defined table name.
		if (def instanceof RuntimeMDODefinition) {
			RuntimeMDODefinition definition = (RuntimeMDODefinition) def;
			if (definition.getFileId() <= 0 && definition.isHasUserDefinedTableName()) {
				String tableName = definition.getUserDefinedTableName();
				// The name must be 1 to 12 characters long and pass KPIUtils.isSqlInjection.
				if (StringUtil.isNullOrEmpty(tableName) || tableName.length() > 12) {
					throw new MDOValidationException("INVALID_TABLE_NAME");
				} else if (KPIUtils.isSqlInjection(tableName)) {
					throw new MDOValidationException("INVALID_TABLE_NAME");
				}

				// The table named by getDatabaseTableName must not exist yet. A failing lookup is
				// reported as COULD_NOT_CHECK_DATASET.
				try {
					if (MDOStoreDAO.checkTableExists(definition.getDatabaseTableName())) {
						throw new MDOValidationException("TABLE_ALREADY_EXISTS");
					}
				} catch (MDORuntimeException e) {
					throw new MDOValidationException("COULD_NOT_CHECK_DATASET");
				}
			}
		}
	}

	/**
	 * Get the data type of the source column for the MDO Attribute.
	 * 
	 * @param definition
	 * @param attribute
	 * @return VariantDataType
	 * @throws Exception
	 */
	public static final VariantDataTypes getAttributeSourceType(MDODefinition definition, MDOAttribute attribute) throws Exception {

		// Only "Transaction" providers are looked up. Every other class returns STRING. The
		// provider class must not be null, since equals is called on it.
		String targetClass = definition.getDataProviderClass();

		List<ColumnDescribedItem> results = null;
		int index = 1;

		if (targetClass.equals("Transaction")) {
			try {
				String trxOutputParam = definition.getTransactionOutputParameter();

				// Get the appropriate list

				if (!(StringUtil.isNullOrEmpty(trxOutputParam)) && !(trxOutputParam.equals("*"))) {

					// A specific output parameter other than "*" selects either the exec output
					// list, in attribute mode, or the specific output. Otherwise the full
					// transaction output list is used.
					if (definition.getTransactionAttributeMode()) {
						results = ClientCatalogUtilities.GetExecTransactionOutputList(HostConnection.getServiceConnection(), definition.getDataProvider(), trxOutputParam);
					}

					else {
						results = ClientCatalogUtilities.GetSpecificTransactionOutput(HostConnection.getServiceConnection(), definition.getDataProvider(), trxOutputParam);
					}
				} else {

					results = ClientCatalogUtilities.GetTransactionOutputList(HostConnection.getServiceConnection(), definition.getDataProvider());
				}

				if (results != null) {
					for (ColumnDescribedItem columnDescribedItem : results) {
						try {
							// Name mapping compares column names ignoring case. Position mapping
							// counts columns from 1, so source position 3 matches the third
							// column.
							if ((definition.getMappingType() == MDOConstants.NAME_MAPPING_TYPE) && (columnDescribedItem.getName().equalsIgnoreCase(attribute.getSourceName())) || ((definition.getMappingType() == MDOConstants.POSITION_MAPPING_TYPE) && (index == attribute.getSourcePosition()))) {
								return (VariantDataTypes.getTypeFromSqlType(columnDescribedItem.getSQLDataType()));
							} else {
								index++;
							}
						} catch (DataConversionException dce) {
							// A column whose SQL type has no VariantDataTypes equivalent becomes
							// UNSUPPORTED_DATATYPE.
							LOG.error("Unsupported Datatype for the attribute: " + columnDescribedItem.getName());
							throw new MDOValidationException("UNSUPPORTED_DATATYPE", columnDescribedItem.getName());
						}
					}
				}
			} catch (MDORuntimeException e) {
				LOG.error("Validation Exception while retrieving the DataType of the source column of an MDO Attribute ", e);
				// Both handlers only log; the exception is rethrown unchanged.
				throw e;
			} catch (Exception e) {
				LOG.error("Exception while retrieving the DataType of the source column of an MDO Attribute ", e);
				throw e;
			}
		}

		// Returned when the provider is not a transaction or no column matched.
		return (VariantDataTypes.STRING);

	}

	/**
	 * Check for mapping conflicts between the original and the new definition
	 * 
	 * @param originalFile
	 * @param definition
	 * @return
	 * @throws Exception
	 */
	public static MDOConflictsInfo checkColumnMappings(MDODefinition originalFile, MDODefinition definition, boolean onServer) throws Exception {
		// Picks DELETE_CACHE over UPDATE_CACHE over LEAVE_CACHE_AS_IS and groups the reasons under
		// message keys. The passed definition may be changed: mapped field names are assigned or
		// copied into it.
		int behavior = MDOConstants.LEAVE_CACHE_AS_IS;

		Map<String, List<MDOAttribute>> deleteMessages = new HashMap<String, List<MDOAttribute>>();
		Map<String, List<MDOAttribute>> updateMessages = new HashMap<String, List<MDOAttribute>>();

		if (LOG.isDebugEnabled()) {
			LOG.debug("checking column mappings for " + definition);
		}

		// This is a new file, make sure there is a unique set of names for each attribute
		if (originalFile == null) {
			// For a new file, mapped names FIELD1 to FIELDn are assigned in attribute order and
			// override any existing names. Three attributes get FIELD1, FIELD2 and FIELD3.
			int count = 1;
			Iterator<MDOAttribute> iter = definition.getAttributes().iterator();

			while (iter.hasNext()) {
				MDOAttribute attr = iter.next();

				if (!StringUtil.isNullOrEmpty(attr.getMappedFieldName())) {
					LOG.error("Attribute already has a mapping, overriding: " + definition.toString());
				}

				attr.setMappedFieldName("FIELD" + count);
				count++;
			}

			behavior = MDOConstants.LEAVE_CACHE_AS_IS;
		} else {
			boolean deleteCache = false;
			boolean updateCache = false;
			boolean fileWasUnmapped = false;

			// Joined definitions always update the cache without comparing attributes.
			if (definition.getMode() == MDOConstants.JOINED_MODE) {
				updateCache = true;
			} else {
				// Check the two data providers (skipped if either is missing)
				String originalDataProvider = originalFile.getDataProvider();
				String newDataProvider = definition.getDataProvider();
				// A change of data provider forces deletion, but only when both names are
				// non-empty.
				if (!StringUtil.isNullOrEmpty(originalDataProvider) && !StringUtil.isNullOrEmpty(newDataProvider)) {
					if (!originalDataProvider.equals(newDataProvider)) {
						deleteCache = true;
						addToMap(deleteMessages, "DATA_PROVIDER_HAS_CHANGED", null);
					}
				}

				List<MDOAttribute> newAttrs = definition.getAttributes();
				List<MDOAttribute> existingAttrs = originalFile.getAttributes();

				int newAttrsSize = newAttrs.size();
				int i = 0;

				// Attributes are matched by id, not by name or position, so a renamed attribute
				// keeps its mapping.
				Map<Integer, MDOAttribute> newAttrMap = new HashMap<Integer, MDOAttribute>();
				Iterator<MDOAttribute> iter = newAttrs.iterator();

				while (iter.hasNext()) {
					MDOAttribute attr = iter.next();
					newAttrMap.put(attr.getId(), attr);
				}

				Map<Integer, MDOAttribute> originalAttrMap = new HashMap<Integer, MDOAttribute>();
				Iterator<MDOAttribute> iter1 = existingAttrs.iterator();

				while (iter1.hasNext()) {
					MDOAttribute originalAttr = iter1.next();
					int id = originalAttr.getId();
					originalAttrMap.put(id, originalAttr);
					MDOAttribute newAttr = newAttrMap.get(id);

					// The attribute is removed
					if (newAttr == null) {
						// A removed attribute, custom or mapped, only needs a cache update.
						if (originalAttr.isCustom()) {
							addToMap(updateMessages, "REMOVED_CUSTOM_ATTR", originalAttr);
						} else {
							addToMap(updateMessages, "REMOVED_MAPPED_ATTR", originalAttr);
						}

						updateCache = true;
					}
				}
				for (; i < newAttrsSize; i++) {
					MDOAttribute newAttr = newAttrs.get(i);

					MDOAttribute existingAttr = originalAttrMap.get(newAttr.getId());

					// The attribute is new
					if (existingAttr == null) {
						// A new attribute needs an update. Custom attributes and those allowing
						// null keys are reported as new custom attributes.
						if (newAttr.isCustom() || newAttr.isAllowNullsForKeys()) {
							addToMap(updateMessages, "NEW_CUSTOM_ATTR", newAttr);
						} else {
							addToMap(updateMessages, "NEW_MAPPED_ATTR", newAttr);
						}

						updateCache = true;
					} else {
						// the attribute already exists, check to make sure that the
						// metadata has not been changed
						existingAttrs.indexOf(existingAttr);
						String newMappedName = newAttr.getMappedFieldName();
						String existingMappedName = existingAttr.getMappedFieldName();

						// When the new attribute has no mapped name, it either forces deletion, if
						// the old one had none either, or takes the old name.
						if (StringUtil.isNullOrEmpty(newMappedName)) {
							// If the mapped name was null, we need to delete the cache and
							// remap
							if (StringUtil.isNullOrEmpty(existingMappedName)) {
								deleteCache = true;
								addToMap(deleteMessages, "ATTR_WAS_NOT_MAPPED", newAttr);
							}
							// The definition had a field name inconsistency, so just fix it
							else {
								LOG.warn("definition had a mapped field name inconsistency: " + newAttr.getName());
								fileWasUnmapped = true;
								// Copies the saved mapped name into the edited definition's
								// attribute.
								newAttr.setMappedFieldName(existingAttr.getMappedFieldName());
							}
						}

						// Check the source data position
						if (definition.getMappingType() == MDOConstants.NAME_MAPPING_TYPE) {
							// Check mapping based on names
							if (!newAttr.getSourceName().equals(existingAttr.getSourceName())) {
								// Under name mapping a changed source name, compared exactly,
								// forces deletion. Other mapping types compare source positions
								// instead.
								deleteCache = true;
								addToMap(deleteMessages, "ATTR_HAS_MISMATCHED_SRC_NAMES", newAttr);
							}
						} else if (newAttr.getSourcePosition() != existingAttr.getSourcePosition()) {
							// Check mapping based on position
							deleteCache = true;
							addToMap(deleteMessages, "ATTR_HAS_MISMATCHED_SRC_POS", newAttr);
						}

						// Changes of type, minimum or maximum all force the cache to be deleted.
						if (!newAttr.getType().equals(existingAttr.getType())) {
							deleteCache = true;
							addToMap(deleteMessages, "ATTR_HAS_MISMATCHED_TYPES", newAttr);
						}

						// Minimum and maximum are compared with !=.
						if (newAttr.getMin() != existingAttr.getMin()) {
							deleteCache = true;
							addToMap(deleteMessages, "ATTR_HAS_MISMATCHED_MINVAL", newAttr);
						}

						if (newAttr.getMax() != existingAttr.getMax()) {
							deleteCache = true;
							addToMap(deleteMessages, "ATTR_HAS_MISMATCHED_MAXVAL", newAttr);
						}

						// A key-status change needs only an update, but a new key without a
						// default and without null keys allowed throws.
						if (newAttr.isKey() != existingAttr.isKey()) {

							if (newAttr.isKey() && newAttr.getDefaultValue().isNull() && !newAttr.isAllowNullsForKeys()) {
								throw new MDOValidationException("DEFAULT_MISSING_FOR_NULL_FIELD");
							}

							updateCache = true;
							addToMap(updateMessages, "ATTR_HAS_MISMATCHED_KEY_STATUS", newAttr);
						}

						// Any length change needs an update; shrinking, say from 100 to 50, also
						// adds a truncation warning.
						if (newAttr.getLength() != existingAttr.getLength()) {
							updateCache = true;
							addToMap(updateMessages, "ATTR_HAS_MISMATCHED_LENGTH", newAttr);

							if (newAttr.getLength() < existingAttr.getLength()) {
								LOG.warn("MDO attribute " + newAttr.getName() + " attempting to be truncated..");
								addToMap(updateMessages, "ATTR_TRUNCATE_WARNING", newAttr);
							}
						}
					}
				}

				// Runs only when deletion is not already decided. Each attribute is either
				// unmapped or contributes its mapped name to a set.
				if (!deleteCache) {
					int noOfNewAttributes = 0;

					Set<String> mappedNames = new HashSet<String>();
					int n = newAttrs.size();
					for (int j = 0; j < n; j++) {
						String mappedName = newAttrs.get(j).getMappedFieldName();
						if (StringUtil.isNullOrEmpty(mappedName)) {
							noOfNewAttributes++;
						} else {
							mappedNames.add(newAttrs.get(j).getMappedFieldName());
						}
					}

					// A shared mapped name shrinks the set. FIELD1, FIELD1 and FIELD2 give 2 + 0,
					// not 3, so the cache is deleted.
					if ((mappedNames.size() + noOfNewAttributes) != newAttrs.size()) {
						LOG.warn("There is size difference between the amount of mapped attributes and actual attributes, cache must be deleted and remapped");
						deleteCache = true;
						addToMap(deleteMessages, "ATTR_HAS_MISMATCHED_MAPPINGS", null);
					}
				}
			}

			// Deletion wins over update, and update wins over leaving the cache alone.
			if (deleteCache) {
				behavior = MDOConstants.DELETE_CACHE;
			} else if (updateCache) {
				behavior = MDOConstants.UPDATE_CACHE;
			} else {
				behavior = MDOConstants.LEAVE_CACHE_AS_IS;
			}
		}

		MDOConflictsInfo info = new MDOConflictsInfo();
		info.setBehavior(behavior);
		info.setDeleteMessages(deleteMessages);
		info.setUpdateMessages(updateMessages);
		return info;
	}

	/**
	 * This method compares two lists of attributes for equality.
	 * 
	 * @param listA
	 * @param listB
	 * @return
	 */
	public static boolean areAttrListsEqual(List<MDOAttribute> listA, List<MDOAttribute> listB) {
		// Two null lists are equal and one null list is not. Otherwise the sizes must match and
		// each element of A must be found in B through equals, so order is ignored.
		boolean all;

		// Both null
		if (listA == null && listB == null) {
			return true;
		}

		// One list null
		else if (listA == null || listB == null) {
			return false;
		}

		else if (listA.size() != listB.size()) {
			return false;
		}

		// Check every attribute between list A is in list B
		all = true;
		for (int i = 0, n = listA.size(); i < n; i++) {
			MDOAttribute attrA = listA.get(i);

			// Stops at the first element of A that B does not contain.
			all = listB.contains(attrA);
			if (all == false) {
				return false;
			}
		}

		return all;
	}

	/**
	 * Compare two list of attributes for the names of the fields.
	 * 
	 * @param listA
	 * @param listB
	 * @return
	 */
	public static boolean areAttrNamesEqual(List<MDOAttribute> listA, List<MDOAttribute> listB) {
		boolean all;

		// Both null
		if (listA == null && listB == null) {
			return true;
		}

		// One list null
		else if (listA == null || listB == null) {
			return false;
		}

		else if (listA.size() != listB.size()) {
			return false;
		}

		// Builds a set of B's names so that each name in A is checked in constant time.
		Set<String> listBNames = new HashSet<String>();
		for (int i = 0, n = listB.size(); i < n; i++) {
			listBNames.add(listB.get(i).getName());
		}

		// Check every attribute between list A is in list B
		all = true;
		for (int i = 0, n = listA.size(); i < n; i++) {
			MDOAttribute attrA = listA.get(i);

			// Names are compared case-sensitively; order is ignored.
			all = listBNames.contains(attrA.getName());
			if (all == false) {
				return false;
			}
		}

		return all;
	}

	/**
	 * Checks that a combination of keys is unique for the attribute list
	 * 
	 * @param conn
	 * @param mdoDefinition
	 * @param fullpath
	 * @param keys
	 * @return
	 */
	public static boolean checkKeyCombination(ServiceConnection conn, MDODefinition mdoDefinition, String fullpath, List<MDOAttribute> keys) {
		// Runs a Select of the key attributes through the MDO connector and returns false at the
		// first repeated value combination, or on any error. With keys A and B and rows (1,2),
		// (1,3), (1,2), the third row repeats "1,2" and the result is false.
		try {
			StringBuffer execString = new StringBuffer();
			StringBuffer buf = new StringBuffer();

			int j = 0;

			for (MDOAttribute attr : keys) {
				if (j > 0) {
					buf.append(",");
				}
				buf.append(attr.getName());
				j++;
			}

			// Exec the mdo
			String server = "MDOConnector";
			String mdo = fullpath;
			String mode = "Select";
			// Every request parameter is URL-encoded with WebUtil.encode.
			execString.append("Attributes=").append(WebUtil.encode(buf.toString()));
			execString.append("&Server=").append(WebUtil.encode(server));
			execString.append("&MDO=").append(WebUtil.encode(mdo));
			execString.append("&Mode=").append(WebUtil.encode(mode));

			// The request runs through TemplateInfo.exec with its final flag set to false.
			Document currentDataset = TemplateInfo.exec(conn, execString.toString(), false);

			NodeList nlObjects = null;

			// Rows are read from the Rowsets/Rowset/Row path of the returned document.
			nlObjects = XMLHandler.selectNodes(currentDataset, "/Rowsets/Rowset/Row");

			List<String> rowInfo = new ArrayList<String>();

			int nObjects = nlObjects.getLength();
			for (int i = 0; i < nObjects; i++) {
				Element row = (Element) nlObjects.item(i);
				String sRow = "";

				int q = 0;

				// Values are joined with commas in key order to form one string per row.
				for (MDOAttribute keyAttr : keys) {
					String value = XMLHandler.getElementValueByTagName(row, keyAttr.getName());
					if (q > 0) {
						sRow = sRow + ",";
					}
					sRow = sRow + value;
					q++;
				}

				// A list lookup is used, so the check is quadratic in the number of rows.
				if (rowInfo.contains(sRow)) {
					return false;
				} else {
					rowInfo.add(sRow);
				}
			}

			return true;
		} catch (Exception ex) {
			// Any failure, including a failed exec, is logged and treated as not unique.
			ConsoleLogger.error(ex);
			return false;
		}
	}

	/**
	 * Utility method to add an attribute to a map
	 * 
	 * @param map
	 * @param key
	 * @param attr
	 */
	private static void addToMap(Map<String, List<MDOAttribute>> map, String key, MDOAttribute attr) {
		// Creates the list for a key on first use.
		List<MDOAttribute> attrs = map.get(key);

		if (attrs == null) {
			attrs = new ArrayList<MDOAttribute>();
		}

		// A null attribute still registers the key with an empty list, which is how
		// definition-level messages such as DATA_PROVIDER_HAS_CHANGED are recorded.
		if (attr != null) {
			attrs.add(attr);
		}

		map.put(key, attrs);
	}

	public static int getLastSourcePositionIndex(MDODefinition def) {
		if (def == null) {
			return -1;
		}

		// Returns the highest source position: positions 1, 4 and 2 give 4. A null definition, or
		// one with no attributes, gives -1.
		int idx = -1;

		for (MDOAttribute attr : def.getAttributes()) {
			int srcPosition = attr.getSourcePosition();
			if (srcPosition > idx) {
				idx = srcPosition;
			}
		}

		return idx;
	}

	/**
	 * Builds one Job for each lifecycle task. A null definition gives an empty list.
	 */
	public static List<Job> getMDOJobs(String fullpath, MDODefinition definition, User user) throws Exception {
		List<Job> jobs = new ArrayList<Job>();

		if (definition != null) {
			// Sweep the MDOs tasks
			for (TaskInfo task : definition.getLifeCycle()) {
				// Disables each task on the passed definition itself before its job is built.
				task.setEnabled(false);

				Job job = task.getJob(-1, fullpath, user);
				// The full path is set on the job and also stored as its "filepath" parameter.
				job.setFullPath(fullpath);
				job.getParameters().put("filepath", fullpath);
				jobs.add(job);
			}
		}

		return jobs;
	}

	/**
	 * Reads the Joins child of the root; a missing element gives an empty list.
	 */
	private static List<Join> getJoinsList(Element root) {

		List<Join> joinsList = new ArrayList<Join>();
		Element eJoinsList = XMLHandler.getChildElementByTagName(root, "Joins");
		if (eJoinsList == null) {
			return joinsList;
		}

		NodeList eJoins = eJoinsList.getChildNodes();
		int n = eJoins.getLength();
		for (int i = 0; i < n; i++) {
			if (!(eJoins.item(i) instanceof Element)) {
				continue;
			}
			Element eJoin = (Element) eJoins.item(i);
			Join join = new Join();
			// A join that fails to parse is logged and still added, possibly only partly filled.
			try {
				join.fromXml(eJoin);
			} catch (Exception e) {
				ConsoleLogger.error(e);
			}
			joinsList.add(join);

		}
		return joinsList;

	}

	/**
	 * Collects localized messages instead of throwing. A null list gives the single JOINS_IS_NULL
	 * message. Positions in the messages count from 1, and "--" stands where no condition position
	 * applies.
	 */
	public static List<String> validateJoins(List<Join> joins) throws MDORuntimeException, Exception {
		List<String> errorMessages = new ArrayList<String>();
		Map<String, String> validationMap = new HashMap<String, String>();
		List<String> valueList = new ArrayList<String>();
		boolean checkForRightTable = false;
		String value = null;

		try {
			if (joins != null) {
				// Check for multiple joins between the same pair of MDOs
				for (Join join : joins) {
					// A join needs a left table, a right table and a join type before its pairing
					// is checked.
					if (!StringUtil.isNullOrEmpty(join.getLeftTable()) && !StringUtil.isNullOrEmpty(join.getRightTable()) && !StringUtil.isNullOrEmpty(join.getJoinType())) {

						// validationMap stores each MDO's partners as a comma-separated string in
						// both directions. After A joined to B, a later B-to-A join finds A in B's
						// list and is reported as a repeat.
						if (validationMap.containsKey(join.getLeftTable())) {
							valueList = WorkbenchUtils.stringToArrayList(validationMap.get(join.getLeftTable()), ",");
							if (valueList.contains(join.getRightTable())) {
								errorMessages.add(Workbench.getLocalizer().getError("MULTIPLE_JOINS_RESTRICTION_ON_SET_OF_MDOS", new Object[] { join.getLeftTable(), join.getRightTable(), joins.indexOf(join) + 1, "--" }));
							} else {

								value = validationMap.get(join.getLeftTable());
								validationMap.put(join.getLeftTable(), value + "," + join.getRightTable());
								checkForRightTable = true;

							}
						} else {
							validationMap.put(join.getLeftTable(), join.getRightTable());
							checkForRightTable = true;

						}
						// Records the reverse direction so that the pair is seen from either side.
						if (checkForRightTable) {
							if (validationMap.containsKey(join.getRightTable())) {
								value = validationMap.get(join.getRightTable());
								validationMap.put(join.getRightTable(), value + "," + join.getLeftTable());
							} else {
								validationMap.put(join.getRightTable(), join.getLeftTable());
							}

						}

					} else {
						// Reported when the left table, right table or join type is empty.
						errorMessages.add(Workbench.getLocalizer().getError("JOIN_EXP_CANNOT_BE_BLANK", new Object[] { joins.indexOf(join) + 1, "--" }));
					}
					// Only the exact strings "INNER JOIN" and "LEFT OUTER JOIN" are accepted.
					if (!("INNER JOIN".equals(join.getJoinType())) && !("LEFT OUTER JOIN".equals(join.getJoinType()))) {
						errorMessages.add(Workbench.getLocalizer().getError("INVALID_JOIN_TYPE", new Object[] { join.getJoinType(), joins.indexOf(join) + 1, "--" }));
					}
					// Every join needs at least one condition.
					if (join.getJoinConditions().isEmpty()) {
						errorMessages.add(Workbench.getLocalizer().getError("JOIN_WITH_ATLEAST_ONE_CONDITION", new Object[] { joins.indexOf(join) + 1, "--" }));
					}

					for (JoinCondition condition : join.getJoinConditions()) {
						if (StringUtil.isNullOrEmpty(condition.getLeftCondition()) || StringUtil.isNullOrEmpty(condition.getOperator()) || StringUtil.isNullOrEmpty(condition.getRightCondition())) {
							errorMessages.add(Workbench.getLocalizer().getError("JOIN_EXP_CANNOT_BE_BLANK", new Object[] { joins.indexOf(join) + 1, join.getJoinConditions().indexOf(condition) + 1 }));
						} else {
							// Each side of a condition must contain its table's name as a
							// substring.
							if (!condition.getLeftCondition().contains(join.getLeftTable())) {
								errorMessages.add(Workbench.getLocalizer().getError("ATTR_DOES_NOT_BELONG_TO_MDO", new Object[] { condition.getLeftCondition(), join.getLeftTable(), joins.indexOf(join) + 1, join.getJoinConditions().indexOf(condition) + 1 }));
							}
							// The operator must equal "<>" or the name Operators.getOpNames
							// returns for index 0, 2, 3, 4 or 5.
							if (!Operators.getOpNames(0).equals(condition.getOperator()) && !"<>".equals(condition.getOperator()) && !Operators.getOpNames(2).equals(condition.getOperator()) && !Operators.getOpNames(3).equals(condition.getOperator()) && !Operators.getOpNames(4).equals(condition.getOperator())
									&& !Operators.getOpNames(5).equals(condition.getOperator())) {
								errorMessages.add(Workbench.getLocalizer().getError("INVALID_OPERATOR", new Object[] { condition.getOperator(), joins.indexOf(join) + 1, join.getJoinConditions().indexOf(condition) + 1 }));
							}
							if (!condition.getRightCondition().contains(join.getRightTable())) {
								errorMessages.add(Workbench.getLocalizer().getError("ATTR_DOES_NOT_BELONG_TO_MDO", new Object[] { condition.getRightCondition(), join.getRightTable(), joins.indexOf(join) + 1, join.getJoinConditions().indexOf(condition) + 1 }));
							}

						}

					}

				}
			} else {
				errorMessages.add(Workbench.getLocalizer().getError("JOINS_IS_NULL"));
			}

			return errorMessages;

		} catch (Exception e) {
			// Unexpected failures, such as from the localizer, are logged and rethrown.
			LOG.error("Exception occurred while validating Joins expression : ", e);
			throw e;
		}
	}

	/**
	 * Appends " FROM ..." to selectQuery and returns the map from table name to alias.
	 * mdoToTableName must not be null.
	 */
	public static Map<String, String> buildJoinQuery(StringBuffer selectQuery, List<Join> joins, Map<String, String> mdoToTableName, Map<String, String> NameValuePair) throws MDORuntimeException, MDOValidationException {
		Map<String, String> mdoAliasMap = new HashMap<String, String>();
		if (selectQuery == null) {
			selectQuery = new StringBuffer("");
		}

		// Tables that no join uses stay in this list and are written before the join chain.
		ArrayList<String> selectedTablesList = new ArrayList<String>(mdoToTableName.values());

		StringBuffer joinQuery = new StringBuffer();
		boolean hasJoin = false;
		if (selectedTablesList.size() < 0) {
			throw new MDORuntimeException("NO_QUERYTABLE_DEFINED");
		}

		int i = 0;
		// Aliases are numbered alias_0, alias_1 and so on. For A INNER JOIN B, A gets alias_0 and
		// B gets alias_1.
		String alias = "alias_";
		String leftTableAlias = "null", rightTableAlias = "null", leftMDOTable = "null", rightMDOTable = "null";
		if (joins != null && joins.size() > 0) {

			String leftCondition = null, rightCondition = null, leftConditionWithoutBrackets = null, rightConditionWithoutBrackets = null;
			hasJoin = true;
			for (Join join : joins) {
				boolean first = true;
				boolean leftaliasExists = true;
				if (mdoToTableName != null && !mdoToTableName.isEmpty()) {
					leftMDOTable = mdoToTableName.get(join.getLeftTable());
					if (StringUtil.isNullOrEmpty(leftMDOTable)) {

						throw new MDOValidationException("SELECTED_MDOS_ERROR", join.getLeftTable());
					}

					rightMDOTable = mdoToTableName.get(join.getRightTable());

					if (StringUtil.isNullOrEmpty(rightMDOTable)) {
						throw new MDOValidationException("SELECTED_MDOS_ERROR", join.getRightTable());
					}
				}
				// A left table that is already aliased reuses its alias and continues the current
				// join chain.
				if (!mdoAliasMap.containsKey(leftMDOTable)) {
					leftaliasExists = false;
					leftTableAlias = alias + i++;
					mdoAliasMap.put(leftMDOTable, leftTableAlias);
				} else {
					leftTableAlias = mdoAliasMap.get(leftMDOTable);

				}
				// The right side always takes a new number for its alias in the text, while the
				// map keeps the first alias given to each table.
				rightTableAlias = alias + i++;
				if (!mdoAliasMap.containsKey(rightMDOTable)) {
					mdoAliasMap.put(rightMDOTable, rightTableAlias);
				}
				// A new left table starts a new comma-separated FROM item; otherwise a space
				// continues the chain.
				if (joinQuery.length() > 0 && !leftaliasExists) {
					joinQuery.append(",");
				} else {
					joinQuery.append(" ");
				}
				// The first join yields " A alias_0 INNER JOIN B alias_1 ON " followed by its
				// conditions.
				if (!leftaliasExists) {
					joinQuery.append(leftMDOTable + " " + mdoAliasMap.get(leftMDOTable) + " ");
				}
				joinQuery.append((join.getJoinType() + " " + rightMDOTable + " " + rightTableAlias));

				joinQuery.append(" ON ");

				for (JoinCondition condition : join.getJoinConditions()) {
					if (!first) {
						joinQuery.append(" AND ");
					}

					// Each operand, stripped of its brackets, must be a key of NameValuePair. Its
					// mapped column text has the table name replaced by the alias, and conditions
					// are joined with " AND ".
					if (NameValuePair != null && !NameValuePair.isEmpty()) {
						if (condition.getLeftCondition().startsWith("[")) {
							leftConditionWithoutBrackets = condition.getLeftCondition().substring(1, condition.getLeftCondition().lastIndexOf("]".trim()));
						} else {
							leftConditionWithoutBrackets = condition.getLeftCondition();
						}
						if (condition.getRightCondition().startsWith("[")) {
							rightConditionWithoutBrackets = condition.getRightCondition().substring(1, condition.getRightCondition().lastIndexOf("]".trim()));
						} else {
							rightConditionWithoutBrackets = condition.getRightCondition();
						}

						leftCondition = NameValuePair.get(leftConditionWithoutBrackets).replace(leftMDOTable, leftTableAlias);
						rightCondition = NameValuePair.get(rightConditionWithoutBrackets).replace(rightMDOTable, rightTableAlias);
						joinQuery.append(leftCondition + condition.getOperator() + rightCondition);

					}
					first = false;
				}

				// Rewrites "table." in the select text to "alias.", so "A.col" becomes
				// "alias_0.col".
				String tempString = selectQuery.toString();
				Pattern pattern = Pattern.compile("\\.");

				tempString = tempString.replaceAll(leftMDOTable + pattern.pattern(), leftTableAlias + ".");

				tempString = tempString.replaceAll(rightMDOTable + pattern.pattern(), rightTableAlias + ".");
				selectQuery.setLength(0);
				selectQuery.append(tempString);
				// Removes one occurrence of each joined table so it is not listed twice in the
				// FROM clause.
				selectedTablesList.remove(leftMDOTable);
				selectedTablesList.remove(rightMDOTable);
			}
		}
		// Unjoined tables come first, and a comma links them to the join chain when both exist.
		selectQuery.append(" FROM ");
		String tables = WorkbenchUtils.listToString(selectedTablesList);
		selectQuery.append(tables);
		// With no joins, the FROM clause lists only the tables of mdoToTableName.
		if (hasJoin) {
			if (!StringUtil.isNullOrEmpty(tables)) {
				selectQuery.append("," + joinQuery);
			} else {
				selectQuery.append(joinQuery);
			}
		}
		selectQuery.append(" ");
		return mdoAliasMap;
	}

	/**
	 * Sets the table divisions as percentages of table width.
	 * 
	 * Exemplary call: <blockquote>
	 * 
	 * <pre>
	 * MDOUtilities
	 * 		.setTableWidthAsPercentages(this.tableRows, 0.1, 0.4,
	 * 				0.5);
	 * </pre>
	 * 
	 * </blockquote>
	 * 
	 * @param table
	 *            the table for which the division should be set
	 * @param percentages
	 *            the percentages that should be used for division of the table width
	 */
	public static void setTableWidthAsPercentages(JTable table, final double... percentages) {
		// Preferred widths are each fraction times 10000, so 0.1, 0.4 and 0.5 give 1000, 4000 and
		// 5000, keeping the ratios.
		double factor = 10000;
		TableColumnModel model = table.getColumnModel();
		for (int columnIndex = 0; columnIndex < percentages.length; columnIndex++) {
			// There must be no more fractions than table columns, since a column is fetched for
			// every index.
			TableColumn column = model.getColumn(columnIndex);
			column.setPreferredWidth((int) (percentages[columnIndex] * factor));
		}
	}

	/**
	 * Asks the Illuminator service for MDO info and returns the class of the first row's Name. It
	 * returns null if the reply does not parse or carries a fatal error.
	 */
	public static String getTypeFromServer(String mdo, String server) {
		String type = null;
		// mdo and server are inserted into the request text as given.
		String url = "Server=" + server + "&Mode=Info&MDO=" + mdo + "&Content-Type=text/xml";
		String result = ClientCatalogUtilities.postServiceConnection(HostConnection.getServiceConnection(), "Illuminator", url);
		Document doc = null;
		try {
			// A reply that cannot be parsed as XML gives null.
			doc = XMLHandler.createDocument(result);
		} catch (Exception e) {

			return null;
		}

		// A fatal error element in the reply also gives null.
		Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
		if (eError == null) {

			NodeList nlParams = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row/Name");

			Node param = nlParams.item(0);

			String fullName = XMLHandler.getNodeValue(param);

			// FileConstants.getClass turns the returned full name into the type string.
			type = FileConstants.getClass(fullName);

			return type;
		}
		return null;
	}

	/**
	 * Only applies when the original is a RuntimeMDODefinition. Returns the names of OData
	 * entities built on its file id when MDOCustomComparator finds the attribute lists different,
	 * and null otherwise.
	 */
	public static List<String> validateAttributeChanged(MDODefinition originalFile, MDODefinition definition) throws ServiceLocatorException, SQLException {
		if (originalFile != null) {
			if (originalFile instanceof RuntimeMDODefinition) {
				List<String> existingEntities = ValidateEntityWithGivenFileId(((RuntimeMDODefinition) originalFile).getFileId());

				// Both conditions must hold: entities exist for the file and the attribute lists
				// differ.
				if (!existingEntities.isEmpty() && (!checkAttrListEqualBasedOnSpecificProp(originalFile.getAttributes(), definition.getAttributes()))) {
					return existingEntities;
				}
			}

		}
		return null;
	}

	private static boolean checkAttrListEqualBasedOnSpecificProp(List<MDOAttribute> listA, List<MDOAttribute> listB) {
		MDOCustomComparator mdoComparator = new MDOCustomComparator();
		// The lists count as equal only when the comparator returns 0.
		if (mdoComparator.compare(listA, listB) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Throws when validateAttributeChanged reports entities.
	 */
	public static void validateEntityExits(MDODefinition originalFile, MDODefinition definition) throws ServiceLocatorException, SQLException, OdataValidationException {
		List<String> existingEntities = validateAttributeChanged(originalFile, definition);
		if (null != existingEntities && !existingEntities.isEmpty()) {
			String existingEntityNames = existingEntities.toString();

			// List.toString gives "[E1, E2]", so the message ends "-[E1,E2]" once the spaces after
			// the commas are removed.
			String commaSepEntities = existingEntityNames.replace(", ", ",");
			throw new OdataValidationException("MDO is used in entity creation -" + commaSepEntities);
		}

	}

	/**
	 * Delegates to OdataModellerManager, whose entity lookup can throw ServiceLocatorException or
	 * SQLException.
	 */
	public static List<String> ValidateEntityWithGivenFileId(long fileID) throws ServiceLocatorException, SQLException {
		return OdataModellerManager.checkEntityWithGivenFileId(fileID);
	}

}
