package com.sap.xmii.applet.newlinkeditor;

import com.sap.xmii.applet.util.AppletXMLUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.editors.animation.dialogs.AnimationLinkEditorDialog;
import com.sap.xmii.xacute.editors.shared.components.LinkTreeModel;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTableModel;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTreeTransferHandler;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Node;

/**
 * This class represents a tree view that displays publicly available "levers" for a
 * transaction. These are properties in a transaction's context.
 * Extending this class allows this <code>JTree</code> to be more specialized
 * and easy to use. Some of these customizations include
 * <p>
 * <ul>
 * <li><code>TreeSelectionListener</code> functionalities</li>
 * <li>set cell renderer for the tree nodes</li>
 * <li>set the type of the tree</li>
 * </ul>
 */
public class NewLinkTree extends JTree {
    /** holds value of property ROOT_NAME. */
    public static final String ROOT_NAME = "Links";

    /**
     * Selection listener chosen by setupSourceBehavior or setupTargetBehavior; it stays null until
     * one of them runs, so startListening and stopListening do nothing before that.
     */
    private TreeSelectionListener listener = null;

    private AnimationLinkEditorDialog animationLinkEditorDialog = null;
    /**
     * Only the NewLinkEditorPanel constructor sets this; both selection listeners dereference it,
     * so a tree built another way must not have source or target behavior set up.
     */
    private NewLinkEditorPanel newLinkEditorPanel = null;

    /** holds value of property LINKTREETYPE_SOURCE. */
    public static final int LINKTREETYPE_SOURCE = 0;

    /** holds value of property LINKTREETYPE_TARGET. */
    public static final int LINKTREETYPE_TARGET = 1;

    /** holds value of property LINKTREETYPE_ANIMATIONSOURCE. */
    public static final int LINKTREETYPE_ANIMATIONSOURCE = 2;

    /** holds value of property LINKTREETYPE_ANIMATIONTARGET. */
    public static final int LINKTREETYPE_ANIMATIONTARGET = 3;

    /** holds value of property LINKTREETYPE_UNKNOWN. */
    public static final int LINKTREETYPE_UNKNOWN = 4;

    /** holds value of property LinkTreeTypes. */
    public static final int[] LinkTreeTypes
            = new int[] {
        NewLinkTree.LINKTREETYPE_SOURCE,
        NewLinkTree.LINKTREETYPE_TARGET,
        NewLinkTree.LINKTREETYPE_ANIMATIONSOURCE,
        NewLinkTree.LINKTREETYPE_ANIMATIONTARGET,
        NewLinkTree.LINKTREETYPE_UNKNOWN
    };

    /**
     * One of the LINKTREETYPE_* values; NewLinkTreeMouseAdapter dispatches on it and reports an
     * error for any value other than source or target.
     */
    private int type;

/**
 * Creates a new <code>LinkTree</code> with no values.
 */
    public NewLinkTree() {
        super();
        // Passes null so createTree installs no model, replacing the default sample model that the
        // no-argument JTree constructor creates.
        this.createTree(null);
    }


/**
 * Creates a new <code>LinkTree</code> for the <code>model</code>
 * that is passed.
 * @param model the <code>LinkTreeModel</code> that defines the tree model
 */
    public NewLinkTree(LinkTreeModel model) {
        super(model);
        this.createTree(model);
    }

/**
 * Creates a new <code>LinkTree</code> for the <code>model</code>
 * that is passed and the parent <code>NewLinkEditorPanel</code>.
 * @param parentWindow the parent <code>NewLinkEditorPanel</code>
 * @param model the <code>NewTreeModel</code> that defines the tree model
 */
    public NewLinkTree(NewLinkEditorPanel parentWindow, NewTreeModel model) {
        super(model);
        this.newLinkEditorPanel = parentWindow;
        this.createTree(model);
    }

/**
 * Creates a new <code>LinkTree</code> for the <code>model</code>
 * that is passed and the parent <code>AnimationLinkEditorDialog</code>.
 * @param newAnimationLinkEditor the parent <code>AnimationLinkEditorDialog</code>
 * @param model the <code>LinkTreeModel</code> that defines the tree model
 * @see AnimationLinkEditorDialog
 */
    public NewLinkTree(AnimationLinkEditorDialog newAnimationLinkEditor, LinkTreeModel model) {
        super(model);
        this.animationLinkEditorDialog = newAnimationLinkEditor;
        this.createTree(model);
    }

/**
 * Creates the tree to construct the tree
 * and use <code>NewLinkTreeRenderer</code> cell renderer for tree node icons
 * @param model the model used to construct the tree
 */
    private void createTree(LinkTreeModel model) {
        // Starts as unknown until setupSourceBehavior or setupTargetBehavior runs, so mouse events
        // on an unconfigured tree end in the unknown-type error dialog.
        this.setType(NewLinkTree.LINKTREETYPE_UNKNOWN);
        this.setModel(model);
        this.setCellRenderer(new NewLinkTreeRenderer());
        // The hidden root is why find2 starts matching at the root and why the target listener
        // ignores paths of two or fewer nodes.
        this.setRootVisible(false);
        this.setShowsRootHandles(true);
        // A non-null tooltip text registers the tree with the ToolTipManager so the renderer's
        // per-node tooltips can show.
        this.setToolTipText("");
        this.getAccessibleContext().setAccessibleName("Properties");
        this.getAccessibleContext().setAccessibleDescription("Browse tree to select properties");
    }

