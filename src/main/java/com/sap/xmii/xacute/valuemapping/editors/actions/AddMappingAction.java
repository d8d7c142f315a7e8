/*
 * A Swing action that adds a mapping of source value, target value and match type, read from the
 * panel's inputs, to the one source row selected in the panel's source table. If zero or several
 * rows are selected, it shows an error dialog instead. A missing mapping list is created on the
 * source. Duplicates are refused. Otherwise it rebuilds the mapping table model from the list,
 * selects the table's last row and flags the parent file as changed.
 */
package com.sap.xmii.xacute.valuemapping.editors.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.valuemapping.editors.ValueMappingPanel;
import com.sap.xmii.xacute.valuemapping.info.MappingInfo;
import com.sap.xmii.xacute.valuemapping.info.SourceInfo;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Action;

/**
 * ValueMapping View -> AddMapping action.
 */
public class AddMappingAction extends ValueMappingAction {

	public AddMappingAction(ValueMappingPanel panel) {
		super(panel);
		putValue(Action.NAME,Workbench.getLocalizer().getLabel("XBUT_ADD_MAPPING"));
	}

	public void actionPerformed(ActionEvent e) {
		
		javax.swing.table.DefaultTableModel model = null;
		int selectedRows = valueMappingPanel.getSourceTable().getSelectedRowCount();
		if (selectedRows > 1 ) {
			WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError("SELECT_SINGLE_SOURCE"));
		} else if(selectedRows == 0) {
			WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError("NO_SOURCE_SELECTED"));
		} else {
			// The selected table row is used directly as the source-list index, so table rows must
			// stay in list order.
			SourceInfo source =  valueMappingPanel.getCurrentRuleInfo().getSourceList().get(valueMappingPanel.getSourceTable().getSelectedRow());
			MappingInfo mapping = new MappingInfo(valueMappingPanel.getSourceValue().getText(), valueMappingPanel.getTargetValue().getText(), valueMappingPanel.getMatchType());
			mapping.setMatchType(valueMappingPanel.getMatchType());
			java.util.List<MappingInfo> mappingList = source.getMappingList();
			if(mappingList==null) {
				mappingList = new ArrayList<MappingInfo>();
				source.setMappingList(mappingList);
			}
			// Duplicate detection depends on how MappingInfo defines equality.
			if(!mappingList.contains(mapping)) {
				mappingList.add(mapping);
				model = (javax.swing.table.DefaultTableModel) valueMappingPanel.getMappingTable().getModel();
				model.setDataVector(valueMappingPanel.setMappingData(mappingList),new Object[] {
						Workbench.getLocalizer().getLabel("XCOL_SOURCE_VALUE"),Workbench.getLocalizer().getLabel("XCOL_TARGET_VALUE"),Workbench.getLocalizer().getLabel("XCOL_MATCH_TYPE")});
				// The table was just rebuilt from the non-empty list, so size minus one is a valid
				// last-row index.
				valueMappingPanel.getMappingTable().setRowSelectionInterval(model.getDataVector().size()-1,model.getDataVector().size()-1);
				valueMappingPanel.getParentFile().setHasChanges(true);
			} else {
				WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError("MAPPING_ALREADY_EXISTS", mapping.getSource()));
			}
		}
	}
	
}
