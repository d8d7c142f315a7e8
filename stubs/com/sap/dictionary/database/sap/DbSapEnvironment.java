// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.sap;

/**
 * Facts about SAP DB (MaxDB) that the column comparison asks for.
 */
public class DbSapEnvironment {

    /**
     * Tells whether a column is one of SAP DB's SPEC_J2EE columns, whose binary type differs
     * from the one the dictionary declares. Tables made through this dictionary have none.
     */
    public static boolean isSpecJ2EEColumn(String tableName, String columnName, String javaSqlTypeName) {
        return false;
    }
}
