package com.sap.xmii.Illuminator.connectors.ETCConnector;

import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * Typed access to request parameters of one query, plus an error message slot.
 */
public class Parameters {
	/**
	 * Input after parsing request
	 */
	private InputParams input;

	/**
	 * Data - request and response
	 */
	private QueryData data;
	private String ErrorMessage;
	
	/**
	 * Constructor
	 * 
	 * @param data
	 *            Request and response
	 */
	public Parameters(QueryData data) {
		this.data = data;
		this.input = data.getParameters();
	}

	/**
	 * @return Returns the data.
	 */
	protected QueryData getData() {
		return this.data;
	}

	/**
	 * Get number of rows aka tags to return
	 */
	protected int getRowCount() {
		String Rows = this.input.getParameter("RowCount");
		// A missing or non-numeric RowCount yields 1.
		int iRowcount = 1;// default as only 1
		if (Rows != null) {
			try {
				iRowcount = Integer.parseInt(Rows);
			} catch (NumberFormatException e) {
				// do nothing, as default
			}
		}
		return iRowcount;

	}// GetRowCount

	/**
	 * Get group or null if not defined
	 * 
	 * @return Group parameter
	 */
	protected String getGroup() {
		String m_sGroup = this.input.getParameter("Group");
		// An empty Group is treated the same as an absent one.
		if (m_sGroup != null && m_sGroup.length() == 0)
			m_sGroup = null;
		return m_sGroup;
	}

	/**
	 * Get mask or null if not defined
	 * 
	 * @return Mask parameter
	 */
	protected String getMask() {
		String m_sMask = this.input.getParameter("Mask");
		// An empty Mask is treated the same as an absent one.
		if (m_sMask != null && m_sMask.length() == 0)
			m_sMask = null;
		return m_sMask;
	}
	protected String getExecMode() {
		// May return null; ProcessFactory.getClass then returns null as well.
		String EModeType = this.input.getParameter("Mode");
		return EModeType;
	}
	
	public void setErrorMessage(String msg)
	{
		this.ErrorMessage = msg;
	}
	public String getErrorMessage()
	{
		return this.ErrorMessage;
	}
}
