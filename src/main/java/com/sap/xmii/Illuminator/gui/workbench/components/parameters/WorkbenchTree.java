/*
 * A Swing tree of workbench entries that adds file-aware selection, lookup, drag-and-drop and
 * keyboard actions on top of BaseTree. Keystrokes gather the selected nodes and pass them on:
 * Delete sends the selected WorkbenchHandle objects to WorkbenchActionHandler, and Enter replays a
 * double click. Lookups turn a path and name, a slash-separated string or a handle into a
 * TreePath. Selection then expands and scrolls to that path.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.components.actions.WorkbenchActionHandler;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.ui.BaseTree;
import com.sap.xmii.common.ui.focus.WorkbenchFocusListenerFactory;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Each constructor only delegates to BaseTree, which calls back into init and setupKeystrokes.
 */
public class WorkbenchTree extends BaseTree
{
    public WorkbenchTree()
    {
        super();
    }

    public WorkbenchTree(final TreeModel listModel)
    {
        super(listModel);
    }

    public WorkbenchTree(final DefaultMutableTreeNode node)
    {
        super(node);
    }

    protected void init()
    {
        super.init();

        // The transfer handler is one shared instance, so every workbench tree uses the same
        // drag-and-drop logic.
        setTransferHandler(WorkbenchTransferHandler.getInstance());

        this.addFocusListener(WorkbenchFocusListenerFactory.createListener(this));
    }


    protected void setupKeystrokes()
    {
        super.setupKeystrokes();
        this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteEntry");
        this.getActionMap().put("deleteEntry", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Only nodes whose object is a WorkbenchHandle are kept. Other selected nodes are
                // dropped, and with no selection an empty array still goes to doAction.
                TreePath[] selectedTreePaths = getSelectionPaths();
                Collection confirmCol = new ArrayList();
                if (selectedTreePaths!=null) {
                    for (int i=0,n=selectedTreePaths.length;i<n;i++) {
                        TreePath currentPath = selectedTreePaths[i];
                        Object nodeObject = getObjectForPath(currentPath);
                        if (nodeObject instanceof WorkbenchHandle) {
                            confirmCol.add(nodeObject);
                        }
                    }
                }
                WorkbenchActionHandler.doAction((WorkbenchHandle[])confirmCol.toArray(new WorkbenchHandle[confirmCol.size()]),
                                                WorkbenchActionHandler.DELETE);
            }
        });

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterKey");
        getActionMap().put("enterKey", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                TreePath selPath = getSelectionPath();
                // When no bounds are available for the selected path, the key does nothing.
                Rectangle pathBounds = getPathBounds(selPath);

                if (pathBounds==null)
                    return;

                // A synthetic left-button click with click count 2 at the row's top-left corner
                // makes Enter behave exactly like a double click on the selected row.
                MouseEvent evt = new MouseEvent(WorkbenchTree.this,MouseEvent.MOUSE_CLICKED,
                                                System.currentTimeMillis(),0,
                                                pathBounds.x,pathBounds.y,
                                                2,false,MouseEvent.BUTTON1);
                WorkbenchTree.this.mouseController(evt);
                WorkbenchTree.this.handleDoubleClickAction(evt);
            }
        });

    }

    /**
     * Accepts an IFileInfo, a TreePath or a slash-separated String and ignores any other type or a
     * path that cannot be found. For example, "a/b/c" is split into ["a","b","c"] and matched
     * level by level.
     */
    public void setSelectedNode(final Object obj) 
    {
        if (obj==null)
            return;

        TreePath toSelectPath = null;
         if (obj instanceof IFileInfo) {
             toSelectPath = getTreePath(((IFileInfo) obj).getFullName(),((IFileInfo) obj).getFileName());
         } else if (obj instanceof TreePath) {
             toSelectPath = (TreePath) obj;
         } else if (obj instanceof String) {
             String[] pathNames = ((String) obj).split("/");
             toSelectPath = findByName(this,pathNames);
         }

         if (toSelectPath!=null) {
             setSelectionPath(toSelectPath);
             // Expanding the parents before scrolling ensures the row exists on screen to scroll
             // to.
             makeVisible(toSelectPath);
             scrollPathToVisible(toSelectPath);
         }
    }


    /**
     * Returns null when either argument is null or the node found is not a WorkbenchHandle.
     */
    public WorkbenchHandle getHandle (final String path, final String name) {
        if (path==null || name==null)
            return null;

        TreePath treePath = getTreePath(path,name);
        Object obj = getObjectForPath(treePath);
        if (obj!=null && obj instanceof WorkbenchHandle)
            return (WorkbenchHandle) obj;
        else
            return null;
    }

    public WorkbenchHandle getHandle (final String fullPath) {
        // The full path is split into a path part and a name part. A null result means it could
        // not be split, and the method then returns null.
        String[] result = FileConstants.getPathAndName(fullPath);

        if (result==null)
            return null;

        TreePath treePath = getTreePath(result[0],result[1]);
        Object obj = getObjectForPath(treePath);
        if (obj!=null && obj instanceof WorkbenchHandle)
            return (WorkbenchHandle) obj;
        else
            return null;

    }

    public TreePath getTreePath (WorkbenchHandle handle) {

        String rootString = getModel().getRoot().toString();
        String fullpath = handle.getFullPath();
        // Paths not already starting with the root's text get it prepended. For example, root
        // "Web" and "Proj/a.xml" give ["Web","Proj","a.xml"] for the search.
        if (!fullpath.startsWith(rootString)) {
            fullpath = rootString + "/" + fullpath;
        }
        String [] folders = fullpath.split("/");

        return findByName(this,folders,handle);
    }

    /**
     * The returned name is the user object's string form, whatever its type.
     */
    protected String getNodeName(DefaultMutableTreeNode node) {
        Object userObject = node.getUserObject();
        String nodeName = null;
        if (userObject instanceof WorkbenchHandle) {
            nodeName = ((WorkbenchHandle)userObject).getName();
        }
        else {
            nodeName = userObject.toString();
        }

        return String.valueOf(userObject);
    }

}
