package com.sap.hana.mii.client;

import java.util.ArrayList;

/**
 * render class that represent the response from xmii server.
 * 
 */
abstract public class MIIResult {

    public String tagName = null;
    public String tableName = null;
    public String intervalCount = null;

    abstract public ArrayList<MIIColumn> getColumnDefs();
    abstract public ArrayList<MIIColumn> getColumnDefs(int rowset_offset);
    abstract public boolean hasRows();
    
    abstract public ArrayList<MIIRow> getRows();
    abstract public ArrayList<MIIRow> getRows(int rowset_offset);
    
    // inserts a column definition into the first rowset
    abstract public void addColumn(int idx, MIIColumn newColumn);
    
    /**
     * Prints the column types and names of the first rowset, and of the second if there is one.
     */
    abstract public void printStructure(String requestTag, String ruquestTable);
    
    abstract public String getErrorMessage();

    abstract public boolean checkStatus();

    abstract public boolean hasColumns();

}
