// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

/**
 * What a table deployed from a dictionary project declares about its deployment. Tables built at
 * run time, the only ones this dictionary knows, have none.
 */
public class DbDeploymentInfo {

    private DbDeploymentInfo() {
    }

    /** Tells whether the columns must keep their positions. */
    public boolean positionIsRelevant() {
        return false;
    }
}
