package com.sap.xmii.kpi.scheduler;

import com.sap.lhcommon.scheduler.Work;
import com.sap.xmii.mdo.dao.MDOLogsDAO;

import java.util.HashMap;

/**
 * Responsible for deleting older MDO logs
 * 
 */
public class KPILogCleaner extends Work
{

    /*
    *  (non-Javadoc)
    * @see com.sap.lhcommon.scheduler.Work#init(java.util.HashMap)
    */
    public void init( HashMap parameters ) throws Exception
    {
        //Nothing for Now
    }

    /*
     * (non-Javadoc)
     * @see com.sap.lhcommon.scheduler.Work#preExecute()
     */
    public void preExecute() throws Exception
    {

    }

    /*
     * (non-Javadoc)
     * @see com.sap.lhcommon.scheduler.Work#execute()
     */
    public void execute() throws Exception
    {
        // Each run delegates the whole cleanup to the DAO; this work item keeps no state, so init,
        // preExecute and postExecute have nothing to prepare or release.
        MDOLogsDAO.clearOldLogs();
    }

    /*
    * (non-Javadoc)
    * @see com.sap.lhcommon.scheduler.Work#postExecute()
    */
    public void postExecute() throws Exception
    {

    }

}
