// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.jdbc.translators;

import com.sap.db.jdbc.ConnectionSapDB;
import com.sap.db.jdbc.ResultSetSapDB;
import com.sap.db.jdbc.packet.DataPart;
import com.sap.db.rte.comm.JdbcCommunication;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * What a translator reports to, and asks of, the statement it converts values for.
 */
public interface SQLParamController {

    void addWarning(SQLWarning warning);

    ConnectionSapDB getConnectionSapDB();

    DataPart getReplyData() throws SQLException;

    /** Translators report here whether the value they read last was NULL. */
    void setLastWasNull(boolean wasNull);

    void setLastWasNull(int indicator);

    boolean wasNull() throws SQLException;

    AbstractABAPStreamGetval getOMSGetval(int i) throws SQLException;

    JdbcCommunication getSession(boolean avoidOpenSession, boolean handleTransaction) throws SQLException;

    ResultSetSapDB getResultSetSapDB();
}
