// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.db4;

import com.sap.dictionary.database.dbs.DbColumnsDifference;

/**
 * The column changes of a table on DB2 for IBM i. This dictionary writes standard SQL for every
 * database, so it adds nothing to DbColumnsDifference.
 */
public class DbDb4ColumnsDifference extends DbColumnsDifference {
}
