/*
 * ArrayList of shared property entries, produced by SharedPropertyUtilities.convertToList, whose
 * equals doubles as a lookup. A SharedPropertyInfo argument matches when some element shares its
 * full namespace, and any other argument gets ArrayList equality.
 */
package com.sap.xmii.xacute.properties.utils;

import com.sap.xmii.xacute.properties.SharedPropertyInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class SharedPropertyList extends ArrayList<SharedPropertyInfo>
{

  public SharedPropertyList()
  {
    super();
  }

  
  @Override
  public boolean equals(Object o)
  {
    if (o instanceof SharedPropertyInfo)
    {
      SharedPropertyInfo target = (SharedPropertyInfo)o;
      String fullNamespace = target.getFullNamespace();
      // A null or empty namespace never matches.
      if (fullNamespace != null && fullNamespace.length() > 0)
      {
        Iterator<SharedPropertyInfo> iter = this.iterator();
        while (iter.hasNext())
        {
          SharedPropertyInfo src = iter.next();
          if (fullNamespace.equals(src.getFullNamespace()))
          {
            return true;
          }
        }
      }
      
      return false;
    }
    else
    {
      return super.equals(o);
    }
  }
}
