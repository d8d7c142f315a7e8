package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ButtonedColorListPanel;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.Iterator;
import java.util.Map;

public class ColorRangePopulator implements IPopulator
{
	/*
	 * This method is used for the ColorRangePopulator:
	 * the table of minimum, maximum, colors is enabled only when
	 * docType is i5Chart and chartType is Gauge
	 */
	private static final byte EQUALS = 0;
	/**
	 * The listenermatchmode entry is part of the iterated args too, so it is also compared against
	 * the holder's raw value.
	 */
	private static final byte INDEX_OF = 1;
	private static final byte NOT_EQUALS   = 2;
	public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception
	{
		// Starts enabled, so an empty args map counts as matching.
		boolean enabled = true; 
		
		if (populatorArgs == null)
			return WorkbenchUtils.emptyList;
		
		// Set the matching mode which dictates how to find matches to key values.
		String listenerMatchMode = (String)populatorArgs.get("listenermatchmode");
		byte matchMode = EQUALS;
		if (listenerMatchMode != null)
		{
			if (listenerMatchMode.equalsIgnoreCase("IndexOf"))
				matchMode = INDEX_OF;
			else if (listenerMatchMode.equalsIgnoreCase("NotEquals"))
				matchMode = NOT_EQUALS;
		}
		
		// Iterate through the populator args and make sure they all match the values on the holder.
		String key, sValue;
		Object val;
		
		Iterator i = populatorArgs.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry)i.next();
			key = (String)entry.getKey();
			// A null holder throws here once args is non-empty, even though a null check appears
			// later.
			val = holder.getRawValue(key);
			// A key missing from the holder counts as a match and does not end the loop.
			if (val == null) {
				enabled = true;
				continue;
			}
			sValue = String.valueOf(val);
			
			switch (matchMode)
			{
				case EQUALS:
					enabled = sValue.equals(entry.getValue());
					break;
				case INDEX_OF:
					// With INDEX_OF, every argument value must be a String or the cast throws.
					enabled = sValue.indexOf((String)entry.getValue()) > -1;
					break;
				case NOT_EQUALS:
					enabled = !sValue.equals(entry.getValue());
					break;
				default:
					ConsoleLogger.error("Invalid match mode");
			}
			
			// The first mismatch stops the loop, but the computed flag is not used by the return
			// below.
			if (!enabled)
				break;
		}
		
		// A new panel is built on every call, so enabling or disabling its table affects only this
		// instance.
		ButtonedColorListPanel bclp = new ButtonedColorListPanel();
		// The result depends only on DocType being i5Chart and ChartType being Gauge, ignoring
		// case; anything else returns null.
		if ( !(holder !=null && holder.getValue("DocType").equalsIgnoreCase("i5Chart") && 
				holder.getValue("ChartType").equalsIgnoreCase("Gauge") ))
		{
			bclp.getWorkbenchTable().setEnabled(false);
			return null;
		}
		else
		{
			bclp.getWorkbenchTable().setEnabled(true);
			return WorkbenchUtils.emptyList;
		}
	}
}
