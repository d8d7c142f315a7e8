package com.sap.hana.dbprovider.protocol.handler;

import java.sql.SQLException;

/**
 * Forward-only cursor over table rows. Call next before the getters; table type and remarks come
 * from the current row.
 */
public interface TablesIterator
{
   /**
    * Returns true if the statement has another result<br>
    * 
    * @throws SQLException
    * 
    */
   boolean next() throws SQLException;

   /**
    * Closes the current result set<br>
    * 
    * @throws SQLException
    * 
    */
   void close() throws SQLException;

   String getCatalogName() throws SQLException;

   String getSchemaName() throws SQLException;

   String getTableName() throws SQLException;

   String getTableTypeName() throws SQLException;

   String getRemarks() throws SQLException;
}