    /**
     * Source trees start drags; the mouse adapter routes MOUSE_DRAGGED to exportAsDrag through
     * this transfer handler.
     */
    public void setupSourceBehavior() {
        this.setDragEnabled(true);
        this.setTransferHandler(new LinkTreeTransferHandler());
        this.setType(NewLinkTree.LINKTREETYPE_SOURCE);
        // One adapter instance is registered for both plain mouse events and motion events,
        // because drags arrive through the motion listener.
        NewLinkTreeMouseAdapter linkTreeMouseAdapter = new NewLinkTreeMouseAdapter();
        this.addMouseListener(linkTreeMouseAdapter);
        this.addMouseMotionListener(linkTreeMouseAdapter);
        // Calling this twice adds a second mouse adapter, so each event gets handled twice, but
        // addTreeSelectionListener skips the duplicate selection listener.
        this.listener = this.sourceSelectionListener;
        this.startListening();
    }

    public void setupTargetBehavior() {
        // Target trees accept double-clicks but never begin a drag.
        this.setDragEnabled(false);
        this.setTransferHandler(new LinkTreeTransferHandler());
        this.setType(NewLinkTree.LINKTREETYPE_TARGET);
        NewLinkTreeMouseAdapter linkTreeMouseAdapter = new NewLinkTreeMouseAdapter();
        this.addMouseListener(linkTreeMouseAdapter);
        this.addMouseMotionListener(linkTreeMouseAdapter);
        this.listener = this.targetSelectionListener;
        this.startListening();
    }

/**
 * Selects the node identified by the path and scrolls it into view.
 * @param path the TreePath specifying a node
 */
    @Override
    public void setSelectionPath(TreePath path) {
        super.setSelectionPath(path);
        // Every programmatic selection also scrolls the node into view, including the reselection
        // done by refresh.
        super.scrollPathToVisible(path);
    }

