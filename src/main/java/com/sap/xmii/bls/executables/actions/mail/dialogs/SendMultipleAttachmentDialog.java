/*
 * Lets the user build a list of mail attachments, where each row pairs a file path with a MIME
 * type in a two-column table. The constructor creates the components, lays them out and then seeds
 * the table from two comma-separated strings, one of paths and one of types. The Add button
 * appends a pair, or replaces an existing row with the same path after confirmation. The Delete
 * button removes the selected row. After the dialog closes, callers read performOK and the two
 * getters, which join the table rows back into comma-separated strings whose positions line up.
 */
package com.sap.xmii.bls.executables.actions.mail.dialogs;

import com.sap.lhcommon.common.LHConstants;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.FastScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.illuminator.shared.NameValuePairTableModel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.NameValuePair;
import com.sap.xmii.xacute.core.NameValuePairList;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

public class SendMultipleAttachmentDialog extends WorkbenchOKCancelDialog
{
    ////////////////////////////////////////////////////////////////////////////
    // CLASS DATA MEMBERS.
    ////////////////////////////////////////////////////////////////////////////
    
    protected static Localizer localizer = Workbench.getLocalizer();
    
    ////////////////////////////////////////////////////////////////////////////
    // INSTANCE DATA MEMBERS.
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * The GUI width of JTextField entry objects on this form.
     */
    private int textFieldSize = 20;
    private JButton addParamButton;
    private JButton deleteParamButton;
    private JTable multipleAttachmentTable;
    private WorkbenchTextField attachmentFileField;
    private JComboBox attachmentMimeTypeBox;
    /**
     * Holds one NameValuePair per row, with the path as name and the MIME type as value; it is the
     * only source the two getters read from.
     */
    private NameValuePairTableModel multipleAttachmentTableModel = null;
    
    public NameValuePairList attachmentList;
    ////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS.
    ////////////////////////////////////////////////////////////////////////////
    
    SendMultipleAttachmentDialog(Frame parentFrame, String attachmentFileNames, String attachmentMimeType) 
    {
        super(parentFrame);
        
        // Both column headers are localized and both columns hold plain strings, matching the name
        // and value of each pair.
        String[] columnNames = new String[] {Workbench.getLocalizer().getLabel("XCOL_SOURCE_DOCUMENT"),
        									Workbench.getLocalizer().getLabel("XCOL_SOURCE_LOCATION")};
        Class[] columnTypes = new Class[] {String.class, String.class};

        attachmentList = new NameValuePairList();
        
        this.multipleAttachmentTableModel = new NameValuePairTableModel(columnNames, columnTypes);
        this.multipleAttachmentTable = new WorkbenchTable(this.multipleAttachmentTableModel);
        this.multipleAttachmentTable.setRowSelectionAllowed(true);
        this.multipleAttachmentTable.setColumnSelectionAllowed(false);
        
        this.multipleAttachmentTable.setFocusable(true);
        
        this.multipleAttachmentTable.addFocusListener(new FocusListener()
		{
			
			@Override
			public void focusLost(FocusEvent e) {
				
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				// The accessible name is the group label followed by a localized message filled
				// with the column count and row count. It is rebuilt on each focus so a screen
				// reader announces the current table size.
				multipleAttachmentTable.getAccessibleContext().setAccessibleName(localizer.getLabel("XGRP_SOURCE_DETAILS") + 
	                	Workbench.getLocalizer().getMessage("TABLE_GUI_META_DATA", new Object[] {multipleAttachmentTable.getModel().getColumnCount(), multipleAttachmentTable.getModel().getRowCount()}));
				
			}
		});

        attachmentFileField = new WorkbenchTextField(textFieldSize);
        // The combo starts on text/plain and is editable, so a user can type a MIME type that is
        // not in the predefined array.
        attachmentMimeTypeBox = new JComboBox(LHConstants.MIMETYPE_ARRAY);
        attachmentMimeTypeBox.setMinimumSize(ActionUtilities.minTextSize);
        attachmentMimeTypeBox.setSelectedItem("text/plain");
        attachmentMimeTypeBox.setEditable(true);
        
        this.addParamButton = new JButton(localizer.getLabel("XBUT_ADD_PARAM"));
        // Both buttons send their events to this dialog's actionPerformed, which tells them apart
        // by event source.
        this.addParamButton.addActionListener(this);
        
        this.deleteParamButton = new JButton(localizer.getLabel("XBUT_DELETE_PARAM"));
        this.deleteParamButton.addActionListener(this);
        
        this.buildLayout();
        
        // Must run after the table model is created above, because populateFields adds rows
        // straight into it.
        this.populateFields(attachmentFileNames, attachmentMimeType);
    }
    
