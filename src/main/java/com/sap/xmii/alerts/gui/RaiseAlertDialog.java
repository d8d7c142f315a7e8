/*
 * Provides the configuration dialog for an action that raises an alert. The user picks an alert
 * definition path, either typed or through the browse dialog, sets a severity and a raise-always
 * flag, and keeps two name/value tables: follow-up actions (name and URL) and container properties
 * (name and value). load() builds the layout and fills the widgets from the action configuration's
 * static inputs, and saveData() writes them back, turning each table into a map. The alert
 * definition read from the catalog is cached in def, and names that the definition itself supplies
 * get their rename and delete controls restricted. The default constructor creates the widgets,
 * which load and layoutMainPanel depend on.
 */
package com.sap.xmii.alerts.gui;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.GroupPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.NoHTMLTableCellRenderer;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchCheckBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchComboBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.alerts.core.AlertDefinition;
import com.sap.xmii.alerts.utils.AlertSeverity;
import com.sap.xmii.alerts.utils.AlertUtilities;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.mdo.gui.NameValueDialog;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.editors.shared.components.AddEditDeleteButtonPanel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;

public class RaiseAlertDialog extends BaseConfigurationDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Set in both constructors and used for every label and error text in the dialog.
	 */
	private Localizer localizer;

	private WorkbenchTextField alertPath;
	private JButton browseAlertButton;
	private WorkbenchTable actionTable;
	/**
	 * Rows are {name, URL}. It is built in createLayoutObjects and read back by convertToMap in
	 * saveData.
	 */
	private DefaultTableModel actionTableModel = null;
	private AddEditDeleteButtonPanel actionButtons;
	private WorkbenchTable containerTable;
	private DefaultTableModel containerTableModel = null;
	private AddEditDeleteButtonPanel containerButtons;
	private WorkbenchCheckBox raiseAlways;
	private WorkbenchComboBox severity;

	/**
	 * Header labels for the columns. They are passed again to setDataVector because that call
	 * replaces the column identifiers along with the data.
	 */
	private final Object[] actionTableColumns = { Workbench.getLocalizer().getLabel("XCOL_NAME"),
			Workbench.getLocalizer().getLabel("XCOL_URL") };

	private final Object[] containerTableColumns = { Workbench.getLocalizer().getLabel("XCOL_NAME"),
	Workbench.getLocalizer().getLabel("XCOL_VALUE") };

	/**
	 * Items are added to the combo box in this order, so index 0 is the value that clearConfigdata
	 * selects when it resets the form.
	 */
	private final String[] severityValues = { "Low", "Medium", "High" };

	private static final int NAME_COLUMN_INDEX = 0;
	/**
	 * Both second-column constants are 1, so convertToMap can read either table through
	 * URL_COLUMN_INDEX.
	 */
	private static final int URL_COLUMN_INDEX = 1;
	private static final int VALUE_COLUMN_INDEX = 1;
	/**
	 * Cached definition for the current path. It stays null until browse, an add, or the first
	 * table selection loads it, and each getAlertDefinition call replaces it.
	 */
	private AlertDefinition def = null;

	/**
	 * Only this constructor creates the widgets and fills the severity list, so load can run
	 * directly after it.
	 */
	public RaiseAlertDialog() {
		super(800, 700, "XTIT_ALERT_CONFIG");
		localizer = Workbench.getLocalizer();

		createLayoutObjects();

		populateSeverity();
	}

	/**
	 * This constructor leaves every widget field null and the severity list empty, so
	 * createLayoutObjects and populateSeverity must run before load or layoutMainPanel.
	 */
	public RaiseAlertDialog(int initialWidth, int initialHeight, String title) {
		super(initialWidth, initialHeight, title);

		localizer = Workbench.getLocalizer();
	}

	/**
	 * The panels are laid out first, then filled from the static inputs. Any exception, including
	 * a missing input, is logged, and the widgets not yet set keep their current state.
	 */
	protected void load() {
		layoutMainPanel();
		IActionConfiguration config;

		try {
			config = getConfiguration();
			// The path is set before the tables are filled. A path change that removes text fires
			// clearConfigdata, which empties both tables, so filling them first would lose the
			// data.
			alertPath.setText(config.getStaticInput("AlertPath").stringValue());
			raiseAlways.setSelected(config.getStaticInput("RaiseAlways").booleanValue());
			populateTables(config);
			// The stored severity is compared to each AlertSeverity name without regard to case.
			// For example, a stored "high" selects the HIGH name. Any other text falls through to
			// the definition's severity.
			if (config.getStaticInput("Severity").stringValue().equalsIgnoreCase(AlertSeverity.LOW.getName())) {
				severity.setSelectedItem(AlertSeverity.LOW.getName());
			} else if (config.getStaticInput("Severity").stringValue().equalsIgnoreCase(AlertSeverity.MEDIUM.getName())) {
				severity.setSelectedItem(AlertSeverity.MEDIUM.getName());
			} else if (config.getStaticInput("Severity").stringValue().equalsIgnoreCase(AlertSeverity.HIGH.getName())) {
				severity.setSelectedItem(AlertSeverity.HIGH.getName());
			} else {
				// This branch reads def, which is only set when a definition has been loaded. If
				// it has not, the dereference throws and the catch below logs it.
				severity.setSelectedItem(AlertSeverity.getEnumValue(def.getSeverity()).getName());
			}
		} catch (Exception e) {
			ConsoleLogger.error("Unable to load transaction data", e);
		}
	}

	/**
	 * Each static input is replaced in turn. If a conversion fails, the error is logged, and
	 * inputs set before the failure keep their new values.
	 */
	protected void saveData() {

		IActionConfiguration config = getConfiguration();
		try {
			config.setStaticInput("AlertPath", new VariantData(String.valueOf(alertPath.getText())));
			// Both tables are stored as name-to-value maps. An empty table is stored as an empty
			// map.
			config.setStaticInput("FollowupActions", new VariantData(convertToMap(actionTableModel)));
			config.setStaticInput("ContainerProperties", new VariantData(convertToMap(containerTableModel)));
			config.setStaticInput("RaiseAlways", new VariantData(Boolean.valueOf(raiseAlways.isSelected())));
			config.setStaticInput("Severity", new VariantData(String.valueOf(severity.getSelectedItem())));
		} catch (DataConversionException ex) {
			ConsoleLogger.error("Incompatiable datatype conversion", ex);
		}

	}

	/**
	 * Builds every widget and wires its listener. It must run before layoutMainPanel, which only
	 * places these objects.
	 */
	protected void createLayoutObjects() {
		alertPath = new WorkbenchTextField(40);
		// Any edit enables both button panels when the path is non-empty and disables them when it
		// is empty. Removing text also resets the tables, the flag and the severity, because those
		// belong to the old alert. For example, deleting one character from the path clears both
		// tables.
		alertPath.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				updateButtonStatus(!StringUtil.isNullOrEmpty(alertPath.getText()));
				clearConfigdata();
			}

			public void insertUpdate(DocumentEvent e) {
				updateButtonStatus(!StringUtil.isNullOrEmpty(alertPath.getText()));
			}

			public void changedUpdate(DocumentEvent e) {
				updateButtonStatus(!StringUtil.isNullOrEmpty(alertPath.getText()));
			}
		});
		browseAlertButton = new JButton(localizer.getLabel("XBUT_BROWSE"));
		browseAlertButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The result is read after show returns. The current path text is passed so the
				// selection dialog can start from it.
				AlertSelectionDialog dialog = new AlertSelectionDialog(WorkbenchFrame.getInstance(), alertPath.getText(), true);

				dialog.show();

				if (dialog.wasOKPressed()) {
					String selectedTransaction = dialog.getSelectedFullPath();
					// The text is set before the definition loads because getAlertDefinition reads
					// the path from alertPath. Replacing existing text also fires the remove
					// event, which clears the old tables first.
					alertPath.setText(selectedTransaction);

					try {
						def = getAlertDefinition();
						// A table is only replaced when the definition supplies a map for it.
						// Otherwise that table is left as it is.
						if (def.getFollowUpActions() != null) {
							actionTableModel.setDataVector(setData(def.getFollowUpActions()), actionTableColumns);
						}
						if (def.getContainerProperties() != null) {
							containerTableModel.setDataVector(setData(def.getContainerProperties()), containerTableColumns);
						}

						severity.setSelectedItem(AlertSeverity.getEnumValue(def.getSeverity()).getName());
					} catch (Exception ex) {
						// Any failure here, including one from getAlertDefinition, shows the same
						// fixed message.
						WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), "Error loading Alert Details");
					}
				}
			}

		});
		// No cell can be edited in place, so rows change only through the add, edit and delete
		// buttons.
		actionTableModel = new DefaultTableModel() {
			@SuppressWarnings("rawtypes")
			public Class getColumnClass(int columnIndex) {
				return JTextField.class;
			}

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		actionTableModel.setColumnIdentifiers(actionTableColumns);
		actionTable = new WorkbenchTable(actionTableModel);
		// Both columns get an explicit renderer, so the column class returned above does not
		// select the renderer for them.
		actionTable.getColumnModel().getColumn(NAME_COLUMN_INDEX).setCellRenderer(new NoHTMLTableCellRenderer(NAME_COLUMN_INDEX));
		actionTable.getColumnModel().getColumn(URL_COLUMN_INDEX).setCellRenderer(new NoHTMLTableCellRenderer(URL_COLUMN_INDEX));
		actionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		actionTable.getTableHeader().setVisible(true);
		actionTable.getTableHeader().setReorderingAllowed(false);
		actionTable.setBackground(Color.WHITE);
		actionTable.setName("followup"); //$NON-NLS-1$
		actionTable.setEnabled(true);
		// Copy, cut, paste and the delete menu items are turned off for the same reason: rows
		// change only through the button panel.
		actionTable.setAllowCopy(false);
		actionTable.setAllowCut(false);
		actionTable.setAllowPaste(false);
		actionTable.setDeleteItemsVisible(false);
		// On each selection, def is loaded if needed. Then the definition's follow-up entries are
		// walked for the selected name, ignoring case. A match disables delete and stops the loop.
		// Each non-matching entry visited before it enables edit and delete. For example, with
		// keys {A, B} visited in that order, selecting "B" first enables both buttons and then
		// disables delete, while selecting "C" enables both. Nothing changes when the definition
		// has no such map.
		actionTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				try {
					if (def == null) {
						try {
							def = getAlertDefinition();
						} catch (Exception ex) {
							// The rethrown exception reaches the outer catch, whose dialog shows
							// "Error loading Alert Details".
							throw ex;
						}
					}
					int selectedIdx = actionTable.getSelectedRow();
					// getSelectedRow returns -1 when the selection is cleared, for example after a
					// row is removed.
					if (selectedIdx > -1) {
						String name = actionTableModel.getValueAt(selectedIdx, NAME_COLUMN_INDEX).toString();
						if (def.getFollowUpActions() != null) {
							for (Map.Entry<String, String> entry : def.getFollowUpActions().entrySet()) {
								if (name.equalsIgnoreCase(entry.getKey())) {
									actionButtons.setDeleteButtonEnabled(false);
									break;
								} else {
									actionButtons.setEditButtonEnabled(true);
									actionButtons.setDeleteButtonEnabled(true);
								}
							}
						}

					}

				} catch (Exception excep) {
					WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), excep.getMessage());
				}
			}
		});
		// Same rules as the follow-up model: every cell is read-only and is changed only through
		// the buttons.
		containerTableModel = new DefaultTableModel() {
			@SuppressWarnings("rawtypes")
			public Class getColumnClass(int columnIndex) {
				return JTextField.class;
			}

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		containerTableModel.setColumnIdentifiers(containerTableColumns);
		containerTable = new WorkbenchTable(containerTableModel);
		containerTable.getColumnModel().getColumn(NAME_COLUMN_INDEX).setCellRenderer(new NoHTMLTableCellRenderer(NAME_COLUMN_INDEX));
		// The index constant here is 1, which is the second (value) column of this table.
		containerTable.getColumnModel().getColumn(URL_COLUMN_INDEX).setCellRenderer(new NoHTMLTableCellRenderer(URL_COLUMN_INDEX));
		containerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		containerTable.getTableHeader().setVisible(true);
		containerTable.setName("container"); //$NON-NLS-1$
		containerTable.setAllowCopy(false);
		containerTable.setAllowCut(false);
		containerTable.setAllowPaste(false);
		containerTable.setDeleteItemsVisible(false);
		// Works the same way as the follow-up selection listener, but checks the definition's
		// container properties.
		containerTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				try {
					if (def == null) {
						try {
							def = getAlertDefinition();
						} catch (Exception ex) {
							throw ex;
						}
					}
					int selectedIdx = containerTable.getSelectedRow();
					if (selectedIdx > -1) {
						String name = containerTableModel.getValueAt(selectedIdx, NAME_COLUMN_INDEX).toString();
						if (def.getContainerProperties() != null) {
							for (Map.Entry<String, String> entry : def.getContainerProperties().entrySet()) {
								if (name.equalsIgnoreCase(entry.getKey())) {
									containerButtons.setDeleteButtonEnabled(false);
									break;
								} else {
									containerButtons.setEditButtonEnabled(true);
									containerButtons.setDeleteButtonEnabled(true);
								}
							}
						}

					}

				} catch (Exception excep) {
					WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), excep.getMessage());
				}
			}
		});
		actionButtons = new AddEditDeleteButtonPanel(new ActionListener() {
			@SuppressWarnings("unused")
			public void actionPerformed(ActionEvent e) {
				// These only hold the outcome. The real check is whether the URL constructor
				// throws.
				boolean isURLValid = false;
				URL validateURL;
				// event ids: 100 = add, 102 = edit, 101 = delete
				if (e.getID() == 100) {
					boolean isDuplicate = false;

					NameValueDialog dialog = new NameValueDialog(WorkbenchFrame.getInstance());

					dialog.show();

					if (dialog.bWasOKPressed) {
						try {
							def = getAlertDefinition();
							if (!StringUtil.isNullOrEmpty(dialog.getName())) {
								// The length is counted before trimming, so " abc " counts as 5
								// characters.
								if (dialog.getName().length() > 20) {
									WorkbenchOptionPane.showErrorDialog(actionButtons, localizer.getError("NAME_FIELD_LIMIT"));
									return;
								}
								try {
									if (!StringUtil.isNullOrEmpty(dialog.getValue())) {
										if (dialog.getValue().startsWith("web://")) {
											isURLValid = true;
										} else {
											validateURL = new URL(dialog.getValue());
										}
									}
								} catch (MalformedURLException me) {
									WorkbenchOptionPane.showErrorDialog(actionTable, localizer.getError("INVALID_URL"));
									return;
								}

								if (actionTableModel.getRowCount() != 0) {
									for (int i = 0; i < actionTableModel.getRowCount(); i++) {
										// Stored names are already trimmed. The dialog name is
										// compared untrimmed.
										if ((actionTableModel.getValueAt(i, NAME_COLUMN_INDEX).toString().trim())
												.equalsIgnoreCase(dialog.getName())) {
											WorkbenchOptionPane.showErrorDialog(actionTable, localizer.getError("DUPLICATE_NOT_ALLOWED"));

											isDuplicate = true;
											break;
										}
									}
									if (isDuplicate == false) {
										actionTableModel.addRow(new Object[] { dialog.getName().trim(), dialog.getValue().trim() });
									}

								} else {
									actionTableModel.addRow(new Object[] { dialog.getName().trim(), dialog.getValue().trim() });
								}

							} else {
								WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
										localizer.getError("NAME_CANNOT_BE_BLANK"));
							}

						} catch (Exception ex) {
							WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex.getMessage());
						}

					}
				} else if (e.getID() == 102) {

					int selectedIndex = -1;
					boolean isDuplicate = false;
					// Edit needs a selected row. It uses the cached def without reloading it.
					selectedIndex = actionTable.getSelectedRow();
					if (selectedIndex > -1) {
						NameValueDialog dialog = new NameValueDialog(WorkbenchFrame.getInstance());
						String urlKey = actionTableModel.getValueAt(selectedIndex, NAME_COLUMN_INDEX).toString();
						dialog.setName(urlKey);
						// containsKey is case-sensitive, so only an exact match with a definition
						// key locks the name field.
						if (def.getFollowUpActions() != null && def.getFollowUpActions().containsKey(urlKey)) {
							dialog.setNameEnabled(false);
						}
						dialog.setValue(actionTableModel.getValueAt(selectedIndex, URL_COLUMN_INDEX).toString());
						dialog.show();
						if (dialog.bWasOKPressed) {
							if (!StringUtil.isNullOrEmpty(dialog.getName())) {
								if (dialog.getName().length() > 20) {
									WorkbenchOptionPane.showErrorDialog(actionButtons, localizer.getError("NAME_FIELD_LIMIT"));
									return;
								}
								try {
									if (!StringUtil.isNullOrEmpty(dialog.getValue())) {
										if (dialog.getValue().startsWith("web://")) {
											isURLValid = true;
										} else {
											validateURL = new URL(dialog.getValue());

										}
									}

								} catch (MalformedURLException me) {
									WorkbenchOptionPane.showErrorDialog(actionTable, localizer.getError("INVALID_URL"));
									return;
								}

								if (actionTableModel.getRowCount() !=0) {
									for (int i = 0; i < actionTableModel.getRowCount(); i++) {
										// The selected row itself is skipped, so keeping the same
										// name is not a duplicate.
										if (actionTableModel.getValueAt(i, NAME_COLUMN_INDEX).toString().trim()
												.equalsIgnoreCase(dialog.getName()) && selectedIndex != i) {
											WorkbenchOptionPane.showErrorDialog(actionTable,
													localizer.getError("DUPLICATE_NOT_ALLOWED"));
											isDuplicate = true;
											break;
										}
									}
									if (isDuplicate == false) {
										// Removing and then inserting at the same index replaces
										// the row in place and keeps its position in the table.
										actionTableModel.removeRow(selectedIndex);
										actionTableModel.insertRow(selectedIndex,
												new Object[] { dialog.getName().trim(), dialog.getValue().trim() });
									}

								} else {
									actionTableModel.removeRow(selectedIndex);
									actionTableModel.insertRow(selectedIndex,
											new Object[] { dialog.getName().trim(), dialog.getValue().trim() });
								}

							} else {
								WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
										localizer.getError("NAME_CANNOT_BE_BLANK"));
							}
						}
					} else {
						WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), localizer.getError("ROW_SELECTION"));
					}
				} else if (e.getID() == 101) {

					// Delete removes the selected row without any further check. Rows named by the
					// definition are held back only by the delete button's state.
					if (actionTable.getSelectedRow() > -1) {
						actionTableModel.removeRow(actionTable.getSelectedRow());
					} else {
						WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), localizer.getError("ROW_SELECTION"));
					}
				}
			}

		});
		// Both button panels start disabled until the path text becomes non-empty.
		actionButtons.setEnabled(false);
		// Handles the container buttons. The flow matches the follow-up handler, but there is no
		// URL check and the value is limited to 50 characters.
		containerButtons = new AddEditDeleteButtonPanel(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// event ids: 100 = add, 102 = edit, 101 = delete
				if (e.getID() == 100) {
					boolean isDuplicate = false;

					NameValueDialog dialog = new NameValueDialog(WorkbenchFrame.getInstance());

					dialog.show();

					if (dialog.bWasOKPressed) {

						if (!StringUtil.isNullOrEmpty(dialog.getName())) {

							if (dialog.getName().length() > 20) {
								// Length errors from this handler are anchored on the follow-up
								// button panel.
								WorkbenchOptionPane.showErrorDialog(actionButtons, localizer.getError("NAME_FIELD_LIMIT"));
								return;
							}
							// A null value passes this check. Only a value longer than 50
							// characters is rejected.
							if (dialog.getValue() != null && dialog.getValue().length() > 50) {
								WorkbenchOptionPane.showErrorDialog(actionButtons, localizer.getError("VALUE_FIELD_LIMIT"));
								return;
							}

							try {
								// The definition is reloaded before adding, so a bad path shows an
								// error and nothing is added.
								def = getAlertDefinition();
								if (containerTableModel.getRowCount() != 0) {
									for (int i = 0; i < containerTableModel.getRowCount(); i++) {
										if (containerTableModel.getValueAt(i, NAME_COLUMN_INDEX).toString()
												.equalsIgnoreCase(dialog.getName())) {
											WorkbenchOptionPane.showErrorDialog(containerTable,
													localizer.getError("DUPLICATE_NOT_ALLOWED"));

											isDuplicate = true;
											break;
										}
									}
									if (isDuplicate == false) {
										containerTableModel
												.addRow(new Object[] { dialog.getName().trim(), dialog.getValue().trim() });
									}

								} else {
									containerTableModel.addRow(new Object[] { dialog.getName().trim(), dialog.getValue().trim() });
								}

							} catch (Exception ex) {
								WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex.getMessage());
							}

						} else {
							WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
									localizer.getError("NAME_CANNOT_BE_BLANK"));
						}
					}

				} else if (e.getID() == 102) {
					int selectedIndex = -1;
					boolean isDuplicate = false;
					selectedIndex = containerTable.getSelectedRow();
					if (selectedIndex > -1) {
						NameValueDialog dialog = new NameValueDialog(WorkbenchFrame.getInstance());
						String propertyKey = containerTableModel.getValueAt(selectedIndex, NAME_COLUMN_INDEX).toString();
						dialog.setName(propertyKey);
						// Like the follow-up edit, this case-sensitive key match locks the name of
						// a property that the definition supplies.
						if (def.getContainerProperties() != null && def.getContainerProperties().containsKey(propertyKey)) {
							dialog.setNameEnabled(false);
						}
						dialog.setValue(containerTableModel.getValueAt(selectedIndex, VALUE_COLUMN_INDEX).toString());
						dialog.show();
						if (dialog.bWasOKPressed) {
							if (!StringUtil.isNullOrEmpty(dialog.getName())) {

								if (dialog.getName().length() > 20) {
									WorkbenchOptionPane.showErrorDialog(actionButtons, localizer.getError("NAME_FIELD_LIMIT"));
									return;
								}
								if (dialog.getValue() != null && dialog.getValue().length() > 50) {
									WorkbenchOptionPane.showErrorDialog(actionButtons, localizer.getError("VALUE_FIELD_LIMIT"));
									return;
								}
								try {
									// The reload happens after the dialog closes. If it fails, the
									// row is left unchanged.
									def = getAlertDefinition();
									if (containerTableModel.getRowCount() !=0) {
										for (int i = 0; i < containerTableModel.getRowCount(); i++) {
											if (containerTableModel.getValueAt(i, NAME_COLUMN_INDEX).toString()
													.equalsIgnoreCase(dialog.getName()) && selectedIndex != i) {
												WorkbenchOptionPane.showErrorDialog(containerTable,
														localizer.getError("DUPLICATE_NOT_ALLOWED"));
												isDuplicate = true;
												break;
											}
										}
										if (isDuplicate == false) {
											containerTableModel.removeRow(selectedIndex);
											containerTableModel.insertRow(selectedIndex,
													new Object[] { dialog.getName().trim(), dialog.getValue().trim() });
										}

									} else {
										containerTableModel.removeRow(selectedIndex);
										containerTableModel.insertRow(selectedIndex,
												new Object[] { dialog.getName().trim(), dialog.getValue().trim() });
									}
								} catch (Exception ex) {
									WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex.getMessage());
								}
							} else {
								WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
										localizer.getError("NAME_CANNOT_BE_BLANK"));
							}
						}
					} else {
						WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), localizer.getError("ROW_SELECTION"));
					}
				} else if (e.getID() == 101) {

					if (containerTable.getSelectedRow() > -1) {
						containerTableModel.removeRow(containerTable.getSelectedRow());
					} else {
						WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), localizer.getError("ROW_SELECTION"));
					}
				}
			}

		});
		containerButtons.setEnabled(false);
		raiseAlways = new WorkbenchCheckBox(localizer.getLabel("XFLD_RAISE_ALWAYS")); //$NON-NLS-1$
		severity = new WorkbenchComboBox();

	}

	/**
	 * Stacks the definition, follow-up and container panels in a scrollable panel, giving each a
	 * vertical weight of 0.3. The scroll pane takes all the extra space in the content pane, and
	 * the OK/Cancel row sits below it.
	 */
	protected void layoutMainPanel() {

		JPanel mainPanel = new JPanel(new GridBagLayout());

		JScrollPane pane = new JScrollPane(mainPanel);

		// The scroll pane takes the dialog's preferred and maximum sizes, so it fills the dialog
		// and scrolls when the content is larger.
		pane.setPreferredSize(this.getPreferredSize());

		pane.setMaximumSize(this.getMaximumSize());

		pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0.3;
		c.fill = GridBagConstraints.BOTH;
		mainPanel.add(createDefinitionPanel(), c);

		c.gridy++;
		c.weightx = 1;
		c.weighty = 0.3;
		c.fill = GridBagConstraints.BOTH;
		mainPanel.add(createActionPanel(), c);

		c.gridy++;
		c.weightx = 1;
		c.weighty = 0.3;
		c.fill = GridBagConstraints.BOTH;
		mainPanel.add(createContainerPanel(), c);

		// add the scrollable panel to the dialog
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.gridy = 0;
		d.weightx = 1;
		d.weighty = 1;
		d.fill = GridBagConstraints.BOTH;
		getContentPane().add(pane, d);

		// add the OK and Cancel panel at the bottom of the dialog, which remains
		// fixed at the bottom even when the dialog is resized
		d.gridy = 1;
		d.weighty = 0;
		d.fill = GridBagConstraints.NONE;
		d.anchor = GridBagConstraints.LINE_END;
		createOKCancelPanel(this, d);
	}

	/**
	 * Places the container table in a fixed 400x120 scroll pane, with its buttons below it.
	 */
	private Component createContainerPanel() {

		JPanel panel = new GroupPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_CONTAINER_PROPERTIES")));

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = ParameterPanel.parameterPanelInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.weightx = 0.1;
		containerTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		JScrollPane tablePane = new JScrollPane(containerTable);
		tablePane.setName("container"); //$NON-NLS-1$
		tablePane.setPreferredSize(new Dimension(400, 120));
		panel.add(tablePane, c);

		// Only the relative order of rows matters here. GridBagLayout gives empty rows no height,
		// so row 11 sits directly under row 0.
		c.gridy = c.gridy + 11;
		c.gridwidth = 2;

		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.1;
		panel.add(containerButtons, c);

		return panel;
	}

	/**
	 * Same layout as the container panel, but for the follow-up actions table and its buttons.
	 */
	private Component createActionPanel() {

		JPanel panel = new GroupPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XFLD_FOLLOWUP_ACTIONS")));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = ParameterPanel.parameterPanelInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.weightx = 0.1;
		actionTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		JScrollPane tablePane = new JScrollPane(actionTable);
		tablePane.setName("followup"); //$NON-NLS-1$
		tablePane.setPreferredSize(new Dimension(400, 120));
		panel.add(tablePane, c);

		c.gridy = c.gridy + 11;
		c.gridwidth = 2;

		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.1;
		panel.add(actionButtons, c);

		return panel;
	}

	/**
	 * Row 0 holds the path label, field and browse button. Row 1 holds the raise-always checkbox.
	 * Row 2 holds the severity label and combo box.
	 */
	private Component createDefinitionPanel() {

		JPanel panel = new GroupPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_DEFINITION")));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = ParameterPanel.parameterPanelInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.weightx = 0.1;
		panel.add(localizer.getJLabel("XGRP_DEFINITION", alertPath), c);

		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		panel.add(alertPath, c);

		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		panel.add(browseAlertButton, c);

		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		panel.add(raiseAlways, c);

		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		panel.add(localizer.getJLabel("XFLD_SEVERITY", severity), c);

		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		panel.add(severity, c);

		return panel;
	}

	/**
	 * Turns the map into an n-by-2 array in the map's iteration order. For example, {A=u1, B=u2}
	 * becomes {{A,u1},{B,u2}}. A null map gives null.
	 */
	private Object[][] setData(Map<String, String> tableData) {
		int mapSize = 0;
		Object[][] obj = (Object[][]) null;
		if (tableData != null) {
			mapSize = tableData.size();
			obj = new Object[mapSize][2];
			int i = 0;
			for (Map.Entry<String, String> entry : tableData.entrySet()) {
				obj[i][0] = entry.getKey();
				obj[i][1] = entry.getValue();
				i++;
			}
		}
		return obj;
	}

	/**
	 * Loads the catalog object of type "AlertDefinition" at the current path text, parses it,
	 * stores the result in def and returns it. Any failure is replaced with a fixed message and
	 * the cause is dropped. def keeps its previous value when the load fails.
	 */
	private AlertDefinition getAlertDefinition() throws Exception {
		try {
			Document doc = ClientCatalogUtilities.GenericLoad(WorkbenchFrame.getServiceConnection(), "AlertDefinition",
					alertPath.getText(), false);
			def = AlertUtilities.xmlToDefinition(doc);
		} catch (Exception ex) {
			throw new Exception("Error loading Alert Details");
		}
		return def;
	}

	/**
	 * Builds a HashMap from the rows, so row order is not kept, and a later row with the same name
	 * would overwrite an earlier one. A null or empty model gives an empty map.
	 */
	private Map<String, PrimitiveVariantData> convertToMap(DefaultTableModel model) {
		Map<String, PrimitiveVariantData> mapData = new HashMap<String, PrimitiveVariantData>();
		if (model != null) {
			if (model.getRowCount() > 0) {
				for (int i = 0; i < model.getRowCount(); i++) {
					mapData.put(model.getValueAt(i, NAME_COLUMN_INDEX).toString(),
							new PrimitiveVariantData(model.getValueAt(i, URL_COLUMN_INDEX).toString()));
				}
			}
		}
		return mapData;
	}

	@SuppressWarnings("rawtypes")
	protected void populateTables(IActionConfiguration config) throws DataConversionException {
		if (config.getStaticInput("FollowupActions") != null && config.getStaticInput("FollowupActions").mapValue().isEmpty() == false) {
			// Rows are removed from the last one down so the remaining indices stay valid during
			// the loop.
			for (int i = actionTableModel.getRowCount() - 1; i >= 0; i--) {
				actionTableModel.removeRow(i);
			}
			for (Map.Entry entry : config.getStaticInput("FollowupActions").mapValue().entrySet()) {
				PrimitiveVariantData value = (PrimitiveVariantData) entry.getValue();
				actionTableModel.addRow(new Object[] { entry.getKey(), value.stringValue() });

			}

		}
		if (config.getStaticInput("ContainerProperties") != null && config.getStaticInput("ContainerProperties").mapValue().isEmpty() == false) {
			for (int i = containerTableModel.getRowCount() - 1; i >= 0; i--) {
				containerTableModel.removeRow(i);
			}
			for (Map.Entry entry : config.getStaticInput("ContainerProperties").mapValue().entrySet()) {
				PrimitiveVariantData value = (PrimitiveVariantData) entry.getValue();
				containerTableModel.addRow(new Object[] { entry.getKey(), value.stringValue() });

			}

		}

	}

	/**
	 * Called once from the default constructor. Calling it again would add the three values a
	 * second time.
	 */
	private void populateSeverity() {
		for (int i = 0; i < severityValues.length; i++) {
			severity.addItem(severityValues[i]);
		}
	}

	/**
	 * Both button panels follow the same flag, which is whether the path field has text.
	 */
	private void updateButtonStatus(boolean isEnable) {
		actionButtons.setEnabled(isEnable);
		containerButtons.setEnabled(isEnable);
	}

	/**
	 * Resets the form for a new path: both tables are emptied, the flag is unchecked and the first
	 * severity is selected. The cached def is not cleared here.
	 */
	private void clearConfigdata() {
		actionTableModel.setNumRows(0);
		containerTableModel.setNumRows(0);
		raiseAlways.setSelected(false);
		severity.setSelectedIndex(0);
	}
}
