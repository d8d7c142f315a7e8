/*
 * Configures a JCo queue execution action. It places a session selector and queue details (queue
 * name and maximum time) below the data buffering options inherited from DataBufferingDialog. load
 * runs the parent's load, builds the layout, fills the session list from accompanying action data,
 * and restores SourceSession, QueueName and MaxTime. saveData calls the parent first and then
 * stores these three inputs as strings.
 */
package com.sap.xmii.bls.executables.actions.sap.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.executables.actions.common.DataBufferingDialog;
import com.sap.xmii.bls.executables.actions.common.DialogUtil;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog Box for JCo execute queue action configuration
 */
public class SAPJCOExecuteQueueDialog extends DataBufferingDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Filled in load by DialogUtil.populateAccompanimentDataList with the fixed identifier passed
	 * there.
	 */
	private JComboBox sessionField = new JComboBox();
	private JTextField queueNameField = new WorkbenchTextField(20);
	/**
	 * Its text is saved as-is, without numeric parsing.
	 */
	private JTextField maxTimeField = new JNumericTextField(20);

	public SAPJCOExecuteQueueDialog()
	{
		// 400 by 400 dialog; the same key serves as the title and the session panel caption.
		super(400, 400, "XFLD_JCO_EXECUTE_ACTION");
	}

	@Override
	protected void load()
	{
		// The parent's load runs before this dialog's layout, which embeds getDataBufferingPanel.
		super.load();
		buildLayout();
		try
		{
			IActionConfiguration config = getConfiguration();
			// The session list is filled before setSelectedItem so that the stored session can
			// match an entry.
			DialogUtil.populateAccompanimentDataList(config, "3da3f18c-9d54-43d7-a665-538953879b75",
					sessionField);

			sessionField.setSelectedItem(config.getStaticInput("SourceSession").stringValue());
			queueNameField.setText(config.getStaticInput("QueueName").stringValue());
			maxTimeField.setText(config.getStaticInput("MaxTime").stringValue());

		}
		catch (DataConversionException e)
		{
			// A conversion failure skips the remaining assignments, leaving those fields empty.
			ConsoleLogger.error("Error intializing dialog", e);
		}
	}

	@Override
	protected void saveData()
	{
		super.saveData();
		IActionConfiguration config = getConfiguration();
		// With no session selected, String.valueOf stores the text "null".
		config.setStaticInput("SourceSession", new VariantData(String.valueOf(sessionField.getSelectedItem())));
		config.setStaticInput("QueueName", new VariantData(queueNameField.getText()));
		config.setStaticInput("MaxTime", new VariantData(maxTimeField.getText()));
	}

	/**
	 * Stacks four rows in the content pane: data buffering, session, queue details, and the
	 * OK/Cancel buttons.
	 */
	private void buildLayout()
	{
		CommonLocalizer localizer = Workbench.getLocalizer();
		JPanel sessionPanel = new GroupPanel(new GridBagLayout());
		sessionPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer()
				.getLabel("XFLD_JCO_EXECUTE_ACTION")));

		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridy = 0;
		// The label keeps its natural width, and the combo box added next takes the extra
		// horizontal space.
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		sessionPanel.add(Workbench.getLocalizer().getJLabel("XFLD_JCO_SESSION_ACTION", sessionField), c);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		sessionPanel.add(sessionField, c);

		JPanel webServicePanel = new JPanel(new GridBagLayout());
		webServicePanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XTIT_QUEUE_DETAILS")));

		GridBagConstraints e = new GridBagConstraints();
		e.insets = ActionUtilities.standardSquareInsets;
		e.gridy = 0;
		// The label gets a 0.1 column weight and its field 0.9 across two columns.
		e.weightx = 0.1;
		e.fill = GridBagConstraints.NONE;
		e.anchor = GridBagConstraints.LINE_START;
		webServicePanel.add(localizer.getJLabel("XFLD_QUEUE_NAME", queueNameField), e);
		e.fill = GridBagConstraints.HORIZONTAL;
		e.weightx = 0.9;
		e.gridwidth = 2;
		webServicePanel.add(queueNameField, e);
		// gridwidth is not reset, so the second label also spans two columns.
		e.gridy = 1;
		e.weightx = 0.1;
		e.fill = GridBagConstraints.NONE;
		e.anchor = GridBagConstraints.LINE_START;
		webServicePanel.add(localizer.getJLabel("XFLD_MAX_TIME", maxTimeField), e);
		e.fill = GridBagConstraints.HORIZONTAL;
		e.weightx = 0.9;
		e.gridwidth = 2;
		webServicePanel.add(maxTimeField, e);

		getContentPane().setLayout(new GridBagLayout());

		// Configuration
		GridBagConstraints d = new GridBagConstraints();
		d.gridy = 0;
		d.weightx = 1.0;
		// Extra height is split 0.3 to the buffering panel and 0.4 to the session panel. The queue
		// panel and the button row get none.
		d.weighty = 0.3;
		d.fill = GridBagConstraints.BOTH;
		getContentPane().add(getDataBufferingPanel(), d);

		d.gridy++;
		d.weightx = 1.0;
		d.weighty = 0.4;
		d.fill = GridBagConstraints.BOTH;
		getContentPane().add(sessionPanel, d);

		d.gridy++;
		d.weighty = 0.0;
		d.fill = GridBagConstraints.BOTH;
		getContentPane().add(webServicePanel, d);

		d.gridy++;
		d.weighty = 0.0;
		d.fill = GridBagConstraints.NONE;
		d.anchor = GridBagConstraints.LINE_END;
		// The button row is right-aligned at its natural size.
		createOKCancelPanel(this, d);
	}
}
