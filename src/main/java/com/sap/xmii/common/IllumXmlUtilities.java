package com.sap.xmii.common;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.system.VersionInfo;
import com.sap.xmii.xacute.core.ILog;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * A utility for creating and reading Rowsets xml documents.
 * <p/>
 * <strong>Each Document method takes a Document as the first parameter.
 * No method relies on a static document instance.</strong>
 */
public class IllumXmlUtilities {
    /* XMLNS Namespace Prefix */
    public static final String XMLNS = "xmlns:";

    /* All the namespace attributes */
    public static final String XACUTE_NAMESPACE_PREFIX = "xacute";
    public static final String XACUTE_NAMESPACE_URI = "http://www.sap.com/xMII";
    public static final String WSDL_NAMESPACE_PREFIX = "wsdl";
    public static final String WSDL_NAMESPACE_URI = "http://schemas.xmlsoap.org/wsdl/";
    public static final String SOAP_NAMESPACE_PREFIX = "soap";
    public static final String SOAP_NAMESPACE_URI = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String WSDLSOAP_NAMESPACE_PREFIX = "soap";
    public static final String WSDLSOAP_NAMESPACE_URI = "http://schemas.xmlsoap.org/wsdl/soap/";
    public static final String SCHEMA_NAMESPACE_PREFIX = "s";
    public static final String SCHEMA_NAMESPACE_URI = "http://www.w3.org/2001/XMLSchema";

    /**
     * Twelve optional fraction digits with no grouping: 1234.5 formats as "1234.5", 3.0 as "3",
     * and digits past the twelfth are rounded away.
     */
    private static final String MAX_DECIMAL_FORMAT = "0.############";

    public static final String MINOCCURS_ATTRIBUTE = "minOccurs";
    public static final String MAXOCCURS_ATTRIBUTE = "maxOccurs";
    public static final String NAME_ATTRIBUTE = "name";
    public static final String TYPE_ATTRIBUTE = "type";

    /**
     * Characters that isValidElementName refuses in an element name, space and colon included.
     */
    private static final String XML_INVALID_CHARACTER_LIST = ": $[]%@#&/\\,()=;+\'";
    private static final char[] BAD_XML_CHARACTERS = XML_INVALID_CHARACTER_LIST.toCharArray();


    /**
     * Returns false as soon as any character from the invalid list is present; the empty string
     * passes. A null name throws a NullPointerException.
     */
    public static boolean isValidElementName(String ElementName) {
        for (int i = 0; i < BAD_XML_CHARACTERS.length; i++) {
            if (ElementName.indexOf(BAD_XML_CHARACTERS[i]) >= 0)
                return false;
        }
        return true;
    }

    /**
     * Create an xml document containing only a basic document with fatal error.
     *
     * @param sMessage The error message included in the FatalError.
     * @return An xml document containing <Rowsets> <FatalError>message</FatalError>.
     */
    public static Document createFatalErrorDocument(String sMessage) {
        Calendar now = LHUtilFunctions.now();
        Document doc = IllumXmlUtilities.createBasicDocument(now, now);
        addFatalError(doc, sMessage);
        return doc;
    }

    public static Document createStateExceptionFatalErrorDocument(String sMessage, boolean addStateException) {
        Calendar now = LHUtilFunctions.now();
        Document doc = IllumXmlUtilities.createBasicDocument(now, now);
        IllumXmlUtilities.addFatalError(doc, sMessage, null, addStateException);
        return doc;
    }

    public static Document createSingleMessageDocument(String sMessage) {
        Calendar now = LHUtilFunctions.now();
        Document doc = IllumXmlUtilities.createBasicDocument(now, now);
        addMessage(doc, sMessage);
        return doc;
    }

    /**
     * Create an xml document containing only a basic document without error.
     * <ol>
     * <li>DateCreated is set with the current time stamp, StartDate and EndDate with the given times</li>
     * <li>XMII Version is set</li>
     * </ol>
     * <Rowsets> </Rowsets>
     */
    public static Document createBasicDocument(Calendar Start, Calendar End) {

        Document doc = XMLHandler.createDocument();

        Element eRowsets = doc.createElement("Rowsets");
        String Now = LHUtilFunctions.dateNow();

        eRowsets.setAttribute("DateCreated", Now);
        eRowsets.setAttribute("StartDate", TimeUtil.calendarToString(Start));
        eRowsets.setAttribute("EndDate", TimeUtil.calendarToString(End));
        eRowsets.setAttribute("Version", VersionInfo.getFullVersion());

        doc.appendChild(eRowsets);

        return doc;

    }

    public static Document createBasicDocument(String Start, String End) {

        Document doc = XMLHandler.createDocument();

        Element eRowsets = doc.createElement("Rowsets");
        String Now = LHUtilFunctions.dateNow();

        eRowsets.setAttribute("DateCreated", Now);
        eRowsets.setAttribute("StartDate", Start);
        eRowsets.setAttribute("EndDate", End);
        eRowsets.setAttribute("Version", VersionInfo.getFullVersion());

        doc.appendChild(eRowsets);

        return doc;

    }

    /**
     * Passing a null log means a DOMException is swallowed silently and null is returned.
     */
    public static Element addRowset(Document doc) {
        return IllumXmlUtilities.addRowset(doc, null);
    }

