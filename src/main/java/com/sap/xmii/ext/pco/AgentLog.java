/*
 * Immutable page of agent log entries returned by PCoManager.getAgentLog, pairing the items with
 * the server-reported start index and total count.
 */
package com.sap.xmii.ext.pco;

import com.sap.xmii.ext.pco.ws.AgentLogItem;

import java.util.List;

public class AgentLog {

    private final List<AgentLogItem> logItems;

    private final int totalSize;

    private final int startIndex;

    /**
     * The start index comes before the total size here; getTotalItems returns totalSize.
     */
    public AgentLog(List<AgentLogItem> logItems, int startIndex, int totalSize) {
        this.logItems = logItems;
        this.startIndex = startIndex;
        this.totalSize = totalSize;
    }

    public List<AgentLogItem> getLogItems() {
        return logItems;
    }

    public int getTotalItems() {
        return totalSize;
    }

    public int getStartIndex() {
        return startIndex;
    }
}
