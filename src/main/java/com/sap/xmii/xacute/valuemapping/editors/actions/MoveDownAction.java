package com.sap.xmii.xacute.valuemapping.editors.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.xacute.core.MovableItemList;
import com.sap.xmii.xacute.valuemapping.editors.ValueMappingPanel;
import com.sap.xmii.xacute.valuemapping.info.SourceInfo;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.table.DefaultTableModel;

/**
 * Moves the selected mappings of the selected source down by one position and keeps them selected.
 */
public class MoveDownAction extends ValueMappingAction
{
    public MoveDownAction(ValueMappingPanel panel)
    {
        super(panel);
        putValue(Action.NAME,
                 Workbench.getLocalizer().getLabel("XBUT_MOVE_DOWN"));
    }

    public void actionPerformed(ActionEvent e)
    {
        WorkbenchTable table=valueMappingPanel.getMappingTable();

        //get indexes of all rows that are selected in the table
        int[] rows=table.getSelectedRows();

        //get the corresponding SourceInfo
        int sourceRow=valueMappingPanel.getSourceTable().getSelectedRow();
        if(sourceRow<0)
        {
            return;
        }
        SourceInfo source=valueMappingPanel.getCurrentRuleInfo().getSourceList().get(sourceRow);
        List mappingList=source.getMappingList();

        // MovableItemList does the reordering on a copy, and the result is then written back into
        // the source's own list.
        MovableItemList list=new MovableItemList();
        list.addAll(mappingList);

        // The selection is cleared before setDataVector rebuilds the rows.
        table.clearSelection();

        //this call will move all mapping elements down in the list
        //returns an array of indexes which can be selected after the move
        int[] selectArray=list.moveDown(rows);

        //clear the mapping list and insert the new mapping elements
        mappingList.clear();
        // The contents are replaced in place, so the same list object stays owned by the
        // SourceInfo.
        mappingList.addAll(list);

        //insert the new mapping into the table
        DefaultTableModel model=(DefaultTableModel)valueMappingPanel.getMappingTable().getModel();

        model.setDataVector(valueMappingPanel.setMappingData(mappingList),
                                                 new Object[]{Workbench.getLocalizer().getLabel("XCOL_SOURCE_VALUE"),
                                                              Workbench.getLocalizer().getLabel("XCOL_TARGET_VALUE"),
                                                              Workbench.getLocalizer().getLabel("XCOL_MATCH_TYPE")});

        // This assumes moveDown returns at least one index; with no rows selected, selectArray[0]
        // could fail. The indexes are selected as one continuous range.
        table.setRowSelectionInterval(selectArray[0],selectArray[selectArray.length-1]);

        valueMappingPanel.getParentFile().setHasChanges(true);
    }
}
