package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.applet.dialogs.DescribedItem;

import javax.swing.JRadioButton;

/**
 * JRadioButton that holds a DescribedItem.
 */

public class DescribedItemRadioButton extends JRadioButton {

		private DescribedItem item = null;
	
		/**
		 * Stores the DescribedItem and uses its text as the label of this
		 * Button.
		 * @param item
		 */
		public DescribedItemRadioButton(DescribedItem item){
			// The label is taken from item.toString() once; later changes to the item do not
			// update it.
			super(item.toString());
			this.item = item;
		}
		
		public DescribedItem getDescribedItem(){
			return this.item;
		}
}
