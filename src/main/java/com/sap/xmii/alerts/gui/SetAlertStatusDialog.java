/*
 * Configures an action's list of alert IDs and a single target status. The alert IDs live in a
 * one-column, read-only table model. The add action collects each ID through a TextEditorDialog
 * and either appends it or, after confirmation, replaces an equal existing row, while the delete
 * action removes all selected rows. load fills the table and the status combo box from the AlertId
 * and Status static inputs, and saveData writes the table rows back as a list and the chosen
 * status as text. A selection listener keeps the delete button enabled only while at least one row
 * is selected.
 */
package com.sap.xmii.alerts.gui;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.NoHTMLTableCellRenderer;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.alerts.utils.AlertStatus;
import com.sap.xmii.bls.gui.workbench.TextEditorDialog;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class SetAlertStatusDialog extends BaseConfigurationDialog
{

	private static final long serialVersionUID = 1L;

	private Localizer localizer;

	private JLabel alertIdLabel;

	private JTable alertIdTable;

	/**
	 * Backs alertIdTable and is what saveData and indexOf read, so each ID shown is held here as a
	 * String in column 0.
	 */
	private DefaultTableModel alertIdTableModel = null;

	private JButton addAlertIdButton;

	private JButton deleteAlertIdButton;

	private JComboBox statusBox;

	private JLabel statusLabel;

	public SetAlertStatusDialog()
	{
		super(500, 250, "XTIT_SET_ALERT_STATUS");
		// The localizer has to be assigned before createLayoutObjects runs, because that method
		// uses it for the status and alert ID labels.
		localizer = Workbench.getLocalizer();
		createLayoutObjects();
	}

	protected void createLayoutObjects()
	{

		// These choice texts are what saveData stores as the Status value and what load selects by
		// AlertStatus name.
		statusBox = new JComboBox(new String[] {
				"New",
				"In Process",
				"Acknowledged"
		});
		statusLabel = localizer.getJLabel("XFLD_ALERT_STATUS", statusBox);

		alertIdTableModel = new DefaultTableModel()
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				// No cell is editable, so rows change only through load and the add and delete
				// actions.
				return false;
			}
		};

		// Single read-only column holding the alert IDs.
		alertIdTableModel.addColumn(Workbench.getLocalizer().getLabel("XCOL_ALERT_ID"));

		alertIdTable = new JTable(alertIdTableModel);
		alertIdTable.getColumnModel().getColumn(0).setCellRenderer(new NoHTMLTableCellRenderer(0));
		alertIdTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		alertIdTable.getTableHeader().setVisible(true);
		alertIdTable.setSize(320, 80);
		// Toggles the delete button on each selection change, which matches the disabled start
		// state set below.
		alertIdTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{

			@Override
			public void valueChanged(ListSelectionEvent e)
			{

				if (alertIdTable.getSelectedRowCount() > 0)
				{
					deleteAlertIdButton.setEnabled(true);
				}
				else
				{
					deleteAlertIdButton.setEnabled(false);
				}
			}
		});
		alertIdLabel = localizer.getJLabel("XFLD_ALERT_ID", alertIdTable);

		addAlertIdButton = new JButton(new AddShortTextAction());
		deleteAlertIdButton = new JButton(new DeleteShortTextAction());
		deleteAlertIdButton.setEnabled(false);

		getContentPane().setLayout(new GridBagLayout());
	}

	@Override
	protected void load()
	{
		layoutMainPanel();

		try
		{
			IActionConfiguration config = getConfiguration();

			// Load "AlertId" parameter.
			if ((config.getStaticInput("AlertId") != null)
					&& !config.getStaticInput("AlertId").listValue().isEmpty())
			{
				for (int i = 0; i < alertIdTableModel.getRowCount(); i++)
				{
					alertIdTableModel.removeRow(i);
				}
				// Each stored ID is appended as one row, in list order, using its string value.
				for (PrimitiveVariantData currAlertId : config.getStaticInput("AlertId").listValue())
				{
					alertIdTableModel.addRow(new Object[] {
							currAlertId.stringValue().toString()
					});
				}
			}

			// Load "Status" parameter.
			if (config.getStaticInput("Status") != null)
			{

				// The Status variant's string form is reduced by variantToString and compared
				// case-insensitively with each AlertStatus name. On a match the canonical name is
				// used for the combo selection; with no match, alertStatus stays null.
				String alertStatus = null;

				if (variantToString(config.getStaticInput("Status").toString())
						.equalsIgnoreCase(AlertStatus.NEW.getName()))
				{
					alertStatus = AlertStatus.NEW.getName();
				}
				else if (variantToString(config.getStaticInput("Status").toString())
						.equalsIgnoreCase(AlertStatus.IN_PROCESS.getName()))
				{
					alertStatus = AlertStatus.IN_PROCESS.getName();
				}
				else if (variantToString(config.getStaticInput("Status").toString())
						.equalsIgnoreCase(AlertStatus.ACKNOWLEDGED.getName()))
				{
					alertStatus = AlertStatus.ACKNOWLEDGED.getName();
				}
				else if (variantToString(config.getStaticInput("Status").toString())
						.equalsIgnoreCase(AlertStatus.EXPIRED.getName()))
				{
					alertStatus = AlertStatus.EXPIRED.getName();
				}
				statusBox.setSelectedItem(alertStatus);
			}
		}
		catch (Exception e)
		{
			// Any exception while reading the configuration is logged, and the dialog keeps
			// whatever was already filled in.
			ConsoleLogger.error("Unable to load transaction data", e);
		}
	}

	private void layoutMainPanel()
	{
		// -- Main Panel.
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = ParameterPanel.parameterPanelInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.weightx = .1;
		panel.add(alertIdLabel, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1d;
		c.weighty = 0d;

		// The table scrolls inside a 150x80 preferred area in column 1. The button panel goes in
		// the next row of the same column, beneath the table.
		JScrollPane pane = new JScrollPane(alertIdTable);
		pane.setPreferredSize(new Dimension(150, 80));
		panel.add(pane, c);

		c.gridy++;
		c.gridwidth = 1;
		panel.add(createShortTextButtonPanel(), c);

		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .4;
		panel.add(statusLabel, c);

		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .4;
		panel.add(statusBox, c);

		// Anchoring the rows at PAGE_START keeps them at the top when the dialog is taller than
		// they need.
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(panel, BorderLayout.PAGE_START);
		JScrollPane mainScrollpane = new JScrollPane(mainPanel);
		mainScrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		mainScrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		this.getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.gridy = 0;
		d.weightx = 1d;
		d.weighty = 1d;
		d.fill = GridBagConstraints.BOTH;
		this.getContentPane().add(mainScrollpane, d);
		// The OK/Cancel row has no vertical weight and sits at the line end, leaving the extra
		// height to the scroll pane.
		d.gridy = 1;
		d.weighty = 0d;
		d.fill = GridBagConstraints.NONE;
		d.anchor = GridBagConstraints.LINE_END;

		// -- Button Panel
		this.createOKCancelPanel(this, d);
	}

	/**
	 * Creates the panel holding the add and delete buttons.
	 * @return
	 */
	private JPanel createShortTextButtonPanel()
	{
		JPanel buttonPanel = new JPanel(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel.parameterPanelInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		buttonPanel.add(addAlertIdButton, c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;

		buttonPanel.add(deleteAlertIdButton, c);
		return buttonPanel;
	}

	@Override
	protected void saveData()
	{
		IActionConfiguration config = getConfiguration();

		// AlertId is always written, as an empty list when the table has no rows. Status is
		// written only when the combo box has a selection; otherwise the configuration keeps its
		// earlier Status value. A DataConversionException is logged, not thrown.
		try
		{
			// Save "AlertId" parameter.
			config.setStaticInput("AlertId", new VariantData(convertToList(alertIdTableModel)));

			if (statusBox.getSelectedItem() != null)
			{

				config.setStaticInput("Status", new VariantData(statusBox.getSelectedItem()
						.toString()));
			}
		}
		catch (DataConversionException e)
		{
			ConsoleLogger.error("Incompatiable datatype conversion", e);
		}

	}

	/**
	 * To trim some text value from data input.
	 * 
	 * @param variantData
	 * @return
	 */
	private static final String variantToString(String variantData)
	{
		String trimmedString = null;

		// Null or empty input returns null. Otherwise brackets are removed and the text after the
		// first colon is kept, so "[Status:Acknowledged]" becomes "Acknowledged", and text without
		// a colon is kept whole.
		if (!StringUtil.isNullOrEmpty(variantData))
		{
			trimmedString = variantData.replace("[", "");
			trimmedString = trimmedString.replace("]", "");
			// Here we consider the string next to ":"
			trimmedString = trimmedString.substring(trimmedString.indexOf(":") + 1);
		}
		return trimmedString;
	}

	/**
	 * Collects the first column of the table model as variant data.
	 * 
	 * @param model
	 * 
	 * @return
	 */
	private List<PrimitiveVariantData> convertToList(DefaultTableModel model)
	{
		// A null model or a model with zero rows gives an empty list, never null. Rows "17" and
		// "42" give the elements "17" and "42" in row order.
		List<PrimitiveVariantData> listData = new ArrayList<PrimitiveVariantData>();

		if ((model != null) && (model.getRowCount() > 0))
		{
			for (int i = 0; i < model.getRowCount(); i++)
			{
				listData.add(new PrimitiveVariantData(model.getValueAt(i, 0).toString()));
			}
		}

		return listData;
	}

	private class AddShortTextAction extends AbstractAction
	{

		/**
		 * Creates a new instance of AddShortTextAction
		 */
		public AddShortTextAction()
		{
			putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_ADD"));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Ends any cell edit in progress before the rows are changed.
			if (alertIdTable.isEditing())
			{
				alertIdTable.getCellEditor().stopCellEditing();
			}

			TextEditorDialog dialog = new TextEditorDialog();
			dialog.setTitle(Workbench.getLocalizer().getLabel("XTIT_CUSTOM_PROP"));
			dialog.setName("");

			dialog.setVisible(true);

			// Repeats while the dialog reports OK. The loop ends with break after a row is added
			// or replaced, or as soon as the dialog comes back without OK.
			while (dialog.wasOKPressed())
			{
				String name = dialog.getText().trim();

				// Check if the name is not already in the table
				int idx = indexOf(name, alertIdTableModel);
				if (StringUtil.isNullOrEmpty(name))
				{
					WorkbenchOptionPane.showErrorDialog(SetAlertStatusDialog.this, Workbench
							.getLocalizer().getError("NO_NAME_DEFINED"));
					// Clearing the flag before re-showing the dialog means the loop goes on only
					// if the re-shown dialog sets the flag again.
					dialog.bWasOKPressed = false;
					dialog.setVisible(true);

				}
				else if (idx > -1)
				{
					// Confirm override
					int result = WorkbenchOptionPane.showConfirmDialog(SetAlertStatusDialog.this,
							Workbench.getLocalizer().getMessage("CONFIRM_ROW_OVERRIDE"));

					// We have a collision
					// Delete the existing row and insert the new one at the
					// same position
					if (result == JOptionPane.OK_OPTION)
					{
						((DefaultTableModel) alertIdTable.getModel()).removeRow(idx);
						((DefaultTableModel) alertIdTable.getModel()).insertRow(idx,
								new Object[] {
										name
								});
						break;
					}
					else
					{
						// Declining the override leaves the existing row untouched and reopens the
						// dialog so another name can be entered.
						dialog.bWasOKPressed = false;
						dialog.setVisible(true);
					}
				}
				else
				{
					((DefaultTableModel) alertIdTable.getModel()).addRow(new Object[] {
							name
					});
					// A new, non-empty name is appended at the end. The match is exact and
					// case-sensitive, so "A1" and "a1" become separate rows.
					break;
				}
			}
		}
	}

	/**
	 * Finds the row whose first column equals the key.
	 * 
	 * @param key
	 * @param tableModel
	 * 
	 * @return the row index, or -1 if not found
	 */
	private int indexOf(String key, DefaultTableModel tableModel)
	{
		// A null key never matches. The loop stops at the first row whose column 0 equals the key,
		// so with rows "5" and "7", the key "7" gives 1.
		if (key == null)
		{
			return -1;
		}

		DefaultTableModel model = tableModel;

		int keyIdx = -1;

		for (int i = 0; (keyIdx == -1) && (i < model.getRowCount()); i++)
		{
			// The cast holds because every row is added as a String, either by load or by the add
			// action.
			String iter = (String) model.getValueAt(i, 0);
			if (key.equals(iter))
			{
				keyIdx = i;
			}
		}

		return keyIdx;
	}

	private class DeleteShortTextAction extends AbstractAction
	{

		/**
		 * Creates a new instance of DeleteShortTextAction
		 */
		public DeleteShortTextAction()
		{
			putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_DELETE"));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (alertIdTable.isEditing())
			{
				alertIdTable.getCellEditor().stopCellEditing();
			}

			int idx;
			int[] selectedIdx = alertIdTable.getSelectedRows();
			// Rows are removed from the highest selected index down, so each removal leaves the
			// lower indices still to be removed in place. For the selection {1, 3}, row 3 goes
			// first, then row 1.
			for (int i = selectedIdx.length - 1; i >= 0; i--)
			{
				idx = selectedIdx[i];
				((DefaultTableModel) alertIdTable.getModel()).removeRow(idx);
			}
		}
	}
}
