package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components;

import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.bls.sdk.ITransactionVariable;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.editors.animation.dialogs.AnimationLinkEditorDialog;
import com.sap.xmii.xacute.editors.shared.components.LinkTreeModel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.LinkEditorPanel;
import com.sap.xmii.xacute.editors.transaction.utils.BrowserUtilities;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Node;

/**
 * Tree of the properties that links can read or write: globals, transaction and local
 * properties, shared memory and the actions with their properties, down into XML documents.
 * In a link editor the source tree (left) offers expressions, by double-click or drag, and the
 * target tree (right) picks the link target; selecting a target shows its link.
 */
public class LinkTree extends JTree {
    public static final int LINKTREETYPE_SOURCE = 0;
    public static final int LINKTREETYPE_TARGET = 1;
    public static final int LINKTREETYPE_ANIMATIONSOURCE = 2;
    public static final int LINKTREETYPE_ANIMATIONTARGET = 3;
    public static final int LINKTREETYPE_UNKNOWN = 4;

    /** One of the LINKTREETYPE_* values. */
    private int type = LINKTREETYPE_UNKNOWN;

    private LinkEditorPanel linkEditorPanel = null;
    private AnimationLinkEditorDialog animationLinkEditorDialog = null;

    /** The listener chosen by setupSourceBehavior or setupTargetBehavior. */
    private TreeSelectionListener listener = null;

    public LinkTree(LinkTreeModel model) {
        super(model);
        createTree();
    }

    public LinkTree(LinkEditorPanel parentPanel, LinkTreeModel model) {
        super(model);
        this.linkEditorPanel = parentPanel;
        createTree();
    }

    public LinkTree(AnimationLinkEditorDialog parentDialog, LinkTreeModel model) {
        super(model);
        this.animationLinkEditorDialog = parentDialog;
        createTree();
    }

    private void createTree() {
        setCellRenderer(new LinkTreeRenderer());
        setRootVisible(false);
        setShowsRootHandles(true);
        // a tooltip text registers the tree with the tooltip manager, so the renderer's
        // per-node tooltips show
        setToolTipText("");
        getAccessibleContext().setAccessibleName("Properties");
        getAccessibleContext().setAccessibleDescription("Browse tree to select properties");
    }

    /**
     * Makes this the source tree of the link editor: its nodes can be dragged, and a
     * double-click inserts the reference of the node into the expression.
     */
    public void setupSourceBehavior() {
        setDragEnabled(true);
        setTransferHandler(new LinkTreeTransferHandler());
        setType(LINKTREETYPE_SOURCE);
        LinkTreeMouseAdapter adapter = new LinkTreeMouseAdapter();
        addMouseListener(adapter);
        addMouseMotionListener(adapter);
        listener = sourceSelectionListener;
        startListening();
    }

    /**
     * Makes this the target tree of the link editor: selecting a node shows the link to it, a
     * double-click or a drop from the source tree adds a link to it.
     */
    public void setupTargetBehavior() {
        setDragEnabled(false);
        setTransferHandler(new LinkTreeTransferHandler());
        setType(LINKTREETYPE_TARGET);
        LinkTreeMouseAdapter adapter = new LinkTreeMouseAdapter();
        addMouseListener(adapter);
        addMouseMotionListener(adapter);
        listener = targetSelectionListener;
        startListening();
    }

    /**
     * Selects the node and scrolls it into view.
     */
    public void setSelectionPath(TreePath path) {
        super.setSelectionPath(path);
        super.scrollPathToVisible(path);
    }

    /**
     * Finds the path whose node names are the given names, starting with the name of the root;
     * null when there is none.
     */
    public TreePath findByName(JTree tree, String[] names) {
        if (names == null || names.length == 0) {
            return null;
        }
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        return find(new TreePath(root), names, 0);
    }

