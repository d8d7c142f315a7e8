package com.sap.xmii.xacute.transaction;

import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.transaction.GenericLayoutControl;

/**
 * Interface to generate report types
 *         
 */
public interface IDocumentor {
	
	/**
	 * Creates the document
	 * @param t -Transaction information 
	 * @param layoutControl -Layout control
	*/
	public void CreateDocument(Transaction t,GenericLayoutControl layoutControl);
	
}
