package com.sap.lhcommon.common;

/**
 * Told when the work done on behalf of an object moves to a thread of another name (null when
 * the work is back on the object's own thread).
 */
public interface ThreadNameListener
{
    void fireSubThreadNameChanged(String threadName);
}
