/*
 * Contract for a named category that can be enabled or disabled, is attached to a parent file, and
 * supplies an icon and a help key.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import javax.swing.ImageIcon;

public interface ICategory {
    public void setName(String name);

    public String getName();

    public boolean isEnabled();

    public void setEnabled(boolean enable);

    public IFileInfo getParentFile();

    public void setParentFile(IFileInfo fileInfo);

    public ImageIcon getIcon();

    public String getHelpKey();

    public void setHelpKey(String helpKey);
}
