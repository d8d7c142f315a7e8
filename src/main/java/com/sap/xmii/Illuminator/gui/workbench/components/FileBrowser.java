/*
 * Builds and holds one four-tab Swing pane whose tabs are scrollable trees from the catalog, MDO,
 * web and meta browser singletons, and sends tree operations to the right one. Strings, folders,
 * files and handles are classified as web, meta or MDO, checked in that order, and anything else
 * goes to the catalog tree. A tree whose model is not a CMFileTreeModel is built on demand.
 * refreshAll rebuilds only the selected tab and gives the others the loading model, and the tab
 * change listener rebuilds a tree when its tab is selected. A static cache keeps recent searches
 * newest first, and a marker steps through a set of tree paths to select search hits one at a
 * time.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.SearchCacheElement;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.system.Path;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

/**
 * Factory Class for various versions of the Project Explorer portion of the
 * workbench
 */
public class FileBrowser {

	// Tab indices
	public static final int CONTENT_INDEX = 0;
	public static final int MDO_INDEX     = 1;
	public static final int WEB_INDEX     = 2;
	public static final int META_INDEX    = 3;

	/**
	 * Created by the first call to getTabInstance and reused afterwards. refreshAll,
	 * getSelectedTabIndex, startEditingAtPath, selectNextResult, and the fallback branches of
	 * refreshNode and getFileTreeModel read this field without that check, so getTabInstance must
	 * have run before them.
	 */
	private static JTabbedPane browserTabPane = null;

