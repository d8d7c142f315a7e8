/*
 * Wraps a Swing tab pane so that each per-tab getter answers an out-of-range index with a fallback
 * value instead of the exception the base class throws, and the icon setter ignores such an index.
 * Every guard accepts only 0 through getTabCount() - 1. The constructor sets a localized
 * accessible description, focus is refused while the pane has no tabs, and removeAllTabs empties
 * the pane and then refreshes its layout and look.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.common.ui.focus.IGroupContainer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * This JATabbedPane extends JTabbedPane mainly with the process of getting title
 * tipText by an index so deprive of throwing in ArrayIndexOutOfBoundsException .
 * Also there is accessible description for Accessibility Tutor.
 * 
 */
public class JATabbedPane extends JTabbedPane implements IGroupContainer {

	/**
	 * Resolved once when the class loads; the constructor looks up the same message key again
	 * rather than reading this field.
	 */
	public static final String TUTOR_MSG = Workbench.getLocalizer().getMessage("XMSG_USE_TAB_CONTROL");
    
    public JATabbedPane() {
    	
        super();
        this.getAccessibleContext().setAccessibleDescription(Workbench.getLocalizer().getMessage("XMSG_USE_TAB_CONTROL"));
    }

    /* (non-Javadoc)
     * @see javax.swing.JTabbedPane#getTitleAt(int)
     */
    public String getTitleAt(int index){
    	// With three tabs, indexes 0 to 2 reach the base class, while -1 or 3 return an empty
    	// string.
    	if((index > -1) && (index < this.getTabCount())){
    		return super.getTitleAt(index);
    	}
    	return "";
    }
    
    /* (non-Javadoc)
     * @see javax.swing.JTabbedPane#getComponentAt(int)
     */
    public Component getComponentAt(int index) {
    	if ((index > -1) && (index < this.getTabCount())) {
    		return super.getComponentAt(index);
    	}
    	// Each out-of-range call builds a new panel that is not added to this pane, so changes
    	// made to it never appear.
    	return new JPanel();
    }

    /* (non-Javadoc)
     * @see javax.swing.JTabbedPane#getDisabledIconAt(int)
     */
    public Icon getDisabledIconAt(int index) {
        if(index > -1 && index < getTabCount()) {
            return super.getDisabledIconAt(index);
        }
        // The fallback is an empty icon, not null.
        return new ImageIcon();
    }

    
    /**
     * @see JTabbedPane#getDisplayedMnemonicIndexAt(int)
     */
    public int getDisplayedMnemonicIndexAt(int tabIndex) {
        if (tabIndex > -1 && tabIndex < getTabCount()) {
            return super.getDisplayedMnemonicIndexAt(tabIndex);
        }
        // Minus one is Swing's value for no underlined mnemonic character.
        return -1;
    }  

    /* (non-Javadoc)
     * @see javax.swing.JTabbedPane#getForegroundAt(int)
     */
    public Color getForegroundAt(int index) {
        if(index > -1 && index < getTabCount()) {
            return super.getForegroundAt(index);
        }
        // Black is returned whatever foreground the pane itself uses.
        return Color.BLACK;
    }
    
    /* (non-Javadoc)
     * @see javax.swing.JTabbedPane#getIconAt(int)
     */
    public Icon getIconAt(int index) {
        if(index > -1 && index < getTabCount()) {
            return super.getIconAt(index);
        }
        return new ImageIcon();
    }

    
    /* (non-Javadoc)
     * @see javax.swing.JTabbedPane#setIconAt(int, javax.swing.Icon)
     */
    public void setIconAt(int index, Icon icon) {
        // An out-of-range index is silently ignored, so nothing changes and no exception is
        // raised.
        if(index > -1 && index < getTabCount()) {
            super.setIconAt(index, icon);
        }
    }
    
    /**
     * @see JTabbedPane#getMnemonicAt(int)
     */
    public int getMnemonicAt(int tabIndex) {
        if (tabIndex > -1 && tabIndex < getTabCount()) {
            return super.getMnemonicAt(tabIndex);
        }
        return -1;
    }

    /* (non-Javadoc)
     * @see javax.swing.JTabbedPane#getToolTipTextAt(int)
     */
    public String getToolTipTextAt(int index) {

        if(index > -1 && index < getTabCount()) {
            return super.getToolTipTextAt(index);
        }
        return "";
    }

    /* (non-Javadoc)
     * @see javax.swing.JTabbedPane#isEnabledAt(int)
     */
    public boolean isEnabledAt(int index) {
        if(index > -1 && index < getTabCount()) {
            return super.isEnabledAt(index);
        }
        // A tab that does not exist is reported as disabled.
        return false;
    }
    
    /**
     * @see javax.swing.JComponent#isFocusable()
     */
    public boolean isFocusable() {
        // An empty pane reports itself unfocusable so focus traversal passes over it.
        if (this.getTabCount() > 0) {
            return super.isFocusable();
        }
        return false;
    }
    
    public void removeAllTabs(){
    	// Removing from the last index down keeps the indexes of the remaining tabs stable while
    	// the loop runs.
    	for(int i = this.getTabCount() - 1; i > -1; --i){
    		this.removeTabAt(i);
    	}
    	// Minus one clears the selection.
    	this.setSelectedIndex(-1);
    	if(this.getTabCount() == 0){
    		this.removeAll();
    	}
    	// Invalidating, repainting, validating and updating the UI redraw the now empty pane under
    	// the current look and feel.
    	this.invalidate();
    	this.repaint();
		this.validate();
		this.updateUI();
    }
    
	public boolean shouldMindComponentsOnSameLevel() {
		return false;
	}
    
}
