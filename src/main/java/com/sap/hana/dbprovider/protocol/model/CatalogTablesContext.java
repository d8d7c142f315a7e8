/*
 * Serves a table-listing catalog request as a prepared statement. The constructor fixes its shape
 * up front: five NVARCHAR output columns on a result context obtained from the connection, and
 * sixteen NVARCHAR input parameters. On execute, the bound parameters go to the protocol handler's
 * getTables. The returned TablesIterator is wrapped in the inner CatalogTablesIterator, so the
 * result set reads each row column by column as strings.
 */
package com.sap.hana.dbprovider.protocol.model;

import com.sap.hana.dbprovider.exception.DBProviderException;
import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.dbprovider.protocol.handler.ResultIterator;
import com.sap.hana.dbprovider.protocol.handler.TablesIterator;
import com.sap.hana.dbprovider.protocol.parser.ReplyPacket;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

public class CatalogTablesContext extends PreparedStatementContext {
    /**
     * Adapts a TablesIterator to the ResultIterator interface. Moving to the next row and closing
     * pass straight through, and each column index maps to one TablesIterator getter.
     */
    class CatalogTablesIterator implements ResultIterator {
        TablesIterator m_tabIterator;

        public CatalogTablesIterator(TablesIterator tabIter) {
            m_tabIterator = tabIter;
        }

        public boolean next() throws SQLException {
            return m_tabIterator.next();
        }

        public void close() throws SQLException {
            m_tabIterator.close();
        }

        /**
         * Maps indices 1 to 5 to catalog, schema, table name, table type and remarks, the same
         * order the constructor registers the output columns in. Any other index, including 0,
         * throws SQLException, so isNull and getString throw for it too.
         */
        private String getStringValue(int columnIndex) throws SQLException {
            switch (columnIndex) {
            case 1:
                return m_tabIterator.getCatalogName();
            case 2:
                return m_tabIterator.getSchemaName();
            case 3:
                return m_tabIterator.getTableName();
            case 4:
                return m_tabIterator.getTableTypeName();
            case 5:
                return m_tabIterator.getRemarks();
            default:
                throw new SQLException("Invalid column index "+ columnIndex +".");
            }
        }

        /**
         * A column counts as null exactly when its TablesIterator getter returns null; e.g. a row
         * without remarks gives isNull(5) true.
         */
        public boolean isNull(int columnIndex) throws SQLException {
            return (getStringValue(columnIndex) == null);
        }

        public String getString(int columnIndex) throws SQLException {
            return getStringValue(columnIndex);
        }

        /**
         * All five columns are registered as NVARCHAR, so values are read through getString; this
         * and the other typed getters below return a fixed 0 or null for any index.
         */
        public short getShort(int columnIndex)  throws SQLException {
            return 0;
        }

        public int getInt(int columnIndex)  throws SQLException {
            return 0;
        }

        public long getLong(int columnIndex)  throws SQLException {
            return 0;
        }

        public float getFloat(int columnIndex)  throws SQLException {
            return 0;
        }

        public double getDouble(int columnIndex)  throws SQLException {
            return 0;
        }

        public byte getByte(int columnIndex) throws SQLException {
            return 0;
        }

        public byte[] getBytes(int columnIndex) throws SQLException {
            return null;
        }

        public Date getDate(int columnIndex) throws SQLException {
            return null;
        }

        public Time getTime(int columnIndex) throws SQLException{
            return null;
        }

        public Timestamp getTimestamp(int columnIndex) throws SQLException {
            return null;
        }

        public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
            return null;
        }

        public void setFetchSize(int rows) throws SQLException {
           // nothing to do
        }
    }

    /**
     * The result context comes from the connection, which stores it under a fresh result id so
     * later result requests on this connection can find it.
     */
    public CatalogTablesContext(long id, ConnectionContext cc, String sql) throws ProtocolHandlerException{
        super(id, cc, sql);

        ResultContext rsContext = m_connection.createResultContext();

        rsContext.registerOutputColumn(1,  Types.NVARCHAR,  11,  0, "TABLE_CAT",  "TABLE_COLUMNS_ODBC", null, "TABLE_CAT");
        rsContext.registerOutputColumn(2,  Types.NVARCHAR, 256,  0, "TABLE_SCHEM",  "TABLE_COLUMNS_ODBC", null, "TABLE_SCHEM");
        rsContext.registerOutputColumn(3,  Types.NVARCHAR, 256,  0, "TABLE_NAME",  "TABLE_COLUMNS_ODBC", null, "TABLE_NAME");
        rsContext.registerOutputColumn(4,  Types.NVARCHAR,  21,  0, "TABLE_TYPE",  "TABLE_COLUMNS_ODBC", null, "TABLE_TYPE");
        rsContext.registerOutputColumn(5,  Types.NVARCHAR, 5000,  0, "REMARKS",  "TABLE_COLUMNS_ODBC", null, "REMARKS");

        addResult(rsContext);

        setCommandType(9);
        
        // The first three parameters feed the leading arguments of getTables, and every later one
        // is read as a table-type entry in getExecuteReplyData.
        registerParameters(1, 1, Types.NVARCHAR, 5000, 0, "");
        registerParameters(2, 1, Types.NVARCHAR, 768, 0, "");
        registerParameters(3, 1, Types.NVARCHAR, 768, 0, "");
        registerParameters(4, 1, Types.NVARCHAR, 5000, 0, "");
        registerParameters(5, 1, Types.NVARCHAR, 5000, 0, "");
        registerParameters(6, 1, Types.NVARCHAR, 5000, 0, "");
        registerParameters(7, 1, Types.NVARCHAR, 5000, 0, "");
        registerParameters(8, 1, Types.NVARCHAR, 5000, 0, "");
        registerParameters(9, 1, Types.NVARCHAR, 5000, 0, "");
        registerParameters(10, 1, Types.NVARCHAR, 5000, 0, "");
        registerParameters(11, 1, Types.NVARCHAR, 5000, 0, "");
        registerParameters(12, 1, Types.NVARCHAR, 5000, 0, "");
        registerParameters(13, 1, Types.NVARCHAR, 5000, 0, "");
        registerParameters(14, 1, Types.NVARCHAR, 5000, 0, "");
        registerParameters(15, 1, Types.NVARCHAR, 5000, 0, "");
        registerParameters(16, 1, Types.NVARCHAR, 5000, 0, "");
    }

    public void getExecuteReplyData(ReplyPacket result) throws DBProviderException {
        int paramCount = getParameterCount();
        // Everything after the first three parameters becomes a table type; if getParameterCount
        // reports the sixteen registered in the constructor, this is 16 - 3 = 13 entries, taken
        // from parameters 4 through 16.
        String[] tableTypes = new String [paramCount - 3];
        for (int i = 0; i < paramCount - 3; i++)
            tableTypes[i] = (String) getParameter(i + 4);
        TablesIterator tabIter = m_connection.getProtocolHandler().getTables(
                (String) getParameter(1),
                (String) getParameter(2),
                (String) getParameter(3),
                tableTypes);
        // Installs the wrapper on the statement's result set before the superclass writes the
        // reply.
        m_resultSet.setResultIterator(new CatalogTablesIterator(tabIter));

        super.getSuperReplyData(result);
    }
}
