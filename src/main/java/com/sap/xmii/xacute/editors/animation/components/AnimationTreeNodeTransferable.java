package com.sap.xmii.xacute.editors.animation.components;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.xacute.animation.PropertyEntry;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * Transferable containing the dragged/copied tree node.
 * 
 */
public class AnimationTreeNodeTransferable implements Transferable {
	
	///the flavor of the tree item
	public static DataFlavor PROPERTY_FLAVOUR;
	
	static {
		try {
		// If creating the flavor fails, the error is only logged and PROPERTY_FLAVOUR stays null,
		// so later flavor checks would fail with a NullPointerException.
		PROPERTY_FLAVOUR = new DataFlavor(PropertyEntry.class,"PropertyEntry");		
		} catch (Exception ex) { ConsoleLogger.error(ex); }		
	}
	
	///the component where the one of the DND operations started
	private JComponent source;
	///the entry which is dragged	
	private PropertyEntry propertyEntry;
	
		
	/**
	 * Creates a transferable object for the given source component
	 * and dragged property entry
	 */
	public AnimationTreeNodeTransferable(JComponent source, PropertyEntry item) {                       

		this.source = source;
		this.propertyEntry = item;
	}
	
	
	/**
	 * Returns supported data flavors
	 * @return supported data flavors; only PROPERTY_FLAVOUR is supported
	 */
	 @Override
	 public DataFlavor[] getTransferDataFlavors() {                                  
	    	
	    	DataFlavor[] arr = new DataFlavor[1]; 	    	
	    	arr[0] = PROPERTY_FLAVOUR;
	    	
	        return arr;                                               
	 }                                                                       
	                                                                         
	 /**
	  * Method used to check if given flavor is supported
	  * @return boolean flag indicating true if given flavor is supported
	  */
	 @Override
	 public boolean isDataFlavorSupported(DataFlavor flavor) {               
		// Comparing against any other flavor, including null, returns false.
		return PROPERTY_FLAVOUR.equals(flavor);        
	 }                                                                       
	                                                                         
	 /**
	  * Method used to obtain current transferable object
	  * @return Object current transferable object, regardless of the flavor
	  */
	 @Override
	 public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {       	        
 		    // The flavor is not checked; the transferable itself is returned so the receiver can
 		    // read both the source and the property entry.
 		    return this;
	 }
	 
	 /**
	  * Returns the source component used to perform the drag operation   
	  * @return the source component used to perform the drag operation
	  */
	 public JComponent getSource() {
		return source;
	 }
	 
	 
	 /**
	 * @return the drag and dropped property entry object
	 */
	public PropertyEntry getPropertyEntry() {
		return this.propertyEntry;
	}

}
