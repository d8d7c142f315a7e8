/*
 * Fixed column names, in order, that SummaryQuery selects and SummaryColQuery lists.
 */
package com.sap.xmii.Illuminator.connectors.AlarmSuite;

public final class SummaryColumns {
	public static final String[] Columns = { "NodeName", "TagName", "GroupName", "AlarmType", "AckState", "LastEvent", "Value", "Limit", "Comment", "Priority", "Operator", "EngUnits", "TimeInState" };
}
