/*
 * A Swing panel for setting up a dynamic dropdown. The user picks a query template, and the panel
 * loads that query's columns into two combo boxes so one column can serve as the key and another
 * as the value. The choice is kept as JSON under "SearchCriteria" on the edited ValueHelpInfo
 * file, inside the dropdown entry for selectedColumnName. populate reads the saved query path, key
 * and value and puts the path into the text field, and RefreshThreadWorker then refills both lists
 * from the query's columns. Each text edit or combo selection change parses the JSON again,
 * updates that column's dynamic config and writes the serialized result back to the file.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.ValueHelpModel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.ValueHelpModelJsonUtil;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.PasteAction;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.ValueHelpInfo;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.applet.dialogs.ColumnDescribedItem;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.TemplateSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The panel is its own ActionListener, so the load, refresh and paste buttons all reach
 * actionPerformed, which tells them apart by event source.
 */
public class DynamicDropdownListPanel extends AbstractCustomPanel implements ActionListener, Selectable {
	private static final long serialVersionUID = 1L;

	/**
	 * Attribute name on the ValueHelpInfo file under which the whole value-help model is stored as
	 * a JSON string.
	 */
	private static final String SEARCH_CRITERIA = "SearchCriteria";

	private static final Dimension JTEXT_FIELD_DEFAULT_DIMENSION = new Dimension(200, 23);

	/**
	 * The query path read from the saved criteria. It starts empty, so finish restores no saved
	 * key or value until populate has read one.
	 */
	private String mappedQueryName = "";

	/**
	 * Dropdown column whose dynamic config both update methods read and write inside the JSON
	 * model.
	 */
	private String selectedColumnName;

	private JLabel dynamicJLabel;

	private JTextField dynamicQTJTextField;

	private JButton loadJButton;

	private JButton refreshJButton;

	private JButton pasteFromBrowserJButton;

	private JLabel keyLabel;

	private JComboBox keyList;

	private JLabel valueLabel;

	private JComboBox valueList;

	/**
	 * The saved key column name. finish compares it with each loaded column's getValue() to choose
	 * which item to reselect.
	 */
	private String key;

	private String value;

	public String getMappedQueryName() {
		return mappedQueryName;
	}

	public void setMappedQueryName(String mappedQueryName) {
		this.mappedQueryName = mappedQueryName;
	}

	public String getSelectedColumnName() {
		return selectedColumnName;
	}

	public void setSelectedColumnName(String selectedColumnName) {
		this.selectedColumnName = selectedColumnName;
	}

	public String getDynamicQTJTextField() {
		return dynamicQTJTextField.getText();
	}

	public void setDynamicQTJTextField(String queryName) {
		this.dynamicQTJTextField.setText(queryName);
	}

	/**
	 * setupTemplateUpdaters must run after createLayoutObjects, because it attaches a listener to
	 * the text field that method creates.
	 */
	public DynamicDropdownListPanel() {
		super();
		createLayoutObjects();
		layoutObjects();
		setupTemplateUpdaters();
	}

	public DynamicDropdownListPanel(ICategory category, IFileInfo file, String[] wrapped) {
		// Category and file are set before the widgets exist, so later listener callbacks can
		// already reach the file through getFile().
		setCategory(category);
		setFile(file);
		createLayoutObjects();
		layoutObjects();
		setupTemplateUpdaters();
	}

