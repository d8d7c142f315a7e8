// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a table or view, in the order they were added.
 */
public class DbColumns {

    private final DbFactory factory;
    private final List<DbColumn> columns = new ArrayList<DbColumn>();
    private DbTable table;

    DbColumns(DbFactory factory) {
        this.factory = factory;
    }

    public void add(DbColumn column) {
        column.setColumns(this);
        columns.add(column);
    }

    public int getColumnCnt() {
        return columns.size();
    }

    /** Returns the column at a position counted from 1. */
    public DbColumn getColumn(int position) {
        return columns.get(position - 1);
    }

    /** Returns the column of that name, ignoring case, or null. */
    public DbColumn getColumn(String name) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getName().equalsIgnoreCase(name)) {
                return columns.get(i);
            }
        }
        return null;
    }

    public DbColumnIterator iterator() {
        return new DbColumnIterator(columns.iterator());
    }

    /** The table (or view) these columns belong to. */
    public DbTable getTable() {
        return table;
    }

    void setTable(DbTable table) {
        this.table = table;
    }

    /** Tells whether the database takes this many columns in one table. */
    public boolean checkNumber() throws JddException {
        try {
            int max = factory.getConnection().getMetaData().getMaxColumnsInTable();
            return max == 0 || columns.size() <= max;
        } catch (SQLException e) {
            throw JddException.createInstance(e);
        }
    }

    /** Returns the bytes that one row of these columns takes at most. */
    long getWidth() {
        long width = 0;
        for (int i = 0; i < columns.size(); i++) {
            DbColumn c = columns.get(i);
            width += c.getJavaSqlTypeInfo().getWidth(c.getLength());
        }
        return width;
    }

    List<DbColumn> list() {
        return columns;
    }

    void writeXml(PrintWriter out, String offset) {
        out.println(offset + "<columns>");
        for (int i = 0; i < columns.size(); i++) {
            columns.get(i).writeXml(out, offset + "  ");
        }
        out.println(offset + "</columns>");
    }

    void readXml(XmlMap map) {
        if (map != null) {
            List<XmlMap> list = map.getXmlMaps("column");
            for (int i = 0; i < list.size(); i++) {
                add(DbColumn.readXml(list.get(i)));
            }
        }
    }
}
