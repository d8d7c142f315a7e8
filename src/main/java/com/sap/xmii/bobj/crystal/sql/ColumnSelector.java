package com.sap.xmii.bobj.crystal.sql;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.bobj.crystal.util.Tracer;
import com.sap.xmii.protocol.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/*
 * This class would have functions which will
 * take the table and the SelectStatement
 * structure against which the columns of the table
 * are to be matched.
 * 
 * Due to this subsetting operation the columns 
 * not satisfying the condition would be left out
 * of the resulting table.
 * 
 */

public final class ColumnSelector {

    // to trace the function calls 
    private static Tracer tracerInst = Tracer.getInstance();
    // store the error msg text 
    private String errorMsgForException = "";

    private ColumnSelector() {}

  
    /**
     * Builds a new table holding only the columns of the given table that the select statement
     * names, in select-list order, with every row copied over.
     */
    public static Table select(String tabName, Table table, SelectStatement stat) throws Exception {
        Table rsTable = new Table(new MetaDataCollection());
        
        if (Tracer.getInstance().isTracing()) {
            tracerInst.traceDebug("ColumnSelector:extract Applying column select conditions on the table");
        }
        // maps the lookup key of each selected column to its position in the select list
        HashMap<String, Integer> columnPositions = new HashMap<String, Integer>();

        // go through the select array from the select statement
        SelectStatement.SelectColumn[] selArr = stat.getSelectColumns();

        // Select columns whose alias resolves to no table are skipped. Keys use the passed table
        // name, not the alias, so two select entries with the same column name share a key and the
        // later position wins.
        for (int i = 0; i < selArr.length; i++) {
            tracerInst.traceDebug("The column select condition is:: "
                                  + selArr[i].getName() + "table alias: "
                                  + selArr[i].getTableAlias());
            SelectTable tab =
                stat.getTableForTableAlias(selArr[i].getTableAlias());
            if (tab != null) {
                columnPositions.put(buildLookupKey(tabName,
                                                   selArr[i].getName()),
                                    new Integer(i));
            }
        }

        // get the columns from the table meta data and check if they match
        TreeMap<Integer, String[]> usedColumns = new TreeMap<Integer, String[]>();

        // Source columns not named in the select list are dropped. A selected name with no
        // matching source column is silently absent from the result.
        MetaData[] xMIIColumns = table.getMetaData().getMetaDataArray();

        for (int i = 0; i < xMIIColumns.length; i++) {
            MetaData xMIIColumn = xMIIColumns[i];
            // get the different column attributes
            String columnName = xMIIColumn.getColumnName();
            String columnType = Integer.toString(xMIIColumn.getSQLDataType());
            // columnType comes from Integer.toString and is never null; the check matters for the
            // names only.
            if (tabName != null && columnName != null && columnType != null) {
                Integer intPos =
                    columnPositions.get(buildLookupKey(tabName, columnName));
                if (intPos != null) {
                    tracerInst.traceDebug("These are the columns which have been used :: " +
                                          tabName + columnName);
                    // Keyed by select position, so the TreeMap hands columns back in select-list
                    // order rather than source order. For example, selecting B then A from a table
                    // with columns A, B gives result columns B, A.
                    usedColumns.put(intPos,
                                    new String[] { tabName, columnName,
                                                   columnType });
                }
            }
        }

        // iterate through the list and construct the meta data for the fields
        Iterator<String[]> it = usedColumns.values().iterator();
        while (it.hasNext()) {
            String[] attrs = it.next();
            tracerInst.traceDebug("These are the columns which have been used :: " +
                                  attrs[1] + " " + attrs[0] + " " +
                                  attrs[2]);
           // The type is carried as a string in the attribute array and parsed back here, so it
           // must stay a decimal int string.
           MetaData metaData = new MetaData(attrs[1]);

			metaData.setSQLDataType(Integer.parseInt(attrs[2]));
			// add all the meta data
			rsTable.getMetaData().addMetaData(metaData);
        }

        // copy the values of the used columns of every row into the result table
        table.firstRow();

        // Rows are walked by the table's own cursor, so firstRow() above must come before the loop
        // and nextRow() must stay at the end of each pass.
        for (int i = 0; i < table.getRowCount(); i++) {
           	ArrayList<VariantData> newRow = new ArrayList<VariantData>();
           	Iterator<String[]> it1 = usedColumns.values().iterator();
			while (it1.hasNext()) {
				String[] attrs = it1.next();
				// go thru the user columns and match them to the ones in the xmii collection 
				for (int x = 0; x < table.getMetaData().getCount(); x++) {
					// Names are compared by reference (==), not by equals. A value is copied only
					// when both hold the same String object, here the one taken from the same
					// metadata.
					if (table.getMetaData().get(x).getColumnName() == attrs[1]) {

						VariantData variantData = table.getData(attrs[1]);
						newRow.add(variantData);
					}
				}
			}
          
			// A row is added even when no column matched, giving an empty row.
			rsTable.addRow(newRow);
			table.nextRow();
        }

        if (Tracer.getInstance().isTracing()) {
            tracerInst.traceDebug("ColumnSelector.select: Document after applying column select conditions :");
        }
        rsTable.finishedReading();
        return rsTable;
    }

    /**
    * creates a lookup key
    * @param tableName the table name
    * @param columnName the column name
    * @return table name + column name
    */
    private static String buildLookupKey(String tableName, String columnName) {
        // Returns null when either part is null. Keys are the trimmed parts joined with no
        // separator, so "ab"+"c" and "a"+"bc" give the same key "abc".
        tracerInst.traceDebug("ColumnSelector:Inside buildLookupKey() " +
                              tableName + "Column Name " + columnName);
        String resu = null;
        if (tableName != null && columnName != null)
            resu = tableName.trim() + columnName.trim();
        return resu;
    }

}