    /**
     * names[0] must match the root's own name, and each later entry matches one level deeper. For
     * example, {root, "A", "B"} returns the path root/A/B. An empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public TreePath findByName(JTree tree, String[] names) {
        TreeNode root = (TreeNode)tree.getModel().getRoot();
        return this.find2(tree, new TreePath(root), names, 0);
    }

    /**
     * Depth-first search that returns the first matching path in child order. The tree argument is
     * not used. Nodes must be DefaultMutableTreeNode, and a null user object throws
     * NullPointerException.
     */
    private TreePath find2(JTree tree, TreePath parent, Object[] nodes, int depth) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)parent.getLastPathComponent();
        Object o = node.getUserObject();
        String nodeName = null;
        if (o instanceof com.sap.xmii.xacute.core.ContextItem) {
            nodeName = ((ContextItem)o).getName();
        } else if (o instanceof Node) {
            nodeName = ((Node)o).getNodeName();
        } else {
            nodeName = o.toString();
        }

        // If equal, go down the branch
        if (nodeName.equals(nodes[depth])) {
            // If at end, return match
            if (depth == nodes.length-1) {
                return parent;
            }

            // Traverse children
            if (node.getChildCount() >= 0) {
                // Once a node's name matches, every child is searched, even after an earlier
                // child's subtree failed to match.
                for (Enumeration e =node.children(); e.hasMoreElements(); ) {
                    TreeNode n = (TreeNode)e.nextElement();
                    TreePath path = parent.pathByAddingChild(n);
                    TreePath result = this.find2(tree, path, nodes, depth+1);
                    // Found a match
                    if (result != null) {
                        return result;
                    }
                }
            }
        }

        // No match at this branch
        return null;
    }

/**
 * Get the entry that is currently considered the selected
 * treenode in the <code>JTree</code>.
 * @return a DefaultMutableTreeNode for the selected treenode
 */
    public DefaultMutableTreeNode getSelectedTreeNode() {
        DefaultMutableTreeNode selectedNode = null;

        TreePath treePath = this.getSelectionPath();

        if (treePath != null) {
            // The last path component is the selected node. The cast assumes that every model node
            // is a DefaultMutableTreeNode.
            Object pathComponent = treePath.getPathComponent(treePath.getPathCount() - 1);
            selectedNode = (DefaultMutableTreeNode)pathComponent;
        }

        return selectedNode;
    }

/**
 *  Determine if this node is part of XML structure
 *
 * @param treeNode the DefaultMutableTreeNode to check for XML structure
 * @return true if node part of XML structure, false otherwise
 */
    public boolean isNodeXml(DefaultMutableTreeNode treeNode) {
        Object userObject = treeNode.getUserObject();

        if (userObject instanceof ContextItem) {
            // Only a ContextItem whose declared type is exactly NewXMLDataType counts as XML;
            // subclasses are not matched.
            if (((ContextItem)userObject).getType() == NewXMLDataType.class) {
                return true;
            } else {
                return false;
            }
        } else if (userObject instanceof org.w3c.dom.Node) {
            // Any DOM node, whether element, attribute or text, counts as XML.
            return true;
        } else {
            return false;
        }
    }

/**
 * Get the type of this tree
 * @return one of the <code>LINKTREETYPE_*</code> values
 */
    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

/**
 * Get the <code>LinkTreeModel</code> for the model
 * @return the <code>LinkTreeModel</code> for this tree
 */
    public LinkTreeModel getLinkModel() {
        // Throws ClassCastException if the installed model is not a LinkTreeModel. NewTreeModel
        // from the panel constructor is passed as a LinkTreeModel here.
        return (LinkTreeModel)this.getModel();
    }

/**
 * Get the <code>NewLinkEditorPanel</code> parent
 * @return the <code>NewLinkEditorPanel</code>
 */
    public NewLinkEditorPanel getLinkEditorPanel() {
        return newLinkEditorPanel;
    }

/**
 * Get the <code>AnimationLinkEditorDialog</code> parent
 * @return the <code>AnimationLinkEditorDialog</code>
 */
    public AnimationLinkEditorDialog getAnimationLinkEditorFrame() {
        return animationLinkEditorDialog;
    }

/**
 * Refresh the tree model
 */
    public void refresh() {
        // The path is captured before the model rebuilds. Afterwards it is selected again even if
        // its node objects are no longer in the new model.
        TreePath selectedPath = this.getSelectionPath();

        this.getLinkModel().refresh();

        if (selectedPath != null) {
            this.setSelectionPath(selectedPath);
        }
    }

