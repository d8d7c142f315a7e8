/*
 * Builds one part of a reply packet from argument values and tracks how many bytes and arguments
 * it holds. Writes go through the inherited memory window: extent counts bytes in the current
 * record, and moveRecordBase folds them into massExtent and moves the window forward, so
 * massExtent + extent is always the write position from the part start. fillWithReader and
 * fillWithStream copy as much stream data as fits, write an options byte, position and length into
 * a caller-supplied descriptor, and register the chunk with the Putval. close, closeArrayPart,
 * setFirstPart and setLastPart report to the ReplyPacket, so they need an instance built with the
 * ReplyPacket constructor. Subclasses supply the record layout through the abstract methods.
 */
package com.sap.hana.dbprovider.protocol.parser;

import com.sap.db.jdbc.exceptions.SQLExceptionSapDB;
import com.sap.db.jdbc.translators.Putval;
import com.sap.db.jdbc.translators.SQLParamController;
import com.sap.db.util.MemIndirection;
import com.sap.db.util.StructuredMem;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

public abstract class DataPart extends MemIndirection 
{
    /**
     * Upper bound on argCount checked by hasRoomFor; equal to Short.MAX_VALUE.
     */
    private static final int maxArgCount = 32767;

    protected int argCount = 0;
    protected int extent = 0;
    /**
     * massExtent is the sum of the extents of records already moved past by moveRecordBase.
     */
    protected int massExtent = 0; // extent of all records (part data)

    StructuredMem originalMem;

    ReplyPacket replyPacket;
    boolean isLastPart = false;
    boolean isResultSetClosedOnServer = false;

    DataPart(StructuredMem rawMem, ReplyPacket replyPacket) {
        super(rawMem);
        originalMem = rawMem.getPointer(0);
        this.replyPacket = replyPacket;
    }

    /**
     * Used for a part with no ReplyPacket; the last-part and closed-on-server flags come from the
     * caller.
     */
    DataPart(StructuredMem rawMem, boolean lastPart, boolean isResultSetClosedOnServer) {
        super(rawMem);
        originalMem = rawMem.getPointer(0);
        this.replyPacket = null;
        this.isLastPart = lastPart;
        this.isResultSetClosedOnServer = isResultSetClosedOnServer;
    }

    public abstract void addArg(int pos, int len);

    public void close() {
        // Reports the whole part's byte count (earlier records plus the current one) and the
        // argument count.
        replyPacket.closePart(massExtent + extent, argCount);
    }

    /**
     * This is necessary to close an array part
     * For an array part, the argCount has to be set to the number of rows explicitly.
     */
    public void closeArrayPart(int rows) {
        // Passes rows as the argument count instead of argCount.
        replyPacket.closePart(massExtent + extent, rows);
    }

    /* Returns the number of bytes available for the next column value. */
    protected int getMaxDataSize() {
        // Free bytes after extent, rounded down to a multiple of 8; for example size 100 and
        // extent 37 give 63, then 56.
        int len = size() - extent;
        // Alignment of length
        len -= len % 8;

        return len;
    }

    public boolean hasRoomFor(int recordSize) {
        // The comparison is strict, so with size 100 and extent 90 a 10-byte record does not fit.
        return ((argCount < maxArgCount) && ((size() - extent) > recordSize));
    }

    public int getExtent() {
        return extent;
    }

    public int increaseExtent(int val) {
        extent += val;

        return extent;
    }

    public void setFirstPart() {
        replyPacket.addPartAttribute(0x04);
    }

    public void setLastPart() {
        replyPacket.addPartAttribute(0x01);
    }

    /**
     * Shifts the window by extent so the next record starts at offset 0, keeping the total offset;
     * extent 40 and massExtent 80 become 0 and 120.
     */
    public void moveRecordBase() {
        moveBase(extent);
        massExtent += extent;
        extent = 0;
    }

    public void markEmptyStream(StructuredMem descriptorMark) {
        /* while sending data in parts, at the part boundary we need to store
         * the state of the current stream. */
        descriptorMark.putInt1(2, 27);
        // Stores the part-wide write position plus one, then a zero length at offset 36.
        descriptorMark.putInt4(massExtent + extent + 1, 32);
        descriptorMark.putInt4(0, 36);
    }

