/*
 * Builds the link editor: a panel with two tabs, one for the incoming and one for the outgoing
 * links of a single selected step, and one expression editor below them that both tabs share. Each
 * tab has a source tree, a target tree, a table of configured links, a row of object buttons and a
 * row of link-type radio buttons. setContext clears everything, reloads the link tables from the
 * step and fills the four tree models on ThreadCreator workers, waiting only for the tab on
 * screen. Every tab-dependent widget is reached through getSelectedTabPane and the getCurrent*
 * helpers, so the same code serves whichever tab is showing. XPathDocumentListener and
 * setupLinkTypes keep the target XPath field, the target tree, the link table and the enabled link
 * types in step, while the enableXPathListener flag stops text changes made in code from feeding
 * back.
 */
package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.JATabbedPane;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.bls.legacy.NewActionWrapper;
import com.sap.xmii.common.ui.MnemonicUtils;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Action;
import com.sap.xmii.xacute.core.AppendAfterXml;
import com.sap.xmii.xacute.core.AppendXml;
import com.sap.xmii.xacute.core.Assign;
import com.sap.xmii.xacute.core.AssignList;
import com.sap.xmii.xacute.core.AssignXml;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.RemoveXml;
import com.sap.xmii.xacute.core.ReplaceXml;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.common.FunctionsComboBox;
import com.sap.xmii.xacute.editors.common.OperatorsComboBox;
import com.sap.xmii.xacute.editors.shared.components.ColorButton;
import com.sap.xmii.xacute.editors.shared.components.GUIResources;
import com.sap.xmii.xacute.editors.transaction.GUIObjectModel;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions.AddObjectAction;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions.DeleteObjectAction;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions.DynamicLinkAction;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions.EvaluateAction;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions.EvaluateTableRowAction;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions.HelpAction;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions.MoveDownObjectAction;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions.MoveUpObjectAction;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions.PropertyValueAction;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions.UpdateObjectAction;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTable;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTableModel;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTextTransferHandler;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTree;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.TransactionTreeModel;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.TreeNodeTransferable;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.utils.LinkEditorUtilities;
import com.sap.xmii.xacute.editors.transaction.utils.BrowserUtilities;
import com.sap.xmii.xacute.editors.transaction.utils.ISelectedObjectListener;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The main link editor panel.
 */
