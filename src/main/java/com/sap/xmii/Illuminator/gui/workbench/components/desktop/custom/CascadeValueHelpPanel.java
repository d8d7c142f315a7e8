/*
 * Edits the cascade value help settings of one selected column, kept inside a template's
 * "SearchCriteria" value as the JSON form of a ValueHelpModel. populate records the column name
 * and copies that column's path and rows from the parsed model into the text field and the
 * three-column table. Listeners on the field's document and on the table model re-read the JSON
 * from the current file, update the entry keyed by the column name, and write the serialized model
 * back, so each edit is stored at once. The Load, Refresh and Paste buttons pick a value help
 * object path. A worker then loads that object from the server and rebuilds the table rows from
 * its search criteria columns.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.ValueHelpModel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.ValueHelpModel.CascadeValueHelp;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.ValueHelpModel.CascadeValueHelpRow;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.ValueHelpModel.SearchCriteriaRow;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.ValueHelpModelJsonUtil;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CascadeValueHelpTable;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CascadeValuleHelpRowHeaderTable;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.RowHeaderTable;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.ValueHelpInfo;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.TemplateSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;

/**
 * Handles its own button clicks in actionPerformed by comparing the event source with each of the
 * three buttons.
 */
public class CascadeValueHelpPanel extends AbstractCustomPanel implements ActionListener {
	private static final long         serialVersionUID     = 1L;

	// Constants
	private static final String       VALUE_HELP_OBJECT_PATH_SEPARATOR = "/";
	/**
	 * Fixed minimum and preferred size of the path field, 200 by 23 pixels.
	 */
	private static final Dimension    JTEXT_FIELD_DEFAULT_DIMENSION    = new Dimension(200, 23);
	/**
	 * Value type stored on a row whose value is not one of the virtual search criteria column
	 * names; see determinValueType.
	 */
	private static final String       CUSTOM_VALUE_TYPE                = "C";
	/**
	 * Value type stored on a row whose value matches a virtual search criteria column name.
	 */
	private static final String       NON_CUSTOM_VALUE_TYPE            = "NC";
	private static final String       EMPTY_STRING                     = "";

	// Table column names
	private static final String[] COLUMN_IDENTIFIERS = new String[] { "Parameter", "Label", "Value" };

	// Time period column/params
	private static final String       TIME_PERIOD_COLUMN   = "TimePeriod";
	/**
	 * When a search criteria column named TimePeriod exists, these two names are appended to the
	 * names offered in the combo and matched as values.
	 */
	private static final String       TIME_PERIOD_START_TIME         = "TimePeriod.StartTime";
	private static final String       TIME_PERIOD_END_TIME           = "TimePeriod.EndTime";

	
	private JLabel							valueHelpJLabel;
	private JTextField						valueHelpJTextField;
	private JButton							loadJButton;
	private JButton							refreshJButton;
	private JButton							pasteFromBrowserJButton;
	private RowHeaderTable					layoutTable;

	/**
	 * Key under which this panel reads and writes its CascadeValueHelp entry in the model; set by
	 * the three-argument populate and used by every listener write.
	 */
	private String selectedColumnName;
	
	/**
	 * Constructor for the cascade value help panel.
	 */
	public CascadeValueHelpPanel() {
		// The components must exist before layoutObjects adds them and before
		// setupTemplateUpdaters attaches listeners to the field's document and the table model.
		super();
		createLayoutObjects();
		layoutObjects();
		setupTemplateUpdaters();
	}
	
	/**
	 * Constructor for the cascade value help panel.
	 * 
	 * @param category
	 *            The category which contains this panel.
	 * @param file
	 *            The object type for which this custom panel is invoked.
	 * @param args
	 *            Additional arguments, not used by this panel.
	 */
	public CascadeValueHelpPanel(ICategory category, IFileInfo file, String[] args) {
		super();
		// Category and file are set before the listeners are attached, because the listeners read
		// getFile() on every change.
		setCategory(category);
		setFile(file);
		createLayoutObjects();
		layoutObjects();
		setupTemplateUpdaters();
	}

