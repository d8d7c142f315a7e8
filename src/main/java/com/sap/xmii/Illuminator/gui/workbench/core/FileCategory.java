/*
 * A category entry attached to a parent file, holding an icon and an action type set at
 * construction. The full constructor also enables it; the no-argument one leaves the icon null and
 * the type -1.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import javax.swing.ImageIcon;

public class FileCategory extends AbstractCategory {

    private ImageIcon icon = null;

    private int actionType = -1;

    public FileCategory() {
    }

    public FileCategory(IFileInfo parent, String name, int type, ImageIcon icon) {
        this.setParentFile(parent);
        this.setName(name);
        this.setEnabled(true);
        this.icon = icon;
        this.actionType = type;
    }

    public int getType() {
        return this.actionType;
    }

    public ImageIcon getIcon() {
        return this.icon;
    }
}
