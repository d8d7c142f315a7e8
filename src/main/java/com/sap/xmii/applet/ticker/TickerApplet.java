/*
 * Runs the applet's query, merges the tables it returns into one row list and feeds that list to a
 * TickerComponent that scrolls it. Start, refresh and update requests all pass through
 * updateTicker or doUpdate. Both reach load, which first calls resetUI to stop and clear the
 * ticker and to re-read its display and hidden column lists, and then merges the tables side by
 * side by row index. The applet and the ticker share the column names, the data and the refresh
 * settings. Every lifecycle entry point returns at once unless the user is authenticated.
 */
package com.sap.xmii.applet.ticker;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.Table;

import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Applet that shows query results as a scrolling ticker.
 *
 */
public class TickerApplet extends BaseApplet implements TickerAppletJS {

	/*
	 * Document type name
	 */
	public static final String DOCTYPE_NAME = "iTicker";
	
	/**
	 * Column names of the last successful load, in first-seen order; load builds them and passes
	 * them to the ticker.
	 */
	private String[] queryCols;
	
	/**
	 * queryCols has no initializer, so it is still null when this field is built; the ticker
	 * receives the real names later, through setQuery in load.
	 */
	private TickerComponent ticker = new TickerComponent(this, queryCols, query, isAccessibility());

	boolean bFirstDisplayTemplate = true;
    boolean bCreationFired = false;
    
    /**
     * Set true once a load finishes with SUCCESS; updateTicker fires the update event to attached
     * components only while this is true.
     */
    private boolean isDataValid;
    
    /*
     * List of displayed columns
     */
    private ArrayList<String> displayCols;

    /*
     * List of hidden columns
     */
    private ArrayList<String> hiddenCols;
	
    /**
     * Display properties from the template go to the ticker itself.
     */
    @Override
    public DisplayPropertyConsumer getDisplayPropertyConsumer() {
        return ticker;
    }
    
	@Override
	public String getDefaultDisplateTemplate() {
		return "Defaults/iTicker";
	}
	
	@Override
	public void doInit() {
	    // The accessibility flag is set before initialize, so the ticker is set up in the right
	    // mode.
	    ticker.setAccessibility(isAccessibility());
	    ticker.initialize();
	}
	
	@Override
	public void doStart() {
	    
        if (!isAuthenticated()) {
            return;
        }
	    
		// After the first data update, the refresh settings are copied from the ticker; in
		// accessibility mode auto refresh is turned off whatever the ticker holds.
		updateTicker(true);
		if (isAccessibility()) {
		    setAutoRefresh(false);
		} else {
		    setRefreshRate(ticker.getRefreshRate());
		    setAutoRefresh(ticker.isAutoRefresh());
		}
		
	}
    
    @Override
    public void doStop() {
        
        if (!isAuthenticated()) {
            return;
        }
        
        ticker.stopUpdate();
    }
    
   @Override
   public void doRefresh() {
	   
	   if (!isAuthenticated()) {
           return;
        }
	   
       // A time-based query whose start and end dates are both 0 is moved to the current time
       // before it reloads.
       if (query.isTimeBasedQuery() && query.getLongStartDate() == 0 && query.getLongEndDate() == 0) {
           ticker.updateDateToCurrentTime();
       }
	   updateTicker(true);
   }
	
