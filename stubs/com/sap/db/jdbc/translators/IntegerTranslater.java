// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.jdbc.translators;

import com.sap.db.util.StructuredMem;

/**
 * INTEGER values: an indicator byte (0 for NULL, 1 otherwise) and 4 bytes.
 */
public class IntegerTranslater extends DBTechTranslator {

    public IntegerTranslater(int mode, int ioType, int dataType, int len, int frac, int ioLen, int bufpos_in, int bufpos_out,
            boolean readOnly, boolean autoIncre) {
        super(mode, ioType, dataType, len, frac, ioLen, bufpos_in, bufpos_out, readOnly, autoIncre);
    }

    protected Object decode(StructuredMem value) {
        return value.getInt1(0) == 0 ? null : Integer.valueOf(value.getInt4(1));
    }
}
