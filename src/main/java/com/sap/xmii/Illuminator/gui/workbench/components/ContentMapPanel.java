/*
 * A Swing panel for picking a content file: a folder tree on one side and, on the other, the files
 * of the selected folder. Below the fixed top-level folders, subfolders are fetched from
 * ClientCatalogUtilities only when a node expands, and collapsing a node throws them away.
 * Choosing a folder fills the file list, and choosing a file builds an "/XMII/..." path that is
 * pushed into the owning browser's name field. Each constructor must run initData, then
 * layoutDialogObjects, then setInitialValue, because the tree nodes are built from info and the
 * initial selection needs the finished tree and list.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.util.ContentMapInfo;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Listens to its own tree for selection and expansion, and to its own file list for selection, so
 * every user action arrives through the handlers below.
 */
public class ContentMapPanel extends JPanel implements TreeSelectionListener, TreeExpansionListener, ListSelectionListener {

    private WorkbenchTree tree = null;
    /**
     * Root node labelled "XMII"; its user object is a plain string, so the handlers below ignore
     * it.
     */
    private DefaultMutableTreeNode top = new DefaultMutableTreeNode("XMII");
    /**
     * Top-level folder descriptors, filled by initData and turned into the root's children by
     * createNodes.
     */
    ArrayList<ContentMapInfo> info = new ArrayList<>();
    private JList objectList;
    private JSplitPane splitter;
    /**
     * Path of the folder last selected in the tree, used as the middle part of the full path built
     * when a file is picked.
     */
    private String strSelectedFolder = "";
    /**
     * Last composed file path, returned by getSelectedFullPath; stays empty until a file in the
     * list is selected.
     */
    private String strFullPath = "";
    private WorkbenchDialog browser = null;
    /**
     * Filter pattern passed to getFileList: null for the content and navigation browsers, "*.xsl"
     * for the theme browser.
     */
    private String extn = null;

    public ContentMapPanel(ContentObjectBrowser browser, String initialValue) {
        this.browser = browser;
        initData();
        layoutDialogObjects();
        setInitialValue(initialValue);
    }

    public ContentMapPanel(NavObjectBrowser browser, String initialValue) {
        this.browser = browser;
        initData();
        layoutDialogObjects();
        setInitialValue(initialValue);
    }

    public ContentMapPanel(ThemeBrowser browser, String initialValue) {
        this.browser = browser;
        // Set before layout so that even the initial selection lists only matching files.
        this.extn = "*.xsl";
        initData();
        layoutDialogObjects();
        setInitialValue(initialValue);
    }

    /**
     * Each top-level entry passes the same string as folder name and path; any failure is rethrown
     * as LHException carrying only the message.
     */
    private void initData() {
        try {
            info.add(new ContentMapInfo("Stylesheets", "Stylesheets"));
            info.add(new ContentMapInfo("Themes", "Themes"));
            info.add(new ContentMapInfo("CM", "CM"));
        } catch (Exception e) {
            throw new LHException(e.getMessage());
        }
    }

    private void layoutDialogObjects() {
        // The list must exist before the tree is built, because setSelectionRow below already
        // fires the tree selection handler, which uses objectList.
        objectList = new JList();
        objectList.addListSelectionListener(this);
        createNodes();
        tree = new WorkbenchTree(top);
        tree.addTreeSelectionListener(this);
        tree.addTreeExpansionListener(this);
        // The replacement model asks each node whether it allows children, so folders whose
        // children are not loaded yet still show as expandable instead of as leaves.
        tree.setModel(new DefaultTreeModel(top, true));
        ((DefaultTreeModel) tree.getModel()).setAsksAllowsChildren(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        ContentMapTreeCellRenderer renderer = new ContentMapTreeCellRenderer();
        tree.setCellRenderer(renderer);
        // Selects the root; since its user object is not a ContentMapInfo, the file list stays
        // empty.
        tree.setSelectionRow(0);
        JScrollPane folderTreeScroller = new WorkbenchScrollPane(tree);

        JScrollPane objectListScroller = new WorkbenchScrollPane(objectList);
        objectListScroller.setAutoscrolls(true);
        folderTreeScroller.setAutoscrolls(true);
        // In a right-to-left locale the list is placed first and the tree second, so the tree
        // stays on the reading side.
        if (ComponentOrientation.getOrientation(Workbench.getLocalizer().getLocale()) == ComponentOrientation.LEFT_TO_RIGHT) {
            splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, folderTreeScroller, objectListScroller);
        } else {
            splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, objectListScroller, folderTreeScroller);
        }
        // Gives 40 percent of any extra width to the first component.
        splitter.setResizeWeight(.4);

