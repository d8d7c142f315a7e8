// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

import com.sap.dictionary.database.sap.JavaSapSqlTypeInfo;

import java.io.PrintWriter;
import java.sql.JDBCType;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;

/**
 * A column of a table or view: name, position, java.sql.Types type, length, decimals, whether it
 * is NOT NULL, and its default value.
 */
public class DbColumn {

    private final String name;
    private final int position;
    private final int javaSqlType;
    private final String dbType;
    private final long length;
    private final int decimals;
    private final boolean notNull;
    private final String defaultValue;
    private final JavaSqlTypeInfo info;
    private DbColumns columns;

    DbColumn(String name, int position, int javaSqlType, String dbType, long length, int decimals, boolean notNull,
            String defaultValue) {
        this.name = name;
        this.position = position;
        this.javaSqlType = javaSqlType;
        this.dbType = dbType;
        this.length = length;
        this.decimals = decimals;
        this.notNull = notNull;
        this.defaultValue = defaultValue == null || defaultValue.length() == 0 ? null : defaultValue;
        this.info = new JavaSapSqlTypeInfo(javaSqlType);
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public int getJavaSqlType() {
        return javaSqlType;
    }

    public String getJavaSqlTypeName() {
        return JDBCType.valueOf(javaSqlType).getName();
    }

    public JavaSqlTypeInfo getJavaSqlTypeInfo() {
        return info;
    }

    /** The type name that the database reported, or the one the column was made with. */
    public String getDbType() {
        return dbType;
    }

    public long getLength() {
        return length;
    }

    public int getDecimals() {
        return decimals;
    }

    public boolean isNotNull() {
        return notNull;
    }

    /** The default value as text; null for none. */
    public Object getDefaultValue() {
        return defaultValue;
    }

    /** The columns this column belongs to. */
    public DbColumns getColumns() {
        return columns;
    }

    void setColumns(DbColumns columns) {
        this.columns = columns;
    }

    /**
     * Returns the column's SQL type with its length and decimals, as in DDL. A DECIMAL or NUMERIC
     * column given no decimals (as every caller here makes them) is a decimal whose scale follows
     * each value, DECFLOAT, so that 10.5 is stored as 10.5 and not rounded to 11.
     */
    String getDdlType() {
        long n = length > 0 ? length : info.getDdlDefaultLength();
        String type = info.getDdlName(length);
        if (info.hasDecimals()) {
            return decimals > 0 ? type + "(" + n + "," + decimals + ")" : "DECFLOAT(" + n + ")";
        }
        if (info.hasLengthAttribute() && !"CLOB".equals(type)) {
            return type + "(" + n + ")";
        }
        return type;
    }

    /** Returns the DEFAULT literal of the column's default value, or null for none. */
    String getDdlDefault() {
        if (defaultValue == null) {
            return null;
        }
        DateFormat in = info.getFormatterForDefaultString();
        if (in != null) {
            String keyword = javaSqlType == Types.DATE ? "DATE" : javaSqlType == Types.TIME ? "TIME" : "TIMESTAMP";
            try {
                return keyword + " '" + ((JavaSapSqlTypeInfo) info).getTargetFormatterForDefaultString().format(in.parse(defaultValue)) + "'";
            } catch (ParseException e) {
                return keyword + " '" + defaultValue.replace("'", "''") + "'";
            }
        }
        if (info.getDdlName(length).endsWith("CHAR") || "CLOB".equals(info.getDdlName(length))) {
            return "'" + defaultValue.replace("'", "''") + "'";
        }
        return defaultValue;
    }

    /** Returns the column's definition in CREATE TABLE and ALTER TABLE ADD. */
    String getDdlDefinition() {
        String ddl = name + " " + getDdlType();
        if (getDdlDefault() != null) {
            ddl += " DEFAULT " + getDdlDefault();
        }
        return notNull ? ddl + " NOT NULL" : ddl;
    }

    void writeXml(PrintWriter out, String offset) {
        out.println(offset + "<column>");
        String in = offset + "  ";
        XmlMap.write(out, in, "name", name);
        XmlMap.write(out, in, "position", Integer.valueOf(position));
        XmlMap.write(out, in, "java-sql-type", getJavaSqlTypeName());
        XmlMap.write(out, in, "db-type", dbType);
        XmlMap.write(out, in, "length", Long.valueOf(length));
        XmlMap.write(out, in, "decimals", Integer.valueOf(decimals));
        XmlMap.write(out, in, "is-not-null", Boolean.valueOf(notNull));
        XmlMap.write(out, in, "default-value", defaultValue);
        out.println(offset + "</column>");
    }

    static DbColumn readXml(XmlMap map) {
        return new DbColumn(map.getString("name"), Integer.parseInt(map.getString("position")),
                JDBCType.valueOf(map.getString("java-sql-type")).getVendorTypeNumber().intValue(), map.getString("db-type"),
                Long.parseLong(map.getString("length")), Integer.parseInt(map.getString("decimals")),
                Boolean.parseBoolean(map.getString("is-not-null")), map.getString("default-value"));
    }
}
