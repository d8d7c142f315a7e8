/*
 * Edits the single AlertId input of an action configuration through one text field. The
 * constructor builds the field, and load lays out the dialog and copies any stored AlertId into
 * it. validateOK accepts only non-blank text that parses as an int, and saveData writes the
 * trimmed text back as the AlertId static input.
 */
package com.sap.xmii.alerts.gui;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class GetAlertDetailsDialog extends BaseConfigurationDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Single-line field shared by load, getText/setText, validateOK and saveData. It is created in
	 * createLayoutObjects, so it already exists when load lays it out.
	 */
	private JTextField textArea;

	public GetAlertDetailsDialog()
	{
		super(450, 150, "XTIT_GET_ALERT_DETAILS");
		createLayoutObjects();
	}

	public String getText()
	{
		return textArea.getText();
	}

	public void setText(String value)
	{
		textArea.setText(value);
	}

	@Override
	protected void load()
	{
		layoutMainPanel();

		try
		{
			IActionConfiguration config = getConfiguration();

			// Load "AlertId" parameter.
			if (config.getStaticInput("AlertId") != null)
			{
				// A missing AlertId leaves the field as it is, and any exception while reading the
				// configuration is logged rather than thrown.
				textArea.setText(config.getStaticInput("AlertId").stringValue());
			}
		}
		catch (Exception e)
		{
			ConsoleLogger.error("Unable to load transaction data", e);
		}
	}

	@Override
	protected void saveData()
	{
		String text = getText(); // Get updated data from panel.
		IActionConfiguration config = getConfiguration();
		// Surrounding spaces are trimmed before storing, so " 42 " is saved as "42".
		config.setStaticInput("AlertId", new VariantData(getText().trim()));
	}

	protected void createLayoutObjects()
	{
		textArea = new JTextField(20);

		getContentPane().setLayout(new GridBagLayout());
	}

	/**
	 * This method creates all the components on dialog.
	 */
	private void layoutMainPanel()
	{
		// Main Panel.
		JPanel panel = new JPanel();
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = ActionUtilities.smallSquareInsets;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		panel.add(Workbench.getLocalizer().getJLabel("XFLD_ALERT_ID", textArea), c);
		c.gridx++;
		c.insets = ActionUtilities.smallSquareInsets;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(textArea, c);

		getContentPane().add(new JScrollPane(panel), c);

		// Button Panel
		c.gridy = 1;
		c.weightx = 1.0;
		// A weight of 0 keeps the OK/Cancel row at its natural height, so the scroll area above
		// takes the extra vertical space.
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		this.createOKCancelPanel(this, c);
	}

	@Override
	public boolean validateOK()
	{
		String userInput = "";
		userInput = textArea.getText();
		boolean isValidInput = true;
		// Empty or whitespace-only text is rejected in the else branch. Otherwise the text must
		// parse as an int, so "42" passes, while "4a" throws NumberFormatException and shows the
		// INVALID_ALERT_ID error.
		if (!StringUtil.isNullOrEmpty(userInput.trim()))
		{
			try
			{
				Integer.parseInt(userInput);
			}
			catch (NumberFormatException nfe)
			{
				isValidInput = false;
			}

			if (!isValidInput)
			{
				isValidInput = false;
				WorkbenchOptionPane.showErrorDialog(this,
						Workbench.getLocalizer().getError("INVALID_ALERT_ID"));
			}
		}
		else
		{
			isValidInput = false;
			WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer()
					.getError("INVALID_ALERT_ID"));
		}

		return isValidInput;
	}

}
