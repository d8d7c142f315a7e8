/*
 * A scheduler work item that clears the TransactionManager persistence cache each time it
 * executes; its init, preExecute and postExecute steps do nothing.
 */
package com.sap.xmii.bls.engine;

import com.sap.lhcommon.scheduler.Work;

import java.util.HashMap;

public class TransactionImageCleaner extends Work {

    public static final long serialVersionUID = 0;

    @Override
    public void init(HashMap parameters) throws Exception {
    }

    @Override
    public void preExecute() throws Exception {
    }

    @Override
    public void execute() throws Exception {
        TransactionManager.cleanPersistenceCache();
    }

    @Override
    public void postExecute() throws Exception {
    }
}