    /**
     * Add an <Rowset> element to the xml document built based on a basic document.
     *
     * @param doc The xml document you wish to add the Rowset element to.
     * @return The Rowset <element> if successfully create, otherwise it returns null.
     */
    public static Element addRowset(Document doc, ILog log) {
        Element eRowset = null;
        try {
            eRowset = doc.createElement("Rowset");

            Element eRowsets = doc.getDocumentElement();
            eRowsets.appendChild(eRowset);
        } catch (DOMException e) {
            if (log != null) {
                log.warn(e.getMessage());
            }
        }

        return eRowset;
    }

    /**
     * Add a fatal error to the xml document built off a basic document.
     *
     * @param doc      The xml document you wish to add the fatal error too.
     * @param sMessage The error message you wish to add to the fatal error.
     */
    public static void addFatalError(Document doc, String sMessage) {
        IllumXmlUtilities.addFatalError(doc, sMessage, null, false);
    }

    /**
     * Any Rowset, Messages or other element already under the root is discarded, so a document
     * that carries a FatalError never also carries partial results. A DOMException is swallowed
     * and only logged when a log is given, leaving the document as it was at the point of failure.
     */
    public static void addFatalError(Document doc, String sMessage, ILog log, boolean addStateException) {
        try {
            Element eFatalError = doc.createElement("FatalError");
            Text eText = doc.createTextNode(sMessage);
            eFatalError.appendChild(eText);

            // The StateException attribute is written only when asked for; when the flag is false
            // the attribute is left out entirely rather than set to "false".
            if (addStateException) {
                eFatalError.setAttribute("StateException", "true");
            }

            Element eRowsets = doc.getDocumentElement();
            /* Remove the element children of the document root */
            ArrayList alElements = new ArrayList();

            // Element children are first collected into a list and removed afterwards, because
            // removing a node while walking getNextSibling would cut the walk short after the
            // first removal.
            for (Node childnode = eRowsets.getFirstChild();
                 childnode != null;
                 childnode = childnode.getNextSibling()) {
                if (childnode.getNodeType() == Node.ELEMENT_NODE)
                    alElements.add(childnode);
            }

            // Only element nodes are removed; text and comment nodes under the root stay, so the
            // FatalError is the only element child but not necessarily the only child node.
            int nChildrenToRemove = alElements.size();
            for (int i = 0; i < nChildrenToRemove; i++) {
                Node elem = (Node) alElements.get(i);
                eRowsets.removeChild(elem);
            }

            /* The fatal error is now the only element under the root */
            eRowsets.appendChild(eFatalError);
        } catch (DOMException e) {
            if (log != null) {
                log.warn(e.getMessage());
            }
        }
    }

    /**
     * Add a message to the xml document built off a basic document.
     *
     * @param sMessage The message you wish to add.
     */
    public static void addMessage(Document doc, String sMessage) {
        IllumXmlUtilities.addMessage(doc, sMessage, null);
    }

    /**
     * Add a message to the document.
     * Single Message Layout
     * 	<Rowsets>
     * 		<Messages>
     * 			<Message></Message>
     * 		</Messages>
     * 	</Rowsets>
     *
     * @param sMessage The message you wish to add.
     */
    public static void addMessage(Document doc, String sMessage, ILog log) {
        // If the document has no root element the message is silently dropped instead of failing.
        try {
            Element eMessage = doc.createElement("Message");
            Text eText = doc.createTextNode(sMessage);
            eMessage.appendChild(eText);

            Element eRowsets = doc.getDocumentElement();
            if (eRowsets != null) {
                // An existing Messages element is reused so that all messages collect under one
                // Messages element.
                Element eMessages = XMLHandler.getElementByTagName(eRowsets, "Messages");
                if (eMessages == null) {
                    eMessages = doc.createElement("Messages");
                    eRowsets.appendChild(eMessages);
                }

                eMessages.appendChild(eMessage);
            }
        } catch (DOMException e) {
            if (log != null) {
                log.warn(e.getMessage());
            }
        }
    }

    /**
     * Add <Columns> element to a document, depending the the <Rowset> you pass in.
     *
     * @param doc     The xml document that contains the passed in rowset.
     * @param eRowset The rowset that you wish to add the columns elements too.
     */
    public static Element addColumns(Document doc, Element eRowset) {
        return IllumXmlUtilities.addColumns(doc, eRowset, null);
    }

    /**
     * Returns the existing Columns element if there is one, otherwise creates and appends one, so
     * calling this twice does not duplicate the element.
     */
    public static Element addColumns(Document doc, Element eRowset, ILog log) {
        Element eColumns = null;
        try {
            eColumns = XMLHandler.getElementByTagName(eRowset, "Columns");
            if (eColumns == null) {
                eColumns = doc.createElement("Columns");
                eRowset.appendChild(eColumns);
            }
        } catch (DOMException e) {
            if (log != null) {
                log.warn(e.getMessage());
            }
        }

        return eColumns;
    }

