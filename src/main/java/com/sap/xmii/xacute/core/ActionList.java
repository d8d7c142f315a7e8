/*
 * Holds an ordered list of actions looked up by name or index, where the first action with a
 * matching name wins and a missing name or out-of-range index gives null.
 */
package com.sap.xmii.xacute.core;

import java.util.ArrayList;
import java.util.Iterator;

public class ActionList extends ArrayList<Action>
{
  public int indexOf(String name)
  {
	  // A null name throws NullPointerException at the equals call.
	  int count = size();
    for(int index = 0; index < count; index++)
      if(name.equals(get(index).getName()))
        return index;
    return -1;
  }
  public boolean contains(String name)
  {
    return (indexOf(name) != -1);
  }
  public Action getAction(int index)
  {
    if(index >= 0 && index < size())
      return get(index);
    else
      return null;
  }
  public Action getAction(String name)
  {
    int index = indexOf(name);
    if(index < 0)
      return null;
    else
      return get(index);
  }
  public ActionList clone()
  {
    ActionList actions = new ActionList();
    Iterator<Action> i = iterator();
    while (i.hasNext())
    {
      Action action = i.next();
      // Each action is cloned, so the copy holds no action objects shared with this list.
      actions.add((Action)action.clone());
    }
    return actions;
  }
}
