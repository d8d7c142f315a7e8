/*
 * Shows a modal dialog listing the activities that the server reports as pending activation, as a
 * tree of development configuration, software components, activities and, on demand, their
 * resources. The constructor fetches the list first and only then builds the tree, because the
 * nodes are made from that data. Selecting an activity enables Activate, which asks the server to
 * activate it and then removes it from the tree; expanding an activity loads its resources once.
 * The tree model asks each node whether it allows children, which lets activities show an expand
 * handle before their resources are loaded.
 */
package com.sap.xmii.Illuminator.gui.workbench.contentmanagement.gui;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivitiesOfSC;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivityInfo;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ResourceInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.ui.MnemonicUtils;
import com.sap.xmii.common.ui.dialogs.BaseDialog;
import com.sap.xmii.servlet.ContentCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ActivationDialog extends BaseDialog implements ActionListener,
        TreeWillExpandListener, TreeSelectionListener {

    private WorkbenchTree tree = null;

    /**
     * Root node, labelled with the development configuration name of the first component in
     * scList; set in createNodes.
     */
    DefaultMutableTreeNode top = null;

    private JButton btnActivate = null;

    private JButton btnClose = null;

    private String rootText = "";

    /**
     * Components with pending activities as returned by the server; filled by initData and read by
     * createNodes.
     */
    List<ActivitiesOfSC> scList = null;

    public ActivationDialog(JFrame parentFrame) {
        super(parentFrame, "", true, Workbench.getLocalizer());
        initData();
        layoutDialogObjects();
    }

    /**
     * Any failure fetching the activities is rethrown as LHException, so the constructor fails and
     * no dialog is laid out.
     */
    private void initData() {
        setTitle(localizer.getLabel("XFLD_ACTIVATION_VIEW"));
        setResizable(false);

        try {
            scList = ContentCatalogUtilities.GetAllOpenActivities(
                    HostConnection.getServiceConnection(), "ActivationPending");
        } catch (Exception e) {
            throw new LHException(e.getMessage());
        }
    }

    private void layoutDialogObjects() {

        // Must run before the tree is built, because the tree is created around top.
        createNodes();

        // With asksAllowsChildren set, the model treats a node as a leaf only when it forbids
        // children, so an activity that allows children shows an expand handle while still empty,
        // and expanding it reaches treeWillExpand.
        tree = new WorkbenchTree(top);
        ((DefaultTreeModel) tree.getModel()).setAsksAllowsChildren(true);

        // Listener on tree
        tree.addTreeWillExpandListener(this);
        tree.addTreeSelectionListener(this);

        // Single selection means processActivate handles at most one path.
        tree.getSelectionModel()
                .setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        ActivitiesTreeCellRenderer renderer = new ActivitiesTreeCellRenderer();
        tree.setCellRenderer(renderer);

        WorkbenchScrollPane scrollPane = new WorkbenchScrollPane(tree);
        scrollPane.setPreferredSize(new java.awt.Dimension(590, 250));

        GridBagConstraints c; // gridbag constraints
        getContentPane().setLayout(new GridBagLayout());

        // main dialog panel will get filled with the rest of the components
        c = new GridBagConstraints();
        c.gridx = 0; // leftmost position
        c.gridy = 0; // top
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        getContentPane().add(scrollPane, c); // tree added to display area

        c.gridx = 0; // leftmost position
        c.gridy = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LAST_LINE_END;

        getContentPane().add(getButtonPanel(), c); // buttons

        // Pressing Enter triggers Activate while it is enabled.
        getRootPane().setDefaultButton(this.btnActivate);

        // Selecting the root fires valueChanged, which uses btnActivate, so this must follow
        // getButtonPanel; the root holds a String, so Activate starts disabled.
        tree.setSelectionRow(0);

        pack();
    }

    /**
     * Enables the activate button only when an activity is selected.
     */
    public void valueChanged(TreeSelectionEvent treeSelectionEvent) {
        TreePath path = tree.getSelectionPath();

        if (path != null) {
            Object nodeObject = path.getLastPathComponent();
            if (nodeObject != null) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodeObject;
                if (node == null) {
                    return;
                }

                // Root, component and resource nodes disable the button, since only ActivityInfo
                // nodes can be activated.
                if (node.getUserObject() instanceof ActivityInfo) {
                    btnActivate.setEnabled(true);
                } else {
                    btnActivate.setEnabled(false);
                }
            }
        }
    }

    /**
     * Focus order and mnemonics are set up before super.show, because show on a modal dialog
     * blocks until it closes.
     */
    public void show() {
        WorkbenchUtils.setupFocusables(this);
        MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), this, false);
        super.show();
    }

    private Component getButtonPanel() {

        // Creates the buttons the rest of the dialog refers to; both report to actionPerformed,
        // which tells them apart by event source.
        btnActivate = new JButton(localizer.getLabel("XBUT_ACTIVATE"));
        btnClose = new JButton(localizer.getLabel("XBUT_CLOSE"));

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));

        // button sizes
        Dimension dButton = new Dimension(80, 24);
        btnActivate.setSize(dButton);
        btnClose.setSize(dButton);
        btnActivate.setMinimumSize(dButton);
        btnClose.setMinimumSize(dButton);

        buttonPanel.add(btnActivate);
        btnActivate.addActionListener(this);

        buttonPanel.add(btnClose);
        btnClose.addActionListener(this);

        return buttonPanel;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        try {
            // The hourglass is turned off in finally, so it clears even if activating or closing
            // throws.
            GUIUtils.turnOnHourglassForDialog(this);
            if (actionEvent.getSource() == btnActivate) {
                processActivate();
            } else if (actionEvent.getSource() == btnClose) {
                processClose();
            }
        } finally {
            GUIUtils.turnOffHourglassForDialog(this);
        }
    }

    /*
     * Do the activation as indicated by the tree.
     */
    private void processActivate() {
        // Nodes to remove are collected and removed only after the loop, once every selected path
        // has been handled.
        TreePath[] objects = tree.getSelectionPaths();
        ArrayList<DefaultMutableTreeNode> toBeRemovedNodes = new ArrayList<DefaultMutableTreeNode>();
        String message = null;

        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {

                Object eachObject = objects[i].getLastPathComponent();
                if (eachObject != null) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) eachObject;
                    if (node == null) {
                        return;
                    }

                    if (node.getUserObject() instanceof ActivityInfo) {
                        try {
                            // The parent of an activity node is its component node, which supplies
                            // the name and vendor the server call needs.
                            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node
                                    .getParent();
                            ActivitiesOfSC scInfo = (ActivitiesOfSC) parent
                                    .getUserObject();
                            String scName = scInfo.getScName();
                            String scVendor = scInfo.getScVendor();

                            message = ContentCatalogUtilities
                                    .activateActivity(
                                            ((ActivityInfo) node
                                                    .getUserObject())
                                                    .getActivityGuid(), scName,
                                            scVendor);
                            // A non-empty server message is shown, yet the activity still counts
                            // as activated and is removed.
                            if (!StringUtil.isNullOrEmpty(message)) {
                                WorkbenchOptionPane
                                        .showMessageDialog(
                                                WorkbenchFrame.getInstance(),
                                                message);
                            }
                            toBeRemovedNodes.add(node);
                        } catch (Exception e) {
                            // On failure the error is shown and the node stays in the tree, so the
                            // user can try again.
                            WorkbenchOptionPane.showErrorDialog(
                                    WorkbenchFrame.getInstance(), e.getMessage());
                        }
                    }
                }
            }
            
            if (toBeRemovedNodes.size() > 0) {
                removeNodesFromTree(toBeRemovedNodes);
            }
        }
    }

    private void processClose() {
        dispose();
    }

    /*
     * Remove a list of successfully activated activities.
     */
    private void removeNodesFromTree(
            ArrayList<DefaultMutableTreeNode> toBeRemovedNodes) {
        // Removing through the model notifies the tree; changing the nodes directly would leave
        // the display stale.
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        
        int nSize = toBeRemovedNodes.size();
        for (int i = 0; i < nSize; i++) {
            model.removeNodeFromParent(toBeRemovedNodes.get(i));
        }
        // Reselects the root, which disables Activate until another activity is chosen.
        tree.setSelectionRow(0);
    }

    private void createNodes() {
        DefaultMutableTreeNode scName = null;
        DefaultMutableTreeNode activity = null;
        // With an empty list the loop does not run and top stays null.
        int nScList = scList.size();
        for (int k = 0; k < nScList; k++) {
            ActivitiesOfSC infoActivitiesOfSC = scList.get(k);
            List<ActivityInfo> listOfActivities = infoActivitiesOfSC
                    .getActivityInfoList();
            
            // Only the first component's development configuration name labels the root; the names
            // of later entries are not read.
            if (k == 0) {
                rootText = infoActivitiesOfSC.getDevConfigName();
                top = new DefaultMutableTreeNode(rootText);
            }
            
            // Each component node gets a new ActivitiesOfSC with the same name, vendor and
            // activity list, but devConfigName is not copied.
            scName = new DefaultMutableTreeNode(new ActivitiesOfSC(
                    infoActivitiesOfSC.getScName(), infoActivitiesOfSC
                            .getScVendor(), infoActivitiesOfSC
                            .getActivityInfoList()));
            top.add(scName);
            int nListofActivities = listOfActivities.size();
            for (int i = 0; i < nListofActivities; i++) {
                ActivityInfo info = listOfActivities.get(i);
                activity = new DefaultMutableTreeNode(info);
                // An activity whose isEmpty returns true is barred from children, so the model
                // shows it as a leaf with no expand handle; other activities can be expanded to
                // load their resources.
                if (info.isEmpty())
                    activity.setAllowsChildren(false);
                scName.add(activity);
            }
        }
    }

    /**
     * One renderer instance draws every cell, so its icons are set again for each node before it
     * is drawn.
     */
    private final class ActivitiesTreeCellRenderer extends
            DefaultTreeCellRenderer {

        public ActivitiesTreeCellRenderer() {
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean sel, boolean expanded, boolean leaf, int row,
                boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                    row, hasFocus);

            updateRenderer(tree, value);

            return this;
        }

        /**
         * Picks one icon per node type: component, activity, resource (icon chosen from the
         * ResourceInfo) or the String root. Open and closed icons are set to the same image so
         * expanding does not change the picture, and setIcon overrides the icon the superclass
         * chose; any other user object gets no icon.
         */
        public void updateRenderer(JTree tree, Object value) {
            // grab userobject
            DefaultMutableTreeNode renderedNode = (DefaultMutableTreeNode) value;
            Object obj = renderedNode.getUserObject();
            Icon img = null;

            if (obj instanceof ActivitiesOfSC) {
                // icon (same for open and close)
                img = WorkbenchIcons.SOFTWARE_COMPONENT_ICON;
                this.setOpenIcon(img);
                this.setClosedIcon(img);
                this.setLeafIcon(null);
            } else if (obj instanceof ActivityInfo) {
                // icon
                img = WorkbenchIcons.CLOSED_ACTIVITY_ICON;
                this.setOpenIcon(img);
                this.setClosedIcon(img);
                this.setLeafIcon(null);
            } else if (obj instanceof ResourceInfo) {
                // icon
                img = WorkbenchIcons.getFileIcon((ResourceInfo)obj);
                this.setOpenIcon(img);
                this.setClosedIcon(img);
                this.setLeafIcon(null);
            } else if (obj instanceof String) {
                img = WorkbenchIcons.DEVELOPMENT_CONFIGURATION_ICON;
                this.setOpenIcon(img);
                this.setClosedIcon(img);
                this.setLeafIcon(null);
            }

            this.setIcon(img);
        }

    }

    public void treeWillCollapse(TreeExpansionEvent event)
            throws ExpandVetoException {
    }

    /**
     * Loads an activity's resources the first time it is expanded, while it has no children yet;
     * later expansions find children and skip the server call.
     */
    public void treeWillExpand(TreeExpansionEvent event)
            throws ExpandVetoException {
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

        TreePath path = event.getPath();
        Object eachObject = path.getLastPathComponent();

        if (eachObject != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) eachObject;
            if ((node.getUserObject() instanceof ActivityInfo)
                    && (node.isLeaf())) {

                GUIUtils.turnOnHourglassForDialog(this);

                ActivityInfo activity = (ActivityInfo) node.getUserObject();
                ActivitiesOfSC scNode = (ActivitiesOfSC) ((DefaultMutableTreeNode) node
                        .getParent()).getUserObject();

                List<ResourceInfo> infoList = new ArrayList<ResourceInfo>();
                boolean nodeStructureChanged = false;

                // load the resources of the activity on first expansion
                try {
                    // A failed fetch is ignored and leaves infoList empty, so no children are
                    // added and the next expansion tries again.
                    infoList = ContentCatalogUtilities
                            .GetResourceUnderActivity(HostConnection
                                    .getServiceConnection(),
                                    "ActivityDetails", scNode.getScName(),
                                    scNode.getScVendor(), activity
                                            .getActivityGuid());
                } catch (Exception e) {
                }

                // The activity keeps the fetched list, which is empty after a failure.
                activity.setResourceInfoList(infoList);

                for (ResourceInfo info : infoList) {
                    DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(
                            info);
                    // Resources are barred from children so the model shows them as leaves.
                    childNode.setAllowsChildren(false);
                    node.add(childNode);
                    nodeStructureChanged = true;
                }

                GUIUtils.turnOffHourglassForDialog(this);

                // The model is told of the new children only when some were added, so the tree
                // redraws the expanded node.
                if (nodeStructureChanged) {
                    model.nodeStructureChanged(node);
                }
            }
        }
    }
}