    /**
     * Add a <Column> to a <Columns> element in the document based on the <Rowset> element passed in.
     *
     * @param doc          The xml document that contains the <Rowset> passed in.
     * @param eRowset      The <Rowset> that you wish to add the <Colum> to.
     * @param sName        The name of the <Column> being added.
     * @param sDescription The description of the <Colum> being added.
     * @param nType        The SQL data type of the column being added.
     * @param dMax         The maximum range of the column that you wish to get.
     * @param dMin         The minimum range of the column that you wish to get.
     */
    public static Element addMetaDataItem(Document doc, Element eRowset, String sName, String sDescription, int nType, double dMin, double dMax) {
        return IllumXmlUtilities.addMetaDataItem(doc, eRowset, sName, sDescription, nType, dMin, dMax, null);
    }

    /**
     * The Columns element is reused if one exists under the rowset, so repeated calls append
     * Column entries to a single Columns block. The returned element is the Columns container, not
     * the new Column, and it may already be attached even when a later step failed.
     */
    public static Element addMetaDataItem(Document doc, Element eRowset, String sName, String sDescription, int nType, double dMin, double dMax, ILog log) {
        Element eColumns = null;
        try {
            eColumns = XMLHandler.getElementByTagName(eRowset, "Columns");
            if (eColumns == null) {
                eColumns = doc.createElement("Columns");
                eRowset.appendChild(eColumns);
            }

            Element eColumn = doc.createElement("Column");

            // Locale.ENGLISH fixes the decimal separator as '.', so MinRange and MaxRange read the
            // same whatever the default locale; under a German locale 0.5 would otherwise come out
            // as "0,5".
            DecimalFormat df = new DecimalFormat(MAX_DECIMAL_FORMAT, new DecimalFormatSymbols(Locale.ENGLISH));
            eColumn.setAttribute("Name", sName);
            eColumn.setAttribute("SourceColumn", sName);
            eColumn.setAttribute("Description", sDescription);
            eColumn.setAttribute("SQLDataType", Integer.toString(nType));
            eColumn.setAttribute("MinRange", df.format(dMin));
            eColumn.setAttribute("MaxRange", df.format(dMax));

            eColumns.appendChild(eColumn);
        } catch (Exception ex) {
            if (log != null) {
                log.warn(ex.getMessage());
            }
        }

        return eColumns;
    }


    /**
     * Create a <Column> element that is not yet attached to the document.
     *
     * @param doc          The xml document used to create the <Column>.
     * @param sName        The name of the <Column> being created.
     * @param sDescription The description of the <Colum> being created.
     * @param nType        The SQL data type of the column being created.
     * @param dMax         The maximum range of the column that you wish to get.
     * @param dMin         The minimum range of the column that you wish to get.
     * @return <Column></Column>
     */
    public static Element createMetaDataItem(Document doc, String sName, String sDescription, int nType, double dMin, double dMax) {
        return IllumXmlUtilities.createMetaDataItem(doc, sName, sDescription, nType, dMin, dMax, null);
    }

    /**
     * The Column is created but never appended; the caller decides where it goes. On failure the
     * partly filled element or null is returned.
     */
    public static Element createMetaDataItem(Document doc, String sName, String sDescription, int nType, double dMin, double dMax, ILog log) {
        Element eColumn = null;
        try {
            eColumn = doc.createElement("Column");

            DecimalFormat df = new DecimalFormat(MAX_DECIMAL_FORMAT, new DecimalFormatSymbols(Locale.ENGLISH));
            eColumn.setAttribute("Name", sName);
            eColumn.setAttribute("SourceColumn", sName);
            eColumn.setAttribute("Description", sDescription);
            eColumn.setAttribute("SQLDataType", Integer.toString(nType));
            eColumn.setAttribute("MinRange", df.format(dMin));
            eColumn.setAttribute("MaxRange", df.format(dMax));
        } catch (Exception ex) {
            if (log != null) {
                log.warn(ex.getMessage());
            }
        }

        return eColumn;
    }

    /**
     * Get <Rowset> elements from a document.
     * If no element present it return an empty node list.
     * <Rowsets>
     *
     * @param doc The xml document.
     * @return An node list of rowset elements.
     */
    public static NodeList getRowsetsFromDocument(Document doc) {
        // getElementsByTagName searches all descendants, not only direct children of the root.
        return doc.getDocumentElement().getElementsByTagName("Rowset");
    }

    /**
     * Get First <Rowset> element from a document.
     * If no element present it return null.
     * <Rowsets>
     * <Rowset>
     *
     * @param doc The xml document.
     * @return An Element <Rowset>.
     */
    public static Element getFirstRowsetFromDocument(Document doc) {
        // Document order decides which Rowset is first, and nested Rowset elements also match.
        NodeList nlRowsets = doc.getDocumentElement().getElementsByTagName("Rowset");
        if (nlRowsets.getLength() > 0)
            return (Element) nlRowsets.item(0);
        else
            return null;
    }

    /**
     * This function is used to get the first rowset out of the <Rowsets>.
     * If not present return a null refrerence.
     *
     * @param eRowsets The Rowsets element in the xml.
     * @return The first rowset in the <Rowsets> element.
     */
    public static Element getFirstRowsetFromRowsets(Element eRowsets) {
        NodeList nlRowsets = eRowsets.getElementsByTagName("Rowset");
        if (nlRowsets.getLength() > 0)
            return (Element) nlRowsets.item(0);
        else
            return null;
    }

