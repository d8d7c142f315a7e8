/*
 * Provides the Swing dialog that configures a value lookup action. The user picks a project, then
 * a rule, then a source path from three chained dropdowns filled from the server connection, and a
 * read-only two-column table shows the source and target mapping pairs for that choice. The item
 * listener drives the chain: picking a project refills the rules, picking a rule refills the
 * sources and the table, and picking a source refills the table. load must build the components
 * and layout before it restores the saved ProjectName, RuleName and SourcePath static inputs, and
 * saveData writes the three current selections back.
 */
package com.sap.xmii.bls.executables.actions.xml.dialog;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.IntegrateWizardsKeyModel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.valuemapping.ClientMappingUtilities;
import com.sap.xmii.xacute.valuemapping.info.MappingInfo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

/**
 * Configuration dialog for the value lookup action.
 */
public class ValueLookupActionDialog extends BaseConfigurationDialog implements ItemListener {
	/**
	 * serialUID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The three dropdowns share this dialog as their item listener, and itemStateChanged tells
	 * them apart by event source.
	 */
	private JComboBox projectList;
	private JComboBox ruleList;
	private JComboBox sourceList;
	private WorkbenchTable mappingTable;
	/**
	 * Table model behind mappingTable; each reload replaces its whole data vector rather than
	 * adding rows.
	 */
	private DefaultTableModel dmMapping = null;
	private Localizer localizer = Workbench.getLocalizer();

	/**
	 * constructor
	 */
	public ValueLookupActionDialog() {
		// The title is passed to the base dialog as a key, in the same form as the localizer keys
		// used below.
		super(700, 500, "XTIT_VALUE_MAP_CONFIG");
	}

	/**
	 * constructor
	 */
	public ValueLookupActionDialog(int initialWidth, int initialHeight, String title) {
		super(initialWidth, initialHeight, title);
	}

	/* (non-Javadoc)
	 * @see com.sap.xmii.bls.sdk.BaseConfigurationDialog#load()
	 */
	@Override
	protected void load() {
		// Components must exist before the saved values are restored, because each setSelectedItem
		// below fires the listener, which fills the next dropdown.
		this.createLayoutObjects();
		this.layoutMainPanel();
	
		try {
			IActionConfiguration config = this.getConfiguration();
			// The order matters: selecting the project fills ruleList, so the saved rule can be
			// matched, and selecting the rule fills sourceList before the saved source is set.
			this.projectList.setSelectedItem(config.getStaticInput("ProjectName").stringValue());
			this.ruleList.setSelectedItem(config.getStaticInput("RuleName").stringValue());
			this.sourceList.setSelectedItem(config.getStaticInput("SourcePath").stringValue());
        } 
		catch (DataConversionException e) { 
			// All three inputs share one try block, so a conversion failure on one input skips the
			// inputs after it and only logs the error.
			ConsoleLogger.error("Error intializing dialog", e);
        }
		
		
	}

	/* (non-Javadoc)
	 * @see com.sap.xmii.bls.sdk.BaseConfigurationDialog#saveData()
	 */
	@Override
	protected void saveData() {
		IActionConfiguration config = this.getConfiguration();
		// Stores whatever is selected when the dialog is saved, which can be the blank entry or no
		// selection at all.
		config.setStaticInput("ProjectName", new VariantData((String) this.projectList.getSelectedItem()));
		config.setStaticInput("RuleName", new VariantData((String) this.ruleList.getSelectedItem()));
		config.setStaticInput("SourcePath", new VariantData((String) this.sourceList.getSelectedItem()));
     }

