/*
 * Declares an empty class that has no fields or methods.
 */
package com.sap.xmii.mdo.utils;

public class MDOTransformStylesheet {}
