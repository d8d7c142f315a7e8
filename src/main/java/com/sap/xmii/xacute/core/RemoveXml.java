/*
 * Step that asks the processor to remove the XML addressed by its To expression.
 */
package com.sap.xmii.xacute.core;

public class RemoveXml extends Assign
{
  public RemoveXml()
  {
    super();
  } 
  

  public void Process(IStepProcessor processor) throws Exception
  {
    // An empty To is rejected before the processor is called; From plays no part here.
    if (m_To.equals(""))
      throw new Exception("Remove To must be specified");
    
    processor.RemoveXml(m_To);
  } 
  
  
  public Step clone()
  {
    Assign assign = new RemoveXml();
    assign.setTo(getTo());
    assign.setFrom(getFrom());
    return assign;
  }
}
