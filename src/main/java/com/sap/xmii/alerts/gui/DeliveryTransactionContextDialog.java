/*
 * Edits an alert definition's delivery transaction path and the parameters passed to that
 * transaction. The constructor stores the definition, then initialize copies its path into the
 * text field and merges its non-read-only context items into the inherited editor table;
 * initialize needs trxField, which createComponents builds. Browse and Import Parameters both end
 * in updateContext, which loads the named transaction on a ThreadCreator worker and merges its
 * parameters into the table. performOK writes the field text back into the definition and, when
 * that text is not empty, replaces the definition's context with copies of every table row.
 */
package com.sap.xmii.alerts.gui;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.alerts.core.AlertDefinition;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.logic.TransactionCall;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.LoadTransactionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class DeliveryTransactionContextDialog extends TransactionPropertyEditorDialog {
	
	private static final long serialVersionUID = 453618298596205710L;
	
    /**
     * Alert definition read by initialize and written by performOK; the constructor assigns it
     * only after super() returns.
     */
    AlertDefinition definition = null;
    
    /**
     * Holds the transaction path; Browse uses its text as the starting selection and updateContext
     * loads whatever path it holds.
     */
    private JTextField trxField;
    
    private JButton importParamsButton;
    private JButton browseButton;
    
    public DeliveryTransactionContextDialog(AlertDefinition definition){
        super();
        this.definition = definition;
        initialize();
    }
    
    /**
     * Builds the text field and both buttons after the inherited components; layoutComponents
     * places them, so they must exist before it runs.
     */
    protected void createComponents(){
        super.setResizable(true);
        super.createComponents();
        
                trxField = new WorkbenchTextField(20);
                importParamsButton = new JButton(localizer.getLabel("XBUT_IMPORT_PARAM"));
                // Reloads parameters for whatever path is typed, without opening the chooser.
                importParamsButton.addActionListener(new ActionListener(){
                    public void actionPerformed( ActionEvent e) {
                        updateContext();
                    }
                });
                browseButton = new JButton(localizer.getLabel("XBUT_BROWSE"));
                browseButton.addActionListener(new ActionListener(){
                    public void actionPerformed( ActionEvent e) {
                        String selectedTrx = trxField.getText();
                        loadTransaction(selectedTrx);
                    }
                });
                
    }
    
    /**
     * Opens the transaction chooser preselected on the typed path; only on OK does the field take
     * the chosen full path and the parameters get reloaded, so Cancel leaves both the field and
     * the table unchanged.
     */
    private void loadTransaction(String selectedTransaction){
        LoadTransactionDialog dialog = new LoadTransactionDialog(WorkbenchFrame.getInstance(), selectedTransaction,
                    "XacuteConnector", true);
        dialog.show();
        if (dialog.wasOKPressed()) {
            selectedTransaction = dialog.getSelectedFullPath();
            trxField.setText(selectedTransaction);
            updateContext();
        }
    }
    
    /**
     * Loads the transaction off the event thread: construct returns the loaded Transaction, null
     * when the path is empty or the load returned nothing, or the Throwable that stopped loading,
     * and finished picks its branch by that result type. The connection and path are read before
     * the worker starts, so later edits to the field do not affect this load.
     */
    private void updateContext(){
        final ServiceConnection conn = HostConnection.getServiceConnection();
        final String transactionPath = trxField.getText();
        final ThreadCreator creator = new ThreadCreator(){
            public Object construct() {
                Transaction _tx = null;
                // An empty path skips loading entirely, so finished reports NO_TRX_FOUND for it.
                if (!transactionPath.equals("")) {
                    try {
                        _tx = TransactionUtilities.LoadTransaction(
                            conn, ComponentCatalogManager.getRemoteInstance(), transactionPath);
                        // Gives the loaded transaction the same connection it was loaded through,
                        // before its parameters are checked.
                        if (_tx != null) {
                            _tx.setServiceConnection(conn);
                        }
                        TransactionCall.checkParameters(_tx);
                    } catch (Throwable ex) {
                        return ex;
                    }
                }
                return _tx;
            }

            public void finished() {
                Object obj = get();
                if (obj == null) {
                    WorkbenchOptionPane.showErrorDialog(DeliveryTransactionContextDialog.this,
                            localizer.getError("NO_TRX_FOUND"));
                } else if (obj instanceof Transaction) {
                    Transaction _tx = (Transaction)obj;
                    Context properties = _tx.getContext();
                    // When the table already has rows, the user may keep them. With Yes
                    // (YES_OPTION) the table is cleared; otherwise new inputs are merged over the
                    // old rows by name.
                    if (editorPanel.getTableContext().size() > 0){
                        int okFlag = WorkbenchOptionPane.showConfirmDialog(DeliveryTransactionContextDialog.this,
                            localizer.getMessage("CONFIRM_CLEAR_PROPERTIES"));
                        if (okFlag == JOptionPane.YES_OPTION){
                            editorPanel.getTableContext().clear();
                        }
                    }
                    // Passing true means read-only items of the loaded transaction are skipped and
                    // only the others reach the table.
                    mergeTableContext(properties, true);
                } else if (obj instanceof Throwable){
                    WorkbenchOptionPane.showErrorDialog(DeliveryTransactionContextDialog.this, (Throwable)obj);
                }
            }
        };
        creator.start();
        
    }
    
    /**
     * Merges context items into the table by name: each item replaces the row with the same name
     * or is appended, and with inputOnly set, read-only items are skipped. Example: rows A, B and
     * items B (editable), C (read-only), D (editable) with inputOnly true give A, B (new item), D.
     * The edited table context is then set back on the editor panel as a copy.
     */
    public void mergeTableContext(Context context, boolean inputOnly){
        Context original = editorPanel.getTableContext();
        Iterator<ContextItem> iter = context.iterator();
        while (iter.hasNext()){
            ContextItem ctxitem = iter.next();
            boolean isInput = !ctxitem.isReadOnly();
            if (!inputOnly || isInput){
                int idx = original.indexOf(ctxitem.getName());
                if (idx > -1){
                    original.set(idx, ctxitem);
                } else {
                    original.add(ctxitem);
                }    
            }
        }
        editorPanel.setTableContext(original.copy());
    }
    
    /**
     * Always returns true, so OK is accepted even when the inherited performOK throws; that
     * exception is only logged.
     */
    protected boolean performOK(){
        
        try {
                super.performOK();
            }catch (Exception e) {
                ConsoleLogger.error(e);
            }
        
        
        // The path is stored even when empty, but the context is replaced only for a non-empty
        // path, so clearing the field keeps the definition's previous parameters.
        definition.setDeliveryTransaction(trxField.getText());
        // Works from a copy of the table context, and each item is passed through ContextItem.copy
        // again before it is added to the definition.
        Context ctx = editorPanel.getTableContext().copy();
        if (!StringUtil.isNullOrEmpty(trxField.getText())){
            //Replace context...
            definition.getTransactionContext().clear();
            for ( int i=0; i<ctx.size(); i++){
                ContextItem item = ContextItem.copy(ctx.getContextItem(i));
                definition.getTransactionContext().add(item);
            }
        }
        return true;
    }
    
    /**
     * Stacks three rows in the content pane: the transaction row, the titled parameter table and
     * the OK panel, sharing extra height as 0.1, 0.89 and 0.01.
     */
    protected void layoutComponents(){
    JScrollPane scroller = new WorkbenchScrollPane(this.editorPanel.getTable(), 20, 30);
        scroller.setBackground(Color.WHITE);
        scroller.getViewport().setBackground(Color.WHITE);
        
    // Top row: the label in column 0 and, spanning two grid rows in column 1, a sub-panel with the
    // text field across its first row and Browse and Import Parameters side by side below it.
    JPanel panelTop = new GroupPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy=0;
        c.gridx=0;
        c.insets = new Insets(3,4,3,4);
        c.weightx=0.8;
        c.anchor=GridBagConstraints.LINE_START;
        panelTop.add(localizer.getJLabel("XFLD_TRANSACTION",trxField),c);
        JPanel smallPanel = new JPanel(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.insets = new Insets(2,2,2,2);
        d.gridx=0;
        d.gridy=0;
        d.gridwidth=2;
        d.weightx=1.0;
        d.fill=GridBagConstraints.HORIZONTAL;
        smallPanel.add(trxField,d);
        d.gridx=0;
        d.gridy=1;
        d.gridwidth=1;
        d.weightx=0.1;
        d.fill=GridBagConstraints.NONE;
        c.anchor=GridBagConstraints.CENTER;
        smallPanel.add(browseButton,d);
        d.gridx=1;
        d.gridy=1;
        smallPanel.add(importParamsButton,d);
        c.gridx++;
        c.gridheight=2;
        c.weightx=0.79;
        c.fill=GridBagConstraints.HORIZONTAL;
        panelTop.add(smallPanel,c);
        c.gridx=0;
        c.gridy+=2;
        c.gridheight=1;
        c.weightx=0.8;
        c.anchor=GridBagConstraints.LINE_START;
    JPanel panelCenter = new GroupPanel(new BorderLayout());
    panelCenter.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_PROPERTIES")));
    panelCenter.add(scroller, BorderLayout.CENTER);
    getContentPane().setLayout(new GridBagLayout());
    c = new GridBagConstraints();
    // A fresh GridBagConstraints starts with gridy RELATIVE (-1), so these increments place the
    // three panels at rows 0, 1 and 2.
    c.gridy++;
    c.weightx = 1;
    c.weighty = .1;
    c.fill = GridBagConstraints.BOTH;
    getContentPane().add(panelTop, c);
    c.gridy++;
    c.weightx = 1;
    c.weighty = .89;
    c.fill = GridBagConstraints.BOTH;
    getContentPane().add(panelCenter, c);
    c.gridy++;
    c.weightx = 1;
    c.weighty = .01;
    c.fill = GridBagConstraints.BOTH;
    getContentPane().add(okPanel, c);
    
    // Enter triggers OK; in read-only mode OK is disabled, so neither the button nor Enter commits
    // changes.
    getRootPane().setDefaultButton(okPanel.getOKButton());
    if (readonly){
        okPanel.setOKButtonEnabled(false);
    }
    super.pack();
    }
    
    /**
     * Fills the field and table from the definition; it is called by the constructor, and a
     * repeated call merges again by name instead of clearing the table.
     */
    public void initialize(){
        trxField.setText(definition.getDeliveryTransaction());
        mergeTableContext(definition.getTransactionContext(), true);
    }
}
