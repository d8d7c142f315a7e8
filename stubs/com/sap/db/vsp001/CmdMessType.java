// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.vsp001;

/**
 * The message types of request segments.
 */
public class CmdMessType {

    /** The names of the message types, by code; codes this list does not know are named UNKNOWN. */
    public static final String[] CmdMessTypeString = new String[78];

    static {
        java.util.Arrays.fill(CmdMessTypeString, "UNKNOWN");
        CmdMessTypeString[2] = "EXECUTEDIRECT";
        CmdMessTypeString[3] = "PREPARE";
        CmdMessTypeString[13] = "EXECUTE";
        CmdMessTypeString[65] = "AUTHENTICATE";
        CmdMessTypeString[66] = "CONNECT";
        CmdMessTypeString[67] = "COMMIT";
        CmdMessTypeString[68] = "ROLLBACK";
        CmdMessTypeString[69] = "CLOSERESULTSET";
        CmdMessTypeString[70] = "DROPSTATEMENTID";
        CmdMessTypeString[71] = "FETCHNEXT";
        CmdMessTypeString[77] = "DISCONNECT";
    }
}
