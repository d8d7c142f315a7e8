/*
 * ArrayList of SSCE extension property entries whose equals also serves as a membership test:
 * given a SharedPropertyInfo with a non-empty full namespace, it returns true when any element has
 * that same full namespace.
 */
package com.sap.xmii.xacute.properties.utils;

import com.sap.xmii.xacute.properties.SSCEExtnPropertyInfo;
import com.sap.xmii.xacute.properties.SharedPropertyInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class SSCEExtnPropertyList extends ArrayList<SSCEExtnPropertyInfo>
{

  public SSCEExtnPropertyList()
  {
    super();
  }

  
  @Override
  public boolean equals(Object o)
  {
    // Any other argument, including another list, falls back to ArrayList's element-by-element
    // equality, while a null or empty namespace gives false.
    if (o instanceof SharedPropertyInfo)
    {
      SharedPropertyInfo target = (SharedPropertyInfo)o;
      String fullNamespace = target.getFullNamespace();
      if (fullNamespace != null && fullNamespace.length() > 0)
      {
        Iterator<SSCEExtnPropertyInfo> iter = this.iterator();
        while (iter.hasNext())
        {
          SSCEExtnPropertyInfo src = iter.next();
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