	/**
	 * Create the objects that are part of the panel, such as Labels, Text Fields
	 * etc.
	 */
	protected void createLayoutObjects() {
		// Add a titled border
		TitledBorder tb = BorderFactory
				.createTitledBorder(Workbench.getLocalizer().getLabel("XLBL_CASCADE_VALUE_HELP")); //$NON-NLS-1$
		setBorder(tb);

		valueHelpJTextField = new WorkbenchTextField();
		valueHelpJTextField.setMinimumSize(JTEXT_FIELD_DEFAULT_DIMENSION);
		valueHelpJTextField.setPreferredSize(JTEXT_FIELD_DEFAULT_DIMENSION);
		valueHelpJLabel = Workbench.getLocalizer().getJLabel("XLBL_I5VALUEHELP", valueHelpJTextField); //$NON-NLS-1$

		loadJButton = new JButton(Workbench.getLocalizer().getLabel("XMIT_LOAD")); //$NON-NLS-1$
		loadJButton.addActionListener(this);

		refreshJButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_REFRESH")); //$NON-NLS-1$
		refreshJButton.addActionListener(this);
		
		pasteFromBrowserJButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_PASTE_FROM_FBROWSER")); //$NON-NLS-1$
		pasteFromBrowserJButton.addActionListener(this);

		CascadeValueHelpTableModel tm = new CascadeValueHelpTableModel();
		layoutTable = new CascadeValuleHelpRowHeaderTable(tm);
		// Built with a null template, so getModel returns null and the only item is the empty
		// entry until populate replaces this editor.
		JComboBox comboBox = new JComboBox(getValueComboBoxItems(null));
		comboBox.setEditable(true);
		CascadeValueHelpTable valueHelpTable = (CascadeValueHelpTable)layoutTable.getTable();
		valueHelpTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(comboBox));
		valueHelpTable.setAllowChange(false);
		valueHelpTable.setDragEnabled(false);
	}

	/**
	 * Lay the objects in the panel.
	 */
	protected void layoutObjects() {
		// Set the layout manager
		setLayout(new GridBagLayout());
		GridBagConstraints c;

		// Value help label
		c = new GridBagConstraints();
		// Row 1 holds the label, the path field and the three buttons in grid columns 0 to 4.
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = ActionUtilities.standardSquareInsets;
		add(valueHelpJLabel, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = ActionUtilities.standardSquareInsets;
		add(valueHelpJTextField, c);
		
		// Load Button
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = ActionUtilities.standardSquareInsets;
		add(loadJButton, c);

		// Refresh Button
		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = ActionUtilities.standardSquareInsets;
		add(refreshJButton, c);
		
		// Paste from File Browser button
		c = new GridBagConstraints();
		c.gridx = 4;
		c.gridy = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = ActionUtilities.standardSquareInsets;
		add(pasteFromBrowserJButton, c);
		
		// Value help table
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		// Spans all five columns of the row above; the weights and BOTH fill give the table all
		// spare space.
		c.gridwidth = 5;
		c.weightx = 1;
		c.weighty = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = ActionUtilities.standardSquareInsets;
		c.fill = GridBagConstraints.BOTH;
		add(layoutTable, c);
	}

	/**
	 * The two-argument form only hides the panel; content is filled only through the overload that
	 * names a column.
	 */
	public void populate(ICategory category, IFileInfo file) {
		setVisible(false);
	}

	public void populate(ICategory category, IFileInfo file, String selectedColumnName) {
		// Assigned first because setText and setTableData below fire the document and table
		// listeners, which write back under this name.
		this.selectedColumnName = selectedColumnName;
		updateValueHelpTableComboBox((ValueHelpInfo) file);
		updateValueHelpTextField((ValueHelpInfo) file);
		updateValueHelpTable((ValueHelpInfo) file);
	}
	
	public void setupTemplateUpdaters() {
		// Any change to the path text, whether typed or set in code, rewrites the path of the
		// selected column's entry.
		valueHelpJTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				updateValueHelpPathInfo();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				updateValueHelpPathInfo();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateValueHelpPathInfo();
			}

		});
		
		// Every row insert, removal or cell edit triggers a full write-back of all rows, so
		// setTableData fires this once per removed and once per added row.
		layoutTable.getModel().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				// Update the param tables info
				updateValueHelpTableInfo();
			}
		});
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == loadJButton) {
			loadValueHelpObject();
		} else if (e.getSource() == refreshJButton) {
			refreshValueHelpObject(true);
		} else if (e.getSource() == pasteFromBrowserJButton) {
			pasteValueHelpObjectFromBrowser();
		}
	}
	
	private void updateValueHelpTableComboBox(ValueHelpInfo template) {
		// Replaces the cell editor so the combo lists the empty entry plus this template's virtual
		// search criteria column names.
		JComboBox comboBox = new JComboBox(getValueComboBoxItems(template));
		comboBox.setEditable(true);
		layoutTable.getTable().getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(comboBox));
	}	
	
	private void updateValueHelpTextField(ValueHelpInfo template) {
		String valueHelpObjectName = null;

		ValueHelpModel model = getModel(template);
		if(model != null) {
			CascadeValueHelp cascadeValueHelp = model.getCascadeValueHelp(selectedColumnName);
			if(cascadeValueHelp != null) {
				valueHelpObjectName = cascadeValueHelp.getPath();
			}
		}
		
		// Stays null when the template has no model or no entry for the column, which leaves the
		// field empty.
		valueHelpJTextField.setText(valueHelpObjectName);
	}
	
	private void updateValueHelpTable(ValueHelpInfo template) {
		List<CascadeValueHelpRow> rows = null;

		ValueHelpModel model = getModel(template);
		if(model != null) {
			CascadeValueHelp cascadeValueHelp = model.getCascadeValueHelp(selectedColumnName);
			if(cascadeValueHelp != null) {
				// When nothing is stored, rows stays null and setTableData just clears the table.
				rows = cascadeValueHelp.getCascadeValueHelpRows();
			}
		}
		
		((CascadeValueHelpTableModel)layoutTable.getModel()).setTableData(rows);
	}

	/**
	 * Returns null for a null template or a missing or blank SearchCriteria value, and turns a
	 * JSON parse failure into an LHException with a localized message, so callers only check for
	 * null. The JSON is parsed anew on each call, so every method sees the latest stored value.
	 */
	private static ValueHelpModel getModel(ValueHelpInfo template) {
		ValueHelpModel model = null;

		if(template != null) {
			String searchValue = template.getValue("SearchCriteria");
			if(searchValue != null && searchValue.trim().length() > 0) {
				try {
					model = ValueHelpModelJsonUtil.convert2Model(searchValue);
				} catch (IOException e) {
					throw new LHException(Workbench.getLocalizer().getError("SEARCH_CRITERIA_JSON_FORMAT_ISSUE"));
				}
			}
		}

		return model;
	}
	
	private void updateValueHelpPathInfo() {
		ValueHelpInfo template = (ValueHelpInfo) getFile();
		ValueHelpModel model = getModel(template);

		if(model != null) {
			CascadeValueHelp cascadeValueHelp = model.getCascadeValueHelp(selectedColumnName);
			// Creates the entry on the first edit so a column with no saved settings still gets a
			// path; when getModel returns null, nothing is written.
			if(cascadeValueHelp == null) {
				cascadeValueHelp = new CascadeValueHelp();
				model.setCascadeValueHelp(selectedColumnName, cascadeValueHelp);
			}
			cascadeValueHelp.setPath(valueHelpJTextField.getText());

			// Write the updated model back to the template.
			try {
				// Serializing the whole model keeps the other columns' entries and the search
				// criteria table as they were.
				String modelJsonValue = ValueHelpModelJsonUtil.convert2Json(model);
				template.setValue("SearchCriteria", modelJsonValue);
			} catch (IOException e) {
				throw new LHException(Workbench.getLocalizer().getError("SEARCH_CRITERIA_JSON_FORMAT_ISSUE"));
			}			
		}
	}
	
	private void updateValueHelpTableInfo() {
		ValueHelpInfo template = (ValueHelpInfo) getFile();
		ValueHelpModel model = getModel(template);
		if (model != null) {
			CascadeValueHelp cascadeValueHelp = model.getCascadeValueHelp(selectedColumnName);
			if(cascadeValueHelp == null) {
				cascadeValueHelp = new CascadeValueHelp();
				model.setCascadeValueHelp(selectedColumnName, cascadeValueHelp);
			}

			// Rows are rebuilt from the table cells and given a value type before they replace the
			// stored list.
			List<CascadeValueHelpRow> rows = getProccessedTableData();
			cascadeValueHelp.setCascadeValueHelpRows(rows);
			
			// Write the updated model back to the template.
			try {
				String modelJsonValue = ValueHelpModelJsonUtil.convert2Json(model);
				template.setValue("SearchCriteria", modelJsonValue);
			} catch (IOException e) {
				throw new LHException(Workbench.getLocalizer().getError("SEARCH_CRITERIA_JSON_FORMAT_ISSUE"));
			}			
		}		
	}
	
	private List<CascadeValueHelpRow> getProccessedTableData() {
		List<CascadeValueHelpRow> rows = ((CascadeValueHelpTableModel)layoutTable.getModel()).getTableData();
		// getTableData never returns null, so this check only skips the loop; its rows are fresh
		// objects whose value type is otherwise unset.
		if(!rows.isEmpty()) {
			for(CascadeValueHelpRow row : rows) {
				String valueType = determinValueType(row.getValue());
				row.setValueType(valueType);
			}
		}
		return rows;
	}
	
	/**
	 * Returns NC when the value equals a virtual search criteria column name and C otherwise,
	 * including for a null value or when no columns exist. With columns Plant and TimePeriod, the
	 * value TimePeriod.StartTime gives NC and ABC gives C.
	 */
	private String determinValueType(String value) {
		String valueType = CUSTOM_VALUE_TYPE;
		String[] searchColumns = getVirtualSearchCriteriaColumnNames((ValueHelpInfo)getFile());

		if(searchColumns != null && searchColumns.length > 0 && value != null) {
			// Sort search criteria column names
			Arrays.sort(searchColumns);
			int result = Arrays.binarySearch(searchColumns, value);
			if(result >= 0) {
				valueType = NON_CUSTOM_VALUE_TYPE;
			}
		}
		return valueType;
	}
	
	private String[] getValueComboBoxItems(ValueHelpInfo template) {
		List<String> items = new ArrayList<String>();
		// The empty entry is always first, so the combo has one item even with no model.
		items.add(EMPTY_STRING);
		
		String[] columns = getVirtualSearchCriteriaColumnNames(template);
		if(columns != null && columns.length > 0) {
			items.addAll(Arrays.asList(columns));			
		}
		return items.toArray(new String[] {});
	}
	
	/**
	 * Retrieves an array of Search Criteria columns Names.
	 * @param template template object.
	 * @return array of search criteria column names.
	 */
	private String[] getSearchCriteriaColumnNames(ValueHelpInfo template) {
		String[] searchColumnNames = null;

		// Names come in the model's row order, and the array is built fresh on each call, so
		// callers that sort it leave the label order untouched.
		ValueHelpModel model = getModel(template);
		if(model != null) {
			List<SearchCriteriaRow> rows   = model.getSearchCriteriaTableData();
			searchColumnNames = new String[rows.size()];
			for(int i=0; i < rows.size(); i++) {
				searchColumnNames[i] = rows.get(i).getColumnName();
			}
		}
		return searchColumnNames;
	}
	
	/**
	 * Retrieves virtual list of search criteria names, which contains, time-period
	 * parameters added for Time-Period column.
	 * @param template template object
	 * @return array of search criteria column names.
	 */
	private String[] getVirtualSearchCriteriaColumnNames(ValueHelpInfo template) {
		String[] columns = getSearchCriteriaColumnNames(template);
		
		// Add time visible parameters, if time-period is present in search criteria.
		if(columns != null && columns.length > 0) {
			// Sorted only to allow the binary search: Plant, TimePeriod, Area becomes Area, Plant,
			// TimePeriod, then copyOf grows it to five and slots 3 and 4 get the start and end
			// time names.
			Arrays.sort(columns);
			int result = Arrays.binarySearch(columns, TIME_PERIOD_COLUMN);
			if(result >= 0) {
				columns = Arrays.copyOf(columns, columns.length+2);
				columns[columns.length-2] = TIME_PERIOD_START_TIME;
				columns[columns.length-1] = TIME_PERIOD_END_TIME;				
			}
		}
		return columns;
	}
	
	private String[] getSearchCriteriaColumnLabels(ValueHelpInfo template) {
		String[] searchColumnLabels = null;

		ValueHelpModel model = getModel(template);
		if(model != null) {
			List<SearchCriteriaRow> rows   = model.getSearchCriteriaTableData();
			searchColumnLabels = new String[rows.size()];
			for(int i=0; i < rows.size(); i++) {
				searchColumnLabels[i] = rows.get(i).getLabel();
			}
		}
		return searchColumnLabels;
	}	

	private List<CascadeValueHelpRow> getInitValueHelpData(ValueHelpInfo template) {
		List<CascadeValueHelpRow> rows = new ArrayList<CascadeValueHelpRow>();
	
		// Names and labels come from separate parses of the same JSON, so index i of each refers
		// to the same search criteria row.
		String[] searchColumnNames = getSearchCriteriaColumnNames(template);
		String[] searchColumnLabels = getSearchCriteriaColumnLabels(template);

		if(searchColumnNames != null && searchColumnNames.length > 0) {
			for(int i=0; i < searchColumnNames.length; i++) {
				// Each row starts with an empty value and value type; the value type is set when
				// the table listener writes the rows back.
				CascadeValueHelpRow row = new CascadeValueHelpRow();
				row.setParameter(searchColumnNames[i]);
				row.setLabel(searchColumnLabels[i]);
				row.setValue(EMPTY_STRING);
				row.setValueType(EMPTY_STRING);
				rows.add(row);
			}
		}
		
		return rows;
	}
	
	private void loadValueHelpObject() {
		// Opens a selection dialog given the current path and the type string i5ValueHelp; on OK
		// the chosen path replaces the field text and a background refresh starts.
		TemplateSelectionDialog dialog = new TemplateSelectionDialog(
																	WorkbenchFrame.getInstance(), 
																	valueHelpJTextField.getText(),
																	"i5ValueHelp",
																	true
																		);
		dialog.show();

		if (dialog.wasOKPressed()) {
			// Setting the text already stores the new path through the document listener before
			// the refresh rebuilds the rows.
			valueHelpJTextField.setText(dialog.getSelectedFullPath());
			refreshValueHelpObject(true);
		}
	}
	
	/**
	 * Refreshes Value Help Object and update layoutTable table.
	 * @param thread whether to load in a background thread
	 */
	private void refreshValueHelpObject(boolean thread) {
		RefreshThreadWorker worker = new RefreshThreadWorker(valueHelpJTextField.getText());
		// With false, loading and the table update run directly on the calling thread; every
		// caller in this class passes true.
		if(thread) {
			worker.start();
		} else {
			worker.finish(worker.construct());
		}		
	}

	private void pasteValueHelpObjectFromBrowser() {
		ValueHelpInfo[] selectedValueHelpObjects = FileBrowser.getInstance().getSelectedValueHelpObjects();
		
		// Without a selection in the file browser, only a warning is shown and the field is left
		// unchanged.
		if(selectedValueHelpObjects == null || selectedValueHelpObjects.length == 0) {
			WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("NO_VH_OBJECT_SELECTED")); //$NON-NLS-1$
		} else {
			// Only the first selected object is used when several are selected.
			String valueHelpObjectPath = selectedValueHelpObjects[0].getFullName();
			valueHelpJTextField.setText(valueHelpObjectPath);
			refreshValueHelpObject(true);
		}		
	}
	
	public static ValueHelpInfo loadValueHelpObjectByName(String valueHelpObjectName) throws Exception {
		ValueHelpInfo template = null;
		
		// A path without a separator is rejected, since the search needs both a folder and a file
		// name.
		if(!valueHelpObjectName.contains(VALUE_HELP_OBJECT_PATH_SEPARATOR)) {
			throw new LHException(Workbench.getLocalizer().getError("INVALID_VALUEHELP_PATH"));   //$NON-NLS-1$
		}

		// Get folder and file name from specified path.
		int lastIndex = valueHelpObjectName.lastIndexOf(VALUE_HELP_OBJECT_PATH_SEPARATOR);
		// Splits at the last separator, so Folder/Sub/VH1 gives folder Folder/Sub and file VH1.
		String folderName = valueHelpObjectName.substring(0, lastIndex);
		String fileName = valueHelpObjectName.substring(lastIndex + 1);
		
		// Searches the catalog over the service connection for ValueHelp objects with that name in
		// that folder.
		Document document = ClientCatalogUtilities.GenericSearch(HostConnection.getServiceConnection(),
				"ValueHelp",
				fileName,
				folderName);

		AbstractFileInfo[] files = ClientCatalogUtilities.ParseFileListDocument(document,
				true,
				"List");

		// Load Value Help object
		if (files != null && files.length > 0) {
			// Only the first match is loaded; with no match the method returns null, which the
			// worker turns into a not-found error.
			template = (ValueHelpInfo) files[0];
			template.load();
		}
		
		return template;
	}	
	
	/**
	 * Loads a value help object by path, then replaces the table rows with one row per search
	 * criteria column of the loaded object.
	 */
	private class RefreshThreadWorker extends ThreadCreator {
		/**
		 * Captured at creation, so later edits to the path field do not change what this worker
		 * loads.
		 */
		private String valueHelpObjectName;

		public RefreshThreadWorker(String valueHelpObjectName) {
			super();
			this.valueHelpObjectName = valueHelpObjectName;
		}

		public Object construct() {
			// Returns the exception instead of throwing it, so finish can tell an error from a
			// loaded template by its type.
			try {
				ValueHelpInfo loadedTemplate = CascadeValueHelpPanel.loadValueHelpObjectByName(valueHelpObjectName);
				if(loadedTemplate == null) {
					throw new LHException(Workbench.getLocalizer().getError("NOT_FOUND_VALUE_HELP")); //$NON-NLS-1$
				}
				return loadedTemplate;
			} catch (Exception e) {
				return e;
			}
		}

		public void finished() {
			// Hands the result of construct, obtained through get, to finish.
			Object obj = get();
			finish(obj);
		}

		public void finish(Object obj) {
			// An error shows a dialog and leaves the table as it was.
			if (obj instanceof Exception) {
				WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Exception) obj);
			} else {
				ValueHelpInfo template = (ValueHelpInfo)obj;
				// Rows come from the loaded object's search criteria, not from the edited file;
				// setting them fires the table listener, which stores them in the edited file's
				// SearchCriteria.
				List<CascadeValueHelpRow> rows = getInitValueHelpData(template);
				((CascadeValueHelpTableModel)layoutTable.getModel()).setTableData(rows);
			}
		}
	}
	
	/**
	 * Backs the table with the Parameter, Label and Value columns and converts between its rows
	 * and CascadeValueHelpRow lists.
	 */
	public static class CascadeValueHelpTableModel extends DefaultTableModel {
		private static final long serialVersionUID = 1L;	
		
		public CascadeValueHelpTableModel() {
			super();
			super.setColumnIdentifiers(COLUMN_IDENTIFIERS);
		}
		
		public boolean isCellEditable(int row, int column) {
			// Only the Value column can be edited; parameter and label come from the loaded
			// object.
			if(column == 2) {
				return true;
			}
			return false;
		}
		
		public List<CascadeValueHelpRow> getTableData() {
			// Builds new row objects from the cells on each call, so changing them does not alter
			// the table; the value type is left unset.
			List<CascadeValueHelpRow> rows = new ArrayList<>();
			
			int rowCount = getRowCount();
			for(int i=0; i < rowCount; i++) {
				CascadeValueHelpRow row = new CascadeValueHelpRow();
				row.setParameter((String)getValueAt(i, 0));
				row.setLabel((String)getValueAt(i, 1));
				row.setValue((String)getValueAt(i, 2));
				rows.add(row);
			}
			
			return rows;
		}
		
		public void setTableData(List<CascadeValueHelpRow> rows) {
			// Clears first, so a null or empty list leaves an empty table.
			clearTableData();
			if(rows != null && rows.size() > 0) {
				for(CascadeValueHelpRow row : rows) {
					Object[] rowData = {row.getParameter(), row.getLabel(), row.getValue()};
					addRow(rowData);
				}
			}
		}
		
		public void clearTableData() {
			int rowCount = getRowCount();
			for(int i=0; i < rowCount; i++) {
				// Removes the last row each time, so rowCount removals empty the table while the
				// count shrinks.
				removeRow(getRowCount()-1);
			}			
		}
	}	
}
