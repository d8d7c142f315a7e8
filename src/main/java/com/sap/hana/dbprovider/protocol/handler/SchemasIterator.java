package com.sap.hana.dbprovider.protocol.handler;

import java.sql.SQLException;

/**
 * Forward-only cursor over schema rows. Call next before the getters.
 */
public interface SchemasIterator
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
}
