package com.sap.lhcommon.gui.syntax.misc;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Line arithmetic on the text of an editor.
 */
public class TextUtilities
{
    private TextUtilities()
    {
    }

    /**
     * @return the number of lines of the text
     */
    public static int getLines(JTextComponent editor)
    {
        return editor.getDocument().getDefaultRootElement().getElementCount();
    }

    /**
     * Moves the caret to the start of a line (counted from 1); a number out of range goes to the first or
     * last line.
     */
    public static void gotoLine(JTextComponent editor, int line)
    {
        Element root = editor.getDocument().getDefaultRootElement();
        int index = Math.max(0, Math.min(line - 1, root.getElementCount() - 1));
        editor.setCaretPosition(root.getElement(index).getStartOffset());
        editor.requestFocusInWindow();
    }
}
