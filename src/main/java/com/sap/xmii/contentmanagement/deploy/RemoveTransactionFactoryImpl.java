/*
 * Builds a new RemoveTransactionImpl for every request and ignores the transaction context, so
 * removals share no state.
 */
package com.sap.xmii.contentmanagement.deploy;

import com.sap.engine.services.content.handler.api.ContentTransaction;
import com.sap.engine.services.content.handler.api.TransactionContext;
import com.sap.engine.services.content.handler.api.TransactionFactory;

public class RemoveTransactionFactoryImpl implements TransactionFactory {

	
	@Override
	public ContentTransaction getTransactionInstance(TransactionContext arg0) {
		return new RemoveTransactionImpl();
	}

}
