/*
 * AssignXml is an assignment that evaluates its From expression as XML into the To target.
 */
package com.sap.xmii.xacute.core;

public class AssignXml extends Assign
{
  public void Process(IStepProcessor processor) throws Exception
  {
    // An empty To or From throws before EvalXml is called.
    if (m_To.equals(""))
      throw new Exception("Assign To must be specified");
    if (m_From.equals(""))
      throw new Exception("Assign From must be specified");
    processor.EvalXml(m_To, m_From);
  }
  
  public Step clone()
  {
    Assign assign = new AssignXml();
    
    assign.setTo(getTo());
    assign.setFrom(getFrom());
    
    return assign;
  }
  
}
