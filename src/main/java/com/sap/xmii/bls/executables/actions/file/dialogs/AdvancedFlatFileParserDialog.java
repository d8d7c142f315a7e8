/*
 * A Swing configuration dialog for the flat file parser action, which also generates its reference
 * output document. load builds the layout and restores each field from the action's static inputs.
 * saveData writes them back under the same keys. Pressing Define Columns opens a
 * DocumentConfigurationDialog kept in idc. That dialog is also rebuilt in load from saved
 * ColumnSpecifications, and its document is what saveData stores and generate copies to OutputXML.
 * Has Columns is disabled and cleared whenever defined column names exist, so a header line and
 * defined columns cannot both be chosen.
 */
package com.sap.xmii.bls.executables.actions.file.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.bls.sdk.ActionDialogResult;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IReferenceDocumentGenerator;
import com.sap.xmii.common.ui.dialogs.OKCancelButtonPanel;
import com.sap.xmii.xacute.actions.illuminator.output.IlluminatorDocument;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AdvancedFlatFileParserDialog extends BaseConfigurationDialog implements IReferenceDocumentGenerator{

    private static final long serialVersionUID = 1L;
    
	private OKCancelButtonPanel okPanel = null;
	/**
	 * Stays null until columns are defined or restored. While it is null, generate clears
	 * OutputXML and returns false.
	 */
	private DocumentConfigurationDialog idc;
	
	private JButton classObjectButton;
	private JCheckBox autoExpand;
	private JCheckBox hasColumns;
	
	/**
	 * Read-only, and filled only from the column dialog or the saved ColumnNames input.
	 */
	private JTextField definedColumns = new JTextField(20);
	private JTextField eol;
	private JTextField delimiter;
	
	private CustomTextArea input;
	
	private JLabel lbl_input;
	private JLabel lbl_eol;
	private JLabel lbl_delimiter;
	private JLabel lbl_hasColumns;
	private JLabel lbl_autoExpand;
	
	public AdvancedFlatFileParserDialog() {
		super(415, 400, "Flat File Parser");
		definedColumns.setEditable(false);
		
		classObjectButton = new JButton("Define Columns");
		// This dialog listens to its own button, and actionPerformed tells the sources apart by
		// event source.
		classObjectButton.addActionListener(this);
		
		hasColumns = new JCheckBox();
		lbl_hasColumns = new JLabel("Has Columns");
		autoExpand = new JCheckBox();
		lbl_autoExpand = new JLabel("Auto Expand");
		
		eol = new JTextField();
		lbl_eol = new JLabel("End Of Line Character(s)");
		
		delimiter = new JTextField();
		lbl_delimiter = new JLabel("Delimiter");
		
		input = new CustomTextArea(20,4);
		lbl_input = new JLabel("Input Text");		
	}
	
	/**
	 * Called after the user pressed one of the buttons; opens the column
	 * definition dialog when "Define Columns" was pressed.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Base handling runs first. Only the Define Columns button is handled below.
		super.actionPerformed(e);
		
		IActionConfiguration config = getConfiguration();
		
		if(e.getSource() == classObjectButton)
		{
			// The dialog is created once and reused, so earlier definitions persist between
			// openings. The text field is cleared only on first creation.
			if (idc == null)
			{
				definedColumns.setText("");
				idc = new DocumentConfigurationDialog();
			}
			
			// It is re-initialized each time with the current configuration.
			idc.initialize(config, ConfigurationDialogLabelLocalizationType.BUILT_IN, Workbench.getLocalizer(), false);
			
			// OK and cancel take the same steps: the column names are read back and the Has
			// Columns state is updated either way.
			if (idc.showDialog(this) == ActionDialogResult.OK)
			{
				definedColumns.setText(idc.getColNames());
				
				// With no defined names, a header line may again be chosen.
				if (idc.getColNames().equals(""))
					hasColumns.setEnabled(true);
				else
				{
					hasColumns.setEnabled(false);
					hasColumns.setSelected(false);
				}
			}
			else
			{
				definedColumns.setText(idc.getColNames());
				
				if (idc.getColNames().equals(""))
					hasColumns.setEnabled(true);
				else
				{
					hasColumns.setEnabled(false);
					hasColumns.setSelected(false);
				}
			}
		}
	}
	
	/**
	 * Builds the dialog layout and loads the previously entered values from the
	 * <i>configuration</i> object into the UI fields.
	 */
	@Override
	public void load() {
		
		// Column definition rows use gridy 1 to 3, each with a label on the left and its control
		// on the right.
		JPanel colDefPanel = new JPanel(new GridBagLayout());
		colDefPanel.setBorder(BorderFactory.createTitledBorder("Column Definition"));
		GridBagConstraints b = new GridBagConstraints();
		b.gridy = 1;
		b.weightx = 0.0;
		b.fill = GridBagConstraints.NONE;
		b.anchor = GridBagConstraints.WEST;	
		colDefPanel.add(new JLabel("Columns"), b);
		
		b.weightx = 1.0;
		b.fill = GridBagConstraints.HORIZONTAL;
		colDefPanel.add(definedColumns, b);
		
		b.weightx = 0.0;
		b.fill = GridBagConstraints.NONE;
		colDefPanel.add(classObjectButton, b);
		b.gridy++;
		
		b.weightx = 0.1;
		b.fill = GridBagConstraints.NONE;
		b.anchor = GridBagConstraints.WEST;
		colDefPanel.add(lbl_hasColumns, b);

		b.anchor = GridBagConstraints.WEST;
		b.weightx = 0.9;
		b.weighty = 0.5;
		b.fill = GridBagConstraints.HORIZONTAL;
		colDefPanel.add(hasColumns, b);
		b.gridy++;
		
		b.weightx = 0.1;
		b.fill = GridBagConstraints.NONE;
		b.anchor = GridBagConstraints.WEST;
		colDefPanel.add(lbl_autoExpand, b);

		b.anchor = GridBagConstraints.WEST;
		b.weightx = 0.9;
		b.weighty = 0.5;
		b.fill = GridBagConstraints.HORIZONTAL;
		colDefPanel.add(autoExpand, b);
		
		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setBorder(BorderFactory.createTitledBorder("Operation Details"));
		// gridy starts at GridBagConstraints.RELATIVE (-1), so the first increment puts the
		// end-of-line row at 0.
		GridBagConstraints c = new GridBagConstraints();
			
		
		c.gridy++;
		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		mainPanel.add(lbl_eol, c);

		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0.9;
		c.weighty = 0.5;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(eol, c);	
		
		c.gridy++;
		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		mainPanel.add(lbl_delimiter, c);

		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0.9;
		c.weighty = 0.5;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(delimiter, c);
			
		c.gridy++;
		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;

		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0.9;
		c.weighty = 0.5;
		c.fill = GridBagConstraints.HORIZONTAL;
		

		// Add input area
		c.gridy++;
		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		mainPanel.add(lbl_input, c);

		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0.9;
		c.weighty = 0.5;
		c.fill = GridBagConstraints.BOTH;
		mainPanel.add(new WorkbenchScrollPane(input), c);
	
        //=============================================================
        // Add the various panes
        //=============================================================
        
        Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());
        GridBagConstraints e = new GridBagConstraints();

        // The column panel and the operations panel share the vertical space equally (weighty 1.0
        // each). The button row below takes none (weighty 0.0).
        e.insets = ActionUtilities.standardSquareInsets;
        e.gridy = 0;
        e.weightx = 1.0;
        e.weighty = 1.0;
        e.fill = GridBagConstraints.BOTH;
        cp.add(colDefPanel, e);

        e.insets = ActionUtilities.standardSquareInsets;
        e.gridy ++;
        e.weightx = 1.0;
        e.weighty = 1.0;
        e.fill = GridBagConstraints.BOTH;
        cp.add(mainPanel, e);
        
        e.gridy ++;
        e.weightx = 1.0;
        e.weighty = 0.0;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_END;
        // The OK/Cancel panel is placed in the third row, aligned to the line end.
        okPanel = BaseConfigurationDialog.createOKCancelPanel(this, e);
        
        IActionConfiguration config = getConfiguration();
        
        try
		{
			// Without a configuration the fields keep their empty defaults.
			if(config  != null)
			{
				// Any failure reading these inputs reaches the outer catch and becomes a
				// RuntimeException.
				hasColumns.setSelected(config.getStaticInput("HasColumns").booleanValue());
				eol.setText(config.getStaticInput("EndOfLineChar").stringValue());
				delimiter.setText(config.getStaticInput("Delimiter").stringValue());
				autoExpand.setSelected(config.getStaticInput("AutoExpandDocument").booleanValue());
				input.setText(config.getStaticInput("InputText").stringValue());
				String tmpColNames = config.getStaticInput("ColumnNames").stringValue();
				definedColumns.setText(tmpColNames);
				
				
				
				/* Restore the column specification document, if one was saved */
				VariantData temp = null;
				XMLDataType colSpecs = null;
				String colSpecsStr = "";
				
				// A column specification that cannot be read or converted is not fatal. colSpecs
				// stays null and no column dialog is restored.
				try
				{
					 temp = config.getStaticInput("ColumnSpecifications");
					 colSpecsStr = temp.stringValue();
					 colSpecs = temp.xmlValue();
				}
				catch (DataConversionException dce)
				{
					colSpecs = null;
				}
				catch (Exception ex)
				{
					colSpecs = null;
				}
	
				// A stored value equal to the string form of an empty XMLDataType counts as "no
				// columns defined".
				if ((colSpecs != null) && (!colSpecsStr.equals(new XMLDataType().toString())))
				{
					IlluminatorDocument illumDoc = new IlluminatorDocument(colSpecs);
					
					idc = new DocumentConfigurationDialog();
					idc.setIllumDoc(illumDoc);
					
					// Same Has Columns rule as in actionPerformed.
					if (StringUtil.isNullOrEmpty(tmpColNames))
						hasColumns.setEnabled(true);
					else
					{
						hasColumns.setEnabled(false);
						hasColumns.setSelected(false);
					}
				}
				
			}
		}
		catch (Exception re) {
			re.printStackTrace();
	        throw new RuntimeException("Error Setting Action: " + re.getMessage() );
		}
	}
	/**
	 * Saves the updated values from the UI into the configuration object.
	 */
	@Override
	public void saveData() {
		IActionConfiguration config = getConfiguration();
		
		config.setStaticInput("HasColumns", new VariantData(hasColumns.isSelected()));
		config.setStaticInput("EndOfLineChar", new VariantData(eol.getText()));
		config.setStaticInput("Delimiter", new VariantData(delimiter.getText()));
		config.setStaticInput("AutoExpandDocument", new VariantData(autoExpand.isSelected()));
		config.setStaticInput("InputText", new VariantData(input.getText()));
		config.setStaticInput("ColumnNames", new VariantData(definedColumns.getText()));
		
		// Column specifications are written only when a column dialog exists. If getOutput throws,
		// ColumnSpecifications is left unwritten.
		if (idc != null)
		{
			try{
				XMLDataType xml = idc.getIllumDoc().getOutput();
				config.setStaticInput("ColumnSpecifications", new VariantData(xml));
			}
			catch(Exception e)
			{
				// do Nothing
			}
		}
	}

	
	@Override
	public boolean initialize(IActionConfiguration configuration) 
	{
		// No setup is needed, so initialization always reports success.
		return true;
	}
	@Override
	public boolean generate(IActionConfiguration configuration) {
		boolean succceeded=false;
		
		// Without column definitions there is nothing to generate, so OutputXML is reset to an
		// empty document.
		if (idc == null)
		{
			clear(configuration);
			return succceeded;
		}
		
		try {
			configuration.setStaticInput("OutputXML", new VariantData(idc.getIllumDoc().getOutput()));
			succceeded=true;
		} catch (DataConversionException e) {
			// If the document cannot be converted, OutputXML gets an empty VariantData and the
			// method returns false.
			configuration.setStaticInput("OutputXML", new VariantData());
		}
		return succceeded;
	}
	@Override
	public void clear(IActionConfiguration configuration) {
		try {
			// An empty XMLDataType is stored, or an empty VariantData if that conversion fails.
			configuration.setStaticInput("OutputXML", new VariantData(new XMLDataType()));
		} catch (DataConversionException e) {
			configuration.setStaticInput("OutputXML", new VariantData());
		}
	}
	@Override
	public void showGenerationDialog(Window parentWindow, IActionConfiguration configuration) {
		// Only a YES answer generates. NO, cancel or closing the prompt leaves OutputXML
		// unchanged, and generate's result is not shown to the user.
		int option = JOptionPane.showConfirmDialog(parentWindow, "Do you want to generate a sample document?");
		
		if (option == JOptionPane.YES_OPTION)
		{
			generate(configuration);
		}
	}
}
