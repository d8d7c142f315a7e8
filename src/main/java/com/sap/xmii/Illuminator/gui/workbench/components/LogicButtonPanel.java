/*
 * Offers small buttons for the comparison operators, AND, OR, NOT, LIKE and parentheses; a click
 * inserts the button's own label into a target text component at the caret. Construction creates
 * the twelve buttons, lays them out for the chosen orientation and then records the target. Every
 * button reports to this panel's actionPerformed, which passes the button text to
 * insertOrOverwrite. The target is shared state set through setTextComponent and can be swapped
 * later; clicks while it is null do nothing.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.common.ui.TinyButton;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Used to enter different conditions in query / filter fields
 */
public class LogicButtonPanel extends JPanel implements ActionListener {

    /**
     * Receives the operator text. It is null until setTextComponent runs, and while it is null
     * actionPerformed drops every click.
     */
    private JTextComponent targetTextComponent = null;

    /**
     * Orientation codes for the constructors and setOrientation: all twelve buttons in one row,
     * comparisons and logic words on two rows of six, or two columns of six. Any other value adds
     * no buttons and sets no minimum size.
     */
    public static final int HORIZONTAL = 0;
    public static final int HORIZONTAL_WRAP = 1;
    public static final int VERTICAL = 2;

    private JButton equalsButton;
    private JButton lessThanEqualsButton;
    private JButton lessThanButton;
    private JButton greaterThanButton;
    private JButton greaterThanEqualsButton;
    private JButton notEqualsButton;
    private JButton andButton;
    private JButton orButton;
    private JButton notButton;
    private JButton likeButton;
    private JButton parenLeftButton;
    private JButton parenRightButton;

    /**
     * False unless the three-argument constructor is used; only createLayoutObjects reads it.
     */
    private boolean isMDOQuery = false;

    public LogicButtonPanel(JTextComponent comp, int orientation) {
        createLayoutObjects();
        layoutObjects(orientation);
        setTextComponent(comp);
    }

    /**
     * Specific to multi-dime / MDO query builder
     *
     * @param comp
     * @param orientation
     * @param isMDOQuery if true, the not-equals button uses "<>" instead of "!="
     */
    public LogicButtonPanel(JTextComponent comp, int orientation, boolean isMDOQuery) {
        // Assigned before createLayoutObjects runs, because that method picks the not-equals label
        // from this flag.
        this.isMDOQuery = isMDOQuery;

        createLayoutObjects();
        layoutObjects(orientation);
        setTextComponent(comp);
    }


    /**
     * Besides the panel and all twelve buttons, this toggles the target component's editable and
     * enabled state, so a target must have been set before it is called.
     */
    public void setEnabled(boolean enb) {
        super.setEnabled(enb);
        equalsButton.setEnabled(enb);
        lessThanEqualsButton.setEnabled(enb);
        lessThanButton.setEnabled(enb);
        greaterThanButton.setEnabled(enb);
        greaterThanEqualsButton.setEnabled(enb);
        notEqualsButton.setEnabled(enb);
        andButton.setEnabled(enb);
        orButton.setEnabled(enb);
        notButton.setEnabled(enb);
        likeButton.setEnabled(enb);
        parenLeftButton.setEnabled(enb);
        parenRightButton.setEnabled(enb);
        targetTextComponent.setEditable(enb);
        targetTextComponent.setEnabled(enb);
    }

    /**
     * Each button's label is also the exact text it inserts, since actionPerformed reads getText
     * from the clicked button; all buttons share this panel as their one listener.
     */
    private void createLayoutObjects() {
        equalsButton = new TinyButton("=");
        lessThanEqualsButton = new TinyButton("<=");
        lessThanButton = new TinyButton("<");
        greaterThanButton = new TinyButton(">");
        greaterThanEqualsButton = new TinyButton(">=");
        if (!isMDOQuery) {
            notEqualsButton = new TinyButton("!=");
        } else {
            notEqualsButton = new TinyButton("<>");
        }

        andButton = new TinyButton("AND");
        orButton = new TinyButton("OR");
        notButton = new TinyButton("NOT");
        likeButton = new TinyButton("LIKE");

        parenLeftButton = new TinyButton("(");
        parenRightButton = new TinyButton(")");

        equalsButton.addActionListener(this);
        lessThanEqualsButton.addActionListener(this);
        lessThanButton.addActionListener(this);
        greaterThanButton.addActionListener(this);
        greaterThanEqualsButton.addActionListener(this);
        notEqualsButton.addActionListener(this);
        andButton.addActionListener(this);
        orButton.addActionListener(this);
        notButton.addActionListener(this);
        likeButton.addActionListener(this);
        parenLeftButton.addActionListener(this);
        parenRightButton.addActionListener(this);
    }

