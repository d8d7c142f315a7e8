/*
 * The workbench's main window, a single instance created when the class loads and set up by
 * initialize(). initialize() reads the login name, loads the template definition on a worker
 * thread, stacks toolbar, browser pane and status bar in a three-row grid, installs the menu bar,
 * shows the frame and starts a daemon keep-alive thread that runs run(). After initialize() the
 * frame listens to FileHolder: a selection change calls displayFile, which swaps title, menu bar,
 * main canvas and action tree to match the file, while allFilesRemoved and a null or unloaded file
 * reset everything through clearFrame. The toolbar, browser pane, status bar and menu are static
 * fields, so the static accessors return null until createLayoutObjects and setMenuBar have run.
 */
package com.sap.xmii.Illuminator.gui.workbench;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.common.SessionPropertyAccess;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchTabbedPane;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchToolBar;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.LeftTabCycleAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.RightTabCycleAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.WorkbenchActionHandler;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.FindInFileBrowserAction;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.MainBrowserPane;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.QueryColumnPickerPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.StartupDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.menus.WorkbenchDefaultMenu;
import com.sap.xmii.Illuminator.gui.workbench.components.menus.WorkbenchFileInfoMenuBar;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.AlertCategory;
import com.sap.xmii.Illuminator.gui.workbench.core.AlertDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.CategoryList;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileHolderListener;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.KPICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.KPIDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDOCategory;
import com.sap.xmii.Illuminator.gui.workbench.core.MDODefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateCategory;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.definitions.ITemplateDefinition;
import com.sap.xmii.Illuminator.gui.workbench.definitions.XmlTemplateDefinition;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.common.ui.AccessibilityUtilities;
import com.sap.xmii.common.ui.GUIUtilities;
import com.sap.xmii.common.ui.MnemonicUtils;
import com.sap.xmii.common.ui.focus.FocusPolicyManager;
import com.sap.xmii.common.ui.focus.FocusUtils;
import com.sap.xmii.common.ui.focus.WorkbenchFocusListenerFactory;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.LayoutStatusBar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * The application's main frame.
 */
public class WorkbenchFrame extends JFrame implements Runnable, IFileHolderListener {

    private static final long serialVersionUID = 1L;
    /**
     * Minimum size width.
     */
    public static final int MIN_WIDTH = 800; // pixels

    /**
     * Minimum size height.
     */
    public static final int MIN_HEIGHT = 600; // pixels

    /**
     * Thread in charge of keeping the session alive.
     */
    private static Thread keepAliveThread;

    /**
     * The main browser frame.
     */
    private static MainBrowserPane mainBrowserFrame;

    /**
     * The toolbar.
     */
    private static WorkbenchToolBar toolbar;

    /**
     * The status bar.
     */
    private static LayoutStatusBar statusBar;

    /**
     * This frame instance.
     */
    private static WorkbenchFrame instance = null;

    /**
     * Representation for the template definition.
     */
    private static ITemplateDefinition templateDefinition = null;

    /**
     * Substituted in initialize when the "IllumLoginName" session property comes back as an empty
     * string.
     */
    private final String UNKNOWN_USER_NAME = "UNKNOWN";

    /**
     * Filled once by initialize from the session property, or with UNKNOWN_USER_NAME when that
     * property is empty.
     */
    private String username;

    /**
     * Static copy of HostConnection's service connection, assigned in initialize before the
     * session property is read with it.
     */
    private static ServiceConnection serviceConnection;

    /**
     * The menu bar last installed by setMenuBar; it is created only when the frame has no
     * WorkbenchFileInfoMenuBar yet, and later calls reuse it and only change the file it serves.
     */
    private static WorkbenchDefaultMenu workbenchMenu = null;

    /**
     * Created once in createLayoutObjects and shared by the three panes passed to
     * setupCycleActions, so every binding dispatches to the same action object on the
     * WorkbenchTabbedPane singleton.
     */
    private AbstractAction leftCycleAction = null;

    /**
     * Right-hand counterpart of leftCycleAction, created and shared the same way.
     */
    private AbstractAction rightCycleAction = null;

    // the singleton is created eagerly when the class is loaded
    static {
        // Runs during class initialization, and the constructor also assigns instance, so by the
        // time any outside caller reaches getInstance the field is already set.
        instance = new WorkbenchFrame();
    }

