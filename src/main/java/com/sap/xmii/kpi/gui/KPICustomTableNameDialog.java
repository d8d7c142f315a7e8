/*
 * A modal dialog lets the user type a custom table name beside a fixed MIIG_ label, pre-filled
 * from the given MDODefinition when one is supplied. Typed text passes through the
 * Limit12Characters document filter. When OK is confirmed, validateOK rejects empty text and
 * otherwise writes the name back to the definition. Callers then read wasOKPressed and
 * getTableName.
 */
package com.sap.xmii.kpi.gui;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.text.AbstractDocument;

/**
 * Use a document filter to limit the characters.
 */
public class KPICustomTableNameDialog extends WorkbenchOKCancelDialog {

	/**
	 * Only a label: the MIIG_ prefix is never part of the text that getTableName returns or that
	 * is stored in the definition.
	 */
	private JLabel customNamespaceLabel = new JLabel("MIIG_");
	private JTextField userInputTableField = new JTextField(14);
	/**
	 * May be null; then the field starts empty and validateOK writes nothing back.
	 */
	private MDODefinition definition;

	public KPICustomTableNameDialog(MDODefinition def) {
		super(WorkbenchFrame.getInstance(), "Properties", true);
		definition = def;
		initialize();
	}

	private void initialize() {
		setModal(true);
		setTitle(localizer.getLabel("XFLD_CUSTOM_DATASET_NAME"));
		setSize(300, 200);
		setResizable(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		((AbstractDocument) userInputTableField.getDocument()).setDocumentFilter(new Limit12Characters());

		if (definition != null) {
			userInputTableField.setText(definition.getUserDefinedTableName());
		}

		JPanel tableNamePanel = new JPanel();
		tableNamePanel.setLayout(new GridBagLayout());
		// The label sits in column 0 with weight 0.1 and the field in column 1 with weight 0.4, so
		// extra width is shared 1:4. Fill NONE keeps both at their preferred size.
		GridBagConstraints d = new GridBagConstraints();
		d.gridx = 0;
		d.gridy = 0;
		d.insets = ParameterPanel.parameterPanelInsets;
		d.anchor = GridBagConstraints.FIRST_LINE_START;
		d.fill = GridBagConstraints.NONE;
		d.gridwidth = 1;
		d.weightx = 0.1;
		tableNamePanel.add(customNamespaceLabel, d);
		d.gridx = 1;
		d.fill = GridBagConstraints.NONE;
		d.weightx = 0.4;
		tableNamePanel.add(userInputTableField, d);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tableNamePanel, BorderLayout.CENTER);
		getContentPane().add(okPanel, BorderLayout.PAGE_END);
		// okPanel is inherited; making its OK button the default lets Enter trigger the OK path.
		getRootPane().setDefaultButton(okPanel.getOKButton());

		getAccessibleContext().setAccessibleName(localizer.getLabel("XFLD_CUSTOM_DATASET_NAME"));
		getAccessibleContext().setAccessibleDescription("XFLD_CUSTOM_DATASET_NAME");

		// Clearing bWasOKPressed here means wasOKPressed reports a cancel after this action runs.
		tableNamePanel.getActionMap().put("escape", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
				bWasOKPressed = false;
			}
		});
	}

	/**
	 * invoked when any event fired
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// An event with ID 20 opens help, using a fixed topic when no help file name is set. A
		// failure shows a warning and logs the exception, and the dialog stays open.
		if (e.getID() == 20) {
			try {
				String help = getHelpFileName();

				if (StringUtil.isNullOrEmpty(help))
					help = "wb_xmii_appl_help_trx_properties";

				HelpServiceUtils.callHelpService(WorkbenchFrame.getServiceConnection(), help);
			} catch (Exception ex) {
				WorkbenchOptionPane.showWarningDialog(this, localizer.getError("CANNOT_LOAD_HELP_PARAM"));
				ConsoleLogger.error(ex);
			}
		} else if (e.getID() == 1) {
			super.actionPerformed(e);
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Called after the dialog becomes visible to check if the dialog was completed
	 * successfully.
	 *
	 * @return true if OK was pressed
	 */
	@Override
	public boolean wasOKPressed() {
		return this.bWasOKPressed;
	}

	/**
	 * Validates the dialog If true, the dialog was successfully filled and can
	 * close.
	 */
	@Override
	protected boolean validateOK() {
		// Null or empty text returns false, so the dialog is not treated as filled and the
		// definition is left unchanged.
		if (StringUtil.isNullOrEmpty(userInputTableField.getText())) {
			return false;
		}
		// The name is applied only when OK is confirmed, uppercased; Locale.ENGLISH keeps the
		// casing independent of the user's locale. getTableName still returns the text as typed.
		if (definition != null) {
			definition.setUserDefinedTableName(userInputTableField.getText().toUpperCase(Locale.ENGLISH));
		}
		return true;
	}

	public String getTableName() {
		return userInputTableField.getText();
	}
}
