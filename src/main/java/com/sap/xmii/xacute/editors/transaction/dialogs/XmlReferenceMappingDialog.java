/*
 * Shows a tree of the transaction's XML-typed properties and lets the user set or clear, for the
 * selected property, the property whose document acts as its reference document.
 * createLayoutObjects and layoutMainPanel build the tree, text field and buttons, and setAction
 * then fills the tree on a background worker. Selecting a node copies its current reference source
 * into the text field. The buttons pick a path, assign the field's value to the selected object or
 * clear it, and each one sets madeAssignment for callers of hasMadeAssignment. A nested renderer
 * colours each node by comparing its reference document with its own document.
 */
package com.sap.xmii.xacute.editors.transaction.dialogs;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.exceptions.NoLinkException;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.actions.xml.XPathSelectionDialog;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.LinkEditorPanel;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTree;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTreeRenderer;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.TransactionTreeModel;
import com.sap.xmii.xacute.editors.transaction.utils.BrowserUtilities;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;

public class XmlReferenceMappingDialog extends AbstractActionDialog implements ActionListener, TreeSelectionListener {

	private LinkTree tree;
	private TransactionTreeModel treeModel;

	private JTextField objectField;
	private JButton objectXpathButton;
	private JButton assignReferenceDocumentButton;
	private JButton removeReferenceDocumentButton;
	
	/**
	 * Becomes true on an assign that passes the self-reference check or on a removal of an XML
	 * object; nothing resets it to false.
	 */
	private boolean madeAssignment = false;

	
	public XmlReferenceMappingDialog(JDialog parentFrame, Object action, Transaction transaction, Step step) {
		super(parentFrame, action, transaction, step);
	}

	public XmlReferenceMappingDialog(JFrame parentFrame, Object action, Transaction transaction, Step step) {
		super(parentFrame, action, transaction, step);
	}

	protected void prepareDialog() {
		// The size is set before center() so that centering uses the final 800x600 size.
		setSize(800, 600);
		setResizable(true);
		this.setTitle(Workbench.getLocalizer().getLabel("XTIT_XML_REF_MAP"));
		this.center();
	}

	protected void createLayoutObjects() {
		treeModel = new TransactionTreeModel();
		// The tree model is restricted to XMLDataType before the tree is built on it, and
		// setAction applies the same limit again after each refresh.
		treeModel.setPropertyLimitType(XMLDataType.class);
		this.tree = new LinkTree(treeModel);
		this.tree.setCellRenderer(new XmlReferenceMappingTreeRenderer());
		this.tree.addTreeSelectionListener(this);

		this.objectField = new WorkbenchTextField(20);
		this.objectXpathButton = new JButton("..."); //$NON-NLS-1$
		this.objectXpathButton.addActionListener(this);
		this.assignReferenceDocumentButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_ASSIGN_REF_DOC"));
		this.assignReferenceDocumentButton.addActionListener(this);
		this.removeReferenceDocumentButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_REMOVE_REF_DOC"));
		this.removeReferenceDocumentButton.addActionListener(this);

		// A read-only transaction disables every editing control and the OK button, so nothing can
		// change the objects.
		boolean 	readonly = transaction.getReadonly();
		this.objectField.setEnabled(!readonly);			
		this.objectXpathButton.setEnabled(!readonly);			
		this.assignReferenceDocumentButton.setEnabled(!readonly);
		this.removeReferenceDocumentButton.setEnabled(!readonly);
		
		this.okPanel.getOKButton().setEnabled(!readonly);
		if(readonly) {
			this.okPanel.getCancelButton().setEnabled(true);		
			this.okPanel.getCancelButton().setVisible(true);		
		}
		else
		{
			this.okPanel.getCancelButton().setEnabled(false);		
			this.okPanel.getCancelButton().setVisible(false);		
		}

		// Cancel is re-enabled in both modes, but its visibility stays as set above, so in
		// editable mode it remains hidden.
		this.okPanel.getCancelButton().setEnabled(true);
		this.okPanel.getHelpButton().setEnabled(true);

	}

	protected void layoutMainPanel() {
		this.getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 0;
		// The tree takes 80 percent of extra height and the reference panel 20 percent, and the OK
		// row below gets none and sits at the line end.
		c.weighty = 0.8;
		this.getContentPane().add(new WorkbenchScrollPane(this.tree), c);
		c.gridy = 1;
		c.weighty = 0.2;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.getContentPane().add(layoutReferencePanel(), c);
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_END;
		c.gridy = 2;
		this.getContentPane().add(this.okPanel, c);
	}

