/*
 * A button whose background shows a color and whose click lets the user pick a new one from a
 * shared chooser dialog, or, in accessible mode, only reports the current color in its tooltip.
 * When bound to a text component, a picked color is written into it as a string. If the button
 * also listens to that component's document, each edit is parsed back into the button's color.
 * currentColorType links the two directions: it is set from the last parsed string and decides how
 * getButtonColorString formats the color.
 */
package com.sap.xmii.applet.common;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.common.ui.focus.DashedBorder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class ColorButton extends JButton implements ActionListener, DocumentListener {
    private static final String SPACER = "    ";
    public static int HEX = 0;
    public static int NETRGB = 1;
    public static int RGB = 2;
    public static int HTML = 3;
    /**
     * These patterns are used with find() and anchored with ^, so only the start of the text is
     * checked.
     */
    private Pattern netRGBPattern =
            Pattern.compile("^(\\d+?),(\\d+?),(\\d+?)");
    private Pattern RGBPattern =
            Pattern.compile("^rgb\\((\\d+?),(\\d+?),(\\d+?)");
    private Pattern hexPattern = Pattern.compile("^#(\\d+?)");
    private Pattern textPattern = Pattern.compile("^(\\w+?)");

    private static final int BORDER_WIDTH = 1;
    private int currentColorType = HEX;
    private boolean encloseQuotes = false;
    private JTextComponent colorField = null;
    private boolean accessible = false;

    /**
     * Static, so every ColorButton shares one chooser, created on the first non-accessible click;
     * each click resets it to the clicking button's background before showing it.
     */
    private static JColorChooser colorChooser = null;

    public ColorButton(boolean accessible) {
        super(SPACER);
        init();
    }

    /**
     * When listenToDocField is true, colorField must be non-null, because its document gets this
     * button as a listener and the three DocumentListener methods read colorField without a null
     * check.
     */
    public ColorButton(JTextComponent colorField, boolean listenToDocField, boolean accessible) {
        super(SPACER);
        init();
        this.colorField = colorField;
        if (listenToDocField) {
            colorField.getDocument().addDocumentListener(this);
        }
    }

    /**
     * Focus swaps the border: dashed dark gray while focused, the one-pixel black line border
     * otherwise.
     */
    private void init() {
        addActionListener(this);
        setBorderColor();
        addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                ColorButton.this.setBorder(new DashedBorder(Color.DARK_GRAY));
            }

            public void focusLost(FocusEvent e) {
                setBorderColor();
            }
        });
    }


    public void setEncloseQuotes(boolean enclose) {
        this.encloseQuotes = enclose;
    }

    /**
     * Otherwise a modal chooser dialog opens on the current background. Only its OK button,
     * through okListener, applies the chosen color; cancel has no listener, so it changes nothing.
     */
    public void actionPerformed(ActionEvent e) {
        if (accessible) {
            setToolTipText(LHUtilFunctions.colorToString(getBackground()));
        } else {
            if (colorChooser == null) {
                colorChooser = new JColorChooser();
            }
            ActionListener okListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Color c = colorChooser.getColor();
                    if (c != null) {
                        setColorValues(c);
                    }
                }
            };
            JDialog dialog = JColorChooser.createDialog(getParent(), "Background", true, colorChooser, okListener, null);
            colorChooser.setColor(getBackground());
            dialog.setVisible(true);
        }
    }

    private void setBorderColor() {
        setBorder(BorderFactory.createLineBorder(Color.BLACK, BORDER_WIDTH));
    }

    /**
     * A null color clears the field. A JTextArea gets the string inserted at the caret, or in
     * place of the selection, while other text components are fully overwritten. Writing fires
     * document events, so a listening button re-parses the field at once.
     */
    private void setColorValues(Color c) {
        setButtonColor(c);
        if (colorField != null) {
            if (c == null) colorField.setText("");
            else {
                if (colorField instanceof JTextArea) {
                    JTextArea colorArea = (JTextArea) colorField;
                    int caretPos = colorArea.getCaretPosition();

                    if (colorArea.getSelectionEnd() == colorArea.getSelectionStart()) {
                        colorArea.insert(getButtonColorString(), caretPos);
                        colorArea.requestFocusInWindow();
                    } else {
                        colorArea.replaceSelection(getButtonColorString());
                    }
                } else {
                    colorField.setText(getButtonColorString());
                }
            }
        }
    }

    public Color getColor() {
        return getBackground();
    }

    private void setButtonColor(Color c) {
        setForeground(c);
        setBackground(c);
        setBorderColor();
        invalidate();
        validate();
    }

    public String getColorString() {
        String colorString = null;
        if (colorField != null) {
            colorString = colorField.getText();
            if (colorString != null && colorString.length() > 0) {
                return colorString;
            }
        }
        return getButtonColorString();
    }

    /**
     * For Color(255,0,33), RGB gives rgb(255,0,33) and NETRGB gives 255,0,33; HEX, HTML and
     * unknown codes use LHUtilFunctions.colorToString. encloseQuotes wraps the result in double
     * quotes, and every call also sets the tooltip to it.
     */
    public String getButtonColorString() {
        String colorString = null;
        Color color = getBackground();
        if (currentColorType == RGB) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("rgb(");
            buffer.append(color.getRed());
            buffer.append(",");
            buffer.append(color.getGreen());
            buffer.append(",");
            buffer.append(color.getBlue());
            buffer.append(")");
            colorString = buffer.toString();
        } else if (currentColorType == HEX) {
            colorString = LHUtilFunctions.colorToString(color);
        } else if (currentColorType == NETRGB) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(color.getRed());
            buffer.append(",");
            buffer.append(color.getGreen());
            buffer.append(",");
            buffer.append(color.getBlue());
            colorString = buffer.toString();
        } else if (currentColorType == HTML) {
            colorString = LHUtilFunctions.colorToString(color);
        } else {
            colorString = LHUtilFunctions.colorToString(color);
        }
        if (encloseQuotes) {
            colorString = "\"" + colorString + "\"";
        }
        setToolTipText(colorString);
        return colorString;
    }

    public void setColor(Color c) {
        setColorValues(c);
    }

    /**
     * The format is taken from the string before parsing, and the field receives c exactly as
     * given rather than the reformatted color.
     */
    public void setColor(String c) {
        boolean validated = validateColorString(c);
        if (validated) {
            currentColorType = checkColorType(c);
            setButtonColor(LHUtilFunctions.colorFromString(c));
            if (colorField != null) colorField.setText(c);
        }
    }

    public int getColorType() {
        return currentColorType;
    }

    public void setColorType(int type) {
        currentColorType = type;
    }

    /**
     * All three document callbacks re-read the whole field text, take its format and recolor the
     * button from it.
     */
    public void changedUpdate(DocumentEvent e) {
        String colorString = colorField.getText();
        if (validateColorString(colorString)) {
            currentColorType = checkColorType(colorString);
            setForeground(LHUtilFunctions.colorFromString(colorString));
            setBackground(LHUtilFunctions.colorFromString(colorString));
            setBorderColor();
        }
    }

    public void insertUpdate(DocumentEvent e) {
        String colorString = colorField.getText();
        if (validateColorString(colorString)) {
            currentColorType = checkColorType(colorString);
            setForeground(LHUtilFunctions.colorFromString(colorString));
            setBackground(LHUtilFunctions.colorFromString(colorString));
            setBorderColor();
        }
    }

    public void removeUpdate(DocumentEvent e) {
        String colorString = colorField.getText();
        if (validateColorString(colorString)) {
            currentColorType = checkColorType(colorString);
            setForeground(LHUtilFunctions.colorFromString(colorString));
            setBackground(LHUtilFunctions.colorFromString(colorString));
            setBorderColor();
        }
    }

    public boolean validateColorString(String c) {
        return true;
    }

    /**
     * The first match wins: #12 is HEX, rgb(255,0,33) is RGB, 0,0,33 is NETRGB and RED is HTML.
     * #FF0033 matches no pattern and falls through to HEX. NETRGB is tried before HTML because
     * digits are word characters, so a lone 255 ends as HTML.
     */
    private int checkColorType(String c) {
        Matcher matcher = hexPattern.matcher(c);
        if (matcher.find()) {
            return HEX;  //#FF0033
        }
        matcher = RGBPattern.matcher(c);
        if (matcher.find()) {
            return RGB; //rgb(255,0,33)
        }
        matcher = netRGBPattern.matcher(c);
        if (matcher.find()) {
            return NETRGB; //0,0,33
        }
        matcher = textPattern.matcher(c);
        if (matcher.find()) {
            return HTML; //RED
        }
        return HEX; //#FF0033
    }

    public boolean hasValidColorString() {
        Color color = LHUtilFunctions.colorFromString(getColorString(), false);
        return color == null ? false : true;
    }

    public boolean checkColorString() {
        if (hasValidColorString()) {
            return true;
        } else {
            return false;
        }
    }

    public void setAccessible(boolean val) {
        this.accessible = val;
    }
}
