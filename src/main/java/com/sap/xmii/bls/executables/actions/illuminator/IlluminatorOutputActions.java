/*
 * Builds and edits Illuminator XML documents for a transaction: creating a document, then adding
 * rowsets, columns, rows, data items, fatal errors and messages. The document action wraps its
 * output in an IllumDocAccompanimentData object. It registers that object both as accompaniment
 * data and as the transaction variable "<action>.Output". Every later action receives that
 * variable's name, and testForAccompanimentData picks the path. If the wrapper is present, the
 * work is delegated to it. Otherwise the action edits the variable's XML Document directly, mostly
 * through IllumXmlUtilities, and stores the Document back under the same name. For rows, rowInit
 * runs first and declares an empty result for each known column.
 */
package com.sap.xmii.bls.executables.actions.illuminator;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ActionInitialization;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.MimicLegacyConfiguration;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.illuminator.output.IlluminatorColumn;
import com.sap.xmii.xacute.actions.illuminator.output.IlluminatorDataItem;
import com.sap.xmii.xacute.actions.illuminator.output.IlluminatorDocument;
import com.sap.xmii.xacute.actions.illuminator.output.IlluminatorFatalError;
import com.sap.xmii.xacute.actions.illuminator.output.IlluminatorMessage;
import com.sap.xmii.xacute.actions.illuminator.output.IlluminatorRow;
import com.sap.xmii.xacute.actions.illuminator.output.IlluminatorRowset;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.xml.utils.XMLChar;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * A set of actions for writing information to an Illuminator document
 */
public class IlluminatorOutputActions
{
    public static final boolean COPY_XML = false; // Should we copy XML or would reference suffice?
    /**
     * Input name used by every action here except document for the parameter that names the
     * document variable.
     */
    public static final String ILLUM_DOC_LABLE = "IlluminatorDocument";

    /**
     * Tests for the presence of a valid IllumDocAccompanimentData object
     * @param action   The action to use
     * @param illumDocName  The illuminator document name
     * @return         {@code true} if accompaniment data does exist
     * @throws         InvalidVariableException When the referenced variable does not exist
     */
    private static boolean testForAccompanimentData(IActionInstance action, String illumDocName)
            throws InvalidVariableException
    {
        // Registration alone is not enough: the entry counts only if the named variable still
        // resolves to a non-null IllumDocAccompanimentData.
        boolean result = action.containsAccompanimentData(illumDocName);
        if (result)
        {
            VariantData variable = action.getFullyQualifiedVariable(illumDocName, true);
            // The instanceof test fails for a plain VariantData, such as the one the fallback
            // branches of this class store with setVariable(new VariableName(illumDocName), new
            // VariantData(doc), true).
            if (variable == null || variable.isNull() || !(variable instanceof IllumDocAccompanimentData))
            {
                // The entry is dropped, so this call and later calls for the name take the
                // direct-XML path.
                action.removeAccompanimentData(illumDocName);
                result = false;
            }
        }
        return result;
    }

    /**
     * Builds an XPath string literal for the given text, choosing quotes so the text
     * cannot terminate the literal.
     */
    private static String xpathLiteral(String text)
    {
        // Text without an apostrophe goes in single quotes; a null text becomes the literal 'null'
        // through string concatenation.
        if (text == null || text.indexOf('\'') < 0)
        {
            return "'" + text + "'";
        }
        // Example: O'Brien has an apostrophe but no double quote, so it becomes "O'Brien".
        if (text.indexOf('"') < 0)
        {
            return "\"" + text + "\"";
        }
        // With both quote kinds, each apostrophe splits the literal: a'b"c becomes concat('a',
        // "'", 'b"c').
        return "concat('" + text.replace("'", "', \"'\", '") + "')";
    }

