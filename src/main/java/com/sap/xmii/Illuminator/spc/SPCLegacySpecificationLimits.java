/*
 * Keeps a single specification limit and assigns that same object to every point of a data set, on
 * the upper or lower chart side chosen when the limit was set.
 */
package com.sap.xmii.Illuminator.spc;

public class SPCLegacySpecificationLimits implements SPCSpecificationLimits {

  SPCSpecificationLimit specification;
  boolean upperChart;

  public SPCLegacySpecificationLimits() {
  }


  public SPCLegacySpecificationLimits(double usl, double target, double lsl, boolean upperChart) {
     specification = new SPCSpecificationLimit(usl, target, lsl);
      this.upperChart = upperChart;
  }

  /**
   * Each call replaces the previous limit, so only the last one counts; getSpecifications returns
   * a one-element array, holding null if neither add nor the four-argument constructor ran.
   */
  public void add(long time, double usl, double target, double lsl, boolean upperChart) {
    specification = new SPCSpecificationLimit(time, usl, target, lsl);
    this.upperChart = upperChart;
  }

  public void mapPoints(SPCDataSet dataset, boolean isReversePointOrder) {
     for (int i =0; i < dataset.size(); i++){
       if (upperChart)
         dataset.get(i).setUpperSpecificationLimit(specification);
       else
         dataset.get(i).setLowerSpecificationLimit(specification);
     }
  }

  public SPCSpecificationLimit[] getSpecifications() {
    return new SPCSpecificationLimit[] {specification};
  }


}