    /**
     * Singleton for this frame.
     *
     * @return WorkbenchFrame instance.
     */
    public static WorkbenchFrame getInstance() {
        // Double-checked lock on the class object; because the static block has already filled
        // instance, the synchronized branch is only reached if instance were null at this point.
        if (instance == null) {
            synchronized (WorkbenchFrame.class) {
                if (instance == null) {
                    instance = new WorkbenchFrame();
                }
            }
        }
        return instance;
    }


    /**
     * Returns the template definition object
     *
     * @return ITemplateDefinition a template definition
     */
    public static ITemplateDefinition getTemplateDefinition() {
        // Created and loaded on the first call only; every later call returns the same object
        // without reloading the XML.
        if (templateDefinition == null) {
            templateDefinition = new XmlTemplateDefinition();
            templateDefinition.load();
        }
        return templateDefinition;
    }


    /**
     * Singleton Constructor Only!.
     */
    private WorkbenchFrame() {
        // Only publishes this object as the singleton; no components are built here, so the frame
        // stays empty until initialize() runs.
        instance = this;
    }

    /**
     * Initializes the frame.
     */
    public void initialize() {

        // get the host
        serviceConnection = WorkbenchFrame.getServiceConnection();

        // read the login name from the session properties
        username = SessionPropertyAccess.getPropertyValue(serviceConnection, "IllumLoginName");
        // An empty login name is replaced by the UNKNOWN placeholder so the field always holds a
        // non-empty name afterwards.
        if (username.equals("")) {
            username = UNKNOWN_USER_NAME;
        }

        // start a thread to load the template definition
        ThreadCreator initWorker = new ThreadCreator() {

            /**
             * Loads the template definition
             * @return Object
             */
            @Override
            public Object construct() {
                // construct() runs off the event thread; a failure is returned as the result
                // instead of thrown, so finished() can report it.
                try {
                    if (ConsoleLogger.isDebugEnabled())
                        ConsoleLogger.debug("Loading Template Definition File");
                    StartupDialog.getInstance().appendMessage("LOADING_TEMPLATE_DEF");
                    // Calling getTemplateDefinition here makes the XML load happen on this
                    // background thread rather than on the first caller elsewhere.
                    templateDefinition = getTemplateDefinition(); // to create
                } catch (Exception ex) {
                    return ex;
                }
                return null;
            }

            /**
             * Shows an OptionPane based on an exception
             */
            public void finished() {
                // get() yields what construct() returned: null after a successful load, the caught
                // Exception otherwise.
                Object obj = get();
                if (obj != null && obj instanceof Exception) {
                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.this, (Exception) obj);
                }
            }

        };
        // The load runs concurrently with the layout steps below and nothing here waits for it, so
        // the frame can become visible before the template definition is ready.
        initWorker.start();

