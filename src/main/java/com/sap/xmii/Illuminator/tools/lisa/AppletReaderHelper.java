/*
 * Decodes a binary query-result stream for an IDataConsumer. The lifecycle and typed-value calls
 * are forwarded unchanged, while processMetaData and printData first read column descriptors and
 * single values from a DataInputStream. processMetaData has to run before the values of its
 * dataset, because the type codes it returns decide how many bytes each printData call reads.
 * Start and end times are formatted with the date format set beforehand and kept for the getters,
 * and fatal errors are logged and latched for HadError. IOExceptions during decoding are
 * swallowed, so a short stream gives partial output rather than an exception.
 */
package com.sap.xmii.Illuminator.tools.lisa;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.MetaDataUtilities;

import java.io.DataInputStream;
import java.io.IOException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class AppletReaderHelper implements IReaderHelper {
   private IDataConsumer consumerImpl;
   /**
    * Stays null until setDateFormat is called, and a null argument there is stored as an empty
    * string.
    */
   private String strDateFormat;
   private boolean bTrace;
   /**
    * Set by handleFatalError and never cleared within this class, so HadError reports any error
    * since construction.
    */
   private boolean bHadError = false;
   /**
    * Both hold an empty string when handleTimes received zero for that time.
    */
   private String strStart;
   private String strEnd;

   public AppletReaderHelper(IDataConsumer consumer) {
      this.consumerImpl = consumer;
   }

   public void setDateFormat(String strNew) {
      if (strNew == null) {
         this.strDateFormat = "";
      } else {
         this.strDateFormat = strNew;
      }

   }

   public void setTrace(boolean newVal) {
      this.bTrace = newVal;
   }

   public String getStartDate() {
      return this.strStart;
   }

   public String getEndDate() {
      return this.strEnd;
   }

   /**
    * Zero means no time, so handleTimes(0, t) leaves strStart as "" and formats only the end time.
    */
   public void handleTimes(long startdate, long enddate) {
      if (startdate != 0L) {
         this.strStart = TimeUtil.timeToFormattedString(startdate, this.strDateFormat);
      } else {
         this.strStart = "";
      }

      if (enddate != 0L) {
         this.strEnd = TimeUtil.timeToFormattedString(enddate, this.strDateFormat);
      } else {
         this.strEnd = "";
      }

   }

   /**
    * Messages are dropped unless tracing was enabled with setTrace(true).
    */
   public void handleMessage(String msg) {
      if (this.bTrace) {
         ConsoleLogger.log("INFO: " + msg);
      }

   }

   public void handleFatalError(String error) {
      ConsoleLogger.error(error);
      this.bHadError = true;
   }

   public boolean HadError() {
      return this.bHadError;
   }

   /**
    * Each column is read as name, source and description (UTF), then an int type code, then min
    * and max doubles, in that order. If reading fails partway, no metadata reaches the consumer,
    * but the types read so far are still returned. For example, with ColSize 3 and a failure at
    * column 1's min, two codes come back.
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
            // The count is updated as soon as the type is stored, so a type is returned even when
            // its column's range doubles are not read.
            count = i + 1;
            double min = stream.readDouble();
            double max = stream.readDouble();
            MetaData MD = new MetaData(name);
            MD.setSourceColumn(source);
            MD.setColumnDescription(desc);
            int iType = iTypes[i];
            MD.setSQLDataType(iType);
            // The wire type code serves as both the SQL and the internal data type.
            MD.setInternalDataType(iType);
            MD.setMinRange(min);
            MD.setMaxRange(max);
            AMetaData.addElement(MD);
         }

         MetaData[] mydata = MetaDataUtilities.convertMetaData(AMetaData);
         this.ProcessMetaData(mydata);
      } catch (IOException e) {
         ;
      }

      // Trims the spare capacity left by setType, e.g. a capacity-4 array holding 3 types becomes
      // length 3.
      return Arrays.copyOf(iTypes, count);
   }

   /**
    * Grows to at least index + 1 and otherwise doubles. Indexes 0, 1 and 2 give lengths 1, 2 and
    * 4.
    */
   private static int[] setType(int[] types, int index, int value) {
      if (index >= types.length) {
         types = Arrays.copyOf(types, Math.max(index + 1, types.length * 2));
      }
      types[index] = value;
      return types;
   }

   /**
    * The type code fixes the width read, such as 4 bytes for INTEGER or 8 for BIGINT. Any unlisted
    * code reads a length-prefixed UTF string, so a wrong code misaligns every later read.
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
         case Types.DATE:
         case Types.TIME:
         case Types.TIMESTAMP:
            long ltime = stream.readLong();
            // Every value above Long.MIN_VALUE is forwarded as read, and Long.MIN_VALUE itself
            // reaches the consumer through the else branch.
            if (ltime > Long.MIN_VALUE) {
               this.PrintTimestamp(ltime);
            } else {
               this.PrintTimestamp(Long.MIN_VALUE);
            }
            break;
         default:
            String tvalue = stream.readUTF();
            this.PrintString(tvalue);
         }
      } catch (IOException e) {
         ;
      }

   }

   public void QueryBegin() {
      this.consumerImpl.QueryBegin();
   }

   public void DataBegin() {
      this.consumerImpl.DataBegin();
   }

   public void DatasetStart() {
      this.consumerImpl.DatasetStart();
   }

   public void DatasetEnd() {
      this.consumerImpl.DatasetEnd();
   }

   public void DataEnd() {
      this.consumerImpl.DataEnd();
   }

   public void QueryComplete() {
      this.consumerImpl.QueryComplete();
   }

   public void QueryError(String strError) {
      this.consumerImpl.QueryError(strError);
   }

   public void ProcessMetaData(MetaData[] metaData) {
      this.consumerImpl.ProcessMetaData(metaData);
   }

   public void PrintByte(byte value) {
      this.consumerImpl.PrintByte(value);
   }

   public void PrintInteger(int value) {
      this.consumerImpl.PrintInteger(value);
   }

   public void PrintFloat(float value) {
      this.consumerImpl.PrintFloat(value);
   }

   public void PrintDouble(double value) {
      this.consumerImpl.PrintDouble(value);
   }

   public void PrintLong(long value) {
      this.consumerImpl.PrintLong(value);
   }

   public void PrintTimestamp(long value) {
      this.consumerImpl.PrintTimestamp(value);
   }

   public void PrintString(String text) {
      this.consumerImpl.PrintString(text);
   }

   public void PrintText(String text) {
      this.consumerImpl.PrintText(text);
   }

   // Shifts the time by the zone's raw offset, plus one hour when daylight time applies.
   public long adjustDate(long lDate, TimeZone tz) {
      long TimeZoneOffset = (long)tz.getRawOffset();
      // The daylight check uses the instant shifted back by the raw offset, not the raw input.
      if (tz.useDaylightTime() && tz.inDaylightTime(new Date(lDate - (long)tz.getRawOffset()))) {
         TimeZoneOffset += 3600000L;
      }

      // For a zone with raw offset 3600000 that is in daylight time, lDate 36000000 becomes
      // 36000000 - 7200000 = 28800000.
      return lDate - TimeZoneOffset;
   }

   /**
    * The cached time is ignored.
    */
   public void handleQueryCaching(long cachedTime) {
   }
}
