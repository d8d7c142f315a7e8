package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

/**
 * The cost calculation flag of a tag in the KPI mapping table: its value, "true", "false" or empty,
 * and whether the user may change it.
 */
public class EnableCostCalculateInfo
{
	private String value;
	private boolean enable;

	public EnableCostCalculateInfo(String value, boolean enable)
	{
		this.value = value;
		this.enable = enable;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public boolean isEnable()
	{
		return enable;
	}

	public void setEnable(boolean enable)
	{
		this.enable = enable;
	}
}
