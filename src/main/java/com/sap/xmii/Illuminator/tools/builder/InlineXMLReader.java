/*
 * Builds an in-memory DOM result tree of Rowsets, Rowset, Row and value elements, one call at a
 * time. Each begin method appends to the element recorded by the one before it, so callers go
 * beginRowsets, then beginRowset, then beginRow. Called out of order, the parent is null, and the
 * catch logs the error instead of throwing. The typed write methods turn values into text and
 * append it to the latest row. They map markers such as MIN_VALUE, NaN or null to placeholder
 * text. Two static switches, shared by every instance, control decimal formatting. The end methods
 * do nothing, because an element is complete once it is appended.
 */
package com.sap.xmii.Illuminator.tools.builder;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.HyperLink;
import com.sap.xmii.protocol.MetaDataPropertyCollection;
import com.sap.xmii.protocol.Property;
import com.sap.xmii.system.Logger;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class InlineXMLReader {
    private Document doc = null;
    /**
     * Current Rowsets element; outputFatalError, outputHyperlinks and outputMessages append here,
     * so beginRowsets must run first.
     */
    private Element eRowsets = null;
    /**
     * Newest Rowset; beginRow and outputMetaData append to it.
     */
    private Element eLatestRowset = null;
    /**
     * Newest Row; every write method appends its value element here.
     */
    private Element eLatestRow = null;
    /**
     * Optional outer element; when set, beginRowsets nests Rowsets inside it instead of making
     * Rowsets the document root.
     */
    private Element eWrapper = null;
    private static final Logger LOG = new Logger(InlineXMLReader.class);
    /**
     * At most twelve fraction digits, with trailing zeros dropped: 2.0 becomes "2" and 1.5 becomes
     * "1.5".
     */
    private static final String MAX_DECIMAL_FORMAT = "0.############";
    /**
     * Read both when df is built and when a value is written. If this is false at construction, df
     * stays null, and later turning it on still gives String.valueOf output for that instance.
     */
    private static boolean useDecimalFormatter = true;
    private static boolean parseFloatsAsDouble = false;

    /**
     * English symbols keep the decimal separator a dot whatever the default locale.
     */
    private DecimalFormat df;

    public InlineXMLReader() {
        doc = XMLHandler.createDocument();
        if (useDecimalFormatter)
            df = new DecimalFormat(MAX_DECIMAL_FORMAT, new DecimalFormatSymbols(Locale.ENGLISH));
    }

    /**
     * The pattern replaces MAX_DECIMAL_FORMAT; an invalid pattern makes the DecimalFormat
     * constructor throw IllegalArgumentException.
     */
    public InlineXMLReader(String decimalFormat) {
        doc = XMLHandler.createDocument();
        if (useDecimalFormatter)
            df = new DecimalFormat(decimalFormat, new DecimalFormatSymbols(Locale.ENGLISH));
    }

    public Document getDocument() {
        return doc;
    }

    public void setDocument(Document doc) {
        this.doc = doc;
    }

    /**
     * Call before beginRowsets. There is no try/catch here, so a DOM error, such as a second root
     * element, reaches the caller.
     */
    public void setWrapperElement(Element e) {
        eWrapper = e;
        doc.appendChild(e);
    }

    /**
     * Each call replaces eLatestRow, so values always go to the most recently begun row.
     */
    public void beginRow() {
        try {
            eLatestRow = doc.createElement("Row");
            eLatestRowset.appendChild(eLatestRow);
        } catch (Exception e) {
            LOG.error("Unable to create row element", e);
        }
    }

    public void beginRowset() {
        try {
            eLatestRowset = doc.createElement("Rowset");
            eRowsets.appendChild(eLatestRowset);
        } catch (Exception e) {
            LOG.error("Unable to create rowset element", e);
        }
    }

    /**
     * strNames and strValues are parallel arrays; strValues needs at least strNames.length
     * entries, or the loop fails and only the error is logged.
     */
    public void beginRowsets(String[] strNames, String[] strValues) {
        try {
            eRowsets = doc.createElement("Rowsets");
            for (int i = 0; i < strNames.length; i++)
                eRowsets.setAttribute(strNames[i], strValues[i]);
            if (eWrapper == null)
                doc.appendChild(eRowsets);
            else
                eWrapper.appendChild(eRowsets);//<Result><Rowsets>... </Rowsets></Result>
        } catch (Exception e) {
            LOG.error("Unable to create rowsets element", e);
        }
    }

    public void endRow() {

    }

    public void endRowset() {

    }

    public void endRowsets() {

    }

    /**
     * Appends the text as a FatalError child of Rowsets.
     */
    public void outputFatalError(String msg) {
        try {
            Element eFatalError = doc.createElement("FatalError");
            Text te = doc.createTextNode(msg);
            eFatalError.appendChild(te);
            eRowsets.appendChild(eFatalError);
        } catch (Exception e) {
            LOG.error("Unable to create fatal error element for message, " + msg, e);
        }
    }

    /**
     * Uses getMessage when the localized message is null or empty, and records the exception class
     * name in the name attribute.
     */
    public void outputFatalError(Throwable ex) {
        String msg = null;
        try {
            msg = ex.getLocalizedMessage();
            if (StringUtil.isNullOrEmpty(msg))
                msg = ex.getMessage();
            Element eFatalError = doc.createElement("FatalError");
            eFatalError.setAttribute("name", ex.getClass().getName());
            Text te = doc.createTextNode(msg);
            eFatalError.appendChild(te);
            eRowsets.appendChild(eFatalError);
        } catch (Exception e) {
            LOG.error("Unable to create fatal error element for message, " + msg, e);
        }
    }

    public void outputHyperlinks(HyperLink[] links) {

        try {
            Element eHyperlinks = doc.createElement("HyperLinks");
            int max = links.length;
            for (int i = 0; i < max; i++) {
                Element eHyperlink = doc.createElement("HyperLink");
                eHyperlink.setAttribute("Label", links[i].getLabel());
                Text te = doc.createTextNode(links[i].getLink());
                eHyperlink.appendChild(te);
                eHyperlinks.appendChild(eHyperlink);
            }
            eRowsets.appendChild(eHyperlinks);
        } catch (Exception e) {
            LOG.error("Unable to create hyperlink element", e);
        }
    }

    public void outputMessages(String[] msgs) {
        try {
            Element eMessages = doc.createElement("Messages");
            int max = msgs.length;
            for (int i = 0; i < max; i++) {
                Element eMessage = doc.createElement("Message");
                Text te = doc.createTextNode(msgs[i]);
                eMessage.appendChild(te);
                eMessages.appendChild(eMessage);
            }
            eRowsets.appendChild(eMessages);
        } catch (Exception e) {
            LOG.error("Unable to create message element", e);
        }
    }

    /**
     * A Columns element is added even when md is null, leaving an empty Columns under the latest
     * Rowset.
     */
    public void outputMetaData(MetaData[] md) {
        try {
            Element eColumns = doc.createElement("Columns");
            eLatestRowset.appendChild(eColumns);
            if (md != null) {
                int n = md.length;
                for (int i = 0; i < n; i++) {
                    Element eColumn = doc.createElement("Column");
                    eColumns.appendChild(eColumn);
                    // The column name is XML-encoded because it becomes a Name attribute value
                    // that consumers may treat as an element name.
                    eColumn.setAttribute("Name", LHUtilFunctions.xmlEncodeName(md[i].getColumnName()));
                    eColumn.setAttribute("SourceColumn", md[i].getSourceColumn());
                    eColumn.setAttribute("Description", md[i].getColumnDescription());
                    eColumn.setAttribute("SQLDataType", Integer.toString(md[i].getSQLDataType()));
                    double minRange = md[i].getMinRange();
                    double maxRange = md[i].getMaxRange();
                    // With the formatter, a range of 100.0 is written as "100"; without it,
                    // String.valueOf gives "100.0".
                    if (useDecimalFormatter && df != null) {
                        eColumn.setAttribute("MinRange", df.format(minRange));
                        eColumn.setAttribute("MaxRange", df.format(maxRange));
                    } else {
                        eColumn.setAttribute("MinRange", String.valueOf(minRange));
                        eColumn.setAttribute("MaxRange", String.valueOf(maxRange));
                    }
                    MetaDataPropertyCollection properties = md[i].getProperties();
                    if (properties != null && !properties.isEmpty()) {
                        for (String key : properties.keySet()) {
                            Property property = properties.get(key);
                            // A property whose value cannot be converted is logged and skipped;
                            // the remaining properties of the column are still written.
                            try {
                                String sValue = property.getValue().stringValue();
                                eColumn.setAttribute(LHUtilFunctions.xmlEncodeName(property.getName()),
                                        LHUtilFunctions.xmlEncode(sValue));
                            } catch (DataConversionException ex) {
                                LOG.error("Could Not Add Meta Data Element For Column " + md[i].getColumnName() + ", " +
                                        property.getName(), ex);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Unable to create meta data element", e);
        }
    }

    /**
     * The element name is not encoded; a name that DOM rejects raises an exception, which is
     * caught and logged, and nothing is appended.
     */
    public void writeRawStringValue(String sElementName, String sElementValue) {
        try {
            Element eItem = doc.createElement(sElementName);
            Text te = doc.createTextNode(sElementValue);
            eItem.appendChild(te);
            eLatestRow.appendChild(eItem);
        } catch (Exception e) {

            LOG.error("Unable to create element [name=" + sElementName + ",value=" + sElementValue + "]", e);
        }
    }

    /**
     * Null becomes "---"; other strings are trimmed, so "  A " is stored as "A".
     */
    public void writeStringValue(String sElementName, String sElementValue) {
        if (sElementValue == null)
            writeRawStringValue(sElementName, "---");
        else
            writeRawStringValue(sElementName, sElementValue.trim());
    }

    /**
     * Byte.MIN_VALUE (-128) marks a missing value and is written as "NA".
     */
    public void writeByteValue(String sElementName, byte value) {

        if (value == Byte.MIN_VALUE)
            writeRawStringValue(sElementName, "NA");
        else
            writeRawStringValue(sElementName, Byte.toString(value));
    }

    /**
     * NaN and exactly Double.MIN_VALUE, the smallest positive double, are written as "NA". Every
     * other value goes through df when formatting is on.
     */
    public void writeDoubleValue(String sElementName, double value) {
        if (value == Double.MIN_VALUE || Double.isNaN(value))
            writeRawStringValue(sElementName, "NA");
        else if (useDecimalFormatter && df != null)
            writeRawStringValue(sElementName, df.format(value));
        else
            writeRawStringValue(sElementName, String.valueOf(value));
    }

    public void writeFloatValue(String sElementName, float value) {
        if ((value == Float.MIN_VALUE) || Float.isNaN(value))
            writeRawStringValue(sElementName, "NA");
        else if (useDecimalFormatter && df != null) {
            // Float.toString gives the shortest decimal for the float, so 0.1f is formatted as
            // "0.1". Widening the float directly gives 0.100000001490116..., which the default
            // pattern formats as "0.10000000149".
            if (parseFloatsAsDouble) {
                writeRawStringValue(sElementName, df.format(Double.parseDouble(Float.toString(value))));
            } else
                writeRawStringValue(sElementName, df.format(value));
        } else
            writeRawStringValue(sElementName, String.valueOf(value));
    }

    /**
     * Integer.MIN_VALUE marks a missing value and is written as "NA".
     */
    public void writeIntegerValue(String sElementName, int value) {

        if (value == Integer.MIN_VALUE)
            writeRawStringValue(sElementName, "NA");
        else
            writeRawStringValue(sElementName, Integer.toString(value));
    }

    /**
     * Long.MIN_VALUE marks a missing value and is written as "NA".
     */
    public void writeLongValue(String sElementName, long value) {

        if (value == Long.MIN_VALUE)
            writeRawStringValue(sElementName, "NA");
        else
            writeRawStringValue(sElementName, Long.toString(value));
    }

    /**
     * Every value except Long.MIN_VALUE is formatted; Long.MIN_VALUE becomes "TimeUnavailable".
     */
    public void writeTimestampValue(String sElementName, long value, DateFormat dateFormat) {

        if (value > Long.MIN_VALUE)
            writeRawStringValue(sElementName, TimeUtil.timeToFormattedString(value, dateFormat));
        else
            writeRawStringValue(sElementName, "TimeUnavailable");
    }

    /**
     * Same marker rule as the DateFormat overload, but the time is formatted in the given time
     * zone with the given pattern string.
     */
    public void writeTimestampValue(String sElementName, long value, String dateFormat, TimeZone tz) {

        if (value > Long.MIN_VALUE)
            writeRawStringValue(sElementName, TimeUtil.timeToZoneFormattedString(value, dateFormat, tz));
        else
            writeRawStringValue(sElementName, "TimeUnavailable");
    }

    /**
     * Static, so it changes float output of every instance from then on.
     */
    public static void setParseFloatsAsDouble(boolean val) {
        parseFloatsAsDouble = val;
    }


    /**
     * Static; it affects instances built afterwards, and write calls on existing instances that
     * already hold a df.
     */
    public static void setUseDecimalFormatter(boolean val) {
        useDecimalFormatter = val;
    }
}
