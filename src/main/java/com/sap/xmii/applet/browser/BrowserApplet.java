package com.sap.xmii.applet.browser;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.NumberUtils;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.gui.common.Refresher;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.applet.common.AppletHelper;
import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.Table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BrowserApplet extends BaseApplet implements DisplayPropertyConsumer, BrowserAppletJS {

    /**
     * MAX_COLUMNS.
     */
    public static final int MAX_COLUMNS = 4;

    /**
     * DOCTYPE_NAME.
     */
    public static final String DOCTYPE_NAME = "iBrowser";

    /**
     * DEFAULT_TEMPLATE.
     */
    public static final String DEFAULT_TEMPLATE = "Defaults/" + DOCTYPE_NAME;

    /**
     * TABLE_LEFTMARKER.
     */
    static final String TABLE_LEFTMARKER = "[";

    /**
     * TABLE_RIGHTMARKER.
     */
    static final String TABLE_RIGHTMARKER = "]";

    /** Keep track of the current row #. */
    private int m_nRowID;

    /** Keep track of the current column #. */
    private int m_nColID;

    /** Column Count in the Query Object. */
    private int m_nColumns;

    /** Default item inserted at the top of a non-tree list. */
    private String strDefaultItem;

    /** Datalink of first item. */
    private String strDefaultItemDatalink;

    /** Item selected after the list has been populated. */
    private String strInitialValue;

    /** This is the 1st column in the query result. */
    private String strItem;

    /** This is the 2nd column in the query result. */
    private String strSecondItem;

    /** This is the 3rd column in the query result. */
    private String strThirdItem;

    /** This is the 4th column in the query result. */
    private String strFourthItem;

    /** This holds the column names to display. */
    private String strDisplayColumnNames;

    /** This is the array holder for the display column names. */
    private String strColNames[];

    /** This holds the value for the display column count. */
    private int nDisplayColumns;

    /** Holds the metadata of the result table's columns. */
    private com.sap.xmii.Illuminator.common.MetaData metaData[];

    /** used to override the format to apply to the query data. */
    private String numberFormat = "";

    /** This is the boolean flag to enable the combo box. */
    private boolean bDropDownListMode;

    /** This is the boolean flag for the datalink mode. */
    private boolean bDatalinkMode;

    /** This is the boolean flag to set the LayoutComplete. */
    private boolean bLayoutCompleted = false;

    /** This is a boolean flag for tree usage. */
    private boolean m_bTreeMode;

    /** This is the standard User Role for Reader.*/
    protected String strReaderRoles;

    /** This is the standard User Role for Writer.*/
    protected String strWriterRoles;

    /** Refresher component. */
    private Refresher refresher;

    /**
     * Embedded state of Applet.
     */
    private boolean bEmbedded = true;

    /** The awt component. */
    private BrowserComponent browser;

    /**
     * MODE_SERVERS: The query mode to obtain a list of available servers.
     */
    private static final String MODE_SERVERS = "ServerList";
    /**
     * MODE_TAGS: The query mode to obtain a list of available tags.
     */
    private static final String MODE_TAGS = "TagList";

    /**
     * MODE_SCHEDULES: The query mode to obtain a list of available schedules.
     */
    private static final String MODE_SCHEDULES = "ScheduleList";

    /**
     * MODE_TIMEPERIODS: The query mode to obtain a list of available time periods.
     */
    private static final String MODE_TIMEPERIODS = "TimePeriodList";

    /**
     * MODE_TRANSACTIONINPUTS: The query mode to obtain a list of Transaction Inputs.
     */
    private static final String MODE_TRANSACTIONINPUTS = "TransactionInputList";

    /**
     * MODE_TRANSACTIONOUTPUTS: The query mode to obtain a list of Transaction Outputs.
     */
    private static final String MODE_TRANSACTIONOUTPUTS = "TransactionOutputList";

    private static final String  MODE_CUBELIST ="CubeList";
    
    private static final String  MODE_DIMENSIONLIST="DimensionList";
    
    private static final String  MODE_MEASURELIST="MeasureList";

    private static final String  MODE_SAPVARIABLELIST="SAPVariableList";
        
    
    
    /**
     * Contains the modes for which query output will not be displayed as a tree
     * regardless of the number of columns
     */
    ArrayList<String> specialModes = new ArrayList<String>();

    private boolean fireUpdateEvent = true;

    /**
     * Update command for the Browser Applet.
     */
    private static final short UNDEFINED = -1;
    private static final short DO_NOT_EXECUTE_QUERY = 0;
    private static final short EXECUTE_QUERY = 1;
    private static final short QUERY_EXECUTED_SUCCESSFULLY = 2;
    private static final short QUERY_NOT_EXECUTED = 3;
    private static final short QUERY_EXECUTED_WITH_ERROR = 4;
    private static final short PARSE_RESULTS = 5;
    private static final short RESET_BROWSER = 6;
    private static final short REPORT_ERROR = 7;

    /**
     * This flag will indicate that extra data from the QueryService will be ignored.
     */
    private boolean ignoreExtraData = true;
    /**
     * This method initializes Applet.
     */
    @Override
    public void doInit() {
        specialModes.add(MODE_SERVERS);
        specialModes.add(MODE_TAGS);
        specialModes.add(MODE_SCHEDULES);
        specialModes.add(MODE_TIMEPERIODS);
        specialModes.add(MODE_TRANSACTIONINPUTS);
        specialModes.add(MODE_TRANSACTIONOUTPUTS);
        specialModes.add(MODE_CUBELIST);
        specialModes.add(MODE_DIMENSIONLIST);
        specialModes.add(MODE_MEASURELIST);
        specialModes.add(MODE_SAPVARIABLELIST);
        if(!bEmbedded){
            return;
        }
        refresher = new Refresher(this);
        if(browser != null) {
            browser.createObject();
        }

    }

    /**
     * This method starts the Applet.
     */
    public void doStart() {
        // The query is run at start only on the very first update and only when InitialUpdate is
        // set; otherwise the browser is built empty and filled by a later update.
        short intent = DO_NOT_EXECUTE_QUERY;
        short state = UNDEFINED;
        if(browser == null) {
            browser = new BrowserComponent(this);
        }
        // Both conditions must hold, so a browser with InitialUpdate off shows nothing until
        // updateBrowser or the refresher runs.
        if(isFirstUpdate() && isInitialUpdate()){
            intent = EXECUTE_QUERY;
        }
        // Metadata is loaded only when a query template is in use or a Server parameter is given;
        // without either, state stays UNDEFINED and populate is skipped.
        if(isQueryTemplate || !StringUtil.isNullOrEmpty(getParameter("Server"))){
            // Metadata must be loaded before setTreeMode below, because processMetaData decides
            // m_bTreeMode from the column count.
            state = loadMetaData(intent);
        }
        // Clears the flag so that the start sequence itself is not treated as an update that
        // should notify listeners.
        setFireUpdateEvent(false);
        browser.setTreeMode(m_bTreeMode);
            browser.createObject();
        if(browser.getCollapseTree()) {
            browser.showTreeHeader();
        }
        if(isQueryTemplate || !StringUtil.isNullOrEmpty(getParameter("Server"))){
            state = populate(intent, state);
        }
        if(getLogger().isDebug()) {
            getLogger().debug("browser update state: " + state);
        }
        refresher.activate();

        try {
            // Relayout and repaint are queued through AppletUIUtilities.runLater rather than done
            // inline, so they run after the browser has been rebuilt.
            AppletUIUtilities.runLater(
                    new java.lang.Runnable() {
                        public void run() {
                            invalidate();
                            validate();
                            repaint();
                        }
                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stop Applet.
     */
    public void doStop() {
        // doInit returns before creating the refresher when the applet is not embedded, so this
        // call assumes doInit ran in embedded mode.
        refresher.deactivate();
    }

    /**
     * This method is called periodically by the refresher.
     */
    public void doRefresh() {
        // Update to current time.
        if(query.getLongStartDate() == 0 && query.getLongEndDate() == 0 && !isTimePeriodSpecified()) {
            query.updateDateToCurrentTime();
        }
        updateBrowser();
    }
    
    protected void doUpdate(short command) {
        //Call updateBrowser() on receiving update event
        updateBrowser(command);
    }

    /**
     * This method updates browser.
     *
     * @param updateEventFired ignored.
     */
	@Override
	public void doUpdate(boolean updateEventFired) {
		updateBrowser();
	}

    /**
     * This method updates browser.
     *
     * @param updateEventFired ignored.
	 * @deprecated use {@link #updateBrowser()}
     */
    @Deprecated
    public void updateBrowser(boolean updateEventFired) {
        updateBrowser();
    }
    
    /**
     * This method updates browser.
     *
     */
    public void updateBrowser() {
        updateBrowser(DO_NOT_EXECUTE_QUERY);
    }
    /**
     * This method updates browser.
     *
     * @param command This is the command instructing what task to do.
     * <code>DO_NOT_EXECUTE_QUERY</code>
     * <code>EXECUTE_QUERY</code>
     * <code>RESET_BROWSER</code>
     * <code>PARSE_RESULTS</code>
     * <code>REPORT_ERROR</code>
     */
    public void updateBrowser(short command) {
        fireUpdateEvent = true;
        short intent = EXECUTE_QUERY;
        switch(command) {
            case (DO_NOT_EXECUTE_QUERY):
                intent = EXECUTE_QUERY;
                break;
            case (EXECUTE_QUERY):
                intent = DO_NOT_EXECUTE_QUERY;
                break;
            default:
                intent = DO_NOT_EXECUTE_QUERY;
                break;
        }
        short state = UNDEFINED;
        // The browser is flagged as being updated for the whole rebuild; the flag is cleared again
        // after populate.
        browser.setBrowserUpdated(true);
        // Clearing this lets processMetaData choose tree or list mode again from the new metadata.
        bLayoutCompleted = false;
        if(isQueryTemplate || !StringUtil.isNullOrEmpty(getParameter("Server"))){
            // loadMetaData runs the query only for the EXECUTE_QUERY intent; for any other intent
            // the intent is returned unchanged as the state.
            state = loadMetaData(intent);
        }

        browser.setTreeMode(m_bTreeMode);
        // The component is recreated after setTreeMode so that it is built for the mode just
        // chosen from the metadata.
        browser.createObject();
        browser.initialize();
        if(browser.getCollapseTree()) {
            browser.showTreeHeader();
        }
        if(isQueryTemplate || !StringUtil.isNullOrEmpty(getParameter("Server"))){
            state = populate(intent, state);
        }
        browser.setBrowserUpdated(false);

        if(getLogger().isDebug()) {
            getLogger().debug("browser update state: " + state);
        }

        try {
            AppletUIUtilities.runLater(
                    new java.lang.Runnable() {
                        public void run() {
                            invalidate();
                            validate();
                            repaint();
                        }
                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps intent and the state from loadMetaData to one command. For example, intent
     * EXECUTE_QUERY with state QUERY_EXECUTED_SUCCESSFULLY gives PARSE_RESULTS, so the rows
     * already fetched by loadMetaData are parsed without running the query a second time.
     */
    private short populate(short intent, short state) {
        short populateCommand = UNDEFINED;
        if(intent == EXECUTE_QUERY){
            if (state == QUERY_NOT_EXECUTED) {
                populateCommand = EXECUTE_QUERY;
            } else if (state == QUERY_EXECUTED_SUCCESSFULLY) {
                populateCommand = PARSE_RESULTS;
            } else if (state == QUERY_EXECUTED_WITH_ERROR) {
                populateCommand = REPORT_ERROR;
            }
        } else if (intent == DO_NOT_EXECUTE_QUERY){
            populateCommand = DO_NOT_EXECUTE_QUERY;
        } else {
            populateCommand = EXECUTE_QUERY;
        }

        try {
            // This local flag hides the field of the same name; listeners are notified only when
            // loadData actually finished with success or error in this call.
            boolean fireUpdateEvent = false;
            // The cursor is reset to the hand cursor in the finally block even if loading throws.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (populateCommand == EXECUTE_QUERY || populateCommand == PARSE_RESULTS) {
                // QueryBegin clears the buffers and the component before rows are added;
                // QueryComplete then shows the status message if the data is invalid.
                QueryBegin();
                state = loadData(state);                
                QueryComplete();
                fireUpdateEvent = (state == QUERY_EXECUTED_SUCCESSFULLY || state == QUERY_EXECUTED_WITH_ERROR);
                // Default items are inserted after the rows so that they land at index 0, above
                // the query results.
                addDefaultItems();
                // strInitialValue is never null once its setter has run, because the setter stores
                // "" for null.
                if (!strInitialValue.equals("")) {
                    setSelectedItem(strInitialValue);
                }
            } else if (populateCommand == RESET_BROWSER) {
                QueryBegin();
                QueryComplete();
                // A reset clears the browser and leaves it marked as not executed.
                state = QUERY_NOT_EXECUTED;
            } else if (populateCommand == REPORT_ERROR) {
                getLogger().error("Error Found");
            }
            if ((fireUpdateEvent) && isDataValid()) {
                // Use the helper class to notify all the listeners
                helper.fireUpdateEvent();
            }
            // Once any populate has run, isFirstUpdate is false, so doStart will not run the query
            // again.
            setFirstUpdate(false);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        }
        return state;
    }

    private short loadMetaData(short state){
        // Only the EXECUTE_QUERY intent runs the query here; any other value is passed back
        // unchanged.
        if(state == EXECUTE_QUERY){
                try {
                    // The result model is kept in the field so that loadData can parse it later
                    // without a new request.
                    resultModel = getResultModel(true);
                    if (resultModel != null && resultModel.getStatus().equals(FinalStatus.SUCCESS)) {
                        state = QUERY_EXECUTED_SUCCESSFULLY;
                        // Each table overwrites the stored metadata, so the column count used for
                        // parsing comes from the last table.
                        while (resultModel.nextTable()) {
                            Table table = resultModel.getTable();
                            MetaDataCollection mcol = table.getMetaData();
                            MetaData[] colMetaData = mcol.getMetaDataArray();
                            processMetaData(colMetaData);
                        }
                    }
                } catch (Exception e) {
                    getLogger().error("Error loading metadata", e);
                    // Any failure while loading is turned into QUERY_EXECUTED_WITH_ERROR instead
                    // of being thrown.
                    state = QUERY_EXECUTED_WITH_ERROR;
                }
            }
        return state;
    }

    private short loadData(short state){
        try
        {
            // Only EXECUTE_QUERY fetches a new result; for PARSE_RESULTS the model stored by
            // loadMetaData is reused.
            if(state == EXECUTE_QUERY){
                resultModel = getResultModel(true);
            }
            // A missing model or a non-success status leaves the state unchanged and adds no rows.
            if ((resultModel!= null) && resultModel.getStatus().equals(FinalStatus.SUCCESS)) {
                if (state == EXECUTE_QUERY) {
                    state = QUERY_EXECUTED_SUCCESSFULLY;
                }
                for (int tableCtr = 0; tableCtr < resultModel.getTableCount(); tableCtr++) {
                    int tRc = 0;
                    // get the Table from rawdata
                    Table table = resultModel.getTable(tableCtr);
                    Exception lastError = null;
                    while (table.nextRow()) {
                        // Each row is caught on its own so that one bad row does not stop the
                        // remaining rows from being added; only the last error is logged.
                        try {
                            processRow(table.getRowData());
                            tRc++;
                        } catch (Exception e) {
                            lastError = e;
                        }
                    }
                    if (lastError != null) {
                        getLogger().error("Error in load data for Browser: " + lastError);
                        // A single failed row marks the whole load as failed, even though the
                        // other rows were added.
                        state = QUERY_EXECUTED_WITH_ERROR;
                    }
                }
            }
        }
        catch(Exception e){
            getLogger().error("Error loading data", e);
            state = QUERY_EXECUTED_WITH_ERROR;
        }
        return state;
    }

    private void addDefaultItems() {
        // The default item is added only in list mode and only when it is not empty; the setters
        // turn null into "".
        if (!strDefaultItem.equals("")&& !m_bTreeMode) {
            if (bDatalinkMode) {
                browser.insertItemWithDatalink(strDefaultItem, 0, strDefaultItemDatalink);
            } else {
                browser.insertItem(strDefaultItem, 0);
            }
        }
    }

    /**
     * <code>setDisplayColumns</code> This method sets display columns.
     *
     * @param s Column list.
     */
    public void setDisplayColumns(String s) {
        // The array has MAX_COLUMNS slots, so at most four display column names are kept.
        strColNames = new String[MAX_COLUMNS];
        strDisplayColumnNames = s;
        nDisplayColumns = LHUtilFunctions.parseStringList(strDisplayColumnNames, strColNames);
        // The array is cut down to the parsed count so that each slot up to nDisplayColumns holds
        // a name.
        strColNames = LHUtilFunctions.resizeStringArray(strColNames, nDisplayColumns);
        for(int i = 0; i < nDisplayColumns; i++) {
            // Names are trimmed because printString compares them with the metadata column names.
            // For example, "Name, Area" gives "Name" and "Area".
            strColNames[i] = strColNames[i].trim();
        }
        // A change in column count forces the tree or list layout to be decided again on the next
        // metadata load.
        if(this.m_nColumns != this.nDisplayColumns) {
            this.bLayoutCompleted = false;
        }
    }
    /**
     * Method to check if the time range is set up.
     *
     * @return {@code true} if a schedule, time period or time is set, else returns {@code false}.
     */
    private boolean isTimePeriodSpecified() {
        return !StringUtil.isNullOrEmpty(query.getSchedule()) ||
                !StringUtil.isNullOrEmpty(query.getTimePeriod()) ||
                !StringUtil.isNullOrEmpty(query.getTime());
    }

    /**
     * <code>getDisplayColumns</code> This method returns the display columns.
     *
     * @return a <code>String</code> value
     */
    public String getDisplayColumns() {
        return strDisplayColumnNames;
    }

    /**
     * <code>getNumColumns</code> This method returns the display column count.
     *
     * @return an <code>int</code> value
     */
    public int getNumColumns() {
        return nDisplayColumns;
    }

    /**
     * This is the property for the current Selected Item's index.
     *
     * @return current selected item index, 0 if more than one item is selected
     */
    public int getSelectedIndex() {
        int selCount = browser.getSelectedItemCount();
        // With more than one item selected there is no single index, so 0 is returned.
        if(selCount > 1) {
            return 0;
        }
        return browser.getSelectedIndex();
    }

    /**
     * This method gets the Items selected in the artifice applet .
     *
     * @return array containing the selected items
     */
    public String[] getSelectedItems() {
        return browser.getSelectedItems();
    }

    /**
     * This method gets the count of the Items selected in the artifice applet .
     *
     * @return <code>int</code> containing the count of selected data values.
     */
    public int getSelectedItemCount() {
        String[] s = getSelectedItems();
        return s.length;
    }

    /**
     * This method returns the selected item based on the nIndex sent.
     *
     * @param nIndex is the 1-based 'index' of the item to be returned
     * @return String of the Item
     */
    public String getSelectedItemAt(int nIndex) {
        String[] s = getSelectedItems();
        int nItems = s.length;
        // The index is 1-based; 0, negative values or values past the end return "" instead of
        // throwing.
        if((nIndex > 0) && (nIndex <= nItems)) {
            return s[nIndex - 1];
        } else {
            return "";
        }
    }

    /**
     * This method gets the datalink value for the current selected item .
     *
     * @param nIndex The item's index
     * @return the String containing the Datalink value for this item
     */
    public String getSelectedDatalinkValueAt(int nIndex) {
        return browser.getSelectedDatalinkValueAt(nIndex);
    }

    /**
     * <code>setSelectedDatalinkValue</code> method to set selected item.
     *
     * @param sValue to be set
     */
    public void setSelectedDatalinkValue(String sValue) {
        setSelectedItemByDatalinkValue(sValue);
    }
    /**
     * <code>setSelectedItemByDatalinkValue</code>.
     * This method sets the supplied item to the selected item
     *
     * @param sValue to be marked as selected one
     */
    public void setSelectedItemByDatalinkValue(String sValue) {
        browser.setSelectedItemByDatalinkValue(sValue);
    }
    /**
     * This method returns the value of the datalink attached to the current
     * selected item.
     *
     * @return String containing the datalink value
     */
    public String getSelectedDatalinkValue() {
        return browser.getSelectedDatalinkValue();
    }

    /**
     * This method returns total number of items in list.
     *
     * @return The nItems value
     */
    public int getItemCount() {
        Object[] s = browser.getAllItems();
        return s.length;
    }
    /**
     * This method returns the index based on the name sent.
     * in a tree mode an index of 0 is returned;
     *
     * @param sItem is the 'name' of the item to search for
     * @return the 1-based index of an item, 0 if not found
     */
    public int getIndexOf(String sItem) {
        // Items can only be searched in list mode; in tree mode the result is always 0.
        if(!m_bTreeMode) {
            Object[] s = browser.getAllItems();
            // i runs from 1 so the returned index is 1-based; 0 means not found.
            for(int i = 1; i <= s.length; i++) {
                if((s[i - 1]).equals(sItem)) {
                    return i;
                }
            }
        }
        return 0;
    }
    /**
     * This method returns the item based on the nIndex sent.
     *
     * @param nIndex is the 1-based 'index' of the item to be returned
     * @return {@code String} of the Item
     */
    public String getItemAt(int nIndex) {
        Object[] s = browser.getAllItems();
        int nItems = s.length;
        // 1-based like getSelectedItemAt; out-of-range values return "".
        if((nIndex > 0) && (nIndex <= nItems)) {
            return s[nIndex - 1].toString();
        } else {
            return "";
        }
    }

    /**
     * Sets the current selected node to the path sent.
     *
     * @param strSelectedPath The Fully Qualified Path for the node to be selected
     */
    public void setSelectedPath(String strSelectedPath) {
        browser.setSelectedPath(strSelectedPath);
    }

    /**
     * <code>setSelectedItem</code> This method sets the current selected item for the Browser.
     *
     * @param strSelectedItem The new SelectedItem value
     */
    public void setSelectedItem(String strSelectedItem) {
        browser.setSelectedItem(strSelectedItem);
    }

    /**
     * <code>setSelectedItemByIndex</code> method to set selected item.
     *
     * @param nItem value to be set
     */
    public void setSelectedItemByIndex(int nItem) {
        browser.setSelectedItemByIndex(nItem);
    }
    /**
     * <code>getSelectedItem</code> method to get selected item.
     *
     * @return the currently selected item
     */
    public String getSelectedItem() {
        return browser.getSelectedItem();
    }

    /**
     * This method returns the fully qualified path of the selected Item.
     *
     * @return currently selected item's full path
     */
    public String getSelectedPath() {
        return browser.getSelectedPath();
    }

    /**
     * This method adds an Item to the end of the list.
     *
     * @param sItem The item to add
     */
    public void addItem(String sItem) {
        browser.addItem(sItem);
    }

    /**
     * This method inserts an Item into the position specified by 'lngIndex' .
     *
     * @param sItem The item to add
     * @param lngIndex The position within to insert the item
     */
    public void insertItem(String sItem, int lngIndex) {
        // An item inserted without a datalink gets "" as its datalink value.
        insertItemWithDatalink(sItem, lngIndex, "");
    }

    /**
     * This method adds an Item to the end of the list.
     *
     * @param sItem The item to add
     * @param sDatalinkValue the datalink value associated with the item
     */
    public void addItemWithDatalink(String sItem, String sDatalinkValue) {
        browser.addItemWithDatalink(sItem, sDatalinkValue);
    }

    /**
     * This method inserts an Item into the position specified by 'lngIndex' .
     *
     * @param sItem The item to add
     * @param lngIndex The position within to insert the item
     * @param sDatalinkValue the datalink value associated with the item
     */
    public void insertItemWithDatalink(String sItem, int lngIndex, String sDatalinkValue) {
        browser.insertItemWithDatalink(sItem, lngIndex, sDatalinkValue);
    }

    /**
     * This method removes the given Item.
     *
     * @param sItem The item to remove
     */
    public void removeItem(String sItem) {
        browser.removeItem(sItem);
    }

    /**
     * This method removes all items from the list.
     */
    private void emptyList() {
        browser.initialize();
    }

    /**
     * <code>setTextColor</code> method to set the text color.
     *
     * @param  newval the value to be set
     */
    public void setTextColor(Color newval) {
        browser.setTextColor(newval);
    }

    /**
     * <code>getTextColor</code> method to get  Text Color.
     *
     * @return a <code>Color</code> value
     */
    public Color getTextColor() {
        return browser.getTextColor();
    }

    /**
     * <code>setDisplayFormat</code> method to set Display Format.
     *
     * @param o value to be set
     */
    public void setDisplayFormat(String o) {
        browser.setDisplayFormat(o);
    }

    /**
     * <code>getDisplayFormat</code> method to get Display Format.
     *
     * @return the current display format
     */
    public String getDisplayFormat() {
        return browser.getDisplayFormat();
    }

    /**
     * <code>getFolderOpenImage</code> Returns the ImageSource path for a folder
     * that is displayed as an open folder.
     *
     * @return URL for Folder Open Images
     */
    public String getFolderOpenImage() {
        return browser.getFolderOpenImage();
    }

    /**
     * <code>setFolderOpenImage</code> Set the ImageSource path for a folder
     * that is displayed as an open folder.
     *
     * @param s URL for Folder Open Images
     */
    public void setFolderOpenImage(String s) {
        browser.setFolderOpenImage(s);
    }

    /**
     * <code>getFolderClosedImage</code> Returns the ImageSource path for a folder
     * that is displayed as a closed folder.
     *
     * @return URL for Folder Closed Images
     */
    public String getFolderClosedImage() {
        return browser.getFolderClosedImage();
    }

    /**
     * <code>setFolderClosedImage</code> Set the ImageSource path for a folder
     * that is displayed as a closed folder.
     *
     * @param s URL for Folder Closed Images
     */
    public void setFolderClosedImage(String s) {
        browser.setFolderClosedImage(s);
    }

    /**
     * <code>getFolderClosedPlusImage</code> Returns the ImageSource path for a folder
     * that is displayed as a plus closed folder.
     *
     * @return URL for Folder Plus Closed Images
     */
    public String getFolderClosedPlusImage() {
        return browser.getFolderClosedPlusImage();
    }

    /**
     * <code>setFolderClosedPlusImage</code> Set the ImageSource path for a folder
     * that is displayed as a plus closed folder.
     *
     * @param s URL for Folder Plus Closed Images
     */
    public void setFolderClosedPlusImage(String s) {
        browser.setFolderClosedPlusImage(s);
    }

    /**
     * <code>getFolderItemImage</code> Always returns an empty string.
     *
     * @return an empty string
     */
    public String getFolderItemImage() {
        return "";
    }

    /**
     * <code>setFolderItemImage</code> Has no effect.
     *
     * @param s ignored
     */
    public void setFolderItemImage(String s) {
    }

    /**
     * This method determines the background color .
     *
     * @return the background color is returned
     */
    public Color getBackgroundColor() {
        return browser.getBackgroundColor();
    }

    /**
     * This method sets the background color .
     *
     * @param newval This is the Color object to be set
     */
    public void setBackgroundColor(Color newval) {
        browser.setBackgroundColor(newval);
    }

    /**
     * SetSelectedTextColor This method sets the color in which selected text is
     * displayed.
     *
     * @param newval This is a Color object to set.
     */
    public void setSelectedTextColor(Color newval) {
        browser.setSelectedTextColor(newval);
    }

    /**
     * This method returns the color in which selected text is displayed.
     *
     * @return SelectedTextColor Color
     */
    public Color getSelectedTextColor() {
        return browser.getSelectedTextColor();
    }

    /**
     * setSelectedBackgroundColor This method sets the background color of
     * selected items.
     *
     * @param newval This is a Color object to set.
     */
    public void setSelectedBackgroundColor(Color newval) {
        browser.setSelectedBackgroundColor(newval);
    }

    /**
     * <code>getSelectedBackgroundColor</code> method to get Selected Background Color.
     *
     * @return  SelectedBackgroundColor Color
     */
    public Color getSelectedBackgroundColor() {
        return browser.getSelectedBackgroundColor();
    }

    /**
     * This method sets the Multi Select Mode .
     *
     * @param newval the multi select flag to be set
     */
    public void setMultiSelectMode(boolean newval) {
        browser.setMultiSelectMode(newval);
    }

    /**
     * This method returns the Multi Select Mode .
     *
     * @return boolean set for MultiSelect
     */
    public boolean isMultiSelectMode() {
        return browser.isMultiSelectMode();
    }

    /**
     * This method sets the DropDownList .
     *
     * @param newval the dropdown list flag to be set
     */
    public void setDropDownListMode(boolean newval) {
        this.bDropDownListMode = newval;
        browser.setDropDownListMode(newval);
    }

    /**
     * This method returns the DropDownList .
     *
     * @return boolean set for dropdownlist
     */
    public boolean isDropDownListMode() {
        return browser.isDropDownListMode();
    }

    /**
     * SetFontSize This method sets the FontSize for the Browser applet.
     *
     * @param newVal The new value to be set.
     */
    public void setFontSize(int newVal) {
        browser.setFontSize(newVal);
    }

/**
     * GetFontSize This method gets the FontSize for the Browser applet.
     *
     * @return The font size value
     */
    public int getFontSize() {
        return browser.getFontSize();
    }

    /**
     * SetFontStyle This method sets the FontStyle for the Browser applet.
     *
     * @param newVal The new value to be set
     * @see java.awt.Font#PLAIN
     * @see java.awt.Font#BOLD
     * @see java.awt.Font#ITALIC
     */
    public void setFontStyle(int newVal) {
        browser.setFontStyle(newVal);
    }

    /**
     * GetFontStyle This method gets the FontStyle for the Browser applet.
     *
     * @return The font style value
     * @see java.awt.Font#PLAIN
     * @see java.awt.Font#BOLD
     * @see java.awt.Font#ITALIC
     */
    public int getFontStyle() {
        return browser.getFontStyle();
    }

    /**
     * SetFontFace This method sets the FontFace for the Browser applet.
     *
     * @param newVal The new face value to set.
     */
    public void setFontFace(String newVal) {
        browser.setFontFace(newVal);
    }

    /**
     * GetFontFace This method gets the FontFace for the Browser applet.
     *
     * @return the font face
     */
    public String getFontFace() {
        return browser.getFontFace();
    }

    /**
     * This method set datalink property.
     *
     * @param newval This is the new value to set for the datalink mode
     */
    public void setDatalinkMode(boolean newval) {

        browser.updateDatalinkMode(newval);

        // The layout is reset only on an actual change, because datalink mode decides between tree
        // and list when there are two columns.
        if(bDatalinkMode != newval) {
            this.bDatalinkMode = newval;
            this.bLayoutCompleted = false;
        }
    }

    /**
     * This method returns the Datalink Mode .
     *
     * @return true if Datalink present and is to be used
     */
    public boolean isDatalinkMode() {
        return bDatalinkMode;
    }

    /**
     * This method sets the expand property.
     *
     * @param newval Flag indicating whether to expand all nodes
     */
    public void setAlwaysExpanded(boolean newval) {
        browser.setAlwaysExpanded(newval);
    }

    /**
     * This method returns the expand property.
     *
     * @return true if expand flag set
     */
    public boolean isAlwaysExpanded() {
        return browser.isAlwaysExpanded();
    }

    /**
     * This method sets the UniqueValues property.
     *
     * @param newval the UniqueValues flag to be set
     */

    public void setUniqueValues(boolean newval) {
        browser.setUniqueValues(newval);
    }

    /**
     * This method returns the UniqueValues property.
     *
     * @return the boolean containing the UniqueValues valuse
     */
    public boolean isUniqueValues() {
        return browser.isUniqueValues();
    }

    /**
     * This method get InitialUpdate property from the browser.
     *
     * @return the InitialUpdate property of Browser
     */
    public boolean isInitialUpdate() {
        return browser.isInitialUpdate();
    }

    /**
     * This method passes the InitialUpdate value to the browser.
     *
     * @param value InitialUpdate value
     */
    public void setInitialUpdate(boolean value) {
        browser.setInitialUpdate(value);
    }

    /**
     * This method is called before the Artifice Applet is loaded with the
     * results of the query. It resets the row counter and the item buffers
     * and clears the browser.
     */
    public void QueryBegin() {
        // The row counter and all four item buffers are reset so that no value from a previous
        // load is carried into the first row.
        m_nRowID = 0;
        strItem = "";
        strSecondItem = "";
        strThirdItem = "";
        strFourthItem = "";
        browser.initialize();
    }

/**
     * Stores the column metadata of the result and, if the layout is not
     * completed yet, decides whether the data is shown as a tree or as a list.
     *
     * @param colMetaData metadata of the result columns.
     */
    private void processMetaData(MetaData[] colMetaData) {
        // The stored metadata and column count are replaced on every load, even when the layout is
        // already decided.
        metaData = colMetaData;
        m_nColumns = colMetaData.length;

        String queryMode = getQueryObject().getMode();

        // Tree or list mode is decided only once per layout; setDisplayColumns, setDatalinkMode
        // and updateBrowser reset bLayoutCompleted to decide it again.
        if(!bLayoutCompleted) {
            // The list modes such as ServerList or TagList are always shown as a list, whatever
            // the column count.
            if(!specialModes.contains(queryMode)) {
                // Configured display columns take priority over the columns of the result. For
                // example, DisplayColumns "Area,Line" in datalink mode gives a list, without
                // datalink mode a tree, and three names always give a tree.
                if(this.nDisplayColumns > 0) {
                    if(nDisplayColumns < 2) {
                        this.m_bTreeMode = false;
                    }
                    else if(nDisplayColumns == 2) {
                        if(this.bDatalinkMode) {
                            this.m_bTreeMode = false;
                        }
                        else {
                            this.m_bTreeMode = true;
                        }
                    }
                    else {
                        this.m_bTreeMode = true;
                    }
                }
                else if(this.m_nColumns < 2) {
                    this.m_bTreeMode = false;
                }
                else {
                    if(this.m_nColumns == 2) {
                        if(this.bDatalinkMode) {
                            this.m_bTreeMode = false;
                        }
                        else {
                            this.m_bTreeMode = true;
                        }
                    } else {
                        this.m_bTreeMode = true;
                    }
                }
            } else {
                this.m_bTreeMode = false;
            }
            bLayoutCompleted = true;
        }
        // Column counting is 1-based and restarts at the first column before any row is parsed.
        m_nColID = 1;

    }

    private void processRow(List<VariantData> record) {

        // The format is determined once per row and used for every FLOAT and DOUBLE value in it.
        String numFormat = determineNumberFormat();

        VariantData[] objRowValues = record.toArray(new VariantData[]{});

        int n = objRowValues.length;
        for(int col = 0; col < n; col++) {
            try {
                // With ignoreExtraData set, values beyond the metadata column count are dropped so
                // that they do not push the column counter into the next row.
                if (ignoreExtraData && col >= m_nColumns) {
                    // ignore extra columns
                } else {
                    // Null values are shown as "---" and still take up their column position.
                    if (!objRowValues[col].isNull()) {
                        if (objRowValues[col].getType() == VariantDataTypes.CALENDAR) {
                            // Dates use the query's date format; other types that are not FLOAT or
                            // DOUBLE use their plain string value.
                            printString(TimeUtil.calendarToStringFormatted((Calendar)objRowValues[col].getObject(), query.getDateFormat()));
                        } else if (objRowValues[col].getType() == VariantDataTypes.FLOAT || objRowValues[col].getType() == VariantDataTypes.DOUBLE) {
                            printString(NumberUtils.formatNumber((Number) objRowValues[col].getObject(), numFormat));
                        } else {
                            printString(objRowValues[col].stringValue());
                        }
                    } else {
                        printString("---");
                    }
                }
            } catch (DataConversionException e) {
                // Do not throw
                getLogger().debug("Error converting to String value" + objRowValues[col]);
                // On a conversion failure the raw toString value is used, so the column still
                // advances and the row stays aligned.
                printString(objRowValues[col].toString());
            }
        }
    }

    /**
     * Picks the number format in this order: the NumberFormat property, then the query's format,
     * then "0.0000". A property value of "---" counts as not set.
     */
    private String determineNumberFormat() {
        String numFormat = null;
        if(!StringUtil.isNullOrEmpty(numberFormat)) {
            if(!"---".equals(numberFormat)) {
                numFormat = numberFormat;
            }
        }

        if(numFormat == null) {
            numFormat = query.getNumberFormat();
        }
        if(numFormat == null) {
            numFormat = "0.0000";
        }

        return numFormat;
    }

    /**
     * <code>getDatalinkValueAt</code> This method returns the Datalink attached
     * to the item (specified by Index)
     *
     * @param nIndex is the Index of the item
     * @return String containing the datalink value
     */
    public String getDatalinkValueAt(int nIndex) {
        return browser.getDatalinkValueAt(nIndex);
    }
    

    /**
     * This method increments the current column and, once all columns of a row
     * have been read, adds the collected row to the browser as a node or an item.
     */
    private void incrementColumnCounter()
    {
       
        // A row is complete once the counter passes the column count. For example, with 3 columns
        // the row is added when the counter reaches 4.
        m_nColID++;
        if(m_nColID > m_nColumns) {
            if(m_bTreeMode) {
                if(this.bDatalinkMode) {
                    // In datalink mode the third and fourth values are the datalinks of the first
                    // and second level nodes; otherwise the displayed values are used as their own
                    // datalinks.
                    browser.addNode(strItem, strSecondItem, strThirdItem, strFourthItem);
                } else {
                    browser.addNode(strItem, strSecondItem, strItem, strSecondItem);
                }

            } else {
                String queryMode = getQueryObject().getMode();
                // In the list modes a second value becomes a datalink only in datalink mode;
                // otherwise it is shown in brackets, for example "Tag1" and "Temp" give "Tag1
                // (Temp)".
                if (specialModes.contains(queryMode)) {
                    if (bDatalinkMode && !StringUtil.isNullOrEmpty(strSecondItem)) {
                        browser.addItemWithDatalink(strItem, strSecondItem);
                    } else {
                        if (!StringUtil.isNullOrEmpty(strSecondItem)) {
                            strItem = strItem + " (" + strSecondItem + ")";
                        }
                        browser.addItem(strItem);
                    }
                } else if(!strSecondItem.equals("") && !strSecondItem.equals(" ")) {
                    browser.addItemWithDatalink(strItem, strSecondItem);
                } else {
                    browser.addItem(strItem);
                }
            }
            // Only the first two buffers are cleared after a row; QueryBegin clears all four.
            strItem = "";
            strSecondItem = "";

            m_nRowID++;
            m_nColID = 1;
        }
    }

    /**
     * This method assigns the value of the current column to the matching
     * item buffer.
     *
     * @param value <code>String</code> value
     */
    private void printString(String value) {
        // Values are trimmed before storing, so a value of " " becomes "".
        value = value.trim();
        // Without display columns, values go to the buffers by their position in the result;
        // columns after the fourth are not stored but still count.
        if(nDisplayColumns == 0) {
            if(m_nColID == 1) {
                strItem = value;
            }
            if(m_nColID == 2) {
                strSecondItem = value;
            }
            if(m_nColID == 3) {
                strThirdItem = value;
            }
            if(m_nColID == 4) {
                strFourthItem = value;
            }
        } else {
            for(int i = 0; i < nDisplayColumns; i++) {
                // With display columns, the buffer is chosen by the position of the name in
                // DisplayColumns, not by the result order, and names match regardless of case. For
                // example, DisplayColumns "Name,Area" with result columns Area,Name puts Area into
                // the second buffer.
                if(strColNames[i].equalsIgnoreCase(metaData[m_nColID - 1].getColumnName())) {
                    if(i == 0) {
                        strItem = value;
                    }
                    if(i == 1) {
                        strSecondItem = value;
                    }
                    if(i == 2) {
                        strThirdItem = value;
                    }
                    if(i == 3) {
                        strFourthItem = value;
                    }
                }
            }
        }
        // The counter must advance for every value, stored or not, so that the row boundary stays
        // at the column count.
        incrementColumnCounter();
    }

    /**
     * This method is called after the Artifice Applet is loaded with the
     * results of the query.
     * If the isDataValid flag is false, the item list is emptied and the
     * status message of the query is shown in its place.
     * Afterwards the browser is updated.
     */
    public void QueryComplete() {
        String statusMessage;
        if(!isDataValid()) {
            // If no layout was decided, the component is rebuilt and refreshed before the status
            // message is shown.
            if(!bLayoutCompleted) {
                browser.initialize();
                browser.updateBrowser();
            }
            // The rows are cleared so that only the query's status message remains, as a node in
            // tree mode or as an item in list mode.
            emptyList();

            statusMessage = "";
            if(query != null) {
                statusMessage = query.getStatusMessage();
            }
            if(m_bTreeMode) {
                browser.addNode(statusMessage, "", "", "");
            } else {
                browser.addItem(statusMessage);
            }
        } //end !isDataValid
        // These finishing steps run whether the data is valid or not.
        browser.updateBrowser();
        browser.hideTreeRoot();
        browser.addComboListener();

    } //end QueryComplete

    /**
     * getTreeObject This method is used to get the Tree Object, Would be used
     * exclusively for Tree.
     *
     * @return the tree object
     */
    public Object getTreeObject() {
        return browser.getTreeObject();
    } //end GetTreeObject

    /**
     * <code>setInitialValue</code> method to set the initial value.
     *
     * @param strNew value to be set.
     */
    public void setInitialValue(String strNew) {
        if(strNew == null) {
            this.strInitialValue = "";
        } else {
            this.strInitialValue = strNew;
        }
    }

    /**
     * This method gets the initial value.
     *
     * @return initial value
     */
    public String getInitialValue() {
        return strInitialValue;
    }
    /**
     * <code>setDefaultItem</code> method to set the default item.
     *
     * @param strNew value to be set
     */
    public void setDefaultItem(String strNew) {
        if(strNew == null) {
            this.strDefaultItem = "";
        } else {
            this.strDefaultItem = strNew;
        }
    }

    /**
     * This method gets the default Item.
     *
     * @return default Item
     */
    public String getDefaultItem() {
        return strDefaultItem;
    }

    /**
     * <code>setDefaultItemDatalink</code> method to set the default datalink.
     *
     * @param strNew Datalink which should be set
     */
    public void setDefaultItemDatalink(String strNew) {
        if(strNew == null) {
            this.strDefaultItemDatalink = "";
        } else {
            this.strDefaultItemDatalink = strNew;
        }
    }

    /**
     * This method returns the default datalink.
     *
     * @return String containing the Default Datalink
     */
    public String getDefaultItemDatalink() {
        return strDefaultItemDatalink;
    }

    /**
     * Method to specify the default display template to be used for the display
     * widget.
     *
     * @return Name of the display template.
     */
    public String getDefaultDisplateTemplate() {
        return DEFAULT_TEMPLATE;
    }

    /**
     * Method for retrieving the displayable component associated with the
     * DisplayWidget.
     *
     * @return Component that should be displayed in the browser.
     */
    public Component getDisplayComponent() {
        return browser;
    }

    /**
     * The component is created here if needed, so that display properties can be set on it before
     * doStart runs.
     */
    public DisplayPropertyConsumer getDisplayPropertyConsumer() {
        if(browser == null) {
            browser = new BrowserComponent(this);
        }

        return this;
    }

    public BrowserComponent getBrowserObject() {
        return browser;
    }

    /**
     * Method to return the helper object. This is used for event notification.
     *
     * @return  AppletHelper called helper.
     */
    public AppletHelper getHelper() {
        return helper;
    }

    /**
     * Method used to set the CollapseTree flag.
     *
     * @param collapseTree boolean flag.
     */
    public void setCollapseTree(boolean collapseTree) {
        this.browser.setCollapseTree(collapseTree);
    }

    /**
     * Method used to get the CollapseTree flag.
     *
     * @return {@code boolean} flag.
     */
    public boolean getCollapseTree() {
        return this.browser.getCollapseTree();
    }

    /**
     * Method used to set the Header that should be displayed with the Tree applet.
     *
     * @param header String indicating the header.
     */
    public void setBrowserHeader(String header) {
        this.browser.setBrowserHeader(header);
    }

    /**
     * Method used to get the Header that should be displayed with the Tree applet.
     *
     * @return String indicating the header.
     */
    public String getBrowserHeader() {
        return this.browser.getBrowserHeader();
    }

    /**
     * Method used to set the AllowDeselect flag.
     *
     * @param allowDeselect boolean flag.
     */
    public void setAllowDeselect(boolean allowDeselect) {
        this.browser.setAllowDeselect(allowDeselect);
    }

    /**
     * Method used to get the AllowDeselect flag.
     *
     * @return {@code boolean} flag.
     */
    public boolean isAllowDeselect() {
        return this.browser.isAllowDeselect();
    }


    /**
     * Method used to remove all entries by reinitializing the browser.
     */
    public void removeAll() {
        this.browser.initialize();
    }

    /**
     * This method registers the browser as a listener on the TimeBar Control.
     */
    protected void registerListeners() {
        getTimeBar().addTimeBarEventListener(this.browser);
    }

    /**
     * Method used to get the height of the ComboBox.
     *
     * @return height
     */
    public int getComboBoxHeight() {
        return browser.getComboBoxHeight();
    }

    /**
     * Method used to set the height of the ComboBox.
     *
     * @param comboBoxHeight the new height
     */
    public void setComboBoxHeight(int comboBoxHeight) {
        browser.setComboBoxHeight(comboBoxHeight);
    }

    /**
     * This method sets the Query Template and flags whether one is in use.
     *
     * @param templateName name of the query template.
     */
    public void setQueryTemplate(String templateName) throws Exception {
        // The template flag is set before the name is passed on, so an empty or null name switches
        // template mode off.
        if(StringUtil.isNullOrEmpty(templateName)) {
            super.setQueryTemplate(false);
        } else {
            super.setQueryTemplate(true);
        }

        super.setQueryTemplate(templateName);
    }

    public boolean isFireUpdateEvent() {
        return fireUpdateEvent;
    }

    public void setFireUpdateEvent(boolean fireUpdateEvent) {
        this.fireUpdateEvent = fireUpdateEvent;
    }

    public void setNumberFormat(String format) {
        this.numberFormat = format;
    }

    public String getNumberFormat() {
        return numberFormat;
    }

    /**
     * Set the ignoreExtraData flag.
     * @param val {@code true} to ignore columns beyond the metadata column count
     */
    public void setIgnoreExtraData(boolean val) {
        this.ignoreExtraData = val;
    }

    /**
     * Returns the ignoreExtraData flag value.
     * @return the ignoreExtraData flag
     */
    public boolean isIgnoreExtraData() {
        return this.ignoreExtraData;
    }

    public boolean isEnableSelectionEventBypass() {
        return browser.isEnableSelectionEventBypass();
    }

    public void setEnableSelectionEventBypass(boolean enableSelectionEventBypass) {
        browser.setEnableSelectionEventBypass(enableSelectionEventBypass);
    }
}
