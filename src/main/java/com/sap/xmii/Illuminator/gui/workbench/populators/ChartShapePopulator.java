package com.sap.xmii.Illuminator.gui.workbench.populators;

import java.util.Map;

public class ChartShapePopulator implements IPopulator
{
	public static Object[] chartShapeList = {	"Full Circle",
												"Half Circle",
												"Horizontal Rectangle",
												"Vertical Rectangle"
	}; 
	
	/*
	 * This method returns the chart shapes if the docType is i5Chart and
	 * chart type is Gauge or empty; otherwise it returns null.
	 */
	public Object[] get(ValueHolder holder, Map populatorArgs,
			boolean hasDescription) throws Exception 
	{
		// Shapes are offered only for i5Chart documents whose ChartType is Gauge or empty,
		// ignoring case. A null DocType or ChartType throws.
		if (	holder == null  ||
				!holder.getValue("DocType").equalsIgnoreCase("i5Chart") ||
				!(holder.getValue("ChartType").equalsIgnoreCase("Gauge") ||
				  holder.getValue("ChartType").equalsIgnoreCase("") ) )
			return null;
				
		return chartShapeList;
	}
	
	public static String[] getChartShapes(String templateTypeName) throws StatusCodeException 
	{
		// A null templateTypeName throws; any name other than "i5Chart" returns null.
		if(templateTypeName.equals("i5Chart")) {
			// The size is fixed at 4 to match chartShapeList; adding a shape without changing it
			// would overflow this array.
			String[] chartShapes = new String[4];
			for(int i = 0; i < chartShapeList.length; i++) {
				chartShapes[i] = (String) chartShapeList[i];
			}
			return chartShapes;
		}
		return null;  
			
  	}
}
