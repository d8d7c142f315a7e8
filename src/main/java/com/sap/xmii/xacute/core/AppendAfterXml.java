/*
 * AppendAfterXml is an assignment that asks the processor to append XML after the node named by
 * To.
 */
package com.sap.xmii.xacute.core;

public class AppendAfterXml extends Assign
{
  public void Process(IStepProcessor processor) throws Exception
  {
    // Both expressions must be non-empty; otherwise the processor is never called.
    if (m_To.equals(""))
      throw new Exception("AppendAfter To must be specified");
    if (m_From.equals(""))
      throw new Exception("AppendAfter From must be specified");
    processor.AppendAfterXml(m_To, m_From);
  }
  
  public Step clone()
  {
    Assign assign = new AppendAfterXml();
    
    assign.setTo(getTo());
    assign.setFrom(getFrom());
    
    return assign;
  }
  
}
