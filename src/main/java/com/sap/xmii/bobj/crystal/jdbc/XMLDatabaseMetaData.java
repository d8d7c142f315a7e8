package com.sap.xmii.bobj.crystal.jdbc;

import com.sap.xmii.bobj.crystal.error.XMIIException;
import com.sap.xmii.bobj.crystal.url.CatalogBrowser;
import com.sap.xmii.bobj.crystal.url.FolderQueryBrowser;
import com.sap.xmii.bobj.crystal.url.MIIURLProcessor;
import com.sap.xmii.bobj.crystal.url.QueryColumnBrowser;
import com.sap.xmii.bobj.crystal.util.Tracer;
import com.sap.xmii.bobj.crystal.util.XMLUtilities;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * What the report designer learns about the server through the driver. The catalogs are the
 * server's top folders, the tables are the query templates in a folder and its subfolders, and
 * the columns are those a query template returns (it is run for one row). The driver only reads:
 * there are no schemas, keys, procedures or user types, so those lists are empty, and the SQL it
 * takes is a single-table SELECT with aliases, WHERE and ORDER BY.
 */
public class XMLDatabaseMetaData implements DatabaseMetaData {

	private static final String PRODUCT_NAME = "Query templates";
	private static final String DRIVER_NAME = "Query template JDBC driver";

	private XMLConnection conn;
	private Tracer tracerInst = Tracer.getInstance();

	public XMLDatabaseMetaData(XMLConnection connection) {
		conn = connection;
	}

