/*
 * Builds and edits an XML result document made of rowsets, column metadata and rows, and keeps it
 * as the XML value of a named variant. createDocument starts a new document and defines columns
 * from a column specification. addRowset, addColumn, addRow and addDataItem then append to the
 * current rowset and row, which are cached in fields along with a column-type map and a column
 * order list. When those caches are null, buildMembers rebuilds them by scanning the document.
 * Most mutators convert the value to XML first and call markChanged last, so the cached string is
 * dropped and the next read serializes the edited DOM.
 */
package com.sap.xmii.bls.executables.actions.illuminator;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.bls.sdk.IAccompanimentData;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.ReferenceVariable;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xml.utils.XMLChar;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Accompanying data that builds an Illuminator document with dynamic rowsets and columns
 * 
 * 
 */
public class IllumDocAccompanimentData extends NamedVariantData implements IAccompanimentData, ReferenceVariable
{
    private static final Logger LOG = new Logger(IllumDocAccompanimentData.class, LogCategory.XACUTE);    
    private static final long serialVersionUID = 1L;

    /**
     * Fixed identifier that getUniqueId returns for every instance.
     */
    public static final String ID = "75E01459-A248-4d62-887E-227BAF69A83F";

    /**
     * Matches every ContextItem under any ColumnSpecifications element in the spec; createDocument
     * turns each match into one column.
     */
    private final static String CONTEXT_ITEM_XPATH = "//ColumnSpecifications/ContextItem";

    /**
     * Starts true. clearInternals clears it when a new value is set, and addRowset clears it on
     * its first call. Only the first addRowset after construction or cloning can therefore skip
     * creating a rowset.
     */
    private boolean firstRowsetCall = true; // used to keep from making an unused rowset for the first one created after setting data

    /**
     * When true, long columns are stored as integer columns, and missing or failed numeric values
     * are written as "0" instead of "NA" or "---".
     */
    private final boolean legacy;

    /**
     * Copies the content into a new instance under newName. The XML value is used when present and
     * the string value otherwise. The first-rowset flag is carried over, and the cached rowset,
     * row and columns are then rebuilt from the copied content. A DataConversionException is
     * swallowed: the result is null if the constructor threw, or the partly filled copy if a later
     * step threw.
     */
    @Override
    public NamedVariantData cloneNamed(final String newName)
    {
        IllumDocAccompanimentData doc = null;
        try
        {
            doc = new IllumDocAccompanimentData(newName, this.legacy);
            XMLDataType xml = this.xmlValue();
            if (xml != null)
            {
                String str = xml.getFormattedContent();
                doc.setValue(str);
                doc.setValue(xml);
            }
            else
            {
                String str = this.stringValue();
                doc.setValue(str);
            }

            // The flag is copied before buildMembers so the copy's next addRowset acts as the
            // source's would.
            doc.firstRowsetCall = this.firstRowsetCall;
            doc.buildMembers();
        }
        catch (DataConversionException e)
        {
        }
        return doc;
    }

    /**
     * Constructor
     * @param name
     * @param isLegacy
     * @throws DataConversionException
     */
    public IllumDocAccompanimentData(String name, boolean isLegacy) throws DataConversionException
    {
        // The variant is typed as XML from the start, and legacy is fixed for the object's
        // lifetime.
        super(name, VariantDataTypes.XML);
        this.legacy = isLegacy;
    }

    // rowset that new rows and columns are added to
    private Element currentRowset;

    /**
     * Row that addDataItem writes into. It is set by addRow or found by buildMembers as the last
     * Row of the current rowset, and addRowset resets it to null.
     */
    private Element currentRow;

    /**
     * Maps each column name to its data type for the current rowset. It stays null until a column
     * is added or buildMembers reads Column definitions from the document.
     */
    private Map<String, VariantDataTypes> columns;

    /**
     * Column names in definition order. addRowData follows this order, so it fixes the order of
     * the child elements in each row.
     */
    private List<String> order;

