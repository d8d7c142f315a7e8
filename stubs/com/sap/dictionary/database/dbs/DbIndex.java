// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * An index of a table: its name, whether it is unique, and its columns.
 */
public class DbIndex {

    private final String tableName;
    private final String name;
    private boolean unique;
    private List<DbIndexColumnInfo> columns = new ArrayList<DbIndexColumnInfo>();

    DbIndex(String tableName, String name) {
        this.tableName = tableName;
        this.name = name;
    }

    public void setContent(boolean isUnique, ArrayList<DbIndexColumnInfo> columns) {
        this.unique = isUnique;
        this.columns = columns;
    }

    /** Returns the CREATE INDEX statement for the index on the table. */
    String getDdlForCreate(String table) {
        StringBuilder sql = new StringBuilder(unique ? "CREATE UNIQUE INDEX " : "CREATE INDEX ");
        sql.append(name).append(" ON ").append(table).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            DbIndexColumnInfo c = columns.get(i);
            sql.append(i > 0 ? ", " : "").append(c.getName()).append(c.isDescending() ? " DESC" : "");
        }
        return sql.append(")").toString();
    }

    void writeXml(PrintWriter out, String offset) {
        out.println(offset + "<index>");
        String in = offset + "  ";
        XmlMap.write(out, in, "tabname", tableName);
        XmlMap.write(out, in, "name", name);
        XmlMap.write(out, in, "is-unique", Boolean.valueOf(unique));
        DbPrimaryKey.writeColumns(out, in, columns);
        out.println(offset + "</index>");
    }

    static DbIndex readXml(XmlMap map) {
        DbIndex index = new DbIndex(map.getString("tabname"), map.getString("name"));
        index.unique = Boolean.parseBoolean(map.getString("is-unique"));
        index.columns = DbPrimaryKey.readColumns(map);
        return index;
    }
}
