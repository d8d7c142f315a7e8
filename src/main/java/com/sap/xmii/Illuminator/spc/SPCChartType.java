/*
 * Turns the UpperChartType and LowerChartType string parameters into a pair of integer chart
 * codes. The constructor joins the two strings with a hyphen, or uses the upper one alone when the
 * lower is null or empty. It then matches the result case-insensitively against a fixed list of
 * combinations; any other string is logged and raises SPCException, so no instance ever holds an
 * unmatched type. The getters expose the codes and raw parameters, and isAttributeChartType
 * classifies the chart by the upper code alone.
 */
package com.sap.xmii.Illuminator.spc;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

/**
 * the SPCChartType does the mapping between a string and int value of the SPC chart type.
 */
public class SPCChartType {
  private static final Logger LOG = new Logger(SPCChartType.class, LogCategory.SPC);

  /**
   * The codes fall into three blocks, 0x01–0x08, 0x0A–0x0E and 0x14–0x17, and the last block is
   * the one isAttributeChartType tests for.
   */
  public static final int NONE = 0;
  public static final int XBAR = 0x01;
  public static final int HISTOGRAM = 0x02;
  public static final int BOX_WHISKER = 0x03;
  public static final int EWMA = 0x04;
  public static final int MEDIAN = 0x05;
  public static final int INDIVIDUALS= 0x06;
  public static final int INDIVIDUALS_SR= 0x07;
  public static final int XBAR_SR= 0x08;

  public static final int MOVING_RANGE= 0x0A;
  public static final int RANGE = 0x0B;
  public static final int SDEV = 0x0C;
  public static final int MOVING_RANGE_SR = 0x0D;
  public static final int RANGE_SR = 0x0E;

  public static final int P = 0x14;
  public static final int NP = 0x15;
  public static final int C = 0x16;
  public static final int U = 0x17;

  /**
   * Holds the joined string that was matched; for example, upper "XBAR" and lower "Range" give
   * "XBAR-Range".
   */
  private String chartType;
  /**
   * Both codes stay NONE unless a branch sets them, so single-chart types such as HISTOGRAM leave
   * lowerChartType at NONE.
   */
  private int upperChartType = NONE;
  private int lowerChartType = NONE;
  private String upperChartTypeParam = null;
  private String lowerChartTypeParam = null;

  /**
   * Create a new SPCChartType object
   */
  public SPCChartType(SPCParameters params) {
    upperChartTypeParam = params.getStringParameter("UpperChartType");
    lowerChartTypeParam = params.getStringParameter("LowerChartType");

    // String concatenation turns a null upper parameter into "null", so a null upper with lower
    // "MR" yields "null-MR", which matches nothing and ends in SPCException.
    if (!StringUtil.isNullOrEmpty(lowerChartTypeParam))
      chartType = upperChartTypeParam + "-" + lowerChartTypeParam;
    else
      chartType = upperChartTypeParam;

    // Matching is exact apart from case, so "xbar-range" is accepted, while "XBAR - RANGE" or the
    // reversed "RANGE-XBAR" is rejected.
    if (chartType.equalsIgnoreCase("XBAR")) {
      upperChartType = XBAR;
    } else if (chartType.equalsIgnoreCase("XBAR-MR")) {
      upperChartType = XBAR;
      lowerChartType = MOVING_RANGE;
    } else if (chartType.equalsIgnoreCase("XBAR-RANGE")) {
      upperChartType = XBAR;
      lowerChartType = RANGE;
    } else if (chartType.equalsIgnoreCase("XBAR-SDEV")) {
      upperChartType = XBAR;
      lowerChartType = SDEV;
    } else if (chartType.equalsIgnoreCase("MEDIAN-MR")) {
      upperChartType = MEDIAN;
      lowerChartType = MOVING_RANGE;
    } else if (chartType.equalsIgnoreCase("MEDIAN-RANGE")) {
      upperChartType = MEDIAN;
      lowerChartType = RANGE;
    } else if (chartType.equalsIgnoreCase("EWMA-RANGE")) {
      upperChartType = EWMA;
      lowerChartType = RANGE;
    } else if (chartType.equalsIgnoreCase("EWMA-MR")) {
      upperChartType = EWMA;
      lowerChartType = MOVING_RANGE;
    } else if (chartType.equalsIgnoreCase("EWMA-SDEV")) {
      upperChartType = EWMA;
      lowerChartType = SDEV;
    } else if (chartType.equalsIgnoreCase("BOXWHISKER")) {
      upperChartType = BOX_WHISKER;
    } else if (chartType.equalsIgnoreCase("HISTOGRAM")) {
      upperChartType = HISTOGRAM;
    } else if (chartType.equalsIgnoreCase("P")) {
      upperChartType = P;
    } else if (chartType.equalsIgnoreCase("NP")) {
      upperChartType = NP;
    } else if (chartType.equalsIgnoreCase("C")) {
      upperChartType = C;
    } else if (chartType.equalsIgnoreCase("U")) {
      upperChartType = U;
    } else if (chartType.equalsIgnoreCase("INDIVIDUALS")) {
      upperChartType = INDIVIDUALS;
    }
    else if (chartType.equalsIgnoreCase("INDIVIDUALS-MR")) {
      upperChartType = INDIVIDUALS;
      lowerChartType = MOVING_RANGE;
    }
    else if (chartType.equalsIgnoreCase("MR")) {
      // On its own, MR puts MOVING_RANGE in the upper slot, so a code from the range block can
      // also be the upper chart.
      upperChartType = MOVING_RANGE;
    }
    else if (chartType.equalsIgnoreCase("INDIVIDUALS-SHORT-RUN")) {
      // These names contain hyphens themselves, so any split of the text across the two parameters
      // works as long as the joined string matches; upper "INDIVIDUALS" with lower "SHORT-RUN" is
      // accepted here.
      upperChartType = INDIVIDUALS_SR;
    }
    else if (chartType.equalsIgnoreCase("INDIVIDUALS-MR-SHORT-RUN")) {
      upperChartType = INDIVIDUALS_SR;
      lowerChartType = MOVING_RANGE_SR;
    }
    else if (chartType.equalsIgnoreCase("MR-SHORT-RUN")) {
      upperChartType = MOVING_RANGE_SR;
    }else if (chartType.equalsIgnoreCase("XBAR-RANGE-SHORT-RUN")) {
      upperChartType = XBAR_SR;
      lowerChartType = RANGE_SR;
    }
    else {
      LOG.error("Invalid chart type of '" + chartType + "' was requested");

      throw new SPCException("Invalid chart type {0} was specified", chartType);
    }
  }

  /**
   * Returns the upper chart type
   */
  public int getUpperChartType() {
    return upperChartType;
  }

  public int getLowerChartType() {
    return lowerChartType;
  }

  public String getChartType() {
    return chartType;
  }

  public String getUpperChartTypeParam() {
    return upperChartTypeParam;
  }

  public String getLowerChartTypeParam() {
    return lowerChartTypeParam;
  }

  /**
   * Returns <code>true</code> if the chart type is an attribute chart (c, u, p, or np), or
   * <code>false</code> otherwise.
   */
  public boolean isAttributeChartType() {
    // Only the upper code is checked, and none of the P, NP, C or U branches sets a lower code.
    return upperChartType == C || upperChartType == P || upperChartType == U || upperChartType == NP;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("SPCCHARTTYPE ");
    buf.append("[type=" + chartType);
    buf.append(",upper=" + upperChartType);
    buf.append(",lower=" + lowerChartType);
    buf.append("]");
    return buf.toString();
  }
}
