/*
 * Holds the ordered points of one SPC sub-chart together with its control limits and axis-scaling
 * settings, and works out the value range the axis should cover. Points are appended as
 * LHSPCDataItem objects into a Vector and read back through accessors that take a 1-based index
 * and return a fixed fallback when the index is out of range. calculateRanges scans the points for
 * the lowest and highest values to show, choosing which limits to include by the enumerated chart
 * type. It then calls rescale, which turns those extremes, or the manual or server ranges when
 * auto-scaling is off, into the effective minimum and maximum that callers read.
 */
package com.sap.xmii.applet.spcchart;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.common.ui.GUIUtilities;

import java.util.Vector;

/*
 * Encapsulates data values used in charts
 */
public class LHSPCDataset
{

  /**
   * Axis bounds written only by rescale; with auto-scaling on they are rounded outward from the
   * data extremes, otherwise they are copied from the server or manual range.
   */
  private double dEffectiveMinRange;
  private double dEffectiveMaxRange;
  /**
   * Manual axis range, used by rescale only when auto-scaling and server scaling are both off.
   */
  private double dMinRange;
  private double dMaxRange;
  /**
   * Range used by rescale when auto-scaling is off and server scaling is on.
   */
  private double dMetadataMinRange;
  private double dMetadataMaxRange;
  private double dUCL;
  private double dCL;
  private double dLCL;
  /**
   * Extremes found by calculateRanges; they stay at the MAX_VALUE and -MAX_VALUE starting values
   * until a value is counted, and rescale reads them.
   */
  private double dMinDataValue;
  private double dMaxDataValue;
  private boolean bAutoScale;
  private boolean bUseServerScaling;
  private boolean bZeroBasedScale;
  private String strChartType;
  /**
   * Compared against SPCChartComponent sub-chart type constants to choose which limits count
   * toward the range and whether the scale is forced to be zero-based.
   */
  private int nChartType;
  private int nDataType;
  private int nSQLDataType;
  /**
   * 1-based index of the selected point, or -1 for no selection.
   */
  private int nSelectedPoint;
  /**
   * Holds LHSPCDataItem objects; element k holds point k+1.
   */
  private Vector values;

  public LHSPCDataset()
  {
    values = new Vector();
    nSelectedPoint = -1;
  }

  public Vector getValues()
  {
    return values;
  }

  /*
   * ChartType
   */
  public void setChartType(String newval)
  {
    strChartType = newval;
  }

  public String getChartType()
  {
    return strChartType;
  }

  public void setEnumeratedChartType(int newval)
  {
    nChartType = newval;
  }

  public int getEnumeratedChartType()
  {
    return nChartType;
  }

  /*
   *
   * Min Range
   */
  public void setMinRange(double newVal)
  {
    dMinRange = newVal;
  }

  public double getMinRange()
  {
    return dMinRange;
  }

  /*
   *
   * Max Range
   */
  public void setMaxRange(double newVal)
  {
    dMaxRange = newVal;
  }

  public double getMaxRange()
  {
    return dMaxRange;
  }

  /*
  *
  * LCL
  */
  public void setLCL(double newVal)
  {
    dLCL = newVal;
  }

  public double getLCL()
  {
    return dLCL;
  }

  /*
  *
  * Centerline (CL)
  */
  public void setCL(double newVal)
  {
    dCL = newVal;
  }

  public double getCL()
  {
    return dCL;
  }

  /*
  *
  * UCL
  */
  public void setUCL(double newVal)
  {
    dUCL = newVal;
  }

  public double getUCL()
  {
    return dUCL;
  }

  /*
  *
  * Metadata Min Range
  */
  public void setMetadataMinRange(double newVal)
  {
    dMetadataMinRange = newVal;
  }

  public double getMetadataMinRange()
  {
    return dMetadataMinRange;
  }

  /*
  *
  * Metadata Max Range
  */
  public void setMetadataMaxRange(double newVal)
  {
    dMetadataMaxRange = newVal;
  }

  public double getMetadataMaxRange()
  {
    return dMetadataMaxRange;
  }

  public double getEffectiveMinRange()
  {
    return dEffectiveMinRange;
  }

  public double getEffectiveMaxRange()
  {
    return dEffectiveMaxRange;
  }

  public double getMinDataValue()
  {
    return dMinDataValue;
  }

  public double getMaxDataValue()
  {
    return dMaxDataValue;
  }

