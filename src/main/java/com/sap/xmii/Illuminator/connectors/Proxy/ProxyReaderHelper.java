/*
 * Adapts the callbacks of the binary result reader to the query being served. Metadata and values
 * decoded from the DataInputStream go to the IDataConsumer given at construction, while times,
 * messages and cache time are written into the QueryData. processMetaData reads the column
 * descriptions and returns their java.sql.Types codes. printData decodes one value whose wire form
 * depends on such a code.
 */
package com.sap.xmii.Illuminator.connectors.Proxy;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.MetaDataUtilities;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.lisa.IReaderHelper;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.sql.Types;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class ProxyReaderHelper
implements IReaderHelper {
    private static final Logger LOG = new Logger(ProxyReaderHelper.class, LogCategory.CONNECTOR);
    IDataConsumer consumerImpl;
    QueryData data;

    public ProxyReaderHelper(IDataConsumer consumer, QueryData wrapper) {
        this.data = wrapper;
        this.consumerImpl = consumer;
    }

    /**
     * Overwrites the query's times with those reported by the remote server.
     */
    public void handleTimes(long startdate, long enddate) {
        this.data.getQueryTimes().setQueryTimes(startdate, enddate);
    }

    public void handleMessage(String msg) {
        this.data.getMessageStore().addMessage(msg);
    }

    public void handleFatalError(String error) {
        ErrorHandler.handleError(this, error, null);
    }

    /**
     * Each column is read in this order: name, source column and description as UTF strings, an
     * int java.sql.Types code, then double min and max range. The metadata set goes to the
     * consumer only after all ColSize columns are read. On an IOException the error is logged,
     * nothing is forwarded, and the returned array holds 0 for unread columns.
     */
    public int[] processMetaData(int ColSize, DataInputStream stream) {
        Vector AMetaData = new Vector();
        int[] iTypes = new int[ColSize];
        try {
            for (int i = 0; i < ColSize; ++i) {
                String name = stream.readUTF();
                String source = stream.readUTF();
                String desc = stream.readUTF();
                iTypes[i] = stream.readInt();
                double min = stream.readDouble();
                double max = stream.readDouble();
                MetaData MD = new MetaData(name);
                MD.setSourceColumn(source);
                MD.setColumnDescription(desc);
                int iType = iTypes[i];
                MD.setSQLDataType(iType);
                // The same code serves as both the SQL and the internal type.
                MD.setInternalDataType(iType);
                MD.setMinRange(min);
                MD.setMaxRange(max);
                AMetaData.addElement(MD);
            }
            MetaData[] mydata = MetaDataUtilities.convertMetaData(AMetaData);
            this.ProcessMetaData(mydata);
        }
        catch (IOException e) {
            LOG.error("ERROR during metadata processing " + e.getMessage());
        }
        return iTypes;
    }

    public void printData(int iType, DataInputStream stream) {
        try {
            // iType holds java.sql.Types codes
            switch (iType) {
                // All of these arrive as a four-byte int, so BIT and BOOLEAN values are passed on
                // as integers, not booleans.
                case Types.BIT: 
                case Types.TINYINT: 
                case Types.INTEGER: 
                case Types.SMALLINT: 
                case Types.BOOLEAN: {
                    this.PrintInteger(stream.readInt());
                    break;
                }
                case Types.BIGINT: {
                    this.PrintLong(stream.readLong());
                    break;
                }
                // BINARY carries a single byte per value.
                case Types.BINARY: {
                    this.PrintByte(stream.readByte());
                    break;
                }
                // NUMERIC and DECIMAL are sent as doubles, so precision is limited to that of a
                // double.
                case Types.NUMERIC: 
                case Types.DECIMAL: 
                case Types.DOUBLE: {
                    this.PrintDouble(stream.readDouble());
                    break;
                }
                case Types.FLOAT: 
                case Types.REAL: {
                    this.PrintFloat(stream.readFloat());
                    break;
                }
                case Types.DATE: 
                case Types.TIME: 
                case Types.TIMESTAMP: {
                    long ltime = stream.readLong();
                    // Long.MIN_VALUE is passed on unchanged, keeping it out of the offset
                    // subtraction, where it could overflow. Every other value is shifted using the
                    // JVM default time zone.
                    if (ltime > Long.MIN_VALUE) {
                        this.PrintTimestamp(this.adjustDate(ltime, TimeZone.getDefault()));
                        break;
                    }
                    this.PrintTimestamp(Long.MIN_VALUE);
                    break;
                }
                default: {
                    // Every other type code, including character types, is read as a UTF string.
                    this.PrintString(stream.readUTF());
                    break;
                }
            }
        }
        catch (IOException ex) {
            // The IOException is passed to ErrorHandler rather than rethrown here.
            ErrorHandler.handleError(this, ex);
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

    // Subtracts the zone's raw offset, plus one hour while daylight saving time applies
    public long adjustDate(long lDate, TimeZone tz) {
        // Example: a zone with raw offset 3,600,000 ms in daylight time gives 7,200,000, so
        // 10,000,000 becomes 2,800,000. The daylight check uses lDate less the raw offset, and the
        // extra hour is a fixed 3,600,000 ms whatever the zone's own saving.
        long TimeZoneOffset = tz.getRawOffset();
        if (tz.useDaylightTime() && tz.inDaylightTime(new Date(lDate - tz.getRawOffset()))) {
            TimeZoneOffset += 3600000L;
        }
        return lDate - TimeZoneOffset;
    }

    /**
     * The remote cache time is recorded only when the local query is marked cached; otherwise it
     * is dropped.
     */
    public void handleQueryCaching(long cachedTime) {
        if (this.data.isCached()) {
            this.data.setCachedTime(cachedTime);
        }
    }
}