    /**
     * This function is used to the all rowsets out of the Rowsets.
     * If the passed in Rowsets does not contain any <Rowset> it will
     * return an empty node list.
     * <Rowsets>
     *
     * @param eRowsets The Rowsets element in the xml.
     * @return The NodeList of all rowsets in the <Rowsets> element.
     */
    public static NodeList getRowsetListFromRowsets(Element eRowsets) {
        NodeList nlRowsets = eRowsets.getElementsByTagName("Rowset");
        return nlRowsets;
    }

    /**
     * This function is used to get the <Row> elements of the first <Rowset> of the passed in xml document.
     * This will return an empty node list if no <Rowset> is present.
     * <Rowset>
     * <Row>
     *
     * @param doc The XML document that contains the <Rowset> elements to be searched.
     * @return The Row element list associated with the first Rowset element on the Rowsets
     */
    public static NodeList getRowsFromDocument(Document doc) {
        Element elFirstRowset = IllumXmlUtilities.getFirstRowsetFromDocument(doc);

        if (elFirstRowset != null) {
            return elFirstRowset.getElementsByTagName("Row");
        }

        // The tag name here is expected to match no element, so this always returns an empty live
        // NodeList rather than null, which lets callers iterate without a null check when there is
        // no Rowset.
        return doc.getDocumentElement().getElementsByTagName("ZYXWV");
    }

    /**
     * Get <Row> elements from a rowset.
     * If no element present it returns an empty node list.
     * <Rowsets>
     *
     * @param eRowset The rowset <element> you wish to get the rows from.
     * @return NodeList of elements.
     */
    public static NodeList getRowsFromRowset(Element eRowset) {
        return eRowset.getElementsByTagName("Row");
    }

    /**
     * Get <Column> elements from a document.
     * If no element present it returns an empty node list.
     *
     * @param doc The xml document that contains the rowset element to be searched.
     * @return NodeList of <Column> elements.
     */
    public static NodeList getColumnListFromDocument(Document doc) {
        return doc.getDocumentElement().getElementsByTagName("Column");
    }

    /**
     * Get <Column> elements from a rowset element.
     * If no element present it will return an empty node list.
     *
     * @param eRowset The rowset <element> you wish to get the columns from.
     * @return NodeList of <Column> elements.
     */
    public static NodeList getColumnListFromRowset(Element eRowset) {
        return eRowset.getElementsByTagName("Column");
    }

    /**
     * Get <Column> elements from a <Columns> element.
     * If no element present it will return an empty node list.
     *
     * @param eColumns The columns <element> you wish to get the columns from.
     * @return NodeList of <Column> elements.
     */
    public static NodeList getColumnListFromColumns(Element eColumns) {
        return eColumns.getElementsByTagName("Column");
    }

