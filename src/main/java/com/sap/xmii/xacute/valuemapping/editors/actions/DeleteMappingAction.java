/*
 * Removes the mapping rows selected in the mapping table from the mapping list of the one source
 * selected in the source table. It then rebuilds the mapping table from that list, clears the
 * source and target value fields and flags the parent file as changed. The source selection is
 * checked first, and the action stops with an error dialog unless exactly one source row is
 * selected. The selected mapping rows are used directly as indexes into that source's mapping
 * list.
 */
package com.sap.xmii.xacute.valuemapping.editors.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.valuemapping.editors.ValueMappingPanel;
import com.sap.xmii.xacute.valuemapping.info.SourceInfo;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.table.DefaultTableModel;

public class DeleteMappingAction extends ValueMappingAction
{
    public DeleteMappingAction(ValueMappingPanel panel)
    {
        super(panel);
        putValue(Action.NAME,
                 Workbench.getLocalizer().getLabel("XBUT_DELETE"));
    }

    public void actionPerformed(ActionEvent e)
    {
        DefaultTableModel model=null;
        WorkbenchTable workbenchTable = valueMappingPanel.getSourceTable();
        // The selected-row count drives both guards below, so the later getSelectedRow call always
        // names the single selected source.
        int selected=workbenchTable.getSelectedRowCount();

        //delete only if a single source row is selected
        //otherwise an error is displayed
        if(selected>1)
        {
            WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
                                                Workbench.getLocalizer().getError("SELECT_SINGLE_SOURCE"));
            return;
        }

        if(selected==0)
        {
            WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
                                                Workbench.getLocalizer().getError("NO_SOURCE_SELECTED"));
            return;
        }

        //get the selected rows in the mapping table
        workbenchTable = valueMappingPanel.getMappingTable();
        // With no mapping row selected this array is empty: nothing is removed, but the table is
        // still rebuilt and the file is still marked as changed.
        int[] rows = workbenchTable.getSelectedRows();

        //get the corresponding SourceInfo
        SourceInfo source=valueMappingPanel.getCurrentRuleInfo().getSourceList().get(valueMappingPanel.getSourceTable().getSelectedRow());
        List mappingList=source.getMappingList();
        // The objects are collected first and removed afterwards, because removing by index inside
        // the loop would shift later indexes. For example, removing rows 1 and 2 one at a time
        // would take out the original items 1 and 3. removeAll also drops every element equal to a
        // collected one.
        List removeList=new ArrayList();

        //get all MappingInfo structures to be removed
        for(int i=0;i<rows.length;i++)
        {
            removeList.add(mappingList.get(rows[i]));
        }

        //remove each MappingInfo
        mappingList.removeAll(removeList);

        //insert the new mapping into the table
        model=(DefaultTableModel)valueMappingPanel.getMappingTable().getModel();

        // setDataVector replaces both the rows and the column identifiers, so the three localized
        // headers must be passed again on every rebuild.
        model.setDataVector(valueMappingPanel.setMappingData(mappingList),
                                                 new Object[]{Workbench.getLocalizer().getLabel("XCOL_SOURCE_VALUE"),
                                                              Workbench.getLocalizer().getLabel("XCOL_TARGET_VALUE"),
                                                              Workbench.getLocalizer().getLabel("XCOL_MATCH_TYPE")});

        //clear all fields after delete operation is over
        valueMappingPanel.getSourceValue().setText("");
        // Both fields are emptied so that values typed for a deleted mapping are not left behind
        // for the next update or evaluation.
        valueMappingPanel.getTargetValue().setText("");
        //mark changes to the file
        valueMappingPanel.getParentFile().setHasChanges(true);
    }
}
