package com.sap.xmii.Illuminator.gui.workbench.core;

/**
 * An object to encapsulate a search result.
 */
public class SearchResult implements Comparable
{
	/**Name of the object found */
	private String objectName;
	/**Full path of the object found */
	private String fullPath;
  /** Type of object */
  private String type;
	/**
	 * Constructor which associates an object name with its path and type.
	 * @param sObjectName The name of the object that was found.
	 * @param sPath The full path of the object.
	 * @param sType The type of the object.
	 */
	public SearchResult(String sObjectName, String sPath, String sType)
	{
		super();
		objectName=sObjectName;
		fullPath=sPath;
    type = sType;
	}
	/**
	 * Obtains the object path
	 * @return The full path
	 */
	public String getFullPath()
	{
		return fullPath;
	}
	/**
	 * Obtains the object name.
	 * @return The Object name.
	 */
	public String getObjectName()
	{
		return objectName;
	}
	/**
	 * Sets the full path of the object.
	 * @param string The full path of the object.
	 */
	public void setFullPath(String string)
	{
		fullPath = string;
	}
	/**
	 * Sets the name of the object.
	 * @param string The name of the object.
	 */
	public void setObjectName(String string)
	{
		objectName = string;
	}
	public String toString()
	{
		// This string is both the display text and the sort key. A null part shows as "null".
		return (fullPath + "/" + objectName);
	}
	/**
	 * Compares the string forms of this result and the given object.
	 * @param o The object to compare.
	 * @return the return of <code>toString().compareTo(String.valueOf(o))</code>
	 */
	public int compareTo(Object o)
	{
		// Ordering compares string forms, by path and then name. The type takes no part, and a
		// null argument compares as "null".
		return (toString().compareTo(String.valueOf(o)));
	}
  public String getType()
  {
    return type;
  }
  public void setType(String string)
  {
    type = string;
  }
}
