// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.jdbc.translators;

import com.sap.db.util.StructuredMem;

/**
 * BINARY and VARBINARY values: a length and the bytes. A length up to 245 takes one byte;
 * 246 is followed by a 2-byte length, 247 by a 4-byte one, and 255 is NULL.
 */
public class BytesTranslator extends DBTechTranslator {

    public BytesTranslator(int mode, int ioType, int dataType, int len, int ioLen, int bufpos_in, int bufpos_out, boolean readOnly,
            boolean autoIncre) {
        super(mode, ioType, dataType, len, 0, ioLen, bufpos_in, bufpos_out, readOnly, autoIncre);
    }

    protected Object decode(StructuredMem value) {
        int[] prefix = lengthPrefix(value);
        return prefix == null ? null : value.getBytes(prefix[0], prefix[1]);
    }
}
