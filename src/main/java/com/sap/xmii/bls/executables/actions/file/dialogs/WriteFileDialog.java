/*
 * Swing configuration dialog for a write-file action: it fills a mode drop-down from
 * WriteFile.MODE_ARRAY. load reads the Mode, Path and UseBOM static inputs into the path field,
 * the drop-down and the BOM checkbox, then lays the widgets out. saveData writes the three widgets
 * back under the same keys. Both methods work on the one configuration object returned by
 * getConfiguration from BaseConfigurationDialog.
 */
package com.sap.xmii.bls.executables.actions.file.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.executables.actions.file.FileActions;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.xacute.actions.file.WriteFile;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class WriteFileDialog extends BaseConfigurationDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	private JTextField filePathField = new WorkbenchTextField(100);
	private JComboBox<String> modeListBox = new JComboBox<>();
	/**
	 * Built in the constructor with a localized label and left unchecked until load applies the
	 * stored UseBOM value.
	 */
	private JCheckBox useBOMCheckBox;

	public WriteFileDialog()
	{
		super(500, 200, "XTIT_WRITE_FILE_CONFIG");

		// Adds one item per index of FileActions.MODE_ARRAY, taking each item from
		// WriteFile.MODE_ARRAY at that index.
		int n = FileActions.MODE_ARRAY.length;

		for (int i = 0; i < n; i++)
			modeListBox.addItem(WriteFile.MODE_ARRAY[i]);
		
		useBOMCheckBox = new JCheckBox(Workbench.getLocalizer().getLabel("XRBL_USE_BOM"), false);
	}

	@Override
	protected void load()
	{
		IActionConfiguration config = getConfiguration();
		
		try
		{
			// On a non-editable JComboBox, setSelectedItem leaves the selection unchanged when the
			// stored mode is not one of the listed items.
			String mode = config.getStaticInput("Mode").stringValue();
			
			modeListBox.setSelectedItem(mode);
			
			filePathField.setText(config.getStaticInput("Path").stringValue());
			
			useBOMCheckBox.setSelected(config.getStaticInput("UseBOM").booleanValue());
		} 
		catch (DataConversionException e)
		{
			// A conversion failure skips the fields after it, so they keep their current values,
			// but the layout below is still built.
			ConsoleLogger.error("Unable to populate fields", e);
		}

		// The widgets are only placed on the dialog here, after their values are set, so the
		// dialog shows no form until load has run.
		buildLayout();
	}

	@Override
	protected void saveData()
	{
		IActionConfiguration config = getConfiguration();
		
		// Mode stays null when nothing is selected (index -1), and that null is stored as the Mode
		// input.
		String mode = null;
		if (modeListBox.getSelectedIndex() >= 0)
			mode = String.valueOf(modeListBox.getSelectedItem());
		
		config.setStaticInput("Mode", new VariantData(mode));
		config.setStaticInput("Path", new VariantData(filePathField.getText()));
		config.setStaticInput("UseBOM", new VariantData(useBOMCheckBox.isSelected()));
	}

	private void buildLayout()
	{
		// Two-column grid: gridx keeps its relative default, so each add goes one cell to the
		// right of the last in the same row. gridy moves to the next row, and weightx 0.1 against
		// 0.9 gives the widget column most of the spare width.
		JPanel mainPanel = new JPanel(new GridBagLayout());
		{
			GridBagConstraints c = new GridBagConstraints();
			c.gridy = 0;
			c.insets = ActionUtilities.standardSquareInsets;

			c.weightx = 0.1;
			c.anchor = GridBagConstraints.LINE_START;
			mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_FILE_PATH", filePathField), c);

			c.weightx = 0.9;
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.HORIZONTAL;
			mainPanel.add(filePathField, c);
			c.gridy++;
			
			c.weightx = 0.1;
			c.anchor = GridBagConstraints.LINE_START;
			c.fill = GridBagConstraints.NONE;
			mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_MODE", modeListBox), c);
			
			c.weightx = 0.9;
			c.anchor = GridBagConstraints.LINE_START;
			c.fill = GridBagConstraints.HORIZONTAL;
			mainPanel.add(modeListBox, c);
			
			c.gridy++;
			
			c.weightx = 0.1;
			c.anchor = GridBagConstraints.LINE_START;
			c.fill = GridBagConstraints.HORIZONTAL;
			// The checkbox sits alone in the first column of the third row.
			mainPanel.add(useBOMCheckBox, c);
		}

		// Outer grid: the form panel in row 0 takes all extra space. The OK/Cancel panel in row 1
		// keeps its own size against the line end, with this dialog passed as its ActionListener.
		getContentPane().setLayout(new GridBagLayout());
		{
			GridBagConstraints e = new GridBagConstraints();
			e.insets = ActionUtilities.standardSquareInsets;
			e.gridy = 0;
			e.weightx = 1.0;
			e.weighty = 1.0;
			e.fill = GridBagConstraints.BOTH;
			getContentPane().add(mainPanel, e);

			e.gridy++;
			e.weightx = 1.0;
			e.weighty = 0.0;
			e.fill = GridBagConstraints.NONE;
			e.anchor = GridBagConstraints.LINE_END;
			createOKCancelPanel(this, e);
		}
	}
}
