package com.sap.spc.common;

/**
 * The lower chart shown under an upper chart. It decides how the upper chart estimates the
 * process standard deviation: from subgroup ranges, from subgroup standard deviations, or from
 * the moving range of the subgroup means.
 */
public enum DisplayChartTypes {
    None,
    MovingRange,
    Range,
    StdDev
}