  public void setAutoScale(boolean newVal)
  {
    bAutoScale = newVal;
  }

  public boolean isAutoScale()
  {
    return bAutoScale;
  }

  public void setUseServerScaling(boolean newVal)
  {
    bUseServerScaling = newVal;
  }

  public boolean isUseServerScaling()
  {
    return bUseServerScaling;
  }

  public void setZeroBasedScale(boolean newVal)
  {
    bZeroBasedScale = newVal;
  }

  public boolean isZeroBasedScale()
  {
    return bZeroBasedScale;
  }

  public void setDataType(int newVal)
  {
    nDataType = newVal;
  }

  public int getDataType()
  {
    return nDataType;
  }

  public void setSQLDataType(int newVal)
  {
    nSQLDataType = newVal;
  }

  public int getSQLDataType()
  {
    return nSQLDataType;
  }

  public void resetNumberOfDataPoints()
  {
    // Swaps in a new Vector rather than clearing the old one, so a Vector obtained earlier from
    // getValues keeps its items; the selection is dropped because its index may no longer name an
    // item.
    values = new Vector();
    nSelectedPoint = -1;
  }

  public void setSelectedPoint(int newval)
  {
    // Indices outside 1..size are ignored and the previous selection stays, which is how
    // setSelectedPointByID leaves the selection alone when findID returns 0.
    if (newval >= 1 && newval <= values.size())
      nSelectedPoint = newval;
  }

  public int getSelectedPoint()
  {
    return nSelectedPoint;
  }

  public int getNumberOfDataPoints()
  {
    return values.size();
  }

  public LHSPCDataItem getDataItemAt(int index)
  {
    // Shared pattern for the per-point accessors: point n lives at Vector position n-1, and index
    // 0, negatives and indices past the end return the fallback, null here.
    if (index > 0 && index <= values.size()) {
      return (LHSPCDataItem) values.elementAt(index - 1);
    } else {
      return null;
    }
  }

  public double getDataValueAt(int index)
  {
    if (index > 0 && index <= values.size()) {
      return ((LHSPCDataItem) values.elementAt(index - 1)).getValue();
    } else {
      // The numeric accessors fall back to Double.MIN_VALUE, the smallest positive double, not a
      // negative value.
      return Double.MIN_VALUE;
    }
  }

  public double getUCLAt(int index)
  {
    if (index > 0 && index <= values.size()) {
      return ((LHSPCDataItem) values.elementAt(index - 1)).getUCL();
    } else {
      return Double.MIN_VALUE;
    }
  }

  public double getCLAt(int index)
  {
    if (index > 0 && index <= values.size()) {
      return ((LHSPCDataItem) values.elementAt(index - 1)).getCL();
    } else {
      return Double.MIN_VALUE;
    }
  }

  public double getLCLAt(int index)
  {
    if (index > 0 && index <= values.size()) {
      return ((LHSPCDataItem) values.elementAt(index - 1)).getLCL();
    } else {
      return Double.MIN_VALUE;
    }
  }

  public double getUSLAt(int index)
  {
    if (index > 0 && index <= values.size()) {
      return ((LHSPCDataItem) values.elementAt(index - 1)).getUSL();
    } else {
      return Double.MIN_VALUE;
    }
  }

  public double getTargetAt(int index)
  {
    if (index > 0 && index <= values.size()) {
      return ((LHSPCDataItem) values.elementAt(index - 1)).getTarget();
    } else {
      return Double.MIN_VALUE;
    }
  }

  public double getLSLAt(int index)
  {
    if (index > 0 && index <= values.size()) {
      return ((LHSPCDataItem) values.elementAt(index - 1)).getLSL();
    } else {
      return Double.MIN_VALUE;
    }
  }

  public void setSelectedPointByID(String sIDValue)
  {
    setSelectedPoint(findID(sIDValue));
  }

  public int findID(String sIDValue)
  {
    // 0 is the not-found result, since real positions start at 1.
    int nPos = 0;

    for (int i = 0; i < values.size(); i++) {
      // Case-insensitive match that returns the first equal ID; sIDValue must not be null because
      // equalsIgnoreCase is called on it.
      if (sIDValue.equalsIgnoreCase(((LHSPCDataItem) values.elementAt(i)).getID()))
        return i + 1;
    }
    return nPos;
  }

  public String getID(int index)
  {
    if (index > 0 && index <= values.size()) {
      return ((LHSPCDataItem) values.elementAt(index - 1)).getID();
    } else {
      return "";
    }
  }

