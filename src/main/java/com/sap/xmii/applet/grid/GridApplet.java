/*
 * Shows query results in a grid inside an applet shell, and wires the inherited time bar, toolbar,
 * message area and an optional context menu around that grid. `doStart`, `doRefresh`,
 * `doUpdate(boolean)` and `updateGrid` each pick a refresh command and route it into
 * `doUpdate(short)`: `doUpdate(boolean)` calls it directly, and the others go through the
 * inherited `update`. `doUpdate(short)` fetches a result model, syncs the start and end dates
 * between the shared query and that model, and pushes the dates to the time bar. It then hands the
 * query and the model to the grid for redrawing. The grid reports user actions back through
 * `processGridEvent`, which turns them into applet-level events through the inherited helper. The
 * `enableMenu` flag must be set before `doInit` for the popup menu to be built at all.
 */
package com.sap.xmii.applet.grid;

import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.applet.grid.event.GridEvent;
import com.sap.xmii.applet.grid.event.GridEventListener;
import com.sap.xmii.common.ui.GUIUtilities;
import com.sap.xmii.protocol.ResultModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class GridApplet extends BaseApplet implements GridAppletJS, GridEventListener {

	private GridComponent table;

	private boolean enableMenu;

	private boolean initialUpdate;

	private String numberFormat;
	
	private JPopupMenu popup;

	/**
	 * These names are returned by `getCustomEventNames`, and `processGridEvent` passes them to
	 * `helper.fireCustomEvent`.
	 */
	public static final String COLUMNSELECTION_EVENT = "ColumnSelectionEvent";

	public static final String GRIDSCROLL_EVENT = "GridScrollEvent";

	public static final String CELLSELECTION_EVENT = "CellSelectionEvent";
	
	public GridApplet() {
		super();
		// The grid takes the inherited query as it stands at construction; `doStart` and
		// `doUpdate(short)` hand it the current query again before drawing.
		table = new GridComponent(this, query);
	}
	
	/**
	 * The custom event names 
	 * @return The custom event names (as a string array) to trigger
	 */
	public String[] getCustomEventNames() {
		return new String[]{GRIDSCROLL_EVENT,COLUMNSELECTION_EVENT,CELLSELECTION_EVENT};
	}
	
	public void doInit() {
		
		table.setLocale(getLocale());
		
		table.buildGUI();
		table.addGridEventListener(this);
		
		// Without a query, the data counts as not time-based: the date and scroll buttons are
		// hidden, and current-value and statistics support is switched off.
		boolean isTimeBased = query == null ? false : query.isTimeBasedQuery();

		getTimeBar().setShowDateText(true);
		getTimeBar().setShowDateButtons(isTimeBased);
		getTimeBar().setShowZoomButtons(false);
		getTimeBar().setShowScrollButtons(isTimeBased);

		
		getAppToolBar().setSupportsCurrentValues(isTimeBased);
		getAppToolBar().setSupportsStatistics(isTimeBased);
		
		// The popup is created only if `enableMenu` is already true here. A failure while building
		// it is shown in the message area instead of stopping the rest of the init.
		try {
			if(enableMenu) {
				popup = new XMIIContextPopup(isTimeBased, false);
				table.setJPopupMenu(popup);
			}
		} catch(Exception e) {
			getMessageArea().setMessage(e.getLocalizedMessage());
		}

		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
	}
	
	public void setContentPane(Container comp) {
		// Grid scroll-bar events are switched off around the pane swap and switched back on once
		// the new pane is set.
		table.disableScrollBarEvents();
		super.setContentPane(comp);
		table.enableScrollBarEvents();
	}
	
	public void doPrint() {
		try {
			table.print();
		} catch (Exception e) {
			// Checked printing failures are rethrown unchecked, with the cause kept.
			throw new RuntimeException("Error printing",e);
		}
	}
	
	protected void registerListeners() {
		getTimeBar().addTimeBarEventListener(table);
	}

	public void doStart() {
				
		try {

			// `invokeAndWait` runs the body on the Swing event thread and blocks the caller until
			// it finishes. An exception thrown inside `run` arrives as `InvocationTargetException`
			// and is only logged.
			SwingUtilities.invokeAndWait( new Runnable() {
				public void run() {
					table.setQuery( query );
					
					short command = UNDEFINED;

					// On the first update, `initialUpdate` chooses between `REFRESH_DATA` and
					// `REFRESH_UI_ONLY`. On any later start, a false `initialUpdate` yields
					// `DO_NOTHING`, so a restart neither refetches nor redraws.
					if (isFirstUpdate() ) {
						command = isInitialUpdate() ? REFRESH_DATA : REFRESH_UI_ONLY;
					} else {
						command = isInitialUpdate() ? REFRESH_DATA : DO_NOTHING;
					}

					update( command );
				}
			} );
		} catch( InterruptedException e ) {
			getLogger().error( "doStart Failure", e );
		} catch( InvocationTargetException e ) {
			getLogger().error( "doStart Failure", e );
		}
	}

	public void doStop() {
	}

	public Image getPrintImage() {
		// The content pane is cast to `JComponent` and rendered into an image for printing.
		return GUIUtilities.createImage((JComponent)getContentPane());
	}

	public DisplayPropertyConsumer getDisplayPropertyConsumer() {
		return table;
	}
	
	public String getDefaultDisplateTemplate() {
		return "Defaults/iGrid";
	}

	public void doRefresh() {
		getLogger().debug("doRefresh() called");

		// A time-based query with no fixed period is moved to the current time before the data is
		// refetched.
		if ((query != null) && query.isTimeBasedQuery()) {
			if (!query.isTimePeriodSpecified()) {
				query.updateDateToCurrentTime();
			}
		}

		update(REFRESH_DATA);
	}

	public void doUpdate(boolean refreshData) {

		short command = UNDEFINED;

		// A false `refreshData` always gives `REFRESH_UI_ONLY`. A true value still defers to
		// `initialUpdate` on the first update, and refetches on every later one.
		if(refreshData) {
			if (isFirstUpdate()) {
				command =  isInitialUpdate() ? REFRESH_DATA : REFRESH_UI_ONLY;
			} else {
				command = REFRESH_DATA;
			}
		} else {
			command = REFRESH_UI_ONLY;
		}

		doUpdate(command);

	}

	public void doUpdate(short command) {

		if(getLogger().isDebug())
			getLogger().debug("doUpdate Called: "+command);

		// `rm` stays null for any command other than the two handled below, which skips the date
		// sync.
		ResultModel rm = null;
		try {
			
			// Determine if we need to get data from the server
			switch(command) {
				case REFRESH_DATA:
					rm = getResultModel(true);
					break;
				case REFRESH_UI_ONLY:
					rm = getResultModel(false);
					break;
			}
			// Sync up the start/end dates
			if (rm != null && query != null) {

				long start=0,end=0;
				// Dates already on the query take priority. Only when either one is zero are both
				// taken from the result model and written back to the query. For example, a query
				// start of 1000 and end of 0 means both values are replaced from the result.
				if (query.getLongStartDate() != 0 && query.getLongEndDate() != 0) {
					start = query.getLongStartDate();
					end = query.getLongEndDate();
				} else {
					if (rm != null) {
						start = rm.getProperties().getStartDateProperty().getValue().longValue();
						end = rm.getProperties().getEndDateProperty().getValue().longValue();

						// Update the shared query
						query.syncStartDate(start);
						query.syncEndDate(end);
					}
				}


				// The time bar is set from the query whichever branch supplied the dates.
				getTimeBar().setTimes(query);

			}

			// Command 2 leaves the grid untouched
			if (command != DO_NOTHING && table != null) {
				// The query and the result model are both set before `drawUI`, so the redraw sees
				// the current pair.
				table.setQuery(query);
				table.setResultModel(rm);
				table.drawUI(command);
			}

		} catch (Exception e) {
			// The error is logged, with a stack trace only in debug mode; the localized text goes
			// to the message area and the prefixed text to `setErrorMessage`.
			String eMsg = "Error: " + e.getMessage();
			
			getLogger().error(eMsg);

			if(getLogger().isDebug())
				getLogger().writeStackTrace( e );

			getMessageArea().setMessage( e.getLocalizedMessage() );
			
			super.setErrorMessage(eMsg);
		}

	}
	
	public Component getDisplayComponent() {
		return table.getDisplayComponent();
	}

	public boolean isEnableMenu() {
		return enableMenu;
	}
	
	public boolean isInitialUpdate() {
		return initialUpdate;
	}	

	public void setEnableMenu(boolean enable) {

		getLogger().debug("Setting enableMenu: " + enable);
		
		enableMenu = enable;
		
		// Enabling re-attaches the popup built in `doInit`. Disabling only detaches it from the
		// grid and leaves the `popup` field as it is.
		if(enable) {
			if(table != null)
				table.setJPopupMenu(popup);
		} else {
			if(table != null)
				table.setJPopupMenu(null);
		}
		
	}
	
	public void setInitialUpdate(boolean initial) {

		getLogger().debug("Setting initialUpdate: "+initial);

		initialUpdate = initial;
	}

	public String getNumberFormat() {
		return numberFormat;
	}
	
	public void setNumberFormat(String format) {

		getLogger().debug("Setting numberFormat: "+format);

		numberFormat = format;

	}

	public GridComponent getGridObject() {
		return table;
	}

	public void updateGrid(boolean retrieveData) {
		getLogger().debug("Updating grid w/data retrieval: "+retrieveData);
		// `true` maps to `REFRESH_DATA` and `false` to `REFRESH_UI_ONLY`.
		short command = retrieveData ? REFRESH_DATA : REFRESH_UI_ONLY;
		update(command);
	}

	public void updateDateToCurrentTime() {
		table.updateDateToCurrentTime();
	}

	/**
	 * Process GridEvents fired by the GridComponent
	 * @param event GridEvent
	 */
	public void processGridEvent(GridEvent event) {

		// Type 0 fires the scroll event, 2 the double-click, 3 the column selection, 4 the cell
		// selection and 5 the row selection. Any other value, 1 included, fires nothing.
		int type = event.getType();

		switch(type) {

			case 0:
				getLogger().debug("Firing Scroll event");
				helper.fireCustomEvent(GRIDSCROLL_EVENT);
				break;

			case 2:
				// The debug blocks only read the selection state for logging, so the event fired
				// is the same whether debug is on or off.
				if(getLogger().isDebug()) {
					getLogger().debug("----------------------------------------");
					getLogger().debug("Firing Double Click Event");
					getLogger().debug("Row: "+table.getSelectedCellRow());
					getLogger().debug("Col: "+table.getSelectedCellColumn());
					getLogger().debug("Value: "+table.getSelectedCellValue(table.getSelectedCellColumn()));
					getLogger().debug("----------------------------------------");
				}
				helper.fireDoubleClickEvent();
				break;
				
			case 3:
				if(getLogger().isDebug()) {
					getLogger().debug("----------------------------------------");
					getLogger().debug("Firing Column Select event");
					getLogger().debug("Column Idx: "+table.getSelectedColumn());
					getLogger().debug("Column Name: "+table.getSelectedColumnName());
					getLogger().debug("----------------------------------------");
				}
				helper.fireCustomEvent(COLUMNSELECTION_EVENT);
				break;

			case 4:
				if(getLogger().isDebug()) {
					getLogger().debug("----------------------------------------");
					getLogger().debug("Firing Cell select");
					getLogger().debug("Row: "+table.getSelectedCellRow());
					getLogger().debug("Col: "+table.getSelectedCellColumn());
					getLogger().debug("Value: "+table.getSelectedCellValue(table.getSelectedCellColumn()));
					getLogger().debug("----------------------------------------");
				}
				helper.fireCustomEvent(CELLSELECTION_EVENT);
				break;

			case 5:
				if(getLogger().isDebug()) {
					int numRows = table.getSelectedRowCount();
					// Each selected row is logged only when more than one row is selected and the
					// grid allows multiple selection. Otherwise only the single selected cell is
					// logged.
					if(numRows > 1 && table.isAllowMultipleSelection()) {
						getLogger().debug("Multiple Selection Mode - # Rows: "+numRows);

						for(int i = 0; i < numRows; i++) {
							int currRow = table.getSelectedRowAt(i+1);
							getLogger().debug("----------------------------------------");
							getLogger().debug("Firing Row select");
							getLogger().debug("Row: "+currRow);
							getLogger().debug("Col: "+table.getSelectedCellColumn());
							getLogger().debug("Value: "+table.getCellValue(currRow,table.getSelectedCellColumn()));
							getLogger().debug("----------------------------------------");
						}
						getLogger().debug("End Multiple Selection Mode");
					} else {
						getLogger().debug("----------------------------------------");
						getLogger().debug("Single Selection Mode");
						getLogger().debug("Firing Row select");
						getLogger().debug("Row: "+table.getSelectedCellRow());
						getLogger().debug("Col: "+table.getSelectedCellColumn());
						getLogger().debug("Value: "+table.getSelectedCellValue(table.getSelectedCellColumn()));
						getLogger().debug("----------------------------------------");						
						getLogger().debug("End Single Selection Mode");
					}
				}
				helper.fireSelectionEvent();
				break;

		}
	}

	public void setTitle(String title) {
		// The title is kept in the title area, and `getTitle` reads it back from there.
		getTitleArea().setMessage(title);
	}

	public String getTitle() {
		return getTitleArea().getMessage();
	}
	
}
