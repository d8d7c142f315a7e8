/*
 * Edits two static inputs of an action configuration: the full path of a called transaction and a
 * reset-state flag. The constructor builds the controls and routes the "..." button to this
 * dialog's actionPerformed. load() lays out the controls and fills them from the configuration.
 * The button opens a transaction picker whose chosen path replaces the text field, and saveData()
 * writes both values back under the same keys load() reads.
 */
package com.sap.xmii.bls.executables.actions.logic.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.LoadTransactionDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Editor dialog for the TransactionCall BLS action.
 */
public class TransactionCallDialog extends BaseConfigurationDialog
	implements ActionListener
{
	private static final long serialVersionUID = 1L;

	/** Configuration checkbox for resetting state before execution. */
	private JCheckBox resetStateBox;
	/** Text field for the full path of the called transaction. */
	private JTextField transactionField;
	/** Choose button. */
	private JButton transactionChooserButton;
	
	/**
	 * Constructs a new TransactionCallDialog.
	 */
	public TransactionCallDialog()
	{
		super(450, 200, "XTIT_TRANSACTION_CALL_CONFIG");
		
		// Starts checked, but load() always overwrites this with the stored value, or with false
		// if that value cannot be converted.
		resetStateBox = new JCheckBox(Workbench.getLocalizer().getLabel("XRBL_RESET_STATE_EXECUTION"), true);
		transactionField = new WorkbenchTextField(10);
		
		transactionChooserButton = new JButton("...");
		// Clicks reach actionPerformed below, which compares the event source against this button.
		transactionChooserButton.addActionListener(this);
	}
	
	@Override
	protected void load()
	{
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.gridy = 0;
		c.insets = ActionUtilities.standardSquareInsets;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_TRANSACTION_NAME", transactionField, KeyEvent.VK_N), c);
		
		// The field and the chooser button share row 1; the field takes all extra width (weight 1,
		// horizontal fill) while the button keeps its natural size (weight 0, no fill).
		c.gridy++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(transactionField, c);
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(transactionChooserButton, c);
		
		c.gridy++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(resetStateBox, c);

		
		// The main panel takes all vertical growth (weighty 1), while the OK/Cancel row below
		// keeps weighty 0 and sits at the line end.
		getContentPane().setLayout(new GridBagLayout());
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
		BaseConfigurationDialog.createOKCancelPanel(this, e);
		
		// Defaults apply when a stored input cannot be converted; each read has its own try, so a
		// bad TransactionName still lets ResetState load.
		String transaction = "";
		boolean reset = false;
		try
		{
			transaction = getConfiguration().getStaticInput("TransactionName").stringValue();
		}
		catch (DataConversionException e1) {  }
		
		try
		{
			reset = getConfiguration().getStaticInput("ResetState").booleanValue();
		}
		catch (DataConversionException e1) {  }
		
		transactionField.setText(transaction);
		resetStateBox.setSelected(reset);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The base class still receives every event before the chooser check.
		super.actionPerformed(e);
		
		if (e.getSource() == transactionChooserButton)
		{
			String selectedTransaction = transactionField.getText();
			// The picker starts from whatever path is currently typed in the field.
			LoadTransactionDialog dialog = new LoadTransactionDialog(WorkbenchFrame.getInstance(), selectedTransaction, "XacuteConnector", true);
			
			dialog.show();
			
			// On cancel the field keeps its previous text.
			if (dialog.wasOKPressed())
			{
				selectedTransaction = dialog.getSelectedFullPath();
				transactionField.setText(selectedTransaction);
			}
		}
	}
	
	@Override
	protected void saveData()
	{
		// Keys must match the ones load() reads, or saved values will not reappear when the dialog
		// reopens.
		getConfiguration().setStaticInput("TransactionName", new VariantData(transactionField.getText()));
		getConfiguration().setStaticInput("ResetState", new VariantData(resetStateBox.isSelected()));
	}
}
