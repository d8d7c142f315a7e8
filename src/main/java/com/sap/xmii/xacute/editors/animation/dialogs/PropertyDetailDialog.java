package com.sap.xmii.xacute.editors.animation.dialogs;

import com.sap.lhcommon.xml.DataTypes;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.applet.common.ColorButton;
import com.sap.xmii.applet.common.JNoFormatNumericTextField;
import com.sap.xmii.common.ui.dialogs.OKCancelButtonPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.animation.AnimationConstants;
import com.sap.xmii.xacute.animation.PropertyEntry;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Class used to edit properties.
 * 
 */
public class PropertyDetailDialog extends WorkbenchDialog implements ActionListener, ItemListener
{
    private OKCancelButtonPanel panelOKCancel;

    private boolean bWasOKPressed = false;
    private boolean bForceReadOnly = false;
    private boolean bForcedReadOnly = false;
    /**
     * The label and both read-only flags are only stored; nothing in this class reads them.
     */
    private String bReadOnlyLabel = ""; // if force read only, then this is the label

    private PropertyEntry propertyEntry;
    private JComboBox cbTypes;
    private JTextField txtName;
    private JTextField txtDescription;
    private JCheckBox lockedBox;
    private JPanel valuePanel;
    private JTextField txtDoubleValue;
    private JTextArea txtStringValue;
    private JTextField colorTextField;
    private ColorButton colorButton;

    /**
     * Creates a new PropertyDetailDialog modal dialog.
     * @param parentFrame The parent frame of the dialog.
     * @param contextItem The current property.
     * @param ReadOnlyLabel The read-only label
     * @param ForceReadOnly the read-only flag
     * @param ForcedReadOnly the forced read-only flag
     */
    public PropertyDetailDialog(java.awt.Dialog parentFrame, PropertyEntry contextItem, String ReadOnlyLabel, boolean ForceReadOnly, boolean ForcedReadOnly)
    {
        super(parentFrame);
        this.propertyEntry = contextItem;
        this.bForceReadOnly = ForceReadOnly;
        this.bForcedReadOnly = ForcedReadOnly;
        this.bReadOnlyLabel = ReadOnlyLabel;
        // Order matters: fields are built, then laid out, then filled, because setValueEntry adds
        // them to valuePanel.
        prepareDialog();
        createLayoutObjects();
        layoutMainPanel();
        setPropertyEntry(propertyEntry);
        setLocationRelativeTo(parentFrame);
    }

    /**
      * Set the properties of the dialog.
      */
    public void prepareDialog()
    {
        setSize(550, 400);
        setModal(true);
        setResizable(true);
        setTitle(localizer.getLabel("XTIT_PROPERTY_DETAIL"));
    }
    
