package com.sap.xmii.applet.query;

/**
 * Script-facing query interface that adds transaction, folder, output parameter and date mappings
 * on top of DataQueryJS; every property is exposed as a string get/set pair.
 */
public interface XacuteQueryJS extends DataQueryJS {

  /** Get the end date mapping. */
  public String getEndDateMappedParam();

  /** Set the end date mapping. */
  public void setEndDateMappedParam(String strNewVal);

  /** Get the start date mapping. */
  public String getStartDateMappedParam();

  /** Set the start date mapping. */
  public void setStartDateMappedParam(String strNewVal);

  /** Set the name of the folder within the repository. */
  public void setFolder(String strVal);

  /** Get the name of the folder within the repository. */
  public String getFolder();

  /** Set the target for a given mapped parameter referred by a given integer index/ID. */
  public void setMappedParamTarget(int iIndex, String strNewVal);

  /** Get the target for a given mapped parameter referred by a given integer index/ID. */
  public String getMappedParamTarget(int iIndex);

  /** Set the output parameter of the given transaction. */
  public void setOutputParameter(String strVal);

  /** Get the output parameter of the given transaction.  */
  public String getOutputParameter();

  /** Get the transaction ID of the given query. */
  public String getTransaction();

  /** Set the transaction ID of the given query. */
  public void setTransaction(String strNewVal);
}
