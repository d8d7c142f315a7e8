/*
 * Translates entity requests into JDBC SQL against MDO tables: paged reads across navigation
 * joins, inserts, updates (in place or by delete and reinsert), dependent-row lookups and batched
 * deletes. Each public method builds its SQL text in StringBuilders and collects bind values in a
 * list in exactly the order their '?' placeholders appear, then binds them through
 * populateKeyValue and populateParameterValue. Joins along a navigation path alias a repeated
 * table as NAME_n, and that alias is carried into key conditions, filters and the select list so
 * each reference hits the right table instance. Inserts, deletes and delete-and-reinsert updates
 * run inside a JTAHandler transaction that is rolled back on any exception, and selected SQL
 * errors are turned into OdataProcessorException codes.
 */
package com.sap.xmii.odatamodeller.processor.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.mdo.core.MDORuntimeException;
import com.sap.xmii.mdo.dao.MDODataSource;
import com.sap.xmii.odatamodeller.processor.core.EntryData;
import com.sap.xmii.odatamodeller.processor.core.FeedData;
import com.sap.xmii.odatamodeller.processor.core.MDODetails;
import com.sap.xmii.odatamodeller.processor.core.MDOKeyData;
import com.sap.xmii.odatamodeller.processor.core.OdataExpression;
import com.sap.xmii.odatamodeller.processor.core.OdataProcessorException;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Resource responsible for retrieving Data from MDO Tables or any other tables
 */
public class OdataProcessorDAO {

    /**
     * Every public method logs its failures here before rethrowing or translating the exception.
     */
    private static Logger LOG = new Logger(OdataProcessorDAO.class, LogCategory.OLINGOODATA);

    /**
     * Retrieves the data from MDO
     * 
     * @param mdoDetailsList
     *            - entity type details
     * 
     * @return Row count determined while reading the data
     * @throws Exception
     *             - Exception occurred while reading the data from MDO
     */
    public static int getMDOdata(List<MDODetails> mdoDetailsList, int rowCount,
            boolean isInlineCount, int top, int offset, List<Map<String, Object>> dataList)
            throws Exception {

        // The last element of mdoDetailsList is the entity being read, and earlier elements form
        // the navigation path whose keys constrain it. The FROM, WHERE and ORDER BY part is built
        // first in sql because it yields the alias that the select list must use; only then is it
        // prefixed with SELECT and the columns. The return value comes from populateEntityData and
        // is the total row count when isInlineCount is set.
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet results = null;
        StringBuilder sql = new StringBuilder(200);
        StringBuilder mainSQL = new StringBuilder(300);
        // Holds bind values in placeholder order: key values from the navigation path first, then
        // filter parameters, matching the order in which their conditions are appended to sql.
        List<Object> valueList = new ArrayList<Object>();
        // Stays empty unless the target table already occurs earlier in the join, in which case it
        // holds an alias such as ORDERS_0.
        String aliasForTargetMDO = "";
        try {
            mainSQL.append("SELECT ");
            MDODetails targetMDODetails = mdoDetailsList.get(mdoDetailsList.size() - 1);
            aliasForTargetMDO = addFromTableNamesAndWhereClause(mdoDetailsList, sql, valueList);
            // Must run after the FROM and WHERE part so the filter is joined with AND to existing
            // key conditions and ORDER BY lands at the end of the statement.
            addOrderByClauseAndFilter(targetMDODetails, sql, valueList, aliasForTargetMDO);

            addColumnNamesTobeRetrieved(aliasForTargetMDO, targetMDODetails, mainSQL);
            // Drops the trailing comma left by the column loop.
            removeExtraSeparator(mainSQL, ",");

            mainSQL.append(" FROM ").append(sql);

            connection = MDODataSource.getConnection();
            statement = connection.prepareStatement(mainSQL.toString());

            // Binding is positional, so valueList must follow the placeholder order of mainSQL.
            populateKeyValue(valueList, statement);

            // check if Inline count or top option value is present
            if (!isInlineCount & rowCount > 0 & top != Integer.MAX_VALUE) {
                statement.setMaxRows(rowCount);
            }

            results = statement.executeQuery();

            // determine the Skip Option
            boolean isSkipped = handleSkipOption(results, connection, offset);

            // fieldMapping turns the selected column names back into property names.
            return populateEntityData(results, targetMDODetails.getFieldMapping(), dataList,
                    isSkipped, top, isInlineCount);
        } catch (SQLException ex) {
            LOG.error("Unable to retrieve MDO data", ex);

            // A driver message about setNull on a non-nullable column is reported as KEY_WAS_NULL;
            // any other SQL error is rethrown unchanged.
            if (isNonNullableValueNull(ex)) {
                throw new OdataProcessorException("KEY_WAS_NULL");
            } else {
                throw ex;
            }
        } catch (Exception ex) {
            LOG.error("Unable to retrieve MDO data", ex);
            throw ex;
        } finally {
            // Runs on every path, so the connection, statement and result set are released after
            // returning or throwing.
            MDODataSource.close(connection, statement, results);
        }
    }

