package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor;

import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * The LinkEditorDialog is a stand-in launcher for the link editor.
 */
public class LinkEditorDialog extends WorkbenchDialog implements ActionListener {
	// Default parent
	private Window parentWindow;

	/**
	 * Instance of the link editor panel
	 */
	private LinkEditorPanel linkEditorPanel;

	/**
	 * Constructor for LinkEditorDialog.
	 * 
	 * @param parent
	 * @param trans
	 * @param selectedAction
	 */
	public LinkEditorDialog(JDialog parent, Transaction trans, Step selectedAction) {
		// Both constructors share initialize so that JDialog and JFrame parents build an identical
		// dialog.
		super(parent);
		initialize(trans, selectedAction);
	}

	/**
	 * Constructor for LinkEditorDialog.
	 * 
	 * @param parent
	 * @param trans
	 * @param selectedAction
	 */
	public LinkEditorDialog(JFrame parent, Transaction trans, Step selectedAction) {
		super(parent);
		initialize(trans, selectedAction);
	}

	/**
	 * Initialize.
	 * 
	 * @param trans
	 * @param selectedAction
	 */
	public void initialize(Transaction trans, Step selectedAction) {

		this.setModal(true);
		this.setTitle(localizer.getLabel("XTIT_LINK_EDITOR"));

		this.setSize(800, 630);

		this.setResizable(true);

		// Closing disposes rather than hides; LinkEditorHandler still holds the instance and shows
		// it again later.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// Create the panel here
		linkEditorPanel = new LinkEditorPanel(this, trans, selectedAction);
		linkEditorPanel.setSize(700, 500);
		linkEditorPanel.setVisible(true);
		// The context is set once more after construction, even though the constructor got the
		// same transaction and step.
		linkEditorPanel.setContext(trans, selectedAction);

		getContentPane().setLayout(new GridBagLayout());
		getContentPane().add(linkEditorPanel, ActionUtilities.getAllSpace());

		// key stroke for ESCAPE cancels dialog
		linkEditorPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				"escape");
		// Escape is bound WHEN_IN_FOCUSED_WINDOW so it works from any child component, and
		// disposes like the window close button.
		linkEditorPanel.getActionMap().put("escape", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		getAccessibleContext().setAccessibleName(localizer.getLabel("XTIT_LINK_EDITOR"));
		getAccessibleContext().setAccessibleDescription("Setup Links Between Actions");
	}

	/**
	 * Returns the parentWindow.
	 * 
	 * @return Window
	 */
	public Window getParentWindow() {
		// Set by LinkEditorHandler after construction; null until then.
		return parentWindow;
	}

	/**
	 * Sets the parentWindow.
	 * 
	 * @param parentWindow
	 *            The parentWindow to set
	 */
	public void setParentWindow(Window parentWindow) {
		this.parentWindow = parentWindow;
	}

	/**
	 * Return a reference to LinkEditorPanel.
	 */
	public LinkEditorPanel getLinkEditor() {
		return linkEditorPanel;
	}

	public void actionPerformed(ActionEvent e) {
		// closing is the only action of this dialog
		dispose();
	}

}
