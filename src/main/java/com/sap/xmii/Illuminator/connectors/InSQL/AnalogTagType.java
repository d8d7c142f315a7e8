package com.sap.xmii.Illuminator.connectors.InSQL;

/**
 * Analog Tag Type definition.
 */
public class AnalogTagType extends TagType implements ITagType {

	public AnalogTagType() {
		setMembers();
	}

	/**
	 * Analog history is read cyclic (evenly spaced rows) for history queries and by delta
	 * (every stored value) for statistics and event queries.
	 */
	private void setMembers() {
		setType("Analog");
		setHISTORY_TABLE("AnalogHistory");
		setLIVE_TABLE("AnalogLive");
		setCYCLIC_ON("ww_CyclicOn");
		setCYCLIC_OFF("ww_CyclicOff");
	}
}
