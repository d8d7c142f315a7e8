/*
 * Fetches template definitions from the server's "Catalog" service and turns each root element's
 * attributes into a name-to-value map, tagged with the root element's name. Those maps are kept in
 * a static cache keyed by template name. load fetches a single template. loadMultiple fetches a
 * query template and a display template in one request and only fills the cache, so a later load
 * for either name needs no request. setDisplayProperties pushes a template's values onto a display
 * object through reflective getters and setters in TemplateObjectUtils. Every public method is
 * static synchronized, so all of them share one lock over the cache.
 */
package com.sap.xmii.applet.util;

import com.sap.lhcommon.util.Base64Util;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.common.ILogger;
import com.sap.xmii.common.ServiceConnection;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JApplet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A general class for retrieving templates, caching the retrieval, and reading properties
 * used in templates.
 * 
 */
public class TemplateUtils
{
    /**
     * Key under which the root element name is stored in every template map; setDisplayProperties
     * never applies it to a consumer.
     */
    public static final String TEMPLATE_TYPE_PROP_NAME = "TEMPLATE_TYPE";
    /**
     * Template name to property map, shared by all callers. It is touched only from the
     * synchronized methods, or from getCachedTemplate, which only load calls.
     */
    private static Map<String, Map<String, String>> cache = new HashMap<String, Map<String, String>>();

    private static Map<String, String> getCachedTemplate(String templateName)
    {
        Map<String, String> props = null;
        props = cache.get(templateName);
        if (props != null)
        {
            // Hands back a copy, so a caller that edits its map cannot change the cached entry.
            props = new HashMap<String, String>(props);
        }
        return props;
    }

    /**
     * Loads a template.
     * 
     * @param conn
     * @param templateName
     * @param forceLoad
     * @return The properties of the template
     * @throws Exception
     */
    public static synchronized final Map<String, String> load(ServiceConnection conn, String templateName, boolean forceLoad)
            throws Exception
    {
        // Null or empty names are never requested and give null rather than an exception.
        if (templateName == null || templateName.equals(""))
            return null;

        Map<String, String> props = null;

        // Check cache if not forcing a load
        if (!forceLoad)
        {
            // With forceLoad set, the cache is not read, but the fresh result below still replaces
            // the cached entry.
            props = getCachedTemplate(templateName);
        }

        if (props == null)
        {
            StringBuilder postData = new StringBuilder();
            postData.append("Mode=Load&Class=Template&Content-Type=text/xml");
            // The name is URL-encoded so that characters such as & or = in it cannot split the
            // body into extra fields.
            postData.append("&ObjectName=").append(IllumWebUtil.urlEncode(templateName));
            String result = AppletXMLUtils.postServiceConnection(conn, "Catalog", postData.toString());

            Document templateXml = AppletXMLUtils.createDocument(result);
            // An error reported inside the returned XML becomes an Exception with that message,
            // and nothing is cached.
            String fatalError = AppletXMLUtils.getFatalError(templateXml);
            if (fatalError != null)
            {
                throw new Exception(fatalError);
            }
            Element docElement = templateXml.getDocumentElement();
            props = AppletXMLUtils.attributesToProperties(docElement.getAttributes());
            // The root tag name is kept as well; for example, a root tag X ends up as
            // TEMPLATE_TYPE=X in the map.
            String templateType = docElement.getNodeName();
            // Set the type of the template in the properties map
            props.put(TemplateUtils.TEMPLATE_TYPE_PROP_NAME, templateType);
            // Cache it and return it
            cache.put(templateName, new HashMap<String, String>(props)); // store a copy
        }
        // On a cache miss the caller gets the parsed map itself while the cache holds its own
        // copy, so neither sees later edits to the other.
        return props;
    }

    /**
     * Collects the applet parameters for the given names and leaves out names the applet does not
     * define. The flag is set when any value contains both "{" and "}" anywhere: "{Plant}" sets
     * it, "Plant" does not, and the braces need not appear in order.
     */
    public static synchronized AppletParameterInfo getAppletParameters(JApplet applet, Set<String> names)
    {
        boolean hasSessionValue = false;
        Map<String, String> parameters = new HashMap<String, String>();
        String value = null;
        for (String name : names)
        {
            value = applet.getParameter(name);
            if (value != null)
            {
                parameters.put(name, value);
                // Once one value has set the flag, later values are stored but not checked again.
                if (!hasSessionValue && (value.contains("{") && value.contains("}")))
                {
                    hasSessionValue = true;
                }
            }
        }
        return new AppletParameterInfo(parameters, hasSessionValue);
    }

