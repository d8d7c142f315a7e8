/*
 * Lets a user edit the column specifications of an IlluminatorDocument action, where each column
 * has a name, description, min and max range and a data type. setAction loads a ColumnListModel
 * from the action and also keeps a separate snapshot. actionPerformed handles the move, add and
 * delete buttons, and it applies edits made in the property fields to the column whose name is in
 * the name field. Selecting a list row calls populateDialog to load that column into the fields,
 * and leaving a range field rounds its value to the selected type through updateMinMax. performOK
 * writes the model's context to the action, while performCancel puts the snapshot back.
 */
package com.sap.xmii.xacute.actions.illuminator.output;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.gui.JSearchComboBox;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.actions.shared.ColumnListModel;
import com.sap.xmii.xacute.actions.shared.ConfigButton;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.components.GUIResources;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog to configure columns for Illuminator Document
 */
public class IlluminatorDocumentConfigurationDialog extends AbstractActionDialog implements ListSelectionListener, FocusListener
{
	/**
	 * Snapshot taken in setAction from the action's column specifications; performCancel casts it
	 * back to Context and restores it.
	 */
	private Object initialContext;

	/**
	 * Backs columnList; its context is what performOK stores on the action.
	 */
	private ColumnListModel columnListModel;
	private JList columnList;
	private ConfigButton moveUpButton;
	private ConfigButton addButton;
	private ConfigButton deleteButton;
	private ConfigButton moveDownButton;
	
	/**
	 * Holds the name used to find the column that field edits apply to, and the name given to a
	 * new column.
	 */
	private JTextField columnNameField;
	private JTextField columnDescriptionField;
	
	/**
	 * Min and max are read with getDouble and may be rounded to the data type by updateMinMax.
	 */
	private JNumericTextField columnMinRangeField;
	private JNumericTextField columnMaxRangeField;
	
	private JSearchComboBox columnDataTypeBox;


	public IlluminatorDocumentConfigurationDialog(JFrame parentFrame, Object actionObject, Transaction transaction, Step selectedAction)
	{
		super(parentFrame, actionObject, transaction, selectedAction);
	}


	public IlluminatorDocumentConfigurationDialog(JDialog parentFrame, Object actionObject, Transaction transaction, Step selectedAction)
	{
		super(parentFrame, actionObject, transaction, selectedAction);
	}

	
	/**
	 * Method to prepare the dialog configuration
	 */
	@Override
    public void prepareDialog()
	{
		this.setSize(600, 450);		
		this.setTitle(Workbench.getLocalizer().getLabel("XTIT_DOCUMENT_CONFIG"));
	}

	
	/**
	 * Setup dialog layout objects
	 */
	@Override
    public void createLayoutObjects()
	{
		
		// Column list and management buttons
		this.columnList = new JList();
		// The dialog itself listens to the list, the buttons and the property fields, so all their
		// events come through valueChanged and actionPerformed.
		this.columnList.addListSelectionListener(this);

		this.moveUpButton = new ConfigButton(GUIResources.getMoveUpLabel());
		this.moveUpButton.addActionListener(this);
		
		this.addButton = new ConfigButton(GUIResources.getAddLabel());
		this.addButton.addActionListener(this);
								
		this.deleteButton = new ConfigButton(GUIResources.getDeleteLabel()); 
		this.deleteButton.addActionListener(this);
		
		this.moveDownButton = new ConfigButton(GUIResources.getMoveDownLabel());
		this.moveDownButton.addActionListener(this);
		
		
		// Column properties
		this.columnNameField = new WorkbenchTextField(20);
		// Only the description field, the range fields and the type box get action listeners; the
		// name field has none, so typing a name alone changes no column.
		this.columnDescriptionField = new WorkbenchTextField(20);
		this.columnDescriptionField.addActionListener(this);
		
		
		// Defaults of 0.0 and 1.0 match the empty item that layoutMainPanel passes to
		// populateDialog.
		this.columnMinRangeField = new JNumericTextField(0.0, 20, 40,true);
		this.columnMinRangeField.addActionListener(this);
		
		this.columnMaxRangeField = new JNumericTextField(1.0, 20, 40, true);
		this.columnMaxRangeField.addActionListener(this);
		
		// Offers the type names from DataTypes.CALC_COLUMNS_DATA_TYPES; the code compares the
		// selection against "Boolean", "Integer", "Double", "String" and "DateTime".
		this.columnDataTypeBox = new JSearchComboBox(new DefaultComboBoxModel(DataTypes.CALC_COLUMNS_DATA_TYPES));
		this.columnDataTypeBox.addActionListener(this);
		
		// Focus listeners only on the range fields, so focusLost rounds them as soon as the user
		// tabs away.
		this.columnMinRangeField.addFocusListener(this);
		this.columnMaxRangeField.addFocusListener(this);	
	}



