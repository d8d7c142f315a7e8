package com.sap.xmii.xacute.editors.transaction.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchDialog;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Map;

/**
 * A modal dialog that runs a transaction and shows its log and output, for when the workbench
 * does not use bottom panels. Its close button closes the dialog.
 */
public class ExecutionLoggerDialog extends WorkbenchDialog
{
    public ExecutionLoggerDialog(Frame parentFrame, String transactionPath, Transaction transaction, String logType,
                                 Map<String, VariantData> parameters)
    {
        super(parentFrame, Workbench.getLocalizer().getLabel("XTIT_EXECUTION_LOG"), true);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new ExecutionLogger(transactionPath, transaction, logType, parameters), BorderLayout.CENTER);
        setSize(600, 450);
        setLocationRelativeTo(parentFrame);
    }
}
