/*
 * Shows a modal dialog where the user picks a link to an XML-typed property from a tree, and puts
 * the chosen reference in a text field. The caller reads the outcome through wasOKPressed and
 * getSelectedProperty once the dialog closes. The constructors run createDialog, which builds the
 * components and then hands them to setAction. setAction fills the tree inside a ThreadCreator's
 * construct method, and its finished method reloads the tree and preselects any starting text.
 * Selecting a tree node, or a timed double-click, writes that node's link into the field unless
 * the transaction is read-only.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.exceptions.NoLinkException;
import com.sap.xmii.common.exceptions.NoSelectedPathException;
import com.sap.xmii.common.ui.dialogs.OKCancelButtonPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTree;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.TransactionTreeModel;
import com.sap.xmii.xacute.editors.transaction.utils.BrowserUtilities;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class XmlObjectDialog extends WorkbenchDialog implements ActionListener, TreeSelectionListener {
	
	/**
	 * Time in milliseconds of the last click that counted as a first click, or 0 right after a
	 * double click was detected; only the tree's mouse handler reads and writes it.
	 */
	public long firstClickTime = 0;
	private LinkTree xmlObjectTree;
    private JTextField selectedPropertyField;
    /**
     * Set true by OK or by an accepted double click, and false by Cancel; it stays false if the
     * dialog is closed any other way.
     */
    private boolean bWasOKPressed;
    private Transaction transaction;
    private Step step;
    private Object actionObject;
    private OKCancelButtonPanel okPanel;
    /**
     * Copied from the transaction; when true, neither selection nor double click writes a link
     * into the field, and a double click never closes the dialog.
     */
    private boolean isReadOnly = false;
	
	/**
	 * Builds no components, so selectedPropertyField stays null and getSelectedProperty returns
	 * "".
	 */
	public XmlObjectDialog(){}
	
	// owner dialog
    public XmlObjectDialog(Dialog parent, Object obj, Transaction trans, Step step, String text) {
        super(parent);
        // Set before createDialog so the listeners registered there already see the flag.
        isReadOnly = trans.getReadonly();
        setModal(true);
        this.transaction = trans;
        this.step = step;
        createDialog(obj, trans, step, text);
    }
    
	// owner frame
	public XmlObjectDialog(Frame parent, Object obj, Transaction trans, Step step, String text) {
		super(parent);
		isReadOnly = trans.getReadonly();
		setModal(true);
		this.transaction = trans;
		this.step = step;
		createDialog(obj, trans, step, text);
	}

	/**
	 * The order matters: setAction's worker uses xmlObjectTree and selectedPropertyField, so
	 * createLayoutObjects must run first. Layout comes after. Any exception is shown in an error
	 * dialog and the remaining steps are skipped.
	 */
	protected void createDialog(Object parentObject, Transaction trans, Step step, String text) {
		try {
			createLayoutObjects();
			setAction(parentObject, trans, step, text);
			prepareDialog();
			layoutMainPanel();
			setLocationRelativeTo(getParent());
			requestFocusInWindow();
            setModal(true);
		}
		catch (Exception e) {
			WorkbenchOptionPane.showErrorDialog(this,e);
		}
	}

	public void prepareDialog() {
		setSize(600,600);
		setResizable(true);
		setTitle(localizer.getLabel("XTIT_XML_OBJECT_SELECT"));
	}
     
	// gets called before action object and transaction are retrieved
	public void createLayoutObjects() {
		selectedPropertyField = new WorkbenchTextField(20);
		xmlObjectTree = new LinkTree(new TransactionTreeModel());
		xmlObjectTree.setType(LinkTree.LINKTREETYPE_SOURCE);
		xmlObjectTree.addTreeSelectionListener(this);
		
		// Handles double clicks on the tree as a shortcut for choosing a node and pressing OK.
		xmlObjectTree.addMouseListener(
			    new MouseAdapter()
				{   
					@Override
					public void mouseClicked(MouseEvent e)
					{	
						// For example, clicks at 1000 and 1250 ms give an interval of 250, which
						// is under 300, so it is a double click and the stored time resets to 0. A
						// third click then measures from 0, so the interval is large and a new
						// pair begins.
						long clickTime = System.currentTimeMillis();
						long clickInterval = clickTime - firstClickTime;
						boolean isDoubleClick = false;
						if(clickInterval < 300){
							isDoubleClick = true;
							firstClickTime = 0L;
						}
						else{
							isDoubleClick = false;
							firstClickTime = clickTime;
						}
						repaint();
						// The Swing click count, the left button and the handler's own 300 ms
						// timing must all agree.
						if(e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 && isDoubleClick){
							String link;
							try {
								link = BrowserUtilities.getDynamicLinkForSelectedTreeNode(xmlObjectTree);
								// If the link is null or the transaction is read-only, the dialog
								// stays open and the OK flag is unchanged.
								if (link != null && !isReadOnly){
									selectedPropertyField.setText(link);
						            bWasOKPressed = true;
						            dispose();
								}
							}  catch (NoSelectedPathException e1) {
								// Selection and link failures are only logged here, not shown to
								// the user.
								ConsoleLogger.error(e1);
							} catch (NoLinkException e1) {
								ConsoleLogger.error(e1);
							}
						}
					}
				});
		
		// The button panel gets this dialog as its listener, so its buttons reach actionPerformed.
		okPanel = new OKCancelButtonPanel(this, localizer);
	}
	
	public void layoutMainPanel() {
		// Main panel
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// tree
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridwidth = 2;
		c.gridy = 0;
		c.weightx = 1.0; c.weighty = 1.0; c.fill = GridBagConstraints.BOTH;
		mainPanel.add(new WorkbenchScrollPane(xmlObjectTree), c);
		
		// selected property
		c.gridwidth = 1;
		c.gridy++;
		c.gridx = 0;
		// The label and the field share width in a 0.1 to 0.9 ratio and do not grow vertically.
		c.weightx = 0.1; c.weighty = 0.0; c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(localizer.getJLabel("XFLD_SELECTED_PROP", selectedPropertyField), c);
		c.gridx = 1;
		c.weightx = 0.9; c.weighty = 0.0; c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(selectedPropertyField, c);
		
		// dialog
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		
		// main panel
		d.gridy = 0;
		// The main panel gets 0.8 of the spare height and the button row 0.2; the buttons stay
		// right-aligned at their natural size.
		d.weightx = 1.0; d.weighty = 0.8; d.fill = GridBagConstraints.BOTH;
		getContentPane().add(mainPanel, d);
		
		// OK, cancel, help buttons
		d.insets = new Insets(5, 5, 5, 5);
		d.gridy += 1;
		d.weightx = 1.0; d.weighty = 0.2; d.anchor = GridBagConstraints.LINE_END; d.fill = GridBagConstraints.NONE;
		getContentPane().add(okPanel, d);
		
		// add default button: hitting "Enter" will emulate the OK button
		getRootPane().setDefaultButton(okPanel.getOKButton());
	}    

	/**
	 * Dispatches on the event ID, not on the event source. For any exception, only its message
	 * reaches the error dialog.
	 */
	public void actionPerformed(ActionEvent e) {
        try {
        	
            if (e.getID() == OKCancelButtonPanel.CANCEL_ID) {
    			bWasOKPressed = false;
    			this.dispose();
            }
            else if (e.getID() == OKCancelButtonPanel.OK_ID) {
    			bWasOKPressed = true;
    			this.dispose();
            }
            else if (e.getID() == OKCancelButtonPanel.HELP_ID) {
            	HelpServiceUtils.callHelpService(WorkbenchFrame.getServiceConnection(), "wb_xmlobjectdialog");            	
			}
        }
        catch (Exception e1) {
        	WorkbenchOptionPane.showErrorDialog(this, e1.getMessage());
        }
    }
	
	public boolean wasOKPressed() {
		return bWasOKPressed;
	}
	
    /**
     * Stores the arguments, then fills the tree in construct: it loads shared memory and installs
     * a fresh model refreshed from the transaction. It limits properties to XMLDataType, adds
     * Globals, the transaction context, local and memory nodes as top nodes, and finally the nodes
     * for this step. Exceptions are returned as construct's result rather than thrown.
     */
    public void setAction(final Object obj, final Transaction transaction, final Step step, final String text) {
        this.actionObject = obj;
        this.transaction = transaction;
        this.step = step;
        ThreadCreator worker = new ThreadCreator() {
            public Object construct() {
                try {

	                TransactionUtilities.loadSharedMemory(transaction);
	                
	                xmlObjectTree.setModel(new TransactionTreeModel());
	                
	            	xmlObjectTree.getLinkModel().refreshTreeModel(transaction, 1);
	                // parameter
	            	xmlObjectTree.getLinkModel().setPropertyLimitType(XMLDataType.class);
	            	xmlObjectTree.getLinkModel().addTopNode(Globals.getInstance());
	            	
	            	xmlObjectTree.getLinkModel().addTopNode(transaction.getContext());
	            	xmlObjectTree.getLinkModel().addTopNode(transaction.getLocal());
	            	
	                // memory
	                WorkbenchUtils.addMemoryNodes(transaction, xmlObjectTree.getLinkModel());
	                
	                xmlObjectTree.getLinkModel().createTreeForAction(transaction, step, false);
	   
                    return null;
                }
                catch (Exception ex) {
                    return ex;
                }
            }

            // Reloads the model even when construct failed. If there was no failure and starting
            // text was given, finished shows that text and selects the node found from its tree
            // path.
            public void finished() {
            	xmlObjectTree.getLinkModel().reload();
                Object ret = get();
                if(ret != null && ret instanceof Exception){
                	WorkbenchOptionPane.showErrorDialog(XmlObjectDialog.this, (Exception) ret);
                }
                else {
                	if (text != null) {
                		selectedPropertyField.setText(text);
                		
                		TokenizedReference textToken = new TokenizedReference(text);
            			
            			TreePath sourceTreePath =  xmlObjectTree.findByName(xmlObjectTree, textToken.getTreePath());
            			
            			// This selection fires valueChanged, which can replace the field text with
            			// the selected node's own link.
            			xmlObjectTree.setSelectionPath(sourceTreePath);
            		}
                }
            }
        };
        worker.start();
    
    }
	 
	/**
	 * Runs for user and programmatic selections alike, including the one finished makes.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		String link;
		try {
			link = BrowserUtilities.getDynamicLinkForSelectedTreeNode((LinkTree) e.getSource());
			if (link != null && !isReadOnly)
				selectedPropertyField.setText(link);
		}
		
		// Dead links are skipped silently
		catch (NoSelectedPathException e1) {}
		catch (NoLinkException e1) {}
		
		catch (Exception ex) {
			// Only failures other than a missing path or a missing link reach the user as an error
			// dialog.
			WorkbenchOptionPane.showErrorDialog(this, ex);
		}
	}
	/**
	 * Returns whatever is in the field, whether the user typed it or a selection filled it in.
	 */
	public String getSelectedProperty() {
		if(selectedPropertyField == null)
			return "";
		return selectedPropertyField.getText();
	}
	
	public Object getActionObject() {
		return actionObject;
	}
	
	public void setActionObject(Object object) {
		this.actionObject = object;
	}


	/**
	 * @return the okPanel
	 */
	public OKCancelButtonPanel getOkPanel() {
		return okPanel;
	}

	/**
	 * @return the selectedPropertyField
	 */
	public JTextField getSelectedPropertyField() {
		return selectedPropertyField;
	}

	/**
	 * @return the step
	 */
	public Step getStep() {
		return step;
	}

	/**
	 * @return the transaction
	 */
	public Transaction getTransaction() {
		return transaction;
	}

	/**
	 * @return the xmlObjectTree
	 */
	public LinkTree getXmlObjectTree() {
		return xmlObjectTree;
	}
	
	
}
