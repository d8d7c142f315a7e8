// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.jdbc.exceptions;

import com.sap.db.util.MessageTranslator;

import java.sql.SQLException;

/**
 * An SQL error raised by the driver itself, its message taken from the driver's texts.
 */
public class SQLExceptionSapDB extends SQLException {

    private static final long serialVersionUID = 1L;

    private SQLExceptionSapDB(String message) {
        super(message);
    }

    /** Makes the exception for a message key and its arguments. */
    public static SQLException generateSQLException(String key, Object... args) {
        return new SQLExceptionSapDB(MessageTranslator.translate(key, args));
    }
}
