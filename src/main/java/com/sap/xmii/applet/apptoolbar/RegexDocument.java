package com.sap.xmii.applet.apptoolbar;

import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text document that keeps only text matching a regular expression: an insertion or removal
 * whose result does not match is refused. An empty text is always allowed, so a field can be
 * cleared before typing.
 */
class RegexDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    private Pattern pattern;

    RegexDocument(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        if (text == null) {
            return;
        }
        String current = getText(0, getLength());
        String result = current.substring(0, offset) + text + current.substring(offset);
        if (accepts(result)) {
            super.insertString(offset, text, attributes);
        }
    }

    public void remove(int offset, int length) throws BadLocationException {
        String current = getText(0, getLength());
        String result = current.substring(0, offset) + current.substring(offset + length);
        if (accepts(result)) {
            super.remove(offset, length);
        }
    }

    /**
     * Checks only the final text, so that replacing a selection is not refused for an
     * intermediate state.
     */
    public void replace(int offset, int length, String text, AttributeSet attributes) throws BadLocationException {
        String current = getText(0, getLength());
        String result = current.substring(0, offset) + (text == null ? "" : text) + current.substring(offset + length);
        if (!accepts(result)) {
            return;
        }
        if (length > 0) {
            super.remove(offset, length);
        }
        if (text != null && text.length() > 0) {
            super.insertString(offset, text, attributes);
        }
    }

    private boolean accepts(String text) {
        return text.length() == 0 || pattern.matcher(text).matches();
    }
}
