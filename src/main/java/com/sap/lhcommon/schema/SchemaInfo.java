package com.sap.lhcommon.schema;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSNamedMap;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * What a schema offers to reference: its target namespace, its default namespace and the names of
 * its global elements (those of included schemas among them).
 */
public class SchemaInfo
{
    private final String targetNamespace;
    private final String defaultNamespace;
    private final List<String> elementNames;

    public SchemaInfo(String targetNamespace, String defaultNamespace, List<String> elementNames)
    {
        this.targetNamespace = targetNamespace;
        this.defaultNamespace = defaultNamespace;
        this.elementNames = elementNames;
    }

    /**
     * Reads the schema document; the resolver (may be null) loads the schemas that it includes or
     * imports.
     *
     * @throws IOException when the schema or a schema that it names cannot be loaded
     */
    public SchemaInfo(Document schema, XMLEntityResolver resolver) throws IOException
    {
        Element root = schema.getDocumentElement();
        this.targetNamespace = root.getAttribute("targetNamespace");
        this.defaultNamespace = root.getAttribute("xmlns");
        this.elementNames = new ArrayList<String>();
        XSModel model = SchemaToXmlConverter.loadModel(resolver, schema);
        XSNamedMap elements = model.getComponentsByNamespace(XSConstants.ELEMENT_DECLARATION,
                targetNamespace.length() == 0 ? null : targetNamespace);
        for (int i = 0; i < elements.getLength(); i++)
        {
            elementNames.add(elements.item(i).getName());
        }
    }

    public String getTargetNamespace()
    {
        return targetNamespace;
    }

    public String getDefaultNamespace()
    {
        return defaultNamespace;
    }

    /** The names of the global elements, without prefix. */
    public List<String> getElementNames()
    {
        return elementNames;
    }
}
