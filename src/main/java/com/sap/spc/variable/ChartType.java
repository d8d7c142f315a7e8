package com.sap.spc.variable;

/**
 * The half of a two-part control chart that a calculation draws.
 */
public enum ChartType {
    Upper,
    Lower
}
