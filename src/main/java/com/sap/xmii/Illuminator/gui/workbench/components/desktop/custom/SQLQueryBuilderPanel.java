/*
 * Swing panel that edits a query template through paired available/selected lists for tables and
 * columns, four expression text areas (join, filter, sort, grouping) and a date column field. The
 * constructor first builds the widgets and lays them out. It then loads the template's values into
 * them and only afterwards attaches listeners that write every later edit back into the template.
 * Database table and column lists load through construct/finished workers: loading tables chains
 * into loading columns, and picking a table in either table list reloads the available columns.
 * The panel and its workers share a scratch "TempTable" template value naming the table whose
 * columns are shown.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.DBColumn;
import com.sap.xmii.Illuminator.gui.workbench.components.DBColumnListModel;
import com.sap.xmii.Illuminator.gui.workbench.components.LogicButtonPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.SortButtonPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.Result;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ButtonedListPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.TemplateDocumentListener;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.ColumnListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.TableListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.ListManipulatorPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * SQLQueryBuilderPanel - GUI class to handle input and output for
 * SQLQueryBuilder.
 *
 */
@SuppressWarnings("serial")
public class SQLQueryBuilderPanel extends AbstractCustomPanel implements
		ListSelectionListener {

	/**
	 * Template keys for the four expression areas; populate reads them and setupTemplateUpdaters
	 * writes them, so both sides must use the same constant.
	 */
	private static final String SORT_EXPR = "SortExpr";
	private static final String JOIN_EXPR = "JoinExpr";
	private static final String FILTER_EXPR = "FilterExpr";
	private static final String GROUP_EXPR = "GroupingExpr";
	private ScrollableWorkbenchList availableColumnList = null;
	private ScrollableWorkbenchList availableTableList = null;
	private ButtonedListPanel selectedColumnList = null;
	private ButtonedListPanel selectedTableList = null;
	private ScrollableTextArea joinArea = null;
	private ScrollableTextArea filterArea = null;
	private ScrollableTextArea sortArea = null;
	private ScrollableTextArea groupArea = null;
	private JSplitPane splitPane = null;
	private JTextField dateColumnField = null;
	private LogicButtonPanel joinButtonPanel = null;
	private LogicButtonPanel filterButtonPanel = null;
	private SortButtonPanel sortButtonPanel = null;
	/**
	 * Fetchers for the table names and the column list of the current table; populateDBInfo
	 * recreates them if they are null before any load starts.
	 */
	private IlluminatorPopulator tableListPopulator = new TableListPopulator();
	private IlluminatorPopulator columnListPopulator = new ColumnListPopulator();

	/**
	 * The order matters: populate runs before setupTemplateUpdaters, so loading values does not
	 * fire the write-back listeners. Also, the table listener attaches to the list model that
	 * populate installs rather than one it later replaces.
	 */
	public SQLQueryBuilderPanel(ICategory category, IFileInfo file,
			String[] args) {
		setCategory(category);
		setFile(file);
		createLayoutObjects();
		layoutObjects();
		populate(category, file);
		setupTemplateUpdaters();
	}

	/**
	 * Both available lists are read-only and report selections to valueChanged, as does the
	 * selected table list. The selected column list is not registered, so selecting there loads
	 * nothing.
	 */
	protected void createLayoutObjects() {
		// available lists
		availableTableList = new ScrollableWorkbenchList();
		availableTableList.getList().setAllowChange(false);
		availableTableList.getList().addListSelectionListener(this);
		// Single selection keeps the available column list tied to exactly one table at a time.
		availableTableList.getList().setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		availableColumnList = new ScrollableWorkbenchList();
		availableColumnList.getList().setAllowChange(false);
		availableColumnList.getList().addListSelectionListener(this);
		
		// selected lists
		selectedTableList = new ButtonedListPanel();
		selectedTableList.getWorkbenchList().setDragEnabled(true);
		selectedTableList.getWorkbenchList().addListSelectionListener(this);
		selectedColumnList = new ButtonedListPanel();
		// This DBColumnListModel stays in place for the panel's life: populate only empties it, so
		// the column listener added in setupTemplateUpdaters stays attached.
		selectedColumnList.getWorkbenchList().setModel(new DBColumnListModel());
		selectedColumnList.getWorkbenchList().setDragEnabled(true);
		
		dateColumnField = new WorkbenchTextField(20);
		
		// text areas
		joinArea = new ScrollableTextArea(4, 4);
		filterArea = new ScrollableTextArea(4, 4);
		sortArea = new ScrollableTextArea(4, 4);
		groupArea = new ScrollableTextArea(4, 4);
		
		// Each button panel is bound to the text area of its own expression; the sort area gets a
		// SortButtonPanel in place of the logic buttons.
		joinButtonPanel = new LogicButtonPanel(joinArea.getTextArea(), LogicButtonPanel.HORIZONTAL_WRAP);
		filterButtonPanel = new LogicButtonPanel(filterArea.getTextArea(), LogicButtonPanel.HORIZONTAL_WRAP);
		sortButtonPanel = new SortButtonPanel(sortArea.getTextArea(), SortButtonPanel.HORIZONTAL);
	}

	/**
	 * Left panel rows, top to bottom: table labels, table lists, table move buttons, column
	 * labels, column lists, column move buttons, date field. The right panel repeats a
	 * label-plus-paste row, a text area three rows tall, and a button row for join, filter and
	 * sort; grouping has no button row.
	 */
	protected void layoutObjects() {
		Insets panelInsets = new Insets(2, 4, 12, 4);
		// set the column list sizes
		Dimension stdList = new Dimension(180, 200);
		availableTableList.setMinimumSize(stdList);
		availableTableList.setPreferredSize(stdList);
		selectedTableList.setMinimumSize(stdList);
		selectedTableList.setPreferredSize(stdList);
		Dimension stdColList = new Dimension(180, 240);
		availableColumnList.setMinimumSize(stdColList);
		selectedColumnList.setMinimumSize(stdColList);
		availableColumnList.setPreferredSize(stdColList);
		selectedColumnList.setPreferredSize(stdColList);

		JPanel leftPanel = new JPanel(new GridBagLayout());
		leftPanel.setMinimumSize(new Dimension(570, 400));
		leftPanel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.smallSquareInsets;
		c.gridy = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		leftPanel
				.add(Workbench.getLocalizer().getJLabel("XFLD_AVAILABLE_TABLES",
						availableTableList.getList()), c);
		leftPanel
				.add(Workbench.getLocalizer().getJLabel("XFLD_SELECTED_TABLES",
						selectedTableList.getWorkbenchList()), c);
		ListManipulatorPanel tablePanel = new ListManipulatorPanel(
				availableTableList.getList(),
				selectedTableList.getWorkbenchList(),
				Workbench.getLocalizer(), false, false, SwingConstants.HORIZONTAL, false);
		c.gridy++;
		c.weightx = 0.1;
		c.weighty = 0.5;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.BOTH;
		leftPanel.add(availableTableList, c);
		// Weights of 0.1 and 0.9 give most extra width to the selected list in the same row.
		c.weightx = 0.9;
		leftPanel.add(selectedTableList, c);

		// The wider bottom inset separates the move-button strip from the next labels; the small
		// insets are restored right after adding it.
		c.insets = panelInsets;
		c.gridy++;
		c.gridwidth = 2;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		leftPanel.add(tablePanel, c);
		c.insets = ActionUtilities.smallSquareInsets;

		c.gridy++;
		c.weightx = 0.5;
		c.weighty = 0.01;
		c.fill = GridBagConstraints.VERTICAL;
		c.gridwidth = 1;
		leftPanel
				.add(Workbench.getLocalizer().getJLabel("XFLD_AVAILABLE_COLS",
						availableColumnList.getList()), c);
		leftPanel
				.add(Workbench.getLocalizer().getJLabel("XFLD_SELECTED_COLS",
						selectedColumnList.getWorkbenchList()), c);
		ListManipulatorPanel columnPanel = new ListManipulatorPanel(
				availableColumnList.getList(),
				selectedColumnList.getWorkbenchList(),
				Workbench.getLocalizer(), false, false, SwingConstants.HORIZONTAL, true);
		c.gridy++;
		c.gridwidth = 1;
		c.weightx = 0.1;
		c.weighty = 0.5;
		c.fill = GridBagConstraints.BOTH;
		leftPanel.add(availableColumnList, c);
		c.weightx = 0.9;
		leftPanel.add(selectedColumnList, c);

		c.insets = panelInsets;
		c.gridy++;
		c.gridwidth = 2;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		leftPanel.add(columnPanel, c);
		
		c.insets = ActionUtilities.smallSquareInsets;
		c.gridy++;
		c.gridwidth = 2;
		c.weightx = 0.9;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		JPanel datePanel = new JPanel(new GridBagLayout());
		GridBagConstraints z = new GridBagConstraints();
		z.insets = ActionUtilities.smallRectangleInsets;
		z.gridy = 0;
		z.fill = GridBagConstraints.NONE;
		z.weightx = 0.0;
		datePanel.add(Workbench.getLocalizer()
				.getJLabel("XFLD_DATE_COLUMN", dateColumnField), z);
		z.weightx = 1.0;
		z.gridwidth = 2;
		z.fill = GridBagConstraints.HORIZONTAL;
		datePanel.add(dateColumnField, z);
		
		leftPanel.add(datePanel, c);

		JPanel rightPanel = new JPanel(new GridBagLayout());
		rightPanel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints d = new GridBagConstraints();
		d.insets = ActionUtilities.standardSquareInsets;
		d.gridy = 0;
		d.weighty = 0.0;
		d.anchor = GridBagConstraints.FIRST_LINE_START;
		d.gridwidth = 1;
		d.weightx = 0.9;
		d.fill = GridBagConstraints.HORIZONTAL;
		rightPanel
				.add(Workbench.getLocalizer().getJLabel("XFLD_JOIN_EXP",
						joinArea.getTextArea()), d);
		d.anchor = GridBagConstraints.FIRST_LINE_END;
		d.weightx = 0.1;
		d.fill = GridBagConstraints.HORIZONTAL;
		// Each paste panel gets both table lists and both column lists plus its own text area, so
		// all four expressions draw on the same sources.
		rightPanel.add(new PasteButtonPanel(joinArea.getTextArea(),
				selectedTableList.getWorkbenchList(),
				availableTableList.getList(),
				selectedColumnList.getWorkbenchList(),
				availableColumnList.getList()), d);
		d.gridy++;
		d.weightx = 0.9;
		d.weighty = 0.3;
		d.gridheight = 3;
		d.gridwidth = 2;
		d.fill = GridBagConstraints.BOTH;
		d.anchor = GridBagConstraints.FIRST_LINE_START;
		rightPanel.add(joinArea, d);
		// The row index jumps by three because the text area above spans three grid rows.
		d.gridy += 3;
		d.weightx = 0.0;
		d.weighty = 0.0;
		d.gridwidth = 2;
		d.gridheight = 1;
		d.anchor = GridBagConstraints.FIRST_LINE_START;
		d.fill = GridBagConstraints.NONE;
		rightPanel.add(joinButtonPanel, d);

		d.gridy++;
		d.gridwidth = 1;
		d.weighty = 0.0;
		d.weightx = 0.9;
		d.fill = GridBagConstraints.HORIZONTAL;
		rightPanel.add(Workbench.getLocalizer().getJLabel("XFLD_FILTER_EXP",
				filterArea.getTextArea()), d);
		d.anchor = GridBagConstraints.FIRST_LINE_END;
		d.weightx = 0.1;
		d.fill = GridBagConstraints.HORIZONTAL;
		rightPanel.add(new PasteButtonPanel(filterArea.getTextArea(),
				selectedTableList.getWorkbenchList(),
				availableTableList.getList(),
				selectedColumnList.getWorkbenchList(),
				availableColumnList.getList()), d);
		d.gridy++;
		d.weightx = 0.9;
		d.weighty = 0.3;
		d.gridheight = 3;
		d.gridwidth = 2;
		d.fill = GridBagConstraints.BOTH;
		d.anchor = GridBagConstraints.FIRST_LINE_START;
		rightPanel.add(filterArea, d);
		d.gridy += 3;
		d.weightx = 0.1;
		d.weighty = 0.1;
		d.gridheight = 1;
		d.fill = GridBagConstraints.NONE;
		rightPanel.add(filterButtonPanel, d);

		d.gridy++;
		d.weighty = 0.0;
		d.gridwidth = 1;
		d.weightx = 0.9;
		d.fill = GridBagConstraints.HORIZONTAL;
		rightPanel.add(Workbench.getLocalizer().getJLabel("XFLD_SORT_EXP",
				sortArea.getTextArea()), d);
		d.anchor = GridBagConstraints.FIRST_LINE_END;
		d.weightx = 0.1;
		d.fill = GridBagConstraints.HORIZONTAL;
		rightPanel.add(new PasteButtonPanel(sortArea.getTextArea(),
				selectedTableList.getWorkbenchList(),
				availableTableList.getList(),
				selectedColumnList.getWorkbenchList(),
				availableColumnList.getList()), d);
		d.gridy++;
		d.weightx = 0.9;
		d.weighty = 0.3;
		d.gridheight = 3;
		d.gridwidth = 2;
		d.fill = GridBagConstraints.BOTH;
		d.anchor = GridBagConstraints.FIRST_LINE_START;
		rightPanel.add(sortArea, d);
		d.gridy += 3;
		d.weightx = 0.1;
		d.weighty = 0.1;
		d.gridheight = 1;
		d.gridwidth = 2;
		d.fill = GridBagConstraints.NONE;
		rightPanel.add(sortButtonPanel, d);

		d.gridy++;
		d.weighty = 0.0;
		d.gridwidth = 1;
		d.weightx = 0.9;
		d.fill = GridBagConstraints.HORIZONTAL;
		rightPanel.add(Workbench.getLocalizer().getJLabel("XFLD_GROUP_EXP",
				groupArea.getTextArea()), d);
		d.weightx = 0.1;
		d.anchor = GridBagConstraints.FIRST_LINE_END;
		d.fill = GridBagConstraints.HORIZONTAL;
		rightPanel.add(new PasteButtonPanel(groupArea.getTextArea(),
				selectedTableList.getWorkbenchList(),
				availableTableList.getList(),
				selectedColumnList.getWorkbenchList(),
				availableColumnList.getList()), d);
		d.gridy++;
		d.weightx = 0.9;
		d.weighty = 0.3;
		d.gridwidth = 2;
		d.gridheight = 3;
		d.fill = GridBagConstraints.BOTH;
		d.anchor = GridBagConstraints.FIRST_LINE_START;
		rightPanel.add(groupArea, d);

		this.setLayout(new GridBagLayout());
		GridBagConstraints f = new GridBagConstraints();
		f.weightx = 1.0;
		f.weighty = 1.0;
		f.fill = GridBagConstraints.BOTH;
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				leftPanel,
				rightPanel);
		// A resize weight of 0.8 sends 80 percent of any extra width to the left (list) side.
		splitPane.setResizeWeight(0.8);
		add(splitPane, f);
		// The divider starts at the left panel's minimum width (570 pixels, set above), so the
		// lists open at their minimum size.
		int targetDividerLocation = splitPane.getLeftComponent().getMinimumSize().width;
		splitPane.setDividerLocation(targetDividerLocation);
	}

	/**
	 * Only query templates are loaded; any other file, or null, logs an error and leaves the
	 * widgets unchanged, though setFile has already stored it. The "Tables" string becomes a new
	 * list model, while "Columns" is split on commas into the existing model; for example
	 * "T1.A,T1.B" yields two entries, a value without commas yields one, and null leaves the list
	 * empty. It ends by starting the database table load.
	 */
	public void populate(ICategory category, IFileInfo ti) {
		setFile(ti);
		if (ti != null && ti.getType() == IFileInfo.QUERY_TEMPLATE_TYPE) {
			final TemplateInfo template = (TemplateInfo) ti;
			selectedTableList.getWorkbenchList().setModel(
					WorkbenchUtils.stringToListModel(
							template.getValue("Tables")));
			// Emptying the model in place, instead of setting a new one, keeps the column data
			// listener attached.
			selectedColumnList.getWorkbenchList().getWorkbenchListModel().removeAll();
			String colStr = template.getValue("Columns");
			if (colStr != null) {
					if (colStr.indexOf(",") > -1){
						Object[] objArray = colStr.split(",");
					    final int n = objArray.length ;   
					    for (int i=0; i<n; i++){
							selectedColumnList.getWorkbenchList().getWorkbenchListModel().add(objArray[i]);
						}
					}else{
						selectedColumnList.getWorkbenchList().getWorkbenchListModel().add(colStr);	
					}
			}
			// When populate runs after setupTemplateUpdaters, each setText below fires that area's
			// document listener and writes the same value back under its key.
			joinArea.getTextArea().setText(template.getValue(JOIN_EXPR));
			filterArea.getTextArea().setText(template.getValue(FILTER_EXPR));
			sortArea.getTextArea().setText(template.getValue(SORT_EXPR));
			groupArea.getTextArea().setText(template.getValue(GROUP_EXPR));
			dateColumnField.setText(template.getValue("DateColumn"));

			// This starts the asynchronous table load, which in turn loads the columns for the
			// first table.
			populateDBInfo(template);
		} else {
			ConsoleLogger.error("Could not populate " + getClass().getName());
		}
	}

	/**
	 * Sets template values from the UI.
	 */
	public void setupTemplateUpdaters() {
		// document listeners
		joinArea.getTextArea().getDocument().addDocumentListener(
				new TemplateDocumentListener(JOIN_EXPR, getFile()));
		// Each expression area and the date field has a listener built with the key populate reads
		// and the file current at this moment, so later text edits land in that file's template.
		filterArea.getTextArea().getDocument().addDocumentListener(
				new TemplateDocumentListener(FILTER_EXPR, getFile()));
		groupArea.getTextArea().getDocument().addDocumentListener(
				new TemplateDocumentListener(GROUP_EXPR, getFile()));
		sortArea.getTextArea().getDocument().addDocumentListener(
				new TemplateDocumentListener(SORT_EXPR, getFile()));
		dateColumnField.getDocument().addDocumentListener(
				new TemplateDocumentListener("DateColumn", getFile()));
		
		// list data listeners
		selectedTableList.getWorkbenchList().getModel().addListDataListener(new ListDataListener(){
			// Every add, remove or change reserializes the whole list and overwrites "Tables", so
			// the template always mirrors the full list rather than a delta.
			private void updateTemplate(ListModel listModel){
				String val = WorkbenchUtils.listModelToString(listModel, true);
				((TemplateInfo)getFile()).setValue("Tables", val);
			}
			
			// The event's source is the list model itself, so the current contents can be
			// serialized directly.
			public void contentsChanged(ListDataEvent e) {
				ListModel model = (ListModel)e.getSource();
				updateTemplate(model);
			}

			public void intervalAdded(ListDataEvent e) {
				updateTemplate((ListModel)e.getSource());
			}

			public void intervalRemoved(ListDataEvent e) {
				updateTemplate((ListModel)e.getSource());
			}});
		// Same write-back for the selected columns under "Columns". It is attached to the
		// DBColumnListModel from createLayoutObjects, which populate never replaces.
		selectedColumnList.getWorkbenchList().getModel().addListDataListener(new ListDataListener(){
			private void updateTemplate(ListModel listModel){
				String val = WorkbenchUtils.listModelToString(listModel, true);
				((TemplateInfo)getFile()).setValue("Columns", val);
			}
			public void contentsChanged(ListDataEvent e) {
				updateTemplate((ListModel)e.getSource());
			}

			public void intervalAdded(ListDataEvent e) {
				updateTemplate((ListModel)e.getSource());
			}

			public void intervalRemoved(ListDataEvent e) {
				updateTemplate((ListModel)e.getSource());
			}});
	}

	/**
	 * Check the list of columns to delete
	 * 
	 * @param tableModel
	 *            the list of current tables
	 * @param columnModel
	 *            the list of columns selected
	 */
	protected static void checkColumns(ListModel tableModel,
			WorkbenchListModel columnModel) {
		// Drops selected columns whose table is no longer in the table list. A column's table is
		// its DBColumn table name, or for plain strings the text before the first dot. For tables
		// {T1} and columns "T1.A", "T2.B", "C", only "T2.B" is removed. "C" has no dot, and ".X"
		// has its dot at index 0, so neither has a table and both are kept. Table names are
		// matched by equality against the table list elements.
		HashSet<Object> tables = new HashSet<Object>();
		int n = tableModel.getSize();
		String tableName;
		for (int i = 0; i < n; i++) {
			tables.add(tableModel.getElementAt(i));
		}

		// Columns are collected first and removed after the scan, so removals cannot shift the
		// indexes being walked.
		List<Object> columnsToRemove = new ArrayList<Object>();
		// loop though column names looking for the ones to remove
		int n1 = columnModel.getSize();
		for (int i = 0; i < n1; i++) {
			Object col = columnModel.getElementAt(i);
			tableName = "";
			if (col instanceof DBColumn) {
				// database column object
				DBColumn dbCol = (DBColumn)col;						
				tableName = dbCol.getTableName(); 
			} else {
				// plain string object
				String str = WorkbenchUtils.getStringForObject(col);
				int idx = str.indexOf(".");
				if (idx > 0) {
					tableName = str.substring(0, idx);
				}
			}
							
			// A null or empty table name means the table is unknown, so the column is kept.
			if (tableName != null && tableName.length() > 0) {
				if (!tables.contains(tableName)) {
					columnsToRemove.add(col);
				}
			}
		}
		// now loop through found columns, and remove them
		Iterator<Object> i = columnsToRemove.iterator();
		while(i.hasNext()){
			columnModel.remove(i.next());
		}
	}

	/**
	 * Three sources are handled. Choosing a table in either table list loads its columns and
	 * copies its name into the selected table field. Choosing available columns copies their
	 * joined names into the selected column field for adding.
	 */
	public void valueChanged(ListSelectionEvent e) {		
		// 1. select table on left side
		if (e.getSource() == availableTableList.getList()) {
			Object selectedTable = availableTableList.getList().getSelectedValue();
			populateColumnsForTable(selectedTable);
			// The value is null when the selection is cleared; populateColumnsForTable has then
			// already emptied the column list, so only the text field is left alone.
			if(selectedTable != null){
				selectedTableList.getField().setText(WorkbenchUtils.getStringForObject(selectedTable));
			}
		}
		// 2a. select columns on _the_ table
		else if (e.getSource() == availableColumnList.getList()) {
			String selectedCols = WorkbenchUtils.selectedListElementsToString(availableColumnList.getList());
			// The column field is only overwritten when the selection gives a string.
			if(selectedCols != null){
				selectedColumnList.getField().setText(selectedCols);
			}
		}
		// 2b. select table on right side
		else if (e.getSource() == selectedTableList.getWorkbenchList()) {
			Object selectedTable = selectedTableList.getWorkbenchList().getSelectedValue();
			populateColumnsForTable(selectedTable);
			if(selectedTable != null){
				selectedTableList.getField().setText(WorkbenchUtils.getStringForObject(selectedTable));
			}
		}
	}	

	/**
	 * A null table empties the available columns and starts no worker. Otherwise the name is
	 * stored as "TempTable", which finished later reads to label the new column model.
	 */
	public void populateColumnsForTable(Object tableName) {
	    if(tableName == null){
	    	availableColumnList.getList().getWorkbenchListModel().removeAll();
	    	return;
	    }
		String sTableName = String.valueOf(tableName);
		TemplateInfo template = (TemplateInfo) getFile();
		template.setValue("TempTable", sTableName, false, false);
		populateColumnList(template);
	}

	/**
	 * Uses the holder's current file rather than this panel's file. It reacts only when the source
	 * is the scroll wrapper availableTableList, not its inner list as in valueChanged. In that
	 * case it clears "TempTable" and reloads the columns; other file types get a warning dialog.
	 */
	public void itemStateChanged(ItemEvent e) {
		IFileInfo currentFile = FileHolder.getInstance().getCurrentFile();
		if (currentFile != null
				&& currentFile.getType() == IFileInfo.QUERY_TEMPLATE_TYPE) {
			TemplateInfo template = (TemplateInfo) currentFile;
			if (e.getSource() == availableTableList) {
				String tableName = "";
				template.setValue("TempTable", tableName, false, false);
				populateColumnList(template);
			}
		} else {
			WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
					Workbench.getLocalizer().getError(
							"CANNOT_LOAD_TEMPLATE_LIST"));
		}
	}

	/**
	 * Shows the loading placeholder at once, then starts the worker. construct never throws: a
	 * failure becomes an empty list plus the exception in Result. finished warns with the message
	 * and still installs a model, so the placeholder is always replaced.
	 */
	private void populateColumnList(final TemplateInfo template) {
		ThreadCreator worker = new ThreadCreator() {
			public Object construct() {
				Result result = new Result();
				try {
					result.list = columnListPopulator.get(template);
				} catch (Exception ex) {
					result.list = WorkbenchUtils.emptyList;
					result.ex = ex;
				}
				return result;
			}

			public void finished() {
				Result result = (Result) get();
				if (result.ex != null) {
					WorkbenchOptionPane.showWarningDialog(WorkbenchFrame
							.getInstance(), result.ex.getMessage());
				}
				// The column model is labeled with "TempTable" as read when finished runs, paired
				// with the fetched list.
				availableColumnList.getList().setModel(
						new DBColumnListModel(template
								.getValue("TempTable"), result.list));
			}
		};
		availableColumnList.getList().setModel(WorkbenchUtils.LOADING_LIST_MODEL);
		worker.start();
	}

	/**
	 * Reuses the cached "TempTableList" when "CachedServer" equals "Server" and the list is
	 * non-empty; for example, with both set to the same server and five cached tables, nothing is
	 * fetched. Otherwise it fetches and records the list with the server it came from. finished
	 * then selects a default table, shows the list and chains the column load.
	 */
	private void populateTableList(final TemplateInfo template) {
		ThreadCreator worker = new ThreadCreator() {

			public Object construct() {
				Result result = new Result();
				String currentServer = template.getValue("Server");
				String cachedServer = template
						.getValue("CachedServer");
				Object[] tableList = (Object[]) template
						.getRawValue("TempTableList");

				// A missing cached server, or a null or empty cached list, forces a fresh fetch.
				if (cachedServer != null
						&& cachedServer.equals(currentServer)
						&& tableList != null && tableList.length != 0
						&& !tableList.equals(WorkbenchUtils.EMPTY_STRING_ARRAY)) {
					result.list = tableList;
				} else {
					try {
						result.list = tableListPopulator.get(template, null,
								false);
					} catch (Exception ex) {
						result.list = WorkbenchUtils.emptyList;
						result.ex = ex;
					}
					// The result is cached even when the fetch failed, together with the current
					// server.
					template.setRawValue("TempTableList",
							result.list, false, false);
					template.setValue("CachedServer", currentServer,
							false, false);
				}
				return result;
			}

			public void finished() {
				Result result = (Result) get();
				if (result.ex != null) {
					WorkbenchOptionPane.showWarningDialog(WorkbenchFrame
							.getInstance(), result.ex.getMessage());
				}
				Object[] tableList = result.list;

				// The first table becomes "TempTable" so its columns load without any user
				// selection; an empty list stores "" instead.
				if (tableList.length > 0) {
					template.setValue("TempTable", tableList[0], false,
							false);
				} else {
					template.setValue("TempTable", "", false, false);
				}
				availableTableList.getList().setModel(
						new WorkbenchListModel(tableList));
				// Columns are loaded only after the table list is in place, so both loads run in
				// sequence.
				populateColumnList(template);
			}
		};
		// The placeholder stays until finished installs the real table model.
		availableTableList.getList().setModel(
				WorkbenchUtils.LOADING_LIST_MODEL);
		worker.start();
	}

	/**
	 * When a name starts with "[", the first and last characters are removed: "[Orders]" becomes
	 * "Orders". The end is not checked, so "[A" becomes "". A null argument throws a
	 * NullPointerException.
	 */
	public String getTableName(String sTable) {
		if (sTable.startsWith("[")) {
			sTable = sTable.substring(1, sTable.length() - 1);
		}
		return sTable;
	}

	/**
	 * A null template does nothing. Otherwise missing populators are recreated before the table
	 * load, which chains the column load, so both loads can rely on them.
	 */
	public void populateDBInfo(TemplateInfo template) {
		if (template == null) {
			return;
		}
		
		// Load table list
		if (tableListPopulator == null) {
			tableListPopulator = new TableListPopulator();
		}
		// Load column list
		if (columnListPopulator == null) {
			columnListPopulator = new ColumnListPopulator();
		}
		populateTableList(template);
	}
}
