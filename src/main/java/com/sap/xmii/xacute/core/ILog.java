/*
 * Logging sink with five severity levels and checks for whether debug or info are enabled.
 */
package com.sap.xmii.xacute.core;

public interface ILog {
    void debug(Object message);

    void info(Object message);

    void warn(Object message);

    void error(Object message);

    void fatal(Object message);

    boolean isDebugEnabled();

    boolean isInfoEnabled();
}
