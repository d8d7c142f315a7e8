/*
 * Appends a source, built from the document and XPath text fields, to the current rule, and adds a
 * matching row to the source table at the same time. Both fields must be non-empty, and the source
 * must not already be in the rule's list. Otherwise an error dialog is shown and nothing changes.
 */
package com.sap.xmii.xacute.valuemapping.editors.actions;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.valuemapping.editors.ValueMappingPanel;
import com.sap.xmii.xacute.valuemapping.info.RuleInfo;
import com.sap.xmii.xacute.valuemapping.info.SourceInfo;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JTextField;

/**
 * ValueMapping View -> AddSource Action
 */
public class AddSourceAction extends ValueMappingAction {


	public AddSourceAction(ValueMappingPanel panel) {
		super(panel);
		putValue(Action.NAME,
				Workbench.getLocalizer().getLabel("XBUT_ADD_SOURCE"));
	}

	public void actionPerformed(ActionEvent e) {
		javax.swing.table.DefaultTableModel model = null;
		JTextField sourceDocument = valueMappingPanel.getSourceDocument();
		JTextField sourcePath = valueMappingPanel.getSourcePath();
		RuleInfo currentRuleInfo = valueMappingPanel.getCurrentRuleInfo();
		String sourceDoc = sourceDocument.getText();
		String sPath = sourcePath.getText();

		if (!StringUtil.isNullOrEmpty(sourceDoc)
				&& !StringUtil.isNullOrEmpty(sPath)) {
			SourceInfo source = new SourceInfo(sourceDocument.getText(),
					sourcePath.getText());

			// Uses SourceInfo equality through List.contains; the duplicate error names only the
			// path.
			if (!currentRuleInfo.getSourceList().contains(source)) {
				model = (javax.swing.table.DefaultTableModel) valueMappingPanel
						.getSourceTable().getModel();
				// The table row and the list entry are added together so that row index i keeps
				// pointing at source i, which AddMappingAction depends on.
				model.addRow(new String[] { sourceDocument.getText(),
						sourcePath.getText() });
				currentRuleInfo.getSourceList().add(source);
				// Selecting the new row makes it the source that a following Add Mapping writes
				// into.
				valueMappingPanel.getSourceTable().setRowSelectionInterval(
						model.getDataVector().size() - 1,
						model.getDataVector().size() - 1);
				// The file is marked changed only after a successful add.
				valueMappingPanel.getParentFile().setHasChanges(true);
			} else {
				WorkbenchOptionPane
						.showErrorDialog(WorkbenchFrame.getInstance(),
								Workbench.getLocalizer().getError(
										"SOURCE_ALREADY_EXISTS",
										source.getSourcePath()));
			}
		} else {
			WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
					Workbench.getLocalizer().getError("NO_SOURCE_SELECTED"));
		}
	}

}
