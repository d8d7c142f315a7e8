/*
 * Category that holds a display component Class set by its caller and always shows the box icon;
 * the getter returns null until the setter has run.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;

import javax.swing.ImageIcon;

public class KPICategory extends AbstractCategory {

    private Class displayComponentClass;

    public Class getDisplayComponentClass() {
        return displayComponentClass;
    }

    public void setDisplayComponentClass(Class val) {
        displayComponentClass = val;
    }

    public ImageIcon getIcon() {
        return WorkbenchIcons.BOX_ICON;
    }
}
