package com.sap.xmii.xacute.valuemapping.editors.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.valuemapping.editors.ValueMappingPanel;
import com.sap.xmii.xacute.valuemapping.info.RuleInfo;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

/**
 * Deletes all selected source rows from the current rule and refreshes both the source table and
 * the mapping table.
 */
public class DeleteSourceAction extends ValueMappingAction
{
    public DeleteSourceAction(ValueMappingPanel panel)
    {
        super(panel);
        putValue(Action.NAME,
                 Workbench.getLocalizer().getLabel("XBUT_DELETE"));
    }

    public void actionPerformed(ActionEvent e)
    {
        DefaultTableModel model=null;
        WorkbenchTable workbenchTable = valueMappingPanel.getSourceTable();

        //get selected source
        int[] rows = workbenchTable.getSelectedRows();

        //if no source is selected no delete operation is performed
        if(rows.length==0)
        {
            WorkbenchOptionPane.showMessageDialog(valueMappingPanel.getParent(),
                                                  Workbench.getLocalizer().getMessage("NO_SOURCE_SELECTED"),
                                                  Workbench.getLocalizer().getLabel("XTIT_DELETE_ACTION"),
                                                  JOptionPane.WARNING_MESSAGE);
            return;
        }

        RuleInfo selectedRule=valueMappingPanel.getCurrentRuleInfo();
        List sourceList=selectedRule.getSourceList();
        List removeList=new ArrayList();

        //get the corresponding SourceList and remove all sources that must be removed
        for(int i=0;i<rows.length;i++)
        {
            // Row indexes are turned into objects before removal so that the positions do not
            // shift during the loop.
            removeList.add(sourceList.get(rows[i]));
        }

        // Any source equal to a selected one is removed as well, even if that source was not
        // selected.
        sourceList.removeAll(removeList);

        //set the columns names and the data
        model=(DefaultTableModel)valueMappingPanel.getSourceTable().getModel();

        model.setDataVector(valueMappingPanel.setData(sourceList),
                                                 new Object[]{Workbench.getLocalizer().getLabel("XCOL_SOURCE_DOCUMENT"),
                                                              Workbench.getLocalizer().getLabel("XCOL_SOURCE_LOCATION")});


        //select the first row available in the source table
        if(sourceList.size()>0)
        {
            // Selecting row 0 gives the mapping table a source again after the old selection has
            // gone.
            valueMappingPanel.getSourceTable().setRowSelectionInterval(0,0);
        }
        //if the source table does not contain sources clear the mapping table
        else
        {
            model=(DefaultTableModel)valueMappingPanel.getMappingTable().getModel();
            // The mapping table would otherwise still show the mappings of a deleted source.
            model.getDataVector().clear();
            model.fireTableDataChanged();
        }

        //mark changes to the file
        valueMappingPanel.getParentFile().setHasChanges(true);
    }
}
