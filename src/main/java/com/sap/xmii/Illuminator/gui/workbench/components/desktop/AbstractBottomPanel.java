/*
 * Base panel for the central display's bottom tab area, holding a title, a shareable mode, display
 * and removable flags and an icon. When the panel is removable, getActions offers two localized
 * actions: one removes the tab under a stored point, the other removes every bottom tab. Both work
 * through the CentralDisplay singleton. activate sets up mnemonics through the Workbench localizer
 * and deactivate clears them, so the two calls are meant to pair.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.common.ui.MnemonicUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AbstractBottomPanel extends JPanel implements IBottomPanel {
	private int shareable = UNSHARED;

	private String title = "No Title";
	private boolean display = false;
	private boolean removable = false;

	/**
	 * Both actions are built with each panel, and their constructors read labels from Workbench's
	 * localizer, so the localizer must be ready before any subclass is created.
	 */
	private Action removeAction = new RemoveAction();
	private Action removeAllAction = new RemoveAllAction();
	
	public void close() {
	}

	public Action[] getActions() {
		// A panel that is not removable returns null rather than an empty array, so callers must
		// check for null.
		if (removable)
			return new Action[] { removeAction, removeAllAction };
		else
			return null;
	}

	public void activate() {
		MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), this);
	}

	public void deactivate() {
		MnemonicUtils.clearMnemonics(this);
	}

	public int getShareable() {
		return shareable;
	}

	public void setShareable(int shareable) {
		this.shareable = shareable;
	}

	/**
	 * Maps true to SHARED and false to UNSHARED.
	 */
	public void setShareable(boolean val) {
		if (val)
			shareable = SHARED;
		else
			shareable = UNSHARED;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		// The component name is kept equal to the title.
		this.setName(title);
	}

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	public boolean isRemovable() {
		return removable;
	}

	public void setRemovable(boolean val) {
		removable = val;
	}

	public void setTargetComponent(JComponent comp) {
		// do nothing
	}

	public void setTargetFile(IFileInfo file) {
		// do nothing
	}

	private class RemoveAction extends AbstractAction {
		public RemoveAction() {
			this.putValue(Action.NAME, Workbench.getLocalizer().getLabel("XTOL_REMOVE"));
		}

		public void actionPerformed(ActionEvent e) {
			// The x and y coordinates must be stored as Integer values on the action before it
			// fires; if either is missing, unboxing throws NullPointerException.
			int x = ((Integer) getValue("x")).intValue();
			int y = ((Integer) getValue("y")).intValue();

			int idx = CentralDisplay.getInstance().indexAtLocation(x, y);
			CentralDisplay.getInstance().removeBottomPanel(idx);
		}
	}

	private class RemoveAllAction extends AbstractAction {
		public RemoveAllAction() {
			this.putValue(Action.NAME, Workbench.getLocalizer().getLabel("XTOL_REMOVE_ALL"));
		}

		public void actionPerformed(ActionEvent e) {
			// Indices run from last to first so that each removal leaves the lower indices in
			// place; with three tabs it removes 2, 1, then 0.
			for (int i = CentralDisplay.getInstance().getBottomTabCount() - 1, n = -1; i > n; i--) {
				CentralDisplay.getInstance().removeBottomPanel(i);
			}
			CentralDisplay.getInstance().closePane();
		}
	}

	// --------- TOOLTIP HANDLING -----------------------
	public void setToolTipText(String tip) {
		super.setToolTipText(tip);
	}

	public String getToolTipText() {
		String tip = super.getToolTipText();
		// An unset or empty tooltip falls back to the title.
		if (StringUtil.isEmpty(tip))
			tip = getTitle();
		return tip;
	}
	
	private Icon icon = null; 
	public Icon getIcon() {
		return icon;
	}
	public void setIcon(Icon icon) {
		this.icon = icon;
	}
	
	public int getPreferredSnapToHeight() {
		return 0;
	}
}
