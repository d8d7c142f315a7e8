/*
 * Reads and writes a sequence of typed options laid out back to back in memory, each entry being a
 * one-byte option id, a one-byte type code and a value whose size depends on the type. The add
 * methods append entries at extent and count them in argCount, and close then stores the count and
 * passes the length to the owning packet. For reading, findOption or nextOption moves a cursor
 * (m_currentOffset, m_currentArg) over the entries, and the getOption methods decode the entry
 * under that cursor.
 */
package com.sap.hana.dbprovider.protocol.parser;

import com.sap.db.util.MemIndirection;
import com.sap.db.util.StructuredMem;
import com.sap.hana.dbprovider.exception.DBProviderException;

import java.sql.SQLException;

public class ReplyOptionsPart extends MemIndirection
{
    /**
     * View starting at offset 0 of the wrapped memory; writes and most reads use offsets relative
     * to it.
     */
    protected StructuredMem originalMem;
    protected ReplyPacket requestPacket;

    protected int argCount = 0;
    /**
     * Byte length of the entries written so far, and so the offset where the next entry starts.
     */
    protected int extent = 0;

    /**
     * Read cursor: the byte offset of the current entry and its zero-based index among argCount
     * entries.
     */
    int m_currentOffset = 0;
    int m_currentArg = 0;

    ReplyOptionsPart(StructuredMem rawMem, ReplyPacket requestPacket)
    {
        super(rawMem);
        this.originalMem = rawMem.getPointer(0);
        this.requestPacket = requestPacket;
    }

    /**
     * Builds a reader over options already present; argCnt bounds how far nextOption walks, and no
     * packet is attached.
     */
    public ReplyOptionsPart(StructuredMem rawMem, int argCnt)
    {
        super(rawMem);
        this.originalMem = rawMem.getPointer(0);
        this.requestPacket = null;
        this.argCount = argCnt;
    }

    public void close()
    {
        // The count goes 14 bytes before the option data, in the header ahead of originalMem,
        // which is why the offset is negative.
        int argCountOffs = 8 + 4 + 2;
        originalMem.putInt2(argCount, -argCountOffs);
        requestPacket.closePart(extent, argCount);
    }

    public void addBoolOption(int option, boolean optionValue)
    {
        // The entry takes 3 bytes: id, type code 28 (BOOL in getOptionTypeString), then 1 or 0.
        originalMem.putInt1(option, extent);
        originalMem.putInt1(28, extent + 1);
        originalMem.putInt1(optionValue ? 1 : 0, extent + 2);

        argCount++;
        extent += 1 + 1 + 1;
    }

    public void addIntOption(int option, int optionValue)
    {
        originalMem.putInt1(option, extent);
        originalMem.putInt1(3, extent + 1);
        // Example: starting at extent 0, the id lands at 0, the type at 1 and the value at 2 to 5,
        // and extent becomes 6.
        originalMem.putInt4(optionValue, extent + 2);

        argCount++;
        extent += 1 + 1 + 4;
    }

    public void addLongOption(int option, long optionValue)
    {
        originalMem.putInt1(option, extent);
        originalMem.putInt1(4, extent + 1);
        originalMem.putInt8(optionValue, extent + 2);

        argCount++;
        extent += 1 + 1 + 8;
    }

    public void addStringOption(int option, String optionValue) throws DBProviderException
    {
        originalMem.putInt1(option, extent);
        originalMem.putInt1(29, extent + 1);
        // The prefix holds the byte count that putString returns, which is also how far extent
        // advances.
        int lenOffset = extent + 2;

        // Skips id, type and the 2-byte length so the text starts right after the prefix; from
        // extent 6 the prefix is at 8 and the text at 10, and a 5-byte result leaves extent at 15.
        extent = extent + 1 + 1 + 2;

        try {
            int written = originalMem.putString(optionValue, extent);
            originalMem.putInt2(written, lenOffset);
            extent += written;
        } catch (Exception e) {
            throw new DBProviderException("Cannot st String option. " + e.toString(), false);
        }

        // argCount is incremented only when the write succeeds.
        argCount++;
    }

    public void addBinaryOption(int option, byte[] optionValue) throws SQLException
    {
        originalMem.putInt1(option, extent);
        originalMem.putInt1(33, extent + 1);
        // Unlike strings, the length comes from the array before writing; extent then advances by
        // what putBytes reports.
        originalMem.putInt2(optionValue.length, extent + 2);

        extent = extent + 1 + 1 + 2;

        extent += originalMem.putBytes(optionValue, extent);

        argCount++;
    }