    /**
     * Create a new XML doc object.  This must be called before any data can be added.
     * @param start
     * @param end
     * @param columnSpec
     * @param logger
     */
    public void createDocument(Calendar start, Calendar end, XMLDataType columnSpec, ILogWriter logger)
    {
        // Builds the basic document from start and end and installs it as this variant's XML
        // value, replacing any earlier content.
        Document doc = IllumXmlUtilities.createBasicDocument(start, end);
        this.xmlVal = new XMLDataType(doc,true, false);

        try
        {
            // The XPath cache is invalidated before the query. If nothing comes back, it is
            // invalidated again and the query retried, so a stale cached result cannot hide the
            // spec's ContextItem elements.
            columnSpec.InvalidateXPathCache();
            NodeList nodes = columnSpec.selectNodes(CONTEXT_ITEM_XPATH); 
            if ((nodes == null) || ((nodes != null) && (nodes.getLength() == 0)))
            {
                if (LOG.isDebugEnabled())
                    LOG.debug("createDocument: invalidating cache, trying lookup again");
                columnSpec.InvalidateXPathCache();
                nodes = columnSpec.selectNodes(CONTEXT_ITEM_XPATH); 
            }

            // columnSpecSize stays 0 when the query returns null or an empty list. Control then
            // goes to the logging branch, and no rowset or column is added.
            int columnSpecSize = 0;
            if (nodes != null)
                columnSpecSize = nodes.getLength();
            if (columnSpecSize > 0)
            {
                // One rowset is opened before the loop, so every column from the spec goes into
                // the same rowset.
                this.addRowset(logger);
                for (int i = 0; i < columnSpecSize; ++i)
                {
                    Node node = nodes.item(i);
                    // Only ContextItem element nodes become columns; any other node returned by
                    // the query is skipped.
                    if ((node.getNodeType() == Node.ELEMENT_NODE) && (node.getNodeName().equals("ContextItem"))) // already did xpath query
                    {
                        Element elem = (Element)node;
                        // Each ContextItem supplies Name, Description, MinRange and MaxRange. The
                        // schema type of its Value child chooses the column type.
                        String name = XMLHandler.getElementValueByTagName(elem,"Name");
                        String desc = XMLHandler.getElementValueByTagName(elem,"Description");
                        double min = XMLHandler.getDoubleElementValueByTagName(elem,"MinRange");
                        double max = XMLHandler.getDoubleElementValueByTagName(elem,"MaxRange");
                        Element valElem = XMLHandler.getElementByTagName(elem,"Value");
                        // For example, in legacy mode a Value typed "long" is rewritten to
                        // "Integer" and so maps to an INTEGER column.
                        String typeStr = XMLHandler.getSchemaDataType(valElem);
                        // legacy documents hold integers instead of longs
                        if (legacy && typeStr.equals("long"))
                            typeStr = "Integer";
                        VariantDataTypes type = VariantDataTypes.getTypeFromSchema(typeStr);

                        // addColumn writes the metadata item into the current rowset and records
                        // the name and type in columns and order.
                        this.addColumn(name, desc, type, min, max,logger);
                    }
                }
            }
            else
            {
                LOG.info("createDocument: nodes were null or of 0 length.  will not build a rowset or column list");
                if (LOG.isDebugEnabled())
                    LOG.debug("createDocument: columnSpec " + columnSpec);
            }
        }
        catch (Exception e)
        {
            // log the exception but continue on
            LOG.error("createDocument error", e);
        }
    }

