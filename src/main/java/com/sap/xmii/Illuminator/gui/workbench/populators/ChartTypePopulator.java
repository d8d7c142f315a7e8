/*
 * Maps a chart document type to the chart type names offered for it: iChart, i5Chart, iSPCChart
 * and i5SPCChart each have a fixed array, and any other type gets null. The same mapping is
 * reached from a TemplateInfo, from a ValueHolder's DocType value, or from a bare type name
 * through the static helper. It overrides the inherited get, so no server query runs.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.consumers.TableDataConsumer;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;

import java.util.Map;

public class ChartTypePopulator extends AbstractPopulator
{
	/**
	 * Types offered for iChart documents.
	 */
	public static final String[] CHART_TYPES = { 
												 "Line", 
												 "Bar", 
												 "GroupBar",
												 "Pie",
												 "Polar",
												 "StackedBar",
												 "FloatingBar",
												 "VariabilityBar",
												 "Gauge",
												 "XY",
												 "XYRegression",
												 "Regression",
												 "Strip",
												 "Radar",
												 "EventHorizon",
												 "Waterfall",
												 "Custom",
												 "HorizontalBar",
												 "HorizontalGroupBar",
												 "Area"
											   };
	
	/**
	 * Types offered for i5Chart documents; unlike the iChart list it has Scatter, Bubble and
	 * Donut.
	 */
	public static final String[] HCHART_TYPES = { 
										 "Line", 
										 "Bar", 
										 "GroupBar",
										 "Pie",
										 "StackedBar",
										 "Scatter",
										 "Gauge",
										 "HorizontalBar", 
										 "HorizontalGroupBar",
										 "Bubble",
										 "Donut",
										 "Custom"
	                               };
 	
	/**
	 * SPC types for iSPCChart documents.
	 */
	public static final String[] SPC_CHART_TYPES = { 
												"XBAR", 
												"XBAR-MR", 
												"XBAR-RANGE", 
												"XBAR-SDEV", 
												"EWMA", 
												"EWMA-RANGE", 
												"EWMA-SDEV",
												"MEDIAN", 
												"MEDIAN-RANGE",
												"HISTOGRAM", 
												"BOX-WHISKER", 
												"P", 
												"NP", 
												"C", 
												"U"
												 
											   };
	
	/**
	 * SPC types for i5SPCChart documents; it adds the INDIVIDUALS, MR and SHORT-RUN variants and
	 * has no BOX-WHISKER entry.
	 */
	public static final String[] UI5_SPC_CHART_TYPES = { 
												"XBAR", 
												"XBAR-MR", 
												"XBAR-RANGE", 
												"XBAR-SDEV", 
												"INDIVIDUALS",
												"INDIVIDUALS-MR",
												"MR",
												"MEDIAN", 
												"MEDIAN-RANGE",
												"EWMA", 
												"EWMA-RANGE", 
												"EWMA-SDEV",
												"HISTOGRAM", 
												"INDIVIDUALS-SHORT-RUN", 
												"INDIVIDUALS-MR-SHORT-RUN",
												"XBAR-RANGE-SHORT-RUN", 
												"MR-SHORT-RUN", 
												"P", 
												"NP", 
												"C", 
												"U"
												 
											   };
	
	 /**
	  * Subchart choices, starting with "NONE"; the names are single words such as BOXWHISKER
	  * rather than the hyphenated SPC names.
	  */
	 public static final String[] SUBCHART_TYPES = { 
			 									"NONE",
			 									"XBAR", 
 												"MR", 
 												"RANGE", 
 												"SDEV", 
 												"EWMA",
 												"MEDIAN", 
 												"HISTOGRAM", 
 												"BOXWHISKER", 
 												"P", 
 												"NP", 
 												"C", 
 												"U"
  											  };	
	 
	 
	
	private static final String[] lastQueryResults = CHART_TYPES;

	/*
	 * This method returns the chart types for the template's doc type.
	 */
	public Object[] get(TemplateInfo template) throws StatusCodeException 
	{
		// Comparisons are exact and case-sensitive, so "ichart" falls through to null.
		if (template.getDocType().equals("iSPCChart"))
		{
			return SPC_CHART_TYPES;
		}
		else if (template.getDocType().equals("iChart"))
		{
			return CHART_TYPES;
		}
		else if (template.getDocType().equals("i5Chart"))
		{
			return HCHART_TYPES;
		}
		else if (template.getDocType().equals("i5SPCChart"))
		{
			return UI5_SPC_CHART_TYPES;
		}
		else
		{
			return null;
		}
	}
	/**
	 * Same mapping as the TemplateInfo overload but keyed on the holder's DocType value; it
	 * ignores populatorArgs and hasDescription and does not go through getValues.
	 */
	@Override
	public Object[] get(ValueHolder template, Map populatorArgs,
			boolean hasDescription) throws StatusCodeException 
	{
		if (template.getValue("DocType").equals("iSPCChart"))
		{
			return SPC_CHART_TYPES;
		}
		else if (template.getValue("DocType").equals("i5SPCChart"))
		{
			return UI5_SPC_CHART_TYPES;
		}
		else if (template.getValue("DocType").equals("iChart"))
		{
			return CHART_TYPES;
		}
		else if (template.getValue("DocType").equals("i5Chart"))
		{
			return HCHART_TYPES;
		}
		else
		{
			return null;
		}
	}

	/**
	 * The chart lists are constants, so there is no query table to supply.
	 */
	@Override
	protected TableDataConsumer getValues(TemplateInfo template)
			throws StatusCodeException {
		return null;
	}
	
	/**
	 * Static form of the same mapping for callers holding only a type name, e.g. "i5Chart" gives
	 * HCHART_TYPES; the returned arrays are the shared constants themselves, so a caller writing
	 * into one changes it for every user.
	 */
	public static String[] getChartTypes(String templateTypeName) throws StatusCodeException 
	{
		if(templateTypeName.equals("iSPCChart")) return SPC_CHART_TYPES;
		else if(templateTypeName.equals("i5SPCChart")) return UI5_SPC_CHART_TYPES;
		else if(templateTypeName.equals("iChart")) return CHART_TYPES;
		else if(templateTypeName.equals("i5Chart")) return HCHART_TYPES;
		else return null;  	
	}

}
