package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers;

/**
 * One group or tag of a PCo server as the PCo query editors show it: in the browse tree (where the
 * node shows its name) and in the selected tags table (source, display name, value and time).
 * Two items are equal when they have the same source, so a tag is listed only once.
 */
public class PCoItemInfo
{
	private String itemName = null;
	private String itemDisplayName = null;
	private String itemSource = null;
	private String itemDescription = null;
	private String itemValue = null;
	private String itemTime = null;
	private boolean group = false;

	public String getItemName()
	{
		return itemName;
	}

	public void setItemName(String itemName)
	{
		this.itemName = itemName;
	}

	public String getItemDisplayName()
	{
		return itemDisplayName;
	}

	public void setItemDisplayName(String itemDisplayName)
	{
		this.itemDisplayName = itemDisplayName;
	}

	public String getItemSource()
	{
		return itemSource;
	}

	public void setItemSource(String itemSource)
	{
		this.itemSource = itemSource;
	}

	public void setItemDescription(String itemDescription)
	{
		this.itemDescription = itemDescription;
	}

	public String getItemValue()
	{
		return itemValue;
	}

	public void setItemValue(String itemValue)
	{
		this.itemValue = itemValue;
	}

	public String getItemTime()
	{
		return itemTime;
	}

	public void setItemTime(String itemTime)
	{
		this.itemTime = itemTime;
	}

	public boolean isGroup()
	{
		return group;
	}

	public void setGroup(boolean group)
	{
		this.group = group;
	}

	/**
	 * The name of the item is the last part of its source path, after the last '/'; a source
	 * without a '/' is its own name. Returns null when no source is set.
	 */
	public String getItemNameFromItemSource()
	{
		if (itemSource == null)
		{
			return null;
		}
		int idx = itemSource.lastIndexOf('/');
		return idx > -1 ? itemSource.substring(idx + 1) : itemSource;
	}

	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof PCoItemInfo))
		{
			return false;
		}
		String other = ((PCoItemInfo) obj).itemSource;
		return itemSource == null ? other == null : itemSource.equals(other);
	}

	public int hashCode()
	{
		return itemSource == null ? 0 : itemSource.hashCode();
	}

	/** The tree shows the item by its name. */
	public String toString()
	{
		return itemName == null ? "" : itemName;
	}
}