        if (ConsoleLogger.isDebugEnabled()) {
            ConsoleLogger.debug("Setting Up Workbench Icons and Sizing");
        }
        setIconImage(WorkbenchIcons.WORKBENCH_ICON.getImage());
        // Initial 1024x768 pixels, above the 800x600 floor that ensureMinimumSize enforces on
        // later resizes.
        this.setSize(1024, 768); // give the window size
        // Must come before layoutObjects, which adds the static toolbar, mainBrowserFrame and
        // statusBar fields that this call assigns.
        createLayoutObjects();
        layoutObjects();
        // The null cast selects this class's setMenuBar(AbstractFileInfo) rather than Frame's
        // overload and installs the global menu bar with no file handle.
        setMenuBar((AbstractFileInfo) null);
        // Closing the window does not dispose it; the window listener added in createLayoutObjects
        // calls shutdown(), which leaves exiting to the EXIT action.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        if (ConsoleLogger.isDebugEnabled()) {
            ConsoleLogger.debug("Setting Workbench Title");
        }
        setTitle();
        if (ConsoleLogger.isDebugEnabled()) {
            ConsoleLogger.debug("Adding Listener For File Holder");
        }
        // From here on, selection changes in FileHolder reach currentFileSelectionChanged and
        // therefore displayFile.
        FileHolder.getInstance().addFileListener(this);

        // set host in status bar
        if (ConsoleLogger.isDebugEnabled()) {
            ConsoleLogger.debug("Preparing Status Bar");
        }
        // Shown as host name and port joined by a colon, for example a host "srv" on port 50000
        // shows "srv:50000".
        statusBar.setHost(HostConnection.getHostName() + ":" + HostConnection.getPort());
        if (ConsoleLogger.isDebugEnabled()) {
            ConsoleLogger.debug("Disposing Splash Screen");
        }
        // The splash dialog is disposed before the frame is made visible so the two windows do not
        // overlap.
        StartupDialog.getInstance().dispose();

        if (ConsoleLogger.isDebugEnabled()) {
            ConsoleLogger.debug("Showing Workbench Frame");
        }
        this.setVisible(true);
        this.toFront();
        if (ConsoleLogger.isDebugEnabled()) {
            ConsoleLogger.debug("Checking Orientation Of Components");
        }

        // Applied after the frame is shown so every component already built gets the locale's text
        // orientation.
        GUIUtilities.checkAndApplyOrientation(this, Workbench.getLocalizer()
                .getLocale());
        // Menu 0 of the bar installed by setMenuBar above receives initial focus when it exists.
        JMenu defaultMenu = WorkbenchFrame.getInstance().getJMenuBar().getMenu(0);
        if (defaultMenu != null) {
            defaultMenu.requestFocus();
            defaultMenu.requestFocusInWindow();
        }
        if (ConsoleLogger.isDebugEnabled()) {
            ConsoleLogger.debug("Constructing KeepAlive Thread");
        }
        // The frame itself is the Runnable, so this thread executes run(); as a daemon it does not
        // keep the JVM alive on its own.
        keepAliveThread = new Thread(this, "KeepAlive");
        keepAliveThread.setDaemon(true);
        keepAliveThread.start();
    }

    /**
     * Sets the different components of this frame.
     */
    private void createLayoutObjects() {

        if (ConsoleLogger.isDebugEnabled()) {
            ConsoleLogger.debug("Constructing Workbench Components");
        }

        // status bar
        statusBar = new LayoutStatusBar();
        // toolbar
        toolbar = new WorkbenchToolBar();
        // main browser frame
        mainBrowserFrame = MainBrowserPane.getInstance();


        // Set up the left/right tab/file cycling
        leftCycleAction = new LeftTabCycleAction(WorkbenchTabbedPane.getInstance());
        // Both cycle actions are built once and reused for every pane bound below.
        rightCycleAction = new RightTabCycleAction(WorkbenchTabbedPane.getInstance());
        // Binding the same keys on the browser pane, file browser and action panel lets
        // Ctrl+PageUp/PageDown cycle tabs from any of those areas.
        setupCycleActions(mainBrowserFrame, leftCycleAction, rightCycleAction);
        setupCycleActions(FileBrowser.getInstance(), leftCycleAction, rightCycleAction);
        setupCycleActions(ActionPanel.getInstance(), leftCycleAction, rightCycleAction);

        // Needed because initialize sets DO_NOTHING_ON_CLOSE, so this listener is the only route
        // from the close button to shutdown().
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                shutdown();
            }

            @Override
            public void windowIconified(WindowEvent e) {
                // when iconifying, clean up memory
                SwingUtilities.invokeLater(new Runnable() {

                    // The garbage-collection request is queued onto the event thread after the
                    // frame is minimized instead of running inside the listener callback.
                    public void run() {
                        System.gc();
                    }
                });
            }
        });

        // Each resize re-checks the size floor, so dragging the frame below 800x600 snaps it back.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                ensureMinimumSize();
            }
        });
    }

    /**
     * Lays out each component on the frame container.
     */
    private void layoutObjects() {
        if (ConsoleLogger.isDebugEnabled()) {
            ConsoleLogger.debug("Laying Out Workbench Components");
        }
        // One column with three rows: toolbar (row 0), main browser pane (row 1) and status bar
        // (row 2).
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // toolbar
        constraints.gridy = 0;
        // weighty keeps its default of 0 here, so the toolbar stretches only horizontally.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(toolbar, constraints);

        // main browser frame (main content)
        constraints.gridy++;
        constraints.weightx = 1;
        // The browser pane is the only row with weighty 1, so it receives all extra vertical space
        // when the frame grows.
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(mainBrowserFrame, constraints);

        // status bar
        constraints.gridy++;
        constraints.weightx = 1;
        // Reset to 0 because the same constraints object is reused; leaving it at 1 would give the
        // status bar a share of the extra height.
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(statusBar, constraints);

    }

    /**
     * Shuts down the workbench when the form close button is clicked.
     */
    public void shutdown() {
        // WorkbenchActionHandler runs the EXIT action on every open file.
        WorkbenchActionHandler.doAction(FileHolder.getInstance().getAllFiles(), WorkbenchActionHandler.EXIT);
    }

    /**
     * Sets the text for the ticker (single message) of the status bar.
     *
     * @param text the text.
     */
    public static void setStatusText(String text) {
        // statusBar is null until createLayoutObjects has run, so this must be called only after
        // initialize.
        statusBar.setSingleMessage(text);
    }

    /**
     * Gets the status bar.
     *
     * @return LayoutStatusBar the status bar.
     */
    public static LayoutStatusBar getStatusBar() {
        // Returns the static status bar; null before initialize has built it.
        return statusBar;
    }

    /**
     * Returns the desktop pane.
     *
     * @return MainBrowserPane
     */
    public MainBrowserPane getDesktopPane() {
        // Returns the static pane taken from MainBrowserPane.getInstance() in createLayoutObjects.
        return mainBrowserFrame;
    }

    /**
     * Sets the menu bar to use based on the <code>AbstractFileInfo</code>
     * object passed in. If <code>file</code> is null the menu bar to use will
     * be the global menu bar.
     *
     * @param file the file whose menubar should be set <code>null</code> for global
     *             menubar.
     */
    public void setMenuBar(AbstractFileInfo file) {
        if (ConsoleLogger.isDebugEnabled()) {
            ConsoleLogger.debug("Setting Menu Bar for " + file);
        }
        // A null menu also fails the instanceof test, so the first call creates the
        // WorkbenchFileInfoMenuBar and later calls reuse it.
        JMenuBar menu = getJMenuBar();
        if (menu == null || !(menu instanceof WorkbenchFileInfoMenuBar)) {
            workbenchMenu = new WorkbenchFileInfoMenuBar(this);
            setJMenuBar(workbenchMenu);
        }
        ((WorkbenchFileInfoMenuBar) workbenchMenu).setHandle(file);

        // Mnemonics, focus setup and UI refresh are redone on every call, since setHandle may
        // change the menus' contents.
        MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), workbenchMenu);
        FocusUtils.setupFocusables(workbenchMenu);
        SwingUtilities.updateComponentTreeUI(workbenchMenu);

        // Walks every top-level menu so each can be opened from the keyboard once it has focus.
        int menuCount = workbenchMenu.getMenuCount();
        for (int i = 0; i < menuCount; i++) {
            final JMenu iter = workbenchMenu.getMenu(i);
            final KeyListener[] current = iter.getKeyListeners();
            // A listener is added only to menus with no key listener yet, so repeated setMenuBar
            // calls do not stack duplicate listeners on the same JMenu.
            if (current == null || current.length == 0) {
                iter.addKeyListener(new KeyListener() {

                    public void keyPressed(KeyEvent evt) {
                        int keyCode = evt.getKeyCode();
                        switch (keyCode) {
                            case KeyEvent.VK_SPACE:
                            case KeyEvent.VK_ENTER:
                                // Space or Enter opens the focused menu; doClick(300) shows it
                                // pressed for 300 ms before firing.
                                iter.doClick(300);
                                break;
                            default:
                                // ignore
                        }

                    }

                    public void keyReleased(KeyEvent e) {
                        // do nothing

                    }

                    public void keyTyped(KeyEvent e) {
                        // do nothing

                    }
                });
            }
        }

        // Finishes by moving focus to the menu bar and then to its File menu.
        workbenchMenu.setFocusable(true);
        workbenchMenu.requestFocusInWindow();
        workbenchMenu.getMenuFile().requestFocusInWindow();
    }

    /**
     * Internal method used to ensure the frame size does not get smaller than
     * the specified dimensions {@link #MIN_WIDTH MIN_WIDTH} x
     * {@link #MIN_HEIGHT MIN_HEIGHT} after resizing.
     */
    private void ensureMinimumSize() {

        // Clamps each side separately, for example 700x900 becomes 800x900 and 1024x500 becomes
        // 1024x600.
        Dimension d = getSize();
        int xPos = d.width < MIN_WIDTH ? MIN_WIDTH : d.width;
        int yPos = d.height < MIN_HEIGHT ? MIN_HEIGHT : d.height;

        // setSize is called only when a side changed, because setSize fires componentResized again
        // and would otherwise recurse without end.
        if ((xPos != d.width) || (yPos != d.height)) {
            setSize(xPos, yPos);
        }
    }

    /**
     * Sets the base title of the application.
     */
    public void setTitle() {
        // A null title produces just the base title.
        setTitle(null);
    }

    /**
     * Sets the specified title.
     *
     * @param title the new title
     */
    public void setTitle(String title) {
        // Base title is the host name, " - ", then the localized workbench label; a non-null title
        // is appended after another " - ", as displayFile does with "classType - displayName".
        String titleString = HostConnection.getHostName()
                + " - " + Workbench.getLocalizer().getLabel(
                "XTIT_WORKBENCH_TITLE");
        if (title == null) {
            // super.setTitle is skipped when the title is already the same, avoiding a needless
            // update of the window title.
            if (!getTitle().equals(titleString))
                super.setTitle(titleString);
        } else {
            String targetTitleString = titleString + " - " + title;
            if (!getTitle().equals(targetTitleString))
                super.setTitle(targetTitleString);
        }
    }

    /**
     * Returns the toolbar.
     *
     * @return JToolBar
     */
    public static JToolBar getToolBar() {
        // Returns the static toolbar; null before initialize.
        return toolbar;
    }

    /**
     * Binds Ctrl+PageUp and Ctrl+PageDown on the component to the left and
     * right cycle actions.
     * @param component the component to bind the keys on
     * @param leftCycleAction action for cycling to the left
     * @param rightCycleAction action for cycling to the right
     */
    public void setupCycleActions(final JComponent component, AbstractAction leftCycleAction, AbstractAction rightCycleAction) {
        // Both the window-wide and ancestor-of-focus input maps get the keystroke, so it reaches
        // the action whether focus is inside this component or elsewhere in the window; the
        // parameters shadow the fields of the same names.
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_MASK), "cycleTabLeft");
        component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_MASK), "cycleTabLeft");
        // The string key links the input-map entry to the action-map entry; the two must match
        // exactly.
        component.getActionMap().put("cycleTabLeft", leftCycleAction);
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_MASK), "cycleTabRight");
        component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_MASK), "cycleTabRight");
        component.getActionMap().put("cycleTabRight", rightCycleAction);
    }

    /**
     * Displays an instance of this particular file.
     *
     * @param file the file to be displayed
     */
    private void displayFile(final AbstractFileInfo file) {
        // Runs on each FileHolder selection change; a non-null loaded file is shown, anything else
        // resets the frame through clearFrame.
        if (ConsoleLogger.isDebugEnabled()) {
            ConsoleLogger.debug("Displaying File " + file);
        }
        GUIUtilities.checkAndApplyOrientation(this, Workbench.getLocalizer().getLocale());
        // The hourglass is turned off in the finally block, so it is cleared even when showing the
        // file throws.
        GUIUtils.turnOnHourglassForFrame(this);
        // start time for the debug log below

        long iStart = System.currentTimeMillis();
        // Focus owner before the swap, used in the finally block to restore focus.
        Component originalFocusTarget = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

        Component newFocusTarget = null;

        final ActionPanel actionPanel = ActionPanel.getInstance();
        final WorkbenchTabbedPane workbenchTabbedPane = WorkbenchTabbedPane.getInstance();

        try {
            if (file != null) {
                if (file.isLoaded()) {
                    // The tabbed pane starts listening to this file's changes, and hasChangeFired
                    // refreshes its change marker immediately for the newly shown file.
                    file.addHasChangesListener(workbenchTabbedPane);
                    workbenchTabbedPane.hasChangeFired(file);
                    // Example result: "host - workbench label - classType - displayName".
                    setTitle(file.getClassType() + " - " + file.getDisplayName());
                    JComponent filePanel = file.getFilePanel();
                    // Switches the shared menu bar's handle to this file before the panel replaces
                    // the main canvas.
                    setMenuBar(file);
                    if (FocusPolicyManager.isAccessibleMode()) {
                        AccessibilityUtilities.setupTutorMessages(Workbench.getLocalizer(), filePanel);
                    }
                    // The file's focusable component gets a focus listener and becomes the
                    // fallback focus target in the finally block.
                    JComponent newFocusableComponent = file.getFocusableComponent();
                    if (newFocusableComponent != null) {
                        newFocusableComponent.addFocusListener(WorkbenchFocusListenerFactory.createListener(newFocusableComponent));
                    }
                    newFocusTarget = newFocusableComponent;
                    MainBrowserPane.getInstance().setMainCanvas(filePanel, newFocusableComponent, false);
                    actionPanel.setActionCanvas(file);
                    WorkbenchTabbedPane.getInstance().changeFileSelection(file);
                    // Template files restore the last selected tree path, or select row 0 when
                    // none was saved.
                    if (file instanceof TemplateInfo) {
                        TreePath lastPath = ((TemplateInfo) file).getLastSelectedTreePath();
                        if (lastPath != null)
                            actionPanel.getActionTree().setSelectionPath(lastPath);
                        else
                            actionPanel.getActionTree().setSelectionRow(0);

                        // If the tree's selected node belongs to another file, the first category
                        // of this file is used instead.
                        TemplateCategory selectedCategory = (TemplateCategory) ActionPanel.getActionTree().getSelectedTreeNodeValue();

                        if (!selectedCategory.getParentFile().equals(file)) {
                            selectedCategory = (TemplateCategory) file.getProperties().get(0);
                        }

                        // The file's properties are a CategoryList; indexOf returns -1 when there
                        // is no "Data Mapping" category, and then the column picker step is
                        // skipped.
                        CategoryList categories = (CategoryList) file.getProperties();
                        ICategory currCategory = categories.getCategory("Data Mapping");
                        int index = categories.indexOf(currCategory);
                        if (index != -1) {
                            TemplateCategory dataMappingCategory = (TemplateCategory) file.getProperties().get(index);
                            QueryColumnPickerPanel columnPickerPanel = new QueryColumnPickerPanel();
                            columnPickerPanel.populate(dataMappingCategory, file);
                        }
                        // The action tree finally shows the chosen category's contents.
                        ActionPanel.getActionTree().handleCategorySelection(selectedCategory);
                    } else if (file.getType() == IFileInfo.TRANSACTION_TYPE) {

                    } else if (file.getType() == IFileInfo.MDO_PERSISTENT_DEFINITION_TYPE ||
                            file.getType() == IFileInfo.MDO_ONDEMAND_DEFINITION_TYPE ||
                            file.getType() == IFileInfo.MDO_JOINED_DEFINITION_TYPE) {
                        // The three MDO definition types share the same restore-path-or-row-0
                        // pattern as templates, without the Data Mapping step.
                        TreePath lastPath = ((MDODefinitionInfo) file).getLastSelectedTreePath();
                        if (lastPath != null)
                            actionPanel.getActionTree().setSelectionPath(lastPath);
                        else
                            actionPanel.getActionTree().setSelectionRow(0);

                        MDOCategory selectedCategory = (MDOCategory) ActionPanel.getActionTree().getSelectedTreeNodeValue();

                        if (!selectedCategory.getParentFile().equals(file)) {
                            selectedCategory = (MDOCategory) file.getProperties().get(0);
                        }
                        ActionPanel.getActionTree().handleCategorySelection(selectedCategory);
                    } else if (file.getType() == IFileInfo.KPI_BASE_DEFINITION_TYPE
                            || file.getType() == IFileInfo.KPI_COMPOSITE_DEFINITION_TYPE) {
                        // Base and composite KPI definitions follow the same selection pattern
                        // using KPICategory.
                        TreePath lastPath = ((KPIDefinitionInfo) file).getLastSelectedTreePath();
                        if (lastPath != null)
                            actionPanel.getActionTree().setSelectionPath(lastPath);
                        else
                            actionPanel.getActionTree().setSelectionRow(0);

                        KPICategory selectedCategory = (KPICategory) ActionPanel.getActionTree().getSelectedTreeNodeValue();

                        if (!selectedCategory.getParentFile().equals(file)) {
                            selectedCategory = (KPICategory) file.getProperties().get(0);
                        }
                        ActionPanel.getActionTree().handleCategorySelection(selectedCategory);
                    } else if (file.getType() == IFileInfo.ALERT_DEFINITION_TYPE) {
                        // Alert definitions follow the same selection pattern using AlertCategory.
                        TreePath lastPath = ((AlertDefinitionInfo) file).getLastSelectedTreePath();
                        if (lastPath != null)
                            actionPanel.getActionTree().setSelectionPath(lastPath);
                        else
                            actionPanel.getActionTree().setSelectionRow(0);

                        AlertCategory selectedCategory = (AlertCategory) ActionPanel.getActionTree().getSelectedTreeNodeValue();

                        if (!selectedCategory.getParentFile().equals(file)) {
                            selectedCategory = (AlertCategory) file.getProperties().get(0);
                        }
                        ActionPanel.getActionTree().handleCategorySelection(selectedCategory);
                    } else {
                        // For every other file type, a read-only file gets its panel disabled,
                        // except the file named "jobsconfig.xml", which stays enabled even when
                        // read-only.
                        if (file.isReadOnly() && !file.getName().equals("jobsconfig.xml")) {
                            file.setFilePanelEnabled(false);
                        }
                        // A non-empty lock owner shows a message made of the localized
                        // "FILE_LOCKED" text and that user name.
                        if (!StringUtil.isNullOrEmpty(file.getLockedUsername())) {
                            WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("FILE_LOCKED") + " " + file.getLockedUsername());
                        }
                    }

                    // Controlled by setFileTreeSyncState; while true, each displayed file is
                    // located and highlighted in the file browser.
                    if (fileTreeSync) {
                        FindInFileBrowserAction.syncFileToFileTree(file); // Locate file and highlight file
                    }
                } else {
                    clearFrame();
                }
            } else {
                clearFrame();
            }
        } catch (Throwable t) {
            // Any Throwable, including Errors, is shown in a dialog and logged to the status bar,
            // and the finally block still runs.
            WorkbenchOptionPane.showErrorDialog(this, t);
            statusBar.appendText("Display Exception", t);
        } finally {
            GUIUtils.turnOffHourglassForFrame(this);
            // check to see if we need to restore the focus.:
            boolean focusAssigned = false;
            // Focus restoration order: the current owner is kept if it is visible inside this
            // frame, the original owner is then re-requested if it qualifies, and later requests
            // win.
            Component currentFocusTarget = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

            if (currentFocusTarget != null && currentFocusTarget.isVisible()
                    && WorkbenchFrame.this.isAncestorOf(currentFocusTarget)) {
                currentFocusTarget.requestFocus();
                focusAssigned = true;
            }

            if (originalFocusTarget != null && originalFocusTarget.isVisible()
                    && WorkbenchFrame.this.isAncestorOf(originalFocusTarget)) {
                originalFocusTarget.requestFocus();
                focusAssigned = true;
            }

            // The file's focusable component is used only when neither earlier owner qualified and
            // it is focusable, visible and inside this frame.
            if (!focusAssigned && newFocusTarget != null
                    && (newFocusTarget.isFocusable())
                    && newFocusTarget.isVisible()
                    && this.isAncestorOf(newFocusTarget)) {
                newFocusTarget.requestFocus();
                focusAssigned = true;
            }

            if (!focusAssigned) {
                // Last fallback when no candidate qualified.
                WorkbenchTabbedPane.getInstance().requestFocus();
            }

            GUIUtilities.checkAndApplyOrientation(this, Workbench.getLocalizer()
                    .getLocale());
            long fini = System.currentTimeMillis();
            // Logs the elapsed milliseconds since iStart.
            ConsoleLogger.debug("DisplayFrame took " + (fini - iStart));
        }
    }

    /**
     * Calls various methods to clear the frame of any visible files
     */
    private void clearFrame() {
        // Mirrors displayFile for the no-file state: base title, global menu bar, empty panel, no
        // action canvas, no tab selection, cleared tree and empty status message.
        setTitle();
        setMenuBar((AbstractFileInfo) null);
        MainBrowserPane.getInstance().setMainCanvas(WorkbenchUtils.emptyPanel,
                null, false);
        ActionPanel.getInstance().setActionCanvas(null);
        WorkbenchTabbedPane.getInstance().changeFileSelection(null);
        ActionPanel.getActionTree().clear();
        getStatusBar().setSingleMessage("");
    }

    /**
     * Set by stop() and read by run(); both are synchronized on this frame, so the flag is always
     * accessed under its monitor.
     */
    boolean shutdown = false;
    /**
     * 900000 ms, the keep-alive period.
     */
    static final long sleepTime = 900000; // 15 minutes
    /**
     * Static, default true; read by displayFile and changed through setFileTreeSyncState.
     */
    private static boolean fileTreeSync = true;

    /**
     * shuts down keepalive thread
     */
    @SuppressWarnings("unused")
    public synchronized void stop() {
        // notify() wakes run() out of its wait; both methods hold this frame's monitor, so the
        // waiting keep-alive thread receives it.
        shutdown = true;
        notify();

    }

    /**
     * The execute method.
     * @see java.lang.Runnable
     */
    @Override
    public synchronized void run() {
        // The loop ends only when shutdown is true; interrupts do not end it.
        while (!shutdown) {
            try {
                long now = System.currentTimeMillis();
                // Aligns wake-ups to wall-clock multiples of 15 minutes, for example now % 900000
                // = 300000 gives a 600000 ms wait; the delay always lies between 1 and 900000.
                long delay = (sleepTime) - (now % sleepTime);
                if (delay > 0) {
                    /*
                     * stop() wakes this wait up; if shut down woke up the
                     * thread, no need to contact the service again.
                     */
                    this.wait(delay);
                }

                // Re-checked because both the timeout and stop()'s notify end the wait, and after
                // stop() the session is not checked again.
                if (!shutdown) {
                    final boolean goodSession;
                    if (ConsoleLogger.isDebugEnabled()) {
                        ConsoleLogger.debug("KeepAlive Request Firing");
                    }

                    // Stays false when checkSession throws, so a failed check is handled like an
                    // expired session.
                    boolean s = false;
                    try {
                        s = ClientCatalogUtilities.checkSession();
                    } catch (Throwable e) {
                        ConsoleLogger.error("Could not check status, exception occured: ", e);
                    }
                    goodSession = s;
                    if (!goodSession) {
                        if (ConsoleLogger.isDebugEnabled()) {
                            ConsoleLogger.warn("KeepAlive Request FAILED");
                        }
                        final String msg = Workbench.getLocalizer()
                                .getError("WORKBENCH_SESSION_EXPIRED");
                        ConsoleLogger.warn(msg);

                        // relogin is queued on the event thread with this frame as argument; this
                        // thread does not wait for it, so the next debug line is logged before the
                        // relogin happens.
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                System.gc();
                                HostConnection.relogin(WorkbenchFrame
                                        .getInstance());
                            }
                        });
                        ConsoleLogger.debug("Logged back in.");
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt is logged and the loop continues to the next period.
                ConsoleLogger.error("Keep Alive Task has been interrupted");
                ConsoleLogger.logStackTrace(e);
                continue;
            }
        }
        // Reached only after stop() has set shutdown.
        ConsoleLogger.error("Keep Alive Task has been stopped");
    }

    /**
     * Does nothing.
     *
     * @see com.sap.xmii.Illuminator.gui.workbench.core.IFileHolderListener#fileContentsChanged()
     */
    public void fileContentsChanged() {
    }

    /**
     * Does nothing.
     *
     * @see com.sap.xmii.Illuminator.gui.workbench.core.IFileHolderListener#fileAdded(com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo)
     */
    public void fileAdded(AbstractFileInfo file) {
    }

    /**
     * Does nothing.
     *
     * @see com.sap.xmii.Illuminator.gui.workbench.core.IFileHolderListener#fileRemoved(int)
     */
    public void fileRemoved(int index) {
    }

    /**
     * Does nothing.
     *
     * @see com.sap.xmii.Illuminator.gui.workbench.core.IFileHolderListener#filesRemoved(int[])
     */
    public void filesRemoved(int[] removedIndices) {
    }


    /**
     * Notifies the Workbench Frame that a file is to be displayed
     *
     * @see com.sap.xmii.Illuminator.gui.workbench.core.IFileHolderListener#currentFileSelectionChanged(com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo)
     */
    public void currentFileSelectionChanged(AbstractFileInfo selection) {
        // Every selection change, including a null selection, goes through displayFile.
        displayFile(selection);
    }

    /**
     * Notifies the frame if all files have been removed.
     *
     * @see com.sap.xmii.Illuminator.gui.workbench.core.IFileHolderListener#allFilesRemoved()
     */
    public void allFilesRemoved() {
        // Resets title, menu, canvas, tree and status text once no files remain.
        clearFrame();
    }

    public static ServiceConnection getServiceConnection() {
        // Delegates to HostConnection on every call rather than returning the static field.
        return HostConnection.getServiceConnection();
    }

    /**
     * Does nothing.
     *
     * @see com.sap.xmii.Illuminator.gui.workbench.core.IFileHolderListener#filesRenamed(int[])
     */
    public void filesRenamed(int[] indices) {
    }

    public void setFileTreeSyncState(boolean state) {
        // Static, so the setting affects every later displayFile call.
        fileTreeSync = state;

    }

    public boolean getFileTreeSyncState() {
        // Returns the static flag read by displayFile.
        return fileTreeSync;
    }


}
