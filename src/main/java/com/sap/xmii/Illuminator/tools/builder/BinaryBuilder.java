package com.sap.xmii.Illuminator.tools.builder;

import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.http.HttpServletResponse;

/**
 * Writes query results as a big-endian binary stream: a header, column metadata, rows, then a
 * terminator. After the first write failure, every later call is skipped.
 */
public class BinaryBuilder implements IBuilder {
    private static final Logger LOG = new Logger(BinaryBuilder.class);

    // Stream to which data is sent.  Stream passed to the constructor.
    private DataOutputStream out;

    // Status of the underlying output stream.
    private boolean bStreamValid = false;

    private QueryData DATA;

    // Number of rows written
    private long rowCount = 0;

    //JavaScript engine needs cache date
    private boolean cacheable = false;

    //Need adjust timezone
    private boolean adjustTimezone = true;

    private TimeZone timeZone = null;

    public BinaryBuilder(QueryData data, OutputStream stream)
            throws LHException {
        DATA = data;

        //Set response mode
        HttpServletResponse resp = DATA.getResponse();
        if (resp != null) {
            resp.setContentType(DATA.getBuilderMode().ModeString());
        }
        if (stream != null) {
            // Writes are buffered, so nothing reaches the client until flush or close in
            // QueryComplete or QueryError.
            out = new DataOutputStream(new BufferedOutputStream(stream, 8192));
            bStreamValid = true;
        }
    }

    /*
    * Set the cacheable boolean
    *
    */
    public void setCacheable(boolean value) {
        cacheable = value;
    }

    /**
     * Set adjust timezone boolean
     *
     * @param value
     */
    public void setAdjustTimezone(boolean value) {
        adjustTimezone = value;
    }

    /**
     * State should also be sent.
     */
    @Override
    public void QueryBegin() {
        if (!bStreamValid) {
            return;
        }

        try {
            // Determine status of query.  Non-zero status means some kind of message was logged during the execution process.
            int code = getStatus();
            // Header status is -100 for a fatal message, 100 if any messages were logged,
            // otherwise 0.
            out.writeInt(code);

            // Retrieve start and end dates in GMT
            long lStartDate = DATA.getQueryTimes().getStartTime();
            long lEndDate = DATA.getQueryTimes().getEndTime();

            // Shifts the times from GMT into the server default zone's wall-clock time, so the
            // client sees local milliseconds.
            if (adjustTimezone) {
                lStartDate = adjustDate(lStartDate, null);
                lEndDate = adjustDate(lEndDate, null);
            }

            // Time values
            out.writeLong(lStartDate);
            out.writeLong(lEndDate);

            // The cached time is added only when the builder is cacheable, so the reader must know
            // this flag to parse the header.
            if (cacheable) {
                out.writeLong(DATA.getCachedTime());
            }
        } catch (IOException e) {
            LOG.error("Error writing query start", e);
            bStreamValid = false;
        }
        // The row count restarts for each query, even if the header write failed.
        rowCount = 0;
    }

    private int getStatus() {
        int code = 0;
        if (DATA.getMessageStore().getFatalMessage() != null) {
            return -100;
        }

        if (DATA.getMessageStore().countMessages() > 0) {
            return 100;
        }

        return code;
    }

    /**
     * Send the meta data for the dataset to be processed.
     */
    @Override
    public void ProcessMetaData(MetaData[] metaData) {
        if (!bStreamValid) {
            return;
        }

        try {
            // Send in column count as integer
            int Colnum = metaData.length;
            out.writeInt(Colnum);

            // Loop through and send in description for each column
            for (int i = 0; i < Colnum; i++) {
                if (metaData[i].getColumnName() != null) {
                    out.writeUTF(metaData[i].getColumnName());
                } else {
                    // "---" stands in for null strings, because writeUTF cannot encode null.
                    out.writeUTF("---");
                }

                if (metaData[i].getSourceColumn() != null) {
                    out.writeUTF(metaData[i].getSourceColumn());
                } else {
                    out.writeUTF("---");
                }

                if (metaData[i].getColumnDescription() != null) {
                    out.writeUTF(metaData[i].getColumnDescription());
                } else {
                    out.writeUTF("---");
                }

                out.writeInt(metaData[i].getSQLDataType());

                out.writeDouble(metaData[i].getMinRange());

                out.writeDouble(metaData[i].getMaxRange());
            }
        } catch (Exception e) {
            LOG.error("Error writing meta data", e);
            bStreamValid = false;
        }
    }

