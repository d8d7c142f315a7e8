/*
 * Walks a Rowsets-style DOM document and replays it as calls on an IDataConsumer, converting each
 * cell's text by its column's SQL type. print drives the path: it forwards FatalError and Message
 * text to the QueryData message store. Then, for each Rowset, it calls DatasetStart, hands column
 * MetaData to ProcessMetaData, emits each Row between DataBegin and DataEnd, closes with
 * DatasetEnd, and ends the whole document with QueryComplete. The metadata array, the type map and
 * the running row total are fields, so they carry over from one Rowset to the next and across
 * repeated print calls.
 */
package com.sap.xmii.Illuminator.xml;

import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.InlineXMLReader;
import com.sap.xmii.Illuminator.tools.builder.XMLBuilder;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocumentOutputEngine {
    private static final Logger LOG = new Logger(DocumentOutputEngine.class, LogCategory.ILLUMINATOR);
    /**
     * Receives every output call; when it is an XMLBuilder and the root is not Rowsets, the
     * document is handed to it whole instead of walked.
     */
    private IDataConsumer builder;
    private Document docObj;
    private String sNumberFormat;
    private DecimalFormat df;
    /**
     * Maximum number of Row elements to emit, counted against nTotalRows across all Rowsets of the
     * document, not per Rowset.
     */
    private int nRowCount;
    /**
     * Running count of rows seen after the offset. It grows even for rows past the cap and is
     * never reset, so a second print on the same engine starts from the previous total.
     */
    private int nTotalRows;
    /**
     * Rows to skip at the start of each Rowset; zero or a negative value, as in the -1 default,
     * turns skipping off.
     */
    private int nOffset;
    private QueryData data;
    /**
     * Column name to Integer SQL type, filled while reading Columns; a later column with the same
     * name replaces the earlier entry.
     */
    HashMap htTypes = new HashMap();
    /**
     * Metadata of the latest Columns element read; it starts empty, so a Rowset reached with no
     * Columns seen yet emits rows with no values.
     */
    MetaData[] myMetaData = new MetaData[0];

    public DocumentOutputEngine(IDataConsumer builder, QueryData data, Document doc, String sNumberFormat, int nRows) {
        this(builder, data, doc, sNumberFormat, nRows, -1);
    }

    public DocumentOutputEngine(IDataConsumer builder, QueryData data, Document doc, String sNumberFormat, int nRows, int nOffset) {
        this.builder = builder;
        this.data = data;
        docObj = doc;
        this.sNumberFormat = sNumberFormat;
        // English symbols fix the separators, so a pattern such as "#,##0.00" uses '.' for
        // decimals and ',' for grouping whatever the default locale.
        df = new DecimalFormat(sNumberFormat, new DecimalFormatSymbols(Locale.ENGLISH));
        nRowCount = nRows;
        nTotalRows = 0;
        this.nOffset = nOffset;
    }

    /** This method will handle the printing of the XML Doc */
    public void print() {

        String sColName = null;
        Element eRowsets = null;
        Element eRowset = null;
        Element eColumns = null;
        Element eRow = null;
        int nErrors = 0;

        try {
            // Hide all messages and our fatal errors in one of our own objects
            data.getMessageStore().addFatalMessage(null);
            // Only the first FatalError element anywhere under the root is used, and its child
            // node values are concatenated into one message.
            NodeList fatalErrors = getFatalErrors();
            if (fatalErrors != null) {
                nErrors = fatalErrors.getLength();
                if (nErrors > 0) {
                    StringBuffer sMessage = new StringBuffer();
                    Node parent = fatalErrors.item(0);
                    if (parent.getNodeType() == Node.ELEMENT_NODE) {
                        for (Node nInnerText = parent.getFirstChild(); nInnerText != null; nInnerText = nInnerText.getNextSibling()) {
                            sMessage.append(nInnerText.getNodeValue());
                        }
                    }
                    data.getMessageStore().addFatalMessage(sMessage.toString());
                }
            }

            // Each Message under the first Messages element becomes its own store entry, in
            // document order; with no Messages element nothing is added.
            NodeList messages = getMessages();
            int nMessages = 0;
            if (messages != null) {
                nMessages = messages.getLength();
                if (nMessages > 0) {
                    for (int i = 0; i < nMessages; i++) {
                        StringBuffer sMessage = new StringBuffer();
                        Node parent = messages.item(i);
                        if (parent.getNodeType() == Node.ELEMENT_NODE) {
                            for (Node nInnerText = parent.getFirstChild(); nInnerText != null; nInnerText = nInnerText.getNextSibling()) {
                                sMessage.append(nInnerText.getNodeValue());
                            }
                        }
                        data.getMessageStore().addMessage(sMessage.toString());
                    }
                }
            }

            // Start building the XML String
            builder.QueryBegin();
            eRowsets = docObj.getDocumentElement();
            // The test reduces to "root is Rowsets, or the builder is not an XMLBuilder": a
            // Rowsets root is always walked, while any other root is walked for other builders but
            // passed through untouched to an XMLBuilder.
            if (!(!"Rowsets".equals(eRowsets.getTagName()) && builder instanceof XMLBuilder)) {
                Node nRowsetChild;
                // Only direct children of the root named Rowset are processed here; Rowset
                // elements nested deeper are not visited.
                for (nRowsetChild = eRowsets.getFirstChild(); nRowsetChild != null; nRowsetChild = nRowsetChild.getNextSibling()) {
                    if (nRowsetChild.getNodeType() == Node.ELEMENT_NODE) {
                        if (nRowsetChild.getNodeName().equals("Rowset")) {
                            eRowset = (Element) nRowsetChild;
                            builder.DatasetStart();
                            int nCols = 0;
                            int[] colTypes = new int[0];
                            String[] colNames = new String[0];

                            Node nColsChild;
                            for (nColsChild = eRowset.getFirstChild(); nColsChild != null; nColsChild = nColsChild.getNextSibling()) {
                                if (nColsChild.getNodeType() == Node.ELEMENT_NODE) {
                                    // Every Columns child rebuilds myMetaData and calls
                                    // ProcessMetaData again, so with two Columns elements in one
                                    // Rowset the second defines its rows. getElementsByTagName
                                    // below finds Column elements at any depth under Columns.
                                    if (nColsChild.getNodeName().equals("Columns")) {
                                        eColumns = (Element) nColsChild;

                                        // Create Columns
                                        NodeList nlCols = eColumns.getElementsByTagName("Column");
                                        int iCols = 0;
                                        if (nlCols != null) {
                                            iCols = nlCols.getLength();
                                        }

                                        myMetaData = new MetaData[iCols];

                                        for (int i = 0; i < iCols; i++) {
                                            Node node = nlCols.item(i);

                                            if (node.getNodeType() != Node.ELEMENT_NODE) {
                                                continue;
                                            }

                                            Properties props = XMLUtil.AttributesToProperties(node.getAttributes());
                                            String name = props.getProperty("Name");

                                            MetaData MD = new MetaData();
                                            MD.setColumnName(name);

                                            String val = props.getProperty("SQLDataType");
                                            // A missing SQLDataType defaults to "1", which is
                                            // java.sql.Types.CHAR, so printData uses its string
                                            // branch. A non-numeric value throws here, and the
                                            // outer catch then ends the whole print without
                                            // QueryComplete.
                                            if (val == null) {
                                                val = "1";
                                            }
                                            Integer IType = new Integer(val);
                                            htTypes.put(name, IType);

                                            String desc = props.getProperty("Description");
                                            if (desc != null) {
                                                MD.setColumnDescription(desc);
                                            }

                                            int iType = IType.intValue();
                                            MD.setSQLDataType(iType);

                                            val = props.getProperty("MinRange");
                                            double min = 0;
                                            // Double.valueOf throws on a missing (null) or
                                            // unparsable value, and the empty catch leaves the
                                            // range at 0, so "abc" and an absent MinRange both
                                            // give 0.0.
                                            try {
                                                min = Double.valueOf(val).doubleValue();
                                                ;
                                            } catch (Exception e) {
                                            }
                                            MD.setMinRange(min);

                                            val = props.getProperty("MaxRange");
                                            double max = 0;
                                            try {
                                                max = Double.valueOf(val).doubleValue();
                                                ;
                                            } catch (Exception e) {
                                            }
                                            MD.setMaxRange(max);

                                            // SourceColumn is copied as it is and may be null;
                                            // only this inline path records it, processMetaData
                                            // does not.
                                            String sourceCol = props.getProperty("SourceColumn");
                                            MD.setSourceColumn(sourceCol);

                                            myMetaData[i] = MD;
                                        }

                                        builder.ProcessMetaData(myMetaData);
                                    }
                                }
                            }

                            // Create Rows, skipping the first nOffset rows
                            Node nRowChild;
                            // offsetCounter is local to each Rowset, so every Rowset skips its own
                            // first nOffset rows.
                            int offsetCounter = 0;
                            for (nRowChild = eRowset.getFirstChild(); nRowChild != null; nRowChild = nRowChild.getNextSibling()) {
                                if (nRowChild.getNodeType() == Node.ELEMENT_NODE) {
                                    if (nRowChild.getNodeName().equals("Row")) {
                                        if (nOffset > 0 && offsetCounter < nOffset) {
                                            offsetCounter++;
                                            continue;
                                        }
                                        eRow = (Element) nRowChild;

                                        // Example with nRows 10, nOffset 5 and a Rowset of 20
                                        // rows: rows 1 to 5 are skipped, rows 6 to 15 raise
                                        // nTotalRows to 10 and are emitted, and rows 16 to 20 push
                                        // it to 15 and are dropped. A following Rowset then emits
                                        // no rows.
                                        if (++nTotalRows <= nRowCount) {

                                            // Create Data
                                            builder.DataBegin();
                                            int iCols = myMetaData.length;
                                            Node child, nInnerText;
                                            // Values come out in metadata column order, not in the
                                            // order of the row's child elements, and each column
                                            // rescans the row from its first child.
                                            for (int col = 0; col < iCols; col++) {
                                                sColName = myMetaData[col].getColumnName();
                                                boolean bFound = false;
                                                for (child = eRow.getFirstChild(); child != null;) {
                                                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                                                        // Only the first child named like the column is
                                                        // used; its child node values are concatenated into
                                                        // the cell text.
                                                        if (child.getNodeName().equals(sColName)) {
                                                            StringBuffer sValue = new StringBuffer();
                                                            for (nInnerText = child.getFirstChild(); nInnerText != null; nInnerText = nInnerText.getNextSibling()) {
                                                                sValue.append(nInnerText.getNodeValue());
                                                            }
                                                            printData(myMetaData[col].getSQLDataType(), sValue.toString());
                                                            bFound = true;
                                                            break;
                                                        } else if (!bFound) {
                                                            child = child.getNextSibling();
                                                        } else {
                                                            child = null;
                                                        }
                                                    } else {
                                                        child = child.getNextSibling();
                                                    }
                                                }
                                                // A column with no matching child is still emitted
                                                // as null, so each row yields exactly one print call
                                                // per column and consumers can rely on position.
                                                if (!bFound) {
                                                    printData(myMetaData[col].getSQLDataType(), null);
                                                }
                                            }
                                            builder.DataEnd();
                                        }
                                    }
                                }
                            }
                            builder.DatasetEnd();
                        }
                    }
                }
            } else {
                // Just print passed Rowsets as a XML
                XMLBuilder xmlBuilder = (XMLBuilder) builder;
                // In pass-through mode the XMLBuilder reads the document through its
                // InlineXMLReader. No DatasetStart, metadata or row calls are made, though the
                // messages above were already stored.
                InlineXMLReader reader = xmlBuilder.getReader();
                reader.setDocument(docObj);
            }

            builder.QueryComplete();
        } catch (Exception e) {
            String msg = e.getMessage();
            LOG.error("Error printing xml document . " + msg);
        }
    }

    /**
     * Every Rowset element at any depth under the root, or null after logging when the lookup
     * throws, for example when the document has no root element.
     */
    private NodeList getRowSets() {
        try {
            return docObj.getDocumentElement().getElementsByTagName(("Rowset"));
        } catch (Exception e) {
            String msg = e.getMessage();
            LOG.error("Error getting rowsets. " + msg);
            return (null);
        }
    }

    /**
     * All FatalError elements anywhere under the root, of which print reads only the first. Null
     * means the lookup threw, and print treats that as no fatal errors.
     */
    private NodeList getFatalErrors() {
        try {
            return docObj.getDocumentElement().getElementsByTagName("FatalError");
        } catch (Exception e) {
            String msg = e.getMessage();
            LOG.error("Error getting fatal errors. " + msg);
            return (null);
        }
    }

    /**
     * Message elements under the first Messages element only, or null when there is none or the
     * lookup throws.
     */
    private NodeList getMessages() {
        Element eMessages = null;

        try {
            NodeList nlMessages = docObj.getDocumentElement().getElementsByTagName("Messages");
            if (nlMessages.getLength() <= 0) {
                return (null);
            }
            eMessages = (Element) nlMessages.item(0);
            return (eMessages.getElementsByTagName("Message"));

        } catch (Exception e) {
            String msg = e.getMessage();
            LOG.error("Error getting messages. " + msg);
            return (null);
        }
    }

    /**
     * All Row descendants of the given Rowset, including any inside nested elements, or null after
     * logging a failure.
     */
    private NodeList getRowNodes(Element eRowset) {
        try {
            return eRowset.getElementsByTagName("Row");

        } catch (Exception e) {
            String msg = e.getMessage();
            LOG.error("Error getting rows. " + msg);
            return (null);
        }

    }

    /**
     * Column elements of the first Columns descendant of the Rowset, or null when it has none;
     * processMetaData turns null into an empty metadata array.
     */
    private NodeList getMetaDataNodes(Element eRowset) {

        Element eColumns = null;

        try {
            NodeList nlColumns = eRowset.getElementsByTagName("Columns");
            if (nlColumns.getLength() <= 0) {
                return (null);
            }
            eColumns = (Element) nlColumns.item(0);
            return eColumns.getElementsByTagName("Column");

        } catch (Exception e) {
            String msg = e.getMessage();
            LOG.error("Error getting rows. " + msg);
            return (null);
        }

    }

    /**
     * Builds the column meta data from Column elements and hands it to the builder.
     */
    private void processMetaData(NodeList nodes) {
        // Parses with the same rules as the Columns branch of print, including the CHAR default
        // type and 0 for bad ranges. It builds MetaData through its name constructor and leaves
        // SourceColumn unset.
        int iCols = 0;

        if (nodes != null) {
            iCols = nodes.getLength();
        }
        myMetaData = new MetaData[iCols];

        for (int i = 0; i < iCols; i++) {
            Node node = nodes.item(i);

            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            Properties props = XMLUtil.AttributesToProperties(node.getAttributes());
            String name = props.getProperty("Name");

            MetaData MD = new MetaData(name);

            String val = props.getProperty("SQLDataType");
            if (val == null) {
                val = "1";
            }
            Integer IType = new Integer(val);
            htTypes.put(name, IType);

            String desc = props.getProperty("Description");
            if (desc != null) {
                MD.setColumnDescription(desc);
            }

            int iType = IType.intValue();
            MD.setSQLDataType(iType);

            val = props.getProperty("MinRange");
            double min = 0;
            try {
                min = Double.valueOf(val).doubleValue();
                ;
            } catch (Exception e) {
            }
            MD.setMinRange(min);

            val = props.getProperty("MaxRange");
            double max = 0;
            try {
                max = Double.valueOf(val).doubleValue();
                ;
            } catch (Exception e) {
            }
            MD.setMaxRange(max);

            myMetaData[i] = MD;
        }

        builder.ProcessMetaData(myMetaData);
    }

    /**
     * @param nodes the Row elements
     */
    private void processData(NodeList nodes) {
        // Row handler without offset support; it shares nTotalRows and nRowCount with print, so
        // rows emitted by either count against the same cap.
        int irows = 0;
        String sColName = null;
        if (nodes != null) {
            irows = nodes.getLength();
        }

        for (int i = 0; i < irows; i++) {
            Node basenode = nodes.item(i);

            if (basenode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (++nTotalRows <= nRowCount) {
                // Create Data
                builder.DataBegin();
                int iCols = myMetaData.length;
                Node child, nInnerText;
                for (int col = 0; col < iCols; col++) {
                    sColName = (myMetaData[col].getColumnName());
                    boolean bFound = false;

                        // Finds the first element child named like the column and concatenates its
                        // text; with no match the column prints null, keeping one value per
                        // metadata column.
                        for (child = basenode.getFirstChild(); child != null; child = child.getNextSibling()) {
                        
                        if (child.getNodeType() != Node.ELEMENT_NODE) {
                            continue;
                        }
                        if (child.getNodeName().equals(sColName)) {
                            StringBuffer sValue = new StringBuffer();
                            for (nInnerText = child.getFirstChild(); nInnerText != null; nInnerText = nInnerText.getNextSibling()) {
                                sValue.append(nInnerText.getNodeValue());
                            }
                            printData(myMetaData[col].getSQLDataType(), sValue.toString());
                            bFound = true;
                            break;
                        } else if (bFound) {
                            child = null;
                        }
                    } 
                    if (!bFound) {
                        printData(myMetaData[col].getSQLDataType(), null);
                    }
                }
                builder.DataEnd();
            }
        }
    }

    private void printData(int iType, String value) {
        // Maps each java.sql.Types code to one builder print call; codes not listed, such as CHAR
        // or VARCHAR, fall to the string branch.
        switch (iType) {
        case java.sql.Types.BIT:
        case java.sql.Types.TINYINT:
        case java.sql.Types.INTEGER:
        case java.sql.Types.SMALLINT:
        case java.sql.Types.BOOLEAN:
            // Parsing of the raw text, including a null for a missing cell, is left to DataTypes.
            builder.PrintInteger(DataTypes.parseRawInteger(value));
            break;
        case java.sql.Types.BIGINT:
            builder.PrintLong(DataTypes.parseRawLong(value));
            break;
        case java.sql.Types.BINARY:
            // Byte.MIN_VALUE (-128) is used when the text is null, not a decimal number, or out of
            // byte range: "12" prints 12, but "300" prints -128.
            byte bValue = Byte.MIN_VALUE;
            try {
                bValue = Byte.parseByte(value);
            } catch (Exception e) {
            }
            builder.PrintInteger(bValue);
            break;

        case java.sql.Types.NUMERIC:
        case java.sql.Types.DECIMAL:
        case java.sql.Types.DOUBLE:
            builder.PrintDouble(DataTypes.parseRawDouble(value));
            break;

        case java.sql.Types.FLOAT:
        case java.sql.Types.REAL:
            builder.PrintFloat(DataTypes.parseRawFloat(value));
            break;

        case java.sql.Types.DATE:
        case java.sql.Types.TIME:
        case java.sql.Types.TIMESTAMP:

            // Long.MIN_VALUE is sent for "TimeUnavailable", for a null cell (the equals call
            // throws and is caught), and whenever stringToTime throws on text that does not fit
            // the pattern, such as a date with no time part.
            long time = Long.MIN_VALUE;
            try {

                if (!value.equals("TimeUnavailable")) {
                    time = TimeUtil.stringToTime(value, "yyyy-MM-dd'T'HH:mm:ss");
                }

            } catch (Exception e) {
            }

            builder.PrintTimestamp(time);
            break;
        default:
            // A missing cell of a string-like type prints as the literal "---", so consumers
            // cannot tell it from a cell that really holds "---".
            if (value == null) {
                value = "---";
            }
            builder.PrintString(value);
            break;
        }
    }
}