    private void buildLayout()
    {
        CommonLocalizer localizer = Workbench.getLocalizer();

        // Get the content pane and set its layout
        this.getContentPane().setLayout(new GridBagLayout());

        // Create a panel for various fields
        JPanel sourcePanel = new GroupPanel(new GridBagLayout());
        sourcePanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_SOURCE_DETAILS")));

        GridBagConstraints d = new GridBagConstraints();
        // The caption label and the table span three columns in the first two grid rows. The table
        // row gets weighty 0.6 so it takes the extra vertical space when the dialog grows.
        d.gridwidth = 3;
        d.insets = ActionUtilities.standardRectangleInsets;
        d.fill = GridBagConstraints.BOTH;
        d.anchor = GridBagConstraints.LINE_START;
        d.weightx = 1.0;
        d.weighty = 0.0;
        d.gridy = 0;

        // Build the source list
        sourcePanel.add(localizer.getJLabel("XFLD_MULTIPLEATTACHMENT", this.multipleAttachmentTable), d);
        
        d.fill = GridBagConstraints.BOTH;
        d.anchor = GridBagConstraints.CENTER;
        d.weightx = 1.0;
        d.weighty = 0.6;
        d.gridy++;
        sourcePanel.add(new FastScrollPane(multipleAttachmentTable), d);
        
        // From here each row places a label and then its field left to right via RELATIVE gridx.
        // Only the field fills horizontally and takes the horizontal weight.
        d.gridwidth = 1;
        d.fill = GridBagConstraints.NONE;
        d.weightx = 0.0;
        d.weighty = 0.0;
        d.anchor = GridBagConstraints.LINE_START;
        d.gridx = GridBagConstraints.RELATIVE;

        d.gridy++;
        sourcePanel.add(localizer.getJLabel("XFLD_ATTACH_FILE", attachmentFileField), d);
        d.fill = GridBagConstraints.HORIZONTAL;
        d.weightx = 1.0;
        sourcePanel.add(attachmentFileField, d);

        d.gridwidth = 1;
        d.fill = GridBagConstraints.NONE;
        d.weightx = 0.0;
        d.weighty = 0.0;
        d.gridx = GridBagConstraints.RELATIVE;

        d.gridy++;
        sourcePanel.add(localizer.getJLabel("XFLD_ATTACH_CONTENT_TYPE", attachmentMimeTypeBox), d);
        d.fill = GridBagConstraints.HORIZONTAL;
        d.weightx = 1.0;
        sourcePanel.add(attachmentMimeTypeBox, d);
        
        JPanel buttonPanel = layoutButtonPanel();
        
        // Now add the Add and Delete button to the dialog
        d.insets = ActionUtilities.sectionBreakInsets;
        d.fill = GridBagConstraints.NONE;
        d.weightx = 0.0;
        d.gridy++;
        d.gridwidth = 4;
        // The button panel is centred across the four columns.
        d.anchor = GridBagConstraints.CENTER;
        sourcePanel.add(buttonPanel, d);
        
        // The outer layout puts the source panel in row 0 across two columns, where it takes all
        // spare space. Row 1 holds an empty filler label and the inherited okPanel aligned to the
        // line end.
        GridBagConstraints e = new GridBagConstraints();
        e.gridwidth = 2;
        e.weightx = 1.0;
        e.weighty = 1.0;
        e.fill = GridBagConstraints.BOTH;
        e.gridy = 0;
        this.getContentPane().add(sourcePanel, e);


        // Create and add a blank label
        e.gridwidth = 1;
        e.weightx = 0.9;
        e.weighty = 0.0;
        e.fill = GridBagConstraints.BOTH;
        e.gridy = 1;
        this.getContentPane().add(new JLabel(""), e);

        // Add an OK panel
        e.weightx = 1;
        e.weighty = 0.0;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_END;
        this.getContentPane().add(okPanel, e);
    }
    
