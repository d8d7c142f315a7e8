// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.jdbc.translators;

import com.sap.db.util.StructuredMem;

/**
 * DOUBLE and FLOAT values: the 8 bytes of the IEEE 754 double; all bits set is NULL.
 */
public class DoubleTranslator extends DBTechTranslator {

    public DoubleTranslator(int mode, int ioType, int dataType, int len, int frac, int ioLen, int bufpos_in, int bufpos_out,
            boolean readOnly, boolean autoIncre) {
        super(mode, ioType, dataType, len, frac, ioLen, bufpos_in, bufpos_out, readOnly, autoIncre);
    }

    protected int nullLength() {
        return 8;
    }

    protected Object decode(StructuredMem value) {
        long bits = value.getInt8(0);
        return bits == -1L ? null : Double.valueOf(Double.longBitsToDouble(bits));
    }
}
