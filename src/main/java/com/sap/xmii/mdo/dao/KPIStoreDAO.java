/*
 * Stores KPI result rows in per-KPI database tables and reads timestamps and aggregates back from
 * them. appendDataset and updateDataset parse an XML result document row by row into prepared
 * INSERT or UPDATE statements inside a JTAHandler transaction, and create the table first through
 * ensureTableExists. For composite KPIs, both first call getResultForCompositeKPI. It loads the
 * data source and each child KPI into temporary tables, then joins them on the five time columns
 * and the dimension columns, with CompositeKPIInfo assembling the SQL. The remaining methods query
 * timestamps and summed values per dimension, replace rows per timestamp, and backfill the quarter
 * and minute columns.
 */
package com.sap.xmii.mdo.dao;

import com.sap.dictionary.database.dbs.Action;
import com.sap.dictionary.database.dbs.DbFactory;
import com.sap.dictionary.database.dbs.DbObjectSqlStatements;
import com.sap.dictionary.database.dbs.DbTable;
import com.sap.dictionary.database.dbs.DbTableDifference;
import com.sap.dictionary.database.dbs.JddRuntimeException;
import com.sap.dictionary.database.friendtools.FriendTools;
import com.sap.dictionary.database.friendtools.RuntimeTableFriendTools;
import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.QueryEngine;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.QueryTimes;
import com.sap.xmii.Illuminator.time.TimeEngine;
import com.sap.xmii.Illuminator.time.TimeParams;
import com.sap.xmii.Illuminator.tools.builder.DataPrinter;
import com.sap.xmii.bls.sdk.KPIAggregation;
import com.sap.xmii.bls.sdk.KPIGranularity;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIValidationException;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;
import com.sap.xmii.kpi.utils.KPIConstants;
import com.sap.xmii.kpi.utils.KPILogger;
import com.sap.xmii.kpi.utils.KPIQuarters;
import com.sap.xmii.kpi.utils.KPIUtilities;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDORuntimeException;
import com.sap.xmii.mdo.core.MDOValidationException;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.Property;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.ResultModelUtils;
import com.sap.xmii.protocol.Table;
import com.sap.xmii.protocol.UserMessage;
import com.sap.xmii.system.Logger;
import com.sap.xmii.tagcatalog.objects.ETCKpiDimension;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.w3c.dom.Document;

/**
 *  This class is used to store the KPI data into MDO Table on the database.
 */
public class KPIStoreDAO extends MDOStoreDAO {


    private static Logger LOG = new Logger(KPIStoreDAO.class);

    /**
     * Collects the pieces of the single SELECT that joins a composite KPI's temporary tables. Each
     * call to addSelectColumnForTable or addDimensions appends to the select list and, for a new
     * table, to the FROM list. The per-child maps let getWhereClause and
     * getTempTableFieldForAttribute resolve attribute names to table columns. One instance lives
     * for one getResultForCompositeKPI run. cacheChildDefinitionInfo must have run for every child
     * before addDimensions, because addDimensions looks child definitions up by path.
     */
    private static class CompositeKPIInfo {
        /**
         * Set when the composite definition names a time field for its data source. getWhereClause
         * then also joins the data-source table on the five time columns.
         */
        private boolean isTimeBasedDS = false;
        /**
         * Name of the temporary table holding the aggregated data-source rows, or null when there
         * is no data source. A table matching it, compared case-insensitively, is keyed by data
         * provider in the alias map and is never chosen as the base table for time joins.
         */
        private String tempTableForDS = null;

        // Columns Selected for each Table
        Map<String, List<String>> selectedColumns = new HashMap<String, List<String>>();

        // KPI To Temp Table Name Mapping
        Map<String, String> tempTableMapping = new HashMap<String, String>();

        // KPI Definition Caches
        Map<String, RuntimeKPIDefinition> kpiDefnMapping = new HashMap<String, RuntimeKPIDefinition>();

        // Column Alias Name Mapping
        Map<String, String> columnAliasMapping = new HashMap<String, String>();

        // Dimensions List of the Composite KPI
        List<String[]> dimensions = new ArrayList<String[]>();

        /**
         * Growing select list. Every entry ends with " , ", so getSelectedColumns can cut the text
         * at the last comma.
         */
        StringBuffer selectStmt = new StringBuffer();
        /**
         * Growing FROM list. A table is appended once, the first time one of its columns is
         * selected, and each entry ends with a comma that getFromClause strips.
         */
        StringBuffer fromClause = new StringBuffer();

        public CompositeKPIInfo() {
        }

        /**
         * Registers one selected column and its alias. The alias is always table_column, but the
         * alias-map key differs by table. For a child KPI table the key is the child path without
         * extension plus the actual attribute name; for the data-source table it is the data
         * provider plus the name. Example: table MDO7_1, column FIELD1, actual name Value and
         * child path Dir/Child.kpi add "MDO7_1.FIELD1 MDO7_1_FIELD1 , " to the select list and map
         * Dir/Child.Value to MDO7_1_FIELD1.
         */
        public void addSelectColumnForTable(String tableName, String columnName, String actualName, RuntimeKPIDefinition kpiDefinition) {
            List<String> columnNames = selectedColumns.get(tableName);
            // A table seen for the first time also enters the FROM list, so further columns of the
            // same table never repeat it there.
            if (columnNames == null) {
                columnNames = new ArrayList<String>();
                columnNames.add(columnName);
                selectedColumns.put(tableName, columnNames);
                fromClause.append(" " + tableName + ",");
            } else {
                columnNames.add(columnName);
            }

            String columnFullName = tableName + "." + columnName;
            selectStmt.append(columnFullName + " ");
            // The case-insensitive comparison decides which naming scheme the alias-map key
            // follows. That key is the text that getResultForCompositeKPI later replaces in the
            // composite attributes' source expressions.
            if (!tableName.equalsIgnoreCase(tempTableForDS)) {
                String columnAlias = tableName + "_" + columnName;
                selectStmt.append(columnAlias);
                columnAliasMapping.put(getPathWithoutExtension(kpiDefinition.getFullPath()) + "." + actualName, columnAlias);
            } else {
                String columnAlias = tableName + "_" + columnName;
                selectStmt.append(columnAlias);
                columnAliasMapping.put(kpiDefinition.getDataProvider() + "." + actualName, columnAlias);

            }

            selectStmt.append(" , ");

        }

        /**
         * Returns the live key set of selectedColumns: every table that contributed a column,
         * including the data-source table once getAggregatedResults has registered it.
         */
        public Set<String> getAllTempTables() {
            return selectedColumns.keySet();
        }

        public Map<String, String> getColumnMapping() {
            return columnAliasMapping;
        }

        /**
         * Builds " WHERE a AND b ..." from three kinds of condition. When time based, the base
         * table is joined to the data-source table on the time columns. The base table is also
         * joined on the time columns to every other child table. Each dimension adds one equality
         * per child KPI that owns an attribute of that name. Every condition is appended with a
         * trailing " AND ", and the last "AND" is cut off. Example with base table T1 and child
         * table T2: "WHERE T1.KPI_HOUR = T2.KPI_HOUR AND ... T1.KPI_YEAR = T2.KPI_YEAR ".
         */
        public String getWhereClause() {
            StringBuilder whereClause = new StringBuilder(" WHERE ");

            // First add all the JOIN conditions for the KPI_HOUR, KPI_DAY, KPI_MONTH, KPI_WEEK and KPI_YEAR
            String firstTable = getAnyBaseKPITable();
            // firstTable is whichever non-data-source table the HashMap yields first. Every other
            // table is joined to it on all five time columns, so the choice does not change the
            // join. When the data source is time based, its table is joined to firstTable here.
            if (isTimeBasedDS) {
                // Add a 'where' clause for DataSource as well.
                whereClause.append(firstTable + "." + "KPI_HOUR" + " = " + tempTableForDS + "." + "KPI_HOUR").append(" AND ");
                whereClause.append(firstTable + "." + "KPI_DAY" + " = " + tempTableForDS + "." + "KPI_DAY").append(" AND ");
                whereClause.append(firstTable + "." + "KPI_WEEK" + " = " + tempTableForDS + "." + "KPI_WEEK").append(" AND ");
                whereClause.append(firstTable + "." + "KPI_MONTH" + " = " + tempTableForDS + "." + "KPI_MONTH").append(" AND ");
                whereClause.append(firstTable + "." + "KPI_YEAR" + " = " + tempTableForDS + "." + "KPI_YEAR").append(" AND ");
            }
            Set<String> keys = selectedColumns.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String tableName = iterator.next();
                // The base table itself is skipped. The data-source table is skipped because it
                // was already joined above when time based; when it is not time based it receives
                // no time join at all.
                if (!tableName.equalsIgnoreCase(firstTable)) {
                    if (!tableName.equalsIgnoreCase(tempTableForDS)) {
                        whereClause.append(firstTable + "." + "KPI_HOUR" + " = " + tableName + "." + "KPI_HOUR").append(" AND ");
                        whereClause.append(firstTable + "." + "KPI_DAY" + " = " + tableName + "." + "KPI_DAY").append(" AND ");
                        whereClause.append(firstTable + "." + "KPI_WEEK" + " = " + tableName + "." + "KPI_WEEK").append(" AND ");
                        whereClause.append(firstTable + "." + "KPI_MONTH" + " = " + tableName + "." + "KPI_MONTH").append(" AND ");
                        whereClause.append(firstTable + "." + "KPI_YEAR" + " = " + tableName + "." + "KPI_YEAR").append(" AND ");
                    }

                }
            }

            // Now add the dimensions where clause
            Iterator<String[]> iterator1 = dimensions.iterator();
            // Each dimension entry, written by addDimensions, holds the composite attribute name,
            // the table the composite select reads it from, and that table's column.
            while (iterator1.hasNext()) {
                String[] dimensions = iterator1.next();
                String attributeName = dimensions[0];
                String dimTableName = dimensions[1];
                String dimColumnName = dimensions[2];

                // Find the KPI Definition which has this MDO Attribute, and table names
                keys = kpiDefnMapping.keySet();
                Iterator<String> iterator2 = keys.iterator();
                while (iterator2.hasNext()) {
                    String childKPIName = iterator2.next();
                    RuntimeKPIDefinition childDef = kpiDefnMapping.get(childKPIName);
                    // A child KPI matches when it defines an attribute with the same name as the
                    // composite dimension. That child's own column is equated with the selected
                    // column, so rows of different children line up per dimension value.
                    MDOAttribute attribute = childDef.getAttribute(attributeName);
                    if (attribute != null) {
                        String tempTableForChild = tempTableMapping.get(childKPIName);

                        // Check if it's the column we found is on the given table. If yes, then skip adding it to the where clause
                        if (!tempTableForChild.equalsIgnoreCase(dimTableName)) {
                            String column = attribute.getMappedFieldName();
                            whereClause.append(dimTableName + "." + dimColumnName + " = " + tempTableForChild + "." + column).append(" AND ");

                        }
                    }
                }


            }

            String whereClauseStr = whereClause.toString();
            // Cuts at the last "AND", keeping the text up to and including the space before it. If
            // no condition was appended there is no "AND": lastIndexOf returns -1 and substring
            // throws. getResultForCompositeKPI calls this only when there is more than one child,
            // or one child plus a time-based data source.
            int lastIndexOfComma = whereClauseStr.lastIndexOf("AND");
            return whereClauseStr.substring(0, lastIndexOfComma);
        }

        /**
         * Adds a dimension column to the composite select under the alias "<attribute name>KPI"
         * and records [name, table, column] for getWhereClause. Example: composite attribute Plant
         * has source Dir/Child.Plant, Child's temp table is MDO7_1 and its Plant column is FIELD3.
         * The call adds "MDO7_1.FIELD3 PlantKPI , ". It throws through
         * getTempTableFieldForAttribute when the source name has no dot.
         */
        public void addDimensions(MDOAttribute attribute) throws Exception {
            String[] mappedColumn = getTempTableFieldForAttribute(attribute);
            String mappedField = mappedColumn[0] + "." + mappedColumn[1];
            selectStmt.append(mappedField).append(" ").append(attribute.getName() + ("KPI"));
            selectStmt.append(" , ");

            // Add to the dimensions list so that it can be added to the where conditions
            dimensions.add(new String[]{attribute.getName(), mappedColumn[0], mappedColumn[1]});
        }

        /**
         * Finds out the Mapped KPI and the TempTable which can be mapped to this attribute.
         */

        private String[] getTempTableFieldForAttribute(MDOAttribute attribute) throws Exception {
            // Filled as [table, column] for addDimensions, which joins the two with a dot in the
            // select list and stores them for getWhereClause.
            String[] mappedField = new String[2];
            String sourceName = attribute.getSourceName();
            // Custom attributes have no child column to point at, so only their own mapped field
            // is returned, with an empty table name. getResultForCompositeKPI filters custom
            // attributes out before calling addDimensions.
            if (attribute.isCustom()) {
                // mapped field in the composite KPI and the Table name's first element is empty
                mappedField[0] = "";
                mappedField[1] = attribute.getMappedFieldName();

            } else {
                // First find out the BaseKPI Full Path and then its temp. table
                if (sourceName.indexOf(".") > -1) {
                    // Splits at the last dot, so a source of "Dir/Child.Plant" gives the child key
                    // "Dir/Child" and the field "Plant". The child key must match a path cached by
                    // cacheChildDefinitionInfo, which strips the extension the same way. The field
                    // must be an attribute of that child, or the null lookup result makes the
                    // following calls fail.
                    String baseKPIFullPath = sourceName.substring(0, sourceName.lastIndexOf("."));
                    String fieldName = sourceName.substring(sourceName.lastIndexOf(".") + 1);

                    RuntimeKPIDefinition kpiDef = kpiDefnMapping.get(baseKPIFullPath);
                    MDOAttribute sourceAttribute = kpiDef.getAttribute(fieldName);
                    // Maps the qualified source name to the dimension's select alias. The later
                    // source-name rewrite in getResultForCompositeKPI then turns "Dir/Child.Plant"
                    // into "PLANTKPI".
                    columnAliasMapping.put(sourceName, attribute.getName() + "KPI");

                    String tempTable = tempTableMapping.get(baseKPIFullPath);
                    mappedField[0] = tempTable;
                    mappedField[1] = sourceAttribute.getMappedFieldName();

                } else {
                    // A non-custom attribute without a dot in its source cannot be tied to a child
                    // KPI, so the whole composite run stops here.
                    throw new Exception("Attribute source name was missing base KPI full path.");
                }
            }

            return mappedField;
        }

        /**
         * Keys both caches by the child's full path without extension. That is the same form
         * getTempTableFieldForAttribute extracts from attribute source names, so the two lookups
         * meet.
         */
        public void cacheChildDefinitionInfo(String tempTableName, RuntimeKPIDefinition childKPIDefinition) {
            String childKPIName = getPathWithoutExtension(childKPIDefinition.getFullPath());
            tempTableMapping.put(childKPIName, tempTableName);
            kpiDefnMapping.put(childKPIName, childKPIDefinition);
        }

