package com.sap.xmii.xacute.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ArrayList that can move groups of items up or down and remove several at once; items are located
 * by equality, so duplicate items may resolve to the wrong position.
 */
public class MovableItemList<E> extends ArrayList<E>
{
  private static final long serialVersionUID = 1L;
 
  public MovableItemList()
  {
    super();
  } 

  public int[] moveUp(int[] indices)
  {
    // Each returned value is the new index of the item given at the same position in indices.
    if ((indices == null) || (indices.length <= 0))
      return new int[0];
    
    // list of moved objects
    List<E> toMove = new ArrayList<E>();
    {
      final int count = indices.length;
      for (int i = 0; i < count; ++i)
      {
        toMove.add(get(indices[i]));
      }
    }
    int[] ret = new int[indices.length];
    for (int i = 0, count = indices.length; i < count; ++i)
    {
      int index = indices[i];
      int targetIdx = index - 1;
      // An item already at the top stays in place, but its reported index is still recomputed
      // below.
      if (targetIdx < 0)
      {
        ret[i] = 0;
        continue;
      }

      E obj = toMove.get(i);
      if(obj != null)
      {
        // remove(Object) drops the first equal item, which may not be the one at the given index
        // when the list has duplicates.
        remove(obj);
        add(targetIdx, obj);
      }
    }
    // update selection
    for (int i = 0, count = indices.length; i < count; ++i)
    {
      ret[i] = indexOf(toMove.get(i));
    }
  
    return ret;
  }
  
  
  public int[] moveUp(int index)
  {
    return moveUp(new int[]{index});
  }
  
  
  /**
   * Finds an item by its name; a plain list compares the name with the elements as an object, and
   * a subclass overrides this to match its items' names.
   */
  public int indexOf(String name)
  {
    return indexOf((Object)name);
  }
  
  
  public int[] moveUp(String name)
  {
    return moveUp(indexOf(name));
  }
  
  
  public int[] moveDown(int[] indices)
  {
    if ((indices == null) || (indices.length <= 0))
      return new int[0];

    // items whose new position lies past the end of the list are appended
    List<E> toMove = new ArrayList<E>();
    {
      final int count = indices.length;
      for (int i = 0; i < count; ++i)
      {
        E obj = get(indices[i]);
        toMove.add(obj);
      }
    }
      
    {
      // All selected items are removed first, then reinserted one after another starting one past
      // the first original index, so they end up contiguous. Example: indices {1,3} in [a,b,c,d,e]
      // gives [a,c,b,d,e].
      final int count = toMove.size();
      for (int i = 0; i < count; ++i)
        remove(toMove.get(i));
    }
    
    {
      int targetIdx = indices[0];
      final int count = toMove.size();
      for (int i = 0; i < count; ++i)
      {
        E obj = toMove.get(i);
        targetIdx++;
        // Targets past the end append instead of throwing.
        if (targetIdx >= size())
          add(obj);
        else 
          add(targetIdx, obj);
      }
    }

    int[] ret = new int[indices.length];
    {
      final int count = indices.length;
      for (int i = 0; i < count; ++i)
      {
        ret[i] = indexOf(toMove.get(i));
      }
    }
    return ret;
  }
  
  
  public int[] moveDown(int index)
  {
    return moveDown(new int[]{index});
  }
  
  
  public int[] moveDown(String name)
  {
    return moveDown(indexOf(name));
  } 
  
  
    /** Removes many items at once
   * 
   * @param indices to remove */
  public void remove(int[] indices)
  {
    if ((indices == null) || (indices.length <= 0))
      return;
    // list of removed objects
    List<E> toRemove = new ArrayList<E>();
    {
      final int count = indices.length;
      for (int i = 0; i < count; ++i)
      {
        // Items are captured before any removal so that earlier removals do not shift the
        // remaining indices.
        toRemove.add(get(indices[i]));
      }
    }
    Iterator<E> i = toRemove.iterator();
    while (i.hasNext())
      remove(i.next());
  }
}
