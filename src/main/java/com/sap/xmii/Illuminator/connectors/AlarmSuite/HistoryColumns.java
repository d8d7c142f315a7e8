package com.sap.xmii.Illuminator.connectors.AlarmSuite;

/**
 * Defines supported columns for the AlarmHistory mode.
 */
public final class HistoryColumns {
    /**
     * List of supported columns.
     */
    public static final String[] Columns = {
                                               "EventStamp",
                                               "EventType",
                                               "AlarmType",
                                               "AlarmState",
                                               "NodeName",
                                               "TagName",
                                               "GroupName",
                                               "Comment",
                                               "Value",
                                               "Limit",
                                               "ValueString",
                                               "Operator",
                                               "Priority",
                                               "EngUnits"
                                           };
}