	/**
	 * Get the Instance of the File Browser Tabs
	 * 
	 * @return JTabbedPane
	 */
	public static JTabbedPane getTabInstance() {
		// The pane, its tabs and its change listener are built only here, so later calls return
		// the same pane without adding tabs or listeners again.
		if (browserTabPane == null) {

			if (ConsoleLogger.isDebugEnabled()) {
				ConsoleLogger.debug("Preparing File Browser Tabs");
			}

			browserTabPane = new JTabbedPane();

			// Each tree is wrapped in a ScrollableWorkbenchTree because getInstance casts the
			// selected tab component back to that type to reach its tree.
			JScrollPane fileTreePane = new ScrollableWorkbenchTree(
					ContentFileBrowser.getInstance());
			ContentFileBrowser.getInstance().getAccessibleContext()
					.setAccessibleName(
							Workbench.getLocalizer().getLabel(
									"XFLD_CATALOG_TREE"));

			JScrollPane webFileTreePane = new ScrollableWorkbenchTree(
					WebFileBrowser.getInstance());
			WebFileBrowser.getInstance().getAccessibleContext()
					.setAccessibleName(
							Workbench.getLocalizer()
									.getLabel("XFLD_WEB_TREE"));

			JScrollPane metaFileTreePane = new ScrollableWorkbenchTree(
					MetaFileBrowser.getInstance());
			MetaFileBrowser.getInstance().getAccessibleContext()
					.setAccessibleName(
							Workbench.getLocalizer().getLabel(
									"XFLD_META_TREE"));

			JScrollPane mdoFileTreePane = new ScrollableWorkbenchTree(
					MDOFileBrowser.getInstance());
			MDOFileBrowser.getInstance().getAccessibleContext()
					.setAccessibleName(
							Workbench.getLocalizer().getLabel("XFLD_MDO_TREE"));

			// The tab order here is Catalog, MDO, Web, Meta, matching CONTENT_INDEX through META_INDEX.
			browserTabPane.addTab(Workbench.getLocalizer()
					.getLabel("XTIT_CATALOG"), fileTreePane);
			browserTabPane.addTab(Workbench.getLocalizer().getLabel(
					"XTIT_MDO_OBJECT"), mdoFileTreePane);
			browserTabPane.addTab(Workbench.getLocalizer().getLabel("XTIT_WEB"),
					webFileTreePane);
			browserTabPane.addTab(Workbench.getLocalizer().getLabel("XTIT_META"),
					metaFileTreePane);

			// Give tab accessible names with positions
			browserTabPane.getAccessibleContext()
					.getAccessibleChild(0)
					.getAccessibleContext()
					.setAccessibleName(
							Workbench.getLocalizer().getLabel("XTIT_CATALOG")
									+ Workbench.getLocalizer().getMessage(
											"TAB_TOOLTIP",
											new Object[] { Integer.valueOf(1),
													Integer.valueOf(browserTabPane.getTabCount()) })
									+ Workbench.getLocalizer().getMessage(
											"XMSG_USE_TAB_CONTROL"));

			// Each accessible name is the tab title plus a position message given the 1-based
			// position and the tab count. The count is 4 because all four tabs were added above,
			// so this MDO tab gets the arguments 2 and 4.
			browserTabPane.getAccessibleContext()
					.getAccessibleChild(1)
					.getAccessibleContext()
					.setAccessibleName(
							Workbench.getLocalizer().getLabel("XTIT_MDO_OBJECT")
									+ Workbench.getLocalizer().getMessage(
											"TAB_TOOLTIP",
											new Object[] { Integer.valueOf(2),
													Integer.valueOf(browserTabPane.getTabCount()) })
									+ Workbench.getLocalizer().getMessage(
											"XMSG_USE_TAB_CONTROL"));

			browserTabPane.getAccessibleContext()
					.getAccessibleChild(2)
					.getAccessibleContext()
					.setAccessibleName(
							Workbench.getLocalizer().getLabel("XTIT_WEB")
									+ Workbench.getLocalizer().getMessage(
											"TAB_TOOLTIP",
											new Object[] { Integer.valueOf(3),
													Integer.valueOf(browserTabPane.getTabCount()) })
									+ Workbench.getLocalizer().getMessage(
											"XMSG_USE_TAB_CONTROL"));

			browserTabPane.getAccessibleContext()
					.getAccessibleChild(3)
					.getAccessibleContext()
					.setAccessibleName(
							Workbench.getLocalizer().getLabel("XTIT_META")
									+ Workbench.getLocalizer().getMessage(
											"TAB_TOOLTIP",
											new Object[] { Integer.valueOf(4),
													Integer.valueOf(browserTabPane.getTabCount()) })
									+ Workbench.getLocalizer().getMessage(
											"XMSG_USE_TAB_CONTROL"));

			// Builds a tab's tree the first time that tab is shown, or after refreshAll has given
			// it the loading model. Trees of tabs the user never opens are therefore never built.
			browserTabPane.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					if (e.getSource() instanceof JTabbedPane) {
						int idx = ((JTabbedPane) e.getSource())
								.getSelectedIndex();

						switch (idx) {
						case CONTENT_INDEX:
							// Any model that is not a CMFileTreeModel, such as
							// WorkbenchUtils.LOADING_TREE_MODEL, means the tree still has to be
							// built. A tree that is already loaded is left as it is.
							if (!(ContentFileBrowser.getInstance().getModel() instanceof CMFileTreeModel)) {
								ContentFileBrowser.getInstance().setupModel();
							} 
							break;
							
						case MDO_INDEX:
							if (!(MDOFileBrowser.getInstance().getModel() instanceof CMFileTreeModel)) {
								MDOFileBrowser.getInstance().setupModel();
							} 
							break;

						case WEB_INDEX:
							if (!(WebFileBrowser.getInstance().getModel() instanceof CMFileTreeModel)) {
								WebFileBrowser.getInstance().setupModel();

							} 
							break;

						case META_INDEX:
							if (!(MetaFileBrowser.getInstance().getModel() instanceof CMFileTreeModel)) {
								MetaFileBrowser.getInstance().setupModel();
							} 
							break;

						// Any index outside 0 to 3 is only logged, including the -1 that
						// JTabbedPane reports when no tab is selected.
						default: {
							ConsoleLogger
									.error("Invalid File Browser Tab Selected");
							break;
						}
						}
					}
				}
			});

			// Tooltips are set only after all four addTab calls, because setToolTipTextAt throws
			// IndexOutOfBoundsException for a tab index that does not exist yet.
			browserTabPane.setToolTipTextAt(CONTENT_INDEX, Workbench.getLocalizer()
					.getLabel("XFLD_CATALOG_TREE"));
			browserTabPane.setToolTipTextAt(MDO_INDEX, Workbench.getLocalizer()
					.getLabel("XFLD_MDO_TREE"));
			browserTabPane.setToolTipTextAt(WEB_INDEX, Workbench.getLocalizer()
					.getLabel("XFLD_WEB_TREE"));
			browserTabPane.setToolTipTextAt(META_INDEX, Workbench.getLocalizer()
					.getLabel("XFLD_META_TREE"));
		}
		return browserTabPane;
	}

	/**
	 * @return FileTree of the selected tab
	 */
	public static FileTree getInstance() {
		// Creates the pane if needed and returns the tree of whichever tab is showing, so the
		// result changes when the user switches tabs.
		ScrollableWorkbenchTree pane = (ScrollableWorkbenchTree) getTabInstance()
				.getSelectedComponent();
		// No component is selected, so the catalog tab is selected and the lookup is tried once
		// more. Selecting it also fires the change listener, which builds the catalog model if
		// needed.
		if (pane == null) {
			getTabInstance().setSelectedIndex(CONTENT_INDEX);
			pane = (ScrollableWorkbenchTree) getTabInstance()
					.getSelectedComponent();
		}
		if (pane == null) {
			throw new RuntimeException("Could Not Find File Browser");
		}

		// Every tab holds one of the four browser trees, and the returned tree is cast to
		// FileTree.
		return (FileTree) pane.getTree();
	}

	/**
	 * @return int
	 */
	public static int getSelectedTabIndex() {
		// Returns CONTENT_INDEX through META_INDEX, or -1 when no tab is selected.
		return browserTabPane.getSelectedIndex();
	}

	/**
	 * Refresh all the browsers
	 */
	public static void refreshAll() {
		try {
			// The finally block turns the hourglass off even if building a model or closing files
			// throws.
			GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
			int selectedIndex = browserTabPane.getSelectedIndex();
			// Only the visible tab is rebuilt now. The other three get the loading model, so the
			// change listener rebuilds each of them later, when it is selected.
			switch (selectedIndex) {
			case CONTENT_INDEX:
				ContentFileBrowser.getInstance().setupModel();
				WebFileBrowser.getInstance().setModel(
						WorkbenchUtils.LOADING_TREE_MODEL);
				MetaFileBrowser.getInstance().setModel(
						WorkbenchUtils.LOADING_TREE_MODEL);
				MDOFileBrowser.getInstance().setModel(
						WorkbenchUtils.LOADING_TREE_MODEL);
				break;

			case MDO_INDEX:
				MDOFileBrowser.getInstance().setupModel();
				ContentFileBrowser.getInstance().setModel(
						WorkbenchUtils.LOADING_TREE_MODEL);
				MetaFileBrowser.getInstance().setModel(
						WorkbenchUtils.LOADING_TREE_MODEL);
				WebFileBrowser.getInstance().setModel(
						WorkbenchUtils.LOADING_TREE_MODEL);
				break;

			case WEB_INDEX:
				WebFileBrowser.getInstance().setupModel();
				ContentFileBrowser.getInstance().setModel(
						WorkbenchUtils.LOADING_TREE_MODEL);
				MetaFileBrowser.getInstance().setModel(
						WorkbenchUtils.LOADING_TREE_MODEL);
				MDOFileBrowser.getInstance().setModel(
						WorkbenchUtils.LOADING_TREE_MODEL);
				break;

			case META_INDEX:
				MetaFileBrowser.getInstance().setupModel();
				ContentFileBrowser.getInstance().setModel(
						WorkbenchUtils.LOADING_TREE_MODEL);
				WebFileBrowser.getInstance().setModel(
						WorkbenchUtils.LOADING_TREE_MODEL);
				MDOFileBrowser.getInstance().setModel(
						WorkbenchUtils.LOADING_TREE_MODEL);
				break;

			default: {
				ConsoleLogger.error("Invalid File Browser Tab Selected");
				break;
			}
			}
			// Check if open files belong to a deleted folder and close them
			// automatically
			FileHolder.getInstance().closeDeletedFiles();
		} finally {
			GUIUtils.turnOffHourglassForFrame(WorkbenchFrame.getInstance());
		}
	}

	/**
	 * Refresh one of the browser nodes and its descendents, or a project
	 * (depending on the parameter)
	 * 
	 * @param Object
	 *            obj
	 */
	public static void refreshNode(Object obj) {
		// A null argument first triggers a full refresh through refreshAll.
		if (obj == null) {
			refreshAll();
		}

		boolean isWebURL = false;
		boolean isMetaURL = false;
		boolean isMDOURL = false;
		boolean isProjectNode = false;

		// A string with no slash is taken as a project name. For example, "Demo" refreshes every
		// tab, while "Demo/x" is routed by the web, meta and MDO checks on its segments.
		if (obj instanceof String) {
			isWebURL      = Path.isWebPath(((String) obj).split("/"));
			isMetaURL     = Path.isMetaPath(((String) obj).split("/"));
			isMDOURL      = Path.isMDOPath(((String) obj).split("/"));
			isProjectNode = (((String) obj).indexOf("/") == -1);
		}

		else if (obj instanceof WorkbenchFolder) {
			// A project folder is never treated as a web, meta or MDO folder here. Because
			// isProjectNode is set, it goes to refreshAllTabs instead.
			isWebURL      = ((WorkbenchFolder) obj).isWebFolder()
					&& !((WorkbenchFolder) obj).isProject();
			isMetaURL     = ((WorkbenchFolder) obj).isMetaFolder()
					&& !((WorkbenchFolder) obj).isProject();
			isMDOURL 	  = ((WorkbenchFolder) obj).isMDOFolder()
					&& !((WorkbenchFolder) obj).isProject();
			isProjectNode = ((WorkbenchFolder) obj).isProject();			
		} else if (obj instanceof AbstractFileInfo) {
			// A file is routed by the folder that holds it. When that folder is a project, the
			// whole project is refreshed in every tab.
			isWebURL      = ((AbstractFileInfo) obj).getFolder().isWebFolder();
			isMetaURL     = ((AbstractFileInfo) obj).getFolder()
					.isMetaFolder();
			isMDOURL	  = ((AbstractFileInfo) obj).getFolder()
					.isMDOFolder();
			isProjectNode = ((AbstractFileInfo) obj).getFolder()
					.isProject();

		} else if (obj instanceof WorkbenchHandle) {
			// A handle is classified in the same way as a string, using its full path.
			isWebURL      = Path.isWebPath(((WorkbenchHandle) obj)
					.getFullPath().split("/"));
			isMetaURL     = Path.isMetaPath(((WorkbenchHandle) obj)
					.getFullPath().split("/"));
			isMDOURL 	  = Path.isMDOPath(((WorkbenchHandle) obj)
					.getFullPath().split("/"));
			isProjectNode = (((WorkbenchHandle) obj).getFullPath()
					.indexOf("/") == -1);

		} else {
			// For any other object the selected tab decides the target tree. isProjectNode stays
			// false, so only that one tree is touched.
			int idx = browserTabPane.getSelectedIndex();
			isWebURL  = (idx == WEB_INDEX);
			isMetaURL = (idx == META_INDEX);
			isMDOURL   =  (idx == MDO_INDEX);
		}

		// The first flag that is true wins: project, then web, meta, MDO, and finally the catalog
		// for everything else.
		if (isProjectNode) {
			refreshAllTabs(obj);
		}

		else if (isWebURL) {
			// A tree that still has the loading model is rebuilt completely, because there is no
			// CMFileTreeModel yet on which to refresh the single node.
			if (!(WebFileBrowser.getInstance().getModel() instanceof CMFileTreeModel)) {
				WebFileBrowser.getInstance().setupModel();
			} else {
				WebFileBrowser.getInstance().getFileTreeModel().refreshNode(obj);
			}
		}

		else if (isMetaURL) {
			if (!(MetaFileBrowser.getInstance().getModel() instanceof CMFileTreeModel)) {
				MetaFileBrowser.getInstance().setupModel();
			} else {
				MetaFileBrowser.getInstance().getFileTreeModel().refreshNode(obj);
			}
		}

		else if (isMDOURL) {
			if (!(MDOFileBrowser.getInstance().getModel() instanceof CMFileTreeModel)) {
				MDOFileBrowser.getInstance().setupModel();
			} else {
				MDOFileBrowser.getInstance().getFileTreeModel().refreshNode(obj);
			}
		}

		else {
			if (!(ContentFileBrowser.getInstance().getModel() instanceof CMFileTreeModel)) {
				ContentFileBrowser.getInstance().setupModel();
			} else {
				ContentFileBrowser.getInstance().getFileTreeModel().refreshNode(obj);
			}
		}
	}

	/**
	 * @param Object
	 *            obj
	 */
	private static void refreshAllTabs(Object obj) {
		// The web, meta and catalog trees refresh the node only when they are already loaded. A
		// tree that is still loading picks up the change when the listener builds it.
		if (WebFileBrowser.getInstance().getModel() instanceof CMFileTreeModel) {
			WebFileBrowser.getInstance().getFileTreeModel().refreshNode(obj);
		}
		if (MetaFileBrowser.getInstance().getModel() instanceof CMFileTreeModel) {
			MetaFileBrowser.getInstance().getFileTreeModel().refreshNode(obj);
		}
		if (ContentFileBrowser.getInstance().getModel() instanceof CMFileTreeModel) {
			ContentFileBrowser.getInstance().getFileTreeModel().refreshNode(obj);
		}
		// Unlike the other three, the MDO tree is built right away if it is not loaded, so it is
		// always current after a project refresh.
		if (!(MDOFileBrowser.getInstance().getModel() instanceof CMFileTreeModel)) {
			MDOFileBrowser.getInstance().setupModel();
		} else {
			MDOFileBrowser.getInstance().getFileTreeModel().refreshNode(obj);
		}
	}

	/**
	 * @param String
	 *            sPath
	 */
	public static void startEditingAtPath(String sPath) {

		// A null path is ignored, and no tab changes.
		if (sPath == null) {
			return;
		}

		// Each check splits the path on "/" and tests the segments. The first match among web,
		// meta and MDO chooses the tab, and anything else goes to the catalog.
		boolean isWebPath = Path.isWebPath(sPath.split("/"));
		boolean isMetaPath = Path.isMetaPath(sPath.split("/"));
		boolean isMDOPath = Path.isMDOPath(sPath.split("/"));

		if (isWebPath) {
			// The tab is selected before the model is read. When the index actually changes, the
			// change listener has already replaced a loading model with a CMFileTreeModel by the
			// time determinePath runs on it.
			browserTabPane.setSelectedIndex(WEB_INDEX);
			TreePath path = WebFileBrowser.getInstance().getFileTreeModel()
					.determinePath(sPath);
			WebFileBrowser.getInstance().startEditingAtPath(path);

		} else if (isMetaPath) {
			browserTabPane.setSelectedIndex(META_INDEX);
			TreePath path = MetaFileBrowser.getInstance().getFileTreeModel()
					.determinePath(sPath);
			MetaFileBrowser.getInstance().startEditingAtPath(path);

		}  else if (isMDOPath) {
			browserTabPane.setSelectedIndex(MDO_INDEX);
			TreePath path = MDOFileBrowser.getInstance().getFileTreeModel()
					.determinePath(sPath);
			MDOFileBrowser.getInstance().startEditingAtPath(path);
		} else {
			browserTabPane.setSelectedIndex(CONTENT_INDEX);
			TreePath path = ContentFileBrowser.getInstance().getFileTreeModel()
					.determinePath(sPath);
			ContentFileBrowser.getInstance().startEditingAtPath(path);
		}
	}

	/**
	 * @param WorkbenchHandle
	 *            handle
	 */
	public static void startEditingAtPath(WorkbenchHandle handle) {

		if (handle == null) {
			return;
		}

		// Routing follows the handle's full path, just as in the string version. The tree path,
		// however, comes from the browser's getTreePath for the handle, not from determinePath.
		String sPath = handle.getFullPath();
		boolean isWebPath = Path.isWebPath(sPath.split("/"));
		boolean isMetaPath = Path.isMetaPath(sPath.split("/"));
		boolean isMDOPath = Path.isMDOPath(sPath.split("/"));

		if (isWebPath) {
			browserTabPane.setSelectedIndex(WEB_INDEX);
			TreePath path = WebFileBrowser.getInstance().getTreePath(handle);
			WebFileBrowser.getInstance().startEditingAtPath(path);

		} else if (isMetaPath) {
			browserTabPane.setSelectedIndex(META_INDEX);
			TreePath path = MetaFileBrowser.getInstance().getTreePath(handle);
			MetaFileBrowser.getInstance().startEditingAtPath(path);

		} else if (isMDOPath) { 
			browserTabPane.setSelectedIndex(MDO_INDEX); 
			TreePath path = MDOFileBrowser.getInstance().getTreePath(handle);
			MDOFileBrowser.getInstance().startEditingAtPath(path);
		} else {
			browserTabPane.setSelectedIndex(CONTENT_INDEX); 
			TreePath path = ContentFileBrowser.getInstance().getTreePath(handle);
			ContentFileBrowser.getInstance().startEditingAtPath(path);
		}
	}

	// *************************************************************************
	// Search functions
	//

	private static int searchMarker = -1;
	/**
	 * Holds recent searches newest first, with at most maxCache entries when only
	 * addSearchCacheElement adds to it. getSearchCache returns this same list object.
	 */
	private static List searchCache = new ArrayList();
	/**
	 * These are the paths that selectNextResult cycles through. searchMarker indexes them; it
	 * starts at -1 and is set to 0 by setBrowsePaths.
	 */
	private static TreePath[] browsingPaths = null;
	/**
	 * This is the largest number of search entries that addSearchCacheElement keeps after it adds
	 * one.
	 */
	private static int maxCache = 25;

	/**
	 * Add a SearchCacheElement to the FileBrowser cache
	 */
	public static void addSearchCacheElement(String classType, String name,
			String rootFolder, List results) {
		SearchCacheElement csr = new SearchCacheElement(classType, name,
				rootFolder, results);
		// Inserting at index 0 keeps the newest search first and pushes the oldest toward the end
		// of the list.
		searchCache.add(0, csr);
		if (searchCache.size() > maxCache) {
			// Each call adds one element, so the list is at most maxCache + 1 long here. With 26
			// entries, the loop runs once and removes the oldest entry, at index 25.
			for (int i = maxCache, n = searchCache.size(); i < n; i++) {
				searchCache.remove(i);
			}
		}
	}

	/**
	 * Callers get the live list rather than a copy, so changes they make also change the cache.
	 */
	public static List getSearchCache() {
		return searchCache;
	}

	/**
	 * Label the beginning of the search result set
	 */
	public static void setBrowsePaths(TreePath[] results) {
		// Resetting the marker makes the next call to selectNextResult start at the first result.
		searchMarker = 0;
		browsingPaths = results;
	}

	/**
	 * Select the next search result in its tab, wrapping around at the end.
	 */
	public static void selectNextResult() {
		// Without results, the marker is left unchanged and no tab is selected.
		if (browsingPaths == null || browsingPaths.length == 0) {
			return;
		}

		// This wraps around to the start. For example, with 3 paths the marker goes 0, 1, 2, 3,
		// and the fourth call resets it to 0 and selects the first path again.
		if (searchMarker >= browsingPaths.length) {
			searchMarker = 0;
		}

		TreePath nextPath = browsingPaths[searchMarker];

		if (nextPath != null) {

			if (ConsoleLogger.isDebugEnabled()) {
				ConsoleLogger.debug("SelectNextResult: " + nextPath);
			}

			// The element at index 2 of the path chooses the tab. "WEB" matches only in exact
			// case, while "META-INF" and "MIIOBJ" match in any case. Paths with two or fewer
			// elements, and any other value, go to the catalog tab.
			if (nextPath.getPathCount() > 2
					&& nextPath.getPath()[2].toString().equals("WEB")) {
				browserTabPane.setSelectedIndex(WEB_INDEX);
				WebFileBrowser.getInstance().setSelectionPath(nextPath);
				WebFileBrowser.getInstance().scrollPathToVisible(nextPath);

			} else if (nextPath.getPathCount() > 2
					&& nextPath.getPath()[2].toString()
							.equalsIgnoreCase("META-INF")) {
				browserTabPane.setSelectedIndex(META_INDEX);
				MetaFileBrowser.getInstance().setSelectionPath(nextPath);
				MetaFileBrowser.getInstance().scrollPathToVisible(nextPath);

			} else if (nextPath.getPathCount() > 2
					&& nextPath.getPath()[2].toString().equalsIgnoreCase(
							"MIIOBJ")) { //$NON-NLS-1$
				browserTabPane.setSelectedIndex(MDO_INDEX);
				MDOFileBrowser.getInstance().setSelectionPath(nextPath);
				MDOFileBrowser.getInstance().scrollPathToVisible(nextPath);

			} else {
				browserTabPane.setSelectedIndex(CONTENT_INDEX);
				ContentFileBrowser.getInstance().setSelectionPath(nextPath);
				ContentFileBrowser.getInstance().scrollPathToVisible(nextPath);
			}
		}

		// The marker moves forward even when the entry is null, so a null entry is skipped and the
		// next call goes on to the following path.
		searchMarker++;
	}

	/**
	 * Get the CMFileTreeModel associated with the object being instantiated
	 * 
	 * @param Object
	 *            obj
	 * @return CMFileTreeModel
	 */
	public static CMFileTreeModel getFileTreeModel(Object obj) {
		// A null argument returns null. Unlike refreshNode, it does not fall back to the selected
		// tab.
		if (obj == null) {
			return null;
		}

		boolean isWebURL = false;
		boolean isMetaURL = false;
		boolean isMDOURL = false;

		// This uses the same classification rules as refreshNode, but a project is not special: it
		// is routed by its flags, which are all false, so it goes to the catalog model.
		if (obj instanceof String) {
			isWebURL = Path.isWebPath(((String) obj).split("/"));
			isMetaURL = Path.isMetaPath(((String) obj).split("/"));
			isMDOURL = Path.isMDOPath(((String) obj).split("/"));
		}

		else if (obj instanceof WorkbenchFolder) {
			isWebURL  = ((WorkbenchFolder) obj).isWebFolder()
								&& !((WorkbenchFolder) obj).isProject();
			isMetaURL = ((WorkbenchFolder) obj).isMetaFolder()
								&& !((WorkbenchFolder) obj).isProject();
			isMDOURL  = ((WorkbenchFolder) obj).isMDOFolder()
								&& !((WorkbenchFolder) obj).isProject();

		} else if (obj instanceof AbstractFileInfo) {
			isWebURL = ((AbstractFileInfo) obj).getFolder().isWebFolder();
			isMetaURL = ((AbstractFileInfo) obj).getFolder().isMetaFolder();
			isMDOURL = ((AbstractFileInfo) obj).getFolder().isMDOFolder();
		} else if (obj instanceof WorkbenchHandle) {
			isWebURL = Path.isWebPath(((WorkbenchHandle) obj).getFullPath()
					.split("/"));
			isMetaURL = Path.isMetaPath(((WorkbenchHandle) obj).getFullPath()
					.split("/"));
			isMDOURL = Path.isMDOPath(((WorkbenchHandle) obj).getFullPath()
					.split("/"));
		} else {
			// For any other object, the selected tab chooses the model.
			isWebURL = (browserTabPane.getSelectedIndex() == WEB_INDEX);
			isMetaURL = (browserTabPane.getSelectedIndex() == META_INDEX);
			isMDOURL  = (browserTabPane.getSelectedIndex() == MDO_INDEX);
		}

		// When the matching tree still has the loading model, the method returns null. It does not
		// fall back to the catalog tree.
		if (isWebURL) {
			if (WebFileBrowser.getInstance().getModel() instanceof CMFileTreeModel) {
				return WebFileBrowser.getInstance().getFileTreeModel();
			}
		} else if (isMetaURL) {
			if (MetaFileBrowser.getInstance().getModel() instanceof CMFileTreeModel) {
				return MetaFileBrowser.getInstance().getFileTreeModel();
			}
		} else if (isMDOURL) {
			if (MDOFileBrowser.getInstance().getModel() instanceof CMFileTreeModel) {
				return MDOFileBrowser.getInstance().getFileTreeModel();
			}	
		} else if (ContentFileBrowser.getInstance().getModel() instanceof CMFileTreeModel) {
			return ContentFileBrowser.getInstance().getFileTreeModel();
		}

		return null;
	}

	/**
	 * get the workbench folder from the supplied full directory path
	 * 
	 * @param folderPath
	 * 
	 * @return WorkbenchFolder
	 */
	public static WorkbenchFolder getFolder(String folderPath) {
		WorkbenchHandle handle = null;
		try {
			// A null or empty path returns null before any conversion or lookup.
			if (folderPath == null || folderPath.length() <= 0)
				return null;

			// The path is converted to the "PLAIN" form before it is classified, and that
			// converted form is also used in the fallback below.
			folderPath = WorkbenchUtils.convertPath("PLAIN", folderPath);

			if (Path.isWebPath(folderPath.split("/"))) {
				handle = WebFileBrowser.getInstance().getHandle(folderPath);

			} else if (Path.isMetaPath(folderPath.split("/"))) {
				handle = MetaFileBrowser.getInstance().getHandle(folderPath);

			} else if (Path.isMDOPath(folderPath.split("/"))) {
				handle = MDOFileBrowser.getInstance().getHandle(folderPath);
				
			} else {
				handle = ContentFileBrowser.getInstance().getHandle(folderPath);
			}

			// A missing handle and a handle that is a file both give null, so a non-null result is
			// always a folder handle from the browser.
			if (handle == null)
				return null;

			if (handle.isFile())
				return null;

			return (WorkbenchFolder) handle;

		} catch (Exception ex) {
			// Any exception during conversion or lookup is logged, and a new WorkbenchFolder is
			// returned for the path instead of null. That path is the converted one if the
			// conversion had already succeeded.
			ConsoleLogger.error(ex);
			return new WorkbenchFolder(folderPath);
		}
	}

}