    /**
     * Adds a rowset to the document, unless this is the first call and the document already has one.
     * @param logger
     * @throws DataConversionException if the data conversion failed for one reason or another
     */
    public void addRowset(ILogWriter logger) throws DataConversionException
    {
        // Makes sure the value is held as XML, so that xmlVal's document exists and can be edited.
        this.convertTo(VariantDataTypes.XML, true);
        // If the document has no rowset yet, the first-call shortcut is switched off so a rowset
        // is always created.
        Element firstRowset = IllumXmlUtilities.getFirstRowsetFromDocument(xmlVal.getDocument());
        if (firstRowset == null)
            firstRowsetCall = false;

        // Example: on the first call after construction, with a document that already holds a
        // rowset, the flag goes false and nothing is added. currentRowset is not set on this path.
        if (firstRowsetCall == true)
            firstRowsetCall = false;
        else
        {
            // The new rowset becomes current. The row, the column map and the order are cleared
            // because they describe the previous rowset; addColumn or buildMembers fills them
            // again.
            this.currentRowset = IllumXmlUtilities.addRowset(xmlVal.getDocument());
            this.currentRow = null;
            this.columns = null; // clear out any previous marks
            this.order = null;
            this.markChanged();
        }
    }

    /**
     * Adds a column definition to the current rowset.
     * @param name
     * @param desc
     * @param type
     * @param min
     * @param max
     * @param logger
     * @throws DataConversionException if the data conversion failed for one reason or another
     */
    public void addColumn(String name, String desc, VariantDataTypes type, double min, double max, ILogWriter logger) throws DataConversionException
    {
        // If there is no current rowset, one is added first, so this method can be called without
        // a prior addRowset.
        this.convertTo(VariantDataTypes.XML, true);
        if (this.currentRowset == null) // user didn't do an addRowset first - do it for them
            this.addRowset(logger);
        if (legacy && (type == VariantDataTypes.LONG) ) // legacy documents hold integers instead of longs
            type = VariantDataTypes.INTEGER;
        // The column metadata, with the type's SQL code, goes into the current rowset. The same
        // name and type are cached so addRow and addDataItem can use them without parsing the
        // document again.
        IllumXmlUtilities.addMetaDataItem(xmlVal.getDocument(), this.currentRowset, name, desc, type.getSqlType(), min, max);
        this.addColumnDef(name, type);
        this.markChanged();
    }

    /**
     * Records a column's type and position.
     * @param name
     * @param type
     */
    private void addColumnDef(String name, VariantDataTypes type)
    {
        // Both collections are created on first use. put replaces the type of a repeated name, but
        // add appends the name again; a duplicate name therefore yields two elements per row, both
        // using the later type.
        if (this.columns == null)
            this.columns = new HashMap<String, VariantDataTypes>();
        this.columns.put(name, type);
        if (this.order == null)
            this.order = new ArrayList<String>();
        this.order.add(name);
    }

