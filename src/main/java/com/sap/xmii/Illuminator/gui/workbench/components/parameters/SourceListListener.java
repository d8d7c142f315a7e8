package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import javax.swing.JList;

/**
 * A source list listener interface.
 */
public interface SourceListListener {
    
    /**
     * Sets the source list.
     */
    public void setSourceList(JList list);
    
    /**
     * Returns the list set by setSourceList, or null before that.
     */
    public JList getSourceList();
    
    /**
     * Populates from the source list.
     */
    public void populateFromSourceList();
    
} // end of SourceListListener
