package com.sap.lhcommon.logging;

/**
 * The areas that library log messages are filed under.
 */
public enum LHCLogCategory
{
    SCHEDULER,
    CRON
}
