/*
 * Builds the body of the managed data object test dialog: a source choice between the data source
 * and the active test option, a choice between viewing results and generating a display applet,
 * and a detail panel that changes with the second choice. Radio button clicks run through
 * actionPerformed, which rebuilds the layout with layoutObjects, fires a layoutChange property
 * event so the host can resize, and updates the results panel's content types from the source
 * choice and the stored provider class. A document listener keeps each parameter table's target in
 * step with the template name typed above it. Getters expose the current choices and values to the
 * caller.
 */
package com.sap.xmii.mdo.gui;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.TestTemplatePanel;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;
import com.sap.xmii.xacute.editors.transaction.dialogs.MapTableModel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * <code>MDOTestPanel</code> is a panel that can be used to test a Managed Data Object
 * by showing its results or generating a visualization.
 */
public class MDOTestPanel extends JPanel implements ActionListener
{
	//Main Portion of Data Source Selection
	private JRadioButton dataSourceButton;

	//Cache Tickbox
	protected JRadioButton cacheButton;

	//Form a button group for radio options
	protected ButtonGroup sourceDefinitionGroup;

	//Results Portion of Dialog
	private JRadioButton resultsButton;

	//Display Applet Tickbox
	private JRadioButton displayAppletButton;

	//Form a group for display parts
	private ButtonGroup resultsDisplayGroup;


	//Image Dropdown Box (JPG/PNG)
	private JComboBox imageTypeBox;

	//Image Height
	private JNumericTextField heightField;

	//Image Width
	private JNumericTextField widthField;

	//Template for generation of file
	private JTextField displayTemplateField;

	//Query Template for generation of file
	private JTextField queryTemplateField;

	//Table keeping track of parameter overrides
	private MapTableModel queryTemplateInputModel;

	private MapTableModel displayTemplateInputModel;

	private ParameterTablePanel queryTemplateInputsPanel;

	private ParameterTablePanel displayTemplateInputsPanel;

	private TestTemplatePanel dataResultsPanel;

	private JPanel displayAppletPanel;

	/**
	 * Provider class used for the results panel's content types when the data source option is
	 * chosen; it stays "Query" until setDataProviderClass is called, and that call does not
	 * refresh the results panel by itself.
	 */
	private String sDataProviderClass = "Query";	

	/**
	 * <code>MDOTestPanel</code> constructs a test panel to assist
	 * the developer with accessing and verifying managed data object content and
	 * structure.
	 * 
	 */
	public MDOTestPanel(String activeTestLabel)
	{
		//Create components
		createLayoutObjects(activeTestLabel);
		// Runs after every component exists, because layoutObjects reads the radio selections and
		// adds the prebuilt detail panels.
		layoutObjects();
	}

	/**
	 * Both source options share one ButtonGroup, so choosing one clears the other, and each
	 * reports to actionPerformed; the second option's label is looked up from the caller's
	 * activeTestLabel key.
	 */
	protected void buildDataSourcePanel(String activeTestLabel) {
		dataSourceButton = new JRadioButton(Workbench.getLocalizer().getLabel("XBUT_DATA_SOURCE"));
		cacheButton = new JRadioButton(Workbench.getLocalizer().getLabel(activeTestLabel));

		sourceDefinitionGroup = new ButtonGroup();
		sourceDefinitionGroup.add(dataSourceButton);
		sourceDefinitionGroup.add(cacheButton);
		
		dataSourceButton.addActionListener(this);
		cacheButton.addActionListener(this);
	}
	
