/*
 * Edits a query template that joins MDOs. The template's MDO names, server, attributes, display
 * names, join list and expression values are loaded into an attribute selection panel, a join
 * table panel, three expression text areas and a date column field, and edits are written back to
 * the same template through document and table-model listeners. The constructor must run
 * createLayoutObjects, layoutObjects, setupTemplateUpdaters and populate in that order, because
 * each step uses components made by the one before. The alias list and alias map are shared with
 * the child panels and are rebuilt in place by getAttributeAliasList whenever attributes change.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.DBColumn;
import com.sap.xmii.Illuminator.gui.workbench.components.LogicButtonPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.SortButtonPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.TemplateDocumentListener;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.MDOAttributeListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.mdo.gui.MDODescribedItem;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class MDOJoinQueryBuilderPanel extends AbstractCustomPanel
{
	
	private static final long serialVersionUID = 3717383474256860277L;
	/**
	 * Keys for template values; populate reads the filter, sort and group keys, and the listeners
	 * write back under the same keys.
	 */
	private static final String SORT_EXPR = "SortExpr";
	private static final String JOIN_EXPR = "JoinExpr";
	private static final String FILTER_EXPR = "FilterExpr";
	private static final String GROUP_EXPR = "GroupingExpr";
	
	//	Read-write properties
	//
	private ScrollableTextArea filterArea = null;
	private ScrollableTextArea sortArea = null;
	private ScrollableTextArea groupArea = null;
	private JSplitPane splitPane = null;
	private JTextField dateColumnField = null;
	private LogicButtonPanel filterButtonPanel = null;
	private SortButtonPanel sortButtonPanel = null;

	// Helper Objects.
	private IlluminatorPopulator attributeListPopulator = new MDOAttributeListPopulator(true);
	private IlluminatorPopulator tableListPopulator = new IlluminatorPopulator();
	/**
	 * Replaced in the constructor by the comma-split "MDO" value and passed to both child panels.
	 */
	private ArrayList<String> selectedMDONames = new ArrayList<String>();
	private MDOJoinTablePanel tablePanel = null;
	private TemplateInfo template = null;
	/**
	 * Each rebuild clears this list. It is also handed to the attribute selection panel, and the
	 * alias table listener reads from it.
	 */
	public List<MDODescribedItem> attributeAliasList = new ArrayList<MDODescribedItem>();
	/**
	 * Maps each attribute value to its display name. It is cleared and refilled in place, never
	 * reassigned, so the object given to the table panel is the same one later passed to
	 * refreshUI.
	 */
	private Map<String, String> attributeAliasMap = new HashMap<String, String>();
	private MDOAttributeSelectionPanel attributeSelectionPanel = null;
	private Object selectedServer = null;
	
	public MDOJoinQueryBuilderPanel(ICategory category, IFileInfo file, String[] args)
	{
		setCategory(category);
		setFile(file);
		// getFile must return a TemplateInfo or this cast throws. The field must be set before
		// createLayoutObjects, which reads it.
		this.template = (TemplateInfo) getFile();
		this.selectedMDONames = WorkbenchUtils.stringToArrayList(template.getValue("MDO"),",");
		this.selectedServer = this.template.getValue("Server");
		// populate runs after setupTemplateUpdaters, so the text it puts into the areas and field
		// also notifies the document listeners registered there.
		createLayoutObjects();
		layoutObjects();
		setupTemplateUpdaters();
		populate(category, file);
	}
	
	/**
	 * Rebuilds attributeAliasMap and attributeAliasList from the comma-separated "Attributes" and
	 * "DisplayNames" values. For example, "A.x,B.y" with "X,Y" gives the pairs A.x→X and B.y→Y.
	 */
	private void getAttributeAliasList(){
		attributeAliasMap.clear();
		attributeAliasList.clear();
		String selectedAttr = template.getValue("Attributes");
		String DisplayNames = template.getValue("DisplayNames");
		List<String> selectedAttrList = WorkbenchUtils.stringToArrayList(selectedAttr,",");
		List<String> displayNamesList = WorkbenchUtils.stringToArrayList(DisplayNames,",");
		MDODescribedItem describedItem = null;
		// With no attributes, nothing is built and both collections stay empty.
		if(selectedAttrList != null && selectedAttr.isEmpty() == false){
			for(int i = 0; i < selectedAttrList.size(); i++){
				// Display names are derived only when "DisplayNames" is null or empty. Each name
				// is the text after the last dot, without a closing bracket, so "[Plant.Qty]"
				// gives "Qty" and "Order.Qty" also gives "Qty". It is inserted at index i so it
				// lines up with its attribute.
				if(StringUtil.isNullOrEmpty(DisplayNames)){
					if(selectedAttrList.get(i).startsWith("[") && selectedAttrList.get(i).endsWith("]")){
						displayNamesList.add(i, selectedAttrList.get(i).substring(selectedAttrList.get(i).lastIndexOf(".")+1, selectedAttrList.get(i).lastIndexOf("]")));
					}else {
						displayNamesList.add(i, selectedAttrList.get(i).substring(selectedAttrList.get(i).lastIndexOf(".")+1, selectedAttrList.get(i).length()));
					}
				}				
			}
			for(int i = 0; i < selectedAttrList.size(); i++){
				// The sizes stay the same across the loop, so either every pair is added or none
				// is. For example, three attributes with two display names leave the map and list
				// empty.
				if(displayNamesList.size() == selectedAttrList.size()){
					attributeAliasMap.put(selectedAttrList.get(i),displayNamesList.get(i));
					describedItem = new MDODescribedItem();
					describedItem.setValue(selectedAttrList.get(i));
					describedItem.setName(displayNamesList.get(i));
					attributeAliasList.add(describedItem);
				}				
			}
		}
		// Runs even when no attributes exist, so derived names persist into the template.
		template.setValue("DisplayNames", WorkbenchUtils.listToString(displayNamesList));
	}
	
	/**
	 * The alias data must be built before the child panels receive the map and list. For a
	 * read-only template only the two child panels are disabled here.
	 */
	@Override
	protected void createLayoutObjects(){
		getAttributeAliasList();
		this.tablePanel = new MDOJoinTablePanel(this.template.getJoinList(), selectedMDONames,attributeAliasMap);
		this.attributeSelectionPanel = new MDOAttributeSelectionPanel(selectedMDONames, selectedServer,attributeAliasList);
		if (template.isReadOnly())
		{
			this.tablePanel.setEnabled(false);
			this.attributeSelectionPanel.setEnabled(false);
		}
		this.dateColumnField = new WorkbenchTextField(20);
		

		filterArea = new ScrollableTextArea(4, 4);
		sortArea = new ScrollableTextArea(4, 4);
		groupArea = new ScrollableTextArea(4, 4);

		filterArea.setPreferredSize(new Dimension(340, 40));
		sortArea.setPreferredSize(new Dimension(340, 40));
		groupArea.setPreferredSize(new Dimension(340, 40));

		filterButtonPanel = new LogicButtonPanel(filterArea.getTextArea(), LogicButtonPanel.HORIZONTAL_WRAP, true);
		sortButtonPanel = new SortButtonPanel(sortArea.getTextArea(), SortButtonPanel.HORIZONTAL);

	}

	@Override
	protected void layoutObjects()
	{
		// Left panel.
		JPanel leftPanel = new JPanel(new GridBagLayout());
		// This minimum width later becomes the split pane's divider location.
		leftPanel.setMinimumSize(new Dimension(430, 400));
		leftPanel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.smallSquareInsets;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.BOTH;
		// The attribute selection panel takes all extra space in row 0. The date row below it gets
		// no extra height.
		leftPanel.add(this.attributeSelectionPanel, c);

		
		// Added Date Column Field 
		c.insets = ActionUtilities.smallSquareInsets;
		c.gridy = c.gridy + 1;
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
		datePanel.add(Workbench.getLocalizer().getJLabel("XFLD_DATE_COLUMN", this.dateColumnField), z);
		z.weightx = 1.0;
		z.gridwidth = 2;
		z.fill = GridBagConstraints.HORIZONTAL;
		datePanel.add(this.dateColumnField, z);
		
		leftPanel.add(datePanel, c);		
		

		// Right panel
		JPanel rightPanel = new JPanel(new GridBagLayout());
		rightPanel.setMinimumSize(new Dimension(100, 100));
		rightPanel.setBorder(BorderFactory.createEtchedBorder());

		GridBagConstraints d = new GridBagConstraints();
		d.insets = ActionUtilities.standardSquareInsets;
		d.gridy = 0;
		d.weightx = 0.9;
		d.weighty = 0.3;
		d.gridheight = 3;
		d.gridwidth = 2;
		d.fill = GridBagConstraints.BOTH;
		d.anchor = GridBagConstraints.FIRST_LINE_START;
		// The join tables span three rows and two columns, and each expression section below
		// follows the same pattern of label row, three-row text area, then button panel.
		rightPanel.add(this.tablePanel, d);

		d.gridy += 3;
		d.weightx = 0.0;
		d.weighty = 0.0;
		d.gridwidth = 2;
		d.gridheight = 1;
		d.anchor = GridBagConstraints.FIRST_LINE_START;
		d.fill = GridBagConstraints.NONE;

		// Filter Expression.
		d.gridy += 1;
		d.weighty = 0.0;
		d.gridwidth = 1;
		d.weightx = 0.9;
		d.fill = GridBagConstraints.HORIZONTAL;
		// gridx is left at its RELATIVE default, so the paste panel added next in this row is
		// placed to the right of the label.
		rightPanel.add(Workbench.getLocalizer().getJLabel("XFLD_FILTER_EXP", this.filterArea.getTextArea()), d);
		d.anchor = GridBagConstraints.FIRST_LINE_END;
		d.weightx = 0.1;
		d.fill = GridBagConstraints.HORIZONTAL;
		// For the filter, pasting uses the selected attributes first and falls back to the
		// available attributes when nothing there is selected.
		rightPanel.add(
			new MDOPasteButtonPanel(
				filterArea.getTextArea(),
				this.attributeSelectionPanel.getSelectedAttributeList(),
				this.attributeSelectionPanel.getAvailableAttributesList().getList(),
				null,
				null),
			d);

		d.gridy += 1;
		d.weightx = 0.9;
		d.weighty = 0.3;
		d.gridheight = 3;
		d.gridwidth = 2;
		d.fill = GridBagConstraints.BOTH;
		d.anchor = GridBagConstraints.FIRST_LINE_START;
		rightPanel.add(this.filterArea, d);

		d.gridy += 3;
		d.weightx = 0.1;
		d.weighty = 0.1;
		d.gridheight = 1;
		d.fill = GridBagConstraints.NONE;
		rightPanel.add(this.filterButtonPanel, d);

		// Sorting Expression.
		d.gridy += 1;
		d.weighty = 0.0;
		d.gridwidth = 1;
		d.weightx = 0.9;
		d.fill = GridBagConstraints.HORIZONTAL;
		rightPanel.add(Workbench.getLocalizer().getJLabel("XFLD_SORT_EXP", this.sortArea.getTextArea()), d);

		d.anchor = GridBagConstraints.FIRST_LINE_END;
		d.weightx = 0.1;
		d.fill = GridBagConstraints.HORIZONTAL;
		// The sort and group paste panels read from the available attributes list only.
		rightPanel.add(
			new MDOPasteButtonPanel(
				sortArea.getTextArea(),
				this.attributeSelectionPanel.getAvailableAttributesList().getList(),
				this.attributeSelectionPanel.getAvailableAttributesList().getList(),
				null,
				null),
			d);

		d.gridy += 1;
		d.weightx = 0.9;
		d.weighty = 0.3;
		d.gridheight = 3;
		d.gridwidth = 2;
		d.fill = GridBagConstraints.BOTH;
		d.anchor = GridBagConstraints.FIRST_LINE_START;
		rightPanel.add(this.sortArea, d);

		d.gridy += 3;
		d.weightx = 0.1;
		d.weighty = 0.1;
		d.gridheight = 1;
		d.gridwidth = 2;
		d.fill = GridBagConstraints.NONE;
		rightPanel.add(this.sortButtonPanel, d);

		// Grouping Expression.
		d.gridy += 1;
		d.weighty = 0.0;
		d.gridwidth = 1;
		d.weightx = 0.9;
		d.fill = GridBagConstraints.HORIZONTAL;
		rightPanel.add(Workbench.getLocalizer().getJLabel("XFLD_GROUP_EXP", this.groupArea.getTextArea()), d);

		d.weightx = 0.1;
		d.anchor = GridBagConstraints.FIRST_LINE_END;
		d.fill = GridBagConstraints.HORIZONTAL;
		rightPanel.add(
			new MDOPasteButtonPanel(
				groupArea.getTextArea(),
				this.attributeSelectionPanel.getAvailableAttributesList().getList(),
				this.attributeSelectionPanel.getAvailableAttributesList().getList(),
				null,
				null),
			d);

		d.gridy += 1;
		d.weightx = 0.9;
		d.weighty = 0.3;
		d.gridwidth = 2;
		d.gridheight = 3;
		d.fill = GridBagConstraints.BOTH;
		d.anchor = GridBagConstraints.FIRST_LINE_START;
		rightPanel.add(this.groupArea, d);

		// Add the Panels to the Panel.
		setLayout(new GridBagLayout());
		GridBagConstraints f = new GridBagConstraints();
		f.weightx = 1.0;
		f.weighty = 1.0;
		f.fill = GridBagConstraints.BOTH;

		JScrollPane rightScrollPane = new JScrollPane(rightPanel);

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightScrollPane);
		// On resize, the left side gets 80% of the extra width.
		splitPane.setResizeWeight(0.8);
		add(splitPane, f);

		// The divider starts at the left panel's minimum width, 430 pixels.
		int targetDividerLocation = splitPane.getLeftComponent().getMinimumSize().width;
		splitPane.setDividerLocation(targetDividerLocation);
		}

	/**
	 * Points the panel at the given file, rebuilds the aliases and, for a query template, loads
	 * the expression texts and date column into the components.
	 */
	@Override
	public void populate(ICategory category, IFileInfo ti)
	{
		setFile(ti);
		getAttributeAliasList();
		//	Query exists, so fill all the other containers.
		//
		if ((ti != null) && (ti.getType() == IFileInfo.QUERY_TEMPLATE_TYPE))
		{
			TemplateInfo template = (TemplateInfo) ti;
			// Copies the "MDO" value into "Tables" each time the panel is populated.
			template.setValue("Tables", template.getValue("MDO"));

			filterArea.getTextArea().setText(template.getValue(FILTER_EXPR));
			sortArea.getTextArea().setText(template.getValue(SORT_EXPR));
			groupArea.getTextArea().setText(template.getValue(GROUP_EXPR));
			dateColumnField.setText(template.getValue("DateColumn"));

			populateDBInfo(template);
		}
		else
		{
			// For any other file type nothing is loaded and only an error is logged.
			ConsoleLogger.error("Could not populate " + getClass().getName());
		}
	}



	/**
	 * Each listener receives the file from getFile at registration time, so a later setFile in
	 * populate does not redirect them.
	 */
	@Override
	public void setupTemplateUpdaters()
	{
		filterArea.getTextArea().getDocument().addDocumentListener(
			new TemplateDocumentListener(FILTER_EXPR, getFile()));

		groupArea.getTextArea().getDocument().addDocumentListener(
			new TemplateDocumentListener(GROUP_EXPR, getFile()));

		sortArea.getTextArea().getDocument().addDocumentListener(
			new TemplateDocumentListener(SORT_EXPR, getFile()));
		
		dateColumnField.getDocument().addDocumentListener(
				new TemplateDocumentListener("DateColumn", getFile()));

		addJoinTableListeners(this.tablePanel);

		addAttributeSelectionPanelListeners();
	}

	private void addJoinTableListeners(final MDOJoinTablePanel joinTablePanel) {
		if (this.tablePanel != null) {
			
			// These listeners write to the template field, which is set only in the constructor.
			// The local variable in populate shadows it but does not change it.
			this.tablePanel.getJoinTable().getModel().addTableModelListener(new TableModelListener() {

				@Override
				public void tableChanged(TableModelEvent e)
				{
					//	Update the join table info in-memory.
					// Update the template.
					template.setJoinList(tablePanel.getJoinsList());
					// Only the join table stores the joins as a JOIN_EXPR string. The condition
					// table listener below updates only the join list.
					template.setValue(JOIN_EXPR, WorkbenchUtils.listToString(tablePanel.getJoinsList()));
					template.setHasChanges(true);
				}
			});
			this.tablePanel.getConditionTable().getModel().addTableModelListener(new TableModelListener() {
	
				@Override
				public void tableChanged(TableModelEvent e) {
					//	Update the join table info in-memory.
					// Update the template.
					template.setJoinList(tablePanel.getJoinsList());
					template.setHasChanges(true);
				}
			});
		}
	}

	private void addAttributeSelectionPanelListeners(){
		if(this.attributeSelectionPanel != null){
			this.attributeSelectionPanel.getAttributesAliasTable().getModel().addTableModelListener(new TableModelListener() {
				@Override
				public void tableChanged(TableModelEvent e)
				{
					// Joins the items of attributeAliasList into comma-separated strings. For
					// example, items (a, A) and (b, B) give "a,b" and "A,B". The loop counts from
					// 1 and reads index i-1.
					StringBuffer attrNames = new StringBuffer();
					StringBuffer displayNames = new StringBuffer();
					MDODescribedItem describedItem = null;
					for(int i = 1; i<=attributeAliasList.size(); i++){
						if(attrNames.length() > 0){
							attrNames.append(",");
						}
						if(displayNames.length() > 0){
							displayNames.append(",");
						}
						describedItem =  attributeAliasList.get(i-1);
						attrNames.append(describedItem.getValue());
						displayNames.append(describedItem.getName());
					}
					// These values must be written before reloadJoinTablePanel, because its
					// rebuild reads them back from the template and refills attributeAliasList.
					template.setValue("Attributes", attrNames.toString());
					template.setValue("DisplayNames", displayNames.toString());
					reloadJoinTablePanel();
					template.setHasChanges(true);
				}
			});
		}
	}

	// Rebuilds the attribute aliases and refreshes the join table panel with them.
	//
	private void reloadJoinTablePanel() {
		getAttributeAliasList();
		this.tablePanel.refreshUI(template.getJoinList(), attributeAliasMap);
	}
	
	// Look through all columns that are in the workbench 
	// and remove any that belong to tables that were removed from and join list.
	protected static void checkColumns(ListModel tableModel, WorkbenchListModel columnModel)
	{
		// Table names come from the table model's elements and are matched with equals against
		// each column's table name.
		HashSet tables = new HashSet();
		int tableCount = tableModel.getSize();
		for (int i = 0; i < tableCount; i++)
		{
			tables.add((tableModel.getElementAt(i)));
		}

		List columnsToRemove = new ArrayList();
		int columnCount = columnModel.getSize();
		for (int i = 0; i < columnCount; i++)
		{
			Object col = columnModel.getElementAt(i);
			String tableName = "";
			if (col instanceof DBColumn)
			{
				DBColumn dbCol = (DBColumn) col;
				tableName = dbCol.getTableName();
			}
			else
			{
				// For a column that is not a DBColumn, the table is the text before the first dot,
				// so "Orders.Qty" gives "Orders". A name with no dot, or one starting with a dot,
				// leaves the table empty, and that column is kept.
				String columnName = WorkbenchUtils.getStringForObject(col);
				int idx = columnName.indexOf(".");
				if (idx > 0)
				{
					tableName = columnName.substring(0, idx);
				}
			}
			// For example, with tables {A} and columns "A.x", "B.y" and "z", only "B.y" is
			// removed.
			if ((tableName != null) && (tableName.length() > 0) && !tables.contains(tableName))
			{
				columnsToRemove.add(col);
			}
		}

		// Removal is done after the scan so the index loop over columnModel does not shift while
		// it runs.
		Iterator i = columnsToRemove.iterator();
		while (i.hasNext())
		{
			columnModel.remove(i.next());
		}

	}

	/**
	 * Shows a warning when FileHolder's current file is null or is not a query template.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		IFileInfo currentFile = FileHolder.getInstance().getCurrentFile();
		if ((currentFile != null) && (currentFile.getType() == IFileInfo.QUERY_TEMPLATE_TYPE))
		{
			TemplateInfo info = (TemplateInfo) currentFile;
		}
		else
		{
			WorkbenchOptionPane.showWarningDialog(
				WorkbenchFrame.getInstance(),
				Workbench.getLocalizer().getError("CANNOT_LOAD_TEMPLATE_LIST"));

		}
	}

	public String getTableName(String sTable)
	{
		// A name starting with "[" loses its first and last characters, so "[Orders]" becomes
		// "Orders". Any other name is returned unchanged.
		if (sTable.startsWith("["))
		{
			sTable = sTable.substring(1, sTable.length() - 1);

		}

		return sTable;
	}

	/**
	 * Returns at once for a null template. Otherwise it only recreates either populator if its
	 * field is null; both fields are also set where they are declared.
	 */
	public void populateDBInfo(TemplateInfo template)
	{
		if (template == null)
		{
			return;
		}
		
		if (tableListPopulator == null)
		{
			tableListPopulator = new IlluminatorPopulator();
		}

		if (attributeListPopulator == null)
		{
			attributeListPopulator = new MDOAttributeListPopulator();
		}
	}

}