    /**
     * Get <Message> elements from a document.
     *
     * @param doc the xml document that contains the message element to be search.
     * @return A NodeList containing the <Message> elements, or null if the expression fails.
     */
    public static NodeList getMessagesFromDocument(Document doc) {
        // A new XPath is built on each call; the absolute path only matches when the root is
        // Rowsets with no namespace.
        XPathFactory xpathFactory = XPathFactory.newInstance();
        XPath xpath = xpathFactory.newXPath();
        NodeList messageNodeList = null;
        try {
            XPathExpression xpathExpression = xpath.compile("/Rowsets/Messages/Message");
            // On success the result is never null; an empty NodeList means there are no messages.
            messageNodeList = (NodeList) xpathExpression.evaluate(doc, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            // the result stays null when the expression fails
        }
        return messageNodeList;
    }

    /**
     * Get an <Columns> element from a document.
     * If not present the function returns null.
     *
     * @param doc The xml document that contains the rowset element to be searched.
     * @return The <Columns> <element> if found otherwise return null.
     */
    public static Element getColumnsFromDocument(Document doc) {
        NodeList nlColumns = doc.getDocumentElement().getElementsByTagName("Columns");
        if (nlColumns.getLength() > 0)
            return (Element) nlColumns.item(0);
        else
            return null;
    }

    /**
     * Get an Columns <element> from a rowset.
     * If not present the function returns null.
     *
     * @param eRowset The rowset element to be searched.
     * @return The <Columns> <element> if found otherwise return null.
     */
    public static Element getColumnsFromRowset(Element eRowset) {
        NodeList nlColumns = eRowset.getElementsByTagName("Columns");
        if (nlColumns.getLength() > 0)
            return (Element) nlColumns.item(0);
        else
            return null;
    }

    /**
     * Get an FatalError <element> from a document.
     * If not present the function returns null.
     *
     * @param doc The xml document that contains the fatal <element> to be searched.
     * @return The <FatalError> <element> if found otherwise return null.
     */
    public static Element getFatalErrorFromDocument(Document doc) {
        // Uses XMLHandler's lookup rather than getElementsByTagName, so the search rules are those
        // of that helper.
        return XMLHandler.getElementByTagName(doc.getDocumentElement(), "FatalError");
    }

    /**
     * Get the fatal error <element> from a document that has
     * a <Rowsets> <element> as a starting point.
     * If not present the function returns null.
     *
     * @param eRowsets The root element of the document. Used to start the search.
     * @return The <FatalError> <element> if found otherwise return null.
     */
    public static Element getFatalErrorFromRowsets(Element eRowsets) {
        NodeList nlFatalErrors = eRowsets.getElementsByTagName("FatalError");

        if (nlFatalErrors.getLength() > 0)
            return (Element) nlFatalErrors.item(0);
        else
            return null;
    }

    /**
     * Add <Row> element to a <Rowset>.
     * <Rowset>
     * <Row>
     *
     * @param doc       The xml document that contains the passed in rowset.
     * @param eRowset   The rowset you wish to add a row too.
     * @return The newly added <Row> <element> to the <Rowset> <element> passed in.
     */
    public static Element addRow(Document doc, Element eRowset) {
        return IllumXmlUtilities.addRow(doc, eRowset, null);
    }

    public static Element addRow(Document doc, Element eRowset, ILog log) {
        Element eRow = null;
        try {
            eRow = doc.createElement("Row");

            eRowset.appendChild(eRow);
        } catch (DOMException e) {
            if (log != null) {
                log.warn(e.getMessage());
            }
        }

        return eRow;
    }

    /**
     * Create a <Row> element that is not yet attached to the document.
     *
     * @param doc       The xml document used to create the row.
     * @return The newly created <Row> <element>.
     */
    public static Element createRow(Document doc) {
        Element eRow = doc.createElement("Row");

        return eRow;
    }

    /**
     * Add the key value pair to the <Row> <element>.
     * Does not check for valid element names.
     *
     * @param doc    The xml document that contains the passed in row.
     * @param eRow   The row you wish to add an item too.
     * @param sValue The value associated with the item.
     * @param sName  The name of the items name attribute.
     */
    public static void addItem(Document doc, Element eRow, String sName, String sValue) {
        IllumXmlUtilities.addItem(doc, eRow, sName, sValue, null);
    }

    /**
     * Add the key value pair to the <Row> <element>.
     * Does not check for valid element names.
     *
     * @param doc    The xml document that contains the passed in row.
     * @param eRow   The row you wish to add an item too.
     * @param sValue The value associated with the item.
     * @param sName  The name of the items name attribute.
     */
    public static void addItem(Document doc, Element eRow, String sName, String sValue, ILog log) {
        // The name is passed through xmlEncodeName before createElement, so names that are not
        // valid XML are encoded rather than rejected.
        try {
            Element eItem = doc.createElement(LHUtilFunctions.xmlEncodeName(sName));
            eRow.appendChild(eItem);

            // A null value gives an empty element instead of a text node, so the item exists but
            // has no content.
            if (sValue != null) {
                Text eText = doc.createTextNode(sValue);
                eItem.appendChild(eText);
            }
        } catch (Exception ex) {
            if (log != null) {
                log.warn(ex.getMessage());
            }
        }
    }

    /**
     * Add an item to a row element in the current Rowset element.
     * Does not check for valid element names.
     *
     * @param doc    The xml document that contains the passed in row.
     * @param eRow   The row you wish to add an item too.
     * @param dValue The value associated with the item.
     * @param sName  The name of the items name attribute.
     */
    public static void addItem(Document doc, Element eRow, DecimalFormat df, String sName, double dValue) {
        IllumXmlUtilities.addItem(doc, eRow, df, sName, dValue, null);
    }

    /**
     * Add an item to a row element in the current Rowset element.
     * Does not check for valid element names.
     *
     * @param doc    The xml document that contains the passed in row.
     * @param eRow   The row you wish to add an item too.
     * @param dValue The value associated with the item.
     * @param sName  The name of the items name attribute.
     */
    public static void addItem(Document doc, Element eRow, DecimalFormat df, String sName, double dValue, ILog log) {
        // df must not be null for non-NaN values; the resulting exception is caught and the item
        // is left empty.
        try {
            Element eItem = doc.createElement(LHUtilFunctions.xmlEncodeName(sName));
            eRow.appendChild(eItem);

            String value;
            /** Text Replacement for any NaN value */
            if (Double.isNaN(dValue)) {
                value = "NA";
            } else
                value = df.format(dValue);

            Text eText = doc.createTextNode(value);
            eItem.appendChild(eText);
        } catch (Exception ex) {
            if (log != null) {
                log.warn(ex.getMessage());
            }
        }
    }

    /**
     * Add an item to a row element in the current Rowset element.
     * Does not check for valid element names.
     *
     * @param doc    The xml document that contains the passed in row.
     * @param eRow   The row you wish to add an item too.
     * @param nValue The value associated with the item.
     * @param sName  The name of the items name attribute.
     */
    public static void addItem(Document doc, Element eRow, String sName, int nValue) {
        IllumXmlUtilities.addItem(doc, eRow, sName, nValue, null);
    }

    /**
     * Add an item to a row element in the current Rowset element.
     * Does not check for valid element names.
     *
     * @param doc    The xml document that contains the passed in row.
     * @param eRow   The row you wish to add an item too.
     * @param nValue The value associated with the item.
     * @param sName  The name of the items name attribute.
     */
    public static void addItem(Document doc, Element eRow, String sName, int nValue, ILog log) {
        try {
            Element eItem = doc.createElement(LHUtilFunctions.xmlEncodeName(sName));
            eRow.appendChild(eItem);

            Text eText = doc.createTextNode(Integer.toString(nValue));
            eItem.appendChild(eText);
        } catch (Exception ex) {
            if (log != null) {
                log.warn(ex.getMessage());
            }
        }
    }

    /**
     * Add an item to a row element in the current Rowset element.
     * Does not check for valid element names.
     *
     * @param doc    The xml document that contains the passed in row.
     * @param eRow   The row you wish to add an item too.
     * @param cal    The value associated with the item.
     * @param sName  The name of the items name attribute.
     */
    public static void addItem(Document doc, Element eRow, String sName, Calendar cal) {
        IllumXmlUtilities.addItem(doc, eRow, sName, cal, null);
    }

    /**
     * Add an item to a row element in the current Rowset element.
     * Does not check for valid element names.
     *
     * @param doc    The xml document that contains the passed in row.
     * @param eRow   The row you wish to add an item too.
     * @param cal    The value associated with the item.
     * @param sName  The name of the items name attribute.
     */
    public static void addItem(Document doc, Element eRow, String sName, Calendar cal, ILog log) {
        try {
            Element eItem = doc.createElement(LHUtilFunctions.xmlEncodeName(sName));
            eRow.appendChild(eItem);

            // The fixed pattern has no zone or milliseconds: 5 March 2020 14:07:09 becomes
            // "2020-03-05T14:07:09". A null Calendar throws, and the exception is caught after the
            // empty element has already been appended.
            Text eText = doc.createTextNode(formatDate(cal));
            eItem.appendChild(eText);
        } catch (Exception ex) {
            if (log != null) {
                log.warn(ex.getMessage());
            }
        }
    }

    /**
     * Add an item to a row element in the current Rowset element.
     * Does not check for valid element names.
     *
     * @param doc    The xml document that contains the passed in row.
     * @param eRow   The row you wish to add an item too.
     * @param cal    The value associated with the item.
     * @param sName  The name of the items name attribute.
     */
    public static void addItem(Document doc, Element eRow, String sName, Calendar cal, ILog log, DateFormat format) {
        try {
            Element eItem = doc.createElement(LHUtilFunctions.xmlEncodeName(sName));
            eRow.appendChild(eItem);

            Text eText = doc.createTextNode(formatDate(cal, format));
            eItem.appendChild(eText);
        } catch (Exception ex) {
            if (log != null) {
                log.warn(ex.getMessage());
            }
        }
    }

    /**
     * Add an item to a row element in the current Rowset element.
     * Does not check for valid element names.
     *
     * @param doc    The xml document that contains the passed in row.
     * @param eRow   The row you wish to add an item too.
     * @param oValue The value associated with the item.
     * @param sName  The name of the items name attribute.
     */
    public static void addItem(Document doc, Element eRow, String sName, Object oValue) {
        IllumXmlUtilities.addItem(doc, eRow, sName, oValue, null);
    }

    /**
     * Add an item to a row element in the current Rowset element.
     * Does not check for valid element names.
     *
     * @param doc    The xml document that contains the passed in row.
     * @param eRow   The row you wish to add an item too.
     * @param oValue The value associated with the item.
     * @param sName  The name of the items name attribute.
     */
    public static void addItem(Document doc, Element eRow, String sName, Object oValue, ILog log) {
        try {
            // Any exception from objectToString is caught after the empty element was appended, so
            // a failure leaves an item with no text.
            String elementName = LHUtilFunctions.xmlEncodeName(sName);
            Element eItem = doc.createElement(elementName);
            eRow.appendChild(eItem);

            Text eText = doc.createTextNode(DataTypes.objectToString(oValue));
            eItem.appendChild(eText);
        } catch (Exception ex) {
            if (log != null) {
                log.warn(ex.getMessage());
            }
        }
    }

    /* Namespace aware version of the same function */
    public static Document createFatalErrorDocumentWithNamespace(String sMessage) {
        Calendar now = LHUtilFunctions.now();
        Document doc = IllumXmlUtilities.createBasicDocumentWithNamespace(now, now);
        addFatalErrorWithNamespace(doc, sMessage);
        return doc;
    }

    public static Document createSingleMessageDocumentWithNamespace(String sMessage) {
        Calendar now = LHUtilFunctions.now();
        Document doc = IllumXmlUtilities.createBasicDocumentWithNamespace(now, now);
        addMessageWithNamespace(doc, sMessage);
        return doc;
    }

    public static Document createBasicDocumentWithNamespace(Calendar Start, Calendar End) {

        Document doc = XMLHandler.createDocument();

        // createElementNS with no prefix puts Rowsets in the default namespace, so plain XPath
        // such as the one in getMessagesFromDocument will not find its children.
        Element eRowsets = doc.createElementNS(XACUTE_NAMESPACE_URI, "Rowsets");
        String Now = LHUtilFunctions.dateNow();

        eRowsets.setAttribute("DateCreated", Now);
        eRowsets.setAttribute("StartDate", TimeUtil.calendarToString(Start));
        eRowsets.setAttribute("EndDate", TimeUtil.calendarToString(End));
        eRowsets.setAttribute("Version", VersionInfo.getFullVersion());

        doc.appendChild(eRowsets);

        return doc;

    }

    public static Element addRowsetWithNamespace(Document doc) {
        Element eRowset = doc.createElementNS(XACUTE_NAMESPACE_URI, "Rowset");

        Element eRowsets = doc.getDocumentElement();
        eRowsets.appendChild(eRowset);

        return eRowset;
    }

    /**
     * Unlike the non-namespace version this method catches nothing, so a DOMException reaches the
     * caller, and a document with no root element fails with a NullPointerException.
     */
    public static void addFatalErrorWithNamespace(Document doc, String sMessage) {
        Element eFatalError = doc.createElementNS(XACUTE_NAMESPACE_URI, "FatalError");
        Text eText = doc.createTextNode(sMessage);
        eFatalError.appendChild(eText);

        Element eRowsets = doc.getDocumentElement();
        /* Remove the element children of the document root */
        ArrayList alElements = new ArrayList();

        // Same two-pass removal as the non-namespace version: collecting first keeps the sibling
        // walk valid while children are detached.
        for (Node childnode = eRowsets.getFirstChild(); childnode != null; childnode = childnode.getNextSibling()) {
            if (childnode.getNodeType() == Node.ELEMENT_NODE)
                alElements.add(childnode);
        }

        int nChildrenToRemove = alElements.size();
        for (int i = 0; i < nChildrenToRemove; i++) {
            Node elem = (Node) alElements.get(i);
            eRowsets.removeChild(elem);
        }

        /* The fatal error is now the only element under the root */
        eRowsets.appendChild(eFatalError);
    }

    public static void addMessageWithNamespace(Document doc, String sMessage) {
        Element eMessage = doc.createElementNS(XACUTE_NAMESPACE_URI, "Message");
        Text eText = doc.createTextNode(sMessage);
        eMessage.appendChild(eText);

        Element eRowsets = doc.getDocumentElement();
        // The xacute prefix is resolved through the namespace element from createNamespaceManager;
        // an unprefixed path would not match namespaced elements.
        Element eMessages = (Element) XMLHandler.selectSingleNode(eRowsets, "xacute:Messages",
                                                                  createNamespaceManager(doc));
        if (eMessages == null) {
            eMessages = doc.createElementNS(XACUTE_NAMESPACE_URI, "Messages");
            eRowsets.appendChild(eMessages);
        }

        eMessages.appendChild(eMessage);
    }

    public static void addMetaDataItemWithNamespace(Document doc, Element eRowset, String sName, String sDescription,
            int nType, double dMin, double dMax) {
        IllumXmlUtilities.addMetaDataItemWithNamespace(doc, eRowset, sName, sDescription, nType, dMin, dMax, null);
    }

    public static void addMetaDataItemWithNamespace(Document doc, Element eRowset, String sName, String sDescription,
            int nType, double dMin, double dMax, ILog log) {
        Element eColumns = null;
        try {
            // Columns lookup uses the xacute prefix so that a Columns element created earlier in
            // the namespace is found and reused.
            eColumns = (Element) XMLHandler.selectSingleNode(eRowset, "xacute:Columns", createNamespaceManager(doc));
            if (eColumns == null) {
                eColumns = doc.createElementNS(XACUTE_NAMESPACE_URI, "Columns");
                eRowset.appendChild(eColumns);
            }

            Element eColumn = doc.createElementNS(XACUTE_NAMESPACE_URI, "Column");

            DecimalFormat df = new DecimalFormat(MAX_DECIMAL_FORMAT, new DecimalFormatSymbols(Locale.ENGLISH));
            eColumn.setAttribute("Name", sName);
            eColumn.setAttribute("SourceColumn", sName);
            eColumn.setAttribute("Description", sDescription);
            eColumn.setAttribute("SQLDataType", Integer.toString(nType));
            eColumn.setAttribute("MinRange", df.format(dMin));
            eColumn.setAttribute("MaxRange", df.format(dMax));

            eColumns.appendChild(eColumn);
        } catch (Exception ex) {
            if (log != null) {
                log.warn(ex.getMessage());
            }
        }
    }

    public static Element addRowWithNamespace(Document doc, Element eRowset) {
        Element eRow = doc.createElementNS(XACUTE_NAMESPACE_URI, "Row");
        eRowset.appendChild(eRow);
        return eRow;
    }

    public static void addItemWithNamespace(Document doc, Element eRow, String sName, Object oValue) {
        IllumXmlUtilities.addItemWithNamespace(doc, eRow, sName, oValue, null);
    }

    public static void addItemWithNamespace(Document doc, Element eRow, String sName, Object oValue, ILog log) {
        try {
            // The name is used as given, without xmlEncodeName, so an invalid name raises a
            // DOMException, which is caught and logged if a log is passed.
            Element eItem = doc.createElementNS(XACUTE_NAMESPACE_URI, sName);
            eRow.appendChild(eItem);

            Text eText = doc.createTextNode(DataTypes.objectToString(oValue));
            eItem.appendChild(eText);
        } catch (Exception ex) {
            if (log != null) {
                log.warn(ex.getMessage());
            }
        }
    }

    public static Element addItemWithNamespace(Document doc, Element eRow, String sName) {
        return IllumXmlUtilities.addItemWithNamespace(doc, eRow, sName, null);
    }

    /**
     * Returns null if the element could not be created; if creation succeeded but appending
     * failed, the detached element is returned.
     */
    public static Element addItemWithNamespace(Document doc, Element eRow, String sName, ILog log) {
        Element eItem = null;
        try {
            eItem = doc.createElementNS(XACUTE_NAMESPACE_URI, sName);
            eRow.appendChild(eItem);
        } catch (Exception ex) {
            if (log != null) {
                log.warn(ex.getMessage());
            }
        }
        return eItem;
    }

    /**
     * Here the root is a single Rowset, not Rowsets, so the Rowsets-based helpers that expect that
     * root do not apply to this document.
     */
    public static Document createCompressedDocumentWithNamespace() {
        Document doc = XMLHandler.createDocument();
        Element eRowset = doc.createElementNS(XACUTE_NAMESPACE_URI, "Rowset");
        doc.appendChild(eRowset);
        return doc;
    }

    /**
     * The nsctx element is never appended; it only carries xmlns attributes that map the prefixes
     * for selectSingleNode.
     */
    public static Element createNamespaceManager(Document sourcedoc) {
        Element nsctx = sourcedoc.createElement("nsctx");
        nsctx.setAttribute(XMLNS + XACUTE_NAMESPACE_PREFIX, XACUTE_NAMESPACE_URI);
        nsctx.setAttribute(XMLNS + SOAP_NAMESPACE_PREFIX, SOAP_NAMESPACE_URI);
        return nsctx;
    }

    /**
     * WSDL_SOAP and SOAP share the prefix "soap", so this context binds it to the WSDL SOAP URI
     * and not to the envelope URI.
     */
    public static Element createWSDLNamespaceManager(Document sourcedoc) {
        Element nsctx = sourcedoc.createElement("nsctx");
        nsctx.setAttribute(XMLNS + XACUTE_NAMESPACE_PREFIX, XACUTE_NAMESPACE_URI);
        nsctx.setAttribute(XMLNS + WSDL_NAMESPACE_PREFIX, WSDL_NAMESPACE_URI);
        nsctx.setAttribute(XMLNS + WSDLSOAP_NAMESPACE_PREFIX, WSDLSOAP_NAMESPACE_URI);
        nsctx.setAttribute(XMLNS + SCHEMA_NAMESPACE_PREFIX, SCHEMA_NAMESPACE_URI);
        return nsctx;
    }

    /**
     * Every copied element is put into the xacute namespace, whatever namespace the source had.
     * Attributes are copied by qualified name without their namespace, and only element and text
     * children are copied, so comments, CDATA and processing instructions are dropped.
     */
    public static void deepCloneWithNamespace(Document docParent, Node eHome, Element eSource) {
        // getNodeName includes any prefix of the source, so a prefixed source name keeps that
        // prefix while getting the xacute URI.
        Element eNew = docParent.createElementNS(XACUTE_NAMESPACE_URI, eSource.getNodeName());

        NamedNodeMap attrs = eSource.getAttributes();
        int nAttrs = attrs.getLength();

        for (int i = 0; i < nAttrs; i++) {
            Attr attr = (Attr) attrs.item(i);
            eNew.setAttribute(attr.getName(), attr.getValue());
        }

        eHome.appendChild(eNew);

        for (Node n = eSource.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                deepCloneWithNamespace(docParent, eNew, (Element) n);
            }
            if (n.getNodeType() == Node.TEXT_NODE) {
                Text eText = docParent.createTextNode(n.getNodeValue());
                eNew.appendChild(eText);
            }
        }
    }

