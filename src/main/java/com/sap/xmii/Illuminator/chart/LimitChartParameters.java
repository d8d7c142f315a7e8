package com.sap.xmii.Illuminator.chart;

import com.sap.xmii.Illuminator.spc.SPCUtil;
import com.sap.xmii.system.Logger;

import java.util.HashMap;

/**
 * Holds named inputs for the limit chart transform in one untyped map, keyed by the string
 * constants below. A later set of the same name replaces the earlier value.
 */
public class LimitChartParameters {
  private static final Logger LOG = new Logger(
      LimitChartParameters.class);

  public final static String VALUE_COLUMNS = "ValueColumns";
  public final static String UPPER_LIMIT_COLUMN = "UpperLimitColumn";
  public final static String CENTER_LIMIT_COLUMN = "CenterLimitColumn";
  public final static String LOWER_LIMIT_COLUMN = "LowerLimitColumn";
  public final static String UPPER_LIMIT_VALUE = "UpperLimitValue";
  public final static String CENTER_LIMIT_VALUE = "CenterLimitValue";
  public final static String LOWER_LIMIT_VALUE = "LowerLimitValue";

  private HashMap params;

  public LimitChartParameters() {
    this.params = new HashMap();
  }

  /**
   * Sets the value of the given parameter.
   * 
   * @param name
   * @param value
   */
  public void setParameter(String name, Object value) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Limit Chart Parameter [name=" + name + ",value=" + value + "]"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    this.params.put(name, value);
  }

  /**
   * Returns the value of the given parameter name, null if it has not been
   * specified or set.
   * 
   * @param name
   * @return
   */
  public Object getParameter(String name) {
    return this.params.get(name);
  }

  public String getStringParameter(String name) {
    return (String) this.params.get(name);
  }

  /**
   * Returns an empty array, never null, when the parameter is unset, so callers can test length
   * alone. The delimiter is a regular expression as taken by String.split.
   */
  public String[] getStringArray(String name, String delimiter) {
    String value = this.getStringParameter(name);
    if (value == null) {
      return new String[]{
      };
    }
    return value.split(delimiter);
  }

  /**
   * An unset parameter yields 0.0, not NaN, so missing fixed limits become a band of zero. The
   * stored value must be a String or the cast throws ClassCastException.
   */
  public double getDoubleParameter(String name) {
    String value = (String) this.params.get(name);
    if (value == null) {
      return 0.0;
    }
    return SPCUtil.parseDouble(value);
  }

  /**
   * Clears all the parameters to their defaults.
   */
  public void clearParameters() {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Clear Limit Chart transform parameters!"); //$NON-NLS-1$
    }
    this.params.clear();
  }

  public String toString() {
    return "LIMIT_CHART_INPUT_PARAMS [" + this.params.toString() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
  }
}