    /* Copies characters from the reader into the part and updates the descriptor;
     * returns true if the reader was read to its end. */
    public boolean fillWithReader(Reader reader, StructuredMem descriptorMark, Putval putval, boolean isExecute)
            throws SQLException {
        int maxDataSize = getMaxDataSize();
        byte options = 2;
        // With at most one free byte nothing is read: options 0 is written and false is returned,
        // so the caller must continue in a later part.
        if (maxDataSize <= 1) {
            options = 0;
            descriptorMark.putInt1(options, isExecute ? 0 : 7);
            return false;
        }
        int dataStart = extent;
        char[] readBuf = new char[4096];
        boolean streamExhausted = false;
        try {
            // each character takes up to 3 bytes
            while (!streamExhausted && maxDataSize > 3) {
                int charsRead = reader.read(readBuf, 0, Math.min(maxDataSize / 3, 4096));
                if (charsRead == -1) {
                    streamExhausted = true;
                    continue;
                }
                // putBigUnicode returns the bytes it wrote, which can be fewer than three per
                // character, so the remaining space is reduced by that count.
                int bytesWritten = mem.putBigUnicode(readBuf, extent, charsRead);
                extent += bytesWritten;
                maxDataSize -= bytesWritten;
            }
        } catch (IOException exc) {
            throw SQLExceptionSapDB.generateSQLException("error.stream.ioexception", exc.getMessage());
        }
        if (streamExhausted) {
            // End of input raises the options byte from 2 to 6.
            options += 4;
        }
        descriptorMark.putInt1(options, isExecute ? 0 : 7);
        if (isExecute) {
            // On execute the chunk's part-wide position plus one goes at offset 5; otherwise 8
            // zero bytes are written at offset 8.
            descriptorMark.putInt4(massExtent + dataStart + 1, 5);
        } else {
            descriptorMark.putInt8(0L, 8);
        }
        // Chunk length goes at offset 1 on execute, else at offset 16.
        descriptorMark.putInt4(extent - dataStart, isExecute ? 1 : 16);
        putval.markRequestedChunk(getPointer(dataStart), extent - dataStart);
        return streamExhausted;
    }

    public abstract boolean fillWithOMSReader(Reader reader, int length) throws SQLException;
    
    public abstract boolean fillWithProcedureReader(Reader reader, short length) throws SQLException;

    /* Copies bytes from the stream into the part and updates the descriptor;
     * returns true if the stream was read to its end. */
    public boolean fillWithStream(InputStream stream, StructuredMem descriptorMark, Putval putval, boolean isExecute)
            throws SQLException {
        int maxDataSize = getMaxDataSize();
        byte options = 2;
        if (maxDataSize <= 1) {
            options = 0;
            descriptorMark.putInt1(options, isExecute ? 0 : 7);
            return false;
        }
        int dataStart = extent;
        byte[] readBuf = new byte[4096];
        boolean streamExhausted = false;
        try {
            // Bytes are copied one for one, so reading goes on until the stream ends or the free
            // space is used up.
            while (!streamExhausted && maxDataSize > 0) {
                int bytesRead = stream.read(readBuf, 0, Math.min(maxDataSize, 4096));
                if (bytesRead == -1) {
                    streamExhausted = true;
                    continue;
                }
                mem.putBytes(readBuf, extent, bytesRead);
                extent += bytesRead;
                maxDataSize -= bytesRead;
            }
        } catch (IOException exc) {
            throw SQLExceptionSapDB.generateSQLException("error.stream.ioexception", exc.getMessage());
        }
        if (streamExhausted) {
            options += 4;
        }
        descriptorMark.putInt1(options, isExecute ? 0 : 7);
        if (isExecute) {
            descriptorMark.putInt4(massExtent + dataStart + 1, 5);
        } else {
            descriptorMark.putInt8(0L, 8);
        }
        descriptorMark.putInt4(extent - dataStart, isExecute ? 1 : 16);
        putval.markRequestedChunk(getPointer(dataStart), extent - dataStart);
        return streamExhausted;
    }

    public abstract void addRow(int rowCount);

    public abstract int putNull(int pos, int len, int datatypecode);

    public abstract void putDefault(int pos, int len);

    public abstract StructuredMem putDescriptor(int pos, byte[] descriptorData);

    public abstract void fillWithOMSReturnCode(int rc) throws SQLException;
    
    public abstract  boolean fillWithOMSStream (InputStream stream, boolean lastDataBit)
            throws SQLException;

    public abstract boolean fillWithProcedureStream(InputStream stream, short length) throws SQLException;
    
    public int getArgCount() {
        return argCount;
    }
    
    public abstract void moveRecordPointer(int pos, int len) throws SQLException;

    public abstract DataPart getRecordPointer() throws SQLException;

    public abstract boolean isNull(SQLParamController paramController, int index) throws SQLException;

    public abstract int checkDefineByte(SQLParamController paramController, DataPart dataPart, int index);

    public abstract byte getBoolean(int i) throws SQLException;

    public abstract byte[] getBytesFillUp(int offset, int length);

    public abstract StructuredMem getLOBDataPointer(int i);

    /**
     * Returns the current window, which moveRecordBase has shifted.
     */
    public StructuredMem getRawData(){
        return this.mem;
    }

    public boolean isLastPart() {
        return isLastPart;
    }

    public boolean isEmptyPart() {
        // Depends only on argCount, not on bytes written.
        return (argCount == 0);
    }

    public boolean isResultSetClosedOnServer() {
        return isResultSetClosedOnServer;
    }

    public void resetCurrentRecord() {
        // Drops only the current record's bytes; massExtent and the window base stay as they are.
        this.extent = 0;
    }

}
