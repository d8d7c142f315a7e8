// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.jdbc.translators;

import com.sap.db.util.StructuredMem;

import java.sql.Date;
import java.time.LocalDate;

/**
 * DATE values: 4 bytes, 1 + the days since 1 January of year 1 (counted as java.util.Calendar
 * counts them, which is two days more than the proleptic Gregorian count) of the local date.
 * 3652062 is NULL.
 */
public class DayDateTranslator extends DBTechTranslator {

    public DayDateTranslator(int mode, int ioType, int dataType, int len, int ioLen, int bufpos_in, int bufpos_out, boolean readOnly,
            boolean autoIncre) {
        super(mode, ioType, dataType, len, 0, ioLen, bufpos_in, bufpos_out, readOnly, autoIncre);
    }

    /** The days from 1 January of year 1 to 1 January 1970, as the encoding counts them. */
    static final long EPOCH_DAY = 719164L;

    protected int nullLength() {
        return 4;
    }

    protected Object decode(StructuredMem value) {
        int days = value.getInt4(0);
        return days == 3652062 ? null : Date.valueOf(LocalDate.ofEpochDay(days - 1 - EPOCH_DAY));
    }
}