	private void createLayoutObjects(String activeTestLabel)
	{
		buildDataSourcePanel(activeTestLabel);

		//Results Button
		resultsButton = new JRadioButton(Workbench.getLocalizer().getLabel("XBUT_RESULTS"));

		//Generate Applet Checkbox
		displayAppletButton = new JRadioButton(Workbench.getLocalizer().getLabel("XBUT_DISPLAY_APPLET_SAPUI5"));//$NON-NLS-1$

		//Group the buttons
		resultsDisplayGroup = new ButtonGroup();
		resultsDisplayGroup.add(resultsButton);
		resultsDisplayGroup.add(displayAppletButton);

		//Action events for buttons
		resultsButton.addActionListener(this);
		displayAppletButton.addActionListener(this);

		queryTemplateField = new JTextField(20);
		displayTemplateField = new JTextField(20);
		queryTemplateInputModel = new MapTableModel(true);
		displayTemplateInputModel = new MapTableModel(true);
		queryTemplateInputsPanel = new ParameterTablePanel(queryTemplateInputModel);
		displayTemplateInputsPanel = new ParameterTablePanel(displayTemplateInputModel);
		queryTemplateInputsPanel.setTarget("", "Query");
		displayTemplateInputsPanel.setTarget("", "Display");

		//Image Type Combobox
		imageTypeBox = new JComboBox();
		imageTypeBox.addItem("image/png"); //$NON-NLS-1$
		imageTypeBox.addItem("image/jpg"); //$NON-NLS-1$

		//Image Height
		heightField = new JNumericTextField(6);
		// Defaults for the generated image size: 640 wide by 400 high.
		heightField.setText(400);

		//Image Width
		widthField = new JNumericTextField(6);
		widthField.setText(640);

		//Keep the input tables in sync with the template names
		DocumentListener docListener = new DocTypeListener();
		// Every edit of either template name re-targets its parameter table, with the document
		// class derived from the name.
		queryTemplateField.getDocument().addDocumentListener(docListener);
		displayTemplateField.getDocument().addDocumentListener(docListener);

		//Set Starting Button Selections
		resultsButton.setSelected(true);
		// Cache and results start selected; this must come before buildBrowserPanel, which reads
		// the source selection, and before layoutObjects, which adds the detail panel for the
		// selected target.
		cacheButton.setSelected(true);

		//Build Custom Components
		dataResultsPanel = buildBrowserPanel();
		// buildGenerationPanel sizes the tables from the query field's preferred width, so the
		// text fields must already exist.
		displayAppletPanel = buildGenerationPanel();

		//Hide the image format selection
		imageTypeBox.setVisible(false);

	}

	private TestTemplatePanel buildBrowserPanel()
	{
		TestTemplatePanel panel = new TestTemplatePanel();
		panel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_GENERATION")));

		// At construction sDataProviderClass still holds its "Query" default, so either branch
		// gives the "Query" content types until actionPerformed refreshes them.
		if(getSourceDefinitionType() == MDOConstants.DATA_SOURCE_DEFINITION)
			panel.setContentTypesForClass(sDataProviderClass);
		else
			panel.setContentTypesForClass("Query");

		return panel;
	}

	private void layoutObjects()
	{
		// Clears and rebuilds the whole panel each time; the detail panels are kept as fields and
		// re-added rather than rebuilt, so anything typed in them survives a switch.
		removeAll();

		JPanel panel = null;
		int targetIdx = -1;

		//Provide a different panel for results vs. display applet (visualization)
		if(resultsButton.isSelected())
		{
			//Results of Queries
			panel = dataResultsPanel;
		}
		else if(displayAppletButton.isSelected())
		{
			//Generated Applet
			panel = displayAppletPanel;
		}

		//Set new layout

		setLayout(new GridBagLayout());
		
		// One constraints object is reused for all three rows: row 0 holds the source choice, row
		// 1 the target choice, and row 2 the detail panel, which takes 0.99 of the spare height
		// and fills both ways.
		GridBagConstraints c = new GridBagConstraints();

		c.insets = ActionUtilities.mediumRectangleInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;

		c.gridy = 0;
		c.weighty = 0.01;
		c.weightx = 0.001;
		c.fill = GridBagConstraints.HORIZONTAL;

		this.add(buildSourceDefinitionPanel(), c);

		JPanel small = new JPanel();
		small.add(resultsButton);
		small.add(displayAppletButton);

		c.gridy = 1;
		c.weighty = 0.01;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.add(small, c);

		c.gridy = 2;
		c.weighty = 0.99;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.BOTH;		
		this.add(panel, c);

	}

	private JPanel buildSourceDefinitionPanel()
	{
		JPanel panel = new GroupPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		panel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_SOURCE_DEFINITION"))); //$NON-NLS-1$
		
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = ActionUtilities.mediumSquareInsets;

		// The two source options sit side by side in one flow panel placed in a single grid cell.
		JPanel sub = new JPanel();
		sub.add(dataSourceButton);
		sub.add(cacheButton);
		
		panel.add(sub, c);

		return panel;
	}

