// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.util;

/**
 * Packet memory with integers least significant byte first, the byte order of the packets.
 */
public class FullswapMem extends StructuredBytes {

    public FullswapMem(byte[] data) {
        super(data, 0, true);
    }

    /** New zeroed memory of the given size. */
    public FullswapMem(int size) {
        this(new byte[size]);
    }

    FullswapMem(byte[] data, int base) {
        super(data, base, true);
    }
}
