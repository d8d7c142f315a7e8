/*
 * Builds the workbench's Swing menu items once and hands them out in ordered lists for the popup
 * menu, the file menu, the tools menu, the source-control menu and the cut/copy/paste group. Many
 * of these lists share the same component instances, so a state change made for one menu also
 * affects the others. Before a menu shows, a caller passes the current selection to
 * updateMenuItems. It stores that selection, derives a set of flags from the handles and the file
 * browser tab, and then applies either the popup rules (setVisible) or the menu-bar rules
 * (setEnabled and updateMenuBarItems). When an item is clicked, actionPerformed maps it to a
 * numeric action code and passes that code, with the stored selection, to
 * WorkbenchActionHandler.doAction. A role-change callback sets a static read-only flag that hides
 * or disables the editing entries.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.popups;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.CMFileTreeModel;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.TransferActionListener;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchTabbedPane;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.WorkbenchActionHandler;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.NewAction;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.CentralDisplay;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MemoryInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.RecentFileManager;
import com.sap.xmii.Illuminator.gui.workbench.core.RootHandle;
import com.sap.xmii.Illuminator.gui.workbench.core.SSCEExtnMappingInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.common.IRoleChangeListener;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * One instance is the ActionListener for most of its own items, and the constructor registers it
 * as a role-change listener. Its menu state therefore depends on the last updateMenuItems call and
 * on the last rolesChanged call made on any instance.
 */
public class WorkbenchMenuCreator implements ActionListener, IRoleChangeListener {

    /**
     * Holds the selection that actionPerformed passes to doAction; it may be null. updateMenuItems
     * replaces it on every call, and the save, save-as, test, close, text-search and
     * empty-selection delete branches overwrite it just before dispatch.
     */
    private WorkbenchHandle[] selectedHandles = null;
    /**
     * Static, so one rolesChanged call changes it for every instance. While it is true the popup
     * hides save, save-as, save-all, rename, delete, sort, cut, paste, import and export, and the
     * bar disables import and export.
     */
    private static boolean readOnlyRole = false;

	/**
	 * File menu order; it ends with the recent-files submenu. It reuses instances that also sit in
	 * menuItems, so its separators and items take whatever state updateMenuItems last gave them.
	 */
	private final ArrayList<JComponent> fileMenuItems = new ArrayList<>();
	private final ArrayList<JComponent> cutCopyPasteMenuItems = new ArrayList<>();
	/**
	 * Popup order, and the only list whose entries updateMenuItems resets and then re-disables.
	 * showImportExportSeparator also scans it by position, so reordering entries changes which
	 * separator that scan stops at.
	 */
	private final ArrayList<JComponent> menuItems = new ArrayList<>();
    private final ArrayList<JComponent> toolsMenuItems = new ArrayList<>();
    /**
     * Entries for the source-control menu; none of them is in menuItems, so only
     * updateMenuBarItems sets their visibility.
     */
    private final ArrayList<JComponent> sourceControlMenuItems = new ArrayList<>();

	/**
	 * Items that report to actionPerformed, where each is matched by identity to its own action
	 * code. They are separate instances from the NewAction-based items built in
	 * getObjectMenuItems, even where the labels match.
	 */
	private JMenuItem newAnimatedObjectItem = null, newTransactionItem = null, newPersistentMDOItem = null, newOnDemandMDOItem = null, newJoinedMDOItem = null, newBaseKPIItem = null, newCompositeKPIItem = null, newFileItem = null, alertItem = null;
	/**
	 * Submenus that the constructor fills with the cached user-content and object item arrays.
	 */
	private JMenu newFileItem_standalone = null, newMDOFile = null;
    private JMenu newItem;
	private JMenuItem newProjectItem = null, newFolderItem = null, refreshItem=null, importItem=null, exportItem=null,publishItem = null;
    private JMenuItem openItem, saveItem, renameItem, saveAsItem, saveAllItem, testItem, deleteItem, closeItem, closeOthersItem, closeAllItem;

    private JMenuItem findFileItem, findNextItem, indexingItem, reloginItem;
	private JMenuItem cutItem = null, copyItem = null, pasteItem = null, copyLinkItem=null;
	
	/**
	 * Each separator's visibility is derived from the items next to it after those items are set,
	 * so the rule for a separator must run after the rules for its neighbours.
	 */
	private JSeparator newSeparator = new JSeparator();
	private JSeparator loadSaveSeparator = new JSeparator();
	private JSeparator closeSeparator = new JSeparator();
	private JSeparator actionsSeparator = new JSeparator();
	private JSeparator cutAndPasteSeparator = new JSeparator();
	private JSeparator findSeparator = new JSeparator();
	private JSeparator importExportSeparator = new JSeparator();
	private JSeparator webActionsSeparator = new JSeparator();
	/**
	 * Several of these appear only in the tools list, which the reset and re-disable loops in
	 * updateMenuItems never visit.
	 */
	private JMenuItem dynamicPageGeneratorItem = null, findInFileBrowser = null, browseToPathItem = null, linkEditorItem = null, navigationEditorItem = null, projectNavigationEditorItem = null, sharedMemoryItem = null,schedulerViewerItem = null;
	private JMenuItem openDisplayPaneItem=null;
	private JMenuItem closeDisplayPaneItem=null;
    private JMenuItem createNewResource = null;
	private JMenuItem sortItem = null;
	private JSeparator sortItemSeparator = new JSeparator();
	private JMenuItem miTextSearch;
    private JSeparator saveOptionsSeparator = new JSeparator();
    private JSeparator modifyOptionsSeparator = new JSeparator();
    private JSeparator closeOptionsSeparator = new JSeparator();
    /**
     * The two separators at the end appear only in the tools list; updateMenuBarItems shows each
     * only when an item after it is visible.
     */
    private JSeparator webTabOptionsSeparator = new JSeparator();
    private JSeparator testOptionSeparator = new JSeparator();
    private JMenuItem newSharedProject=null;
	
	//DTR Items
    private JMenu sourceControl = null;
    /**
     * Shown only when the sourceControl submenu is visible and at least one of refresh, rename or
     * delete is visible above it.
     */
    private JSeparator sourceControlSeparator = new JSeparator();
    /**
     * Items placed in the sourceControl submenu. Their visibility follows isShared, and every one
     * of them needs a login and a single selection to be enabled.
     */
    private JMenuItem sync = null, checkout = null, deleteFromSourceControl = null, share = null,
        unShare = null, revert = null, versionHistory = null;
    /**
     * Items for sourceControlMenuItems, shown or hidden by login state in updateMenuBarItems.
     */
    private JMenuItem login = null, createActivity = null;
    private JMenuItem showOpenActivities = null;
    private JMenuItem importProjects = null;
    private JSeparator activitySeparator = new JSeparator();
    private JMenuItem activationView = null, activationRequests = null;
    private JSeparator logoutSeparator = new JSeparator();
    private JMenuItem logout = null;

    /**
     * Owns the cut, copy and paste items; the getters at the end delegate to it, so they return
     * the same instances held in cutCopyPasteMenuItems.
     */
    private CutCopyPasteMenuCreator ccpMenuCreator;

