/*
 * Keeps one process-wide NWDIProperties map behind a lazily created singleton and moves it between
 * the database, XML documents and other nodes. load merges what NWDIPropertyDAO returns into the
 * map, and update merges caller-supplied known keys. save writes the map and then sends a
 * "NWDI_PROPS"/"load" message through ServiceUpdateMessageSender. fromXML and toXML convert
 * between the map and a document whose NWDIProperties root holds one NWDIProperty element, with
 * each key as an attribute. Callers reach the map through the static getNWDIProperties, which
 * returns the shared instance itself.
 */
package com.sap.xmii.Illuminator.system;

import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.dao.NWDIPropertyDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NWDIPropertyManager
{
    private static final Logger LOG = new Logger(NWDIPropertyManager.class);

    /**
     * Set only by getInstance on its first call.
     */
    public static NWDIPropertyManager instance = null;

    private NWDIProperties props;


    /**
     * Returns the live shared map, so a caller's puts change the singleton's state without passing
     * through update's key filter. This method locks the class.
     */
    public static synchronized NWDIProperties getNWDIProperties()
    {
        return getInstance().props;
    }



    /**
     * Starts from a copy of the current properties, so keys absent from the document keep their
     * current values. Each attribute of the selected NWDIProperty element then adds or overwrites
     * a key, with no check against the known keys. For example, a current
     * DevelopmentConfigurationName of "A" plus a document attribute NWDIAvailable="true" yields
     * both entries.
     */
    public static NWDIProperties fromXML(Document doc) throws Exception
    {
        NWDIProperties properties;
        properties = new NWDIProperties();
        properties.putAll(getNWDIProperties());
        XPathEvaluator eval = new XPathEvaluator(doc);
        Element element = (Element)eval.select("/NWDIProperties/NWDIProperty");
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            Node node = attributes.item(i);
            properties.put(node.getNodeName(), node.getNodeValue());
        }
        return properties;
    }

    /**
     * Writes the map as attributes of a single NWDIProperty element, in sorted key order, under a
     * root stamped with the XML version. fromXML reads the same shape.
     */
    public static Document toXML(NWDIProperties properties) throws Exception
    {
        Document doc = XMLUtil.createDocument();
        Element rootElement = doc.createElement("NWDIProperties");
        rootElement.setAttribute("Version", VersionInfo.getXMLVersion());
        doc.appendChild(rootElement);

        Element element = doc.createElement("NWDIProperty");
        rootElement.appendChild(element);

        Iterator<Map.Entry<String, String>> i = properties.entrySet().iterator();

        while (i.hasNext())
        {
            Map.Entry<String, String> entry = i.next();
            element.setAttribute(entry.getKey(), entry.getValue());
        }
        return doc;
    }

    /**
     * Locks the class, the same monitor that getNWDIProperties uses.
     */
    public static synchronized NWDIPropertyManager getInstance()
    {
        if (instance == null)
        {
            instance = new NWDIPropertyManager();
        }
        return instance;
    }


    private NWDIPropertyManager()
    {
        this.props = new NWDIProperties();
    }

    /**
     * Keys outside the known set are dropped silently, and a null value is stored as "". This
     * method locks the manager instance, which is a different monitor from the class lock used by
     * getNWDIProperties.
     */
    public synchronized void update(Map<String, String> newProps)
    {

        Iterator<String> i = newProps.keySet().iterator();

        while (i.hasNext())
        {
            String key = i.next();
            //only update known attributes
            if (props.containsKey(key) ||
                NWDIProperties.ACTIVATION_AWARE.equals(key) ||
                NWDIProperties.AUTHENTICATION.equals(key) ||
                NWDIProperties.DEVCONFIG_VERSION.equals(key) ||
                NWDIProperties.DEVCONFIGNAME.equals(key) ||
                NWDIProperties.EXTENDED_NWDI_SUPPORT.equals(key) ||
                NWDIProperties.NWDI_AVAILABLE.equals(key) ||
                NWDIProperties.SUPPORT_COMPONENT_NAME.equals(key))
            {
                String value = newProps.get(key);
                if (value == null)
                {
                    value = "";
                }
                props.put(key, value);
            }
        }
    }

    /**
     * Merges rather than replaces, so keys missing from the stored data keep their current values.
     * If the DAO throws, anything including an Error is logged as fatal and swallowed, and the map
     * is not touched.
     */
    public synchronized void load()
    {
        try
        {
            Map<String, String> loadedProps = NWDIPropertyDAO.load();
            props.putAll(loadedProps);
        }
        catch (Throwable t)
        {
            LOG.fatal("Couldn't load nwdi properties", t);
        }
    }

    /**
     * The reload message is sent only if NWDIPropertyDAO.save returned normally. Any failure is
     * logged and not rethrown, so callers get no signal that the save failed.
     */
    public synchronized void save()
    {
        try
        {
            NWDIPropertyDAO.save(getNWDIProperties());
            sendReloadMessage();
        }
        catch (Throwable e)
        {
            LOG.fatal("Couldn't save nwdi properties", e);
        }
    }

    /**
     * Static and throwing, so it can be called without the manager's lock; the message carries a
     * null payload.
     */
    public static void sendReloadMessage() throws Exception
    {
        if (LOG.isDebugEnabled())
            LOG.debug("Sending update message for System Properties RELOAD");
        ServiceUpdateMessageSender.getInstance().sendMessage("NWDI_PROPS", "load", null);
    }


}
