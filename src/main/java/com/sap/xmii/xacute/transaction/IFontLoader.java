/*
 * Declares a font source: its directory, its font list, and the encodings for a named font; each
 * call may throw.
 */
package com.sap.xmii.xacute.transaction;

import java.util.List;

public interface IFontLoader {
    public String getFontDirectory() throws Exception;
    /**
     * The raw List leaves the element type unchecked by the compiler.
     */
    public List getFontList() throws Exception;
    public String[] getEncodings(String fontName) throws Exception;
}
