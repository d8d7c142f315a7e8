package com.sap.xmii.Illuminator.common;

/**
 * This interface might be implemented by classes wanting to build a HTML page
 * which contains data to be displayed to the user.
 */
public interface IDataConsumer {

  /**
   * Callback sequence for streaming query results to a consumer, one call per event or value.
   */
  public void QueryBegin();

  public void DataBegin();

  public void DatasetStart();

  public void DatasetEnd();

  public void DataEnd();

  public void QueryComplete();

  public void QueryError(String message);

  public void ProcessMetaData(MetaData[] aMetaData);

  public void PrintByte(byte iValue);

  public void PrintInteger(int iValue);

  public void PrintFloat(float fValue);

  public void PrintDouble(double dValue);

  public void PrintLong(long lValue);

  /**
   * The timestamp arrives as a long, not a date object.
   */
  public void PrintTimestamp(long lValue);

  public void PrintString(String strValue);

  public void PrintText(String strValue);
}
