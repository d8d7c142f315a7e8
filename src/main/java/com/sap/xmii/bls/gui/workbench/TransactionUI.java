/*
 * Builds the editor view for an open transaction: a panel with a debug toolbar on top and, in the
 * center, either the graphical layout editor or, in accessibility mode, a fully expanded tree of
 * the transaction. The layout editor is wired to the file as its transaction, object model and
 * change listener, and accepts drag-and-drop. Ctrl+F7, F8 and F9 trigger the toolbar's restart,
 * continue and step actions from anywhere in the window. Debug mode only toggles toolbar
 * visibility, so the key bindings are registered whether or not it is on.
 */
package com.sap.xmii.bls.gui.workbench;

import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FastScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.core.TransactionInfo;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.transaction.GenericLayoutControl;
import com.sap.xmii.xacute.editors.transaction.acctree.AccTransactionTree;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class TransactionUI {
	/**
	 * Set to whichever of the layout editor or the tree is shown.
	 */
	private JComponent focusable = null;
	private JComponent display = null;
	private BLSDebugToolBar toolbar = null;
	
	@SuppressWarnings("unused")
	public TransactionUI(TransactionInfo file, boolean debugMode, boolean accessiblityMode) {
		Transaction transaction = file.getTransaction(); 
		
		toolbar = new BLSDebugToolBar(file);
		JPanel displayPanel = new JPanel(new BorderLayout());	
		displayPanel.add(toolbar, BorderLayout.PAGE_START);
		
		if(!accessiblityMode) {
			GenericLayoutControl ctlLayout = new GenericLayoutControl(transaction.getReadonly());
			ctlLayout.setTransaction(file);
			
			ctlLayout.SetComponentCatalog(ComponentCatalogManager.getRemoteInstance());
			ctlLayout.setChangeListener(file);
			ctlLayout.SetStatusBar(WorkbenchFrame.getStatusBar());
			
			// Drag-n-Drop
			DropTarget dropTarget = new DropTarget(ctlLayout, DnDConstants.ACTION_COPY_OR_MOVE, ctlLayout);
			
			
			JScrollPane scroller = new FastScrollPane(ctlLayout);
			
			// Preferred width of 600 and the frame's height as it is at construction time.
			scroller.setPreferredSize(new Dimension(600, WorkbenchFrame.getInstance().getHeight()));
			
			ctlLayout.setScroller(scroller);
			ctlLayout.SetObjectModel(file.getModel());
			
			displayPanel.add(scroller, BorderLayout.CENTER);
			focusable = ctlLayout;
		} else {
			AccTransactionTree tree = new AccTransactionTree(transaction, file.getModel());
	
			tree.setVisible(true);
			tree.expandAll();
	
			displayPanel.add(new FastScrollPane(tree), BorderLayout.CENTER);

			focusable = tree;
		}
		
		// Register shortcuts for toolbar into display panel
		displayPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control F7"), "restart");
		displayPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control F8"), "continue");
		displayPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control F9"), "step");
		
		displayPanel.getActionMap().put("restart", toolbar.getRestartAction());
		displayPanel.getActionMap().put("continue", toolbar.getContinueAction());
		displayPanel.getActionMap().put("step", toolbar.getStepAction());

		display = displayPanel;
		
		// Applied last, since it needs the toolbar created above.
		setDebugMode(debugMode);
	}
	
	public JComponent getFocusableComponent() {
		return focusable;
	}
	
	public JComponent getDisplayPanel() {
		return display;
	}

	public void setDebugMode(boolean debugMode) {
		toolbar.setVisible(debugMode);
	}
	
	public BLSDebugToolBar getToolbar() {
		return toolbar;
	}
}