    /**
     * Adds column names to the query
     * 
     * @param aliasForTargetMDO
     * @param targetMDODetails
     * @param mainSQL
     */
    private static void addColumnNamesTobeRetrieved(String aliasForTargetMDO,
            MDODetails targetMDODetails, StringBuilder mainSQL) {
        // Each column-mapping value is a qualified column such as ORDERS.ID and is emitted as
        // 'ORDERS.ID ID,', so the result-set column name is the bare column name that fieldMapping
        // and ORDER BY rely on. With an alias, every occurrence of the table name in the qualified
        // column is replaced, e.g. ORDERS.ID becomes 'ORDERS_0.ID ID,'. The caller removes the
        // trailing comma.
        if (aliasForTargetMDO.isEmpty()) {
            for (Entry<String, String> column : targetMDODetails.getColumnMapping().entrySet()) {
                mainSQL.append(column.getValue()).append(" ")
                        .append(removeTableName(column.getValue())).append(",");
            }
        } else {
            String mdoTableName = targetMDODetails.getTableName();

            for (Entry<String, String> column : targetMDODetails.getColumnMapping().entrySet()) {
                mainSQL.append(column.getValue().replace(mdoTableName, aliasForTargetMDO))
                        .append(" ").append(removeTableName(column.getValue())).append(",");
            }
        }
    }

    /**
     * Moves the cursor past the first offset rows
     * 
     * @param results
     * @param connection
     * @param offset
     * @return true if rows were skipped
     * @throws SQLException
     */
    private static boolean handleSkipOption(ResultSet results, Connection connection, int offset)
            throws SQLException {
        // Returns true whenever offset is positive, even if fewer rows exist than offset;
        // populateEntityData then reports NO_DATA_FOR_FILTER when nothing was read.
        boolean isSkipped = false;
        if (offset > 0) {
            try {
                // absolute(offset) puts the cursor on row offset, so with offset 3 the following
                // next() yields row 4. Any exception from the check or from absolute is swallowed,
                // and the loop below does the skipping instead.
                if (checkConcurrencySupported(connection)) {
                    results.absolute(offset);
                    return true;
                }
            } catch (Exception e) {
            }
            // Fallback that advances one row at a time; next() is called offset times whatever it
            // returns.
            int offsetCounter = 0;

            while (offsetCounter < offset) {
                results.next();
                offsetCounter++;
                isSkipped = true;
            }
        }
        return isSkipped;
    }

