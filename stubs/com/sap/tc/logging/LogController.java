// Stand-in for the SAP NetWeaver logging API (com.sap.tc.logging): the common base of Location and Category.
package com.sap.tc.logging;

import java.text.MessageFormat;
import java.util.logging.Logger;

/**
 * A named log source that writes through the java.util.logging logger of the same name.
 * Messages with arguments are patterns in java.text.MessageFormat syntax ("{0}").
 */
public abstract class LogController {

    private final String name;
    private final Logger logger;

    LogController(String name) {
        this.name = name;
        this.logger = Logger.getLogger(name);
    }

    /** Returns the name of this location or category. */
    public String getName() {
        return name;
    }

    /** Sets the lowest severity that this source logs. */
    public void setEffectiveSeverity(int severity) {
        logger.setLevel(Severity.toLevel(severity));
    }

    /** Tells whether an entry of the given severity would be written. */
    public boolean beLogged(int severity) {
        return logger.isLoggable(Severity.toLevel(severity));
    }

    public boolean beDebug() {
        return beLogged(Severity.DEBUG);
    }

    public boolean beInfo() {
        return beLogged(Severity.INFO);
    }

    public boolean beWarning() {
        return beLogged(Severity.WARNING);
    }

    public boolean beError() {
        return beLogged(Severity.ERROR);
    }

    public boolean beFatal() {
        return beLogged(Severity.FATAL);
    }

    /**
     * Writes one entry. The source names the other side of the entry (the location for a
     * category entry, the category for a location entry) and may be null.
     */
    void write(int severity, LogController source, String msg, Object[] args, Throwable t) {
        if (!beLogged(severity)) {
            return;
        }
        String text = msg;
        if (args != null && args.length > 0 && msg != null) {
            try {
                text = MessageFormat.format(msg, args);
            } catch (IllegalArgumentException e) {
                text = msg;
            }
        }
        String sourceName = source == null ? name : source.getName();
        logger.logp(Severity.toLevel(severity), sourceName, null, text, t);
    }
}
