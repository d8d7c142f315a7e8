// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.util;

import java.sql.SQLException;

/**
 * A window on packet memory, addressed by byte offsets from its start. Integers are fixed-size;
 * text is CESU-8 (UTF-8 with each UTF-16 unit encoded on its own). Each put returns the number
 * of bytes it wrote.
 */
public interface StructuredMem {

    byte getInt1(int offset);

    short getInt2(int offset);

    int getInt4(int offset);

    long getInt8(int offset);

    byte[] getBytes(int offset, int length);

    /** Decodes length bytes of CESU-8 text. */
    String getString(int offset, int length);

    int putInt1(int value, int offset);

    /** Writes the low 16 bits of the value. */
    int putInt2(int value, int offset);

    int putInt4(int value, int offset);

    int putInt8(long value, int offset);

    int putBytes(byte[] value, int offset);

    int putBytes(byte[] value, int offset, int length);

    /** Writes the text as CESU-8; a text that does not fit raises an SQLException. */
    int putString(String value, int offset) throws SQLException;

    /** Writes count characters of the array as CESU-8. */
    int putBigUnicode(char[] chars, int offset, int count);

    /** Returns a window on the same memory that starts offset bytes further. */
    StructuredMem getPointer(int offset);

    /** The number of bytes from the start of the window to the end of the memory. */
    int size();
}
