package com.sap.xmii.mdo.gui;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.TextComponentDropTarget;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.FileLoaderPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDODefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.editors.transaction.dialogs.MapTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.dnd.DropTarget;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * 
 * Panel used to show the visualization tab when editing a {@link MDODefinitionInfo}.
 * 
 *
 */
public class VisualizationPanel extends AbstractCustomPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * MDO's query template file loader panel
	 */
	private FileLoaderPanel queryTemplatePanel;
	
	/**
	 * MDO's display template file loader panel
	 */
	private FileLoaderPanel displayTemplatePanel;
	
	/**
	 * Model holding the query template inputs.
	 */
	private MapTableModel queryTemplateInputModel;
	
	/**
	 * Model holding the display template inputs.
	 */
	private MapTableModel displayTemplateInputModel;
	

	/**
	 * A panel to edit the mapping of input parameters for 
	 * the query template. It displays the possible values for the template
	 * input values.
	 */
	private ParameterTablePanel queryTemplateInputsPanel;
	
	/**
	 * A panel to edit the mapping of input parameters for 
	 * the display template. It displays the possible values for the template
	 * input values.
	 */
	private ParameterTablePanel displayTemplateInputsPanel;
	
	/**
	 * Constructor method.
	 */
	public VisualizationPanel(){
		createLayoutObjects();
		layoutObjects();
	}
	
	/**
	 * Each file path field accepts dropped text through its own DropTarget.
	 */
	@Override
	protected void createLayoutObjects() {
		queryTemplatePanel = new FileLoaderPanel(40);
		queryTemplatePanel.setClassType("Query"); //$NON-NLS-1$
		new DropTarget(queryTemplatePanel.getFilePathField(), new TextComponentDropTarget(queryTemplatePanel.getFilePathField()));
		
		displayTemplatePanel = new FileLoaderPanel(40);
		displayTemplatePanel.setClassType("Display"); //$NON-NLS-1$
		new DropTarget(displayTemplatePanel.getFilePathField(), new TextComponentDropTarget(displayTemplatePanel.getFilePathField()));
		
		// Each template has its own model and panel, so query and display inputs are edited
		// separately.
		queryTemplateInputModel = new MapTableModel(true);
		displayTemplateInputModel = new MapTableModel(true);
		
		queryTemplateInputsPanel = new ParameterTablePanel(queryTemplateInputModel);
		displayTemplateInputsPanel = new ParameterTablePanel(displayTemplateInputModel);
	}
	
	@Override
	protected void layoutObjects() {
		// Both input tables use the width of the query loader at a fixed height of 225 so the two
		// columns line up.
		int width = queryTemplatePanel.getPreferredSize().width;
		Dimension dim = new Dimension(width, 225);
		queryTemplateInputsPanel.setPreferredSize(dim);
		displayTemplateInputsPanel.setPreferredSize(dim);
		
		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 0.01;
		c.insets = ParameterPanel.parameterPanelInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		
		//First row: Query template loader
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.weightx = 0.1;
		// Four rows, each with a label in column 0 and a component in column 1; gridx is reset to
		// 0 at the start of each following row.
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_QUERY_TEMPLATE",
				queryTemplatePanel.getFilePathField()), c); //$NON-NLS-1$
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		innerPanel.add(queryTemplatePanel, c);
		
		//Query template input parameters table
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.1;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_QUERY_TEMP_INPUTS",
				queryTemplateInputsPanel.getEnclosedTable()), c); //$NON-NLS-1$
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		innerPanel.add(queryTemplateInputsPanel, c);
		

		//Next row: Display Template loader
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.weightx = 0.1;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DISPLAY_TEMPLATE",
				displayTemplatePanel.getFilePathField()), c); //$NON-NLS-1$
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		innerPanel.add(displayTemplatePanel, c);
		
		
		//Display Template input parameters table
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.1;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DISP_TEMP_INPUTS",
				displayTemplateInputsPanel.getEnclosedTable()), c); //$NON-NLS-1$
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		innerPanel.add(displayTemplateInputsPanel, c);
		
		setLayout(new BorderLayout());
		// PAGE_START keeps the grid at the top instead of stretching it to fill the tab.
		add(innerPanel, BorderLayout.PAGE_START);
	}
	
	/**
	 * Changes the model when a different file is opened in this custom panel.
	 * 
	 * @param category
	 *            is the category of the selected file
	 * @param file
	 *            is the selected file
	 */
	@Override
	public void populate(ICategory category, IFileInfo file) {
		// Anything other than an MDODefinitionInfo is ignored and the previous contents stay.
		if(file != null && file instanceof MDODefinitionInfo){
			MDODefinitionInfo info = (MDODefinitionInfo) file;
			
			//Update/fill the input fields of the Query template
			String queryTemplate = info.getMdoDefinition().getQueryTemplate();
			// Setting the field text also fires the document listeners once setupTemplateUpdaters
			// has run, which writes the template back and marks the file changed.
			queryTemplatePanel.getFilePathField().setText(queryTemplate);
			queryTemplateInputModel.setMap(info.getMdoDefinition().getQueryTemplateInputs());
			updateQueryTemplate(queryTemplate);
			
			//Update/fill the input fields of the display template
			String displayTemplate = info.getMdoDefinition().getDisplayTemplate();
			displayTemplatePanel.getFilePathField().setText(displayTemplate);
			displayTemplateInputModel.setMap(info.getMdoDefinition().getDisplayTemplateInputs());
			updateDisplayTemplate(displayTemplate);
		}
	}
	
	/**
	 * Updates the query template input panel.
	 * 
	 * @param queryTemplate
	 */
	private void updateQueryTemplate(String queryTemplate){
		// An empty template path falls back to a fixed class, so the input panel always gets a
		// non-null type.
		String sClass = null;
		if (StringUtil.isNullOrEmpty(queryTemplate)) {
			sClass = "MDOQuery"; //$NON-NLS-1$
		} else {
			sClass = WorkbenchUtils.getFileClass(queryTemplate);
		}
		queryTemplateInputsPanel.setTarget(queryTemplate, sClass);
	}
	
	/**
	 * Updates the display template input panel.
	 * 
	 * @param displayTemplate
	 */
	private void updateDisplayTemplate(String displayTemplate){
		// Same rule as for the query template, with "Display" as the fallback class.
		String sClass = null;
		if (StringUtil.isNullOrEmpty(displayTemplate)) {
			sClass = "Display"; //$NON-NLS-1$
		} else {
			sClass = WorkbenchUtils.getFileClass(displayTemplate);
		}
		displayTemplateInputsPanel.setTarget(displayTemplate, sClass);
	}
	
	/**
	 * Adds the necessary updates to the models to the Query and Display template panels.
	 * When either the Query template or the Display template are modified, the input panels
	 * should also update themselves.
	 */
	@Override
	public void setupTemplateUpdaters() {
		// Every edit, including insert, remove and attribute change, copies the path into the
		// current file's definition, refreshes the target of the input table and marks the file
		// changed. The current file is cast to MDODefinitionInfo without a check.
		queryTemplatePanel.getFilePathField().getDocument().addDocumentListener(new DocumentListener() {
			private void update(DocumentEvent e) {
				String displayTemplate = queryTemplatePanel.getFilePathField().getText();
				MDODefinitionInfo mdo = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
				mdo.getMdoDefinition().setQueryTemplate(displayTemplate);
				updateQueryTemplate(displayTemplate);
				mdo.setHasChanges(true);
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				update(e);
				
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				update(e);
				
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				update(e);
				
			}
		});
		// The query listener is added to the panel, while the display listener below is added
		// directly to its model.
		queryTemplateInputsPanel.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				Map<String, PrimitiveVariantData> map = queryTemplateInputModel.getMap();
				MDODefinitionInfo mdo = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
				mdo.getMdoDefinition().setQueryTemplateInputs(map);
				mdo.setHasChanges(true);
			}
		});
		
		displayTemplatePanel.getFilePathField().getDocument().addDocumentListener(new DocumentListener() {
			private void update(DocumentEvent e) {
				String displayTemplate = displayTemplatePanel.getFilePathField().getText();
				MDODefinitionInfo mdo = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
				mdo.getMdoDefinition().setDisplayTemplate(displayTemplate);
				updateDisplayTemplate(displayTemplate);
				mdo.setHasChanges(true);
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				update(e);
				
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				update(e);
				
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				update(e);
				
			}
		});
		// Any table change replaces all display inputs in the definition with the whole map from
		// the model.
		displayTemplateInputModel.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				Map<String, PrimitiveVariantData> map = displayTemplateInputModel.getMap();
				MDODefinitionInfo mdo = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
				mdo.getMdoDefinition().setDisplayTemplateInputs(map);
				mdo.setHasChanges(true);
			}
		});
	}
}
