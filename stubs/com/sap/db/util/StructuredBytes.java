// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.util;

import com.sap.db.jdbc.exceptions.SQLExceptionSapDB;

import java.sql.SQLException;

/**
 * Packet memory on a byte array, integers most significant byte first. FullswapMem is the
 * variant with the bytes swapped, least significant first, as the packets use.
 */
public class StructuredBytes implements StructuredMem {

    private final byte[] data;
    private final int base;
    private final boolean swapped;

    public StructuredBytes(byte[] data) {
        this(data, 0, false);
    }

    StructuredBytes(byte[] data, int base, boolean swapped) {
        this.data = data;
        this.base = base;
        this.swapped = swapped;
    }

    /** The whole underlying array, from its first byte. */
    public byte[] bytes() {
        return data;
    }

    public int size() {
        return data.length - base;
    }

    public StructuredMem getPointer(int offset) {
        return swapped ? new FullswapMem(data, base + offset) : new StructuredBytes(data, base + offset, false);
    }

    public byte getInt1(int offset) {
        return data[base + offset];
    }

    public short getInt2(int offset) {
        return (short) get(offset, 2);
    }

    public int getInt4(int offset) {
        return (int) get(offset, 4);
    }

    public long getInt8(int offset) {
        return get(offset, 8);
    }

    public byte[] getBytes(int offset, int length) {
        byte[] result = new byte[length];
        System.arraycopy(data, base + offset, result, 0, length);
        return result;
    }

    public String getString(int offset, int length) {
        StringBuilder text = new StringBuilder(length);
        int i = base + offset;
        int end = i + length;
        while (i < end) {
            int b = data[i++] & 0xFF;
            if (b < 0x80) {
                text.append((char) b);
            } else if (b < 0xE0) {
                text.append((char) (((b & 0x1F) << 6) | (data[i++] & 0x3F)));
            } else {
                text.append((char) (((b & 0x0F) << 12) | ((data[i++] & 0x3F) << 6) | (data[i++] & 0x3F)));
            }
        }
        return text.toString();
    }

    public int putInt1(int value, int offset) {
        data[base + offset] = (byte) value;
        return 1;
    }

    public int putInt2(int value, int offset) {
        return put(value, offset, 2);
    }

    public int putInt4(int value, int offset) {
        return put(value, offset, 4);
    }

    public int putInt8(long value, int offset) {
        return put(value, offset, 8);
    }

    public int putBytes(byte[] value, int offset) {
        return putBytes(value, offset, value.length);
    }

    public int putBytes(byte[] value, int offset, int length) {
        System.arraycopy(value, 0, data, base + offset, length);
        return length;
    }

    public int putString(String value, int offset) throws SQLException {
        char[] chars = value.toCharArray();
        int length = 0;
        for (int i = 0; i < chars.length; i++) {
            length += chars[i] < 0x80 ? 1 : chars[i] < 0x800 ? 2 : 3;
        }
        if (offset + length > size()) {
            throw SQLExceptionSapDB.generateSQLException("error.buffer.overflow", Integer.valueOf(length), Integer.valueOf(size() - offset));
        }
        return putBigUnicode(chars, offset, chars.length);
    }

    public int putBigUnicode(char[] chars, int offset, int count) {
        int i = base + offset;
        for (int k = 0; k < count; k++) {
            char c = chars[k];
            if (c < 0x80) {
                data[i++] = (byte) c;
            } else if (c < 0x800) {
                data[i++] = (byte) (0xC0 | (c >> 6));
                data[i++] = (byte) (0x80 | (c & 0x3F));
            } else {
                data[i++] = (byte) (0xE0 | (c >> 12));
                data[i++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                data[i++] = (byte) (0x80 | (c & 0x3F));
            }
        }
        return i - base - offset;
    }

    /** Reads a size-byte integer in this memory's byte order. */
    private long get(int offset, int size) {
        long value = 0;
        for (int k = 0; k < size; k++) {
            int index = base + offset + (swapped ? size - 1 - k : k);
            value = (value << 8) | (data[index] & 0xFF);
        }
        return size == 8 ? value : (value << (64 - 8 * size)) >> (64 - 8 * size);
    }

    /** Writes a size-byte integer in this memory's byte order. */
    private int put(long value, int offset, int size) {
        for (int k = 0; k < size; k++) {
            int index = base + offset + (swapped ? k : size - 1 - k);
            data[index] = (byte) (value >> (8 * k));
        }
        return size;
    }
}