    /**
     * Checks whether or not this connection supports the given concurrency type
     * 
     * @param connection
     * @return
     */
    private static boolean checkConcurrencySupported(Connection connection) {
        // A null connection leaves the result false without asking the driver.
        boolean concurrency = false;

        try {

            if (connection != null) {
                // Fetch metadata from this connection to check for supported
                // concurrency type
                concurrency = connection.getMetaData().supportsResultSetConcurrency(
                        ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            }
        } catch (Throwable t) {
            // If anything goes wrong, just assume no concurrency is supported
            concurrency = false;
        }

        return concurrency;
    }

    /**
     * Strips the table prefix from a qualified column name
     * 
     * @param columnWithTableName
     * @return
     */
    private static String removeTableName(String columnWithTableName) {
        // Keeps the text after the first dot: 'ORDERS.ID' gives 'ID'. With no dot, indexOf returns
        // -1, so the whole string is returned.
        return columnWithTableName.substring(columnWithTableName.indexOf(".") + 1,
                columnWithTableName.length());
    }

    /**
     * Add Order By clause details and Filter expression
     * 
     * @param targetMDODetails
     * @param valueList
     * @param aliasNameForMDO
     */
    private static void addOrderByClauseAndFilter(MDODetails targetMDODetails, StringBuilder sql,
            List<Object> valueList,
            String aliasNameForMDO) {
        // A filter is joined with AND when sql already holds ' WHERE ' from key conditions, and
        // otherwise starts the WHERE clause. It is wrapped in parentheses so an OR inside it
        // cannot bind with the key conditions.
        Map<String, String> orderByClause = targetMDODetails.getOrderByClause();
        OdataExpression filterExpression = targetMDODetails.getFilterExpression();

        if (filterExpression != null) {
            if (sql.indexOf(" WHERE ") > -1) {
                sql.append(" AND ");
            } else {
                sql.append(" WHERE ");
            }
            if (aliasNameForMDO.isEmpty()) {
                sql.append("(").append(filterExpression.toString()).append(")");
            } else {
                // Table-qualified references in the filter text are redirected to the alias, e.g.
                // 'ORDERS.' becomes 'ORDERS_0.'.
                sql.append("(")
                        .append(filterExpression.toString().replace(
                                targetMDODetails.getTableName() + ".", aliasNameForMDO + ".")).append(
                                ")");
            }
            // Filter parameters go after any key values already in valueList because the filter's
            // placeholders follow the key conditions in the SQL.
            valueList.addAll(filterExpression.getParameters());
        }

        if (orderByClause != null && !orderByClause.isEmpty()) {
            // Sort keys are qualified names reduced to bare column names, which match the names
            // given to the select list; each map value is appended verbatim after its column as
            // the direction.
            sql.append(" ORDER BY ");

            for (Entry<String, String> orderByExp : orderByClause.entrySet()) {
                sql.append(removeTableName(orderByExp.getKey())).append(" ")
                        .append(orderByExp.getValue()).append(",");
            }
            // Deletes the comma after the last sort column.
            removeExtraSeparator(sql, ",");
        }
    }

    /**
     * Binds the values to the statement parameters in order
     * 
     * @param valueList
     * @param statement
     * @throws SQLException
     */
    private static void populateKeyValue(List<Object> valueList, PreparedStatement statement)
            throws SQLException {
        // Value i is bound to parameter i + 1 because JDBC parameter indexes start at 1; an empty
        // list binds nothing.
        int j = valueList.size();

        for (int i = 0; i < j; i++) {
            Object value = valueList.get(i);
            populateParameterValue(statement, value, i);
        }
    }

    /**
     * Adds From Table names, Where Clause and Inner join clause if needed
     * 
     * @param mdoDetailsList
     * @param sql
     * @param valueList
     * @return
     */
    private static String addFromTableNamesAndWhereClause(List<MDODetails> mdoDetailsList,
            StringBuilder sql, List<Object> valueList) {
        // Walks the navigation path in order: the first MDO's table starts the FROM list, each
        // MDO's navigation mapping adds an INNER JOIN to the next table, and each MDO's key values
        // become conditions on its own table instance. Example: [ORDERS keyed by ID=5 navigating
        // ORDERS.ID to ITEMS.ORDER_ID, ITEMS] gives an INNER JOIN of ITEMS on ORDERS.ID =
        // ITEMS.ORDER_ID and the condition ORDERS.ID = ? with valueList [5], and returns an empty
        // alias.
        StringBuilder tableNames = new StringBuilder();
        StringBuilder whereClause = new StringBuilder(30);

        String aliasPrev = "";
        String aliasCurrent = "";
        MDODetails sourceMDO = mdoDetailsList.get(0);
        tableNames.append(sourceMDO.getTableName());

        int j = mdoDetailsList.size();

        for (int i = 0; i < j; i++) {
            sourceMDO = mdoDetailsList.get(i);
            aliasCurrent = populateNavigationDetailsToQuery(sourceMDO, tableNames, aliasPrev);
            populateKeyValueToQuery(sourceMDO, whereClause, valueList, aliasPrev);

            // aliasPrev holds the alias under which the next MDO's table was joined, so that MDO's
            // keys and join columns refer to the right copy. It is not advanced after the last
            // MDO, so after the loop it holds the target table's alias, which is returned.
            if (i != j - 1) {
                aliasPrev = aliasCurrent;
            }
        }

        sql.append(tableNames);

        // WHERE is added only when some MDO on the path had key values; addOrderByClauseAndFilter
        // looks for it to choose between WHERE and AND.
        if (whereClause.length() > 0) {
            sql.append(" WHERE ").append(whereClause);
        }

        return aliasPrev;
    }

    /**
     * Add navigation details to the tables
     * 
     * @param sourceMDO
     * @param tableNames
     * @param aliasNameForPrevMDO
     */
    private static String populateNavigationDetailsToQuery(MDODetails sourceMDO,
            StringBuilder tableNames, String aliasNameForPrevMDO) {
        // Each mapping entry pairs a source column (key) with a target column (value), and several
        // entries form a composite condition joined by AND. The JOIN names the table and alias
        // from the last entry, so all entries are expected to point at one table. With no
        // navigation mapping nothing is appended and an empty alias is returned.
        Map<String, String> navigationMapping = sourceMDO.getNavigationMapping();
        String aliasName = "";

        if (navigationMapping != null && navigationMapping.size() > 0) {
            String targetMDOTableName = "";
            StringBuilder innerJoinCondition = new StringBuilder(100);

            for (Entry<String, String> keyValue : navigationMapping.entrySet()) {
                targetMDOTableName = getTargetTableName(keyValue.getValue());
                aliasName = checkIfTableNameAlreadyExists(tableNames, targetMDOTableName);

                formInnerJoinConditionForAssociation(aliasName, aliasNameForPrevMDO,
                        innerJoinCondition, targetMDOTableName, keyValue);

                // Holds 'TABLE ALIAS' for the JOIN text; it is recomputed from each entry, so only
                // the last entry's value survives the loop.
                targetMDOTableName = targetMDOTableName + " " + aliasName;
            }

            // Removes the ' AND ' left after the last condition.
            if (innerJoinCondition.lastIndexOf(" AND ") != -1) {
                innerJoinCondition.delete(innerJoinCondition.lastIndexOf(" AND "),
                        innerJoinCondition.length());
            }

            tableNames.append(" INNER JOIN ").append(targetMDOTableName).append(" ON ")
                    .append(innerJoinCondition);
        }

        return aliasName;
    }

    /**
     * Forms the inner join condition need for navigation properties
     * 
     * @param aliasName
     * @param aliasNameForPrevMDO
     * @param innerJoinCondition
     * @param targetMDOTableName
     * @param keyValue
     */
    private static void formInnerJoinConditionForAssociation(String aliasName,
            String aliasNameForPrevMDO, StringBuilder innerJoinCondition,
            String targetMDOTableName, Entry<String, String> keyValue) {
        // The left side is the source column, with its table part swapped for the previous alias
        // when the source MDO was itself joined under an alias. The right side is the target
        // column, with the target table swapped for aliasName. Example: key ORDERS.PARENT_ID,
        // value ORDERS.ID, aliasName ORDERS_0 and no previous alias give 'ORDERS.PARENT_ID =
        // ORDERS_0.ID AND '.
        if (aliasNameForPrevMDO.isEmpty()) {
            innerJoinCondition.append(keyValue.getKey()).append(" = ");
        } else {
            innerJoinCondition.append(keyValue.getKey()
                    .replace(getTargetTableName(keyValue.getKey()), aliasNameForPrevMDO)).append(" = ");
        }

        if (aliasName.isEmpty()) {
            innerJoinCondition.append(keyValue.getValue()).append(" AND ");
        } else {
            innerJoinCondition.append(keyValue.getValue().replace(targetMDOTableName, aliasName))
                    .append(" AND ");
        }
    }

    /**
     * checks if the table name is already present and returns an alias name
     * 
     * @param tableNames
     * @param targetNavigationTableName
     * @return
     */
    private static String checkIfTableNameAlreadyExists(StringBuilder tableNames,
            String targetNavigationTableName) {
        // A table counts as present if tableNames starts with it or contains it between spaces,
        // and only then is an alias made. The suffix is the number of ' NAME ' occurrences,
        // counted by splitting with a quoted pattern and limit -1 so trailing empty parts are
        // kept. Example: 'ORDERS' alone has none, giving ORDERS_0; after 'ORDERS INNER JOIN ORDERS
        // ORDERS_0 ON ...' there is one, giving ORDERS_1.
        String aliasName = "";
        if (tableNames.indexOf(targetNavigationTableName) == 0
                || tableNames.indexOf(" " + targetNavigationTableName + " ") != -1) {
            aliasName = targetNavigationTableName
                    + "_"
                    + (tableNames
                            .toString()
                            .split(Pattern.quote(" " + targetNavigationTableName + " "), -1).length - 1);
        }
        return aliasName;
    }

    /**
     * Adds the key conditions to the where clause
     * 
     * @param sourceMDO
     * @param whereClause
     * @param valueList
     * @param aliasName
     */
    private static void populateKeyValueToQuery(MDODetails sourceMDO, StringBuilder whereClause,
            List<Object> valueList, String aliasName) {
        // Each key property is looked up in columnMapping to get its qualified column, and with an
        // alias the table name is replaced, e.g. ORDERS.ID becomes ORDERS_0.ID. Values are added
        // to valueList in the same iteration order as their placeholders. An MDO without key
        // values adds nothing.
        if (sourceMDO.getKeyValueMapping() != null && !sourceMDO.getKeyValueMapping().isEmpty()) {
            Map<String, String> columnMapping = sourceMDO.getColumnMapping();

            // Joins these conditions to those written by earlier MDOs on the path.
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }

            for (Entry<String, Object> keyValue : sourceMDO.getKeyValueMapping().entrySet()) {

                if (!aliasName.isEmpty()) {
                    whereClause
                            .append(
                                    columnMapping.get(keyValue.getKey()).replace(
                                            sourceMDO.getTableName(), aliasName)).append(" = ")
                            .append("?").append(" AND ");
                } else {
                    whereClause.append(columnMapping.get(keyValue.getKey())).append(" = ")
                            .append("?").append(" AND ");
                }

                valueList.add(keyValue.getValue());
            }

            // Drops the trailing ' AND ' after the last key condition.
            if (whereClause.lastIndexOf(" AND ") != -1) {
                whereClause.delete(whereClause.lastIndexOf(" AND "), whereClause.length());
            }
        }
    }

