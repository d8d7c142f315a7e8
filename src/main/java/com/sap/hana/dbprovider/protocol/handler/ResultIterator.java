package com.sap.hana.dbprovider.protocol.handler;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Interface for interaction with an iterator which simulates parsing of a data
 * row and returning data elements in it <br>
 */
public interface ResultIterator
{
   /**
    * Returns true if there is another row in the current results rows<br>
    * 
    * @throws SQLException
    * 
    */
   boolean next() throws SQLException;

   /**
    * Close the current result set<br>
    * 
    * @throws SQLException
    * 
    */
   void close() throws SQLException;

   /**
    * Checks if the element in the current row is null<br>
    * 
    * @param colNumber the column number
    * @return true if the element is null
    * @throws SQLException
    * 
    */
   boolean isNull(int colNumber) throws SQLException;

   /**
    * Returns the given column of the current row as a string<br>
    * 
    * @param colNumber The column number
    * @return String representation
    * @throws SQLException
    * 
    */
   String getString(int colNumber) throws SQLException;

   /**
    * Returns the given column of the current row as a short if it can be cast
    * 
    * @param colNumber The column number
    * @return the column value
    * @throws SQLException
    * 
    */
   short getShort(int colNumber) throws SQLException;

   /**
    * Returns the given column of the current row as a int if it can be cast
    * 
    * @param colNumber The column number
    * @return the column value
    * @throws SQLException
    * 
    */
   int getInt(int colNumber) throws SQLException;

   /**
    * Returns the given column of the current row as a long if it can be cast
    * 
    * @param colNumber The column number
    * @return the column value
    * @throws SQLException
    * 
    */
   long getLong(int colNumber) throws SQLException;

   /**
    * Returns the given column of the current row as a float if it can be cast
    * 
    * @param colNumber The column number
    * @return the column value
    * @throws SQLException
    * 
    */
   float getFloat(int colNumber) throws SQLException;

   /**
    * Returns the given column of the current row as a double if it can be cast
    * 
    * @param colNumber The column number
    * @return the column value
    * @throws SQLException
    * 
    */
   double getDouble(int colNumber) throws SQLException;

   /**
    * Returns the given column of the current row as a byte if it can be cast
    * 
    * @param colNumber The column number
    * @return the column value
    * @throws SQLException
    * 
    */
   byte getByte(int colNumber) throws SQLException;

   /**
    * Returns the given column of the current row as an array of bytes if it can be cast
    * 
    * @param colNumber The column number
    * @return the column value
    * @throws SQLException
    * 
    */
   byte[] getBytes(int colNumber) throws SQLException;

   /**
    * Returns the given column of the current row as SQL Date if it can be cast
    * 
    * @param colNumber The column number
    * @return the column value
    * @throws SQLException
    * 
    */
   Date getDate(int colNumber) throws SQLException;

   /**
    * Returns the given column of the current row as SQL Time if it can be cast
    * 
    * @param colNumber The column number
    * @return the column value
    * @throws SQLException
    * 
    */
   Time getTime(int colNumber) throws SQLException;

   /**
    * Returns the given column of the current row as SQL Timestamp if it can be cast
    * 
    * @param colNumber The column number
    * @return the column value
    * @throws SQLException
    * 
    */
   Timestamp getTimestamp(int colNumber) throws SQLException;

   /**
    * Returns the given column of the current row as a BigDecimal if it can
    * be cast
    * 
    * @param colNumber The column number
    * @return the column value
    * @throws SQLException
    * 
    */
   BigDecimal getBigDecimal(int colNumber) throws SQLException;

   /**
    * Hint only; implementations may ignore it.
    */
   void setFetchSize(int size) throws SQLException;
}