    /**
     * Start of dataset marker.
     */
    @Override
    public void DatasetStart() {
        if (!bStreamValid) {
            return;
        }

        try {
            // A 1 byte marks the start of a dataset, and again before each row; a 0 byte ends the
            // dataset and the query.
            out.writeByte((byte) 1);
        } catch (IOException e) {
            LOG.error("Error writting data set start", e);
            bStreamValid = false;
        }
    }

    /**
     * Start of row marker.
     */
    @Override
    public void DataBegin() {
        if (!bStreamValid) {
            return;
        }

        try {
            out.writeByte((byte) 1);
        } catch (IOException e) {
            LOG.error("Error writing data start", e);
            bStreamValid = false;
        }

        // The row is counted even if writing its marker failed.
        ++rowCount;
    }

    /**
     * End of dataset marker.
     */
    @Override
    public void DatasetEnd() {
        if (!bStreamValid) {
            return;
        }

        try {
            out.writeByte((byte) 0);
        } catch (IOException e) {
            LOG.error("Error writing data set end", e);
            bStreamValid = false;
        }
    }

    /**
     * End of row marker.
     */
    @Override
    public void DataEnd() {
    }

    /**
     * End of query marker.
     */
    @Override
    public void QueryComplete() {
        if (!bStreamValid) {
            return;
        }
        try {
            // The terminator is followed by either the fatal message alone or a message count and
            // the messages; if there are no messages nothing follows.
            out.writeByte((byte) 0);
            String fatalmsg = DATA.getMessageStore().getFatalMessage();
            if (fatalmsg != null) {
                out.writeUTF(fatalmsg);
            } else {   //Send all messages to client side
                if (DATA.getMessageStore().countMessages() > 0) {
                    int max = DATA.getMessageStore().countMessages();
                    String[] array = DATA.getMessageStore().getAllMessages();
                    out.writeInt(max);
                    for (int i = 0; i < max; ++i) {
                        out.writeUTF(array[i]);
                    }
                }
            }
            out.flush();
        } catch (IOException e) {
            LOG.error("Error writing query terminator", e);
        } finally {
            try {
                // The underlying stream is always closed, even after a write error, and the
                // builder becomes unusable afterwards.
                out.close();
            } catch (Exception ee) {
                //ignore
            }
        }
        bStreamValid = false;
    }

    /**
     * Print error and the stop directive.
     *
     * @param strError Error string to identify problem.
     */
    @Override
    public void QueryError(String strError) {
        if (!bStreamValid) {
            return;
        }

        try {
            out.writeByte((byte) 0);
            out.writeUTF(strError);
            out.flush();
        } catch (IOException e) {
            LOG.error("Error writing query error", e);
        } finally {
            try {
                out.close();
            } catch (Exception ee) {
                //ignore
            }
        }

        bStreamValid = false;
    }

    /**
     * Print an integer value to the output stream.
     *
     * @param value Value to write to output stream.
     */
    @Override
    public void PrintInteger(int value) {
        if (!bStreamValid) {
            return;
        }

        try {
            out.writeInt(value);
        } catch (IOException e) {
            LOG.error("Error writting integer value", e);
            bStreamValid = false;
        }
    }

    /**
     * Print a single precision float value.
     */
    @Override
    public void PrintFloat(float value) {
        if (!bStreamValid) {
            return;
        }

        try {
            if (Float.isNaN(value)) {
                // NaN is sent as Float.MIN_VALUE, the smallest positive float, so clients must
                // read that value as missing.
                out.writeFloat(Float.MIN_VALUE);
            } else {
                out.writeFloat(value);
            }
        } catch (IOException e) {
            LOG.error("Error writting float value", e);
            bStreamValid = false;
        }
    }

