/*
 * Builds the Swing menus used while editing a transaction logic file, and sends each menu click
 * either to the current file's model or to TransactionActions. It also adds default and save-time
 * attributes to a Transaction, and lazily creates one shared properties tree. createLogicMenus
 * stores every menu item it creates in a static field, then attaches one anonymous listener that
 * compares the event source with those fields by reference to decide what to do. As a result, each
 * call reassigns the fields the listener matches against. The documentor is loaded by reflection
 * from a class name. If that fails, the documentation item is disabled, and a later click on it
 * tries to load the class again.
 */
package com.sap.xmii.Illuminator.gui.workbench.core.helpers;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionTree;
import com.sap.xmii.Illuminator.gui.workbench.components.TransactionPropertiesTree;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.TransactionActions;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.CentralDisplay;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.EditMenuCreator;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.ToolsMenuCreator;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.RootHandle;
import com.sap.xmii.Illuminator.gui.workbench.core.TransactionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.ui.MnemonicUtils;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.components.ActionComponent;
import com.sap.xmii.xacute.components.UnitConversionDialog;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.GUIObjectModel;
import com.sap.xmii.xacute.editors.transaction.GenericLayoutControl;
import com.sap.xmii.xacute.editors.transaction.dialogs.ExecutionLogger;
import com.sap.xmii.xacute.editors.transaction.dialogs.ExecutionLoggerDialog;
import com.sap.xmii.xacute.transaction.IDocumentor;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * <p>
 * Title: TransactionHelper
 * </p>
 * <p>
 * Description: Provides helper routines for doing repetitive tasks associated with logic files.
 * </p>
 */
public class TransactionHelper {
    /**
     * Fully qualified class name passed to Class.forName. The class must have a public no-argument
     * constructor and implement IDocumentor, or loading falls back to a null documentor.
     */
    private static final String GENERATE_DOCUMENTATION_PACKAGE = "com.lighthammer.xacute.pdf.TransactionDocumentor";

    /**
     * Created on first use by getPropertiesTree and then returned to every caller. It stays null
     * until that first call.
     */
    private static WorkbenchTree propertiesTree = null;
    /**
     * Stays null whenever the reflective load throws anything. Both createLogicMenus and the
     * Generate Documentation click set it, and the click reuses it once it is non-null.
     */
    private static IDocumentor documentor = null;

    /**
     * The shared listener identifies the clicked item by comparing e.getSource() with these static
     * fields. Each call to createLogicMenus therefore reassigns them. In read-only mode the
     * editing items are not reassigned, so they stay null on a first read-only call.
     */
    private static JMenuItem miFileGenerateDocumentation;
    private static JMenuItem miGlobalProperties;
    private static JMenuItem miUnitConversion;
    private static JMenuItem miTransactionProperties;
    private static JMenuItem miTransactionAttributes;
    private static JMenuItem miTransactionSecurity;
    private static JMenuItem miTransactionExecute;
    private static JMenuItem miTransactionExecuteNoTrace;
    private static JMenuItem miTransactionDebug;
    private static JMenuItem miLocalProperties;
    private static JMenuItem miSequenceAdd;
    private static JMenuItem miSequenceInsert;
    private static JMenuItem miSequenceDelete;
    private static JMenuItem miSequenceProperties;
    private static JMenuItem miSequenceMarkSelected;
    private static JMenuItem miSequenceMoveToSelected;
    private static JMenuItem miSequenceMoveSelectedLeft;
    private static JMenuItem miSequenceMoveSelectedRight;
    private static JMenuItem miSequenceToggle;
    private static JMenuItem miActionAdd;
    private static JMenuItem miActionDelete;
    private static JMenuItem miActionConfigure;
    private static JMenuItem miActionLinks;
    private static JMenuItem miActionProperties;
    private static JMenuItem miReferenceAssign;

    /**
     * Gets the shared listener, which opens the help service with a fixed topic key. It is not
     * added to any of the menus this method returns.
     */
    private static JMenuItem miHelpActionReference;

