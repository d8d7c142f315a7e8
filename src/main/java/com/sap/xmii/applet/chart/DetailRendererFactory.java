package com.sap.xmii.applet.chart;

import com.sap.xmii.applet.chart.areas.BarDetailsRenderer;
import com.sap.xmii.applet.chart.areas.IDetailsRenderer;
import com.sap.xmii.applet.chart.areas.MultiDatasetCustomDetailsRenderer;

import java.lang.reflect.Constructor;

/**
 * A factory class which will create a Details renderer from an Enumerated
 * Chart Type
 */
public class DetailRendererFactory {
  /**
   * Creates the details renderer for a chart type/parent chart area
   * combination
   *
   * @param parent The parent chart area
   * @param chart  The chart being rendered
   * @return a {@link com.sap.xmii.applet.chart.areas.IDetailsRenderer IDetailsRenderer}
   *         for the requested chart type
   */
  public final static IDetailsRenderer getDetailsRenderer(ChartComponent chart, LHChartArea parent) {
    // Type 0 and type 17 without first-dataset labels get fixed renderers; all other types are
    // resolved by class name.
    final int chartType = chart.getEnumeratedChartType();
    final IDetailsRenderer area;
    if (chartType == ChartConstants.DEFAULT_CHART_TYPE) {
      area = new BarDetailsRenderer(chart, parent);
    } else if (chartType == ChartConstants.CUSTOM_CHART_TYPE && !chart.isFirstDatasetDeterminesLabels()) {
      area = new MultiDatasetCustomDetailsRenderer(chart, parent);
    } else {
      // Renderer class is looked up by name from the chart type
      String name = ChartConstants.CHART_TYPES[chartType - 1];
      name = "com.sap.xmii.applet.chart.areas." + name + "DetailsRenderer";
      IDetailsRenderer temp;
      try {
        // The class must exist in the areas package and expose a public (ChartComponent,
        // LHChartArea) constructor.
        Class targetClass = Class.forName(name);
        Class[] parameterTypes = new Class[]{ChartComponent.class, LHChartArea.class};
        Constructor constructor = targetClass.getConstructor(parameterTypes);
        Object[] constructorArgs = new Object[]{chart, parent};
        temp = (IDetailsRenderer) constructor.newInstance(constructorArgs);
      } catch (Exception e) {
        // Any lookup or construction failure falls back to a bar renderer and logs the error
        // instead of failing.
        temp = new BarDetailsRenderer(chart, parent);
        chart.getLogger().error(e);
      }//end of catch
      area = temp;
    }//end of else
    if (area != null) {
      // Registers the chart as listener so it receives events from the renderer.
      area.addDetailsRendererListerner(chart);
    }//end of if
    return area;
  }//end of method
}//end of class
