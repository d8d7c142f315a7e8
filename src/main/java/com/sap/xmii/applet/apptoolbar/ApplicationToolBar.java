/*
 * Builds a fixed Swing toolbar whose Data and Settings drop-downs, print preview, print and help
 * buttons, and extra menu copies are backed by one set of XMIIAction objects stored by string id
 * in an XMIIActionManager. Each action reports to actionPerformed, which maps its command string
 * to an AppToolBarEvent type and fires it to listeners kept in the component's listenerList. The
 * refresh-rate command instead opens a reusable RefreshRateDialog and fires only after OK with a
 * valid number. Property changes enable or select actions by id, and the popup setters swap menus
 * while restoring the default entries.
 */
package com.sap.xmii.applet.apptoolbar;

import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.common.actions.ActionComponentAdapter;
import com.sap.xmii.applet.common.actions.XMIIAction;
import com.sap.xmii.applet.common.actions.XMIIActionManager;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This class is responsible for Application ToolBar.
 */
public class ApplicationToolBar extends JToolBar implements ActionListener, PropertyChangeListener
{
	/**
	 * Keys under which the actions are stored in the action manager; getAction(name) and the
	 * manager's setEnabled and setVisible take these.
	 */
	public static final String HELP_ACTION_ID = "help_action";
	public static final String PRINT_ACTION_ID = "print_action";
	public static final String EXPORT_HTML_ACTION_ID = "export_html_action";
	public static final String EXPORT_CSV_ACTION_ID = "export_csv_action";
	public static final String EXPORT_XML_ACTION_ID = "export_xml_action";
	public static final String REFRESH_RATE_ACTION_ID = "refresh_rate_action";
	public static final String STATISTICS_ACTION_ID = "statistics_action";
	public static final String CURRENT_VALUES_ACTION_ID = "current_values_action";
	public static final String EXPORT_ACTION_ID = "export_action";
	public static final String DATA_ACTION_ID = "data_action";
	public static final String SETTINGS_ACTION_ID = "settings_action";
	public static final String LOGGING_ACTION_ID = "logging_action";
	public static final String PRINT_PREVIEW_ID = "print_preview_action";
	
	
	/**
	 * Action Command of the print button.
	 */
	public static final String PRINT_COMMAND = "print";
	
	/**
	 * Action Command of the help button.
	 */
	public static final String HELP_COMMAND = "help";
	
	/**
	 * Action Command of the export html button.
	 */
	public static final String EXPORT_HTML_COMMAND = "export_html";
	
	/**
	 * Command strings are compared in actionPerformed, and each action is given the matching one,
	 * so changing a value here changes which branch fires.
	 */
	public static final String EXPORT_XML_COMMAND = "export_xml";

	/**
	 * Action Command of the export csv button.
	 */
	public static final String EXPORT_CSV_COMMAND = "export_csv";
	
	/**
	 * Action Command of the refresh rate button.
	 */
	public static final String REFRESH_RATE_COMMAND = "refresh_rate";
	
	/**
	 * Action Command of the statistics button.
	 */
	public static final String STATISTICS_COMMAND = "statistics";
	
	/**
	 * Action Command of the current values button.
	 */
	public static final String CURRENT_VALUES_COMMAND = "current_values";
	
	/**
	 * Action Command of the Data Menu.
	 */
	public static final String DATA_MENU_COMMAND = "data";
	
	/**
	 * Action Command of the Settings Menu.
	 */
	public static final String SETTINGS_MENU_COMMAND = "settings";

	/**
	 * Action Command of the Logging checkbox.
	 */
	public static final String LOGGING_COMMAND = "logging";
	
	/**
	 * Action Command of the Print Preview button.
	 */
	public static final String PRINT_PREVIEW_COMMAND = "print_preview";

