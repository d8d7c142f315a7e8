package com.sap.xmii.bls.executables.actions.illuminator;

/**
 * Chart types
 *
 */
public enum ChartType {
  /*** Normal chart type. ***/
  NORMAL("Chart"),
  /*** SPC chart. ***/
  SPC("SPCChart");

  /*** The name of the chart type. ***/
  private final String name;

  /**
   * The constructor for the chart type.
   *
   * @param name The name for the chart type.
   */
  ChartType(String name) {
    this.name = name;
  }

  /**
   * Get the chart type name.
   *
   * @return The chart name
   */
  public final String getName() {
    return name;
  }

  /**
   * Get the default template name.
   *
   * @return The name of the default template for data chart download
   */
  public String getDefaultTemplateName() {
    // Prefixes "i" to the type name. For example, NORMAL gives "iChart" and SPC gives "iSPCChart".
    return "i" + this.name;
  }

  /**
   * Get the download servlet for the data chart.
   *
   * @return The servlet name
   */
  public String getServlet() {
    // For example, NORMAL gives "ChartServlet" and SPC gives "SPCChartServlet".
    return this.name + "Servlet";
  }
}