  public String getTimestamp(int index)
  {
    if (index > 0 && index <= values.size()) {
      return ((LHSPCDataItem) values.elementAt(index - 1)).getTimestamp();
    } else {
      return "";
    }
  }

  public int getGroup(int index)
  {
    if (index > 0 && index <= values.size()) {
      return ((LHSPCDataItem) values.elementAt(index - 1)).getGroup();
    } else {
      // -1 is the group number returned for an out-of-range index.
      return -1;
    }
  }

  public String getAttributeValueAt(int index, int attrindex)
  {
    if (index > 0 && index <= values.size()) {
      return ((LHSPCDataItem) values.elementAt(index - 1)).getAttributeValue(attrindex);
    } else {
      return "";
    }
  }

  public String getAttributeNameAt(int attrindex)
  {
    if (values.size() > 0) {
      // Attribute names and the attribute count come from the last appended item; an empty dataset
      // gives an empty name and a count of 0.
      return ((LHSPCDataItem) values.elementAt(values.size() - 1)).getAttributeName(attrindex);
    } else {
      return "";
    }
  }

  public int getAttributeCount()
  {
    if (values.size() > 0) {
      return ((LHSPCDataItem) values.elementAt(values.size() - 1)).getAttributeCount();
    } else {
      return 0;
    }
  }

  public String getAttributeAt(int index, String sName)
  {
    if (index > 0 && index <= values.size()) {
      return ((LHSPCDataItem) values.elementAt(index - 1)).getAttributeValue(sName);
    } else {
      return "";
    }
  }

  public int getAlarmCount(int index)
  {
    if (index > 0 && index <= values.size()) {
      return ((LHSPCDataItem) values.elementAt(index - 1)).getAlarmCount();
    } else {
      return 0;
    }
  }

  public String getAlarmAt(int index, int alarmindex)
  {
    if (index > 0 && index <= values.size()) {
      return ((LHSPCDataItem) values.elementAt(index - 1)).getAlarmAt(alarmindex);
    } else {
      return "";
    }
  }

  public boolean isHasComments(int index)
  {
    if (index > 0 && index <= values.size()) {
      return ((LHSPCDataItem) values.elementAt(index - 1)).isHasComments();
    } else {
      return false;
    }
  }

  public void setHasComments(int index, boolean bValue)
  {
    if (index > 0 && index <= values.size()) {
      ((LHSPCDataItem) values.elementAt(index - 1)).setHasComments(bValue);
    }
  }

  public boolean isSuppressed(int index)
  {
    if (index > 0 && index <= values.size()) {
      return ((LHSPCDataItem) values.elementAt(index - 1)).isSuppressed();
    } else {
      return false;
    }
  }

  public void setSuppressed(int index, boolean bValue)
  {
    if (index > 0 && index <= values.size()) {
      ((LHSPCDataItem) values.elementAt(index - 1)).setSuppressed(bValue);
    }
  }

  public void appendDataValue(
    String sID, double dValue, double dLCLValue, double dCLValue, double dUCLValue,
    double dLSLValue, double dTargetValue, double dUSLValue, String sTimeStamp, Vector vNames,
    Vector<VariantData> vValues, boolean bHasComments, boolean bSuppressed)
  {
    if (values != null) {
      // The position given to the new item is size()+1, so it equals the 1-based index the
      // accessors use to reach it.
      LHSPCDataItem item = new LHSPCDataItem(this, values.size() + 1,
                                             sID, dValue, dLCLValue, dCLValue, dUCLValue,
                                             dLSLValue, dTargetValue, dUSLValue, sTimeStamp,
                                             vNames, vValues, bHasComments,
                                             bSuppressed);
      values.addElement(item);
    }
  }

  public void appendDataValue(
    int nPos, int nGroup, String sID, double dValue, String sTimeStamp, Vector vNames, Vector<VariantData> vValues)
  {
    if (values != null) {
      // Here the caller supplies the position and group, so nothing ties nPos to the item's place
      // in the Vector.
      LHSPCDataItem item = new LHSPCDataItem(this, nPos, nGroup, sID, dValue, sTimeStamp, vNames, vValues);
      values.addElement(item);
    }
  }

