/*
 * Defines what DataReader needs beyond the IDataConsumer events: decoding metadata and values from
 * the stream, shifting dates, and receiving times, messages, fatal errors and the cached time.
 */
package com.sap.xmii.Illuminator.tools.lisa;

import com.sap.xmii.Illuminator.common.IDataConsumer;

import java.io.DataInputStream;
import java.util.TimeZone;

public interface IReaderHelper extends IDataConsumer {
   void printData(int iType, DataInputStream stream);

   int[] processMetaData(int colSize, DataInputStream stream);

   long adjustDate(long date, TimeZone tz);

   void handleTimes(long startdate, long enddate);

   void handleMessage(String msg);

   void handleFatalError(String error);

   void handleQueryCaching(long cachedTime);
}
