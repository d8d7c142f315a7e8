/*
 * Presents a text file as a two-column result set: column 1 is the one-based line number and
 * column 2 is the line text. The constructor opens the file, and each next() call reads one line
 * and stores it along with the running count. The typed getters read those two fields for the
 * current row, so they are meaningful only after next() has returned true. getString(2) and
 * getInt(1) are the only supported reads; every other getter or column throws SQLException.
 */
package com.sap.hana.dbprovider.protocol.handler.impl;

import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.dbprovider.protocol.handler.ResultIterator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class FileResultIterator implements ResultIterator
{
   /**
    * One row per result column, in column order; the 5000 in the second row matches the length
    * next() cuts each line to.
    */
   private static Object[][] m_resultMetaData = new Object[][] {
         { new Integer(4), new Integer(4), new Integer(0), "LINE_NUMBER", "SYSTEM", "", "LINE_NUMBER" },
         { new Integer(12), new Integer(5000), new Integer(0), "LINE", "SYSTEM", "", "LINE" } };

   /**
    * Returns the shared static array itself, so a caller that changes it changes the metadata seen
    * by every caller.
    */
   public static Object[][] getResultMetaData()
   {
      return m_resultMetaData;
   }

   /**
    * Count of lines read so far, which is also the line number of the current row.
    */
   private int m_rowCnt = 0;
   private BufferedReader m_file;
   private String m_line = null;

   public FileResultIterator(File file) throws ProtocolHandlerException
   {
      try
      {
         m_file = new BufferedReader(new FileReader(file));
      }
      catch (FileNotFoundException e)
      {
         // The message carries the absolute path so it shows exactly where the file was looked
         // for.
         throw new ProtocolHandlerException("Couldn't find file " + file.getAbsolutePath() + ". " + e.toString(), false);
      }

   }

   @Override
   public boolean next() throws SQLException
   {
      try
      {
         // readLine strips the line terminator and returns null at end of file, which also leaves
         // m_line null so isNull reports true afterwards.
         if ((m_line = m_file.readLine()) != null)
         {
            // Longer lines are cut, so a 6200-character line yields only its first 5000
            // characters.
            if (m_line.length() > 5000)
               m_line = m_line.substring(0, 5000);
            m_rowCnt++;
            return true;
         }

         // At end of file the reader is closed here, once the last line has been consumed.
         m_file.close();
         return false;
      }
      catch (IOException e)
      {
         // m_rowCnt + 1 is the number of the line whose read failed, e.g. 8 after seven successful
         // reads.
         throw new SQLException("Couldn't read from file line " + (m_rowCnt + 1) + ". " + e.toString());
      }
   }

   @Override
   public void close() throws SQLException
   {
   }

   @Override
   public boolean isNull(int colNumber) throws SQLException
   {
      // Checks only the current line, whatever column is asked, so before the first next() or
      // after the end both columns report null.
      return (m_line == null);
   }

   @Override
   public String getString(int colNumber) throws SQLException
   {
      if (colNumber == 2)
         return m_line;

      throw new SQLException("Conversion not supported for columnindex " + colNumber);
   }

   @Override
   public short getShort(int colNumber) throws SQLException
   {
      throw new SQLException("Conversion not supported for columnindex " + colNumber);
   }

   @Override
   public int getInt(int colNumber) throws SQLException
   {
      // Gives the one-based line number, e.g. 3 after the third successful next().
      if (colNumber == 1)
         return m_rowCnt;

      throw new SQLException("Conversion not supported for columnindex " + colNumber);
   }

   @Override
   public long getLong(int colNumber) throws SQLException
   {
      throw new SQLException("Conversion not supported for columnindex " + colNumber);
   }

   @Override
   public float getFloat(int colNumber) throws SQLException
   {
      throw new SQLException("Conversion not supported for columnindex " + colNumber);
   }

   @Override
   public double getDouble(int colNumber) throws SQLException
   {
      throw new SQLException("Conversion not supported for columnindex " + colNumber);
   }

   @Override
   public byte getByte(int colNumber) throws SQLException
   {
      throw new SQLException("Conversion not supported for columnindex " + colNumber);
   }

   @Override
   public byte[] getBytes(int colNumber) throws SQLException
   {
      throw new SQLException("Conversion not supported for columnindex " + colNumber);
   }

   @Override
   public Date getDate(int colNumber) throws SQLException
   {
      throw new SQLException("Conversion not supported for columnindex " + colNumber);
   }

   @Override
   public Time getTime(int colNumber) throws SQLException
   {
      throw new SQLException("Conversion not supported for columnindex " + colNumber);
   }

   @Override
   public Timestamp getTimestamp(int colNumber) throws SQLException
   {
      throw new SQLException("Conversion not supported for columnindex " + colNumber);
   }

   @Override
   public BigDecimal getBigDecimal(int colNumber) throws SQLException
   {
      throw new SQLException("Conversion not supported for columnindex " + colNumber);
   }

   /**
    * No effect; lines are always read one per next() call.
    */
   @Override
   public void setFetchSize(int size) throws SQLException
   {
   }
}