	////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////// Members  ////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////
	private JButton btnPreview;
	private JButton btnPrint;
	private JButton btnHelp;
  /**
   * Data and Settings drop-down buttons, whose popup menus are reached through getMenu and
   * replaced through setPopupMenu.
   */
  private ToggleButtonMenu btnData;
  private ToggleButtonMenu btnSettings;  
	private CommonLocalizer resource;	
  /**
   * Last rate handed in by setRefreshRate. It seeds the dialog each time the dialog opens and is
   * not updated by the dialog itself.
   */
  private int refreshRate;
  /**
   * Stays null until the first refresh-rate command, then is reused for every later one.
   */
  private RefreshRateDialog refreshRateDialog;
  private XMIIActionManager actionManager;
  private BaseApplet parentApplet;
  /**
   * Only setAllowExport writes this; the autoRefresh property change reads it to restore the Data
   * action's enabled state.
   */
  private boolean allowExport = false;

  
  ////////////////////////////////////////////////////////////////////////////////////
  ////////////////////////////// Construction //////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////////  
	public ApplicationToolBar(BaseApplet parent,CommonLocalizer resource){
    // Defaults to a horizontal toolbar.
    this(parent,resource, SwingConstants.HORIZONTAL);
	}

	public ApplicationToolBar(BaseApplet parent,CommonLocalizer resource, int orientation){
    super(orientation);
    this.resource = resource;
    parentApplet=parent;  
    
    
    actionManager = new XMIIActionManager();
    
    // Keeps the toolbar fixed in place so it cannot be dragged out into its own window.
    setFloatable(false);

    XMIIAction act;
    
    // Each action gets a label and tooltip from the localizer, falling back to the key. It also
    // gets its command string and this toolbar as listener, and is then stored by id so the
    // buttons and menus built below can fetch it.
    act = new XMIIAction(getLabel("XBUT_HELP"), null, getMessage("XTOL_HELP"),HELP_COMMAND, new Integer(KeyEvent.VK_H));
    act.setActionCommand(HELP_COMMAND);
    act.addActionListener(this);
    actionManager.addAction(HELP_ACTION_ID, act);

    act = new XMIIAction(getLabel("XBUT_PRINT"),null, getMessage("XTOL_PRINT"),PRINT_COMMAND, new Integer(KeyEvent.VK_P));
    act.setActionCommand(PRINT_COMMAND);
    act.addActionListener(this);
    actionManager.addAction(PRINT_ACTION_ID, act);

    act = new XMIIAction(getLabel("XMIT_EXPORT_HTML"),null, getMessage("XTOL_EXPORT_HTML"),EXPORT_HTML_COMMAND, new Integer(KeyEvent.VK_H));
    act.setActionCommand(EXPORT_HTML_COMMAND);
    act.addActionListener(this);
    actionManager.addAction(EXPORT_HTML_ACTION_ID, act);

    act = new XMIIAction(getLabel("XMIT_EXPORT_CSV"),null, getMessage("XTOL_EXPORT_CSV"),EXPORT_CSV_COMMAND, new Integer(KeyEvent.VK_C));
    act.setActionCommand(EXPORT_CSV_COMMAND);
    act.addActionListener(this);
    actionManager.addAction(EXPORT_CSV_ACTION_ID, act);

    act = new XMIIAction(getLabel("XMIT_EXPORT_XML"),null, getMessage("XTOL_EXPORT_XML"),EXPORT_XML_COMMAND, new Integer(KeyEvent.VK_X));
    act.setActionCommand(EXPORT_XML_COMMAND);
    act.addActionListener(this);
    actionManager.addAction(EXPORT_XML_ACTION_ID, act);


    // Refresh rate, statistics, current values, data, settings and logging are created without the
    // KeyEvent key code the other actions pass.
    act = new XMIIAction(getLabel("XMIT_REFRESH_RATE"),null, getMessage("XTOL_REFRESH_RATE"),REFRESH_RATE_COMMAND);
    act.setActionCommand(REFRESH_RATE_COMMAND);
    act.addActionListener(this);
    actionManager.addAction(REFRESH_RATE_ACTION_ID, act);

    act = new XMIIAction(getLabel("XMIT_STATISTICS"),null, getMessage("XTOL_STATISTICS"),STATISTICS_COMMAND);
    act.setActionCommand(STATISTICS_COMMAND);
    act.addActionListener(this);
    actionManager.addAction(STATISTICS_ACTION_ID, act);

    act = new XMIIAction(getLabel("XMIT_CURRENT_VALUES"),null, getMessage("XTOL_CURRENT_VALUES"),CURRENT_VALUES_COMMAND);
    act.setActionCommand(CURRENT_VALUES_COMMAND);
    act.addActionListener(this);
    actionManager.addAction(CURRENT_VALUES_ACTION_ID, act);

    act = new XMIIAction(getLabel("XBUT_DATA"),null, getMessage("XTOL_DATA"),DATA_MENU_COMMAND);
    act.setActionCommand(DATA_MENU_COMMAND);
    act.addActionListener(this);
    actionManager.addAction(DATA_ACTION_ID, act);
    
    act = new XMIIAction(getLabel("XBUT_SETTINGS"),null, getMessage("XTOL_SETTINGS"), SETTINGS_MENU_COMMAND);
    act.setActionCommand(SETTINGS_MENU_COMMAND);
    act.addActionListener(this);
    actionManager.addAction(SETTINGS_ACTION_ID, act);


    // The logging action is shown as a check-box item, and actionPerformed reads its selected
    // state to build the LOGGING event value.
    act = new XMIIAction(getLabel("XMIT_LOGGING"),null, getMessage("XTOL_LOGGING"), LOGGING_COMMAND);
    act.setActionCommand(LOGGING_COMMAND);
    act.addActionListener(this);
    actionManager.addAction(LOGGING_ACTION_ID, act);
     
    act = new XMIIAction(getLabel("XMIT_PRINT_PREVIEW"),null, getMessage("XTOL_PRINT_PREVIEW"),PRINT_PREVIEW_COMMAND, new Integer(KeyEvent.VK_V));
    act.setActionCommand(PRINT_PREVIEW_COMMAND);    
    act.addActionListener(this);
    actionManager.addAction(PRINT_PREVIEW_ID, act);
       

    // JButton takes the Action itself, so enabling or disabling an action by id also changes these
    // buttons and each menu item built from the same action.
    btnPreview = new JButton(actionManager.getAction(PRINT_PREVIEW_ID));    
    btnPrint = new JButton(actionManager.getAction(PRINT_ACTION_ID));
    btnHelp = new JButton(actionManager.getAction(HELP_ACTION_ID));
    btnData = new ToggleButtonMenu(actionManager.getAction(DATA_ACTION_ID));
    btnSettings = new ToggleButtonMenu(actionManager.getAction(SETTINGS_ACTION_ID));
       
    // Default settings entries. getAutoRefreshMenuItem reads the parent applet's time bar, so that
    // time bar has to be available before this toolbar is constructed.
    btnSettings.getMenu().add(getRefreshRateMenuItem());	
    btnSettings.getMenu().add(getAutoRefreshMenuItem());
    btnSettings.getMenu().addSeparator();
    btnSettings.getMenu().add(getLoggingMenuItem());
     
    // Default data entries in a fixed order: HTML, CSV and XML export, then statistics and current
    // values. checkAndAddDefaultDataEntries reinserts the same order when a caller's menu lacks
    // the export items.
    btnData.getMenu().add(ActionComponentAdapter.getMenuItem(actionManager.getAction(EXPORT_HTML_ACTION_ID)));
    btnData.getMenu().add(ActionComponentAdapter.getMenuItem(actionManager.getAction(EXPORT_CSV_ACTION_ID)));
    btnData.getMenu().add(ActionComponentAdapter.getMenuItem(actionManager.getAction(EXPORT_XML_ACTION_ID)));
    btnData.getMenu().add(ActionComponentAdapter.getMenuItem(actionManager.getAction(STATISTICS_ACTION_ID)));
    btnData.getMenu().add(ActionComponentAdapter.getMenuItem(actionManager.getAction(CURRENT_VALUES_ACTION_ID)));

    // Toolbar order is Data, Settings, separator, Print Preview, Print, Help.
    add(btnData);
    add(btnSettings);
    addSeparator();
    add(btnPreview);	
    add(btnPrint);        
    add(btnHelp);

    // Runs last so that every button already exists when the parent applet's locale is applied to
    // this toolbar.
    GUIUtilities.checkAndApplyOrientation(this,parentApplet.getLocale());
	}	
	
	
	/**
	 * Switches the statistics action's enabled and visible flags together, which affects every
	 * component built from that action.
	 */
	public void setSupportsStatistics(boolean supports){
	   actionManager.setEnabled(STATISTICS_ACTION_ID,supports);
     actionManager.setVisible(STATISTICS_ACTION_ID,supports);
	}
	
