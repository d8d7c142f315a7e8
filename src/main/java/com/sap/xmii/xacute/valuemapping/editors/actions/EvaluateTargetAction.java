/*
 * Evaluates the panel's target value as an expression and shows the result in an evaluator dialog.
 * Before evaluation, the current source value is substituted for the #SourceValue# marker. The
 * project name passed to the evaluation is taken from the parent file's full name. Any exception
 * on the way is shown in an error dialog on the panel.
 */
package com.sap.xmii.xacute.valuemapping.editors.actions;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.EvaluatorDialog;
import com.sap.xmii.xacute.transaction.TransactionUtilities;
import com.sap.xmii.xacute.valuemapping.editors.ValueMappingPanel;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class EvaluateTargetAction extends ValueMappingAction
{
    public EvaluateTargetAction(ValueMappingPanel panel)
    {
        super(panel);
        putValue(Action.NAME,
                 Workbench.getLocalizer().getLabel("XBUT_EVALUATE"));
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            VariantData result=new VariantData("");

            // Every occurrence of the marker is replaced; for example, source value 12 with target
            // #SourceValue# evaluates the expression "12".
            String expression=valueMappingPanel.getTargetValue().getText();
            //substitute the source value into the target expression as a quoted string, its \ and " escaped
            expression=expression.replace("#SourceValue#","\""+valueMappingPanel.getSourceValue().getText().replace("\\","\\\\").replace("\"","\\\"")+"\"");

            String fullName=valueMappingPanel.getParentFile().getFullName();
            // The project is the part before the first slash, so P1/folder/map gives P1. A name
            // without a slash makes indexOf return -1, substring throws, and the catch below
            // reports it.
            String projectName=fullName.substring(0,fullName.indexOf("/", 0));
            result=TransactionUtilities.evaluateExpression(Globals.getInstance(), null, expression, projectName);
            EvaluatorDialog dialog=new EvaluatorDialog(WorkbenchFrame.getInstance(),result);
            dialog.show();
        }
        catch (Exception ex)
        {
            WorkbenchOptionPane.showErrorDialog(valueMappingPanel, ex);
        }
    }
}
