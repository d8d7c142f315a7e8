/*
 * Shows a modal dialog that hosts a transaction security panel for one transaction and saves its
 * roles when OK is validated. The constructor builds the panel, lays it out and fills it from the
 * transaction info. It then enables OK only for a writable transaction. validateOK saves through
 * the panel and reports any failure in an error dialog.
 */
package com.sap.xmii.xacute.editors.transaction.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.TransactionSecurityPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.core.TransactionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.Frame;

/**
 * Displays the dialog for transaction security.
 */
public class TransactionSecurityDialog extends WorkbenchOKCancelDialog
{
    private Transaction trans; 
    /**
     * The field is static, and each construction replaces it with a new panel in prepareObjects.
     */
    private static TransactionSecurityPanel mainPanel = new TransactionSecurityPanel();

    public TransactionSecurityDialog( Frame parentFrame, TransactionInfo transaction )
    {
        super(parentFrame);

        setTitle(localizer.getLabel("XTIT_TRANSACTION_SECURITY"));
        setModal(true);

        // The panel must be created before layoutObjects adds it and before populate fills it.
        prepareObjects();
        layoutObjects();

        trans = transaction.getTransaction();
        mainPanel.populate(transaction);

        WorkbenchUtils.setInitialFocus(this, mainPanel.getFirstComponent());

        boolean readonly = transaction.getTransaction().getReadonly();
        // Only OK depends on the read-only flag, so cancel and help stay usable on a read-only
        // transaction.
        okPanel.getOKButton().setEnabled(!readonly);
        okPanel.getCancelButton().setEnabled(true);
        okPanel.getHelpButton().setEnabled(true);
    }

    /**
     * Creates the security panel and sets up its focus policy.
     */
    private void prepareObjects()
    {
        mainPanel = new TransactionSecurityPanel();
        mainPanel.setupFocusPolicy(okPanel.getHelpButton(), okPanel.getOKButton());
    }

    /**
     * This method takes care of the object layout.
     */
    private void layoutObjects()
    {
        setSize(600, 600);
        setResizable(true);

        // Setup the dialog title.
        setTitle(localizer.getLabel("XTIT_TRANSACTION_SECURITY"));

        // Set the default layout.
        getContentPane().setLayout(new BorderLayout());

        // Add the transaction security panel.
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // Add the ok buttons panel.
        getContentPane().add(okPanel, BorderLayout.PAGE_END);
    }

    /**
     * @see WorkbenchOKCancelDialog#validateOK()
     */
    protected boolean validateOK()
    {
        // Any Throwable from saving, including errors, is shown to the user and turned into a
        // false result instead of propagating.
        try
        {
            mainPanel.saveRolesForTransaction();
            return true;
        }
        catch (Throwable t)
        {
            WorkbenchOptionPane.showErrorDialog(this, t);
            return false;
        }
    }    
}