	public void setSupportsCurrentValues(boolean supports){
    actionManager.setEnabled(CURRENT_VALUES_ACTION_ID,supports);
    actionManager.setVisible(CURRENT_VALUES_ACTION_ID,supports);
	}
	  
	  
	/**
	 * Records the flag for propertyChange, then enables or disables the Data drop-down and all
	 * three export actions together. Statistics and current values are left as they are.
	 */
	public void setAllowExport(boolean allow){
    allowExport=allow;
    actionManager.setEnabled(DATA_ACTION_ID, allow);
    actionManager.setEnabled(EXPORT_HTML_ACTION_ID, allow);
    actionManager.setEnabled(EXPORT_CSV_ACTION_ID, allow);
    actionManager.setEnabled(EXPORT_XML_ACTION_ID, allow);
	} 

	/**
	 * If the dialog has already been created, its field is updated at once; otherwise the value is
	 * applied when handleRefreshRate opens it.
	 */
	public void setRefreshRate(int rate){
    refreshRate=rate;
    if (refreshRateDialog!=null)
      refreshRateDialog.setRefreshRate(refreshRate);
	}

	/**
	 * Changes only the CSV export action and leaves allowExport untouched, so a later
	 * setAllowExport call overrides it.
	 */
	public void setAllowCSVExport(boolean allow){
    actionManager.setEnabled(EXPORT_CSV_ACTION_ID, allow);
 	}