    /**
     * Instance field initializers, including the null initializers of the lazily built arrays
     * declared further down, run before this body. The arrays that getObjectMenuItems,
     * getUserContentTemplateMenuItems and getTemplateMenuItems build here therefore stay cached
     * for later calls.
     */
    public WorkbenchMenuCreator() {
        int menuShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();    //Command key in Mac and CTRL for other systems
        if (menuShortcutKeyMask == -1){
        	// Fall back to CTRL when no shortcut mask is reported
        	menuShortcutKeyMask = KeyEvent.CTRL_MASK;
        }

        // Starts with no selection, so an action fired before updateMenuItems passes null to
        // doAction unless its branch sets a selection itself.
        this.selectedHandles = null;

        // Open and rename are wired only to this shared listener, refresh to both it and this
        // object, and the cut/copy/paste creator receives it as well.
        ActionListener alTransfer = TransferActionListener.getInstance();

        // A JMenu that holds the fixed "new" items followed by the template items; its NewAction
        // is set after construction.
        newItem = new JMenu(Workbench.getLocalizer().getLabel("XBUT_NEW"));
        newItem.setAction(new NewAction());
        // setAction reconfigures the menu's properties from the action, so the icon is cleared
        // afterwards to keep this menu without one.
        newItem.setIcon(null);

        // Each fixed "new" item gets a localized label and an icon, and reports to
        // actionPerformed, which translates it to its own action code.
        newAnimatedObjectItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_ANIMATED_OBJECT"));
        newAnimatedObjectItem.setIcon(WorkbenchIcons.ANIMATED_OBJECT_ICON);
        newAnimatedObjectItem.addActionListener(this);

        newTransactionItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_TRANSACTION"));
        newTransactionItem.setIcon(WorkbenchIcons.TRANSACTION_ICON);
        newTransactionItem.addActionListener(this);

        newPersistentMDOItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_MDO_PERSISTENT_DEF"));
        newPersistentMDOItem.setIcon(WorkbenchIcons.MDO_PERSISTENT_ICON);
        newPersistentMDOItem.addActionListener(this);

        newOnDemandMDOItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_MDO_ONDEMAND_DEF"));
        newOnDemandMDOItem.setIcon(WorkbenchIcons.MDO_ONDEMAND_ICON);
        newOnDemandMDOItem.addActionListener(this);

        newJoinedMDOItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_MDO_JOINED_DEF"));
        newJoinedMDOItem.setIcon(WorkbenchIcons.MDO_JOINED_ICON);
        newJoinedMDOItem.addActionListener(this);

        newBaseKPIItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_KPI_BASE_DEF"));
        newBaseKPIItem.setIcon(WorkbenchIcons.KPI_BASE_ICON);
        newBaseKPIItem.addActionListener(this);

        newCompositeKPIItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_KPI_COMPOSITE_DEF"));
        newCompositeKPIItem.setIcon(WorkbenchIcons.KPI_COMPOSITE_ICON);
        newCompositeKPIItem.addActionListener(this);

        // Submenu filled from getObjectMenuItems. Those items carry their own NewAction, so a
        // click on one of them goes to that action and not to the matching branch in
        // actionPerformed.
        newMDOFile = new JMenu(Workbench.getLocalizer().getLabel("XMIT_NEW_FILE"));
        newMDOFile.addActionListener(this);

        alertItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_ALERT_DEF"));
        alertItem.setIcon(WorkbenchIcons.ALERT_ICON);
        alertItem.addActionListener(this);

        // The cached array holds six items in the same order as the labels of the fixed MDO, KPI
        // and alert items above.
        JComponent[] mdoMenuItems = getObjectMenuItems();
        int nMdoItems = mdoMenuItems.length;
        for(int i = 0; i < nMdoItems; i++) {
            JComponent tmp = mdoMenuItems[i];
            newMDOFile.add(tmp);
        }

        newFileItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_FILE"));
        newFileItem.setIcon(WorkbenchIcons.PLAIN_DOCUMENT_ICON);
        newFileItem.addActionListener(this);

        // Submenu filled from the user-content template items. actionPerformed maps it to the same
        // code as newFileItem.
        newFileItem_standalone = new JMenu(Workbench.getLocalizer().getLabel("XMIT_NEW_FILE"));
        newFileItem_standalone.addActionListener(this);

        JComponent[] userContentMenuItems = getUserContentTemplateMenuItems();
        int nUserContentItems = userContentMenuItems.length;
        for(int i = 0; i < nUserContentItems; i++) {
            JComponent tmp = userContentMenuItems[i];
            newFileItem_standalone.add(tmp);
        }

        // Order inside New: the nine fixed items, one separator, then the query and display
        // template items from getTemplateMenuItems.
        newItem.add(newAnimatedObjectItem);
        newItem.add(newTransactionItem);
        newItem.add(newPersistentMDOItem);
        newItem.add(newOnDemandMDOItem);
        newItem.add(newJoinedMDOItem);
        newItem.add(newBaseKPIItem);
        newItem.add(newCompositeKPIItem);
        newItem.add(alertItem);
        newItem.add(newFileItem);
        newItem.add(new JSeparator());

        // The template array is cached, so these are the same components that
        // setTemplateMenuItemsVisible later shows or hides.
        JComponent[] templateMenuItems = getTemplateMenuItems();
        int nTemplateItems = templateMenuItems.length;
        for(int i = 0; i < nTemplateItems; i++) {
            JComponent tmp = templateMenuItems[i];
            newItem.add(tmp);
        }

		// New Folder has neither a mnemonic nor an accelerator; New Project takes the platform
		// shortcut mask plus P.
		newFolderItem = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_NEW_FOLDER"));
		newFolderItem.addActionListener(this);
        newProjectItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_NEW_PROJECT"));
		newProjectItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, menuShortcutKeyMask));
		newProjectItem.addActionListener(this);

        // The second constructor argument is the mnemonic key, and setAccelerator adds the global
        // shortcut. With a mask of Ctrl, Open answers to Ctrl+O and Save As to Ctrl+A.
        openItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_OPEN"), KeyEvent.VK_O);
		openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, menuShortcutKeyMask));
		openItem.addActionListener(alTransfer);

        saveItem = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_SAVE"), KeyEvent.VK_S);
		saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, menuShortcutKeyMask));
		saveItem.addActionListener(this);

		saveAsItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_SAVEAS"), KeyEvent.VK_A);
		saveAsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, menuShortcutKeyMask));
		saveAsItem.addActionListener(this);

		saveAllItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_SAVEALL"), KeyEvent.VK_E);
		saveAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, menuShortcutKeyMask));
		saveAllItem.addActionListener(this);

		renameItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_RENAME"), KeyEvent.VK_R);
		renameItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, menuShortcutKeyMask));
		renameItem.addActionListener(alTransfer);

		testItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_TEST"), KeyEvent.VK_T);
		testItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, menuShortcutKeyMask));
		testItem.addActionListener(this);

        // Close uses the mask plus W and Close All the mask plus L. Close Others has a mnemonic
        // but no accelerator.
        closeItem = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_CLOSE"), KeyEvent.VK_W);
		closeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, menuShortcutKeyMask));
		closeItem.addActionListener(this);

		closeOthersItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_CLOSE_OTHERS"), KeyEvent.VK_H);
		closeOthersItem.addActionListener(this);

		closeAllItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_CLOSE_ALL"), KeyEvent.VK_L);
		closeAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, menuShortcutKeyMask));
		closeAllItem.addActionListener(this);

		findFileItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_FIND_FILE"), KeyEvent.VK_F);
		findFileItem.addActionListener(this);

		findNextItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_FIND_NEXT"), KeyEvent.VK_G);
		findNextItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, menuShortcutKeyMask));
		findNextItem.addActionListener(this);

		dynamicPageGeneratorItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_DYNAMIC_PAGE_GENERATOR"), KeyEvent.VK_D);
		dynamicPageGeneratorItem.addActionListener(this);

		deleteItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_DELETE"));
		deleteItem.addActionListener(this);

		refreshItem = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_REFRESH"));
		// F5 with modifier 0 needs no shortcut key. Both registered listeners receive each refresh
		// event, this one through actionPerformed.
		refreshItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
		refreshItem.addActionListener(this);
		refreshItem.addActionListener(alTransfer);

		importItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_IMPORT"));
		importItem.addActionListener(this);

		// Export gets the mnemonic P, a different key binding from New Project's accelerator.
		exportItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_EXPORT"),KeyEvent.VK_P);
		exportItem.addActionListener(this);

		publishItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_PUBLISH"));
		publishItem.addActionListener(this);

		reloginItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_RELOGIN"));
		reloginItem.addActionListener(this);

		copyLinkItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_COPY_LINK"));
		copyLinkItem.addActionListener(this);

		findInFileBrowser = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_FIND_IN_TREE"));
		findInFileBrowser.addActionListener(this);

        browseToPathItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_BROWSE_TO_PATH"));
        browseToPathItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, menuShortcutKeyMask));
        browseToPathItem.addActionListener(this);

		linkEditorItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_LINK_EDITOR"));
		linkEditorItem.addActionListener(this);

		navigationEditorItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_NAVIGATION_EDITOR"));
		navigationEditorItem.addActionListener(this);

		projectNavigationEditorItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_PROJECT_NAVIGATION_EDITOR"));
		projectNavigationEditorItem.addActionListener(this);

		sharedMemoryItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_SHARED_MEMORY"));
		sharedMemoryItem.addActionListener(this);
		
		schedulerViewerItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_SCHEDULER"));
        schedulerViewerItem.addActionListener(this);
		
		// These two use literal labels, and the constructor adds them to the tools list only when
		// HostConnection.isAccessible() is true at construction time.
		openDisplayPaneItem = new JMenuItem("Open Display Pane");
		openDisplayPaneItem.addActionListener(this);

		closeDisplayPaneItem = new JMenuItem("Close Display Pane");
		closeDisplayPaneItem.addActionListener(this);
		
        createNewResource = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_CREATE_NEW_RESOURCE"));
        createNewResource.addActionListener(this);

		sortItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_SORT_KEYS"));
		sortItem.addActionListener(this);

		indexingItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_INDEXING"));
		indexingItem.addActionListener(this);
		
        newSharedProject = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_NEW_SHARED_PROJECT"));
        newSharedProject.addActionListener(this);

        sync = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_SYNC"));
		sync.addActionListener(this);

		checkout = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_CHECKOUT"));
		checkout.addActionListener(this);

		deleteFromSourceControl = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_DELETE_FROM_SOURCE_CONTROL"));
		deleteFromSourceControl.addActionListener(this);

		share = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_SHARE"));
		share.addActionListener(this);

		unShare = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_UNSHARE"));
		unShare.addActionListener(this);

		revert = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_REVERT"));
		revert.addActionListener(this);

		versionHistory = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_VERSION_HISTORY"));
		versionHistory.addActionListener(this);

        // Submenu order: share, sync, unshare, checkout, delete from source control, revert,
        // version history.
        sourceControl = new JMenu(Workbench.getLocalizer().getLabel("XMIT_SOURCE_CONTROL"));
        sourceControl.add(share);
        sourceControl.add(sync);
        sourceControl.add(unShare);
        sourceControl.add(checkout);
        sourceControl.add(deleteFromSourceControl);
        sourceControl.add(revert);
        sourceControl.add(versionHistory);
        
        //DTR Items
        login = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_LOGIN"));
        // The items from here to miTextSearch belong to the source-control or tools lists, not to
        // the popup list.
        login.addActionListener(this);

        createActivity = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_CREATE_ACTIVITY"));
        createActivity.addActionListener(this);

        showOpenActivities = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_SHOW_OPEN_ACTIVITIES"));
        showOpenActivities.addActionListener(this);

        importProjects = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_IMPORT_PROJECTS"));
        importProjects.addActionListener(this);

        activationView = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_ACTIVATION_VIEW"));
        activationView.addActionListener(this);

        activationRequests = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_ACTIVATION_REQUESTS"));
        activationRequests.addActionListener(this);

        logout = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_LOGOUT"));
        logout.addActionListener(this);

        miTextSearch = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_TEXT_SEARCH"));
        miTextSearch.addActionListener(this);

        // The creator receives the transfer listener and returns the three items used in every
        // list that holds cut, copy or paste.
        ccpMenuCreator = new CutCopyPasteMenuCreator(alTransfer);
        cutItem = ccpMenuCreator.getCutItem();
        copyItem = ccpMenuCreator.getCopyItem();
        pasteItem = ccpMenuCreator.getPasteItem();

        // Registers this instance for role changes. The flag it sets is static, so the latest
        // callback from any registered instance wins.
        HostConnection.addRoleChangeListener(this);

        // These three are also appended to menuItems below by addAll, so both lists share the same
        // instances.
        this.cutCopyPasteMenuItems.add(cutItem);
        this.cutCopyPasteMenuItems.add(copyItem);
        this.cutCopyPasteMenuItems.add(pasteItem);
         
        // Popup order. Each separator follows the group it closes, and setVisible computes each
        // separator from that group.
        this.menuItems.add(newItem);
        this.menuItems.add(newFileItem_standalone);
        this.menuItems.add(newMDOFile);
        this.menuItems.add(newProjectItem);
		this.menuItems.add(newSharedProject);
		this.menuItems.add(newFolderItem);
		this.menuItems.add(createNewResource);
		this.menuItems.add(newSeparator);

        this.menuItems.add(openItem);
        this.menuItems.add(saveItem);
        this.menuItems.add(saveAsItem);
		this.menuItems.add(saveAllItem);
		this.menuItems.add(testItem);
		this.menuItems.add(loadSaveSeparator);

		this.menuItems.add(deleteItem);
		this.menuItems.add(renameItem);
		this.menuItems.add(refreshItem);
		this.menuItems.add(actionsSeparator);

		this.menuItems.add(publishItem);
		this.menuItems.add(copyLinkItem);

		this.menuItems.add(browseToPathItem);
		this.menuItems.add(findInFileBrowser);
		this.menuItems.add(indexingItem);
		this.menuItems.add(webActionsSeparator);
		
        // Cut, copy and paste land between the web actions and cutAndPasteSeparator.
        this.menuItems.addAll(cutCopyPasteMenuItems);
        this.menuItems.add(cutAndPasteSeparator);

		this.menuItems.add(sourceControl);
		this.menuItems.add(sourceControlSeparator);

        this.menuItems.add(closeItem);
		this.menuItems.add(closeOthersItem);
        this.menuItems.add(closeAllItem);
        this.menuItems.add(closeSeparator);

		this.menuItems.add(sortItem);
		this.menuItems.add(sortItemSeparator);

		// The import/export separator comes before import and export, directly after the sort
		// group that showImportExportSeparator scans backward through.
		this.menuItems.add(importExportSeparator);
		this.menuItems.add(importItem);
		this.menuItems.add(exportItem);

        // populate file menu specific items
        this.fileMenuItems.add(newItem);
        // Reuses the popup instances, so these entries show the visibility and enabled state left
        // by the most recent updateMenuItems call.
        this.fileMenuItems.add(newFileItem_standalone);
        this.fileMenuItems.add(newMDOFile);
        this.fileMenuItems.add(createNewResource);
        this.fileMenuItems.add(newProjectItem);
	    this.fileMenuItems.add(newSharedProject);
        this.fileMenuItems.add(newSeparator);
        this.fileMenuItems.add(openItem);
        this.fileMenuItems.add(saveItem);
        this.fileMenuItems.add(saveAsItem);
        this.fileMenuItems.add(saveAllItem);
        this.fileMenuItems.add(loadSaveSeparator);
        this.fileMenuItems.add(renameItem);
        this.fileMenuItems.add(deleteItem);
        this.fileMenuItems.add(refreshItem);
        this.fileMenuItems.add(webActionsSeparator);
		this.fileMenuItems.add(sourceControl);
		this.fileMenuItems.add(sourceControlSeparator);
        this.fileMenuItems.add(closeItem);
        this.fileMenuItems.add(closeOthersItem);
        this.fileMenuItems.add(closeAllItem);
        this.fileMenuItems.add(closeSeparator);
        this.fileMenuItems.add(importItem);
        this.fileMenuItems.add(exportItem);
        // A fresh separator outside menuItems, so updateMenuItems never changes its visibility.
        this.fileMenuItems.add(new JSeparator());
        // The recent-files menu comes from the RecentFileManager singleton and is not a member of
        // menuItems.
        this.fileMenuItems.add(RecentFileManager.getInstance().getMenu()); // last items in line.

        // Adding Items to toolsMenuItems
        this.toolsMenuItems.add(browseToPathItem);
        // Tools order: text search, find file and find next, optional display-pane pair, then the
        // web actions and the editor and viewer items.
        this.toolsMenuItems.add(miTextSearch);
        this.toolsMenuItems.add(new JSeparator());
        this.toolsMenuItems.add(findFileItem);
        this.toolsMenuItems.add(findNextItem);
        this.toolsMenuItems.add(new JSeparator());
		// Evaluated once here, so a later change in accessibility does not add or remove the
		// display-pane items.
		if (HostConnection.isAccessible()){
			toolsMenuItems.add(openDisplayPaneItem);
			toolsMenuItems.add(closeDisplayPaneItem);
			toolsMenuItems.add(new JSeparator());
		}
		this.toolsMenuItems.add(findInFileBrowser);
        this.toolsMenuItems.add(webTabOptionsSeparator);
        this.toolsMenuItems.add(publishItem);
        this.toolsMenuItems.add(copyLinkItem);
        this.toolsMenuItems.add(testOptionSeparator);
        this.toolsMenuItems.add(testItem);
        this.toolsMenuItems.add(dynamicPageGeneratorItem);
        this.toolsMenuItems.add(linkEditorItem);
        this.toolsMenuItems.add(navigationEditorItem);
        this.toolsMenuItems.add(projectNavigationEditorItem);
        this.toolsMenuItems.add(sharedMemoryItem);
        this.toolsMenuItems.add(schedulerViewerItem);

        // Login stays first and logout last, each with its own separator, so updateMenuBarItems
        // can hide one side depending on the login state.
        this.sourceControlMenuItems.add(login);
        this.sourceControlMenuItems.add(importProjects);
        this.sourceControlMenuItems.add(createActivity);
        this.sourceControlMenuItems.add(activitySeparator);
        this.sourceControlMenuItems.add(showOpenActivities);
        this.sourceControlMenuItems.add(activationView);
        this.sourceControlMenuItems.add(activationRequests);
        this.sourceControlMenuItems.add(logoutSeparator);
        this.sourceControlMenuItems.add(logout);
    }

    /**
     * Compares the event source by identity against each item field; the first match sets the
     * action code, and some branches also replace the stored selection. Any Throwable from the
     * chain or from doAction is caught and shown as a localized error dialog.
     */
    public void actionPerformed(ActionEvent e)  {
        try {
            // -1 is the code left when no branch assigns another, and the display-pane branches
            // keep it as well.
            int actionType = -1;
            if (e.getSource() == this.newFolderItem) {
    			actionType = 57;
            }
            else if (e.getSource() == this.newProjectItem) {
                actionType = 58;
            }
            else if (e.getSource() == this.newTransactionItem) {
                actionType = 54;
            }
            else if (e.getSource() == this.newPersistentMDOItem) {
                actionType = 92;
            }
            else if (e.getSource() == this.newOnDemandMDOItem) {
                actionType = 94;
            }
            else if (e.getSource() == this.newJoinedMDOItem) {
                actionType = 99;
            }
            else if (e.getSource() == this.newBaseKPIItem) {
                actionType = 97;
            }
            else if (e.getSource() == this.newCompositeKPIItem) {
                actionType = 98;
            }
            else if (e.getSource() == this.alertItem) {
                actionType = 100;
            }
            else if (e.getSource() == this.newItem) {
                actionType = 6;
            }
            else if (e.getSource() == this.newAnimatedObjectItem) {
                actionType = 55;
            }

            else if (e.getSource() == this.newFileItem ||
                    e.getSource() == this.newFileItem_standalone) {
                actionType = 56;
            }
    		else if (e.getSource() == this.deleteItem) {
                // Falls back to the file browser's current selection when the selection stored by
                // updateMenuItems is null or empty; a non-empty stored selection wins over the
                // browser.
                if((this.selectedHandles == null) || (this.selectedHandles.length == 0)){
                    this.selectedHandles = FileBrowser.getInstance().getSelectedHandles();
                }

                // With nothing selected anywhere, the user gets a message and the method returns
                // before doAction is called.
                if(this.selectedHandles.length == 0) {
					WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(),Workbench.getLocalizer().getMessage("SELECT_A_FILE"));
    				return;
    			}
    			actionType = 5;
    		}
    		else if (e.getSource() == this.importItem) {
    			actionType = 13;
    		}
    		else if (e.getSource() == this.exportItem) {
    			actionType = 14;
    		}
            else if (e.getSource() == this.refreshItem) {
                actionType = 60;
            }
            else if (e.getSource() == this.publishItem) {
                actionType = 62;
            }
            else if (e.getSource() == this.importItem) {
                actionType = 13;
            }
            else if (e.getSource() == this.exportItem) {
                actionType = 14;
            }
            else if (e.getSource() == this.openItem) {
                actionType = 0;
            }
            else if (e.getSource() == this.dynamicPageGeneratorItem) {
                actionType = 88;
            }
            else if (e.getSource() == this.linkEditorItem) {
                actionType = 89;
            }
            else if (e.getSource() == this.navigationEditorItem) {
                actionType = 90;
            }
            else if (e.getSource() == this.projectNavigationEditorItem) {
                actionType = 95;
            }
            else if (e.getSource() == this.sharedMemoryItem) {
                actionType = 91;
            }
            else if (e.getSource() == this.schedulerViewerItem){
                actionType = 96;
            }
            else if(e.getSource() == this.saveItem){
                actionType = 1;
                this.setSelectedHandles(FileHolder.getInstance().getCurrentFile());
            }
            else if(e.getSource() == this.saveAsItem){
                actionType = 2;
                this.setSelectedHandles(FileHolder.getInstance().getCurrentFile());
            }
            else if(e.getSource() == this.saveAllItem){
                actionType = 9;
            }
            else if(e.getSource() == this.renameItem){
                actionType = 15;
            }
            else if(e.getSource() == this.testItem){
                actionType = 3;

                // Test prefers the current editor file and uses the file browser's selection only
                // when no file is current.
                AbstractFileInfo file = FileHolder.getInstance().getCurrentFile();

				if(file != null){
					this.selectedHandles = new WorkbenchHandle[] {file};
				} else {
					this.selectedHandles = FileBrowser.getInstance().getSelectedHandles();
				}
            }
            else if(e.getSource() == this.closeItem){
                actionType = 4;
                // Close replaces the selection only when a current file exists; otherwise the
                // selection stored by updateMenuItems is kept.
                if(FileHolder.getInstance().getCurrentFile() != null){
                    this.setSelectedHandles(FileHolder.getInstance().getCurrentFile());
                }
            }
            else if(e.getSource() == this.closeOthersItem){
                actionType = 8;
            }
            else if(e.getSource() == this.closeAllItem){
                actionType = 7;
            }
            else if(e.getSource() == this.findFileItem){
                actionType = 10;
            }
            else if(e.getSource() == this.findNextItem){
                actionType = 12;
            }
            else if(e.getSource() == this.reloginItem){
                actionType = 63;
            }
            else if(e.getSource() == this.copyLinkItem){
                actionType = 64;
            }
            else if(e.getSource() == this.findInFileBrowser){
                actionType = 65;
            }
            else if(e.getSource() == this.browseToPathItem){
                actionType = 66;
            }

            else if(e.getSource() == this.createNewResource) {
            	actionType = 68;
            }
            else if(e.getSource() == this.sortItem) {
            	actionType = 70;
            }
            else if(e.getSource() == this.miTextSearch){
                actionType = 67;
                // Text search always works on the browser's selected folder, wrapped as a
                // one-element array, or on null if there is none.
                this.setSelectedHandles(FileBrowser.getInstance().getSelectedFolder());
            }
            else if(e.getSource() == this.sync) {
            	actionType = 72;
            }
            else if(e.getSource() == this.checkout) {
                actionType = 73;
            }
            else if(e.getSource() == this.versionHistory) {
                actionType = 74;
            }
            else if(e.getSource() == this.deleteFromSourceControl) {
                actionType = 75;
            }
            else if(e.getSource() == this.share) {
                actionType = 76;
            }
            else if(e.getSource() == this.unShare) {
                actionType = 85;
            }
            else if(e.getSource() == this.revert) {
                actionType = 83;
            }
            else if(e.getSource() == this.login) {
                actionType = 77;
            }
            else if(e.getSource() == this.createActivity) {
                actionType = 78;
            }
            else if(e.getSource() == this.showOpenActivities) {
                actionType = 79;
            }
            else if(e.getSource() == this.importProjects) {
                actionType = 84;
            }
            else if(e.getSource() == this.activationView) {
                actionType = 80;
            }
            else if(e.getSource() == this.newSharedProject) {
            	actionType = 81;
            }
            else if(e.getSource() == this.indexingItem) {
            	actionType = 93;
            }
            else if(e.getSource() == this.logout) {
            	actionType = 86;
            }
            else if(e.getSource() == this.activationRequests) {
                actionType = 87;
            }
           else if(e.getSource()== this.openDisplayPaneItem){

    			// These two branches act directly on CentralDisplay before the common dispatch
    			// below.
    			actionType = -1;

    			CentralDisplay.getInstance().openPane();
    		}
    		else if(e.getSource()== this.closeDisplayPaneItem){
    			actionType = -1;
    			CentralDisplay.getInstance().closePane();
    		}


            else{
                // An unmatched source is reported by showing its toString() in a message dialog.
                WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), e.getSource().toString());
            }
            // Every path that reaches this test, including the display-pane and unmatched
            // branches, calls doAction with the current selection. Only the empty-selection delete
            // path returns earlier.
            if(actionType >= -1)
			{
                WorkbenchActionHandler.doAction(this.selectedHandles,actionType);

            }
        }
        catch(Throwable ex){


        	// Catching Throwable also catches Errors, so a failure inside doAction shows a dialog
        	// and does not propagate to the event dispatch thread.
        	WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(),  Workbench.getLocalizer().getError("ERROR_ON_ACTION",ex.getLocalizedMessage()));
        }
    }

	/**
	 * A null list clears read-only mode.
	 */
	public void rolesChanged(List<String> roles) {
		if(null == roles){
			readOnlyRole = false;
		} else {
			// Read-only only when the list holds exactly one role and that role is the read-only
			// role named here. For example, that role alone gives true, that role plus any other
			// gives false, and an empty list gives false.
			readOnlyRole = (roles.size() == 1) && (roles.contains("SAP_JAVA_NWADMIN_CENTRAL_READONLY"));
		}
	}

    /**
     * Called at the start of updateMenuItems, which then stores the new selection again through
     * setHandles.
     */
    private void clearSelectedHandles(){
        this.selectedHandles = null;
    }

    /**
     * A null file yields a null selection rather than an array that contains null.
     */
    private void setSelectedHandles(WorkbenchHandle file){
        this.selectedHandles = null;
        if(file != null){
            this.selectedHandles = new WorkbenchHandle[]{file};
        }
    }

    /**
     * Keeps the caller's array reference without copying it, so later changes to that array show
     * up in the next action.
     */
    private void setHandles(WorkbenchHandle[] files){
        this.selectedHandles = files;
    }

    /**
     * Wraps a single handle in a one-element array; null passes through as a null selection.
     */
    public void updateMenuItems(WorkbenchHandle selectedHandle, boolean makeAllVisible , Component src) {
        if(selectedHandle == null) {
            this.updateMenuItems((WorkbenchHandle[])null, makeAllVisible, src);
        } else {
           this.updateMenuItems(new WorkbenchHandle[] {selectedHandle}, makeAllVisible, src);
        }
    }

    /**
     * An empty list becomes an empty array, which the main overload treats like no selection.
     * Elements that are not WorkbenchHandle make toArray throw ArrayStoreException.
     */
    public void updateMenuItems(List selectedHandleList, boolean makeAllVisible, Component src){
        if (selectedHandleList == null){
            this.updateMenuItems((WorkbenchHandle[])null, makeAllVisible, src);
        }
        else {
            // The target array is sized to the list, so toArray fills it directly and returns it.
            this.updateMenuItems((WorkbenchHandle[])selectedHandleList.toArray(new WorkbenchHandle[selectedHandleList.size()]), makeAllVisible, src);
}
}

    /**
     * Four stages run in a fixed order: reset every popup entry to visible and enabled, store the
     * selection and derive the flags, apply the popup or bar rules, then disable whatever those
     * rules hid. Moving the reset after the rules would undo them, and dropping the last loop
     * would leave hidden items enabled.
     */
    public void updateMenuItems(WorkbenchHandle[] tempSelectedHandles, boolean makeAllVisible , Component src) {
        boolean hasFiles = false;
        boolean hasFolders  = false;
        boolean isProject   = false;
        boolean hasServers   = false;
        boolean isFileLoaded = false;
        boolean isWebObject = false;
        boolean isXMIIObject = false;
        boolean webFileBrowser = false;
        boolean isMdoObject = false;
        boolean mdoFileBrowser = false;
	    boolean hasSelection = false;
        boolean isMetaObject = false;
        boolean metaFileBrowser = false;
        boolean isMetaBundleObject = false;
        boolean isDeployedResource = false;
        boolean isShared = false;
        boolean isCheckedOut = false;
        boolean isCheckedOutByOthers = false;
        boolean isMultipleItemsSelected = false;
        boolean isParentShared = false;
        boolean isProjectCheckedOutForCreate = false;
        boolean isNWDIAvailable = false;
        boolean isActivationViewShow = false;
        boolean isUserLoggedInDTR = false;
        boolean isTempFile = false;
        boolean isIndexed = false;
        boolean isMemoryFile = false;
        boolean isSSCEExtensionFile = false;
        boolean hasSharedResource = false;
        // These three are read once per call from Workbench, not from the selection.
        isNWDIAvailable = Workbench.isNWDIAvailable();
        isUserLoggedInDTR = Workbench.isUserLoggedIn();
        isActivationViewShow = Workbench.isActivationViewRequired();
        // True when FileHolder lists at least one file; this drives Save All and Close All.
        boolean hasOpenFiles = FileHolder.getInstance().getAllFileList().size() > 0 ? true : false;

        // The stored selection is replaced again after the reset loop, once the new handles are
        // known.
        this.clearSelectedHandles();
        // The flags depend on the browser's tab index: WEB_INDEX, META_INDEX and MDO_INDEX give
        // webFileBrowser, metaFileBrowser and mdoFileBrowser. The popup rules test CONTENT_INDEX
        // separately.
        webFileBrowser = (FileBrowser.getSelectedTabIndex()==FileBrowser.WEB_INDEX) ? true : false;
        metaFileBrowser = (FileBrowser.getSelectedTabIndex()==FileBrowser.META_INDEX) ? true : false;
        mdoFileBrowser = (FileBrowser.getSelectedTabIndex()==FileBrowser.MDO_INDEX) ? true : false;

        //To Show all menu commands make them visible
        for (Iterator menuIterator = this.menuItems.iterator(); menuIterator.hasNext();) {
			// Makes each top-level popup entry visible and enabled so that the rules below start
			// from the same state on every call.
			Object item = menuIterator.next();
			JComponent comp = (JComponent) item;
			if (!comp.isVisible()) {
				comp.setVisible(true);
	}
			comp.setEnabled(true);
            //to make items in menu and submenu of each item visible
            if (comp instanceof JMenu){
                // Also resets the direct children of each submenu. JMenu.getItem returns null for
                // a child that is not a menu item, such as a separator, so those children are
                // skipped, and grandchildren are not visited.
                int itemCount = ((JMenu) comp).getItemCount();
                for ( int itemIndex = 0; itemIndex < itemCount; itemIndex++ ){
                    if ( ((JMenu) comp).getItem( itemIndex ) != null ) {
                        ((JMenu) comp).getItem( itemIndex ).setVisible( true );
                        ((JMenu) comp).getItem( itemIndex ).setEnabled( true );
}
}
		}
        }

        // Stores the new selection, which can be null or empty.
        this.setHandles(tempSelectedHandles);
        // A null or empty array leaves every selection flag false, which the rules treat as
        // "nothing selected".
        if(tempSelectedHandles != null && tempSelectedHandles.length != 0) {
            hasSelection = true;
            if(tempSelectedHandles.length > 1){
                isMultipleItemsSelected = true;
            }

            // Flags such as isFileLoaded, isTempFile, isShared, isDeployedResource and the
            // checkout flags are overwritten on each pass, so they describe the last handle.
            // hasFiles, hasFolders, hasServers, isProject, hasSharedResource, isMemoryFile,
            // isSSCEExtensionFile and isProjectCheckedOutForCreate only ever turn true. For
            // example, a loaded file followed by an unloaded one leaves isFileLoaded false.
            int handleCount = tempSelectedHandles.length;
            for (int handleIndex=0; handleIndex<handleCount; handleIndex++){
                WorkbenchHandle handle = tempSelectedHandles[handleIndex];
                // "Deployed" is matched case-sensitively, while the checkout states below ignore
                // case.
                isDeployedResource = "Deployed".equals(handle.getState()) ? true : false;
                //Check if a file/Project/Folder is checked out (locally) for edit/create/delete
                isCheckedOut = (("CheckedOutForCreate".equalsIgnoreCase(handle.getState())) || ("CheckedOutForDelete".equalsIgnoreCase(handle.getState())) || ("CheckedOutForEdit".equalsIgnoreCase(handle.getState()))) ? true : false;
                //Check if a file/Project/Folder is checked out (globally) in DTR
                isCheckedOutByOthers = ("CheckedOutByOthers".equalsIgnoreCase(handle.getState())) ? true : false;
                // Because of the grouping, USER_CONTENT_TYPE and SVG_OBJECT_TYPE count as indexed
                // whether or not the handle is a file. The other listed types count only for files.
                isIndexed = ((handle.isFile()) && ((handle.getType() == IFileInfo.TRANSACTION_TYPE) || (handle.getType() == IFileInfo.DISPLAY_TEMPLATE_TYPE) || (handle.getType() == IFileInfo.QUERY_TEMPLATE_TYPE) || (handle.getType() == IFileInfo.MDO_PERSISTENT_DEFINITION_TYPE) || (handle.getType() == IFileInfo.MDO_ONDEMAND_DEFINITION_TYPE) || (handle.getType() == IFileInfo.KPI_BASE_DEFINITION_TYPE) || (handle.getType() == IFileInfo.KPI_COMPOSITE_DEFINITION_TYPE) || (handle.getType() == IFileInfo.ALERT_DEFINITION_TYPE)) || ((handle.getType() == IFileInfo.USER_CONTENT_TYPE) || (handle.getType() == IFileInfo.SVG_OBJECT_TYPE))) ? true : false;
                // A RootHandle counts only as a server, even if it is also a file, because this
                // test comes first.
                if(handle instanceof RootHandle){
                    hasServers = true;
                }
                else if (handle.isFile()){ //FILE
                    // Any non-root file handle is assumed to be an AbstractFileInfo; any other
                    // file type would fail the casts below.
                    hasFiles= true;
                    isTempFile = ((AbstractFileInfo)handle).isTemporary();
                    isFileLoaded = ((AbstractFileInfo)handle).isLoaded();
                    // A file whose folder is itself a project is never a web, meta or MDO object.
                    // For example, a file directly under a project folder gives false for all
                    // three.
                    isWebObject = (((AbstractFileInfo)handle).getFolder().isWebFolder() && !((AbstractFileInfo)handle).getFolder().isProject());
                    isMetaObject = (((AbstractFileInfo)handle).getFolder().isMetaFolder() && !((AbstractFileInfo)handle).getFolder().isProject());
                    isMdoObject = (((AbstractFileInfo)handle).getFolder().isMDOFolder() && !((AbstractFileInfo)handle).getFolder().isProject());
                    // A bundle object is a file in a non-project meta folder named "Bundles", with
                    // the name matched case-insensitively.
                    isMetaBundleObject = (((AbstractFileInfo)handle).getFolder().isMetaFolder() && !((AbstractFileInfo)handle).getFolder().isProject() && ((AbstractFileInfo)handle).getFolder().getName().equalsIgnoreCase("Bundles"));
                    isShared = ((AbstractFileInfo)handle).isShared();
                    if(isShared){
                    	hasSharedResource = true;
                    }
                    if (handle instanceof MemoryInfo){
                    	isMemoryFile = true;
                    }
                    if (handle instanceof SSCEExtnMappingInfo){
                    	isSSCEExtensionFile = true;
                    }

                    //Note down the parent and project state
                    CMFileTreeModel model = FileBrowser.getInstance().getFileTreeModel();
				      // Without a tree model both lookups are skipped, so isParentShared and the
				      // project checkout flag keep their values from earlier handles.
				      if (model != null) { 
					      // Builds a WorkbenchFolder from the parent path only to find the
					      // parent's tree node. The shared state comes from that node's user
					      // object, not from the new folder.
					      WorkbenchFolder parentHandle = new WorkbenchFolder(((AbstractFileInfo)handle).getParentFullPath());
					      DefaultMutableTreeNode parentNode = model.getNode(parentHandle);
					      if ((parentNode != null) && (parentNode.getUserObject() instanceof WorkbenchHandle)) {					        
					        WorkbenchHandle tempProjectHandle = (WorkbenchHandle) parentNode.getUserObject();					      
					        isParentShared = tempProjectHandle.isShared();
					      }

					      // Project handle is required to check if the project is checked out for create
					      WorkbenchFolder projecthandle = new WorkbenchFolder(((AbstractFileInfo) handle).getFolder().getProject());		    		
					      // The file's project node is found the same way, and its
					      // "CheckedOutForCreate" state sets the flag for the whole selection.
					      DefaultMutableTreeNode node = model.getNode(projecthandle);
					      if ((node != null) && (node.getUserObject() instanceof WorkbenchHandle)) {
					        WorkbenchHandle tempProjectHandle = (WorkbenchHandle) node.getUserObject();		    	
					         if ("CheckedOutForCreate".equalsIgnoreCase(tempProjectHandle.getState()))
					        	 isProjectCheckedOutForCreate = true;
					      }
				      }
                }
                else {
                    // Any handle that is neither a root nor a file is cast to WorkbenchFolder.
                    hasFolders= true;      //FOLDER
                    // For a folder, isShared is also overwritten per handle, so it too reflects
                    // the last one.
                    WorkbenchFolder folder = (WorkbenchFolder)handle;
                    isShared = folder.isShared();
                    if(isShared){
                    	hasSharedResource = true;
                    }

                    // isProject stays true once any selected folder is a project.
                    if(folder.isProject()) {
                        isProject = true;
                        //Check if a Project is checked out (locally) for create
                        if ("CheckedOutForCreate".equalsIgnoreCase(folder.getState())) {
                        	isProjectCheckedOutForCreate = true;
                        }
                    }
                    // The parent and project lookups are skipped for every folder after the first
                    // project in the selection, because isProject never resets.
                    if(!isProject){
        				CMFileTreeModel model = FileBrowser.getInstance().getFileTreeModel();
        				if (model != null) { 
        					WorkbenchFolder parentHandle = new WorkbenchFolder(folder.getParentFullPath());
        					DefaultMutableTreeNode parentNode = model.getNode(parentHandle);        					
        					if (parentNode != null  && parentNode.getUserObject() instanceof WorkbenchHandle) {        													        					
        						WorkbenchHandle tempProjectHandle = (WorkbenchHandle) parentNode.getUserObject();
        						isParentShared = tempProjectHandle.isShared();
        					}
        					
        					// Project handle is required to check if the project is checked out for create
        					WorkbenchFolder projectHandle = new WorkbenchFolder(folder.getProject());		    		
        					DefaultMutableTreeNode node = model.getNode(projectHandle);
        					if (node != null && node.getUserObject() instanceof WorkbenchHandle) {
        						WorkbenchHandle tempProjectHandle = (WorkbenchHandle) node.getUserObject();
        						if ("CheckedOutForCreate".equalsIgnoreCase(tempProjectHandle.getState())) {
        							isProjectCheckedOutForCreate = true;
        						}
        					}
        				}
                    }

                    // Folder flags only turn true here. A later file in the loop can still
                    // overwrite isWebObject, isMdoObject and isMetaObject with false.
                    if((!isWebObject)&& (folder.isWebFolder() && !folder.isProject())){
                        isWebObject = true;
                    }

                    if((!isMdoObject)&& (folder.isMDOFolder() && !folder.isProject())){
                        isMdoObject = true;
                    }

                    if((!isMetaObject) &&(folder.isMetaFolder() && !folder.isProject())){
                        isMetaObject = true;
                    }

                    // A non-project meta folder named "Bundles" marks a bundle selection, which
                    // enables Create New Resource when no files are selected.
                    if(folder.isMetaFolder() && !folder.isProject() && (folder.getName().equalsIgnoreCase("Bundles"))){
                        isMetaBundleObject = true;
                    }

                    // A folder counts as an XMII object when it is neither a web nor a meta
                    // folder, or when it is a project. For example, a project gives true even if
                    // it is a web folder. File handles never set this flag.
                    if ((!isXMIIObject) && (!folder.isWebFolder() || folder.isProject()) && (!folder.isMetaFolder() || folder.isProject())){
                        isXMIIObject = true;
}
		}
		}
		}

        // true selects the menu-bar rules, where many entries are shown unconditionally and gated
        // only by enabled state; false selects the stricter popup rules.
        if(makeAllVisible) {
            this.setEnabled(src, hasSelection, hasServers,isProject,hasFolders, hasFiles, isWebObject, isXMIIObject,isFileLoaded, hasOpenFiles, webFileBrowser, isMetaObject, metaFileBrowser,isMetaBundleObject,isUserLoggedInDTR,isShared,isParentShared,isNWDIAvailable, isActivationViewShow,isCheckedOut,isCheckedOutByOthers, isMultipleItemsSelected,isDeployedResource,isProjectCheckedOutForCreate,isTempFile,isIndexed,isMemoryFile,mdoFileBrowser,isMdoObject,hasSharedResource,isSSCEExtensionFile);
        }
        else {
            this.setVisible(src, hasSelection, hasServers,isProject,hasFolders, hasFiles, isWebObject, isXMIIObject,isFileLoaded, hasOpenFiles,webFileBrowser,isMetaObject, metaFileBrowser, isMetaBundleObject,isUserLoggedInDTR,isShared,isParentShared,isNWDIAvailable, isActivationViewShow,isCheckedOut,isCheckedOutByOthers, isMultipleItemsSelected,isDeployedResource,isProjectCheckedOutForCreate,isTempFile, isIndexed,isMemoryFile,mdoFileBrowser,isMdoObject,hasSharedResource,isSSCEExtensionFile);
        }

        //Disable the hidden items, keeping the enabled rules applied above
        for (Iterator enabledIterator = this.menuItems.iterator(); enabledIterator.hasNext();) {
            Object item = enabledIterator.next();
            JComponent comp = (JComponent) item;
            // Visits only the top-level popup entries, so children inside submenus keep the
            // enabled state that the rules gave them.
            comp.setEnabled(comp.isVisible() && comp.isEnabled());
        }
    }

     /**
      * Popup rules. Each separator is computed from items set earlier in this method, so a
      * separator line must stay after the lines that set its items.
      */
     private void setVisible (Component src, boolean hasAnySelection, boolean hasServers, boolean isProject, boolean hasFolders, boolean hasFiles, boolean isWebObject, boolean isXMIIObject, boolean isFileLoaded, boolean hasOpenFiles,boolean webFileBrowser, boolean isMetaObject, boolean metaFileBrowser, boolean isMetaBundleObject, boolean isUserLoggedInDTR,boolean isShared, boolean isParentShared, boolean isNWDIAvailable, boolean isActivationViewShow, boolean isCheckedOut, boolean isCheckedOutByOthers, boolean isMultipleItemsSelected, boolean isDeployedResource, boolean isProjectCheckedOutForCreate, boolean isTempFile, boolean isIndexed, boolean isMemoryFile, boolean mdoFileBrowser, boolean isMdoObject, boolean hasSharedResource,boolean isSSCEExtnMappingFile) {
        // New appears only when the selection has no files or servers and neither the tab nor the
        // objects are web, meta, bundle or MDO. For example, a folder on the content tab shows it,
        // while a file anywhere hides it.
        this.newItem.setVisible(!hasFiles && !hasServers && !isWebObject && !webFileBrowser && !isMetaObject && !metaFileBrowser && !isMetaBundleObject && !mdoFileBrowser && !isMdoObject);
        // Needs isNWDIAvailable, a login, and either a root in the selection or nothing selected.
        this.newSharedProject.setVisible(isNWDIAvailable && isUserLoggedInDTR && (hasServers || !hasAnySelection));
        this.newAnimatedObjectItem.setVisible(isXMIIObject);
        this.newTransactionItem.setVisible(isXMIIObject);
        // Template items also show on the content tab with nothing selected.
        this.setTemplateMenuItemsVisible(isXMIIObject || (FileBrowser.CONTENT_INDEX == FileBrowser.getSelectedTabIndex()));
        // Both file entries need a web object that is not a project; the submenu variant also
        // requires the WEB_INDEX tab.
        this.newFileItem.setVisible(isWebObject && !isProject);
        this.newFileItem_standalone.setVisible(isWebObject && !isProject && (FileBrowser.WEB_INDEX == FileBrowser.getSelectedTabIndex()));
        // Because of the two groups, this reduces to a selection that contains a project or a
        // folder, with no server and no meta or bundle object.
        this.newFolderItem.setVisible(hasAnySelection && (isProject || hasFolders || hasFiles) && !hasServers && (isProject || hasFolders) && !isMetaObject &&  !isMetaBundleObject);
        this.newProjectItem.setVisible(hasServers || !hasAnySelection);
        // The MDO items and their submenu show only on the MDO_INDEX tab, and not when a project
        // is selected.
        this.newMDOFile.setVisible(mdoFileBrowser && !isProject);
        this.newPersistentMDOItem.setVisible(mdoFileBrowser && !isProject);
        this.newOnDemandMDOItem.setVisible(mdoFileBrowser && !isProject);
        this.newJoinedMDOItem.setVisible(mdoFileBrowser && !isProject);
        this.newBaseKPIItem.setVisible(mdoFileBrowser && !isProject);
        this.newCompositeKPIItem.setVisible(mdoFileBrowser && !isProject);
        this.alertItem.setVisible(mdoFileBrowser && !isProject);

        // Shown for a bundle folder selection with no files in it.
        this.createNewResource.setVisible(isMetaBundleObject && !hasFiles);
        // Computed after all the "new" items it depends on.
        this.newSeparator.setVisible(this.newItem.isVisible() || this.newFolderItem.isVisible() || this.newProjectItem.isVisible() || this.newFileItem.isVisible() || this.createNewResource.isVisible()||this.newSharedProject.isVisible());

        // Sort needs write access, files, and a bundle object.
        this.sortItem.setVisible(!readOnlyRole && hasFiles && isMetaBundleObject);
        this.sortItemSeparator.setVisible(this.sortItem.isVisible());
        // Open needs files that are not temporary; Save and Save As additionally need a loaded
        // file and write access.
        this.openItem.setVisible(hasFiles && !isTempFile );
        this.saveItem.setVisible(!readOnlyRole && hasFiles && isFileLoaded && !isTempFile );
        this.saveAsItem.setVisible(!readOnlyRole && hasFiles && isFileLoaded && !isTempFile);
        // Save All depends on open editors rather than on the selection, but a temporary file in
        // the selection still hides it.
        this.saveAllItem.setVisible(!readOnlyRole && hasOpenFiles && !isTempFile);
        this.loadSaveSeparator.setVisible(this.openItem.isVisible() || this.saveItem.isVisible() || this.saveAsItem.isVisible() || this.saveAllItem.isVisible() );

        // Test needs a loaded file that is neither a memory file nor an SSCE mapping file, and is
        // hidden on the META_INDEX tab.
        this.testItem.setVisible(hasFiles && !isMemoryFile && !isSSCEExtnMappingFile && isFileLoaded && !metaFileBrowser);
		// Rename needs exactly one selected item.
		this.renameItem.setVisible(hasAnySelection && !isMemoryFile && !isSSCEExtnMappingFile && !readOnlyRole &&  !hasServers && !isProject && !metaFileBrowser && !isTempFile && !isMultipleItemsSelected);
        // Delete is hidden if any selected file or folder is shared, through hasSharedResource,
        // and not only when the last one is.
        this.deleteItem.setVisible(hasAnySelection && !isMemoryFile && !isSSCEExtnMappingFile && !readOnlyRole && !hasServers && !isShared && !isTempFile && !hasSharedResource);
        // && binds tighter than ||, so this reads (selection, no memory or SSCE file, and folders)
        // or servers or a project. A server or project selection therefore always shows Refresh.
        this.refreshItem.setVisible(hasAnySelection && !isMemoryFile && !isSSCEExtnMappingFile && hasFolders || hasServers || isProject);
        this.actionsSeparator.setVisible(this.testItem.isVisible() || this.renameItem.isVisible() || this.deleteItem.isVisible() || this.refreshItem.isVisible() || this.indexingItem.isVisible());
        // Indexing needs a single selection whose handle isIndexed marks.
        this.indexingItem.setVisible(!isMultipleItemsSelected && isIndexed);

		// When the menu is raised from a WorkbenchTabbedPane, the tab strip swaps in Find in File
		// Browser for the clipboard items and Browse to Path; any other source gets the opposite
		// set.
		if(src instanceof WorkbenchTabbedPane){
		this.cutItem.setVisible(false);
            this.copyItem.setVisible(false);
		this.pasteItem.setVisible(false);
		this.findInFileBrowser.setVisible(hasAnySelection && hasFiles && !isTempFile);
		this.browseToPathItem.setVisible(false);
	}
		else{
		// Cut and paste need write access, while copy does not; none of the three appears for
		// servers or on the META_INDEX tab.
		this.cutItem.setVisible(hasAnySelection && !readOnlyRole && !hasServers && !metaFileBrowser);
		// Cut stays visible for a project but is disabled, and the final loop of updateMenuItems
		// keeps that disabled state.
		this.cutItem.setEnabled(   hasAnySelection  && !isProject  && !metaFileBrowser);
			this.copyItem.setVisible(hasAnySelection && !hasServers && !metaFileBrowser);
		this.pasteItem.setVisible(hasAnySelection && !readOnlyRole && !hasServers && !metaFileBrowser);
		this.findInFileBrowser.setVisible(false);
		this.browseToPathItem.setVisible(!metaFileBrowser);
	}
        // Computed after both branches above have set the clipboard items.
        this.cutAndPasteSeparator.setVisible(this.cutItem.isVisible() || this.copyItem.isVisible() || this.pasteItem.isVisible()) ;

        // Close and Close Others need a loaded file in the selection.
        this.closeItem.setVisible(hasFiles && isFileLoaded);
        this.closeOthersItem.setVisible(hasFiles && isFileLoaded);
        // Close All depends only on whether any file is open.
        this.closeAllItem.setVisible(hasOpenFiles);
        this.closeSeparator.setVisible(this.closeItem.isVisible() || this.closeOthersItem.isVisible()|| this.closeAllItem.isVisible() );

		boolean showImportExport = hasFiles  && !hasFolders && !isProject && !hasServers;
		// Import needs write access and a folder or project in the selection.
		this.importItem.setVisible(!readOnlyRole && (hasFolders || isProject));
		// Export accepts folders or non-temporary files, but not a project.
		this.exportItem.setVisible(!readOnlyRole && (hasFolders || (hasFiles && !isTempFile )) && !isProject);

        this.reloginItem.setVisible(hasServers);

        // Publish and the web separator follow isWebObject alone; Copy Link also needs files, no
        // folders and no temporary file.
        this.publishItem.setVisible(isWebObject);
        this.copyLinkItem.setVisible(isWebObject && hasFiles && !hasFolders && !isTempFile );
        this.webActionsSeparator.setVisible(isWebObject);


        //Show DTR menu items
		if(!hasFiles && isProject || isShared){
            // A project-only or shared selection shows the submenu when isNWDIAvailable holds,
            // there are no servers, and nothing is deployed or temporary.
            this.sourceControl.setVisible(isNWDIAvailable && !hasServers && !isDeployedResource && !isTempFile );
	}
		else {
            // Any other selection also needs a shared parent, taken from the file tree model
            // lookups.
            this.sourceControl.setVisible(isNWDIAvailable && isParentShared && !isDeployedResource && !isTempFile );
}
        // Shown only together with the submenu and with at least one of refresh, rename or delete
        // above it.
        this.sourceControlSeparator.setVisible(this.sourceControl.isVisible() && (this.refreshItem.isVisible() || this.renameItem.isVisible() || this.deleteItem.isVisible()));
        // Inside the submenu, only Share is offered for unshared items, and the other entries
        // appear for shared items according to project or file type.
        this.share.setVisible(!isShared);
        this.unShare.setVisible(isShared && isProject);
        this.sync.setVisible(isShared);
        this.revert.setVisible(isShared && hasFiles);
        this.deleteFromSourceControl.setVisible(isShared && !isProject);
        this.checkout.setVisible(isShared && hasFiles);
        this.versionHistory.setVisible(isShared && hasFiles);
        // Enable disable dtr source control menu items
        this.share.setEnabled(isUserLoggedInDTR && !isMultipleItemsSelected && !isProjectCheckedOutForCreate);
        // Every entry needs a login, a single selection and no project checked out for create.
        // Sync, delete and checkout also need the item to be checked out neither locally nor by
        // others, while revert needs a local checkout. For example, a file checked out for edit
        // enables revert and disables sync.
        this.unShare.setEnabled(isUserLoggedInDTR && !isMultipleItemsSelected && !isProjectCheckedOutForCreate);
        this.sync.setEnabled(isUserLoggedInDTR && !isCheckedOut && !isCheckedOutByOthers && !isMultipleItemsSelected && !isProjectCheckedOutForCreate);
        this.revert.setEnabled(isUserLoggedInDTR && isCheckedOut && !isMultipleItemsSelected && !isProjectCheckedOutForCreate);
        this.deleteFromSourceControl.setEnabled(isUserLoggedInDTR && !isCheckedOut && !isCheckedOutByOthers && !isMultipleItemsSelected && !isProjectCheckedOutForCreate);
        this.checkout.setEnabled(isUserLoggedInDTR && !isCheckedOut && !isCheckedOutByOthers && !isMultipleItemsSelected && !isProjectCheckedOutForCreate);
        this.versionHistory.setEnabled(isUserLoggedInDTR && !isMultipleItemsSelected && !isProjectCheckedOutForCreate);

        // Needs import or export visible and the scan in showImportExportSeparator to return true.
        this.importExportSeparator.setVisible((this.importItem.isVisible() || this.exportItem.isVisible())&& showImportExportSeparator() );
    }

	/**
	 * Walks menuItems backward from importExportSeparator and stops at the first visible
	 * separator. It returns the visibility of the last component checked before that stop, which
	 * is the entry just below that separator. A visible separator directly above the import/export
	 * separator, or a missing one, gives false.
	 */
	private boolean showImportExportSeparator() {

		int idx = menuItems.indexOf(this.importExportSeparator);
		int lastShownSeparator = -1;
        boolean itemsBetweenSeparatorsAreVisible = false;

        // Starts one position above the import/export separator and moves toward index 0.
        for (int i=idx-1; i>=0; i--) {
			JComponent comp = menuItems.get(i);

			// Hidden separators do not stop the walk; they are read like any other entry.
			if ((comp instanceof JSeparator) && comp.isVisible()) {
				lastShownSeparator = i;
				break;
            }

            // Each pass overwrites the result, so only the entry closest to the stopping separator
            // decides it.
            itemsBetweenSeparatorsAreVisible = comp.isVisible();
}

        // If no visible separator is found, the result comes from the first entry in the list.
        return itemsBetweenSeparatorsAreVisible;
	}

    /**
     * Menu-bar rules. Browse-to-path, import, export, publish, copy link and find-in-browser get
     * their enabled state here, and updateMenuBarItems then sets visibility. The final loop of
     * updateMenuItems keeps any disabled state set here.
     */
    private void setEnabled(Component src, boolean hasAnySelection,boolean hasServers, boolean hasProjects,boolean hasFolders, boolean hasFiles, boolean isWebObject, boolean isXMIIObject, boolean isFileLoaded, boolean hasOpenFiles, boolean webFileBrowser, boolean isMetaObject, boolean metaFileBrowser, boolean isMetaBundleObject, boolean isUserLoggedInDTR, boolean isShared, boolean isParentShared, boolean isNWDIAvailable, boolean isActivationViewShow,boolean isCheckedOut, boolean isCheckedOutByOthers, boolean isMultipleItemsSelected, boolean isDeployedResource, boolean isProjectCheckedOutForCreate,boolean isTempFile, boolean isIndexed, boolean isMemoryFile, boolean mdoFileBrowser, boolean isMdoObject, boolean hasSharedResource,boolean isSSCEExtensionFile) {
    	// Browse to Path is disabled when the request comes from a WorkbenchTabbedPane.
    	if(src instanceof WorkbenchTabbedPane){
            this.browseToPathItem.setEnabled(false);
        }
        else{
            this.browseToPathItem.setEnabled(true);
        }

		boolean showImportExport = hasFiles  && !hasFolders && !hasProjects && !hasServers;
		// Unlike the popup rule, import is also enabled for a file-only selection.
		this.importItem.setEnabled(!readOnlyRole && (hasFolders || hasProjects || hasFiles));
		// Export is enabled for folders or files, unless a project is in the selection.
		this.exportItem.setEnabled(!readOnlyRole && (hasFolders || hasFiles) && !hasProjects);

        // Web items are enabled on the WEB tab, or for web objects that are not also XMII objects.
        boolean enableWebItems = ((FileBrowser.getSelectedTabIndex() == FileBrowser.WEB_INDEX) || (isWebObject && !isXMIIObject)) ? true : false;
        // On the WEB_INDEX tab, Publish is enabled even with nothing selected.
        this.publishItem.setEnabled(enableWebItems);
        this.copyLinkItem.setEnabled(enableWebItems && hasFiles && !hasFolders);

        // Find in File Browser is enabled only when the selection contains files.
        this.findInFileBrowser.setEnabled(hasFiles);

        // Runs after the enabled states above are set, and supplies visibility and the
        // source-control enabled states.
        this.updateMenuBarItems(src, hasAnySelection, hasServers, hasProjects, hasFolders, hasFiles, isWebObject, isXMIIObject, isFileLoaded,hasOpenFiles, webFileBrowser, isMetaObject, metaFileBrowser,  isMetaBundleObject, isUserLoggedInDTR, isShared, isParentShared, isNWDIAvailable, isActivationViewShow, isCheckedOut, isCheckedOutByOthers, isMultipleItemsSelected, isDeployedResource, isProjectCheckedOutForCreate,isTempFile, isIndexed, isMemoryFile,mdoFileBrowser,isMdoObject,hasSharedResource,isSSCEExtensionFile);
    }

    /**
     * Updates visibility and enabled state of the menu bar items.
     */
    private void updateMenuBarItems(Component src, boolean hasAnySelection, boolean hasServers, boolean isProject,
                                    boolean hasFolders, boolean hasFiles, boolean isWebObject, boolean isXMIIObject,
                                    boolean isFileLoaded, boolean hasOpenFiles, boolean webFileBrowser,
                                    boolean isMetaObject, boolean metaFileBrowser, boolean isMetaBundleObject,
                                    boolean isUserLoggedInDTR, boolean isShared, boolean isParentShared,
                                    boolean isNWDIAvailable, boolean isActivationViewShow, boolean isCheckedOut,
                                    boolean isCheckedOutByOthers, boolean isMultipleItemsSelected,
                                    boolean isDeployedResource, boolean isProjectCheckedOutForCreate,
                                    boolean isTempFile, boolean isIndexed, boolean isMemoryFile, boolean mdoFileBrowser,
                                    boolean isMdoObject, boolean hasSharedResource, boolean isSSCEExtnMappingFile){

        // In the bar, New depends only on the tab, not on the selection.
        this.newItem.setVisible(!webFileBrowser && !metaFileBrowser && !mdoFileBrowser);
        this.newSharedProject.setVisible(isNWDIAvailable && isUserLoggedInDTR && (hasServers || !hasAnySelection));
        this.newFileItem.setVisible(isWebObject&& !isProject);
        this.newProjectItem.setVisible(hasServers || !hasAnySelection);
        // Same web tests as the popup, so the New File submenu appears only on the WEB_INDEX tab.
        this.newFileItem_standalone.setVisible(isWebObject && !isProject && (FileBrowser.WEB_INDEX == FileBrowser.getSelectedTabIndex()));
        this.newMDOFile.setVisible(mdoFileBrowser && !isProject);
        this.newPersistentMDOItem.setVisible(mdoFileBrowser && !isProject);
        this.newOnDemandMDOItem.setVisible(mdoFileBrowser && !isProject);
        this.newJoinedMDOItem.setVisible(mdoFileBrowser && !isProject);
        this.newBaseKPIItem.setVisible(mdoFileBrowser && !isProject);
        this.newCompositeKPIItem.setVisible(mdoFileBrowser && !isProject);
        this.alertItem.setVisible(mdoFileBrowser && !isProject);

        this.createNewResource.setVisible(isMetaBundleObject && !hasFiles);
        // Unlike the popup, the bar's new separator also counts the standalone New File submenu
        // and ignores New Folder and newFileItem.
        this.newSeparator.setVisible(this.newItem.isVisible() || this.newSharedProject.isVisible() || this.newProjectItem.isVisible()|| this.newFileItem_standalone.isVisible() || this.createNewResource.isVisible());

        // The bar always shows the open, save, refresh, close and import/export entries. The final
        // loop in updateMenuItems keeps the enabled states set for them here.
        this.openItem.setVisible(true);
        this.saveItem.setVisible(true);
        this.saveAsItem.setVisible(true);
        this.saveAllItem.setVisible(true);
        // This separator and the next two are not in any list built here, so changing them affects
        // only holders obtained elsewhere.
        this.saveOptionsSeparator.setVisible(true);

		// Rename is hidden for multiple selections and on the META_INDEX tab, but stays visible
		// without a selection.
		this.renameItem.setVisible(!metaFileBrowser && !isMultipleItemsSelected);
		// Rename and Delete are disabled here for memory and SSCE mapping files. The final loop
		// keeps them disabled.
		this.renameItem.setEnabled(!isMemoryFile && !isSSCEExtnMappingFile);

        // Delete is hidden whenever a selected item is shared, matching the popup rule.
        this.deleteItem.setVisible(!isShared && !hasSharedResource);
        this.deleteItem.setEnabled(!isMemoryFile && !isSSCEExtnMappingFile);

        this.refreshItem.setVisible(true);
        this.modifyOptionsSeparator.setVisible(true);

        // Indexing uses the same single-selection rule as the popup.
        this.indexingItem.setVisible(!isMultipleItemsSelected && isIndexed);

        this.closeItem.setVisible(true);
        this.closeOthersItem.setVisible(true);
        this.closeAllItem.setVisible(true);
        this.closeOptionsSeparator.setVisible(true);

		this.importItem.setVisible(true);
		this.exportItem.setVisible(true);

        if(!hasFiles && isProject || isShared){
            // Same choice as the popup, except that temporary files do not hide the submenu here.
            this.sourceControl.setVisible(isNWDIAvailable && !hasServers && !isDeployedResource);
		}
		else {
            this.sourceControl.setVisible(isNWDIAvailable && isParentShared && !isDeployedResource);
}
        // The separator rule matches the popup's, using the visibility set in this method.
        this.sourceControlSeparator.setVisible(this.sourceControl.isVisible() && (this.refreshItem.isVisible() || this.renameItem.isVisible() || this.deleteItem.isVisible()));
        // Visibility and enabled state inside the submenu repeat the popup rules, so a change to
        // either copy has to be made in both places.
        this.share.setVisible(!isShared);
        this.unShare.setVisible(isShared && isProject);
        this.sync.setVisible(isShared);
        this.revert.setVisible(isShared && hasFiles);
        this.deleteFromSourceControl.setVisible(isShared && !isProject);
        this.checkout.setVisible(isShared && hasFiles);
        this.versionHistory.setVisible(isShared && hasFiles);
        // Enable disable dtr source control menu items
        this.share.setEnabled(isUserLoggedInDTR && !isMultipleItemsSelected && !isProjectCheckedOutForCreate);
        this.unShare.setEnabled(isUserLoggedInDTR && !isMultipleItemsSelected && !isProjectCheckedOutForCreate);
        this.sync.setEnabled(isUserLoggedInDTR && !isCheckedOut && !isCheckedOutByOthers && !isMultipleItemsSelected && !isProjectCheckedOutForCreate);
        this.revert.setEnabled(isUserLoggedInDTR && isCheckedOut && !isMultipleItemsSelected && !isProjectCheckedOutForCreate);
        this.deleteFromSourceControl.setEnabled(isUserLoggedInDTR && !isCheckedOut && !isCheckedOutByOthers && !isMultipleItemsSelected && !isProjectCheckedOutForCreate);
        this.checkout.setEnabled(isUserLoggedInDTR && !isCheckedOut && !isCheckedOutByOthers && !isMultipleItemsSelected && !isProjectCheckedOutForCreate);
        this.versionHistory.setEnabled(isUserLoggedInDTR && !isMultipleItemsSelected && !isProjectCheckedOutForCreate);

        // Copy Link here does not check for temporary files, unlike the popup.
        this.publishItem.setVisible(isWebObject);
        this.copyLinkItem.setVisible(isWebObject && hasFiles && !hasFolders);
        this.webTabOptionsSeparator.setVisible(this.publishItem.isVisible() || this.copyLinkItem.isVisible());

        // Test needs files without folders and is hidden on the META_INDEX tab.
        this.testItem.setVisible(!metaFileBrowser && hasFiles && !hasFolders);
        this.testOptionSeparator.setVisible(this.testItem.isVisible());

        //DTR Items

        this.login.setVisible(!isUserLoggedInDTR );
        // Login shows only when logged out; import projects, create activity, open activities and
        // logout show only when logged in.
        this.importProjects.setVisible(isUserLoggedInDTR);
        this.createActivity.setVisible(isUserLoggedInDTR);
        this.showOpenActivities.setVisible(isUserLoggedInDTR);
        // Both activation entries also need Workbench to require the activation view.
        this.activationView.setVisible(isUserLoggedInDTR && isActivationViewShow);
        this.activationRequests.setVisible(isUserLoggedInDTR && isActivationViewShow);
        // Shown when any of the three activity entries below it is visible.
        this.activitySeparator.setVisible(this.activationView.isVisible() || this.showOpenActivities.isVisible() || this.activationRequests.isVisible());
        this.logout.setVisible(isUserLoggedInDTR);
        // Follows logout, so it appears only while logged in.
        this.logoutSeparator.setVisible(this.logout.isVisible());
    }

    /**
     * Returns the live list, not a copy; changes a caller makes to it affect the scans in this
     * class.
     */
    public ArrayList getMenuItems(){
        return this.menuItems;
    }

	/**
	 * Live file-menu list; the recent-files submenu is its last element.
	 */
	public ArrayList getFileMenuItems() {
		return this.fileMenuItems;
	}

    /**
     * Live tools list; the display-pane entries are in it only when the host was accessible at
     * construction.
     */
    public ArrayList<JComponent> getToolsMenuItems() {
        return this.toolsMenuItems;
    }

    public ArrayList<JComponent> getSourceControlMenuItems() {
        return this.sourceControlMenuItems;
    }

    /**
     * Live list of the three items shared with menuItems.
     */
    public ArrayList getCutCopyPasteItems(){
		return this.cutCopyPasteMenuItems;
	}


    /* Overridden behaviour to popup the menu in horizontal form */
    private final class HorizontalMenu extends JMenu{
        /**
         * Lays out the popup's children along the line axis, so they run horizontally instead of
         * in a column.
         */
        HorizontalMenu(String label){
            super(label);
            JPopupMenu pm = this.getPopupMenu();
            pm.setLayout(new BoxLayout(pm, BoxLayout.LINE_AXIS));
        }

        /**
         * Minimum and maximum both equal the preferred size, so a layout can neither shrink nor
         * stretch this menu.
         */
        public Dimension getMinimumSize(){
            return this.getPreferredSize();
        }

        public Dimension getMaximumSize(){
            return this.getPreferredSize();
        }

        /**
         * Acts only when the requested state differs from the current one.
         */
        public void setPopupMenuVisible(boolean b) {
            boolean isVisible = this.isPopupMenuVisible();
            if (b != isVisible) {
                // A popup is shown only while this menu is on screen; a show request while it is
                // not showing hides the popup instead.
                if ((b==true) && isShowing()) {
                    // Set location of popupMenu (pulldown or pullright)
                    int x = 0;
                    int y = 0;
                    Container parent = this.getParent();
                    if (parent instanceof JPopupMenu)
                        y = this.getHeight(); //pulldown
                    else
                        x = this.getWidth(); //pullright

                    // The offsets are relative to this menu: (0, height) places the popup directly
                    // below, and (width, 0) directly to the right.
                    this.getPopupMenu().show(this, x, y);
                } else {
                    this.getPopupMenu().setVisible(false);
                }
            }
        }
    }

	/**
	 * Builds a new array on each call, but it holds the same separator and find items every time.
	 */
	public JComponent[] getFindItems(){
		return new JComponent[] { this.findSeparator, this.findFileItem, this.findNextItem };
	}

    /**
     * Filled on first use; the constructor's call fills it before any caller can.
     */
    private JComponent [] newTemplateMenuItems = null;

    /**
     * Builds the query template items, one separator, then the display template items, each item
     * carrying a NewAction for its type. Later calls return the same cached array.
     */
    public JComponent [] getTemplateMenuItems(){
        if (this.newTemplateMenuItems == null){
            java.util.List menuItemList = new ArrayList();

			int nQueryTypes = WorkbenchUtils.QUERY_DOCTYPE_LIST.length;
			for(int i = 0; i < nQueryTypes; i++) {
	            String queryTemplateType = WorkbenchUtils.QUERY_DOCTYPE_LIST[i];
                WorkbenchUtils.getIconForFileType(queryTemplateType);
                // The item's label and click handling come from the NewAction for this type, not
                // from this class's listener.
                JMenuItem item = new JMenuItem(new NewAction(queryTemplateType));
	            menuItemList.add(item);
	        }

			menuItemList.add(new JSeparator());

            int nDisplayTypes = WorkbenchUtils.DISPLAY_DOCTYPE_LIST.length;
			for(int i = 0; i < nDisplayTypes; i++) {
	            String displayTemplateType = WorkbenchUtils.DISPLAY_DOCTYPE_LIST[i];
                WorkbenchUtils.getIconForFileType(displayTemplateType);
                JMenuItem item = new JMenuItem(new NewAction(displayTemplateType));
	            menuItemList.add(item);
	        }

            // Copied into a JComponent array so the separator can sit among the menu items.
            this.newTemplateMenuItems = (JComponent[])menuItemList.toArray(new JComponent[menuItemList.size()]);

            }

        return this.newTemplateMenuItems;

	}



    /**
     * Cache for the user-content template items, built once.
     */
    private JComponent [] newUserContentTemplateMenuItems = null;

    /**
     * One NewAction item per user-content doc type, in list order, with no separator.
     */
    public JComponent [] getUserContentTemplateMenuItems(){
        if (this.newUserContentTemplateMenuItems == null){
            java.util.List<JMenuItem> menuItemList = new ArrayList<>();

            int nUserContentTypes = WorkbenchUtils.USER_CONTENT_DOCTYPE_LIST.length;
            for(int i = 0; i < nUserContentTypes; i++) {
                String userContentTemplateType = WorkbenchUtils.USER_CONTENT_DOCTYPE_LIST[i];
                JMenuItem item = new JMenuItem(new NewAction(userContentTemplateType));
                menuItemList.add(item);
            }

            this.newUserContentTemplateMenuItems = menuItemList.toArray(new JComponent[menuItemList.size()]);

        }

        return this.newUserContentTemplateMenuItems;
    }




    /**
     * Cache for the object items used by the New File submenu.
     */
    private JComponent [] newMDOItems = null;

    /**
     * Builds six NewAction items with localized labels and icons; the locals shadow the item
     * fields of the same names, so these are separate instances.
     */
    public JComponent [] getObjectMenuItems(){

		   if(this.newMDOItems == null){
            JMenuItem newPersistentMDOItem = new JMenuItem(new NewAction(Workbench.getLocalizer().getLabel("XMIT_MDO_PERSISTENT_DEF")));
        newPersistentMDOItem.setIcon(WorkbenchIcons.MDO_PERSISTENT_ICON);
            JMenuItem newOnDemandMDOItem = new JMenuItem(new NewAction(Workbench.getLocalizer().getLabel("XMIT_MDO_ONDEMAND_DEF")));
        newOnDemandMDOItem.setIcon(WorkbenchIcons.MDO_ONDEMAND_ICON);
            JMenuItem newJoinedMDOItem = new JMenuItem(new NewAction(Workbench.getLocalizer().getLabel("XMIT_MDO_JOINED_DEF")));
        newJoinedMDOItem.setIcon(WorkbenchIcons.MDO_JOINED_ICON);
            JMenuItem newBaseKPIItem = new JMenuItem(new NewAction(Workbench.getLocalizer().getLabel("XMIT_KPI_BASE_DEF")));
        newBaseKPIItem.setIcon(WorkbenchIcons.KPI_BASE_ICON);
            JMenuItem newCompositeKPIItem = new JMenuItem(new NewAction(Workbench.getLocalizer().getLabel("XMIT_KPI_COMPOSITE_DEF")));
        newCompositeKPIItem.setIcon(WorkbenchIcons.KPI_COMPOSITE_ICON);
            JMenuItem alertItem = new JMenuItem(new NewAction(Workbench.getLocalizer().getLabel("XMIT_ALERT_DEF")));
        alertItem.setIcon(WorkbenchIcons.ALERT_ICON);

		   // The array order sets the submenu order: persistent, on-demand, joined, base KPI,
		   // composite KPI, alert.
		   this.newMDOItems = new JComponent[]{
				   newPersistentMDOItem,
				   newOnDemandMDOItem,
				   newJoinedMDOItem,
				   newBaseKPIItem,
				   newCompositeKPIItem,
				   alertItem};
	   }

		return this.newMDOItems;
	}



    /**
     * Applies to every cached template entry, including the separator between the query and
     * display groups.
     */
    public void setTemplateMenuItemsVisible(boolean val){
        JComponent[] menuItems = this.getTemplateMenuItems();
        int n = menuItems.length;
        for (int i = 0; i < n; i++){
            menuItems[i].setVisible(val);
        }
    }

    /**
     * Changes only the template entries' enabled state; the final loop of updateMenuItems does not
     * visit them, so the value set here is kept.
     */
    public void setTemplateMenuItemsEnabled(boolean val){
        JComponent[] menuItems = this.getTemplateMenuItems();
        int n = menuItems.length;
        for (int i = 0; i < n; i++){
            menuItems[i].setEnabled(val);
        }
    }

    /**
     * Delegates to the creator, so this returns the same instance held in cutCopyPasteMenuItems.
     */
    public JMenuItem getCutItem(){
        return this.ccpMenuCreator.getCutItem();
    }

    public JMenuItem getCopyItem(){
        return this.ccpMenuCreator.getCopyItem();
    }

    public JMenuItem getPasteItem(){
        return this.ccpMenuCreator.getPasteItem();
    }
}
