// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.util;

/**
 * A part of a packet that reads and writes through a window on packet memory; moving the base
 * moves the window further into the memory.
 */
public class MemIndirection {

    protected StructuredMem mem;

    public MemIndirection(StructuredMem mem) {
        this.mem = mem;
    }

    /** The bytes from the current base to the end of the memory. */
    public int size() {
        return mem.size();
    }

    /** Moves the base of the window forward by the given number of bytes. */
    public void moveBase(int offset) {
        mem = mem.getPointer(offset);
    }

    public StructuredMem getPointer(int offset) {
        return mem.getPointer(offset);
    }

    public int putInt1(int value, int offset) {
        return mem.putInt1(value, offset);
    }

    public int putInt4(int value, int offset) {
        return mem.putInt4(value, offset);
    }

    public int putInt8(long value, int offset) {
        return mem.putInt8(value, offset);
    }

    public int putBytes(byte[] value, int offset) {
        return mem.putBytes(value, offset);
    }
}