    /**
     * Appends one element per column to the row, filled from the given values.
     * @param doc
     * @param row
     * @param values
     * @param columnTypesByName
     * @param order
     * @param actionName
     * @param legacy
     * @param logger
     */
    public static void addRowData(Document doc, Element row, Map<VariableName,VariantData> values, Map<String, VariantDataTypes> columnTypesByName, List<String> order, String actionName, boolean legacy, ILogWriter logger)
    {
        // When columnTypesByName is null the row gets no children. Otherwise, order decides which
        // elements are created and in what sequence, and the map supplies each column's type.
        if (columnTypesByName != null)
        {
            for (String column : order)
            {
                // The element name is the XML-encoded column name. The lookup key in values pairs
                // actionName with the unencoded column name.
                String name = LHUtilFunctions.xmlEncodeName(column);
                VariableName varName = new VariableName(actionName, column);
                Element eItem = doc.createElement(name);
                row.appendChild(eItem);
                // A column missing from values still gets its element, but no branch sets a value,
                // so the element stays empty.
                if (values.containsKey(varName))
                {
                    VariantDataTypes type = columnTypesByName.get(column);
                    String value = null;
                    VariantData val = values.get(varName);
                    // A value that is present but null, or holds null, goes to the default branch
                    // further down.
                    if ((val != null) && (!val.isNull()))
                    {
                        try
                        {
                            switch (type)
                            {
                                // Integer columns: a value not already LONG, INTEGER, SHORT or
                                // BYTE is converted to LONG in place through changePrimaryType.
                                // Integer.MIN_VALUE is written as "NA". For example, a LONG
                                // holding -2147483648 produces "NA", and 42 produces "42".
                                case INTEGER:
                                case LONG:
                                    if (!val.isNull())
                                    {
                                        if ((val.getType() != VariantDataTypes.LONG) &&
                                            (val.getType() != VariantDataTypes.INTEGER) &&
                                            (val.getType() != VariantDataTypes.SHORT) &&
                                            (val.getType() != VariantDataTypes.BYTE))
                                        {
                                            long v = 0;
                                            if (val.changePrimaryType(VariantDataTypes.LONG, false) && !val.isNull())
                                            {
                                                v = val.longValue();
                                                if (v != Integer.MIN_VALUE)
                                                    value = Long.toString(v);
                                                else
                                                    value = "NA";
                                            }
                                        }
                                        else
                                        {
                                            long v = val.longValue();
                                            if (v != Integer.MIN_VALUE)
                                                value = Long.toString(v);
                                            else
                                                value = "NA";
                                        }
                                    }
                                    // If conversion failed or gave null, legacy writes "0" and the
                                    // other mode writes "NA".
                                    if (value == null)
                                    {
                                        if (legacy)
                                            value = "0";
                                        else 
                                            value = "NA";

                                    }
                                    break;
                                // Double.toString gives "NaN" for NaN, which becomes "NA". Legacy
                                // writes zero as "0" instead of "0.0". For example, 2.5 produces
                                // "2.5".
                                case DOUBLE:
                                    if (!val.isNull())
                                    {
                                        double v = val.doubleValue();
                                        value = Double.toString(v);
                                    }
                                    else
                                        value = "NA";
                                    if (value.equals("NaN"))
                                        value = "NA";
                                    if (legacy && value.equals("0.0"))
                                        value = "0";
                                    break;
                                case STRING:
                                    if (!val.isNull())
                                    {
                                        // Outside legacy mode, a DOUBLE or FLOAT zero is written
                                        // as "0.0" rather than the variant's own string form.
                                        // Every other value uses stringValue.
                                        if (!legacy && (val.getType() == VariantDataTypes.DOUBLE || val.getType() == VariantDataTypes.FLOAT) && val.doubleValue() == 0.0)
                                            value = "0.0";
                                        if (value == null)
                                            value = val.stringValue();
                                    }
                                    else
                                        value = "---";
                                    break;
                                // In legacy mode, a CALENDAR value is formatted directly, and a
                                // value that is neither calendar nor string is replaced by the
                                // current time. Strings, and all values outside legacy mode, are
                                // converted to CALENDAR in place. A null or empty result becomes
                                // "TimeUnavailable".
                                case CALENDAR:
                                    if (!val.isNull())
                                    {
                                        if (legacy)
                                        {
                                            if (val.getType() == VariantDataTypes.CALENDAR)
                                            {
                                                Calendar v = val.calendarValue();
                                                value = ConversionUtil.calendarToString(v);
                                            }
                                            else if (val.getType() != VariantDataTypes.STRING) // strings are converted below
                                                value = VariantData.now().stringValue();
                                        }
                                        if ((value == null) && val.changePrimaryType(VariantDataTypes.CALENDAR, false) && !val.isNull())
                                        {
                                            Calendar v = val.calendarValue();
                                            value = ConversionUtil.calendarToString(v);
                                        }
                                    }
                                    else
                                        value = "TimeUnavailable";
                                    if ((value == null) || (value.equals("")))
                                        value = "TimeUnavailable";
                                    break;
                                // Types other than the four handled above are written as the
                                // variant's string form, after a warning.
                                default:
                                    logger.log(LogLevel.WARN, "Column '" + column + "', has a non standard illum doc type: " + type.getName());
                                    value = val.stringValue();
                                    break;
                            }
                        }
                        catch (Exception e)
                        {
                            // On any exception, numeric columns fall back to "0" in legacy mode or
                            // "NA" otherwise. Other columns fall back to the raw string form, and
                            // to "---" if that conversion also throws.
                            logger.log(LogLevel.WARN, "The value for column '" + column + "' was the wrong type." );
                            try
                            {
                                if (type == VariantDataTypes.LONG || type == VariantDataTypes.INTEGER || type == VariantDataTypes.DOUBLE)
                                    if (legacy)
                                        value = "0";
                                    else 
                                        value = "NA";
                                else
                                    value = val.stringValue();
                            }
                            catch (DataConversionException ex)
                            {
                                value = "---";
                            }
                        }
                    }
                    else // no value, use the default
                    {
                        // Default texts for null values: for example, an INTEGER column gives
                        // "---" outside legacy mode, a DOUBLE gives "NA", a CALENDAR always gives
                        // "TimeUnavailable", and legacy numeric columns give "0".
                        try
                        {
                            switch (type)
                            {
                                case INTEGER:
                                case LONG:
                                    if (legacy) value = "0";
                                    else 
                                        value = "---";
                                    break;
                                case DOUBLE:
                                    if (legacy) value = "0";
                                    else 
                                        value = "NA";
                                    break;
                                case STRING:
                                    if (legacy)
                                    {
                                        // In legacy mode, a null STRING column gets
                                        // "TimeUnavailable" only when the variant itself is typed
                                        // CALENDAR, and "---" otherwise.
                                        if ((val == null) || (val.getType() != VariantDataTypes.CALENDAR))
                                            value = "---";
                                        else 
                                            value = "TimeUnavailable";
                                    }
                                    else
                                        value = "---";
                                    break;
                                case CALENDAR:
                                    if (legacy)
                                        value = "TimeUnavailable";
                                    else
                                        value = "TimeUnavailable";
                                    break;
                                default:
                                    logger.log(LogLevel.WARN, "Column '" + column + "', has a non standard illum doc type: " + type.getName());
                                    value = val.stringValue();
                                    break;
                            }
                        }
                        catch (Exception e)
                        {
                            logger.log(LogLevel.WARN, "The value for column '" + column + "' was the wrong type." );
                            try
                            {
                                value = val.stringValue();
                            }
                            catch (DataConversionException ex)
                            {
                                value = "---";
                            }
                        }
                    }


                    // A text node is appended only when a value was chosen; otherwise the element
                    // added earlier stays empty.
                    if (value != null)
                    {
                        Text eText = doc.createTextNode(value);
                        eItem.appendChild(eText);
                    }
                }
            }
        }
    }

