// Stand-in for the SAP NetWeaver logging API (com.sap.tc.logging): the severity levels.
package com.sap.tc.logging;

import java.util.logging.Level;

/**
 * The severities that log entries carry, as the int values the callers pass (100 debug up to 600
 * fatal), and their mapping to java.util.logging levels.
 */
public class Severity {

    public static final int DEBUG = 100;
    public static final int PATH = 200;
    public static final int INFO = 300;
    public static final int WARNING = 400;
    public static final int ERROR = 500;
    public static final int FATAL = 600;

    private Severity() {
    }

    /**
     * Returns the java.util.logging level for a severity: debug is FINE, path FINER, info INFO,
     * warning WARNING, error and fatal SEVERE.
     */
    static Level toLevel(int severity) {
        if (severity >= ERROR) {
            return Level.SEVERE;
        } else if (severity >= WARNING) {
            return Level.WARNING;
        } else if (severity >= INFO) {
            return Level.INFO;
        } else if (severity >= PATH) {
            return Level.FINER;
        }
        return Level.FINE;
    }
}
