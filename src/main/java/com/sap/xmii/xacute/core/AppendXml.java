/*
 * AppendXml is an assignment that has the processor append the From XML into the To target.
 */
package com.sap.xmii.xacute.core;

public class AppendXml extends Assign
{
  public void Process(IStepProcessor processor) throws Exception
  {
    // An empty To or From throws before the processor is reached.
    if (m_To.equals(""))
      throw new Exception("Append To must be specified");
    if (m_From.equals(""))
      throw new Exception("Append From must be specified");
    processor.AppendXml(m_To, m_From);
  }
  
  public Step clone()
  {
    Assign assign = new AppendXml();
    
    assign.setTo(getTo());
    assign.setFrom(getFrom());
    
    return assign;
  }
  
}
