package com.sap.spc.common;

/**
 * Which sides of a specification apply: both limits, only the upper limit or only the lower
 * limit. A side that does not apply is left out of capability and nonconformance figures.
 */
public enum SpecTypes {
    Both,
    UpperOnly,
    LowerOnly
}
