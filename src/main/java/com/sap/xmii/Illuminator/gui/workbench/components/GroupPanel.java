package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.common.ui.focus.FocusPolicyManager;
import com.sap.xmii.common.ui.focus.IGroupContainer;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * GroupPanel is a {@link JPanel} implementation which is a {@link IGroupContainer}.
 */
public class GroupPanel extends JPanel implements IGroupContainer{

	public GroupPanel() {
		super();
	}

	public GroupPanel(LayoutManager layout) {
		super(layout);
	}

	/**
	 * Widget should not mind components on same level while traversing
	 */
	public boolean shouldMindComponentsOnSameLevel() {
		// Returning false tells the focus policy to ignore siblings on the same level during
		// traversal.
		return false;
	}

	/**
	 * Focus requests are always enabled in accessibility mode
	 */
	public boolean isRequestFocusEnabled() {
		if(FocusPolicyManager.isAccessibleMode()){
			return true;
		}
		return super.isRequestFocusEnabled();
	}

	/**
	 * Focus traversal is enabled always in accessibility mode
	 * while it is enabled in other modes only when it is having keyboard focus.
	 */
	public boolean getFocusTraversalKeysEnabled() {
		// Outside accessible mode, traversal keys work only while this panel itself holds focus.
		boolean retVal = isFocusOwner();
		if(FocusPolicyManager.isAccessibleMode()){
			return true;
		}
		return retVal;
	}

	/**
	 * Will be focusable in accessibility mode so that the components
	 * in this widget are traversed by keyboard
	 */
	public boolean isFocusable() {
		if(FocusPolicyManager.isAccessibleMode()){
			return true;
		}
		return super.isFocusable();
	}

	/**
	 * Always focus traversable in accessibility mode
	 */
	public boolean isFocusTraversable() {
		if(FocusPolicyManager.isAccessibleMode()){
			return true;
		}
		return super.isFocusTraversable();
	}
}
