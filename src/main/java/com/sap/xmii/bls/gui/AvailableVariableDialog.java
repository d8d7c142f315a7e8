/*
 * Shows a modal dialog in which the user picks a transaction variable, one of its sub-values, or a
 * node inside an XML sub-value, and the chosen reference string ends up in a text field that
 * getSelectedVariable reads. load builds the text field and a link tree, fetches the
 * configuration's variables of the requested types, and starts a populator that fills the tree.
 * Once the tree is filled, the populator writes the initial value into the field and selects the
 * matching node. Each selection change rewrites the field with the selected node's reference, and
 * a left double-click does the same and then disposes the dialog. A custom renderer supplies the
 * names, icons, colours and tooltips.
 */
package com.sap.xmii.bls.gui;

import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.ITransactionVariable;
import com.sap.xmii.common.exceptions.NoLinkException;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTree;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.TransactionTreeModel;
import com.sap.xmii.xacute.editors.transaction.utils.BrowserUtilities;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * variableTree and selectedPropertyField are created in load; the populator and the handlers then
 * read and write them, and firstClickTime is the mouse handler's memory between clicks.
 */
public class AvailableVariableDialog extends BaseConfigurationDialog implements TreeSelectionListener {

    /**
     * Renders each node by its user object: variables use their own name and icon, sub-values get
     * an icon for their type, XML DOM nodes get an icon for their node type plus a value tooltip,
     * and anything else shows its toString.
     */
    private class AvailableVariableTreeRenderer extends DefaultTreeCellRenderer {

        private static final long serialVersionUID = 1L;
        private final boolean fullyExpand;

        public AvailableVariableTreeRenderer(boolean expand) {
            fullyExpand = expand;
        }

