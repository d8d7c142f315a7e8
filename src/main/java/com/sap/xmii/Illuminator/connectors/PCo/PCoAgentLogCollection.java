package com.sap.xmii.Illuminator.connectors.PCo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a PCo agent instance log: its entries, the index of the first one and the number of
 * entries the log holds in all.
 */
public class PCoAgentLogCollection {
	private List<PCoAgentLogInfo> logs = new ArrayList<PCoAgentLogInfo>();
	private int startIndex;
	private int totalCount;

	public List<PCoAgentLogInfo> getLogs() {
		return logs;
	}

	public void setLogs(List<PCoAgentLogInfo> logs) {
		this.logs = logs;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
