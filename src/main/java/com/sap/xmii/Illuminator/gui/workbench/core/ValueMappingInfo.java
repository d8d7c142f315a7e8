/*
 * Wraps a value-mapping document of a workbench project as a file handle whose editor is a
 * ValueMappingPanel inside a scroll pane. load() checks the user's permission, fetches the mapping
 * document for the folder's project over the service connection and fills the panel. save()
 * rebuilds a document from that panel, stores it under the class type "ValueMap" and reloads the
 * server copy into the same panel. The panel and pane exist only between load() and destroy(), so
 * save() and getFilePanel() depend on an earlier load().
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionTree;
import com.sap.xmii.Illuminator.gui.workbench.components.HandlePropertiesPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.JATabbedPane;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.valuemapping.ClientMappingUtilities;
import com.sap.xmii.xacute.valuemapping.editors.ValueMappingPanel;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.w3c.dom.Document;

/**
 *	Represents a ValueMapping info object.
 */
public class ValueMappingInfo extends AbstractFileInfo {

  /**
   * Created by the first load() and reused by later loads; destroy() clears it, after which save()
   * has no panel to read from.
   */
  private ValueMappingPanel displayComponent = null;
  private JScrollPane pane = null;
  
  /**
   * Constructs a ValueMappingInfo object from the given information.
   */
  public ValueMappingInfo(WorkbenchFolder folder, String name) {
    setFileName(name);
    setFolder(folder);
  }

  public ValueMappingInfo(String fullName) {
    setFullName(fullName);
  }

  /**
   *	@see AbstractFileInfo#createNewFile()
   */
  public void createNewFile() throws Exception {
      return;
    // do nothing; all will be done on load() call
  }

  

  /**
   *	@see AbstractFileInfo#getClassType()
   */
  public String getClassType() {
    return "ValueMap";
  }

  /**
   *	@see AbstractFileInfo#getHelpFileName()
   */
  public String getHelpFileName() {
    return null;
  }

  /**
   *	@see WorkbenchHandle#getIcon()
   */
  public Icon getIcon() {
    return WorkbenchIcons.VALUEMAP_FILE_ICON;
  }
  /**
   *  @see AbstractFileInfo#load()
   */
  public void load() throws Exception {
    if	( ! HostConnection.hasXacutePermission( ) )
    throw new LHException( "USER_DOES_NOT_HAVE_SERVICE" , HostConnection.getInstance( ).getUserName( ) , "transaction" );
    // Loads the mapping for the project of this handle's folder, so a folder must be set before
    // load() is called.
    Document file = ClientMappingUtilities.loadMap( HostConnection.getServiceConnection( ) , getFolder( ).getProject( ) );
    
    if ( displayComponent == null )
    	displayComponent = new ValueMappingPanel( );
    // A new scroll pane wraps the panel on every load, replacing the one that getFilePanel()
    // returned before.
    pane = new JScrollPane( displayComponent );
    displayComponent.populate( this , file );
    
    // The panel has just been filled from the server copy, so nothing is pending.
    setHasChanges( false );
  }
  
  /**
   *	@see AbstractFileInfo#save()
   */
  public void save() throws Exception {
    Document doc = displayComponent.buildDocument( getProject() );
    // Stored under the fixed class type "ValueMap" and this handle's full name.
    ClientCatalogUtilities.GenericSave( HostConnection.getServiceConnection( ) , getClassType() , getFullName() , doc );
    // Reload the mapping document
  	Document file = ClientMappingUtilities.loadMap( HostConnection.getServiceConnection( ) , getFolder( ).getProject( ) );
    // The panel is refreshed from the server copy rather than repopulated. The changes flag is
    // cleared only after the save and the reload both succeed; if either throws, the flag stays
    // set.
    displayComponent.refresh(file);
    setHasChanges( false );
  }

  /**
   *	@see AbstractFileInfo#getActionPanel(com.sap.xmii.Illuminator.gui.workbench.components.ActionTree)
   */
  public JComponent getActionPanel(ActionTree actionTree) {
    // The action panel holds only a properties tab for this handle.
    HandlePropertiesPanel handlePropertiesPanel = new HandlePropertiesPanel();
    handlePropertiesPanel.refreshComponent(this);

    JTabbedPane tabbedPane = new JATabbedPane();
    tabbedPane.add(Workbench.getLocalizer().getLabel("XGRP_PROPERTIES"), handlePropertiesPanel);
    tabbedPane.setSelectedIndex(0);
    return tabbedPane;
  }

  /**
   *  @see AbstractFileInfo#test()
   */
  public void test() throws Exception {
    return;
  }

  /**
   *  @see AbstractFileInfo#delete()
   */
    public void delete() throws Exception {
    // Value-mapping files cannot be deleted from the workbench; every call fails with this message
    // key.
    throw new LHException( "CANNOT_DELETE_PROPFILE" );
  }

  /**
   *  @see AbstractFileInfo#destroy()
   */
  public void destroy() {
	  // Releases the editor; a later load() builds a new panel.
	  pane = null;
	  displayComponent = null; 
  }

  /**
   *  @see AbstractFileInfo#getActionComponentName()
   */
  public String getActionComponentName() {
    return null;
  }

  /**
   *  @see AbstractFileInfo#getFileListener(String)
   */
  public Object getFileListener(String listener) {
    return null;
  }

  /**
   * @see WorkbenchHandle#getType()
   */
  public int getType() {
    return IFileInfo.VALUE_MAP_TYPE;
  }
  
  public JComponent getFilePanel(){
	  // Null until load() has run, and null again after destroy().
	  return pane;
  }
  
}
