/*
 * Helpers for shared properties: name encoding, conversion between SharedPropertyInfo objects and
 * GlobalProperties XML documents, project extraction from paths, and an expiry check.
 * convertToArray parses text into a Document and passes it through convert to convertToList, so
 * all three share one parsing path. convertToMap reads the same shape but keys the results by full
 * namespace. The parse methods are static synchronized, so they serialize on the class object.
 */
package com.sap.xmii.xacute.properties.utils;

import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.properties.SharedPropertyInfo;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SharedPropertyUtilities
{
  private static final String SPACE_MARKER = "_";
  private static final String SEPARATOR_MARKER = "~";
  
  /**
   * Reverses encodeNamespace: each underscore becomes a space and each tilde a dot, so My_Proj~Sub
   * gives My Proj.Sub. The replacement text \\. yields a literal dot because backslash escapes in
   * replaceAll replacements.
   */
  public static String decode(String sStr)
  {
    if (sStr.indexOf(SPACE_MARKER) > -1)
    {
      sStr = sStr.replaceAll(SPACE_MARKER, " ");
    }
    
    if (sStr.indexOf(SEPARATOR_MARKER) > -1)
    {
      sStr = sStr.replaceAll(SEPARATOR_MARKER, "\\.");
    }
    
    return sStr;
  }
  
  /**
   * Each space becomes an underscore and each dot a tilde, and the dot is escaped because
   * replaceAll takes a regex. The round trip through decode holds only when the input had no
   * underscore or tilde.
   */
  public static String encodeNamespace(String sStr)
  {
    if (sStr.indexOf(" ") > -1)
    {
      sStr = sStr.replaceAll(" ", SPACE_MARKER);
    }
    
    if (sStr.indexOf(".") > -1)
    {
      sStr = sStr.replaceAll("\\.", SEPARATOR_MARKER);
    }
    
    return sStr;
  }
  
  

  static public Document buildDocument(String project, Collection<SharedPropertyInfo> list)
  {
    return buildDocument(project, list.toArray(new SharedPropertyInfo[0]));
  }

  
  static public Document buildDocument(String project, SharedPropertyInfo[] list)
  {
    Document doc = XMLHandler.createDocument();
    Element root = doc.createElement("GlobalProperties");
    int n = list.length;
    for (int i = 0; i < n; i++)
    {
      SharedPropertyInfo info = list[i];
      info.setProject(project);
      Node elem  = info.toXml(doc);
      root.appendChild(elem);
    }
    doc.appendChild(root);
    return doc;
  }
  
  static public synchronized SharedPropertyInfo[] convertToArray(String sContent) throws Exception
  {
    return convert(XMLHandler.createDocument(sContent));
  }
  
  static public synchronized SharedPropertyInfo[] convert(Document sDoc) throws Exception
  {
    Collection<SharedPropertyInfo> list = convertToList(sDoc);
    return list.toArray(new SharedPropertyInfo[0]);
  }
  
  static public synchronized List<SharedPropertyInfo> convertToList(Document sDoc) throws Exception
  {
    if (sDoc == null) { throw new LHException("COULD_NOT_CONVERT"); }
    
    // Reject documents that report a fatal error
    IllumXmlUtilities.checkFatalError(sDoc);
    
    XMLDataType xml = new XMLDataType(sDoc);
    NodeList propNodes = xml.selectNodes("/GlobalProperties/Property");
    
    List<SharedPropertyInfo> list = new SharedPropertyList();
    
    int y = propNodes.getLength();
    for (int x = 0; x < y; x++)
    {
      Node propNode = propNodes.item(x);
      list.add(SharedPropertyInfo.fromXml(propNode));
    }

    return list;
  }
  
  static public synchronized Map<String, SharedPropertyInfo> convertToMap(Document sDoc) throws Exception
  {
    if (sDoc == null) { throw new LHException("COULD_NOT_CONVERT"); }
    
    // Reject documents that report a fatal error
    IllumXmlUtilities.checkFatalError(sDoc);
    
    XMLDataType xml = new XMLDataType(sDoc);
    NodeList propNodes = xml.selectNodes("/GlobalProperties/Property");
    
    Map<String, SharedPropertyInfo> map = new HashMap<String, SharedPropertyInfo>();
    
    int y = propNodes.getLength();
    for (int x = 0; x < y; x++)
    {
      Node propNode = propNodes.item(x);
      SharedPropertyInfo prop = SharedPropertyInfo.fromXml(propNode);
      // A later Property with the same full namespace replaces the earlier one in the map.
      map.put(prop.getFullNamespace(), prop);
    }

    return map;
  }

  /**
   * Returns the text before the first slash, else before the first dot, else an empty string.
   * Proj/Folder/Trx and Proj.Ns both give Proj, while Proj alone gives empty.
   */
  public static String getProject(String path)
  {
    String projectName = "";
    int idx = path.indexOf("/");
    if (idx > -1)
    {
      projectName = path.substring(0, idx);
    }
    else
    {
      idx = path.indexOf(".");
      if (idx > -1)
      {
        projectName = path.substring(0, idx);
      }
    }
    
    return projectName;
  }
  
  public static String getEncodedProject(String path)
  {
    return encodeNamespace(getProject(path));
  }
  
  
  public static boolean isExpired(SharedPropertyInfo property)
  {
    boolean expired = false;
    
    long expirationTime = property.getExpirationTime();
    // Long.MAX_VALUE marks a property that never expires. Otherwise it counts as expired only once
    // the current epoch milliseconds are strictly past the expiration time.
    if (expirationTime != Long.MAX_VALUE)
    {
      long currentTime = Calendar.getInstance().getTimeInMillis();
      expired = currentTime > expirationTime;
    }
    
    return expired;
  }
}
