// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A table: its name, columns, primary key and indexes. Its content comes from the caller, from
 * its XML description, or from the database's metadata; it gives the DDL that creates it.
 */
public class DbTable {

    /** A default as metadata reports it: a quoted literal, maybe typed (TIMESTAMP '...') or cast ('...'::text). */
    private static final Pattern QUOTED_DEFAULT = Pattern.compile("(?:[A-Za-z ]+ )?'(.*)'(?:::[A-Za-z ]+)?", Pattern.DOTALL);

    private final DbFactory factory;
    private String name;
    private DbColumns columns;
    private DbPrimaryKey primaryKey;
    private DbIndexes indexes;

    DbTable(DbFactory factory, String name) {
        this.factory = factory;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DbColumns getColumns() {
        return columns;
    }

    public void setColumns(DbColumns columns) {
        this.columns = columns;
        columns.setTable(this);
    }

    public DbPrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(DbPrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
        if (primaryKey != null) {
            primaryKey.setTable(this);
        }
    }

    public void setIndexes(DbIndexes indexes) {
        this.indexes = indexes;
    }

    public DbFactory getDbFactory() {
        return factory;
    }

    /** Tables built at run time have no deployment information: always null. */
    public DbDeploymentInfo getDeploymentInfo() {
        return null;
    }

    /** Tells whether the database takes rows as wide as the table's columns. */
    public boolean checkWidth() throws JddException {
        try {
            int max = factory.getConnection().getMetaData().getMaxRowSize();
            return max == 0 || columns.getWidth() <= max;
        } catch (SQLException e) {
            throw JddException.createInstance(e);
        }
    }

    /**
     * Comparing needs the deployment information of the tables, which tells whether column
     * positions count; tables built at run time have none, so this always throws and callers
     * compare the columns themselves.
     */
    public DbTableDifference compareTo(DbTable target) throws JddException {
        throw new JddException("sap-Error: table " + name + " has no deployment information to compare with");
    }

    /** Returns CREATE TABLE, with the primary key, and a CREATE INDEX per index. */
    public DbObjectSqlStatements getDdlStatementsForCreate() {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(name).append(" (");
        List<DbColumn> list = columns.list();
        for (int i = 0; i < list.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(list.get(i).getDdlDefinition());
        }
        if (primaryKey != null) {
            sql.append(", PRIMARY KEY (").append(primaryKey.getColumnList()).append(")");
        }
        List<String> statements = new ArrayList<String>();
        statements.add(sql.append(")").toString());
        if (indexes != null) {
            for (int i = 0; i < indexes.list().size(); i++) {
                statements.add(indexes.list().get(i).getDdlForCreate(name));
            }
        }
        return new DbObjectSqlStatements(statements);
    }

    /** Writes the table's XML description, each line starting with the offset. */
    public void writeCommonContentToXmlFile(PrintWriter out, String offset) {
        out.println(offset + "<Dbtable>");
        XmlMap.write(out, offset + "  ", "name", name);
        columns.writeXml(out, offset + "  ");
        if (primaryKey != null) {
            primaryKey.writeXml(out, offset + "  ");
        }
        if (indexes != null) {
            indexes.writeXml(out, offset + "  ");
        }
        out.println(offset + "</Dbtable>");
        out.flush();
    }

    /** Takes columns, primary key and indexes (and the name, if none is set) from an XML description. */
    public void setCommonContentViaXml(XmlMap map) throws JddException {
        if (!"Dbtable".equals(map.getName())) {
            throw new JddException("sap-Error: not a table description: " + map.getName());
        }
        if (name == null) {
            name = map.getString("name");
        }
        DbColumns cols = new DbColumns(factory);
        cols.readXml(map.getXmlMap("columns"));
        setColumns(cols);
        XmlMap key = map.getXmlMap("primary-key");
        setPrimaryKey(key == null ? null : DbPrimaryKey.readXml(factory, key));
        XmlMap list = map.getXmlMap("indexes");
        indexes = list == null ? null : DbIndexes.readXml(list);
    }

    /**
     * Takes columns and primary key from the database's metadata for the table of this name. A
     * table that does not exist gets no columns.
     */
    public void setCommonContentViaDb(DbFactory dbFactory) throws JddException {
        try {
            Connection conn = dbFactory.getConnection();
            DatabaseMetaData md = conn.getMetaData();
            String dbName = md.storesUpperCaseIdentifiers() ? name.toUpperCase(Locale.ENGLISH)
                    : md.storesLowerCaseIdentifiers() ? name.toLowerCase(Locale.ENGLISH) : name;
            String escape = md.getSearchStringEscape();
            String pattern = escape == null ? dbName : dbName.replace("_", escape + "_").replace("%", escape + "%");
            String schema = conn.getSchema();
            DbColumns cols = new DbColumns(dbFactory);
            ResultSet rs = md.getColumns(null, schema, pattern, null);
            try {
                while (rs.next()) {
                    int type = rs.getInt("DATA_TYPE");
                    JavaSqlTypeInfo info = dbFactory.getJavaSqlTypes().getInfo(type);
                    cols.add(new DbColumn(rs.getString("COLUMN_NAME"), rs.getInt("ORDINAL_POSITION"), type, rs.getString("TYPE_NAME"),
                            info.hasLengthAttribute() ? rs.getLong("COLUMN_SIZE") : 0, info.hasDecimals() ? rs.getInt("DECIMAL_DIGITS") : 0,
                            rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls, defaultOf(rs.getString("COLUMN_DEF"))));
                }
            } finally {
                rs.close();
            }
            setColumns(cols);
            TreeMap<Integer, DbIndexColumnInfo> keyColumns = new TreeMap<Integer, DbIndexColumnInfo>();
            String keyName = null;
            rs = md.getPrimaryKeys(null, schema, dbName);
            try {
                while (rs.next()) {
                    keyColumns.put(Integer.valueOf(rs.getInt("KEY_SEQ")), new DbIndexColumnInfo(rs.getString("COLUMN_NAME"), false));
                    keyName = rs.getString("PK_NAME");
                }
            } finally {
                rs.close();
            }
            DbPrimaryKey key = null;
            if (!keyColumns.isEmpty()) {
                key = new DbPrimaryKey(dbFactory);
                key.setColumnNames(new ArrayList<DbIndexColumnInfo>(keyColumns.values()));
                key.setConstraintName(keyName);
            }
            setPrimaryKey(key);
        } catch (SQLException e) {
            throw JddException.createInstance(e);
        }
    }

    /** Returns the value of a default as metadata reports it, unquoted; null for none. */
    private static String defaultOf(String reported) {
        if (reported == null || reported.trim().equalsIgnoreCase("NULL")) {
            return null;
        }
        Matcher m = QUOTED_DEFAULT.matcher(reported.trim());
        return m.matches() ? m.group(1).replace("''", "'") : reported.trim();
    }
}
