/*
 * Implements two actions over rowset XML documents: a least-squares linear regression between two
 * named columns, and an export of a rowset as tab-separated text with type-tagged headers. Both
 * read a Source document, and when it holds more than one rowset, NormalizeDocument first merges
 * the rowsets side by side into one rowset, which the action then reads. Each action catches its
 * own errors, logs them at ERROR level, still sets every output it declares through
 * setActionResult, and returns whether its work finished without an exception. All members are
 * static, so no state is kept between calls.
 */
package com.sap.xmii.bls.executables.actions.extendedstats;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.IndirectInput;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.MimicLegacyConfiguration;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.extendedstats.LinearRegression;
import com.sap.xmii.xacute.actions.extendedstats.MinitabExport;

import java.io.StringWriter;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExtendedStatsActions {
    // Separators used when writing the Minitab export
    public static final String FIELD_DELIMITER = "\t";
    /**
     * Every line of the export ends with this, including the header and the last data row;
     * FIELD_DELIMITER goes only between values, never after the last column.
     */
    public static final String ROW_DELIMITER = "\n";

    /**
     * Flattens a document with several parallel rowsets into one rowset. Row N of the result joins
     * row N of every source rowset. The rowsets are read side by side, not as a hierarchy. Any
     * error is passed on to the caller.
     */
    private static Document NormalizeDocument(Document docSource){
        // The merged result is built in a fresh document from imported nodes; if docSource is
        // null, this empty document, which has no root element, is what gets returned.
        Document doc = XMLHandler.createDocument();
        try
        {
            if (docSource != null){
                Element eRoot = docSource.getDocumentElement();
                // A shallow import copies the root element's name and attributes but none of its
                // rowsets, so only the single merged rowset added below sits under it.
                Element eRowsets = (Element)doc.importNode(eRoot, false);//Create New Rowsets Node
                doc.appendChild(eRowsets);

                Element eRowset = IllumXmlUtilities.addRowset(doc);
                Element eColumns= IllumXmlUtilities.addColumns(doc, eRowset);

                NodeList nlRowsets = IllumXmlUtilities.getRowsetsFromDocument(docSource);
                int nRowsets = nlRowsets.getLength();
                Element eChildRowset = null;
                // Column names seen so far; the first rowset to define a Name wins, so a later
                // column with the same Name is dropped with its metadata. Example: rowsets with
                // columns A,B and B,C give merged columns A, B, C, with B described by the first
                // rowset.
                List<String> alRootColumns = new ArrayList<String>();

                for(int i = 0;i < nRowsets; i++){//For Each Child Rowset,Add Any New columns to Root
                    eChildRowset = (Element)nlRowsets.item(i);
                    NodeList nlColumns = IllumXmlUtilities.getColumnListFromRowset(eChildRowset);
                    int nColumns = nlColumns.getLength();
                    for(int j = 0; j < nColumns; j++){//For Each Column
                        Element elColumn = (Element)nlColumns.item(j);
                        String sColName = elColumn.getAttribute("Name");
                        if(!alRootColumns.contains(sColName)){//If Not In The List, Add It
                            alRootColumns.add(sColName);
                            eColumns.appendChild(doc.importNode(elColumn, true));
                        }
                    }
                }
                //Done Getting All the Columns
                //Rows
                Element eFirstRowset = IllumXmlUtilities.getFirstRowsetFromRowsets(eRoot);
                // The number of merged rows comes only from the first rowset under the root: rows
                // of other rowsets beyond that count are dropped, while a shorter rowset simply
                // contributes nothing to the later rows.
                NodeList nlRootRows = IllumXmlUtilities.getRowsFromRowset(eFirstRowset);
                //Get Int NodeList Array From Each Rowset (Since They Are Not a Hierarchy
                NodeList[] nlDetailRows = new NodeList [nRowsets];
                // Each rowset's row list is fetched once up front so the row loop below can take
                // row N of every rowset by index.
                for(int nRowset=0; nRowset < nRowsets; nRowset ++ ){
                    nlDetailRows[nRowset] = IllumXmlUtilities.getRowsFromRowset((Element)nlRowsets.item(nRowset));

                }
                //For Each Root
                int nRows = nlRootRows.getLength();
                for(int nRow = 0; nRow < nRows; nRow++){
                    Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
                    // Tag names already placed in this output row; as with columns, when two
                    // rowsets carry a value with the same tag, the one from the earlier rowset is
                    // kept.
                    List<String> alRowColumns = new ArrayList<String>();
                    //Add Any Unique Columns That We've Not Added Yet
                    for(int nRowset=0; nRowset < nRowsets; nRowset ++ ){
                        // Rowsets with fewer rows than the first one are skipped for this index
                        // instead of failing on a missing item.
                        if ( nRow < nlDetailRows[nRowset].getLength()){
                            //The Actual Values
                            NodeList nlValues = nlDetailRows[nRowset].item(nRow).getChildNodes();
                            int nValues = nlValues.getLength();
                            for(int i = 0; i < nValues; i++){
                                // Text between a row's values, such as indentation, is skipped.
                                if (!(nlValues.item(i) instanceof Element)) continue;
                                Element eValue =  (Element)nlValues.item(i);
                                // Values are keyed by element tag name here, whereas the merged
                                // column list above is keyed by the Name attribute.
                                String sColName = eValue.getNodeName();
                                if ( !alRowColumns.contains(sColName)){
                                    alRowColumns.add(sColName);
                                    eRow.appendChild(doc.importNode(eValue,true));
                                }
                            }
                        }
                    }
                }
            }

        }
        catch (Exception e){
            // Any failure is rethrown unchecked with the original as its cause; both callers run
            // this inside a catch of Exception, so it ends in their error logging.
            throw new RuntimeException(e.getMessage(), e);
        }
        return doc;
    }

    @Action(name = "LinearRegression", icon = "/com/sap/xmii/bls/executables/actions/extendedstats/icons/LinearRegression.png")
    @Outputs(names = {"Output", "R", "RSquared", "Intercept", "Slope"}, types = {VariantDataTypes.XML, VariantDataTypes.DOUBLE, VariantDataTypes.DOUBLE, VariantDataTypes.DOUBLE, VariantDataTypes.DOUBLE})
    @MimicLegacyConfiguration(actionClass = LinearRegression.class)
    public static boolean linearRegression(IActionInstance action,
                                           @IndirectInput(source = "Source", asRef = true) XMLDataType source,
                                           @Input(name = "XValueColumn") String xValueColumn,
                                           @Input(name = "YValueColumn") String yValueColumn)
                                            throws InvalidVariableException, DataConversionException {
        // These defaults are what gets published when the source yields no valid point: slope and
        // intercept 0, R and RSquared 1. After an exception, whatever had been computed by then is
        // published instead.
        boolean succeeded = false;
        XMLDataType output = null;
        double intercept = 0.0;
        double slope = 0.0;
        double r = 1.0;

        try
        {
            double dSumX = 0.0, dSumY = 0.0, dSumXY = 0.0, dSumX2 = 0.0, dSumY2 = 0.0;
            double dXValue = 0.0, dYValue = 0.0;
            int nValidPoints = 0;
            Document docSource = source.getDocument();
            Document doc = XMLHandler.createDocument();

            if (docSource != null)
            {
                NodeList nlRowsets = IllumXmlUtilities.getRowsetsFromDocument(docSource);
                int nRowsets = nlRowsets.getLength();
                // With several rowsets the data is merged first, so the named X and Y columns can
                // be read from the single first rowset of the result.
                if(nRowsets > 1){//Possible Hierarchical
                    docSource = NormalizeDocument(docSource);
                    nlRowsets = IllumXmlUtilities.getRowsetsFromDocument(docSource);
                    nRowsets = nlRowsets.getLength();
                }

                Element eChildRowset = (Element)nlRowsets.item(0);
                NodeList nlRows = IllumXmlUtilities.getRowsFromRowset(eChildRowset);
                int nRows = nlRows.getLength();

                for(int nRow = 0; nRow < nRows; nRow++)
                {
                    String sXValue = XMLHandler.getChildElementValueByTagName((Element)nlRows.item(nRow), xValueColumn);
                    String sYValue = XMLHandler.getChildElementValueByTagName((Element)nlRows.item(nRow), yValueColumn);
                    dXValue = DataTypes.parseDouble(sXValue);
                    dYValue = DataTypes.parseDouble(sYValue);

                    // A row counts only when both cells are neither the literal NA nor empty;
                    // other rows are left out of nValidPoints and of all five running sums.
                    if (!"NA".equals(sXValue) && !"NA".equals(sYValue) && !"".equals(sXValue) && !"".equals(sYValue))
                    {
                        nValidPoints++;
                        dSumX = dSumX + dXValue;
                        dSumY = dSumY + dYValue;
                        dSumXY = dSumXY + (dXValue * dYValue);
                        dSumX2 = dSumX2 + (dXValue * dXValue);
                        dSumY2 = dSumY2 + (dYValue * dYValue);
                    }
                }
            }

            // With no valid point the output stays an empty document without a root element, and
            // the default results are kept.
            if(nValidPoints > 0)
            {
                // Least squares from the running sums: slope = (n*sumXY - sumX*sumY)/(n*sumX2 -
                // sumX*sumX), intercept = (sumY - slope*sumX)/n. Example: points (1,2),(2,4),(3,6)
                // give n=3, sumX=6, sumY=12, sumXY=28, sumX2=14, so slope = (84-72)/(42-36) = 2
                // and intercept = (12-12)/3 = 0. When every X is equal the denominator is 0, and
                // double division yields infinity or NaN rather than throwing.
                slope = (nValidPoints * dSumXY - dSumX * dSumY)/(nValidPoints * dSumX2 - dSumX * dSumX);
                intercept = (dSumY - dSumX * slope) / (double)nValidPoints;

                // Correlation Coefficient - SSXY/sqrt(SSXX * SSYY)
                // Where SS denotes sum of squares and the subscripts denote the type of the sum
                // If they are the same, an X value is squared - if mixed, multiplied. Example: SSXY = sumXY - (sumX * sumY / N)
                double dSSY = dSumY2 - ((dSumY * dSumY) / (double)nValidPoints);
                double dSSX = dSumX2 - ((dSumX * dSumX) / (double)nValidPoints);
                double dSCXY = dSumXY - ((dSumX * dSumY) / (double)nValidPoints);

                // For the same three points SSX = 14 - 36/3 = 2, SSY = 56 - 144/3 = 8 and SCXY =
                // 28 - 72/3 = 4, so r = 4/sqrt(16) = 1. A single valid point gives 0/0, so r is
                // NaN.
                r = dSCXY/Math.sqrt(dSSX * dSSY);

                //Add Predicted Column
                Element eRoot = docSource.getDocumentElement();
                Element eRowsets = (Element)doc.importNode(eRoot, false);//Create New Rowsets Node
                doc.appendChild(eRowsets);
                Element eRowset = IllumXmlUtilities.addRowset(doc);
                Element eColumns= IllumXmlUtilities.addColumns(doc, eRowset);

                // Columns and rows are read again from docSource, which is the merged document
                // when normalization ran, so they are the same rows that fed the sums.
                NodeList nlRowsets = IllumXmlUtilities.getRowsetsFromDocument(docSource);
                Element eChildRowset = (Element)nlRowsets.item(0);
                NodeList nlColumns = IllumXmlUtilities.getColumnListFromRowset(eChildRowset);
                int nColumns = nlColumns.getLength();
                double dMin = 0,dMax = 0;

                // Only the X and Y column definitions are carried over, in their source order, so
                // every other column is left out of Output.
                for(int j = 0; j < nColumns; j++){//For Each Column
                    Element elColumn = (Element)nlColumns.item(j);
                    String sColName = elColumn.getAttribute("Name");
                    if ((sColName.equals(xValueColumn)) || (sColName.equals(yValueColumn))){
                        eColumns.appendChild(doc.importNode(elColumn, true));
                        if (sColName.equals(yValueColumn)) {
                            // The Y column's MinRange and MaxRange become the range of the
                            // Predicted column. If parsing fails, both stay 0, except that when
                            // only MaxRange fails, dMin keeps its parsed value.
                            try {
                                dMin = DataTypes.parseDouble(elColumn.getAttribute("MinRange"));
                                dMax = DataTypes.parseDouble(elColumn.getAttribute("MaxRange"));
                            } catch (Exception ex) {

                            }
                        }
                    }
                }

                // The Predicted column's description embeds R squared.
                IllumXmlUtilities.addMetaDataItem(doc, eColumns, "Predicted", "Predicted (R squared = " + DataTypes.formatDouble(r*r) + ")",Types.DOUBLE, dMin, dMax);
                NodeList nlRows = IllumXmlUtilities.getRowsFromRowset(eChildRowset);
                int nRows = nlRows.getLength();
                // Output has one row for each source row, including rows the fit skipped.
                // Predicted is intercept + slope*X, for example 0 + 2*5 = 10, and is the text NA
                // where either input cell is NA or empty.
                for (int nRow = 0; nRow < nRows; nRow++) {
                    Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
                    String sXValue = XMLHandler.getChildElementValueByTagName((Element) nlRows.item(nRow), xValueColumn);
                    String sYValue = XMLHandler.getChildElementValueByTagName((Element) nlRows.item(nRow), yValueColumn);
                    IllumXmlUtilities.addItem(doc, eRow, xValueColumn, sXValue);
                    IllumXmlUtilities.addItem(doc, eRow, yValueColumn, sYValue);
                    if (!"NA".equals(sXValue) && !"NA".equals(sYValue) && !"".equals(sXValue) && !"".equals(sYValue)) {
                        dXValue = DataTypes.parseDouble(sXValue);
                        dYValue = DataTypes.parseDouble(sYValue);
                        IllumXmlUtilities.addItem(doc, eRow, "Predicted", DataTypes.formatDouble(intercept + slope * dXValue));
                    } else {
                        IllumXmlUtilities.addItem(doc, eRow, "Predicted", "NA");
                    }
                }
            }


            output = new XMLDataType(doc);
            succeeded=true;
        }
        catch (Exception ex)
        {
            // On failure Output becomes an empty XMLDataType and the method returns false.
            action.log(LogLevel.ERROR, "LinearRegression Error: " + ex.getMessage());
            output = new XMLDataType();
        }

        // These are set after the try so that all five outputs exist whether or not the regression
        // succeeded; RSquared is simply r*r, so a NaN r also gives a NaN RSquared.
        action.setActionResult("Intercept",intercept);
        action.setActionResult("Slope",slope);
        action.setActionResult("R", r);
        action.setActionResult("RSquared", r*r);
        action.setActionResult("Output", output);

        // True only when the whole try block ran to its end.
        return succeeded;
    }

    @Action(name = "MinitabExport", icon = "/com/sap/xmii/bls/executables/actions/extendedstats/icons/MinitabExport.png")
    @Outputs(names = {"Output"}, types = {VariantDataTypes.STRING})
    @MimicLegacyConfiguration(actionClass = MinitabExport.class)
    public static boolean minitabExport(IActionInstance action,
                                        @IndirectInput(source = "Source", asRef = true) XMLDataType source)
                                        throws InvalidVariableException, DataConversionException {
        Document docSource = null;
        StringWriter writer = null;
        boolean succeeded = false;
        // Stays empty when Source has no document. After a failure it holds whatever text was
        // written before the exception, since the finally block copies the writer either way.
        String output = "";

        try
        {
            writer = new StringWriter();
            docSource = source.getDocument();
            // A null document is not an error: nothing is written, and the action succeeds with an
            // empty Output.
            if (docSource != null)
            {
                NodeList nlRowsets = null;
                if (docSource.getDocumentElement() == null)
                    throw new Exception("Source Document Has No Elements");

                nlRowsets = IllumXmlUtilities.getRowsetsFromDocument(docSource);
                int nRowsets = nlRowsets.getLength();
                Element eChildRowset = null;

                // Several rowsets are merged into one first, exactly as in linearRegression, and
                // only the first rowset of the result is exported.
                if (nRowsets > 1) {
                    docSource = NormalizeDocument(docSource);
                    nlRowsets = IllumXmlUtilities.getRowsetsFromDocument(docSource);
                    nRowsets = nlRowsets.getLength();
                }

                eChildRowset = (Element)nlRowsets.item(0);

                NodeList nlRows = IllumXmlUtilities.getRowsFromRowset(eChildRowset);
                int nRows = nlRows.getLength();

                NodeList nlColumns = IllumXmlUtilities.getColumnListFromRowset(eChildRowset);
                int nColumns = nlColumns.getLength();
                String sColName = null;
                String sValue = null;
                int nType = 0;
                Element elColumn = null;
                // Three arrays indexed by column position: the name used to find each row's value,
                // the header text, and whether that value needs date reformatting.
                String[] sColumnNames = new String[nColumns];
                String[] sMinitabColumnNames = new String[nColumns];
                boolean[] bIsDateType = new boolean[nColumns];

                for(int nCol = 0; nCol < nColumns; nCol++)//For Each Column
                {
                    elColumn = (Element)nlColumns.item(nCol);

                    sColName = elColumn.getAttribute("Name");
                    // A missing or non-numeric SQLDataType makes parseInt throw and ends the
                    // export.
                    nType = Integer.parseInt(elColumn.getAttribute("SQLDataType"));
                    sColumnNames[nCol] = sColName;
                    bIsDateType[nCol] = false;

                    // Column kinds follow java.sql.Types codes: numeric types keep their name,
                    // DATE, TIME and TIMESTAMP get a -D suffix, and every other type gets -T.
                    // Example: a VARCHAR column named Line is written as header Line-T.
                    if (nType == Types.BIGINT || nType == Types.TINYINT || nType == Types.BIT || nType == Types.INTEGER || nType == Types.SMALLINT || nType == Types.NUMERIC || nType == Types.DECIMAL || nType == Types.FLOAT || nType == Types.REAL || nType == Types.DOUBLE)
                    {//Numeric
                        sMinitabColumnNames[nCol] = sColName;
                    }
                    else if (nType == Types.DATE || nType == Types.TIME || nType == Types.TIMESTAMP)//Date
                    {
                        sMinitabColumnNames[nCol] = sColName + "-D";
                        bIsDateType[nCol] = true;
                    }
                    else
                    {
                        sMinitabColumnNames[nCol] = sColName + "-T";
                    }
                }

                //Build String
                for(int nCol = 0; nCol < nColumns; nCol++)//For Each Column
                {
                    // Header row: Minitab names separated by tabs, followed by the row delimiter.
                    writer.write(sMinitabColumnNames[nCol]);
                    if (nCol < nColumns - 1)
                        writer.write(FIELD_DELIMITER);
                }
                writer.write(ROW_DELIMITER);

                for(int nRow = 0; nRow < nRows; nRow++)
                {
                    for(int nCol = 0; nCol < nColumns; nCol++)
                    {
                        // Each value is found as the row's child element whose tag equals the
                        // column's Name attribute, so cells come out in column order.
                        sValue = XMLHandler.getChildElementValueByTagName((Element)nlRows.item(nRow), sColumnNames[nCol]);
                        // Date columns are rewritten from XML format into the pattern M/d/yyyy
                        // H:mm:ss; all values are then written as they are, with no quoting or
                        // escaping of tabs or newlines.
                        if (bIsDateType[nCol])
                            sValue = LHUtilFunctions.dateFromXMLFormat(sValue, "M/d/yyyy H:mm:ss");

                        writer.write(sValue);
                        if (nCol < nColumns - 1)
                            writer.write(FIELD_DELIMITER);
                    }
                    writer.write(ROW_DELIMITER);
                }
            }

            succeeded=true;
        }
        catch (Exception ex)
        {
            String strReturn = ex.getMessage();
            action.log(LogLevel.ERROR, "Minitab Export Error: " + strReturn);
        }
        finally
        {
            try
            {
                if (writer != null)
                {
                    output = writer.toString();
                    // StringWriter.close has no effect, so the text copied on the line above is
                    // the final Output.
                    writer.close();
                }
            }
            catch (Exception ex) { }
        }

        // Output is set whether or not the export succeeded; the returned flag is the only sign of
        // failure besides the log entry.
        action.setActionResult("Output", output);

        return succeeded;
    }
}
