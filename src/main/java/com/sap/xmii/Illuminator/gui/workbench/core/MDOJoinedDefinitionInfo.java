/*
 * Defines the workbench file type for joined MDO definitions: new files get mode 2, and the type
 * reports its own class type, "mdoj" extension, type constant, icon and test label, with the
 * dynamic query and lifecycle panels hidden. loadProperties builds five editor categories and
 * enables all but the data source only once a connector is chosen. save and saveAs share one gate:
 * AttributesValidation throws on the first bad setting, then MDOUtilities.validateJoins collects
 * join errors, and any such error is shown in a dialog and ends the action with
 * CancelActionException before the superclass writes anything.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.CancelActionException;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.TransactionSecurityPanel;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.core.MDOValidationException;
import com.sap.xmii.mdo.gui.JoinedMDOAttributePanel;
import com.sap.xmii.mdo.gui.JoinedMDODataSourcePanel;
import com.sap.xmii.mdo.gui.JoinedMDOLayoutPanel;
import com.sap.xmii.mdo.gui.MDOJoinTableValidationDialog;
import com.sap.xmii.mdo.gui.VisualizationPanel;
import com.sap.xmii.mdo.utils.MDOUtilities;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;

public class MDOJoinedDefinitionInfo extends MDODefinitionInfo {

	private static final long serialVersionUID = 6749978902595133365L;

	public MDOJoinedDefinitionInfo(String fullname) {
		super(fullname);
	}

	/**
	 * Creates the file info for a file in the given folder
	 * 
	 * @param f
	 *            parent folder
	 * @param name
	 *            Name of the file
	 */
	public MDOJoinedDefinitionInfo(WorkbenchFolder f, String name) {
		super(f, name);
	}

	@Override
	public void createNewFile() throws Exception {
		super.createNewFile();
		// The mode is set after the superclass has created the file; 2 marks the joined kind,
		// against 1 for on-demand and 0 for persistent definitions.
		mdoDefinition.setMode(2);
	}

	/**
	 * @see AbstractFileInfo#getClassType()
	 */
	@Override
	public String getClassType() {
		return "MDOJoinedDefinition";
	}

	/**
	 * @see AbstractFileInfo #getFileExtension()
	 */
	@Override
	public String getFileExtension() {
		return "mdoj";
	}

	/**
	 * @see WorkbenchFileInfo#getType()
	 */
	@Override
	public int getType() {
		return IFileInfo.MDO_JOINED_DEFINITION_TYPE;
	}

	/**
	 * @see AbstractFileInfo#getIcon()
	 */
	@Override
	public Icon getIcon() {
		return WorkbenchIcons.MDO_JOINED_ICON;
	}

	@Override
	protected boolean shouldShowDynamicQueryPanel() {
		return false;
	}

	@Override
	protected boolean shouldShowLifecyclePanel() {
		return false;
	}

	@Override
	public String getActiveTestLabel() {
		return "XBUT_CACHED_DATASET";
	}

	/**
	 * The Attributes, Layout, Visualization and Security categories take their enabled flag from
	 * shouldPanelsBeEnabled when the list is built, so it reflects the connector selection at that
	 * moment; Data Source is always enabled.
	 */
	@Override
	public List loadProperties() {
		List<ICategory> list = new ArrayList<ICategory>();

		MDOCategory dsCat = new MDOCategory();
		dsCat.setName("Data Source");
		dsCat.setDisplayLabel("XFLD_DATA_SOURCE");
		dsCat.setEnabled(true);
		dsCat.setParentFile(this);
		dsCat.setDisplayComponentClass(JoinedMDODataSourcePanel.class);
		dsCat.setHelpKey("wb_xmii_joinedmdo");
		list.add(dsCat);

		MDOCategory attrCat = new MDOCategory();
		attrCat.setName("Attributes");
		attrCat.setDisplayLabel("XFLD_ATTRIBUTES");
		attrCat.setEnabled(shouldPanelsBeEnabled());
		attrCat.setParentFile(this);
		attrCat.setDisplayComponentClass(JoinedMDOAttributePanel.class);
		attrCat.setHelpKey("wb_xmii_joinedmdo");
		list.add(attrCat);

		MDOCategory layoutCat = new MDOCategory();
		layoutCat.setName("Layout");
		layoutCat.setDisplayLabel("XFLD_LAYOUT");
		layoutCat.setEnabled(shouldPanelsBeEnabled());
		layoutCat.setParentFile(this);
		layoutCat.setDisplayComponentClass(JoinedMDOLayoutPanel.class);
		layoutCat.setHelpKey("wb_xmii_joinedmdo");
		list.add(layoutCat);

		MDOCategory visCat = new MDOCategory();
		visCat.setName("Visualization");
		visCat.setDisplayLabel("XFLD_VISUALIZATION");
		visCat.setEnabled(shouldPanelsBeEnabled());
		visCat.setParentFile(this);
		visCat.setDisplayComponentClass(VisualizationPanel.class);
		visCat.setHelpKey("wb_mdo_visualization");
		list.add(visCat);

		MDOCategory securityCat = new MDOCategory();
		securityCat.setName("Security");
		securityCat.setDisplayLabel("XFLD_SECURITY");
		securityCat.setEnabled(shouldPanelsBeEnabled());
		securityCat.setParentFile(this);
		securityCat.setDisplayComponentClass(TransactionSecurityPanel.class);
		securityCat.setHelpKey("wb_mdo_security");
		list.add(securityCat);
		return list;

	}

	@Override
	public void save() throws Exception {
		// Validate JoinedMDO ATtributes
		AttributesValidation();
		// Reached only if AttributesValidation did not throw; an empty list means every join
		// passed.
		List<String> errorMessages = MDOUtilities.validateJoins(getMdoDefinition().getJoinsList());
		if (errorMessages.size() != 0) {
			MDOJoinTableValidationDialog dialog = new MDOJoinTableValidationDialog(WorkbenchFrame.getInstance(),
					Workbench.getLocalizer());
			dialog.populate(errorMessages);
			dialog.setSize(new Dimension(700, 300));
			dialog.setVisible(true);
			// Thrown once the dialog has been shown, so super.save() is never reached and nothing
			// is written.
			throw new CancelActionException();
		} else
			super.save();
	}

	@Override
	public String saveAs(String targetFilePath) throws Exception {
		// Validate JoinedMDO ATtributes
		AttributesValidation();
		List<String> errorMessages = MDOUtilities.validateJoins(getMdoDefinition().getJoinsList());
		if (errorMessages.size() != 0) {
			MDOJoinTableValidationDialog dialog = new MDOJoinTableValidationDialog(WorkbenchFrame.getInstance(),
					Workbench.getLocalizer());
			dialog.populate(errorMessages);
			dialog.setSize(new Dimension(700, 300));
			dialog.setVisible(true);
			throw new CancelActionException();
		} else
			targetFilePath = super.saveAs(targetFilePath);
		return targetFilePath;
	}

	/**
	 * Stops at the first problem by throwing MDOValidationException with a message key and, for
	 * attribute errors, the attribute name.
	 */
	@SuppressWarnings("unchecked")
	private void AttributesValidation() throws Exception {

		// Any connector value that is not a String, null included, counts as no server selected;
		// shouldPanelsBeEnabled applies the same test.
		if (!(getMdoDefinition().getSelectedMDOConnector() instanceof String))
			throw new MDOValidationException("SERVER_NOT_SELECTED");

		MDODefinition JoinedMDODefinition = getMdoDefinition();
		// The selected MDO list is a single String here, so the later contains call is a substring
		// search within it.
		if (StringUtil.isNullOrEmpty(JoinedMDODefinition.getSelectedMDOList()))
			throw new MDOValidationException("NO_MDO_SELECTED_FOR_JOINED_MDO");
		for (MDOAttribute attribute : JoinedMDODefinition.getAttributes()) {
			boolean isFunctionsUsed = false;
			// Attribute names that start with one of these aggregate prefixes skip the MDO
			// reference check below.
			List<String> supportedFunctionsList = WorkbenchUtils.stringToArrayList("COUNT(,MIN(,MAX(,AVG(,SUM(,RANGE(",
					",");
			for (String functionName : supportedFunctionsList) {

				// Spaces are removed and the name upper-cased with the English locale before the
				// prefix test, so "sum (Qty)" becomes "SUM(QTY)" and matches "SUM(".
				String attrName = attribute.getName().replace(" ", "");
				if (attrName.toUpperCase(Locale.ENGLISH).startsWith(functionName)) {
					isFunctionsUsed = true;
					break;
				}
			}
			if (!isFunctionsUsed) {
				// A non-aggregate name without any '.' is always rejected; with a dot, the text
				// from the second character up to the first dot is taken as the MDO reference.
				if (attribute.getName().indexOf(".") > -1) {
					// For "xA/B.Col" the first dot is at index 4, so substring(1, 4) yields "A/B".
					String currentStringValue = attribute.getName().substring(1, attribute.getName().indexOf("."));
					// Rejected only when the reference both contains '/' and does not occur within
					// the selected MDO list; a reference without '/' passes whatever the list
					// holds.
					if (!JoinedMDODefinition.getSelectedMDOList().contains(currentStringValue)
							&& currentStringValue.contains("/"))
						throw new MDOValidationException("MDO_FOR_ATTR_DOES_NOT_EXIST", attribute.getName());
				} else
					throw new MDOValidationException("MDO_FOR_ATTR_DOES_NOT_EXIST", attribute.getName());

			}

		}
	}

	/**
	 * Reads the definition of the file FileHolder reports as current, cast to this class, rather
	 * than this instance's own definition; true only when its connector is a String.
	 */
	private boolean shouldPanelsBeEnabled() {
		MDODefinition definition = ((MDOJoinedDefinitionInfo) FileHolder.getInstance().getCurrentFile()).getMdoDefinition();
		Object selectedServer = definition.getSelectedMDOConnector();
		return (selectedServer instanceof String);
	}

}
