// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.jdbc.packet;

import com.sap.db.jdbc.exceptions.SQLExceptionSapDB;
import com.sap.db.util.MemIndirection;
import com.sap.db.util.StructuredMem;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * A part that holds records of values. The window starts at the current record; extent counts
 * the bytes of the current record and massExtent those of the records before it. Each argument
 * (value) of the record is added at the current extent, and the part remembers where, so
 * translators can read the values back by position.
 */
public abstract class DataPart extends MemIndirection {

    protected int argCount = 0;
    protected int extent = 0;
    protected int massExtent = 0;

    /** Offsets in the current record of its arguments, by their 1-based position. */
    private final Map<Integer, Integer> argOffsets = new HashMap<Integer, Integer>();

    protected DataPart(StructuredMem rawMem) {
        super(rawMem);
    }

    /** Starts a record of the given number of values. */
    public abstract void addRow(int columnCount);

    /** Completes the argument at the position, len bytes written at the current extent. */
    public void addArg(int pos, int len) {
        argOffsets.put(Integer.valueOf(pos), Integer.valueOf(extent));
        extent += len;
    }

    /** Writes the NULL of the data type as the argument at the position; returns the bytes written. */
    public abstract int putNull(int pos, int len, int datatypecode);

    /** Returns the value of the argument at the position in the current record. */
    public StructuredMem getArgument(int pos) throws SQLException {
        Integer offset = argOffsets.get(Integer.valueOf(pos));
        if (offset == null) {
            throw SQLExceptionSapDB.generateSQLException("error.argument.missing", Integer.valueOf(pos));
        }
        return mem.getPointer(offset.intValue());
    }

    public int getExtent() {
        return extent;
    }

    /** Tells whether a value of that many bytes still fits after the current extent. */
    public boolean hasRoomFor(int size) {
        return size() - extent > size;
    }

    /** Moves the window to the end of the current record, which starts the next one. */
    public void moveRecordBase() {
        moveBase(extent);
        massExtent += extent;
        extent = 0;
        argOffsets.clear();
    }

    /** Drops what was written of the current record. */
    public void resetCurrentRecord() {
        extent = 0;
        argOffsets.clear();
    }
}