    /**
     * Same pattern and locale as the column ranges; 2.50 gives "2.5" and 1e-13 gives "0".
     */
    public static String formatDouble(double dValue) {
        DecimalFormat dfEnglish = new DecimalFormat(MAX_DECIMAL_FORMAT, new DecimalFormatSymbols(Locale.ENGLISH));
        return dfEnglish.format(dValue);
    }

    public static String formatDate(Calendar cal) {
        return TimeUtil.timeToFormattedString(cal.getTime().getTime(), "yyyy-MM-dd'T'HH:mm:ss");
    }

    public static String formatDate(Calendar cal, DateFormat dateFormat) {
        return TimeUtil.timeToFormattedString(cal.getTime().getTime(), dateFormat);
    }

    /**
     * A null document counts as an error too. Otherwise the exception message is the text of the
     * first FatalError element.
     */
    public static void checkFatalError(Document doc) throws LHException {
        if (doc == null) {
            throw new LHException("OBJECT_NOT_FOUND");
        }

        Element eError = getFatalErrorFromDocument(doc);
        if (eError != null) {
            throw new LHException(XMLHandler.getNodeValue(eError));
        }
    }

    /**
     * The Theme and MobileTheme attributes are present but empty, and the three item containers
     * start with no children.
     */
    public static Document buildDefaultProfile(String parentNode) {
        Document doc = XMLHandler.createDocument();

        Element parent = doc.createElement(parentNode);

        parent.setAttribute("Theme", "");
        parent.setAttribute("MobileTheme", "");

        Element NavigationItems = doc.createElement("NavigationItems");
        parent.appendChild(NavigationItems);

        Element MobileItems = doc.createElement("MobileItems");
        parent.appendChild(MobileItems);

        Element TabItems = doc.createElement("TabItems");
        parent.appendChild(TabItems);

        doc.appendChild(parent);

        return doc;
    }
}
