/*
 * Task info that names com.sap.xmii.kpi.scheduler.KPIWorker as the worker class, through both a
 * static and an instance method.
 */
package com.sap.xmii.kpi.core;

import com.sap.xmii.mdo.core.MDOTaskInfo;

public class KPITaskInfo extends MDOTaskInfo {
	public static String getWorkerClassName() {
		return "com.sap.xmii.kpi.scheduler.KPIWorker";
	}

	@Override
	public String getWorkerClass() {
		return "com.sap.xmii.kpi.scheduler.KPIWorker";
	}
}
