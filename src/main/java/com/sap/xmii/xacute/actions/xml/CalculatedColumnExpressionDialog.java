/*
 * Dialog in which the user builds the expression for one calculated column from three sources: a
 * tree of the source document's columns, a functions list, and four panels of operator and keypad
 * buttons, all of which insert text into one shared text area. createLayoutObjects creates these
 * components and wires every KeypadButton, and the tree's double-click, to
 * insertTextInExpressionEditor; layoutMainPanel and layoutOpPanel arrange them. setAction then
 * fills the tree from the calling CalculatedColumnsDialog's current document and preloads its
 * current expression, so the components must already exist. The edited text is read back through
 * getExpression, and performOK accepts any content.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.xml.DataTypes;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.common.ArithmeticOperatorsPanel;
import com.sap.xmii.xacute.editors.common.ExpressionOperatorsPanel;
import com.sap.xmii.xacute.editors.common.FunctionsComboBox;
import com.sap.xmii.xacute.editors.common.KeypadButton;
import com.sap.xmii.xacute.editors.common.KeypadPanel;
import com.sap.xmii.xacute.editors.common.LogicalOperatorsPanel;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTextTransferHandler;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTree;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.TransactionTreeModel;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.GregorianCalendar;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.MouseInputAdapter;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Title: CalculatedColumnExpressionDialog
 * Description: Dialog used to ask the user for a calculated column expression.
 */

public class CalculatedColumnExpressionDialog extends AbstractActionDialog {
    //Members
    private LinkTree columnTree;
    /**
     * Receives text from keypad buttons, tree double-clicks and setAction; its text is what
     * getExpression returns.
     */
    private JTextArea expressionArea;
    private JComboBox functionsBox;
    private KeypadPanel keypadPanel;
    private ArithmeticOperatorsPanel arithmeticPanel;
    private ExpressionOperatorsPanel expressionPanel;
    private LogicalOperatorsPanel logicalPanel;

    /** Creates new CalculatedColumnExpressionDialog */
    public CalculatedColumnExpressionDialog() {

    }

    /**
     * Both constructors only pass their arguments to the base dialog; the components stay null
     * until createLayoutObjects runs.
     */
    public CalculatedColumnExpressionDialog( JFrame frame, Object object, Transaction tr, Step step ) {
        super(frame, object, tr, step);
    }

    public CalculatedColumnExpressionDialog( JDialog frame, Object object, Transaction tr, Step step ) {
        super(frame, object, tr, step);
    }

    protected void prepareDialog() {
        // Starts at 600 by 600; resizing is allowed, and the GridBag weights in layoutMainPanel
        // share out the extra space.
        this.setSize(600, 600);
        this.setResizable(true);
        this.setTitle(localizer.getLabel("XTIT_CALCCOLUMNEXP"));
    }

    protected void createLayoutObjects() {
        // One adapter instance is registered for both click and motion events, but only its
        // double-click handling does anything.
        CalculatedColumnExpressionMouseAdapter ma = new CalculatedColumnExpressionMouseAdapter();

        // The model starts without columns; setAction adds the document's columns as a top node.
        TransactionTreeModel columnTreeModel = new TransactionTreeModel();
        columnTree = new LinkTree(columnTreeModel);
        columnTree.addMouseListener(ma);
        columnTree.addMouseMotionListener(ma);

        expressionArea = new CustomTextArea(10, 4);
        expressionArea.setTransferHandler(new LinkTextTransferHandler());
        functionsBox = new FunctionsComboBox(expressionArea);

        keypadPanel = new KeypadPanel();
        arithmeticPanel = new ArithmeticOperatorsPanel();
        expressionPanel = new ExpressionOperatorsPanel();
        logicalPanel = new LogicalOperatorsPanel();

        // The four loops wire only the KeypadButton children of each panel to one shared listener;
        // any other child component gets no listener.
        KeypadButton kp = null;
        KeypadButtonListener kbListener = new KeypadButtonListener();
        Component[] comps = keypadPanel.getComponents();
        for (int i = 0; i < comps.length; i++)
            if (comps[i] instanceof KeypadButton) {
                kp = (KeypadButton) comps[i];
                kp.addActionListener(kbListener);
            }
        comps = arithmeticPanel.getComponents();
        for (int i = 0; i < comps.length; i++)
            if (comps[i] instanceof KeypadButton) {
                kp = (KeypadButton) comps[i];
                kp.addActionListener(kbListener);
            }
        comps = expressionPanel.getComponents();
        for (int i = 0; i < comps.length; i++)
            if (comps[i] instanceof KeypadButton) {
                kp = (KeypadButton) comps[i];
                kp.addActionListener(kbListener);
            }
        comps = logicalPanel.getComponents();
        for (int i = 0; i < comps.length; i++)
            if (comps[i] instanceof KeypadButton) {
                kp = (KeypadButton) comps[i];
                kp.addActionListener(kbListener);
            }
    }

