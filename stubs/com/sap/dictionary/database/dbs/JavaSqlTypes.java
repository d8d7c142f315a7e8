// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

import com.sap.dictionary.database.sap.JavaSapSqlTypeInfo;

/**
 * The type information of the dictionary, by java.sql.Types code.
 */
public class JavaSqlTypes {

    /** Returns the information on a java.sql.Types type. */
    public JavaSqlTypeInfo getInfo(int javaSqlType) {
        return new JavaSapSqlTypeInfo(javaSqlType);
    }
}