    /**
     * Assemble button panel.
     *
     * @return button panel
     */
    public JPanel layoutButtonPanel()
    {
        // Define intermediate variables for easier access
        JPanel buttonPanel = new JPanel(new GridBagLayout());

        // The helper layout variable
        GridBagConstraints layout = new GridBagConstraints();
        // A 10-pixel right inset on Add plus a 10-pixel left inset on Delete leaves a 20-pixel gap
        // between the buttons.
        layout.insets = new Insets(0, 0, 0, 10);

        // Add the add and delete buttons to the panel
        buttonPanel.add(addParamButton, layout);
        layout.insets = new Insets(0, 10, 0, 10);
        buttonPanel.add(deleteParamButton, layout);

        return buttonPanel;
    }
    
    /**
     * Handle to actions performed inside the dialog.
     *
     * @param e action event
     *
     * @see com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The superclass handles its own OK and Cancel events first. The source checks below react
        // only to the Add and Delete buttons.
        super.actionPerformed(e);

        if (e.getSource() == addParamButton)
        {
            // Trimming makes a whitespace-only path count as empty, so it shows a warning and
            // returns without touching the table.
            String attachmentPath = attachmentFileField.getText().trim();
            
            if (attachmentPath.equals(""))
            {
                WorkbenchOptionPane.showWarningDialog(this, localizer.getError("CANNOT_ADD_EMPTY_ATTACHMENT_PATH"));
                return;
            }
            
            // The combo is editable, so the selection may be typed text; it is read as an Object
            // and turned into a String.
            String attachmentMimeType = String.valueOf(attachmentMimeTypeBox.getSelectedItem());
            
            NameValuePair pair = new NameValuePair(attachmentPath, attachmentMimeType);
            // Duplicates are detected by path only. A new path is added directly, while a repeated
            // path needs confirmation and is then replaced by removing the old row and adding the
            // new pair.
            NameValuePair currentPair = multipleAttachmentTableModel.getPairByName(attachmentPath);
           
            if(currentPair == null)
            {
                multipleAttachmentTableModel.addElement(pair);
            }
            else
            {
            	// Any answer other than OK leaves the existing row and its MIME type unchanged.
            	if(WorkbenchOptionPane.showConfirmDialog(this, localizer.getMessage("OVERWRITE_THE_EXISTING_PARAMETER")) == JOptionPane.OK_OPTION)
            	{
                    multipleAttachmentTableModel.removeRowByName(currentPair.getName());
                    multipleAttachmentTableModel.addElement(pair);
            	}
            }
            updateAccessibleName();
        }
        else if(e.getSource() == deleteParamButton)
        {
           // getSelectedRow returns -1 when no row is selected, so nothing is removed then. The
           // accessible name is still refreshed either way.
           if(multipleAttachmentTable.getSelectedRow() >= 0)
           {
               multipleAttachmentTableModel.removeRowAt(multipleAttachmentTable.getSelectedRow());
               resetParamFields();               
           }
           updateAccessibleName();
        }
    }
    
    /**
     * Splits both strings on commas, and the regex also strips whitespace around each comma. For
     * example "a.txt , b.pdf" with "text/plain,application/pdf" gives the rows (a.txt, text/plain)
     * and (b.pdf, application/pdf). A null or empty string gives an empty list.
     */
    private void populateFields(String attachmentName, String attachmentMimeType)
    {
    	List<String> attachmentNames = new ArrayList<String>();
    	List<String> attachmentMimeTypes = new ArrayList<String>();
    	List<NameValuePair> attachments = new ArrayList<NameValuePair>();
    	
    	if (!StringUtil.isNullOrEmpty(attachmentName))
    	{
    		if(attachmentName.contains(","))
    		{
    			attachmentNames = Arrays.asList(attachmentName.split("\\s*,\\s*"));
    		}
    		else
    		{
    			attachmentNames.add(attachmentName);
    		}
    	}
           	
    	if (!StringUtil.isNullOrEmpty(attachmentMimeType))
    	{
    		if(attachmentMimeType.contains(","))
    		{
    			attachmentMimeTypes = Arrays.asList(attachmentMimeType.split("\\s*,\\s*"));
    		} 
    		else
    		{
    			attachmentMimeTypes.add(attachmentMimeType);
    		}
    	}
    	
    	// Pairs are built only when both lists have the same length. For example "a,b" with
    	// "text/plain" gives 2 against 1, so no rows are loaded and the table starts empty.
    	if (attachmentNames.size() == attachmentMimeTypes.size())
    	{
    		for (int i=0; i < attachmentNames.size(); i++)
    		{
    			NameValuePair pair = new NameValuePair(attachmentNames.get(i), attachmentMimeTypes.get(i));
    			attachments.add(pair);
    		}
    	}
    	
    	for(int i = 0; i < attachments.size(); i++)
    	{
    		NameValuePair pair = attachments.get(i);
    		multipleAttachmentTableModel.addElement(pair);
    	}
    }
    
