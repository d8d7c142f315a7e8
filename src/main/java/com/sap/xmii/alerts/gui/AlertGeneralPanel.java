/*
 * Builds the editor page for an alert definition's general settings: short and long text,
 * expiration, severity, a table of named follow-up URLs, a table of named container properties,
 * and a delivery transaction. The constructor takes the definition from the file FileHolder
 * currently holds, creates the widgets, lays them out and fills the severity list. populate then
 * copies the definition's values into the widgets, and setupTemplateUpdaters attaches the
 * listeners that write edits back. Edits return to the definition on several paths: document
 * listeners and a numeric document filter push field text into it, the add, update and delete
 * buttons change a table model and the matching definition map together, and the severity listener
 * stores a numeric level. Most write paths also mark the current file as changed.
 */
package com.sap.xmii.alerts.gui;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.GroupPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchComboBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.AlertDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchLocalizer;
import com.sap.xmii.alerts.core.AlertDefinition;
import com.sap.xmii.alerts.core.AlertValidationException;
import com.sap.xmii.alerts.utils.AlertSeverity;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * The panel is the ActionListener for all seven buttons. actionPerformed tells them apart by event
 * source, since the follow-up and container buttons share the same action command strings.
 */
public class AlertGeneralPanel extends AbstractCustomPanel implements
		ActionListener {
	private static final long serialVersionUID = 1L;
	private JTextField shortTextField;
	private JTextArea longTextArea;
	private JTextField expirationField;
	private WorkbenchTable actionTable;
	private JTextField followUpNameField;
	private JTextField followUpURLField;
	private JButton addActionButton;
	private JButton updateActionButton;
	private JButton deleteActionButton;
	private WorkbenchComboBox severity;
	private WorkbenchTable containerTable;
	private JTextField containerNameField;
	private JTextField containerValueField;
	private JButton addPropertyButton;
	private JButton updatePropertyButton;
	private JButton deletePropertyButton;

	/**
	 * Both models are created in createLayoutObjects and stay the same objects for the panel's
	 * life. The tables and the getters further down hand out these same instances.
	 */
	private DefaultTableModel actionTableModel = null;
	private DefaultTableModel containerTableModel = null;

	/**
	 * Header labels are looked up from the workbench localizer when the panel is constructed, one
	 * for the name column and one for the URL column.
	 */
	private final Object[] actionTableColumns = {
			Workbench.getLocalizer().getLabel("XCOL_NAME"),
			Workbench.getLocalizer().getLabel("XCOL_URL") };

	private final Object[] containerTableColumns = {
			Workbench.getLocalizer().getLabel("XCOL_NAME"),
			Workbench.getLocalizer().getLabel("XCOL_VALUE") };

	/**
	 * These strings fill the severity combo box. The item listener maps a selection back to a
	 * numeric level by comparing it, ignoring case, with the AlertSeverity names, so an entry that
	 * matches no name stores nothing.
	 */
	private final String[] severityValues = { "Low", "Medium", "High" };

	private static final WorkbenchLocalizer LOCALIZER = Workbench
			.getLocalizer();
	/**
	 * Both tables have two columns, so the URL column of the follow-up table and the value column
	 * of the container table share index 1.
	 */
	private static final int NAME_COLUMN_INDEX = 0;
	private static final int URL_COLUMN_INDEX = 1;
	private static final int VALUE_COLUMN_INDEX = 1;

	/**
	 * Captured once in the constructor from FileHolder. The button handlers, the severity listener
	 * and NumericFilter write to this definition, while updateSelectedAttribute looks up the
	 * current file again on each call.
	 */
	private AlertDefinitionInfo definitionInfo = null;
	private AlertDefinition definition = null;
	/**
	 * Context menus for the two tables, opened either by the mouse adapter or by the context-menu
	 * key. Each menu is built with its table's name and this panel.
	 */
	private AlertPopupMenu actionTableMenu;
	private AlertPopupMenu containerTableMenu;
	/**
	 * Display of the delivery transaction, filled from the definition in populate and again after
	 * the configure dialog closes with OK.
	 */
	private WorkbenchTextField transaction;
	private JButton browseTrx;

	/**
	 * The cast assumes the current file is an alert definition. Widgets must exist before
	 * layoutObjects places them and before populateSeverity fills the combo box. No listeners are
	 * attached here, so filling the severity list cannot yet write a severity into the definition.
	 */
	public AlertGeneralPanel() {

		definitionInfo = (AlertDefinitionInfo) FileHolder.getInstance()
				.getCurrentFile();
		definition = definitionInfo.getAlertDefinition();

		this.createLayoutObjects();
		this.layoutObjects();
		this.populateSeverity();// populate the Severity combo box

	}

	/**
	 * Rows are appended to whatever the table models already hold. Each follow-up URL is wrapped
	 * as an HTML anchor so the cell renders as a link, and the selection listener in
	 * setupTemplateUpdaters strips this wrapper again. The category and file arguments are not
	 * read; all values come from the definition captured at construction.
	 */
	@Override
	public void populate(ICategory category, IFileInfo file) {

		// Both getters are declared to throw AlertValidationException. If one does, the error is
		// logged and the rest of populate still runs.
		try {

			// populate short and long text fields
			shortTextField.setText(definition.getShortText());
			longTextArea.setText(definition.getLongText());

		} catch (AlertValidationException e) {
			ConsoleLogger
					.error("Short text limit - 50 characters. Long text limit - 255 characters",
							e);
		}

		// populate the followup actions
		for (Map.Entry<String, String> entry : definition.getFollowUpActions()
				.entrySet()) {
			actionTableModel.addRow(new Object[] {
					entry.getKey(),
					"<html><a href = \"" + entry.getValue() + "\">"
							+ entry.getValue() + "</a></html>" });
		}

		// String concatenation turns the int expiration into text. Once setupListeners has
		// installed NumericFilter, this setText goes through the filter's replace and writes the
		// parsed value back to the definition.
		expirationField.setText("" + definition.getExpiration());

		// If setupListeners has already run, setting this text fires the shared document listener,
		// which calls updateSelectedAttribute.
		String deliveryTransaction = definition.getDeliveryTransaction();
		transaction.setText(deliveryTransaction);

		// populate the container properties
		for (Map.Entry<String, String> entry : definition
				.getContainerProperties().entrySet()) {
			containerTableModel.addRow(new Object[] { entry.getKey(),
					entry.getValue() });
		}

		// populate the severity combo box
		if (definition.getSeverity() == AlertSeverity.LOW.getNumericalValue()) {
			severity.setSelectedItem(AlertSeverity.LOW.getName());
		} else if (definition.getSeverity() == AlertSeverity.MEDIUM
				.getNumericalValue()) {
			severity.setSelectedItem(AlertSeverity.MEDIUM.getName());
		} else if (definition.getSeverity() == AlertSeverity.HIGH
				.getNumericalValue()) {
			severity.setSelectedItem(AlertSeverity.HIGH.getName());
		}

	}

	/**
	 * Marks the file FileHolder holds at call time as having unsaved changes, which is not
	 * necessarily the file captured at construction. Does nothing when no file is current.
	 */
	private void trackFileChanges() {
		IFileInfo file = FileHolder.getInstance().getCurrentFile();
		if (file != null) {
			file.setHasChanges(true);
		}
	}

	/**
	 * Runs setupListeners for the text fields and the expiration filter first. It then adds
	 * selection listeners that copy the selected row into the edit fields and enable the update
	 * and delete buttons, and finally the severity listener.
	 */
	@Override
	public void setupTemplateUpdaters() {
		this.setupListeners();

		actionTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					@Override
					public void valueChanged(ListSelectionEvent e) {
						// Skips the intermediate events of a drag or multi-step selection change,
						// so the fields are filled once per final selection.
						if (e.getValueIsAdjusting()) {
							return;
						}

						int selectedIdx = actionTable.getSelectedRow();
						ConsoleLogger.debug("selected row: " + selectedIdx);

						// When the selection is cleared, for example after a row is removed, the
						// index is -1 and both the fields and the button states are left as they
						// were.
						if (selectedIdx > -1) {

							String url = "";

							updateActionButton.setEnabled(true);
							deleteActionButton.setEnabled(true);

							followUpNameField.setText(actionTable.getValueAt(
									selectedIdx, NAME_COLUMN_INDEX).toString());

							url = actionTable.getValueAt(selectedIdx,
									URL_COLUMN_INDEX).toString();

							if (url.startsWith("<html><a href = \"web://")
									|| url.startsWith("<html><a href = \"\"")) { // --- web protocol or empty URL

								url = url.substring(url.indexOf("href = \"") + 8,
										url.indexOf("\">"));
							} else if (url.contains("http")) { // --- http protocol

								// For other schemes, the URL starts at the first occurrence of the
								// scheme name in the cell text and ends before the first ">.
								// Branches are tried in order, so http also covers https and the
								// first matching name wins. If none matches, the whole HTML text
								// goes into the field.
								url = url.substring(url.indexOf("http"),
										url.indexOf("\">"));
							} else if (url.contains("ftp")) { // --- ftp protocol

								url = url.substring(url.indexOf("ftp"),
										url.indexOf("\">"));
							} else if (url.contains("file")) { // --- file protocol

								url = url.substring(url.indexOf("file"),
										url.indexOf("\">"));
							} else if (url.contains("jar")) { // --- jar protocol

								url = url.substring(url.indexOf("jar"),
										url.indexOf("\">"));
							} else if (url.contains("mailto")) { // --- mailto protocol

								url = url.substring(url.indexOf("mailto"),
										url.indexOf("\">"));
							} else if (url.contains("gopher")) { // --- gopher protocol

								url = url.substring(url.indexOf("gopher"),
										url.indexOf("\">"));
							} else if (url.contains("news")) { // --- news protocol

								url = url.substring(url.indexOf("news"),
										url.indexOf("\">"));
							} else if (url.contains("nntp")) { // --- nntp protocol

								url = url.substring(url.indexOf("nntp"),
										url.indexOf("\">"));
							} else if (url.contains("wais")) { // --- wais protocol

								url = url.substring(url.indexOf("wais"),
										url.indexOf("\">"));
							}
							followUpURLField.setText(url);
						}
					}
				});

		containerTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					@Override
					public void valueChanged(ListSelectionEvent e) {
						if (e.getValueIsAdjusting()) {
							return;
						}

						int selectedIdx = containerTable.getSelectedRow();
						ConsoleLogger.debug("selected row: " + selectedIdx);

						if (selectedIdx > -1) {
							updatePropertyButton.setEnabled(true);
							deletePropertyButton.setEnabled(true);
							// Cells are cast straight to String. Every row this panel adds holds
							// the text of the name and value fields or an entry of the
							// definition's String map.
							containerNameField
									.setText((String) containerTable.getValueAt(
											selectedIdx,
											AlertGeneralPanel.NAME_COLUMN_INDEX));
							containerValueField
									.setText((String) containerTable.getValueAt(
											selectedIdx,
											AlertGeneralPanel.VALUE_COLUMN_INDEX));
						}
					}
				});

		// ItemListener listener for the severity combo box
		severity.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {

				// Changing the selection also fires a DESELECTED event for the old item. Only
				// SELECTED is handled, so the definition is written once per change.
				if (e.getStateChange() == ItemEvent.SELECTED) {

					if (severity.getSelectedItem().toString()
							.equalsIgnoreCase(AlertSeverity.LOW.getName())) {
						definition.setSeverity(AlertSeverity.LOW
								.getNumericalValue());
					} else if (severity.getSelectedItem().toString()
							.equalsIgnoreCase(AlertSeverity.MEDIUM.getName())) {
						definition.setSeverity(AlertSeverity.MEDIUM
								.getNumericalValue());
					} else if (severity.getSelectedItem().toString()
							.equalsIgnoreCase(AlertSeverity.HIGH.getName())) {
						definition.setSeverity(AlertSeverity.HIGH
								.getNumericalValue());
					}

					trackFileChanges();
				}
			}
		});
	}

	/**
	 * Creates every widget and wires the button listeners. Update and delete buttons start
	 * disabled and are enabled by the selection listeners once a row is selected. The numbers
	 * passed to the text field constructors are widths in character columns, for example three for
	 * expiration.
	 */
	@Override
	protected void createLayoutObjects() {

		shortTextField = new WorkbenchTextField(36);
		shortTextField.setToolTipText(LOCALIZER.getError("SHORT_TEXT_MANDATORY")
				+ ", " + LOCALIZER.getError("SHORT_TEXT_LIMIT"));
		longTextArea = new CustomTextArea(8, 10);
		expirationField = new WorkbenchTextField(3);

		// Cells are never editable in place. All row changes go through the name and URL fields
		// and the buttons, which keep the definition's map in step with the table.
		actionTableModel = new DefaultTableModel() {

			public Class<?> getColumnClass(int columnIndex) {
				return JTextField.class;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		actionTableModel.setColumnIdentifiers(actionTableColumns);
		actionTable = new WorkbenchTable(actionTableModel);
		actionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		actionTable.getTableHeader().setVisible(true);
		actionTable.getTableHeader().setReorderingAllowed(false);
		actionTable.setBackground(Color.WHITE);
		actionTable.setName("followup");
		actionTable.setEnabled(true);

		actionTableMenu = new AlertPopupMenu("followup", this);
		// Code 1 selects the follow-up menu in the mouse adapter. The same code is also registered
		// on the table's scroll pane in createFollowupActionPanel, so clicks in the empty area
		// below the rows open the menu too.
		actionTable.addMouseListener(new MouseAdapter(1));
		actionTable.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// The menu opens at a fixed offset because a key event gives no pointer
				// position.
				if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
					maybeShowPopup(e);
				}
			}

			private void maybeShowPopup(KeyEvent e) {
				AlertGeneralPanel.this.requestFocus();
				// The keyboard path passes false here where the mouse path passes true.
				actionTableMenu.setSelectRow(false);
				actionTableMenu.show(e.getComponent(), 25, 80);
			}

		});

		followUpNameField = new WorkbenchTextField(20);
		followUpURLField = new WorkbenchTextField(32);

		// Follow-up and container buttons share action commands. actionPerformed dispatches on the
		// source object, so the commands do not separate them.
		addActionButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_ADD"));
		addActionButton.setActionCommand("Add");
		addActionButton.addActionListener(this);

		updateActionButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_UPDATE"));
		updateActionButton.setActionCommand("Update");
		updateActionButton.addActionListener(this);
		updateActionButton.setEnabled(false);

		deleteActionButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_DELETE"));
		deleteActionButton.setActionCommand("Delete");
		deleteActionButton.addActionListener(this);
		deleteActionButton.setEnabled(false);

		containerTableModel = new DefaultTableModel() {

			public Class<?> getColumnClass(int columnIndex) {
				return JTextField.class;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		containerTableModel.setColumnIdentifiers(containerTableColumns);
		containerTable = new WorkbenchTable(containerTableModel);
		containerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		containerTable.getTableHeader().setVisible(true);
		containerTable.setName("container");

		containerTableMenu = new AlertPopupMenu("container", this);
		// Code 2 selects the container menu in the mouse adapter; the container scroll pane is
		// registered with the same code.
		containerTable.addMouseListener(new MouseAdapter(2));
		containerTable.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
					maybeShowPopup(e);
				}
			}

			private void maybeShowPopup(KeyEvent e) {
				AlertGeneralPanel.this.requestFocus();
				containerTableMenu.setSelectRow(false);
				containerTableMenu.show(e.getComponent(), 25, 80);
			}

		});

		containerNameField = new WorkbenchTextField(20);
		containerValueField = new WorkbenchTextField(32);

		addPropertyButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_ADD"));
		addPropertyButton.setActionCommand("Add");
		addPropertyButton.addActionListener(this);

		updatePropertyButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_UPDATE"));
		updatePropertyButton.setActionCommand("Update");
		updatePropertyButton.addActionListener(this);
		updatePropertyButton.setEnabled(false);

		deletePropertyButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_DELETE"));
		deletePropertyButton.setActionCommand("Delete");
		deletePropertyButton.addActionListener(this);
		deletePropertyButton.setEnabled(false);

		// The field is disabled and has no drag support and no transfer handler, which blocks
		// typing, pasting and drag-and-drop. Its text changes only from code.
		transaction = new WorkbenchTextField(12);
		transaction.setEnabled(false);
		transaction.setDragEnabled(false);
		transaction.setTransferHandler(null);
		// No action command is set here; actionPerformed identifies this button by source alone.
		browseTrx = new JButton(LOCALIZER.getLabel("XBUT_CONFIGURE_TRANSACTION"));
		browseTrx.addActionListener(this);

		severity = new WorkbenchComboBox();

	}

	/**
	 * Lays out a two-column grid of label and widget. Labels get weight 0.1 and widgets 0.4, so
	 * extra width is split one to four. The long text spans five grid rows, and the following rows
	 * jump by 11 so they start below it; unused grid rows hold no component and take no height.
	 */
	private JPanel createDefinitionPanel() {

		JPanel panel = new GroupPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(LOCALIZER
				.getLabel("XGRP_DEFINITION")));

		GridBagConstraints c = new GridBagConstraints();
		// Row 0
		c.gridx = 0;
		c.gridy = 0;
		c.insets = ParameterPanel.parameterPanelInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.weightx = 0.1;
		panel.add(LOCALIZER.getJLabel("XFLD_SHORT_TEXT", shortTextField), c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		panel.add(shortTextField, c);

		// Row 1
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.1;
		panel.add(LOCALIZER.getJLabel("XFLD_LONG_TEXT", longTextArea), c);

		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		c.gridheight = 5;
		// Word wrapping is paired with a disabled vertical bar, so the text shows within the fixed
		// 400 by 80 viewport. Clearing the area's preferred size lets its height follow its
		// content inside the scroll pane.
		longTextArea.setWrapStyleWord(true);
		longTextArea.setLineWrap(true);

		longTextArea.setPreferredSize(null);
		JScrollPane pane = new WorkbenchScrollPane(longTextArea);
		pane.setPreferredSize(new Dimension(400, 80));
		pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		panel.add(pane, c);

		c.gridx = 0;
		c.gridy += 11;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.1;
		panel.add(LOCALIZER.getJLabel("XFLD_EXPIRATION", expirationField), c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		panel.add(expirationField, c);

		c.gridx = 0;
		c.gridy += 11;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.1;
		panel.add(LOCALIZER.getJLabel("XFLD_SEVERITY", severity), c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		panel.add(severity, c);

		return panel;
	}

	/**
	 * Puts the label and the scrolled table in the first row. Below them, spanning two columns,
	 * goes an inner panel holding the name and value fields and the three buttons. The scroll pane
	 * also gets a mouse adapter with code 2, so the context menu opens outside the rows.
	 */
	private JPanel createContainerPanel() {

		JPanel containerPanel = new GroupPanel(new GridBagLayout());
		containerPanel.setBorder(BorderFactory.createTitledBorder(LOCALIZER
				.getLabel("XGRP_CONTAINER_PROPERTIES")));

		GridBagConstraints c = new GridBagConstraints();
		// Row 0
		c.gridx = 0;
		c.gridy = 0;
		c.insets = ParameterPanel.parameterPanelInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;

		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.weightx = 0.1;
		containerPanel.add(
				LOCALIZER.getJLabel("XFLD_CONTAINER_PROP", containerTable), c);

		c.gridx++;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;

		containerTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		JScrollPane containerTablePane = new JScrollPane(containerTable);
		containerTablePane.setName("container");
		containerTablePane.setPreferredSize(new Dimension(400, 120));
		containerTablePane.addMouseListener(new MouseAdapter(2));

		containerPanel.add(containerTablePane, c);

		c.gridy += 11;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.1;

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.insets = ParameterPanel.parameterPanelInsets;
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;

		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;
		constraints.weightx = 0.1;

		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new GridBagLayout());

		innerPanel.add(
				Workbench.getLocalizer().getJLabel("XFLD_NAME",
						containerNameField), constraints);
		// c.gridx is still 1 here, so the field goes in inner column 2, and inner column 1 holds
		// nothing.
		constraints.gridx = c.gridx + 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.4;
		innerPanel.add(containerNameField, constraints);

		constraints.gridx = 0;
		constraints.gridy++;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.1;
		innerPanel.add(LOCALIZER.getJLabel("XFLD_VALUE", containerValueField),
				constraints);
		constraints.gridx = c.gridx + 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.4;
		innerPanel.add(containerValueField, constraints);

		constraints.gridx = 0;
		constraints.gridy++;
		// A width of three lets the button row span inner columns 0 to 2.
		constraints.gridwidth = 3;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.1;
		JPanel containerSubpanel = new JPanel();
		containerSubpanel.add(addPropertyButton);
		containerSubpanel.add(updatePropertyButton);
		containerSubpanel.add(deletePropertyButton);
		innerPanel.add(containerSubpanel, constraints);
		containerPanel.add(innerPanel, c);

		return containerPanel;
	}
	
	/**
	 * Lays out a single row: the label, the transaction field, and the configure button. The field
	 * fills horizontally with weight 0.4, so it takes most of the extra width.
	 */
	private JPanel createDeliveryTrxPanel()	{
		
		JPanel deliveryPanel = new GroupPanel(new GridBagLayout());
		TitledBorder bord = BorderFactory.createTitledBorder(LOCALIZER
				.getLabel("XGRP_DELIVERY_TRANSACTION"));
		bord.setTitlePosition(TitledBorder.DEFAULT_POSITION);
		deliveryPanel.setBorder(bord);

		GridBagConstraints c = new GridBagConstraints();
		// Row 0
		c.gridx = 0;
		c.gridy = 0;
		c.insets = ParameterPanel.parameterPanelInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;

		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.weightx = 0.1;
		deliveryPanel.add(
				LOCALIZER.getJLabel("XFLD_DELIVERY_TRANSACTION", transaction), c);

		c.gridx++;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.4;

		deliveryPanel.add(transaction, c);

		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		deliveryPanel.add(browseTrx, c);
		
		return deliveryPanel;
		
	}

	/**
	 * Stacks the four group panels vertically in mainPanel, each with equal vertical weight and
	 * filling both ways. mainPanel is wrapped in a scroll pane that shows bars only when needed,
	 * and that scroll pane is placed in this panel. Row indices 0, 11, 12 and 13 only fix the
	 * order. The constraints left over from the last row are reused for this panel's single child,
	 * whose BOTH fill and weights make it fill the panel.
	 */
	@Override
	protected void layoutObjects() {
		JPanel mainPanel = new JPanel(new GridBagLayout());
		JScrollPane pane = new JScrollPane(mainPanel);
		// The panel's preferred and maximum sizes are copied once at this point; later size
		// changes of the panel are not passed on.
		pane.setPreferredSize(this.getPreferredSize());
		pane.setMaximumSize(this.getMaximumSize());
		pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0.3;
		c.fill = GridBagConstraints.BOTH;
		mainPanel.add(createDefinitionPanel(), c);// first row

		c.gridy += 11;
		c.weightx = 1;
		c.weighty = 0.3;
		c.fill = GridBagConstraints.BOTH;
		mainPanel.add(createFollowupActionPanel(), c);// second row

		c.gridy++;
		c.weightx = 1;
		c.weighty = 0.3;
		c.fill = GridBagConstraints.BOTH;
		mainPanel.add(createContainerPanel(), c);// third row

		c.gridy++;
		c.weightx = 1; // use all available horizontal space
		c.weighty = 0.3;
		c.fill = GridBagConstraints.BOTH;
		mainPanel.add(createDeliveryTrxPanel(), c);
		
		setLayout(new GridBagLayout());
		add(pane, c);
	}

	/**
	 * Called by the document listener on every edit of the short text, long text or transaction
	 * field, and copies all of them plus the expiration into the current file's definition. An
	 * empty expiration field leaves the stored expiration unchanged. Any exception from a setter
	 * or from parseInt shows the expiration type error dialog, and the setters after the failing
	 * one are skipped for that edit.
	 */
	private void updateSelectedAttribute() {
		AlertDefinitionInfo alertInfo = (AlertDefinitionInfo) FileHolder
				.getInstance().getCurrentFile();
		AlertDefinition definition = alertInfo.getAlertDefinition();

		try {
			definition.setShortText(shortTextField.getText());
			definition.setLongText(longTextArea.getText());
			if (!("".equals(expirationField.getText()))) {
				definition.setExpiration(Integer.parseInt(expirationField
						.getText()));
			}
			definition.setDeliveryTransaction(transaction.getText());
		} catch (Exception e) {
			WorkbenchOptionPane.showErrorDialog(actionTable,
					LOCALIZER.getError("EXPIRATION_TYPE_ERROR"));
		}

		if (alertInfo != null) {
			alertInfo.setHasChanges(true);
		}

	}

	/**
	 * One listener instance serves three documents. The expiration field gets no listener, because
	 * NumericFilter updates the definition itself on each insert, replace and remove. The cast
	 * requires the expiration field's document to be an AbstractDocument.
	 */
	public void setupListeners() {
		DocumentListener docListener = new AlertGeneralDocumentListener();
		shortTextField.getDocument().addDocumentListener(docListener);
		longTextArea.getDocument().addDocumentListener(docListener);
		((AbstractDocument) expirationField.getDocument())
				.setDocumentFilter(new NumericFilter());
		transaction.getDocument().addDocumentListener(docListener);

	}

	/**
	 * Handles the add, update and delete buttons of both tables and the configure button. Every
	 * table change is made to the table model and to the matching definition map together.
	 * Branches that return after a duplicate or invalid URL error skip the final trackFileChanges;
	 * all other branches reach it, including those that only showed an error.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		boolean isURLValid = false; // to check if URL is valid

		if (e.getSource() == addActionButton) {

			// Name checks run in order: not empty, at most 20 characters, then no case-insensitive
			// match with an existing row. The trimmed field text is compared with the names held
			// in the table.
			if (StringUtil.isNullOrEmpty(followUpNameField.getText())) {
				WorkbenchOptionPane.showErrorDialog(actionTable,
						LOCALIZER.getError("NAME_CANNOT_BE_BLANK"));
			} else if (followUpNameField.getText().length() > 20) {
				WorkbenchOptionPane.showErrorDialog(actionTable,
						LOCALIZER.getError("NAME_FIELD_LIMIT"));
			} else {
				for (int i = 0; i < actionTableModel.getRowCount(); i++) {
					if (followUpNameField.getText().trim()
							.equalsIgnoreCase(
									(String) actionTableModel.getValueAt(i,
											NAME_COLUMN_INDEX))) {
						WorkbenchOptionPane.showErrorDialog(actionTable,
								LOCALIZER.getError("DUPLICATE_NOT_ALLOWED"));
						return;
					}
				}
				try {
					if (!StringUtil.isNullOrEmpty(followUpURLField.getText())) {
						if (followUpURLField.getText().startsWith("web://"))
							isURLValid = true;
						else
							new URL(followUpURLField.getText());
					}
				} catch (MalformedURLException me) {
					WorkbenchOptionPane.showErrorDialog(actionTable,
							LOCALIZER.getError("INVALID_URL"));
					return;
				}

				// The table row keeps the name and URL exactly as typed, while the map entry is
				// keyed and valued with trimmed text.
				actionTableModel.addRow(new Object[] {
						followUpNameField.getText(),
						"<html><a href = \"" + followUpURLField.getText()
								+ "\">" + followUpURLField.getText()
								+ "</a></html>" });
				definition.getFollowUpActions().put(
						followUpNameField.getText().trim(),
						followUpURLField.getText().trim());
				followUpNameField.setText("");
				followUpURLField.setText("");
			}

		} else if (e.getSource() == updateActionButton) {

			if (StringUtil.isNullOrEmpty(followUpNameField.getText())) {
				WorkbenchOptionPane.showErrorDialog(actionTable,
						LOCALIZER.getError("NAME_CANNOT_BE_BLANK"));
			} else if (actionTable.getSelectedRow() < 0) {
				WorkbenchOptionPane.showMessageDialog(actionTable,
						LOCALIZER.getError("ROW_SELECTION"));
			} else if (followUpNameField.getText().length() > 20) {
				WorkbenchOptionPane.showErrorDialog(actionTable,
						LOCALIZER.getError("NAME_FIELD_LIMIT"));
			} else {
				// The selected row is left out of the duplicate check, so updating a row without
				// renaming it is accepted. For example, renaming Help to HELP on the same row
				// passes.
				for (int i = 0; i < actionTableModel.getRowCount(); i++) {
					if ((followUpNameField.getText()
							.equalsIgnoreCase((String) actionTableModel
									.getValueAt(i, NAME_COLUMN_INDEX)) && actionTable
							.getSelectedRow() != i)) {
						WorkbenchOptionPane.showErrorDialog(actionTable,
								LOCALIZER.getError("DUPLICATE_NOT_ALLOWED"));
						return;
					}
				}
				try {
					if (!StringUtil.isNullOrEmpty(followUpURLField.getText())) {
						if (followUpURLField.getText().startsWith("web://"))
							isURLValid = true;
						else
							new URL(followUpURLField.getText());
					}
				} catch (MalformedURLException me) {
					WorkbenchOptionPane.showErrorDialog(actionTable,
							LOCALIZER.getError("INVALID_URL"));
					return;
				}

				// The old entry is removed under the name shown in the selected row before the new
				// one is put, so a rename does not leave the old key behind. The row is then
				// removed and reinserted at the same index, which keeps the table order.
				int selectedRow = actionTable.getSelectedRow();
				String deleteKey = actionTableModel
						.getValueAt(selectedRow, NAME_COLUMN_INDEX).toString();

				definition.getFollowUpActions().remove(deleteKey);
				definition.getFollowUpActions().put(
						followUpNameField.getText().trim(),
						followUpURLField.getText().trim());

				actionTableModel.removeRow(actionTable.getSelectedRow());
				actionTableModel.insertRow(
						selectedRow,
						new Object[] {
								followUpNameField.getText(),
								"<html><a href = \""
										+ followUpURLField.getText() + "\">"
										+ followUpURLField.getText()
										+ "</a></html>" });
				followUpNameField.setText("");
				followUpURLField.setText("");
			}

		} else if (e.getSource() == deleteActionButton) {

			// The name is read from the selected row before removeRow runs, because removing the
			// row changes the selection.
			if (actionTable.getSelectedRow() >= 0) {
				definition.getFollowUpActions().remove(
						actionTable.getValueAt(actionTable.getSelectedRow(),
								NAME_COLUMN_INDEX));
				actionTableModel.removeRow(actionTable.getSelectedRow());
				followUpNameField.setText("");
				followUpURLField.setText("");
			} else if (actionTable.getSelectedRow() < 0) {
				WorkbenchOptionPane.showMessageDialog(actionTable,
						LOCALIZER.getError("ROW_SELECTION"));
			}
		} else if (e.getSource() == addPropertyButton) {

			// Container properties also limit the value to 50 characters; the null test guards the
			// length call.
			if (StringUtil.isNullOrEmpty(containerNameField.getText())) {
				WorkbenchOptionPane.showErrorDialog(containerTable,
						LOCALIZER.getError("NAME_CANNOT_BE_BLANK"));
			} else if (containerNameField.getText().length() > 20) {
				WorkbenchOptionPane.showErrorDialog(containerTable,
						LOCALIZER.getError("NAME_FIELD_LIMIT"));
			} else if (containerValueField.getText() != null
					&& containerValueField.getText().length() > 50) {
				WorkbenchOptionPane.showErrorDialog(containerTable,
						LOCALIZER.getError("VALUE_FIELD_LIMIT"));
			} else {
				// Unlike the follow-up add, this duplicate check compares the name as typed,
				// without trimming.
				for (int i = 0; i < containerTableModel.getRowCount(); i++) {
					if (containerNameField.getText().equalsIgnoreCase(
							(String) containerTableModel.getValueAt(i,
									NAME_COLUMN_INDEX))) {
						WorkbenchOptionPane.showErrorDialog(containerTable,
								LOCALIZER.getError("DUPLICATE_NOT_ALLOWED"));
						return;
					}
				}

				containerTableModel.addRow(new Object[] {
						containerNameField.getText(),
						containerValueField.getText() });
				definition
						.getContainerProperties()
						.put(containerNameField.getText().trim(),
								containerValueField.getText().trim());
				containerNameField.setText("");
				containerValueField.setText("");
			}

		} else if (e.getSource() == updatePropertyButton) {

			if (StringUtil.isNullOrEmpty(containerNameField.getText())) {
				WorkbenchOptionPane.showErrorDialog(containerTable,
						LOCALIZER.getError("NAME_CANNOT_BE_BLANK"));
			} else if (containerTable.getSelectedRow() < 0) {
				WorkbenchOptionPane.showMessageDialog(containerTable,
						LOCALIZER.getError("ROW_SELECTION"));
			} else if (containerNameField.getText().length() > 20) {
				WorkbenchOptionPane.showErrorDialog(containerTable,
						LOCALIZER.getError("NAME_FIELD_LIMIT"));
			} else if (containerValueField.getText() != null
					&& containerValueField.getText().length() > 50) {
				WorkbenchOptionPane.showErrorDialog(containerTable,
						LOCALIZER.getError("VALUE_FIELD_LIMIT"));
			} else {
				// Same duplicate rule as the follow-up update: the selected row itself is skipped,
				// so an unchanged or case-changed name passes.
				for (int i = 0; i < containerTableModel.getRowCount(); i++) {
					if ((containerNameField.getText().equalsIgnoreCase(
							(String) containerTableModel.getValueAt(i,
									NAME_COLUMN_INDEX)))
							&& (containerTable.getSelectedRow() != i)) {
						WorkbenchOptionPane.showErrorDialog(containerTable,
								LOCALIZER.getError("DUPLICATE_NOT_ALLOWED"));
						return;
					}
				}

				// Removes the old key before putting the new entry and reinserts the row at the
				// same index, as the follow-up update does.
				int selectedRow = containerTable.getSelectedRow();
				String deleteKey = containerTableModel
						.getValueAt(selectedRow, NAME_COLUMN_INDEX).toString();

				definition.getContainerProperties().remove(deleteKey);
				definition
						.getContainerProperties()
						.put(containerNameField.getText().trim(),
								containerValueField.getText().trim());

				containerTableModel.removeRow(containerTable.getSelectedRow());
				containerTableModel.insertRow(selectedRow, new Object[] {
						containerNameField.getText(),
						containerValueField.getText() });
				containerNameField.setText("");
				containerValueField.setText("");
			}

		} else if (e.getSource() == deletePropertyButton) {

			// The key is read from the selected row before the row is removed, for the same reason
			// as in the follow-up delete.
			if (containerTable.getSelectedRow() > -1) {
				definition.getContainerProperties().remove(
						containerTable.getValueAt(containerTable
								.getSelectedRow(), NAME_COLUMN_INDEX));
				containerTableModel.removeRow(containerTable.getSelectedRow());
				containerNameField.setText("");
				containerValueField.setText("");
			} else if (containerTable.getSelectedRow() < 0) {
				WorkbenchOptionPane.showMessageDialog(containerTable,
						LOCALIZER.getError("ROW_SELECTION"));
			}

		} else if (e.getSource() == browseTrx) {

			// The dialog is given the definition. After OK, the field is refreshed from the
			// definition's delivery transaction. Because the field carries the document listener,
			// this setText also runs updateSelectedAttribute.
			DeliveryTransactionContextDialog dialog = new DeliveryTransactionContextDialog(
					definition);
			dialog.show();
			if (dialog.wasOKPressed()) {
				String selectedTransaction = definition.getDeliveryTransaction();
				transaction.setText(selectedTransaction);
			}

		}

		trackFileChanges();

	}

	/**
	 * Sends every document event to updateSelectedAttribute, which rereads all the fields, so the
	 * event itself is never inspected.
	 */
	public class AlertGeneralDocumentListener implements DocumentListener {

		private void update(DocumentEvent e) {
			updateSelectedAttribute();
		}

		public void changedUpdate(DocumentEvent e) {
			update(e);
		}

		public void insertUpdate(DocumentEvent e) {
			update(e);
		}

		public void removeUpdate(DocumentEvent e) {
			update(e);
		}

	}

	/**
	 * A mouse listener shared by each table and its scroll pane. source is 1 for the follow-up
	 * menu and 2 for the container menu; any other value shows nothing.
	 */
	private class MouseAdapter implements MouseListener {

		int source = 0;

		public MouseAdapter(int source) {
			this.source = source;
		}

		/**
		 * On some platforms the popup trigger comes on press and on others on release, so both
		 * handlers check it.
		 */
		public void mousePressed(MouseEvent ev) {
			if (ev.isPopupTrigger()) {
				maybeShowPopup(ev);
			}

		}

		public void mouseReleased(MouseEvent ev) {

			if (ev.isPopupTrigger()) {
				maybeShowPopup(ev);
			}

		}

		public void mouseClicked(MouseEvent ev) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		private void maybeShowPopup(MouseEvent e) {

			// Focus moves to the panel before the menu is shown.
			AlertGeneralPanel.this.requestFocus();

			if (e.isPopupTrigger()) {
				switch (source) {
				case (1): {
					AlertGeneralPanel.this.requestFocus();
					actionTableMenu.setSelectRow(true);
					actionTableMenu.show(e.getComponent(), e.getX(), e.getY());
					break;
				}
				case (2): {
					AlertGeneralPanel.this.requestFocus();
					containerTableMenu.setSelectRow(true);
					containerTableMenu.show(e.getComponent(), e.getX(), e
							.getY());
					break;
				}
				default:
					break;

				}
			}
		}

	}

	/**
	 * Appends Low, Medium and High in that order. It is called once, from the constructor; a
	 * second call would add each name again.
	 */
	private void populateSeverity() {

		for (int i = 0; i < severityValues.length; i++) {
			severity.addItem(severityValues[i]);
		}

	}

	/**
	 * Uses the same layout as the container panel: the label and scrolled follow-up table in the
	 * first row, then an inner panel with the name and URL fields and the buttons. The URL field
	 * is labelled with the XFLD_VALUE key, and the scroll pane gets a mouse adapter with code 1.
	 */
	private JPanel createFollowupActionPanel() {

		JPanel actionPanel = new GroupPanel(new GridBagLayout());
		actionPanel.setBorder(BorderFactory.createTitledBorder(LOCALIZER
				.getLabel("XFLD_FOLLOWUP_ACTIONS")));

		GridBagConstraints c = new GridBagConstraints();
		// Row 0
		c.gridx = 0;
		c.gridy = 0;
		c.insets = ParameterPanel.parameterPanelInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;

		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.weightx = 0.1;
		actionPanel.add(
				LOCALIZER.getJLabel("XFLD_FOLLOWUP_ACTIONS", containerTable), c);

		c.gridx++;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;

		actionTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		JScrollPane actionTablePane = new JScrollPane(actionTable);
		actionTablePane.setName("followup");
		actionTablePane.setPreferredSize(new Dimension(400, 120));
		actionTablePane.addMouseListener(new MouseAdapter(1));

		actionPanel.add(actionTablePane, c);

		c.gridy += 11;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.1;

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.insets = ParameterPanel.parameterPanelInsets;
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;

		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;
		constraints.weightx = 0.1;

		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new GridBagLayout());

		innerPanel.add(
				Workbench.getLocalizer().getJLabel("XFLD_NAME",
						followUpNameField), constraints);
		constraints.gridx = c.gridx + 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.4;
		innerPanel.add(followUpNameField, constraints);

		constraints.gridx = 0;
		constraints.gridy++;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.1;
		innerPanel.add(LOCALIZER.getJLabel("XFLD_VALUE", followUpURLField),
				constraints);
		constraints.gridx = c.gridx + 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.4;
		innerPanel.add(followUpURLField, constraints);

		constraints.gridx = 0;
		constraints.gridy++;
		constraints.gridwidth = 3;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.1;
		JPanel actionSubpanel = new JPanel();
		actionSubpanel.add(addActionButton);
		actionSubpanel.add(updateActionButton);
		actionSubpanel.add(deleteActionButton);
		innerPanel.add(actionSubpanel, constraints);
		actionPanel.add(innerPanel, c);

		return actionPanel;
	}

	/**
	 * Returns the live table object. Changes made through it show in this panel but are not copied
	 * into the definition maps.
	 */
	public WorkbenchTable getActionTable() {
		return actionTable;
	}

	public WorkbenchTable getContainerTable() {
		return containerTable;
	}
	/**
	 * Returns the live model. Rows added or removed through it bypass the definition map updates
	 * done in actionPerformed.
	 */
	public DefaultTableModel getActionTableModel(){
		return actionTableModel;
	}
	public DefaultTableModel getContainerTableModel(){
		return containerTableModel;
	}
	
	/**
	 * Keeps the expiration field to digits and writes each accepted change into the definition as
	 * an int. alertInfo is taken from FileHolder once, when setupListeners creates the filter.
	 */
	public class NumericFilter extends DocumentFilter {

		/**
		 * Read when the filter is constructed, so later changes of the current file are not seen
		 * here.
		 */
		AlertDefinitionInfo alertInfo = (AlertDefinitionInfo) FileHolder
				.getInstance().getCurrentFile();

		/**
		 * Builds the text as it would be after the insert, and drops the insert without any
		 * message if that text is not all digits.
		 */
		public void insertString(FilterBypass fb, int offset, String text,
				AttributeSet attr) throws BadLocationException {
			StringBuilder sb = new StringBuilder();
			sb.append(fb.getDocument().getText(0,
					fb.getDocument().getLength()));
			sb.insert(offset, text);
			if (!containsOnlyNumbers(sb.toString()))
				return;
			fb.insertString(offset, text, attr);
			definition.setExpiration(Integer.parseInt(text));
			if (alertInfo != null) {
				alertInfo.setHasChanges(true);
			}
		}

		/**
		 * Typing into a text field arrives here. Example: with the field at 12, typing 3 at the
		 * end gives 123, which is stored. Typing a gives 12a, which fails, so an error dialog is
		 * shown and the field is reset to 0.
		 */
		public void replace(FilterBypass fb, int offset, int length,
				String text, AttributeSet attr) throws BadLocationException {
			StringBuilder sb = new StringBuilder();
			sb.append(fb.getDocument().getText(0,
					fb.getDocument().getLength()));
			sb.replace(offset, offset + length, text);

			if (!containsOnlyNumbers(sb.toString())) {

				WorkbenchOptionPane.showErrorDialog(actionTable,
						LOCALIZER.getError("EXPIRATION_TYPE_ERROR"));
				// Calls through the FilterBypass skip this filter, so resetting to 0 does not
				// re-enter replace.
				fb.remove(0, fb.getDocument().getLength());
				fb.replace(0, 0, "0", attr);
			} else {
				fb.replace(offset, length, text, attr);
				definition.setExpiration(Integer.parseInt(sb.toString()));
				if (alertInfo != null) {
					alertInfo.setHasChanges(true);
				}
			}
		}

		/**
		 * After the removal, the whole remaining text is parsed. Deleting the 5 of 45 stores 4.
		 * Clearing the field leaves empty text, whose NumberFormatException is ignored, so the
		 * definition keeps its last value.
		 */
		public void remove(FilterBypass fb, int offset, int length)
				throws BadLocationException {
			super.remove(fb, offset, length);
			StringBuilder sb = new StringBuilder();
			sb.append(fb.getDocument().getText(0,
					fb.getDocument().getLength()));
			try {
				definition.setExpiration(Integer.parseInt(sb.toString()));
				if (alertInfo != null) {
					alertInfo.setHasChanges(true);
				}
			} catch (NumberFormatException e) {
			}
		}

		/**
		 * matches needs the whole text to be one or more ASCII digits, so empty text, signs,
		 * spaces and decimal points all fail. The pattern is compiled again on each call.
		 */
		public boolean containsOnlyNumbers(String text) {

			// check if all text is numeric
			Pattern pattern = Pattern.compile("[0-9]+");
			Matcher matcher = pattern.matcher(text);
			return matcher.matches();
		}

	}

}
