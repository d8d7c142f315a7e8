/*
 * AssignList is a movable-item list of Assign steps with lookup by name and XML saving.
 */
package com.sap.xmii.xacute.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AssignList extends MovableItemList
{
  public int indexOf(String name)
  {
    int count = size();
    // Returns the index of the first assign whose name matches, or -1.
    for(int index = 0; index < count; index++)
      if(name.equals(((Assign) get(index)).getName()))
        return index;
    return -1;
  }
  public boolean contains(String name)
  {
    return (indexOf(name) != -1);
  }
  public Assign getAssign(int index)
  {
    // Out-of-range indexes return null rather than throwing.
    if(index >= 0 && index < size())
      return (Assign) get(index);
    else
      return null;
  }
  public Assign getAssign(String name)
  {
    int index = indexOf(name);
    if(index < 0)
      return null;
    else
      return (Assign) get(index);
  }

  /**
   * Wraps each assign's own element, in list order, under one element whose tag is the given Name.
   */
  public Element saveToNode(Document doc, String Name)
  {
    Element eLinks = doc.createElement(Name);
    int nItems = this.size();
    for(int i = 0; i < nItems; i++)
    {
      Element eLink = getAssign(i).saveToNode(doc);
      eLinks.appendChild(eLink);
    }
    return eLinks;
  }

}
