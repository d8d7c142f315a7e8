package com.sap.xmii.xacute.editors.transaction.dialogs;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.applet.calendar.DateEvent;
import com.sap.xmii.applet.calendar.DateListener;
import com.sap.xmii.common.ui.dialogs.OKCancelButtonPanel;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.JTable;

/**
 * The <code>PropertyEditorDialog</code> is a modal dialog which allows the user to enter and edit
 * properties. It displays an "add" and "delete" button in order to allow the creation or deletion of
 * properties. If the service does not allow these functions, they can be disabled in the constructor.
 */
public class PropertyEditorDialog extends WorkbenchOKCancelDialog
        implements ActionListener, DateListener {

    static {
        localizer = Workbench.getLocalizer();
    }

/**
 * Initializes the <code>PropertyEditorDialog</code> with a parent <code>Frame</code>.
 *
 * @param parentFrame		Reference to the parent <code>Frame</code>.
 *
 * @param context		<code>Context</code> which contains the properties to show
 * 							in the dialog.
 * @param title			Dialog title String representation.
 *
 * @param allowDelete		If <code>true</code> a delete button will be shown in order to
 * 						allow the user to delete properties.
 *
 * @param allowAdd		If <code>true</code> an add button will be shown in order to allow
 * 						the user to add new properties.
 *
 * @param readonly	If <code>true</code> no properties modifications are allowed
 */
    public PropertyEditorDialog(Frame parentFrame, Context context, String title,
                                boolean allowDelete, boolean allowAdd, boolean readonly, boolean isLocalProperties) {
        // Modal: the caller blocks until the dialog closes, so wasOKPressed() and
        // wereChangesMade() are only meaningful after the constructor's show returns.
        super(parentFrame, title, true);
        // initialize must run before createComponents, because createComponents registers
        // listeners on editorPanel, which initialize creates.
        initialize(context, title, allowDelete, allowAdd, readonly, isLocalProperties);
        createComponents();
        layoutComponents();
        // Sorts the caller's Context in place, so the caller sees the new order even if the dialog
        // is cancelled.
        Collections.sort(context);
        // The table is bound only after sorting, so rows show in sorted order from the start.
        editorPanel.setTableContext(context);
    }

/**
 * Initializes the <code>PropertyEditorDialog</code> with a parent <code>Dialog</code>.
 *
 * @param parentFrame		Reference to the parent <code>Dialog</code>.
 *
 * @param context		<code>Context</code> which contains the properties to show
 * 						in the dialog.
 * @param title			Dialog title String representation.
 *
 * @param allowDelete		If <code>true</code> a delete button will be shown in order to
 * 						allow the user to delete properties.
 *
 * @param allowAdd		If <code>true</code> an add button will be shown in order to allow
 * 						the user to add new properties.
 *
 * @param readonly	If <code>true</code> no properties modifications are allowed
 */
    public PropertyEditorDialog(Dialog parentFrame, Context context, String title,
                                boolean allowDelete, boolean allowAdd, boolean readonly) {
        // Same sequence as the Frame constructor, except the local-properties flag is always
        // false.
        super(parentFrame, title, true);
        initialize(context, title, allowDelete, allowAdd, readonly, false);
        createComponents();
        layoutComponents();
        Collections.sort(context);
        editorPanel.setTableContext(context);
    }


    public PropertyEditorDialog() {
        super(WorkbenchFrame.getInstance(), "Properties", true);
        // A fresh, empty Context is used and is not sorted; with no entries there is nothing to
        // order.
        Context ctx = new Context();
        initialize(ctx, "Properties", true, true, false, false);
        createComponents();
        layoutComponents();
        editorPanel.setTableContext(ctx);
    }

    /**
     * Public and called from every constructor; calling it again replaces editorPanel, which drops
     * the listeners and the escape action added in createComponents.
     */
    public void initialize(final Context context, final String title,
                           final boolean allowDelete, final boolean allowAdd, final boolean readonly, boolean isLocalProperties) {
        // Fixed size with resizing turned off, so the panel layout must fit within 640 by 506.
        this.getContentPane().setSize(640, 506);
        this.setSize(640, 506);
        this.setResizable(false);

        this.bAllowDelete = allowDelete;
        this.bAllowAdd = allowAdd;
        this.readonly = readonly;

        this.setBackground(Color.WHITE);
        this.getContentPane().setBackground(Color.WHITE);
        this.getRootPane().setBackground(Color.WHITE);

        // The panel receives add before delete, the reverse of the constructor's parameter order.
        editorPanel = new PropertyEditorPanel(bAllowAdd, bAllowDelete, readonly, isLocalProperties);
    }

    protected void createComponents() {

        editorPanel.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                // Only the "changesMade" event sets the flag; it is never cleared here, so a later
                // undo still counts as a change.
                if (evt.getPropertyName().equals("changesMade")) {
                    bWasChangedMade = true;
                }
            }

        });

        // Escape closes like Cancel: disposed with bWasOKPressed false, even if OK was pressed
        // earlier.
        editorPanel.getActionMap().put("escape", new AbstractAction() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                PropertyEditorDialog.this.dispose();
                PropertyEditorDialog.this.bWasOKPressed = false;
            }

        });

        // In read-only mode OK is disabled, so the dialog can only be left through Cancel or
        // escape.
        okPanel.getOKButton().setEnabled(!readonly);
    }

    protected void layoutComponents() {
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(editorPanel, BorderLayout.CENTER);
        this.getContentPane().add(okPanel, BorderLayout.PAGE_END);

        // Enter triggers OK through the default button; when OK is disabled, Enter does nothing.
        this.getRootPane().setDefaultButton(okPanel.getOKButton());
    }

    /**
     * Returns if the ok button was pressed.
     *
     * @return		<code>true</code> if the "OK" button was pressed.
     */
    public boolean wasOKPressed() {
        return this.bWasOKPressed;
    }


    public void actionPerformed(ActionEvent e) {
        if (e.getID() == OKCancelButtonPanel.HELP_ID) {
            try {
                // Falls back to the transaction-properties help topic when no help file name is
                // set.
                String help = getHelpFileName();
                if (StringUtil.isNullOrEmpty(help)) {
                    help = "wb_xmii_appl_help_trx_properties";
                }
                HelpServiceUtils.callHelpService(WorkbenchFrame.getServiceConnection(), help);

            } catch (Exception ex) {
                WorkbenchOptionPane.showWarningDialog(this, localizer.getError("CANNOT_LOAD_HELP_PARAM"));
                ConsoleLogger.error(ex);
            }
        } else
            super.actionPerformed(e);
    }

    /**
     * Required by DateListener; date events have no effect on this dialog.
     */
    public void dateChanged(DateEvent event) {
    }

    /**
     * Gets an indication whether or not the user has entered or made changes to the table on the panel.
     *
     * @return boolean indicating whether changes were made
     */
    public boolean wereChangesMade() {
        return bWasChangedMade;
    }

    public boolean isAllowAdd() {
        return bAllowAdd;
    }

    public boolean isAllowDelete() {
        return bAllowDelete;
    }

    public boolean isWasChangedMade() {
        return bWasChangedMade;
    }

    public boolean isWasOKPressed() {
        return bWasOKPressed;
    }

    public JTable getTable() {
        return editorPanel.getTable();
    }

    /**
     * Changes only the stored flag; the panel built in initialize keeps the value it received
     * then.
     */
    public void setAllowAdd(boolean allowAdd) {
        this.bAllowAdd = allowAdd;
    }

    public void setAllowDelete(boolean allowDelete) {
        this.bAllowDelete = allowDelete;
    }

    /**
     * Lets callers reset the changed state, for example before showing the dialog again.
     */
    public void setWasChangedMade(boolean wasChangedMade) {
        this.bWasChangedMade = wasChangedMade;
    }

    public void setWasOKPressed(boolean wasOKPressed) {
        this.bWasOKPressed = wasOKPressed;
    }

    public boolean isReadonly() {
        return readonly;
    }


    /**
     * Flag to indicate if the service allows the user to delete row in this table.
     */
    private boolean bAllowDelete = false;
    /**
     * Flag to indicate if the service allows the user to add row in this table.
     */
    private boolean bAllowAdd = false;

    //off view mode
    protected boolean readonly = false;

    /**
     * flag to indicate that user has changed <code>Context</code> values in this dialog.
     */
    private boolean bWasChangedMade = false;

    protected PropertyEditorPanel editorPanel;
}
