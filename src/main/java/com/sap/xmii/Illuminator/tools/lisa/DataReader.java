/*
 * Drives one pass over a binary query result, calling an IReaderHelper in a fixed order.
 * handleTimes and handleQueryCaching come first, then QueryBegin. Each dataset gets DatasetStart
 * and processMetaData, then DataBegin, one printData per column and DataEnd for each row, then
 * DatasetEnd. After the datasets come the error or the messages, and finally QueryComplete. The
 * helper decides how values, dates and errors are handled.
 */
package com.sap.xmii.Illuminator.tools.lisa;

import java.io.DataInputStream;
import java.util.TimeZone;

public class DataReader {
   private IReaderHelper readerHelper;
   /**
    * Must match the sender: when true the stream carries a cached-time long after the dates, and
    * when false none is read and the current time is reported instead.
    */
   private boolean cacheable = true;

   public DataReader(IReaderHelper helper, boolean cacheable) {
      this.readerHelper = helper;
      this.cacheable = cacheable;
   }

   public void read(DataInputStream clientReceive) throws Exception {
      if (this.readerHelper == null) {
         throw new Exception("No reader defined");
      } else {
         int status = clientReceive.readInt();
         long startdate = this.readerHelper.adjustDate(clientReceive.readLong(), TimeZone.getDefault());
         long enddate = this.readerHelper.adjustDate(clientReceive.readLong(), TimeZone.getDefault());
         this.readerHelper.handleTimes(startdate, enddate);
         if (this.cacheable) {
            long cachedTime = clientReceive.readLong();
            this.readerHelper.handleQueryCaching(cachedTime);
         } else {
            this.readerHelper.handleQueryCaching(System.currentTimeMillis());
         }

         this.readerHelper.QueryBegin();

         byte rsFlag;
         int iType;
         int colnum;
         int MsgNum;
         String msg;
         // a flag byte of 1 precedes each dataset and each row
         for(rsFlag = clientReceive.readByte(); rsFlag == 1; rsFlag = clientReceive.readByte()) {
            colnum = clientReceive.readInt();
            this.readerHelper.DatasetStart();

            int[] iTypes = this.readerHelper.processMetaData(colnum, clientReceive);
            for(byte dsFlag = clientReceive.readByte(); dsFlag == 1; dsFlag = clientReceive.readByte()) {
               this.readerHelper.DataBegin();

               for(iType = 0; iType < colnum; ++iType) {
                  this.readerHelper.printData(iTypes[iType], clientReceive);
               }

               this.readerHelper.DataEnd();
            }

            this.readerHelper.DatasetEnd();
         }

         if (status < 0) {
            msg = clientReceive.readUTF();
            this.readerHelper.handleFatalError(msg);
         } else if (status > 0) {
            MsgNum = clientReceive.readInt();
            if (MsgNum > 0) {
               for(iType = 0; iType < MsgNum; ++iType) {
                  msg = clientReceive.readUTF();
                  this.readerHelper.handleMessage(msg);
               }
            }
         }

         // QueryComplete is reached after a fatal error too, so helpers see completion either way.
         this.readerHelper.QueryComplete();
      }
   }
}
