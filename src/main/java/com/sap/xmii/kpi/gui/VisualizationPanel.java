/*
 * Edits the visualization part of a KPI definition: a query template path, a display template
 * path, and a table of inputs for each template. populate copies values from a KPIDefinitionInfo
 * into the fields and models. setupTemplateUpdaters adds listeners that write each edit back to
 * FileHolder's current file and set its changes flag. A path change also retargets the matching
 * inputs panel through updateQueryTemplate or updateDisplayTemplate. If the listeners are
 * installed before populate runs, populate's setText calls fire them, so loading a file also
 * writes back its values and sets the changes flag.
 */
package com.sap.xmii.kpi.gui;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.FileLoaderPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.KPIDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.mdo.gui.ParameterTablePanel;
import com.sap.xmii.xacute.editors.transaction.dialogs.MapTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class VisualizationPanel extends AbstractCustomPanel
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * File pickers for the two template paths; their text fields are what populate fills and the
	 * document listeners read.
	 */
	private FileLoaderPanel		queryTemplatePanel;
	private FileLoaderPanel		displayTemplatePanel;

	/**
	 * Map-backed models holding each template's input values; the listeners copy their whole maps
	 * back into the definition.
	 */
	private MapTableModel		queryTemplateInputModel;
	private MapTableModel		displayTemplateInputModel;
	private ParameterTablePanel	queryTemplateInputsPanel;
	private ParameterTablePanel	displayTemplateInputsPanel;

	public VisualizationPanel()
	{
		createLayoutObjects();
		layoutObjects();
	}

	@Override
	protected void createLayoutObjects()
	{
		// Query Template Panel
		queryTemplatePanel = new FileLoaderPanel(40);
		// Matches the class that updateQueryTemplate falls back to when the path is empty.
		queryTemplatePanel.setClassType("KPIQuery");

		// Display Template Panel
		displayTemplatePanel = new FileLoaderPanel(40);
		displayTemplatePanel.setClassType("Display");

		queryTemplateInputModel = new MapTableModel(true);
		displayTemplateInputModel = new MapTableModel(true);

		queryTemplateInputsPanel = new ParameterTablePanel(queryTemplateInputModel);
		displayTemplateInputsPanel = new ParameterTablePanel(displayTemplateInputModel);
	}

	@Override
	protected void layoutObjects()
	{
		// Both inputs tables take the query loader's preferred width and a fixed height of 225.
		int width = queryTemplatePanel.getPreferredSize().width;
		Dimension dim = new Dimension(width, 225);

		queryTemplateInputsPanel.setPreferredSize(dim);
		displayTemplateInputsPanel.setPreferredSize(dim);

		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// Four rows with a label in column 0 and a control in column 1. Because the weights are
		// 0.1 and 0.4, controls get four times the labels' share of extra width, and fill NONE
		// keeps every component at its preferred size.
		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 0.01;
		c.insets = ParameterPanel.parameterPanelInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;

		c.gridwidth = 1;
		c.weightx = 0.1;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_QUERY_TEMPLATE", queryTemplatePanel.getFilePathField()), c);
		c.gridx += 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		innerPanel.add(queryTemplatePanel, c);

		c.gridx = 0;
		c.gridy += 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.1;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_QUERY_TEMP_INPUTS", queryTemplateInputsPanel.getEnclosedTable()), c);
		c.gridx += 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		innerPanel.add(queryTemplateInputsPanel, c);

		c.gridx = 0;
		c.gridy += 1;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.weightx = 0.1;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DISPLAY_TEMPLATE", displayTemplatePanel.getFilePathField()), c);
		c.gridx += 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		innerPanel.add(displayTemplatePanel, c);

		c.gridx = 0;
		c.gridy += 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.1;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DISP_TEMP_INPUTS", displayTemplateInputsPanel.getEnclosedTable()), c);
		c.gridx += 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		innerPanel.add(displayTemplateInputsPanel, c);

		this.setLayout(new BorderLayout());
		// PAGE_START holds the grid at the top at its preferred height instead of stretching it to
		// fill the panel.
		this.add(innerPanel, BorderLayout.PAGE_START);
	}

	@Override
	public void populate(ICategory category, IFileInfo file)
	{
		// Null files and files other than KPI definitions are ignored, and the fields keep their
		// previous contents.
		if (file != null && file instanceof KPIDefinitionInfo)
		{
			KPIDefinitionInfo info = (KPIDefinitionInfo) file;

			// query
			String queryTemplate = info.getMdoDefinition().getQueryTemplate();
			queryTemplatePanel.getFilePathField().setText(queryTemplate);
			queryTemplateInputModel.setMap(info.getMdoDefinition().getQueryTemplateInputs());
			// Runs after the map is set, so the inputs panel is retargeted with the loaded inputs
			// already in place.
			updateQueryTemplate(queryTemplate);

			// display
			String displayTemplate = info.getMdoDefinition().getDisplayTemplate();
			displayTemplatePanel.getFilePathField().setText(displayTemplate);
			displayTemplateInputModel.setMap(info.getMdoDefinition().getDisplayTemplateInputs());
			updateDisplayTemplate(displayTemplate);
		}
	}

	private void updateQueryTemplate(String queryTemplate)
	{
		// A null or empty path falls back to the class "KPIQuery"; otherwise the class comes from
		// WorkbenchUtils.getFileClass applied to the path.
		String sClass = null;
		if (StringUtil.isNullOrEmpty(queryTemplate))
		{
			sClass = "KPIQuery";
		}
		else
		{
			sClass = WorkbenchUtils.getFileClass(queryTemplate);
		}
		queryTemplateInputsPanel.setTarget(queryTemplate, sClass);
	}

	private void updateDisplayTemplate(String displayTemplate)
	{
		String sClass = null;
		if (StringUtil.isNullOrEmpty(displayTemplate))
		{
			sClass = "Display";
		}
		else
		{
			sClass = WorkbenchUtils.getFileClass(displayTemplate);
		}
		displayTemplateInputsPanel.setTarget(displayTemplate, sClass);
	}

	/**
	 * Each listener casts FileHolder's current file to KPIDefinitionInfo on every event, so these
	 * fields and tables must only change while a KPI definition is the current file.
	 */
	@Override
	public void setupTemplateUpdaters()
	{
		queryTemplatePanel.getFilePathField().getDocument().addDocumentListener(new DocumentListener()
		{
			// Insert, remove and attribute events all land here. Typing "ab" raises two insert
			// events, and each one writes the full text to the definition, retargets the inputs
			// panel and sets the changes flag.
			private void update(DocumentEvent e)
			{
				String queryTemplate = queryTemplatePanel.getFilePathField().getText();
				KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
				kpi.getKPIDefinition().setQueryTemplate(queryTemplate);
				updateQueryTemplate(queryTemplate);
				kpi.setHasChanges(true);
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
				update(e);
			}

			@Override
			public void insertUpdate(DocumentEvent e)
			{
				update(e);
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				update(e);
			}
		});
		
		// Any change to the query inputs replaces the definition's whole input map with the
		// model's current map.
		queryTemplateInputsPanel.addTableModelListener(new TableModelListener()
		{
			
			@Override
			public void tableChanged(TableModelEvent e)
			{
				Map<String, PrimitiveVariantData> map = queryTemplateInputModel.getMap();
				KPIDefinitionInfo kpi = (KPIDefinitionInfo)FileHolder.getInstance().getCurrentFile();
				kpi.getKPIDefinition().setQueryTemplateInputs(map);
				kpi.setHasChanges(true);
			}
		}); 

		displayTemplatePanel.getFilePathField().getDocument().addDocumentListener(new DocumentListener()
		{
			private void update(DocumentEvent e)
			{
				String displayTemplate = displayTemplatePanel.getFilePathField().getText();
				KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
				kpi.getKPIDefinition().setDisplayTemplate(displayTemplate);
				updateDisplayTemplate(displayTemplate);
				kpi.setHasChanges(true);
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
				update(e);
			}

			@Override
			public void insertUpdate(DocumentEvent e)
			{
				update(e);
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				update(e);
			}
		});
		
		// Any change to the display inputs model replaces the definition's whole display input
		// map.
		displayTemplateInputModel.addTableModelListener(new TableModelListener()
		{
			
			@Override
			public void tableChanged(TableModelEvent e)
			{
				Map<String, PrimitiveVariantData> map = displayTemplateInputModel.getMap();
				KPIDefinitionInfo kpi = (KPIDefinitionInfo)FileHolder.getInstance().getCurrentFile();
				kpi.getKPIDefinition().setDisplayTemplateInputs(map);
				kpi.setHasChanges(true);				
			}
		});
	}
}
