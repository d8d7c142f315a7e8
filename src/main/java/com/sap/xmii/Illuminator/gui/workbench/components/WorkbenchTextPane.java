/*
 * A text pane whose caret is wrapped in StayHighlightedCaret. It opens a shared context menu on
 * right-click and takes its text actions from WorkbenchTransferHandler.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTransferHandler;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.TextContextMenu;
import com.sap.xmii.xacute.editors.shared.components.StayHighlightedCaret;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTextPane;

public class WorkbenchTextPane extends JTextPane {

	public WorkbenchTextPane() {
		init();
	}

	/**
	 * Built on the first popup request and then reused; each show points it at the clicked
	 * component again.
	 */
	private TextContextMenu menu = null;

	/**
	 * The row and column counts are ignored.
	 */
	public WorkbenchTextPane(int rows, int cols) {
		init();
	}

	private void init() {
		setCaret(new StayHighlightedCaret(getCaret()));
		addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {
				// The popup trigger is checked only on mouse release.
				if (e.isPopupTrigger()) {
					Component comp = (Component) e.getSource();
					if (menu == null) {
						menu = new TextContextMenu(WorkbenchTextPane.this);
					}
					menu.setTextComponent(e.getSource());
					menu.show(comp, e.getX(), e.getY());
				}

			}
		});
		WorkbenchTransferHandler.assignTextActions(this);
	}
}
