package com.sap.xmii.bls.engine;

import com.sap.lhcommon.scheduler.Work;

import java.util.HashMap;

/**
 * This class implements the work definition for cleaning the BLS transaction cache
 */
@SuppressWarnings("rawtypes")
public final class TransactionCleaner extends Work {
	public static final long serialVersionUID = 0L;
	
	public void init(HashMap parameters) throws Exception {
		//Do nothing
	}

	public void preExecute() throws Exception {
		//Do nothing.
	}

	public void execute() throws Exception {
		TransactionManager.cleanCache();
	}

	public void postExecute() throws Exception {
		//do nothing.
	}
}