	private JPanel layoutReferencePanel() {
		JPanel referenceDocumentOptionsPanel = new JPanel(new GridBagLayout());
		// The first row holds the label, the stretching text field and the "..." button, and the
		// assign and remove buttons each span those three columns on a row of their own.
		referenceDocumentOptionsPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_REF_DOC_OPTIONS")));
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridy = 0;
		referenceDocumentOptionsPanel.add(Workbench.getLocalizer().getJLabel("XFLD_LINK_TO_OTHER_OBJ", this.objectField), c);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		referenceDocumentOptionsPanel.add(this.objectField, c);
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		referenceDocumentOptionsPanel.add(this.objectXpathButton, c);
		c.gridy++;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = 3;
		referenceDocumentOptionsPanel.add(this.assignReferenceDocumentButton, c);
		c.gridy++;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = 3;
		referenceDocumentOptionsPanel.add(this.removeReferenceDocumentButton, c);
		
		return referenceDocumentOptionsPanel;
	}

	public void setAction(Object aAction) {
		super.setAction(aAction);
		// Shared memory is loaded synchronously before the worker starts, and a failure is only
		// logged, so the tree is still built.
		try {
			TransactionUtilities.loadSharedMemory(transaction);
		} catch(Exception e1) {
			ConsoleLogger.error(e1);
		}
		ThreadCreator worker = new ThreadCreator() {
			// Runs off the event thread and rebuilds the model with these top nodes in order:
			// globals, context, local, memory nodes, then actions; any exception is returned
			// rather than thrown so finished() can report it.
			public Object construct() {
				try {
					XmlReferenceMappingDialog.this.treeModel.refreshTreeModel(getTransaction());
					XmlReferenceMappingDialog.this.treeModel.setPropertyLimitType(XMLDataType.class);
					
					XmlReferenceMappingDialog.this.treeModel.addTopNode(Globals.getInstance());
					XmlReferenceMappingDialog.this.treeModel.addTopNode(getTransaction().getContext());
					XmlReferenceMappingDialog.this.treeModel.addTopNode(getTransaction().getLocal());
					WorkbenchUtils.addMemoryNodes(getTransaction(), XmlReferenceMappingDialog.this.treeModel);
					XmlReferenceMappingDialog.this.treeModel.addTopNode(getTransaction().getActions());

					return null;

				} catch(Exception e) {
					return e;
				}
			}

			// On failure an error dialog is shown and the tree is not reloaded; on success
			// reload() makes the tree show the rebuilt nodes.
			public void finished() {
				Object obj = this.get();
				if(obj instanceof Exception) {
					WorkbenchOptionPane.showErrorDialog(XmlReferenceMappingDialog.this, (Exception)obj);
				}
				else {
					XmlReferenceMappingDialog.this.treeModel.reload();
				}
			}
		};
		
		worker.start();

	}

	protected boolean performOK() {
		// Nothing is written here, because assignDocument and removeDocument change the objects as
		// soon as their buttons are pressed.
		this.dispose();
		return true;
	}

	protected void performCancel() {
		super.performCancel();
	}


	public void actionPerformed(ActionEvent e) {
		// The base class sees every event first, and refresh() below runs after every event, not
		// only after these three buttons.
		super.actionPerformed(e);

		if(e.getSource() == this.objectXpathButton) {
			Step selectedStep = null;
			// With a node selected, its token's Object is looked up in the action map to pass a
			// step to the XPath dialog; if the node is not a link the step stays null and the
			// dialog opens without one.
			if(!this.tree.isSelectionEmpty()) {
				try {
					DefaultMutableTreeNode selectedNode = this.tree.getSelectedTreeNode();
					TokenizedReference selectedToken = BrowserUtilities.getTokenForTreeNode(selectedNode);
					selectedStep = (Step) getTransaction().getActionMap().get(selectedToken.Object);
				}
				catch(NoLinkException e1) {
					ConsoleLogger.debug(e1);
				}
			}
			XPathSelectionDialog dialog = new XPathSelectionDialog(this, getAction(), getTransaction(), selectedStep, this.objectField.getText());
			dialog.show();
			// The field is only overwritten when the XPath dialog closes with OK.
			if(dialog.wasOKPressed()) {
				this.objectField.setText(dialog.getSelectedProperty());
			}
		}
		else if (e.getSource() == this.assignReferenceDocumentButton) {
			assignDocument();
		}
		else if (e.getSource() == this.removeReferenceDocumentButton) {
			removeDocument();
		}
		refresh();
	}
	
	public void performHelp() {
		HelpServiceUtils.callHelpService(WorkbenchFrame.getServiceConnection(), "wb_xmii_appl_act_reference_documents");
	}