    /**
     * Populates the entity data from Database
     * 
     * @param results
     *            Data retrieved from database
     * @param fieldMapping
     *            Column vs Property mapping details
     * @param dataList
     *            List to be populated with entity data
     * @param isSkipped
     * @param  isInlineCount
     * @param  top
     */
    private static int populateEntityData(ResultSet results, Map<String, String> fieldMapping,
            List<Map<String, Object>> dataList, boolean isSkipped, int top, boolean isInlineCount)
            throws Exception {
        // rowCount counts mapped rows and stops mapping at top. count takes results.getRow() of
        // the last row mapped and, with isInlineCount, of every later row too, so it ends as the
        // position of the last row read, skipped rows included. Example: 10 rows with offset 2 and
        // top 3 map rows 3 to 5 and return 10 with inline count, or 5 without.
        int rowCount = 0;
        int count = 0;
        while (results.next()) {
            if (rowCount < top) {
                Map<String, Object> data = new HashMap<String, Object>();
                ResultSetMetaData metadata = results.getMetaData();

                for (int i = 1; i <= metadata.getColumnCount(); i++) {
                    Object value = null;

                    // Timestamps are read as instants and placed in a default-zone calendar, and
                    // their date and time fields are copied into a GMT calendar, so the stored
                    // value is a Calendar showing the same wall-clock reading labelled as GMT.
                    if (metadata.getColumnType(i) == Types.TIMESTAMP) {
                        if (results.getTimestamp(i) != null) {
                            long time = results.getTimestamp(i).getTime();
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(time);
                            value = handleConversionToServerTimeZone(cal,
                                    TimeZone.getTimeZone("GMT"));
                        }
                    } else {
                        value = results.getObject(i);
                    }
                    // Keys are property names looked up by column name; the select list gives each
                    // column its bare name so this lookup matches.
                    data.put(fieldMapping.get(metadata.getColumnName(i)), value);
                }
                dataList.add(data);
                count = results.getRow();
                rowCount = rowCount + 1;
            }

            else if(isInlineCount){
                count = results.getRow();
            }

        }
        // An empty page after a skip is reported as an error rather than as an empty list; without
        // a skip, an empty result returns normally.
        if (dataList.isEmpty() && isSkipped) {
            throw new OdataProcessorException("NO_DATA_FOR_FILTER");
        }

        return count;
    }

