package com.sap.hana.dbprovider.protocol.parser;

import com.sap.db.jdbc.exceptions.SQLExceptionSapDB;
import com.sap.db.jdbc.packet.DataPartAuthentication;
import com.sap.db.jdbc.packet.OptionsPart;
import com.sap.db.util.StructuredMem;
import com.sap.hana.dbprovider.exception.ProtocolHandlerException;

import java.sql.SQLException;
import java.util.Properties;

/**
 * A request from the client: the 32-byte packet header (the number of segments at 20), then
 * segments, each a 24-byte header (its length at 0, its number of parts at 8, the message type
 * at 13, the commit flag at 14) and its parts, each a 16-byte header (the kind at 0, the argument
 * count at 2, or -1 and the count at 4, the data length at 8) and the data padded to 8 bytes.
 * The request is read at its current segment, the first one to start with.
 */
public class RequestPacket
{
    private static final int PACKET_HEADER_SIZE = 32;
    private static final int SEGMENT_HEADER_SIZE = 24;
    private static final int PART_HEADER_SIZE = 16;

    /** Part kinds. */
    private static final int PART_COMMAND = 3;
    private static final int PART_STATEMENTID = 10;
    private static final int PART_RESULTSETID = 13;
    private static final int PART_PARAMETERS = 32;
    private static final int PART_AUTHENTICATION = 33;
    private static final int PART_CONNECTOPTIONS = 42;
    private static final int PART_FETCHSIZE = 45;
    private static final int PART_CLIENTINFO = 57;

    private final StructuredMem mem;
    private final int segmentCount;
    private int segment = 1;
    private int segmentOffset = PACKET_HEADER_SIZE;

    public RequestPacket(StructuredMem mem)
    {
        this.mem = mem;
        this.segmentCount = mem.getInt2(20);
    }

    public int getMessageType()
    {
        return mem.getInt1(segmentOffset + 13);
    }

    public boolean isAutoCommitOn()
    {
        return mem.getInt1(segmentOffset + 14) != 0;
    }

    /**
     * Moves to the next segment; returns its number, or -1 when there is none.
     */
    public int nextSegment()
    {
        if (segment >= segmentCount) {
            return -1;
        }
        segmentOffset += mem.getInt4(segmentOffset);
        segment++;
        return segment;
    }

    /**
     * The authentication fields; null when the request has none.
     */
    public DataPartAuthentication getAuthenticationPart()
    {
        int part = findPart(PART_AUTHENTICATION);
        return part < 0 ? null : new DataPartAuthentication(partData(part), argCount(part));
    }

    /**
     * The connect options; null when the request has none.
     */
    public OptionsPart getConnectOptions()
    {
        int part = findPart(PART_CONNECTOPTIONS);
        return part < 0 ? null : new OptionsPart(partData(part), argCount(part));
    }

    /**
     * Adds the client information of the request, pairs of key and value texts, to the properties.
     */
    public void getClientInfo(Properties clientInfo)
    {
        int part = findPart(PART_CLIENTINFO);
        if (part < 0) {
            return;
        }
        StructuredMem data = partData(part);
        int end = Math.min(partLength(part), data.size());
        int offset = 0;
        while (offset < end) {
            int[] key = readLength(data, offset);
            if (key == null || offset + key[0] + key[1] > end) {
                break;
            }
            int valueOffset = offset + key[0] + key[1];
            int[] value = valueOffset < end ? readLength(data, valueOffset) : null;
            if (value == null || valueOffset + value[0] + value[1] > end) {
                break;
            }
            clientInfo.setProperty(data.getString(offset + key[0], key[1]), data.getString(valueOffset + value[0], value[1]));
            offset = valueOffset + value[0] + value[1];
        }
    }

    /**
     * The SQL text of the request.
     */
    public String getSQLCommandPart() throws ProtocolHandlerException
    {
        int part = findPart(PART_COMMAND);
        if (part < 0) {
            throw new ProtocolHandlerException("The request has no SQL command.", false);
        }
        StructuredMem data = partData(part);
        return data.getString(0, Math.min(partLength(part), data.size()));
    }

    /**
     * The statement id of the request; 0 when it has none.
     */
    public long getStmtID()
    {
        int part = findPart(PART_STATEMENTID);
        return part < 0 ? 0 : mem.getInt8(part + PART_HEADER_SIZE);
    }

    /**
     * The result set id of the request; 0 when it has none.
     */
    public long getResultID()
    {
        int part = findPart(PART_RESULTSETID);
        return part < 0 ? 0 : mem.getInt8(part + PART_HEADER_SIZE);
    }

    /**
     * The number of rows the client asks for; 0 when it does not say.
     */
    public int getFetchSize()
    {
        int part = findPart(PART_FETCHSIZE);
        return part < 0 ? 0 : mem.getInt4(part + PART_HEADER_SIZE);
    }

    /**
     * The first row of parameter values, fieldCount values; null when the request has no values
     * and none are expected.
     */
    public ParameterPart getParametersPart(int fieldCount) throws SQLException
    {
        int part = findPart(PART_PARAMETERS);
        if (part < 0) {
            if (fieldCount == 0) {
                return null;
            }
            throw SQLExceptionSapDB.generateSQLException("error.argument.missing", Integer.valueOf(1));
        }
        StructuredMem data = partData(part);
        return new ParameterPart(data, Math.min(partLength(part), data.size()), fieldCount);
    }

    /**
     * Reads the length of a text or binary value: one byte up to 245, 246 and a 2-byte length,
     * 247 and a 4-byte length. Returns {bytes of the length, length of the value}, or null for
     * 255 (NULL) and the other bytes.
     */
    static int[] readLength(StructuredMem data, int offset)
    {
        int b = data.getInt1(offset) & 0xFF;
        if (b <= 245) {
            return new int[] { 1, b };
        }
        if (b == 246) {
            return new int[] { 3, data.getInt2(offset + 1) & 0xFFFF };
        }
        if (b == 247) {
            return new int[] { 5, data.getInt4(offset + 1) };
        }
        return null;
    }

    /**
     * The header offset of the segment's first part of the kind; -1 when there is none.
     */
    private int findPart(int kind)
    {
        int parts = mem.getInt2(segmentOffset + 8);
        int offset = segmentOffset + SEGMENT_HEADER_SIZE;
        for (int i = 0; i < parts && offset + PART_HEADER_SIZE <= mem.size(); i++) {
            if (mem.getInt1(offset) == kind) {
                return offset;
            }
            offset += PART_HEADER_SIZE + ReplyPacket.aligned(mem.getInt4(offset + 8));
        }
        return -1;
    }

    private int argCount(int part)
    {
        int count = mem.getInt2(part + 2);
        return count == -1 ? mem.getInt4(part + 4) : count;
    }

    private int partLength(int part)
    {
        return mem.getInt4(part + 8);
    }

    private StructuredMem partData(int part)
    {
        return mem.getPointer(part + PART_HEADER_SIZE);
    }
}
