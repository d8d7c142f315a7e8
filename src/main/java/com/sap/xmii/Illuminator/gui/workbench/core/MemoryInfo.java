/*
 * Edits a project's shared design properties on the server from the workbench. load checks the
 * user's permission, fetches the property document for the containing folder's project and fills a
 * SharedPropertyPanel that it creates on the first load. save validates that panel, stores the
 * document it builds under the type "GlobalMemory", then reloads the document to refresh the
 * panel. The panel exists only after load and destroy drops it, so getFilePanel, save,
 * getFocusableComponent and setFilePanelEnabled all need a prior load. Deleting is refused with an
 * exception.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.CancelActionException;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.properties.editors.SharedPropertyPanel;
import com.sap.xmii.xacute.properties.utils.ClientPropertyUtilities;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;

public class MemoryInfo extends AbstractFileInfo {
  /**
   * Created by the first load and kept for later loads, so each reload refills the same panel
   * instead of replacing it; destroy sets it back to null.
   */
  private SharedPropertyPanel designPropertyPanel = null;
  private JScrollPane pane = null;

  // Methods that create the MemoryInfo object
  public MemoryInfo(WorkbenchFolder folder, String name) {
    this.setFileName(name);
    this.setFolder(folder);
  }

  public MemoryInfo(String fullName) {
    this.setFullName(fullName);
  }

  public void createNewFile() throws Exception {
  }

  // general methods returning the class type, help file name and icon
  public String getClassType() {
    return "GlobalMemory";
  }

  public String getHelpFileName() {
    return "wb_xmii_appl_help_shared_properties";
  }

  public Icon getIcon() {
    return WorkbenchIcons.TRANSACTION_ICON;
  }

  // class methods which can be called from the Workbench GUI
  // to load and save the shared properties on the server
  public void load() throws Exception {
    // check that the current user has the service to load/save
    // GlobalSharedData
    if (!HostConnection.hasXacutePermission()) {
      // Raised before any server call; the user name and "transaction" are passed as arguments of
      // the message key.
      throw new LHException("USER_DOES_NOT_HAVE_SERVICE",
          HostConnection.getInstance().getUserName(), "transaction");
    }

    Document file = ClientPropertyUtilities.LoadDesignProperties(HostConnection.
        getServiceConnection(), this.getFolder().getProject());

    if (designPropertyPanel == null) {
      designPropertyPanel = new SharedPropertyPanel();
    }
    designPropertyPanel.populate(this, file);

    // The panel now matches the server copy, so the entry starts out unmodified.
    this.setHasChanges(false);
  }

  public void save() throws Exception {
    // Invalid input raises CancelActionException and nothing is sent to the server.
    if (designPropertyPanel.validateData()) {
      Document doc = designPropertyPanel.buildDocument(this.getProject());
      ClientCatalogUtilities.GenericSave(HostConnection.getServiceConnection(),
          "GlobalMemory", this.getFullName(), doc);
      // Reading the document back after the save lets the panel show what the server stored,
      // through refresh rather than populate.
      Document file = ClientPropertyUtilities.LoadDesignProperties(
          HostConnection.getServiceConnection(), this.getFolder().getProject());
      designPropertyPanel.refresh(file);
      this.setHasChanges(false);
    } else {
      throw new CancelActionException();
    }
  }

  public void test() throws Exception {
  }

  public void delete() throws Exception {
    throw new LHException("CANNOT_DELETE_PROPFILE");
  }

  public void destroy() {
    designPropertyPanel = null;
  }

  public String getActionComponentName() {
    return null;
  }

  public Object getFileListener(String listener) {
    return null;
  }

  public int getType() {
    return IFileInfo.GLOBAL_MEMORY_TYPE;
  }

  public JComponent getFilePanel() {
    return designPropertyPanel;
  }

  public JComponent getFocusableComponent() {
    return WorkbenchUtils.getFirstActionComponent(designPropertyPanel);
  }

  public void setFilePanelEnabled(boolean val) {
    super.setFilePanelEnabled(val);
    // Whatever val is, the property list is set enabled and forceDisable is applied after the
    // superclass call.
    designPropertyPanel.setPropertiesListEnabled(true);
    designPropertyPanel.forceDisable();
  }

}
