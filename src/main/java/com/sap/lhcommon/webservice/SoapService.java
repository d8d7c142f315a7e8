package com.sap.lhcommon.webservice;

import com.sap.lhcommon.gui.AbstractClientConnection;
import com.sap.lhcommon.logging.LHCLogger;
import com.sap.lhcommon.network.http.HTTPConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A web service read from a WSDL 1.1 document. It finds the ports of the services that have a SOAP 1.1
 * address, the operations of their bindings (document or rpc style) and the parts of the operations'
 * messages, and keeps the XML schemas of the document so that {@link SoapMessage} can build example XML.
 * Imported WSDL documents and schemas (wsdl:import, xsd:import and xsd:include with a location) are
 * fetched, relative to the URL of the document that imports them.
 */
public class SoapService implements ISoapService
{
    static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
    static final String SOAP_NS = "http://schemas.xmlsoap.org/wsdl/soap/";
    static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

    private static final LHCLogger LOG = new LHCLogger(SoapService.class);

    private final Document wsdl;
    private final List<Element> definitions = new ArrayList<Element>();
    private final List<Element> schemas = new ArrayList<Element>();
    private final List<SoapPort> ports = new ArrayList<SoapPort>();

    private final String username;
    private final String password;
    private final int timeout;
    private final AbstractClientConnection connection;
    private final Set<String> loaded = new HashSet<String>();
    private String origin;

    private SoapService(Document wsdl, String username, String password, int timeout, AbstractClientConnection connection)
    {
        this.wsdl = wsdl;
        this.username = username;
        this.password = password;
        this.timeout = timeout;
        this.connection = connection;
    }

    /**
     * Reads a service from its WSDL; imports are fetched without credentials.
     */
    public static ISoapService fromWsdl(String url, Document wsdl)
    {
        return fromWsdl(url, wsdl, "", "", 0, null);
    }

    /**
     * Reads a service from its WSDL.
     *
     * @param url the URL the WSDL came from, against which imports are resolved
     * @param wsdl the WSDL document
     * @param username user for fetching imports with HTTP Basic credentials; empty for none
     * @param password password of that user
     * @param timeout connect and read timeout for fetching imports, in milliseconds
     * @param connection the client's connection to the server, whose session cookies go with the
     *        fetches; may be null
     */
    public static ISoapService fromWsdl(String url, Document wsdl, String username, String password, int timeout,
        AbstractClientConnection connection)
    {
        SoapService service = new SoapService(wsdl, username, password, timeout, connection);
        service.loaded.add(url);
        service.origin = url;
        service.addDefinitions(wsdl.getDocumentElement(), url);
        for (Element def : service.definitions)
        {
            service.readPorts(def);
        }
        return service;
    }

    public Document getWSDL()
    {
        return wsdl;
    }

    public List<SoapPort> getPorts()
    {
        return ports;
    }

    public SoapOperation getOperation(String port, String operation)
    {
        SoapPort soapPort = findPort(port);
        if (soapPort != null && soapPort.getOperation(operation) != null)
        {
            return soapPort.getOperation(operation);
        }
        for (SoapPort p : ports)
        {
            if (p.getOperation(operation) != null)
            {
                return p.getOperation(operation);
            }
        }
        return null;
    }

    public String getUrlForOperation(String operation)
    {
        for (SoapPort p : ports)
        {
            if (p.getOperation(operation) != null)
            {
                return p.getAddress();
            }
        }
        return null;
    }

    public String getUrlForPort(String port)
    {
        SoapPort soapPort = findPort(port);
        return soapPort == null ? null : soapPort.getAddress();
    }

    public List<SoapOperation> getOperationsForPort(String port)
    {
        SoapPort soapPort = findPort(port);
        return soapPort == null ? new ArrayList<SoapOperation>() : soapPort.operations;
    }

    private SoapPort findPort(String port)
    {
        for (SoapPort p : ports)
        {
            if (p.getName().equals(port))
            {
                return p;
            }
        }
        return null;
    }