    /**
     * For each key, the return type of the consumer's public getX or isX method chooses the
     * parser. The match ignores case and any ".n" suffix. The parsed value then goes to setX, or
     * to an indexed setX(int, value) when the key has a ".n" suffix. Nothing happens when consumer
     * is null.
     */
    public static synchronized void setDisplayProperties(DisplayPropertyConsumer consumer, ILogger logger, Map<String,
            String> props)
    {
        if (consumer == null)
            return;

        Class appletClass = consumer.getClass();
        // Looked up once and reused for every property.
        Method[] targetMethods = appletClass.getMethods();

        for (Map.Entry<String, String> entry : props.entrySet())
        {
            // Skip values we don't care about
            if (excludedProperty(entry.getKey()))
            {
                continue;
            }
            try
            {
                Object value = TemplateObjectUtils.convertToObject(targetMethods, entry.getKey(), entry.getValue());
                // Null means there is no matching getter, or its return type is one
                // convertToObject does not handle, so the property is skipped.
                if (value != null)
                {
                    TemplateObjectUtils.setObjectValue(consumer, entry.getKey(), value);
                }
            }
            catch (Exception e)
            {
                // A failure on one property is logged and the loop goes on with the rest.
                logger.error("Unable to set value for " + entry.getKey() + " in consumer, " + e.getMessage(), e);
            }
        }
    }

    /**
     * Keys that setDisplayProperties never applies: TEMPLATE_TYPE plus attributes such as
     * SaveDate, ID and Version.
     */
    private static boolean excludedProperty(String name)
    {
        return (name.equals("SaveDate") || name.equals("DocType") || name.equals("ID") || name.equals("PathID")
                || name.equals(TEMPLATE_TYPE_PROP_NAME) || name.equals("Description") || name.equals("ReaderRoles")
                || name.equals("WriterRoles") || name.equals("MappedQueryTemplate") || name.equals("Version"));
    }

    /**
     * Drops every cached template, so the next load of any name goes to the server.
     */
    public static synchronized void clearCache()
    {
        cache.clear();
    }

    /**
     * Loads a template and a corresponding Display template
     * 
     * @param conn
     * @param query
     * @param display
     * @throws Exception
     */
    public static final synchronized void loadMultiple(ServiceConnection conn, String query, String display) throws Exception
    {
        // Both names are required; if either is null or empty, nothing is requested or cached and
        // no error is raised.
        if (query == null || query.equals(""))
            return;
        if (display == null || display.equals(""))
            return;

        StringBuilder postData = new StringBuilder();
        // One request names both templates, comma-separated, in the same order as the two Template
        // classes.
        postData.append("Mode=LoadMultiple&Class=Template,Template&Content-Type=text/xml");
        postData.append("&ObjectName=").append(IllumWebUtil.urlEncode(query));
        postData.append(",").append(IllumWebUtil.urlEncode(display));
        String result = AppletXMLUtils.postServiceConnection(conn, "Catalog", postData.toString());

        Document templateXml = AppletXMLUtils.createDocument(result);
        String fatalError = AppletXMLUtils.getFatalError(templateXml);
        if (fatalError != null)
        {
            throw new Exception(fatalError);
        }
        Element docElement = templateXml.getDocumentElement();
        // Each child of the root holds one template file as Base64 text, which is decoded and
        // parsed as a template document of its own.
        NodeList files = docElement.getChildNodes();
        Element eFile;
        org.w3c.dom.Document dTemplate;
        Map<String, String> props;
        String sEncoded;
        String templateType;
        for (int i = 0, n = files.getLength(); i < n; i++)
        {
            eFile = (Element) files.item(i);
            sEncoded = Base64Util.decodeString(AppletXMLUtils.getNodeValue(eFile));
            dTemplate = AppletXMLUtils.createDocument(sEncoded);
            props = AppletXMLUtils.attributesToProperties(dTemplate.getDocumentElement().getAttributes());
            // As in load, the root element name is recorded under TEMPLATE_TYPE. The first file is
            // cached under the query name and every later one under the display name.
            templateType = dTemplate.getDocumentElement().getNodeName();
            // Set the type of the template in the properties map
            props.put(TemplateUtils.TEMPLATE_TYPE_PROP_NAME, templateType);
            // Cache it; the first file is the query template, the second the display template
            if (i == 0)
                cache.put(query, new HashMap<String, String>(props)); // store a copy
            else
                cache.put(display, new HashMap<String, String>(props));
        }
    }
}
