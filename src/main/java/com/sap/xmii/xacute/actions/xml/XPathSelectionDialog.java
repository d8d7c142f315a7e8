/*
 * A modal dialog for composing an XPath expression from a transaction's data. The left tree lists
 * only XML-typed sources, while the right tree lists all properties. A background worker fills
 * both trees from the globals, the transaction context, the local node, the memory nodes and the
 * actions, or the given step's tree. Selecting a node in the left tree replaces the expression
 * with that node's dynamic link. The two buttons insert the selected right-tree node either as a
 * '#'-wrapped link or as its evaluated value at the caret. After the dialog closes, callers check
 * wasOKPressed and read the text through getSelectedProperty.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.exceptions.NoLinkException;
import com.sap.xmii.common.exceptions.NoSelectedPathException;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTree;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTreeRenderer;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.TransactionTreeModel;
import com.sap.xmii.xacute.editors.transaction.utils.BrowserUtilities;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class XPathSelectionDialog extends WorkbenchOKCancelDialog implements ActionListener, TreeSelectionListener {

	private static XPathSelectionDialog instance;
	private LinkTree xmlSourceTree;
	private LinkTree propertiesTree;

	private TransactionTreeModel xmlSourceTreeModel;
	private TransactionTreeModel propertiesTreeModel;

	private LinkTreeRenderer renderer;

	private JTextArea xpathExpressionArea;
	private JButton insertDynamicLinkButton;
	private JButton insertPropertyValueButton;

	// The transaction object
	private Transaction transaction;

	// The step object
	private Step step;

	private Object actionObject;

	/**
	 * Stores the transaction and step, and setAction (called from createDialog) assigns them again
	 * along with the action object.
	 */
	public XPathSelectionDialog(JDialog parentFrame, Object obj, Transaction trans, Step step, String text) {
		super(parentFrame);
		setTitle(localizer.getLabel("XTIT_XPATH_SELECT"));
		setModal(true);
		transaction = trans;
		this.step = step;
		createDialog(obj, trans, step, text);
	}

	/**
	 * Widgets are created before setAction because its worker fills the tree models and the text
	 * area. prepareDialog sets the size before center reads it. Any exception is shown in an error
	 * dialog instead of propagating, so the dialog can be left partly built.
	 */
	protected void createDialog(Object parentObject, Transaction trans, Step step, String text) {
		try {
			createLayoutObjects();
			setAction(parentObject, trans, step, text);
			prepareDialog();
			layoutMainPanel();
			center();
			requestFocusInWindow();
			setModal(true);
		} catch (Exception e) {
			WorkbenchOptionPane.showErrorDialog(this, e);
		}
	}

	/**
	 * Centers using the current size, so it only works once prepareDialog has set 800x600.
	 */
	protected void center() {
		setLocation(ActionUtilities.getCenteringPoint(getSize()));
	}

	public void prepareDialog() {
		setSize(800, 600);
		setResizable(true);
		setTitle(localizer.getLabel("XTIT_XPATH_SELECT"));
	}

	public void createLayoutObjects() {
		xpathExpressionArea = new CustomTextArea(6, 10);

		// Each tree gets its own model with a placeholder "ROOT" node, which setAction's worker
		// then fills.
		xmlSourceTreeModel = new TransactionTreeModel(new DefaultMutableTreeNode("ROOT"));
		propertiesTreeModel = new TransactionTreeModel(new DefaultMutableTreeNode("ROOT"));

		xmlSourceTree = new LinkTree(xmlSourceTreeModel);
		// Only the source tree reacts to selection; the properties tree is read on demand when a
		// button is pressed.
		xmlSourceTree.addTreeSelectionListener(this);

		propertiesTree = new LinkTree(propertiesTreeModel);

		insertDynamicLinkButton = new JButton(localizer.getLabel("XBUT_INSERT_DYNAMIC_LINK"));
		insertDynamicLinkButton.addActionListener(this);
		insertPropertyValueButton = new JButton(localizer.getLabel("XBUT_INSERT_PROP_VALUE"));
		insertPropertyValueButton.addActionListener(this);
	}

	/**
	 * Main panel grid: row 0 holds the two tree labels, and row 1 holds the two tree scroll panes
	 * at 0.5 width each. Row 2 puts the button panel under the properties tree. Row 3 spans both
	 * columns for the expression area, with weighty 0.1 against 1.0 for the trees, so the trees
	 * take most extra height.
	 */
	public void layoutMainPanel() {
		// layout the button panel
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.insets = ActionUtilities.standardSquareInsets;
		buttonPanel.add(insertDynamicLinkButton, d);
		buttonPanel.add(insertPropertyValueButton, d);

		// layout the xpath panel
		JPanel xpathPanel = new JPanel(new GridBagLayout());
		GridBagConstraints f = new GridBagConstraints();
		f.insets = ActionUtilities.smallSquareInsets;
		f.weightx = 0.05; // resized horizontally
		f.weighty = 1.0; // resized vertically
		f.fill = GridBagConstraints.NONE;
		f.anchor = GridBagConstraints.FIRST_LINE_START;
		xpathPanel.add(localizer.getJLabel("XFLD_XPATH_EXP", xpathExpressionArea), f);

		f.weightx = 0.95; // resized horizontally
		f.weighty = 1.0; // resized vertically
		f.fill = GridBagConstraints.BOTH;
		f.anchor = GridBagConstraints.CENTER;
		xpathPanel.add(new WorkbenchScrollPane(xpathExpressionArea), f);

		// layout the main panel
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.5;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(localizer.getJLabel("XFLD_AVAILABLE_XML_SOURCES", xmlSourceTree), c);
		c.gridx = 1;
		c.weightx = 0.5;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		mainPanel.add(localizer.getJLabel("XFLD_ALL_AVAIL_PROP", propertiesTree), c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.5; // resized horizontally
		c.weighty = 1.0; // resized vertically
		c.fill = GridBagConstraints.BOTH;
		mainPanel.add(new WorkbenchScrollPane(xmlSourceTree), c);

		c.gridx = 1;
		// resized both vertically and horizontally
		mainPanel.add(new WorkbenchScrollPane(propertiesTree), c);

		c.gridy++;
		c.gridx = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		mainPanel.add(buttonPanel, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.weighty = 0.1;
		c.fill = GridBagConstraints.BOTH;
		mainPanel.add(xpathPanel, c);

		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints e = new GridBagConstraints();
		e.gridy = 0;
		e.weightx = 1.0;
		e.weighty = 0.95;
		e.fill = GridBagConstraints.BOTH;
		getContentPane().add(mainPanel, e);

		e.insets = new Insets(5, 5, 5, 5);
		e.gridy++;
		e.weightx = 1.0;
		e.weighty = 0.05;
		e.anchor = GridBagConstraints.LINE_END;
		e.fill = GridBagConstraints.NONE;
		getContentPane().add(okPanel, e);
		// Pressing Enter triggers the OK button.
		getRootPane().setDefaultButton(okPanel.getOKButton());
	}

	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		try {
			if (e.getSource() == insertDynamicLinkButton) {
				String link = BrowserUtilities.getDynamicLinkForSelectedTreeNode(propertiesTree);
				if (link != null) {
					StringBuffer resultString = new StringBuffer();
					// Wraps the link in '#' marks; for example, a link "Local.xml" is inserted as
					// "#Local.xml#".
					resultString.append('#').append(link).append('#');
					insertText(resultString.toString());
				}
			} else if (e.getSource() == insertPropertyValueButton) {
				String link = BrowserUtilities.getDynamicLinkForSelectedTreeNode(propertiesTree);
				if (link != null) {
					// Evaluates the selected link against the globals and this transaction, and
					// inserts nothing when the result is null.
					VariantData result = TransactionUtilities.evaluateExpression(Globals.getInstance(), transaction, link);
					if (!result.isNull()) {
						insertText(result.stringValue());
					}
				}
			}

		} catch (NoSelectedPathException ex) {
			WorkbenchOptionPane.showMessageDialog(this, localizer.getMessage("TARGET_NODE_NOT_SELECTED"));
		} catch (Exception ex) {
			WorkbenchOptionPane.showErrorDialog(this, ex);
		}
	}

	private void insertText(String text) {
		// Inserts at the caret without replacing any selected text, then returns focus so typing
		// can continue.
		xpathExpressionArea.insert(text, xpathExpressionArea.getCaretPosition());
		xpathExpressionArea.requestFocusInWindow();
	}

	public boolean wasOKPressed() {
		return bWasOKPressed;
	}

	/**
	 * Loads shared memory synchronously, then hands tree building to a ThreadCreator. Its
	 * construct reports failure by returning the exception instead of throwing, and finished
	 * branches on that value. The initial text is set only in finished on success, so after a
	 * failure the expression area stays empty.
	 */
	public void setAction(Object obj, final Transaction transaction, final Step step, final String text) {
		try {
			actionObject = obj;
			this.transaction = transaction;
			this.step = step;

			// Load SharedMemory
			TransactionUtilities.loadSharedMemory(transaction);

			// Load Trees in ThreadCreater
			ThreadCreator worker = new ThreadCreator() {

				public Object construct() {
					try {
						xmlSourceTreeModel.refreshTreeModel(transaction);
						// Limits the source tree to XMLDataType properties; the properties tree
						// below sets no limit, so it lists every type.
						xmlSourceTreeModel.setPropertyLimitType(XMLDataType.class);
						// Top item for available xml sources on this link tree is Globals.
						xmlSourceTreeModel.addTopNode(Globals.getInstance());
						// the next top level item is the transaction context
						xmlSourceTreeModel.addTopNode(transaction.getContext());
						// the next is the LocalTreeNode
						xmlSourceTreeModel.addTopNode(transaction.getLocal());

						WorkbenchUtils.addMemoryNodes(transaction, xmlSourceTreeModel);

						// the next is the actions tree: all actions without a step, otherwise the tree for the step
						if (step == null) {
							xmlSourceTreeModel.addTopNode(transaction.getActions());
						} else {
							xmlSourceTreeModel.createTreeForAction(transaction, step, false);
						}
						// Repeats the same top-node sequence for the properties tree, without the
						// type limit.
						propertiesTreeModel.refreshTreeModel(transaction);
						// Top item for available properties on this link tree is Globals.
						propertiesTreeModel.addTopNode(Globals.getInstance());
						// the next top level item is the transaction context
						propertiesTreeModel.addTopNode(transaction.getContext());
						// the next is the LocalTreeNode
						propertiesTreeModel.addTopNode(transaction.getLocal());

						WorkbenchUtils.addMemoryNodes(transaction, propertiesTreeModel);

						// the next is the actions tree: all actions without a step, otherwise the tree for the step
						if (step == null) {
							propertiesTreeModel.addTopNode(transaction.getActions());
						} else {
							propertiesTreeModel.createTreeForAction(transaction, step, false);
						}

						return null;
					} catch (Exception ex) {
						return ex;
					}
				}

				public void finished() {
					Object obj = get();
					if (obj instanceof Exception) {
						WorkbenchOptionPane.showErrorDialog(XPathSelectionDialog.this, (Exception) obj);
					} else {
						// Reloads both models so the trees show the newly added nodes before the
						// initial text is placed.
						xmlSourceTreeModel.reload();
						propertiesTreeModel.reload();
						xpathExpressionArea.setText(text);
					}
				}
			};
			// Returns without waiting for the trees, so createDialog goes on to layout while the
			// trees are still loading.
			worker.start();
		} catch (Exception e) {
			ConsoleLogger.error(e);
		}
	}

	/**
	 * Replaces the whole expression with the selected node's link. A missing selection or a node
	 * without a link is ignored silently, and any other error is shown.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		try {
			String link = BrowserUtilities.getDynamicLinkForSelectedTreeNode((LinkTree) e.getSource());
			if (link != null) {
				xpathExpressionArea.setText(link);
			}
		} catch (NoSelectedPathException ex1) {
			// do nothing
		} catch (NoLinkException ex1) {
			// do nothing
		} catch (Exception ex) {
			WorkbenchOptionPane.showErrorDialog(this, ex);
		}
	}

	public String getSelectedProperty() {
		// Returns the text even when the dialog was cancelled, so callers check wasOKPressed
		// first, as XPathDialog does.
		return xpathExpressionArea.getText();
	}
}
