/*
 * Declares an empty public class with no fields or methods.
 */
package com.sap.xmii.dataqueue;

public class DataBufferHistoryDetail
{

}