    /**
     * Adds a row to the current rowset and fills it from the given values.
     * @param values
     * @param instance
     * @throws DataConversionException if the data conversion failed for one reason or another
     */
    public void addRow(Map<VariableName, VariantData> values, IActionInstance instance) throws DataConversionException
    {
        // XML conversion comes first so xmlVal's document is present for the row helpers.
        this.convertTo(VariantDataTypes.XML, true);
        // A null map is treated as empty. Since no column is found in it, every column element is
        // left empty.
        if (values == null) values = new HashMap<VariableName, VariantData>();
        // The action instance also serves as the log writer, both here and in addRowData.
        if (this.currentRowset == null)
            this.addRowset(instance); // no rowset, add one
        // The new row becomes current, so later addDataItem calls write into it.
        this.currentRow = IllumXmlUtilities.addRow(xmlVal.getDocument(), currentRowset);
        // The column cache is rebuilt from the document when missing, for example after addRowset
        // cleared it. Without columns the row gets no children.
        if ((this.columns == null) || (this.order == null))
            this.buildMembers();
        // Values are looked up by a VariableName made from the instance's name and each column
        // name.
        addRowData(xmlVal.getDocument(),currentRow, values, this.columns, this.order, instance.getName(), this.legacy, instance);
        this.markChanged();
    }

    /**
     * 
     * @return List of column names
     * @throws DataConversionException if the data conversion failed for one reason or another
     */
    public List<String> getColumnNames() throws DataConversionException
    {
        // Returns the cached order field itself, not a copy, so a caller that changes the list
        // changes the cached order. It is null when the document has no Column definitions.
        this.buildMembers();
        return this.order;
    }

