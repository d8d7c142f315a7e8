/*
 * Renders multi-line table cells, adding the same one-letter alignment codes as the header
 * renderers and a tooltip that repeats the cell text.
 */
package com.sap.xmii.applet.grid.renderers;

import com.sap.lhcommon.gui.table.TableMultiLineCellRenderer;
import com.sap.lhcommon.util.StringUtil;

import javax.swing.SwingConstants;

public class MultiLineRenderer extends TableMultiLineCellRenderer implements Alignable {
	protected int getDefaultHorizontalAlignment() {
		return SwingConstants.LEFT;
	}

	public void resetAlignment() {
		setHorizontalAlignment(getDefaultHorizontalAlignment());
	}

	public void setAlignment(int align) {
		setHorizontalAlignment(align);
	}

	/**
	 * R maps to TRAILING and L to LEADING, as in the other renderers in this package.
	 */
	public void setAlignment(String align) {
		if (align == null)
			return;
		else if (align.equalsIgnoreCase("R"))
			setHorizontalAlignment(SwingConstants.TRAILING);
		else if (align.equalsIgnoreCase("C"))
			setHorizontalAlignment(SwingConstants.CENTER);
		else if (align.equalsIgnoreCase("L"))
			setHorizontalAlignment(SwingConstants.LEADING);

	}

	public void setValue(Object value) {

		// Null shows as "---"; other values are trimmed before display.
		String tt = null;
		if (value != null)
			tt = value.toString().trim();
		else
			tt = "---";

		super.setValue(tt);

		boolean hasFormatting = false;
		// A 120-character value still displays unchanged in the cell, but its tooltip text is
		// passed through StringUtil.enableMultiline and shown inside HTML PRE so its line breaks
		// hold.
		if (tt.length() > 80) {
			tt = StringUtil.enableMultiline(tt, "\r\n", 80, 100);
			hasFormatting = true;
		}

		if (hasFormatting) {
			setToolTipText("<HTML><PRE>" + tt + "</PRE></HTML>");
		} else {
			setToolTipText(tt);
		}
	}
	
}
