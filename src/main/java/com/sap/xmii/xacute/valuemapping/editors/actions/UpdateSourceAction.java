/*
 * Changes the source document and source path of the source selected in the source table to the
 * values typed in the panel's two text fields. It rewrites that SourceInfo object in place rather
 * than replacing it. It requires exactly one selected source and both fields non-empty, and
 * refuses an edit that would make the source equal to another entry of the rule's source list.
 * Each refusal shows an error dialog and leaves the list and the file untouched. After an update
 * the source table is rebuilt from the list, the same row is reselected and the parent file is
 * flagged as changed.
 */
package com.sap.xmii.xacute.valuemapping.editors.actions;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.valuemapping.editors.ValueMappingPanel;
import com.sap.xmii.xacute.valuemapping.info.SourceInfo;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class UpdateSourceAction extends ValueMappingAction
{
    public UpdateSourceAction(ValueMappingPanel panel)
    {
        super(panel);
        putValue(Action.NAME,
                 Workbench.getLocalizer().getLabel("XBUT_UPDATE_SOURCE"));
    }

    public void actionPerformed(ActionEvent e)
    {
        DefaultTableModel model=null;
        JTextField sourceDocument=valueMappingPanel.getSourceDocument();
        JTextField sourcePath=valueMappingPanel.getSourcePath();
        // getSelectedRow is -1 when no row is selected, so this guard runs before the
        // multi-selection check below.
        int selectedSource=valueMappingPanel.getSourceTable().getSelectedRow();

        //no update operation is made if no source is selected
        if(selectedSource<0)
        {
            WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
                                                Workbench.getLocalizer().getError("NO_SOURCE_SELECTED"));

            return;
        }

        //update operation can be made for a single selected source
        if(valueMappingPanel.getSourceTable().getSelectedRowCount()>1)
        {
            WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
                                                Workbench.getLocalizer().getError("SELECT_SINGLE_SOURCE"));

            return;
        }

        List sourceList=valueMappingPanel.getCurrentRuleInfo().getSourceList();
        // Both texts are read once and used for the emptiness check, the duplicate comparison and
        // the update, so all three see the same values.
        String sourceDoc=sourceDocument.getText();
        String sPath=sourcePath.getText();

        //update the selected source only if the sourceDocument and sourcePath fields are not empty
        if(!StringUtil.isNullOrEmpty(sourceDoc) && !StringUtil.isNullOrEmpty(sPath))
        {
            // newSource is only compared with the list entries and is never inserted.
            SourceInfo newSource=new SourceInfo(sourceDoc,sPath);
            SourceInfo oldSource=(SourceInfo)sourceList.get(selectedSource);
            
            //if the edited source still equals the old one it is only a duplicate
            //when it occurs more than once in the list
            if(newSource.equals(oldSource))
            {
                // The old source is in the list at selectedSource, so the first and last index
                // differ only when another equal entry exists; equal sources at 1 and 4 give 1 and
                // 4 and refuse the edit.
                if(sourceList.indexOf(newSource)!=sourceList.lastIndexOf(newSource))
                {
                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
                                                   Workbench.getLocalizer().getError("SOURCE_ALREADY_EXISTS",
                                                                                     newSource.getSourcePath()));

                    return;
                }
            }
            else
            {
                // The edited values differ from the old source, so any equal element is a
                // different entry and the edit would create a duplicate.
                if(sourceList.contains(newSource))
                {
                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
                                                   Workbench.getLocalizer().getError("SOURCE_ALREADY_EXISTS",
                                                                                     newSource.getSourcePath()));

                    return;
                }
            }
            
            // Keeping the same object keeps its mapping list attached to the source while only the
            // document and path change.
            oldSource.setSourceDocument(sourceDoc);
            oldSource.setSourcePath(sPath);

            model=(DefaultTableModel)valueMappingPanel.getSourceTable().getModel();

            // setDataVector replaces rows and column identifiers together, so both localized
            // headers are passed again.
            model.setDataVector(valueMappingPanel.setData(sourceList),
                                                     new Object[]{Workbench.getLocalizer().getLabel("XCOL_SOURCE_DOCUMENT"),
                                                                  Workbench.getLocalizer().getLabel("XCOL_SOURCE_LOCATION")});

            // The row count is unchanged, so selectedSource still indexes the edited source after
            // the rebuild.
            valueMappingPanel.getSourceTable().setRowSelectionInterval(selectedSource,selectedSource);

            //mark changes on the file
            valueMappingPanel.getParentFile().setHasChanges(true);
        }
        else
        {
            // An empty document or path field is reported with the same error key as a missing
            // source selection.
            WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
                                                Workbench.getLocalizer().getError("NO_SOURCE_SELECTED"));
        }
    }
}
