/*
 * Builds a sample XML instance from schema text. Both loadModel overloads hand the text to a
 * Xerces schema loader and turn the grammar into a schema model; SchemaInfo uses the same loader.
 * CreateInstanceFromSchema finds the global element by local name and has one Builder walk it.
 * element and particle call each other down the type tree. The Builder's prefix map is filled
 * during that walk, so the xmlns declarations can be written onto the root only after the whole
 * tree is built.
 */
package com.sap.lhcommon.schema;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;

import org.apache.xerces.impl.xs.XMLSchemaLoader;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.grammars.Grammar;
import org.apache.xerces.xni.grammars.XSGrammar;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xni.parser.XMLParseException;
import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.apache.xerces.xs.XSValue;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sap.lhcommon.xml.XMLHandler;

/**
 * Makes a sample XML document for a global element of a schema: every element and attribute that
 * the schema allows appears once (the first alternative of a choice), with its fixed or default
 * value, or else the first value of its enumeration, or else empty. Elements in a namespace get the
 * prefixes ns0, ns1 ... declared on the root. A type that contains itself is not expanded again.
 */
public class SchemaToXmlConverter
{
    private SchemaToXmlConverter()
    {
    }

    /**
     * The sample document for the element of the schema text, as XML text.
     *
     * @param resolver loads the schemas that the schema includes or imports; may be null
     * @throws IOException when the schema cannot be loaded or has no such global element
     */
    public static String CreateInstanceContentFromSchema(XMLEntityResolver resolver, String schema, String elementName)
            throws IOException
    {
        // The built document is written out again as text.
        return XMLHandler.outputXMLDoc(CreateInstanceFromSchema(resolver, schema, elementName));
    }

    public static String CreateInstanceContentFromSchema(XMLEntityResolver resolver, Document schema, String elementName)
            throws IOException
    {
        // A schema given as a DOM is first written to text, so both overloads load the schema
        // through the same string path.
        return CreateInstanceContentFromSchema(resolver, XMLHandler.outputXMLDoc(schema), elementName);
    }

