/*
 * Shows a template file's parameters in an editable name/value table and checks each parameter
 * description as the user moves between rows. The constructor reads optional string arguments into
 * flags, builds the table, lays it out under a localized label, and then fills it from the file.
 * Filling the table attaches a selection listener. When the selection settles on a new row, the
 * row just left is checked for a description over 30 characters or one repeated on another row,
 * and a warning dialog is shown.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.NameValueTableModel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.RowHeaderTable;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This panel provides a default implementation for any custom template file
 * Loads the default Name/Value template into the panel
 *
 */
public class DefaultNameValuePanel extends AbstractCustomPanel
implements ListSelectionListener
{

    /**
     * Built in createLayoutObjects; layoutObjects and populate both dereference it, so it must
     * exist before either runs.
     */
    private RowHeaderTable nameValueTable = null;
    private String transformName = "";
    private boolean hasValueFlag = false;
    private boolean hasDescription = false;
    /**
     * Stays -1 when fewer than four arguments are given, and is then passed to the table model
     * unchanged.
     */
    private int paramSize = -1;
    
    /**
     * Public constructor
     * @param category : the Category to which the template file belongs to
     * @param file : the current file object being editing
     * @param args : additional arguments specific to customization
     */
    public DefaultNameValuePanel(ICategory category, IFileInfo file, String[] args)
    {
        setCategory(category);
        setFile(file);
        if (args != null && args.length >= 1)
        {
            // The first argument is the transform name, which becomes part of the label's
            // localization key.
            transformName = args[0];
            if (args.length >= 2)
            {
                // Boolean.valueOf gives true only for "true" in any letter case; any other text
                // leaves the flag false.
                hasValueFlag = Boolean.valueOf(args[1]).booleanValue();
            }
            if (args.length >= 3)
            {
                hasDescription = Boolean.valueOf(args[2]).booleanValue();
            }
            if (args.length >=4)
            {
            	// A fourth argument that is not an integer makes Integer.valueOf throw
            	// NumberFormatException, so the panel is not built.
            	paramSize = Integer.valueOf(args[3]);
            }
        }
        // The order matters: the table must exist before it is laid out, and it must be laid out
        // before populate gives it a model.
        createLayoutObjects();
        layoutObjects();
        populate(category, file);
        setupTemplateUpdaters();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createLayoutObjects() {
        nameValueTable = new RowHeaderTable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void layoutObjects() {
        removeAll();
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = ActionUtilities.standardSquareInsets;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        
        // The key is built from "XFLD", the transform name and "Table", so each transform can have
        // its own label text.
        JLabel label = Workbench.getLocalizer().getJLabel(WorkbenchUtils.getLocalizationKey("XFLD", transformName, "Table"));
        label.setLabelFor(nameValueTable.getTable());
        nameValueTable.getTable().getAccessibleContext().setAccessibleName(label.getText());
        add(label, c);
        
        // Passes focus from the label straight to the table, so moving focus to the label lands in
        // the table.
        label.addFocusListener(new FocusListener() {

        	@Override
        	public void focusGained(FocusEvent e) {
        		nameValueTable.getTable().requestFocusInWindow();
        	}

        	@Override
        	public void focusLost(FocusEvent e) {
        		
        	}
		});
        
        c.gridy++;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.weightx = 1.0;
        // The label row has weighty 0, so almost all extra vertical space goes to the table, which
        // fills its cell both ways.
        c.weighty = 0.9;
        c.fill = GridBagConstraints.BOTH;
        add(nameValueTable, c);
        
        // A focusable titled border and an accessible name are added only when HostConnection
        // reports that accessibility is on.
        if(HostConnection.isAccessible()){
        	setFocusable(true);
        	String name = "Template Parameter Panel - " + label.getText();
        	setBorder(BorderFactory.createTitledBorder(name));
        	getAccessibleContext().setAccessibleName("Template Parameter Panel - " + label.getText());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void populate(ICategory category, IFileInfo file) {
        // type 2 is a template file
        if (file.getType() == IFileInfo.QUERY_TEMPLATE_TYPE)
        {
            // Only query template files get a model and the selection listener, so description
            // checks run only for those files.
            nameValueTable.setModel(new NameValueTableModel(
                    (TemplateInfo)file, transformName, hasValueFlag, hasDescription, paramSize));
            nameValueTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            nameValueTable.getTable().getSelectionModel().addListSelectionListener(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setupTemplateUpdaters() {
        //No code needed
    }

	@Override
	public void valueChanged(ListSelectionEvent e) 
	{
		// Events with getValueIsAdjusting true are skipped so that each row change is checked
		// once, and only when there is a description column.
		if((!e.getValueIsAdjusting()) && hasDescription)
		{
			int selectedRow = nameValueTable.getTable().getSelectedRow();
			// The event's first and last index bracket the change; the one that is not the current
			// selection is the row being left. Moving from row 1 to row 3 gives first=1, last=3
			// and selected=3, so changedRow=1.
			int changedRow = -1;
			if(selectedRow == e.getFirstIndex())
				changedRow = e.getLastIndex();
			else
				changedRow = e.getFirstIndex();
			
			NameValueTableModel model = (NameValueTableModel) nameValueTable.getModel();
			// Column 2 holds the description.
			String description = (String) model.getValueAt(changedRow, 2);
			//max char length allowed for description is 30
			if(!StringUtil.isNullOrEmpty(description) && (description.length() > 30))
			{
				WorkbenchOptionPane.showWarningDialog(new JFrame(), Workbench.getLocalizer().getError("INVALID_DESCRIPTION_LENGTH"));				
				// Moves the lead selection back to the row with the over-long description.
				nameValueTable.getTable().getSelectionModel().setLeadSelectionIndex(changedRow);
			}
			else
			{
				//check validation for duplicate description
				boolean isDescriptionDuplicate = false;
				if(!StringUtil.isNullOrEmpty(description))
				{
					// Compares with every other row using an exact, case-sensitive equals; empty
					// descriptions are never counted as duplicates.
					for(int i=0; i < model.getRowCount(); i++)
					{
						if(i != changedRow)
						{
							String otherDescription = (String) model.getValueAt(i, 2);
							if(!StringUtil.isNullOrEmpty(otherDescription))
							{
								if(otherDescription.equals (description))
								{
									isDescriptionDuplicate = true;
									break;
								}
							}
						}
					}
				}
				
				if(isDescriptionDuplicate)
				{
					// Only warns; the duplicate text stays in the table and the selection is not
					// moved back.
					WorkbenchOptionPane.showWarningDialog(new JFrame(), Workbench.getLocalizer().getMessage("DUPLICATE_PARAM_DESCRIPTION"));				
				}
			}
			
		}
		
	}
}
