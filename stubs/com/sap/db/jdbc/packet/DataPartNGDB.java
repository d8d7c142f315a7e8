// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.jdbc.packet;

import com.sap.db.comunication.protocol.Packet;
import com.sap.db.util.StructuredMem;

/**
 * A data part in the row format of the packets: the values of a record follow each other, each
 * in the encoding of its type, and records follow each other.
 */
public class DataPartNGDB extends DataPart {

    /** The part's packet is not needed to read or write its values. */
    public DataPartNGDB(StructuredMem rawMem, Packet packet) {
        super(rawMem);
    }

    /** Counts the record; its values are added one by one. */
    public void addRow(int columnCount) {
        argCount++;
    }

    /**
     * Writes the NULL of the type: an indicator byte 0 for integers, a length byte 0xFF for text
     * and binary values, and out-of-range values for the others.
     */
    public int putNull(int pos, int len, int datatypecode) {
        int written;
        switch (datatypecode) {
        case 5:
            written = putBytes(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x70 }, extent);
            break;
        case 6:
            written = putInt4(-1, extent);
            break;
        case 7:
            written = putInt8(-1L, extent);
            break;
        case 10:
        case 11:
        case 12:
        case 13:
            written = putInt1(-1, extent);
            break;
        case 61:
            written = putInt8(3155380704000000001L, extent);
            break;
        case 63:
            written = putInt4(3652062, extent);
            break;
        case 64:
            written = putInt4(86402, extent);
            break;
        default:
            written = putInt1(0, extent);
            break;
        }
        addArg(pos, written);
        return written;
    }
}