public class LinkEditorPanel
        extends JPanel
        implements ISelectedObjectListener {
    /**
     * Only setHasChanges writes this flag, and that method fires a property change only when the
     * new value is true.
     */
    private boolean hasChanges = false;

    /**
     * Tab index 0 holds the incoming panel and index 1 the outgoing panel; every getCurrent*
     * helper and the tab change listener depend on this order.
     */
    private JTabbedPane mainTabbedPane;
    private JPanel incomingMainPanel;
    private JPanel outgoingMainPanel;
    private LinkTree incomingSourceTree; // left
    private LinkTree incomingTargetTree; // right
    /**
     * Each model starts with a placeholder "Links" root; setContext clears the models and refills
     * them on background workers.
     */
    private TransactionTreeModel incomingSourceTreeModel;
    private TransactionTreeModel incomingTargetTreeModel;

    private LinkTree outgoingSourceTree; // left
    private LinkTree outgoingTargetTree; // right
    private TransactionTreeModel outgoingSourceTreeModel;
    private TransactionTreeModel outgoingTargetTreeModel;

    /**
     * The table models are created once, in prepareLinkTables, and kept; later calls only give
     * them new lists.
     */
    private LinkTable incomingLinkTable;
    private LinkTableModel incomingLinkTableModel;
    private LinkTable outgoingLinkTable;
    private LinkTableModel outgoingLinkTableModel;

    private ButtonGroup incomingLinkTypesGroup = new ButtonGroup(); // allows only one selected button
    /**
     * getLinkType maps these six buttons to the numbers 0, 1, 2, 5, 3 and 4 in the order they are
     * declared here, so append-after is 5, not 3.
     */
    private JRadioButton incomingAssignValueButton;
    private JRadioButton incomingAssignXMLButton;
    private JRadioButton incomingAppendXMLButton;
    private JRadioButton incomingAppendAfterXMLButton;
    private JRadioButton incomingReplaceXMLButton;
    private JRadioButton incomingRemoveXMLButton;

    /**
     * The group set here is replaced by a new one in initialize before any buttons are added, as
     * is the incoming group.
     */
    private ButtonGroup outgoingLinkTypesGroup = new ButtonGroup();
    private JRadioButton outgoingAssignValueButton;
    private JRadioButton outgoingAssignXMLButton;
    private JRadioButton outgoingAppendXMLButton;
    private JRadioButton outgoingAppendAfterXMLButton;
    private JRadioButton outgoingReplaceXMLButton;
    private JRadioButton outgoingRemoveXMLButton;

    /**
     * One expression editor serves both tabs; the tab change listener saves its XPath and
     * expression text into tabState and restores them.
     */
    private JPanel expressionEditorPanel;
    private JTextField targetXPathField;
    private CustomTextArea expressionTextArea;
    private OperatorsComboBox operatorsComboBox;
    private FunctionsComboBox functionComboBox;

    /**
     * initializeButtons creates these before createIncomingPanel and createOutgoingPanel place
     * them, so the explicit null values are never what gets laid out.
     */
    private JButton incAddObjectButton;
    private JButton incUpdateObjectButton;
    private JButton incDeleteObjectButton;
    private JButton incMoveUpObjectButton = null;
    private JButton incMoveDownObjectButton = null;
    private JButton incEvaluateTableButton;

    private JButton outAddObjectButton;
    private JButton outUpdateObjectButton;
    private JButton outDeleteObjectButton;
    private JButton outMoveUpObjectButton = null;
    private JButton outMoveDownObjectButton = null;
    private JButton outEvaluateTableButton;

    /**
     * Both are created in createDialogButtonPanel, which runs while the expression editor panel is
     * built.
     */
    private JButton helpButton;
    private JButton closeLinkEditorButton;

    private JButton dynamicLinkButton;
    private JButton propertyValueButton;
    private JButton evaluateButton;
    private ColorButton colorButton;

    /**
     * The transaction and step on display; written by setContext, fireSelectedObjectChanged and
     * the plain setters, and read back by the no-argument setContext.
     */
    private Transaction m_transaction;
    private Step m_step;

    /**
     * Holds one saved editor state per tab, indexed like the tabs; created on the first tab
     * change.
     */
    private ExpressionEditorState[] tabState = null;
    /**
     * Receives the action events of the close button, so it has to be set before
     * createDialogButtonPanel runs.
     */
    private ActionListener parentComponent = null;

    /**
     * Constructs the panel and then calls {@link #initialize}.
     */
    public LinkEditorPanel(ActionListener parentComponent, Transaction trans, Step selectedAction) {
        // Stored before initialize because initialize builds the dialog buttons and attaches this
        // listener to the close button.
        this.parentComponent = parentComponent;

        initialize(trans, selectedAction);
    }

    /**
     * Performs all GUI initialization prior to first use.
     */
    public void initialize(Transaction trans, Step selectedAction) {
        // Each of the four trees gets its own model, so filling the incoming and outgoing trees
        // never touches a shared model.
        this.incomingSourceTreeModel = new TransactionTreeModel(new DefaultMutableTreeNode("Links"));
        this.incomingTargetTreeModel = new TransactionTreeModel(new DefaultMutableTreeNode("Links"));
        this.incomingSourceTree = new LinkTree(this, this.incomingSourceTreeModel);
        this.incomingTargetTree = new LinkTree(this, this.incomingTargetTreeModel);

        this.outgoingSourceTreeModel = new TransactionTreeModel(new DefaultMutableTreeNode("Links"));
        this.outgoingTargetTreeModel = new TransactionTreeModel(new DefaultMutableTreeNode("Links"));
        this.outgoingSourceTree = new LinkTree(this, this.outgoingSourceTreeModel);
        this.outgoingTargetTree = new LinkTree(this, this.outgoingTargetTreeModel);

        // The tables must exist before prepareLinkTables, which wraps each one in its
        // LinkTableModel and binds it back.
        this.incomingLinkTable = new LinkTable(this);
        this.outgoingLinkTable = new LinkTable(this);
        // Fills the tables from the step's incoming and outgoing links, or with empty lists when
        // the step is not an Action.
        prepareLinkTables(selectedAction);

        // Setup all of the radio buttons.
        this.incomingAssignValueButton = new JRadioButton(GUIResources.getAssignValueLabel());
        this.incomingAssignXMLButton = new JRadioButton(GUIResources.getAssignXMLLabel());
        this.incomingAppendXMLButton = new JRadioButton(GUIResources.getAppendXMLLabel());
        this.incomingAppendAfterXMLButton = new JRadioButton(GUIResources.getAppendAfterXMLLabel());
        this.incomingReplaceXMLButton = new JRadioButton(GUIResources.getReplaceXMLLabel());
        this.incomingRemoveXMLButton = new JRadioButton(GUIResources.getRemoveXMLLabel());

        // The group lets at most one of the six link types be selected at a time.
        this.incomingLinkTypesGroup = new ButtonGroup();
        this.incomingLinkTypesGroup.add(this.incomingAssignValueButton);
        this.incomingLinkTypesGroup.add(this.incomingAssignXMLButton);
        this.incomingLinkTypesGroup.add(this.incomingAppendXMLButton);
        this.incomingLinkTypesGroup.add(this.incomingAppendAfterXMLButton);
        this.incomingLinkTypesGroup.add(this.incomingReplaceXMLButton);
        this.incomingLinkTypesGroup.add(this.incomingRemoveXMLButton);

        this.outgoingAssignValueButton = new JRadioButton(GUIResources.getAssignValueLabel());
        this.outgoingAssignXMLButton = new JRadioButton(GUIResources.getAssignXMLLabel());
        this.outgoingAppendXMLButton = new JRadioButton(GUIResources.getAppendXMLLabel());
        this.outgoingAppendAfterXMLButton = new JRadioButton(GUIResources.getAppendAfterXMLLabel());
        this.outgoingReplaceXMLButton = new JRadioButton(GUIResources.getReplaceXMLLabel());
        this.outgoingRemoveXMLButton = new JRadioButton(GUIResources.getRemoveXMLLabel());

        this.outgoingLinkTypesGroup = new ButtonGroup();
        this.outgoingLinkTypesGroup.add(this.outgoingAssignValueButton);
        this.outgoingLinkTypesGroup.add(this.outgoingAssignXMLButton);
        this.outgoingLinkTypesGroup.add(this.outgoingAppendXMLButton);
        this.outgoingLinkTypesGroup.add(this.outgoingAppendAfterXMLButton);
        this.outgoingLinkTypesGroup.add(this.outgoingReplaceXMLButton);
        this.outgoingLinkTypesGroup.add(this.outgoingRemoveXMLButton);

        // The object buttons have to be created first because both tab builders hand them straight
        // to createObjectButtonPanel.
        initializeButtons();
        incomingMainPanel = createIncomingPanel();
        outgoingMainPanel = createOutgoingPanel();

        mainTabbedPane = new JATabbedPane();
        mainTabbedPane.addTab(Workbench.getLocalizer().getLabel("XFLD_INCOMING"), incomingMainPanel);
        mainTabbedPane.addTab(Workbench.getLocalizer().getLabel("XFLD_OUTGOING"), outgoingMainPanel);
        // Swaps the shared XPath and expression text when the tab changes, so each tab keeps its
        // own unfinished edit.
        mainTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int selectedIndex = mainTabbedPane.getSelectedIndex();
                int formerIndex = -1;

                // With no tab selected the index is -1 and is treated as the incoming tab; with
                // only two tabs the former tab is always the other one.
                if (selectedIndex == -1)
                    selectedIndex = 0;
                if (selectedIndex == 0)
                    formerIndex = 1;
                else
                    formerIndex = 0;

                // Created on the first change, because both text fields are empty until then and
                // nothing needs saving earlier.
                if (tabState == null) {
                    tabState = new ExpressionEditorState[]{
                            new ExpressionEditorState(), new ExpressionEditorState()};
                }

                if (tabState[formerIndex] == null) {
                    tabState[formerIndex] = new ExpressionEditorState();
                }

                if (tabState[selectedIndex] == null) {
                    tabState[selectedIndex] = new ExpressionEditorState();
                }

                // The tab being left is saved before the one being shown is restored. For example,
                // switching from incoming to outgoing stores the field text in tabState[0] and
                // then loads tabState[1]; the reverse order would lose the edit.
                tabState[formerIndex].xPath = targetXPathField.getText();
                tabState[formerIndex].expression = expressionTextArea.getText();

                targetXPathField.setText(tabState[selectedIndex].xPath);
                // setExpression is used instead of setText on the area so the restored text does
                // not count as a user edit.
                setExpression(tabState[selectedIndex].expression);

                // Both tabs use the same labels, so mnemonics are cleared on both panels and set
                // up only on the visible one to keep the shortcuts from clashing.
                MnemonicUtils.clearMnemonics(incomingMainPanel);
                MnemonicUtils.clearMnemonics(outgoingMainPanel);

                if (selectedIndex == 0) {
                    MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), incomingMainPanel);
                } else {
                    MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), outgoingMainPanel);
                }

            }
        });

        // Built after the tabs; this call also creates the help and close buttons and the
        // expression controls that later code enables or disables.
        expressionEditorPanel = createExpressionEditorPanel();
        expressionEditorPanel.setVisible(true);

        // On each resize LinkEditorUtilities enforces a minimum using the values 200 and 400 on
        // the resized component.
        this.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                LinkEditorUtilities.ensureMinimumSize(e.getComponent(), 200, 400);
            }
        });
        this.getAccessibleContext().setAccessibleName(Workbench.getLocalizer().getLabel("XTIT_LINK_EDITOR"));
        this.mainTabbedPane.getAccessibleContext().setAccessibleName("Link Editor Modes");
        this.mainTabbedPane.setFocusable(true);
        this.mainTabbedPane.requestFocus();
        // The panel itself takes no focus, so keyboard focus goes to the tabbed pane requested
        // just above.
        this.setFocusable(false);

        layoutMainPanel();
        // Clearing first means the setup below starts from no mnemonics once the panels have been
        // moved into the split pane.
        MnemonicUtils.clearMnemonics(incomingMainPanel);
        MnemonicUtils.clearMnemonics(outgoingMainPanel);

        // Now setup mnemonics so they still work in their new location.
        MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), incomingMainPanel);
        MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), outgoingMainPanel);
    }

    /**
     * Puts the tabs above the expression editor in a vertical split. A resize weight of .7 gives
     * the tabs 70% of any change in height: 100 extra pixels become 70 for the tabs and 30 for the
     * editor.
     */
    private void layoutMainPanel() {
        JSplitPane p = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mainTabbedPane, this.expressionEditorPanel);
        p.setResizeWeight(.7);
        this.setLayout(new BorderLayout());
        this.add(p, BorderLayout.CENTER);

    }

    /**
     * Initializes the LinkTables.
     */
    public void prepareLinkTables(Step selectedAction) {
        // The models are created only on the first call; later calls keep the same model objects
        // and only replace their lists.
        if (this.incomingLinkTableModel == null)
            this.incomingLinkTableModel = new LinkTableModel(this.incomingLinkTable);
        if (this.outgoingLinkTableModel == null)
            this.outgoingLinkTableModel = new LinkTableModel(this.outgoingLinkTable);

        // Only an Action carries incoming and outgoing link lists; a null step or any other kind
        // of Step gets two new empty AssignLists, so the tables show no rows.
        if ((selectedAction != null) && (selectedAction instanceof Action)) {
            incomingLinkTableModel.setList(((Action) selectedAction).getIncomingLinks());
            outgoingLinkTableModel.setList(((Action) selectedAction).getOutgoingLinks());
        } else {
            incomingLinkTableModel.setList(new AssignList());
            outgoingLinkTableModel.setList(new AssignList());
        }

        // The tables are bound to the models again on every call, including the calls made from
        // setContext.
        this.incomingLinkTable.setModel(this.incomingLinkTableModel);
        this.outgoingLinkTable.setModel(this.outgoingLinkTableModel);
    }

    /**
     * Constructs the tab panel, including the top panel containing the trees
     * and table, and the link type panel below it.
     */
    public JPanel createIncomingPanel() {
        // The upper part of the tab is the horizontal tree split placed above the link table in a
        // vertical split.
        JSplitPane incomingTreePane = createTreeSplitPane(this.incomingSourceTree, this.incomingTargetTree,
                this.incomingSourceTreeModel, this.incomingTargetTreeModel);

        // The JScrollPane with the table is second...
        JScrollPane objectTablePanel = createObjectTableScrollPane(this.incomingLinkTable, this.incomingLinkTableModel);

        JSplitPane topSplitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, incomingTreePane, objectTablePanel);
        topSplitPanel.setDividerSize(5);
        // A negative location resets the divider to follow the preferred sizes of the trees and
        // the table, and a resize weight of 0.90 gives the tree split 90% of any extra height.
        topSplitPanel.setDividerLocation(-1);
        topSplitPanel.setResizeWeight(0.90);
        topSplitPanel.setContinuousLayout(true);
        topSplitPanel.setOneTouchExpandable(false);

        // Each tab passes its own buttons and its own radio group, so the incoming and outgoing
        // controls never share widgets.
        JPanel incObjectButtonPanel = createObjectButtonPanel(this.incAddObjectButton, this.incUpdateObjectButton,
                this.incDeleteObjectButton, this.incMoveUpObjectButton, this.incMoveDownObjectButton,
                this.incEvaluateTableButton);
        JPanel incActionButtonPanel = createActionButtonPanel(this.incomingLinkTypesGroup,
                this.incomingAssignValueButton, this.incomingAssignXMLButton, this.incomingAppendXMLButton,
                this.incomingAppendAfterXMLButton, this.incomingReplaceXMLButton, this.incomingRemoveXMLButton);
        // Row 0 holds the trees and table with weighty 0.80 and fills both ways, while row 1 holds
        // the button strip with weighty 0 and fills only across, so all extra height goes to row
        // 0.
        this.incomingMainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.80;
        c.anchor = GridBagConstraints.PAGE_START;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(2, 2, 1, 2);
        incomingMainPanel.add(topSplitPanel, c);
        c.gridy = 1;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 0, 0);
        incomingMainPanel.add(this.combineButtonPanels(incObjectButtonPanel, incActionButtonPanel), c);

        // Keeps this tab at least 200 by 200 pixels.
        this.incomingMainPanel.setMinimumSize(new Dimension(200, 200));
        return incomingMainPanel;
    }

    /**
     * Constructs the tab panel, including the top panel containing the trees
     * and table, and the link type panel below it.
     */
    public JPanel createOutgoingPanel() {
        // Constructs the containing JSplitPane for the trees.
        JSplitPane outgoingTreePane = createTreeSplitPane(this.outgoingSourceTree, this.outgoingTargetTree,
                this.outgoingSourceTreeModel, this.outgoingTargetTreeModel);

        // The JScrollPane with the table is second...
        JScrollPane outObjectTablePanel = createObjectTableScrollPane(this.outgoingLinkTable,
                this.outgoingLinkTableModel);

        // Laid out like the incoming tab, except that this divider shows one-touch expand arrows.
        JSplitPane outTopSplitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, outgoingTreePane, outObjectTablePanel);
        outTopSplitPanel.setDividerSize(5);
        outTopSplitPanel.setDividerLocation(-1);
        outTopSplitPanel.setResizeWeight(0.90);
        outTopSplitPanel.setContinuousLayout(true);
        outTopSplitPanel.setOneTouchExpandable(true);

        JPanel outObjectButtonPanel = createObjectButtonPanel(this.outAddObjectButton, this.outUpdateObjectButton,
                this.outDeleteObjectButton, this.outMoveUpObjectButton, this.outMoveDownObjectButton,
                this.outEvaluateTableButton);
        JPanel outActionButtonPanel = createActionButtonPanel(this.outgoingLinkTypesGroup,
                this.outgoingAssignValueButton, this.outgoingAssignXMLButton, this.outgoingAppendXMLButton,
                this.outgoingAppendAfterXMLButton, this.outgoingReplaceXMLButton, this.outgoingRemoveXMLButton);
        // The new panel is stored in the field as well as returned; initialize then assigns the
        // same panel to the field again.
        outgoingMainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.80;
        c.anchor = GridBagConstraints.PAGE_START;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(2, 2, 1, 2);
        outgoingMainPanel.add(outTopSplitPanel, c);
        c.gridy = 1;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 0, 0);
        outgoingMainPanel.add(this.combineButtonPanels(outObjectButtonPanel, outActionButtonPanel), c);

        return outgoingMainPanel;
    }

    /**
     * Stacks the object buttons above the link types in one column; each panel gets weighty 0.5,
     * so they share extra height equally.
     */
    private JPanel combineButtonPanels(JPanel objectButtonPanel, JPanel actionButtonPanel) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.weighty = 0.5;
        c.weightx = 1;
        c.anchor = GridBagConstraints.PAGE_START;
        c.fill = GridBagConstraints.BOTH;

        panel.add(objectButtonPanel, c);
        c.gridy++;
        panel.add(actionButtonPanel, c);
        return panel;
    }

    /**
     * Sets up the link editor with the currently selected action so that it
     * reflects the current run-time state.
     */
    public void setContext() {
        // The index is read first because the two-argument setContext calls resetState, which
        // always switches to tab 0; the index is then restored.
        int selectedIndex = mainTabbedPane.getSelectedIndex();

        setContext(m_transaction, m_step);
        mainTabbedPane.setSelectedIndex(selectedIndex);
    }

    @SuppressWarnings("deprecation")
    public void setContext(final Transaction transaction, final Step selectedAction) {
        // Stays null in the code shown, so the error report near the end of this method does not
        // run.
        Exception sharedPropertiesError = null;
        try {

            m_transaction = transaction;
            m_step = selectedAction;

            // resetState selects tab 0, clears the XPath and expression text and enables both tabs
            // before the new step is loaded.
            resetState();
            this.incomingSourceTreeModel.clearTreeModel();
            this.incomingTargetTreeModel.clearTreeModel();
            this.outgoingSourceTreeModel.clearTreeModel();
            this.outgoingTargetTreeModel.clearTreeModel();
            // The tables are reloaded before the null check, so a cleared context still shows
            // empty tables instead of the previous step's links.
            prepareLinkTables(selectedAction);

            // With no transaction or no step the method stops here, leaving the trees cleared, the
            // tables empty and both tabs enabled.
            if ((transaction == null) || (selectedAction == null))
                return;

            // When the step's parent is a special sequence, only incoming links can be edited: tab
            // 0 is selected and tab 1 disabled.
            if (TransactionUtilities.IsSpecialSequence(selectedAction.getParent())) {
                mainTabbedPane.setSelectedIndex(0);
                mainTabbedPane.setEnabledAt(1, false);

            }

            // A NewActionWrapper whose forceOutputLink returns true keeps only the outgoing tab;
            // one whose action type is "Tracer" loses the outgoing tab.
            Object actionObject = TransactionUtilities.GetActionTarget(transaction, selectedAction.getName());
            if (actionObject instanceof NewActionWrapper) {
                NewActionWrapper action = (NewActionWrapper) actionObject;
                if (action.forceOutputLink()) {
                    mainTabbedPane.setSelectedIndex(1);
                    mainTabbedPane.setEnabledAt(0, false);
                } else if (("Tracer".equals(action.getActionType()))) {
                    mainTabbedPane.setEnabledAt(1, false);
                }
            }

            if (m_step != null) {
                // The step's name is appended to the tab tooltips so each tab shows which step's
                // links it lists.
                mainTabbedPane.setToolTipTextAt(0,
                        Workbench.getLocalizer().getLabel("XTOL_INCOMING_LINKS") + " " + m_step.getName());
                mainTabbedPane.setToolTipTextAt(1,
                        Workbench.getLocalizer().getLabel("XTOL_OUTGOING_LINKS") + " " + m_step.getName());
            }
            // Captured as a final local so both worker threads below can add the same Globals
            // object to their trees.
            final Globals globalValues = Globals.getInstance();

            // Runs on the calling thread before either worker is started.
            TransactionUtilities.loadSharedMemory(transaction);

            // Incoming worker: the source tree gets Globals, the transaction context, the local
            // node, the memory nodes and the action tree with false, while the target tree gets
            // only the selected action's context item. Any Throwable is logged and not rethrown,
            // so a failure leaves a partly filled model.
            ThreadCreator updateIncomingLinksThread = new ThreadCreator() {
                public Object construct() {
                    try {
                        incomingSourceTreeModel.refreshTreeModel(transaction, 1);

                        incomingSourceTreeModel.addTopNode(globalValues);

                        incomingSourceTreeModel.addTopNode(transaction.getContext());
                        incomingSourceTreeModel.addTopNode(transaction.getLocal());

                        WorkbenchUtils.addMemoryNodes(transaction, incomingSourceTreeModel);

                        incomingSourceTreeModel.createTreeForAction(transaction, selectedAction, false);
                        incomingTargetTreeModel.refreshTreeModel(transaction, 0);
                        incomingTargetTreeModel.addTopNode(transaction.getActions()
                                .getContextItem(selectedAction.getName()));
                    } catch (Throwable e) {
                        ConsoleLogger.error(e);

                    }
                    return null;

                }

                // Installs the filled models in place of the loading model and hides the
                // placeholder roots.
                public void finished() {
                    incomingSourceTree.setRootVisible(false);
                    incomingTargetTree.setRootVisible(false);
                    incomingSourceTree.setModel(incomingSourceTreeModel);
                    incomingTargetTree.setModel(incomingTargetTreeModel);

                }
            };

            // Outgoing worker: the source tree is filled as on the incoming side but with true for
            // the action tree, and the target tree also gets Globals (added with false), the
            // context, the local node, the memory nodes and the action tree.
            ThreadCreator updateOutgoingLinksThread = new ThreadCreator() {
                public Object construct() {
                    try {
                        outgoingSourceTreeModel.refreshTreeModel(transaction, 1);

                        outgoingSourceTreeModel.addTopNode(globalValues);

                        outgoingSourceTreeModel.addTopNode(transaction.getContext());
                        outgoingSourceTreeModel.addTopNode(transaction.getLocal());

                        WorkbenchUtils.addMemoryNodes(transaction, outgoingSourceTreeModel);

                        outgoingSourceTreeModel.createTreeForAction(transaction, selectedAction, true);
                        outgoingTargetTreeModel.refreshTreeModel(transaction, 0);

                        outgoingTargetTreeModel.addTopNode(globalValues, false);

                        outgoingTargetTreeModel.addTopNode(transaction.getContext());
                        outgoingTargetTreeModel.addTopNode(transaction.getLocal());

                        WorkbenchUtils.addMemoryNodes(transaction, outgoingTargetTreeModel);
                        outgoingTargetTreeModel.createTreeForAction(transaction, selectedAction, true);
                    } catch (Throwable e) {
                        ConsoleLogger.error(e);

                    }
                    return null;
                }

                public void finished() {
                    outgoingSourceTree.setRootVisible(false);
                    outgoingTargetTree.setRootVisible(false);

                    // A failure while installing the outgoing models is logged as a warning and
                    // the method returns normally.
                    try {
                        outgoingSourceTree.setModel(outgoingSourceTreeModel);
                        outgoingTargetTree.setModel(outgoingTargetTreeModel);
                    } catch (Exception ex) {
                        ConsoleLogger.warn(ex);
                    }
                }
            };

            // While the workers run, each tree shows the shared loading model with its root
            // visible; the finished callbacks hide the roots again.
            incomingSourceTree.setRootVisible(true);
            incomingTargetTree.setRootVisible(true);
            outgoingSourceTree.setRootVisible(true);
            outgoingTargetTree.setRootVisible(true);

            incomingSourceTree.setModel(WorkbenchUtils.LOADING_TREE_MODEL);
            incomingTargetTree.setModel(WorkbenchUtils.LOADING_TREE_MODEL);
            outgoingSourceTree.setModel(WorkbenchUtils.LOADING_TREE_MODEL);
            outgoingTargetTree.setModel(WorkbenchUtils.LOADING_TREE_MODEL);

            // both incoming and outgoing are built but only the one that is
            // displayed is waited for.

            if (getSelectedTabPane() == 0) {
                // After resetState the selected tab is 0 unless a forced output link switched it
                // to 1, so the incoming worker is the one waited for in most cases.
                updateIncomingLinksThread.startAndWait();
                updateOutgoingLinksThread.start();
            } else {
                updateOutgoingLinksThread.startAndWait();
                updateIncomingLinksThread.start();
            }

            // A read-only transaction stops editing: the expression area, the add, update, delete
            // and move buttons of both tabs and the whole expression panel are disabled, and are
            // enabled again otherwise. The evaluate-table buttons are not changed here.
            if (m_transaction != null) {
                boolean readonly = m_transaction.getReadonly();

                this.expressionTextArea.setEditable(!readonly);

                this.incAddObjectButton.setEnabled(!readonly);
                this.incUpdateObjectButton.setEnabled(!readonly);
                this.incDeleteObjectButton.setEnabled(!readonly);
                this.incMoveUpObjectButton.setEnabled(!readonly);
                this.incMoveDownObjectButton.setEnabled(!readonly);

                this.outAddObjectButton.setEnabled(!readonly);
                this.outUpdateObjectButton.setEnabled(!readonly);
                this.outDeleteObjectButton.setEnabled(!readonly);
                this.outMoveUpObjectButton.setEnabled(!readonly);
                this.outMoveDownObjectButton.setEnabled(!readonly);

                GUIUtils.setContainerEnabled(this.expressionEditorPanel, !readonly);
            }

            if (sharedPropertiesError != null) {
                ConsoleLogger.error(sharedPropertiesError);
            }
        } catch (Exception ex) {
            // Any other exception is logged and not thrown on, so the panel may be left partly
            // loaded.
            ConsoleLogger.error("Error Building Link Editor", ex);
        }
    }

    /**
     * Replaces the Globals node of each tree with the current one.
     */
    public void reloadGlobalsNode(Transaction transaction) {
        // The incoming target tree is left out because it holds only the selected action's context
        // item and no Globals node.
        this.incomingSourceTreeModel.replaceTopNode(Globals.getInstance());
        this.outgoingSourceTreeModel.replaceTopNode(Globals.getInstance());
        this.outgoingTargetTreeModel.replaceTopNode(Globals.getInstance());
    }

    /**
     * Replaces the Transaction node of each tree with the given one.
     */
    public void reloadTransactionNode(Transaction transaction) {
        // Updates the three trees that hold a transaction context node: both source trees and the
        // outgoing target tree.
        this.incomingSourceTreeModel.replaceTopNode(transaction.getContext());
        this.outgoingSourceTreeModel.replaceTopNode(transaction.getContext());
        this.outgoingTargetTreeModel.replaceTopNode(transaction.getContext());
    }

    public void reloadLocalNode(Transaction transaction) {
        this.incomingSourceTreeModel.replaceTopNode(transaction.getLocal());
        this.outgoingSourceTreeModel.replaceTopNode(transaction.getLocal());
        this.outgoingTargetTreeModel.replaceTopNode(transaction.getLocal());
        // Also recomputes the enabled link types, since a selected node may have been replaced
        // along with the local node.
        setupLinkTypes();
    }

    /**
     * Inserts the passed-in text into the XPath field. The text replaces the
     * region of the string between the start and end of the currently selected
     * text. If nothing is selected, inserts the string at the current caret
     * position; with the caret at the end, the text replaces the field content.
     */
    public void insertTextInXPathField(String text) {
        // With no selection the text is spliced in at the caret. For example, the field "abc" with
        // the caret at 1 and the text "X" becomes "aXbc". With the caret at 3, the end of the
        // field, the condition fails and the field becomes just "X". An empty field also just
        // takes the text.
        int caretPos = this.targetXPathField.getCaretPosition();

        if (this.targetXPathField.getSelectionEnd() == this.targetXPathField.getSelectionStart()) {
            String currentText = this.targetXPathField.getText();
            if ((caretPos > -1) && (caretPos < currentText.length())) {
                text = currentText.substring(0, caretPos) + text
                        + currentText.substring(caretPos, currentText.length());
            }
            // setText fires XPathDocumentListener, which may select a matching table row or target
            // tree node before setupLinkTypes runs below.
            this.targetXPathField.setText(text);
            this.targetXPathField.requestFocusInWindow();
        } else {
            this.targetXPathField.replaceSelection(text);
        }
        // Recomputes the enabled link types after the text change, whether the text was spliced in
        // or replaced a selection.
        setupLinkTypes();
    }

    /**
     * Inserts the passed-in text into the expression editor. The text replaces
     * the region of the string between the start and end of the currently
     * selected text. If nothing is selected, inserts the string at the current
     * caret position.
     */
    public void insertTextInExpressionEditor(String text) {
        int caretPos = this.expressionTextArea.getCaretPosition();

        if (this.expressionTextArea.getSelectionEnd() == this.expressionTextArea.getSelectionStart()) {
            // Unlike the XPath field, the expression area always inserts at the caret, even when
            // the caret is at the end of the text.
            this.expressionTextArea.insert(text, caretPos);
            this.expressionTextArea.requestFocusInWindow();
        } else {
            this.expressionTextArea.replaceSelection(text);
        }
        // The document listener already marks the text dirty on each edit; this sets the flag
        // again after the insert.
        this.dirtyExpression = true;
    }

    /**
     * Constructs the small split pane that holds the two trees.
     */
    public JSplitPane createTreeSplitPane(LinkTree incTree, LinkTree outTree, TransactionTreeModel incModel,
            TransactionTreeModel outModel) {
        // The first tree becomes the left, source, side and the second the right, target, side,
        // whatever the parameter names say.
        incTree.setupSourceBehavior();
        outTree.setupTargetBehavior();

        JScrollPane sourcePane = new WorkbenchScrollPane(incTree, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JScrollPane targetPane = new WorkbenchScrollPane(outTree, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // The two trees start with an even split and keep it while resizing because the resize
        // weight is 0.5.
        JSplitPane treePanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sourcePane, targetPane);
        treePanel.setResizeWeight(0.5);
        treePanel.setDividerLocation(0.5);
        treePanel.setDividerSize(6);
        treePanel.setContinuousLayout(true);
        treePanel.setMinimumSize(new Dimension(200, 80));
        treePanel.setPreferredSize(new Dimension(300, 350));

        return treePanel;
    }

    /**
     * Constructs the scroll pane that holds the object table -- the "bottom"
     * element.
     */
    public JScrollPane createObjectTableScrollPane(LinkTable linkTable, LinkTableModel dataModel) {
        // Puts the table in a scroll pane and gives it a tooltip; the minimum height of 55 pixels
        // keeps a small part of the table visible when the divider is moved up.
        JScrollPane objectTableScrollPane = new WorkbenchScrollPane(linkTable);
        linkTable.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_CONFIGURED_LINKS"));
        objectTableScrollPane.setMinimumSize(new Dimension(200, 55));
        objectTableScrollPane.setPreferredSize(new Dimension(300, 200));

        return objectTableScrollPane;
    }

    /**
     * Creates the object buttons of both tabs.
     */
    private void initializeButtons() {
        // Each tab gets its own action objects, all bound to this panel, so the incoming and
        // outgoing buttons can be enabled or disabled separately.
        this.incEvaluateTableButton = new JButton(new EvaluateTableRowAction(this));
        this.incAddObjectButton = new JButton(new AddObjectAction(this));
        this.incUpdateObjectButton = new JButton(new UpdateObjectAction(this));
        this.incDeleteObjectButton = new JButton(new DeleteObjectAction(this));
        this.incMoveUpObjectButton = new JButton(new MoveUpObjectAction(this));
        this.incMoveDownObjectButton = new JButton(new MoveDownObjectAction(this));

        this.outEvaluateTableButton = new JButton(new EvaluateTableRowAction(this));
        this.outAddObjectButton = new JButton(new AddObjectAction(this));
        this.outUpdateObjectButton = new JButton(new UpdateObjectAction(this));
        this.outDeleteObjectButton = new JButton(new DeleteObjectAction(this));
        this.outMoveUpObjectButton = new JButton(new MoveUpObjectAction(this));
        this.outMoveDownObjectButton = new JButton(new MoveDownObjectAction(this));

    }

    /**
     * Lays the buttons out in one row: gridy is fixed at 0 and gridx is left as RELATIVE, so each
     * button goes to the right of the one added before it.
     */
    public JPanel createObjectButtonPanel(JButton addObjectButton, JButton updateObjectButton,
            JButton deleteObjectButton, JButton moveUpObjectButton, JButton moveDownObjectButton,
            JButton evaluateTableButton) {
        JPanel objectButtonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.weightx = 0.1;
        c.insets = ActionUtilities.standardRectangleInsets;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        objectButtonPanel.add(addObjectButton, c);
        objectButtonPanel.add(updateObjectButton, c);
        objectButtonPanel.add(deleteObjectButton, c);
        objectButtonPanel.add(moveUpObjectButton, c);
        objectButtonPanel.add(moveDownObjectButton, c);
        objectButtonPanel.add(evaluateTableButton, c);

        objectButtonPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer()
                .getLabel("XGRP_LINK_INTERACTION")));

        // Center the panel at the bottom of the top part of the screen.
        JPanel actionButtonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.fill = GridBagConstraints.NONE;
        d.anchor = GridBagConstraints.CENTER;
        actionButtonPanel.add(objectButtonPanel, d);
        return actionButtonPanel;
    }

    /**
     * Constructs the panel with the link type radio buttons below the upper
     * tabbed pane.
     */
    public JPanel createActionButtonPanel(ButtonGroup linkTypesGroup, JRadioButton assignValueButton,
            JRadioButton assignXMLButton, JRadioButton appendXMLButton, JRadioButton appendAfterXMLButton,
            JRadioButton replaceXMLButton, JRadioButton removeXMLButton) {
        // Now set up the link action group panel.
        JPanel linkTypePanel = new GroupPanel(new GridBagLayout());
        linkTypePanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_LINK_TYPE")));
        GridBagConstraints d = new GridBagConstraints();
        d.weightx = 0.1;
        d.weighty = 0.1;
        d.insets = new Insets(1, 2, 1, 2);
        d.anchor = GridBagConstraints.FIRST_LINE_START;
        linkTypePanel.add(assignValueButton, d);
        linkTypePanel.add(assignXMLButton, d);
        linkTypePanel.add(appendXMLButton, d);
        linkTypePanel.add(appendAfterXMLButton, d);
        linkTypePanel.add(replaceXMLButton, d);
        linkTypePanel.add(removeXMLButton, d);

        // Center the panel at the bottom of the top part of the screen.
        JPanel actionButtonPanel = new JPanel(new GridBagLayout());
        // A new constraints object is used so the outer panel does not inherit the weights and
        // insets set for the radio buttons.
        d = new GridBagConstraints();
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.fill = GridBagConstraints.NONE;
        d.anchor = GridBagConstraints.CENTER;

        actionButtonPanel.add(linkTypePanel, d);
        return actionButtonPanel;
    }

    public JPanel createDialogButtonPanel() {
        // The help button is given an action bound to this panel, while the close button only
        // sends its event on to parentComponent.
        this.helpButton = new JButton(new HelpAction(this));
        this.closeLinkEditorButton = new JButton(GUIResources.getCloseLinkEditorLabel());
        this.closeLinkEditorButton.addActionListener(this.parentComponent);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.smallRectangleInsets;
        c.gridx = 0;
        c.anchor = GridBagConstraints.CENTER;
        panel.add(this.helpButton, c);
        c.gridx++;
        panel.add(this.closeLinkEditorButton, c);
        return panel;
    }

    /**
     * Constructs the expression editing pane.
     */
    public JPanel createExpressionEditorPanel() {
        // Builds the shared editor: the XPath field and its drop handling, the expression area,
        // the operator and function pickers, the helper buttons and the dialog buttons, in a
        // four-row grid.
        this.expressionTextArea = new CustomTextArea(5, 60);

        // Drops and pastes into the expression area go through LinkTextTransferHandler.
        this.expressionTextArea.setTransferHandler(new LinkTextTransferHandler());

        this.targetXPathField = new WorkbenchTextField(60);
        // Plain strings are inserted as they are, tree nodes dropped from a link tree are inserted
        // as their TokenizedReference's reference string, and any other flavour is rejected. Each
        // accepted drop is marked complete before the insert, and a read error rejects the drop.
        this.targetXPathField.setDropTarget(new DropTarget() {
            public synchronized void drop(DropTargetDropEvent dtde) {
                try {
                    Transferable t = dtde.getTransferable();
                    if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                        String s = (String) t.getTransferData(DataFlavor.stringFlavor);
                        dtde.getDropTargetContext().dropComplete(true);
                        insertTextInXPathField(s);
                    } else if (t.isDataFlavorSupported(TreeNodeTransferable.FLAVOUR)) {
                        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                        TreeNodeTransferable ref = (TreeNodeTransferable) t
                                .getTransferData(TreeNodeTransferable.FLAVOUR);
                        dtde.getDropTargetContext().dropComplete(true);

                        TokenizedReference token = ref.getToken();
                        insertTextInXPathField(token.getReference());

                    } else {
                        dtde.rejectDrop();
                    }
                } catch (IOException e) {
                    dtde.rejectDrop();
                } catch (UnsupportedFlavorException e) {
                    dtde.rejectDrop();
                }
            }
        });

        // Keeps the link table and the target tree selection in step with what is typed in the
        // XPath field.
        targetXPathField.getDocument().addDocumentListener(new XPathDocumentListener());

        JLabel targetXPathLabel = Workbench.getLocalizer().getJLabel("XFLD_TARGET_XPATH", this.targetXPathField);

        // any edit marks the expression dirty
        this.expressionTextArea.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                dirtyExpression = true;
            }

            public void insertUpdate(DocumentEvent e) {
                dirtyExpression = true;
            }

            public void removeUpdate(DocumentEvent e) {
                dirtyExpression = true;
            }
        });

        // setup dialog buttons
        JPanel dialogButtonPanel = createDialogButtonPanel();

        // The color button and the two combo boxes are each given the expression area to act on.
        this.colorButton = new ColorButton(this.expressionTextArea);
        this.colorButton.setText(Workbench.getLocalizer().getLabel("XBUT_COLOR"));

        JScrollPane expressionPane = new JScrollPane(this.expressionTextArea);
        JLabel expressionLabel = Workbench.getLocalizer().getJLabel("XFLD_EXPRESSION", this.expressionTextArea);

        this.operatorsComboBox = new OperatorsComboBox(this.expressionTextArea);
        this.operatorsComboBox.setActionCommand("Operators");
        JLabel operatorsLabel = Workbench.getLocalizer().getJLabel("XFLD_OPERATORS", this.operatorsComboBox);

        this.functionComboBox = new FunctionsComboBox(this.expressionTextArea);
        this.functionComboBox.setActionCommand("Functions");
        JLabel functionsLabel = Workbench.getLocalizer().getJLabel("XFLD_FUNCTIONS", this.functionComboBox);

        this.dynamicLinkButton = new JButton(new DynamicLinkAction(this));

        this.propertyValueButton = new JButton(new PropertyValueAction(this));

        this.evaluateButton = new JButton(new EvaluateAction(this));

        // The combo boxes get fixed sizes so GridBagLayout does not shrink them; the functions box
        // is also limited to 500 pixels wide.
        this.operatorsComboBox.setMinimumSize(new Dimension(130, 23));
        this.operatorsComboBox.setPreferredSize(new Dimension(130, 23));

        this.functionComboBox.setMinimumSize(new Dimension(500, 23));
        this.functionComboBox.setPreferredSize(new Dimension(500, 23));
        this.functionComboBox.setMaximumSize(new Dimension(500, 23));

        // Column 1 holds the labels and the columns to its right hold the controls, in rows for
        // the XPath, the expression, the operators and the functions.
        JPanel restPanel = new JPanel();
        restPanel.setLayout(new GridBagLayout());
        GridBagConstraints f = new GridBagConstraints();
        f.insets = ActionUtilities.standardRectangleInsets;
        f.anchor = GridBagConstraints.LINE_START;
        f.weightx = 0.0;
        f.weighty = 0.0;
        f.fill = GridBagConstraints.NONE;
        f.gridx = 1;
        restPanel.add(targetXPathLabel, f);

        // The XPath field spans five columns and takes all extra width through weightx 1.0.
        f.weightx = 1.0;
        f.fill = GridBagConstraints.HORIZONTAL;
        f.gridx = 2;
        f.gridwidth = 5;
        restPanel.add(this.targetXPathField, f);

        f.weightx = 0.0;
        f.weighty = 0.0;
        f.fill = GridBagConstraints.NONE;
        f.gridx = 1;
        f.gridy = 1;
        f.gridwidth = 1;
        restPanel.add(expressionLabel, f);

        // The expression area is the only cell with weighty 1.0, so it takes all extra height in
        // this panel.
        f.weightx = 1.0;
        f.weighty = 1.0;
        f.fill = GridBagConstraints.BOTH;
        f.gridx = 2;
        f.gridwidth = 5;
        restPanel.add(expressionPane, f);

        f.weightx = 0.0;
        f.weighty = 0.0;
        f.fill = GridBagConstraints.NONE;
        f.gridx = 1;
        // Moves from the expression row (gridy 1) to the operators row (gridy 2).
        f.gridy++;
        f.gridwidth = 1;
        restPanel.add(operatorsLabel, f);

        f.weightx = 0.0;
        f.fill = GridBagConstraints.NONE;
        f.gridx++;
        f.gridwidth = 1;
        restPanel.add(this.operatorsComboBox, f);

        f.weightx = 1;
        f.anchor = GridBagConstraints.LINE_START;
        f.fill = GridBagConstraints.NONE;
        f.gridwidth = 4;
        // gridx goes from 2 to 3, so the strip of color, property, dynamic-link and evaluate
        // buttons starts right after the operators box and spans four columns.
        f.gridx++;
        JPanel smallPanel = new JPanel();
        smallPanel.add(this.colorButton);
        smallPanel.add(this.propertyValueButton);
        smallPanel.add(this.dynamicLinkButton);
        smallPanel.add(this.evaluateButton);
        restPanel.add(smallPanel, f);

        f.gridy++;
        f.weightx = 0.0;
        f.weighty = 0.0;
        f.fill = GridBagConstraints.NONE;
        f.gridx = 1;
        f.gridwidth = 1;
        f.insets = ActionUtilities.standardRectangleInsets;
        restPanel.add(functionsLabel, f);

        // The functions box is placed at gridx 2 and spans two columns, with weightx 0 so it keeps
        // its set size.
        f.weightx = 0.0;
        f.fill = GridBagConstraints.NONE;
        f.gridx = 2;
        f.gridwidth = 2;
        restPanel.add(this.functionComboBox, f);

        f.weightx = 0.1;
        f.weighty = 0;
        f.anchor = GridBagConstraints.LINE_END;

        // The dialog buttons start right after the functions box: gridx 2 plus gridwidth 2 gives
        // column 4, and they span two columns at the right end of the row.
        f.gridx = f.gridx + f.gridwidth;
        f.gridwidth = 2;
        restPanel.add(dialogButtonPanel, f);

        this.expressionEditorPanel = restPanel;
        return expressionEditorPanel;
    }

    /**
     * Convenience method. Returns the table bound to the currently active tab
     * pane.
     *
     * @return the LinkTable currently used.
     */
    public LinkTable getCurrentLinkTable() {
        // Index 0 returns the incoming table; any other index, including -1 when no tab is
        // selected, returns the outgoing one. The helpers below follow the same rule.
        if (getSelectedTabPane() == 0)
            return this.incomingLinkTable;
        else
            return this.outgoingLinkTable;
    }

    /**
     * Convenience method. Returns the source tree bound to the currently active
     * tab pane.
     */
    public LinkTree getCurrentSourceTree() {
        if (getSelectedTabPane() == 0)
            return this.incomingSourceTree;
        else
            return this.outgoingSourceTree;
    }

    /**
     * Convenience method. Returns the target tree bound to the currently active
     * tab pane.
     */
    public LinkTree getCurrentTargetTree() {
        if (getSelectedTabPane() == 0)
            return this.incomingTargetTree;
        else
            return this.outgoingTargetTree;
    }

    /**
     * Convenience method. Returns the button group bound to the currently
     * active tab pane.
     */
    public ButtonGroup getCurrentButtonGroup() {
        if (getSelectedTabPane() == 0)
            return this.incomingLinkTypesGroup;
        else
            return this.outgoingLinkTypesGroup;
    }

    /**
     * Returns the index of the active tab, or 0 before the tabbed pane exists.
     */
    public int getSelectedTabPane() {
        // Returns 0 while mainTabbedPane is still null, that is, during initialize before the
        // tabbed pane has been created.
        if (this.mainTabbedPane == null)
            return 0;
        return this.mainTabbedPane.getSelectedIndex();
    }

    /**
     * Sets the active tab pane.
     */
    public void setSelectedTabPane(int selectedTab) {
        // Changing the index fires the tab change listener, which saves and restores the shared
        // editor text.
        this.mainTabbedPane.setSelectedIndex(selectedTab);
    }

    /**
     * Returns the panel containing the GUI for the expression building section
     * of the main panel.
     */
    public JPanel getExpressionEditorPanel() {
        return this.expressionEditorPanel;
    }

    public String getExpression() {
        // initialize makes the panel visible, so normally the text area is read. When the panel is
        // hidden, the reference of the source tree's selected node is returned, and an empty
        // string when nothing is selected or reading the token fails.
        if (getExpressionEditorPanel().isVisible()) {
            if (this.expressionTextArea == null)
                return "";
            return this.expressionTextArea.getText();
        }

        try {
            TokenizedReference targetToken = BrowserUtilities
                    .getTokenForSelectedTreeNode(getCurrentSourceTree());
            if (targetToken == null)
                return "";
            return targetToken.getReference();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Package-private flag; set by edits to the expression area and by
     * insertTextInExpressionEditor, and cleared by setExpression.
     */
    boolean dirtyExpression = false;

    public boolean isExpressionDirty() {
        return dirtyExpression;
    }

    public void setExpressionDirty(boolean val) {
        this.dirtyExpression = val;
    }

    public void setExpression(String text) {
        if (this.expressionTextArea == null)
            return;
        this.expressionTextArea.setText(text);
        // Must follow setText, because setText fires the document listener, which marks the text
        // dirty.
        this.dirtyExpression = false;
    }

    /**
     * Returns the TokenizedReference in the target path.
     */
    public TokenizedReference getTargetToken() {
        // Parses the current field text on each call, so the result always matches what is shown.
        return new TokenizedReference(this.targetXPathField.getText());
    }

    public String getTargetXPath() {
        return this.targetXPathField.getText();
    }

    /**
     * Changes the target path without updating the trees.
     */
    public void setTargetXPath(TokenizedReference token, boolean setupLinkTypes) {
        // The listener is turned off during the update so setting the text in code does not make
        // XPathDocumentListener change the table or tree selection. The text is set only when it
        // differs, which avoids document events that change nothing, and a null token clears the
        // field.
        if (this.targetXPathField != null) {
            this.enableXPathListener = false;
            if (token == null)
                this.targetXPathField.setText("");
            else {
                String txt = this.targetXPathField.getText();
                if (!txt.equals(token.getReference()))
                    this.targetXPathField.setText(token.getReference());
            }
            this.enableXPathListener = true;
        }

        // Callers choose whether the enabled link types are recomputed from the current tree
        // selection.
        if (setupLinkTypes)
            setupLinkTypes();
    }

    public Transaction getTransaction() {
        return this.m_transaction;
    }

    public void setTransaction(Transaction trx) {
        m_transaction = trx;
    }

    public Step getStep() {
        return this.m_step;
    }

    public void setStep(Step step) {
        this.m_step = step;
    }

    public void disableAllLinkTypes() {
        // Acts only on the group of the visible tab; the other tab's buttons keep their state. The
        // two methods below do the same.
        for (Enumeration e = getCurrentButtonGroup().getElements(); e.hasMoreElements();)
            ((JRadioButton) e.nextElement()).setEnabled(false);
    }

    public void deselectAllLinkTypes() {
        for (Enumeration e = getCurrentButtonGroup().getElements(); e.hasMoreElements();)
            ((JRadioButton) e.nextElement()).setSelected(false);
    }

    public void enableAllLinkTypes() {
        for (Enumeration e = getCurrentButtonGroup().getElements(); e.hasMoreElements();)
            ((JRadioButton) e.nextElement()).setEnabled(true);
    }

    /**
     * Convenience method. Returns the incoming Assign Value link type button if
     * the first tab is selected; otherwise, it returns the outgoing one.
     *
     * @return the currently appropriate AssignValue button.
     */
    private JRadioButton getCurrentAssignValueButton() {
        // All six button getters choose the incoming button for tab 0 and the outgoing one for any
        // other index, like getCurrentLinkTable.
        if (getSelectedTabPane() == 0)
            return this.incomingAssignValueButton;
        else
            return this.outgoingAssignValueButton;
    }

    /**
     * Convenience method. Returns the incoming Assign XML link type button if
     * the first tab is selected; otherwise, it returns the outgoing one.
     *
     * @return the currently appropriate AssignXML button.
     */
    private JRadioButton getCurrentAssignXMLButton() {
        if (getSelectedTabPane() == 0)
            return this.incomingAssignXMLButton;
        else
            return this.outgoingAssignXMLButton;
    }

    /**
     * Convenience method. Returns the incoming Append XML link type button if
     * the first tab is selected; otherwise, it returns the outgoing one.
     *
     * @return the currently appropriate AppendXML button.
     */
    private JRadioButton getCurrentAppendXMLButton() {
        if (getSelectedTabPane() == 0)
            return this.incomingAppendXMLButton;
        else
            return this.outgoingAppendXMLButton;
    }

    /**
     * Convenience method. Returns the incoming Append after XML link type
     * button if the first tab is selected; otherwise, it returns the outgoing
     * one.
     *
     * @return the currently appropriate AppendAfterXML button.
     */
    private JRadioButton getCurrentAppendAfterXMLButton() {
        if (getSelectedTabPane() == 0)
            return this.incomingAppendAfterXMLButton;
        else
            return this.outgoingAppendAfterXMLButton;
    }

    /**
     * Convenience method. Returns the incoming Replace XML link type button if
     * the first tab is selected; otherwise, it returns the outgoing one.
     *
     * @return the currently appropriate ReplaceXML button.
     */
    private JRadioButton getCurrentReplaceXMLButton() {
        if (getSelectedTabPane() == 0)
            return this.incomingReplaceXMLButton;
        else
            return this.outgoingReplaceXMLButton;
    }

    /**
     * Convenience method. Returns the incoming Remove XML link type button if
     * the first tab is selected; otherwise, it returns the outgoing one.
     *
     * @return the currently appropriate RemoveXML button.
     */
    private JRadioButton getCurrentRemoveXMLButton() {
        if (getSelectedTabPane() == 0)
            return this.incomingRemoveXMLButton;
        else
            return this.outgoingRemoveXMLButton;
    }

    /**
     * Enables and selects the appropriate link types based on the currently
     * selected trees.
     */
    public void setupLinkTypes() {
        // Starts with every link type disabled; if no target node is selected, or reading the
        // selection throws, the method returns with all of them still disabled.
        disableAllLinkTypes();
        DefaultMutableTreeNode sourceNode = null;
        DefaultMutableTreeNode targetNode = null;
        TokenizedReference targetToken = null;

        try {
            sourceNode = getCurrentSourceTree().getSelectedTreeNode();
            targetNode = getCurrentTargetTree().getSelectedTreeNode();

            // The target's token is needed only when both nodes are XML, to choose between
            // assigning a value and assigning XML.
            if (targetNode != null)
                targetToken = BrowserUtilities.getTokenForTreeNode(targetNode);
        } catch (Exception e) {
            ConsoleLogger.debug("setupLinkTypes: " + e.toString());
        }

        if (targetNode == null)
            return;

        // For an XML target, assign value and remove are always offered and assign value is
        // preselected.
        if (getCurrentTargetTree().isNodeXml(targetNode)) {
            getCurrentAssignValueButton().setEnabled(true);
            getCurrentAssignValueButton().setSelected(true);
            getCurrentRemoveXMLButton().setEnabled(true);

            // When the source is also XML, all six types are enabled. A target token with a
            // non-empty ObjectXPath keeps assign value selected; an empty ObjectXPath selects
            // assign XML.
            if ((sourceNode == null) || !getCurrentSourceTree().isNodeXml(sourceNode)) {
                // target is XML, but source is not; assume value assignment
            } else {
                // target is XML, source is XML
                getCurrentAssignValueButton().setEnabled(true);
                getCurrentAssignXMLButton().setEnabled(true);
                getCurrentAppendXMLButton().setEnabled(true);
                getCurrentAppendAfterXMLButton().setEnabled(true);
                getCurrentReplaceXMLButton().setEnabled(true);
                getCurrentRemoveXMLButton().setEnabled(true);

                if (targetToken.ObjectXPath.length() > 0)
                    getCurrentAssignValueButton().setSelected(true);
                else
                    getCurrentAssignXMLButton().setSelected(true);
            }
        } else {
            // target is not xml
            getCurrentAssignValueButton().setEnabled(true);
            getCurrentAssignValueButton().setSelected(true);
        }
    }

    /**
     * Returns the numeric ID of the currently selected link type.
     */
    public int getLinkType() {
        // Returns the number of the selected button in the visible tab's group: assign value 0,
        // assign XML 1, append 2, replace 3, remove 4, append-after 5. With nothing selected it
        // falls through to 0, the same as assign value.
        for (Enumeration e = getCurrentButtonGroup().getElements(); e.hasMoreElements();) {
            JRadioButton tmpButton = (JRadioButton) e.nextElement();
            if (tmpButton.isSelected()) {
                if (tmpButton == getCurrentAssignValueButton())
                    return 0;
                else if (tmpButton == getCurrentAssignXMLButton())
                    return 1;
                else if (tmpButton == getCurrentAppendXMLButton())
                    return 2;
                else if (tmpButton == getCurrentAppendAfterXMLButton())
                    return 5;
                else if (tmpButton == getCurrentReplaceXMLButton())
                    return 3;
                else if (tmpButton == getCurrentRemoveXMLButton())
                    return 4;
            }
        }
        return 0;
    }

    /**
     * Sets the currently selected link type buttons based on the value of the
     * passed-in Assign or Link object.
     */
    public void setLinkType(Assign assign) {
        // Clears the visible tab's selection, then selects the button that matches the link's
        // class; any other Assign is logged at debug level and shown as assign value.
        deselectAllLinkTypes();
        if (assign instanceof AssignXml)
            getCurrentAssignXMLButton().setSelected(true);
        else if (assign instanceof AppendXml)
            getCurrentAppendXMLButton().setSelected(true);
        else if (assign instanceof AppendAfterXml)
            getCurrentAppendAfterXMLButton().setSelected(true);
        else if (assign instanceof ReplaceXml)
            getCurrentReplaceXMLButton().setSelected(true);
        else if (assign instanceof RemoveXml)
            getCurrentRemoveXMLButton().setSelected(true);
        else {
            ConsoleLogger.debug("setLinkType Obj is " + assign.getClass().getName());
            getCurrentAssignValueButton().setSelected(true);
        }
    }

    public void resetState() {
        // The tab is switched first so getCurrentLinkTable returns the incoming table; the switch
        // also runs the tab change listener before the fields are cleared.
        setSelectedTabPane(0); // default tab is incoming action links
        getCurrentLinkTable().setSelectedRow(-1);
        // Passing false clears the XPath without recomputing link types, because no tree node has
        // been selected yet.
        setTargetXPath(null, false);
        setExpression("");
        // Puts the functions picker back on its first entry.
        this.functionComboBox.setSelectedIndex(0);
        this.mainTabbedPane.setEnabledAt(0, true);
        this.mainTabbedPane.setEnabledAt(1, true);

    }

    /**
     * Walks the component tree recursively. Buttons lose all action listeners, and trees lose
     * their mouse listeners, mouse-motion listeners and transfer handler. Only other containers
     * are searched further, and buttons and trees are checked first, so the contents of a tree or
     * a button are not visited.
     */
    private void removeActionListeners(Container parentContainer) {
        Component[] components = parentContainer.getComponents();
        int componentCount = components.length;

        for (int i = 0; i < componentCount; ++i) {
            if (components[i] instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) components[i];
                ActionListener[] actionListeners = button.getActionListeners();
                int listenerCount = actionListeners.length;

                for (int j = 0; j < listenerCount; ++j) {
                    button.removeActionListener(actionListeners[j]);
                    actionListeners[j] = null;
                }
            } else if (components[i] instanceof JTree) {
                JTree tree = (JTree) components[i];
                MouseListener[] mouseListeners = tree.getMouseListeners();
                int listenerCount = mouseListeners.length;

                for (int j = 0; j < listenerCount; ++j) {
                    tree.removeMouseListener(mouseListeners[j]);
                    mouseListeners[j] = null;
                }

                MouseMotionListener[] mouseMotionListeners = tree.getMouseMotionListeners();
                int motionListenerCount = mouseMotionListeners.length;

                for (int j = 0; j < motionListenerCount; ++j) {
                    tree.removeMouseMotionListener(mouseMotionListeners[j]);
                    mouseMotionListeners[j] = null;
                }

                TransferHandler transferHandler = tree.getTransferHandler();
                tree.setTransferHandler(null);
                transferHandler = null;

            } else if (components[i] instanceof Container) {
                removeActionListeners((Container) components[i]);
            }
        }
    }

    /**
     * Holds one tab's saved XPath and expression text; both start empty, so showing a tab for the
     * first time clears the shared fields.
     */
    private final class ExpressionEditorState {
        public String xPath = "";
        public String expression = "";
    }

    /**
     * Called when the selected object changes. The transaction and step are stored first so
     * setContext can read m_transaction.
     */
    public void fireSelectedObjectChanged(Transaction trx, Step elem) {
        setTransaction(trx);
        setStep(elem);

        // For a non-action element setContext stores null as the step, so getStep returns null
        // afterwards even though setStep was given elem.
        if (TransactionUtilities.IsAction(elem)) {
            setContext(m_transaction, elem);
        } else {
            setContext(m_transaction, null); // resets the enablement of both tabs
        }
    }

    public ActionListener getParentComponent() {
        return parentComponent;
    }

    public boolean hasChanges() {
        return this.hasChanges;
    }

    public void setHasChanges(boolean val) {
        // Only a change to true is reported, and Component.firePropertyChange ignores equal
        // values, so listeners hear only the change from false to true.
        boolean oldVal = this.hasChanges;
        this.hasChanges = val;
        if (hasChanges) {
            this.firePropertyChange("hasChanges", oldVal, hasChanges);
        }
    }

    public javax.swing.Action[] getActions() {
        return null;
    }

    /**
     * The selection source this panel listens to as an ISelectedObjectListener.
     */
    private GUIObjectModel model = null;

    public void setObjectModel(GUIObjectModel model) {
        // The panel registers only when a different model is given, so passing the same model
        // again does not add it twice; a null model registers nothing.
        boolean mustEnable = model != this.model;
        this.model = model;

        if (mustEnable) {
            enableObjectModel();
        }
    }

    public void removeObjectModel() {
        // The panel is unregistered before the reference is dropped, because disableObjectModel
        // needs the model to remove the listener from.
        disableObjectModel();
        this.model = null;
    }

    public void enableObjectModel() {
        if (model != null) {
            model.addSelectionObjectListener(this);
        }
    }

    public void disableObjectModel() {
        if (model != null) {
            model.removeSelectionObjectListener(this);
        }
    }

    /**
     * Turned off by setTargetXPath and inside XPathDocumentListener.update so that XPath text
     * changed in code does not start another round of selection changes.
     */
    private boolean enableXPathListener = true;

    public void setEnableXPathListener(boolean val) {
        enableXPathListener = val;
    }

    private class XPathDocumentListener implements DocumentListener {
        /**
         * Returns at once while the flag is off, then turns it off during its own work so
         * selection changes made here cannot run it again. The finally block turns the flag back
         * on even if reading the document fails.
         */
        private void update(DocumentEvent e) {
            if (!enableXPathListener) {
                return;
            }
            enableXPathListener = false;

            try {
                String currentText = e.getDocument().getText(0, e.getDocument().getLength());
                // An exact match in the visible tab's link table selects that row; otherwise the
                // target tree node found from the token's tree path is selected. For example,
                // typing the reference of a link already listed selects its row and leaves the
                // tree alone.
                TokenizedReference token = new TokenizedReference(currentText);
                int idx = getCurrentLinkTable().getLinkTableModel().indexOf(token);
                if (idx > -1) {
                    getCurrentLinkTable().setSelectedRow(idx);
                } else {
                    TreePath path = getCurrentTargetTree().findByName(getCurrentTargetTree(), token.getTreePath());
                    if (path != null) {
                        getCurrentTargetTree().setSelectionPath(path);
                    }
                }
            } catch (BadLocationException e1) {
                e1.printStackTrace();
            } finally {
                enableXPathListener = true;
            }
        }

        /**
         * All three kinds of document event run the same update.
         */
        public void changedUpdate(DocumentEvent e) {
            update(e);
        }

        public void insertUpdate(DocumentEvent e) {
            update(e);

        }

        public void removeUpdate(DocumentEvent e) {
            update(e);
        }
    }

}
