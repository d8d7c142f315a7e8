// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.jdbc.translators;

import com.sap.db.util.StructuredMem;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * TIMESTAMP values: 8 bytes, 1 + the 100-nanosecond ticks since 1 January of year 1 (counted
 * as DayDateTranslator counts days) of the local date and time. 3155380704000000001 is NULL.
 */
public class LongDateTranslator extends DBTechTranslator {

    public LongDateTranslator(int mode, int ioType, int dataType, int len, int ioLen, int bufpos_in, int bufpos_out, boolean readOnly,
            boolean autoIncre) {
        super(mode, ioType, dataType, len, 0, ioLen, bufpos_in, bufpos_out, readOnly, autoIncre);
    }

    protected int nullLength() {
        return 8;
    }

    protected Object decode(StructuredMem value) {
        long ticks = value.getInt8(0);
        if (ticks == 3155380704000000001L) {
            return null;
        }
        ticks--;
        long seconds = ticks / 10000000L - DayDateTranslator.EPOCH_DAY * 86400L;
        return Timestamp.valueOf(LocalDateTime.ofEpochSecond(seconds, (int) (ticks % 10000000L) * 100, ZoneOffset.UTC));
    }
}