  public XMIIAction getAction(String name){
    return actionManager.getAction(name);
  }

  /**
   * Falls back to the key itself when the localizer has no entry, e.g. an unmapped XBUT_HELP is
   * shown as the text XBUT_HELP.
   */
  private String getLabel(String key){
    String val = resource.getLabel(key); 
    if (val==null)
       return key;
    else
       return val;
  }

  /**
   * Same fallback as getLabel, but for tooltip messages.
   */
  private String getMessage(String key){
    String val = resource.getMessage(key); 
    if (val==null)
       return key;
    else
       return val;
  }

  /**
   * Builds a check-box item around the time bar's refresh_auto_action, so this entry is backed by
   * that action rather than by one of this toolbar's. The icon is cleared for menu display.
   */
  private JMenuItem getAutoRefreshMenuItem(){
      JMenuItem item=ActionComponentAdapter.getCheckBoxMenuItem(parentApplet.getTimeBar().getAction("refresh_auto_action"));
      item.setIcon(null);
      return item;      
  }

  /**
   * Each call builds a new item around the shared refresh-rate action, so the same action can
   * appear in several menus.
   */
  private JMenuItem getRefreshRateMenuItem(){
    JMenuItem item=ActionComponentAdapter.getMenuItem(actionManager.getAction(REFRESH_RATE_ACTION_ID));
    item.setIcon(null);
    return item;
  }

  private JMenuItem getLoggingMenuItem(){
    JMenuItem item=ActionComponentAdapter.getCheckBoxMenuItem(actionManager.getAction(LOGGING_ACTION_ID));
    item.setIcon(null);
    return item;
  }

