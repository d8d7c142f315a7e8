package com.sap.xmii.applet.newlinkeditor;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.applet.util.AppletXMLUtils;
import com.sap.xmii.xacute.core.AssignList;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.common.KeypadButton;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTable;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTableModel;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTextTransferHandler;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.utils.LinkEditorConstants;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.utils.LinkEditorUtilities;
import com.sap.xmii.xacute.editors.transaction.utils.ISelectedObjectListener;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import netscape.javascript.JSObject;

/**
 * Class Implementation for NewLinkEditpanel
 *
 */
public class NewLinkEditorPanel extends JPanel implements
		ISelectedObjectListener, ActionListener {

	/* tree panels */
	private JPanel incomingMainPanel;

	private NewLinkTree incomingSourceTree;

	private NewTreeModel incomingSourceTreeModel;

	private LinkTable incomingLinkTable;

	private LinkTableModel incomingLinkTableModel;

	private javax.swing.ButtonGroup incomingLinkTypesGroup = new javax.swing.ButtonGroup();

	/* Editor components */
	private JButton helpButton;

	private JButton closeLinkEditorButton;

	private JButton okButton;

	private JPanel expressionEditorPanel;

	// TextArea for Expression Editor
	private CustomTextArea expressionTextArea;

	// cache the state of the expression editor
	private ExpressionEditorState[] tabState = null;

	private ActionListener parentComponent = null;
	
	private String strSchema = null;
	
	private String messageXpath = null;


	/**
	 * Constructor for NewLinkEditorPanel.
	 *
	 * @param parentComponent
	 *            listener for the Ok and Cancel buttons.
	 */
	public NewLinkEditorPanel(ActionListener parentComponent) {
		this.parentComponent = parentComponent;

		// Without a schema, setContext builds the tree from an empty schema context.
		initialize();
	}
	/**
	 * Constructor for NewLinkEditorPanel.
	 *
	 * @param parentComponent
	 *            listener for the Ok and Cancel buttons.
	 * @param schema
	 *            schema content shown in the source tree.
	 * @param messageNameXpath
	 *            initial text of the expression editor.
	 */
	public NewLinkEditorPanel(ActionListener parentComponent, String schema, String messageNameXpath) {
		this.parentComponent = parentComponent;
		strSchema = schema;
		messageXpath=messageNameXpath;
		initialize();
	}

	/**
	 * Initialization of components.
	 */
	public void initialize() {
		// The "Links" root is cleared and rebuilt by setContext.
		incomingSourceTreeModel = new NewTreeModel(
				new DefaultMutableTreeNode("Links"));

		incomingSourceTree = new NewLinkTree(this, incomingSourceTreeModel);
		

		incomingLinkTable = new LinkTable(this);
		// The source tree and its model must exist before this call, because createIncomingPanel
		// wraps the tree.
		incomingMainPanel = createIncomingPanel();

		// createExpressionEditorPanel reads messageXpath, so the constructors assign it before
		// calling initialize.
		expressionEditorPanel = createExpressionEditorPanel();
		expressionEditorPanel.setVisible(true);

		setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 0;
		c.weightx = 1.0;
		// The tree area gets 90 percent of the spare height and the expression editor gets 10
		// percent.
		c.weighty = 0.9;
		add(incomingMainPanel, c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy++;
		c.weighty = 0.1;
		c.weightx = 1.0;
		add(expressionEditorPanel, c);

		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// Keeps the panel from shrinking below the given width and height when it is
				// resized.
				LinkEditorUtilities.ensureMinimumSize(e.getComponent(), 200,
						400);
			}

		});

		getAccessibleContext().setAccessibleName(
				Workbench.getLocalizer().getLabel("XTIT_LINK_EDITOR"));

		// The panel itself is not focusable, so focus goes to the tree and the text area.
		setFocusable(false);

	}

	/**
	 * This methods prepares link table model.
	 *
	 * It makes the Model for Link Tables.
	 *
	 */
	public void prepareLinkTables() {

		// The model is created once and reused. Each call replaces its list with an empty
		// AssignList, which drops any links already shown.
		if (incomingLinkTableModel == null)
			incomingLinkTableModel = new LinkTableModel(
					incomingLinkTable);

		incomingLinkTableModel.setList(new AssignList());
		incomingLinkTable.setModel(incomingLinkTableModel);
	}

	/**
	 * This method initializes incomingMainPanel.
	 *
	 * Method sets the incomingMainPanel tree used to display elements.
	 *
	 * @return The initialized panel.
	 */
	public JPanel createIncomingPanel() {
		JScrollPane incomingTreePane = createTreeSplitPane(incomingSourceTree,
				incomingSourceTreeModel);

		// The lower half of the split is null, so only the tree is shown.
		JSplitPane topSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				incomingTreePane, null);
		topSplitPane.setDividerSize(5);
		// A negative divider location lets the split pane place the divider from the preferred
		// sizes.
		topSplitPane.setDividerLocation(-1);
		topSplitPane.setResizeWeight(0.9);
		topSplitPane.setContinuousLayout(true);
		topSplitPane.setOneTouchExpandable(false);
		incomingMainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = LinkEditorConstants.standardSquareInsets;
		incomingMainPanel.add(topSplitPane, constraints);

		incomingMainPanel.setMinimumSize(new Dimension(200, 200));
		return incomingMainPanel;
	}

	/**
	 * Resets the editor and builds the source tree for the schema in the
	 * background.
	 */
	public void setContext() {
		// Any failure while preparing is logged and the editor stays empty; nothing is thrown to
		// the caller.
		try {

			resetState();
			incomingSourceTreeModel.clearTreeModel();
			prepareLinkTables();
			
			// Prepare Model for the source tree
			Context schemaContext = new Context("Schema");

			NewXMLDataType xmldt = new NewXMLDataType();
			// Without a schema the context has no items, so the tree shows nothing under its top
			// node.
			if(strSchema!=null)
				{
					xmldt.setXmlDocumentContent(strSchema);
					schemaContext.add(0, new ContextItem("XMLContent", xmldt));
				}
			// The anonymous worker needs a final reference to the context.
			final Context xmlSchema = schemaContext;
			ThreadCreator updateIncomingLinksThread = new ThreadCreator() {
				// construct runs on a worker thread, and finished runs after it ends.
				public Object construct() {
					try {
						// show a loading placeholder while the tree model is built
						incomingSourceTree.setRootVisible(true);						
						incomingSourceTree
								.setModel(new DefaultTreeModel(
										new DefaultMutableTreeNode(
												Workbench.getLocalizer()
														.getLabel("XFLD_LOADING"))));

						// create a TreeModel that represents this context
						incomingSourceTreeModel
								.refreshTreeModel(1);

						incomingSourceTreeModel.addTopNode(xmlSchema);

					} catch (Throwable e) {
						ConsoleLogger.error(e);
					}
					return null;
				}

				public void finished() {
					
					// The real model is only attached once it is complete, so the tree never shows
					// a half-built model.
					incomingSourceTree.setRootVisible(false);
					incomingSourceTree.setModel(incomingSourceTreeModel);
				}
			};

			// getSelectedTabPane always returns 0, and both branches start the worker in the same
			// way.
			if (getSelectedTabPane() == 0)
				updateIncomingLinksThread.start();
			else
				updateIncomingLinksThread.start();

		} catch (Exception ex) {
			ConsoleLogger.error("Error Building Link Editor", ex);
		}
	}

	/**
	 * ActionListener which passes actions on to the expression editor text area
	 * depending on what key was pressed
	 */
	private final class KeypadButtonListener extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			insertTextInExpressionEditor((((KeypadButton) e.getSource())
					.getText()));
		}
	}

	/**
	 * insert a text string into the expression editor This could be text from
	 * clicking on a button or when dropping text into the editor
	 *
	 * @param text
	 *            text that need to be inserted
	 */
	public void insertTextInExpressionEditor(String text) {
		int caretPos = expressionTextArea.getCaretPosition();
		// When there is no selection, the text is inserted at the caret and the text area takes
		// the focus. Otherwise the selection is replaced and the focus is not moved.
		if (expressionTextArea.getSelectionEnd() == expressionTextArea
				.getSelectionStart()) {
			// just insert the text at the current caret position
			expressionTextArea.insert(text, caretPos);
			expressionTextArea.requestFocusInWindow();
		} else {
			// replace the currently selected text with this new text
			expressionTextArea.replaceSelection(text);
		}

	}

	/**
	 * This method sets up the given source tree and wraps it in a scroll pane.
	 *
	 * @param incTree
	 * @param incModel
	 * @return JScrollPane
	 */
	public JScrollPane createTreeSplitPane(NewLinkTree incTree,
			NewTreeModel incModel ) {
			

		incTree.setupSourceBehavior();

		JScrollPane sourcePane = new WorkbenchScrollPane(incTree,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
			return sourcePane;

	}

	/**
	 * Build scroll pane for tables (Object, Parameters, or Element).
	 */
	public JScrollPane createObjectTableScrollPane(final LinkTable linkTable,
			LinkTableModel dataModel) {
		JScrollPane objectTableScrollPane = new WorkbenchScrollPane(linkTable);
		linkTable.setToolTipText(Workbench.getLocalizer().getLabel(
				"XTOL_CONFIGURED_LINKS"));
		objectTableScrollPane.setMinimumSize(new Dimension(200, 55));
		objectTableScrollPane.setPreferredSize(new Dimension(300, 200));
		return objectTableScrollPane;
	}


	/**
	 * This method constructs the expression editor
	 */
	public JPanel createExpressionEditorPanel() {
		
		int numRows = 3;
		int	numColumns = 60;
		
		/* Text Area for expression */
		expressionTextArea = new CustomTextArea(numRows, numColumns);
		// This transfer handler decides what dropped or pasted text becomes in the expression.
		expressionTextArea
				.setTransferHandler(new LinkTextTransferHandler());
		// A null or empty initial expression leaves the text area blank.
		if(messageXpath!=null && !messageXpath.equals(""))
		    	expressionTextArea.setText(messageXpath);
		javax.swing.JScrollPane expressionPane = new JScrollPane(
				expressionTextArea);

		javax.swing.JLabel expressionLabel = Workbench.getLocalizer()
				.getJLabel("XFLD_EXPRESSION", // NON-NLS-1
						expressionTextArea);

		/* Buttons for Cancel, Ok */
		closeLinkEditorButton = new JButton("Cancel");
		// Both buttons notify the parent listener, which passes the event back to actionPerformed
		// here.
		closeLinkEditorButton.addActionListener(parentComponent);

		okButton = new JButton("Ok");
		okButton.addActionListener(parentComponent);

		
		/* panel containing Expression, ok and cancel */
		JPanel restPanel = new JPanel();

		restPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = LinkEditorConstants.standardSquareInsets;
		c.anchor = GridBagConstraints.LINE_START;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 1;
		restPanel.add(expressionLabel, c);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.gridwidth = 5;
		restPanel.add(expressionPane, c);		
		c.insets = LinkEditorConstants.largeSquareInsets;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		
		// gridx goes from 2 to 3, which places Cancel to the right of Ok on row 2.
		c.gridx++;
		c.gridy = 2;
		c.gridwidth = 1;
		restPanel.add(closeLinkEditorButton, c);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;		
		c.gridx = 1;
		c.gridwidth = 2;
		// Ok spans columns 1 and 2 and is anchored east, so it sits next to Cancel.
		restPanel.add(okButton, c);
		
		/* panel wrapping the expression, ok and cancel panel */
		expressionEditorPanel = new JPanel();
		// Minimum, preferred, maximum and current sizes are all set so that the layout keeps the
		// editor at a fixed height.
		expressionEditorPanel
				.setMinimumSize(LinkEditorConstants.MIN_EXP_EDITOR_SIZE);
		expressionEditorPanel
				.setPreferredSize(LinkEditorConstants.EXP_EDITOR_SIZE);
		expressionEditorPanel
				.setMaximumSize(LinkEditorConstants.EXP_EDITOR_SIZE);
		expressionEditorPanel
				.setSize(LinkEditorConstants.EXP_EDITOR_SIZE);
		expressionEditorPanel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				if (e.getSource() instanceof Component) {
					// Keeps the expression editor from shrinking below the given width and height
					// when it is resized.
					LinkEditorUtilities.ensureMinimumSize(
							(Component) e.getSource(), 200, 175);
				}
			}

		});
		
		expressionEditorPanel.setLayout(new GridBagLayout());
		GridBagConstraints expConstraints = new GridBagConstraints();
		expConstraints.weightx = 0.0;
		expConstraints.weighty = 0.0;
		expConstraints.fill = GridBagConstraints.NONE;
		expConstraints.anchor = GridBagConstraints.LINE_START;
		expConstraints.insets = new Insets(5, 2, 0, 5);
		
		expressionEditorPanel.add(restPanel, expConstraints);
		
		return expressionEditorPanel;
	}
	
	
	/**
	 * This method returns the currently active link table.
	 */
	public LinkTable getCurrentLinkTable() {
		return incomingLinkTable;
	}

	/**
	 * This method returns the currently active tree.
	 */
	public NewLinkTree getCurrentSourceTree() {
		return incomingSourceTree;
	}

	public ButtonGroup getCurrentButtonGroup() {
		return incomingLinkTypesGroup;
	}

	public int getSelectedTabPane() {
		// There is only one tab, so this always returns 0 and setSelectedTabPane ignores its
		// argument.
		return 0;
		
	}

	public void setSelectedTabPane(int selectedTab) {
		
	}

	public JPanel getExpressionEditorPanel() {
		return expressionEditorPanel;
	}

	
	public void fireSelectedObjectChanged(Transaction trx, Step elem) {
	}

	/**
	 * get the text from the expression editor text area
	 */
	public String getExpression() {

		// When the editor is visible, the typed text is returned. Otherwise the reference of the
		// selected tree node is used. Any failure, or no selection, gives an empty string.
		if (getExpressionEditorPanel().isVisible()) {
			if (expressionTextArea == null)
				return "";
			else
				return expressionTextArea.getText();

		} else {
			try {
				
					TokenizedReference targetToken = AppletXMLUtils
							.getTokenForSelectedTreeNode(getCurrentSourceTree());
				
				if (targetToken == null)
					return "";

				return targetToken.getReference();
			} catch (Exception e) {
				return "";
			}
		}
	}

	
	/**
	 * set the text in the expression editor text area
	 */
	public void setExpression(String text) {
			// Calls made before the text area exists are ignored.
			if (expressionTextArea == null)
				return;
			else
				expressionTextArea.setText(text);
	}
	
	/**
	 * The button group is never given any buttons in this class, so these loops do nothing unless
	 * buttons are added elsewhere.
	 */
	public void disableAllLinkTypes() {
		Enumeration elements = getCurrentButtonGroup().getElements();
		while (elements.hasMoreElements()) {
			((JRadioButton) elements.nextElement()).setEnabled(false);
		}
	}

	public void deselectAllLinkTypes() {
		Enumeration elements = getCurrentButtonGroup().getElements();
		while (elements.hasMoreElements()) {
			((JRadioButton) elements.nextElement()).setSelected(false);
		}
	}

	public void enableAllLinkTypes() {
		Enumeration elements = getCurrentButtonGroup().getElements();
		while (elements.hasMoreElements()) {
			((JRadioButton) elements.nextElement()).setEnabled(true);
		}
	}

	/**
	 * After disabling all link types this always returns early, because targetNode is never set.
	 * The source node that is looked up is not used.
	 */
	public void setupLinkTypes() {
		disableAllLinkTypes();
		
		DefaultMutableTreeNode sourceNode = null;
		DefaultMutableTreeNode targetNode = null;
		TokenizedReference targetToken = null;
		try {
			sourceNode = getCurrentSourceTree().getSelectedTreeNode();
		} catch (Exception e) {
			ConsoleLogger.debug("setupLinkTypes: " + e.toString());
		}
		

		if (targetNode == null)
			return;

	}

	public void resetState() {
		setSelectedTabPane(0);
		
		// Setting the selected row to -1 clears the selection in the link table.
		getCurrentLinkTable().setSelectedRow(-1);
	}


	/**
	 * Internal class used to cache the state of the expression editor to retain
	 * end user data between action events
	 */
	private final class ExpressionEditorState {

		/** the current selected tree node */
		public String xPath = "";
		/** the expression text */
		public String expression = "";

	}
	public void actionPerformed(ActionEvent e) {
    	if(e.getSource() == closeLinkEditorButton){
    		
    		// Cancel asks the hosting page to close the window through its closeWindow script
    		// function.
    		JSObject win = JSObject
		      .getWindow((NewLinkEditorApplet) parentComponent);
    		win.eval("closeWindow();");
    	}
    	if(e.getSource() == okButton){
     			
     		// Ok passes the raw expression text, not the tree-based value that getExpression can
     		// return.
     		JSObject win = JSObject
		      .getWindow((NewLinkEditorApplet) parentComponent);
     		// pass the text as an argument so it is not interpreted as script
     		win.call("setHTMLInputText", new Object[] { expressionTextArea.getText() });
     	}
    }
		
	
}
