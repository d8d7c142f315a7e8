/*
 * Abstract base for steps: holds a name, a description and a parent link, and leaves execution to
 * Process, which receives the IStepProcessor, and copying to clone.
 */
package com.sap.xmii.xacute.core;

import java.io.Serializable;

public abstract class Step implements Serializable
{
  private String m_Name = "";
  private String m_Description = "";
  /**
   * Null for a top-level step, which is what HasParent tests.
   */
  private Step m_Parent;
  
  public Step()
  {
    super();
  }
  
  public String getName()
  {
    return m_Name;
  } // getName()
  
  
  public void setName(String value)
  {
    m_Name = value;
  } // setName()
  
  
  public String getDescription()
  {
    return m_Description;
  }
  
  
  public void setDescription(String value)
  {
    m_Description = value;
  } // setDescription()
  
  
  public Step getParent()
  {
    return m_Parent;
  } // getParent()
  
  
  public void setParent(Step value)
  {
    m_Parent = value;
  } // setParent()
  
  
  public boolean HasParent()
  {
    return (m_Parent != null);
  }
  
  
  public abstract void Process(IStepProcessor processor)
    throws Exception; // Process()
  
  
  /**
   * Returns the name, so a step shows by its name wherever it is turned into text.
   */
  public String toString()
  {
    return getName();
  } 

  /**
   * Every concrete step must provide its own copy; Steps.clone relies on it for deep copies.
   */
  public abstract Step clone();
}
