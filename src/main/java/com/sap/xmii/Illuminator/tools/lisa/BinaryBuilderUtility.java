/*
 * Reads the same binary result stream into plain text. read consumes a status int and two times,
 * then each dataset: column count, metadata, and rows while the row flag is 1. It appends each
 * value's string form with no separator, then endRow after each row and endData after each
 * dataset. processMetaData only skips descriptors and keeps the type codes that printData uses to
 * choose each value's width. Trailing messages are read and discarded according to the sign of the
 * status.
 */
package com.sap.xmii.Illuminator.tools.lisa;

import java.io.DataInputStream;
import java.io.IOException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Date;

public class BinaryBuilderUtility {
   public BinaryBuilderUtility() {
   }

   /**
    * IOExceptions stop reading and the text built so far is returned, while other exceptions
    * propagate. For example, an INTEGER 5 and a VARCHAR "x" in one row with endRow "\n" give
    * "5x\n".
    */
   public static StringBuffer read(DataInputStream clientReceive, String endRow, String endData) throws Exception {
      StringBuffer buffer = new StringBuffer();

      try {
         int status = clientReceive.readInt();
         // start and end dates are not used here
         clientReceive.readLong();
         clientReceive.readLong();
         byte rsFlag = clientReceive.readByte();
         int colnum = 0;

         // a flag byte of 1 precedes each dataset and each row
         while(rsFlag == 1) {
            colnum = clientReceive.readInt();

            int[] iType = processMetaData(colnum, clientReceive);
            // Rows continue while the flag byte is 1. Any other value ends the dataset, and then
            // the next dataset flag is read.
            for(byte dsFlag = clientReceive.readByte(); dsFlag == 1; dsFlag = clientReceive.readByte()) {
               for(int i = 0; i < colnum; ++i) {
                  buffer.append(printData(iType[i], clientReceive));
               }

               buffer.append(endRow);
            }

            buffer.append(endData);
            rsFlag = clientReceive.readByte();
         }

         // A negative status is followed by an int and a string, a positive one by a message count
         // and that many strings, and zero by nothing.
         if (status < 0) {
            clientReceive.readInt();
            clientReceive.readUTF();
         } else if (status > 0) {
            int MsgNum = clientReceive.readInt();
            if (MsgNum > 0) {
               for(int i = 0; i < MsgNum; ++i) {
                  clientReceive.readUTF();
               }
            }
         }
      } catch (IOException e) {
         ;
      }

      return buffer;
   }

   public static String printData(int iType, DataInputStream stream) {
      try {
         switch(iType) {
         case Types.BIT:
         case Types.TINYINT:
         case Types.INTEGER:
         case Types.SMALLINT:
            int ivalue = stream.readInt();
            return String.valueOf(ivalue);
         case Types.BIGINT:
            long lvalue = stream.readLong();
            return String.valueOf(lvalue);
         // The single byte is decoded as UTF-8, so a byte above 0x7F is not a whole sequence and
         // becomes the replacement character.
         case Types.BINARY:
            byte bvalue = stream.readByte();
            byte[] bva = new byte[1];
            bva[0] = bvalue;
            return new String(bva, "UTF-8");
         case Types.NUMERIC:
         case Types.DECIMAL:
         case Types.DOUBLE:
            double dvalue = stream.readDouble();
            return String.valueOf(dvalue);
         case Types.FLOAT:
         case Types.REAL:
            float fvalue = stream.readFloat();
            return String.valueOf(fvalue);
         case Types.DATE:
         case Types.TIME:
         case Types.TIMESTAMP:
            long ltime = stream.readLong();
            // Date.toString renders in the JVM default time zone, so the same stream can give
            // different text on different hosts.
            Date tvalue = new Date(ltime);
            return tvalue.toString();
         default:
            String strValue = stream.readUTF();
            return strValue;
         }
      } catch (IOException e) {
         // A failed read adds an empty value to the buffer instead of ending the row.
         return "";
      }
   }

   /**
    * Reads the same per-column layout as the consumer-backed readers but discards everything
    * except the type codes. A failure returns only the codes read so far.
    */
   public static int[] processMetaData(int ColSize, DataInputStream stream) {
      int[] iTypes = new int[0];
      int count = 0;

      try {
         for(int i = 0; i < ColSize; ++i) {
            // name, source column, description
            stream.readUTF();
            stream.readUTF();
            stream.readUTF();
            iTypes = setType(iTypes, i, stream.readInt());
            count = i + 1;
            // min and max range
            stream.readDouble();
            stream.readDouble();
            int iType = iTypes[i];
         }
      } catch (IOException e) {
         ;
      }

      return Arrays.copyOf(iTypes, count);
   }

   /**
    * Grows the array to at least index + 1 and otherwise doubles it, and the caller trims the
    * result.
    */
   private static int[] setType(int[] types, int index, int value) {
      if (index >= types.length) {
         types = Arrays.copyOf(types, Math.max(index + 1, types.length * 2));
      }
      types[index] = value;
      return types;
   }
}