  /**
   * Each call builds a new Data menu, separate from the toolbar button's popup, with the same five
   * entries and no icons. Because the items share actions, their enabled state follows the
   * toolbar's.
   */
  public JMenu getDataMenu(){
    JMenu menu=ActionComponentAdapter.getMenu(actionManager.getAction(DATA_ACTION_ID));
    menu.setIcon(null);
    JMenuItem op1;
    op1=ActionComponentAdapter.getMenuItem(actionManager.getAction(EXPORT_HTML_ACTION_ID));
    op1.setIcon(null);
    menu.add(op1);

    op1=ActionComponentAdapter.getMenuItem(actionManager.getAction(EXPORT_CSV_ACTION_ID));
    op1.setIcon(null);
    menu.add(op1);

    op1=ActionComponentAdapter.getMenuItem(actionManager.getAction(EXPORT_XML_ACTION_ID));
    op1.setIcon(null);
    menu.add(op1);

    op1=ActionComponentAdapter.getMenuItem(actionManager.getAction(STATISTICS_ACTION_ID));
    op1.setIcon(null);
    menu.add(op1);

    op1=ActionComponentAdapter.getMenuItem(actionManager.getAction(CURRENT_VALUES_ACTION_ID));
    op1.setIcon(null);
    menu.add(op1);
    return menu;
  }
  
  /**
   * Makes a replaced Settings popup still offer the refresh and logging controls. If no item
   * carries the refresh-rate, refresh_automatically or logging command, the four defaults are
   * appended. A separator is added whenever the menu is non-empty, even when a match is found.
   * Example: a popup holding A and B, neither matching, ends as A, B, separator, refresh rate,
   * auto refresh, separator, logging.
   */
  private void checkAndAddRefresh(){
    boolean found=false;
    Component[] menuItems=btnSettings.getMenu().getComponents();

     for (Component item : menuItems) {
      if (item instanceof AbstractButton) {
        AbstractButton it = (AbstractButton) item;
        if (it != null) {
          String cmd = it.getActionCommand();
          if (cmd != null) {
            if (cmd.equals(REFRESH_RATE_COMMAND) || cmd.equals("refresh_automatically") || cmd.equals(LOGGING_COMMAND))
              found = true;
          }
        }
      }
    }

    if (btnSettings.getMenu().getComponentCount()>0)
        btnSettings.getMenu().addSeparator();
    if (!found){
        	btnSettings.getMenu().add(getRefreshRateMenuItem());
        	btnSettings.getMenu().add(getAutoRefreshMenuItem());    	
        	btnSettings.getMenu().addSeparator();
            btnSettings.getMenu().add(getLoggingMenuItem());
    } 
  }
   


  /**
   * Does the same check for the Data popup using the three export commands, but inserts the
   * defaults at indices 0 to 4 while the separator goes at the end. Example: a popup holding A and
   * B with no export item ends as HTML, CSV, XML, statistics, current values, A, B, separator. Any
   * one export item is enough to skip all five defaults.
   */
  private void checkAndAddDefaultDataEntries(){
 
	    boolean found=false;
	    Component[] menuItems=btnData.getMenu().getComponents();

	     for (Component item : menuItems) {
	      if (item instanceof AbstractButton) {
	        AbstractButton it = (AbstractButton) item;          
	          if ((it.getActionCommand().equals(EXPORT_CSV_COMMAND))|| (it.getActionCommand().equals(EXPORT_HTML_COMMAND))||(it.getActionCommand().equals(EXPORT_XML_COMMAND)))
	              found = true;
	        }
	      }

	    if (btnData.getMenu().getComponentCount()>0)
	        btnData.getMenu().addSeparator();
	    if (!found){
	    		btnData.getMenu().insert(ActionComponentAdapter.getMenuItem(actionManager.getAction(EXPORT_HTML_ACTION_ID)), 0);
	    		btnData.getMenu().insert(ActionComponentAdapter.getMenuItem(actionManager.getAction(EXPORT_CSV_ACTION_ID)), 1);
	    		btnData.getMenu().insert(ActionComponentAdapter.getMenuItem(actionManager.getAction(EXPORT_XML_ACTION_ID)), 2);
	    		btnData.getMenu().insert(ActionComponentAdapter.getMenuItem(actionManager.getAction(STATISTICS_ACTION_ID)), 3);
	    		btnData.getMenu().insert(ActionComponentAdapter.getMenuItem(actionManager.getAction(CURRENT_VALUES_ACTION_ID)), 4);
	            
	    }  	    
  }

   