    protected void layoutMainPanel() {
        JPanel topPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;

        // The six rows alternate label and component. Only the tree (row 1) and the text area (row
        // 3) get vertical weight, 0.4 each, so they share any extra height equally while the label
        // rows keep their natural height.
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        topPanel.add(localizer.getJLabel("XFLD_COLUMNS", columnTree), c);

        c.gridy = 1;
        c.weighty = 0.4;
        c.fill = GridBagConstraints.BOTH;
        topPanel.add(new WorkbenchScrollPane(columnTree, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), c);

        c.gridy = 2;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        topPanel.add(localizer.getJLabel("XFLD_EXPRESSION", expressionArea), c);

        c.gridy = 3;
        c.weighty = 0.4;
        c.fill = GridBagConstraints.BOTH;
        topPanel.add(new WorkbenchScrollPane(expressionArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), c);

        c.gridy = 4;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        topPanel.add(localizer.getJLabel("XFLD_FUNCTIONS", functionsBox), c);
        // Gives the functions combo box a fixed 300 by 22 in all of its size hints.
        Dimension dim = new Dimension(300, 22);
        functionsBox.setSize(dim);
        functionsBox.setMinimumSize(dim);
        functionsBox.setPreferredSize(dim);
        functionsBox.setMaximumSize(dim);
        c.gridy = 5;
        c.fill = GridBagConstraints.HORIZONTAL;
        topPanel.add(functionsBox, c);

        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.add(layoutOpPanel(), BorderLayout.CENTER);

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        // The content pane stacks the top panel, the operator panel and the OK panel with vertical
        // weights 0.8, 0.1 and 0.1, so most extra height goes to the tree and expression area.
        d.gridy = 0;
        d.weightx = 1.0;
        d.weighty = .8d;
        d.fill = GridBagConstraints.BOTH;
        getContentPane().add(topPanel, d);
        d.gridy = 1;
        d.weightx = 1.0;
        d.weighty = .1d;
        getContentPane().add(bottomPanel, d);

        d.gridy++;
        d.weighty = .1d;
        d.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(okPanel, d);
        // Because the binding uses WHEN_IN_FOCUSED_WINDOW, Escape works from any focused component
        // in the dialog and simply disposes it; this path does not call performOK.
        okPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        okPanel.getActionMap().put("escape", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                CalculatedColumnExpressionDialog.this.dispose();
            }
        });
    }

    private JPanel layoutOpPanel() {
        JPanel opPanel = new JPanel(new GridBagLayout());
        // The keypad spans grid columns 0 to 3 and rows 0 to 3. The expression panel sits at
        // columns 4 to 7 of row 0, with the arithmetic and logical panels below it at columns 4 to
        // 5 and 6 to 7, rows 1 to 4. The same constraints object is reused, so the NONE fill, zero
        // weights and PAGE_START anchor set first apply to all four panels.
        GridBagConstraints c = new GridBagConstraints();
        //keypad panel
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 4;
        c.gridwidth = 4;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.PAGE_START;
        c.insets = new Insets(0, 0, 5, 15);
        opPanel.add(keypadPanel, c);
        //expression panel
        c.gridx = 4;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 4;
        c.insets = new Insets(0, 2, 5, 0);
        opPanel.add(expressionPanel, c);
       //arithmetic panel
        c.gridx = 4;
        c.gridy = 1;
        c.gridheight = 4;
        c.gridwidth = 2;
        c.insets = new Insets(5, 2, 0, 2);
        opPanel.add(arithmeticPanel, c);
        //logical panel
        c.gridx = 6;
        c.gridy = 1;
        c.gridheight = 4;
        c.gridwidth = 2;
        c.insets = new Insets(5, 2, 0, 0);
        opPanel.add(logicalPanel, c);

        // Fixes the operator area's size hints at 225 by 115.
        Dimension d = new Dimension(225, 115);
        opPanel.setSize(d);
        opPanel.setMinimumSize(d);
        opPanel.setPreferredSize(d);
        opPanel.setMaximumSize(d);

        return opPanel;
    }

    public void setAction( Object actionObject ) {
        Context ctx = null;
        // actionObject must be a CalculatedColumnsDialog, or the cast throws ClassCastException;
        // its current document source is resolved through the transaction to a reference document,
        // which may be null.
        String docSource = ((CalculatedColumnsDialog) actionObject).getCurrentDocumentSource();
        ctx = new Context();
        Document doc = TransactionUtilities.GetReferenceDocument(getTransaction(),  TransactionUtilities.GetXmlObject(Globals.getInstance(), getTransaction(), docSource));
        if (doc != null) {
            NodeList nlColumns = IllumXmlUtilities.getColumnListFromDocument( doc );
            int n = nlColumns.getLength();
            for (int i = 0; i < n; i++) {
                Node thisNode = nlColumns.item( i );
                Element eColumn = null;
                // Only element nodes in the column list become tree entries; other node types are
                // skipped.
                if (thisNode.getNodeType() == Node.ELEMENT_NODE) {
                    eColumn = (Element)thisNode;
                }
                if (eColumn != null) {
                    // The SQLDataType attribute must parse as an int; otherwise Integer.parseInt
                    // throws NumberFormatException, and setAction stops before the tree or the
                    // expression is filled.
                    int iType = DataTypes.getDataTypeIndex( DataTypes.convertSQLDataType(Integer.parseInt(eColumn.getAttribute("SQLDataType")) ) );
                    // Sample value per data type index
                    Object oValue = "";
                    // Each index gets a sample value of a matching kind; for example, a column
                    // whose index comes out as 2 gets the Double 123.45. An index outside 0 to 4
                    // keeps the empty string.
                    if (iType == 0) {
                        oValue = new Boolean(true);
                    }
                    else if (iType == 4) {
                        oValue = new GregorianCalendar();
                    }
                    else if (iType == 2) {
                        oValue = new Double(123.45);
                    }
                    else if (iType == 1) {
                        oValue = new Integer(25);
                    }
                    else if (iType == 3) {
                        oValue = "STRING";
                    }
                    // The Name and Description attributes label the entry; with no document the
                    // context stays empty, and the tree still gets it as an empty top node.
                    ctx.add(new ContextItem(eColumn.getAttribute("Name"), eColumn.getAttribute("Description"), 0.0, 0.0, false, oValue ));
                }
            }
        }
        if (ctx != null) {
            columnTree.getLinkModel().addTopNode( ctx );
            columnTree.getLinkModel().reload();
        }
        // The expression text is loaded last and replaces whatever the area held.
        expressionArea.setText(((CalculatedColumnsDialog)actionObject).getCurrentExpression());
    }

    protected boolean performOK() {
        // Any text, including an empty one, is accepted; no check is made on the expression here.
        return true;
    }

    private final class KeypadButtonListener extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            // The button's own text is what gets inserted; for example, a button whose text is 7
            // inserts 7.
            CalculatedColumnExpressionDialog.this.insertTextInExpressionEditor(((KeypadButton) e.getSource()).getText());
        }
    }

    public void insertTextInExpressionEditor(String text) {
        // With no selection the text goes in at the caret (caret 1 in "ab" inserting "+" gives
        // "a+b") and focus returns to the area so typing can continue. With a selection the
        // selected text is replaced, and focus is not requested.
        int caretPos = expressionArea.getCaretPosition();
        if (expressionArea.getSelectionEnd() == expressionArea.getSelectionStart()) {
            expressionArea.insert(text, caretPos);
            expressionArea.requestFocusInWindow();
        } else {
            expressionArea.replaceSelection(text);
        }
    }

    /**
     * This method returns the expression shown in the editable text area
     * @return The expression in the text area.
     */
    public String getExpression() {
        return expressionArea.getText();
    }

    private class CalculatedColumnExpressionMouseAdapter extends MouseInputAdapter {
        public void mouseClicked( MouseEvent ex ) {
            // Only double-clicks act: the selected node's toString text is inserted as the column
            // name, and nothing happens when no node is selected.
            if (ex.getClickCount() == 2) {
                DefaultMutableTreeNode treeNode = columnTree.getSelectedTreeNode();
                if (treeNode != null) {
                    String columnName = treeNode.toString();
                    insertTextInExpressionEditor( columnName );
                }
            }
        }
    }
}
