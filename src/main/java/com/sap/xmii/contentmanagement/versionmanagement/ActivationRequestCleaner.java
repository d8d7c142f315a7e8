/*
 * Scheduled job whose only work is in execute, which passes a cutoff seven days before now to
 * ActivityManager.cleanActRequestTable.
 */
package com.sap.xmii.contentmanagement.versionmanagement;

import com.sap.lhcommon.scheduler.Work;
import com.sap.lhcommon.util.DateUtils;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

public class ActivationRequestCleaner extends Work {
  public void init(HashMap parameters)
    throws Exception {
  }

  public void preExecute()
    throws Exception {
  }

  public void execute()
    throws Exception {
    Date today = new Date();
    // The "-7D" offset string asks DateUtils for a date seven days before today.
    Date expiredDate = DateUtils.dateOffset(today, "-7D");
    // Keeps the same millisecond value as a java.sql.Timestamp for the cleanup call.
    Timestamp cleanUpTime = new Timestamp(expiredDate.getTime());
    ActivityManager.cleanActRequestTable(cleanUpTime);
  }

  public void postExecute()
    throws Exception {
  }
}
