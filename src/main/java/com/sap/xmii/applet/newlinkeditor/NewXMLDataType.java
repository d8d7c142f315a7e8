package com.sap.xmii.applet.newlinkeditor;

import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.xml.NoOpEntityResolver;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * NewXMLDataType represents an xml document or fragment.
 */
public class NewXMLDataType implements Serializable
{

    /**
     * This is a fixed serialization id. Changing it breaks the deserialization of instances that
     * were already serialized.
     */
    private static final long serialVersionUID = -1047139127713638454L;
    /**
     * internal representation of the document as document 
     * or node if fragment
     */
   private Node _node;
    /**
     * internal representation of the document as document 
     */
   private Document _doc;
    /**
     * holds the reference document as string
     */
    private String _refdocsource;
    /**
     * namespace manager
     */
    private Element _nsmgr = null;
    /**
     * maps namespace prefixes to namespaces 
     * e.g. _nsprefixmap["ns1"] = "namespace1"
     */
    private HashMap _nsprefixmap = new HashMap();
    /**
     * maps namespaces to namespace prefixes 
     * e.g. _nsmap["namespace1"] = "ns1"
     */
    private HashMap _nsmap = new HashMap();
    /**
     * flag to indicate whether document
     * has namespaces defined or not
     */
    private boolean _hasnamespaces = false;
    /**
     * member variable for last occured error message
     */
    private String m_sLastError = "";

    /**
     * Constructor
     */
    public NewXMLDataType()
    {
        _doc = createDocument();
        _node = _doc;
        _refdocsource = "";
        // A fresh empty document is not scanned, so the namespace maps start empty.
        SetupNamespaces(_doc, false);
    }
    /**
     * Constructor
     * @param node the node to be set as the content of
     *             this xml data type object.
     *             A document is used directly if WithCopy is false;
     *             any other node is imported into a new document.
     * @param WithCopy specifies if the content of the node 
     *                         should be copied into the doc of this
     * @param CheckNamespaces true if namespaces should be examined
     */
    public NewXMLDataType(Node node, boolean WithCopy, boolean CheckNamespaces)
    {
        Node newNode;

        // There are two paths. A document is either deep-copied by importing its root element, or
        // used by reference. Any other node is imported into a new document.
        if (node.getNodeType() == Node.DOCUMENT_NODE)
        {
            if (WithCopy)
            {
                try
                {
                    _doc = createDocument();
                    _node = _doc;
                    // A document without a root element yields an empty copy rather than an error.
                    if (((Document)node).getDocumentElement() != null)
                    {
                        try
                        {
                            newNode = _doc.importNode(((Document)node).getDocumentElement(),true);
                            _node = newNode;
                            _doc.appendChild(newNode);
                            m_sLastError = "";
                        }
                        catch (Exception exParse)
                        {
                            checkLogStatus();
                            _doc = createDocument();
                            _node = _doc;
                            m_sLastError = exParse.getMessage();
                        }
                    }
                }
                catch (Exception exParse)
                {
                    checkLogStatus();
                    _doc = createDocument();
                    m_sLastError = exParse.getMessage();
                }
                // After the copy, `_node` is reset to the document even when the root element was
                // imported. So isDocument() is true for copied documents.
                _node = _doc;
            }
            else
            {
                // This check can never be false, because `node` was already dereferenced above.
                if (node != null)
                {
                   _doc = (Document)node;
                }
                else
                {
                   _doc = createDocument();
                }
                m_sLastError = "";
                _node = _doc;
            }
        }
        else
        {
            _doc = createDocument();
            _node = _doc;
            try
            {
                newNode = _doc.importNode(node, true);
                _node = newNode;
                _doc.appendChild(newNode);
                m_sLastError = "";
            }
            catch (Exception exParse)
            {
                checkLogStatus();
                _doc = createDocument();
                _node = _doc;
                m_sLastError = exParse.getMessage();
            }
        }
        _refdocsource = "";
        // Namespaces are scanned from the owning document even when `_node` is an imported
        // fragment.
        if (_node.getNodeType() == Node.DOCUMENT_NODE)
        {
            SetupNamespaces((Document)_node, CheckNamespaces);
        }
        else
        {
            SetupNamespaces(_node.getOwnerDocument(), CheckNamespaces);
        }
    }
    /**
     * Constructor
     * @param node the node to be set as the content of
     *             this xml data type object
     */
    public NewXMLDataType(Node node)
    {
        // By default the content is copied and its namespaces are scanned.
        this(node,true, true);
    }