	/**
	 * Create all layout components
	 *
	 */
	protected void createLayoutObjects() {

		this.projectList = new JComboBox();
		this.projectList.addItemListener(this);
		
		this.ruleList = new JComboBox();
		this.ruleList.addItemListener(this);
		
		// source list starts with an empty entry
		this.sourceList = new JComboBox();
		// The blank entry is added before the listener is attached, so becoming the first selected
		// item fires no event.
		this.sourceList.addItem("");
		this.sourceList.addItemListener(this);
		
		dmMapping = new DefaultTableModel()
		{
					/**
					 * 
					 */
					private static final long serialVersionUID = 1L;

					// Every cell is read-only, so the table only displays mappings fetched from
					// the server.
					@Override
					public boolean isCellEditable(int cellrow, int cellcol){
						return false;
					}
		};
		
		// Starts the table with localized headers and no rows: an empty list gives a zero-row
		// array.
		this.dmMapping.setDataVector(this.setMappingData(new ArrayList<MappingInfo>()), new Object[]{Workbench.getLocalizer().getLabel("XCOL_SOURCE_VALUE"), Workbench.getLocalizer().getLabel("XCOL_TARGET_VALUE")});
		this.mappingTable = new WorkbenchTable(this.dmMapping);
		
		mappingTable.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				// The accessible name is rebuilt on each focus gain, so the column and row counts
				// it reports match the table's current data.
				mappingTable.getAccessibleContext()
						.setAccessibleName((localizer.getLabel("XGRP_MAPPING_DETAILS") + Workbench.getLocalizer()
								.getMessage("TABLE_GUI_META_DATA",
										new Object[] {Integer.valueOf(mappingTable.getModel().getColumnCount()),
												Integer.valueOf(mappingTable.getModel().getRowCount())})));
			}

