// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.sap;

import com.sap.dictionary.database.dbs.JavaSqlTypeInfo;

import java.text.DateFormat;

/**
 * The type information that DbFactory hands out. Besides the format in which callers give date
 * defaults, it knows the format in which the dictionary writes them to the database and reads
 * them back.
 */
public class JavaSapSqlTypeInfo extends JavaSqlTypeInfo {

    public JavaSapSqlTypeInfo(int javaSqlType) {
        super(javaSqlType);
    }

    /** The format of a date, time or timestamp default as stored; null for other types. */
    public DateFormat getTargetFormatterForDefaultString() {
        return format("yyyy-MM-dd", "HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
    }
}