  /**
   * Presets the dialog with refreshRate and reads its result right after setVisible returns, so
   * this flow expects that call to return only once the dialog is closed. Nothing is fired on
   * Cancel or when the field fails isValidNumber.
   */
  private void handleRefreshRate(){
     // The dialog is parented to the frame that contains this toolbar.
     Frame topFrame=JOptionPane.getFrameForComponent(this);

     if (refreshRateDialog==null){
      refreshRateDialog=new RefreshRateDialog(topFrame,getLabel("XMIT_REFRESH_RATE"), this.resource);
     }

     refreshRateDialog.setRefreshRate(refreshRate);
     refreshRateDialog.pack();
     refreshRateDialog.setVisible(true);

     if (refreshRateDialog.wasOKPressed()){
        RefreshRateField field=refreshRateDialog.getRefreshPanel();
        if (field.isValidNumber()){

          final int val=field.getRefreshRate();
          // The event is posted to the Swing event queue rather than fired here, so listeners run
          // after this handler has returned. The int val is boxed to an Integer as the event
          // value.
          SwingUtilities.invokeLater(new Runnable(){
              public void run(){
                fireAppToolBarEvent(new AppToolBarEvent(ApplicationToolBar.this, AppToolBarEvent.REFRESH_RATE, val));   
          }});
        }
     }

   }


////////////////////////////////////////////////////////////////////////////////////
////////////////////// Event Listener handling ////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////  

  public void addAppToolBarEventListener(AppToolBarEventListener listener){
    // Listeners live in JComponent's shared listenerList keyed by listener class, so removal needs
    // the same instance that was added.
    listenerList.add(AppToolBarEventListener.class,listener);
  }

  public void removeAppToolBarEventListener(AppToolBarEventListener listener){
    listenerList.remove(AppToolBarEventListener.class,listener);
  }

  /**
   * getListenerList returns a flat array of class and listener pairs. Walking it from the end in
   * steps of two visits every pair and notifies the most recently added listener first. With two
   * listeners the array has four slots, and indices 2 then 0 are checked.
   */
  private void fireAppToolBarEvent(AppToolBarEvent evt){ 

    Object[] listeners=listenerList.getListenerList(); 

    for(int i=listeners.length-2;i>=0;i-=2){
      if(listeners[i]==AppToolBarEventListener.class)
		((AppToolBarEventListener)listeners[i+1]).processEvent(evt);
    }    
  }
 


   /**
    * Returns the Data button's live popup, so items the caller adds appear on the toolbar.
    */
   public JPopupMenu getDataPopupMenu() {
	  return btnData.getMenu();
   }

   /**
    * Replaces the Settings popup, after which checkAndAddRefresh inspects btnSettings.getMenu()
    * and adds the default entries if they are missing.
    */
   public void setSettingsPopupMenu(JPopupMenu menu) {
	  btnSettings. setPopupMenu(menu);  
	  checkAndAddRefresh();      
   } 
   
   
   public void setDataPopupMenu(JPopupMenu menu) {
	  btnData.setPopupMenu(menu);
	  checkAndAddDefaultDataEntries();
   } 
  