    /**
     * Returns the menus in this fixed order: Edit (only when editable), Tools, Globals,
     * Transaction, Sequence, Action. When isReadOnly is true, it leaves out the Edit menu and the
     * add, insert, delete, mark, move and toggle items, together with their listeners. It also
     * passes the flag on to the unit conversion dialog.
     */
    public static List createLogicMenus(final boolean isReadOnly) {
        try {
            // Any Throwable is caught here, such as a missing class, no accessible no-arg
            // constructor or a failed cast to IDocumentor, and documentor is left null. The
            // Generate Documentation item is disabled further down based on that result.
            final Class dynClass = Class.forName(TransactionHelper.GENERATE_DOCUMENTATION_PACKAGE);
            if (dynClass != null) {
                final Constructor dynConstructor = dynClass.getConstructor();
                if (dynConstructor != null) {
                    documentor = (IDocumentor) dynConstructor.newInstance();
                }
            }
        }
        catch (final Throwable ex) {
            documentor = null;
        }

        final List menuList = new ArrayList();
        // Uses the platform's menu shortcut modifier, for example Ctrl on Windows or Command on
        // macOS. A value of -1 falls back to Ctrl, so every accelerator below has a usable
        // modifier.
        int menuShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        if (menuShortcutKeyMask == -1) {
            menuShortcutKeyMask = InputEvent.CTRL_MASK;
        }

        // All labels come from the workbench localizer. Mnemonics set here are fixed keys, and
        // MnemonicUtils sets up the rest at the end.
        final JMenu menuGlobals = new JMenu(Workbench.getLocalizer().getLabel("XMIT_GLOBALS"));
        menuGlobals.setMnemonic(KeyEvent.VK_G);
        // The Globals Properties item is wired to the shared listener further down. The Unit
        // Conversions item gets its own listener right below.
        TransactionHelper.miGlobalProperties = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_PROPERTIES"));
        menuGlobals.add(TransactionHelper.miGlobalProperties);
        TransactionHelper.miUnitConversion = new JMenuItem(
                Workbench.getLocalizer().getLabel("XMIT_UNIT_CONVERSIONS"));
        menuGlobals.add(TransactionHelper.miUnitConversion);

        //------------------------------------
        //	Add Listener for the Unit Conversions Menu
        //----------------------------------
        TransactionHelper.miUnitConversion.addActionListener(new ActionListener() {

            // A new UnitConversionDialog is created on every click, with a fixed non-resizable
            // 400x300 size. The isReadOnly value of the enclosing createLogicMenus call is
            // captured and passed through.
            public void actionPerformed(final ActionEvent evt) {
                final UnitConversionDialog f = new UnitConversionDialog(WorkbenchFrame.getInstance(), Workbench
                        .getLocalizer().getLabel("XTIT_UNIT_CONVERSIONS"), true, isReadOnly);
                f.setSize(400, 300);
                f.setResizable(false);
                f.setVisible(true);
            }

        });
        // The Transaction menu is laid out as property, attribute and security items, a separator,
        // three run items, a separator, then documentation and reference-document items.
        final JMenu menuTransaction = new JMenu(Workbench.getLocalizer().getLabel("XCOL_TRANSACTION"));
        menuTransaction.setMnemonic(KeyEvent.VK_T);
        TransactionHelper.miTransactionProperties = new JMenuItem(
                Workbench.getLocalizer().getLabel("XMIT_PUBLIC_PROPS"));
        menuTransaction.add(TransactionHelper.miTransactionProperties);
        TransactionHelper.miLocalProperties = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_PRIVATE_PROPS"));
        menuTransaction.add(TransactionHelper.miLocalProperties);
        TransactionHelper.miTransactionAttributes = new JMenuItem(
                Workbench.getLocalizer().getLabel("XMIT_ATTRIBUTES"));
        menuTransaction.add(TransactionHelper.miTransactionAttributes);
        TransactionHelper.miTransactionSecurity = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_SECURITY"));
        menuTransaction.add(TransactionHelper.miTransactionSecurity);
        menuTransaction.addSeparator();
        TransactionHelper.miTransactionExecute = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_EXECUTE"));
        // Each run item has an F-key accelerator combined with the platform modifier. On Windows
        // that gives Ctrl+F5 to execute, Ctrl+F6 to execute without trace, and Ctrl+F7 to debug.
        TransactionHelper.miTransactionExecute.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5,
                menuShortcutKeyMask));
        menuTransaction.add(TransactionHelper.miTransactionExecute);
        TransactionHelper.miTransactionExecuteNoTrace = new JMenuItem(Workbench.getLocalizer().getLabel(
                "XMIT_EXECUTE_WO_TRACE"));
        TransactionHelper.miTransactionExecuteNoTrace.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6,
                menuShortcutKeyMask));
        menuTransaction.add(TransactionHelper.miTransactionExecuteNoTrace);
        TransactionHelper.miTransactionDebug = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_DEBUG"));
        TransactionHelper.miTransactionDebug.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, menuShortcutKeyMask));
        menuTransaction.add(TransactionHelper.miTransactionDebug);
        menuTransaction.addSeparator();
        TransactionHelper.miFileGenerateDocumentation = new JMenuItem(Workbench.getLocalizer().getLabel(
                "XMIT_GENERATE_DOC"));
        menuTransaction.add(TransactionHelper.miFileGenerateDocumentation);
        TransactionHelper.miReferenceAssign = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_ASSIGN_REFDOCS"));
        menuTransaction.add(TransactionHelper.miReferenceAssign);

        final JMenu menuSequence = new JMenu(Workbench.getLocalizer().getLabel("XMEN_SEQUENCE"));
        menuSequence.setMnemonic(KeyEvent.VK_S);

        // Editing items are created only when the file is editable. In read-only mode their fields
        // keep whatever an earlier call left in them.
        if (!isReadOnly) {
            TransactionHelper.miSequenceAdd = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_ADD"));
            // Add uses Ctrl+Insert, while Insert alone inserts, so the two sequence commands share
            // a key and differ only by the modifier.
            TransactionHelper.miSequenceAdd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, menuShortcutKeyMask));
            menuSequence.add(TransactionHelper.miSequenceAdd);
            TransactionHelper.miSequenceInsert = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_INSERT"));
            TransactionHelper.miSequenceInsert.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
            menuSequence.add(TransactionHelper.miSequenceInsert);
            TransactionHelper.miSequenceDelete = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_DELETE"));
            // Delete is bound to the bare Delete key, with no modifier.
            TransactionHelper.miSequenceDelete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            menuSequence.add(TransactionHelper.miSequenceDelete);
            menuSequence.addSeparator();
        }

        // Sequence Properties is created in both modes, so viewing a sequence still works in a
        // read-only file.
        TransactionHelper.miSequenceProperties = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_PROPERTIES"));
        menuSequence.add(TransactionHelper.miSequenceProperties);
        if (!isReadOnly) {
            menuSequence.addSeparator();
            // The mark and move items work as a pair. Ctrl+K marks the selected sequence, and
            // Ctrl+M moves it to the current selection. Both show SELECT_A_SEQUENCE when nothing
            // is selected.
            TransactionHelper.miSequenceMarkSelected = new JMenuItem(Workbench.getLocalizer().getLabel(
                    "XMIT_MARK_SEL_FOR_MOVE"));
            TransactionHelper.miSequenceMarkSelected.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K,
                    menuShortcutKeyMask));
            menuSequence.add(TransactionHelper.miSequenceMarkSelected);
            TransactionHelper.miSequenceMoveToSelected = new JMenuItem(Workbench.getLocalizer().getLabel(
                    "XMIT_MOVE_TO_SEL"));
            TransactionHelper.miSequenceMoveToSelected.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,
                    menuShortcutKeyMask));
            menuSequence.add(TransactionHelper.miSequenceMoveToSelected);
            TransactionHelper.miSequenceMoveSelectedLeft = new JMenuItem(Workbench.getLocalizer().getLabel(
                    "XMIT_MOVE_SEL_LEFT"));
            // The bracket keys with the modifier move the selected sequence, [ to the left and ]
            // to the right.
            TransactionHelper.miSequenceMoveSelectedLeft.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_OPEN_BRACKET,
                    menuShortcutKeyMask));
            menuSequence.add(TransactionHelper.miSequenceMoveSelectedLeft);
            TransactionHelper.miSequenceMoveSelectedRight = new JMenuItem(Workbench.getLocalizer().getLabel(
                    "XMIT_MOVE_SEL_RIGHT"));
            TransactionHelper.miSequenceMoveSelectedRight.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET,
                    menuShortcutKeyMask));
            menuSequence.add(TransactionHelper.miSequenceMoveSelectedRight);
            TransactionHelper.miSequenceToggle = new JMenuItem(Workbench.getLocalizer().getLabel(
                    "XMIT_TOGGLE_SEQUENCE"));
            // Ctrl+Space toggles sequence selection. Unlike the other sequence items, its handler
            // does not check for a selection.
            TransactionHelper.miSequenceToggle.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,
                    menuShortcutKeyMask));
            menuSequence.add(TransactionHelper.miSequenceToggle);
        }

        // The Action menu's Add and Delete items exist only when editable. Configure, Links and
        // Properties are always present.
        final JMenu menuAction = new JMenu(Workbench.getLocalizer().getLabel("XMEN_ACTION"));
        menuAction.setMnemonic(KeyEvent.VK_A);
        if (!isReadOnly) {
            TransactionHelper.miActionAdd = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_ADD"));
            menuAction.add(TransactionHelper.miActionAdd);
            TransactionHelper.miActionDelete = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_DELETE"));
            menuAction.add(TransactionHelper.miActionDelete);
            menuAction.addSeparator();
        }

        TransactionHelper.miActionConfigure = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_CONFIGURE"));
        menuAction.add(TransactionHelper.miActionConfigure);
        TransactionHelper.miActionLinks = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_LINKS"));
        menuAction.add(TransactionHelper.miActionLinks);
        menuAction.addSeparator();
        TransactionHelper.miActionProperties = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_PROPERTIES"));
        menuAction.add(TransactionHelper.miActionProperties);

        // Created without being added to any menu in this method.
        TransactionHelper.miHelpActionReference = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_ACTION_REF"));

        // One listener serves every item wired below. It tests the event source against the static
        // fields in a fixed order and returns after the first match.
        final ActionListener al = new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                final WorkbenchFrame parentFrame = WorkbenchFrame.getInstance();
                try {
                    // Non-transaction files are ignored without a message. instanceof is also
                    // false for a null current file, so having no open file does nothing.
                    final IFileInfo file = FileHolder.getInstance().getCurrentFile();
                    if (!(file instanceof TransactionInfo)) {
                        return;
                    }
                    final TransactionInfo transactionFile = (TransactionInfo) file;
                    String fullPath;
                    // An untitled file has no full path of its own, so the path of the folder it
                    // was created in is used instead. This check runs before any item is
                    // dispatched. An untitled file with no folder, or one created in the root,
                    // therefore fails for every item, including Help, with an error dialog.
                    if (transactionFile.isUntitled()) {
                        final WorkbenchFolder originalFolder = transactionFile.getOriginalFolder();
                        if (originalFolder instanceof RootHandle || originalFolder == null) {
                            throw new LHException("NO_FILE_PATH_DEFINED"); //$NON-NLS-1$
                        }
                        fullPath = originalFolder.FolderPath;
                    }
                    else {
                        fullPath = transactionFile.getFullPath();
                    }

                    // The model is read once per click and shared by all branches. Only the
                    // execute branches use fullPath.
                    final GUIObjectModel model = transactionFile.getModel();

                    //-------------------------------------------
                    //		Handle Generate Documentation
                    //-------------------------------------------
                    if (e.getSource() == TransactionHelper.miFileGenerateDocumentation) {
                        // Documentation needs the graphical layout control. Any other focusable
                        // component gets a CANNOT_GENERATE_TREE_DOC warning instead.
                        final JComponent comp = transactionFile.getFocusableComponent();
                        if (comp instanceof GenericLayoutControl) {
                            final GenericLayoutControl ctlLayout = (GenericLayoutControl) comp;

                            // A documentor already loaded is used straight away, without another
                            // reflective lookup.
                            if (TransactionHelper.documentor != null) {
                                TransactionHelper.documentor.CreateDocument(model.getTransaction(), ctlLayout);
                                return;
                            }

                            // Tries the reflective load again, in case it failed when the menus
                            // were built.
                            try {
                                final Class dynClass = Class
                                        .forName(TransactionHelper.GENERATE_DOCUMENTATION_PACKAGE);
                                if (dynClass != null) {
                                    final Constructor dynConstructor = dynClass.getConstructor();
                                    TransactionHelper.documentor = (IDocumentor) dynConstructor.newInstance();
                                }
                            }
                            catch (final Throwable ex) {
                                TransactionHelper.documentor = null;
                            }

                            // If it is still unavailable after the retry, the user is told with
                            // REQUIRES_PDF and no document is created.
                            if (TransactionHelper.documentor == null) {
                                WorkbenchOptionPane.showMessageDialog(parentFrame, Workbench.getLocalizer()
                                        .getMessage("REQUIRES_PDF")); //$NON-NLS-1$
                                return;
                            }
                            TransactionHelper.documentor.CreateDocument(model.getTransaction(), ctlLayout);
                        }
                        else {
                            WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer()
                                    .getError("CANNOT_GENERATE_TREE_DOC")); //$NON-NLS-1$
                            return;
                        }
                        return;
                    }
                    if (e.getSource() == TransactionHelper.miHelpActionReference) // Help Menu Entry
                    {
                        // Opens the help service over the frame's service connection, using a
                        // fixed topic key.
                        HelpServiceUtils.callHelpService(WorkbenchFrame.getServiceConnection(),
                                "wb_xmii_appl_act_action"); //$NON-NLS-1$
                        return;
                    }
                    if (e.getSource() == TransactionHelper.miGlobalProperties) {
                        // Global properties and the other doAction branches look up the current
                        // file again from FileHolder instead of reusing transactionFile.
                        TransactionActions.doAction(FileHolder.getInstance().getCurrentFile(), TransactionActions.GLOBAL_PROPERTIES);
                        return;
                    }
                    if (e.getSource() == TransactionHelper.miTransactionExecute) {
                        // Where the run output appears depends on HostConnection. It is either a
                        // bottom panel docked to this file in the central display or a separate
                        // ExecutionLoggerDialog. The two cases take the same path and transaction
                        // arguments.
                        if (HostConnection.shouldUseInternalPanels()) {
                            // TRACEDEBUG is the fourth argument for the traced run. The no-trace
                            // item below passes DEBUG in the same position, and that string is the
                            // only difference between the two branches.
                            final ExecutionLogger logger = new ExecutionLogger(fullPath, model.getTransaction(),
                                    "TRACEDEBUG", null); //$NON-NLS-1$
                            CentralDisplay.getInstance().addBottomPanel(transactionFile, logger);
                        }
                        else {
                            final ExecutionLoggerDialog dialog = new ExecutionLoggerDialog(parentFrame, fullPath, model
                                    .getTransaction(), "TRACEDEBUG", null); //$NON-NLS-1$
                            dialog.setVisible(true);
                        }
                        return;
                    }
                    if (e.getSource() == TransactionHelper.miTransactionExecuteNoTrace) {
                        if (HostConnection.shouldUseInternalPanels()) {
                            // Same as the traced branch above, except that DEBUG is passed instead
                            // of TRACEDEBUG.
                            final ExecutionLogger logger = new ExecutionLogger(fullPath, model.getTransaction(), "DEBUG", //$NON-NLS-1$
                                    null);
                            CentralDisplay.getInstance().addBottomPanel(transactionFile, logger);
                        }
                        else {
                            final ExecutionLoggerDialog dialog = new ExecutionLoggerDialog(parentFrame, fullPath, model
                                    .getTransaction(), "DEBUG", null); //$NON-NLS-1$
                            dialog.setVisible(true);
                        }
                        return;
                    }
                    if (e.getSource() == TransactionHelper.miTransactionDebug) {
                        // Debug runs go through doAction with RUN_DEBUG. The extra map carries the
                        // execution mode, the log level and the transaction's context as the
                        // parameter list.
                        final Map<String, Object> extraMap = new HashMap<String, Object>();
                        // The context put under ParameterList is the transaction's own context
                        // object, taken from the model at click time.
                        extraMap.put("ExecutionMode", 2); //$NON-NLS-1$
                        extraMap.put("LogLevel", LogLevel.DEBUG); //$NON-NLS-1$
                        extraMap.put("ParameterList", model.getTransaction().getContext()); //$NON-NLS-1$
                        // Unlike the two execute items, debug does not use fullPath or
                        // HostConnection. It hands the map to doAction with RUN_DEBUG.
                        TransactionActions.doAction(FileHolder.getInstance().getCurrentFile(), TransactionActions.RUN_DEBUG, extraMap);
                        return;
                    }

                    if (e.getSource() == TransactionHelper.miTransactionProperties) {
                        // These five property and reference items only pass a constant to
                        // TransactionActions.doAction. Their behaviour is defined there.
                        TransactionActions.doAction(FileHolder.getInstance().getCurrentFile(), TransactionActions.TRANSACTION_PROPERTIES);
                        return;
                    }
                    else if (e.getSource() == TransactionHelper.miTransactionAttributes) {
                        TransactionActions.doAction(FileHolder.getInstance().getCurrentFile(), TransactionActions.TRANSACTION_ATTRIBUTES);
                        return;
                    }
                    else if (e.getSource() == TransactionHelper.miTransactionSecurity) {
                        TransactionActions.doAction(FileHolder.getInstance().getCurrentFile(), TransactionActions.TRANSACTION_SECURITY);
                        return;
                    }
                    else if (e.getSource() == TransactionHelper.miLocalProperties) {
                        TransactionActions.doAction(FileHolder.getInstance().getCurrentFile(), TransactionActions.LOCAL_PROPERTIES);
                        return;
                    }
                    else if (e.getSource() == TransactionHelper.miReferenceAssign) {
                        TransactionActions.doAction(FileHolder.getInstance().getCurrentFile(), TransactionActions.ASSIGN_REFERENCE_DOCS);
                        return;
                    }
                    else if (e.getSource() == TransactionHelper.miSequenceAdd) {
                        // Add, Insert and Delete do nothing without a selection, with no message.
                        // Properties, mark and move below show SELECT_A_SEQUENCE instead.
                        if (model.isHasSelections()) {
                            model.AddSequence();
                        }
                        return;
                    }
                    else if (e.getSource() == TransactionHelper.miSequenceInsert) {
                        if (model.isHasSelections()) {
                            model.InsertSequence();
                        }
                        return;
                    }
                    else if (e.getSource() == TransactionHelper.miSequenceDelete) {
                        if (model.isHasSelections()) {
                            model.DeleteSelectedObjects();
                        }
                        return;
                    }
                    else if (e.getSource() == TransactionHelper.miSequenceProperties) {
                        if (model.isHasSelections()) {
                            // Edits the selected sequence. Without a selection the user is asked
                            // to select a sequence.
                            model.EditSelectedSequence();
                        }
                        else {
                            WorkbenchOptionPane.showMessageDialog(parentFrame, Workbench.getLocalizer().getMessage(
                                    "SELECT_A_SEQUENCE")); //$NON-NLS-1$
                        }
                        return;
                    }
                    else if (e.getSource() == TransactionHelper.miSequenceMarkSelected) {
                        if (model.isHasSelections()) {
                            model.MarkSequence();
                        }
                        else {
                            WorkbenchOptionPane.showMessageDialog(parentFrame, Workbench.getLocalizer().getMessage(
                                    "SELECT_A_SEQUENCE")); //$NON-NLS-1$
                        }
                        return;
                    }
                    else if (e.getSource() == TransactionHelper.miSequenceMoveToSelected) {
                        if (model.isHasSelections()) {
                            model.MoveSequence();
                        }
                        else {
                            WorkbenchOptionPane.showMessageDialog(parentFrame, Workbench.getLocalizer().getMessage(
                                    "SELECT_A_SEQUENCE")); //$NON-NLS-1$
                        }
                        return;
                    }
                    else if (e.getSource() == TransactionHelper.miSequenceMoveSelectedLeft) {
                        if (model.isHasSelections()) {
                            model.MoveSequenceLeft();
                        }
                        else {
                            WorkbenchOptionPane.showMessageDialog(parentFrame, Workbench.getLocalizer().getMessage(
                                    "SELECT_A_SEQUENCE")); //$NON-NLS-1$
                        }
                        return;
                    }
                    else if (e.getSource() == TransactionHelper.miSequenceMoveSelectedRight) {
                        if (model.isHasSelections()) {
                            model.MoveSequenceRight();
                        }
                        else {
                            WorkbenchOptionPane.showMessageDialog(parentFrame, Workbench.getLocalizer().getMessage(
                                    "SELECT_A_SEQUENCE")); //$NON-NLS-1$
                        }
                        return;
                    }
                    else if (e.getSource() == TransactionHelper.miSequenceToggle) {
                        // Called whether or not anything is selected, so any check on the
                        // selection has to be in the model.
                        model.ToggleSequenceSelection();
                        return;
                    }
                    else if (e.getSource() == TransactionHelper.miActionAdd) {
                        // Adding an action uses the component selected in the action palette tree,
                        // not the model's selection. The new action is added with an empty name.
                        final ActionTree cattree = ActionPanel.getActionTree();
                        final ActionComponent comp = cattree.getSelectedActionComponent();
                        if (comp != null) {
                            model.AddAction("", comp); //$NON-NLS-1$
                        }
                        else {
                            WorkbenchOptionPane.showMessageDialog(parentFrame, Workbench.getLocalizer().getMessage(
                                    "SELECT_AN_ACTION")); //$NON-NLS-1$
                        }
                        return;
                    }
                    else if (e.getSource() == TransactionHelper.miActionDelete) {
                        if (model.isHasSelections()) {
                            // Only the first selected step is tested. If it is a sequence, nothing
                            // is deleted and the user is asked to select an action. Otherwise the
                            // whole selection is deleted.
                            final Step elem = model.getSelectedObjects().getStep(0);
                            if (TransactionUtilities.IsSequence(elem)) {
                                WorkbenchOptionPane.showMessageDialog(parentFrame, Workbench.getLocalizer().getMessage(
                                        "SELECT_AN_ACTION")); //$NON-NLS-1$
                                return;
                            }
                            model.DeleteSelectedObjects();
                        }
                        else {
                            WorkbenchOptionPane.showMessageDialog(parentFrame, Workbench.getLocalizer().getMessage(
                                    "SELECT_AN_ACTION")); //$NON-NLS-1$
                        }
                        return;
                    }
                    if (e.getSource() == TransactionHelper.miActionConfigure) {
                        if (model.isHasSelections()) {
                            // The change event fires only when configuring reports true, so
                            // listeners are not notified after a configuration that reports false.
                            if (model.ConfigureSelectedAction()) {
                                model.fireChangeEvent();
                            }
                        }
                        else {
                            WorkbenchOptionPane.showMessageDialog(parentFrame, Workbench.getLocalizer().getMessage(
                                    "SELECT_AN_ACTION")); //$NON-NLS-1$
                        }
                        return;
                    }
                    else if (e.getSource() == TransactionHelper.miActionLinks) {
                        // Links delegate to doAction with EDIT_LINKS and do not check the
                        // selection here.
                        TransactionActions.doAction(FileHolder.getInstance().getCurrentFile(), TransactionActions.EDIT_LINKS);
                        return;
                    }
                    else if (e.getSource() == TransactionHelper.miActionProperties) {
                        if (model.isHasSelections()) {
                            // Edits the selected action. Without a selection the user is asked to
                            // select an action.
                            model.EditSelectedAction();
                        }
                        else {
                            WorkbenchOptionPane.showMessageDialog(parentFrame, Workbench.getLocalizer().getMessage(
                                    "SELECT_AN_ACTION")); //$NON-NLS-1$
                        }
                        return;
                    }
                }
                catch (final Exception e1) {
                    // Any Exception from the branches above is shown in an error dialog and not
                    // rethrown. This includes the NO_FILE_PATH_DEFINED LHException.
                    WorkbenchOptionPane.showErrorDialog(parentFrame, e1);
                }

            }

        };

        // Listeners are attached under the same read-only conditions used when the items were
        // created. Attaching to an uncreated item would throw a NullPointerException on a first
        // read-only call.
        TransactionHelper.miFileGenerateDocumentation.addActionListener(al);
        TransactionHelper.miGlobalProperties.addActionListener(al);
        TransactionHelper.miTransactionProperties.addActionListener(al);
        TransactionHelper.miTransactionAttributes.addActionListener(al);
        TransactionHelper.miTransactionSecurity.addActionListener(al);
        TransactionHelper.miTransactionExecute.addActionListener(al);
        TransactionHelper.miTransactionExecuteNoTrace.addActionListener(al);
        TransactionHelper.miTransactionDebug.addActionListener(al);
        TransactionHelper.miLocalProperties.addActionListener(al);
        if (!isReadOnly) {
            TransactionHelper.miSequenceAdd.addActionListener(al);
            TransactionHelper.miSequenceDelete.addActionListener(al);
            TransactionHelper.miSequenceInsert.addActionListener(al);
        }

        TransactionHelper.miSequenceProperties.addActionListener(al);
        if (!isReadOnly) {

            TransactionHelper.miSequenceMarkSelected.addActionListener(al);
            TransactionHelper.miSequenceMoveToSelected.addActionListener(al);
            TransactionHelper.miSequenceMoveSelectedLeft.addActionListener(al);
            TransactionHelper.miSequenceMoveSelectedRight.addActionListener(al);
            // Action Add and Delete are registered inside the sequence block because they share
            // the same editable-only condition.
            TransactionHelper.miActionAdd.addActionListener(al);
            TransactionHelper.miActionDelete.addActionListener(al);
            TransactionHelper.miSequenceToggle.addActionListener(al);
        }

        TransactionHelper.miActionConfigure.addActionListener(al);
        TransactionHelper.miActionLinks.addActionListener(al);
        TransactionHelper.miActionProperties.addActionListener(al);
        TransactionHelper.miReferenceAssign.addActionListener(al);
        // The help item is registered even though no returned menu contains it.
        TransactionHelper.miHelpActionReference.addActionListener(al);

        // Disabled when the reflective load at the start failed. A click on it, while it was
        // enabled, would still retry the load.
        TransactionHelper.miFileGenerateDocumentation.setEnabled(TransactionHelper.documentor != null);

        // The Edit menu is included only for editable files, so it is absent from read-only menu
        // lists.
        if (!isReadOnly) {
            final EditMenuCreator menuCreator = new EditMenuCreator();
            menuList.add(menuCreator.createEditMenu(null));
        }

        //------------------------------------------------------				
        //		Add Tools Menu
        //-----------------------------------------------------		
        final ToolsMenuCreator toolsMenuCreator = new ToolsMenuCreator(null);
        // The Tools menu is always included and is added before the four menus built here, which
        // fixes the menu order.
        menuList.add(toolsMenuCreator.createToolsMenu());

        menuList.add(menuGlobals);
        menuList.add(menuTransaction);
        menuList.add(menuSequence);
        menuList.add(menuAction);

        // Sets up mnemonics for every returned menu. Each list entry is cast to JComponent, so the
        // Edit and Tools menus must also be JComponents.
        for (final Iterator i = menuList.iterator(); i.hasNext();) {
            MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), (JComponent) i.next());
        }

        return menuList;
    }

    /**
     * This routine assigns the default attributes for a logic server file to a transaction.
     * 
     * @param transaction       the transaction to receive the attributes
     */
    public static void AssignDefaultAttributes(final Transaction transaction) {

        // Description acts as a marker for this whole block. If it exists, none of these ten
        // attributes is added, even if some are missing. CreatedBy and CreationDate take the
        // current user and time when the defaults are added.
        if (null == transaction.getTransactionAttributes().getContextItem("Description")) //$NON-NLS-1$
        {
            transaction.getTransactionAttributes().add(
                    new ContextItem("Description", "Transaction Description", 0.0, 0.0, true, "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            transaction.getTransactionAttributes().add(	new ContextItem("Comments", "User Comments", 0.0, 0.0, //$NON-NLS-1$ //$NON-NLS-2$
                    true, "")); //$NON-NLS-1$
            // The creator is whatever HostConnection reports as the current user when the defaults
            // are applied. CreationDate below uses the current time from LHUtilFunctions.now().
            transaction.getTransactionAttributes().add(
                    new ContextItem("CreatedBy", "Created By", 0.0, 0.0, true, HostConnection.getUserName())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            transaction.getTransactionAttributes().add(
                    new ContextItem("CreationDate", "Creation Date", 0.0, 0.0, true, LHUtilFunctions.now())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            transaction.getTransactionAttributes().add(
                    new ContextItem("Category", "Transaction Category", 0.0, 0.0, true, "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            // New transactions start with Status DEVELOPMENT. LegacyProcessingMode defaults to
            // false, and ThrowOnLinkError defaults to false.
            transaction.getTransactionAttributes().add(
                    new ContextItem("Status", "Deployment Status", 0.0, 0.0, true, "DEVELOPMENT")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            transaction.getTransactionAttributes().add(
                    new ContextItem("LegacyProcessingMode", "Support the pre MII 12.1 Transaction Engine.", 0.0, 0.0,
                            true, Boolean.valueOf(false)));
            // Blank namespaces are appended by default
            transaction.getTransactionAttributes().add(
                    new ContextItem("AutoAppendBlankNamespaces", "AutoAppendBlankNamespaces", 0.0, 0.0, true, //$NON-NLS-1$ //$NON-NLS-2$
                   Boolean.valueOf(true)));
            // ThrowOnLinkError defaults to false and ThrowOnActionError to true.
            transaction.getTransactionAttributes().add(
                    new ContextItem("ThrowOnLinkError", "Throws an exception when a link error occures", 0.0, 0.0, true, //$NON-NLS-1$ //$NON-NLS-2$
                            Boolean.valueOf(false)));
            transaction.getTransactionAttributes().add(
                    new ContextItem("ThrowOnActionError", "Throws an exception when an action error occurs", 0.0, 0.0, true, //$NON-NLS-1$ //$NON-NLS-2$
                            Boolean.valueOf(true)));
        }
        // This is checked on its own, outside the Description block. A transaction that already
        // has Description but lacks FormatXMLOnConversion still gets it, with a default of true.
        if (null == transaction.getTransactionAttributes().getContextItem("FormatXMLOnConversion")) //$NON-NLS-1$
        {
            // Default is to format the XML when assigning.
            transaction.getTransactionAttributes().add(
                    new ContextItem(
                            "FormatXMLOnConversion", //$NON-NLS-1$
                            "By default XML will be formatted when assigned from XML data type to String data type. This behaviour can be changed with this flag.", //$NON-NLS-1$
                            0.0, 0.0, true, Boolean.valueOf(true)));
        }

    }

    /**
     * This routine assigns the generic save attributes for a logic server file to a transaction.
     * 
     * @param transaction       the transaction to receive the attributes
     */
    public static void AssignSaveAttributes(final Transaction transaction) {
        // LastEditedBy serves as the marker. The first save adds both edit attributes, and later
        // saves overwrite their values with the current user and time. The else branch expects
        // LastEditedDate to exist whenever LastEditedBy does, since this method adds them
        // together.
        if (null == transaction.getTransactionAttributes().getContextItem("LastEditedBy")) //$NON-NLS-1$
        {
            transaction.getTransactionAttributes().add(
                    new ContextItem("LastEditedBy", "Last Edited By", 0.0, 0.0, true, HostConnection.getUserName())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            transaction.getTransactionAttributes().add(
                    new ContextItem("LastEditedDate", "Last Edited Date", 0.0, 0.0, true, LHUtilFunctions.now())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        else {
            // Updates the values in place instead of adding new items, so each save leaves exactly
            // one pair of edit attributes.
            transaction.getTransactionAttributes().getContextItem("LastEditedBy").setValue(HostConnection.getUserName()); //$NON-NLS-1$
            transaction.getTransactionAttributes().getContextItem("LastEditedDate").setValue(LHUtilFunctions.now()); //$NON-NLS-1$
        }
    }

    /**
     * Manages the properties tree singleton
     * 
     * @return WorkbenchTree    the shared transaction properties tree
     */
    public static WorkbenchTree getPropertiesTree() {
        // Lazy creation means one TransactionPropertiesTree is built on first request and the same
        // instance is returned afterwards to every caller.
        if (null == TransactionHelper.propertiesTree) {
            TransactionHelper.propertiesTree = new TransactionPropertiesTree();
        }
        return TransactionHelper.propertiesTree;
    }
}
