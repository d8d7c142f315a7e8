/*
 * Contract for storing dated limits per chart and mapping them onto a data set's points.
 */
package com.sap.xmii.Illuminator.spc;

public interface SPCSpecificationLimits {

    public void add(long startDate, double usl, double target, double lsl, boolean upperChart);

    public void mapPoints(SPCDataSet dataSet, boolean upperChart);
}
