// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The primary key of a table: its columns, and the name of its constraint where the database
 * reported one.
 */
public class DbPrimaryKey {

    private final DbFactory factory;
    private String tableName;
    private String constraintName;
    private List<DbIndexColumnInfo> columns = new ArrayList<DbIndexColumnInfo>();
    private DbTable table;

    DbPrimaryKey(DbFactory factory) {
        this.factory = factory;
    }

    public void setColumnNames(ArrayList<DbIndexColumnInfo> columns) {
        this.columns = columns;
    }

    /** Tells whether the database takes an index as wide as the key's columns. */
    public boolean checkWidth() throws JddException {
        long width = 0;
        for (int i = 0; i < columns.size(); i++) {
            DbColumn c = table == null ? null : table.getColumns().getColumn(columns.get(i).getName());
            if (c != null) {
                width += c.getJavaSqlTypeInfo().getWidth(c.getLength());
            }
        }
        try {
            int max = factory.getConnection().getMetaData().getMaxIndexLength();
            return max == 0 || width <= max;
        } catch (SQLException e) {
            throw JddException.createInstance(e);
        }
    }

    /**
     * Returns what changes from this key to the target key, or null when both have the same
     * columns in the same order.
     */
    public DbPrimaryKeyDifference compareTo(DbPrimaryKey target) {
        if (getColumnList().equals(target.getColumnList())) {
            return null;
        }
        return new DbPrimaryKeyDifference(this, target, Action.ALTER);
    }

    void setTable(DbTable table) {
        this.table = table;
        if (tableName == null) {
            tableName = table.getName();
        }
    }

    void setConstraintName(String constraintName) {
        this.constraintName = constraintName;
    }

    /** Returns the statement that drops this key from the table. */
    String getDdlForDrop(String table) {
        return "ALTER TABLE " + table + (constraintName == null ? " DROP PRIMARY KEY" : " DROP CONSTRAINT " + constraintName);
    }

    /** Returns the comma-separated key column names. */
    String getColumnList() {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            list.append(i > 0 ? ", " : "").append(columns.get(i).getName());
        }
        return list.toString();
    }

    void writeXml(PrintWriter out, String offset) {
        out.println(offset + "<primary-key>");
        out.println(offset + "  <tabname>" + (tableName == null ? "" : tableName) + "</tabname>");
        writeColumns(out, offset + "  ", columns);
        out.println(offset + "</primary-key>");
    }

    static DbPrimaryKey readXml(DbFactory factory, XmlMap map) {
        DbPrimaryKey key = new DbPrimaryKey(factory);
        key.tableName = map.getString("tabname");
        key.columns = readColumns(map);
        return key;
    }

    static void writeColumns(PrintWriter out, String offset, List<DbIndexColumnInfo> columns) {
        out.println(offset + "<columns>");
        for (int i = 0; i < columns.size(); i++) {
            out.println(offset + "  <column>");
            XmlMap.write(out, offset + "    ", "name", columns.get(i).getName());
            XmlMap.write(out, offset + "    ", "is-descending", Boolean.valueOf(columns.get(i).isDescending()));
            out.println(offset + "  </column>");
        }
        out.println(offset + "</columns>");
    }

    static ArrayList<DbIndexColumnInfo> readColumns(XmlMap map) {
        ArrayList<DbIndexColumnInfo> columns = new ArrayList<DbIndexColumnInfo>();
        XmlMap list = map.getXmlMap("columns");
        List<XmlMap> maps = list == null ? new ArrayList<XmlMap>() : list.getXmlMaps("column");
        for (int i = 0; i < maps.size(); i++) {
            columns.add(new DbIndexColumnInfo(maps.get(i).getString("name"), Boolean.parseBoolean(maps.get(i).getString("is-descending"))));
        }
        return columns;
    }
}
