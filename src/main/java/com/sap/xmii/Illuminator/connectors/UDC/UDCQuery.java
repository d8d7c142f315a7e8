/*
 * Sends one query to the UDC server over a plain TCP socket and streams the reply into the query's
 * builder. The request is written as UTF-8 fields, each followed by a tab byte, in a fixed order:
 * the input parameters except TagName and the dates, then StartDate and EndDate in seconds, then
 * one TagName.N field per column name, and finally a single terminator byte. The read timeout
 * comes from the owning connector's Parameters, so UDC.doProcessRequest must have built them
 * before doQuery runs. Any failure after the socket opens is rethrown as LHException, and the
 * streams and socket are closed in the finally block.
 */
package com.sap.xmii.Illuminator.connectors.UDC;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ColumnNames;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.lisa.DataReader;
import com.sap.xmii.Illuminator.tools.lisa.DataReaderHelper;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;

/**
 * Sends a query to the UDC server over a socket and reads back the result
 */
public class UDCQuery {

    private static final Logger LOG = new Logger(UDCQuery.class, LogCategory.CONNECTOR);
    /**
     * Owning connector; it is read only for its Parameters, to get the server timeout.
     */
    private UDC connector;

    /**
      * Public Constructor
      * @param conn The UDC Connector to use
      */
    public UDCQuery(UDC conn) {
        this.connector = conn;
    }

    /**
     * Obtains Data from the UDCServer and feeds it to the builder of the query data.
     * @param sIP - The address of the UDCServer
     * @param iPort - The port of the UDCServer
     * @param data - The QueryData which holds the input and receives the result
     */
    public void doQuery(String sIP, int iPort, QueryData data) {
        Socket mySocket = null;
        DataInputStream clientReceive = null;
        DataOutputStream clientSend = null;

        try {
            // If the connection fails, the error is logged and rethrown as CommunicationException
            // before the guarded block, because there is nothing yet to close.
            mySocket = new Socket(sIP, iPort);
        } catch (Exception e) {
            LOG.error("Unable to create socket connection to " + sIP + ":" + iPort, e);
            throw new CommunicationException(e);
        }
        try {
            // Set-Up Timeout
            int timeout = connector.getParameters().getTimeOut();
            // A request-level Timeout replaces the server's QueryTimeOut; an unparsable value is
            // logged and the server value (15 by default) is kept.
            String sTimeout = data.getParameters().getParameter("Timeout");
            if (sTimeout != null) {
                try {
                    timeout = Integer.parseInt(sTimeout);
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Overriding server timeout with value " + sTimeout + " seconds");
                    }
                } catch (NumberFormatException e) {
                    LOG.warn("Unable to override server timeout with value " + sTimeout +
                            ", using default of " + timeout + " seconds");
                }
            }
            // Seconds are converted to milliseconds, so 15 becomes 15000. Each blocking read in
            // the reader below then fails with a socket timeout, which the catch turns into
            // LHException. A value of 0 makes the reads wait without limit.
            mySocket.setSoTimeout(timeout * 1000);

            // With 64 KB buffers, nothing reaches the server until the flush after the terminator
            // byte.
            clientReceive = new DataInputStream(new BufferedInputStream(mySocket.getInputStream(), 65535));
            clientSend = new DataOutputStream(new BufferedOutputStream(mySocket.getOutputStream(), 65535));

            // Parameters are sent as tab separated key/value pairs
            Enumeration en = data.getParameters().keys();
            while (en.hasMoreElements()) {
                String key = (String) en.nextElement();
                String value = data.getParameters().getParameter(key);
                // Null or empty values are dropped entirely, so neither the key nor the value is
                // sent.
                if (StringUtil.isNullOrEmpty(value)) {
                    LOG.warn("No value for " + key + " specified. It will not be sent to the server");
                } //we skip TagName, as it is picked up from ColumnNames
                // Dates are sent separately, Group is handled below
                else if ((!key.equalsIgnoreCase("TagName") &
                        !key.equalsIgnoreCase("StartDate") &
                        !key.equalsIgnoreCase("EndDate") &
                        !key.equalsIgnoreCase("Group"))) {
                    // Each pair is written as key TAB value TAB; for example, Mode=ModeList goes
                    // out as "Mode\tModeList\t".
                    clientSend.write(key.getBytes("UTF-8"));
                    clientSend.write((byte) 0x09);
                    if (value == null)
                        value = "";
                    clientSend.write(value.getBytes("UTF-8"));
                    clientSend.write((byte) 0x09);
                } else if (key.equalsIgnoreCase("Group") && !StringUtil.isNullOrEmpty(value)) {
                    // Special Case for Group
                    clientSend.write(key.getBytes("UTF-8"));
                    clientSend.write((byte) 0x09);
                    clientSend.write(value.getBytes("UTF-8"));
                    clientSend.write((byte) 0x09);
                }
            }
            // Set-Up Times
            long lstart = data.getQueryTimes().getStartTime();
            long lend = data.getQueryTimes().getEndTime();

            // Query times are in milliseconds and are sent as whole seconds by integer division,
            // so 1500 ms becomes "1". Because any StartDate or EndDate input was skipped above,
            // only this pair reaches the server.
            String sTime = String.valueOf(lstart / 1000);
            String leader = "StartDate";
            clientSend.write(leader.getBytes("UTF-8"));
            clientSend.write((byte) 0x09);
            clientSend.write(sTime.getBytes("UTF-8"));
            clientSend.write((byte) 0x09);

            sTime = String.valueOf(lend / 1000);
            leader = "EndDate";
            clientSend.write(leader.getBytes("UTF-8"));
            clientSend.write((byte) 0x09);
            clientSend.write(sTime.getBytes("UTF-8"));
            clientSend.write((byte) 0x09);


            ColumnNames cNames = data.getParameters().getColumnNames();
            String tags[] = cNames.getNames();
            String keybase = "TagName";
            for (int i = 0; i < tags.length; i++) {
                // The field name carries the column's index, so a tag at index 2 is sent as
                // TagName.2 with the tag name as its value.
                String key = keybase + "." + cNames.getIndex(tags[i]);
                String value = tags[i];
                if (!StringUtil.isNullOrEmpty(value)) {
                    clientSend.write(key.getBytes("UTF-8"));
                    clientSend.write((byte) 0x09);
                    clientSend.write(value.getBytes("UTF-8"));
                    clientSend.write((byte) 0x09);
                }
            }
            // let's close it off properly
            clientSend.write((byte) 0x21);
            // The single byte written just before marks the end of the request, and the flush
            // pushes the whole buffered request onto the socket.
            clientSend.flush();

            // The reader consumes the reply stream and hands the rows through the helper to the
            // query's builder.
            DataReader reader = new DataReader(new DataReaderHelper(data.getBuilder(), data), false);
            reader.read(clientReceive);
        } catch (Exception ex) {
            // Timeouts, I/O errors and reader failures all reach the caller as LHException.
            throw new LHException(ex);
        } finally {
            try {
                if (clientReceive != null)
                    clientReceive.close();
                if (clientSend != null)
                    clientSend.close();
                if (mySocket != null)
                    mySocket.close();
            } catch (IOException ex) {
                // A failure while closing is only logged, so it never replaces the exception from
                // the query itself.
                LOG.fatal(ex);
            }
        }  
    }
}