    /**
      * Set up various layout objects
      */
    public void createLayoutObjects()
    {
        // Set up the Name text field
        txtName = new WorkbenchTextField (40);
        // Set up the Description text field
        txtDescription = new WorkbenchTextField (40);
        // Set up the parameter data type JComboBox
        cbTypes = new JComboBox(AnimationConstants.PROPERTY_TYPES);
        cbTypes.addItemListener(this);
        // Set up the text fields for the value entry
        txtDoubleValue = new JNoFormatNumericTextField ((double)0, 15, 15, true);
        txtStringValue = new CustomTextArea (4, 40);

        colorTextField = new WorkbenchTextField (8);
        // The button writes the chosen color into colorTextField, which is shown next to it.
        colorButton = new ColorButton(colorTextField, true, HostConnection.isAccessible());
        colorButton.setColorType(ColorButton.RGB);
        
        lockedBox = new JCheckBox(localizer.getLabel("XCKL_LOCKED"));
        panelOKCancel = new OKCancelButtonPanel(this, localizer);
        // Enter presses OK, which runs the OK branch of actionPerformed.
        getRootPane().setDefaultButton(panelOKCancel.getOKButton());

        valuePanel = new JPanel();
        // Close the dialog on Escape
        panelOKCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),"escape");
        panelOKCancel.getActionMap().put("escape", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Escape disposes without setting bWasOKPressed, so it counts as a cancel.
                PropertyDetailDialog.this.dispose();
            }
        });
    }
    
    /**
      * Sets up the layout of the main panel and the button panel.
      */
    public void layoutMainPanel()
    {
      JPanel mainPanel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      
      c.gridy = 0;
      c.weightx = 1;
      c.insets = ActionUtilities.standardSquareInsets;
      
      // Add the object name label and text field
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.LINE_START;
      c.gridwidth = 2;
      mainPanel.add(localizer.getJLabel("XFLD_NAME", txtName, KeyEvent.VK_N), c);
      c.gridy ++;
      c.fill = GridBagConstraints.HORIZONTAL;
      mainPanel.add(txtName, c);
      
      // Add the description label and text field
      c.gridy ++;
      c.fill = GridBagConstraints.NONE;
      mainPanel.add(localizer.getJLabel("XFLD_DESCRIPTION", txtDescription, KeyEvent.VK_D), c);
      c.gridy ++;
      c.fill = GridBagConstraints.HORIZONTAL;
      mainPanel.add(txtDescription, c);
      
      // Add the data type label
      c.gridy ++;
      c.fill = GridBagConstraints.NONE;
      mainPanel.add(localizer.getJLabel("XFLD_DATA_TYPE", cbTypes, KeyEvent.VK_C), c);
      // Add the combo box and checkbox
      c.gridy ++;
      // With width 1, the combo box and the locked checkbox sit side by side in the same row.
      c.gridwidth = 1;
      mainPanel.add(cbTypes, c);
      mainPanel.add(lockedBox, c);
      
      // Add the value label and value panel
      c.gridy ++;
      mainPanel.add(localizer.getJLabel("XCOL_VALUE", valuePanel, KeyEvent.VK_V), c);
      c.gridy ++;
      // Give the value panel a more important weight
      c.weightx = 1;
      c.weighty = 1;
      c.fill = GridBagConstraints.BOTH;
      c.anchor = GridBagConstraints.FIRST_LINE_START;
      mainPanel.add(valuePanel, c);
      
      // Main panel layout
      this.getContentPane().setLayout(new GridBagLayout());
      
      GridBagConstraints d = new GridBagConstraints();
      d.gridy = 0;
      d.weightx = 1;
      d.weighty = 1;
      d.fill = GridBagConstraints.BOTH;
      this.getContentPane().add(mainPanel, d);
      
      d.gridy = 1;
      d.weightx = 1;
      d.weighty = 0;
      d.fill = GridBagConstraints.NONE;
      d.anchor = GridBagConstraints.LINE_END;
      this.getContentPane().add(panelOKCancel, d);
    }
    
    public boolean wasOKPressed ()
    {
        return bWasOKPressed;
    }

    /**
     * Initializes the dialog fields based on the values of the property passed in.
     * @param propertyEntry The current property.
     */
    public void setPropertyEntry(PropertyEntry propertyEntry)
    {
        try
        {
            // Set the fields
            txtName.setText(propertyEntry.getName());
            txtDescription.setText(propertyEntry.getDescription());
            lockedBox.setSelected(propertyEntry.isLocked());
            // The index chosen here, not the stored type string, selects the value editor; an
            // unknown type keeps the previous selection.
            cbTypes.setSelectedItem(propertyEntry.getType());
            setValueEntry(cbTypes.getSelectedIndex());
        }
        catch (Exception e)
        {
            WorkbenchOptionPane.showErrorDialog(this, e);
        }
    }
    
    /**
     * The property value display field depends on the data type.  This method handles
     * setting up the various fields based on the property data type.
     * @param selectedIndex the data type index.
     */
    public void setValueEntry(int selectedIndex)
    {
        // Clears valuePanel before each rebuild so editors from a previous type do not pile up.
        this.valuePanel.removeAll();
        valuePanel.setLayout(new GridBagLayout());
        GridBagConstraints z = new GridBagConstraints();
        
        z.weightx = 1;
        z.weighty = 1;
        z.fill = GridBagConstraints.BOTH;
        z.anchor = GridBagConstraints.FIRST_LINE_START;
        
        // Every editor is hidden first, then only the one for the selected type is shown again.
        txtStringValue.setVisible(false);
        txtDoubleValue.setVisible(false);
        colorTextField.setVisible(false);
        colorButton.setVisible(false);
        
        // Indices 0, 1 and 2 must match the order of PROPERTY_TYPES and the type strings written
        // in actionPerformed: String, Number and Color.
        if (selectedIndex == 0)
        {
        	txtStringValue.setVisible(true);
            // Each switch reloads the field from the stored value, so text typed under another
            // type is lost.
            txtStringValue.setText(DataTypes.objectToString(propertyEntry.getValue()));
            z.gridwidth = 2;
            this.valuePanel.add(new WorkbenchScrollPane(txtStringValue), z);
        }
    	else if (selectedIndex == 1)
        {
        	txtDoubleValue.setVisible(true);
            txtDoubleValue.setText(DataTypes.objectToString(propertyEntry.getValue()));
            z.gridwidth = 2;
            z.fill = GridBagConstraints.HORIZONTAL;
            this.valuePanel.add(txtDoubleValue, z);
        }
        else if (selectedIndex == 2)
        {
            colorTextField.setVisible(true);
            colorButton.setVisible(true);
            colorButton.setColor(propertyEntry.getValue());
            z.gridwidth = 1;
            z.fill = GridBagConstraints.HORIZONTAL;
            this.valuePanel.add(colorTextField, z);
            this.valuePanel.add(colorButton, z);

        }
        else
        {
            txtStringValue.setVisible(true);
            txtStringValue.setText(DataTypes.objectToString(propertyEntry.getValue()));
            this.valuePanel.add(new WorkbenchScrollPane(txtStringValue), z);
        }
        // validate is needed after changing children at runtime, or the new editor does not lay
        // out.
        getContentPane().validate();
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getID() == OKCancelButtonPanel.CANCEL_ID)
        {
            dispose ();
            bWasOKPressed = false;
        }
            
        if (e.getID() == OKCancelButtonPanel.OK_ID)
        {
            try
            {
              // Set common details
              String name = txtName.getText().trim();
              // A blank name shows a warning and leaves the entry unchanged, so the dialog stays
              // open.
              if(!name.trim().equals(""))
              {
                  // Set item details
                  propertyEntry.setName(name);
                  propertyEntry.setDescription(txtDescription.getText());
                  
                  // Based on the data type, set data type and value
                  int nIndex = cbTypes.getSelectedIndex();
                  // Each branch must keep the same index-to-type mapping as setValueEntry.
                  if (nIndex == 0)
                  {
                      propertyEntry.setType("String");
                      propertyEntry.setValue(txtStringValue.getText());
                  }
                  else if (nIndex == 1)
                  {
                      propertyEntry.setType("Number");
                      propertyEntry.setValue(txtDoubleValue.getText());
                  }
                  else if (nIndex == 2)
                  {
                      propertyEntry.setType("Color");
                      propertyEntry.setValue(colorButton.getColorString());
                  }
                  else
                  {
                      // For types past index 2 the type string is not changed; only the text is
                      // stored.
                      propertyEntry.setValue(txtStringValue.getText());
                  }
                  
                  propertyEntry.setLocked(lockedBox.isSelected());
                  
                  dispose();
                  // bWasOKPressed is set only after every field is written, so a caller that sees
                  // true gets a complete entry.
                  bWasOKPressed = true;
              }
              else
              {
                  WorkbenchOptionPane.showWarningDialog (this, localizer.getError ("CANNOT_ADD_BLANK_PROPERTY"));
              }
            }
            catch (Exception ex)
            {
                WorkbenchOptionPane.showErrorDialog(this, ex);
            }
        }
    }

    // ItemEvent handler for the comboboxes
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            if (e.getSource() == cbTypes)
            {
                // Rebuilding on each item event also fires on deselection, so the panel is rebuilt
                // twice per change, which does no harm.
                setValueEntry(cbTypes.getSelectedIndex());
            }
        }
        catch (Exception ex)
        {
            WorkbenchOptionPane.showErrorDialog(this, ex);
        }
    }
}
