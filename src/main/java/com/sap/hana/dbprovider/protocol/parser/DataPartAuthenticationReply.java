package com.sap.hana.dbprovider.protocol.parser;

import com.sap.db.util.MemIndirection;
import com.sap.db.util.StructuredMem;

/**
 * The authentication part of a reply: a 2-byte field count, then each field as a length and its
 * bytes (a length up to 250 in one byte, a longer one as the byte 255 and a 2-byte length). Each
 * field is put at the current extent and completed with addArg.
 */
public class DataPartAuthenticationReply extends MemIndirection
{
    private final ReplyPacket replyPacket;
    private int extent = 0;
    /** The bytes of the field put last and not yet completed. */
    private int fieldLength = 0;

    DataPartAuthenticationReply(StructuredMem rawMem, ReplyPacket replyPacket)
    {
        super(rawMem);
        this.replyPacket = replyPacket;
    }

    /**
     * Starts the fields; the part holds the given number of them.
     */
    public void addRow(int fieldCount)
    {
        mem.putInt2(fieldCount, 0);
        extent = 2;
    }

    public int getExtent()
    {
        return extent;
    }

    /**
     * Puts the text, in CESU-8, as a field at the offset; returns the bytes written.
     */
    public int putString(String value, int offset)
    {
        char[] chars = value.toCharArray();
        int bytes = 0;
        for (int i = 0; i < chars.length; i++) {
            bytes += chars[i] < 0x80 ? 1 : chars[i] < 0x800 ? 2 : 3;
        }
        int header = putLength(bytes, offset);
        mem.putBigUnicode(chars, offset + header, chars.length);
        fieldLength = header + bytes;
        return fieldLength;
    }

    /**
     * Puts the bytes as a field at the offset; returns the bytes written.
     */
    @Override
    public int putBytes(byte[] value, int offset)
    {
        int header = putLength(value.length, offset);
        mem.putBytes(value, offset + header);
        fieldLength = header + value.length;
        return fieldLength;
    }

    /**
     * Completes the field put last, which then counts to the extent.
     */
    public void addArg(int pos, int len)
    {
        extent += fieldLength;
        fieldLength = 0;
    }

    /**
     * Closes the part in the reply; the part is one argument.
     */
    public void close()
    {
        replyPacket.closePart(extent, 1);
    }

    private int putLength(int length, int offset)
    {
        if (length <= 250) {
            mem.putInt1(length, offset);
            return 1;
        }
        mem.putInt1(255, offset);
        mem.putInt2(length, offset + 1);
        return 3;
    }
}
