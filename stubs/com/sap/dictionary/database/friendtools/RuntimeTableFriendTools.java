// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.friendtools;

import com.sap.dictionary.database.dbs.DbFactory;
import com.sap.dictionary.database.dbs.DbTable;
import com.sap.dictionary.database.dbs.DbView;
import com.sap.dictionary.database.dbs.JddException;
import com.sap.dictionary.database.dbs.JddRuntimeException;
import com.sap.dictionary.database.dbs.XmlExtractor;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The friend tools for tables made at run time: they run the DDL of the XML descriptions on the
 * connection's database. A database error comes back as a JddRuntimeException.
 */
public class RuntimeTableFriendTools implements FriendTools {

    private final DbFactory factory;

    public RuntimeTableFriendTools(Connection connection) throws JddException {
        this.factory = new DbFactory(connection);
    }

    public boolean createTable(String tableName, InputStream xml) throws JddException {
        describedTable(tableName, xml).getDdlStatementsForCreate().exec(factory);
        return true;
    }

    /** Adds, drops and alters columns, and replaces the primary key, as the description asks. */
    public boolean modifyTable(String tableName, InputStream xml) throws JddException {
        DbTable target = describedTable(tableName, xml);
        DbTable origin = storedTable(tableName);
        if (origin == null) {
            throw new JddException("sap-Error: table " + tableName + " does not exist");
        }
        factory.makeDbTableDifference(origin, target).getDdlStatements(tableName).exec(factory);
        return true;
    }

    public boolean dropTable(String tableName) throws JddException {
        if (storedTable(tableName) == null) {
            return false;
        }
        try {
            Statement st = factory.getConnection().createStatement();
            try {
                st.executeUpdate("DROP TABLE " + tableName);
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            throw new JddRuntimeException("dbs-Error: " + e.getMessage() + " in: DROP TABLE " + tableName, e);
        }
        return true;
    }

    public boolean createView(String viewName, InputStream xml) throws JddException {
        NodeList statement;
        try {
            statement = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getElementsByTagName("create-statement");
        } catch (Exception e) {
            throw JddException.createInstance(e);
        }
        if (statement.getLength() == 0) {
            throw new JddException("sap-Error: the description of view " + viewName + " holds no create statement");
        }
        DbView view = factory.makeView(viewName);
        view.setCreateStatement(statement.item(0).getTextContent());
        view.getDdlStatementsForCreate().exec(factory);
        return true;
    }

    public boolean dropView(String viewName) throws JddException {
        if (storedTable(viewName) == null) {
            return false;
        }
        factory.makeView(viewName).getDdlStatementsForDrop().exec(factory);
        return true;
    }

    private DbTable describedTable(String tableName, InputStream xml) throws JddException {
        DbTable table = factory.makeTable(tableName);
        table.setCommonContentViaXml(new XmlExtractor().map(new InputSource(xml)));
        return table;
    }

    /** Returns the table or view of that name as the database holds it, or null if there is none. */
    private DbTable storedTable(String name) throws JddException {
        DbTable table = factory.makeTable(name);
        table.setCommonContentViaDb(factory);
        return table.getColumns().getColumnCnt() == 0 ? null : table;
    }
}