	/**
	 * Runs one of the server browsers and reads its answer as a result set. The folder browser
	 * leaves its column definitions to the caller, so they are added here when columns is set.
	 */
	private ResultSet run(MIIURLProcessor browser, boolean columns) throws SQLException {
		try {
			Document doc = browser.process();
			if (columns) {
				((FolderQueryBrowser) browser).fillReturnDocumentColumnMetaData(doc);
			}
			return new XMLResultSet(null, doc);
		} catch (XMIIException e) {
			tracerInst.traceError("XMLDatabaseMetaData: " + e.getMessage());
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * A result set of one text column with one row holding the value, or no row when it is null.
	 */
	private ResultSet listOf(String column, String value) {
		Document doc = XMLUtilities.defineEmptyRowsetAndColumnsIllumDoc();
		XMLUtilities.addNewColumnItem(doc, XMLUtilities.getColumnsElementFromFirstRowset(doc), column, Types.CHAR);
		if (value != null) {
			Element row = XMLUtilities.addNewRow(doc, XMLUtilities.getRowsetElementFromFirstRowset(doc));
			XMLUtilities.addNewRowElement(doc, row, column, value);
		}
		return new XMLResultSet(null, doc);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException { return null; }

	public boolean isWrapperFor(Class<?> iface) throws SQLException { return false; }

	public boolean allProceduresAreCallable() throws SQLException { return false; }
	public boolean allTablesAreSelectable() throws SQLException { return true; }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
	public boolean deletesAreDetected(int type) throws SQLException { return false; }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
	public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }
	public String getCatalogSeparator() throws SQLException { return "."; }
	public String getCatalogTerm() throws SQLException { return "Folder"; }
	public int getDatabaseMajorVersion() throws SQLException { return 0; }
	public int getDatabaseMinorVersion() throws SQLException { return 0; }
	public String getDatabaseProductName() throws SQLException { return PRODUCT_NAME; }
	public String getDatabaseProductVersion() throws SQLException { return ""; }
	public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_READ_UNCOMMITTED; }
	public int getDriverMajorVersion() { return 1; }
	public int getDriverMinorVersion() { return 0; }
	public String getDriverName() throws SQLException { return DRIVER_NAME; }
	public String getDriverVersion() throws SQLException { return "1.0"; }
	public String getExtraNameCharacters() throws SQLException { return ""; }
	public String getIdentifierQuoteString() throws SQLException { return "\""; }
	public int getJDBCMajorVersion() throws SQLException { return 4; }
	public int getJDBCMinorVersion() throws SQLException { return 0; }
	public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
	public int getMaxCatalogNameLength() throws SQLException { return 0; }
	public int getMaxCharLiteralLength() throws SQLException { return 0; }
	public int getMaxColumnNameLength() throws SQLException { return 0; }
	public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
	public int getMaxColumnsInIndex() throws SQLException { return 0; }
	public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
	public int getMaxColumnsInSelect() throws SQLException { return 0; }
	public int getMaxColumnsInTable() throws SQLException { return 0; }
	public int getMaxConnections() throws SQLException { return 0; }
	public int getMaxCursorNameLength() throws SQLException { return 0; }
	public int getMaxIndexLength() throws SQLException { return 0; }
	public int getMaxProcedureNameLength() throws SQLException { return 0; }
	public int getMaxRowSize() throws SQLException { return 0; }
	public int getMaxSchemaNameLength() throws SQLException { return 0; }
	public int getMaxStatementLength() throws SQLException { return 0; }
	public int getMaxStatements() throws SQLException { return 0; }
	public int getMaxTableNameLength() throws SQLException { return 0; }
	public int getMaxTablesInSelect() throws SQLException { return 0; }
	public int getMaxUserNameLength() throws SQLException { return 0; }
	public String getNumericFunctions() throws SQLException { return ""; }
	public String getProcedureTerm() throws SQLException { return ""; }
	public int getResultSetHoldability() throws SQLException { return XMLResultSet.DefaultHoldability(); }
	public String getSQLKeywords() throws SQLException { return ""; }
	public int getSQLStateType() throws SQLException { return DatabaseMetaData.sqlStateSQL; }
	public String getSchemaTerm() throws SQLException { return ""; }
	public String getSearchStringEscape() throws SQLException { return ""; }
	public String getStringFunctions() throws SQLException { return ""; }
	public String getSystemFunctions() throws SQLException { return ""; }
	public String getTimeDateFunctions() throws SQLException { return ""; }
	public String getURL() throws SQLException { return conn.getURLConnection().getHostAndPort(); }
	public String getUserName() throws SQLException { return conn.getURLConnection().getUserName(); }
	public boolean insertsAreDetected(int type) throws SQLException { return false; }
	public boolean isCatalogAtStart() throws SQLException { return true; }
	public boolean isReadOnly() throws SQLException { return true; }
	public boolean locatorsUpdateCopy() throws SQLException { return false; }
	public boolean nullPlusNonNullIsNull() throws SQLException { return true; }
	public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
	public boolean nullsAreSortedAtStart() throws SQLException { return false; }
	public boolean nullsAreSortedHigh() throws SQLException { return false; }
	public boolean nullsAreSortedLow() throws SQLException { return false; }
	public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
	public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
	public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
	public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
	public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
	public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
	public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesMixedCaseIdentifiers() throws SQLException { return true; }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return true; }
	public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { return false; }
	public boolean supportsANSI92FullSQL() throws SQLException { return false; }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
	public boolean supportsBatchUpdates() throws SQLException { return false; }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { return true; }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
	public boolean supportsColumnAliasing() throws SQLException { return true; }
	public boolean supportsConvert() throws SQLException { return false; }
	public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }
	public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
	public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
	public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }
	public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
	public boolean supportsFullOuterJoins() throws SQLException { return false; }
	public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
	public boolean supportsGroupBy() throws SQLException { return false; }
	public boolean supportsGroupByBeyondSelect() throws SQLException { return false; }
	public boolean supportsGroupByUnrelated() throws SQLException { return false; }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
	public boolean supportsLikeEscapeClause() throws SQLException { return true; }
	public boolean supportsLimitedOuterJoins() throws SQLException { return false; }
	public boolean supportsMinimumSQLGrammar() throws SQLException { return true; }
	public boolean supportsMixedCaseIdentifiers() throws SQLException { return true; }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return true; }
	public boolean supportsMultipleOpenResults() throws SQLException { return false; }
	public boolean supportsMultipleResultSets() throws SQLException { return false; }
	public boolean supportsMultipleTransactions() throws SQLException { return false; }
	public boolean supportsNamedParameters() throws SQLException { return false; }
	public boolean supportsNonNullableColumns() throws SQLException { return true; }
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return false; }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return false; }
	public boolean supportsOrderByUnrelated() throws SQLException { return true; }
	public boolean supportsOuterJoins() throws SQLException { return false; }
	public boolean supportsPositionedDelete() throws SQLException { return false; }
	public boolean supportsPositionedUpdate() throws SQLException { return false; }
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { return supportsResultSetType(type) && concurrency == XMLResultSet.DefaultConcurrency(); }
	public boolean supportsResultSetHoldability(int holdability) throws SQLException { return holdability == XMLResultSet.DefaultHoldability(); }
	public boolean supportsResultSetType(int type) throws SQLException { return type == XMLResultSet.DefaultType() || type == ResultSet.TYPE_FORWARD_ONLY; }
	public boolean supportsSavepoints() throws SQLException { return false; }
	public boolean supportsSchemasInDataManipulation() throws SQLException { return false; }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }
	public boolean supportsSelectForUpdate() throws SQLException { return false; }
	public boolean supportsStatementPooling() throws SQLException { return false; }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
	public boolean supportsStoredProcedures() throws SQLException { return false; }
	public boolean supportsSubqueriesInComparisons() throws SQLException { return false; }
	public boolean supportsSubqueriesInExists() throws SQLException { return false; }
	public boolean supportsSubqueriesInIns() throws SQLException { return false; }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
	public boolean supportsTableCorrelationNames() throws SQLException { return true; }
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return level == Connection.TRANSACTION_READ_UNCOMMITTED; }
	public boolean supportsTransactions() throws SQLException { return false; }
	public boolean supportsUnion() throws SQLException { return false; }
	public boolean supportsUnionAll() throws SQLException { return false; }
	public boolean updatesAreDetected(int type) throws SQLException { return false; }
	public boolean usesLocalFilePerTable() throws SQLException { return false; }
	public boolean usesLocalFiles() throws SQLException { return false; }
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { return XMLResultSet.EmptyResultSet(null); }
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { return XMLResultSet.EmptyResultSet(null); }
	public ResultSet getCatalogs() throws SQLException { return run(new CatalogBrowser(conn.getURLConnection()), false); }
	public ResultSet getClientInfoProperties() throws SQLException { return XMLResultSet.EmptyResultSet(null); }
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { return XMLResultSet.EmptyResultSet(null); }
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { return run(new QueryColumnBrowser(conn.getURLConnection(), catalog, schemaPattern, catalog == null ? tableNamePattern : catalog + "/" + tableNamePattern), false); }
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { return XMLResultSet.EmptyResultSet(null); }
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { return XMLResultSet.EmptyResultSet(null); }
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { return XMLResultSet.EmptyResultSet(null); }
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { return XMLResultSet.EmptyResultSet(null); }
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { return XMLResultSet.EmptyResultSet(null); }
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { return XMLResultSet.EmptyResultSet(null); }
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException { return XMLResultSet.EmptyResultSet(null); }
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException { return XMLResultSet.EmptyResultSet(null); }
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException { return XMLResultSet.EmptyResultSet(null); }
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { return XMLResultSet.EmptyResultSet(null); }
	public ResultSet getSchemas() throws SQLException { return listOf("TABLE_SCHEM", null); }
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException { return listOf("TABLE_SCHEM", null); }
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { return XMLResultSet.EmptyResultSet(null); }
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { return XMLResultSet.EmptyResultSet(null); }
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { return XMLResultSet.EmptyResultSet(null); }
	public ResultSet getTableTypes() throws SQLException { return listOf("TABLE_TYPE", "TABLE"); }
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException { return run(new FolderQueryBrowser(conn.getURLConnection(), catalog), true); }
	public ResultSet getTypeInfo() throws SQLException { return XMLResultSet.EmptyResultSet(null); }
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { return XMLResultSet.EmptyResultSet(null); }
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { return XMLResultSet.EmptyResultSet(null); }
	public Connection getConnection() throws SQLException { return conn; }
	public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
}