   /**
    * Maps the command of the action that fired to an event type and passes the AWT modifier bits
    * through. Commands with no branch here, including data and settings, fire nothing.
    */
   public void actionPerformed(ActionEvent e) {       
	       String actionCommand = e.getActionCommand();
	       
	       if (PRINT_COMMAND.equals(actionCommand) ) {
	    	   fireAppToolBarEvent(new AppToolBarEvent(this, AppToolBarEvent.PRINT, null, e.getModifiers())); 
	       }else if (HELP_COMMAND.equals(actionCommand)){
	    	   fireAppToolBarEvent(new AppToolBarEvent(this, AppToolBarEvent.HELP, null, e.getModifiers()));       
	       }else if (EXPORT_HTML_COMMAND.equals(actionCommand)){
	    	   fireAppToolBarEvent(new AppToolBarEvent(this, AppToolBarEvent.EXPORT_HTML, null, e.getModifiers()));       
	       }else if (EXPORT_CSV_COMMAND.equals(actionCommand)){
	    	   fireAppToolBarEvent(new AppToolBarEvent(this, AppToolBarEvent.EXPORT_CSV, null, e.getModifiers()));
	       }else if (EXPORT_XML_COMMAND.equals(actionCommand)){
	    	   fireAppToolBarEvent(new AppToolBarEvent(this, AppToolBarEvent.EXPORT_XML, null, e.getModifiers()));
	       }else if (REFRESH_RATE_COMMAND.equals(actionCommand)){
	    	   handleRefreshRate();       
	       }else if (CURRENT_VALUES_COMMAND.equals(actionCommand)){
	    	   fireAppToolBarEvent(new AppToolBarEvent(this, AppToolBarEvent.CURRENT_VALUES, null, e.getModifiers()));             
	       }else if (STATISTICS_COMMAND.equals(actionCommand)){
	    	   fireAppToolBarEvent(new AppToolBarEvent(this, AppToolBarEvent.STATISTICS, null, e.getModifiers()));             
	       }else if (LOGGING_COMMAND.equals(actionCommand)){
	           // The event value is the logging action's selected state as a Boolean, read when
	           // the command arrives.
	           boolean selected=actionManager.getAction(LOGGING_ACTION_ID).isSelected();
	           fireAppToolBarEvent(new AppToolBarEvent(this, AppToolBarEvent.LOGGING,Boolean.valueOf(selected),e.getModifiers()));
		   }else if (PRINT_PREVIEW_COMMAND.equals(actionCommand)){
		       fireAppToolBarEvent(new AppToolBarEvent(this, AppToolBarEvent.PRINT_PREVIEW, null, e.getModifiers()));
		   }
	       
   }
   
 
   /**
    * Each call returns a new item around the shared help action, so it follows that action's
    * enabled state.
    */
   public JMenuItem getHelpMenuItem(){
	   return new JMenuItem(actionManager.getAction(HELP_ACTION_ID));	   
   } 
   
   public JMenuItem getPrintMenuItem(){
	   return new JMenuItem(actionManager.getAction(PRINT_ACTION_ID));	   
   }
   
   public JMenuItem getPrintPreviewMenuItem(){
	   return new JMenuItem(actionManager.getAction(PRINT_PREVIEW_ID));
   }
	   
   /**
    * Builds a new Settings menu with the same entries and separator as the toolbar's default
    * popup.
    */
   public JMenu getSettingsMenu(){
	   JMenu menu = ActionComponentAdapter.getMenu(actionManager.getAction(SETTINGS_ACTION_ID));
	   menu.setIcon(null);
	   menu.add(getRefreshRateMenuItem());
	   menu.add(getAutoRefreshMenuItem());
	   menu.addSeparator();
	   menu.add(getLoggingMenuItem());
       return menu;
   }
   
   
   /**
    * For each property name handled here, the new value is cast to Boolean and unboxed, so it has
    * to be a non-null Boolean. Other names are ignored.
    */
   public void propertyChange(PropertyChangeEvent evt) {
	   String propName = evt.getPropertyName();
	   Object value = evt.getNewValue();

	   if ("autoRefresh".equals(propName)){   
        Boolean newValue = (Boolean) value;
        // Print is disabled while auto refresh is on, and the Data action is reset from
        // allowExport.
        actionManager.setEnabled(PRINT_ACTION_ID, !newValue.booleanValue());
        actionManager.setEnabled(DATA_ACTION_ID, allowExport);
        
  	   }
	  else if ("enableSaveAs".equals(propName) || "enableShowDetail".equals(propName)){
	     // Both properties drive the same export switches as setAllowExport.
	     setAllowExport(((Boolean)value).booleanValue());
	   }
	  else if ("logging".equals(propName)){
         // Sets the logging action's selected state from the property value.
         actionManager.setSelected(LOGGING_ACTION_ID, ((Boolean)value).booleanValue());
      }
   }
 
}
