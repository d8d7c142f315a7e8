/*
 * Provides a base dialog for editing a workbench action's settings. Each constructor that takes a
 * parent object calls createDialog, which runs the subclass hooks createLayoutObjects, setAction,
 * prepareDialog and layoutMainPanel in that order. It then centers the dialog and wires window
 * closing, Escape, the Enter default button and a minimum-size guard. Button events arrive in
 * actionPerformed, which records in bWasOKPressed whether OK was accepted; ShowDialog turns that
 * flag into a JOptionPane result. While the dialog is open, setValue and getValue read and write
 * the action's members, and dispose drops the action, step and transaction references.
 */
package com.sap.xmii.xacute.actions.shared;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.util.Utils;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.core.ActionCategory;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.bls.legacy.NewActionWrapper;
import com.sap.xmii.xacute.components.ActionComponent;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.core.IntrospectionUtilities;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.components.OKCancelButtonPanel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public abstract class AbstractActionDialog extends WorkbenchOKCancelDialog implements ActionListener {

    /**
     * Only stored and returned by its accessor pair; nothing else in this class reads it.
     */
    private Window parentWindow;
    /**
     * Set by OK handling and setWasOkPressed, cleared by cancel, and read by ShowDialog and
     * wasOKPressed.
     */
    private boolean  bWasOKPressed;
    private Icon dialogIcon;

    /**
     * The action being edited. While it is null, performHelp does nothing and OK closes the dialog
     * without calling performOK.
     */
    private Object   actionObject = null;

    /**
     * When non-null, ShowDialog enables or disables the controls according to this transaction's
     * read-only flag.
     */
    protected Transaction transaction = null;
    private Step step        = null;

    /**
     * The SMALL pair is the minimum size that the resize listener in createDialog enforces.
     */
    private static final int SMALL_WIDTH    = 300;
    private static final int SMALL_HEIGHT   = 200;
    private static final int MEDIUM_WIDTH   = 450;
    private static final int MEDIUM_HEIGHT  = 400;
    private static final int LARGE_WIDTH    = 650;
    private static final int LARGE_HEIGHT   = 600;

    /**
     * Fetched once when the class loads, whereas getLocalizer asks the workbench again on every
     * call.
     */
    protected static Localizer localizer = Workbench.getLocalizer();

    /**
     * Created lazily in createDialog; the null check keeps any panel already assigned before that
     * runs.
     */
    protected OKCancelButtonPanel okPanel = null;

    protected AbstractActionDialog() {
        this.createDialog(null);
    }

    protected AbstractActionDialog(Object parentObject) {
        this.createDialog(parentObject);
    }

    /**
     * These two constructors only pass the parent to the superclass and never call createDialog,
     * so no layout hook runs and okPanel stays null.
     */
    protected AbstractActionDialog(Dialog parentDialog, ActionCategory action) {
        super(parentDialog);
    }

    protected AbstractActionDialog(Frame parentFrame, ActionCategory action) {
        super(parentFrame);
    }

    protected AbstractActionDialog(Dialog parentDialog, Object parentObject) {
        super(parentDialog);
        this.createDialog(parentObject);
    }

    protected AbstractActionDialog(Frame parentFrame, Object parentObject) {
        super(parentFrame);
        this.createDialog(parentObject);
    }

    /**
     * The transaction and step are assigned before createDialog so the layout hooks can already
     * read them.
     */
    protected AbstractActionDialog(Object parentObject, Transaction t, Step s) {
        this.transaction = t;
        this.step = s;

        this.createDialog(parentObject);
    }

    protected AbstractActionDialog(Dialog parentFrame, Object parentObject, Transaction t, Step s) {
        super(parentFrame);
        this.transaction = t;
        this.step = s;

        this.createDialog(parentObject);
    }

    protected AbstractActionDialog(Frame parentFrame, Object parentObject, Transaction t, Step s) {
        super( parentFrame );
        this.transaction = t;
        this.step = s;

        this.createDialog(parentObject);
    }

    protected void center() {
        // Uses the current size, so it gives a correct position only after layoutMainPanel has
        // sized the dialog.
        Point p = ActionUtilities.getCenteringPoint(getSize());
        this.setLocation(p);
    }

    protected void createDialog(Object parentObject) {

        try {
            if (okPanel == null) {
                okPanel = new OKCancelButtonPanel(this, localizer);
            }

            // Assigned before the hooks run, so createLayoutObjects can already use getAction;
            // setAction may then replace it.
            actionObject = parentObject;

            this.createLayoutObjects();
            this.setAction( parentObject );
            this.prepareDialog();
            this.layoutMainPanel();

            this.center();

            this.requestFocusInWindow();
            this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            // Closing from the title bar goes through performCancel, so the window reports a
            // cancel rather than keeping a stale OK flag.
            this.addWindowListener(
                    new WindowAdapter() {
                        public void windowClosing(WindowEvent we) {
                            performCancel();
                        }
                    }
            );


            // Enter fires the OK button. Escape is bound with WHEN_IN_FOCUSED_WINDOW, so it
            // cancels wherever focus sits inside the window.
            this.getRootPane().setDefaultButton(okPanel.getOKButton());
            InputMap inputMap = okPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
            okPanel.getActionMap().put("escape", new AbstractAction() {
                public void actionPerformed(java.awt.event.ActionEvent e) {

                    performCancel();
                }
            });

            // limit resizing to give dialog minimum size
            this.addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    Dimension dimension = getSize();
                    int width = dimension.width;
                    int height = dimension.height;
                    // Each dimension is clamped separately. For example, a resize to 250x500
                    // becomes 300x500, and setSize runs only when a value actually changed.
                    width = width < SMALL_WIDTH ? SMALL_WIDTH : width;
                    height = height < SMALL_HEIGHT ? SMALL_HEIGHT : height;
                    if ((width != dimension.width) || (height != dimension.height)) {
                        setSize(width, height);
                    }
                }
            });

        } catch (Exception e) {
            // Any failure while building the dialog is shown to the user, and the dialog is
            // disposed, so the constructor returns an already disposed window.
            WorkbenchOptionPane.showErrorDialog(this, e);
            dispose();
        }
    }

    /**
     * Runs third, after setAction.
     */
    protected abstract void prepareDialog();

    /**
     * Runs first, before setAction has been called from createDialog.
     */
    protected abstract void createLayoutObjects();

    /**
     * Runs last, just before the dialog is centered.
     */
    protected abstract void layoutMainPanel();

    /**
     * Override this to set the instance variables.
     * This method is called when the dialog is created.
     *
     * @param parentObject the action
     */
    @Deprecated
    protected void setAction(Object parentObject) {
        this.actionObject = parentObject;
    }

    /**
     * Returns the action associated with the dialog.
     *
     * @return the action
     */
    @Deprecated
    protected Object getAction() {
        return actionObject;
    }

    /**
     * Method performCancel.
     */
    protected void performCancel() {
        // Clears the OK flag before disposing, so ShowDialog reports CANCEL_OPTION.
        bWasOKPressed = false;
        dispose();
    }

    /**
     * Method performHelp.
     */
    protected void performHelp() throws Exception {
        // The help file name is resolved once and cached in helpFileName. Any failure is rethrown
        // carrying only the message of the underlying exception.
        if (actionObject == null) {
            return;
        }

        try {
            if (this.helpFileName == null) {
                this.helpFileName = lookupHelpKey(actionObject);
            }
            HelpServiceUtils.callHelpService(WorkbenchFrame.getServiceConnection(), helpFileName);
        } catch (Exception e) {
            throw new Exception("Cannot load help file: " + e.getMessage());
        }
    }

    /*
     * Method lookupHelpKey.
     *
     * @param actionObject object for which context help should be launched
     *
     * @return helpFileName
     *
     * @throws Exception
     */
    public static String lookupHelpKey(Object actionObject) throws Exception {

        // Looks up the catalog component by the action's class first, then by name. If the catalog
        // gives no help file, the name is built from the class name.
        ComponentCatalogManager catalog = ComponentCatalogManager.getRemoteInstance();

        String componentName = catalog.getComponentNameFromClass(actionObject);
        if (componentName == null) {
            componentName = catalog.getComponentNameFromName(actionObject);
        }

        ActionComponent comp = catalog.getComponent(componentName);
        String helpFileName = null;
        if (comp != null) {
            helpFileName = comp.getHelpFileName();
        }

        // no help file name from the catalog: derive it from the class name
        if (ActionUtilities.isEmpty(helpFileName)) {
            Class currentAction = actionObject.getClass();
            String currentActionName = Utils.getFinalClassName(currentAction);
            if (ActionUtilities.isEmpty(currentActionName)) {
                throw new Exception("Cannot determine help file name.");
            }
            // Lowercasing with Locale.ENGLISH keeps the result independent of the default locale.
            // If getFinalClassName gives SQLQuery, the result is wb_sqlquery, and a name already
            // starting with wb_ gets no second prefix.
            helpFileName = currentActionName.toLowerCase(Locale.ENGLISH);
            if (!helpFileName.startsWith("wb_")) {
                helpFileName = "wb_" + helpFileName;
            }
        }
        return helpFileName;
    }

    /**
     * Method dispose.
     *
     * @see javax.swing.JDialog#dispose()
     */
    public void dispose () {
        // After this, getValue, setValue and performHelp no longer reach the action.
        actionObject = null;

        step = null;
        transaction = null;

        removeActionListeners(this);

        super.dispose();
    }

    private void removeActionListeners(Container parentContainer) {
        // Walks the component tree depth-first. Buttons lose every action listener and are not
        // searched further, while other containers are recursed into. The button test comes first
        // because buttons are containers too.
        Component[] components = parentContainer.getComponents();

        final int count = components.length;

        for (int i = 0; i < count; i++) {
            if (components[i] instanceof javax.swing.AbstractButton) {
                javax.swing.AbstractButton button = (javax.swing.AbstractButton) components[i];

                ActionListener[] listeners = button.getActionListeners();

                final int countListeners = listeners.length;

                for (int j = 0; j < countListeners; j++) {
                    button.removeActionListener(listeners[j]);
                    // Clears only the local copy of the listener array; the button already dropped
                    // the listener on the line above.
                    listeners[j] = null;
                }
            } else if (components[i] instanceof Container) {
                removeActionListeners((Container) components[i]);
            }
        }
    }

    public int ShowDialog() {

        try {
            if ( transaction != null ) {
                // A read-only transaction disables every control, and Cancel and Help are then
                // re-enabled so the user can still leave the dialog or open help.
                GUIUtils.setContainerEnabled( this, !transaction.getReadonly() );
                okPanel.getCancelButton().setEnabled( true );
                okPanel.getHelpButton().setEnabled( true );
            }

            // show the dialog and wait for button input
            this.show();

            int flag = 0;
            // The flag is read after show returns, so it reflects whatever button handling ran
            // while the dialog was displayed.
            if ( this.bWasOKPressed == true ) {
                flag = JOptionPane.OK_OPTION;
            }
            else {
                flag = JOptionPane.CANCEL_OPTION;
            }

            return flag;

        } catch (Exception ex) {
            // Any exception while showing the dialog yields -1, which differs from both OK_OPTION
            // and CANCEL_OPTION.
            return -1;
        }
    }

    /**
     * If this returns true after the dialog box is
     * shown then it is expected that any changes done with the
     * dialog will be retrieved. Alternatively, if it
     * returns false, then any changes done to the dialog
     * will not be retrieved.
     *
     * @return true, if user pressed OK
     */
    public boolean wasOKPressed() {
        return bWasOKPressed;
    }

    /**
     * Handles the OK (1), cancel (-1) and help (20) button events.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            // Check if OK button pressed
            if (e.getID() == OKCancelButtonPanel.OK_ID) {
                boolean closeWindow = true;

                if (actionObject != null) {
                    try {
                        // If performOK returns false the dialog stays open. If it throws, the
                        // error is shown and the dialog also stays open.
                        closeWindow = this.performOK();
                    } catch (Exception ex) {
                        // keep the dialog open on error
                        WorkbenchOptionPane.showErrorDialog(this, ex);
                        closeWindow = false;
                    }

                    // Set whenever an action is present, even when performOK failed and the window
                    // stays open.
                    bWasOKPressed = true;
                }

                if (closeWindow) {
                    dispose();
                }
                return;
            } else if (e.getID() == OKCancelButtonPanel.CANCEL_ID) {
                bWasOKPressed = false;
                performCancel();
            } else if (e.getID() == OKCancelButtonPanel.HELP_ID) {
                // A help failure travels up to the outer catch and is shown as an error dialog.
                this.performHelp();
            }
        } catch (Exception ex) {
            WorkbenchOptionPane.showErrorDialog(this, ex);
        }
    }

    public Step getStep() {
        return step;
    }

    public void setStep(Step s) {
        step = s;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public void setTransaction(Transaction t) {
        transaction = t;
    }

    public Window getParentWindow() {
        return parentWindow;
    }

    public void setParentWindow(Window parentWindow) {
        this.parentWindow = parentWindow;
    }

    public Localizer getLocalizer() {
        // Asks the workbench on each call, unlike the static localizer field.
        return Workbench.getLocalizer();
    }

    /**
     * Set the corresponding member with the given value of the current
     * action associated to the dialog.
     *
     *
     * @param parameter the name of the member (declared in the action)
     * @param value     the corresponding value to set
     */
    public void setValue(String parameter, Object value) {


        // A wrapper receives null as its first argument; any other action has the named member set
        // through IntrospectionUtilities. Both paths act on actionObject, which dispose sets to
        // null.
        if (actionObject instanceof NewActionWrapper) {
            NewActionWrapper wrapper = (NewActionWrapper) (actionObject);
            wrapper.Set(null, parameter, value);
        } else {
            IntrospectionUtilities.Set(actionObject, parameter, value);
        }
    }

    /**
     * Return the corresponding value of the member of the current action  associated to the dialog.
     *
     * @param parameter the name of the member (declared in the action)
     *
     * @return value the corresponding value to get
     */
    public Object getValue(String parameter) {
        // Mirrors setValue: a wrapper is asked with null as its first argument, and any other
        // action is read through IntrospectionUtilities.
        if (actionObject instanceof NewActionWrapper) {
            NewActionWrapper wrapper = (NewActionWrapper) (actionObject);
            return wrapper.Get(null, parameter);
        } else {
            return IntrospectionUtilities.Get(actionObject, parameter);
        }
    }

    /**
     * Sets whether the OK button counts as pressed.
     *
     * @param val
     */
    public void setWasOkPressed(boolean val) {
        // Lets code outside the button handlers decide what ShowDialog and wasOKPressed report.
        bWasOKPressed = val;
    }

}
