/*
 * Chart action reporting type SPCChart; the dialog gives it its own title.
 */
package com.sap.xmii.xacute.actions.illuminator.charts;

public class IlluminatorSPCChart extends IlluminatorChart
{
   public String GetChartType() { return "SPCChart";}
}