/**
 * Adds a TreeSelectionListener to the tree if not already added
 * @param listener the TreeSelectionListener to be added
 */
    @Override
    public void addTreeSelectionListener(TreeSelectionListener listener) {
        // This guard against duplicates lets startListening be called repeatedly, for example
        // after a matching stopListening, without stacking the same listener.
        TreeSelectionListener[] listeners = super.getTreeSelectionListeners();
        boolean found = false;
        for (int i = 0, n = listeners.length; i < n; i++) { found = found || (listeners[i] == listener); }
        if (!found)
            super.addTreeSelectionListener(listener);
    }


    /**
     * Source selection only updates which link types the panel enables.
     */
    private TreeSelectionListener sourceSelectionListener = new TreeSelectionListener() {
        @Override
        public void valueChanged(TreeSelectionEvent e) {
            // call the animator panel with enabling links proper
            NewLinkTree.this.newLinkEditorPanel.setupLinkTypes();
        }
    };

/**
 * Listener for handling TreeSelectionEvent for the JTree
 * and notify the listeners when this event occurs.
 */
    private TreeSelectionListener targetSelectionListener = new TreeSelectionListener() {
                                @Override
                                public void valueChanged(TreeSelectionEvent e)
                                {
                                    try {
                                        // Link table listening is suspended so that the
                                        // selectedRow changes below do not send events back into
                                        // the editor. The finally block always restores it.
                                        NewLinkTree.this.newLinkEditorPanel.getCurrentLinkTable().stopListening();

                                        // get the selected node
                                        TreePath path = e.getPath();

                                        // does this node have an XMII property?
                                        TokenizedReference selectedProperty = AppletXMLUtils.getTokenForSelectedTreeNode(NewLinkTree.this);

                                        // A property must be present; a selection at object level
                                        // clears both the row and the expression.
                                        if (selectedProperty != null &&
                                            !ActionUtilities.isEmpty(selectedProperty.ObjectProperty)) {

                                            // If we got this far, we have at least an IObject and IProperty!
                                            NewLinkTree.this.newLinkEditorPanel.setExpression("");

                                            // grab the contents of the table
                                            LinkTableModel tableModel = (LinkTableModel)NewLinkTree.this.newLinkEditorPanel.getCurrentLinkTable().getModel();

                                            // test for only the root node because that is meaningless
                                            Object[] nodes = path.getPath();

                                            // Paths of two or fewer nodes, the hidden root plus a
                                            // top-level item, are not matched against the table.
                                            // The expression stays cleared from the line above.
                                            if (nodes.length > 2) {
                                                // select the link row for this property if there is one
                                                int linkIndex = tableModel.indexOf(selectedProperty);

                                                // indexOf returns -1 when no row links this
                                                // property.
                                                if (linkIndex > -1) {
                                                    NewLinkTree.this.newLinkEditorPanel.getCurrentLinkTable().setSelectedRow(linkIndex);
                                                    NewLinkTree.this.newLinkEditorPanel.setExpression(tableModel.getExpression(linkIndex));
                                                } else {
                                                    NewLinkTree.this.newLinkEditorPanel.getCurrentLinkTable().clearSelection();
                                                    NewLinkTree.this.newLinkEditorPanel.setExpression("");
                                                }
                                            }
                                        } else {
                                            NewLinkTree.this.newLinkEditorPanel.getCurrentLinkTable().clearSelection();
                                            NewLinkTree.this.newLinkEditorPanel.setExpression("");
                                        }

                                        // always call the animator panel with enabling links proper
                                        NewLinkTree.this.newLinkEditorPanel.setupLinkTypes();
                                    } catch (Exception ex) {
                                        // failures here are ignored
                                    } finally {
                                        // This runs even when an exception is swallowed, so the
                                        // table always resumes listening and the panel relays out.
                                        NewLinkTree.this.newLinkEditorPanel.getCurrentLinkTable().startListening();
                                        NewLinkTree.this.newLinkEditorPanel.validate();
                                        NewLinkTree.this.newLinkEditorPanel.repaint();
                                    }
                                }
    };

/**
 * This method removes the TreeSelectionListener from the tree
 */
    public void stopListening() {
        this.removeTreeSelectionListener(this.listener);
    }

/**
 * This method adds the TreeSelectionListener to the tree
 */
    public void startListening() {
        this.addTreeSelectionListener(this.listener);
    }
}
