package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.RowHeaderTable;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.templates.DBQueryParameterTypes;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * TypedValuePanel provides the Gui to the typed Query parameters.
 */
public class TypedValuePanel extends AbstractCustomPanel 	implements ListSelectionListener
																							, ItemListener
{
	/**
	 * Joined onto the prefix and a 1-based number to form template keys, so "Type." with prefix
	 * "Param." and row 0 reads the key "Param.Type.1".
	 */
	private static final String SEPERATOR				= ".";
	private static final String PARAMETER_TYPE 			= "Type" + SEPERATOR;
	private static final String PARAMETER_VALUE 		= "Value" + SEPERATOR;
	private static final String PARAMETER_NAME 			= "Name" + SEPERATOR;
    private static final String PARAMETER_DESCRIPTION 	= "Description" + SEPERATOR;
    
	private JCheckBox useTypedParams;
	private RowHeaderTable nameValueTable					= null;
	private String paramPrefix 							= "";
	private boolean hasValueFlag 						= false;
	/**
	 * Left at -1, this asks the table model to count rows from the template; the checkbox handler
	 * uses it as-is as its loop bound.
	 */
	private int paramSize 								= -1;
	private boolean forceTypeParams 					= false;
	private boolean hasDescription						= false;


	/**
	 *	Standard constructor.
	 */
	public TypedValuePanel(ICategory category, IFileInfo file, String[] args)
	{
		setCategory(category);
		setFile(file);

		//	<Prefix>,<has a Value flag>,<Param Size>,<Force Type Params Flag>,<has a Description flag>
		if(null != args && 1 <= args.length)
		{
			// The argument order is fixed: prefix, value flag, row count, force flag, description
			// flag. A missing trailing argument keeps its field default, and a non-numeric third
			// argument throws NumberFormatException.
			paramPrefix = args[0];
			if(2 <= args.length)
				hasValueFlag = Boolean.valueOf(args[1]).booleanValue();
			if(3 <= args.length)
				paramSize = Integer.valueOf(args[2]).intValue();
			if(4 <= args.length)
				forceTypeParams = Boolean.valueOf(args[3]).booleanValue();
            if(5 <= args.length)
                hasDescription = Boolean.valueOf(args[4]).booleanValue();
		}
		
		// Order matters. layoutObjects needs the table created here, and populate sets the
		// checkbox that was already built.
		createLayoutObjects();
		layoutObjects();
		populate(category,file);
		setupTemplateUpdaters();
	}

	/**
	 * Used to create the layout objects, such as buttons, etc.
	 */
	protected void createLayoutObjects()
	{
		useTypedParams = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_USE_TYPED_PARAMS"));
		nameValueTable = new RowHeaderTable();

		// When typed parameters are forced, the checkbox is hidden because populate always selects
		// it.
		if(forceTypeParams)
			useTypedParams.setVisible(false);

		// This listener is added before populate calls setSelected, so a stored "true" fires
		// itemStateChanged during construction.
		useTypedParams.addItemListener(this);
	}

	/**
	 * Used to layout the objects, usually used after populate has provided specific information
	 * on how the layout must be provided.
	 */
	protected void layoutObjects()
	{
		//	Clean out the GUI first
		removeAll();
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		//	Add and Layout Check Box
		c.gridy=0;
		c.insets = ActionUtilities.standardSquareInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		add(useTypedParams, c);

		//	Store our associated label creation from a know Key Value
		c.gridy++;
		c.weightx= 1.0;
		c.weighty=0.0;
		c.fill = GridBagConstraints.NONE;
		
		// Add label
		JLabel label = Workbench.getLocalizer().getJLabel(
				WorkbenchUtils.getLocalizationKey("XFLD", paramPrefix, "Table"), nameValueTable.getTable());
		label.setLabelFor(nameValueTable.getTable());
		nameValueTable.getTable().getAccessibleContext().setAccessibleName(label.getText());
		add(label, c);
		// The label takes focus as a mnemonic target and passes it on to the table.
		label.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
				nameValueTable.getTable().requestFocusInWindow();
			}
			public void focusLost(FocusEvent e) {}
		});
		// Add table
		c.gridy++;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx=1.0;
		c.weighty=0.9;
		c.fill = GridBagConstraints.BOTH;
		add(nameValueTable, c);
		
		if(HostConnection.isAccessible())
		{
			this.setFocusable(true);
			String name = "Template Parameter Panel"+" - "+label.getText();
			this.setBorder(BorderFactory.createTitledBorder(name));
			this.getAccessibleContext().setAccessibleName("Template Parameter Panel"+" - "+label.getText());
		}
	}

	/**
	 * Used to populate the objects. This is usually invoked after the creation and population
	 * Used at runtime for Template updates.
	 * @param category the current category
	 * @param file the selected file 
	 */
	public void populate(ICategory category, IFileInfo file)
	{
		// Only files of type 2 are cast to TemplateInfo. Any other file leaves the table without a
		// model.
		if(2 == file.getType())
		{
			TemplateInfo template = (TemplateInfo)file;

			boolean initalValue = false;
			try
			{
				if(forceTypeParams)
					initalValue = forceTypeParams;
				else
				{
					String val = template.getValue("UseTypedParams");
					
					if(!StringUtil.isNullOrEmpty(val))
					{
						VariantData var = new VariantData(val);
						initalValue = var.booleanValue();
					}
				}
			}
			catch(DataConversionException e)
			{
				// An unconvertible UseTypedParams value is treated as untyped instead of failing
				// construction.
				initalValue = false;
			}
			
			TypedValueTableModel model = 
				new TypedValueTableModel(template,paramPrefix,hasValueFlag,initalValue, hasDescription, paramSize);
			nameValueTable.setModel(model);
			nameValueTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
       		// Each new model adds this listener again to the table's selection model.
       		nameValueTable.getTable().getSelectionModel().addListSelectionListener(this);
			
			//	Update the Check Box (defaulted to false) - no need to getValue if force flag is set
			useTypedParams.setSelected(initalValue);
			// Update Table state
			updateTableState(initalValue);
		}
	}

	/**
	 * Used to setup a Document Update Listener subobject class that responds to any TextField input
	 * by updating the underlying Template Information pertaining to that field. This method is
	 * called at the end of the constructor Call. No Input Parameters, and returns nothing.
	 * As the Template information is held in a Parameter Table - listeners on each field are not used.
	 */
	public void setupTemplateUpdaters()
	{
		//	There will be no listeners needed. Parameter table gets the Template information, and
		//	Writes out any changes on its own.
	}
	
	//	Updates the state of the table. This sets up the types Combo and the width of the last column.
	private void updateTableState(boolean value)
	{
		// Typed mode installs a combo editor for the JComboBox column class that getColumnClass
		// reports for the type column, and caps the width of the last column. Untyped mode removes
		// that cap.
		if(value)
		{
			//	Set Editor and set selected Option
			JComboBox linkBox = new JComboBox();
			DefaultComboBoxModel linkBoxModel = (DefaultComboBoxModel)linkBox.getModel();
			
			String[] typeNames = DBQueryParameterTypes.getSortedTypeNames();
			
			for(int i=0;i<typeNames.length;i++)
				linkBoxModel.addElement(typeNames[i]);
			
			nameValueTable.getTable().setDefaultEditor(JComboBox.class, new DefaultCellEditor(linkBox));

			TableColumnModel columnModel = nameValueTable.getTable().getColumnModel();
			// Assumes the last column is the type column. That holds in typed mode because the
			// type column is always added last.
			TableColumn column = columnModel.getColumn(columnModel.getColumnCount() - 1);

			column.setMaxWidth(120);
		}
		else
		{
			TableColumnModel columnModel = nameValueTable.getTable().getColumnModel();
			TableColumn column = columnModel.getColumn(columnModel.getColumnCount() - 1);

			column.setMaxWidth(Integer.MAX_VALUE);
		}
		
		this.invalidate();
		this.validate();
		this.repaint();
	}

	/**
	 * A runtime setup Table Model. This is populated from the underlying Template Information.
	 * This TableModel uses Colum labels as part of the TableModel.
	 */
	private class TypedValueTableModel implements TableModel
	{
		private boolean uniqueNames = false;	//	Enables the uniqueness check for Parameter Names

		private int maxParamCount = 0;
		private String prefix = "";

		protected String sParamName = null;
		protected String sParamValue = null;
		protected String sParamType = null;
		protected String sParamDescription = null;
		private int nameColumn = -1;
		private int valueColumn = -1;
		private int typeColumn = -1;
		private int descriptionColumn = -1;

		protected TemplateInfo template = null;
		private ArrayList<String> columnNames = new ArrayList<String>();

		/**
		 * Used to construct the TypedValueTableModel. This is based on the known template. The Name,
		 * Value and Type values tie back to Column names.
		 */
		public TypedValueTableModel(TemplateInfo template
										, String prefix
										, boolean hasName
										, boolean hasTypes
										, boolean hasDescription
										, int paramSize)
		{
			this.template = template;
			this.prefix = prefix;

			//	If the paramSize is -1 we must set the count to something manageable.
			//  Should probably prevent counts of Zero...
			this.maxParamCount = determineSize(paramSize);

			// Column indexes are handed out in the order the columns are added, starting after the
			// parameter-number column at index 0. With both the name and description columns
			// present: name=1, value=2, description=3, type=4.
			int p = 1;

			//	Parameter number is always the First Column
			columnNames.add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", prefix, null)));

			//	Name and Value come as a pair, otherwise only Value is shown - Column Names have a formula
			if(hasName)
			{
				columnNames.add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", prefix, "Name")));
				nameColumn = p++;
				sParamName = prefix + PARAMETER_NAME;
			
				columnNames.add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", prefix, "Value")));
				valueColumn = p++;
				sParamValue = prefix+PARAMETER_VALUE;
			}
            else
            {
                columnNames.add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", prefix, "Value")));
                valueColumn = p++;
                // Without names, value keys are prefix + "." + number, for example "Param..1" when
                // the prefix is "Param.".
                sParamValue = prefix+SEPERATOR;
            }
            
			if(hasDescription)
			{
                columnNames.add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", prefix, "Description")));
                descriptionColumn = p++;
                sParamDescription = prefix + PARAMETER_DESCRIPTION;
			}

			if(hasTypes)
			{
				columnNames.add(Workbench.getLocalizer().getLabel(WorkbenchUtils.getLocalizationKey("XCOL", prefix, "Type")));
				typeColumn = p++;
				sParamType = prefix + PARAMETER_TYPE;
			}
		}

		/**
		 * Constructor from existing TableModel. This allows the original Template, prefix and
		 * parameter count to be reused. 
		 */
		public TypedValueTableModel(TableModel model, boolean useTypedParams, boolean hasDescription)
		{
			// Reuses the source model's template, prefix and row count. The source must be a
			// TypedValueTableModel, or the cast throws.
			this ( ((TypedValueTableModel)model).template, ((TypedValueTableModel)model).prefix
					, false, useTypedParams, hasDescription, ((TypedValueTableModel)model).maxParamCount);
		}
		
		/** @see javax.swing.table.TableModel#addTableModelListener(javax.swing.event.TableModelListener) */
		public void addTableModelListener(TableModelListener l)
		{ 
			//	Listeners are not kept
		}
		/** @see javax.swing.table.TableModel#removeTableModelListener(javax.swing.event.TableModelListener) */
		public void removeTableModelListener(TableModelListener l)
		{
			//	Listeners are not kept
		}
		
		/** @see javax.swing.table.TableModel#getColumnCount() */
		public int getColumnCount() { return columnNames.size(); }
		/** @see javax.swing.table.TableModel#getRowCount() */
		public int getRowCount() { return maxParamCount; }
		
		/** @see javax.swing.table.TableModel#getColumnClass(int) */
		public Class getColumnClass(int columnIndex)
		{ 
			if(columnIndex == this.typeColumn)
				return JComboBox.class;
			else
				return String.class;
		}
		
		/** @see javax.swing.table.TableModel#getColumnName(int) */
		public String getColumnName(int columnIndex){ return columnNames.get(columnIndex); }
		/** @see javax.swing.table.TableModel#isCellEditable(int, int) */
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return columnIndex > 0;
		}

		/**
		 * Based on the Row and Column, retrieve the appropriate value.
		 * The RowHeader must be set to reflect the fact that the Tables data starts
		 * at one. Moving around is done with this in mind.
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		public Object getValueAt(int rowIndex, int columnIndex) 	
		{
			// Rows are 0-based, but template keys are numbered from 1.
			int paramNumber = rowIndex + 1;
			// A column index of -1 can never match, so an absent column falls through to null.
			if(columnIndex == 0)
				return String.valueOf(paramNumber);
			else if(columnIndex == nameColumn)
				return template.getValue(sParamName + paramNumber);
			else if(columnIndex == valueColumn)
				return template.getValue(sParamValue + paramNumber);
			else if(columnIndex == typeColumn)
				return template.getValue(sParamType + paramNumber);
			else if(columnIndex == descriptionColumn)
                return template.getValue(sParamDescription + paramNumber);
			else
				return null;
		}

		/** @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int) */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
		{ 
			// RowHeader must be set to reflect that the Table data starts at one 
			// for the parameterName and parameterValue
			int paramNumber = rowIndex + 1;
			
			if(columnIndex == 0)
				return;
			
			if(columnIndex == nameColumn)
			{
				// A rejected duplicate name is dropped without any message.
				if(!uniqueCheck((String)aValue)){ return; }

				//	Name is set to that of the new value
				template.setValue(sParamName + paramNumber, aValue, false);	
			}
			else if(columnIndex == valueColumn)
				template.setValue(sParamValue + paramNumber, aValue, false);
			else if(columnIndex == typeColumn)
				template.setValue(sParamType + paramNumber, aValue, false);
			else if(columnIndex == descriptionColumn)
			    template.setValue(sParamDescription + paramNumber, aValue, false);
		}

		//	Returns a boolean value; true if the Name value is to be considered valid. Uniqueness is
		//	used in this case. If the flag has not been set - the value passed in will be valid.
		private boolean uniqueCheck(String name)
		{
			if(uniqueNames)
			{
				String setname = name;
				if(null != setname)
				{
					// Scans keys 1 through maxParamCount, including the row being edited.
					// Re-entering the same name therefore counts as a duplicate.
					for(int i=1;i<maxParamCount+1;i++)
					{
						String n = template.getValue(sParamName + i);
						if(!StringUtil.isNullOrEmpty(n))
							if( n.equals(setname))
								return false;
					}
				}
			}
			return true;
		}

		//	Size is determined. If size was passed in as anything but -1 we return it.
		//  Default Examination is for Names - however, if there are no names, Params
		//	may Exist...	
		private int determineSize(int size)
		{
			if(size == -1)
			{	
				// Counts keys upward from 1 until the first missing name. The loop stops one past
				// that key, so names 1..3 give count=5 and size=5. sParamName is not set yet
				// because determineSize runs before the columns are set up, so the keys are built
				// from the prefix directly.
				int count = 1;
				String transformNameValue = "";
				
				while(transformNameValue != null)
				{
					transformNameValue = template.getValue(prefix + PARAMETER_NAME + count);
					count++;
				}
				
				size = count;
			}

			return size;
		}
	}

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        // Runs only after the selection settles, and only when the description column exists.
        if(!e.getValueIsAdjusting() && this.hasDescription)
        {
            // get the row that was changed
            int selectedRow = nameValueTable.getTable().getSelectedRow();
            int changedRow = -1;
            // Of the two indexes in the event, the one that is not the new selection is taken as
            // the row just left.
            if(selectedRow == e.getFirstIndex())
                changedRow = e.getLastIndex();
            else
                changedRow = e.getFirstIndex();
            
            TypedValueTableModel model = (TypedValueTableModel)nameValueTable.getModel();
            // Reads the model's description column.
            String description = (String)model.getValueAt(changedRow, model.descriptionColumn);
            //validate the description length
            if(!StringUtil.isNullOrEmpty(description) && description.length() > 30)
            {
                WorkbenchOptionPane.showWarningDialog((new JFrame()), Workbench.getLocalizer().getError("INVALID_DESCRIPTION_LENGTH") );
                nameValueTable.getTable().getSelectionModel().setLeadSelectionIndex(changedRow);
            }
            else
            {
                //check for duplicates
                boolean isDescriptionDuplicate = false;
                if (!StringUtil.isNullOrEmpty(description))
                {
                    // Empty descriptions are never reported as duplicates.
                    for (int i = 0; i < model.getRowCount(); i++)
                    {
                        if(i != changedRow)
                        {
                            String otherDescription = (String)model.getValueAt(i, model.descriptionColumn);
                            if (!StringUtil.isNullOrEmpty(otherDescription) && otherDescription.equals(description))
                            {
                                isDescriptionDuplicate = true;
                                break;
                            }
                        }
                    }
                }
                if(isDescriptionDuplicate)
                    WorkbenchOptionPane.showWarningDialog((new JFrame()),Workbench.getLocalizer().getMessage("DUPLICATE_PARAM_DESCRIPTION"));
            }
        }
    }
    
	/**	
	 * Called when the Check box is selected or deselected.
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	public void itemStateChanged(ItemEvent e)
	{
		TemplateInfo template = (TemplateInfo)getFile();
		boolean bUseTypes = ItemEvent.SELECTED == e.getStateChange();
		
		// The template stores the flag as "T" or "F". It is written only when it differs from the
		// stored value.
		String origValue = template.getValue("UseTypedParams");
		String newValue = bUseTypes ? "T" : "F";
		
		//
		//	Did the Value Actually Change ?
		//
		if(!newValue.equals(origValue))
		{
			//	Update Underlying Template
			template.setValue("UseTypedParams",newValue);
			if(!bUseTypes)
			{
				//	Set all Parameter types to blank if Checkbox is Deselected
				String paramValue = bUseTypes ? DBQueryParameterTypes.STRING.getName() : "";
				
				// Clearing covers only keys 1..paramSize. With the default of -1, no types are
				// cleared.
				for(int i=1;i<=this.paramSize;i++)
					template.setValue(this.paramPrefix+PARAMETER_TYPE + i,paramValue, false);
			}
		}
		
		//	Rebuild the Typed Value Model
		TypedValueTableModel model = new TypedValueTableModel(
												((TemplateInfo)getFile())
												, paramPrefix
												, hasValueFlag
												, bUseTypes
												, hasDescription
												, paramSize);
		
		// The model is rebuilt because the column set depends on the typed flag.
		nameValueTable.setModel(model);
		nameValueTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
	    nameValueTable.getTable().getSelectionModel().removeListSelectionListener(this);
	    nameValueTable.getTable().getSelectionModel().addListSelectionListener(this);
		
		updateTableState(bUseTypes);
	}
}
