/*
 * Turns a subclass query into the array shown in a list: get calls the subclass's getValues,
 * reduces the returned table to one or two columns, and keeps the result so getLastQueryResults
 * can return it later.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.consumers.TableDataConsumer;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;

import java.util.Map;

public abstract class AbstractPopulator implements IPopulator
{
	public static final Object notAvailableList[] = { "No Data Available" };
	
	private Object lastQueryResults[] = null;
	
	public Object[] get(ValueHolder template, Map populatorArgs, boolean hasDescription) throws StatusCodeException 
	{
		// A holder that is not a TemplateInfo yields the shared "No Data Available" array.
		if (template == null || !(template instanceof TemplateInfo))
		{
			lastQueryResults = notAvailableList;
		}
		else
		{
			try {
				TableDataConsumer results = getValues((TemplateInfo)template);
				if (results == null)
					lastQueryResults = null;
				else if (hasDescription)
					lastQueryResults = results.getTwoColumnList();
				else
					lastQueryResults = results.getAllValuesForColumn(0);
			} catch (Exception ex) {
				ConsoleLogger.error(ex);
				// A failure is logged and its message becomes the sole entry, so the list shows
				// the error text.
				lastQueryResults = new Object[] { ex.getMessage() };
			}
		}
		
		return lastQueryResults;
	}
	
	protected abstract TableDataConsumer getValues(TemplateInfo template) throws StatusCodeException;
	
	public Object[] getLastQueryResults() {
		return lastQueryResults;
	}
}
