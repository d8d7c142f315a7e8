/*
 * Workbench handle for alert definitions. load fetches XML from the catalog and converts it into
 * the AlertDefinition held in this object. save checks text lengths, read-only mode and the folder
 * before converting the definition back to XML and writing it. saveAs resolves a target path
 * through the base class, builds a new handle for it and saves the current definition there. The
 * properties view offers three categories (general, role mapping and security) next to the action
 * tree in a tabbed pane.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionTree;
import com.sap.xmii.Illuminator.gui.workbench.components.FastScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.HandlePropertiesPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.JATabbedPane;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.RoleMappingPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.TransactionSecurityPanel;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.alerts.core.AlertDefinition;
import com.sap.xmii.alerts.gui.AlertGeneralPanel;
import com.sap.xmii.alerts.utils.AlertUtilities;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;

public class AlertDefinitionInfo extends AbstractFileInfo {

	private static final long serialVersionUID = 1L;

	protected AlertDefinition alertDefinition;

	private TreePath path;

	public AlertDefinitionInfo(WorkbenchFolder f, String name) {
		setFileName(name);
		setFolder(f);
	}

	/**
	 * The full name is split into folder and file name by setFullName.
	 */
	public AlertDefinitionInfo(String fullname) {
		setFullName(fullname);
	}

	/**
	 * Only builds the in-memory definition with the default MDO reader and writer roles. Nothing
	 * reaches the server until save.
	 */
	public void createNewFile() throws Exception {
		this.alertDefinition = new AlertDefinition();
		alertDefinition.setReaderRoles(MDOConstants.DEFAULT_READER_ROLES);
		alertDefinition.setWriterRoles(MDOConstants.DEFAULT_WRITER_ROLES);
	}


	public String getClassType() {
		return "AlertDefinition";
	}


	public String getHelpFileName() {
		return "wb_amii_alert";
	}


	public String getActionComponentName() {
		return null;
	}


	public AlertDefinition getAlertDefinition() {
		return alertDefinition;
	}


	public void load() throws Exception {
		// The temporary flag is passed through, so temporary files are loaded by the catalog
		// accordingly.
		final Document doc = ClientCatalogUtilities.GenericLoad(WorkbenchFrame.getServiceConnection(),
				getClassType(), getFullName(), isTemporary());
		final AlertDefinition def = AlertUtilities.xmlToDefinition(doc);
		setAlertDefinition(def);
	}


	protected List loadProperties() {
		// The list order is the display order of the three categories, and all three share the
		// same help key. The base getProperties caches the list once it is non-empty.
		List list = new ArrayList();
		AlertCategory generalCategory = new AlertCategory();
		generalCategory.setName("General");
		generalCategory.setDisplayLabel("XFLD_GENERAL");
		generalCategory.setEnabled(true);
		generalCategory.setParentFile(this);
		generalCategory.setDisplayComponentClass(AlertGeneralPanel.class);
		generalCategory.setHelpKey("wb_alert_definition");
		list.add(generalCategory);

		AlertCategory roleMappingCategory = new AlertCategory();
		roleMappingCategory.setName("RoleMapping");
		roleMappingCategory.setDisplayLabel("XFLD_ROLE_MAPPING");
		roleMappingCategory.setEnabled(true);
		roleMappingCategory.setParentFile(this);
		roleMappingCategory.setDisplayComponentClass(RoleMappingPanel.class);
		roleMappingCategory.setHelpKey("wb_alert_definition");
		list.add(roleMappingCategory);

		AlertCategory securityCategory = new AlertCategory();
		securityCategory.setName("Security");
		securityCategory.setDisplayLabel("XFLD_SECURITY");
		securityCategory.setEnabled(true);
		securityCategory.setParentFile(this);
		securityCategory.setDisplayComponentClass(TransactionSecurityPanel.class);
		securityCategory.setHelpKey("wb_alert_definition");
		list.add(securityCategory);
		return list;
	}


	@Override
	public JComponent getActionPanel(ActionTree actionTree) {
		// The scroll pane built by the base call is discarded, and a new one wraps the tree in the
		// first tab.
		super.getActionPanel(actionTree);
		HandlePropertiesPanel handlePropertiesPanel = new HandlePropertiesPanel();
		handlePropertiesPanel.refreshComponent(this);
		actionTree.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_CATEGORY_LIST"));
		actionTree.setDragEnabled(false);
		actionTree.getAccessibleContext().setAccessibleName("Action Browser");
		JTabbedPane tabbedPane = new JATabbedPane();
		tabbedPane.add(Workbench.getLocalizer().getLabel("XTOL_CATEGORY_LIST"), new FastScrollPane(actionTree));
		// The properties panel is refreshed with this handle before being placed in the second
		// tab. The category tab is selected first.
		tabbedPane.add(Workbench.getLocalizer().getLabel("XGRP_PROPERTIES"), handlePropertiesPanel);
		tabbedPane.setSelectedIndex(0);
		return tabbedPane;
	}


	public void save() throws Exception {
		final AlertDefinition def = getAlertDefinition();
		// Text checks run before the read-only check, so invalid text is reported even on a
		// read-only host. The 50-character limit counts untrimmed length, so surrounding spaces
		// count.
		if(def.getShortText() == null || def.getShortText().trim().length() == 0) {
			throw new LHException("SHORT_TEXT_MANDATORY");
		}
		if(def.getShortText().length() > 50) {
			throw new LHException("SHORT_TEXT_LIMIT");
		}
		if(def.getLongText().length() > 255) {
			throw new LHException("LONG_TEXT_LIMIT");
		}

		if(HostConnection.isReadOnly()) {
			throw new LHException("READONLY_ACCESS_ERROR");
		}

		if(getFolder().isMDOFolder() && !getFolder().isProject()) {
			// alert definitions may only be saved in an MDO folder that is not a project.
			final Document doc = AlertUtilities.definitionToXML(this.getAlertDefinition());
			
			try {
				ClientCatalogUtilities.GenericSave(HostConnection.getServiceConnection(), this
							.getClassType(), this.getFullName(), doc);
			}
			catch (LHException ex) {
				// Only LHException triggers a browser refresh before being rethrown. Other
				// exceptions propagate without a refresh.
				FileBrowser.refreshNode(this);
				throw ex;
			}
		} else {
			throw new LHException("CANNOT_SAVE_ALERT_OUTSIDE_MIIOBJ");
		}
	}


	public String saveAs(String targetFilePath) throws Exception {
		AlertDefinitionInfo newInfo;
		// The base call enforces read-only access and may return a renamed or shortened path,
		// which is then used for both the new handle and the return value.
		targetFilePath = super.saveAs(targetFilePath);
		newInfo = (AlertDefinitionInfo) FileInfoFactory.getFileObject(targetFilePath, getType(), getSubType());
		// The setter stores the reference, so both handles then share one AlertDefinition object.
		newInfo.setAlertDefinition(alertDefinition);
		newInfo.save();
		// Only the new handle is marked clean. This handle's flag is left as it was.
		newInfo.setHasChanges(false);
		return targetFilePath;

	}


	public TreePath getLastSelectedTreePath() {
		return path;
	}


	public void setLastSelectedTreePath(TreePath path) {
		this.path = path;
	}


	public void test() throws Exception {
	}


	public Object getFileListener(String listener) {
		return null;
	}


	public void destroy() {
		// After this, getAlertDefinition returns null until load, createNewFile or
		// setAlertDefinition supplies a definition again.
		alertDefinition = null;
	}


	public int getType() {
		// saveAs passes this constant to the factory so that it yields another
		// AlertDefinitionInfo.
		return IFileInfo.ALERT_DEFINITION_TYPE;
	}


	public void setAlertDefinition(AlertDefinition alertDefinition) {
		this.alertDefinition = alertDefinition;
	}


	@Override
	public Icon getIcon() {
		return WorkbenchIcons.ALERT_ICON;
	}

}
