/*
 * Merges the tables of a ResultModel into one table, and builds a ResultModel from an XML
 * document. Each combine method starts a new ResultModel with the input's properties, user
 * messages and status, and gives it one Table whose columns are the union of all input columns.
 * combineTables stacks rows one table after another. The logical variants merge rows that agree on
 * the columns common to every table. The PIC analysis variant then also drops redundant empty
 * rows. Input tables are read through their row cursors, so they must already be finished, or
 * nextRow waits at their last row. parse turns Message, FatalError and Rowset elements into user
 * messages and tables.
 */
package com.sap.xmii.protocol;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.pic.client.objects.CatalogQueryRowMarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResultModelUtils
{
    /**
     * Holds only static helpers; the private constructor keeps the class from being instantiated.
     */
    private ResultModelUtils()
    {
    }

    /**
     * Stacks every row of every input table, in table order, over the union of their columns. With
     * tables of 2 and 3 rows the result has 5 rows: rows 0-1 come from the first table and rows
     * 2-4 from the second. A column a source table lacks keeps the default VariantData that
     * Table.setData fills in.
     */
    public static final ResultModel combineTables(ResultModel result, boolean trim) throws Exception
    {
        Table[] tables = result.getTables();
        ResultModel output = new ResultModel();
        output.setProperties(result.getProperties());
        output.setUserMessages(result.getUserMessages());
        MetaDataCollection metaData = new MetaDataCollection();
        metaData.setIgnoreDuplicates(true);
        MetaData[] md;
        for (int t = 0; t < tables.length; ++t)
        {
            md = tables[t].getMetaData().getMetaDataArray();
            for (int m = 0; m < md.length; ++m)
                metaData.addMetaData(md[m]);
        }
        Table table = new Table(metaData);
        Table currentTable = null;
        int[] colRows = new int[255];
        int colIdx = -1;
        // Counts across all tables, so output row indexes continue from one table to the next;
        // Table.setData appends a new row whenever the index reaches the current row count.
        int row = 0;
        for (int tbl = 0; tbl < tables.length; ++tbl)
        {
            currentTable = tables[tbl];
            while (currentTable.nextRow())
            {
                MetaDataCollection tableMeta = currentTable.getMetaData();
                for (MetaData md2:tableMeta)
                {
                    String finalColumn = md2.getColumnName();
                    // The column's position in the combined layout; a name not found there gives
                    // -1 and is skipped.
                    colIdx = metaData.getColumnIndex(finalColumn);
                    if (colIdx != -1)
                    {
                        VariantData value = currentTable.getData(finalColumn);
                        table.setData(row, colIdx, value);
                    }
                }
                row++;
            }
        }
        if (trim)
        {
            int maxRows = max(colRows);
            int minRows = min(colRows);
            int total = maxRows - minRows;
            for (int x = 0; x < total; ++x)
            {
                table.removeRow(minRows);
            }
        }
        // Marks the output complete so its readers' nextRow returns false at the last row instead
        // of waiting.
        table.finishedReading();
        output.addTable(table);
        output.finished();
        output.setStatus(result.getStatus());
        return output;
    }
    
    /**
     * Combines all tables of the ResultModel into a single table. The common columns are the
     * columns present in every table. A row of a later table is merged into the first existing
     * row whose common columns hold equal values; otherwise it is appended as a new row.
     */
    public static ResultModel combineTablesLogically(ResultModel result) throws Exception
    {
        Table[] tables = result.getTables();
        ResultModel output = new ResultModel();
        output.setProperties(result.getProperties());
        output.setUserMessages(result.getUserMessages());
        MetaDataCollection metaData = new MetaDataCollection();
        metaData.setIgnoreDuplicates(true);
        List<String> duplicateColumns = new ArrayList<String>();
        MetaData[] md;
        // The first table seeds both the union and the candidate list of common columns, so a
        // result with no tables fails here with an ArrayIndexOutOfBoundsException.
        md = tables[0].getMetaData().getMetaDataArray();
        for (int m = 0; m < md.length; ++m)
        {
            metaData.addMetaData(md[m]);
            duplicateColumns.add(md[m].getColumnName());
        }
        for (int t = 1; t < tables.length; ++t)
        {
            List<String> columnsList = new ArrayList<String>();
            md = tables[t].getMetaData().getMetaDataArray();
            for (int m = 0; m < md.length; ++m)
            {
                metaData.addMetaData(md[m]);
                columnsList.add(md[m].getColumnName());
            }
            // A table with no columns leaves the common set unchanged instead of emptying it.
            if (columnsList.size() > 0)
            {
                // Keeps only names also in this table; for example [NS, Time, X] retained against
                // [NS, Time, Y] leaves [NS, Time].
                duplicateColumns.retainAll(columnsList);
            }
        }
        Table table = new Table(metaData);
        int mainTableRow = 0;
        Table currentTable = tables[0];
        MetaDataCollection tableMeta = currentTable.getMetaData();
        // Copies the first table's rows unchanged, at positions taken from its own metadata,
        // relying on its columns being the first ones added to the union.
        while (currentTable.nextRow())
        {
            for (MetaData metadata : tableMeta)
            {
                String columnName = metadata.getColumnName();
                int columnIdx = tableMeta.getColumnIndex(columnName);
                table.setData(mainTableRow, columnIdx, currentTable.getData(columnName));
            }
            mainTableRow++;
        }
        /*
         * Merge the rows of the remaining tables into the combined table.
         */
        for (int i = 1; i < tables.length; i++)
        {
            currentTable = tables[i];
            tableMeta = currentTable.getMetaData();
            while (currentTable.nextRow())
            {
                // values holds the whole source row by column name; duplicateColumnValues holds
                // only the common columns used for matching.
                Map<String, VariantData> values = new HashMap<String, VariantData>();
                Map<String, VariantData> duplicateColumnValues = new HashMap<String, VariantData>();    // holds all values from duplicate columns.
                for (MetaData metadata : tableMeta)
                {
                    String columnName = metadata.getColumnName();
                    VariantData value = currentTable.getData(columnName);
                    values.put(columnName, value);
                    if (duplicateColumns.contains(columnName))
                    {
                        duplicateColumnValues.put(columnName, value);
                    }
                }
                /*
                 * Look for an existing row whose common columns hold the same values; if none is found, append the row.
                 */
                boolean allDuplicateColumnsAreEqual = false;
                // Scanning is skipped while the combined table is empty, because nextRow on an
                // empty unfinished table would wait for a row.
                if (table.getRowCount() > 0)
                {
                    // The combined table is still unfinished, so finishedReading is called on the
                    // first mismatch; that makes nextRow return false after the last row instead
                    // of waiting for rows that nobody adds.
                    while (table.nextRow())
                    {
                        allDuplicateColumnsAreEqual = true;
                        if (duplicateColumns.size() > 0)
                        {
                            for (String duplicateColumn : duplicateColumns)
                            {
                                VariantData orgValue = table.getData(duplicateColumn);
                                if (!orgValue.equals(duplicateColumnValues.get(duplicateColumn)))
                                {
                                    allDuplicateColumnsAreEqual = false;
                                    table.finishedReading();
                                    break;
                                }
                            }
                            if (allDuplicateColumnsAreEqual == true)
                            {
                                /*
                                 * Found the row with same value columns.
                                 */
                                MetaData[] metadataArray = metaData.getMetaDataArray();
                                // Overwrites, by combined column position, each column the source
                                // row has, while columns it lacks keep their values. For example,
                                // existing (a, 1, X=3, Y empty) merged with source (a, 1, Y=5)
                                // becomes (a, 1, 3, 5).
                                for (int j = 0; j < metadataArray.length; j++)
                                {
                                    VariantData value = values.get(metadataArray[j].getColumnName()); 
                                    if(null != value) 
                                    {
                                        // getRowData returns the live list of the cursor row, so
                                        // this writes straight into the combined table.
                                        table.getRowData().set(j, values.get(metadataArray[j].getColumnName()));
                                    }
                                }
                                table.finishedReading();
                                // Moves the cursor back to -1 so that the next source row scans
                                // from the first combined row.
                                table.resetRowPointer();
                                break;
                            }
                        }
                        else
                        {
                            // With no common columns no row can match, so every source row is
                            // appended.
                            allDuplicateColumnsAreEqual = false;
                            table.finishedReading();
                            break;
                        }
                    }
                }
                // Builds the appended row in union order, using a VariantData built from a null
                // String for columns the source lacks; for example, source (b, 1, Y=7) becomes (b,
                // 1, null, 7).
                if (allDuplicateColumnsAreEqual == false)
                {
                    MetaData[] metadataArray = metaData.getMetaDataArray();
                    ArrayList<VariantData> newRow = new ArrayList<VariantData>();
                    for (MetaData metadata : metadataArray)
                    {
                        String columnName = metadata.getColumnName();
                        VariantData value = values.get(columnName);
                        if(null != value) 
                        {
                            newRow.add(values.get(columnName));
                        } 
                        else 
                        {
                            String nullString = null;
                            newRow.add(new VariantData(nullString));
                        }
                    }
                    // addRow checks that the row length equals the union's column count.
                    table.addRow(newRow);
                    table.finishedReading();
                    table.resetRowPointer();
                }
            }
        }
        // The final finish and reset leave the output table readable from its first row.
        table.finishedReading();
        table.resetRowPointer();
        output.addTable(table);
        output.finished();
        output.setStatus(result.getStatus());
        return output;
    }
    
    
    /**
     * Performs the same merge as combineTablesLogically, then removes redundant empty rows through
     * removeDuplicateEmptyRows before finishing the output.
     */
    public static ResultModel combineTablesLogicallyForPicAnalysis(ResultModel result) throws Exception
    {
        Table[] tables = result.getTables();
        ResultModel output = new ResultModel();
        output.setProperties(result.getProperties());
        output.setUserMessages(result.getUserMessages());
        MetaDataCollection metaData = new MetaDataCollection();
        metaData.setIgnoreDuplicates(true);
        List<String> duplicateColumns = new ArrayList<String>();
        MetaData[] md;
        md = tables[0].getMetaData().getMetaDataArray();
        for (int m = 0; m < md.length; ++m)
        {
            metaData.addMetaData(md[m]);
            duplicateColumns.add(md[m].getColumnName());
        }
        for (int t = 1; t < tables.length; ++t)
        {
            List<String> columnsList = new ArrayList<String>();
            md = tables[t].getMetaData().getMetaDataArray();
            for (int m = 0; m < md.length; ++m)
            {
                metaData.addMetaData(md[m]);
                columnsList.add(md[m].getColumnName());
            }
            if (columnsList.size() > 0)
            {
                duplicateColumns.retainAll(columnsList);
            }
        }
        Table table = new Table(metaData);
        int mainTableRow = 0;
        Table currentTable = tables[0];
        MetaDataCollection tableMeta = currentTable.getMetaData();
        while (currentTable.nextRow())
        {
            for (MetaData metadata : tableMeta)
            {
                String columnName = metadata.getColumnName();
                int columnIdx = tableMeta.getColumnIndex(columnName);
                table.setData(mainTableRow, columnIdx, currentTable.getData(columnName));
            }
            mainTableRow++;
        }
        /*
         * Merge the rows of the remaining tables into the combined table.
         */
        for (int i = 1; i < tables.length; i++)
        {
            currentTable = tables[i];
            tableMeta = currentTable.getMetaData();
            while (currentTable.nextRow())
            {
                Map<String, VariantData> values = new HashMap<String, VariantData>();
                Map<String, VariantData> duplicateColumnValues = new HashMap<String, VariantData>();    // holds all values from duplicate columns.
                for (MetaData metadata : tableMeta)
                {
                    String columnName = metadata.getColumnName();
                    VariantData value = currentTable.getData(columnName);
                    values.put(columnName, value);
                    if (duplicateColumns.contains(columnName))
                    {
                        duplicateColumnValues.put(columnName, value);
                    }
                }
                /*
                 * Look for an existing row whose common columns hold the same values; if none is found, append the row.
                 */
                boolean allDuplicateColumnsAreEqual = false;
                // When no rows exist yet, finishing the table first lets the scan below end at
                // once instead of waiting, so no row count check is needed around it.
                if (table.getRowCount() == 0)
                {
                    table.finishedReading();
                }
                while (table.nextRow())
                {
                    allDuplicateColumnsAreEqual = true;
                    if (duplicateColumns.size() > 0)
                    {
                        for (String duplicateColumn : duplicateColumns)
                        {
                            VariantData orgValue = table.getData(duplicateColumn);
                            if (!orgValue.equals(duplicateColumnValues.get(duplicateColumn)))
                            {
                                allDuplicateColumnsAreEqual = false;
                                table.finishedReading();
                                break;
                            }
                        }
                        if (allDuplicateColumnsAreEqual == true)
                        {
                            /*
                             * Found the row with same value columns.
                             */
                            MetaData[] metadataArray = metaData.getMetaDataArray();
                            for (int j = 0; j < metadataArray.length; j++)
                            {
                                VariantData value = values.get(metadataArray[j].getColumnName()); 
                                if(null != value) 
                                {
                                	table.getRowData().set(j, values.get(metadataArray[j].getColumnName()));
                                }
                            }
                            table.finishedReading();
                            table.resetRowPointer();
                            break;
                        }
                    }
                    else
                    {
                        allDuplicateColumnsAreEqual = false;
                        table.finishedReading();
                        break;
                    }
                }
                if (allDuplicateColumnsAreEqual == false)
                {
                    MetaData[] metadataArray = metaData.getMetaDataArray();
                    ArrayList<VariantData> newRow = new ArrayList<VariantData>();
                    for (MetaData metadata : metadataArray)
                    {
                        String columnName = metadata.getColumnName();
                        VariantData value = values.get(columnName);
                        if(null != value) 
                        {
                            newRow.add(values.get(columnName));
                        } 
                        else 
                        {
                            String nullString = null;
                            newRow.add(new VariantData(nullString));
                        }
                    }
                    table.addRow(newRow);
                    table.finishedReading();
                    table.resetRowPointer();
                }
            }
        }
        // Runs only after every table is merged, so empty rows are judged against the complete
        // result.
        removeDuplicateEmptyRows(table);
        table.finishedReading();
        table.resetRowPointer();
        output.addTable(table);
        output.finished();
        output.setStatus(result.getStatus());
        return output;
    }

    /**
     * For PIC Analysis - removes every row whose values from the third column on are all empty
     * when another row with the same NS (first column) contains non-empty values.
     * @param table - Resultant Table after combining logically
     * @throws DataConversionException 
     */
    private static void removeDuplicateEmptyRows(Table table) throws DataConversionException
    {
        // Works on the table's live row list, so the row ids kept in the markers are positions in
        // that list.
        List<ArrayList<VariantData>> rowList = table.getRows();
        List<CatalogQueryRowMarker> rmList = new ArrayList<CatalogQueryRowMarker>();
        List<Integer> rowIdList = new ArrayList<Integer>();
        for (int i = 0; i < rowList.size(); i++)
        {
            boolean flag = false;
            ArrayList<VariantData> al = rowList.get(i);
            // A row with no values gets no marker and is never removed.
            if(al.size() > 0)
            {
            	VariantData nsVd = al.get(0);
            	String ns = String.valueOf(nsVd.getObject());
            	// Columns 0 and 1 are skipped; only values from index 2 on decide whether a row is
            	// empty.
            	for(int j=2; j<al.size(); j++)
            	{
            		String tagetString = String.valueOf(al.get(j).getObject());
            		// String.valueOf turns a null object into "null", which the first test counts
            		// as empty.
            		if(!"null".equalsIgnoreCase(tagetString) && null != tagetString && !"TimeUnavailable".equals(tagetString) && !"".equals(tagetString) && !"NaN".equals(tagetString)) 
            		{
            			rmList.add(new CatalogQueryRowMarker(ns, false, i));
            			flag = true;
            			break;
            		}
            	}
            	if(flag == false)
            	{
            		rmList.add(new CatalogQueryRowMarker(ns, true, i)); //isEmpty = true
            	}
            }
        }
        // Marks an empty row for removal as soon as any non-empty marker shares its namespace. For
        // rows 0 (a, empty), 1 (a, value) and 2 (b, empty), only row 0 is removed, since b has no
        // non-empty row. The nested scan grows with the square of the row count.
        for (CatalogQueryRowMarker marker : rmList)
        {
            String ns = marker.getNameSpace();
            Boolean isEmpty = marker.isEmpty();
            if(isEmpty)
            {
                for (CatalogQueryRowMarker marker2 : rmList)
                {
                    String ns2 = marker2.getNameSpace();
                    Boolean isEmpty2 = marker2.isEmpty();
                    if(ns.equals(ns2) && isEmpty2 == false)
                    {
                        rowIdList.add(marker.getRowId());
                        break;
                    }
                }
            }
        }
        // Removes rows from the highest index down so that deleting one row doesn't shift the
        // indexes still waiting; for example row 4 goes before row 1.
        Collections.sort(rowIdList, Collections.reverseOrder());
        for (int k : rowIdList)
        {
            table.removeRow(k);
        }
    }
    /**
     * Builds one table per Rowset element, and sets the status to FAILED when any FatalError
     * element exists, otherwise to SUCCESS.
     */
    public static ResultModel parse(Document doc) throws ProtocolException
    {
        ResultModel output = new ResultModel();
        output.finishedProperties();
        Element message;
        // getElementsByTagName searches the whole document, so Message elements at any depth
        // count, in document order.
        NodeList messages = doc.getElementsByTagName("Message");
        for (int m = 0; m < messages.getLength(); ++m)
        {
            message = (Element) messages.item(m);
            output.addUserMessage(new UserMessage(UserMessageSeverity.INFORMATION, XMLHandler.getNodeValue(message)));
        }
        NodeList fatalMessages = doc.getElementsByTagName("FatalError");
        for (int m = 0; m < fatalMessages.getLength(); ++m)
        {
            message = (Element) fatalMessages.item(m);
            output.addUserMessage(new UserMessage(UserMessageSeverity.ERROR, XMLHandler.getNodeValue(message)));
        }
        NodeList rowsets = doc.getElementsByTagName("Rowset");
        for (int t = 0; t < rowsets.getLength(); ++t)
        {
            Element rowset = (Element) rowsets.item(t);
            MetaDataCollection metaData = new MetaDataCollection();
            // Column and Row elements are likewise searched among all descendants of the rowset.
            NodeList columns = rowset.getElementsByTagName("Column");
            for (int c = 0; c < columns.getLength(); ++c)
            {
                Element column = (Element) columns.item(c);
                MetaData md = new MetaData();
                md.setColumnName(column.getAttribute("Name"));
                md.setColumnDescription(column.getAttribute("Description"));
                md.setSourceColumn(column.getAttribute("SourceColumn"));
                // SQLDataType is required: a missing attribute yields an empty string, and
                // Integer.parseInt then throws NumberFormatException.
                md.setSQLDataType(Integer.parseInt(column.getAttribute("SQLDataType")));
                String value = column.getAttribute("MinRange");
                // MinRange and MaxRange are optional and are set only when the attribute is
                // non-empty.
                if (!StringUtil.isNullOrEmpty(value))
                    md.setMinRange(Double.parseDouble(value));
                value = column.getAttribute("MaxRange");
                if (!StringUtil.isNullOrEmpty(value))
                    md.setMaxRange(Double.parseDouble(value));
                metaData.addMetaData(md);
            }
            Table table = new Table(metaData);
            NodeList rows = rowset.getElementsByTagName("Row");
            for (int r = 0; r < rows.getLength(); ++r)
            {
                Element row = (Element) rows.item(r);
                ArrayList<VariantData> data = new ArrayList<VariantData>();
                for (MetaData md:metaData)
                {
                    // Each value comes from the row's child element named after the column; values
                    // are added in metadata order, so addRow's length check passes.
                    String value = XMLHandler.getChildElementValueByTagName(row, md.getColumnName());
                    VariantDataTypes vdType;
                    try
                    {
                        vdType = VariantDataTypes.getTypeFromSqlType(md.getSQLDataType());
                        data.add(VariantData.createVariantDataByType(vdType, value));
                    } catch (DataConversionException e)
                    {
                        // Ignore the generic type assignment when it conflicts with the
                        // SQLDataType that has been specified.
                        data.add(new VariantData(value));
                    }
                    
                }
                table.addRow(data);
            }
            // Finishes each table after its last row so that its readers don't block.
            table.finishedReading();
            output.addTable(table);
        }
        output.finishedTables();
        output.finished();
        output.setStatus(fatalMessages.getLength() > 0 ? FinalStatus.FAILED : FinalStatus.SUCCESS);
        return output;
    }

    /**
     * Returns the largest entry, starting from t[0] and stopping at the first zero after it; for
     * {4, 2, 7, 0, 9} it returns 7, because 9 lies past the zero.
     */
    private static int max(int[] t)
    {
        int maximum = t[0];   
        for (int i=1; i < t.length && t[i] != 0; i++) {
           if (t[i] > maximum) {
              maximum = t[i];   
           }
        }
        return maximum; 
     }

    /**
     * Returns the smallest entry under the same rule as max; for {4, 2, 7, 0, 9} it returns 2.
     */
    private static int min(int[] t)
    {
        int minimum = t[0];   
        for (int i=1; i < t.length && t[i] != 0; i++) {
           if (t[i] < minimum) {
              minimum = t[i];   
           }
        }
        return minimum; 
     }
}
