package com.sap.xmii.Illuminator.gui.common;

/**
 * One entry of a navigation profile (a NavigationItem): the label shown, the link it opens (its
 * frame attribute), the browser target ("", "_top" or "_blank") and its path in the navigation
 * tree, the labels from the top level down joined with "/". toString gives the label, which the
 * tree shows and looks paths up by.
 */
public class NavigationStructure
{
	private String name;
	private String link;
	private String target;
	private String xPath;

	public NavigationStructure(String name, String link, String target, String xPath)
	{
		this.name = name;
		this.link = link;
		this.target = target;
		this.xPath = xPath;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getLink()
	{
		return link;
	}

	public void setLink(String link)
	{
		this.link = link;
	}

	public String getTarget()
	{
		return target;
	}

	public void setTarget(String target)
	{
		this.target = target;
	}

	public String getXPath()
	{
		return xPath;
	}

	public void setXPath(String xPath)
	{
		this.xPath = xPath;
	}

	public String toString()
	{
		return name;
	}
}