	private void assignDocument() {
		try {
			DefaultMutableTreeNode selectedNode = this.tree.getSelectedTreeNode();
			TokenizedReference selectedToken = BrowserUtilities.getTokenForTreeNode(selectedNode);
			// The field's text is the property whose document becomes the reference document of
			// the selected node.
			String linkedReferenceProperty = this.objectField.getText();
			/* A reference document may not be assigned to itself */
			if(selectedToken.getProperty().equals(linkedReferenceProperty)) {
				WorkbenchOptionPane.showWarningDialog(this, Workbench.getLocalizer().getMessage("CANNOT_ASSIGN_REF_LINK_TO_ITSELF"));
			}
			else {
				this.madeAssignment = true;
				XMLDataType currentXmlObj = BrowserUtilities.getXmlObjForTreeNode(selectedNode);
				if(currentXmlObj != null) {
					// The source is set on the XML object first, and Persistent and Inline entries
					// also get it on the matching context item named by ObjectProperty.
					currentXmlObj.setReferenceDocumentSource(linkedReferenceProperty);
					try {
						if(selectedToken.Object.equals("Persistent")) {
							ContextItem item = getTransaction().getPersistent().getContextItem(selectedToken.ObjectProperty);
							TransactionUtilities.setReferenceDocumentSource(item, linkedReferenceProperty);
						}
						else if (selectedToken.Object.equals("Inline")) {
							ContextItem item = getTransaction().getInline().getContextItem(selectedToken.ObjectProperty);
							TransactionUtilities.setReferenceDocumentSource(item, linkedReferenceProperty);
						}
					}
					catch(Exception ex) {
						// A failure on the context item is only logged, and the XML object keeps
						// the new source.
						ConsoleLogger.warn(ex);
					}
				}
				else {
					WorkbenchOptionPane.showMessageDialog(this, Workbench.getLocalizer().getMessage("CANNOT_ASSIGN_LINK_TO_NONXML_OBJ"));
				}
			}
		} 
		catch (NoLinkException e) {
			// A selected node that is not a link ends here with a log message, and nothing
			// changes.
			ConsoleLogger.warn("assignDocument(): " + e.getMessage()); //$NON-NLS-1$
		}
	}

	private void removeDocument() {
		// A selection that holds no XML object leaves everything unchanged, including the flag.
		XMLDataType xmlObj = BrowserUtilities.getXmlObjForSelectedTreeNode(this.tree);
		if(xmlObj != null) {
			// An empty string marks the object as having no reference source, and the field is
			// cleared to match.
			xmlObj.setReferenceDocumentSource("");
			this.objectField.setText("");
			this.madeAssignment = true;
		}
	}

	public void valueChanged(TreeSelectionEvent e) {
		try {
			// The field mirrors the selected object's source, and a non-XML node or any error
			// leaves it blank.
			XMLDataType xmlObj = BrowserUtilities.getXmlObjForSelectedTreeNode(this.tree);
			if(xmlObj != null) {
				this.objectField.setText(xmlObj.getReferenceDocumentSource());
			}
			else {
				this.objectField.setText("");
			}
		}
		catch(Exception ex) {
			this.objectField.setText("");
			ConsoleLogger.error(ex);
		}
	}

	private void refresh() {
		// Invalidating, repainting and then validating redraws the dialog and lays it out again
		// after a button changes it.
		this.invalidate();
		this.repaint();
		this.validate();
	}
	
	/**
	 * Colours each node by its reference document state, with white text on that colour when the
	 * node is selected.
	 */
	private final class XmlReferenceMappingTreeRenderer extends LinkTreeRenderer {
		protected void highlightNode(DefaultMutableTreeNode treeNode, LinkEditorPanel linkEditor) {
			XMLDataType xmlObj = BrowserUtilities.getXmlObjForTreeNode(treeNode);
			// Nodes without an XML object get plain black text, or darkGreen when selected.
			if(xmlObj == null) {
				setForeground(selected ? Color.white : Color.black);
				setBackground(selected ? darkGreen   : Color.white);
				return;
			}
			Document refdoc	   = null;
			Document doc	   = null;
			try {
				refdoc = TransactionUtilities.GetReferenceDocument(getTransaction(), xmlObj);
				doc = xmlObj.getDocument();
			} catch(Exception e){} //For any exception
			
			if (refdoc != null) {
				if (doc != null) {
					// Blue means the reference document equals the node's own document, green
					// means it differs or the node has no document, and red means no reference
					// document was found.
					if(refdoc.equals(doc)) {
						// blue on that node
						setForeground(selected ? Color.white : Color.blue);
						setBackground(selected ? Color.blue  : Color.white);
					}
					else {
						// reference document differs from the document
						setForeground(selected ? Color.white  : darkGreen);
						setBackground(selected ? darkGreen  : Color.white);
					}
				}
				else{
					setForeground(selected ? Color.white  : darkGreen);
					setBackground(selected ? darkGreen  : Color.white);
				}
			} 
			else {
				setForeground(selected ? Color.white : Color.red);
				setBackground(selected ? Color.red   : Color.white);
			}
		}
	}

	/**
	 * Returns whether a reference document assignment was made or removed.
	 * 
	 * @return	{@code true} if the Reference Document has changed, {@code false} otherwise
	 */
	public boolean hasMadeAssignment() {
		return madeAssignment;
	}
}