        setLayout(new GridLayout(1, 1));
        add(splitter);
    }

    /**
     * Loads the file list for a selected folder node; the root and empty selections leave the list
     * model unchanged.
     */
    public void valueChanged(TreeSelectionEvent treeSelectionEvent) {
        TreePath path = tree.getSelectionPath();
        objectList.removeAll();
        if (path != null) {
            Object nodeObject = path.getLastPathComponent();

            if (nodeObject != null) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodeObject;

                if (node == null) { //Nothing is selected. Do nothing.
                    return;
                }

                if (node.getUserObject() instanceof ContentMapInfo) {
                    ContentMapInfo mapInfo = (ContentMapInfo) node.getUserObject();
                    List<String> fileNames = ClientCatalogUtilities.getFileList(mapInfo.getPath(), extn, null);
                    DefaultListModel model = new DefaultListModel();
                    // Remembered here so the list handler can later prefix the picked file name
                    // with this folder.
                    setSelectedFolder(mapInfo.getPath());
                    // A null result from getFileList gives an empty list rather than an error.
                    if (fileNames != null) {
                        for (String fileName : fileNames) {
                            model.addElement(fileName);
                        }
                    }
                    objectList.setModel(model);
                    objectList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                }
            }
        }
    }

    //Create the parent nodes from the folder list.
    private void createNodes() {
        // Every descriptor becomes a direct child of the root and may have children, so the top
        // level never needs fetching.
        DefaultMutableTreeNode wFolder = null;
        int nCount = info.size();
        for (int k = 0; k < nCount; k++) {
            ContentMapInfo folderInfo = info.get(k);
            wFolder = new DefaultMutableTreeNode(folderInfo);
            wFolder.setAllowsChildren(true);
            top.add(wFolder);
        }
    }


    /**
     * Renders with the default look; updateRenderer reads the user object but changes nothing.
     */
    private final class ContentMapTreeCellRenderer extends DefaultTreeCellRenderer {
        public ContentMapTreeCellRenderer() {
            super();
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            updateRenderer(tree, value);
            return this;
        }

        public void updateRenderer(JTree tree, Object value) {
            DefaultMutableTreeNode renderedNode = (DefaultMutableTreeNode) value;
            renderedNode.getUserObject();
        }
    }

    /**
     * Drops the children loaded on expansion and tells the model the structure changed, so the
     * next expansion fetches them again instead of appending duplicates.
     */
    public void treeCollapsed(TreeExpansionEvent event) {

        TreePath path = event.getPath();
        if (path != null) {
            Object nodeObject = path.getLastPathComponent();

            if (nodeObject != null) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodeObject;
                if (node == null) {
                    return;
                }

                if (node.getUserObject() instanceof ContentMapInfo) {
                    node.removeAllChildren();
                    ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
                }
            }
        }
    }

    /**
     * Fetches subfolders lazily each time a folder node opens; the root is skipped because its
     * children are the static entries from createNodes.
     */
    public void treeExpanded(TreeExpansionEvent event) {
        TreePath path = event.getPath();
        if (path != null) {
            Object nodeObject = path.getLastPathComponent();

            if (nodeObject != null) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodeObject;

                if (node == null) { //Nothing is selected. Do nothing.
                    return;
                }

                if (node.getUserObject() instanceof ContentMapInfo) {
                    ContentMapInfo mapInfo = (ContentMapInfo) node.getUserObject();
                    // Subfolders are looked up by both the folder name and the path of the
                    // expanding node.
                    List<ContentMapInfo> mapInfoList = ClientCatalogUtilities.getWebFolderInfo(mapInfo.getFolderName(), mapInfo.getPath());
                    for (ContentMapInfo map : mapInfoList) {
                        ((DefaultTreeModel) tree.getModel()).insertNodeInto(new DefaultMutableTreeNode(map), node, node.getChildCount());
                    }
                }
            }
        }
    }

    /**
     * Turns a file selection into a full path and hands it to whichever browser type owns this
     * panel; other WorkbenchDialog types get nothing.
     */
    public void valueChanged(ListSelectionEvent e) {
        JList target = (JList) e.getSource();
        target.ensureIndexIsVisible(target.getSelectedIndex());
        String path = (String) target.getSelectedValue();
        // getSelectedValue returns null when the selection is cleared, for example when a new
        // model replaces the list contents.
        if (path == null)
            return;
        // With folder "Themes" and file "a.xsl" this gives "/XMII/Themes/a.xsl".
        strFullPath = "/XMII/" + getSelectedFolder() + "/" + path;
        // The field is declared as WorkbenchDialog, so each browser type is cast separately to
        // reach its setNameField.
        if (browser instanceof ContentObjectBrowser)
            ((ContentObjectBrowser) browser).setNameField(strFullPath);
        else if (browser instanceof NavObjectBrowser)
            ((NavObjectBrowser) browser).setNameField(strFullPath);
        else if (browser instanceof ThemeBrowser)
            ((ThemeBrowser) browser).setNameField(strFullPath);
    }

    private void setSelectedFolder(String selectedFolder) {
        strSelectedFolder = selectedFolder;
    }

    private String getSelectedFolder() {
        return strSelectedFolder;
    }

    public String getSelectedFullPath() {
        return strFullPath;
    }

    /**
     * Splits a preset value into folder and file, opens that folder in the tree and selects the
     * file; nothing happens when the value is null or empty or the folder is not found.
     */
    private void setInitialValue(String initialValue) {
        if (!StringUtil.isNullOrEmpty(initialValue)) {
            String folderPath = FileConstants.getPath(initialValue);
            // Tree node paths have no leading slash, so "/Themes" becomes "Themes" before the
            // lookup.
            if (folderPath.startsWith("/"))
                folderPath = folderPath.substring(1);
            String fileName = FileConstants.getFileNameFromPath(initialValue);
            if (setSelectionPath(folderPath)) {
                // Selecting the value also fires the list handler, which sets strFullPath from the
                // selected folder.
                objectList.setSelectedValue(fileName, true);
                if (browser instanceof ContentObjectBrowser)
                    ((ContentObjectBrowser) browser).setNameField(initialValue);
                else if (browser instanceof NavObjectBrowser)
                    ((NavObjectBrowser) browser).setNameField(initialValue);
                else if (browser instanceof ThemeBrowser)
                    ((ThemeBrowser) browser).setNameField(initialValue);
            }

        }
    }

    /**
     * Expands each prefix in turn so that lazy loading fills the next level before it is looked
     * up; for "Themes/Sub" it expands "Themes/" and "Themes/Sub/", then selects "Themes/Sub".
     */
    private boolean setSelectionPath(String fullpath) {
        DefaultMutableTreeNode node;
        StringBuffer tempPath = new StringBuffer();
        String folders[] = fullpath.split("/");
        for (String fol : folders) {
            tempPath.append(fol);
            tempPath.append("/");

            node = tree.getNodeForPath(tempPath.toString());
            if (node != null) {
                TreePath toBeExpandedPath = new TreePath(node.getPath());

                tree.expandPath(toBeExpandedPath);
            }
        }
        // The final lookup uses the path without a trailing slash; returning false leaves the
        // current selection unchanged.
        node = tree.getNodeForPath(fullpath);
        if (node != null) {
            TreePath toBeSelectedPath = new TreePath(node.getPath());

            tree.setSelectionPath(toBeSelectedPath);
            tree.scrollPathToVisible(toBeSelectedPath);
            return true;
        }
        return false;
    }
}
