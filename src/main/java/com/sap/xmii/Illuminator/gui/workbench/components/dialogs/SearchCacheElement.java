/*
 * Record of one finished search: its type and name criteria, root folder, result list and the time
 * it was created. SearchDialog lists these objects in its cached-results combo box, so toString
 * supplies the text shown there.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.core.SearchResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SearchCacheElement
{
	Date timestamp = null;
	String classType = "";
	String name = "";
	String rootFolder = "";
	List<SearchResult> results = null;

	public SearchCacheElement(String classType, String name, String rootFolder, List<SearchResult> results)
	{
		this.classType = classType;
		this.name = name;
		this.rootFolder = rootFolder;
		this.results = results;

		// The timestamp is taken at construction, so it records when the search was cached.
		this.timestamp = new Date();
	}

	public List<SearchResult> getResults()
	{
		return results;
	}

	public String toString()
	{
		String viewClass = "";
		String viewName = "";

		// A null or empty criterion is shown as "*". For example, type "" and name "Foo" with 3
		// results displays as "*, Foo 12:55:07 PM (3)".
		if (classType == null || classType.length() == 0)
			viewClass = "*";
		else
			viewClass = classType;

		if (name == null || name.length() == 0)
			viewName = "*";
		else
			viewName = name;

		StringBuffer buf = new StringBuffer();
		buf
				.append(viewClass)
				.append(", ")
				.append(viewName)
				.append(" ")
				.append(getTime())
				.append(" (")
				.append(results.size())
				.append(")");

		return buf.toString();
	}

	/**
	 * Get time in the format 12:55:07 PM
	 *
	 * @return the formatted timestamp
	 */
	public String getTime()
	{
		// A new formatter is created on every call, so no SimpleDateFormat instance is shared
		// between calls.
		SimpleDateFormat format = new SimpleDateFormat("h:mm:ss a");
		return format.format(timestamp);
	}
}