    /**
     * Print a double (long) value with little to no formatting.
     *
     * @param value Value to print.
     */
    @Override
    public void PrintDouble(double value) {
        if (!bStreamValid) {
            return;
        }

        try {
            if (Double.isNaN(value)) {
                // NaN is sent as Double.MIN_VALUE for the same reason.
                out.writeDouble(Double.MIN_VALUE);
            } else {
                out.writeDouble(value);
            }
        } catch (IOException e) {
            LOG.error("Error writting double value", e);
            bStreamValid = false;
        }
    }

    /**
     * Print a short string value.
     *
     * @param text String to print.
     */
    @Override
    public void PrintString(String text) {
        if (!bStreamValid) {
            return;
        }

        try {
            if (text == null) {
                text = "---";
            }
            // Text is trimmed, and cut to the longest start whose encoding fits the 65535 bytes
            // that writeUTF can write.
            text = text.trim();
            for (int i = 0, length = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                length += (c >= 0x0001 && c <= 0x007F) ? 1 : (c <= 0x07FF ? 2 : 3);
                if (length > 65535) {
                    text = text.substring(0, Character.isHighSurrogate(text.charAt(i - 1)) ? i - 1 : i);
                    break;
                }
            }
            out.writeUTF(text);
        } catch (IOException e) {
            LOG.error("Error writting string value", e);
            bStreamValid = false;
        }
    }

    /**
     * Print a large string value.  Same as print string.
     *
     * @param text String to print.
     */
    @Override
    public void PrintText(String text) {
        PrintString(text);
    }

    /**
     * Prints a 64 bit long value.
     */
    @Override
    public void PrintLong(long value) {
        if (!bStreamValid) {
            return;
        }

        try {
            out.writeLong(value);
        } catch (IOException e) {
            LOG.error("Error writting long value", e);
            bStreamValid = false;
        }
    }

    /**
     * Prints a 8bit value, a byte value.
     */
    @Override
    public void PrintByte(byte value) {
        if (!bStreamValid) {
            return;
        }

        try {
            out.writeByte(value);
        } catch (IOException e) {
            LOG.error("Error writting byte value", e);
            bStreamValid = false;
        }
    }

    /**
     * Prints a 64 bit timestamp data type.
     */
    @Override
    public void PrintTimestamp(long value) {
        if (!bStreamValid) {
            return;
        }

        try {
            // Long.MIN_VALUE marks a missing timestamp and is passed on unshifted.
            if (value > Long.MIN_VALUE) {
                if (adjustTimezone) value = adjustDate(value, null);
                out.writeLong(value);
            } else {
                out.writeLong(Long.MIN_VALUE);
            }
        } catch (IOException e) {
            LOG.error("Error writting timestamp value", e);
            bStreamValid = false;
        }
    }

    private long adjustDate(long lDate, TimeZone tz) {
        if (tz == null) tz = TimeZone.getDefault();

        long TimeZoneOffset = tz.getRawOffset();

        // We need to adjust in case the date selected affects Daylight Savings Time
        if (tz.useDaylightTime() && tz.inDaylightTime(new Date(lDate))) {
            // Adds one hour during daylight time; the check uses the UTC instant before shifting.
            // For example, a raw offset of +1h in summer gives +2h.
            TimeZoneOffset += 3600000L;
        }

        lDate += TimeZoneOffset;

        return lDate;
    }

    @Override
    public long getRowCount() {
        return rowCount;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void settimezone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public void PrintTimestamp(long value, TimeZone tz) {
        if (!bStreamValid) {
            return;
        }

        try {
            if (value > Long.MIN_VALUE) {

                // When adjustTimezone is on, the value is shifted once by tz, and a null tz
                // means the default zone.
                if (adjustTimezone) {
                    value = adjustDate(value, tz);
                }
                out.writeLong(value);
            } else {
                out.writeLong(Long.MIN_VALUE);
            }
        } catch (IOException e) {
            LOG.error("Error writting timestamp value", e);
            bStreamValid = false;
        }
    }
}
