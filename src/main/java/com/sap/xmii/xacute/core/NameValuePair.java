/*
 * Holds one string name and value, writes itself to a DOM element with Name and Value children,
 * can be rebuilt from such an element, and orders by name.
 */
package com.sap.xmii.xacute.core;

import com.sap.lhcommon.xml.XMLHandler;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** basic structure with name and value. */
public class NameValuePair implements Comparable, Serializable
{
  private String _name = "";
  private String _value = "";
  
  /**
   * Arguments are stored as given, so null replaces the empty defaults.
   */
  public NameValuePair(String Name, String Value)
  {
    _name = Name;
    _value = Value;
  } 
  
  
  public String getName()
  {
    return _name;
  }
  
  
  public void setName(String value)
  {
    _name = value;
  }
  
  
  public String getValue()
  {
    return _value;
  }
  
  
  public void setValue(String value)
  {
    _value = value;
  }
  
  
  public Element savetoNode(Document doc)
  {
    // Builds NameValuePair containing Name and Value children; the element is created by doc but
    // not attached, so the caller appends it.
    Element eNameValuePair = doc.createElement("NameValuePair");
    Element eName = doc.createElement("Name");
    XMLHandler.setNodeValue(eName, getName());
    eNameValuePair.appendChild(eName);
    Element eValue = doc.createElement("Value");
    XMLHandler.setNodeValue(eValue, getValue());
    eNameValuePair.appendChild(eValue);
    
    return eNameValuePair;
  }
  
  
  public static NameValuePair CreateFromNode(Element node)
  {
    String sName = XMLHandler.getElementValueByTagName(node, "Name");
    String sValue = XMLHandler.getElementValueByTagName(node, "Value");
    // Only the name is required; the value is passed on as XMLHandler returns it.
    if (sName != null)
    {
      return new NameValuePair(sName, sValue);
    }
    else
    {
      // invalid xml
      return null;
    }
  }


  public int compareTo(Object obj)
  {
    int returnValue = -1;
    
    try {
      if (obj instanceof NameValuePair)
      {
        // The other name is compared to this one and the result is negated, which gives the usual
        // String order of this name against the other. With this "a" and the other "b",
        // "b".compareTo("a") is 1, negated to -1.
        returnValue = ((NameValuePair)obj).getName().compareTo(getName());
      } else if (obj instanceof String)
      {
        returnValue = ((String)obj).compareTo(getName());
      } else {
        // Any other type, null included, becomes 1 after the negation, while a
        // NullPointerException from a null name is caught and returns -1 without negation.
        returnValue = -1;
      }

      returnValue *= -1;
    } catch (Exception e) {
      returnValue = -1;
    }

    return returnValue;
  }
}
