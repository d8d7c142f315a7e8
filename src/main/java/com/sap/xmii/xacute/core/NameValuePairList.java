/*
 * Raw-typed MovableItemList of NameValuePair with lookup by name and DOM save and load.
 * add(NameValuePair) skips a pair whose name is already present, since unique starts true and
 * nothing here changes it. The inherited add(Object) and set do not make this check.
 */
package com.sap.xmii.xacute.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Specialization of MovableItemList for NameValuePair
 ** and save/load methods */
public class NameValuePairList extends MovableItemList
{
  private boolean unique = true;
  
  public NameValuePairList()
  {
    super();
  } 


  public NameValuePair getNameValuePair(int index)
  {
    // An out-of-range index returns null instead of throwing.
    if (index < 0 || index >= size())
      return null;
    else
      return (NameValuePair)get(index);
  }
  
  
  public void setNameValuePair(int index, NameValuePair value)
  {
    if (index < 0 || index >= size())
      return;
    
    set(index, value);
  } 
  
  
  /**
   * Linear search for an exact, case-sensitive name match; the first match wins, and -1 means
   * absent.
   */
  public int indexOf(String name)
  {
    for (int index = 0, count = size(); index < count; ++index)
    {
      if (name.equals(getNameValuePair(index).getName()))
      {
        return index;
      }
    }
  
    return -1;
  }
  
  
  public boolean contains(String name)
  {
    return (indexOf(name) != -1);
  }
  
  
  public NameValuePair getNameValuePair(String name)
  {
    int index = indexOf(name);
    if (index < 0)
    {
      return null;
    }
    else
    {
      return (NameValuePair)get(index);
    }
  }
  
  
  public Element saveToNode(Document doc, String name)
  {
    // create element with specified name
    Element eNameValuePairList = doc.createElement(name);
    int nItems = size();

    // Pairs are written in list order, so moves made earlier show in the saved XML.
    for (int i = 0; i < nItems; i++)
    {
      NameValuePair pair = getNameValuePair(i);
      Element eNameValuePair = pair.savetoNode(doc);
      eNameValuePairList.appendChild(eNameValuePair);
    } // for
    return eNameValuePairList;
  }

  public void LoadFromNode(Element eNode)
  {
    // Only direct children named NameValuePair are read, so text nodes and other elements are
    // skipped. Loaded pairs are appended after any existing content, and an earlier pair with the
    // same name keeps its value.
    Node nItem = eNode.getFirstChild();
    while (nItem != null)
    {
      if (nItem.getNodeName().equals("NameValuePair"))
      {
        add(NameValuePair.CreateFromNode((Element)nItem));
      } // if
      nItem = nItem.getNextSibling();
    } // while
  } // LoadFromNode
  
  public void add( NameValuePair pair ) 
  {
    // Duplicate names are dropped silently, and the first pair added with a name wins.
    if( unique && this.contains( pair.getName() ) )
      return;
    
    super.add( pair );
  }
}
