/*
 * Edits a project's SSCE extension mapping on the server from the workbench. load checks the
 * user's permission, fetches the extension document for the containing folder's project and fills
 * an SSCEExtnPanel that it creates on the first load. save validates that panel, stores the
 * document it builds under the type "SSCEEXTN", then reloads the document and refreshes the panel.
 * The panel exists only after load and destroy drops it, so save, getFilePanel and
 * setFilePanelEnabled need a prior load.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.CancelActionException;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.properties.editors.SSCEExtnPanel;
import com.sap.xmii.xacute.valuemapping.ClientMappingUtilities;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;

public class SSCEExtnMappingInfo extends AbstractFileInfo 
{
	/**
	 * Created by the first load and reused on later loads; destroy clears it.
	 */
	private SSCEExtnPanel displayComponent = null;
  private JScrollPane pane = null;
	public SSCEExtnMappingInfo(WorkbenchFolder folder, String name) {
		super();
		this.setFileName(name);
		this.setFolder(folder);
	}
	public SSCEExtnMappingInfo(String fullName)
	{
		this.setFullName(fullName);
	}

	public void createNewFile() throws Exception {
	}

	public String getClassType() {
		return "SSCEEXTN";
	}

  /**
   * Returns the name of the online help file
   * for this type of FileInfo.
   *
   * @return name of the online help file appropriate to this FileInfo.
   */
  public String getHelpFileName()
  {
    // No online help file is tied to this entry type.
    return null;
  }

	public Icon getIcon() {
		return WorkbenchIcons.TRANSACTION_ICON;
	}

	public void load() throws Exception {
	// check that the current user has the service to load/save
		// the extension mapping
		if (!HostConnection.hasXacutePermission())
		{
			throw new LHException("USER_DOES_NOT_HAVE_SERVICE", HostConnection.getInstance().getUserName(), "transaction");
		}
		
		Document file = ClientMappingUtilities.loadExtension(HostConnection.getServiceConnection(), this.getFolder().getProject());
		
		if (displayComponent == null)
		{
			displayComponent = new SSCEExtnPanel();
		}
    // A new scroll pane wraps the panel on each load and replaces the previous one.
    pane = new JScrollPane(displayComponent);
		displayComponent.populate(this, file);
		
		this.setHasChanges(false);
	}

	public void save() throws Exception {
		// Invalid input aborts with CancelActionException before anything is saved.
		if (displayComponent.validateData())
		{
			Document doc = displayComponent.buildDocument(this.getProject());
			ClientCatalogUtilities.GenericSave(HostConnection.getServiceConnection(), "SSCEEXTN", this.getFullName(), doc);
			// Reloaded after the save so the panel shows the state the server stored.
			Document file = ClientMappingUtilities.loadExtension(HostConnection.getServiceConnection(), this.getFolder().getProject());
			displayComponent.refresh(file);
			this.setHasChanges(false);
		}
		else
		{
			throw new CancelActionException();
		}
	}

	public void test() throws Exception {
	}

	public void destroy() {
    displayComponent = null;
	}

	public String getActionComponentName() {
		return null;
	}

	public Object getFileListener(String listener) {
		return null;
	}

	public JComponent getFilePanel() {
		return  displayComponent;
	}

	public int getType() {
		return IFileInfo.SSCE_EXTN_TYPE;
	}

  public void setFilePanelEnabled(boolean val)
  {
    super.setFilePanelEnabled(val);
    // Whatever val is, the properties list is set enabled and forceDisable is applied after the
    // superclass call.
    displayComponent.setPropertiesListEnabled(true);
    displayComponent.forceDisable();
  }
}
