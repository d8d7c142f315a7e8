// Stand-in for the SAP XML hardener's logging hook (com.sap.security.hardener.log.Logging).
package com.sap.security.hardener.log;

/**
 * The base of the loggers that the XML hardener writes to. The clients install their own
 * logger (HardenerConsoleLogger) here; no hardener code in this build reads it back.
 */
public abstract class Logging {

    private static volatile Logging externalLogger;

    /** Installs the logger that hardener messages go to. */
    public static void setExternalLogger(Logging logger) {
        externalLogger = logger;
    }
}
