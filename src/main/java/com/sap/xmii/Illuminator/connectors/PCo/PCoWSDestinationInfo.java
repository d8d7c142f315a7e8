/*
 * Adds a list of web-service variable descriptions to the inherited destination data; the list
 * stays null until setVariableInfoList is called.
 */
package com.sap.xmii.Illuminator.connectors.PCo;

import java.util.List;

public class PCoWSDestinationInfo extends PCoMIIDestinationsInfo {
	private static final long serialVersionUID = 1L;
	private List<WSVariableInfo> variableInfoList;

	public List<WSVariableInfo> getVariableInfoList() {
		return variableInfoList;
	}

	public void setVariableInfoList(List<WSVariableInfo> variableInfoList) {
		this.variableInfoList = variableInfoList;
	}
}
