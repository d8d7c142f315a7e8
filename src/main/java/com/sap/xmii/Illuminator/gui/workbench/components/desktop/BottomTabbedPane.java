/*
 * Tabbed pane for bottom panels that shows a context menu when a tab header is right-clicked.
 * TabMouseListener checks both press and release for the popup trigger and finds the tab under the
 * pointer. It passes that tab's component to BottomPopupMenu, which rebuilds its items on every
 * show. The items are the panel's own actions plus a Hide Panel item that closes the pane through
 * CentralDisplay.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.GenericPopupMenu;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;

public class BottomTabbedPane extends JTabbedPane {
	private BottomPopupMenu menu = null;

	public BottomTabbedPane() {
		super();
		menu = new BottomPopupMenu();
		menu.preparePopupMenu(this);
		this.addMouseListener(new TabMouseListener());
		// Zero minimum, preferred and current sizes let a surrounding layout shrink the pane to
		// nothing.
		setMinimumSize(new Dimension(0,0));
		setPreferredSize(new Dimension(0,0));
		setSize(new Dimension(0,0));		
	}

	/**
	 * Adds a lookup by name alongside the index-based getComponent: a linear scan that returns the
	 * first child whose name matches, or null.
	 */
	public Component getComponent(String componentName) {
		Component comps[] = this.getComponents();
		int n = comps.length;

		for (int i = 0; i < n; i++) {
			if (comps[i] != null) {
				if (comps[i].getName().equals(componentName))
					return comps[i];
			}
		}
		return null;
	}

	public boolean contains(Component comp) {
		Component comps[] = this.getComponents();
		int n = comps.length;

		for (int i = 0; i < n; i++) {
			if (comps[i].equals(comp))
				return true;
		}
		return false;
	}

	private class BottomPopupMenu extends GenericPopupMenu {
		HidePanelAction hidePanelAction = new HidePanelAction();
		
		public void show(Component invoker, int x, int y, Object obj) {
			// Items from the previous show are cleared first, since each tab can contribute
			// different actions.
			removeAll();

			if (obj instanceof IBottomPanel) {
				IBottomPanel panel = (IBottomPanel) obj;

				Action[] actions = panel.getActions();
				if ((actions != null) && (actions.length > 0)) {
					int n = actions.length;

					for (int i = 0; i < n; i++) {
						// The click point reaches the actions as the properties "x" and "y";
						// RemoveAction uses them to find the tab.
						actions[i].putValue("x", x);
						actions[i].putValue("y", y);
						add(new JMenuItem(actions[i]));
					}

					// The separator is added only when the panel contributed actions, so otherwise
					// Hide Panel appears alone.
					add(new JSeparator());
				}
			}
			
			add(new JMenuItem(hidePanelAction));

			super.show(invoker, x, y);
		}
	}
	
	private class HidePanelAction extends AbstractAction {
		public HidePanelAction() {
			this.putValue(Action.NAME, Workbench.getLocalizer().getLabel("XMIT_HIDE_PANEL"));
		}
		
		public void actionPerformed(ActionEvent e ) {
			CentralDisplay.getInstance().closePane();
		}
	}

	private class TabMouseListener
		implements MouseListener
	{
	
		public TabMouseListener() {}
		
		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mousePressed(MouseEvent ev) {
			// Press and release both call the controller, because isPopupTrigger is true on press
			// on some platforms and on release on others.
			mouseController(ev);
		}

		public void mouseReleased(MouseEvent ev) {
			mouseController(ev);
		}

		private void mouseController(MouseEvent e) {
			Component comp = getComponentAt(e.getX(), e.getY());
			if (e.isPopupTrigger()) {
				// getComponentAt returns the pane itself or null for points on a tab header.
				// Clicks inside a panel's content return that panel and are ignored.
				if (comp == null || comp instanceof BottomTabbedPane) {
					int targetIdx = indexAtLocation(e.getX(), e.getY());
					if (targetIdx >= 0) {
						comp = getComponentAt(targetIdx);
						menu.show(e.getComponent(), e.getX(), e.getY(), comp);
					}
				}
			}
		}
	}

	/**
	 * Returns null instead of throwing for an index outside 0 to getTabCount()-1.
	 */
	public String getTitleAt(int index) {
		if(index > -1 && index < getTabCount()) {
		 	return super.getTitleAt(index);
		 }
		 return null;
	}
}
