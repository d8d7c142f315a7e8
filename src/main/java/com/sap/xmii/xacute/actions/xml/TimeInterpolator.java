/*
 * Merges the rowsets of a referenced XML document into one rowset keyed by timestamp, filling gaps
 * with the last known value. InterpolateDocument first scans each rowset's column metadata to
 * choose its date key and to collect the union of non-date columns. It then reads every row into a
 * map from key string to a value array, merging rows that share a key. Finally it sorts the
 * entries and writes one output row per key, carrying earlier values forward into empty cells. The
 * result replaces the output property, and PropagateNameChange keeps the source reference in step
 * with renames.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.KeyedEntry;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.ILog;
import com.sap.xmii.xacute.core.INameChangeListener;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TimeInterpolator extends ActionReflectionBase implements INameChangeListener
{
    /**
     * Reference to the input document, resolved against the globals and the transaction on each
     * run.
     */
    private String _source = "";
    /**
     * Replaced on every call to InterpolateDocument, and an empty XMLDataType after an invalid or
     * failed run.
     */
    private XMLDataType _output = new XMLDataType();

    public TimeInterpolator()
    {

    }

    public String GetIconPath() { return null; }

    public final XMLDataType getOutput() { return _output; }
    public void setOutput(XMLDataType value) { _output = value; }

    public final String getSource() { return _source; }
    public void setSource(String value) { _source = value; }

    // ------------------------------------------------------------------------
    // Manager
    // ------------------------------------------------------------------------
    public boolean InterpolateDocument(Transaction transaction, ILog log)
    {
        // Returns true only when the source resolved and the merged document was built; every
        // failure path also resets the output to empty.
        boolean bResult = false;
        try
        {
            Document doc = XMLHandler.createDocument();
            Document docInput = TransactionUtilities.GetReferenceDocument(transaction, TransactionUtilities.GetXmlObject(Globals.getInstance(), transaction, _source));
            if (docInput != null)
            {
                KeyedEntry kEntry;
                Map slRows = new HashMap();

                // A shallow import copies the input root and its attributes but none of its
                // rowsets, which are rebuilt below.
                Element eRowsets = (Element) doc.importNode(docInput.getDocumentElement(), false);
                doc.appendChild(eRowsets);

                Element eRowset = IllumXmlUtilities.addRowset(doc, log);
                // The output rowset always starts with a DateTime column of type TIMESTAMP, and
                // the element returned here collects the non-date column metadata found in the
                // scan below.
                Element eColumns = IllumXmlUtilities.addMetaDataItem(doc, eRowset, "DateTime", "DateTime", Types.TIMESTAMP, 0.0, 0.0, log);

                // Scan all columns for each rowset
                NodeList nlRowsets = IllumXmlUtilities.getRowsetsFromDocument(docInput);
                int nRowsets = nlRowsets.getLength();
                ArrayList alRootColumns = new ArrayList();
                ArrayList alDateColumns = new ArrayList();
                // Only the first date, time or timestamp column of each rowset becomes its key,
                // and later date columns in that rowset are dropped. A non-date column is added
                // once by name, so a name shared by two rowsets becomes one output column fed by
                // both.
                for (int nRowset = 0; nRowset < nRowsets; nRowset++)
                {
                    Element eChildRowset = (Element) nlRowsets.item(nRowset);
                    NodeList nlRowsetColumns = IllumXmlUtilities.getColumnListFromRowset(eChildRowset);
                    boolean bFoundDate = false;
                    int nRowsetColumns = nlRowsetColumns.getLength();
                    for (int nRowsetColumn = 0; nRowsetColumn < nRowsetColumns; nRowsetColumn++)
                    {
                        Element elColumn = (Element) nlRowsetColumns.item(nRowsetColumn);
                        String sColName = elColumn.getAttribute("Name");
                        // A missing or non-numeric SQLDataType attribute throws
                        // NumberFormatException, which the outer catch turns into an empty output
                        // and a false result.
                        int nDataType = Integer.parseInt(elColumn.getAttribute("SQLDataType"));
                        // Capture Dates Only
                        if (nDataType == Types.TIMESTAMP || nDataType == Types.DATE || nDataType == Types.TIME)
                        {
                            if (!bFoundDate)
                            {
                                alDateColumns.add(sColName);
                                bFoundDate = true;
                            }
                        }
                        else
                        {
                            if (!alRootColumns.contains(sColName))
                            {
                                // Add to the stack
                                alRootColumns.add(sColName);
                                // Add to the output metadata list
                                eColumns.appendChild(doc.importNode(elColumn, true));
                            }
                        }
                    }
                    // The empty placeholder keeps alDateColumns aligned with rowset indexes, so
                    // alDateColumns.get(i) below belongs to rowset i.
                    if (!bFoundDate)
                        alDateColumns.add("");
                }

                // Populate the InputRows in the slRows map, each rowset gets its own keys, and a value vector for the columns
                int nColumns = alRootColumns.size();
                for (int i = 0; i < nRowsets; i++)
                {
                    Element eChildRowset = (Element) nlRowsets.item(i);
                    // getElementsByTagName searches all descendants, so any Row element under this
                    // rowset is read.
                    NodeList nlRows = eChildRowset.getElementsByTagName("Row");
                    String sDateKey = (String) alDateColumns.get(i);
                    // If we have a key, we can do our best to interpolate, otherwise, it's too ambiguous to try and merge.
                    // Rather than throw an error, we'll just ignore this rowset.
                    if (!sDateKey.equals(""))
                    {
                        int nRows = nlRows.getLength();
                        for (int nRow = 0; nRow < nRows; nRow++)
                        {
                            Element eRow = (Element) nlRows.item(nRow);
                            String sKey = XMLHandler.getChildElementValueByTagNameWithNull(eRow, sDateKey);
                            // Rows with no element for the date key are skipped.
                            if (sKey != null)
                            {
                                // check for date key collisions, and if so merge columns
                                Object[] oRowValues = new Object[nColumns];
                                // A column missing from this row stays null, so it can be filled
                                // by another row with the same key or carried forward on output.
                                for (int col = 0; col < nColumns; col++)
                                    oRowValues[col] = XMLHandler.getChildElementValueByTagNameWithNull(eRow, (String) alRootColumns.get(col));
                                Object value = slRows.get(sKey);
                                // Keys match as exact strings, so two spellings of the same
                                // instant stay separate rows. Example: rowset A has key T1 with
                                // Temp 5 and rowset B has T1 with Pressure 2; B's row finds A's
                                // entry and fills its null Pressure, giving one entry [5, 2].
                                if (value == null)
                                    slRows.put(sKey, new KeyedEntry(sKey, oRowValues));
                                else
                                {
                                    KeyedEntry kValue = (KeyedEntry) value;
                                    Object[] oExistingRowValues = (Object[]) kValue.getEntry();
                                    for (int col = 0; col < nColumns; col++)
                                    {
                                        // Only non-null values overwrite, so a later row with the
                                        // same key replaces earlier values but never blanks them.
                                        if (oRowValues[col] != null)
                                            oExistingRowValues[col] = oRowValues[col];
                                    }
                                    oRowValues = oExistingRowValues;
                                    kValue.setEntry(oRowValues);
                                    slRows.put(sKey, kValue);
                                }
                            }
                        }
                    }
                }
                ArrayList finalCollection = new ArrayList(slRows.values());
                // Output order follows KeyedEntry's natural ordering, which Collections.sort
                // requires the entries to provide.
                Collections.sort(finalCollection);
                Object[] oValues;
                Object[] oLastRowValues = new Object[nColumns];
                Iterator i = finalCollection.iterator();
                while (i.hasNext())
                {
                    Element eRow = IllumXmlUtilities.addRow(doc, eRowset, log);
                    kEntry = (KeyedEntry) i.next();
                    oValues = (Object[]) kEntry.getEntry();
                    IllumXmlUtilities.addItem(doc, eRow, "DateTime", kEntry.getKey(), log);
                    for (int j = 0; j < nColumns; j++)
                    {
                        String sColumnName = (String) alRootColumns.get(j);
                        // An empty cell takes the last value written for that column in an earlier
                        // output row, or NA if none exists yet. Example: sorted entries T1 [5,
                        // null] and T2 [null, 2] produce T1: 5, NA and T2: 5, 2.
                        if (oValues[j] == null)
                        {
                            if (oLastRowValues[j] == null)
                                IllumXmlUtilities.addItem(doc, eRow, sColumnName, "NA", log);
                            else
                                IllumXmlUtilities.addItem(doc, eRow, sColumnName, oLastRowValues[j], log);
                        }
                        else
                        {
                            IllumXmlUtilities.addItem(doc, eRow, sColumnName, oValues[j], log);
                            oLastRowValues[j] = oValues[j];
                        }
                    }
                }

                _output = new XMLDataType(doc, false, false);
                bResult = true;
            }
            else
            {
                if (log != null)
                    log.error("Interpolation Source Was Invalid");
                _output = new XMLDataType();
                bResult = false;
            }
        }
        catch (Exception ex)
        {
            // The failure goes to the class-wide LOG as well as to the optional log argument.
            LOG.force("Interpolation Failed: " + ex.getMessage());
            if (log != null)
                log.error(ex.getMessage());
            _output = new XMLDataType();
            bResult = false;
        }
        return bResult;
    }

    // ------------------------------------------------------------------------
    // INameChangeListener Interface Implementation
    // ------------------------------------------------------------------------
    public void PropagateNameChange(String OldName, String NewName)
    {
        // Rewrites the stored source reference with stringReplace so it keeps pointing at a
        // renamed object.
        _source = LHUtilFunctions.stringReplace(_source, OldName, NewName);
    }
}
