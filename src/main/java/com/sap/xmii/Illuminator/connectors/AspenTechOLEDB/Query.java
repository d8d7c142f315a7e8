/*
 * Base for connector operations: it keeps the owning IP21OLEDB connector given to the constructor,
 * a MetaData array that callers set and read back, and a shared logger. setMetaData stores the
 * array reference as given, without copying it. Subclasses supply the request processing, and
 * clone always throws CloneNotSupportedException.
 */
package com.sap.xmii.Illuminator.connectors.AspenTechOLEDB;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

/**
   Contains methods useful to all operations performed on the 
   AspenTech InfoPlus.21 OLEDB connector.
 */
public abstract class Query implements IRequestProcessor
{
  protected static final Logger LOG = new Logger(Query.class, LogCategory.CONNECTOR);
  
  protected IP21OLEDB connector;
  protected MetaData[]  mydata;

  public Query(IP21OLEDB parent)
  {
    connector = parent;
  }

  public void setMetaData(MetaData[] data)
  {
    mydata = data;
  }
 
  public MetaData[] getMetaData()
  {
    return mydata;
  }

  protected IP21OLEDB getConnector() 
  { 
    return connector; 
  }

  /**
     Cloning is disabled.
   */
  public final Object clone() throws CloneNotSupportedException
  {
    throw new CloneNotSupportedException();
  }
};
