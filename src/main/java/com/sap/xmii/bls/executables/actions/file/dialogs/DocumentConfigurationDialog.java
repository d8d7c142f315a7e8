/*
 * Edits the column specifications of an IlluminatorDocument in a Swing dialog. The upper part
 * lists column names beside move up, add, delete and move down buttons, and the lower part edits
 * one column's name, description, min/max range and data type. load builds the layout once,
 * registers listeners, keeps a copy of the document's specifications in initialContext and shows
 * them through a ColumnListModel. Selecting a row fills the fields through populateDialog, and
 * edits to the fields are written back into the item whose name matches the name field. load reads
 * whatever illumDoc holds when it runs, so setIllumDoc must come first; performOK then stores the
 * model's context into the document, and performCancel puts the copy back.
 */
package com.sap.xmii.bls.executables.actions.file.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.gui.JSearchComboBox;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.common.ui.dialogs.OKCancelButtonPanel;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.illuminator.output.IlluminatorDocument;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.actions.shared.ColumnListModel;
import com.sap.xmii.xacute.actions.shared.ConfigButton;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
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
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog to configure the calculated Columns
 */
public class DocumentConfigurationDialog
   extends BaseConfigurationDialog
   implements ListSelectionListener, FocusListener
   {
   private static final long serialVersionUID = 1L;
   
   /**
    * Null until the first load creates it; later loads reuse the same panel and only re-register
    * this dialog on its buttons.
    */
   private OKCancelButtonPanel okPanel   = null;
   /**
    * Copy of the specifications taken by load and restored by performCancel; when the document has
    * no specifications it is left as it was, so it may be null or hold an earlier load's copy.
    */
   private Context initialContext;
   /**
    * True until the first load has built the components, so the layout is created only once per
    * dialog instance.
    */
   private boolean createLayoutItems=true;
   
   
   /**
    * Document holding the column specifications being edited.
    */
   public  IlluminatorDocument illumDoc = new IlluminatorDocument();
   /**
    * Set by load or setIllumDoc; actionPerformed and getColNames use it, so one of those must run
    * first.
    */
   private ColumnListModel        columnListModel;
   private JList                  columnList = new JList();

   private ConfigButton        moveUpButton, addButton, deleteButton, moveDownButton;
   
   private JTextField                  columnNameField, columnDescriptionField;
   private JNumericTextField           columnMinRangeField, columnMaxRangeField;
   
   private JSearchComboBox             columnDataTypeBox;

  /**
   * Constructs a <code>DocumentConfigurationDialog</code>.
   */
  public DocumentConfigurationDialog ()
    {
    super(600, 450, Workbench.getLocalizer().getLabel("XTIT_DOCUMENT_CONFIG"));
    
    // Single selection lets getSelectedIndex and getSelectedValue stand for exactly one column in
    // the move and delete handlers.
    columnList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    moveUpButton    = new ConfigButton(GUIResources.getMoveUpLabel());
    addButton       = new ConfigButton(GUIResources.getAddLabel());
    deleteButton    = new ConfigButton(GUIResources.getDeleteLabel());
    moveDownButton  = new ConfigButton(GUIResources.getMoveDownLabel());
    columnNameField           = new WorkbenchTextField(20);
    columnDescriptionField    = new WorkbenchTextField(20);
    // Starts at 0.0 and the max field at 1.0, the same range as the blank ContextItem load uses to
    // reset the fields.
    columnMinRangeField       = new JNumericTextField(0.0, 20, 40, true);
    columnMaxRangeField       = new JNumericTextField(1.0, 20, 40, true);
    // The type names offered here must match the literal strings ("Integer", "Double", "String",
    // "DateTime", "Boolean") compared in actionPerformed, updateMinMax and populateDialog.
    columnDataTypeBox         = new JSearchComboBox( new DefaultComboBoxModel(DataTypes.CALC_COLUMNS_DATA_TYPES) );
    createLayoutItems=true;
    }
  
  public void load ()
  {
      // Captured before createLayoutItems is cleared at the end of the layout block, so the
      // listener block below still knows this is the first load.
      boolean firstLoad = createLayoutItems;
      if (createLayoutItems)
      {
      // create main panel
      JPanel mainPanel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.insets = ActionUtilities.standardSquareInsets;

      // add defined columns label

      c.gridy      = 0;
      c.weightx    = 1.0;
      c.anchor     = GridBagConstraints.LINE_START;

      mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DEFINED_COLUMNS", columnList), c);
      c.gridy++;

      // Spanning four rows makes the list as tall as the button column, and BOTH fill with weighty
      // 1.0 lets it take any extra space.
      c.gridheight = 4;
      c.anchor  = GridBagConstraints.CENTER;
      c.weightx = 0.9;
      c.weighty = 1.0;
      c.fill    = GridBagConstraints.BOTH;
      c.gridx = 0;

      mainPanel.add(new WorkbenchScrollPane(columnList), c);
      c.gridx = 1;

      c.gridheight = 1;
      c.weightx = 0.1;
      c.fill    = GridBagConstraints.NONE;
      c.anchor  = GridBagConstraints.LINE_START;

      mainPanel.add(moveUpButton, c);
      c.gridy++;
      mainPanel.add(addButton, c);
      c.gridy++;
      mainPanel.add(deleteButton, c);
      c.gridy++;
      mainPanel.add(moveDownButton, c);
      
      JPanel columnPanel = new GroupPanel(new GridBagLayout());
      columnPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_COLUMN_PROPERTIES")));
      
      // Each property row is a label with no fill and zero weight, then a field with horizontal
      // fill and weight 1.0, so only the fields widen when the dialog is resized.
      GridBagConstraints d = new GridBagConstraints();
      d.insets = ActionUtilities.standardSquareInsets;
      d.gridy = 0;
      d.weightx = 0.0;
      d.fill = GridBagConstraints.NONE;
      
      // add column name label
      columnPanel.add(Workbench.getLocalizer().getJLabel("XFLD_NAME", columnNameField), d);
      d.weightx = 1.0;
      d.fill = GridBagConstraints.HORIZONTAL;
      // add column name text field
      columnPanel.add(columnNameField, d);
      d.gridy++;
      
      d.weightx = 0.0;
      d.fill = GridBagConstraints.NONE;
      // add column description label
      columnPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DESCRIPTION", columnDescriptionField), d);
      d.weightx = 1.0;
      d.fill = GridBagConstraints.HORIZONTAL;
      // add column description text field
      columnPanel.add(columnDescriptionField, d);
      d.gridy++;
      
      d.weightx = 0.0;
      d.fill = GridBagConstraints.NONE;
      // add column min range label
      columnPanel.add(Workbench.getLocalizer().getJLabel("XFLD_MIN_RANGE", columnMinRangeField), d);
      d.weightx = 1.0;
      d.fill = GridBagConstraints.HORIZONTAL;
      // add column min range field
      columnPanel.add(columnMinRangeField, d);
      d.gridy++;
      
      d.weightx = 0.0;
      d.fill = GridBagConstraints.NONE;
      // add column max range label
      columnPanel.add(Workbench.getLocalizer().getJLabel("XFLD_MAX_RANGE", columnMaxRangeField), d);
      d.weightx = 1.0;
      d.fill = GridBagConstraints.HORIZONTAL;
      // add column max range field
      columnPanel.add(columnMaxRangeField, d);
      d.gridy++;
      
      d.weightx = 0.0;
      d.fill = GridBagConstraints.NONE;
      
      // add column data type label
      columnPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DATA_TYPE", columnDataTypeBox), d);
      d.weightx = 1.0;
      d.fill = GridBagConstraints.HORIZONTAL;
      // add column data type combo box
      columnPanel.add(columnDataTypeBox, d);
      
      // lay out the dialog
      this.getContentPane().setLayout(new GridBagLayout());

      // The content pane has three rows: the list area with vertical weight 0.6, the properties
      // group with 0.4, and the OK/Cancel row with 0.0, aligned to the right.
      GridBagConstraints e = new GridBagConstraints();
      e.insets = ActionUtilities.standardRectangleInsets;

      e.weightx = 1.0;
      e.weighty = 0.6;
      e.fill = GridBagConstraints.BOTH;
      e.gridy  = 0;
      this.getContentPane().add(mainPanel, e);
      
      e.gridy = 1;
      e.weightx=1.0;
      e.weighty=0.4000;
      e.fill = GridBagConstraints.BOTH;
      e.anchor = GridBagConstraints.LINE_START;

      // add column panel to dialog
      this.getContentPane().add(columnPanel, e);

      // add the standard OKCancel Panel
      e.gridy  = 2;
      e.weightx = 1.0;
      e.weighty = 0.0;
      e.fill = GridBagConstraints.NONE;
      e.anchor  = GridBagConstraints.LINE_END;
  	
      
      // Receives the constraints already set to row 2 for the button panel.
      okPanel = BaseConfigurationDialog.createOKCancelPanel(this, e);
      okPanel.getHelpButton().setVisible(false);
      createLayoutItems=false;
      }
      else
      {
          // Removing before adding leaves the dialog registered once on OK and Cancel, whether or
          // not the earlier registration is still present; removing a listener that is not
          // registered does nothing in Swing.
          okPanel.getOKButton().removeActionListener(this);
          okPanel.getOKButton().addActionListener(this);
          okPanel.getCancelButton().removeActionListener(this);
          okPanel.getCancelButton().addActionListener(this);
          okPanel.getHelpButton().setVisible(false);
      }
   

      // add action listeners to all buttons of the main Panel; dispose() removes them, so they are
      // added on every load. The other listeners stay and are added on the first load only.
      moveUpButton.addActionListener(this);
      addButton.addActionListener(this);
      deleteButton.addActionListener(this);
      moveDownButton.addActionListener(this);
      if (firstLoad)
      {
      columnList.addListSelectionListener(this);
      columnDescriptionField.addActionListener(this);
      columnMinRangeField.addActionListener(this);
      columnMaxRangeField.addActionListener(this);
      columnDataTypeBox.addActionListener(this);
      
      columnMinRangeField.addFocusListener(this);
      columnMaxRangeField.addFocusListener(this);
      }

      // reset the fields, then fill the listModel

      ContextItem ctxItem = new ContextItem("", "", 0.0, 1.0, false, null);
      // The null value of this blank item matches none of populateDialog's type checks, so the
      // data type box keeps its current selection while name, description and range are cleared.
      populateDialog(ctxItem);
      // Any exception in this block is swallowed, so a failure can leave the list showing its
      // previous model.
      try{
    	 if (illumDoc.getColumnSpecifications() != null)
    	 {
    		 initialContext = new Context();
    		 // Items are stored through ContextItem.copy, not by reference, because
    		 // actionPerformed changes items in place and this copy is what Cancel restores.
    		 for (int i=0; i < illumDoc.getColumnSpecifications().size(); i++)
    		 {
    			ContextItem item = illumDoc.getColumnSpecifications().getContextItem(i);
    			initialContext.add(ContextItem.copy(item));
    	     } 
    	 }
    	columnListModel = new ColumnListModel(illumDoc.getColumnSpecifications());
        columnList.setModel(columnListModel);
        // Selecting row 0 fires valueChanged, registered above on the first load, which fills the
        // property fields from the first column.
        if (columnListModel != null && columnListModel.getSize() > 0)
        {
        	columnList.setSelectedIndex(0);
        }
   }catch(Exception e){};
  }
  
  /**
   * Handles the buttons of the column list, changes to the column property
   * fields and the OK / Cancel buttons.
   *
   * @param	e The action event which was fired.
   */
  public void actionPerformed(ActionEvent e)
    {
    // The base dialog sees the event first; this method then dispatches on the event source.
    super.actionPerformed(e);
    
    // Read before any change so the move handlers can select the same value again after its row
    // index changes.
    Object selectedValue = columnList.getSelectedValue();
    
    if(e.getSource() == moveUpButton)
    {
    	if (selectedValue != null)
        {
        	// setSelectedValue finds the moved entry by equality and scrolls it into view, so the
        	// selection follows the column.
        	columnListModel.moveUp(columnList.getSelectedIndex());
        	columnList.setSelectedValue(selectedValue, true);
        }
        else // no column selected
        {
        	WorkbenchOptionPane.showMessageDialog(this, Workbench.getLocalizer().getMessage("NO_COLUMN_SELECTED"));
        }
        
    }
    else if(e.getSource() == addButton)
    {
    	// isValidColumnName returns null for an acceptable name and a message to show otherwise.
    	String columnName = columnNameField.getText().trim();
    	
        String validationMsg;
        if ( (validationMsg = ActionUtilities.isValidColumnName(columnName)) == null )
        { // valid column name
            
            String typeName = (String)columnDataTypeBox.getSelectedItem();
            double min = ((Double)columnMinRangeField.getDouble()).doubleValue();  
            double max = ((Double)columnMaxRangeField.getDouble()).doubleValue();
            
            // For Integer columns the range is truncated toward zero before storing, e.g. min 2.7
            // becomes 2.0 and max -1.9 becomes -1.0.
            if (typeName.equals("Integer"))
            	min=new Double(new Double(min).intValue());
            if (typeName.equals("Integer"))
            	max=new Double(new Double(max).intValue());
            
            columnListModel.addRow(columnName, columnDescriptionField.getText(), min, max, typeName);
            // Selecting the new name fires valueChanged, which refills the fields from the stored
            // row.
            columnList.setSelectedValue(columnName, true);
            
        }
        else
        { // invalid column name
            
            WorkbenchOptionPane.showWarningDialog(this, validationMsg);
            
        }
    	
        
    }
    else if(e.getSource() == deleteButton)
    {
        if (selectedValue != null)
        {
            columnListModel.delete(columnList.getSelectedIndex());
            // With the selection cleared, valueChanged sees index -1 and leaves the fields showing
            // the deleted column.
            columnList.clearSelection();
        }
        else // no column selected
        {
            WorkbenchOptionPane.showMessageDialog(this, Workbench.getLocalizer().getMessage("NO_COLUMN_SELECTED"));
        }
    }
    else if(e.getSource() == moveDownButton)
    {
        if (selectedValue != null)
        {
            columnListModel.moveDown(columnList.getSelectedIndex());
            columnList.setSelectedValue(selectedValue, true);
        }
        else // no column selected
        {
            WorkbenchOptionPane.showMessageDialog(this, Workbench.getLocalizer().getMessage("NO_COLUMN_SELECTED"));
        }
        
    }
    
    else if(e.getSource() == columnDataTypeBox 
    		|| e.getSource() == columnDescriptionField
    		|| e.getSource() == columnMaxRangeField
    		|| e.getSource() == columnMinRangeField )
    {
    	// The item to update is found by the text in the name field, not by the list selection; if
    	// no column has that name the item is null and nothing changes.
    	String columnName = columnNameField.getText().trim();
    	String typeName = (String)columnDataTypeBox.getSelectedItem();
    	
    	ContextItem item = columnListModel.getContextItem(columnName);

    	
    	if (columnName != null && typeName != null && item != null)
   	 	{
    		// sample value of the selected data type
    		Object value = null;
    		// The class of this sample value records the chosen type; populateDialog later maps
    		// the value's class back to a type name.
    		if (typeName.equals("Boolean"))
    			value = new Boolean(false);
    		else if (typeName.equals("Integer"))
    			value = new Integer(123);
    		else if (typeName.equals("Double"))
    			value = new Double(4.56);
    		else if (typeName.equals("String"))
    			value = "STRING";
    		else if (typeName.equals("DateTime"))
    			value = new GregorianCalendar();
    		else // else String
    			value = "STRING";
    		
    		item.setValue(value);

    		
    		String desc = columnDescriptionField.getText();
        	item.setDescription(desc);
        	
    		// The range is first converted to the selected type, as in focusLost.
    		double ret[] = updateMinMax();
        	item.setMinRange(ret[0]);
    		item.setMaxRange(ret[1]);	
    	
   	 } 
    }
    else
    {
    	// Any other source is one of okPanel's buttons.
    	if (e.getSource() == okPanel.getOKButton())
    	{
    		performOK();
    	}
    	
    	if (e.getSource() == okPanel.getCancelButton())
    	{
    		performCancel();
    	}
    	
    	if (e.getSource() == okPanel.getHelpButton())
    	{
    		// no action for help button
    	}
    }

   
    }
  /**
   * Returns Min and Max Range after ensuring its of the data type's correct size
   * @return array holding min and max range
   */
  private double[] updateMinMax()
  {
	  double min = columnMinRangeField.getDouble();
	  double max = columnMaxRangeField.getDouble();
	  String typeName = (String)columnDataTypeBox.getSelectedItem();
	  if (typeName!=null)
	  {
		  
		  // Boolean ranges go through short, truncating and then narrowing, e.g. 1.7 becomes 1.0
		  // and 70000 becomes 4464 (70000 minus 65536).
		  if (typeName.equals("Boolean"))
	    	{
	    		min=new Double(new Double(min).shortValue());
	    		max=new Double(new Double(max).shortValue());
	    	}
	    	else if (typeName.equals("Integer"))
	    	{
	    		min=new Double(new Double(min).intValue());
	    		max=new Double(new Double(max).intValue());
	    	}
	    	else if (typeName.equals("Double"))
	    	{
	    		min=new Double(new Double(min).doubleValue());
	    		max=new Double(new Double(max).doubleValue());
	    	}
	    	else if (typeName.equals("String"))
	    	{
	    		// strings keep the range unchanged
	    	}
	    	else if (typeName.equals("DateTime"))
	    	{
	    		// DateTime ranges drop their fraction through long, e.g. 12.9 becomes 12.0; Double
	    		// ranges come back unchanged.
	    		min=new Double(new Double(min).longValue());
	    		max=new Double(new Double(max).longValue());
	    	}
		  
	  }
	    	
    	
	  double ret[] = {min, max};
	  return ret;
  }
  
  /**
   * Applies the edits the same way as the OK button, but any exception from performOK is
   * swallowed.
   */
  public void saveData()
  {
	   try
	   {
	       performOK();
	   } 
       catch (Exception e) {
           
       }
	   
	  
  }

  /* (non-Javadoc)
   * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
   */
  public void valueChanged(ListSelectionEvent e)
    {
    
    // this method listens for changes in the list
    // we need to set different values in the fields on the right side
    
    int selectedRow = columnList.getSelectedIndex();
    // The index is -1 when the selection was cleared, and the fields are then left as they are.
    if (selectedRow > -1) //does anything need to be done?
        {
        ContextItem ctxitem = columnListModel.getContextItem(selectedRow);
        
        populateDialog(ctxitem);
    	}

    }
  
  /**
   * Fills the text field and combo box of the dialog from the given ContextItem
   * @param ctxitem
   */
  private void populateDialog(ContextItem ctxitem)
  {
	    // A value that matches none of the checks below leaves the data type box unchanged.
	    columnNameField.setText(ctxitem.getName());
        columnDescriptionField.setText(ctxitem.getDescription());
        columnMinRangeField.setValue(ctxitem.getMinRange());
        columnMaxRangeField.setValue(ctxitem.getMaxRange());

        // set the value of the column data type
        if (ctxitem.getValue() instanceof Integer)
        {
        	columnDataTypeBox.setSelectedItem("Integer");
        }
        else if (ctxitem.getValue() instanceof Double)
        {
        	columnDataTypeBox.setSelectedItem("Double");
        }
        else if (ctxitem.getValue() instanceof String)
        {
        	columnDataTypeBox.setSelectedItem("String");
        }
        else if(ctxitem.getValue() instanceof Calendar)
        {
        	columnDataTypeBox.setSelectedItem("DateTime");
        }
        else if(ctxitem.getValue() instanceof VariantData)
        {
        	VariantData value = (VariantData) ctxitem.getValue();
        	VariantDataTypes type = value.getType();
        	// Maps variant types onto the four offered types: whole-number and boolean kinds to
        	// Integer, floating kinds to Double, calendars to DateTime and the rest to String.
        	switch(type)
        	{
            	case BYTE:
            	case INTEGER:
            	case BOOLEAN:
            	case LONG:
            	case SHORT:
        			columnDataTypeBox.setSelectedItem("Integer");
            		break;
        		case DOUBLE:
        		case FLOAT:
        			columnDataTypeBox.setSelectedItem("Double");
        			break;
            	case STRING:
            	case XML:
            	case BINARY:
            	case MAP:
            	case LIST:
            	case PASSWORD:
        			columnDataTypeBox.setSelectedItem("String");
        			break;
        		case CALENDAR:
        			columnDataTypeBox.setSelectedItem("DateTime");
        			break;
        		default:
        			// Unknown variant types are logged and shown as String.
        			ConsoleLogger.warn("Could Not Find Matching Type For " + type + ", Using String");
        			columnDataTypeBox.setSelectedItem("String");
        			break;
        			
        	}
        }
  }

  public void focusGained(FocusEvent focusevent)
    {

    }

    /**
     * When a range field loses focus its displayed value is redrawn in the selected type's form,
     * e.g. 3.9 under Integer shows as 3.0.
     */
    public void focusLost(FocusEvent e)
    {
       if (e.getSource() == columnMinRangeField
            || e.getSource() == columnMaxRangeField)
       {
    	   double ret[] = updateMinMax();
    	   columnMinRangeField.setText(ret[0]);
		   columnMaxRangeField.setText(ret[1]);
       }
    	   
    }
    
    /**
     * Joins the list's entries with commas and no trailing comma: entries "a" and "b" give "a,b",
     * and an empty list gives "".
     */
    public String getColNames()
    {
    	int size = columnListModel.getSize();
    	
    	String tmp = "";
    	
    	for(int i = 0; i < size; i++)
    	{
    		// Each entry is cast to String, so the model's elements must be column-name strings.
    		tmp += ((String)columnListModel.getElementAt(i));
    		if(i + 1 != size)
    		{
    			tmp += ",";
    		}
    	}
    	return tmp;
    }

    /**
     * The model's context is stored into the document before Invoke(null, null) runs and before
     * the dialog is disposed.
     */
    public void performOK(){
    	illumDoc.setColumnSpecifications(columnListModel.getContext());
    	illumDoc.Invoke(null, null);
    	super.dispose();
    }
    
    /**
     * Puts the copy taken at load back into the document and the model; the list keeps showing its
     * old model until the next load or setIllumDoc.
     */
    public void performCancel(){
    	columnListModel = new ColumnListModel(initialContext); 
    	illumDoc.setColumnSpecifications(initialContext);
    	super.dispose();
    }
    
	public IlluminatorDocument getIllumDoc() {
		return illumDoc;
	}

	/**
	 * Rebinds the list to the new document's specifications but does not refresh initialContext;
	 * only load takes that copy.
	 */
	public void setIllumDoc(IlluminatorDocument illumDoc) {
		this.illumDoc = illumDoc;
		columnListModel = new ColumnListModel(illumDoc.getColumnSpecifications());
        columnList.setModel(columnListModel);
	}
 }
