package com.sap.xmii.Illuminator.connectors.InSQL;

/**
 * Discrete Tag Type definition.
 */
public class DiscreteTagType extends TagType implements ITagType {

	public DiscreteTagType() {
		setMembers();
	}

	/**
	 * Discrete history uses the same session commands as analog history, on its own tables.
	 */
	private void setMembers() {
		setType("Discrete");
		setHISTORY_TABLE("DiscreteHistory");
		setLIVE_TABLE("DiscreteLive");
		setCYCLIC_ON("ww_CyclicOn");
		setCYCLIC_OFF("ww_CyclicOff");
	}
}