    /**
     * Posts the data to database
     * 
     * @param tableNameEntriesMap
     *            Table names and the data corresponding to it
     * @throws Exception
     *             - Any error occurred while performing insert operation
     */
    public static void insertMDOData(Map<String, FeedData> tableNameEntriesMap) throws Exception {
        // All tables are inserted inside one JTA transaction, so a failure on any table rolls back
        // all of them. For each table, the column list comes from the first entry's keys with the
        // table prefix stripped, and every entry is added to one batch. Each FeedData must hold at
        // least one entry, and all entries are expected to hold the same keys in the same
        // iteration order, since values are bound by position.
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuilder sql = new StringBuilder(300);
        JTAHandler transaction = new JTAHandler();
        StringBuilder columnNames = new StringBuilder(50);
        StringBuilder columnValues = new StringBuilder();
        try {
            transaction.begin();
            connection = MDODataSource.getConnection();

            // populate the query for each table name
            for (Entry<String, FeedData> feed : tableNameEntriesMap.entrySet()) {

                String tableName = feed.getKey();
                FeedData feedValue = feed.getValue();
                sql.append("INSERT INTO ").append(tableName);
                List<EntryData> entries = feedValue.getEntries();
                EntryData firstEntry = entries.get(0);

                // populate the query
                for (Entry<String, Object> entryValues : firstEntry.getEntryData().entrySet()) {
                    columnNames.append(removeTableName(entryValues.getKey())).append(",");
                    columnValues.append("?").append(",");
                }

                // remove the last ","
                removeExtraSeparator(columnNames, ",");
                removeExtraSeparator(columnValues, ",");

                // populate the query with the values
                sql.append("(").append(columnNames).append(")").append(" VALUES").append("(")
                        .append(columnValues).append(")");
                statement = connection.prepareStatement(sql.toString());
                populateColumnValues(statement, entries);

                // Clearing the three buffers lets the next table start from empty SQL.
                sql.setLength(0);
                columnNames.setLength(0);
                columnValues.setLength(0);
            }
            transaction.commit();
        } catch (SQLException e) {
            transaction.rollback();
            LOG.error("Unable to insert record to MDO", e);
            // SQLSTATE class 23 is the standard integrity-constraint class and is reported as
            // UNIQUE_CONSTRAINT.
            if (isConstraintViolation(e)) {
                throw new OdataProcessorException("UNIQUE_CONSTRAINT");
            } else if (isNonNullableValueNull(e)) {
                throw new OdataProcessorException("KEY_WAS_NULL");
            } else {
                throw e;
            }
        } catch (Exception ex) {
            transaction.rollback();
            LOG.error("Unable to insert record to MDO", ex);
            throw ex;
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * Populates the column values and executes the batch *
     * 
     * @param statement
     * @param entries
     * @throws SQLException
     */
    private static void populateColumnValues(PreparedStatement statement, List<EntryData> entries)
            throws SQLException {

        // values is refilled for each entry and cleared after binding, so each batch row gets only
        // its own values; the order of values() decides which placeholder each value fills.
        List<Object> values = new ArrayList<Object>();

        for (EntryData entry : entries) {

            Map<String, Object> entryRecord = entry.getEntryData();
            values.addAll(entryRecord.values());

            populateKeyValue(values, statement);
            values.clear();
            statement.addBatch();
        }

        // All rows for the table are sent to the database in a single executeBatch call.
        statement.executeBatch();
    }

    /**
     * Determines whether the SQL exception is a constraint violation or not
     * 
     * @param e
     * @return
     */
    private static boolean isConstraintViolation(SQLException e) {
        // Class 23 of SQLSTATE covers integrity constraints in general, not only uniqueness.
        return StringUtil.startsWith(e.getSQLState(), "23");
    }

    /**
     * Removes extra separators from the SQL
     * 
     * @param sql
     * @param separator
     */
    private static void removeExtraSeparator(StringBuilder sql, String separator) {
        // Deletes one character at the last occurrence of separator, so it suits single-character
        // separators and expects the builder to end with one: 'A,B,' becomes 'A,B'. With no
        // separator present, nothing changes.
        if (sql.lastIndexOf(separator) != -1) {
            sql.deleteCharAt(sql.lastIndexOf(separator));
        }
    }

    /**
     * Returns the text before the last dot, e.g. ORDERS for ORDERS.ID, or null when there is no
     * dot.
     */
    private static String getTargetTableName(String columnName) {
        if (columnName.lastIndexOf(".") != -1) {
            return columnName.substring(0, columnName.lastIndexOf("."));
        }
        return null;
    }

    /**
     * Updates the entity data in database
     * 
     * @param mdoDetails
     *            - Query details
     * @param columnValuesToUpdate
     *            - Key value to update
     * @param merge
     *            - Update or Merge
     * @throws Exception
     *             - Any error occurred while updating the data
     */
    public static void updateMDOData(MDODetails mdoDetails, Map<String, Object> columnValuesToUpdate,
            boolean merge) throws Exception {

        // With merge, a single UPDATE of the given columns runs without a JTA transaction.
        // Otherwise the row is deleted and reinserted inside a transaction, so both steps commit
        // or roll back together. Caught SQL errors are mapped to the same codes as in
        // insertMDOData.
        StringBuilder sql = new StringBuilder(300);
        Connection connection = null;

        try {
            if (merge) {
                connection = MDODataSource.getConnection();
                handleMerge(sql, connection, mdoDetails, columnValuesToUpdate);
            } else {
                JTAHandler transaction = new JTAHandler();
                transaction.begin();
                try {
                    connection = MDODataSource.getConnection();
                    handleUpdate(sql, connection, mdoDetails, columnValuesToUpdate);
                    transaction.commit();
                } catch (Exception e) {
                    transaction.rollback();
                    throw e;
                }
            }

        } catch (SQLException ex) {
            LOG.error("Unable to update MDO data", ex);
            if (isConstraintViolation(ex)) {
                throw new OdataProcessorException("UNIQUE_CONSTRAINT");
            } else if (isNonNullableValueNull(ex)) {
                throw new OdataProcessorException("KEY_WAS_NULL");
            } else {
                throw ex;
            }
        } catch (Exception ex) {
            LOG.error("Unable to update MDO data", ex);
            throw ex;
        } finally {
            // Only the connection is closed here; handleUpdate, handleReInsert and handleMerge
            // close their own statements after executing them.
            MDODataSource.close(connection);
        }
    }

    /**
     * Determines wheather non-nullable value is null or not
     * 
     * @param ex
     * @return
     */
    private static boolean isNonNullableValueNull(SQLException ex) {
        // Detects the case by matching the driver's message text, so it depends on that exact
        // wording.
        if (ex.getMessage().contains("setNull() method can only be used if the corresponding column is nullable")) {
            return true;
        }
        return false;
    }

    /**
     * Performs Update operation
     * 
     * @param sql
     * @param connection
     * @param targetMDODetails
     * @throws SQLException
     * @throws OdataProcessorException
     * @throws MDORuntimeException
     */
    private static void handleUpdate(StringBuilder sql, Connection connection,
            MDODetails targetMDODetails, Map<String, Object> columnValuesToUpdate)
            throws SQLException, OdataProcessorException, MDORuntimeException {
        // Replaces the row: deletes the rows matching the key values and any filter, then inserts
        // a fresh row built from columnValuesToUpdate. If nothing was deleted, NO_RECORD_TO_UPDATE
        // is thrown before any insert and the caller rolls back. Example: keys {ID: 5} delete with
        // 'WHERE T.ID = ?' bound to 5.
        int rowCount = -1;
        PreparedStatement statement = null;
        List<Object> values = new ArrayList<>();
        StringBuilder whereClause = new StringBuilder(30);

        sql.append("DELETE ").append(" FROM ").append(targetMDODetails.getTableName());

        populateKeyValueToQuery(targetMDODetails, whereClause, values, "");

        if (whereClause.length() > 0) {
            sql.append(" WHERE ").append(whereClause);
        }

        // The filter is appended with no alias because only one table is involved.
        addOrderByClauseAndFilter(targetMDODetails, sql, values, "");

        statement = connection.prepareStatement(sql.toString());

        populateKeyValue(values, statement);

        rowCount = statement.executeUpdate();
        statement.close();

        if (rowCount < 1) {
            throw new OdataProcessorException("NO_RECORD_TO_UPDATE");
        }

        // sql and values are reused for the insert, so both are emptied first.
        sql.setLength(0);
        values.clear();
        handleReInsert(sql, connection, targetMDODetails, columnValuesToUpdate, values);
    }

    /**
     * Performs re-insertion of the new entity data
     * 
     * @param sql
     * @param connection
     * @param targetMDODetails
     * @param columnValuesToUpdate
     * @param values
     * @throws SQLException
     */
    private static void handleReInsert(StringBuilder sql, Connection connection,
            MDODetails targetMDODetails, Map<String, Object> columnValuesToUpdate,
            List<Object> values) throws SQLException {
        // Columns come from columnValuesToUpdate, then from any key property not already given,
        // whose value is taken from keyValueMapping so the new row keeps its key. Properties
        // absent from both are not written. Example: update {NAME: 'x'} with keys {ID: 5} gives
        // INSERT INTO T(NAME,ID) VALUES(?,?) bound to 'x' and 5.
        PreparedStatement statement = null;
        StringBuilder columnNames = new StringBuilder(50);
        StringBuilder columnValues = new StringBuilder(50);
        String columnName = null;

        sql.append("INSERT INTO ").append(targetMDODetails.getTableName());

        Map<String, String> targetColumnMapping = targetMDODetails.getColumnMapping();

        for (Entry<String, Object> entryValues : columnValuesToUpdate.entrySet()) {
            columnName = removeTableName(targetColumnMapping.get(entryValues.getKey()));

            columnNames.append(columnName).append(",");
            columnValues.append("?").append(",");

            values.add(entryValues.getValue());
        }

        for (Entry<String, Object> key : targetMDODetails.getKeyValueMapping().entrySet()) {
            if (!columnValuesToUpdate.containsKey(key.getKey())) {
                columnName = removeTableName(targetColumnMapping.get(key.getKey()));
                columnNames.append(columnName).append(",");
                columnValues.append("?").append(",");
                values.add(key.getValue());
            }
        }

        removeExtraSeparator(columnNames, ",");
        removeExtraSeparator(columnValues, ",");

        // populate the query
        sql.append("(").append(columnNames).append(")").append(" VALUES").append("(")
                .append(columnValues).append(")");

        statement = connection.prepareStatement(sql.toString());

        populateKeyValue(values, statement);

        statement.executeUpdate();
        statement.close();
    }

    /**
     * Performs merge operation
     * 
     * @param sql
     * @param connection
     * @param targetMDODetails
     * @param columnValuesToUpdate
     * @throws SQLException
     * @throws OdataProcessorException
     * @throws MDORuntimeException
     */
    private static void handleMerge(StringBuilder sql, Connection connection,
            MDODetails targetMDODetails, Map<String, Object> columnValuesToUpdate)
            throws SQLException, OdataProcessorException, MDORuntimeException {
        // Placeholders appear as SET values, then key conditions, then filter parameters, and
        // values is filled in that same order. Example: {NAME: 'x'} with key {ID: 5} gives UPDATE
        // T SET NAME = ? WHERE T.ID = ? bound to 'x' and 5. Zero affected rows raises
        // NO_RECORD_TO_UPDATE.
        int rowCount = -1;
        PreparedStatement statement = null;
        StringBuilder whereClause = new StringBuilder(50);
        String columnName = null;
        Map<String, String> targetColumnMapping = targetMDODetails.getColumnMapping();

        // populate the query
        sql.append("UPDATE ").append(targetMDODetails.getTableName()).append(" SET ");

        List<Object> values = new ArrayList<Object>();

        for (Entry<String, Object> column : columnValuesToUpdate.entrySet()) {
            columnName = removeTableName(targetColumnMapping.get(column.getKey()));
            sql.append(columnName).append(" = ").append("?").append(",");

            values.add(column.getValue());
        }

        // Removes the comma after the last SET item. This must happen before WHERE is added,
        // because removeExtraSeparator deletes the last comma anywhere in sql.
        removeExtraSeparator(sql, ",");

        populateKeyValueToQuery(targetMDODetails, whereClause, values, "");

        if (whereClause.length() > 0) {
            sql.append(" WHERE ").append(whereClause);
        }

        addOrderByClauseAndFilter(targetMDODetails, sql, values, "");

        statement = connection.prepareStatement(sql.toString());

        populateKeyValue(values, statement);

        rowCount = statement.executeUpdate();
        statement.close();

        if (rowCount < 1) {
            throw new OdataProcessorException("NO_RECORD_TO_UPDATE");
        }
    }

    /**
     * Queries and retrieves the dependent entity data preset in the database table
     * 
     * @param tableName
     *            - Table to be queried
     * @param prevKey
     *            - Previous(parent) key details
     * @param columnNameMapping
     * @return
     * @throws Exception
     *             - Any error occurred while querying the database
     */
    public static List<Map<String, Object>> getDependentAssociations(String tableName,
            Map<String, Object> prevKey, Map<String, String> columnNameMapping) throws Exception {
        // Selects every column of tableName where each column equals its parent key value, with
        // one equality per prevKey entry joined by AND and property names turned into columns
        // through columnNameMapping. Rows come back keyed by column label rather than by property
        // name.
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet results = null;
        StringBuilder sql = new StringBuilder(60);
        List<Object> values = new ArrayList<Object>();

        try {
            sql.append("SELECT ").append("*").append(" FROM ").append(tableName).append(" WHERE ");

            for (Entry<String, Object> key : prevKey.entrySet()) {
                sql.append(columnNameMapping.get(key.getKey())).append(" = ").append("?")
                        .append(" AND ");
                values.add(key.getValue());
            }

            // Cuts the ' AND ' left after the last key condition.
            if (sql.lastIndexOf(" AND ") != -1) {
                sql.delete(sql.lastIndexOf(" AND "), sql.length());
            }

            connection = MDODataSource.getConnection();
            statement = connection.prepareStatement(sql.toString());

            populateKeyValue(values, statement);

            results = statement.executeQuery();

            return populateDepenedentAssociations(results);
        } catch (SQLException ex) {
            LOG.error("Unable to retrieve dependent associations data", ex);
            throw ex;
        } catch (Exception ex) {
            LOG.error("Unable to retrieve dependent associations data", ex);
            throw ex;
        } finally {
            MDODataSource.close(connection, statement, results);
        }
    }

    /**
     * Populates the dependent association details
     * 
     * @param results
     * @return
     * @throws SQLException
     */
    private static List<Map<String, Object>> populateDepenedentAssociations(ResultSet results)
            throws SQLException {
        // Each row becomes a map from column label to the raw getObject value, with no timestamp
        // conversion, unlike populateEntityData; an empty result gives an empty list.
        List<Map<String, Object>> associationList = new ArrayList<Map<String, Object>>();

        while (results.next()) {
            Map<String, Object> assoctn = new HashMap<String, Object>();
            ResultSetMetaData metadata = results.getMetaData();

            for (int i = 1; i <= metadata.getColumnCount(); i++) {
                assoctn.put(metadata.getColumnLabel(i), results.getObject(i));
            }
            associationList.add(assoctn);
        }

        return associationList;
    }

    /**
     * Deletes the data from Database
     * 
     * @param mdoDetailsList
     *            - Query details
     * @throws Exception
     *             - Any exception occurred while deleting the data
     */
    public static void deleteDataFromMDO(Map<String, MDOKeyData> mdoDetailsList) throws Exception {

        // Each MDOKeyData yields one DELETE whose WHERE lists the property names of its first key
        // map; every key map then fills those placeholders and is added as one batch row. All
        // deletions share one JTA transaction. A key map that lacks a property binds null for it.
        StringBuilder deleteQuery = new StringBuilder();
        Connection connection = null;
        PreparedStatement statement = null;
        // Fixes the placeholder order for the current MDO and is cleared after each one.
        List<String> columnNames = new ArrayList<String>();
        JTAHandler transaction = new JTAHandler();

        try {
            transaction.begin();
            connection = MDODataSource.getConnection();

            for (MDOKeyData mdoData : mdoDetailsList.values()) {

                Map<String, Object> firstKeys = mdoData.getKeyValueList().get(0);
                Map<String, String> columnNameMap = mdoData.getColumnNameMapping();

                deleteQuery.append("DELETE ").append(" FROM ").append(mdoData.getTableName())
                        .append(" WHERE ");

                for (Entry<String, Object> frstKey : firstKeys.entrySet()) {
                    deleteQuery.append(columnNameMap.get(frstKey.getKey())).append(" = ")
                            .append("?").append(" AND ");
                    columnNames.add(frstKey.getKey());
                }

                removeAndOperator(deleteQuery);

                statement = connection.prepareStatement(deleteQuery.toString());

                for (Map<String, Object> keyData : mdoData.getKeyValueList()) {
                    // Parameter i + 1 gets the value of the i-th property name recorded above,
                    // whatever each map's own iteration order.
                    for (int i = 0; i < columnNames.size(); i++) {
                        Object value = keyData.get(columnNames.get(i));
                        populateParameterValue(statement, value, i);
                    }
                    statement.addBatch();
                }

                statement.executeBatch();
                statement.close();

                deleteQuery.setLength(0);
                columnNames.clear();
            }
            transaction.commit();
        } catch (SQLException ex) {
            transaction.rollback();
            LOG.error("Unable to retrieve schema details", ex);
            throw ex;
        } catch (Exception ex) {
            transaction.rollback();
            LOG.error("Unable to retrieve schema details", ex);
            throw ex;
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * Binds a single value to the parameter at index i + 1 according to its type
     * 
     * @param statement
     * @param value
     * @param i
     * @throws SQLException
     */
    private static void populateParameterValue(PreparedStatement statement, Object value, int i)
            throws SQLException {
        // Chooses the setter by runtime type, with i + 1 as the parameter index. Null values are
        // passed to setObject. Booleans become 1 or 0, and GregorianCalendar values are rebuilt in
        // the default time zone with the same date and time fields before becoming a Timestamp.
        if (value == null) {
            statement.setObject(i + 1, value);
        } else {
            if (value instanceof String) {
                // Blank or whitespace-only strings such as '  ' are bound as null.
                value = ((String) value).trim().isEmpty() ? null : value;
                if (value != null) {
                    statement.setString(i + 1, (String) value);
                } else {
                    statement.setObject(i + 1, value);
                }
            } else if (value instanceof GregorianCalendar) {
                GregorianCalendar gCalender = (GregorianCalendar) value;
                Calendar calender = handleConversionToServerTimeZone(gCalender, null);
                value = new Timestamp(calender.getTimeInMillis());
                statement.setTimestamp(i + 1, (java.sql.Timestamp) value);
            } else if (value instanceof Long) {
                statement.setLong(i + 1, (Long) value);
            } else if (value instanceof Integer) {
                statement.setInt(i + 1, (Integer) value);
            } else if (value instanceof Boolean) {
                if ((Boolean) value) {
                    statement.setInt(i + 1, 1);
                } else {
                    statement.setInt(i + 1, 0);
                }
            } else if (value instanceof Double) {
                statement.setDouble(i + 1, (Double) value);
            } else if (value instanceof Float) {
                statement.setFloat(i + 1, (Float) value);
            } else if (value instanceof Timestamp) {
                statement.setTimestamp(i + 1, (Timestamp) value);
            } else if (value instanceof Short) {
                statement.setShort(i + 1, (Short) value);
            }
        }
    }

    /**
     * gets a calendar object in the given TimeZone, or the default one if none is given,
     * with the date and time fields copied from gCalender
     * 
     * @param gCalender
     * @param timeZone
     * @return
     */
    private static Calendar handleConversionToServerTimeZone(Calendar gCalender, TimeZone timeZone) {
        // Copies the year, month, day, hour, minute, second and millisecond fields, so the
        // wall-clock reading is kept while the instant shifts whenever the zones differ: 10:00 in
        // a UTC+2 calendar becomes 10:00 GMT, two hours later. Setting DATE before MONTH does not
        // roll over, because Calendar resolves its fields only when the time is next computed.
        Calendar calender;

        if (!(timeZone == null)) {
            calender = Calendar.getInstance(timeZone);
        } else {
            calender = Calendar.getInstance();
        }
        calender.set(Calendar.DATE, gCalender.get(Calendar.DATE));
        calender.set(Calendar.HOUR_OF_DAY, gCalender.get(Calendar.HOUR_OF_DAY));
        calender.set(Calendar.MINUTE, gCalender.get(Calendar.MINUTE));
        calender.set(Calendar.MONTH, gCalender.get(Calendar.MONTH));
        calender.set(Calendar.YEAR, gCalender.get(Calendar.YEAR));
        calender.set(Calendar.SECOND, gCalender.get(Calendar.SECOND));
        calender.set(Calendar.MILLISECOND, gCalender.get(Calendar.MILLISECOND));
        return calender;
    }

    /**
     * Cuts from the last ' AND ' to the end, removing the operator left after the final condition.
     */
    private static void removeAndOperator(StringBuilder sql) {
        if (sql.lastIndexOf(" AND ") != -1) {
            sql.delete(sql.lastIndexOf(" AND "), sql.length());
        }
    }
}