  public void calculateRanges()
  {

    // Start from opposite extremes so the first counted value sets both the minimum and the
    // maximum.
    dMinDataValue = Double.MAX_VALUE;
    dMaxDataValue = -Double.MAX_VALUE;

    for (int i = 0; i < values.size(); i++) {
      double dPointValue;
      if (getEnumeratedChartType() != SPCChartComponent.BOXWHISKER_SUBCHART_TYPE) {
        dPointValue = ((LHSPCDataItem) values.elementAt(i)).getValue();
        // Values that GUIUtilities.isValid rejects are skipped, so they never widen the range.
        if (GUIUtilities.isValid(dPointValue)) {
          if (dPointValue < dMinDataValue)
            dMinDataValue = dPointValue;
          if (dPointValue > dMaxDataValue)
            dMaxDataValue = dPointValue;
        }
      } else {
        // Box-and-whisker sub-charts take the range from the LCL and UCL of items 1 to 3 and the
        // CL of items 1 and 2 rather than from each point's value; these reads do not depend on i,
        // are not passed through isValid, and any item that does not exist yields
        // Double.MIN_VALUE.
        dPointValue = getLCLAt(1);
        if (dPointValue < dMinDataValue)
          dMinDataValue = dPointValue;
        if (dPointValue > dMaxDataValue)
          dMaxDataValue = dPointValue;

        dPointValue = getUCLAt(1);
        if (dPointValue < dMinDataValue)
          dMinDataValue = dPointValue;
        if (dPointValue > dMaxDataValue)
          dMaxDataValue = dPointValue;

        dPointValue = getLCLAt(2);
        if (dPointValue < dMinDataValue)
          dMinDataValue = dPointValue;
        if (dPointValue > dMaxDataValue)
          dMaxDataValue = dPointValue;

        dPointValue = getUCLAt(2);
        if (dPointValue < dMinDataValue)
          dMinDataValue = dPointValue;
        if (dPointValue > dMaxDataValue)
          dMaxDataValue = dPointValue;

        dPointValue = getLCLAt(3);
        if (dPointValue < dMinDataValue)
          dMinDataValue = dPointValue;
        if (dPointValue > dMaxDataValue)
          dMaxDataValue = dPointValue;

        dPointValue = getUCLAt(3);
        if (dPointValue < dMinDataValue)
          dMinDataValue = dPointValue;
        if (dPointValue > dMaxDataValue)
          dMaxDataValue = dPointValue;

        dPointValue = getCLAt(1);
        if (dPointValue < dMinDataValue)
          dMinDataValue = dPointValue;
        if (dPointValue > dMaxDataValue)
          dMaxDataValue = dPointValue;

        dPointValue = getCLAt(2);
        if (dPointValue < dMinDataValue)
          dMinDataValue = dPointValue;
        if (dPointValue > dMaxDataValue)
          dMaxDataValue = dPointValue;

      }

      // Sub-charts other than histogram and box-and-whisker also widen the range to each point's
      // UCL, LCL, USL and LSL, so those lines stay inside the axis.
      if (getEnumeratedChartType() != SPCChartComponent.HISTOGRAM_SUBCHART_TYPE &&
          getEnumeratedChartType() != SPCChartComponent.BOXWHISKER_SUBCHART_TYPE) {
        dPointValue = ((LHSPCDataItem) values.elementAt(i)).getUCL();
        if (GUIUtilities.isValid(dPointValue)) {
          if (dPointValue < dMinDataValue)
            dMinDataValue = dPointValue;
          if (dPointValue > dMaxDataValue)
            dMaxDataValue = dPointValue;
        }

        dPointValue = ((LHSPCDataItem) values.elementAt(i)).getLCL();
        if (GUIUtilities.isValid(dPointValue)) {
          if (dPointValue < dMinDataValue)
            dMinDataValue = dPointValue;
          if (dPointValue > dMaxDataValue)
            dMaxDataValue = dPointValue;
        }

        dPointValue = ((LHSPCDataItem) values.elementAt(i)).getUSL();
        if (GUIUtilities.isValid(dPointValue)) {
          if (dPointValue < dMinDataValue)
            dMinDataValue = dPointValue;
          if (dPointValue > dMaxDataValue)
            dMaxDataValue = dPointValue;
        }

        dPointValue = ((LHSPCDataItem) values.elementAt(i)).getLSL();
        if (GUIUtilities.isValid(dPointValue)) {
          if (dPointValue < dMinDataValue)
            dMinDataValue = dPointValue;
          if (dPointValue > dMaxDataValue)
            dMaxDataValue = dPointValue;
        }
      }
    }

    // Histogram ranges always include 0: with values 5 to 40 the minimum becomes 0, and with no
    // points both extremes become 0.
    if (getEnumeratedChartType() == SPCChartComponent.HISTOGRAM_SUBCHART_TYPE) {
      double dPointValue = 0;
      if (dPointValue < dMinDataValue)
        dMinDataValue = dPointValue;
      if (dPointValue > dMaxDataValue)
        dMaxDataValue = dPointValue;
    }

    // rescale has to run after the extremes are found, since in auto-scale mode it reads
    // dMinDataValue and dMaxDataValue.
    rescale();
  }

