// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.comunication.protocol;

/**
 * What the packets share: a 32-byte header (the 8-byte session id, the 4-byte message id at 8, the
 * 4-byte length of the data after the header at 12, the 2-byte number of segments at 20), then
 * segments with a 24-byte header, each holding parts with a 16-byte header.
 */
public class Packet {

    static final int HEADER_SIZE = 32;
    static final int SEGMENT_HEADER_SIZE = 24;
    static final int PART_HEADER_SIZE = 16;

    /**
     * The names of the connect options, by id. The ids this list does not name carry their
     * number as name.
     */
    public static final String[] ConnectOption_String = new String[24];

    static {
        for (int i = 0; i < ConnectOption_String.length; i++) {
            ConnectOption_String[i] = String.valueOf(i);
        }
        ConnectOption_String[1] = "CONNECTION_ID";
        ConnectOption_String[11] = "SYSTEM_ID";
        ConnectOption_String[12] = "DATA_FORMAT_VERSION";
        ConnectOption_String[23] = "DATA_FORMAT_VERSION2";
    }
}
