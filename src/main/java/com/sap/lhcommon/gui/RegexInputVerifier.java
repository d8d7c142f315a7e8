package com.sap.lhcommon.gui;

import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Accepts the text of a text component when the whole text matches a regular expression.
 */
public class RegexInputVerifier extends InputVerifier
{
    /** Text with at least one character that is not white space. */
    public static final String NON_EMPTY_TEXT_ONLY = "\\s*\\S.*";

    /** A decimal number with an optional sign, fraction and exponent, e.g. -1.5e3. */
    public static final String FLOATING_POINT_EXPONENT = "\\s*[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?\\s*";

    private final Pattern pattern;

    public RegexInputVerifier(String regex)
    {
        pattern = Pattern.compile(regex, Pattern.DOTALL);
    }

    /**
     * @return true when the component is a text component whose text matches
     */
    public boolean verify(JComponent input)
    {
        return input instanceof JTextComponent && matches(((JTextComponent) input).getText());
    }

    public boolean matches(String text)
    {
        return text != null && pattern.matcher(text).matches();
    }
}