    /** 
     * Checks if the document is empty.
     */
    public boolean isEmpty()
    {
        return (_doc.getDocumentElement()==null);
    }

    /** 
     * Checks if namespaces were found in the document.
     */
    public boolean hasNamespaces()
    {
        return _hasnamespaces;
    }


    /** replaces the internal document by a deep copy with new namespaces 
     * Caution: This will change all inner nodes 
     * of the underlying document 
     **/
    public void assignDocument(Document doc)
    {
        // The document is round-tripped through its serialized text. All node references taken
        // from the old document therefore no longer belong to `_doc`.
        if (doc.getDocumentElement() != null)
        {
            String sContent;
            try
            {
                sContent = getOuterXml(doc, true);
                // Serialization failure yields "", which falls back to an empty document.
                if (sContent.length() > 0)
                {
                    _doc = createDocument(sContent);
                }
                else _doc = createDocument();
                m_sLastError = "";
            }
            catch (Exception exParse)
            {
                checkLogStatus();
                _doc = createDocument();
                m_sLastError = exParse.getMessage();
            }
        }
        else
        {
            _doc = createDocument();
        }
        _node = _doc;
        _refdocsource = "";
        SetupNamespaces(_doc, true);    
    }

    /**
     * Assigns a node, imports it into the doc and replaces
     * any previous content. For re-importing all nodes beneath
     * the child use assignDocument.
     * 
     * Caution!!! Do not use with documents, because
     *            it will replace the document element
     *            but still hold old references etc.  
     *            For complete replacing please use
     *            assignDocument()
     * 
     * @param node The new node
     */
    public void assignNode(Node node)
    {
        Node newNode;
        try
        {
            // The old root element is removed only if the document has one. On failure the catch
            // replaces `_doc` with an empty document but leaves `_node` pointing at the old node.
            if (_doc.getDocumentElement() != null)
                _doc.removeChild(_doc.getDocumentElement());
            newNode = _doc.importNode(node, true);
            _node = newNode;
            _doc.appendChild(newNode);
            m_sLastError = "";
        }
        catch (Exception exParse)
        {
            checkLogStatus(); 
            _doc = createDocument();
            m_sLastError = exParse.getMessage();
        }   
    }

    /**
     * Getter for the node referenced by this
     * NewXMLDataType. The call will return the
     * node itself if it is an attribute, otherwise
     * the document element.
     * 
     * @return the referenced node
     */
    public Node getNode()
    {
        // Attributes are returned as themselves. Everything else resolves to the current root
        // element, which may be null for an empty document.
        if (_node.getNodeType() == Node.ATTRIBUTE_NODE)
        {
            return _node;
        }
        else
        {
            return _doc.getDocumentElement();
        }
    }

    /**
     * Tests whether the referenced Node is the document.
     *
     * @return true if the referenced Node is the document.
     */
    public boolean isDocument()
    {
        return (_node.getNodeType()==Node.DOCUMENT_NODE);
    }

    /** 
     * return last error message
     */
    public String getLastError()
    {
        return m_sLastError;
    }

    /** 
     * assigns a document
     * Allows null or empty xml documents
     */
    public void assignXml(String sValue)
    {
        // Both null and "" give an empty document with no error. A parse failure also gives an
        // empty document, and the message is kept in m_sLastError.
        if ((sValue != null) && (!sValue.equals("")))
        {
            try
            {
                _doc = createDocument(sValue);
                m_sLastError = "";
            }
            catch (Exception exParse)
            {
                checkLogStatus();
                _doc = createDocument();
                m_sLastError = exParse.getMessage();
            }
        }
        else
            _doc = createDocument();
        _node = _doc;
        SetupNamespaces(_doc, true);    
    }

    /** 
     * puts XMLDataType in unassigned state
     */
    public void resetDocument()
    {
        _doc = createDocument();
        _node = _doc;
        _refdocsource = "";
        SetupNamespaces(_doc, false);
    }


    /** 
     * assigns a reference document
     */
    public void assignReferenceXml(String sValue)
    {
        // Unlike assignXml, a null value throws a NullPointerException here, before the try block.
        if (sValue.equals(""))
        {
            _doc = createDocument();
        }
        else
        {
            try
            {
                _doc = createDocument(sValue);
                m_sLastError = "";
            }
            catch (Exception exParse)
            {
                checkLogStatus();
                _doc = createDocument();
                m_sLastError = exParse.getMessage();
            }
        }
        _node = _doc;
        SetupNamespaces(_doc, true);    
    }

