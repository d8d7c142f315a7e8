/*
 * Answers a catalog table-type query with a fixed list built in memory. The result layout has five
 * columns, and only TABLE_TYPE is filled; nothing is read from parameters or the protocol handler.
 */
package com.sap.hana.dbprovider.protocol.model;

import com.sap.hana.dbprovider.exception.DBProviderException;
import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.dbprovider.protocol.handler.impl.ArrayResultIterator;
import com.sap.hana.dbprovider.protocol.parser.ReplyPacket;

public class CatalogTableTypesContext extends PreparedStatementContext {

    public CatalogTableTypesContext(long id, ConnectionContext cc, String sql) throws ProtocolHandlerException  {
        super( id, cc, sql);

        ResultContext rsContext = m_connection.createResultContext();
        rsContext.registerOutputColumn(1, -9, 10, 0, "TABLE_CAT","TABLE_TYPES_ODBC",null,"TABLE_CAT");
        rsContext.registerOutputColumn(2, -9, 128, 0, "TABLE_SCHEM","TABLE_TYPES_ODBC",null,"TABLE_SCHEM");
        rsContext.registerOutputColumn(3, -9, 256, 0, "TABLE_NAME","TABLE_TYPES_ODBC",null,"TABLE_NAME");
        rsContext.registerOutputColumn(4, -9, 20, 0, "TABLE_TYPE","TABLE_TYPES_ODBC",null,"TABLE_TYPE");
        rsContext.registerOutputColumn(5, -9, 1024, 0, "REMARKS","TABLE_TYPES_ODBC",null,"REMARKS");
        
        addResult( rsContext);
        setCommandType(9);
    }

    /**
     * Each execute builds the same five rows: SYNONYM, SYSTEM TABLE, TABLE, VIEW and USER DEFINED,
     * in that order, with null in the other four columns.
     */
    @Override
    public void getExecuteReplyData(ReplyPacket result) throws DBProviderException {
        
        // Default table types
        Object[][] rows = new Object[][] {{null,null,null,"SYNONYM",null} ,
                                            {null,null,null,"SYSTEM TABLE",null} ,
                                            {null,null,null,"TABLE",null} ,
                                            {null,null,null,"VIEW",null} ,
                                            {null,null,null,"USER DEFINED",null} };
        // Each row array holds five entries, one per registered result column; the iterator must
        // be set before the inherited reply code reads it.
        m_resultSet.setResultIterator(new ArrayResultIterator(rows));
     
        // Fill structures for all results and parameters
        super.getSuperReplyData(result);
    }


}
