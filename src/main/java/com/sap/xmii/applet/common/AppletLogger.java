/*
 * Writes log lines of the form "prefix [LEVEL] - message" to a single PrintStream. Trace and debug
 * lines appear only while their flags are set, error lines always appear, and stack traces are
 * printed as they are, without the prefix.
 */
package com.sap.xmii.applet.common;

import com.sap.xmii.common.ILogger;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class AppletLogger implements ILogger {

    private static final String DEFAULT_PREFIX = "AppletConsoleLogger";

    private static final String SYSTEM = "SYSTEM";
    private static final String TRACE = "TRACE";
    private static final String DEBUG = "DEBUG";
    private static final String ERROR = "ERROR";

    private PrintStream out = System.out;
    private String prefix = null;
    private boolean debugFlag = false;
    private boolean traceFlag = false;

    public AppletLogger(PrintStream out, String prefix, boolean debug, boolean trace) {
        // A null prefix falls back to the default, so an error "boom" prints as
        // "AppletConsoleLogger [ERROR] - boom".
        this.prefix = prefix != null ? prefix : DEFAULT_PREFIX;
        this.debugFlag = debug;
        this.traceFlag = trace;
        this.out = out;
        if (debugFlag || traceFlag) write(SYSTEM, "Creating NEW instance of logger (debug=" + debug + ", trace=" + trace + ")");
    }

    public AppletLogger(String prefix, boolean debug, boolean trace) {
        this(System.out, prefix, debug, trace);
    }

    public void setTrace(boolean value) {
        this.traceFlag= value;
        // This goes through trace(), so the change is logged only when tracing is now on and
        // turning tracing off prints nothing; setDebug below works the same way through debug().
        trace("Log level changed (debug=" + debugFlag + ", trace=" + traceFlag+ ")");
    }

    public boolean isTrace() {
        return traceFlag ;
    }

    public void setDebug(boolean value) {
        this.debugFlag = value;
        debug("Log level changed (debug=" + debugFlag + ", trace=" + traceFlag + ")");
    }

    @Override
    public boolean isDebug() {
        return debugFlag;
    }

    public boolean isTraceOrDebug() {
        return debugFlag || traceFlag;
    }

    public void traceOrDebug(Object o) {
        // The line is labelled TRACE even when only the debug flag is on.
        if (traceFlag || debugFlag) write(TRACE, o.toString());
    }

    /**
     * These methods call toString on their argument, so it must not be null.
     */
    public void trace(Object o) {
        if (traceFlag) write(TRACE, o.toString());
    }

    @Override
    public void debug(Object o) {
        if (debugFlag) write(DEBUG, o.toString());
    }

    @Override
    public void error(Object o) {
        write(ERROR, o.toString());
    }

    @Override
    public void error(Object msg, Throwable t) {
        // Prints the message as an ERROR line, then the full stack trace.
        writeStackTrace(msg, t);
    }

    public void writeStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        out.println(sw.toString());
    }

    public void writeStackTrace(Object message, Throwable t) {
        write(ERROR, message);
        writeStackTrace(t);
    }

    private void write(String level, Object message) {
        out.println(prefix + " [" + level + "] - " + message);
    }
}