	/**
	 * Method to layout the components in the dialog main panel
	 */
	@Override
    public void layoutMainPanel()
	{
		// Column Management panel
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
				
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridy = 0;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.LINE_START;
		
		mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DEFINED_COLUMNS", this.columnList), c);

		// The list sits in column 0 and spans four rows so the four buttons can stack beside it in
		// column 1.
		c.gridy++;
		c.gridheight = 4;
		c.anchor = GridBagConstraints.CENTER;
		c.weightx = 0.9;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		mainPanel.add(new WorkbenchScrollPane(this.columnList), c);
		
		// Buttons keep their natural size, left aligned, and take only 0.1 of the extra width
		// against the list's 0.9.
		c.gridx = 1;
		c.gridheight = 1;
		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;		
		mainPanel.add(this.moveUpButton, c);
		
		c.gridy++;
		mainPanel.add(this.addButton, c);

		c.gridy++;
		mainPanel.add(this.deleteButton, c);
		
		c.gridy++;
		mainPanel.add(this.moveDownButton, c);		
		
		// Column properties
		JPanel columnPanel = new GroupPanel(new GridBagLayout());
		columnPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_COLUMN_PROPERTIES")));

		// Each property row puts a fixed-width label at weight 0 next to a field that stretches to
		// fill the rest of the width.
		GridBagConstraints d = new GridBagConstraints();
		d.insets = ActionUtilities.standardSquareInsets;
		d.gridy = 0;
		
		d.weightx = 0.0;
		d.fill = GridBagConstraints.NONE;		
		columnPanel.add(Workbench.getLocalizer().getJLabel("XFLD_NAME", this.columnNameField), d);
		
		d.weightx = 1.0;
		d.fill = GridBagConstraints.HORIZONTAL;
		columnPanel.add(this.columnNameField, d);		

		d.gridy++;
		d.weightx = 0.0;
		d.fill = GridBagConstraints.NONE;		
		columnPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DESCRIPTION", this.columnDescriptionField), d);
		
		d.weightx = 1.0;
		d.fill = GridBagConstraints.HORIZONTAL;
		columnPanel.add(this.columnDescriptionField, d);	
		
		d.gridy++;
		d.weightx = 0.0;
		d.fill = GridBagConstraints.NONE;		
		columnPanel.add(Workbench.getLocalizer().getJLabel("XFLD_MIN_RANGE", this.columnMinRangeField), d);		
		
		d.weightx = 1.0;
		d.fill = GridBagConstraints.HORIZONTAL;
		columnPanel.add(this.columnMinRangeField, d);

		d.gridy++;
		d.weightx = 0.0;
		d.fill = GridBagConstraints.NONE;		
		columnPanel.add(Workbench.getLocalizer().getJLabel("XFLD_MAX_RANGE", this.columnMaxRangeField), d);	

		d.weightx = 1.0;
		d.fill = GridBagConstraints.HORIZONTAL;
		columnPanel.add(this.columnMaxRangeField, d);		
		
		d.gridy++;
		d.weightx = 0.0;
		d.fill = GridBagConstraints.NONE;		
		columnPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DATA_TYPE", this.columnDataTypeBox), d);	

		d.weightx = 1.0;
		d.fill = GridBagConstraints.HORIZONTAL;
		columnPanel.add(this.columnDataTypeBox, d);		

		// Layout the main sections in the dialog
		this.getContentPane().setLayout(new GridBagLayout());
		
		GridBagConstraints e = new GridBagConstraints();
		e.insets = ActionUtilities.standardRectangleInsets;
		
		// The column list area gets 0.6 of spare vertical space and the properties group 0.4.
		e.weightx = 1.0;
		e.weighty = 0.6;
		e.fill = GridBagConstraints.BOTH;
		e.gridy = 0;		
		this.getContentPane().add(mainPanel, e);

		e.gridy = 1;
		e.weightx = 1.0;	
		e.weighty = 0.4;
		e.fill = GridBagConstraints.BOTH;
		e.anchor = GridBagConstraints.LINE_START;
		this.getContentPane().add(columnPanel, e);	
		
		e.gridy = 2;
		e.weightx = 1.0;
		e.fill = GridBagConstraints.NONE;
		e.anchor = GridBagConstraints.LINE_END;
		this.getContentPane().add(this.okPanel, e);
		
		// The empty item has a null value, which matches no type branch in populateDialog, so the
		// type box keeps its initial selection.
		populateDialog(new ContextItem("","",0.0,1.0, false, null)); // Initialize dialog to prevent null pointer exceptions.
	}


