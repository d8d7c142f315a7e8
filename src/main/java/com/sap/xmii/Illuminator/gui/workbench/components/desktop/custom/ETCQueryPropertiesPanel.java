/*
 * Shows an alias field and a three-column table of properties for one selected ETC object, and
 * writes edits back into the TemplateInfo file. The template keeps SelectedObjects and
 * SelectedAliases as comma-separated lists matched by index, so an alias belongs to the object at
 * the same position. refreshPropertiesTable sets the current object, fills the alias field, clears
 * the table and loads the rows on a ThreadCreator worker. setPropertiesData turns those rows into
 * tri-state checkboxes. Toggling a checkbox reaches stateChanged, which updates the template's
 * property selections and rebuilds the table from the cached listOfProperties.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTriStateCheckBox;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.ETCObjectPropertiesPopulator;
import com.sap.xmii.Illuminator.templates.ETCPropertyObject;
import com.sap.xmii.Illuminator.templates.ETCQueryObjectPropertiesInfo;
import com.sap.xmii.Illuminator.templates.ETCQueryPropertiesInfo;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.BadLocationException;

public class ETCQueryPropertiesPanel extends AbstractCustomPanel implements ChangeListener
{

	private JTable propertiesTable;
	private DefaultTableModel propertiesTableModel;
	private WorkbenchTriStateCheckBox checkbox;
	private PropertiesTableCellRenderer renderer;
	private PropertiesTableCellEditor editor;
	private JLabel aliasLabel = null;
	private JTextField aliasField = null;
	private ETCObjectPropertiesPopulator propertiesPopulator;
	/**
	 * Name of the object whose properties and alias are shown; null or empty means none. The alias
	 * listener, setPropertiesData and stateChanged read it to pick the object to update.
	 */
	private String selectedETCObject;
	/**
	 * Rows last loaded by the worker, kept so stateChanged can rebuild the table without fetching
	 * again; null before any load or after a failed one.
	 */
	private java.util.List<ETCPropertyObject> listOfProperties = null;

	/**
	 * Localized column headers, passed in this order to every setDataVector call, so column 0
	 * holds the checkbox, 1 the property name and 2 the property set name.
	 */
	private final String SELECTION = Workbench.getLocalizer().getLabel("XCOL_SELECTION");
	private final String PROPERTY_SET = Workbench.getLocalizer().getLabel("XCOL_PROPERTY_SET");
	private final String PROPERTY = Workbench.getLocalizer().getLabel("XCOL_PROPERTY");

	/**
	 * Told of alias edits; stays null when the three-argument constructor is used, and then only
	 * the template is updated.
	 */
	private IETCUpdateAlias callerPanel;

	public ETCQueryPropertiesPanel(final ICategory iCategory, final IFileInfo iFile, final String[] nodePath)
	{
		this.setCategory(iCategory);
		this.setFile(iFile);
		this.createLayoutObjects();
		this.layoutObjects();
		this.populate(iCategory, iFile);
		this.setupTemplateUpdaters();
	}

	public ETCQueryPropertiesPanel(final ICategory iCategory, final IFileInfo iFile, IETCUpdateAlias callerPanel, final String[] nodePath)
	{
		this(iCategory, iFile, nodePath);
		// This is set after this(...) has attached the alias listener, which still works because
		// the listener reads the field when an edit happens, not when it is created.
		this.callerPanel = callerPanel;
	}

	protected void createLayoutObjects()
	{
		propertiesPopulator = new ETCObjectPropertiesPopulator();
		checkbox = new WorkbenchTriStateCheckBox();
		checkbox.addChangeListener(this);
		renderer = new PropertiesTableCellRenderer();
		editor = new PropertiesTableCellEditor();
		propertiesTableModel = new DefaultTableModel()
		{
			@Override
			public boolean isCellEditable(int cellrow, int cellcol)
			{
				// Only the selection column can be edited; the name and property set columns are
				// read-only.
				if (cellcol == 0)
				{
					return true;
				}
				return false;
			}
		};

		//aliasField holds the alias of the selected object.
		aliasField = new JTextField(15);
		aliasLabel = Workbench.getLocalizer().getJLabel(Workbench.getLocalizer().getLabel("XLBL_COLNAME_ALIAS"), aliasField);

		// Starts with an empty table, since setPropertiesData(null) returns a 0x0 array.
		propertiesTableModel.setDataVector(setPropertiesData(null), new Object[]{SELECTION, PROPERTY, PROPERTY_SET});

		propertiesTable = new WorkbenchTable(propertiesTableModel);
		propertiesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		propertiesTable.setAutoscrolls(true);
		propertiesTable.setFocusable(true);
		propertiesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		propertiesTable.getColumnModel().getColumn(0).setCellEditor(editor);
	}

	protected void layoutObjects()
	{
		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;

		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.FIRST_LINE_START;

		JPanel panel = new JPanel();
		// A fresh constraints object is used here, so the alias row gets no insets or fill and
		// keeps its preferred size at the top left.
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		panel.add(aliasLabel);
		panel.add(aliasField);
		this.add(panel, c);

		JScrollPane scroll = new JScrollPane(propertiesTable);
		scroll.setAutoscrolls(true);
		// The same constraints are reused with row 1 and full weights, so the table's scroll pane
		// takes all extra space.
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		this.add(scroll, c);
	}

	public void populate(final ICategory iCategory, final IFileInfo iFile)
	{
	}

	public void setupTemplateUpdaters()
	{
		// One handler serves insert, remove and change events, so every keystroke rewrites the
		// whole SelectedAliases value.
		DocumentListener l = new DocumentListener()
		{
			public void changedUpdate(DocumentEvent e)
			{
				try
				{
					String selObjects = ((TemplateInfo) file).getValue("SelectedObjects");
					ArrayList<String> selObjList = new ArrayList(Arrays.asList(selObjects.split(",")));

					String text = e.getDocument().getText(0, e.getDocument().getLength());
					// The object's position in SelectedObjects is also the position of its alias
					// in SelectedAliases.
					int selectedTagIndex = selObjList.indexOf(selectedETCObject);

					String selAliases = ((TemplateInfo) file).getValue("SelectedAliases");
					String aliasArr[] = null;
					if (selAliases != null)
						aliasArr = selAliases.split(",");
					// String.split drops trailing empty entries, so "x,," yields just [x]; the
					// padding below restores missing positions.
					ArrayList<String> aliasesList = aliasArr != null ? new ArrayList(Arrays.asList(aliasArr)) : new ArrayList<String>();

					if (selectedTagIndex != -1)
					{
						// Replaces the alias at the object's index. If the alias list is shorter,
						// it is padded with empty aliases first, so the new alias lines up with
						// its object.
						if (selectedTagIndex < aliasesList.size()) aliasesList.remove(selectedTagIndex);
						while (aliasesList.size() < selectedTagIndex) aliasesList.add("");
						// Example: objects "A,B,C", aliases "x", C selected, text "c". The index
						// is 2, so [x] is not shortened, is padded to [x, ""], and then becomes
						// [x, "", c], stored as "x,,c".
						aliasesList.add(selectedTagIndex, text);
					}
					// Joins with commas and drops the last one, so an empty list gives "". When
					// the object is not found, the list is only rejoined.
					String strAlias = "";
					for (String alias : aliasesList)
					{
						strAlias = strAlias + alias + ",";
					}
					if (strAlias.toString().endsWith(","))
					{
						strAlias = strAlias.toString().substring(0, strAlias.toString().length() - 1);
					}

					((TemplateInfo) file).setValue("SelectedAliases", strAlias);

					// The caller is told only when an object is selected.
					if (callerPanel != null && selectedETCObject != null)
						callerPanel.updateNameAliasMap(selectedETCObject, text);
				}
				catch (BadLocationException e1)
				{
					ConsoleLogger.error(e1);
				}
			}

			public void insertUpdate(DocumentEvent e)
			{
				changedUpdate(e);
			}

			public void removeUpdate(DocumentEvent e)
			{
				changedUpdate(e);
			}
		};

		this.aliasField.getDocument().addDocumentListener(l);
	}

	public void refreshPropertiesTable(final String selectedObject)
	{

		// This is set before the alias field changes below, because setText fires the alias
		// listener, which writes the text at selectedETCObject's index; setting it later would
		// store the text under the previous object.
		selectedETCObject = selectedObject;

		String selObjects = ((TemplateInfo) this.file).getValue("SelectedObjects");

		String aliases = ((TemplateInfo) this.file).getValue("SelectedAliases");
		if (aliases == null) aliases = "";

		ArrayList<String> selObjList = new ArrayList(Arrays.asList(selObjects.split(",")));
		// A null SelectedAliases counts as empty, as in the document listener. A missing alias
		// for an index leaves the field at "".
		ArrayList<String> selAliasList = new ArrayList(Arrays.asList(aliases.split(",")));

		// If the object is not in SelectedObjects, the alias field keeps its current text.
		int selObjIndex = selObjList.indexOf(selectedObject);
		if (selObjIndex != -1)
		{
			String alias = "";
			if (selObjIndex < selAliasList.size())
				alias = aliases.split(",")[selObjIndex];
			// An empty alias or the literal text "null" shows as an empty field.
			if (StringUtil.isNullOrEmpty(alias) || alias.equals("null"))
			{
				aliasField.setText("");
			}
			else
			{
				aliasField.setText(alias);
			}
		}

		final TemplateInfo template = (TemplateInfo) getFile();

		//If refresh involves a non empty ETCObject
		if (!StringUtil.isNullOrEmpty(selectedETCObject))
		{
			// Populate the table asynchronously.
			final ThreadCreator worker = new ThreadCreator()
			{
				// Volatile so the list written in construct() is seen by finished() when the two
				// run on different threads.
				private volatile java.util.List<ETCPropertyObject> fetched = null;

				public Object construct()
				{
					try
					{
						// The fetched list stays null if the fetch throws, so finished() shows
						// an empty table instead of the previous object's rows.
						fetched = propertiesPopulator.get(template, selectedObject);
					}
					catch (Exception e)
					{
						ConsoleLogger.warn(e);
					}
					return null;
				}

				public void finished()
				{
					// Runs after construct(). The rows are shown only if selectedETCObject still
					// names this object; a newer selection made meanwhile discards them.
					if (!selectedObject.equals(selectedETCObject)) return;
					listOfProperties = fetched;
					propertiesTableModel.setDataVector(setPropertiesData(listOfProperties), new Object[]{SELECTION, PROPERTY, PROPERTY_SET});
					propertiesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
					propertiesTable.getColumnModel().getColumn(0).setCellEditor(editor);
				}
			};
			//Setting empty vector to reset the table
			propertiesTableModel.setDataVector(setPropertiesData(null), new Object[]{SELECTION, PROPERTY, PROPERTY_SET});
			// setDataVector fires a table structure change, after which a JTable rebuilds its
			// columns, so the column 0 renderer and editor are set again after every reset in this
			// class.
			propertiesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
			propertiesTable.getColumnModel().getColumn(0).setCellEditor(editor);
			// The worker starts only after the table is cleared, so the previous object's rows are
			// not shown while the fetch runs.
			worker.start();
		}
		else
		{//if no object selected, then remove all values from the table
			propertiesTableModel.setDataVector(setPropertiesData(null), new Object[]{SELECTION, PROPERTY, PROPERTY_SET});
			propertiesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
			propertiesTable.getColumnModel().getColumn(0).setCellEditor(editor);
			// Setting the text also fires the alias listener, which rewrites SelectedAliases.
			aliasField.setText("");
		}
	}

	/**
	 * Builds one row per property: a new tri-state checkbox holding its state, the property name
	 * and the property set name. Null input, or no selected object, gives a 0x0 array.
	 */
	private Object[][] setPropertiesData(java.util.List<ETCPropertyObject> properties)
	{
		if (properties == null)
		{
			return new Object[0][0];
		}

		Object[][] obj = new Object[properties.size()][3];
		for (int index = 0; index < properties.size(); index++)
		{
			ETCPropertyObject property = properties.get(index);
			TemplateInfo template = (TemplateInfo) getFile();
			if (StringUtil.isNullOrEmpty(selectedETCObject))
			{//if no object selected, then remove all values from the table
				return new Object[0][0];
			}
			else
			{
				WorkbenchTriStateCheckBox checkbox = new WorkbenchTriStateCheckBox();
				// The state comes from the template: CHECKED if the property is selected for all
				// objects, which wins over TRISTATE for this object alone, otherwise UNCHECKED.
				if (template.getEtcQueryPropertiesInfo().isPropertySelectedForAll(property.getPropertyName(), property.getPropertySetName()))
				{
					checkbox.setState(WorkbenchTriStateCheckBox.CheckBoxState.CHECKED);
					obj[index][0] = checkbox;
				}
				else if (template.getEtcQueryPropertiesInfo().isPropertySelectedForETCObject(selectedETCObject, property.getPropertyName(), property.getPropertySetName()))
				{
					checkbox.setState(WorkbenchTriStateCheckBox.CheckBoxState.TRISTATE);
					obj[index][0] = checkbox;
				}
				else
				{
					checkbox.setState(WorkbenchTriStateCheckBox.CheckBoxState.UNCHECKED);
					obj[index][0] = checkbox;
				}
				obj[index][1] = property.getPropertyName();
				obj[index][2] = property.getPropertySetName();
			}
		}
		return obj;
	}

	/**
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e)
	{
		// The table editor's shared checkbox registers this panel, so each toggle in column 0
		// arrives here.
		if (e.getSource() instanceof WorkbenchTriStateCheckBox)
		{
			// The edited row is taken from the table selection, and with no row selected nothing
			// is changed.
			int selectedRow = propertiesTable.getSelectedRow();
			if (selectedRow > -1)
			{//check if any row is selected before changes are made to the table
				WorkbenchTriStateCheckBox.CheckBoxState state = ((WorkbenchTriStateCheckBox) e.getSource()).getState();
				String propertyName = (String) propertiesTable.getValueAt(selectedRow, 1);
				String propertySetName = (String) propertiesTable.getValueAt(selectedRow, 2);
				TemplateInfo template = (TemplateInfo) getFile();
				// Maps the checkbox's new state to a template change: CHECKED removes the property
				// from this object, TRISTATE adds it for all objects, UNCHECKED adds it for this
				// object.
				if (state == WorkbenchTriStateCheckBox.CheckBoxState.CHECKED)
				{
					template.getEtcQueryPropertiesInfo().removeProperty(selectedETCObject, propertyName, propertySetName);
				}
				else if (state == WorkbenchTriStateCheckBox.CheckBoxState.TRISTATE)
				{
					template.getEtcQueryPropertiesInfo().addPropertyForAll(propertyName, propertySetName);
				}
				else
				{
					template.getEtcQueryPropertiesInfo().addPropertyForETCObject(selectedETCObject, propertyName, propertySetName);
				}
				//Changes to the table are performed after the template data is changed
				propertiesTableModel.setDataVector(setPropertiesData(listOfProperties), new Object[]{SELECTION, PROPERTY, PROPERTY_SET});
				propertiesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
				propertiesTable.getColumnModel().getColumn(0).setCellEditor(editor);

				// The template is marked modified only after a change has been applied.
				template.setHasChanges(true);
			}
		}
	}


	/**
	 * Edits column 0 with one shared checkbox. Its state is copied from the cell's checkbox, and
	 * the same checkbox is returned as the cell's value when editing stops.
	 */
	class PropertiesTableCellEditor extends AbstractCellEditor implements TableCellEditor
	{
		private WorkbenchTriStateCheckBox cellRenderer = new WorkbenchTriStateCheckBox();

		public PropertiesTableCellEditor()
		{
			// getObject() yields the enclosing panel, because this here is the editor; the panel's
			// stateChanged then handles each toggle.
			cellRenderer.addChangeListener(getObject());
		}

		public Object getCellEditorValue()
		{
			return cellRenderer;
		}

		public Component getTableCellEditorComponent(JTable table,
													 Object value, boolean isSelected, int row,
													 int column)
		{
			if (value instanceof WorkbenchTriStateCheckBox)
			{
				cellRenderer.setState(((WorkbenchTriStateCheckBox) value).getState());
			}
			return cellRenderer;
		}
	}


	/**
	 * Draws every checkbox cell with one shared checkbox whose state is copied from the cell; a
	 * value that is not a checkbox is drawn with the state of the cell drawn before it.
	 */
	class PropertiesTableCellRenderer implements TableCellRenderer
	{
		private WorkbenchTriStateCheckBox cellRenderer = new WorkbenchTriStateCheckBox();

		public PropertiesTableCellRenderer()
		{
		}

		public Component getTableCellRendererComponent(JTable table,
													   Object value, boolean isSelected, boolean hasFocus,
													   int row, int column)
		{
			if (value != null && value instanceof WorkbenchTriStateCheckBox)
			{
				cellRenderer.setState(((WorkbenchTriStateCheckBox) value).getState());
			}
			return cellRenderer;
		}
	}

	/**
	 * Removes property info of objects that are no longer selected.
	 */
	public void refreshETCPropertiesInfoObject(WorkbenchListModel selectedETCObjectsListModel)
	{
		List<ETCQueryObjectPropertiesInfo> remove = new ArrayList<ETCQueryObjectPropertiesInfo>();
		TemplateInfo template = (TemplateInfo) getFile();
		ETCQueryPropertiesInfo etcQueryPropInfo = template.getEtcQueryPropertiesInfo();
		List<ETCQueryObjectPropertiesInfo> etcQueryObjects = new ArrayList<ETCQueryObjectPropertiesInfo>();

		for (ETCQueryObjectPropertiesInfo object : etcQueryPropInfo.getListOfETCObjects())
		{
			String objectName = object.getObjectName();
			if (!selectedETCObjectsListModel.contains(objectName))
			{
				remove.add(object);
			}
		}
		// Removal happens after the loop because removing from the list while iterating over it
		// would throw ConcurrentModificationException.
		template.getEtcQueryPropertiesInfo().getListOfETCObjects().removeAll(remove);

		// With no objects selected, the properties selected for all objects are cleared too.
		if (selectedETCObjectsListModel.getSize() == 0)
		{
			template.getEtcQueryPropertiesInfo().getListOfPropSelectedForAll().clear();
		}
	}

	/**
	 * Lets inner classes reach the enclosing panel, where this would mean the inner instance.
	 */
	private ETCQueryPropertiesPanel getObject()
	{
		return this;
	}
}