	private JPanel buildGenerationPanel()
	{
		//Compute the size for the displays
		int width = queryTemplateField.getPreferredSize().width;
		// The parameter tables take the 20-column query field's preferred width and a fixed height
		// of 125.
		Dimension dim = new Dimension(width, 125);
		queryTemplateInputsPanel.setPreferredSize(dim);
		displayTemplateInputsPanel.setPreferredSize(dim);

		JPanel panel = new GroupPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.insets = ActionUtilities.mediumRectangleInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		
		c.gridy = 0;
		c.weightx = 0.01;
		c.weighty = 0.01;

		// Incremented before the first row, so rows begin at 1; gridx stays relative, so each
		// label lands left of its component and the component gets most of the spare width (0.99
		// against 0.01).
		c.gridy++;
		//Custom Objects
		c.gridwidth = 1;
		c.weightx = 0.01;
		panel.add(Workbench.getLocalizer().getJLabel("XFLD_QUERY_TEMPLATE", queryTemplateField), c);
		c.weightx = 0.99;
		panel.add(queryTemplateField, c);

		c.gridy++;
		//Custom Objects
		c.gridwidth = 1;
		c.weightx = 0.01;
		panel.add(Workbench.getLocalizer().getJLabel("XFLD_QUERY_TEMP_INPUTS", queryTemplateInputsPanel), c); 
		c.weightx = 0.99;
		panel.add(queryTemplateInputsPanel, c);

		c.gridy++;
		//Custom Objects
		c.gridwidth = 1;
		c.weightx = 0.01;
		panel.add(Workbench.getLocalizer().getJLabel("XFLD_DISPLAY_TEMPLATE", displayTemplateField), c);
		c.weightx = 0.99;
		panel.add(displayTemplateField, c);

		c.gridy++;
		//Custom Objects
		c.gridwidth = 1;
		c.weightx = 0.01;
		panel.add(Workbench.getLocalizer().getJLabel("XFLD_DISP_TEMP_INPUTS", displayTemplateInputsPanel), c); 
		c.weightx = 0.99;
		panel.add(displayTemplateInputsPanel, c);

		c.gridy++;
		//Custom Objects
		c.gridwidth = 1;
		c.weightx = 0.01;
		panel.add(Workbench.getLocalizer().getJLabel("XGRP_IMAGE_FORMAT", imageTypeBox), c); 
		c.weightx = 0.99;
		panel.add(imageTypeBox, c);

		//Need to make some edit boxes
		c.gridy++;
		//Custom Objects
		c.gridwidth = 1;
		c.weightx = 0.01;
		panel.add(Workbench.getLocalizer().getJLabel("XFLD_WIDTH", widthField), c); 
		c.weightx = 0.99;
		panel.add(widthField, c);

		c.gridy++;
		//Custom Objects
		c.gridwidth = 1;
		c.weightx = 0.01;
		panel.add(Workbench.getLocalizer().getJLabel("XFLD_HEIGHT", heightField), c); 
		c.weightx = 0.99;
		panel.add(heightField, c);
		

		panel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_GENERATION"))); //$NON-NLS-1$

		return panel;
	}

	//Data and Info Getters
	public int getWidthAmt()
	{
		return widthField.getInt();
	}

	public int getHeightAmt()
	{
		return heightField.getInt();
	}

	public String getImageType()
	{
		return (String) imageTypeBox.getSelectedItem();
	}

	public String getDisplayTemplate()
	{
		return displayTemplateField.getText();
	}

	public void setDisplayTemplate(String template)
	{
		displayTemplateField.setText(template);

		// Derives the table's document class from the template name and falls back to "Display"
		// when none is found; setting the text also fires the document listener, which repeats the
		// same targeting.
		String docType = WorkbenchUtils.getFileClass(template);
		if(StringUtil.isNullOrEmpty(docType))
		{
			docType = "Display";
		}
		displayTemplateInputsPanel.setTarget(template, docType);
	}

	public String getQueryTemplate()
	{
		return queryTemplateField.getText();
	}

	public void setQueryTemplate(String template)
	{
		queryTemplateField.setText(template);

		// Same as setDisplayTemplate but with "Query" as the fallback class.
		String docType = WorkbenchUtils.getFileClass(template);
		if(StringUtil.isNullOrEmpty(docType))
		{
			docType = "Query";
		}
		queryTemplateInputsPanel.setTarget(template, docType);
	}

	public Map<String,PrimitiveVariantData> getQueryTemplateInputs()
	{
		return queryTemplateInputsPanel.getMapTableModel().getMap();
	}

	public void setQueryTemplateInputs(Map<String,PrimitiveVariantData> inputs)
	{
		// Replaces the query table's contents with the given map; the dialog calls this after
		// setQueryTemplate, so the table's target is already set.
		queryTemplateInputsPanel.getMapTableModel().setMap(inputs);
	}

	public Map<String,PrimitiveVariantData> getDisplayTemplateInputs()
	{
		return displayTemplateInputsPanel.getMapTableModel().getMap();
	}

