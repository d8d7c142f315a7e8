// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.jdbc.translators;

import com.sap.db.util.StructuredMem;

import java.sql.Time;
import java.time.LocalTime;

/**
 * TIME values: 4 bytes, 1 + the seconds since midnight. 86402 is NULL.
 */
public class SecondTimeTranslator extends DBTechTranslator {

    public SecondTimeTranslator(int mode, int ioType, int dataType, int len, int ioLen, int bufpos_in, int bufpos_out, boolean readOnly,
            boolean autoIncre) {
        super(mode, ioType, dataType, len, 0, ioLen, bufpos_in, bufpos_out, readOnly, autoIncre);
    }

    protected int nullLength() {
        return 4;
    }

    protected Object decode(StructuredMem value) {
        int seconds = value.getInt4(0);
        return seconds == 86402 ? null : Time.valueOf(LocalTime.ofSecondOfDay(seconds - 1));
    }
}
