/*
 * Overwrites the mapping selected in the mapping table with the source value, target value and
 * match type currently entered in the panel. It works on the one source selected in the source
 * table. An error dialog refuses the edit when no source or several sources are selected, when no
 * mapping row is selected, or when the new values would duplicate another mapping of that source.
 * On success the existing MappingInfo is changed in place, the table is rebuilt from the list, the
 * edited row is reselected and the parent file is flagged as changed.
 */
package com.sap.xmii.xacute.valuemapping.editors.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.valuemapping.editors.ValueMappingPanel;
import com.sap.xmii.xacute.valuemapping.info.MappingInfo;
import com.sap.xmii.xacute.valuemapping.info.SourceInfo;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.table.DefaultTableModel;

public class UpdateMappingAction extends ValueMappingAction
{
    public UpdateMappingAction(ValueMappingPanel panel)
    {
        super(panel);
        putValue(Action.NAME,
                 Workbench.getLocalizer().getLabel("XBUT_UPDATE_MAPPING"));
    }

    public void actionPerformed(ActionEvent e)
    {
        // Together, the two checks guarantee that getSelectedRow below returns a valid index into
        // the rule's source list.
        int selected=valueMappingPanel.getSourceTable().getSelectedRowCount();

        //update only if a single row is selected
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

        //get the corresponding SourceInfo for source panel
        SourceInfo source=valueMappingPanel.getCurrentRuleInfo().getSourceList().get(valueMappingPanel.getSourceTable().getSelectedRow());
        List mappingList=source.getMappingList();

        // The mapping row index is used directly as the index into mappingList; it is -1 when
        // nothing is selected, which the else branch reports.
        int selectedRow = valueMappingPanel.getMappingTable().getSelectedRow();
        
        if(selectedRow>=0)
        {
            MappingInfo mapping=(MappingInfo)mappingList.get(selectedRow);
            // newMapping exists only to compare against the list with equals; it is never added,
            // so the list keeps its original objects.
            MappingInfo newMapping=new MappingInfo(valueMappingPanel.getSourceValue().getText(),
                                                   valueMappingPanel.getTargetValue().getText(),
                                                   valueMappingPanel.getMatchType());
            
            //if the edited mapping still equals the old one it is only a duplicate
            //when it occurs more than once in the list
            if(newMapping.equals(mapping))
            {
                // The old mapping sits in the list at selectedRow, so the first and last index
                // differ only when another equal entry exists. For example, equal mappings at
                // positions 0 and 3 give 0 and 3 and the edit is refused.
                if(mappingList.indexOf(newMapping)!=mappingList.lastIndexOf(newMapping))
                {
                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
                                                Workbench.getLocalizer().getError("MAPPING_ALREADY_EXISTS",
                                                                                  newMapping.getSource()));
                    return;
                }    
            }
            else
            {
               // Here the edited values differ from the old mapping, so any equal element must be
               // a different entry and the edit would create a duplicate.
               if(mappingList.contains(newMapping)) 
               {
                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
                                                Workbench.getLocalizer().getError("MAPPING_ALREADY_EXISTS",
                                                                                  newMapping.getSource()));
                    return;
               }
            }
            
            // The stored object is updated in place, so the list length and positions stay the
            // same.
            mapping.setSource(valueMappingPanel.getSourceValue().getText());
            mapping.setTarget(valueMappingPanel.getTargetValue().getText());
            mapping.setMatchType(valueMappingPanel.getMatchType());

            //insert the new mapping into the table
            DefaultTableModel model=(DefaultTableModel)valueMappingPanel.getMappingTable().getModel();
            model.setDataVector(valueMappingPanel.setMappingData(mappingList),
                                new Object[]{Workbench.getLocalizer().getLabel("XCOL_SOURCE_VALUE"),
                                             Workbench.getLocalizer().getLabel("XCOL_TARGET_VALUE"),
                                             Workbench.getLocalizer().getLabel("XCOL_MATCH_TYPE")});

            // Reselecting the same index keeps the edited row selected; it stays valid because the
            // list length did not change.
            valueMappingPanel.getMappingTable().setRowSelectionInterval(selectedRow,selectedRow);

            //mark changes to the file
            valueMappingPanel.getParentFile().setHasChanges(true);
        }
        else
        {
            WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
                                                Workbench.getLocalizer().getError("NO_MAPPING_SELECTED"));
        }
    }
}
