package com.sap.lhcommon.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * An error message box with the details of the error (a list of problems, a stack trace) below the
 * message in a scrolling text area.
 */
public class ExceptionDialog
{
    private ExceptionDialog()
    {
    }

    /**
     * Shows the dialog and returns when the user closes it.
     */
    public static void showExceptionDialog(String title, String message, String details)
    {
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.add(new JLabel(message), BorderLayout.NORTH);
        JTextArea text = new JTextArea(details);
        text.setEditable(false);
        text.setCaretPosition(0);
        JScrollPane scroll = new JScrollPane(text);
        scroll.setPreferredSize(new Dimension(450, 200));
        panel.add(scroll, BorderLayout.CENTER);
        JOptionPane.showMessageDialog(null, panel, title, JOptionPane.ERROR_MESSAGE);
    }
}
