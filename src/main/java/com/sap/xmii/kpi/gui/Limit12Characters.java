package com.sap.xmii.kpi.gui;

import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Filters a custom table name field: the input is upper-cased (with the English locale) and an
 * edit that would make the text longer than 12 characters is dropped whole.
 */
public class Limit12Characters extends DocumentFilter {

	private static final int MAX_LENGTH = 12;

	@Override
	public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
		if (fb.getDocument().getLength() + string.length() > MAX_LENGTH) {
			return;
		}
		fb.insertString(offset, string.toUpperCase(Locale.ENGLISH), attr);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		if (text != null && fb.getDocument().getLength() - length + text.length() > MAX_LENGTH) {
			return;
		}
		fb.replace(offset, length, text == null ? null : text.toUpperCase(Locale.ENGLISH), attrs);
	}
}
