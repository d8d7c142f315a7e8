// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.friendtools;

import com.sap.dictionary.database.dbs.JddException;

import java.io.InputStream;

/**
 * Creates, changes and drops tables and views from their dictionary XML descriptions.
 */
public interface FriendTools {

    /** Creates the table that the XML describes under the given name. */
    boolean createTable(String tableName, InputStream xml) throws JddException;

    /** Changes the existing table of that name into the one that the XML describes. */
    boolean modifyTable(String tableName, InputStream xml) throws JddException;

    /** Drops the table; false when there is none of that name. */
    boolean dropTable(String tableName) throws JddException;

    /** Creates the view with the create statement that its XML description holds. */
    boolean createView(String viewName, InputStream xml) throws JddException;

    /** Drops the view; false when there is none of that name. */
    boolean dropView(String viewName) throws JddException;
}