    public boolean findOption(int option)
    {
        // m_currentArg is zero-based, so nextOption reports false only after the last option has
        // been compared.
        m_currentOffset = 0;
        m_currentArg = 0;

        do
        {
            // On a match the cursor stays on that entry, so the getOption methods read its value
            // straight after.
            if (getOptionName() == option)
                return true;
        }
        while (nextOption());

        return false;
    }

    public boolean nextOption()
    {
        if (m_currentArg >= argCount)
        {
            return false;
        }

        // Each case skips the current entry by its size, matching the sizes the add methods write.
        switch (getOptionType())
        {
            case 3:
                m_currentOffset += 1 + 1 + 4;
                break;
            case 4:
                m_currentOffset += 1 + 1 + 8;
                break;
            case 28:
                m_currentOffset += 1 + 1 + 1;
                break;
            case 7:
                m_currentOffset += 1 + 1 + 8;
                break;

            case 33:
            case 29:
                // Length-prefixed entries hold a 2-byte length after the id and type, followed by
                // that many bytes.
                int len = originalMem.getInt2(m_currentOffset + 2);
                m_currentOffset = m_currentOffset + 1 + 1 + 2;
                m_currentOffset += len;
                break;

            default:
                // An unknown type code has no known size, so the walk stops without moving the
                // cursor.
                return false;
        }

        m_currentArg++;

        // Example with argCount 2: the first call moves to index 1 and returns true; the second
        // moves past the last entry and returns false.
        if (m_currentArg >= argCount)
        {
            return false;
        }

        return true;
    }

    public int getOptionName()
    {
        return originalMem.getInt1(m_currentOffset);
    }

    public int getOptionType()
    {
        return originalMem.getInt1(m_currentOffset + 1);
    }

    public String getOptionTypeString()
    {
        switch (getOptionType())
        {
            case 3:
                return "INT";
            case 4:
                return "BIGINT";
            case 28:
                return "BOOL";
            case 7:
                return "DOUBLE";
            case 33:
                return "BSTRING";
            case 29:
                return "STRING";
        }

        return "UNKNOWN";
    }

    /**
     * The getters read at the cursor without checking the type code, so the caller must pick the
     * getter that matches getOptionType.
     */
    public int getOptionIntValue()
    {
        return originalMem.getInt4(m_currentOffset + 2);
    }

    public long getOptionLongValue()
    {
        return originalMem.getInt8(m_currentOffset + 2);
    }

    public boolean getOptionBoolValue()
    {
        return originalMem.getInt1(m_currentOffset + 2) > 0;
    }

    public double getOptionDoubleValue()
    {
        // The 8 value bytes are copied out and combined with each byte masked, so the sign
        // extension from the byte-to-long cast cannot set higher bits; buffer[0] becomes the
        // lowest byte.
        byte buffer[] = mem.getBytes(m_currentOffset + 2, 8);

        // little-endian IEEE 754 bits
        double value = Double.longBitsToDouble(
            (((long) buffer[0] & 0xffL) | (((long) buffer[1] << 8) & 0xff00L) |
             (((long) buffer[2] << 16) & 0xff0000L) | (((long) buffer[3] << 24) & 0xff000000L) |
             (((long) buffer[4] << 32) & 0xff00000000L) | (((long) buffer[5] << 40) & 0xff0000000000L) |
             (((long) buffer[6] << 48) & 0xff000000000000L) | (((long) buffer[7] << 56) & 0xff00000000000000L)));

        return value;
    }

    public String getOptionStringValue()
    {
        int len = originalMem.getInt2(m_currentOffset + 2);
        // The text starts 4 bytes into the entry, after the id, the type and the 2-byte length.
        return originalMem.getString(m_currentOffset + 4, len);
    }

    public byte[] getOptionBinaryValue()
    {
        int len = originalMem.getInt2(m_currentOffset + 2);
        return originalMem.getBytes(m_currentOffset + 4, len);
    }

    public Object getOptionValue()
    {
        // Boxes the value by type code; types without a case here yield null.
        switch (getOptionType())
        {
            case 3:
                return new Integer(getOptionIntValue());

            case 28:
                return new Boolean(getOptionBoolValue());

            case 7:
                return new Double(getOptionDoubleValue());

            case 33:
                return getOptionBinaryValue();

            case 29:
                return getOptionStringValue();
        }

        return null;
    }
}
