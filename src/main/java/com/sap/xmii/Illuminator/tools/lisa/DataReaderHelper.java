/*
 * Decodes the binary query-result stream for an IDataConsumer and records side data in a
 * QueryData. Times (unless date processing is off), messages and the cache time go to QueryData,
 * fatal errors go to ErrorHandler, and lifecycle and value events pass straight to the builder.
 * processMetaData reads the column descriptors, forwards them and returns their type codes.
 * printData takes one of those codes per call to read and forward one value. adjustDate applies no
 * time-zone shift.
 */
package com.sap.xmii.Illuminator.tools.lisa;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.MetaDataUtilities;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.sql.Types;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.Vector;

public class DataReaderHelper implements IReaderHelper {
   private static final Logger LOG = new Logger(DataReaderHelper.class);
   private IDataConsumer builder;
   private QueryData data;
   /**
    * Defaults to true, which the two-argument constructor keeps.
    */
   private boolean bProcessIncomingDates = true;

   public DataReaderHelper(IDataConsumer builder, QueryData data) {
      this.data = data;
      this.builder = builder;
   }

   public DataReaderHelper(IDataConsumer builder, QueryData data, boolean processDateFlag) {
      this.data = data;
      this.builder = builder;
      this.bProcessIncomingDates = processDateFlag;
   }

   /**
    * When date processing is off, the times are still read by the caller but are not stored.
    */
   public void handleTimes(long startdate, long enddate) {
      if (this.bProcessIncomingDates) {
         this.data.getQueryTimes().setQueryTimes(startdate, enddate);
      }

   }

   public void handleMessage(String msg) {
      this.data.getMessageStore().addMessage(msg);
   }

   public void handleFatalError(String error) {
      ErrorHandler.handleError(this, error, null);
   }

   /**
    * The per-column order is three UTF strings, an int type code, then min and max doubles. An
    * IOException is logged, the metadata is not forwarded, and the types read so far are returned.
    */
   public int[] processMetaData(int ColSize, DataInputStream stream) {
      Vector AMetaData = new Vector();
      int[] iTypes = new int[0];
      int count = 0;

      try {
         for(int i = 0; i < ColSize; ++i) {
            String name = stream.readUTF();
            String source = stream.readUTF();
            String desc = stream.readUTF();
            iTypes = setType(iTypes, i, stream.readInt());
            // Counting right after the type means a column whose range doubles failed to read is
            // still included in the result.
            count = i + 1;
            double min = stream.readDouble();
            double max = stream.readDouble();
            MetaData MD = new MetaData(name);
            MD.setSourceColumn(source);
            MD.setColumnDescription(desc);
            int iType = iTypes[i];
            MD.setSQLDataType(iType);
            MD.setInternalDataType(iType);
            MD.setMinRange(min);
            MD.setMaxRange(max);
            AMetaData.addElement(MD);
         }

         MetaData[] mydata = MetaDataUtilities.convertMetaData(AMetaData);
         this.ProcessMetaData(mydata);
      } catch (IOException e) {
         LOG.error("ERROR during metadata processing " + e.getMessage());
      }

      // Drops setType's spare capacity, e.g. 3 types in a length-4 array become a length-3 result.
      return Arrays.copyOf(iTypes, count);
   }

   /**
    * Grows to at least index + 1 and otherwise doubles, giving lengths 1, 2 and 4 for indexes 0, 1
    * and 2.
    */
   private static int[] setType(int[] types, int index, int value) {
      if (index >= types.length) {
         types = Arrays.copyOf(types, Math.max(index + 1, types.length * 2));
      }
      types[index] = value;
      return types;
   }

   /**
    * Reads one value whose width depends on the type code and forwards it. A read failure is
    * logged as fatal and passed to ErrorHandler, rather than only logged as in processMetaData.
    */
   public void printData(int iType, DataInputStream stream) {
      try {
         switch(iType) {
         case Types.BIT:
         case Types.TINYINT:
         case Types.INTEGER:
         case Types.SMALLINT:
            int ivalue = stream.readInt();
            this.PrintInteger(ivalue);
            break;
         case Types.BIGINT:
            long lvalue = stream.readLong();
            this.PrintLong(lvalue);
            break;
         case Types.BINARY:
            byte bvalue = stream.readByte();
            this.PrintByte(bvalue);
            break;
         case Types.NUMERIC:
         case Types.DECIMAL:
         case Types.DOUBLE:
            double dvalue = stream.readDouble();
            this.PrintDouble(dvalue);
            break;
         case Types.FLOAT:
         case Types.REAL:
            float fvalue = stream.readFloat();
            this.PrintFloat(fvalue);
            break;
         // BOOLEAN arrives as a 4-byte int and reaches the builder as an integer.
         case Types.BOOLEAN:
            this.PrintInteger(stream.readInt());
            break;
         case Types.DATE:
         case Types.TIME:
         case Types.TIMESTAMP:
            long ltime = stream.readLong();
            // Every value above Long.MIN_VALUE is forwarded as read, and Long.MIN_VALUE itself is
            // forwarded through the else branch.
            if (ltime > Long.MIN_VALUE) {
               this.PrintTimestamp(ltime);
            } else {
               this.PrintTimestamp(Long.MIN_VALUE);
            }
            break;
         // Any code not matched above is read as a length-prefixed UTF string, so an unexpected
         // code misaligns later reads.
         default:
            String tvalue = stream.readUTF();
            this.PrintString(tvalue);
         }
      } catch (IOException ex) {
         LOG.fatal(ex);
         ErrorHandler.handleError(this, ex);
      }

   }

   public void QueryBegin() {
      this.builder.QueryBegin();
   }

   public void DataBegin() {
      this.builder.DataBegin();
   }

   public void DatasetStart() {
      this.builder.DatasetStart();
   }

   public void DatasetEnd() {
      this.builder.DatasetEnd();
   }

   public void DataEnd() {
      this.builder.DataEnd();
   }

   public void QueryComplete() {
      this.builder.QueryComplete();
   }

   public void QueryError(String strError) {
      this.builder.QueryError(strError);
   }

   public void ProcessMetaData(MetaData[] metaData) {
      this.builder.ProcessMetaData(metaData);
   }

   public void PrintByte(byte value) {
      this.builder.PrintByte(value);
   }

   public void PrintInteger(int value) {
      this.builder.PrintInteger(value);
   }

   public void PrintFloat(float value) {
      this.builder.PrintFloat(value);
   }

   public void PrintDouble(double value) {
      this.builder.PrintDouble(value);
   }

   public void PrintLong(long value) {
      this.builder.PrintLong(value);
   }

   public void PrintTimestamp(long value) {
      this.builder.PrintTimestamp(value);
   }

   public void PrintString(String text) {
      this.builder.PrintString(text);
   }

   public void PrintText(String text) {
      this.builder.PrintText(text);
   }

   /**
    * The time zone is ignored and the date is returned unchanged.
    */
   public long adjustDate(long lDate, TimeZone tz) {
      return lDate;
   }

   /**
    * Stores the cache time on the QueryData supplied at construction.
    */
   public void handleQueryCaching(long cachedTime) {
      this.data.setCachedTime(cachedTime);
   }
}