	@Override
	public void updateTicker(boolean bRetrieveData) {
	    
        getLogger().debug("Update ticker called:" + bRetrieveData);

		// The wait cursor covers the load, and the hand cursor is set again afterwards.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (bRetrieveData) {
            
            // On the first update the query runs only if the ticker asks for an initial update;
            // otherwise the ticker is cleared and restarted with no data fetched.
            if (isFirstUpdate()) {
                if (ticker.isInitialUpdate()) {
                    load();
                } else {
                    ticker.stopUpdate();
                    
                    ticker.initItems();
                    ticker.setClearPending(true);
                    ticker.startUpdate();
                }
            } else {
                // Later updates request a garbage collection before they reload.
                System.gc();
                load();
            }
        }
		// Refresh all attached components.
        if (bRetrieveData && isDataValid) {
            helper.fireUpdateEvent();
        }
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		this.repaint();
	}
	
	@Override
	public void doUpdate(boolean refreshData) {
	    
	    doUpdate(refreshData ? REFRESH_DATA : REFRESH_UI_ONLY);
	}
	
	// 0 reloads the data, 1 repaints, 3 resets the display
	@Override
	public void doUpdate(short command) {
	    // Commands other than the three below are ignored.
	    if (!isAuthenticated()) {
            return;
        }
	    if(this.ticker==null)
	        return;
	    if(command == REFRESH_DATA)
	    {
	        load();
	    }
	    else if(command == REFRESH_UI_ONLY)
	    {
	        repaint();
	    }
	    else if(command == RESET_UI)
	    {   
	       resetUI();
	    }
	}
	
	@Override
	public Component getDisplayComponent() {
		return ticker;
	}

	/**
	 * Stops and clears the ticker, then refreshes displayCols and hiddenCols, which load's column
	 * filter needs, so this must run before any table is read.
	 */
	private void resetUI() {
	    ticker.stopUpdate();
        ticker.initItems();
        ticker.setClearPending(true);

        setupColumns();
	}
	
    /**
     * Worked example with no display or hidden columns: table A has columns T,V and 3 rows, and
     * table B has V,W and 5 rows. The map ends as T=3, V=8, W=5, with each count summed over the
     * tables that hold that column. B's V duplicates A's and is skipped, so rows 0-2 are [t,v,w]
     * and rows 3-4 are [null,null,w].
     */
    private void load() {

        try {
            resetUI();

            ResultModel results = getResultModel(true);

            getLogger().debug("Query execution status: " + results.getStatus());
            // If the status is not SUCCESS, nothing below runs, and the ticker stays stopped and
            // cleared by resetUI.
            if (results.getStatus().equals(FinalStatus.SUCCESS)) {
                isDataValid = true;
                // The insertion order of this map fixes the column order, which must match the
                // order of the values in each row.
                LinkedHashMap<String, Integer> columns = new LinkedHashMap<String, Integer>();
                int tablesCount = results.getTableCount();
                int rows = 0;
                Table table;
                Object value = null;
                results.firstTable();

                ArrayList<ArrayList<Object>> data = new ArrayList<ArrayList<Object>>();
                List<Integer> columnsToBeIncluded = null;
                int max_rows=0;
                 results.firstTable();
                for (int i = 0; i < tablesCount; i++) {
                    if (tablesCount > 0) {
                        // The indexes are positions in the current table only, so the list starts
                        // fresh for each table.
                        columnsToBeIncluded = new ArrayList<Integer>();
                    }

                    table = results.getTable();
                    rows = table.getRowCount();
                    if (rows > max_rows) {
                        max_rows = table.getRowCount();
                    }

                    MetaData[] metaData = table.getMetaData().getMetaDataArray();
                    // The number of values that a row holds from the earlier tables
                    int earlierValues = columns.size();

                    for (int x = 0; x < metaData.length; x++) {

                        // A column name already in the map only adds to its count; the new list of
                        // indexes gets only names not yet in the map.
                        String colName = metaData[x].getColumnName();
                        int rowsForCol = 0;
                        if (columns.containsKey(colName)) {
                            rowsForCol = columns.get(colName);
                        } else {
                            // To list the columns that should be included 
                            columnsToBeIncluded.add(x);
                        }
                        rowsForCol = rowsForCol + rows;
                        
                        /*
                         * With no display columns set, every column is taken;
                         * otherwise only the display columns.
                         */	
                        if(displayCols.size()>0 ){
                            if (displayCols.contains(colName)) {
                                columns.put(colName, rowsForCol);	
                            } 
                        }
                        else {
                            columns.put(colName, rowsForCol);	
                        }
                        
                        // Hidden columns that are not display columns are taken as well
                        if(hiddenCols.contains(colName) && !displayCols.contains(colName) ){
                        	   columns.put(colName, rowsForCol);
                        }
                        
                    }

                    table.firstRow();
                    for (int row = 0; row < rows; row++) {

                        ArrayList<VariantData> rowData = table.getRowData();
                        ArrayList<Object> strRowData = new ArrayList<Object>();
                        Iterator<VariantData> iterator = rowData.iterator();
                        int colCounter = 0;
                        VariantData variantData = null;
                        // Values past the table's metadata length are not read.
                        while (iterator.hasNext() && colCounter < metaData.length) {

                            variantData = iterator.next();
                            if (!variantData.isNull()) {
                                value = variantData.getObject();
                            } else {
                                value = null;
                            }
                            String colName = metaData[colCounter].getColumnName();
                           
                            // The value filter here has to match the map filter above, or the
                            // values in a row would drift away from their column names.
                            if (columnsToBeIncluded.contains(colCounter)) {

                                /*
                                 * If DisplayCols variable gt 0,
                                 * then try to accomodate elements only for those columns that have been specified in the DisplayCols variable and not others
                                 */
                                if(displayCols.size()>0 ){
                                    if (displayCols.contains(colName)) {
                                        strRowData.add(value);	
                                    } 
                                } 
                                else {
                                    strRowData.add(value);	
                                }
                                // Hidden columns that are not display columns are added as well
                                if(displayCols.size()>0 && hiddenCols.contains(colName) && !displayCols.contains(colName) ){
                                	strRowData.add(value);	 
                                }
                            }

                                                        colCounter++;
       
                        }
                        
                                                // The first table to reach a row index creates that
                                                // row, and later tables append to it. Rows run only
                                                // as far as each table's own row count, so a row that
                                                // earlier, shorter tables left short is filled with
                                                // nulls first, and each value stays under its own
                                                // column.
                                                if (data.size() <= row) {
                                                        data.add(row, new ArrayList<Object>());
                                                }
                                                while (data.get(row).size() < earlierValues) {
                                                        data.get(row).add(null);
                                                }
                                                data.get(row).addAll(strRowData);

                        table.nextRow();
                    }

                    results.nextTable();

                }

                // The key order of the map is the order in which columns first appeared, which
                // matches the order of the values in each row.
                queryCols = columns.keySet().toArray(new String[0]);

                ticker.setQuery(queryCols, query);

                ticker.setColumnDetails(columns);

                	ticker.setTickerData(data);

                // The ticker restarts only after the columns and data are set.
                ticker.startUpdate();
            }
        } catch (Exception e) {
            // Failures are only logged, and the ticker is left as resetUI left it.
            getLogger().debug("Error loading query template: " + e.getMessage());
            if (getLogger().isDebug()) {
                getLogger().writeStackTrace(e);
            }
        }
    }

	private void setupColumns() {
	    
	    // The display names are copied into a new list, while the hidden list is used exactly as
	    // the ticker returns it.
	    displayCols = new ArrayList<String>(ticker.getColumnNames());
        hiddenCols = ticker.getHiddenColumnNames();	
	}

	/*****************************************************************/
	// Javascript interface methods.

	@Override
	public TickerComponent getTickerObject() {
		return ticker;
	}
	
	public void fireSelectionChanged() {
		// Passes a selection made in the ticker on to the applet's listeners.
		helper.fireSelectionEvent();
	}

	public void setInitialUpdate(boolean initial) {
	    getLogger().debug("Setting initialUpdate: " + initial);
        // This flag decides whether updateTicker's first data update runs the query or only clears
        // the ticker.
        ticker.setInitialUpdate(initial);
	}
	
	/*
	 * Whether initial update is required or not.
	 * @return True if initial update otherwise false.
	 */
	public boolean isInitialUpdate() {
	    return ticker.isInitialUpdate();
	}

    @Override
    protected void registerListeners() {
       // The ticker listens for time bar events itself.
       getTimeBar().addTimeBarEventListener(ticker);
    }
}