    @Action(name = "IlluminatorDocument",
            icon = "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorDocument.png")
    @Outputs(names = "Output", types = VariantDataTypes.XML)
    @MimicLegacyConfiguration(actionClass = IlluminatorDocument.class)
    public static void document(
            IActionInstance action,
            @Input(name = "StartDate") Calendar start,
            @Input(name = "EndDate") Calendar end,
            @Input(name = "ColumnSpecifications", asRef = true) XMLDataType columnSpec)
            throws InvalidVariableException, DataConversionException
    {
        // For an action named Doc1 the output variable is "Doc1.Output", which is the name later
        // actions pass as their document input.
        String name = action.getName() + ".Output";
        boolean legacy = action.isLegacy();
        IllumDocAccompanimentData illumDoc = new IllumDocAccompanimentData(name, legacy);
        illumDoc.createDocument(start, end, columnSpec, action);
        // The same object is stored as accompaniment data and as the Output variable, so
        // testForAccompanimentData in later actions finds both and takes the delegating path.
        action.setAccompanimentData(illumDoc, true);
        action.getTransactionInstance().setVariable(new VariableName(action.getName(), "Output"), illumDoc, true);

        //Outputs
        String sdName = action.getName() + ".StartDate";
        // Only Output is declared in @Outputs; StartDate and EndDate are set here at run time as
        // meta variables tied to illumDoc, named "<action>.StartDate" and "<action>.EndDate" and
        // wrapping the input calendars.
        action.setActionResult("StartDate", new IllumDocMetaVariantData(illumDoc, IllumDocMetaType.StartDate, sdName,
                new VariantData(start)));
        String edName = action.getName() + ".EndDate";
        action.setActionResult("EndDate", new IllumDocMetaVariantData(illumDoc, IllumDocMetaType.EndDate, edName,
                new VariantData(end)));
    }

    @Action(name = "IlluminatorRowset",
            icon = "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorRowset.png")
    @MimicLegacyConfiguration(actionClass = IlluminatorRowset.class)
    public static void rowset(IActionInstance action, @Input(name = ILLUM_DOC_LABLE ) String illumDocName)
            throws InvalidVariableException, DataConversionException
    {
        if (testForAccompanimentData(action, illumDocName))
        {
            IllumDocAccompanimentData illumDoc =
                    (IllumDocAccompanimentData) action.getAccompanimentData(illumDocName);

            illumDoc.addRowset(action);
        }
        else
        {
            // Fallback: the variable is read as XML, a Rowset element is appended to its Document,
            // and the Document is stored back as a new VariantData under the same name.
            Document doc = action.getFullyQualifiedVariable(illumDocName, true).xmlValue().getDocument();
            // add a Rowset element
            IllumXmlUtilities.addRowset(doc);                // add to the Document
            action.getTransactionInstance().setVariable(new VariableName(illumDocName), new
                    VariantData(doc), true);
        }
    }

    @Action(name = "IlluminatorColumn",
            icon = "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorColumn.png")
    @MimicLegacyConfiguration(actionClass = IlluminatorColumn.class)
    public static void column(
            IActionInstance action,
            @Input(name = ILLUM_DOC_LABLE) String illumDocName,
            @Input(name = "Name") String name,
            @Input(name = "Description") String desc,
            @Input(name = "SQLDataType") int type,
            @Input(name = "MinRange") double min,
            @Input(name = "MaxRange") double max)
            throws InvalidVariableException, DataConversionException
    {
        if (testForAccompanimentData(action, illumDocName))
        {
            IllumDocAccompanimentData illumDoc =
                    (IllumDocAccompanimentData) action.getAccompanimentData(illumDocName);

            // The accompaniment path takes a VariantDataTypes converted from the SQL type code,
            // while the fallback below passes the raw int to addMetaDataItem.
            VariantDataTypes t = VariantDataTypes.getTypeFromSqlType(type);
            illumDoc.addColumn(name, desc, t, min, max, action);
        }
        else
        {
            VariantData value = action.getFullyQualifiedVariable(illumDocName, true);
            Document doc = value.xmlValue().getDocument();
            Element eRowsets = doc.getDocumentElement();
            Element eRowset = null;
            // There is no break, so eRowset ends as the last Rowset child of the root, and the
            // column goes to the most recently added rowset.
            for (Node nChild = eRowsets.getFirstChild(); nChild != null; nChild = nChild.getNextSibling())
            {
                if ((nChild.getNodeType() == Node.ELEMENT_NODE) &&
                        (nChild.getNodeName().equals("Rowset")) )
                {
                    eRowset = (Element)nChild;
                }
            }
            // A document without any Rowset gets one, so a column can be declared before any
            // rowset action has run.
            if (eRowset == null)
            {
                // add a Rowset element
                eRowset = IllumXmlUtilities.addRowset(doc);
            }
            IllumXmlUtilities.addMetaDataItem(doc, eRowset, name, desc, type, min, max);
            action.getTransactionInstance().setVariable(new VariableName(illumDocName), new
                    VariantData(doc), true);
        }
    }

