/*
 * Reads one numeric value from a binary stream, using a java.sql.Types code to pick how many bytes
 * to read, and widens it to double; read failures are logged and rethrown as an LHException.
 */
package com.sap.xmii.Illuminator.server;

import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.io.DataInputStream;
import java.io.IOException;

public class ReaderHelper {
    private static final Logger LOG = new Logger(ReaderHelper.class,
            LogCategory.ILLUMINATOR);

    /**
     * Convert a number to a double representation
     * 
     * @param iType
     *            the SQL type to read from
     * @param din
     *            the input stream to read from
     * @return a double
     */
    public static double convertToDouble(int iType, DataInputStream din) {
        // Returned for any type code no case matches, with no bytes consumed; this is the smallest
        // positive double, not a negative one.
        double value = Double.MIN_VALUE;
        try {
            switch (iType) {
            case java.sql.Types.BIGINT:
                // Eight bytes are read; longs above 2^53 in magnitude lose precision as doubles.
                long l = din.readLong();
                value = l;
                break;

            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:
            case java.sql.Types.DOUBLE:
                value = din.readDouble();
                break;
            case java.sql.Types.FLOAT:
            case java.sql.Types.REAL:
                float f = din.readFloat();
                value = f;
                break;
            case java.sql.Types.INTEGER:
            case java.sql.Types.SMALLINT:
            case java.sql.Types.TINYINT:
            case java.sql.Types.BIT:
                // Four bytes are read for each of these types, BIT included.
                int i = din.readInt();
                value = i;
                break;
            case -2:
                // One signed byte, so the result lies in -128..127.
                byte b = din.readByte();
                value = b;
                break;
            }
        } catch (IOException ex) {
            LOG.error("Error converting to double", ex);
            // LHException is unchecked, so callers need no throws clause for stream failures.
            throw new LHException("STREAM_IO_ERROR", ex.getMessage());
        }
        return value;
    }

}
