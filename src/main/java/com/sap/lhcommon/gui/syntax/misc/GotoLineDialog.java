package com.sap.lhcommon.gui.syntax.misc;

import com.sap.lhcommon.localization.MessageCatalog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Asks for the number of a line to go to. After the dialog closes, {@link #getText()} holds what the user
 * typed, or null when the dialog was cancelled.
 */
public class GotoLineDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    private final JTextField field = new JTextField(8);
    private String text;

    /**
     * @param owner the frame the dialog belongs to
     * @param editor the editor whose current line is offered
     * @param title the title of the dialog
     * @param modal whether the dialog blocks its owner
     * @param lines the number of lines, shown as the range to choose from
     * @param labels the catalog of the button labels
     * @param messages the catalog of messages; the dialog shows none
     */
    public GotoLineDialog(Frame owner, JTextComponent editor, String title, boolean modal, int lines,
        MessageCatalog labels, MessageCatalog messages)
    {
        super(owner, title, modal);
        int current = editor.getDocument().getDefaultRootElement().getElementIndex(editor.getCaretPosition()) + 1;
        field.setText(String.valueOf(current));
        field.selectAll();

        JPanel input = new JPanel(new FlowLayout(FlowLayout.LEFT));
        input.add(new JLabel("1 - " + lines + ":"));
        input.add(field);

        JButton ok = new JButton(labels.format("XBUT_OK"));
        JButton cancel = new JButton(labels.format("XBUT_CANCEL"));
        ActionListener close = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                text = e.getSource() == cancel ? null : field.getText().trim();
                dispose();
            }
        };
        ok.addActionListener(close);
        field.addActionListener(close);
        cancel.addActionListener(close);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(input, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * @return the text typed, or null when the dialog was cancelled
     */
    public String getText()
    {
        return text;
    }
}
