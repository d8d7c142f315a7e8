package com.sap.xmii.xacute.properties.utils;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.SharedContextItem;
import com.sap.xmii.xacute.properties.SharedPropertyInfo;
import com.sap.xmii.xacute.properties.SharedPropertyManager;
import com.sap.xmii.xacute.properties.SharedPropertyNamespace;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class ClientPropertyUtilities
{
  /**
   * Fetch a shared property value from the appropriate source (server vs. local JVM).
   * @param conn <code>ServiceConnection</code> on which to request the value from the server (REST).
   * @param type <code>Type</code> of <code>SharedProperty</code>.
   * @param targetNamespace Full namespace of the <code>SharedProperty</code>.
   * @param runtimeSpace Full namespace of the current runtime object (node, operator, <code>GlobalMemory</code>).
   * @return <code>VariantData</code> containing <code>SharedProperty</code> value.
   * @throws Exception
   */
  public static VariantData getPropertyValue(ServiceConnection conn, int type, String targetNamespace, String runtimeSpace) throws Exception
  {
    // A null connection is treated like a local one, so the value is read from this JVM's
    // SharedPropertyManager and no request is sent.
    if (conn == null || conn instanceof LocalServiceConnection)
    {
      return SharedPropertyManager.getInstance().getRuntimeValue(type, targetNamespace, runtimeSpace);
    }
    
    StringBuffer buf = new StringBuffer();
    buf.append("Mode");
    buf.append('=');
    buf.append("GetProperty");
    
    // Empty namespaces are left out of the query rather than sent as empty parameters; Type is
    // always sent.
    if (!StringUtil.isEmpty(targetNamespace))
    {
      buf.append('&');
      buf.append("TargetNamespace");
      buf.append('=');
      buf.append(WebUtil.encode(targetNamespace));
    }
    
    if (!StringUtil.isEmpty(runtimeSpace))
    {
      buf.append('&');
      buf.append("RuntimeNamespace");
      buf.append('=');
      buf.append(WebUtil.encode(runtimeSpace));
    }
    
    buf.append('&');
    buf.append("Type");
    buf.append('=');
    buf.append(type);


    String content = ClientCatalogUtilities.postServiceConnection(conn, "Catalog", buf.toString());
    SharedPropertyInfo[] infos = SharedPropertyUtilities.convertToArray(content);
    // Only the first returned property is used, and its default value carries the value; an empty
    // reply yields null rather than an exception.
    if (infos.length > 0)
    {
      return infos[0].getDefaultValue();
    }
    else
    {
      return null;
    }
  }
  
  
  /**
   * Retrieve a list of <code>Context</code> objects that represent the <code>SharedProperties</code> accessible by
   * the runtime context specified by <code>trxPath</code>.<br />
   * <br />
   * Squelches exceptions and returns <code>null</code> instead of blowing up!
   * 
   * @param trxPath Full namespace of the runtime object.
   * @param conn <code>ServiceConnection</code> on which to request the properties
   * @return <code>Context[]</code> representing the shared <code>Property</code> objects, or <code>null</code>
   *         if an exception is encountered.
   */
  public static synchronized Context[] getSharedContexts(String trxPath, ServiceConnection conn)
  {
    // Stays null if populateSharedContexts throws, so callers must check for null.
    Context[] contexts = null;
    
    try
    {
      contexts = populateSharedContexts(trxPath, conn);
    }
    catch (Exception e) 
    {
      // failures are ignored; null is returned
    }
    
    return contexts;
  }
  
  
  /**
   * Retrieve a list of <code>Context</code> objects that represent the <code>SharedProperties</code> accessible by
   * the runtime context specified by <code>trxPath</code>.
   * 
   * @param trxPath Full namespace of the runtime object.
   * @param conn <code>ServiceConnection</code> on which to request the properties
   * @return <code>Context[]</code> representing the shared <code>Property</code> objects.
   * @throws Exception
   */
  public static synchronized Context[] populateSharedContexts(String trxPath, ServiceConnection conn) throws Exception
  {
    Context inline = new Context();
    inline.setName("Inline");
    
    Context persistent = new Context();
    persistent.setName("Persistent");
    
    try
    {
      // trxPath is passed where LoadDesignProperties expects a project name, so an empty path
      // throws NO_PROJECT_SPECIFIED before any load.
      Document sDesign = LoadDesignProperties(conn, trxPath); // GlobalMemory element
      List<SharedPropertyInfo> designList = SharedPropertyUtilities.convertToList(sDesign);
      Iterator<SharedPropertyInfo> i = designList.iterator();
      while (i.hasNext())
      {
        SharedPropertyInfo info = i.next();
        // A protected property is listed only when its namespace, placed in the runtime object's
        // project, is part of the runtime namespace; unprotected ones are always listed.
        if (info.isProtected())
        {
          SharedPropertyNamespace runtimeNs = new SharedPropertyNamespace(trxPath);
          SharedPropertyNamespace propertyNs = new SharedPropertyNamespace(runtimeNs.getProject(), info.getNamespace());
          if (!propertyNs.isPartOf(runtimeNs)) { continue; }
        }
        if (info.getStorageType() == SharedPropertyManager.INLINE_STORAGE_TYPE)
        {
          inline.add(new SharedContextItem(info));
        }
        else
        {
          persistent.add(new SharedContextItem(info));
        }
      }
      
      // The order is fixed: index 0 is Inline and index 1 is Persistent, and both are returned
      // even when empty.
      Context[] ret = {inline, persistent};
      return ret;
    }
    catch (Exception ex)
    {
      // The error is logged and then rethrown, so getSharedContexts still sees the failure and
      // turns it into null.
      ConsoleLogger.error(ex);
      throw ex;
    }
  }
  
  
  /**
   * Retrieve design-class properties for the given project.
   * 
   * @param conn <code>ServiceConnection</code> on which to get the properties.
   * @param sProjectName Xacute "project" to use.
   * @return <code>Document</code> object containing <code>SharedProperty</code> objects.
   * @throws LHException
   */
  public static Document LoadDesignProperties(ServiceConnection conn, String sProjectName) throws LHException
  {
     if (StringUtil.isEmpty(sProjectName)) { throw new LHException("NO_PROJECT_SPECIFIED"); }
    
    return ClientCatalogUtilities.GenericLoad(conn, "GlobalMemory", sProjectName, false);
  }
  
  /**
   * Retrieve SSCE extension properties for the given project.
   * 
   * @param conn <code>ServiceConnection</code> on which to get the properties.
   * @param sProjectName Xacute "project" to use.
   * @return <code>Document</code> object containing the extension properties.
   * @throws LHException
   */
  public static Document LoadSSCEProperties(ServiceConnection conn, String sProjectName) throws LHException
  {
     if (StringUtil.isEmpty(sProjectName)) { throw new LHException("NO_PROJECT_SPECIFIED"); }
    
    return ClientCatalogUtilities.GenericLoad(conn, "SSCEEXTN", sProjectName, false);
  }

  
  /**
   * Use the <code>GetRuntimePropertyList</code> mode to retrieve the list of <code>SharedProperties</code> accessible
   * by the runtime object specified by <code>sNamespace</code>.
   * 
   * @param conn <code>ServiceConnection</code> for the REST interface.
   * @param sNamespace Full namespace of the runtime object to perform the request.
   * @return <code>SharedProperty</code> list, as a <code>Document</code>.
   * @throws LHException
   */
  public static Document LoadRuntimeProperties(ServiceConnection conn, String sNamespace) throws LHException
  {
     if (StringUtil.isEmpty(sNamespace)) { throw new LHException("NO_NS_SPECIFIED"); }
     /*
      * Retrieve runtime properties:
      * Catalog?Mode=GetRuntimePropertyList&Class=GlobalMemory&TargetNamespace=<namespace>
      */
        
     StringBuffer sbURL = new StringBuffer();
     sbURL.append("Mode");
     sbURL.append('=');
     sbURL.append("GetRuntimePropertyList");
     sbURL.append('&');
     sbURL.append("Class");
     sbURL.append('=');
     sbURL.append("GlobalMemory");
     // Always true here, because an empty namespace was already rejected above.
     if (sNamespace != null && sNamespace.length() > 0)
     {
        sbURL.append('&');
        sbURL.append("TargetNamespace");
        sbURL.append('=');
        sbURL.append(WebUtil.encode(sNamespace));
     }
     sbURL.append('&');
     // This is appended as a literal parameter, not set as a request header.
     sbURL.append("Content-Type=text/xml");

     String content = ClientCatalogUtilities.postServiceConnection(conn, "Catalog", sbURL.toString());
     return ClientCatalogUtilities.convert(content);
  }
}
