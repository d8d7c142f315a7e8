/*
 * Converts SSCE extension properties between info objects and XML documents rooted at
 * ExtensionProperties, with one Property child per entry. buildDocument serializes a collection or
 * array and stamps each entry with the project first. convert and convertToList parse such a
 * document back: the first returns an array, and the second returns the SSCEExtnPropertyList
 * itself.
 */
package com.sap.xmii.xacute.properties.utils;

import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.properties.SSCEExtnPropertyInfo;
import com.sap.xmii.xacute.valuemapping.exception.ValueMappingException;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SSCEExtnUtilities
{ 
  static public Document buildDocument(String project, Collection<SSCEExtnPropertyInfo> list)
  {
    // Copies the collection into an array and delegates, so both overloads build the same
    // document.
    return buildDocument(project, list.toArray(new SSCEExtnPropertyInfo[0]));
  }

  
  static public Document buildDocument(String project, SSCEExtnPropertyInfo[] list)
  {
    Document doc = XMLHandler.createDocument();
    Element root = doc.createElement("ExtensionProperties");
    int n = list.length;
    for (int i = 0; i < n; i++)
    {
      SSCEExtnPropertyInfo info = list[i];
      // The project is set on the caller's own objects before serializing, so each entry's XML
      // carries it and the passed items stay changed.
      info.setProject(project);
      Node elem  = info.toXml(doc);
      root.appendChild(elem);
    }
    // The root is attached only after all children are added, and an empty array yields a document
    // holding just an empty ExtensionProperties element.
    doc.appendChild(root);
    return doc;
  }
  
  static public SSCEExtnPropertyInfo[] convert(Document sDoc) throws ValueMappingException
  {
    if (sDoc == null) { throw new LHException("COULD_NOT_CONVERT"); }
    
    // Reject documents that report a fatal error
    IllumXmlUtilities.checkFatalError(sDoc);
    
    XMLDataType xml = new XMLDataType(sDoc);
    NodeList propNodes = xml.selectNodes("/ExtensionProperties/Property");
    
    List<SSCEExtnPropertyInfo> list = new SSCEExtnPropertyList();
    
    // Nodes are read in document order, so the result keeps the order of the Property elements.
    int y = propNodes.getLength();
    for (int x = 0; x < y; x++)
    {
      Node propNode = propNodes.item(x);
      list.add(SSCEExtnPropertyInfo.fromXml(propNode));
    }
    
    return list.toArray(new SSCEExtnPropertyInfo[list.size()]);
  }
  
  static public synchronized List<SSCEExtnPropertyInfo> convertToList(Document sDoc) throws Exception
  {
    if (sDoc == null) { throw new LHException("COULD_NOT_CONVERT"); }
    
    // Reject documents that report a fatal error
    IllumXmlUtilities.checkFatalError(sDoc);
    
    XMLDataType xml = new XMLDataType(sDoc);
    NodeList propNodes = xml.selectNodes("/ExtensionProperties/Property");
    
    List<SSCEExtnPropertyInfo> list = new SSCEExtnPropertyList();
    
    int y = propNodes.getLength();
    for (int x = 0; x < y; x++)
    {
      Node propNode = propNodes.item(x);
      list.add(SSCEExtnPropertyInfo.fromXml(propNode));
    }

    return list;
  }
}
