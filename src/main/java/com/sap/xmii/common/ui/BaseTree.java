/*
 * A Swing tree that finds nodes by slash-separated name paths, maps the current selection to nodes
 * or their user objects, and sends mouse events and an F10 keystroke through one overridable hook.
 * Every constructor runs init, which turns on drag, commits interrupted edits, binds the keystroke
 * and installs a mouse listener; the keystroke and the listener both end in mouseController, which
 * here only requests focus. String lookups split on "/" and hand the parts to find2, which walks
 * down from the model root and matches one name per depth. Selection helpers unwrap a
 * DefaultMutableTreeNode to its user object and otherwise return the path component itself.
 */
package com.sap.xmii.common.ui;

import com.sap.lhcommon.util.StringUtil;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A JTree implementation that is Illuminator-specific.
 */
public class BaseTree extends JTree {

	/**
	 * Constructs a <code>BaseTree</code> with a sample model.
	 * <p>
	 * Dragging is enabled.
	 */
	public BaseTree() {
		super();
		// init is an overridable call made from a constructor, so a subclass override runs before
		// that subclass's own field initializers.
		init();
	}
	
	public BaseTree(TreeModel listModel) {
		super(listModel);
		init();
	}
	
	public BaseTree(DefaultMutableTreeNode listModel) {
		super(listModel);
		init();
	}

    protected void init()
    {
        // With this set, an edit that is interrupted, for example by a selection change, is
        // committed through stopCellEditing rather than cancelled.
        setInvokesStopCellEditing(true);
        setDragEnabled(true);
        setupKeystrokes();
        // Each tree gets its own listener, and all five of its callbacks go to mouseController.
        addMouseListener(new WorkbenchTreeMouseListener());
    }
    