  public void rescale()
  {
    // Histograms force zero-based scaling, and the flag stays set afterward even if the chart type
    // changes.
    if (getEnumeratedChartType() == SPCChartComponent.HISTOGRAM_SUBCHART_TYPE)
      setZeroBasedScale(true);

    if (bAutoScale) {
      // Both starting values still in place means no value was counted; the extremes are reset to
      // 0 and the effective range keeps whatever it held before.
      if (dMinDataValue == Double.MAX_VALUE && dMaxDataValue == -Double.MAX_VALUE) {
        dMaxDataValue = 0;
        dMinDataValue = 0;
      } else {

        // With a zero-based scale the span is measured from 0 when all data lies on one side of
        // it, so the step size suits the distance from zero to the far end.
        double dEffectiveSpan = dMaxDataValue - dMinDataValue;

        if (bZeroBasedScale && dMinDataValue > 0) {
          dEffectiveSpan = dMaxDataValue;
        }
        if (bZeroBasedScale && dMaxDataValue < 0) {
          dEffectiveSpan = -dMinDataValue;
        }

        // The rounding step is one power of ten below the span's rounded magnitude: for data 12 to
        // 87 the span is 75, log10 gives 1.875, rounding gives 2, so the step is 10^1 = 10.
        int nMagnitude = (int) Math.round(Math.log(dEffectiveSpan) / Math.log(10));
        nMagnitude -= 1;

        double dActualMinDataValue = dMinDataValue;
        double dActualMaxDataValue = dMaxDataValue;

        // Each bound moves out past the data by one step beyond its floor: continuing 12 to 87
        // with step 10, the minimum becomes (1-1)*10 = 0 and the maximum (8+1)*10 = 90.
        dEffectiveMinRange = (Math.floor(dMinDataValue / Math.pow(10, nMagnitude)) - 1) * Math.pow(10, nMagnitude);
        dEffectiveMaxRange = (Math.floor(dMaxDataValue / Math.pow(10, nMagnitude)) + 1) * Math.pow(10, nMagnitude);

        // Zero-based scaling pins the bound on zero's side to 0: data -87 to -12 uses span 87 and
        // step 10, giving (-9-1)*10 = -100 and (-2+1)*10 = -10, and the maximum is then set to 0
        // for an axis of -100 to 0.
        if (bZeroBasedScale && dActualMinDataValue >= 0) {
          dEffectiveMinRange = 0;
        }
        if (bZeroBasedScale && dActualMaxDataValue <= 0) {
          dEffectiveMaxRange = 0;
        }

        // The same pinning is applied to the computed bounds themselves, so a zero-based
        // auto-scaled axis never starts above 0 or ends below 0.
        if (bZeroBasedScale && dEffectiveMinRange >= 0) {
          dEffectiveMinRange = 0;
        }
        if (bZeroBasedScale && dEffectiveMaxRange <= 0) {
          dEffectiveMaxRange = 0;
        }

      }
    } else {
      // Without auto-scaling the data extremes are ignored and the range comes from the server
      // metadata or from the manual values.
      if (bUseServerScaling) {
        dEffectiveMinRange = dMetadataMinRange;
        dEffectiveMaxRange = dMetadataMaxRange;
      } else {
        dEffectiveMinRange = dMinRange;
        dEffectiveMaxRange = dMaxRange;
      }
    }

    // MR, RANGE and SDEV sub-chart types never get a negative lower bound, whichever scaling path
    // set it.
    if ((getEnumeratedChartType() == SPCChartComponent.MR_SUBCHART_TYPE ||
         getEnumeratedChartType() == SPCChartComponent.RANGE_SUBCHART_TYPE ||
         getEnumeratedChartType() == SPCChartComponent.SDEV_SUBCHART_TYPE) &&
        (dEffectiveMinRange < 0)) {
      dEffectiveMinRange = 0;
    }
  }

}
