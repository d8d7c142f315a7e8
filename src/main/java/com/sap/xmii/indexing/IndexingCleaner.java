package com.sap.xmii.indexing;

import com.sap.lhcommon.scheduler.Work;

import java.util.HashMap;

/**
 * Indexing cleaner. Scheduler work that cleans up the index.
 */
public class IndexingCleaner extends Work {

    public void init(HashMap parameters) throws Exception {

    }

    public void preExecute() throws Exception {

    }

    public void execute() throws Exception {
        IndexingManager.cleanup();
    }

    public void postExecute() throws Exception {

    }

}