    protected void setupKeystrokes() {
        // Setup F10-key popup menus
        getInputMap().put(KeyStroke.getKeyStroke(GUIUtilities.POPUP_KEYCODE, 0), "rightClick");
        // The binding goes into the focused input map, so F10 acts only while the tree has focus;
        // the action turns the key press into a synthetic mouse event so subclasses can handle
        // keyboard and mouse popups in one place.
        getActionMap().put("rightClick", new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                final TreePath mpath = getSelectionPath();
                final Rectangle r = getPathBounds(mpath);
                // When there is no selection, or the selected row has no bounds on screen, r is
                // null and the key press does nothing.
                if (r != null) {
                    // The event sits at the top-left corner of the selected row, with click count
                    // 1, and is flagged as a popup trigger so isPopupTrigger() returns true.
                    final MouseEvent evt = new MouseEvent(BaseTree.this, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                            r.x, r.y, 1, true, MouseEvent.BUTTON2);
                    mouseController(evt);
                }
            }
        });            
    }

    /**
     * Gives one entry per selected path, in selection order; an entry is null when the path ends
     * in something other than a DefaultMutableTreeNode, and the list is empty when nothing is
     * selected.
     */
    public List getSelectedNodes() {
        final List selectedObjects = new ArrayList(); // Collection of Object

        final TreePath[] selectionPaths = getSelectionPaths();
        if (selectionPaths != null) {
            for (int i = 0, n = selectionPaths.length; i < n; i++) {
                final TreePath path = selectionPaths[i];
                selectedObjects.add(getNodeForPath(path));
            }
        }

        return (selectedObjects);
    }
    
    /**
     * Joins String.valueOf of each node from the root down with "/", so a root "Root" with child
     * "A" and grandchild "B" gives "Root/A/B"; one leading slash is dropped if present.
     */
    public String getPathForNode(final DefaultMutableTreeNode node) {
        if (node == null) return (null);

        final TreeNode[] nodes = node.getPath();
        if (nodes == null) return (null);

        final StringBuffer ret = new StringBuffer();
        for (int i = 0, n = nodes.length; i < n; i++) {
            if (i > 0) ret.append("/");
            ret.append(String.valueOf(nodes[i]));
        }

        String retVal = ret.toString();
        if (retVal.startsWith("/")) {
            retVal = retVal.substring(1, retVal.length());
        }
        return (retVal);
    }
    
    /**
     * Unlike getSelectedNodes, each entry is unwrapped through getObjectForPath; the array is
     * empty, never null, when nothing is selected.
     */
    public Object[] getSelectedNodeObjects() {
        final Collection selectedObjects = new ArrayList(); // Collection of Object

        final TreePath[] selectionPaths = getSelectionPaths();
        if (selectionPaths != null) {
            for (int i = 0, n = selectionPaths.length; i < n; i++) {
                final TreePath path = selectionPaths[i];
                final Object obj = getObjectForPath(path);
                selectedObjects.add(obj);
            }
        }

        return (selectedObjects.toArray(new Object[selectedObjects.size()]));
    }

    /**
     * Uses the closest row, so a point below the last row still maps to that row; the result is
     * null only when the tree shows no rows.
     */
    public Object getObjectAt(final int x, final int y) {
        return (getObjectForPath(getClosestPathForLocation(x, y)));
    }
    
    public DefaultMutableTreeNode getNodeForPath(final TreePath selectedPath) {
        if (selectedPath == null) {
            return (null);
        }

        final Object pathComponent = selectedPath.getLastPathComponent();
        if ((pathComponent != null) && (pathComponent instanceof DefaultMutableTreeNode)) {
            return ((DefaultMutableTreeNode)pathComponent);
        }

        return (null);
    }
    
    /**
     * For other node types the raw last component is returned, the same rule getLastNodeValue
     * follows.
     */
    public Object getObjectForPath(final TreePath selectedPath) {
        if (selectedPath == null) return (null);

        final DefaultMutableTreeNode node = getNodeForPath(selectedPath);

        if (node != null) {
            return (node.getUserObject());
        }

        return (selectedPath.getLastPathComponent());
    }
	
    /**
     * Only the first selected path is considered.
     */
    public Object getSelectedTreeNodeValue() {
		DefaultMutableTreeNode selectedNode = null;
        final TreePath treePath = getSelectionPath();
        return getLastNodeValue(treePath);
    }
    
    public Object getLastNodeValue(final TreePath treePath) {
        if (treePath == null) {
            return (null);
        }

        Object userObject = null;
        final Object pathComponent = treePath.getPathComponent(treePath.getPathCount() - 1);

        if (pathComponent instanceof DefaultMutableTreeNode) {
        	userObject = ((DefaultMutableTreeNode)pathComponent).getUserObject();
        } else {
            userObject = pathComponent;
        }

        return (userObject);
    }
	
    public DefaultMutableTreeNode getSelectedNode() {
        final TreePath treePath = getSelectionPath();
        if (treePath != null) {
            final Object pathComponent = treePath.getPathComponent(treePath.getPathCount() - 1);
            return (DefaultMutableTreeNode)pathComponent;
        }

        return (null);
    }
    
    /**
     * A TreePath is selected as is; a String such as "Root/A/B" is split on "/" and must begin
     * with the root's name, because it is not prefixed the way getTreePath does; any other type is
     * ignored.
     */
    public void setSelectedNode(final Object obj) {
        if (obj == null) {
            return;
        }

        TreePath toSelectPath = null;

        if (obj instanceof TreePath) {
            toSelectPath = (TreePath)obj;
        } else if (obj instanceof String) {
            final String[] pathNames = ((String)obj).split("/");
            toSelectPath = findByName(this, pathNames);
        }
        
        if (toSelectPath != null)  {
            // Selecting, expanding the ancestors, then scrolling leaves the node selected and on
            // screen.
            setSelectionPath(toSelectPath);
            makeVisible(toSelectPath);
            scrollPathToVisible(toSelectPath);
        }
    }

    /**
     * Goes through getTreePath, so a path without the root's name at the front is accepted.
     */
    public DefaultMutableTreeNode getNodeForPath(final String path) {
        if (path == null) {
            return (null);
        }

        final TreePath treepath = getTreePath(path);
        return (getNodeForPath(treepath));
    }
    
    /**
     * With root "Root", path "A" and name "B" this gives "Root/A/B", and so does path "Root/A";
     * the check is a plain text prefix, so "RootX/A" also counts as already rooted.
     */
    public TreePath getTreePath(final String path, final String name) {
        final String rootString = getModel().getRoot().toString();
        String fullPath = "";
        if (!path.startsWith(rootString)) {
            fullPath = rootString + "/" + path + "/" + name;
        } else {
            fullPath = path + "/" + name;
        }
        return (getTreePath(fullPath));
    }

    public TreePath getTreePath(final String fullpath) {
        final String rootString = getModel().getRoot().toString();
        final String path;
        if (!fullpath.startsWith(rootString)) {
            path = rootString + "/" + fullpath;
        } else {
            path = fullpath;
        }
        final String[] folders = path.split("/");
        return (findByName(this, folders));
    }

    public TreePath findByName(final String[] names) {
        return findByName(this, names);
    }
    
    /**
     * Without any Object to identify a final Object. Path-naming in 'nodes' must match exactly the graphically path.
     * => For any larger Trees with many possible equal paths/names: Proceed a different approach:
     *      e.g. with additional check, like path:objectdisplayname + userobject assigned to the node.
     */
    protected TreePath findByName(final JTree tree, final String[] names) {
        // The search starts at the root with depth 0, so names[0] must equal the root's name.
        final TreeNode root = (TreeNode)tree.getModel().getRoot();
        return find2(tree, new TreePath(root), names, 0, false, null);
    }

    protected TreePath findByName(final JTree tree, final String[] names, final Object targetObject) {
        final TreeNode root = (TreeNode)tree.getModel().getRoot();
        return find2(tree, new TreePath(root), names, 0, false, targetObject);
    }

    /**
     * Depth-first search: the node at the end of parent must match nodes[depth]; at the last index
     * its path is returned, otherwise each child is tried in order and the first full match wins.
     * For {"Root","A","B"}, the root matches, children not labelled "A" are skipped, and inside
     * "A" a child named "B" returns Root/A/B.
     */
    protected TreePath find2(final JTree tree, final TreePath parent, final Object[] nodes, final int depth, final boolean diveLoad, final Object targetObject) {
        // Every node reached must be a DefaultMutableTreeNode, or this cast throws
        // ClassCastException.
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode)parent.getLastPathComponent();
        final String nodeName = getNodeName(node);
        
        // String.equals is given an Object, so an element of nodes that is not a String never
        // matches.
        if (nodes != null && depth < nodes.length && nodeName.equals(nodes[depth])) {
            // Last Node assigned in 'nodes'? 
            if (depth == nodes.length - 1) {
                if (targetObject != null) {
                    final Object userObj = node.getUserObject();
                    
                    final boolean targetFound = equalsCheck(userObj, targetObject);
                    if (targetFound) {
                        return parent;
                    }
                    
                    // A name match whose user object differs returns null, so the caller's loop
                    // goes on to the next sibling with the same name.
                    return null;
                } else {
                    // return TreePath of the matching node
                    return parent;
                }
            }
            if (node.getChildCount() >= 0) {
                final Enumeration e = node.children();
                while (e.hasMoreElements()) {
                    final TreeNode n = (TreeNode)e.nextElement();

                    final int newDepth = depth + 1;
                    if (newDepth < nodes.length) {
                        // The pre-filter compares the child's toString, while the recursive call
                        // compares getNodeName; a child with a null or empty label is not filtered
                        // here and the recursion decides.
                        final String childNodeName = n.toString();
                        final Object newDepthTarget = nodes[newDepth];
                        
                        // Skip children whose label is known and differs from the searched name
                        if (!StringUtil.isNullOrEmpty(childNodeName) && newDepthTarget != null) {
                          final String sTarget = String.valueOf(newDepthTarget);
                          if(!childNodeName.equals(sTarget)) {
                              continue;
                          }
                        }
                    }
                    
                    final TreePath path = parent.pathByAddingChild(n);
                    final TreePath result = find2(tree, path, nodes, newDepth, diveLoad, targetObject);
                    // Found a match
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A null first argument gives false, so a node without a user object never matches a target.
     */
    protected boolean equalsCheck(final Object obj1, final Object obj2) {
        return obj1 != null && obj1.equals(obj2);
    }

    /**
     * String.valueOf turns a null user object into "null"; override this to match on a different
     * label.
     */
    protected String getNodeName(final DefaultMutableTreeNode node) {
        final Object o = node.getUserObject();
        String nodeName = null;
        return String.valueOf(o);
    }

	/**
	 * The base handler only takes focus; it receives every mouse event and the F10 action, so
	 * overrides must check evt.getID() and the event's button or popup flag.
	 */
	protected void mouseController(final MouseEvent evt) { 
        requestFocus();
	}

    protected void handleDoubleClickAction(final MouseEvent evt) {
        // Acts only on MOUSE_CLICKED events with a click count of exactly 2, and toggles the row
        // closest to the pointer.
        if (evt.getID() == MouseEvent.MOUSE_CLICKED) {
            if (evt.getClickCount() == 2) {
		        final TreePath selectionPath = getClosestPathForLocation(evt.getX(), evt.getY());
		
		        toggleExpandedPath(selectionPath);
		    }
		}
    }

    protected void toggleExpandedPath(final TreePath selectionPath) {
        if (selectionPath != null) {
            if (isExpanded(selectionPath)) {
                collapsePath(selectionPath);
            } else {
                expandPath(selectionPath);
            }

            // After an expand or collapse, makeVisible expands the path's ancestors so the row can
            // be seen.
            makeVisible(selectionPath);
        }
    }

    private final class WorkbenchTreeMouseListener implements MouseListener {
        public void mouseClicked(final MouseEvent e) {
            mouseController(e);
        }

        public void mouseEntered(final MouseEvent e) {
            mouseController(e);
        }

        public void mouseExited(final MouseEvent e) {
            mouseController(e);
        }

        public void mousePressed(final MouseEvent e) {
            mouseController(e);
        }

        public void mouseReleased(final MouseEvent e) {
            mouseController(e);
        }
    }
}