    /**
     * Uses the same formula as the focus listener, so the accessible name reflects the row count
     * right after an add or delete.
     */
    private void updateAccessibleName()
    {
    	multipleAttachmentTable.getAccessibleContext().setAccessibleName(localizer.getLabel("XGRP_SOURCE_DETAILS") + 
           	Workbench.getLocalizer().getMessage("TABLE_GUI_META_DATA", new Object[] {multipleAttachmentTable.getModel().getColumnCount(), multipleAttachmentTable.getModel().getRowCount()}));
    }
    
    private void resetParamFields()
    {
    	attachmentFileField.setText("");
    	// Clears both inputs after a delete; setting null removes the combo's current selection.
    	attachmentMimeTypeBox.setSelectedItem(null);
    }

    @Override
    public boolean performOK()
    {
        // Returns the inherited bWasOKPressed flag as is; no validation of the table happens here.
        return bWasOKPressed;
    }
    
    /**
     * Joins the non-empty path names with commas in row order, and returns null when no row has a
     * name. The rows (a.txt, text/plain) and (b.pdf, application/pdf) give "a.txt,b.pdf", which is
     * the format populateFields splits on.
     */
    public String getAttachmentList()
    {
        String list = null;
        for (int i = 0; i< multipleAttachmentTableModel.getSize(); i++)
        {
            NameValuePair pair = multipleAttachmentTableModel.getPairAt(i);
            if (!StringUtil.isNullOrEmpty(pair.getName()))
            {
                if (!StringUtil.isNullOrEmpty(list)) {
                    list = list + "," + pair.getName();
                } else {
                    list = pair.getName();
                }
            }
        }
        return list;
    }
    
    
    /**
     * Skips rows on the same empty-name test as getAttachmentList, so the nth type here belongs to
     * the nth path there. The example rows give "text/plain,application/pdf".
     */
    public String getAttachmentMimeTypeList()
    {
        String list = null;
        for (int i = 0; i< multipleAttachmentTableModel.getSize(); i++)
        {
            NameValuePair pair = multipleAttachmentTableModel.getPairAt(i);
            if (!StringUtil.isNullOrEmpty(pair.getName()))
            {
                if (list != null) {
                    list = list + "," + pair.getValue();
                } else {
                    list = pair.getValue();
                }
            }
        }
        return list;
    }
    
}
