package com.sap.xmii.Illuminator.connectors.Simulator;

import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * Provides access to the query input parameters for the various process execution modes.
 * This is a helper class for use in processing execution modes.
 * 
 */
public class Parameters {
	private InputParams input;
	private QueryData data;

	/**
	 * Protected constructor.
	 * 
	 * @param data
	 *            the process data
	 */
	protected Parameters(QueryData data) {
		this.data = data;
		input = data.getParameters();
	}

	/**
	 * Returns the connector's current query data
	 * 
	 * @return the connector's current query data
	 */
	protected QueryData getData() {
		return data;
	}

	/**
	 * Returns the requested row count.
	 * 
	 * @return the RowCount parameter, or 1 if it is missing or not a number
	 */
	protected int getRowCount() {
		// A missing or non-numeric RowCount gives 1; negative or zero values are passed through
		// unchanged.
		String Rows = input.getParameter("RowCount");
		int iRowcount = 1;
		if (Rows != null) {
			try {
				iRowcount = Integer.parseInt(Rows);
			} catch (NumberFormatException e) {
			}
		}
		return iRowcount;
	}

	/**
	 * Returns the group parameter.
	 * 
	 * @return the Group parameter, or null if it is empty
	 */
	protected String getGroup() {
		String m_sGroup = input.getParameter("Group");
		// An empty Group string is treated the same as an absent one.
		if (m_sGroup != null && m_sGroup.length() == 0)
			m_sGroup = null;
		return m_sGroup;
	}

	/**
	 * Returns the mask parameter.
	 * 
	 * @return the Mask parameter, or null if it is empty
	 */

	protected String getMask() {
		String m_sMask = input.getParameter("Mask");
		if (m_sMask != null && m_sMask.length() == 0)
			m_sMask = null;
		return m_sMask;
	}
	
	/**
	 * Returns the exec mode of connector's query
	 * 
	 * @return the exec mode 
	 */
	protected String getExecMode() {
		// May return null when no Mode is given; callers such as PCoSimulator.setUpQueryType do
		// not check for this.
		String EModeType = input.getParameter("Mode");
		return EModeType;
	}

}