        /**
         * Only DefaultMutableTreeNode values are customised; any other value gets this renderer
         * back with whatever text and icon it last held.
         */
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                      boolean expanded, boolean leaf, int row, boolean hasFocus) {

            if (value instanceof DefaultMutableTreeNode) {

                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
                Object userObject = treeNode.getUserObject();

                if (userObject instanceof ITransactionVariable) {
                    ITransactionVariable var = (ITransactionVariable) userObject;
                    setText(var.getName());
                    setIcon(var.getIcon());
                } else if (userObject instanceof NamedVariantData) {
                    if (fullyExpand) {

                    }
                    NamedVariantData var = (NamedVariantData) userObject;
                    setIcon(WorkbenchIcons.getIconForType(var.getType()));
                    setText(var.getName());
                } else if (userObject instanceof Node) {
                    Node xmlNode = (Node) userObject;

                    String nameString = xmlNode.getNodeName();
                    String imgFile = "";
                    // Attribute, document, element and text nodes each have their own image, and
                    // every other node type falls back to the element image.
                    if (xmlNode.getNodeType() == Node.ATTRIBUTE_NODE) {
                        imgFile = "XmlAttribute.png";
                    } else if (xmlNode.getNodeType() == Node.DOCUMENT_NODE) {
                        imgFile = "XmlDocument.png";
                    } else if (xmlNode.getNodeType() == Node.ELEMENT_NODE) {
                        imgFile = "XmlElement.png";
                    } else if (xmlNode.getNodeType() == Node.TEXT_NODE) {
                        imgFile = "XmlText.png";
                    } else {
                        imgFile = "XmlElement.png";
                    }

                    // The trimmed node value feeds only the tooltip, never the label.
                    String valueString = XMLHandler.getNodeValue(xmlNode).trim();

                    String imgPath = "/com/sap/xmii/xacute/editors/transaction/resources/icons/";
                    if (imgFile != null) {
                        setIcon(new ImageIcon(getClass().getResource(imgPath + imgFile)));
                    }
                    setText(nameString);

                    // Empty values clear the tooltip in the else branch, so the shared renderer
                    // does not carry a tooltip over from the previous node.
                    if (valueString != null && valueString.length() > 0) {
                        String tooltip = valueString;
                        boolean hasFormatting = false;
                        // A value starting with an XML declaration is reparsed and pretty-printed,
                        // except for the three bare declaration strings listed here. If parsing
                        // fails, only a warning is logged and the raw string is kept, but it is
                        // still normalised and shown preformatted.
                        if (valueString.startsWith("<?xml") && !valueString.equals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                                && !valueString.equals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>")
                                && !valueString.equals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n")) {
                            try {
                                Document doc = XMLHandler.createDocument(valueString);
                                tooltip = XMLUtil.format(doc);
                            } catch (Exception ex) {
                                ConsoleLogger.warn("Could Not Format Document");
                            }

                            tooltip = StringUtil.normalizeForXML(tooltip);
                            hasFormatting = true;
                        } else if (tooltip.length() > 80) {
                            tooltip = StringUtil.enableMultiline(tooltip, "\r\n", 80, 100);
                            hasFormatting = true;
                        }

                        // Formatted text is wrapped in HTML PRE so the Swing tooltip keeps its
                        // line breaks and indentation.
                        if (hasFormatting) {
                            setToolTipText("<HTML><PRE>" + tooltip + "</PRE></HTML>");
                        } else {
                            setToolTipText(tooltip);
                        }
                    } else {
                        setToolTipText(null);
                    }

                } else {
                    setText(userObject.toString());
                }

                // A selected row must be opaque for its dark green background to be painted;
                // unselected rows are transparent with black text.
                if (selected) {
                    setOpaque(true);
                    setForeground(Color.white);
                    setBackground(DARK_GREEN);
                } else {
                    setOpaque(false);
                    setForeground(Color.black);
                    setBackground(Color.white);
                }
            }
            return this;
        }
    }

    /**
     * Detects its own double click. A click within 300 ms of the remembered click counts, and
     * firstClickTime is then reset to 0, so a third quick click starts a new pair instead of
     * chaining. Example: clicks at 1000 and 1200 ms give an interval of 200, which is a double
     * click. A click at 1250 then measures 1250 from zero and is stored as a new first click.
     */
    private class AvailableVariableMouseHandler extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            long clickTime = System.currentTimeMillis();
            long clickInterval = clickTime - firstClickTime;
            boolean isDoubleClick = false;

            if (clickInterval < 300) {
                isDoubleClick = true;
                firstClickTime = 0;
            } else {
                isDoubleClick = false;
                firstClickTime = clickTime;
            }

            repaint();

            // Swing's click count of 2 on the left button and the 300 ms timer must both agree
            // before the selection is accepted.
            if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
                // double click left button
                if (isDoubleClick) {
                    try {
                        String link = getSelectedTreeNodePath();
                        // A null link means nothing is selected or the node has no reference, so
                        // the dialog stays open.
                        if (link != null) {
                            selectedPropertyField.setText(link);
                            // Closing here leaves the chosen reference in selectedPropertyField
                            // for getSelectedVariable to read.
                            dispose();
                        }
                    } catch (Exception e1) {
                        ConsoleLogger.error(e1);
                    }
                }
            }
        }
    }


    /**
     * construct fills the tree from the variable list; finished then shows the initial reference
     * and selects its node. finished searches the tree that construct builds, so it can only find
     * a match after construct has run.
     */
    private class AvailableVariableDialogPopulator extends ThreadCreator {
        private List<ITransactionVariable> variables;
        private final String selectedVariable;

        public AvailableVariableDialogPopulator(List<ITransactionVariable> variables, String selectedVariable) {
            this.variables = variables;
            this.selectedVariable = selectedVariable;
        }

        public Object construct() {
            // A fresh model replaces the one created in load and limits link properties to
            // XMLDataType before any nodes are added under its root.
            variableTree.setModel(new TransactionTreeModel());
            variableTree.getLinkModel().setPropertyLimitType(XMLDataType.class);
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) variableTree.getModel().getRoot();

            for (Iterator<ITransactionVariable> iter = variables.iterator(); iter.hasNext(); ) {
                ITransactionVariable var = iter.next();

                DefaultMutableTreeNode node = new DefaultMutableTreeNode();
                node.setUserObject(var);

                // Each variable gets one child per sub-value. An XML sub-value also gets the DOM
                // tree of its document element; if its document cannot be obtained, this is logged
                // and the sub-value stays a leaf.
                for (Iterator<NamedVariantData> iterSub = var.getSubValues().iterator(); iterSub.hasNext(); ) {

                    NamedVariantData vd = iterSub.next();
                    DefaultMutableTreeNode child = new DefaultMutableTreeNode();
                    child.setUserObject(vd);
                    node.add(child);

                    if (vd.getType() == VariantDataTypes.XML) {

                        org.w3c.dom.Document document = null;

                        try {
                            document = vd.xmlValue().getDocument();
                        } catch (Exception ex) {
                            ConsoleLogger.warn("Cannot conver XML Document For Rendering: " + ex.getLocalizedMessage());
                            document = null;
                        }

                        if (document != null) {
                            BrowserUtilities.addXmlNode(child, document.getDocumentElement());
                        }
                    }
                }
                root.add(node);
            }

            return null;

        }

        /**
         * Depth-first search for the node whose names match the tokens in order; it returns the
         * first matching path or null. Only String, variable and sub-value nodes have a name, so
         * XML nodes never match. Example with tokens A, B: a root named ROOT at depth 0 searches
         * its children still at depth 0. Child A matches token 0 and is not the last, so its
         * children are searched at depth 1. Child B matches the last token, and ROOT/A/B is
         * returned.
         */
        private TreePath find(JTree tree, TreePath parent, List<AvailableVariableToken> tokens, int depth) {

            // get the last node in the tree path then ...
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getLastPathComponent();

            Object userObj = node.getUserObject();
            TreePath path = null;
            String nodeName = null;
            if (userObj instanceof String) {
                nodeName = (String) userObj;
            } else if (userObj instanceof ITransactionVariable) {
                ITransactionVariable var = (ITransactionVariable) userObj;
                nodeName = var.getName();
            } else if (userObj instanceof NamedVariantData) {
                NamedVariantData var = (NamedVariantData) userObj;
                nodeName = var.getName();
            }

            if (nodeName != null) {

                int level = depth + 1;
                boolean performSearch = false;
                final int tokenCollectionSize = tokens.size();

                // The ROOT node consumes no token, which is why level is reset to 0 for its
                // children.
                if (nodeName.equals("ROOT") && depth == 0) {
                    level = 0;
                    performSearch = true;
                } else if (tokenCollectionSize > depth) {
                    String n = tokens.get(depth).name;
                    if (nodeName.equals(n)) {
                        boolean last = (tokenCollectionSize == depth + 1);
                        if (last) {
                            path = parent;
                        } else {
                            performSearch = true;
                        }
                    }
                }

                if (performSearch) {
                    // traverse children
                    if (node.getChildCount() >= 0) {
                        for (@SuppressWarnings("unchecked")
                             Enumeration<?> e = node.children(); e.hasMoreElements(); ) {
                            TreeNode n = (TreeNode) e.nextElement();
                            TreePath childPath = parent.pathByAddingChild(n);
                            TreePath result = find(tree, childPath, tokens, level);
                            // found a match
                            if (result != null) {
                                // The first matching subtree wins; later siblings with the same
                                // name are not searched.
                                path = result;
                                break;
                            }
                        }

                    }

                }
            }

            return path;
        }

        /**
         * Reloads the model so the tree shows the nodes added in construct, then puts the initial
         * reference in the field. An empty token list skips the selection, and a null result from
         * find is passed straight to setSelectionPath. Selecting a node fires valueChanged, which
         * rewrites the field with that node's own reference.
         */
        public void finished() {
            variableTree.getLinkModel().reload();

            if (selectedVariable != null) {
                selectedPropertyField.setText(selectedVariable);

                AvailableVariableTokenizedReference tokenizedPath = new AvailableVariableTokenizedReference(selectedVariable);
                List<AvailableVariableToken> tokens = tokenizedPath.getTokens();
                if (tokens.size() > 0) {
                    TreeNode root = (TreeNode) variableTree.getModel().getRoot();
                    TreePath sourceTreePath = find(variableTree, new TreePath(root), tokens, 0);
                    variableTree.setSelectionPath(sourceTreePath);
                }
            }

        }
    }

    /**
     * One piece of a reference: name holds the text, and isPath is false only for the trailing
     * piece that starts at a brace.
     */
    private class AvailableVariableToken {
        public final String name;
        public final boolean isPath;

        public AvailableVariableToken(String name, boolean isPath) {
            this.name = name;
            this.isPath = isPath;
        }

    }

    /**
     * Splits a reference string on dots into path tokens and stops at the first opening brace.
     * Example: "A.B.C" gives A, B and C, all path tokens, while a trailing dot as in "A." adds an
     * empty final token. Null or empty input gives an empty list.
     */
    private class AvailableVariableTokenizedReference {
        private List<AvailableVariableToken> pathComponents;

        public AvailableVariableTokenizedReference(String path) {
            pathComponents = new ArrayList<AvailableVariableToken>();
            if (path == null || path.equals("")) {
                return;
            }
            char pathChars[] = path.toCharArray();

            boolean inPath = true;
            int start = 0;
            int current = start;

            for ( ; current < pathChars.length; current++) {
                switch (pathChars[current]) {
                    case '.': {
                        pathComponents.add(new AvailableVariableToken(path.substring(start, current), inPath));
                        start = current + 1;
                        break;
                    }
                    // At a brace, the text before it becomes a path token. The loop then ends with
                    // current set to two before the end, so the final non-path token is the
                    // substring from the brace up to that index.
                    case '{': {
                        pathComponents.add(new AvailableVariableToken(path.substring(start, current), inPath));
                        start = current;
                        current = pathChars.length - 2;
                        inPath = false;
                        break;
                    }
                }
                if (!inPath) {
                    break;
                }
            }

            // Both branches add the remaining text from start to current; only the inPath flag
            // tells them apart.
            if (inPath) {
                pathComponents.add(new AvailableVariableToken(path.substring(start, current), inPath));
            } else {
                pathComponents.add(new AvailableVariableToken(path.substring(start, current), inPath));
            }

        }

        public List<AvailableVariableToken> getTokens() {
            return pathComponents;
        }
    }

    /**
     * Background of selected tree rows.
     */
    protected static final Color DARK_GREEN = new Color(34, 150, 106);
    private static final long serialVersionUID = 1L;
    private final boolean fullyExpand;
    /**
     * Filter for which of the configuration's variables the tree offers.
     */
    private final VariantDataTypes[] types;
    /**
     * Initial reference that is shown and selected once the tree is populated; may be null.
     */
    private final String origValue;
    /**
     * Time of the last unpaired click, or 0 when there is none; only the mouse handler reads and
     * writes it.
     */
    private long firstClickTime = 0;

    private LinkTree variableTree;
    private JTextField selectedPropertyField;

    /**
     * Sets up a modal 600 by 600 dialog with the given title key; the tree and the field are built
     * later, in load.
     */
    public AvailableVariableDialog(VariantDataTypes[] types, boolean fullyExpand, String origValue) {
        super(600, 600, "XTIT_XML_OBJECT_SELECT");
        this.types = types;
        this.fullyExpand = fullyExpand;
        this.origValue = origValue;
        this.setModal(true);

    }

    /**
     * Converts the selected node to a reference string via BrowserUtilities. Returns null when
     * nothing is selected or when the node has no link; the latter case is logged.
     */
    protected String getSelectedTreeNodePath() {

        TreePath path = variableTree.getSelectionPath();
        if (path != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            if (node != null) {
                try {
                    TokenizedReference ref = BrowserUtilities.getTokenForTreeNode(node);
                    return ref.toString();
                } catch (NoLinkException e) {
                    ConsoleLogger.error("Error During Tree Selection: " + e.getLocalizedMessage());
                }
            }
        }
        return null;
    }

    /**
     * Every selection change, including the one the populator makes, copies the node's reference
     * into the field; a null reference leaves the field text unchanged.
     */
    public void valueChanged(TreeSelectionEvent e) {
        try {
            String link = getSelectedTreeNodePath();
            if (link != null) {
                selectedPropertyField.setText(link);
            }
        } catch (Exception ex) {
            WorkbenchOptionPane.showErrorDialog(this, ex);
        }
    }

    /**
     * Returns the field's text, or an empty string if load has not yet created the field.
     */
    public String getSelectedVariable() {
        String variable = "";
        if (selectedPropertyField != null) {
            return selectedPropertyField.getText();
        }

        return variable;
    }

    /**
     * Builds the components, starts the populator and lays out the dialog; any failure is shown in
     * an error dialog rather than thrown.
     */
    @Override
    protected void load() {

        try {
            selectedPropertyField = new WorkbenchTextField(20);

            // The tree starts with an empty model so it can be laid out at once; the populator
            // swaps in the filled model.
            variableTree = new LinkTree(new TransactionTreeModel());
            variableTree.setType(LinkTree.LINKTREETYPE_SOURCE);
            variableTree.addTreeSelectionListener(this);
            variableTree.addMouseListener(new AvailableVariableMouseHandler());
            variableTree.setCellRenderer(new AvailableVariableTreeRenderer(fullyExpand));

            List<ITransactionVariable> varList = this.getConfiguration().getVariablesByType(types);

            // Handle Population From Another Thread
            AvailableVariableDialogPopulator worker = new AvailableVariableDialogPopulator(varList, origValue);
            worker.start();

            JPanel mainPanel = new JPanel(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();

            // variable tree panel
            c.insets = ActionUtilities.standardSquareInsets;
            // The tree spans both columns of the first row and takes all extra space.
            c.gridwidth = 2;
            c.gridy = 0;
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.fill = GridBagConstraints.BOTH;
            mainPanel.add(new WorkbenchScrollPane(variableTree), c);

            // property name field panel
            c.gridwidth = 1;
            // Second row: the label gets 0.1 and the field 0.9 of the horizontal space, and
            // neither grows vertically.
            c.gridy++;
            c.gridx = 0;
            c.weightx = .1;
            c.weighty = .0;
            c.fill = GridBagConstraints.HORIZONTAL;
            mainPanel.add(this.getLocalizer().getJLabel("XFLD_SELECTED_PROP", selectedPropertyField), c);

            c.gridx = 1;
            c.weightx = .9;
            c.weighty = .0;
            c.fill = GridBagConstraints.HORIZONTAL;
            mainPanel.add(selectedPropertyField, c);

            // The content pane gives 0.8 of its height to the main panel and 0.2 to the OK/Cancel
            // row, which keeps its natural size, aligned to the line end.
            this.getContentPane().setLayout(new GridBagLayout());
            GridBagConstraints d = new GridBagConstraints();
            d.gridy = 0;
            d.weightx = 1;
            d.weighty = .80;
            d.fill = GridBagConstraints.BOTH;

            this.getContentPane().add(mainPanel, d);

            d.insets = new Insets(5, 5, 5, 5);
            d.gridy++;
            d.weightx = 1;
            d.weighty = .2;
            d.anchor = GridBagConstraints.LINE_END;
            d.fill = GridBagConstraints.NONE;
            this.createOKCancelPanel(this, d);

            this.setLocationRelativeTo(this.getParent());

            this.requestFocusInWindow();

            this.setModal(true);

        } catch (Exception e) {
            WorkbenchOptionPane.showErrorDialog(this, e);
        }
    }

    protected void saveData() {
    }

}
