// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

/**
 * What a difference between two database objects asks the database to do.
 */
public enum Action {
    NOTHING, CREATE, ALTER, CONVERT, DROP, ACTION_NOT_POSSIBLE
}
