/*
 * Turns an integer action code into a concrete workbench action and runs it. The two short
 * overloads take the workbench frame singleton as parent window, turn threading on, and delegate
 * to the four-argument doAction. That method builds the action in a switch and gives it its
 * handles: either those the caller passed, or the open files from FileHolder for close-all,
 * close-others, save-all and exit. It then sets the threading flag, the parent window and the file
 * browser's current selection path, and calls execute. Anything thrown along the way is caught,
 * logged, shown in the status bar and returned as a failed ResultHandler. All three overloads are
 * static synchronized methods on the same class lock, so dispatch calls run one at a time.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.BlowoutAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.BrowseToPathAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.CloseAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.CloseOthersAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.ContentManagementAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.CopyLinkAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.CreateFolderAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.CreateProjectAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.DeleteAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.EditorPageGeneratorAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.ExitAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.ExportAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.FindAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.FindInFileBrowserAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.FindNextAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.IWorkbenchAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.ImportAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.IndexingAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.LoadAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.LocalizationNewAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.MoveFolderAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.NewAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.RefreshAllAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.RefreshClassAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.RefreshFolderAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.ReloginAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.RenameAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.ResourceBundleSortKeysAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.SaveAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.SaveAsAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.TestAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.TextSearchAction;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.gui.workbench.utils.ResultHandler;

import java.awt.Component;
import java.util.Collection;
import java.util.HashSet;

/**
 * Provides a uniform way of handling the action events in the workbench.
 */
public class WorkbenchActionHandler {
    /*
     * Integer type constants for each of the actions supported.
     */
    public static final int LOAD = 0;
    /**
     * The codes are not contiguous: nothing uses 17 to 50, 59 or 69. A few declared codes,
     * CHECKSAVEALL, SYNC_TO_VERSION and PREVIEW, have no case in doAction, so they reach the
     * default branch and only log a warning.
     */
    public static final int SAVE = 1;
    public static final int SAVEAS = 2;
    public static final int TEST = 3;
    public static final int CLOSE = 4;
    public static final int DELETE = 5;
    public static final int NEW = 6;
    public static final int CLOSEALL = 7;
    public static final int CLOSEOTHERS = 8;
    public static final int SAVEALL = 9;
    public static final int FINDFILE = 10;
    public static final int CHECKSAVEALL = 11;
    public static final int FINDNEXT = 12;
    public static final int IMPORTLOCAL = 13;
    public static final int EXPORTLOCAL = 14;
    public static final int RENAME = 15;
    public static final int EXIT = 16;
    /**
     * The refresh codes start a second numbering block at 51. Their actions get no handles from
     * doAction, only the common settings applied after the switch.
     */
    public static final int REFRESH_TYPE = 51;
    public static final int REFRESH_ALL = 52;
    public static final int NEW_TEMPLATE = 53;
    public static final int NEW_TRANSACTION = 54;
    public static final int NEW_ANIM = 55;
    public static final int NEW_FILE = 56;
    public static final int CREATE_FOLDER = 57;
    public static final int CREATE_PROJECT = 58;
    public static final int REFRESH_FOLDER = 60;
    public static final int MOVE_FOLDER = 61;
    public static final int BLOWOUT = 62;
    public static final int RELOGIN = 63;
    public static final int COPY_LINK = 64;
    public static final int FIND_IN_FILE_BROWSER = 65;
    public static final int BROWSE_TO_ITEM = 66;
    public static final int TEXT_SEARCH = 67;
    public static final int CREATE_NEW_RESOURCE = 68;
    public static final int SORT_KEYS = 70;
    public static final int SYNC_TO_VERSION = 71;
    public static final int SYNC = 72;
    public static final int CHECKOUT = 73;
    public static final int VERSION_HISTORY = 74;
    /**
     * Codes 72 to 87 are passed unchanged into the ContentManagementAction constructor, so
     * changing one of these numbers also changes the value that class receives.
     */
    public static final int DELETE_FROM_SOURCE_CONTROL = 75;
    public static final int SHARE = 76;
    public static final int LOGIN = 77;
    public static final int CREATE_ACTIVITY = 78;
    public static final int SHOW_OPEN_ACTIVITIES = 79;
    public static final int ACTIVATION_VIEW = 80;
    public static final int NEW_SHARED_PROJECT = 81;
    public static final int PREVIEW = 82;
    public static final int REVERT = 83;
    public static final int IMPORT_PROJECTS = 84;
    public static final int UNSHARE = 85;
    public static final int LOGOUT = 86;
    public static final int ACTIVATION_REQUESTS = 87;
    /**
     * These editor codes map to EditorPageGeneratorAction selectors that do not follow the
     * constant order. DYNAMIC_PAGE_GENERATOR is 0, LINK_EDITOR 1, NAVIGATION_EDITOR 2,
     * SHARED_MEMORY 3, PROJECT_NAVIGATION_EDITOR 4 and SCHEDULE_VIEWER 5.
     */
    public static final int DYNAMIC_PAGE_GENERATOR = 88;
    public static final int LINK_EDITOR = 89;
    public static final int NAVIGATION_EDITOR = 90;
    public static final int SHARED_MEMORY = 91;
    public static final int NEW_PERSISTENT_MDO = 92;
    public static final int INDEXING = 93;
    public static final int NEW_ONDEMAND_MDO = 94;
    public static final int PROJECT_NAVIGATION_EDITOR = 95;
    public static final int SCHEDULE_VIEWER = 96;
    public static final int NEW_BASE_KPI = 97;
    public static final int NEW_COMPOSITE_KPI = 98;
    public static final int NEW_JOINED_MDO = 99;
    public static final int NEW_ALERT = 100;
    public static final int VALUE_HELP = 101;

