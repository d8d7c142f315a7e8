/*
 * Converts a nested unit-conversion map, keyed by from-unit and then by to-unit with a multiplier
 * as the value, to and from an XML document, and moves it between UnitConversionDAO and the shared
 * UnitConversion instance. toXML and fromXML use the same UnitConversions/Conversion layout, so a
 * map written by one can be read back by the other. load copies the stored map into
 * UnitConversion.getInstance(). save writes through the DAO and then sends a UNITCONVERSION "load"
 * service message.
 */
package com.sap.xmii.Illuminator.config;

import com.sap.lhcommon.expressioneval.UnitConversion;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.sqlj.UnitConversionDAO;
import com.sap.xmii.system.VersionInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UnitManager
{
    /**
     * Flattens the nested map into one Conversion element per inner entry; for example {"m":
     * {"cm": 100.0}} becomes From="m" To="cm" Multiplier="100.0". Keys are cast to String, and the
     * multiplier is written with toString, so any value type is accepted. An empty outer map gives
     * a root element with only the Version attribute.
     */
    public static Document toXML(Map conversions) throws Exception
    {
        Document doc = XMLHandler.createDocument();
        Element rootElement = doc.createElement("UnitConversions");        
        rootElement.setAttribute("Version", VersionInfo.getXMLVersion());
        doc.appendChild(rootElement);
        for (Iterator i = conversions.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry)i.next();
            String fromUnit = (String)entry.getKey();
            Map convert = (Map)entry.getValue();
            for (Iterator t = convert.entrySet().iterator(); t.hasNext();)
            {
                Map.Entry e = (Map.Entry)t.next();
                Element element = doc.createElement("Conversion");
                element.setAttribute("From", fromUnit);
                element.setAttribute("To", (String)e.getKey());
                element.setAttribute("Multiplier", e.getValue().toString());
                rootElement.appendChild(element);
            }
        }
        return doc;
    }
    
    /**
     * Groups Conversion elements by their From attribute into inner maps. If the same From/To pair
     * appears twice, the later multiplier replaces the earlier one. A Multiplier that is not a
     * number makes Double.valueOf throw NumberFormatException, and nothing is returned.
     */
    public static Map fromXML(Document doc) throws Exception
    {
        Map map = new HashMap();
        XPathEvaluator eval = new XPathEvaluator(doc);
        NodeList nodes = eval.selectList("/UnitConversions/Conversion");
        for (int i=0; i<nodes.getLength(); i++)
        {
            Element element = (Element)nodes.item(i);
            String fromUnit = element.getAttribute("From");
            String toUnit = element.getAttribute("To");
            Double multiplier = Double.valueOf(element.getAttribute("Multiplier"));
            // The inner map is created the first time a from-unit is seen; later elements with the
            // same From add to that map.
            Map convert = (Map)map.get(fromUnit);
            if (convert == null)
            {
                convert = new HashMap();
                map.put(fromUnit, convert);
            }
            convert.put(toUnit, multiplier);
        }
        return map;
    }
    
    public static Map get() throws SQLException
    {
        return UnitConversionDAO.load();
    }
    
    public static void load() throws SQLException
    {
        UnitConversion uc = UnitConversion.getInstance();
        uc.set(UnitConversionDAO.load());
    }
    
    /**
     * replace chooses UnitConversionDAO.replace over UnitConversionDAO.save. The reload message is
     * sent only after the DAO call returns without throwing.
     */
    public static void save(Map units, boolean replace) throws Exception
    {
        if (replace)
        {
            UnitConversionDAO.replace(units);    
        }
        else 
        {
            UnitConversionDAO.save(units);
        }
        sendReloadMessage();
    }
    
    public static void sendReloadMessage() throws Exception
    {
        ServiceUpdateMessageSender.getInstance().sendMessage("UNITCONVERSION","load", null);
    }
}
