/*
 * Configures an action that reads an XML rowset document named by a source reference and describes
 * the output it will produce: the input's columns, followed by one double column per entry in the
 * column specification context. CreateSampleOutput builds that sample document into the output
 * field. GetColumnList then reads the output's columns back, so it returns nothing until an output
 * has been set. PropagateNameChange keeps the source reference in step when a referenced name
 * changes.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.INameChangeListener;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.sql.Types;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Totalizer extends ActionReflectionBase implements INameChangeListener
{
    public static final String MODE_ACCUMULATOR = "ACCUMULATOR";
    public static final String MODE_TIME = "TIME";
    public static final String MODE_INTEGRAL = "INTEGRAL";
    public static final String MODE_COUNTER = "COUNTER";
    public static final String MODE_TRANSITIONS = "TRANSITIONS";
    public static final String MODE_NONE = "NONE";

    private static final String WILDCARD_VALUE = "*ALL*";

    /**
     * Reference to the input document; CreateSampleOutput resolves it against the transaction, and
     * PropagateNameChange rewrites it.
     */
    private String _source = "";
    private XMLDataType _output = new XMLDataType();
    private boolean _ignoreZeroValues = true;

    /**
     * Each item names one added output column, and its min and max range become that column's
     * metadata range; items are taken in index order.
     */
    private Context _columnspecs = new Context();

    public Totalizer()
    {

    }

    public String GetIconPath() { return null; }

    public XMLDataType getOutput() { return _output; }
    public void setOutput(XMLDataType value) { _output = value; }

    public String getSource() { return _source; }
    public void setSource(String value) { _source = value; }

    public Context getColumnSpecifications() { return _columnspecs; }
    public void setColumnSpecifications(Context value) { _columnspecs = value; }

    public boolean getIgnoreZeroValues() {return _ignoreZeroValues;}
    public void setIgnoreZeroValues(boolean v) {_ignoreZeroValues = v;}
    // ------------------------------------------------------------------------
    // Manager
    // ------------------------------------------------------------------------
    public void CreateSampleOutput(Transaction transaction)
    {
        try
        {
            Document doc = XMLHandler.createDocument();
            // Resolves the source reference to an XML object in the transaction, then to its
            // document; a null result leaves doc without a root, and that rootless document still
            // becomes the output.
            Document docInput = TransactionUtilities.GetReferenceDocument(transaction, TransactionUtilities.GetXmlObject(Globals.getInstance(), transaction, _source));
            if (docInput != null)
            {
                // A shallow import copies only the root element and its attributes, so the input's
                // rowsets and rows are not carried over.
                Element eRowsets = (Element) doc.importNode(docInput.getDocumentElement(), false);
                doc.appendChild(eRowsets);
                Element eRowset = IllumXmlUtilities.addRowset(doc);
                Element eColumns = IllumXmlUtilities.addColumns(doc, eRowset);
                NodeList elColumns = IllumXmlUtilities.getColumnListFromDocument(docInput);
                int nColumns = elColumns.getLength();
                for (int col = 0; col < nColumns; col++)
                {
                    Element eColumn = (Element) elColumns.item(col);
                    eColumns.appendChild(doc.importNode(eColumn, true));
                }
                // Added columns follow the copied input columns, so both metadata and row items
                // list the input columns first.
                int nTotalizerColumns = _columnspecs.size();
                for (int i=0; i < nTotalizerColumns; i++)
                {
                    ContextItem column = _columnspecs.getContextItem(i);
                    // Every added column is declared as SQL DOUBLE, whatever value type the spec
                    // item holds.
                    IllumXmlUtilities.addMetaDataItem(doc, eRowset, column.getName(), column.getName(), Types.DOUBLE, column.getMinRange(), column.getMaxRange());
                }
                Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
                for (int col = 0; col < nColumns; col++)
                {
                    Element eColumn = (Element) elColumns.item(col);
                    String sColName = eColumn.getAttribute("Name");
                    // SQLDataType must parse as an int; a missing or non-numeric attribute throws
                    // and ends in the catch with an empty output.
                    int nDataType = Integer.parseInt(eColumn.getAttribute("SQLDataType"));
                    IllumXmlUtilities.addItem(doc, eRow, sColName, DataTypes.GetTypedDataValue(nDataType));
                }
                for (int i=0; i < nTotalizerColumns; i++)
                {
                    ContextItem column = _columnspecs.getContextItem(i);
                    // The single sample row gives every added column 0.0; for example, specs Total
                    // and Count yield items Total=0.0 and Count=0.0 after the input columns' typed
                    // values.
                    IllumXmlUtilities.addItem(doc, eRow, column.getName(), new Double(0.0));
                }
            }
            _output = new XMLDataType(doc, false, false);
        }
        catch (Exception ex)
        {
            // Any failure while resolving or building discards the partial document, leaving an
            // empty output rather than a half-built one.
            _output = new XMLDataType();
        }
    }

    public Context GetColumnList()
    {
        Context ctxNumberColumns = new Context();
        // An empty output has no columns to read, so an empty context is returned.
        if (!_output.isEmpty())
        {
            NodeList elColumns = IllumXmlUtilities.getColumnListFromDocument(_output.getDocument());
            int nColumns = elColumns.getLength();
            for (int i = 0; i < nColumns; i++)
            {
                Element elColumn = (Element) elColumns.item(i);
                String sColName = elColumn.getAttribute("Name");
                // Skips columns already named in the specifications, so only columns not yet
                // totalized are offered; for example, output columns A, B and Total with spec
                // Total give A and B.
                if (_columnspecs.getContextItem(sColName) == null)
                {
                    int nDataType = Integer.parseInt(elColumn.getAttribute("SQLDataType"));
                    // Min range is fixed at 1.0, while max range comes from the column's MaxRange
                    // attribute, which must be numeric or parsing throws.
                    double dMinRange = 1.0;
                    double dMaxRange = Double.parseDouble(elColumn.getAttribute("MaxRange"));
                    ctxNumberColumns.add(new ContextItem(sColName, sColName, dMinRange, dMaxRange, false, DataTypes.GetTypedDataValue(nDataType)));
                }
            }
        }
        return ctxNumberColumns;
    }

    public void OutputRow(Document doc, Element eRow, String[] colNames, String[] aggregateColNames, String[] sValues, String[] sAggregateValues)
    {
    }

    // ------------------------------------------------------------------------
    // INameChangeListener Interface Implementation
    // ------------------------------------------------------------------------
    public void PropagateNameChange(String OldName, String NewName)
    {
        // Passes the source string through a replacement of OldName with NewName, so a reference
        // that embeds the renamed item follows the new name.
        _source = LHUtilFunctions.stringReplace(_source, OldName, NewName);
    }
}
