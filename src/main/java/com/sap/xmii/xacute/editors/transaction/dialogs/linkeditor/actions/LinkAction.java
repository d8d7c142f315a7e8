package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions;

import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.LinkEditorPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Base for link editor buttons; holds the panel they act on.
 */
public class LinkAction extends AbstractAction {
	/**
	 * Reference to the link editor panel
	 */
	protected LinkEditorPanel linkEditorPanel;

	/**
	 * Constructor stores the link editor panel.
	 * 
	 * @param linkEditorPanel
	 */
	public LinkAction(LinkEditorPanel linkEditorPanel) {
		this.linkEditorPanel = linkEditorPanel;
	}

	/**
	 * Does nothing here; each subclass overrides it.
	 */
	public void actionPerformed(ActionEvent e) {
		// subclasses provide the behaviour
	}
}
