package com.sap.xmii.mdo.dao;

import java.util.HashSet;
import java.util.Set;

/**
 * This is a wrapper class.
 * It is used to introduce a var mark on each row. 
 * It provides an instance of warning messages.
 *
 */
public class MDORowInfo{
    /**
     * -1 until the constructor sets it. The warning set starts empty and can be replaced,
     * including with null, through the setter.
     */
    private int marker = -1;
    private Set<String> warningMessages = null;
    private boolean validRow = true;

    public boolean isValidRow() {
        return validRow;
    }

    public void setValidRow(boolean validRow) {
        this.validRow = validRow;
    }

    public MDORowInfo(int marker){
        this.marker = marker;
        this.warningMessages = new HashSet<String>();
    }
    
    public int getMarker() {
        return this.marker;
    }
    
    public void setMarker(int marker) {
        this.marker = marker;
    }

    /**
     * Returns the live set, so callers add warnings to it directly.
     */
    public Set<String> getWarningMessages() {
        return this.warningMessages;
    }

    public void setWarningMessages(Set<String> warningMessages) {
        this.warningMessages = warningMessages;
    }
}
