package com.sap.hana.dbprovider.protocol.model;

import com.sap.hana.dbprovider.exception.DBProviderException;
import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.dbprovider.protocol.parser.MetaDataPart;
import com.sap.hana.dbprovider.protocol.parser.ReplyPacket;
import com.sap.hana.dbprovider.protocol.parser.RequestPacket;
import com.sap.hana.dbprovider.protocol.parser.ResultDataPart;

import java.sql.SQLException;

/**
 * A statement of a connection: its SQL text and what its execution left for the reply, which is
 * the command type (5 for a query, 2 for an update, ...) with either a result set or the number
 * of rows affected. The protocol handler fills these in while it executes the statement.
 */
public class StatementContext extends BasicContext {

    protected ConnectionContext m_connection;
    protected String            m_sql;
    protected int               m_commandType;
    protected int               m_rowsAffected;
    protected ResultContext     m_resultSet;

    public StatementContext(ConnectionContext cc) {
        super();
        m_connection = cc;
    }

    public String getSQLStatement() {
        return m_sql;
    }

    public void setCommandType(int commandType) {
        m_commandType = commandType;
    }

    public void setRowsAffected(int rowsAffected) {
        m_rowsAffected = rowsAffected;
    }

    /**
     * Sets the result set that the statement's execution returns.
     */
    public void addResult(ResultContext rc) {
        m_resultSet = rc;
    }

    public ResultContext getResultContext() {
        return m_resultSet;
    }

    /**
     * Handles a direct execution request: takes its SQL text and has the protocol handler
     * execute it.
     */
    @Override
    public void handleRequest(RequestPacket requestPacket) throws DBProviderException {
        super.handleRequest(requestPacket);
        m_sql = requestPacket.getSQLCommandPart();
        m_commandType = 0;
        m_rowsAffected = 0;
        m_resultSet = null;
        m_connection.getProtocolHandler().handleExecuteDirect();
    }

    /**
     * Builds the reply of an execution: for a result set its metadata, its id and the first rows;
     * otherwise the number of rows affected.
     */
    public void getReplyData(ReplyPacket result) throws DBProviderException {
        result.initReply(m_commandType);
        if (m_resultSet != null) {
            MetaDataPart mdPart = result.addResultSetMetaDataPart();
            mdPart.addOutputColumnMetaData(m_resultSet.getMetaData());
            mdPart.close(result);
            result.addResultSetID(m_resultSet.getResultSetID());
            ResultDataPart dataPart;
            try {
                dataPart = result.addResultSet();
            } catch (SQLException e) {
                throw new ProtocolHandlerException("Cannot create result set part.", e, false);
            }
            m_resultSet.fetch(dataPart);
        } else {
            result.addRowsAffected(m_rowsAffected);
        }
    }
}