    /**
     * Installs a fresh GridBagLayout and places the buttons, always the six comparisons first,
     * then AND, OR, NOT, LIKE and the two parentheses.
     */
    private void layoutObjects(int orientation) {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.smallSquareInsets;

        switch (orientation) {
            case HORIZONTAL:
            case HORIZONTAL_WRAP:
                c.gridy = 0;
                c.gridx = 0;
                add(equalsButton, c);
                c.gridx++;
                add(lessThanEqualsButton, c);
                c.gridx++;
                add(lessThanButton, c);
                c.gridx++;
                add(greaterThanButton, c);
                c.gridx++;
                add(greaterThanEqualsButton, c);
                c.gridx++;
                add(notEqualsButton, c);
                // HORIZONTAL continues the same row in columns 6 to 11; HORIZONTAL_WRAP starts row
                // 1 at column 0, giving two rows of six.
                if (orientation == HORIZONTAL) {
                    c.gridx++;
                } else {
                    c.gridy = 1;
                    c.gridx = 0;
                }
                add(andButton, c);
                c.gridx++;
                add(orButton, c);
                c.gridx++;
                add(notButton, c);
                c.gridx++;
                add(likeButton, c);
                c.gridx++;
                add(parenLeftButton, c);
                c.gridx++;
                add(parenRightButton, c);
                // The minimum size for both horizontal cases is six buttons across and two rows
                // down, even when all buttons sit in one row; if MIN_WIDTH is 20 and MIN_HEIGHT 15
                // this gives 140 by 40.
                int width = TinyButton.MIN_WIDTH * 6 + 10 * 2; // buttons plus margins
                int height = TinyButton.MIN_HEIGHT * 2 + 5 * 2;
                setMinimumSize(new Dimension(width, height));
                break;
            // Comparisons go in column 0 and the logic words and parentheses in column 1, each on
            // rows 0 to 5; the minimum size is two buttons wide plus 10 and six buttons high plus
            // 20.
            case VERTICAL:
                c.gridx = 0;
                c.gridy = 0;
                add(equalsButton, c);
                c.gridy++;
                add(lessThanEqualsButton, c);
                c.gridy++;
                add(lessThanButton, c);
                c.gridy++;
                add(greaterThanButton, c);
                c.gridy++;
                add(greaterThanEqualsButton, c);
                c.gridy++;
                add(notEqualsButton, c);
                c.gridx = 1;
                c.gridy = 0;
                add(andButton, c);
                c.gridy++;
                add(orButton, c);
                c.gridy++;
                add(notButton, c);
                c.gridy++;
                add(likeButton, c);
                c.gridy++;
                add(parenLeftButton, c);
                c.gridy++;
                add(parenRightButton, c);
                width = TinyButton.MIN_WIDTH * 2 + 5 * 2; // buttons plus margins
                height = TinyButton.MIN_HEIGHT * 6 + 5 * 4;
                setMinimumSize(new Dimension(width, height));
        }
        // Makes every button child able to take keyboard focus.
        Component[] componentList = this.getComponents();
        int count = componentList.length;
        for (int index = 0; index < count; ++index) {
            Component comp = componentList[index];
            if (comp instanceof JButton)
                comp.setFocusable(true);
        }
    }

    /**
     * Lays out the same button objects again, so their listeners and enabled state carry over.
     */
    public void setOrientation(int orientation) {
        layoutObjects(orientation);
    }

    public void setTextComponent(JTextComponent field) {
        targetTextComponent = field;
    }

    /**
     * Handle pressing of buttons
     */
    public void actionPerformed(ActionEvent e) {
        JButton srcButton;
        String value;
        // Only JButton sources are handled; the inserted value is the clicked button's label, for
        // example "LIKE".
        Object obj = e.getSource();
        if (obj instanceof JButton) {
            srcButton = (JButton) obj;
            value = srcButton.getText();
        } else {
            return;
        }

        if (targetTextComponent != null)
            insertOrOverwrite(value);
    }

    /**
     * Insert the String in the Target Text Component, by using the current caret position.
     * If text has been highlighted, it is replaced.
     *
     * @param text sample "AND"
     */
    public void insertOrOverwrite(String text) {
        // Pads the operator with spaces: a leading space unless the character just before the
        // caret is a space, and a trailing space unless the character at caret+1 is a space. A
        // BadLocationException means that position lies outside the document, and no padding is
        // added on that side. Example: in the text "x" with the caret at 1, getText(0,1) is "x"
        // and getText(2,1) fails, so " AND" is inserted.
        int caretPos = LogicButtonPanel.this.targetTextComponent.getCaretPosition();
        try {
            String beforeChar = LogicButtonPanel.this.targetTextComponent.getText(caretPos - 1, 1);
            if (!beforeChar.equals(" ")) {
                text = " " + text;
            }
        } catch (BadLocationException ble) {
            // no character before the caret, leave the text as is
        }
        try {
            String afterChar = LogicButtonPanel.this.targetTextComponent.getText(caretPos + 1, 1);
            if (!afterChar.equals(" ")) {
                text = text + " ";
            }
        } catch (BadLocationException ble) {
            // no character after the caret, leave the text as is
        }
        // With no selection the text is inserted at the caret in any text component.
        if (LogicButtonPanel.this.targetTextComponent.getSelectionEnd() == LogicButtonPanel.this.targetTextComponent.getSelectionStart()) {
            // A JTextArea inserts at the recorded caret offset, while other components use
            // replaceSelection. Focus then returns to the target so typing can continue.
            if (LogicButtonPanel.this.targetTextComponent instanceof JTextArea) {
                ((JTextArea) LogicButtonPanel.this.targetTextComponent).insert(text, caretPos);
            } else {
                LogicButtonPanel.this.targetTextComponent.replaceSelection(text);
            }
            LogicButtonPanel.this.targetTextComponent.requestFocusInWindow();
        } else {
            // A selection is replaced by the padded text; this branch does not request focus.
            LogicButtonPanel.this.targetTextComponent.replaceSelection(text);
        }
    }

}