    /**
     * Adds a wsdl:definitions element with its schemas, then follows its imports.
     */
    private void addDefinitions(Element def, String base)
    {
        definitions.add(def);
        for (Element types : children(def, WSDL_NS, "types"))
        {
            for (Element schema : children(types, XSD_NS, "schema"))
            {
                addSchema(schema, base);
            }
        }
        for (Element imp : children(def, WSDL_NS, "import"))
        {
            Document doc = load(base, imp.getAttribute("location"));
            if (doc == null)
            {
                continue;
            }
            Element root = doc.getDocumentElement();
            if (XSD_NS.equals(root.getNamespaceURI()))
            {
                addSchema(root, resolve(base, imp.getAttribute("location")));
            }
            else
            {
                addDefinitions(root, resolve(base, imp.getAttribute("location")));
            }
        }
    }

    /**
     * Adds a schema, then the schemas that it imports or includes by location.
     */
    private void addSchema(Element schema, String base)
    {
        schemas.add(schema);
        List<Element> refs = children(schema, XSD_NS, "import");
        refs.addAll(children(schema, XSD_NS, "include"));
        for (Element ref : refs)
        {
            String location = ref.getAttribute("schemaLocation");
            Document doc = load(base, location);
            if (doc != null)
            {
                addSchema(doc.getDocumentElement(), resolve(base, location));
            }
        }
    }

    private static String resolve(String base, String location)
    {
        try
        {
            return base == null ? location : new URL(new URL(base), location).toString();
        }
        catch (IOException e)
        {
            return location;
        }
    }