        /**
         * Gets the name of any of the basekpi's temp table name
         */
        public String getAnyBaseKPITable() {
            // Returns null when nothing has been selected yet or when the data-source table is the
            // only one. Otherwise it returns the first non-data-source key in HashMap iteration
            // order, which has no defined order.
            if (selectedColumns == null || selectedColumns.isEmpty()) {
                return null;
            }
            Set<String> keys = selectedColumns.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String tableName = iterator.next();
                if (!tableName.equalsIgnoreCase(tempTableForDS)) {
                    return tableName;
                }
            }
            return null;
        }

        /**
         * Strips the trailing comma: " MDO7_0, MDO7_1," becomes " MDO7_0, MDO7_1". An empty list
         * has no comma, and substring then throws.
         */
        public String getFromClause() {
            String fromClauseStr = fromClause.toString();
            int lastIndexOfComma = fromClauseStr.lastIndexOf(",");
            return fromClauseStr.substring(0, lastIndexOfComma);
        }

        /**
         * Cuts from the last comma of the trailing " , ": "A.F1 A_F1 , B.F1 B_F1 , " becomes "A.F1
         * A_F1 , B.F1 B_F1 ".
         */
        public String getSelectedColumns() {
            String SelectStmtStr = selectStmt.toString();
            int lastIndexOfComma = SelectStmtStr.lastIndexOf(",");
            return SelectStmtStr.substring(0, lastIndexOfComma);
        }

        public void setTempTableForDS(String tempTable) {
            this.tempTableForDS = tempTable;
        }

        public void setIsTimeBasedDS(boolean isTimeBased) {
            this.isTimeBasedDS = isTimeBased;
        }

        public boolean isTimeBasedDS() {
            return this.isTimeBasedDS;
        }
    }

    /**
     * Drops the text after the last dot: "Dir/Child.kpi" becomes "Dir/Child". A dot at index 0 or
     * 1 is kept, so ".kpi" and "a.b" come back unchanged. A path without a dot is returned as is.
     */
    private static String getPathWithoutExtension(String path) {
        if (path.lastIndexOf(".") > 1) {
            path = path.substring(0, path.lastIndexOf("."));
        }
        return path;
    }

    /**
     * Drops the MDO table and recreates it using the MDO definition.
     *
     * @throws MDORuntimeException
     */
    public static void dropAndRecreateTable(RuntimeKPIDefinition definition, KPILogger logger) throws MDORuntimeException, MDOValidationException {

        String MDOTableName = definition.getDatabaseTableName();
        Connection connection = null;
        PreparedStatement stmt = null;
        Exception exc = null;
        try {
            if (logger != null) {
                logger.log(LogLevel.DEBUG, "Attempting to drop and recreate cached dataset...");
            }

            // A fresh connection is taken here and closed in the finally block. The table is
            // dropped only if the existence check reports it, then rebuilt from the definition
            // with its key fields.
            connection = XMIIDataSource.getConnection();

            if (checkTableExists(MDOTableName, true)) {
                dropTable(connection, MDOTableName);
            }

            createDatasetTable(connection, MDOTableName, definition, logger, false);

        } catch (MDORuntimeException ex) {
            // Both MDO exceptions are logged against the definition's file id and rethrown as they
            // are. Only other exceptions are wrapped as DROP_AND_RECREATE_MDO_TABLE_FAILED.
            LOG.error(definition.getFileId(), ex);
            // rethrow
            throw ex;
        } catch (MDOValidationException ex) {
            LOG.error(definition.getFileId(), ex);
            // rethrow
            throw ex;
        } catch (Exception ex) {
            LOG.error(definition.getFileId(), ex);
            // Remembered so the finally block reports the failure to the supplied logger instead
            // of the success message.
            exc = ex;
            throw new MDOValidationException("DROP_AND_RECREATE_MDO_TABLE_FAILED", ex);
        } finally {
            // A SQLException from closing is swallowed, so a close failure cannot replace the
            // outcome of the drop and create.
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (connection != null) {
                    connection.close();
                }

                if (logger != null) {
                    if (exc == null) {
                        logger.log(LogLevel.DEBUG, "Successful recreation of dataset.");
                    } else {
                        logger.log(LogLevel.ERROR, null, exc);
                    }
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Creates the dataset table, using the information from the meta data definition passed.
     *
     * @param connection          the database connection
     * @param MDOTableName        MDO table name
     * @param definition          indicates table schema
     * @param logger              logger to handle the error/debug messages
     * @param ignoreKeys          <code>true</code> to ignore the key fields
     * @throws MDORuntimeException
     * @throws MDOValidationException
     */
    public static void createDatasetTable(Connection connection, String MDOTableName, RuntimeKPIDefinition definition, ILogWriter logger, boolean ignoreKeys) throws MDORuntimeException, MDOValidationException {
        try {
            if ((logger != null) && (logger.isLevelActive(LogLevel.DEBUG))) {
                logger.log(LogLevel.DEBUG, "Creating dataset table...");
            }

            // Builds the table model from the definition and passes ignoreKeys through;
            // getResultForCompositeKPI sets it for child temporary tables. The model is then
            // written as XML. That XML is the input to the friend tools, and on the fallback path
            // it is also stored in the system table.
            DbTable dbTable = MDODBUtils.buildKPIDbTable(connection, definition, MDOTableName, false, ignoreKeys);
            StringWriter swriter = new java.io.StringWriter();

            dbTable.writeCommonContentToXmlFile(new PrintWriter(swriter), "");
            String strVal = swriter.toString();

            FriendTools friendTool = null;
            InputStream inputStream = new ByteArrayInputStream(strVal.getBytes("UTF-8"));
            boolean isInitialized = false;
            // Any failure while constructing RuntimeTableFriendTools on this connection is
            // absorbed. The code then falls back to executing the generated DDL directly.
            try {
                friendTool = new RuntimeTableFriendTools(connection);
                isInitialized = true;
            } catch (Exception e) {
                isInitialized = false;
            }
            boolean isCreated = false;
            if (isInitialized) {
                // The friend tools report failure only through their boolean result. It is turned
                // into an exception so callers never continue with a missing table.
                isCreated = friendTool.createTable(MDOTableName, inputStream);
                if (!isCreated) {
                    throw new MDORuntimeException("COULD_NOT_CREATE_KPI_DATASET_CHECK_LOG");
                }
            } else {
                // Fallback path. The create DDL runs through a DbFactory on the same connection,
                // and then the table XML is registered with type "T". Only this path calls
                // updateSystemTable.
                DbFactory factory = new DbFactory(connection);
                DbObjectSqlStatements statements = dbTable.getDdlStatementsForCreate();
                statements.exec(factory);
                // register the MDO table in the system table
                updateSystemTable(connection, MDOTableName, strVal, "T");

            }

            if (logger != null && logger.isLevelActive(LogLevel.DEBUG)) {
                logger.log(LogLevel.DEBUG, "Dataset table created.");
            }
        } catch (SQLException e) {
            // Each failure is logged to the class log and, at ERROR level, to the supplied logger.
            // SQL and unexpected exceptions are wrapped under COULD_NOT_CREATE_KPI_DATASET; the
            // MDO exceptions pass through unchanged.
            LOG.error(e);
            if (logger != null && logger.isLevelActive(LogLevel.ERROR)) {
                logger.log(LogLevel.ERROR, null, e);
            }
            throw new MDORuntimeException("COULD_NOT_CREATE_KPI_DATASET", e);
        } catch (MDORuntimeException e) {
            LOG.error(e);
            if (logger != null && logger.isLevelActive(LogLevel.ERROR)) {
                logger.log(LogLevel.ERROR, null, e);
            }
            throw e;
        } catch (MDOValidationException e) {
            LOG.error(e);
            if (logger != null && logger.isLevelActive(LogLevel.ERROR)) {
                logger.log(LogLevel.ERROR, null, e);
            }
            throw e;
        } catch (JddRuntimeException e) {
            LOG.error(e);
            if (logger != null && logger.isLevelActive(LogLevel.ERROR)) {
                logger.log(LogLevel.ERROR, null, e);
            }
            // A JddRuntimeException from the dictionary layer is reduced to a readable message
            // naming the table and the KPI path. Only that text travels in the new exception, not
            // the cause.
            String actualErrorMessage = MDODBUtils.getActualErrorMessage(e, MDOTableName, definition.getFullPath());
            throw new MDORuntimeException("COULD_NOT_CREATE_KPI_DATASET_ARG", actualErrorMessage);
        } catch (Exception e) {
            LOG.error(e);
            if (logger != null && logger.isLevelActive(LogLevel.ERROR)) {
                logger.log(LogLevel.ERROR, null, e);
            }
            throw new MDORuntimeException("COULD_NOT_CREATE_KPI_DATASET", e);
        }
    }

    /**
     * Updates the dataset table, using the information from the meta data definition passed.
     *
     * @param definition the run time KPI definition
     * @throws MDORuntimeException
     * @throws MDOValidationException
     */
    public static void updateDatasetTable(RuntimeKPIDefinition definition, KPILogger logger) throws MDORuntimeException, MDOValidationException {

        Connection connection = null;
        String MDOTableName = definition.getDatabaseTableName();
        try {
            // logger is dereferenced without a null check throughout this method, so callers must
            // pass one, unlike createDatasetTable.
            logger.log(LogLevel.DEBUG, "Attempting to drop and recreate cached dataset...");

            connection = XMIIDataSource.getConnection();

            // Builds the full table model, keys included, from the current definition. The same
            // XML drives both modify paths.
            DbTable dbTable = MDODBUtils.buildKPIDbTable(connection, definition, MDOTableName, false, false);

            StringWriter swriter = new java.io.StringWriter();
            dbTable.writeCommonContentToXmlFile(new PrintWriter(swriter), "");
            String strVal = swriter.toString();

            InputStream inputStream = new ByteArrayInputStream(strVal.getBytes("UTF-8"));
            boolean isInitialized = false;
            FriendTools friendTool = null;
            if (logger.isLevelActive(LogLevel.DEBUG)) {
                logger.log(LogLevel.DEBUG, "Creating dataset table...");
            }
            try {
                friendTool = new RuntimeTableFriendTools(connection);
                isInitialized = true;
            } catch (Exception e) {
                isInitialized = false;
            }
            if (isInitialized) {
                // A false result from modifyTable becomes COULD_NOT_CREATE_KPI_DATASET, and the
                // update stops there.
                boolean isModified = friendTool.modifyTable(MDOTableName, inputStream);
                if (!isModified) {
                    throw new MDORuntimeException("COULD_NOT_CREATE_KPI_DATASET");
                }
            } else {
                DbFactory factory = new DbFactory(connection);
                // Fallback path: the existing table is compared with the model.
                // ACTION_NOT_POSSIBLE stops the update before any DDL runs.
                DbTableDifference difference = MDODBUtils.getDifferences(connection, MDOTableName, dbTable, factory);
                Action action = difference.getAction();
                if (action == Action.ACTION_NOT_POSSIBLE) {
                    throw new MDORuntimeException("COULD_NOT_CREATE_KPI_DATASET_CHECK_LOG");
                }
                // Only the difference DDL is executed, against the existing table. The system
                // table entry is then rewritten with the new XML.
                DbObjectSqlStatements statements = difference.getDdlStatements(MDOTableName);
                statements.exec(connection);
                // register the MDO table in the system table
                updateSystemTable(connection, MDOTableName, strVal, "T");
                // invalidate OpenSQL cache for the MDO table
                invalidateOpenSQLCache(connection, MDOTableName);

            }

            if (logger.isLevelActive(LogLevel.DEBUG)) {
                logger.log(LogLevel.DEBUG, "Dataset table created.");
            }
        } catch (SQLException e) {
            LOG.error(e);
            logger.log(LogLevel.ERROR, null, e);
            throw new MDORuntimeException("COULD_NOT_CREATE_KPI_DATASET", e);
        } catch (MDORuntimeException e) {
            LOG.error(e);
            logger.log(LogLevel.ERROR, null, e);
            throw e;
        } catch (JddRuntimeException e) {
            LOG.error(e);
            logger.log(LogLevel.ERROR, null, e);
            String actualErrorMessage = MDODBUtils.getActualErrorMessage(e, MDOTableName, definition.getFullPath());
            throw new MDORuntimeException("COULD_NOT_CREATE_KPI_DATASET", actualErrorMessage);
        } catch (Exception e) {
            LOG.error(e);
            logger.log(LogLevel.ERROR, null, e);
            throw new MDORuntimeException("COULD_NOT_CREATE_KPI_DATASET", e);
        } finally {
            // The connection taken above is released here on every path.
            XMIIDataSource.close(connection);
        }

    }

    /**
     * Inserts the meta data (and its resultModel) into the database
     *
     * @param definition              the meta data definition
     * @param connection              if this is not <code>null</code>, use this database connection
     * @param allowBatchProcessing    <code>true</code> to use batch processing (if available)
     * @param results                 results data
     * @param dataProviderInputs      the data provider parameter values
     * @param user                    the current user
     * @param logger                  logger to handle the error/warning/debug messages
     * @param appendAllTables         if <code>false</code>, only append the first table in the resultModel
     * @param useCurrentDate          if <code>true</code>, set the TIMESTAMP field to the current date
     * @param tableName               specific table name to use to store data
     */
    public static void appendDataset(
            RuntimeKPIDefinition definition,
            String tableName,
            Document results,
            Map<String, PrimitiveVariantData> dataProviderInputs,
            User user,
            KPILogger logger,
            Connection connection,
            boolean allowBatchProcessing, boolean appendAllTables, boolean useCurrentDate) throws KPIValidationException, MDORuntimeException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Stating KPI Lifecycle in appendDataset");
        }
        // Validation happens before any connection is taken, so a missing definition or an empty
        // attribute list fails fast with a KPIValidationException.
        if (definition == null) {
            throw new KPIValidationException("NO_DEFINITION_DEFINED");
        }

        if (definition.getAttributes().size() == 0) {
            throw new KPIValidationException("NO_ATTRIBUTES_DEFINED");
        }

        // mode 1: composite KPI
        if (definition.getMode() == KPIConstants.COMPOSITE_KPI_MODE) {
            try {
                // Execute the Composite KPI using the data using SQL Queries and pass on this resulset afterwards
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Starting lifecycle for Composite KPI: " + definition.getMetaData().getName());
                }
                // The composite result replaces the caller's document. useCurrentDate is forced
                // off because processDataSet already stamped each joined row with a timestamp
                // built from its time columns.
                results = getResultForCompositeKPI(definition, results, dataProviderInputs, user, allowBatchProcessing, logger, 0);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Composite KPI Results: "+ XMLHandler.outputXMLDoc(results));
                }
                useCurrentDate = false;
            } catch (Exception ex) {
                // Any composite failure is logged to the caller's logger and rethrown as
                // COULD_NOT_SAVE_DATASET before anything is written.
                logger.log(LogLevel.ERROR, "Exception in Composite KPI execution", ex);
                throw new MDORuntimeException("COULD_NOT_SAVE_DATASET", ex);
            }
        }

        PreparedStatement pStmt = null;
        JTAHandler tranx = new JTAHandler();

        // flag to indicate whether we are using a connection created in appendDataset().  if not, we will
        // assume the connection passed in as a parameter is managed by the caller.  this will help the caller
        // if they want to execute other SQL in the same transaction.
        boolean newConnection = false;

        try {
            // Only a connection opened here is closed in the finally block. A passed-in
            // connection, such as the one getResultForCompositeKPI supplies for child temp tables,
            // stays open for the caller.
            if (connection == null) {
                connection = XMIIDataSource.getConnection();
                newConnection = true;
            }

            // Batching needs both the caller's permission and driver support. Otherwise each row
            // is executed on its own and its statement closed.
            boolean batchProcessing = allowBatchProcessing && MDODBUtils.checkIfConnectionSupportsBatchUpdates(connection);

            // An explicit table name wins. Composite runs use it to write into a child KPI's
            // temporary table instead of the child's own table.
            String kpiTableName = StringUtil.isNullOrEmpty(tableName) ? definition.getDatabaseTableName() : tableName;

            // The table check, a possible creation and all inserts run between begin and commit.
            // Any exception that reaches the outer catch rolls them back.
            tranx.begin();

            ensureTableExists(connection, kpiTableName, definition, logger);

            String insertSql = MDODBUtils.buildInsertSQLForKPI(kpiTableName, definition);

            if (LOG.isDebugEnabled()) {
                LOG.debug("Insert SQL for the KPI in appendDataset: " + insertSql + ": " + definition.getMetaData().getName());
            }

            if (logger.isLevelActive(LogLevel.DEBUG)) {
                logger.log(LogLevel.DEBUG, "Building insert SQL: " + insertSql);
            }

            // The statement from this helper serves the first row. In non-batch mode it is closed
            // after each execute and prepared again at the top of the next row.
            Object[] ret = generatePreparedStatementWithColumnIndexInitialization(insertSql, connection);

            pStmt = (PreparedStatement) ret[0];

            int marker = (Integer) ret[1];

            // Tables are combined logically before iteration. With appendAllTables false, only the
            // first combined table is written.
            ResultModel resultModel = ResultModelUtils.parse(results);
            resultModel = ResultModelUtils.combineTablesLogically(resultModel);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Parsed the results: " + definition.getMetaData().getName());
            }

            // now fill prepared statement with data
            // support execution of just single query.  if 'appendAllTables' is
            // false, we only parse the first table and exit the while loop
            // immediately.
            int rowCount = 0;
            int errorCount = 0;
            while (resultModel.nextTable()) {
                Table table = resultModel.getTable();

                while (table.nextRow()) {
                    int rowMarker = marker + 1;

                    if (pStmt == null) {
                        pStmt = connection.prepareStatement(insertSql);
                    }

                    // The timezone is resolved again for every row from the same definition and
                    // user, and passed to setValuesForKPI with the row values.
                    TimeZone kpiTimezone = KPIUtilities.resolveKPITimezone(definition, user);
                    // setValuesForKPI binds this row's values for all attributes starting at
                    // rowMarker. It reports the next free marker, any warnings, and whether the
                    // row is valid.
                    MDORowInfo info = MDODBUtils.setValuesForKPI(pStmt, rowMarker, table, definition, useCurrentDate, definition.getAttributes(), false, kpiTimezone, false);

                    rowMarker = info.getMarker();

                    // log warning messages if available
                    if (logger.isLevelActive(LogLevel.WARN)) {
                        for (String warningMessage : info.getWarningMessages()) {
                            logger.log(LogLevel.WARN, warningMessage);
                        }
                    }

                    // only save row if no warning happened.
                    if (!info.isValidRow()) {
                        // An invalid row is skipped without an insert. In non-batch mode the
                        // statement stays open, and the next row overwrites its parameters.
                        continue;
                    }

                    try {
                        if (batchProcessing) {
                            pStmt.addBatch();
                        } else {
                            // executeUpdate returns the inserted row count, which is added to
                            // rowCount.
                            rowCount += pStmt.executeUpdate();
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("Executed the Insert Statement: " + definition.getMetaData().getName());
                            }

                            // Closing and nulling after every row makes the next row prepare a
                            // fresh statement.
                            pStmt.close();
                            pStmt = null;
                        }
                    } catch (SQLException ex) {
                        LOG.error("Normal Execution failed: " + ex.getMessage() + ": " + definition.getMetaData().getName());
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Error Code is : " + ex.getErrorCode() + " : " + definition.getMetaData().getName());
                        }
                        // log the SQL exception, but allow other records to be processed
                        logger.log(LogLevel.ERROR, null, ex);
                        // errorCount only feeds the debug summary. The transaction still commits
                        // the rows that succeeded.
                        errorCount++;
                    }
                } // end of while

                // only the first table unless all tables are to be appended
                if (!appendAllTables) {
                    break;
                }
            } // end of while

            if (batchProcessing) {
                long iStart = -1;

                if (logger.isLevelActive(LogLevel.DEBUG)) {
                    iStart = System.currentTimeMillis();
                    logger.log(LogLevel.DEBUG, "Executing SQL Batch..");
                }

                int[] batchResults = new int[0];

                try {
                    // A failing batch is logged and leaves batchResults empty. The exception is
                    // not rethrown, so the commit below still runs.
                    batchResults = pStmt.executeBatch();
                } catch (SQLException ex) {
                    // log the SQL exception, but allow other records to be processed
                    LOG.error("Batch Execution failed: " + ex.getMessage() + ": " + definition.getMetaData().getName());
                    LOG.error("Error Code is : " + ex.getErrorCode() + ": " + definition.getMetaData().getName());

                } finally {
                    pStmt.close();
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug("Batch Execution results: " + batchResults.length + ": " + definition.getMetaData().getName());
                }

                // count number of affected rows
                if (batchResults.length > 0) {
                    // Per-row results are tallied only when DEBUG is active on the caller's
                    // logger, because the counts feed nothing but the debug summary.
                    // SUCCESS_NO_INFO entries count as neither inserted nor failed.
                    if (logger.isLevelActive(LogLevel.DEBUG)) {
                        for (int batchResult : batchResults) {
                            switch (batchResult) {
                                case Statement.SUCCESS_NO_INFO:
                                    break;
                                case Statement.EXECUTE_FAILED:
                                    errorCount++;
                                    break;
                                default:
                                    rowCount += batchResult;
                            }
                        }

                        logger.log(LogLevel.DEBUG, "Completed SQL Batch.  " + (System.currentTimeMillis() - iStart) + " ms.");
                    }
                }
            }

            if (logger.isLevelActive(LogLevel.DEBUG)) {
                logger.log(LogLevel.DEBUG, rowCount + " rows inserted successfully.  " + errorCount + " rows failed to insert due to error.");
            }
            // Reached after every table was handled. Row-level SQL failures do not prevent the
            // commit.
            tranx.commit();

        } catch (DataConversionException ex) {
            // Conversion errors are reported under INVALID_VALUE_FOR_TYPE and other failures under
            // COULD_NOT_SAVE_DATASET. Both roll back first. A failed rollback is only logged, so
            // the caller sees the original cause.
            if (LOG.isDebugEnabled()) {
                LOG.debug("Got DataConversionException in appendDataset: " + ex.getMessage() + ": " + definition.getMetaData().getName());
            }
            LOG.error("Got DataConversionException in appendDataset: ", ex);
            try {

                tranx.rollback();
            } catch (SQLException e) {
                LOG.warn("Error On Rollback", e);
            }
            logger.log(LogLevel.ERROR, null, ex);
            throw new MDORuntimeException("INVALID_VALUE_FOR_TYPE", ex);
        } catch (Exception ex) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Got Exception in appendDataset: " + ex.getMessage() + ": " + definition.getMetaData().getName());
            }
            LOG.error("Got Exception in appendDataset: ", ex);
            try {

                tranx.rollback();
            } catch (SQLException e) {
                LOG.warn("Error On Rollback", e);
            }
            logger.log(LogLevel.ERROR, null, ex);
            throw new MDORuntimeException("COULD_NOT_SAVE_DATASET", ex);
        } finally {
            // Closing the statement again after the batch path is harmless, because closing a
            // closed JDBC statement has no effect. Only a connection opened in this method is
            // released.
            try {
                if (pStmt != null) {
                    pStmt.close();
                }

                if (newConnection) {
                    XMIIDataSource.close(connection);
                }
            } catch (Exception ex) {
                LOG.warn("Could Not Close SQL Objects", ex);
            }

        }
    }


    /**
     * Computes the composite KPI's rows. It optionally loads and aggregates the data-source result
     * into a temp table, and loads each base child's hourly aggregates into its own temp table, or
     * reuses a non-base child's stored table. It then runs one joining SELECT built by
     * CompositeKPIInfo and returns its rows as a result document. taskMode 2, from updateDataset,
     * leaves missing dates open. Any other value, 0 from appendDataset, fills them from the
     * composite's latest stored timestamp and the current time. dataProviderInputs must not be
     * null.
     */
    private static Document getResultForCompositeKPI(RuntimeKPIDefinition definition, Document results, Map<String, PrimitiveVariantData> dataProviderInputs, User user, boolean allowBatchProcessing, KPILogger logger, int taskMode) throws Exception {
        Document finalResult = null;

        // One counter serves the data-source table and the base-child tables, so names stay
        // distinct within a run. With a data source the names are MDO<id>_DS_0, then MDO<id>_1 and
        // MDO<id>_2; without one, the children start at MDO<id>_0.
        int tempTableIndex = 0;

        Connection connection;
        try {
            // If no connection can be obtained, the incoming result is returned unchanged, and
            // appendDataset or updateDataset stores it as is.
            connection = XMIIDataSource.getConnection();
        } catch (Exception e) {
            return results;
        }

        CompositeKPIInfo kpiCalcInfo = new CompositeKPIInfo();

        try {

        // The data-source result is optional. Without it, the composite is computed from the child
        // KPIs alone.
        if (results != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Data Provider found for the Composite KPI: "+definition.getMetaData().getName());
            }

            String timeField = definition.getTimeFieldForDataSource();
            // Any non-empty time field marks the data source as time based. The time columns are
            // then filled on insert and used for grouping and joining.
            if (!StringUtil.isNullOrEmpty(timeField)) {
                kpiCalcInfo.setIsTimeBasedDS(true);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("It is a Time Based KPI: "+definition.getMetaData().getName());
                }
            }

            // Create a Table for the Data Source Result
            String tempTableName = "MDO" + definition.getFileId() + "_DS_" + tempTableIndex++;
            if (LOG.isDebugEnabled()) {
                LOG.debug("Temporary Table is: "+ tempTableName + ": "+definition.getMetaData().getName());
            }

            ResultModel resultModel = ResultModelUtils.parse(results);
            resultModel = ResultModelUtils.combineTablesLogically(resultModel);
            // Use the first table of the result
            resultModel.nextTable();
            // Only the first combined table's metadata shapes the temp table.
            MetaDataCollection collection = resultModel.getTable().getMetaData();
            kpiCalcInfo.setTempTableForDS(tempTableName);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Setting the temptable for Data Source: "+definition.getMetaData().getName());
            }

            // Dropped before creation, so an existing table of the same name cannot make the
            // create fail.
            dropTable(connection, tempTableName);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Dropping and recreating the Temporary Table: "+tempTableName + ": "+definition.getMetaData().getName());
            }

            Map<String, String> columnAliasNames = new HashMap<String, String>();
            Map<String, String> oppositeColumnAliasNames = new HashMap<String, String>();

            // createTableForMetaData fills two alias maps. columnAliasNames maps a result column
            // name to its table column; oppositeColumnAliasNames is the reverse, later used to
            // give the aggregated result its original column names.
            MDODBUtils.createTableForMetaData(collection, tempTableName, connection, kpiCalcInfo.isTimeBasedDS(), columnAliasNames, oppositeColumnAliasNames);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Created the table for Metadata : "+columnAliasNames.toString()+ ": "+definition.getMetaData().getName());
            }

            // Raw rows go in, with time columns when timeField is set. insertResultToTheTable
            // commits them in its own transaction before the aggregate query reads them.
            insertResultToTheTable(resultModel, tempTableName, connection, timeField, definition, columnAliasNames);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Inserted the data in: "+tempTableName+ ": "+definition.getMetaData().getName());
            }

            // Execute the Aggregated Query for the Data Source
            results = getAggregatedResults(collection, tempTableName, connection, timeField, kpiCalcInfo, definition, columnAliasNames, oppositeColumnAliasNames);
            if (LOG.isDebugEnabled()) {
                LOG.debug("received the aggregated results from: "+tempTableName+ ": "+definition.getMetaData().getName());
            }

            // The raw table is dropped and rebuilt under the same name from the aggregated
            // result's metadata, so the final join reads aggregated rows only.
            dropTable(connection, tempTableName);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Drop the temporary table: "+tempTableName+ ": "+definition.getMetaData().getName());
            }

            resultModel = ResultModelUtils.parse(results);
            resultModel = ResultModelUtils.combineTablesLogically(resultModel);
            resultModel.nextTable();
            collection = resultModel.getTable().getMetaData();
            columnAliasNames = new HashMap<String, String>();
            oppositeColumnAliasNames = new HashMap<String, String>();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Creating the table again for inserting the aggregated results in : "+tempTableName+ ": "+definition.getMetaData().getName());
            }

            // Created with timeBased false and filled without a time field. The aggregated
            // columns, including the KPI_* group columns when time based, already arrive as
            // ordinary result columns.
            MDODBUtils.createTableForMetaData(collection, tempTableName, connection, false, columnAliasNames, oppositeColumnAliasNames);
            insertResultToTheTable(resultModel, tempTableName, connection, null, definition, columnAliasNames);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Inserting the aggregated results in the table : "+tempTableName+ ": "+definition.getMetaData().getName());
            }
        }


            // dataProviderInputs is read without a null check, so composite runs need a map even
            // when it holds no dates.
            PrimitiveVariantData startDate = dataProviderInputs.get("StartDate");
            PrimitiveVariantData endDate = dataProviderInputs.get("EndDate");

            // Parse the values of start and end dates and convert to date strings using simple date format defined in ISO.
            if (startDate != null) {
                // Dates given as "MM/dd/yyyy HH:mm:ss" are rewritten in the ISO pattern that
                // executeAggregatedQueryForBaseKPI declares as DateFormat. Text that does not
                // parse is passed through untouched.
                String dateString = startDate.stringValue();

                SimpleDateFormat intermediateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                try {
                    Date newStartDate = intermediateFormat.parse(dateString);

                    SimpleDateFormat xmlFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    dateString = xmlFormat.format(newStartDate);
                    startDate = new PrimitiveVariantData(dateString);

                } catch (ParseException e) {
                    // If an exception occurs then keep the value as given (assume that they have given proper format).
                }
            }

            if (endDate != null) {
                String dateString = endDate.stringValue();

                SimpleDateFormat intermediateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                try {
                    Date newEndDate = intermediateFormat.parse(dateString);
                    SimpleDateFormat xmlFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    dateString = xmlFormat.format(newEndDate);
                    endDate = new PrimitiveVariantData(dateString);

                } catch (ParseException e) {
                    // If an exception occurs then keep the value as given (assume that they have given proper format).
                }
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("Start and End Dates are: "+startDate+";"+endDate+ ": "+definition.getMetaData().getName());
            }

            // Handle different lifecycle related activities for the composite KPIs (task mode 2: update)
            if (taskMode != 2) {
                // Outside update runs, an open start becomes the composite table's latest stored
                // timestamp, so only newer child data is fetched, and an open end becomes now.
                // When that table is empty, the start stays null and the child query is sent with
                // TimeBound F.
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Starting Update Lifecycle related tasks: "+definition.getMetaData().getName());
                }
                // Resolve the start and end dates for the child KPI queries
                if (startDate == null) {
                    // Start Date is null get the last accumulated date for the Composite KPI.
                    Timestamp lastAccDate = getLastAccumulatedDate(definition);
                    if (lastAccDate != null) {
                        String startDateStr = TimeUtil.timeToFormattedString(lastAccDate.getTime(), "yyyy-MM-dd'T'HH:mm:ss");
                        startDate = new PrimitiveVariantData(startDateStr);
                    }
                }

                if (endDate == null) {
                    String endDateStr = TimeUtil.timeToFormattedString(new GregorianCalendar().getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
                    endDate = new PrimitiveVariantData(endDateStr);
                }
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Ending Update Lifecycle related tasks: "+definition.getMetaData().getName());
                }
            }

            // Children are processed in definition order. Each contributes its Value column to the
            // select list and is cached for dimension lookups.
            List<String> childKPIList = definition.getKpiList();
            List<String> tempTableFromCompositeKPI = new ArrayList<String>(childKPIList.size());
            for (String childKPI : childKPIList) {

                if (LOG.isDebugEnabled()) {
                    LOG.debug("Starting execution for Child KPI: "+childKPI+ ": "+definition.getMetaData().getName());
                }
                RuntimeKPIDefinition childKPIDefinition = KPIManager.loadDefinition(childKPI, user);

                String tempTableName = null;
                // mode 0: base KPI
                if (childKPIDefinition.getMode() == KPIConstants.BASE_KPI_MODE) {
                    // Drop Existing Table
                    tempTableName = "MDO" + definition.getFileId() + "_" + tempTableIndex++;
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Dropping the table for Child KPI: "+childKPI+ ": "+definition.getMetaData().getName());
                    }
                    // Dropped first, so a table left under this counter-based name cannot collide
                    // with the create.
                    dropTable(connection, tempTableName);

                    // Create a table based on this Definition (ignoring the key fields)
                    // The Temp table for the Child KPI will be MDO<FILEID>_<COUNTER>
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Creating the table for Child KPI: "+childKPI+ ": "+definition.getMetaData().getName());
                    }

                    // Built from the child's definition with ignoreKeys true, on the shared
                    // connection, which appendDataset also uses below.
                    createDatasetTable(connection, tempTableName, childKPIDefinition, logger, true);

                    // Execute the Aggregated Query for the Child KPIs.
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Getting the aggragated results for Child KPI: "+childKPI+ ": "+definition.getMetaData().getName());
                    }
                    // The child is queried through the KPI connector at hourly granularity between
                    // the resolved dates. Every child therefore contributes rows on the same hour
                    // grid that the time joins match on.
                    Document result = executeAggregatedQueryForBaseKPI(childKPIDefinition, user, startDate, endDate);

                    // Set the sourceColumn for the attributes (so that it can be used for the mapping within the CompositeKPI)
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Setting the correct source name for all the attributes: "+childKPI+ ": "+definition.getMetaData().getName());
                    }
                    List<MDOAttribute> childKPIAttributes = childKPIDefinition.getAttributes();
                    Iterator<MDOAttribute> iterator2 = childKPIAttributes.iterator();
                    while (iterator2.hasNext()) {
                        MDOAttribute attribute = iterator2.next();
                        attribute.setSourceName(attribute.getName());
                    }

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Calling the appendDataset for: "+childKPI+ ": "+definition.getMetaData().getName());
                    }
                    // Stored through appendDataset on the shared connection, which appendDataset
                    // leaves open. Null inputs are fine because a base child never takes the
                    // composite branch. appendAllTables false writes only the first table, and
                    // useCurrentDate false keeps the query's own timestamps.
                    appendDataset(childKPIDefinition, tempTableName, result, null, user, logger, connection, allowBatchProcessing, false, false);

                } else {
                    // no dedicated table required; the child KPI's own table is used instead
                    tempTableName = "MDO" + childKPIDefinition.getFileId();
                    // A non-base child is read straight from its own stored table. It is listed
                    // here so the clean-up at the end never drops it.
                    tempTableFromCompositeKPI.add(tempTableName);
                }

                // Add the select columns to the composite KPI so that it can be used for joins and such
                String mappedColumnForValue = childKPIDefinition.getAttribute("Value").getMappedFieldName();
                // Every child must define an attribute named "Value". Its mapped column becomes
                // the child's contribution to the composite select, keyed for the later
                // source-name rewrite.
                kpiCalcInfo.addSelectColumnForTable(tempTableName, mappedColumnForValue, "Value", childKPIDefinition);

                // Add the childKPI name to kpiMapping list to resolve the source column names
                kpiCalcInfo.cacheChildDefinitionInfo(tempTableName, childKPIDefinition);
            } // end for childKPI list

            // Now also add the dimensions which are taken from child KPIs in the select clause for the Composite KPI
            if (LOG.isDebugEnabled()) {
                LOG.debug("Finding the composite kpi dimensions and adding it to the KPICalcInfo: "+definition.getMetaData().getName());
            }
            List<MDOAttribute> compositeKPIAttrs = definition.getAttributes();
            Iterator<MDOAttribute> iterator1 = compositeKPIAttrs.iterator();
            while (iterator1.hasNext()) {
                MDOAttribute attribute = iterator1.next();
                // Value and TimeStamp are handled separately, and custom attributes have no child
                // column. Only the remaining attributes are pulled from child columns as
                // dimensions.
                if (!attribute.isCustom() && !attribute.getName().equalsIgnoreCase("Value") && !attribute.getName().equalsIgnoreCase("TimeStamp")) {
                    // add to temp. table and get the columns
                    kpiCalcInfo.addDimensions(attribute);
                }
            }


            // Build the calculation query as Select <getSelectedColumns()> From <getFromColumns()> Where <joinclauses>
            StringBuffer selectStmt = new StringBuffer("Select ");
            StringBuffer fromClause = new StringBuffer(" From ");
            selectStmt.append(kpiCalcInfo.getSelectedColumns());
            fromClause.append(kpiCalcInfo.getFromClause());
            // The result's time columns come from one base table. Since all tables are joined on
            // them, any base table gives the same values.
            String fTable = kpiCalcInfo.getAnyBaseKPITable();

            // Add the Hour, Day, Month, Week and Year fields
            selectStmt.append(", ").append(fTable + "." + "KPI_HOUR").append(", ").append(fTable + "." + "KPI_DAY").append(", ").append(fTable + "." + "KPI_MONTH").append(", ").append(fTable + "." + "KPI_WEEK").append(", ").append(fTable + "." + "KPI_YEAR");
            selectStmt.append(fromClause);

            String whereClause = null;
            // A WHERE clause is needed only when at least two tables must be joined: several
            // children, or one child plus a time-based data source. Example: two base children
            // give tables MDO7_0 and MDO7_1, which are joined on all five time columns plus any
            // shared dimensions.
            if ((childKPIList.size() == 1 && kpiCalcInfo.isTimeBasedDS()) || childKPIList.size() > 1) {
                // look for the extra Where clause, and add it to the Select statement
                whereClause = kpiCalcInfo.getWhereClause();
                if (!StringUtil.isNullOrEmpty(whereClause)) {
                    selectStmt.append(whereClause);
                }
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("Calling the Select Query for Composite KPI : "+selectStmt.toString()+ ": "+definition.getMetaData().getName());
            }
            // The joined rows become the composite result. executeCompositeKPIQuery takes each
            // row's timestamp from the five trailing time columns.
            finalResult = executeCompositeKPIQuery(connection, selectStmt.toString(), definition);
            // Set the source column name for the Ts to be used when we generate the KPI from existing dataset
            definition.getAttribute("TimeStamp").setSourceName("TimeStamp");

            // re-set the sourceColumm for the dimension attributes
            Map<String, String> columnAliasMapping = kpiCalcInfo.getColumnMapping();
            // Each attribute's source expression is rewritten by replacing every qualified child
            // name with its upper-cased select alias. Example: the source "Dir/A.Value /
            // Dir/B.Value" becomes "MDO7_0_FIELD1 / MDO7_1_FIELD1", so the expression refers to
            // columns of the returned result.
            Iterator<MDOAttribute> iterator2 = compositeKPIAttrs.iterator();
            while (iterator2.hasNext()) {
                MDOAttribute attr = iterator2.next();
                String expression = attr.getSourceName();
                Set<String> columnMapping = columnAliasMapping.keySet();
                Iterator<String> iterator21 = columnMapping.iterator();
                while (iterator21.hasNext()) {
                    String actualClmnName = iterator21.next();
                    String aliasName = columnAliasMapping.get(actualClmnName);
                    expression = expression.replaceAll(actualClmnName, aliasName.toUpperCase(Locale.ENGLISH));
                }
                attr.setSourceName(expression);
            }

            // Every temp table the run created is dropped, including the data-source table
            // registered by getAggregatedResults. Tables of non-base children are kept.
            Set<String> tempTable = kpiCalcInfo.getAllTempTables();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Dropping all the temoporary tables: "+tempTable.toString()+ ": "+definition.getMetaData().getName());
            }
            Iterator<String> iterator3 = tempTable.iterator();
            while (iterator3.hasNext()) {
                String tableName = iterator3.next();
                if (!tempTableFromCompositeKPI.contains(tableName)) {
                    dropTable(connection, tableName);
                }
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Dropped the temporary table: "+tableName + ": "+definition.getMetaData().getName());
                }
            }

        } catch (Exception e) {
            // The failure is logged and rethrown after the finally block closes the connection.
            // Temp tables created so far remain until a later run drops them before recreating
            // them.
            LOG.error("error on compositeKPI result", e);
            throw e;
        } finally {
            try {
                XMIIDataSource.close(connection);
            } catch (Exception ex) {
                LOG.warn("Could Not Close SQL Objects", ex);
            }
        }
        return finalResult;
    }

    /**
     * Runs one aggregate over the data-source temp table, applying the composite's aggregation to
     * every numeric column. It groups by the five time columns when time based and covers the
     * whole table otherwise. The rows come back as a result document with the original column
     * names restored. Each numeric column is also registered in kpiCalcInfo as FIELD<n> of this
     * table, with n counting numeric columns from 1.
     */
    private static Document getAggregatedResults(MetaDataCollection collection, String tableName, Connection connection, String timeField, CompositeKPIInfo kpiCalcInfo, RuntimeKPIDefinition definition, Map<String, String> aliasNames, Map<String, String> oppositeAliasNames) throws Exception {

        boolean timeBasedData = kpiCalcInfo.isTimeBasedDS();
        KPIAggregation aggregation = definition.getAggregation();

        // Build the Select Query
        StringBuffer dbQuery = new StringBuffer("Select ");
        StringBuffer groupBY = new StringBuffer(" GROUP BY ");
        String aggregationStr = aggregation.name();
        Iterator<MetaData> iterator = collection.iterator();

        boolean first = true;
        int index = 1;
        while (iterator.hasNext()) {
            MetaData metaData = iterator.next();
            int sqlDataType = metaData.getSQLDataType();

            // Only numerical types take part. A text column, such as a machine name, is left out
            // of both the query and the composite select.
            if (VariantDataTypes.getTypeFromSqlType(sqlDataType).isNumerical()) {
                // Build the column name and apply the aggregation function to the column
                if (!first) {
                    dbQuery.append(",");
                }
                // The temp table stores each column under an alias, so the aggregate and its label
                // use the table column name. Example with SUM and Qty stored as FIELD1:
                // "SUM(FIELD1) FIELD1". RANGE gives "(MAX(FIELD1)-MIN(FIELD1)) FIELD1".
                String valueColumn = aliasNames.get(metaData.getColumnName());
                if (aggregationStr.equalsIgnoreCase(KPIAggregation.MIN.name())) {
                    dbQuery.append("MIN(" + valueColumn + ") ");
                } else if (aggregationStr.equalsIgnoreCase(KPIAggregation.MAX.name())) {
                    dbQuery.append("MAX(" + valueColumn + ")");
                } else if (aggregationStr.equalsIgnoreCase(KPIAggregation.AVG.name())) {
                    dbQuery.append("AVG(" + valueColumn + ")");
                } else if (aggregationStr.equalsIgnoreCase(KPIAggregation.SUM.name())) {
                    dbQuery.append("SUM(" + valueColumn + ")");
                } else if (aggregationStr.equalsIgnoreCase(KPIAggregation.RANGE.name())) {
                    dbQuery.append("(MAX(" + valueColumn + ")-MIN(" + valueColumn + "))");
                }

                dbQuery.append(" ").append(valueColumn);
                first = false;

                // Update the new name for new column
                String newIndexOfColumn = "FIELD" + index;
                // The n-th numeric column is registered as FIELD<n>, the name it is expected to
                // have in the table rebuilt from the aggregated result. Its original column name
                // is kept as the actual name for the alias map.
                index++;
                // Add this column to kpiCalcInfo object to be used in Query for the KPI
                kpiCalcInfo.addSelectColumnForTable(tableName, newIndexOfColumn, metaData.getColumnName(), definition);
            }
        }

        // Time-based data adds the five time columns at the end of the select list and groups by
        // them. Their order, hour, day, month, week, year, is the order
        // prepareTimeStampFromTimeFields reads them back. Without them the query returns a single
        // row for the whole table.
        if (timeBasedData) {
            dbQuery.append(" , ").append("KPI_HOUR").append(" , ").append("KPI_DAY").append(" , ").append("KPI_MONTH").append(" , ").append("KPI_WEEK").append(" , ").append("KPI_YEAR");
            groupBY.append("KPI_HOUR").append(" , ").append("KPI_DAY").append(" , ").append("KPI_MONTH").append(" , ").append("KPI_WEEK").append(" , ").append("KPI_YEAR");
        }
        dbQuery.append(" FROM ").append(tableName);
        if (timeBasedData) {
            dbQuery.append(groupBY);
        }


        // Now execute the Query and get the result document into the results
        Map<String, String> map = new HashMap<String, String>();
        // The result goes through the same builder pipeline as regular queries: QueryBegin, the
        // dataset from processDataSet, then QueryComplete. Everything is written as XML into
        // clientSend and parsed back into a Document.
        map.put("Content-Type", "text/xml");
        ByteArrayOutputStream clientSend = new ByteArrayOutputStream();
        InputParams parameters = new InputParams(map);
        QueryData data = new QueryData(parameters, clientSend);
        data.getBuilder().QueryBegin();

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = connection.prepareStatement(dbQuery.toString());
            rs = pstmt.executeQuery();
            // definition is null, so no descriptions or properties are copied. oppositeAliasNames
            // maps table columns back to the data source's own column names.
            processDataSet(rs, data, null, kpiCalcInfo.isTimeBasedDS(), oppositeAliasNames);
        } finally {
            // Close the resultSet and the preparedStatement
            XMIIDataSource.close(null, pstmt, rs);
        }
        data.getBuilder().QueryComplete();
        Document finalDoc = XMLHandler.createDocument(clientSend.toString());
        return finalDoc;
    }

    /**
     * Inserts every row of the current table through its own statement inside one transaction.
     * Row-level SQL failures are counted and skipped, and any other failure rolls the whole batch
     * back and is rethrown.
     */
    private static void insertResultToTheTable(ResultModel resultModel, String tableName, Connection connection, String timeField, RuntimeKPIDefinition definition, Map<String, String> aliasNames) throws Exception {

        // Build Insert Statement for the KPI itself
        boolean timeFieldRequired = true;
        // A time field adds five integer columns, hour, day, month, week and year, to the insert.
        // They match what setValuesForInsert binds after the regular columns.
        if (StringUtil.isNullOrEmpty(timeField)) {
            timeFieldRequired = false;
        }

        MetaDataCollection collection = resultModel.getTable().getMetaData();

        // The statement's column names come from aliasNames, as produced by
        // createTableForMetaData.
        String insertSQL = MDODBUtils.buildInsertSQLForMetaData(tableName, collection, timeFieldRequired, aliasNames);
        if (LOG.isDebug()) {
            LOG.debug("inserting the data in the insert statement: "+insertSQL+ ": "+definition.getMetaData().getName());
        }

        Object[] ret = generatePreparedStatementWithColumnIndexInitialization(insertSQL, connection);
        PreparedStatement pStmt = (PreparedStatement) ret[0];
        int marker = (Integer) ret[1];

        Table table = resultModel.getTable();
        int rowCount = 0;
        int errorCount = 0;

        JTAHandler tranx = new JTAHandler();
        try {
            tranx.begin();

            while (table.nextRow()) {
                int rowMarker = marker + 1;

                if (pStmt == null) {
                    pStmt = connection.prepareStatement(insertSQL);
                }

                // The data provider name qualifies each column name before the comparison, so
                // timeField must be given as "<provider>.<column>".
                setValuesForInsert(pStmt, rowMarker, table, definition.getDataProvider(), timeField);

                try {
                    rowCount += pStmt.executeUpdate();
                } catch (SQLException ex) {
                    // log the SQL exception, but allow other records to be processed
                    errorCount++;
                } finally {
                    // Closed and nulled after every row, so the next row prepares a fresh
                    // statement.
                    XMIIDataSource.close(null, pStmt);
                    pStmt = null;
                }
            } // end of while

            tranx.commit();
        } catch (Exception ex) {
            // Any non-SQL failure undoes every row of this table and propagates, which also aborts
            // the composite run.
            tranx.rollback();
            throw ex;
        } finally {
            try {
                XMIIDataSource.close(null, pStmt);
            } catch (Exception ex) {
                LOG.warn("Could Not Close SQL Objects", ex);
            }

        }

    }

    /**
     * Binds one row column by column from marker onward. Each column goes through a throw-away
     * MDOAttribute typed from its SQL type and sized by its max range. The time parts of the
     * matched time column, if any, follow. Example: three columns, the second being the time
     * field, with marker 1. Parameters 1 to 3 are bound, then hour, day, month, week and year at 4
     * to 8, and the reported marker is 9.
     */
    private static MDORowInfo setValuesForInsert(PreparedStatement stmt, int marker, Table table, String dataSourceName, String timeField) throws Exception {
        MetaDataCollection collection = table.getMetaData();
        String warningMessage = null;
        MDORowInfo info = new MDORowInfo(marker);
        List<Integer> calenderValues = new ArrayList<Integer>();

        Iterator<MetaData> iterator = collection.iterator();
        while (iterator.hasNext()) {
            MetaData metaData = iterator.next();
            String columnName = metaData.getColumnName();
            PrimitiveVariantData value = table.getData(columnName);

            // Annotate the column name before with the Data Source Name to check against the timefield for  a hint of Time Based DS
            // to be used to know if the KPI is time based or not
            columnName = dataSourceName + "." + columnName;
            // A case-insensitive match against the qualified name, for example "DP.Time" for
            // provider DP. Calendar months are 0-based, so the stored month is one higher: March
            // is 2 in Calendar and 3 in the table.
            if (columnName.equalsIgnoreCase(timeField)) {
                calenderValues.add(0, value.calendarValue().get(Calendar.HOUR_OF_DAY));
                calenderValues.add(1, value.calendarValue().get(Calendar.DAY_OF_MONTH));
                calenderValues.add(2, value.calendarValue().get(Calendar.MONTH) + 1);
                calenderValues.add(3, value.calendarValue().get(Calendar.WEEK_OF_YEAR));
                calenderValues.add(4, value.calendarValue().get(Calendar.YEAR));
            }

            MDOAttribute attr = new MDOAttribute();
            attr.setName(metaData.getColumnName());
            attr.setType(VariantDataTypes.getTypeFromSqlType(metaData.getSQLDataType()));
            attr.setLength((int) metaData.getMaxRange());

            warningMessage = MDODBUtils.setValue(stmt, attr, marker, value);
            if (warningMessage != null) {
                info.getWarningMessages().add(warningMessage);
            }
            marker++;
        }

        /*
        * Add date information into the MDO table. It consists of 5 values:
        * hour, day, month, week and year, each value has a separate column
        */
        for (int i = 0; i < calenderValues.size(); i++) {
            // Without a matched time field the list is empty and no extra parameters are bound.
            // That matches the insert SQL built with timeFieldRequired false.
            warningMessage = MDODBUtils.setValueBySQLColumnType(stmt, marker, PrimitiveVariantData.createPrimitiveVariantDataByType(VariantDataTypes.INTEGER, calenderValues.get(i).toString()), Types.INTEGER);
            if (warningMessage != null) {
                info.getWarningMessages().add(warningMessage);
            }
            marker++;
        }

        info.setMarker(marker);
        return info;
    }


    /*
    This method will call the resultModel for the internal Processing.
    The resultmodel will just do following:
        Create Query Begin
        Setting up the MetaData Collection
        Process Data
        Create Query Complete
    */
    private static Document executeCompositeKPIQuery(Connection connection, String query, RuntimeKPIDefinition definition) throws MDORuntimeException {
        Document finalDoc = null;

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("Content-Type", "text/xml");
            ByteArrayOutputStream clientSend = new ByteArrayOutputStream();
            InputParams parameters = new InputParams(map);
            QueryData data = new QueryData(parameters, clientSend);
            data.getBuilder().QueryBegin();
            pstmt = connection.prepareStatement(query);
            rs = pstmt.executeQuery();
            // Always treated as time based, so the SELECT must end with the five time columns in
            // the order hour, day, month, week, year. The empty alias map keeps the database
            // column labels. definition supplies descriptions and properties for columns named
            // like its attributes.
            processDataSet(rs, data, definition, true, new HashMap<String, String>());
            data.getBuilder().QueryComplete();
            finalDoc = XMLHandler.createDocument(clientSend.toString());
        } catch (Exception e) {
            throw new MDORuntimeException("KPI_EXECUTION_FAILED", e);
        } finally {
            XMIIDataSource.close(null, pstmt, rs);
        }
        return finalDoc;
    }

    /**
     * Processes the ResultSet and builds the DataSet for the send data.
     *
     * @param rs
     * @param data
     * @throws MDORuntimeException
     */

    private static void processDataSet(ResultSet rs, QueryData data, RuntimeKPIDefinition definition, boolean isTimebased, Map<String, String> oppositeAliasNames) throws MDORuntimeException {
        try {

            int iCols = rs.getMetaData().getColumnCount();
            // The arrays have one extra slot. Index 0 is the synthetic TimeStamp column, and
            // indexes 1 to iCols match the JDBC column numbers.
            MetaData[] myMetaData = new MetaData[iCols + 1];
            int[] iColType = new int[iCols + 1];

            ResultSetMetaData md = rs.getMetaData();
            processMetaData(rs, definition, iCols, iColType, myMetaData, md, oppositeAliasNames);

            IDataConsumer myBuilder = data.getBuilder();
            myBuilder.DatasetStart();
            myBuilder.ProcessMetaData(myMetaData);

            int rowcounter = 0;
            while (rs.next()) {

                myBuilder.DataBegin();
                /*
                * Time based data takes its timestamp from the
                * trailing time columns, otherwise the current
                * time is used.
                */
                if (isTimebased) {
                    myBuilder.PrintTimestamp(prepareTimeStampFromTimeFields(rs, iCols).getTime());
                } else {
                    myBuilder.PrintTimestamp(System.currentTimeMillis());
                }

                // Each column is printed according to the JDBC type code captured in
                // processMetaData.
                for (int i = 1; i <= iCols; i++) {
                    DataPrinter.PrintData(iColType[i], rs, i, myBuilder);
                }
                rowcounter++;
                myBuilder.DataEnd();
            }
            myBuilder.DatasetEnd();
        } catch (SQLException ex) {
            throw new MDORuntimeException("KPI_EXECUTION_FAILED", ex);
        } catch (Exception e) {
            throw new MDORuntimeException("KPI_EXECUTION_FAILED", e);
        }

    }

    /**
     * Rebuilds a timestamp from the last five columns, read as hour, day, month, week and year.
     * With 12 columns, the year comes from column 12, the month from column 10 (minus 1 for
     * Calendar's 0-based months), the day from 9 and the hour from 8. The week in column 11 is not
     * used, and minutes and seconds are set to 0. The calendar uses the JVM default time zone.
     */
    private static Timestamp prepareTimeStampFromTimeFields(ResultSet rs, int colCount) throws SQLException {
        Calendar cal = new GregorianCalendar();
        cal.set(rs.getInt(colCount), rs.getInt(colCount - 2) - 1, rs.getInt(colCount - 3), rs.getInt(colCount - 4), 0, 0);
        return new Timestamp(cal.getTimeInMillis());
    }

    /**
     * Fills myMetaData and iColType: slot 0 holds a CALENDAR column named TimeStamp, and slots 1
     * to iCols hold the result columns. A column name is translated back through
     * oppositeAliasNames when a non-empty entry exists, so "FIELD1" can be reported as "Qty". When
     * a definition is given, an attribute of that name supplies the description and custom
     * properties.
     */
    private static void processMetaData(ResultSet rs, RuntimeKPIDefinition definition, int iCols, int[] iColType, MetaData[] myMetaData, ResultSetMetaData md, Map<String, String> oppositeAliasNames) throws SQLException {

        int counter = 0;
        String slabel;
        String colName;
        MetaData MD = new MetaData();

        iColType[0] = VariantDataTypes.CALENDAR.getSqlType();
        MD.setSQLDataType(VariantDataTypes.CALENDAR.getSqlType());
        MD.setColumnDescription("TimeStamp");
        MD.setMaxRange(0.0);
        MD.setMinRange(0.0);
        MD.setSourceColumn("TimeStamp");
        MD.setColumnName("TimeStamp");
        myMetaData[counter] = MD;
        counter++;

        for (int i = 1; i <= iCols; i++) {
            slabel = md.getColumnName(i);
            colName = (StringUtil.isNullOrEmpty(oppositeAliasNames.get(slabel))) ? slabel : oppositeAliasNames.get(slabel);
            MD = new MetaData(colName);

            iColType[i] = rs.getMetaData().getColumnType(i);
            MD.setSQLDataType(iColType[i]);
            MD.setColumnDescription(colName);
            MD.setMaxRange(0.0);
            MD.setMinRange(0.0);
            MD.setSourceColumn(colName);

            if (definition != null) {
                // Set the description
                MDOAttribute targetAttribute = definition.getAttribute(colName);
                if (targetAttribute != null) {
                    MD.setColumnDescription(targetAttribute.getDescription());
                    Map<String, String> properties = targetAttribute.getProperties();
                    if (properties != null) {
                        try {
                            Iterator<Map.Entry<String, String>> iter = properties.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry<String, String> entry = iter.next();

                                // add the property to the metadata
                                Property pValue = new Property(entry.getKey(), new VariantData(entry.getValue()));
                                MD.addProperty(entry.getKey(), pValue);
                            }
                        } catch (Exception ex) {
                            // A property that cannot be converted is logged, and the remaining
                            // properties of that attribute are skipped without failing the query.
                            LOG.error("Could Not Add Custom Property", ex);
                        }
                    }
                }
            }
            myMetaData[counter] = MD;
            counter++;
        }
    }

    /**
     * Runs the base KPI through the KPIConnector server as an hourly Select of all rows and all
     * attributes, and returns the XML result. TimeEngine computes the query times from the
     * parameter map before QueryEngine runs. The output is read back as UTF-8.
     */
    private static Document executeAggregatedQueryForBaseKPI(RuntimeKPIDefinition baseKPIDefinition, User user, PrimitiveVariantData startDate, PrimitiveVariantData endDate) throws MDORuntimeException, DataConversionException {
        Document result = null;
        String defaultServerName = "KPIConnector";
        Map<String, String> map = new HashMap<String, String>();
        map.put("Server", defaultServerName);
        map.put("Content-Type", "text/xml");

        map.put("Mode", "Select");
        map.put("KPI", baseKPIDefinition.getFullPath());
        // Hour granularity puts every child's rows on the hourly grid that the composite joins
        // match on KPI_HOUR through KPI_YEAR.
        map.put("Granularity", KPIGranularity.HOUR.getName());
        map.put("AddKPIDetails", "F");
        map.put("RowCount", "-1");
        // Without a start date the query is marked as not time bound. An end date is passed only
        // when present, in the pattern given by DateFormat.
        if (startDate != null) {
            map.put("StartDate", startDate.stringValue());
        } else {
            map.put("TimeBound", "F");
        }
        if (endDate != null) {
            map.put("EndDate", endDate.stringValue());
        }
        map.put("DateFormat", "yyyy-MM-dd'T'HH:mm:ss");


        // Builds the attribute request as a bracketed list, for example
        // "[Value],[TimeStamp],[Plant]", with commas only between entries.
        List<MDOAttribute> attributeList = baseKPIDefinition.getAttributes();
        StringBuffer attrList = new StringBuffer();
        Iterator<MDOAttribute> iterator = attributeList.iterator();
        while (iterator.hasNext()) {
            MDOAttribute object = iterator.next();
            attrList.append("[").append(object.getName()).append("]");
            if (iterator.hasNext()) {
                attrList.append(",");
            }
        }

        map.put("Attributes", attrList.toString());
        try {
            ByteArrayOutputStream clientSend = new ByteArrayOutputStream();
            InputParams parameters = new InputParams(map);
            QueryData data = new QueryData(parameters, clientSend);
            data.setUser(user);

            QueryTimes queryTimes = TimeEngine.run(new TimeParams(data));
            data.setQueryTimes(queryTimes);
            QueryEngine.run(defaultServerName, data, user);

            String resultStr = clientSend.toString("UTF-8");
            // Now create the document
            result = XMLHandler.createDocument(resultStr);
        } catch (Exception e) {
            throw new MDORuntimeException("KPI_EXECUTION_FAILED", e);
        }

        return result;
    }


    /**
     * Returns the MDO table name of the KPI, optionally making sure the table exists.
     *
     * @param kpiDef
     * @param checkExists
     * @return the KPI MDO table name
     * @throws MDOValidationException
     * @throws MDORuntimeException
     */

    public static String getTableName(RuntimeKPIDefinition kpiDef, boolean checkExists) throws MDOValidationException, MDORuntimeException {
        Connection connection = null;
        try {
            connection = XMIIDataSource.getConnection();
            String MDOTableName = kpiDef.getDatabaseTableName();

            // With checkExists, a missing table is created and then checked again. null comes back
            // only when it still cannot be queried after that attempt.
            if (checkExists) {
                ensureTableExists(connection, MDOTableName, kpiDef, null);

                if (!checkTableExists(connection, MDOTableName)) {
                    return null;
                }
            }
            return MDOTableName;
        } catch (SQLException e) {
            LOG.error(e);
            throw new MDORuntimeException("COULD_NOT_CHECK_DATASET", e);
        } catch (MDOValidationException e) {
            LOG.error(e);
            throw e;
        } catch (Exception e) {
            LOG.error(e);
            throw new MDORuntimeException("COULD_NOT_CHECK_DATASET", e);
        } finally {
            if (connection != null) {
                try {
                    // A mock connection is left open, as in the timestamp queries below that also
                    // skip closing it.
                    if (!XMIIDataSource.isMockConnection()) {
                        connection.close();
                    }
                } catch (SQLException e1) {
                    LOG.error("Could Not Close SQL Object", e1);
                }
            }
        }
    }

    /**
     * Reports existence by running SELECT COUNT(*) on the table. Any exception, whatever its
     * cause, reads as "does not exist". An empty or null name is rejected with NO_TABLE_DEFINED
     * before any SQL runs.
     */
    private static boolean checkTableExists(Connection connection, String kpiTableName) throws MDOValidationException {
        if (StringUtil.isNullOrEmpty(kpiTableName)) {
            throw new MDOValidationException("NO_TABLE_DEFINED");
        }

        PreparedStatement stmt = null;
        try {
            DatabaseMetaData md = connection.getMetaData();
            String productName = md.getDatabaseProductName();
            if (productName == null) {
                LOG.warn("Could Not Determine DB Product Name");
                productName = "";
            }

            // query the table itself; a failure means it does not exist
            String sql = "SELECT COUNT(*) FROM " + kpiTableName;
            stmt = connection.prepareStatement(sql);
            stmt.executeQuery();
            return true;
        } catch (Exception ex) {
            LOG.debug("checkTableExists failed", ex);
            return false;
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Returns the prepared statement and the starting marker 0 as a two-element array. Callers
     * cast ret[0] and unbox ret[1].
     */
    protected static Object[] generatePreparedStatementWithColumnIndexInitialization(String sql, Connection connection) throws SQLException {
        PreparedStatement stmt = connection.prepareStatement(sql);

        // callers add 1, since JDBC indices start from 1
        int insertMarker = 0;
        return new Object[]{stmt, insertMarker};
    }

    /**
     * Returns the latest stored timestamp of the KPI's own table, read from the column mapped to
     * its TimeStamp attribute. It returns null when the table has no rows, because MAX then yields
     * SQL NULL. The composite run uses it as the start of the next child query window. The
     * connection is opened and closed here.
     */
    public static java.sql.Timestamp getLastAccumulatedDate(RuntimeKPIDefinition kpiDefn) throws Exception {
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            java.sql.Timestamp lastAccumulatedDate = null;
            connection = XMIIDataSource.getConnection();

            // Get the TimeStamp Attribute of the Definition
            String timestampField = kpiDefn.getAttribute("TimeStamp").getMappedFieldName();

            // Select the latest timestamp of the KPI table
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append("Select MAX(").append(timestampField).append(") from ").append(kpiDefn.getDatabaseTableName());
            ps = connection.prepareStatement(sqlQuery.toString());
            rs = ps.executeQuery();
            if (rs.next()) {
                lastAccumulatedDate = rs.getTimestamp(1);
            }

            return lastAccumulatedDate;
        } catch (Exception e) {
            throw e;
        } finally {
            XMIIDataSource.close(connection, ps, rs);
        }
    }

    /**
     * Appends the meta data and dataset to the metadata and resultModel.
     *
     * @param definition         the meta data definition
     * @param transformResults   results data
     * @param user               the current user
     * @param logger             logger to handle the error/warning/debug messages
     * @param dataProviderInputs the data provider parameter values
     */
    public static void updateDataset(
            RuntimeKPIDefinition definition,
            Document transformResults,
            User user,
            KPILogger logger, boolean useCurrentDate, Map<String, PrimitiveVariantData> dataProviderInputs) throws MDORuntimeException, KPIValidationException {
        // pre-validation of MDO definition
        if (definition == null) {
            // no definition to use for saving
            throw new KPIValidationException("NO_DEFINITION_DEFINED");
        }

        if (definition.getAttributes().size() == 0) {
            // no attributes defined for this MDO
            throw new KPIValidationException("NO_ATTRIBUTES_DEFINED");
        }

        // Composite KPIs (mode 1) are calculated from their child KPIs first
        if (definition.getMode() == KPIConstants.COMPOSITE_KPI_MODE) {
            try {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("getting the results specific to the composite KPI for: "+definition.getMetaData().getName());
                }
                // Update runs pass taskMode 2, so missing dates leave the child queries open, and
                // batching is off. The composite rows carry their own timestamps, hence
                // useCurrentDate false.
                transformResults = getResultForCompositeKPI(definition, transformResults, dataProviderInputs, user, false, logger, 2);
                useCurrentDate = false;
            } catch (Exception ex) {
                throw new MDORuntimeException("COULD_NOT_SAVE_DATASET", ex);
            }
        }

        JTAHandler trans = new JTAHandler();
        Connection connection = null;
        List<MDOAttribute> attributes = definition.getAttributes();
        List<MDOAttribute> keyAttributes = definition.getKeyAttributes();
        String kpiTableName = definition.getDatabaseTableName();

        try {
            // One transaction covers table creation and every update or fallback insert. It
            // commits only after all tables were processed.
            connection = XMIIDataSource.getConnection();
            trans.begin();

            // create it if not already exists
            ensureTableExists(connection, kpiTableName, definition, logger);

            // Values are bound in two passes below, first for all attributes and then for the key
            // attributes, so the SQL must place the key placeholders last.
            String updateSQL = MDODBUtils.buildUpdateTaskSQLForKPI(kpiTableName, attributes, keyAttributes, definition);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Update SQL is : " + updateSQL + " : " + definition.getMetaData().getName());
            }

            ResultModel resultModel = ResultModelUtils.parse(transformResults);
            resultModel = ResultModelUtils.combineTablesLogically(resultModel);
            int updatedRowCount = 0;
            int insertResult = 0;
            int errorCount = 0;

            // A failed result model aborts before any write. The first user message becomes the
            // error text when there is one.
            if (resultModel.getStatus() == FinalStatus.FAILED) {
                List<UserMessage> list = resultModel.getUserMessages();
                if (list.size() > 0) {
                    throw new MDORuntimeException(list.get(0).getText());
                } else {
                    throw new MDORuntimeException("UNSPECIFIED_RESULT_MODEL_ERROR");
                }
            }

            int totalRowsInserted = 0;
            int totalRowsUpdated = 0;
            String insertQuerySQL = null;
            int columnIndexMarker = 0;
            MDORowInfo info = null;

            TimeZone kpiTimezone = KPIUtilities.resolveKPITimezone(definition, user);
            while (resultModel.nextTable()) {
                Table table = resultModel.getTable();
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Starting updation : " + definition.getMetaData().getName());
                }

                // Consider this table as a Dataset and update the records using the keys
                while (table.nextRow()) {

                    //we need to initialize the column index marker
                    Object[] ret = generatePreparedStatementWithColumnIndexInitialization(updateSQL, connection);
                    // A new update statement is prepared for each row and closed after execution,
                    // so no bound values carry over to the next row.
                    PreparedStatement preparedStatement = (PreparedStatement) ret[0];
                    int columnIndex = (Integer) ret[1];
                    columnIndexMarker = columnIndex + 1;

                    // Set the additional Attribute's Value
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Setting Values for Non Key Values : " + definition.getMetaData().getName());
                    }		
                    // The first pass binds every attribute with isKey false. Its returned marker
                    // is where the key pass continues; for example, if the first pass ends at
                    // marker 5, the keys bind from 5 on.
                    info = MDODBUtils.setValuesForKPI(preparedStatement, columnIndexMarker, table, definition, useCurrentDate, definition.getAttributes(), false, kpiTimezone, true);
                    columnIndexMarker = info.getMarker();

                    // get the warning message
                    boolean isValidRecord = info.isValidRow();

                    // only save row if no warning happened.
                    if (!isValidRecord) {
                        // An invalid row is dropped entirely, with no update and no insert, and
                        // its statement is closed.
                        preparedStatement.close();
                        continue;
                    }

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Setting Values for Key Values : " + definition.getMetaData().getName());
                    }
                    // Now set the key's values
                    MDODBUtils.setValuesForKPI(preparedStatement, columnIndexMarker, table, definition, useCurrentDate, definition.getKeyAttributes(), true, kpiTimezone, true);

                    // Now execute the Update SQL statement on the preparedStatement

                    // log warning messages if available
                    if (logger.isLevelActive(LogLevel.WARN)) {
                        for (String warningMessage : info.getWarningMessages()) {
                            logger.log(LogLevel.WARN, warningMessage);
                        }
                    }

                    // execute the update, and accumulate row count
                    try {
                        // executeUpdate returns how many stored rows matched the keys.
                        updatedRowCount = preparedStatement.executeUpdate();
                        totalRowsUpdated += updatedRowCount;
                    } catch (SQLException sqle) {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Update failed for Row : " + sqle.getMessage() + " : " + definition.getMetaData().getName());
                            LOG.debug("Error Code is : " + sqle.getErrorCode() + " : " + definition.getMetaData().getName());
                        }
                        logger.log(LogLevel.ERROR, null, sqle);
                        errorCount++;
                    } finally {
                        if (preparedStatement != null) {
                            preparedStatement.close();
                        }
                    }

                    // if updateRowCount is 0, do an insert instead
                    if (updatedRowCount == 0) {
                        // The insert SQL is built once, on the first row that matched nothing, and
                        // reused for later rows. Example: a row for Plant A with no stored match
                        // updates 0 rows and is inserted instead, which raises totalRowsInserted
                        // by 1.
                        if (insertQuerySQL == null) {
                            insertQuerySQL = MDODBUtils.buildInsertSQLForKPI(kpiTableName, definition);
                        }
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Update failed and the Insert SQL is : " + insertQuerySQL + " : " + definition.getMetaData().getName());
                        }

                        Object[] insertReturn = generatePreparedStatementWithColumnIndexInitialization(insertQuerySQL, connection);
                        preparedStatement = (PreparedStatement) insertReturn[0];
                        columnIndexMarker = (Integer) insertReturn[1] + 1;

                        // The insert binds all attributes again from marker 1 with isKey false,
                        // independently of the update binding.
                        info = MDODBUtils.setValuesForKPI(preparedStatement, columnIndexMarker, table, definition, useCurrentDate, definition.getAttributes(), false, kpiTimezone,false);
                        columnIndexMarker = info.getMarker();

                        // log warning messages if available
                        if (logger.isLevelActive(LogLevel.WARN)) {
                            for (String warningMessage : info.getWarningMessages()) {
                                logger.log(LogLevel.WARN, warningMessage);
                            }
                        }
                        try {
                            insertResult = preparedStatement.executeUpdate();
                            totalRowsInserted += insertResult;
                        } catch (SQLException sqle) {
                            // log the SQL exception, but allow other records to be processed
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("Exception in Insert : " + sqle.getMessage() + " : " + definition.getMetaData().getName());
                                LOG.debug("Error Code is : " + sqle.getErrorCode() + " : " + definition.getMetaData().getName());
                            }
                            logger.log(LogLevel.ERROR, null, sqle);
                            errorCount++;
                        } finally {
                            if (preparedStatement != null) {
                                preparedStatement.close();
                            }
                        }
                    }
                } // end while
            } // end while

            if (logger.isLevelActive(LogLevel.DEBUG)) {
                logger.log(LogLevel.DEBUG, "Updated cached dataset. " + totalRowsInserted + " rows inserted, " + totalRowsUpdated + " rows updated.");
            }
            trans.commit();
        } catch (MDORuntimeException ex) {
            // rethrow
            if (LOG.isDebugEnabled()) {
                LOG.debug("Got MDO Runtime Exception : " + ex.getMessage() + " : " + definition.getMetaData().getName());
            }
            // Rollback is attempted only when a connection was obtained. MDO runtime exceptions
            // pass through unchanged; others are wrapped as EXECUTE_UPDATE_TASK_FAILED.
            try {
                if (connection != null) {
                    trans.rollback();
                }
            } catch (Exception ex1) {
                LOG.error("Could Not Roll Back Connection", ex1);
            }
            throw ex;
        } catch (Exception ex) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Got Exception : " + ex.getMessage() + " : " + definition.getMetaData().getName());
            }
            try {
                if (connection != null) {
                    trans.rollback();
                }
            } catch (Exception ex1) {
                LOG.error("Could Not Roll Back Connection", ex1);
            }
            throw new MDORuntimeException("EXECUTE_UPDATE_TASK_FAILED", ex);
        } finally {
            XMIIDataSource.close(connection);
        }
    }

    /**
     * Ensures the table exists by doing a SELECT COUNT(*) from the table, creating it on demand otherwise.
     *
     * @param connection          the database connection
     * @param kpiTableName        KPI MDO table name
     * @param definition          indicates table schema
     * @param logger              logger to handle the error/warning/debug messages
     * @throws MDORuntimeException
     * @throws MDOValidationException
     */
    protected static void ensureTableExists(Connection connection, String kpiTableName, RuntimeKPIDefinition definition, ILogWriter logger) throws MDORuntimeException, MDOValidationException {
        // A table created on demand includes its key fields (ignoreKeys false), unlike the
        // composite temp tables.
        if (!checkTableExists(connection, kpiTableName)) {
            createDatasetTable(connection, kpiTableName, definition, logger, false);
        }
    }


    /**
     * Backfills KPI_QUARTER for rows that lack it, using one UPDATE run as a batch of four month
     * ranges. Rows that already have a quarter are left alone, so running it again changes
     * nothing. Example: a row with KPI_MONTH 5 matches the 4 to 6 parameter set and receives the
     * Q2 name. Failures are logged against the table name and swallowed.
     */
    public static void updateDataForQuarterColumn(String tableName) {
        Connection connection = null;
        PreparedStatement stmt = null;
        try {

            if (LOG.isDebugEnabled()) {
                LOG.debug("Attempting to update Quarter Column data for KPI table: " + tableName);
            }

            connection = XMIIDataSource.getConnection();

            /*
            * The following are the ranges for Months to be part of quarter.
            * Q1: 1 - 3
            * Q2: 4 - 6
            * Q3: 7 - 9
            * Q4: 10 - 12
            */
            StringBuilder query = new StringBuilder();
            query.append("UPDATE ").append(tableName).append(" SET ").append("KPI_QUARTER").append(" = ? WHERE ")
                    .append("KPI_MONTH").append(">= ? AND ")
                    .append("KPI_MONTH").append(" <= ? AND ")
                    .append("KPI_QUARTER").append(" IS NULL");

            stmt = connection.prepareStatement(query.toString());

            stmt.setString(1, KPIQuarters.Q1.getName());
            stmt.setInt(2, 1);
            stmt.setInt(3, 3);
            stmt.addBatch();

            stmt.setString(1, KPIQuarters.Q2.getName());
            stmt.setInt(2, 4);
            stmt.setInt(3, 6);
            stmt.addBatch();

            stmt.setString(1, KPIQuarters.Q3.getName());
            stmt.setInt(2, 7);
            stmt.setInt(3, 9);
            stmt.addBatch();

            stmt.setString(1, KPIQuarters.Q4.getName());
            stmt.setInt(2, 10);
            stmt.setInt(3, 12);
            stmt.addBatch();

            // All four parameter sets run here. No JTAHandler transaction is opened in this
            // method, unlike the append methods.
            stmt.executeBatch();

        } catch (Exception ex) {
            LOG.error(tableName, ex);
        } finally {
            XMIIDataSource.close(connection, stmt);
        }
    }

    /**
     * Backfills KPI_MINUTE for rows that lack it. Each stored timestamp with a null minute is
     * read, its minute is computed in the JVM default time zone, and every row with exactly that
     * timestamp is updated. Updates are sent in batches while the select cursor stays open. Errors
     * are logged and swallowed.
     */
    public static void updateDataForMinuteColumn(String tableName, String timestampFieldName) {

        Connection connection = null;
        PreparedStatement pstmtQuery = null;
        PreparedStatement pstmtUpdate = null;
        ResultSet results = null;
        try {

            if (LOG.isDebugEnabled()) {
                LOG.debug("Attempting to update Minute Column data for KPI table: " + tableName);
            }
            connection = XMIIDataSource.getConnection();
            StringBuffer selectQuery = new StringBuffer();
            selectQuery.append("SELECT ").append(timestampFieldName).append(" FROM ").append(tableName).append(" WHERE ").append("KPI_MINUTE").append(" IS NULL");
            pstmtQuery = connection.prepareStatement(selectQuery.toString());

            StringBuffer updateQuery = new StringBuffer();
            updateQuery.append("UPDATE ").append(tableName).append(" SET ").append("KPI_MINUTE").append(" = ? WHERE ")
                    .append(timestampFieldName).append(" = ?");

            pstmtUpdate = connection.prepareStatement(updateQuery.toString());

            results = pstmtQuery.executeQuery();

            int batchUpdateCounter = 0;
            int totalResults = 0;
            while (results.next()) {
                Timestamp stamp = results.getTimestamp(1);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(stamp.getTime());
                pstmtUpdate.setInt(1, calendar.get(Calendar.MINUTE));
                pstmtUpdate.setTimestamp(2, stamp);
                pstmtUpdate.addBatch();

                batchUpdateCounter++;
                // The batch is flushed once it exceeds 25000 entries, that is every 25001 rows,
                // which keeps the pending batch bounded. The remainder is sent after the loop.
                if (batchUpdateCounter > 25000) {
                    int[] total = pstmtUpdate.executeBatch();
                    batchUpdateCounter = 0;
                    // Affected row counts are only added up when debug logging is on, since they
                    // feed nothing but the final debug line.
                    if (LOG.isDebug()) {
                        for (int rows : total) {
                            totalResults += rows;
                        }
                    }
                }
            }

            // execute remaining ones
            if (batchUpdateCounter > 0) {
                int[] total = pstmtUpdate.executeBatch();
                if (LOG.isDebug()) {
                    for (int rows : total) {
                        totalResults += rows;
                    }
                }
            }
            if (LOG.isDebug()) {
                LOG.debug("Total rows for minutes updated for table:" + tableName + ":" + totalResults);
            }
        } catch (Exception ex) {
            LOG.error(tableName, ex);
        } finally {


            // The update statement is closed separately, because the close call below takes only
            // the query statement and its result set alongside the connection.
            if (pstmtUpdate != null) {
                try {
                    pstmtUpdate.close();
                } catch (Exception e) {
                    LOG.error("Exception when closing the PreparedStatement", e);
                }
            }

            XMIIDataSource.close(connection, pstmtQuery, results);
        }
    }

    /**
     * Gets the latest/oldest time stamp in a MDO for specific dimension
     *
     * @param virtualTagDimensions Virtual tag dimension list
     * @param kpiDefn              KPI definition
     * @param extremeMode          Whether it finds the latest time stamp or oldest time stamp
     */
    public static Timestamp getExtremeMDOTimestamp(List<ETCKpiDimension> virtualTagDimensions, RuntimeKPIDefinition kpiDefn, int extremeMode) throws Exception {
        // Selects the MIN (extremeMode 0) or MAX (1 or any other value) of the KPI table's
        // timestamp column. Rows are filtered by equality on each dimension's mapped field, with
        // its value bound as a string. The result is read with a UTC calendar, and null comes back
        // when no row matches. Example with two dimensions: "SELECT MAX(ts) from T WHERE D1 = ?
        // AND D2 = ? ".
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            java.sql.Timestamp lastAccumulatedDate = null;
            connection = XMIIDataSource.getConnection();

            // Get the TimeStamp Attribute of the Definition
            String timestampField = kpiDefn.getAttribute("TimeStamp").getMappedFieldName();

            // Build the query string
            StringBuffer sqlQuery = new StringBuffer();
            switch (extremeMode) {
                case 0:
                    sqlQuery.append("SELECT MIN(");
                    break;
                case 1:
                    sqlQuery.append("SELECT MAX(");
                    break;
                default:
                    sqlQuery.append("SELECT MAX(");
                    break;
            }
            sqlQuery.append(timestampField).append(") from ").append(kpiDefn.getDatabaseTableName());

            // An empty dimension list means no WHERE clause, so the extreme covers the whole
            // table.
            if (virtualTagDimensions.size() > 0) {
                sqlQuery.append(" WHERE ");
            }

            int index = 0;
            for (ETCKpiDimension tagDim : virtualTagDimensions) {
                sqlQuery.append(tagDim.getMappedFieldName()).append(" = ? ");
                // AND is placed only between conditions, never after the last one.
                if (index < virtualTagDimensions.size() - 1) {
                    sqlQuery.append(" AND ");
                }
                index++;
            }

            ps = connection.prepareStatement(sqlQuery.toString());

            index = 0;
            for (ETCKpiDimension tagDim : virtualTagDimensions) {
                index++;
                ps.setString(index, tagDim.getValue());
            }

            rs = ps.executeQuery();

            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));

            if (rs.next()) {
                lastAccumulatedDate = rs.getTimestamp(1, cal);
            }

            return lastAccumulatedDate;
        } catch (Exception e) {
            throw e;
        } finally {
            // Mock connections are not closed.
            if (!XMIIDataSource.isMockConnection()) {
                XMIIDataSource.close(connection, ps, rs);
            }
        }
    }

    /**
     * Gets the latest/oldest time stamp in a MDO for specific dimension with specific limit condition
     *
     * @param virtualTagDimensions Virtual tag dimension list
     * @param kpiDefn              KPI definition
     * @param extremeMode          Whether it finds the latest time stamp or oldest time stamp
     * @param limits               Sets a limit on condition for time stamp
     */
    public static Timestamp getExtremeMDOTimestamp(List<ETCKpiDimension> virtualTagDimensions, RuntimeKPIDefinition kpiDefn, int extremeMode, Timestamp limits) throws Exception {
        // The same extreme query, with an extra condition on FIELD2: ">= limits" for MIN, "<=
        // limits" otherwise. The WHERE clause is always present. The limit is bound last, with a
        // UTC calendar. Example with two dimensions: parameters 1 and 2 take the dimension values
        // and 3 takes the limit.
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            java.sql.Timestamp lastAccumulatedDate = null;
            connection = XMIIDataSource.getConnection();

            // Get the TimeStamp Attribute of the Definition
            String timestampField = kpiDefn.getAttribute("TimeStamp").getMappedFieldName();

            // Build the querystring
            StringBuffer sqlQuery = new StringBuffer();
            String limitString = new String();

            switch (extremeMode) {
                case 0:
                    sqlQuery.append("SELECT MIN(");
                    limitString = " FIELD2 >= ?";
                    break;
                case 1:
                    sqlQuery.append("SELECT MAX(");
                    limitString = "  FIELD2 <= ?";
                    break;
                default:
                    sqlQuery.append("SELECT MAX(");
                    limitString = " FIELD2 <= ?";
                    break;
            }
            sqlQuery.append(timestampField).append(") from ").append(kpiDefn.getDatabaseTableName());
            sqlQuery.append(" WHERE ");

            int index = 0;
            for (ETCKpiDimension tagDim : virtualTagDimensions) {
                sqlQuery.append(tagDim.getMappedFieldName()).append(" = ? ");
                // Inside the loop index is always below the size, so AND follows every dimension
                // and the FIELD2 condition completes the clause.
                if (index < virtualTagDimensions.size()) {
                    sqlQuery.append(" AND ");
                }
                index++;
            }

            sqlQuery.append(limitString);

            ps = connection.prepareStatement(sqlQuery.toString());

            index = 1;
            for (ETCKpiDimension tagDim : virtualTagDimensions) {
                ps.setString(index, tagDim.getValue());
                index++;
            }

            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));

            // index is now one past the last dimension, so the limit fills the final placeholder.
            ps.setTimestamp(index, limits, cal);

            rs = ps.executeQuery();

            if (rs.next()) {
                lastAccumulatedDate = rs.getTimestamp(1, cal);
            }

            return lastAccumulatedDate;
        } catch (Exception e) {
            throw e;
        } finally {
            if (!XMIIDataSource.isMockConnection()) {
                XMIIDataSource.close(connection, ps, rs);
            }
        }
    }

    /**
     * Gets the summed values in a MDO for specific virtual tag between the given times
     * as a time stamp and corresponding value map.
     *
     * @param startDate         Start date
     * @param endDate           End date
     * @param interval          Time interval between the start date and end date
     * @param kpiDimensionList  KPI dimension list
     * @param definition        KPI definition
     */
    public static java.util.Map<Timestamp, BigDecimal> getTagValueMap(Timestamp startDate, Timestamp endDate,
                                                                      String interval, List<ETCKpiDimension> kpiDimensionList, RuntimeKPIDefinition definition) {
        // Sums FIELD1 per hour or per minute bucket for rows whose FIELD2 lies in [startDate,
        // endDate) and whose dimension fields equal the given values. It returns a map from bucket
        // start to sum. Interval "60" groups by hour only. "1" joins XMII_KPI_MINUTES and groups
        // by KPI_MINUTE, and another value such as "15" groups by its KPI_15MINUTE column. Errors
        // are logged, and the entries collected so far are returned.
        java.util.Map<Timestamp, BigDecimal> retTagValueMap = new HashMap<Timestamp, BigDecimal>();
        String mdoTableName = null;

        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            mdoTableName = getTableName(definition, false);
            connection = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();

            String selectStatement = "SELECT SUM(FIELD1) AS VAL, MDO.KPI_YEAR, MDO.KPI_MONTH, MDO.KPI_DAY, MDO.KPI_HOUR ";
            // The select list and the GROUP BY get the same minute column, so the grouping stays
            // consistent: for "15" both use M.KPI_15MINUTE.
            if ("1".equals(interval)) {
                selectStatement += ", M.KPI_MINUTE";
            } else if (!"60".equals(interval) && (null != interval)) {
                selectStatement += ", M.KPI_" + interval + "MINUTE";
            }
            sqlQuery.append(selectStatement);

            String fromStatement = " FROM " + mdoTableName + " MDO";
            // Every interval other than "60" needs the minute table to map a row's KPI_MINUTE to
            // its bucket column.
            if (!"60".equals(interval)) {
                fromStatement += " INNER JOIN XMII_KPI_MINUTES M ON MDO.KPI_MINUTE = M.KPI_MINUTE ";
            }

            sqlQuery.append(fromStatement);

            String whereStatement = " WHERE MDO.FIELD2  >= ?  AND MDO.FIELD2 < ?";
            sqlQuery.append(whereStatement);

            int index = 0;
            for (ETCKpiDimension kpiDim : kpiDimensionList) {
                // Here index is always below the size, so each dimension condition starts with AND
                // after the FIELD2 range.
                if (index < kpiDimensionList.size()) {
                    sqlQuery.append(" AND ");
                }
                sqlQuery.append("MDO.").append(kpiDim.getMappedFieldName()).append(" = ? ");
                index++;
            }

            String groupByStatement = " GROUP BY MDO.KPI_YEAR, MDO.KPI_MONTH, MDO.KPI_DAY, MDO.KPI_HOUR";
            if ("1".equals(interval)) {
                groupByStatement += ", M.KPI_MINUTE";
            } else if (!"60".equals(interval) && (null != interval)) {
                groupByStatement += ", M.KPI_" + interval + "MINUTE";
            }
            sqlQuery.append(groupByStatement);

            ps = connection.prepareStatement(sqlQuery.toString());

            /*
             * The time bounds are bound using a UTC calendar.
             */		
            int marks = 0;
            // Both bounds are bound with a UTC calendar, then the dimension values in list order.
            // Example with one dimension: parameter 1 is the start, 2 the end, 3 the dimension
            // value.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            marks++;
            ps.setTimestamp(marks, startDate, cal);
            marks++;
            ps.setTimestamp(marks, endDate, cal);
            for (ETCKpiDimension kpiDim : kpiDimensionList) {
                marks++;
                ps.setString(marks, kpiDim.getValue());
            }
            rs = ps.executeQuery();

            // Bucket times are rebuilt in the KPI's time zone, or in the JVM default when the
            // definition has none.
            TimeZone kpiTimeZone = null == definition.getTimezone() ? TimeZone.getDefault() : definition.getTimezone();
            Calendar tempC = Calendar.getInstance(kpiTimeZone);

            // Columns are: 1 the sum, 2 the year, 3 the month, 4 the day, 5 the hour, and 6 the
            // minute bucket unless interval is "60". The month is stored 1-based and reduced by 1
            // for Calendar.
            while (rs.next()) {
                int mark = 1;
                mark++;
                tempC.set(Calendar.YEAR, rs.getInt(mark));
                mark++;
                tempC.set(Calendar.MONTH, rs.getInt(mark) - 1);
                mark++;
                tempC.set(Calendar.DAY_OF_MONTH, rs.getInt(mark));

                mark++;
                tempC.set(Calendar.HOUR_OF_DAY, rs.getInt(mark));
                if ("60".equals(interval)) {
                    tempC.set(Calendar.MINUTE, 0);
                } else if ("1".equals(interval)) {
                    mark++;
                    tempC.set(Calendar.MINUTE, rs.getInt(mark));
                } else {
                    // For bucket intervals the minute is the bucket value minus the interval:
                    // bucket 30 with interval "15" gives minute 15.
                    mark++;
                    tempC.set(Calendar.MINUTE, rs.getInt(mark) - Integer.parseInt(interval));
                }

                tempC.set(Calendar.SECOND, 0);
                tempC.set(Calendar.MILLISECOND, 0);

                // Seconds and milliseconds are zeroed, so each key is an exact bucket start. A
                // repeated key overwrites the earlier sum.
                retTagValueMap.put(new Timestamp(tempC.getTimeInMillis()), rs.getBigDecimal(1));
            }

        } catch (MDOValidationException ex) {
            LOG.debug(ex.getMessage());
            return retTagValueMap;
        } catch (MDORuntimeException ex) {
            LOG.debug(ex.getMessage());
            return retTagValueMap;
        } catch (Exception e) {
            LOG.error(mdoTableName, e);
            return retTagValueMap;
        } finally {
            if (!XMIIDataSource.isMockConnection()) {
                XMIIDataSource.close(connection, ps, rs);
            }
        }
        return retTagValueMap;
    }

    /**
     * Gets the time stamps in a MDO for virtual tags
     *
     * @param definition    KPI definition
     * @param dimensionList List of dimensions for the specific virtual tag
     * @param startTime     Start time
     * @param endTime       End time
     */
    public static List<Timestamp> getTimeStampsForKpi(RuntimeKPIDefinition definition, List<ETCKpiDimension> dimensionList,
                                                      Timestamp startTime, Timestamp endTime) {
        // Lists the FIELD2 values of the KPI table for rows matching every dimension value and,
        // when given, an inclusive start and end bound, sorted ascending. Errors are logged, and
        // the rows collected so far are returned, or an empty list.
        List<Timestamp> resultList = new ArrayList<Timestamp>();
        String mdoTableName = null;

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            mdoTableName = KPIStoreDAO.getTableName(definition, false);
            conn = XMIIDataSource.getConnection();

            StringBuffer sql = new StringBuffer();
            sql.append("SELECT FIELD2 FROM ").append(mdoTableName);

            int index = 0;
            for (ETCKpiDimension kpiDim : dimensionList) {
                // Adding the Where Clause
                if (index == 0) {
                    sql.append(" WHERE ");
                }

                sql.append(kpiDim.getMappedFieldName()).append(" = ? ");

                if (index < dimensionList.size() - 1) {
                    sql.append(" AND ");
                }
                index++;
            }

            // index tells whether a WHERE is already present. It counts dimension conditions and
            // is bumped when the start bound opens the clause, so the end bound then uses AND.
            if (startTime != null) {
                if (index == 0) {
                    sql.append(" WHERE FIELD2 >= ? ");
                    index++;
                } else {
                    sql.append(" AND FIELD2 >= ? ");
                }
            }

            if (endTime != null) {
                if (index == 0) {
                    sql.append(" WHERE FIELD2 <= ? ");
                } else {
                    sql.append(" AND FIELD2 <= ? ");
                }
            }

            sql.append(" ORDER BY FIELD2 ASC");

            ps = conn.prepareStatement(sql.toString());

            int marks = 0;
            if (dimensionList.size() > 0) {
                for (ETCKpiDimension kpiDim : dimensionList) {
                    marks++;
                    ps.setString(marks, kpiDim.getValue());
                }
            }
            // The bounds are bound without a Calendar, so the driver applies the JVM default time
            // zone, unlike the UTC binding in the other timestamp queries.
            if (startTime != null) {
                marks++;
                ps.setTimestamp(marks, startTime);
            }

            if (endTime != null) {
                marks++;
                ps.setTimestamp(marks, endTime);
            }

            rs = ps.executeQuery();

            while (rs.next()) {
                resultList.add(rs.getTimestamp(1));
            }

        } catch (Exception ex) {
            LOG.error(", ", ex);
        } finally {
            if (!XMIIDataSource.isMockConnection()) {
                XMIIDataSource.close(conn, ps, rs);
            }
        }

        return resultList;

    }

    /**
     * Append the meta data and dataset to the metadata and resultModel.
     *
     * @param definition           the meta data definition
     * @param results              results data
     * @param user                 the current user
     * @param logger               logger to handle the error/warning/debug messages
     * @param allowBatchProcessing <code>true</code> to use batch processing (if available)
     * @param dimensionList        KPI dimension list which consists of key-value
     * @throws KPIValidationException
     * @throws MDORuntimeException
     * @return			 error count
     */
    public static int appendDatasetForVirtualMeterKPI(RuntimeKPIDefinition definition,
                                                      Map<Timestamp, Float> results, User user, KPILogger logger, boolean allowBatchProcessing,
                                                      List<ETCKpiDimension> dimensionList) throws KPIValidationException, MDORuntimeException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Stating KPI Lifecycle in appendDataset");
        }
        if (definition == null) {
            throw new KPIValidationException("NO_DEFINITION_DEFINED");
        }

        if (definition.getAttributes().size() == 0) {
            throw new KPIValidationException("NO_ATTRIBUTES_DEFINED");
        }

        String kpiTableName = definition.getDatabaseTableName();
        Connection conn = null;
        PreparedStatement pstmt = null;
        PreparedStatement iPstmt = null;
        JTAHandler tranx = new JTAHandler();

        try {
            // Runs in one transaction. For every timestamp in results, it deletes the stored rows
            // at that FIELD2 time with the same dimension values, then inserts the new value, so
            // writing the same timestamps again replaces them instead of duplicating them. Returns
            // the number of statements that failed.
            conn = XMIIDataSource.getConnection();
            boolean batchProcessing = allowBatchProcessing
                    && MDODBUtils.checkIfConnectionSupportsBatchUpdates(conn);

            tranx.begin();

            ensureTableExists(conn, kpiTableName, definition, logger);

            // delete data if exists
            long pft_deleteStart = System.currentTimeMillis();
            // Example with two dimensions mapped to F3 and F4: "DELETE FROM T WHERE FIELD2 = ?
            // AND F3 = ?  AND F4 = ? ". Every dimension needs a mapped field, otherwise the whole
            // call fails and rolls back.
            StringBuffer deleteSql = new StringBuffer("DELETE FROM ")
                    .append(kpiTableName);
            deleteSql.append(" WHERE FIELD2 = ? ");
            int index = 0;
            for (ETCKpiDimension kpiDim : dimensionList) {
                // Adding the Where Clause
                if (index < dimensionList.size()) {
                    deleteSql.append(" AND ");
                }

                if (StringUtil.isNullOrEmpty(kpiDim.getMappedFieldName())) {
                    throw new Exception(
                            "Cannnot get KPI dimension mapped field");
                }
                deleteSql.append(kpiDim.getMappedFieldName())
                        .append(" = ? ");
                index++;
            }

            String insertSql = MDODBUtils.buildInsertSQLForKPI(kpiTableName, definition);
            pstmt = conn.prepareStatement(deleteSql.toString());
            // Both statements are prepared once and reused for every timestamp; their parameters
            // are overwritten on each pass.
            iPstmt = conn.prepareStatement(insertSql);

            int marks;
            Iterator<Timestamp> iter = results.keySet().iterator();
            // The UTC calendar binds the FIELD2 timestamp in both the delete and the insert, so
            // both refer to the same stored instant.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            int deleteRowCount    = 0;
            int insertRowCount    = 0;
            int errorCount        = 0;
            while (iter.hasNext()) {
                marks = 0;
                Timestamp key = iter.next();
                Float value = results.get(key);
                //    delete
                {
                    if (pstmt == null) {
                        pstmt = conn.prepareStatement(deleteSql.toString());
                    }

                    marks++;
                    // Parameter 1 is the timestamp, followed by the dimension values in list
                    // order, matching the placeholders built above.
                    pstmt.setTimestamp(marks, key, cal);

                    // set attributes vlaue
                    for (ETCKpiDimension kpiDim : dimensionList) {
                        // Adding the Where Clause
                        marks++;
                        pstmt.setString(marks, kpiDim.getValue());
                    }

                    if (batchProcessing) {
                        pstmt.addBatch();
                    } else {
                        try {
                            deleteRowCount = pstmt.executeUpdate();
                            long pft_deleteEnd = System.currentTimeMillis();
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("[PFT] 1.2.1 delete SQL row count " + deleteRowCount
                                        + " use: " + (pft_deleteEnd - pft_deleteStart)
                                        + "ms");
                            }
                        } catch (SQLException sqle) {
                            // log the SQL exception, but allow other records to be processed
                            errorCount++;
                        }
                    }
                }

                // insert
                {
                    long pft_insertStart = System.currentTimeMillis();
                    if (iPstmt == null) {
                        iPstmt = conn.prepareStatement(insertSql);
                    }
                    // The binding order expects the insert SQL from
                    // MDODBUtils.buildInsertSQLForKPI to list the columns in this order: value,
                    // timestamp, dimension columns, the five time columns, then KPI_QUARTER and
                    // KPI_MINUTE when the granularity has them.
                    marks = 0;
                    marks++;
                    iPstmt.setFloat( marks, value );
                    marks++;
                    iPstmt.setTimestamp (marks, key, cal);

                    // set attributes vlaue
                    for (ETCKpiDimension dimension : dimensionList) {
                        // Adding the Where Clause
                        marks++;
                        iPstmt.setString( marks, dimension.getValue() );
                    }

                    // split the timestamp into the time columns and the quarter

                    PrimitiveVariantData date = new VariantData (key);

                    // Time parts are split in the KPI's time zone, or in the JVM default, so
                    // KPI_HOUR and the other columns describe local time while FIELD2 is bound in
                    // UTC. Example: an instant at 23:30 UTC in a zone one hour ahead is stored
                    // with KPI_HOUR 0 on the following day.
                    Calendar localCalendar = date.calendarValue();
                    TimeZone localTimeZone = null== definition.getTimezone() ? TimeZone.getDefault() : definition.getTimezone();
                    localCalendar.setTimeZone (localTimeZone);
                    marks++;
                    iPstmt.setInt (marks, localCalendar.get (Calendar.HOUR_OF_DAY));
                    marks++;
                    iPstmt.setInt (marks, localCalendar.get (Calendar.DAY_OF_MONTH));
                    marks++;
                    iPstmt.setInt (marks, localCalendar.get (Calendar.MONTH) + 1);
                    marks++;
                    iPstmt.setInt (marks, localCalendar.get (Calendar.WEEK_OF_YEAR));
                    marks++;
                    iPstmt.setInt (marks, localCalendar.get (Calendar.YEAR));

                    // Quarter and minute are bound only when the definition's granularity includes
                    // them, mirroring the optional columns of the insert SQL.
                    String quarter = MDODBUtils.calculateQuarter (localCalendar.get (Calendar.MONTH) + 1);
                    if (definition.isQuarterAndMinutesGranularity() || definition.isQuarterGranularity()) {
                        marks++;
                        iPstmt.setString (marks, quarter);

                        if (definition.isQuarterAndMinutesGranularity()) {
                            marks++;
                            iPstmt.setInt (marks, localCalendar.get (Calendar.MINUTE));
                        }
                    }

                    if (batchProcessing) {
                        iPstmt.addBatch();
                    } else {
                        try {
                            insertRowCount = iPstmt.executeUpdate();
                        } catch (SQLException ex) {
                            // log the SQL exception, but allow other records to be processed
                            errorCount++;
                        }
                        long pft_insertEnd = System.currentTimeMillis();
                        if ( LOG.isDebugEnabled () ) {
                            LOG.debug ( "[PFT] 1.2.1 insert SQL row count " 
                                    + insertRowCount + " use: "
                                    + (pft_insertEnd-pft_insertStart) + "ms");
                        }
                    }
                }
            }

            if (batchProcessing) {
                long iStart = -1;

                if (logger.isLevelActive(LogLevel.DEBUG)) {
                    iStart = System.currentTimeMillis();
                    logger.log(LogLevel.DEBUG, "Executing SQL Batch..");
                }

                int[] delete_batchResults = new int[0];
                int[] insert_batchResults = new int[0];

                try {
                    // All deletes run as one batch before all inserts, so every old row is gone
                    // before the new ones arrive. A batch failure is rethrown so the whole
                    // transaction rolls back.
                    long pft_deleteBatchStart = System.currentTimeMillis();
                    delete_batchResults = pstmt.executeBatch();
                    long pft_deleteBatchEnd = System.currentTimeMillis();
                    if ( LOG.isDebugEnabled () ) {
                        LOG.debug ( "[PFT] 1.2.1 delete batch SQL row count " 
                                + delete_batchResults.length + " use: "
                                + (pft_deleteBatchEnd-pft_deleteBatchStart) + "ms");
                    }

                    long pft_insertBatchStart = System.currentTimeMillis();
                    insert_batchResults = iPstmt.executeBatch();
                    long pft_insertBatchEnd = System.currentTimeMillis();
                    if ( LOG.isDebugEnabled () ) {
                        LOG.debug ( "[PFT] 1.2.2 insert batch SQL row count " 
                                + insert_batchResults.length + " use: "
                                + (pft_insertBatchEnd-pft_insertBatchStart) + "ms");
                    }
                } catch (SQLException ex) {
                    // log the SQL exception and rethrow it, so that the transaction is rolled back
                    LOG.error("Batch Execution failed: " + ex.getMessage() + ": "
                            + definition.getMetaData().getName());
                    LOG.error("Error Code is : " + ex.getErrorCode() + ": "
                            + definition.getMetaData().getName());
                    throw ex;
                } finally {
                    iPstmt.close();
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug("Batch Execution results: "
                            + insert_batchResults.length + ": "
                            + definition.getMetaData().getName());
                }

                // count number of failed rows
                if (insert_batchResults.length > 0) {
                        // Only insert results are checked. Each EXECUTE_FAILED entry adds one
                        // error, while counts and SUCCESS_NO_INFO entries count as done. The
                        // timing line is logged only when the logger has DEBUG active.
                        for (int batchResult : insert_batchResults) {
                            switch (batchResult) {
                                case Statement.SUCCESS_NO_INFO:
                                    break;
                                case Statement.EXECUTE_FAILED:
                                    errorCount++;
                                    break;
                                default:
                                    // nothing
                            }
                        }
                        if (logger.isLevelActive(LogLevel.DEBUG)) {

                        logger.log(
                                LogLevel.DEBUG,
                                "Completed SQL Batch.  "
                                        + (System.currentTimeMillis() - iStart)
                                        + " ms.");
                    }
                }
            }
            tranx.commit();
            // Rows that failed individually in non-batch mode do not stop the commit; the caller
            // learns about them only through the returned count.
            return errorCount;
        }
        catch (DataConversionException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Got DataConversionException in appendDataset: "
                        + e.getMessage() + ": "
                        + definition.getMetaData().getName());
            }
            LOG.error("Got DataConversionException in appendDataset: ", e);
            try {

                tranx.rollback();
            } catch (SQLException ex) {
                LOG.warn("Error On Rollback", ex);
            }
            logger.log(LogLevel.ERROR, null, e);
            throw new MDORuntimeException("INVALID_VALUE_FOR_TYPE", e);
        }
        catch (Exception ex) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Got Exception in appendDataset: " + ex.getMessage()
                        + ": " + definition.getMetaData().getName());
            }
            LOG.error("Got Exception in appendDataset: ", ex);
            try {

                tranx.rollback();
            } catch (SQLException e) {
                LOG.warn("Error On Rollback", e);
            }
            logger.log(LogLevel.ERROR, null, ex);
            throw new MDORuntimeException("COULD_NOT_SAVE_DATASET", ex);
        }
        finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
                if (iPstmt != null) {
                    iPstmt.close();
                }
                XMIIDataSource.close(conn);
            } catch (Exception e) {
                LOG.warn("Could not close SQL objects", e);
            }
        }
    }

    /** Append the meta data and dataset to the metadata and resultModel.
     *
     * @param  definition             the meta data definition
     * @param  results                results data
     * @param  user                   the current user
     * @param  logger                 logger to handle the error/warning/debug messages
     * @param  allowBatchProcessing   <code>true</code> to use batch processing (if available)
     * @param  dimensionList          KPI dimension list which consists of key-value 
     * @param  columns                attribute names in the order of the values
     * @throws KPIValidationException
     * @throws MDORuntimeException
     * @return                        error count
     */
    public static int appendDatasetForKpiValueMaintenace (RuntimeKPIDefinition definition,
            Map<Timestamp, List<String>> results, User user, KPILogger logger, 
            boolean allowBatchProcessing, List<ETCKpiDimension> dimensionList, List<String> columns) 
                                throws KPIValidationException, MDORuntimeException {
        if ( LOG.isDebugEnabled () ) {
            LOG.debug ( "Stating KPI Lifecycle in appendDataset" );
        }
        if ( definition == null ) {
            throw new KPIValidationException ( "NO_DEFINITION_DEFINED" );
        }

        if ( definition.getAttributes ().size () == 0 ) {
            throw new KPIValidationException ( "NO_ATTRIBUTES_DEFINED" );
        }

        String kpiTableName	  = definition.getDatabaseTableName();
        Connection conn		  = null;
        PreparedStatement pstmt    = null;
        PreparedStatement iPstmt  = null;
        JTAHandler tranx	  = new JTAHandler();

        try
        {	    
            // Uses the same per-timestamp delete-then-insert replacement as
            // appendDatasetForVirtualMeterKPI. Here each timestamp maps to a list of strings: the
            // first is the value, parsed as a Float, and the rest are bound as strings in the
            // order of columns, after the timestamp and the value. The dimension list only drives
            // the delete.
            conn = XMIIDataSource.getConnection ();
            boolean batchProcessing = allowBatchProcessing
                    && MDODBUtils.checkIfConnectionSupportsBatchUpdates (conn);

            tranx.begin();

            ensureTableExists (conn, kpiTableName, definition, logger);

            // delete data if exists
            long pft_deleteStart = System.currentTimeMillis();
            StringBuffer deleteSql = new
                    StringBuffer("DELETE FROM ").
                    append (kpiTableName);
            deleteSql.append (" WHERE FIELD2 = ? ");
            int index = 0;
            for ( ETCKpiDimension kpiDim : dimensionList) {
                // Adding the Where Clause
                if( index < dimensionList.size() )    
                    deleteSql.append(" AND ");

                if (StringUtil.isNullOrEmpty (kpiDim.getMappedFieldName())) {
                    throw new Exception ( 
                            "Cannnot get KPI dimension mapped field" 
                           );
                }    

                deleteSql.append ( kpiDim.getMappedFieldName())
                         .append (" = ? ");
                index++;
            }

            // The insert column order comes from the columns list. It must therefore name the
            // timestamp attribute first and the value attribute second, matching the binding
            // below.
            String insertSql = buildInsertSQLForKPI (kpiTableName, definition, 
                                        dimensionList, columns);
            pstmt = conn.prepareStatement (deleteSql.toString());
            iPstmt = conn.prepareStatement (insertSql);

            int marks;
            Iterator<Timestamp> iter = results.keySet().iterator();
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            int deleteRowCount    = 0;
            int insertRowCount    = 0;
            int errorCount        = 0;
            while (iter.hasNext()) {
                marks = 0;
                Timestamp key    = iter.next();
                //    delete 
                {
                    if (pstmt == null) {
                        pstmt = conn.prepareStatement (deleteSql.toString());
                    }

                    marks++;
                    pstmt.setTimestamp(marks, key, cal);

                    // set attributes vlaue
                    for ( ETCKpiDimension kpiDim : dimensionList) {
                        // Adding the Where Clause
                        marks++;
                        pstmt.setString (marks, kpiDim.getValue());
                    }

                    if (batchProcessing) {
                        pstmt.addBatch();
                    } else {
                        try {
                            deleteRowCount = pstmt.executeUpdate();
                            long pft_deleteEnd = System.currentTimeMillis();
                            if ( LOG.isDebugEnabled () ) {
                                LOG.debug ( "[PFT] 1.2.1 delete SQL row count " 
                                        + deleteRowCount + " use: "
                                        + (pft_deleteEnd-pft_deleteStart) + "ms");
                            }
                        } catch (SQLException sqle) {
                            // log the SQL exception, but allow other records to be processed
                            errorCount++;
                        }
                    }
                }

                // insert
                {
                    long pft_insertStart = System.currentTimeMillis();
                    if (iPstmt == null) {
                        iPstmt = conn.prepareStatement(insertSql);
                    }
                    marks = 0;
                    marks++;
                    iPstmt.setTimestamp( marks, key, cal );
                    // Example with columns [TimeStamp, Value, Plant, Line] and the list 12.5, P1,
                    // L2: parameter 1 is the timestamp, 2 the float 12.5, 3 P1, 4 L2, and 5 to 9
                    // the time parts. A value that is not a number throws NumberFormatException,
                    // which rolls back the whole call as COULD_NOT_SAVE_DATASET.
                    Float value        = Float.valueOf(results.get(key).get(0));
                    marks++;
                    iPstmt.setFloat( marks, value);
                    for (int j=1; j< results.get(key).size(); j++) {
                        marks++;
                        iPstmt.setString( marks, results.get(key).get(j));
                    }
                    
                    // split the timestamp into the time columns and the quarter

                    PrimitiveVariantData date = new VariantData ( key );

                    Calendar localCalendar = date.calendarValue ();
                    TimeZone localTimeZone = null== definition.getTimezone ()
                                    ? TimeZone.getDefault ()
                                    : definition.getTimezone ();
                    localCalendar.setTimeZone (localTimeZone);
                    marks++;
                    iPstmt.setInt(marks, localCalendar.get(Calendar.HOUR_OF_DAY));
                    marks++;
                    iPstmt.setInt (marks, localCalendar.get(Calendar.DAY_OF_MONTH));
                    marks++;
                    iPstmt.setInt (marks, localCalendar.get(Calendar.MONTH) + 1);
                    marks++;
                    iPstmt.setInt (marks, localCalendar.get(Calendar.WEEK_OF_YEAR));
                    marks++;
                    iPstmt.setInt (marks, localCalendar.get(Calendar.YEAR));

                    String quarter = MDODBUtils.calculateQuarter (localCalendar.get(Calendar.MONTH) + 1);
                    if (definition.isQuarterAndMinutesGranularity() || definition.isQuarterGranularity()) {
                        marks++;
                        iPstmt.setString (marks, quarter);

                        if (definition.isQuarterAndMinutesGranularity()) {
                            marks++;
                            iPstmt.setInt (marks, localCalendar.get (Calendar.MINUTE));
                        }
                    }

                    if (batchProcessing) {
                        iPstmt.addBatch();
                    } else {
                        try {
                            insertRowCount = iPstmt.executeUpdate();
                        } catch (SQLException ex) {
                            // log the SQL exception, but allow other records to be processed
                            errorCount++;
                        }
                        long pft_insertEnd = System.currentTimeMillis();
                        if ( LOG.isDebugEnabled () ) {
                            LOG.debug ( "[PFT] 1.2.1 insert SQL row count " 
                                    + insertRowCount + " use: "
                                    + (pft_insertEnd-pft_insertStart) + "ms");
                        }
                    }
                }
            }

            if (batchProcessing) {
                long iStart = -1;

                if (logger.isLevelActive(LogLevel.DEBUG)) {
                    iStart = System.currentTimeMillis();
                    logger.log(LogLevel.DEBUG, "Executing SQL Batch..");
                }

                int[] delete_batchResults = new int[0];
                int[] insert_batchResults = new int[0];

                try {
                    // As in the virtual meter method, the deletes run before the inserts, and a
                    // batch failure is rethrown so the transaction rolls back.
                    long pft_deleteBatchStart = System.currentTimeMillis();
                    delete_batchResults = pstmt.executeBatch();
                    long pft_deleteBatchEnd = System.currentTimeMillis();
                    if ( LOG.isDebugEnabled () ) {
                        LOG.debug ( "[PFT] 1.2.1 delete batch SQL row count " 
                                + delete_batchResults.length + " use: "
                                + (pft_deleteBatchEnd-pft_deleteBatchStart) + "ms");
                    }

                    long pft_insertBatchStart = System.currentTimeMillis();
                    insert_batchResults = iPstmt.executeBatch();
                    long pft_insertBatchEnd = System.currentTimeMillis();
                    if ( LOG.isDebugEnabled () ) {
                        LOG.debug ( "[PFT] 1.2.2 insert batch SQL row count " 
                                + insert_batchResults.length + " use: "
                                + (pft_insertBatchEnd-pft_insertBatchStart) + "ms");
                    }
                } catch (SQLException ex) {
                    // log the SQL exception and rethrow it, so that the transaction is rolled back
                    LOG.error("Batch Execution failed: " + ex.getMessage() + ": " 
                                + definition.getMetaData().getName());
                    LOG.error("Error Code is : " + ex.getErrorCode() + ": " 
                                + definition.getMetaData().getName());
                    throw ex;
                } finally {
                    iPstmt.close();
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug("Batch Execution results: " 
                                + insert_batchResults.length
                                + ": " + definition.getMetaData().getName());
                }

                // count number of failed rows
                if (insert_batchResults.length > 0) {
                        for (int batchResult : insert_batchResults) {
                            switch (batchResult) {
                                case Statement.SUCCESS_NO_INFO:
                                break;
                                case Statement.EXECUTE_FAILED:
                                errorCount++;
                                break;
                                default:
                                // nothing
                            }
                        }
                        if (logger.isLevelActive(LogLevel.DEBUG)) {

                        logger.log(LogLevel.DEBUG, "Completed SQL Batch.  " 
                                + (System.currentTimeMillis() - iStart) + " ms.");
                    }
                }
            }
            tranx.commit();
            return errorCount;
        }
        catch ( DataConversionException e) {
            if ( LOG.isDebugEnabled () ) {
                LOG.debug ( "Got DataConversionException in appendDataset: " 
                    + e.getMessage () + ": " 
                    + definition.getMetaData().getName());
            }
            LOG.error ("Got DataConversionException in appendDataset: ", e);
            try {
                
                tranx.rollback ();
            } catch (SQLException ex) {
                LOG.warn ("Error On Rollback", ex);
            }
            logger.log (LogLevel.ERROR, null, e);
            throw new MDORuntimeException ("INVALID_VALUE_FOR_TYPE", e);
        }
        catch ( Exception ex ) {
            if ( LOG.isDebugEnabled () ) {
                LOG.debug ( "Got Exception in appendDataset: " + ex.getMessage () 
                            + ": " + definition.getMetaData().getName());
            }
            LOG.error ( "Got Exception in appendDataset: ", ex );
            try {
                
                tranx.rollback ();
            } catch (SQLException e) {
                LOG.warn ( "Error On Rollback", e );
            }
            logger.log ( LogLevel.ERROR, null, ex );
            throw new MDORuntimeException ( "COULD_NOT_SAVE_DATASET", ex );
        }
        finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
                if (iPstmt != null) {
                    iPstmt.close();
                }
                XMIIDataSource.close (conn);
            } catch ( Exception e ) {
                LOG.warn ( "Could not close SQL objects", e );
            }
        }
    }

    /**
     * Builds the INSERT for appendDatasetForKpiValueMaintenace. Attribute columns come first,
     * ordered by their position in columns, then the five time columns, then KPI_QUARTER and
     * KPI_MINUTE as the granularity requires. Example: attributes Value, TimeStamp and Plant
     * mapped to F1, F2, F3, with columns [TimeStamp, Value, Plant] and no quarter granularity. The
     * result is " INSERT INTO T ( F2 , F1 , F3 , KPI_HOUR , ... , KPI_YEAR )  VALUES (  ?  , ...
     * )" with eight placeholders.
     */
    private static String buildInsertSQLForKPI (String MDOTableName, KPIDefinition definition,
                    List<ETCKpiDimension> constantDimList, List<String> columns) 
                    throws MDOValidationException
    {
        StringBuffer startInsert = new StringBuffer(" INSERT INTO " + MDOTableName + " ( ");

        StringBuffer endInsert = new StringBuffer(" VALUES ( ");

        /*
        * The following loop builds the starting part of the
        * INSERT statement a.k.a. the list of columns of the destination
        * table.
        * INSERT INTO xxxx(col1, col2, col3) VALUES(?,?,?)
         */
        List<MDOAttribute> attributes = definition.getAttributes();
        int i = 0;

        // Sized by the attribute count, so the statement always gets one placeholder per
        // attribute. Each attribute named in columns lands at its index there.
        String[] columnSeq = new String[attributes.size()];
        for (MDOAttribute att : attributes){
            if (columns.contains(att.getName())) {
                int index = columns.indexOf(att.getName());
                columnSeq[index] = att.getMappedFieldName();
            }
        }

        for (int j=0; j<columnSeq.length;j++){

            if (i > 0) {
                startInsert.append(" , ");
                endInsert.append(" , ");
            }

            startInsert.append(columnSeq[j]);
            endInsert.append(" ? ");
            i++;
        }

        startInsert.append(" , ").append("KPI_HOUR").append(" , ").append("KPI_DAY").append(" , ").append("KPI_MONTH").append(" , ").append("KPI_WEEK").append(" , ").append("KPI_YEAR");

        if (definition.isQuarterAndMinutesGranularity() || definition.isQuarterGranularity()) {
            startInsert.append(" , ").append("KPI_QUARTER");

            if (definition.isQuarterAndMinutesGranularity()) {
                startInsert.append(" , ").append("KPI_MINUTE");
            }
        }

        startInsert.append(" ) ");
        // The five placeholders match the five time columns. The optional quarter and minute
        // placeholders below use the same granularity test as the column names above.
        endInsert.append(" , ").append(" ? ").append(" , ").append(" ? ").append(" , ").append(" ? ").append(" , ").append(" ? ").append(" , ").append(" ? ");

        if (definition.isQuarterAndMinutesGranularity() || definition.isQuarterGranularity()) {
            endInsert.append(" , ").append(" ? ");

            if (definition.isQuarterAndMinutesGranularity()) {
                endInsert.append(" , ").append(" ? ");
            }
        }

        endInsert.append(" ) ");

        return startInsert.toString() + endInsert.toString();
    }

}
