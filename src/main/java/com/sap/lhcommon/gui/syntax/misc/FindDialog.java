package com.sap.lhcommon.gui.syntax.misc;

import com.sap.lhcommon.localization.MessageCatalog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * A non-modal dialog to find text in an editor (tab 0) and to replace it (tab 1). The search starts after
 * the selection, wraps around at the end of the text, and selects what it finds.
 */
public class FindDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    private final JTextComponent editor;
    private final MessageCatalog errors;
    private final JTabbedPane tabs = new JTabbedPane();
    private final JTextField findField = new JTextField(25);
    private final JTextField replaceField = new JTextField(25);
    private final JCheckBox matchCase;
    private final JButton replace;
    private final JButton replaceAll;
    private final JPanel fields = new JPanel(new GridLayout(0, 1, 4, 4));
    private final JPanel labels = new JPanel(new GridLayout(0, 1, 4, 4));
    private final JLabel replaceLabel;

    /**
     * @param owner the frame the dialog belongs to
     * @param editor the editor searched
     * @param index the tab shown first: 0 find, 1 replace
     * @param labelCatalog the catalog of the labels
     * @param messageCatalog the catalog of messages; the dialog shows none
     * @param errorCatalog the catalog of the "not found" message
     */
    public FindDialog(Frame owner, JTextComponent editor, int index, MessageCatalog labelCatalog,
        MessageCatalog messageCatalog, MessageCatalog errorCatalog)
    {
        super(owner, labelCatalog.format("XMIT_FIND"), false);
        this.editor = editor;
        this.errors = errorCatalog;
        matchCase = new JCheckBox(labelCatalog.format("XCKL_MATCH_CASE"));
        replace = new JButton(labelCatalog.format("XBUT_REPLACE"));
        replaceAll = new JButton(labelCatalog.format("XBUT_REPLACE_ALL"));
        replaceLabel = new JLabel(labelCatalog.format("XFLD_REPLACE"));
        JButton findNext = new JButton(labelCatalog.format("XMIT_FIND_NEXT"));
        JButton close = new JButton(labelCatalog.format("XBUT_CLOSE"));

        labels.add(new JLabel(labelCatalog.format("XFLD_SEARCH_TEXT")));
        fields.add(findField);
        JPanel form = new JPanel(new BorderLayout(8, 0));
        form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        form.add(labels, BorderLayout.WEST);
        form.add(fields, BorderLayout.CENTER);
        form.add(matchCase, BorderLayout.SOUTH);
        tabs.addTab(labelCatalog.format("XMIT_FIND"), new JPanel());
        tabs.addTab(labelCatalog.format("XMIT_REPLACE_IN_TEXT"), new JPanel());
        tabs.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                showReplace(tabs.getSelectedIndex() == 1);
            }
        });

        findNext.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                findNext();
            }
        });
        replace.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (isSelectionMatch())
                {
                    editor.replaceSelection(replaceField.getText());
                }
                findNext();
            }
        });
        replaceAll.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                replaceAll();
            }
        });
        close.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(findNext);
        buttons.add(replace);
        buttons.add(replaceAll);
        buttons.add(close);

        JPanel content = new JPanel(new BorderLayout());
        content.add(tabs, BorderLayout.NORTH);
        content.add(form, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(findNext);
        setSelectedIndex(index);
        setLocationRelativeTo(owner);
    }

    /**
     * Shows the find (0) or the replace (1) tab.
     */
    public void setSelectedIndex(int index)
    {
        tabs.setSelectedIndex(index);
        showReplace(index == 1);
    }

    /**
     * Puts text into the find field; null or empty text leaves the field as it is.
     */
    public void setSelectedText(String text)
    {
        if (text != null && text.length() > 0)
        {
            findField.setText(text);
        }
        findField.selectAll();
    }

    private void showReplace(boolean show)
    {
        if (show && replaceField.getParent() == null)
        {
            labels.add(replaceLabel);
            fields.add(replaceField);
        }
        else if (!show && replaceField.getParent() != null)
        {
            labels.remove(replaceLabel);
            fields.remove(replaceField);
        }
        replace.setVisible(show);
        replaceAll.setVisible(show);
        pack();
    }

    /**
     * @return the index of the pattern in the text at or after from, honouring Match Case, or -1
     */
    private int indexOf(String text, String pattern, int from)
    {
        for (int i = Math.max(0, from); i + pattern.length() <= text.length(); i++)
        {
            if (text.regionMatches(!matchCase.isSelected(), i, pattern, 0, pattern.length()))
            {
                return i;
            }
        }
        return -1;
    }

    private boolean isSelectionMatch()
    {
        String selected = editor.getSelectedText();
        return selected != null && selected.length() == findField.getText().length()
            && indexOf(selected, findField.getText(), 0) == 0;
    }

    /**
     * Selects the next occurrence after the selection, wrapping around; beeps and says so when there is
     * none.
     */
    private void findNext()
    {
        String pattern = findField.getText();
        if (pattern.length() == 0)
        {
            return;
        }
        String text = documentText();
        int found = indexOf(text, pattern, editor.getSelectionEnd());
        if (found < 0)
        {
            found = indexOf(text, pattern, 0);
        }
        if (found < 0)
        {
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(this, errors.format("TEXT_NOT_FOUND"), getTitle(),
                JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        editor.select(found, found + pattern.length());
        editor.getCaret().setSelectionVisible(true);
    }

    /**
     * @return the text of the document, whose offsets are those of the editor's selection
     */
    private String documentText()
    {
        Document doc = editor.getDocument();
        try
        {
            return doc.getText(0, doc.getLength());
        }
        catch (BadLocationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private void replaceAll()
    {
        String pattern = findField.getText();
        if (pattern.length() == 0)
        {
            return;
        }
        int from = 0;
        while (true)
        {
            int found = indexOf(documentText(), pattern, from);
            if (found < 0)
            {
                return;
            }
            editor.select(found, found + pattern.length());
            editor.replaceSelection(replaceField.getText());
            from = found + replaceField.getText().length();
        }
    }
}
