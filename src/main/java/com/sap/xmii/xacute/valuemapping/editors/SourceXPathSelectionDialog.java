/*
 * Shows the structure of an XML document as a tree and fills an XPath text area from the node the
 * user selects. The constructor stores the selected element, then createDialog builds the tree
 * model and tree, lays them out and centers the modal window, and only then does setDocument load
 * docPath into the model. Each tree selection runs valueChanged, which takes the dynamic link of
 * the node and keeps only the text inside its braces. Callers read the result through
 * getSelectedProperty and check wasOKPressed to tell OK from cancel.
 */
package com.sap.xmii.xacute.valuemapping.editors;

import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.common.exceptions.NoLinkException;
import com.sap.xmii.common.exceptions.NoSelectedPathException;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTree;
import com.sap.xmii.xacute.editors.transaction.utils.BrowserUtilities;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class 
    SourceXPathSelectionDialog extends WorkbenchOKCancelDialog implements ActionListener, TreeSelectionListener {

    private static SourceXPathSelectionDialog instance;

    private LinkTree xmlSourceTree;
    private String docPath;
    private String selectedElement;
    private ValueMapTreeModel xmlSourceTreeModel;

    //for the XPath
    private JTextArea xpathExpressionArea;

    public SourceXPathSelectionDialog(java.awt.Frame parentFrame, String docPath,String selectedElement) {
        super(parentFrame);
        setTitle(localizer.getLabel("XTIT_XPATH_SELECT"));
        setModal(true);
        // Must be set before createDialog, because createLayoutObjects passes it to the tree
        // model; setDocument comes last since it needs that model to exist.
        this.selectedElement = selectedElement;
        createDialog();
        setDocument(docPath);
    }

    /**
     * The order is required: components must exist before layoutMainPanel adds them, and center
     * reads the size set by prepareDialog. Any exception is shown in an error dialog instead of
     * being thrown to the caller.
     */
    protected void createDialog(){
        try {
            createLayoutObjects();
            prepareDialog();
            layoutMainPanel();
            center();
            requestFocusInWindow();
            setModal(true);
        } catch (Exception e) {
            WorkbenchOptionPane.showErrorDialog(this, e);
        }
    }

    protected void center(){
        // Centers on the current size, so it gives the intended position only after setSize has
        // run.
        setLocation(ActionUtilities.getCenteringPoint(getSize()));

    }



    public void prepareDialog(){
        setSize(800, 600);
        setResizable(true);
        setTitle(localizer.getLabel("XTIT_XPATH_SELECT"));
    }

    public void createLayoutObjects(){
        //xpath expression panel
        xpathExpressionArea = new CustomTextArea(6, 10);

        // The model starts as a bare "ROOT" node and is filled later by setDocument.
        xmlSourceTreeModel = new ValueMapTreeModel(new DefaultMutableTreeNode("ROOT"),selectedElement);
        xmlSourceTree = new LinkTree(xmlSourceTreeModel);
        // Registering this dialog makes every tree selection call valueChanged, which rewrites the
        // XPath area.
        xmlSourceTree.addTreeSelectionListener(this);
    }

    public void layoutMainPanel(){
        //create main panel
        JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.insets = ActionUtilities.standardSquareInsets;

        // create the xpath panel
        JPanel xpathPanel = new JPanel(new GridBagLayout());
        GridBagConstraints f = new GridBagConstraints();
        f.insets = ActionUtilities.smallSquareInsets;
        f.weightx = 0.05;
        f.weighty = 1;
        f.gridx = 0;
        f.gridy = 0;
        f.fill = GridBagConstraints.NONE;
        f.anchor = GridBagConstraints.FIRST_LINE_START;
        xpathPanel.add(localizer.getJLabel("XFLD_XPATH_EXP", xpathExpressionArea), f);
        f.weightx = 0.95;
        f.weighty = 1;
        f.gridy++;
        f.fill = GridBagConstraints.BOTH;
        f.anchor = GridBagConstraints.CENTER;
        xpathPanel.add(new WorkbenchScrollPane(xpathExpressionArea), f);

        //layout the xml structure tree
        mainPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.5;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        mainPanel.add(localizer.getJLabel("XFLD_XML_STRUCTURE", xmlSourceTree), c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        mainPanel.add(
                new WorkbenchScrollPane(xmlSourceTree), c);

        // add the xpath panel to the dialog
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 2;
        c.weightx = 1;
        c.weighty = 0.1;
        c.fill = GridBagConstraints.BOTH;
        mainPanel.add(xpathPanel, c);

        // layout the main panel
        // do the layout
        getContentPane().setLayout(new GridBagLayout());
        // Fresh constraints for the content pane: the main panel gets 0.95 of the extra height and
        // the OK panel 0.05, aligned to the line end.
        c = new GridBagConstraints();
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0.95;
        c.fill = GridBagConstraints.BOTH;
        getContentPane().add(mainPanel, c);

        c.insets = new Insets(5, 5, 5, 5);
        c.gridy++;
        c.weightx = 1;
        c.weighty = 0.05;
        c.anchor = GridBagConstraints.LINE_END;
        c.fill = GridBagConstraints.NONE;
        getContentPane().add(okPanel, c);
        // Pressing Enter in the dialog triggers the OK button.
        getRootPane().setDefaultButton(okPanel.getOKButton());


    }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
    }

    private void insertText(String text) {
        xpathExpressionArea.insert(text, xpathExpressionArea.getCaretPosition());
        xpathExpressionArea.requestFocusInWindow();
    }

    /**
     * The flag comes from the OK/cancel dialog base class, which sets it when OK closes the
     * dialog.
     */
    public boolean wasOKPressed() {
        return bWasOKPressed;
    }

    /**
     * The steps run in this order: rebuild the model from the document path, limit shown
     * properties to XMLDataType, add the document as top node, then reload so the tree displays
     * the new content.
     */
    private void setDocument(String docPath) {
        this.docPath = docPath;
            xmlSourceTreeModel.refreshTreeModel(docPath);
            xmlSourceTreeModel.setPropertyLimitType(XMLDataType.class);
        xmlSourceTreeModel.addTopNode(docPath);
            xmlSourceTreeModel.reload();

    }

    /**
     * Only the part of the link between the first "{" and the next "}" is kept. For example,
     * "x{/Root/Item}" gives startIndex 1 and the area text becomes "/Root/Item". A link with no
     * "{" leaves the area unchanged. The no-selection and no-link cases are ignored silently, and
     * any other error is shown in a dialog.
     */
    public void valueChanged(
            TreeSelectionEvent e) {
            try {
                String link = BrowserUtilities
                        .getDynamicLinkForSelectedTreeNode((LinkTree) e.getSource());

                if (link != null) {
                    // use the expression between the braces of the link
                    int startIndex = 0;
                    startIndex = link.indexOf("{");
                    if(startIndex > -1){
                      link = link.substring(startIndex+1, link.indexOf("}") );
                      xpathExpressionArea.setText(link);
                    }

                }

            } catch (NoSelectedPathException npe) {
            } catch (NoLinkException nle) {
            } catch (Exception ex) {
                WorkbenchOptionPane.showErrorDialog(this, ex);
            }
    }

    /**
     * Returns the current text of the area, so any manual edits made after a tree selection are
     * included.
     */
    public String getSelectedProperty(){
        return xpathExpressionArea.getText();
    }

}
