package com.sap.xmii.Illuminator.gui.workbench.components.desktop;

import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * This is a class of methods that need to be implemented in order to get proper behavior of bottom panels.
 */
public interface IBottomPanel
{

    /**
     * Values returned by getShareable and passed to setShareable.
     */
    public static final int SHARED = 0, UNSHARED = 1;

    /**
     * Returns the actions of this panel
     */
    public Action[] getActions();

    /**
     * Called when the bottom panels are shown
     */
    public void activate();

    /**
     * Called when the bottom panels are hidden
     */
    public void deactivate();

    /**
     * Called when the panel is closed.
     */
    public void close();

    public int getShareable();

    public void setShareable(int shareable);

    public String getTitle();

    public void setTitle(String title);

    /**
     * When true, adding the panel selects its tab and opens the pane.
     */
    public boolean isDisplay();

    public void setDisplay(boolean isDisplay);

    public void setTargetFile(IFileInfo file);

    public void setTargetComponent(JComponent component);

    /**
     * Returns true if this panel can be removed. Removal of a non-removable panel can be forced.
     */
    public boolean isRemovable();

    /**
     * false keeps the panel unless removal is called with the override flag.
     */
    public void setRemovable(boolean isREmovable);

    /**
     * set the tool tip for this tab
     */
    public void setToolTipText(String text);

    /**
     * Return the tool tip for this tab
     */
    public String getToolTipText();

    /**
     * Return the icon for this tab
     */
    public Icon getIcon();

    /*
     * Set the icon for this tab
     */
    public void setIcon(Icon icon);

    /**
     * Return the height the bottom panel this resizes to by default. This can be used for forcing the resize bar to a desired
     * location.
     */
    public int getPreferredSnapToHeight();


}