	/**
	 * Called to display the dialog. The configuration data is initialized
	 * from the column specifications of the action.
	 */
	@Override
    protected void setAction(Object obj)
	{
		// One copy() result is kept as initialContext for performCancel; a second copy() result
		// backs the list model, so the two are never the same object from this call.
		this.initialContext = ((IlluminatorDocument) this.getAction()).getColumnSpecifications().copy();
		this.columnListModel = new ColumnListModel(((IlluminatorDocument)getAction()).getColumnSpecifications().copy());
		this.columnList.setModel(this.columnListModel);
	}

		
	/**
	 * Method called if a component fires an event
	 *
	 * @param e Event object
	 */

	@Override
    public void actionPerformed(ActionEvent e)
	{
		// Base handling runs first, then the event source selects one of the branches below.
		super.actionPerformed(e);
		
		Object selectedValue = this.columnList.getSelectedValue();
		
		if (e.getSource() == this.moveUpButton)
		{
			if (selectedValue != null)
			{
				// The selected value is selected again after the move so the selection follows the
				// row to its new index.
				this.columnListModel.moveUp(this.columnList.getSelectedIndex());
				this.columnList.setSelectedValue(selectedValue, true);
			}
			else
				WorkbenchOptionPane.showMessageDialog(this, Workbench.getLocalizer().getMessage("NO_COLUMN_SELECTED"));
		}
		else if (e.getSource() == this.addButton)
		{
			String columnName = this.columnNameField.getText().trim();
			// Returns null for a valid name, otherwise a message that is shown as a warning.
			String validationMsg = ActionUtilities.isValidColumnName(columnName);
						
			if (validationMsg == null)
			{
				String typeName = (String)this.columnDataTypeBox.getSelectedItem();
				double min = this.columnMinRangeField.getDouble();
				double max = this.columnMaxRangeField.getDouble();
				
				// Integer columns have their range truncated toward zero before adding, e.g. 2.7
				// becomes 2.0 and -2.7 becomes -2.0; other types keep the values as entered.
				if (typeName.equals("Integer"))
				{
					min = new Double(new Double(min).intValue()).doubleValue();
				}
				if (typeName.equals("Integer"))
				{
					max = new Double(new Double(max).intValue()).doubleValue();
				}
				this.columnListModel.addRow(columnName,this.columnDescriptionField.getText(),min,max,typeName);
				// Selecting the new entry fires valueChanged, which reloads the fields from the
				// stored column.
				this.columnList.setSelectedValue(columnName, true);
			}
			else
				WorkbenchOptionPane.showWarningDialog(this, validationMsg);
		}
		else if (e.getSource() == this.deleteButton)
		{
			if (selectedValue != null)
			{
				this.columnListModel.delete(this.columnList.getSelectedIndex());
				// With no selection, valueChanged gets index -1 and leaves the fields showing the
				// deleted column's values.
				this.columnList.clearSelection();
			}
			else
				WorkbenchOptionPane.showMessageDialog(this, Workbench.getLocalizer().getMessage("NO_COLUMN_SELECTED"));
		}
		else if (e.getSource() == this.moveDownButton)
		{
			if (selectedValue != null)
			{
				this.columnListModel.moveDown(this.columnList.getSelectedIndex());
				this.columnList.setSelectedValue(selectedValue, true);
			}
			else
				WorkbenchOptionPane.showMessageDialog(this, Workbench.getLocalizer().getMessage("NO_COLUMN_SELECTED"));
		}
		else if (e.getSource() == this.columnDataTypeBox || e.getSource() == this.columnDescriptionField ||
		e.getSource() == this.columnMaxRangeField || e.getSource() == this.columnMinRangeField)
		{
				// Update column if a change has been made to anything in parameter panel
				String columnName = this.columnNameField.getText().trim();
				String typeName = (String)this.columnDataTypeBox.getSelectedItem();
				// The column is found by the name in the name field, not by the list selection;
				// when no column has that name, nothing is updated.
				ContextItem item = this.columnListModel.getContextItem(columnName);
			
				if(columnName !=null && typeName != null && item != null)
				{
					// The stored value is only a sample of the chosen type; populateDialog later
					// reads the type back from the value's class, e.g. an Integer sample reselects
					// "Integer".
					Object value = null;
					
					if(typeName.equals("Boolean"))
					{
						value = new Boolean(false);
					}
					else if (typeName.equals("Integer"))
					{
						value = new Integer(123);
					}
					else if (typeName.equals("Double"))
					{
						value = new Double(4.56);
					}
					else if (typeName.equals("String"))
					{
						value = "STRING";
					}
					else if (typeName.equals("DateTime"))
					{
						value = new GregorianCalendar();
					}
					else value = "STRING";
					
					item.setValue(value);
					
					String desc = this.columnDescriptionField.getText();
					item.setDescription(desc);
					
					// Range is stored after rounding to the data type, e.g. Integer with min 0.9
					// and max 5.5 stores 0.0 and 5.0.
					double[] ret = updateMinMax();
					
					item.setMinRange(ret[0]);
					item.setMaxRange(ret[1]);		
					
				}
		}
	}
	
