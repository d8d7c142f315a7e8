/*
 * Ordered list of Step objects that can also be looked up by name, with lookups returning -1 or
 * null instead of throwing.
 */
package com.sap.xmii.xacute.core;

import java.util.ArrayList;
import java.util.Iterator;

public class Steps extends ArrayList<Step>
{
  public Steps()
  {
    super();
  } 
  

  /**
   * Returns the first step whose name equals name; a null name throws NullPointerException.
   */
  public int indexOf(String name)
  {
    int count = size();
    for (int index = 0; index < count; index++)
    {
      if (name.equals(get(index).getName()))
        return index;
    }
  
    return -1;
  }
  
  
  public boolean contains(String name)
  {
    return (indexOf(name) != -1);
  } 

  
  public Step getStep(int index)
  {
    if ((index < 0) || (index >= size()))
      return null;
    else
      return get(index);
  } // getStep()
  

  public Step getStep(String name)
  {
    int index = indexOf(name);
    if (index < 0)
      return null;
    else
      return get(index);
  } // getStep()
  
  
  /**
   * Each step is cloned, so the copy shares no Step objects with this list.
   */
  public Object clone() {
    Steps steps = new Steps();
    Iterator<Step> i = iterator();
    while(i.hasNext())
    {
      Step step = i.next();
      steps.add(step.clone());
    }
    return steps;
  }
}
