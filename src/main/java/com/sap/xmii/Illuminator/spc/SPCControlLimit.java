/*
 * Holds lower, center and upper control-limit values together with the time from which they apply.
 * The three values are fixed at construction, and only the start date can change afterwards.
 */
package com.sap.xmii.Illuminator.spc;

public class SPCControlLimit {

  private double dUpperValue;
  private double dCenterValue;
  private double dLowerValue;
  private long   lStartDate;

  /**
   * The arguments run lower, center, upper, which is the reverse of the order toString prints them
   * in.
   */
  public SPCControlLimit(long lStart, double dLCL, double dCL, double dUCL) {
    lStartDate = lStart;
    dLowerValue = dLCL;
    dCenterValue = dCL;
    dUpperValue = dUCL;
  }


  /**
   * Long.MIN_VALUE is below every real timestamp, so any "start <= time" comparison treats this
   * limit as applying from the beginning.
   */
  public SPCControlLimit(int point, double dLCL, double dCL, double dUCL) {
    // the point index is not kept; no start date is known
    lStartDate = Long.MIN_VALUE;

    dLowerValue = dLCL;
    dCenterValue = dCL;
    dUpperValue = dUCL;

  }

  public long getStartDate() {
    return lStartDate;
  }

  public void setStartDate(long timestamp) {
    lStartDate = timestamp;
  }

  public double  getLower(){
    return dLowerValue;
  }

  public double  getCenter(){
    return dCenterValue;
  }

  public double  getUpper(){
    return dUpperValue;
  }


  public String toString(){
    StringBuffer buf = new StringBuffer();
    buf.append("SPCControlLimit ");
    buf.append("[time=" + lStartDate);
    buf.append(",U=" + dUpperValue);
    buf.append(",C=" + dCenterValue);
    buf.append(",L=" + dLowerValue);
    buf.append("]");
    return buf.toString();
  }

}
