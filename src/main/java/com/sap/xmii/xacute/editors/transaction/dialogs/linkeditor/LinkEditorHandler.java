package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.Window;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * The LinkEditorHandler is responsible for creating and managing instances of the link editor dialog.
 */
public class LinkEditorHandler {
	/**
	 * Stores instances of LinkEditorDialog per parent window so that each window has its own link editor.
	 */
	private static Hashtable linkEditorInstances;

	/**
	 * @param parentWindow
	 * @param trans
	 * @param selectedAction
	 */
	public static LinkEditorDialog getInstance2(Window parentWindow, Transaction trans, Step selectedAction) {
		// The map is created lazily; there is no synchronization, so calls must come from one
		// thread.
		if (linkEditorInstances == null) {
			linkEditorInstances = new Hashtable();
		}
		// Key is the parent window, so each window reuses one dialog. A null parent throws from
		// Hashtable.get.
		LinkEditorDialog linkEditor = (LinkEditorDialog) linkEditorInstances.get(parentWindow);

		if (linkEditor == null) { // No LinkEditor exists for the window
			if (parentWindow instanceof JDialog) {
				linkEditor = new LinkEditorDialog((JDialog) parentWindow, trans, selectedAction);
			} else {
				// A parent that is neither JDialog nor JFrame gets a null owner but is still used
				// as the key.
				linkEditor = new LinkEditorDialog(parentWindow instanceof JFrame ? (JFrame) parentWindow : null, trans,
						selectedAction);
			}
			linkEditor.setParentWindow(parentWindow);
			linkEditorInstances.put(parentWindow, linkEditor);
		} else { // Retrieve the LinkEditor for the window, set context for frame
			// A reused dialog only gets a new context; its size and other state are kept.
			linkEditor.getLinkEditor().setContext(trans, selectedAction);
		}

		linkEditor.setLocation(ActionUtilities.getCenteringPoint(linkEditor.getSize()));
		linkEditor.validate();
		linkEditor.show();
		return linkEditor;
	}

	/**
	 * Method updateContext. If current LinkEditor is visible updates its context.
	 * 
	 * @param trans
	 * @param step
	 */
	public static void updateContext(Transaction trans, Step step) {
		if (linkEditorInstances == null) {
			return;
		}
		Enumeration e = linkEditorInstances.elements();
		LinkEditorPanel frame;

		while (e.hasMoreElements()) {
			frame = ((LinkEditorDialog) e.nextElement()).getLinkEditor();
			// Matches by identity, so only editors opened on this exact Transaction object are
			// updated.
			if (frame.getTransaction() == trans) {
				if (frame.isVisible()) {
					try {
						// One failing editor is logged and the remaining editors are still
						// updated.
						frame.setContext(trans, step);
					} catch (Exception ex) {
						ConsoleLogger.error(ex);
					}
				}
			}
		}
	}
}