	/**
	 * Returns the min/max pair, converted according to the selected data type
	 * @return block [min,max]
	 */
	private double[] updateMinMax()
	{
		// Rounds both range fields to the selected type through integer casts: Boolean by short,
		// Integer by int, DateTime by long, all truncating toward zero. Double, String and a null
		// or unknown type keep the values unchanged. Casts follow Java narrowing rules, so an
		// Integer range of 3e9 becomes 2147483647.0, and a Boolean value of 70000 becomes 4464.0
		// because short keeps only the low 16 bits of the int.
		double min = this.columnMinRangeField.getDouble();
		double max = this.columnMaxRangeField.getDouble();
		String typeName = (String)this.columnDataTypeBox.getSelectedItem();
		if (typeName!= null)
		{
			if(typeName.equals("Boolean"))
			{
				min = new Double(new Double(min).shortValue()).doubleValue();
				max = new Double(new Double(max).shortValue()).doubleValue();
			}
			else if (typeName.equals("Integer"))
			{
				min = new Double(new Double(min).intValue()).doubleValue();
				max = new Double(new Double(max).intValue()).doubleValue();
			}
			else if (typeName.equals("Double"))
			{
				min = new Double(new Double(min).doubleValue()).doubleValue();
				max = new Double(new Double(max).doubleValue()).doubleValue();
			}
			else if (typeName.equals("String"))
			{
				// leave as default
			}
			else if (typeName.equals("DateTime"))
			{
				min = new Double(new Double(min).longValue()).doubleValue();
				max = new Double(new Double(max).longValue()).doubleValue();
			}
		}
		double[] ret = {min,max};
		return ret;	
	}

	
	/**
	 * Method called if the OK button is pressed
	 *
	 * @return true
	 */
	@Override
    public boolean performOK()
	{
		((IlluminatorDocument) this.getAction()).setColumnSpecifications(this.columnListModel.getContext());
		// Replaces the action's column specifications with the model's context.
		return true;
	}
		
	
	/**
	 * Method called if the Cancel button is pressed
	 */
	@Override
    public void performCancel()
	{
		((IlluminatorDocument) this.getAction()).setColumnSpecifications((Context)this.initialContext);
		// The snapshot is restored before the base cancel handling runs.
		super.performCancel();
	}