			@Override
			public void focusLost(FocusEvent e) {
			}
		});
		
		KeyListener keyListenerEndPoint = new IntegrateWizardsKeyModel(mappingTable);
		this.mappingTable.addKeyListener(keyListenerEndPoint);
		this.mappingTable.setAllowChange(false);

		// The listener is already attached, so adding the first blank entry here selects it and
		// fires a SELECTED event, which fills ruleList for an empty project name before the
		// selection is cleared.
		this.populateProjectList(this.projectList);			// don't populate ruleList etc. yet...

	}
	
	/**
	 * Layout the main panel
	 *
	 */
	protected void layoutMainPanel() {

		// Layout main frame
		this.getContentPane().setLayout(new GridBagLayout());
		// One constraints object is reused for the three main rows, so every field that a later
		// row needs is set again before it is added.
		GridBagConstraints mainConstraints = new GridBagConstraints();

/**
 * Rule specifics panel
 */
		JPanel rulePanel = new GroupPanel(new GridBagLayout());	
		rulePanel.setBorder(BorderFactory.createTitledBorder(this.localizer.getLabel("XGRP_RULE_DETAILS")));

		GridBagConstraints rulePanelConstraints = new GridBagConstraints();
		rulePanelConstraints.anchor = GridBagConstraints.LINE_START;
		rulePanelConstraints.insets = ActionUtilities.standardSquareInsets;
	
		// Project Name label
		rulePanelConstraints.gridy = 0;
		// Each row adds a label and then its dropdown with the default relative gridx, so the
		// dropdown sits to the right; weights of 0.1 and 0.9 give the dropdown most of the spare
		// width.
		rulePanelConstraints.weightx = 0.1;
		rulePanelConstraints.fill = GridBagConstraints.NONE;
		rulePanel.add(this.localizer.getJLabel("XFLD_PROJECT", this.projectList), rulePanelConstraints);
			
		// Project dropdown
		rulePanelConstraints.weightx = 0.9;            //span horizontally the most
		rulePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
		rulePanel.add(this.projectList, rulePanelConstraints);		
		
		// Rule label
		rulePanelConstraints.gridy ++;
		rulePanelConstraints.weightx = 0.1;
		rulePanelConstraints.fill = GridBagConstraints.NONE;
		rulePanel.add(this.localizer.getJLabel("XFLD_RULE_NAME", this.ruleList), rulePanelConstraints);
		
		// Rule List dropdown
		rulePanelConstraints.weightx = 0.9;            //span horizontally the most
		rulePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
		rulePanel.add(this.ruleList, rulePanelConstraints);
		
		// Source value label
		rulePanelConstraints.gridy ++;
		rulePanelConstraints.weightx = 0.1;
		rulePanelConstraints.fill = GridBagConstraints.NONE;
		rulePanel.add(this.localizer.getJLabel("XFLD_SOURCE_LOCATION", this.sourceList), rulePanelConstraints);
				
		// Source info
		rulePanelConstraints.weightx = 0.9;            //span horizontally the most
		rulePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
		rulePanel.add(this.sourceList, rulePanelConstraints);
			
		// Attach the subpanel
		mainConstraints.gridy = 0;
		mainConstraints.weightx = 1.0;
		mainConstraints.weighty = 0.40;
		mainConstraints.gridwidth = 2;
		mainConstraints.fill = GridBagConstraints.BOTH;
		this.getContentPane().add(rulePanel, mainConstraints);

/**
 * The mapping details panel!
 */
		JPanel mappingPanel= new GroupPanel(new GridBagLayout());
		mappingPanel.setBorder(BorderFactory.createTitledBorder(this.localizer.getLabel("XGRP_MAPPING_DETAILS")));

		GridBagConstraints mappingConstraints = new GridBagConstraints();

		JScrollPane mappingScroll = new JScrollPane(this.mappingTable);
		mappingScroll.setAutoscrolls(true);
		mappingScroll.setPreferredSize(new Dimension(400, 200));
		mappingConstraints.insets = new Insets(1, 1, 1, 1);
		mappingConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		mappingConstraints.gridwidth = 5;
		mappingConstraints.gridx = 0;
		// gridy starts as GridBagConstraints.RELATIVE, which is -1, so incrementing it puts the
		// scroll pane in row 0.
		mappingConstraints.gridy ++;
		mappingConstraints.weightx = 2;
		mappingConstraints.fill = GridBagConstraints.BOTH;
		mappingPanel.add(mappingScroll, mappingConstraints);

	
		// Attach the subpanel
		mainConstraints.gridy ++;
		mainConstraints.weightx = 1.0;
		mainConstraints.weighty = 0.40;
		mainConstraints.gridwidth = 2;
		mainConstraints.fill = GridBagConstraints.BOTH;
		this.getContentPane().add(mappingPanel, mainConstraints);

		// Attach buttons
		mainConstraints.anchor = GridBagConstraints.LINE_END;

		mainConstraints.gridy ++;
		mainConstraints.weightx = 1;
		mainConstraints.gridwidth = 2;
		mainConstraints.fill = GridBagConstraints.NONE;
		mainConstraints.anchor = GridBagConstraints.LINE_END;
		// The OK/Cancel panel goes in row 2, aligned to the line end and not stretched.
		this.getContentPane().add(BaseConfigurationDialog.createOKCancelPanel(this, mainConstraints), mainConstraints);
	}

	/***************** JCOMBO BEANS ARE HERE *****************/
	
	/**
	 * Method populateRuleList
	 * @param combo
	 */
	protected void populateRuleList(JComboBox combo) {
		// The listener is detached while the list is rebuilt, because removing items and adding
		// the first item change the selection and would otherwise re-enter itemStateChanged.
		combo.removeItemListener(this);
		try {
			
			if (combo.getItemCount() > 0)
				combo.removeAllItems();
	
			// Rule names are requested for the current project, which may be the blank entry or
			// null when nothing is selected.
			String projectName = this.getSelectedProject();
			
			String[] alias = ClientMappingUtilities.ruleNames(HostConnection
					.getServiceConnection(), projectName);
			//add empty string first
			combo.addItem("");
			for (int i = 0; i < alias.length; i++) {
				combo.addItem(alias[i]);
			}
			
			// The listener is re-attached before the selection is cleared, so the DESELECTED event
			// from clearing the blank entry reaches itemStateChanged and empties sourceList.
			combo.addItemListener(this);
			combo.setSelectedIndex(-1);
		} catch (Exception e) {
			ConsoleLogger.error("Unable to populate credential alias names", e);
		}
	}
	
	/**
	 * Method populateSourceList
	 * @param combo
	 */
	protected void populateSourceList(JComboBox combo){
		combo.removeItemListener(this);
		try {
			if (combo.getItemCount() > 0){
				combo.removeAllItems();
			}

			String projectName = this.getSelectedProject();
			String ruleName = this.getSelectedRule();
	
			// The sources come back as a map, and only its keys are listed, in the map's iteration
			// order.
			HashMap<String, String> sources = ClientMappingUtilities
					.getSources(HostConnection.getServiceConnection(),
							projectName, ruleName);
			
			//add empty string first
			combo.addItem("");
			
			for (String sourcePath : sources.keySet()) {
				combo.addItem(sourcePath);
			}
	
			combo.addItemListener(this);
			// With the listener attached again, clearing the selection fires only a DESELECTED
			// event, which the source branch ignores.
			combo.setSelectedIndex(-1);
		} catch (Exception e) {
			ConsoleLogger.error("Unable to populate credential alias names", e);
		}
	}
	
	/**
	 * Method populate mappingList
	 * 
	 * @param mappingTable
	 */
	protected void populateMappingList(WorkbenchTable mappingTable) {
		try {
			// Reads the current selections; right after a rule change the source list has just
			// been cleared, so the source passed on is null.
			String projectName = this.getSelectedProject();
			String ruleName = this.getSelectedRule();
			String source = this.getSelectedSource();
			
			List<MappingInfo> mappingList = ClientMappingUtilities
					.getMappings(HostConnection.getServiceConnection(), projectName, ruleName, source);
			
			// Rebuilds the whole model with fresh localized headers; if the lookup throws, the
			// error is logged and the previous rows stay.
			this.dmMapping.setDataVector(this.setMappingData(mappingList), new Object[]{Workbench.getLocalizer().getLabel("XCOL_SOURCE_VALUE"), Workbench.getLocalizer().getLabel("XCOL_TARGET_VALUE")});			
			
		} catch (Exception e) {
			ConsoleLogger.error("Unable to populate credential alias names", e);
		}
	}

	/**
	 * Method populateProjectList
	 * 
	 * @param combo
	 */
	private void populateProjectList(JComboBox combo) {
		try {
			
			//add empty string first
			combo.addItem("");
			
			
			// Each folder's display name becomes a project entry after the blank one.
			List<WorkbenchFolder> projects = ClientCatalogUtilities
					.GenericLoadFolderList(HostConnection.getServiceConnection(), "Content", null, false);
			

			for (WorkbenchFolder project : projects) {
				combo.addItem(project.getDisplayName());
			}
			
			// Leaves the project list with no selection, so the user must pick one before rules
			// are loaded.
			combo.setSelectedIndex(-1);
			
		} catch (Exception e) {
			ConsoleLogger.error("Unable to populate credential alias names", e);
		}
	}
	
	/**
	 * Converts mappings into rows of source then target, in list order; for example two mappings A
	 * to 1 and B to 2 give {{A, 1}, {B, 2}}.
	 */
	public Object[][] setMappingData(List<MappingInfo> mappingList) {

		if (mappingList != null) {
			int listSize = mappingList.size();
			Object[][] obj = new Object[listSize][2];
			int i = 0;
			
			for (MappingInfo info : mappingList) {
				obj[i][0] = info.getSource();
				obj[i][1] =  info.getTarget();
				i++;
				
			}
			return obj;
		}
		// A null list yields an empty array, so the table shows no rows.
		return new Object[0][0];
	}

	/***************** ITEM LISTENERS ARE HERE *****************/

	// Selection in the project, rule or source dropdown
	/* (non-Javadoc)
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent e){		
		int state = e.getStateChange();
		
		if (e.getSource().equals(this.projectList))
		{
			// The blank entry at index 0 counts as a selection, so choosing it still reloads the
			// rules, using an empty project name.
			if ( projectList.getSelectedIndex() > -1  && state == ItemEvent.SELECTED ){		// only react to selections, not deselections
				
				// populate the rule combo box
				this.populateRuleList(this.ruleList);
				
			}
		}
		else if (e.getSource().equals(this.ruleList))
		{
			if ( ruleList.getSelectedIndex() > -1  && state == ItemEvent.SELECTED ){		// only react to selections, not deselections
				
				// Populate the source and mapping lists
				this.populateSourceList(this.sourceList);
				// The table is reloaded together with the sources, using the rule just chosen and
				// no source.
				this.populateMappingList(this.mappingTable);
			}
			else{
				// A rule deselection, which includes the DESELECTED event when populateRuleList
				// clears ruleList, empties the source list; that fires only a DESELECTED event on
				// sourceList, which its branch ignores.
				sourceList.removeAllItems();
			}
		}
		else if (e.getSource().equals(this.sourceList))
		{
			// Only a source selection reloads the table; clearing sourceList leaves the current
			// rows in place.
			if ( sourceList.getSelectedIndex() > -1 && state == ItemEvent.SELECTED ){		// only react to selections, not deselections
								
				// Populate the mapping list
				this.populateMappingList(this.mappingTable);
				
			}
		}		
	}

	/* ****************************Getter for properties********************** */

	public String getSelectedProject() {
		// Returns null when nothing is selected, for example after a list has been cleared to
		// index -1.
		return (String) this.projectList.getSelectedItem();
	}

	public String getSelectedRule() {
		return (String) this.ruleList.getSelectedItem();
	}
	
	private String getSelectedSource() {
		return (String) this.sourceList.getSelectedItem();
	}
	
}
