/*
 * Answers a catalog schema query without SQL. The constructor declares five fixed result columns
 * and registers no parameters. At execute time the protocol handler's SchemasIterator is wrapped
 * in an adapter that fills only the first two columns. The inherited reply code then writes the
 * rows.
 */
package com.sap.hana.dbprovider.protocol.model;

import com.sap.hana.dbprovider.exception.DBProviderException;
import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.dbprovider.protocol.handler.ResultIterator;
import com.sap.hana.dbprovider.protocol.handler.SchemasIterator;
import com.sap.hana.dbprovider.protocol.parser.ReplyPacket;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class CatalogSchemasContext extends PreparedStatementContext {
    
    /**
     * Adapts SchemasIterator to ResultIterator; next and close are forwarded, and only catalog and
     * schema names come from the source.
     */
    class CatalogSchemasIterator implements ResultIterator {

        SchemasIterator m_tabIterator;
        
        public CatalogSchemasIterator(SchemasIterator tabIter)
        {
            m_tabIterator = tabIter;
        }

        @Override
        public boolean next() throws SQLException {
             return m_tabIterator.next() ;
        }

        @Override
        public void close() throws SQLException {
            m_tabIterator.close() ;
        }
        
        /**
         * Columns 3–5 are always null, and an index outside 1–5 throws. For example, getString(2)
         * returns the schema name and getString(4) returns null.
         */
        private String getStringValue(int columnIndex)  throws SQLException {
            switch(columnIndex) {
            case 1: return m_tabIterator.getCatalogName() ;
            case 2: return m_tabIterator.getSchemaName() ;
            case 3: return null ;
            case 4: return null ;
            case 5: return null ;
            default: throw new SQLException("Invalid column index " + columnIndex + "." );
            }
        }
        /**
         * Nullness is derived by fetching the value, so columns 3–5 always report null and an
         * invalid index throws here as well.
         */
        @Override
        public boolean isNull(int columnIndex) throws SQLException {
            return getStringValue(columnIndex) == null;
        }

        @Override
        public String getString(int columnIndex) throws SQLException {
            return getStringValue(columnIndex);
        }

        /**
         * Numeric, binary and date getters return 0 or null whatever the index, since every
         * registered column is character data.
         */
        @Override
        public short getShort(int columnIndex) throws SQLException {
            return 0;
        }

        @Override
        public int getInt(int columnIndex) throws SQLException {
            return 0;
        }

        @Override
        public long getLong(int columnIndex) throws SQLException {
            return 0;
        }

        @Override
        public float getFloat(int columnIndex) throws SQLException {
            return 0;
        }

        @Override
        public double getDouble(int columnIndex) throws SQLException {
            return 0;
        }

        @Override
        public byte getByte(int columnIndex) throws SQLException {
            return 0;
        }

        @Override
        public byte[] getBytes(int columnIndex) throws SQLException {
            return null;
        }

        @Override
        public Date getDate(int columnIndex) throws SQLException {
            return null;
        }

        @Override
        public Time getTime(int columnIndex) throws SQLException {
            return null;
        }

        @Override
        public Timestamp getTimestamp(int columnIndex) throws SQLException {
            return null;
        }

        @Override
        public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
            return null;
        }

        @Override
        public void setFetchSize(int rows) throws SQLException {
        }

    }

    public CatalogSchemasContext(long id, ConnectionContext cc, String sql) throws ProtocolHandlerException  {
        super( id, cc, sql);

        // Column order fixes result positions 1–5, which getStringValue relies on.
        ResultContext rsContext = m_connection.createResultContext();
        rsContext.registerOutputColumn(1, -9, 11, 0, "TABLE_CAT","TABLE_COLUMNS_ODBC",null,"TABLE_CAT");
        rsContext.registerOutputColumn(2, -9, 256, 0, "TABLE_SCHEM","TABLE_COLUMNS_ODBC",null,"TABLE_SCHEM");
        rsContext.registerOutputColumn(3, -9, 256, 0, "TABLE_NAME","TABLE_COLUMNS_ODBC",null,"TABLE_NAME");
        rsContext.registerOutputColumn(4, -9, 21, 0, "TABLE_TYPE","TABLE_COLUMNS_ODBC",null,"TABLE_TYPE");
        rsContext.registerOutputColumn(5, -9, 5000, 0, "REMARKS","TABLE_COLUMNS_ODBC",null,"REMARKS");

        addResult( rsContext);
        setCommandType(9);
    }

    @Override
    public void getExecuteReplyData(ReplyPacket result) throws DBProviderException {
        
        // No parameters are read; every execute asks the handler for the complete schema list.
        SchemasIterator tabIter = m_connection.getProtocolHandler().getSchemas() ;
        
        // Set before the inherited reply code runs, because that code pulls rows through this
        // iterator.
        m_resultSet.setResultIterator(new CatalogSchemasIterator(tabIter));
     
        // Fill structures for all results and parameters
        super.getSuperReplyData(result);
    }
}