	/**
	* Called when the selection in the column list changes
	*/
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		int selectedRow = this.columnList.getSelectedIndex();
		
		// Index -1 means nothing is selected; the fields then keep their last values.
		if (selectedRow > -1)
		{
			ContextItem ctxitem = this.columnListModel.getContextItem(selectedRow);						
			
			populateDialog(ctxitem);
		}		
	}
	
	/**
	 * Method to populate dialog fields based on existing contextItem
	 * Must not be null
	 *
	 * @param ctxitem column whose properties are shown
	 */
	private void populateDialog(ContextItem ctxitem) 
	{
		// The caller must pass a non-null item. The type box is chosen from the class of the
		// item's value: plain Integer, Double, String and Calendar map directly, and VariantData
		// maps by its type.
		this.columnNameField.setText(ctxitem.getName());			
		this.columnDescriptionField.setText(ctxitem.getDescription());				
		this.columnMinRangeField.setValue(ctxitem.getMinRange());
		this.columnMaxRangeField.setValue(ctxitem.getMaxRange());
		

		if (ctxitem.getValue() instanceof Integer)
		{
			this.columnDataTypeBox.setSelectedItem("Integer");
		}
		else if (ctxitem.getValue() instanceof Double)
		{
			this.columnDataTypeBox.setSelectedItem("Double");
		}
		else if (ctxitem.getValue() instanceof String)
		{
			this.columnDataTypeBox.setSelectedItem("String");
		} 
		else if (ctxitem.getValue() instanceof Calendar)
		{
			this.columnDataTypeBox.setSelectedItem("DateTime");
		}
		else if (ctxitem.getValue() instanceof VariantData)
		{
			VariantData value = (VariantData)ctxitem.getValue();
			VariantDataTypes type = value.getType();
			
			switch (type)
			{
				// Whole-number and boolean variant types are shown as "Integer", float types as
				// "Double", and any type not listed falls back to "String" with a logged warning.
				case CALENDAR:
					this.columnDataTypeBox.setSelectedItem("DateTime");
					break;
				case BYTE:
				case SHORT:
				case INTEGER:
				case LONG:
				case BOOLEAN:
					this.columnDataTypeBox.setSelectedItem("Integer");
					break;
				case FLOAT:
				case DOUBLE:
					this.columnDataTypeBox.setSelectedItem("Double");
					break;				
				case STRING:
				case XML:
				case BINARY:
				case MAP:
				case LIST:
				case PASSWORD:
					this.columnDataTypeBox.setSelectedItem("String");
					break;
				default:
					ConsoleLogger.warn("Could Not Find Matching Type For " + type + ", Using String");
					this.columnDataTypeBox.setSelectedItem("String");
				break;
			}
		}
	}

	/**
	 * Nothing is needed when a range field gains focus; rounding happens in focusLost.
	 */
	@Override
    public void focusGained(FocusEvent e)
	{
		
	}

	@Override
    public void focusLost(FocusEvent e)
	{
		if (e.getSource() == this.columnMinRangeField || e.getSource() == this.columnMaxRangeField)
		{
			double[] ret = updateMinMax();
			
			// Writes the rounded values back so the fields show what will be stored, e.g. 3.9
			// becomes 3.0 for an Integer column.
			this.columnMinRangeField.setText(ret[0]);
			this.columnMaxRangeField.setText(ret[1]);
			
		}
	}
}
