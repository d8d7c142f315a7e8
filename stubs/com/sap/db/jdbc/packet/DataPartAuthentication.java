// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.jdbc.packet;

import com.sap.db.jdbc.exceptions.SQLExceptionSapDB;
import com.sap.db.util.StructuredMem;

import java.sql.SQLException;

/**
 * The data of an authentication part: a 2-byte field count, then each field as a length and its
 * bytes. A length up to 250 takes one byte; a longer one is the byte 255 and a 2-byte length.
 * nextField steps from field to field.
 */
public class DataPartAuthentication {

    private final StructuredMem base;
    private final int fieldCount;
    private int field = 0;
    private int currentOffset;
    private int currentLength = 0;

    /** Reads the fields of the memory; the part holds argCount arguments (always one). */
    public DataPartAuthentication(StructuredMem base, int argCount) {
        this.base = base;
        this.fieldCount = base.getInt2(0);
        this.currentOffset = 2;
    }

    /** Moves to the next field; false when there is none. */
    public boolean nextField() throws SQLException {
        if (field >= fieldCount) {
            return false;
        }
        int offset = currentOffset + currentLength;
        int length = base.getInt1(offset) & 0xFF;
        offset++;
        if (length == 255) {
            length = base.getInt2(offset) & 0xFFFF;
            offset += 2;
        } else if (length > 250) {
            throw SQLExceptionSapDB.generateSQLException("error.authentication.field", Integer.valueOf(field + 1));
        }
        if (offset + length > base.size()) {
            throw SQLExceptionSapDB.generateSQLException("error.authentication.field", Integer.valueOf(field + 1));
        }
        field++;
        currentOffset = offset;
        currentLength = length;
        return true;
    }

    /** Returns the text of the field at the 1-based number, from the given byte of the field on. */
    public String getString(int fieldNumber, int from) throws SQLException {
        DataPartAuthentication fields = new DataPartAuthentication(base, 1);
        for (int i = 0; i < fieldNumber; i++) {
            if (!fields.nextField()) {
                throw SQLExceptionSapDB.generateSQLException("error.authentication.field", Integer.valueOf(fieldNumber));
            }
        }
        return base.getString(fields.currentOffset + from, fields.currentLength - from);
    }

    /** The memory the fields are read from. */
    public StructuredMem getBase() {
        return base;
    }

    /** The offset in the memory of the current field's bytes. */
    public int getCurrentOffset() {
        return currentOffset;
    }

    public int getCurrentFieldLen() {
        return currentLength;
    }
}
