package com.sap.spc.variable;

/**
 * How a histogram lays out its cells. AutoBuild spreads the requested number of cells of equal
 * width over the range of the data.
 */
public enum BuildCellMethods {
    AutoBuild
}
