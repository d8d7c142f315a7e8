/*
 * Holds an MII server response as nested objects: a header with a fatal-error text, messages and a
 * list of rowsets, each rowset pairing column definitions with rows. The status and error methods
 * read the header, while the column and row accessors reach only rowset 0 or 1 through the private
 * hasColumns(int) check and return null for any other offset or a missing rowset. Every method
 * reads the Rowsets field directly, so it must be set before any call.
 */
package com.sap.hana.mii.client;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * render class that represent the response from xmii server.
 * 
 */
public class MIIResultJSon extends MIIResult {
    public static class Column {
        public ArrayList<MIIColumn> Column;
    }

    public static class Rowset {
        public Column Columns;
        public ArrayList<MIIRow> Row;
    }

    public static class Messages {
        public String Message;
    }

    public static class RowsetHeader {
        String DateCreated;
        String Version;
        String StartDate;
        String EndDate;
        String FatalError;
        String CacheTime;
        ArrayList<Rowset> Rowset;
        ArrayList<Messages> Messages;
    }
    

    RowsetHeader Rowsets;
    

    @Override
	public void printStructure(String requestTag, String requestTable) {
    	System.out.println(" ----- start -----");
        System.out.println("table:  " + requestTable);
        System.out.println("tag:    " + requestTag);
        // Prints the first rowset's types and names as two tab-separated lines; when a second
        // rowset exists its columns are appended to the same strings, so the second pair of lines
        // repeats the first rowset's columns before its own.
        if(Rowsets.Rowset.size() > 0) {
        	Iterator iter = Rowsets.Rowset.get(0).Columns.Column.iterator();
        	String typeStr = "";
        	String nameStr = "";
        	while (iter.hasNext()) {
        		MIIColumn col = (MIIColumn) iter.next(); 
        		typeStr += col.SQLDataType + "\t";
        		nameStr += col.Name + "\t";
        	}
        	System.out.println("\t" + typeStr);
        	System.out.println("\t" + nameStr);
        	
        	if(Rowsets.Rowset.size() > 1) {
        		iter = Rowsets.Rowset.get(1).Columns.Column.iterator();
        		while (iter.hasNext()) {
        			MIIColumn col = (MIIColumn) iter.next(); 
        			typeStr += col.SQLDataType + "\t";
        			nameStr += col.Name + "\t";
        		}
        		 System.out.println("\t" + typeStr);
        		 System.out.println("\t" + nameStr);
        	}
			
		}
        System.out.println(" ----- end -----");
	}
	
	@Override
	public void addColumn(int idx, MIIColumn newColumn) {
		// idx must lie between 0 and the current column count, as ArrayList.add requires; columns
		// from idx on shift right by one.
		Rowsets.Rowset.get(0).Columns.Column.add(idx, newColumn);
	}
	
	@Override
	public boolean hasColumns() {
	    if (Rowsets.Rowset != null && Rowsets.Rowset.size() > 0)
	        return true;
	    
	    return false;
    }

    @Override
    public ArrayList<MIIColumn> getColumnDefs() {
        return getColumnDefs(0);
    }
    
    @Override
    public ArrayList<MIIRow> getRows() {
        return getRows(0);
    }
	
	/**
	 * A status is good when FatalError is null or empty; getErrorMessage returns that same text,
	 * or an empty string when it is null.
	 */
	public boolean checkStatus() {
	    if (null == Rowsets.FatalError || Rowsets.FatalError.length() <= 0)
	        return true;
	        
	    return false;
	}
	
    @Override 
    public String getErrorMessage() {
        if (null != Rowsets.FatalError) {
            return Rowsets.FatalError;
        }
        
        return "";
    }

	@Override
	public boolean hasRows() {
	    // Looks only at the first rowset, which needs a non-null, non-empty Row list.
	    if (hasColumns() && Rowsets.Rowset.size() > 0 && Rowsets.Rowset.get(0).Row != null && Rowsets.Rowset.get(0).Row.size() > 0)
	        return true;
        
        return false;
	}
	
    @Override
	public ArrayList<MIIRow> getRows(int rowset_offset) {
        // The row list may still be null when the rowset exists but carries no rows.
        if (hasColumns(rowset_offset))
            return Rowsets.Rowset.get(rowset_offset).Row;
        
        return null;
	}
	
    @Override 
    public ArrayList<MIIColumn> getColumnDefs(int rowset_offset) {
        if (hasColumns(rowset_offset))
            return Rowsets.Rowset.get(rowset_offset).Columns.Column;
        
        return null;
    }
    
    /**
     * Only offsets 0 and 1 are supported: offset 1 with a single rowset, or offset 2 with any
     * count, yields false.
     */
    private boolean hasColumns(int rowset_offset) {
        switch (rowset_offset) {
        case 0:
            if (Rowsets.Rowset != null && Rowsets.Rowset.size() > 0)
                return true;
            break;
        case 1:
            if (Rowsets.Rowset != null && Rowsets.Rowset.size() > 1)
                return true;
            break;
        default:
            break;
        }
        
        return false;
    }
	
	public String getMessages() {
		// Returns only the first message's text when a message list exists.
		if(null != Rowsets.Messages) {
			return Rowsets.Messages.get(0).Message;
		}
		
		return "";
	}
	
	/**
	 * Appends rather than replaces, creating the list on first use, so getMessages keeps returning
	 * the earliest message.
	 */
	public void setMessages(String str_message) {
		Messages msg = new Messages();
		msg.Message = str_message;
		if(Rowsets.Messages == null)
			Rowsets.Messages = new ArrayList<Messages>();
		
		Rowsets.Messages.add(msg);
	}
	
}
