/*
 * Assign is the base step that copies the value of a From expression into a To target through the
 * step processor. Subclasses change only which processor call Process makes and which type clone
 * creates. saveToNode writes the same element layout for every subclass.
 */
package com.sap.xmii.xacute.core;

import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Assign extends Step
{
  protected String m_From;
  /**
   * To starts as an empty string; From starts unset.
   */
  protected String m_To = "";

  public String getTo()
  {
    return m_To;
  }
  public void setTo(String value)
  {
    m_To = value;
  }
  public String getFrom()
  {
    return m_From;
  }
  public void setFrom(String value)
  {
    m_From = value;
  }
  public void Process(IStepProcessor processor) throws Exception
  {
    // An empty To or From is rejected with an exception before Eval is called.
    if (m_To.equals(""))
      throw new Exception("Assign To must be specified");
    if (m_From.equals(""))
      throw new Exception("Assign From must be specified");

    processor.Eval(m_To, m_From);
  }

  public Element saveToNode(Document doc)
  {
    Element eAssign = doc.createElement("Assign");
    // The element name is always Assign; the xsi:type attribute, taken from the runtime class, is
    // what tells an AssignXml or AppendXml apart from a plain Assign in the saved XML.
    eAssign.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:type", DataTypes.getSchemaDataType(this));
    // Children are written in the order Name, Description, To, From.
    Element eName = doc.createElement("Name");
    XMLHandler.setNodeValue(eName, getName());
    eAssign.appendChild(eName);
    Element eDescription = doc.createElement("Description");
    XMLHandler.setNodeValue(eDescription, getDescription());
    eAssign.appendChild(eDescription);
    Element eTo = doc.createElement("To");
    XMLHandler.setNodeValue(eTo, getTo());
    eAssign.appendChild(eTo);
    Element eFrom = doc.createElement("From");
    XMLHandler.setNodeValue(eFrom, getFrom());
    eAssign.appendChild(eFrom);
    return eAssign;
  }
  
  /**
   * Only To and From are copied onto the new instance.
   */
  public Step clone()
  {
    Assign assign = new Assign();
    
    assign.setTo(getTo());
    assign.setFrom(getFrom());
    
    return assign;
  }
  
}