    /**
     * Add a data element to the current row.
     * @param name Name of element to add.
     * @param value Value to assign to the element. 
     * @param logger 
     * @throws DataConversionException if the data conversion failed for one reason or another
     */
    public void addDataItem(String name, String value, ILogWriter logger) throws DataConversionException
    {
        // currentRow must already be set by addRow or buildMembers. Otherwise the exception thrown
        // below is caught and logged as a warning, and nothing is written.
        this.convertTo(VariantDataTypes.XML, true);
        try
        {
            String elementName = LHUtilFunctions.xmlEncodeName(name);

            // If the encoded name is still not a valid XML name, it is replaced by "col" plus one
            // more than the row's current child count. For example, a row with 3 children gets
            // "col4".
            if (!XMLChar.isValidName(elementName))
            {
                NodeList siblings = this.currentRow.getChildNodes();
                int colIdx = 0;
                if (siblings != null)
                    colIdx = siblings.getLength();
                ++colIdx;
                elementName = "col" + colIdx;

                if (logger.isLevelActive(LogLevel.WARN))
                    logger.log(LogLevel.WARN, "Substituting invalid column " + name + " with " + elementName);
            }

            // An existing child with the same element name is reused, so repeated calls for one
            // column overwrite it instead of adding a duplicate.
            Element dataElement = null;
            // find by name first
            NodeList children = this.currentRow.getChildNodes(); 
            for (int i = 0; i < children.getLength(); ++i)
            {
                Element child = null;
                Node node = children.item(i);
                if ((node != null) && (node.getNodeType() == Node.ELEMENT_NODE))
                    child = (Element)node;
                if ((child != null) && (elementName.equals(child.getNodeName())))
                {
                    dataElement = child;
                    break;
                }
            }
            if (dataElement == null)
            {
                dataElement = xmlVal.getDocument().createElement(elementName);
                this.currentRow.appendChild(dataElement);
            }

            // With a null value the element is created if needed, but its existing content is left
            // unchanged.
            if (value != null)
            {
                // clear out any old data
                NodeList dataChildren = dataElement.getChildNodes();
                // Children are removed from the end backwards so the indices stay valid while the
                // live NodeList shrinks.
                for (int i = dataChildren.getLength() - 1; i >= 0; --i)
                    dataElement.removeChild(dataChildren.item(i));

                // integer columns show the minimum integer value as NA
                this.buildMembers();
                // The type lookup uses the raw name, not the encoded element name. For example, an
                // INTEGER column given "-2147483648" is written as "NA".
                if ((this.columns != null) && (!this.columns.isEmpty()) && ((this.columns.get(name) == VariantDataTypes.INTEGER))
                        && (value.equals(Integer.toString(Integer.MIN_VALUE))))
                    value = "NA";

                Text eText = xmlVal.getDocument().createTextNode(value);
                dataElement.appendChild(eText);
            }
        }
        catch (Exception ex)
        {
            logger.log(LogLevel.WARN, ex.getMessage());
        }
        // markChanged runs even when the write above failed and was only logged.
        this.markChanged();
    }

    /**
     * Adds a FATAL tag to the illuminator document
     * 
     * @param message
     * @param logger
     * @throws DataConversionException if the data conversion failed for one reason or another
     */
    public void addFatal(String message, ILogWriter logger) throws DataConversionException
    {
        // Converts to XML first so the helper has a document to add the fatal entry to.
        this.convertTo(VariantDataTypes.XML, true);
        IllumXmlUtilities.addFatalError(xmlVal.getDocument(), message);
        this.markChanged();
    }

    /**
     * Adds a MESSAGE tag to the illuminator document
     * 
     * @param message
     * @param logger
     * @throws DataConversionException if the data conversion failed for one reason or another
     */
    public void addMessage(String message, ILogWriter logger) throws DataConversionException
    {
        // Converts to XML first so the helper has a document to add the message to.
        this.convertTo(VariantDataTypes.XML, true);
        IllumXmlUtilities.addMessage(xmlVal.getDocument(), message);
        this.markChanged();
    }

