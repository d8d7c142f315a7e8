// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * A view: its name, base tables, columns and the statement that creates it. Its XML description
 * leaves the statement out; callers add it as a create-statement element.
 */
public class DbView {

    private final String name;
    private ArrayList<String> baseTableNames = new ArrayList<String>();
    private DbColumns columns;
    private String createStatement;

    DbView(String name) {
        this.name = name;
    }

    public void setBaseTableNames(ArrayList<String> baseTableNames) {
        this.baseTableNames = baseTableNames;
    }

    public void setColumns(DbColumns columns) {
        this.columns = columns;
    }

    public String getCreateStatement() {
        return createStatement;
    }

    public void setCreateStatement(String createStatement) {
        this.createStatement = createStatement;
    }

    public DbObjectSqlStatements getDdlStatementsForCreate() {
        return new DbObjectSqlStatements(createStatement);
    }

    public DbObjectSqlStatements getDdlStatementsForDrop() {
        return new DbObjectSqlStatements("DROP VIEW " + name);
    }

    /** Writes the view's XML description, each line starting with the offset. */
    public void writeCommonContentToXmlFile(PrintWriter out, String offset) {
        out.println(offset + "<Dbview>");
        XmlMap.write(out, offset + "  ", "name", name);
        out.println(offset + "  <base-tables>");
        for (int i = 0; i < baseTableNames.size(); i++) {
            XmlMap.write(out, offset + "    ", "base-table", baseTableNames.get(i));
        }
        out.println(offset + "  </base-tables>");
        if (columns != null) {
            columns.writeXml(out, offset + "  ");
        }
        out.println(offset + "</Dbview>");
        out.flush();
    }
}