	@Override
	protected void createLayoutObjects() {
		dynamicQTJTextField = new WorkbenchTextField();
		dynamicQTJTextField.setMinimumSize(JTEXT_FIELD_DEFAULT_DIMENSION);
		dynamicQTJTextField.setPreferredSize(JTEXT_FIELD_DEFAULT_DIMENSION);
		// Binds Ctrl+V on the query field to the name "paste" and maps that name to PasteAction,
		// replacing the field's default paste handling.
		dynamicQTJTextField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), "paste");
		dynamicQTJTextField.getActionMap().put("paste", new PasteAction());
		dynamicJLabel = Workbench.getLocalizer().getJLabel(Workbench.getLocalizer().getLabel("XLBL_SELECT_QUERY"),
				dynamicQTJTextField);
		loadJButton = new JButton(Workbench.getLocalizer().getLabel("XMIT_LOAD"));
		loadJButton.addActionListener(this);
		refreshJButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_REFRESH"));
		refreshJButton.addActionListener(this);
		pasteFromBrowserJButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_PASTE_FROM_FBROWSER"));
		pasteFromBrowserJButton.addActionListener(this);

		keyList = new JComboBox();
		valueList = new JComboBox();
		keyLabel = Workbench.getLocalizer().getJLabel(Workbench.getLocalizer().getLabel("XCKL_KEY"));
		valueLabel = Workbench.getLocalizer().getJLabel(Workbench.getLocalizer().getLabel("XFLD_VALUE"));

		// Item listeners fire on both deselect and select, and also while finish clears and
		// refills the list, so the criteria JSON can be rewritten several times during one
		// refresh.
		keyList.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent arg0) {
				updateDynamicDropdownKeyValueInfo();
			}
		});

		valueList.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent arg0) {
				updateDynamicDropdownKeyValueInfo();
			}
		});
	}

	/**
	 * The dialog is modal, so show() blocks until it closes. On cancel, the original name is put
	 * back into the field, which still fires the document listener.
	 */
	@SuppressWarnings("deprecation")
	private void loadQueryTemplate(String queryTemplateName) {
		TemplateSelectionDialog dialog = new TemplateSelectionDialog(WorkbenchFrame.getInstance(), queryTemplateName,
				"Query", true);
		dialog.show();
		if (dialog.wasOKPressed())
			queryTemplateName = dialog.getSelectedFullPath();
		dynamicQTJTextField.setText(queryTemplateName);
	}

	@Override
	protected void layoutObjects() {
		// Grid layout: row 1 holds the label, query field and three buttons in columns 0 to 4, row
		// 2 holds the key label and list, and row 3 holds the value label and list.
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = ActionUtilities.standardSquareInsets;
		add(dynamicJLabel, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = ActionUtilities.standardSquareInsets;
		add(dynamicQTJTextField, c);

		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = ActionUtilities.standardSquareInsets;
		add(loadJButton, c);

		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = ActionUtilities.standardSquareInsets;
		add(refreshJButton, c);

		c = new GridBagConstraints();
		c.gridx = 4;
		c.gridy = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = ActionUtilities.standardSquareInsets;
		add(pasteFromBrowserJButton, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = ActionUtilities.standardSquareInsets;
		add(keyLabel, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = ActionUtilities.standardSquareInsets;
		add(keyList, c);
		keyList.setPreferredSize(new Dimension(200, 23));

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = ActionUtilities.standardSquareInsets;
		add(valueLabel, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = ActionUtilities.standardSquareInsets;
		add(valueList, c);
		valueList.setPreferredSize(new Dimension(200, 23));
	}

	@Override
	public void populate(ICategory category, IFileInfo file) {
		setVisible(true);
		setDataProvider(category, mappedQueryName, null);
	}

	/**
	 * Reads the saved dropdown config for the given column. If the file has no criteria, the JSON
	 * parses to null, or the column has no dropdown entry, the query name, key and value keep
	 * their earlier values and no refresh starts.
	 */
	public void populate(ICategory category, IFileInfo file, String selectedColumnName) throws IOException {
		this.selectedColumnName = selectedColumnName;

		if (file != null) {
			// The cast throws ClassCastException when the file is any IFileInfo other than a
			// ValueHelpInfo.
			ValueHelpInfo templateHelpInfo = (ValueHelpInfo) file;
			if (templateHelpInfo != null) {
				String searchCriteria = templateHelpInfo.getValue(SEARCH_CRITERIA);
				if (searchCriteria != null) {
					ValueHelpModel valueHelpModel = ValueHelpModelJsonUtil.convert2Model(searchCriteria);

					if (valueHelpModel != null) {
						ValueHelpModel.DropdownList dropdownList = valueHelpModel.getDropdownList(selectedColumnName);

						if (dropdownList != null) {
							// These three fields must be set before the refresh starts, because
							// finish compares against key, value and mappedQueryName when it
							// reselects items.
							mappedQueryName = dropdownList.getDynamicConfig().getQueryPath();
							key = dropdownList.getDynamicConfig().getKey();
							value = dropdownList.getDynamicConfig().getValue();
							setDataProvider(category, mappedQueryName, null);
						}
					}
				}
			}
		}
	}

	public void setDataProvider(ICategory category, String providerName, String outputParameter) {
		// setText fires the document listener, so the provider name is written into the criteria
		// JSON before the column list starts loading in the background.
		dynamicQTJTextField.setText(providerName);
		refreshColumnList(true);
	}

	@Override
	public void setupTemplateUpdaters() {
		dynamicQTJTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent p1) {
				updateDynamicDropdownQueryInfo();
			}

			@Override
			public void insertUpdate(DocumentEvent p1) {
				updateDynamicDropdownQueryInfo();
			}

			@Override
			public void removeUpdate(DocumentEvent p1) {
				updateDynamicDropdownQueryInfo();
			}
		});
	}

	/**
	 * Stores the text field's current path as the query path of the selected column's dynamic
	 * config. If no column is selected, or serializing fails with IOException, the criteria string
	 * is written back unchanged, because searchCriteria is only reassigned after convert2Json
	 * succeeds.
	 */
	protected void updateDynamicDropdownQueryInfo() {
		ValueHelpInfo template = (ValueHelpInfo) getFile();
		if (template != null) {
			String searchCriteria = template.getValue(SEARCH_CRITERIA);
			try {
				if (getSelectedColumnName() != null) {
					ValueHelpModel valueHelpModel = ValueHelpModelJsonUtil.convert2Model(searchCriteria);
					if (valueHelpModel == null) {
						// A missing or unparsable criteria string starts a fresh model, so the
						// first edit creates the JSON.
						valueHelpModel = new ValueHelpModel();
					}
					valueHelpModel.getDropdownList(getSelectedColumnName()).getDynamicConfig()
							.setQueryPath(dynamicQTJTextField.getText());
					searchCriteria = ValueHelpModelJsonUtil.convert2Json(valueHelpModel);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			template.setValue(SEARCH_CRITERIA, searchCriteria);
		}
	}

	/**
	 * Stores the toString() of each combo's current selection as the key or value. A list with no
	 * selection, such as just after removeAllItems, leaves its field in the JSON as it was.
	 */
	protected void updateDynamicDropdownKeyValueInfo() {
		ValueHelpInfo template = (ValueHelpInfo) getFile();
		if (template != null) {
			String searchCriteria = template.getValue(SEARCH_CRITERIA);
			try {
				ValueHelpModel valueHelpModel = ValueHelpModelJsonUtil.convert2Model(searchCriteria);
				if (valueHelpModel == null) {
					valueHelpModel = new ValueHelpModel();
				}
				if (keyList.getSelectedItem() != null) {
					valueHelpModel.getDropdownList(getSelectedColumnName()).getDynamicConfig()
							.setKey(keyList.getSelectedItem().toString());
				}
				if (valueList.getSelectedItem() != null) {
					valueHelpModel.getDropdownList(getSelectedColumnName()).getDynamicConfig()
							.setValue(valueList.getSelectedItem().toString());
				}

				searchCriteria = ValueHelpModelJsonUtil.convert2Json(valueHelpModel);
			} catch (IOException e) {
				e.printStackTrace();
			}

			template.setValue(SEARCH_CRITERIA, searchCriteria);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Load opens the template chooser and then reloads columns for whatever path the field
		// holds afterwards, whether the dialog was confirmed or cancelled.
		if (e.getSource() == loadJButton) {
			loadQueryTemplate(dynamicQTJTextField.getText());
			refreshColumnList(true);
			updateDynamicDropdownQueryInfo();
		} else if (e.getSource() == refreshJButton) {
			refreshColumnList(true);
			updateDynamicDropdownQueryInfo();
		} else if (e.getSource() == pasteFromBrowserJButton) {
			// Only the first selected template in the file browser is used. An empty or null
			// selection shows a warning and leaves the field and lists untouched.
			TemplateInfo[] selectedQueryTemplates = FileBrowser.getInstance().getSelectedQueryTemplates();
			if (selectedQueryTemplates != null && selectedQueryTemplates.length != 0) {
				String queryTemplate = selectedQueryTemplates[0].getFullName();
				dynamicQTJTextField.setText(queryTemplate);
				refreshColumnList(true);
				updateDynamicDropdownQueryInfo();
			} else {
				WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
						Workbench.getLocalizer().getMessage("NO_QUERY_SELECTED"));
			}
		}
	}

	/**
	 * When thread is true, the worker runs through ThreadCreator's start. When false, construct
	 * and finish run on the caller's thread. Every call in this panel passes true.
	 */
	private void refreshColumnList(boolean thread) {
		RefreshThreadWorker worker = new RefreshThreadWorker(dynamicQTJTextField.getText());
		if (thread) {
			worker.start();
		} else {
			worker.finish(worker.construct());
		}
	}

	/**
	 * Logs and rethrows any catalog failure so that construct can return the exception to finish.
	 * A null result is passed through for construct to handle.
	 */
	private List<ColumnDescribedItem> getColumnList(String dataProviderName) throws Exception {
		List<ColumnDescribedItem> results = null;
		try {
			results = ClientCatalogUtilities.GetQueryColumnList(dataProviderName);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return results;
	}

	@Override
	public Object getSelectedItem() {
		return null;
	}

	@Override
	public Object[] getSelectedItems() {
		return null;
	}

	private class RefreshThreadWorker extends ThreadCreator {
		private String dataProviderName;

		public RefreshThreadWorker(String s) {
			dataProviderName = s;
		}

		// Returns the column list, or the exception raised while loading it
		public Object construct() {
			// An empty provider name returns null, which finish treats as an empty result: both
			// lists are cleared and nothing is added.
			if (!StringUtil.isEmpty(dataProviderName) && dataProviderName != null) {

				try {
					List<ColumnDescribedItem> results = getColumnList(dataProviderName);

					// A null column list becomes an LHException, so finish shows an error dialog
					// instead of silently clearing the lists.
					if (results == null) {
						throw new LHException(Workbench.getLocalizer().getError("NO_QUERY_SELECTED"));
					}

					return results;
				} catch (Exception ex) {
					return ex;
				}
			} else {
				if (StringUtil.isEmpty(dataProviderName))
					return null;
				else
					return null;
			}
		}

		/**
		 * Hands the worker's result from get() to finish, which either reports an error or refills
		 * the combo boxes.
		 */
		public void finished() {
			Object obj = get();

			finish(obj);
		}

		@SuppressWarnings("unchecked")
		public void finish(Object obj) {
			// When the result is an exception, finish only shows an error dialog and leaves both
			// lists with their previous contents.
			if (obj instanceof Exception) {
				WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Exception) obj);
			} else {
				List<ColumnDescribedItem> results = (List<ColumnDescribedItem>) obj;

				// Clearing and refilling fires the item listeners. The first item added to an
				// empty combo becomes selected, so the first column is written as key and value
				// until a saved match is reselected.
				keyList.removeAllItems();
				valueList.removeAllItems();

				if (results != null) {
					int n = results.size();
					// Both lists get the same columns in the same order, so index i is the same
					// column in each. For example, with columns A, B, C and saved key "B", keyList
					// selects index 1, but only if the loaded provider equals mappedQueryName. A
					// different query keeps the default first-item selection.
					for (int i = 0; i < n; ++i) {
						keyList.addItem(results.get(i));
						if (results.get(i).getValue().equals(key) && mappedQueryName.equals(dataProviderName)) {
							keyList.setSelectedIndex(i);
						}
						valueList.addItem(results.get(i));
						if (results.get(i).getValue().equals(value) && mappedQueryName.equals(dataProviderName)) {
							valueList.setSelectedIndex(i);
						}
					}
				}
			}
		}
	}
}
