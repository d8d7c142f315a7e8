package com.sap.xmii.rpco;

import java.util.List;

/**
 * Result of a tag search on a PCo data server: the tags found when status is true, otherwise the
 * error message of the query.
 */
public class PCoNodesSearchResult {

	private boolean status;
	private String message;
	private List<PCoNode> pcoNodes;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<PCoNode> getPcoNodes() {
		return pcoNodes;
	}

	public void setPcoNodes(List<PCoNode> pcoNodes) {
		this.pcoNodes = pcoNodes;
	}
}