	public void setDisplayTemplateInputs(Map<String,PrimitiveVariantData> inputs)
	{
		displayTemplateInputsPanel.getMapTableModel().setMap(inputs);
	}

	public int getSourceDefinitionType()
	{
		// Reports 0 for the data source option, 1 for the cache option and -1 if neither is
		// selected; callers compare this with MDOConstants values.
		if(dataSourceButton.isSelected())
		{
			return 0;
		}
		if(cacheButton.isSelected())
		{
			return 1;
		}
		return -1;
	}

	public int getGenerationTarget()
	{
		// Reports 0 for results, 1 for the display applet and -1 if neither is selected.
		if(resultsButton.isSelected())
		{
			return 0;
		}
		else if(displayAppletButton.isSelected())
		{
			return 1;
		}
		return -1;
	}
	
	private class DocTypeListener implements DocumentListener
	{
		/**
		 * Both template fields share this listener, so the event's document picks which field and
		 * table to update; inserts, removals and attribute changes all re-target the table.
		 */
		private void update(DocumentEvent e)
		{
			if(queryTemplateField.getDocument() == e.getDocument())
			{
				String fld = queryTemplateField.getText();
				String docType = WorkbenchUtils.getFileClass(fld);
				if(StringUtil.isNullOrEmpty(docType))
				{
					docType = "Query";
				}
				queryTemplateInputsPanel.setTarget(fld, docType);
			}
			else if(displayTemplateField.getDocument() == e.getDocument())
			{
				String fld = displayTemplateField.getText();
				String docType = WorkbenchUtils.getFileClass(fld);
				if(StringUtil.isNullOrEmpty(docType))
				{
					docType = "Display";
				}
				displayTemplateInputsPanel.setTarget(fld, docType);
			}
		}

		public void changedUpdate(DocumentEvent e)
		{
			update(e);
		}

		public void insertUpdate(DocumentEvent e)
		{
			update(e);
		}

		public void removeUpdate(DocumentEvent e)
		{
			update(e);
		}
	}

	public void setInitialFocus()
	{
		// setSelected fires no action events, so reselecting here leaves the current layout and
		// the applet option's enabled state untouched.
		cacheButton.requestFocus();
		//Set Starting Button Selections
		resultsButton.setSelected(true);
		cacheButton.setSelected(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Source option clicks: choosing the data source forces results, disables the applet
		// option and rebuilds the layout; choosing the cache option only re-enables the applet
		// option.
		if((e.getSource() == dataSourceButton) ||  (e.getSource() == cacheButton))
		{
			if (dataSourceButton.isSelected())
			{
				//When Data Source is selected, can not show the Applet. Need to explicitly switch button
				resultsButton.setSelected(true);
				displayAppletButton.setEnabled(false);
				layoutObjects();
				repaint();
				firePropertyChange("layoutChange", null, null);
			}
			else
			{
				displayAppletButton.setEnabled(true);
			}
		}
		else
		{
			boolean enableGenerationComponents = false;
			if(e.getSource() == resultsButton)
			{
				enableGenerationComponents = false;
			}
			else if(e.getSource() == displayAppletButton)
			{
				enableGenerationComponents = true;
			}
			// Any target click swaps the detail panel and tells the listening dialog to repack.
			layoutObjects();
			repaint();
			firePropertyChange("layoutChange", null, null);
		}
		// Runs after every click, so the results panel's content types follow the current source
		// choice and the latest sDataProviderClass.
		if(getSourceDefinitionType()  == MDOConstants.DATA_SOURCE_DEFINITION)
			dataResultsPanel.setContentTypesForClass(sDataProviderClass);
		else
			dataResultsPanel.setContentTypesForClass("Query");		
	}


	
	//////////////////////
	//BrowserPanel Specific stuff

	//Data and Info Getters
	public String getContentType()
	{
		return dataResultsPanel.getContentType();
	}

	public boolean getUseGet()
	{
		return dataResultsPanel.getUseGet();
	}

	public int getExecType()
	{
		return dataResultsPanel.getExecType();
	}

	public boolean getLimitRowcount()
	{
		return dataResultsPanel.getLimitRowcount();
	}

	
	/**
	 * Set the DataProviderClass.
	 * @param sClass
	 */
	public void setDataProviderClass(String sClass)
	{
		// Takes effect on the next radio click, when actionPerformed updates the content types.
		sDataProviderClass = sClass;
	}

	public void disableDataSourceOption() 
	{
		// Only disables the option; it does not change which source option is selected.
		dataSourceButton.setEnabled(false);
	}	
}