    /**
     * The sample document for the element (a name, optionally with a prefix, which is ignored) of the
     * schema text.
     */
    public static Document CreateInstanceFromSchema(XMLEntityResolver resolver, String schema, String elementName)
            throws IOException
    {
        XSModel model = loadModel(resolver, schema);
        // Keeps the part after the first colon: "tns:Order" gives "Order", and a name with no
        // colon stays whole because indexOf returns -1. Null becomes "", which matches no global
        // element, so the lookup fails with an IOException.
        String localName = elementName == null ? "" : elementName.substring(elementName.indexOf(':') + 1);
        XSElementDeclaration root = null;
        // Global elements of every namespace are searched and namespaces are not compared; the
        // loop stops at the first element whose name matches.
        XSNamedMap elements = model.getComponents(XSConstants.ELEMENT_DECLARATION);
        for (int i = 0; i < elements.getLength() && root == null; i++)
        {
            if (elements.item(i).getName().equals(localName))
            {
                root = (XSElementDeclaration) elements.item(i);
            }
        }
        if (root == null)
        {
            throw new IOException("The schema has no global element " + elementName);
        }
        Document doc = XMLHandler.createDocument();
        Builder builder = new Builder(doc);
        // The walk starts with no complex type open.
        Element element = builder.element(root, new HashSet<XSTypeDefinition>());
        doc.appendChild(element);
        // Each namespace used anywhere in the tree is declared once, on the root, in the map's
        // iteration order.
        for (Map.Entry<String, String> ns : builder.prefixes.entrySet())
        {
            element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + ns.getValue(), ns.getKey());
        }
        return doc;
    }

    static XSModel loadModel(XMLEntityResolver resolver, Document schema) throws IOException
    {
        return loadModel(resolver, XMLHandler.outputXMLDoc(schema));
    }

    /**
     * Loads the schema text into a schema model. Errors inside the schema are passed over as far as
     * the model can still be built; malformed XML fails.
     */
    static XSModel loadModel(XMLEntityResolver resolver, String schema) throws IOException
    {
        // A new loader is made on every call, so no grammar is cached between schemas.
        XMLSchemaLoader loader = new XMLSchemaLoader();
        if (resolver != null)
        {
            loader.setEntityResolver(resolver);
        }
        // Warnings and errors are dropped so that a schema with errors still yields a model. A
        // fatal error is rethrown; XMLParseException is an XNIException, so the catch below turns
        // it into an IOException.
        loader.setErrorHandler(new XMLErrorHandler()
        {
            public void warning(String domain, String key, XMLParseException e)
            {
            }

            public void error(String domain, String key, XMLParseException e)
            {
            }

            public void fatalError(String domain, String key, XMLParseException e)
            {
                throw e;
            }
        });
        try
        {
            Grammar grammar = loader.loadGrammar(new XMLInputSource(null, null, null, new StringReader(schema), null));
            // A null grammar, or one that is not an XML Schema grammar, fails here as well.
            if (!(grammar instanceof XSGrammar))
            {
                throw new IOException("The text is no XML schema");
            }
            return ((XSGrammar) grammar).toXSModel();
        }
        catch (XNIException e)
        {
            throw new IOException("Cannot load the schema: " + e.getMessage(), e);
        }
    }

    /**
     * Builds the sample elements into one document.
     */
    private static class Builder
    {
        private final Document doc;
        /** Prefixes by namespace, in the order they were handed out. */
        private final Map<String, String> prefixes = new HashMap<String, String>();

        Builder(Document doc)
        {
            this.doc = doc;
        }

        Element element(XSElementDeclaration decl, Set<XSTypeDefinition> open)
        {
            // An element with no namespace gets no prefix; otherwise prefix() hands out or reuses
            // one.
            Element element = decl.getNamespace() == null ? doc.createElementNS(null, decl.getName())
                    : doc.createElementNS(decl.getNamespace(), prefix(decl.getNamespace()) + ":" + decl.getName());
            XSTypeDefinition type = decl.getTypeDefinition();
            // A simple-typed element gets only text: its fixed or default value, or else the first
            // enumeration value, or else "".
            if (type.getTypeCategory() == XSTypeDefinition.SIMPLE_TYPE)
            {
                element.setTextContent(value(decl.getConstraintType(), decl.getValueConstraintValue(),
                        (XSSimpleTypeDefinition) type));
                return element;
            }
            XSComplexTypeDefinition complex = (XSComplexTypeDefinition) type;
            XSObjectList uses = complex.getAttributeUses();
            for (int i = 0; i < uses.getLength(); i++)
            {
                XSAttributeUse use = (XSAttributeUse) uses.item(i);
                XSAttributeDeclaration attr = use.getAttrDeclaration();
                // A constraint on the attribute use wins over the one on the declaration. For
                // example, a use with fixed "A" and a declaration with default "B" gives "A".
                String v = use.getConstraintType() != XSConstants.VC_NONE
                        ? value(use.getConstraintType(), use.getValueConstraintValue(), attr.getTypeDefinition())
                        : value(attr.getConstraintType(), attr.getValueConstraintValue(), attr.getTypeDefinition());
                if (attr.getNamespace() == null)
                {
                    element.setAttributeNS(null, attr.getName(), v);
                }
                else
                {
                    element.setAttributeNS(attr.getNamespace(), prefix(attr.getNamespace()) + ":" + attr.getName(), v);
                }
            }
            // A complex type with simple content gets attributes plus text. Otherwise its particle
            // is expanded, unless the type is already open higher up this path.
            if (complex.getContentType() == XSComplexTypeDefinition.CONTENTTYPE_SIMPLE)
            {
                element.setTextContent(value(decl.getConstraintType(), decl.getValueConstraintValue(),
                        complex.getSimpleType()));
            }
            else if (complex.getParticle() != null && !open.contains(complex))
            {
                // open holds only the complex types on the current path from the root. Removing
                // the type afterwards lets sibling elements of the same type expand fully. For a
                // type Node with a child of type Node, the inner element gets its attributes but
                // no children.
                open.add(complex);
                particle(element, complex.getParticle(), open);
                open.remove(complex);
            }
            return element;
        }

        private void particle(Element parent, XSParticle particle, Set<XSTypeDefinition> open)
        {
            // maxOccurs 0 forbids the particle. The unbounded check keeps an unbounded particle
            // from being skipped here. minOccurs is not looked at, so optional elements still
            // appear once.
            if (particle.getMaxOccurs() == 0 && !particle.getMaxOccursUnbounded())
            {
                return;
            }
            XSTerm term = particle.getTerm();
            if (term instanceof XSElementDeclaration)
            {
                parent.appendChild(element((XSElementDeclaration) term, open));
            }
            else if (term instanceof XSModelGroup)
            {
                XSModelGroup group = (XSModelGroup) term;
                XSObjectList particles = group.getParticles();
                // A choice yields its first particle only, and an empty choice yields none.
                // Sequence and all groups yield every particle in order.
                int n = group.getCompositor() == XSModelGroup.COMPOSITOR_CHOICE ? Math.min(1, particles.getLength())
                        : particles.getLength();
                for (int i = 0; i < n; i++)
                {
                    particle(parent, (XSParticle) particles.item(i), open);
                }
            }
            // wildcards allow anything, so the sample shows nothing for them
        }

        private String prefix(String namespace)
        {
            String prefix = prefixes.get(namespace);
            if (prefix == null)
            {
                // The next number is the count of namespaces seen so far, so the first namespace
                // gets ns0 and the second ns1. Elements and attributes share this map, so a
                // namespace keeps one prefix throughout the document.
                prefix = "ns" + prefixes.size();
                prefixes.put(namespace, prefix);
            }
            return prefix;
        }

        private static String value(short constraintType, XSValue constraint, XSSimpleTypeDefinition type)
        {
            // A fixed or default constraint is used only when it has a value.
            if (constraintType != XSConstants.VC_NONE && constraint != null)
            {
                return constraint.getNormalizedValue();
            }
            if (type != null)
            {
                StringList enumeration = type.getLexicalEnumeration();
                if (enumeration != null && enumeration.getLength() > 0)
                {
                    // For an enumeration "red", "green" this returns "red".
                    return enumeration.item(0);
                }
            }
            // A type with no constraint and no enumeration gives empty text, even where the type
            // would not accept it.
            return "";
        }
    }
}
