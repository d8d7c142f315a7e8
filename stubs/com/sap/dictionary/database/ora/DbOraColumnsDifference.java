// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.ora;

import com.sap.dictionary.database.dbs.DbColumnsDifference;

/**
 * The column changes of a table on Oracle. This dictionary writes standard SQL for every
 * database, so it adds nothing to DbColumnsDifference.
 */
public class DbOraColumnsDifference extends DbColumnsDifference {
}
