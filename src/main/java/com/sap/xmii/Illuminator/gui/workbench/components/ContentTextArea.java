/*
 * Wraps a ScrollableTextArea, built with 20 and 20, and fills its inner text area with the given
 * content.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;

public class ContentTextArea extends ScrollableTextArea {

    public ContentTextArea(String initialContent) {
        super(20, 20);
        getTextArea().setText(initialContent);
    }

}
