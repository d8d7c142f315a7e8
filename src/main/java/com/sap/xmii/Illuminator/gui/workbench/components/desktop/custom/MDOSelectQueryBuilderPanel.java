/*
 * Provides an editor panel for a select-query template on an MDO, with attribute lists on the left
 * and filter, sort and grouping expression areas on the right. The constructor runs a fixed order:
 * it builds the widgets, lays them out, copies the template's stored values into them, and only
 * then attaches listeners. Those listeners write later edits back into the same template, so the
 * initial load does not echo back as edits. Loading the template also starts a background fetch of
 * the available attributes. That fetch is cached in the template under the MDO and server it was
 * fetched for. Selecting an attribute in either list records it as the template's "TempTable"
 * value.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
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
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.MDOAttributeListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.TableListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.ListManipulatorPanel;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MDOSelectQueryBuilderPanel extends AbstractCustomPanel implements ListSelectionListener
{
	/**
	 * Template keys for the three expression texts; the same keys are used both for reading in
	 * populate and for the document listeners that write the texts back.
	 */
	private final static String SORT_EXPR = "SortExpr";
	private final static String FILTER_EXPR = "FilterExpr";
	private final static String GROUP_EXPR = "GroupingExpr";

	/**
	 * Read-only source list filled by the background loader; selections here can be moved into
	 * selectedAttributeList through the manipulator panel built in layoutObjects.
	 */
	private ScrollableWorkbenchList availableAttributeList = null;
	/**
	 * Holds the chosen attributes; its model is replaced from the template's "Attributes" value in
	 * populate and then watched so that every change is written back to that value.
	 */
	private ButtonedListPanel selectedAttributeList = null;

	private ScrollableTextArea filterArea = null;
	private ScrollableTextArea sortArea = null;
	private ScrollableTextArea groupArea = null;

	private JSplitPane splitPane = null;
	private JTextField dateColumnField = null;
	private LogicButtonPanel filterButtonPanel = null;
	private SortButtonPanel sortButtonPanel = null;

	/**
	 * Starts as the populator built with true; populate swaps it for one built with false for two
	 * MDO definition types, and the background loader calls whichever is current when it runs.
	 */
	private IlluminatorPopulator attributeListPopulator = new MDOAttributeListPopulator (true);

	public MDOSelectQueryBuilderPanel (ICategory category, IFileInfo file, String[] args)
	{
		setCategory (category);
		setFile (file);
		createLayoutObjects ();
		layoutObjects ();
		populate (category, file);
		setupTemplateUpdaters ();
	}
	protected void createLayoutObjects ()
	{
		// Available attributes list
		availableAttributeList = new ScrollableWorkbenchList ();
		availableAttributeList.getList ().setAllowChange (false);
		// Both lists report to this panel's valueChanged, which tells them apart by the event
		// source.
		availableAttributeList.getList ().addListSelectionListener (this);
		availableAttributeList.getList ().setSelectionMode (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// Selected attributes list.
		selectedAttributeList = new ButtonedListPanel ();
		selectedAttributeList.getWorkbenchList ().setDragEnabled (true);
		selectedAttributeList.getWorkbenchList ().addListSelectionListener (this);

		// Date column.
		dateColumnField = new WorkbenchTextField(20);

		filterArea = new ScrollableTextArea (4, 4);
		sortArea = new ScrollableTextArea (4, 4);
		groupArea = new ScrollableTextArea (4, 4);
		// The logic buttons and the sort buttons are bound to the text areas of filterArea and
		// sortArea, so those areas must exist before these panels are constructed.
		filterButtonPanel = new LogicButtonPanel (filterArea.getTextArea (), LogicButtonPanel.HORIZONTAL_WRAP, true);
		sortButtonPanel = new SortButtonPanel (sortArea.getTextArea (), SortButtonPanel.HORIZONTAL);
	}
	protected void layoutObjects ()
	{
		Insets panelInsets = new Insets (2, 4, 12, 4);
		Dimension stdList = new Dimension (180, 200);

		availableAttributeList.setMinimumSize (stdList);
		availableAttributeList.setPreferredSize (stdList);
		selectedAttributeList.setMinimumSize (stdList);
		selectedAttributeList.setPreferredSize (stdList);

		JPanel leftPanel = new JPanel (new GridBagLayout ());
		leftPanel.setMinimumSize (new Dimension (412, 400));
		leftPanel.setBorder (BorderFactory.createEtchedBorder ());

		GridBagConstraints leftConstraints = new GridBagConstraints ();
		leftConstraints.insets = ActionUtilities.smallSquareInsets;
		// Row 0 holds the two labels side by side, row 1 the two lists, row 2 the manipulator
		// panel spanning both columns, and row 3 the date-column panel.
		leftConstraints.gridy = 0;
		leftConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		leftConstraints.fill = GridBagConstraints.NONE;
		leftConstraints.gridwidth = 1;

		leftPanel.add (Workbench.getLocalizer ().getJLabel ("XFLD_AVAILABLE_ATTRIBUTES", availableAttributeList.getList ()),
					   leftConstraints);
		leftPanel
			.add (Workbench.getLocalizer ().getJLabel ("XFLD_SELECTED_ATTRIBUTES", selectedAttributeList.getWorkbenchList ()),
				  leftConstraints);

		// Wires the available list to the selected list for moving entries between them; it is
		// placed in its own row below both lists.
		ListManipulatorPanel tablePanel =
			new ListManipulatorPanel (availableAttributeList.getList (), selectedAttributeList.getWorkbenchList (),
										  Workbench.getLocalizer (), false, false, SwingConstants.HORIZONTAL, true);

		leftConstraints.gridy++;
		// Equal horizontal weights make the two lists share the extra width evenly, and the
		// vertical weight lets them grow with the panel.
		leftConstraints.weightx = .5;
		leftConstraints.weighty = .5;
		leftConstraints.gridwidth = 1;
		leftConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		leftConstraints.fill = GridBagConstraints.BOTH;
		
		leftPanel.add (availableAttributeList, leftConstraints);
		leftPanel.add (selectedAttributeList, leftConstraints);
		
		// The wider bottom inset of 12 separates the manipulator buttons from the date-column row
		// beneath it.
		leftConstraints.insets = panelInsets;
		leftConstraints.gridy++;
		leftConstraints.gridwidth = 2;
		leftConstraints.weighty = 0.0;
		leftConstraints.fill = GridBagConstraints.NONE;		
		leftConstraints.anchor = GridBagConstraints.CENTER;
		leftPanel.add (tablePanel, leftConstraints);
		
		leftConstraints.insets = ActionUtilities.smallSquareInsets;
		leftConstraints.gridy++;
		leftConstraints.gridwidth = 2;
		leftConstraints.weightx = .9;
		leftConstraints.weighty = 0.0;
		leftConstraints.anchor = GridBagConstraints.LINE_START;
		leftConstraints.fill = GridBagConstraints.HORIZONTAL;

		// Date Column
		JPanel datePanel = new JPanel (new GridBagLayout ());
		GridBagConstraints dateConstraints = new GridBagConstraints ();
		dateConstraints.insets = ActionUtilities.smallRectangleInsets;
		dateConstraints.gridy = 0;
		dateConstraints.fill = GridBagConstraints.NONE;
		dateConstraints.weightx = 0.0;

		datePanel.add (Workbench.getLocalizer ().getJLabel ("XFLD_DATE_COLUMN", dateColumnField), dateConstraints);

		dateConstraints.weightx = 1.0;
		// The date label keeps zero weight, so all extra width goes to the text field.
		dateConstraints.gridwidth = 2;
		dateConstraints.fill = GridBagConstraints.HORIZONTAL;

		datePanel.add (dateColumnField, dateConstraints);

		leftPanel.add (datePanel, leftConstraints);
		//////////////////////////////////////////////////////////////////////////
		JPanel rightPanel = new JPanel (new GridBagLayout ());
		rightPanel.setBorder (BorderFactory.createEtchedBorder ());

		GridBagConstraints rightConstraints = new GridBagConstraints ();
		rightConstraints.insets = ActionUtilities.standardSquareInsets;
		// Each expression uses a label-and-paste-button row, a text area three rows tall, and
		// optionally a button row. Traced through the gridy steps: filter label at row 0, area
		// rows 1 to 3, logic buttons row 4; sort label row 5, area rows 6 to 8, sort buttons row
		// 9; group label row 10, area rows 11 to 13.
		rightConstraints.gridy = 0;
		rightConstraints.weighty = 0.0;
		rightConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		rightConstraints.gridwidth = 1;
		rightConstraints.weightx = .9;
		rightConstraints.fill = GridBagConstraints.HORIZONTAL;

		rightPanel.add (Workbench.getLocalizer ().getJLabel ("XFLD_FILTER_EXP", filterArea.getTextArea ()), rightConstraints);

		rightConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
		rightConstraints.weightx = .1;
		rightConstraints.fill = GridBagConstraints.HORIZONTAL;
		// Each paste button panel receives both attribute lists together with its own text area,
		// so attribute names from either list can be pasted into that expression.
		rightPanel.add (new MDOPasteButtonPanel (filterArea.getTextArea (), selectedAttributeList.getWorkbenchList (),
											  availableAttributeList.getList (), null, null), rightConstraints);

		rightConstraints.gridy++;
		rightConstraints.weightx = .9;
		rightConstraints.weighty = .3;
		rightConstraints.gridheight = 3;
		rightConstraints.gridwidth = 2;
		rightConstraints.fill = GridBagConstraints.BOTH;
		rightConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		rightPanel.add (filterArea, rightConstraints);

		// The row counter advances by three because the area above it occupies three rows;
		// advancing by one would overlap the next component with the area.
		rightConstraints.gridy += 3;
		rightConstraints.weightx = 0.0;
		rightConstraints.weighty = 0.0;
		rightConstraints.gridwidth = 2;
		rightConstraints.gridheight = 1;
		rightConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		rightConstraints.fill = GridBagConstraints.NONE;
		rightPanel.add (filterButtonPanel, rightConstraints);

		rightConstraints.gridy++;
		rightConstraints.gridwidth = 1;
		rightConstraints.weighty = 0;
		rightConstraints.weightx = .9;
		rightConstraints.fill = GridBagConstraints.HORIZONTAL;
		rightPanel.add (Workbench.getLocalizer ().getJLabel ("XFLD_SORT_EXP", sortArea.getTextArea ()), rightConstraints);

		rightConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
		rightConstraints.weightx = .1;
		rightConstraints.fill = GridBagConstraints.HORIZONTAL;
		rightPanel.add (new MDOPasteButtonPanel (sortArea.getTextArea (), selectedAttributeList.getWorkbenchList (),
											  availableAttributeList.getList (), null, null), rightConstraints);

		rightConstraints.gridy++;
		rightConstraints.weightx = .9;
		rightConstraints.weighty = .3;
		rightConstraints.gridheight = 3;
		rightConstraints.gridwidth = 2;
		rightConstraints.fill = GridBagConstraints.BOTH;
		rightConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		rightPanel.add (sortArea, rightConstraints);

		rightConstraints.gridy += 3;
		rightConstraints.weightx = .1;
		rightConstraints.weighty = .1;
		rightConstraints.gridheight = 1;
		rightConstraints.fill = GridBagConstraints.NONE;
		rightPanel.add (sortButtonPanel, rightConstraints);

		rightConstraints.gridy++;
		rightConstraints.weighty = 0.0;
		rightConstraints.gridwidth = 1;
		rightConstraints.weightx = .9;
		rightConstraints.fill = GridBagConstraints.HORIZONTAL;
		rightPanel.add (Workbench.getLocalizer ().getJLabel ("XFLD_GROUP_EXP", groupArea.getTextArea ()), rightConstraints);

		rightConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
		rightConstraints.weightx = .1;
		rightConstraints.fill = GridBagConstraints.HORIZONTAL;
		rightPanel.add (new MDOPasteButtonPanel (groupArea.getTextArea (), selectedAttributeList.getWorkbenchList (),
											  availableAttributeList.getList (), null, null), rightConstraints);

		rightConstraints.gridy++;
		rightConstraints.weightx = .9;
		rightConstraints.weighty = .3;
		rightConstraints.gridheight = 3;
		rightConstraints.gridwidth = 2;
		rightConstraints.fill = GridBagConstraints.BOTH;
		rightConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		rightPanel.add (groupArea, rightConstraints);

		/////////////////////////////////////////////////////////////////////////
		setLayout (new GridBagLayout ());
		GridBagConstraints splitConstraints = new GridBagConstraints ();
		splitConstraints.weightx = 1.0;
		splitConstraints.weighty = 1.0;
		splitConstraints.fill = GridBagConstraints.BOTH;

		splitPane = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightPanel);
		// A resize weight of 0.8 gives the left side 80 percent of any extra width when the split
		// pane grows.
		splitPane.setResizeWeight (0.8);
		add (splitPane, splitConstraints);

		// The divider starts at the left panel's minimum width, 412 pixels as set above, so the
		// two lists and the date field are fully visible at first.
		int targetDividerLocation = (int) splitPane.getLeftComponent ().getMinimumSize ().getWidth ();

		splitPane.setDividerLocation (targetDividerLocation);
	}
	public void populate (ICategory category, IFileInfo ti)
	{
		setFile (ti);
		// Only files whose type is 2 are handled, and they are cast to TemplateInfo; any other
		// file, or null, is just logged and leaves the widgets empty.
		if (ti != null && ti.getType () == 2)
		{
			TemplateInfo template = (TemplateInfo)ti;
			
			String mdodef = template.getValue ("MDO");
			String type=MDOUtilities.getTypeFromServer(mdodef, template.getValue ("Server"));
						
			// An empty type only shows an error dialog; loading continues with the default
			// populator.
			if(StringUtil.isNullOrEmpty(type))
			{
				WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), 
						 Workbench.getLocalizer ().getError ("FILE_IO_ERROR", new Object[] { mdodef }));
			}
			
			// For these two definition types the populator is replaced, and the replacement stays
			// in place for later populate calls and later loads.
			if ("MDOOnDemandDefinition".equals(type) || "MDOJoinedDefinition".equals(type))
			{
				attributeListPopulator=new MDOAttributeListPopulator(false);
			}
			
			// Setting a new model here discards any listener on the previous model, which is why
			// setupTemplateUpdaters must run after this.
			selectedAttributeList.getWorkbenchList ().setModel (
					WorkbenchUtils.stringToListModel( template.getValue ("Attributes")) );
			
			filterArea.getTextArea ().setText (template.getValue (FILTER_EXPR));
			sortArea.getTextArea ().setText (template.getValue (SORT_EXPR));
			groupArea.getTextArea ().setText (template.getValue (GROUP_EXPR));
			
			dateColumnField.setText (template.getValue ("DateColumn"));
			
			// Starts the asynchronous attribute load; the available list shows a loading model
			// until it finishes.
			populateDBInfo(template);
		}
		else
		{
			ConsoleLogger.error ("Could not populate " + this.getClass ().getName ());
		}
	}
	/**
	 * Each listener captures the file current at this moment, so edits keep going to that template
	 * even if setFile is later called with another file.
	 */
	public void setupTemplateUpdaters ()
	{
		filterArea.getTextArea ().getDocument ().addDocumentListener (new TemplateDocumentListener (FILTER_EXPR, getFile ()));
		groupArea.getTextArea ().getDocument ().addDocumentListener (new TemplateDocumentListener (GROUP_EXPR, getFile ()));
		sortArea.getTextArea ().getDocument ().addDocumentListener (new TemplateDocumentListener (SORT_EXPR, getFile ()));
		dateColumnField.getDocument ().addDocumentListener (new TemplateDocumentListener ("DateColumn", getFile ()));

		// Listens on the model installed by populate; any add, remove or change rewrites the whole
		// "Attributes" value from the full list contents.
		selectedAttributeList.getWorkbenchList ().getModel ().addListDataListener (new ListDataListener ()
		{
			private void updateTemplate (ListModel listModel)
			{
				String val = WorkbenchUtils.listModelToString (listModel, true);
				((TemplateInfo) getFile ()).setValue ("Attributes", val);
			}
			public void contentsChanged (ListDataEvent e)
			{
				ListModel model = (ListModel) e.getSource ();
				updateTemplate (model);
			}
			public void intervalAdded (ListDataEvent e)
			{
				updateTemplate ((ListModel) e.getSource ());
			}
			public void intervalRemoved (ListDataEvent e)
			{
				updateTemplate ((ListModel) e.getSource ());
			}
		});

	}
	/**
	 * The available list allows multiple selection, so it stores the lowest-index selected value
	 * as TempTable while the text field shows all selected values. For example, selecting the
	 * second and fifth entries stores the second and fills the field with both.
	 */
	public void valueChanged (ListSelectionEvent e)
	{
		// A selection in the available attributes list was made.
		if (e.getSource () == availableAttributeList.getList ())
		{
			Object selectedTable = availableAttributeList.getList ().getSelectedValue ();
			String selectedTables = WorkbenchUtils.selectedListElementsToString (availableAttributeList.getList ());

			populateColumnsForTable (selectedTable);

			// Update the adjacent field, unless the row is being de-selected.
			if (selectedTable != null)
			{
				selectedAttributeList.getField ().setText (selectedTables);
			}
		}
		// A selection in the selected attributes list was made.
		else if (e.getSource () == selectedAttributeList.getWorkbenchList ())
		{
			Object selectedTable = selectedAttributeList.getWorkbenchList ().getSelectedValue ();

			populateColumnsForTable (selectedTable);

			// Update the adjacent field, unless the row is being de-selected.
			if (selectedTable != null)
			{
				selectedAttributeList.getField ().setText (WorkbenchUtils.getStringForObject (selectedTable));
			}
		}
	}
	/**
	 * Stores the given name as the template's temporary table.
	 */
	public void populateColumnsForTable (Object tableName)
	{
		// A null name comes from a cleared selection, and the stored value is left unchanged.
		if (tableName == null)
		{
			return;
		}
		String sTableName = String.valueOf (tableName);
		// Assumes the panel's file is a TemplateInfo; any other file type makes this cast throw.
		TemplateInfo template = (TemplateInfo)getFile();
		template.setValue ("TempTable", sTableName);
	}
	public void itemStateChanged (ItemEvent e)
	{
		// Works on the file held by FileHolder rather than on this panel's own file, and shows a
		// warning when that file is missing or is not a template.
		IFileInfo currentFile = FileHolder.getInstance ().getCurrentFile ();
		if (currentFile != null && currentFile.getType () == 2)
		{
			TemplateInfo template = (TemplateInfo) currentFile;

			// The "availableAttributeList" changed.
			if (e.getSource () == availableAttributeList)
			{
				template.setValue ("TempTable", "");
			}
		}
		else
		{
			WorkbenchOptionPane.showWarningDialog (WorkbenchFrame.getInstance (), Workbench.getLocalizer ().getError ("CANNOT_LOAD_TEMPLATE_LIST"));
		}
	}
		
	/**
	  *	Loads the available attributes in the background, reusing the cached list when possible.
	  */
	private void populateTableList (final TemplateInfo template)
	{
		// construct does the loading and returns a Result; finished reads that value through get()
		// and applies it to the template and the list.
		ThreadCreator worker = new ThreadCreator ()
		{
			public Object construct ()
			{
				Result result = new Result ();
				String currentServer = template.getValue ("Server");
				String cachedServer = template.getValue ("CachedServer");
				
				String currentMDO = template.getValue ("MDO");
				String cachedMDO = template.getValue ("CachedMDO");
	
				// Whatever was stored by an earlier successful load for the cached MDO and server.
				Object[] tableList = 
					(Object[]) template.getRawValue ("TempTableList");
							
				// Reload unless the list was cached for the same MDO and server.
				if (StringUtil.isNullOrEmpty(cachedServer) || !cachedServer.equals(currentServer) || StringUtil.isNullOrEmpty(cachedMDO) || !cachedMDO.equals(currentMDO))
				{
					try
					{
						result.list = attributeListPopulator.get (template, null, false);
					}
					catch (Exception ex)
					{
						// On failure the cache keys are left unchanged, so the next load retries
						// instead of reusing a stale list; the exception is carried to finished.
						result.list = WorkbenchUtils.emptyList;
						result.ex = ex;
						return result;
					}
	
					// The list is stored before the two cache keys are updated, so the keys only
					// ever describe a list that was actually saved.
					template.setRawValue ("TempTableList", result.list);
					template.setValue ("CachedMDO", currentMDO);
					template.setValue ("CachedServer", currentServer);
				} 
				else
				{
					result.list = tableList;
				}
				return result;
			}
	
			public void finished ()
			{
				Result result = (Result) get ();
				if (result.ex != null)
				{
					// The warning appears first, but processing continues with the empty list set
					// on failure.
					WorkbenchOptionPane.showWarningDialog (WorkbenchFrame.getInstance(), result.ex.getMessage ());
				}
	
				Object[] tableList = result.list;
				// The first attribute becomes the default TempTable, and an empty result clears it
				// to an empty string.
				if (tableList.length > 0)
				{
					template.setValue ("TempTable", tableList[0]);
				}
				else
				{
					template.setValue ("TempTable", ""); 
				}
	
				availableAttributeList.getList ().setModel (new WorkbenchListModel (tableList));
			}
		};
		// The placeholder model stays visible until finished installs the real list.
		availableAttributeList.getList ().setModel (WorkbenchUtils.LOADING_LIST_MODEL);
		worker.start ();
	}
	
	/**
	  *	Removes the first and last character of a name that starts with "[".
	  */
	public String getTableName (String sTable)
	{
		// For example, "[Area]" becomes "Area". A name that starts with "[" but lacks a closing
		// bracket also loses its last character, so "[Area" becomes "Are". Expects a non-null
		// argument.
		if (sTable.startsWith("["))
		{
			sTable = sTable.substring(1, sTable.length () - 1);
		}
		return sTable;
	}
	public void populateDBInfo (TemplateInfo template)
	{
		// A null template does nothing; no load is started.
		if (template == null)
		{
			return;
		}

		if (attributeListPopulator == null)
		{
			attributeListPopulator = new TableListPopulator ();
		}
		
		populateTableList (template);
		
	}
}
