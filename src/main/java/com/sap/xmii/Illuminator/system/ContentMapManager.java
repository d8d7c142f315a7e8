/*
 * Static access point for content map records, adding role filtering and XML import and export on
 * top of ContentMapDAO. get, add, update, delete, getAll and getContentMapNames forward straight
 * to the DAO. The list variants fetch all maps as a Map and keep those whose hasRole test passes.
 * fromXML reads ContentMaps/M elements into ContentMap objects, and toXML writes the same element
 * layout with a Version attribute on the root.
 */
package com.sap.xmii.Illuminator.system;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.sqlj.ContentMapDAO;
import com.sap.xmii.migration.MigrationUtils;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContentMapManager {
		
      private static final Logger LOG = new Logger(ContentMapManager.class);

      /**
       * The private constructor stops instantiation, so everything is reached through the static
       * methods.
       */
      private ContentMapManager() {

      }

      public static ContentMap get(String name) throws SQLException {
            return ContentMapDAO.select(name);
      }

      public static void add(ContentMap contentMap) throws SQLException {
            ContentMapDAO.insert(contentMap);
      }

      public static void delete(String name) throws SQLException {
            ContentMapDAO.delete(name);
      }

      public static void update(ContentMap contentMap) throws SQLException {
            ContentMapDAO.update(contentMap);
      }

      public static Map getAll() throws SQLException {
            return ContentMapDAO.select();
      }
      
      public static String [] getContentMapNames() throws SQLException {
          return ContentMapDAO.selectNames();
     }

      /**
       * Returns null rather than an empty array when the DAO gives back a null map; otherwise it
       * returns the map's values in the map's iteration order.
       */
      public static ContentMap[] list() throws SQLException {
            ContentMap[] maps = null;
      		Map map = ContentMapDAO.select();
      		if(map!=null){
            	
      			maps = (ContentMap[])map.values().toArray(new ContentMap[0]);
      		}
            
            return maps;

      }

      /**
       * Keeps each map for which hasRole(role) is true; when none match, the result is an empty
       * array, not null.
       */
      public static ContentMap[] list(String role) throws SQLException {
            ContentMap contentMap;
            ArrayList list = new ArrayList();

            Map content = getAll();
            Iterator i = content.values().iterator();
            while (i.hasNext()) {
                  contentMap = (ContentMap)i.next();
                  if (contentMap.hasRole(role)) {
                        list.add(contentMap);
                  }
            }
            return (ContentMap[])list.toArray(new ContentMap[0]);
      }

      /**
       * The inner loop breaks on the first matching role, so a map granted several of the
       * requested roles is added once; an empty roles array gives an empty result.
       */
      public static ContentMap[] list(String roles[]) throws SQLException {
            ContentMap contentMap;
            ArrayList list = new ArrayList();

            Map content = getAll();
            Iterator i = content.values().iterator();
            while (i.hasNext()) {
                  contentMap = (ContentMap)i.next();
                  for (int r=0; r<roles.length; r++) {
                        if (contentMap.hasRole(roles[r])) {
                              list.add(contentMap);
                              break;
                        }
                  }
            }
            return (ContentMap[])list.toArray(new ContentMap[0]);
      }
      
      public static ContentMap[] fromXML(Document doc) throws Exception {
            List maps = new ArrayList();
            ContentMap map;
            Element element;
            NodeList nodes;
            String roleNames;

            XPathEvaluator eval = new XPathEvaluator(doc);
            nodes = eval.selectList("/ContentMaps/M");
            for (int i=0; i<nodes.getLength(); i++) {
                  element = (Element)nodes.item(i);
                  // The comma-separated role attribute is run through
                  // MigrationUtils.convertRoleList with "SAP_XMII_User" and false before it is
                  // stored on the map.
                  roleNames = MigrationUtils.convertRoleList(element.getAttribute("r"), "SAP_XMII_User", false);
                  // The dn attribute supplies both the first and second constructor arguments, and
                  // target supplies the third.
                  map = new ContentMap(element.getAttribute("dn"), element.getAttribute("dn"), element.getAttribute("target"), roleNames);
                  maps.add(map);
            }
            return (ContentMap[])maps.toArray(new ContentMap[0]);
      }
      
      /**
       * Writes one M element per array entry, in array order, under a single ContentMaps root,
       * joining each map's roles with commas into the r attribute.
       */
      public static Document toXML(ContentMap maps[]) throws Exception {
            Element element, rootElement;
            
            Document doc = XMLUtil.createDocument();
            rootElement = doc.createElement("ContentMaps");
            rootElement.setAttribute("Version", VersionInfo.getXMLVersion());
            doc.appendChild(rootElement);
            
            for (int i=0; i<maps.length; i++) {
                  element = doc.createElement("M");
                  element.setAttribute("dn", maps[i].getName());
		          element.setAttribute("d", maps[i].getDescription());
                  element.setAttribute("r", StringUtil.expandList(maps[i].getRoles(), ","));
                  element.setAttribute("target", maps[i].getTarget());
                  rootElement.appendChild(element);
            }
            return doc;
      }
}
