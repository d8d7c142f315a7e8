package com.sap.xmii.xacute.editors.animation.dialogs;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.xacute.animation.AnimatedObject;
import com.sap.xmii.xacute.editors.common.KeypadButton;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import org.w3c.dom.Document;

/**
 * A dialog to display all of the SVG content.
 */
public class SVGContentDialog extends WorkbenchDialog implements DocumentListener
    {
    /**
     * Buffer to maintain the original SVG content value.
     */
    private String originalContent = "";

    /**
     * Minimum width.
     */
    private static final int MIN_WIDTH = 200;

    /**
     * Minimum height.
     */
    private static final int MIN_HEIGHT = 200;

    /**
     * Default dialog width.
     */
    private static final int PREF_WIDTH = 850;
    
    /**
     * Default dialog height.
     */
    private static final int PREF_HEIGHT = 700;
    
    /**
     * Text area to display the SVG content.
     */
    private JTextArea contentTextArea;
    
    /**
     * OK button to allow the user to close the dialog.
     */
    private KeypadButton okButton;

    /**
     * Constructor taking a Dialog which will be this object's parent.
     * 
     * @param parentWindow The parent dialog which controls this object.
     * @param anim Animated object whose SVG content is displayed.
     */
    public SVGContentDialog(Dialog parentWindow, AnimatedObject anim)
        {
        super(parentWindow, Workbench.getLocalizer().getLabel("XTIT_SVG_CONTENT"), true);
        createDialog(anim);
        this.setLocationRelativeTo(parentWindow);
        }

    /**
     * Constructor taking a Frame which will be this object's parent.
     * 
     * @param parentWindow The parent frame which controls this object.
     * @param anim Animated object whose SVG content is displayed.
     */
    public SVGContentDialog(Frame parentWindow, AnimatedObject anim)
        {
        super(parentWindow, Workbench.getLocalizer().getLabel("XTIT_SVG_CONTENT"), true);
        createDialog(anim);
        this.setLocationRelativeTo(parentWindow);
        }

    /**
     * The animated object and its SVG object must not be null; an SVG object without a raw
     * document shows an empty text area.
     */
    private void createDialog(AnimatedObject anim)
        {
        setSize(PREF_WIDTH, PREF_HEIGHT);
        setResizable(true);
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        contentTextArea = new CustomTextArea(20, 5);
        Document svgContentDocument = anim.getSVGObject().getRawSVGDoc();

        if (svgContentDocument == null)
            originalContent = "";
        else
            originalContent = XMLHandler.outputXMLDoc(svgContentDocument);

        contentTextArea.setText(originalContent);
        // The caret goes to offset 0 so the view opens at the top of the text; the selectAll that
        // follows highlights the whole content so it can be copied at once.
        contentTextArea.setCaretPosition(0);
        contentTextArea.selectAll();
        contentTextArea.getDocument().addDocumentListener(this);
        // Ignore all edits so the content stays read-only.
        ((javax.swing.text.AbstractDocument)contentTextArea.getDocument()).setDocumentFilter(new DocumentFilter() {

            @Override
            public void remove(FilterBypass fb, int offset, int length) { }

            @Override
            public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException { }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException { }        	
        });

        okButton = new KeypadButton(localizer.getLabel("XBUT_OK"));
        // OK disposes of the dialog rather than hiding it, while the window close box only hides
        // it.
        okButton.addActionListener(new AbstractAction()
            {
            public void actionPerformed(ActionEvent e)
                {
                dispose();
                }
            });

        getContentPane().setLayout(new GridBagLayout());

        // Layout constraints for main panel.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);

        // Row 0
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        // The text area takes 90% of the extra height and the OK row takes 10%; a weightx of 1.0
        // lets only the text area grow sideways.
        c.weighty = 0.9;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(4, 4, 4, 4);
        this.getContentPane().add(new WorkbenchScrollPane(contentTextArea) , c);

        // Row 1
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0.0;
        c.weighty = 0.1;
        // VERTICAL fill with a weightx of 0 keeps the OK button at its fixed keypad width,
        // centred, while letting it grow to the height of its row.
        c.fill = GridBagConstraints.VERTICAL;
        c.ipadx = 5;
        getContentPane().add(okButton, c);

        // Escape closes the dialog from anywhere in the window, because the binding uses
        // WHEN_IN_FOCUSED_WINDOW and KeypadButton itself never takes focus.
        okButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        okButton.getActionMap().put("escape",
            new AbstractAction()
                {
                public void actionPerformed(ActionEvent e)
                    {
                    dispose();
                    }
                });
        }

    /**
     * The document listener does nothing; edits are already blocked by the document filter.
     */
    public void changedUpdate(DocumentEvent e)
        {}

    public void insertUpdate(DocumentEvent e)
        {
        }

    public void removeUpdate(DocumentEvent e)
        {
        }

    /**
     * Enables/disables the entire panel.
     */
    public void setEnabled(boolean flag)
        {
        super.setEnabled(flag);
        contentTextArea.setEnabled(flag);
        contentTextArea.setEditable(flag);
        okButton.setEnabled(flag);
        }
    }
