package com.sap.xmii.kpi.scheduler;

import com.sap.lhcommon.scheduler.Work;

import java.util.HashMap;

/**
 *
 * Scheduler work item for KPI cleanup; all phases are currently no-ops.
 *
 */
public class KPICleaner extends Work
{

  /*
   * (non-Javadoc)
   * @see com.sap.lhcommon.scheduler.Work#init(java.util.HashMap)
   */
  public void init( HashMap parameters ) throws Exception
  {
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
  {}

  /*
   * (non-Javadoc)
   * @see com.sap.lhcommon.scheduler.Work#postExecute()
   */
  public void postExecute() throws Exception
  {
  }

}