    /**
     * Fetches and parses an imported document once; a location that cannot be read is logged and
     * skipped, so that what the main document describes stays usable.
     */
    private Document load(String base, String location)
    {
        if (location == null || location.length() == 0)
        {
            return null;
        }
        String url = resolve(base, location);
        if (!loaded.add(url))
        {
            return null;
        }
        InputStream in = null;
        try
        {
            if (url.startsWith("http://") || url.startsWith("https://"))
            {
                HTTPConnection conn = new HTTPConnection();
                boolean sameOrigin = sameOrigin(origin, url);
                if (sameOrigin && username != null && username.length() > 0)
                {
                    conn.setBasicAuthCredentials(username, password);
                }
                if (sameOrigin && connection != null && connection.getCookies() != null)
                {
                    StringBuilder header = new StringBuilder();
                    for (Cookie cookie : connection.getCookies())
                    {
                        header.append(header.length() > 0 ? "; " : "").append(cookie.getName()).append('=')
                            .append(cookie.getValue());
                    }
                    conn.setCookieHeader(header.toString());
                }
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                in = conn.get(url, null);
                if (conn.getStatusCode() >= 400)
                {
                    throw new IOException("Status (" + conn.getStatusCode() + "): " + conn.getStatusMessage());
                }
            }
            else
            {
                in = new URL(url).openStream();
            }
            return parse(in);
        }
        catch (Exception e)
        {
            LOG.warn("Unable to load " + url + " imported by the WSDL: " + e.getMessage());
            return null;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    // nothing left to read
                }
            }
        }
    }

    /**
     * @return whether both URLs have the same protocol, host and port
     */
    private static boolean sameOrigin(String a, String b)
    {
        try
        {
            URL x = new URL(a);
            URL y = new URL(b);
            int px = x.getPort() == -1 ? x.getDefaultPort() : x.getPort();
            int py = y.getPort() == -1 ? y.getDefaultPort() : y.getPort();
            return x.getProtocol().equalsIgnoreCase(y.getProtocol()) && x.getHost().equalsIgnoreCase(y.getHost())
                && px == py;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    static Document parse(InputStream in) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return factory.newDocumentBuilder().parse(in);
    }

    /**
     * Reads the SOAP ports of the services of one definitions element.
     */
    private void readPorts(Element def)
    {
        for (Element service : children(def, WSDL_NS, "service"))
        {
            for (Element port : children(service, WSDL_NS, "port"))
            {
                Element address = first(port, SOAP_NS, "address");
                Element binding = find(WSDL_NS, "binding", port.getAttribute("binding"));
                if (address == null || binding == null)
                {
                    continue;
                }
                SoapPort soapPort = new SoapPort(port.getAttribute("name"), address.getAttribute("location"));
                Element soapBinding = first(binding, SOAP_NS, "binding");
                String style = soapBinding != null && soapBinding.hasAttribute("style") ? soapBinding.getAttribute("style") : "document";
                Element portType = find(WSDL_NS, "portType", binding.getAttribute("type"));
                for (Element op : children(binding, WSDL_NS, "operation"))
                {
                    soapPort.operations.add(readOperation(def, op, portType, style));
                }
                ports.add(soapPort);
            }
        }
    }

    private SoapOperation readOperation(Element def, Element bindingOp, Element portType, String bindingStyle)
    {
        String name = bindingOp.getAttribute("name");
        Element soapOp = first(bindingOp, SOAP_NS, "operation");
        String soapAction = soapOp == null ? "" : soapOp.getAttribute("soapAction");
        boolean rpc = "rpc".equals(soapOp != null && soapOp.hasAttribute("style") ? soapOp.getAttribute("style") : bindingStyle);
        Element abstractOp = null;
        if (portType != null)
        {
            for (Element op : children(portType, WSDL_NS, "operation"))
            {
                if (name.equals(op.getAttribute("name")))
                {
                    abstractOp = op;
                }
            }
        }
        SoapMessage input = readMessage(def, abstractOp, bindingOp, "input", rpc, name);
        SoapMessage output = readMessage(def, abstractOp, bindingOp, "output", rpc, name + "Response");
        return new SoapOperation(name, soapAction, input, output);
    }

    private SoapMessage readMessage(Element def, Element abstractOp, Element bindingOp, String direction, boolean rpc,
        String wrapperName)
    {
        SoapMessage message = new SoapMessage(this, rpc, wrapperName);
        Element io = abstractOp == null ? null : first(abstractOp, WSDL_NS, direction);
        Element msg = io == null ? null : find(WSDL_NS, "message", io.getAttribute("message"));
        if (msg == null)
        {
            return message;
        }
        Element bindingIo = first(bindingOp, WSDL_NS, direction);
        Element body = bindingIo == null ? null : first(bindingIo, SOAP_NS, "body");
        message.setWrapperNamespace(body != null && body.hasAttribute("namespace") ? body.getAttribute("namespace")
            : def.getAttribute("targetNamespace"));
        String partNames = body != null && body.hasAttribute("parts") ? " " + body.getAttribute("parts") + " " : null;
        for (Element part : children(msg, WSDL_NS, "part"))
        {
            if (partNames == null || partNames.indexOf(" " + part.getAttribute("name") + " ") >= 0)
            {
                message.addPart(part);
            }
        }
        return message;
    }

    /**
     * Finds a top-level WSDL element by a qualified name such as "tns:MyBinding"; names are matched by
     * their local part.
     */
    private Element find(String ns, String kind, String qname)
    {
        String local = qname.substring(qname.indexOf(':') + 1);
        for (Element def : definitions)
        {
            for (Element e : children(def, ns, kind))
            {
                if (local.equals(e.getAttribute("name")))
                {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Finds a global schema component ("element", "complexType", "simpleType" or "group") by
     * namespace and name.
     */
    Element findSchemaComponent(String kind, String ns, String name)
    {
        for (Element schema : schemas)
        {
            if (!schema.getAttribute("targetNamespace").equals(ns == null ? "" : ns))
            {
                continue;
            }
            for (Element e : children(schema, XSD_NS, kind))
            {
                if (name.equals(e.getAttribute("name")))
                {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * @return the prefix that the WSDL declares for a namespace, or null
     */
    String getPrefix(String ns)
    {
        return wsdl.getDocumentElement().lookupPrefix(ns);
    }

    static List<Element> children(Element parent, String ns, String localName)
    {
        List<Element> result = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName()) && ns.equals(n.getNamespaceURI()))
            {
                result.add((Element) n);
            }
        }
        return result;
    }

    static Element first(Element parent, String ns, String localName)
    {
        List<Element> list = children(parent, ns, localName);
        return list.isEmpty() ? null : list.get(0);
    }
}
