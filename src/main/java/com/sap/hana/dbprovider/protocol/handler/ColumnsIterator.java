/*
 * Declares a forward-only cursor over column metadata: next moves to the following row, and the
 * getters read that row's catalog, schema, table, column name, type, size, nullability, default
 * and position values. AdminProtocolHandler.getColumns returns an implementation built from an
 * array holding one empty row.
 */
package com.sap.hana.dbprovider.protocol.handler;

import java.sql.SQLException;

public interface ColumnsIterator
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

   /**
    * No getter takes an index, so each reads the row that the last next call returning true moved
    * to; close ends the iteration.
    */
   String getCatalogName() throws SQLException;

   String getSchemaName() throws SQLException;

   String getTableName() throws SQLException;

   String getColumnName() throws SQLException;

   short getDataType() throws SQLException;

   String getDataTypeName() throws SQLException;

   int getColumnSize() throws SQLException;

   int getBufferLength() throws SQLException;

   short getDecimalDisgits() throws SQLException;

   short getNumPrecRadix() throws SQLException;

   short getNullable() throws SQLException;

   String getRemarks() throws SQLException;

   String getColummDefault() throws SQLException;

   short getSQLDataType() throws SQLException;

   short getSQLDateTimeSub() throws SQLException;

   int getCharOctetLength() throws SQLException;

   int getOrdinalPosition() throws SQLException;

   String getIsNullableString() throws SQLException;

}
