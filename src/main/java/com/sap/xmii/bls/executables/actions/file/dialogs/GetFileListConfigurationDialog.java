/*
 * Edits the static inputs Folder, Mask and DateTimeFormat of a GetFileList action's configuration.
 * load() creates the widgets and reads the three inputs. It then fills the format combo with
 * preset patterns plus the stored pattern and lays out the form. saveData writes the two field
 * texts and the chosen format back under the same input names, so it relies on load() having
 * created the widgets first.
 */
package com.sap.xmii.bls.executables.actions.file.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.common.DateFormatConstants;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class configures the Dialog for the GetFileList Action
 * 
 */
public class GetFileListConfigurationDialog extends BaseConfigurationDialog
	{
	private static final long serialVersionUID = 1L;

	private JTextField		folder;
	private JTextField		mask;
	private JComboBox		dateFormat;

	/**
	 * Constructor
	 */
	public GetFileListConfigurationDialog ()
		{
		super(500, 200, "XTIT_GETFILELIST");
		}

	protected void load ()
		{
		folder = new WorkbenchTextField(100);
		mask = new WorkbenchTextField(100);
		dateFormat = new JComboBox();

		//get values
		IActionConfiguration config = getConfiguration();
		// Stays null if reading any of the inputs fails, and the format logic below treats that
		// like a format that was never set.
		String format = null;
		try
			{
			String str = config.getStaticInput("Folder").stringValue();
			folder.setText(str);

			str = config.getStaticInput("Mask").stringValue();
			mask.setText(str);

			format = config.getStaticInput("DateTimeFormat").stringValue();
			}
		catch (DataConversionException e)
			{
			ConsoleLogger.error("Unable to populate fields", e);
			}

		//dateformat
		boolean isFormatAdded = false;
		dateFormat.addItem("");// empty value for default
		dateFormat.addItem("yyyy-MM-dd'T'HH:mm:ss");
		// isFormatAdded records whether the stored format is already among the items; a null or
		// empty format and the listed ISO-style pattern count as present.
		if (format == null || format.isEmpty() || "yyyy-MM-dd'T'HH:mm:ss".equals(format))
			{
			isFormatAdded = true;
			}
		String[] dateTimeFormats = DateFormatConstants.getDateTimeFormats();
		for (int x = 0; x < dateTimeFormats.length; x++)
			{
			dateFormat.addItem(dateTimeFormats[x]);
			if (!isFormatAdded)
				{
				// A stored pattern equal to one of the DateFormatConstants entries is not appended
				// again; one that matches none is added at the end so it can still be selected.
				if (dateTimeFormats[x].equals(format))
					{
					isFormatAdded = true;
					}
				}
			}
		if (!isFormatAdded)
			{
			dateFormat.addItem(format);
			}
		// Selects the stored format; with a null format the combo is left with no selection, and
		// saveData then writes a null format.
		dateFormat.setSelectedItem(format);

		// Create main panel:
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// Add folder label
		c.gridy = 0;
		c.insets = ActionUtilities.standardSquareInsets;
		// Labels take a tenth of any extra width and the fields take the other nine tenths.
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_FOLDER", folder), c);
		c.weightx = 0.9;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(folder, c);
		c.gridy++;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_MASK", mask), c);
		c.weightx = 0.9;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(mask, c);
		c.gridy++;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DATE_TIME_FORMAT", dateFormat), c);
		c.weightx = 0.9;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(dateFormat, c);

		// lay out the dialog
		this.getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints e = new GridBagConstraints();
		e.insets = ActionUtilities.standardSquareInsets;
		e.gridy = 0;
		e.weightx = 1.0;
		e.weighty = 1.0;
		e.fill = GridBagConstraints.BOTH;
		this.getContentPane().add(mainPanel, e);
		e.gridy++;

		// add the standard OKCancel Panel
		e.weightx = 1.0;
		// A weighty of zero keeps the button row at its preferred height while the form above
		// takes all extra vertical space.
		e.weighty = 0.0;
		e.fill = GridBagConstraints.NONE;
		e.anchor = GridBagConstraints.LINE_END;

		// OK CANCEL Buttons
		BaseConfigurationDialog.createOKCancelPanel(this, e);
		}

	protected void saveData ()
		{
		IActionConfiguration config = getConfiguration();
		
		String format = null;
		int index = dateFormat.getSelectedIndex();
		// An index of -1 means nothing is selected; format then stays null and is stored as a
		// VariantData made from null.
		if (index >= 0)
			{
			format = String.valueOf(dateFormat.getSelectedItem());
			}

		config.setStaticInput("Folder", new VariantData(folder.getText()));
		config.setStaticInput("Mask", new VariantData(mask.getText()));
		config.setStaticInput("DateTimeFormat", new VariantData(format));
		}
	}
