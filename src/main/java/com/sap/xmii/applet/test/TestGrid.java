/*
 * Shows the tables of a result model in a Swing JTable wrapped in a scroll pane, with a time bar,
 * app toolbar, title area and message area around it. doInit sets up the surrounding controls,
 * creates the scroll pane and loads the first data. doUpdate and doRefresh later rebuild the whole
 * table model from getResultModel. The time bar and toolbar listeners only write debug logs.
 * Display properties live in plain fields, and the refresh rate and auto-refresh values are also
 * passed to the superclass.
 */
package com.sap.xmii.applet.test;

import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.applet.apptoolbar.AppToolBarEvent;
import com.sap.xmii.applet.apptoolbar.AppToolBarEventListener;
import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.applet.common.ExtendedDisplayPropertyConsumer;
import com.sap.xmii.applet.timebar.TimeBarEvent;
import com.sap.xmii.applet.timebar.TimeBarEventListener;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.Table;
import com.sap.xmii.protocol.UserMessage;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class TestGrid extends BaseApplet implements ExtendedDisplayPropertyConsumer {

  /**
   * Created with the object, so the background color can be set on it before doInit runs.
   */
  JTable table = new JTable();
  /**
   * Stays null until doInit runs, so getDisplayComponent returns null before then.
   */
  JScrollPane scroller;
  private int refreshRate;
  private boolean autoRefresh;
  private boolean popupEnabled;
  private boolean initialUpdate;


	/* (non-Javadoc)
	 * @see com.sap.xmii.applet.common.BaseApplet#doInit()
	 */
	public void doInit(){
    // The time bar is set up only when time control is shown: it goes on top, shows the date text
    // and hides its zoom buttons.
    if(isShowTimeControl()){
      setTimeControlLocation(TIME_ON_TOP);
      getTimeBar().setShowDateText(true);
      getTimeBar().setShowZoomButtons(false);
    }

    setShowAppToolBar(true);
    this.setShowMessageArea(true);
    this.setShowTitleArea(true);

    JMenuItem item4 = new JMenuItem(new AbstractAction("Menu Item #4"){
      public void actionPerformed(ActionEvent e) {
        if(getLogger()!=null && getLogger().isDebug()){
          getLogger().debug("I was clicked");
        }
      }
    });

    JMenu em = new JMenu("Export");
    em.add(new JMenuItem("Menu Item #1"));

    JPopupMenu menu = new JPopupMenu();
    menu.add(em);
    menu.add(new JMenuItem("Menu Item #2"));
    menu.addSeparator();
    menu.add(new JMenuItem("Menu Item #3"));
    menu.add(item4);

    JPopupMenu settings = new JPopupMenu();
    settings.add(new JMenuItem("Change Refresh Rate"));
    // The settings popup goes to the app toolbar; its single item has no action attached.
    this.getAppToolBar().setSettingsPopupMenu(settings);

    this.getTitleArea().setMessage("Hello World");
    this.getMessageArea().setMessage("Nothing to see here.. move along");

    this.scroller = new JScrollPane(table);
    try{
      // The initialUpdate property decides whether this first load asks for fresh data; it is
      // false unless set. On failure the stack trace is printed and the table keeps its empty
      // default model.
      ResultModel m = this.getResultModel(isInitialUpdate());
      table.setModel(convertResultModelToTableModel(m));
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  protected void registerListeners(){
    this.getTimeBar().addTimeBarEventListener(new TimeBarEventListener(){

      public void processEvent(TimeBarEvent event) {
        if(getLogger()!=null && getLogger().isDebug()){
          getLogger().debug("Event: "+event);
        }
      }
    });

    this.getAppToolBar().addAppToolBarEventListener(new AppToolBarEventListener(){

      public void processEvent(AppToolBarEvent event) {
        if(getLogger()!=null && getLogger().isDebug()){
          getLogger().debug("ToolBar Event: "+event);
        }
      }
    });

  }


  //=========================================================================
   // Background color of the grid table.
   // ========================================================================
   public void setBackgroundColor(Color c) {
     // The color is set on the JTable, not on the scroll pane.
     this.table.setBackground(c);
   }

   public Color getBackgroundColor() {
     return this.table.getBackground();
   }

  //=========================================================================
  // Convert the result model to a JTable model
  // ========================================================================
  private TableModel convertResultModelToTableModel(ResultModel results)
  {
     DefaultTableModel model = new DefaultTableModel();

     // Each table in the result calls setDataVector on the same model, replacing what was there.
     // With two tables, only the second table's columns and rows are shown.
     while (results.nextTable()) {
         Table table = results.getTable();

         MetaDataCollection col = table.getMetaData();
         MetaData[] colInfos = col.getMetaDataArray();

         Vector<String> colNames = new Vector<String>();
         for (int x = 0; x < colInfos.length; x++) {
             colNames.add(colInfos[x].getColumnName());
         }

         try {
       int rowIdx = 0;
             Vector<Vector<Object>> rowData = new Vector<Vector<Object>>();
             while (table.nextRow()) {
               Vector<Object> row = new Vector<Object>();
               // Reads one value per column by index, so each row has as many cells as the
               // metadata has column names.
               for(int colY=0; colY < colNames.size(); colY++) {
                 row.add(table.getData(colY).getObject());
               }
               rowIdx++;
         rowData.add(row);
             }
         model.setDataVector(rowData,colNames);
         } catch (Exception e) {
          // If a row fails, setDataVector is skipped, so the model keeps the previous table's
          // data, or stays empty. The result's user messages are logged after the error.
          getLogger().error("Error building table", e);
            List<UserMessage> messages = results.getUserMessages();
            for (UserMessage m: messages) {
               getLogger().error(m.getText());
            }
         }

     }
     return model;
  }

  public void doStart() {

  }

  public void doStop() {

  }



  public DisplayPropertyConsumer getDisplayPropertyConsumer(){
    return this;
  }

  public String getDefaultDisplateTemplate(){
    // Names the display template used by default for this grid.
    return "Defaults/iGrid";
  }

  public void doRefresh(){
    if(getLogger()!=null && getLogger().isDebug()){
      getLogger().debug("Refresh Called");
    }
    // Shows the current time in epoch milliseconds before update(true) asks for fresh data.
    getMessageArea().setMessage("Time Now: "+System.currentTimeMillis());
    update(true);
  }


  public void doUpdate(boolean refreshData){
    // command 0 refreshes the data, 1 only updates
    doUpdate(refreshData?REFRESH_DATA:REFRESH_UI_ONLY);
  }

  /**
   * Only REFRESH_DATA fetches new data; any other command value asks the result model for data
   * without a refresh. Either way, the JTable gets a new model.
   */
  public void doUpdate(short command){
    if(getLogger()!=null && getLogger().isDebug()){
      getLogger().debug("Update Called");
    }
    try{
      boolean refreshData = command == REFRESH_DATA;
      // If fetching or converting fails, the error is logged and the old model stays in place.
      table.setModel(convertResultModelToTableModel(getResultModel(refreshData)));
    }catch(Exception e){
      getLogger().error("Error updating",e);
    }
  }

  public Component getDisplayComponent(){
    return this.scroller;
  }

  /**
   * Returns the locally kept copy of the value set through setAutoRefresh.
   */
  public boolean isAutoRefresh(){
    return autoRefresh;
  }

  public boolean isEnableMenu(){
    return popupEnabled;
  }

  public boolean isInitialUpdate(){
    return initialUpdate;
  }

  public void setAutoRefresh(boolean auto){
    // The value is kept locally for isAutoRefresh and also passed to the superclass.
    this.autoRefresh = auto;
    super.setAutoRefresh(auto);
  }

  public void setEnableMenu(boolean enable){
    this.popupEnabled = enable;
  }



  public int getRefreshRate(){
    return refreshRate;
  }

  public void setInitialUpdate(boolean initial){
    this.initialUpdate = initial;
  }

  public void setRefreshRate(int rate){
    this.refreshRate = rate;
    // As with setAutoRefresh, the rate is kept for getRefreshRate and also handed to the
    // superclass.
    super.setRefreshRate(rate);
  }

  private String dateFormat;
  private String numberFormat;

  public String getDateFormat(){
    return dateFormat;
  }

  public String getNumberFormat(){
    return numberFormat;
  }

  public void setDateFormat(String format){
    this.dateFormat = format;
  }

  public void setNumberFormat(String format){
    this.numberFormat = format;
  }


}
