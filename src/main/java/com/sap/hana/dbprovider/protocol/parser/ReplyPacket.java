package com.sap.hana.dbprovider.protocol.parser;

import com.sap.db.util.FullswapMem;
import com.sap.db.util.StructuredBytes;
import com.sap.db.util.StructuredMem;

import java.sql.SQLException;

/**
 * A reply to the client, built in place in the packet memory: the 32-byte packet header, one
 * segment with a 24-byte header, and its parts, each a 16-byte header and data padded to 8 bytes.
 * A reply is started with one of the init methods; each add method opens a part, which is closed
 * with closePart (the part objects do so on close); closePacket completes the headers. The session
 * id and message id of the packet header are written by the sender.
 */
public class ReplyPacket extends FullswapMem
{
    private static final int PACKET_HEADER_SIZE = 32;
    private static final int SEGMENT_HEADER_SIZE = 24;
    private static final int PART_HEADER_SIZE = 16;
    /** The only segment follows the packet header. */
    private static final int SEGMENT = PACKET_HEADER_SIZE;

    /** Segment kinds. */
    private static final int KIND_REPLY = 2;
    private static final int KIND_ERROR = 5;

    /** Part kinds. */
    private static final int PART_ERROR = 6;
    private static final int PART_RESULTSET = 5;
    private static final int PART_STATEMENTID = 10;
    private static final int PART_ROWSAFFECTED = 12;
    private static final int PART_RESULTSETID = 13;
    private static final int PART_AUTHENTICATION = 33;
    private static final int PART_PARAMETERMETADATA = 47;
    private static final int PART_RESULTSETMETADATA = 48;

    /** True while the packet is taken from its pool. */
    public boolean inUse = false;

    private int partCount = 0;
    /** Offset of the header of the open part; -1 when no part is open. */
    private int partOffset = -1;
    /** Offset where the next part starts. */
    private int nextPart = SEGMENT + SEGMENT_HEADER_SIZE;
    /** The bytes to send, known once the packet is closed. */
    private int length = 0;

    /**
     * Builds the reply in the memory's bytes.
     */
    public ReplyPacket(StructuredBytes mem)
    {
        super(mem.bytes());
    }

    /**
     * Rounds the size up to a multiple of 8, the alignment of parts.
     */
    public static int aligned(int size)
    {
        return (size + 7) & ~7;
    }

    /**
     * The number of bytes of the closed packet.
     */
    public int length()
    {
        return length;
    }

    /**
     * Starts a reply segment for the function code of the request (5 SELECT, 10 FETCH, ...).
     */
    public void initReply(int functionCode)
    {
        initSegment(KIND_REPLY, functionCode);
    }

    public void initCommit()
    {
        initReply(11);
    }

    public void initRollback()
    {
        initReply(12);
    }

    public void initDisconnect()
    {
        initReply(18);
    }

    /**
     * Starts a reply with an authentication part, whose fields the caller adds.
     */
    public DataPartAuthenticationReply initAuthenticationMethodReply()
    {
        initReply(0);
        return new DataPartAuthenticationReply(openPart(PART_AUTHENTICATION), this);
    }

    /**
     * Makes the packet an error reply with one error: the code, a position of 0, the length of the
     * text, the level (1, error), the 5 characters of the SQL state and the text. A text too long
     * for the packet is cut.
     */
    public void initErrorRequest(int errorCode, String sqlState, String errorText)
    {
        initSegment(KIND_ERROR, 0);
        StructuredMem part = openPart(PART_ERROR);
        part.putInt4(errorCode, 0);
        part.putInt4(0, 4);
        part.putInt1(1, 12);
        String state = (sqlState == null ? "" : sqlState) + "     ";
        for (int i = 0; i < 5; i++) {
            part.putInt1(state.charAt(i) < 0x80 ? state.charAt(i) : '?', 13 + i);
        }
        char[] text = errorText == null ? new char[0] : errorText.toCharArray();
        int count = Math.min(text.length, Math.max(0, (part.size() - 18 - 8) / 3));
        int textLength = part.putBigUnicode(text, 18, count);
        part.putInt4(textLength, 8);
        closePart(18 + textLength, 1);
    }

    public void addStatementID(long statementId)
    {
        openPart(PART_STATEMENTID).putInt8(statementId, 0);
        closePart(8, 1);
    }

    public void addResultSetID(long resultSetId)
    {
        openPart(PART_RESULTSETID).putInt8(resultSetId, 0);
        closePart(8, 1);
    }

    public void addRowsAffected(int rowsAffected)
    {
        openPart(PART_ROWSAFFECTED).putInt4(rowsAffected, 0);
        closePart(4, 1);
    }

    public MetaDataPart addResultSetMetaDataPart()
    {
        return new MetaDataPart(openPart(PART_RESULTSETMETADATA));
    }

    public MetaDataPart addParameterMetaDataPart()
    {
        return new MetaDataPart(openPart(PART_PARAMETERMETADATA));
    }

    /**
     * Opens the part of result rows.
     */
    public ResultDataPart addResultSet() throws SQLException
    {
        return new ResultDataPart(openPart(PART_RESULTSET), this);
    }

    public ReplyOptionsPart addOptionsPart(int partKind)
    {
        return new ReplyOptionsPart(openPart(partKind), this);
    }

    /**
     * Sets attribute bits (0x01 last part, 0x04 first part, 0x08 no rows, 0x10 closed) of the open
     * part.
     */
    public void addPartAttribute(int attribute)
    {
        putInt1(getInt1(partOffset + 1) | attribute, partOffset + 1);
    }

    /**
     * Closes the open part with the length of its data and its argument count.
     */
    public void closePart(int dataLength, int argCount)
    {
        if (argCount > Short.MAX_VALUE) {
            putInt2(-1, partOffset + 2);
            putInt4(argCount, partOffset + 4);
        } else {
            putInt2(argCount, partOffset + 2);
            putInt4(0, partOffset + 4);
        }
        putInt4(dataLength, partOffset + 8);
        putInt4(size() - partOffset - PART_HEADER_SIZE, partOffset + 12);
        nextPart = partOffset + PART_HEADER_SIZE + aligned(dataLength);
        partOffset = -1;
        partCount++;
    }

    /**
     * Writes the lengths and counts of the segment and packet headers.
     */
    public void closePacket()
    {
        putInt4(nextPart - SEGMENT, SEGMENT);
        putInt4(0, SEGMENT + 4);
        putInt2(partCount, SEGMENT + 8);
        putInt4(nextPart - PACKET_HEADER_SIZE, 12);
        putInt4(size() - PACKET_HEADER_SIZE, 16);
        putInt2(1, 20);
        length = nextPart;
    }

    private void initSegment(int kind, int functionCode)
    {
        putBytes(new byte[SEGMENT_HEADER_SIZE], SEGMENT);
        putInt2(1, SEGMENT + 10);
        putInt1(kind, SEGMENT + 12);
        putInt2(functionCode, SEGMENT + 14);
        partCount = 0;
        partOffset = -1;
        nextPart = SEGMENT + SEGMENT_HEADER_SIZE;
        length = 0;
    }

    /**
     * Starts a part of the kind after the parts before it; returns its data memory.
     */
    private StructuredMem openPart(int kind)
    {
        partOffset = nextPart;
        putBytes(new byte[PART_HEADER_SIZE], partOffset);
        putInt1(kind, partOffset);
        return getPointer(partOffset + PART_HEADER_SIZE);
    }
}
