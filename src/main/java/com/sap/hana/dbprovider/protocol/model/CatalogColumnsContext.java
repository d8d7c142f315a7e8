/*
 * Serves a catalog column listing as if it were a prepared statement. The constructor describes an
 * 18-column result and four string input parameters. At execution the four parameter values are
 * passed to the connection's protocol handler, which returns a ColumnsIterator. The nested
 * iterator adapts it to the result set, mapping each 1-based column index to one ColumnsIterator
 * getter. Data type columns are converted to ODBC codes or names on the way. The iterator is
 * attached to m_resultSet before the superclass fills the reply packet.
 */
package com.sap.hana.dbprovider.protocol.model;

import com.sap.hana.dbprovider.exception.DBProviderException;
import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.dbprovider.protocol.handler.ColumnsIterator;
import com.sap.hana.dbprovider.protocol.handler.ResultIterator;
import com.sap.hana.dbprovider.protocol.parser.ReplyPacket;
import com.sap.hana.dbprovider.util.ODBCTypeMapping;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class CatalogColumnsContext extends PreparedStatementContext {
    
    
    /**
     * Exposes the current row of a ColumnsIterator by column index. Each typed getter accepts only
     * the indexes whose kind matches its type and throws SQLException for any other index.
     */
    class CatalogColumnsIterator implements ResultIterator {

        /**
         * The wrapped source of rows. next and close delegate to it, so every getter reads
         * whichever row it is positioned on.
         */
        ColumnsIterator m_ColIterator;
        
        public CatalogColumnsIterator(ColumnsIterator colIter)
        {
            m_ColIterator = colIter;
        }

        @Override
        public boolean next() throws SQLException {
             return m_ColIterator.next() ;
        }

        @Override
        public void close() throws SQLException {
            m_ColIterator.close() ;
        }

        /**
         * Serves the columns registered with type -9 in the constructor. Column 6 is not stored as
         * text: the server data type is turned into an ODBC type name. Any other index, for
         * example 7, falls through to the exception.
         */
        private String getStringValue(int columnIndex)  throws SQLException {
            switch(columnIndex) {
            case 1: return m_ColIterator.getCatalogName();
            case 2: return m_ColIterator.getSchemaName();
            case 3: return m_ColIterator.getTableName();
            case 4: return m_ColIterator.getColumnName();
            case 6: return ODBCTypeMapping.getODBCTypeName(m_ColIterator.getDataType());
            case 12: return m_ColIterator.getRemarks();
            case 13: return m_ColIterator.getColummDefault();
            case 18: return m_ColIterator.getIsNullableString();
            }
            throw new SQLException("Column " + columnIndex + " is not a character type.");
        }
        
        /**
         * Serves the four columns registered with type 4 in the constructor (7, 8, 16 and 17). A
         * call such as getInt(5) reaches the throw even though column 5 is numeric, because column
         * 5 is a smallint.
         */
        private int getIntValue(int columnIndex)  throws SQLException {
            switch(columnIndex) {
            case 7: return m_ColIterator.getColumnSize();
            case 8: return m_ColIterator.getBufferLength();
            case 16: return m_ColIterator.getCharOctetLength();
            case 17: return m_ColIterator.getOrdinalPosition();
            }
            throw new SQLException("Column " + columnIndex + " is not an integer type.");
        }
        
        /**
         * Serves the columns registered with type 5. Columns 5 and 14 both go through
         * ODBCTypeMapping.getODBCType: column 5 starts from the data type, and column 14 starts
         * from the SQL data type.
         */
        private short getSmallIntValue(int columnIndex)  throws SQLException {
            switch(columnIndex) {
            case 5: return ODBCTypeMapping.getODBCType(m_ColIterator.getDataType());
            case 9: return m_ColIterator.getDecimalDisgits();
            case 10: return m_ColIterator.getNumPrecRadix();
            case 11: return m_ColIterator.getNullable();
            case 14: return ODBCTypeMapping.getODBCType(m_ColIterator.getSQLDataType());
            case 15: return m_ColIterator.getSQLDateTimeSub();
            }
            throw new SQLException("Column " + columnIndex + " is not a character type.");
        }

        
        @Override
        public boolean isNull(int columnIndex) throws SQLException {
            // Only the catalog, remarks and default columns can report null; every other column
            // reports non-null, even when its getter returns null.
            if ((columnIndex == 1 || columnIndex == 12 || columnIndex == 13) && getStringValue(columnIndex) == null ) {
                return true;
            }            
            return false;
        }

        @Override
        public String getString(int columnIndex) throws SQLException {
            return getStringValue(columnIndex);
        }

        @Override
        public short getShort(int columnIndex) throws SQLException {
            return getSmallIntValue(columnIndex) ;
        }

        @Override
        public int getInt(int columnIndex) throws SQLException {
            return getIntValue(columnIndex) ;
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

    /**
     * The registration and parameter setup must happen before execution, because
     * getExecuteReplyData reads parameters 1 to 4 and fills m_resultSet against this result
     * description.
     */
    public CatalogColumnsContext(long id, ConnectionContext cc, String sql) throws ProtocolHandlerException {
        super( id, cc, sql);
        
        ResultContext rsContext = m_connection.createResultContext();
        // The second argument of each registration is a java.sql.Types code: -9 is NVARCHAR, 5 is
        // SMALLINT and 4 is INTEGER. Each index must stay aligned with the getter switch that
        // serves it. A -9 column must be handled in getStringValue, a 5 column in getSmallIntValue
        // and a 4 column in getIntValue, or reading that column throws.
        rsContext.registerOutputColumn(1, -9, 11, 0, "TABLE_CAT","TABLE_COLUMNS_ODBC",null,"TABLE_CAT");
        rsContext.registerOutputColumn(2, -9, 256, 0, "TABLE_SCHEM","TABLE_COLUMNS_ODBC",null,"TABLE_SHEM");
        rsContext.registerOutputColumn(3, -9, 256, 0, "TABLE_NAME","TABLE_COLUMNS_ODBC",null,"TABLE_NAME");
        rsContext.registerOutputColumn(4, -9, 256, 0, "COLUMN_NAME","TABLE_COLUMNS_ODBC",null,"COLUMN_NAME");
        rsContext.registerOutputColumn(5, 5, 5, 0, "DATA_TYPE","TABLE_COLUMNS_ODBC",null,"DATA_TYPE");
        rsContext.registerOutputColumn(6, -9, 16, 0, "TYPE_NAME","TABLE_COLUMNS_ODBC",null,"TYPE_NAME");
        rsContext.registerOutputColumn(7, 4, 10, 0, "COLUMN_SIZE","TABLE_COLUMNS_ODBC",null,"COLUMN_SIZE");
        rsContext.registerOutputColumn(8, 4, 10, 0, "BUFFER_LENGTH","TABLE_COLUMNS_ODBC",null,"BUFFER_LENGTH");
        rsContext.registerOutputColumn(9, 5, 5, 0, "DECIMAL_DIGITS","TABLE_COLUMNS_ODBC",null,"DECIMAL_DIGITS");
        rsContext.registerOutputColumn(10, 5, 5, 0, "NUM_PREC_RADIX","TABLE_COLUMNS_ODBC",null,"NUM_PREC_RADIX");
        rsContext.registerOutputColumn(11, 5, 5, 0, "NULLABLE","TABLE_COLUMNS_ODBC",null,"NULLABLE");
        rsContext.registerOutputColumn(12, -9, 5000, 0, "REMARKS","TABLE_COLUMNS_ODBC",null,"REMARKS");
        rsContext.registerOutputColumn(13, -9, 11, 0, "COLUMN_DEF","TABLE_COLUMNS_ODBC",null,"COLUMN_DEF");
        rsContext.registerOutputColumn(14, 5, 5, 0, "SQL_DATA_TYPE","TABLE_COLUMNS_ODBC",null,"SQL_DATA_TYPE");
        rsContext.registerOutputColumn(15, 5, 5, 0, "SQL_DATETIME_SUB","TABLE_COLUMNS_ODBC",null,"SQL_DATETIME_SUB");
        rsContext.registerOutputColumn(16, 4, 10, 0, "CHAR_OCTET_LENGTH","TABLE_COLUMNS_ODBC",null,"CHAR_OCTET_LENGTH");
        rsContext.registerOutputColumn(17, 4, 10, 0, "ORDINAL_POSITION","TABLE_COLUMNS_ODBC",null,"ORDINAL_POSITION");
        rsContext.registerOutputColumn(18, -9, 5, 0, "IS_NULLABLE","TABLE_COLUMNS_ODBC",null,"IS_NULLABLE");
        addResult( rsContext);
        setCommandType(9);

        // Four NVARCHAR input parameters, numbered 1 to 4. getExecuteReplyData reads them back in
        // this order as the four getColumns arguments.
        registerParameters(1, 1, -9, 5000, 0,""); // TABLE_CAT
        registerParameters(2, 1, -9, 1024, 0,""); // TABLE_SCHEMA
        registerParameters(3, 1, -9, 1024, 0,""); // TABLE_NAME
        registerParameters(4, 1, -9, 1024, 0,"");
   }

    @Override
    public void getExecuteReplyData(ReplyPacket result) throws DBProviderException {

        // Each parameter value is cast to String, so a bound value of any other class fails here
        // with ClassCastException before the protocol handler is called.
        ColumnsIterator colIter = m_connection.getProtocolHandler().
                getColumns((String)getParameter(1), (String)getParameter(2), (String)getParameter(3), (String)getParameter(4));

        // The adapter is installed before getSuperReplyData runs, so the result set already has
        // its row source when the reply structures are filled.
        m_resultSet.setResultIterator(new CatalogColumnsIterator(colIter));
        // Fill structures for all results and parameters
        super.getSuperReplyData(result);
    }
}