    /**
     * Performs the given action on the given handles, using the workbench frame as parent window.
     *
     * @param handleArray Target handles
     * @param type        action Type
     * @return the result of the action
     */
    public static synchronized ResultHandler doAction(final WorkbenchHandle[] handleArray, final int type) {
        // The array is passed through as given, so a null array reaches setWorkHandles in most
        // cases. For DELETE it triggers a NullPointerException, which comes back as a failed
        // result.
        return doAction(WorkbenchFrame.getInstance(), handleArray, type, true);
    }

    /**
     * Performs the given action on the given handle, using the workbench frame as parent window.
     *
     * @param handle Target handle
     * @param type   action Type
     * @return the result of the action
     */
    public static synchronized ResultHandler doAction(final WorkbenchHandle handle, final int type) {
        // A null handle becomes the one-element array [null], not an empty array. DELETE's
        // fallback to the current file therefore does not apply on this path.
        return doAction(WorkbenchFrame.getInstance(), new WorkbenchHandle[]{handle}, type, true);
    }

    /**
     * Creates the workbench action for the given type and executes it.
     * Unknown types are logged and yield a successful result.
     */
    public static synchronized ResultHandler doAction(final Component parentWindow, WorkbenchHandle[] handleArray, final int type, final boolean threadFlag) {
        // The result starts as success and is replaced only in the catch block. An action that
        // runs without throwing always reports success, whatever execute did.
        ResultHandler result = new ResultHandler(true);
        try {
            // The action stays null when no case matches the code; the check after the switch
            // relies on that.
            IWorkbenchAction wAction = null;
            switch (type) {
                case LOAD:
                    // Most file-level actions receive the caller's handles unchanged, with no
                    // check for null or empty.
                    wAction = new LoadAction();
                    wAction.setWorkHandles(handleArray);
                    break;
                case REFRESH_TYPE:
                    wAction = new RefreshClassAction();
                    break;
                case REFRESH_ALL:
                    wAction = new RefreshAllAction();
                    break;
                case REFRESH_FOLDER:
                    wAction = new RefreshFolderAction();
                    break;
                case BLOWOUT:
                    wAction = new BlowoutAction();
                    wAction.setWorkHandles(handleArray);
                    break;
                case SAVE:
                    wAction = new SaveAction();
                    wAction.setWorkHandles(handleArray);
                    break;
                case SAVEAS:
                    wAction = new SaveAsAction();
                    wAction.setWorkHandles(handleArray);
                    break;
                case TEST:
                    wAction = new TestAction();
                    wAction.setWorkHandles(handleArray);
                    break;
                case CLOSE:
                    wAction = new CloseAction();
                    wAction.setWorkHandles(handleArray);
                    break;
                case DELETE:
                    wAction = new DeleteAction();
                    // If the caller passes no handles, DELETE acts on FileHolder's current file. A
                    // null array fails on the length check and is reported as a failed result.
                    if (handleArray.length == 0) {
                        handleArray = new WorkbenchHandle[]{FileHolder.getInstance().getCurrentFile()};
                    }
                    wAction.setWorkHandles(handleArray);
                    break;
                case NEW:
                    wAction = new NewAction();
                    // NEW tolerates a null or empty array and then leaves the action without
                    // handles.
                    if (handleArray != null && handleArray.length > 0) {
                        wAction.setWorkHandles(handleArray);
                    }
                    break;
                case CLOSEALL:
                    wAction = new CloseAction();
                    // CLOSEALL reuses CloseAction and ignores handleArray, taking every open file
                    // from FileHolder instead. AbstractFileInfo[] is accepted here as a
                    // WorkbenchHandle[].
                    wAction.setWorkHandles(FileHolder.getInstance().getAllFiles());
                    break;
                case CLOSEOTHERS:
                    // The hash set keeps one entry per equal file. The array handed on follows
                    // HashSet iteration order, not the order of the open files. Example: with A, B
                    // and C open and B current, the action receives A and C in either order.
                    Collection<AbstractFileInfo> cToBeClosedSet = new HashSet<AbstractFileInfo>();
                    AbstractFileInfo[] fileList = FileHolder.getInstance().getAllFiles();
                    AbstractFileInfo currentFile = FileHolder.getInstance().getCurrentFile();
                    for (int i = 0, n = fileList.length; i < n; i++) {
                        // Files are compared to the current one with equals, so a file equal to
                        // the current file is also kept open.
                        if (!fileList[i].equals(currentFile)) {
                            cToBeClosedSet.add(fileList[i]);
                        }
                    }
                    wAction = new CloseOthersAction();
                    wAction.setWorkHandles(cToBeClosedSet.toArray(new WorkbenchHandle[cToBeClosedSet.size()]));
                    break;
                case SAVEALL:
                    // SAVEALL is a plain SaveAction with every open file from FileHolder as
                    // handles.
                    wAction = new SaveAction();
                    wAction.setWorkHandles(FileHolder.getInstance().getAllFiles());
                    break;
                case FINDFILE:
                    wAction = new FindAction();
                    wAction.setWorkHandles(handleArray);
                    break;
                case FINDNEXT:
                    // FindNextAction gets no handles and works only from the settings applied
                    // after the switch.
                    wAction = new FindNextAction();
                    break;
                case IMPORTLOCAL:
                    wAction = new ImportAction();
                    break;
                case EXPORTLOCAL:
                    wAction = new ExportAction();
                    wAction.setWorkHandles(handleArray);
                    break;
                case RENAME:
                    wAction = new RenameAction();
                    wAction.setWorkHandles(handleArray);
                    break;
                case EXIT:
                    wAction = new ExitAction();
                    // Exit receives all open files, so the action can deal with each one before
                    // the workbench closes.
                    wAction.setWorkHandles(FileHolder.getInstance().getAllFiles());
                    break;
                case NEW_TEMPLATE:
                    // NEW_TEMPLATE uses the no-argument NewAction, while the cases below pass a
                    // type name string.
                    wAction = new NewAction();
                    break;
                case NEW_TRANSACTION:
                    // These type names are fixed literals, unlike the localized labels used for
                    // the MDO, KPI and alert types further down.
                    wAction = new NewAction("Transaction");
                    break;
                case NEW_ANIM:
                    wAction = new NewAction("Animated Object");
                    break;
                case NEW_FILE:
                    wAction = new NewAction("Content");
                    break;
                case CREATE_FOLDER:
                    wAction = new CreateFolderAction();
                    if (handleArray != null && handleArray.length > 0) {
                        // Only the first handle is used, through setWorkHandle; any further
                        // handles are ignored, and with none the action has no target handle.
                        wAction.setWorkHandle(handleArray[0]);
                    }
                    break;
                case CREATE_PROJECT:
                    wAction = new CreateProjectAction();
                    break;
                case MOVE_FOLDER:
                    wAction = new MoveFolderAction();
                    wAction.setWorkHandles(handleArray);
                    break;
                case RELOGIN:
                    wAction = new ReloginAction();
                    break;
                case COPY_LINK:
                    wAction = new CopyLinkAction();
                    wAction.setWorkHandles(handleArray);
                    break;
                case FIND_IN_FILE_BROWSER:
                    wAction = new FindInFileBrowserAction();
                    wAction.setWorkHandles(handleArray);
                    break;
                case BROWSE_TO_ITEM:
                    wAction = new BrowseToPathAction();
                    wAction.setWorkHandles(handleArray);
                    break;
                case TEXT_SEARCH:
                    wAction = new TextSearchAction();
                    wAction.setWorkHandles(handleArray);
                    break;
                case CREATE_NEW_RESOURCE:
                    wAction = new LocalizationNewAction("Content");
                    wAction.setWorkHandles(handleArray);
                    break;
                case SORT_KEYS:
                    wAction = new ResourceBundleSortKeysAction();
                    wAction.setWorkHandles(handleArray);
                    break;
                case SYNC:
                    // The action code itself selects the content-management operation, so each of
                    // these cases differs only in the value passed to the constructor.
                    wAction = new ContentManagementAction(SYNC);
                    wAction.setWorkHandles(handleArray);
                    break;
                case CHECKOUT:
                    wAction = new ContentManagementAction(CHECKOUT);
                    wAction.setWorkHandles(handleArray);
                    break;
                case VERSION_HISTORY:
                    wAction = new ContentManagementAction(VERSION_HISTORY);
                    wAction.setWorkHandles(handleArray);
                    break;
                case DELETE_FROM_SOURCE_CONTROL:
                    wAction = new ContentManagementAction(DELETE_FROM_SOURCE_CONTROL);
                    wAction.setWorkHandles(handleArray);
                    break;
                case SHARE:
                    wAction = new ContentManagementAction(SHARE);
                    wAction.setWorkHandles(handleArray);
                    break;
                case LOGIN:
                    wAction = new ContentManagementAction(LOGIN);
                    wAction.setWorkHandles(handleArray);
                    break;
                case CREATE_ACTIVITY:
                    wAction = new ContentManagementAction(CREATE_ACTIVITY);
                    wAction.setWorkHandles(handleArray);
                    break;
                case SHOW_OPEN_ACTIVITIES:
                    wAction = new ContentManagementAction(SHOW_OPEN_ACTIVITIES);
                    wAction.setWorkHandles(handleArray);
                    break;
                case ACTIVATION_VIEW:
                    wAction = new ContentManagementAction(ACTIVATION_VIEW);
                    wAction.setWorkHandles(handleArray);
                    break;
                case ACTIVATION_REQUESTS:
                    wAction = new ContentManagementAction(ACTIVATION_REQUESTS);
                    wAction.setWorkHandles(handleArray);
                    break;
                case NEW_SHARED_PROJECT:
                    wAction = new ContentManagementAction(NEW_SHARED_PROJECT);
                    wAction.setWorkHandles(handleArray);
                    break;
                case REVERT:
                    wAction = new ContentManagementAction(REVERT);
                    wAction.setWorkHandles(handleArray);
                    break;
                case IMPORT_PROJECTS:
                    wAction = new ContentManagementAction(IMPORT_PROJECTS);
                    wAction.setWorkHandles(handleArray);
                    break;
                case UNSHARE:
                    wAction = new ContentManagementAction(UNSHARE);
                    wAction.setWorkHandles(handleArray);
                    break;
                case LOGOUT:
                    wAction = new ContentManagementAction(LOGOUT);
                    wAction.setWorkHandles(handleArray);
                    break;
                case DYNAMIC_PAGE_GENERATOR:
                    // The integer argument selects the editor variant; see the mapping noted at
                    // the editor constants.
                    wAction = new EditorPageGeneratorAction(0);
                    wAction.setWorkHandles(handleArray);
                    break;
                case LINK_EDITOR:
                    wAction = new EditorPageGeneratorAction(1);
                    wAction.setWorkHandles(handleArray);
                    break;
                case NAVIGATION_EDITOR:
                    wAction = new EditorPageGeneratorAction(2);
                    wAction.setWorkHandles(handleArray);
                    break;
                case PROJECT_NAVIGATION_EDITOR:
                    wAction = new EditorPageGeneratorAction(4);
                    wAction.setWorkHandles(handleArray);
                    break;
                case SCHEDULE_VIEWER:
                    wAction = new EditorPageGeneratorAction(5);
                    wAction.setWorkHandles(handleArray);
                    break;
                case SHARED_MEMORY:
                    wAction = new EditorPageGeneratorAction(3);
                    wAction.setWorkHandles(handleArray);
                    break;
                case NEW_PERSISTENT_MDO:
                    // The type name comes from the workbench localizer. What NewAction receives
                    // therefore depends on the active localization, unlike the literal names used
                    // for transactions and content.
                    wAction = new NewAction(Workbench.getLocalizer().getLabel("XMIT_MDO_PERSISTENT_DEF"));
                    break;
                case INDEXING:
                    wAction = new IndexingAction();
                    wAction.setWorkHandles(handleArray);
                    break;
                case NEW_ONDEMAND_MDO:
                    wAction = new NewAction(Workbench.getLocalizer().getLabel("XMIT_MDO_ONDEMAND_DEF"));
                    break;
                case NEW_BASE_KPI:
                    wAction = new NewAction(Workbench.getLocalizer().getLabel("XMIT_KPI_BASE_DEF"));
                    break;
                case NEW_COMPOSITE_KPI:
                    wAction = new NewAction(Workbench.getLocalizer().getLabel("XMIT_KPI_COMPOSITE_DEF"));
                    break;
                case NEW_JOINED_MDO:
                    wAction = new NewAction(Workbench.getLocalizer().getLabel("XMIT_MDO_JOINED_DEF"));
                    break;
                case NEW_ALERT:
                    wAction = new NewAction(Workbench.getLocalizer().getLabel("XMIT_ALERT_DEF"));
                    break;
                case VALUE_HELP:
                    // Value help is created through NewAction with a fixed literal type name.
                    wAction = new NewAction("i5ValueHelp");
                    break;
                // Unmatched codes, including the declared but unhandled ones, leave the action
                // null.
                default:
                    break;
            }
            // An unknown code is only logged as a warning and still returns the initial success
            // result, so the caller cannot tell from the result that nothing ran.
            if (wAction == null) {
                ConsoleLogger.warn("Action Not Implemented");
                return result;
            }
            // These settings must be applied before execute. The tree path is read from the
            // FileBrowser singleton at dispatch time, so it reflects the current browser
            // selection, not the handles passed in.
            wAction.setThreads(threadFlag);
            wAction.setParentWindow(parentWindow);
            wAction.setLastSelectedTreePath(FileBrowser.getInstance().getSelectionPath());
            // Only an exception thrown from here changes the returned result; the action's own
            // outcome is not read back.
            wAction.execute();
            wAction = null;
        } catch (Throwable ex) {
            result = new ResultHandler(ex);
            ConsoleLogger.error(ex);
            // The user sees the localized ERROR_ON_ACTION text, filled with the exception's
            // localized message, appended to the status bar.
            WorkbenchFrame.getStatusBar().appendText(Workbench.getLocalizer().getError("ERROR_ON_ACTION", ex.getLocalizedMessage()));
        }
        // Returns either the untouched success result or the failure built in the catch block.
        return result;
    }
}
