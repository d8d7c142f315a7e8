package com.sap.lhcommon.webservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The input or output message of a {@link SoapOperation}: the parts that go into the SOAP body. It builds
 * example XML for them from the schemas of the WSDL, with every element that the types allow (one of each,
 * the first branch of a choice) and empty values; callers fill the values in and send the elements as the
 * body. A document-style message gives one element per part; an rpc-style message gives one element,
 * named after the operation, with a child per part.
 */
public class SoapMessage
{
    private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";

    /** Schema types are followed no deeper than this, so recursive types end. */
    private static final int MAX_DEPTH = 12;

    private final SoapService service;
    private final boolean rpc;
    private final String wrapperName;
    private String wrapperNamespace;
    private final List<Element> parts = new ArrayList<Element>();

    SoapMessage(SoapService service, boolean rpc, String wrapperName)
    {
        this.service = service;
        this.rpc = rpc;
        this.wrapperName = wrapperName;
    }

    void setWrapperNamespace(String wrapperNamespace)
    {
        this.wrapperNamespace = wrapperNamespace;
    }

    void addPart(Element part)
    {
        parts.add(part);
    }

    /**
     * @return true when the message has no parts (or the operation has no such message)
     */
    public boolean isEmpty()
    {
        return parts.isEmpty();
    }

    /**
     * @return a new list of new example elements, which the caller may change
     */
    public List getExampleXml()
    {
        List<Element> result = new ArrayList<Element>();
        if (parts.isEmpty())
        {
            return result;
        }
        Builder builder = new Builder();
        if (rpc)
        {
            Element wrapper = builder.create(wrapperNamespace, wrapperName);
            for (Element part : parts)
            {
                Element child = builder.create(null, part.getAttribute("name"));
                builder.fillType(child, part, part.getAttribute("type"), 0);
                wrapper.appendChild(child);
            }
            result.add(builder.root(wrapper));
        }
        else
        {
            for (Element part : parts)
            {
                Element example;
                if (part.hasAttribute("element"))
                {
                    example = builder.element(part, part.getAttribute("element"), 0);
                }
                else
                {
                    example = builder.create(null, part.getAttribute("name"));
                    builder.fillType(example, part, part.getAttribute("type"), 0);
                }
                if (example != null)
                {
                    result.add(builder.root(example));
                }
            }
        }
        return result;
    }

