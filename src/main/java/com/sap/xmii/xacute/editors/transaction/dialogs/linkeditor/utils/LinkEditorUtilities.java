package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.utils;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Helpers for the link editor panels.
 */
public class LinkEditorUtilities {
	/**
	 * Grows the component back to the given width and height when it was made smaller; called
	 * from resize listeners. A dimension already large enough is left as it is.
	 */
	public static void ensureMinimumSize(Component component, int minWidth, int minHeight) {
		if (component == null) {
			return;
		}
		Dimension size = component.getSize();
		if (size.width < minWidth || size.height < minHeight) {
			component.setSize(Math.max(size.width, minWidth), Math.max(size.height, minHeight));
		}
	}
}