    private TreePath find(TreePath parent, String[] names, int depth) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getLastPathComponent();
        if (!getNodeName(node).equals(names[depth])) {
            return null;
        }
        if (depth == names.length - 1) {
            return parent;
        }
        for (Enumeration e = node.children(); e.hasMoreElements();) {
            TreePath result = find(parent.pathByAddingChild(e.nextElement()), names, depth + 1);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    private static String getNodeName(DefaultMutableTreeNode node) {
        Object o = node.getUserObject();
        if (o instanceof ContextItem) {
            return ((ContextItem) o).getName();
        } else if (o instanceof Node) {
            return ((Node) o).getNodeName();
        } else if (o instanceof NamedVariantData) {
            return ((NamedVariantData) o).getName();
        } else if (o instanceof ITransactionVariable) {
            return ((ITransactionVariable) o).getName();
        }
        return String.valueOf(o);
    }

    public DefaultMutableTreeNode getSelectedTreeNode() {
        TreePath treePath = getSelectionPath();
        if (treePath == null) {
            return null;
        }
        return (DefaultMutableTreeNode) treePath.getLastPathComponent();
    }

    /**
     * Whether the node is an XML property or a node inside an XML document.
     */
    public boolean isNodeXml(DefaultMutableTreeNode treeNode) {
        Object userObject = treeNode.getUserObject();
        if (userObject instanceof ContextItem) {
            return ((ContextItem) userObject).isXml();
        } else if (userObject instanceof VariantData) {
            return ((VariantData) userObject).getType() == VariantDataTypes.XML;
        }
        return userObject instanceof Node || userObject instanceof XMLDataType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public LinkTreeModel getLinkModel() {
        return (LinkTreeModel) getModel();
    }

    /**
     * The link editor of this tree, or null outside a link editor.
     */
    public LinkEditorPanel getLinkEditorPanel() {
        return linkEditorPanel;
    }

    public AnimationLinkEditorDialog getAnimationLinkEditorFrame() {
        return animationLinkEditorDialog;
    }

    /**
     * Rebuilds the view of the model and keeps the selection.
     */
    public void refresh() {
        TreePath selectedPath = getSelectionPath();
        getLinkModel().refresh();
        if (selectedPath != null) {
            setSelectionPath(selectedPath);
        }
    }

    /**
     * Adds the listener unless it is already registered.
     */
    public void addTreeSelectionListener(TreeSelectionListener l) {
        TreeSelectionListener[] listeners = getTreeSelectionListeners();
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] == l) {
                return;
            }
        }
        super.addTreeSelectionListener(l);
    }

    public void startListening() {
        if (listener != null) {
            addTreeSelectionListener(listener);
        }
    }

    public void stopListening() {
        if (listener != null) {
            removeTreeSelectionListener(listener);
        }
    }

    /**
     * The source selection only changes which link types are offered.
     */
    private TreeSelectionListener sourceSelectionListener = new TreeSelectionListener() {
        public void valueChanged(TreeSelectionEvent e) {
            if (linkEditorPanel != null) {
                linkEditorPanel.setupLinkTypes();
            }
        }
    };

    /**
     * A selected target property becomes the target XPath; its link, if there is one, is
     * selected in the link table and its expression shown.
     */
    private TreeSelectionListener targetSelectionListener = new TreeSelectionListener() {
        public void valueChanged(TreeSelectionEvent e) {
            if (linkEditorPanel == null) {
                return;
            }
            LinkTable table = linkEditorPanel.getCurrentLinkTable();
            boolean tableListening = table.isListening();
            table.stopListening();
            try {
                TokenizedReference selectedProperty = BrowserUtilities.getTokenForSelectedTreeNode(LinkTree.this);
                LinkTableModel tableModel = table.getLinkTableModel();
                int linkIndex = -1;
                if (selectedProperty != null && !ActionUtilities.isEmpty(selectedProperty.ObjectProperty)) {
                    linkEditorPanel.setTargetXPath(selectedProperty, false);
                    linkIndex = tableModel.indexOf(selectedProperty);
                }
                linkEditorPanel.setupLinkTypes();
                if (linkIndex > -1) {
                    table.setSelectedRow(linkIndex);
                    linkEditorPanel.setExpression(tableModel.getExpression(linkIndex));
                    linkEditorPanel.setLinkType(tableModel.getAssign(linkIndex));
                } else {
                    table.clearSelection();
                }
            } catch (Exception ex) {
                // a node that gives no reference leaves the editor as it is
            } finally {
                if (tableListening) {
                    table.startListening();
                }
                linkEditorPanel.validate();
                linkEditorPanel.repaint();
            }
        }
    };

    /**
     * Mouse handling of the source and target trees of the link editor.
     */
    private class LinkTreeMouseAdapter extends MouseInputAdapter {
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() != 2 || linkEditorPanel == null) {
                return;
            }
            try {
                if (type == LINKTREETYPE_SOURCE) {
                    String link = BrowserUtilities.getDynamicLinkForSelectedTreeNode(LinkTree.this);
                    // only object.property references are inserted, not bare top-level names
                    if (link != null && link.indexOf('.') > 0) {
                        linkEditorPanel.insertTextInExpressionEditor(link);
                    }
                } else if (type == LINKTREETYPE_TARGET) {
                    addLinkFromSource();
                }
            } catch (Exception ex) {
                WorkbenchOptionPane.showErrorDialog(null, ex);
            }
        }

        public void mouseDragged(MouseEvent e) {
            if (type == LINKTREETYPE_SOURCE && getSelectionPath() != null) {
                TransferHandler th = getTransferHandler();
                if (th != null) {
                    th.exportAsDrag(LinkTree.this, e, TransferHandler.COPY);
                }
            }
        }
    }

    /**
     * Adds a link from the property selected in the source tree to the property selected in
     * this target tree.
     */
    void addLinkFromSource() throws Exception {
        addLinkFrom(BrowserUtilities.getTokenForSelectedTreeNode(linkEditorPanel.getCurrentSourceTree()));
    }

    /**
     * Adds a link from the source reference to the property selected in this target tree, with
     * the link type chosen in the editor. A source without object and property only becomes the
     * expression.
     */
    void addLinkFrom(TokenizedReference source) throws Exception {
        TokenizedReference target = BrowserUtilities.getTokenForSelectedTreeNode(this);
        if (source == null || target == null || ActionUtilities.isEmpty(target.ObjectProperty)) {
            return;
        }
        if (linkEditorPanel.getTransaction() != null && linkEditorPanel.getTransaction().getReadonly()) {
            return;
        }
        linkEditorPanel.setExpression(source.getReference());
        if (!ActionUtilities.isEmpty(source.Object) && !ActionUtilities.isEmpty(source.ObjectProperty)) {
            linkEditorPanel.getCurrentLinkTable().getLinkTableModel().addRow(target, source.getReference(),
                    linkEditorPanel.getLinkType());
        }
    }
}
