package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.plaf.frog.FrogComboBoxEditor;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.common.ui.focus.WorkbenchFocusListenerFactory;

import java.awt.Component;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * 
 * A Custom JComboBox which is used throughout Illuminator.
 * Uses a ScrollComboPopup in order to allow scrolling.
 * 
 */
public class WorkbenchComboBox extends JComboBox {
	
	public WorkbenchComboBox() {
		super();
		init();
	}

	/**
	 * Overridable; it runs from the constructor, before subclass fields are set.
	 */
	protected void init() {
	    // override the UI so the selected list is scrollable.
		this.setUI( new ScrollComboUI() );
		this.addFocusListener(WorkbenchFocusListenerFactory.createListener(this));

		// If the ComboBox is linked with an Editor
		// Then the Editor should also be registered as the focus listener
		ComboBoxEditor edi = this.getEditor();
		if (edi instanceof FrogComboBoxEditor) {
			Component comp = ((FrogComboBoxEditor) edi).getEditorComponent();
			comp.addFocusListener(WorkbenchFocusListenerFactory.createListener(this));
		}
	}
    /**
     * Selects an item to be the selected item of the combo box.
     * If the combo box is editable and does not contain the item yet,
     * the item is inserted at the top, after a leading empty item if there is one.
     * Described items are compared by their values.
     */
	public void setSelectedItem( Object selectedItem ) {
	    // Null clears the selection and skips the lookup and insertion.
	    if ( selectedItem == null ) {
	        super.setSelectedItem( null );
	    }
	    else {
	        boolean contains = false;

	        int itemCount = this.getItemCount();
	        Object iter;
	        int i = 0;
	        Object selectedValue = "";
	        // Described items are matched by their value, so one built afresh selects an existing
	        // entry with the same value.
	        if ( selectedItem instanceof DescribedItem ) {
                selectedValue = ((DescribedItem) selectedItem).getValue();
            } else {
                selectedValue = selectedItem;
            }

	        while( i < itemCount && ! contains ) {
	            iter = this.getItemAt( i );
                Object iterValue = null;
                if ( iter instanceof DescribedItem ) {
                    iterValue = ((DescribedItem) iter).getValue();
                } else {
                    iterValue = iter;
                }
                if( iterValue != null && iterValue.equals( selectedValue )) {
	                contains = true;
	                selectedItem = iter;
	            }
	            i++;
	        }
	        // On a non-editable box an unknown item is not inserted.
	        if ( ! contains && this.isEditable()) {
	            // A leading empty item stays first; for example, with items ["", "A"] a new "B"
	            // gives ["", "B", "A"].
	            if ( getItemCount() > 0 && getItemAt( 0 ).equals( "" )) {
	                insertItemAt( selectedItem, 1 );
	            } else {
	                insertItemAt( selectedItem, 0 );
	            }
	        }
	        // Sets the model directly, bypassing the base check, and fires the item change only
	        // when the selection object really changed.
	        dataModel.setSelectedItem(selectedItem);
	        if ( selectedItemReminder != dataModel.getSelectedItem() ) {
	            selectedItemChanged();
	        }
	    }

        // setSelectedItem() is called after event is
        // delivered in case of EnterKey
        // and RollOver
        fireActionEvent();
	}
    
    /**
     * Sets the view to loading.
     */
    public void setLoading() {
        // Replaces the model outright; a later setModel call is needed to leave the loading state.
        this.setModel( WorkbenchUtils.LOADING_COMBO_MODEL );
    }
    
    /**
     * Combo box UI whose popup supports scrolling for a large set of items.
     */
    public class ScrollComboUI extends BasicComboBoxUI {
        protected ComboPopup createPopup() {
            return new ScrollComboPopup( comboBox );
        }
    }
    
    /**
     * Popup list using a scroll pane together with the list that is held.
     */
    private class ScrollComboPopup extends BasicComboPopup {
        
        /**
         * Super-constructor holder.
         */ 
        public ScrollComboPopup( JComboBox combo ) {
            super( combo );
        }
        
        /**
         * Overridden popup scroller.
         * Shows both scroll bars as needed.
         * 
         * @return the scroll pane holding the list
         */
        protected JScrollPane createScroller() {
	        // Horizontal scrolling lets long entries be seen instead of being cut off at the popup
	        // width.
	        return new JScrollPane( list,
	                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
	                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        }
        
    } // end of ScrollComboPopup
}