    public static void rowInit(IActionInstance action, @Input(name = ILLUM_DOC_LABLE) String illumDocName) throws DataConversionException, InvalidVariableException {
        if (testForAccompanimentData(action, illumDocName)) {
            IllumDocAccompanimentData illumDoc = (IllumDocAccompanimentData) action.getAccompanimentData(illumDocName);
            List<String> columns = illumDoc.getColumnNames();
            // A null column list from the wrapper adds nothing.
            if (columns != null) {
                for (String column : columns) {
                    if (!action.containsActionVariable(column)) {
                        action.setActionResult(column, new VariantData());
                    }
                }
            }
        } else {
            // Without a wrapper, results are declared only when the variable exists and holds XML;
            // otherwise the method returns without adding anything or throwing.
            if (action.getTransactionInstance().containsVariable(illumDocName)) {
                VariantData value = action.getFullyQualifiedVariable(illumDocName, true);
                if (value != null && value.getType() == VariantDataTypes.XML) {
                    NodeList columnNodes = IllumXmlUtilities.getColumnListFromDocument(value.xmlValue().getDocument());
                    for (int i = 0; i < columnNodes.getLength(); i++) {
                        Node colNode = columnNodes.item(i);
                        if (colNode != null && colNode.getNodeType() == Node.ELEMENT_NODE) {
                            NamedNodeMap attribs = colNode.getAttributes();
                            String columnName = null;
                            // Column elements lacking a Name attribute are skipped.
                            Node attrib = attribs.getNamedItem("Name");
                            if (attrib != null && attrib.getNodeType() == Node.ATTRIBUTE_NODE) {
                                Attr attr = (Attr) attrib;
                                columnName = attr.getValue();
                                if (!action.containsActionVariable(columnName)) {
                                    action.setActionResult(columnName, new VariantData());
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    @Action(name = "IlluminatorRow",
            icon = "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorRow.png")
    @ActionInitialization(initializeMethod = "rowInit")
    @MimicLegacyConfiguration(actionClass = IlluminatorRow.class)
    public static boolean row(
            IActionInstance action,
            @Input(name = ILLUM_DOC_LABLE) String illumDocName)
            throws DataConversionException, InvalidVariableException
    {
        // Stays false only on the fallback path when the variable's Document is null.
        boolean succeeded = false;
        if (testForAccompanimentData(action, illumDocName))
        {
            IllumDocAccompanimentData illumDoc =
                    (IllumDocAccompanimentData) action.getAccompanimentData(illumDocName);
            // The whole action variable map is handed over; addRow takes the column values from
            // it.
            Map<VariableName, VariantData> values = action.getActionVariableMap();
            illumDoc.addRow(values, action);
            succeeded = true;
        }
        else
        {
            VariantData vd = action.getFullyQualifiedVariable(illumDocName, true);
            Document doc = vd.xmlValue().getDocument();
            // The TreeMap gives a type lookup by column name but iterates in sorted order, so
            // columnOrder separately keeps the order the columns appear in the document.
            Map<String, VariantDataTypes> columns = new TreeMap<String, VariantDataTypes>();
            List<String> columnOrder = new ArrayList<String>();
            NodeList columnNodes = IllumXmlUtilities.getColumnListFromDocument(doc);
            for (int i = 0; i < columnNodes.getLength(); i++)
            {
                Node colNode = columnNodes.item(i);
                if (colNode != null && colNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    NamedNodeMap attribs = colNode.getAttributes();
                    String columnName = null;
                    VariantDataTypes type = null;

                    // Get the Name
                    Node attrib = attribs.getNamedItem("Name");
                    if (attrib != null && attrib.getNodeType() == Node.ATTRIBUTE_NODE) {
                        Attr attr = (Attr) attrib;
                        columnName = attr.getValue();
                    }

                    // Get the SQL data type
                    attrib = attribs.getNamedItem("SQLDataType");
                    if (columnName != null && attrib != null &&
                            attrib.getNodeType() == Node.ATTRIBUTE_NODE)
                    {
                        Attr attr = (Attr) attrib;
                        // A non-numeric SQLDataType attribute makes Integer.parseInt throw
                        // NumberFormatException, which is not caught here and leaves row.
                        type = VariantDataTypes.getTypeFromSqlType(Integer.parseInt(attr
                                .getValue()));
                    }
                    // A column is used only if it has both a Name and an SQLDataType; otherwise it
                    // is left out of both the map and the order list.
                    if (columnName != null && type != null) {
                        columns.put(columnName, type);
                        columnOrder.add(columnName);
                    }
                }
            }
            if (doc != null)
            {
                // Get the Rowset, or make a new one
                Element eRowsets = doc.getDocumentElement();
                Element eRowset = null;
                // As in column, the loop keeps the last Rowset, so the row goes to the most recent
                // rowset; one is created if none exists.
                for (Node nChild = eRowsets.getFirstChild(); nChild != null; nChild = nChild.getNextSibling())
                {
                    if ((nChild.getNodeType() == Node.ELEMENT_NODE) &&
                            (nChild.getNodeName().equals("Rowset")) )
                    {
                        eRowset = (Element)nChild;
                    }
                }
                if (eRowset == null)
                {
                    // add a Rowset element
                    eRowset = IllumXmlUtilities.addRowset(doc);
                }

                // Make a new row.
                Element row = IllumXmlUtilities.addRow(doc, eRowset);
                Map<VariableName, VariantData> values = action.getActionVariableMap();
                // A null variable map is replaced by an empty one before it is passed to
                // addRowData.
                if (values == null) {
                    values = new HashMap<VariableName, VariantData>();
                }
                // This is the same static helper the wrapper class exposes; it fills the new row
                // from the values, using the column types and order found above.
                IllumDocAccompanimentData.addRowData(doc, row, values, columns, columnOrder,
                        action.getName(), action.isLegacy(), action);
                succeeded = true;
            }
            // The Document is stored back whether or not a row was added.
            action.getTransactionInstance().setVariable(new VariableName(illumDocName), new
                    VariantData(doc), true);
        }
        return succeeded;
    }

    @Action(name = "IlluminatorDataItem",
            icon = "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorDataItem.png")
    @MimicLegacyConfiguration(actionClass = IlluminatorDataItem.class)
    public static void dataItem(IActionInstance action,
                                @Input(name = ILLUM_DOC_LABLE) String illumDocName, @Input(name = "Name") String name, @Input(name = "Value") String value) throws InvalidVariableException, DataConversionException {
        if (testForAccompanimentData(action, illumDocName))
        {
            IllumDocAccompanimentData illumDoc =
                    (IllumDocAccompanimentData) action.getAccompanimentData(illumDocName);
            illumDoc.addDataItem(name, value, action);
        }
        else
        {
            Document doc = action.getFullyQualifiedVariable(illumDocName, true).xmlValue().getDocument();
            if (doc != null)
            {
                // Get the first Rowset
                Element eRowsets = doc.getDocumentElement();
                Element eRowset = null;
                // Unlike column and row, this loop stops at the first Rowset.
                for (Node nChild = eRowsets.getFirstChild(); nChild != null; nChild = nChild.getNextSibling())
                {
                    if ((nChild.getNodeType() == Node.ELEMENT_NODE) &&
                            (nChild.getNodeName().equals("Rowset")) )
                    {
                        eRowset = (Element)nChild;
                        break;
                    }
                }
                Element eRow = null;
                if (eRowset != null)
                {
                    // There is no break here, so eRow ends as the last Row of that rowset, and the
                    // item is written to the most recently added row.
                    for (Node nRowChild = eRowset.getFirstChild(); nRowChild != null; nRowChild
                            = nRowChild.getNextSibling())
                    {
                        if ((nRowChild.getNodeType() == Node.ELEMENT_NODE) &&
                                (nRowChild.getNodeName().equals("Row")) )
                        {
                            eRow = (Element)nRowChild;
                        }
                    }
                }
                // With no Rowset or no Row, the document is left unchanged but is still stored
                // back below.
                if (eRow != null)
                {
                    try
                    {
                        String elementName;
                        // The name is first XML-encoded; if the result is still not a valid
                        // element name, a positional name is substituted.
                        elementName = LHUtilFunctions.xmlEncodeName(name);
                        if (!XMLChar.isValidName(elementName))
                        {
                            NodeList siblings = eRow.getChildNodes();
                            int colIdx = 0;
                            if (siblings != null)
                            {
                                // The count covers all child nodes of the row, text nodes
                                // included; with 3 children the substitute name is "col4".
                                colIdx = siblings.getLength();
                            }
                            elementName = "col" + (colIdx+1);
                            StringBuffer buf = new StringBuffer();
                            buf.append("Substituting invalid column ").append(name )
                                    .append(" with ").append(elementName);
                            action.log(LogLevel.WARN, buf.toString());
                        }

                        // find an existing item
                        Element eItem = null;
                        // An existing element with the same name is reused, so calling this again
                        // for one name overwrites the value instead of adding a second element.
                        for (Node nItem = eRow.getFirstChild(); nItem != null; nItem = nItem.getNextSibling())
                        {
                            if ( (nItem.getNodeType() == Node.ELEMENT_NODE) &&
                                    (nItem.getNodeName().equals(elementName)) )
                            {
                                eItem = (Element)nItem;
                                break;
                            }
                        }
                        if (eItem == null)
                        {
                            // if not found then create a new one.
                            eItem = doc.createElement(elementName);
                            eRow.appendChild(eItem);
                        }
                        // A null value leaves the item as it is, whether it was found or newly
                        // created empty.
                        if (value != null)
                        {
                            // remove any existing data
                            NodeList dataChildren = eItem.getChildNodes();
                            // The children are removed from the end because getChildNodes returns
                            // a live list that shrinks as nodes are removed.
                            for (int i = dataChildren.getLength()-1; i >= 0; i--)
                            {
                                eItem.removeChild( dataChildren.item(i) );
                            }
                            // check for 'bad' data and replace it
                            if (value.equals(Integer.toString(Integer.MIN_VALUE)))
                            {
                                boolean isIntColType = false;
                                // The lookup uses the original name, not the encoded or
                                // substituted element name, and searches the Columns of the last
                                // Rowset. xpathLiteral stops quotes in the name from breaking the
                                // expression.
                                String expr = "/Rowsets/Rowset[last()]/Columns/Column[@Name = "+
                                        xpathLiteral(name) + "]/@" + "SQLDataType";
                                Node typeNode = XMLHandler.selectSingleNode(doc, expr);
                                if (typeNode != null)
                                {
                                    try
                                    {
                                        int type = Integer.parseInt(typeNode.getNodeValue());
                                        if (type == VariantDataTypes.INTEGER.getSqlType())
                                        {
                                            isIntColType = true;
                                        }
                                    }
                                    catch (NumberFormatException e)
                                    {
                                        // An unparsable type is logged, and the value is kept
                                        // unchanged.
                                        action.log(LogLevel.ERROR, "Invalid SQL Type", e);
                                    }
                                }
                                if (isIntColType)
                                {
                                    value = "NA";
                                }
                            }
                            // append the new data
                            Text eText = doc.createTextNode(value);
                            eItem.appendChild(eText);
                        }
                    }
                    catch (Exception ex)
                    {
                        // Any failure while writing the item is logged as a warning and not
                        // rethrown, so the document is still stored back.
                        action.log(LogLevel.WARN, ex.getMessage());
                    }
                }
            }
            action.getTransactionInstance().setVariable(new
                    VariableName(illumDocName), new VariantData(doc), true);
        }
    }

    @Action(name = "IlluminatorFatalError",
            icon = "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorFatalError.png")
    @MimicLegacyConfiguration(actionClass = IlluminatorFatalError.class)
    public static void fatalError(IActionInstance action,
                                  @Input(name = ILLUM_DOC_LABLE) String illumDocName, @Input(name = "Message") String message) throws InvalidVariableException, DataConversionException {
        if (testForAccompanimentData(action, illumDocName))
        {
            IllumDocAccompanimentData illumDoc =
                    (IllumDocAccompanimentData) action.getAccompanimentData(illumDocName);
            illumDoc.addFatal(message, action);
        }
        else
        {
            // Fallback: the fatal error is added to the variable's XML Document, which is then
            // stored back under the same name.
            Document doc = action.getFullyQualifiedVariable(illumDocName, true).xmlValue().getDocument();
            IllumXmlUtilities.addFatalError(doc, message);
            action.getTransactionInstance().setVariable(new
                    VariableName(illumDocName), new VariantData(doc), true);
        }
    }

    @Action(name = "IlluminatorMessage",
            icon = "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorMessage.png")
    @MimicLegacyConfiguration(actionClass = IlluminatorMessage.class)
    public static void message(IActionInstance action,
                               @Input(name = ILLUM_DOC_LABLE) String illumDocName, @Input(name = "Message") String message) throws InvalidVariableException, DataConversionException {
        if (testForAccompanimentData(action, illumDocName))
        {
            IllumDocAccompanimentData illumDoc =
                    (IllumDocAccompanimentData) action.getAccompanimentData(illumDocName);
            illumDoc.addMessage(message, action);
        }
        else
        {
            // Fallback: the message is added to the variable's XML Document, which is then stored
            // back under the same name.
            Document doc = action.getFullyQualifiedVariable(illumDocName, true).xmlValue().getDocument();
            IllumXmlUtilities.addMessage(doc, message);
            action.getTransactionInstance().setVariable(new
                    VariableName(illumDocName), new VariantData(doc), true);
        }
    }
}
