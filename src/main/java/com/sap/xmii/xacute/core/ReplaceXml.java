/*
 * Step that asks the processor to replace the XML at To with the XML at From.
 */
package com.sap.xmii.xacute.core;

public class ReplaceXml extends Assign
{
  public ReplaceXml()
  {
    super();
  } 
  

  public void Process(IStepProcessor processor) throws Exception
  {
    // Both To and From must be non-empty, checked in that order, before the processor is called.
    if (m_To.equals(""))
    throw new Exception("Replace To must be specified");

    if (m_From.equals(""))
      throw new Exception("Replace From must be specified");

    processor.ReplaceXml(m_To, m_From);
  } 
  
  
  public Step clone()
  {
    Assign assign = new ReplaceXml();
    assign.setTo(getTo());
    assign.setFrom(getFrom());
    return assign;
  }
}
