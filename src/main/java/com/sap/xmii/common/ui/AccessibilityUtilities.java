/*
 * Walks a Swing component tree depth first and gives each component with an empty accessible
 * description a localized hint, chosen by its type and looked up from the localizer by a fixed
 * key. Menus are read through their menu components, so items inside a JMenu's popup are reached
 * as well.
 */
package com.sap.xmii.common.ui;

import com.sap.lhcommon.util.StringUtil;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.plaf.basic.BasicArrowButton;

public class AccessibilityUtilities {
	
	/**
	 * Descriptions that are already set are kept and only null or empty ones are filled, so a
	 * second call changes only components still left without one. Labels, and types with no branch
	 * below, get no description.
	 */
	public static void setupTutorMessages(CommonLocalizer localizer,
			Container container) {
		Component[] comps = null;
		// a JMenu keeps its items in its popup menu, not as direct children
		if (container instanceof JMenu) {
			comps = ((JMenu) container).getMenuComponents();
		} else {
			comps = container.getComponents();
		}
		if (comps == null) {
			return;
		}
		int n = comps.length;
		for (int i = 0; i < n; i++) {
			Component childComponent = comps[i];
			if (childComponent instanceof JComponent) {
				String desc = ((JComponent) childComponent)
						.getAccessibleContext().getAccessibleDescription();
				if (StringUtil.isNullOrEmpty(desc)) {
					// The first matching type wins; BasicArrowButton is also an AbstractButton and
					// is excluded, so the arrow buttons inside combo boxes and scroll bars get no
					// button hint.
					if (childComponent instanceof AbstractButton
							&& !(childComponent instanceof BasicArrowButton)) {
						((JComponent) childComponent).getAccessibleContext()
								.setAccessibleDescription(
								  localizer.getLabel("XTOL_BUTTON_TUTOR"));
					} else if (childComponent instanceof JMenuItem) {
						((JComponent) childComponent).getAccessibleContext()
								.setAccessibleDescription(
								  localizer.getLabel("XTOL_MENUITEM_TUTOR"));
					} else if (childComponent instanceof JComboBox) {
						((JComponent) childComponent).getAccessibleContext()
								.setAccessibleDescription(
								  localizer.getLabel("XTOL_COMBO_TUTOR"));
					} else if (childComponent instanceof JTextField) {
						((JComponent) childComponent).getAccessibleContext()
								.setAccessibleDescription(
								  localizer.getLabel("XTOL_TEXTFIELD_TUTOR"));
					} else if (childComponent instanceof JTextArea) {
						((JComponent) childComponent).getAccessibleContext()
								.setAccessibleDescription(
								  localizer.getLabel("XTOL_TEXTAREA_TUTOR"));
					} else if (childComponent instanceof JList) {
						((JComponent) childComponent).getAccessibleContext()
								.setAccessibleDescription(
								  localizer.getLabel("XTOL_LIST_TUTOR"));
					} else if (childComponent instanceof JTabbedPane) {
						((JComponent) childComponent).getAccessibleContext()
								.setAccessibleDescription(
								  localizer.getLabel("XTOL_TABPANE_TUTOR"));
					} else if (childComponent instanceof JTree) {
						((JComponent) childComponent).getAccessibleContext()
								.setAccessibleDescription(
								  localizer.getLabel("XTOL_TREE_TUTOR"));
					} else if (childComponent instanceof JTable) {
						((JComponent) childComponent).getAccessibleContext()
								.setAccessibleDescription(
								  localizer.getLabel("XTOL_TABLE_TUTOR"));
					} else if (childComponent instanceof JCheckBox) {
						((JComponent) childComponent).getAccessibleContext()
								.setAccessibleDescription(
								  localizer.getLabel("XTOL_CHECKBOX_TUTOR"));
					} else if(childComponent instanceof JToolBar){
						((JComponent) childComponent).getAccessibleContext()
						.setAccessibleDescription(
						  localizer.getLabel("XTOL_TOOLBAR_TUTOR"));
					}
				}
			}
			// Recurses into every container except JLabel, which covers every Swing component
			// because JComponent extends Container; a JMenu reached here is then read through its
			// menu components, e.g. JMenuBar, then each JMenu, then its JMenuItems.
			if (childComponent instanceof Container && !(childComponent instanceof JLabel) ) {
				setupTutorMessages(localizer, (Container) childComponent);
			}
		}
	}

}