    /**
     * @return the list of example elements, Java-serialized, for a client that reads it with an
     *         ObjectInputStream
     */
    public byte[] getExampleXmlAsBytes() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(new ArrayList<Object>(getExampleXml()));
        out.close();
        return bytes.toByteArray();
    }

    /**
     * Builds the example elements of one call, in documents of their own.
     */
    private class Builder
    {
        private final Map<String, String> prefixes = new HashMap<String, String>();
        private final List<Element> typeStack = new ArrayList<Element>();
        private Document doc;

        Element create(String ns, String name)
        {
            if (doc == null)
            {
                doc = newDocument();
            }
            if (ns == null || ns.length() == 0)
            {
                return doc.createElementNS(null, name);
            }
            String prefix = prefixes.get(ns);
            if (prefix == null)
            {
                prefix = service.getPrefix(ns);
                if (prefix == null || prefixes.containsValue(prefix))
                {
                    int i = prefixes.size();
                    do
                    {
                        prefix = "ns" + (++i);
                    }
                    while (prefixes.containsValue(prefix));
                }
                prefixes.put(ns, prefix);
            }
            return doc.createElementNS(ns, prefix + ":" + name);
        }

        /**
         * Makes an element the root of its document, declaring on it the prefixes used below it; the next
         * example starts a new document.
         */
        Element root(Element example)
        {
            for (Map.Entry<String, String> p : prefixes.entrySet())
            {
                example.setAttributeNS(XMLNS_NS, "xmlns:" + p.getValue(), p.getKey());
            }
            doc.appendChild(example);
            doc = null;
            prefixes.clear();
            return example;
        }

        /**
         * Creates the element of a global element declaration named by a qualified name.
         */
        Element element(Element context, String qname, int depth)
        {
            Element decl = service.findSchemaComponent("element", namespaceOf(context, qname), localOf(qname));
            return decl == null ? null : declared(decl, depth);
        }

        /**
         * Creates the element of a declaration (global, local or a reference) with its content.
         */
        Element declared(Element decl, int depth)
        {
            if (decl.hasAttribute("ref"))
            {
                return element(decl, decl.getAttribute("ref"), depth);
            }
            Element schema = schemaOf(decl);
            boolean global = decl.getParentNode() == schema;
            String form = decl.hasAttribute("form") ? decl.getAttribute("form") : schema.getAttribute("elementFormDefault");
            String ns = global || "qualified".equals(form) ? schema.getAttribute("targetNamespace") : null;
            Element result = create(ns, decl.getAttribute("name"));
            if (decl.hasAttribute("type"))
            {
                fillType(result, decl, decl.getAttribute("type"), depth);
            }
            else
            {
                Element complex = SoapService.first(decl, SoapService.XSD_NS, "complexType");
                if (complex != null)
                {
                    fillComplex(result, complex, depth);
                }
            }
            return result;
        }

        /**
         * Fills an element with the content of a named type; a simple type leaves it empty.
         */
        void fillType(Element target, Element context, String qname, int depth)
        {
            if (qname == null || qname.length() == 0)
            {
                return;
            }
            String ns = namespaceOf(context, qname);
            if (SoapService.XSD_NS.equals(ns))
            {
                return;
            }
            Element complex = service.findSchemaComponent("complexType", ns, localOf(qname));
            if (complex != null)
            {
                fillComplex(target, complex, depth);
            }
        }

        void fillComplex(Element target, Element complex, int depth)
        {
            if (depth > MAX_DEPTH || typeStack.contains(complex))
            {
                return;
            }
            typeStack.add(complex);
            for (Node n = complex.getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (!(n instanceof Element) || !SoapService.XSD_NS.equals(n.getNamespaceURI()))
                {
                    continue;
                }
                Element e = (Element) n;
                String kind = e.getLocalName();
                if ("complexContent".equals(kind))
                {
                    Element ext = SoapService.first(e, SoapService.XSD_NS, "extension");
                    Element derivation = ext != null ? ext : SoapService.first(e, SoapService.XSD_NS, "restriction");
                    if (ext != null)
                    {
                        fillType(target, ext, ext.getAttribute("base"), depth + 1);
                    }
                    if (derivation != null)
                    {
                        fillComplex(target, derivation, depth + 1);
                    }
                }
                else
                {
                    fillParticle(target, e, depth);
                }
            }
            typeStack.remove(typeStack.size() - 1);
        }

        /**
         * Adds the elements of a particle: an element, a sequence, all, a choice (its first branch) or a
         * group reference.
         */
        void fillParticle(Element target, Element particle, int depth)
        {
            String kind = particle.getLocalName();
            if ("0".equals(particle.getAttribute("maxOccurs")))
            {
                return;
            }
            if ("element".equals(kind))
            {
                Element child = declared(particle, depth + 1);
                if (child != null)
                {
                    target.appendChild(child);
                }
            }
            else if ("sequence".equals(kind) || "all".equals(kind) || "choice".equals(kind))
            {
                for (Node n = particle.getFirstChild(); n != null; n = n.getNextSibling())
                {
                    if (n instanceof Element && SoapService.XSD_NS.equals(n.getNamespaceURI()))
                    {
                        fillParticle(target, (Element) n, depth);
                        if ("choice".equals(kind))
                        {
                            break;
                        }
                    }
                }
            }
            else if ("group".equals(kind) && particle.hasAttribute("ref"))
            {
                String ref = particle.getAttribute("ref");
                Element group = service.findSchemaComponent("group", namespaceOf(particle, ref), localOf(ref));
                if (group != null && depth <= MAX_DEPTH)
                {
                    for (Node n = group.getFirstChild(); n != null; n = n.getNextSibling())
                    {
                        if (n instanceof Element && SoapService.XSD_NS.equals(n.getNamespaceURI()))
                        {
                            fillParticle(target, (Element) n, depth + 1);
                        }
                    }
                }
            }
        }
    }

    private static Element schemaOf(Element e)
    {
        Node n = e;
        while (n != null && !(n instanceof Element && "schema".equals(n.getLocalName())
            && SoapService.XSD_NS.equals(n.getNamespaceURI())))
        {
            n = n.getParentNode();
        }
        return (Element) n;
    }

    /**
     * @return the namespace of a qualified name such as "tns:Order", as declared where the name stands
     */
    private static String namespaceOf(Element context, String qname)
    {
        int colon = qname.indexOf(':');
        String ns = context.lookupNamespaceURI(colon < 0 ? null : qname.substring(0, colon));
        return ns == null ? "" : ns;
    }

    private static String localOf(String qname)
    {
        return qname.substring(qname.indexOf(':') + 1);
    }

    private static Document newDocument()
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().newDocument();
        }
        catch (ParserConfigurationException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
