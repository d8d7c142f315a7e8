package com.sap.lhcommon.common;

/**
 * Source of the timestamps that log entries are stamped with.
 */
public interface ITimestampGenerator
{
    long getTimestamp();
}