    /**
     * Internal method to return the serialization
     * of the given node, or "" on failure.
     * 
     * @return the serialized xml
     */
    private String getOuterXml(Node sourceNode, boolean bXMLDeclaration)
    {
        // Any transformer error is swallowed and returned as "". Callers cannot tell an empty
        // result apart from a failure.
        try
        {
            Transformer outerXmlTransformer = FactoryManager.createTransformerFactory().newTransformer();
            if (!bXMLDeclaration)
            {
                outerXmlTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            }
            DOMSource nodeSource = new DOMSource(sourceNode);
            StringWriter resultStringWriter = new StringWriter();
            StreamResult streamResult = new StreamResult(resultStringWriter);
            outerXmlTransformer.transform(nodeSource, streamResult);
            return resultStringWriter.toString();
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public String getReferenceDocumentSource()
    {
        return _refdocsource;
    }

    public void setReferenceDocumentSource(String value)
    {
        _refdocsource = value;
    }

    /** returns the actual xml document
     * returns "" if it is not a document
     **/
    public String getXmlDocumentContent()
    {
        String sContent;
        if (isDocument())
        {
            // Only document-rooted content is serialized. Imported fragments return "".
            if (_node != null)
            {
               sContent = getOuterXml(_node, true);
            }
            else
            {
                return "";
            }
        }
        else
        {
            sContent = "";
        }
        return sContent;
    }

    /**
     * Sets the document content to the value specified by <code>value</code>.
     * 
     * @param   value   The value to assign.
     */
    public void setXmlDocumentContent(String value)
    {
        assignXml(value);
    }

    public Element getNamespaceMgr()
    {
        return _nsmgr;
    }
    
    public void setNamespaceMgr(Element value)
    {
        _nsmgr = value;
    }

    /**
     * Returns the internal document representation.
     * 
     * @return The document used to store the DOM tree.
     */
    public Document getDocument()
    {
        return _doc;
    }

    /**
     * Unlike getXmlDocumentContent, this also serializes fragments.
     */
    public String getFormattedContent()
    {
        return getOuterXml(_node, true);
    }

    public void ScanNode(Node n, HashMap nsmap, HashMap nsprefixmap)
    {
        String sNamespaceURI = n.getNamespaceURI();
        String sNewPrefix;
        if (sNamespaceURI != null)
        {
            // Only the first prefix seen for each namespace URI is kept. Later prefixes for the
            // same URI are ignored.
            if (nsmap.get(sNamespaceURI) == null)
            {
                if ((n.getPrefix() == null) || (n.getPrefix().equals("")))
                {
                    // generate a free prefix ns1..ns99 for a default namespace
                    int i;
                    // Default-namespace URIs get the first unused name in the range "ns1" to
                    // "ns99". If all 99 are taken, the URI is left unmapped.
                    for (i = 1;i < 100;i++)
                    {
                        sNewPrefix = "ns" + i;
                        String sFoundNamespaceURI = (String) nsprefixmap.get(sNewPrefix);
                        if (sFoundNamespaceURI ==  null)
                        {
                            nsmap.put(sNamespaceURI, sNewPrefix);
                            nsprefixmap.put(sNewPrefix, sNamespaceURI);   
                            _hasnamespaces = true;
                            break;
                        }
                        else if (sFoundNamespaceURI.equals(""))
                        {
                            nsmap.put(sNamespaceURI, sNewPrefix);
                            nsprefixmap.put(sNewPrefix, sNamespaceURI);   
                            _hasnamespaces = true;
                            break;
                        }
                    }
                }
                else
                {
                    // An explicit prefix overwrites any earlier URI stored under the same prefix
                    // in the prefix map.
                    nsmap.put(sNamespaceURI, n.getPrefix());
                    nsprefixmap.put(n.getPrefix(), sNamespaceURI);
                    _hasnamespaces = true;
                }
            }
        }
        // The scan recurses depth-first over child nodes only. Attributes are not visited, so
        // namespaces used only on attributes are not recorded.
        Node childnode = n.getFirstChild();
        while (childnode != null)
        {
            ScanNode(childnode, nsmap, nsprefixmap);
            childnode = childnode.getNextSibling();
        }
    }

    public HashMap GetNamespaceMap() {
        return _nsmap;
    }

    public HashMap GetPrefixMap() {
        return _nsprefixmap;
    }

    public String GetNamespaceForPrefix(String prefix) {
        try {
            // The lookup uses `_nsprefixmap`, which is keyed by prefix.
            String s = (String) _nsprefixmap.get(prefix);
            if (s == null) return "";
            else return s;
        }
        catch (Exception ex) {
            return "";
        }
    }

    public String GetPrefixForNamespace(String ns) {
        try {
            // The lookup uses `_nsmap`, which is keyed by namespace URI.
            String s = (String) _nsmap.get(ns);
            if (s == null) return "";
            else return s;
        }
        catch (Exception ex) {
            return "";
        }
    }

    public void SetupNamespaces(Document sourcedoc, boolean ScanNodes) {
        // The maps are rebuilt from scratch each time. Namespaces added earlier through
        // UpdateNamespaces are therefore lost.
        _nsmgr = sourcedoc.createElement("nsctx");
        _nsmap = new HashMap();
        _nsprefixmap = new HashMap();

        if (ScanNodes)
        {
        ScanNode(sourcedoc, _nsmap, _nsprefixmap);
        Set Keys = _nsprefixmap.keySet();
        Object[] oKeys = Keys.toArray();
        int nNamespaces = oKeys.length;
        int i;
        String sPrefix;
        for (i=0;i < nNamespaces;i++)
        {
            sPrefix = (String) oKeys[i];
            // Each prefix becomes an `xmlns:` attribute on the "nsctx" element, so that element
            // can serve as the namespace context.
            _nsmgr.setAttribute("xmlns:" + sPrefix, (String) _nsprefixmap.get(oKeys[i]));
        }
        }
    }

  /**
   * adds any new namespaces found in the supplied hashmap to this document
   * @param _prefixmap
   */
  public void UpdateNamespaces(HashMap _prefixmap)
  {
    Set Keys = _prefixmap.keySet();
    Object[] oKeys = Keys.toArray();
    int nNamespaces = oKeys.length;
    int i;
    String sPrefix;
    for (i=0;i < nNamespaces;i++)
    {
      sPrefix = (String) oKeys[i];
      // Existing prefixes win. Only unknown prefixes are added, and the URI-to-prefix map is not
      // updated.
      if (_nsprefixmap.get(sPrefix) == null)
      {
        _nsprefixmap.put(sPrefix, (String) _prefixmap.get(oKeys[i]));
        _nsmgr.setAttribute("xmlns:" + sPrefix, (String) _prefixmap.get(oKeys[i]));        
      }
    }
  }


    /**
     * Called after parse errors; does nothing.
     */
    private void checkLogStatus()
    {
    }

    public String toString()
    {
        return getXmlDocumentContent();
    }

    /**
     * Create a new document, using the factory that is appropriate for this product
     *
     * @return a new empty Document, or null if it could not be created.
     */
    public static Document createDocument()
    {
        Document doc = null;
        try
        {
            DocumentBuilderFactory dFactory = createDocumentBuilderFactory();
            DocumentBuilder dBuilder = dFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();
        }
        catch (Exception e)
        {
        
        }
        // Returns null when the builder cannot be created. Callers that dereference the result
        // then fail with a NullPointerException.
        return doc;
    }

    /**
     * Creates a namespace-aware factory for DOM document builders.
     *
     * @return the document builder factory
     */
    public static DocumentBuilderFactory createDocumentBuilderFactory()
    {
        DocumentBuilderFactory dFactory = FactoryManager.createXMLDocumentBuilderFactory();
        // Produce a namespace-aware parser.
        dFactory.setNamespaceAware(true);
        return dFactory;
    }

    /**
     * Create a new DOM from a string.
     *
     * @param sContent The XML content.
     * @return the parsed document, or null if sContent is null
     * @throws Exception if the string is not valid XML
     */
     
    public static Document createDocument(String sContent) throws Exception
    {
        Document doc = null;
        if (sContent != null){
            DocumentBuilder dBuilder = FactoryManager.createDocumentBuilder(true);
            // The no-op resolver stops external entities from being fetched while parsing.
            dBuilder.setEntityResolver(new NoOpEntityResolver());
            StringReader sReader = new StringReader(sContent);
            doc = dBuilder.parse(new InputSource(sReader));
            sReader.close();
        }
        return doc;
    }
}
