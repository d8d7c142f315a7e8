/*
 * Serves rows held in memory as a result iterator: a cursor index walks the outer array, and each
 * getter casts the element at the requested column of the current row. Columns are 1-based, so
 * column n reads index n - 1.
 */
package com.sap.hana.dbprovider.protocol.handler.impl;

import com.sap.hana.dbprovider.protocol.handler.ResultIterator;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class ArrayResultIterator implements ResultIterator
{

   @Override
   public void setFetchSize(int size) throws SQLException
   {
      // NO-Op
   }

   /**
    * Starts at -1 so the first next moves to row 0; any getter called before that indexes row -1
    * and throws ArrayIndexOutOfBoundsException.
    */
   int m_rowCnt = -1;
   Object[][] m_row;

   public ArrayResultIterator(Object[][] row)
   {
      m_row = row;
   }

   @Override
   public boolean next() throws SQLException
   {
      // With two rows, calls return true (index 0), true (index 1), then false at index 2. The
      // index keeps growing on later calls, and an empty array gives false at once.
      if (++m_rowCnt < m_row.length)
         return true;

      return false;
   }

   @Override
   public void close() throws SQLException
   {
   }

   @Override
   public boolean isNull(int colNumber) throws SQLException
   {
      if (m_row[m_rowCnt][colNumber - 1] == null)
         return true;

      return false;
   }

   @Override
   public String getString(int colNumber) throws SQLException
   {
      return (String) m_row[m_rowCnt][colNumber - 1];
   }

   @Override
   public short getShort(int colNumber) throws SQLException
   {
      // The cast needs an element of exactly the boxed type, so an Integer here throws
      // ClassCastException. A null element throws NullPointerException when unboxed, so check
      // isNull first.
      return (Short) m_row[m_rowCnt][colNumber - 1];
   }

   @Override
   public int getInt(int colNumber) throws SQLException
   {
      return (Integer) m_row[m_rowCnt][colNumber - 1];
   }

   @Override
   public long getLong(int colNumber) throws SQLException
   {
      return (Long) m_row[m_rowCnt][colNumber - 1];
   }

   @Override
   public float getFloat(int colNumber) throws SQLException
   {
      return (Float) m_row[m_rowCnt][colNumber - 1];
   }

   @Override
   public double getDouble(int colNumber) throws SQLException
   {
      return (Double) m_row[m_rowCnt][colNumber - 1];
   }

   @Override
   public byte getByte(int colNumber) throws SQLException
   {
      return (Byte) m_row[m_rowCnt][colNumber - 1];
   }

   @Override
   public byte[] getBytes(int colNumber) throws SQLException
   {
      return (byte[]) m_row[m_rowCnt][colNumber - 1];
   }

   @Override
   public Date getDate(int colNumber) throws SQLException
   {
      return (Date) m_row[m_rowCnt][colNumber - 1];
   }

   @Override
   public Time getTime(int colNumber) throws SQLException
   {
      return (Time) m_row[m_rowCnt][colNumber - 1];
   }

   @Override
   public Timestamp getTimestamp(int colNumber) throws SQLException
   {
      return (Timestamp) m_row[m_rowCnt][colNumber - 1];
   }

   @Override
   public BigDecimal getBigDecimal(int colNumber) throws SQLException
   {
      return (BigDecimal) m_row[m_rowCnt][colNumber - 1];
   }
}
