package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import javax.swing.ComboBoxModel;
import javax.swing.JList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A combo box that populates itself from a source list.
 */
public class SourceListComboBox extends WorkbenchComboBox implements SourceListListener {
    
    /** 
     * Source list from where to populate from.
     * Use the setSourceList() method to set this list.
     */
    private JList srcList = null;
    
    public SourceListComboBox() {
        super();
    }
    
    /**
     * Populates the combo box from the source list field.
     * Note: The selected value is kept.
     * Nothing happens while the source list is missing or still loading.
     */
    public void populateFromSourceList() {
        // The selection is read before the items are cleared, because removeAllItems() resets it.
        Object selectedItem = getSelectedItem();
        
        // The loading placeholder model is skipped so its entries never get copied in as real
        // choices.
        if (srcList != null && !srcList.getModel().equals(WorkbenchUtils.LOADING_LIST_MODEL)) {
            // remove everything
            removeAllItems();
            
            // add empty item
            super.addItem("");
            
            // add items from the src list
            int n = this.srcList.getModel().getSize();
            Object iter;
            for (int i = 0; i < n; i++) {
                // Null entries are dropped; the leading empty string is always item 0.
                iter = srcList.getModel().getElementAt(i);
                if (iter != null) {
                    super.addItem(iter);
                }
            }
            
            // bring back what was selected
            this.setSelectedItem(selectedItem);
        }
    }
    
    /**
     * Sets the source list and repopulates whenever its contents change.
     */
    public void setSourceList(JList list) {
        this.srcList = list;
        // A listener is added on every call and none is removed, so the model held at call time
        // keeps triggering repopulation. A null list fails here.
        srcList.getModel().addListDataListener(
            new ListDataListener() {
                public void contentsChanged(ListDataEvent e) {
                    populateFromSourceList();
                }
                public void intervalAdded(ListDataEvent e) {
                    populateFromSourceList();
                }
                public void intervalRemoved(ListDataEvent e) {
                    populateFromSourceList();
                }
            }
        );
    }
    
    public JList getSourceList() {
        return srcList;
    }

    /**
     * Checks if the given object is already 
     * in the combo box.
     * 
     * @param obj the object to check for.
     */
    public boolean contains(Object obj) {
        ComboBoxModel model = this.getModel();
        boolean found = false;
        Object iter;
        for (int i = 0; (!found && i < model.getSize()); i++) {
            iter = model.getElementAt(i);
            // Items are compared by equals(), so a null item in the model would throw here; a null
            // obj simply never matches.
            if (iter.equals(obj)) {
                found = true;
            }
        }
        return found;
    }
    
} // end of SourceListComboBox
