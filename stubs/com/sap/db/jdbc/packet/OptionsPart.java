// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.jdbc.packet;

import com.sap.db.util.StructuredMem;

/**
 * A part of typed options, read one after the other. Each option is a 1-byte id, a 1-byte type
 * and its value: INT (3) 4 bytes, BIGINT (4) 8, DOUBLE (7) 8, BOOL (28) 1, and STRING (29) or
 * BSTRING (33) a 2-byte length and the bytes.
 */
public class OptionsPart {

    private final StructuredMem mem;
    private final int argCount;
    private int currentOffset = 0;
    private int currentArg = 1;

    public OptionsPart(StructuredMem mem, int argCount) {
        this.mem = mem;
        this.argCount = argCount;
    }

    /** Moves to the next option; false after the last one or at an unknown type. */
    public boolean nextOption() {
        if (currentArg >= argCount) {
            return false;
        }
        switch (getOptionType()) {
        case 3:
            currentOffset += 6;
            break;
        case 4:
        case 7:
            currentOffset += 10;
            break;
        case 28:
            currentOffset += 3;
            break;
        case 29:
        case 33:
            currentOffset += 4 + (mem.getInt2(currentOffset + 2) & 0xFFFF);
            break;
        default:
            return false;
        }
        currentArg++;
        return true;
    }

    public int getOptionName() {
        return mem.getInt1(currentOffset);
    }

    private int getOptionType() {
        return mem.getInt1(currentOffset + 1);
    }

    public String getOptionTypeString() {
        switch (getOptionType()) {
        case 3:
            return "INT";
        case 4:
            return "BIGINT";
        case 7:
            return "DOUBLE";
        case 28:
            return "BOOL";
        case 29:
            return "STRING";
        case 33:
            return "BSTRING";
        default:
            return "UNKNOWN";
        }
    }

    public int getOptionIntValue() {
        return mem.getInt4(currentOffset + 2);
    }

    /** Returns the value as Integer, Long, Double, Boolean, String or byte[]; null for an unknown type. */
    public Object getOptionValue() {
        int value = currentOffset + 2;
        switch (getOptionType()) {
        case 3:
            return Integer.valueOf(getOptionIntValue());
        case 4:
            return Long.valueOf(mem.getInt8(value));
        case 7:
            return Double.valueOf(Double.longBitsToDouble(mem.getInt8(value)));
        case 28:
            return Boolean.valueOf(mem.getInt1(value) != 0);
        case 29:
            return mem.getString(value + 2, mem.getInt2(value) & 0xFFFF);
        case 33:
            return mem.getBytes(value + 2, mem.getInt2(value) & 0xFFFF);
        default:
            return null;
        }
    }
}