    /**
     * Set the start date in the illuminator document
     * @param start
     * @throws DataConversionException if the data conversion failed for one reason or another
     */
    public void setStartDate(Calendar start) throws DataConversionException
    {
        // Writes StartDate as an attribute of the root element, formatted by TimeUtil. With no
        // document or no root element, nothing changes and markChanged is skipped.
        this.convertTo(VariantDataTypes.XML, true);
        Document doc = xmlVal.getDocument();
        if (doc != null)
        {
            Element elem = doc.getDocumentElement();
            if (elem != null)
            {
                elem.setAttribute("StartDate", TimeUtil.calendarToString(start));
                this.markChanged();
            }
        }
    }

    /**
     * Set the end date in the illuminator document
     * @param end
     * @throws DataConversionException if the data conversion failed for one reason or another
     */
    public void setEndDate(Calendar end) throws DataConversionException
    {
        // Writes EndDate as an attribute of the root element, formatted by TimeUtil. With no
        // document or no root element, nothing changes and markChanged is skipped.
        this.convertTo(VariantDataTypes.XML, true);
        Document doc = xmlVal.getDocument();
        if (doc != null)
        {
            Element elem = doc.getDocumentElement();
            if (elem != null)
            {
                elem.setAttribute("EndDate", TimeUtil.calendarToString(end));
                this.markChanged();
            }
        }
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public String getUniqueId()
    {
        return ID;
    }

    // mark the object as xml to build off of
    private void markChanged()
    {
        // XML becomes the only valid representation and the cached string is dropped, so
        // stringValue serializes the edited DOM instead of returning stale text.
        this.initialType = VariantDataTypes.XML;
        this.types = VariantDataTypes.XML.getBitValue();
        this.strVal = null;
    }

    //fill in current rowset, current row and columns arrays based off of xml data.
    private void buildMembers() throws DataConversionException
    {
        // Only the cache fields that are still null are recomputed. An empty XML value leaves all
        // of them as they are.
        this.convertTo(VariantDataTypes.XML, true);
        if ((this.currentRowset == null) || (this.currentRow == null) || (this.columns == null)
                || (this.order == null))
        {
            try
            {
                XMLDataType data = this.xmlVal;
                if ((data != null) && (data.isEmpty() == false))
                {
                    Element docElem = data.getDocument().getDocumentElement();
                    if (this.currentRowset == null)
                    {
                        // The loop does not stop at the first match, so the last Rowset child of
                        // the root becomes current.
                        for (Node node = docElem.getFirstChild(); node != null; node = node
                                .getNextSibling())
                        {
                            if ((node.getNodeType() == Node.ELEMENT_NODE)
                                    && (node.getNodeName().equals("Rowset")))
                            {
                                this.currentRowset = (Element)node;
                            }
                        }
                    }

                    if ((this.currentRow == null) && (this.currentRowset != null))
                    {
                        // Likewise, the last Row of the current rowset becomes the current row.
                        for (Node node = this.currentRowset.getFirstChild(); node != null; node = node
                                .getNextSibling())
                        {
                            if ((node.getNodeType() == Node.ELEMENT_NODE)
                                    && (node.getNodeName().equals("Row")))
                            {
                                this.currentRow = (Element)node;
                            }
                        }
                    }

                    if ((this.columns == null) || (this.order == null))
                    {
                        // The map and the list are reset together so they are always rebuilt from
                        // the same Column definitions.
                        this.columns = null;
                        this.order = null;
                        NodeList rowsetColumnChildren = null;

                        // look at the columns of the current rowset first, otherwise at those of the whole document
                        if (this.currentRowset != null)
                            rowsetColumnChildren = this.currentRowset
                                    .getElementsByTagName("Columns");
                        // If the current rowset has no Columns descendants, the whole document is
                        // searched instead. With no current rowset, the document-wide search is
                        // used directly.
                        if (rowsetColumnChildren != null) // already a value
                        {
                            int length = rowsetColumnChildren.getLength();
                            if (length == 0)
                                rowsetColumnChildren = docElem.getElementsByTagName("Columns");
                        }
                        if (rowsetColumnChildren == null) // check again, we may have no rowsets yet but already have some columns
                            rowsetColumnChildren = docElem.getElementsByTagName("Columns");

                        NodeList columnDefs = null;
                        if (rowsetColumnChildren != null)
                        {
                            int length = rowsetColumnChildren.getLength();
                            // The loop stops once columnDefs is set, so only the first Columns
                            // element supplies the column definitions.
                            for (int i = 0; (i < length) && (columnDefs == null); ++i)
                            {
                                Node columnsNode = rowsetColumnChildren.item(i);
                                if ((columnsNode.getNodeType() == Node.ELEMENT_NODE)
                                        && (columnsNode.getNodeName().equals("Columns")))
                                {
                                    Element columnsElem = (Element)columnsNode;
                                    columnDefs = columnsElem.getElementsByTagName("Column");
                                }
                            }
                        }

                        if (columnDefs != null)
                        {
                            int colCount = columnDefs.getLength();
                            for (int i = 0; i < colCount; ++i)
                            {
                                Node node = columnDefs.item(i);
                                if ((node.getNodeType() == Node.ELEMENT_NODE)
                                        && (node.getNodeName().equals("Column")))
                                {
                                    Element elem = (Element)node;
                                    String name = elem.getAttribute("Name");
                                    // SQLDataType is parsed as an int. The catch only covers
                                    // DataConversionException, so a NumberFormatException from
                                    // parseInt reaches the caller.
                                    String typeStr = elem.getAttribute("SQLDataType");
                                    VariantDataTypes type = VariantDataTypes
                                            .getTypeFromSqlType(Integer.parseInt(typeStr));
                                    this.addColumnDef(name, type);
                                }
                            }
                        }
                    }
                }
            }
            catch (DataConversionException e)
            {
            }
        }
    }

    // clears out internals when the variant data is reset
    private void clearInternals()
    {
        // Setting firstRowsetCall to false means the next addRowset always creates a new rowset
        // for the replaced content.
        this.initialType = VariantDataTypes.XML;
        this.firstRowsetCall = false;
        this.currentRowset = null;
        this.currentRow = null;
        this.columns = null;
        this.order = null;
    }

    /**
     * Another IllumDocAccompanimentData is refused: false is returned and this one stays
     * unchanged. Any other value replaces the content, and the caches are rebuilt from it.
     */
    @Override
    public boolean setVariableValue(VariantData value) throws DataConversionException
    {
        boolean allow = false;
        if (value instanceof IllumDocAccompanimentData)
            allow = false;
        else
        {
            allow = true;
            this.setValue(value);
            this.clearInternals();
            this.buildMembers();
        }

        return allow;
    }

    // parses the string value into xml when no xml value is present yet
    @Override
    public XMLDataType xmlValue() throws DataConversionException
    {
        // If only the string form exists, it is parsed, and the XML bit is added to the type flags
        // so both forms count as valid.
        if ((this.xmlVal == null) && (this.strVal != null))
        {
            this.xmlVal = ConversionUtil.stringToXml(this.strVal);
            this.types |= VariantDataTypes.XML.getBitValue();
        }

        return super.xmlValue();
    }

    // converts to xml and rebuilds the members before serializing
    @Override
    public String stringValue() throws DataConversionException
    {
        // When the current type is not XML, the value is converted and the caches are cleared and
        // rebuilt, so the fields point into the new DOM before serialization.
        if (this.getType() != VariantDataTypes.XML)
        {
            this.convertTo(VariantDataTypes.XML, true);
            this.clearInternals();
            this.buildMembers();
        }
        return super.stringValue();
    }    
}
