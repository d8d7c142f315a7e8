// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Makes the dictionary objects for the database behind a connection, and runs their DDL there.
 */
public class DbFactory {

    private final Connection connection;
    private final Database database;
    private final JavaSqlTypes javaSqlTypes = new JavaSqlTypes();

    public DbFactory(Connection connection) throws JddException {
        if (connection == null) {
            throw new JddException("sap-Error: no connection");
        }
        this.connection = connection;
        try {
            this.database = Database.forProduct(connection.getMetaData().getDatabaseProductName());
        } catch (SQLException e) {
            throw JddException.createInstance(e);
        }
    }

    public Connection getConnection() {
        return connection;
    }

    /** The database product behind the connection. */
    public Database getDatabase() {
        return database;
    }

    public JavaSqlTypes getJavaSqlTypes() {
        return javaSqlTypes;
    }

    public DbColumns makeDbColumns() {
        return new DbColumns(this);
    }

    public DbColumns makeViewColumns() {
        return new DbColumns(this);
    }

    /**
     * Makes a column. The database type may be empty: the DDL type follows from the
     * java.sql.Types type, the length and the decimals. An empty default means none.
     */
    public DbColumn makeDbColumn(String name, int position, int javaSqlType, String dbType, long length, int decimals,
            boolean isNotNull, String defaultValue) {
        return new DbColumn(name, position, javaSqlType, dbType, length, decimals, isNotNull, defaultValue);
    }

    public DbTable makeTable() {
        return new DbTable(this, null);
    }

    public DbTable makeTable(String name) {
        return new DbTable(this, name);
    }

    public DbPrimaryKey makePrimaryKey() {
        return new DbPrimaryKey(this);
    }

    public DbIndex makeIndex(String tableName, String indexName) {
        return new DbIndex(tableName, indexName);
    }

    public DbIndexes makeIndexes() {
        return new DbIndexes();
    }

    public DbView makeView(String name) {
        return new DbView(name);
    }

    /**
     * Makes the difference from the origin table (as the database holds it) to the target table.
     * Column positions are not compared.
     */
    public DbTableDifference makeDbTableDifference(DbTable origin, DbTable target) {
        return new DbTableDifference(origin, target);
    }

    public DbPrimaryKeyDifference makeDbPrimaryKeyDifference(DbPrimaryKey origin, DbPrimaryKey target, Action action) {
        return new DbPrimaryKeyDifference(origin, target, action);
    }

    public DbColumnsDifference makeDbColumnsDifference() {
        return new DbColumnsDifference();
    }
}
